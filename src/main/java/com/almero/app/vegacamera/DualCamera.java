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

/**
 * Drives a dual-camera screen and listens for its camera errors, face detection, preview gestures,
 * capture completion and dual recording events. Main and front previews have separate surface
 * textures.
 */
public class DualCamera implements ICamera, IOperInterface, CameraErrorCb.CameraErrorCbListener,
        android.hardware.Camera.FaceDetectionListener, PreviewGestures.Listener, ICapture.CaptureCompleteListener,
        DualRecord.Listener {
    private static final String TAG = "DualCamera";

    private GraphEnvironment mGraphEnv;
    private MediaActionSound mMediaActionSound;
    private android.hardware.Camera mUpperCamera;

    protected ActivityBase mActivity = null;
    protected View mRootView = null;
    protected AppData mAppData = null;

    private DualCameraManager.CameraProxy mCameraProxy = null;
    private CamcorderProfile mProfile = null;
    private DualPreviewManager mDualPreview = null;
    private int isPreviewStart = 0;

    private SurfaceTexture mSurfaceTexture = null;
    private SurfaceTexture mMainSurfaceTexture = null;
    private SurfaceTexture mFrontSurfaceTexture = null;

    private boolean mDualCameraSwitch = false;

    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    private int mDisplaydh = 0;
    private int mDisplaydw = 0;

    /**
     * Each preview size starts at 1920x1080, a 16:9 ratio.
     */
    private int mDualPreviewWidth = 1920;
    private int mDualPreviewHeight = 1080;

    private float mPreviewRatio = 0;

    private int mMainPreviewWidth = 1920;
    private int mMainPreviewHeight = 1080;

    private int mFrontPreviewWidth = 1920;
    private int mFrontPreviewHeight = 1080;

    private float mTextureWidth = 0;
    private float mTextureHeight = 0;
    private float mTextureX = 0;
    private float mTextureY = 0;
    private float mDivideX = 0;

    private int mGraphId = -1;
    private GraphRunner mRunner = null;
    private GraphRunner mOldRunner = null;

    private FrameLayout mDualLayout = null;

    private FrameLayout mFloatingLayout = null;
    private ImageView mFloatingFrame = null;
    private ImageButton mResizeBtn11 = null;
    private ImageButton mResizeBtn12 = null;
    private ImageButton mResizeBtn21 = null;
    private ImageButton mResizeBtn22 = null;
    /**
     * All four floating-layout geometry values start at -1 until real values are recorded.
     */
    private int mFloatingLayout_leftMargin = -1;
    private int mFloatingLayout_topMargin = -1;
    private int mFloatingLayout_width = -1;
    private int mFloatingLayout_height = -1;
    private int mOldFloatingWidth = -1;

    private boolean mFloatingLayout_setActive = false;
    private boolean mFloatingLayout_moved = false;
    private boolean mOnMenuSubDepthAct = false;

    private RelativeLayout mDivideLayout = null;
    private int mDivideLayout_leftMargin = -1;
    private ImageView mDivideTopBtn = null;
    public static final int DIVIDE_MARGIN_OFFSET = 42;

    private RotateLayout RlSwitchIcon = null;
    private RotateLayout mHelpLayout = null;
    private boolean mHelpEnable = false;
    public static final int FLOATING_AREA_H_OFFSET = 50;

    private boolean mLock = false;

    private int mDualLayoutOrientation = -1;
    private ILayoutControl mDualLayoutControl = null;

    /**
     * These minimums are static, so they are shared by all instances, and not final, so they can
     * be changed at run time.
     */
    static private float IMAGE_MINIMUM_WIDTH = 50;
    static private float IMAGE_MINIMUM_HEIGHT = 50;

    private CameraStartUpThread tCameraStartUpThread = null;

    private ContentResolver mContentResolver = null;

    private FileInputStream mFIS = null;

    /**
     * The table references are final but their contents are not, and being static they are shared
     * by every instance of this class.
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

    protected ICapture mCapture = null;

    protected int iCaptureMode;

    protected IOperInterface mCameraPInterface = null;

    /**
     * These are message codes. Each value must stay unique so a message cannot be taken for
     * another.
     */
    private static final int SETUP_PREVIEW = 1;
    private static final int RESTART_CAPTURE = 2;
    private static final int UPDATE_THUMBNAIL = 3;
    private static final int DUAL_HELP_TEXT_VISIBLE = 111;
    private static final int CLICK_DELAY_TIME = 112;

    private android.hardware.Camera.Parameters mInitialParams = null;

    private PreviewGestures mPreviewGestures = null;

    protected PreviewFrameLayout mPreviewFrameLayout = null;

    private DualRecord mDualRecord = null;

    private DualCameraRes mDualCameraRes = null;

    private boolean mAeLockSupported = false;
    private boolean mAwbLockSupported = false;
    private boolean mCameraDisabled = false;

    private boolean mFocusAreaSupported = false;
    private boolean mMeteringAreaSupported = false;

    private boolean mOpenCameraFail = false;
    private boolean mPreviewSizeChanged = false;

    private boolean mShotMode = false;

    private boolean mkeyABlock = false;

    private boolean mSkipFlingAfterRecord = false;
    private boolean mFrameMenuEnabled = false;

    private int mCameraId = 0;
    private int mCameraDisplayOrientation = 0;
    protected int mDisplayOrientation = 0;
    private int mDisplayRotation = 0;
    /**
     * Holds ORIENTATION_UNKNOWN (-1) until the first orientation reading arrives, so code using it
     * must handle that value.
     */
    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    protected int mOrientationCompensation = 0;
    private long mOnResumeTime = 0;
    private long mUpdateSet = 0;

    private long mAttachWidth = -1;
    private long mAttachHeight = -1;

    protected int mFramesKindindex = 0;

    private boolean mUpperOnOff = true;

    private RotateProgressDialog mEffectedDialog = null;

    private double mUpperRatio = 1.0d;

    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

    /**
     * This is null when ApiHelper.HAS_AUTO_FOCUS_MOVE_CALLBACK is false, so every use must check
     * for null before passing it to the camera.
     */
    private final Object mAutoFocusMoveCallback = ApiHelper.HAS_AUTO_FOCUS_MOVE_CALLBACK ? new AutoFocusMoveCallback()
            : null;

    private final CameraErrorCb mErrorCallback = new CameraErrorCb();

    /**
     * Android's ConditionVariable starts closed, so anything that blocks on it waits until open()
     * is called.
     */
    private final ConditionVariable mStartPreviewPrerequisiteReady = new ConditionVariable();
    private final OneShotPreviewCallback mOneShotPreviewCallback = new OneShotPreviewCallback();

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

    private final Handler mCaptureHandler;

    private ImageSaver mImageSaver;

    private final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean focused, android.hardware.Camera camera) {
            // Focus results are acted on only while the activity is running, the camera is
            // non-null and the window has focus. If the window has lost focus, the focus indicator
            // is stopped instead, provided a layout control exists. If the activity is paused or
            // the camera is null while the window still has focus, the result is dropped with no
            // UI change.
            if (!mActivity.mPaused && camera != null && mActivity.hasWindowFocus()) {
                if (focused) {
                    CameraLog.v(TAG, "AutoFocusCallback true");
                } else {
                    CameraLog.v(TAG, "AutoFocusCallback false");
                }
                AutoFocusDonePerformTest();
                setFocusCallback(focused);
            } else if (!mActivity.hasWindowFocus() && GetLayoutControlObject() != null) {
                // Focus result arrived without window focus: stop the focus indicator
                GetLayoutControlObject().FocusStop(GetLayoutControlObject().GetFocusContainerMode());
            }
        }
    }
}
