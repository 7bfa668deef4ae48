/*
 * Records video through the "recorder" filter of a filter graph rather than through a
 * MediaRecorder held here. InitVideo registers a device recording listener that turns start, stop,
 * pause and resume events into "recording" input values on that filter, then reads the profile and
 * preview settings and calls _StartRecording. Device_StartRecording fills the output target,
 * limits and listeners through _InitRecorder, copies them into the filter, asks the device to
 * start, and sets effects state 4. Stopping happens inline in stopOnPause when the activity is
 * pausing, or otherwise in StopEffectsRecordingThread, which waits for onEffectsRecorderMsg(4)
 * before keeping or deleting temp.tmp. Live snapshots go through "EffectCaptureFilter", and its
 * done listener stores the JPEG.
 */
package com.almero.app.vegacamera.video;

import android.filterfw.core.Filter;
import android.filterfw.core.GraphRunner;
import android.filterfw.geometry.Point;
import android.filterfw.geometry.Quad;
import android.filterpacks.videosink.ImpleFaceEffectCapture;
import android.filterpacks.videosink.MediaEncoderFilter3;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.CameraManager;
import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.bridge.CameraScreenNail;
import com.almero.app.vegacamera.controller.EffectRecordLayoutControl;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.ui.RotateProgressDialog;
import com.almero.app.vegacamera.util.CameraLog;
import dalbefen.Lib.enhancementutils.Exif;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.Util;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.List;

/**
 * Performs recording and encapsulates any state necessary
 * for recording. Modes handled include video and time lapse.
 */
public abstract class EffectsRecorder extends VideoRecord {
	private static final String TAG = "EffectsRecorder";
	/**
	 * The current stop worker. _StopVideoRecording starts a new one only when this is null or
	 * finished, and _WaitRecordingStopThread joins it and then clears it.
	 */
	public StopEffectsRecordingThread tStopEffectsRecordingThread = null;
	private MediaRecorder.OnErrorListener mErrorListener;
	private MediaRecorder.OnInfoListener mInfoListener;
	/**
	 * Time-lapse capture rate in frames per second. _InitRecorder always resets it to 0, so
	 * Device_StartRecording passes a zero interval unless it is changed again before the filter is
	 * configured.
	 */
	private double mCaptureRate = 0;

	/**
	 * Runner whose graph supplies the "recorder", "flip" and "EffectCaptureFilter" filters. It is
	 * set by Init and again by setRecordingOrientation.
	 */
	private GraphRunner mRunner = null;
	/**
	 * After either _SetOutputFile overload runs, only one of mOutputFile and mFd is non-null.
	 * Device_StartRecording throws if both are null and gives the descriptor precedence.
	 */
	private String mOutputFile;
	private FileDescriptor mFd;
	/**
	 * Both limits are copied into the filter on each start and can only be changed outside effects
	 * states 4 and 5.
	 */
	private long mMaxFileSize = 0;
	private int mMaxDurationMs = 0;
	/**
	 * Added to the EXIF orientation in _StoreImage to decide whether the picture width and height
	 * are swapped.
	 */
	private int iJpegRotation = 0;
	private EffectsListener mEffectsListener = null;

	/**
	 * Callbacks to the host. onMediaSoundPlay receives 2 on start and 3 when a paused-activity
	 * stop completes. EffectRecordingThreadComplete is called near the end of each stop thread run
	 * that does not throw.
	 */
	public interface EffectsListener {
		public void onMediaSoundPlay(int nSound);
		public void EffectRecordingThreadComplete();
	}
	
