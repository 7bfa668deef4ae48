/*
 * Takes still pictures through the legacy android.hardware.Camera API and saves them, either as
 * single shots or as a long-capture burst. onCapture queues a file name and starts a
 * SnapshotThread, which sets rotation and GPS parameters and calls takePicture; the camera then
 * runs the shutter, raw, postview and JPEG callbacks, whose timestamps feed latency logs. The JPEG
 * callback either hands the picture to Photo for a capture or attach intent, or starts a store
 * thread that queues it on the ImageSaver thread. ImageSaver writes each image to the media store,
 * builds a thumbnail and posts messages to MainHandler. MainHandler restarts burst shots,
 * publishes thumbnails and reports completion to the listener; onRelease waits for pending store
 * threads before stopping the saver.
 */
package com.almero.app.vegacamera.capture;

import android.content.ContentResolver;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.Photo;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.stability.StabilityTest;
import com.almero.app.vegacamera.util.CameraLog;
import dalbefen.Lib.enhancementutils.Exif;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;

public class ImpleNormalCapture implements ICapture{

	private static final String TAG = "ImpleNormalCapture";
	private ActivityBase mActivity = null;
	private Photo mPhoto = null;
	private AppData mAppData = null;
	private NamedImages mImageNamer = null;
	private ImageSaver mImageSaver = null;

	/**
	 * Set by onStop, or when a burst reaches its limit; once true, ReCapture does nothing and the
	 * saver loop stops asking for more shots.
	 */
	private boolean bCancel = false;
	/**
	 * Keeps onCapture from starting a second shot; cleared again by the raw callback or the JPEG
	 * callback.
	 */
	private boolean bCapture = false;
	/**
	 * Set once the listener has been told the capture is complete, so needToGoToQuickView does not
	 * ask for a second completion.
	 */
	private boolean bSnapShotCompleted = false;
	/**
	 * Rotation written into the camera parameters; it is added to the Exif orientation to decide
	 * whether width and height are swapped.
	 */
	private int iJpegRotation = 0;
	/**
	 * Capture mode: 5 is long capture (burst). onStop sets it to 4, which makes the
	 * RESTART_CAPTURE handler ignore restarts once cancelled.
	 */
	private int iWhat = 0;

	/**
	 * Timestamps in milliseconds; each callback's time is only logged as a difference from an
	 * earlier one.
	 */
	private long lShutterCallbackTime = 0;
	private long lPostViewPictureCallbackTime = 0;
	private long lRawPictureCallbackTime = 0;
	private long lJpegPictureCallbackTime = 0;
	private long lShutterLag = 0;
	private long lPictureDisplayedToJpegCallbackTime = 0;
	private long lJpegCallbackFinishTime = 0;
	private long lCaptureStartTime = 0;

	private final ShutterCallback mShutterCallback = new ShutterCallback();
	private final PostViewPictureCallback mPostViewPictureCallback = new PostViewPictureCallback();
	private final RawPictureCallback mRawPictureCallback = new RawPictureCallback();
	/**
	 * Created with the default constructor, so messages are handled on the looper of the thread
	 * that builds this object.
	 */
	private final Handler mHandler = new MainHandler();

	private final static int SETUP_PREVIEW = 1;
	private final static int RESTART_CAPTURE = 2;
	private final static int UPDATE_THUMBNAIL = 3;
	private final static int SNAPSHOT_COMPLETE = 4;

	private CaptureCompleteListener mListener = null;
	/**
	 * The burst ends on the JPEG callback whose pre-increment makes the count reach 10, that is
	 * the tenth picture.
	 */
	private final int ZSL_LONG_CAPTURE_MAX = 10;
	private int iCurrentCaptureCount = 0;
	private boolean bLongCapture = false;
	private boolean bLongCaptureFinished = false;
	/**
	 * Counts store threads that have started but not yet finished. It is guarded by mStoreLock,
	 * and onRelease waits until it drops to zero.
	 */
	private int iPendingStoreCount = 0;
	private final Object mStoreLock = new Object();

	public ImpleNormalCapture( ActivityBase a, Photo ph, AppData d, int what){
		mActivity = a;
		mPhoto = ph;
		mAppData = d;
		// ImageSaver starts its own thread in its constructor, so the saver is running from the
		// moment this object exists.
		mImageSaver = new ImageSaver();
		mImageNamer = new NamedImages();
		iWhat = what;
		//check Capture mode if long capture (mode 5)
		if(iWhat == 5){
			bLongCapture = true;
		}
		mAppData.SetLastUri(null);
	}

