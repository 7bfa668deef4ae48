/*
 * Takes still pictures through the dual-camera proxy, either one at a time or as a burst of up to
 * ten shots, and saves them on worker threads. onCapture sets rotation, GPS and ZSL on the main
 * parameters and calls takePicture, while the ImageNamer thread creates the media entry for that
 * shot at the same time. JpegPictureCallback collects the URI and the JPEG bytes and queues them
 * on ImageSaver. ImageSaver writes the image, builds the thumbnail and posts SNAPSHOT_COMPLETE,
 * RESTART_CAPTURE or UPDATE_THUMBNAIL to MainHandler. In burst mode each RESTART_CAPTURE calls
 * ReCapture for the next shot until the count limit is reached or onStop is called, and onRelease
 * drains both threads before it drops every reference.
 */
package com.almero.app.vegacamera.capture;

import android.content.ContentResolver;
import android.filterfw.core.Filter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.DualCamera;
import com.almero.app.vegacamera.DualCameraManager;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.util.CameraLog;
import dalbefen.Lib.enhancementutils.Exif;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ImpleDualCapture implements ICapture {
	private final static String TAG = "ImpleDualCapture";
	
	/**
	 * Message codes for MainHandler; they are posted from the saver thread and run on the looper
	 * thread that constructed this object.
	 */
	private final static int SETUP_PREVIEW = 1;
	private final static int RESTART_CAPTURE = 2;
	private final static int UPDATE_THUMBNAIL = 3;
	private final static int SNAPSHOT_COMPLETE = 4;
	
	private ActivityBase mActivity = null;
	private DualCamera mDual = null;
    private AppData mAppData = null;
    private DualCameraManager.CameraProxy    mCameraDevice = null;
	private Camera.Parameters mParameters = null;
	
	/**
	 * Filter whose "stream" input is mStream; on normal saves the bytes written come from mStream,
	 * not from the callback's jpegData.
	 */
	Filter mCaptureSrc = null;
	Bitmap mBitmap = null;
	ByteArrayOutputStream mStream = null;
	
	private ImageNamer mImageNamer = null;
    private ImageSaver mImageSaver = null;
    
    /**
     * Set by onStop or when a burst reaches its limit; ReCapture and RESTART_CAPTURE both stop
     * once it is true.
     */
    private boolean bCancel = false;
    /**
     * Blocks a second onCapture until the JPEG callback of the current shot clears it.
     */
    private boolean bCapture = false;
    private boolean bSnapShotCompleted = false;
    /**
     * Rotation written into the parameters for the current shot; it is combined with the EXIF
     * orientation to decide whether width and height swap.
     */
    private int iJpegRotation = 0;
    
    /**
     * Capture mode: 5 is a burst, onStop sets 4, and any other value is handled as a single shot.
     */
    private int iWhat = 0;
    
    // capture timing measurements for logging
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
	
    /**
     * A burst ends after this many JPEG callbacks.
     */
    private final int ZSL_LONG_CAPTURE_MAX = 10;
    private int iCurrentCaptureCount = 0;
    
    private boolean bLongCapture = false;
    private boolean bLongCaptureFinished = false;

	/**
	 * MainHandler is created as a field with the no-argument Handler constructor, so this must run
	 * on a thread with a Looper; both worker threads start here.
	 */
	public ImpleDualCapture(ActivityBase act, DualCamera dual, AppData data, int what) {
		mActivity = act;
		mDual = dual;
        mCameraDevice = mDual.getCameraDevice();
        mAppData = data;
        
        mParameters = mCameraDevice.getMainParameters();
        mImageSaver = new ImageSaver();
        mImageNamer = new ImageNamer();
        
        iWhat = what;
        
        // mode 5: long (burst) capture
        if(iWhat == 5)
		{
	        bLongCapture = true;
		}
        mStream = new ByteArrayOutputStream();
        mCaptureSrc = mAppData.getGraphRunner().getGraph().getFilter("drawoverlaybox");
        mCaptureSrc.setInputValue("stream", mStream);
        
        mAppData.SetLastUri(null);
	}

	@Override
	public void onCapture() {
		
		bCancel = false;
		bSnapShotCompleted = false;
        
		// A call made while a shot is still waiting for its JPEG, or while the device state is
		// already SNAPSHOT_IN_PROGRESS, is ignored.
		if(bCapture == false && mAppData.GetDeviceState() != AppData.SNAPSHOT_IN_PROGRESS)
		{
			 bCapture = true;
		
			 CameraLog.v(TAG, "onCapture iWhat  == " + iWhat);
			 
			 mAppData.SetDeviceState(AppData.SNAPSHOT_IN_PROGRESS);
			 lCaptureStartTime = System.currentTimeMillis();
			 // Cleared so the JPEG callback can tell whether a postview arrived for this shot.
			 lPostViewPictureCallbackTime = 0;
			 
			 // Set the JPEG rotation
			 iJpegRotation = Util.SetRotationParameter(mParameters, mDual.GetCameraId(), mDual.GetOrientation());
	         // Set the GPS location
			 Location loc = mAppData.GetLocation();
	         Util.SetGpsParameters(mParameters, loc);
	         // ReCapture reuses the same parameters object, so burst shots keep ZSL off as well.
	         mParameters.set("zsl", "off");
	         
	         CameraLog.v(TAG, "onCapture mParameters = " + mParameters);
	         mCameraDevice.setMainParameters(mParameters);
	         // Each shot gets its own JpegPictureCallback holding the location read above, so the
	         // saved GPS matches the parameters.
	         mCameraDevice.takePicture(mShutterCallback, mRawPictureCallback, mPostViewPictureCallback, new JpegPictureCallback(loc));
	         
	         onCaptureAnimation();
	         
	         Camera.Size size = mParameters.getPictureSize();
	         CameraLog.v(TAG ,"onCapture mParameters.getPictureSize()" + size.width + "X" + size.height);
				
			// Create a new image URI in the background so that the saving
			// task has a location to write to.
			mImageNamer.prepareUri(mActivity.getContentResolver(), lCaptureStartTime, size.width, size.height,iJpegRotation);
		}
	}
	
	/**
	 * Takes the next burst shot and is reached only from RESTART_CAPTURE; it has no bCapture guard
	 * and returns without shooting once bCancel is set.
	 */
	public void ReCapture()
	{
		if(bCancel)
			return;
		
		mAppData.SetDeviceState(AppData.SNAPSHOT_IN_PROGRESS);
		lCaptureStartTime = System.currentTimeMillis();
		
		lPostViewPictureCallbackTime = 0;
		iJpegRotation = Util.SetRotationParameter(mParameters, mDual.GetCameraId(), mDual.GetOrientation());
        // Set the GPS location
		Location loc = mAppData.GetLocation();
        Util.SetGpsParameters(mParameters, loc);
        mCameraDevice.setMainParameters(mParameters);
        mCameraDevice.takePicture(mShutterCallback, mRawPictureCallback, mPostViewPictureCallback, new JpegPictureCallback(loc));
        
        onCaptureAnimation();
        
        Camera.Size size = mParameters.getPictureSize();

		// Create a new image URI in the background so that the saving
		// task has a location to write to.
		mImageNamer.prepareUri(mActivity.getContentResolver(), lCaptureStartTime, size.width, size.height,iJpegRotation);
	}
	
	/**
	 * Folds orientations from -360 upward into 0..359, e.g. -90 gives 270 and 450 gives 90.
	 */
	private int getCameraRotation() {
		int orientation = mDual.GetOrientation();
		return (orientation + 360) % 360;
	}
	
	@Override
	public void onCaptureAnimation() {
		com.almero.app.vegacamera.Camera act = (com.almero.app.vegacamera.Camera)mActivity;
		// Throws ClassCastException if the activity is any other ActivityBase subclass.
		act.GetCameraScreenNail().animateFlash(getCameraRotation()); 
	}
	
	@Override
	public void onRelease() {
		
		// Queued messages are removed so none runs against the fields nulled below.
		if(!Util.checkNull(mHandler)) {
			mHandler.removeMessages(ImpleDualCapture.UPDATE_THUMBNAIL);
			mHandler.removeMessages(ImpleDualCapture.RESTART_CAPTURE);
			mHandler.removeMessages(ImpleDualCapture.SETUP_PREVIEW);
			mHandler.removeMessages(ImpleDualCapture.SNAPSHOT_COMPLETE);
		}
		
		// The saver is drained and joined first, then the namer is stopped and joined, and
		// cleanOldUri deletes any entry it created that getUri never collected.
		if(mImageSaver != null) {	
			
			mImageSaver.finish();
			mImageSaver.onRelease();
			mImageSaver = null;
			
			mImageNamer.finish();
			try {
				mImageNamer.join();
			} catch (InterruptedException ex) {
			}
			mImageNamer.cleanOldUri();
			mImageNamer.onRelease();
			mImageNamer = null;
		}
		
		mActivity = null;
        
		mDual = null;
	    mAppData = null;
	    mListener = null;
		
	    mCameraDevice = null;
		mParameters = null;
		
		mCaptureSrc = null;
		mBitmap = null;
		mStream = null;
	}

	@Override
	public void onStop() {
		// A pending RESTART_CAPTURE is dropped, and mode 4 makes the saver take the single-shot
		// completion path for the image still in flight.
		bCancel = true;
		bLongCaptureFinished = true; 
		// mode 4: cancelled
		iWhat = 4;
		mHandler.removeMessages(ImpleDualCapture.RESTART_CAPTURE);
	}

	@Override
	public void setListener(CaptureCompleteListener l) {
		mListener = l;
	}

	@Override
	public void setCaptureMode(int what) {
		
		iWhat = what;
	
		if(iWhat == 5)
		{
			bLongCapture = true;
			iCurrentCaptureCount = 0;
			bLongCaptureFinished = false;
		}
		else
		{
			bLongCapture = false;
		}
	}

	/**
	 * Runs on the constructing thread's looper, so UI-side work requested by the saver thread
	 * happens there.
	 */
	public class MainHandler extends Handler {
		
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                
	            case SETUP_PREVIEW: {
	            	mDual.SetupPreview();
	                break;
	            }

				case RESTART_CAPTURE :
				{
					// Take the next shot of a long capture.
					
					if(iWhat == 4 && bCancel)
					{
						return;
					}
					
					// Each burst shot checks storage first; when this returns false the burst ends
					// by reporting completion instead of shooting.
					if(StorageFactory.GetInstance().getRemainStorageState())
					{
						ReCapture();
					}
					else
					{
						// Removing any pending completion first leaves only one queued.
						mHandler.removeMessages(SNAPSHOT_COMPLETE);
						mHandler.sendEmptyMessage(SNAPSHOT_COMPLETE);
					}
					
					break;
				}
				
				case SNAPSHOT_COMPLETE:
				{
					// onRelease nulls mAppData and mListener, so each is checked before use.
					if(!Util.checkNull(mAppData))
					{
						mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
					}
					
					if(!Util.checkNull(mListener))
					{
						mListener.onCaptureComplete();
						bSnapShotCompleted = true;
					}
					
					break;
				}
				
				case UPDATE_THUMBNAIL: 
	            {  
	            	// Posted by storeImage from the saver thread so the thumbnail is applied on
	            	// this thread.
	            	mImageSaver.UpdateThumbNail();
                	break;
                }
            }
        }
	}
	 
	private final class RawPictureCallback implements Camera.PictureCallback {
	        
		@Override
		public void onPictureTaken(byte[] rawData, Camera camera) {
	          
			// Used only for timing logs; the raw data is not kept.
			lRawPictureCallbackTime = System.currentTimeMillis();
            CameraLog.v(TAG, "mShutterToRawCallbackTime = " + (lRawPictureCallbackTime - lShutterCallbackTime) + "ms");
		}
	}
	
	private final class ShutterCallback implements android.hardware.Camera.ShutterCallback {
		
		@Override
		public void onShutter() {
			
			lShutterCallbackTime = System.currentTimeMillis();
            // E.g. a capture started at 1000 ms with the shutter at 1180 ms logs a lag of 180 ms.
            lShutterLag = lShutterCallbackTime - lCaptureStartTime; // calculate shutter lag
            CameraLog.v(TAG, "lShutterLag = " + lShutterLag + "ms");
		}
	}

	private final class PostViewPictureCallback implements Camera.PictureCallback {
	    @Override
	    public void onPictureTaken(byte[] data, Camera camera) {
            
	    	// Nonzero here tells the JPEG callback to measure from the postview instead of the raw
	    	// callback.
	    	lPostViewPictureCallbackTime = System.currentTimeMillis();
            CameraLog.v(TAG, "mShutterToPostViewCallbackTime = " + (lPostViewPictureCallbackTime - lShutterCallbackTime) + "ms");
	    }
	}
	
	private final class JpegPictureCallback implements Camera.PictureCallback {
		Location mLocation;
		
		public JpegPictureCallback(Location loc) {
			mLocation = loc;
		}

		@Override
		public void onPictureTaken(byte[] jpegData, Camera camera) {
			CameraLog.v(TAG, "onPictureTaken");
		
			// A paused activity drops the picture before bCapture is cleared.
			if (mActivity.mPaused) {
				return;
			}
			
			bCapture = false;
			lJpegPictureCallbackTime = System.currentTimeMillis();
			
			// Measure from the postview callback if it arrived, otherwise
			// from the raw picture callback.
            if (lPostViewPictureCallbackTime != 0) {
            	lPictureDisplayedToJpegCallbackTime = lJpegPictureCallbackTime - lPostViewPictureCallbackTime;
            } else {
            	lPictureDisplayedToJpegCallbackTime = lJpegPictureCallbackTime - lRawPictureCallbackTime;
            }
            CameraLog.v(TAG,"lPictureDisplayedToJpegCallbackTime = " + lPictureDisplayedToJpegCallbackTime + "ms");
            if(jpegData.length == 0){
            	CameraLog.e(TAG, "jpegData.length === 0+++++++++++++++++++++++++++++++++++++");
            }
            Camera.Size s = mCameraDevice.getMainParameters().getPictureSize();
            int orientation = Exif.getOrientation(jpegData);
            
            int width, height;
            // Swap when the total rotation is 90 or 270: rotation 90 plus orientation 0 turns
            // 4000x3000 into 3000x4000, while 90 plus 90 gives 180 and keeps it.
            if ((iJpegRotation + orientation) % 180 == 0) {
                width = s.width;
                height = s.height;
            } else {
                width = s.height;
                height = s.width;
            }
            
            long now = System.currentTimeMillis();
            lJpegCallbackFinishTime = now - lJpegPictureCallbackTime;
            CameraLog.v(TAG,"lJpegCallbackFinishTime = " + lJpegCallbackFinishTime + "ms");
            lJpegPictureCallbackTime = 0;
			// Normal saving when the camera was not opened by a capture or attach intent; intents
			// are handled in the else branch.
			if (!mDual.IsImageCaptureIntent() && !mDual.IsAttachContentsCameraIntent()) 
			{
				if(bLongCapture) 
				{
					// The tenth callback, or any callback after a cancel, ends the burst and sets
					// bCancel so ReCapture refuses further shots.
					iCurrentCaptureCount++;
					if(iCurrentCaptureCount >= ZSL_LONG_CAPTURE_MAX || bCancel) {
						bLongCaptureFinished = true;
						bCancel = true;
					}
				}
				
				if(iWhat != 5 || bCancel || bLongCaptureFinished) {
					// Preview state is restored here only when ZSL is used; otherwise the
					// SNAPSHOT_COMPLETE handler restores it.
					if(((com.almero.app.vegacamera.Camera)mActivity).IsZSLUsed()) {
						mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
					}
				}
				
				// The image is taken from the capture filter's stream and saved in the background.
				Thread mSubStoreThread = new Thread(new Runnable() {
					
					private int width = 0;
					private int height = 0;
					
					@Override
					public void run() {
												
						// getUri hands the URI over and clears it in the namer, so cleanOldUri
						// will not delete this entry.
						Uri uri = mImageNamer.getUri();
						String title = mImageNamer.getTitle();
						
						byte[] jpegData = mStream.toByteArray();
						int orientation = Exif.getOrientation(jpegData);
				            
						Camera.Size s = mParameters.getPictureSize();
					            
						if ((iJpegRotation + orientation) % 180 == 0) {
					                setWidth(s.width);
					                setHeight(s.height);
				        } else {
				        	setWidth(s.height);
				            setHeight(s.width);
				            }
					            
						mImageSaver.addImage(jpegData, uri, title, mLocation, getWidth(), getHeight(),mActivity.GetThumbnailViewWidth(), orientation);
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
				mSubStoreThread.start();
			} else {
				
				// image capture intent
				
				if(mAppData.GetCropValue() == null && mAppData.GetSaveUri() == null) 
				{	
					Uri uri = mImageNamer.getUri();
					String title = mImageNamer.getTitle();
						
					mImageSaver.addImage(jpegData, uri, title, mLocation, width, height,mActivity.GetThumbnailViewWidth(), orientation);
					mDual.doAttachData(jpegData ,uri);
				}
				else 
				{
					if(!Util.checkNull(mImageNamer))
						mImageNamer.finish();
					
					// finish waits for queued saves, stops the saver and joins it.
					if(!Util.checkNull(mImageSaver))
						mImageSaver.finish();
					
				}
				
				mDual.doAttachData(jpegData, null);
			}
						
		}
	}
	
	/**
	 * True only when the viewer preference is not "off", a burst was cancelled or finished, and
	 * completion has not yet been reported.
	 */
	private boolean needToGoToQuickView() {
		boolean bReturn = true;
		
		boolean bIsSaveAfterView;
		String mSaveAfterView = mAppData.GetComboPref().getString(
												"pref_setting_goto_viewer",
												mActivity.getString(R.string.pref_setting_goto_viewer_default));
		
		if(mSaveAfterView.equals("off"))
			bIsSaveAfterView = false;
		else 
			bIsSaveAfterView = true;
		
		if(!bIsSaveAfterView || !bCancel || !bLongCapture || bSnapShotCompleted)
			bReturn = false;

        return bReturn;
        
	}
	
	/**
	 * Bounded producer-consumer queue guarded by this object's monitor; the constructor starts the
	 * thread at once.
	 */
	private class ImageSaver extends Thread {
		
		private Object mUpdateThumbnailLock = new Object();
		/**
		 * addImage blocks its caller while this many requests are pending.
		 */
		private static final int QUEUE_LIMIT = 3;
		private ArrayList<SaveRequest> mQueue;
		private Thumbnail mPendingThumbnail;
		private boolean mStop;
		
		public ImageSaver() {
			mQueue = new ArrayList<SaveRequest>();
			start();
		}

		public void addImage(final byte[] data, Uri uri, String title,
				Location loc, int width, int height, int thumbnailWidth, int orientation) {
			SaveRequest r = new SaveRequest();
			r.data = data;
			r.uri = uri;
			r.title = title;
			// Copied with Location's copy constructor, so later changes to the caller's object do
			// not reach the saved request.
			r.loc = (loc == null) ? null : new Location(loc); // make a copy
			r.width = width;
			r.height = height;
			r.thumbnailWidth = thumbnailWidth;
			r.orientation = orientation;
			
			synchronized (this) {
				while (mQueue.size() >= QUEUE_LIMIT) {
					try {
						wait();
					} catch (InterruptedException ex) {
					}
				}
				mQueue.add(r);
				notifyAll(); // Tell saver that it is time to save photos.
			}
		}

		@Override
		public void run() {
			// A request stays at the head of the queue until it has been stored, so the queue size
			// counts the image in progress.
			while (true) {
				SaveRequest r;
				synchronized (this) {
					if (mQueue.isEmpty()) {
						// Wakes waitDone, which waits for an empty queue.
						notifyAll(); // notify that the queue is empty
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
				
				// Completion is posted before the image is written: always for a single shot, and
				// for a burst only after it was cancelled.
				if(!Util.checkNull(mListener))
				{					
					String mSaveAfterView = mAppData.GetComboPref().getString(
																	"pref_setting_goto_viewer",
																	mActivity.getString(R.string.pref_setting_goto_viewer_default));
					
					if(iWhat != 5)
					{
						mHandler.removeMessages(SNAPSHOT_COMPLETE);
						// Completion is reported with a short delay when "go to viewer" is off.
						if(mSaveAfterView.equals("off")) 
						{
							mHandler.sendEmptyMessageDelayed(SNAPSHOT_COMPLETE,500);
						}
						else
						{
							mHandler.sendEmptyMessage(SNAPSHOT_COMPLETE);
						}
					}
					else
					{
						if(bCancel)
						{
							mHandler.removeMessages(SNAPSHOT_COMPLETE);
							if(mSaveAfterView.equals("off")) 
							{
								mHandler.sendEmptyMessageDelayed(SNAPSHOT_COMPLETE,500);
							}
							else
							{
								mHandler.sendEmptyMessage(SNAPSHOT_COMPLETE);
							}
						}
					}
				}
				
				// The next burst shot is requested before this image is stored, so the camera
				// works while the write runs.
				if(iWhat == 5 && !bCancel && !bLongCaptureFinished) 
				{
					mHandler.sendEmptyMessage(RESTART_CAPTURE);
				} 
				else 
				{
					if(needToGoToQuickView()) {
						mHandler.sendEmptyMessage(SNAPSHOT_COMPLETE);
					}
				}
				
				
				storeImage(r.data, r.uri, r.title, r.loc, r.width, r.height, r.thumbnailWidth, r.orientation);
				

				synchronized (this) {
					mQueue.remove(0);
					notifyAll(); // the main thread may wait for the empty queue
				}
				
				if (mStop)
					break;
			}
		}

		/**
		 * Blocks until every queued request is stored, then applies any pending thumbnail directly
		 * on the calling thread.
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
		 * Once join returns, run has exited, so no more handler messages come from this thread.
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
		 * Takes the pending thumbnail under the lock and removes any queued UPDATE_THUMBNAIL, so
		 * each thumbnail is applied once, whether by message or by waitDone.
		 */
		public void UpdateThumbNail()
		{
			Thumbnail t;
			synchronized (mUpdateThumbnailLock) {
				mHandler.removeMessages(UPDATE_THUMBNAIL);
				t = mPendingThumbnail;
				mPendingThumbnail = null;
			}
			if(mActivity != null && !mActivity.mPaused && t != null && mActivity.GetThumbnailView() != null)
			{
				synchronized (t)
				{
					mActivity.SetThumbnail(t);
					mActivity.GetThumbnailView().SetBitmap(mActivity.GetThumbnail().GetBitmap());
				}
			}
		}

		private void storeImage(final byte[] jpegData, Uri uri, String title, Location loc,
									int width, int height, int thumbnailWidth, int orientation) {
			
			boolean ok = Storage.updateImage(mActivity.getContentResolver(), uri, title, loc,
									orientation, jpegData, width, height);
			if (ok) {
				
				try {
                    // Only create a thumbnail when this is the last image in the queue.
                    boolean needThumbnail;
                    synchronized (this) {
                        // A size of one or less means only the current request is left; a burst
                        // with a backlog skips the thumbnails of earlier images.
                        needThumbnail = mQueue.size() <= 1;
                    }

                    if (needThumbnail) {
                        // The ratio is rounded up, then down to a power of two: width 4000 at 512
                        // gives 8 and stays 8, while width 3000 gives 6 and becomes 4.
                        int ratio = (int) Math.ceil((double)width / thumbnailWidth);
                        int inSampleSize = Integer.highestOneBit(ratio);
                        
                        Thumbnail t = Thumbnail.CreateThumbnail(jpegData, orientation, inSampleSize, uri);
                        synchronized (mUpdateThumbnailLock) {
                            mPendingThumbnail = t;
                            mHandler.sendEmptyMessage(UPDATE_THUMBNAIL);
                        }
                    }
                    
                    if(mDual != null && !mDual.IsImageCaptureIntent())
                    {
                    	// Capture intents skip the new-picture broadcast.
                    	Util.BroadcastNewPicture(mActivity, uri);
                    }	
				} 
				catch (Exception e) 
				{ 
					CameraLog.e(TAG, "[Camera] Exception while compressing image.", e);
				}
			}
		}
		
		/**
		 * Called after finish, when the thread has exited and no longer reads the queue.
		 */
		private void onRelease() {
		
			if(mQueue != null)
			{
				mQueue.clear();
				mQueue = null;
			}
			if(mPendingThumbnail != null)
				mPendingThumbnail = null;
		}
	}
	
	private static class SaveRequest {
		byte[] data;
		Uri uri;
		String title;
		Location loc;
		int width, height;
		int thumbnailWidth;
		int orientation;
	}
	
	/**
	 * Single-slot request handshake with one worker thread; every field is guarded by this
	 * object's monitor, and run gives the monitor up only while waiting.
	 */
	private static class ImageNamer extends Thread {
		
		private boolean mRequestPending;
		private ContentResolver mResolver;
		private long mDateTaken;
		private int mWidth, mHeight;
		private boolean mStop;
		private Uri mUri;
		private String mTitle;

		// Runs in main thread
		public ImageNamer() {
			start();
		}
		
		public synchronized void prepareUri(ContentResolver resolver,
				long dateTaken, int width, int height, int rotation) {
			
			// E.g. 4000x3000 with rotation 90 is stored as 3000x4000.
			if(rotation % 180 != 0) {
				int tmp = width;
				width = height;
				height = tmp;
			}
			
			mRequestPending = true;
			mResolver = resolver;
			mDateTaken = dateTaken;
			mWidth = width;
			mHeight = height;
			notifyAll();
		}
		
		/**
		 * Blocks until the latest request has been served; with no request pending and nothing
		 * generated it returns null.
		 */
		public synchronized Uri getUri() {
			
			// wait until the request is done.
			while (mRequestPending) {
				try {
					wait();
				} catch (InterruptedException ex) {
				}
			}
			Uri uri = mUri;
			mUri = null;
			return uri;
		}
		
		/**
		 * The title is not cleared, so it stays readable until the next generateUri replaces it.
		 */
		public synchronized String getTitle() {
			return mTitle;
		}

		// Runs in namer thread
		@Override
		public synchronized void run() {
			
			while (true) {
				if (mStop)
					break;
				if (!mRequestPending) {
					try {
						wait();
					} catch (InterruptedException ex) {
					}
					continue;
				}
				// A URI from the previous request that getUri never collected is deleted before
				// the new one is made.
				cleanOldUri();
				generateUri();
				mRequestPending = false;
				notifyAll();
			}
			// After a stop, any uncollected entry is deleted.
			cleanOldUri();
		}
		
		public synchronized void finish() {
			// run leaves its loop at the next check of mStop.
			mStop = true;
			notifyAll();
		}

		// Runs in namer thread
		private void generateUri() {
			mTitle = Util.CreateJpegName(mDateTaken);
			mUri = Storage.newImage(mResolver, mTitle, mDateTaken, mWidth, mHeight);
		}

		/**
		 * Also called from onRelease after the thread has been joined.
		 */
		private void cleanOldUri() {
			if (mUri == null)
				return;
			Storage.deleteImage(mResolver, mUri);
			mUri = null;
		}
		
		private void onRelease() {
			if(mResolver != null)
				mResolver = null;
		}
	}
}
