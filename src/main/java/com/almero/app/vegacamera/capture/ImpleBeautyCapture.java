/*
 * Takes one still picture per onCapture call and runs face beautification on the JPEG in an
 * AsyncTask. The result is then stored, either right away on the main thread for capture intents
 * or through a bounded background saver thread. Hardware callbacks record timestamps for the
 * shutter-lag and delay logs, and the JPEG callback reads EXIF into the shared exif field before
 * starting the task. onPostExecute returns the device to preview, works out the stored width and
 * height from rotation, and notifies the listener; with iWhat 5 it posts RESTART_CAPTURE to shoot
 * again. onStop cancels a running shot, and onRelease stops the saver and clears the references,
 * so later callbacks return early.
 */
package com.almero.app.vegacamera.capture;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.Photo;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.exif.ExifInterface;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.util.CameraLog;
import dalbefen.Lib.enhancementutils.Exif;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.Util;

import java.io.IOException;
import java.util.ArrayList;

import dalbefen.Lib.enhancement.Enhancement;
import dalbefen.Lib.enhancement.EnhancementAPI;

public class ImpleBeautyCapture implements ICapture {

	// Constant
	private static final String TAG = "ImpleBeautyCapture";
	/**
	 * Message codes for MainHandler: RESTART_CAPTURE calls onCapture again, and UPDATE_THUMBNAIL
	 * applies the thumbnail handed over by the saver thread.
	 */
	private static final int SETUP_PREVIEW = 1;
	private static final int RESTART_CAPTURE = 2;
	private static final int UPDATE_THUMBNAIL = 3;
	private static final int SKINTONE_ADJUSTEMENT_STRENGTH_NONE = 50;

	// Reference
	private ActivityBase mActivity = null;
	private Photo mPhoto = null;
	private AppData mAppData = null;
	private NamedImages mImageNamer = null;
	private ImageSaver mImageSaver = null;
	/**
	 * Set by onRelease. The enhancement task checks it before processing and again in
	 * onPostExecute, so neither touches the references that onRelease clears.
	 */
	private boolean isRelease;

	// Flag
	private boolean bCancel = false; // using back key or home key flag
	/**
	 * True from the start of a shot until onPostExecute finishes. onCapture ignores calls while it
	 * is set, and onStop only cancels when it is set.
	 */
	private boolean bCapture = false; // take a picture flag

	// Value
	private int iJpegRotation = 0; // JPEG rotation value
	/**
	 * With 5, each finished shot posts RESTART_CAPTURE to take another. onStop forces it to 4, and
	 * the handler then stops restarting.
	 */
	private int iWhat = 0; // using repeat take picture value
	private long lShutterCallbackTime = 0; // Shutter Callback time
	private long lPostViewPictureCallbackTime = 0; // Post view picture
													// callback time
	private long lRawPictureCallbackTime = 0; // Raw picture callback
												// time
	private long lJpegPictureCallbackTime = 0; // Jpeg picture callback
												// time
	private long lShutterLag = 0; // Shutter Lag time(on push take a
									// picture button ~ shutter
									// callback)
	private long lPictureDisplayedToJpegCallbackTime = 0; // Post view picture
															// display ~ jpeg
															// picture callback
	private long lJpegCallbackFinishTime = 0; // Jpeg picture callback
												// finish time
	private long lCaptureStartTime = 0; // Capture Start Time

	// Call back
	private final PostViewPictureCallback mPostViewPictureCallback = new PostViewPictureCallback();
	private final RawPictureCallback mRawPictureCallback = new RawPictureCallback();
	private final ShutterCallback mShutterCallback = new ShutterCallback();

	// Handler
	private final Handler mHandler = new MainHandler();

	// Interface
	private CaptureCompleteListener mListener = null;

	int SKIN_SMOOTHING_STRENGTH = 40;
	/**
	 * Tone strength used whenever the smoothing level is non-zero and beauty mode is not 1.
	 */
	int SKIN_TONE_ADJUSTMENT_VALUE = 60;
	
	public interface CapturedCallbacks {
		public void setSelectedFilter(Enhancement selectedFilter);
		public void onPhotoAquired(byte[] jpegData);		
	}
		