	public void onCapture(){
		// Both flags are reset even when the early return below skips the shot.
		bCancel = false;
		bSnapShotCompleted = false;
		if( bCapture || mAppData.GetDeviceState() == AppData.SNAPSHOT_IN_PROGRESS ){
			return;
		}
		bCapture = true;

		//启动拍照线程，mSnapThread.start()
		Thread mSnapThread = new SnapshotThread(); 
		mSnapThread.start();

		// The first burst shot plays no flash animation; each ReCapture plays one.
		if(iWhat != 5)
			onCaptureAnimation();

		lCaptureStartTime = System.currentTimeMillis();
		// One name is enqueued per shot on the caller's thread. The JPEG or raw path dequeues
		// names in FIFO order, so each picture gets the title that was queued for it.
		mImageNamer.nameNewImage(mActivity.getContentResolver(), lCaptureStartTime);
	}
	

	//线程类，拍照处理
	class SnapshotThread extends Thread{
		@Override
		public void run(){
			//do takePicture
			bCapture = true;
			CameraLog.v(TAG, "onCapture iWhat  == " + iWhat);
			mAppData.SetDeviceState(AppData.SNAPSHOT_IN_PROGRESS);

			lCaptureStartTime = System.currentTimeMillis();
			// Zero marks that no postview callback has arrived yet for this shot; the JPEG
			// callback then measures from the raw callback instead.
			lPostViewPictureCallbackTime = 0;

			//set param
			iJpegRotation = Util.SetRotationParameter(mAppData.GetParam(), mPhoto.GetCameraId(), mPhoto.GetOrientation());
			Location loc = mAppData.GetLocation();
			Util.SetGpsParameters(mAppData.GetParam(), loc);
			// Parameters must be applied before takePicture so the rotation and GPS tags end up in
			// this picture.
			mAppData.GetDevice().setParameters(mAppData.GetParam());

			//call performance
			TakePictureStartPerformTest();
			new StabilityTest().Set_StabilityState(StabilityTest.CAMERA_STABLITY_TAKE_START);
			//do take picture
			if(mAppData.GetComboPref().getString("pref_setting_picture_format", mActivity.getString(R.string.pref_setting_picture_format_default)).equals("on")
										&& Util.GetTunningTestIntent(mActivity)){
				mAppData.GetDevice().takePicture(mShutterCallback, null, mPostViewPictureCallback, mRawPictureCallback);
			} else{
				mAppData.GetDevice().takePicture(mShutterCallback, mRawPictureCallback, mPostViewPictureCallback, new JpegPictureCallback(loc));
			}
		}
	}

	//callback method
	private final class ShutterCallback
	implements android.hardware.Camera.ShutterCallback {

		public ShutterCallback() {

		}

		public void onShutter() {
			lShutterCallbackTime = System.currentTimeMillis();
			// Measured from lCaptureStartTime, which SnapshotThread sets just before takePicture.
			lShutterLag = lShutterCallbackTime - lCaptureStartTime;
			CameraLog.v(TAG, "lShutterLag = " + lShutterLag + "ms");
		}
	}

	//callback method
	private final class PostViewPictureCallback
	implements android.hardware.Camera.PictureCallback {
		public void onPictureTaken(
				byte [] data, android.hardware.Camera camera) {
			lPostViewPictureCallbackTime = System.currentTimeMillis();
			CameraLog.v(TAG, "mShutterToPostViewCallbackTime = "
					+ (lPostViewPictureCallbackTime - lShutterCallbackTime)
					+ "ms");
		}
	}

