package dalbefen.Lib.enhancementutils;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Loader that decodes JPEG bytes in the background, downsampled toward the requested size and
 * rotated by the Exif orientation.
 */
public class ImageDecoder extends AsyncTaskLoader<Bitmap> {
	private String LOG_TAG = "ImageDecoder";
	private String mPhotoUri = null;
    private Bitmap mBitmap;
    private int mRequestedHeight;
    private int mRequestedWidth;
    private byte [] mPhotoData = null;
    
    private ImageDecoderCallback mCallback;
    
    public interface ImageDecoderCallback {
        public void onImageSizeDecoded(int width, int height);
    }
    
	/**
	 * This constructor sets no callback and no byte array. loadInBackground returns null until
	 * setPhoto(byte[]) is called.
	 */
	public ImageDecoder(Context context, String photoUri, int width, int height )
	{
		super(context);
		mPhotoUri = photoUri;
		mRequestedWidth = width;
		mRequestedHeight = height;
	}
	
	public ImageDecoder(Context context, byte [] photo, ImageDecoderCallback callback, int width, int height )
	{
		super(context);
		mPhotoData = photo;
		mRequestedWidth = width;
		mRequestedHeight = height;
		mCallback = callback;
	}
	
	/**
	 * The two sources are exclusive: setting one clears the other.
	 */
	public void setPhoto(String photoUri )
	{
		mPhotoUri = photoUri;
		mPhotoData = null;
	}
	
	public void setPhoto( byte [] photo )
	{
		mPhotoUri = null;
		mPhotoData = photo;
	}
	
	/**
	 * Compares long side to long side and short side to short side, so a portrait request fits a
	 * landscape photo. 4000x3000 with 1080x1920 requested gives round(4000/1920)=2 and
	 * round(3000/1080)=3, so 3. BitmapFactory rounds that down to a power of two and decodes
	 * 2000x1500.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
		int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // Reports the full, unsampled size. mCallback is only set by the byte-array constructor.
        if( mCallback != null )
        {
        	mCallback.onImageSizeDecoded(outWidth, outHeight);
        }
        
        // imageSize holds the longer side and sampleSize the shorter.
        int imageSize = outWidth;
        int sampleSize = outHeight;
        if( outHeight > outWidth )
        {
        	imageSize = outHeight;
        	sampleSize = outWidth;
        }
        
        int inSampleSize = 1;
        // Swapped so that reqWidth is the longer requested side.
        if( reqHeight > reqWidth )
        {
        	int W = reqWidth;
        	int H = reqHeight;
        	reqHeight = W;
        	reqWidth = H;
        }

        // Either side over its limit is enough, and the larger ratio makes both sides fit. The
        // result is never below 1.
        if (sampleSize > reqHeight || imageSize > reqWidth) 
        {
            // Calculate ratios of the long and short side to the requested long and short side
        	
            final int widthRatio = Math.round((float) imageSize / (float) reqWidth);
            final int heightRatio = Math.round((float) sampleSize / (float) reqHeight);

            // Choose the largest ratio as inSampleSize value.
            inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;
        }

        return inSampleSize;
    }
	
	@Override
    public Bitmap loadInBackground() {
        Bitmap bitmap = null;
        
		if( mPhotoData != null )
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(mPhotoData, 0, mPhotoData.length, options);
            options.inSampleSize = calculateInSampleSize( options, mRequestedWidth, mRequestedHeight );
            options.inJustDecodeBounds = false;
            options.inMutable = true;
            bitmap = BitmapFactory.decodeByteArray(mPhotoData, 0, mPhotoData.length, options);
            
            // BitmapFactory does not apply the Exif orientation, so it is read from the same bytes
            // and applied here.
            int orientation = Exif.getOrientation(mPhotoData);
            
            if( bitmap != null && orientation != 0 )
            {
            	Matrix mat = new Matrix();
            	
            	mat.postRotate(orientation);
            	// For 90 and 270 degrees the result's width and height are swapped; filtering
            	// smooths the rotated pixels.
            	bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
            }
        }
        
        // Null when no byte array is set or the bytes fail to decode.
        return bitmap;
    }
	
	@Override
    public void deliverResult(Bitmap data) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            if (data != null) {
                onReleaseResources(data);
            }
            return;
        }
        // The identity check below keeps a cached bitmap that onStartLoading delivers again from
        // being recycled.
        Bitmap oldApps = mBitmap;
        mBitmap = data;

        if (isStarted()) {
            // If the Loader is in a started state, deliver the results to the
            // client.  The superclass method does this for us.
            super.deliverResult(data);
        }

        // Invalidate the old data as we don't need it any more.
        if (oldApps != null && oldApps != data && !oldApps.isRecycled()) {
            onReleaseResources(oldApps);
        }
    }

    /**
     * Starts an asynchronous decode of the image. When the result is ready the callbacks
     * will be called on the UI thread. If a previous load has been completed and is still valid
     * the result may be passed to the callbacks immediately.
     *
     * Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {
        if (mBitmap != null) {
            deliverResult(mBitmap);
        }
        if (takeContentChanged() || mBitmap == null) {
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(Bitmap data) {
        super.onCanceled(data);
        // At this point we can release the resources associated with 'data'
        // if needed.
        onReleaseResources(data);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'mBitmap'.
        if (mBitmap != null) {
            onReleaseResources(mBitmap);
            mBitmap = null;
        }

    }

    /**
     * Helper function to take care of releasing resources associated with
     * an actively loaded data set.
     */
    protected void onReleaseResources(Bitmap bitmap) {
        // Recycle the bitmap if it is still alive.
        if( bitmap != null )
        {
        	// The same bitmap can reach this helper more than once, so recycle is skipped once it
        	// has run.
        	if( !bitmap.isRecycled() )
        	{
        		bitmap.recycle();
        	}
        }
    }

}
