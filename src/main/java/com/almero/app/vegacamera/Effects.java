/*
 * Runs a face-effect camera mode that feeds the camera preview through a filter graph, which
 * distorts faces before drawing into the screen nail's surface texture. A background start-up
 * thread opens the camera and applies parameters chosen by bit masks, then starts the preview and
 * the graph, and posts results to the UI-thread handler. An effects state number kept in AppData
 * gates nearly every graph call: 0 stopped, 1 waiting for a preview texture, 2 starting, 3
 * previewing, 4 recording, 5 released. Still captures pulse a capture filter inside the graph, and
 * the returned JPEG is written by an ImageSaver thread that also builds the thumbnail. Video
 * recording is handed to an EffectsRecorder created on demand; when it stops, the layout is
 * inflated again and camera mode restarts.
 */
package com.almero.app.vegacamera;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.filterfw.GraphEnvironment;
import android.filterfw.core.Filter;
import android.filterfw.core.GLEnvironment;
import android.filterfw.core.GraphRunner;
import android.filterpacks.videoproc.BackDropperFilter;
import android.filterpacks.videosink.ImpleFaceEffectCapture;
import android.filterpacks.videosink.MediaEncoderFilter3;
import android.filterpacks.videosink.MediaRecorderStopException;
import android.filterpacks.videosrc.SurfaceTextureSource;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.CameraProfile;
import android.media.MediaActionSound;
import android.media.MediaScannerConnection;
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
import android.view.WindowManager;
import android.widget.Toast;

import com.almero.app.vegacamera.bridge.CameraScreenNail;
import com.almero.app.vegacamera.bridge.common.ApiHelper;
import com.almero.app.vegacamera.callback.CameraErrorCb;
import com.almero.app.vegacamera.controller.EffectsLayoutControl;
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
import com.almero.app.vegacamera.util.AudioManagerImpl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.ElapsedTime;
import dalbefen.Lib.enhancementutils.Exif;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.video.EffectsRecorder;
import com.almero.app.vegacamera.video.VideoHashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the activity's camera module and as listener for face detection, preview gestures and
 * the effects recorder. Several paths cast the host activity to Camera and the layout control to
 * EffectsLayoutControl, so this class depends on both concrete types.
 */