	//callback method
	private final class RawPictureCallback
	implements android.hardware.Camera.PictureCallback {
		public void onPictureTaken(
				final byte [] rawData, android.hardware.Camera camera) {
			lRawPictureCallbackTime = System.currentTimeMillis();
			CameraLog.v(TAG, "mShutterToRawCallbackTime = "
					+ (lRawPictureCallbackTime - lShutterCallbackTime)
					+ "ms");
			// In normal mode this callback only logs and clears bCapture; the steps below run only
			// in tuning mode.
			bCapture = false;

			// raw tuning mode: write the raw data to a file
			if(mAppData.GetComboPref().getString("pref_setting_picture_format", mActivity.getString(R.string.pref_setting_picture_format_default)).equals("on")
										&& Util.GetTunningTestIntent(mActivity)){

				Thread mThread = new Thread(new Runnable() {
					public void run() {
						// getTitle consumes the name queued by onCapture for this shot.
						Storage.writeRawFile(mImageNamer.getTitle(), rawData);
					}
				});
				//check pictureData
				if(rawData != null)
					mThread.start();
				else
					CameraLog.e(TAG, "RawPictureCallback rawdata is null !!!");
				mHandler.sendEmptyMessage(SETUP_PREVIEW);
				// In tuning mode no ImageSaver request is made, so completion is reported from
				// here after a 500 ms delay.
				mHandler.sendEmptyMessageDelayed( SNAPSHOT_COMPLETE, 500 );
			}
		}
	}

	//callback method
	private final class JpegPictureCallback
	implements android.hardware.Camera.PictureCallback {
		Location mLocation;
		public JpegPictureCallback(Location loc) {
			mLocation = loc;
		}

		public void onPictureTaken(
				final byte [] jpegData, android.hardware.Camera camera) {

			// raw tuning mode is handled by the raw callback
			if(mAppData.GetComboPref().getString("pref_setting_picture_format", mActivity.getString(R.string.pref_setting_picture_format_default)).equals("on")
										&& Util.GetTunningTestIntent(mActivity))
				return;

			// While the activity is paused nothing below runs, including the reset of bCapture.
			if( mActivity != null && mActivity.mPaused == false ){
				bCapture = false;
				lJpegPictureCallbackTime = System.currentTimeMillis();
				//call performance
				OnPicutreTakenDonePerformTest();
				if (lPostViewPictureCallbackTime != 0) {
					lPictureDisplayedToJpegCallbackTime = lJpegPictureCallbackTime - lPostViewPictureCallbackTime;
				} else {
					lPictureDisplayedToJpegCallbackTime = lJpegPictureCallbackTime - lRawPictureCallbackTime;
				}
				CameraLog.v(TAG, "lPictureDisplayedToJpegCallbackTime = "
						+ lPictureDisplayedToJpegCallbackTime + "ms");

				// An empty JPEG only changes the stability state recorded; the steps after this
				// still run with it.
				if( jpegData.length == 0) {
					CameraLog.e(TAG,"jpegData.length === 0+++++++++++++++++++++++++++++++++++++");
					new StabilityTest().Set_StabilityState(mPhoto.GetCameraId() == 1 ? StabilityTest.CAMERA_STABLITY_FRONT_TAKE_FAIL : StabilityTest.CAMERA_STABLITY_REAR_TAKE_FAIL);
				} else
					new StabilityTest().Set_StabilityState(mPhoto.GetCameraId() == 1 ? StabilityTest.CAMERA_STABLITY_FRONT_TAKE_SUCCESS : StabilityTest.CAMERA_STABLITY_REAR_TAKE_SUCCESS);

				//get picture size
				int width, height;
				android.hardware.Camera.Size size = mAppData.GetParam().getPictureSize();
				int orientation = Exif.getOrientation(jpegData);
				// Only rotations of 90 or 270 swap the sides. Example: Exif 90 plus rotation 0
				// gives 90 % 180 = 90, so a 4000x3000 picture size is stored as width 3000 and
				// height 4000; Exif 180 plus 0 gives 0, with no swap.
				int degrees = (orientation + iJpegRotation) % 180;
				if (degrees == 0) {
					width = size.width;
					height = size.height;
				} else {
					width = size.height;
					height = size.width;
				}

				long now = System.currentTimeMillis();
				lJpegCallbackFinishTime = now - lJpegPictureCallbackTime;
				CameraLog.v(TAG, "lJpegCallbackFinishTime = " + lJpegCallbackFinishTime + "ms");
				lJpegPictureCallbackTime = 0;

				//goto camera preview
				if( mPhoto.IsImageCaptureIntent() || mPhoto.IsGetContentsAll() || mPhoto.IsAttachContentsCameraIntent()){
					if(mAppData.GetCropValue() == null && mAppData.GetSaveUri() == null){
						Uri mUri = Storage.addImage(
								mActivity.getContentResolver(),
								mImageNamer.getTitle(),
								mImageNamer.getDate(),
								mLocation, orientation, jpegData, width, height);
						mPhoto.doAttachData(jpegData, mUri);
					} else{
						if( !Util.checkNull(mImageSaver) )
							mImageSaver.finish();
					}
					mPhoto.doAttachData(jpegData, null);
				} else{
					//goto image store thread level for preview speed
					if(bLongCapture){
						if((++iCurrentCaptureCount >= ZSL_LONG_CAPTURE_MAX) || bCancel){
							bLongCaptureFinished = true;
							bCancel = true;
						}
					}

					// With ZSL, the device goes back to PREVIEW_ACTIVE here unless a burst is
					// still running; otherwise SNAPSHOT_COMPLETE does it later.
					if( (iWhat != 5) || bCancel || bLongCaptureFinished ){
						if(((Camera)mActivity).IsZSLUsed()){
							mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
						}
					}

					// Storing runs on its own thread because ImageSaver.addImage can block while
					// the saver queue is full, and blocking here would hold up the camera
					// callback.
					Thread mSubStoreThread = new Thread(new Runnable() {
						private int width = 0;
						private int height = 0;

						public void run() {
							try {
							// takeTitle also keeps the entry in mTaken, so storeImage can later
							// look up the capture date by this title.
							String title = mImageNamer.takeTitle();
							int orientation = Exif.getOrientation(jpegData);
							//call performance
							StoreStartPerformTest();
							//rotation setting
							android.hardware.Camera.Size size = mAppData.GetParam().getPictureSize();
							int degrees = (orientation + iJpegRotation) % 180;
							if (degrees == 0) {
								setWidth(size.width);
								setHeight(size.height);
							} else {
								setWidth(size.height);
								setHeight(size.width);
							}

							if( !Util.checkNull(mImageSaver) )
								mImageSaver.addImage(
										jpegData,
										title,
										mLocation, getWidth(), getHeight(),
										mActivity.GetThumbnailViewWidth(),
										orientation
										);
							} finally {
								// The decrement sits in finally so that a failed save still lets
								// onRelease stop waiting.
								synchronized (mStoreLock) {
									iPendingStoreCount--;
									mStoreLock.notifyAll();
								}
							}
						}

						public int getHeight() {
							return height;
						}

						public void setHeight(int height) {
							this.height = height;
						}

						public int getWidth() {
							return width;
						}

						public void setWidth(int width) {
							this.width = width;
						}
					});
					// The count is raised before the thread starts, so onRelease can never see
					// zero while this store is still pending.
					synchronized (mStoreLock) {
						iPendingStoreCount++;
					}
					mSubStoreThread.start();
				}
			}
		}
	}

