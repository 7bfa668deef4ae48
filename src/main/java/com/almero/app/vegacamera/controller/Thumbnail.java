/*
 * Builds and stores the camera's preview thumbnail, which pairs an upright-rotated bitmap with the
 * content Uri it represents. The latest item is found by querying MediaStore for the newest JPEG
 * image and the newest 3GPP or MP4 video in one storage bucket, then taking whichever is newer and
 * fetching its mini thumbnail. A thumbnail can be cached to a private file as a UTF Uri string
 * followed by JPEG bytes and read back later, and saving and loading share one static lock. The
 * bucket filter is static state that SetStorageLocationDir replaces, so it should be set before
 * the MediaStore queries run.
 */
package com.almero.app.vegacamera.controller;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Thumbnail {
    private static final String TAG = "Thumbnail";
    public static final String LAST_THUMB_FILENAME = "last_thumb";
    private static final int BUFSIZE = 4096;
    /**
     * Result codes of GetLastThumbnailFromContentResolver: NOT_FOUND when neither query returns a
     * row, FOUND when the newest item's Uri is still valid, DELETED when it is not.
     */
    public static final int THUMBNAIL_NOT_FOUND = 0;
    public static final int THUMBNAIL_FOUND = 1;
    public static final int THUMBNAIL_DELETED = 2;

    private static final String MIMETYPE_3GPP = "video/3gpp";
    private static final String MIMETYPE_MP4 = "video/mp4";

    private Uri mUri;
    private Bitmap mBitmap;
    /**
     * Set to true only by GetLastThumbnailFromFile, so callers can tell a cached thumbnail from
     * one built from MediaStore.
     */
    private boolean mFromFile = false;

    private static final String DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    private static final String DIRECTORY = Util.MakeStringBuilder(DCIM, "/Camera");
    /**
     * Bucket ids are matched as the decimal String.hashCode of the lowercased directory path; this
     * default covers DCIM/Camera.
     */
    private static final String BUCKET_ID = String.valueOf(new StringBuilder(DIRECTORY).toString().toLowerCase().hashCode());  
    /**
     * Current bucket filter used by both MediaStore queries; it starts at the DCIM/Camera value
     * and SetStorageLocationDir replaces it.
     */
    private static String bucket_id = BUCKET_ID;

    private static String mStorageLocationDir = null;

    /**
     * Guards the last_thumb file so that a save and a load never interleave on it.
     */
    private static Object sLock = new Object();

    /**
     * Fields copied from one MediaStore row; dateTaken is in milliseconds for both images and
     * videos, so the two can be compared directly.
     */
    private static class Media {
        public final long id;
        public final int orientation;
        public final long dateTaken;
        public final Uri uri;

        public Media(long id, int orientation, long dateTaken, Uri uri) {
            this.id = id;
            this.orientation = orientation;
            this.dateTaken = dateTaken;
            this.uri = uri;
        }
    }

    public Uri GetUri() { return mUri; }
    public Bitmap GetBitmap() { return mBitmap; }
    public void SetFromFile(boolean fromFile) { mFromFile = fromFile; }
    public boolean FromFile() { return mFromFile; }

    /**
     * Rotates by orientation degrees about the bitmap centre. It returns the input untouched when
     * orientation is 0, when the bitmap is null or when rotation throws. When a new bitmap is
     * made, the old one is recycled, so callers must not keep using the argument after this call.
     */
    private static Bitmap _RotateImage(Bitmap bitmap, int orientation) {
        if (orientation != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(orientation, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap may hand back the same instance, and recycling it would destroy the
                // result, so the source is freed only when a distinct copy came back.
                if (converted != bitmap) {
                    bitmap.recycle();
                    return converted;
                }
            } catch (Throwable t) {
                CameraLog.w(TAG, "Failed to rotate thumbnail", t);
            }
        }
        return bitmap;
    }

    /**
     * Takes ownership of bitmap, which _RotateImage may recycle; the exception for a null result
     * is caught by CreateThumbnail.
     */
    private Thumbnail(Uri uri, Bitmap bitmap, int orientation) {
        mUri = uri;
        CameraLog.d(TAG, "[Thumbnail] Thumbnail uri:" + uri + " , bitmap: " + bitmap);
        mBitmap = _RotateImage(bitmap, orientation);
        if (mBitmap == null) {
            throw new IllegalArgumentException("null bitmap");
        }
    }

    /**
     * Writes the layout that GetLastThumbnailFromFile reads: the Uri as a modified-UTF string,
     * then the bitmap as JPEG at quality 90. An IOException is only logged.
     */
    public void SaveLastThumbnailToFile(File filesDir) {
        File file = new File(filesDir, LAST_THUMB_FILENAME);
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        DataOutputStream dos = null;
        synchronized (sLock) {
            try {
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos, BUFSIZE);
                dos = new DataOutputStream(bos);
                dos.writeUTF(mUri.toString());
                boolean bConpress = mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, dos); 
                CameraLog.d(TAG, "[ThumbNail] saveLastThumbnailToFile :" + file + ", bitmap compress success : " + bConpress + ", URI :" +mUri);

                // Closing dos flushes the buffer into the file; the finally block closes the
                // streams again, which _CloseSilently tolerates.
                dos.close();
            } catch (IOException e) {
                CameraLog.e(TAG, "Fail to store bitmap. path=" + file.getPath(), e);
            } finally {
                _CloseSilently(fos);
                _CloseSilently(bos);
                _CloseSilently(dos);
            }
        }
    }

    /**
     * Returns the newest JPEG in the bucket by DATE_TAKEN, with _ID breaking ties, or null when
     * the query yields no row; only the first row is read.
     */
    private static Media _GetLastImageThumbnail(ContentResolver resolver) {
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri query = baseUri.buildUpon().appendQueryParameter("limit", "1").build();
        String[] projection = new String[] {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DATE_TAKEN };
        String selection = Util.MakeStringBuilder(MediaStore.Images.ImageColumns.MIME_TYPE,"='image/jpeg' AND ", MediaStore.Images.ImageColumns.BUCKET_ID, "=", bucket_id);
        String order = Util.MakeStringBuilder(MediaStore.Images.ImageColumns.DATE_TAKEN," DESC,", MediaStore.Images.ImageColumns._ID, " DESC");
			
        Cursor cursor = null;
        try {
            CameraLog.d(TAG, "[getLastImageThumbnail] query:"+query+" , projection:"+projection+" , selection:"+selection+" , order:"+order);

            cursor = resolver.query(query, projection,selection, null, order);

            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            CameraLog.d(TAG, "cursor.getString(1) : "+cursor.getString(1));
            long id = cursor.getLong(0);
            // Column indexes follow the projection: 0 is the id, 1 the orientation in degrees, 2
            // the date taken in milliseconds.
            return new Media(id, cursor.getInt(1), cursor.getLong(2),
                    ContentUris.withAppendedId(baseUri, id));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Works like the image query but matches 3GPP or MP4 videos ordered by DATE_MODIFIED; column 1
     * here is the file path, used only for logging.
     */
    private static Media _GetLastVideoThumbnail(ContentResolver resolver) {
        Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri query = baseUri.buildUpon().appendQueryParameter("limit", "1").build();
        String[] projection = new String[] { MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DATE_MODIFIED };
        String selection = Util.MakeStringBuilder("(", MediaStore.Video.VideoColumns.MIME_TYPE, "='", MIMETYPE_3GPP, "' OR ", 
                MediaStore.Video.VideoColumns.MIME_TYPE, "='", MIMETYPE_MP4, "') AND ", MediaStore.Video.VideoColumns.BUCKET_ID, "=", bucket_id);
        String order = Util.MakeStringBuilder(MediaStore.Video.VideoColumns.DATE_MODIFIED," DESC,", MediaStore.Video.VideoColumns._ID, " DESC");
        Cursor cursor = null;
        try {
            cursor = resolver.query(query, projection,selection, null, order);
            
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            CameraLog.d(TAG, "_GetLastVideoThumbnail : "+cursor.getString(1));
            CameraLog.d(TAG, "_GetLastVideoThumbnail : "+cursor.getLong(2));
            long id = cursor.getLong(0);
            // Orientation is not available for video, so 0 is used.
            return new Media(id, 0, 1000*cursor.getLong(2),ContentUris.withAppendedId(baseUri, id));    // convert sec to msec
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
 
    /**
     * Decodes the JPEG down-sampled by inSampleSize (4 gives a quarter of the width and height),
     * then rotates it; returns null when decoding fails, because the bitmap overload rejects null.
     */
    public static Thumbnail CreateThumbnail(byte[] jpeg, int orientation, int inSampleSize, Uri uri) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, option); 
        CameraLog.d(TAG, "[Thumbnail] createThumbnail()");
        return CreateThumbnail(uri, bitmap, orientation);
    }
    
    /**
     * Does the same decoding and rotation as CreateThumbnail but returns the bare bitmap, or null
     * when decoding fails, without pairing it with a Uri.
     */
    public static Bitmap CreatePanoramaExifThumbnail(byte[] jpeg, int orientation, int inSampleSize, Uri uri) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, option); 
        CameraLog.d(TAG, "[Thumbnail] createThumbnail()");
        return _RotateImage(bitmap, orientation);
    }
    

    /**
     * Returns null instead of throwing when the bitmap is null or construction fails, so every
     * caller must check the result.
     */
    public static Thumbnail CreateThumbnail(Uri uri, Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            CameraLog.e(TAG, "Failed to create thumbnail from null bitmap");
            return null;
        }
        try {
            CameraLog.d(TAG, "[Thumbnail] createThumbnail uri:" + uri + " , bitmap: " + bitmap);
            return new Thumbnail(uri, bitmap, orientation);
        } catch (IllegalArgumentException e) {
            CameraLog.e(TAG, "Failed to construct thumbnail", e);
            return null;
        }
    }

    public static Bitmap CreateVideoThumbnailBitmap(FileDescriptor fd,
            int targetWidth) {
        return _CreateVideoThumbnailBitmap(null, fd, targetWidth);
    }

    public static Bitmap CreateVideoThumbnailBitmap(String filePath,
            int targetWidth) {
        return _CreateVideoThumbnailBitmap(filePath, null, targetWidth);
    }

    /**
     * Takes the frame at time -1, which lets the retriever pick a representative frame, then
     * scales it to targetWidth while keeping the aspect ratio. Decode failures yield null.
     */
    private static Bitmap _CreateVideoThumbnailBitmap(String filePath,
            FileDescriptor fd, int targetWidth) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // filePath wins when both are given; the public overloads pass exactly one of them.
            if (filePath != null)
                retriever.setDataSource(filePath);
            else
                retriever.setDataSource(fd);
            bitmap = retriever.getFrameAtTime(-1);
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file or a video file which we
            // could not support
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file or a videofile which we
            // could not support
        } finally {
            // release runs even after a failed decode, so the native retriever is always freed.
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        if (bitmap == null)
            return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Only shrinks: a 1920x1080 frame with targetWidth 512 gives scale 0.2667 and so 512x288,
        // while narrower frames are returned as they are.
        if (width > targetWidth) {
            float scale = (float) targetWidth / width;
            int w = Math.round(scale * width);
            int h = Math.round(scale * height);
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;
    }

    public static String GetStorageLocationDir() {
        return mStorageLocationDir;
    }

    /**
     * Replaces the bucket filter with the hash of the lowercased path; the path must be non-null,
     * because it is passed to the StringBuilder constructor.
     */
    public static void SetStorageLocationDir(String StoragePath) {
        mStorageLocationDir = StoragePath;
        bucket_id = String.valueOf(new StringBuilder(mStorageLocationDir).toString().toLowerCase().hashCode());
    }

    /**
     * Reads the layout written by SaveLastThumbnailToFile. It returns null when the file is
     * missing or unreadable, when the stored Uri no longer resolves, or when the bitmap cannot be
     * decoded. Orientation 0 is passed because the saved bitmap was already rotated.
     */
    public static Thumbnail GetLastThumbnailFromFile(File filesDir, ContentResolver resolver) {
        File file = new File(filesDir, LAST_THUMB_FILENAME);
        Uri uri = null;
        Bitmap bitmap = null;

        FileInputStream fis = null;
        BufferedInputStream bis = null;
        DataInputStream dis = null;
        synchronized (sLock) {
            try {
                fis = new FileInputStream(file);
                bis = new BufferedInputStream(fis, BUFSIZE);
                dis = new DataInputStream(bis);
                
                uri = Uri.parse(dis.readUTF());
                // Stops before decoding when the stored item is gone, so a thumbnail of a deleted
                // picture is never shown.
                if (Util.IsUriValid(uri, resolver)) {
                    bitmap = BitmapFactory.decodeStream(dis);
                    dis.close();
                } else {
                    dis.close();
                    return null;
                }
            } catch (IOException e) {
                CameraLog.i(TAG, "Fail to load bitmap. " + e);
                return null;
            } finally {
                _CloseSilently(fis);
                _CloseSilently(bis);
                _CloseSilently(dis);
            }           
        }

        // Built outside the lock, so only the file access is serialized.
        Thumbnail thumb = CreateThumbnail(uri, bitmap, 0);
        if (thumb != null) {
            thumb.SetFromFile(true);
        }
        return thumb;
    }

    /**
     * Builds a thumbnail for whichever is later of the newest image and newest video, asking for a
     * MINI_KIND thumbnail at half size. It returns null when neither exists, when the chosen Uri
     * is no longer valid, or when no bitmap comes back.
     */
    public static Thumbnail CreateLastThumbnail(ContentResolver resolver) {
        Media image = _GetLastImageThumbnail(resolver);
        Media video = _GetLastVideoThumbnail(resolver);
        Media item = null;
        Bitmap bitmap = null;
        Thumbnail thumbnail = null;

        if (image == null && video == null) return null;

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 2;

        // Ties go to the image: an image with dateTaken 5000 ms beats a video modified at 5 s,
        // which is also 5000 ms after conversion.
        if ((image != null ) && ((video == null) || (image.dateTaken >= video.dateTaken))) {
            item = image;
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, image.id, MediaStore.Images.Thumbnails.MINI_KIND, option);
        } else {
            item = video;
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, video.id, MediaStore.Video.Thumbnails.MINI_KIND, option);
        } 

        if (Util.IsUriValid(item.uri, resolver)) {
            thumbnail = CreateThumbnail(item.uri, bitmap, item.orientation);
        }
        return thumbnail;
    }

    /**
     * Picks the item the same way as CreateLastThumbnail but returns a status code and puts the
     * thumbnail in res[0], so res needs at least one element. res[0] is written only for
     * THUMBNAIL_FOUND and may hold null if no bitmap came back.
     */
    public static int GetLastThumbnailFromContentResolver(ContentResolver resolver, Thumbnail[] res) {
        Media image = _GetLastImageThumbnail(resolver);
        Media video = _GetLastVideoThumbnail(resolver);
        Media item = null;
        Bitmap bitmap = null;
        int flag = THUMBNAIL_NOT_FOUND;

        if (image == null && video == null) return THUMBNAIL_NOT_FOUND;

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 2;

        if ((image != null ) && ((video == null) || (image.dateTaken >= video.dateTaken))) {
            item = image;
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, image.id, MediaStore.Images.Thumbnails.MINI_KIND, option);
        } else {
            item = video;
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, video.id, MediaStore.Video.Thumbnails.MINI_KIND, option);
        }
        if (Util.IsUriValid(item.uri, resolver)) {
            res[0] = CreateThumbnail(item.uri, bitmap, item.orientation);
            flag = THUMBNAIL_FOUND;
        } else {
            // The newest row exists but its Uri no longer resolves, so res is left untouched.
            flag = THUMBNAIL_DELETED;
        }
        return flag;
    }

    /**
     * Swallows every failure so that cleanup in finally blocks never masks the outcome of the main
     * work.
     */
    private static void _CloseSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
        }
    }
    
    /**
     * Queries this thumbnail's Uri for one column and returns its value in the first row as a
     * string, or null when the query returns no cursor, the column is absent or there is no row.
     */
    public String getColumnInfoFromURI(Context mContext, String column_info){
        String[] proj = { column_info };
        String result = null;

        Cursor cursor = mContext.getContentResolver().query(this.GetUri(), proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column_index = cursor.getColumnIndex(column_info);
            if (column_index >= 0 && cursor.moveToFirst()) {
                result = cursor.getString (column_index);
            }
        } finally {
            cursor.close ();
        }

        return result;
    }
}
