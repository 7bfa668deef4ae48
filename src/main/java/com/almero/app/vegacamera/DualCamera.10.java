package com.almero.app.vegacamera;

import android.annotation.TargetApi;
import android.filterfw.core.GraphRunner;
import android.location.Location;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import com.almero.app.vegacamera.bridge.common.ApiHelper;
import com.almero.app.vegacamera.callback.CameraErrorCb;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICamera;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.AudioManagerImpl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.video.DualRecord;
import java.util.ArrayList;

public class DualCamera implements ICamera, IOperInterface, CameraErrorCb.CameraErrorCbListener, 
android.hardware.Camera.FaceDetectionListener, PreviewGestures.Listener, ICapture.CaptureCompleteListener, DualRecord.Listener {
	
	protected ActivityBase mActivity = null;
	protected AppData mAppData = null;
	
	private android.hardware.Camera mUpperCamera;
    private DualCameraManager.CameraProxy mCameraProxy = null;
    
    private ImageSaver mImageSaver;     
	protected final Handler mHandler;  
	private final Handler mCaptureHandler;
    private DualPreviewManager mDualPreview = null;
	private int isPreviewStart = 0;
    private float mPreviewRatio = 0.0f;
    private GraphRunner mOldRunner = null;  
    /**
     * -1 until _ReadyDualCameraLayout loads the saved layout.
     */
    private int mFloatingLayout_leftMargin = -1;
    private int mFloatingLayout_topMargin = -1;
    private int mFloatingLayout_width = -1;
    private int mFloatingLayout_height = -1;
    private int mDivideLayout_leftMargin = -1;
    private MediaActionSound mMediaActionSound;        

    protected PreviewFrameLayout mPreviewFrameLayout = null;

	private boolean mCameraDisabled = false;	
	private boolean mOpenCameraFail = false;	
	private boolean mkeyABlock = false;

	protected int mDisplayOrientation = 0;
    private int mDisplayRotation = 0;

	private long mOnResumeTime = 0;

	protected int mFramesKindindex = 0;
	private boolean mUpperOnOff = true;

	private double mUpperRatio = 1.0;
	
	@TargetApi(16)
    private final class AutoFocusMoveCallback 	
            implements android.hardware.Camera.AutoFocusMoveCallback {
     @Override
     public void onAutoFocusMoving(boolean start, android.hardware.Camera camera) {
         // Ignore focus moves while paused, unfocused or in device states 3, 5 and 4.
         if(mActivity.mPaused || camera == null || !mActivity.hasWindowFocus() || (!mActivity.IsInCameraApp()) || mAppData.GetDeviceState() == 3 || 
                 mAppData.GetDeviceState() == 5 || mAppData.GetDeviceState() == 4 ||
                 Util.checkNull(GetLayoutControlObject()))
             return;

         // While a menu is open the focus indicator is released instead of animated.
         if(GetLayoutControlObject().IsMenuContainerDepthAct() || GetLayoutControlObject().IsMenuContainerSubDepthAct())
         {
             GetLayoutControlObject().OnFocusRelease();
         }
         else
         {
             if(start == true)
             {
                 // Only camera id 0 shows focus start and stop.
                 if(GetCameraId() == 0)
                 {
                     GetLayoutControlObject().FocusStart(0);
                 }
             } else {
                 if(GetCameraId() == 0)
                 {
                     GetLayoutControlObject().FocusStop(0);
                 } 
             }
         }
     }

 }     

	
	private final ConditionVariable mStartPreviewPrerequisiteReady = new ConditionVariable();
	
	private class CameraStartUpThread extends Thread {    	
        private volatile boolean mCancelled;

        public void Cancel() {
            mCancelled = true;
        }

        @Override
        public void run() {
            if(mCancelled)
                return;
            
            CameraLog.e("DualCamera", "CameraStartUpThread, run()");
        	CameraOpenStartPerformTest();
            // Main position 0 opens the base camera as id 0 and the upper camera as id 1.
            // Otherwise the ids swap, and so does the argument order given to the proxy.
            if( mDualPreview.getMainPosition() == 0 )  {
            	if( mCameraProxy == null ) {
            	    if( openBaseCamera( 0 ) == false )
            	        return;
            	
            	    if( openUpperCamera( 1 ) == false )
            	        return;
                	
            	    mCameraProxy = DualCameraManager.instance().newInstance(mUpperCamera, mAppData.GetDevice().getCamera());
            	}
            }
            else {
            	if( mCameraProxy == null ) {
            		if( openUpperCamera( 0 ) == false )
            		    return;
                	
            		if( openBaseCamera( 1 ) == false )
            		    return;
                	
                	mCameraProxy = DualCameraManager.instance().newInstance(mAppData.GetDevice().getCamera(), mUpperCamera);
            	}
            }
    		CameraOpenDonePerformTest();
    		
    		if (mCameraProxy != null) {
    			mCameraProxy.setMainPosition(mDualPreview.getMainPosition());
    		}
    		
			try {
                // A failure here is reported as an open failure (message 7), and no capabilities
                // are read and no preview is started.
                Util.Enable4kResolution(mAppData);
            } catch (Exception e) {
                // open failed
                mHandler.sendEmptyMessage(7);
                return;
            }
            _InitializeCapabilities();            

            // Cancel() may run at any time, so it is checked again before each stage that touches
            // the device or posts to the UI.
            if( mCancelled )
                return;

            setDualCameraParameters(AppData.UPDATE_PARAM_VIDEOSIZE);
            setDualCameraParameters(AppData.UPDATE_PARAM_ZOOM);
            
            // camera open done
            mHandler.sendEmptyMessage(5);
            
            if( mCancelled )
                return;
            
            if( mOldRunner != null ) {
            	CameraLog.d("DualCamera", "mStartPreviewPrerequisiteReady close");
            	// The condition is closed only when an old runner exists, so the wait below holds
            	// preview start until another path opens it. The wait gives up after 1000 ms and
            	// the preview starts anyway.
            	mStartPreviewPrerequisiteReady.close();
            }
            mStartPreviewPrerequisiteReady.block(1000);
            _StartPreview();
            
            // start preview done, then check the display orientation
            mHandler.sendEmptyMessage(6);
            mHandler.sendEmptyMessage(3);
        }
    }

    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            CameraLog.i("DualCamera", "[DualCamera] handleMessage , msg.what = "+msg.what);
            switch (msg.what) {
            
            case 1:
                SetupPreview();
                break;

            case 7: // camera open failed
                // Clearing the thread reference marks start-up as over, whether it failed or
                // preview started.
                tCameraStartUpThread = null;
                mOpenCameraFail = true;
                _ShowErrorAndFinish(101, 0);
                break;
                
            case 8: // camera disabled by device policy
                tCameraStartUpThread = null;
                mCameraDisabled = true;
                _ShowErrorAndFinish(111, 0);
                break;
                
            case 9:
                _ShowErrorAndFinish(112, 0);
                break;                
                
            case 5: // camera open done
                CameraLog.d("DualCamera", "[DualCamera] handleMessage HANDLE_CAMERA_OPEN_DONE");
                
                // Layout setup is skipped if the activity paused while the camera was opening.
                if(mActivity.mPaused)
                    break;

                _SetPreviewFrameLayoutAspectRatio();
                _InitializeAfterDeviceOpen();                             
                
                break;
                
            case 2: // set camera parameters when idle
            	// A null object is treated as an empty update mask of 0.
            	if( (Long)msg.obj != null) {
            		_SetCameraParametersWhenIdle(mAppData,(Long)msg.obj);
            	}
            	else {
            		_SetCameraParametersWhenIdle(mAppData,0x0);         	            		
            	}

                break;

            case 6: // start preview done
            	tCameraStartUpThread = null;
                mAppData.SetDeviceState(1);
                if (ApiHelper.HAS_SURFACE_TEXTURE) {
                }
                
                _CheckCameraParametersWhiteBalance();
                _CheckCameraParametersColorEffect();
                _CameaAfterPreviewDone();      
                break;
                
            case 3: // check the display orientation for a while after resume
            	if(Util.GetDisplayRotation(mActivity) != mDisplayRotation) {
                    _SetDisplayOrientation();
            	}
    			// Message 3 re-posts itself every 100 ms until 5000 ms after resume, catching a
    			// rotation that settles late.
    			if ( SystemClock.uptimeMillis() - mOnResumeTime < 5000) {
    				mHandler.sendEmptyMessageDelayed(3, 100);
    			}
                break;

            case 10:
                _StartCameraMode();
                break;
                
            case 11:
            	mHandler.removeMessages(11);
            	break;
            
            case 31: // capture complete
                if (mActivity != null && !mActivity.mPaused) {
                    // Duplicate capture-complete messages are dropped so completion is handled
                    // once.
                    mHandler.removeMessages(31);
                    AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(2000);
                    GetLayoutControlObject().onCaptureComplete();
                    GetLayoutControlObject().CheckFocusState(1);
                }
                break;

            case 46:
            	_ShowErrorAndFinish(104, 0);
            	break;
                
            case 63:
            	if( ! mActivity.isFinishing() ) {
                    mActivity.finish();
            	}
            	break;
            case 112:
            	mHandler.removeMessages(112);
            	mLock = false;
            	break;
            case 67:
            	mHandler.removeMessages(67);
            	_GotoQuickview();
            	break;
        	case 62:
        	    mHandler.removeMessages(62);
        	    // The fatal popup flag is cleared before finishing, so it does not stay set.
        	    Util.SetFatalPopupState(false);
        	    mActivity.finish();
        	    break;
            case 111: // hide the help layout
                mHandler.removeMessages(111);
                // 4 is View.INVISIBLE, so the help layout keeps its space.
                mHelpLayout.setVisibility(4);
                break;
        	}
        }
    }

	public void _ReadyDualCameraLayout() {
		CameraLog.v("DualCamera","[DualCamera] [DUAL] ReadyDualCameraLayout()");
		// Copies the saved dual layout state into fields. _SetStatusForRecord writes most of them
		// back, except the upper on/off flag and the frame index.
		mUpperOnOff = mAppData.getDualUpperOnOff(); 
		mFramesKindindex =  mAppData.getDualFramesIndex() ; 
		mUpperRatio = mAppData.getDualAspectRatio();
		mPreviewRatio = mAppData.getDualPreviewRatio();
	    mFloatingLayout_leftMargin = mAppData.getFloatingLayout_leftMargin();
	    mFloatingLayout_topMargin = mAppData.getFloatingLayout_topMargin();
	    mFloatingLayout_width = mAppData.getFloatingLayout_width();
	    mFloatingLayout_height = mAppData.getFloatingLayout_height();
	    mDivideLayout_leftMargin = mAppData.getDivideLayout_leftMargin();
	}
	
	private void _SetStatusForRecord() {
		CameraLog.v("DualCamera","[DualCamera] [DUAL] _SetStatusForRecord()");
		mAppData.setDualAspectRatio(mUpperRatio);
		mAppData.setDualPreviewRatio(mPreviewRatio);
		mAppData.setFloatingLayout_leftMargin(mFloatingLayout_leftMargin);
        mAppData.setFloatingLayout_topMargin(mFloatingLayout_topMargin);
        mAppData.setFloatingLayout_width(mFloatingLayout_width);
        mAppData.setFloatingLayout_height(mFloatingLayout_height);
        mAppData.setDivideLayout_leftMargin(mDivideLayout_leftMargin);
	}

	private void _SetSwipingEnabled(boolean set) {
		if(mActivity != null) mActivity.SetSwipingEnabled(set);
	}

	private void _UpdateCAFIconMode() {
		GetLayoutControlObject().FocusStop(GetLayoutControlObject().GetFocusContainerMode());
		GetLayoutControlObject().OnFocusRelease();
	    // The focus move callback stays attached only for a single, undivided preview with main
	    // position 0. Otherwise it is removed so focus moves cannot drive the focus icon.
	    if(!_IsPreviewDivided() && mDualPreview.getMainPosition() == 0)
	    	mCameraProxy.setAutoFocusMoveCallback((AutoFocusMoveCallback)mAutoFocusMoveCallback);
	    else 
	    	mCameraProxy.setAutoFocusMoveCallback(null);
	}

    /**
     * The field is typed as Object, so the API 16 callback class is created only where the helper
     * reports support. Elsewhere the field is null and the callback is cleared.
     */
    private final Object mAutoFocusMoveCallback =
    		ApiHelper.HAS_AUTO_FOCUS_MOVE_CALLBACK
            ? new AutoFocusMoveCallback()
            : null;
    
    private int _GetFramesKindindex() {
    	return mFramesKindindex;
    }

	// Frame indexes from 10 on split the preview.
	private boolean _IsPreviewDivided() {
		return _GetFramesKindindex() >= 10;
	}

    private final class AutoFocusCallback implements
    android.hardware.Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(
                boolean focused, android.hardware.Camera camera) {
            // The camera may already be released here, so skip the rest of this callback.
            if (mActivity.mPaused || camera == null
                    || !mActivity.hasWindowFocus() ) {
                // Losing window focus also stops any focus animation still showing.
                if (!mActivity.hasWindowFocus() && GetLayoutControlObject() != null) GetLayoutControlObject().FocusStop(GetLayoutControlObject().GetFocusContainerMode());
                return;
            }
            if (focused) {
                CameraLog.v("DualCamera", "AutoFocusCallback true");
            } else {
                CameraLog.v("DualCamera", "AutoFocusCallback false");
            }
            
            AutoFocusDonePerformTest();
            setFocusCallback(focused);
        }
    }

	private CameraStartUpThread tCameraStartUpThread = null;	
	
	@Override
	public void onMediaSoundPlay(int soundID) {
		mMediaActionSound.play(soundID);
	}

	@Override
	public void onReceiveJpegPictureCallback() {
		
	}
	
	@Override
	public void SetParameter(long updateSet, int exValue) {
	}	

    private class ImageSaver extends Thread {
        private ArrayList<SaveRequest> mQueue;
        private boolean mStop;
        private Thumbnail mPendingThumbnail;

        public ImageSaver() {
            mQueue = new ArrayList<SaveRequest>();
            start();
        }

        /**
         * Each request is read under the lock but stored outside it, so new requests can be queued
         * during the slow write. It is removed only after storing, so waitDone cannot return while
         * a write is still running.
         */
        @Override
        public void run() {
            while (true) {
                SaveRequest r;
                synchronized (this) {
                    if (mQueue.isEmpty()) {
                        notifyAll();  // Tell waitDone to wake up.
                        // mStop is checked only once the queue is empty, so finish() drains every
                        // queued request before the thread exits.
                        if (mStop) break;
                        try {
                            wait();
                        } catch (InterruptedException ex) {
                            // An interrupt is not expected here and ends the thread with an
                            // unchecked exception.
                            throw new RuntimeException();
                        }
                        continue;
                    }
                    r = mQueue.get(0);
                }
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
                        throw new RuntimeException();
                    }
                }
            }

            UpdateThumbNail();
        }

        public void finish() {
            // Drains the queue first, then wakes the thread to see mStop, then waits for it to
            // exit.
            waitDone();
            synchronized (this) {
                mStop = true;
                notifyAll();
            }
            try {
                join();
            } catch (InterruptedException ex) {
                throw new RuntimeException();
            }
        }

        private Object mUpdateThumbnailLock = new Object();
        public void UpdateThumbNail() {
            Thumbnail pending = null;
            synchronized (mUpdateThumbnailLock) {
                // 3: update thumbnail
                mCaptureHandler.removeMessages(3);
                pending = mPendingThumbnail;
                mPendingThumbnail = null;
            }
            
            if (!Util.checkNull(mActivity)) {
                if (pending != null && mActivity != null && mActivity.GetThumbnailView() != null) {
                    mActivity.SetThumbnail(pending);
                    mActivity.GetThumbnailView().SetBitmap(mActivity.GetThumbnail().GetBitmap());	
                }
                // The thumbnail is saved to file even when no new thumbnail was pending.
                mActivity.SaveThumbnailToFile();
            }
        }
        
        private void storeImage(byte[] data, String title, Location loc, int width, int height,
                int thumbnailWidth, int orientation) {
            // The shorter side sets the EXIF ratio, rounded up. For example, 3264x2448 with a
            // thumbnail view width of 200 gives ceil(2448/200) = 13.
            int s = height > width ? width : height;
            int exifratio = (int) Math.ceil((double) (s) / mActivity.GetThumbnailViewWidth());
            Uri uri = Storage.setExifImage(mActivity.getContentResolver(), data, mAppData.GetLocation(), mAppData.GetParam(), exifratio, width, height);
            if(uri != null) {
            	try {
            		boolean needThumbnail;
            		synchronized (this) {
            			// We need to update the thumbnail if there is no queued image or
            			// we are waiting for the update thumbnail message to be processed.
            			needThumbnail = mQueue.size() <= 1;
            		}
            		if (needThumbnail) {
            			// The ratio is rounded up, then reduced to a power of two. For example,
            			// width 4128 and thumbnailWidth 512 give ceil(8.06) = 9, and highestOneBit
            			// gives a sample size of 8.
            			int s2 = (int) Math.ceil((double) (width) / (thumbnailWidth));
            			int sampleSize = Integer.highestOneBit(s2);
            			Thumbnail thumbnail = Thumbnail.CreateThumbnail(data, orientation, sampleSize, uri);
            			// The pending thumbnail and message 3 are set under the same lock that
            			// UpdateThumbNail uses to clear them, so a thumbnail is never left without
            			// a message to deliver it.
            			synchronized (mUpdateThumbnailLock) {
            				mPendingThumbnail = thumbnail;
            				mCaptureHandler.sendEmptyMessage(3);
            			}
            		}
            		Util.BroadcastNewPicture(mActivity, uri);
            	} catch (Exception e) {
            		CameraLog.e("DualCamera", "Exception while compressing image.", e);
            		throw new RuntimeException();
            	}
            }
        }
    }
    
	/**
	 * Holds one image for ImageSaver, along with the sizes used to scale its thumbnail.
	 */
	private static class SaveRequest {
        byte[] data;
        String title;
        Location loc;
        int width;
        int height;
        int thumbnailWidth;
        int orientation;
	}

	private boolean mLock = false;
	
	private RotateLayout mHelpLayout = null;

	protected class OneShotPreviewCallback
	implements android.hardware.Camera.PreviewCallback, android.hardware.Camera.OnZoomChangeListener {
	    @Override
	    public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
	    	CameraLog.d("DualCamera","OneShotPreviewCallback");
	    	
	        // Work runs only on the second counted frame, and the counter then goes back to 0. If
	        // frames keep arriving, it runs again every second frame.
	        isPreviewStart++;
	        if(isPreviewStart>=2)
	        {
	            if(!Util.checkNull(GetLayoutControlObject())) {
	            	GetLayoutControlObject().SetFocusPreview(mPreviewFrameLayout, mDisplayOrientation);
	            }
              
	            mkeyABlock = false;
	                         
	            ((Camera)mActivity).OnShotPreviewFrame();
	            if(!Util.checkNull(GetLayoutControlObject())) {
	            	GetLayoutControlObject().OnPreviewFrame(data, camera);
	            	_UpdateCAFIconMode();
	            }
	    	    StartPreviewDonePerformTest();
	    	    
	    	    try {
		    	    if(mAppData != null)
		    	    {
		    	    	// The zoom listeners are attached only after preview frames arrive. A
		    	    	// failure here is logged and does not stop the rest of the preview setup.
		    	    	mCameraProxy.setMainZoomChangeListener(this);
		    	    	mCameraProxy.setFrontZoomChangeListener(this);
	    	    	}
	    	    }catch (Exception e) {
	    	    	CameraLog.v("DualCamera","setZoomChangeListener exception"+e);
	    	    }
	    	    
	    	    if(((Camera)mActivity).IsEffectPopup() == true)
	    	    {
	    	        _DissmissEffectedDialog();
	    	    }
	    	    
		    	_CameraSetForSnapshotFlip();
		    	
		    	isPreviewStart = 0;

		    	setFrame(mFramesKindindex);

		    	_SetHelpVisible();
	        }
	    }
	
	    @Override
	    public void onZoomChange(int value, boolean stopped,
	            android.hardware.Camera camera) {

	        // Zoom is stored by which camera holds the main position: position 0 writes the main
	        // value, any other position writes the sub value.
	        if( mCameraProxy.getMainPosition() == 0 )
	        	mAppData.setZoomValue(value);
	        else
	        	mAppData.setZoomValueSub(value);
	    }
	}	

	public class CaptureHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: { // update thumbnail
					mImageSaver.UpdateThumbNail();
				}
				break;
			}
		}
	}
}