	/**
	 * getTitle pops the head of the FIFO and remembers it for getDate; takeTitle also files it in
	 * mTaken for takeDate.
	 */
	private static class NamedImages {//queue of file titles/dates for pending captures
		private  ArrayList<NamedEntity> mQueue;
		private NamedEntity mNamedEntity;
		private final ArrayList<NamedEntity> mTaken = new ArrayList<NamedEntity>();

		public NamedImages() {//create name/Date of named as file title
			mQueue = new ArrayList<NamedEntity>();
		}

		public synchronized void nameNewImage(ContentResolver resolver, long date) {
			NamedEntity r = new NamedEntity();
			r.title = Util.CreateJpegName(date);
			r.date = date;
			mQueue.add(r);
		}

		public synchronized String getTitle() {//get recorded title
			String title = null;
			// With no queued name the title is null and getDate returns -1.
			if(mQueue.isEmpty()){
				mNamedEntity = null;
			} else{
				mNamedEntity = mQueue.get(0);
				mQueue.remove(0);
				title = mNamedEntity.title;
			}
			return title;
		}

		public synchronized long getDate() {//get recorded date
			return (mNamedEntity ==null) ? -1 : mNamedEntity.date;
		}

		private synchronized String takeTitle() {
			String title = getTitle();
			if (mNamedEntity != null) mTaken.add(mNamedEntity);
			return title;
		}

		/**
		 * Finds and removes the first entry with this title; returns -1 when none matches.
		 */
		private synchronized long takeDate(String title) {
			for (int i = 0; i < mTaken.size(); i++) {
				if (mTaken.get(i).title.equals(title)) return mTaken.remove(i).date;
			}
			return -1;
		}

		/**
		 * Leaves mQueue null, so nameNewImage and getTitle must not be called afterwards; the only
		 * caller drops its reference right away.
		 */
		public void onRelease() {//release
			mQueue.clear();
			mQueue = null;
			mNamedEntity = null;
		}