	/**
	 * Does nothing in this class.
	 */
	public void SetOperHandler(int oper, boolean bOnVal) {
	}
	/**
	 * The stored compensation feeds the snapshot orientation in _TakeLiveSnapshot and rotates the
	 * save dialog when it exists.
	 */
	public void SetOrientationChanged(int val) {
		mOrientationCompensation = val;
		_RecordingSaveDialogSetOrientation(mOrientationCompensation);
	}
	public void setEffectsListener(EffectsListener listener) {
		mEffectsListener = listener;
	}
	/**
	 * Created lazily in _ShowRecordingSaveDialog and cleared in _DissmissRecordingSaveDialog.
	 * OnBackPressed consumes the back key while it is showing.
	 */
	private RotateProgressDialog mRecordingDoneDialog = null;
	/**
	 * Flash preference value captured by _InitVideoRecordFlash. _VideoRecordEnded writes it back
	 * when the preference reads "off" and isflashChanged is false.
	 */
	private String flashEntryValue = null;
	private boolean isflashChanged = false;
	/**
	 * The runner must be stored before InitVideo, because InitVideo starts recording and registers
	 * callbacks that look up filters on mRunner.
	 */
	public void Init(ActivityBase activity, View parent, AppData apdata, GraphRunner runner) {
		mRunner = runner;
		InitVideo(activity, parent, apdata);
		CameraLog.i(TAG, "Init mRunner:"+mRunner);
	}
	/**
	 * Synchronous stop used once OnPause has set mEffectsRecordPaused. The recording is kept only
	 * when bSave is true, at least 1300 ms have passed, the start time is set, recordingStop did
	 * not throw and _RegisterVideo succeeds. Every other path shows a toast and finishes with
	 * false. Example: a stop 1000 ms after start gives delta 1000 < 1300, so temp.tmp is deleted
	 * (when sCurrentFileName is set) and toast 127 is shown if bSave is true.
	 */
	protected void stopOnPause(boolean bSave) {
		CameraLog.i(TAG, "stopOnPause()");
		boolean registerVideo = false;
		if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS) {
			long delta = 0L;
			// recordSync serialises this stop with the one in StopEffectsRecordingThread. Message
			// 22 is removed before stopping so it does not fire against a stopped recorder.
			synchronized (recordSync) {
				CameraLog.v(TAG, "StopRecordingThread recordSync");
				mHandler.removeMessages(22);
				delta = SystemClock.uptimeMillis() - mRecordingStartTime;
				try {
					if (mAppData.GetDevice() != null) {
						mAppData.GetDevice().recordingStop();
					}
					sCurrentFileName = sFileName;
					CameraLog.i(TAG, "sCurrentFileName:"+sCurrentFileName);
					// Set only when recordingStop returned normally; a failure leaves it false,
					// and a saving stop then falls to the toast branch.
					registerVideo = true;
				} catch (RuntimeException e) {
					CameraLog.e(TAG, "  stop recording fail: "
							+ e.getMessage());
					_DeleteVideoFile(dirPath + "/temp.tmp");
				}
			}

			if (bSave && delta >= 1300L
					&& mRecordingStartTime != 0) {
				if (bSave && registerVideo) {
					if (_RegisterVideo()) {
						_FinishVideoRecord(true);
					} else {
						CameraLog.e(TAG, "_RegisterVideo() failed");
						stopOnPauseEffectsRecord(0);
						_FinishVideoRecord(false);
					}
				} else {
					stopOnPauseEffectsRecord(0);
					_FinishVideoRecord(false);
				}

			} else {
				if (sCurrentFileName != null) {
					_DeleteVideoFile(dirPath + "/temp.tmp");
				}
				if (bSave) {
					stopOnPauseEffectsRecord(1);
				} else {
					stopOnPauseEffectsRecord(0);
				}
				_FinishVideoRecord(false);
			}
			// Cleared so that the next recording cannot pick up this file name through
			// sCurrentFileName.
			sFileName = null;
		}
		// The slide angle is (mOrientationHint + 270) % 360. For example, a hint of 90 gives 0 and
		// a hint of 0 gives 270.
		if (bSave) {
			((CameraScreenNail) mActivity.mCameraScreenNail).animateSlide((mOrientationHint + 270) % 360);
		}
		CameraLog.e(TAG, "stopOnPause end");
	}

	/**
	 * stoptype 0 shows toast 124, 1 shows toast 127, and any other value shows nothing.
	 */
	private void stopOnPauseEffectsRecord(int stoptype) {
		if (stoptype == 0) {
			Util.ShowDisableCustomToast(mActivity, 124);
		} else if (stoptype == 1) {
			Util.ShowDisableCustomToast(mActivity, 127);
		}
	}
	/**
	 * While the activity is pausing, the stop runs inline. Otherwise a stop request that arrives
	 * while a stop thread is still alive is ignored, so a recording is stopped only once. The
	 * slide and save dialog appear only when saving, and the dialog only while the activity is not
	 * paused.
	 */
	protected void _StopVideoRecording(boolean bSave) {
		CameraLog.i(TAG, "[EffectsRecorder] _StopVideoRecording()");
		if (mEffectsRecordPaused) {
			stopOnPause(bSave);
			return;
		}
		if (tStopEffectsRecordingThread == null
				|| !tStopEffectsRecordingThread.isAlive()) {
			tStopEffectsRecordingThread = new StopEffectsRecordingThread(bSave);
			tStopEffectsRecordingThread.start();
			if (bSave) {
				((CameraScreenNail) mActivity.mCameraScreenNail).animateSlide((mOrientationHint + 270) % 360);
				if (!mActivity.mPaused)
					_ShowRecordingSaveDialog();
			}
		}
		
	}
	/**
	 * Order matters: the fields and flags are reset, then the device listener is registered, then
	 * flash, fps and layout are prepared, and VideoRecordingOper finally starts recording.
	 * mTakingPicture starts true, so _TakeLiveSnapshot returns early until it is cleared.
	 */
	public void InitVideo(ActivityBase activity, View parent, AppData apdata) {
		CameraLog.i(TAG, "[EffectsRecorder] Init()");
		mActivity = activity;
		mRootView = (ViewGroup) parent;
		mAppData = apdata;
		recordSync = new Object();
		mRecordingStartTime = 0;
		RecordingCanceled = true;
		mTakingPicture = true;
		mActivity.SetSwipingEnabled(false);
		mEffectsRecordPaused = false;
		setRecordStartdone(false);
		// Each device event becomes a "recording" input on the filter: 1 on start, 0 on stop, 2 on
		// pause and 3 on resume.
		mAppData.GetDevice().setRecordingListener(new CameraManager.RecordingListener() {

			@Override
			public void RecordingStart() {
				CameraLog.i(TAG, "RecordingStart");
				Filter recorder = mRunner.getGraph().getFilter("recorder");
				recorder.setInputValue("recording", 1);// filter start 
				// Messages 30 and 25 are scheduled 2200 ms after the filter starts, and the layout
				// is set to recording state 1.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(30, 0, 0), 2200L);
				mHandler.sendEmptyMessageDelayed(25, 2200L);
				recordingPaused = false;
				mRecordLayoutControl.setRecordingState(1);
				if (mEffectsListener != null) {
					mEffectsListener.onMediaSoundPlay(2);
				}
			}

			@Override
			public void RecordingStop() {
				CameraLog.i(TAG, "RecordingStop");
				// When the activity is pausing, the MediaEncoderFilter3 is finalised with
				// stopOnPause instead of receiving 0. On failure temp.tmp is deleted, and the
				// return skips the normal stop.
				if (mEffectsRecordPaused) {
					try {
						MediaEncoderFilter3 recorder = (MediaEncoderFilter3) mRunner.getGraph().getFilter("recorder");
						recorder.stopOnPause();
						if (mEffectsListener != null) {
							mEffectsListener.onMediaSoundPlay(3);
						}
					} catch (RuntimeException ex) {
						CameraLog.e(TAG,  "RecordingStop() stop recording fail: " + ex.getMessage());
						_DeleteVideoFile(dirPath + "/temp.tmp");
					}
					return;
				}
				// Normal stop: the filter gets 0. A runtime failure deletes temp.tmp instead of
				// propagating.
				try{
				Filter recorder = mRunner.getGraph().getFilter("recorder");
				recorder.setInputValue("recording", 0);
				} catch (RuntimeException ex) {
					CameraLog.e(TAG,  "RecordingStop() stop recording fail: " + ex.getMessage());
					_DeleteVideoFile(dirPath + "/temp.tmp");
				}
			}

			@Override
			public void RecordingPause() {
				// Pause requests are dropped until the start-done flag is set, so the filter never
				// receives pause or resume before it has started.
				if (!isRecordStartdone()) {
					CameraLog.i(TAG, "RecordingPause, skipped before isRecordStartdone");
					return;
				}
				CameraLog.i(TAG, "RecordingPause, paused:"+recordingPaused);
				Filter recorder = mRunner.getGraph().getFilter("recorder");
				// recordingPaused toggles on every accepted call. Pause removes message 22, and
				// resume resets currentTimeMs and posts message 22 at once.
				if (!recordingPaused) {
					// currently recording
					recorder.setInputValue("recording", 2);// filter pause 
					recordingPaused = true;
					mRecordLayoutControl.setRecordingState(2);
					mHandler.removeMessages(22);
				} else {
					// currently paused
					recorder.setInputValue("recording", 3);// filter resume
					recordingPaused = false;
					mRecordLayoutControl.setRecordingState(3);
					currentTimeMs = SystemClock.uptimeMillis();
					mHandler.sendMessageDelayed(mHandler.obtainMessage(22, 0, 0), 0);
				}
			}

		});

		_InitVideoRecordFlash();
		_SaveVideoFps();

		setVideoRecordViewGroup( (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.record,(ViewGroup) mRootView));
		 _CreateLayoutInstance();

		Util.EnterLightsOutMode(mActivity.getWindow());
		Util.InitializeScreenBrightness(mActivity.getWindow(), mActivity.getContentResolver());

		CameraLog.i(TAG, "view group count:" + getVideoRecordViewGroup().getChildCount());
		VideoRecordingOper();
		_InitializeMiscControls();
	}

	/**
	 * The layout control and the parameter interface are each created only when missing, but Init
	 * runs on every call.
	 */
	protected void _CreateLayoutInstance() {
		CameraLog.i(TAG, "[VideoRecord] _CreateLayoutInstance()");

		if (Util.checkNull(mRecordLayoutControl)) {
			mRecordLayoutControl = new EffectRecordLayoutControl(mActivity);
		}
		if (Util.checkNull(mVideoOperInterface)) {
			_SetPramInterface(this);
		}
		mRecordLayoutControl.Init(mAppData, mVideoOperInterface);
	}
	public ILayoutControl GetLayoutControlObject() {
		return mRecordLayoutControl;
	}
	/**
	 * Rejected in effects states 4 and 5. Otherwise the profile is only stored, and
	 * Device_StartRecording reads it later.
	 */
	private void _SetProfile(CamcorderProfile profile) {
		switch (mAppData.GetEffectsState()) {
		case 4:
			throw new RuntimeException("setProfile cannot be called while recording!");
		case 5:
			throw new RuntimeException("setProfile called on an already released recorder!");
		default:
			break;
		}
		mProfile = profile;
		CameraLog.i(TAG, "setProfile mProfile :"+mProfile);
	}

	/**
	 * Does nothing in effects state 4. The preview size goes into the parameters before the fps
	 * and parameter updates, and recording starts last. In multi-effect mode the focus mode is not
	 * forced to "continuous-video", and the focus controls are initialised from the device
	 * parameters after the start. Flash is applied only while mIsStartedRecordingMultiEffect is
	 * false.
	 */
	public void VideoRecordingOper() {

	    if(mAppData.GetEffectsState() == 4){
	        return;
	    }

	    _ReadVideoProfile();
	    _GetDesiredPreviewSize();
	    mAppData.GetParam().setPreviewSize(iPreviewWidth, iPreviewHeight);
	    
	    _SetVideoFps();        
		
		_SetVideoParameters(AppData.UPDATE_PARAM_PREVIEW_FPS);   

		if(!((Camera)mActivity).IsMultiEffect()){
			_SetFocusMode(
					mAppData.GetParam(),
					"continuous-video");
		}
		
		if(!mIsStartedRecordingMultiEffect)
			_SetVideoParameters(AppData.UPDATE_PARAM_FLASH);

		_SetVideoParameters(AppData.UPDATE_PARAM_OTHERS);
		
		mContentResolver =  mActivity.getContentResolver();

		_StartRecording();
		
		
		if (((Camera)mActivity).IsMultiEffect()) {
			GetLayoutControlObject().InitFocusParm(mAppData.GetDevice().getParameters());
		}
	}
	/**
	 * A flash mode the camera does not list leaves the parameters untouched. "on" becomes "torch"
	 * so the lamp stays lit, and every other supported value is passed through as is.
	 */
	protected void _UpdateCameraParametersFLASH(android.hardware.Camera.Parameters param) {
		String flashMode = mAppData.GetComboPref().getString(
				"pref_flash_mode_camera",
				mActivity.getString(R.string.pref_flash_mode_video_default));
		CameraLog.w(TAG, "[EffectsRecord] flashMode = " + flashMode);
		List<String> supportedFlash = param.getSupportedFlashModes();
		if (Util.IsSupported(flashMode, supportedFlash)) {
			// the flash stays lit while recording
			if (flashMode.equals("on")) {
				flashMode = "torch";
			}
			param.setFlashMode(flashMode);
			CameraLog.i(TAG, "[EffectsRecord] _UpdateCameraParametersFLASH flashMode:" + flashMode);
		} else {
			CameraLog.i(TAG, "[EffectsRecord] _UpdateCameraParametersFLASH flashMode:null");
		}
		CameraLog.e(TAG, "[EffectsRecord]_UpdateCameraParametersFLASH");
	}
	/**
	 * Picks the quality in this order: intent extra, attach-contents intent (mms_resolution key),
	 * multi-effect size preference, then effects_video_size. The last three are looked up in
	 * VIDEORESOLUTION_QUALITY_TABLE. Example: an extra of 9 is outside 0..7, so the quality stays
	 * 0.
	 */
	protected void _ReadVideoProfile() {
		CameraLog.i(TAG, "[EffectsRecord] _ReadVideoProfile()");
		int quality = 0;
		if (mActivity.getIntent().hasExtra("android.intent.extra.videoQuality")) {
			int extraVideoQuality = mActivity.getIntent().getIntExtra("android.intent.extra.videoQuality", 0);
			if (extraVideoQuality >= 0 && extraVideoQuality <= 7) {
				quality = extraVideoQuality;
			}
		} else if (Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMCORDER) {
			String videoQuality = mActivity.getString(R.string.mms_resolution);
			quality = VIDEORESOLUTION_QUALITY_TABLE.get(videoQuality).intValue();
		} else if (((Camera)mActivity).IsMultiEffect()) {
			String videoSize = mAppData.GetComboPref().getString("pref_setting_record_size", null);
			CameraLog.i(TAG, "[EffectsRecord] _ReadVideoProfile MultiEffect videoSize:" + videoSize);
			quality = VIDEORESOLUTION_QUALITY_TABLE.get(videoSize).intValue();
			// quality 12 is replaced by 6 in multi effect mode
			if (quality == 12) {
				quality = 6;
				Util.ShowDisableCustomToast(mActivity, 149);
			}
		} else {
			String videoSize = mActivity.getString(R.string.effects_video_size);
			CameraLog.i(TAG, "[EffectsRecord] _ReadVideoProfile Effect videoSize:" + videoSize);
			quality = VIDEORESOLUTION_QUALITY_TABLE.get(videoSize).intValue();
		}
		// The profile is fetched again only when none is held or its quality differs, so a
		// repeated call with the same quality keeps the existing object.
		if (mProfile == null || mProfile.quality != quality) {
			try {
				mProfile = CamcorderProfile.get(quality);
			} catch (IllegalArgumentException e) {
				throw new IllegalArgumentException();
			}
		}
	}
	/**
	 * _InitRecorder runs first, and its setters already throw in effects states 4 and 5 before the
	 * switch below is reached. After the checks, flip, output, audio, orientation, time-lapse,
	 * listener and limit inputs are written to the filter before recordingStart.
	 */
	protected void Device_StartRecording() {
		_InitRecorder();
		CameraLog.v(TAG, "StartRecording (" + this + ")");
		switch (mAppData.GetEffectsState()) {
		case 4:
			throw new RuntimeException("Already recording, cannot begin anew!");
		case 5:
			throw new RuntimeException("startRecording called on an already released recorder!");
		default:
			break;
		}
		if ((mOutputFile == null) && (mFd == null)) {
			throw new RuntimeException("No output file name or descriptor provided!");
		}

		// The flip filter may be absent, in which case this step is skipped. "flip-v" sets
		// horizontal, "flip-h" sets vertical, and anything else clears both.
		Filter flip = mRunner.getGraph().getFilter("flip");
		if (flip != null) {
	        if (_GetVideoFlip().equals("flip-v")) {
	        	 flip.setInputValue("vertical", false);
	        	 flip.setInputValue("horizontal", true);
	        	 CameraLog.i(TAG, "Device_StartRecording FlipFilter flip-v");
	         } else if(_GetVideoFlip().equals("flip-h")) {
	        	 flip.setInputValue("vertical", true);
	        	 flip.setInputValue("horizontal", false);
	        	 CameraLog.i(TAG, "Device_StartRecording FlipFilter flip-h");
	         } else {
	        	 flip.setInputValue("vertical", false);
	        	 flip.setInputValue("horizontal", false);
	        	 CameraLog.i(TAG, "Device_StartRecording FlipFilter off");
	         }
		}
		
		
		Filter recorder = mRunner.getGraph().getFilter("recorder");
		if (mFd != null) {
			recorder.setInputValue("outputFileDescriptor", mFd);
		} else {
			recorder.setInputValue("outputFile", mOutputFile);
		}

		String  soundRecord = mAppData.GetComboPref().getString( 
				 "pref_setting_voice_record", 
				 mActivity.getResources().getString(R.string.pref_setting_voice_record_default)); 

		// With voice recording off, no profile is passed and audioSource is -1, so the codec,
		// frame rate, output format 1 and bitrate are set one by one from mProfile. With it on,
		// the whole profile is passed with the CAMCORDER audio source.
		if (!soundRecord.equals("on")) { // record video without audio
			try {
				recorder.setInputValue("recordingProfile", null);
				recorder.setInputValue("audioSource", -1);
			}catch (Exception e) {
				CameraLog.v(TAG, "recordingProfile exception = ("+e.getMessage()+")");
				throw new RuntimeException(e);
				}
            recorder.setInputValue("videoEncoder", mProfile.videoCodec);
            recorder.setInputValue("framerate", mProfile.videoFrameRate); 
            recorder.setInputValue("outputFormat", 1);  
            recorder.setInputValue("videoBitrate", getVideoBitRate());
            CameraLog.v(TAG, "Voice Rec. Off framerate : "+mProfile.videoFrameRate+ " "+mProfile.videoCodec+ " "+getVideoBitRate()+ " "+mProfile.quality);
                
		} else {
			recorder.setInputValue("recordingProfile", mProfile);
			recorder.setInputValue("audioSource", MediaRecorder.AudioSource.CAMCORDER);
			CameraLog.v(TAG, "Voice Rec. On framerate : "+mProfile.videoFrameRate+ " "+mProfile.videoCodec+ " "+getVideoBitRate()+ " "+mProfile.quality);
		}

		// The front camera (id 1) adds 90 and the others add 270. For example, a hint of 90 gives
		// 180 on the front camera and 0 on the back camera.
		int setOrientationHint = 0;
		if (CameraSettings.GetCameraId() == 1) {
			setOrientationHint = (mOrientationHint+90)%360;
		} else {
			setOrientationHint = (mOrientationHint+270)%360;
		}
		
		recorder.setInputValue("orientationHint", mOrientationHint);
		CameraLog.v(TAG, "orientationHint setOrientationHint:"+setOrientationHint);
		
		// The timelapse interval is set to 0 when the capture rate is not > 0
		boolean captureTimeLapse = mCaptureRate > 0;
		if (captureTimeLapse) {
			// Example: a rate of 0.5 fps gives 1 / 0.5 = 2 s between frames, so 2,000,000 µs is
			// passed.
			double timeBetweenFrameCapture = 1 / mCaptureRate;
			recorder.setInputValue(
					"timelapseRecordingIntervalUs",
					(long) (1000000 * timeBetweenFrameCapture));
		} else {
			recorder.setInputValue("timelapseRecordingIntervalUs", 0L);
		}

		if (mInfoListener != null) {
			recorder.setInputValue("infoListener", mInfoListener);
		}
		if (mErrorListener != null) {
			recorder.setInputValue("errorListener", mErrorListener);
		}
		recorder.setInputValue("maxFileSize", mMaxFileSize);
		recorder.setInputValue("maxDurationMs", mMaxDurationMs);

		// State 4 is set only after recordingStart returns, so if the start throws, the guarded
		// setters stay usable.
		mAppData.GetDevice().recordingStart();// filter start 
		mAppData.SetEffectsState(4);
		CameraLog.i(TAG, "StartRecording completed");		
	}

	/**
	 * Resets the size and time counters, picks the output, sets capture rate 0 and the duration
	 * limit, then derives the size limit from availableFileSize and requestedSizeLimit after the
	 * MMS size check. It builds fresh listeners and passes mProfile back through _SetProfile for
	 * its state check. It returns true whenever it completes.
	 */
	protected boolean _InitRecorder() {
		CameraLog.v(TAG,"_InitEffectsRecorder()");
		recSizeUpdateCount = 0; 
		recordingSizePrev = 0;
		updateRecordTimeCount = 0;
		currentTimeMs = 0L;
		recordingTimeDeltaMs = 0;
		String tempFilePath = null;

		// A caller-supplied descriptor takes precedence. Otherwise output goes to temp.tmp under
		// dirPath, which is the file the failure and short-recording paths delete.
		if (mVideoFileDescriptor != null) {
			_SetOutputFile(mVideoFileDescriptor.getFileDescriptor());
		} else {
			_CreateVideoPath();
			tempFilePath = dirPath+"/temp.tmp";
			_SetOutputFile(tempFilePath);
		}
		CameraLog.i(TAG, "InitEffectsRecorder() GetDeviceState : "+mAppData.GetDeviceState()); 

		_SetCaptureRate(0);
		_SetMaxDuration(maxVideoDuration_Ms);
		
		long requestFileSize=0;
		
		_CheckMMSRecordingSize();
		
		requestFileSize = _GetAdjustedFileSize(availableFileSize, requestedSizeLimit);		
		
		_SetMaxFileSize(requestFileSize);
		
		// Reaching the maximum duration or size stops and saves the recording if it is still in
		// progress. A size stop also shows toast 143 unless the capture intent is one of the three
		// listed. On type 806, the first event sets currentTimeMs and starts messages 22
		// (immediately) and 68 (after 5000 ms). Every 806 event forwards extra as the argument of
		// message 26.
		mInfoListener = new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int type, int extra) {
				if (type == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					CameraLog.i(TAG, "onInfo MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
					if(mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS){ 
						_StopVideoRecording(true);
					}
					
				} else if (type == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
					CameraLog.i(TAG, "onInfo MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
					if(mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS){ 
						_StopVideoRecording(true);
					}

					if(     (Util.GetCaptureIntent(mActivity) != AppData.INTENT_VIDEO_CAPTURE)&&
							  (Util.GetCaptureIntent(mActivity) != AppData.INTENT_ATTACH_CONTENTS_CAMCORDER)&&
							  (Util.GetCaptureIntent(mActivity) != AppData.INTENT_GET_CONTENTS_VIDEO))
							  Util.ShowDisableCustomToast(mActivity, 143);		                                          
				}else if (type == 806) {
					if (currentTimeMs == 0) {
						currentTimeMs = SystemClock.uptimeMillis();
						CameraLog.d(TAG, "onInfo, HANDLE_VIDEO_RECORD_TIME_TICK currentTimeMs:"+currentTimeMs);
						mHandler.sendMessageDelayed(mHandler.obtainMessage(22, 0, 0), 0L);
						mHandler.sendMessageDelayed(mHandler.obtainMessage(68, 0, 0), 5000L);
					}
					mHandler.sendMessage(mHandler.obtainMessage(26, extra, 0));

				}
			}
		};
		// Only MEDIA_RECORDER_ERROR_UNKNOWN is handled, and it stops the recording with save.
		mErrorListener = new MediaRecorder.OnErrorListener() {
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
					CameraLog.v(TAG, "[EffectsRecorder] onError MEDIA_RECORDER_ERROR_UNKNOWN stopVideoRecording");
					_StopVideoRecording(true);
				}
			}
		};
		_SetProfile(mProfile);
		return true;
	}
	
	/**
	 * Clearing mFd keeps the path and the descriptor mutually exclusive.
	 */
	private void _SetOutputFile(String path) {
		switch (mAppData.GetEffectsState()) {
		case 4:
			throw new RuntimeException("setOutputFile cannot be called while recording!");
		case 5:
			throw new RuntimeException("setOutputFile called on an already released recorder!");
		default:
			break;
		}
		mOutputFile = path;
		mFd = null;
	}
	/**
	 * Clearing mOutputFile keeps the descriptor and the path mutually exclusive.
	 */
	private void _SetOutputFile(FileDescriptor fd) {
		switch (mAppData.GetEffectsState()) {
		case 4:
			throw new RuntimeException("setOutputFile cannot be called while recording!");
		case 5:
			throw new RuntimeException("setOutputFile called on an already released recorder!");
		default:
			break;
		}
		mOutputFile = null;
		mFd = fd;
	}
	private synchronized void _SetMaxFileSize(long maxFileSize) {
		switch (mAppData.GetEffectsState()) {
		case 4:
			throw new RuntimeException("setMaxFileSize cannot be called while recording!");
		case 5:
			throw new RuntimeException("setMaxFileSize called on an already released recorder!");
		default:
			break;
		}
		mMaxFileSize = maxFileSize;
	}
	private synchronized void _SetMaxDuration(int maxDurationMs) {
		switch (mAppData.GetEffectsState()) {
		case 4:
			throw new RuntimeException("setMaxDuration cannot be called while recording!");
		case 5:
			throw new RuntimeException("setMaxDuration called on an already released recorder!");
		default:
			break;
		}
		mMaxDurationMs = maxDurationMs;
	}
	private void _SetCaptureRate(double fps) {
		switch (mAppData.GetEffectsState()) {
		case 4:
			throw new RuntimeException("setCaptureRate cannot be called while recording!");
		case 5:
			throw new RuntimeException("setCaptureRate called on an already released recorder!");
		default:
			break;
		}
		CameraLog.v(TAG, "Setting time lapse capture rate to " + fps + " fps");
		mCaptureRate = fps;
	}
	/**
	 * The hint, runner and app data are stored even during recording, but the filter's input
	 * region is written only outside effects state 4 and only when a runner exists. The quad lists
	 * the unit-square corners in the order (1,0), (1,1), (0,0), (0,1).
	 */
	public void setRecordingOrientation(int parentOrientation, AppData apdata, GraphRunner runner) {
		CameraLog.i(TAG, "setRecordingOrientation() effectstate="+ apdata.GetEffectsState());
		mOrientationHint = parentOrientation;
		CameraLog.i(TAG, "setRecordingOrientation mOrientationHint:"+mOrientationHint);
		mRunner = runner;
		mAppData = apdata;
		if (mAppData.GetEffectsState() != 4 && mRunner != null) { 
			Point bl = new Point(0.0f, 0.0f);
			Point br = new Point(1.0f, 0.0f);
			Point tl = new Point(0.0f, 1.0f);
			Point tr = new Point(1.0f, 1.0f);
			Quad recordingRegion = null;
			if(CameraSettings.ReadPreferredCameraId(mAppData.GetComboPref()) == 0){
				CameraLog.i(TAG, "setRecordingOrientation() camid: main"+ CameraSettings.ReadPreferredCameraId(mAppData.GetComboPref())+"ori"+mOrientationHint);
				recordingRegion = new Quad(br, tr, bl, tl);
			}else{
				CameraLog.i(TAG, "setRecordingOrientation() camid:"+ CameraSettings.ReadPreferredCameraId(mAppData.GetComboPref())+"ori"+mOrientationHint);
				recordingRegion = new Quad(br, tr, bl, tl);
			}
			
	        
			mRunner.getGraph().getFilter("recorder").
					setInputValue("inputRegion", recordingRegion);
		}
		CameraLog.i(TAG, "setRecordingOrientation recordingOrientation:"+ mOrientationHint);
	}

	/**
	 * Returns "off" when there is no activity, mirroring is off, or the camera is not id 1.
	 * Otherwise the hint picks the axis: 90 or 270 gives "flip-v", and for example 0 gives
	 * "flip-h".
	 */
	protected String _GetVideoFlip() {
		if (mActivity == null)
			return "off";
		String value = mAppData.GetComboPref().getString(
				"pref_setting_mirror",
				mActivity.getString(R.string.pref_setting_mirror_default));
		if (value.equals("on")
				&& CameraSettings.GetCameraId() == 1) {
			if (mOrientationHint == 90 || mOrientationHint == 270)
				return "flip-v";
			return "flip-h";
		} else
			return "off";
	}
	/**
	 * Reuses the existing dialog if one is held, updating its message and showing it again.
	 */
	private void _ShowRecordingSaveDialog() {
		if (mRecordingDoneDialog == null) {			
			mRecordingDoneDialog = new RotateProgressDialog(mActivity);
		}
		mRecordingDoneDialog.setMessage(mActivity.getString(R.string.goto_quickview));
		mRecordingDoneDialog.showDialog();
	}
	private void _RecordingSaveDialogSetOrientation(int iOrientation) {
		if (mRecordingDoneDialog != null) {			
			mRecordingDoneDialog.setOrientation(iOrientation);
		}
	}
	
	/**
	 * Runs only while recording with no capture pending, and sets mTakingPicture so that further
	 * calls return early. The switch shifts the compensation back by 90 degrees (for example 180
	 * gives 90, and 0 or an unknown value gives 270) for the log. onCapture is written false then
	 * true, so each request ends on true after a reset.
	 */
	protected void _TakeLiveSnapshot() {    	
		if(mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS || mTakingPicture)	{
			return;
		}
		CameraLog.d(TAG, "_TakeLiveSnapshot   " + mAppData.GetDeviceState() + "  " + mTakingPicture);
		ImpleFaceEffectCapture EffectCaptureFilter = (ImpleFaceEffectCapture) mRunner.getGraph().getFilter("EffectCaptureFilter");
		
		int imageOrientation = 270;

		switch (mOrientationCompensation) {
		case 90:
			imageOrientation = 0;
			break;
		case 180:
			imageOrientation = 90;
			break;
		case 270:
			imageOrientation = 180;
			break;

		case 0:
		default:
			imageOrientation = 270;
			break;    				
		}

		String  mirror = mAppData.GetComboPref().getString("pref_setting_mirror",      	            
				mActivity.getString(R.string.pref_setting_mirror_default));
		EffectCaptureFilter.setInputValue("orientation", mOrientationCompensation);
		EffectCaptureFilter.setInputValue("pictureFlip", mirror.equals("on")&& CameraSettings.GetCameraId() == 1);
		EffectCaptureFilter.setInputValue("FaceCaptureDoneListener", mFaceEffectCaptureDoneListener);
		EffectCaptureFilter.setInputValue("onCapture", false);
		EffectCaptureFilter.setInputValue("onCapture", true);

		
		CameraLog.d(TAG, "iOrientationCompensation="+mOrientationCompensation+" imageOrientation="+imageOrientation);
		mTakingPicture = true;
	}
	/**
	 * The sample factor is ceil(min(width, height) / thumbnail view width). Example: 1080x1920
	 * with a 200-pixel view gives 5.4, which becomes 6. A successful store posts the toast and
	 * message 25, and a failure shows toast 126.
	 */
	private ImpleFaceEffectCapture.OnFaceEffectCaptureDoneListener mFaceEffectCaptureDoneListener = new ImpleFaceEffectCapture.OnFaceEffectCaptureDoneListener() {
		public void OnFaceEffectCaptureDone(byte[] data, int width, int height) {
			CameraLog.v(TAG, "OnFaceEffectCaptureDone callback triggered");
			double ratio = Math.min(width, height) / (double)mActivity.GetThumbnailViewWidth();
			int sample = (int) Math.ceil(ratio);
			
			if (Storage.setExifImage(mContentResolver, data, mAppData.GetLocation(), mAppData.GetParam(), sample ,width ,height) != null ) {
				sendMessage(6);
			} else {
				Util.ShowDisableCustomToast(mActivity, 126);
			}
			CameraLog.v(TAG, "[EffectsRecord] Liveshot done");
		}
	};	

	private void _DissmissRecordingSaveDialog() {
		if (mRecordingDoneDialog != null) {
			mRecordingDoneDialog.dismissDialog();
			mRecordingDoneDialog = null;
		}
	}
	/**
	 * Width and height come from the picture size and are swapped when (iJpegRotation + EXIF
	 * orientation) is not a multiple of 180. For example, 0 + 90 swaps them. The thumbnail uses
	 * the sample factor rounded down to a power of two (6 gives 4). If writing EXIF fails, the raw
	 * bytes are written instead. Any exception makes the method return false.
	 */
	protected boolean _StoreImage(final byte[] bytes, final Location loc) {
	    	if (loc != null) {
	    		CameraLog.w(TAG, "_StoreImage() Latitude is "+ loc.getLatitude());
	    		CameraLog.w(TAG, "_StoreImage() Longitude is "+ loc.getLongitude());
	    	}
	    	else {
	    		CameraLog.w(TAG, "_StoreImage() has not location information ");
	    	}		
	    	try {				
					long dateTaken = System.currentTimeMillis();
					String ext = ".jpg";

					String title = Util.CreateJpegName(dateTaken);
					String filename = title + ext;
					String filepath = Storage.generateFilepath(title);

					int[] byteArray = new int[1];
					android.hardware.Camera.Size s = mAppData.GetParam().getPictureSize();
					int orientation = Exif.getOrientation(bytes);
					int width, height;
					if ((iJpegRotation + orientation)%180 == 0) {
						width =s.width;
						height = s.height;

					} else {
						width =s.height;
						height = s.width;
					}
					double ratio = (double)Math.min(width,height)/mActivity.GetThumbnailViewWidth();
					int sample = (int) Math.ceil(ratio);
					
					try{
						Bitmap tn = Thumbnail.CreatePanoramaExifThumbnail(bytes, orientation, Integer.highestOneBit(sample) ,null);
						Util.CreateExif(bytes, filepath, mAppData.GetParam(), width, height, dateTaken, loc, tn);
					} catch (IOException e) {
						CameraLog.e(TAG, "Cannot set exif for " + filepath, e);
						Storage.writeFile(filepath, bytes);	
					}
					
					Storage.addPanoramaImage(mContentResolver, title, dateTaken, mAppData.GetLocation(), Storage.getCameraImageBucketName(), filepath, filename, null, bytes, byteArray, width, height);
		        	 	
		    	    	  
	    } catch (Exception ex) {
	           CameraLog.e(TAG, "Exception while compressing image.", ex);
	           return false;
	    }
	    return true;
	 }
	 /**
	  * The msg argument is not read. Posting runs the work on the handler's thread: message 25
	  * after 3000 ms, and toast 125.
	  */
	 private void sendMessage(int msg) {
		 mHandler.post(new Runnable() {
			 public void run() {
				 mHandler.sendEmptyMessageDelayed(25, 3000L);
				 Util.ShowDisableCustomToast(mActivity, 125);
			 }
		 });
	 }


	/**
	 * Message 7 ends the multi-effect start phase, which reapplies flash through
	 * SetStartedRecordingInMultiEffectMode(false). Message 4 wakes the stop thread waiting in run.
	 */
	public void onEffectsRecorderMsg(int EFFECT_MSG) {
	    	CameraLog.v(TAG, "onEffectsRecorderMsg() : EFFECT_MSG = "+EFFECT_MSG);
	    	if ( EFFECT_MSG == 7 ) {
				CameraLog.i(TAG, "[EffectsRecorder] Recording start done");
				if(mIsStartedRecordingMultiEffect){
					SetStartedRecordingInMultiEffectMode(false);
				}
	    	} else if( EFFECT_MSG == 4 ){
	    		CameraLog.i(TAG, "[EffectsRecorder] Recording stop done");
	    		if (tStopEffectsRecordingThread != null) {
	    			tStopEffectsRecordingThread.recordingDone();
	    		}
	    		CameraLog.v(TAG, "onEffectsUpdate() : recordingDone");
	    	}

	    return;
	  }

	/**
	 * A storage change stops the recording and keeps what was recorded.
	 */
	public void onStorageChanged() {
		CameraLog.d(TAG, "MediaStateChanged ");
		_StopVideoRecording(true);
	}
	/**
	 * Tears down in this order: close the descriptor, stop and destroy the layout, join the start
	 * and stop threads, release the handler, restore fps, then report the end through
	 * _VideoRecordEnded.
	 */
	public void _FinishVideoRecord(boolean bReturn) {
		CameraLog.i(TAG, "Effect_FinishVideoRecord");

		CloseVideoFileDescriptor();

		if (mRecordLayoutControl != null) {
			mRecordLayoutControl.Stop();
		}          
		_DestroyLayoutInstance();    
		
		_ReleaseThreads();         
		_ReleaseHandler();           
		_RestoreVideoFps();
		_VideoRecordEnded(bReturn);
		
				
	}
	 /**
	  * The paused flag is set first so that _StopVideoRecording takes the inline stopOnPause path
	  * and the RecordingStop callback finalises the filter, before the threads are joined.
	  */
	 public void OnPause() {
		 CameraLog.i(TAG, "OnPause() wait stop thread");
		mEffectsRecordPaused = true;
		 if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS) {
			 _StopVideoRecording(true);
		 }		 

		 _ReleaseThreads();           
		 _ReleaseHandler();           
		 
	 }
	 protected void _ReleaseThreads() {
			CameraLog.v(TAG, "_ReleaseThreads()");		
			_WaitRecordingStartThread();    	
			_WaitRecordingStopThread();  
	}
	  /**
	   * The caller blocks until the stop thread exits. An interruption is rethrown as a
	   * RuntimeException, and in that case the field is not cleared.
	   */
	  protected void _WaitRecordingStopThread() {         
	    	CameraLog.i(TAG, "_WaitRecordingStopThread()");
	        try {
	        	if(tStopEffectsRecordingThread != null){
	        		tStopEffectsRecordingThread.join();
	        		tStopEffectsRecordingThread = null;
	        	}            
	        } catch (InterruptedException e) {
	            throw new RuntimeException(e);
	        }
	    }
	  public abstract void AbsRecordingStopComplete();
	/**
	 * When bReturn is true, capture intents 4, 5, 6, 8 and 9 return to the caller.
	 * AbsRecordingStopComplete runs after the dialog is dismissed and the flash preference is
	 * restored, and swiping is re-enabled last.
	 */
	protected void _VideoRecordEnded(boolean bReturn) {
		CameraLog.i(TAG, "Effect_VideoRecordEnded");

		_DissmissRecordingSaveDialog();
		AbsInflateParentLayout();
		if (bReturn) {
			switch (Util.GetCaptureIntent(mActivity)) {
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
				_DoReturnToCaller(true);
				break;
			default:
				break;
			}
		}

		// restore the flash mode that was changed when recording started
		if(mAppData.GetPreferenceGroup() != null){
			ListPreference flashpreference = mAppData.GetPreferenceGroup().FindPreference("pref_flash_mode_camera");
			if (flashpreference!=null){
				 if ((flashpreference.GetValue().equals("off"))&&(isflashChanged == false)) {
					 flashpreference.SetValue(flashEntryValue);
				 }
			 }
		}

		AbsRecordingStopComplete();
		mActivity.SetSwipingEnabled(true);

	}
	public void AbsInflateParentLayout() {

	}
	/** Private function*/
	private void _InitVideoRecordFlash() {		
		ListPreference flashpreference = mAppData.GetPreferenceGroup().FindPreference("pref_flash_mode_camera");
		if (!Util.checkNull(flashpreference)) {
			flashEntryValue = flashpreference.GetValue();
			if (flashpreference.GetValue().equals("auto")) {
				flashpreference.SetValue("off");
				
			} else {
				flashpreference.SetValue(flashEntryValue);
			}
		}

		return;
	}
    /**
     * Performs a saving or discarding stop off the caller's thread, and is woken by recordingDone
     * when the recorder reports the stop.
     */
    public class StopEffectsRecordingThread extends Thread {
    	private boolean actionStop;
    	public boolean isEffectRecordingStopThreadFinished = true;
    	
    	StopEffectsRecordingThread(boolean arg) {
    		actionStop = arg;
    	}
    	/**
    	 * Wakes the wait in run. A notify that arrives before run reaches wait is not remembered,
    	 * so run then waits the full 3000 ms.
    	 */
    	public synchronized void recordingDone() {
    		notify();
    	}
		/**
		 * Acts only while recording. A failing recordingStop deletes temp.tmp and rethrows, which
		 * ends the thread before the listener callback and the state reset. When not recording, it
		 * still calls the listener and sets the state to PREVIEW_ACTIVE.
		 */
		public void run() {
			isEffectRecordingStopThreadFinished =false;
			boolean needToRegisterRecording = true; 

			if(mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS){
				CameraLog.d(TAG, "[EffectsRecorder] StopEffectsRecordingThread is run");
				synchronized (recordSync) {
					CameraLog.e(TAG, "[EffectsRecorder] StopEffectsRecordingThread recordSync");
					// Messages 22 and 68 are removed under recordSync so that no tick fires after
					// the stop.
					mHandler.removeMessages(22);
					mHandler.removeMessages(68);
					try {
						if (mAppData.GetDevice() != null) {
							mAppData.GetDevice().recordingStop();
						}
						sCurrentFileName = sFileName;
						CameraLog.i(TAG, "sCurrentFileName:"+sCurrentFileName);
					} catch (RuntimeException e) {
						CameraLog.e(TAG, "[VideoRecord] stop recording fail: "
								+ e.getMessage());
						_DeleteVideoFile(dirPath + "/temp.tmp");
						throw new RuntimeException(e);
					}
				}// end sync 

				// wait until the recorder reports that recording has stopped
				synchronized (this) {
					try {
						this.wait(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
	
				// Example: a saving stop 5000 ms after start keeps the file, sending message 21 if
				// registration succeeds and message 24 with argument 0 if it fails. A stop under
				// 1300 ms, or one that does not save, deletes temp.tmp and sends message 24 with
				// argument 1 when saving was requested, otherwise 0.
				long delta = SystemClock.uptimeMillis() - mRecordingStartTime;

				if (!(actionStop && delta >= 1300L && mRecordingStartTime != 0 )) {
					if (sCurrentFileName != null) {
						_DeleteVideoFile(dirPath + "/temp.tmp");
					}
					mHandler.sendMessage(mHandler.obtainMessage(24, actionStop ? 1 : 0, 0));
					
				} else {
					if (actionStop && needToRegisterRecording) {
						CameraLog.v(TAG, "StopRecordingThread else if actionStop ");
						if (_RegisterVideo()) {
							mHandler.sendEmptyMessage(21);
						} else {
							CameraLog.e(TAG, "_RegisterVideo() failed");
							mHandler.sendMessage(mHandler.obtainMessage(24, 0, 0));
						}
					}
				}
				
				sFileName = null;
			}

			mEffectsListener.EffectRecordingThreadComplete();
			
			isEffectRecordingStopThreadFinished =true;
			// The device state returns to PREVIEW_ACTIVE at the end of every run that does not
			// throw.
			mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
			CameraLog.e(TAG,"StopEffectsRecordingThread END");
		}
	}
	/**
	 * Back presses are consumed while the save dialog is showing, so the save cannot be left from
	 * here.
	 */
	@Override
	public boolean OnBackPressed() {
		if(mRecordingDoneDialog != null && mRecordingDoneDialog.isShowDialog()) {
			return true;
		} else {
			return super.OnBackPressed();
		}
	}
	/**
	 * After turning the flash off, records that fact in bInitialMultiFlash, which
	 * _SetMultiVideoFlashParameters reads.
	 */
	protected void _UpdateCameraParametersFLASHoff(android.hardware.Camera.Parameters mParam){
		super._UpdateCameraParametersFLASHoff(mParam);
		bInitialMultiFlash = true;
	}
	/**
	 * Only in multi-effect mode: while bInitialMultiFlash is false, flash is turned off (which
	 * sets the flag), otherwise the preferred flash is applied.
	 */
	protected void _SetMultiVideoFlashParameters(){
		if(((Camera)mActivity).IsMultiEffect()){
			if(bInitialMultiFlash != true)
				_UpdateCameraParametersFLASHoff(mAppData.GetParam());
			else
				_UpdateCameraParametersFLASH(mAppData.GetParam());
		}
	}
	/**
	 * true calls the superclass flash-off directly and sets the flag itself. false applies the
	 * preferred flash, pushes UPDATE_PARAM_FLASH and clears the flag.
	 */
	public void SetStartedRecordingInMultiEffectMode(boolean on){
		mIsStartedRecordingMultiEffect = on;
		if(on){
			super._UpdateCameraParametersFLASHoff(mAppData.GetParam());
			bInitialMultiFlash = true;
		}	
		else
		{
			_UpdateCameraParametersFLASH(mAppData.GetParam());
			_SetVideoParameters(AppData.UPDATE_PARAM_FLASH); 
			bInitialMultiFlash = false;
		}
	}

    /**
     * Starts true, so VideoRecordingOper skips the flash update until onEffectsRecorderMsg(7)
     * clears it.
     */
    boolean mIsStartedRecordingMultiEffect=true;
    /**
     * Used for the audio-off encoder setup and in the start logs.
     */
    private int getVideoBitRate() {
        return mProfile.videoBitRate;    
    }
}