public class Effects extends VideoHashMap implements ICamera, IOperInterface, CameraErrorCb.CameraErrorCbListener,
        android.hardware.Camera.FaceDetectionListener, PreviewGestures.Listener, EffectsRecorder.EffectsListener {
    private static final String TAG = "Effects";

    /**
     * Host activity, set in Init. Code below casts it to Camera for module switching, touch
     * dispatch and the screen nail flash, so it must be that subclass.
     */
    private ActivityBase mActivity = null;
    private View mRootView = null;
    private AppData mAppData = null;
    /**
     * Created lazily by _CreateLayoutInstance as an EffectsLayoutControl and dropped in
     * _DestroyLayoutInstance; shutter enable and disable calls cast it back to that class.
     */
    private ILayoutControl mEffectsLayoutControl = null;
    /**
     * Non-null while a start-up sequence is in flight. Handler messages 6, 7 and 8 and
     * _WaitCameraStartUpThread reset it to null, and OnResume rebuilds the module only when it
     * finds null.
     */
    private CameraStartUpThread tCameraStartUpThread = null;
    private ContentResolver mContentResolver = null;
    private ElapsedTime mElapsedTime = null;
    private ICapture mCapture = null;
    /**
     * Listener given to the layout control in _CreateLayoutInstance; it is set to this module
     * itself and cleared on destroy.
     */
    private IOperInterface mCameraPInterface = null;
    /**
     * Parameters read once by _InitializeCapabilities; the capability flags, preference group and
     * focus setup are all derived from this snapshot rather than the live parameters.
     */
    private android.hardware.Camera.Parameters mInitialParams = null;
    private PreviewGestures mPreviewGestures = null;
    private PreviewFrameLayout mPreviewFrameLayout = null;
    private volatile SurfaceHolder mCameraSurfaceHolder = null;
    /**
     * Texture obtained from the screen nail in _StartPreview. It becomes the graph's output target
     * and is released together with the screen nail's texture in OnPause.
     */
    private SurfaceTexture mSurfaceTexture = null;
    /**
     * Output location from the caller's EXTRA_OUTPUT extra; DoAttach writes to it or forwards it
     * to the cropper.
     */
    private Uri mSaveUri = null;
    protected EffectsRecorder mEffectsRecorder = null;

    private boolean bAeLockSupported = false;
    private boolean bAwbLockSupported = false;
    /**
     * Set by handler message 8 when the camera is disabled; OnResume then returns at once, and
     * nothing in this class sets it back.
     */
    private boolean bCameraDisabled = false;
    private boolean bFocusAreaSupported = false;
    private boolean bMeteringAreaSupported = false;
    /**
     * Set by handler message 7 when opening the camera fails; like bCameraDisabled, it makes
     * OnResume skip all setup.
     */
    private boolean bOpenCameraFail = false;
    /**
     * True while the video recorder owns the screen; it decides whether pause and back go to the
     * recorder or to this camera mode.
     */
    private boolean bShotMode = false;
    /**
     * While true, OnKeyDown and OnKeyUp report keys as consumed and capture requests are ignored.
     * It is raised at init, resume and quick view, and cleared by the first preview frame or a
     * return to full screen.
     */
    private boolean bkeyABlock = false;

    private int iCameraId = 0;
    private int iCameraDisplayOrientation = 0;
    private int iDisplayOrientation = 0;
    private int iDisplayRotation = 0;
    /**
     * Last rounded device orientation in degrees; -1 until the first orientation event, which is
     * why the flash animation adds 360 before taking the remainder.
     */
    private int iOrientation =-1;
    /**
     * Device orientation plus display rotation, modulo 360. Used for capture orientation, the
     * layout control and the recorder.
     */
    private int iOrientationCompensation =0;

    /**
     * Time of the last resume; the UPDATE_THUMBNAIL handler keeps polling display rotation for
     * 5000 ms after it.
     */
    private long lOnResumeTime = 0;
    /**
     * Parameter-update bits gathered while the camera was busy; _SetCameraParametersWhenIdle
     * applies them together once preview is active.
     */
    private long lUpdateSet = 0;
    
    private static final int SETUP_PREVIEW = 1;
    private static final int RESTART_CAPTURE = 2;
    private static final int UPDATE_THUMBNAIL = 3;

    private boolean isInflated = false;
    int i = 0;
    /**
     * The runner of the current graph. mOldRunner holds the previous one after a switch until the
     * done callback has torn its graph down.
     */
    private GraphRunner mRunner = null;
    private GraphRunner mOldRunner = null;
    private int mEffect = 1;
    private int mCurrentEffect = 1;
    /**
     * Face-effect id as a boxed Integer, read from preferences or set by SetParameter.
     * _InitializeEffect and updateEffectParameters cast it to Integer, so it must hold that type.
     */
    private Object mEffectParameter = null;
    private android.hardware.Camera mCameraDevice;
    /**
     * Distortion level as an integer step; the graph receives it times 0.1, so the default 2
     * becomes 0.2. mCurrentEffectDistortionAmt holds the value last pushed, so redundant updates
     * can be skipped.
     */
    private int mEffectDistortionAmt = 2;
    private int mCurrentEffectDistortionAmt = 2;

    private CamcorderProfile mProfile = null;

    /**
     * Rotation in degrees given to the graph's rotate filter; the metarotate filter gets the
     * inverse angle.
     */
    private int mOrientationHint = 0;
    /**
     * Default preview size, replaced by the recording profile's frame size in
     * _GetDesiredPreviewSize before any preview starts.
     */
    private int iPreviewWidth = 1280;
    private int iPreviewHeight= 720;
    /**
     * Value of the caller's "crop" extra; null means no cropping, and "circle" asks the cropper
     * for a circular crop.
     */
    private String sCropValue = null;
    /**
     * Surface the graph renders to. mPreviewWidth and mPreviewHeight only go to logging;
     * _InitializeEffect passes profile-based sizes to the graph instead.
     */
    private SurfaceTexture mPreviewSurfaceTexture;
    private int mPreviewWidth;
    private int mPreviewHeight;

    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    /**
     * Held as Object and null when ApiHelper reports no auto-focus-move support; callers cast it
     * back to AutoFocusMoveCallback before registering it.
     */
    private final Object mAutoFocusMoveCallback =
            ApiHelper.HAS_AUTO_FOCUS_MOVE_CALLBACK
            ? new AutoFocusMoveCallback()
            : null;
    private final CameraErrorCb mErrorCallback = new CameraErrorCb();
    /**
     * Orientation accepted by _SetCameraDisplayOrientation; a value of 90 or 270 makes
     * _InitializeEffect swap the graph's preview width and height.
     */
    private int mCameraDisplayOrientation;
    /**
     * The graph's input texture, delivered by the source-ready callback; the camera is pointed at
     * it so frames flow through the effect.
     */
    private SurfaceTexture mTextureSource;
    /**
     * Gate the start-up thread waits on, for at most one second, before starting preview. It is
     * opened in Init and after an old graph is torn down, and closed when an old runner is still
     * pending or a recording has just stopped.
     */
    private final ConditionVariable mStartPreviewPrerequisiteReady = new ConditionVariable();
    private final OneShotPreviewCallback mOneShotPreviewCallback = new OneShotPreviewCallback();
	/**
	 * Created on the thread that constructs this module. Graph callbacks post through it, so
	 * effect updates, errors and start-up results are all handled on that thread.
	 */
	public final Handler mHandler = new MainHandler();
	private GraphEnvironment mGraphEnv;
	private int mGraphId;
    private MediaActionSound mMediaActionSound;
    private MediaScannerConnection mediaScannerConn = null;
    public ConditionVariable effectPreviewCondition = null;

    /**
     * Called by the graph's SurfaceTextureSource once its input texture exists. It moves the
     * camera preview from the screen texture onto the graph input and marks the effect as
     * previewing. It locks on the module so it cannot interleave with the synchronized start, stop
     * and release methods.
     */
    private SurfaceTextureSource.SurfaceTextureSourceListener mSourceReadyCallback =
            new SurfaceTextureSource.SurfaceTextureSourceListener() {
                @Override
                public void onSurfaceTextureSourceReady(SurfaceTexture source) {
                    CameraLog.v(TAG, "SurfaceTexture ready callback received effect state="
                            + mAppData.GetEffectsState() + "source=" + source);
                    synchronized (Effects.this) {
                        // The source is kept even when the state below says to skip, so a later
                        // reconnection sees the newest texture.
                        mTextureSource = source;
                        if (mAppData.GetEffectsState() == 0) {
                            CameraLog.v(TAG, "Ready callback: Already stopped, skipping.");
                        } else if (mAppData.GetEffectsState() == 5) {
                            CameraLog.v(TAG, "Ready callback: Already released, skipping.");
                        } else if (source == null) {
                            if (mAppData.GetEffectsState() == 3 || mAppData.GetEffectsState() == 2
                                    || mAppData.GetEffectsState() == 4) {
                                CameraLog.v(TAG, "Ready callback: source null stopPreview()");
                                if (mRunner.isRunning()) {
                                    CameraLog.v(TAG, "Ready callback: mRunner.isRunning() return;");
                                }
                            }
                        } else {
                            // Preview is stopped before the texture swap so that it restarts on
                            // the graph input with callbacks re-armed.
                            mCameraDevice.stopPreview();
                            CameraLog.v(TAG, "Runner active, connecting effects preview");
                            try {
                                mAppData.GetDevice().setPreviewTexture(mTextureSource);
                            } catch (IOException e) {
                                throw new RuntimeException("Unable to connect camera to effect input", e);
                            }
                            // The auto-focus callback, one-shot preview callback and focus mode
                            // are set up again because the preview restarts on a new target.
                            _SetAutoFocusCallback();
                            mCameraDevice.setOneShotPreviewCallback(mOneShotPreviewCallback);
                            _SetCameraParameters(AppData.UPDATE_PARAM_FOCUS_MODE);
                            try {
                                // If the hardware refuses to restart preview, the camera is closed
                                // and the activity finished before the error is rethrown, so the
                                // device is not left held.
                                mCameraDevice.startPreview();
                            } catch (RuntimeException e) {
                                _CloseCamera();
                                mActivity.finish();
                                throw new RuntimeException(e);
                            }
                            // Only now does the state become 3; _StartEffectsPreview leaves it at
                            // 2 until frames actually reach the graph.
                            mAppData.SetEffectsState(3);
                            CameraLog.v(TAG, "Start preview/effect switch complete");
                        }
                    }
                }
    };

    /**
     * Each module instance starts its own ImageSaver thread here; OnPause stops it and capture
     * creates a new one when needed.
     */
    public Effects() {
        mImageSaver = new ImageSaver();
    }
    /**
     * Sets the thread's cancel flag and joins it. The thread checks the flag only between steps,
     * so the join can still wait through a camera open and parameter setup. An interrupt becomes a
     * RuntimeException.
     */
    private void _WaitCameraStartUpThread() {
        CameraLog.i(TAG, "[Effects] _WaitCameraStartUpThread()");
        try {
            if (tCameraStartUpThread != null) {
                tCameraStartUpThread.Cancel();
                tCameraStartUpThread.join();
                tCameraStartUpThread = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
    @Override
    public void Init(ActivityBase activity, View parent, AppData data) {
        CameraLog.i(TAG, "[Effects] Init()");
        mActivity = activity;
        mRootView = (ViewGroup) parent;
        mAppData = data;
        // Keys stay blocked until the first preview frame reaches OneShotPreviewCallback.
        bkeyABlock = true;
        mElapsedTime = new ElapsedTime();
        mElapsedTime.start();
        mActivity.mPaused = false;
        _CreateConfigurations();
        _InflateModuleLayout();
        _CreateLayoutInstance();
        mContentResolver = mActivity.getContentResolver();
        Util.EnterLightsOutMode(mActivity.getWindow());
        Util.InitializeScreenBrightness(mActivity.getWindow(), mActivity.getContentResolver());
        // Image-capture, attach and get-content intents, and the secure camera, get a screen nail
        // created with false; only they read the output URI and crop extras.
        if(Util.GetCaptureIntent(mActivity) == AppData.INTENT_IMAGE_CAPTURE
                || Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMERA
                || Util.GetCaptureIntent(mActivity) == AppData.INTENT_GET_CONTENTS_IMAGE
                || Util.getSecureCamera()) {
            mActivity.CreateCameraScreenNail(false);
            _SetupIntentCaptureParams();
        } else mActivity.CreateCameraScreenNail(true);
        tCameraStartUpThread = new CameraStartUpThread();
        tCameraStartUpThread.start();
        mStartPreviewPrerequisiteReady.open();
        _InitializeMiscControls();
        mAppData.SetEffectsState(0);
    }
    /**
     * Rebuilds the screen nail with the same intent test Init uses, for resume and for restarts
     * after recording.
     */
    private void OnCreateCameraScreenNail() {
        if(Util.GetCaptureIntent(mActivity) == AppData.INTENT_IMAGE_CAPTURE
                || Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMERA
                || Util.GetCaptureIntent(mActivity) == AppData.INTENT_GET_CONTENTS_IMAGE
                || Util.getSecureCamera()) {
            mActivity.CreateCameraScreenNail(false);
        } else mActivity.CreateCameraScreenNail(true);
    }
    
    @Override
    public void OnStart() {
    }
    
    @Override
    public void OnResume() {
        CameraLog.i(TAG, "[Effects] OnResume()");
        lOnResumeTime = SystemClock.uptimeMillis();
        // Once opening has failed or the camera is disabled, resume does nothing; the fatal error
        // path is already finishing the activity.
        if (bOpenCameraFail || bCameraDisabled) return;
        if (tCameraStartUpThread == null) {
            mAppData.SetEffectsState(0);
            _InflateModuleLayout();
            _CreateLayoutInstance();         
            if (mActivity.IsInCameraApp()) OnCreateCameraScreenNail();
            _CreateConfigurations();
            bkeyABlock = true;
            // Touches are swallowed by DispatchTouchE until OnFullScreenChanged clears this flag.
            bSkipFlingAfterRecord = true;
            tCameraStartUpThread = new CameraStartUpThread();
            tCameraStartUpThread.start();            
            _InitializeMiscControls();
        }
        _AddScreenOnFlag();
        // Schedules message 63, which finishes the activity after two minutes unless user
        // interaction restarts the timer.
        _KeepIdleTimerOnAwhile();
    }
    
    @Override
    public void OnPreCameraSwitch() {
    }

    @Override
    public void OnCameraSwitch() {
    	CameraLog.i(TAG, "[Effects] OnCameraSwitch()");
    }
    
    /**
     * In recording mode, pauses the recorder, switches the activity back to module index 11 and
     * releases the graph, leaving the camera open. Otherwise it stops preview and closes the
     * camera.
     */
    protected void OnEffectsRecorderPause() {
        if (GetShotMode()) {
            if (mEffectsRecorder != null) mEffectsRecorder.OnPause();
            ((Camera) mActivity)._SetCurrentModuleIndex(11);
            _ReleaseEffectsRecorder();
        } else {
            _StopPreview();
            _CloseCamera();
        }
    }
    
    @Override
    public void OnPause() {
        CameraLog.i(TAG, "[Effects] OnPause()");
        _WaitCameraStartUpThread();
        AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(0);
        // cancelAutoFocus can throw when the hardware is in a bad state; the failure is logged so
        // pause still completes.
        if (mAppData.GetDevice() != null
                && mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED) {
            try {
                mAppData.GetDevice().cancelAutoFocus();
            } catch (RuntimeException ex) {
                CameraLog.i(TAG, "[Effects] OnPause cancelAutoFocus failed() , RuntimeException:" + ex);
            }
        }
        OnEffectsRecorderPause();
        // The screen nail's copy and this reference are both released so the next _StartPreview
        // acquires a fresh texture.
        if (mSurfaceTexture != null) {
            ((CameraScreenNail) mActivity.mCameraScreenNail).releaseSurfaceTexture();
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        SetSingleTapUpListener(null);
        if (mPreviewGestures != null) {
            mPreviewGestures.Release();
            mPreviewGestures = null;
        }
        if (!Util.checkNull(mCapture)) {
            mCapture.onRelease();
            mCapture = null;
        }
        // finish blocks until the queue is empty and the thread exits; _do_FaceEffectCapture
        // creates a new saver if one is needed after resume.
        if (mImageSaver != null) {
            mImageSaver.finish();
            mImageSaver = null;
        }
        ((EffectsLayoutControl) GetLayoutControlObject())._setShutterButton_Enable();
        GetLayoutControlObject().Stop();
        _ResetIdleTimer();
        _ReleaseHandler();
        _ClearScreenOnFlag();
        SetShotMode(false);
        // Cleared so the next OnResume inflates the module layout again.
        isInflated = false;
        GetLayoutControlObject()._removeExternalStorageDialog();
    }

    @Override
    public void OnStop() {
        if(mMediaActionSound != null) {
            try {
                mMediaActionSound.release();
                mMediaActionSound = null;
            } catch (NoClassDefFoundError e) {
                throw new RuntimeException(e);
            }
        }
    }
    
    @Override
    public void OnModeDestroy() {
        mAppData.setZoomValue(0);
    }

    @Override
    public void OnDestroy() {        
        CameraLog.i(TAG, "[Effects] OnDestroy()");
	_DestroyLayoutInstance();
    }
    
    /**
     * For normal launches only, the latest thumbnail is saved and reloaded; capture intents show
     * no gallery thumbnail.
     */
    private void _GetLastThumbNail() {
        if (Util.GetCaptureIntent(mActivity) != AppData.INTENT_IMAGE_CAPTURE
                && Util.GetCaptureIntent(mActivity) != AppData.INTENT_ATTACH_CONTENTS_CAMERA
                && Util.GetCaptureIntent(mActivity) != AppData.INTENT_GET_CONTENTS_IMAGE) {
            mActivity.SaveThumbnailToFile();
            mActivity.GetLastThumbnail();
        }
    }
    /**
     * Runs on the UI thread via message 5, after the start-up thread has read capabilities and
     * applied parameters. Gestures are created once and reused. The preference group is built from
     * mInitialParams, so _InitializeCapabilities must already have run.
     */
    private void _InitializeAfterDeviceOpen() {
        CameraLog.i(TAG, "[Effects] _InitializeAfterDeviceOpen");
        if (mPreviewGestures == null) {
            mPreviewGestures = new PreviewGestures(mActivity);
            mPreviewGestures.SetAppData(mAppData);
        }
        mPreviewGestures.SetListener(this);
        mPreviewGestures.SetEnable(mActivity.mShowCameraAppView);
        _LoadCameraPreferences();
        GetLayoutControlObject().Start();
        GetLayoutControlObject().InitFocusParm(mInitialParams);
        GetLayoutControlObject().SetFocusPreview(mPreviewFrameLayout, iDisplayOrientation);
        _GetLastThumbNail();
    }
    /**
     * Called from message 6 once preview is running, because face detection needs an active
     * preview.
     */
    private void _CameaAfterPreviewDone() {
        GetLayoutControlObject().StartFaceDetect();
    }
    
    private void _CameraSetForSnapshotFlip() {
    }

    /**
     * Sizes the frame to the preview's ratio; for 1280x720 that is 1280 / 720, about 1.78. It is
     * skipped until camera parameters exist.
     */
    private void _SetPreviewFrameLayoutAspectRatio() {
        CameraLog.i(TAG, "[Effects] _SetPreviewFrameLayoutAspectRatio " + iPreviewWidth + "x" + iPreviewHeight);
        if (mAppData.GetParam() != null) {
            mPreviewFrameLayout.setAspectRatio((double) iPreviewWidth / iPreviewHeight);
        }
    }
    
    private void _SetPramInterface(IOperInterface listner) {
        mCameraPInterface = listner;
    }
    
    /**
     * The layout control is created once per module life, but Init runs on it each time so it
     * picks up the current AppData.
     */
    private void _CreateLayoutInstance() {
        CameraLog.i(TAG, "[Effects] _CreateLayoutInstance()");
        if (Util.checkNull(GetLayoutControlObject())) {
            mEffectsLayoutControl = new EffectsLayoutControl(mActivity);
        }
        if (Util.checkNull(mCameraPInterface)) {
            _SetPramInterface(this);
        }
        GetLayoutControlObject().Init(mAppData, mCameraPInterface);
    }
    private ILayoutControl GetLayoutControlObject() {
        return mEffectsLayoutControl;
    }
    private void ReleaseLayoutControlObject() {
        mEffectsLayoutControl = null;
    }
    
    /**
     * Detaches the listener first, then releases the control and drops the reference so the next
     * _CreateLayoutInstance builds a new one.
     */
    private void _DestroyLayoutInstance() {
        CameraLog.i(TAG, "[Effects] _DestroyLayoutInstance()");
        if (!Util.checkNull(mCameraPInterface)) {
            _SetPramInterface(null);
        }
        if (!Util.checkNull(GetLayoutControlObject())) {
            GetLayoutControlObject().Release();
            ReleaseLayoutControlObject();
        }
    }
    
    /**
     * Finds the preview frame in the inflated layout; it must run after inflation, otherwise no
     * frame is found and the tap listener is not set.
     */
    private void _InitializeMiscControls() {
        CameraLog.i(TAG, "[Effects] _InitializeMiscControls()");
        mPreviewFrameLayout = (PreviewFrameLayout) mActivity.findViewById(R.id.frame);
        if (mPreviewFrameLayout != null )SetSingleTapUpListener(mPreviewFrameLayout);
    }
    
    /**
     * Bits are ORed into lUpdateSet. With no device the pending set is discarded; with preview
     * active every gathered bit is applied and cleared. Otherwise one RESTART_CAPTURE is scheduled
     * a second later. Example: zoom bits, then white-balance bits, arrive while focusing; both
     * wait in lUpdateSet and go in one setParameters call when a later retry finds preview active.
     */
    private void _SetCameraParametersWhenIdle(long additionalUpdateSet) {
        CameraLog.i(TAG, "[Effects] _SetCameraParametersWhenIdle() :: additionalUpdateSet = " + additionalUpdateSet);
        lUpdateSet |= additionalUpdateSet;
        CameraLog.w(TAG, "[Effects] lUpdateSet = " + lUpdateSet);
        if (mAppData.GetDevice() == null) {
            lUpdateSet = 0;
        } else if (_IsCameraIdle()) {
            _SetCameraParameters(lUpdateSet);
            lUpdateSet = 0;
        } else {
            // The hasMessages check keeps at most one queued retry, since the retry carries no
            // bits of its own and reads lUpdateSet.
            if (!mHandler.hasMessages(RESTART_CAPTURE)) {
                mHandler.sendEmptyMessageDelayed(RESTART_CAPTURE, 1000);
            }
        }
    }
    
    /**
     * Resets the color effect to "none" and turns off a custom image-processing mode so they do
     * not stack with the graph's effect.
     */
    private void _UpdateCameraParametersInitialize(android.hardware.Camera.Parameters param) {
        String value = "none";
        param.setColorEffect(value);
        param.set("almero-ipl-mode", "almero-ipl-off");
    }
    
    /**
     * Lets CameraSettings pick a video size from the preference, then sets the preview size from
     * the recording profile. Before returning, video-size is written back to the value read on
     * entry. mAppData.GetParam() is the same object as param, because _SetCameraParameters stores
     * it first.
     */
    private void _UpdateCameraparametersVideoSize(android.hardware.Camera.Parameters param) {
        String newVideoSize = mAppData.GetComboPref().getString("pref_setting_record_size", null);
        String orgVideoSize = mAppData.GetParam().get("video-size");

        if (newVideoSize == null) {
            CameraSettings.InitialVideoSize(mActivity, mAppData.GetParam());
        } else {
            List<android.hardware.Camera.Size> supported = mAppData.GetParam().getSupportedVideoSizes();
            CameraSettings.SetVideoSize(newVideoSize, supported,mAppData.GetParam());
        }

        _GetDesiredPreviewSize();
        mAppData.GetParam().setPreviewSize(iPreviewWidth, iPreviewHeight);
        CameraLog.i(TAG, "[Effecs] _UpdateCameraparametersVideoSize setPreviewSize " + iPreviewWidth + "x" + iPreviewHeight);

        mAppData.GetParam().set("video-size", orgVideoSize);
        CameraLog.i(TAG, "[Effecs] _UpdateCameraparametersVideoSize set video-size " + orgVideoSize);
    }
    
    /**
     * JPEG quality comes from the platform's high-quality level for the current camera id.
     */
    private void _UpdateCameraParametersJpegQuality(android.hardware.Camera.Parameters param) {
        int jpegQuality = CameraProfile.getJpegEncodingQualityParameter(iCameraId, CameraProfile.QUALITY_HIGH);
        mAppData.GetParam().setJpegQuality(jpegQuality);
    }
    
    private void _UpdateCameraParametersZoom(android.hardware.Camera.Parameters param) {
        if (mAppData.GetParam().isZoomSupported()) 
            mAppData.GetParam().setZoom(mAppData.getZoomValue());
    }
    /**
     * The exposure preference string is written unchanged to the luma-adaptation key.
     */
    private void _UpdateCameraParametersBrightness(android.hardware.Camera.Parameters param) {
        String mEV = mAppData.GetComboPref().getString("pref_setting_ev", mActivity.getString(R.string.pref_setting_ev_default));
        mAppData.GetParam().set("luma-adaptation", mEV);
    }
    
    /**
     * Sets the preferred white balance only when the camera lists it as supported; otherwise the
     * current mode is left as it is.
     */
    protected void _UpdateCameraParametersWhiteBalance(android.hardware.Camera.Parameters param) {
        final String whiteBalance;
        whiteBalance = mAppData.GetComboPref().getString("pref_setting_wb",
                mActivity.getString(R.string.pref_setting_wb_default));
        if (Util.IsSupported(whiteBalance, param.getSupportedWhiteBalance())) {
            param.setWhiteBalance(whiteBalance);
            CameraLog.i(TAG, "[Effects] set param wb = " + whiteBalance);
        } else {
            param.getWhiteBalance();
        }
    }
    @TargetApi(16)
    private void _SetAutoExposureLockIfSupported() {
        if (bAeLockSupported) {
            CameraLog.i(TAG, "[Effects] _SetAutoExposureLockIfSupported(), bAeLockSupported == " + bAeLockSupported);
        }
    }
    
    @TargetApi(16)
    private void _SetAutoWhiteBalanceLockIfSupported() {        
        CameraLog.i(TAG, "[Effects] _SetAutoExposureLockIfSupported(), bAwbLockSupported == " + bAwbLockSupported);
    }
   
    /**
     * With a hardware ISP, focus areas are written only when AppData has some; otherwise whatever
     * AppData holds, even null, is written. Nothing is written when focus areas are unsupported.
     */
    @TargetApi(14)
    private void _SetFocusAreasIfSupported() {
        CameraLog.i(TAG, "[Effects] _SetFocusAreasIfSupported(), bFocusAreaSupported ==  " + bFocusAreaSupported);
        if (bFocusAreaSupported) {
            if (CameraFeatures.IsSupportedHardWareISP()) {
                if (mAppData.getFocusArea() != null)
                    mAppData.GetParam().setFocusAreas(mAppData.getFocusArea());
            } else {
                mAppData.GetParam().setFocusAreas(mAppData.getFocusArea());
            }
        }
    }
    
    @TargetApi(14)
    private void _SetMeteringAreasIfSupported() {
        CameraLog.i(TAG, "[Effects] _SetMeteringAreasIfSupported(), bMeteringAreaSupported ==  " + bMeteringAreaSupported);
    }
    
    private void _UpdateCameraParametersPreference() {
        _SetAutoExposureLockIfSupported();
        _SetAutoWhiteBalanceLockIfSupported();
        _SetFocusAreasIfSupported();
        _SetMeteringAreasIfSupported();
    }
    
    /**
     * Writes the WDR state only when it is non-null and appears in the camera's advertised WDR
     * values.
     */
    private void _UpdateCameraParametersWDR(android.hardware.Camera.Parameters param) {
        if (mAppData.GetWdrState() != null
                && Util.IsSupported(mAppData.GetWdrState(),param.get("almero-wdr-mode-values"))) {
            if (mAppData.GetWdrState() != null) {
                param.set("almero-wdr-mode", mAppData.GetWdrState());
            } else {
                CameraLog.e(TAG, "[Effects] app data wdr state is null");
            }
        } else {
            CameraLog.w(TAG, "[Effects] is not supported wdr");
        }
    }
    
    /**
     * HDR is forced off whenever the camera advertises HDR values, so it does not interfere with
     * the effect preview.
     */
    private void _UpdateCameraParametersHDR(android.hardware.Camera.Parameters param) {
        if (Util.checkNull(param.get("almero-hdr-values"))) {
            CameraLog.w(TAG, "[Effects] is not supported hdr");
        } else {
            param.set("almero-hdr", "off");
        }
    }
    /**
     * Applies the flash preference when supported, but forces "off" while preview is stopped and
     * turns "on" into "torch" during recording. Example: preference "on" while
     * RECORDING_IN_PROGRESS sets "torch".
     */
    protected void _UpdateCameraParametersFLASH(android.hardware.Camera.Parameters param) {
        String flashMode = mAppData.GetComboPref().getString("pref_flash_mode_camera", mActivity.getString(R.string.pref_flash_mode_camera_default));
        CameraLog.w(TAG, "flashMode = " + flashMode);
        List<String> supportedFlash = mAppData.GetParam().getSupportedFlashModes();
        if (Util.IsSupported(flashMode, supportedFlash)) {         
            if (mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED) {
                flashMode = "off";
            } else if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS) {
                if (flashMode.equals("on")) flashMode = "torch";
            }
            mAppData.GetParam().setFlashMode(flashMode);
            CameraLog.i(TAG, "[Effects] _UpdateCameraParametersFLASH flashMode:" + flashMode);
        } else {
            CameraLog.i(TAG, "[Effects] _UpdateCameraParametersFLASH flashMode:null");
        }
    }
    /**
     * Unlike the other helpers, this writes to the device at once instead of waiting for the
     * batched setParameters at the end of _SetCameraParameters.
     */
    private void _UpdateCameraParametersFLASHoff() {
        mAppData.GetParam().setFlashMode("off");
        mAppData.GetDevice().setParameters(mAppData.GetParam());
        CameraLog.e(TAG, "before startPreview set flash off");
    }
    
    /**
     * Antibanding is applied only when the feature flag allows it and the preference is among the
     * camera's advertised values.
     */
    private void _UpdateCameraParametersAntiBanding(android.hardware.Camera.Parameters param) {
        final String mAntiBanding = mAppData.GetComboPref().getString("pref_setting_anti_banding",
                mActivity.getString(R.string.pref_setting_anti_banding_default));
        if (CameraFeatures.IsSupportedUsedAntiBanding()) {
            CameraLog.d(TAG, "[Effects] antibanding mAntiBanding = " + mAntiBanding);
            if (Util.IsSupported(mAntiBanding, param.get("antibanding-values"))) {
                param.set("antibanding", mAntiBanding);
            } else {
                CameraLog.w(TAG, "[Effects] antibanding is not supported");
            }
        }
    }
    
   /**
    * Rebuilds the graph with the current effect when one is chosen; it returns true in every case.
    */
   protected boolean _UpdateFaceEffectParameter() {
		CameraLog.v(TAG, "_UpdatFaceEffectParameter: " + mEffectParameter);
		if (mEffectParameter != null) {
			_SetEffect();
		}
		return true;
	}

    /**
     * The focus-mode preference "Object Tracking" turns the object-tracking key on; any other
     * value, or none, turns it off.
     */
    private void _UpdateCameraParametersOJT(android.hardware.Camera.Parameters param) {
        final String mObjectFocusMode;
        mObjectFocusMode = mAppData.GetComboPref().getString("pref_setting_focus_mode", mActivity.getString(R.string.pref_setting_focus_mode_default));
        if(mObjectFocusMode != null && mObjectFocusMode.equals("Object Tracking")) {
            param.set("almero-ojt", "on");
        }
        else {
            param.set("almero-ojt", "off");
        }

    }
    
    /**
     * The focus mode comes from the layout control; if that call throws, the saved focus-mode
     * preference is used instead. The auto-focus-move callback is then registered or cleared to
     * match the mode.
     */
    private void _UpdateCameraParametersFocusMode(android.hardware.Camera.Parameters param) {
        String mode;        
        CameraLog.w(TAG, "[Effects] UpdateCameraParametersFocusMode");
        try {
            mode = GetLayoutControlObject().GetFocusMode();
            param.setFocusMode(mode);
        } catch (Exception e) {
            mode = mAppData.GetComboPref().getString("pref_focus_mode_status",mActivity.getString(R.string.pref_focus_mode_default));
            CameraLog.i(TAG, "[Effects] param.UpdateCameraParametersFocusMode + mode =  " + mode);
            param.setFocusMode(mode);
        }
        _updateAutoFocusMoveCallback(mode);
    }
    
    @TargetApi(16)
    private void _updateAutoFocusMoveCallback(String mode) {
        if (mode.equals(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            mAppData.GetDevice().setAutoFocusMoveCallback((AutoFocusMoveCallback)mAutoFocusMoveCallback);
        } else {
            mAppData.GetDevice().setAutoFocusMoveCallback(null);
        }
    }    
    
    private void _UpdateCameraParametersAutoExposure(android.hardware.Camera.Parameters param) {        
    }
    
    /**
     * Applies the anti-shake preference when the camera lists it among its anti-shake values.
     */
    private void _UpdateCameraParametersAntiShake(android.hardware.Camera.Parameters param) {
        String mAntiShake;
        mAntiShake = mAppData.GetComboPref().getString("pref_setting_anti_shake",
                mActivity.getString(R.string.pref_setting_anti_shake_default));        
        CameraLog.w(TAG, "[Effects] mAntiShake = " + mAntiShake);
        if (Util.IsSupported(mAntiShake, param.get("almero-antishake-values"))) {
            param.set("almero-antishake", mAntiShake);
        } else {
            CameraLog.w(TAG, "[Effects] is not supported antishake");
        }
    }
    
    
    /**
     * Reads fresh parameters from the device and stores them in AppData. Each bit of updateSet
     * picked by an AppData.UPDATE_PARAM_* mask runs its helper, and all changes go in one
     * setParameters call. The start-up thread passes -1, which has every bit set, so every helper
     * runs. Example: UPDATE_PARAM_ZOOM alone re-reads the parameters, sets the zoom index and
     * pushes them. Any failure becomes a RuntimeException.
     */
    private void _SetCameraParameters(long updateSet) {
        CameraLog.i(TAG, "[Effects] _SetCameraParameters() :: updateSet = " + updateSet);
        if (mAppData.GetDevice() != null) {
            try {
                android.hardware.Camera.Parameters mParam = mAppData.GetDevice().getParameters();
                
                if (mParam != null) mAppData.SetParam(mParam);
                
                if ((AppData.UPDATE_PARAM_INITIALIZE & updateSet) != 0) _UpdateCameraParametersInitialize(mParam);
                if ((AppData.UPDATE_PARAM_PREFERENCE & updateSet) != 0) _UpdateCameraParametersPreference();
                if ((AppData.UPDATE_PARAM_VIDEOSIZE & updateSet) != 0) _UpdateCameraparametersVideoSize(mParam);               
                if ((AppData.UPDATE_PARAM_JPEG_QUALITY & updateSet) != 0) _UpdateCameraParametersJpegQuality(mParam);                
                if ((AppData.UPDATE_PARAM_ZOOM & updateSet) != 0) _UpdateCameraParametersZoom(mParam);                
                if ((AppData.UPDATE_PARAM_BRIGHTNESS & updateSet) != 0) _UpdateCameraParametersBrightness(mParam);
                if ((AppData.UPDATE_PARAM_WHITE_BALANCE & updateSet) != 0) _UpdateCameraParametersWhiteBalance(mParam);
                if ((AppData.UPDATE_PARAM_WDR & updateSet) != 0) _UpdateCameraParametersWDR(mParam);
                if ((AppData.UPDATE_PARAM_HDR & updateSet) != 0) _UpdateCameraParametersHDR(mParam);
                if ((AppData.UPDATE_PARAM_FLASH & updateSet) != 0) _UpdateCameraParametersFLASHoff();
                if ((AppData.UPDATE_PARAM_ANTI_BANDING & updateSet) != 0) _UpdateCameraParametersAntiBanding(mParam);
                if ((AppData.UPDATE_PARAM_OJT & updateSet) != 0) _UpdateCameraParametersOJT(mParam);
                if ((AppData.UPDATE_PARAM_FOCUS_MODE & updateSet) != 0) _UpdateCameraParametersFocusMode(mParam);                
                if ((AppData.UPDATE_PARAM_AUTO_EXPOSURE & updateSet) != 0) _UpdateCameraParametersAutoExposure(mParam);
                if ((AppData.UPDATE_PARAM_ANTI_SHAKE & updateSet) != 0) _UpdateCameraParametersAntiShake(mParam);
            } catch (Exception e) {
                CameraLog.e(TAG, "[Effects] set parameters exception = " + e);
                throw new RuntimeException(e);
            }               
            CameraLog.i(TAG, "[Effects] set parameters :: mParameters.toString() = " + mAppData.GetParam().flatten());          
            if (mAppData.GetDevice() != null) {                
                try {
                    mAppData.GetDevice().setParameters(mAppData.GetParam());
                } catch (Exception ex) {
                    if (Util.IsEngMode()) {
                        throw new RuntimeException("[Effects] device set parameters exception", ex);
                    }else {
                        CameraLog.e(TAG, "[Effects] set parameters exception = " + ex);
                        throw new RuntimeException("[Effects] device set parameters exception", ex);
                    }
                }
            }
        }
    }
    
    /**
     * Writes one raw key into the cached parameters and pushes the whole set at once; a failure is
     * rethrown.
     */
    private void _SetCameraParameter(String key,String value) {
        if (mAppData.GetDevice() != null) {
            try {
                mAppData.GetParam().set(key, value);
                mAppData.GetDevice().setParameters(mAppData.GetParam());
            } catch (Exception ex) {
                CameraLog.e(TAG, "[Effects] set parameters exception = " + ex);
                throw new RuntimeException(ex);
            }
        }
    }
    /**
     * iDisplayOrientation follows the current screen rotation and feeds the focus UI and the
     * non-texture preview. iCameraDisplayOrientation is computed for rotation 0 and is used on the
     * surface-texture path and for the graph.
     */
    private void _SetDisplayOrientation() {
        CameraLog.i(TAG, "[Effects] _SetDisplayOrientation()");        
        iDisplayRotation = Util.GetDisplayRotation(mActivity);
        iDisplayOrientation = Util.GetDisplayOrientation(iDisplayRotation, iCameraId);
        iCameraDisplayOrientation = Util.GetDisplayOrientation(0, iCameraId);
        if (!Util.checkNull(GetLayoutControlObject()))
            GetLayoutControlObject().SetFocusDisplayOrientation(iDisplayOrientation);
        mActivity.getGLRoot().requestLayoutContentPane();
    }
    
    /**
     * Loads the recording profile and uses its frame size as the preview size, falling back to the
     * 720p profile when none is set. A zero width or height triggers fatal error 101, which
     * finishes the activity.
     */
    private void _GetDesiredPreviewSize() {
        CameraLog.i(TAG, "[Effects] _GetDesiredPreviewSize()");
        if (mAppData.GetDevice() != null) {
        	_ReadVideoProfile();
        	mAppData.SetParam(mAppData.GetParam());
        	if(mProfile == null)
        		mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            iPreviewWidth = mProfile.videoFrameWidth;
            iPreviewHeight = mProfile.videoFrameHeight;
            if (iPreviewHeight != 0 && iPreviewWidth != 0) {
            CameraLog.v(TAG, "[Effects] iPreviewWidth = " + iPreviewWidth
                    + ", iPreviewHeight = " + iPreviewHeight);
            } else {
                CameraLog.e(TAG, "_GetDesiredPreviewSize() iPreviewWidth or iPreviewHeight is 0");
                _ShowErrorAndFinish(101, 0);
            }
        }
    }

    /**
     * The camera may only be swapped while the graph is stopped, waiting or starting; states 3, 4
     * and 5 throw.
     */
    public void _SetCamera(android.hardware.Camera cameraDevice) {
        switch (mAppData.GetEffectsState()) {
            case 3:
                throw new RuntimeException("setCamera cannot be called while previewing!");
            case 4:
                throw new RuntimeException("setCamera cannot be called while recording!");
            case 5:
                throw new RuntimeException("setCamera called on an already released recorder!");
            default:
                break;
        }
        mCameraDevice = cameraDevice;
    }

    /**
     * The recording profile is frozen once recording starts or the module is released.
     */
    public void _SetProfile(CamcorderProfile profile) {
        switch (mAppData.GetEffectsState()) {
            case 4:
                throw new RuntimeException("setProfile cannot be called while recording!");
            case 5:
                throw new RuntimeException("setProfile called on an already released recorder!");
            default:
                break;
        }
        mProfile = profile;
    }
    
	/**
	 * Sends the orientation hint to the graph's rotate filter and the inverse angle to metarotate,
	 * so face metadata can be rotated back. Example: hint 90 gives reverse (360 - 90) % 360 = 270,
	 * and hint 0 gives 0 rather than 360.
	 */
	private void _SetFaceDetectOrientation() {

		if (mRunner != null) {
			Filter rotateFilter = mRunner.getGraph().getFilter("rotate");
			if (rotateFilter != null) {
				Filter metaRotateFilter = mRunner.getGraph().getFilter("metarotate");
				rotateFilter.setInputValue("rotation", mOrientationHint);
				CameraLog.v(TAG, "_SetFaceDetectOrientation() rotateFilter " + mOrientationHint);
				int reverseDegrees = (360 - mOrientationHint) % 360;
				metaRotateFilter.setInputValue("rotation", reverseDegrees);
				CameraLog.v(TAG, "_SetFaceDetectOrientation() metaRotateFilter " + reverseDegrees);
				
			}
		}
    }

    /**
     * Allowed only in state 0; _InitializeEffectsPreview resets the state to 0 just before calling
     * it.
     */
    public void _SetCameraDisplayOrientation(int orientation) {
        if (mAppData.GetEffectsState() != 0) {
            throw new RuntimeException("setCameraDisplayOrientation called after configuration!");
        }
        mCameraDisplayOrientation = orientation;
    }
    
    /**
     * In state 5 the hint is ignored because the graph runner has been released; otherwise it is
     * stored and pushed to a running graph at once.
     */
    private void _SetOrientationHint(int degrees) {
        if (mAppData.GetEffectsState() == 5) {
            // Effects already released, the graph runner is no good
            CameraLog.v(TAG, "setOrientationHint() state released.");
        } else {
            CameraLog.v(TAG, "Setting orientation hint to: " + degrees);
            mOrientationHint = degrees;
            _SetFaceDetectOrientation();
        }
    }
    
    /**
     * Only checks that the module is not released; the facing value is not stored.
     */
    private void _SetCameraFacing(int facing) {
        switch (mAppData.GetEffectsState()) {
            case 5:
                throw new RuntimeException("setCameraFacing called on alrady released recorder!");
            default:
                break;
        }
    }

    /**
     * Rebuilds the graph only while preview is starting or running (states 2 or 3); recording and
     * released states are logged. In states 0 and 1 the new parameter waits until
     * _StartEffectsPreview builds the graph.
     */
    private void _SetEffect() {
        if (mAppData.GetEffectsState() == 4) {
            CameraLog.e(TAG, "EffectException setPreviewSurfaceTexture cannot be called while recording!");
        } else if (mAppData.GetEffectsState() == 5) {
            CameraLog.e(TAG, "EffectException setPreviewSurfaceTexture called on an already released recorder!");
        }
        else if (mAppData.GetEffectsState() == 3
                || mAppData.GetEffectsState() == 2){
        	_InitializeEffect(true);
    	}
    }

    /**
     * Stores the graph's output texture. If preview was waiting for a texture (state 1) it starts
     * now; if previewing (state 3) the graph is rebuilt to render into the new target. Recording
     * and released states throw.
     */
    private void _SetPreviewSurfaceTexture(SurfaceTexture surfaceTexture,int mSurfaceWidth,int mSurfaceHeight){
        CameraLog.v(TAG, "SetPreviewSurfaceTexture(" + this + ")");

        if (mAppData.GetEffectsState() == 4) {
            throw new RuntimeException("setPreviewSurfaceTexture cannot be called while recording!");
        } else if (mAppData.GetEffectsState() == 5) {
            throw new RuntimeException("setPreviewSurfaceTexture called on an already released recorder!");
        }

        mPreviewSurfaceTexture = surfaceTexture;
        mPreviewWidth = mSurfaceWidth;
        mPreviewHeight = mSurfaceHeight;

        if (mAppData.GetEffectsState() == 1) {
            CameraLog.d(TAG,"setPreviewSurfaceTexture startEffectsPreview");
            _StartEffectsPreview();
        } else if (mAppData.GetEffectsState() == 3) {
        	_InitializeEffect(true);
        }
    }
    
    /**
     * Runs on the start-up thread. It points the camera at the screen nail texture, then builds
     * and starts the effect graph. The screen nail gets the preview size swapped at 90 or 270
     * degrees, so 1280x720 becomes 720x1280. Once the graph's input is ready, the source-ready
     * callback moves the camera onto it.
     */
    private void _StartPreview() {
        CameraLog.i(TAG, "[Effects] _StartPreview");
        if (mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED) {
            _StopPreview();
        }
        mAppData.GetDevice().setOneShotPreviewCallback(mOneShotPreviewCallback);
        mAppData.GetDevice().setErrorCallback(mErrorCallback);
        _GetDesiredPreviewSize();
        _SetDisplayOrientation();
        if (ApiHelper.HAS_SURFACE_TEXTURE) {
            CameraScreenNail screenNail = (CameraScreenNail) mActivity.mCameraScreenNail;
            // A new texture is acquired only when none exists or preview was stopped, so a restart
            // while previewing reuses the same surface.
            if (mSurfaceTexture == null || mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED) {
                if (iCameraDisplayOrientation % 180 == 0) {
                    screenNail.setSize(iPreviewWidth, iPreviewHeight);
                } else {
                    screenNail.setSize(iPreviewHeight, iPreviewWidth);
                }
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
        // _InitializeEffectsPreview leaves the state at 0, so the following _StartEffectsPreview
        // builds the graph and runs it in state 2.
        _InitializeEffectsPreview();
        _StartEffectsPreview();
        mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
    }
    
    /**
     * Prepares a fresh effect session: it releases any live graph, resets the state to 0 and
     * reloads the action sounds. It then feeds camera, facing, profile, orientation, preview
     * texture and effect choice into the setters above. Because the state is 0, those setters only
     * store values and nothing starts yet.
     */
    private void _InitializeEffectsPreview() {
        
        CameraLog.v(TAG,"_InitializeEffectsPreview "+ iCameraDisplayOrientation+  "mAppData.GetEffectsState()" + mAppData.GetEffectsState());

        // Camera info for the current id supplies the facing passed to _SetCameraFacing.
        android.hardware.Camera.CameraInfo info = CameraHolder.instance().getCameraInfo()[GetCameraId()];
        
        if (mAppData.GetEffectsState() != 5 
                && mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED) {
            _ReleaseEffectsRecorder();
        }
        mAppData.SetEffectsState(0);
        
        // Any earlier player is released before a new one loads the recording start, recording
        // stop and shutter sounds.
        if (mMediaActionSound != null) mMediaActionSound.release();
        mMediaActionSound = new MediaActionSound();
        mMediaActionSound.load(MediaActionSound.START_VIDEO_RECORDING);
        mMediaActionSound.load(MediaActionSound.STOP_VIDEO_RECORDING);
        mMediaActionSound.load(MediaActionSound.SHUTTER_CLICK);

        _SetCameraDisplayOrientation(iCameraDisplayOrientation);
        _SetCamera(mAppData.GetDevice().getCamera()); 
        _SetCameraFacing(info.facing);
        if (mProfile != null) 
        	_SetProfile(mProfile);

        mAppData.GetDevice().setOneShotPreviewCallback(mOneShotPreviewCallback);
        // Graph rotation is the compensation turned a further 270 degrees. Example: compensation
        // 90 gives (90 + 270) % 360 = 0, and compensation 0 gives 270.
        int rotation = 0;
        if (iOrientationCompensation != -1)
            rotation = (iOrientationCompensation + 270) % 360;
   
        _SetOrientationHint(rotation);
        
        // If PreviewTexture has already been created, just connect it to the
        // effects preview
        if (mSurfaceTexture != null) {
            _SetPreviewSurfaceTexture(mSurfaceTexture,mActivity.mCameraScreenNail.getWidth(),mActivity.mCameraScreenNail.getHeight());
        }
        
       
        // The effect id and distortion are read again from preferences on each start, so changes
        // made while paused apply.
        mEffectParameter = CameraSettings.ReadEffectParameter(mAppData.GetComboPref());
        mEffectDistortionAmt = mAppData.getFaceEffectsIndex();
        if (mEffectParameter != null) {
        	_SetEffect();
        }
    }
    /**
     * Creates a new graph environment with its own GL context and registers, by name, the
     * callbacks and recording settings the graph file refers to. mProfile must be set;
     * _StartEffectsPreview checks this before calling. mRunner is reset, so the following
     * _InitializeEffect finds no old runner.
     */
    private void _InitializeFilterFramework() {
    	mGraphEnv = new GraphEnvironment();
    	mGraphEnv.createGLEnvironment();

    	 int videoFrameWidth = mProfile.videoFrameWidth;
    	 int videoFrameHeight = mProfile.videoFrameHeight;

    	 CameraLog.v(TAG, "Effects framework initializing. Recording size " + videoFrameWidth + ", "
    			 + videoFrameHeight+"  "+mCameraDisplayOrientation);

    	 mGraphEnv.addReferences("textureSourceCallback", mSourceReadyCallback,
    			 "recordingWidth", videoFrameWidth,
    			 "recordingHeight", videoFrameHeight,
    			 "recordingProfile", mProfile,
    			 "learningDoneListener", mLearningDoneListener,
    			 "recordingDoneListener", mRecordingDoneListener,
    			 "recordingStartListener", mRecordingStartListener);    

    	 mRunner = null;
    	 mGraphId = -1;


    }
    
    /**
     * When forced, or when the distortion changed, loads a new graph with the current output
     * texture, size, orientation and distortion, and creates an async runner for it. If preview
     * was live, the camera is detached and the old runner stopped; its done callback tears the old
     * graph down and runs the new one. In every case the renderer then gets the current effect id
     * and orientation.
     */
    private void _InitializeEffect(boolean forceReset) {
    	if (forceReset ||
    			mCurrentEffectDistortionAmt != mEffectDistortionAmt) {
    		CameraLog.v(TAG, "Effect initializing. Preview size " + mPreviewWidth +
    				", " + mPreviewHeight);
    		CameraLog.v(TAG, "Effect initializing. mEffectDistortionAmt  " + mEffectDistortionAmt);
    		int videoFrameWidth = mProfile.videoFrameWidth;
            int videoFrameHeight = mProfile.videoFrameHeight;
            // At 90 or 270 degrees the width and height are swapped, so a 1280x720 profile gives
            // the graph a 720x1280 preview.
            if (mCameraDisplayOrientation == 90 || mCameraDisplayOrientation == 270) {
            	int tmp = videoFrameWidth;
            	videoFrameWidth = videoFrameHeight;
            	videoFrameHeight = tmp;
            	
            }
 
    		mGraphEnv.addReferences(
    				"previewSurfaceTexture", mPreviewSurfaceTexture,
    				"previewWidth", videoFrameWidth,
    				"previewHeight", videoFrameHeight,
    				"orientation", mOrientationHint,
    				"distortionLevel", mEffectDistortionAmt * .1f);
    		CameraLog.v(TAG, "_InitializeEffect mGraphEnv.addReferences orientation:"+mOrientationHint);
    		if (mAppData.GetEffectsState() == 3
                    || mAppData.GetEffectsState() == 2){
    			// Posts a switching-effect update to the UI thread before the old graph is
    			// replaced.
    			sendMessage(mCurrentEffect, 2);
    		}

    		mGraphId = mGraphEnv.loadGraph(mActivity, R.raw.faceeffect);
    		mCurrentEffect =  mEffect;
    		mCurrentEffectDistortionAmt = mEffectDistortionAmt;
    		mOldRunner = mRunner;
            mRunner = mGraphEnv.getRunner(mGraphId, GraphEnvironment.MODE_ASYNCHRONOUS);
            mRunner.setDoneCallback(mRunnerDoneCallback);
            CameraLog.v(TAG, "New runner: " + mRunner + ". Old runner: " + mOldRunner);
        	// Stops any focus in progress, so a focus callback from the old pipeline does not land
        	// on the new one.
        	if (GetLayoutControlObject()!= null) {
		            if (GetLayoutControlObject().GetFocusState() == 1) {
		                GetLayoutControlObject().FocusStop(0);
		            } else if (mAppData.GetDeviceState() == AppData.FOCUSING) {
		                try {
		                    mAppData.GetDevice().cancelAutoFocus();
		                } catch (RuntimeException ex) { 
		                    CameraLog.i(TAG, "[Effects] OperFocus cancelAutoFocus failed() , RuntimeException:"+ ex);
		                }
		                mAppData.setFocusResult(false);
		                GetLayoutControlObject().FocusStop(1);
		            }
            	}
            // Only a live preview has a camera and old runner to detach. On the first start
            // mOldRunner is null, and _StartEffectsPreview runs the new runner itself.
            if (mAppData.GetEffectsState() == 3
                    || mAppData.GetEffectsState() == 2){
                mCameraDevice.stopPreview();
                try {
                	mCameraDevice.setPreviewTexture(null);
                } catch (IOException e) {
                    throw new RuntimeException("Unable to connect camera to effect input", e);
                }
            	mOldRunner.stop();
            }
    	}

        // The renderer filter is cached so updateEffectParameters can change distortion without
        // rebuilding the graph.
        goofyFilter = mRunner.getGraph().getFilter("goofyrenderer");
        goofyFilter.setInputValue("currentEffect", ((Integer)mEffectParameter).intValue());
    	_SetFaceDetectOrientation();
    	
    }
    private Filter goofyFilter = null;

    /**
     * Pushes a new distortion level to the running renderer, but only when it differs from the
     * last value sent. Example: changing from 2 to 5 sends 0.5.
     */
    void updateEffectParameters() {
        if(goofyFilter != null && mCurrentEffectDistortionAmt != mEffectDistortionAmt){
            CameraLog.v(TAG, "updateEffectParameters. mEffectParameter "+mEffectParameter+", mEffectDistortionAmt "+ (mEffectDistortionAmt * .1f)  );
            goofyFilter.setInputValue("currentEffect", ((Integer)mEffectParameter).intValue());
	        goofyFilter.setInputValue("distortionAmount", mEffectDistortionAmt * .1f);
            mCurrentEffectDistortionAmt = mEffectDistortionAmt;
        	}
    	}
    /**
     * Flips only when the mirror preference is "off" and CameraSettings reports camera id 1. The
     * result is "flip-h" for hints 0 or 180 and "flip-v" for 90 or 270; otherwise "off".
     */
    protected String _GetVideoFlip() {
        if (mAppData.GetComboPref().getString("pref_setting_mirror", mActivity.getString(R.string.pref_setting_mirror_default)).equals("off")
                && CameraSettings.GetCameraId() == 1) {
            return mOrientationHint != 90 && mOrientationHint != 270 ? "flip-h" : "flip-v";
        }

        return "off";
    }

    /**
     * Returns early when preview is already starting or running, when recording, or when released.
     * It throws if the effect, profile or camera is missing. With no output texture it sets state
     * 1 and waits for _SetPreviewSurfaceTexture. Otherwise it builds the graph and runs it
     * asynchronously in state 2, and the source-ready callback later moves the state to 3.
     */
    public synchronized void _StartEffectsPreview() {
    	CameraLog.v(TAG, "_StartEffectsPreview (" + this + ")");
        
        switch (mAppData.GetEffectsState()){
            case 2:
            case 3:
                CameraLog.w(TAG, "startPreview called when already running preview");
                return;
            case 4:
                CameraLog.w(TAG, "Cannot start preview when already recording!");
                return;
            case 5:
                CameraLog.w(TAG, "setEffect called on an already released recorder!");
                return;
        }
        if(mEffectParameter == null)
        	throw new RuntimeException("No effect parameter provided!");
        if(mProfile == null)
        	throw new RuntimeException("No recording profile provided!");
        if(mPreviewSurfaceTexture == null){
            CameraLog.v(TAG,"Passed a null surface holder; waiting for valid one");
            mAppData.SetEffectsState(1);
            return;
        }
        if(mCameraDevice == null)
        	throw new RuntimeException("No camera to record from!");
        CameraLog.v(TAG, "Initializing filter graph");
        _InitializeFilterFramework();
        _InitializeEffect(true);

        CameraLog.v(TAG, "Starting filter graph");
        mAppData.SetEffectsState(2);
        mRunner.run();

    }
    

    /**
     * Runs when a runner stops: after an effect switch, after a stop, or on error. Errors go to
     * the UI thread. An old graph is torn down with its GL context briefly activated, and the
     * prerequisite gate opens so the start-up thread can go on. Then, by state: 2 or 3 runs the
     * new runner, 4 does nothing, 5 posts a release update, and any other state posts a stopped
     * update.
     */
    private GraphRunner.OnRunnerDoneListener mRunnerDoneCallback =
    		new GraphRunner.OnRunnerDoneListener() {
              @Override
              public void onRunnerDone(int result) {
                  synchronized(Effects.this) {
                      CameraLog.v(TAG, "Graph runner done (result=" + result + ", mRunner " + String.valueOf(mRunner)
                              +", mOldRunner " + String.valueOf(mOldRunner) + ")");
                      if (result == GraphRunner.RESULT_ERROR) {
                          CameraLog.e(TAG, "Error running filter graph!" + result);
                          raiseError(mRunner != null ? mRunner.getError() : null);
                      }
                      if (mOldRunner != null) {
                          GLEnvironment glEnv;
                  
                          try{
                               // Graph teardown needs the GL environment active on this thread; it
                               // is activated only if needed and deactivated afterwards.
                               glEnv = mGraphEnv.getContext().getGLEnvironment();
                               if (glEnv != null &&!glEnv.isActive())
                               {
                            	   glEnv.activate();
                               }
                              
                               mOldRunner.getGraph().tearDown(mGraphEnv.getContext());
                               CameraLog.v(TAG, "Tearing down old graph.");
                               
                               if (glEnv != null &&glEnv.isActive())
                               {
                            	   glEnv.deactivate();
                            	   mStartPreviewPrerequisiteReady.open();
                            	   CameraLog.v(TAG, "glEnv deactivate");
                               }
                          } catch (RuntimeException e) {
                        	  CameraLog.e(TAG, "java.lang.RuntimeException: GLEnvironment!= " +e.toString());
                          } catch (Exception e1) {
                          }
                          mOldRunner = null;
                      }
                      if (mAppData.GetEffectsState() == 3
                              || mAppData.GetEffectsState() == 2) {
                    	  CameraLog.v(TAG, "Previous effect halted, starting new effect.");
                          if (mRunner != null && !mRunner.isRunning()) {
                              mRunner.run();
                          }
                      } else if (mAppData.GetEffectsState() == 4) {
                    	  CameraLog.v(TAG, "effects state record, skip.");
                      } else if (mAppData.GetEffectsState() != 5) {
                    	  CameraLog.v(TAG, "Runner halted, restoring direct preview");
                    	  sendMessage(0, 3);
                      }else {
                          sendMessage(0, 5);
                      }
                  }
              }
    };

    /**
     * Called when the graph's learning stage finishes; it posts an update to the UI thread and
     * then calls enable3ALocks.
     */
    private BackDropperFilter.LearningDoneListener mLearningDoneListener =
            new BackDropperFilter.LearningDoneListener() {
                @Override
                public void onLearningDone(BackDropperFilter filter) {
                    // Called in a processing thread, so have to post message back to UI
                    // thread
                    CameraLog.v(TAG, "Learning done callback triggered");
                    sendMessage(2, 1);
                    enable3ALocks(true);
                }
    };

    /**
     * Plays the stop sound and tells the recorder that recording finished, with message 4.
     */
    private MediaEncoderFilter3.OnRecordingDoneListener mRecordingDoneListener =
            new MediaEncoderFilter3.OnRecordingDoneListener() {
                @Override
                public void onRecordingDone() {
                    CameraLog.v(TAG, "Recording done callback triggered");
                    mMediaActionSound.play(MediaActionSound.STOP_VIDEO_RECORDING);
                    if (mEffectsRecorder != null)
                        mEffectsRecorder.onEffectsRecorderMsg(4);
                }
    };

    /**
     * Tells the recorder the encoder has started, with message 7.
     */
    private MediaEncoderFilter3.OnRecordingStartListener mRecordingStartListener =
        new MediaEncoderFilter3.OnRecordingStartListener() {
                @Override
                public void onRecordingStart() {
                    CameraLog.v(TAG, "Recording start callback triggered");
                    if (mEffectsRecorder != null)
                        mEffectsRecorder.onEffectsRecorderMsg(7);
                }
    };

    /**
     * The auto-focus callback is registered only when the camera supports focus areas.
     */
    private void _SetAutoFocusCallback() {
        if (bFocusAreaSupported) {
            CameraLog.i(TAG, "[Effects] _SetAutoFocusCallback()");
            mAppData.GetDevice().setAutoFocusCallback(mAutoFocusCallback);
        }
    }

    /**
     * A callback is called when the preview frame is displayed. Updates the UI.
     */
    
    private final class OneShotPreviewCallback implements android.hardware.Camera.PreviewCallback,
            android.hardware.Camera.OnZoomChangeListener {
        @Override
        public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
            ((Camera) mActivity).OnShotPreviewFrame();
            if (GetLayoutControlObject() != null)
                GetLayoutControlObject().OnPreviewFrame(data, camera);
            bkeyABlock = false;

            try {
                mAppData.GetDevice().setZoomChangeListener(this);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
            _CameraSetForSnapshotFlip();
        }
        
        @Override
        public void onZoomChange(int value, boolean stopped, android.hardware.Camera camera) {
            mAppData.setZoomValue(value);
        }
    }
    /**
     * Reads the device's live parameters instead of the AppData cache. Stabilization is set only
     * when the camera reports the string "true" for support, and the return value says whether it
     * was applied.
     */
    boolean tryEnableVideoStabilization(boolean toggle) {
        android.hardware.Camera.Parameters params = mAppData.GetDevice().getParameters();

        String vstabSupported = params.get("video-stabilization-supported");
        if ("true".equals(vstabSupported)) {
            CameraLog.v(TAG, "Setting video stabilization to " + toggle);
            params.set("video-stabilization", toggle ? "true" : "false");
            mAppData.GetDevice().setParameters(params);
            return true;
        }
        CameraLog.v(TAG, "Video stabilization not supported");
        return false;
    }

    void enable3ALocks(boolean toggle) {

    }

    
    /**
     * The caller's EXTRA_VIDEO_QUALITY is used when it lies between QUALITY_LOW and QUALITY_QVGA;
     * any other value falls back to 720p. Without the extra, the quality comes from
     * VIDEORESOLUTION_QUALITY_TABLE, keyed by a string resource: the MMS resolution for
     * attach-camcorder intents, otherwise the effects video size.
     */
    private void _ReadVideoProfile() {
        CameraLog.i(TAG, "[Effects] _ReadVideoProfile()");
        
        int quality = CamcorderProfile.QUALITY_720P;
        
        if (mActivity.getIntent().hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
            int extraVideoQuality = mActivity.getIntent().getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            quality = (extraVideoQuality >= CamcorderProfile.QUALITY_LOW && extraVideoQuality <= CamcorderProfile.QUALITY_QVGA ) ? extraVideoQuality : CamcorderProfile.QUALITY_720P;
        } else {
            if (Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMCORDER) {
                String videoQuality = mActivity.getString(R.string.mms_resolution);
                quality = VIDEORESOLUTION_QUALITY_TABLE.get(videoQuality);
            } else {
                String videoSize = mActivity.getString(R.string.effects_video_size);
                quality = VIDEORESOLUTION_QUALITY_TABLE.get(videoSize);
            }
        }
        try {
            mProfile = CamcorderProfile.get(quality);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Shows the quick viewer for the last saved item unless the module is paused or missing data,
     * the viewer preference is "off", or the camera is secure. The last URI is cleared in all
     * those cases, so it is shown only once.
     */
    private void _GotoQuickview() {
        String mSaveAfterView;

        if (mAppData == null || mAppData.GetComboPref() == null|| mActivity == null ||mActivity.mPaused)
            return;
        
        CameraLog.v(TAG, "_GotoQuickview()");
        
        mSaveAfterView = mAppData.GetComboPref().getString("pref_setting_goto_viewer", mActivity.getString(R.string.pref_setting_goto_viewer_default)); 
        if (!mSaveAfterView.equals("off")&&!Util.getSecureCamera()) {
            bkeyABlock = true;
            
            mActivity.GotoQuickView(mSaveAfterView,mAppData.GetLastUri()); 
        }       
        mAppData.SetLastUri(null);
    }
    
    /**
     * State 0 just warns and state 5 throws. If the device preview is already stopped, it returns
     * and the state stays unchanged. Otherwise it stops the camera, detaches its texture and stops
     * the runner, keeping it as mOldRunner so the done callback tears its graph down. The output
     * texture is released, and the state and device go back to stopped.
     */
    public synchronized void _StopEffectsPreview() {
    	CameraLog.v(TAG, "Stopping preview (" + this + ")");
        switch (mAppData.GetEffectsState()) {
            case 0:
                CameraLog.w(TAG, "StopPreview called when preview not active!");
                return;
            case 5:
                throw new RuntimeException("stopPreview called on released EffectsRecorder!");
            default:
                break;
        }

        mAppData.GetEffectsState();
        if (mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED) return;
        
        mCameraDevice.stopPreview();
        CameraLog.d(TAG,"effects state =" + mAppData.GetEffectsState() + "device state =" +mAppData.GetDeviceState() );
        try {
            mCameraDevice.setPreviewTexture(null);
        } catch (IOException e) {
            throw new RuntimeException("Unable to connect camera to effect input", e);
        }
        mOldRunner = mRunner;
        mRunner.stop();
        mRunner = null;
        mTextureSource = null;
        if (mPreviewSurfaceTexture != null) {
            mPreviewSurfaceTexture.release();
            mPreviewSurfaceTexture = null;
        }
        
        mAppData.SetEffectsState(0);
        mAppData.SetDeviceState(AppData.PREVIEW_STOPPED);
    }    
    /**
     * Releases the graph only when a device exists and preview is not already stopped; failures
     * are logged. The device state is marked stopped in every case.
     */
    private void _StopPreview ()     {
        CameraLog.d(TAG,"_StopPreview()"); 
        mAppData.GetEffectsState();
        if (mAppData.GetDevice() != null && mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED) {
            try {
                _ReleaseEffectsRecorder();
            } catch(Exception ex) {
                CameraLog.i(TAG, "[Effects] camera device stop preview exception");                       
            }               
        }
        mAppData.SetDeviceState(AppData.PREVIEW_STOPPED);
    }
    /**
     * Stops a starting, running or recording graph, then marks the module released (state 5) in
     * every case. After that the setters refuse changes until _InitializeEffectsPreview resets the
     * state to 0.
     */
    private synchronized void _ReleaseEffectsRecorder() {
        CameraLog.v(TAG, "_ReleaseEffectsRecorder (" + this + ")");

        switch (mAppData.GetEffectsState()) {
            case 2:
            case 3:
            case 4:
                _StopEffectsPreview();
                break;
            default:
                break;               
        }
        mAppData.SetEffectsState(5);
    }
    /**
     * Releases the graph before unregistering every camera callback, then releases the shared
     * camera holder and drops the device from AppData, so a later start must open the camera
     * again.
     */
    @TargetApi(14)
    private void _CloseCamera() {
        if (mAppData.GetDevice() != null) {
            _ReleaseEffectsRecorder();
            mAppData.GetDevice().setZoomChangeListener(null);
            if (ApiHelper.HAS_FACE_DETECTION) {
                mAppData.GetDevice().setFaceDetectionListener(null);
            }
            mAppData.GetDevice().setOneShotPreviewCallback(null);
            mAppData.GetDevice().setErrorCallback(null);
            mAppData.GetDevice().setAutoFocusCallback(null);
            mErrorCallback.setCbListener(null);
            CameraHolder.instance().release();
            mAppData.SetDevice(null);
            mAppData.SetDeviceState(AppData.PREVIEW_STOPPED);
        }
    }

    /**
     * Only PREVIEW_ACTIVE counts as idle; focusing, snapshot or stopped states defer parameter
     * changes.
     */
    private boolean _IsCameraIdle() {
        return mAppData.GetDeviceState() == AppData.PREVIEW_ACTIVE;
    }
    
    /**
     * Captures the first parameter set and derives the focus-area, metering-area, AE-lock and
     * AWB-lock support flags from it.
     */
    private void _InitializeCapabilities() {
        CameraLog.i(TAG, "[Effects] _InitializeCapabilities");
        mInitialParams = mAppData.GetDevice().getParameters();
        if (mInitialParams != null) {
            bFocusAreaSupported = Util.IsFocusAreaSupported(mInitialParams);
            bMeteringAreaSupported = Util.IsMeteringAreaSupported(mInitialParams);
            bAeLockSupported = Util.IsAELockSupported(mInitialParams);       
            bAwbLockSupported = Util.IsAWBLockSupported(mInitialParams);
        }       
    }    
    /**
     * A camera facing given in the intent wins; -1 means none, and then the stored preference
     * decides.
     */
    private int _GetPreferredCameraId(ComboPreferences preferences) {
        int intentCameraId = Util.GetCameraFacingIntentExtras(mActivity);
        if(intentCameraId == -1) intentCameraId =  CameraSettings.ReadPreferredCameraId(preferences);        
        return intentCameraId;
    }
    
    /**
     * Global preferences are upgraded before the camera id is read, because local preferences are
     * keyed by that id. Storage falls back to the internal directory when no path is set.
     */
    private void _CreateConfigurations() {
        CameraLog.i(TAG, "[Effects] _CreateConfigurations");
        
        if (Storage.GetDirPath() == null) {
            Storage.SetDirPath(Storage.DEFAULT_INTERNAL_DIR);
        }
        
        CameraSettings.UpgradeGlobalPreferences(mAppData.GetComboPref().GetGlobal());
        iCameraId = _GetPreferredCameraId(mAppData.GetComboPref());
        mAppData.GetComboPref().SetLocalId(mActivity, iCameraId);
        CameraSettings.SetCameraId(iCameraId);
        CameraSettings.UpgradeLocalPreferences(mAppData.GetComboPref().GetLocal());
        Thumbnail.SetStorageLocationDir(CameraSettings.ReadPreferredStorageLocation(mAppData.GetComboPref()));
    }

    /**
     * Builds the settings menu from the XML preference definitions, filtered by the first
     * parameter set.
     */
    private void _LoadCameraPreferences() {
        CameraLog.i(TAG, "[Effects] _LoadCameraPreferences");
        CameraSettings settings = new CameraSettings(mActivity, mInitialParams);
        mAppData.SetPreferenceGroup(settings.GetPreferenceGroup(R.xml.camera_preferences));
    }
    
    /**
     * Drops the pending handler messages listed below; the idle-finish message 63 is cleared
     * separately by _ResetIdleTimer.
     */
    private void _ReleaseHandler() {
        CameraLog.i(TAG, "[Effects] ReleaseHandler()");
        mHandler.removeMessages(SETUP_PREVIEW);
        mHandler.removeMessages(RESTART_CAPTURE);
        mHandler.removeMessages(UPDATE_THUMBNAIL);
        mHandler.removeMessages(4);
        mHandler.removeMessages(5);
        mHandler.removeMessages(6);
        mHandler.removeMessages(7);
        mHandler.removeMessages(11);
        mHandler.removeMessages(31);
        mHandler.removeMessages(67);
    }
    
    /**
     * The window flag is cleared only when it is set, and _AddScreenOnFlag adds it only when it is
     * missing.
     */
    private void _ClearScreenOnFlag() {
        Window w = mActivity.getWindow();
        if (w != null && ((w.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)) {
                w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    
    private void _AddScreenOnFlag() {
        Window w = mActivity.getWindow();
        if (w != null && ((w.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0)) {
            w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }        
    }
    
    
    
    private void _ResetIdleTimer() {
        CameraLog.i(TAG, "[Effects] _ResetIdleTimer()");
        mHandler.removeMessages(63);
    }

    /**
     * Restarts the idle timeout: 60 * 2 * 1000 = 120000 ms, after which message 63 finishes the
     * activity.
     */
    private void _KeepIdleTimerOnAwhile() {
        CameraLog.i(TAG, "[Effects] _KeepIdleTimerOnAwhile()");
        mHandler.removeMessages(63);
        mHandler.sendEmptyMessageDelayed(63, 60*2*1000);
    }
    
    /**
     * Handles thumbnail updates that the saver requests from its worker thread, so views are
     * touched on the handler's thread.
     */
    public class CaptureHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_THUMBNAIL:
                    mImageSaver.UpdateThumbNail();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Reads the output URI and crop mode from the intent extras; both stay null when the intent
     * has no extras.
     */
    private void _SetupIntentCaptureParams() {
    	Bundle myExtras = mActivity.getIntent().getExtras();
        if (myExtras != null) {  
            mSaveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
            sCropValue = myExtras.getString("crop");
        }
    }
    
    /**
     * Restarts camera mode after recording or after a graph error. If preview is stopped, it opens
     * the camera when needed (failures go to messages 7 to 9), rebuilds the screen nail and starts
     * a start-up thread unless one is running. Otherwise it rebuilds the screen nail and start-up
     * thread and requests a thumbnail refresh.
     */
    private void _StartCameraMode() {
        if (GetShotMode()) {
            mEffectsRecorder = null;
        }
        if (mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED) {
            try {
                if (mAppData.GetDevice() == null)
                    mAppData.SetDevice(Util.OpenCamera(mActivity,iCameraId));
            } catch (CameraHardwareException e) {
                CameraLog.d(TAG, "[Effects] CameraHardwareException() ");
                mHandler.sendEmptyMessage(7);
                return;
            } catch (CameraDisabledException e) {
                CameraLog.d(TAG, "[Effects] CameraDisabledException() ");
                mHandler.sendEmptyMessage(8);
                return;
            } catch (CameraAppCrashException e) {
                CameraLog.d(TAG, "[Effects] CameraAppCrashException() ");
                mHandler.sendEmptyMessage(9);
                return;
            }  
            OnCreateCameraScreenNail();
            if (tCameraStartUpThread == null) { 
                tCameraStartUpThread = new CameraStartUpThread();
                tCameraStartUpThread.start();
            }
            GetLayoutControlObject().InitFocusParm(mInitialParams);
            SetShotMode(false);
        } else {
            OnCreateCameraScreenNail();
            if (tCameraStartUpThread == null) { 
                tCameraStartUpThread = new CameraStartUpThread();
                tCameraStartUpThread.start();
            }
            if (!Util.checkNull(GetLayoutControlObject()))
                GetLayoutControlObject().InitFocusParm(mInitialParams);
            mHandler.sendEmptyMessage(UPDATE_THUMBNAIL);
        }
    }
    
    /**
     * Shows the fatal error popup, then finishes the activity through message 62 after 1000 ms.
     */
    private void _ShowErrorAndFinish(int stateId, int dispTime){
        CameraLog.i(TAG, "[Effects] ShowErrorAndFinish() :: stateId = " + stateId);
        Util.ShowFatalErrorAndFinish(mActivity,stateId,dispTime);
        if (mHandler != null) { 
            mHandler.sendEmptyMessageDelayed(62, 1000);
        }
    }

    @Override
    public boolean OnBackPressed() {
        if (GetShotMode()) {
            CameraLog.i(TAG, "[Effects] OnBackPressed() :: video record mode");
            return (mEffectsRecorder == null) ? false :  mEffectsRecorder.OnBackPressed();             
        } else {
            CameraLog.i(TAG, "[Effects] OnBackPressed() :: camera mode");
            if (!_IsCameraIdle()) {
                if (mAppData.GetDeviceState() == AppData.FOCUSING)
                    return GetLayoutControlObject().OnBackPressed();
                else return true;
            } else {
                return GetLayoutControlObject().OnBackPressed();
            }
        }
    }

    @Override
    public boolean OnKeyDown(int keyCode, KeyEvent event) {
        return mActivity.IsInCameraApp() && (Util.GetFatalPopupState() || bkeyABlock || ((!Util.checkNull(mEffectsRecorder)) ? mAppData.GetEffectsState() != 4 || mEffectsRecorder._OnKeyDown(keyCode,event) : GetLayoutControlObject().OnKeyDown(keyCode,event)));
    }

    @Override
    public boolean OnKeyUp(int keyCode, KeyEvent event) {
        return mActivity.IsInCameraApp() && (Util.GetFatalPopupState() || bkeyABlock || ((!Util.checkNull(mEffectsRecorder)) ? mAppData.GetEffectsState() != 4 || mEffectsRecorder._OnKeyUp(keyCode,event) : GetLayoutControlObject().OnKeyUp(keyCode,event)));
    }

    @Override
    public boolean DispatchTouchE(MotionEvent event) {
    	if (mAppData.GetDeviceState() == AppData.SWITCHING_CAMERA) {
    		return true;
    	}
        if (!GetLayoutControlObject().IsMenuContainerDepthAct() && !GetLayoutControlObject().IsMenuContainerSubDepthAct()
                && mPreviewGestures != null && mPreviewGestures.DispatchTouchEv(event)) {
            return true;
        }
        if (bSkipFlingAfterRecord && mActivity.IsInCameraApp()) {
            CameraLog.i(TAG,"[Effects] skip SuperDispatchTouchEvent:OnFling after Recording before OnFullScreenChanged");
            return true;
        }
        return ((Camera)mActivity).SuperDispatchTouchEvent(event);
    }
    
    @Override
    public void OnUserInteraction() {
        if (Util.checkNull(mEffectsRecorder)) _KeepIdleTimerOnAwhile();        
    }

    @Override
    public void SetSingleTapUpListener(View singleTapArea) {        
        CameraLog.i(TAG, "[Effects] SetSingleTapUpListener()");
        mActivity.setSingleTapUpListener(singleTapArea);
    }    
    
    @Override
    public void OnSingleTapUp(View view, int x, int y) {
        if (mAppData.GetEffectsState() == 4 && !Util.checkNull(mEffectsRecorder)) {
            mEffectsRecorder.OnSingleTapUp(view, x, y);
            return;
        }
        if (Util.checkNull(GetLayoutControlObject())) return;       
        if (mActivity.IsInCameraApp())GetLayoutControlObject().OnSingleTapUp(view, x, y);
    }    
    
    @Override
    public void OnLongPress(View view, int x, int y) {
        CameraLog.i(TAG, "[Effects] OnLongPress()");
        if (mActivity.mPaused) return;
        if (mAppData.GetDevice() == null || 
                (mAppData.GetDeviceState() != AppData.PREVIEW_ACTIVE && mAppData.GetDeviceState() != AppData.FOCUSING))
            return;
        if (mPreviewGestures.IsScaling() || mPreviewGestures.IsMulti()) return;
        if (!mActivity.IsInCameraApp())return;    
        if (!Util.checkNull(GetLayoutControlObject()))GetLayoutControlObject().OnLongPress(view, x, y);
    }
    
    /**
     * Set after recording stops and on resume, so DispatchTouchE drops touches until
     * OnFullScreenChanged clears it.
     */
    private boolean bSkipFlingAfterRecord = false;
    @Override
    public void OnFullScreenChanged(boolean full) {
        CameraLog.i(TAG, "[Effects] OnFullScreenChanged()");
        bSkipFlingAfterRecord = false;
        if (mPreviewGestures != null) {
            mPreviewGestures.SetEnable(full);
        }
        bkeyABlock = full ? false : true;
        if (!Util.checkNull(GetLayoutControlObject())) GetLayoutControlObject().OnFullScreenChanged(full);
    }

   @Override
    public void SetParameter(String name,String value) {
        CameraLog.i(TAG, "[Effects] setParameter + name =  " + name + "value =  " + value);
        _SetCameraParameter(name, value);
    }
    
    @Override
    public void SetParameter(String name,int value) {
        CameraLog.i(TAG, "[Effects] setParameter + name =  " + name + "value =  " + value);
        if (name.equals("pref_mode_face_effect")) {
        	mEffectParameter = value;
        	_SetEffect();
        }
        else if (name.equals("face_effect_control")) {
        	mEffectDistortionAmt = value;
        	updateEffectParameters();
        }

        
    }
    @Override
    public void SetParameter(long what) {
        _SetCameraParameters(what);
    }

    @Override
    public void SetParameter(long what, int value) {
    }
    
    @Override
    public void SetOperHandler(int what,int count) {
        switch (what) {
            case 1:
            case 4:
            case 5: {
            	if (StorageFactory.GetInstance().getRemainStorageState() == false) {                    
                    GetLayoutControlObject().onCaptureComplete();
                    StorageFactory.GetInstance().updateStorage(mAppData);
                    break;
                }
            	if (!bkeyABlock) OperCapture(what, count);
            } break;
            case 35 : mAppData.GetDevice().startSmoothZoom(count);break;
            case 37 : mAppData.setZoomValue(count); _SetCameraParameters(AppData.UPDATE_PARAM_ZOOM);break;
            case 48: CameraSettings.WritePreferredCameraBright(mAppData.GetComboPref(), count);_SetCameraParameters(AppData.UPDATE_PARAM_BRIGHTNESS);break;
            default: break;
        }
    }
    
    @Override
    public void SetFocusOperHandler(int what) {
        OperFocus(what);
    }
    
    /**
     * Codes 1 and 5 request audio focus, then capture through the graph; code 4 stops the active
     * capture object if one exists.
     */
    public void OperCapture(int what, int count) {
        CameraLog.i(TAG, "[Effects] OperCapture what=" + what + " count=" +count);   
        switch (what) {
            case 1:
            case 5: {
            	 AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusOper();
                 _do_FaceEffectCapture();
            }break;            
            case 4: {
                if (!Util.checkNull(mCapture)) mCapture.onStop();
            } break;
            default: break;
        }
    }   
    /**
     * Runs when the graph's capture filter produces a JPEG. It plays the shutter sound, writes the
     * image through the saver, refreshes storage and returns the device to active. It then posts
     * 67 for quick view and 31 to complete the capture UI and re-enable the shutter.
     */
    private ImpleFaceEffectCapture.OnFaceEffectCaptureDoneListener mFaceEffectCaptureDoneListener =
            new ImpleFaceEffectCapture.OnFaceEffectCaptureDoneListener() {        
        @Override
        public void OnFaceEffectCaptureDone(byte[] data, int width, int height) {
            CameraLog.v(TAG, "OnFaceEffectCaptureDone callback triggered");

            mMediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
        
             if (mImageSaver != null) {
                long dateTaken = System.currentTimeMillis();
                String title = Util.CreateJpegName(dateTaken);
                int orientation = Exif.getOrientation(data);
                Location loc = mAppData.GetLocation();
                mImageSaver.storeImage(data,
                       title, loc, width, height,mActivity.GetThumbnailViewWidth(), orientation);                       
             }
             StorageFactory.GetInstance().updateStorage(mAppData);
             mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
            mHandler.sendEmptyMessage(67);
            mHandler.sendEmptyMessage(31);
    	}
      };

    /**
     * Takes a still from the running graph, so mRunner must be set. It flashes the screen nail,
     * disables the shutter until message 31 and sets the capture filter's orientation, mirror flag
     * and done listener. If the graph has no capture filter, it only logs.
     */
    public void _do_FaceEffectCapture() {
        ImpleFaceEffectCapture EffectCaptureFilter = (ImpleFaceEffectCapture) mRunner.getGraph().getFilter("EffectCaptureFilter");
        if (EffectCaptureFilter == null) {
            CameraLog.d(TAG, "EffectCaptureFilter = "+mRunner.getGraph().getFilter("EffectCaptureFilter"));
        } else {
            mAppData.SetLastUri(null);

            // OnPause clears the saver, so a capture after resume creates a new one.
            if (mImageSaver == null)  mImageSaver = new ImageSaver();
            ((Camera)mActivity).GetCameraScreenNail().animateFlash((iOrientation + 360) % 360);

            int imageOrientation;
            switch (iOrientationCompensation) {
                default:
                case 0:
                    imageOrientation = 270;
                    break;
                case 90:
                    imageOrientation = 0;
                    break;
                case 180:
                    imageOrientation = 90;
                    break;
                case 270:
                    imageOrientation = 180;
                    break;
            }
            String str = mAppData.GetComboPref().getString("pref_setting_mirror", mActivity.getString(R.string.pref_setting_mirror_default));
            ((EffectsLayoutControl) GetLayoutControlObject())._setShutterButton_Disable();
            EffectCaptureFilter.setInputValue("orientation", iOrientationCompensation); 
            EffectCaptureFilter.setInputValue("pictureFlip", (str.equals("on")&&CameraSettings.GetCameraId() == 1));
            EffectCaptureFilter.setInputValue("FaceCaptureDoneListener", mFaceEffectCaptureDoneListener);

            // The capture input is written false and then true, so each request changes the value
            // the filter sees even if the last one left it true.
            EffectCaptureFilter.setInputValue("onCapture", false);
            EffectCaptureFilter.setInputValue("onCapture", true);

            CameraLog.d(TAG,"iOrientationCompensation="+iOrientationCompensation + " imageOrientation="+imageOrientation);
        }
    }

    
   public void _MediaScannerDisconnect() {
        if (mediaScannerConn != null && mediaScannerConn.isConnected()) {            
            mediaScannerConn.disconnect();
            mediaScannerConn = null;
            CameraLog.d(TAG,"[Effects] MediaScannerDisconnect() : disconnect()");
        }
    }
    
    /**
     * Works only with an open device and camera id 0. Code 31 starts auto-focus when preview is
     * active and restores the active state if that throws. Code 32 cancels focus and re-registers
     * the callback. Codes 33 and 34 start or stop hardware face detection with this module as
     * listener.
     */
    public void OperFocus(int what) {
        if (mAppData.GetDevice() == null) return;
        if (iCameraId != 0) return;
        CameraLog.d(TAG,"[Effects] OperFocus : " + what);
        switch (what) {
            case 31 : {
                if (mAppData.GetDeviceState() == AppData.PREVIEW_ACTIVE) {
                    try {
                        mAppData.GetDevice().autoFocus(mAutoFocusCallback);
                        mAppData.SetDeviceState(AppData.FOCUSING);
                    } catch (RuntimeException ex) {
                        CameraLog.i(TAG, "[Effects] OperFocus AutoFocus failed() , RuntimeException:" + ex);
                        mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
                    }
                } 
            } break;
            case 32 : {
                mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
                try {
                    mAppData.GetDevice().cancelAutoFocus();
                } catch (RuntimeException ex) {
                    CameraLog.i(TAG, "[Effects] OperFocus cancelAutoFocus failed() , RuntimeException:" + ex);
                }
                _SetAutoFocusCallback();
            } break;
            case 33 : {
                if (iCameraId == 0) {
                    mAppData.GetDevice().setFaceDetectionListener(this);
                    mAppData.GetDevice().startFaceDetection();
                }
            } break;
            
            case 34 : {
                if (iCameraId == 0) {
                    mAppData.GetDevice().setFaceDetectionListener(null);
                    mAppData.GetDevice().stopFaceDetection();
                }
            } break;            
            default: break;
        }
    }

    @Override
    public void OnOrientationChanged(int orientation) {
        iOrientation = Util.RoundOrientation(orientation, iOrientation);
        final int orientationCompensation =  (iOrientation + Util.GetDisplayRotation(mActivity)) % 360;
        if (iOrientationCompensation != orientationCompensation) {       
            iOrientationCompensation = orientationCompensation;
            
            CameraLog.i(TAG, "[Effects] OnOrientationChanged iOrientationCompensation:" + iOrientationCompensation);
            _SetDisplayOrientation();
            _CameraSetForSnapshotFlip();
            _SetOrientationHint(iOrientation);
        }
        if (!Util.checkNull(GetLayoutControlObject()))
            GetLayoutControlObject().OnOrientationChanged(iOrientationCompensation);
       if (mEffectsRecorder != null) mEffectsRecorder.SetOrientationChanged(iOrientationCompensation);
    }
    private ImageSaver mImageSaver = null;

    private static class SaveRequest {
        byte[] data;
        Location loc;
        String title;
        int width, height;
        int thumbnailWidth;
        int orientation;
    }
    /**
     * Worker thread with a FIFO of save requests guarded by its own monitor. It notifies waiters
     * whenever the queue drains or shrinks, and stops once mStop is set and the queue is empty.
     * Thumbnails it creates go to the UI side through mCaptureHandler.
     */
    private class ImageSaver extends Thread {
        private ArrayList<SaveRequest> mQueue;
        private Thumbnail mPendingThumbnail;
        private Object mUpdateThumbnailLock = new Object();
        private boolean mStop;

        // Runs in main thread
        public ImageSaver() {
            mQueue = new ArrayList<SaveRequest>();
            start();
        }

        // Runs in saver thread
        public void run() {
            while (true) {
                SaveRequest r;
                synchronized (this) {
                    if (mQueue.isEmpty()) {
                        notifyAll(); // Notify the waiting threads
                        if (mStop) break;
                        try {
                            wait();
                        } catch (InterruptedException ex) {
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

        // Runs in main thread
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

        // Runs in main thread
        public void finish() {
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

        // Runs in main thread
        public void UpdateThumbNail() {
            Thumbnail t;
            synchronized (mUpdateThumbnailLock) {
                mCaptureHandler.removeMessages(UPDATE_THUMBNAIL);
                t = mPendingThumbnail;
                mPendingThumbnail = null;
            }
            if (t != null) {
                if (mActivity != null && mActivity.GetThumbnailView() != null) {
                    mActivity.SetThumbnail(t);
                    mActivity.GetThumbnailView().SetBitmap(mActivity.GetThumbnail().GetBitmap());
                }
            }
            mActivity.SaveThumbnailToFile();            
        }

        /**
         * Writes the JPEG with EXIF data and then, unless requests are queued, builds a thumbnail.
         * EXIF ratio is the shorter side over the thumbnail view width, rounded up: 3264x2448 with
         * a 160-pixel view gives ceil(2448 / 160) = 16. Nothing follows when the write returns no
         * URI.
         */
        private void storeImage(byte[] data, String title, Location loc, int width, int height,int thumbnailWidth, int orientation) {
            int exifratio = 0;
        	int size1=height;
        	if(height > width)
        		size1=width;
        	exifratio=(int) Math.ceil(((double)size1) / mActivity.GetThumbnailViewWidth());

            Uri uri = Storage.setExifImage(mActivity.getContentResolver(), data, mAppData.GetLocation(), mAppData.GetParam(),exifratio, width, height);

            if (uri != null) {
                try {
                    boolean needThumbnail;
                    synchronized (this) {
                        // If the number of requests in the queue (include the
                        // one we are preocessing now) is greater than 1, we
                        // don't have to generate the thumbnail. This time
                        // gives us a clue that the caller is expecting high
                        // speed shooting and we should not spend time on
                        // generating the thumbnail.
                        needThumbnail = mQueue.size() <= 1;
                    }
                    if (needThumbnail) {
                        // inSampleSize is the largest power of two not above ceil(width /
                        // thumbnailWidth): 3264 / 160 = 20.4, so ratio 21 and sample 16.
                        int ratio = (int) Math.ceil((double) width / thumbnailWidth);
                        int inSampleSize = Integer.highestOneBit(ratio);
                        Thumbnail t = Thumbnail.CreateThumbnail(data, orientation, inSampleSize, uri);
                        synchronized (mUpdateThumbnailLock) {
                            mPendingThumbnail = t;
                            mCaptureHandler.sendEmptyMessage(UPDATE_THUMBNAIL);
                        }
                    }
                    Util.BroadcastNewPicture(mActivity,uri);
                } catch (Exception ex) {
                    CameraLog.e(TAG, "[Effects] Exception while compressing image.", ex);
                    throw new RuntimeException();
                }
            }
        }
    }    
    /**
     * Returns a captured JPEG to the calling app, and does nothing while paused. Without crop, the
     * bytes go to the caller's URI, or a downscaled, rotated bitmap comes back inline. With crop,
     * the bytes go to a private "crop-temp" file and the crop activity starts with request code
     * 1000.
     */
    public void DoAttach(byte[] jpegImageData) {
        if (mActivity.mPaused) return;
        CameraLog.i(TAG, "[Effects] doAttach");
        byte[] data = jpegImageData;

        if (sCropValue == null) {
            // First handle the no crop case -- just return the value.  If the
            // caller specifies a "save uri" then write the data to it's
            // stream. Otherwise, pass back a scaled down version of the bitmap
            // directly in the extras.
            if (mSaveUri != null) {
                OutputStream outputStream = null;
                try {
                    outputStream = mContentResolver.openOutputStream(mSaveUri);
                    outputStream.write(data);
                    outputStream.close();
                    mActivity.SetResultEx(mActivity.RESULT_OK);
                    mActivity.finish();
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                } finally  {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception ex) {
                            throw new RuntimeException(ex);
                        } catch (Throwable ex) {
                        }
                    }
                }
            } else {               
                // The bitmap is rotated by the JPEG's EXIF orientation, so the returned image is
                // upright.
                int orientation = Exif.getOrientation(data);
                Bitmap bitmap = Util.MakeBitmap(data, 50 * 1024);
                bitmap = Util.BmRotate(bitmap, orientation);
                mActivity.SetResultEx(mActivity.RESULT_OK, new Intent("inline-data").putExtra("data", bitmap));
                mActivity.finish();
            }
        } else {
            // Save the image to a temp file and invoke the cropper
            FileOutputStream tempStream = null;
            Uri tempUri = null;
            try {
                // Any old temp file is deleted first, so the cropper never sees leftover bytes
                // from an earlier capture.
                File path = mActivity.getFileStreamPath("crop-temp");
                path.delete();
                tempStream = mActivity.openFileOutput("crop-temp", 0);
                tempStream.write(data);
                tempStream.close();
                tempUri = Uri.fromFile(path);
            } catch (FileNotFoundException ex) {
                mActivity.SetResultEx(mActivity.RESULT_CANCELED);
                mActivity.finish();
                throw new RuntimeException(ex);
            } catch (IOException ex) {
                mActivity.SetResultEx(mActivity.RESULT_CANCELED);
                mActivity.finish();
                throw new RuntimeException(ex);
            } finally  {
                if (tempStream != null) {
                    try {
                        tempStream.close();
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    } catch (Throwable ex) {
                        try {
                            throw new Throwable();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            Bundle newExtras = new Bundle();
            if (sCropValue.equals("circle")) {
                newExtras.putString("circleCrop", "true");
            }
            // The cropper writes to the caller's URI when one was given; otherwise it returns data
            // inline.
            if (mSaveUri != null) {
                newExtras.putParcelable(MediaStore.EXTRA_OUTPUT, mSaveUri);
            } else {
                newExtras.putBoolean("return-data", true); 
            }
            
            Intent cropIntent = new Intent("com.android.camera.action.CROP");  
            cropIntent.setData(tempUri);
            cropIntent.putExtras(newExtras);
            mActivity.startActivityForResult(cropIntent, 1000);
        }
    }
    
    /**
     * Code 1 re-runs Init. Code 12 switches to effect recording: it checks storage, creates the
     * recorder once, removes this module's layout and starts the recorder on the current graph
     * runner. Codes 36, 38, 39, 49 and 50 stop smooth zoom or step zoom in or out.
     */
    @Override
    public void SetOperHandler(int what) {
        CameraLog.i(TAG, "[Effects] SetOperHandler what=" + what);
        switch (what) {
            case 1 :
                Init(mActivity,mRootView,mAppData);
                break;
            case 12: 
            {
                if (StorageFactory.GetInstance().getRemainStorageState() == false) {
                    StorageFactory.GetInstance().ShowDisableToast();
                    break;
                }
                
                if (Util.checkNull(mEffectsRecorder)) {
                    // The recorder is created once and reused for later recordings; its hooks
                    // below bring back camera mode when recording ends.
                    mEffectsRecorder = new EffectsRecorder() {

                        @Override
                        public void SetOperHandler(int what, boolean state) {
                        }

                        @Override
                        public void SetParameter(long what, int val) {
                        }

                        @Override
                        public void AbsRecordingStopComplete() {
                            CameraLog.i(Effects.TAG, "AbsRecordingStopComplete");
                            Effects.this.bSkipFlingAfterRecord = true;
                            Util.GetCaptureIntent(mActivity);
                            if (Util.CheckTelephonyState(mActivity) == 2
                                    && !mActivity.mPaused || !mEffectsRecordPaused && mAppData.GetEffectsState() != 0) {
                                if (Effects.this.mEffectsRecorder != null) {
                                	if (!Effects.this.mEffectsRecorder.RecordingCanceled) 
                                        Effects.this._GotoQuickview();
                                }
                                Effects.this._ReleaseEffectsRecorder();
                                Effects.this.mStartPreviewPrerequisiteReady.close();
                                Effects.this.bkeyABlock = false;
                                ((Camera)mActivity)._SetCurrentModuleIndex(11);
                                Effects.this._RecordingStop_LayoutInflate();
                                if (mAppData == null) {
                                    CameraLog.e(Effects.TAG, "[Photo] AbsRecordingStopComplete : mAppData is null");
                                } else {
                                    StorageFactory.GetInstance().updateStorage(mAppData);
                                }
                            } else {
                                CameraLog.d(Effects.TAG, "absRecording() pause return" + mAppData.GetEffectsState());
                            }
                            AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(0);
                        }

                        @Override
                        public void AbsInflateParentLayout() {
                            if (!mEffectsRecordPaused) {
                                Effects.this._InflateModuleLayout();
                            }
                        }
                        
                    };
                    mEffectsRecorder.setEffectsListener(this); 
                }
                
                if(!mEffectsRecorder.CheckFileSize(mActivity)) {
                    Util.ShowDisableCustomToast(mActivity, 120);
                } 
                
                AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusGainOper();
                ((ViewGroup) mRootView).removeViewAt(0);
                isInflated = false;
                // The recorder gets the running graph so it records the same effect pipeline the
                // preview shows.
                mEffectsRecorder.setRecordingOrientation(iOrientationCompensation, mAppData, mRunner);
                mEffectsRecorder.Init(mActivity, mRootView, mAppData, mRunner);
                ((Camera)mActivity)._SetCurrentModuleIndex(12);
                SetShotMode(true);
                _ResetIdleTimer();
                } break;
            case 36 : mAppData.GetDevice().stopSmoothZoom();break;
            case 38 : _SetZoomControl(1, 6);break;
            case 39 : _SetZoomControl(0, 6);break;
            case 49 : _SetZoomControl(0, 3);break;
            case 50: _SetZoomControl(1, 3);break;
            default: break;
        }
    }
    /**
     * Inflates the module layout, then restarts camera mode. _InitializeMiscControls must follow
     * the inflation because it looks up the new preview frame.
     */
    private void _RecordingStop_LayoutInflate() {
        mActivity.getLayoutInflater().inflate(R.layout.effects, (ViewGroup) mRootView);
        _SetPreviewFrameLayoutAspectRatio();
        CameraLog.d(TAG, "absRecording() _RecordingStop_LayoutInflate");
        _StartCameraMode();        
        _InitializeMiscControls();
        SetShotMode(false);
        _AddScreenOnFlag();
        _KeepIdleTimerOnAwhile();
    }
    
    /**
     * During recording the focus result goes to the recorder; otherwise it is stored and the focus
     * UI stops.
     */
    public void setFocusCallback(boolean success) {
        if (mAppData.GetEffectsState() == 4 && !Util.checkNull(mEffectsRecorder)) {
            mEffectsRecorder.setFocusCallback(success);
        } else {
            mAppData.setFocusResult(success);           
            GetLayoutControlObject().FocusStop(1);
        }
    }
    /**
     * Inflates the module layout only once until OnPause or recording clears isInflated.
     */
    private void _InflateModuleLayout() {
        CameraLog.d(TAG,"_InflateModuleLayout()"+ isInflated);   
        if (!isInflated) mActivity.getLayoutInflater().inflate(R.layout.effects, (ViewGroup) mRootView);
        isInflated = true;
    }
    /**
     * Reports RESULT_OK with the recorded video's URI only when successful and a recorder exists;
     * otherwise RESULT_CANCELED. It finishes the activity unless it is already finishing.
     */
    protected void _DoReturnToCaller(boolean success) {
        Intent resultIntent = new Intent();
        int resultCode;
        if (success && mEffectsRecorder != null) {
            resultCode = mActivity.RESULT_OK;                        
            resultIntent.setData(mEffectsRecorder.getVideoRecordUri());
        } else {
            resultCode = mActivity.RESULT_CANCELED;
        }
        CameraLog.i(TAG, "[Effects] _DoReturnToCaller resultCode:" + resultCode +" , resultIntent:" + resultIntent.getDataString());
        mActivity.SetResultEx(resultCode, resultIntent);
        if (!mActivity.isFinishing()) mActivity.finish();
    }
    
    @Override
    public void SetUpdateParameter(long updateSet) {
        mHandler.obtainMessage(RESTART_CAPTURE, Long.valueOf(updateSet)).sendToTarget();
    }
    
    @Override
    public void OnCaptureAnimationEnded() {
    }
    @Override
    public void onFaceDetection(android.hardware.Camera.Face[] faces, android.hardware.Camera camera) {
        if (faces.length > 0) {
            mAppData.setFocusData(faces);
            GetLayoutControlObject().FocusStart(4);
        }
    }
    
    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)  {
            case 100 : {
                if (data != null)
                {
                    mActivity.mPaused = false;
                    Bundle extras = data.getExtras();
                	String pathname = null;
                    if (Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMERA) {
                        mActivity.finish();
                        break;
                    }
                    if (Util.GetCaptureIntent(mActivity) != AppData.INTENT_IMAGE_CAPTURE
                            && Util.GetCaptureIntent(mActivity) != AppData.INTENT_GET_CONTENTS_IMAGE) {
                        try {
                            if (mFIS != null)
                                mFIS.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw new RuntimeException();
                        }
                        break;
                    }
                    try { 
						if(extras!=null){
							pathname = (String) extras.get("bestfaceFilenameforMMS");
						}
						File file = new File(pathname);
						// The whole file is read into a buffer sized from its length; lengths
						// above int range are truncated by the cast.
						int len = (int) file.length();
						byte[] buf = new byte[len]; 
						mFIS = new FileInputStream(pathname);
						mFIS.read(buf);
						mFIS.close();
						DoAttach(buf);
						if (pathname != null) {
	                        File fdelete = new File(pathname);
	                        fdelete.delete();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						throw new RuntimeException();
					} catch (IOException e) {
						e.printStackTrace();
						throw new RuntimeException();
					}
                    mActivity.finish();
                }
            } break;
            default: break;
        }
    }
    
    @Override 
    public void SetOperHandler(int what, boolean state) {
    }
    private FileInputStream mFIS = null;
    private final Handler mCaptureHandler = new CaptureHandler();
    
    /**
     * Ignores results while paused, with no camera, or outside the camera app. It stores the
     * result and stops the focus UI, then setFocusCallback passes the result to the recorder or
     * the layout control.
     */
    private final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {

        @Override
        public void onAutoFocus(boolean focused, android.hardware.Camera camera) {
            if (mActivity.mPaused) return;
            if (camera == null) return;
            if (mActivity.IsInCameraApp() == false) return;
            if (focused) CameraLog.v(TAG, "[Effects] AutoFocusCallback true");                
            else CameraLog.v(TAG, "[Effects] AutoFocusCallback false");
            mAppData.setFocusResult(focused);           
            GetLayoutControlObject().FocusStop(1);
           setFocusCallback(focused);
        }
    }
    
    @TargetApi(16)
    private final class AutoFocusMoveCallback implements android.hardware.Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean start, android.hardware.Camera camera) {            
            if (mActivity.IsInCameraApp() == false) return;
    		if (mAppData.GetDeviceState() == AppData.SNAPSHOT_IN_PROGRESS
                    || mAppData.GetDeviceState() == AppData.SWITCHING_CAMERA
                    || mAppData.GetDeviceState() == AppData.TIMER_SHOT_IN_PROGRESS){
            	return;
            }
            if (GetLayoutControlObject().IsMenuContainerDepthAct() || GetLayoutControlObject().IsMenuContainerSubDepthAct()) {
                GetLayoutControlObject().OnFocusRelease();
            } else if (start) {                
                if (GetCameraId() == 0) GetLayoutControlObject().FocusStart(0);            
            } else {
                if (GetCameraId() == 0)  GetLayoutControlObject().FocusStop(0);            
            }            
        }
    }
    
    @Override
    public void CameraErrorCbNotify(int state) {
        _ShowErrorAndFinish(state, 0);
    }
    
    @Override
    public void ZoomControlByValue(int value) {
        if (mAppData.GetDeviceState() == AppData.FOCUSING && !Util.checkNull(GetLayoutControlObject())) {
            GetLayoutControlObject().OnFocusRelease();
            GetLayoutControlObject().CancelAutoFocus();            
        }        
        mAppData.setZoomValue(value);                       
        _SetCameraParameters(AppData.UPDATE_PARAM_ZOOM);           
        if (!Util.checkNull(GetLayoutControlObject())) GetLayoutControlObject().SetZoomIndex(mAppData.getZoomValue());
    }

    @Override
    public void onScaleBegin() {        
        if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS || Util.checkNull(mEffectsRecorder)) return;
        mActivity.SetSwipingEnabled(false);
        mAppData.GetDevice().setAutoFocusMoveCallback(null);
    }

    @Override
    public void onScaleEnd() {
    	if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS || Util.checkNull(mEffectsRecorder)) return;
    	mActivity.SetSwipingEnabled(true);
        mAppData.GetDevice().setAutoFocusMoveCallback((AutoFocusMoveCallback)mAutoFocusMoveCallback);
    }
    
    @Override
    public void EffectRecordingThreadComplete() {
        CameraLog.i(TAG, "[Effects] EffectRecordingThreadComplete()");
    }
    
    /**
     * Handler entry for SETUP_PREVIEW: marks preview active and applies the preference-driven
     * parameters.
     */
    public void SetupPreview() {
        CameraLog.i(TAG, "[Effects] SetupPreview()");    
        mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
        _SetCameraParameters(AppData.UPDATE_PARAM_PREFERENCE);
    }
    
     public int GetCameraId() {
        CameraLog.i(TAG, "[Effects] mCameraId == " + iCameraId);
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
    
    @Override
    public void onBatteryStateChanged(int state) {
        CameraLog.d(TAG, "onBatteryStateEvent() " + state);
        if (state > 5)
            return;

        if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mEffectsRecorder)) {
            mEffectsRecorder.onBatteryStateChanged(state);
        } else {        
            mHandler.sendEmptyMessage(46);
        }        
    }
    @Override
    public void onCallStateChanged(int state) {
        CameraLog.d(TAG, "onCallStateChanged() " + state);
        if (Util.checkNull(mEffectsRecorder)) return;
        mEffectsRecorder.onCallStateChanged(state);
    }
    
    @Override
    public void onMediaStateChanged() {
        CameraLog.d(TAG, "onMediaStateEvent()");
        if(!Util.checkNull(GetLayoutControlObject())) GetLayoutControlObject().OnMediaStateChanged();        
        if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mEffectsRecorder)) {
            mEffectsRecorder.onMediaStateChanged();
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
    @Override
    public void OnSmartCoverOpen() {
        if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS &&!Util.checkNull(mEffectsRecorder))
        	mEffectsRecorder.OnSmartCoverOpen();
    }
    @Override
    public void OnSmartCoverClose() {
    	if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mEffectsRecorder))
            mEffectsRecorder.OnSmartCoverClose();	
    }

    // Posts an effects update to the UI thread.
    private void sendMessage(final int effect, final int msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onEffectsUpdate(effect, msg);
            }
        });
    }

    // Posts an effects error to the UI thread.
    private void raiseError(final Exception exception) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onEffectsError(exception);
            }
        });
    }

    public void onEffectsUpdate(int effectId, int effectMsg) {
        CameraLog.v(TAG, "onEffectsUpdate() : EFFECT_MSG = " + effectMsg);
        if (effectMsg == 4) {
            CameraLog.v(TAG, "onEffectsUpdate() : EFFECT_MSG_RECORDING_DONE");
        } else if (effectMsg == 3) {
            CameraLog.v(TAG, "onEffectsUpdate() : EFFECT_MSG_EFFECTS_STOPPED");
        } else if (effectMsg == 2) {
            CameraLog.v(TAG, "onEffectsUpdate() : EFFECT_MSG_SWITCHING_EFFECT");
        } else if (effectMsg == 5) {
            CameraLog.v(TAG, "onEffectsUpdate() : EFFECT_MSG_EFFECTS_RELEASE");
        }
    }

    /**
     * A null exception is only logged. A MediaRecorderStopException ends recording the same way a
     * normal recording-done does. Any other RuntimeException is classified by message prefix for
     * the log and then restarts camera mode; other exceptions are only logged.
     */
    public void onEffectsError(Exception exception) {
        if (exception == null) {
            CameraLog.e(TAG, "onEffectsError exception occured but exception contents null");
        } else {
            CameraLog.e(TAG, "onEffectsError exception= " + exception.toString());
            if (exception instanceof MediaRecorderStopException) {
                CameraLog.e(TAG, "MediaRecorderStopException ");
                if (mEffectsRecorder != null) {
                    mEffectsRecorder.onEffectsRecorderMsg(4);
                }
            } else if (exception instanceof RuntimeException) {
                if (exception.toString().startsWith("java.lang.RuntimeException: Error registering surface")) {
                    CameraLog.e(TAG, "Error registering surface and checkQualityAndStartPreview");
                } else if (exception.toString().startsWith("java.lang.RuntimeException: Error swapping EGL buffers")) {
                    CameraLog.e(TAG, "Error swapping EGL buffers and checkQualityAndStartPreview");
                } else if (exception.toString().startsWith("java.lang.RuntimeException: start failed")) {
                    CameraLog.e(TAG, "RuntimeException: start failed");
                } else {
                    CameraLog.e(TAG, "Runtime Exception" + exception.toString());
                }
                restartFromError();
            }
        }
    }

    /**
     * Shows a toast and ends any recording as failed before restarting camera mode.
     */
    private void restartFromError() {
        if (mEffectsRecorder != null) {
            Util.ShowDisableCustomToast(mActivity, 140);
            mEffectsRecorder._FinishVideoRecord(false);
        }
        _StartCameraMode();
    }

    @Override
    public void StorageChanged() {  
        CameraLog.d(TAG, "StorageChanged");
        if (!Util.checkNull(GetLayoutControlObject())) GetLayoutControlObject().OnStorageChanged();
        
        if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mEffectsRecorder)) {
            mEffectsRecorder.onStorageChanged();
        }
        _AddScreenOnFlag();
    }   
    
    /**
     * State 0 zooms in and 1 zooms out by 2 * level steps, clamping to the range. Example: maximum
     * 30, zoom 26, level 3 gives 32, which is at least 29, so zoom becomes 30. Zooming out, any
     * result of 1 or less becomes 0. Only level 6 shows the limit toast.
     */
    private void _SetZoomControl(int state,int level) {
        if (mAppData.GetDeviceState() == AppData.FOCUSING && !Util.checkNull(GetLayoutControlObject())) {
            GetLayoutControlObject().OnFocusRelease();
            GetLayoutControlObject().CancelAutoFocus();            
        }
        if (state == 0) {
            mAppData.setZoomValue(mAppData.getZoomValue() + level*2);
            if (mAppData.getZoomValue() >= mAppData.GetParam().getMaxZoom()-1) {
                mAppData.setZoomValue(mAppData.GetParam().getMaxZoom());
                if(level == 6) 
                    Util.ShowCustomStringToast(mActivity,mActivity.getResources().getString(R.string.zoom_in_max),Toast.LENGTH_SHORT);
            }
        } else if (state == 1) {
            mAppData.setZoomValue(mAppData.getZoomValue() - level*2);
            if (mAppData.getZoomValue() <= 1) {
                 mAppData.setZoomValue(0);
                 if(level == 6) 
                     Util.ShowCustomStringToast(mActivity,mActivity.getResources().getString(R.string.zoom_out_max),Toast.LENGTH_SHORT);
            }
        }
        _SetCameraParameters(AppData.UPDATE_PARAM_ZOOM);
        if (!Util.checkNull(GetLayoutControlObject())) GetLayoutControlObject().SetZoomIndex(mAppData.getZoomValue());
    }

    @Override
    public void onMediaSoundPlay(int soundID) {
        mMediaActionSound.play(soundID);
    }


    /**
     * Background start-up sequence. It opens the camera if needed and enables 4K, with failures
     * posted as messages 7, 8 or 9. It reads capabilities, applies every parameter, posts 5 for UI
     * setup and waits on the prerequisite gate. It then starts preview and posts 6 and a thumbnail
     * refresh. The cancel flag is checked at the start and between steps.
     */
    private class CameraStartUpThread extends Thread {
        protected volatile boolean mCancelled;
        public void Cancel() {
           mCancelled = true; 
        }

        @Override
        public void run() {
            if (mCancelled) return;
            
            CameraLog.i(TAG, "[Effects] CameraStartUpThread, run()");
            if (mAppData.GetDevice() == null) {
                try {
                    mAppData.SetDevice(Util.OpenCamera(mActivity,iCameraId));
                } catch (CameraHardwareException e) {
                    CameraLog.d(TAG, "[Effects] CameraHardwareException()");
                    mHandler.sendEmptyMessage(7);
                    return;
                } catch (CameraDisabledException e) {
                    CameraLog.d(TAG, "[Effects] CameraDisabledException()");
                    mHandler.sendEmptyMessage(8);
                    return;
                } catch (CameraAppCrashException e) {
                    CameraLog.d(TAG, "[Effects] CameraAppCrashException()");
                    mHandler.sendEmptyMessage(9);
                    return;
                }
            }

            try {
                Util.Enable4kResolution(mAppData);                
            } catch (Exception ex) {
                mHandler.sendEmptyMessage(7);
                return;
            }
            _InitializeCapabilities();
            if (mCancelled) return;
            mAppData.SetParam(mAppData.GetDevice().getParameters());
            _SetCameraParameters(-1);
            mHandler.sendEmptyMessage(5);
            if (mCancelled) return;
            // A pending old runner means a graph teardown is still to come, so the gate is closed
            // and the wait below lasts until the done callback opens it.
            if (mOldRunner != null){
            	CameraLog.d(TAG,"mStartPreviewPrerequisiteReady close");
            	mStartPreviewPrerequisiteReady.close();
            }
            // Waits at most 1000 ms; if the gate never opens, preview starts anyway once the
            // timeout passes.
            mStartPreviewPrerequisiteReady.block(1000);
            _StartPreview();
            mHandler.sendEmptyMessage(6);
            mHandler.sendEmptyMessage(UPDATE_THUMBNAIL);  
        }
    }

    /**
     * Runs on the thread that created the module and carries out requests posted by the start-up
     * thread, the graph callbacks, the saver and the timers.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            CameraLog.i(TAG, "[Effects] handleMessage , msg.what = " + msg.what);
            switch (msg.what) {
                case SETUP_PREVIEW: SetupPreview();break;
                case RESTART_CAPTURE:
                	// Retries queued by _SetCameraParametersWhenIdle carry no payload, so they
                	// apply only the bits already gathered.
                	if ((Long)msg.obj != null) _SetCameraParametersWhenIdle((Long)msg.obj);
                	else _SetCameraParametersWhenIdle(0);
                    break;
                
        // For 5000 ms after resume this message re-posts itself every 100 ms, refreshing display
        // orientation whenever the screen rotation has changed.
        case UPDATE_THUMBNAIL: {
            if (Util.GetDisplayRotation(mActivity) != iDisplayRotation)   
                _SetDisplayOrientation();
            if (SystemClock.uptimeMillis() - lOnResumeTime < 5000) {
                mHandler.sendEmptyMessageDelayed(UPDATE_THUMBNAIL, 100);
            }
        } break;
                
                // UI-side setup after the camera opens; skipped when the activity paused
                // meanwhile.
                case 5:
                    if (!mActivity.mPaused) {
                        _SetPreviewFrameLayoutAspectRatio();
                        _InitializeAfterDeviceOpen();
                    }
                    break;
                // The start-up thread has finished, so its reference is cleared, allowing OnResume
                // to start a new one.
                case 6:
                    tCameraStartUpThread = null;
                    mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
                    if (!ApiHelper.HAS_SURFACE_TEXTURE) mAppData.GetDevice().setPreviewDisplayAsync(mCameraSurfaceHolder);
                    _CameaAfterPreviewDone();
                    break;
                // Camera open failed: the flag makes later resumes do nothing, and fatal error 101
                // finishes the activity.
                case 7:
                    tCameraStartUpThread = null;
                    bOpenCameraFail = true;
                    _ShowErrorAndFinish(101, 0);
                    break;
                case 8:
                    tCameraStartUpThread = null;
                    bCameraDisabled = true;                    
                    _ShowErrorAndFinish(111, 0);
                    break;
                case 9:
                    _ShowErrorAndFinish(112, 0);
                    break;
                case 10:
                   _StartCameraMode();
                    break;
                case 11:
                    mHandler.removeMessages(11);
                    break;
                // Capture finished: audio focus is abandoned with a 2000 delay argument, the
                // capture and focus UI reset and the shutter enabled again.
                case 31 : {
                    if (mActivity == null || mActivity.mPaused) break;
                    mHandler.removeMessages(31);
                    AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(2000);
                    GetLayoutControlObject().onCaptureComplete();
                    GetLayoutControlObject().CheckFocusState(1);
                    ((EffectsLayoutControl)GetLayoutControlObject())._setShutterButton_Enable();
                } break;
                case 46: _ShowErrorAndFinish(104, 0);break;
                // Posted by _ShowErrorAndFinish: clears the fatal popup state and finishes the
                // activity.
                case 62: {
                    mHandler.removeMessages(62);
                    Util.SetFatalPopupState(false);
                    mActivity.finish();
                } break;
                // Idle timeout: finishes the activity unless it is already finishing.
                case 63: {  
                    if (!mActivity.isFinishing()) mActivity.finish();
                } break;
                case 67: {
                    mHandler.removeMessages(67); 
                    _GotoQuickview();
                } break;
                default: break;
            }
        }
    }
}