		private static class NamedEntity {//file info
			String title;
			long date;
		}
	}

	private static class SaveRequest {
		byte[] data;
		String title;
		Location loc;
		int width, height;
		int thumbnailWidth;
		int orientation;
	}

	// Runs in saver thread
	private class ImageSaver extends Thread {
		private static final int QUEUE_LIMIT = 3;//Queue Limiting

		private ArrayList<SaveRequest> mQueue;
		private Thumbnail mPendingThumbnail;
		private Object mUpdateThumbnailLock = new Object();
		private boolean mStop;

		// Runs in main thread
		public ImageSaver() {
			mQueue = new ArrayList<SaveRequest>();
			start();
		}

		// Runs in main thread
		public void addImage(final byte[] data, String title, Location loc,
				int width, int height, int thumbnailWidth, int orientation) {
			SaveRequest r = new SaveRequest();
			r.data = data;
			r.title = title;
			// Copying the location keeps later changes to the caller's Location out of the saved
			// request.
			r.loc = (loc == null) ? null : new Location(loc); // make a copy
			r.width = width;
			r.height = height;
			r.thumbnailWidth = thumbnailWidth;
			r.orientation = orientation;
			synchronized (this) {
				// Blocks the store thread while three requests are pending; run wakes it after it
				// removes one.
				while (mQueue.size() >= QUEUE_LIMIT) {
					try {
						this.wait();
					} catch (InterruptedException ex) {
						// ignore.
					}
				}
				mQueue.add(r);
				this.notifyAll();
			}

		}

		// Runs in saver thread
		@Override
		public void run() {
			// Each request stays at the head of the queue while it is stored and is removed only
			// afterwards, so the queue size counts the request being saved.
			while (true) {
				SaveRequest r;
				synchronized (this) {
					if (mQueue.isEmpty()) {
						// Wakes any waiter whenever the queue runs empty, before the loop checks
						// mStop or goes to sleep.
						this.notifyAll(); // wake up waitDone()
						if (mStop) break;
						try {
							this.wait();
						} catch (InterruptedException ex) {
							// ignore.
						}
						continue;
					}
					r = mQueue.get(0);
				}

				// Single shot: any pending completion is replaced by a new one, sent after 500 ms
				// when the viewer preference is off and at once otherwise. Burst: completion is
				// sent only after a cancel.
				if( !Util.checkNull(mListener) ){
					String mSaveAfterView = mAppData.GetComboPref().getString("pref_setting_goto_viewer", mActivity.getString(R.string.pref_setting_goto_viewer_default));
					if( iWhat != 5 ){
						mHandler.removeMessages( SNAPSHOT_COMPLETE );	
						if( mSaveAfterView.equals("off") == true ){
							mHandler.sendEmptyMessageDelayed( SNAPSHOT_COMPLETE, 500 );
						}
						else{
							mHandler.sendEmptyMessage( SNAPSHOT_COMPLETE );
						}
					}
					else{
						if ( bCancel == true ){
							mHandler.removeMessages( SNAPSHOT_COMPLETE );
							if( mSaveAfterView.equals("off") == true ){
								mHandler.sendEmptyMessageDelayed( SNAPSHOT_COMPLETE, 500 );
							}
							else{
								mHandler.sendEmptyMessage( SNAPSHOT_COMPLETE );
							}
						}			
					}
				}

				// A running burst asks for the next shot before the current one is stored, so the
				// next capture overlaps the write.
				if (iWhat == 5 && bCancel == false && bLongCaptureFinished == false){
					mHandler.sendEmptyMessage( RESTART_CAPTURE );
				} else if (needToGoToQuickView())
				{
					mHandler.sendEmptyMessage( SNAPSHOT_COMPLETE );					
				}

				storeImage(r.data, r.title, r.loc, r.width, r.height, r.thumbnailWidth, r.orientation);
				synchronized (this) {
					if(!mQueue.isEmpty()) {
						mQueue.remove(0);
						this.notifyAll(); // we have one free slot or no more items.
						CameraLog.d(TAG, "mQueue.remove(0)");
					}
					else
					{
						CameraLog.d(TAG, "mQueue is isEmpty");
					}
				}
				// mStop is also checked after each stored item, so finish can end the loop even if
				// items remain.
				if (mStop) break;
			}
		}

