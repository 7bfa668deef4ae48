package com.almero.app.vegacamera;
import android.content.ContentResolver;
import android.os.ConditionVariable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.almero.app.vegacamera.callback.CameraErrorCb;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.dual.DualCameraRes;
import com.almero.app.vegacamera.hardware.CameraAppCrashException;
import com.almero.app.vegacamera.hardware.CameraDisabledException;
import com.almero.app.vegacamera.hardware.CameraHardwareException;
import com.almero.app.vegacamera.operator.ICamera;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.AudioManagerImpl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.video.DualRecord;
import java.util.List;

/**
 * Runs two cameras at once: the base device is kept in AppData and the upper one in mUpperCamera.
 * Which of the two is opened through the "second" path depends on the main position in
 * DualPreviewManager.
 */
public class DualCamera implements ICamera, IOperInterface, CameraErrorCb.CameraErrorCbListener,
										android.hardware.Camera.FaceDetectionListener, PreviewGestures.Listener,
										ICapture.CaptureCompleteListener, DualRecord.Listener	{

	protected ActivityBase mActivity		= null;
	protected View mRootView				= null;
	protected AppData mAppData				= null;
	
	private android.hardware.Camera mUpperCamera 		= null;
	private DualCameraManager.CameraProxy mCameraProxy		= null;
	
	private DualPreviewManager mDualPreview = null;

	private boolean mDualCameraSwitch		= false;

	private FrameLayout mDualLayout			= null;
	private FrameLayout mFloatingLayout		= null;
	private ImageView	mFloatingFrame		= null;
	private ImageButton mResizeBtn11		= null;
	private ImageButton mResizeBtn12		= null;
	private ImageButton mResizeBtn21		= null;
	private ImageButton mResizeBtn22		= null;
	
	/**
	 * -1 marks a geometry value as not set, and the margin setters leave the layout unchanged for
	 * it.
	 */
	private int mFloatingLayout_leftMargin	= -1;
	private int mFloatingLayout_topMargin	= -1;
	private int mFloatingLayout_width		= -1;
	private int mFloatingLayout_height		= -1;
	private boolean mFloatingLayout_setActive = false;
	
    private RelativeLayout mDivideLayout	= null;

    private int mDivideLayout_leftMargin	= -1;
	private ImageView mDivideTopBtn			= null;

	private RotateLayout RlSwitchIcon		= null;
    private RotateLayout mHelpLayout		= null;

    private boolean mHelpEnable						= false;

    private boolean mLock							= false;
    
	private CameraStartUpThread tCameraStartUpThread	= null;
	
	private ContentResolver mContentResolver			= null;
	protected ICapture mCapture							= null;
	private	android.hardware.Camera.Parameters mInitialParams	= null;
    private	PreviewGestures mPreviewGestures = null;
	protected	PreviewFrameLayout mPreviewFrameLayout	= null;
    private DualRecord mDualRecord = null;
	private DualCameraRes mDualCameraRes	= null;

    private boolean mCameraDisabled			= false;
	private boolean mOpenCameraFail			= false;
    private boolean mPreviewSizeChanged		= false;
    private boolean mkeyABlock				= false;
    private boolean mSkipFlingAfterRecord	= false;
    private boolean mFrameMenuEnabled		= false;
    
	protected int mDisplayOrientation		= 0;

	protected int mFramesKindindex		= 0;
	private boolean mUpperOnOff			= true;


	private final CameraErrorCb mErrorCallback = new CameraErrorCb();

	private final ConditionVariable mStartPreviewPrerequisiteReady = new ConditionVariable();

    protected final Handler mHandler;

    private View.OnTouchListener mFloatingTouchListener;
    private View.OnTouchListener mSizeChangeListener11;
    private View.OnTouchListener mSizeChangeListener12;
    private View.OnTouchListener mSizeChangeListener21;
    private View.OnTouchListener mSizeChangeListener22;
    private View.OnTouchListener mDividingTouchListener;

    private ImageSaver mImageSaver;

	void setFrame(int position) {
		DualCameraRes.DualRes dRes = mDualCameraRes.GetRes(position);
		
		if(mDualPreview != null)
			mDualPreview.setOverlayFrame(dRes);
	}

	/**
	 * Cancel lets the thread wind down before join blocks the caller. The reference is cleared
	 * only after join returns.
	 */
	private void _WaitCameraStartUpThread() {
		CameraLog.i("DualCamera", "_WaitCameraStartUpThread()");
		try {
			if (tCameraStartUpThread != null) {
				tCameraStartUpThread.Cancel();			// Thread에게 기회를 준다.
				tCameraStartUpThread.join();
				tCameraStartUpThread = null;
			}
			else CameraLog.i("DualCamera", "tCameraStartUpThread is null");
		} catch (InterruptedException e) {
			// The caller thread has been interrupted while waiting for this thread to exit.
			CameraLog.i("DualCamera", "InterruptedException:"+e);
		}
	}

    /**
     * Opens the base camera only if AppData holds no device yet. Each failure kind posts its own
     * handler message (7 hardware, 8 disabled, 9 crash) and returns false.
     */
    public boolean openBaseCamera(int cameraId) {
		if(mAppData.GetDevice() == null) {
			try {
				CameraLog.i("DualCamera", "openBaseCamera() cameraID()" + cameraId);
				if(mDualPreview.getMainPosition() != 0)
					mAppData.SetDevice(Util.OpenSecondCamera(mActivity, cameraId));
				else
					mAppData.SetDevice(Util.OpenCamera(mActivity, cameraId));
				CameraLog.i("DualCamera", "openBaseCamera() open() cameraID" + cameraId);
			} catch (CameraHardwareException e) {
				CameraLog.d("DualCamera", "openBaseCamera CameraHardwareException()");
				mHandler.sendEmptyMessage(7);
				return false;
			} catch (CameraDisabledException e) {
				CameraLog.d("DualCamera", "openBaseCamera CameraDisabledException()");
				mHandler.sendEmptyMessage(8);
				return false;
			} catch (CameraAppCrashException e) {
				CameraLog.d("DualCamera", "openBaseCamera CameraAppCrashException()");
				mHandler.sendEmptyMessage(9);
				return false;
			}
		}

		try {
			// A failure reading parameters is only logged, so true can be returned while AppData's
			// parameters are stale.
			mAppData.SetParam(mAppData.GetDevice().getParameters());
		} catch (RuntimeException e) {
			CameraLog.i("DualCamera", "openBaseCamera() setParameters failed:" + e);
		}

		return true;
	}

    /**
     * Opens the upper camera only when none is held yet. Its branch mirrors openBaseCamera: main
     * position 0 sends the upper camera through openSecond and the base through OpenCamera, so the
     * two devices never take the same open path.
     */
    public boolean openUpperCamera(int cameraId) {
    	if(mUpperCamera == null) {
	    	CameraLog.i("DualCamera", "openUpperCamera() cameraID " + cameraId);
	    	try {
	    		if(mDualPreview.getMainPosition() == 0)
	    			mUpperCamera = android.hardware.Camera.openSecond(cameraId);
	    		else
	    			mUpperCamera = android.hardware.Camera.open(cameraId);
			} catch (RuntimeException e) {
				CameraLog.d("DualCamera", "openUpperCamera RuntimeException()" + e);
				mHandler.sendEmptyMessage(7);
				return false;
			}
    	}
    	
    	CameraLog.i("DualCamera", "openUpperCamera() open() cameraID " + cameraId);
    	
		try {
			// Re-applies the device's own current parameters. A failure is only logged and the
			// method still returns true.
			mUpperCamera.setParameters(mUpperCamera.getParameters());
		} catch (RuntimeException e) {
			CameraLog.i("DualCamera", "openUpperCamera() setParameters failed:" + e);
		}
		return true;
	}

    /**
     * Uses the saved picture size if there is one, otherwise the initial size. Recording hint and
     * ZSL are always forced off here.
     */
    public void _UpdateCameraParametersPictureSize(android.hardware.Camera.Parameters parameters) {
        String pictureSize = mAppData.GetComboPref().getString(
                "pref_setting_picture_size", null);

        if (pictureSize == null) {
            CameraSettings.InitialCameraPictureSize(mActivity, parameters);
        } else {
            List<android.hardware.Camera.Size> supported = parameters.getSupportedPictureSizes();
            CameraSettings.SetCameraPictureSize(pictureSize, supported, parameters);
        }

        android.hardware.Camera.Size size = parameters.getPictureSize();
        mPreviewSizeChanged = false;
        CameraLog.w("DualCamera", "_UpdateCameraParametersPictureSize size is " + size.width + "x" + size.height);
        parameters.setRecordingHint(false);
        
        parameters.setZSLMode("off");
        CameraLog.w("DualCamera", "_UpdateCameraParametersPictureSize param.setZSLMode off");
    }

    /**
     * In device state 6 with a recorder, the focus result goes to the recorder. Otherwise it is
     * stored and the focus animation is stopped.
     */
    public void setFocusCallback(boolean success) {
        if ((mAppData.GetDeviceState() == 6)&&
	        	(!Util.checkNull(mDualRecord))) {
        	mDualRecord.setFocusCallback(success);
        } else {
	        mAppData.setFocusResult(success);
	        // check onAutoFocus functionCall and stop focus animation.
	        GetLayoutControlObject().FocusStop(1);
        }

    }

	/**
	 * Listeners are removed from the old views before the fields are overwritten, so replaced
	 * views keep no touch handlers. The four resize buttons are assumed to be set together, which
	 * is why only mResizeBtn22 is checked.
	 */
	protected void _InflateModuleLayout() {

		CameraLog.i("DualCamera", "_InflateModuleLayout()");
		
		mActivity.getLayoutInflater().inflate(R.layout.dual, (ViewGroup) mRootView);

		mDualLayout				= (FrameLayout)	mActivity.findViewById(R.id.dual_floating_layout);

		if(mFloatingLayout != null)
			mFloatingLayout.setOnTouchListener(null);
		
		mFloatingLayout			= (FrameLayout)	mActivity.findViewById(R.id.floating_layout);
	
		if(mResizeBtn22 != null) {
			mResizeBtn11.setOnTouchListener(null);
			mResizeBtn12.setOnTouchListener(null);
			mResizeBtn21.setOnTouchListener(null);
			mResizeBtn22.setOnTouchListener(null);
		}
		
		mResizeBtn11 = (ImageButton)mActivity.findViewById(R.id.resizeBtn11);
		mResizeBtn12 = (ImageButton)mActivity.findViewById(R.id.resizeBtn12);
		mResizeBtn21 = (ImageButton)mActivity.findViewById(R.id.resizeBtn21);
		mResizeBtn22 = (ImageButton)mActivity.findViewById(R.id.resizeBtn22);
		
		mFloatingFrame	= (ImageView)	mActivity.findViewById(R.id.dual_frame);

        mDivideLayout	= (RelativeLayout)mActivity.findViewById(R.id.dividing_layout);

		if(mDivideTopBtn != null) mDivideTopBtn.setOnTouchListener(null);
		mDivideTopBtn	= (ImageView)mActivity.findViewById(R.id.divideTopBtn);
        mHelpLayout		= (RotateLayout)mActivity.findViewById(R.id.dual_help_l);
        RlSwitchIcon	= (RotateLayout)mActivity.findViewById(R.id.dual_switch_icon_l);
		
	}
	
	/**
	 * The whole dual layout follows mUpperOnOff. _SetLayoutType then picks the floating or the
	 * divide layout inside it.
	 */
	protected void	_InitFloatingLayoutVisibility() {
		if(mUpperOnOff)	mDualLayout.setVisibility(View.VISIBLE);
		else			mDualLayout.setVisibility(View.INVISIBLE);
		_SetLayoutType();
	}
	
	/**
	 * The help overlay shows once, and message 111 is posted to act on it after 5000 ms.
	 * mHelpEnable is true only after Init ran with the switch flag false.
	 */
	private void _SetHelpVisible() {
		if(mHelpEnable) {
			mHelpEnable = false;
			mHelpLayout.setVisibility(View.VISIBLE);
            mHandler.removeMessages(111);
            mHandler.sendEmptyMessageDelayed(111, 5000L);
		} else
			mHelpLayout.setVisibility(View.INVISIBLE);
		
	}

	// Frame 13 hides both layouts, frames 11-12 use the divide layout, the rest use the floating layout.
	private void _SetLayoutType() {
		// mFramesKindindex is zero-based: index 12 is frame 13, and indices 10 and 11 are frames
		// 11 and 12.
		if(mFramesKindindex + 1 == 13) {
			mFloatingLayout.setVisibility(View.INVISIBLE);
			mDivideLayout.setVisibility(View.INVISIBLE);
		} else if(mFramesKindindex + 1 >= 11 && mFramesKindindex + 1 <= 12) {
			mFloatingLayout.setVisibility(View.INVISIBLE);
			mDivideLayout.setVisibility(View.VISIBLE);
		} else {
			mFloatingLayout.setVisibility(View.VISIBLE);
			mDivideLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void _InitFloatingViewActive() {
		SetFloatingViewActive(false);
	}

	/**
	 * -1 means "not set". The position is applied only when both margins are set, and the size
	 * only when both width and height are set. A size can be applied without a position.
	 */
	protected void _SetFloatingLayoutMargin_Preview() {
		CameraLog.i("DualCamera", "[DualCamera] _SetFloatingLayoutMargin_Preview()");
		FrameLayout.LayoutParams params;
		params =  (FrameLayout.LayoutParams) mFloatingLayout.getLayoutParams();
		
		if(mFloatingLayout_leftMargin != -1 && mFloatingLayout_topMargin != -1) {
			params.leftMargin	= mFloatingLayout_leftMargin;
			params.topMargin	= mFloatingLayout_topMargin;
			if(mFloatingLayout_width != -1 && mFloatingLayout_height != -1) {
				params.width	= mFloatingLayout_width;
				params.height	= mFloatingLayout_height;
			}
			
			mFloatingLayout.setLayoutParams(params);
		} else {
			if(mFloatingLayout_width != -1 && mFloatingLayout_height != -1) {
				params.width	= mFloatingLayout_width;
				params.height	= mFloatingLayout_height;
				mFloatingLayout.setLayoutParams(params);
			}
		}
	}
	
	/**
	 * A left margin of -1 keeps the layout's default.
	 */
	protected void	_SetDivideLayoutMargin_Preview() {
		CameraLog.i("DualCamera", "[DualCamera] _SetDivideLayoutMargin_Preview()");
		ViewGroup.MarginLayoutParams params;
		params = (ViewGroup.MarginLayoutParams) mDivideLayout.getLayoutParams();
		
		if(mDivideLayout_leftMargin != -1) {
			params.leftMargin = mDivideLayout_leftMargin;
			mDivideLayout.setLayoutParams(params);
		}
	}
	
    protected void _InitRemote() {}

    /**
     * Order matters: saved geometry is loaded before inflating, the views are inflated before
     * visibility and margins touch them, and the startup thread runs before the preview
     * prerequisite is opened.
     */
    @Override
	public void Init(ActivityBase activity, View parent, AppData data) {
		CameraLog.i("DualCamera", "Init()");

		mActivity				= activity;
		mRootView				= (ViewGroup) parent;
		mAppData				= data;
		
		mkeyABlock				= true;
		mActivity.mPaused	= false;
		
		mDualCameraSwitch = mAppData.getDualCameraSwitch();

			// When the switch flag is false, all floating and divide geometry is reset to -1 and
			// the help overlay is armed. Otherwise the geometry, upper on/off state and frame
			// index are restored from AppData.
			if(!mDualCameraSwitch) {
				mFloatingLayout_leftMargin	= -1;
				mFloatingLayout_topMargin	= -1;
				mFloatingLayout_width		= -1;
				mFloatingLayout_height		= -1;
				mFloatingLayout_setActive	= false;
				mDivideLayout_leftMargin	= -1;
							
				mUpperOnOff					= true;
				mFramesKindindex			= 0;

				mAppData.setDualUpperOnOff(mUpperOnOff);
				mAppData.setDualFramesIndex(mFramesKindindex);
                mHelpEnable = true;
			} else {
				mFloatingLayout_leftMargin	= mAppData.getFloatingLayout_leftMargin();
				mFloatingLayout_topMargin	= mAppData.getFloatingLayout_topMargin();
				mFloatingLayout_width		= mAppData.getFloatingLayout_width();
				mFloatingLayout_height		= mAppData.getFloatingLayout_height();
				mFloatingLayout_setActive	= false;
				mDivideLayout_leftMargin	= mAppData.getDivideLayout_leftMargin();
				
				mUpperOnOff					= mAppData.getDualUpperOnOff();
				mFramesKindindex			= mAppData.getDualFramesIndex();
                mHelpEnable = false;
			}

		 _CreateConfigurations();

		mDualPreview  = DualPreviewManager.getInstance();
		// The main position is reset to 0 on every Init. This makes openBaseCamera use OpenCamera
		// and openUpperCamera use openSecond.
		mDualPreview.setMainPosition(0);

		_InflateModuleLayout();
		_CreateLayoutInstance();

		_InitFloatingLayoutVisibility();

		// Saved margins are applied once, after the views exist. The flag is then cleared, so a
		// later layout pass does not re-apply them.
		if(mDualCameraSwitch)	{
			mDualCameraSwitch = false;
			_SetFloatingLayoutMargin_Preview();
			_SetDivideLayoutMargin_Preview();
		}

		mContentResolver	= mActivity.getContentResolver();

		Util.EnterLightsOutMode(mActivity.getWindow());
		Util.InitializeScreenBrightness(mActivity.getWindow(), mActivity.getContentResolver());

		_SetDisplayOrientation();
		
        OnCreateCameraScreenNail();

        // Capture intents 1, 3 and 7 take the intent capture parameters. The same values skip the
        // thumbnail load and create the screen nail with false.
        if ((Util.GetCaptureIntent(mActivity) == 1) ||
            (Util.GetCaptureIntent(mActivity) == 3) ||
             (Util.GetCaptureIntent(mActivity) == 7)) {
			_SetupIntentCaptureParams();
		}

		_InitRemote();
	
		tCameraStartUpThread	= new CameraStartUpThread();
	    tCameraStartUpThread.start();

		// Anything waiting on this variable blocks until Init has started the startup thread.
		mStartPreviewPrerequisiteReady.open();

		mDualCameraRes			= new DualCameraRes(mActivity);

		_InitializeMiscControls();
		getSurfaceTexture();
		
	}

    protected void OnCreateCameraScreenNail() {
        // A secure camera also gets the screen nail created with false.
        if ((Util.GetCaptureIntent(mActivity) == 1) ||
            (Util.GetCaptureIntent(mActivity) == 3) ||
             (Util.GetCaptureIntent(mActivity) == 7) ||
             	Util.getSecureCamera()) {
            mActivity.CreateCameraScreenNail(false);
        } else {
            mActivity.CreateCameraScreenNail(true);
        }
    }
    
    @Override
	public void OnStart() {
	}

	/**
	 * Returns at once after a failed or disabled open. A new startup thread is started only when
	 * the device state is 0 and OnPause has already joined and cleared the previous one.
	 */
	@Override
	public void OnResume() {
		CameraLog.i("DualCamera", "OnResume()");

        if (mOpenCameraFail || mCameraDisabled) {
            return;
        }
        if ((mAppData.GetDeviceState() == 0) && (tCameraStartUpThread == null)) {
			mAppData.SetEffectsState(0);

        	_SetDisplayOrientation();

            if (mActivity.IsInCameraApp() == true) {
                OnCreateCameraScreenNail();
            }
		 	 _CreateConfigurations();

			mkeyABlock				= true;
	    	mSkipFlingAfterRecord	= true;

	    	tCameraStartUpThread	= new CameraStartUpThread();
		    tCameraStartUpThread.start();

            _InitializeMiscControls();
			getSurfaceTexture();
		}

        _AddScreenOnFlag();
        _KeepIdleTimerOnAwhile();

        mFrameMenuEnabled = false;
        mLock = false;
	}

	@Override
	public void OnPreCameraSwitch() {
	}

	@Override
	public void OnCameraSwitch() {
	}

	/**
	 * The startup thread is stopped first, so nothing below races a camera being opened or a
	 * preview being started.
	 */
	@Override
	public void OnPause() {
		CameraLog.i("DualCamera", "OnPause()");

		// wait for start Camera thread stop
		_WaitCameraStartUpThread();

        AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(0);

        // cancelAutoFocus is only sent when a proxy exists and the device state is not 0. A
        // runtime failure is logged and pausing goes on.
        if(mCameraProxy != null && mAppData.GetDeviceState() != 0){
			try {
				mCameraProxy.cancelAutoFocus();
			} catch (RuntimeException e) {
				CameraLog.i("DualCamera", "OnPause cancelAutoFocus failed() , RuntimeException:" + e);
			}
		}

		_InitFloatingViewActive();
		
        _SetStatusForRecord();

        if (mAppData.GetDeviceState() == 4) {
        	GetLayoutControlObject().TimerShotCancel();
        }

        mErrorCallback.setCbListener(null);

        // In shot mode the recorder is only paused and the module index is set to 13. Otherwise
        // the recording is stopped and released. Shot mode is cleared at the end either way.
        if(GetShotMode()) {
        	if(mDualRecord != null)
        		mDualRecord.OnPause();
        	((Camera)mActivity)._SetCurrentModuleIndex(13);
        }
        else {
        	_RecordingStop_Release();
        }

        releaseDualLayoutListeners();

        SetSingleTapUpListener(null);

        if (mPreviewGestures != null) {
        	mPreviewGestures.Release();
        	mPreviewGestures = null;
        }
        if (!Util.checkNull(mCapture)) {
            mCapture.onRelease();
            mCapture = null;
        }
        if (mImageSaver != null) {
            mImageSaver.finish();
           mImageSaver = null;
        }
        GetLayoutControlObject().Stop();

        _ResetIdleTimer();
        _ReleaseHandler();
        _ReleaseVisibility();
        _ClearScreenOnFlag();
        SetShotMode(false);

        GetLayoutControlObject()._removeExternalStorageDialog();

        CameraLog.d("DualCamera", "OnPause end");
    }

	@Override
	public void OnStop() {
	}

	@Override
	public void OnModeDestroy() {
		CameraLog.i("DualCamera", "OnModeDestroy()");

    	// Both zoom values are reset, so the next mode starts unzoomed on each camera.
    	mAppData.setZoomValue(0);
        mAppData.setZoomValueSub(0);
	}

	@Override
	public void OnDestroy() {
        CameraLog.i("DualCamera", "OnDestroy()");
		_DestroyLayoutInstance();
	}

    private void _GetLastThumbNail() {
        if ((Util.GetCaptureIntent(mActivity) != 1) &&
            (Util.GetCaptureIntent(mActivity) != 3) &&
                (Util.GetCaptureIntent(mActivity) != 7)) {
            mActivity.SaveThumbnailToFile();
            mActivity.GetLastThumbnail();
        }
    }

	/**
	 * Gestures are created once and reused. Their listener and enabled state are refreshed on
	 * every call.
	 */
	private void _InitializeAfterDeviceOpen() {
        CameraLog.i("DualCamera", " _InitializeAfterDeviceOpen");
        if(mPreviewGestures == null) {
            mPreviewGestures = new PreviewGestures(mActivity);
            mPreviewGestures.SetAppData(mAppData);
        }
        mPreviewGestures.SetListener(this);
        mPreviewGestures.SetEnable(mActivity.mShowCameraAppView);

        _LoadCameraPreferences();

		if(!Util.checkNull(GetLayoutControlObject())) {
			LayoutStartPerformTest();
	        GetLayoutControlObject().Start();
			LayoutStartDonePerformTest();
	        GetLayoutControlObject().SetFocusDisplayOrientation(mDisplayOrientation);
		}
        
        mActivity.getGLRoot().requestLayoutContentPane();

        if(!Util.checkNull(GetLayoutControlObject())) {
            GetLayoutControlObject().InitFocusParm(mInitialParams);
            GetLayoutControlObject().SetFocusPreview(mPreviewFrameLayout, mDisplayOrientation);
        }
        _GetLastThumbNail();

    }

	/**
	 * Drag, resize and divide handlers are attached only once the preview is running, so the
	 * overlay cannot be moved before then.
	 */
	protected void _CameaAfterPreviewDone() {
		if(!Util.checkNull(GetLayoutControlObject())) {
			GetLayoutControlObject().StartFaceDetect();
        }
	
        mFloatingLayout.setOnTouchListener(mFloatingTouchListener);

		mResizeBtn11.setOnTouchListener(mSizeChangeListener11);
		mResizeBtn12.setOnTouchListener(mSizeChangeListener12);
		mResizeBtn21.setOnTouchListener(mSizeChangeListener21);
		mResizeBtn22.setOnTouchListener(mSizeChangeListener22);

        mDivideLayout.setOnTouchListener(mDividingTouchListener);
	}

}
