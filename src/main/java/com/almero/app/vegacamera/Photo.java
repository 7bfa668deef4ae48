/*
 * Runs the still-camera screen on top of android.hardware.Camera: Init and OnResume start a
 * CameraStartUpThread that opens the device, waits on mStartPreviewPrerequisiteReady, reads
 * capabilities and starts preview, while MainHandler finishes layout, gesture and focus setup on
 * its own thread. Settings travel as AppData.UPDATE_PARAM_* bit masks that _SetCameraParameters
 * turns into edits of the Parameters object held in AppData, followed by one setParameters call.
 * Shutter, focus and mode commands arrive through the SetOperHandler overloads and go to normal or
 * burst capture objects, a VideoRecord or the effects module. AppData's device state is the shared
 * gate that callbacks, handler messages and the OnPause teardown all consult.
 */
package com.almero.app.vegacamera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.almero.app.vegacamera.bridge.CameraScreenNail;
import com.almero.app.vegacamera.bridge.common.ApiHelper;
import com.almero.app.vegacamera.callback.CameraErrorCb;
import com.almero.app.vegacamera.capture.ImpleBurstCapture;
import com.almero.app.vegacamera.capture.ImpleNormalCapture;
import com.almero.app.vegacamera.controller.PhotoLayoutControl;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.hardware.CameraAppCrashException;
import com.almero.app.vegacamera.hardware.CameraDisabledException;
import com.almero.app.vegacamera.hardware.CameraHardwareException;
import com.almero.app.vegacamera.operator.ICamera;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.preference.ComboPreferences;
import com.almero.app.vegacamera.stability.StabilityTest;
import com.almero.app.vegacamera.ui.LayoutChangeNotifier;
import com.almero.app.vegacamera.ui.RotateProgressDialog;
import com.almero.app.vegacamera.util.AudioManagerImpl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.ElapsedTime;
import dalbefen.Lib.enhancementutils.Exif;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.video.VideoRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ConcurrentModificationException;
import java.util.List;