		// Runs in main thread
		public void waitDone() {
			// Wait for asynchronously storing processes to finish.
			synchronized (this) {

				// Requests still queued are dropped rather than stored, then the pending thumbnail
				// is published.
				if(!mQueue.isEmpty())
				{
					CameraLog.e(TAG, " EF63L PLM # 2140, abnormal case(mQueue is not empty) : for preventing ANR, Clear the mQueue at this point. ");
					mQueue.clear();
				}
				while (!mQueue.isEmpty()) {
					try {
						this.wait();
					} catch (InterruptedException ex) {
						// ignore.
					}
				}
			}

			// Publish the pending thumbnail, if any.
			UpdateThumbNail();
		}

		// Runs in main thread
		public void finish() {
			// Order matters: drain first, then set mStop and notify so run leaves its wait, then
			// join until the saver thread ends.
			waitDone();
			synchronized (this) {
				mStop = true;
				this.notifyAll();
			}
			try {
				this.join();
			} catch (InterruptedException ex) {
				// ignore.
			}
		}

		public void UpdateThumbNail()
		{
			Thumbnail thumbnail;
			synchronized (mUpdateThumbnailLock) {
				// Any queued UPDATE_THUMBNAIL is dropped because this call does the same work; the
				// pending thumbnail is cleared so each one is published only once.
				mHandler.removeMessages(UPDATE_THUMBNAIL);
				// update Thumbnail
				thumbnail = mPendingThumbnail;
				mPendingThumbnail = null;
			}
			if ( mActivity.mPaused == false && thumbnail != null && mActivity != null && mActivity.GetThumbnailView() != null)
			{
				synchronized (thumbnail) {
					mActivity.SetThumbnail(thumbnail);	// Mainthread
					mActivity.GetThumbnailView().SetBitmap(mActivity.GetThumbnail().GetBitmap());
				}
			}
		}


		// Runs in saver thread
		private void storeImage(byte[] data, String title, Location loc,
				int width, int height, int thumbnailWidth, int orientation) {
			// The date is the capture time recorded when the name was queued, or -1 if that title
			// was never taken.
			Uri uri = Storage.addImage(mActivity.getContentResolver(),
					title,
					mImageNamer.takeDate(title),
					loc, orientation, data, width, height);
			if (uri != null) {
				try {
					boolean needThumbnail;
					synchronized (this) {
						// If the number of requests in the queue (include the
						// current one) is greater than 1, then there is another
						// saving request pending after the current one. So we
						// don't need to update the thumbnail for the current
						// request.
						needThumbnail = mQueue.size() <= 1;
					}
					if (needThumbnail) {
						// Create a thumbnail whose width is equal or bigger
						// than that of the thumbnail view.
						int ratio = (int) Math.ceil((double) width / thumbnailWidth);
						int inSampleSize = Integer.highestOneBit(ratio);
						Thumbnail thumbnail = Thumbnail.CreateThumbnail(data, orientation, inSampleSize, uri);
						synchronized (mUpdateThumbnailLock) {
							// the same lock guards mPendingThumbnail and
							// posting the update message.
							mPendingThumbnail = thumbnail;
							mHandler.sendEmptyMessage(UPDATE_THUMBNAIL);	// MainThread
						}
					}
					// Broadcast new Picture only if this is not an image
					// capture intent.
					if(mPhoto != null && !mPhoto.IsImageCaptureIntent() ){
						Util.BroadcastNewPicture(mActivity, uri);
					}

					//call performance
					StoreDonePerformTest();

				} catch (Exception e) {
					CameraLog.e(TAG, "[Camera] Exception while compressing image.", e);
				}
			}
		}

		/**
		 * Called after finish, once the saver thread has ended.
		 */
		private void onRelease() {
			if( mQueue != null ){
				mQueue.clear();
				mQueue = null;
			}
			if( mPendingThumbnail != null ){
				mPendingThumbnail = null;
			}
		}
	}

	/**
	 * Used for each further burst shot; unlike onCapture it does not check bCapture or the device
	 * state.
	 */
	public void ReCapture(){
		if( bCancel == false){
			Thread mSnapThread = new SnapshotThread(); 
			//start thread
			mSnapThread.start();
			onCaptureAnimation();
			lCaptureStartTime = System.currentTimeMillis();
			mImageNamer.nameNewImage(mActivity.getContentResolver(), lCaptureStartTime);
		}
	}

