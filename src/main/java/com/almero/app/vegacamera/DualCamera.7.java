package com.almero.app.vegacamera;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.vegacamera.bridge.CameraScreenNail;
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
import com.almero.app.vegacamera.util.Exif;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.video.DualRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DualCamera implements ICamera, IOperInterface, CameraErrorCb.CameraErrorCbListener,
        android.hardware.Camera.FaceDetectionListener, PreviewGestures.Listener,
        ICapture.CaptureCompleteListener, DualRecord.Listener {
    private MediaActionSound mMediaActionSound;
    protected ActivityBase mActivity = null;
    protected View mRootView = null;
    protected AppData mAppData = null;
    private DualCameraManager.CameraProxy mCameraProxy = null;
    private DualPreviewManager mDualPreview = null;
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    private boolean mFloatingLayout_setActive = false;
    private RotateLayout RlSwitchIcon = null;
    private RotateLayout mHelpLayout = null;
    private ContentResolver mContentResolver = null;
    private FileInputStream mFIS = null;
    private PreviewGestures mPreviewGestures = null;
    private SurfaceTexture mSurfaceTexture = null;
    private DualRecord mDualRecord = null;
    private boolean mFocusAreaSupported = false;
    private boolean mkeyABlock = false;
    private boolean mSkipFlingAfterRecord = false;
    private boolean mFrameMenuEnabled = false;
    private int mCameraId = 0;
    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    protected int mOrientationCompensation = 0;
    protected int mFramesKindindex = 0;
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    /**
     * Built only when ApiHelper.HAS_AUTO_FOCUS_MOVE_CALLBACK is set, otherwise null; onScaleEnd
     * casts it either way, and a cast of null stays null.
     */
    private final Object mAutoFocusMoveCallback = ApiHelper.HAS_AUTO_FOCUS_MOVE_CALLBACK ? new AutoFocusMoveCallback()
            : null;
    private final ConditionVariable mStartPreviewPrerequisiteReady = new ConditionVariable();
    protected final Handler mHandler;

    public void OperFocus(int state) {
        if (mCameraProxy == null)
            return;
        CameraLog.d("DualCamera", " OperFocus what " + state);
        switch (state) {
            case 31:
                // Autofocus starts only from device state 1 with focus areas supported, and moves
                // the state to 2.
                if (mAppData.GetDeviceState() == 1 && mFocusAreaSupported) {
                    mCameraProxy.autoFocus(mAutoFocusCallback);
                    mAppData.SetDeviceState(2);
                }
                break;
            case 32:
                // Device state goes back to 1 before the cancel, so it is reset even when
                // cancelAutoFocus throws.
                mAppData.SetDeviceState(1);

                try {
                    mCameraProxy.cancelAutoFocus();
                } catch (RuntimeException e) {
                    CameraLog.i("DualCamera", " OperFocus cancelAutoFocus failed() , RuntimeException:" + e);
                }

                // The autofocus callback is set again after every cancel, whether or not the
                // cancel failed.
                _SetAutoFocusCallback();
                break;
            case 33:
                // Face detection runs only for camera id 0, and drives both the front and the main
                // detectors together.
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
        // Orientation changes are ignored while the activity is paused.
        if (mActivity.mPaused == true)
            return;

        mOrientation = Util.RoundOrientation(orientation, mOrientation);
        // Example: a rounded orientation of 90 with a display rotation of 270 gives (90 + 270) %
        // 360 = 0.
        int orientationCompensation = (mOrientation + Util.GetDisplayRotation(mActivity)) % 360;

        // Display metrics are read again only when the compensation changes; layout, recorder and
        // effect popup are updated on every call.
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

        // mActivity must be a Camera here, or the cast throws ClassCastException.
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
        if (mActivity.mPaused == true)
            return;

        CameraLog.i("DualCamera", " doAttach");

        byte[] jdata = jpegData;

        if (mAppData.GetCropValue() != null) {
            // Write the picture to a temporary file and hand it to the crop activity
            FileOutputStream tempStream = null;
            try {
                File mOldPath = mActivity.getFileStreamPath("crop-temp");
                // Any old temp file is removed first; getFileStreamPath names the file that
                // openFileOutput writes, so its URI is handed to the crop activity.
                mOldPath.delete();

                tempStream = mActivity.openFileOutput("crop-temp", Context.MODE_PRIVATE);
                tempStream.write(jdata);
                tempStream.close();
                mUri = Uri.fromFile(mOldPath);
            } catch (FileNotFoundException e) {
                // If the temp file cannot be written, the result is cancelled and the activity
                // ends.
                mActivity.SetResultEx(Activity.RESULT_CANCELED);
                mActivity.finish();
                return;
            } catch (IOException e) {
                mActivity.SetResultEx(Activity.RESULT_CANCELED);
                mActivity.finish();
                return;
            } finally {
                // Closed again here to cover a write that threw before the close above.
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
            // With a save URI the crop writes there; without one it is asked to return the data
            // inline.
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
                outputStream = mContentResolver.openOutputStream(mAppData.GetSaveUri());
                // On IOException no result is set and the activity stays open.
                outputStream.write(jdata);
                outputStream.close();
                mActivity.SetResultEx(Activity.RESULT_OK);
                mActivity.finish();
            } catch (IOException e) {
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
            mActivity.setResult(Activity.RESULT_OK, new Intent().setData(mUri));
            mActivity.finish();
        } else {
            // The EXIF orientation is read from the JPEG and applied to the decoded bitmap before
            // it is returned inline.
            int degree = Exif.getOrientation(jdata);
            Bitmap bitmap = Util.MakeBitmap(jdata, 50 * 1024);
            bitmap = Util.BmRotate(bitmap, degree);
            mActivity.SetResultEx(Activity.RESULT_OK, new Intent("inline-data").putExtra("data", bitmap));
            mActivity.finish();
        }

        // The last thumbnail is refreshed after every attach that is not paused, even after finish
        // was called.
        Thumbnail t = Thumbnail.CreateLastThumbnail(mContentResolver);
        mActivity.SetThumbnail(t);
        mActivity.SaveThumbnailToFile();
    }

    @Override
    public void SetOperHandler(int msg) {
        CameraLog.i("DualCamera", "SetOperHandler what=" + msg);
        switch (msg) {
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
            case 12:
                releaseDualLayoutListeners();

                // Without free storage, recording is not set up; the gesture listeners are already
                // released.
                if (!StorageFactory.GetInstance().getRemainStorageState()) {
                    StorageFactory.GetInstance().ShowDisableToast();
                    break;
                }

                // An existing recorder is reused; a new one is built only when none is held.
                if (Util.checkNull(mDualRecord)) {
                    mDualRecord = new DualRecord() {

                        @Override
                        public void AbsRecordingStopComplete() {
                            CameraLog.v("DualCamera", "[DualCamera] [DUAL] AbsRecordingStopComplete()");
                            DualCamera.this.mSkipFlingAfterRecord = true;
                            // Capture intents 4, 5, 6 and 8 take neither stop path; only audio
                            // focus is given up.
                            switch (Util.GetCaptureIntent(mActivity)) {
                                case 4:
                                case 5:
                                case 6:
                                case 8:
                                    break;
                                default:
                                    // Java binds && tighter than ||, so this reads (telephony
                                    // state 2 and not paused) or (not record-paused and effects
                                    // state non-zero).
                                    if (Util.CheckTelephonyState(mActivity) == 2 && !mActivity.mPaused
                                            || (mDualRecordPaused == false && mAppData.GetEffectsState() != 0)) {
                                        if (DualCamera.this.mDualRecord != null
                                                && DualCamera.this.mDualRecord.RecordingCanceled == false) {
                                            CameraLog.i("DualCamera", " AbsRecordingStopComplete : _GotoQuickview");
                                            // Quickview runs before mDualRecord is nulled, because
                                            // the check above reads its RecordingCanceled flag.
                                            DualCamera.this._GotoQuickview();
                                        }
                                        DualCamera.this.mDualRecord = null;
                                        DualCamera.this.mkeyABlock = true;

                                        // Close the camera, close the preview prerequisite and
                                        // switch module index to 13 before the layout is inflated
                                        // again, so the restart begins from a released camera.
                                        DualCamera.this._CloseCamera();

                                        DualCamera.this.mStartPreviewPrerequisiteReady.close();
                                        ((Camera) mActivity)._SetCurrentModuleIndex(13);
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
                                    // The other stop path does not restart preview; it releases
                                    // camera, sound and surface texture and drops the recorder.
                                    DualCamera.this._RecordingStop_Release();
                                    DualCamera.this.mDualRecord = null;
                                    break;
                            }

                            // The breaks above leave only the switch, so audio focus is abandoned
                            // on every stop, including intents 4, 5, 6 and 8.
                            AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(0);
                        }

                        @Override
                        public void AbsInflateParentLayout() {
                            CameraLog.v("DualCamera", "[DualCamera] [DUAL] AbsInflateParentLayout()");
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
                    // This class implements DualRecord.Listener and receives the recorder's
                    // callbacks.
                    mDualRecord.setDualListener(this);
                }

                if (mPreviewGestures != null) {
                    mPreviewGestures.Release();
                    mPreviewGestures = null;
                }

                // A failed file size check only shows a toast; recording setup continues.
                if (!mDualRecord.CheckFileSize(mActivity))
                    Util.ShowDisableCustomToast(mActivity, 120);

                AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusGainOper();
                ((ViewGroup) mRootView).removeViewAt(0);
                // The recording orientation has to be set before Init.
                mDualRecord.setRecordingOrientation(mOrientationCompensation);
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

            case 45:
                mHandler.removeMessages(111);
                mHelpLayout.setVisibility(View.INVISIBLE);
                mFrameMenuEnabled = true;
                break;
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
                // Swiping is turned off only while the floating layout is active.
                if (mFloatingLayout_setActive) {
                    _SetSwipingEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    private void _RecordingStop_LayoutInflate() {
        // Steps that bring photo preview back after a dual recording stops, in order: display
        // orientation, camera mode, controls, then texture.
        _SetDisplayOrientation();
        _StartCameraMode();
        _InitializeMiscControls();
        getSurfaceTexture();
        SetShotMode(false);
        _AddScreenOnFlag();
        _KeepIdleTimerOnAwhile();
    }

    /**
     * The screen nail releases its texture before the SurfaceTexture itself is released.
     */
    private void _RecordingStop_Release() {
        _CloseCamera();

        if (mMediaActionSound != null) {
            try {
                CameraLog.d("DualCamera", "AbsRecordingStopComplete, release mMediaACtionSound");
                mMediaActionSound.release();
                mMediaActionSound = null;
            } catch (NoClassDefFoundError e) {
                // A missing MediaActionSound class is rethrown wrapped in a RuntimeException.
                throw new RuntimeException(e);
            }
        }

        if (mSurfaceTexture != null) {
            ((CameraScreenNail) mActivity.mCameraScreenNail).releaseSurfaceTexture();
            mSurfaceTexture.release();
            mSurfaceTexture = null;
            CameraLog.i("DualCamera", "mSurfaceTexture().release()");
        }
    }

    @Override
    public void SetUpdateParameter(long flag) {
        // The flag is boxed and posted as message 2, so the parameter update runs on mHandler's
        // thread.
        mHandler.obtainMessage(2, Long.valueOf(flag)).sendToTarget();
    }

    @Override
    public void OnCaptureAnimationEnded() {
    }

    @Override
    public void onFaceDetection(android.hardware.Camera.Face[] faces, android.hardware.Camera camera) {
        // An empty face array is ignored; faces must not be null.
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

                    if (Util.GetCaptureIntent(mActivity) == 3) {
                        // For capture intent 3 the URI from the extras goes to doAttachData with
                        // no image data.
                        Uri mUri = (Uri) extras.get("bestfaceUriforMMS");
                        doAttachData(null, mUri);
                        mActivity.finish();
                        return;
                    }

                    if (IsImageCaptureIntent()) {
                        String path = null;
                        try {
                            if (extras != null) {
                                path = (String) extras.get("bestfaceFilenameforMMS");
                            }

                            // The buffer is sized to the file length cast to int and filled with a
                            // single read.
                            File afile = new File(path);
                            int numByte = (int) afile.length();
                            byte buf[] = new byte[numByte];
                            mFIS = new FileInputStream(path);
                            mFIS.read(buf);
                            doAttachData(buf, null);

                            try {
                                // The stream is closed and the file deleted only when the read and
                                // attach succeed; exceptions skip past both.
                                if (mFIS != null)
                                    mFIS.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            if (path != null) {
                                File file = new File(path);
                                file.delete();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The activity finishes whether or not the file could be read.
                        mActivity.finish();
                        return;
                    }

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
        // Zoom is ignored in device states 0, 3 and 4 and during burst.
        if (mAppData != null
                && (mAppData.GetDeviceState() == 0
                        || mAppData.GetDeviceState() == 4
                        || mAppData.GetDeviceState() == 3 || mAppData.isBurstState())) {
            return;
        }
        if (mCameraProxy == null)
            return;

        // The value is stored as main or sub zoom depending on which camera faces back, and the
        // shown index follows the same choice.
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
        // While a pinch runs, swiping and the focus-move callback are off; onScaleEnd restores
        // both under the same condition.
        if (mAppData.GetDeviceState() != 6 && !Util.checkNull(mDualRecord)) {
            mActivity.SetSwipingEnabled(false);
            mAppData.GetDevice().setAutoFocusMoveCallback(null);
        }
    }

    @Override
    public void onScaleEnd() {
        if (mAppData.GetDeviceState() != 6 && !Util.checkNull(mDualRecord)) {
            mActivity.SetSwipingEnabled(true);
            mAppData.GetDevice().setAutoFocusMoveCallback((AutoFocusMoveCallback) mAutoFocusMoveCallback);
        }
    }

}
