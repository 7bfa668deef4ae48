/*
 * Opens two camera devices on a worker thread and wraps them in one DualCameraManager proxy. It
 * feeds both into a filter graph, which composes them onto the screen nail's surface texture and,
 * when recording, into an encoder. Init and OnResume start CameraStartUpThread, which opens the
 * cameras, applies parameters and calls _StartPreview; MainHandler then finishes layout and touch
 * wiring from the messages the thread posts after opening and after starting preview. Graph source
 * callbacks connect each camera to its input texture, and the runner-done callback tears down
 * replaced graphs. Captures run through the graph's capture filter into ImageSaver, settings and
 * zoom run through setDualCameraParameters, and recording hands the screen to DualRecord.
 */
package com.almero.app.vegacamera;

import android.content.ContentResolver;
import android.filterfw.GraphEnvironment;
import android.filterfw.core.GraphRunner;
import android.filterpacks.videosink.ImpleFaceEffectCapture;
import android.filterpacks.videosink.MediaEncoderFilter3;
import android.filterpacks.videosrc.SurfaceTextureSource;
import android.graphics.SurfaceTexture;
import android.media.CamcorderProfile;
import android.media.MediaActionSound;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.almero.app.vegacamera.bridge.common.ApiHelper;
import com.almero.app.vegacamera.callback.CameraErrorCb;
import com.almero.app.vegacamera.capture.ImpleDualCapture;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.dual.DualCameraRes;
import com.almero.app.vegacamera.operator.ICamera;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.ui.RotateProgressDialog;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.video.DualRecord;
import com.almero.app.vegacamera.video.VideoHashMap;
import java.io.FileInputStream;
import android.filterfw.core.GLEnvironment;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewGroup;
import dalbefen.Lib.enhancementutils.Exif;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.hardware.CameraAppCrashException;
import com.almero.app.vegacamera.hardware.CameraDisabledException;
import com.almero.app.vegacamera.hardware.CameraHardwareException;
import com.almero.app.vegacamera.util.AudioManagerImpl;
import java.util.List;
import java.util.Locale;
import android.annotation.TargetApi;
import android.provider.MediaStore;
import com.almero.app.vegacamera.controller.DualLayoutControl;
import com.almero.app.vegacamera.ui.LayoutChangeNotifier;
import com.almero.app.vegacamera.bridge.CameraScreenNail;
import java.io.IOException;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.preference.ComboPreferences;
import com.almero.app.vegacamera.util.Storage;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import android.filterpacks.videosink.MediaRecorderStopException;
import android.os.SystemClock;
import java.util.ArrayList;

/**
 * Drives a dual-camera screen and listens for its camera errors, face detection, preview gestures,
 * capture completion and dual recording events. Main and front previews have separate surface
 * textures.
 *
 * Camera screen that runs a main and an upper camera preview through a filter graph. It also
 * handles a draggable, resizable floating preview and a movable divider, and forwards recording
 * and face-effect capture results.
 *
 * Runs two cameras at once: the base device is kept in AppData and the upper one in mUpperCamera.
 * Which of the two is opened through the "second" path depends on the main position in
 * DualPreviewManager.
 *
 * Operator for dual-camera shooting. It routes capture, zoom, key, touch and gesture input by the
 * device state kept in AppData. State 0 is set on stop and close, and state 1 counts as idle.
 * State 5 swallows touch, and state 6 hands input to mDualRecord when one exists. mActivity is
 * cast to Camera in several places, so it must be that subclass.
 */