	//Camera Orientation
	private int getCameraRotation() {
		// Adding 360 first maps a negative orientation into range: -90 becomes 270.
		int degree = (mPhoto.GetOrientation() + 360) % 360;
		return degree;
	}

	public class MainHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_THUMBNAIL:
				if( mImageSaver != null )
					mImageSaver.UpdateThumbNail();
				break;

			case SETUP_PREVIEW: {
				mPhoto.SetupPreview();
				break;
			}

			case RESTART_CAPTURE:
			{   
				// After onStop (mode 4 and cancelled), restart requests that are still queued are
				// ignored.
				if( iWhat == 4 && bCancel == true )
					break;

				// When storage is running out, the burst ends by reporting completion instead of
				// taking another shot.
				if( StorageFactory.GetInstance().getRemainStorageState() ){
					ReCapture();
				}
				else{
					mHandler.removeMessages( SNAPSHOT_COMPLETE );
					mHandler.sendEmptyMessage( SNAPSHOT_COMPLETE );
				}
				break;
			}
			case SNAPSHOT_COMPLETE:
			{
				// Returns the device to PREVIEW_ACTIVE; marking completion stops
				// needToGoToQuickView from sending it again.
				if( Util.checkNull(mAppData) == false )
					mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);

				if(Util.checkNull(mListener) == false)
				{
					mListener.onCaptureComplete();
					bSnapShotCompleted = true;
				}
				break;
			}
			}
		}
	}
	//Camera Draw Animation
	public void onCaptureAnimation(){
		((Camera) mActivity).GetCameraScreenNail().animateFlash(getCameraRotation());
	}

	/**
	 * Order: drop queued messages, wait for store threads (they still use the saver and the
	 * namer), finish the saver, release the namer, then clear all references.
	 */
	public void onRelease() {//release
		//1. remove message
		//2. impleSaver finish() function
		if( Util.checkNull(mHandler) == false ){
			mHandler.removeMessages(UPDATE_THUMBNAIL);
			mHandler.removeMessages(RESTART_CAPTURE);
			mHandler.removeMessages(SETUP_PREVIEW);
			mHandler.removeMessages(SNAPSHOT_COMPLETE);
		}
		if( mImageSaver != null ){
			synchronized (mStoreLock) {
				while (iPendingStoreCount > 0) {
					try {
						mStoreLock.wait();
					} catch (InterruptedException ex) {
					}
				}
			}
			mImageSaver.finish();
			mImageSaver.onRelease();
			mImageSaver = null;
			mImageNamer.onRelease();
			mImageNamer = null;
		}

		mActivity = null;
		mPhoto = null;
		mAppData = null;
		mListener = null;
	}

	//onStop call
	public void onStop(){
		//1. Setting Value
		//2. Remove Message
		bCancel = true;
		// Marking the burst finished and switching to mode 4 stops both the saver loop and the
		// RESTART_CAPTURE handler from taking more shots.
		bLongCaptureFinished = true;
		iWhat = 4;
		mHandler.removeMessages( RESTART_CAPTURE );
	}

	public void setListener(CaptureCompleteListener listener){
		mListener = listener;
	}

	/**
	 * Entering mode 5 resets the counter and the finished flag, so a new burst can again take up
	 * to ZSL_LONG_CAPTURE_MAX pictures.
	 */
	public void setCaptureMode( int what ){
		iWhat = what;
		if( iWhat == 5 ){
			bLongCapture = true;
			iCurrentCaptureCount = 0;
			bLongCaptureFinished = false;
		}
		else
			bLongCapture = false;
	}

	/**
	 * True only in burst mode, after a cancel, when the viewer preference is not "off" and
	 * completion has not been sent yet.
	 */
	private boolean needToGoToQuickView(){
		boolean bRet = false;
		boolean bSaveAfterView = mAppData.GetComboPref().getString("pref_setting_goto_viewer", mActivity.getString(R.string.pref_setting_goto_viewer_default)).equals("off") == false;
		bRet = bSaveAfterView && bCancel && bLongCapture && bSnapShotCompleted == false;

		return bRet;
	}

	/**
	 * Empty hooks called at the start of a shot, on the JPEG callback and around each store; a
	 * subclass can override them to measure timing.
	 */
	protected void TakePictureStartPerformTest()
	{
	}
	protected void OnPicutreTakenDonePerformTest()
	{	
	}	
	protected void StoreStartPerformTest()
	{
	}

	protected void StoreDonePerformTest()
	{
	}
}