	public ImpleBeautyCapture(ActivityBase act, Photo photo, AppData appData,  int what) {
		mActivity = act;
		mPhoto = photo;
		mAppData = appData;
		// Constructing the saver starts its thread, which runs until finish is called.
		mImageSaver = new ImageSaver();
		mImageNamer = new NamedImages();
		iWhat = what;
		mAppData.SetLastUri(null);	
	}
	public void setCaptureMode(int mode){
	}
	public void onCapture() {
		bCancel = false;
		if (bCapture == false) {
			// A second tap during a shot is ignored, and so is a call while AppData already
			// reports a snapshot in progress.
			if (mAppData.GetDeviceState() != AppData.SNAPSHOT_IN_PROGRESS) {
				bCapture = true;
				CameraLog.v(TAG,"onCapture iWhat  == "+iWhat);
				mAppData.SetDeviceState(AppData.SNAPSHOT_IN_PROGRESS);
				lCaptureStartTime = System.currentTimeMillis();
				// Reset so that doInBackground falls back to the raw-callback time if no postview
				// callback arrives for this shot.
				lPostViewPictureCallbackTime = 0;
				// Rotation and GPS go into the shared parameters and are pushed before
				// takePicture, so this shot uses them. The returned rotation is kept for the width
				// and height swap in onPostExecute.
				iJpegRotation = Util.SetRotationParameter(mAppData.GetParam(), mPhoto.GetCameraId(), mPhoto.GetOrientation());
				Util.SetGpsParameters(mAppData.GetParam(), mAppData.GetLocation());
				mAppData.GetDevice().setParameters(mAppData.GetParam());
				mAppData.GetDevice().takePicture(mShutterCallback, 
												 mRawPictureCallback,
												 mPostViewPictureCallback, 
												 new JpegPictureCallback());
				onCaptureAnimation();
				// Stamped again after the flash animation; shutter lag and the queued name's date
				// both come from this value.
				lCaptureStartTime = System.currentTimeMillis();
				mImageNamer.nameNewImage(mActivity.getContentResolver(), lCaptureStartTime);
			}
		}
	}

	private int getCameraRotation() {
		// Folds a negative orientation into range, e.g. (-90 + 360) % 360 = 270.
		int relativeRotation = (mPhoto.GetOrientation() + 360) % 360;

		return relativeRotation;
	}

	public void onCaptureAnimation() {
		Camera cameraAct = (Camera) mActivity;
		cameraAct.GetCameraScreenNail().animateFlash(getCameraRotation());
	}
	
	/**
	 * Returns the enhanced JPEG, or null when AppData is gone or initialization does not report
	 * OK. A smoothing level of 0, or beauty mode 1, runs smoothing at 0 and tone at 50.
	 */
	private byte [] doBeautification_1(byte [] in) {
		if(mAppData==null) return null;

		byte[] out = null;
		android.hardware.Camera.Size prevSize = mAppData.GetParam().getPictureSize();

		ArrayList<Enhancement> beautyFilters = new ArrayList<Enhancement>();
		Enhancement skinSmoothingFilter = new Enhancement(EnhancementAPI.Enhancements.SKIN_SMOOTHING);
		Enhancement skinToneAdjustmentFilter = new Enhancement(EnhancementAPI.Enhancements.SKIN_TONE_ADJUSTING);

		if(mAppData.getBeautySmoothinglevel()!=0 && mAppData.getBeautyMode()!=1){
			skinSmoothingFilter.setStrength(mAppData.getBeautySmoothinglevel());
			skinToneAdjustmentFilter.setStrength(SKIN_TONE_ADJUSTMENT_VALUE);
		} else {
			skinSmoothingFilter.setStrength(0);
			skinToneAdjustmentFilter.setStrength(SKINTONE_ADJUSTEMENT_STRENGTH_NONE);
		}

		beautyFilters.add(skinSmoothingFilter);
		beautyFilters.add(skinToneAdjustmentFilter);

		// The engine is set up per shot for the full picture size in STILL mode and released
		// straight after.
		EnhancementAPI.InitState result = EnhancementAPI.initialize(prevSize.width, prevSize.height, EnhancementAPI.Mode.STILL);
		if(result == EnhancementAPI.InitState.OK)
		{
			out = EnhancementAPI.enhanceFaces(in, beautyFilters, true);		
			EnhancementAPI.release();
		}
		else if(result == EnhancementAPI.InitState.FAILED)
		{
			CameraLog.e(TAG,"========================================================");
			CameraLog.e(TAG,"                                                        ");
			CameraLog.e(TAG,"[doBeautification_1] EnhancementAPI.initialize is FAILED");
			CameraLog.e(TAG,"                                                        ");
			CameraLog.e(TAG,"========================================================");
			EnhancementAPI.release();
		}
		return out;
	}

