/*
 * Decodes an encoded image byte array into a downscaled, mutable Bitmap on the loader's background
 * thread, then rotates it by the orientation that Exif reports for the same bytes.
 * loadInBackground first reads only the bounds and passes them to calculateInSampleSize, which
 * also reports the original size through the optional callback, and only then decodes the pixels.
 * The last result is cached in mBitmap. onStartLoading delivers it again, deliverResult swaps it
 * and recycles the bitmap it replaces, and onCanceled and onReset recycle bitmaps that nobody will
 * use.
 */
package com.almero.app.vegacamera.beautification;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

public class ImageDecoder extends AsyncTaskLoader<Bitmap> {
	
	private String LOG_TAG = "ImageDecoder";
	
	private int mRequestedWidth;
	private int mRequestedHeight;

	private Bitmap mBitmap;

	private byte[] mPhotoData = null;
	/**
	 * Optional, and set only by the byte-array constructor; when it is null the size report is
	 * skipped.
	 */
	private ImageDecoderCallback mCallback;
	
	/**
	 * Receives the photo's encoded width and height from the bounds pass, before downscaling or
	 * rotation, and is called on the loader's background thread.
	 */
	public interface ImageDecoderCallback {
		public void onImageSizeDecoded(int width, int height);
	}
	
	public ImageDecoder(Context context, String file, int width, int height) {
		super(context);
		
		mRequestedWidth = width;
		mRequestedHeight = height;

	}

	public ImageDecoder(Context context, byte[] data, ImageDecoderCallback callback, int width, int height) {
		super(context);
		
		mPhotoData = data;
		mRequestedWidth = width;
		mRequestedHeight = height;
		mCallback = callback;
	}
	
	/**
	 * Does not start a reload by itself; the new data is used by the next loadInBackground.
	 */
	public void setPhoto(byte[] data) {
		mPhotoData = data;
	}
	
	/**
	 * Pairs short side with short side and long side with long side, so portrait and landscape
	 * compare the same way, then keeps the larger of the two rounded ratios. Example: a 3000x4000
	 * photo and a 1000x800 request become 3000 vs 800 and 4000 vs 1000, giving round(3.75)=4 and
	 * 4, so the sample size is 4.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // height/width hold the narrow/wide photo dimension, wHeight/wWidth the narrow/wide requested one
	    int height = options.outHeight;
	    int width = options.outWidth;
	    int wHeight = reqHeight;
	    int wWidth = reqWidth;
	    
	    Log.i(LOG_TAG, "req size " + reqWidth + "x" + reqHeight);
	    Log.i(LOG_TAG, "photo size " + options.outWidth + "x" + options.outHeight);
	    
        if (mCallback != null) {
            mCallback.onImageSizeDecoded(options.outWidth, options.outHeight);
        }

	    
	    if (options.outHeight > options.outWidth) {
	    	height = options.outWidth;
	    	width = options.outHeight;
	    }
	    
	    if (reqHeight > reqWidth) {
	    	wHeight = reqWidth;
	    	wWidth = reqHeight;
	    }
	    
	    int inSampleSize = 1;

	    // Stays 1 when the photo already fits the request on both sides, so the pixels are decoded
	    // at full size.
	    if (height > wHeight || width > wWidth) {
	    	
	        final int heightRatio = Math.round((float) height / (float) wHeight);
	        final int widthRatio = Math.round((float) width / (float) wWidth);

	        if (heightRatio > widthRatio) {
	        	inSampleSize = heightRatio;
	        } else {
	        	inSampleSize = widthRatio;
	        }
	    }
	    Log.i(LOG_TAG, "sample size: " + inSampleSize);
	    return inSampleSize;
	}
	
	@Override
	public Bitmap loadInBackground() {
		Bitmap bitmap = null;
		
		if (mPhotoData != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The bounds-only pass fills outWidth and outHeight without allocating pixels, and
			// calculateInSampleSize needs both values.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(mPhotoData, 0, mPhotoData.length, options);
			
		    options.inSampleSize = calculateInSampleSize(options, mRequestedWidth, mRequestedHeight);
		    
		    options.inJustDecodeBounds = false;
		    options.inMutable = true;
		    
			bitmap = BitmapFactory.decodeByteArray(mPhotoData, 0, mPhotoData.length, options);
			
			if (bitmap != null) {
				Log.i(LOG_TAG,"bitmap size " + bitmap.getWidth() + "x" + bitmap.getHeight());
			}

			//image orientation
			int orientation = Exif.getOrientation(mPhotoData);
			Log.i(LOG_TAG,"image orienation: " + orientation);
			// The orientation is used as degrees for postRotate. 0 keeps the decoded bitmap; any
			// other value replaces it with a filtered, rotated copy, so 90 turns a 4000x3000
			// decode into 3000x4000.
			if (bitmap != null && orientation != 0) {
				  Matrix matrix = new Matrix();
				  matrix.postRotate(orientation);
				  bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			
		}
        
        // Null when no data was set or when decoding failed.
        return bitmap;
	}
	
	@Override
    public void deliverResult(Bitmap bitmap) {
        if (isReset() && bitmap != null) {
            onReleaseResources(bitmap);
        }
        
        Bitmap oldBitmap = mBitmap;
        mBitmap = bitmap;
        
        if (isStarted()) {
            super.deliverResult(bitmap);
        }
        
        // The old bitmap is recycled only after the new one has been delivered, so the receiver
        // has already switched. The identity check skips the redelivery of the same instance from
        // onStartLoading.
        if (oldBitmap != null && oldBitmap != bitmap && !oldBitmap.isRecycled()) {
            onReleaseResources(oldBitmap);
        }        
    }
	
	@Override
    protected void onStartLoading() {
        // Hands out the cached bitmap at once, and loads again only if the content changed or
        // nothing is cached.
        if (mBitmap != null) {
            deliverResult(mBitmap);
        }
        
        if (takeContentChanged() || mBitmap == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Bitmap bitmap) {
        // A load cancelled through onStopLoading ends with a bitmap that no one receives, so it is
        // recycled here.
        super.onCanceled(bitmap);
        onReleaseResources(bitmap);
    }

    @Override
    protected void onReset() {
        super.onReset();
        
        onStopLoading();

        if (mBitmap != null) {
            onReleaseResources(mBitmap);
            mBitmap = null;
        }
    }

    protected void onReleaseResources(Bitmap bitmap) {
        // Skips bitmaps that are already recycled, so releasing the same bitmap twice does nothing
        // more.
        if (bitmap != null && !bitmap.isRecycled()) {
        	bitmap.recycle();
        }
    }
}
