/*
 * Runs face enhancement on a photo byte array on the loader's background thread, writes the
 * enhanced bytes to a timestamped .jpg in the public Pictures directory and asks the media scanner
 * to index the file. Within one load, EnhancementAPI is released, initialized in still mode at the
 * given size, used, and released again. mImageSaved stops onStartLoading from repeating the work
 * once a file has been written. The loader's result is always null.
 */
package com.almero.app.vegacamera.beautification;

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

	private byte[] mPhoto = null;

	private int mWidth;
	private int mHeight;
	private Context mContext;
	private boolean mImageSaved = false;
	private ArrayList<Enhancement> mEnhancements;

	public ImageSaver(Context context, byte[] photo, int width, int height, int smoothskin, int smoothspots, int teethWhitening, int faceContour,
			int eyeEnlargement, int cheekBlushing, int colorAdjustment, int mouthShaping, int noseShaping, int eyeBrownShaping) 
	{
		// Leaves mEnhancements null, so enhanceFaces receives null as its list.
		super(context);
		mPhoto = photo;
		mContext = context;
		mWidth = width;
		mHeight = height;
	}
	
	public ImageSaver(Context context, byte[] photo, int width, int height, ArrayList<Enhancement> enhancement) {
		super(context);
		mPhoto = photo;
		mContext = context;
		mWidth = width;
		mHeight = height;
		mEnhancements = enhancement;
	}
	
	@Override
	public Bitmap loadInBackground() {
		Log.i(LOG_TAG,"releasing api");

		// Clears any state the API already holds before it is initialized with this photo's width
		// and height.
		EnhancementAPI.release();
		EnhancementAPI.initialize(mWidth, mHeight, EnhancementAPI.Mode.STILL);
		
		Log.i(LOG_TAG,"enhance!");
        byte[] data = EnhancementAPI.enhanceFaces(mPhoto, mEnhancements, true);
        // Released before any file I/O, so the API holds nothing while the file is written.
        EnhancementAPI.release();
        
		if (data != null) {
        	Log.i(LOG_TAG,"enhancement done!");
			// If success then we save the image.
        	File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
			File file = new File(dir, fileName);

			try {
				FileOutputStream outStream = new FileOutputStream(file.getPath());
				try {
					outStream.write(data, 0, data.length);
				}
				finally {
					// Closing in finally frees the stream even when write throws. The IOException
					// then reaches the outer catch, and the load returns without setting
					// mImageSaved.
					outStream.close();
				}
				mImageSaved = true;
			}
			catch (IOException e) {
				Log.e(LOG_TAG, "Exception in image saving", e);
				return null;
			}

			// If saving the image was successful then we add the image to the media storage.
			try {
				// The completion listener is empty, so nothing waits for the scan; a failure here
				// is only logged because the file is already saved.
				MediaScannerConnection.scanFile(mContext, new String[] {file.getPath().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {} 
				});
			}
			catch (Exception e) {
				Log.i(LOG_TAG, "Exception in adding to mediastorage", e);
				e.printStackTrace();
			}
		}
        
        return null;
	}
			
	@Override
    protected void onStartLoading() {
        // The first start forces the save. After a successful save, later starts deliver null
        // instead of writing a second file.
        if (!mImageSaved) {
        	forceLoad();
        }
        else {
			deliverResult(null);
        }
    }


}
