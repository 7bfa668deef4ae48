/*
 * Takes a set number of photos in a best-shot or self-shot mode and hands the saved files to an
 * editing screen. onCapture runs each shot on a new thread that sets the camera parameters and
 * calls takePicture. JpegPictureCallback queues the JPEG on the ImageSaver thread. In best-shot
 * mode it also posts a delayed restart to MainHandler until iShotMaxNum shots are taken.
 * ImageSaver writes each file, appends its path to aFilePath, and calls ProcessAfterEditing once
 * the list reaches iShotMaxNum. onStop cancels pending restarts, and onRelease drains the saver
 * before clearing the shared fields.
 */
package com.almero.app.vegacamera.capture;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.BestFace;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.Photo;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.Self;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.picbest.BestShotEditActivity;
import com.almero.app.vegacamera.picbest.ImageDataParcel;
import com.almero.app.vegacamera.picbest.SelfShotEditActivity;
import com.almero.app.vegacamera.util.AudioManagerImpl;
import com.almero.app.vegacamera.util.CameraLog;
import dalbefen.Lib.enhancementutils.Exif;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;

public class ImpleBestFaceShotCapture implements ICapture{
	private static final String TAG = "BestFaceCapture";

	/**
	 * Message codes read by MainHandler; RESTART_CAPTURE is posted by the JPEG callback and
	 * removed by onStop.
	 */
	private static final int SETUP_PREVIEW = 1;
	private static final int RESTART_CAPTURE = 2;

	public static final String BESTFACE_CAMERA = "/data/data/com.almero.app.vegacamera/files/bestface/";
	public static final String BESTFACE_MMS = "/data/data/com.almero.app.vegacamera/files/bestface_mms/";
	public static final String BESTFACE_PBOOK = "/data/data/com.almero.app.vegacamera/files/bestface_pbook/";
	public static final String TEMP_PATH = "/data/data/com.almero.app.vegacamera.picbest.app/files/tempImage.jpg";

	/**
	 * Directory that storeImage writes each shot into and prefixes to every path in aFilePath.
	 */
	public final static String mBestsourceDir = "/data/data/com.almero.app.vegacamera/files/bestface/";

	/**
	 * Values for mState, chosen in SettingState from the exact class of mPhoto.
	 */
	public final static int BESTSHOT_STATE = 1;
	public final static int SELFSHOT_STATE = 2;

	private ActivityBase mActivity = null;
	private AppData mAppData = null;
	private Photo mPhoto = null;
	private ImageNamer mImageNamer = null;
	private ImageSaver mImageSaver = null;

	/**
	 * Set by onStop and cleared by onCapture; MainHandler reads it together with iWhat to decide
	 * whether a restart still shoots.
	 */
	private boolean bCancel = false;
	/**
	 * True from the start of onCapture until the JPEG callback runs, so repeated onCapture calls
	 * in between start no second thread.
	 */
	private boolean bCapture = false;

	private int iJpegRotation = 0;
	/**
	 * Holds the state passed to the constructor until onStop overwrites it with 4, the value
	 * MainHandler tests for.
	 */
	private int iWhat = 0;
	/**
	 * Number of saved files that completes a set; it is also the initial capacity of aFilePath.
	 */
	private int iShotMaxNum = 0;
	/**
	 * Index of the next shot, used in its title; storeImage sets it back to 0 when a set is
	 * complete.
	 */
	private int iShotCnt = 0;
	private int mState;

	private long lShutterCallbackTime = 0;
	private long lPostViewPictureCallbackTime = 0;
	private long lRawPictureCallbackTime = 0;
	private long lJpegPictureCallbackTime = 0;
	private long lShutterLag = 0;
	private long lPictureDisplayedToJpegCallbackTime = 0;
	private long lJpegCallbackFinishTime = 0;
	private long lCaptureStartTime = 0;

	/**
	 * Paths appended by the saver thread and passed whole to the edit activity; onRelease empties
	 * it and sets it to null.
	 */
	private ArrayList<String> aFilePath = null;

	private final PostViewPictureCallback mPostViewPictureCallback = new PostViewPictureCallback();
	private final RawPictureCallback mRawPictureCallback = new RawPictureCallback();
	private final ShutterCallback mShutterCallback = new ShutterCallback();
	
	private CaptureCompleteListener mListener = null;
	private final Handler mHandler = new MainHandler();
	
	/**
	 * soundID comes from SoundPool.load, and streamID holds the result of the latest play call.
	 */
	int soundID, streamID;
	
