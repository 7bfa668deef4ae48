/*
 * Runs still capture for a camera activity, including a long-shot mode that repeats shots, and
 * reports results to a listener and an optional remote handler. onCapture starts a thread that
 * writes rotation and GPS into the camera parameters and calls takePicture. The JPEG callback
 * either hands the data to the Photo for capture intents, or starts a store thread that works out
 * the oriented size and queues a save request on ImageSaver, a worker thread whose queue holds at
 * most three requests. The worker writes each image through Storage, builds a thumbnail for the
 * last queued request and posts messages to MainHandler, which restarts long-shot capture,
 * refreshes the thumbnail or signals completion. NamedImages hands out titles in the order
 * captures start, and iPendingStoreCount under mStoreLock lets onRelease wait for store threads
 * still running.
 */
package com.almero.app.vegacamera.capture;

import android.content.ContentResolver;
import android.graphics.drawable.BitmapDrawable;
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
import com.almero.app.vegacamera.remoteshot.RemoteCameraData;
import com.almero.app.vegacamera.util.CameraLog;
import dalbefen.Lib.enhancementutils.Exif;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;

public class  ImpleRemoteNormalCapture implements ICapture {
	private static final String TAG = "ImpleRemoteNormalCapture";

	private ActivityBase mActivity = null;
	private Photo mPhoto = null;
	private AppData mAppData = null;
    // add for remote shot	
    private Handler mRemoteHandler = null;
    private RemoteCameraData mRemoteData = null;
	//-----------------
	private NamedImages mImageNamer = null;
	private ImageSaver mImageSaver = null;
	
	/**
	 * Set by onStop or when the long-shot limit is hit; it stops ReCapture from starting another
	 * shot.
	 */
	private boolean bCancel = false;
	/**
	 * Stops onCapture from starting a second shot; it is set before the snapshot thread starts and
	 * cleared in the JPEG callback.
	 */
	private boolean bCapture = false;
	/**
	 * Set once SNAPSHOT_COMPLETE has reached the listener, after which needToGoToQuickView returns
	 * false.
	 */
	private boolean bSnapShotCompleted = false;
	/**
	 * Rotation from Util.SetRotationParameter, added to the EXIF orientation to decide whether
	 * picture width and height swap.
	 */
	private int iJpegRotation = 0;
	/**
	 * Capture mode: 5 is long shot, and onStop forces 4 so a pending restart is ignored.
	 */
	private int iWhat = 0;
	/**
	 * Store threads started but not finished; raised before start, lowered in their finally block,
	 * and onRelease waits for zero.
	 */
	private int iPendingStoreCount = 0;
	private final Object mStoreLock = new Object();

	/**
	 * Wall-clock times in milliseconds, used only to log latencies between camera callbacks.
	 */
	private long lShutterCallbackTime = 0;
	private long lPostViewPictureCallbackTime = 0;
	private long lRawPictureCallbackTime = 0;
	private long lJpegPictureCallbackTime = 0;
	private long lShutterLag = 0;
	private long lPictureDisplayedToJpegCallbackTime = 0;
	private long lJpegCallbackFinishTime = 0;
	private long lCaptureStartTime = 0;

	private final PostViewPictureCallback mPostViewPictureCallback = new PostViewPictureCallback();
	private final RawPictureCallback mRawPictureCallback = new RawPictureCallback();
	private final ShutterCallback mShutterCallback = new ShutterCallback();
	private final Handler mHandler = new MainHandler();
	private CaptureCompleteListener mListener = null;

	private static final int SETUP_PREVIEW = 1;
	private static final int RESTART_CAPTURE = 2;
	private static final int UPDATE_THUMBNAIL = 3;
	private static final int SNAPSHOT_COMPLETE = 4;
	