public class Photo implements ICamera, IOperInterface, CameraErrorCb.CameraErrorCbListener, android.hardware.Camera.FaceDetectionListener,
			PreviewGestures.Listener, VideoRecord.Listener, ICapture.CaptureCompleteListener {	

	private static final String  TAG = "Photo";

	/*
	 * Messages
	 */
	private final int MSG_SET_ONE_SHOT_CALLBACK			= 1;
	private final int MSG_SET_CAMERA_PARAMETERS_WHEN_IDLE		= 2;
	private final int MSG_CHECK_DISPLAY_ORIENTATION			= 3;
	private final int MSG_ENABLE_SHUTTER_BUTTON				= 4;
	private final int MSG_INITIALIZE_AFTER_DEVICE_OPEN      		= 5;
	private final int MSG_CAMERA_PREVIEW_LAUNCH_OPERATION		= 6;
	private final int MSG_CAMERA_OPEN_FAIL				= 7;
	private final int MSG_CAMERA_DISABLED					= 8;
	private final int MSG_CAMERA_CRASHED					= 9;
	private final int MSG_START_CAMERA_MODE					= 10;
	private final int MSG_START_CAMERA_READY				= 11;	
	private final int MSG_SD_CARD_REMOVED					= 46;
	private final int MSG_ERROR_POPUP_FINAL_ACTION			= 62;
	private final int MSG_ACTIVITY_FINISH					= 63;
	private final int MSG_GOTO_QUICKVIEW_DELAY				= 67;

	//camera info
	protected android.hardware.Camera.Parameters mInitialParams = null;
	/**
	 * Created on the first MSG_INITIALIZE_AFTER_DEVICE_OPEN, then released and nulled in OnPause
	 * and when recording starts, so every touch path checks it for null before use.
	 */
	protected PreviewGestures mPreviewGestures = null;

	protected PreviewFrameLayout mPreviewFrameLayout = null;
	/**
	 * Preview target for the SurfaceHolder path, taken only when ApiHelper.HAS_SURFACE_TEXTURE is
	 * false; volatile because _StartPreview can read it on the startup thread.
	 */
	private volatile SurfaceHolder mCameraSurfaceHolder = null;
	/**
	 * Texture obtained from the activity's CameraScreenNail in _StartPreview; OnPause releases it
	 * and sets it back to null so the next start acquires a fresh one.
	 */
	private SurfaceTexture mSurfaceTexture=null;

	// Shot Mode
	private boolean bShotMode = false;
	
	/**
	 * While true, OnKeyDown and OnKeyUp consume every key without acting. Init, resume restarts,
	 * IPL-effect captures, quick view and the end of a recording set it; the first preview frame
	 * and OnFullScreenChanged(true) clear it, and OnFullScreenChanged(false) sets it again.
	 */
	protected boolean bkeyABlock = false;
       /**
        * Set after a recording stops and on a resume restart; while true, DispatchTouchE passes no
        * touch to the activity, and only OnFullScreenChanged clears it.
        */
       private boolean bSkipFlingAfterRecord = false;

	/**
	 * Remembers that recording began in the beauty module, so the stop handler returns to module
	 * index 7 instead of 0 and _InitializeAfterDeviceOpen calls SetIsBeautyAfterRecord once.
	 */
	protected boolean bRecordInBeauty = false;
	/**
	 * Starts as the back camera and is replaced in _CreateConfigurations by the intent's facing
	 * extra or the stored preference; code below treats id 0 as the back camera and id 1 as the
	 * front one.
	 */
	protected int iCameraId = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
	/**
	 * Orientation computed for display rotation 0; used for setDisplayOrientation on the
	 * SurfaceTexture path and to decide whether preview width and height are swapped for the
	 * screen nail.
	 */
	private int iCameraDisplayOrientation = 0;
	/**
	 * Orientation that also folds in the current display rotation; used on the SurfaceHolder path
	 * and handed to the focus layout.
	 */
	protected int iDisplayOrientation = 0;
	/**
	 * Last display rotation read by _SetDisplayOrientation, compared in
	 * MSG_CHECK_DISPLAY_ORIENTATION to detect a rotation change.
	 */
	private int iDisplayRotation = 0;
	/**
	 * Last device orientation after Util.RoundOrientation, which also receives the previous value;
	 * it starts as ORIENTATION_UNKNOWN (-1) until the first sensor event.
	 */
	private int iOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	/**
	 * Sum of iOrientation and display rotation modulo 360, pushed to the layout, the recorder, the
	 * effect dialog and the recording orientation.
	 */
	protected int iOrientationCompensation = 0;
	protected int iBrightValue = 0;
	/**
	 * Latest manual-focus value received through SET_CHAGNE_MANUAL_FOCUS.
	 */
	protected int iMFValue = 0 ;

	/**
	 * Uptime of the last OnResume; MSG_CHECK_DISPLAY_ORIENTATION keeps re-polling every 100 ms
	 * until 5000 ms past this moment.
	 */
	private long lOnResumeTime = 0;   

       /*
	* capture
	*/
	protected int iCaptureMode;
	
	/*
	 *	ContentResolver
	 */
	private ContentResolver mContentResolver = null;

	/*
	 *	Stop Watch
	 */
	private ElapsedTime mElapsedTime = null;

	/*
	 * Attach
	 */
	// for attachdata
	private FileInputStream mFIS = null;	

	/*
	 * capture
	 */
	protected ICapture mCapture = null;
	
	/*
	 * Activity
	 */
	protected ActivityBase mActivity = null;
	/**
	 * Parent view group into which the photo layout is inflated; it is also handed to VideoRecord
	 * and the effects module.
	 */
	protected View mRootView = null;
	/**
	 * Shared state holder for the open device, its Parameters, the device state, zoom and
	 * preferences; read and written from the startup thread, the handler thread and camera
	 * callbacks.
	 */
	protected AppData mAppData = null;	

	/*
	 * Listener
	 */
	protected IOperInterface mCameraPInterface = null;
	
	/*
	 * LayoutControl
	 */
	private ILayoutControl mCameraLayoutControl = null;

	/*
	 * update when idle
	 */
	private long lUpdateSet = 0;
	/**
	 * Requested width and height from attach intent extras; -1 means the extra was absent, and
	 * _SetupIntentCaptureParams resets both to -1 before reading.
	 */
	private long mAttachWidth = -1;
	private long mAttachHeight = -1;
	
	/*
	 * EffecteDialog view
	 */
	private RotateProgressDialog mEffectedDialog = null;
	
	/**
	 * Null when ApiHelper.HAS_AUTO_FOCUS_MOVE_CALLBACK is false; it is held as Object and cast at
	 * each use, so an AutoFocusMoveCallback is only instantiated when the flag is set.
	 */
	private final Object mAutoFocusMoveCallback
			= ApiHelper.HAS_AUTO_FOCUS_MOVE_CALLBACK
			? new AutoFocusMoveCallback()
			: null;

	/**
	 * Set by the handler after an open failure; OnResume then makes no restart attempt.
	 */
	private boolean bOpenCameraFail = false;
	/**
	 * Same role as bOpenCameraFail for a CameraDisabledException reported through
	 * MSG_CAMERA_DISABLED.
	 */
	private boolean bCameraDisabled = false;
	/**
	 * Set through SetOperHandler(24, value); the next idle parameter apply restarts preview before
	 * applying and then clears it.
	 */
	private boolean bRestartForcePreview = false;	
	/**
	 * Capability flags filled by _InitializeCapabilities from mInitialParams; they gate focus and
	 * metering areas, autofocus callback registration and focus commands.
	 */
	private boolean bFocusAreaSupported = false;
	private boolean bMeteringAreaSupported = false;
	/**
	 * Raised by the picture-size update and lowered by the video-size update; when still set,
	 * _SetCameraParametersWhenIdle refits the aspect ratio and restarts preview.
	 */
	private boolean bPreviewSizeChanged = false;
	/**
	 * One-shot flag: true from Init until the first UPDATE_PARAM_REMOTE_ZOOM_ENABLE apply consumes
	 * it; OnDestroy clears it too.
	 */
	private boolean bActRemoteZoomParam = false;
	
	private boolean bAeLockSupported = false;
	private boolean bAwbLockSupported = false;
	/**
	 * Registered on the device at every _StartPreview; its listener is detached in _CloseCamera.
	 */
	private final CameraErrorCb mErrorCallback = new CameraErrorCb();
	/**
	 * Non-null while a startup is in flight; the handler clears it on preview launch,
	 * MSG_CAMERA_OPEN_FAIL or MSG_CAMERA_DISABLED, and _WaitCameraStartUpThread after joining it.
	 * OnResume starts a new thread only when it is null.
	 */
	private CameraStartUpThread tCameraStartUpThread = null;
	/**
	 * The startup thread blocks on this after opening; Init opens it once, and since a
	 * ConditionVariable stays open until closed and nothing here closes it, threads started later
	 * from OnResume pass straight through.
	 */
	private final ConditionVariable mStartPreviewPrerequisiteReady = new ConditionVariable();
	private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();	
	/**
	 * Registered again before every preview start because a one-shot preview callback fires only
	 * once.
	 */
	private final OneShotPreviewCallback mOneShotPreviewCallback = new OneShotPreviewCallback();
	/**
	 * Non-null while the recording module is active; most event paths hand over to it only when
	 * the device state is RECORDING_IN_PROGRESS.
	 */
	private VideoRecord mVideoRecord = null;
	
	/**
	 * Effects module created lazily by SetOperHandler(25).
	 */
	private Effects mEffects = null;
	/**
	 * Null when ApiHelper.HAS_LLSNOTIFICATION is false, in which case _SetLLSNotifyCallback
	 * registers nothing.
	 */
	private LLSNotifyCallback mLLSNotifyCallback =
			ApiHelper.HAS_LLSNOTIFICATION ? new LLSNotifyCallback() : null;

	/**
	 * A Handler created without a Looper binds to the constructing thread's looper, so messages
	 * posted by the startup thread run on that thread, in posting order.
	 */
	protected final Handler mHandler = new MainHandler();

	/**
	 * Runs on the first preview frame after each _StartPreview and finishes work that needs a live
	 * preview: focus layout, key unblocking, zoom-listener registration, effect dialog dismissal
	 * and a second mirror and flash apply. Its zoom-listener half records smooth-zoom progress in
	 * AppData.
	 */
	protected class OneShotPreviewCallback implements android.hardware.Camera.PreviewCallback,android.hardware.Camera.OnZoomChangeListener
	{
		@Override
		public void onPreviewFrame(byte[] data, android.hardware.Camera camera) 
		{
			CameraLog.d(TAG, "OneShotPreviewCallback" );
			if( !Util.checkNull(GetLayoutControlObject()) )
				GetLayoutControlObject().SetFocusPreview(mPreviewFrameLayout, iDisplayOrientation);
			((Camera)mActivity).OnShotPreviewFrame();
			if( !Util.checkNull(GetLayoutControlObject()) )
			      GetLayoutControlObject().OnPreviewFrame(data, camera);
			StartPreviewDonePerformTest();
			// Keys stay blocked from Init or a resume restart until this first frame arrives.
			bkeyABlock = false;
			// Listener registration failures are swallowed so the rest of the frame handling still
			// runs.
			try{
				if( mAppData != null)
					mAppData.GetDevice().setZoomChangeListener(this);
			}catch(Exception Ex){}
			if(_CheckEffectDialog())
			       _DissmissEffectedDialog();
			// Flash is re-applied here because the apply inside _StartPreview ran while the state
			// was PREVIEW_STOPPED, where _UpdateCameraParametersFLASH forces flash to off;
			// _StartPreview ends by setting PREVIEW_ACTIVE.
			_SetCameraParameters(AppData.UPDATE_PARAM_MIRROR | AppData.UPDATE_PARAM_FLASH);
		}
		@Override
		public void onZoomChange(int zoomValue, boolean stopped, android.hardware.Camera camera) 
		{
			// Stores each smooth-zoom step reported by the driver, for example during
			// startSmoothZoom from SetOperHandler(35, value).
			mAppData.setZoomValue(zoomValue);
		}		
	}
	
	/**
	 * Cancels and joins any startup thread so nothing opens or starts the camera while OnPause
	 * tears down. Cancel only stops steps guarded by mCancelled, so join can still wait for an
	 * open in progress. Afterwards the state is set to PREVIEW_ACTIVE, which makes the following
	 * teardown cancel autofocus and stop preview. An InterruptedException leaves the thread
	 * reference in place.
	 */
	private void _WaitCameraStartUpThread()
	{
		CameraLog.i(TAG, "[Photo] _WaitCameraStartUpThread()");
		try {
			if( tCameraStartUpThread != null )
			{
				tCameraStartUpThread.Cancel();
				tCameraStartUpThread.join();
				tCameraStartUpThread = null;
				mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
			}
		} catch (InterruptedException e) { }
	}

	/**
	 * Opens the device and starts preview off the handler thread, posting each milestone or
	 * failure to mHandler. Order: open if needed, read parameters, wait for Init's go signal,
	 * enable 4K, read capabilities, post UI initialization, start preview, then post launch and
	 * orientation checks. Each mCancelled check lets a pending cancel skip the later steps.
	 */
	private class CameraStartUpThread extends Thread {
		private volatile boolean mCancelled;

		public void Cancel() {
			mCancelled = true;
		}

		@Override
		public void run() {
			if (!mCancelled) {
				CameraLog.i(TAG, "[Photo] CameraStartUpThread, run()");
				// A device already held in AppData is reused; only a missing one is opened.
				if (mAppData.GetDevice() == null) {
					try {
						CameraOpenStartPerformTest();
						// Stability states record open start, failure and success per facing, with
						// id 1 selecting the front entries.
						new StabilityTest().Set_StabilityState(iCameraId == 1 ? StabilityTest.CAMERA_STABLITY_FRONT_OPEN_START : StabilityTest.CAMERA_STABLITY_REAR_OPEN_START);
						mAppData.SetDevice(Util.OpenCamera(mActivity, iCameraId));
					} catch (CameraHardwareException e) {
						CameraLog.d(TAG, "[Photo] CameraHardwareException()");
						new StabilityTest().Set_StabilityState(iCameraId == 1 ? StabilityTest.CAMERA_STABLITY_FRONT_OPEN_FAIL : StabilityTest.CAMERA_STABLITY_REAR_OPEN_FAIL);
						// Each failure returns without starting preview; the handler shows the
						// matching error and finishes the activity.
						mHandler.sendEmptyMessage(MSG_CAMERA_OPEN_FAIL);
						return;
					} catch (CameraDisabledException e) {
						CameraLog.d(TAG, "[Photo] CameraDisabledException()");
						mHandler.sendEmptyMessage(MSG_CAMERA_DISABLED);
						return;
					} catch (CameraAppCrashException e) {
						CameraLog.d(TAG, "[Photo] CameraAppCrashException()");
						mHandler.sendEmptyMessage(MSG_CAMERA_CRASHED);
						return;
					}
				}
				mAppData.SetParam(mAppData.GetDevice().getParameters());
				CameraOpenDonePerformTest();
				new StabilityTest().Set_StabilityState(iCameraId == 1 ? StabilityTest.CAMERA_STABLITY_FRONT_OPEN_SUCCESS : StabilityTest.CAMERA_STABLITY_REAR_OPEN_SUCCESS);
				// Blocks until Init opens the condition; after that first open it no longer
				// blocks.
				mStartPreviewPrerequisiteReady.block();
				try {
					// A failure here is reported exactly like an open failure.
					Util.Enable4kResolution(mAppData);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(MSG_CAMERA_OPEN_FAIL);
					return;
				}
				// Capabilities are read before AppData's copy of the parameters is refreshed for
				// the rest of startup.
				_InitializeCapabilities();
				if (!mCancelled) {
					mAppData.SetParam(mAppData.GetDevice().getParameters());
					// UI-side setup runs on the handler thread while this thread goes on to start
					// preview; parameter applies on both sides are serialized by
					// synchronized(this) in _SetCameraParameters.
					mHandler.sendEmptyMessage(MSG_INITIALIZE_AFTER_DEVICE_OPEN);
					if (!mCancelled) {
						_StartPreview();
						// The launch message clears tCameraStartUpThread and starts face
						// detection; the orientation message begins the 5000 ms polling of display
						// rotation.
						mHandler.sendEmptyMessage(MSG_CAMERA_PREVIEW_LAUNCH_OPERATION);
						mHandler.sendEmptyMessage(MSG_CHECK_DISPLAY_ORIENTATION);
					}
				}
			}
		}
	}

	/**
	 * Inflates R.layout.photo into the root view; VideoRecord calls this back through
	 * AbsInflateParentLayout to restore the photo layout.
	 */
	protected void _InflateModuleLayout()	{
		CameraLog.i(TAG, "[Photo] _InflateModuleLayout()");
		mActivity.getLayoutInflater().inflate(
					R.layout.photo, (ViewGroup)mRootView);
	}	

	private void _SetActRemoteZoomParam(boolean bAct) {
		bActRemoteZoomParam = bAct;
	}

	private boolean _GetActRemoteZoomParam() {
		return bActRemoteZoomParam;
	}

	protected void _InitRemote(){};
	/**
	 * Forces gl_root_view to fill its parent in both directions.
	 */
	protected void _InitSmartCoverLayoutParam()
	{
		mActivity.findViewById(R.id.gl_root_view).setLayoutParams( new
				FrameLayout.LayoutParams
				(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Entry point: records its collaborators, prepares configuration and layout, then starts the
	 * startup thread and releases its wait. Messages the thread posts are handled only after Init
	 * returns, provided Init runs on the handler's thread, so mPreviewFrameLayout from
	 * _InitializeMiscControls is set before MSG_INITIALIZE_AFTER_DEVICE_OPEN uses it.
	 */
	@Override
	public void Init(ActivityBase Activity, View parent, AppData appdata) {
		CameraLog.i(TAG, "[Photo] Init()");
		mActivity = Activity;
		mRootView = (ViewGroup)parent;
		mAppData = appdata;
		// Keys stay blocked until the first preview frame.
		bkeyABlock = true;		
		_InitSmartCoverLayoutParam();
		_SetActRemoteZoomParam(true);
		mElapsedTime = new ElapsedTime();
		mElapsedTime.start();
		mActivity.mPaused = false;
		// Must precede the thread start because it fixes iCameraId, the id the thread opens.
		_CreateConfigurations();
		LayoutInitStartPerformTest();
		_InflateModuleLayout();
		LayoutInitDonePerformTest();
		_CreateLayoutInstance();
		mContentResolver = mActivity.getContentResolver();
		Util.EnterLightsOutMode(mActivity.getWindow());
		Util.InitializeScreenBrightness(mActivity.getWindow(), mActivity.getContentResolver());
		// The screen nail has to exist before _StartPreview on the thread reads
		// mActivity.mCameraScreenNail.
		OnCreateCameraScreenNail();
		// Output uri, crop and resolution extras are read only for image capture, attach and
		// get-image launches.
		if( Util.GetCaptureIntent(mActivity) == AppData.INTENT_IMAGE_CAPTURE ||
			Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMERA ||
			Util.GetCaptureIntent(mActivity) == AppData.INTENT_GET_CONTENTS_IMAGE )
			_SetupIntentCaptureParams();
		_InitRemote();
		tCameraStartUpThread = new CameraStartUpThread();
		tCameraStartUpThread.start();
		// Releases the thread's block(); the thread may already be running the open by now.
		mStartPreviewPrerequisiteReady.open();
		_InitializeMiscControls();
	}

	/**
	 * Passes false for capture, get-content-all and attach launches and for the secure camera, and
	 * true otherwise.
	 */
	protected void OnCreateCameraScreenNail(){
		if (IsImageCaptureIntent() || IsGetContentsAll()
				|| IsAttachContentsCameraIntent() || Util.getSecureCamera())
			mActivity.CreateCameraScreenNail(false);
		else
			mActivity.CreateCameraScreenNail(true);
	};

	@Override
	public void OnStart() { }
		
	/**
	 * Restarts the camera only when preview is stopped and no startup thread is pending, which
	 * excludes the first resume after Init. It does nothing after an open failure or a disabled
	 * camera; otherwise it keeps the screen on and re-arms the 120000 ms idle finish.
	 */
	@Override
	public void OnResume() {
		CameraLog.i(TAG, "[Photo] OnResume()");
		lOnResumeTime = SystemClock.uptimeMillis();
		if(!(bOpenCameraFail || bCameraDisabled))
		{
			if( ( mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED) && ( tCameraStartUpThread == null ) )
			{
				if( mActivity.IsInCameraApp() )
					OnCreateCameraScreenNail();
				// Configuration is re-read so the camera id and per-camera preferences are current
				// before the new thread opens the device.
				_CreateConfigurations();
				bkeyABlock = true;
				bSkipFlingAfterRecord = true;
				tCameraStartUpThread = new CameraStartUpThread();
				tCameraStartUpThread.start();
				_InitializeMiscControls();
				// No open() call is needed here because the condition was opened in Init and stays
				// open. Preferences load from the previous mInitialParams, and
				// _InitializeAfterDeviceOpen loads them again after the new capabilities are read.
				_LoadCameraPreferences();
			}
			_AddScreenOnFlag();
			_KeepIdleTimerOnAwhile();
		}
	}
	
	@Override
	public void OnPreCameraSwitch()
	{
	}
	
	/**
	 * Resets beauty smoothing level to -1 and beauty mode to 0 in AppData.
	 */
	@Override
	public void OnCameraSwitch()
	{
		if(!Util.checkNull(mAppData))
		{
			mAppData.setBeautySmoothinglevel(-1);
			mAppData.setBeautyMode(0);
		}
	}

	/**
	 * In shot mode only the recorder is paused and module index 0 is selected, leaving the camera
	 * open; otherwise audio focus is abandoned and preview is stopped before the camera is closed.
	 */
	protected void OnVideoPause() {
		if (GetShotMode()) {
			if (mVideoRecord != null) {
				mVideoRecord.OnPause();
			}
			((Camera)mActivity)._SetCurrentModuleIndex(0);
		} else {
			AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(0);
			_StopPreview();
			_CloseCamera();
		}
	}

	/**
	 * Teardown runs in a fixed order: finish the startup thread, cancel focus, cancel a timer
	 * shot, stop preview and close the camera (or pause the recorder), then release the surface
	 * texture, gestures, capture, layout, timers, messages and screen-on flag, and reset shot,
	 * burst and low-light state.
	 */
	@Override
	public void OnPause() {
		CameraLog.i(TAG, "[Photo] OnPause()");
		// Done first so the startup thread cannot open or start the device during teardown.
		_WaitCameraStartUpThread();
		if(mAppData.GetDevice()!= null )
		{
			// Autofocus is cancelled only for a running preview outside shot mode; driver
			// RuntimeExceptions are logged and teardown continues.
			if ( mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED && !GetShotMode())
			{
				try{
					mAppData.GetDevice().cancelAutoFocus();
				}catch(RuntimeException e){
					CameraLog.i(TAG, "[Photo] OnPause cancelAutoFocus failed() , RuntimeException:" + e);
				}
			}
		}
		if (mAppData.GetDeviceState()  == AppData.TIMER_SHOT_IN_PROGRESS)
			GetLayoutControlObject().TimerShotCancel();
		OnVideoPause();

		// The texture is released after OnVideoPause so that, outside shot mode, the camera is
		// already closed before its preview target goes away.
		if (mSurfaceTexture != null) {
			((CameraScreenNail)mActivity.mCameraScreenNail).releaseSurfaceTexture();
			mSurfaceTexture.release();
			mSurfaceTexture=null;
		}
		SetSingleTapUpListener(null);
		if( mPreviewGestures != null )
		{
			mPreviewGestures.Release();
			mPreviewGestures = null;
		}
		if(!Util.checkNull(mCapture))
		{
			mCapture.onRelease();
			mCapture = null;
		}
		GetLayoutControlObject().Stop();
		_ResetIdleTimer();
		// Removes queued messages so none runs against the closed camera; MSG_ACTIVITY_FINISH was
		// already removed by _ResetIdleTimer.
		_ReleaseHandler();
		_ClearScreenOnFlag();
		mVideoRecord = null;
		SetShotMode(false);
		mAppData.setBurstState(false);
		// The low-light status is zeroed whenever low-light shot is supported.
		if(CameraFeatures.IsSupportedLowLightShot()){
			CameraLog.i(TAG, "[Photo] AUTO_LLS OnPause() setLLSstate to zero");
			mAppData.setLLSStatus(0);
		}
		if( _CheckEffectDialog() )
			_DissmissEffectedDialog();
		GetLayoutControlObject()._removeGpsRotateDialog();
		GetLayoutControlObject()._removeExternalStorageDialog();
	}
	
	@Override
	public void OnStop() {
	}

	@Override
	public void OnModeDestroy() {
		// Zoom returns to 0 when this mode is torn down.
		mAppData.setZoomValue(0);
	}
	
	@Override
	public void OnDestroy() {
		CameraLog.i(TAG, "[Photo] OnDestroy()");
		_DestroyLayoutInstance();
		_SetActRemoteZoomParam(false);
		bRecordInBeauty = false;
	}

	/**
	 * Returns true when the back press is consumed. Recording mode defers to the recorder; in
	 * camera mode the focusing and timer-shot states and the idle state let the layout decide, and
	 * any other busy state, such as SNAPSHOT_IN_PROGRESS, swallows the press.
	 */
	@Override
	public boolean OnBackPressed() {
		boolean bRet = false;
		if (GetShotMode()) {
			CameraLog.i(TAG, "[Photo] OnBackPressed() :: video record mode");
			bRet = _OnRecordBackPressed();
		} else {
			CameraLog.i(TAG, "[Photo] OnBackPressed() :: camera mode");
			if (!_IsCameraIdle()) {
				if (mAppData.GetDeviceState() == AppData.FOCUSING) {
					bRet  = GetLayoutControlObject().OnBackPressed();
				} else if (mAppData.GetDeviceState() == AppData.TIMER_SHOT_IN_PROGRESS) {
					bRet  = GetLayoutControlObject().OnBackPressed();
				} else
					bRet = true;
			} else {
				bRet = GetLayoutControlObject().OnBackPressed();
			}
		}
		return bRet;
	}

	/**
	 * Returns false only outside the camera app or when the layout declines the key. Keys are
	 * consumed without action during a fatal popup, while bkeyABlock is set, or when a recorder
	 * exists but is not recording.
	 */
	@Override
	public boolean OnKeyDown( int keyCode,
					final KeyEvent event ) {
		boolean bRet = false;
		if(mActivity.IsInCameraApp())
		{
			if(!Util.GetFatalPopupState())
			{
				if(!bkeyABlock)
 				{
 					if( Util.checkNull(mVideoRecord) )
 					{
 						bRet = GetLayoutControlObject().OnKeyDown(keyCode, event);					
 					}else{
 						if( mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS )
 							bRet = mVideoRecord._OnKeyDown(keyCode, event);
 						else
 							bRet = true;
 					}
 				}
 				else
 					bRet = true;
 			}
			else
				bRet = true;
		}
		return bRet;
	}

	/**
	 * Mirrors OnKeyDown's routing for key releases.
	 */
	@Override
	public boolean OnKeyUp( int keyCode,
				final KeyEvent event ) {
		boolean bRet = false;
		if(mActivity.IsInCameraApp())
		{
			if(!Util.GetFatalPopupState())
			{
				if(!bkeyABlock)
 				{
 					if( Util.checkNull(mVideoRecord)  )
 					{
 						bRet = GetLayoutControlObject().OnKeyUp(keyCode, event);
 					}else{
 						if( mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS )
 							bRet = mVideoRecord._OnKeyUp(keyCode, event);
 						else
 							bRet = true;
 					}					
 				}
 				else
 					bRet = true;
 			}
			else
				bRet = true;
		}
		return bRet;
	}

	/**
	 * Returns true when the event is consumed. Nothing is dispatched while SWITCHING_CAMERA.
	 * Preview gestures get the first chance unless a menu is open or the shutter timer runs;
	 * otherwise the event goes to the activity, or to the recorder while recording. With
	 * bSkipFlingAfterRecord set inside the camera app, or with a recorder that is not recording,
	 * the event is dropped and true returned.
	 */
	@Override
	public boolean DispatchTouchE( MotionEvent m ) {
		boolean result = true;
		if( mAppData.GetDeviceState() != AppData.SWITCHING_CAMERA )
		{	
			if( !GetLayoutControlObject().IsMenuContainerDepthAct()
					&& !GetLayoutControlObject().IsMenuContainerSubDepthAct()
					&& mPreviewGestures != null && !mAppData.IsShutterTimerActionStarted() )
			{
				if( mPreviewGestures.DispatchTouchEv( m ) )
					return result;
			}
			if( bSkipFlingAfterRecord == true && mActivity.IsInCameraApp() )
			{
				CameraLog.i(TAG, "[Photo] skip SuperDispatchTouchEvent:OnFling after Recording before OnFullScreenChanged : "+bSkipFlingAfterRecord);
			               CameraLog.v(TAG,"DispatchTouchE : EF63K_1698 TEST LOG FOR ENG TO BE DELETED - TBD");
			}
			else if( Util.checkNull(mVideoRecord) )
			{
				result = ((Camera)mActivity).SuperDispatchTouchEvent( m );
			}else{
				if( mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS )
				{
					result = mVideoRecord.DispatchTouchE( m );
				}
			}
		}
		return result;
	}

	/**
	 * Re-arms the idle finish only when no recorder exists; recording start removed that timer in
	 * SetOperHandler(12).
	 */
	@Override
	public void OnUserInteraction() {
		if(Util.checkNull(mVideoRecord))
			_KeepIdleTimerOnAwhile();
	}

  	/**
  	 * Refreshes the stored and shown last thumbnail, except for capture, attach and get-content
  	 * launches.
  	 */
  	private void _GetLastThumbNail()
  	{
  		if( Util.GetCaptureIntent(mActivity) != AppData.INTENT_IMAGE_CAPTURE 
			&& Util.GetCaptureIntent(mActivity) != AppData.INTENT_ATTACH_CONTENTS_CAMERA
			&& Util.GetCaptureIntent(mActivity) != AppData.INTENT_GET_CONTENTS_IMAGE
			&& Util.GetCaptureIntent(mActivity) != AppData.INTENT_GET_CONTENTS_ALL )
			{
				mActivity.SaveThumbnailToFile();
				mActivity.GetLastThumbnail();
			}
  	}

	/**
	 * UI-thread half of startup, run after the device opens. Gestures are created once and
	 * re-bound; preferences load from mInitialParams, so this must follow _InitializeCapabilities;
	 * the layout starts and its focus logic gets the initial parameters and the preview frame. A
	 * pending beauty-after-record flag is consumed once.
	 */
	private void _InitializeAfterDeviceOpen(){
		CameraLog.i(TAG, "[Photo] _InitializeAfterDeviceOpen");
		if( mPreviewGestures == null )
		{
			mPreviewGestures = new PreviewGestures(mActivity);
			mPreviewGestures.SetAppData(mAppData);
		}
		mPreviewGestures.SetListener(this);
		mPreviewGestures.SetEnable(mActivity.mShowCameraAppView);
		_LoadCameraPreferences();
		if( !Util.checkNull(GetLayoutControlObject()) )
		{
			LayoutStartPerformTest();
			GetLayoutControlObject().Start();
			LayoutStartDonePerformTest();
			GetLayoutControlObject().SetFocusDisplayOrientation(iDisplayOrientation);
		}
		mActivity.getGLRoot().requestLayoutContentPane();
		if( !Util.checkNull(GetLayoutControlObject()) )
		{
			GetLayoutControlObject().InitFocusParm(mInitialParams);
			GetLayoutControlObject().SetFocusPreview(mPreviewFrameLayout, iDisplayOrientation);
		}
		if(bRecordInBeauty){
			bRecordInBeauty = false;
			if (!Util.checkNull(GetLayoutControlObject())) {
				GetLayoutControlObject().SetIsBeautyAfterRecord();
			}
		}
		_GetLastThumbNail();
	}

	/**
	 * Hook run on MSG_CAMERA_PREVIEW_LAUNCH_OPERATION; it starts face detection through the
	 * layout.
	 */
	protected void _CameaAfterPreviewDone(){
		if( !Util.checkNull(GetLayoutControlObject()) )
			GetLayoutControlObject().StartFaceDetect();
	}

	/**
	 * Sets the frame's ratio from the picture size, not the preview size: a 4000x3000 picture
	 * gives 4000 / 3000 = 1.333. Skipped while AppData holds no parameters.
	 */
	protected void _SetPreviewFrameLayoutAspectRatio()
	{
		CameraLog.i(TAG, "[Photo] _SetPreviewFrameLayoutAspectRatio");
		if( mAppData.GetParam() != null )
		{
			android.hardware.Camera.Size s = mAppData.GetParam().getPictureSize();
			mPreviewFrameLayout.setAspectRatio((double) s.width
					/ s.height);
		}
	}
	
	protected void _SetPramInterface(IOperInterface listner){ mCameraPInterface = listner; }
	
	/**
	 * Creates the layout control once and initializes it with AppData and the listener, which
	 * defaults to this module. Camera tips are shown when the preferred factory value is 0 outside
	 * the 4648 test, resetting the GPS dialog factory value to 0.
	 */
	protected void _CreateLayoutInstance()
	{
		CameraLog.i(TAG, "[Photo] _CreateLayoutInstance()");
		if(Util.checkNull(GetLayoutControlObject()))
			mCameraLayoutControl = new PhotoLayoutControl(mActivity);
		if(Util.checkNull(mCameraPInterface))
			_SetPramInterface(this);
		GetLayoutControlObject().Init(mAppData, mCameraPInterface);
		if(((Camera)mActivity)._GetPreferredFactoryValue() == 0 && !mAppData.GetIs4648test()){
			((Camera) mActivity)._SetIsGPSShowDialogFactoryValue(0);
			GetLayoutControlObject().ShowCameraTipsAll();
		}
    }

	protected ILayoutControl GetLayoutControlObject(){ return mCameraLayoutControl; }
	protected void ReleaseLayoutControlObject(){
       mCameraLayoutControl = null;
       }
	/**
	 * Releases capture, listener and layout control, each only if present, so a repeated call does
	 * nothing.
	 */
	protected void _DestroyLayoutInstance()
	{
		CameraLog.i(TAG, "[Photo] _DestroyLayoutInstance()");
		if(!Util.checkNull(mCapture))
		{
			mCapture.onRelease();
			mCapture = null;
		}
		if(!Util.checkNull(mCameraPInterface))
			_SetPramInterface(null);
		if(!Util.checkNull(GetLayoutControlObject()))
		{
			GetLayoutControlObject().Release();
			ReleaseLayoutControlObject();
		}
    }
	
	/**
	 * Looks up the preview frame by id, so it must run after the layout is inflated; it runs again
	 * after recording because the layout is re-inflated. Single taps on the frame go to the
	 * activity's listener and layout changes are forwarded to the activity.
	 */
	protected void _InitializeMiscControls() {
		CameraLog.i(TAG, "[Photo] _InitializeMiscControls()");
		mPreviewFrameLayout = (PreviewFrameLayout) mActivity.findViewById(R.id.frame);
		SetSingleTapUpListener(mPreviewFrameLayout);
		mPreviewFrameLayout.setOnSizeChangedListener(new PreviewFrameLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int width, int height) { }
		});
		mPreviewFrameLayout.setOnLayoutChangeListener(new LayoutChangeNotifier.Listener() {
				@Override
				public void onLayoutChange(View view, int left, int top, int right, int bottom) {
					mActivity.onLayoutChange(view, left, top, right, bottom);
				}
			});
	}

	/**
	 * Merges what into the pending mask lUpdateSet and applies it only when the preview is idle.
	 * Example: with nothing pending, UPDATE_PARAM_PICTURESIZE arrives while the state is FOCUSING,
	 * so one retry is posted for 1000 ms later. That retry is an empty message, the handler passes
	 * 0, the mask keeps the picture-size bit, and once PREVIEW_ACTIVE it is applied, a launch
	 * message follows and the mask returns to 0.
	 */
	protected void _SetCameraParametersWhenIdle(long what) {
		CameraLog.i(TAG, "[Photo] _SetCameraParametersWhenIdle() :: additionalUpdateSet = " + what);
		lUpdateSet |= what;
		CameraLog.w(TAG,"[Photo] lUpdateSet = " + lUpdateSet);
		// True only when the whole pending mask is exactly the picture-size bit.
		if (lUpdateSet == AppData.UPDATE_PARAM_PICTURESIZE) {
			_UpdatePreferenceRemoteOnly();
		}
		// Without a device the pending updates are dropped rather than retried.
		if( mAppData.GetDevice() == null)
			lUpdateSet = 0;
		else {
			if (_IsCameraIdle()) {
				if (bRestartForcePreview) {
					CameraLog.d(TAG, "[Photo] ZSL enabled, restarting preview");
					_StartPreview();
					bRestartForcePreview = false;
				}
				_SetCameraParameters(lUpdateSet);
				if (lUpdateSet == AppData.UPDATE_PARAM_PICTURESIZE) {
					mHandler.sendEmptyMessage(MSG_CAMERA_PREVIEW_LAUNCH_OPERATION);
				}
				lUpdateSet = 0;
			} else {
				// At most one retry is queued at a time; further calls only widen the mask.
				if (!mHandler.hasMessages(MSG_SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
					mHandler.sendEmptyMessageDelayed(MSG_SET_CAMERA_PARAMETERS_WHEN_IDLE,
				                                 1000);
				}
			}
			// Runs whenever a device exists, idle or not, once a picture-size apply has raised the
			// flag.
			if (bPreviewSizeChanged) {
				bPreviewSizeChanged = false;
				_SetPreviewFrameLayoutAspectRatio();
				_StartPreview();
			}
		}
	}

	/**
	 * Only PREVIEW_ACTIVE counts as idle; focusing, snapshot, timer, recording and switching
	 * states all defer updates.
	 */
	private boolean _IsCameraIdle() {
		return mAppData.GetDeviceState() == AppData.PREVIEW_ACTIVE;
	}
	
	private void _UpdateCameraParametersInitialize(android.hardware.Camera.Parameters param){ return; }
	protected void _UpdateRemoteDataPictureSize(String size){ return; }
	protected boolean _IsLowMagnification(){ return ((Camera)mActivity).IsColorExtStatus(); }
	/**
	 * True for any effect group except pref_effect_none; the result steers the preview size chosen
	 * for the picture size.
	 */
	protected boolean _RunIplEffect(){
		boolean run = false;
		String mEffectGroup = mAppData.GetComboPref().getString("pref_effect_group",
				mActivity.getString(R.string.pref_effect_group_default));
		if (!mEffectGroup.equals("pref_effect_none"))
			run = true;
		return run;
	}

	/**
	 * Chooses the picture size from the preference or the initial default, then the matching
	 * optimal preview size, and copies that preview size into video-size. It edits
	 * mAppData.GetParam(), the same object _SetCameraParameters passes in. bPreviewSizeChanged is
	 * raised on every call, even when the preview size stayed the same.
	 */
	@SuppressLint("NewApi")
	protected void _UpdateCameraParametersPictureSize(android.hardware.Camera.Parameters param) {
		String size = mAppData.GetComboPref().getString("pref_setting_picture_size", null);
		if (size == null) {
			CameraSettings.InitialCameraPictureSize(mActivity, mAppData.GetParam());
		} else {
			List<android.hardware.Camera.Size> supported = mAppData.GetParam().getSupportedPictureSizes();
			CameraSettings.SetCameraPictureSize(size, supported, mAppData.GetParam());
		}
		android.hardware.Camera.Size optimalSize = null;
		android.hardware.Camera.Size original = null;
		android.hardware.Camera.Size pictureSize = mAppData.GetParam().getPictureSize();

		List<android.hardware.Camera.Size> previewSizes = mAppData.GetParam().getSupportedPreviewSizes();
		optimalSize = Util.GetOptimalPreviewSize(mActivity,previewSizes, pictureSize, _IsLowMagnification(), _RunIplEffect());
		original = mAppData.GetParam().getPreviewSize();
		if (!original.equals(optimalSize)) {
			mAppData.GetParam().setPreviewSize(optimalSize.width, optimalSize.height);
		}
		bPreviewSizeChanged = true;
		CameraLog.w(TAG, "[Photo] preview size is " + optimalSize.width + "x" + optimalSize.height);
		_UpdateRemoteDataPictureSize(size);
		
		//video size sync
		mAppData.GetParam().set("video-size", optimalSize.width + "x" + optimalSize.height);
		CameraLog.w(TAG, "[Photo] video-size" + optimalSize.width + "x" + optimalSize.height);
	}

	/**
	 * Applies the recording size from its preference or the default, writes video-size back with
	 * its own value and lowers bPreviewSizeChanged; since _SetCameraParameters runs this after the
	 * picture-size step, a mask holding both bits ends without a preview restart.
	 */
	private void _UpdateCameraparametersVideoSize(android.hardware.Camera.Parameters param) {
		String size = mAppData.GetComboPref().getString("pref_setting_record_size", null);
		if (size == null) {
			CameraSettings.InitialVideoSize(mActivity, mAppData.GetParam());
		} else {
			List<android.hardware.Camera.Size> supported = mAppData.GetParam().getSupportedVideoSizes();
			CameraSettings.SetVideoSize(size, supported, mAppData.GetParam());
		}
		size = mAppData.GetParam().get("video-size");		
		bPreviewSizeChanged = false;
		mAppData.GetParam().set("video-size", size);
		CameraLog.i(TAG, "[Photo] _UpdateCameraparametersVideoSize video-size is " + size);
	}

	/**
	 * JPEG and thumbnail quality are 97, or 90 while an IPL effect is on and an effect group is
	 * stored.
	 */
	private void _UpdateCameraParametersJpegQuality(android.hardware.Camera.Parameters param) {
		int quality = 97;
		CameraLog.i(TAG, "[Photo] _UpdateCameraParametersJpegQuality()");
		String mEffectGroup = mAppData.GetComboPref().getString("pref_effect_group",
				mActivity.getString(R.string.pref_effect_group_default));
		if( ( ((Camera)mActivity).IsOnIPLEffect() ) && mEffectGroup != null)
		{
			quality = 90;
			CameraLog.i(TAG, "[Photo] _UpdateCameraParametersJpegQuality(), set lower quality for Color/BW dot effect, setJpegQuality " + quality);
		}
		mAppData.GetParam().setJpegQuality(quality);
		mAppData.GetParam().setJpegThumbnailQuality(quality);
	}

	protected void _UpdateRemoteZoomValue(int zoom){ return; }
	/**
	 * Applies AppData's zoom value only when the device supports zoom, then passes it to the
	 * remote hook.
	 */
	protected void _UpdateCameraParametersZoom(android.hardware.Camera.Parameters param)
	{
		if (mAppData.GetParam().isZoomSupported()) {
			mAppData.GetParam().setZoom(mAppData.getZoomValue());
			_UpdateRemoteZoomValue(mAppData.getZoomValue());
		}
	}

	/**
	 * The EV preference string is written unchanged to the luma-adaptation key.
	 */
	protected void _UpdateCameraParametersBrightness(android.hardware.Camera.Parameters param)
	{
		String sBrightness = mAppData.GetComboPref().getString(
		  "pref_setting_ev",
		  mActivity.getString(R.string.pref_setting_ev_default));
		mAppData.GetParam().set("luma-adaptation",sBrightness);
				
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void _SetAutoExposureLockIfSupported() {
		if( bAeLockSupported )
		{
			CameraLog.i(TAG, "[Photo] _SetAutoExposureLockIfSupported(), bAeLockSupported == " + bAeLockSupported);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void _SetAutoWhiteBalanceLockIfSupported() {
		CameraLog.i(TAG,"[Photo] _SetAutoExposureLockIfSupported(), bAwbLockSupported == " + bAwbLockSupported);
	}
	/**
	 * With a hardware ISP, a null focus area leaves the current areas alone; otherwise the area,
	 * null included, is set as it is.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void _SetFocusAreasIfSupported() {
		CameraLog.i(TAG, "[Photo] _SetFocusAreasIfSupported(), bFocusAreaSupported ==  " + bFocusAreaSupported);
		if (bFocusAreaSupported) {
			if (CameraFeatures.IsSupportedHardWareISP()) {
				if (mAppData.getFocusArea() != null)
					mAppData.GetParam().setFocusAreas(mAppData.getFocusArea());
			} else {
				mAppData.GetParam().setFocusAreas(mAppData.getFocusArea());
			}
		}
	}
	
	/**
	 * Same null rule as for focus areas, applied to the metering area in AppData's focus data.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void _SetMeteringAreasIfSupported() {
		CameraLog.i(TAG, "[Photo] _SetMeteringAreasIfSupported(), bMeteringAreaSupported ==  " + bMeteringAreaSupported);
		if (bMeteringAreaSupported) {
			if (CameraFeatures.IsSupportedHardWareISP()) {
				if (mAppData.GetFocusData().getMeteringArea() != null)
					mAppData.GetParam().setMeteringAreas(mAppData.GetFocusData().getMeteringArea());
			} else {
				mAppData.GetParam().setMeteringAreas(mAppData.GetFocusData().getMeteringArea());
			}
		}
	}

	/**
	 * Focus areas are the only parameter this group sets; metering areas are set through the
	 * auto-exposure update instead.
	 */
	private void _UpdateCameraParametersPreference() {
		_SetAutoExposureLockIfSupported();
		_SetAutoWhiteBalanceLockIfSupported();
		_SetFocusAreasIfSupported();
	}

	/**
	 * Writes shutter-sound only when the stored value appears in the device's
	 * shutter-sounds-values list; any supported value other than on maps to off.
	 */
	private void _ShutterSoundPlay() {
		CameraLog.i(TAG, "[Photo] _ShutterSoundPlay()");
		String val = null;
		if( mAppData.GetComboPref() != null )
			val = mAppData.GetComboPref().getString("pref_setting_shutter_sound",
			                                        mActivity.getString(R.string.pref_setting_shutter_sound_default));
		if( val != null && Util.IsSupported(val, mAppData.GetParam().get("shutter-sounds-values")) )
		{
			if( val.equals("on") )
				mAppData.GetParam().set("shutter-sound", "on");
			else
				mAppData.GetParam().set("shutter-sound", "off");
		}
    }

	/**
	 * True only in the best-face module, where white balance is forced to auto.
	 */
	private boolean _InApplicableWB(){
		boolean val = false;
		if (((Camera)mActivity).IsBestFaceModule())
			val = true;
		return val;
	}
	
	/**
	 * An unsupported value leaves the device's current white balance in place.
	 */
	protected void _UpdateCameraParametersWhiteBalance(android.hardware.Camera.Parameters param) {
		String val = mAppData.GetComboPref().getString(
				"pref_setting_wb",
				mActivity.getString(R.string.pref_setting_wb_default));
		{
			if(_InApplicableWB())
				val = "auto";
			if (Util.IsSupported(val, param.getSupportedWhiteBalance())) {
				param.setWhiteBalance(val);
				CameraLog.i(TAG, "[Photo] set param wb = " + val);
			}
			else {
				val = param.getWhiteBalance();
			}
		}
	}

	private void _UpdateCameraParametersSceneMode(android.hardware.Camera.Parameters param) { return; }

	/**
	 * Mono, sepia and aqua groups each read their own tone preference; every other group uses the
	 * default tone. The result is applied only if the device lists it.
	 */
	protected void _UpdateCameraParametersColorEffect(android.hardware.Camera.Parameters param){
		String val = mAppData.GetComboPref().getString("pref_effect_group",mActivity.getString(R.string.pref_effect_group_default));
		String newVal = mActivity.getString(R.string.pref_effect_color_tone_default);
		if( val != null && val.equals("pref_effect_color_mono") )
			newVal = mAppData.GetComboPref().getString("pref_effect_color_mono",mActivity.getString(R.string.pref_effect_color_tone_default));
		else if( val != null && val.equals("pref_effect_color_sepia") )
			newVal = mAppData.GetComboPref().getString("pref_effect_color_sepia",mActivity.getString(R.string.pref_effect_color_tone_default));
		else if( val != null && val.equals("pref_effect_color_aqua") )
			newVal = mAppData.GetComboPref().getString("pref_effect_color_aqua",mActivity.getString(R.string.pref_effect_color_tone_default));
		if (Util.IsSupported(newVal, param.getSupportedColorEffects())) {
			param.setColorEffect(newVal);
			CameraLog.i(TAG, "[Photo] set param color effect = " + newVal);
		}
	}
	
	/**
	 * The WDR state is applied only when non-null and listed among the device's WDR values;
	 * otherwise a warning is logged.
	 */
	protected void _UpdateCameraParametersWDR(android.hardware.Camera.Parameters param) {
		if ( mAppData.GetWdrState() != null &&
				Util.IsSupported(mAppData.GetWdrState(),
				param.get("almero-wdr-mode-values")) ) {
			
			if(mAppData.GetWdrState() != null ) 
				param.set("almero-wdr-mode", mAppData.GetWdrState());
			else
				CameraLog.e(TAG, "[Photo] app data wdr state is null");
		}else
			CameraLog.w(TAG, "[Photo] is not supported wdr");
	}
	
	/**
	 * HDR is forced off whenever the device reports any HDR values.
	 */
	protected void _UpdateCameraParametersHDR(android.hardware.Camera.Parameters param) {
		if(!Util.checkNull(param.get("almero-hdr-values")))
		{
			param.set("almero-hdr", "off");
		}else
			CameraLog.w(TAG, "[Photo] is not supported hdr");
	}

	/**
	 * Does nothing in the 4648 test or without low-light support. In the normal module the back
	 * camera (id 0) turns low light on only when its preference is on and flash is auto or off,
	 * while the front camera needs only the preference; other modules turn it off. The ISO dim
	 * state follows each choice.
	 */
	protected void _UpdateCaemraParametersLLSonNormal(android.hardware.Camera.Parameters param){
		if(!mAppData.GetIs4648test() && CameraFeatures.IsSupportedLowLightShot())
		{
			if (((Camera)mActivity).IsNormalModule()) {
				String llsmode = mAppData.GetComboPref().getString("pref_setting_low_light",
						mActivity.getString(R.string.pref_setting_low_light_default));
				String flashmode = mAppData.GetComboPref().getString("pref_flash_mode_camera",
						mActivity.getString(R.string.pref_flash_mode_camera_default));
				if (GetCameraId() == 0) {	//Back Cam
					if (llsmode.equals("on") && (flashmode.equals("auto")||flashmode.equals("off"))) {
						CameraSettings.setLLSISOSetDim("on");
						param.set("almero-lls", "on");
					} else {
						CameraSettings.setLLSISOSetDim("off");
						param.set("almero-lls", "off");
					}
				}else {	//Front Cam
					if(llsmode.equals("on")){
						CameraSettings.setLLSISOSetDim("on");
						param.set("almero-lls", "on");
					} else {
						CameraSettings.setLLSISOSetDim("off");
						param.set("almero-lls", "off");
					}
				}
			}else{
				CameraSettings.setLLSISOSetDim("off");
				param.set("almero-lls", "off");
			}
		}
	}
	/**
	 * Only in the 4648 test: the ois-mode extra on enables OIS, any other non-null value disables
	 * it, and a missing extra changes nothing.
	 */
	protected void _UpdateCameraParameterOIS(android.hardware.Camera.Parameters parm){
	    	if(mAppData.GetIs4648test()){
    			Intent intent = mActivity.getIntent();
    			String str = null;
    			if (intent.getExtras() != null) {
    				Bundle Extras = intent.getExtras();
    				if (Extras != null) {
    					str = Extras.getString("ois-mode");
    					if (str != null) {
    						if(str.equals("on"))
    							parm.set("almero-ois-mode","enable");
    						else
    							parm.set("almero-ois-mode","disable");
    					}
    				}
    			}
    		}
	}
       /**
        * Mirrors the activity's IsLLS state when low-light shot is supported.
        */
       protected void _UpdateCameraParametersLLS(android.hardware.Camera.Parameters param){
		if( CameraFeatures.IsSupportedLowLightShot() ){
			if( ((Camera)mActivity).IsLLS() )
				param.set("almero-lls-mode", "on");
			else
				param.set("almero-lls-mode", "off");
		}
	}

	/**
	 * HFR and slow motion are switched off for still capture when HFR is supported.
	 */
	protected void _UpdateCameraParametersVideoHFR(android.hardware.Camera.Parameters param){
		if( CameraFeatures.IsSupportedVideoHFR() ){
			mAppData.GetParam().set("video-hfr", "off");
			CameraLog.w(TAG,"[Photo] _UpdateCameraParametersVideoHFR disable video-hfr in Photo");
			CameraLog.w(TAG,"[Photo] _UpdateCameraParametersVideoHFR mAppData.GetParam().getSupportedHfrSizes() " + android.hardware.VendorCamera.getSupportedHfrSizes(mAppData.GetParam()));
			mAppData.GetParam().set("video-slow-motion", "off");
			CameraLog.w(TAG,"[Photo] _UpdateCameraParametersVideoHFR disable video-slow-motion in Photo");
		}
	}

	protected void _UpdateCameraParametersShutterTimer(android.hardware.Camera.Parameters param){ return; }

	protected void _UpdateRemoteDataFlash(String flashMode){ return; }
	protected void _UpdateSmartCoverFlashResource(String flashMode){ return; }

	/**
	 * Resolves the flash mode from its preference. When the device supports it, the mode is forced
	 * off while preview is stopped and on becomes torch while recording, so on during a recording
	 * is set as torch; the remote hook is skipped in stopped, recording and snapshot states, and
	 * low-light dimming is switched off for on or torch. An unsupported preference sets off only
	 * when low-light shot is supported.
	 */
	protected void _UpdateCameraParametersFLASH(android.hardware.Camera.Parameters param){
	       String flashMode = mAppData.GetComboPref().getString(
	    		   "pref_flash_mode_camera",
	    		   mActivity.getString(R.string.pref_flash_mode_camera_default));
		CameraLog.w(TAG, "[Photo] flashMode = " + flashMode );
		List<String> supportedFlash = mAppData.GetParam().getSupportedFlashModes();
           if (Util.IsSupported(flashMode, supportedFlash)) {
                    if(mAppData.GetDeviceState() ==  AppData.PREVIEW_STOPPED )
                    {
					flashMode = "off";					
                    }
                
					else if(mAppData.GetDeviceState() ==  AppData.RECORDING_IN_PROGRESS )
					{
						if(flashMode.equals("on"))
							flashMode = "torch";
						_UpdateSmartCoverFlashResource(flashMode);
					}
					_UpdateSmartCoverFlashResource(flashMode);
					mAppData.GetParam().setFlashMode(flashMode);
					if((mAppData.GetDeviceState() !=  AppData.PREVIEW_STOPPED) && (mAppData.GetDeviceState() !=  AppData.RECORDING_IN_PROGRESS) && (mAppData.GetDeviceState() !=  AppData.SNAPSHOT_IN_PROGRESS)) 
						_UpdateRemoteDataFlash(flashMode);
					if(CameraFeatures.IsSupportedLowLightShot()){
						CameraSettings.SetFlashMode(flashMode);
						if(flashMode.equals("on") || flashMode.equals("torch"))
							CameraSettings.setLLSISOSetDim("off");
						}
					CameraLog.i(TAG, "[Photo] _UpdateCameraParametersFLASH flashMode:" + flashMode );
                	} else {
						CameraLog.i(TAG, "[Photo] _UpdateCameraParametersFLASH flashMode:null");
						if(CameraFeatures.IsSupportedLowLightShot()){
						  String value = "off";
						  mAppData.GetParam().setFlashMode(value);
						  CameraSettings.SetFlashMode(value);
						}
                	}			  
	}
	
	/**
	 * Applied only when the feature is enabled and the value appears in antibanding-values.
	 */
	protected void _UpdateCameraParametersAntiBanding(android.hardware.Camera.Parameters param) {
		String val = mAppData.GetComboPref().getString(
		  "pref_setting_anti_banding",
		  mActivity.getString(R.string.pref_setting_anti_banding_default));
		if (CameraFeatures.IsSupportedUsedAntiBanding()) {
			CameraLog.d(TAG, "[Photo] antibanding mAntiBanding = " + val);
			if( Util.IsSupported(val, param.get("antibanding-values") ))
			{
				param.set("antibanding", val);
			}
			else
				CameraLog.w(TAG, "[Photo] antibanding is not supported");
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void _setZSLMode(android.hardware.Camera.Parameters param, String mode){
		param.set("zsl", mode);
	}
	/**
	 * Returns early when the device lists no zsl-values or the call is missing. The picture-format
	 * preference on together with the tuning test intent forces ZSL off; otherwise the activity's
	 * IsZSLUsed decides, pairing camera-mode 1 with zsl on and camera-mode 0 with off.
	 */
	protected void _UpdateCameraParametersZSL(android.hardware.Camera.Parameters param) {
		try {
			if (param.get("zsl-values") == null) return;
		} catch (NoSuchMethodError e) {
			return;
		}
		String val = mAppData.GetComboPref().getString(
				"pref_setting_picture_format",
				mActivity.getString(R.string.pref_setting_picture_format_default));
		CameraLog.i(TAG, "_UpdateCameraParametersZSL, val = " + val);
		if (val.equals("on") && GetTunningTestIntent()) {
			CameraLog.i(TAG, "[Photo] unset zsl mode");
			param.set("camera-mode", 0);
			_setZSLMode(param, "off");
		} else if (((Camera)mActivity).IsZSLUsed()) {
			CameraLog.i(TAG, "[Photo] set zsl mode");
			param.set("camera-mode", 1);
			_setZSLMode(param, "on");
		} else {
			CameraLog.i(TAG, "[Photo] unset zsl mode");
			param.set("camera-mode", 0);
			_setZSLMode(param, "off");
		}
	}

	/**
	 * Writes an explicit burst count, used by the capture paths and SetupPreview.
	 */
	protected void _UpdateCameraParametersBurst(android.hardware.Camera.Parameters param,String val){
		param.set("snapshot-burst-num",val);	
	}

	/**
	 * Burst count is 20 only for burst shot without an IPL effect, best-face, beauty or text
	 * module, and 0 otherwise.
	 */
	protected void _UpdateCameraParametersBurst(android.hardware.Camera.Parameters param){
		if( ((Camera)mActivity).IsOnBurstShot() && !((Camera)mActivity).IsOnIPLEffect() && 
			!((Camera)mActivity).IsBestFaceModule() && !((Camera)mActivity).IsBeautyModule() 
			&& !((Camera)mActivity).IsTextModule())
		{	
			param.set("snapshot-burst-num", "20");
		}else{
			param.set("snapshot-burst-num", "0");
		}
	}

	/**
	 * Only below SDK level 19: the burst-sound feature flag selects disable, its absence selects
	 * enable.
	 */
	protected void _UpdateCameraParametersBurstSound(android.hardware.Camera.Parameters param){
		if( Build.VERSION.SDK_INT < 19 ){
			if(CameraFeatures.IsSupportedUsedBurstSound()){
				param.set("almero-burst-sound", "disable");
			}else{
				param.set("almero-burst-sound", "enable");		
			}
		}
	}

	/**
	 * With low-light support, the normal module with low light on and flash auto or off uses iso
	 * auto and dims the ISO setting; other cases use the stored ISO and undim it. An active
	 * low-light shot overrides to auto last. A null preference changes nothing, and a
	 * NoSuchMethodError is ignored.
	 */
	@SuppressLint("NewApi")
	protected void _UpdateCameraParametersISO(android.hardware.Camera.Parameters param){
		String val = mAppData.GetComboPref().getString(
				"pref_setting_iso",
				mActivity.getString(R.string.pref_setting_iso_default));
		if (!Util.checkNull(val)) {
			try {
				if (CameraFeatures.IsSupportedLowLightShot()) {
					String llsmode = mAppData.GetComboPref().getString("pref_setting_low_light",
					                                                   mActivity.getString(R.string.pref_setting_low_light_default));
					String flashmode = mAppData.GetComboPref().getString("pref_flash_mode_camera",
					                                                     mActivity.getString(R.string.pref_flash_mode_camera_default));
					if (((Camera)mActivity).IsNormalModule()) {
						if (llsmode.equals("on") &&
						(flashmode.equals("auto")||flashmode.equals("off"))) {
							if (CameraFeatures.IsSupportedLowLightShot()) {
								CameraSettings.setLLSISOSetDim("on");
							}
							param.set("iso", "auto");
						} else {
							if (CameraFeatures.IsSupportedLowLightShot()) {
								CameraSettings.setLLSISOSetDim("off");
							}
							param.set("iso", val);
						}
					} else {
						if (CameraFeatures.IsSupportedLowLightShot()) {
							CameraSettings.setLLSISOSetDim("off");
						}
						param.set("iso", val);
					}
					if (CameraFeatures.IsSupportedLowLightShot()) {
						if (((Camera)mActivity).IsLowLightShot()) {
							param.set("iso", "auto");
						}
					}
				} else {
					if (CameraFeatures.IsSupportedLowLightShot()) {
						CameraSettings.setLLSISOSetDim("off");
					}
					param.set("iso", val);
				}
			} catch (NoSuchMethodError e) {}
		}
	}
	/**
	 * Object tracking is on only for the focus-mode preference Object Tracking.
	 */
	protected void _UpdateCameraParametersOJT(android.hardware.Camera.Parameters param){
		String mObjectFocusMode = mAppData.GetComboPref().getString(
		  "pref_setting_focus_mode",
		  mActivity.getString(R.string.pref_setting_focus_mode_default));
		if( mObjectFocusMode != null && mObjectFocusMode.equals("Object Tracking") )
			param.set("almero-ojt", "on");
		else
			param.set("almero-ojt", "off");
	}
	
	/**
	 * Takes the focus mode from the layout control; if any exception is thrown while reading or
	 * setting it, the stored focus preference is used instead. The autofocus-move callback is then
	 * updated for the chosen mode.
	 */
	protected void _UpdateCameraParametersFocusMode(android.hardware.Camera.Parameters param){
		CameraLog.w(TAG,"[Photo] UpdateCameraParametersFocusMode");
		String mFocusMode = null;
		try{
			if(!Util.checkNull(GetLayoutControlObject())){
				mFocusMode = GetLayoutControlObject().GetFocusMode();
			}
			mAppData.GetParam().setFocusMode(mFocusMode);
		}catch(Exception e){
			mFocusMode = mAppData.GetComboPref().getString(
					"pref_focus_mode_status",
					mActivity.getString(R.string.pref_focus_mode_default));
			CameraLog.i(TAG, "[Photo] param.UpdateCameraParametersFocusMode + mode =  " + mFocusMode);
			mAppData.GetParam().setFocusMode(mFocusMode);
		}
		_updateAutoFocusMoveCallback(mFocusMode);
	}

	/**
	 * continuous-picture installs the move callback, any other mode removes it, and a null mode
	 * leaves it unchanged.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void _updateAutoFocusMoveCallback(String mFocusMode) {
		if (mFocusMode != null ){
			if (mFocusMode.equals("continuous-picture")) {
				mAppData.GetDevice().setAutoFocusMoveCallback(
						(AutoFocusMoveCallback) mAutoFocusMoveCallback);
			} else {
				mAppData.GetDevice().setAutoFocusMoveCallback(null);
			}
		}
		
	}

	/**
	 * Area metering comes from the photometry preference or, with long-tap AF/AE lock, from focus
	 * states 6 and 7. It is replaced by the default photometry value plus metering areas, both
	 * applied only if that value is listed in auto-exposure-values.
	 */
	protected void _UpdateCameraParametersAutoExposure(android.hardware.Camera.Parameters param){
		CameraLog.d(TAG, "_UpdateCameraParametersAutoExposure auto exposure param " + param.get("auto-exposure")); 
		String val = mAppData.GetComboPref().getString(
		   "pref_setting_photometry",
		   mActivity.getString(R.string.pref_setting_photometry_default));
		boolean needToSetMeteringAreas = false;
		// long tap AF/AE lock meters on the focused area
		if (CameraFeatures.IsSupportedUsedGestureLongTapAfAeLock() && !Util.checkNull(GetLayoutControlObject())) {
			if (GetLayoutControlObject().GetFocusState() == 6
				|| GetLayoutControlObject().GetFocusState() == 7) {
				val = "area-metering";
			}
		}
		CameraLog.d(TAG, "_UpdateCameraParametersAutoExposure mExposure "+ val);
		if(val.equals("area-metering"))
		{
			needToSetMeteringAreas = true;
			val = mActivity.getString(R.string.pref_setting_photometry_default);
		}
		if(Util.IsSupported(val, param.get("auto-exposure-values")))
		{
			if(needToSetMeteringAreas)
				_SetMeteringAreasIfSupported();
			param.set("auto-exposure", val);
		}else
			CameraLog.w(TAG, "[Photo] is not supported mExposure");
    }
	
	/**
	 * Applied only when the preference value is listed among the device's antishake values.
	 */
	protected void _UpdateCameraParametersAntiShake(android.hardware.Camera.Parameters param){
		String val = mAppData.GetComboPref().getString(
		   "pref_setting_anti_shake",
		   mActivity.getString(R.string.pref_setting_anti_shake_default));
		CameraLog.w(TAG, "[Photo] mAntiShake = " + val);
		if(Util.IsSupported(val, param.get("almero-antishake-values")))
			param.set("almero-antishake", val);
		else
			CameraLog.w(TAG, "[Photo] is not supported antishake");
	}

	protected void _UpdateCameraParametersBeauty(android.hardware.Camera.Parameters param){
		return;
	}

	/**
	 * Maps each effect-group preference to an IPL mode when the activity supports IPL; an unlisted
	 * group leaves the mode untouched.
	 */
	protected void _UpdateCameraParametersIPLEffects(android.hardware.Camera.Parameters param) {
		String val = mAppData.GetComboPref().getString( "pref_effect_group",
				mActivity.getString(R.string.pref_effect_group_default));
		if ( (((Camera)mActivity).IsIPLEffectSupport())
				&& val != null) {
			if (val.equals("pref_effect_water_color_pencil")) {
				mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-sketch-c");
			}
			else if (val.equals("pref_effect_poster_color")) {
				mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-poster-cartoon-c");
			}
			else if (val.equals("pref_effect_poster_b_n_w")) {
				mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-poster-cartoon-m");
			}
			else if (val.equals("pref_effect_neon")) {
				mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-neon");
			}
			else if (val.equals("pref_effect_embossing")) {
				mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-emboss");
			}
			else if (val.equals("pref_effect_dot_color")) {
				mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-color-dot-wht");
			}
			else if (val.equals("pref_effect_dot_b_n_w")) {
				mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-mono-dot");
			}
			else if (val.equals("pref_effect_none")) {
				mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-off");
			}
		}
	}
	/**
	 * Outside the text module the IPL mode is reset to off; since _SetCameraParameters runs this
	 * before the IPL-effect step, a mask with both bits ends with the effect mapping.
	 */
	protected void _UpdateCameraParametersText(android.hardware.Camera.Parameters param) {
		if ( (!((Camera)mActivity).IsTextModule()) )
		{
			mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-off");
		}
	}
	/**
	 * Tells the layout the color-extraction mode; for any mode other than off, each non-null RGB
	 * component is copied into the parameters, and the mode itself is written whenever the feature
	 * exists.
	 */
	protected void _UpdateCameraParametersColorExtract(android.hardware.Camera.Parameters param) {
		if (CameraFeatures.IsSupportedColorExtraction() ) {
			String mode = mAppData.GetComboPref().getString(
			        "pref_effect_color_extraction",
			        mActivity.getString(R.string.pref_effect_color_extraction_default));
			CameraLog.w(TAG, "[Photo] [CE] _UpdateCameraParametersColorExtract) : colorExtractionMode = " + mode);
			if (!Util.checkNull(GetLayoutControlObject())) {
				GetLayoutControlObject().SetColorExtractionUpdateMode(mode);
			}
			else {
				CameraLog.w(TAG, "[Photo] [CE] _UpdateCameraParametersColorExtract) : LayoutControlObject is null " );
			}

			if (!mode.equals("off")) {
				CameraLog.w(TAG, "[Photo] mode = " + mode);
				CameraLog.w(TAG, "[Photo] R = " + mAppData.getRGB_R());
				CameraLog.w(TAG, "[Photo] G = " + mAppData.getRGB_G());
				CameraLog.w(TAG, "[Photo] B = " + mAppData.getRGB_B());
				if( !Util.checkNull(mAppData.getRGB_R()) )
					mAppData.GetParam().set("almero-colorextraction-rgb-r", mAppData.getRGB_R());
				if( !Util.checkNull(mAppData.getRGB_G()) )
					mAppData.GetParam().set("almero-colorextraction-rgb-g", mAppData.getRGB_G());
				if( !Util.checkNull(mAppData.getRGB_B()) )
					mAppData.GetParam().set("almero-colorextraction-rgb-b", mAppData.getRGB_B());
			}
			mAppData.GetParam().set("almero-colorextraction", mode);
		}
	}

	protected void _UpdateCameraParametersSoundPlay(android.hardware.Camera.Parameters param) {
		_ShutterSoundPlay();
	}

	/**
	 * Turns the remote mode off; reached once through the one-shot bActRemoteZoomParam.
	 */
	protected void _UpdateActRemoteZoomParameters(android.hardware.Camera.Parameters param){
		param.set("almero-remote", "off");
	}

	/**
	 * Only for the front camera (id 1) with the mirror preference off: orientation 90 or 270 flips
	 * horizontally, and any other value, including -1, flips vertically. Every other case turns
	 * snapshot flipping off.
	 */
	private void _UpdateCameraParameterFrontCameraFlipForSnapshot(android.hardware.Camera.Parameters parm){
	
		if( (mAppData.GetComboPref().getString("pref_setting_mirror",mActivity.getString(R.string.pref_setting_mirror_default))
			.equals("off")) && (CameraSettings.GetCameraId() == 1) ){
			if(GetOrientation() == 90 || GetOrientation() == 270){
				parm.set("snapshot-picture-flip","flip-h");
				CameraLog.i(TAG, "_UpdateCameraParameterFrontCameraFlipForSnapshot snapshot-picture-flip flip-h");
			}	
			else{
				parm.set("snapshot-picture-flip","flip-v");
				CameraLog.i(TAG, "_UpdateCameraParameterFrontCameraFlipForSnapshot snapshot-picture-flip flip-v");
			}
		}
		else{
			parm.set("snapshot-picture-flip","off");
			CameraLog.i(TAG, "_UpdateCameraParameterFrontCameraFlipForSnapshot snapshot-picture-flip off");
		}
	}
	
	protected void _UpdateCameraParameterASM(android.hardware.Camera.Parameters parm){
		CameraFeatures.IsSupportedIAMode();
	}
	
	/**
	 * Applies every update whose bit is set in what, in the fixed order below, to AppData's
	 * Parameters and pushes them with one setParameters call; -1 sets all bits, so it applies
	 * everything. It is synchronized on this because the startup thread and the handler thread
	 * both call it. Without a device or parameters nothing happens. A setParameters failure is
	 * rethrown in eng mode and only logged otherwise.
	 */
	protected void _SetCameraParameters(long what) {
		CameraLog.i(TAG, "[Photo] _SetCameraParameters() :: updateSet = " + what);
		synchronized (this) {
			if( mAppData.GetDevice() == null || mAppData.GetParam() == null )
				return;
			android.hardware.Camera.Parameters mParam = mAppData.GetParam();
			if ((AppData.UPDATE_PARAM_INITIALIZE & what) != 0)
				_UpdateCameraParametersInitialize(mParam);
			if ((AppData.UPDATE_PARAM_PREFERENCE & what)!= 0)
				_UpdateCameraParametersPreference();
			if ((AppData.UPDATE_PARAM_PICTURESIZE & what)!= 0)
				_UpdateCameraParametersPictureSize(mParam);
			if ((AppData.UPDATE_PARAM_VIDEOSIZE & what)!= 0)
				_UpdateCameraparametersVideoSize(mParam);
			if ((AppData.UPDATE_PARAM_JPEG_QUALITY & what)!= 0)
				_UpdateCameraParametersJpegQuality(mParam);
			if ((AppData.UPDATE_PARAM_ZOOM & what) != 0)
				_UpdateCameraParametersZoom(mParam);
			if ((AppData.UPDATE_PARAM_BRIGHTNESS & what) != 0)
				_UpdateCameraParametersBrightness(mParam);
			if ((AppData.UPDATE_PARAM_WHITE_BALANCE & what) != 0)
				_UpdateCameraParametersWhiteBalance(mParam);
			if ((AppData.UPDATE_PARAM_SCENE_MODE & what)!= 0)
				_UpdateCameraParametersSceneMode(mParam);
			if ((AppData.UPDATE_PARAM_COLOR_EFFECT & what)!= 0)
				_UpdateCameraParametersColorEffect(mParam);
			if ((AppData.UPDATE_PARAM_ZSL_MODE & what)!= 0)
				_UpdateCameraParametersZSL(mParam);
			if ((AppData.UPDATE_PARAM_WDR & what) != 0 )
				_UpdateCameraParametersWDR(mParam);
			if ((AppData.UPDATE_PARAM_HDR & what) != 0 )
				_UpdateCameraParametersHDR(mParam);
			if ((AppData.UPDATE_PARAM_FLASH & what) != 0 )
				_UpdateCameraParametersFLASH(mParam);
			 if ((AppData.UPDATE_PARAM_ANTI_BANDING & what) != 0)
				_UpdateCameraParametersAntiBanding(mParam);
			if ((AppData.UPDATE_PARAM_OJT & what) != 0)
				_UpdateCameraParametersOJT(mParam);
			if ((AppData.UPDATE_PARAM_FOCUS_MODE & what)!= 0)
				_UpdateCameraParametersFocusMode(mParam);
			if ((AppData.UPDATE_PARAM_AUTO_EXPOSURE & what)!= 0)
				_UpdateCameraParametersAutoExposure(mParam);
			if ((AppData.UPDATE_PARAM_ANTI_SHAKE & what)!= 0)
				_UpdateCameraParametersAntiShake(mParam);
			if ((AppData.UPDATE_PARAM_COLOR_EXTRACT & what) != 0)
				_UpdateCameraParametersColorExtract(mParam);
			if ((AppData.UPDATE_PARAM_SOUND_PLAY & what) != 0)
				_UpdateCameraParametersSoundPlay(mParam);
			if ((AppData.UPDATE_PARAM_BEAUTY & what) != 0)
				_UpdateCameraParametersBeauty(mParam);
			if ((AppData.UPDATE_PARAM_TEXT & what) != 0)
				_UpdateCameraParametersText(mParam);
			if ((AppData.UPDATE_PARAM_IPL_EFFECT & what) != 0)
				_UpdateCameraParametersIPLEffects(mParam);
			if( ( AppData.UPDATE_PARAM_REMOTE_ZOOM_ENABLE & what) != 0)
			{
				if( _GetActRemoteZoomParam() )
				{
					_UpdateActRemoteZoomParameters(mParam);
					_SetActRemoteZoomParam(false);
				}
			}
			if( ( AppData.UPDATE_PARAM_BURST_SHOT & what) != 0)
			{
				_UpdateCameraParametersBurst(mParam);
			}
			if( ( AppData.UPDATE_PARAM_ISO & what) != 0)
			{
				_UpdateCameraParametersISO(mParam);
			}
			if( ( AppData.UPDATE_PARAM_BURST_SOUND & what) != 0)
			{
				_UpdateCameraParametersBurstSound(mParam);
			}
			if( ( AppData.UPDATE_PARAM_MIRROR  & what) != 0)
			{
				_UpdateCameraParameterFrontCameraFlipForSnapshot(mParam);
			}
			if( ( AppData.UPDATE_PARAM_AUTO_SCENE_MODE & what) != 0)
			{
				_UpdateCameraParameterASM(mParam);
			}
			if((AppData.UPDATE_PARAM_LLS & what)!=0)
			{
				_UpdateCameraParametersLLS(mParam);
			}
			if((AppData.UPDATE_PARAM_VIDEO_HFR & what)!=0)
			{
				_UpdateCameraParametersVideoHFR(mParam);
			}
			if((AppData.UPDATE_PARAM_LLS_ON_NORMAL & what)!=0)
			{
				_UpdateCaemraParametersLLSonNormal(mParam);
			}
			if((AppData.UPDATE_PARAM_OIS & what)!=0)
			{
				_UpdateCameraParameterOIS(mAppData.GetParam());
			}
			if((AppData.UPDATE_PARAM_SHUTTER_TIMER & what)!=0)
			{
				_UpdateCameraParametersShutterTimer(mAppData.GetParam());
			}
	
			// Logging flattens the parameters; a ConcurrentModificationException there is logged
			// so the apply still proceeds.
			try{
				CameraLog.i(TAG, "[Photo] set parameters :: mParameters.toString() = " + mAppData.GetParam().flatten());
			}catch(ConcurrentModificationException e){
				CameraLog.e(TAG, "[Photo] Parameter flatten concurrentModificationException " + e);
			}
			if( mAppData.GetDevice() != null ){
				try{
				mAppData.GetDevice().setParameters(mAppData.GetParam());
				}catch(Exception e)
				{
					if(Util.IsEngMode())
						throw new RuntimeException("[Photo] device set parameters exception", e);
					else
						CameraLog.e(TAG, "[Photo] set parameters exception = " + e);
				}
			}
			
		}
	}
	
	/**
	 * Reloads parameters from the device before the single key change, so AppData's copy is
	 * replaced and any unpushed edits in it are dropped.
	 */
	protected void _SetCameraParameter(String key, String value) {
		if(mAppData.GetDevice() != null) {
			mAppData.SetParam(mAppData.GetDevice().getParameters());
			mAppData.GetParam().set(key, value);
			mAppData.GetDevice().setParameters(mAppData.GetParam());
		}
	}

	
	/**
	 * Recomputes display rotation and both orientations for iCameraId.
	 */
	protected void _SetDisplayOrientation() {
		CameraLog.i(TAG, "[Photo] _SetDisplayOrientation()");
		iDisplayRotation = Util.GetDisplayRotation(mActivity);
		iDisplayOrientation = Util.GetDisplayOrientation(iDisplayRotation, iCameraId);
		iCameraDisplayOrientation = Util.GetDisplayOrientation(0, iCameraId);
	}

	protected void _SetOneShotPreviewCallBack(){
		CameraLog.i(TAG, "[Photo] _SetOneShotPreviewCallBack()");
		mAppData.GetDevice().setOneShotPreviewCallback(mOneShotPreviewCallback);
	}

	
	protected void _SetPreviewCallBack(){
		CameraLog.i(TAG, "[Photo] _SetPreviewCallBack()");
	}

	protected void _SetAutoFocusCallback(){
		// The autofocus callback is registered only when focus areas are supported.
		if (bFocusAreaSupported) {
			CameraLog.i(TAG, "[Photo] _SetAutoFocusCallback()");
			mAppData.GetDevice().setAutoFocusCallback(mAutoFocusCallback);
		}
	}
	
	protected void _SetLLSNotifyCallback()
	{
		// Skipped in the 4648 test and when low light is unsupported or its callback is null.
		if(!mAppData.GetIs4648test()) {
			if( CameraFeatures.IsSupportedLowLightShot() && (mLLSNotifyCallback != null) ){
				CameraLog.i(TAG, "[Photo] _SetLLSNotifyCallback()");
				mAppData.GetDevice().setLLSNotifyCallback(mLLSNotifyCallback);
			}
		}
	}

	protected void _UpdatePreferenceRemoteOnly(){
		CameraLog.i(TAG, "[Photo] _UpdatePreferenceRemoteOnly()");
	}
	
	/**
	 * Stops any running preview, re-registers error, focus, one-shot and low-light callbacks,
	 * applies every parameter, fixes orientation and the preview target, then starts preview
	 * asynchronously and marks PREVIEW_ACTIVE. It is called from both the startup thread and the
	 * handler thread.
	 */
	protected void _StartPreview() {
		CameraLog.i(TAG, "[Photo] _StartPreview");
		if( mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED)
			_StopPreview();		
		mAppData.GetDevice().setErrorCallback(mErrorCallback);
		_SetAutoFocusCallback();
		_SetOneShotPreviewCallBack();
		_SetPreviewCallBack();
		_SetLLSNotifyCallback();
		_SetCameraParameters(-1);
		_SetDisplayOrientation();
		if( ApiHelper.HAS_SURFACE_TEXTURE ) {
			CameraScreenNail cameraScreenNail = (CameraScreenNail)mActivity.mCameraScreenNail;
			// After the stop step above the state is PREVIEW_STOPPED at this point, so size and
			// texture are set up on each call.
			if( ( mSurfaceTexture == null) || ( mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED) )	
			{
				android.hardware.Camera.Size s = mAppData.GetParam().getPreviewSize();
				// A zero preview dimension shows error 101 and returns, leaving the state
				// PREVIEW_STOPPED.
				if( ( s.width == 0 ) || ( s.height == 0 ) )
				{
					CameraLog.e(TAG, "_StartPreview() size.width or size.width is 0");
					_ShowErrorAndFinish(101, 0);
					return;
				}else{
					// For 90 or 270 degrees the screen nail gets swapped dimensions: a 1280x720
					// preview at 90 becomes 720x1280.
					if( (iCameraDisplayOrientation % 180) == 0 )
						cameraScreenNail.setSize(s.width, s.height);
					else
						cameraScreenNail.setSize(s.height, s.width);
				}
				mActivity.NotifyScreenNailChanged();
				cameraScreenNail.acquireSurfaceTexture();
				mSurfaceTexture = cameraScreenNail.getSurfaceTexture();
			}
			mAppData.GetDevice().setDisplayOrientation(iCameraDisplayOrientation);
			mAppData.GetDevice().setPreviewTextureAsync(mSurfaceTexture);
		} else {
			mAppData.GetDevice().setDisplayOrientation(iDisplayOrientation);
			mAppData.GetDevice().setPreviewDisplayAsync(mCameraSurfaceHolder);
		}
		StartPreviewStartPerformTest();
		// If the start fails, the camera is closed before the exception is rethrown.
		try {
			mAppData.GetDevice().startPreviewAsync();
		} catch (Throwable ex) {
			_CloseCamera();
			throw new RuntimeException("startPreview failed", ex);
		}
		mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
	}

	/**
	 * stopPreview is called only for a non-stopped state and its exceptions are logged; the state
	 * becomes PREVIEW_STOPPED even without a device.
	 */
	protected void _StopPreview() {
		CameraLog.i(TAG, "[Photo] _StopPreview");
		if (mAppData.GetDevice() != null) {
			if( mAppData.GetDeviceState()!=AppData.PREVIEW_STOPPED)
			{
				try {
					mAppData.GetDevice().stopPreview();						
				}catch(Exception e){
					CameraLog.i(TAG, "[Photo] camera device stop preview exception");
				}
			}
		}
		mAppData.SetDeviceState(AppData.PREVIEW_STOPPED); //preview stopped
	}

	protected void _CloseRemoteShotOnly(){
		CameraLog.i(TAG, "[Photo] _CloseRemoteShotOnly");
	}

	/**
	 * Detaches every listener before releasing the device through CameraHolder, then clears
	 * AppData's device and marks preview stopped. Without a device nothing happens.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void _CloseCamera() {
		CameraLog.i(TAG, "[Photo] _CloseCamera");
		if(mAppData.GetDevice() != null) {
			_CloseRemoteShotOnly();
			mAppData.GetDevice().setZoomChangeListener(null);
			mAppData.GetDevice().setOneShotPreviewCallback(null);
			mAppData.GetDevice().setErrorCallback(null);
			mAppData.GetDevice().setAutoFocusCallback(null);
			mAppData.GetDevice().setAutoFocusMoveCallback(null);
			if( ApiHelper.HAS_FACE_DETECTION ) {
				mAppData.GetDevice().setFaceDetectionListener(null); 
			}
			if (ApiHelper.HAS_LLSNOTIFICATION ) {
				mAppData.GetDevice().setLLSNotifyCallback(null);
			}
			mErrorCallback.setCbListener(null);
			CloseCameraStartPerformTest();
			CameraHolder.instance().release();
			CloseCameraDonePerformTest();
			mAppData.SetDevice(null);
			mAppData.SetDeviceState(AppData.PREVIEW_STOPPED);
		}
	}

	/**
	 * Reads the capability flags from a fresh parameter snapshot; the same snapshot, kept in
	 * mInitialParams, feeds preference loading and focus setup.
	 */
	protected void _InitializeCapabilities() {
		CameraLog.i(TAG, "[Photo] _InitializeCapabilities");
		mInitialParams = mAppData.GetDevice().getParameters();
		bFocusAreaSupported = Util.IsFocusAreaSupported(mInitialParams);
		bMeteringAreaSupported = Util.IsMeteringAreaSupported(mInitialParams);
		bAeLockSupported = Util.IsAELockSupported(mInitialParams);
		bAwbLockSupported = Util.IsAWBLockSupported(mInitialParams);
	}
	
	/**
	 * The intent's facing extra wins; -1 means none was given, so the stored preference is used.
	 */
	protected int _GetPreferredCameraId(ComboPreferences preferences)
	{
		int camId = Util.GetCameraFacingIntentExtras(mActivity);
		if (camId == -1) {
			camId = CameraSettings.ReadPreferredCameraId(preferences);
		}
		return camId;
	}
	
	/**
	 * For the select-sensor extra, main stores camera id 0 and sub stores id 1, while other values
	 * keep the stored id. The per-camera setup from _CreateConfigurations is then repeated for
	 * that id and the 4648 test flag is set, so later calls skip this block.
	 */
	private void _Check4648TestCameraId()
	{
		Intent intent = mActivity.getIntent();
		String extraValue_sensor = null;
		if (intent.getExtras() != null) {
			Bundle senExtras = intent.getExtras();
			if (senExtras != null) {
				extraValue_sensor = senExtras.getString("select-sensor");
				if (extraValue_sensor != null && !mAppData.GetIs4648test()) {
					if (extraValue_sensor.equals("main"))
						CameraSettings.WritePreferredCameraId(mAppData.GetComboPref(), 0);
					else if (extraValue_sensor.equals("sub"))
						CameraSettings.WritePreferredCameraId(mAppData.GetComboPref(), 1);
					iCameraId = CameraSettings.ReadPreferredCameraId(mAppData.GetComboPref());
					mAppData.GetComboPref().SetLocalId(mActivity, iCameraId);
					mAppData.GetComboPref().SetVolatileDataIdx(((Camera)mActivity).GetVolatileData(), iCameraId);
					CameraSettings.SetCameraId(iCameraId);
					CameraSettings.UpgradeLocalPreferences(mAppData.GetComboPref().GetLocal());
					Thumbnail.SetStorageLocationDir(CameraSettings.ReadPreferredStorageLocation(mAppData.GetComboPref()));
					mAppData.SetIs4648test(true);
				}
			}
		}
	}

	/**
	 * Prepares storage and preferences for the preferred camera: default storage directory if none
	 * is set, global preference upgrade, camera id, per-camera local and volatile preference
	 * slots, storage location, then the select-sensor override.
	 */
	private void _CreateConfigurations() {
		CameraLog.i(TAG, "[Photo] _CreateConfigurations()");
		if (Storage.GetDirPath() == null) {
			Storage.SetDirPath(Storage.DEFAULT_INTERNAL_DIR);
		}
		CameraSettings.UpgradeGlobalPreferences(mAppData.GetComboPref().GetGlobal());
		iCameraId = _GetPreferredCameraId(mAppData.GetComboPref());
		mAppData.GetComboPref().SetLocalId(mActivity, iCameraId);
		mAppData.GetComboPref().SetVolatileDataIdx(((Camera)mActivity).GetVolatileData(), iCameraId);
		CameraSettings.SetCameraId(iCameraId);
		CameraSettings.UpgradeLocalPreferences(mAppData.GetComboPref().GetLocal());
		Thumbnail.SetStorageLocationDir(CameraSettings.ReadPreferredStorageLocation(mAppData.GetComboPref()));
		_Check4648TestCameraId();
	}

	private void _LoadCameraPreferences() {
		CameraLog.i(TAG, "[Photo] _LoadCameraPreferences");
		// Builds the preference group from mInitialParams, so it reflects the capabilities read
		// most recently.
		CameraSettings settings = new CameraSettings(mActivity, mInitialParams);
		mAppData.SetPreferenceGroup(settings.GetPreferenceGroup(R.xml.camera_preferences));
	}

	// ReleaseHandler msg
	private void _ReleaseHandler()
	{
		// Removes pending startup and parameter messages; MSG_START_CAMERA_MODE,
		// MSG_CAMERA_DISABLED, MSG_CAMERA_CRASHED, MSG_SD_CARD_REMOVED,
		// MSG_ERROR_POPUP_FINAL_ACTION and MSG_GOTO_QUICKVIEW_DELAY stay queued, and
		// MSG_ACTIVITY_FINISH is handled by _ResetIdleTimer.
		CameraLog.i(TAG, "[Photo] ReleaseHandler()");
		mHandler.removeMessages(MSG_SET_ONE_SHOT_CALLBACK);
		mHandler.removeMessages(MSG_SET_CAMERA_PARAMETERS_WHEN_IDLE);
		mHandler.removeMessages(MSG_CHECK_DISPLAY_ORIENTATION);
		mHandler.removeMessages(MSG_ENABLE_SHUTTER_BUTTON);
		mHandler.removeMessages(MSG_INITIALIZE_AFTER_DEVICE_OPEN);
		mHandler.removeMessages(MSG_CAMERA_PREVIEW_LAUNCH_OPERATION);
		mHandler.removeMessages(MSG_CAMERA_OPEN_FAIL);
		mHandler.removeMessages(MSG_START_CAMERA_READY);
	}

	private void _ClearScreenOnFlag() {
		final Window window = mActivity.getWindow();
		if( window != null )
		{
			// The keep-screen-on flag is cleared only if set, and _AddScreenOnFlag adds it only if
			// missing.
			if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
				window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	protected void _AddScreenOnFlag() {
		Window window = mActivity.getWindow();
		if (window != null && ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0)) {
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	protected void _ResetIdleTimer() {
		CameraLog.i(TAG, "[Photo] _ResetIdleTimer()");
		mHandler.removeMessages(MSG_ACTIVITY_FINISH);
	}

	protected void _KeepIdleTimerOnAwhile() {
		CameraLog.i(TAG, "[Photo] _KeepIdleTimerOnAwhile()");
		// Each call pushes the deadline back: 120000 ms is 2 minutes without interaction before
		// MSG_ACTIVITY_FINISH ends the activity.
		mHandler.removeMessages(MSG_ACTIVITY_FINISH);
		// idle timer for ACTIVITY_FINISH will be reset as long as there
		// is a user interaction.
		mHandler.sendEmptyMessageDelayed(MSG_ACTIVITY_FINISH, 120000);		
	}

	private void _SetupIntentCaptureParams()
	{
       	// Reads the caller's output uri, crop request and requested resolution; without extras the
       	// resolution stays -1 and AppData is untouched.
       	mAttachWidth = -1;
        	mAttachHeight = -1;
		Bundle myExtras = mActivity.getIntent().getExtras();
		if( myExtras != null )
		{
			mAppData.SetSaveUri((Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT));
		  	mAppData.SetCropValue(myExtras.getString("crop"));                
			mAttachWidth = myExtras.getInt("resolution-width", -1);
			mAttachHeight = myExtras.getInt("resolution-height", -1);
			if( mAttachWidth != -1 && mAttachHeight != -1)
			{
				CameraLog.d(TAG, "[Photo] _SetupIntentCaptureParams : w x h" + mAttachWidth + " x " + mAttachHeight);				
			}
		}
	}

	private void _ClearCameraMode(){
		// Parameters are dropped first, so _SetCameraParameters does nothing until they are read
		// again.
		mAppData.SetParam(null);
		_StopPreview();
	}

	protected void _StartVideoMode() {
		// In shot mode the recorder reference is dropped before the camera restarts.
		if (GetShotMode()) {
			mVideoRecord = null;
		}
	}

	/**
	 * Synchronous, single-thread version of the startup sequence, used after recording stops. It
	 * runs only when the activity is not paused and preview is stopped; open failures post the
	 * same messages as the thread. It ends by posting UI initialization, launch and orientation
	 * messages and leaving shot mode.
	 */
	protected void _StartCameraMode() {
		if(!mActivity.mPaused)
		{
			_StartVideoMode();
			if( mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED)
			{
				try
				{
					if( mAppData.GetDevice() == null ) 
						mAppData.SetDevice(Util.OpenCamera(mActivity, iCameraId));
				}
				catch(CameraHardwareException e) 
				{ 
					CameraLog.d(TAG, "[Photo] CameraHardwareException() "); 
					mHandler.sendEmptyMessage(MSG_CAMERA_OPEN_FAIL);
					return; 
				}catch(CameraDisabledException e){ 
					CameraLog.d(TAG, "[Photo] CameraDisabledException() "); 
					mHandler.sendEmptyMessage(MSG_CAMERA_DISABLED);
					return; 
				}catch(CameraAppCrashException e){
					CameraLog.d(TAG, "[Photo] CameraAppCrashException() "); 
					mHandler.sendEmptyMessage(MSG_CAMERA_CRASHED);
					return; 
				}
				OnCreateCameraScreenNail();
				try {
					Util.Enable4kResolution(mAppData);
				} catch(Exception e) {
					mHandler.sendEmptyMessage(MSG_CAMERA_OPEN_FAIL);
					return;
				}
				_InitializeCapabilities();
				mAppData.SetParam(mAppData.GetDevice().getParameters());
				_SetCameraParameters(-1);	
				_SetPreviewFrameLayoutAspectRatio();
				mHandler.sendEmptyMessage(MSG_INITIALIZE_AFTER_DEVICE_OPEN);	
				_InitializeMiscControls();
				_StartPreview();
				if( !Util.checkNull(GetLayoutControlObject()) )
					GetLayoutControlObject().InitFocusParm(mInitialParams);
				mHandler.sendEmptyMessage(MSG_CAMERA_PREVIEW_LAUNCH_OPERATION);
				mHandler.sendEmptyMessage(MSG_CHECK_DISPLAY_ORIENTATION);
				SetShotMode(false);
			}
		}	
	}

	/**
	 * Shows the fatal popup, then 1000 ms later MSG_ERROR_POPUP_FINAL_ACTION clears the popup
	 * state and finishes the activity.
	 */
	protected void _ShowErrorAndFinish(int errorId, int showTime) {
		CameraLog.i(TAG, "[Photo] ShowErrorAndFinish() :: stateId = " + errorId);
		Util.ShowFatalErrorAndFinish(mActivity, errorId, showTime);
		if( mHandler != null )
			mHandler.sendEmptyMessageDelayed(MSG_ERROR_POPUP_FINAL_ACTION, 1000);
	}
	
	protected boolean _OnRecordBackPressed()
	{
		return mVideoRecord == null ? false : mVideoRecord.OnBackPressed();
	}

	/**
	 * Gestures are enabled and keys unblocked only in full screen; this is also the only place
	 * that clears bSkipFlingAfterRecord.
	 */
	@Override
	public void OnFullScreenChanged(boolean full) {
		CameraLog.i(TAG, "[Photo] OnFullScreenChanged()");
	       bSkipFlingAfterRecord = false;
		if(mPreviewGestures != null)
			mPreviewGestures.SetEnable(full);
		bkeyABlock = !full;
		if(!Util.checkNull(GetLayoutControlObject()))
			GetLayoutControlObject().OnFullScreenChanged(full);
	}

	/**
	 * Writes one key straight to the device through _SetCameraParameter.
	 */
	@Override
	public void SetParameter(String key, String value) {
	    	CameraLog.i(TAG, "[Photo] setParameter + name =  " + key + "value =  " + value );
		_SetCameraParameter(key, value);
	}

	@Override
	public void SetParameter(String key, int value) {
	    	CameraLog.i(TAG, "[Photo] setParameter + name =  " + key + "value =  " + value );
	}

	@Override
	public void SetParameter(long what, int value) { }

       @Override
	public void SetParameter(long what) {
		_SetCameraParameters(what);
	}
	
	/**
	 * Capture codes 1, 2, 4 and 5 go to OperCapture when storage remains. With no storage left a
	 * capture cycle is simulated: state SNAPSHOT_IN_PROGRESS, onCaptureComplete, back to
	 * PREVIEW_ACTIVE, then a storage refresh. Other codes change focus, OIS, brightness or zoom
	 * parameters, or start a smooth zoom.
	 */
	@Override
	public void SetOperHandler(int what, int subvalue) {
		switch(what)
		{
			case 1:
			case 2:
			case 4:
			case 5:
				if (StorageFactory.GetInstance().getRemainStorageState()) {
					OperCapture(what,subvalue);
					if(!bkeyABlock)
					{
						// The processing dialog appears only while keys are unblocked, for effect
						// captures or low-light normal shots outside burst.
						if( ((Camera)mActivity).IsEffectPopup() ||
								( (((Camera)mActivity).IsOnLLSonNormal()) && !mAppData.isBurstState() ) )
						{
							_ShowEffectedDialog();
						}
					}
				} else {
					mAppData.SetDeviceState(AppData.SNAPSHOT_IN_PROGRESS);
					onCaptureComplete();
					mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
					StorageFactory.GetInstance().updateStorage(mAppData);
				}
				// Recorded even when storage was full, for the focus check after capture
				// completes.
				iCaptureMode = what;
				break;
			case SET_CHAGNE_MANUAL_FOCUS:
				CameraLog.d(TAG, "[Photo] [CE] SetOperHandler() : SET_CHAGNE_MANUAL_FOCUS : " + subvalue );
				iMFValue = subvalue;
				_SetCameraParameters(AppData.UPDATE_PARAM_MANUAL_FOCUS);
				break;
			case SET_CHAGNE_OIS:
				CameraLog.d(TAG, "[Photo] [CE] SetOperHandler() : SET_CHAGNE_OIS : " + subvalue );
				_SetCameraParameters(AppData.UPDATE_PARAM_OIS);
				break;	
			case SET_CHAGNE_COLOR_POINT:				
				CameraLog.d(TAG, "[Photo] [CE] SetOperHandler() : SET_CHAGNE_COLOR_POINT : " + subvalue );
				break;
			// Code 48 stores the brightness value as a preference, then applies it.
			case 48:
				CameraSettings.WritePreferredCameraBright(mAppData.GetComboPref(), subvalue);
				_SetCameraParameters(AppData.UPDATE_PARAM_BRIGHTNESS);
				break;
			case SET_CHAGNE_ZOOM:
				CameraLog.i(TAG, "SetOperHandler SET_CHAGNE_ZOOM" + subvalue );
				mAppData.setZoomValue(subvalue);
				_SetCameraParameters(AppData.UPDATE_PARAM_ZOOM);
			 	break;
			// Code 35 starts a smooth zoom to subvalue; progress arrives in onZoomChange.
			case 35 :
				mAppData.GetDevice().startSmoothZoom(subvalue);
				break;
		}
	}
	
	@Override
	public void SetFocusOperHandler(int what) {
		OperFocus(what);
	}

	/**
	 * Posts the mask, autoboxed to Long, so the update runs on the handler thread through
	 * _SetCameraParametersWhenIdle.
	 */
	@Override
	public void SetUpdateParameter(long what)
	{
		mHandler.obtainMessage(MSG_SET_CAMERA_PARAMETERS_WHEN_IDLE, what).sendToTarget();
	}
	
	/**
	 * Runs a capture command. Codes 1 and 5 use a normal capture: a burst object is replaced,
	 * while an existing normal one only gets the new mode. Code 2 always builds a new burst
	 * capture. Code 4 stops the running capture. The burst counts set here are written only into
	 * AppData's parameters.
	 */
	public void OperCapture(int what,int subvalue)
	{	
		CameraLog.i(TAG, "[Photo] OperCapture");

       	switch(what)
       	{
			case 1:
			case 5:
				_UpdateCameraParametersBurst(mAppData.GetParam(),"0");
				AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusOper();
				if ( mCapture instanceof ImpleBurstCapture ) {
					mCapture.onRelease();
					mCapture = null;
				}
				if(Util.checkNull(mCapture)) {
					mCapture = new ImpleNormalCapture(mActivity, this, mAppData, what);
					mCapture.setListener(this);
				} else {
					mCapture.setCaptureMode(what);
				}
				// IPL effect captures block keys until the one-shot preview callback clears them
				// again.
				if (((Camera)mActivity).IsOnIPLEffect())
					bkeyABlock = true;
				mCapture.onCapture();
				break;
			case 2:
				// Burst length is 20 at zoom 0 and 10 once any zoom is applied.
				int burstMaxCnt = 20;
				if( mAppData.getZoomValue() == 0 ) {
					_UpdateCameraParametersBurst(mAppData.GetParam(),"20");
				} else {
					burstMaxCnt = 10;
					_UpdateCameraParametersBurst(mAppData.GetParam(),"10");
				}
				AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusOper();
				
				// Focus states 0 and 1 trigger an autofocus before the burst starts.
				if( GetLayoutControlObject().GetFocusState() == 1 )
				{
					mAppData.GetDevice().autoFocus(mAutoFocusCallback);
				}
				else if( GetLayoutControlObject().GetFocusState() == 0)
				{
					mAppData.GetDevice().autoFocus(mAutoFocusCallback);
				}
				if(!Util.checkNull(mCapture)) {
					mCapture.onRelease();
					mCapture = null;
				}
				if(Util.checkNull(mCapture)) {
					mCapture = new ImpleBurstCapture(mActivity, this, mAppData, what, burstMaxCnt);
					mCapture.setListener(this);
				}
				mCapture.onCapture();
				break;
			case 4:
				// With a capture present, focus states 0 and 1 cancel autofocus and re-register
				// the callback, state 2 resets the focus mode, and the quick-view flag is set
				// unless the viewer preference is off, before the capture is stopped.
				if( !Util.checkNull(mCapture) )
				{
					if( ( GetLayoutControlObject().GetFocusState() == 1)
							|| GetLayoutControlObject().GetFocusState() == 0)
					{
						mAppData.GetDevice().cancelAutoFocus();
						_SetAutoFocusCallback();
					}
					else if( GetLayoutControlObject().GetFocusState() == 2 )
					{
						GetLayoutControlObject().ResetFocusMode();
					}
					if( !mAppData.GetComboPref().getString("pref_setting_goto_viewer", 
					     	mActivity.getString(R.string.pref_setting_goto_viewer_default)).equals("off"))
					     	GetLayoutControlObject().setGoingToQuickView(true);
					mCapture.onStop();
				}
				break;
       	}
	}

	/**
	 * Focus commands, ignored without a device: 31 starts autofocus from PREVIEW_ACTIVE when focus
	 * areas exist and sets FOCUSING; 32 cancels it and returns to PREVIEW_ACTIVE unless a timer
	 * shot runs; 33 and 34 start and stop face detection for camera id 0 only.
	 */
	public void OperFocus(int what)
	{	
		if( mAppData.GetDevice() != null )
		{
			CameraLog.d(TAG, "[Photo] OperFocus what " + what);
			switch(what)
			{
			case 31:
				if( ( mAppData.GetDeviceState() == AppData.PREVIEW_ACTIVE ) && bFocusAreaSupported )
				{
					mAppData.GetDevice().autoFocus(mAutoFocusCallback);
					mAppData.SetDeviceState(AppData.FOCUSING);
				}
				break;
			case 32:
				if(Util.checkNotNull(mAppData).GetDeviceState() != AppData.TIMER_SHOT_IN_PROGRESS){
					mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
					try{
						mAppData.GetDevice().cancelAutoFocus();
					}catch(RuntimeException e){
						CameraLog.i(TAG, "[Photo] OperFocus cancelAutoFocus failed() , RuntimeException:" + e);
					}
					_SetAutoFocusCallback();
				}
				break;
			case 33:
				if( iCameraId == 0 )
				{	
					mAppData.GetDevice().setFaceDetectionListener(this);
					mAppData.GetDevice().startFaceDetection();
				}
				break;
			case 34:
				if( iCameraId == 0 )
				{	
					mAppData.GetDevice().setFaceDetectionListener(null);						
					mAppData.GetDevice().stopFaceDetection();
				}
				break;
			}
		}
	}
	
	/**
	 * Rounds the new angle and adds display rotation: 270 plus 180 gives 450 % 360 = 90. Only a
	 * changed compensation recomputes display orientation and front mirroring; the layout and
	 * recorder hear every call, and the effect dialog turns while an effect popup or low-light
	 * normal shot is active.
	 */
	@Override
       public void OnOrientationChanged(int orientation){
              iOrientation = Util.RoundOrientation(orientation, iOrientation);
              int orientationCompensation = (iOrientation + Util.GetDisplayRotation(mActivity)) % 360;
	       if(iOrientationCompensation != orientationCompensation){
	 	  iOrientationCompensation = orientationCompensation;
			CameraLog.i(TAG, "[Photo] OnOrientationChanged iOrientationCompensation:" + iOrientationCompensation);
			_SetDisplayOrientation();
			_SetCameraFlipParameters();
	       }
	       if(!Util.checkNull(GetLayoutControlObject()))
		   	GetLayoutControlObject().OnOrientationChanged(iOrientationCompensation);
		if(mVideoRecord != null)
	               mVideoRecord.SetOrientationChanged(iOrientationCompensation);
		if(((Camera)mActivity).IsEffectPopup() ||
			((Camera)mActivity).IsOnLLSonNormal()) // Effects Dialog layout rotation
			_EffectedDialogSetOrientation(iOrientationCompensation);
	}

	protected void _SetCameraFlipParameters(){
	    // Only the front camera (id 1) re-applies the mirror parameters.
	    if(GetCameraId() == 1)
			_SetCameraParameters(AppData.UPDATE_PARAM_MIRROR);
	}
	
	/**
	 * Returns a captured image to the launching app, unless paused. With a crop request the JPEG
	 * goes to the private file crop-temp and a crop activity starts for request 1000; with an
	 * output uri the bytes are written there; otherwise a best-face uri, or a bitmap limited by 50
	 * * 1024 = 51200 and rotated by its EXIF orientation, is returned inline. The last thumbnail
	 * is refreshed afterwards in every case that does not return early.
	 */
	public void doAttachData(byte[] jpegData, Uri bestFaceUri ) {
		if (!mActivity.mPaused) {
			CameraLog.i(TAG, "[Photo] doAttach");
			if (mAppData.GetCropValue() != null) {
				Uri uri = null;
				FileOutputStream tempStream = null;
	
				try {
					// Create a temporary file and write the contents of the image
					// to the file.
					File cropFile = mActivity.getFileStreamPath("crop-temp");
					// Removes a previous temporary file before writing the new one.
					cropFile.delete(); // Delete any previously created file.
					tempStream = mActivity.openFileOutput(
					  "crop-temp", Context.MODE_PRIVATE);
					tempStream.write(jpegData);
					tempStream.close();
					uri = Uri.fromFile(cropFile);
				} catch (FileNotFoundException e) {
					// Either file failure cancels the result and finishes without starting the
					// crop.
					mActivity.SetResultEx(Activity.RESULT_CANCELED);
					mActivity.finish();
					return;
				} catch (IOException e) {
					// If there is an IOException while creating the crop
					// intermediate file, close the current activity.
					mActivity.SetResultEx(Activity.RESULT_CANCELED);
					mActivity.finish();
					return;
				} finally {
	
					if (tempStream != null) {
						try {
							tempStream.close();
						}catch (Exception e) {
	
						}catch (Throwable e2) {
	
						}
					}
				}
	
				Bundle newExtras = new Bundle();
							// A circle crop adds circleCrop; an output uri is forwarded, or else
							// the crop result is asked back as data.
							if (mAppData.GetCropValue().equals("circle")) {
								newExtras.putString("circleCrop", "true");
							}
	
							if (mAppData.GetSaveUri() != null) {
								newExtras.putParcelable(MediaStore.EXTRA_OUTPUT,
							        			mAppData.GetSaveUri());
							} else {
								newExtras.putBoolean("return-data", true);
							}
				Intent cropIntent = new Intent("com.android.camera.action.CROP");
				cropIntent.setData(uri);
				cropIntent.putExtras(newExtras);
				mActivity.startActivityForResult(cropIntent, 1000);
			} else if (mAppData.GetSaveUri() != null) {
	
				OutputStream outputStream = null;
				try {
					outputStream = mContentResolver.openOutputStream(mAppData.GetSaveUri());
					outputStream.write(jpegData);
					outputStream.close();
					mActivity.SetResultEx(Activity.RESULT_OK);
					mActivity.finish();
				} catch (IOException ex) {
					// On a write failure the activity finishes without setting RESULT_OK.
					CameraLog.e(TAG, "[Photo] doAttach IOException");
					ex.printStackTrace();
					mActivity.finish();
				} finally {
					if (outputStream != null) {
						try {
							outputStream.close();
						}catch (Exception e) {
	
						} catch (Throwable e2) {
	
						}
					}
				}
			} else {
				if(bestFaceUri!=null){
				mActivity.setResult(Activity.RESULT_OK, new Intent().setData(bestFaceUri));
				mActivity.finish();
				}
				else
				{	
					// The EXIF orientation read from the JPEG rotates the decoded bitmap.
					int orientation = Exif.getOrientation(jpegData);
					Bitmap bitmap = Util.MakeBitmap(jpegData, 50 * 1024);
					bitmap = Util.BmRotate(bitmap, orientation);
					mActivity.SetResultEx(Activity.RESULT_OK,
							new Intent("inline-data").putExtra("data", bitmap));
					mActivity.finish();
				}
			}
			Thumbnail t = Thumbnail.CreateLastThumbnail(mContentResolver);
			mActivity.SetThumbnail(t);
			mActivity.SaveThumbnailToFile();
		}
	}

	/**
	 * Mode and preview commands: 1 re-runs Init, 9 and 10 start and stop preview, 11 clears camera
	 * mode and switches to module 10, 12 starts recording, 25 switches to effects, 36 stops smooth
	 * zoom, and 38, 39, 49 and 50 step the zoom.
	 */
	@Override
	public void SetOperHandler(int what) {
		switch( what )
		{
			case 1:
				AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusOper();
				Init(mActivity, mRootView, mAppData);
				break;
			case 9:
				_StartPreview();
				break;
			case 10:
				_StopPreview();
				break;
			case 11:
				_ClearCameraMode();
				((Camera)mActivity).DoWorkChangeModule(10);
				break;
			case 12:
				// With no storage left only a toast is shown and recording does not start.
				if (!StorageFactory.GetInstance().getRemainStorageState()) {
					StorageFactory.GetInstance().ShowDisableToast();
					break;
				}
				if( Util.checkNull(mVideoRecord) )
				{
					// A recorder is built once per recording session; its stop handler restores
					// the photo module.
					mVideoRecord = new VideoRecord()
					{
						@Override
						public void AbsRecordingStopComplete() {
							CameraLog.i(TAG, "[Photo] AbsRecordingStopComplete");
							Photo.this.bSkipFlingAfterRecord = true;
							// Capture intents 4, 5, 6 and 8 skip the restore and only release
							// audio focus. Otherwise a paused activity returns at once, keeping
							// audio focus; a finished, non-cancelled recording opens quick view,
							// then the recorder is dropped, keys are blocked, module 0 or beauty
							// module 7 is selected, the camera restarts and storage is refreshed
							// before audio focus is abandoned.
							switch (Util.GetCaptureIntent(mActivity)) {
								case 4:
								case 5:
								case 6:
								case 8:
									break;
								default:
									if (mActivity.mPaused) {
										CameraLog.d(TAG, "absRecording() pause return");
										return;
									}
									if(Photo.this.mVideoRecord != null && !Photo.this.mVideoRecord.RecordingCanceled)
									{
										CameraLog.i(TAG, "[Photo] AbsRecordingStopComplete : _GotoQuickview");
										Photo.this._GotoQuickview();
									}
									Photo.this.mVideoRecord = null;
									Photo.this.bkeyABlock = true;
									((Camera)mActivity)._SetCurrentModuleIndex(0);
									if (Photo.this.bRecordInBeauty)
										((Camera)mActivity)._SetCurrentModuleIndex(7);
									Photo.this._RecordingStop_LayoutInflate();
									if (mAppData == null) {
										CameraLog.e(TAG, "[Photo] AbsRecordingStopComplete : mAppData is null");
										break;
									}
									StorageFactory.GetInstance().updateStorage(mAppData);
									break;
							}
							AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(0);
						}
						@Override
						public void AbsInflateParentLayout() {
							Photo.this._InflateModuleLayout();
						}
						@Override
						public void SetOperHandler(int what, boolean value) { }

						@Override
						public void SetParameter(long what, int value) { }
					};
				}

				// Gestures are released while recording; _InitializeAfterDeviceOpen creates new
				// ones afterwards.
				if (mPreviewGestures != null) {
					mPreviewGestures.Release();
					mPreviewGestures= null;
				}

				// A failed size check only shows toast 120; recording setup continues.
				if(!mVideoRecord.CheckFileSize(mActivity)) {
					Util.ShowDisableCustomToast(mActivity,120);
				}
				if (((Camera)mActivity).IsBeautyModule()) {
					bRecordInBeauty = true;
					mVideoRecord.SetStartedRecordingInBeautyMode(true);
				} else {
					bRecordInBeauty = false;
					mVideoRecord.SetStartedRecordingInBeautyMode(false);
				}

				AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusGainOper();
				((Camera)mActivity)._UnbindDrawables(mRootView);
				// Photo preview stops before the recorder initializes on the same device.
				_StopPreview();
				mVideoRecord.setRecordingOrientation(iOrientationCompensation);
				mVideoRecord.Init(mActivity, mRootView, mAppData);
				((Camera)mActivity)._SetCurrentModuleIndex(12);
				SetShotMode(true);
				// The idle finish message is removed so it is not pending when recording starts.
				_ResetIdleTimer();
			break;
			case 25:
				// Camera mode is cleared and the layout control released before the effects module
				// takes over the root view.
				_ClearCameraMode();
				if( Util.checkNull(mEffects) )
					mEffects = new Effects();
				GetLayoutControlObject().Stop();
				GetLayoutControlObject().Release();
				ReleaseLayoutControlObject();
				mEffects.Init(mActivity, mRootView, mAppData);
				break;
			case 36:
				mAppData.GetDevice().stopSmoothZoom();
				break;				
			case 38:
				// Zoom step commands: 38 and 50 zoom out, 39 and 49 zoom in, by 6 or 3 units
				// doubled inside _SetZoomControl.
				_SetZoomControl(1, 6);
				break;
			case 39:
				_SetZoomControl(0, 6);
				break;
                    case 49:
				_SetZoomControl(0, 3);
                        break;
			case 50:
				_SetZoomControl(1, 3);
                        break;
		}
	}

	/**
	 * Restores the camera after recording: aspect ratio, camera restart, controls, leaving shot
	 * mode, screen-on flag and idle timer.
	 */
	private void _RecordingStop_LayoutInflate() {
		_SetPreviewFrameLayoutAspectRatio();
		_StartCameraMode();
		_InitializeMiscControls();
		SetShotMode(false);
		_AddScreenOnFlag();
		_KeepIdleTimerOnAwhile();
	}

	@Override
	public void onFaceDetection(android.hardware.Camera.Face[] faces, android.hardware.Camera camera) {
		// Non-empty face lists are stored as focus data and start focus mode 4 in the layout;
		// empty lists are ignored.
		if( faces.length > 0 )
		{
			mAppData.setFocusData(faces);
			GetLayoutControlObject().FocusStart(4);
		}
	}

	/**
	 * Handles request 100 with non-null data only. For capture and attach launches with neither
	 * crop nor output uri, the best-face uri is returned directly; otherwise the file named by
	 * bestfaceFilenameforMMS is read, returned through doAttachData and deleted. Normal launches
	 * go to quick view and refresh the thumbnail.
	 */
	@Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 100:
			   if (data != null)
			   {
				mActivity.mPaused = false;
				Bundle extras = data.getExtras();
				if (IsImageCaptureIntent()
					|| IsGetContentsAll() || IsAttachContentsCameraIntent()) {
					{						
						Uri bestFaceUriforMMS = (Uri) extras.get("bestfaceUriforMMS");
						if(mAppData.GetCropValue()== null && mAppData.GetSaveUri() == null)
						{
							doAttachData(null, bestFaceUriforMMS);
							mActivity.finish();
						}
						else
						{
							String bestFaceFileName = null;
							try
							{
								if(extras != null)
									bestFaceFileName = (String) extras.get("bestfaceFilenameforMMS");

								File myFile = new File(bestFaceFileName);
								// The buffer is sized from the file length cast to int.
								int bytesize = (int) myFile.length();
								byte[] buffer = new byte[bytesize];
								mFIS = new FileInputStream(bestFaceFileName);
								mFIS.read(buffer);
								doAttachData(buffer,null);
							}catch (FileNotFoundException e){
								e.printStackTrace();
							}
							catch (IOException e){
								e.printStackTrace();
							}
							finally
							{
								try
								{
									if (mFIS!=null)
										mFIS.close();
								}catch (IOException e){
									e.printStackTrace();
								}
								// The temporary file is deleted whether or not reading succeeded.
								if(bestFaceFileName !=null)
								{
									File delFile = new File(bestFaceFileName);
									delFile.delete();
								}
							}
							mActivity.finish();
						}
					}
				}else{
					_GotoQuickview();
					Thumbnail t = Thumbnail.CreateLastThumbnail(mContentResolver);
					mActivity.SetThumbnail(t);
					mActivity.SaveThumbnailToFile();
				}
			   }
		}
	}

	@Override
	public void CameraErrorCbNotify(int stateMessage) {
		// Any error reported through CameraErrorCb becomes a fatal popup followed by finish.
		_ShowErrorAndFinish(stateMessage, 0);
	}
	
	/**
	 * Accepts an absolute zoom only while camera tips are hidden, no burst runs and the state is
	 * not stopped, timer shot or snapshot; the layout's zoom index is synced afterwards.
	 */
	@Override
	public void ZoomControlByValue(int zoomValue) {
		if( (GetLayoutControlObject() == null || !GetLayoutControlObject().IsCameraTipsVisible())
				&& (mAppData == null || ( mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED
				                        && mAppData.GetDeviceState() != AppData.TIMER_SHOT_IN_PROGRESS
							    && mAppData.GetDeviceState() != AppData.SNAPSHOT_IN_PROGRESS))
				&& !mAppData.isBurstState() ) {
			mAppData.setZoomValue(zoomValue);
			_SetCameraParameters(AppData.UPDATE_PARAM_ZOOM);
			if(!Util.checkNull(GetLayoutControlObject()))
				GetLayoutControlObject().SetZoomIndex(mAppData.getZoomValue());
		}
	}
	
	/**
	 * Only while a recorder exists but is not recording: swiping and focus-move callbacks pause
	 * during a pinch, and onScaleEnd restores them.
	 */
	@Override
	public void onScaleBegin() {
		if (mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS
				&& !Util.checkNull(mVideoRecord)) {
			mActivity.SetSwipingEnabled(false);
			mAppData.GetDevice().setAutoFocusMoveCallback(null);
		}
	}

	@Override
	public void onScaleEnd() {
		if (mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS
				&& !Util.checkNull(mVideoRecord)) {
			mActivity.SetSwipingEnabled(true);
			mAppData.GetDevice().setAutoFocusMoveCallback((AutoFocusMoveCallback) mAutoFocusMoveCallback);
		}
	}

	/**
	 * Changes zoom by step * 2: type 0 adds, type 1 subtracts. From 10 with step 6 and max 30,
	 * zooming in gives 22, and at 29 or more it clamps to 30 with a toast for step 6. Zooming out
	 * from 5 by 6 gives -1, which is 1 or less, so it becomes 0. Same state gate as
	 * ZoomControlByValue, without the tips check.
	 */
	protected void _SetZoomControl(int type, int step){
		if( (mAppData == null || ( mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED && mAppData.GetDeviceState() != AppData.TIMER_SHOT_IN_PROGRESS
								&& mAppData.GetDeviceState() != AppData.SNAPSHOT_IN_PROGRESS) ) && !mAppData.isBurstState() )
		{
			if( type == 0 )
			{
				mAppData.setZoomValue(mAppData.getZoomValue() + (step * 2));
	            if (mAppData.getZoomValue() >= mAppData.GetParam().getMaxZoom() - 1) {
	            	mAppData.setZoomValue(mAppData.GetParam().getMaxZoom());
	            	if(step == 6)
						Util.ShowCustomStringToast(mActivity,mActivity.getResources().getString(R.string.zoom_in_max),0);
	            }
			}
			else if( type == 1 )
			{
				mAppData.setZoomValue(mAppData.getZoomValue() - (step * 2));
	            if (mAppData.getZoomValue() <= 1) {
	            	mAppData.setZoomValue(0);
	            	if(step == 6)
						Util.ShowCustomStringToast(mActivity,mActivity.getResources().getString(R.string.zoom_out_max),0);
	            }
			}
			_SetCameraParameters(AppData.UPDATE_PARAM_ZOOM);
			if(!Util.checkNull(GetLayoutControlObject()))
				GetLayoutControlObject().SetZoomIndex(mAppData.getZoomValue());
		}
	}

	@Override
	public void RecordingComplete() {
		CameraLog.i(TAG, "[Photo] RecordingComplete()");
	}

	/**
	 * Clears the burst count and restarts preview; invoked by MSG_SET_ONE_SHOT_CALLBACK.
	 */
	public void SetupPreview(){
		CameraLog.i(TAG, "[Photo] SetupPreview()");
		_UpdateCameraParametersBurst(mAppData.GetParam(),"0");
		_StartPreview();
		mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
	}

	public void SendMessageGotoQuickView(){
		// Quick view is posted so it runs after the current callback returns.
		mHandler.sendEmptyMessage(MSG_GOTO_QUICKVIEW_DELAY);
	}

	/**
	 * Ignored while paused. Dismisses the dialog, queues quick view, tells the layout, releases
	 * audio focus with 2000 passed as delay, restarts preview unless ZSL is used, re-checks focus
	 * for iCaptureMode, refreshes storage and updates the low-light indicator.
	 */
	@Override
	public void onCaptureComplete(){
		CameraLog.i(TAG, "[Photo] onCaptureComplete()");
		
		if( !mActivity.mPaused )
		{
			_DissmissEffectedDialog();
			SendMessageGotoQuickView();
			GetLayoutControlObject().onCaptureComplete();
			AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(2000);
			if( !((Camera)mActivity).IsZSLUsed() )
				_StartPreview();
			GetLayoutControlObject().CheckFocusState(iCaptureMode);
			StorageFactory.GetInstance().updateStorage(mAppData);
			if (CameraFeatures.IsSupportedLowLightShot() && ((Camera) mActivity).IsUpdateLLSIndicator() && GetLayoutControlObject() != null) {
				GetLayoutControlObject().changeLLSIndicatorStatus(mAppData.getLLSStatus());
			}
		}
	}

	/**
	 * true goes through onCaptureComplete(); false repeats its steps without quick view, dialog
	 * dismissal or indicator update, telling the layout through onCaptureComplete(true).
	 */
	@Override
	public void onCaptureComplete(boolean gotoQuickview){
		if( !mActivity.mPaused )
		{
			if(gotoQuickview)
			{
				onCaptureComplete();
			}else
			{
				GetLayoutControlObject().onCaptureComplete(true);
				AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(2000);
				if( !((Camera)mActivity).IsZSLUsed() )
					_StartPreview();
				GetLayoutControlObject().CheckFocusState(iCaptureMode);
				StorageFactory.GetInstance().updateStorage(mAppData);
			}
		}
	}

	@Override
	public void OnCaptureAnimationEnded(){}

	public boolean IsImageCaptureIntent() {
		return (Util.GetCaptureIntent(mActivity) == AppData.INTENT_IMAGE_CAPTURE
				|| Util.GetCaptureIntent(mActivity) == AppData.INTENT_GET_CONTENTS_IMAGE);
	}
	
	/**
	 * Covers both attach-camera and get-video launches.
	 */
	public boolean IsAttachContentsCameraIntent() {
		return (Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMERA
				|| Util.GetCaptureIntent(mActivity) == AppData.INTENT_GET_CONTENTS_VIDEO);
	}
	
	public boolean IsGetContentsAll() {
		return (Util.GetCaptureIntent(mActivity) == AppData.INTENT_GET_CONTENTS_ALL);
	}	
	
	/**
	 * Empty timing hooks that subclasses may override around layout, open, preview, focus and
	 * close steps.
	 */
	protected void LayoutStartPerformTest(){}
	protected void LayoutStartDonePerformTest(){}
	protected void LayoutInitStartPerformTest(){}
	protected void LayoutInitDonePerformTest(){}
	protected void CameraOpenStartPerformTest(){}
	protected void CameraOpenDonePerformTest(){}
	protected void StartPreviewStartPerformTest(){}
	protected void StartPreviewDonePerformTest(){}
	protected void AutoFocusDonePerformTest(){}
	protected void ActivityCreatePerformTest(){}
	protected void ActivityDestroyPerformTest(){}
	protected void CloseCameraStartPerformTest(){}
	protected void CloseCameraDonePerformTest(){}
	protected void StopPreviewStartPerformTest(){}
	protected void StopPreviewDonePerformTest(){}
	
	public boolean IsPerformTestIntent(){
		return Util.GetPerformTestIntent(mActivity);		
	}

	public boolean GetTunningTestIntent() {
		return Util.GetTunningTestIntent(mActivity);
	}

	public int GetCameraId() {
		// Logs on every call.
		CameraLog.i(TAG, "[Photo] mCamreaId == " + iCameraId);
		return iCameraId;
	}

	public int GetOrientation() {
		return iOrientation;
	}

	/**
	 * Shot mode is true from recording start in SetOperHandler(12) until the stop handler, OnPause
	 * or _StartCameraMode clears it.
	 */
	public boolean GetShotMode(){ return bShotMode; }

	public void SetShotMode( boolean mode ){ bShotMode = mode; }
	
	@Override
	public void onBatteryStateChanged(int value) {
		CameraLog.d(TAG, "onBatteryStateEvent() " + value);
		// At level 5 or below, a recorder that is recording handles it; otherwise
		// MSG_SD_CARD_REMOVED is posted, which shows error 104 and finishes.
		if (value <= 5) {
			if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS
					&& !Util.checkNull(mVideoRecord))
				mVideoRecord.onBatteryStateChanged(value);
			else
				mHandler.sendEmptyMessage(MSG_SD_CARD_REMOVED);
		}
	}

	@Override
	public void onCallStateChanged(int state) {
		CameraLog.d(TAG, "onCallStateChanged() " + state);
		if (!Util.checkNull(mVideoRecord)) {
			mVideoRecord.onCallStateChanged(state);
		}
	}

	@Override
	public void onMediaStateChanged() {
		CameraLog.d(TAG, "onMediaStateEvent()");
		// The layout, when present, is told first; the recorder only while recording.
		if (!Util.checkNull(GetLayoutControlObject()))
			GetLayoutControlObject().OnMediaStateChanged();
		if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mVideoRecord)) {
			mVideoRecord.onMediaStateChanged();
		}
	}

	@Override
	public void onRingerModeStateChanged(int state) {
		CameraLog.d(TAG, "onRingerModeStateEvent() " + state);
	}

	@Override
	public void onHeadSetStateChanged(int state) {
		CameraLog.d(TAG, "onHeadSetStateChanged() " + state);
	}

	/*
	 * SmartCover
	 */
	@Override
	public void OnSmartCoverOpen() {
		if( mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mVideoRecord) )
			mVideoRecord.OnSmartCoverOpen();
	}

	@Override
	public void OnSmartCoverClose() {
		// With a layout present: cancels a timer shot, stops focus in state 1, reports a failed
		// focus in state 3, and passes the close to a recording recorder.
		if( GetLayoutControlObject()!= null)
		{
			if(mAppData.GetDeviceState()  == AppData.TIMER_SHOT_IN_PROGRESS)
				GetLayoutControlObject().TimerShotCancel();
			if( GetLayoutControlObject().GetFocusState() == 1 )
				GetLayoutControlObject().FocusStop(0);
			else if( GetLayoutControlObject().GetFocusState() == 3 )
				setFocusCallback(false);
			if( mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mVideoRecord) )
				mVideoRecord.OnSmartCoverClose();
		}
	}

	@Override
	public void SetOperHandler(int what, boolean value){
		// Only code 24 is handled, setting the preview-restart flag for the next idle apply.
		switch(what)
		{
			case 24:
				bRestartForcePreview = value;
			break;
		}
	}

	/**
	 * Opens the viewer unless its preference is off or the camera is secure, blocking keys
	 * meanwhile; the last uri is cleared either way.
	 */
	protected void _GotoQuickview() {
		if( mAppData != null && mAppData.GetComboPref() != null )
		{
			CameraLog.i(TAG, "[Photo]_GotoQuickview");
			String mSaveAfterView = mAppData.GetComboPref().getString("pref_setting_goto_viewer",
					mActivity.getString(R.string.pref_setting_goto_viewer_default));
			if( !mSaveAfterView.equals("off") && !Util.getSecureCamera() )
			{
				bkeyABlock = true;
				mActivity.GotoQuickView(mSaveAfterView, mAppData.GetLastUri());
			}
			mAppData.SetLastUri(null);
		}
	}

	/**
	 * Delivers focus results only while active, focused and inside the camera app; without window
	 * focus the layout's focus is stopped in its current container mode.
	 */
	private final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean focused, android.hardware.Camera camera) {
                if(!mActivity.mPaused && camera != null
                		&& mActivity.hasWindowFocus() && mActivity.IsInCameraApp())
                {  
                    if(focused) {
                        CameraLog.v(TAG, "[Photo] AutoFocusCallback true");
                    } else {
                        CameraLog.v(TAG, "[Photo] AutoFocusCallback false");
                    }
                    AutoFocusDonePerformTest();
					setFocusCallback(focused);
                }else if( !mActivity.hasWindowFocus() && GetLayoutControlObject()!=null)
			{
					GetLayoutControlObject().FocusStop(GetLayoutControlObject().GetFocusContainerMode());
			}
        }
    }
	
	/**
	 * Routes a focus result to the recorder while recording; otherwise stores it and stops the
	 * focus UI with mode 1.
	 */
	public void setFocusCallback(boolean bFocused){
		if ( mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mVideoRecord) ) {
			mVideoRecord.setFocusCallback(bFocused);
		} else {
			mAppData.setFocusResult(bFocused);
			GetLayoutControlObject().FocusStop(1);
		}
	}

	/**
	 * Runs all posted work on the handler thread: startup milestones, failures, idle parameter
	 * retries, orientation polling, error finish and quick view arrive here.
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			CameraLog.i(TAG, "[Photo] handleMessage , msg.what = " + msg.what);
			switch( msg.what )
			{
				case MSG_SET_ONE_SHOT_CALLBACK:
					SetupPreview();
					break;
					
				case MSG_START_CAMERA_MODE:
					_StartCameraMode();
					break;

				case MSG_SD_CARD_REMOVED:
					_ShowErrorAndFinish(104, 0);
					break;					
					
				case MSG_ACTIVITY_FINISH :
					if (!mActivity.isFinishing())
						mActivity.finish();
					break;
					
				case MSG_ERROR_POPUP_FINAL_ACTION:
					mHandler.removeMessages(MSG_ERROR_POPUP_FINAL_ACTION);
					Util.SetFatalPopupState(false);
					mActivity.finish();
					break;
				case MSG_SET_CAMERA_PARAMETERS_WHEN_IDLE:
					// Empty retry messages carry no object, so they pass 0 and only re-apply what
					// is already pending.
					if ((Long) msg.obj != null)
						_SetCameraParametersWhenIdle((Long) msg.obj);
					else
						_SetCameraParametersWhenIdle(0);
					break;
				case MSG_CHECK_DISPLAY_ORIENTATION:
					if (Util.GetDisplayRotation(mActivity) != iDisplayRotation)
						_SetDisplayOrientation();
					// Polls every 100 ms while less than 5000 ms have passed since the last
					// OnResume.
					if (SystemClock.uptimeMillis() - lOnResumeTime < 5000) {
						mHandler.sendEmptyMessageDelayed(MSG_CHECK_DISPLAY_ORIENTATION, 100);
					}
					break;
				case MSG_INITIALIZE_AFTER_DEVICE_OPEN:
					// Skipped while paused, so no UI setup runs against a torn-down module.
					if (!mActivity.mPaused) {
						_SetPreviewFrameLayoutAspectRatio();
						_InitializeAfterDeviceOpen();
					}
					break;
				case MSG_CAMERA_PREVIEW_LAUNCH_OPERATION:
					// Marks the startup as finished and the preview as active.
					tCameraStartUpThread = null; 
					mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
					// Only the SurfaceHolder path sets its display again here.
					if (!ApiHelper.HAS_SURFACE_TEXTURE) {
						mAppData.GetDevice().setPreviewDisplayAsync(mCameraSurfaceHolder);
					}
					_CameaAfterPreviewDone();
					break;
				case MSG_CAMERA_OPEN_FAIL :
					tCameraStartUpThread = null; 
					// Setting bOpenCameraFail stops OnResume from retrying.
					bOpenCameraFail = true;
					_ShowErrorAndFinish(101, 0);
					break;
				case MSG_CAMERA_DISABLED:
					tCameraStartUpThread = null;
					bCameraDisabled = true;
					_ShowErrorAndFinish(111, 0);
					break;
				case MSG_CAMERA_CRASHED:
					_ShowErrorAndFinish(112, 0);
					break;
				case MSG_START_CAMERA_READY:
					mHandler.removeMessages(MSG_START_CAMERA_READY);
					break;
				case MSG_GOTO_QUICKVIEW_DELAY:
					// Further copies are removed so a run of requests opens quick view once.
					mHandler.removeMessages(MSG_GOTO_QUICKVIEW_DELAY);
					_GotoQuickview();
					break;
			}
		}
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private final class LLSNotifyCallback implements android.hardware.VendorCamera.LLSNotifyCallback
	{
		public void onLLSNotify(boolean poweroff_ITT,android.hardware.Camera camera) {}
		/**
		 * Stores the driver's low-light status and updates the indicator in the normal module.
		 */
		public void onLLSNotify(int status,android.hardware.Camera camera) {
			if( CameraFeatures.IsSupportedLowLightShot() )
			{
				if (mAppData!=null) {mAppData.setLLSStatus(status); }
				if( ((Camera)mActivity).IsNormalModule() && GetLayoutControlObject() != null ) {
					GetLayoutControlObject().changeLLSIndicatorStatus(mAppData.getLLSStatus());
				}
			}
		}
	}
	/**
	 * Shows continuous-focus movement for the back camera only, while active and not capturing,
	 * switching or timing; an open menu releases focus instead.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private final class AutoFocusMoveCallback implements android.hardware.Camera.AutoFocusMoveCallback
	{
		@Override
		public void onAutoFocusMoving(boolean start, android.hardware.Camera camera)
		{
			CameraLog.d(TAG, "onAutoFocusMoving mActivity.mPaused ="+mActivity.mPaused+"mActivity.hasWindowFocus() = "+mActivity.hasWindowFocus());
			if(!mActivity.mPaused && camera != null
					&& mActivity.hasWindowFocus() && mActivity.IsInCameraApp()
					&& mAppData.GetDeviceState()!=AppData.SNAPSHOT_IN_PROGRESS
					&& mAppData.GetDeviceState()!=AppData.SWITCHING_CAMERA
					&& mAppData.GetDeviceState()!=AppData.TIMER_SHOT_IN_PROGRESS
					&& !Util.checkNull(GetLayoutControlObject()))
			{
				if( GetLayoutControlObject().IsMenuContainerDepthAct()
						||  GetLayoutControlObject().IsMenuContainerSubDepthAct() )
					GetLayoutControlObject().OnFocusRelease();
				else
				{
					if(start) {
						if(GetCameraId() == 0)
							GetLayoutControlObject().FocusStart(0);
					} else {
						if(GetCameraId() == 0)
							GetLayoutControlObject().FocusStop(0);
					}
				}
			}
		}
	}

	@Override
	public void onReceiveJpegPictureCallback(){}

	public AppData getAppData() {
		return mAppData;
	}

	@Override
	public void StorageChanged() {
		// The layout hears about storage changes, a running recording is paused through
		// OnVideoPause, and the screen stays on.
		if( !Util.checkNull(GetLayoutControlObject()) )
			GetLayoutControlObject().OnStorageChanged();
		if( mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mVideoRecord) )
		{
			OnVideoPause();
		}
		_AddScreenOnFlag();
	}

	private void _ShowEffectedDialog(){
		// Reuses one dialog, setting its text and current rotation before showing it.
		if( mEffectedDialog == null )
			mEffectedDialog = new RotateProgressDialog(mActivity);
		mEffectedDialog.setMessage(mActivity.getString(R.string.effected_save_processing));
		mEffectedDialog.setOrientation(iOrientationCompensation);
		mEffectedDialog.showDialog();
	}

	private void _EffectedDialogSetOrientation(int orientation)
	{
		if( mEffectedDialog != null )
			mEffectedDialog.setOrientation(orientation);
	}
	private void _DissmissEffectedDialog()
	{
		// Dismissal also drops the instance, so _CheckEffectDialog turns false.
		if( mEffectedDialog != null )
		{
			mEffectedDialog.dismissDialog();
			mEffectedDialog = null;
		}
	}
	private boolean _CheckEffectDialog()
	{
		return ( mEffectedDialog != null );
	}

	@Override
	public void SetSingleTapUpListener(View singleTapArea) {
		CameraLog.i(TAG, "[Photo] SetSingleTapUpListener()");
		mActivity.setSingleTapUpListener(singleTapArea);
	}

	@Override
	public void OnSingleTapUp(View view, int x, int y) {
		// Taps go to the recorder while recording, else to the layout inside the camera app.
		if( (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS) && !Util.checkNull(mVideoRecord))
			mVideoRecord.OnSingleTapUp(view,x,y);
		else {
			if( !Util.checkNull(GetLayoutControlObject()) && mActivity.IsInCameraApp() )
					GetLayoutControlObject().OnSingleTapUp(view, x, y);
		}
	}
	
	@Override
	public void OnLongPress(View view, int x, int y) {
		CameraLog.i(TAG, "[Photo] OnLongPress()");
		// Long press reaches the layout only for a non-front camera, while previewing or focusing,
		// and not while pinching or multi-touching.
		if( !mActivity.mPaused && mAppData.GetDevice() != null
			&& (mAppData.GetDeviceState() == AppData.PREVIEW_ACTIVE
					|| mAppData.GetDeviceState() == AppData.FOCUSING) 
			&& !mPreviewGestures.IsScaling() && !mPreviewGestures.IsMulti() && mActivity.IsInCameraApp()
			&& iCameraId != android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT && !Util.checkNull(GetLayoutControlObject()) ) {
        	GetLayoutControlObject().OnLongPress(view, x, y);
        }
	}

	public int getOrientationCompensation() { return iOrientationCompensation; }
}