	/**
	 * count becomes iShotMaxNum, so the edit screen opens after that many files are saved; swiping
	 * stays disabled until then.
	 */
	public ImpleBestFaceShotCapture(ActivityBase activity, Photo photo, AppData data, int state, int count) {
		mActivity = activity;
		mPhoto = photo;
		mAppData = data;

		mImageSaver = new ImageSaver();
		mImageNamer = new ImageNamer();

		iWhat = state;
		iShotCnt = 0;
		iShotMaxNum = count;

		PrepareCapture();

		SettingState();
		mAppData.SetLastUri(null);
	}

	private void SettingState() {
		// getClass().equals matches only these exact classes, so a subclass of BestFace or Self
		// leaves mState at 0.
		if(mPhoto.getClass().equals(BestFace.class)) {
			mState = BESTSHOT_STATE;
		}else if(mPhoto.getClass().equals(Self.class)) {
			mState = SELFSHOT_STATE;
		}
		mActivity.SetSwipingEnabled(false);
	}

	/**
	 * Reuses the list if it exists, so a prepared capture always starts with no paths.
	 */
	private void PrepareCapture() {
		if(aFilePath == null) {
			aFilePath = new ArrayList<String>(iShotMaxNum);
		} else {
			aFilePath.clear();
		}
	}

	public void onCapture() {
		bCancel = false;
		if(!bCapture) {
			bCapture = true;
			// The setup and takePicture run off the calling thread, and the thread takes this
			// object's monitor.
			Thread mThread = new Thread(new Runnable() {
				public void run() {
					// onRelease holds the same lock, so it cannot clear the fields while a shot is being
					// set up.
					synchronized (ImpleBestFaceShotCapture.this) {
						if(mAppData != null) {
							// Self-shot mode turns on the device's long shot and plays the burst
							// sound; best-shot mode takes one picture per onCapture.
							if (mState == SELFSHOT_STATE){
								onBurstSoundStart();
								setLongShot(true);
							}
						
							mAppData.SetDeviceState(AppData.SNAPSHOT_IN_PROGRESS);
							lCaptureStartTime = System.currentTimeMillis();
							lPostViewPictureCallbackTime = 0;
							// The rotation is kept in iJpegRotation because the JPEG callback adds
							// it to the Exif orientation to decide whether width and height swap.
							iJpegRotation = Util.SetRotationParameter(mAppData.GetParam(),
																	  mPhoto.GetCameraId(),
																	  mPhoto.GetOrientation());
							Location loc = mAppData.GetLocation();
							Util.SetGpsParameters(mAppData.GetParam(), loc);
						
							// Rotation and GPS are written into the shared parameters first, and
							// the device must receive them before takePicture for this shot to use
							// them.
							mAppData.GetDevice().setParameters(mAppData.GetParam());
							mAppData.GetDevice().takePicture(mShutterCallback, 
															 mRawPictureCallback, 
															 mPostViewPictureCallback, 
															 new JpegPictureCallback(loc));
							onCaptureAnimation();
						
							// The namer is told of the shot after takePicture has been issued,
							// using the picture size from the same parameters.
							Camera.Size s = mAppData.GetParam().getPictureSize();
							mImageNamer.prepareUri(mActivity.getContentResolver(), 
												   lCaptureStartTime, 
												   s.width, 
												   s.height, 
												   iJpegRotation);
						}
					}
				}
			});
			mThread.start();
		}
	}

	public void onCaptureAnimation() {
	}
	
	/**
	 * Loads the burst sound into a new SoundPool; playback starts from mOnLoadCompleteListener
	 * once loading finishes.
	 */
	private void onBurstSoundStart(){
		if(CameraFeatures.IsSupportedUsedBurstSound()){
			SoundPool mSoundPool = null;
			if(mSoundPool == null){
				CameraLog.d(TAG, "sound pool load : new soundPool");
				mSoundPool = new SoundPool(1, 7, 0);
				mSoundPool.setOnLoadCompleteListener(mOnLoadCompleteListener);
			}
			CameraLog.d(TAG, "sound pool load");
			soundID = mSoundPool.load(mActivity, R.raw.camera_burst, 1);
		}
	}
	
