/*
 * Runs the face enhancement engine on one captured photo off the main thread, writes the returned
 * bytes to a file and asks the media scanner to index it. The constructors only store inputs; the
 * work happens in loadInBackground, which the loader framework reaches through onStartLoading and
 * forceLoad. The engine is released, initialized in still mode at the given size, used once and
 * released again, so its session lasts only for this call. The loader always returns a null
 * bitmap: its outcome is the file on disk, and mImageSaved keeps a restarted loader from writing a
 * second copy.
 */
package dalbefen.Lib.enhancementutils;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import dalbefen.Lib.enhancement.Enhancement;
import dalbefen.Lib.enhancement.EnhancementAPI;

public class ImageSaver extends AsyncTaskLoader<Bitmap> {

    private String LOG_TAG = "ImageSaver";
    /**
     * Per-effect levels from the first constructor; they default to 1, and loadInBackground reads
     * only mEnhancements, which that constructor builds from the same values.
     */
    private int mSmoothSkin          = 1;
    private int mSmoothSpots         = 1;
    private int mTeethWhitening      = 1;
    private int mFaceContour         = 1;
    private int mEyeEnlargement      = 1;
    private int mCheekBlush          = 1;
    private int mColorAdjust         = 1;
    private int mMouthShaping        = 1;
    private int mNoseShaping         = 1;
    private int mEyeBrownShaping     = 1;

    /**
     * Set only after the bytes are fully written; onStartLoading checks it so that a loader
     * restarted after success delivers at once instead of enhancing and saving again.
     */
    private boolean mImageSaved     = false;

    private ArrayList<Enhancement> mEnhancements;
    private byte[] mPhoto;

    /**
     * Null means the public Pictures directory, chosen at save time.
     */
    private File mOutputPath        = null;

    /**
     * Null means a name built from the current time in milliseconds, chosen at save time.
     */
    private String mOutputFileName  = null;

    private Context mContext;
    private int mWidth;
    private int mHeight;
    /**
     * Passed through to enhanceFaces; only the constructor taking filterImage changes it, the
     * other two leave it true.
     */
    private boolean mFilterImage = true;

    public ImageSaver(Context context, byte[] photo, int width, int height, File outputPath, String ouputFileName, 
			int smoothSkin, int smoothSpots, int teethWhitening, int faceContour, int eyeEnlargement, int cheekBlush, int colorAdjust,
			int mouthShaping, int noseShaping, int eyeBrownShaping) {
        super(context);
        mSmoothSkin = smoothSkin;
        mSmoothSpots = smoothSpots;
        mTeethWhitening = teethWhitening;
        mFaceContour = faceContour;
        mEyeEnlargement = eyeEnlargement;
        mCheekBlush = cheekBlush;
        mColorAdjust = colorAdjust;
        mMouthShaping = mouthShaping;
        mNoseShaping = noseShaping;
        mEyeBrownShaping = eyeBrownShaping;
        // The levels reach the engine as the list the other constructors take, in the effects' id
        // order, where contouring comes before teeth.
        mEnhancements = FaceBeautifier.enhancementList(smoothSkin, smoothSpots, faceContour, teethWhitening,
                eyeEnlargement, cheekBlush, colorAdjust, mouthShaping, noseShaping, eyeBrownShaping);
        
        mPhoto = photo;
        mContext = context;
        mWidth = width;
        mHeight = height;
        mOutputPath = outputPath;
        mOutputFileName = ouputFileName;
	}
	
	/**
	 * Takes a ready-made effect list; the level fields then keep their default of 1 and image
	 * filtering stays on.
	 */
	public ImageSaver(Context context, byte [] photo, int width, int height,
                      File outputPath, String ouputFileName, ArrayList<Enhancement> enhancements) {
        super(context);
        mPhoto = photo;
        mContext = context;
        mWidth = width;
        mHeight = height;
        mEnhancements = enhancements;
        mOutputPath = outputPath;
        mOutputFileName = ouputFileName;
    }
	
	/**
	 * Same as the previous constructor, but lets the caller turn the engine's image filtering off.
	 */
	public ImageSaver(Context context, byte [] photo, int width, int height,
            File outputPath, String ouputFileName, ArrayList<Enhancement> enhancements, boolean filterImage) {
		super(context);
		mPhoto = photo;
		mContext = context;
		mWidth = width;
		mHeight = height;
		mEnhancements = enhancements;
		mOutputPath = outputPath;
		mOutputFileName = ouputFileName;
		mFilterImage = filterImage;
	   }

    @Override
    public Bitmap loadInBackground() {
    	long time1 = System.currentTimeMillis();

        // Releasing before initializing means the engine is never set up on top of an earlier
        // session, and the release after enhanceFaces frees it again whatever the result.
        EnhancementAPI.release();
        EnhancementAPI.initialize(mWidth, mHeight, EnhancementAPI.Mode.STILL);
        
        // A null result means the engine produced nothing; then no file is written and the loader
        // still returns null.
        byte [] enhancedPhoto = EnhancementAPI.enhanceFaces(mPhoto, mEnhancements, mFilterImage);

        EnhancementAPI.release();

        if (enhancedPhoto != null) {

            if (mOutputPath == null) {
                mOutputPath = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            }
            if (mOutputFileName == null) {
                // For example, a clock reading of 12345 ms gives the name 12345.jpg.
                mOutputFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
            }
            // The directory must already exist; FileOutputStream does not create it, and that
            // failure lands in the IOException branch.
            File photoFile = new File(mOutputPath, mOutputFileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(photoFile.getPath());
                fos.write(enhancedPhoto, 0, enhancedPhoto.length);
                fos.close();
                // Reached only after write and close both succeed, so a failed write leaves the
                // flag false and the next start tries again.
                mImageSaved = true;
            } catch (IOException e) {
                Log.e(LOG_TAG, "Exception in image saving", e);
                // Returning here skips the media scan, since there is no complete file to index.
                return null;
            } finally {
                // Covers a write that throws before the close in the try block; after a normal
                // close this second close has no further effect.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            
            try {

                // Asks the media scanner to index the new file; the listener does nothing, and a
                // failure here is only logged while mImageSaved stays true.
                MediaScannerConnection.scanFile(mContext,
                        new String[]{photoFile.getPath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        }
                );
            } catch (Exception exe) {
                Log.e(LOG_TAG, "Exception in adding to mediastorage", exe);
                exe.printStackTrace();
            }
        }

        return null;
        
    }

    @Override
    protected void onStartLoading() {

        // The first start runs loadInBackground; any start after a successful save just delivers
        // null.
        if (!mImageSaved) {
            forceLoad();
        }
        else {
            deliverResult(null);
        }
    }
}