    // add for zero shot long shot capture
    private final int ZSL_LONG_CAPTURE_MAX = 10;     //Only CAPTURE MAX 10.
    private int iCurrentCaptureCount = 0;
    private boolean bLongCapture = false;
    /**
     * Set by onStop or by reaching the shot limit, and then ImageSaver stops posting
     * RESTART_CAPTURE.
     */
    private boolean bLongCaptureFinished = false;
    
    
	public ImpleRemoteNormalCapture(ActivityBase act, Photo photo, AppData data, int what, Handler remoteHandler, final RemoteCameraData remoteData) {
		mActivity = act;
		mPhoto = photo;
		mAppData = data;
		// The ImageSaver constructor starts its worker thread, so it is running before the first
		// capture.
		mImageSaver = new ImageSaver();
		mImageNamer = new NamedImages();
		//Add for remote shot
  		mRemoteHandler = remoteHandler;
  		mRemoteData = remoteData;
		
		iWhat = what;
        // 5 : long shot capture mode
        if(iWhat == 5) {
            bLongCapture = true;
        }
        // Clears the last saved image URI kept in AppData before any shot is taken.
        mAppData.SetLastUri(null);
	}

	public void onCapture() {
		bCancel = false;
		bSnapShotCompleted = false;

		// 3 : snapshot in progress
		if (!bCapture && mAppData.GetDeviceState() != AppData.SNAPSHOT_IN_PROGRESS) {
			bCapture = true;
			Thread mSnapThread = new SnapshotThread();
			mSnapThread.start();

			onCaptureAnimation();
			lCaptureStartTime = System.currentTimeMillis();
			// Each capture start queues one name, and store threads take the oldest, so titles
			// pair with JPEGs in the order shots were started.
			mImageNamer.nameNewImage(mActivity.getContentResolver(), lCaptureStartTime);
		}
	}

	class SnapshotThread extends Thread {
		@Override
		public void run() {
			bCapture = true;
			CameraLog.v(TAG, "onCapture iWhat  == " + iWhat);
			mAppData.SetDeviceState(AppData.SNAPSHOT_IN_PROGRESS);

			lCaptureStartTime = System.currentTimeMillis();
			lPostViewPictureCallbackTime = 0;
			// Rotation and GPS are written into the shared parameter object and then sent to the
			// device in one setParameters call before takePicture.
			iJpegRotation = Util.SetRotationParameter(
					mAppData.GetParam(), mPhoto.GetCameraId(),
					mPhoto.GetOrientation());
			
			Location loc = mAppData.GetLocation();
			Util.SetGpsParameters(mAppData.GetParam(), loc);
			mAppData.GetDevice().setParameters(mAppData.GetParam());
			// A new JPEG callback per shot keeps the location read for this shot, so later shots
			// cannot change it.
			mAppData.GetDevice().takePicture(mShutterCallback, mRawPictureCallback, mPostViewPictureCallback, new JpegPictureCallback(loc));
		}
	}

	protected void TakePictureStartPerformTest() {
	}
	
	/**
	 * Posted by RESTART_CAPTURE during long shot; unlike onCapture it checks only bCancel, not
	 * bCapture or the device state.
	 */
	public void ReCapture() {
		if(!bCancel) {
			Thread mSnapThread = new SnapshotThread();
			mSnapThread.start();

			onCaptureAnimation();
			lCaptureStartTime = System.currentTimeMillis();
			mImageNamer.nameNewImage(mActivity.getContentResolver(), lCaptureStartTime);
		}
	}

	private int getCameraRotation() {
		// Maps the orientation into 0..359 for values from -360 up, so -90 gives 270 and 450 gives
		// 90.
		return (mPhoto.GetOrientation() + 360) % 360;
	}

	public void onCaptureAnimation() {
		((Camera)mActivity).GetCameraScreenNail().animateFlash(getCameraRotation());
	}

