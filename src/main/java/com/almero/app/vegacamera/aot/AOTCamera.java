/*
 * Runs a small camera session inside a layout supplied by the hosting service. It opens a camera,
 * through VendorCamera's AOT entry points when they exist, shows preview on a TextureView, and
 * saves each shot as a JPEG that is media-scanned and briefly shown as a review image. The service
 * calls onCreateCamera, onResumeCamera, onPauseCamera and onDestroyCamera, and the camera itself
 * is opened once the texture becomes available. A shot runs from the shutter click to doSnap,
 * optionally waits for autofocus, then goes to ImageSaver.capture, the JPEG callback and
 * storeImage. From there VISIBLE_REVIEW shows the review, RESTART_PREVIEW follows a second later,
 * and the first preview frame restores the controls. mStatus, mFocusState and mPreviewing are
 * shared by these callbacks and gate each step, and fatal conditions go to the service as a
 * numeric code.
 */
package com.almero.app.vegacamera.aot;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.VendorCamera;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.bridge.common.ApiHelper;
import com.almero.app.vegacamera.callback.CameraErrorCb;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.hardware.CameraAppCrashException;
import com.almero.app.vegacamera.hardware.CameraDisabledException;
import com.almero.app.vegacamera.hardware.CameraHardwareException;
import com.almero.app.vegacamera.preference.ComboPreferences;
import com.almero.app.vegacamera.preference.VolatileData;
import com.almero.app.vegacamera.ui.RotateImageView;
import com.almero.app.vegacamera.util.AudioManagerImpl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements every listener itself, so view clicks, texture lifecycle, shutter button events,
 * camera errors and scanner events all arrive here and work on the same fields.
 */
