/*
 * Runs the video module's camera side: it opens the camera on a background start-up thread,
 * configures it through a bit-mask parameter pipeline, starts preview onto a surface texture or
 * surface holder, and routes input, focus, zoom and lifecycle events to the layout controller or,
 * while a recording session exists, to a VideoRecord. The start-up thread and the UI side meet
 * through a ConditionVariable and a Handler whose numeric messages carry each start-up step, error
 * and timer. Device, parameters, zoom, focus data and device state live in the shared AppData, and
 * the device state (preview stopped, active, focusing, recording) gates most methods. Init
 * supplies the activity, root view and AppData that every other method uses, and OnPause joins the
 * start-up thread before closing the camera so the two never configure the device at once.
 * Starting a recording stops preview and hands the root view and AppData to a VideoRecord whose
 * stop callback reopens camera mode.
 */
package com.almero.app.vegacamera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera.Parameters;
import android.media.CamcorderProfile;
import android.media.CameraProfile;
import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.almero.app.vegacamera.bridge.CameraScreenNail;
import com.almero.app.vegacamera.bridge.common.ApiHelper;
import com.almero.app.vegacamera.callback.CameraErrorCb;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.controller.VideoLayoutControl;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.hardware.CameraAppCrashException;
import com.almero.app.vegacamera.hardware.CameraDisabledException;
import com.almero.app.vegacamera.hardware.CameraHardwareException;
import com.almero.app.vegacamera.operator.ICamera;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.preference.ComboPreferences;
import com.almero.app.vegacamera.util.AudioManagerImpl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.ElapsedTime;
import dalbefen.Lib.enhancementutils.Exif;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.video.VideoHashMap;
import com.almero.app.vegacamera.video.VideoRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * One object receives camera-module lifecycle, operator commands, device errors, face detection,
 * preview gestures and recorder events, so every event source for the video module ends up in the
 * methods below.
 */