	public void onRelease() {
		// Pending messages are removed first so the handler does not run against the fields
		// cleared below.
		if (!Util.checkNull(mHandler)) {
			mHandler.removeMessages(UPDATE_THUMBNAIL);
			mHandler.removeMessages(RESTART_CAPTURE);
			mHandler.removeMessages(SETUP_PREVIEW);
			mHandler.removeMessages(SNAPSHOT_COMPLETE);
		}

		if (mImageSaver != null) {
			synchronized (mStoreLock) {
				// Waits until every store thread has queued its request, so finish below also
				// saves those images; interrupts are ignored and the count is checked again.
				while (iPendingStoreCount > 0) {
					try {
						mStoreLock.wait();
					} catch (InterruptedException ex) {
					}
				}
			}
			// finish drains the queue, refreshes the thumbnail and joins the worker before the
			// queue and names are dropped.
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

	/**
	 * Ends a long shot: bCancel blocks ReCapture, iWhat 4 with bCancel makes RESTART_CAPTURE do
	 * nothing, and any queued restart is removed.
	 */
	public void onStop() {
		bCancel = true;
		bLongCaptureFinished = true;
		// 4 : normal capture mode
		iWhat = 4;
		mHandler.removeMessages(RESTART_CAPTURE);
	}

	public void setListener(CaptureCompleteListener l) {
		mListener = l;
	}
	
	public void setCaptureMode(int what){}

	private final class ShutterCallback implements android.hardware.Camera.ShutterCallback {
		public void onShutter() {
			lShutterCallbackTime = System.currentTimeMillis();
			// Shutter lag is the time from capture start to the shutter callback, e.g. 1000 and
			// 1180 give 180 ms.
			lShutterLag = lShutterCallbackTime - lCaptureStartTime;
			CameraLog.v(TAG, "lShutterLag = " + lShutterLag + "ms");
		}
	}

	private final class PostViewPictureCallback implements android.hardware.Camera.PictureCallback {
		public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
			lPostViewPictureCallbackTime = System.currentTimeMillis();
			CameraLog.v(TAG,"mShutterToPostViewCallbackTime = " + (lPostViewPictureCallbackTime - lShutterCallbackTime) + "ms");

		}
	}
	
	private final class RawPictureCallback implements android.hardware.Camera.PictureCallback {
		public void onPictureTaken(final byte[] rawData, android.hardware.Camera camera) {
			lRawPictureCallbackTime = System.currentTimeMillis();
			CameraLog.v(TAG, "mShutterToRawCallbackTime = "	+ (lRawPictureCallbackTime - lShutterCallbackTime) + "ms");
			// The raw path runs only when the picture-format preference is "on" and
			// Util.GetTunningTestIntent is true; the JPEG callback returns early under the same
			// test, so this path replaces the normal save.
			String str = mAppData.GetComboPref().getString("pref_setting_picture_format", mActivity.getString(R.string.pref_setting_picture_format_default));

			if (str.equals("on") && Util.GetTunningTestIntent(mActivity)) {
				Thread mThread = new Thread(new Runnable() {
                    public void run() { 
                        Storage.writeRawFile(mImageNamer.getTitle(), rawData);
                    } 
                } );
				mThread.start();

				// Marks preview stopped, asks for the preview to be set up again and reports
				// completion 500 ms later.
				mAppData.SetDeviceState(AppData.PREVIEW_STOPPED);
				mHandler.sendEmptyMessage(SETUP_PREVIEW);
				mHandler.sendEmptyMessageDelayed(SNAPSHOT_COMPLETE, 500L);
			}
		}
	}
	
	private final class JpegPictureCallback implements android.hardware.Camera.PictureCallback {
		Location mLocation;

		public JpegPictureCallback(Location loc) {
			mLocation = loc;
		}

		public void onPictureTaken(final byte[] jpegData,final android.hardware.Camera camera) {
			
            /**TUNNING TEST*/
			String str = mAppData.GetComboPref().getString("pref_setting_picture_format", mActivity.getString(R.string.pref_setting_picture_format_default));
			if ((str.equals("on") && Util.GetTunningTestIntent(mActivity))) {
				return;
			}

			// A JPEG that arrives after the activity is gone or paused is dropped without saving.
			if (mActivity == null || (mActivity != null && mActivity.mPaused)) {
				return;
			}
			
			// Cleared here so the next onCapture may start a shot.
			bCapture = false;
			lJpegPictureCallbackTime = System.currentTimeMillis();
			OnPicutreTakenDonePerformTest();

			// Latency is measured from the postview callback if it fired for this shot (the
			// snapshot thread resets it to 0), otherwise from the raw callback.
			if (lPostViewPictureCallbackTime != 0)
				lPictureDisplayedToJpegCallbackTime = lJpegPictureCallbackTime	- lPostViewPictureCallbackTime;
			else
				lPictureDisplayedToJpegCallbackTime = lJpegPictureCallbackTime - lRawPictureCallbackTime;

			CameraLog.v(TAG, "lPictureDisplayedToJpegCallbackTime = "+ lPictureDisplayedToJpegCallbackTime + "ms");

			if (jpegData.length == 0) {
				CameraLog.e(TAG,"jpegData.length === 0+++++++++++++++++++++++++++++++++++++");
			}

			int width = 0, height = 0;
			android.hardware.Camera.Size s = mAppData.GetParam().getPictureSize();
			int orientation = Exif.getOrientation(jpegData);
			// Example: picture size 4000x3000 with rotation 90 and EXIF 0 gives 90 % 180 != 0, so
			// width 3000 and height 4000; rotation 90 with EXIF 90 gives 180, so no swap.
			if((iJpegRotation + orientation) % 180 == 0) {
				width = s.width;
				height = s.height;
			}
			else {
				width = s.height;
				height = s.width;
			}

			long now = System.currentTimeMillis();
			lJpegCallbackFinishTime = now - lJpegPictureCallbackTime;
			CameraLog.v(TAG,"lJpegCallbackFinishTime = " + lJpegCallbackFinishTime	+ "ms");
			lJpegPictureCallbackTime = 0;
			
			// For capture intents, a crop value or save URI sends the saver to finish; otherwise
			// the JPEG is added to storage and attached with its URI.
			if (mPhoto.IsImageCaptureIntent() ||
            		mPhoto.IsAttachContentsCameraIntent()) {
				if (mAppData.GetCropValue() != null
						|| mAppData.GetSaveUri() != null) {
					if (!Util.checkNull(mImageSaver)) {
						mImageSaver.finish();
					}
				} else {
					Uri mUri = Storage.addImage(mActivity.getContentResolver(),
							mImageNamer.getTitle(), mImageNamer
									.getDate(), mLocation, orientation,
							jpegData, width, height);
					mPhoto.doAttachData(jpegData, mUri);
				}
				mPhoto.doAttachData(jpegData, null);
			} else {
				//zsl
			    if(bLongCapture) {
					// Counts JPEGs in long shot; the tenth, or any JPEG after a cancel, marks the
					// sequence finished and cancelled.
					iCurrentCaptureCount++;
					if(iCurrentCaptureCount >= ZSL_LONG_CAPTURE_MAX || bCancel) {
						bLongCaptureFinished = true;
						bCancel = true;
					}
				 }
				// When the shot is not a long shot, or the long shot has ended, and ZSL is in use,
				// the device state returns to PREVIEW_ACTIVE now instead of waiting for
				// SNAPSHOT_COMPLETE.
				if((iWhat != 5) || bCancel || (bLongCaptureFinished )){
					if(((Camera)mActivity).IsZSLUsed()) {
						mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
				 	}
				}
				
				// Runs off the callback thread because addImage blocks while three requests are
				// queued; takeTitle keeps the name so storeImage can later find its date.
				Thread mSubStoreThread = new Thread(new Runnable() {
					private int height = 0;
		            private int width = 0;
		            public void run() {
                        try {
                        String title = mImageNamer.takeTitle();
                        int orientation = Exif.getOrientation(jpegData);
                        StoreStartPerformTest();
                        
                        android.hardware.Camera.Size s = mAppData.GetParam().getPictureSize();
                        if((iJpegRotation + orientation) % 180 == 0) {
                            setWidth(s.width);
                            setHeight(s.height);
                        }
                        else {
                            setWidth(s.height);
                            setHeight(s.width);
                        }

                        if (!Util.checkNull(mImageSaver)) {
                            mImageSaver.addImage(jpegData, title,
                                    mLocation, getWidth(), getHeight(), mActivity.GetThumbnailViewWidth(),
                                    orientation);
                        }
                        } finally {
                            // Lowered in finally so onRelease's wait ends even if the store work
                            // throws.
                            synchronized (mStoreLock) {
                                iPendingStoreCount--;
                                mStoreLock.notifyAll();
                            }
                        }
		            }
		            
		            public int getHeight() {
                        return this.height;
		            }
		            
		            public void setHeight(int height) {
                        this.height = height;
		            }
		            
		            public int getWidth() {
                        return this.width;
		            }
		            
		            public void setWidth(int width) {
                        this.width = width;
		            }
             
			 	} );
				// Raised before start so onRelease never sees zero while this thread is about to
				// run.
				synchronized (mStoreLock) {
					iPendingStoreCount++;
				}
				mSubStoreThread.start();
			}
		}
	}

	/**
	 * One worker thread stores images in order; callers of addImage block while QUEUE_LIMIT
	 * requests are waiting.
	 */
	private class ImageSaver extends Thread {
		private ArrayList<SaveRequest> mQueue;
		private static final int QUEUE_LIMIT = 3;
		private boolean mStop;
		private Thumbnail mPendingThumbnail;
		private Object mUpdateThumbnailLock = new Object();

		public ImageSaver() {
			mQueue = new ArrayList<SaveRequest>();
			start();
		}

		public void addImage(final byte[] data, String title, Location loc,
				int width, int height, int thumbnailWidth, int orientation) {
			SaveRequest r = new SaveRequest();
			r.data = data;
			r.title = title;
			// The location is copied so later changes to the caller's object do not reach the
			// request.
			r.loc = (loc == null) ? null : new Location(loc);
			r.width = width;
			r.height = height;
			r.thumbnailWidth = thumbnailWidth;
			r.orientation = orientation;
			synchronized (this) {
				// Back-pressure: with three requests queued, the producer waits until the worker
				// removes one.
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

		/**
		 * The head is only read under the lock and removed after storing, so the queue size
		 * includes the request in progress; waitDone and the thumbnail check in storeImage rely on
		 * that.
		 */
		public void run() {
			while (true) {
				SaveRequest r;
				synchronized (this) {
					// On an empty queue, notifyAll wakes waitDone, and the loop exits only when
					// mStop is set and nothing is left.
					if (mQueue.isEmpty()) {
						notifyAll();
						if (mStop)
							break;
						try {
							wait();
						} catch (InterruptedException ex) {
						}
						continue;
					}
					r = mQueue.get(0);
				}

				if (!Util.checkNull(mListener)) {
                    String mSaveAfterView = mAppData.GetComboPref().getString("pref_setting_goto_viewer", mActivity.getString(R.string.pref_setting_goto_viewer_default));
    				    // Outside long shot, or once a long shot is cancelled, one
    				    // SNAPSHOT_COMPLETE is kept pending 500 ms ahead; removing first stops
    				    // duplicates piling up.
    				    if(iWhat != 5) {
        				    mHandler.removeMessages(SNAPSHOT_COMPLETE);
 							
         				    if( mSaveAfterView.equals("off")) {
        					    mHandler.sendEmptyMessageDelayed(SNAPSHOT_COMPLETE, 500L);
        				    } else { 
        					    mHandler.sendEmptyMessageDelayed(SNAPSHOT_COMPLETE, 500L);
 							}
					}
					else if(bCancel){
					mHandler.removeMessages(SNAPSHOT_COMPLETE);
					if(mSaveAfterView.equals("off")) {
						mHandler.sendEmptyMessageDelayed(SNAPSHOT_COMPLETE, 500L);
					}
					else {
						mHandler.sendEmptyMessageDelayed(SNAPSHOT_COMPLETE, 500L);
					}
					}
				}

				// While a long shot is still running, the next shot is requested before this image
				// is stored, so capture and saving overlap.
				if ((iWhat == 5)&& !bCancel && !bLongCaptureFinished) {
					mHandler.sendEmptyMessage(RESTART_CAPTURE);
				}
				else if(needToGoToQuickView())
				{
					mHandler.sendEmptyMessage(SNAPSHOT_COMPLETE);
				}
				storeImage(r.data, r.title, r.loc, r.width, r.height, r.thumbnailWidth, r.orientation);

				synchronized (this) {
					mQueue.remove(0);
					notifyAll();
				}

				if (mStop)
					break;
			}
		}

		/**
		 * Blocks until the queue, including the request being stored, is empty, then applies any
		 * pending thumbnail.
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
			UpdateThumbNail();
		}

		/**
		 * Order matters: drain first, then set mStop and wake the worker so it leaves its wait,
		 * then join it.
		 */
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
		 * Takes the pending thumbnail and clears it under the lock, and drops queued
		 * UPDATE_THUMBNAIL messages since this call applies the latest one.
		 */
		public void UpdateThumbNail() {
			Thumbnail t;
			synchronized (mUpdateThumbnailLock) {
				mHandler.removeMessages(UPDATE_THUMBNAIL);

				t = mPendingThumbnail;
				mPendingThumbnail = null;
			}
			if (!mActivity.mPaused) {
				if (t != null) {
					if (mActivity != null
							&& mActivity.GetThumbnailView() != null) {
						synchronized (t) {
							mActivity.SetThumbnail(t);
							mActivity.GetThumbnailView()
									.SetBitmap(
											mActivity.GetThumbnail()
													.GetBitmap());
						}
					}
				} else {
					if (mActivity != null
							&& mActivity.GetThumbnailView() != null) {
						if (Util.getSecureCamera() == true) {
							if (Util._GetValueSecretAppState(mActivity
									.getContentResolver()) == true) {
								mActivity
										.GetThumbnailView()
										.setBmpDrawable(
												(BitmapDrawable) mActivity
														.getResources()
														.getDrawable(
																R.drawable.camera_photo_preview_lock_disabled));
							} else {
								mActivity
										.GetThumbnailView()
										.setBmpDrawable(
												(BitmapDrawable) mActivity
														.getResources()
														.getDrawable(
																R.drawable.camera_photo_preview_lock_default));
							}
						} else {
							mActivity
									.GetThumbnailView()
									.setBmpDrawable(
											(BitmapDrawable) mActivity
													.getResources()
													.getDrawable(
															R.drawable.camera_photo_preview_default));
						}
						mActivity.GetThumbnailView().SetBitmap(null);
					}
				}
			}
		}

		public void updateThumbnailBydeleteFile() {
			CameraLog.e(TAG,
					"[Camera] updateThumbnailBydeleteFile :: updateThumbnailBydeleteFile : "
							+ mActivity.getFilesDir());
			int code;
			// GetLastThumbnailFromContentResolver fills result[0]; only code 1 keeps it, and every
			// other code leaves no pending thumbnail.
			Thumbnail[] result = new Thumbnail[1];
			code = Thumbnail.GetLastThumbnailFromContentResolver(
					mActivity.getContentResolver(), result);
			// Update display in UI thread
			switch (code) {
			case 1:
				mPendingThumbnail = result[0];
				break;
			case 0:
				mPendingThumbnail = null;
				break;
			case 2:
				mPendingThumbnail = null;
				break;
			default:
				mPendingThumbnail = null;
				break;
			}
			mHandler.sendEmptyMessage(UPDATE_THUMBNAIL);
		}

		private void storeImage(final byte[] data, String title, Location loc, int width, int height, int thumbnailWidth, int orientation) {
			// The date comes from takeDate(title), which gives -1 when the title was never taken.
			Uri mUri = Storage.addImage(mActivity.getContentResolver(), title, mImageNamer.takeDate(title), loc, orientation, data, width, height);
			if (mUri != null) {
				try {
					String lastFilePath = Storage.generateFilepath(title);
					String saveName = Util.MakeStringBuilder(title,".jpg");
					// add for remote shot 
					if(mRemoteData != null && mRemoteHandler != null && mRemoteData.getRequestSnapshot())
					{
						mRemoteData.setFileName(saveName);
						mRemoteData.setLastFilePath(lastFilePath);
						mRemoteHandler.removeMessages(75);
						mRemoteHandler.sendEmptyMessage(75);
					}
					//-----------------
					boolean needThumbnail;
					synchronized(this) {
						// A thumbnail is built only when this is the last queued request (size 1),
						// so a burst skips thumbnails for images about to be replaced.
						needThumbnail = mQueue.size() <= 1;
					}

					if (needThumbnail) {
						// Example: width 4000 and thumbnail width 150 give ratio ceil(26.67) = 27
						// and inSampleSize 16, the largest power of two not above it.
						int ratio = (int) Math.ceil((double) width / thumbnailWidth);
						int inSampleSize = Integer.highestOneBit(ratio);
						Thumbnail t = Thumbnail.CreateThumbnail(data,
						orientation, inSampleSize, mUri);
						// Set under the same lock UpdateThumbNail reads, so the handler sees
						// either the old or the new thumbnail, not a partial update.
						synchronized (mUpdateThumbnailLock) {
							mPendingThumbnail = t;
							mHandler.sendEmptyMessage(UPDATE_THUMBNAIL);
						}
					}

					if(mPhoto != null) {
						// New-picture broadcasts are sent only when the shot is not for an
						// image-capture intent.
						if (!mPhoto.IsImageCaptureIntent())
							Util.BroadcastNewPicture(mActivity, mUri);
					}

					StoreDonePerformTest();

					// add for remote shot.
                    if(mRemoteData != null && mRemoteHandler != null && mRemoteData.getRequestSnapshot())
                    {
                    	mRemoteData.setLastFilePath(lastFilePath);
                    	mRemoteHandler.removeMessages(76);
                    	mRemoteHandler.sendEmptyMessage(76);
                    }
                    //-----------
				} catch (Exception e) {
					// Errors after the insert are logged, and the image stays in storage.
					CameraLog.e(TAG,
							"[Camera] Exception while compressing image.", e);
				}
			}
		}

		/**
		 * Called after finish has joined the worker, so nothing else uses the queue when it is
		 * cleared.
		 */
		private void onRelease() {
			if (mQueue != null) {
				mQueue.clear();
				mQueue = null;
			}

			if (mPendingThumbnail != null) {
				mPendingThumbnail = null;
			}
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so it uses the looper of the thread that
	 * builds this capture object.
	 */
	public class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SETUP_PREVIEW:
				mPhoto.SetupPreview();
				break;
			case RESTART_CAPTURE:
                if(iWhat == 4 && bCancel) {
                    break;
                }
    			// A long shot goes on only while storage remains; otherwise completion is reported
    			// at once.
    			if (StorageFactory.GetInstance().getRemainStorageState())
				    ReCapture();
     			else
				{
					mHandler.removeMessages(SNAPSHOT_COMPLETE);
					mHandler.sendEmptyMessage(SNAPSHOT_COMPLETE);
				}
				break;
			case UPDATE_THUMBNAIL:
				mImageSaver.UpdateThumbNail();  //thumbnail 
				break;
			case SNAPSHOT_COMPLETE:
				 // Null checks let a delayed completion that arrives after onRelease skip the
				 // cleared fields.
				 if (!Util.checkNull(mAppData))
					  mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
				 if (!Util.checkNull(mListener)){
						mListener.onCaptureComplete();	//capture complete 
						bSnapShotCompleted = true;
					}
				break;
			default:
				break;
			}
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

	/**
	 * Titles are queued as captures start and popped in order; taken entries are kept in mTaken
	 * until storeImage asks for their date.
	 */
	private static class NamedImages {
		private ArrayList<NamedEntity> mQueue;
		private NamedEntity mNamedEntity;
		private final ArrayList<NamedEntity> mTaken = new ArrayList<NamedEntity>();

		private static class NamedEntity {
			String title;
			long date;
		}

		public NamedImages() {
			mQueue = new ArrayList<NamedEntity>();
		}

		public synchronized void nameNewImage(ContentResolver resolver, long date) {
			NamedEntity r = new NamedEntity();
			r.title = Util.CreateJpegName(date);
			r.date = date;

			mQueue.add(r);
		}

		/**
		 * Pops the oldest name and remembers it for getDate; with an empty queue it returns null
		 * and getDate then returns -1.
		 */
		public synchronized String getTitle() {
			String title = null;

			if (mQueue.isEmpty()) {
				mNamedEntity = null;
			} else {
				mNamedEntity = mQueue.get(0);
				mQueue.remove(0);
				title = mNamedEntity.title;
			}

			return title;
		}

		public synchronized long getDate() {
			return mNamedEntity == null ? -1 : mNamedEntity.date;
		}

		/**
		 * Keeps the popped entry in mTaken so takeDate can find it by title after later names have
		 * been popped.
		 */
		private synchronized String takeTitle() {
			String title = getTitle();
			if (mNamedEntity != null) mTaken.add(mNamedEntity);
			return title;
		}

		/**
		 * Linear search that removes and returns the first entry with a matching title, or -1 if
		 * none.
		 */
		private synchronized long takeDate(String title) {
			for (int i = 0; i < mTaken.size(); i++) {
				if (mTaken.get(i).title.equals(title)) return mTaken.remove(i).date;
			}
			return -1;
		}

		public void onRelease() {
			mQueue.clear();
			mQueue = null;
			mNamedEntity = null;
		}
	}

	protected void OnPicutreTakenDonePerformTest() {
	}

	protected void StoreStartPerformTest() {
	}

	protected void StoreDonePerformTest() {
	}

	/**
	 * Sets the activity thumbnail at once, then the saver reloads the latest thumbnail and posts
	 * an update.
	 */
	public void updateThumbnailByDeleteImage() {
		Thumbnail t = Thumbnail.CreateLastThumbnail(mActivity.getContentResolver());
		mActivity.SetThumbnail(t);
		mImageSaver.updateThumbnailBydeleteFile();
	}	
	/**
	 * True only when the viewer preference is not "off", the capture was cancelled, the mode is
	 * long shot and completion has not yet been delivered; run then posts SNAPSHOT_COMPLETE at
	 * once.
	 */
	private boolean needToGoToQuickView()
	{
		String mSaveAfterView = mAppData.GetComboPref().getString("pref_setting_goto_viewer", mActivity.getString(R.string.pref_setting_goto_viewer_default));
		if( mSaveAfterView.equals("off")) {
			return false;
		}
		if(!bCancel)
		{
			return false;
		}
		if(!bLongCapture)
		{
			return false;
		}
		if (bSnapShotCompleted)
		{
			return false;
		}
		return true;
	}
	
	
	
}