public class AOTCamera implements View.OnClickListener, TextureView.SurfaceTextureListener,
        AOTShutterButton.OnAOTShutterButtonListener, CameraErrorCb.CameraErrorCbListener,
        MediaScannerConnection.MediaScannerConnectionClient {
    private static String TAG = "AOTCamera";

    private Context mContext;
    private AOTCameraService mAOTCameraService;

    private TextureView mTexture;
    private SurfaceTexture mSurfaceTexture = null;
    private RotateImageView mSwitchBtn;
    protected Camera mCameraDevice;
    private RotateImageView mFlashBtn;
    private AOTShutterButton mShutterBtn;
    private RotateImageView mShuttericon;
    private ContentResolver mContentResolver;
    private Camera.Parameters mParameters;
    private ImageSaver mImageSaver = null;
    private AOTLayout mRootView;
    private BitmapImageView mReviewImageView;
    /**
     * IDLE once startPreview has run, SNAPSHOT_IN_PROGRESS from onSnap until the next
     * startPreview; click, focus and snap handlers return early while a snapshot is in progress.
     */
    private int mStatus;
    /**
     * Space reported by Storage.GetAvailableStorage(true) less a fixed reserve, set in
     * calculatePicturesRemaining; canTakePicture allows a shot only when this is above zero.
     */
    private long mPicturesRemaining;
    /**
     * Set by onPauseCamera and cleared by onResumeCamera; startPreview, onSnap, both shutter
     * button handlers and the JPEG callback return early while it is true.
     */
    private boolean mPausing;
    private ComboPreferences comboPreference;
    private DeviceAllowedObserver mDevAllowedObserver;
    /**
     * One VolatileData per camera, built once by _CreateVolatileData and bound to the current
     * camera id through comboPreference.
     */
    private ArrayList<VolatileData> alVolatileData;
    private MyOrientationListner mOrientationListener;
    private final ShutterCallback mShutterCallback = new ShutterCallback();
    private final RawPictureCallback mRawPictureCallback = new RawPictureCallback();
    private final JpepPictureCallback mJpepPictureCallback = new JpepPictureCallback();
    private final CameraErrorCb mErrorCallback = new CameraErrorCb();
    private final PreviewCallback mPreviewCallback = new PreviewCallback();
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    private Handler mHandler = new MainHandler();
    private MediaScannerConnection mScannerConnection = null;
    /**
     * Device orientation rounded by Util.RoundOrientation, -1 until the first sensor reading;
     * capture passes it to Util.SetRotationParameter.
     */
    private int mOrientation = -1;
    /**
     * Last sum of device orientation and display rotation pushed to the rotating icons, so
     * setOrientationIcon runs only when that sum changes.
     */
    private int mOrientationCompensation = 0;
    private int mDisplayRotation = 0;
    private String mFlashMode;
    /**
     * True after startPreview and false after stopPreview or takePicture; onSnap refuses to
     * capture while it is false.
     */
    private boolean mPreviewing = false;
    private int mCameraID = 0;
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    private String pictureSize;
    /**
     * Flash modes in cycle order auto, on, off, torch; mFlashModeIndex points into this list and
     * toggleFlashMode wraps it back to 0 past the end.
     */
    private ArrayList<String> mFlashModeList = null;
    private int mFlashModeIndex = 0;
    /**
     * Set by storeImage to bucket name plus file name and read by onMediaScannerConnected as the
     * path to scan.
     */
    private String lastFilePath = null;
    /**
     * Guards the single unregisterReceiver in onPauseCamera, so a second pause does not unregister
     * again.
     */
    private boolean mDidRegister = false;

    private static final int IDLE = 1;
    private static final int SNAPSHOT_IN_PROGRESS = 2;

    private static final int FOCUS_NOT_STARTED = 0;
    private static final int FOCUSING = 1;
    private static final int FOCUS_SUCCESS = 2;
    private static final int FOCUS_FAIL = 3;
    /**
     * Marks a shot requested while focus was still running; AutoFocusCallback takes the picture
     * once the focus result arrives.
     */
    private static final int FOCUSING_SNAP_ON_FINISH = 4;

    /**
     * Message codes for MainHandler; removeMessages cancels all three.
     */
    private static final int RESTART_PREVIEW = 100;
    private static final int OBSERVE_CAMERA_DEVICE = 101;
    private static final int VISIBLE_REVIEW = 102;

    private int mFocusState = FOCUS_NOT_STARTED;
    /**
     * The mode setFocusMode applies; setAutoFocusMode and updateDefaultFocusMode only change this
     * field, so each needs a later setFocusMode or setParameters to reach the camera.
     */
    private String mFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
    private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();

    private static final int CURRENT_CAMERA_MAIN = 0;
    private static final int CURRENT_CAMERA_FRONT = 1;
    private static final int LOWBATTERY_VALUE_5 = 5;

    private Bitmap mReviewBitmap = null;

    /**
     * One receiver serves all four filters registered in createIntentFilter; it branches on the
     * action and does nothing for scanner and ringer actions or a null action.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null) {

            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_EJECT)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {

                checkStorage();
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)
                    || action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {

            } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // A level at or below LOWBATTERY_VALUE_5 reports code 104, the same check
                // onCreateCamera makes before it builds anything.
                int batteryLevel = Util.GetBatteryLevel(context);

                if (batteryLevel <= LOWBATTERY_VALUE_5) {
                    showCameraErrorAndFinish(104);
                }
            } else if (action.equals("android.media.RINGER_MODE_CHANGED")) {

            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen off releases the camera and stops orientation updates; screen on reopens
                // it through startCamera, which also starts preview.
                closeCamera();

                if (mOrientationListener != null) {
                    mOrientationListener.disable();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                startCamera();

                if (mOrientationListener != null) {
                    mOrientationListener.enable();
                }
            }
        }
    };

    /**
     * Only stores its collaborators; no view or camera work happens until onCreateCamera.
     */
    public AOTCamera(Context context, AOTCameraService Service,
            AOTLayout rootview) {
        CameraLog.i(TAG, "[AOTCamera]AOTCamera");
        mContext = context;
        mAOTCameraService = Service;
        mRootView = rootview;
    }

    public View getAOTCameraView() {
        return mRootView;
    }

    public void setAOTCameraView(AOTLayout rootview) {
        mRootView = rootview;
    }

    /**
     * All calls to the service's showAOTErrorNFinish in this class go through here, passing the
     * numeric code unchanged.
     */
    private void showCameraErrorAndFinish(int stateID) {
        mAOTCameraService.showAOTErrorNFinish(stateID);
    }

    /**
     * When the battery is at or below the threshold nothing is set up. Otherwise order matters:
     * createContentView sets mContentResolver, which checkFotaDevLocked and
     * registerFotaDevObserver need, and _CreateConfiguration builds comboPreference, which
     * checkStorage reads through updateStorageHint. The camera is not opened here but from
     * onSurfaceTextureAvailable.
     */
    public void onCreateCamera() {
        CameraLog.i(TAG, "[AOTCamera]OnCreateCamera()");

        if (Util.GetBatteryLevel(mContext) <= LOWBATTERY_VALUE_5) {
            showCameraErrorAndFinish(104);
        } else {
            createContentView();
            _CreateConfiguration();

            AOTUtil.SetImageFlileNamer(mContext);

            CameraFeatures.Initialize(mContext);

            checkStorage();
            createIntentFilter();

            checkFotaDevLocked();
            registerFotaDevObserver();
        }
    }

    /**
     * Looks up each control in mRootView and attaches this object as its listener, with focus
     * turned off on the buttons. The orientation listener is created on the first call only and
     * enabled on each call.
     */
    public void createContentView() {
        CameraLog.i(TAG, "[AOTCamera]createContentView");

        mTexture = (TextureView) mRootView
                .findViewById(R.id.aot_camera_preview);
        mTexture.setSurfaceTextureListener(this);

        mContentResolver = mContext.getContentResolver();
        mImageSaver = new ImageSaver();

        mSwitchBtn = (RotateImageView) mRootView
                .findViewById(R.id.aot_switchBtn);
        mSwitchBtn.setOnClickListener(this);
        mSwitchBtn.setFocusable(false);
        mSwitchBtn.setFocusableInTouchMode(false);

        mFlashBtn = (RotateImageView) mRootView.findViewById(R.id.aot_flashBtn);
        mFlashBtn.setOnClickListener(this);
        mFlashBtn.setFocusable(false);
        mFlashBtn.setFocusableInTouchMode(false);

        mShuttericon = (RotateImageView) mRootView
                .findViewById(R.id.aot_shutterIcon);

        mShutterBtn = (AOTShutterButton) mRootView
                .findViewById(R.id.aot_shutterBtn);
        mShutterBtn.setOnAOTShutterButtonListener(this);
        mShutterBtn.setFocusable(false);
        mShutterBtn.setFocusableInTouchMode(false);

        mReviewImageView = (BitmapImageView) mRootView
                .findViewById(R.id.camera_review_image);
        mReviewImageView.setFocusable(false);
        mReviewImageView.setFocusableInTouchMode(false);
        // Recycles any review bitmap still held from an earlier set of views before the new review
        // view is used.
        initializeReviewImageBitmap();

        if (mOrientationListener == null)
            mOrientationListener = new MyOrientationListner(mContext);

        mOrientationListener.enable();
    }

    /**
     * Detaches this object from each control, so no click reaches a torn-down session, and drops
     * the resolver and image saver; onScanCompleted copes with the null saver. mReviewImageView is
     * not cleared here, so the recycle below still has a view to reset.
     */
    public void destroyAllView() {
        if (mTexture != null)
            mTexture.setSurfaceTextureListener(null);
        mTexture = null;

        if (mSwitchBtn != null)
            mSwitchBtn.setOnClickListener(null);
        mSwitchBtn = null;

        if (mFlashBtn != null)
            mFlashBtn.setOnClickListener(null);
        mFlashBtn = null;

        if (mShutterBtn != null)
            mShutterBtn.setOnAOTShutterButtonListener(null);
        mShutterBtn = null;

        mContentResolver = null;
        mImageSaver = null;

        initializeReviewImageBitmap();

        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        mOrientationListener = null;
    }

    /**
     * Builds one entry per camera on the first call; later calls return without change.
     */
    private void _CreateVolatileData() {
        int iNumberOfCameras = Camera.getNumberOfCameras();

        if (alVolatileData == null) {
            alVolatileData = new ArrayList<VolatileData>();

            for (int i = 0; i < iNumberOfCameras; i++) {
                alVolatileData.add(new VolatileData());
            }
        } else
            return;
    }

    private ArrayList<VolatileData> _GetVolatilData() {
        return alVolatileData;
    }

    private void _DestroyVolatileData() {
        if (alVolatileData != null) {
            alVolatileData.clear();
            alVolatileData = null;
        }
    }

    /**
     * Reads the preferred camera id and binds comboPreference's local store and volatile entry to
     * it. It uses Storage.DEFAULT_INTERNAL_DIR when no directory is set and restores the saved
     * flash mode index. _CreateFlashModeList must run before _GetFlashModeListIndex, which returns
     * 0 while the list is null.
     */
    private void _CreateConfiguration() {
        CameraLog.i(TAG, "[AOTCamera] _CreateConfiguration()");

        _CreateVolatileData();

        comboPreference = new ComboPreferences(mContext);
        CameraSettings.UpgradeGlobalPreferences(comboPreference.GetGlobal());

        if (Storage.GetDirPath() == null) {
            Storage.SetDirPath(Storage.DEFAULT_INTERNAL_DIR);
        }

        mCameraID = CameraSettings.ReadPreferredCameraId(comboPreference);

        comboPreference.SetLocalId(mContext, mCameraID);
        comboPreference.SetVolatileDataIdx(_GetVolatilData(), mCameraID);

        pictureSize = CameraSettings.ReadPreferredPictureSize(comboPreference);

        _CreateFlashModeList();
        mFlashMode = CameraSettings.GetPreference(comboPreference,
                "pref_flash_mode_camera",
                mContext.getString(R.string.pref_flash_mode_camera_default));
        mFlashModeIndex = _GetFlashModeListIndex(mFlashMode);
    }

    /**
     * Registers the same receiver four times with different filters; the single unregisterReceiver
     * in onPauseCamera removes all of them, because Android drops a receiver from every filter at
     * once.
     */
    private void createIntentFilter() {
        // Register for battery intent broadcasts.
        IntentFilter batteryIntent = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        if (mReceiver != null) {
            mContext.registerReceiver(mReceiver, batteryIntent);
        }

        IntentFilter intentFilter = new IntentFilter(
                Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media mount and scanner broadcasts carry a file: URI, so without this scheme the filter
        // would not match them.
        intentFilter.addDataScheme("file");

        if (mReceiver != null) {
            mContext.registerReceiver(mReceiver, intentFilter);
        }

        IntentFilter audioIntentFilter = new IntentFilter(
                "android.media.RINGER_MODE_CHANGED");
        if (mReceiver != null) {
            mContext.registerReceiver(mReceiver, audioIntentFilter);
        }

        IntentFilter screenOffFilter = new IntentFilter(
                Intent.ACTION_SCREEN_OFF);
        screenOffFilter.addAction(Intent.ACTION_SCREEN_ON);
        if (mReceiver != null) {
            mContext.registerReceiver(mReceiver, screenOffFilter);
        }
        mDidRegister = true;
    }

    /**
     * Hides the flash button on the front camera or when the device does not list the mode;
     * otherwise it picks the icon for the mode and shows it. mParameters must already be read from
     * the camera. The button is looked up again when destroyAllView has cleared the field.
     */
    private void setCameraFlashChangeResource(String flashmode) {

        List<String> supportedFlash = mParameters.getSupportedFlashModes();
        CameraLog
                .i(TAG, "[Camera] CameraFlshChangeResource() :: flashMode = "
                        + flashmode);
        CameraLog.i(TAG,
                "[Camera] CameraFlshChangeResource() :: supportedFlash = "
                        + supportedFlash);

        if (mFlashBtn == null) {
            mFlashBtn = (RotateImageView) mRootView
                    .findViewById(R.id.aot_flashBtn);
        }

        if (!Util.IsSupported(flashmode, supportedFlash)
                || mCameraID == CURRENT_CAMERA_FRONT) {
            if (mFlashBtn != null) {
                mFlashBtn.setVisibility(View.GONE);
            }
        } else {
            if (flashmode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                if (mFlashBtn != null) {
                    mFlashBtn.setImageResource(R.drawable.aot_flash_auto_btn);
                }
            } else if (flashmode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                if (mFlashBtn != null) {
                    mFlashBtn.setImageResource(R.drawable.aot_flash_on_btn);
                }
            } else if (flashmode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                if (mFlashBtn != null) {
                    mFlashBtn.setImageResource(R.drawable.aot_flash_off_btn);
                }
            } else if (flashmode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                if (mFlashBtn != null) {
                    mFlashBtn.setImageResource(R.drawable.aot_flash_torch_btn);
                }
            }

            if (mFlashBtn != null) {
                mFlashBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only clears mPausing; the views, receivers and observer torn down by onPauseCamera are built
     * again only by onCreateCamera.
     */
    public void onResumeCamera() {
        CameraLog.i(TAG, "[AOTCamera]OnResumeCamera()");
        mPausing = false;
    }

    /**
     * unregisterFotaDevObserver needs mContentResolver, so it has to run before destroyAllView
     * clears that field, or the observer would stay registered. The camera is not released here.
     */
    public void onPauseCamera() {
        CameraLog.i(TAG, "[AOTCamera]onPauseCamera()");
        mPausing = true;

        if (mDidRegister) {
            if (mReceiver != null) {
                mContext.unregisterReceiver(mReceiver);
            }

            mDidRegister = false;
        }

        resumeAudioPlay();
        unregisterFotaDevObserver();
        destroyAllView();
    }

    /**
     * Cancels pending handler work first, so no RESTART_PREVIEW or presence poll fires against a
     * released camera, then releases the camera and the per-session lists.
     */
    public void onDestroyCamera() {
        CameraLog.i(TAG, "[AOTCamera] OnDestroyCamera()");

        removeMessages();

        closeCamera();
        _ReleaseFlashModeList();
        _DestroyVolatileData();
    }

    public void removeMessages() {
        mHandler.removeMessages(VISIBLE_REVIEW);
        mHandler.removeMessages(OBSERVE_CAMERA_DEVICE);
        mHandler.removeMessages(RESTART_PREVIEW);
    }

    /**
     * A value of 0 in the secure setting camera_on reports code 102. A missing setting counts as
     * allowed, because CheckDeviceAllowed starts from 1.
     */
    private void checkFotaDevLocked() {
        if (CheckDeviceAllowed() == 0) {
            showCameraErrorAndFinish(102);
        }
    }

    private int CheckDeviceAllowed() {
        int devEnabled = 1;

        try {
            devEnabled = Settings.Secure.getInt(mContentResolver,
                    "camera_on");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return devEnabled;
    }

    /**
     * Registers only when no observer is held; the observer repeats the same check whenever
     * camera_on changes, so the session can end while it is running.
     */
    private void registerFotaDevObserver() {
        if (mDevAllowedObserver == null) {
            mDevAllowedObserver = new DeviceAllowedObserver();

            mContentResolver.registerContentObserver(
                    Settings.Secure
                            .getUriFor("camera_on"),
                    false, mDevAllowedObserver);
        }
    }

    private void unregisterFotaDevObserver() {
        if (mDevAllowedObserver != null && mContentResolver != null) {
            mContentResolver.unregisterContentObserver(mDevAllowedObserver);
            mDevAllowedObserver = null;
        }
    }

    /**
     * The Handler built in the constructor uses the creating thread's looper, so onChange is
     * delivered on that thread.
     */
    private class DeviceAllowedObserver extends ContentObserver {
        public DeviceAllowedObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            checkFotaDevLocked();
        }
    }

    /**
     * Returns without checking when ApiHelper reports the API is absent; otherwise passing null to
     * getCameraDisabled asks whether any device admin has disabled the camera.
     */
    @TargetApi(14)
    private static void ThrowIfCameraDisabled(Context context)
            throws CameraDisabledException {
        if (!ApiHelper.HAS_GET_CAMERA_DISABLED) {
            return;
        }

        DevicePolicyManager dpm = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);

        if (dpm.getCameraDisabled(null)) {
            throw new CameraDisabledException();
        }
    }

    /**
     * Opens only when no camera is held and the low four bits of VendorCamera.isRunning() are
     * zero; otherwise it reports 113 instead of throwing. A missing openAOT method falls back to
     * Camera.open, and a RuntimeException from openAOT is rethrown as CameraAppCrashException.
     * After opening it caches the parameters and starts the 100 ms presence poll, which from then
     * on expects those bits to be non-zero.
     */
    private void openCamera() throws CameraHardwareException,
            CameraAppCrashException, CameraDisabledException {
        ThrowIfCameraDisabled(mContext);

        if (mCameraDevice == null && (VendorCamera.isRunning() & 0xF) == 0) {
            try {
                mCameraDevice = VendorCamera.openAOT(mCameraID);
                CameraLog.e(TAG, "Camera.openAOT");
            } catch (NoSuchMethodError e) {
                // Fall back to the regular open when the AOT entry point is missing
                mCameraDevice = Camera.open(mCameraID);
                CameraLog.e(TAG, "Camera.open");
            } catch (RuntimeException e) {
                throw new CameraAppCrashException(e);
            }

            mParameters = mCameraDevice.getParameters();

            mHandler.sendEmptyMessageDelayed(OBSERVE_CAMERA_DEVICE, 100);

        } else {
            showCameraErrorAndFinish(113);
        }
    }

    /**
     * Clears pending messages, including the presence poll, and stops preview before release. Both
     * ends of the error callback are unhooked first, so a late error does not reach this object
     * after the camera is gone. A missing releaseAOT method falls back to release(), matching
     * openCamera.
     */
    public void closeCamera() {
        CameraLog.d(TAG, "closeCamera");

        removeMessages();
        stopPreview();

        if (mCameraDevice != null) {
            mCameraDevice.setErrorCallback(null);
            mErrorCallback.setCbListener(null);
            try {
                VendorCamera.releaseAOT(mCameraDevice);
            } catch (NoSuchMethodError e) {
                mCameraDevice.release();
            }
            mCameraDevice = null;
            // Static flag shared with the service; cleared only when a camera was actually
            // released.
            AOTCameraService.CameraStarted = false;
        }
    }

    /**
     * Returns at once when no camera is open, which is what happens after startCamera's open
     * failed. On completion mStatus is IDLE and touch is enabled again, ending any snapshot begun
     * in onSnap.
     */
    public void startPreview() {
        CameraLog.i(TAG, "[AOTCamera]startPreview");

        if (mPausing || mCameraDevice == null)
            return;

        int result = 0;
        Camera.getCameraInfo(mCameraID, mCameraInfo);
        // Display orientation uses the standard camera formula, the front branch also undoing the
        // mirrored preview. Example: a back camera mounted at 90 with display rotation 0 gives (90
        // - 0 + 360) % 360 = 90; a front camera at 270 with rotation 90 gives (360 - 360 % 360) %
        // 360 = 0.
        int degrees = mAOTCameraService.getDisplayRotation();

        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = ((360 - (mCameraInfo.orientation + degrees) % 360) % 360);
        } else {
            result = ((mCameraInfo.orientation - degrees) + 360) % 360;
        }

        // The one-shot callback fires on the first frame only and restores the controls hidden at
        // capture; each startPreview arms it again.
        mCameraDevice.setOneShotPreviewCallback(mPreviewCallback);
        mCameraDevice.setErrorCallback(mErrorCallback);
        mErrorCallback.setCbListener(this);
        mCameraDevice.setDisplayOrientation(result);

        // Parameters are pushed before the texture is attached and preview started, so a new
        // picture or preview size takes effect with this preview.
        setParameters();

        try {
            mCameraDevice.setPreviewTexture(mSurfaceTexture);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Stops a running preview first, so this method can be reached from restart paths while
        // preview is still on.
        if (mPreviewing) {
            stopPreview();
        }

        try {
            CameraLog.i(TAG, "[AOTCamera]mCameraDevice.startPreview()");
            mCameraDevice.startPreview();
        } catch (Throwable ex) {
            closeCamera();
            CameraLog.e(TAG, "[AOTCamera]startPreview fail");
        }

        mPreviewing = true;
        mStatus = IDLE;
        mRootView.setTouchEnabled(true);
    }

    /**
     * Only starts preview when a texture is present; exceptions from startPreview are discarded
     * here.
     */
    public void restartPreview() {
        CameraLog.i(TAG, "restartPreview");
        if (mPreviewing) {
            stopPreview();
        }

        if (mSurfaceTexture != null) {
            try {
                startPreview();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Stopping preview also ends autofocus, so the focus state goes back to FOCUS_NOT_STARTED and
     * doSnap captures at once on the next click.
     */
    public void stopPreview() {
        CameraLog.i(TAG, "stopPreview");
        if (mCameraDevice != null && mPreviewing) {
            clearFocusState();
            mCameraDevice.stopPreview();
            mPreviewing = false;
        }
    }

    /**
     * Reloads parameters from the camera so the values below start from the device's current
     * state. setPictureSize may push and reload them when the preview size changes, and
     * setFlashMode and setFocusMode push as well, so the camera gets several setParameters calls
     * in a row.
     */
    private void setParameters() {
        mParameters = mCameraDevice.getParameters();

        setPictureSize(mParameters);
        setFlashMode();
        updateDefaultFocusMode();
        setFocusMode();

        CameraLog.d(TAG, "[AOTCamera]setFlashMode : " + mFlashMode);

        mCameraDevice.setParameters(mParameters);
    }

    /**
     * With no pref_setting_picture_size stored, CameraSettings chooses an initial size; otherwise
     * the saved size is matched against the supported list. Both paths end in resizePreview, which
     * reads mParameters, so the argument has to be that same object, as setParameters passes it.
     */
    private void setPictureSize(Camera.Parameters mparameters) {
        String pictureSize = comboPreference.getString(
                "pref_setting_picture_size", null);

        if (pictureSize == null) {
            CameraSettings.InitialCameraPictureSize(mContext, mparameters);
        } else {
            List<Camera.Size> supported = mparameters.getSupportedPictureSizes();
            CameraLog.d(
                    TAG,
                    "[AOTCamera]setPictureSize pictureSize supported = "
                            + mparameters.get("picture-size-values"));
            CameraLog.d(TAG,
                    "[AOTCamera]setPictureSize pictureSize : " + pictureSize);
            CameraSettings.SetCameraPictureSize(pictureSize, supported,
                    mparameters);
        }
        resizePreview();
    }

    /**
     * Chooses the preview size whose aspect ratio matches the picture size, with the root view
     * height as target. Example: a 4000x3000 picture gives 4000 / 3000 ≈ 1.33, and the layout
     * takes that ratio even when no preview size is found. The camera is updated and re-read only
     * when the chosen size differs from the current one.
     */
    private void resizePreview() {
        CameraLog.i(TAG, "[AOTCamera]resizePreview");

        if (mParameters != null) {
            Camera.Size size = mParameters.getPictureSize();
            double aspctRatio = (double) size.width / size.height;

            List<Camera.Size> sizes = mParameters.getSupportedPreviewSizes();
            Camera.Size optimalSize = Util.GetOptimalPreviewSize(
                    mRootView.getHeight(), sizes, aspctRatio);

            if (optimalSize != null) {
                Camera.Size original = mParameters.getPreviewSize();
                CameraLog
                        .d(TAG,
                                "[Camera] mParameters.getPreviewSize() = "
                                        + mParameters.get("preview-size"));

                if (!original.equals(optimalSize)) {
                    CameraLog.d(TAG,
                            "[Camera] setPreviewSize() : width = "
                                    + optimalSize.width + " height = "
                                    + optimalSize.height);
                    mParameters.setPreviewSize(optimalSize.width,
                            optimalSize.height);

                    mCameraDevice.setParameters(mParameters);

                    // Re-reading keeps mParameters in step with what the camera accepted.
                    mParameters = mCameraDevice.getParameters();
                }

                CameraLog.w(TAG, "[Camera] Preview size is " + optimalSize.width
                        + "x" + optimalSize.height);
            }

            mRootView.setAspectRatio(aspctRatio);
        }

    }

    private void doFocus(boolean pressed) {
        CameraLog.i(TAG, "[AOTCamera]doFocus");
        if (pressed) {
            autoFocus();
        } else {
            cancelAutoFocus();
        }
    }

    /**
     * Only the main camera autofocuses. The state is set to FOCUSING before cancelAutoFocus so
     * that call cancels any running focus and resets the state, which is why FOCUSING is set again
     * before the new request.
     */
    private void autoFocus() {
        CameraLog.i(TAG, "[AOTCamera]dosnap");
        if (mCameraDevice == null || mCameraID != CURRENT_CAMERA_MAIN) {
            return;
        }

        mFocusState = FOCUSING;
        cancelAutoFocus();

        try {
            mFocusState = FOCUSING;
            mCameraDevice.autoFocus(mAutoFocusCallback);
        } catch (RuntimeException ex) {
            CameraLog.e(TAG, "[AOTCamera]autoFocus FAIL!!");
        }
    }

    /**
     * Does nothing during a snapshot or when the state is FOCUS_NOT_STARTED or
     * FOCUSING_SNAP_ON_FINISH, so releasing the shutter button cannot cancel a focus that a
     * pending snap is waiting on.
     */
    private void cancelAutoFocus() {
        CameraLog.i(TAG, "[AOTCamera]cancelAutoFocus");

        if (mStatus != SNAPSHOT_IN_PROGRESS
                && (mFocusState == FOCUSING || mFocusState == FOCUS_SUCCESS || mFocusState == FOCUS_FAIL)) {

            if (mCameraDevice != null) {
                mCameraDevice.cancelAutoFocus();
            }

            clearFocusState();
        }
    }

    private void clearFocusState() {
        mFocusState = FOCUS_NOT_STARTED;
    }

    /**
     * With a snap pending, the result is recorded and the picture is taken whether focus succeeded
     * or not. A plain focus that succeeds switches back to the default mode, continuous on the
     * main camera; a failed one keeps the current mode. A late result in FOCUS_SUCCESS also
     * restores the default mode, and the other states only log.
     */
    private final class AutoFocusCallback implements
            android.hardware.Camera.AutoFocusCallback {
        public void onAutoFocus(boolean focused, Camera camera) {
            CameraLog.d(TAG, "[onAutoFocus] focused : " + focused);
            CameraLog.d(TAG, "[onAutoFocus] mFocusState : " + mFocusState);

            if (mFocusState == FOCUSING_SNAP_ON_FINISH) {
                if (focused) {
                    mFocusState = FOCUS_SUCCESS;
                } else {
                    mFocusState = FOCUS_FAIL;
                }

                mImageSaver.onSnap();
            } else if (mFocusState == FOCUSING) {
                if (focused) {
                    mFocusState = FOCUS_SUCCESS;
                    updateDefaultFocusMode();
                    setFocusMode();
                } else {
                    mFocusState = FOCUS_FAIL;
                }
            } else if (mFocusState == FOCUS_NOT_STARTED) {

            } else if (mFocusState == FOCUS_SUCCESS) {
                updateDefaultFocusMode();
                setFocusMode();
            } else if (mFocusState == FOCUS_FAIL) {

            }
        }
    }

    /**
     * Captures at once unless focus is still running, in which case the shot is left to
     * AutoFocusCallback. A second request while one is already waiting matches no branch and is
     * dropped.
     */
    private void doSnap() {
        CameraLog.d(TAG, "doSnap : " + mFocusState);
        if (mFocusState == FOCUS_SUCCESS || mFocusState == FOCUS_FAIL) {
            mImageSaver.onSnap();
        } else if (mFocusState == FOCUSING) {
            mFocusState = FOCUSING_SNAP_ON_FINISH;
        } else if (mFocusState == FOCUS_NOT_STARTED) {
            mImageSaver.onSnap();
        }
    }

    /**
     * At the shutter moment the controls are hidden and unhooked, so nothing can be pressed until
     * the first frame of the restarted preview puts them back.
     */
    private final class ShutterCallback implements android.hardware.Camera.ShutterCallback {
        public void onShutter() {
            CameraLog.i(TAG, "[ShutterCallback] onShutter");

            invisibleMainLayout();
        }
    }

    /**
     * Raw data is only logged; the JPEG callback does the saving.
     */
    private final class RawPictureCallback implements
            android.hardware.Camera.PictureCallback {

        public void onPictureTaken(byte[] rawData, Camera camera) {
            CameraLog.i(TAG, "[RawPictureCallback] onPictureTaken");
        }
    }

    private final class JpepPictureCallback implements
            android.hardware.Camera.PictureCallback {
        public void onPictureTaken(byte[] jpegData, Camera camera) {
            CameraLog.i(TAG, "[JpegPictureCallback] onPictureTaken");

            // Camera.release() leaves a JPEG already queued to be delivered. One that arrives after
            // onPauseCamera() took the views and the image saver is dropped.
            if (mPausing) {
                return;
            }

            // storeImage reports back through the handler; checkStorage afterwards refreshes the
            // free-space figure and shutter visibility for the next shot.
            mImageSaver.storeImage(jpegData, null);
            checkStorage();
        }
    }

    /**
     * Flips between ids 0 and 1, releases the current camera, stores the new id in preferences and
     * CameraSettings, then reopens and restarts preview on the same texture. onClick made the
     * switch button unclickable, and visibleMainLayout makes it clickable again on the first
     * preview frame.
     */
    private void switchCameraID() {
        if (mCameraID == CURRENT_CAMERA_MAIN) {
            mCameraID = CURRENT_CAMERA_FRONT;
        } else if (mCameraID == CURRENT_CAMERA_FRONT) {
            mCameraID = CURRENT_CAMERA_MAIN;
        }

        closeCamera();

        CameraSettings.WritePreferredCameraId(comboPreference, mCameraID);
        comboPreference.SetLocalId(mContext, mCameraID);

        CameraSettings.UpgradeLocalPreferences(comboPreference.GetLocal());

        CameraSettings.SetCameraId(mCameraID);

        pictureSize = CameraSettings.ReadPreferredPictureSize(comboPreference);
        CameraLog.d(TAG, "CameraID : " + mCameraID
                + "    prefered pictureSize : " + pictureSize);

        startCamera();
    }

    /**
     * Each open failure reports 113; startPreview still runs and returns at once because
     * mCameraDevice is then null.
     */
    private void startCamera() {
        try {
            openCamera();
        } catch (CameraHardwareException e) {
            e.printStackTrace();
            showCameraErrorAndFinish(113);
        } catch (CameraDisabledException e) {
            e.printStackTrace();
            showCameraErrorAndFinish(113);
        } catch (CameraAppCrashException e) {
            e.printStackTrace();
            showCameraErrorAndFinish(113);
        }
        startPreview();
    }

    /**
     * Carries state across the asynchronous steps of one shot: capture sets mStartOrientation,
     * storeImage sets the URI, onScanCompleted may replace it, and visibleReviewImage reads both.
     */
    private class ImageSaver {
        private int mStartOrientation = 0;
        private Uri mLastContentUri;

        public Uri getLastCaptureUri() {
            return mLastContentUri;
        }

        public void setLastCaptureUri(Uri uri) {
            mLastContentUri = uri;
        }

        /**
         * Audio focus is requested before capture and abandoned again by resumeAudioPlay in
         * visibleReviewImage, the preview callback or onPauseCamera.
         */
        public void initiate() {
            if (mCameraDevice != null) {
                pauseAudioPlay();

                capture();
            }
        }

        private void capture() {
            CameraLog.i(TAG, "[AOTCamera]capture");

            if (mCameraDevice == null) {
                return;
            }

            long dateTaken = Util.CurrentTimeMillis();
            // The capture time goes into the EXIF date string; the kk pattern writes hours 01 to
            // 24.
            String datetime = DateFormat.format("yyyy:MM:dd kk:mm:ss",
                    dateTaken).toString();

            CameraLog.w(TAG, "[Camera] datetime : " + datetime);

            mParameters.set("exif-datetime", datetime);

            mCameraDevice.setParameters(mParameters);

            Camera.Size pictureSize = mParameters.getPictureSize();
            int width = pictureSize.width;
            int height = pictureSize.height;

            // Util.SetRotationParameter sets the rotation in mParameters and returns it, and the
            // stored dimensions are swapped at 90 and 270. Example: a 4000x3000 picture at 90 is
            // stored as 3000 wide and 4000 high.
            mStartOrientation = Util.SetRotationParameter(mParameters,
                    mCameraID, mOrientation);

            mCameraDevice.setParameters(mParameters);

            CameraLog.w(TAG,
                    "[AOTCamera] capture() mStartOrientation is "
                            + mStartOrientation);

            mImageWidth = (mStartOrientation % 180) == 0 ? width : height;
            mImageHeight = (mStartOrientation % 180) == 0 ? height : width;

            CameraLog.w(TAG, "[AOTCamera] capture() mImageWidth is "
                    + mImageWidth);
            CameraLog.w(TAG, "[AOTCamera] capture() mImageHeight is "
                    + mImageHeight);

            mCameraDevice.takePicture(mShutterCallback, mRawPictureCallback,
                    null, mJpepPictureCallback);
            // takePicture stops the preview, so the flag is cleared here for onSnap and
            // stopPreview.
            mPreviewing = false;
        }

        /**
         * Writes the JPEG through Storage.addImage with the dimensions worked out in capture, then
         * starts the scan, saves a thumbnail and posts VISIBLE_REVIEW. A location, when given, is
         * logged and passed on to addImage. The return value is 0 on both paths.
         */
        private int storeImage(byte[] data, Location loc) {
            CameraLog.i(TAG, "[AOTCamera] storeImage(byte[] data, Location loc)");

            if (loc != null) {
                CameraLog.w(TAG, "[Camera] storeImage() Latitude is "
                        + loc.getLatitude());
                CameraLog.w(TAG, "[Camera] storeImage() Longitude is "
                        + loc.getLongitude());
            }

            try {
                long dateTaken = System.currentTimeMillis();
                String title = createName(dateTaken);
                String filename = Util.MakeStringBuilder(title, ".jpg");

                int[] orientation = new int[1];
                mLastContentUri = Storage.addImage(mContentResolver, title,
                        dateTaken, loc, Storage.getCameraImageBucketName(),
                        filename, null, data, orientation, mImageWidth,
                        mImageHeight);
                // No URI means the file or its media row could not be written.
                if (mLastContentUri == null) {
                    throw new IOException("picture not saved");
                }

                lastFilePath = null;
                // Path is bucket name, '/', then title.jpg, kept for the scanner connection opened
                // next.
                lastFilePath = Util.MakeStringBuilder(
                        Storage.getCameraImageBucketName(), "/", filename);
                MediaScannerConnect();
            } catch (Exception ex) {
                CameraLog.e(TAG, "[Camera] Exception while compressing image.",
                        ex);
                // Nothing to review: the buttons are re-armed and the preview restarts at once.
                mAOTCameraService.onTopButtonClick(true);
                mHandler.sendEmptyMessage(RESTART_PREVIEW);
                return 0;
            }
            CameraLog.e(TAG,
                    "[AOTCamera] GetFileDir() " + mContext.getFilesDir());

            // The newest thumbnail from the content resolver is saved to the app's files directory
            // when one exists.
            Thumbnail t = Thumbnail.CreateLastThumbnail(mContentResolver);

            if (!Util.checkNull(t)) {
                t.SaveLastThumbnailToFile(mContext.getFilesDir());
            }

            // Same service call as the failure path, then the review is shown; the review itself
            // schedules the restart.
            mAOTCameraService.onTopButtonClick(true);

            mHandler.sendEmptyMessage(VISIBLE_REVIEW);
            return 0;
        }

        /**
         * Marks the snapshot and disables touch before capture, so later clicks and focus events
         * return early until startPreview sets mStatus back to IDLE.
         */
        public void onSnap() {
            if (mPausing || mStatus == SNAPSHOT_IN_PROGRESS || !mPreviewing) {
                return;
            } else {
                mStatus = SNAPSHOT_IN_PROGRESS;
                mRootView.setTouchEnabled(false);

                CameraLog.d(TAG,
                        "[CameraWidget] [ImageCapture] onSnap()");

                this.initiate();
            }
        }
    }

    private String createName(long dateTaken) {
        String title = AOTUtil.CreateJpegName(dateTaken);
        return title;
    }

    /**
     * Clicks are ignored during a snapshot or while focusing. The switch button is made
     * unclickable before switching so repeated taps cannot start another switch.
     */
    @Override
    public void onClick(View v) {
        if (mStatus == SNAPSHOT_IN_PROGRESS || mFocusState == FOCUSING) {
            return;
        }

        if (v.getId() == R.id.aot_switchBtn) {
            v.setClickable(false);
            switchCameraID();
        } else if (v.getId() == R.id.aot_flashBtn) {
            toggleFlashMode();
        }
    }

    private final static int ORIENTATION_NONE = -1;

    private class MyOrientationListner extends OrientationEventListener {
        public MyOrientationListner(Context context) {
            super(context);
        }

        /**
         * ORIENTATION_NONE has the value of OrientationEventListener.ORIENTATION_UNKNOWN, sent
         * when the device lies flat, so such readings change nothing.
         */
        public void onOrientationChanged(int orientation) {
            if (orientation != ORIENTATION_NONE) {
                mOrientation = Util.RoundOrientation(orientation, mOrientation);

                int displayRotation = mAOTCameraService.getDisplayRotation();
                // Example: device orientation 90 with display rotation 0 turns the icons to 90.
                int orientationCompensation = mOrientation + displayRotation;

                if (mDisplayRotation != displayRotation) {
                    // A display rotation change by 180, such as 0 to 180 or 90 to 270, restarts
                    // preview so startPreview recomputes the display orientation; a change of 90
                    // does not restart it here.
                    int preiviewRotation = mDisplayRotation - displayRotation;

                    if (Math.abs(preiviewRotation) % 180 == 0) {
                        restartPreview();
                    }

                    mDisplayRotation = displayRotation;
                }

                if (mOrientationCompensation != orientationCompensation) {
                    mOrientationCompensation = orientationCompensation;
                    setOrientationIcon(orientationCompensation);
                }
            }
        }
    }

    private void setOrientationIcon(int degree) {
        if (mShuttericon != null) {
            mShuttericon.setDegree(degree);
        }
        if (mSwitchBtn != null) {
            mSwitchBtn.setDegree(degree);
        }
        if (mFlashBtn != null) {
            mFlashBtn.setDegree(degree);
        }
    }

    private void _CreateFlashModeList() {
        if (mFlashModeList == null) {
            mFlashModeList = new ArrayList<String>();
            mFlashModeList.add(Camera.Parameters.FLASH_MODE_AUTO);
            mFlashModeList.add(Camera.Parameters.FLASH_MODE_ON);
            mFlashModeList.add(Camera.Parameters.FLASH_MODE_OFF);
            mFlashModeList.add(Camera.Parameters.FLASH_MODE_TORCH);
        } else
            return;
    }

    private void _ReleaseFlashModeList() {
        if (mFlashModeList != null) {
            mFlashModeList.clear();
            mFlashModeList = null;
        }
    }

    /**
     * Returns 0 while the list is null, otherwise indexOf's result for the saved mode.
     */
    private int _GetFlashModeListIndex(String key) {
        int index = 0;

        if (mFlashModeList != null)
            index = mFlashModeList.indexOf(key);

        return index;
    }

    /**
     * Only the main camera saves the mode to preferences and sets it in the parameters; for the
     * front camera the parameters are pushed unchanged and the icon update hides the button.
     */
    private void setFlashMode() {
        CameraLog.d(TAG, "[AOTCamera] setFlashMode");

        if (mCameraID == CURRENT_CAMERA_MAIN) {
            mFlashMode = mFlashModeList.get(mFlashModeIndex);
            CameraSettings.SetPreference(comboPreference,
                    "pref_flash_mode_camera", mFlashMode);
            mParameters.setFlashMode(mFlashMode);
        }

        mCameraDevice.setParameters(mParameters);

        setCameraFlashChangeResource(mFlashMode);

    }

    /**
     * Steps once and wraps: from torch at index 3 the index becomes 4, which is not below the size
     * 4, so it goes back to 0 (auto). The change is applied and saved at once.
     */
    private void toggleFlashMode() {
        CameraLog.d(TAG, "[AOTCamera] toggleFlashMode");

        mFlashModeIndex++;

        if (mFlashModeIndex >= mFlashModeList.size())
            mFlashModeIndex = 0;

        setFlashMode();
    }

    private void setFocusMode() {
        CameraLog.d(TAG, "[AOTCamera] setFocusMode() mFocusMode :: "
                + mFocusMode);
        mParameters.setFocusMode(mFocusMode);
        mCameraDevice.setParameters(mParameters);
    }

    /**
     * Only sets mFocusMode: continuous picture on the main camera, fixed on any other.
     */
    private void updateDefaultFocusMode() {
        if (mCameraID == CURRENT_CAMERA_MAIN) {
            mFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        } else {
            mFocusMode = Camera.Parameters.FOCUS_MODE_FIXED;
        }

        CameraLog.d(TAG, "[AOTCamera] updateFocusMode() mFocusMode :: "
                + mFocusMode);
    }

    /**
     * Used while the shutter is pressed: the main camera switches to single autofocus for the
     * autoFocus call that follows; any other camera gets fixed focus.
     */
    private void setAutoFocusMode() {
        if (mCameraID == CURRENT_CAMERA_MAIN) {
            mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        } else {
            mFocusMode = Camera.Parameters.FOCUS_MODE_FIXED;
        }

        CameraLog.d(TAG, "[AOTCamera] updateFocusMode() mFocusMode :: "
                + mFocusMode);
    }

    /**
     * Reverses invisibleMainLayout, attaching this object to each control again and making the
     * switch button clickable after onClick disabled it.
     */
    private void visibleMainLayout() {
        RelativeLayout mainLayout = (RelativeLayout) mRootView
                .findViewById(R.id.mainLayout);

        if (mSwitchBtn != null) {
            mSwitchBtn.setOnClickListener(this);
            mSwitchBtn.setClickable(true);
        }

        if (mFlashBtn != null) {
            mFlashBtn.setOnClickListener(this);
        }

        if (mShutterBtn != null) {
            mShutterBtn.setOnAOTShutterButtonListener(this);
        }

        mainLayout.setVisibility(View.VISIBLE);
    }

    private void invisibleMainLayout() {
        RelativeLayout mainLayout = (RelativeLayout) mRootView
                .findViewById(R.id.mainLayout);

        if (mSwitchBtn != null) {
            mSwitchBtn.setOnClickListener(null);
        }

        if (mFlashBtn != null) {
            mFlashBtn.setOnClickListener(null);
        }

        if (mShutterBtn != null) {
            mShutterBtn.setOnAOTShutterButtonListener(null);
        }

        mainLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Recycles the current review bitmap and clears the view showing it; does nothing when no
     * bitmap is held.
     */
    private void initializeReviewImageBitmap() {
        if (mReviewBitmap != null) {
            CameraLog.v(TAG,
                    "[CameraWidget] initializeReviewImageBitmap() ");

            mReviewBitmap.recycle();
            mReviewBitmap = null;
            mReviewImageView.setImageBitmap(mReviewBitmap);
        }
    }

    private void invisibleReviewImage() {
        mReviewImageView.setVisibility(View.GONE);
    }

    /**
     * Maps Surface rotation constants to an offset that visibleReviewImage subtracts from the
     * capture rotation; an unknown value gives 0.
     */
    private int getInitialOrientation(int windowOrientation) {
        int initailOrient = 0;

        switch (windowOrientation) {
        case Surface.ROTATION_0:
            initailOrient = 90;
            break;
        case Surface.ROTATION_90:
            initailOrient = 0;
            break;
        case Surface.ROTATION_180:
            initailOrient = 270;
            break;
        case Surface.ROTATION_270:
            initailOrient = 180;
            break;
        default:
            break;
        }

        return initailOrient;
    }

    /**
     * Decodes the saved file at the texture's size and the computed rotation, shows it centred,
     * then abandons audio focus and schedules RESTART_PREVIEW one second later; that preview's
     * first frame hides the review again.
     */
    private void visibleReviewImage() {
        int windowOrientation = mRootView.getWindowOrientation();
        CameraLog.v(TAG, "getWindowOrientation :  " + windowOrientation);

        boolean isMirrorEffect = false;

        initializeReviewImageBitmap();

        int srcRotaion = mImageSaver.mStartOrientation;
        int mReviewWidth = mTexture.getWidth();
        int mReviewHeight = mTexture.getHeight();

        CameraLog.v(TAG, "setting size mReviewWidth : " + mReviewWidth);
        CameraLog.v(TAG, "setting size mReviewHeight :  " + mReviewHeight);
        CameraLog.v(TAG, "srcRotation :  " + srcRotaion);

        // Example for the main camera: capture rotation 0 with window ROTATION_0 gives 0 - 90 =
        // -90, brought to 270, and since 270 is not a multiple of 180 it becomes (270 + 180) % 360
        // = 90. Capture rotation 90 with ROTATION_0 gives 0 and stays 0.
        int reviewRotation = srcRotaion
                - getInitialOrientation(windowOrientation);

        if (reviewRotation < 0) {
            reviewRotation = (reviewRotation + 360) % 360;
        }

        if (mCameraID == CURRENT_CAMERA_MAIN) {
            if ((reviewRotation % 180) != 0) {
                reviewRotation = (reviewRotation + 180) % 360;
            }
        } else if (mCameraID == CURRENT_CAMERA_FRONT) {
            isMirrorEffect = true;
            // The front camera's review is mirrored, and ROTATION_0 and ROTATION_180, values 0 and
            // 2, add a further 180.
            if ((windowOrientation % 2) == 0) {
                reviewRotation = (reviewRotation + 180) % 360;
            }
        }

        CameraLog.v(TAG, "reviewRotation :  " + reviewRotation);

        mReviewBitmap = Util.MakeBitmap(
                getRealPathFromURI(mImageSaver.getLastCaptureUri()),
                mReviewWidth, mReviewHeight, reviewRotation, isMirrorEffect);

        if (mReviewBitmap != null) {
            CameraLog.v(TAG, "mReviewBitmap.getWidth() :  "
                    + mReviewBitmap.getWidth());
            CameraLog.v(TAG, "mReviewBitmap.getHeight() :  "
                    + mReviewBitmap.getHeight());

            // Centres the bitmap in the texture area; for example a 1080x1440 bitmap in a
            // 1080x1920 texture sits at x 0, y 240.
            mReviewImageView.setPosition((mReviewWidth - mReviewBitmap
                    .getWidth()) / 2, (mReviewHeight - mReviewBitmap
                    .getHeight()) / 2);
            mReviewImageView.setImageBitmap(mReviewBitmap);
            mReviewImageView.setAnimationEffect(true);
            mReviewImageView.setVisibility(View.VISIBLE);
        }

        resumeAudioPlay();

        // Removes any restart already queued, so only one restart fires, a second after this
        // review.
        mHandler.removeMessages(RESTART_PREVIEW);
        mHandler.sendEmptyMessageDelayed(RESTART_PREVIEW, 1000);
    }

    /**
     * Resolves a content URI to its DATA column; returns null when the query gives no cursor, the
     * column is absent or there are no rows, and always closes the cursor.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = mContext.getContentResolver().query(contentUri, proj,
                null, null, null);
        if (cursor == null) {
            return null;
        }
        String index = null;
        try {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst()) {
                index = cursor.getString(column_index);
            }
        } finally {
            cursor.close();
        }
        return index;
    }

    private void pauseAudioPlay() {
        AudioManagerImpl.GetInstance(mContext).RequestAudioFocusOper();
    }

    private void resumeAudioPlay() {
        AudioManagerImpl.GetInstance(mContext).AbandonAudioFocus(2000);
    }

    /**
     * Example: 40,000,000 available leaves 8,542,720, 20,000,000 leaves 0, and a value of 0 or
     * below is kept as it is, so canTakePicture refuses in both of the last cases.
     */
    private long calculatePicturesRemaining() {
        mPicturesRemaining = Storage.GetAvailableStorage(true);

        // Keep a 30 MB reserve free on the storage
        if (mPicturesRemaining > 31457280L) {
            mPicturesRemaining -= 31457280L;
        } else if (mPicturesRemaining > 0) {
            mPicturesRemaining = 0;
        }

        return mPicturesRemaining;
    }

    private boolean canTakePicture() {
        return mPicturesRemaining > 0;
    }

    /**
     * Status 0 shows the shutter; 1 warns of low space for the external or internal location and
     * hides the shutter; 2, 3 and 4 report codes 106, 108 and 107; any other value changes
     * nothing.
     */
    private void updateStorageHint() {
        CameraLog.i(TAG, "[AOTCamera]updateStorageHint()");

        int state = Storage.GetStorageStatusANDChLoc(mContext,
                comboPreference);

        switch (state) {
        case 0:
            if (mShutterBtn != null)
                mShutterBtn.setVisibility(View.VISIBLE);
            break;
        case 1:

            if (Storage.Is2ndExternalSaveLocation(Storage.GetDirPath()))
                Toast.makeText(mContext, R.string.spaceIsLow_content_ext,
                        Toast.LENGTH_LONG).show();
            else
                Toast.makeText(mContext, R.string.spaceIsLow_content_int,
                        Toast.LENGTH_LONG).show();

            if (mShutterBtn != null)
                mShutterBtn.setVisibility(View.GONE);
            break;
        case 2:
            showCameraErrorAndFinish(106);
            break;
        case 3:
            showCameraErrorAndFinish(108);
            break;
        case 4:
            showCameraErrorAndFinish(107);
            break;
        default:
            break;
        }
    }

    /**
     * Disconnects and drops a connection that is still connected, creates one if none is left,
     * then connects; a connection that exists but is not connected is reused as it is.
     */
    private void MediaScannerConnect() {
        MediaScannerDisConnect();

        if (mScannerConnection == null) {
            mScannerConnection = new MediaScannerConnection(mContext, this);
        }

        mScannerConnection.connect();
    }

    private void MediaScannerDisConnect() {
        if (mScannerConnection != null) {
            if (mScannerConnection.isConnected()) {
                mScannerConnection.disconnect();
                mScannerConnection = null;
            }
        }
    }

    /**
     * Scans the saved path; a null MIME type lets the scanner infer it from the .jpg extension.
     */
    @Override
    public void onMediaScannerConnected() {
        CameraLog.d(TAG, "[AOTCamera] onMediaScannerConnected");
        if (mScannerConnection != null && mScannerConnection.isConnected()) {
            mScannerConnection.scanFile(lastFilePath, null);
        }
    }

    /**
     * Disconnects once the scan is done, keeps the connection object for MediaScannerConnect to
     * reuse, and broadcasts the scanned URI under the app's own action and the platform's
     * NEW_PICTURE action.
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (mScannerConnection != null) {
            mScannerConnection.disconnect();

            // The URI returned by the scanner replaces the one set by storeImage().
            // visibleReviewImage() resolves whichever of the two is current when it runs. This runs
            // on the scanner's thread, where onPauseCamera() may already have dropped the saver.
            ImageSaver saver = mImageSaver;
            if (saver != null) {
                saver.setLastCaptureUri(uri);
            }

            mContext.sendBroadcast(new Intent(
                    "com.almero.app.vegacamera.NEW_PICTURE", uri));
            mContext.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE",
                    uri));
        }
    }

    /**
     * updateStorageHint may end the session or hide the shutter; calculatePicturesRemaining then
     * refreshes the figure canTakePicture reads.
     */
    private void checkStorage() {
        updateStorageHint();
        calculatePicturesRemaining();
    }

    /**
     * Restores the state from before the shot: the review image goes away, the controls come back
     * and audio focus is released.
     */
    private final class PreviewCallback implements android.hardware.Camera.PreviewCallback {
        // Called once with the first preview frame after the preview starts.
        public void onPreviewFrame(byte[] frame, Camera camera) {
            CameraLog.i(TAG, "[AOTCamera]onPreviewFrame");
            invisibleReviewImage();
            visibleMainLayout();

            resumeAudioPlay();
        }
    }

    /**
     * Built with the constructor thread's looper, so every message below runs on the thread that
     * created this object.
     */
    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case RESTART_PREVIEW:
                // No restart once the service is finishing.
                if (mAOTCameraService.isFinishing == false) {
                    CameraLog.i(TAG, "[AOTCamera] RESTART_PREVIEW");
                    startPreview();
                }
                break;
            case OBSERVE_CAMERA_DEVICE:
                // Polls every 100 ms while the low four bits stay non-zero; a zero reading reports
                // 113 and does not reschedule, which ends the polling.
                int running = (VendorCamera.isRunning() & 0xF);
                if (running == 0) {
                    CameraLog.i(TAG,
                            "[AOTCamera] OBSERVE_CAMERA_DEVICE " + running);
                    showCameraErrorAndFinish(113);
                } else {
                    mHandler.sendEmptyMessageDelayed(OBSERVE_CAMERA_DEVICE, 100);
                }
                break;
            case VISIBLE_REVIEW:
                CameraLog.i(TAG, "[AOTCamera] VISIBLE_REVIEW");
                visibleReviewImage();
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
            int height) {
        CameraLog.i(TAG, "[AOTCamera]onSurfaceTextureAvailable");

        // Keeps the texture and opens the camera with preview, unless the service is already
        // finishing.
        if (!mAOTCameraService.isFinishing) {
            mSurfaceTexture = surface;
            startCamera();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        CameraLog.i(TAG, "[AOTCamera]onSurfaceTextureDestroyed");
        // Returning false tells TextureView not to release the texture itself; clearing the field
        // makes restartPreview skip starting preview.
        mSurfaceTexture = null;
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
            int height) {
        CameraLog.i(TAG, "[AOTCamera]onSurfaceTextureSizeChanged");
        mSurfaceTexture = surface;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        mSurfaceTexture = surface;
    }

    @Override
    public void onAOTShutterButtonFocus(AOTShutterButton b, boolean pressed) {
        CameraLog.i(TAG, "[AOTCamera]onAOTShutterButtonFocus");

        // Ignored for the front camera and during pause, snapshot or finishing. Pressing applies
        // FOCUS_MODE_AUTO and starts a focus; releasing only resets mFocusMode to the default,
        // applied by the next setFocusMode or setParameters, and cancels the focus unless a snap
        // waits on it.
        if (mPausing || mCameraID == CURRENT_CAMERA_FRONT || mStatus == SNAPSHOT_IN_PROGRESS
                || mAOTCameraService.isFinishing
                || mStatus == SNAPSHOT_IN_PROGRESS)
            return;

        if (pressed) {
            setAutoFocusMode();
            setFocusMode();
        } else {
            updateDefaultFocusMode();
        }

        doFocus(pressed);

    }

    @Override
    public void onAOTShutterButtonClick(AOTShutterButton b) {
        CameraLog.i(TAG, "[AOTCamera]onAOTShutterButtonClick");

        if (mPausing) {
            return;
        }

        // Storage is refreshed first, so a full or missing storage updates the hint and blocks the
        // shot. The service is told false before the snap, and storeImage tells it true once
        // saving ends.
        checkStorage();

        if (!canTakePicture()) {
            CameraLog.i(TAG, "[AOTCamera] Not enough space or storage not ready. remaining = " + mPicturesRemaining);
            return;
        }

        if (mAOTCameraService.isFinishing)
            return;

        mAOTCameraService.onTopButtonClick(false);

        if (mStatus != SNAPSHOT_IN_PROGRESS) {
            doSnap();
        }
    }

    @Override
    public void CameraErrorCbNotify(int type) {
        // Errors come from CameraErrorCb, hooked up in startPreview, and their type is passed on
        // unchanged as the error code.
        showCameraErrorAndFinish(type);
    }

}