	/**
	 * Runs when a sample finishes loading and passes that pool on for playback.
	 */
	private SoundPool.OnLoadCompleteListener mOnLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
		@Override
		public void onLoadComplete(SoundPool mSoundPool, int sampleId, int status) {
			CameraLog.d(TAG, "soundPool onLoadComplete");
			_SoundPoolPlay(mSoundPool);
		}
	};
	
	private void _SoundPoolPlay(final SoundPool soundPool){
		CameraLog.d(TAG, "Sound Pool Play");
		if (soundPool != null){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Plays the sound three times, 100 ms apart, inside one runnable on mHandler's
					// thread, so that thread is busy for about 300 ms.
					for (int i=0; i<3; i++){
						streamID = soundPool.play(soundID, 1.0f, 1.0f, 1, 0, 1.0f);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setLongShot(boolean longshot){
		// Does nothing when no device is set.
		if (mAppData.GetDevice() != null){
			mAppData.GetDevice().setLongShot(longshot);
		}
	}

	/**
	 * Synchronized on the same monitor as the capture thread, so it waits for a shot's setup to
	 * finish; afterwards a new capture thread finds mAppData null and does nothing.
	 */
	public synchronized void onRelease() {
		// finish() blocks until every queued image is stored and the saver thread has exited, so
		// it runs before the fields that storeImage reads are cleared. The namer is finished only
		// while the saver is still set.
		if (mImageSaver != null) {
			mImageSaver.finish();
			mImageSaver = null;
			
			mImageNamer.finish();
			mImageNamer = null;
		}
		mActivity = null;
		mPhoto = null;
		if(mAppData != null)
			mAppData = null;
		if(aFilePath != null) {
			aFilePath.clear();
			aFilePath = null;
		}
		mListener = null;
	}

	/**
	 * Called from storeImage on the saver thread once the last file of a set is written; the
	 * intent carries the location, final dimensions, bucket name and the full path list.
	 */
	private void ProcessAfterEditing(Location loc, int width, int height) {
		CameraLog.d(TAG, "ProcessAfterEditing()");

		mActivity.SetSwipingEnabled(true);

		String mSaveAfterView = mAppData.GetComboPref().getString( "pref_setting_goto_viewer",
																   mActivity.getString(R.string.pref_setting_goto_viewer_default));
		Intent intent = null;

		if(mState == BESTSHOT_STATE)
			intent = new Intent(mActivity, BestShotEditActivity.class);
		else if(mState == SELFSHOT_STATE)
			intent = new Intent(mActivity, SelfShotEditActivity.class);

		intent.putExtra("imageData", new ImageDataParcel(loc, width, height));
		intent.putExtra("folder_path", Storage.getCameraImageBucketName());
		intent.putStringArrayListExtra("file_list_key", aFilePath);

		CameraLog.d(TAG, "pass array size = " + aFilePath);
		
		// The viewer preference is read with the string resource as default; only the exact value
		// "on" sends "ok", and any other value sends "no".
		if(mSaveAfterView.equals("on")) {
			intent.putExtra("transfertoQuickvieiw", "ok");
		}
		else {
			intent.putExtra("transfertoQuickvieiw", "no");
		}
		
		intent.putExtra("return-review", mSaveAfterView);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// In self-shot mode long shot is switched off and the listener is told before the editor
		// starts, so setListener must have been called by then.
		if(mState == SELFSHOT_STATE) {
			setLongShot(false);
			mListener.onCaptureComplete();
		}
		
    	// All three branches start the editor with request code 100 and differ only in the
    	// fromWhere extra.
    	if (mPhoto.IsImageCaptureIntent() || mPhoto.IsGetContentsAll()) {
    		intent.putExtra("fromWhere", "mIsImageCaptureIntent");
            mActivity.startActivityForResult(intent, 100);
        } else if (mPhoto.IsAttachContentsCameraIntent()) {
            intent.putExtra("fromWhere", "mIsAttachContentsCameraIntent");
            mActivity.startActivityForResult(intent, 100);
        } else {
        	intent.putExtra("fromWhere", "Camera");
            mActivity.startActivityForResult(intent, 100);
        }
        mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);     
	}

	/**
	 * Setting both bCancel and iWhat to 4 makes MainHandler skip any restart, and removeMessages
	 * drops a restart already waiting in the queue.
	 */
	public void onStop() {
		bCancel = true;
		iWhat = 4;
		mHandler.removeMessages(RESTART_CAPTURE);
		mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
	}
	
    /**
     * Records the time from the start of capture to the shutter, e.g. start 1000 and shutter 1180
     * give a lag of 180 ms.
     */
    private final class ShutterCallback
    implements android.hardware.Camera.ShutterCallback {
		public void onShutter() {
			lShutterCallbackTime = System.currentTimeMillis();
			lShutterLag = lShutterCallbackTime - lCaptureStartTime;
			CameraLog.v(TAG, "lShutterLag = " + lShutterLag + "ms");
		}
	}
	
	/**
	 * Only records the time; the JPEG callback uses it when it is non-zero, and onCapture resets
	 * it to 0 for each shot.
	 */
	private final class PostViewPictureCallback
    implements Camera.PictureCallback {
	    public void onPictureTaken(byte [] data, Camera camera)	{
	        lPostViewPictureCallbackTime = System.currentTimeMillis();
	        CameraLog.v(TAG, "mShutterToPostViewCallbackTime = " + (lPostViewPictureCallbackTime - lShutterCallbackTime) + "ms");
		}
	}

	private final class RawPictureCallback
	implements Camera.PictureCallback {
	    public void onPictureTaken(byte [] rawData, Camera camera) {
	        lRawPictureCallbackTime = System.currentTimeMillis();
	        CameraLog.v(TAG, "mShutterToRawCallbackTime = " + (lRawPictureCallbackTime - lShutterCallbackTime) + "ms");
		}
	}

	/**
	 * Holds the location read when the shot was started, so the saved file gets that location and
	 * not a later one.
	 */
	private final class JpegPictureCallback implements Camera.PictureCallback {
	    Location mLocation;

	    public JpegPictureCallback(Location loc) {
			mLocation = loc;
	    }

		public void onPictureTaken(byte [] jpegData, Camera camera) {
			// After release or while the activity is paused the frame is dropped and nothing below
			// runs.
			if (mActivity == null || mActivity.mPaused) {
				return;
			}

	    	bCapture = false;
			lJpegPictureCallbackTime = System.currentTimeMillis();
			if (lPostViewPictureCallbackTime != 0){
				lPictureDisplayedToJpegCallbackTime = lJpegPictureCallbackTime - lPostViewPictureCallbackTime;
			}
			else {
				lPictureDisplayedToJpegCallbackTime = lJpegPictureCallbackTime - lRawPictureCallbackTime;
			}

			CameraLog.v(TAG, "lPictureDisplayedToJpegCallbackTime = " + lPictureDisplayedToJpegCallbackTime  + "ms");

			Camera.Size s = mAppData.GetParam().getPictureSize();
			int orientation = Exif.getOrientation(jpegData);
			int width, height;

			// Example: a 4000x3000 picture with iJpegRotation 90 and Exif orientation 0 gives 90,
			// not a multiple of 180, so it becomes 3000x4000; with 90 and 90 the sum is 180 and it
			// stays 4000x3000.
			if ((iJpegRotation + orientation) % 180 == 0) {
				width = s.width;
				height = s.height;
			} else {
				width = s.height;
				height = s.width;
			}

			String title;
			// Titles end in the shot index, such as "bestshot_2", and storeImage turns this into
			// the file name.
			if(mState == BESTSHOT_STATE)
				title = Util.MakeStringBuilder("bestshot", "_", String.valueOf(iShotCnt));
			else
				title =  Util.MakeStringBuilder("selfshot", "_", String.valueOf(iShotCnt));

			CameraLog.d(TAG, "onPictureTaken isShotCnt = " + iShotCnt);
			// This can block the camera callback while the saver already holds QUEUE_LIMIT
			// requests.
			mImageSaver.addImage(jpegData, null, title, mLocation, width, height, orientation);
			iShotCnt++;

			// With iShotMaxNum 5, shots 1 to 4 each post a restart 500 ms later and shot 5 posts
			// none; self-shot mode never posts one.
			if(iShotCnt != iShotMaxNum && mState != SELFSHOT_STATE) {
				mHandler.sendEmptyMessageDelayed(RESTART_CAPTURE, 500);
			}
			
			long finishTime = System.currentTimeMillis();
			lJpegCallbackFinishTime =  finishTime - lJpegPictureCallbackTime;
			CameraLog.v(TAG, "lJpegCallbackFinishTime = " + lJpegCallbackFinishTime + "ms");
			lJpegPictureCallbackTime = 0;
		}
	}

	public void setListener(CaptureCompleteListener listener){
		mListener = listener;
	}

	/**
	 * Takes a shot limit and does nothing with it; the limit comes only from the constructor's
	 * count.
	 */
	public void setCaptureMode(int shotlimit) {

	}

	public class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case RESTART_CAPTURE: {
					// A restart is skipped only when iWhat is 4 and bCancel is set, which is what
					// onStop does.
					if(iWhat != 4 || !bCancel) onCapture();
					break;
				}

				case SETUP_PREVIEW: {
					mPhoto.SetupPreview();
					break;
				}
				
			}
		}
	}

	private static class SaveRequest {
		byte[] data;
		Uri uri;
		String title;
		Location loc;
		int width, height;
		int orientation;
	}

	/**
	 * Stores JPEGs one at a time on its own thread, which starts in the constructor; addImage is
	 * the producer and finish the way to stop it.
	 */
	private class ImageSaver extends Thread {
		/**
		 * With three requests pending, addImage waits until the saver removes one.
		 */
		private static final int QUEUE_LIMIT = 3;

		private ArrayList<SaveRequest> mQueue;
		private boolean mStop;

		public ImageSaver() {
			mQueue = new ArrayList<SaveRequest>();
			start();
		}

		public void addImage(final byte[] data, Uri uri, String title, Location loc, int width, int height, int orientation) {

			SaveRequest r = new SaveRequest();
			r.data = data;
			r.uri = uri;
			r.title = title;
			// Copies the location so later changes to the caller's object do not reach the queued
			// request.
			r.loc = (loc == null) ? null : new Location(loc);
			r.width = width;
			r.height = height;
			r.orientation = orientation;
			synchronized (this) {
				while (mQueue.size() >= QUEUE_LIMIT) {
					try {
						wait();
					} catch (InterruptedException ex) {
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
					// An empty queue wakes waitDone, and only then is mStop checked, so the thread
					// exits only after every request is stored.
					if (mQueue.isEmpty()) {
						notifyAll();
						if (mStop)
							return;
						try {
							wait();
						} catch (InterruptedException ex) {
						}
						continue;
					}
					// The head is read but left in the queue until it is stored, so waitDone does
					// not see an empty queue while a file is still being written.
					r = mQueue.get(0);
				}
				// onRelease clears mAppData only after finish() has drained the queue, so a queued
				// request is stored.
				if(mAppData != null) {
					storeImage(r.data, r.uri, r.title, r.loc, r.width, r.height, r.orientation);
				}
				synchronized (this) {
					mQueue.remove(0);
					notifyAll();
				}
			}
		}

		/**
		 * Returns once every queued request has been stored and removed; interrupts are ignored
		 * and the wait goes on.
		 */
		public void waitDone() {
			synchronized (this) {
				while (!mQueue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException ex) {
					}
				}
			}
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
			}
		}

		/**
		 * Example: title "bestshot_2" is written as "bestshot_2.jpg" under mBestsourceDir, and
		 * that full path is appended to aFilePath.
		 */
		private void storeImage( final byte[] data, Uri uri, String title, Location loc, int width, int height, int orientation) {

			String temp_filePath = Util.MakeStringBuilder(title, ".jpg");

			if(aFilePath != null) {
				try {
					Storage.addTempImage(mActivity.getContentResolver(), title,mBestsourceDir, temp_filePath, data,width, height);
				} catch (Exception e1) {
					CameraLog.e(TAG, "[Camera] Exception while compressing image.", e1);
				}

				// The path is appended even when addTempImage threw, so the list counts shots
				// rather than files that were written.
				String filePath = Util.MakeStringBuilder(mBestsourceDir, temp_filePath);
				try {
					CameraLog.d("Test", "add filePath = " + filePath + "iShotMaxNum = " + iShotMaxNum);
					aFilePath.add(filePath);
				} catch(Exception e) {
					CameraLog.e(TAG, "[Camera] Exception while compressing image.", e);
				}

				// Reaching iShotMaxNum paths ends the set: the shot index resets, audio focus is
				// given up and the editor is launched from this thread.
				if (aFilePath.size() == iShotMaxNum){
					iShotCnt = 0;

					AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(2000);
					ProcessAfterEditing(loc, width, height);
				}
			}
		}
	}
	/**
	 * Runs a loop that waits for prepareUri to set mRequestPending, clears it and waits again,
	 * until finish sets mStop.
	 */
	private static class ImageNamer extends Thread {
		private boolean mRequestPending;
		private boolean mStop;

		public ImageNamer() {
			start();
		}

		public synchronized void prepareUri(ContentResolver resolver, long dateTaken, int width, int height, int rotation) {
			if (rotation % 180 != 0) {
			}
			mRequestPending = true;
			notifyAll();
		}

		/**
		 * The whole loop holds the namer's monitor and releases it only inside wait, so prepareUri
		 * and finish run while the loop waits.
		 */
		public synchronized void run() {
			while (true) {
				if (mStop)
					return;

				if (!mRequestPending) {
					try {
						wait();
					} catch (InterruptedException ex) {
					}
					continue;
				}
				mRequestPending = false;
				notifyAll();
			}
		}

		public synchronized void finish() {
			mStop = true;
			notifyAll();
		}
	}	
}
