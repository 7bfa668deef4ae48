package com.almero.app.vegacamera.beautification;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

import dalbefen.Lib.enhancement.Enhancement;
import dalbefen.Lib.enhancement.EnhancementAPI;

/**
 * Runs the enhancement on a mutable ARGB_8888 copy so the input bitmap is untouched, and recycles
 * results it no longer holds.
 */
public class FaceEnhancer extends AsyncTaskLoader<Bitmap> {

	private Bitmap mInputImage;
	private Bitmap mBitmap;
	private String LOG_TAG = "FaceEnhancer";
	private ArrayList<Enhancement> mEnhancements;
	private EnhancerFragment.EnhancerCallbacks mCallback;
	
	
	/**
	 * This constructor ignores every per-effect argument and leaves mEnhancements null.
	 */
	public FaceEnhancer(final Context context, final Bitmap image, 
			int smoothSkin, int smoothSpots, int teethWhitening,
			int faceContour, int eyeEnlargement, int cheekBlush, 
			int colorAdjust, int mouthShaping, int noseShaping, 
			int eyeBrownShaping) {
		super(context);
		this.mInputImage = image;
		// context must implement EnhancerCallbacks, or this cast throws ClassCastException.
		mCallback = (EnhancerFragment.EnhancerCallbacks)context;
	}

	/**
	 * The list is kept by reference, so strength changes made before the load runs are applied.
	 */
	public FaceEnhancer(final Context context, final Bitmap image, final ArrayList<Enhancement> activeEnhancements){
        super(context);
        mCallback = (EnhancerFragment.EnhancerCallbacks)context;
        this.mEnhancements = activeEnhancements;
        this.mInputImage = image;
    }

	@Override
	public Bitmap loadInBackground() {
		Bitmap image = null; 
		if (mInputImage != null) {
			image = mInputImage.copy(Bitmap.Config.ARGB_8888, true);
			Log.i(LOG_TAG, "releasing api");
			// Releasing first lets the API be initialized at this image's size. Releasing again
			// afterwards keeps no state between loads.
			EnhancementAPI.release();
			Log.i(LOG_TAG, "initializing api");
			EnhancementAPI.initialize(image.getWidth(), image.getHeight(), EnhancementAPI.Mode.STILL);
			EnhancementAPI.EnhanceState state = EnhancementAPI.enhanceFaces(image, mEnhancements, true);

			Log.i(LOG_TAG, "enhance state " + state);
			EnhancementAPI.release();
			if (state.equals(EnhancementAPI.EnhanceState.FAILED)){
				// This runs on the loader's background thread, and the copy is still returned
				// afterwards.
				mCallback.onEnhancementFailed();
			}
		}
		return image;
	}

	@Override
  	public void deliverResult(Bitmap data) {
		if (isReset()) {
			// The Loader has been reset; release the result.
			if (data != null)onReleaseResources(data);
			return;
		}

		// mBitmap caches the latest result so onStartLoading can deliver it again without
		// reloading.
		Bitmap oldData = mBitmap;
		mBitmap = data;
		
		if (isStarted()) {
			// If the Loader is currently started, we can immediately deliver its results.
			super.deliverResult(data);
		}

		// At this point we can release the resources associated with 'oldData' if needed;
		// now that the new result is delivered we know that it is no longer in use.
		if (oldData != null && oldData != data && !oldData.isRecycled()) 
			onReleaseResources(oldData);
	}

	@Override
	protected void onStartLoading() {
		
		if (mBitmap != null) {
			// Deliver any previously loaded data immediately.
			deliverResult(mBitmap);
		}

		// Has something interesting in the configuration changed since we
		// last loaded?
		boolean configChange = takeContentChanged();

		if (configChange || mBitmap == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// The Loader is in a stopped state, so we should attempt to cancel the
		// current load (if there is one).
		cancelLoad();
	}

	@Override
    public void onCanceled(Bitmap data) {
        super.onCanceled(data);
        // The load has been canceled,so we should release the resources
        // associated with 'data'.
        onReleaseResources(data);
    }

	@Override
	protected void onReset() {
		// Ensure the loader has been stopped.
		
		super.onReset();
		onStopLoading();
	
		if (mBitmap != null) {
			onReleaseResources(mBitmap);
			mBitmap = null;
		}
	}

    /**
     * Null and already recycled bitmaps are skipped, so releasing the same bitmap twice has no
     * effect.
     */
    protected void onReleaseResources(Bitmap data) {
        if (data != null && !data.isRecycled()) data.recycle();
    }

    
    
}
