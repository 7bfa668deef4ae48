/*
 * Records video with the camera. Init installs a recording listener on the device, inflates the
 * recording layout and calls VideoRecordingOper, which reads a CamcorderProfile and starts
 * StartPreviewThread to set parameters and start the preview. When the preview is up, message 6 on
 * the main-thread handler starts StartRecordingThread, which checks storage and asks the device to
 * start; the listener's RecordingStart then builds, prepares and starts a MediaRecorder that
 * writes to a temp file or to a caller's file descriptor. Stopping runs StopRecordingThread, which
 * stops the device, renames the temp file, inserts it into MediaStore and scans it, then posts
 * messages that refresh the thumbnail or finish. The device state in mAppData gates most entry
 * points, recordSync keeps recorder stop, pause and release apart from a running start, and
 * MainHandler turns integer message codes from workers and recorder callbacks into UI work, while
 * subclasses supply the parent layout and the stop-complete hook.
 */
package com.almero.app.vegacamera.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera.Parameters;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.CameraHolder;
import com.almero.app.vegacamera.CameraManager;
import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.PreviewFrameLayout;
import com.almero.app.vegacamera.PreviewGestures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.bridge.CameraScreenNail;
import com.almero.app.vegacamera.callback.CameraErrorCb;
import com.almero.app.vegacamera.controller.RecordLayoutControl;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.stability.StabilityTest;
import com.almero.app.vegacamera.util.CameraLog;
import dalbefen.Lib.enhancementutils.Exif;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.SyncFailedException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class VideoRecord extends VideoHashMap implements IOperInterface, PreviewGestures.Listener{
    private String TAG = "VideoRecord";

    /**
     * Delay before message 25, which clears mTakingPicture and may show the snapshot button again;
     * it is posted after the recorder starts and again after each live snapshot.
     */
    protected static final long CAPTURE_BUTTON_TIMEOUT_SHORT = 2200;
    protected static final long CAPTURE_BUTTON_TIMEOUT_LONG = 3000;
    protected static final int RECORD_CANCEL = 0;
    protected static final int RECORD_SHORT_TO_SAVE = 1;
    /**
     * arg1 values for the enable messages: the handler's HANDLE_VIDEO_RECORD_STOP_ENABLE case sets
     * recordStartdone on REC_OPER_ENABLE_STOP and clears bkeyABlock on REC_OPER_ENABLE_PAUSE. They
     * are sent as arg1 of message 30, after MIN_RECORDING_TIMEOUT and REC_OPER_ENABLE_PAUSE_TIME
     * respectively.
     */
    protected static final int REC_OPER_ENABLE_STOP = 0;
    protected static final int REC_OPER_ENABLE_PAUSE = 1;
    /**
     * Default duration limit of 3,600,000 ms (one hour), used by CheckFileSize when the intent
     * gives no duration; _InitRecorder swaps in the 300,000 ms (five minute) limit below for the
     * 4K qualities.
     */
    private static final int MAX_VIDEO_DURATION_MSEC = 3600000;
    private static final int MAX_VIDEO_UHD_DURATION_MSEC = 300000;
    /**
     * Used twice: as the delay before the recording is marked started, and in StopRecordingThread
     * as the shortest duration, counted from the first size report, for which a stopped recording
     * is kept.
     */
    public static final long MIN_RECORDING_TIMEOUT = 1300;
    protected static final long REC_OPER_ENABLE_PAUSE_TIME = 1000;
    /**
     * Upper bound for availableFileSize in CheckFileSize when no smaller request applies;
     * 4,290,772,992 bytes is 4 MiB below 4 GiB.
     */
    private static final long MAX_RECORDING_FILESIZE = 4290772992l;
    private static final int QVGA_WIDTH = 320;
    /**
     * From 2048 KB on, UpdateRecordingFileSize returns while the post-incremented counter is at
     * most 35, so outside time-lapse 36 reports are skipped and only the 37th can change the
     * label.
     */
    private static final int REC_SIZE_UPDATE_PERIOD_BIG = 35;

    protected ActivityBase mActivity = null;
    protected View mRootView = null;
    protected AppData mAppData = null;
    protected CamcorderProfile mProfile = null;
    protected ContentResolver mContentResolver = null;
    private ViewGroup videoRecordViewGroup = null;
    private ContentValues mContentValues = null;
    public IOperInterface mVideoOperInterface = null;
    protected MediaRecorder mMediaRecorder = null;
    private SurfaceTexture mSurfaceTexture = null;
    private Uri mCurrentUri = null;

    public RecordLayoutControl mRecordLayoutControl = null;

    private StartPreviewThread tStartPreviewThread = null;
    private StartRecordingThread tStartRecordingThread = null;
    private StopRecordingThread tStopRecordingThread = null;

    protected int iPreviewWidth = 0;
    protected int iPreviewHeight = 0;
    protected ParcelFileDescriptor mVideoFileDescriptor;
    protected String sFileName = null;
    protected String sCurrentFileName = null;
    protected String dirPath = null;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs this object; worker threads and recorder callbacks post here so UI work runs
     * on that thread.
     */
    protected final Handler mHandler = new MainHandler();
    /**
     * mOrientationHint drives the recorder orientation hint, the video flip and the stop slide
     * animation; mOrientationCompensation drives the live snapshot rotation and flip.
     */
    protected int mOrientationHint = 0;
    protected int mOrientationCompensation = 0;
    /**
     * Set by CheckFileSize from the intent (seconds times 1000) or MAX_VIDEO_DURATION_MSEC, then
     * possibly replaced by the MMS duration resource or the UHD limit before setMaxDuration.
     */
    protected int maxVideoDuration_Ms;
    private static final String KEY_PREVIEW_FORMAT = "preview-format";
    /**
     * Preview fps values are scaled by 1000 as Camera.Parameters.setPreviewFpsRange expects, so
     * 15000 is 15 fps and 30000 is 30 fps.
     */
    private static final int FIXED_MMS_VIDEO_FPS = 15000;
    private static final int FIXED_VIDEO_FPS = 30000;
    private static final int FIXED_HFR_FPS = 30000;
    private static final String HFR_OFF = "off";
    private static final String HFR_60 = "60";
    private static final String HFR_120 = "120";
    private static final String SLOWMOTION_OFF = "0";
    /**
     * Below 2048 KB the size label is throttled by REC_SIZE_UPDATE_PERIOD_SMALL: with the
     * post-incremented counter tested against 7, eight reports are skipped and the ninth is shown.
     */
    private static final int REC_SIZE_UPDATE_SMALL_SIZE = 2048;
    private static final int REC_SIZE_UPDATE_PERIOD_SMALL = 7;

    /**
     * recordingTimeMs accumulates elapsed recording time; currentTimeMs is the uptime of the last
     * clock tick, and 0 means the clock has not started, which the 806 info case tests;
     * recordingTimeDeltaMs is the gap between the last two ticks.
     */
    private long recordingTimeMs = 0;
    protected long currentTimeMs = 0;
    protected long recordingTimeDeltaMs = 0;
    /**
     * The preview-fps-range string saved by _SaveVideoFps in "min,max" form and parsed back by
     * _RestoreVideoFps.
     */
    private String currentPreviewFpsRange;
    /**
     * Result of StorageFactory.updateStorage; any nonzero value sends recorder output to /dev/null
     * and keeps StopRecordingThread from registering the file.
     */
    protected int iStorageStatus = 0;
    protected final CameraErrorCb mErrorCallback = new CameraErrorCb();
    protected final OneShotPreviewCallback mOneShotPreviewCallback = new OneShotPreviewCallback();
    protected VideoHashMap mVideoHashMap= null;
    /**
     * Uptime of the first positive size report, set in UpdateRecordingFileSize;
     * StopRecordingThread treats 0 as nothing recorded and measures the keep-or-discard duration
     * from this value.
     */
    protected long mRecordingStartTime = 0;
    private static final String MIMETYPE_MP4 = "video/mp4";
    private static final String MIMETYPE_3GPP = "video/3gpp";
    private static final String FILE_EXTENSION_MP4 = ".mp4";
    private static final String FILE_EXTENSION_3GP = ".3gp";
    /**
     * MMS size limit in bytes from the mms_size resource, or 0 when _CheckMMSRecordingSize finds
     * no MMS case; UpdateRecordingFileSize handles the MMS icon only while it is above 0.
     */
    private long max_mms_recording_size = 0;
    /**
     * Holds the last estimate from checkRemainStorage, which is in seconds; the toast logic runs
     * only when the estimate changes.
     */
    private long remainMinutes = 0;
    private static final String QC_FORMAT_NV12_VENUS = "nv12-venus";

    /**
     * Lock created in Init; StartRecordingThread holds it for its whole run, and the recorder
     * stop, pause and release helpers take it, so they wait for a running start and for each
     * other.
     */
    protected Object recordSync = null;

    private MediaScannerConnection mediaScannerConn = null;
    private boolean mCaptureTimeLapse = false;
    /**
     * Time-lapse frame interval in ms; _GetTimeLapseInfo overwrites it with 0, 300, 500, 1000,
     * 3000 or 5000 and leaves it unchanged for any other preference string.
     */
    private int mTimeBetweenTimeLapseFrameCaptureMs = 100;
    /**
     * While true, _TakeLiveSnapshot does nothing; it is set in Init and when a snapshot starts,
     * and cleared only by message 25 in the handler.
     */
    protected boolean mTakingPicture = true;
    /**
     * availableFileSize is the number of bytes the recording may use, computed by CheckFileSize;
     * requestedSizeLimit is the size limit from the calling intent, or 0 when there is none.
     */
    protected long availableFileSize;
    protected long requestedSizeLimit = 0;
    /**
     * Set true in Init and false at the start of _RegisterVideo.
     */
    public boolean RecordingCanceled = true;
    private Location location = null;
    private int iJpegRotation = 0;
    
    /**
     * Preview fps range applied by _UpdateCameraParametersPreviewFps; _SetVideoFps picks the
     * recording values and _RestoreVideoFps puts back the saved range.
     */
    private int fpsFrom=FIXED_VIDEO_FPS;
    private int fpsTo=FIXED_VIDEO_FPS;

    protected PreviewFrameLayout mPreviewFrameLayout = null;
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

    private PreviewGestures mPreviewGestures = null;
    private String flashEntryValue = null;
    /**
     * Becomes true MIN_RECORDING_TIMEOUT after the recorder starts; until then pause requests and
     * the back key are not passed on to the layout.
     */
    private boolean recordStartdone = false;

    private boolean bFocusAreaSupported;
    private boolean bMeteringAreaSupported;
    private boolean bAeLockSupported;
    private boolean bAwbLockSupported;

    protected boolean recordingPaused = false;
    /**
     * Pause debounce: set when a pause is requested and cleared by the delayed enable message, so
     * a second request within REC_OPER_ENABLE_PAUSE_TIME is ignored.
     */
    private boolean bkeyABlock = false;
    private boolean isStartedRecordingInBeautyMode = false;
    private boolean REC_TIME_SHOW_HOUR = false;
    /**
     * Set when a stop is requested; while it is true, live snapshots and pause requests are
     * refused.
     */
    private boolean bRecordingStopBlock = false;
    protected boolean bInitialMultiFlash = false;
    protected int recSizeUpdateCount;
    protected int recordingSizePrev;
    protected int updateRecordTimeCount;
    protected boolean mEffectsRecordPaused = false;
    /**
     * Reads an int as unsigned, so a file size that arrived negative in msg.arg1 stays positive;
     * for example -1 becomes 4,294,967,295.
     */
    protected long unsigned32(int n) { return n & 0xFFFFFFFFl; }
    /**
     * Encoder profile passed to VendorMediaRecorder; it starts at baseline and _InitRecorder
     * raises it to High for frames 1920 wide or 1080 high or larger.
     */
    private int avcProfile = 1;
    private static final int VIDEO_AVCProfileBaseline = 1;
    private static final int VIDEO_AVCProfileHigh = 8;

    /**
     * Returns false and does nothing when mAppData has no device. Otherwise it stores the
     * activity, root and data, creates recordSync, installs the recording listener, prepares flash
     * and fps state, inflates the record layout, reads the HFR and slow-motion preferences, starts
     * the preview pipeline through VideoRecordingOper and reads the storage status.
     */
    public boolean Init(ActivityBase activity, View root, AppData appData) {
        boolean ret = false;

        CameraLog.i(TAG, "[Video] Init()");

        if(appData.GetDevice() != null){
            mActivity = activity;
            mRootView = (ViewGroup) root;
            mAppData = appData;
            recordSync = new Object();

            RecordingCanceled = true;
            mTakingPicture = true;
            mActivity.SetSwipingEnabled(false);

            // The three callbacks build and start the recorder, stop it, and toggle pause; they
            // are the only callers of _InitRecorder, _MediaRecorderStop and _MediaRecorderPause in
            // this class.
            mAppData.GetDevice().setRecordingListener(new CameraManager.RecordingListener(){
                public void RecordingStart(){
                    try {
                        // The recorder must be prepared before start. Afterwards the enable
                        // message after MIN_RECORDING_TIMEOUT marks the start as done, and message
                        // 25 after CAPTURE_BUTTON_TIMEOUT_SHORT allows live snapshots; any
                        // RuntimeException from building or starting posts message 28 at once.
                        _InitRecorder();
                        StartRecording();
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(30,REC_OPER_ENABLE_STOP, 0), MIN_RECORDING_TIMEOUT);
                        mHandler.sendEmptyMessageDelayed(25, CAPTURE_BUTTON_TIMEOUT_SHORT);
                    } catch(RuntimeException e) {
                        CameraLog.i(TAG, "[VideoRecord] StartRecording RuntimeException:" + e );
                        mHandler.sendEmptyMessageDelayed(28, 0);
                    }
                    // Runs whether or not the start failed: it resets the pause flag and sets the
                    // layout's recording state to 4.
                    recordingPaused = false;
                    if(!Util.checkNull(mRecordLayoutControl))
                        mRecordLayoutControl.setRecordingState(4);

                }

                public void RecordingStop(){
                    try {
                        if(IsTimeLapse()){
                            if(!Util.checkNull(mRecordLayoutControl))
                                mRecordLayoutControl.setRotatingAnimationDegree(0);
                        }
                        // On a stop failure the temp file is removed and the recorder is
                        // released as well.
                        _MediaRecorderStop();
                        _ReleaseMediaRecorder();
                    } catch (RuntimeException e) {
                        CameraLog.e(TAG,"[VideoRecord] stop recording fail: "+e.getMessage());
                        _DeleteVideoFile(dirPath+"/temp.tmp");
                        _ReleaseMediaRecorder();
                    }
                }


                // Ignored until the recording is marked started. The first call pauses the
                // recorder and removes message 22 so the clock stops. The next call restarts the
                // recorder, sets currentTimeMs to now so updateRecordingTime measures from the
                // resume and not across the pause, and posts message 22 to restart the clock.
                public void RecordingPause(){
                    if(!isRecordStartdone()){
                        CameraLog.i(TAG, "RecordingPause, skipped before isRecordStartdone");
                    }else{
                        CameraLog.i(TAG, "RecordingPause, paused:" + recordingPaused);
                        try {
                        if(!recordingPaused){
                            if(IsTimeLapse()){
                                mRecordLayoutControl.setRotatingAnimationDegree(2);
                            }
                            _MediaRecorderPause();
                            recordingPaused= true;
                            mRecordLayoutControl.setRecordingState(2);
                            mHandler.removeMessages(22);
                        }else{
                            StartRecording();
                            recordingPaused= false;
                            mRecordLayoutControl.setRecordingState(3);
                            if(IsTimeLapse()){
                                mRecordLayoutControl.setRotatingAnimationDegree(3);
                            }
                            currentTimeMs= SystemClock.uptimeMillis();
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(22,0,0), 0);
                        }
                    } catch (RuntimeException e) {
                        CameraLog.e(TAG,"[VideoRecord] pause recording fail: "+e.getMessage());
                    }
                  }
                }
            });

            // Clears the last saved Uri, turns an "auto" flash preference into "off" for
            // recording, and saves the current preview fps range before _SetVideoFps changes it,
            // so _FinishVideoRecord can restore it.
            mAppData.SetLastUri(null);
            _InitVideoRecordFlash();
            _SaveVideoFps();

            setVideoRecordViewGroup((ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.record, (ViewGroup) mRootView));

            _CreateLayoutInstance();
            Util.EnterLightsOutMode(mActivity.getWindow());
            Util.InitializeScreenBrightness(mActivity.getWindow(), mActivity.getContentResolver());
            CameraLog.i(TAG, "view group count:" + getVideoRecordViewGroup().getChildCount());

            // Read here, before VideoRecordingOper, because _SetVideoFps and _GetHfrInfo consult
            // prefSlowMotion and prefHfr; without HFR support they keep "off" and "0".
            if (CameraFeatures.IsSupportedVideoHFR()) {
                prefSlowMotion = mAppData.GetComboPref().getString("pref_mode_video_slowmotion", SLOWMOTION_OFF);
                prefHfr = mAppData.GetComboPref().getString("pref_setting_video_hfr", mActivity.getString(R.string.pref_setting_video_hfr_default));
            }
            VideoRecordingOper();


            _InitializeMiscControls();
            // Any nonzero status makes _InitRecorder write to /dev/null.
            iStorageStatus = StorageFactory.GetInstance().updateStorage(mAppData);
            ret = true;
        }
        return ret;
    }

    /**
     * Tears down in a fixed order: it closes a caller's file descriptor, stops and destroys the
     * layout, joins the worker threads, drops pending handler messages, stops the preview and
     * restores the saved fps range. It then lets _VideoRecordEnded return a result to the caller;
     * the handler passes true only from its stop-done case.
     */
    protected void _FinishVideoRecord(boolean bReturn){
        CameraLog.i(TAG, "[VideoRecord] _FinishVideoRecord");

        CloseVideoFileDescriptor();

        if(!Util.checkNull(mRecordLayoutControl))
            mRecordLayoutControl.Stop();

        _DestroyLayoutInstance();
        _ReleaseThreads();
        _ReleaseHandler();
        _StopPreview();
        _RestoreVideoFps();
        _VideoRecordEnded(bReturn);
    }

    protected void _RestoreVideoFps(){
            // Splits the saved "min,max" string at the comma; for "15000,30000", fpsFrom becomes
            // 15000 and fpsTo 30000, and only the preview-fps bit is pushed to the device. A null
            // or comma-less string throws, so _SaveVideoFps must have run first.
            int splitter= currentPreviewFpsRange.indexOf(",");
            CameraLog.d(TAG,"_RestoreVideoFps, currentPreviewFpsRange:"+currentPreviewFpsRange);
            fpsFrom= Integer.parseInt(currentPreviewFpsRange.substring(0,splitter));
            fpsTo= Integer.parseInt(currentPreviewFpsRange.substring(splitter+1));
            _SetVideoParameters(AppData.UPDATE_PARAM_PREVIEW_FPS);
    }

    /**
     * Runs after the media scan: when the viewer preference is not "off" it calls
     * Util.getSecureCamera(), and whenever data, preferences and activity are present it clears
     * the last Uri.
     */
    private void _GotoQuickview(){

        if(mAppData != null){
            if(mAppData.GetComboPref()!= null){
                if(mActivity != null){
                    if(!mAppData.GetComboPref().getString("pref_setting_goto_viewer",mActivity.getString(R.string.pref_setting_goto_viewer_default)).equals("off")){
                        Util.getSecureCamera();
                    }
                    mAppData.SetLastUri(null);
                }
            }
        }
    }

    /**
     * Subclass hooks: AbsInflateParentLayout is called from ChangeVideoRecordToCamera and
     * _VideoRecordEnded, and AbsRecordingStopComplete is the last step of _VideoRecordEnded.
     */
    abstract public void AbsInflateParentLayout();
    abstract public void AbsRecordingStopComplete();

    /**
     * Skipped while recording. It reads the profile and the recording fps first, because
     * _StartPreview on the thread uses mProfile for the preview size and fpsFrom/fpsTo for the
     * parameters; the preview then starts asynchronously.
     */
    public void VideoRecordingOper(){
        if (mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS) {
            _ReadVideoProfile();
            _SetVideoFps();

            tStartPreviewThread = new StartPreviewThread();
            tStartPreviewThread.start();
            CameraLog.i(TAG, "VideoRecordingOper width:"+mProfile.videoFrameWidth+" , height:"+mProfile.videoFrameHeight);

            // The resolver stored here is used by _RegisterVideo and by the thumbnail lookup.
            mContentResolver = mActivity.getContentResolver();
        }
    }

    /**
     * Leaves recording for the still camera when nothing is being recorded: it drops the cached
     * parameters, tears down the record layout, lets the subclass inflate its layout and stops the
     * preview, ending in PREVIEW_STOPPED.
     */
    public void ChangeVideoRecordToCamera(){
        CameraLog.i(TAG, "[VideoRecord] ChangeVideoRecordToCamera()");
        if (mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS) {
            mAppData.SetParam(null);
            mActivity.SetSwipingEnabled(false);

            if(!Util.checkNull(mRecordLayoutControl))
                mRecordLayoutControl.Stop();

            _DestroyLayoutInstance();
            AbsInflateParentLayout();
            _StopPreview();

            CameraLog.i(TAG, "ChangeVideoRecordToCamera() PREVIEW_STOPPED");
            mAppData.SetDeviceState(AppData.PREVIEW_STOPPED);
        }
    }

    /**
     * An active recording is stopped with its file kept. _ReleaseThreads then joins the stop
     * thread, so the file work ends before the preview stops, the camera is released and the
     * pending messages are removed.
     */
    public void OnPause(){
        CameraLog.i(TAG, "OnPause()");

        if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS) {
            _StopVideoRecording( true );
        }

        if (mPreviewGestures != null){
            mPreviewGestures.Release();
            mPreviewGestures = null;
        }

        _ReleaseThreads();
        _StopPreview();
        _CloseCamera();
        _ReleaseHandler();
    }

    /**
     * Removes only these seven message codes; others already queued, such as 25, 28 or 62, are
     * still delivered.
     */
    protected void _ReleaseHandler(){
        mHandler.removeMessages( 5 );
        mHandler.removeMessages( 22 );
        mHandler.removeMessages( 68 );
        mHandler.removeMessages( 26 );
        mHandler.removeMessages( 64 );
        mHandler.removeMessages( 27 );
        mHandler.removeMessages( 20 );
    }

    /**
     * Shows the fatal state through Util; one second later message 62 clears the popup state and
     * finishes the activity.
     */
    private void _ShowErrorAndFinish(int stateId, int dispTime){
        CameraLog.i(TAG, "[Video] ShowErrorAndFinish() :: stateId = "+stateId);
        Util.ShowFatalErrorAndFinish(mActivity, stateId, dispTime);
        if(mHandler != null){
            mHandler.sendEmptyMessageDelayed(62, 1000);
        }
    }

    /**
     * Before the recording is marked started the key is consumed here by returning true;
     * afterwards the layout control decides.
     */
    public boolean OnBackPressed(){
        CameraLog.i(TAG, "[VideoRecord] OnBackPressed()");
        if(isRecordStartdone()){
            return mRecordLayoutControl.OnBackPressed();
        }
        return true;
    }


    /**
     * Chooses a CamcorderProfile quality. An intent's EXTRA_VIDEO_QUALITY of 1 to 11 is used as
     * is, 0 maps the mms_resolution string through VIDEORESOLUTION_QUALITY_TABLE, and any other
     * value keeps QUALITY_LOW. Without the extra, the attach-contents intent also uses the MMS
     * resolution; otherwise the record-size preference, or the slow-motion size in slow-motion
     * mode, is looked up.
     */
    protected void _ReadVideoProfile(){
        CameraLog.i(TAG, "[VideoRecord] _ReadVideoProfile()");

        int quality = CamcorderProfile.QUALITY_LOW;
        if (mActivity.getIntent().hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
            int extraVideoQuality = mActivity.getIntent().getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            if (extraVideoQuality > 0 && extraVideoQuality <= 11) {
                quality = extraVideoQuality;
            } else if(extraVideoQuality == 0){
                String videoQuality = mActivity.getString(R.string.mms_resolution);
                quality = VIDEORESOLUTION_QUALITY_TABLE.get(videoQuality);
            }
        } else {
            if(Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMCORDER){
                String videoQuality = mActivity.getString(R.string.mms_resolution);
                quality = VIDEORESOLUTION_QUALITY_TABLE.get(videoQuality);
            }else{
                String videoSize;
                videoSize = mAppData.GetComboPref().getString("pref_setting_record_size", null);
                CameraLog.i(TAG, "[VideoRecord] _ReadVideoProfile videoSize:"+videoSize);
                if(videoSize != null && ((Camera) mActivity).IsSlowmotionMode()){
                    videoSize= mActivity.getString(R.string.slowmotion_video_size);
                    CameraLog.d(TAG, "[VideoRecord] _ReadVideoProfile videoSize:"+videoSize);
                }
                quality = VIDEORESOLUTION_QUALITY_TABLE.get(videoSize);
            }
        }


        // Loads only while mProfile is null, so a profile set earlier is kept and the quality
        // chosen above is not applied; an unsupported quality rethrows IllegalArgumentException.
        if(mProfile == null){
            try {
                mProfile = CamcorderProfile.get(quality);
            } catch(IllegalArgumentException e) {
                throw new IllegalArgumentException();
            }
        }

        // May replace mProfile with the time-lapse profile.
        _GetTimeLapseInfo();
    }

    /**
     * Runs on StartPreviewThread; the four flags gate the lock and area helpers reached from
     * _UpdateCameraParametersPreference.
     */
    private void _InitializeCapabilities() {
        CameraLog.i(TAG,"[VideoRecord] _InitializeCapabilities");
        bFocusAreaSupported = Util.IsFocusAreaSupported(mAppData.GetDevice().getParameters());
        bMeteringAreaSupported = Util.IsMeteringAreaSupported(mAppData.GetDevice().getParameters());
        bAeLockSupported = Util.IsAELockSupported(mAppData.GetDevice().getParameters());
        bAwbLockSupported = Util.IsAWBLockSupported(mAppData.GetDevice().getParameters());
    }

    /**
     * Starts the prepared recorder. On IllegalStateException the recorder is released and message
     * 28 is posted instead of throwing, so a caller's own catch does not see this failure.
     */
    protected void StartRecording(){
        try {
            CameraLog.e(TAG, "[VideoRecord] mMediaRecorder.start()");
            new StabilityTest().Set_StabilityState(StabilityTest.CAMCORDER_STABLITY_RECORD_START);
            mMediaRecorder.start();
        } catch (IllegalStateException e) {
            CameraLog.e(TAG, "[VideoCamera] Could not start media recorder. ", e);
            _ReleaseMediaRecorder();
            mHandler.sendEmptyMessageDelayed(28, 0);
        }
    }

    /**
     * Unlocks the device before asking it to start recording; in this class it is called only from
     * StartRecordingThread while recordSync is held.
     */
    protected void Device_StartRecording(){
        mAppData.GetDevice().unlock();
        mAppData.GetDevice().recordingStart();
    }

    public void SetOperHandler(int what, int count){}
    public void SetParameter(String key, String sparam){}
    public void SetParameter(String key, int iparam){}
    /**
     * Both setters forward the bitmask unchanged to _SetVideoParameters.
     */
    public void SetParameter(long updateSet){
        CameraLog.i(TAG, "SetParameter( "+ updateSet+" )");
        _SetVideoParameters(updateSet);
    }

    public void SetUpdateParameter(long updateSet){
        CameraLog.i(TAG, "SetUpdateParameter "+ updateSet);
        _SetVideoParameters(updateSet);
    }

    /**
     * Maps operation codes: 13 stops and keeps the file, 14 stops and discards it without the
     * slide animation, 15 takes a live snapshot, 16 requests pause; other codes are ignored.
     */
    public void SetOperHandler(int what){
        CameraLog.v(TAG, "[VideoRecord] SetOperHandler");

        switch(what){
            case 13:
                _StopVideoRecording(true);
                break;
            case 14:
                _StopVideoRecording(false);
                break;
            case 15:
                _TakeLiveSnapshot();
                break;
            case 16:
                _PauseVideoRecording();
                break;
            default:
                break;
        }
    }

    /**
     * Allowed only while recording, with no snapshot pending, no stop requested and no 4K profile.
     * It sets the JPEG rotation, picks the front-camera flip, adds GPS data, pushes the parameters
     * and takes the picture; JpegPictureCallback stores it and posts message 25 again.
     */
    protected void _TakeLiveSnapshot(){
        if(mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS && !mTakingPicture && !bRecordingStopBlock){
            CameraLog.v(TAG, "[VideoRecord] takeLiveSnapshot");
            // No live snapshot while recording in 4K
            if(!is4KEnabled()){
                mTakingPicture = true;
                // The compensation is shifted by 270: 90 gives 0, and 0 gives 270.
                iJpegRotation = Util.SetRotationParameter(mAppData.GetParam(), CameraSettings.GetCameraId(), (mOrientationCompensation+270)%360);
                _GetLocation();
                String mirror = mAppData.GetComboPref().getString("pref_setting_mirror", mActivity.getString(R.string.pref_setting_mirror_default));
                if(mAppData.GetParam() != null){
                    // Front camera (id 1) with mirroring off: flip-h for compensations other than
                    // 90 and 270, flip-v for those two; in every other case no flip.
                    if(mirror.equals("off") && CameraSettings.GetCameraId() == 1){
                        if(mOrientationCompensation != 90 && mOrientationCompensation != 270){
                            mAppData.GetParam().set("snapshot-picture-flip", "flip-h");
                            CameraLog.i(TAG, "takeLiveSnapshot snapshot-picture-flip flip-h");
                        }else{
                            mAppData.GetParam().set("snapshot-picture-flip", "flip-v");
                            CameraLog.i(TAG, "takeLiveSnapshot snapshot-picture-flip flip-v");
                        }
                    }else{
                        mAppData.GetParam().set("snapshot-picture-flip", "off");
                        CameraLog.i(TAG, "takeLiveSnapshot snapshot-picture-flip off");
                    }
                }
                Util.SetGpsParameters(mAppData.GetParam(), location);
                CameraLog.i(TAG, "takeLiveSnapshot video-size : "+mAppData.GetParam().get("video-size")+" , rotation : "+(mOrientationCompensation+270)%360);
                mAppData.GetDevice().setParameters(mAppData.GetParam());
                mAppData.GetDevice().takePicture(null, null, null, new JpegPictureCallback(location));
            }
        }
    }

    @Override
    public void SetFocusOperHandler(int what){
        CameraLog.i(TAG, "[VideoRecord] SetFocusOperHandler");
        OperFocus(what);
    }

    /**
     * Builds the thumbnail from the last stored item through the content resolver, so it is useful
     * only after MediaStore registration; message 64 runs it.
     */
    protected void _UpdateThumbNail(){
        Thumbnail t = Thumbnail.CreateLastThumbnail(mContentResolver);
        mActivity.SetThumbnail(t);
        CameraLog.d(TAG, "_UpdateThumbNail");
    }

    /**
     * A failed delete, including a missing file, is only logged.
     */
    void _DeleteVideoFile(String fileName) {
        CameraLog.v(TAG, "[VideoRecord] Deleting video " + fileName);
        File f = new File(fileName);
        if (f == null || !f.delete()) {
            CameraLog.v(TAG, "[VideoRecord] Could not delete " + fileName);
        }
    }

    /**
     * Maps the time-lapse preference to an interval. Any nonzero interval switches to the
     * time-lapse profile for the same camera, so quality 5 becomes 1005, and a zero interval turns
     * time-lapse off. An unknown string leaves the previous interval, which then decides the mode.
     */
    private void _GetTimeLapseInfo(){
        String timeBetweenTimeLapseFrameCaptureMs = "0";
        int quality = 0;

        timeBetweenTimeLapseFrameCaptureMs = mAppData.GetComboPref().getString("pref_mode_video_timelapse", "0");
        CameraLog.d(TAG,"[VideoRecord] _SetTimeLapse() KEY_MODE_VIDEO_TIMELAPSE : "+timeBetweenTimeLapseFrameCaptureMs);

        if(mProfile != null)
            quality = mProfile.quality;

        if( timeBetweenTimeLapseFrameCaptureMs.equals("0") ){
            mTimeBetweenTimeLapseFrameCaptureMs = 0;
        }else if( timeBetweenTimeLapseFrameCaptureMs.equals("300") ){
            mTimeBetweenTimeLapseFrameCaptureMs = 300;
        }else if( timeBetweenTimeLapseFrameCaptureMs.equals("500") ){
            mTimeBetweenTimeLapseFrameCaptureMs = 500;
        }else if( timeBetweenTimeLapseFrameCaptureMs.equals("1000") ){
            mTimeBetweenTimeLapseFrameCaptureMs = 1000;
        }else if( timeBetweenTimeLapseFrameCaptureMs.equals("3000") ){
            mTimeBetweenTimeLapseFrameCaptureMs = 3000;
        }else if( timeBetweenTimeLapseFrameCaptureMs.equals("5000") ){
            mTimeBetweenTimeLapseFrameCaptureMs = 5000;
        }
        CameraLog.d(TAG,"[VideoRecord] _SetTimeLapse() mTimeBetweenTimeLapseFrameCaptureMs : "+mTimeBetweenTimeLapseFrameCaptureMs);
        if( mTimeBetweenTimeLapseFrameCaptureMs != 0){
            mCaptureTimeLapse = true;
            // Time lapse profiles are offset by 1000 from the normal ones
            quality += 1000;

            CameraLog.i(TAG, "[VideoRecord] setTimeLapse() quality:"+quality );
            // CamcorderProfile.get throws for an unsupported time-lapse quality, and nothing here
            // catches it.
            mProfile = CamcorderProfile.get(CameraSettings.GetCameraId(), quality);
        }else{
            mCaptureTimeLapse = false;
        }
    }

    /**
     * HFR state: prefHfr and prefSlowMotion come from the preferences in Init, hfrValue is derived
     * from them and the preview size by _GetHfrInfo, and isflashChanged records a flash update
     * made outside the full parameter push.
     */
    private String prefHfr = HFR_OFF;
    private String hfrValue = HFR_OFF;
    private String prefSlowMotion= SLOWMOTION_OFF;
    private boolean isflashChanged = false;
    /**
     * Acts only with HFR support; MMS capture forces both off. Smooth motion picks 120 below
     * 1280x720, 60 up to 1920x1080, else off; slow motion picks 120 below 1920x1080, 60 at exactly
     * 1920x1080, else off. For example 1280x720 gives 60 in smooth motion but 120 in slow motion,
     * and 3840x2160 also turns slow motion off.
     */
    private void  _GetHfrInfo() {
        if (CameraFeatures.IsSupportedVideoHFR()) {
            CameraLog.i(TAG,"_GetHfrInfo");
            if (((Camera)mActivity).IsMMSVideoCaptureIntent()) {
                hfrValue = HFR_OFF;
                prefSlowMotion = SLOWMOTION_OFF;
            } else if (IsSmoothMotion()) {
                if (iPreviewWidth < 1280 && iPreviewHeight < 720) {
                    hfrValue = HFR_120;
                } else if (iPreviewWidth <= 1920 && iPreviewHeight <= 1080) {
                    hfrValue = HFR_60;
                } else {
                    hfrValue = HFR_OFF;
                    prefSlowMotion = SLOWMOTION_OFF;
                }
            } else if (IsSlowMotion()) {
                if (iPreviewWidth < 1920 && iPreviewHeight < 1080) {
                    hfrValue = HFR_120;
                } else if (iPreviewWidth == 1920 && iPreviewHeight == 1080) {
                    hfrValue = HFR_60;
                } else {
                    hfrValue = HFR_OFF;
                    prefSlowMotion = SLOWMOTION_OFF;
                }
            } else {
                hfrValue = HFR_OFF;
                prefSlowMotion = SLOWMOTION_OFF;
            }
        }
    }

    /**
     * Smooth motion means an HFR preference is set, slow motion is "0", and time-lapse is off.
     */
    private boolean IsSmoothMotion() {
        return (!mCaptureTimeLapse && !prefHfr.equals(HFR_OFF)&&prefSlowMotion.equals(SLOWMOTION_OFF));
    }

    private boolean IsSlowMotion() {
        return !prefSlowMotion.equals(SLOWMOTION_OFF);
    }

    /**
     * Time-lapse counts only while slow motion is off.
     */
    private boolean IsTimeLapse(){
        return (mCaptureTimeLapse && prefSlowMotion.equals(SLOWMOTION_OFF)) ;
    }

    /**
     * Profile qualities 12, 13 and 1012 count as 4K here; the result picks the preview format and
     * blocks live snapshots.
     */
    private boolean is4KEnabled()
    {
        return (mProfile.quality == 12) ||
               (mProfile.quality == 13) ||
               (mProfile.quality == 1012);
    }

    /**
     * The preview size is taken straight from the profile frame size, falling back to the 720P
     * profile if none was read. 4K uses the NV12 venus format string and other sizes NV21. A zero
     * width or height shows fatal state 101 and finishes.
     */
    protected void _GetDesiredPreviewSize() {
        CameraLog.i(TAG, "[VideoRecord] _GetDesiredPreviewSize()");
        if (mAppData.GetDevice() != null) {
            mAppData.SetParam(mAppData.GetParam());
            if(mProfile == null)
                mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);

            iPreviewWidth = mProfile.videoFrameWidth;
            iPreviewHeight = mProfile.videoFrameHeight;

            if(iPreviewHeight != 0 && iPreviewWidth != 0) {
                if (is4KEnabled()) {
                    CameraLog.v(TAG,"4kUHD 4K enabled, preview format set to NV12_VENUS");
                    mAppData.GetParam().set(KEY_PREVIEW_FORMAT, QC_FORMAT_NV12_VENUS);
                }
                else{
                    CameraLog.v(TAG,"4kUHD preview format set to NV21");
                    mAppData.GetParam().setPreviewFormat(ImageFormat.NV21);
                }
                CameraLog.v(TAG, "[VideoRecord] iPreviewWidth:" + iPreviewWidth + ", iPreviewHeight:" + iPreviewHeight);

                _GetHfrInfo();
            } else {
                CameraLog.e(TAG, "_GetDesiredPreviewSize() iPreviewWidth or iPreviewHeight is 0");
                _ShowErrorAndFinish(101, 0);
            }
        }
    }

    /**
     * Runs on StartPreviewThread. It stops any running preview, sizes and pushes all parameters
     * (-1 sets every update bit), sets continuous-video focus and the recording hint, attaches the
     * screen nail's texture and starts the preview with the one-shot and error callbacks. The
     * thread posts message 6 only when this returns true.
     */
    private boolean _StartPreview() {
        CameraLog.i(TAG, "[VideoRecord] _StartPreview mOneShotPreviewCallback: "+mOneShotPreviewCallback);

        if (mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED) _StopPreview();
        _GetDesiredPreviewSize();
        _SetVideoParameters(-1);
        _SetFocusMode( mAppData.GetParam(), Parameters.FOCUS_MODE_CONTINUOUS_VIDEO );
        _SetRecordingHint( mAppData.GetParam(), true );

        CameraScreenNail screenNail = (CameraScreenNail)mActivity.mCameraScreenNail;
        if(mSurfaceTexture == null){
            // The size is passed as height then width; the texture is acquired only on the first
            // preview, and later previews reuse it.
            screenNail.setSize(iPreviewHeight, iPreviewWidth);
            mActivity.NotifyScreenNailChanged();
            screenNail.acquireSurfaceTexture();
            mSurfaceTexture = screenNail.getSurfaceTexture();
        }

        try{
            mAppData.GetDevice().setDisplayOrientation(90);
            mAppData.GetDevice().setPreviewTexture(mSurfaceTexture);
            mAppData.GetDevice().startPreview();
            mAppData.GetDevice().setOneShotPreviewCallback(mOneShotPreviewCallback);
            mAppData.GetDevice().setErrorCallback(mErrorCallback);

        } catch (IOException e) {
            CameraLog.e(TAG, "[VideoRecord] setPreviewTexture IOException : "+e);
            // A texture IOException, like other failures, closes the camera, finishes the activity
            // and returns false, so no message 6 is sent and recording does not start.
            _CloseCamera();
            mActivity.finish();
            return false;
        }
        catch (RuntimeException e){
            CameraLog.e(TAG, "[VideoRecord] startPreview RuntimeException : "+e);
            _CloseCamera();
            mActivity.finish();
            return false;
        }
        catch (Throwable ex) {
            CameraLog.e(TAG, "[VideoRecord] startPreview Throwable : "+ex);
            _CloseCamera();
            mActivity.finish();
            return false;
        }

        CameraLog.e(TAG, "[VideoRecord] after startPreview");
        CameraLog.i(TAG, "_StartPreview() PREVIEW_ACTIVE");
        // The state becomes PREVIEW_ACTIVE only after startPreview succeeded.
        mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);

        // After a beauty-mode recording or in multi-effect mode the flash is pushed again. The
        // flag is cleared first so _SetVideoParameters takes the normal flash path rather than
        // forcing it off, and isflashChanged is then reset.
        if( GetStartedRecordingInBeautyMode() || ((Camera)mActivity).IsMultiEffect()){
            SetStartedRecordingInBeautyMode(false);

            _SetVideoParameters(AppData.UPDATE_PARAM_FLASH);
            isflashChanged = false;
        }

        return true;
    }


    protected void _SetMultiVideoFlashParameters() {}

    /**
     * Clears the recording hint and stops the device preview only when a device exists and the
     * preview is not already stopped, but always sets PREVIEW_STOPPED, so repeated calls only
     * reset the state.
     */
    protected void _StopPreview() {
        CameraLog.i(TAG, "[VideoRecord] _StopPreview() , DeviceState:"+mAppData.GetDeviceState());
        if (mAppData.GetDevice() != null && mAppData.GetDeviceState()!= AppData.PREVIEW_STOPPED) {
            _SetRecordingHint( mAppData.GetParam(), false );

            mAppData.GetDevice().stopPreview();
            CameraLog.i(TAG, "[VideoRecord] mAppData.GetDevice().stopPreview()");
        }
        CameraLog.i(TAG, "_StopPreview() PREVIEW_STOPPED");
        mAppData.SetDeviceState(AppData.PREVIEW_STOPPED);
    }

    /**
     * Detaches the callbacks before releasing the CameraHolder, then drops the device from
     * mAppData; without a device it does nothing.
     */
    protected void _CloseCamera() {
        CameraLog.i(TAG, "[VideoRecord] _CloseCamera()");
        if (mAppData.GetDevice() != null) {
            mAppData.GetDevice().setOneShotPreviewCallback(null);
            mAppData.GetDevice().setErrorCallback(null);
            if( CameraHolder.instance() != null )
                CameraHolder.instance().release();
            mAppData.SetDevice(null);
            CameraLog.i(TAG, "_CloseCamera() PREVIEW_STOPPED");
            mAppData.SetDeviceState(AppData.PREVIEW_STOPPED);
        }
    }

    /**
     * Starts StartRecordingThread unless one is still alive, and sets RECORDING_IN_PROGRESS at
     * once on the calling thread; when the thread fails it resets the state to PREVIEW_ACTIVE and
     * posts 28. The elapsed time and remaining estimate are zeroed here.
     */
    protected void _StartRecording() {
        if (tStartRecordingThread == null || !tStartRecordingThread.isAlive()) {
            tStartRecordingThread = new StartRecordingThread();
            tStartRecordingThread.start();
        }
        recordingTimeMs = 0;
        remainMinutes = 0;
        CameraLog.i(TAG, "_StartRecording() RECORDING_IN_PROGRESS");
        mAppData.SetDeviceState(AppData.RECORDING_IN_PROGRESS);

        if( !Util.checkNull(GetLayoutControlObject()) ){
            _LayoutOpen();
        }

    }

    /**
     * Sets bRecordingStopBlock first so snapshots and pauses are refused at once. A stop thread
     * starts only if none is alive, so stop requests while one runs are dropped; when the file is
     * kept the screen nail slides by (mOrientationHint+270)%360, so a hint of 90 gives 0.
     */
    protected void _StopVideoRecording(boolean action) {
        CameraLog.i(TAG, "[VideoRecord] _StopVideoRecording()");
        bRecordingStopBlock= true;
        if (tStopRecordingThread == null || !tStopRecordingThread.isAlive()) {
            tStopRecordingThread = new StopRecordingThread(action);
            tStopRecordingThread.start();

            if( action == true ){
                ((CameraScreenNail) mActivity.mCameraScreenNail).animateSlide((mOrientationHint+270)%360);
            }
        }
    }

    /**
     * Needs pause support. Each accepted request asks the device to pause, then blocks further
     * requests until the enable message arrives REC_OPER_ENABLE_PAUSE_TIME later; nothing happens
     * once a stop was requested.
     */
    protected void _PauseVideoRecording(){
        if(CameraFeatures.IsSupportedRecordingPause()){
            if(this.bkeyABlock){
                CameraLog.i(TAG, "[VideoRecord] _PauseVideoRecording() skipped");
                return;
            }
            CameraLog.i(TAG, "[VideoRecord] _PauseVideoRecording()");
            if( !bRecordingStopBlock ){
                bkeyABlock= true;
                mAppData.GetDevice().recordingPause();
                mHandler.sendMessageDelayed(mHandler.obtainMessage(30,REC_OPER_ENABLE_PAUSE,0), REC_OPER_ENABLE_PAUSE_TIME);
            }
        }
    }

    /**
     * Moves the finished temp file to its final name and registers it. With no final name the temp
     * file is deleted and message 23 posted; with a caller's descriptor only 23 is posted.
     * Otherwise the rename is retried once a second and gives up with false after six failed
     * attempts; then the file is inserted into MediaStore with its size, NEW_VIDEO is broadcast,
     * the scanner starts and the file is synced. mContentValues is cleared on every path that
     * returns true.
     */
    boolean _RegisterVideo(){
        boolean ret = true;
        RecordingCanceled = false;
        File tempName = new File(Util.MakeStringBuilder(dirPath, "/temp.tmp"));

        if(sCurrentFileName == null){
            tempName.delete();
            mHandler.sendEmptyMessage(23);
            mContentValues = null;
            ret = true;
        }else{
            if(mVideoFileDescriptor == null){
                File VideoFile = new File(sCurrentFileName);
                int iteration = 0;
                while(!tempName.renameTo(VideoFile)){
                    try {
                            Thread.sleep(1000);
                    } catch (InterruptedException e) {
                            e.printStackTrace();
                    }
                    CameraLog.e(TAG,"[VideoRecord] rename to fail");
                    if(iteration>4){
                            CameraLog.e(TAG,"[VideoRecord] iteration count over");
                            return false;
                    }
                    iteration++;
                }

                // The MediaStore table for external video, given as a fixed content Uri.
                Uri videoTable = Uri.parse("content://media/external/video/media");
                long fileSize = new File(sCurrentFileName).length();

                mContentValues.put(MediaStore.Video.Media.SIZE, fileSize);

                try {
                    // If the insert or the broadcast throws, both the Uri and the final name are
                    // cleared.
                    mCurrentUri = mContentResolver.insert(videoTable, mContentValues);
                    mActivity.sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", mCurrentUri));

                } catch (Exception e) {
                    mCurrentUri = null;
                    sCurrentFileName = null;

                } finally {
                    CameraLog.v(TAG, "[VideoRecord] _RegisterVideo() Current video URI: " + mCurrentUri);
                }

                _MediaScannerConnect();

                VideoFile.length();

                // Opens the final file and syncs its descriptor so the data is written to storage;
                // every failure here is only printed.
                FileInputStream in = null;
                try{
                    in = new FileInputStream(VideoFile);
                    if( in != null)
                        in.getFD().sync();
                }catch( FileNotFoundException ex ){
                    ex.printStackTrace();
                }catch( SyncFailedException ex ){
                    ex.printStackTrace();
                }catch( IOException ex ){
                    ex.printStackTrace();
                }finally{
                    if(in != null)
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            }else{
                mHandler.sendEmptyMessage(23);
            }
            mContentValues = null;
            ret = true;
        }
        return ret;
    }

    /**
     * Scans the final file; on completion the listener posts 23, marks that a capture happened and
     * runs _GotoQuickview.
     */
    private void _MediaScannerConnect(){
        if(mediaScannerConn != null )
            _MediaScannerDisconnect();

        CameraLog.i(TAG, "MediaScannerConnection.scanFile : "+ sCurrentFileName);
        MediaScannerConnection.scanFile( mActivity,
                new String[] {sCurrentFileName},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        mHandler.sendEmptyMessage(23);
                        CameraLog.i(TAG, "MediaScannerConnection onScanCompleted Scanned " + path + ":-> uri=" + uri);
                        Util.setHasCaptured(true);
                        _GotoQuickview();
                    }
                }
        );
    }

    /**
     * Disconnects only a connection that is connected, then clears the field.
     */
    public void _MediaScannerDisconnect(){
        if(mediaScannerConn != null ){
            if( mediaScannerConn.isConnected() ){
                mediaScannerConn.disconnect();
                mediaScannerConn = null;
                CameraLog.d(TAG,"[VideoRecord] MediaScannerDisconnect() : disconnect()");
            }
        }
    }

    /**
     * updateSet is a bitmask of AppData.UPDATE_PARAM_* flags; each set bit updates its part of the
     * cached Parameters, fetched from the device first if none are cached, and then all are pushed
     * in one setParameters call whose failure is only logged, followed by a 5 ms sleep. -1 has
     * every bit set, so _StartPreview applies everything. Without a device nothing happens.
     */
    protected void _SetVideoParameters( long updateSet ) {
       CameraLog.i(TAG, "[VideoRecord] _SetVideoParameters():"+updateSet);
       if (mAppData.GetDevice() != null) {
           if (mAppData.GetParam() == null)
               mAppData.SetParam(mAppData.GetDevice().getParameters());
           if( ( AppData.UPDATE_PARAM_PREFERENCE & updateSet ) != 0 ) _UpdateCameraParametersPreference();
           if( ( AppData.UPDATE_PARAM_ZOOM & updateSet ) != 0 ) _UpdateVideoParametersZoom();
           if( ( AppData.UPDATE_PARAM_BRIGHTNESS & updateSet ) != 0 ) _UpdateVideoParametersBrightness();
           if( ( AppData.UPDATE_PARAM_WHITE_BALANCE & updateSet ) != 0 ) _UpdateVideoParametersWhiteBalance(mAppData.GetParam());
           if( ( AppData.UPDATE_PARAM_COLOR_EFFECT & updateSet ) != 0 )
           {
               // The "none" effect is pushed to the device on its own before the chosen effect is
               // set for the final push below.
               _UpdateVideoParametersColorEffectOff(mAppData.GetParam());
               _UpdateVideoParametersColorEffect(mAppData.GetParam());
           }
           if( ( AppData.UPDATE_PARAM_HDR & updateSet ) != 0 )
           {
               _UpdateCameraParametersHDR(mAppData.GetParam());
               _UpdateVideoParametersHDR(mAppData.GetParam());
           }
           if( ( AppData.UPDATE_PARAM_IPL_EFFECT & updateSet ) != 0 ) _UpdateCameraParametersIPLEffects(mAppData.GetParam());
           if( ( AppData.UPDATE_PARAM_BURST_SHOT & updateSet ) != 0 ) _UpdateCameraParametersBurst(mAppData.GetParam());
           if( ( AppData.UPDATE_PARAM_FLASH & updateSet ) != 0 )
           {
               // Only explicit flash updates mark isflashChanged; the full -1 push at preview
               // start does not. _VideoRecordEnded restores the saved flash preference only while
               // this stays false.
               if(updateSet != -1)
                   isflashChanged = true;

               _SetMultiVideoFlashParameters();
               if( GetStartedRecordingInBeautyMode())
                   _UpdateCameraParametersFLASHoff(mAppData.GetParam());
               else
                   _UpdateCameraParametersFLASH(mAppData.GetParam());
           }
           if( ( AppData.UPDATE_PARAM_VIDEO_HFR & updateSet ) != 0 ) _UpdateCameraParametersHfr(mAppData.GetParam());
           if( ( AppData.UPDATE_PARAM_PREVIEW_FPS & updateSet) != 0 ) _UpdateCameraParametersPreviewFps(mAppData.GetParam());
           if( ( AppData.UPDATE_PARAM_OTHERS & updateSet ) != 0 ) _SetVideoAppData();


           if (mAppData.GetDevice() != null) {
               try{
                   mAppData.GetDevice().setParameters(mAppData.GetParam());
                   CameraLog.e(TAG, "[VideoRecord] set video parameters");
               }catch(Exception e) {
                   CameraLog.e(TAG, "[VideoRecord] set video parameters("+updateSet+") exception "+e);
               }
           }
           try{
               Thread.sleep(5);
           }catch(InterruptedException e){}
       }
    }

    /**
     * This and the white-balance variant below only log the support flags; neither sets a lock.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void _SetAutoExposureLockIfSupported() {
        if (bAeLockSupported) {
            CameraLog.i(TAG, "[VideoRecord] _SetAutoExposureLockIfSupported(), bAeLockSupported == " + bAeLockSupported);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void _SetAutoWhiteBalanceLockIfSupported() {
        CameraLog.i(TAG, "[VideoRecord] _SetAutoExposureLockIfSupported(), bAwbLockSupported == " + bAwbLockSupported);
    }

    /**
     * With a hardware ISP a null focus-area list is skipped and the device keeps its areas;
     * otherwise the list is set even when it is null.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void _SetFocusAreasIfSupported() {
        CameraLog.i(TAG, "[VideoRecord] _SetFocusAreasIfSupported(), bFocusAreaSupported ==  " + bFocusAreaSupported);
        if (bFocusAreaSupported) {
            if( CameraFeatures.IsSupportedHardWareISP() ){
                if( mAppData.getFocusArea() != null )
                    mAppData.GetParam().setFocusAreas(mAppData.getFocusArea());
            }else{
                mAppData.GetParam().setFocusAreas(mAppData.getFocusArea());
            }
        }
    }

    /**
     * Same rule as focus areas, using the metering areas held in the focus data.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void _SetMeteringAreasIfSupported() {
        CameraLog.i(TAG, "[VideoRecord] _SetMeteringAreasIfSupported(), bMeteringAreaSupported ==  " + bMeteringAreaSupported);
        if (bMeteringAreaSupported) {
            if( CameraFeatures.IsSupportedHardWareISP() ){
                if( mAppData.GetFocusData().getMeteringArea() != null )
                    mAppData.GetParam().setMeteringAreas(mAppData.GetFocusData().getMeteringArea());
            }else{
                mAppData.GetParam().setMeteringAreas(mAppData.GetFocusData().getMeteringArea());
            }
        }
    }

    private void _UpdateCameraParametersPreference() {
        _SetAutoExposureLockIfSupported();
        _SetAutoWhiteBalanceLockIfSupported();
        _SetFocusAreasIfSupported();
    }

    /**
     * Applies the zoom index kept in mAppData only when the device reports zoom support.
     */
    private void _UpdateVideoParametersZoom() {
        if (mAppData.GetParam().isZoomSupported()) {
            mAppData.GetParam().setZoom(mAppData.getZoomValue());
        }
    }

    /**
     * Writes the EV preference string unchanged into a raw parameter key, without range checks.
     */
    private void _UpdateVideoParametersBrightness() {
        String mEV = mAppData.GetComboPref().getString("pref_setting_ev", mActivity.getString(R.string.pref_setting_ev_default));
        mAppData.GetParam().set("luma-adaptation", mEV);
    }

    /**
     * With HDR on, the preference is replaced by auto; a value the device does not list is not
     * applied and the current mode stays.
     */
    private void _UpdateVideoParametersWhiteBalance(Parameters param) {
        String whiteBalance = mAppData.GetComboPref().getString("pref_setting_wb", mActivity.getString(R.string.pref_setting_wb_default));

        if (_IgnoreWB(param) == true)
        {
            whiteBalance = Parameters.WHITE_BALANCE_AUTO;
        }

        if(Util.IsSupported(whiteBalance, param.getSupportedWhiteBalance()))
        {
            param.setWhiteBalance(whiteBalance);
            CameraLog.i(TAG, "[VideoRecord]  _UpdateVideoParametersWhiteBalance mWhiteBalance = " + whiteBalance);
        }
        else
        {
            param.getWhiteBalance();
        }
    }

    private boolean _IgnoreWB(Parameters param)
    {
        boolean ret = false;
        String hdr = mAppData.GetComboPref().getString("pref_mode_hdr", mActivity.getString(R.string.pref_mode_hdr_default));

        if(hdr.equals("on") == true)
        {
            ret = true;
        }
        CameraLog.w(TAG, "[VideoRecord] _IgnoreWB , HDR : " + hdr);

        return ret;
    }

    /**
     * Sets EFFECT_NONE when supported and pushes it to the device immediately, unlike most setters
     * here.
     */
    private void _UpdateVideoParametersColorEffectOff(Parameters param) {
        String colorEffect = Parameters.EFFECT_NONE;
        if (Util.IsSupported(colorEffect, param.getSupportedColorEffects())) {
            param.setColorEffect(colorEffect);
            CameraLog.i(TAG,"[VideoRecord] _UpdateVideoParametersColorEffectOff color effect = " + colorEffect);
            mAppData.GetDevice().setParameters(param);
            CameraLog.e(TAG,"before startPreview set colorEffect none");
        }
    }

    /**
     * The mono, sepia and aqua groups each keep their own stored tone; any other group uses the
     * shared color-tone preference. An effect the device does not list is not applied.
     */
    private void _UpdateVideoParametersColorEffect(Parameters param) {
        String mEffectGroup = mAppData.GetComboPref().getString("pref_effect_group", mActivity.getString(R.string.pref_effect_group_default));
        String colorEffect = mAppData.GetComboPref().getString("pref_effect_color_tone", mActivity.getString(R.string.pref_effect_color_tone_default));
        if (mEffectGroup != null) {
            if (mEffectGroup.equals("pref_effect_color_mono") ) {
                colorEffect = mAppData.GetComboPref().getString("pref_effect_color_mono", mActivity.getString(R.string.pref_effect_color_tone_default));
            }
            else  if( mEffectGroup.equals("pref_effect_color_sepia")) {
                colorEffect = mAppData.GetComboPref().getString("pref_effect_color_sepia", mActivity.getString(R.string.pref_effect_color_tone_default));
            }
            else if( mEffectGroup.equals("pref_effect_color_aqua")){
                colorEffect = mAppData.GetComboPref().getString("pref_effect_color_aqua", mActivity.getString(R.string.pref_effect_color_tone_default));
            }
        }
        if (Util.IsSupported(colorEffect, param.getSupportedColorEffects())) {
            param.setColorEffect(colorEffect);
            CameraLog.i(TAG,"[VideoRecord] _UpdateVideoParametersColorEffect color effect = " + colorEffect);
        }
    }

    /**
     * Flash "on" becomes torch for video; a mode the device does not list leaves the current flash
     * mode unchanged.
     */
    protected void _UpdateCameraParametersFLASH(Parameters param) {
        String flashMode = mAppData.GetComboPref().getString("pref_flash_mode_camera", mActivity.getString(R.string.pref_flash_mode_video_default));
        CameraLog.w(TAG, "[VideoRecord] flashMode = " + flashMode);
        List<String> supportedFlash = param.getSupportedFlashModes();
        if(Util.IsSupported(flashMode, supportedFlash)){
            // Video uses a continuous torch instead of a flash
            if (flashMode.equals(Parameters.FLASH_MODE_ON)) {
                flashMode = Parameters.FLASH_MODE_TORCH;
            }
            param.setFlashMode(flashMode);
            CameraLog.i(TAG, "[VideoRecord] _UpdateCameraParametersFLASH flashMode:"+flashMode);
       }else{
            flashMode = null;
            CameraLog.i(TAG, "[VideoRecord] _UpdateCameraParametersFLASH flashMode:"+flashMode);
       }
    }

    /**
     * Used instead of the normal flash path while the beauty-mode flag is set.
     */
    protected void _UpdateCameraParametersFLASHoff(Parameters param) {
        CameraLog.w(TAG, "[VideoRecord] _UpdateCameraParametersFLASHoff() ");
        param.setFlashMode(Parameters.FLASH_MODE_OFF);
        CameraLog.e(TAG,"before startPreview set flash off");
    }

    /**
     * Turns the still HDR key off only when the device advertises its values.
     */
    private void _UpdateCameraParametersHDR(Parameters param) {
        if(Util.checkNull(param.get("almero-hdr-values")))
        {
            CameraLog.w(TAG, "[Video] is not supported hdr");
        }
        else
        {
            param.set( "almero-hdr", "off" );
        }
    }

    /**
     * When the device advertises video HDR values it sets the recording hint and copies the HDR
     * preference into the video HDR key; otherwise it only logs.
     */
    private void _UpdateVideoParametersHDR(Parameters param) {
        if(Util.checkNull(param.get("video-hdr-values")))
        {
            CameraLog.w(TAG, "[Video] is not supported hdr");
        }
        else
        {
            param.set( "recording-hint", "true" );
            param.set( "video-hdr", mAppData.GetComboPref().getString("pref_mode_hdr", mActivity.getString(R.string.pref_mode_hdr_default)) );
        }
    }

    /**
     * Acts only when the activity reports IPL support; each known effect group maps to one mode
     * string, and unknown groups leave the mode as it is.
     */
    protected void _UpdateCameraParametersIPLEffects(Parameters param) {
        String mEffectGroup = mAppData.GetComboPref().getString("pref_effect_group", mActivity.getString(R.string.pref_effect_group_default));

        if(((Camera)mActivity).IsIPLEffectSupport())
        {
            if (mEffectGroup != null) {
                if (mEffectGroup.equals("pref_effect_water_color_pencil") ) {
                    mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-sketch-c");
                }else if( mEffectGroup.equals("pref_effect_poster_color")){
                    mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-poster-cartoon-c");
                }else if( mEffectGroup.equals("pref_effect_poster_b_n_w")){
                    mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-poster-cartoon-m");
                }else if( mEffectGroup.equals("pref_effect_neon")){
                    mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-neon");
                }else if( mEffectGroup.equals("pref_effect_embossing")){
                    mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-emboss");
                }else if( mEffectGroup.equals("pref_effect_dot_color")){
                    mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-color-dot-wht");
                }else if( mEffectGroup.equals("pref_effect_dot_b_n_w")){
                    mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-mono-dot");
                }else if( mEffectGroup.equals("pref_effect_none")){
                    mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-off");
                }
            }
        }
    }

    /**
     * Always forces a snapshot burst count of 0.
     */
    protected void _UpdateCameraParametersBurst(Parameters param) {
        CameraLog.d(TAG, "_UpdateCameraParametersBurst");
        param.set("snapshot-burst-num", "0");
    }

    /**
     * Writes the derived HFR rate and the slow-motion factor; both come from _GetHfrInfo, which
     * runs before the full push in _StartPreview.
     */
    protected void _UpdateCameraParametersHfr(Parameters param){
            if (CameraFeatures.IsSupportedVideoHFR()) {
                mAppData.GetParam().set("video-hfr",hfrValue);
                CameraLog.i(TAG, "[VideoRecord] _UpdateCameraParametersHfr video-hfr " + hfrValue);
                mAppData.GetParam().set("video-slow-motion",prefSlowMotion);
                CameraLog.i(TAG, "[VideoRecord] _UpdateCameraParametersHfr video-slow-motion " + prefSlowMotion);
            }
    }

    /**
     * fpsFrom and fpsTo are in thousandths of a frame per second, for example 30000,30000 for a
     * fixed 30 fps.
     */
    protected void _UpdateCameraParametersPreviewFps(Parameters param){
            param.setPreviewFpsRange(fpsFrom,fpsTo);
            CameraLog.i(TAG, "_UpdateCameraParametersPreviewFps setPreviewFpsRange from "+ fpsFrom + " to " + fpsTo);
    }

    /**
     * Unlike most setters here, this pushes the parameters to the device at once.
     */
    protected void _SetRecordingHint( Parameters param, boolean recording ) {
        param.setRecordingHint(recording);
        CameraLog.i(TAG, "setRecordingHint recording :" + recording);
        mAppData.GetDevice().setParameters(param);
    }

    /**
     * The front camera (id 1) is left alone and false is returned; otherwise the mode is set and
     * pushed immediately.
     */
    protected boolean _SetFocusMode( Parameters param, String focusMode ) {
        boolean ret = false;
        if( CameraSettings.GetCameraId() == 1 ){
            ret = false;
            CameraLog.i(TAG, "[VideoRecord] _SetFocusMode skipped on CAMERA_FACING_FRONT" );
        }else{
           param.setFocusMode(focusMode);
           CameraLog.i(TAG, "[VideoRecord] _SetFocusMode setFocusMode :" + focusMode);
           mAppData.GetDevice().setParameters(param);
           ret = true;
       }
       return ret;
    }

    /**
     * Preview, video and picture sizes all take the profile frame size, for example "1920x1080";
     * ZSL and the IPL mode are turned off and the video flip comes from the mirror preference.
     */
    private void _SetVideoAppData(){
        CameraLog.v(TAG, "[VideoRecord] _SetVideoAppData()");
        mAppData.GetParam().setPreviewSize(iPreviewWidth, iPreviewHeight);

        String videoSize;

        videoSize = new StringBuilder().append(iPreviewWidth).append("x").append(iPreviewHeight).toString();

        mAppData.GetParam().set("video-size",videoSize);
        CameraLog.i(TAG, "_SetVideoAppData video-size:"+videoSize);

        mAppData.GetParam().setPictureSize(iPreviewWidth, iPreviewHeight);
        CameraLog.i(TAG, "_SetVideoAppData setPictureSize:"+iPreviewWidth+"x"+iPreviewHeight);

        mAppData.GetParam().set("camera-mode", 0);
        mAppData.GetParam().set("zsl", "off");
        CameraLog.i(TAG, "_SetVideoAppData setZSLMode OFF");

        mAppData.GetParam().set("almero-ipl-mode","almero-ipl-off");

        mAppData.GetParam().set("video-flip", _GetVideoFlip());
        CameraLog.i(TAG, "_SetVideoAppData video-flip " + _GetVideoFlip());
    }

    /**
     * A flip is used only for the front camera with mirroring off: flip-v for hints 90 and 270,
     * flip-h otherwise, so hint 0 gives flip-h; all other cases give "off".
     */
    protected String _GetVideoFlip(){
        String videoFlip = "off";
        if( mActivity != null ){
            String mirror = mAppData.GetComboPref().getString("pref_setting_mirror", mActivity.getString(R.string.pref_setting_mirror_default));
            if (mirror.equals("off") && CameraSettings.GetCameraId() == 1)
            {
                if( mOrientationHint == 90 || mOrientationHint == 270 ){
                    videoFlip = "flip-v";
                }
                else{
                    videoFlip = "flip-h";
                }
            }
        }
        return videoFlip;
    }

    /**
     * Ignores results after the activity paused or when there is no camera; otherwise it stores
     * the result and stops the focus UI through the layout control, then again through
     * setFocusCallback.
     */
    private final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback
    {
        public void onAutoFocus(boolean success , android.hardware.Camera camera)
        {
            if (mActivity.mPaused || camera == null)
            {
                return;
            }
            if(success){
                CameraLog.v(TAG, "[VideoRecord] AutoFocusCallback true");
            }else {
                CameraLog.v(TAG, "[VideoRecord] AutoFocusCallback false");
            }

            mAppData.setFocusResult(success);
            GetLayoutControlObject().FocusStop(1);
            setFocusCallback(success);
        }
    }

    /**
     * Needs mRecordLayoutControl to be set, since it calls FocusStop on it directly.
     */
    public void setFocusCallback(boolean result){
        CameraLog.i(TAG, "setFocusCallback focused:"+result);
        mAppData.setFocusResult(result);
        mRecordLayoutControl.FocusStop(1);
    }

    /**
     * Passes the first preview frame after the callback is set to the activity; the frame data is
     * not used.
     */
    protected final class OneShotPreviewCallback implements android.hardware.Camera.PreviewCallback {
        public void onPreviewFrame(byte[] data, android.hardware.Camera camera){
            CameraLog.i(TAG, "OneShotPreviewCallback onPreviewFrame");
            ((Camera)mActivity).OnShotPreviewFrame();
        }
    }

    /**
     * Builds the MediaRecorder in the order MediaRecorder requires: camera and video source; then
     * either the whole profile for time-lapse, or audio source, format, encoders, rate, size and
     * bitrate one by one; then output, limits, orientation and location; prepare comes last. The
     * counters for the size and time display are reset first. A prepare failure releases the
     * recorder and is rethrown, and RecordingStart turns that into message 28.
     */
    protected boolean _InitRecorder() {
        CameraLog.v(TAG, "[VideoRecord] _InitRecorder()");
        String voiceRecord = mAppData.GetComboPref().getString("pref_setting_voice_record", mActivity.getString(R.string.pref_setting_voice_record_default));

        String tempFileName = Storage.getCameraImageBucketName()+"/temp.tmp";
        recSizeUpdateCount = 0;
        recordingSizePrev = 0;
        updateRecordTimeCount = 0;
        currentTimeMs =0;
        recordingTimeDeltaMs = 0;

        mMediaRecorder = new MediaRecorder();
        CameraLog.i(TAG, "InitRecorder() GetDeviceState : "+mAppData.GetDeviceState());
        // setCamera takes the device's underlying camera, which Device_StartRecording unlocked.
        mMediaRecorder.setCamera(mAppData.GetDevice().getCamera());

        int tmpOutputFormat = MediaRecorder.OutputFormat.MPEG_4;

        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Time-lapse takes format, size and encoders from the time-lapse profile, and no audio
        // source is set. The capture rate is 1000 over the interval: 500 ms gives 2.0 frames per
        // second, and 3000 ms about 0.333.
        if(IsTimeLapse()){
            mMediaRecorder.setProfile(mProfile);
            CameraLog.i(TAG, "_InitRecorder setProfile:"+mProfile);

            double interval = (double)1000/mTimeBetweenTimeLapseFrameCaptureMs;
            mMediaRecorder.setCaptureRate(interval);
            CameraLog.i(TAG, "_InitRecorder setCaptureRate:"+interval);
        }else{
            // Audio needs the voice preference on and no slow motion; the same test below decides
            // whether an audio encoder is set, so source and encoder are always set together.
            if(voiceRecord.equals("on") && !IsSlowMotion()){
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER );
                CameraLog.i(TAG, "_InitRecorder setAudioSource:MediaRecorder.AudioSource.CAMCORDER 5");

                mMediaRecorder.setAudioEncodingBitRate(mProfile.audioBitRate);
                CameraLog.i(TAG, "_InitRecorder setAudioEncodingBitRate:"+mProfile.audioBitRate);

                mMediaRecorder.setAudioChannels(mProfile.audioChannels);
                CameraLog.i(TAG, "_InitRecorder setAudioChannels "+mProfile.audioChannels);

                mMediaRecorder.setAudioSamplingRate(mProfile.audioSampleRate);
                CameraLog.i(TAG, "_InitRecorder setAudioSamplingRate "+mProfile.audioSampleRate);
            }else{
                CameraLog.i(TAG, "_InitRecorder Don't set AudioSource when voiceRecord is off or SlowMotion is on");
            }

            // QVGA and smaller are recorded as 3GP
            if(iPreviewWidth > QVGA_WIDTH && iPreviewHeight > 240){
                tmpOutputFormat = MediaRecorder.OutputFormat.MPEG_4;
            }else{
                tmpOutputFormat = MediaRecorder.OutputFormat.THREE_GPP;
            }
            mMediaRecorder.setOutputFormat(tmpOutputFormat);
            CameraLog.i(TAG, "_InitRecorder setOutputFormat:"+tmpOutputFormat);

            if(voiceRecord.equals("on") && !IsSlowMotion()){
                mMediaRecorder.setAudioEncoder(mProfile.audioCodec);
                CameraLog.i(TAG, "_InitRecorder setAudioEncoder:"+mProfile.audioCodec);
            }

            // Frame rate and size come from the profile; the bitrate comes from getVideoBitRate,
            // which is lower in HFR modes.
            mMediaRecorder.setVideoFrameRate(mProfile.videoFrameRate);
            CameraLog.i(TAG, "_InitRecorder setVideoFrameRate:"+mProfile.videoFrameRate);

            mMediaRecorder.setVideoSize(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
            CameraLog.i(TAG, "_InitRecorder setVideoSize:"+mProfile.videoFrameWidth+"x"+mProfile.videoFrameHeight);

            mMediaRecorder.setVideoEncodingBitRate(getVideoBitRate());
            CameraLog.i(TAG, "_InitRecorder setVideoEncodingBitRate:"+getVideoBitRate());

            mMediaRecorder.setVideoEncoder(mProfile.videoCodec);
            CameraLog.i(TAG, "_InitRecorder setVideoEncoder:"+mProfile.videoCodec);

            // Only for MP4 output on devices with encoder-profile support; 1920 wide or 1080 high
            // or larger switches to High, and smaller sizes use whatever avcProfile already holds.
            if( CameraFeatures.IsSupportedVideoEncoderProfile() && tmpOutputFormat != MediaRecorder.OutputFormat.THREE_GPP ) {
                    if(iPreviewWidth >= 1920 || iPreviewHeight >= 1080) {
                        avcProfile = VIDEO_AVCProfileHigh;
                    }
                android.media.VendorMediaRecorder.setEncoderProfile(mMediaRecorder, avcProfile);
                CameraLog.i(TAG, "_InitRecorder AVC(H.264) setEncoderProfile:"+avcProfile);
            }
        }

        // Output target: /dev/null when storage is not usable, the caller's descriptor when
        // CheckFileSize opened one, or otherwise the temp file in the folder chosen by
        // _CreateVideoPath, which also prepares the final name and the MediaStore values.
        if(iStorageStatus != 0){
            mMediaRecorder.setOutputFile("/dev/null");
        }
        else if(mVideoFileDescriptor != null){
            try{
                mMediaRecorder.setOutputFile(mVideoFileDescriptor.getFileDescriptor());
                CameraLog.i(TAG, "_InitRecorder setOutputFile:"+mVideoFileDescriptor.getFileDescriptor());
            }catch(RuntimeException e){
                CameraLog.e(TAG, "[VideoRecord] runtime exception Fail to close fd", e);
            }
        }else{
            _CreateVideoPath();
            tempFileName = dirPath+"/temp.tmp";
            mMediaRecorder.setOutputFile(tempFileName);
            CameraLog.i(TAG, "_InitRecorder setOutputFile:"+tempFileName);
        }

        // 4K recordings are limited in duration
        if(mProfile.quality == 12 ||
        mProfile.quality == 1012 ||
        mProfile.quality == 13 ||
        mProfile.quality == 1013 ){

            maxVideoDuration_Ms = MAX_VIDEO_UHD_DURATION_MSEC;
        }
        mMediaRecorder.setMaxDuration(maxVideoDuration_Ms);
        CameraLog.i(TAG, "_InitRecorder setMaxDuration:"+maxVideoDuration_Ms);

        // The caller's limit, or the capped free space plus three seconds of margin; see
        // _GetAdjustedFileSize.
        long fileSize = _GetAdjustedFileSize(availableFileSize, requestedSizeLimit);
        mMediaRecorder.setMaxFileSize(fileSize);
        CameraLog.i(TAG, "_InitRecorder setMaxFileSize:"+fileSize);


        int rotationOrientation = _GetRecordingOrientation();
        mMediaRecorder.setOrientationHint(rotationOrientation);
        CameraLog.i(TAG, "_InitRecorder setOrientationHint:"+rotationOrientation);

        _GetLocation();
        if(location != null){
            mMediaRecorder.setLocation((float)location.getLatitude(),(float)location.getLongitude());
            CameraLog.i(TAG, "_InitRecorder setLocation: Latitude " + location.getLatitude()+" , Longitude "+location.getLongitude());
        }else{
            CameraLog.i(TAG, "_InitRecorder setLocation: null");
        }

        try {
            mMediaRecorder.prepare();
        } catch (IOException e) {
            CameraLog.e(TAG, "mMediaRecorder.prepare IOException:", e);
            _ReleaseMediaRecorder();
            throw new RuntimeException(e);
        } catch (IllegalStateException e) {
            CameraLog.e(TAG, "mMediaRecorder.prepare IllegalStateException:", e);
            _ReleaseMediaRecorder();
            throw new IllegalStateException(e);
        }

        // Set after prepare. The duration or size limit stops an active recording and keeps the
        // file, and the 806 info drives the clock and the size display.
        mMediaRecorder.setOnInfoListener(  new MediaRecorder.OnInfoListener() {
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
                    CameraLog.i(TAG,  "onInfo MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
                    if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS) {
                        _StopVideoRecording( true );
                    }
                }
                else if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED){
                    CameraLog.i(TAG,  "onInfo MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
                    if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS) {
                        _StopVideoRecording(true);
                    }

                    // Toast 143 is shown only when this is not one of the capture or attach
                    // intents.
                    if( Util.GetCaptureIntent(mActivity) != AppData.INTENT_VIDEO_CAPTURE &&
                               Util.GetCaptureIntent(mActivity) != AppData.INTENT_ATTACH_CONTENTS_CAMCORDER &&
                               Util.GetCaptureIntent(mActivity) != AppData.INTENT_GET_CONTENTS_VIDEO &&
                               Util.GetCaptureIntent(mActivity) != AppData.INTENT_GET_CONTENTS_ALL)
                    {
                        Util.ShowDisableCustomToast(mActivity, 143);
                    }

                }else if(what == 806){
                     // Recording tick: extra carries the current file size
                     if(currentTimeMs == 0){
                         // On the first tick the clock starts outside time-lapse, with message 22
                         // posted at once, and thermal polling begins 5 seconds later; every tick
                         // posts 26 with the size for UpdateRecordingFileSize.
                         if(!IsTimeLapse()){
                             currentTimeMs = SystemClock.uptimeMillis();
                             CameraLog.d(TAG,"onInfo, HANDLE_VIDEO_RECORD_TIME_TICK currentTimeMs:"+currentTimeMs);
                             mHandler.sendMessageDelayed(mHandler.obtainMessage(22,0,0), 0);
                         }
                         mHandler.sendMessageDelayed(mHandler.obtainMessage(68,0,0), 5000);
                     }
                    mHandler.sendMessage( mHandler.obtainMessage(26, extra, 0));
                }
            }
        });

        return true;
    }

    /**
     * The front camera (id 1) counter-rotates, so hint 90 gives 270 and 0 gives 0; the back camera
     * keeps 90 as 90.
     */
    protected int _GetRecordingOrientation() {
        int rotation;

        if(CameraSettings.GetCameraId() == 1){
            rotation = (360 - mOrientationHint) % 360;
        }else{
            rotation = mOrientationHint % 360;
        }
        CameraLog.i(TAG, "_GetRecordingOrientation rotation:"+rotation);
        return rotation;
    }

    /**
     * A caller's limit that fits the free space is used as is. Otherwise the free space is capped
     * at one hour at getVideoBitRate, and three seconds at the table rate for the frame size are
     * added. At 12,000,000 the cap is 1,500,000 times 3600, or 5,400,000,000 bytes; with
     * 2,000,000,000 free and a table value of 12,000,000 the limit is 2,000,000,000 + 4,500,000 =
     * 2,004,500,000.
     */
    protected long _GetAdjustedFileSize(long maxFileSize, long requestedFileSize){
        long adjustedFileSize;

        long fileSize3Sec = (VIDEOQUALITY_BITRATE_TABLE.get(""+mProfile.videoFrameWidth+"x"+mProfile.videoFrameHeight))*3/8;

        if(requestedFileSize != 0 && requestedFileSize <= maxFileSize){
            adjustedFileSize = requestedFileSize;
            CameraLog.i(TAG, "[VideoRecord] _GetAdjustedFileSize requestedFileSize "+requestedFileSize);
        }else{
            long RECORDING_FILESIZE_ONE_HOUR = ((getVideoBitRate()/8) * 60L * 60L);
            CameraLog.i(TAG, "Quality:"+mProfile.quality+" , "+mProfile.videoFrameWidth+"x"+mProfile.videoFrameHeight+" , Bitrate:"+getVideoBitRate()+" , RECORDING_FILESIZE_ONE_HOUR:"+RECORDING_FILESIZE_ONE_HOUR);
            if( maxFileSize > RECORDING_FILESIZE_ONE_HOUR){
                maxFileSize = RECORDING_FILESIZE_ONE_HOUR;
            }
            adjustedFileSize = maxFileSize + fileSize3Sec;

            CameraLog.i(TAG, "[VideoRecord] _GetAdjustedFileSize fileSize("+maxFileSize+") + 3 sec fileSize("+fileSize3Sec+") = " + adjustedFileSize);
        }
        return adjustedFileSize;
    }

    /**
     * Sets the duration and size limits and returns whether any bytes are available. For capture
     * and attach intents it opens the caller's EXTRA_OUTPUT Uri read-write as the recorder's
     * descriptor and takes the limit from size_from_composer, which also switches to the MMS
     * duration, or from EXTRA_SIZE_LIMIT. The free space is then lowered to a smaller positive
     * request or capped at MAX_RECORDING_FILESIZE.
     */
    public boolean CheckFileSize(ActivityBase activity) {
        CameraLog.d(TAG,"[VideoRecord] CheckFileSize()");
        boolean isCheckFileSize = false;
        Intent oIntent = activity.getIntent();
        Bundle oBundle = oIntent.getExtras();
        maxVideoDuration_Ms = 0;
        if (oBundle != null && oIntent.hasExtra(MediaStore.EXTRA_DURATION_LIMIT) ) {
            // EXTRA_DURATION_LIMIT is in seconds, so 30 gives 30000 ms; a limit of 0 stays 0.
            maxVideoDuration_Ms = oBundle.getInt(MediaStore.EXTRA_DURATION_LIMIT, 0)*1000;
        } else {
            maxVideoDuration_Ms = MAX_VIDEO_DURATION_MSEC;
        }

        requestedSizeLimit = 0;
        CameraLog.d(TAG,"[VideoRecord] CheckFileSize() :: 1");
        if ((Util.GetCaptureIntent(activity) == AppData.INTENT_VIDEO_CAPTURE ||
                    Util.GetCaptureIntent(activity) == AppData.INTENT_ATTACH_CONTENTS_CAMCORDER ||
                    Util.GetCaptureIntent(activity) == AppData.INTENT_GET_CONTENTS_VIDEO ||
                    Util.GetCaptureIntent(activity) == AppData.INTENT_GET_CONTENTS_ALL)){
            if( oBundle != null ){
                Uri saveUri = (Uri)oBundle.getParcelable(MediaStore.EXTRA_OUTPUT);
                if( saveUri != null ){
                    try {
                        CameraLog.d(TAG,"[VideoRecord] CheckFileSize() :: 2");
                        mContentResolver = activity.getContentResolver();
                        mVideoFileDescriptor = mContentResolver.openFileDescriptor(saveUri, "rw");
                        mCurrentUri=saveUri;
                    } catch (FileNotFoundException ex) {
                        CameraLog.e(TAG, ex.toString());
                    }
                }
                long sizeFromComposer = oBundle.getLong("size_from_composer");
                CameraLog.d(TAG, "[VideoRecord] initializeRecorder() sizeFromComposer : " + sizeFromComposer);

                if (sizeFromComposer > 0) {
                    requestedSizeLimit = sizeFromComposer;
                    maxVideoDuration_Ms = Integer.parseInt(activity.getString(R.string.mms_duration));
                } else {
                    requestedSizeLimit = oBundle.getLong(MediaStore.EXTRA_SIZE_LIMIT);
                }
            }
        }

        availableFileSize = getAvailableFileSize();
        // With 500,000,000 free and a 10,000,000 request the result is 10,000,000; with no request
        // and 6,000,000,000 free it is MAX_RECORDING_FILESIZE.
        if(requestedSizeLimit > 0 && requestedSizeLimit < availableFileSize){
            availableFileSize = requestedSizeLimit;
        }else if(availableFileSize > MAX_RECORDING_FILESIZE){
            availableFileSize = MAX_RECORDING_FILESIZE;
        }

        if(availableFileSize > 0){
            isCheckFileSize = true;
        }
        return isCheckFileSize;
    }

    /**
     * Free space from Storage minus a 31,457,280-byte (30 MiB) reserve; the result is negative
     * when less is free, which makes CheckFileSize return false.
     */
    private long getAvailableFileSize(){
        long maxFileSize = 0;
        maxFileSize = Storage.GetAvailableStorage(true) - 31457280L;
        CameraLog.i(TAG, "[VideoRecord] getAvailableStorage " + Storage.GetAvailableStorage(true) + " - LOW_STORAGE_THRESHOLD 31457280 = maxFileSize : " + maxFileSize);
        return maxFileSize;
    }

    /**
     * Closes and clears the caller's descriptor; a close error is only logged.
     */
    public void CloseVideoFileDescriptor() {
        if (mVideoFileDescriptor != null) {
            try {
                mVideoFileDescriptor.close();
            } catch(IOException e){
                CameraLog.e(TAG, "Fail to close fd", e);
            }
            mVideoFileDescriptor = null;
        }
    }

    /**
     * Decides the MMS size limit. It keeps the mms_size value for the attach intent without a
     * quality extra, or for qualities 2 and 1002; qualities 7 and 1007 post message 29, the size
     * popup; otherwise it is reset to 0. The attach intent also switches to the MMS duration.
     */
    protected void _CheckMMSRecordingSize(){
        boolean isMMSRec = false;

        max_mms_recording_size = Long.parseLong(mActivity.getString(R.string.mms_size));
        if ( Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMCORDER &&
                !mActivity.getIntent().hasExtra(MediaStore.EXTRA_VIDEO_QUALITY))
        {
            maxVideoDuration_Ms = Integer.parseInt(mActivity.getString(R.string.mms_duration));
            isMMSRec = true;
        }

        if(mProfile != null){

            switch(mProfile.quality){
                case 2:
                case 1002:
                    max_mms_recording_size = Long.parseLong(mActivity.getString(R.string.mms_size));
                    isMMSRec = true;
                    break;
                case 7:
                case 1007:
                    mHandler.sendEmptyMessage(29);
                    isMMSRec = true;
                    break;
                default:
                    break;
            }
        }

        if(isMMSRec == false){
            max_mms_recording_size = 0;
        }
    }

    /**
     * Runs for message 26 while recording with a layout present; sizes of zero or less are
     * ignored. The first call stamps mRecordingStartTime, each call runs the remaining-time check,
     * and then the label is throttled: below 2048 KB one call in 9, from there one in 37 and only
     * when the MB count grew, with no throttle in time-lapse.
     */
    protected void UpdateRecordingFileSize(long bytes) {
        if( mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS && !Util.checkNull(mRecordLayoutControl) ){
        if (bytes <= 0)
        {
            return;
            }
         if (mRecordingStartTime == 0) mRecordingStartTime = SystemClock.uptimeMillis();

            checkRemainStorage(bytes);

        // For 3,500,000 bytes this gives 3417 KB and 3 MB, so the MB branch is taken.
        int KBytes = (int)(bytes >> 10);
            int mbytes = KBytes >>10;
            String sizeString = null;
            if (KBytes < REC_SIZE_UPDATE_SMALL_SIZE) {
                if (!IsTimeLapse()) {
                    if (recSizeUpdateCount++ <= REC_SIZE_UPDATE_PERIOD_SMALL)
                        return;
                    recSizeUpdateCount = 0;
                }
                sizeString = String.format("%,5d KB", KBytes);
            } else {
                if (!IsTimeLapse()) {
                    if (recSizeUpdateCount++ <= REC_SIZE_UPDATE_PERIOD_BIG)
                        return;
                    recSizeUpdateCount = 0;

                    if (mbytes <= recordingSizePrev) {
                        CameraLog.i(TAG, "updateRecordingSize [Size] skipped : " + mbytes +","+recordingSizePrev);
                        return;
                    }
                    CameraLog.i(TAG, "updateRecordingSize [Size] not skipped : " + mbytes + "," + recordingSizePrev);
                    recordingSizePrev = mbytes;
                }
                sizeString = String.format("%,5d MB", mbytes);
             }
             CameraLog.i(TAG, "UpdateRecordingFileSize sizeString : " + sizeString);
             int color = R.color.recording_size_normal_text;
             int visibility = View.INVISIBLE;
             int resource = R.drawable.camera_mms_icon;

            if (max_mms_recording_size > 0) {
                CameraLog.i(TAG, "recordingSize =" + bytes + " , max_mms_recording_size :" + max_mms_recording_size);

                // Only for frame widths up to 320: above the limit the icon hides, above 80
                // percent it shows full with the boundary color, and otherwise it shows normally;
                // wider frames hide it. With a 300,000-byte limit, 250,000 bytes is above 240,000,
                // so the full icon shows.
                if( mProfile.videoFrameWidth <= 320 ){
                    if (bytes > max_mms_recording_size) {
                        color = R.color.recording_size_normal_text;
                        visibility = View.INVISIBLE;
                    } else if (bytes > max_mms_recording_size * 0.8){
                        resource = R.drawable.camera_mms_icon_full;
                        color = R.color.recording_size_boundary_text;
                        visibility = View.VISIBLE;
                    } else {
                        color = R.color.recording_size_normal_text;
                        visibility = View.VISIBLE;
                    }
                }else{
                    color = R.color.recording_size_normal_text;
                    visibility = View.INVISIBLE;
                }
            }

            updateRecordingTimeBySize(bytes);
            mRecordLayoutControl.UpdateRecordingSize( sizeString, color );
            mRecordLayoutControl.UpdateRecordingMmsIcon( visibility, resource);
        }
    }

    /**
     * Estimates the seconds left as remaining bytes times 8 over the bitrate, lowered to what the
     * duration limit leaves. A toast appears only when the estimate changes and lands on 62, 181
     * or 301 seconds, showing 1, 3 or 5 minutes; for example 30,000,000 bytes left at 8,000,000
     * gives 30 seconds.
     */
    private void checkRemainStorage(long bytes){
        Long estimatedRemainTime = (availableFileSize - bytes)*8L/getVideoBitRate();
        if(remainMinutes != estimatedRemainTime){
            remainMinutes = estimatedRemainTime;
            CameraLog.i(TAG,"checkRemainStorage  estimatedRemainTime:"+estimatedRemainTime);
            CameraLog.i(TAG,"checkRemainStorage  maxDuration-recTime:"+(((long)(maxVideoDuration_Ms)-recordingTimeMs)/1000));
            if((((long)(maxVideoDuration_Ms)-recordingTimeMs)/1000) < estimatedRemainTime)
                estimatedRemainTime = (((long)(maxVideoDuration_Ms)-recordingTimeMs)/1000);
            if(estimatedRemainTime == 62 || estimatedRemainTime == 181 || estimatedRemainTime == 301){
                String remainMessage = String.format( mActivity.getString(R.string.video_remain_rec_time), (estimatedRemainTime/60) );
                Util.ShowCustomStringToast(mActivity, remainMessage, 0);
                CameraLog.i(TAG,"checkRemainStorage left minute(s) :" + estimatedRemainTime);
            }
        }
    }

    /**
     * Time-lapse clock driven by size reports: each report adds 1000/videoFrameRate ms of output
     * time, 33 ms at 30 fps, shown as mm:ss plus hundredths; 65,432 ms gives "01:05.43".
     */
    private void updateRecordingTimeBySize(long bytes) {
        if(IsTimeLapse()){
            recordingTimeMs += (long) (1000/mProfile.videoFrameRate);
            long sec = (recordingTimeMs / 1000);
            long min = sec / 60  ;
            sec -= min * 60;
            long millisec = (recordingTimeMs - 1000 * (sec + min * 60)) / 10 ;

            String strMillisec= Long.toString(millisec);
            String strSec= Long.toString(sec);
            String strMin= Long.toString(min);

            if(strMillisec.length() < 2){
                strMillisec = "0" + strMillisec;
            }
            if(strSec.length() < 2){
                strSec = "0" + strSec;
            }
            if(strMin.length() < 2){
                strMin= "0" + strMin;
            }

            String sizeString= strMin + ":" + strSec + "." + strMillisec;

            mRecordLayoutControl.UpdateRecordingTime( sizeString, R.color.recording_size_normal_text);
        }
    }

    /**
     * Clock tick outside time-lapse. It adds the time since the previous tick and schedules the
     * next one on the next whole second, so a 1030 ms gap gives a 970 ms delay; slow motion
     * multiplies the seconds by its factor. The label shows total minutes, so 3,725,000 ms reads
     * "62:05", or HH:MM:SS ("01:02:05") when hours are shown, which slow motion forces. A paused
     * call does not reschedule.
     */
    protected void updateRecordingTime(boolean paused) {
        if(!IsTimeLapse()){

            recordingTimeDeltaMs= SystemClock.uptimeMillis()-currentTimeMs;
            currentTimeMs= SystemClock.uptimeMillis();

            long next_update_delay = 1000 - (recordingTimeDeltaMs % 1000);
            recordingTimeMs += recordingTimeDeltaMs;
            long seconds_temp = (recordingTimeMs / 1000);

            if(IsSlowMotion()){
                int slowMotionFactor= Integer.parseInt(prefSlowMotion);
                if(slowMotionFactor > 0)
                    seconds_temp *= slowMotionFactor;
            }

            CameraLog.i(TAG,"updateRecordingTime : "+seconds_temp);
            long minutes_temp = seconds_temp / 60;
            long isHour=minutes_temp/60;
            long minutes= minutes_temp-isHour*60;
            long seconds= seconds_temp-minutes_temp*60;

            String strSec = Long.toString(seconds);
            if(strSec.length() < 2){
                strSec = "0" + strSec;
            }

            String strMin;
            if(REC_TIME_SHOW_HOUR||IsSlowMotion() )
                strMin = Long.toString(minutes);
            else
                strMin = Long.toString(minutes_temp);

            if(strMin.length() < 2){
                strMin= "0" + strMin;
            }

            String sizeString;
            sizeString = strMin + ":" + strSec ;
            String strHour= Long.toString(isHour);
            if(strHour.length() < 2){
                strHour= "0" + strHour;
            }

            if(REC_TIME_SHOW_HOUR||IsSlowMotion())
                sizeString = strHour + ":" + sizeString ;

            if( CameraFeatures.IsSupportedCheckThermalSensor() )
                CameraLog.i(TAG, "tsens:"+Util.getThermal());

            int color = R.color.recording_size_normal_text;
            if(!Util.checkNull(mRecordLayoutControl))
                mRecordLayoutControl.UpdateRecordingTime(sizeString,color);
            if(!paused)
                mHandler.sendMessageDelayed(mHandler.obtainMessage(22,0,0), next_update_delay);

        }
    }
    /**
     * Final clock update for slow motion when the stop thread runs. Unlike the tick it multiplies
     * milliseconds by the factor before dividing, so 2,500 ms at factor 4 gives 10 seconds where
     * the tick gives 8, and it never reschedules.
     */
    protected void updateRecordingTimeStop(boolean paused) {
        if(IsSlowMotion() && !Util.checkNull(mRecordLayoutControl)){
            recordingTimeDeltaMs= SystemClock.uptimeMillis()-currentTimeMs;
            currentTimeMs= SystemClock.uptimeMillis();

            recordingTimeMs += recordingTimeDeltaMs;

            long seconds_temp= recordingTimeMs;

            if(IsSlowMotion()){
                int slowMotionFactor= Integer.parseInt(prefSlowMotion);
                if(slowMotionFactor > 0)
                    seconds_temp *= slowMotionFactor;
            }
            long seconds = (seconds_temp / 1000);

            CameraLog.d(TAG,"[VideoRecord] updateRecordingTimeStop : seconds : "+seconds);
            long minutes_temp = seconds / 60;
            long isHour=minutes_temp/60;
            long minutes= minutes_temp-isHour*60;
            long ss= seconds-minutes_temp*60;

            String strSec = Long.toString(ss);
            if(strSec.length() < 2){
                strSec = "0" + strSec;
            }

            String strMin;
            if(REC_TIME_SHOW_HOUR||IsSlowMotion() )
                strMin = Long.toString(minutes);
            else
                strMin = Long.toString(minutes_temp);

            if(strMin.length() < 2){
                strMin= "0" + strMin;
            }

            String sizeString;
            sizeString = strMin + ":" + strSec ;
            String strHour= Long.toString(isHour);
            if(strHour.length() < 2){
                strHour= "0" + strHour;
            }

            if(REC_TIME_SHOW_HOUR||IsSlowMotion())
                sizeString = strHour + ":" + sizeString ;

            int color = R.color.recording_size_normal_text;

            if(!Util.checkNull(mRecordLayoutControl))
                mRecordLayoutControl.UpdateRecordingTime(sizeString,color);
               }
      }

    /**
     * Prepares the final path and MediaStore values for the next recording. The name comes from
     * the date format resource, extension and MIME type are MP4 above 320x240 and 3GP otherwise,
     * and location is added when known. The results go to sFileName and mContentValues, which
     * StopRecordingThread and _RegisterVideo consume.
     */
    protected void _CreateVideoPath() {
        long dateTaken = Util.CurrentTimeMillis();
        String title = _CreateName(dateTaken);
        String filename = title + ((mProfile.videoFrameWidth>QVGA_WIDTH && mProfile.videoFrameHeight>240)? FILE_EXTENSION_MP4:FILE_EXTENSION_3GP);

        dirPath = Storage.getCameraImageBucketName();
        String filepath = dirPath + "/" + filename;

        String mRecordingSize = Integer.toString(mProfile.videoFrameWidth)+"x"+ Integer.toString(mProfile.videoFrameHeight);
        File dir = new File(dirPath);
        if(dir.mkdirs())
            CameraLog.d(TAG, "make directory : " + dir);

        ContentValues values = new ContentValues(10);
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateTaken / 1000);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, dateTaken / 1000);

        values.put(MediaStore.Video.Media.MIME_TYPE, ((mProfile.videoFrameWidth > QVGA_WIDTH && mProfile.videoFrameHeight > 240)?MIMETYPE_MP4:MIMETYPE_3GPP));

        values.put(MediaStore.Video.VideoColumns.DATA, filepath);
        values.put(MediaStore.Video.VideoColumns.RESOLUTION, mRecordingSize);

        _GetLocation();
        if(location != null){
            values.put(MediaStore.Video.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Video.Media.LONGITUDE, location.getLongitude());
        }
        sFileName = filepath;
        mContentValues = values;
        CameraLog.d(TAG, "sFileName : "+sFileName);
    }

    private String _CreateName(long dateTaken) {
        CameraLog.v(TAG, "[VideoRecord] _CreateName()");
        Date date = new Date(dateTaken);
        SimpleDateFormat dateFormat = new SimpleDateFormat(mActivity.getString(R.string.video_file_name_format));
        return dateFormat.format(date);
    }

    /**
     * Clears both listeners before stop so no info callback arrives during teardown; a stop
     * failure reaches RecordingStop, which deletes the temp file.
     */
    private void _MediaRecorderStop(){
        CameraLog.v(TAG, "[VideoRecord] _MediaRecorderStop()");
           synchronized (recordSync) {
            if (mMediaRecorder != null){
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.stop();
                new StabilityTest().Set_StabilityState(CameraSettings.GetCameraId() == 1 ? StabilityTest.CAMCORDER_STABLITY_FRONT_RECORD_SUCCESS : StabilityTest.CAMCORDER_STABLITY_REAR_RECORD_SUCCESS);
            }
        }
    }

    /**
     * Pauses under recordSync; without a recorder it does nothing.
     */
    private void _MediaRecorderPause(){
        CameraLog.v(TAG, "[VideoRecord] _MediaRecorderPause()");
        synchronized (recordSync) {
            if (mMediaRecorder != null)
                mMediaRecorder.pause();
        }
    }

    /**
     * Resets before release and nulls the field, so later calls find no recorder and do nothing.
     */
    private void _ReleaseMediaRecorder() {
        CameraLog.v(TAG, "[VideoRecord] _ReleaseMediaRecorder()");
        synchronized (recordSync) {
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }
    }

    /**
     * The preview thread is cancelled before the join so it skips starting the preview if it has
     * not reached that point; an interrupt ends the wait early.
     */
    private void _WaitPreviewStartUpThread(){
        CameraLog.i(TAG, "[VideoRecord] _WaitPreviewStartUpThread()");
        try{
            if(tStartPreviewThread != null){
                tStartPreviewThread.cancel();
                tStartPreviewThread.join();
                tStartPreviewThread = null;
            }
        }catch(InterruptedException e){}
    }

    protected void _WaitRecordingStartThread(){
        CameraLog.i(TAG, "[VideoRecord] _WaitRecordingStartThread()");
        try{
            if(tStartRecordingThread != null){
                tStartRecordingThread.join();
                tStartRecordingThread = null;
            }
        }catch(InterruptedException e){}
    }

    protected void _WaitRecordingStopThread(){
        CameraLog.i(TAG, "[VideoRecord] _WaitRecordingStopThread()");
        try{
            if(tStopRecordingThread != null){
                tStopRecordingThread.join();
                tStopRecordingThread = null;
            }
        }catch(InterruptedException e){}
    }

    /**
     * Joins the preview, start and stop workers in that order; each wait blocks the calling thread
     * until that worker ends.
     */
    protected void _ReleaseThreads(){
        CameraLog.v(TAG, "[VideoRecord] _ReleaseThreads()");
        _WaitPreviewStartUpThread();
        _WaitRecordingStartThread();
        _WaitRecordingStopThread();
    }

    /**
     * Receives the live snapshot JPEG with the location taken when the shot was requested, stores
     * it, shows a success or failure toast, and posts message 25 again so the button returns after
     * CAPTURE_BUTTON_TIMEOUT_SHORT.
     */
    private final class JpegPictureCallback implements android.hardware.Camera.PictureCallback {
            Location mLocation;

            public JpegPictureCallback(Location loc) {
                    mLocation = loc;
            }

            public void onPictureTaken(byte [] jpegData, android.hardware.Camera camera) {
                    CameraLog.w(TAG, "[VideoRecord] onPictureTaken");

                    if(_StoreImage(jpegData,mLocation)){
                            Util.ShowDisableCustomToast(mActivity, 125);
                    }else{
                            Util.ShowDisableCustomToast(mActivity, 126);
                    }


                    CameraLog.v(TAG, "[VideoRecord] Liveshot done");
                    mHandler.removeMessages(25);
                    mHandler.sendEmptyMessageDelayed(25, CAPTURE_BUTTON_TIMEOUT_SHORT);
            }
    }

    /**
     * Stores the JPEG in the camera bucket under a date-based name. Width and height come from the
     * picture size and are swapped when the JPEG rotation plus the EXIF orientation is a quarter
     * turn: rotation 90 with EXIF 0 gives 90 % 180 != 0, so a 1920x1080 picture is stored as
     * 1080x1920.
     */
    protected boolean _StoreImage(byte[] data, Location loc) {

            if( loc!=null){
                    CameraLog.w(TAG, "[VideoRecord] storeImage() " + "Latitude is "+loc.getLatitude());
                    CameraLog.w(TAG, "[VideoRecord] storeImage() " + "Longitude is "+loc.getLongitude());
            }
            else
                    CameraLog.w(TAG, "[VideoRecord] storeImage() has not location information ");

            try{
                    long dateTaken = System.currentTimeMillis();
                    String ext = ".jpg";

                    String store_location = Storage.getCameraImageBucketName();

                    String title = Util.CreateJpegName(dateTaken);
                    String filename = title+ext;

                    int width = 0, height = 0;
                    int orientation = Exif.getOrientation(data);
                    android.hardware.Camera.Size s = mAppData.GetParam().getPictureSize();

                     if ((iJpegRotation + orientation) % 180 == 0) {
                         width = s.width;
                         height = s.height;
                     } else {
                         width = s.height;
                         height = s.width;
                     }

                    int[] degreeRef = new int[1];

                    if( mProfile != null )
                            Storage.addImage(mContentResolver, title, dateTaken, loc, store_location, filename, null, data, degreeRef, width, height);

            } catch(Exception ex) {
                    CameraLog.e(TAG, "[VideoRecord] Exception while compressing image.", ex);
                    return false;
            }
            // This returns false only when storing throws. A null profile still returns true, so
            // the callback then shows the success toast.
            return true;
    }

    /**
     * Runs on the main thread through message 5, which StartPreviewThread posts before starting
     * the preview. It creates the gesture handler once, starts the layout with orientation and
     * focus parameters, and for time-lapse starts the shutter animation with the interval from the
     * preference.
     */
    private void _InitializeAfterDeviceOpen(){
        CameraLog.i(TAG, "[VideoRecord] _InitializeAfterDeviceOpen mRecordLayoutControl:"+mRecordLayoutControl);

        if( mPreviewGestures == null ){
            mPreviewGestures = new PreviewGestures( mActivity );
            mPreviewGestures.SetAppData(mAppData);
        }
        mPreviewGestures.SetListener(this);
        mPreviewGestures.SetEnable( mActivity.mShowCameraAppView );

        if(!Util.checkNull(mRecordLayoutControl)){
            mRecordLayoutControl.Start();
            mRecordLayoutControl.OnOrientationChanged(mOrientationHint);
            mRecordLayoutControl.InitFocusParm(mAppData.GetDevice().getParameters());
            mRecordLayoutControl.SetFocusPreview(mPreviewFrameLayout, _GetRecordingOrientation());
            if(IsTimeLapse()){
                mRecordLayoutControl.setAnimation(R.id.record_stop_shutter_button_animation,
                        Integer.parseInt(mAppData.GetComboPref().getString("pref_mode_video_timelapse","0")));
            }
        }
    }

    /**
     * Restarts the layout when recording begins and applies the orientation again.
     */
    private void _LayoutOpen(){
        mRecordLayoutControl.Start();
        mRecordLayoutControl.OnOrientationChanged(mOrientationHint);
    }

    public interface Listener {
        void RecordingComplete();
    }

    /**
     * Dispatches the integer message codes posted by this class's threads and callbacks, on the
     * looper mHandler was created on.
     */
    private class MainHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    _InitializeAfterDeviceOpen();
                    break;

                case 25:
                    // Re-enable the live snapshot button, except for 4K and high speed 720p smooth motion
                    mHandler.removeMessages(25);

                    if( mProfile.quality != 12 &&
                        mProfile.quality != 1012 &&
                        mProfile.quality != 13 &&
                        mProfile.quality != 1013 &&
                        !(mProfile.quality == 6 &&
                        (IsSmoothMotion())) ){
                    if( mRecordLayoutControl != null )
                        mRecordLayoutControl.SetRecordCaptureButtonVisibility(true);
                    }
                    // Cleared in every case, so snapshots are possible again even when the button
                    // stays hidden.
                    mTakingPicture = false;
                    break;

                case 22:
                    updateRecordingTime(recordingPaused);
                    break;

                case 20:
                    updateRecordingTimeStop(recordingPaused);
                    break;

                // The size arrives as a signed int in arg1 and is widened as unsigned.
                case 26:
                    UpdateRecordingFileSize(unsigned32(msg.arg1));
                    break;

                case AppData.HANDLE_VIDEO_RECORD_STOP_ENABLE:
                    switch(msg.arg1) {
                        case REC_OPER_ENABLE_STOP:
                            CameraLog.v(TAG, "HANDLE_VIDEO_RECORD_STOP_ENABLE , REC_OPER_ENABLE_STOP");
                            setRecordStartdone(true);
                            break;
                        case REC_OPER_ENABLE_PAUSE:
                            CameraLog.v(TAG, "HANDLE_VIDEO_RECORD_STOP_ENABLE , REC_OPER_ENABLE_PAUSE");
                            bkeyABlock= false;
                            break;
                    }
                    break;
                case AppData.HANDLE_VIDEO_RECORD_STOP_DONE:
                    CameraLog.i(TAG, " HANDLE_VIDEO_RECORD_STOP_DONE");
                    _FinishVideoRecord(true);
                    break;
                case AppData.HANDLE_VIDEO_RECORD_SCAN_COMPLETE:
                     CameraLog.i(TAG, "HANDLE_VIDEO_RECORD_SCAN_COMPLETE");
                    break;

                // Registers the file on the main thread; on success, and while the activity is not
                // paused, message 64 refreshes the thumbnail; on failure message 24 is posted.
                case 27:
                    if(_RegisterVideo()){
                        if(!mActivity.mPaused )
                            mHandler.sendEmptyMessage(64);
                    } else {
                        CameraLog.e(TAG, "[VideoCamera] _RegisterVideo() failed");
                        mHandler.sendMessage(mHandler.obtainMessage(24, 0, 0));
                    }
                    break;

                case AppData.HANDLE_VIDEO_RECORD_STOP_FAIL:
                    CameraLog.v(TAG, "HANDLE_VIDEO_RECORD_STOP_FAIL");
                    switch (msg.arg1) {
                        case 0:
                          Util.ShowDisableCustomToast(mActivity, 124);
                          break;

                        case 1:
                          Util.ShowDisableCustomToast(mActivity, 127);
                          break;

                        default:
                          break;
                    }

                    _FinishVideoRecord(false);
                    break;

                case AppData.HANDLE_VIDEO_RECORD_START_FAIL:
                    CameraLog.v(TAG, "HANDLE_VIDEO_RECORD_START_FAIL");
                    Util.ShowDisableCustomToast(mActivity, 140);
                    _FinishVideoRecord(false);
                    break;

                case 64:
                    _UpdateThumbNail();
                    mActivity.SaveThumbnailToFile();
                    break;

                // Posted by the battery callback at level 5 or below.
                case 46:
                    _ShowErrorAndFinish(104, 0);
                    break;

                // Turns the mms_size resource into a popup value with >> 10, so "307200" would
                // give 300.
                case 29:
                    int mms_sizeMB = (Integer.parseInt(mActivity.getResources().getString(R.string.mms_size))>>10);
                    String str = String.format(mActivity.getString(R.string.mms_size_popup), mms_sizeMB);
                    Util.ShowCustomStringToast(mActivity, str, 0);
                    break;
                case 68:
                    // Periodic thermal check; stops recording when the device gets too hot
                    if( CameraFeatures.IsSupportedCheckThermalSensor() ){
                        int temp = Util.getThermal();
                        CameraLog.i(TAG,"HANDLE_TEMPERATURE_CHECK thermal sensor:"+temp);

                        if(temp >= 63) {
                            Util.setThermalRecDisable(true);
                            if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS) {
                                CameraLog.i(TAG, "HANDLE_TEMPERATURE_CHECK stop recording due to raised temperature : "+temp);
                                _StopVideoRecording(true);

                                Util.ShowDisableCustomToast(mActivity, 150);
                            }
                        }
                    }
                    // Posts itself again every 5 seconds whatever the result, until
                    // _ReleaseHandler or the stop thread removes it.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(68,0,0), 5000);
                    break;
                case 62:
                    mHandler.removeMessages(62);
                    Util.SetFatalPopupState(false);
                    mActivity.finish();
                    break;

                // Posted by StartPreviewThread after a successful preview; this is the step that
                // starts recording.
                case 6:
                    tStartPreviewThread = null;
                    _StartRecording();
                    break;

                // The preview thread ended without recording; only the thread reference is
                // dropped.
                case 7:
                    tStartPreviewThread = null;
                    break;

                case 8:
                    tStartPreviewThread = null;
                    break;

                case 9:
                    tStartPreviewThread = null;
                    break;

                 default:
                    break;
            }
        }
    }

    /**
     * Saves the flash preference's value and, if it is "auto", sets it to "off" for recording;
     * _VideoRecordEnded puts the saved value back.
     */
    private void _InitVideoRecordFlash() {
        ListPreference flashpreference = mAppData.GetPreferenceGroup().FindPreference("pref_flash_mode_camera");

        if(!Util.checkNull(flashpreference)){
            flashEntryValue = flashpreference.GetValue();
            if( flashpreference.GetValue().equals( "auto" ) ){
                flashpreference.SetValue("off");
            }
            else {
                flashpreference.SetValue(flashEntryValue);
            }
        }
    }

    /**
     * Needs cached parameters; Init calls it before _SetVideoFps replaces the range.
     */
    protected void _SaveVideoFps(){
        currentPreviewFpsRange= mAppData.GetParam().get("preview-fps-range");
        CameraLog.d(TAG,"_SaveVideoFps, currentPreviewFpsRange:"+currentPreviewFpsRange);
    }

    /**
     * Chooses the recording fps: 15 fps for MMS capture and 30 fps otherwise; the HFR and
     * slow-motion branches also pick 30 fps. Without a profile the previous values stay.
     */
    protected void _SetVideoFps(){
        if(mProfile == null){
            CameraLog.d(TAG,"_SetVideoFps, mProfile:"+mProfile);
            return;
        }

        if(((Camera)mActivity).IsMMSVideoCaptureIntent()){
            fpsFrom = FIXED_MMS_VIDEO_FPS;
            fpsTo = FIXED_MMS_VIDEO_FPS;
        }else if(!IsSmoothMotion() && !IsSlowMotion()){
            fpsFrom = FIXED_VIDEO_FPS;
            fpsTo = FIXED_VIDEO_FPS;
        }else if( mProfile.quality != 12 &&
                  mProfile.quality != 1012 &&
                  mProfile.quality != 13 &&
                  mProfile.quality != 1013 ){
            fpsFrom = FIXED_HFR_FPS;
            fpsTo = FIXED_HFR_FPS;
        }else{
            fpsFrom = FIXED_HFR_FPS;
            fpsTo = FIXED_HFR_FPS;
        }
        CameraLog.d(TAG,"_SetVideoFps, fpsFrom:"+fpsFrom+" , fpsTo:"+fpsTo);
    }

    /**
     * Inflates the parent layout and returns a result to the caller for capture intents 4, 5, 6, 8
     * and 9. It then puts back the saved flash value if the preference is "off" and no flash
     * change was made, and calls AbsRecordingStopComplete.
     */
    protected void _VideoRecordEnded(boolean bReturn) {
        CameraLog.v(TAG, "[VideoRecord] _VideoRecordEnded() : bReturn : "+bReturn);
        AbsInflateParentLayout();
        switch (Util.GetCaptureIntent(mActivity)){
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
                _DoReturnToCaller(bReturn);
                break;
            default:
                break;
        }

        if(mAppData.GetPreferenceGroup()!= null){
            ListPreference flashpreference  = mAppData.GetPreferenceGroup().FindPreference("pref_flash_mode_camera");
            if(flashpreference != null && flashpreference.GetValue().equals( "off" ) && !isflashChanged )
                flashpreference.SetValue(flashEntryValue);
        }
        AbsRecordingStopComplete();
     }

    /**
     * true returns RESULT_OK with the recorded Uri, false returns RESULT_CANCELED; the activity
     * then finishes unless it is already finishing.
     */
    protected void _DoReturnToCaller(boolean disable) {
        Intent resultIntent = new Intent();
        int resultCode;
        if (disable) {
            resultCode = Activity.RESULT_OK;
            resultIntent.setData(getVideoRecordUri());
        } else {
            resultCode = Activity.RESULT_CANCELED;
        }
        CameraLog.i(TAG, "[VideoRecord] _DoReturnToCaller resultCode:"+resultCode+" , resultIntent:"+resultIntent.getDataString());
        mActivity.SetResultEx(resultCode, resultIntent);
        if(!mActivity.isFinishing())
            mActivity.finish();
    }

    protected void _SetPramInterface(IOperInterface listner){
        mVideoOperInterface = listner;
    }

    /**
     * Creates the layout control once and binds it to the operation interface, which defaults to
     * this object.
     */
    protected void _CreateLayoutInstance(){
        CameraLog.i(TAG, "[VideoRecord] _CreateLayoutInstance()");

        if(Util.checkNull(mRecordLayoutControl)){
            mRecordLayoutControl = new RecordLayoutControl(mActivity);
            mRecordLayoutControl.SetExecFromDualCamera(false);
        }

        if(Util.checkNull(mVideoOperInterface))
            _SetPramInterface(this);

        mRecordLayoutControl.Init(mAppData, mVideoOperInterface);
    }

    /**
     * Releases the gestures, the interface and the layout control, then removes the view group's
     * first child when it has any.
     */
    protected void _DestroyLayoutInstance(){
        CameraLog.i(TAG, "[VideoRecord] _DestroyLayoutInstance()");

        if( mPreviewGestures != null ){
            mPreviewGestures.Release();
            mPreviewGestures = null;
        }

        if(!Util.checkNull(mVideoOperInterface))
            _SetPramInterface(null);

        if(!Util.checkNull(mRecordLayoutControl)){
            mRecordLayoutControl.Release();
            mRecordLayoutControl = null;
        }

         CameraLog.i(TAG, "view group count:" + getVideoRecordViewGroup().getChildCount());
         if(getVideoRecordViewGroup().getChildCount() > 0)
             getVideoRecordViewGroup().removeViewAt(0);
    }

    protected ILayoutControl GetLayoutControlObject(){
        return mRecordLayoutControl;
    }

    /**
     * Taps are passed on only while recording and while the camera app is in front.
     */
    public void OnSingleTapUp(View view, int x, int y){
        CameraLog.d(TAG, "[VideoRecord] OnSingleTapUp x:"+x+" , y:"+y);

        if (mAppData.GetDeviceState()!= AppData.RECORDING_IN_PROGRESS){
            CameraLog.d(TAG, "[VideoRecord] OnSingleTapUp is skipped before RECORDING_IN_PROGRESS");
            return;
        }

        if(!Util.checkNull(GetLayoutControlObject()) && mActivity.IsInCameraApp())
            GetLayoutControlObject().OnSingleTapUp(view, x, y);
    }

    /**
     * Releases the current focus, stores the face data and starts focus again on the layout.
     */
    public void MetaDataCbNotify(int faceDetected, Rect faceRect){
        CameraLog.i(TAG, "MetaDataCbNotify");
        GetLayoutControlObject().OnFocusRelease();
        mAppData.setFocusData(faceDetected,faceRect);
        GetLayoutControlObject().FocusStart(3);
    }

    /**
     * Sets the preview frame's aspect ratio from the profile, for example 1920/1080, about 1.778,
     * and routes single taps through that frame.
     */
    protected void _InitializeMiscControls() {
        CameraLog.i(TAG, new StringBuilder().append(TAG).append(" _InitializeMiscControls()").toString());

        mPreviewFrameLayout = (PreviewFrameLayout) mActivity.findViewById(R.id.frame);
        if (mProfile != null)
            mPreviewFrameLayout.setAspectRatio((double)mProfile.videoFrameWidth/mProfile.videoFrameHeight);
        mActivity.setSingleTapUpListener(mPreviewFrameLayout);
}

    /**
     * Focus operations are ignored without a device. Autofocus switches to FOCUS_MODE_AUTO first,
     * face detection runs only on camera 0, and code 41 returns to continuous video focus when
     * another mode is set.
     */
    public void OperFocus(int what){
        if(mAppData.GetDevice() != null){
            switch(what){
                case AUTO_FOCUS:
                    CameraLog.d(TAG,"[VideoRecord] OperFocus AUTO_FOCUS");
                    _SetFocusMode(mAppData.GetParam(), Parameters.FOCUS_MODE_AUTO);
                    mAppData.GetDevice().autoFocus(mAutoFocusCallback);
                    break;

                case CANCEL_AUTO_FOCUS:
                    CameraLog.d(TAG,"[VideoRecord] OperFocus CANCEL_AUTO_FOCUS");
                    try{
                        mAppData.GetDevice().cancelAutoFocus();
                    }catch(RuntimeException e){
                        CameraLog.i(TAG,"[VideoRecord] OperFocus cancelAutoFocus failed() , RuntimeException:"+e);
                    }
                    break;

                case START_FACE_DETECTION:
                    CameraLog.d(TAG,"[VideoRecord] OperFocus START_FACE_DETECTION");
                    if( CameraSettings.GetCameraId() == 0 )
                        mAppData.GetDevice().startFaceDetection();
                    break;

                case STOP_FACE_DETECTION:
                    CameraLog.d(TAG,"[VideoRecord] OperFocus STOP_FACE_DETECTION");
                    if( CameraSettings.GetCameraId() == 0 ){
                        mAppData.GetDevice().setFaceDetectionListener(null);
                        mAppData.GetDevice().stopFaceDetection();
                    }
                        break;
                case 41:
                    if(!mAppData.GetParam().getFocusMode().equals(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                        _SetFocusMode( mAppData.GetParam(), Parameters.FOCUS_MODE_CONTINUOUS_VIDEO );
                    break;
                default:
                    CameraLog.d(TAG,"[VideoRecord] OperFocus what:"+what);
                    break;
            }
        }
    }

    /**
     * Checks cancellation on entry and again just before the preview starts; a failing 4K setup
     * posts 7 and stops. Otherwise it reads capabilities and parameters, posts 5 so the UI starts
     * on the main thread, and posts 6 only after _StartPreview succeeds.
     */
    private class StartPreviewThread extends Thread {
        private volatile boolean mCancelled;

        public void cancel(){
            mCancelled = true;
        }

        @Override
        public void run() {
            if(!mCancelled){
                CameraLog.i(TAG, "[VideoRecord] CameraStartUpThread ,run() ");
                try{
                    Util.Enable4kResolution(mAppData);
                }catch(Exception e){
                    mHandler.sendEmptyMessage(7);
                    return;
                }
                _InitializeCapabilities();
                mAppData.SetParam(mAppData.GetDevice().getParameters());
                mHandler.sendEmptyMessage(5);
                if(!mCancelled && _StartPreview()){
                    mHandler.sendEmptyMessage(6);
                }
            }
        }
    }

    private class StartRecordingThread extends Thread {
            @Override
            public void run() {
                    CameraLog.i(TAG, "[VideoRecord] StartRecordingThread is run");
                    // The whole start runs under recordSync, so stop, pause and release of the
                    // recorder wait for it. Every failure path ends in message 28.
                    synchronized (recordSync) {
                            // A paused activity gets message 24 with arg1 0 and the state is left
                            // unchanged. Otherwise a successful start returns early, while a
                            // missing device, too little storage or a start exception fall through
                            // to PREVIEW_ACTIVE and message 28.
                            if(mActivity.mPaused){
                                    CameraLog.w(TAG, "[VideoRecord] stop start recording is pausing");
                                    mHandler.sendMessage( mHandler.obtainMessage(24,0,0));
                            }else{
                                    if (mAppData.GetDevice() != null){
                                        if(CheckFileSize(mActivity))
                                        {
                                            _CheckMMSRecordingSize();
                                            try {
                                                Device_StartRecording();
                                                return;
                                            } catch(RuntimeException e) {
                                                    CameraLog.i(TAG, "[VideoRecord] StartRecordingThread Device_StartRecording RuntimeException:" + e );
                                            }
                                        }else{
                                            CameraLog.v(TAG, "[VideoRecord] _InitRecorder : Not enough storage!");
                                        }
                                    }
                                    mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
                                    mHandler.sendEmptyMessage(28);
                            }
                    }
            }
    }

    /**
     * actionStop true keeps the file if the recording ran long enough; false always discards it.
     */
    private class StopRecordingThread extends Thread {
            private boolean actionStop = false;

            StopRecordingThread(boolean action){
                    actionStop = action;
            }

            @Override
            public void run() {
                    CameraLog.i(TAG, "[VideoRecord] StopRecordingThread is run");
                    boolean bRecording = false ;
                    // Acts only while recording: it stops the clock and thermal polling, posts a
                    // last slow-motion clock update and asks the device to stop. The final name is
                    // taken from sFileName only when the stop succeeds; a failed stop deletes the
                    // temp file.
                    if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS) {
                        mHandler.removeMessages(22);
                        mHandler.removeMessages(68);
                        if( IsSlowMotion() )
                            mHandler.sendEmptyMessage( 20 );
                        try{
                            mAppData.GetDevice().recordingStop();
                            bRecording = true;

                            sCurrentFileName = sFileName;
                            CameraLog.i(TAG, "sCurrentFileName:"+sCurrentFileName);
                        }
                        catch(RuntimeException e) {
                            CameraLog.e(TAG, "[VideoRecord] stop recording fail: "+e.getMessage());
                            _DeleteVideoFile(dirPath+"/temp.tmp");
                        }

                        long duration = SystemClock.uptimeMillis()-mRecordingStartTime;

                        // Recordings shorter than the minimum are discarded
                        if (actionStop && duration >= MIN_RECORDING_TIMEOUT && mRecordingStartTime != 0 ) {
                        // The file is kept only when a keep was requested, the stop succeeded,
                        // storage is usable and the recording ran at least MIN_RECORDING_TIMEOUT
                        // since its first size report; _RegisterVideo then runs on this thread and
                        // message 21 or 24 follows. Otherwise, short recordings delete the temp
                        // file when a final name was set and post 24 with arg1 1 for a requested
                        // keep, else 0.
                        if (actionStop && bRecording && iStorageStatus == 0) {
                            if (_RegisterVideo()) {
                                mHandler.sendEmptyMessage(21);
                            } else {
                                CameraLog.e(TAG, "[VideoCamera] _RegisterVideo() failed");
                                mHandler.sendMessage(mHandler.obtainMessage(24, 0, 0));
                            }
                        } else {
                            mHandler.sendMessage(mHandler.obtainMessage(24, 0, 0));
                        }
                        } else {
                            if (sCurrentFileName != null) {
                                _DeleteVideoFile(dirPath+"/temp.tmp");
                            }
                            mHandler.sendMessage(mHandler.obtainMessage(24, actionStop ? 1 : 0, 0));
                        }

                        // sFileName is cleared so a later stop cannot reuse this name; the state
                        // returns to PREVIEW_ACTIVE whether or not a recording was running.
                        sFileName = null;
                    }

                    CameraLog.i(TAG, "StopRecordingThread() PREVIEW_ACTIVE");
                    mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);

            }
    }

    /**
     * At level 5 or below it posts 46, which shows fatal state 104 and finishes.
     */
    public void onBatteryStateChanged( int level ) {
        CameraLog.d(TAG, "onBatteryStateEvent() "+level);
        if ( level <= 5 ){
            mHandler.sendEmptyMessage(46);
            return;
        }
    }

    /**
     * When a call goes off-hook during recording, the recording stops with its file kept and a
     * toast shows.
     */
    public void onCallStateChanged( int callState ) {
        CameraLog.d(TAG, "CallStateChanged : "+callState);
        if (callState == TelephonyManager.CALL_STATE_OFFHOOK && mAppData.GetDeviceState()== AppData.RECORDING_IN_PROGRESS) {
            mEffectsRecordPaused = true;
            _StopVideoRecording( true );
            Util.ShowDisableCustomToast(mActivity, 145);
        }
    }

    /**
     * Acts only when saving to the secondary external location and the SD card is no longer
     * mounted; the recording stops and is discarded.
     */
    public void onMediaStateChanged() {
        CameraLog.d(TAG, "MediaStateChanged ");

        if ( Storage.Is2ndExternalSaveLocation(Storage.GetDirPath()) ){
            if( !Storage.IsSDCardmounted() )
                _StopVideoRecording( false );
        }
    }

    public boolean isRecordStartdone() {
        return recordStartdone;
    }

    /**
     * Also switches the layout's preview layout on or off to match.
     */
    public void setRecordStartdone(boolean recordStartdone) {
        this.recordStartdone = recordStartdone;
        if(GetLayoutControlObject()!= null){
            if(recordStartdone)
                GetLayoutControlObject().SetPreviewLayout();
            else
                GetLayoutControlObject().UnSetPreviewLayout();
        }
    }

    public ViewGroup getVideoRecordViewGroup(){
        return videoRecordViewGroup;
    }

    public void setVideoRecordViewGroup(ViewGroup videoRecordViewGroup){
        this.videoRecordViewGroup = videoRecordViewGroup;
    }

    public Uri getVideoRecordUri(){
        return mCurrentUri;
    }

    public void setRecordingOrientation(int orientation) {
        this.mOrientationHint = orientation;
        CameraLog.i(TAG, "setRecordingOrientation mOrientationHint:"+mOrientationHint);
    }

    public void SetOrientationChanged(int orientationCompensation) {
        mOrientationCompensation = orientationCompensation;
    }

    /**
     * Returns true in every case. When volume keys are mapped to zoom (IsVolumeKeyWhat() is 1), up
     * zooms in and down zooms out by 3 steps.
     */
    public boolean _OnKeyDown(int keyCode, KeyEvent event){
        boolean ret = true;
        if(mActivity.IsInCameraApp()){
            switch(keyCode){
                case KeyEvent.KEYCODE_VOLUME_UP:
                    CameraLog.d(TAG, "_OnKeyDown event.getSource() ? " + event.getSource());
                    if(event.getSource() == 32){
                        ret = true;
                    }
                    if(mRecordLayoutControl.IsVolumeKeyWhat() == 1){
                        _SetZoomControl(0, 3);
                        ret = true;
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    CameraLog.d(TAG, "_OnKeyDown event.getSource() ? " + event.getSource());
                    if(event.getSource() == 32){
                        ret = true;
                    }
                    if(mRecordLayoutControl.IsVolumeKeyWhat() == 1){
                        _SetZoomControl(1, 3);
                        ret = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * Back goes to OnBackPressed. Center and key 255 take a snapshot on the first press if touch
     * is enabled, and center also needs Util.getSecureCamera(). Volume events with source 32 are
     * consumed without action; volume up zooms in for mode 1 and snapshots for modes -1 and 0,
     * while volume down snapshots for -1, pauses or stops for 0 and zooms out for 1. Other keys,
     * or anything outside the camera app, return false.
     */
    public boolean _OnKeyUp(int keyCode, KeyEvent event){
        boolean ret = false;
        if(mActivity.IsInCameraApp()){
            switch(keyCode){
                case KeyEvent.KEYCODE_BACK:
                    OnBackPressed();
                    ret = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if(Util.getSecureCamera() && event.getRepeatCount() == 0 && mRecordLayoutControl._IsVTouchEnabled()){
                        _TakeLiveSnapshot();
                    }
                    ret = true;
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    CameraLog.d(TAG, "OnKeyUp event.getSource() ? " + event.getSource());
                    if(event.getSource() == 32){
                        return true;
                    }
                    if(mRecordLayoutControl.IsVolumeKeyWhat() != -1 && mRecordLayoutControl.IsVolumeKeyWhat() != 0){
                        if(mRecordLayoutControl.IsVolumeKeyWhat() == 1){
                            _SetZoomControl(0, 3);
                        }
                    }else{
                        _TakeLiveSnapshot();
                    }
                    ret = true;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    CameraLog.d(TAG, "OnKeyUp event.getSource() ? " + event.getSource());
                    if(event.getSource() == 32){
                        return true;
                    }
                    if(mRecordLayoutControl.IsVolumeKeyWhat() == -1){
                        _TakeLiveSnapshot();
                    }else if(mRecordLayoutControl.IsVolumeKeyWhat() == 0){
                        // With pause support the pause runs only after the start is done, and then
                        // the shutter and icon are refreshed from the layout's state; without it
                        // an active recording is stopped and kept.
                        if(CameraFeatures.IsSupportedRecordingPause()){
                            if(recordStartdone){
                                _PauseVideoRecording();
                                mRecordLayoutControl._ChangeShutterButtonResource(mRecordLayoutControl.getRecordingState());
                                mRecordLayoutControl._UpdateRecordingIcon(mRecordLayoutControl.getRecordingState());
                            }
                        }else if(mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS){
                            _StopVideoRecording(true);
                        }
                    }else if(mRecordLayoutControl.IsVolumeKeyWhat() == 1){
                        _SetZoomControl(1, 3);
                    }
                    ret = true;
                    break;
                case 255:
                    if(event.getRepeatCount() == 0 && mRecordLayoutControl._IsVTouchEnabled()){
                        _TakeLiveSnapshot();
                    }
                    ret = true;
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * Copies mAppData's location; called before a snapshot, recorder setup and path creation so
     * each uses the current value.
     */
    private void _GetLocation(){
        location = mAppData.GetLocation();
    }

    public void OnSmartCoverOpen(){
        CameraLog.d(TAG,new StringBuilder().append(TAG).append("OnSmartCoverOpen()").toString());
    }

    /**
     * Closing the cover during recording stops it with the file kept and marks the activity as
     * paused, so later checks of mPaused treat it as paused.
     */
    public void OnSmartCoverClose(){
        CameraLog.d(TAG,new StringBuilder().append(TAG).append("OnSmartCoverClose").toString());

        if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS) {
            _StopVideoRecording( true );
            mEffectsRecordPaused = true;
            mActivity.mPaused = true;
        }
    }

    /**
     * While the flag is set, flash updates force the flash off; _StartPreview clears it.
     */
    public void SetStartedRecordingInBeautyMode(boolean start){
        isStartedRecordingInBeautyMode = start;
    }

    protected boolean GetStartedRecordingInBeautyMode(){
        return isStartedRecordingInBeautyMode;
    }

    /**
     * Runs when there is no device or the state is not stopped, timer or snapshot, and never
     * during burst. Each step moves the index by uint*2 and clamps it: with max 60, 54+6 is within
     * one of max and becomes 60 while 50+6 stays 56; going down, 4-6 is at most 1 and becomes 0.
     * It then pushes the zoom and updates the layout index.
     */
    public void _SetZoomControl(int type, int uint){
        if ( ( mAppData == null || mAppData.GetDevice() == null ||
              ( mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED && mAppData.GetDeviceState() != AppData.TIMER_SHOT_IN_PROGRESS && mAppData.GetDeviceState() != AppData.SNAPSHOT_IN_PROGRESS ) ) &&
              !mAppData.isBurstState() ){
            if(type == 0){
                mAppData.setZoomValue(mAppData.getZoomValue()+uint*2);
                if(  mAppData.getZoomValue() >= mAppData.GetParam().getMaxZoom()-1 ){
                    mAppData.setZoomValue( mAppData.GetParam().getMaxZoom() );
                }
            }else if(type == 1){
                mAppData.setZoomValue(mAppData.getZoomValue()-uint*2);
                if(  mAppData.getZoomValue() <= 1 ){
                    mAppData.setZoomValue( 0 );
                }
            }
            _SetVideoParameters( AppData.UPDATE_PARAM_ZOOM );
            if( !Util.checkNull( GetLayoutControlObject() ) ){
                GetLayoutControlObject().SetZoomIndex( mAppData.getZoomValue() );
            }
        }
    }

    /**
     * Slow or smooth motion up to 1920x1080 outside MMS uses 60 percent of the profile bitrate, so
     * 17,000,000 becomes 10,200,000; this value feeds the recorder, the one-hour cap and the
     * remaining-time estimate.
     */
    private int getVideoBitRate(){
        int ret= mProfile.videoBitRate;

        // High frame rate recordings up to 1080p use a reduced bitrate
        if( ( IsSlowMotion() || IsSmoothMotion() ) && !((Camera)mActivity).IsMMSVideoCaptureIntent() && mProfile.videoFrameWidth <= 1920 && mProfile.videoFrameHeight <= 1080 ){
            ret = (int)(mProfile.videoBitRate*0.6);
        }

        return ret;
    }

    /**
     * Gestures get the event first; only when they do not consume it does the activity's normal
     * dispatch run.
     */
    public boolean DispatchTouchE(MotionEvent ev) {
            return (mPreviewGestures != null && mPreviewGestures.DispatchTouchEv(ev)? true:((Camera)mActivity).SuperDispatchTouchEvent(ev));
    }

    @Override
    public void onScaleBegin() {
    }

    @Override
    public void onScaleEnd() {
    }

    /**
     * Sets the zoom index directly and pushes it, unless the preview is stopped.
     */
    @Override
    public void ZoomControlByValue(int becomeZoomValue){
        if( mAppData == null || mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED ){
            mAppData.setZoomValue( becomeZoomValue );
            _SetVideoParameters( AppData.UPDATE_PARAM_ZOOM );
        }
    }
}