	/**
	 * Beautifies the JPEG off the main thread, then saves or attaches it in onPostExecute and
	 * reports completion.
	 */
	private class EnhanceAndSaveTask extends AsyncTask<byte[], Void, byte[]>{
		@Override
		protected byte[] doInBackground(byte[]... params) {			
			if(params[0]==null) return null;
			if(isRelease) return null;

			byte [] out;
			synchronized (this) {
				out = doBeautification_1(params[0]);
			}
			params[0] = null;

			lJpegPictureCallbackTime = System.currentTimeMillis();
			OnPicutreTakenDonePerformTest();
			// Measures from the postview callback if one arrived, otherwise from the raw callback;
			// for example, postview at 1000 ms and JPEG at 1450 ms gives 450 ms.
			if (lPostViewPictureCallbackTime != 0) {
				lPictureDisplayedToJpegCallbackTime = lJpegPictureCallbackTime - lPostViewPictureCallbackTime;
			} else {
				lPictureDisplayedToJpegCallbackTime = lJpegPictureCallbackTime - lRawPictureCallbackTime;
			}
			CameraLog.v(TAG,"lPictureDisplayedToJpegCallbackTime = "+ lPictureDisplayedToJpegCallbackTime + "ms");

			// Checked after the slow enhancement, so a stop during processing discards the result.
			if(bCancel) return null;
			return out;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			CameraLog.e(TAG,"[onPostExecute] ==============================");
			if(isRelease) return;

			if (result != null) {
				// With iWhat 5 and no cancel, the next shot is posted; in either case the state
				// returns to preview before saving.
				if(iWhat == 5 && !bCancel){
					mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
					mHandler.sendEmptyMessage(RESTART_CAPTURE);
				}else{
					if(Util.checkNull(mAppData)){
						mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
						mListener.onCaptureComplete();
						return;
					}
					mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
				}			
				android.hardware.Camera.Size s = mAppData.GetParam().getPictureSize();
				int orientation = Exif.getOrientation(result);

				int width, height;
				// A sum that is an odd multiple of 90 swaps the size: rotation 90 with orientation
				// 0 turns 4000x3000 into a width of 3000 and a height of 4000.
				if (((iJpegRotation + orientation) % 180) == 0) {
					width = s.width;
					height = s.height;
				} else {
					width = s.height;
					height = s.width;
				}

				long curTime = System.currentTimeMillis();
				lJpegCallbackFinishTime = curTime - lJpegPictureCallbackTime;
				CameraLog.v(TAG,"lJpegCallbackFinishTime = " + lJpegCallbackFinishTime + "ms");
				lJpegPictureCallbackTime = 0;
				
				// For intent callers, the bytes are handed back through doAttachData instead of
				// going through the saver queue.
				if (mPhoto.IsImageCaptureIntent() 
						|| mPhoto.IsAttachContentsCameraIntent() 
						|| mPhoto.IsGetContentsAll()) {							
					// With no crop value and no save Uri, the file is written and registered here,
					// on the main thread; otherwise the saver's finish drains its queue and ends
					// its thread.
					if(mAppData.GetCropValue() == null && mAppData.GetSaveUri() == null) {
						int [] thumbdata = new int [1];
						thumbdata[0] = orientation;

						String jpegPath = null;
						Uri mJpegUri = null;
						String title = mImageNamer.getTitle();
						jpegPath = Storage.generateFilepath(title);								
						
						// Scale is the power of two at or below the rounded-up ratio of the
						// shorter side to the thumbnail view width: 3000 / 200 = 15, which gives
						// 8.
						int srcxy = height > width ? width : height;
						double dscale = ((double)srcxy / (double)mActivity.GetThumbnailViewWidth());
						int cal = (int)Math.ceil(dscale);
						int scale = Integer.highestOneBit(cal);
						Bitmap tn = Thumbnail.CreatePanoramaExifThumbnail(result, orientation, scale, null);

						// If writing with EXIF and the thumbnail throws, the plain bytes go to the
						// same path.
						try {
							Storage.writeFileWithExif(exif, jpegPath, result, tn);
						} catch (Exception e) {
							Storage.writeFile(jpegPath, result);
							e.printStackTrace();
						}			
						mJpegUri = Storage.addImage(mActivity.getContentResolver(), title, mImageNamer.getDate(), 
								mAppData.GetLocation(), orientation, result.length, jpegPath, width, height);
						mPhoto.doAttachData(result, mJpegUri);
					} else if (!Util.checkNull(mImageSaver)) {
						mImageSaver.finish();
					}
					
					mPhoto.doAttachData(result, null);


				} else {
				    StoreStartPerformTest();
					// The getTitle argument pops this shot's name before addImage runs, so the
					// getDate inside addImage returns the matching date.
					mImageSaver.addImage(result, mImageNamer.getTitle(), mAppData.GetLocation(), 
							             width, height, mActivity.GetThumbnailViewWidth(), orientation);
					   
				}
				// Completion is reported for any iWhat other than 5, and for 5 only once canceled,
				// since otherwise RESTART_CAPTURE continues the series.
				if(!Util.checkNull(mListener)){
					if(iWhat != 5){
						mListener.onCaptureComplete();
					}else{
			       		if(bCancel){
			       			mListener.onCaptureComplete();
						}
					}
				}
			} else {
				if(!Util.checkNull(mAppData)){
					mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
					mListener.onCaptureComplete();
				}
			}
			// Cleared last, so onCapture accepts a new shot only after this one is fully handled.
			bCapture = false;
		}
	}