public class Video extends VideoHashMap implements ICamera, IOperInterface, CameraErrorCb.CameraErrorCbListener,
                android.hardware.Camera.FaceDetectionListener, PreviewGestures.Listener,VideoRecord.Listener {
    private static final String TAG = "Video";

    private static final int FIXED_VIDEO_FPS = 30000; /* 30 fps */
    /**
     * Camera fps ranges are scaled by 1000, so this MMS rate of 15000 is 15 fps; _SetVideoFps
     * picks it for the small profiles.
     */
    private static final int FIXED_MMS_VIDEO_FPS = 15000;
    
    /**
     * Defaults written to the video-hfr and video-slow-motion keys when HFR is supported;
     * prefSlowMotion is reloaded from preferences in _StartPreview.
     */
    private static final String HFR_OFF = "off";
    private static final String SLOWMOTION_OFF = "0";
    
    private ActivityBase mActivity = null;
    private View mRootView = null;
    private AppData mAppData = null;
    private ILayoutControl mVideoLayoutControl = null;
    /**
     * Non-null only while a start-up thread may still run; messages 6, 7 and 8 and
     * _WaitCameraStartUpThread clear it, and OnResume starts a new thread only when it is null.
     */
    private CameraStartUpThread tCameraStartUpThread = null;
    private ContentResolver mContentResolver = null;
    private ElapsedTime mElapsedTime = null;
    private ICapture mCapture = null;
    private IOperInterface mCameraPInterface = null;
    private Parameters mInitialParams = null;
    private PreviewGestures mPreviewGestures = null;
    private PreviewFrameLayout mPreviewFrameLayout = null;
    /**
     * Volatile because _StartPreview, which reads it on the surface-holder path, can run on the
     * start-up thread.
     */
    private volatile SurfaceHolder mCameraSurfaceHolder = null;
    /**
     * Texture taken from the screen nail in _StartPreview; OnPause releases it together with the
     * screen nail's own texture and clears the field so the next start acquires a fresh one.
     */
    private SurfaceTexture mSurfaceTexture = null;

    /**
     * Filled from the capture intent's EXTRA_OUTPUT and crop extras; DoAttach uses both to decide
     * where the captured JPEG goes.
     */
    private Uri mSaveUri = null;
    /**
     * Non-null while a recording session exists, from SetOperHandler(12) until its stop callback;
     * key, touch, focus and battery handling divert to it when set.
     */
    private VideoRecord mVideoRecord = null;
    
    private boolean bAeLockSupported = false;
    private boolean bAwbLockSupported = false;
    private boolean bCameraDisabled = false;
    /**
     * When set, the next idle parameter pass restarts preview before applying parameters and then
     * clears it.
     */
    private boolean bRestartForcePreview = false;
    private boolean bFocusAreaSupported = false;
    private boolean bMeteringAreaSupported = false;
    private boolean bOpenCameraFail = false;
    /**
     * Raised by the video-size parameter group and consumed by _SetCameraParametersWhenIdle, which
     * then resets the aspect ratio and restarts preview; the JPEG-quality group, which runs later
     * in the same pass, clears it again.
     */
    private boolean bPreviewSizeChanged = false;
    private boolean bShotMode = false;
    /**
     * Set on resume and after a recording stops; while true, DispatchTouchE swallows touches the
     * gesture detector did not take, until OnFullScreenChanged clears it.
     */
    private boolean bSkipFlingAfterRecord = false;

    private int iCameraId = 0;
    private int iCameraDisplayOrientation = 0;
    private int iDisplayOrientation = 0;
    private int iDisplayRotation = 0;
    /**
     * Stays -1 until the first OnOrientationChanged call; Util.RoundOrientation receives the
     * previous value each time.
     */
    private int iOrientation = -1;
    /**
     * Sum of device orientation and display rotation modulo 360, handed to the layout control and
     * the recorder.
     */
    private int iOrientationCompensation = 0;

    /**
     * Uptime at Init or OnResume; message 3 keeps polling display rotation for 5000 ms after it.
     */
    private long lOnResumeTime = 0;
    /**
     * Parameter-group bits waiting for the camera to become idle; _SetCameraParametersWhenIdle ORs
     * new bits in and clears the set once applied or when no device is held.
     */
    private long lUpdateSet = 0;

    private String sCropValue = null;
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    /**
     * Held as Object and created only when ApiHelper reports the move callback API; use sites cast
     * it back to AutoFocusMoveCallback.
     */
    private final Object mAutoFocusMoveCallback = ApiHelper.HAS_AUTO_FOCUS_MOVE_CALLBACK
            ? new AutoFocusMoveCallback() : null;
    private final CameraErrorCb mErrorCallback = new CameraErrorCb();
    /**
     * Gate the start-up thread blocks on after opening the device; Init opens it and nothing here
     * closes it again.
     */
    private final ConditionVariable mStartPreviewPrerequisiteReady = new ConditionVariable();
    /**
     * Single instance reused for every preview start, since _StartPreview re-registers it each
     * time.
     */
    private final OneShotPreviewCallback mOneShotPreviewCallback = new OneShotPreviewCallback();
    /**
     * A Handler built with no looper argument is bound to the looper of the thread constructing
     * Video, so messages the start-up thread posts run on that thread.
     */
    private final Handler mHandler = new MainHandler();

    /**
     * Last profile from _ReadVideoProfile; its frame size becomes the preview size and its quality
     * selects the fixed fps.
     */
    private CamcorderProfile mProfile = null;

    public boolean MMSMode = false;
    
    /**
     * 1280x720 only until _GetDesiredPreviewSize replaces it with the profile's frame size.
     */
    private int iPreviewWidth=1280;
    private int iPreviewHeight=720;
    /**
     * Range written by the preview-fps group; _SetVideoFps sets the fixed recording rate before
     * preview starts and _RestoreVideoFps puts back the saved range after preview stops.
     */
    private int fpsFrom = FIXED_VIDEO_FPS;
    private int fpsTo = FIXED_VIDEO_FPS;
    private String hfrValue = HFR_OFF;
    private String prefSlowMotion = SLOWMOTION_OFF;
    /**
     * Raw preview-fps-range string saved by _SaveVideoFps, in the "min,max" form _RestoreVideoFps
     * parses.
     */
    private String currentPreviewFpsRange;

    /**
     * Receives the result of autoFocus started by OperFocus(31); _SetAutoFocusCallback registers
     * it only when focus areas are supported.
     */
    private final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {

        public void onAutoFocus(boolean focused, android.hardware.Camera camera) {
            // Late results after pause, with no camera, or while the camera view is not shown are
            // dropped.
            if ( mActivity.mPaused || camera == null) {
                return;
            }
            if (!mActivity.IsInCameraApp()) return;
            if (focused)
                CameraLog.v(TAG,"[Video] AutoFocusCallback true");
             else
                 CameraLog.v(TAG,"[Video] AutoFocusCallback false");

             // Stores the result and stops the focus indicator, then setFocusCallback either
             // forwards the result to the recorder during recording or stores it again for the
             // layout control.
             mAppData.setFocusResult(focused);
             GetLayoutControlObject().FocusStop(1);

            setFocusCallback(focused);
            
        }

    }

    /**
     * Registered only while the focus mode is continuous-picture (see
     * _updateAutoFocusMoveCallback) and restored after pinch scaling; reports continuous-focus
     * sweeps to the focus indicator.
     */
    @TargetApi(16)
    private final class AutoFocusMoveCallback
            implements android.hardware.Camera.AutoFocusMoveCallback {

        public void onAutoFocusMoving(boolean moving, android.hardware.Camera camera) {
            
            if (mActivity.IsInCameraApp() == false) {
                return;
            }

            // No indicator changes during a snapshot, a camera switch, a timer shot, or before a
            // layout control exists.
            if (mAppData.GetDeviceState() == AppData.SNAPSHOT_IN_PROGRESS
                    || mAppData.GetDeviceState() == AppData.SWITCHING_CAMERA
                    || mAppData.GetDeviceState() == AppData.TIMER_SHOT_IN_PROGRESS
                    || GetLayoutControlObject() == null)
                    return;
            // With a menu level open the focus indicator is released instead of animated.
            if (GetLayoutControlObject().IsMenuContainerDepthAct() || GetLayoutControlObject().IsMenuContainerSubDepthAct()) {
                GetLayoutControlObject().OnFocusRelease();
                return;
            }
            if (moving) {
                // Only camera id 0 shows the moving-focus indicator; other ids ignore the sweep.
                if (GetCameraId() == 0) {
                    GetLayoutControlObject().FocusStart(0);
                }
            } else {
                if (GetCameraId() == 0) {
                    GetLayoutControlObject().FocusStop(0);
                }
            }
        }
    }

    /**
     * Set with setOneShotPreviewCallback on each _StartPreview, so onPreviewFrame runs for the
     * first frame after every preview start; the same object also tracks smooth-zoom progress.
     */
    private final class OneShotPreviewCallback implements
            android.hardware.Camera.PreviewCallback,
            android.hardware.Camera.OnZoomChangeListener {

        public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
            CameraLog.v(TAG, "[Video] OneShotPreviewCallback onPreviewFrame");
            ((Camera) mActivity).OnShotPreviewFrame();
            if (GetLayoutControlObject() != null) {
                GetLayoutControlObject().OnPreviewFrame(data,camera);
                GetLayoutControlObject().SetFocusPreview(mPreviewFrameLayout, iDisplayOrientation);
            }
            try {
                mAppData.GetDevice().setZoomChangeListener(this);
            } catch (Exception ex) {}
            // Flash is applied again here because the flash group forces FLASH_MODE_OFF while the
            // state is PREVIEW_STOPPED, which is the state during the full pass inside
            // _StartPreview; by the first frame the state is PREVIEW_ACTIVE and the preferred mode
            // is kept.
            _SetCameraParameters(AppData.UPDATE_PARAM_FLASH);
        }

        @Override
        public void onZoomChange(int zoomValue, boolean stopped, android.hardware.Camera camera) {
            // Keeps AppData's zoom in step with smooth zoom started by SetOperHandler(35), so
            // later zoom passes write the same value.
            mAppData.setZoomValue(zoomValue);
        }
    }

    public void AbsRecordingStopComplete() {
    }

    public interface Listener {
        public void RecordingComplete();
    }

    /**
     * Turns numeric messages into work: 1 parameter setup, 2 deferred parameters, 3 rotation
     * polling, 5 post-open setup, 6 preview started, 7, 8 and 9 open errors, 10 camera-mode
     * restart, 11 drops its own queued copies, 46 error, 62 delayed finish, 63 idle timeout, 67
     * quick view.
     */
    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            CameraLog.i(TAG, "[Video] handleMessage , msg.what = " + msg.what);
            switch (msg.what) {
            case 1 :
                SetupPreview();
                break;
            case 2 :
                // The Long payload comes from SetUpdateParameter; the retry that
                // _SetCameraParametersWhenIdle posts has no payload, so only the already pending
                // bits are applied.
                if ((Long) msg.obj != null)
                    _SetCameraParametersWhenIdle((Long) msg.obj);
                else
                    _SetCameraParametersWhenIdle(0);
                break;
            case 3:
                // Recomputes orientations when display rotation changed, then reschedules itself
                // every 100 ms until 5000 ms have passed since lOnResumeTime; a resume at uptime
                // 10000 keeps polling until about 15000.
                if (Util.GetDisplayRotation(mActivity) != iDisplayRotation)
                    _SetDisplayOrientation();
                
                if(SystemClock.uptimeMillis() - lOnResumeTime < 5000L)
                    mHandler.sendEmptyMessageDelayed(3, 100L);
                break;
            case 5 :
                // Posted by the start-up thread once parameters are read; skipped when the
                // activity paused in between.
                if(!mActivity.mPaused) {
                    _SetPreviewFrameLayoutAspectRatio();

                    _InitializeAfterDeviceOpen();
                }
                break;
            case 6 :
                // Preview has started: the thread reference is dropped, preview marked active, the
                // holder attached when there is no surface texture API, and face detection
                // started.
                tCameraStartUpThread = null;
                mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
                if(!ApiHelper.HAS_SURFACE_TEXTURE)
                    mAppData.GetDevice().setPreviewDisplayAsync(mCameraSurfaceHolder);
                    
                _CameaAfterPreviewDone();
                break;
            case 7 :
                // Open or 4K-enable failure is remembered so OnResume does not retry, then the
                // fatal popup is shown.
                tCameraStartUpThread = null;
                bOpenCameraFail = true;
                _ShowErrorAndFinish(101, 0);
                break;
            case 8 :
                tCameraStartUpThread = null;
                // A disabled camera is remembered the same way, so OnResume returns early
                // afterwards.
                bCameraDisabled = true;
                _ShowErrorAndFinish(111, 0);
                break;
            case 9 :
                _ShowErrorAndFinish(112, 0);
                break;
            case 10 :
                _StartCameraMode();
                break;
            case 11 :
                mHandler.removeMessages(11);
                break;
            case 46 :
                _ShowErrorAndFinish(104, 0);
                break;
            case 62:
                // Delayed follow-up of _ShowErrorAndFinish: clears the fatal-popup flag that
                // OnKeyDown and OnKeyUp check, then finishes.
                mHandler.removeMessages(62);
                Util.SetFatalPopupState(false);
                mActivity.finish();
                break;

            case 63: // idle timeout
                // Posted by _KeepIdleTimerOnAwhile 120000 ms (two minutes) ahead; finishes the
                // activity unless it is already finishing.
                if (!mActivity.isFinishing()) {
                    mActivity.finish();
                    return;
                }
                break;
            case 67:
                mHandler.removeMessages(67);
                _GotoQuickview();
                break;
            default:
                break;

            }

        }

    }

    /**
     * Inflates the video layout into the root view; the recorder's AbsInflateParentLayout reuses
     * it.
     */
    private void _InflateModuleLayout() {
        mActivity.getLayoutInflater().inflate(R.layout.video,
                (ViewGroup)mRootView);
    }

    /**
     * Cancels and joins any running start-up thread so it cannot touch the device after this
     * returns; an interrupted join leaves the thread reference set.
     */
    private void _WaitCameraStartUpThread() {
        CameraLog.i(TAG,"[Video] _WaitCameraStartUpThread()");
        try {
            if (tCameraStartUpThread != null) {
                tCameraStartUpThread.Cancel();
                tCameraStartUpThread.join();
                tCameraStartUpThread = null;
                // Marking preview active lets the following _StopPreview call stopPreview even
                // when the thread was cancelled before starting preview.
                mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
            }
        } catch (InterruptedException e) {

        }
    }

    /**
     * Order matters: configurations choose iCameraId before the start-up thread opens that camera,
     * the layout is inflated before the layout control and misc controls look up its views, and
     * the screen nail exists before _StartPreview asks it for a texture.
     */
    @Override
    public void Init(ActivityBase activity, View child, AppData appData) {
        CameraLog.i(TAG, "[Video] Init()");

        mActivity = activity;
        mRootView = (ViewGroup)child;
        mAppData = appData;
        mElapsedTime = new ElapsedTime();
        mElapsedTime.start();
        lOnResumeTime = SystemClock.uptimeMillis();
        mActivity.mPaused = false;
        
        _CreateConfigurations();
        _InflateModuleLayout();
        _CreateLayoutInstance();
        mContentResolver = mActivity.getContentResolver();
        Util.EnterLightsOutMode(mActivity.getWindow());
        Util.InitializeScreenBrightness(mActivity.getWindow(),mActivity.getContentResolver());
        
        // Normal camera launches create the screen nail with true; video-capture, attach and
        // secure launches use false and also read the output uri and crop extras.
        if (Util.GetCaptureIntent(mActivity) != AppData.INTENT_VIDEO_CAPTURE && Util.GetCaptureIntent(mActivity) != AppData.INTENT_ATTACH_CONTENTS_CAMCORDER && !Util.getSecureCamera()) {
            mActivity.CreateCameraScreenNail(true);
        }
        else {
            mActivity.CreateCameraScreenNail(false);
            _SetupIntentCaptureParams();
        }
        // Device open and preview start happen on this thread while the UI side finishes setup.
        tCameraStartUpThread = new CameraStartUpThread();
        tCameraStartUpThread.start();
        
        // Lets the start-up thread past block() after its open step; since it stays open, later
        // start-up threads pass straight through.
        mStartPreviewPrerequisiteReady.open();
        _InitializeMiscControls();
    }

    @Override
    public void OnStart() {
    }

    /**
     * Restarts the camera only when preview is stopped and no start-up thread is pending; an
     * earlier open failure or disabled camera returns here so a shown error is not retried.
     */
    @Override
    public void OnResume() {
        CameraLog.i(TAG, "[Video] OnResume()");
        lOnResumeTime = SystemClock.uptimeMillis();
        if (bOpenCameraFail || bCameraDisabled) return;
        
        if (mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED && tCameraStartUpThread == null) {
            if (mActivity.IsInCameraApp()) {
                if (Util.GetCaptureIntent(mActivity) != AppData.INTENT_VIDEO_CAPTURE
                        && Util.GetCaptureIntent(mActivity) != AppData.INTENT_ATTACH_CONTENTS_CAMCORDER
                        && !Util.getSecureCamera()) {
                    mActivity.CreateCameraScreenNail(true);
                } else {
                    mActivity.CreateCameraScreenNail(false);
                }
            }

            _CreateConfigurations();
            tCameraStartUpThread = new CameraStartUpThread();
            tCameraStartUpThread.start();
            _InitializeMiscControls();
        }
        // Keep-screen-on is set and the two-minute idle timer restarted on every resume.
        _AddScreenOnFlag();
        _KeepIdleTimerOnAwhile();
        // Touches are swallowed until OnFullScreenChanged reports the view state.
        bSkipFlingAfterRecord = true;
    }

    @Override
    public void OnPreCameraSwitch() {
        
    }

    @Override
    public void OnCameraSwitch() {
        
    }

    /**
     * Used when storage changes during recording: a recording session pauses and the module index
     * returns to 10; otherwise audio focus is dropped and the camera stopped and released.
     */
    protected void OnVideoPause() {
        if (GetShotMode()) {
            if (mVideoRecord != null)
                mVideoRecord.OnPause();
            ((Camera) mActivity)._SetCurrentModuleIndex(10);
        } else {
            AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(0);
            _StopPreview();
            _CloseCamera();
        }
    }

    /**
     * The start-up thread is stopped first so it cannot open or configure the device while it is
     * closed below; teardown then releases preview, texture, gestures, capture helper, layout,
     * timers and queued messages.
     */
    @Override
    public void OnPause() {
        CameraLog.i(TAG, "[Video] OnPause()");
        _WaitCameraStartUpThread();
        
        if (mAppData.GetDevice() != null){
            // Pending autofocus is cancelled before preview stops; skipped while a recording
            // session owns the device.
            if (mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED && !GetShotMode()) {
                try {
                    mAppData.GetDevice().cancelAutoFocus();
                } catch (RuntimeException e) {
                    CameraLog.i(TAG,"[Video] OnPause cancelAutoFocus failed() , RuntimeException:"+e);
                }
            }
        }
        
        // With a recording session the recorder pauses and keeps the camera; otherwise audio focus
        // is dropped and the device stopped and released.
        if (GetShotMode()){
            if (mVideoRecord != null){
                mVideoRecord.OnPause();
            }
            ((Camera) mActivity)._SetCurrentModuleIndex(10);
        }else {
            AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(0);
            _StopPreview();
            _CloseCamera();
        }
        
        // release surface texture
        if (mSurfaceTexture != null) {
            ((CameraScreenNail) mActivity.mCameraScreenNail).releaseSurfaceTexture();
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        // Clearing the tap target and releasing gestures means _InitializeAfterDeviceOpen and
        // _InitializeMiscControls rebuild them on the next start.
        SetSingleTapUpListener(null);
        if (mPreviewGestures != null) {
            mPreviewGestures.Release();
            mPreviewGestures = null;
        }
        
        if (!Util.checkNull(mCapture)) {
            mCapture.onRelease();
            mCapture = null;
        }

        if (GetLayoutControlObject()!= null) {
            GetLayoutControlObject().Stop();
        }
        // Removes the idle timeout and queued start-up, parameter and rotation messages so none
        // run against the closed device.
        _ResetIdleTimer();
        _ReleaseHandler();
        _ClearScreenOnFlag();
        
        // Recording state is dropped so the next resume starts in camera mode.
        mVideoRecord = null;
        SetShotMode(false);

        GetLayoutControlObject()._removeExternalStorageDialog();
    }

    @Override
    public void OnStop() {
    }

    @Override
    public void OnModeDestroy() {
        // Zoom returns to 0 when the mode is destroyed, so the next parameter pass starts
        // unzoomed.
        mAppData.setZoomValue(0);
    }

    @Override
    public void OnDestroy() {
        CameraLog.i(TAG, "[Video] OnDestroy()");
        _DestroyLayoutInstance();
    }

    /**
     * No thumbnail work for video-camera or attach intents; otherwise the current thumbnail is
     * saved before the last one is reloaded.
     */
    private void _GetLastThumbNail() {
        if (Util.GetCaptureIntent(mActivity) == AppData.INTENT_VIDEO_CAMERA || Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMCORDER)
            return;

        mActivity.SaveThumbnailToFile();
        mActivity.GetLastThumbnail();
    }

    /**
     * Called only from message 5 after the device is open: gesture detector, preference group from
     * the initial parameters, layout control start and focus setup, then the thumbnail.
     */
    private void _InitializeAfterDeviceOpen() {
        CameraLog.i(TAG, "[Video] _InitializeAfterDeviceOpen");
        
        if (mPreviewGestures == null) {
            mPreviewGestures = new PreviewGestures(mActivity);
            mPreviewGestures.SetAppData(mAppData);
        }
        mPreviewGestures.SetListener(this);
        // Gestures start enabled only when the camera app view is shown; OnFullScreenChanged
        // toggles them later.
        mPreviewGestures.SetEnable(mActivity.mShowCameraAppView);
        
        _LoadCameraPreferences();

        if (GetLayoutControlObject() != null) {
            GetLayoutControlObject().Start();
            GetLayoutControlObject().InitFocusParm(mInitialParams);
            GetLayoutControlObject().SetFocusPreview(mPreviewFrameLayout, iDisplayOrientation);
            GetLayoutControlObject().SetFocusIndicatior(0,null);
        }
        
        _GetLastThumbNail();
    }

    private void _CameaAfterPreviewDone() {
        if (GetLayoutControlObject() != null) {
            GetLayoutControlObject().StartFaceDetect();
        }
    }

    /**
     * Ratio is preview width over height, e.g. 1280x720 gives 1.777; set only once parameters
     * exist in AppData.
     */
    private void _SetPreviewFrameLayoutAspectRatio() {
        CameraLog.i(TAG,"[Video] _SetPreviewFrameLayoutAspectRatio "+ iPreviewWidth + "x" + iPreviewHeight);
        if (mAppData.GetParam() != null) {
            mPreviewFrameLayout.setAspectRatio((double) iPreviewWidth / iPreviewHeight);
        }
    }

    private void _SetPramInterface(IOperInterface listner) {
        mCameraPInterface = listner;
    }

    /**
     * VideoLayoutControl and the operator interface are created only when missing, so repeated
     * calls reuse them, but the layout control's Init runs every time.
     */
    private void _CreateLayoutInstance() {
        CameraLog.i(TAG, "[Video] _CreateLayoutInstance()");

        if (Util.checkNull(GetLayoutControlObject())) {
            mVideoLayoutControl = new VideoLayoutControl(mActivity);
        }
        if (Util.checkNull(mCameraPInterface)) {
            _SetPramInterface(this);
        }
        GetLayoutControlObject().Init(mAppData, mCameraPInterface);
    }

    private ILayoutControl GetLayoutControlObject() {
        return mVideoLayoutControl;
    }

    private void ReleaseLayoutControlObject() {
        mVideoLayoutControl = null;
    }

    /**
     * Drops the operator reference and releases the layout control; afterwards
     * GetLayoutControlObject returns null, which many handlers check.
     */
    private void _DestroyLayoutInstance() {
        CameraLog.i(TAG, "[Video] _DestroyLayoutInstance()");
        if (!Util.checkNull(mCameraPInterface)) {
            _SetPramInterface(null);
        }
        if (!Util.checkNull(GetLayoutControlObject())) {
            GetLayoutControlObject().Release();
            ReleaseLayoutControlObject();
        }
    }

    /**
     * Looks up the preview frame by id, so the video layout must already be inflated; the frame
     * also becomes the single-tap area.
     */
    private void _InitializeMiscControls() {
        CameraLog.i(TAG,"[Video] _InitializeMiscControls()");
        
        mPreviewFrameLayout =(PreviewFrameLayout) mActivity.findViewById(R.id.frame);
        SetSingleTapUpListener(mPreviewFrameLayout);

        mPreviewFrameLayout.setOnSizeChangedListener(new PreviewFrameLayout.OnSizeChangedListener() {
            public void onSizeChanged(int width, int height) {
              }
        });
    }

    /**
     * With no device the pending set is dropped; when preview is active all pending groups go out
     * in one pass; otherwise one message 2 retries after 1000 ms. Example: a pending flash bit and
     * a new zoom bit are applied together.
     */
    private void _SetCameraParametersWhenIdle(long additionalUpdateSet) {
        CameraLog.i(TAG, "[Video] _SetCameraParametersWhenIdle() :: additionalUpdateSet = " + additionalUpdateSet);
        lUpdateSet |= additionalUpdateSet;
        CameraLog.w(TAG, "[Video] lUpdateSet = " + lUpdateSet);

        if (mAppData.GetDevice() == null) {
            lUpdateSet = 0;
            return;
        }

        if (_IsCameraIdle()) {
   
            if (bRestartForcePreview) {
                CameraLog.d(TAG, "[Video] ZSL enabled, restarting preview");
                _StartPreview();
                bRestartForcePreview = false;
            }
            _SetCameraParameters(lUpdateSet);
            lUpdateSet = 0;
        } else {
            // hasMessages keeps at most one retry queued, and the retry adds no bits because they
            // already sit in lUpdateSet.
            if (!mHandler.hasMessages(2))
                mHandler.sendEmptyMessageDelayed(2, 1000);
        }
        // Raised by the video-size group during the pass above; preview restarts with the new
        // aspect ratio.
        if (bPreviewSizeChanged) {
            bPreviewSizeChanged = false;

            _SetPreviewFrameLayoutAspectRatio();
            _StartPreview();
        }
    }

    private void _UpdateCameraParametersInitialize(Parameters param) {
    }

    /**
     * Applies the record-size preference, or the initial size when unset, recomputes the preview
     * size from the profile and sets it, then writes back the video-size value read before
     * CameraSettings ran, and raises bPreviewSizeChanged.
     */
    private void _UpdateCameraparametersVideoSize(Parameters param) {
        
        String newVideoSize = mAppData.GetComboPref().getString("pref_setting_record_size", null);
        String orgVideoSize = mAppData.GetParam().get("video-size");
        if(newVideoSize == null) {
            CameraSettings.InitialVideoSize(mActivity, mAppData.GetParam());
        } else {
            List<android.hardware.Camera.Size> supported = mAppData.GetParam().getSupportedVideoSizes();
            CameraSettings.SetVideoSize(newVideoSize, supported, mAppData.GetParam());
        }
        bPreviewSizeChanged = true;
        _GetDesiredPreviewSize();
        
        //For Video Preview Frame size
        mAppData.GetParam().setPreviewSize(iPreviewWidth, iPreviewHeight);
        CameraLog.i(TAG, "[Video] _UpdateCameraparametersVideoSize setPreviewSize "+ iPreviewWidth + "x" + iPreviewHeight);
        
        //For Video Record size
        mAppData.GetParam().set("video-size", orgVideoSize);
        CameraLog.i(TAG, "[Video] _UpdateCameraparametersVideoSize set video-size "+orgVideoSize);
    }

    /**
     * Uses the platform's high JPEG quality for this camera id; because this group runs after the
     * video-size group, a pass containing both leaves bPreviewSizeChanged false and does not
     * restart preview.
     */
    private void _UpdateCameraParametersJpegQuality(Parameters param) {
        int jpegQuality = CameraProfile.getJpegEncodingQualityParameter(
                iCameraId, CameraProfile.QUALITY_HIGH);

        mAppData.GetParam().setJpegQuality(jpegQuality);

        bPreviewSizeChanged = false;
    }

    private void _UpdateCameraParametersZoom(Parameters param) {
        
        // Zoom is written only when the device supports it; the value comes from AppData, fed by
        // the zoom controls and the smooth-zoom listener.
        if (mAppData.GetParam().isZoomSupported()) {
            mAppData.GetParam().setZoom(mAppData.getZoomValue());
        }
    }

    private void _UpdateCameraParametersBrightness(Parameters param) {
        // The EV preference string goes straight into luma-adaptation with no support check.
        String mEV = mAppData.GetComboPref().getString("pref_setting_ev", mActivity.getString(R.string.pref_setting_ev_default));
        mAppData.GetParam().set("luma-adaptation", mEV);
    }

    @TargetApi(16)
    private void _SetAutoExposureLockIfSupported() {
        if (bAeLockSupported) {
            CameraLog.i(TAG, "[Video] _SetAutoExposureLockIfSupported(), bAeLockSupported == " + bAeLockSupported);
        }
    }

    @TargetApi(16)
    private void _SetAutoWhiteBalanceLockIfSupported() {
        CameraLog.i(TAG, "[Video] _SetAutoExposureLockIfSupported(), bAwbLockSupported == " + bAwbLockSupported);
    }

    /**
     * With a hardware ISP a null focus area is skipped; otherwise the stored areas are written as
     * they are, null included.
     */
    @TargetApi(14)
    private void _SetFocusAreasIfSupported() {

        CameraLog.i(TAG, "[Video] _SetFocusAreasIfSupported(), bFocusAreaSupported ==  " + bFocusAreaSupported);
        if (bFocusAreaSupported) {
            if (CameraFeatures.IsSupportedHardWareISP()) {
                if (mAppData.getFocusArea() != null) {
                    mAppData.GetParam().setFocusAreas(mAppData.getFocusArea());
                }
            } else {
                mAppData.GetParam().setFocusAreas(mAppData.getFocusArea());
            }
        }
    }

    @TargetApi(14)
    private void _SetMeteringAreasIfSupported() {

        CameraLog.i(TAG,
                "[Video] _SetMeteringAreasIfSupported(), bMeteringAreaSupported ==  "
                        + bMeteringAreaSupported);
    }

    private void _UpdateCameraParametersPreference() {
    
        _SetAutoExposureLockIfSupported();
        _SetAutoWhiteBalanceLockIfSupported();
        _SetFocusAreasIfSupported();
        _SetMeteringAreasIfSupported();
    }

    /**
     * Writes shutter-sound "on" when the preference is "on" and "off" for any other supported
     * value; nothing changes when the preference is missing or not listed in
     * shutter-sounds-values.
     */
    private void _ShutterSoundPlay() {

        CameraLog.i(TAG, "[Video] _ShutterSoundPlay()");
        String shutterSound = null;
        if (mAppData.GetComboPref() != null) {
            shutterSound = mAppData.GetComboPref().getString("pref_setting_shutter_sound", 
                    mActivity.getString(R.string.pref_setting_shutter_sound_default));
        }
        
        if (shutterSound != null
                && Util.IsSupported(shutterSound, mAppData.GetParam().get("shutter-sounds-values"))) {
            
            if (shutterSound.equals("on")) {
                mAppData.GetParam().set("shutter-sound", "on");
            } else {
                mAppData.GetParam().set("shutter-sound", "off");
            }
        }
    }

    /**
     * The preferred white balance is set only when supported; otherwise the device's current mode
     * stays.
     */
    private void _UpdateCameraParametersWhiteBalance(Parameters param) {
        
        String whiteBalance = mAppData.GetComboPref().getString(
                "pref_setting_wb", 
                mActivity.getString(R.string.pref_setting_wb_default));
        if (Util.IsSupported(whiteBalance, param.getSupportedWhiteBalance())) {
            param.setWhiteBalance(whiteBalance);
            CameraLog.i(TAG, "[Video] set param wb = " + whiteBalance);
        } else {
            whiteBalance = param.getWhiteBalance();
        }
    }

    private void _UpdateCameraParametersSceneMode(Parameters param) {
    
    }

    /**
     * The effect group chooses which preference holds the colour tone: mono, sepia and aqua read
     * their own keys, "pref_effect_none" forces "none", any other group keeps the default tone;
     * the result is set only when supported.
     */
    private void _UpdateCameraParametersColorEffect(Parameters param) {

        String mEffectGroup = mAppData.GetComboPref().getString(
                "pref_effect_group", 
                mActivity.getString(R.string.pref_effect_group_default));
        String colorEffect = mActivity.getString(R.string.pref_effect_color_tone_default);
        
        if(mEffectGroup!= null && mEffectGroup.equals("pref_effect_color_mono")) 
            colorEffect = mAppData.GetComboPref().getString(
                    "pref_effect_color_mono", mActivity.getString(R.string.pref_effect_color_tone_default));
        else if(mEffectGroup!= null && mEffectGroup.equals("pref_effect_color_sepia")) 
            colorEffect = mAppData.GetComboPref().getString(
                    "pref_effect_color_sepia", mActivity.getString(R.string.pref_effect_color_tone_default));
        else if(mEffectGroup!= null && mEffectGroup.equals("pref_effect_color_aqua")) 
            colorEffect = mAppData.GetComboPref().getString(
                    "pref_effect_color_aqua", mActivity.getString(R.string.pref_effect_color_tone_default));
        else if(mEffectGroup!= null && mEffectGroup.equals("pref_effect_none")) 
            colorEffect = "none";
        
        if (Util.IsSupported(colorEffect, param.getSupportedColorEffects())) {
            param.setColorEffect(colorEffect);
            CameraLog.i(TAG, "[Video] set param color effect = " + colorEffect);
        }
    }

    /**
     * WDR mode is set only when AppData holds a state that the device lists as supported.
     */
    private void _UpdateCameraParametersWDR(Parameters param) {
        if(mAppData.GetWdrState() != null && Util.IsSupported(mAppData.GetWdrState(), param.get("almero-wdr-mode-values"))) {
            if(mAppData.GetWdrState() != null)
                param.set("almero-wdr-mode", mAppData.GetWdrState());
            else 
                CameraLog.e(TAG, "[Video] app data wdr state is null");
        } else { 
            CameraLog.w(TAG, "[Video] is not supported wdr");
        }
    }

    /**
     * When the device reports hdr values, HDR is turned off for video.
     */
    private void _UpdateCameraParametersHDR(Parameters param) {
        if (Util.checkNull(param.get("almero-hdr-values"))) {
            CameraLog.w(TAG, "[Video] is not supported hdr");
        } else {
            param.set("almero-hdr", "off");
        }
    }

    /**
     * Maps each effect group to an IPL mode; an unknown group leaves the mode as is when IPL is
     * supported, and without IPL support it is forced off.
     */
    protected void _UpdateCameraParametersIPLEffects(Parameters param) {

        String mEffectGroup = mAppData.GetComboPref().getString("pref_effect_group", mActivity.getString(R.string.pref_effect_group_default));

        if (((Camera)mActivity).IsIPLEffectSupport()) {
            if (mEffectGroup != null && mEffectGroup.equals("pref_effect_water_color_pencil"))
                mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-sketch-c");
            else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_poster_color"))
                mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-poster-cartoon-c");
            else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_poster_b_n_w"))
                mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-poster-cartoon-m");
            else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_neon"))
                mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-neon");
            else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_embossing"))
                mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-emboss");
            else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_dot_color"))
                mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-color-dot-wht");
            else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_dot_b_n_w"))
                mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-mono-dot");
            else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_none"))
                mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-off");
        } else {
            mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-off");
        }
    }

    /**
     * Reads the camera flash preference with the video default; a supported mode is forced off
     * while preview is stopped, which is why OneShotPreviewCallback reapplies flash after preview
     * starts.
     */
    private void _UpdateCameraParametersFLASH(Parameters param) {
    
        String flashMode = mAppData.GetComboPref().getString("pref_flash_mode_camera", mActivity.getString(R.string.pref_flash_mode_video_default));
        CameraLog.w(TAG, "[Video] flashMode = " + flashMode);
    
        List<String> supportedFlash = mAppData.GetParam().getSupportedFlashModes();
    
        if (Util.IsSupported(flashMode, supportedFlash)) {
            if (mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED) {
                flashMode = Parameters.FLASH_MODE_OFF;
            }
            mAppData.GetParam().setFlashMode(flashMode);
            
            CameraLog.i(TAG,"[Video] _UpdateCameraParametersFLASH flashMode:" + flashMode);
        } else {
            CameraLog.i(TAG,"[Video] _UpdateCameraParametersFLASH flashMode:null");
        }
    }

    /**
     * Anti-banding is touched only when the feature is enabled, and then only with a value listed
     * in antibanding-values.
     */
    private void _UpdateCameraParametersAntiBanding(Parameters param) {
        String mAntiBanding = mAppData.GetComboPref().getString(
                "pref_setting_anti_banding", 
                mActivity.getString(R.string.pref_setting_anti_banding_default));
        if (CameraFeatures.IsSupportedUsedAntiBanding()) {
            CameraLog.d(TAG, "[Video] antibanding mAntiBanding = " + mAntiBanding);
            if (Util.IsSupported(mAntiBanding, param.get("antibanding-values"))) {
                param.set("antibanding", mAntiBanding);
            } else {
                CameraLog.w(TAG, "[Video] antibanding is not supported");
            }
        }
    }

    /**
     * Object-tracking focus turns the OJT key on; every other value turns it off.
     */
    private void _UpdateCameraParametersOJT(Parameters param) {
        String mObjectFocusMode = mAppData.GetComboPref().getString(
                "pref_setting_focus_mode", 
                mActivity.getString(R.string.pref_setting_focus_mode_default));
        if (mObjectFocusMode != null && mObjectFocusMode.equals("Object Tracking")) {
            param.set("almero-ojt", "on");
        } else {
            param.set("almero-ojt", "off");
        }
    }

    /**
     * The layout control's current mode wins; if fetching or setting it throws, the stored focus
     * preference is used instead. The move callback is then set or cleared to match.
     */
    private void _UpdateCameraParametersFocusMode(Parameters param) {
    
        CameraLog.w(TAG, "[Video] UpdateCameraParametersFocusMode");
        
        String mode = null ;
        
        try {
            if (GetLayoutControlObject() != null) {
                mode = GetLayoutControlObject().GetFocusMode();
                param.setFocusMode(mode);
            }
        }
        catch (Exception e) {
            
            mode = mAppData.GetComboPref().getString(
                    "pref_focus_mode_status", 
                    mActivity.getString(R.string.pref_focus_mode_default));
            CameraLog.i(TAG, "[Video] param.UpdateCameraParametersFocusMode + mode =  " + mode);
            param.setFocusMode(mode);
        }
        _updateAutoFocusMoveCallback(mode);

    }

    /**
     * Continuous-picture mode gets the move callback, any other non-null mode removes it, and null
     * leaves it as is.
     */
    @TargetApi(16)
    private void _updateAutoFocusMoveCallback(String mode) {
        if (mode != null) {
            if (mode.equals(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                mAppData.GetDevice().setAutoFocusMoveCallback((AutoFocusMoveCallback) mAutoFocusMoveCallback);
            } else {
                mAppData.GetDevice().setAutoFocusMoveCallback(null);
            }
        }
    }

    private void _UpdateCameraParametersAutoExposure(Parameters param) {
    }

    private void _UpdateCameraParametersAntiShake(Parameters param) {

        String mAntiShake = mAppData.GetComboPref().getString("pref_setting_anti_shake",
                mActivity.getString(R.string.pref_setting_anti_shake_default));
        CameraLog.w(TAG, "[Video] mAntiShake = " + mAntiShake);

        // Anti-shake is set only when the preference value appears in the device's anti-shake
        // values.
        if (Util.IsSupported(mAntiShake, param.get("almero-antishake-values"))) {
            param.set("almero-antishake", mAntiShake);
        } else {
            CameraLog.w(TAG, "[Video] is not supported antishake");
        }
    }

    private void _UpdateCameraParametersBeauty(Parameters param) {

    }

    private void _UpdateCameraParametersColorExtract(Parameters param) {

        // Colour extraction is switched off in video on every pass that includes this group.
        mAppData.GetParam().set("almero-colorextraction", "off");
    }

    private void _UpdateCameraParametersSoundPlay(Parameters param) {
        _ShutterSoundPlay();
    }

    /**
     * Applies only to camera id 1 with mirror off: at 90 or 270 degrees the snapshot flips
     * horizontally, at any other orientation (0, 180, or -1 before a reading) vertically; every
     * other case turns flip off.
     */
    private void _UpdateCameraParameterFrontCameraFlipForSnapshot(Parameters parm) {
        
        String mirror= mAppData.GetComboPref().getString("pref_setting_mirror",
                mActivity.getString(R.string.pref_setting_mirror_default));
        if (mirror.equals("off") && CameraSettings.GetCameraId() == 1) {
            if (GetOrientation() == 90 || GetOrientation() == 270)
                parm.set("snapshot-picture-flip", "flip-h");
            else
                parm.set("snapshot-picture-flip", "flip-v");
        } else {
            parm.set("snapshot-picture-flip", "off");
        }
    }

    @TargetApi(17)
    private void _setZSLMode (Parameters param, String mode) {
        param.set("zsl", mode);
    }

    /**
     * Returns when the device lists no zsl-values or the call is missing at runtime
     * (NoSuchMethodError); otherwise camera-mode is set to 0 and ZSL to off.
     */
    protected void _UpdateCameraParametersZSL(Parameters param) {

        try{
            if (param.get("zsl-values") == null)
                return;
        } catch (NoSuchMethodError e){
            return;
        }
        
        CameraLog.i(TAG, "[Video] unset zsl mode");
        param.set("camera-mode", 0);
        _setZSLMode(param,"off");
    }

    /**
     * HFR and slow-motion keys are written only when the feature is enabled; prefSlowMotion is
     * reloaded in _StartPreview.
     */
    protected void _UpdateCameraParametersVideoHFR(Parameters param) {
        if (CameraFeatures.IsSupportedVideoHFR()) {
            mAppData.GetParam().set("video-hfr", hfrValue);
            CameraLog.i(TAG, "[Video] _UpdateCameraParametersVideoHFR video-hfr " + hfrValue);
            mAppData.GetParam().set("video-slow-motion", prefSlowMotion);
            CameraLog.i(TAG, "[Video] _UpdateCameraParametersVideoHFR video-slow-motion " + prefSlowMotion);
        }
    }

    /**
     * Writes whichever range is current: the fixed rate from _SetVideoFps or the saved range from
     * _RestoreVideoFps.
     */
    private void _UpdateCameraParametersPreviewFps(Parameters param) {
        param.setPreviewFpsRange(fpsFrom, fpsTo);
        CameraLog.i(TAG, "_UpdateCameraParametersPreviewFps setPreviewFpsRange from " + fpsFrom + " to " + fpsTo);
    }

    /**
     * Re-reads the device parameters, stores them in AppData, runs each group whose bit is in
     * updateSet in the fixed order below, then writes the parameters back. Passing -1 sets every
     * bit in two's complement, so all groups run. Group exceptions are logged and the write still
     * happens; a failed write throws only in engineering mode.
     */
    private void _SetCameraParameters(long updateSet) {
        CameraLog.i(TAG, "[Video] _SetCameraParameters() :: updateSet = " + updateSet);
        if (mAppData.GetDevice() != null) {
            try {
                Parameters mParam= mAppData.GetDevice().getParameters();
                if (mParam != null) {
                    mAppData.SetParam(mParam);
                }
                if ((AppData.UPDATE_PARAM_INITIALIZE & updateSet) != 0) {
                    _UpdateCameraParametersInitialize(mParam);
                }

                if ((AppData.UPDATE_PARAM_PREFERENCE & updateSet) != 0) {
                    _UpdateCameraParametersPreference();
                }

                if ((AppData.UPDATE_PARAM_VIDEOSIZE & updateSet) != 0) {
                   _UpdateCameraparametersVideoSize(mParam);
                }

                if ((AppData.UPDATE_PARAM_JPEG_QUALITY & updateSet) != 0) {
                    _UpdateCameraParametersJpegQuality(mParam);
                }

                if ((AppData.UPDATE_PARAM_ZOOM & updateSet) != 0) {
                    _UpdateCameraParametersZoom(mParam);
                }

                if ((AppData.UPDATE_PARAM_BRIGHTNESS & updateSet) != 0) {
                    _UpdateCameraParametersBrightness(mParam);
                }

                if ((AppData.UPDATE_PARAM_WHITE_BALANCE & updateSet) != 0) {
                    _UpdateCameraParametersWhiteBalance(mParam);
                }

                if ((AppData.UPDATE_PARAM_SCENE_MODE & updateSet) != 0) {
                    _UpdateCameraParametersSceneMode(mParam);
                }

                if ((AppData.UPDATE_PARAM_COLOR_EFFECT & updateSet) != 0) {
                    _UpdateCameraParametersColorEffect(mParam);
                }

                if ((AppData.UPDATE_PARAM_WDR & updateSet) != 0) {
                    _UpdateCameraParametersWDR(mParam);
                }

                if ((AppData.UPDATE_PARAM_HDR & updateSet) != 0) {
                    _UpdateCameraParametersHDR(mParam);
                }

                if ((AppData.UPDATE_PARAM_IPL_EFFECT & updateSet) != 0) {
                    _UpdateCameraParametersIPLEffects(mAppData.GetParam());
                }

                if ((AppData.UPDATE_PARAM_FLASH & updateSet) != 0) {
                    _UpdateCameraParametersFLASH(mParam);
                }

                if ((AppData.UPDATE_PARAM_ANTI_BANDING & updateSet) != 0) {
                    _UpdateCameraParametersAntiBanding(mParam);
                }

                if ((AppData.UPDATE_PARAM_OJT & updateSet) != 0) {
                    _UpdateCameraParametersOJT(mParam);
                }

                if ((AppData.UPDATE_PARAM_FOCUS_MODE & updateSet) != 0) {
                    _UpdateCameraParametersFocusMode(mParam);
                }

                if ((AppData.UPDATE_PARAM_AUTO_EXPOSURE & updateSet) != 0) {
                    _UpdateCameraParametersAutoExposure(mParam);
                }

                if ((AppData.UPDATE_PARAM_ANTI_SHAKE & updateSet) != 0) {
                    _UpdateCameraParametersAntiShake(mParam);
                }

                if ((AppData.UPDATE_PARAM_BEAUTY & updateSet) != 0) {
                    _UpdateCameraParametersBeauty(mParam);
                }
                
                if ((AppData.UPDATE_PARAM_COLOR_EXTRACT & updateSet) != 0) {
                    _UpdateCameraParametersColorExtract(mParam);
                }

                if ((AppData.UPDATE_PARAM_SOUND_PLAY & updateSet) != 0) {
                    _UpdateCameraParametersSoundPlay(mParam);
                }

                if ((AppData.UPDATE_PARAM_MIRROR & updateSet) != 0) {
                    _UpdateCameraParameterFrontCameraFlipForSnapshot(mParam);
                }

                if ((AppData.UPDATE_PARAM_ZSL_MODE & updateSet) != 0) {
                    _UpdateCameraParametersZSL(mParam);
                }

                if ((AppData.UPDATE_PARAM_VIDEO_HFR & updateSet) != 0) {
                    _UpdateCameraParametersVideoHFR(mParam);
                }
                if ((AppData.UPDATE_PARAM_PREVIEW_FPS & updateSet) != 0){
                    _UpdateCameraParametersPreviewFps(mParam);
                }
            } catch (Exception e1) {
                CameraLog.e(TAG,"[Video] set parameters exception = " + e1);
            }
            CameraLog.i(TAG,"[Video] set parameters :: mParameters.toString() = " + mAppData.GetParam().flatten());
            // The device is checked again because the group updates above can run for a while
            // between reads.
            if (mAppData.GetDevice() != null) {
                try {
                    mAppData.GetDevice().setParameters(mAppData.GetParam());
                } catch (Exception e) {
                    if (Util.IsEngMode())
                        throw new RuntimeException("[Video] device set parameters exception",e);
                    else
                        CameraLog.e(TAG, "[Video] set parameters exception = " + e);
                }
            }
        }
    }

    /**
     * Single-key write against AppData's cached parameters without re-reading the device; backs
     * SetParameter(String, String).
     */
    private void _SetCameraParameter(String key ,String value) {
        if(mAppData.GetDevice() != null) {
            try {
                mAppData.GetParam().set(key, value);
                mAppData.GetDevice().setParameters(mAppData.GetParam());
            } catch (Exception e) {
                CameraLog.e(TAG,"[Video] set parameters exception = " + e);
            }
        }
    }

    /**
     * iDisplayOrientation uses the current rotation and serves the focus UI and the surface-holder
     * path; iCameraDisplayOrientation uses rotation 0 and serves the surface-texture path and
     * screen nail size.
     */
    private void _SetDisplayOrientation() {
        CameraLog.i(TAG, "[Video] _SetDisplayOrientation()");
        iDisplayRotation = Util.GetDisplayRotation(mActivity);
        iDisplayOrientation = Util.GetDisplayOrientation(iDisplayRotation, iCameraId);
        iCameraDisplayOrientation = Util.GetDisplayOrientation(0, iCameraId);
        if (GetLayoutControlObject() != null) {
            GetLayoutControlObject().SetFocusDisplayOrientation(iDisplayOrientation);
        }
        mActivity.getGLRoot().requestLayoutContentPane();
    }

    /**
     * Can run on the start-up thread or the UI thread. Stops any running preview, registers
     * callbacks, saves the fps range, derives preview size from the profile, sets orientation and
     * fixed fps, applies every parameter group, then binds the texture or holder and starts
     * preview asynchronously.
     */
    private void _StartPreview() {
        CameraLog.i(TAG, "[Video] _StartPreview");
        if (mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED) {
            _StopPreview();
        }
        
        _SetAutoFocusCallback();
        mAppData.GetDevice().setOneShotPreviewCallback(mOneShotPreviewCallback);

        try {
            CameraFeatures.IsSupportedUsedMetaDataCb();
            } catch (NoSuchMethodError e) {
            } catch (Exception e) {
            }
        // Saving comes before _SetVideoFps and the full pass, which replace the range with the
        // fixed rate; _StopPreview later restores the saved one.
        _SaveVideoFps();
        _GetDesiredPreviewSize();
        _SetDisplayOrientation();

        if (CameraFeatures.IsSupportedVideoHFR()) {
            // Slow-motion preference defaults to "0" and is written by the HFR group in the pass
            // below.
            prefSlowMotion = mAppData.GetComboPref().getString(
                            "pref_mode_video_slowmotion", "0");
        }

        _SetVideoFps();

        // -1 selects every group, so preview starts with a complete parameter set.
        _SetCameraParameters(-1);

        if (ApiHelper.HAS_SURFACE_TEXTURE) {
            CameraScreenNail screenNail = (CameraScreenNail) mActivity.mCameraScreenNail;

            if (mSurfaceTexture == null || mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED) {
                // The screen nail is sized in display terms: with camera display orientation 90, a
                // 1280x720 preview becomes 720x1280.
                if (iCameraDisplayOrientation % 180 == 0)
                    screenNail.setSize(iPreviewWidth, iPreviewHeight);
                else
                    screenNail.setSize(iPreviewHeight, iPreviewWidth);

                mActivity.NotifyScreenNailChanged();
                screenNail.acquireSurfaceTexture();
                mSurfaceTexture = screenNail.getSurfaceTexture();
            }

            mAppData.GetDevice().setDisplayOrientation(iCameraDisplayOrientation);
            mAppData.GetDevice().setPreviewTextureAsync(mSurfaceTexture);
        } else {
            mAppData.GetDevice().setDisplayOrientation(iDisplayOrientation);
            mAppData.GetDevice().setPreviewDisplayAsync(mCameraSurfaceHolder);
        }

        try {
            // On failure the camera is closed and a RuntimeException propagates to the caller,
            // which for the start-up thread ends that thread.
            mAppData.GetDevice().startPreviewAsync();
        } catch (Throwable ex) {
            _CloseCamera();
            throw new RuntimeException("startPreview failed", ex);
        }
        // The state turns active only after startPreviewAsync returns, so the parameter pass above
        // ran with PREVIEW_STOPPED.
        mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
    }


    /**
     * The profile frame size becomes the preview size; a missing profile falls back to
     * CamcorderProfile quality 5 (QUALITY_720P), and a zero dimension shows fatal error 101
     * instead.
     */
    private void _GetDesiredPreviewSize() {
        CameraLog.i(TAG, "[Video] _GetDesiredPreviewSize()");
        if (mAppData.GetDevice()!= null) {
            _ReadVideoProfile();
            mAppData.SetParam(mAppData.GetParam());
            if (mProfile == null)
                mProfile = CamcorderProfile.get(5);
            iPreviewWidth = mProfile.videoFrameWidth;
            iPreviewHeight = mProfile.videoFrameHeight;
            if (iPreviewWidth == 0 || iPreviewHeight == 0) {
                CameraLog.e(TAG, "_GetDesiredPreviewSize() iPreviewWidth or iPreviewHeight is 0");
                _ShowErrorAndFinish(101, 0);
            } else
                CameraLog.v(TAG,"[Video] iPreviewWidth = " + iPreviewWidth
                        + ", iPreviewHeight = " + iPreviewHeight);
        }
    }

    /**
     * EXTRA_VIDEO_QUALITY 1 to 11 is used as the profile quality directly, 0 maps the MMS
     * resolution string through VIDEORESOLUTION_QUALITY_TABLE, and other values keep quality 0
     * (QUALITY_LOW). Attach intents use the MMS string; otherwise the record-size preference is
     * mapped, replaced by the slow-motion size in slow-motion mode when set.
     */
    private void _ReadVideoProfile() {
        CameraLog.i(TAG, "[Video] _ReadVideoProfile()");

        int quality = 0;

        if (mActivity.getIntent().hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
            int extraVideoQuality = mActivity.getIntent().getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            CameraLog.i(TAG, "[Video] EXTRA_VIDEO_QUALITY()" + extraVideoQuality);
            
            if (extraVideoQuality > 0 && extraVideoQuality <= 11)
                quality = extraVideoQuality;
            else if(extraVideoQuality == 0) {
                String videoQuality = mActivity.getString(R.string.mms_resolution);
                quality = VIDEORESOLUTION_QUALITY_TABLE.get(videoQuality);
            }
            
        } else if (Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMCORDER) {
            String videoQuality = mActivity.getString(R.string.mms_resolution);
            quality = VIDEORESOLUTION_QUALITY_TABLE.get(videoQuality);
        } else {
            String videoSize = mAppData.GetComboPref().getString("pref_setting_record_size", null);
            CameraLog.i(TAG,"[Video] _ReadVideoProfile videoSize:" + videoSize);
            if (videoSize != null && ((Camera) mActivity).IsSlowmotionMode()) {
                videoSize =  mActivity.getString(R.string.slowmotion_video_size);
                    CameraLog.d(TAG,"[Video] _ReadVideoProfile videoSize:" + videoSize);
            }
            quality = VIDEORESOLUTION_QUALITY_TABLE.get(videoSize);
        }
    
        // CamcorderProfile.get rejects a quality the camera lacks with IllegalArgumentException,
        // which is thrown on to the caller.
        try{
            mProfile = CamcorderProfile.get(quality);
        } catch (IllegalArgumentException  e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The state is marked stopped even with no device, then the saved fps range is restored, which
     * triggers a preview-fps pass when a range was saved.
     */
    private void _StopPreview() {
        CameraLog.i(TAG, "[Video] _StopPreview");
        if (mAppData.GetDevice() != null
                && mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED) {
            try {
                mAppData.GetDevice().stopPreview();
            } catch (Exception e) {
                CameraLog.i(TAG, "[Video] camera device stop preview exception");
            }
        }
        mAppData.SetDeviceState(AppData.PREVIEW_STOPPED);
        _RestoreVideoFps();
    }

    /**
     * Zoom, face, error and focus callbacks are detached before CameraHolder releases the device
     * so none fire on a released camera; does nothing when no device is held.
     */
    @TargetApi(14)
    private void _CloseCamera() {
    
        CameraLog.i(TAG, "[Video] _CloseCamera()");
        if (mAppData.GetDevice() != null) {
            mAppData.GetDevice().setZoomChangeListener(null);
            if (ApiHelper.HAS_FACE_DETECTION) {
                mAppData.GetDevice().setFaceDetectionListener(null);
            }
            mAppData.GetDevice().setErrorCallback(null);
            mErrorCallback.setCbListener(null);
            mAppData.GetDevice().setAutoFocusCallback(null);
            
            if(CameraHolder.instance() != null) {
                CameraHolder.instance().release();
            }
            mAppData.SetDevice(null);
            mAppData.SetDeviceState(AppData.PREVIEW_STOPPED);
        }
    }

    /**
     * Only an active preview counts as idle; focusing, recording or stopped states defer parameter
     * passes.
     */
    private boolean _IsCameraIdle() {
        return mAppData.GetDeviceState() == AppData.PREVIEW_ACTIVE;
    }

    /**
     * The first parameters read after open; the support flags and mInitialParams feed focus setup,
     * area updates and preference loading.
     */
    private void _InitializeCapabilities() {

        CameraLog.i(TAG, "[Video] _InitializeCapabilities");
        mInitialParams = mAppData.GetDevice().getParameters();
        bFocusAreaSupported = Util.IsFocusAreaSupported(mInitialParams);
        bMeteringAreaSupported = Util.IsMeteringAreaSupported(mInitialParams);
        bAeLockSupported = Util.IsAELockSupported(mInitialParams);
        bAwbLockSupported = Util.IsAWBLockSupported(mInitialParams);
    }

    private int _GetPreferredCameraId(ComboPreferences preferences) {
        int intentCameraId = Util.GetCameraFacingIntentExtras(mActivity);
        if (intentCameraId != -1) {
            // If the intent is camera capture, override the last setting.
            return intentCameraId;
        } else {
            return CameraSettings.ReadPreferredCameraId(preferences);
        }
    }

    /**
     * Storage falls back to the internal directory when none is set; the camera id is chosen and
     * local preferences and volatile data bound to it before CameraSettings records the id.
     */
    private void _CreateConfigurations() {

        CameraLog.i(TAG, "[Video] _CreateConfigurations");

        if (Storage.GetDirPath() == null) {
            Storage.SetDirPath(Storage.DEFAULT_INTERNAL_DIR);
        }
        CameraSettings.UpgradeGlobalPreferences(mAppData.GetComboPref().GetGlobal());
        iCameraId = _GetPreferredCameraId(mAppData.GetComboPref());
        mAppData.GetComboPref().SetLocalId(mActivity, iCameraId);
        mAppData.GetComboPref().SetVolatileDataIdx(
                ((Camera) mActivity).GetVolatileData(), iCameraId);
        
        CameraSettings.SetCameraId(iCameraId);

        CameraSettings.UpgradeLocalPreferences(mAppData.GetComboPref().GetLocal());
        Thumbnail.SetStorageLocationDir(CameraSettings.ReadPreferredStorageLocation(mAppData.GetComboPref()));
    }

    private void _LoadCameraPreferences() {
        CameraLog.i(TAG, "[Video] _LoadCameraPreferences");

        CameraSettings settings = new CameraSettings(mActivity,mInitialParams);
        // The preference group is built from mInitialParams, so _InitializeCapabilities must have
        // run first.
        mAppData.SetPreferenceGroup(settings
                .GetPreferenceGroup(R.xml.camera_preferences));
    }

    /**
     * Removes start-up, parameter and rotation messages 1 to 7 plus 11; the idle timeout is
     * removed separately by _ResetIdleTimer.
     */
    private void _ReleaseHandler() {
        
        CameraLog.i(TAG, "[Video] ReleaseHandler()");
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        mHandler.removeMessages(3);
        mHandler.removeMessages(4);
        mHandler.removeMessages(5);
        mHandler.removeMessages(6);
        mHandler.removeMessages(7);
        mHandler.removeMessages(11);
    }

    private void _ClearScreenOnFlag() {

        final Window w = mActivity.getWindow();
        if (w != null) {
            // The flag is touched only when set, and _AddScreenOnFlag below adds it only when
            // missing.
            if ((w.getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
                w.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private void _AddScreenOnFlag() {

        final Window w = mActivity.getWindow();
        if (w != null) {
            if ((w.getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
                w.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private void _ResetIdleTimer() {
        CameraLog.i(TAG,"[Video] _ResetIdleTimer()");
        mHandler.removeMessages(63);
    }

    /**
     * Restarts the two-minute idle timeout; message 63 finishes the activity when it fires.
     */
    private void _KeepIdleTimerOnAwhile() {
        CameraLog.i(TAG,"[Video] _KeepIdleTimerOnAwhile()");
        mHandler.removeMessages(63);
        mHandler.sendEmptyMessageDelayed(63,120000L);
    }

    /**
     * Extras are read only for capture, attach and secure launches; both fields stay null when the
     * intent carries no extras.
     */
    private void _SetupIntentCaptureParams() {
        Bundle myExtras = mActivity.getIntent().getExtras();
        if (myExtras != null) {
            mSaveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
            sCropValue = myExtras.getString("crop");
        }
    }

    /**
     * Opens the camera unless one is held, maps each open exception to message 7, 8 or 9, waits on
     * the prerequisite gate, enables 4K, reads capabilities and parameters, posts 5, starts
     * preview and posts 6 and 3. Cancel only takes effect at the mCancelled checks, so callers
     * join the thread.
     */
    private class CameraStartUpThread extends Thread {
        private volatile boolean mCancelled;

        public void Cancel() {
            mCancelled = true;
        }

        @Override
        public void run() {
            if (mCancelled)
                return;

            CameraLog.i(TAG, "[Video] CameraStartUpThread, run()");
            if (mAppData.GetDevice() == null) {

                try {
                    mAppData.SetDevice(Util.OpenCamera(mActivity, iCameraId));
                } catch (CameraHardwareException e) {
                    CameraLog.d(TAG, "[Video] CameraHardwareException()");
                    mHandler.sendEmptyMessage(7);
                    return;
                } catch (CameraDisabledException e) {
                    CameraLog.d(TAG, "[Video] CameraDisabledException()");
                    mHandler.sendEmptyMessage(8);
                    return;
                } catch (CameraAppCrashException e) {
                    CameraLog.d(TAG, "[Video] CameraAppCrashException()");
                    mHandler.sendEmptyMessage(9);
                    return;
                }
            }
            // Waits until Init has opened the gate; the device open above can overlap the rest of
            // Init.
            mStartPreviewPrerequisiteReady.block();

             try {
                 Util.Enable4kResolution(mAppData);
             } catch (Exception exception) {
                 mHandler.sendEmptyMessage(7);
                 return;
             }

             _InitializeCapabilities();

             // Checked again after the slow device calls so a thread cancelled by OnPause stops
             // before posting setup or starting preview.
             if(mCancelled)
                 return;

            mAppData.SetParam(mAppData.GetDevice().getParameters());
            mHandler.sendEmptyMessage(5);

            if(mCancelled)
                return;

            _StartPreview();
            mHandler.sendEmptyMessage(6);
            mHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Synchronous counterpart of the start-up thread, run after a recording stops and on message
     * 10: only with preview stopped, it opens the camera if needed, recreates the screen nail,
     * reads capabilities, applies all parameters, posts the same 5, 6 and 3 messages and leaves
     * shot mode.
     */
    private void _StartCameraMode() {
        
        if (mActivity.mPaused)
            return;
        // Entering camera mode drops any finished recorder.
        if (GetShotMode()) {
            mVideoRecord = null;
        }
        if (mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED) {
            try {
                if (mAppData.GetDevice() == null) {
                    mAppData.SetDevice(Util.OpenCamera(mActivity, iCameraId));
                }
            } catch (CameraHardwareException e) {
                CameraLog.d(TAG, "[Video] CameraHardwareException() ");
                mHandler.sendEmptyMessage(7);
                return;
            } catch (CameraDisabledException e) {
                CameraLog.d(TAG, "[Video] CameraDisabledException() ");
                mHandler.sendEmptyMessage(8);
                return;
            } catch (CameraAppCrashException e) {
                CameraLog.d(TAG, "[Video] CameraAppCrashException() ");
                mHandler.sendEmptyMessage(9);
                return;
            }

            if (Util.GetCaptureIntent(mActivity) != AppData.INTENT_VIDEO_CAPTURE
                    && Util.GetCaptureIntent(mActivity) != AppData.INTENT_ATTACH_CONTENTS_CAMCORDER
                    && !Util.getSecureCamera()) {
                mActivity.CreateCameraScreenNail(true);
            } else {
                mActivity.CreateCameraScreenNail(false);
            }

            try {
                Util.Enable4kResolution(mAppData);
            } catch (Exception exception) {
                mHandler.sendEmptyMessage(7);
                return;
            }

            _InitializeCapabilities();
            mAppData.SetParam(mAppData.GetDevice().getParameters());
            _SetCameraParameters(-1L);
            mHandler.sendEmptyMessage(5);
            _InitializeMiscControls();
            _StartPreview();

            if (GetLayoutControlObject() != null) 
                GetLayoutControlObject().InitFocusParm(mInitialParams);

           mHandler.sendEmptyMessage(6);
           mHandler.sendEmptyMessage(3);
           SetShotMode(false);
        }
    }

    /**
     * Shows the fatal popup with the given id and display time, then message 62 finishes the
     * activity 1000 ms later.
     */
    private void _ShowErrorAndFinish(int stateId, int dispTime) {
        CameraLog.i(TAG, "[Video] ShowErrorAndFinish() :: stateId = "
                + stateId);
        Util.ShowFatalErrorAndFinish(mActivity, stateId, dispTime);
        if(mHandler != null)
            mHandler.sendEmptyMessageDelayed(62, 1000);
    }

    /**
     * Returns true (consumed) by default. In recording mode the recorder decides, false when none
     * exists; in camera mode the layout control decides only while preview is active or focusing.
     */
    public boolean OnBackPressed() {

        boolean result = true;

        if (GetShotMode()) {
            CameraLog.i(TAG, "[Video] OnBackPressed() :: video record mode");
            result = (mVideoRecord == null) ? false : mVideoRecord.OnBackPressed();
        } 
        else {
            CameraLog.i(TAG, "[Video] OnBackPressed() :: camera mode");
            if (_IsCameraIdle()) {
                if (GetLayoutControlObject() != null) {
                    result = GetLayoutControlObject().OnBackPressed();
                }
            } else { 
                if (mAppData.GetDeviceState() == AppData.FOCUSING) {
                    if (GetLayoutControlObject() != null) {
                        result = GetLayoutControlObject().OnBackPressed();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Not in the camera app means not handled, and a fatal popup consumes the key. While a
     * recorder exists keys are consumed, and only during recording does the recorder see them;
     * otherwise the layout control handles them.
     */
    public boolean OnKeyDown(int keyCode, KeyEvent event) {

        if (mActivity.IsInCameraApp() == false)
            return false;

        if (Util.GetFatalPopupState())
            return true;

        if (!Util.checkNull(mVideoRecord)) {
            if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS) {
                return mVideoRecord._OnKeyDown(keyCode, event);
            }
            return true;
        }
        return GetLayoutControlObject().OnKeyDown(keyCode, event);
    }

    /**
     * Mirrors OnKeyDown for key releases.
     */
    public boolean OnKeyUp(int keyCode, KeyEvent event) {

        if (mActivity.IsInCameraApp() == false)
            return false;

        if (Util.GetFatalPopupState())
            return true;

        if (!Util.checkNull(mVideoRecord)) {
            if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS) {
                return mVideoRecord._OnKeyUp(keyCode, event);
            }
            return true;
        }
        return GetLayoutControlObject().OnKeyUp(keyCode, event);
    }

    /**
     * Touches are swallowed during a camera switch, go to the gesture detector when no menu level
     * is open, are swallowed while bSkipFlingAfterRecord holds, go to an existing recorder
     * (consumed unless recording), and only then reach the activity's default dispatch.
     */
    @Override
    public boolean DispatchTouchE(MotionEvent m) {
        boolean bRet = false;

        if (mAppData.GetDeviceState() == AppData.SWITCHING_CAMERA) {
            return true;
        }

        if (!GetLayoutControlObject().IsMenuContainerDepthAct() && !GetLayoutControlObject().IsMenuContainerSubDepthAct()) {
            if (mPreviewGestures != null && mPreviewGestures.DispatchTouchEv(m)) {
                return true;
            }
        }
        if (bSkipFlingAfterRecord && mActivity.IsInCameraApp()) {
            CameraLog.i(TAG,
                    "[Video] skip SuperDispatchTouchEvent:OnFling after Recording before OnFullScreenChanged");
            return true;
        }
        if (!Util.checkNull(mVideoRecord)) {
            if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS)
                return mVideoRecord.DispatchTouchE(m);
            return true;
        }

        bRet = ((Camera) mActivity).SuperDispatchTouchEvent(m);
        return bRet;
    }

    /**
     * Any interaction restarts the idle timer, except while a recorder exists.
     */
    public void OnUserInteraction() {
        if (Util.checkNull(mVideoRecord))
            _KeepIdleTimerOnAwhile();
    }

    public void SetSingleTapUpListener(View singleTapArea) {
        CameraLog.i(TAG, "[Video] SetSingleTapUpListener()");
        mActivity.setSingleTapUpListener(singleTapArea);
    }

    /**
     * A tap during recording goes to the recorder; otherwise it needs a layout control and the
     * camera app view.
     */
    public void OnSingleTapUp(View view, int x, int y) {
        if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mVideoRecord))
        	mVideoRecord.OnSingleTapUp(view, x ,y);
        else {
            if (Util.checkNull(GetLayoutControlObject()) || mActivity.IsInCameraApp() == false)
                return;
            GetLayoutControlObject().OnSingleTapUp(view,x,y);
        }
    }

    public void OnLongPress(View view, int x, int y) {
        CameraLog.i(TAG,"[Video] OnLongPress()");
        // Long presses count only with an open device in active or focusing preview, no pinch or
        // multi-touch gesture, and the camera view shown.
        if (mActivity.mPaused || mAppData.GetDevice() == null
                || (mAppData.GetDeviceState() != AppData.PREVIEW_ACTIVE && mAppData.GetDeviceState() != AppData.FOCUSING)
                || mPreviewGestures.IsScaling() || mPreviewGestures.IsMulti() || mActivity.IsInCameraApp() == false
                || Util.checkNull(GetLayoutControlObject()))
            return;
        GetLayoutControlObject().OnLongPress(view, x, y);
    }

    /**
     * Clears bSkipFlingAfterRecord, so normal touch dispatch resumes, and enables gestures only in
     * full screen.
     */
    public void OnFullScreenChanged(boolean full) {
        CameraLog.i(TAG,"[Video] OnFullScreenChanged()");
        bSkipFlingAfterRecord = false;
        if (mPreviewGestures != null)
            mPreviewGestures.SetEnable(full);
    
        if (!Util.checkNull(GetLayoutControlObject())) {
                GetLayoutControlObject().OnFullScreenChanged(full);
        }
        
    }

    public void SetParameter(String name, String value) {
        CameraLog.i(TAG,"[Video] setParameter + name =  " + name + "value =  " + value);
        _SetCameraParameter(name,value);
    }

    /**
     * The int overload only logs; use the String overload to change a device key.
     */
    public void SetParameter(String name, int value) {
        CameraLog.i(TAG,"[Video] setParameter + name =  " + name + "value =  " + value);
    }

    /**
     * Applies the groups at once, unlike SetUpdateParameter, which defers them until preview is
     * idle.
     */
    public void SetParameter(long updateSet) {
        _SetCameraParameters(updateSet);
    }

    public void SetOperHandler(int what, boolean param) {

    }

    /**
     * Codes 1, 4 and 5 go to OperCapture, 35 starts smooth zoom to count, 37 sets zoom directly,
     * and 48 stores brightness and reapplies it.
     */
    public void SetOperHandler(int what, int count) {
        
        switch (what) {
        case 1 :
        case 4 :
        case 5 :
            OperCapture(what, count);
            break;
        case 35 :
            mAppData.GetDevice().startSmoothZoom(count);
            break;
        case 37 :
            mAppData.setZoomValue(count);
            _SetCameraParameters(AppData.UPDATE_PARAM_ZOOM);
            break;
        case 48 :
            CameraSettings.WritePreferredCameraBright(mAppData.GetComboPref(),
                    count);
             _SetCameraParameters(AppData.UPDATE_PARAM_BRIGHTNESS);
             break;
        default :
            break;
        }
    }

    public void SetFocusOperHandler(int what) {
        OperFocus(what);
    }

    public void OperCapture(int what, int count) {
        CameraLog.i(TAG, "[Video] OperCapture");
    }

    /**
     * 31 starts autofocus only from active preview and marks focusing; 32 returns to active,
     * cancels autofocus and re-registers the callback; 33 and 34 start and stop face detection on
     * camera id 0 only.
     */
    public void OperFocus(int what) {
        if (mAppData.GetDevice() == null)
            return;
        CameraLog.d(TAG, "[Video] OperFocus");

        switch (what) {
        case 31 :
            if (mAppData.GetDeviceState() == AppData.PREVIEW_ACTIVE) {
                mAppData.GetDevice().autoFocus(mAutoFocusCallback);
                mAppData.SetDeviceState(AppData.FOCUSING);
            }
            break;
        case 32 : 
            // The state is reset before cancelAutoFocus so a failing cancel still leaves preview
            // active.
            mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
            try{
                mAppData.GetDevice().cancelAutoFocus();
            } catch (RuntimeException e) {
                CameraLog.i(TAG,"[Video] OperFocus cancelAutoFocus failed() , RuntimeException:"+e);
            }
            _SetAutoFocusCallback();
            break;
        case 33 :
            if (iCameraId == 0) {
                mAppData.GetDevice().setFaceDetectionListener(this);
                mAppData.GetDevice().startFaceDetection();
            }
            break;
        case 34 :
            if (iCameraId == 0) {
                mAppData.GetDevice().setFaceDetectionListener(null);
                mAppData.GetDevice().stopFaceDetection();
            }
            break;
        default :
            break;
        }
    }

    /**
     * Example: orientation 270 with display rotation 90 gives (270 + 90) % 360 = 0. Only a change
     * recomputes display orientation, but the layout control and recorder receive the value on
     * every call.
     */
    @Override
    public void OnOrientationChanged(int orientation) {
        iOrientation = Util.RoundOrientation(orientation, iOrientation);

        int orientationCompensation = (iOrientation + Util.GetDisplayRotation(mActivity)) % 360;

        if (iOrientationCompensation != orientationCompensation) {
            iOrientationCompensation = orientationCompensation;
            _SetDisplayOrientation();
        }
        if (GetLayoutControlObject() != null) {
            GetLayoutControlObject().OnOrientationChanged(iOrientationCompensation);
        }
        
        if(mVideoRecord != null)
            mVideoRecord.SetOrientationChanged(iOrientationCompensation);
    }

    /**
     * Delivers a captured JPEG to the calling app and ends the activity, or hands it to a crop
     * activity; returns at once while paused.
     */
    public void DoAttach(byte[] jpegImageData) {
    
            if (mActivity.mPaused)
                return;
            CameraLog.i(TAG,"[Video] doAttach");

            byte[] data = jpegImageData;

            // Without crop, bytes go to EXTRA_OUTPUT when given, otherwise a scaled bitmap is
            // returned inline.
            if (sCropValue == null) {
                // First handle the no crop case -- just return the value. If the
                // caller specifies a "save uri" then write the data to its
                // stream. Otherwise, pass back a scaled down version of the bitmap
                // directly in the extras.
                if (mSaveUri != null) {
                    OutputStream outputStream = null;
                    try {
                        outputStream = mContentResolver.openOutputStream(mSaveUri);
                        outputStream.write(data);
                        outputStream.close();

                        // The result is set only after a complete write. On IOException the result
                        // is cancelled and the activity ends.
                        mActivity.SetResultEx(Activity.RESULT_OK);
                        mActivity.finish();
                    } catch (IOException ex) {
                        mActivity.SetResultEx(Activity.RESULT_CANCELED);
                        mActivity.finish();
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Throwable t) {
                            }
                        }
                    }
                } else {

                    // The bitmap is rotated by the orientation read from the JPEG's EXIF data
                    // before it is returned.
                    int orientation = Exif.getOrientation(data);
                    Bitmap bitmap = Util.MakeBitmap(data,50 * 1024);
                    bitmap = Util.BmRotate(bitmap, orientation);
                    mActivity.SetResultEx(Activity.RESULT_OK,
                            new Intent("inline-data").putExtra("data", bitmap));
                    
                    mActivity.finish();
                }
            } else {
                FileOutputStream tempStream = null;
                try {
                    File path = mActivity.getFileStreamPath("crop-temp");
                    // The old temp file is deleted first; openFileOutput mode 0 is MODE_PRIVATE.
                    path.delete();
                    tempStream = mActivity.openFileOutput("crop-temp", 0);
                    tempStream.write(data);
                    tempStream.close();

                    // The crop activity gets the temp file, circle crop when the crop value is
                    // "circle", and either the caller's output uri or a return-data request; its
                    // result comes back with request code 1000.
                    Uri tempUri = Uri.fromFile(path);
                    Bundle newExtras = new Bundle();
                    if (sCropValue.equals("circle")) {
                        newExtras.putString("circleCrop", "true");
                    }
                    if (mSaveUri != null) {
                        newExtras.putParcelable(MediaStore.EXTRA_OUTPUT, mSaveUri);
                    } else {
                        newExtras.putBoolean("return-data", true);
                    }
                    Intent cropIntent = new Intent("com.android.camera.action.CROP");

                    cropIntent.setData(tempUri);
                    cropIntent.putExtras(newExtras);
                    mActivity.startActivityForResult(cropIntent, 1000);
                } catch (FileNotFoundException ex) {
                    mActivity.SetResultEx(Activity.RESULT_CANCELED);
                    mActivity.finish();
                } catch (IOException e) {
                    mActivity.SetResultEx(Activity.RESULT_CANCELED);
                    mActivity.finish();
                } finally {
                    if (tempStream != null) {
                        try {
                            tempStream.close();
                        } catch (Throwable t) {
                        }
                    }
                }
            }
    }

    /**
     * 12 starts a recording session; 36 stops smooth zoom; 38 and 39 lower and raise zoom by 12,
     * 49 and 50 raise and lower it by 6, through _SetZoomControl.
     */
    public void SetOperHandler(int what) {
    
        CameraLog.i(TAG,"[Video] SetOperHandler what=" + what);
    
        switch (what) {
        case 12 :
            // Without remaining storage a toast is shown and no recording starts.
            if (!StorageFactory.GetInstance().getRemainStorageState()) {
                StorageFactory.GetInstance().ShowDisableToast();
                break;
            }
            // The recorder is an anonymous VideoRecord whose stop callback returns to camera mode;
            // created only when none exists.
            if (Util.checkNull(mVideoRecord)) {
                mVideoRecord = new VideoRecord() {
                    
                    @Override
                    public void SetOperHandler(int what, boolean state) {
                    }

                    @Override
                    public void SetParameter(long what, int value) {
                    }

                    @Override
                    public void AbsInflateParentLayout() {
                        _InflateModuleLayout();
                    }

                    // Runs when recording ends: quick view unless canceled, drop the recorder,
                    // module index 10, synchronous camera restart, controls rebound, shot mode
                    // off, screen-on and idle timer restored, storage refreshed and audio focus
                    // released.
                    @Override
                    public void AbsRecordingStopComplete() {
                        CameraLog.i(TAG, "[Video] AbsRecordingStopComplete");
                        bSkipFlingAfterRecord = true;
                        Util.GetCaptureIntent(mActivity);
                        // RecordingCanceled is read before mVideoRecord is cleared on the next
                        // line.
                        if (mVideoRecord != null && 
                                (mVideoRecord.RecordingCanceled == false)) {
                            _GotoQuickview();
                        }
                        mVideoRecord = null;
                        ((Camera) mActivity)._SetCurrentModuleIndex(10);
                        _SetPreviewFrameLayoutAspectRatio();
                        _StartCameraMode();
                        _InitializeMiscControls();
                        SetShotMode(false);
                        _AddScreenOnFlag();
                        _KeepIdleTimerOnAwhile();
                        if(mAppData == null)
                            CameraLog.e(TAG, "[Video] AbsRecordingStopComplete : mAppData is null");
                        else
                            StorageFactory.GetInstance().updateStorage(mAppData);
                        
                        AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(0);
                    }
                };
            }

            // Released for the recording; _InitializeAfterDeviceOpen creates a new one when camera
            // mode returns.
            if (mPreviewGestures != null) {
                mPreviewGestures.Release();
                mPreviewGestures = null;
            }

            // A failed file-size check shows a toast but recording setup continues.
            if(!mVideoRecord.CheckFileSize(mActivity))
                Util.ShowDisableCustomToast(mActivity, 120);
            
            AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusGainOper();
            ((ViewGroup) mRootView).removeViewAt(0);
            // Preview stops, restoring the saved fps range, before the recorder receives the
            // orientation and AppData.
            _StopPreview();
            mVideoRecord.setRecordingOrientation(iOrientationCompensation);
            mVideoRecord.Init(mActivity, mRootView,mAppData);
            ((Camera) mActivity)._SetCurrentModuleIndex(12);
            SetShotMode(true);
            // The idle timeout is removed for the whole recording; AbsRecordingStopComplete
            // restarts it.
            _ResetIdleTimer();
            break;

        case 36 :
            mAppData.GetDevice().stopSmoothZoom();
            break;
        case 38 :
            _SetZoomControl(1,6);
            break;
        case 39 :
            _SetZoomControl(0,6);
            break;
        case 49 :
            _SetZoomControl(0,3);
            break;
        case 50 :
            _SetZoomControl(1,3);
            break;
        default :
            break;
        }
    }

    /**
     * Queues the groups as message 2, whose payload is ORed into lUpdateSet and applied once
     * preview is idle.
     */
    public void SetUpdateParameter(long updateSet) {
        mHandler.obtainMessage(2, Long.valueOf(updateSet)).sendToTarget();
    }

    public void SetupPreview() {
        CameraLog.i(TAG,"[Video] SetupPreview()");
        // Marks preview active first so the preference pass runs as for an idle camera.
        mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
        _SetCameraParameters(AppData.UPDATE_PARAM_PREFERENCE);
    }

    public int GetCameraId() {
        CameraLog.i(TAG, "[Video] mCamreaId == " + iCameraId);
        return iCameraId;
    }

    public int GetOrientation() {
        return iOrientation;
    }

    public boolean GetShotMode() {
        return bShotMode;
    }

    public void SetShotMode(boolean mode) {
        bShotMode = mode;
    }

    public void OnCaptureAnimationEnded() {
    }

    /**
     * Only a frame with at least one face updates focus data and starts the face focus indicator.
     */
    public void onFaceDetection(android.hardware.Camera.Face[] faces, android.hardware.Camera camera) {
    
            if (faces.length > 0) {
                mAppData.setFocusData(faces);
                if (GetLayoutControlObject() != null) {
                    GetLayoutControlObject().FocusStart(4);
                }
            }
    }

    public void CameraErrorCbNotify(int error) {
        _ShowErrorAndFinish(error,0);
    }

    /**
     * param 0 raises zoom by jump*2 and param 1 lowers it. Raising to max - 1 or more snaps to
     * max: max 30 and 20 + 12 = 32 gives 30. Lowering to 1 or less snaps to 0: 10 - 12 = -2 gives
     * 0. Only jump-6 steps toast at a limit; then zoom is applied and the layout index updated.
     */
    private void _SetZoomControl(int param, int jump) {
        if(mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED
                || mAppData == null || mAppData.GetParam() == null)
            return;
        
        if (param == 0) {
            mAppData.setZoomValue(mAppData.getZoomValue() + (jump*2));
            if (mAppData.getZoomValue() >= mAppData.GetParam().getMaxZoom() - 1) {
                mAppData.setZoomValue(mAppData.GetParam().getMaxZoom());
                if (jump == 6)
                    Util.ShowCustomStringToast(mActivity, mActivity.getResources().getString(R.string.zoom_in_max),0);
            }
        } else if (param == 1) {
            mAppData.setZoomValue(mAppData.getZoomValue() - (jump*2));
            if (mAppData.getZoomValue() <= 1) {
                mAppData.setZoomValue(0);
                if (jump == 6)
                    Util.ShowCustomStringToast(mActivity, mActivity.getResources().getString(R.string.zoom_out_max),0);
            }
        }
        _SetCameraParameters(AppData.UPDATE_PARAM_ZOOM);
        if (!Util.checkNull(GetLayoutControlObject()))
            GetLayoutControlObject().SetZoomIndex(mAppData.getZoomValue());
    }

    /**
     * Sets the given value without clamping and applies it like the step controls.
     */
    public void ZoomControlByValue(int newZoomvalue) {
        if(mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED
                || mAppData == null || mAppData.GetParam() == null)
            return;
        
        mAppData.setZoomValue(newZoomvalue);

        _SetCameraParameters(AppData.UPDATE_PARAM_ZOOM);
        if (!Util.checkNull(GetLayoutControlObject()))
            GetLayoutControlObject().SetZoomIndex(mAppData.getZoomValue());
    }

    /**
     * Acts only when a recorder exists but is not recording: swiping is disabled and the focus
     * move callback removed during the pinch; onScaleEnd restores both.
     */
    public void onScaleBegin() {
        if (mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mVideoRecord)) {
            mActivity.SetSwipingEnabled(false);
            mAppData.GetDevice().setAutoFocusMoveCallback(null);
        }
    }

    public void onScaleEnd() {

        if (mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mVideoRecord)) {
            mActivity.SetSwipingEnabled(true);
            mAppData.GetDevice().setAutoFocusMoveCallback((AutoFocusMoveCallback) mAutoFocusMoveCallback);
        }

    }

    /**
     * During recording the recorder gets the focus result; otherwise it is stored and the
     * indicator stopped.
     */
    public void setFocusCallback(boolean result) {
        if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mVideoRecord))
           mVideoRecord.setFocusCallback(result);
        else{
            mAppData.setFocusResult(result);
            GetLayoutControlObject().FocusStop(1);
        }
    }

    public void RecordingComplete() {
        CameraLog.i(TAG,"[Video] RecordingComplete()");
    }

    /**
     * States at or below 5 go to the recorder during recording, or post message 46, which shows
     * fatal error 104.
     */
    public void onBatteryStateChanged(int state) {
        CameraLog.d(TAG, "onBatteryStateEvent() " + state);
        if (state <= 5){
            if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mVideoRecord)) {
                mVideoRecord.onBatteryStateChanged(state);
            } else {
                mHandler.sendEmptyMessage(46);
            }
        }
    }

    public void onCallStateChanged(int state) {
        CameraLog.d(TAG, "onCallStateChanged() " + state);
        // Call-state changes matter only while a recorder exists.
        if (!Util.checkNull(mVideoRecord)) {
            mVideoRecord.onCallStateChanged(state);
        }
    }

    public void onMediaStateChanged() {
        CameraLog.d(TAG, "onMediaStateEvent()");
        if(!Util.checkNull(GetLayoutControlObject()))
            GetLayoutControlObject().OnMediaStateChanged();
    }

    public void onRingerModeStateChanged(int state) {
        CameraLog.d(TAG, "onRingerModeStateEvent() " + state);
        // do nothing
    }

    public void onHeadSetStateChanged(int state) {
        CameraLog.d(TAG, "onHeadSetStateChanged() " + state);

    }

    /**
     * Cover events reach the recorder only during recording.
     */
    public void OnSmartCoverOpen() {
        if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mVideoRecord))
            mVideoRecord.OnSmartCoverOpen();
    }

    public void OnSmartCoverClose() {
        if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mVideoRecord))
            mVideoRecord.OnSmartCoverClose();
    }

    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Opens quick view with the viewer preference unless it is "off" or the camera is secure, and
     * clears the last uri in both cases.
     */
    protected void _GotoQuickview() {
        CameraLog.i(TAG, "[Video]_GotoQuickview");
        if (mAppData != null && mAppData.GetComboPref() != null && mActivity != null) {
            String mSaveAfterView = mAppData.GetComboPref().getString(
                    "pref_setting_goto_viewer", 
                    mActivity.getString(R.string.pref_setting_goto_viewer_default));
            if (!mSaveAfterView.equals("off") && !Util.getSecureCamera())
                mActivity.GotoQuickView(mSaveAfterView, mAppData.GetLastUri());
            mAppData.SetLastUri(null);
        }
    }

    /**
     * Notifies the layout control, pauses an active recording through OnVideoPause, and re-adds
     * keep-screen-on.
     */
    public void StorageChanged() {
        if (!Util.checkNull(GetLayoutControlObject())) {
        	 GetLayoutControlObject().OnStorageChanged();
        }
        if(mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS 
                && !Util.checkNull(mVideoRecord))
            OnVideoPause();
        _AddScreenOnFlag();
    }
    
    /**
     * The focus result callback is registered only when focus areas are supported.
     */
    private void _SetAutoFocusCallback() {
        if (bFocusAreaSupported) {
            CameraLog.i(TAG,"[Video] _SetAutoFocusCallback()");
            mAppData.GetDevice().setAutoFocusCallback(mAutoFocusCallback);
        }
    }

    public void SetParameter(long param, int value) {
        
    }

    protected void _SaveVideoFps() {

        // Reads AppData's cached parameters, not the device, so the value is whatever the last
        // parameter read stored.
        currentPreviewFpsRange = mAppData.GetParam().get("preview-fps-range");
        CameraLog.d(TAG, "_SaveVideoFps, currentPreviewFpsRange:"+currentPreviewFpsRange);
    }

    /**
     * Qualities 7, 2, 1007 and 1002 (CamcorderProfile QVGA, QCIF and their time-lapse forms) use
     * 15000, i.e. 15 fps; any other quality uses 30000. With no profile the previous range stays.
     */
    protected void _SetVideoFps() {
        if (mProfile == null) {
            CameraLog.d(TAG,"_SetVideoFps, mProfile:"+mProfile);
        } else {
            if (mProfile.quality == 7 || mProfile.quality == 2 
                    || mProfile.quality == 1007 || mProfile.quality == 1002) {
                fpsFrom = FIXED_MMS_VIDEO_FPS;
                fpsTo = FIXED_MMS_VIDEO_FPS;
            } else {
                fpsFrom = FIXED_VIDEO_FPS;
                fpsTo = FIXED_VIDEO_FPS;
            }
            CameraLog.d(TAG,"_SetVideoFps, fpsFrom:"+fpsFrom
                    +" , fpsTo:"+fpsTo);
        }
    }

    protected void _RestoreVideoFps() {
        // nothing saved yet when preview was never started
        if (currentPreviewFpsRange == null)
            return;
        // The saved string must hold a comma: "15000,30000" splits at index 5 into fpsFrom 15000
        // and fpsTo 30000, which the preview-fps pass then writes.
        int splitter = currentPreviewFpsRange.indexOf(",");
        CameraLog.d(TAG, "_RestoreVideoFps, currentPreviewFpsRange:"+currentPreviewFpsRange);
        fpsFrom = Integer.parseInt(currentPreviewFpsRange.substring(0, splitter));
        fpsTo = Integer.parseInt(currentPreviewFpsRange.substring(splitter+1));

        _SetCameraParameters(AppData.UPDATE_PARAM_PREVIEW_FPS);
        
    }
}