public class DualCamera implements ICamera, IOperInterface, CameraErrorCb.CameraErrorCbListener,
        android.hardware.Camera.FaceDetectionListener, PreviewGestures.Listener, ICapture.CaptureCompleteListener,
        DualRecord.Listener {
    private static final String TAG = "DualCamera";

    /**
     * Filter-graph environment, replaced by a fresh instance in initEffects and
     * _InitializeFilterFramework. The runner-done callback uses its context to tear down the graph
     * of the replaced runner.
     */
    private GraphEnvironment mGraphEnv;
    /**
     * Created with three sounds preloaded in _InitializeEffectsPreview and released in
     * _RecordingStop_Release. It plays on recording done, face-effect capture and
     * onMediaSoundPlay.
     */
    private MediaActionSound mMediaActionSound;
    /**
     * The second device, opened in openUpperCamera and handed to DualCameraManager together with
     * the AppData device. The front source callback skips its work while this is null, and
     * _CloseCamera sets it to null after the proxy is released.
     */
    private android.hardware.Camera mUpperCamera;

    protected ActivityBase mActivity = null;
    protected View mRootView = null;
    protected AppData mAppData = null;

    /**
     * Proxy over both devices, built by CameraStartUpThread once both opens succeed. Until then it
     * is null, and most parameter, zoom and focus paths return early or skip their work.
     */
    private DualCameraManager.CameraProxy mCameraProxy = null;
    /**
     * Profile read by _ReadVideoProfile; its frame size drives the video size, the source texture
     * sizes and the recording references of the graph. startEffects throws when it is still null.
     */
    private CamcorderProfile mProfile = null;
    /**
     * Shared DualPreviewManager singleton. Its main position, 0 or 1, decides which camera is
     * shown as main and which open path each device takes.
     */
    private DualPreviewManager mDualPreview = null;
    /**
     * Counts OneShotPreviewCallback calls; the post-start work runs on the second call and then
     * resets it to 0.
     */
    private int isPreviewStart = 0;

    /**
     * Display texture taken from the screen nail in getSurfaceTexture; the two fields below are
     * the input textures that the graph's source filters hand to the main and front callbacks.
     */
    private SurfaceTexture mSurfaceTexture = null;
    private SurfaceTexture mMainSurfaceTexture = null;
    private SurfaceTexture mFrontSurfaceTexture = null;

    /**
     * Copied from AppData in Init; when true, saved floating and divider geometry is restored, and
     * the flag is then cleared.
     */
    private boolean mDualCameraSwitch = false;

    /**
     * Display size, refreshed in OnOrientationChanged; mDisplaydh and mDisplaydw hold the
     * letterbox offsets computed in _SetPreviewFrameLayoutAspectRatio.
     */
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    private int mDisplaydh = 0;
    private int mDisplaydw = 0;

    /**
     * Preview sizes start at 1920x1080 and are replaced by updateDualPreviewSize or by
     * _SetPreviewSurfaceTexture once a camera or surface is known.
     */
    private int mDualPreviewWidth = 1920;
    private int mDualPreviewHeight = 1080;

    /**
     * Preview width divided by height, for example 1920/1080 gives about 1.78; it is saved to
     * AppData by _SetStatusForRecord.
     */
    private float mPreviewRatio = 0;

    private int mMainPreviewWidth = 1920;
    private int mMainPreviewHeight = 1080;

    private int mFrontPreviewWidth = 1920;
    private int mFrontPreviewHeight = 1080;

    /**
     * Passed into the graph references as the upper width, height and position, and logged in
     * _InitializeFilterFramework.
     */
    private float mTextureWidth = 0;
    private float mTextureHeight = 0;
    private float mTextureX = 0;
    private float mTextureY = 0;
    private float mDivideX = 0;

    /**
     * Graph id and runner of the current graph; mOldRunner keeps a replaced runner until
     * onRunnerDone tears its graph down and clears it.
     */
    private int mGraphId = -1;
    private GraphRunner mRunner = null;
    private GraphRunner mOldRunner = null;

    /**
     * Floating preview views. Margin and size fields hold -1 until set by a drag, a resize or a
     * restore, and _SetFloatingLayoutMargin_Preview only applies pairs that are both set.
     */
    private FrameLayout mDualLayout = null;

    private FrameLayout mFloatingLayout = null;
    private ImageView mFloatingFrame = null;
    private ImageButton mResizeBtn11 = null;
    private ImageButton mResizeBtn12 = null;
    private ImageButton mResizeBtn21 = null;
    private ImageButton mResizeBtn22 = null;
    private int mFloatingLayout_leftMargin = -1;
    private int mFloatingLayout_topMargin = -1;
    private int mFloatingLayout_width = -1;
    private int mFloatingLayout_height = -1;
    /**
     * Floating width at touch down and after each accepted resize; resizeFloatingLayout rejects a
     * shrink at the screen edge when the new width is below it.
     */
    private int mOldFloatingWidth = -1;

    /**
     * True while the floating preview is shown opaque and editable. It gates resizing and
     * tap-to-switch and is changed only through SetFloatingViewActive and the reset in Init.
     */
    private boolean mFloatingLayout_setActive = false;
    private boolean mFloatingLayout_moved = false;
    /**
     * Set in OnSingleTapUp when a menu container or dual popup is open, so that the tap does not
     * deactivate the floating view.
     */
    private boolean mOnMenuSubDepthAct = false;

    private RelativeLayout mDivideLayout = null;
    /**
     * Saved left margin of the divider, -1 until the divider is dragged or restored from AppData.
     */
    private int mDivideLayout_leftMargin = -1;
    private ImageView mDivideTopBtn = null;
    /**
     * The same 42 is added as a literal to the divider's left edge before it is passed to
     * updateDividePosition.
     */
    public static final int DIVIDE_MARGIN_OFFSET = 42;

    private RotateLayout RlSwitchIcon = null;
    private RotateLayout mHelpLayout = null;
    private boolean mHelpEnable = false;
    public static final int FLOATING_AREA_H_OFFSET = 50;

    /**
     * Set by switchCamera to block repeated switches. Message 112, sent 300 ms later, clears it,
     * and OnResume, a frame change and a deactivating tap clear it too.
     */
    private boolean mLock = false;

    /**
     * Orientation passed with SetOperHandler code 46; it stays -1 until that call and is forwarded
     * to the overlay frames.
     */
    private int mDualLayoutOrientation = -1;
    private ILayoutControl mDualLayoutControl = null;

    /**
     * Minimum floating height in dp; resizeFloatingLayout multiplies it by the display density.
     */
    static private float IMAGE_MINIMUM_WIDTH = 50;
    static private float IMAGE_MINIMUM_HEIGHT = 50;

    /**
     * Non-null while a start-up thread may be running. Messages 6, 7 and 8 and
     * _WaitCameraStartUpThread clear it, and OnResume and _StartCameraMode only start a new thread
     * when it is null.
     */
    private CameraStartUpThread tCameraStartUpThread = null;

    private ContentResolver mContentResolver = null;

    private FileInputStream mFIS = null;

    /**
     * Lookup tables keyed by format, encoder and WxH strings. The constructor fills them, putting
     * the same keys again on each construction; VIDEORESOLUTION_QUALITY_TABLE feeds
     * _ReadVideoProfile.
     */
    public final static VideoHashMap.DefaultHashMap<String, Integer> OUTPUT_FORMAT_TABLE =
            new VideoHashMap.DefaultHashMap<String, Integer>();
    public final static VideoHashMap.DefaultHashMap<String, Integer> VIDEO_ENCODER_TABLE =
            new VideoHashMap.DefaultHashMap<String, Integer>();
    public final static VideoHashMap.DefaultHashMap<String, Integer> AUDIO_ENCODER_TABLE =
            new VideoHashMap.DefaultHashMap<String, Integer>();
    public final static VideoHashMap.DefaultHashMap<String, Integer> VIDEOQUALITY_BITRATE_TABLE =
            new VideoHashMap.DefaultHashMap<String, Integer>();
    public final static VideoHashMap.DefaultHashMap<String, Integer> VIDEORESOLUTION_QUALITY_TABLE =
            new VideoHashMap.DefaultHashMap<String, Integer>();

    /**
     * Burst capture object, recreated for each capture with code 2 and released on pause and
     * destroy.
     */
    protected ICapture mCapture = null;

    /**
     * Last capture code handled by SetOperHandler; onCaptureComplete passes it to CheckFocusState.
     */
    protected int iCaptureMode;

    /**
     * Receiver of layout-control operations, set to this in _CreateLayoutInstance when unset and
     * cleared in _DestroyLayoutInstance.
     */
    protected IOperInterface mCameraPInterface = null;

    /**
     * MainHandler and CaptureHandler switch on the integer literals 1, 2, 3, 111 and 112 that
     * match these constants.
     */
    private static final int SETUP_PREVIEW = 1;
    private static final int RESTART_CAPTURE = 2;
    private static final int UPDATE_THUMBNAIL = 3;
    private static final int DUAL_HELP_TEXT_VISIBLE = 111;
    private static final int CLICK_DELAY_TIME = 112;

    /**
     * Main-camera parameters read in _InitializeCapabilities; they seed the preference group and
     * the focus setup.
     */
    private android.hardware.Camera.Parameters mInitialParams = null;

    /**
     * Created after the devices open and released on pause and when recording mode starts.
     */
    private PreviewGestures mPreviewGestures = null;

    protected PreviewFrameLayout mPreviewFrameLayout = null;

    /**
     * Non-null while dual recording mode is active. Keys, touches, taps, focus results and phone
     * or media events are routed to it then.
     */
    private DualRecord mDualRecord = null;

    private DualCameraRes mDualCameraRes = null;

    private boolean mAeLockSupported = false;
    private boolean mAwbLockSupported = false;
    private boolean mCameraDisabled = false;

    private boolean mFocusAreaSupported = false;
    private boolean mMeteringAreaSupported = false;

    /**
     * Set by messages 7 and 8; OnResume returns at once when either is true.
     */
    private boolean mOpenCameraFail = false;
	/**
	 * Set when a video-size update changes the preview size, and consumed in
	 * _SetCameraParametersWhenIdle, which resizes the frame and restarts preview.
	 */
	private boolean mPreviewSizeChanged = false;

    /**
     * True while recording mode owns the screen; OnPause and _StartCameraMode branch on it.
     */
    private boolean mShotMode = false;

    /**
     * While true, key events are consumed. Init, OnResume, a non-fullscreen change and quickview
     * set it, and the second preview frame or fullscreen clears it.
     */
    private boolean mkeyABlock = false;

    /**
     * Set on resume and after recording stops, so touch dispatch skips the superclass until
     * OnFullScreenChanged clears it.
     */
    private boolean mSkipFlingAfterRecord = false;
    /**
     * True while the frame menu is open (code 45) and false after code 53; while true,
     * deactivating the floating view keeps swiping disabled.
     */
    private boolean mFrameMenuEnabled = false;

    /**
     * Gates face detection and focus-move indication, which only run when it is 0, and long press,
     * which is skipped for the front-facing id.
     */
    private int mCameraId = 0;
    /**
     * Display orientation for rotation 0. Values of 90 or 270 make getSurfaceTexture and
     * _SetPreviewSurfaceTexture swap width and height.
     */
    private int mCameraDisplayOrientation = 0;
    protected int mDisplayOrientation = 0;
    private int mDisplayRotation = 0;
    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * Device orientation plus display rotation, modulo 360, as kept by OnOrientationChanged.
     */
    protected int mOrientationCompensation = 0;
    /**
     * Uptime at resume; message 3 keeps rechecking display rotation for 5000 ms after it.
     */
    private long mOnResumeTime = 0;
	/**
	 * Update bits waiting for the camera to become idle; _SetCameraParametersWhenIdle ORs new bits
	 * in and clears them once applied.
	 */
	private long mUpdateSet = 0;

    /**
     * Requested attach resolution from the intent extras, -1 when absent.
     */
    private long mAttachWidth = -1;
    private long mAttachHeight = -1;

    /**
     * Zero-based frame index. Layout code compares index + 1 against 11 to 13, and index 10 or
     * more counts as a divided preview.
     */
    protected int mFramesKindindex = 0;

    /**
     * Whether the upper preview is drawn; kept in AppData and changed by SET_DUAL_ONOFF.
     */
    private boolean mUpperOnOff = true;

    private RotateProgressDialog mEffectedDialog = null;

    /**
     * Upper preview aspect ratio; resizeFloatingLayout resets it to 1.0 on every call.
     */
    private double mUpperRatio = 1.0d;

    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

    /**
     * Held as Object and created only when the API helper reports focus-move support, so it is
     * null otherwise; every use casts it back.
     */
    private final Object mAutoFocusMoveCallback = ApiHelper.HAS_AUTO_FOCUS_MOVE_CALLBACK ? new AutoFocusMoveCallback()
            : null;

    private final CameraErrorCb mErrorCallback = new CameraErrorCb();

    /**
     * Gate for starting preview. Init opens it and the old-graph teardown opens it; the start-up
     * thread closes it when an old runner exists and then blocks on it for at most 1000 ms.
     */
    private final ConditionVariable mStartPreviewPrerequisiteReady = new ConditionVariable();
    /**
     * Registered on both cameras each time a preview starts; its second frame unblocks keys and
     * finishes the UI setup.
     */
    private final OneShotPreviewCallback mOneShotPreviewCallback = new OneShotPreviewCallback();

    /**
     * MainHandler, created in the constructor and bound to the constructing thread's looper; the
     * start-up thread and graph callbacks post to it.
     */
    protected final Handler mHandler;

    private SurfaceTextureSource.SurfaceTextureSourceListener mMainSourceCallback;

    private SurfaceTextureSource.SurfaceTextureSourceListener mFrontSourceCallback;

    protected boolean mRestart;

    private GraphRunner.OnRunnerDoneListener mRunnerDoneCallback;

    private MediaEncoderFilter3.OnRecordingDoneListener mRecordingDoneListener;
    private MediaEncoderFilter3.OnRecordingStartListener mRecordingStartListener;

    public View.OnLayoutChangeListener mLayoutChangeListener;

    private View.OnTouchListener mFloatingTouchListener;
    private View.OnTouchListener mSizeChangeListener11;
    private View.OnTouchListener mSizeChangeListener12;
    private View.OnTouchListener mSizeChangeListener21;
    private View.OnTouchListener mSizeChangeListener22;

    public View.OnLayoutChangeListener mDivideLayoutChangeListener;

    private View.OnTouchListener mDividingTouchListener;

    private ImpleFaceEffectCapture.OnFaceEffectCaptureDoneListener mFaceEffectCaptureDoneListener;

    /**
     * Receives message 3 from ImageSaver to refresh the thumbnail on the constructing thread.
     */
    private final Handler mCaptureHandler;

    /**
     * Created lazily by dualCameraCapture; OnPause waits for it to finish and drops it.
     */
    private ImageSaver mImageSaver;

    private final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {
        /**
         * Acts only when not paused, with a camera and with window focus; a result that arrives
         * without window focus stops the focus indicator instead, and one that arrives while
         * paused is dropped.
         */
        @Override
        public void onAutoFocus(boolean focused, android.hardware.Camera camera) {
            if (!mActivity.mPaused && camera != null && mActivity.hasWindowFocus()) {
                if (focused) {
                    CameraLog.v(TAG, "AutoFocusCallback true");
                } else {
                    CameraLog.v(TAG, "AutoFocusCallback false");
                }
                // Test hook, then the result goes to setFocusCallback, which hands it to
                // DualRecord during recording or to the focus UI otherwise.
                AutoFocusDonePerformTest();
                setFocusCallback(focused);
            } else if (!mActivity.hasWindowFocus() && GetLayoutControlObject() != null) {
                // Focus result arrived without window focus: stop the focus indicator
                GetLayoutControlObject().FocusStop(GetLayoutControlObject().GetFocusContainerMode());
            }
        }
    }

    /**
     * Fills the static lookup tables, creates MainHandler and builds every graph, recording,
     * layout and touch listener as anonymous instances that reach back into this object's fields.
     */
    public DualCamera()
    {
	    OUTPUT_FORMAT_TABLE.put("3gp", MediaRecorder.OutputFormat.THREE_GPP);
	    OUTPUT_FORMAT_TABLE.put("mp4", MediaRecorder.OutputFormat.MPEG_4);
	    OUTPUT_FORMAT_TABLE.putDefault(MediaRecorder.OutputFormat.DEFAULT);

	    VIDEO_ENCODER_TABLE.put("h263", MediaRecorder.VideoEncoder.H263);
	    VIDEO_ENCODER_TABLE.put("h264", MediaRecorder.VideoEncoder.H264);
	    VIDEO_ENCODER_TABLE.put("m4v", MediaRecorder.VideoEncoder.MPEG_4_SP);
	    VIDEO_ENCODER_TABLE.putDefault(MediaRecorder.VideoEncoder.DEFAULT);

	    AUDIO_ENCODER_TABLE.put("amrnb",  MediaRecorder.AudioEncoder.AMR_NB);
	    AUDIO_ENCODER_TABLE.put("qcelp",  7);
	    AUDIO_ENCODER_TABLE.put("evrc",  6);
	    AUDIO_ENCODER_TABLE.put("amrwb",  MediaRecorder.AudioEncoder.AMR_WB);
	    AUDIO_ENCODER_TABLE.put("aac",  MediaRecorder.AudioEncoder.AAC);
	    AUDIO_ENCODER_TABLE.putDefault(MediaRecorder.AudioEncoder.DEFAULT);

	    // Keys are WxH strings; an unlisted size falls back to the table's default entry.
	    VIDEOQUALITY_BITRATE_TABLE.put("1920x1080",  18000000);
	    VIDEOQUALITY_BITRATE_TABLE.put("1280x720",  13000000);
	    VIDEOQUALITY_BITRATE_TABLE.put("720x480",  2000000);
	    VIDEOQUALITY_BITRATE_TABLE.put("800x480",  2000000);
	    VIDEOQUALITY_BITRATE_TABLE.put("640x480",  2000000);
	    VIDEOQUALITY_BITRATE_TABLE.put("352x288",  720000);
	    VIDEOQUALITY_BITRATE_TABLE.put("320x240",  128000);
	    VIDEOQUALITY_BITRATE_TABLE.put("176x144",  128000);
	    VIDEOQUALITY_BITRATE_TABLE.putDefault(320000);

	    // _ReadVideoProfile looks these keys up with strings from resources and passes the result
	    // to CamcorderProfile.get.
	    VIDEORESOLUTION_QUALITY_TABLE.put("1920x1080",  CamcorderProfile.QUALITY_1080P);
	    VIDEORESOLUTION_QUALITY_TABLE.put("1280x720", CamcorderProfile.QUALITY_720P);
	    VIDEORESOLUTION_QUALITY_TABLE.put("720x480", CamcorderProfile.QUALITY_480P);
	    VIDEORESOLUTION_QUALITY_TABLE.put("800x480", 9);    // wvga
	    VIDEORESOLUTION_QUALITY_TABLE.put("640x480", 10);
	    VIDEORESOLUTION_QUALITY_TABLE.put("352x288", CamcorderProfile.QUALITY_CIF);
	    VIDEORESOLUTION_QUALITY_TABLE.put("320x240", CamcorderProfile.QUALITY_QVGA);
	    VIDEORESOLUTION_QUALITY_TABLE.put("176x144", CamcorderProfile.QUALITY_QCIF);
	    VIDEORESOLUTION_QUALITY_TABLE.putDefault(CamcorderProfile.QUALITY_LOW);

	    mHandler = new MainHandler();
	    // Called by the graph's main source filter with the texture it samples from. Under the
	    // same lock as the runner-done callback, it connects the main camera and marks effects
	    // state 3.
	    mMainSourceCallback = new SurfaceTextureSource.SurfaceTextureSourceListener() {
	        @Override
	        public void onSurfaceTextureSourceReady( SurfaceTexture source )
	        {
	        	CameraLog.v( "DualCamera", "SurfaceTexture ready callback received " + source );

	            synchronized( DualCamera.this )
	            {
	                // States 0 and 5 are set by _StopEffectsPreview and _ReleaseEffectsRecorder,
	                // so a late callback after a stop or release does nothing.
	                if( DualCamera.this.mAppData.GetEffectsState() == 0 )
	                {
	                	CameraLog.v( "DualCamera", "Ready callback: Already stopped, skipping." );
	                    return;
	                }
	                
	                if( DualCamera.this.mAppData.GetEffectsState() == 5 )
	                {
	                	CameraLog.v( "DualCamera", "Ready callback: Already released, skipping." );
	                    return;
	                }

	                // A null source only logs for states 2, 3 and 4; no camera is disconnected
	                // here.
	                if( source == null )
	                {
	                    if( DualCamera.this.mAppData.GetEffectsState() == 3 )
	                    {
	                    	CameraLog.v( "DualCamera", "Ready callback: source null stopPreview()" );
	                    }
	                    else if( DualCamera.this.mAppData.GetEffectsState() == 2 )
	                    {
	                    	CameraLog.v( "DualCamera", "Ready callback: source null stopPreview()" );
	                    }
	                    else if( DualCamera.this.mAppData.GetEffectsState() == 4 )
	                    {
	                    	CameraLog.v( "DualCamera", "Ready callback: source null stopPreview()" );
	                    }
	                }
	                else
	                {
	                	// Connects and starts the main camera on this texture; only then is
	                	// effects state 3 set.
	                	startMainCameraPreview(source);

	                    DualCamera.this.mAppData.SetEffectsState( 3 );
	                    CameraLog.v( "DualCamera", "Start preview/effect switch complete" );
	                }
	            }
	        }
	    };
	    
	    // Counterpart for the front camera. It checks only whether the upper device is open, not
	    // the effects state, and leaves the effects state unchanged.
	    mFrontSourceCallback = new SurfaceTextureSource.SurfaceTextureSourceListener() {
	        @Override
	        public void onSurfaceTextureSourceReady( SurfaceTexture source )
	        {
	        	CameraLog.v( "DualCamera", "mFrontSourceCallback SurfaceTexture ready callback received " + source );

	            synchronized( DualCamera.this )
	            {
	                if( DualCamera.this.mUpperCamera == null )
	                {
	                	CameraLog.v( "DualCamera", "secondTextureSourceCallback Ready callback: Already released, skipping." );
	                    return;
	                }

	                if( source == null )
	                {
	                    if( DualCamera.this.mAppData.GetEffectsState() == 3 )
	                    {
	                    }
	                    else if( DualCamera.this.mAppData.GetEffectsState() == 2 )
	                    {
	                    }
	                    else
	                    {
	                        // The branches for a null source have no effect.
	                        DualCamera.this.mAppData.GetEffectsState();
	                    }
	                }
	                else
	                {
	                	// Connects and starts the front camera on the texture handed over by the
	                	// graph.
	                	startFrontCameraPreview( source );

	                	CameraLog.v( "DualCamera", "secondTextureSourceCallback Start preview/effect switch complete" );	                
	                }
	            }   	        	
	        }
	    };
	   
	    // Runs when a graph runner stops. It reports errors, tears down the replaced graph, and
	    // then either restarts the current runner, leaves recording alone or, when neither applies
	    // and no start-up is in progress, restarts the whole camera mode.
	    mRunnerDoneCallback = new GraphRunner.OnRunnerDoneListener() {
	        @Override
	        public void onRunnerDone( int result ) {
	            // Locks DualCamera.this, the same lock as the two surface-texture callbacks.
	            synchronized( DualCamera.this ) {
	            	CameraLog.v( "DualCamera", "Graph runner done (" + String.valueOf( this ) +
	                      "), mRunner " + String.valueOf( mRunner ) +
	                      ", mOldRunner " + String.valueOf( mOldRunner ) + ") mAppData.GetEffectsState()" + DualCamera.this.mAppData.GetEffectsState()); 
	        		if( result == GraphRunner.RESULT_ERROR ) {
	                    // Handle error case
	            		CameraLog.e( "DualCamera", "Error running filter graph!" + result );
	            		Exception e = null;
	            		// The error is taken from the current runner if one exists, otherwise from
	            		// the old one; raiseError posts it to onEffectsError on the handler
	            		// thread.
	            		if (mRunner != null)e=mRunner.getError();
	            		else if (mOldRunner!= null)e=mOldRunner.getError();
	            		raiseError( e );	            		
	                }
	                if( mOldRunner != null ) { 
	                  // Tear down old graph if available
		                try { 
		                    // The GL environment is activated if inactive before the teardown and
		                    // deactivated afterwards; teardown errors are logged, not rethrown.
		                    GLEnvironment glEnv = mGraphEnv.getContext().getGLEnvironment();
		                    if (glEnv != null && !glEnv.isActive())glEnv.activate();
		                    mOldRunner.getGraph().tearDown( mGraphEnv.getContext() );
		                    CameraLog.v( "DualCamera", "Tearing down old graph.");
		                    if( glEnv != null && glEnv.isActive() ) {
			                    glEnv.deactivate();	
			                    // Opening the gate here releases a start-up thread waiting in
			                    // block(1000). When no GL environment is active after teardown the
			                    // gate stays as it is, and the wait runs out its timeout.
			                    mStartPreviewPrerequisiteReady.open(); 
		                    	CameraLog.v( "DualCamera", "glEnv deactivate");
		                    }
		                }
		                catch( RuntimeException e ) {
		                	CameraLog.e( "DualCamera", "java.lang.RuntimeException: GLEnvironment!= "+e.toString());
		                }
		                catch( Exception e ) {
		                	CameraLog.e( "DualCamera", "java.lang.Exception: GLEnvironment!= "+e.toString());
		                }
	                	// Cleared whether or not the teardown succeeded, so the old graph is not
	                	// torn down twice.
	                	mOldRunner = null;
	                	CameraLog.v( "DualCamera", "Graph runner done mAppData.GetEffectsState()"+mAppData.GetEffectsState());
	                	CameraLog.v( "DualCamera", "Graph runner done mAppData.GetDeviceState()"+mAppData.GetDeviceState());
	                }

	                // States 2 and 3 mean a new graph was set up while the old one stopped, so the
	                // current runner is started if it is not running.
	                if( mAppData.GetEffectsState() == 3
	                		|| mAppData.GetEffectsState() == 2 ) {
	                	// Previous effect finished running, start the next one
	                	CameraLog.v( "DualCamera", "Previous effect halted, "
	                          + "starting new effect." );
	                	if (mRunner != null && !mRunner.isRunning())mRunner.run();
	                }
	                else if (mAppData.GetEffectsState() == 4) {
	                	// State 4 is left alone, so a running recording is not disturbed.
	                	CameraLog.v( "DualCamera", "effects state record, skip.");
	                }
	                else if( tCameraStartUpThread == null && mSurfaceTexture != null && mAppData.GetEffectsState() != 5) {
	                	CameraLog.v( "DualCamera", "Runner halted, restoring direct preview : "+mAppData.GetEffectsState());
	                	sendMessage(0, 3);
	                }
	            }
	        }
	    };
	    
	    // Encoder callback at the end of a recording: plays the stop sound and forwards code 4 to
	    // DualRecord when one exists.
	    mRecordingDoneListener = new MediaEncoderFilter3.OnRecordingDoneListener() {
			@Override
	        public void onRecordingDone() {            
				CameraLog.v( "DualCamera" , "Recording done callback triggered " + mDualRecord );
	            if (mMediaActionSound != null)mMediaActionSound.play(MediaActionSound.STOP_VIDEO_RECORDING);		            
	            if( mDualRecord != null ) mDualRecord.onEffectsRecorderMsg( 4 );
		    }
        };
        
        // Forwards code 7 to DualRecord when the encoder reports that recording started.
        mRecordingStartListener = new MediaEncoderFilter3.OnRecordingStartListener() {
    		@Override
    		public void onRecordingStart() {
    			CameraLog.v( "DualCamera" , "Recording start callback triggered" );
    			if( mDualRecord != null ) mDualRecord.onEffectsRecorderMsg( 7 );	    		
    		}
		};
	
        // Keeps the graph's upper-preview rectangle in step with the floating view: each layout
        // pass sends the new bounds to DualPreviewManager.
        mLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange( View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {            	
            	CameraLog.w( "DualCamera", "onLayoutChange " + left + " " + top + " " + right + " " + bottom );
            	
                if( mDualPreview != null ) {
                	mDualPreview.updateUpperPreviewPosition( left, top, right, bottom );
                }
            }
        };
        
        // Drags the floating preview. Touch-down values are captured once, each move places it
        // relative to them, and a release without movement switches cameras.
        mFloatingTouchListener = new View.OnTouchListener() {
            private float startx;
            private float starty;
            
            private int FloatingW;
            private int FloatingH;
            private int ScreenW;
            private int ScreenH;
            private int LeftOffset;
            private int RightOffset;
            private int TopOffset;
            private int BottomOffset;        
            
            private int lX;
            private int lY;
            private ViewGroup.MarginLayoutParams params;
            
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
            	float x = event.getRawX();
            	float y = event.getRawY();
            	
            	switch( event.getAction() ) {  
                case MotionEvent.ACTION_DOWN:
                	startx = x;
                	starty = y;                
                	
            		// Margins and size are read at touch down; every move computes the new margin
            		// from these values, not from the previous move.
            		params = (ViewGroup.MarginLayoutParams) mFloatingLayout.getLayoutParams();
            		lX = params.leftMargin;
            		lY = params.topMargin;
            		FloatingW = params.width;
            		FloatingH = params.height;
            		
            		mOldFloatingWidth = FloatingW;
            		
            		ScreenW = mActivity.getResources().getDisplayMetrics().widthPixels;
            		ScreenH = mActivity.getResources().getDisplayMetrics().heightPixels;            		
            		// How far the view may travel left: its current left edge plus one sixth of
            		// its width plus 50. For left 100 and width 300 that is 200, so the margin can
            		// reach -100 and up to 100 px of the view may leave the screen.
            		LeftOffset =  mFloatingLayout.getLeft() + (FloatingW * 1 / 6) + 50;
            		RightOffset =  ScreenW- (mFloatingLayout.getLeft() + FloatingW) + (FloatingW * 1 / 6) + 50;
            		TopOffset = mFloatingLayout.getTop() + (FloatingH * 1 / 3);
            		// The top and bottom limits use one third of the height with no extra 50, so
            		// up to a third of the view may leave the screen vertically.
            		BottomOffset = ScreenH - (mFloatingLayout.getTop() + FloatingH) + (FloatingH * 1 / 3);  
            		
            		mFloatingLayout_moved = false;
            		
            		CameraLog.v( "DualCamera", "[DualCamera] [DUAL] onTouch() : ACTION_DOWN : startx : " + startx + " starty : " + starty);
            		CameraLog.v( "DualCamera", "[DualCamera] [DUAL] onTouch() : ACTION_DOWN : leftMargin : " + lX + " topMargin : " + lY);
                    break;
                    
                case MotionEvent.ACTION_MOVE:                	
                    // Positive values mean the finger moved left or up, because they are start
                    // minus current.
                    float disX = (startx - x);
                    float disY = (starty - y);
                    
                    // Moving right past RightOffset clamps the delta to -RightOffset.
                    if(disX < 0 && (x - startx) > RightOffset)
        				disX = RightOffset - (RightOffset*2);
                    
                    if(disX > 0 && (disX > LeftOffset))
        				disX = LeftOffset;
                    
                    if(disY < 0 && (y - starty) > BottomOffset)
        			disY = BottomOffset - (BottomOffset*2);
                    
                    if(disY > 0 && (disY > TopOffset))
                    disY = TopOffset;
                    
                    moveFloatingLayout(lX, lY, disX, disY);                    	
                    
                    mFloatingLayout_moved = true;
                    
                    // A move of under 10 px on both axes is not counted as a drag.
                    if(disX > -10 && disX < 10 && disY > -10 && disY < 10)
                    	mFloatingLayout_moved = false;                    	
                    
                    break;
                    
                case MotionEvent.ACTION_UP:                	
                case MotionEvent.ACTION_CANCEL:
                	// A release within 10 px of the start is a tap; it switches cameras only when
                	// the floating view is already active.
                	if( startx-x < 10 && startx-x > -10 && starty-y < 10 && starty-y > -10 ){
                		// No move event, camera switch event
                		if( mFloatingLayout_setActive == true )                		
                			switchCamera();                		
                	}                	
                    
                	// A drag on an inactive view keeps it inactive; every other release activates
                	// it. The view is made visible again because moveFloatingLayout hides it
                	// during the drag.
                	if(mFloatingLayout_setActive == false && mFloatingLayout_moved == true)
                		SetFloatingViewActive(false);                		
                	else
                		SetFloatingViewActive(true);                		
                	
					mFloatingLayout.setVisibility(View.VISIBLE);	
                	mFloatingLayout_moved = false;
                	
                	_KeepIdleTimerOnAwhile();  
                	
                    break;
            	}
            	
            	// Every event is consumed, so nothing under the floating view receives these
            	// touches.
            	return true;
            }
        };
        
        // Resize handle that grows the view when dragged left, since the delta is start minus
        // current. Only the horizontal delta sets the size; the height follows from the width in
        // resizeFloatingLayout.
        mSizeChangeListener11 = new View.OnTouchListener() {
            private float sX;
            private float sY;

            @Override
			public boolean onTouch( View v, MotionEvent event ) {  
      			float x = event.getRawX();
      			float y = event.getRawY();

            	switch( event.getAction() ){
				case MotionEvent.ACTION_DOWN:
      				sX = x;
      				sY = y;
				break;
                  
				case MotionEvent.ACTION_MOVE:                	
                    float disX = (sX - event.getRawX());
                    float disY = (sY - event.getRawY());      
                    
                    // Resizing is skipped while the finger is over the menu or shutter bands or
                    // outside the preview frame. The start point is still advanced, so each move
                    // applies only its own increment.
                    if( !notUsedDualPreviewArea( (int)x, (int)y ) ){ 
                    	resizeFloatingLayout( disX, disY );
                    }
                    sX = event.getRawX();
                    sY = event.getRawY();
                break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:					
					// On release the frame drawable goes back to its normal state and the view
					// stays active.
					mFloatingFrame.setBackgroundResource(R.drawable.edit_line_nor);
					SetFloatingViewActive(true);					
				break;
            	}
            	return true;
            }
        };
        
        // Handle that grows the view when dragged right, since the delta is current minus start.
        mSizeChangeListener12 = new View.OnTouchListener() {
            private float sX;
            private float sY;
            
            @Override
			public boolean onTouch( View v, MotionEvent event ) {  
      			float x = event.getRawX();
      			float y = event.getRawY();

            	switch( event.getAction() ){                
				case MotionEvent.ACTION_DOWN:
      				sX = x;
      				sY = y;
				break;

				case MotionEvent.ACTION_MOVE:                	
                    float disX = (event.getRawX() - sX);
                    float disY = (sY - event.getRawY());
                    
                    if( !notUsedDualPreviewArea( (int)x, (int)y ) ){ 
                    	resizeFloatingLayout( disX, disY );
                    }
                    sX = event.getRawX();
                    sY = event.getRawY();
                break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mFloatingFrame.setBackgroundResource(R.drawable.edit_line_nor);
					SetFloatingViewActive(true);
				break;
            	}               	
            	return true;
            }
        };
        
        // Handle that grows the view when dragged left, like the first handle; only the sign of
        // the unused vertical delta differs.
        mSizeChangeListener21 = new View.OnTouchListener() {
            private float sX;
            private float sY;
            
            @Override
			public boolean onTouch( View v, MotionEvent event ) {  
      			float x = event.getRawX();
      			float y = event.getRawY();

            	switch( event.getAction() ){
				case MotionEvent.ACTION_DOWN:
      				sX = x;
      				sY = y;
				break;

				case MotionEvent.ACTION_MOVE:                	
                    float disX = (sX - event.getRawX());
                    float disY = (event.getRawY() - sY);
                    
                    if( !notUsedDualPreviewArea( (int)x, (int)y ) ){ 
                    	resizeFloatingLayout( disX, disY );
                    }
                    sX = event.getRawX();
                    sY = event.getRawY();
                break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mFloatingFrame.setBackgroundResource(R.drawable.edit_line_nor);
					SetFloatingViewActive(true);
				break;
            	}
            	return true;
            }
        };
        
        // Handle that grows the view when dragged right.
        mSizeChangeListener22 = new View.OnTouchListener() {
            private float sX;
            private float sY;
            
            @Override
			public boolean onTouch( View v, MotionEvent event ) {  
      			float x = event.getRawX();
      			float y = event.getRawY();

            	switch( event.getAction() ){	                
				case MotionEvent.ACTION_DOWN:
      				sX = x;
      				sY = y;
				break;

				case MotionEvent.ACTION_MOVE:                	
                    float disX = (event.getRawX() - sX);
                    float disY = (event.getRawY() - sY);
                    
                    if( !notUsedDualPreviewArea( (int)x, (int)y ) ){ 
                    	resizeFloatingLayout( disX, disY );
                    }
                    sX = event.getRawX();
                    sY = event.getRawY();
                break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mFloatingFrame.setBackgroundResource(R.drawable.edit_line_nor);
					SetFloatingViewActive(true);
				break;
            	}
            	return true;
            }
        };
		
		// Moves the graph's split line with the divider view, at its left edge plus 42.
		mDivideLayoutChangeListener = new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {	
				CameraLog.w( "DualCamera", "[DualCamera] [DUAL] mDivideLayoutChangeListener : left = " + left );
				
				if( mDualPreview != null ) {
					mDualPreview.updateDividePosition(left + 42 );
	            }							
			}
		};
		
		// Drags the divider horizontally between two limits read from dimension resources at touch
		// down, and swaps the knob image while pressed.
		mDividingTouchListener = new View.OnTouchListener() {
			private float startx;       
			private int limite_x_min;				
			private int limite_x_max;
            
            private ViewGroup.MarginLayoutParams params;            
            private int lX;
            
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
            	float x = event.getRawX();
            	
            	switch( event.getAction() ) {  
                case MotionEvent.ACTION_DOWN:
                	startx = x;
                	
                	limite_x_min = (int)(mActivity.getResources()).getDimension(R.dimen.dual_user_divide_layout_x_min);
					limite_x_max = (int)(mActivity.getResources()).getDimension(R.dimen.dual_user_divide_layout_x_max);
					
	                CameraLog.i( "DualCamera", "[DualCamera] [DUAL] mDividingTouchListener : ACTION_DOWN : mDivideLayout : limite_x_min : " + limite_x_min + " limite_x_max : " + limite_x_max);    
	                
	                mDivideTopBtn.setImageResource( R.drawable.camera_userdivide_knob_top_press );
	            			  
	            	params = (ViewGroup.MarginLayoutParams) mDivideLayout.getLayoutParams();
	            	lX = params.leftMargin;	        		
	        		
            		CameraLog.i( "DualCamera", "[DualCamera] [DUAL] mDividingTouchListener : ACTION_DOWN : leftMargin : " + params.leftMargin);		
	        		
                    break;
                    
                case MotionEvent.ACTION_MOVE:
                	
					// A raw x outside the limits ignores that move; moveDivideLayout checks the
					// resulting margin against the same limits again.
					if( !(x < limite_x_min) && !(x > limite_x_max) ) {					
						float disX = (startx - x);
						
						moveDivideLayout(lX, disX, limite_x_min, limite_x_max);					
					}
					else return true;
								
                    
                    break;
                    
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL :
                	
                	mDivideTopBtn.setImageResource( R.drawable.camera_userdivide_knob_top_nor );
                	
                	_KeepIdleTimerOnAwhile();
                	
                    
                    break;
            	}
            	
            	return true;
            }
        };
        
        // Called by the graph's capture filter with the encoded image. It plays the shutter sound,
        // stores the image, refreshes storage state and posts quickview (67) and capture-complete
        // (31) to the main handler.
        mFaceEffectCaptureDoneListener = new ImpleFaceEffectCapture.OnFaceEffectCaptureDoneListener() {

			@Override
			public void OnFaceEffectCaptureDone( byte[] data, int width, int height ) {
				CameraLog.v( "DualCamera", "OnFaceEffectCaptureDone callback triggered" );
				mMediaActionSound.play( MediaActionSound.SHUTTER_CLICK );
	            // Rotation is computed from the compensation plus 270, for example 90 gives 0, and
	            // is only logged.
	            int rotation = Util.SetRotationParameter( mAppData.GetParam(), CameraSettings.GetCameraId(), (mOrientationCompensation+270)%360 );
	            CameraLog.v( "DualCamera", "OnFaceEffectCaptureDone mOrientationCompensation = " + mOrientationCompensation + " rotation = " + rotation );
	            CameraLog.v( "DualCamera", "OnFaceEffectCaptureDone width = " + width + " height = " + height );	            	            
	            // storeImage runs on this callback's thread rather than through the saver's queue,
	            // so the queue is empty and a thumbnail is always prepared.
	            if (mImageSaver != null) {
		            long dateTaken = System.currentTimeMillis();
		            String title = Util.CreateJpegName( dateTaken );
		            int orientation = Exif.getOrientation( data );
		            Location loc = mAppData.GetLocation();		            
		            mImageSaver.storeImage( data, title, loc, width, height, mActivity.GetThumbnailViewWidth(), orientation );
	            }

	            StorageFactory.GetInstance().updateStorage(mAppData);
	            // Marks the preview active again so that zoom and focus operations accept input.
	            mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
	            mHandler.sendEmptyMessage(67);		            	            
	            mHandler.sendEmptyMessage(31);
	   	     	
	        }        	
        };
        
        mCaptureHandler = new CaptureHandler();
    }
    
    /**
     * Handles message 3 from ImageSaver by applying the pending thumbnail on this handler's
     * thread.
     */
    public class CaptureHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 3:
            	// Refresh the thumbnail view
            	mImageSaver.UpdateThumbNail();
                break;
            default:
                break;
            }
        }        
    	
    }

	void setFrame(int position) {
		// Looks up the overlay resources for a zero-based frame index and hands them to
		// DualPreviewManager, which draws that frame over the composed preview.
		DualCameraRes.DualRes dRes = mDualCameraRes.GetRes(position);
		
		if(mDualPreview != null)
			mDualPreview.setOverlayFrame(dRes);
	}

	private void _WaitCameraStartUpThread() {
		CameraLog.i("DualCamera", "_WaitCameraStartUpThread()");
		try {
			// Cancel only sets a flag that run checks between steps, so join may wait for a camera
			// open or a preview start to finish. On interrupt the field stays set.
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
     * Opens the device stored in AppData when none is stored. It returns false after posting 7, 8
     * or 9 on a hardware, policy or crash failure, and otherwise returns true even if reading
     * parameters fails.
     */
    public boolean openBaseCamera(int cameraId) {
		if(mAppData.GetDevice() == null) {
			try {
				CameraLog.i("DualCamera", "openBaseCamera() cameraID()" + cameraId);
				// Main position 0 uses the regular open helper and position 1 the second-camera
				// helper; openUpperCamera mirrors this choice.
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
			// Parameters are copied into AppData; a RuntimeException here is only logged.
			mAppData.SetParam(mAppData.GetDevice().getParameters());
		} catch (RuntimeException e) {
			CameraLog.i("DualCamera", "openBaseCamera() setParameters failed:" + e);
		}

		return true;
	}

    /**
     * Opens the second device once and reuses it afterwards. A RuntimeException while opening
     * posts message 7 and returns false.
     */
    public boolean openUpperCamera(int cameraId) {
    	if(mUpperCamera == null) {
	    	CameraLog.i("DualCamera", "openUpperCamera() cameraID " + cameraId);
	    	try {
	    		// Main position 0 opens this device through openSecond, and position 1 through the
	    		// regular Camera.open.
	    		if(mDualPreview.getMainPosition() == 0)
	    			mUpperCamera = android.hardware.VendorCamera.openSecond(cameraId);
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
			// Writes the device's own parameters back; a failure is logged and does not fail the
			// open.
			mUpperCamera.setParameters(mUpperCamera.getParameters());
		} catch (RuntimeException e) {
			CameraLog.i("DualCamera", "openUpperCamera() setParameters failed:" + e);
		}
		return true;
	}

    /**
     * Picks the picture size from the preference, or the initial default when the preference is
     * unset, then turns off the recording hint and ZSL.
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
        // setDualCameraParameters runs this after the video-size step, so when both bits are set,
        // as with -1, a preview-size change flagged there is cleared here.
        mPreviewSizeChanged = false;
        CameraLog.w("DualCamera", "_UpdateCameraParametersPictureSize size is " + size.width + "x" + size.height);
        parameters.setRecordingHint(false);
        
        parameters.set("zsl", "off");
        CameraLog.w("DualCamera", "_UpdateCameraParametersPictureSize param.setZSLMode off");
    }

    public void setFocusCallback(boolean success) {
        // During recording with a DualRecord present the result goes to it; otherwise it is stored
        // in AppData and focus mode 1 is stopped.
        if ((mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS)&&
	        	(!Util.checkNull(mDualRecord))) {
        	mDualRecord.setFocusCallback(success);
        } else {
	        mAppData.setFocusResult(success);
	        // check onAutoFocus functionCall and stop focus animation.
	        GetLayoutControlObject().FocusStop(1);
        }

    }

	/**
	 * Inflates the dual layout into the root view and rebinds every floating, resize, divider,
	 * help and switch-icon view.
	 */
	protected void _InflateModuleLayout() {

		CameraLog.i("DualCamera", "_InflateModuleLayout()");
		
		mActivity.getLayoutInflater().inflate(R.layout.dual, (ViewGroup) mRootView);

		mDualLayout				= (FrameLayout)	mActivity.findViewById(R.id.dual_floating_layout);

		// Touch listeners are detached from the old view instances before the fields point at the
		// newly inflated ones.
		if(mFloatingLayout != null)
			mFloatingLayout.setOnTouchListener(null);
		
		mFloatingLayout			= (FrameLayout)	mActivity.findViewById(R.id.floating_layout);
	
		// Only the last handle is null-checked, because the four handles are always assigned
		// together.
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
	
	protected void	_InitFloatingLayoutVisibility() {
		// Hides the whole floating container when the upper preview is off, then chooses between
		// the floating and divider layouts.
		if(mUpperOnOff)	mDualLayout.setVisibility(View.VISIBLE);
		else			mDualLayout.setVisibility(View.INVISIBLE);
		_SetLayoutType();
	}
	
	private void _SetHelpVisible() {
		// mHelpEnable is true only after a fresh Init; the help shows once, and message 111 hides
		// it after 5000 ms.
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
		// Example: index 10 gives kind 11, which shows the divider; index 12 gives kind 13, which
		// hides both.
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
		// Starts transparent and inactive; this also re-enables swiping unless the frame menu is
		// open.
		SetFloatingViewActive(false);
	}

	protected void _SetFloatingLayoutMargin_Preview() {
		CameraLog.i("DualCamera", "[DualCamera] _SetFloatingLayoutMargin_Preview()");
		FrameLayout.LayoutParams params;
		params =  (FrameLayout.LayoutParams) mFloatingLayout.getLayoutParams();
		
		// The saved size is applied whether or not saved margins exist; margins are applied only
		// when both are set.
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
	
	protected void	_SetDivideLayoutMargin_Preview() {
		CameraLog.i("DualCamera", "[DualCamera] _SetDivideLayoutMargin_Preview()");
		ViewGroup.MarginLayoutParams params;
		params = (ViewGroup.MarginLayoutParams) mDivideLayout.getLayoutParams();
		
		// A margin of -1 means no saved divider position, so the inflated default stays.
		if(mDivideLayout_leftMargin != -1) {
			params.leftMargin = mDivideLayout_leftMargin;
			mDivideLayout.setLayoutParams(params);
		}
	}
	
    protected void _InitRemote() {}

    @Override
	public void Init(ActivityBase activity, View parent, AppData data) {
		CameraLog.i("DualCamera", "Init()");

		// Every later method assumes these three fields are set, and mActivity must be a Camera
		// for the casts used elsewhere.
		mActivity				= activity;
		mRootView				= (ViewGroup) parent;
		mAppData				= data;
		
		// Keys stay blocked until the second preview frame or a fullscreen change.
		mkeyABlock				= true;
		mActivity.mPaused	= false;
		
		mDualCameraSwitch = mAppData.getDualCameraSwitch();

			// Without a saved dual state, geometry resets to -1, the upper preview is turned on,
			// frame 0 is chosen and help is enabled; otherwise the values saved in AppData are
			// restored.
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
		// Every Init starts with the rear camera as main, so the start-up thread takes the
		// position-0 open order.
		mDualPreview.setMainPosition(0);

		// The layout must be inflated before _CreateLayoutInstance and before the visibility and
		// margin setup below read the views.
		_InflateModuleLayout();
		_CreateLayoutInstance();

		_InitFloatingLayoutVisibility();

		// Saved geometry is restored once, and then the switch flag is cleared.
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

        if ((Util.GetCaptureIntent(mActivity) == AppData.INTENT_IMAGE_CAPTURE) ||
            (Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMERA) ||
             (Util.GetCaptureIntent(mActivity) == AppData.INTENT_GET_CONTENTS_IMAGE)) {
			_SetupIntentCaptureParams();
		}

		_InitRemote();
	
		// The cameras open on this thread while the rest of Init continues on the caller's thread.
		tCameraStartUpThread	= new CameraStartUpThread();
	    tCameraStartUpThread.start();

		// The gate starts open, so the first preview start does not wait unless an old runner
		// exists.
		mStartPreviewPrerequisiteReady.open();

		mDualCameraRes			= new DualCameraRes(mActivity);

		_InitializeMiscControls();
		// Runs after the start-up thread begins, so it may use the default 1920x1080 size if the
		// camera sizes are not read yet.
		getSurfaceTexture();
		
	}

    protected void OnCreateCameraScreenNail() {
        // Capture intents and the secure camera create the screen nail with false; every other
        // launch uses true.
        if ((Util.GetCaptureIntent(mActivity) == AppData.INTENT_IMAGE_CAPTURE) ||
            (Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMERA) ||
             (Util.GetCaptureIntent(mActivity) == AppData.INTENT_GET_CONTENTS_IMAGE) ||
             	Util.getSecureCamera()) {
            mActivity.CreateCameraScreenNail(false);
        } else {
            mActivity.CreateCameraScreenNail(true);
        }
    }
    
    @Override
	public void OnStart() {
	}

	@Override
	public void OnResume() {
		CameraLog.i("DualCamera", "OnResume()");
		// Recorded so that message 3 can keep polling display rotation for five seconds.
		mOnResumeTime = SystemClock.uptimeMillis();

        if (mOpenCameraFail || mCameraDisabled) {
            return;
        }
        // Restarts only when preview is stopped and no start-up thread exists, which avoids a
        // second concurrent open.
        if ((mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED) && (tCameraStartUpThread == null)) {
			// Effects state 0 lets the source and runner callbacks treat the restarted graph as
			// new.
			mAppData.SetEffectsState(0);

        	_SetDisplayOrientation();

            if (mActivity.IsInCameraApp() == true) {
                OnCreateCameraScreenNail();
            }
		 	 _CreateConfigurations();

			mkeyABlock				= true;
	    	// Suppresses the first touch dispatch to the superclass until OnFullScreenChanged
	    	// runs.
	    	mSkipFlingAfterRecord	= true;

	    	tCameraStartUpThread	= new CameraStartUpThread();
		    tCameraStartUpThread.start();

            _InitializeMiscControls();
			getSurfaceTexture();
		}

        // Keeps the screen on and restarts the 120-second idle finish.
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

	@Override
	public void OnPause() {
		CameraLog.i("DualCamera", "OnPause()");

		// wait for start Camera thread stop
		_WaitCameraStartUpThread();

        // The start-up thread is joined first, so it cannot open or start a camera while the code
        // below releases it.
        AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(0);

        if(mCameraProxy != null && mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED){
			try {
				mCameraProxy.cancelAutoFocus();
			} catch (RuntimeException e) {
				CameraLog.i("DualCamera", "OnPause cancelAutoFocus failed() , RuntimeException:" + e);
			}
		}

		// Resets the floating view to transparent and inactive before its state is saved.
		_InitFloatingViewActive();
		
        // Saves the layout geometry to AppData so a later Init or recording layout can restore it.
        _SetStatusForRecord();

        if (mAppData.GetDeviceState() == AppData.TIMER_SHOT_IN_PROGRESS) {
        	GetLayoutControlObject().TimerShotCancel();
        }

        mErrorCallback.setCbListener(null);

        // In recording mode DualRecord pauses itself and the module index is set to 13; otherwise
        // the cameras close and the display texture is released.
        if(GetShotMode()) {
        	if(mDualRecord != null)
        		mDualRecord.OnPause();
        	((Camera)mActivity)._SetCurrentModuleIndex(13);
        }
        else {
        	_RecordingStop_Release();
        }

        // Listeners come off the views before the views are dropped, so no touch can reach a
        // closed camera.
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
        // finish blocks until queued saves complete and the saver thread exits.
        if (mImageSaver != null) {
            mImageSaver.finish();
           mImageSaver = null;
        }
        GetLayoutControlObject().Stop();

        _ResetIdleTimer();
        // Removes pending messages for codes 1 to 7, 11 and 111; the idle message 63 is removed by
        // _ResetIdleTimer just above.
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

    	// Zoom for both cameras goes back to 0 when leaving the mode.
    	mAppData.setZoomValue(0);
        mAppData.setZoomValueSub(0);
	}

	@Override
	public void OnDestroy() {
        CameraLog.i("DualCamera", "OnDestroy()");
		_DestroyLayoutInstance();
	}

    private void _GetLastThumbNail() {
        // Capture intents skip loading the last thumbnail because they return the picture to the
        // caller.
        if ((Util.GetCaptureIntent(mActivity) != AppData.INTENT_IMAGE_CAPTURE) &&
            (Util.GetCaptureIntent(mActivity) != AppData.INTENT_ATTACH_CONTENTS_CAMERA) &&
                (Util.GetCaptureIntent(mActivity) != AppData.INTENT_GET_CONTENTS_IMAGE)) {
            mActivity.SaveThumbnailToFile();
            mActivity.GetLastThumbnail();
        }
    }

	/**
	 * Runs on the handler after the cameras open and sizes are known: it sets up gestures,
	 * preferences, focus UI and the last thumbnail.
	 */
	private void _InitializeAfterDeviceOpen() {
        CameraLog.i("DualCamera", " _InitializeAfterDeviceOpen");
        if(mPreviewGestures == null) {
            mPreviewGestures = new PreviewGestures(mActivity);
            mPreviewGestures.SetAppData(mAppData);
        }
        mPreviewGestures.SetListener(this);
        // Gestures are enabled only while the camera view is showing.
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
	 * Runs after preview starts (message 6). It starts face detection and only now attaches the
	 * drag and resize listeners, which releaseDualLayoutListeners removes again.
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

   /**
    * Sets the snapshot flip for the front camera when mirroring is off: flip-h at orientation 90
    * or 270, flip-v otherwise; every other case turns the flip off.
    */
   private void _CameraSetForSnapshotFlip() {
        if (mCameraProxy != null) {
            CameraLog.i("DualCamera", "_CameraSetForSnapshotFlip getParameters");
            android.hardware.Camera.Parameters param = mCameraProxy.getParameters();
            String str = mAppData.GetComboPref().getString(
                    "pref_setting_mirror",
                    mActivity.getString(R.string.pref_setting_mirror_default));
            if (param != null) {
                if (str.equals("off") && (CameraSettings.GetCameraId() == 1)) {
                    int orientation = GetOrientation();
                    if (orientation == 90 || orientation == 270) {
                        param.set("snapshot-picture-flip", "flip-h");
                        CameraLog.i("DualCamera", "_CameraSetForSnapshotFlip snapshot-picture-flip flip-h");
                    } else {
                        param.set("snapshot-picture-flip", "flip-v");
                        CameraLog.i("DualCamera", "_CameraSetForSnapshotFlip snapshot-picture-flip flip-v");
                    }
                } else {
                    param.set("snapshot-picture-flip", "off");
                    CameraLog.i("DualCamera", "_CameraSetForSnapshotFlip snapshot-picture-flip off");
                }
                if (mCameraProxy != null) {
                    try {
                        mCameraProxy.setParameters(param);
                    } catch (Exception e) {
                        // In engineering mode a failure to set parameters is rethrown; otherwise
                        // it is logged.
                        if(Util.IsEngMode()) {
                            throw new RuntimeException("device set parameters exception", e);
                        } else {
                            CameraLog.e("DualCamera", "set parameters exception = " + e);
                        }
                    }
                }
            }
        }
    }

	private void _SetPreviewFrameLayoutAspectRatio() {
		CameraLog.i("DualCamera", "_SetPreviewFrameLayoutAspectRatio");
		// Reads the current camera sizes first, because the ratio and offsets below depend on
		// them.
		updateDualPreviewSize();
		mPreviewFrameLayout.setAspectRatio((double) mDualPreviewWidth / mDualPreviewHeight);
		// Letterbox offsets. For a 2160x1080 display and a 1920x1080 preview, dh is (1080 - 1080 x
		// 2160/1920) / 2, about -67, and dw is (2160 - 1920) / 2 = 120.
		mDisplaydh = (int) ((mDisplayHeight - (mDualPreviewHeight * ((float)mDisplayWidth / mDualPreviewWidth))) / 2);
        mDisplaydw = (int) ((mDisplayWidth - (mDualPreviewWidth * ((float)mDisplayHeight / mDualPreviewHeight))) / 2);

        mPreviewRatio = (float)mDualPreviewWidth / mDualPreviewHeight;

        CameraLog.d("DualCamera", "_SetPreviewFrameLayoutAspectRatio preview " + mDualPreviewWidth + "X" + mDualPreviewHeight);
        CameraLog.d("DualCamera", "_SetPreviewFrameLayoutAspectRatio dw " + mDisplaydw + ", dh " + mDisplaydh);
	}

    private void updateDualPreviewSize() {
        if (mCameraProxy != null) {
            // Held under the proxy's lock, the same lock that setDualCameraParameters takes.
            synchronized (mCameraProxy) {

                android.hardware.Camera.Size temp = mCameraProxy.getMainParameters().getPreviewSize();
                mMainPreviewHeight = temp.height;
                mMainPreviewWidth = temp.width;
                temp = mCameraProxy.getFrontParameters().getPreviewSize();
                mFrontPreviewHeight = temp.height;
                mFrontPreviewWidth = temp.width;
                CameraLog.d("DualCamera", "updateDualPreviewSize mainpreview " + mMainPreviewWidth + "X"
                        + mMainPreviewHeight);
                CameraLog.d("DualCamera", "updateDualPreviewSize frontpreview " + mFrontPreviewWidth + "X"
                        + mFrontPreviewHeight);

                // A zero dimension from either camera ends the activity through fatal error 101
                // instead of using the size.
                if ((mMainPreviewHeight == 0) || (mMainPreviewWidth == 0) || (mFrontPreviewHeight == 0)
                        || (mFrontPreviewWidth == 0)) {
                    _ShowErrorAndFinish(101, 0);
                } else {
                    // The size used for the composed preview is that of the camera shown as main.
                    if (mDualPreview.getMainPosition() == 0) {
                        mDualPreviewHeight = mMainPreviewHeight;
                        mDualPreviewWidth = mMainPreviewWidth;
                    } else {
                        mDualPreviewHeight = mFrontPreviewHeight;
                        mDualPreviewWidth = mFrontPreviewWidth;
                    }

                    CameraLog.d("DualCamera", "updateDualPreviewSize preview " + mDualPreviewWidth + "X"
                            + mDualPreviewHeight);
                    // The video profile is refreshed each time the sizes are, so mProfile matches
                    // the current intent.
                    _ReadVideoProfile();
                }
            }
        }
    }

	private void _ReadVideoProfile() {
		CameraLog.i("DualCamera", "_ReadVideoProfile()");
		int videoQuality = CamcorderProfile.QUALITY_720P;
		// An explicit quality extra from 0 to 7 is used as given; other values keep the 720P
		// default.
		if (mActivity.getIntent().hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
			int extraVideoQuality = mActivity.getIntent().getIntExtra(
					MediaStore.EXTRA_VIDEO_QUALITY, 0);
			if (extraVideoQuality >= 0 && extraVideoQuality <= 7) {
				videoQuality = extraVideoQuality;
			}
        } else if (Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMCORDER
                || Util.GetCaptureIntent(mActivity) == AppData.INTENT_GET_CONTENTS_VIDEO) {
            // Attach and get-contents video intents use a resolution string from resources, mapped
            // through VIDEORESOLUTION_QUALITY_TABLE.
            String videoQuality1 = mActivity.getString(R.string.mms_resolution);
            videoQuality = VIDEORESOLUTION_QUALITY_TABLE.get(videoQuality1);
		} else {
            String videoSize = mActivity.getString(R.string.dual_video_size);
            videoQuality = VIDEORESOLUTION_QUALITY_TABLE.get(videoSize);
		}

		try {
			mProfile = CamcorderProfile.get(videoQuality);
			mAppData.setProfile(mProfile);
		} catch (IllegalArgumentException e) {
			// A profile the device lacks surfaces as a new IllegalArgumentException, without the
			// original message or cause.
			throw new IllegalArgumentException();
		}
	}

	protected void _SetPramInterface(IOperInterface listner) {
		mCameraPInterface = listner;
	}

   protected void _CreateLayoutInstance() {
        CameraLog.i("DualCamera", " _CreateLayoutInstance()");

        // The layout control is created only once and reused across Init calls until
        // _DestroyLayoutInstance drops it.
        if (Util.checkNull(GetLayoutControlObject())) {
            mDualLayoutControl = new DualLayoutControl(mActivity);
        }

        if (Util.checkNull(mCameraPInterface)) {
            _SetPramInterface(this);
        }

        GetLayoutControlObject().Init(mAppData, mCameraPInterface);
        // Camera tips are shown only when the preferred factory value is 0 and the test flag in
        // AppData is off.
        if (((Camera) mActivity)._GetPreferredFactoryValue() == 0
                && !mAppData.GetIs4648test()) {
            GetLayoutControlObject().ShowCameraTipsAll();
        }
        SetFloatingViewActive(false);
    }

   protected ILayoutControl GetLayoutControlObject() {
       return mDualLayoutControl;
   }

   protected void ReleaseLayoutControlObject() {
       mDualLayoutControl = null;
   }

   protected void _DestroyLayoutInstance() {
       CameraLog.i("DualCamera", " _DestroyLayoutInstance()");

       if (!Util.checkNull(mCapture)) {
           mCapture.onRelease();
           mCapture = null;
       }

       if (!Util.checkNull(mCameraPInterface)) {
           _SetPramInterface(null);
       }

       if (!Util.checkNull(GetLayoutControlObject())) {
           GetLayoutControlObject().Release();
           ReleaseLayoutControlObject();
       }
   }

   private void _InitializeMiscControls() {
        CameraLog.i("DualCamera", " _InitializeMiscControls()");

        // The frame view is looked up once and reused; the empty size listener leaves resizing to
        // _SetPreviewFrameLayoutAspectRatio.
        if (mPreviewFrameLayout == null) {
            mPreviewFrameLayout = (PreviewFrameLayout) mActivity.findViewById(R.id.frame);
        }

        SetSingleTapUpListener(mPreviewFrameLayout);
        mPreviewFrameLayout.setOnSizeChangedListener(new PreviewFrameLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int width, int height) {
            }
        });

        // Layout changes of the preview frame are forwarded to the activity.
        mPreviewFrameLayout.setOnLayoutChangeListener(new LayoutChangeNotifier.Listener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom) {
                mActivity.onLayoutChange(v, left, top, right, bottom);
            }
        });
    }

    protected void _SetCameraParametersWhenIdle(AppData appdata, long additionalUpdateSet) {
        CameraLog.i("DualCamera", "_SetCameraParametersWhenIdle() :: additionalUpdateSet = " + additionalUpdateSet);
        // Bits accumulate across calls, so a request made while the camera is busy is merged with
        // later ones.
        mUpdateSet |= additionalUpdateSet;
        CameraLog.w("DualCamera", "mUpdateSet = " + mUpdateSet);

        // The remote-only hook runs only when picture size is the sole pending bit.
        if (mUpdateSet == AppData.UPDATE_PARAM_PICTURESIZE) {
            _UpdatePreferenceRemoteOnly();
        }

        // Without a proxy the pending bits are discarded, not kept for later.
        if (mCameraProxy == null) {
            mUpdateSet = 0;
        } else {
            // Applied only while the state is PREVIEW_ACTIVE. Otherwise a delayed message 2
            // retries after 1000 ms, unless one is already queued; its null payload adds no new
            // bits.
            if (_IsCameraIdle()) {
                setDualCameraParameters(mUpdateSet);
                mUpdateSet = 0;
            } else if (!mHandler.hasMessages(2)) {
                // Camera is busy: keep the pending set and retry later via the handler.
                final int delay = 1000;
                mHandler.sendEmptyMessageDelayed(2, delay);
            }

            // A changed preview size resizes the frame and restarts preview, even when the
            // parameters above were only queued.
            if (mPreviewSizeChanged) {
                mPreviewSizeChanged = false;
                _SetPreviewFrameLayoutAspectRatio();
                _StartPreview();
            }
        }
    }

	protected void _UpdateRemoteDataPictureSize(String pictureSize) {
	}

	protected boolean _IsLowMagnification() {
		return false;
	}

   /**
    * Same picture-size selection as the overload above, but applied to the AppData parameters and
    * without touching the recording hint or the preview flag.
    */
   protected void _UpdateCameraParametersPictureSize(AppData appData) {
       String pictureSize = mAppData.GetComboPref()
               .getString("pref_setting_picture_size", null);
       if (pictureSize == null) {
           CameraSettings.InitialCameraPictureSize(mActivity, appData.GetParam());
       } else {
           List<android.hardware.Camera.Size> supported = appData.GetParam().getSupportedPictureSizes();
           CameraSettings.SetCameraPictureSize(pictureSize, supported, appData.GetParam());
       }
       appData.GetParam().set("zsl", "off");
    }

    /**
     * Makes the camera's preview size match the profile's frame size. For example a 1920x1080
     * preview with a 1280x720 profile sets the video and preview sizes to 1280x720 and flags the
     * preview for restart.
     */
    private void _UpdateCameraparametersVideoSize(android.hardware.Camera.Parameters param) {
        android.hardware.Camera.Size original = param.getPreviewSize();
        String newVideoSize;

        // The profile is re-read here, so the intent's quality rules decide the size.
        _ReadVideoProfile();

        int videoFrameWidth = mProfile.videoFrameWidth;
        int videoFrameHeight = mProfile.videoFrameHeight;
        newVideoSize = String.format(Locale.US, "%dx%d", videoFrameWidth, videoFrameHeight);

        // Nothing is written when the sizes already match, so repeating the update does not
        // restart preview.
        if (original.width != videoFrameWidth || original.height != videoFrameHeight) {
            mPreviewSizeChanged = true;
            List<android.hardware.Camera.Size> supported = param.getSupportedVideoSizes();
            CameraSettings.SetVideoSize(newVideoSize, supported, param);

            // videosize have to set the previewsize
            param.setPreviewSize(videoFrameWidth, videoFrameHeight);
            CameraLog.i("DualCamera", "_UpdateCameraparametersVideoSize setPreviewSize "
                    + videoFrameWidth + "x" + videoFrameHeight);

            param.set("video-size", newVideoSize);
            CameraLog.i("DualCamera", "_UpdateCameraparametersVideoSize set video-size " + newVideoSize);
        }
    }

    protected void updateSurfaceTextureSourceSize() {
        // Both source textures get the profile's frame size; nothing happens before a profile
        // exists.
        if (mDualPreview != null && mProfile != null) {
            mDualPreview.setMainResolution(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
            mDualPreview.setFrontResolution(mProfile.videoFrameWidth, mProfile.videoFrameHeight);

            CameraLog.i("DualCamera", "updateSurfaceTextureSourceSize : "
                    + mDualPreview.getBasePreviewWidth()
                    + "X" + mDualPreview.getBasePreviewHeight());
        }
    }

	protected void _UpdateRemoteZoomValue(int zoomValue) {
	}

   protected void _UpdateCameraParametersZoom(android.hardware.Camera.Parameters param) {
       if (param.isZoomSupported()) {
           // With main position 0 the base parameters are the main camera's, which take
           // getZoomValue; with position 1 they are the front camera's, which take the sub value.
           if (mCameraProxy.getMainPosition() == 0) {
               param.setZoom(mAppData.getZoomValue());
               _UpdateRemoteZoomValue(mAppData.getZoomValue());
           } else {
               param.setZoom(mAppData.getZoomValueSub());
               _UpdateRemoteZoomValue(mAppData.getZoomValueSub());
           }
       }
    }

	/**
	 * Mirror of the zoom update for the other camera. Taken together, the main camera always gets
	 * getZoomValue and the front camera always gets getZoomValueSub, whichever one is shown as
	 * main.
	 */
	protected void _UpdateCameraParametersZoomSub(android.hardware.Camera.Parameters param) {
		if (param.isZoomSupported()) {
			if (mCameraProxy.getMainPosition() == 0) {
				param.setZoom(mAppData.getZoomValueSub());
			} else {
				param.setZoom(mAppData.getZoomValue());
			}
		}
	}

	protected void _UpdateCameraParametersBrightness(android.hardware.Camera.Parameters param) {
        String mEV = mAppData.GetComboPref().getString(
                "pref_setting_ev",
                mActivity.getString(R.string.pref_setting_ev_default));
        // The EV preference string is written unchanged into the brightness key.
        param.set("luma-adaptation", mEV);
    }

	@TargetApi(16)
	private void _SetAutoExposureLockIfSupported(android.hardware.Camera.Parameters param) {
		if (mAeLockSupported) {
			CameraLog.i("DualCamera", " _SetAutoExposureLockIfSupported(), bAeLockSupported == "
					+ mAeLockSupported);
		}
    }

   @TargetApi(16)
   private void _SetAutoWhiteBalanceLockIfSupported(android.hardware.Camera.Parameters param) {
       CameraLog.i("DualCamera", " _SetAutoExposureLockIfSupported(), bAwbLockSupported == "
               + mAwbLockSupported);
   }

   @TargetApi(14)
   private void _SetFocusAreasIfSupported(android.hardware.Camera.Parameters param) {
       CameraLog.i("DualCamera", " _SetFocusAreasIfSupported(), bFocusAreaSupported ==  "
               + mFocusAreaSupported);
       // With the hardware ISP, stored focus areas are applied only when present; without it they
       // are applied as stored.
       if (mFocusAreaSupported) {
           if (CameraFeatures.IsSupportedHardWareISP()) {
               if (mAppData.getFocusArea() != null) {
                   param.setFocusAreas(mAppData.getFocusArea());
               }
           } else {
               param.setFocusAreas(mAppData.getFocusArea());
           }
       }
    }

   @TargetApi(14)
   private void _SetMeteringAreasIfSupported(android.hardware.Camera.Parameters param) {
       CameraLog.i("DualCamera", " _SetMeteringAreasIfSupported(), bMeteringAreaSupported ==  "
               + mMeteringAreaSupported);

       // Same rule as focus areas, using the metering areas held in the focus data.
       if (mMeteringAreaSupported) {
           if (CameraFeatures.IsSupportedHardWareISP()) {
               if (mAppData.GetFocusData().getMeteringArea() != null) {
                   param.setMeteringAreas(mAppData.GetFocusData().getMeteringArea());
               }
           } else {
               param.setMeteringAreas(mAppData.GetFocusData().getMeteringArea());
           }
       }
    }

	private void _UpdateCameraParametersPreference(android.hardware.Camera.Parameters param) {
		_SetAutoExposureLockIfSupported(param);
		_SetAutoWhiteBalanceLockIfSupported(param);
		_SetFocusAreasIfSupported(param);
	}

	private void _ShutterSoundPlay(android.hardware.Camera.Parameters param) {
        CameraLog.i("DualCamera", " _ShutterSoundPlay()");
        String shutterSound = null;
        if (mAppData.GetComboPref() != null) {
            shutterSound = mAppData.GetComboPref().getString(
                    "pref_setting_shutter_sound",
                    mActivity.getString(R.string.pref_setting_shutter_sound_default));
        }
        // The preference is written to the AppData parameters, and only when the camera lists it
        // among its shutter-sound values.
        if (shutterSound != null && Util.IsSupported(shutterSound, mAppData.GetParam().get("shutter-sounds-values"))) {
            if (shutterSound.equals("on")) {
                mAppData.GetParam().set("shutter-sound", "on");
            } else {
                mAppData.GetParam().set("shutter-sound", "off");
            }
        }
    }

	private boolean _InApplicableWB() {
		boolean _InApplicable = false;
		// White balance does not apply in the best-face module, where "auto" is forced.
		if (((Camera) mActivity).IsBestFaceModule()) {
			_InApplicable = true;
		}
		return _InApplicable;
	}

   protected void _UpdateCameraParametersWhiteBalance(android.hardware.Camera.Parameters param) {
       String whiteBalance = mAppData.GetComboPref().getString(
               "pref_setting_wb",
               mActivity.getString(R.string.pref_setting_wb_default));
       if (_InApplicableWB()) // BestFace mode uses auto white balance
       {
           whiteBalance = "auto";
       }

       // An unsupported value leaves the camera's white balance as it is.
       if (Util.IsSupported(whiteBalance, param.getSupportedWhiteBalance())) {
           param.setWhiteBalance(whiteBalance);
           CameraLog.i("DualCamera", " set param wb = " + whiteBalance);
       } else {
           param.getWhiteBalance();
       }
    }

   protected void _UpdateCameraParametersColorEffect(android.hardware.Camera.Parameters param) {
       String mEffectGroup = mAppData.GetComboPref().getString(
               "pref_effect_group",
               mActivity.getString(R.string.pref_effect_group_default));
       // The effect group picks which preference supplies the tone: mono, sepia and aqua each have
       // their own key, none gives "none", and any other group keeps the default tone.
       String colorEffect = mActivity.getString(R.string.pref_effect_color_tone_default);
       if (mEffectGroup != null && mEffectGroup.equals("pref_effect_color_mono")) {
           colorEffect = mAppData.GetComboPref().getString(
                   "pref_effect_color_mono",
                   mActivity.getString(R.string.pref_effect_color_tone_default));
       } else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_color_sepia")) {
           colorEffect = mAppData.GetComboPref().getString(
                   "pref_effect_color_sepia",
                   mActivity.getString(R.string.pref_effect_color_tone_default));
       } else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_color_aqua")) {
           colorEffect = mAppData.GetComboPref().getString(
                   "pref_effect_color_aqua",
                   mActivity.getString(R.string.pref_effect_color_tone_default));
       } else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_none")) {
           colorEffect = "none";
       }

       if (Util.IsSupported(colorEffect, param.getSupportedColorEffects())) {
           param.setColorEffect(colorEffect);
           CameraLog.i("DualCamera", " set param color effect = " + colorEffect);
       }
    }

   protected void _UpdateCameraParametersWDR(android.hardware.Camera.Parameters param) {
       // The stored WDR state is written only when the camera lists it among its supported WDR
       // values.
       if (mAppData.GetWdrState() != null
               && Util.IsSupported(mAppData.GetWdrState(), param.get("almero-wdr-mode-values"))) {
           if (mAppData.GetWdrState() != null) {
               param.set("almero-wdr-mode", mAppData.GetWdrState());
           } else {
               CameraLog.e("DualCamera", " app data wdr state is null");
           }
       } else {
           CameraLog.w("DualCamera", " is not supported wdr");
       }
    }

   protected void _UpdateCameraParametersHDR(android.hardware.Camera.Parameters param) {
       // HDR is forced off whenever the camera reports HDR values; cameras without them are left
       // unchanged.
       if (Util.checkNull(param.get("almero-hdr-values"))) {
           CameraLog.w("DualCamera", " is not supported hdr");
       } else {
           param.set("almero-hdr", "off");
       }
    }



	protected void _UpdateRemoteDataFlash(String mFlashMode) {
	}

	protected void _UpdateCameraParametersFLASH(android.hardware.Camera.Parameters param) {
        String flashMode = mAppData.GetComboPref().getString(
                "pref_flash_mode_camera",
                mActivity.getString(R.string.pref_flash_mode_camera_default));

        CameraLog.w("DualCamera", " flashMode = " + flashMode);
        List<String> supportedFlash = param.getSupportedFlashModes();
        if (Util.IsSupported(flashMode, supportedFlash)) {
            param.setFlashMode(flashMode);
            CameraLog.i("DualCamera", " _UpdateCameraParametersFLASH flashMode:" + flashMode);
        } else {
            CameraLog.i("DualCamera", " _UpdateCameraParametersFLASH flashMode:null");
        }
        // The remote hook receives the preference value even when the camera does not support it.
        _UpdateRemoteDataFlash(flashMode);
    }

    protected void _UpdateCameraParametersFLASHOff(android.hardware.Camera.Parameters param) {
        String flashMode  = "off";
        CameraLog.w("DualCamera", "dual mode, flash is not set param(value is "
                + flashMode + ")");
        // In dual mode the flash is forced off; setDualCameraParameters passes the main camera's
        // parameters here.
        param.setFlashMode(flashMode );
    }

	protected void _UpdateCameraParametersAntiBanding(android.hardware.Camera.Parameters param) {
		String mAntiBanding = mAppData.GetComboPref().getString("pref_setting_anti_banding",
				mActivity.getString(R.string.pref_setting_anti_banding_default));
		// Anti-banding is applied only when the feature flag is on and the camera lists the value.
		if (CameraFeatures.IsSupportedUsedAntiBanding() == true) {
			CameraLog.d("DualCamera"," antibanding mAntiBanding = " + mAntiBanding);
			if (Util.IsSupported(mAntiBanding, param.get("antibanding-values")))
				param.set("antibanding", mAntiBanding);
			else
				CameraLog.w("DualCamera"," antibanding is not supported");
		}
	}

	protected void _UpdateCameraParametersZSL(android.hardware.Camera.Parameters param) {
		try {
			// Cameras that report no ZSL values, or whose parameters lack the lookup, are left
			// untouched.
			if (param.get("zsl-values") == null) {
				return;
			}
		} catch (NoSuchMethodError e) {
			return;
		}
		CameraLog.i("DualCamera"," unset zsl mode");
		param.set("camera-mode", 0);
		param.set("zsl", "off");
	}

	protected void _UpdateCameraParametersBurst(android.hardware.Camera.Parameters param, String count) {
		param.set("snapshot-burst-num", count);
	}
	protected void _UpdateCameraParametersBurst(android.hardware.Camera.Parameters param) {
		// The burst count is 20 only for burst shots outside the IPL effect, best-face, beauty and
		// text modules, and 0 otherwise.
		if (((Camera) mActivity).IsOnBurstShot() == true
				&& !((Camera) mActivity).IsOnIPLEffect()
				&& !((Camera) mActivity).IsBestFaceModule()
				&& !((Camera) mActivity) .IsBeautyModule()
				&& !((Camera) mActivity).IsTextModule()) {
			param.set("snapshot-burst-num", "20");
		} else {
			param.set("snapshot-burst-num", "0");
		}
	}

	protected void _UpdateCameraParametersISO(android.hardware.Camera.Parameters param) {
		String iso = mAppData.GetComboPref().getString("pref_setting_iso",
				mActivity.getString(R.string.pref_setting_iso_default));
		// Any non-null ISO preference is written; a missing method in the parameters API is
		// ignored.
		if (Util.checkNull(iso) == false) {
			try {
				param.set("iso", iso);
			} catch (NoSuchMethodError e) {
			}
		}
	}

	protected void _UpdateCameraParametersOJT(android.hardware.Camera.Parameters param) {
		String mObjectFocusMode = mAppData.GetComboPref().getString("pref_setting_focus_mode",
				mActivity.getString(R.string.pref_setting_focus_mode_default));
		if(mObjectFocusMode != null &&
				mObjectFocusMode.equals("Object Tracking")) {
			param.set("almero-ojt", "on");
		} else {
			param.set("almero-ojt", "off");
		}
	}

	protected void _UpdateCameraParametersFocusMode(android.hardware.Camera.Parameters param) {
		String mode = null;
		CameraLog.w("DualCamera"," UpdateCameraParametersFocusMode");
		try {
			if (Util.checkNull(GetLayoutControlObject()) == false) {
				// With main position 0 the focus mode comes from the layout control; with position
				// 1 it is continuous-picture. setDualCameraParameters passes the main camera's
				// parameters here in both cases.
				if (mCameraProxy.getMainPosition() == 0)
					mode = GetLayoutControlObject().GetFocusMode();
				else
					mode = "continuous-picture";
			}
			param.setFocusMode(mode);
		} catch (Exception e) {
			// If reading or setting the mode throws, the stored focus-mode preference is used
			// instead.
			mode = mAppData.GetComboPref().getString("pref_focus_mode_status",
					mActivity.getString(R.string.pref_focus_mode_default));
			CameraLog.i("DualCamera"," param.UpdateCameraParametersFocusMode + mode =  " + mode);
			param.setFocusMode(mode);
		}
		_updateAutoFocusMoveCallback(mode);
	}

	@TargetApi(16)
	private void _updateAutoFocusMoveCallback(String mode) {
		// The focus-move callback is set or cleared only while the rear camera is main; with
		// position 1 it is left as it was.
		if (mode != null && mCameraProxy.getMainPosition() == 0) {
			if (mode.equals("continuous-picture")) {
				mCameraProxy.setAutoFocusMoveCallback(
						(AutoFocusMoveCallback) mAutoFocusMoveCallback);
			} else {
				mCameraProxy.setAutoFocusMoveCallback(null);
			}
		}
	}

	protected void _UpdateCameraParametersAutoExposure(android.hardware.Camera.Parameters param) {
		CameraLog.d("DualCamera","_UpdateCameraParametersAutoExposure auto exposure param " + param.get("auto-exposure"));
		String mExposure = mAppData.GetComboPref().getString("pref_setting_photometry",
				mActivity.getString(R.string.pref_setting_photometry_default));
		boolean needToSetMeteringAreas = false;

		// Long-tap AF/AE lock forces area metering
		if (CameraFeatures.IsSupportedUsedGestureLongTapAfAeLock() == true && Util.checkNull(GetLayoutControlObject()) == false) {
			// Focus states 6 and 7 force area metering when the long-tap AF/AE lock feature is on.
			if (GetLayoutControlObject().GetFocusState() == 6
					|| GetLayoutControlObject().GetFocusState() == 7) {
				mExposure = "area-metering";
			}
		}

		CameraLog.d("DualCamera","_UpdateCameraParametersAutoExposure mExposure " + mExposure);
		// Area metering is sent as the default photometry value plus explicit metering areas,
		// because it is not itself an exposure value.
		if (mExposure.equals("area-metering")) {
			needToSetMeteringAreas = true;
			mExposure = mActivity.getString(R.string.pref_setting_photometry_default);
		}

		if (Util.IsSupported(mExposure, param.get("auto-exposure-values"))) {
			if (needToSetMeteringAreas == true) {
				_SetMeteringAreasIfSupported(param);
			}
			param.set("auto-exposure", mExposure);
		} else {
			CameraLog.w("DualCamera"," is not supported mExposure");
		}
	}

	protected void _UpdateCameraParametersAntiShake(android.hardware.Camera.Parameters param) {
		String mAntiShake = mAppData.GetComboPref().getString("pref_setting_anti_shake",
				mActivity.getString(R.string.pref_setting_anti_shake_default));
		CameraLog.w("DualCamera"," mAntiShake = " + mAntiShake);
		if (Util.IsSupported(mAntiShake, param.get("almero-antishake-values"))) {
			param.set("almero-antishake", mAntiShake);
		} else {
			CameraLog.w("DualCamera"," is not supported antishake");
		}
	}

	protected void _UpdateCameraParametersIPLEffects(android.hardware.Camera.Parameters param) {
		param.set("almero-ipl-mode", "almero-ipl-off");
	}

	protected void _UpdateCameraParametersColorExtract(android.hardware.Camera.Parameters param) {
		if( CameraFeatures.IsSupportedColorExtraction() )
		{
			param.set("almero-colorextraction", "off");
		}
	}

	protected void _UpdateCameraParametersSoundPlay(android.hardware.Camera.Parameters param) {
		_ShutterSoundPlay(param);
	}

	protected void _UpdateActRemoteZoomParameters(android.hardware.Camera.Parameters param) {
		param.set("almero-remote", "off");
	}

	/*
	 * Update the dual camera parameters.
	 *
	 * @param updateSet is parameters to be updated.
	 */
	void setDualCameraParameters(long updateSet) {
		// Applies each requested bit of updateSet to one or both cameras, then writes both
		// parameter sets back. Passing -1 sets every bit, so everything is applied, as
		// _StartPreview does.
		CameraLog.i("DualCamera","setDualCameraParameters() :: updateSet = " + updateSet);

		if (mCameraProxy != null) {
			synchronized (mCameraProxy) {
				// Base means the camera shown as main and upper means the other, so base holds the
				// main camera's parameters at position 0 and the front camera's at position 1.
				int mainCameraId = mCameraProxy.getMainPosition();
				android.hardware.Camera.Parameters baseParameter = (mainCameraId == 0) ?
						mCameraProxy.getMainParameters() : mCameraProxy.getFrontParameters();
				android.hardware.Camera.Parameters upperParameter = (mainCameraId == 0) ?
						mCameraProxy.getFrontParameters() : mCameraProxy.getMainParameters();

				CameraLog.e("DualCamera","setDualCameraParameters mainPosition " + mainCameraId);
				CameraLog.e("DualCamera","setDualCameraParameters baseParameter " + baseParameter.flatten());
				CameraLog.e("DualCamera","setDualCameraParameters upperParameter " + upperParameter.flatten());

				if ((AppData.UPDATE_PARAM_PREFERENCE & updateSet) != 0) {
					_UpdateCameraParametersPreference(baseParameter);
				}
				// Video size goes to both cameras and then to the source textures, so the graph
				// inputs match the new frames.
				if ((AppData.UPDATE_PARAM_VIDEOSIZE & updateSet) != 0) {
					_UpdateCameraparametersVideoSize(baseParameter);
					_UpdateCameraparametersVideoSize(upperParameter);
					updateSurfaceTextureSourceSize();
				}
				if ((AppData.UPDATE_PARAM_PICTURESIZE & updateSet) != 0) {
					_UpdateCameraParametersPictureSize(baseParameter);
				}
				if ((AppData.UPDATE_PARAM_ZOOM & updateSet) != 0) {
					_UpdateCameraParametersZoom(baseParameter);
					_UpdateCameraParametersZoomSub(upperParameter);
				}
				if ((AppData.UPDATE_PARAM_BRIGHTNESS & updateSet) != 0) {
					_UpdateCameraParametersBrightness(baseParameter);
					_UpdateCameraParametersBrightness(upperParameter);
				}
				if ((AppData.UPDATE_PARAM_WHITE_BALANCE & updateSet) != 0) {
					_UpdateCameraParametersWhiteBalance(baseParameter);
					_UpdateCameraParametersWhiteBalance(upperParameter);
				}
				if ((AppData.UPDATE_PARAM_COLOR_EFFECT & updateSet) != 0) {
					_UpdateCameraParametersColorEffect(baseParameter);
					_UpdateCameraParametersColorEffect(upperParameter);
				}
				if ((AppData.UPDATE_PARAM_ZSL_MODE & updateSet) != 0) {
					_UpdateCameraParametersZSL(baseParameter);
					_UpdateCameraParametersZSL(upperParameter);
				}
				// Position 0 picks base and position 1 picks upper, so in both cases the main
				// camera's parameters get flash off; the focus-mode step below picks the same way.
				if ((AppData.UPDATE_PARAM_FLASH & updateSet) != 0) {
					_UpdateCameraParametersFLASHOff(
							mainCameraId == 0 ? baseParameter: upperParameter);
				}
				if ((AppData.UPDATE_PARAM_OJT & updateSet) != 0) {
					_UpdateCameraParametersOJT(baseParameter);
				}
				if ((AppData.UPDATE_PARAM_FOCUS_MODE & updateSet) != 0) {
					_UpdateCameraParametersFocusMode(
							mainCameraId == 0 ? baseParameter: upperParameter);
				}
				if ((AppData.UPDATE_PARAM_AUTO_EXPOSURE & updateSet) != 0) {
					_UpdateCameraParametersAutoExposure(baseParameter);
					_UpdateCameraParametersAutoExposure(upperParameter);
				}

				// Each set is written back to the camera it came from: at position 0 upper is
				// front and base is main, at position 1 the reverse. Errors are logged and the
				// pending state is not restored.
				try {
					if (mCameraProxy.getMainPosition() == 0) {
						mCameraProxy.setFrontParameters(upperParameter);
						mCameraProxy.setMainParameters(baseParameter);
					} else {
						mCameraProxy.setFrontParameters(baseParameter);
						mCameraProxy.setMainParameters(upperParameter);
					}
					CameraLog.e("DualCamera","setDualCameraParameters upperParameter" + upperParameter.flatten());
					CameraLog.e("DualCamera","setDualCameraParameters baseParameter" + baseParameter.flatten());
				} catch (Exception e) {
					CameraLog.e("DualCamera","setDualCameraParameters(" + updateSet + ") exception " + e);
				}
			}
		}
	}

	/**
	 * Read-modify-write on the AppData device: fresh parameters are fetched, one key is set, and
	 * the whole set is written back.
	 */
	protected void _SetCameraParameter(String key, String value) {
		if (mAppData.GetDevice() != null) {
			mAppData.SetParam(mAppData.GetDevice().getParameters());

			mAppData.GetParam().set(key, value);

			mAppData.GetDevice().setParameters(mAppData.GetParam());
		}
	}

	private void _CheckCameraParametersWhiteBalance() {
		if (mCameraProxy != null) {
			int mainCameraId = mCameraProxy.getMainPosition();
			// Acts only when the front camera is main, so param is always the front camera's
			// parameters.
			if (mainCameraId != 0) {
				android.hardware.Camera.Parameters param = (mainCameraId == 0) ?
						mCameraProxy.getMainParameters() : mCameraProxy.getFrontParameters();

				if (param != null) {
					String whiteBalance = mAppData.GetComboPref().getString("pref_setting_wb",
							mActivity.getString(R.string.pref_setting_wb_default));
					if (_InApplicableWB()) {
						whiteBalance = "auto";
					}
					if (Util.IsSupported(whiteBalance, param.getSupportedWhiteBalance())) {
						// Set white balance again if the chosen value is not "auto"
						// but the camera still reports "auto".
						if (mCameraProxy.getMainPosition() == 1 &&
								!(whiteBalance.equals("auto")) &&
								(param.getWhiteBalance().equals("auto"))) {
							CameraLog.d("DualCamera","[DualCamera] _CheckCameraParametersWhiteBalance() : whiteBalance : " + whiteBalance
									+ " getWhiteBalance() : " + param.getWhiteBalance());
							// A chosen non-auto white balance that the camera still reports as
							// auto is sent again through the white-balance bit.
							setDualCameraParameters(AppData.UPDATE_PARAM_WHITE_BALANCE);
						}
					}
				}
			}
		}
	}

	/**
	 * Same recheck as the white-balance one, for the color effect: a chosen effect that the camera
	 * still reports as "none" is applied again while the front camera is main.
	 */
	private void _CheckCameraParametersColorEffect() {
		if (mCameraProxy != null) {
			int mainCameraId = mCameraProxy.getMainPosition();
			if (mainCameraId != 0) {
				android.hardware.Camera.Parameters param = (mainCameraId == 0) ?
						mCameraProxy.getMainParameters() : mCameraProxy.getFrontParameters();

				if (param != null) {
					String mEffectGroup = mAppData.GetComboPref().getString("pref_effect_group",
							mActivity.getString(R.string.pref_effect_group_default));
					String colorEffect = mActivity.getString(R.string.pref_effect_color_tone_default);

					if (mEffectGroup != null && mEffectGroup.equals("pref_effect_color_mono")) {
						colorEffect = mAppData.GetComboPref().getString("pref_effect_color_mono",
								mActivity.getString(R.string.pref_effect_color_tone_default));
					} else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_color_sepia")) {
						colorEffect = mAppData.GetComboPref().getString("pref_effect_color_sepia",
								mActivity.getString(R.string.pref_effect_color_tone_default));
					} else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_color_aqua")) {
						colorEffect = mAppData.GetComboPref().getString("pref_effect_color_aqua",
								mActivity.getString(R.string.pref_effect_color_tone_default));
					} else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_none")) {
						colorEffect = "none";
					}

					if (Util.IsSupported(colorEffect, param.getSupportedColorEffects())) {
						// Set color effect again if the chosen value is not "none"
						// but the camera still reports "none".
						if (mCameraProxy.getMainPosition() == 1 &&
								!(colorEffect.equals("none")) &&
								(param.getColorEffect().equals("none"))) {
							CameraLog.d("DualCamera","[DualCamera] _CheckCameraParametersColorEffect() : colorEffect : " + colorEffect
									+ " getColorEffect() : " + param.getColorEffect());
							setDualCameraParameters(AppData.UPDATE_PARAM_COLOR_EFFECT);
						}
					}
				}
			}
		}
	}

	protected void _SetDisplayOrientation() {
		CameraLog.i("DualCamera"," _SetDisplayOrientation()");

		// Display orientation follows the current rotation, while camera display orientation
		// always uses rotation 0; the second value drives texture sizes and the camera display
		// setting.
		mDisplayRotation = Util.GetDisplayRotation(mActivity);
		mDisplayOrientation = Util.GetDisplayOrientation(mDisplayRotation, mCameraId);
		mCameraDisplayOrientation = Util.GetDisplayOrientation(0, mCameraId);
	}

	protected void _SetAutoFocusCallback() {
		// The autofocus callback is set or cleared only when the main camera supports focus areas.
		if (mFocusAreaSupported) {
			CameraLog.i("DualCamera","_SetAutoFocusCallback()");
			mCameraProxy.setAutoFocusCallback(mAutoFocusCallback);
		}
	}

	protected void _ReleaseAutoFocusCallback() {
		if (mFocusAreaSupported) {
			CameraLog.i("DualCamera","_ReleaseAutoFocusCallback()");
			mCameraProxy.setAutoFocusCallback(null);
		}
	}

	protected void _UpdatePreferenceRemoteOnly() {
		CameraLog.i("DualCamera"," _UpdatePreferenceRemoteOnly()");
	}

	/**
	 *@function : _StartPreview
	 *@brief : start the preview
	 *@param : none
	 *@return : none
	 */
	protected void _StartPreview() {
		// Tears down any running preview, applies every parameter, prepares the effects input,
		// then builds and runs a new graph and wires the overlay controls to it. Both start-up and
		// parameter changes call it, so it must work from either state.
		CameraLog.i("DualCamera","_StartPreview()");

		// Stopping releases the effects recorder and leaves effects state 5;
		// _InitializeEffectsPreview resets it to 0 below, so startEffects and the source callbacks
		// see a fresh start.
		if (mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED) {
			_StopPreview();
		}

		// set callback for preview error
		mCameraProxy.setFrontErrorCallback(mErrorCallback);
		// Both cameras report errors to the same callback, whose listener is cleared on pause and
		// close.
		mCameraProxy.setMainErrorCallback(mErrorCallback);

		setDualCameraParameters(-1);

		// set display orientation
		mCameraProxy.setFrontDisplayOrientation(mCameraDisplayOrientation);
		mCameraProxy.setMainDisplayOrientation(mCameraDisplayOrientation);

		_InitializeEffectsPreview();

		// initEffects replaces the runner, so initDualPreview must come after it to bind the new
		// graph's overlay and recorder filters.
		initEffects();
		initDualPreview();
		// The state is set right away, before the source callbacks have connected the cameras.
		mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
	}

	private void getSurfaceTexture() {
		CameraScreenNail screenNail = (CameraScreenNail) mActivity.mCameraScreenNail;
		// A texture is acquired only when none exists or preview is stopped, and only for a
		// non-zero size.
		if (mSurfaceTexture == null || mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED) {
			CameraLog.v("DualCamera","getSurfaceTexture()" + mDualPreviewWidth + "x" + mDualPreviewHeight);
			if (mDualPreviewWidth != 0 && mDualPreviewHeight != 0) {
				// At 90 or 270 degrees the screen nail gets the swapped size, so 1920x1080 becomes
				// 1080x1920.
				if ((mCameraDisplayOrientation % 180) == 0) {
					CameraLog.v("DualCamera","getSurfaceTexture() screenNail.setSize()"
							+ mDualPreviewWidth + "x" + mDualPreviewHeight);
					screenNail.setSize(mDualPreviewWidth, mDualPreviewHeight);
				} else {
					CameraLog.v("DualCamera","getSurfaceTexture() screenNail.setSize()"
							+ mDualPreviewHeight + "x" + mDualPreviewWidth);
					screenNail.setSize(mDualPreviewHeight, mDualPreviewWidth);
				}
				mActivity.NotifyScreenNailChanged();
				screenNail.acquireSurfaceTexture();
				mSurfaceTexture = screenNail.getSurfaceTexture();
			} else {
				CameraLog.e("DualCamera","_StartPreview() mDualPreviewWidth or mDualPreviewHeight is 0");
			}
		}
	}

	/**
	 * Disconnects both cameras from their textures, stops the runner and marks both states
	 * stopped. It is synchronized with the other effects methods.
	 */
	public synchronized void _StopEffectsPreview() {
		CameraLog.v("DualCamera","_StopEffectsPreview()");
		switch (mAppData.GetEffectsState()) {
		case 0:
			CameraLog.w("DualCamera","StopPreview called when preview not active!");
			break;
		case 5:
			// Stopping after release throws rather than touching released graph objects.
			throw new RuntimeException("stopPreview called on released EffectsRecorder!");
		default:
			// A preview already marked stopped is only logged; the stop steps below still run.
			if (mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED) {
				CameraLog.d("DualCamera","_StopEffectsPreview() PREVIEW_STOPPED return");
			}

			if (mCameraProxy != null) {
				try {
					CameraLog.v("DualCamera","_StopEffectsPreview stopPreview()");
					// Each camera's preview is stopped before its texture is cleared; a
					// RuntimeException here is logged, and an IOException is rethrown.
					mCameraProxy.stopFrontPreview();
					mCameraProxy.setFrontPreviewTexture(null);
					mCameraProxy.stopMainPreview();
					mCameraProxy.setMainPreviewTexture(null);
				} catch (IOException e) {
					throw new RuntimeException("Unable to connect camera to effect input", e);
				} catch (RuntimeException e) {
					CameraLog.i("DualCamera","stopPreview failed:" + e);
				}
			} else {
				CameraLog.d("DualCamera","_StopEffectsPreview() mCameraProxy == null !!");
			}

			if (mRunner != null) {
				CameraLog.v("DualCamera","_StopEffectsPreview() mRunner stop");
				// The stopped runner is kept as the old runner so onRunnerDone can tear down its
				// graph.
				mOldRunner = mRunner;
				mRunner.stop();
				mRunner = null;
			}
			mMainSurfaceTexture = null;
			mFrontSurfaceTexture = null;
			CameraLog.v("DualCamera","_StopEffectsPreview SurfaceTexture = null");
			mAppData.SetEffectsState(0);
			mAppData.SetDeviceState(AppData.PREVIEW_STOPPED);
			break;
		}
	}

    protected void _StopPreview() {
        CameraLog.i("DualCamera", " _StopPreview");
        // The effects recorder is released only while a proxy exists and preview runs, and the
        // device state ends stopped either way.
        if (mCameraProxy != null && mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED) {
            try {
                _ReleaseEffectsRecorder();
            } catch (Exception ex) {
                CameraLog.i("DualCamera", " camera device stop preview exception");
            }
        }
        mAppData.SetDeviceState(AppData.PREVIEW_STOPPED);
    }

    protected void _CloseRemoteShotOnly() {
        CameraLog.i("DualCamera", " _CloseRemoteShotOnly");
    }

    @TargetApi(14)
    protected void _CloseCamera() {
        CameraLog.i("DualCamera", "_CloseCamera() ");
        // Releasing first stops the graph and disconnects the textures before the devices go away.
        _ReleaseEffectsRecorder();

        if (mCameraProxy != null) {

            // Callbacks are detached before release; a RuntimeException while detaching is logged,
            // and release still happens.
            try {
                mCameraProxy.setRecordingListener(null);
                mCameraProxy.setFrontErrorCallback(null);
                mCameraProxy.setMainErrorCallback(null);
                mCameraProxy.setFrontZoomChangeListener(null);
                mCameraProxy.setMainZoomChangeListener(null);
                if (ApiHelper.HAS_FACE_DETECTION) {
                    mCameraProxy.setFrontFaceDetectionListener(null);
                    mCameraProxy.setMainFaceDetectionListener(null);
                }
                mCameraProxy.setFrontOneShotPreviewCallback(null);
                mCameraProxy.setMainOneShotPreviewCallback(null);
                _ReleaseAutoFocusCallback();
            } catch (RuntimeException e) {
                CameraLog.i("DualCamera", "_CloseCamera() RuntimeException:" + e);
            }
            CameraLog.d("DualCamera", "_CloseCamera() mCameraProxy.release() null");
            mCameraProxy.release();
            mCameraProxy = null;
            mUpperCamera = null;
            mErrorCallback.setCbListener(null);
            // The camera holder is released in addition to the proxy.
            if (CameraHolder.instance() != null) {
                CameraHolder.instance().release();
            }

            // Clearing the AppData device lets openBaseCamera open it again on the next start.
            mAppData.SetDevice(null);
            mAppData.SetDeviceState(AppData.PREVIEW_STOPPED);

        }
    }

    private boolean _IsCameraIdle() {
        // Only PREVIEW_ACTIVE counts as idle; focusing, capture and the other states defer
        // parameter updates.
        return mAppData.GetDeviceState() == AppData.PREVIEW_ACTIVE;
    }

    private void _InitializeCapabilities() {
        CameraLog.i("DualCamera", " _InitializeCapabilities");
        // Capabilities are read from the main camera only and applied to both.
        mInitialParams = mCameraProxy.getMainParameters();
        mFocusAreaSupported = Util.IsFocusAreaSupported(mInitialParams);
        mMeteringAreaSupported = Util.IsMeteringAreaSupported(mInitialParams);
        mAeLockSupported = Util.IsAELockSupported(mInitialParams);
        mAwbLockSupported = Util.IsAWBLockSupported(mInitialParams);
    }

    protected int _GetPreferredCameraId(ComboPreferences preferences) {
        int intentCameraId = Util.GetCameraFacingIntentExtras(mActivity);
        // A facing extra of -1 means the intent gives none, so the stored preference decides.
        if (intentCameraId == -1) {
            intentCameraId = CameraSettings.ReadPreferredCameraId(preferences);
        }
        return intentCameraId;
    }

    private void _CreateConfigurations() {
        CameraLog.i("DualCamera", "[DualCamera] _CreateConfigurations()");

        // Falls back to the internal directory when no storage path is set.
        if (Storage.GetDirPath() == null) {
            Storage.SetDirPath(Storage.DEFAULT_INTERNAL_DIR);
        }

        CameraSettings.UpgradeGlobalPreferences(mAppData.GetComboPref().GetGlobal());

        // The preferred id is looked up three times; each lookup reads the same intent and
        // preferences.
        mAppData.GetComboPref().SetLocalId(mActivity, _GetPreferredCameraId(mAppData.GetComboPref()));
        mAppData.GetComboPref().SetVolatileDataIdx(((Camera) mActivity).GetVolatileData(),
                _GetPreferredCameraId(mAppData.GetComboPref()));

        CameraSettings.SetCameraId(_GetPreferredCameraId(mAppData.GetComboPref()));
        CameraSettings.UpgradeLocalPreferences(mAppData.GetComboPref().GetLocal());

        Thumbnail.SetStorageLocationDir(CameraSettings.ReadPreferredStorageLocation(mAppData.GetComboPref()));
    }

    private void _LoadCameraPreferences() {
        CameraLog.i("DualCamera", "[DualCamera] _LoadCameraPreferences");
        if (mCameraProxy != null) {
            // Preferences are built only when a proxy exists, from the initial main-camera
            // parameters.
            CameraSettings settings = new CameraSettings(mActivity, mInitialParams);
            mAppData.SetPreferenceGroup(settings.GetPreferenceGroup(R.xml.camera_preferences));
        }
    }

    private void _ReleaseHandler() {
        CameraLog.i("DualCamera", " ReleaseHandler()");

        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        mHandler.removeMessages(3);
        mHandler.removeMessages(4);
        mHandler.removeMessages(5);
        mHandler.removeMessages(6);
        mHandler.removeMessages(7);
        mHandler.removeMessages(11);
        mHandler.removeMessages(111);
    }

    private void _ReleaseVisibility() {
        mHelpLayout.setVisibility(View.INVISIBLE);
    }

    private void _ClearScreenOnFlag() {
        Window w = mActivity.getWindow();
        if (w != null) {
            if ((w.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
                w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private void _AddScreenOnFlag() {
        Window w = mActivity.getWindow();
        if (w != null) {
            if ((w.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
                w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    protected void _ResetIdleTimer() {
        CameraLog.i("DualCamera", " _ResetIdleTimer()");
        mHandler.removeMessages(63);
    }

    /**
     * Message 63 finishes the activity after 120000 ms; each interaction removes the pending one
     * and schedules a new one.
     */
    protected void _KeepIdleTimerOnAwhile() {
        CameraLog.i("DualCamera", " _KeepIdleTimerOnAwhile()");
        mHandler.removeMessages(63);
        mHandler.sendEmptyMessageDelayed(63, 120000L);
    }

    private void _SetupIntentCaptureParams() {
        mAttachWidth = -1;
        mAttachHeight = -1;

        // Without extras nothing is stored and the attach size stays -1.
        Bundle myExtras = mActivity.getIntent().getExtras();
        if (myExtras != null) {
            mAppData.SetSaveUri((Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT));
            mAppData.SetCropValue(myExtras.getString("crop"));

            // The size is only logged here.
            mAttachWidth = (long) myExtras.getInt("resolution-width", -1);
            mAttachHeight = (long) myExtras.getInt("resolution-height", -1);

            if (mAttachWidth != -1 && mAttachHeight != -1) {
                CameraLog.d("DualCamera", " _SetupIntentCaptureParams : w x h" + mAttachWidth + " x "
                        + mAttachHeight);
            }
        }
    }

    /**
     * Reopens the camera after a close, such as after an effects stop, an error or the end of
     * recording. Nothing happens while paused.
     */
    private void _StartCameraMode() {
        if (mActivity.mPaused) {
            return;
        }

        // Any DualRecord from recording mode is dropped.
        if (GetShotMode()) {
            mDualRecord = null;
        }

        // From a stopped preview the screen nail, controls, preferences and texture are also
        // rebuilt; otherwise only the thread and focus parameters are renewed.
        if (mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED) {
            OnCreateCameraScreenNail();

            if (tCameraStartUpThread == null) {
                tCameraStartUpThread = new CameraStartUpThread();
                tCameraStartUpThread.start();
            }

            if (!Util.checkNull(GetLayoutControlObject())) {
                GetLayoutControlObject().InitFocusParm(mInitialParams);
            }
            _InitializeMiscControls();

            _LoadCameraPreferences();
            getSurfaceTexture();

            SetShotMode(false);

        } else {
            OnCreateCameraScreenNail();

            if (tCameraStartUpThread == null) {
                tCameraStartUpThread = new CameraStartUpThread();
                tCameraStartUpThread.start();
            }

            if (!Util.checkNull(GetLayoutControlObject())) {
                GetLayoutControlObject().InitFocusParm(mInitialParams);
            }
        }
    }

    private void _ShowErrorAndFinish(int stateId, int dispTime) {
        CameraLog.i("DualCamera", " ShowErrorAndFinish() :: stateId = " + stateId);
        Util.ShowFatalErrorAndFinish(mActivity, stateId, dispTime);

        if (mHandler != null) {
            // Message 62 clears the fatal-popup flag and finishes the activity one second later.
            mHandler.sendEmptyMessageDelayed(62, 1000L);
        }
    }

    @Override
    public boolean OnBackPressed() {
        boolean ret = false;
        // In recording mode the back key goes to DualRecord, and false is returned when none
        // exists.
        if (GetShotMode()) {
            CameraLog.i("DualCamera", " OnBackPressed() :: video record mode");
            if (mDualRecord != null) {
                ret = mDualRecord.OnBackPressed();
            }
        } else {
            CameraLog.i("DualCamera", " OnBackPressed() :: camera mode");
            // While busy, focusing and timer shots let the layout control handle back, and every
            // other busy state consumes it.
            if (!_IsCameraIdle()) {

                if (mAppData.GetDeviceState() == AppData.FOCUSING) {
                    ret = GetLayoutControlObject().OnBackPressed();
                } else if (mAppData.GetDeviceState() == AppData.TIMER_SHOT_IN_PROGRESS) {
                    ret = GetLayoutControlObject().OnBackPressed();

                } else {

                    ret = true;
                }

            } else {
                ret = GetLayoutControlObject().OnBackPressed();
            }
        }
        return ret;
    }

    @Override
    public boolean OnKeyDown(int keyCode, KeyEvent msg) {
        // Outside the camera app keys are not handled; with a fatal popup or the key block they
        // are consumed.
        if (!mActivity.IsInCameraApp()) {
            return false;
        } else if (Util.GetFatalPopupState() || mkeyABlock) {
            return true;
        } else {
            // With a DualRecord present, keys are consumed unless recording is running, in which
            // case DualRecord decides; without one, the layout control decides.
            return !Util.checkNull(mDualRecord) ? mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS
                    || mDualRecord._OnKeyDown(keyCode, msg) : GetLayoutControlObject()
                    .OnKeyDown(keyCode, msg);
        }
    }

    @Override
    public boolean OnKeyUp(int keyCode, KeyEvent msg) {
        if (!mActivity.IsInCameraApp()) {
            return false;
        } else if (Util.GetFatalPopupState() || mkeyABlock) {
            return true;
        } else {
            return !Util.checkNull(mDualRecord) ? mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS
                    || mDualRecord._OnKeyUp(keyCode, msg) : GetLayoutControlObject()
                    .OnKeyUp(keyCode, msg);
        }
    }

    @Override
    public boolean DispatchTouchE(MotionEvent msg) {
        boolean ret = true;

        // Touches during a camera switch are consumed without dispatch.
        if (mAppData.GetDeviceState() != AppData.SWITCHING_CAMERA) {
            // Gestures get the event first; the paths below run when a menu is open, gestures are
            // missing, the shutter timer started or gestures did not consume it.
            if (GetLayoutControlObject().IsMenuContainerDepthAct()
                    || GetLayoutControlObject().IsMenuContainerSubDepthAct() || mPreviewGestures == null
                    || mAppData.IsShutterTimerActionStarted()
                    || !mPreviewGestures.DispatchTouchEv(msg)) {
                if ( mSkipFlingAfterRecord && mActivity.IsInCameraApp() ) {
                    CameraLog.i("DualCamera", " skip SuperDispatchTouchEvent" +
                            ":OnFling after Recording before OnFullScreenChanged");
                } else if ( !Util.checkNull(mDualRecord) ) {
                    // With a DualRecord present, touches reach it only while recording; otherwise
                    // they are consumed.
                    if ( mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS ) {
                        ret = mDualRecord.DispatchTouchE(msg);
                    }
                } else {
                    ret = ((Camera) mActivity).SuperDispatchTouchEvent(msg);
                }
            }
        }

        return ret;
    }

    @Override
    public void OnUserInteraction() {
        // The idle timer is renewed only outside recording mode.
        if ( Util.checkNull(mDualRecord) ) {
        _KeepIdleTimerOnAwhile();
        }
    }

    @Override
    public void SetSingleTapUpListener(View singleTapArea) {
        CameraLog.i("DualCamera", " SetSingleTapUpListener()");
        mActivity.setSingleTapUpListener(singleTapArea);
    }

    @Override
    public void OnSingleTapUp(View view, int x, int y) {
        // While recording, taps go to DualRecord; otherwise they go to the layout control and may
        // deactivate the floating view.
        if ( mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS
                && !Util.checkNull(mDualRecord) ) {
            mDualRecord.OnSingleTapUp(view, x, y);
        } else {
        mOnMenuSubDepthAct = false;

        if (GetLayoutControlObject().IsMenuContainerDepthAct()
                || GetLayoutControlObject().IsMenuContainerSubDepthAct()) {
            mOnMenuSubDepthAct = true;
        }

        if (GetLayoutControlObject() != null && GetLayoutControlObject().IsDualPopupActive()) {
            mOnMenuSubDepthAct = true;
        }

        if (!Util.checkNull(GetLayoutControlObject()) && mActivity.IsInCameraApp()) {
                GetLayoutControlObject().OnSingleTapUp(view, x, y);
        }

        // A tap on the preview with no menu or popup open deactivates the floating view and clears
        // the switch lock.
        if (mFloatingLayout_setActive && !mOnMenuSubDepthAct) {
            SetFloatingViewActive(false);
            mLock = false;
            }
        }
    }

    @Override
    public void OnLongPress(View view, int x, int y) {
        CameraLog.i("DualCamera", " OnLongPress()");
        if (!mActivity.mPaused && mCameraProxy != null) {
            if (mAppData.GetDeviceState() == AppData.PREVIEW_ACTIVE
                    || mAppData.GetDeviceState() == AppData.FOCUSING) {
                // Long press is ignored during pinch or multi-touch, and for the front-facing id.
                if (mPreviewGestures.IsScaling()) {
                } else if (mPreviewGestures.IsMulti()) {
                } else if (mActivity.IsInCameraApp()) {
                    if (mCameraId != android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        if (!Util.checkNull(GetLayoutControlObject())) {
                            GetLayoutControlObject().OnLongPress(view, x, y);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void OnFullScreenChanged(boolean full) {
        CameraLog.i("DualCamera", " OnFullScreenChanged()");
        mSkipFlingAfterRecord = false;
        if (mPreviewGestures != null) {
            mPreviewGestures.SetEnable(full);
        }

        // Keys are blocked whenever the view is not fullscreen.
        mkeyABlock = full ? false : true;

        if (!Util.checkNull(GetLayoutControlObject())) {
            GetLayoutControlObject().OnFullScreenChanged(full);
        }
    }

    @Override
    public void SetParameter(String name, String value) {
        CameraLog.i("DualCamera", " setParameter + name =  " + name + "value =  " + value);
        _SetCameraParameter(name, value);
    }

    @Override
    public void SetParameter(String name, int value) {
        CameraLog.i("DualCamera", " setParameter + name =  " + name + "value =  " + value);
        return;
    }

    @Override
    public void SetParameter(long what) {
        setDualCameraParameters(what);
    }

    @Override
    public void SetOperHandler(int what, int count) {
        switch (what) {
            case 1:
            case 2:
            case 4:
            case 5:
                // Capture codes 1, 2, 4 and 5 first close any dual popup; with storage available
                // and keys unblocked they capture, and with no storage they show a toast.
                if (GetLayoutControlObject() != null
                        && GetLayoutControlObject().IsDualPopupActive()) {
                    GetLayoutControlObject()._DualClosePopup();
                }
                if (StorageFactory.GetInstance().getRemainStorageState()) {
                    if (!mkeyABlock) {
                        OperCapture(what, count);
                        if (((Camera) mActivity).IsEffectPopup()) {
                            _ShowEffectedDialog();
                        }
                    }
                } else {
                    StorageFactory.GetInstance().ShowDisableToast();
                    // Reported complete, as in Photo, so the shutter that was disabled is armed again.
                    onCaptureComplete();
                }
                // The code is kept even when nothing was captured, and onCaptureComplete later
                // passes it to CheckFocusState.
                iCaptureMode = what;
                break;
            case 35:
                mCameraProxy.startSmoothZoom(count);
                break;
            // The zoom value goes to the camera shown as main: getZoomValue at position 0, the sub
            // value at position 1.
            case 37:
                if (mCameraProxy.getMainPosition() == 0) {
                    mAppData.setZoomValue(count);
                } else {
                    mAppData.setZoomValueSub(count);
                }
                break;
            case SET_CHAGNE_COLOR_POINT:
                CameraLog.d("DualCamera", " [CE] SetOperHandler() : SET_CHAGNE_COLOR_POINT : " + count);
                break;
            case 43:
                // count is one-based. For example 12 gives index 11, frame kind 12, the divider
                // layout and a divided preview; a count of 0 or less clamps to index 0.
                mFramesKindindex = count - 1;
                if (mFramesKindindex < 0) {
                    mFramesKindindex = 0;
                }
                CameraLog.d("DualCamera",
                        " [DualCamera] SetOperHandler() : SET_DUAL_FRAMES_VALUE : mFramesKindindex : "
                                + mFramesKindindex);

                mAppData.setDualFramesIndex(mFramesKindindex);
                setFrame(mFramesKindindex);
                _SetLayoutType();
                _UpdateCAFIconMode();
                mLock = false;
                break;
            // Stores the orientation and rotates the overlay frames, help and switch icon.
            case 46:
                this.mDualLayoutOrientation = count;
                _SetLayoutOrientation(mDualLayoutOrientation);
                break;
        }
    }

    @Override
    public void SetFocusOperHandler(int what) {
        OperFocus(what);
    }

    public void OperCapture(int what, int count) {
        CameraLog.i("DualCamera", " OperCapture");
        switch (what) {
            // Codes 1 and 5 deactivate the floating view and capture through the graph's capture
            // filter.
            case 1:
            case 5:
            _InitFloatingViewActive();
                AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusOper();
            dualCameraCapture();
            break;
        case 2:
            // Burst count is 20 at zoom 0 and 10 when the camera shown as main is zoomed; it is
            // written to the AppData parameters.
            if (mCameraProxy.getMainPosition() == 0) {
                if (mAppData.getZoomValue() == 0) {
                    _UpdateCameraParametersBurst(mAppData.GetParam(), Integer.toString(20));
                } else {
                    _UpdateCameraParametersBurst(mAppData.GetParam(), Integer.toString(10));
                }
            } else {
                if (mAppData.getZoomValueSub() == 0) {
                    _UpdateCameraParametersBurst(mAppData.GetParam(), Integer.toString(20));
                } else {
                    _UpdateCameraParametersBurst(mAppData.GetParam(), Integer.toString(10));
                }
            }
            AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusOper();

            // With continuous-picture focus, an autofocus runs before the burst.
            if (mAppData.GetComboPref()
                    .getString(
                            "pref_focus_mode_status",
                            mActivity.getString(R.string.pref_focus_mode_default)).equals(
                    android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    mCameraProxy.autoFocus(mAutoFocusCallback);
                }

            // Any previous capture object is released, so every burst uses a new one bound to this
            // operator.
            if (!Util.checkNull(mCapture)) {
                mCapture.onRelease();
                    mCapture = null;
                }

            if (Util.checkNull(mCapture)) {
                mCapture = new ImpleDualCapture(mActivity, this, mAppData, what);
                mCapture.setListener(this);
            }
            mCapture.onCapture();
            break;

        // Code 4 stops a running burst, cancelling autofocus first under continuous-picture focus.
        case 4:
            if (!Util.checkNull(mCapture)) {
                if (mAppData.GetComboPref()
                        .getString(
                                "pref_focus_mode_status",
                                mActivity.getString(R.string.pref_focus_mode_default))
                        .equals(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        mCameraProxy.cancelAutoFocus();
                    }
                mCapture.onStop();
                }
                break;
        }
    }

    private void dualCameraCapture() {
        // Clears the last URI so that quickview waits for the new picture.
        mAppData.SetLastUri(null);

        if (mImageSaver == null) {
            mImageSaver = new ImageSaver();
        }
        ((Camera) mActivity).GetCameraScreenNail().animateFlash(
                (mOrientation + 360) % 360);

        // Requires a running graph, because the capture filter is taken from the current runner.
        ImpleFaceEffectCapture EffectCaptureFilter = (ImpleFaceEffectCapture) mRunner.getGraph()
                .getFilter("EffectCaptureFilter");

        int imageOrientation = 0;
        // Maps compensation to an image orientation (0 gives 270, 90 gives 0, 180 gives 90, 270
        // gives 180); the result is only logged.
        switch (mOrientationCompensation) {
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
            default:
                imageOrientation = 270;
        }

        String pictureFlip = mAppData.GetComboPref().getString(
                "pref_setting_mirror",
                mActivity.getString(R.string.pref_setting_mirror_default));

        EffectCaptureFilter.setInputValue("orientation", mOrientationCompensation);
            // Mirroring applies only when the preference is on and camera id 1 is selected.
            EffectCaptureFilter.setInputValue("pictureFlip", pictureFlip.equals("on")
                    && (CameraSettings.GetCameraId() == 1 ? true : false));
        EffectCaptureFilter.setInputValue("FaceCaptureDoneListener",
                mFaceEffectCaptureDoneListener);
        // onCapture is set to false before true, so every call writes a false-to-true change to
        // the filter.
        EffectCaptureFilter.setInputValue("onCapture", false);
        EffectCaptureFilter.setInputValue("onCapture", true);

        CameraLog.d("DualCamera", "iOrientationCompensation=" + mOrientationCompensation
                + " imageOrientation=" + imageOrientation);
    }

    public void OperFocus(int state) {
        if (mCameraProxy == null)
            return;
        CameraLog.d("DualCamera", " OperFocus what " + state);
        switch (state) {
            // Code 31 starts autofocus only from an active preview with focus areas supported, and
            // marks the state FOCUSING.
            case 31:
                if (mAppData.GetDeviceState() == AppData.PREVIEW_ACTIVE && mFocusAreaSupported) {
                    mCameraProxy.autoFocus(mAutoFocusCallback);
                    mAppData.SetDeviceState(AppData.FOCUSING);
                }
                break;
            // Code 32 returns to the active state, cancels focus, and re-registers the callback.
            case 32:
                mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);

                try {
                    mCameraProxy.cancelAutoFocus();
                } catch (RuntimeException e) {
                    CameraLog.i("DualCamera", " OperFocus cancelAutoFocus failed() , RuntimeException:" + e);
                }

                _SetAutoFocusCallback();
                break;
            // Face detection starts or stops on both cameras together, and only while mCameraId is
            // 0.
            case 33:
                if (mCameraId == 0) {
                    mCameraProxy.setFrontFaceDetectionListener(this);
                    mCameraProxy.startFrontFaceDetection();
                    mCameraProxy.setMainFaceDetectionListener(this);
                    mCameraProxy.startMainFaceDetection();
                }
                break;
            case 34:
                if (mCameraId == 0) {
                    mCameraProxy.setFrontFaceDetectionListener(null);
                    mCameraProxy.stopFrontFaceDetection();
                    mCameraProxy.setMainFaceDetectionListener(null);
                    mCameraProxy.stopMainFaceDetection();
                }
                break;
        }
    }

    // #Rotation
    @Override
    public void OnOrientationChanged(int orientation) {
        if (mActivity.mPaused == true)
            return;

        // Compensation is the rounded orientation plus display rotation, for example 270 + 90
        // gives 0.
        mOrientation = Util.RoundOrientation(orientation, mOrientation);
        int orientationCompensation = (mOrientation + Util.GetDisplayRotation(mActivity)) % 360;

        // Display metrics and orientation are re-read only when the compensation changes; the
        // listeners below are told every time.
        if (mOrientationCompensation != orientationCompensation) {
            mOrientationCompensation = orientationCompensation;
            CameraLog.i("DualCamera", " OnOrientationChanged iOrientationCompensation:" + mOrientationCompensation);
            _SetDisplayOrientation();

            mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            mDisplayHeight = mDisplayMetrics.heightPixels;
            mDisplayWidth = mDisplayMetrics.widthPixels;
            CameraLog.i("DualCamera", " OnOrientationChanged() mDisplayHeight =" + mDisplayHeight + " mDisplayWidth ="
                    + mDisplayWidth);
        }
        if (!Util.checkNull(GetLayoutControlObject()))
            GetLayoutControlObject().OnOrientationChanged(mOrientationCompensation);

        if (mDualRecord != null)
            mDualRecord.SetOrientationChanged(mOrientationCompensation);

        if (((Camera) mActivity).IsEffectPopup())
            _EffectedDialogSetOrientation(mOrientationCompensation);
    }

    private void _SetLayoutOrientation(int orient) {
        if (mDualPreview != null)
            mDualPreview.updateFrameOrientation(orient);

        if (mHelpLayout != null)
            mHelpLayout.setOrientation(orient);

        if (RlSwitchIcon != null)
            RlSwitchIcon.setOrientation(orient);
    }

    // #CaptureCallback
    public void doAttachData(final byte[] jpegData, Uri mUri) {
        // Returns a capture to the calling app in one of four ways: a crop activity, the caller's
        // save URI, a given URI, or an inline bitmap. It then refreshes the thumbnail, unless a
        // branch returned early.
        if (mActivity.mPaused == true)
            return;

        CameraLog.i("DualCamera", " doAttach");

        byte[] jdata = jpegData;

        // With a crop request the bytes go to a private crop-temp file, and the crop activity is
        // started with request code 1000.
        if (mAppData.GetCropValue() != null) {
            // Write the picture to a temporary file and hand it to the crop activity
            FileOutputStream tempStream = null;
            try {
                File mOldPath = mActivity.getFileStreamPath("crop-temp");
                mOldPath.delete();

                // Any failure cancels the result and finishes, skipping the thumbnail update.
                tempStream = mActivity.openFileOutput("crop-temp", Context.MODE_PRIVATE);
                tempStream.write(jdata);
                tempStream.close();
                mUri = Uri.fromFile(mOldPath);
            } catch (FileNotFoundException e) {
                mActivity.SetResultEx(Activity.RESULT_CANCELED);
                mActivity.finish();
                return;
            } catch (IOException e) {
                mActivity.SetResultEx(Activity.RESULT_CANCELED);
                mActivity.finish();
                return;
            } finally {
                if (tempStream != null) {
                    try {
                        tempStream.close();
                    } catch (Exception e) {
                    } catch (Throwable e) {
                    }
                }
            }
            Bundle myCameraResults = new Bundle();
            if (mAppData.GetCropValue().equals("circle"))
                myCameraResults.putString("circleCrop", "true");
            if (mAppData.GetSaveUri() != null)
                myCameraResults.putParcelable(MediaStore.EXTRA_OUTPUT, mAppData.GetSaveUri());
            else {
                myCameraResults.putBoolean("return-data", true);
            }
            Intent myIntent = new Intent("com.android.camera.action.CROP");
            myIntent.setData(mUri);
            myIntent.putExtras(myCameraResults);
            mActivity.startActivityForResult(myIntent, 1000);
        } else if (mAppData.GetSaveUri() != null) {
            OutputStream outputStream = null;
            try {
                // Writing to the caller's URI finishes with RESULT_OK; an IOException finishes
                // with RESULT_CANCELED.
                outputStream = mContentResolver.openOutputStream(mAppData.GetSaveUri());
                // On IOException the result is cancelled and the activity ends.
                outputStream.write(jdata);
                outputStream.close();
                mActivity.SetResultEx(Activity.RESULT_OK);
                mActivity.finish();
            } catch (IOException e) {
                mActivity.SetResultEx(Activity.RESULT_CANCELED);
                mActivity.finish();
                return;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                    } catch (Throwable e) {
                    }
                }
            }
        } else if (mUri != null) {
            // A picture already stored at a URI is returned as the intent data.
            mActivity.setResult(Activity.RESULT_OK, new Intent().setData(mUri));
            mActivity.finish();
        } else {
            // Without a URI a scaled bitmap is returned inline, rotated by its EXIF orientation.
            int degree = Exif.getOrientation(jdata);
            Bitmap bitmap = Util.MakeBitmap(jdata, 50 * 1024);
            bitmap = Util.BmRotate(bitmap, degree);
            mActivity.SetResultEx(Activity.RESULT_OK, new Intent("inline-data").putExtra("data", bitmap));
            mActivity.finish();
        }

        // Runs after finish has been requested on the non-crop paths.
        Thumbnail t = Thumbnail.CreateLastThumbnail(mContentResolver);
        mActivity.SetThumbnail(t);
        mActivity.SaveThumbnailToFile();
    }

    @Override
    public void SetOperHandler(int msg) {
        CameraLog.i("DualCamera", "SetOperHandler what=" + msg);
        switch (msg) {
            // Code 1 requests audio focus and re-runs Init on the same activity, root and data.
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
            // Code 12 enters recording mode: layout touch listeners come off, storage is checked,
            // and a DualRecord is created once and then reused.
            case 12:
                releaseDualLayoutListeners();

                if (!StorageFactory.GetInstance().getRemainStorageState()) {
                    StorageFactory.GetInstance().ShowDisableToast();
                    break;
                }

                if (Util.checkNull(mDualRecord)) {
                    // The anonymous DualRecord calls back into this operator to end recording and
                    // to rebuild the photo layout.
                    mDualRecord = new DualRecord() {

                        @Override
                        public void AbsRecordingStopComplete() {
                            CameraLog.v("DualCamera", "[DualCamera] [DUAL] AbsRecordingStopComplete()");
                            DualCamera.this.mSkipFlingAfterRecord = true;
                            // Capture intents 4, 5, 6 and 8 do nothing here; every other case
                            // closes the camera, then either restarts photo mode or releases it.
                            switch (Util.GetCaptureIntent(mActivity)) {
                                case 4:
                                case 5:
                                case 6:
                                case 8:
                                    break;
                                default:
                                    // Evaluated as (telephony state 2 and not paused) or (not
                                    // paused by recording and effects state non-zero).
                                    if (Util.CheckTelephonyState(mActivity) == 2 && !mActivity.mPaused
                                            || (mDualRecordPaused == false && mAppData.GetEffectsState() != 0)) {
                                        if (DualCamera.this.mDualRecord != null
                                                && DualCamera.this.mDualRecord.RecordingCanceled == false) {
                                            CameraLog.i("DualCamera", " AbsRecordingStopComplete : _GotoQuickview");
                                            DualCamera.this._GotoQuickview();
                                        }
                                        DualCamera.this.mDualRecord = null;
                                        DualCamera.this.mkeyABlock = true;

                                        DualCamera.this._CloseCamera();

                                        // Closing the gate makes the next start-up thread wait for
                                        // the old graph's teardown before _StartPreview.
                                        DualCamera.this.mStartPreviewPrerequisiteReady.close();
                                        ((Camera) mActivity)._SetCurrentModuleIndex(13);
                                        // Reopens the cameras and rebuilds photo mode without
                                        // waiting for OnResume.
                                        DualCamera.this._RecordingStop_LayoutInflate();
                                        if (mAppData == null) {
                                            CameraLog.e("DualCamera", "[Photo] AbsRecordingStopComplete : mAppData is null");
                                            break;
                                        }

                                        StorageFactory.GetInstance().updateStorage(mAppData);
                                        break;
                                    }

                                    CameraLog.d("DualCamera",
                                            "absRecording() pause return" + mAppData.GetEffectsState());
                                    // Otherwise, as when paused, the cameras and textures are
                                    // released and nothing restarts.
                                    DualCamera.this._RecordingStop_Release();
                                    DualCamera.this.mDualRecord = null;
                                    break;
                            }

                            // Audio focus is abandoned on every path through the switch, including
                            // the intent cases.
                            AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(0);
                        }

                        @Override
                        public void AbsInflateParentLayout() {
                            CameraLog.v("DualCamera", "[DualCamera] [DUAL] AbsInflateParentLayout()");
                            // Restores the photo layout: AppData state is read back, the layout is
                            // reinflated and the saved geometry reapplied.
                            DualCamera.this.mDualRecord.SetStatusForPreview();
                            DualCamera.this._ReadyDualCameraLayout();
                            DualCamera.this._InflateModuleLayout();
                            DualCamera.this._SetFloatingLayoutMargin_Preview();
                            DualCamera.this._SetDivideLayoutMargin_Preview();
                            DualCamera.this._InitFloatingLayoutVisibility();
                            DualCamera.this._InitFloatingViewActive();
                        }

                        @Override
                        public void SetParameter(long flag, int invalue) {
                        }
                    };
                    mDualRecord.setDualListener(this);
                }

                // Gestures are released because DualRecord handles touches while recording.
                if (mPreviewGestures != null) {
                    mPreviewGestures.Release();
                    mPreviewGestures = null;
                }

                // A low-space warning is shown, but recording still starts.
                if (!mDualRecord.CheckFileSize(mActivity))
                    Util.ShowDisableCustomToast(mActivity, 120);

                // The root's first child view is removed before DualRecord.Init receives the root.
                AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusGainOper();
                ((ViewGroup) mRootView).removeViewAt(0);
                mDualRecord.setRecordingOrientation(mOrientationCompensation);
                // The same camera proxy is passed on, so recording keeps the cameras open.
                mDualRecord.Init(mActivity, mRootView, mAppData, mCameraProxy);
                _SetStatusForRecord();
                mDualRecord.ReadyDualRecordLayout();
                mDualRecord.InitFloatingLayoutVisibility();
                SetShotMode(true);
                _ResetIdleTimer();

                break;
            case 36:
                mCameraProxy.stopSmoothZoom();

                break;
            // Zoom codes: 38 and 50 zoom out, 39 and 49 zoom in, with steps of 6 or 3, which
            // _SetZoomControl doubles to 12 or 6 units.
            case 38:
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

            // Code 45 hides the help at once and marks the frame menu open.
            case 45:
                mHandler.removeMessages(111);
                mHelpLayout.setVisibility(View.INVISIBLE);
                mFrameMenuEnabled = true;
                break;
            // Code 47 switches cameras only for frame kinds 11 to 13.
            case 47: {
                // Frame kinds 11..13 need the other camera
                if (mFramesKindindex + 1 >= 11
                        && mFramesKindindex + 1 <= 13) {
                    switchCamera();
                }
                break;
            }
            case 53:
                mFrameMenuEnabled = false;
                // Closing the frame menu keeps swiping off while the floating view is active.
                if (mFloatingLayout_setActive) {
                    _SetSwipingEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    private void _RecordingStop_LayoutInflate() {
        _SetDisplayOrientation();
        // The camera reopens before the controls and texture are set up again.
        _StartCameraMode();
        _InitializeMiscControls();
        getSurfaceTexture();
        SetShotMode(false);
        _AddScreenOnFlag();
        _KeepIdleTimerOnAwhile();
    }

    private void _RecordingStop_Release() {
        // Closing first stops the graph and cameras before the sound and textures are released.
        _CloseCamera();

        if (mMediaActionSound != null) {
            try {
                CameraLog.d("DualCamera", "AbsRecordingStopComplete, release mMediaACtionSound");
                mMediaActionSound.release();
                mMediaActionSound = null;
            } catch (NoClassDefFoundError e) {
                throw new RuntimeException(e);
            }
        }

        // The screen nail gives up its texture before the local reference is released and cleared,
        // so getSurfaceTexture acquires a new one.
        if (mSurfaceTexture != null) {
            ((CameraScreenNail) mActivity.mCameraScreenNail).releaseSurfaceTexture();
            mSurfaceTexture.release();
            mSurfaceTexture = null;
            CameraLog.i("DualCamera", "mSurfaceTexture().release()");
        }
    }

    @Override
    public void SetUpdateParameter(long flag) {
        // The flag is boxed into message 2 and applied on the handler thread through
        // _SetCameraParametersWhenIdle.
        mHandler.obtainMessage(2, Long.valueOf(flag)).sendToTarget();
    }

    @Override
    public void OnCaptureAnimationEnded() {
    }

    @Override
    public void onFaceDetection(android.hardware.Camera.Face[] faces, android.hardware.Camera camera) {
        // Faces are stored and focus mode 4 starts only when at least one face is found.
        if (faces.length > 0) {
            mAppData.setFocusData(faces);
            GetLayoutControlObject().FocusStart(4);
        }
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent results) {
        switch (requestCode) {
            case 100:
                if (results != null) {
                    mActivity.mPaused = false;
                    Bundle extras = results.getExtras();

                    // For attach intents the best-face URI from the result is returned through
                    // doAttachData.
                    if (Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMERA) {
                        Uri mUri = (Uri) extras.get("bestfaceUriforMMS");
                        doAttachData(null, mUri);
                        mActivity.finish();
                        return;
                    }

                    // For image capture intents the best-face file is read whole and returned as
                    // data; the stream is closed and the file deleted whether or not this
                    // succeeds.
                    if (IsImageCaptureIntent()) {
                        String path = null;
                        try {
                            if (extras != null) {
                                path = (String) extras.get("bestfaceFilenameforMMS");
                            }

                            File afile = new File(path);
                            int numByte = (int) afile.length();
                            byte buf[] = new byte[numByte];
                            mFIS = new FileInputStream(path);
                            mFIS.read(buf);
                            doAttachData(buf, null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                // The stream is closed and the file deleted whether or not the
                                // read and attach succeed.
                                if (mFIS != null)
                                    mFIS.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            if (path != null) {
                                File file = new File(path);
                                file.delete();
                            }
                        }

                        mActivity.finish();
                        return;
                    }

                    // Otherwise the result leads to quickview and a fresh thumbnail.
                    _GotoQuickview();
                    Thumbnail t = Thumbnail.CreateLastThumbnail(mContentResolver);
                    mActivity.SetThumbnail(t);
                    mActivity.SaveThumbnailToFile();
                }
                break;
        }

    }

    @Override
    public void CameraErrorCbNotify(int activityState) {
        _ShowErrorAndFinish(activityState, 0);
    }

    @Override
    public void ZoomControlByValue(int zoomValue) {
        // Zoom requests are ignored while stopped, during timer or snapshot capture, and during
        // burst.
        if (mAppData != null
                && (mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED
                        || mAppData.GetDeviceState() == AppData.TIMER_SHOT_IN_PROGRESS
                        || mAppData.GetDeviceState() == AppData.SNAPSHOT_IN_PROGRESS || mAppData.isBurstState())) {
            return;
        }
        if (mCameraProxy == null)
            return;

        // The rear-facing constant is compared with the main position, so position 0 updates
        // getZoomValue.
        if (mCameraProxy.getMainPosition() == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
            mAppData.setZoomValue(zoomValue);
        } else {
            mAppData.setZoomValueSub(zoomValue);
        }
        setDualCameraParameters(AppData.UPDATE_PARAM_ZOOM);
        if (!Util.checkNull(GetLayoutControlObject())) {
            if (mCameraProxy.getMainPosition() == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                GetLayoutControlObject().SetZoomIndex(mAppData.getZoomValue());
            } else {
                GetLayoutControlObject().SetZoomIndex(mAppData.getZoomValueSub());
            }
        }
    }

    @Override
    public void onScaleBegin() {
        // Runs only outside recording while a DualRecord exists; it disables swiping and clears
        // the AppData device's focus-move callback.
        if (mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mDualRecord)) {
            mActivity.SetSwipingEnabled(false);
            mAppData.GetDevice().setAutoFocusMoveCallback(null);
        }
    }

    @Override
    public void onScaleEnd() {
        // Restores swiping and the focus-move callback under the same condition as onScaleBegin.
        if (mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mDualRecord)) {
            mActivity.SetSwipingEnabled(true);
            mAppData.GetDevice().setAutoFocusMoveCallback((AutoFocusMoveCallback) mAutoFocusMoveCallback);
        }
    }

    protected void _SetZoomControl( int state, int step ) {
        // Proceeds with a proxy and either no AppData or a device outside the stopped, timer,
        // snapshot and burst states.
        if( ( mAppData == null || mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED && mAppData.GetDeviceState() != AppData.TIMER_SHOT_IN_PROGRESS
                && mAppData.GetDeviceState() != AppData.SNAPSHOT_IN_PROGRESS && !mAppData.isBurstState() ) && mCameraProxy != null ) {
            // Zoom limits come from the camera currently shown as main.
            android.hardware.Camera.Parameters baseParameter;
            // Zoom limits come from the main camera's parameters at position 0 and from the front
            // camera's at position 1.
            if( mCameraProxy.getMainPosition() == 0 ) {
                baseParameter = mCameraProxy.getMainParameters();
            } else {
                baseParameter = mCameraProxy.getFrontParameters();
            }

            if( state == 0 ) {
                // zoom in
                if( mCameraProxy.getMainPosition() == 0 ) {
                    // Zoom in adds step x 2. For a max of 60, a value of 50 plus 12 gives 62,
                    // which is at least 59, so it snaps to 60; the limit toast shows only for step
                    // 6.
                    mAppData.setZoomValue( mAppData.getZoomValue() + step * 2 );
                    if( mAppData.getZoomValue() >= baseParameter.getMaxZoom() - 1 ) {
                        mAppData.setZoomValue( baseParameter.getMaxZoom() );
                        if( step == 6 ) {
                            Util.ShowCustomStringToast( mActivity,
                                    mActivity.getResources().getString( R.string.zoom_in_max ), 0 );
                        }
                    }
                } else {
                    mAppData.setZoomValueSub( mAppData.getZoomValueSub() + step * 2 );
                    if( mAppData.getZoomValueSub() >= baseParameter.getMaxZoom() - 1 ) {
                        mAppData.setZoomValueSub( baseParameter.getMaxZoom() );
                        if( step == 6 ) {
                            Util.ShowCustomStringToast( mActivity,
                                    mActivity.getResources().getString( R.string.zoom_in_max ), 0 );
                        }
                    }
                }
            } else if( state == 1 ) {
                // zoom out
                if( mCameraProxy.getMainPosition() == 0 ) {
                    // Zoom out subtracts step x 2, and anything at 1 or below snaps to 0.
                    mAppData.setZoomValue( mAppData.getZoomValue() - step * 2 );
                    if( mAppData.getZoomValue() <= 1 ) {
                        mAppData.setZoomValue( 0 );
                        if( step == 6 ) {
                            Util.ShowCustomStringToast( mActivity,
                                    mActivity.getResources().getString( R.string.zoom_out_max ), 0 );
                        }
                    }
                } else {
                    mAppData.setZoomValueSub( mAppData.getZoomValueSub() - step * 2 );
                    if( mAppData.getZoomValueSub() <= 1 ) {
                        mAppData.setZoomValueSub( 0 );
                        if( step == 6 ) {
                            Util.ShowCustomStringToast( mActivity,
                                    mActivity.getResources().getString( R.string.zoom_out_max ), 0 );
                        }
                    }
                }
            }

            // Applying the zoom bit updates both cameras, then the slider shows the value of the
            // camera shown as main.
            setDualCameraParameters( AppData.UPDATE_PARAM_ZOOM );

            if( !Util.checkNull( GetLayoutControlObject() ) ) {
                if( mCameraProxy.getMainPosition() == 0 ) {
                    GetLayoutControlObject().SetZoomIndex( mAppData.getZoomValue() );
                } else {
                    GetLayoutControlObject().SetZoomIndex( mAppData.getZoomValueSub() );
                }
            }
        }
    }

    @Override
    public void RecordingComplete() {
        CameraLog.i("DualCamera", " RecordingComplete()");
    }

    public void SetupPreview() {
        CameraLog.i("DualCamera", " SetupPreview()");
        // The burst count is cleared before preview restarts.
        _UpdateCameraParametersBurst( mAppData.GetParam(), "0" );
        _StartPreview();
        mAppData.SetDeviceState( AppData.PREVIEW_ACTIVE);
    }

    public void SendMessageGotoQuickView() {
        mHandler.sendEmptyMessage(67);
    }

    @Override
    public void onCaptureComplete() {
        CameraLog.i("DualCamera", " onCaptureComplete()");
        // Ignored while paused. Otherwise quickview is posted, the UI is re-armed and storage
        // refreshed.
        if(mActivity.mPaused == false) {
            SendMessageGotoQuickView();
            GetLayoutControlObject().onCaptureComplete();
            AudioManagerImpl.GetInstance( mActivity ).AbandonAudioFocus( 2000 );
            // Preview restarts after capture unless ZSL is in use.
            if ( ((Camera)mActivity).IsZSLUsed() == false ) {
                _StartPreview();
            }
            GetLayoutControlObject().CheckFocusState(iCaptureMode);
            StorageFactory.GetInstance().updateStorage(mAppData);
        }
    }

    public boolean IsImageCaptureIntent() {
        return Util.GetCaptureIntent( mActivity ) == AppData.INTENT_IMAGE_CAPTURE
                || Util.GetCaptureIntent( mActivity ) == AppData.INTENT_GET_CONTENTS_IMAGE;
    }

    public boolean IsAttachContentsCameraIntent() {
        return Util.GetCaptureIntent( mActivity ) == AppData.INTENT_ATTACH_CONTENTS_CAMERA;
    }

    public boolean IsPerformTestIntent(){
        return Util.GetPerformTestIntent( mActivity );
    }

    public int GetCameraId() {
        CameraLog.i("DualCamera", "GetCameraId() mCamreaId == "+mCameraId);
        return mCameraId;
    }

    public int GetOrientation() {
        return mOrientation;
    }

    public boolean GetShotMode() {
        return mShotMode;
    }

    public void SetShotMode( boolean mode ) {
        mShotMode = mode;
    }

    @Override
    public void onBatteryStateChanged(int iState){
        // Levels of 5 or below post message 46, which ends the activity through fatal error 104.
        if(iState <= 5){
            mHandler.sendEmptyMessage( 46 );
        }
        if( mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS ) {
            if(!Util.checkNull(mDualRecord)) {
                mDualRecord.onBatteryStateChanged( iState );
            }
        }
    }

    @Override
    public void onCallStateChanged(int iState) {

        CameraLog.d("DualCamera", "onCallStateChanged() " + iState);

        if(!Util.checkNull(mDualRecord)) {
            mDualRecord.onCallStateChanged( iState );
        }
    }

    @Override
    public void onMediaStateChanged() {

        CameraLog.d("DualCamera", "onMediaStateEvent()");

        if(!Util.checkNull(GetLayoutControlObject())) {
            GetLayoutControlObject().OnMediaStateChanged();
        }

        if( mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS ) {
            if(!Util.checkNull(mDualRecord)) {
                mDualRecord.onMediaStateChanged();
            }
        }
    }

    @Override
    public void onRingerModeStateChanged(int iState){

        CameraLog.d( "DualCamera", "onRingerModeStateEvent() " + iState );
    }

    @Override
    public void onHeadSetStateChanged(int iState) {
        CameraLog.d("DualCamera", "onHeadSetStateChanged() " + iState);
    }

    @Override
    public void OnSmartCoverOpen() {
    }

    @Override
    public void OnSmartCoverClose() {
        if( mAppData.GetDeviceState() == AppData.TIMER_SHOT_IN_PROGRESS ) {
            GetLayoutControlObject().TimerShotCancel();
        }
    }

    @Override
    public void SetOperHandler(int message, boolean data) {
        switch(message){
        case SET_DUAL_ONOFF:
            CameraLog.d( "DualCamera", " [DualCamera] SetOperHandler() : SET_DUAL_ONOFF : " + data );
            // Stores the choice, tells the preview whether to draw the upper camera, and shows or
            // hides the floating view.
            mUpperOnOff = data;
            mAppData.setDualUpperOnOff( mUpperOnOff );
            if( mDualPreview != null )
                mDualPreview.setUpperDraw( mUpperOnOff );

            if(!Util.checkNull(GetLayoutControlObject())) {
                if( mUpperOnOff == true )
                    ((DualLayoutControl)GetLayoutControlObject()).SetDualCameraFloatingView( View.VISIBLE );
                else
                    ((DualLayoutControl)GetLayoutControlObject()).SetDualCameraFloatingView( View.INVISIBLE );
            }
            break;
        default:
            break;
        }
    }

    protected void _GotoQuickview() {
        if( mAppData == null || mAppData.GetComboPref() == null || mActivity == null )
            return;
        CameraLog.i( "DualCamera", "_GotoQuickview" );
        
        String mSaveAfterView = mAppData.GetComboPref().getString( "pref_setting_goto_viewer", mActivity.getString( R.string.pref_setting_goto_viewer_default ) );
        
        // Quickview opens only when the preference is not off and the camera is not secure; it
        // also blocks keys.
        if( mSaveAfterView.equals("off") == false && Util.getSecureCamera() == false ) {
            mkeyABlock = true;
            mActivity.GotoQuickView(mSaveAfterView, mAppData.GetLastUri());
        }
        // The last URI is cleared whether or not quickview opened.
        mAppData.SetLastUri( null );
    }

    public AppData getAppData() {
        return mAppData;
    }

    // Listener
    @Override
    public void StorageChanged() {
        // During recording DualRecord is told as well; the screen-on flag is set again in all
        // cases.
        if(!Util.checkNull(GetLayoutControlObject())) {
            GetLayoutControlObject().OnStorageChanged();
        }

        if( mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS ) {
            if(!Util.checkNull(mDualRecord)) {
                mDualRecord.onStorageChanged();
            }
        }
        _AddScreenOnFlag();
    }
    
    private void _InitializeEffectsPreview() {
        CameraLog.v("DualCamera", "_InitializeEffectsPreview " + mCameraDisplayOrientation);

        // Effects state 0 lets the graph set up on the next initEffects treat this start as fresh.
        mAppData.SetEffectsState(0);

        // Any earlier sound instance is released, and a new one is created with three sounds
        // loaded.
        if (mMediaActionSound != null) {
            mMediaActionSound.release();
        }
        mMediaActionSound = new MediaActionSound();
        mMediaActionSound.load( MediaActionSound.START_VIDEO_RECORDING );
        mMediaActionSound.load( MediaActionSound.STOP_VIDEO_RECORDING );
        mMediaActionSound.load( MediaActionSound.SHUTTER_CLICK );

        // Anti-banding and EV are set on the AppData parameters here.
        String mAntiBanding = mAppData.GetComboPref().getString(
                "pref_setting_anti_banding", mActivity.getString(R.string.pref_setting_anti_banding_default));

        CameraLog.i("DualCamera", "antibanding supported = " + Util.IsSupported(mAntiBanding,
                mAppData.GetParam().get("antibanding-values")));
        CameraLog.i("DualCamera", "antibanding value = " + mAppData.GetParam().get("antibanding-values"));

        if (CameraFeatures.IsSupportedUsedAntiBanding()) {
            CameraLog.i("DualCamera", "antibanding mAntiBanding = " + mAntiBanding);

            if (Util.IsSupported(mAntiBanding, mAppData.GetParam().get(
                        "antibanding-values"))) {
                mAppData.GetParam().set("antibanding", mAntiBanding);
            } else CameraLog.w("DualCamera", "antibanding is not supported");
        }

        String mEV = mAppData.GetComboPref().getString(
                "pref_setting_ev", mActivity.getString(R.string.pref_setting_ev_default));

        CameraLog.w("DualCamera", "ev = " + mEV);
        mAppData.GetParam().set("luma-adaptation", mEV);

        CameraLog.i("DualCamera", "setCameraParameters = " + mAppData.GetParam().toString());
        // The AppData parameters are then replaced with the proxy's current parameters.
        mAppData.SetParam(mCameraProxy.getParameters());
        // The upper device gets the same display orientation as the proxy's cameras.
        mUpperCamera.setDisplayOrientation(mCameraDisplayOrientation);

        // With a display texture, preview sizes are taken from the screen nail and a running
        // effect is reinitialized.
        if( mSurfaceTexture != null ) {
            _SetPreviewSurfaceTexture(mSurfaceTexture, mActivity.mCameraScreenNail.getWidth(), mActivity.mCameraScreenNail.getHeight());
        }

        // Layout listeners are added on every preview start; releaseDualLayoutListeners removes
        // them.
        mFloatingLayout.addOnLayoutChangeListener( mLayoutChangeListener );
        mDivideLayout.addOnLayoutChangeListener( mDivideLayoutChangeListener );
    }

    /**
     * Builds and runs a graph only from states other than 2 to 5. Without a display texture it
     * records state 1 and returns.
     */
    public synchronized void startEffects() {

        CameraLog.v("DualCamera", "startEffects (" + this + ")");

        switch (mAppData.GetEffectsState()) {
            case 2:
            case 3:
                CameraLog.w("DualCamera", "startPreview called when already running preview");
                break;
            case 4:
                CameraLog.w("DualCamera", "Cannot start preview when already recording!");
                break;
            case 5:
                CameraLog.w("DualCamera", "setEffect called on an already released recorder!");
                break;
            default:
                // A missing profile or proxy throws, because the graph references need both.
                if(mProfile == null) {
                    throw new RuntimeException("No recording profile provided!");
                }

                if(mSurfaceTexture != null) {
                } else {
                    CameraLog.v("DualCamera", "Passed a null surface holder; waiting for valid one");
                    mAppData.SetEffectsState(1);
                    break;
                }

                if(mCameraProxy == null)
                    throw new RuntimeException("No camera to record from!");

                CameraLog.v("DualCamera", "Initializing filter graph");

                _InitializeFilterFramework();

                _InitializeEffect( true );

                CameraLog.v("DualCamera", "Starting filter graph");

                // State 2 is set before run, so the source callbacks accept the new textures.
                mAppData.SetEffectsState(2);
                mRunner.run();
                mAppData.setGraphRunner(mRunner);
        }
    }

    /**
     * Replaces the running graph with a new one over a new GL environment and starts it
     * asynchronously. The previous runner becomes mOldRunner so onRunnerDone can tear it down.
     */
    public synchronized void initEffects() {

        CameraLog.v("DualCamera", "initEffects (" + mAppData.GetEffectsState() + ")");
        
        if( mRunner != null ) {
            mOldRunner = mRunner;
        }
        
        mGraphEnv = new GraphEnvironment();
        mGraphEnv.createGLEnvironment();

        CameraLog.v("DualCamera", "initEffects main " + mMainPreviewWidth + ", " + mMainPreviewHeight
                + "  front" + mFrontPreviewWidth + ", " + mFrontPreviewHeight
                + "  preview" + mDualPreviewWidth + ", " + mDualPreviewHeight);
        // These names are the references the graph resource reads: source callbacks, sizes and the
        // display texture.
        mGraphEnv.addReferences("mainTextureSourceCallback", mMainSourceCallback,
                                  "mainWidth", mMainPreviewWidth,
                                  "mainHeight", mMainPreviewHeight,
                                  "frontTextureSourceCallback", mFrontSourceCallback,
                                  "frontWidth", mFrontPreviewWidth,
                                  "frontHeight", mFrontPreviewHeight,
                                  "previewSurfaceTexture", mSurfaceTexture,
                                  "previewWidth", mDualPreviewWidth,
                                  "previewHeight", mDualPreviewHeight
                                  );

        mRunner = null;
        mGraphId = -1;

        // The posts reach onEffectsUpdate, which acts only on message 3 and only logs these.
        if( mAppData.GetEffectsState() == 3 || mAppData.GetEffectsState() == 2 ) {
            sendMessage( 3, 2 );
        }
        sendMessage( 3, 0 );

        mGraphId = mGraphEnv.loadGraph( mActivity, R.raw.dualcamera );
        // Completion is reported through mRunnerDoneCallback.
        mRunner = mGraphEnv.getRunner(mGraphId, GraphEnvironment.MODE_ASYNCHRONOUS );
        mRunner.setDoneCallback(mRunnerDoneCallback);

        CameraLog.v("DualCamera", "New runner: " + mRunner + ". Old runner: " + mOldRunner);

        // The old runner is stopped only when the effects state was 2 or 3, and its done callback
        // then tears down its graph.
        if ( mAppData.GetEffectsState() == 3 || mAppData.GetEffectsState() == 2 ) {
            if( mOldRunner != null )
                mOldRunner.stop();
        }
        
        CameraLog.v("DualCamera", "Starting filter graph");

        mAppData.SetEffectsState(2);
        mRunner.run();
        mAppData.setGraphRunner(mRunner);
    }
    
    private void initDualPreview() {
        mDualPreview.setOrientation( mCameraDisplayOrientation );
        mDualPreview.setMainResolution( mMainPreviewWidth, mMainPreviewHeight );
        mDualPreview.setFrontResolution( mFrontPreviewWidth, mFrontPreviewHeight );
        mDualPreview.setProfile(mProfile);
        // Requires a running graph: the overlay and encoder controls come from filters of the
        // current runner's graph.
        mDualPreview.setOverlayBoxSource( mRunner.getGraph().getFilter("drawoverlaybox") );
        mDualPreview.updateFrameOrientation( mDualLayoutOrientation );
        mDualPreview.setEncoderSource( mRunner.getGraph().getFilter("recorder") );
        // Seeds the overlay positions from the current view bounds; the layout listeners keep them
        // updated afterwards.
        mDualPreview.updateUpperPreviewPosition( mFloatingLayout.getLeft(),
                mFloatingLayout.getTop(),
                mFloatingLayout.getRight(),
                mFloatingLayout.getBottom() );
        mDualPreview.updateDividePosition( mDivideLayout.getLeft() + 42 );
        mDualPreview.setUpperDraw( mUpperOnOff );
        mDualPreview.setEncoderListener( mRecordingDoneListener, mRecordingStartListener );
        mDualPreview.updateDualView();
    }

    /**
     * Prepares DualPreviewManager and a new GL environment with the full reference set, including
     * the recording ones; _InitializeEffect then loads the graph.
     */
    private void _InitializeFilterFramework() {
        int videoFrameWidth = mProfile.videoFrameWidth;
        int videoFrameHeight = mProfile.videoFrameHeight;
        mDualPreview = DualPreviewManager.getInstance();
        mDualPreview.setOrientation( mCameraDisplayOrientation );
        mDualPreview.setMainResolution( mMainPreviewWidth, mMainPreviewHeight );
        mDualPreview.setFrontResolution( mFrontPreviewWidth, mFrontPreviewHeight );
        mDualPreview.setProfile(mProfile);
        mDualPreview.updatePosition();
        mGraphEnv = new GraphEnvironment();
        mGraphEnv.createGLEnvironment();

        CameraLog.v("DualCamera", "Effects framework initializing. Recording size "
                + videoFrameWidth + ", " + videoFrameHeight + "  " + mCameraDisplayOrientation);

        CameraLog.v( "DualCamera", "_InitializeFilterFramework main " + mMainPreviewWidth + ", " + mMainPreviewHeight
                                        + "  front" + mFrontPreviewWidth + ", " + mFrontPreviewHeight
                                        + "  upper" + mTextureWidth + ", " + mTextureHeight
                                        + "  upperS" + mTextureX + ", " + mTextureY
                                        + "  preview" + mDualPreviewWidth + ", " + mDualPreviewHeight
                                        + "  recording" + videoFrameWidth + ", " + videoFrameHeight );
        mGraphEnv.addReferences("mainTextureSourceCallback", mMainSourceCallback,
                                                                  "mainWidth", mMainPreviewWidth,
                                                                  "mainHeight", mMainPreviewHeight,
                                                                  "frontTextureSourceCallback", mFrontSourceCallback,
                                                                  "frontWidth", mFrontPreviewWidth,
                                                                  "frontHeight", mFrontPreviewHeight,
                                                                  "upperWidth", mTextureWidth,
                                                                  "upperHeight", mTextureHeight,
                                                                  "upperSx", mTextureX,
                                                                  "upperSy", mTextureY,
                                                                  "mainPosition", mDualPreview.getMainPosition(),
                                                                  "previewSurfaceTexture", mSurfaceTexture,
                                                                  "previewWidth", mDualPreviewWidth,
                                                                  "previewHeight", mDualPreviewHeight,
                                                                  "recordingWidth", videoFrameWidth,
                                                                  "recordingHeight", videoFrameHeight,
                                                                  "recordingProfile", mProfile,
                                                                  "recordingDoneListener", mRecordingDoneListener,
                                                                  "recordingStartListener", mRecordingStartListener,
                                                                  "divideX", mDivideX
                                                                  );


        // Runner and id are cleared because the graph is loaded by _InitializeEffect.
        mRunner = null;
        mGraphId = -1;
    }

	/**
	 * With forceReset, loads a new graph, keeps the previous runner as old, and reconnects the
	 * overlay. From states 2 or 3 it also stops both cameras, clears their textures and stops the
	 * old runner.
	 */
	private void _InitializeEffect(boolean forceReset) {
		if (forceReset) {
			CameraLog.v( "DualCamera", "_InitializeEffect Preview size " + mDualPreviewWidth + ", " + mDualPreviewHeight);
			CameraLog.v( "DualCamera", "_InitializeEffect GetEffectsState " + mAppData.GetEffectsState());

			// Disconnect cameras from effect input
			if (mAppData.GetEffectsState() == 3 ||
					mAppData.GetEffectsState() == 2
					) {
				sendMessage(3, 2);
			}
			sendMessage(3, 0);

			 mGraphId = mGraphEnv.loadGraph(mActivity, R.raw.dualcamera);
			 if (mRunner != null) {
			 mOldRunner = mRunner;
			 }
			 // Mode 1 is passed as a literal, where initEffects uses the asynchronous constant.
			 mRunner = mGraphEnv.getRunner(mGraphId, 1);
			 mRunner.setDoneCallback(mRunnerDoneCallback);
			 CameraLog.v( "DualCamera", "New runner: " + mRunner + ". Old runner: " + mOldRunner);

			// Connect mDualPreview to processing filter chain input
			mDualPreview.setOverlayBoxSource(mRunner.getGraph().getFilter("drawoverlaybox"));

			mDualPreview.updateUpperPreviewPosition(mFloatingLayout.getLeft(), mFloatingLayout.getTop(), mFloatingLayout.getRight(), mFloatingLayout.getBottom());
			mDualPreview.updateDividePosition(mDivideLayout.getLeft() + 42);
			mDualPreview.setUpperDraw(mUpperOnOff);

			// After a graph is setup, we can now connect the cameras to it
			if (mAppData.GetEffectsState() == 3 ||
					mAppData.GetEffectsState() == 2
					) {

				mCameraProxy.stopFrontPreview();
				mCameraProxy.stopMainPreview();

				try {
					mCameraProxy.setFrontPreviewTexture(null);
					mCameraProxy.setMainPreviewTexture(null);
				} catch (IOException e) {
					throw new RuntimeException("Unable to connect camera to effect input", e);
				}

				// The old runner must exist in states 2 or 3; stopping it triggers the done
				// callback, which tears its graph down.
				mOldRunner.stop();
			}
		}
	}

	void startMainCameraPreview(SurfaceTexture SourceTexture) {
		// Any earlier texture is detached first, so the camera is never bound to two inputs.
		if (mMainSurfaceTexture != null) {
			try {
				mCameraProxy.setMainPreviewTexture(null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mMainSurfaceTexture = null;
		}

		mMainSurfaceTexture = SourceTexture;
		CameraLog.v( "DualCamera", "Runner active, connecting effects preview");
		try {
			mCameraProxy.setMainPreviewTexture(mMainSurfaceTexture);
		} catch (IOException e) {
			throw new RuntimeException("Unable to connect camera to effect input", e);
		}
		// Focus callbacks and the one-shot frame callback are registered before the preview
		// starts, so the first frames are seen.
		_SetAutoFocusCallback();

		mCameraProxy.setMainOneShotPreviewCallback(mOneShotPreviewCallback);
		// Focus mode is reapplied here because it depends on which camera is main.
		setDualCameraParameters(AppData.UPDATE_PARAM_FOCUS_MODE);
		try {
			mCameraProxy.startMainPreview();
		} catch (RuntimeException e) {
			// A start failure closes the cameras, finishes the activity and rethrows.
			_CloseCamera();
			mActivity.finish();
			throw new RuntimeException(e);
		}
	}

	void startFrontCameraPreview(SurfaceTexture SourceTexture) {
		if (mFrontSurfaceTexture != null) {
			try {
				mCameraProxy.setFrontPreviewTexture(null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mFrontSurfaceTexture = null;
		}

		mFrontSurfaceTexture = SourceTexture;
		CameraLog.v( "DualCamera", "secondTextureSourceCallback Runner active, connecting effects preview");
		try {
			mCameraProxy.setFrontPreviewTexture(mFrontSurfaceTexture);
		} catch (IOException e) {
			throw new RuntimeException("secondTextureSourceCallback Unable to connect camera to effect input", e);
		}

		// Unlike the main path, no focus callback or focus mode is set for the front camera.
		mCameraProxy.setFrontOneShotPreviewCallback(mOneShotPreviewCallback);

		mCameraProxy.startFrontPreview();
	}

	private synchronized void _ReleaseEffectsRecorder() {
		CameraLog.v( "DualCamera", "_ReleaseEffectsRecorder (" + this + ") mAppData.GetEffectsState() " + mAppData.GetEffectsState());

		// States 2, 3 and 4 stop the preview first; every path then ends in state 5, which the
		// source callbacks and startEffects treat as released.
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

	private void sendMessage(final int effect, final int msg) {
		// Posting moves the update onto the main handler's thread, away from graph threads.
		mHandler.post(new Runnable() {
			public void run() {
				onEffectsUpdate(effect, msg);
			}
		});
	}

	public void onEffectsUpdate(int effectId, final int effectMsg) {
		CameraLog.v("DualCamera", "onEffectsUpdate() : EFFECT_MSG = " + effectMsg);

		if (effectMsg == 4) {
			CameraLog.v("DualCamera", "onEffectsUpdate() : EFFECT_MSG_RECORDING_DONE");
		}

		if (effectMsg == 7) {
			CameraLog.v("DualCamera", "onEffectsUpdate() : EFFECT_MSG_RECORDING_START_DONE");
		}

		// Only message 3 acts, closing and reopening the cameras; the other messages are logged.
		if (effectMsg == 3) {
			CameraLog.v("DualCamera", "onEffectsUpdate() : EFFECT_MSG_EFFECTS_STOPPED");
			_CloseCamera();
			_StartCameraMode();
		} else if (effectMsg == 5) {
			CameraLog.v("DualCamera", "onEffectsUpdate() : EFFECT_MSG_EFFECTS_RELEASE");
		}
	}

	public void onEffectsError(Exception exception) {
		if (exception == null) {
			CameraLog.e("DualCamera", "onEffectsError exception occured but exception contents null");
		} else {
			CameraLog.e("DualCamera", "onEffectsError exception= " + exception.toString() );
			// An encoder stop failure is reported to DualRecord as recording done.
			if (exception instanceof MediaRecorderStopException) {
				CameraLog.e( "DualCamera", "MediaRecorderStopException ");
				if (mDualRecord != null) {						
					mDualRecord.onEffectsRecorderMsg(4);
				}
			} else if (exception instanceof RuntimeException) {
				// Any RuntimeException leads to a restart; the message prefixes only choose the
				// log line.
				if (exception.toString().startsWith("java.lang.RuntimeException: Error registering surface")) {
					CameraLog.e( "DualCamera", "Error registering surface and checkQualityAndStartPreview");
				} else if (exception.toString().startsWith("java.lang.RuntimeException: Error swapping EGL buffers")) {
					CameraLog.e( "DualCamera", "Error swapping EGL buffers and checkQualityAndStartPreview");
				} else if (exception.toString().startsWith("java.lang.RuntimeException: start failed")) {
					CameraLog.e( "DualCamera", "RuntimeException: start failed");
				} else {
					CameraLog.e( "DualCamera", "Runtime Exception" + exception.toString());
				}
				restartFromError();
			}
		}
	}

	private void restartFromError() {
		// A recording in progress shows a toast and is finished before the cameras close and
		// reopen.
		if (mDualRecord != null) {
			// stop recording
			Util.ShowDisableCustomToast(mActivity, 140);
			mDualRecord._FinishVideoRecord(false);
		}

		_CloseCamera();
		_StartCameraMode();
	}


	private void _ShowEffectedDialog() {
		if (mEffectedDialog == null) {
			mEffectedDialog = new RotateProgressDialog(mActivity);
		}
		mEffectedDialog.setMessage(mActivity.getString(R.string.effected_save_processing));
		mEffectedDialog.showDialog();
	}

	private void _EffectedDialogSetOrientation(int degree) {
		if (mEffectedDialog != null) {
			mEffectedDialog.setOrientation(degree);
		}
	}

	private void _DissmissEffectedDialog() {
		if (mEffectedDialog != null) {
			mEffectedDialog.dismissDialog();
			mEffectedDialog = null;
		}
	}

	/* For Performance Test */
	protected void LayoutStartPerformTest() {};
	protected void LayoutStartDonePerformTest() {};	
	protected void LayoutInitStartPerformTest() {};
	protected void LayoutInitDonePerformTest() {};			
	protected void CameraOpenStartPerformTest() {};
	protected void CameraOpenDonePerformTest() {};	
	protected void StartPreviewStartPerformTest() {};	
	protected void StartPreviewDonePerformTest() {};	
	protected void AutoFocusDonePerformTest() {};	
   /* For Performance Test */
	void enable3ALocks(boolean enable) {
	};

	private void raiseError(final Exception exception) {
		mHandler.post(new Runnable() {
			public void run() {
				onEffectsError(exception);
			}
		});
	};

	private void _SetPreviewSurfaceTexture(SurfaceTexture surfaceTexture, int surfaceWidth, int surfaceHeight) {		
		CameraLog.v( "DualCamera", "_SetPreviewSurfaceTexture(" + this + ") mSurfaceWidth " + surfaceWidth + " mSurfaceHeight " + surfaceHeight);

		// Throws during recording (4) and after release (5), so the graph is not changed under
		// them.
		if (mAppData.GetEffectsState() == 4) {
			throw new RuntimeException("setPreviewSurfaceTexture cannot be called while recording!");
		}
		if (mAppData.GetEffectsState() == 5) {
			throw new RuntimeException("setPreviewSurfaceTexture called on an already released recorder!");
		}

		// At 90 or 270 degrees the surface size is swapped, so a 1080x1920 surface gives a
		// 1920x1080 preview.
		if (mCameraDisplayOrientation == 90 || mCameraDisplayOrientation == 270) {
			mDualPreviewWidth = surfaceHeight;
			mDualPreviewHeight = surfaceWidth;
		} else {
			mDualPreviewWidth = surfaceWidth;
			mDualPreviewHeight = surfaceHeight;
		}

		if (mAppData.GetEffectsState() == 1) {
			CameraLog.d( "DualCamera", "setPreviewSurfaceTexture startEffectsPreview");
		} else if (mAppData.GetEffectsState() == 3) {
			// Only a running preview (state 3) reinitializes the effect; state 1 just logs.
			_InitializeEffect(true);
		}
	}

	/**
	 * Resizes the floating preview from the horizontal delta only. It keeps the aspect ratio and
	 * limits the width to 20 to 50 percent of the screen width, with a density-based minimum
	 * height.
	 */
	public void resizeFloatingLayout(float deltaX, float deltaY)
	{
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFloatingLayout.getLayoutParams();
		double x = params.width;
		double y = params.height;
		// The ratio is reset to 1.0, so the view stays square.
		mUpperRatio = 1.0f;

		double aspectratio = mUpperRatio;
		boolean change = false;
		CameraLog.i( "DualCamera", "params.X : "+ x + " params.Y : " +y + " deltaW : " + deltaX + " deltaH : " + deltaY);
		CameraLog.i( "DualCamera", "mAspectRatio : "+ aspectratio + "  x / y  : "+x/y);

		// An inactive floating view is not resized.
		if (mFloatingLayout_setActive == false) {
			CameraLog.w( "DualCamera", "[DualCamera] [DUAL] resizeFloatingLayout() : return" );
			return;
		}

		// x : y = aspect ratio : 1.0f	
		float max_x = mActivity.getResources().getConfiguration().screenWidthDp * 
				mActivity.getResources().getDisplayMetrics().density * 0.5f;
		// For a 1080 px wide screen, max_x is 540 and min_x is 216; with ratio 1 the height limits
		// are the same.
		float max_y = (float) (max_x/ aspectratio);		

		float min_x = mActivity.getResources().getConfiguration().screenWidthDp * 
				mActivity.getResources().getDisplayMetrics().density * 0.2f;    	 

		float min_y = (float) (min_x / aspectratio);


		// The width moves by deltaX and the height follows from it; deltaY is only logged.
		x = (int)((float) x + deltaX);				
		y = (int)(x / aspectratio); /* Do not change this sequence */
		boolean locked = false;

		final int ScreenW = mActivity.getResources().getDisplayMetrics().widthPixels;
		final int ScreenH = mActivity.getResources().getDisplayMetrics().heightPixels;

		// A height under 50 dp is raised to 50 dp, and the width is rederived.
		locked = (int) (y / mActivity.getResources().getDisplayMetrics().density)< IMAGE_MINIMUM_WIDTH;
		if (locked ) {
			y = (int) ( IMAGE_MINIMUM_HEIGHT * mActivity.getResources().getDisplayMetrics().density);
			x = (int)(y * aspectratio);
		}

		// Each clamp resets both dimensions from the clamped one, so the ratio survives; the later
		// min clamps win over the max clamps.
		locked = x >= max_x;
		if ( locked ) {
			x = (int) max_x;
			y = (int)(x / aspectratio);
		}

		locked = y >=max_y;
		if ( locked ) {
			y = (int) max_y;
			x = (int)(y * aspectratio);
		}

		locked = x <= min_x;
		if ( locked) {
			x = (int) min_x;
			y = (int)(x / aspectratio);
		}

		locked = y <= min_y;
		if ( locked) {
			y = (int) min_y;
			x = (int)(y * aspectratio);
		}	
		boolean is_small = false;
		boolean is_far_Left = mFloatingLayout.getLeft() < 0? true : false;
		boolean is_far_right = mFloatingLayout.getRight() > ScreenW? true : false;			
		boolean is_far_Top = mFloatingLayout.getTop() < 0? true : false;
		boolean is_far_Bottom = mFloatingLayout.getBottom() > ScreenH? true : false;

		// is_small is true when the view sits mostly beyond one screen edge, for example a right
		// edge less than a third of the new width plus 50 px from the left.
		is_small = is_far_Left&& (mFloatingLayout.getRight() < ((x / 3.0)+50))? true : false;
		if (is_small == false) {
			is_small = is_far_Top && (mFloatingLayout.getBottom() < (y / 3.0)) ? true : false;
		}

		if (is_small == false) {
			is_small = is_far_right&& (mFloatingLayout.getLeft() > ( ScreenW -(x / 3.0) +50)) ? true : false;
		}

		if (is_small == false) {
			is_small = is_far_Bottom && (mFloatingLayout.getTop() > (ScreenH -(y / 3.0))) ? true : false;
		}

		// A shrink is rejected at such an edge, so the view cannot shrink out of reach; growing is
		// allowed.
		if (is_small == true && x < mOldFloatingWidth) {
			change = false;
		} else {				
			change = true;	
		}

		if (change)  {
			params.width =(int)x;
			params.height = (int)y;

			mFloatingLayout.setLayoutParams(params);

			// The accepted width becomes the reference for the next shrink check, and the size is
			// saved for restore.
			mOldFloatingWidth =  (int)x;				
			mFloatingLayout_width = params.width;
			mFloatingLayout_height = params.height;
		}

		{
			// The touch highlight stays until the handle's release restores the normal frame.
			mFloatingFrame.setBackgroundResource(R.drawable.edit_line_touch);
		}
	}
	protected void switchCamera() {		
		int newCameraId = 0;

		CameraLog.i( "DualCamera", "switchCamera()");

		// Switches the main position between 0 and 1 at most once until message 112, 300 ms later,
		// clears the lock.
		if (mLock == false) {
			mLock = true;

			newCameraId = mDualPreview.getMainPosition() == 0 ? 1 : 0;

			mDualPreview.setMainPosition(newCameraId);
			if (mDualPreview != null) {
				// The proxy is told the new main position; the focus icon and zoom are then
				// updated for it.
				mCameraProxy.setMainPosition(mDualPreview.getMainPosition());
				_UpdateCAFIconMode();
				// Zoom is reapplied, so each camera keeps its own value in its new role.
				setDualCameraParameters(AppData.UPDATE_PARAM_ZOOM);
			}
			
			mHandler.sendEmptyMessageDelayed(112, 300);
		}				
	}

	public void moveFloatingLayout(int leftmargin, int topmargin, float deltaX, float deltaY)
	{
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mFloatingLayout.getLayoutParams();

		int x = leftmargin;
		int y = topmargin;

		// The new margins are the touch-down margins minus the drag, so a left drag of 40 px turns
		// margin 100 into 60.
		params.leftMargin = x - (int)deltaX;
		params.topMargin = y - (int)deltaY;

		mFloatingLayout.setLayoutParams(params);
		// Hidden during the drag; the touch listener makes it visible again on release.
		mFloatingLayout.setVisibility(View.INVISIBLE);

		mFloatingLayout_leftMargin = params.leftMargin;
		mFloatingLayout_topMargin = params.topMargin;
	}

	public void moveDivideLayout(int mode, float deltaX, int min, int max)
	{
		int x = mode;
		int x_min = min;
		int x_max = max;
		// Margin out of range is ignored; with limits 100 to 900, start 500 and a left drag of 450
		// the margin would be 50 and nothing moves.
		int tmpMargin = x - (int)deltaX;

		if (tmpMargin < x_min || tmpMargin > x_max) {
			return;
		}

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mDivideLayout.getLayoutParams();

		params.leftMargin = tmpMargin;

		CameraLog.v( "DualCamera", "[DualCamera] [DUAL] moveDivideLayout : leftMargin : " + params.leftMargin);
		mDivideLayout.setLayoutParams(params);

		mDivideLayout_leftMargin = params.leftMargin;
	}

	public boolean notUsedDualPreviewArea(int posX, int posY)
	{
		boolean invalid = true;
		int menuBase = 200;
		// The menu band is the first 200 px and the shutter band the last 250 px of the frame
		// width, so for 1920 px touches above 1670 are refused.
		int shutterBase = mPreviewFrameLayout.getWidth() - 250;

		int PreviewFrame_left = mPreviewFrameLayout.getLeft();
		int PreviewFrame_right = mPreviewFrameLayout.getRight();
		int PreviewFrame_top = mPreviewFrameLayout.getTop();
		int PreviewFrame_bottom = mPreviewFrameLayout.getBottom();
		CameraLog.i( "DualCamera", "notUsedSpotFocusArea "+ posX + " , " + posY); 

		// Returns true, meaning the point may not be used, when it is in either band or outside
		// the preview frame's bounds.
		if ( posX < menuBase || posX > shutterBase) {
			CameraLog.w( "DualCamera", "[DualCamera] [DUAL] First If True");
			return invalid;
		}

		if ( posX < PreviewFrame_left|| posX > PreviewFrame_right ) {
			CameraLog.w( "DualCamera", "[DualCamera] [DUAL] Second If True");
			return invalid;	
		}

		if ( posY < PreviewFrame_top || posY > PreviewFrame_bottom ) {
			CameraLog.w( "DualCamera", "[DualCamera] [DUAL] Third If True");
			return invalid;
		}

		invalid = false;

		return invalid;
	}

	// when adjust window size, resize upper window origin preview ratio
	public void initFloatingLayout(int width, int height)
	{	
		 FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFloatingLayout.getLayoutParams();

		 // The width is kept and the height follows the given ratio, so width 400 with 1920x1080
		 // gives height 225.
		 params.height = (int)(params.width*((float)height / (float)width));
		 CameraLog.i( "DualCamera", "initFloatingLayout("+ width + ", " + height + ") ");
		 CameraLog.i( "DualCamera", "params.width = "+ params.width + ", params.height = " + params.height + ") ");
		 mFloatingLayout.setLayoutParams(params);
	}

	@Override
	public void onCaptureComplete(boolean gotoquickview ) {
	}
	
	public DualCameraManager.CameraProxy getCameraDevice() {
        return mCameraProxy;
    }

	
	private void SetFloatingViewActive(boolean active) {	
		CameraLog.v("DualCamera", "[DualCamera] [DUAL] SetFloatingViewActive() active : "
				+ active);
		// Active shows the view opaque and disables swiping; inactive makes it fully transparent.
		if (active) {
			mFloatingLayout.setAlpha(1.0f);
			mFloatingLayout_setActive = true;
			_SetSwipingEnabled(false);
		} else {
			mFloatingLayout.setAlpha(0.0f);
			mFloatingLayout_setActive = false;

			// While the frame menu is open, swiping stays off even when the view is inactive.
			if (mFrameMenuEnabled) {
				_SetSwipingEnabled(false);
			} else {
				_SetSwipingEnabled(true);
			}
		}

		// The layout control mirrors the active state.
		if (!Util.checkNull(GetLayoutControlObject())) {
			((DualLayoutControl) GetLayoutControlObject())
					.SetDualCameraFloatingViewActive(mFloatingLayout_setActive);
		}
	}
	private void releaseDualLayoutListeners() {

		CameraLog.i( "DualCamera", "releaseDualLayoutListeners()");	

		// Resize
		mResizeBtn11.setOnTouchListener(null);
		mResizeBtn12.setOnTouchListener(null);
		mResizeBtn21.setOnTouchListener(null);
		mResizeBtn22.setOnTouchListener(null);

		// Move
		mFloatingLayout.setOnTouchListener(null);			
		mFloatingLayout.removeOnLayoutChangeListener(mLayoutChangeListener);	
		mDivideLayout.setOnTouchListener(null);	
		mDivideLayout.removeOnLayoutChangeListener(mDivideLayoutChangeListener);	

	}
	
	/**
	 * Shows or clears the continuous-focus indicator as the camera reports focus moves.
	 */
	@TargetApi(16)
    private final class AutoFocusMoveCallback 	
            implements android.hardware.Camera.AutoFocusMoveCallback {
     @Override
     public void onAutoFocusMoving(boolean start, android.hardware.Camera camera) {
         // Ignore focus moves while paused, unfocused or in device states 3, 5 and 4.
         if(mActivity.mPaused || camera == null || !mActivity.hasWindowFocus() || (!mActivity.IsInCameraApp()) || mAppData.GetDeviceState() == AppData.SNAPSHOT_IN_PROGRESS || 
                 mAppData.GetDeviceState() == AppData.SWITCHING_CAMERA || mAppData.GetDeviceState() == AppData.TIMER_SHOT_IN_PROGRESS ||
                 Util.checkNull(GetLayoutControlObject()))
             return;

         // With a menu open, any focus move releases the focus indicator instead.
         if(GetLayoutControlObject().IsMenuContainerDepthAct() || GetLayoutControlObject().IsMenuContainerSubDepthAct())
         {
             GetLayoutControlObject().OnFocusRelease();
         }
         else
         {
             // Start and stop of focus mode 0 are shown only while mCameraId is 0.
             if(start == true)
             {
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
	
	/**
	 * Opens both cameras, builds the proxy, applies initial parameters and starts preview off the
	 * UI thread. The cancel flag is checked between steps, and results go to MainHandler.
	 */
	private class CameraStartUpThread extends Thread {    	
        /**
         * Volatile, so a Cancel from the UI thread is seen by run between steps.
         */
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
            // Open order follows the main position. In both orders the camera opened with id 1 is
            // the proxy's first argument and id 0 the second.
            if( mDualPreview.getMainPosition() == 0 )  {
            	// An existing proxy is reused, so a restart after preview stops skips opening.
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
    		
    		// The proxy learns which camera is main before any parameters are set.
    		if (mCameraProxy != null) {
    			mCameraProxy.setMainPosition(mDualPreview.getMainPosition());
    		}
    		
			// A failure enabling 4K posts message 7, the camera-open failure path.
			try {
                Util.Enable4kResolution(mAppData);
            } catch (Exception e) {
                // open failed
                mHandler.sendEmptyMessage(7);
                return;
            }
            _InitializeCapabilities();            

            if( mCancelled )
                return;

            // Video size first, so preview sizes match the profile, then zoom.
            setDualCameraParameters(AppData.UPDATE_PARAM_VIDEOSIZE);
            setDualCameraParameters(AppData.UPDATE_PARAM_ZOOM);
            
            // camera open done
            mHandler.sendEmptyMessage(5);
            
            if( mCancelled )
                return;
            
            // When a replaced graph exists the gate is closed, and block waits for its teardown to
            // open it, for at most 1000 ms.
            if( mOldRunner != null ) {
            	CameraLog.d("DualCamera", "mStartPreviewPrerequisiteReady close");
            	mStartPreviewPrerequisiteReady.close();
            }
            mStartPreviewPrerequisiteReady.block(1000);
            // Preview starts on this worker thread, not on the handler's thread.
            _StartPreview();
            
            // start preview done, then check the display orientation
            mHandler.sendEmptyMessage(6);
            // Message 3 starts the five-second rotation polling.
            mHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Runs UI work posted by the start-up thread, graph callbacks and timers on the constructing
     * thread.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            CameraLog.i("DualCamera", "[DualCamera] handleMessage , msg.what = "+msg.what);
            switch (msg.what) {
            
            case 1:
                SetupPreview();
                break;

            // Clearing the thread field plus the failure flag stops OnResume from retrying the
            // open.
            case 7: // camera open failed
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
                
            case AppData.HANDLE_CAMERA_OPEN_DONE: // camera open done
                CameraLog.d("DualCamera", "[DualCamera] handleMessage HANDLE_CAMERA_OPEN_DONE");
                
                // While paused the open result is ignored and the layout is not touched.
                if(mActivity.mPaused)
                    break;

                _SetPreviewFrameLayoutAspectRatio();
                _InitializeAfterDeviceOpen();                             
                
                break;
                
            case 2: // set camera parameters when idle
            	// The null check covers retry messages sent without a flag, which apply the
            	// pending bits only.
            	if( (Long)msg.obj != null) {
            		_SetCameraParametersWhenIdle(mAppData,(Long)msg.obj);
            	}
            	else {
            		_SetCameraParametersWhenIdle(mAppData,0x0);         	            		
            	}

                break;

            case 6: // start preview done
            	// The start-up thread is done once preview starts, so OnResume may start another
            	// later.
            	tCameraStartUpThread = null;
                mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
                if (ApiHelper.HAS_SURFACE_TEXTURE) {
                }
                
                // The rechecks run after preview starts, because they compare the chosen settings
                // with what the camera reports.
                _CheckCameraParametersWhiteBalance();
                _CheckCameraParametersColorEffect();
                _CameaAfterPreviewDone();      
                break;
                
            case 3: // check the display orientation for a while after resume
            	if(Util.GetDisplayRotation(mActivity) != mDisplayRotation) {
                    _SetDisplayOrientation();
            	}
    			// Polls every 100 ms until 5000 ms after resume, about 50 checks.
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
                    mHandler.removeMessages(31);
                    AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(2000);
                    GetLayoutControlObject().onCaptureComplete();
                    GetLayoutControlObject().CheckFocusState(1);
                }
                break;

            case 46:
            	_ShowErrorAndFinish(104, 0);
            	break;
                
            // Idle timeout: finishes the activity unless it is already finishing.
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
        	    Util.SetFatalPopupState(false);
        	    mActivity.finish();
        	    break;
            case 111: // hide the help layout
                mHandler.removeMessages(111);
                mHelpLayout.setVisibility(4);
                break;
        	}
        }
    }

	/**
	 * Reads back the geometry and options that _SetStatusForRecord saved, so the rebuilt layout
	 * matches the one before recording.
	 */
	public void _ReadyDualCameraLayout() {
		CameraLog.v("DualCamera","[DualCamera] [DUAL] ReadyDualCameraLayout()");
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
	
	/**
	 * Saves the layout state to AppData; _ReadyDualCameraLayout and Init read it back.
	 */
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
		// The focus indicator and its hold are cleared first, so a stale icon does not stay after
		// a switch or frame change.
		GetLayoutControlObject().FocusStop(GetLayoutControlObject().GetFocusContainerMode());
		GetLayoutControlObject().OnFocusRelease();
	    // The focus-move callback is set only for an undivided frame with the rear camera as main,
	    // and cleared otherwise.
	    if(!_IsPreviewDivided() && mDualPreview.getMainPosition() == 0)
	    	mCameraProxy.setAutoFocusMoveCallback((AutoFocusMoveCallback)mAutoFocusMoveCallback);
	    else 
	    	mCameraProxy.setAutoFocusMoveCallback(null);
	}
    
    private int _GetFramesKindindex() {
    	return mFramesKindindex;
    }

	// Frame indexes from 10 on split the preview.
	private boolean _IsPreviewDivided() {
		// Index 10 is frame kind 11 in _SetLayoutType's numbering, so divided previews are kinds
		// 11 to 13.
		return _GetFramesKindindex() >= 10;
	}
	
	@Override
	public void onMediaSoundPlay(int soundID) {
		// Plays on the sound instance created in _InitializeEffectsPreview.
		mMediaActionSound.play(soundID);
	}

	@Override
	public void onReceiveJpegPictureCallback() {
		
	}
	
	@Override
	public void SetParameter(long updateSet, int exValue) {
	}	

    /**
     * Saver thread that starts itself on construction. It stores queued images first-in,
     * first-out, wakes waiters when the queue empties, and exits only after finish sets the stop
     * flag on an empty queue.
     */
    private class ImageSaver extends Thread {
        private ArrayList<SaveRequest> mQueue;
        private boolean mStop;
        private Thumbnail mPendingThumbnail;

        public ImageSaver() {
            mQueue = new ArrayList<SaveRequest>();
            start();
        }

        @Override
        public void run() {
            while (true) {
                SaveRequest r;
                synchronized (this) {
                    // An empty queue notifies waitDone and then either exits after a stop or waits
                    // for work.
                    if (mQueue.isEmpty()) {
                        notifyAll();  // Tell waitDone to wake up.
                        if (mStop) break;
                        try {
                            wait();
                        } catch (InterruptedException ex) {
                            throw new RuntimeException();
                        }
                        continue;
                    }
                    // The request stays queued while it is stored, so waitDone cannot return
                    // before the save ends.
                    r = mQueue.get(0);
                }
                storeImage(r.data, r.title, r.loc, r.width, r.height, r.thumbnailWidth, r.orientation);
                synchronized (this) {
                    mQueue.remove(0);
                    notifyAll();
                }
            }
        }

        /**
         * Blocks until the queue is empty, then applies any pending thumbnail on the caller's
         * thread.
         */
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

        /**
         * Drains the queue, sets the stop flag, and joins, so the saver thread has ended when this
         * returns.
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
                throw new RuntimeException();
            }
        }

        private Object mUpdateThumbnailLock = new Object();
        /**
         * Takes the pending thumbnail under its lock and removes queued message 3, so a direct
         * call and the handler do not both apply it.
         */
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
                // The thumbnail file is saved even when no new thumbnail was pending.
                mActivity.SaveThumbnailToFile();
            }
        }
        
        /**
         * Writes the image with EXIF data through Storage and, when at most one request is queued,
         * prepares a thumbnail and posts message 3.
         */
        private void storeImage(byte[] data, String title, Location loc, int width, int height,
                int thumbnailWidth, int orientation) {
            int s = height > width ? width : height;
            // The EXIF ratio is the short side over the thumbnail view width, rounded up, so 1080
            // over 160 gives 7.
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
            			int s2 = (int) Math.ceil((double) (width) / (thumbnailWidth));
            			// The sample size is the highest power of two not above width over
            			// thumbnail width, rounded up: 1920 over 160 gives 12, so 8.
            			int sampleSize = Integer.highestOneBit(s2);
            			Thumbnail thumbnail = Thumbnail.CreateThumbnail(data, orientation, sampleSize, uri);
            			synchronized (mUpdateThumbnailLock) {
            				mPendingThumbnail = thumbnail;
            				mCaptureHandler.sendEmptyMessage(3);
            			}
            		}
            		// The new picture URI is broadcast after the thumbnail is queued; any
            		// exception here is logged and rethrown as a RuntimeException.
            		Util.BroadcastNewPicture(mActivity, uri);
            	} catch (Exception e) {
            		CameraLog.e("DualCamera", "Exception while compressing image.", e);
            		throw new RuntimeException();
            	}
            }
        }
    }
    
	/**
	 * Fields of one queued save, matching the arguments of storeImage.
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

	/**
	 * Registered on both cameras at each preview start; the second callback since the last reset
	 * unblocks keys and finishes the UI setup.
	 */
	protected class OneShotPreviewCallback
	implements android.hardware.Camera.PreviewCallback, android.hardware.Camera.OnZoomChangeListener {
	    @Override
	    public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
	    	CameraLog.d("DualCamera","OneShotPreviewCallback");
	    	
	        isPreviewStart++;
	        if(isPreviewStart>=2)
	        {
	            if(!Util.checkNull(GetLayoutControlObject())) {
	            	GetLayoutControlObject().SetFocusPreview(mPreviewFrameLayout, mDisplayOrientation);
	            }
              
	            // Keys blocked since Init or resume are released here.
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
		    	    	// Zoom listeners go on both cameras only after preview runs; failures are
		    	    	// logged.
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

		    	// The overlay frame is reapplied after each start, so a rebuilt graph shows the
		    	// chosen frame.
		    	setFrame(mFramesKindindex);

		    	_SetHelpVisible();
	        }
	    }
	
	    @Override
	    public void onZoomChange(int value, boolean stopped,
	            android.hardware.Camera camera) {

	        // The reported value is stored as the main zoom at position 0 and as the sub zoom
	        // otherwise, whichever camera reported it.
	        if( mCameraProxy.getMainPosition() == 0 )
	        	mAppData.setZoomValue(value);
	        else
	        	mAppData.setZoomValueSub(value);
	    }
	}	
}
