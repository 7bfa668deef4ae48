package com.almero.app.vegacamera;

import android.filterfw.GraphEnvironment;
import android.filterfw.core.GraphRunner;
import android.filterpacks.videosink.MediaEncoderFilter3;
import android.filterpacks.videosrc.SurfaceTextureSource;
import android.graphics.SurfaceTexture;
import android.media.CamcorderProfile;
import android.media.MediaActionSound;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.almero.app.vegacamera.callback.CameraErrorCb;
import com.almero.app.vegacamera.controller.DualLayoutControl;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICamera;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.util.AudioManagerImpl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.video.DualRecord;

public class DualCamera implements ICamera, IOperInterface
                                                        , CameraErrorCb.CameraErrorCbListener
                                                        , android.hardware.Camera.FaceDetectionListener
                                                        , PreviewGestures.Listener
                                                        , ICapture.CaptureCompleteListener
                                                        , DualRecord.Listener{

    protected ActivityBase mActivity = null;
    protected AppData mAppData = null;
    private DualCameraManager.CameraProxy mCameraProxy = null;
    private CamcorderProfile mProfile = null;
    private DualPreviewManager mDualPreview = null;
    private int mDualPreviewWidth = 1920;
    private int mDualPreviewHeight = 1080;
    private int mMainPreviewWidth = 1920;
    private int mMainPreviewHeight = 1080;
    private int mFrontPreviewWidth = 1920;
    private int mFrontPreviewHeight = 1080;
    private float mTextureWidth = 0.0f;
    private float mTextureHeight = 0.0f;
    private float mTextureX = 0.0f;
    private float mTextureY = 0.0f;
    private float mDivideX = 0.0f;
    private GraphEnvironment mGraphEnv;
    /**
     * -1 means no filter graph is loaded.
     */
    private int mGraphId = -1;
    private GraphRunner mRunner = null;
    private GraphRunner mOldRunner = null;
    private FrameLayout mFloatingLayout = null;
    private RelativeLayout mDivideLayout = null;
    private int mDualLayoutOrientation = -1;
    private SurfaceTexture mSurfaceTexture = null;
    private DualRecord mDualRecord = null;
    private boolean mShotMode = false;
    private boolean mkeyABlock = false;
    private android.hardware.Camera mUpperCamera;
    private int mCameraId = 0;
    private int mCameraDisplayOrientation = 0;
    private int mOrientation = -1;
    /**
     * The upper (floating) preview starts out drawn.
     */
    private boolean mUpperOnOff = true;
    protected final Handler mHandler;
    protected int iCaptureMode;
    private MediaActionSound mMediaActionSound;
    private SurfaceTextureSource.SurfaceTextureSourceListener mMainSourceCallback;
    private SurfaceTextureSource.SurfaceTextureSourceListener mFrontSourceCallback;
    private GraphRunner.OnRunnerDoneListener mRunnerDoneCallback;
    private MediaEncoderFilter3.OnRecordingDoneListener mRecordingDoneListener;
    private MediaEncoderFilter3.OnRecordingStartListener mRecordingStartListener;
    public View.OnLayoutChangeListener mLayoutChangeListener;
    public View.OnLayoutChangeListener mDivideLayoutChangeListener;

    protected void _SetZoomControl( int state, int step ) {
        // Zoom is skipped in device states 0, 3 and 4, during burst, and when there is no camera
        // proxy. A null mAppData does not stop this check.
        if( ( mAppData == null || mAppData.GetDeviceState() != 0 && mAppData.GetDeviceState() != 4
                && mAppData.GetDeviceState() != 3 && !mAppData.isBurstState() ) && mCameraProxy != null ) {
            // Zoom limits come from the camera currently shown as main.
            android.hardware.Camera.Parameters baseParameter;
            // Main position 0 means the main camera supplies the zoom limits and zoom value. Any
            // other value uses the front parameters and the sub zoom value. Every branch below has
            // to use the same test so that value, limit and UI index stay paired.
            if( mCameraProxy.getMainPosition() == 0 ) {
                baseParameter = mCameraProxy.getMainParameters();
            } else {
                baseParameter = mCameraProxy.getFrontParameters();
            }

            if( state == 0 ) {
                // zoom in
                if( mCameraProxy.getMainPosition() == 0 ) {
                    mAppData.setZoomValue( mAppData.getZoomValue() + step * 2 );
                    // Each step adds step * 2, so the value can jump past the limit. Anything at
                    // or above max - 1 snaps to the maximum. For example, with max 60, value 56
                    // and step 2: 56 + 4 = 60, which is kept at 60. With step 3 it would reach 62
                    // and be clamped to 60.
                    if( mAppData.getZoomValue() >= baseParameter.getMaxZoom() - 1 ) {
                        mAppData.setZoomValue( baseParameter.getMaxZoom() );
                        // The limit toast is shown only for a step of 6. Other step sizes clamp
                        // silently.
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
                    mAppData.setZoomValue( mAppData.getZoomValue() - step * 2 );
                    // Zoom out snaps to 0 once the value reaches 1 or goes below it, so it never
                    // stays negative. For example, 4 - 2 * 3 = -2 becomes 0.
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

            setDualCameraParameters( AppData.UPDATE_PARAM_ZOOM );

            // The layout index is taken from the same zoom value that was just clamped, so the UI
            // matches what was sent to the camera.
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
        _UpdateCameraParametersBurst( mAppData.GetParam(), "0" );
        _StartPreview();
        // The device state becomes 1 only after the parameters are applied and the preview has
        // been started.
        mAppData.SetDeviceState( 1 );
    }

    public void SendMessageGotoQuickView() {
        mHandler.sendEmptyMessage(67);
    }

    @Override
    public void onCaptureComplete() {
        CameraLog.i("DualCamera", " onCaptureComplete()");
        // Nothing runs after a capture while the activity is paused.
        if(mActivity.mPaused == false) {
            SendMessageGotoQuickView();
            GetLayoutControlObject().onCaptureComplete();
            AudioManagerImpl.GetInstance( mActivity ).AbandonAudioFocus( 2000 );
            // The preview is restarted only when IsZSLUsed() is false.
            if ( ((Camera)mActivity).IsZSLUsed() == false ) {
                _StartPreview();
            }
            GetLayoutControlObject().CheckFocusState(iCaptureMode);
            StorageFactory.GetInstance().updateStorage(mAppData);
        }
    }

    public boolean IsImageCaptureIntent() {
        // Capture intent codes 1 and 7 both count as image capture.
        return Util.GetCaptureIntent( mActivity ) == 1
                || Util.GetCaptureIntent( mActivity ) == 7;
    }

    public boolean IsAttachContentsCameraIntent() {
        return Util.GetCaptureIntent( mActivity ) == 3;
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
        // Battery levels at or below 5 post message 46 in every device state. The recorder is told
        // only in state 6.
        if(iState <= 5){
            mHandler.sendEmptyMessage( 46 );
        }
        if( mAppData.GetDeviceState() == 6 ) {
            if(!Util.checkNull(mDualRecord)) {
                mDualRecord.onBatteryStateChanged( iState );
            }
        }
    }

    @Override
    public void onCallStateChanged(int iState) {

        CameraLog.d("DualCamera", "onCallStateChanged() " + iState);

        // Call state is passed to the recorder in any device state, unlike battery, media and
        // storage changes.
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

        // Only device state 6 passes media changes to the recorder. The layout is always notified.
        if( mAppData.GetDeviceState() == 6 ) {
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
        // Closing the cover cancels a timer shot only in device state 4.
        if( mAppData.GetDeviceState() == 4 ) {
            GetLayoutControlObject().TimerShotCancel();
        }
    }

    @Override
    public void SetOperHandler(int message, boolean data) {
        switch(message){
        case 44:
            CameraLog.d( "DualCamera", " [DualCamera] SetOperHandler() : SET_DUAL_ONOFF : " + data );
            // The on/off value is stored in AppData and pushed to the preview renderer and the
            // floating view together, so all three stay in sync.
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
        
        // Quick view opens only when the viewer setting is not "off" and the secure camera is not
        // active. mkeyABlock is set only in that case.
        if( mSaveAfterView.equals("off") == false && Util.getSecureCamera() == false ) {
            mkeyABlock = true;
            mActivity.GotoQuickView(mSaveAfterView, mAppData.GetLastUri());
        }
        // The last URI is cleared whether or not quick view opened, so it is never reused for the
        // next capture.
        mAppData.SetLastUri( null );
    }

    public AppData getAppData() {
        return mAppData;
    }

    // Listener
    @Override
    public void StorageChanged() {
        if(!Util.checkNull(GetLayoutControlObject())) {
            GetLayoutControlObject().OnStorageChanged();
        }

        if( mAppData.GetDeviceState() == 6 ) {
            if(!Util.checkNull(mDualRecord)) {
                mDualRecord.onStorageChanged();
            }
        }
        _AddScreenOnFlag();
    }
    
    private void _InitializeEffectsPreview() {
        CameraLog.v("DualCamera", "_InitializeEffectsPreview " + mCameraDisplayOrientation);

        mAppData.SetEffectsState(0);

        mMediaActionSound = new MediaActionSound();
        mMediaActionSound.load( MediaActionSound.START_VIDEO_RECORDING );
        mMediaActionSound.load( MediaActionSound.STOP_VIDEO_RECORDING );
        mMediaActionSound.load( MediaActionSound.SHUTTER_CLICK );

        String mAntiBanding = mAppData.GetComboPref().getString(
                "pref_setting_anti_banding", mActivity.getString(R.string.pref_setting_anti_banding_default));

        CameraLog.i("DualCamera", "antibanding supported = " + Util.IsSupported(mAntiBanding,
                mAppData.GetParam().get("antibanding-values")));
        CameraLog.i("DualCamera", "antibanding value = " + mAppData.GetParam().get("antibanding-values"));

        if (CameraFeatures.IsSupportedUsedAntiBanding()) {
            CameraLog.i("DualCamera", "antibanding mAntiBanding = " + mAntiBanding);

            // Antibanding is applied only when the feature is enabled and the stored value appears
            // in the camera's "antibanding-values" list. Otherwise the current setting stays.
            if (Util.IsSupported(mAntiBanding, mAppData.GetParam().get(
                        "antibanding-values"))) {
                mAppData.GetParam().set("antibanding", mAntiBanding);
            } else CameraLog.w("DualCamera", "antibanding is not supported");
        }

        String mEV = mAppData.GetComboPref().getString(
                "pref_setting_ev", mActivity.getString(R.string.pref_setting_ev_default));

        CameraLog.w("DualCamera", "ev = " + mEV);
        // EV is written without a support check.
        mAppData.GetParam().set("luma-adaptation", mEV);

        CameraLog.i("DualCamera", "setCameraParameters = " + mAppData.GetParam().toString());
        // The parameters are reloaded from the camera proxy after the antibanding and EV values
        // were set and logged.
        mAppData.SetParam(mCameraProxy.getParameters());
        mUpperCamera.setDisplayOrientation(mCameraDisplayOrientation);

        // The preview texture is attached only if the surface already exists. Otherwise it is
        // attached later.
        if( mSurfaceTexture != null ) {
            _SetPreviewSurfaceTexture(mSurfaceTexture, mActivity.mCameraScreenNail.getWidth(), mActivity.mCameraScreenNail.getHeight());
        }

        mFloatingLayout.addOnLayoutChangeListener( mLayoutChangeListener );
        mDivideLayout.addOnLayoutChangeListener( mDivideLayoutChangeListener );
    }

    /**
     * Synchronized with initEffects so that only one of them builds or swaps the filter graph at a
     * time.
     */
    public synchronized void startEffects() {

        CameraLog.v("DualCamera", "startEffects (" + this + ")");

        // States 2 and 3 (running), 4 (recording) and 5 (released) are only logged and leave the
        // current graph alone.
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
                // A missing profile or camera proxy is a hard error. A missing surface only defers
                // the start.
                if(mProfile == null) {
                    throw new RuntimeException("No recording profile provided!");
                }

                // Without a preview surface, no graph is built. State 1 records that startEffects
                // is waiting for a valid surface texture.
                if(mSurfaceTexture != null) {
                } else {
                    CameraLog.v("DualCamera", "Passed a null surface holder; waiting for valid one");
                    mAppData.SetEffectsState(1);
                    break;
                }

                if(mCameraProxy == null)
                    throw new RuntimeException("No camera to record from!");

                CameraLog.v("DualCamera", "Initializing filter graph");

                // _InitializeFilterFramework leaves mRunner null, so _InitializeEffect must assign
                // a runner before run() below.
                _InitializeFilterFramework();

                _InitializeEffect( true );

                CameraLog.v("DualCamera", "Starting filter graph");

                // The state is set to running before run(), so a second startEffects call falls
                // into the "already running" case.
                mAppData.SetEffectsState(2);
                mRunner.run();
                mAppData.setGraphRunner(mRunner);
        }
    }

    public synchronized void initEffects() {

        CameraLog.v("DualCamera", "initEffects (" + mAppData.GetEffectsState() + ")");
        
        if( mRunner != null ) {
            // The current runner is kept so it can be stopped after the replacement graph is
            // loaded.
            mOldRunner = mRunner;
        }
        
        mGraphEnv = new GraphEnvironment();
        mGraphEnv.createGLEnvironment();

        CameraLog.v("DualCamera", "initEffects main " + mMainPreviewWidth + ", " + mMainPreviewHeight
                + "  front" + mFrontPreviewWidth + ", " + mFrontPreviewHeight
                + "  preview" + mDualPreviewWidth + ", " + mDualPreviewHeight);
        // These references omit the upper-view, divide and recording values that
        // _InitializeFilterFramework binds. The dualcamera graph loaded below must resolve with
        // this smaller set.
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

        // If the old graph is still running (state 2 or 3), message 2 is sent before message 0.
        // When no graph is running, only message 0 is sent.
        if( mAppData.GetEffectsState() == 3 || mAppData.GetEffectsState() == 2 ) {
            sendMessage( 3, 2 );
        }
        sendMessage( 3, 0 );

        mGraphId = mGraphEnv.loadGraph( mActivity, R.raw.dualcamera );
        mRunner = mGraphEnv.getRunner(mGraphId, GraphEnvironment.MODE_ASYNCHRONOUS );
        mRunner.setDoneCallback(mRunnerDoneCallback);

        CameraLog.v("DualCamera", "New runner: " + mRunner + ". Old runner: " + mOldRunner);

        // The old runner is stopped only after the new runner exists and has its done callback.
        // This means the done callback is already set on the replacement when the old graph
        // finishes.
        if ( mAppData.GetEffectsState() == 3 || mAppData.GetEffectsState() == 2 ) {
            if( mOldRunner != null )
                mOldRunner.stop();
        }
        
        CameraLog.v("DualCamera", "Starting filter graph");

        // The state moves to 2 before run() and before the runner is published to AppData.
        mAppData.SetEffectsState(2);
        mRunner.run();
        mAppData.setGraphRunner(mRunner);
    }
    
    private void initDualPreview() {
        mDualPreview.setOrientation( mCameraDisplayOrientation );
        mDualPreview.setMainResolution( mMainPreviewWidth, mMainPreviewHeight );
        mDualPreview.setFrontResolution( mFrontPreviewWidth, mFrontPreviewHeight );
        mDualPreview.setProfile(mProfile);
        // This needs a runner whose graph contains "drawoverlaybox" and "recorder" filters.
        // Calling it before a graph is loaded fails.
        mDualPreview.setOverlayBoxSource( mRunner.getGraph().getFilter("drawoverlaybox") );
        mDualPreview.updateFrameOrientation( mDualLayoutOrientation );
        mDualPreview.setEncoderSource( mRunner.getGraph().getFilter("recorder") );
        mDualPreview.updateUpperPreviewPosition( mFloatingLayout.getLeft(),
                mFloatingLayout.getTop(),
                mFloatingLayout.getRight(),
                mFloatingLayout.getBottom() );
        mDualPreview.updateDividePosition( mDivideLayout.getLeft() + 42 );
        mDualPreview.setUpperDraw( mUpperOnOff );
        mDualPreview.setEncoderListener( mRecordingDoneListener, mRecordingStartListener );
        // The view is refreshed last, after every resolution, position and listener has been set.
        mDualPreview.updateDualView();
    }

    private void _InitializeFilterFramework() {
        int videoFrameWidth = mProfile.videoFrameWidth;
        int videoFrameHeight = mProfile.videoFrameHeight;
        mDualPreview = DualPreviewManager.getInstance();
        mDualPreview.setOrientation( mCameraDisplayOrientation );
        mDualPreview.setMainResolution( mMainPreviewWidth, mMainPreviewHeight );
        mDualPreview.setFrontResolution( mFrontPreviewWidth, mFrontPreviewHeight );
        mDualPreview.setProfile(mProfile);
        // updatePosition runs before getMainPosition is read into the graph references, so the
        // graph starts with the current main or front layout.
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
        // Reference names are matched by the filter graph. Renaming one here without changing the
        // graph breaks loading.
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


        // No graph is loaded here. The runner and graph id are reset so that the later effect
        // setup creates them.
        mRunner = null;
        mGraphId = -1;
    }
    
}
