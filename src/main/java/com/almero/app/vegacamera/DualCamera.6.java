package com.almero.app.vegacamera;

import android.annotation.TargetApi;
import android.filterfw.core.GraphRunner;
import android.filterpacks.videosink.ImpleFaceEffectCapture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import com.almero.app.vegacamera.bridge.common.ApiHelper;
import com.almero.app.vegacamera.callback.CameraErrorCb;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICamera;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.preference.ComboPreferences;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.AudioManagerImpl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.video.DualRecord;

/**
 * Operator for dual-camera shooting. It routes capture, zoom, key, touch and gesture input by the
 * device state kept in AppData. State 0 is set on stop and close, and state 1 counts as idle.
 * State 5 swallows touch, and state 6 hands input to mDualRecord when one exists. mActivity is
 * cast to Camera in several places, so it must be that subclass.
 */
public class DualCamera implements ICamera, IOperInterface, CameraErrorCb.CameraErrorCbListener,
        android.hardware.Camera.FaceDetectionListener, PreviewGestures.Listener, ICapture.CaptureCompleteListener,
        DualRecord.Listener {

    protected ActivityBase mActivity = null;

    protected AppData mAppData = null;

    private DualCameraManager.CameraProxy mCameraProxy = null;
    private android.hardware.Camera mUpperCamera;

    private GraphRunner mRunner = null;
    private boolean mFloatingLayout_setActive = false;
    private boolean mOnMenuSubDepthAct = false;
    private RotateLayout mHelpLayout = null;

    private boolean mLock = false;

    private int mDualLayoutOrientation = -1;

    private CameraStartUpThread tCameraStartUpThread = null;

    protected ICapture mCapture = null;

    private android.hardware.Camera.Parameters mInitialParams = null;

    private PreviewGestures mPreviewGestures = null;
    private DualRecord mDualRecord = null;

    private boolean mAeLockSupported = false;
    private boolean mAwbLockSupported = false;
    private boolean mFocusAreaSupported = false;
    private boolean mMeteringAreaSupported = false;

    private boolean mkeyABlock = false;
    private boolean mSkipFlingAfterRecord = false;
    private int mCameraId = 0;
    private int mOrientation = -1;

    protected int mOrientationCompensation = 0;

    private long mAttachWidth = -1;
    private long mAttachHeight = -1;

    protected int mFramesKindindex = 0;

    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    private final CameraErrorCb mErrorCallback = new CameraErrorCb();

    private ImageSaver mImageSaver;
    protected final Handler mHandler;

    protected int iCaptureMode;

    private ImpleFaceEffectCapture.OnFaceEffectCaptureDoneListener mFaceEffectCaptureDoneListener;

    protected void _StopPreview() {
        CameraLog.i("DualCamera", " _StopPreview");
        // The effects recorder is released only if the device was not already stopped. State is
        // forced to 0 even if the release throws.
        if (mCameraProxy != null && mAppData.GetDeviceState() != 0) {
            try {
                _ReleaseEffectsRecorder();
            } catch (Exception ex) {
                CameraLog.i("DualCamera", " camera device stop preview exception");
            }
        }
        mAppData.SetDeviceState(0);
    }

    protected void _CloseRemoteShotOnly() {
        CameraLog.i("DualCamera", " _CloseRemoteShotOnly");
    }

    @TargetApi(14)
    protected void _CloseCamera() {
        CameraLog.i("DualCamera", "_CloseCamera() ");
        // The effects recorder is released first, even when there is no proxy to close.
        _ReleaseEffectsRecorder();

        if (mCameraProxy != null) {

            // Listeners are detached before release(). A RuntimeException here is caught so the
            // proxy is still released below.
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
            // Clearing the proxy makes a second _CloseCamera call skip everything after the
            // effects-recorder release.
            mCameraProxy = null;
            mUpperCamera = null;
            mErrorCallback.setCbListener(null);
            if (CameraHolder.instance() != null) {
                CameraHolder.instance().release();
            }

            mAppData.SetDevice(null);
            mAppData.SetDeviceState(0);

        }
    }

    private boolean _IsCameraIdle() {
        return mAppData.GetDeviceState() == 1;
    }

    private void _InitializeCapabilities() {
        CameraLog.i("DualCamera", " _InitializeCapabilities");
        // Capability flags come from the main camera's parameters only.
        mInitialParams = mCameraProxy.getMainParameters();
        mFocusAreaSupported = Util.IsFocusAreaSupported(mInitialParams);
        mMeteringAreaSupported = Util.IsMeteringAreaSupported(mInitialParams);
        mAeLockSupported = Util.IsAELockSupported(mInitialParams);
        mAwbLockSupported = Util.IsAWBLockSupported(mInitialParams);
    }

    protected int _GetPreferredCameraId(ComboPreferences preferences) {
        int intentCameraId = Util.GetCameraFacingIntentExtras(mActivity);
        // -1 means the intent carried no facing extra, so the stored preference is used.
        if (intentCameraId == -1) {
            intentCameraId = CameraSettings.ReadPreferredCameraId(preferences);
        }
        return intentCameraId;
    }

    private void _CreateConfigurations() {
        CameraLog.i("DualCamera", "[DualCamera] _CreateConfigurations()");

        // Falls back to internal storage when no directory has been chosen yet.
        if (Storage.GetDirPath() == null) {
            Storage.SetDirPath(Storage.DEFAULT_INTERNAL_DIR);
        }

        CameraSettings.UpgradeGlobalPreferences(mAppData.GetComboPref().GetGlobal());

        // _GetPreferredCameraId is re-evaluated for each of these calls. All three must agree for
        // the local prefs, volatile data and CameraSettings to target one camera.
        mAppData.GetComboPref().SetLocalId(mActivity, _GetPreferredCameraId(mAppData.GetComboPref()));
        mAppData.GetComboPref().SetVolatileDataIdx(((Camera) mActivity).GetVolatileData(),
                _GetPreferredCameraId(mAppData.GetComboPref()));

        CameraSettings.SetCameraId(_GetPreferredCameraId(mAppData.GetComboPref()));
        CameraSettings.UpgradeLocalPreferences(mAppData.GetComboPref().GetLocal());

        Thumbnail.SetStorageLocationDir(CameraSettings.ReadPreferredStorageLocation(mAppData.GetComboPref()));
    }

    private void _LoadCameraPreferences() {
        CameraLog.i("DualCamera", "[DualCamera] _LoadCameraPreferences");
        // Relies on mInitialParams from _InitializeCapabilities. Without a proxy, no preference
        // group is built.
        if (mCameraProxy != null) {
            CameraSettings settings = new CameraSettings(mActivity, mInitialParams);
            mAppData.SetPreferenceGroup(settings.GetPreferenceGroup(R.xml.camera_preferences));
        }
    }

    private void _ReleaseHandler() {
        CameraLog.i("DualCamera", " ReleaseHandler()");

        // Cancels the pending operator messages. The idle-timer message 63 and the delayed message
        // 62 are not in this list.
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
        // mHelpLayout must already be assigned before this is called.
        mHelpLayout.setVisibility(View.INVISIBLE);
    }

    private void _ClearScreenOnFlag() {
        Window w = mActivity.getWindow();
        if (w != null) {
            // The flag is cleared only when set, so no window attribute update happens when
            // nothing changes.
            if ((w.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
                w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private void _AddScreenOnFlag() {
        Window w = mActivity.getWindow();
        if (w != null) {
            // The flag is added only when missing, for the same reason.
            if ((w.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
                w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    protected void _ResetIdleTimer() {
        CameraLog.i("DualCamera", " _ResetIdleTimer()");
        // Only cancels the idle timer and does not re-arm it.
        mHandler.removeMessages(63);
    }

    protected void _KeepIdleTimerOnAwhile() {
        CameraLog.i("DualCamera", " _KeepIdleTimerOnAwhile()");
        mHandler.removeMessages(63);
        // Re-arms message 63 for 120000 ms (2 minutes). Each call restarts the countdown, so only
        // the latest interaction counts.
        mHandler.sendEmptyMessageDelayed(63, 120000L);
    }

    private void _SetupIntentCaptureParams() {
        // Reset first so the size from an earlier intent does not survive an intent without
        // extras.
        mAttachWidth = -1;
        mAttachHeight = -1;

        Bundle myExtras = mActivity.getIntent().getExtras();
        if (myExtras != null) {
            mAppData.SetSaveUri((Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT));
            mAppData.SetCropValue(myExtras.getString("crop"));

            // A missing extra keeps -1. The size is logged only when both are present.
            mAttachWidth = (long) myExtras.getInt("resolution-width", -1);
            mAttachHeight = (long) myExtras.getInt("resolution-height", -1);

            if (mAttachWidth != -1 && mAttachHeight != -1) {
                CameraLog.d("DualCamera", " _SetupIntentCaptureParams : w x h" + mAttachWidth + " x "
                        + mAttachHeight);
            }
        }
    }

    private void _StartCameraMode() {
        // Nothing is started while the activity is paused.
        if (mActivity.mPaused) {
            return;
        }

        // Leaving record mode drops the recorder. In state 0 the shot mode is then reset to false
        // below.
        if (GetShotMode()) {
            mDualRecord = null;
        }

        if (mAppData.GetDeviceState() == 0) {
            OnCreateCameraScreenNail();

            // Only one start-up thread is created while the field stays set.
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
            // Message 62 is queued 1000 ms after the fatal error is shown.
            mHandler.sendEmptyMessageDelayed(62, 1000L);
        }
    }

    @Override
    public boolean OnBackPressed() {
        boolean ret = false;
        if (GetShotMode()) {
            CameraLog.i("DualCamera", " OnBackPressed() :: video record mode");
            if (mDualRecord != null) {
                ret = mDualRecord.OnBackPressed();
            }
        } else {
            CameraLog.i("DualCamera", " OnBackPressed() :: camera mode");
            if (!_IsCameraIdle()) {

                // Outside idle, back is passed to the layout only in states 2 and 4. Any other
                // busy state consumes it by returning true.
                if (mAppData.GetDeviceState() == 2) {
                    ret = GetLayoutControlObject().OnBackPressed();
                } else if (mAppData.GetDeviceState() == 4) {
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
        if (!mActivity.IsInCameraApp()) {
            return false;
        } else if (Util.GetFatalPopupState() || mkeyABlock) {
            return true;
        } else {
            // Once a DualRecord exists, keys are consumed (true) in every state except 6. In state
            // 6 the recorder decides. With no recorder, the layout control handles the key.
            return !Util.checkNull(mDualRecord) ? mAppData.GetDeviceState() != 6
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
            // Same routing as OnKeyDown: a recorder outside state 6 consumes the key, and without
            // a recorder the layout control decides.
            return !Util.checkNull(mDualRecord) ? mAppData.GetDeviceState() != 6
                    || mDualRecord._OnKeyUp(keyCode, msg) : GetLayoutControlObject()
                    .OnKeyUp(keyCode, msg);
        }
    }

    @Override
    public boolean DispatchTouchE(MotionEvent msg) {
        boolean ret = true;

        // In state 5 every touch is reported as consumed without being dispatched.
        if (mAppData.GetDeviceState() != 5) {
            if (GetLayoutControlObject().IsMenuContainerDepthAct()
                    || GetLayoutControlObject().IsMenuContainerSubDepthAct() || mPreviewGestures == null
                    || mAppData.IsShutterTimerActionStarted()
                    || !mPreviewGestures.DispatchTouchEv(msg)) {
                // This flag is cleared only in OnFullScreenChanged. Until then, touches that
                // gestures and menus did not take are dropped instead of reaching the activity.
                if ( mSkipFlingAfterRecord && mActivity.IsInCameraApp() ) {
                    CameraLog.i("DualCamera", " skip SuperDispatchTouchEvent" +
                            ":OnFling after Recording before OnFullScreenChanged");
                } else if ( !Util.checkNull(mDualRecord) ) {
                    if ( mAppData.GetDeviceState() == 6 ) {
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
        // The idle timer is kept alive only when no DualRecord exists.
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
        if ( mAppData.GetDeviceState() == 6
                && !Util.checkNull(mDualRecord) ) {
            mDualRecord.OnSingleTapUp(view, x, y);
        } else {
        // Recomputed on every tap. It becomes true when a menu depth or the dual popup is open,
        // which keeps the floating view open.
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
            if (mAppData.GetDeviceState() == 1
                    || mAppData.GetDeviceState() == 2) {
                // Long press is ignored during pinch scaling or multi-touch.
                if (mPreviewGestures.IsScaling()) {
                } else if (mPreviewGestures.IsMulti()) {
                } else if (mActivity.IsInCameraApp()) {
                    // Long press does nothing on the front-facing camera.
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

        // Keys and capture requests are blocked while not full screen. OnKeyDown/OnKeyUp then
        // return true, and SetOperHandler skips OperCapture.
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
        // The int overload only logs and applies nothing.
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
                if (GetLayoutControlObject() != null
                        && GetLayoutControlObject().IsDualPopupActive()) {
                    GetLayoutControlObject()._DualClosePopup();
                }
                // Capture runs only with storage space left and keys unblocked. iCaptureMode is
                // recorded even when the capture is skipped.
                if (StorageFactory.GetInstance().getRemainStorageState()) {
                    if (!mkeyABlock) {
                        OperCapture(what, count);
                        if (((Camera) mActivity).IsEffectPopup()) {
                            _ShowEffectedDialog();
                        }
                    }
                } else {
                    StorageFactory.GetInstance().ShowDisableToast();
                }
                iCaptureMode = what;
                break;
            case 35:
                // Zoom cases use mCameraProxy without a null check, so the camera must be open.
                mCameraProxy.startSmoothZoom(count);
                break;
            case 37:
                // Position 0 stores the value as the main zoom, and any other position stores it
                // as the sub zoom.
                if (mCameraProxy.getMainPosition() == 0) {
                    mAppData.setZoomValue(count);
                } else {
                    mAppData.setZoomValueSub(count);
                }
                break;
            case 40:
                CameraLog.d("DualCamera", " [CE] SetOperHandler() : SET_CHAGNE_COLOR_POINT : " + count);
                break;
            case 43:
                // count is 1-based. For example, count 3 gives index 2, and counts of 0 or below
                // clamp to index 0.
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
            case 46:
                // Stored before applying, so the field holds the latest requested orientation.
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
            case 1:
            case 5:
            _InitFloatingViewActive();
                AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusOper();
            dualCameraCapture();
            break;
        case 2:
            if (mCameraProxy.getMainPosition() == 0) {
                // The burst value is 20 at zoom 0 and 10 at any other zoom, read from whichever
                // camera is in the main position.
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

            // Autofocus starts only in continuous-picture mode. Case 4 cancels it under the same
            // condition.
            if (mAppData.GetComboPref()
                    .getString(
                            "pref_focus_mode_status",
                            mActivity.getString(R.string.pref_focus_mode_default)).equals(
                    android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    mCameraProxy.autoFocus(mAutoFocusCallback);
                }

            // Any previous capture object is released before a new burst starts.
            if (!Util.checkNull(mCapture)) {
                mCapture.onRelease();
                    mCapture = null;
                }

            if (Util.checkNull(mCapture)) {
                mCapture.setListener(this);
            }
            mCapture.onCapture();
            break;

        case 4:
            if (!Util.checkNull(mCapture)) {
                if (mAppData.GetComboPref()
                        .getString(
                                "pref_focus_mode_status",
                                mActivity.getString(R.string.pref_focus_mode_default))
                        .equals(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        mCameraProxy.cancelAutoFocus();
                    }
                // Stopping happens only when a capture object exists. Otherwise case 4 does
                // nothing.
                mCapture.onStop();
                }
                break;
        }
    }

    private void dualCameraCapture() {
        mAppData.SetLastUri(null);

        // One ImageSaver is created lazily and reused for later captures.
        if (mImageSaver == null) {
            mImageSaver = new ImageSaver();
        }
        ((Camera) mActivity).GetCameraScreenNail().animateFlash(
                (mOrientation + 360) % 360);

        // mRunner must be running a graph that contains a filter named "EffectCaptureFilter".
        ImpleFaceEffectCapture EffectCaptureFilter = (ImpleFaceEffectCapture) mRunner.getGraph()
                .getFilter("EffectCaptureFilter");

        int imageOrientation = 0;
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
            // Mirroring applies only when the preference is "on" and CameraSettings reports camera
            // id 1.
            EffectCaptureFilter.setInputValue("pictureFlip", pictureFlip.equals("on")
                    && (CameraSettings.GetCameraId() == 1 ? true : false));
        EffectCaptureFilter.setInputValue("FaceCaptureDoneListener",
                mFaceEffectCaptureDoneListener);
        // onCapture is set false before true, so every call is a false-to-true change, even when
        // the previous capture left it true.
        EffectCaptureFilter.setInputValue("onCapture", false);
        EffectCaptureFilter.setInputValue("onCapture", true);

        CameraLog.d("DualCamera", "iOrientationCompensation=" + mOrientationCompensation
                + " imageOrientation=" + imageOrientation);
    }


}