	private final class ShutterCallback implements android.hardware.Camera.ShutterCallback {
		public void onShutter() {
			lShutterCallbackTime = System.currentTimeMillis();
			lShutterLag = lShutterCallbackTime - lCaptureStartTime;
			CameraLog.v(TAG,"lShutterLag = " + lShutterLag + "ms");
		}
	}

	private final class PostViewPictureCallback implements android.hardware.Camera.PictureCallback {
		public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
			lPostViewPictureCallbackTime = System.currentTimeMillis();
			CameraLog.v(TAG,"mShutterToPostViewCallbackTime = " + (lPostViewPictureCallbackTime - lShutterCallbackTime) + "ms");
		}
	}

	private final class RawPictureCallback implements android.hardware.Camera.PictureCallback {
		public void onPictureTaken(byte[] rawData, android.hardware.Camera camera) {
			lRawPictureCallbackTime = System.currentTimeMillis();
			CameraLog.v(TAG,"mShutterToRawCallbackTime = " + (lRawPictureCallbackTime - lShutterCallbackTime) + "ms");
		}
	}

	private final class JpegPictureCallback implements android.hardware.Camera.PictureCallback {
		public void onPictureTaken(byte[] jpegData, android.hardware.Camera camera) {
			CameraLog.v(TAG,"onPictureTaken mActivity.mPaused  == "+mActivity.mPaused);
			// While the activity is paused, the shot is dropped: no EXIF is read and no task
			// starts.
			if (mActivity.mPaused) {
				return;
			}
			
			// A new ExifInterface is made for each shot. readExif loads this shot's tags, and both
			// save paths later write them.
			exif = new ExifInterface();
			try {
				exif.readExif(jpegData);
			} catch (IOException e) {
				e.printStackTrace();
			}		  
			
			new EnhanceAndSaveTask().execute(jpegData);	 
		}
	}
	/**
	 * Written per shot by the JPEG callback. addImage stores the current instance in each request,
	 * while the intent path reads the field directly.
	 */
	private ExifInterface exif = null;
	/**
	 * addImage queues requests and blocks when three are pending, run writes them one at a time,
	 * and finish waits for the queue to empty before stopping and joining.
	 */
	private class ImageSaver extends Thread {
		private Object mUpdateThumbnailLock = new Object();
		private ArrayList<SaveRequest> mQueue;
		private Thumbnail mPendingThumbnail;
		private static final int QUEUE_LIMIT = 3;

		private boolean mStop;
		private SaveRequest mSaving;

		public ImageSaver() {
			mQueue = new ArrayList<SaveRequest>();
			start();
		}

		public void addImage(final byte[] data, String title, Location loc, int width, int height, int thumbnailWidth, int orientaion) {
			SaveRequest r = new SaveRequest();
			r.data = data;
			r.title = title;
			// Copied, so later changes to the shared location do not alter this request.
			r.loc = (loc == null) ? null : new Location(loc);
			r.width = width;
			r.height = height;
			r.thumbnailWidth = thumbnailWidth;
			r.orientation = orientaion;
			r.exif = exif;
			r.date = mImageNamer.getDate();
			synchronized (this) {
				while (mQueue.size() >= QUEUE_LIMIT) {
					try {
						wait();
					} catch (InterruptedException ex) {
						// ignore.
					}
				}
				mQueue.add(r);
				notifyAll();
			}
		}

		@Override
		public void run() {
			while (true) {
				SaveRequest r;
				synchronized (this) {
					// notifyAll on an empty queue wakes waitDone; mStop ends the loop only when
					// nothing is left to save.
					if (mQueue.isEmpty()) {
						notifyAll();
						if (mStop)
							break;
						try {
							wait();
						} catch (InterruptedException ex) {
							// ignore.
						}
						continue;
					}
					// The head stays queued until storing finishes, so waitDone keeps waiting and
					// the queue size still counts the image being saved.
					r = mQueue.get(0);
				}
				// storeImage reads this request's exif and date through mSaving.
				mSaving = r;
				storeImage(r.data, r.title, r.loc, r.width, r.height, r.thumbnailWidth, r.orientation);
				synchronized (this) {
					mQueue.remove(0);
					notifyAll();
				}
			}
		}

		public void waitDone() {
			synchronized (this) {
				while (!mQueue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException ex) {
						// ignore.
					}
				}
			}
			// With the queue empty, any pending thumbnail is applied now rather than waiting for
			// the handler message.
			UpdateThumbNail();
		}

		public void finish() {
			waitDone();
			synchronized (this) {
				mStop = true;
				notifyAll();
			}
			try {
				join();
			} catch (InterruptedException ex) {
				// ignore.
			}
		}

		public void UpdateThumbNail() {
			Thumbnail t;
			synchronized (mUpdateThumbnailLock) {
				// Removing the message and taking the thumbnail under one lock means each
				// thumbnail is applied once, by whichever path runs first.
				mHandler.removeMessages(UPDATE_THUMBNAIL);
				t = mPendingThumbnail;
				mPendingThumbnail = null;
			}

			if (!mActivity.mPaused && t != null && mActivity != null && mActivity.GetThumbnailView() != null) {
				synchronized (t) {
					mActivity.SetThumbnail(t);
					mActivity.GetThumbnailView().SetBitmap(mActivity.GetThumbnail().GetBitmap());
				}
			}
		}

		private void storeImage(final byte[] data, String title, Location loc, int width, int height, 
				int thumbnailWidth, int orientation) {
			int [] thumbdata = new int [1];
			thumbdata[0] = orientation;

			String jpegPath = null;
			Uri mJpegUri = null;

			jpegPath = Storage.generateFilepath(title);

			// Uses the stored width, e.g. 4000 / 200 = 20, so the scale is 16.
			int ratio = (int) Math.ceil((double) width / thumbnailWidth);
			int scale = Integer.highestOneBit(ratio);

			Bitmap tn = Thumbnail.CreatePanoramaExifThumbnail(data, orientation, scale, null);
			try {
				Storage.writeFileWithExif(mSaving.exif, jpegPath, data, tn);
			} catch (Exception e) {
				Storage.writeFile(jpegPath, data);
				e.printStackTrace();
			}

			mJpegUri = Storage.addImage(mActivity.getContentResolver(), title, mSaving.date, loc, orientation, data.length, jpegPath,
					width, height);

			if (mJpegUri != null) {
				try {
					// A queue size of 1 means only the request being stored remains, since it is
					// removed after storeImage returns.
					boolean needThumbnail;
					synchronized (this) {
						// Only the last queued image updates the thumbnail.
						needThumbnail = mQueue.size() <= 1;
					}
					if (needThumbnail) {
						scale = Integer.highestOneBit(ratio);
						Thumbnail t = Thumbnail.CreateThumbnail(data, orientation, scale, mJpegUri);
						synchronized (mUpdateThumbnailLock) {
							mPendingThumbnail = t;
							// Handed off through the handler, so UpdateThumbNail runs on the
							// handler's thread.
							mHandler.sendEmptyMessage(UPDATE_THUMBNAIL);
						}			
					}
					Util.BroadcastNewPicture(mActivity, mJpegUri);
					StoreDonePerformTest();
				} catch (Exception e) {
					CameraLog.e(TAG, "[Camera] Exception while compressing image.", e);
				}
			}		
		}
	}

	public class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SETUP_PREVIEW:
				mPhoto.SetupPreview();
				break;

			case RESTART_CAPTURE:
				// onStop sets iWhat 4 together with bCancel, so a restart that is already
				// delivered does nothing.
				if (iWhat == 4 && bCancel) {
				} else {									
					ImpleBeautyCapture.this.onCapture();
				}
				break;

			case UPDATE_THUMBNAIL:
				mImageSaver.UpdateThumbNail();
				break;
			}
		}
	}

	/**
	 * isRelease is set first so that a task in flight returns early; finish blocks until every
	 * queued image is written.
	 */
	public void onRelease() {
		isRelease = true;
		if(!Util.checkNull(mHandler)){
			mHandler.removeMessages(UPDATE_THUMBNAIL);
			mHandler.removeMessages(RESTART_CAPTURE);
			mHandler.removeMessages(SETUP_PREVIEW);			
		}
		
		if(mImageSaver!=null){
			mImageSaver.finish();
			mImageSaver = null;
			mImageNamer.onRelease();
			mImageNamer = null;
		}
		mActivity = null;
		mPhoto = null;
		mAppData = null;
		mListener = null;
		exif = null;
	}

	public void onStop() {
		// Acts only during a shot: it sets cancel, switches iWhat to 4 so RESTART_CAPTURE is
		// skipped, removes pending restarts and returns to preview.
		if (bCapture) {
			bCancel = true;
			iWhat = 4;
			mHandler.removeMessages(RESTART_CAPTURE);
			mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
		}
	}

	public void setListener(CaptureCompleteListener l) {
		mListener = l;
	}

	private static class SaveRequest {
		byte[] data;
		String title;
		Location loc;
		int width, height;
		int thumbnailWidth;
		int orientation;
		ExifInterface exif;
		long date;
	}

	/**
	 * A FIFO of names built from capture times. getTitle pops the head and keeps it, so getDate
	 * returns its date, or -1 if the queue was empty.
	 */
	private static class NamedImages extends Thread{
		private ArrayList<NamedEntity> mQueue;
		private NamedEntity mNamedEntity;

		public NamedImages() {
			mQueue = new ArrayList<NamedEntity>();
		}

		public void nameNewImage(ContentResolver resolver, long date) {
			NamedEntity r = new NamedEntity();
			r.title = Util.CreateJpegName(date);
			r.date = date;
			mQueue.add(r);
		}

		public String getTitle() {
			if (mQueue.isEmpty()) {
				mNamedEntity = null;
				return null;
			}
			mNamedEntity = mQueue.get(0);
			mQueue.remove(0);
			return mNamedEntity.title;
		}

		public long getDate() {
			return mNamedEntity == null ? -1 : mNamedEntity.date;
		}

		public void onRelease() {
			mQueue.clear();
			mQueue = null;
			mNamedEntity = null;
		}

		private static class NamedEntity {
			String title;
			long date;
		}
	}
	
	/**
	 * No-op hooks called along the capture and store path; a subclass may override them.
	 */
	protected void TakePictureStartPerformTest(){}
	protected void OnPicutreTakenDonePerformTest(){}
	protected void StoreStartPerformTest(){}
	protected void StoreDonePerformTest(){}
}
