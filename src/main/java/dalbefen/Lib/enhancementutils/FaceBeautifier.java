package dalbefen.Lib.enhancementutils;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import dalbefen.Lib.enhancement.Enhancement;
import dalbefen.Lib.enhancement.EnhancementAPI;

/**
 * Loader that runs the face enhancements on a copy of the photo in the background. It keeps the
 * last result and recycles results it replaces or drops.
 */
public class FaceBeautifier extends AsyncTaskLoader<Bitmap> {
	
	private String LOG_TAG = "FaceBeautifier";
	
	private Context mContext;
    private Bitmap mBitmap;
    private Bitmap mInputImage;
    
    private ArrayList<Enhancement> mEnhancements;
    private int mSmoothSkin = 1;
    private int mSmoothSpots = 1;
    private int mTeethWhitening = 1;
    private int mFaceContour = 1;
    private int mEyeEnlargement = 1;
    private int mCheekBlush = 1;
    private int mColorAdjust = 1;
    private int mMouthShaping = 1;
    private int mNoseShaping = 1;
    private int mEyeBrownShaping = 1;
    
    private BeautificationLoaderCallbacks mCallback;
    
    
    /**
     * Passed to enhanceFaces; stays true unless the four-argument constructor sets it.
     */
    boolean mFilterImage = true;
    
    
    public FaceBeautifier( Context context, Bitmap photo, int smoothSkin, int smoothSpots, int teethWhitening, int faceContour, int eyeEnlargement,
			int cheekBlush, int colorAdjust, int mouthShaping, int noseShaping, int eyeBrownShaping)
    {
    	super(context);
    	mContext = context;
    	mInputImage = photo;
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
		mEnhancements = enhancementList(smoothSkin, smoothSpots, faceContour, teethWhitening, eyeEnlargement, cheekBlush,
				colorAdjust, mouthShaping, noseShaping, eyeBrownShaping);
		// context must implement BeautificationLoaderCallbacks or this cast throws
		// ClassCastException; the other constructors do the same.
		mCallback = (BeautificationLoaderCallbacks)context;
    }
    
    /**
     * The list that enhanceFaces takes, one entry for each effect, from a level for each effect in
     * the effects' id order. ImageSaver's level constructor builds its list here too.
     */
    static ArrayList<Enhancement> enhancementList(int... levels) {
        ArrayList<Enhancement> enhancements = new ArrayList<Enhancement>();
        for (EnhancementAPI.Enhancements effect : EnhancementAPI.Enhancements.values()) {
            Enhancement enhancement = new Enhancement(effect);
            enhancement.setStrength(levels[effect.getValue()]);
            enhancements.add(enhancement);
        }
        return enhancements;
    }
    
    public interface BeautificationLoaderCallbacks {
        public void onLoadStart();
        public void onLoadFinish();
        public void onEnhancementFailed();
    }
    
    public FaceBeautifier(Context context, Bitmap photo, ArrayList<Enhancement> activeEnhancements )
    {
    	super(context);
    	mCallback = (BeautificationLoaderCallbacks)context;
    	mEnhancements = activeEnhancements;
    	mInputImage = photo;
    }
    
    public FaceBeautifier(Context context, Bitmap photo, ArrayList<Enhancement> activeEnhancements, boolean filterImage )
    {
    	super(context);
    	mCallback = (BeautificationLoaderCallbacks)context;
    	mEnhancements = activeEnhancements;
    	mInputImage = photo;
    	mFilterImage = filterImage;
    }

    @Override
    public Bitmap loadInBackground() {
        // Enhance a mutable copy of the input image.
        Bitmap bitmap = null;
        if( mInputImage != null )
        {
        	// Copying leaves the caller's bitmap unchanged and gives the engine a mutable
        	// ARGB_8888 image.
        	bitmap = mInputImage.copy(Bitmap.Config.ARGB_8888, true);
        	// The engine is released, initialized for this bitmap's size, used once and released
        	// again, so no engine state from an earlier load carries over.
        	EnhancementAPI.release();
        	EnhancementAPI.initialize(bitmap.getWidth(),bitmap.getHeight(), EnhancementAPI.Mode.STILL );
        	EnhancementAPI.EnhanceState res = EnhancementAPI.enhanceFaces(bitmap, mEnhancements, mFilterImage);
        	EnhancementAPI.release();
        	
        	// This runs on the loader's worker thread, not the UI thread. The copied bitmap is
        	// still returned after a failure.
        	if(res.equals(EnhancementAPI.EnhanceState.FAILED) )
        	{
        		mCallback.onEnhancementFailed();
        	}
        }
        
        // Null when there is no input image.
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
     * Starts an asynchronous load of the enhanced image. When the result is ready the callbacks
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
        // A cached result is shown at once; a new load runs only if the content changed or nothing
        // is cached.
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
        // A cancelled result never reaches the client, so its bitmap is recycled here.
        super.onCanceled(data);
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
