/*
 * Drives dual-camera video recording inside the camera activity. It configures both cameras, feeds
 * the filter-graph recorder, tracks elapsed time and file size, registers the finished file with
 * the media store, and manages the floating and divided overlays for the second camera. Init
 * registers a recording listener on the dual camera proxy, whose RecordingStart callback runs
 * _InitRecorder and then startRecording; _StartRecording itself only launches a thread that asks
 * the device to begin. A stop runs either in StopRecordingThread, which waits for
 * onEffectsRecorderMsg to report the stop, or synchronously in stopOnPause when mDualRecordPaused
 * is set. Follow-up work is posted to mHandler as numbered messages, and recordSync serialises the
 * start and stop threads.
 */
package com.almero.app.vegacamera.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.filterfw.core.Filter;
import android.filterfw.core.GraphRunner;
import android.filterfw.geometry.Point;
import android.filterfw.geometry.Quad;
import android.filterpacks.videosink.ImpleFaceEffectCapture;
import android.filterpacks.videosink.MediaEncoderFilter3;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.DualCameraManager;
import com.almero.app.vegacamera.DualPreviewManager;
import com.almero.app.vegacamera.PreviewFrameLayout;
import com.almero.app.vegacamera.PreviewGestures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.bridge.CameraScreenNail;
import com.almero.app.vegacamera.callback.CameraErrorCb;
import com.almero.app.vegacamera.controller.DualRecordLayoutControl;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.dual.DualCameraRes;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;
import dalbefen.Lib.enhancementutils.Exif;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.Util;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.SyncFailedException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply the parent layout and the completion hook. One instance serves one session at
 * a time: only Init sets mDualDevice and _VideoRecordEnded clears it, so another recording needs
 * Init again.
 */
public abstract class DualRecord extends VideoHashMap implements IOperInterface, PreviewGestures.Listener{
	private String TAG = "DualRecord";
	protected ActivityBase mActivity = null;
	protected View mRootView = null;
	protected AppData mAppData = null;
	/**
	 * Proxy for both cameras, set in Init and cleared to null in _VideoRecordEnded; code that can
	 * run after a session ends has to check it for null first.
	 */
	private DualCameraManager.CameraProxy mDualDevice = null;
	/**
	 * Current recording profile, replaced by _ReadVideoProfile and _SetTimeLapse; its frame size,
	 * bitrate and frame rate drive file naming, size limits, the size label and the recorder
	 * inputs.
	 */
	protected CamcorderProfile mProfile = null;
	protected ContentResolver mContentResolver = null;
	/**
	 * Media-store row built by _CreateVideoPath and consumed by _RegisterVideo, which adds the
	 * final file size and then clears it.
	 */
	private ContentValues mContentValues = null;
	public IOperInterface mVideoOperInterface = null;
	/**
	 * Uri of the result: the caller's EXTRA_OUTPUT uri when one was given, otherwise the row that
	 * _RegisterVideo inserts; _DoReturnToCaller hands it back to the caller.
	 */
	private Uri mCurrentUri = null;
	public DualRecordLayoutControl mRecordLayoutControl = null;
	/**
	 * _StartRecording and _StopVideoRecording each create a new thread only when the previous one
	 * is null or has finished, so at most one start thread and one stop thread run at a time.
	 */
	private StartRecordingThread tStartRecordingThread = null;
	private StopRecordingThread tStopRecordingThread = null;
	/**
	 * Copied from the profile frame size by _GetDesiredPreviewSize; _InitializeMiscControls uses
	 * the pair for the preview aspect ratio only when both values are positive.
	 */
	protected int iPreviewWidth = 0;
   	protected int iPreviewHeight = 0;

    private ViewGroup videoRecordViewGroup;
    
	/**
	 * Refresh throttles for the size label in updateRecordingFileSize: the small period applies to
	 * low-bitrate recordings still under REC_SIZE_UPDATE_SMALL_SIZE kilobytes, the big period to
	 * everything else.
	 */
	private static final int REC_SIZE_UPDATE_PERIOD_SMALL = 7;
	private static final int REC_SIZE_UPDATE_PERIOD_BIG = 35;
    private static final int REC_SIZE_UPDATE_SMALL_SIZE = 2048; //2048kB = 2MB
	
	/**
	 * sFileName is the final path chosen by _CreateVideoPath; the stop paths copy it into
	 * sCurrentFileName and then clear it, and _RegisterVideo treats a null sCurrentFileName as
	 * nothing to keep.
	 */
	protected String sFileName = null;
	protected String sCurrentFileName = null;
	
	/**
	 * Both are 50 dp. resizeFloatingLayout compares the height in dp with the width constant and
	 * resets the height from the height constant, so changing only one of them changes that rule.
	 */
	private static float IMAGE_MINIMUM_WIDTH = 50;
	private static float IMAGE_MINIMUM_HEIGHT = 50;
	
	/**
	 * Only frames at most this wide show the MMS size indicator in updateRecordingFileSize.
	 */
	private static final int QVGA_WIDTH = 320;
    /**
     * Set when the caller passed EXTRA_OUTPUT; recording then writes to this descriptor instead of
     * the temp file, and _RegisterVideo skips the rename and the media-store insert.
     */
    protected ParcelFileDescriptor mVideoFileDescriptor;
	
	/**
	 * All follow-up work from recorder callbacks, worker threads and the media scanner is posted
	 * here, so the UI calls in handleMessage run on the thread that owns this handler.
	 */
	protected final Handler mHandler = new MainHandler();
	private class MainHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 5:
				// Message 5 finishes setup that needs the device: gesture handling, the layout
				// start, focus parameters and the focus preview.
				_InitializeAfterDeviceOpen();
				break;	
			case AppData.HANDLE_VIDEO_RECORD_STOP_ENABLE:
				// arg1 picks the gate to open: REC_OPER_ENABLE_STOP confirms the start, which also
				// switches the preview layout, and REC_OPER_ENABLE_PAUSE lets the pause key act
				// again.
				switch(msg.arg1){
				case REC_OPER_ENABLE_STOP:
					CameraLog.v(TAG, "HANDLE_VIDEO_RECORD_STOP_ENABLE , " +
									  "REC_OPER_ENABLE_STOP");
					setRecordStartdone(true);
					break;
				case REC_OPER_ENABLE_PAUSE:
					CameraLog.v(TAG, "HANDLE_VIDEO_RECORD_STOP_ENABLE , " +
					"REC_OPER_ENABLE_PAUSE");
					bkeyABlock = false;
					break;
				}
				break;
			// A completed stop ends the session and allows the quick view; the failure case below
			// shows a toast chosen by arg1 and ends the session without it.
			case AppData.HANDLE_VIDEO_RECORD_STOP_DONE:
				CameraLog.i(TAG, " HANDLE_VIDEO_RECORD_STOP_DONE");		
				_FinishVideoRecord(true);
				break;
			case AppData.HANDLE_VIDEO_RECORD_STOP_FAIL:
				CameraLog.v(TAG, "HANDLE_VIDEO_RECORD_STOP_FAIL");
				switch(msg.arg1){
				case RECORD_CANCEL :
					Util.ShowDisableCustomToast(mActivity, 124);
					break;
				case RECORD_SHORT_TO_SAVE :
					Util.ShowDisableCustomToast(mActivity, 127);
					break;
				}
				_FinishVideoRecord(false);
				break;
			// Re-enables snapshots. The capture button stays hidden for qualities 12 and 13 and
			// their time-lapse forms 1012 and 1013, but mTakingPicture is cleared in every case.
			case 25:
				// live snapshot becomes available again
				mHandler.removeMessages(25);
				if(mProfile.quality != 12 && mProfile.quality != 1012
						&& mProfile.quality != 13 && mProfile.quality != 1013
						&& mRecordLayoutControl != null){
					mRecordLayoutControl.SetRecordCaptureButtonVisibility(true);
				}
				mTakingPicture = false;
				break;
			// A failed start shows a toast and tears the session down without the quick view.
			case AppData.HANDLE_VIDEO_RECORD_START_FAIL:
				CameraLog.v(TAG, "HANDLE_VIDEO_RECORD_START_FAIL");
				Util.ShowDisableCustomToast(mActivity, 140);
				_FinishVideoRecord(false);		
				break;
			// Message 27 registers the file. On success it posts 64 for the thumbnail unless the
			// activity is paused; on failure it posts 24 with RECORD_CANCEL.
			case 27:
				boolean isGotoQuickViewAvail = _RegisterVideo();
				if(isGotoQuickViewAvail == true){
					if(!mActivity.mPaused){
						mHandler.sendEmptyMessage(64);
					}
				}else{
					CameraLog.e(TAG, "HANDLE_VIDEO_REGISTER_FILE _RegisterVideo() failed");
					mHandler.sendMessage(mHandler.obtainMessage(24, RECORD_CANCEL, 0));					
				}
				break;
			// Builds the latest thumbnail from the content resolver and then saves it to a file;
			// message 27 posts this only after registration has succeeded.
			case 64:
				_UpdateThumbNail();
				mActivity.SaveThumbnailToFile();
				break;
			case AppData.HANDLE_VIDEO_RECORD_SCAN_COMPLETE:	
			 	CameraLog.i(TAG, "HANDLE_VIDEO_RECORD_SCAN_COMPLETE");
				break;
			// Elapsed-time tick. While paused, updateRecordingTime(true) still redraws the time
			// but schedules no next tick, so the chain stops until a resume posts 22 again.
			case 22:
				if(recordingPaused)
					updateRecordingTime(true);
				else
					updateRecordingTime(false);
				break;
			case 26:
				// arg1 carries the recorder's size report. unsigned32 reads it as an unsigned
				// 32-bit byte count, so sizes above 2,147,483,647 bytes do not turn negative.
				updateRecordingFileSize(unsigned32(msg.arg1));
				break;
			case 29:
            	// The mms_size resource is parsed and shifted right by 10, which divides by 1024
            	// and rounds down; a value of 307200 would show 300 in the popup.
            	int mms_sizeMB = Integer.parseInt(mActivity.getResources().getString(R.string.mms_size)) >> 10;
            	String message = String.format(mActivity.getString(R.string.mms_size_popup),mms_sizeMB );
            	Util.ShowCustomStringToast(mActivity, message,Toast.LENGTH_SHORT);
            	break;
			// Snapshot result. A saved snapshot re-enables the button through message 25 after
			// CAPTURE_BUTTON_TIMEOUT_LONG (3000 ms); a failed one only shows a toast.
			case 31:
				switch(msg.arg1){
				case CAPTURE_FAIL:
					Util.ShowDisableCustomToast(mActivity, 126);
					break;
				case CAPTURE_SAVE:
					mHandler.sendEmptyMessageDelayed(25, CAPTURE_BUTTON_TIMEOUT_LONG);
					Util.ShowDisableCustomToast(mActivity, 125);
					break;
				}
				break;
			// Temperature poll. When the feature is supported and Util.getThermal reads 63 or
			// more, recording is disabled and an active recording is stopped and kept. The message
			// reposts itself every 5000 ms until _ReleaseHandler or the stop thread removes it.
			case 68:
				if (CameraFeatures.IsSupportedCheckThermalSensor()) {
					int thermal = Util.getThermal();
					CameraLog.i(TAG, "HANDLE_TEMPERATURE_CHECK thermal sensor:"
							+ thermal);
					if (thermal >= 63) {
						Util.setThermalRecDisable(true);
						if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS) {
							CameraLog.i(TAG,
									"HANDLE_TEMPERATURE_CHECK stop recording due to raised temperature : "
											+ thermal);
							_StopVideoRecording(true);
							Util.ShowDisableCustomToast(
									mActivity,
									150);
						}
					}
				}
				mHandler.sendMessageDelayed(mHandler.obtainMessage(68, 0, 0),
						5000);
				break;
	        // Posted 1000 ms after a fatal error popup; it clears the popup state and closes the
	        // activity.
	        case 62:
	            mHandler.removeMessages(62);
	            Util.SetFatalPopupState(false);
	            mActivity.finish();
	            break;
			// Posted by onBatteryStateChanged when the level is 5 or below.
			case 46:
				_ShowErrorAndFinish(104,0);
				break;
			// Clears the switchCamera debounce lock 300 ms after a switch.
			case CLICK_DELAY_TIME:
				mHandler.removeMessages(CLICK_DELAY_TIME);
				mLock = false;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 4 * 1024 * 1024 is an int, and multiplying by 1024L moves the rest into long arithmetic:
	 * 4,294,967,296 minus 4,194,304 gives 4,290,772,992 bytes.
	 */
	private static final long MAX_RECORDING_FILESIZE = (4* 1024* 1024* 1024L - 4* 1024* 1024); // Note: FAT32 limitation
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, one hour; CheckFileSize uses it when the intent has no
	 * duration limit.
	 */
	private static final int  MAX_VIDEO_DURATION_MSEC = 60* 60 * 1000;

	/**
	 * arg1 values for the enable message. The pause gate reopens after REC_OPER_ENABLE_PAUSE_TIME
	 * (1000 ms).
	 */
	protected static final int  REC_OPER_ENABLE_STOP = 0;
	protected static final int  REC_OPER_ENABLE_PAUSE = 1;
	protected static final long  REC_OPER_ENABLE_PAUSE_TIME = 1000;
	/**
	 * mOrientationHint is the recording rotation set by the parent and passed to the recorder;
	 * mOrientationCompensation follows the device orientation and feeds the live snapshot and the
	 * switch icon.
	 */
	protected int mOrientationHint = 0;
	protected int mOrientationCompensation = 0;
	/**
	 * recordingTimeMs is the accumulated elapsed time, currentTimeMs the uptime of the last tick
	 * (0 means the clock has not started), and recordingTimeDeltaMs the last interval between
	 * ticks.
	 */
	private long recordingTimeMs = 0;
	private long currentTimeMs = 0;
	private long recordingTimeDeltaMs = 0;
	private boolean recordingPaused = false;
	/**
	 * Preview fps range saved by _SaveVideoFps before recording, in the "min,max" form that
	 * _RestoreVideoFps parses.
	 */
	private String currentPreviewFpsRange;
	protected final CameraErrorCb mErrorCallback = new CameraErrorCb();

	protected VideoHashMap mVideoHashMap = null;
	/**
	 * Set on the first size report, not when recording is requested; both stop paths treat 0 as a
	 * recording that produced no data.
	 */
	protected long mRecordingStartTime = 0;
	private String flashEntryValue = null;
	/**
	 * Set when a flash update arrives during recording; _VideoRecordEnded then keeps the user's
	 * new flash choice instead of restoring flashEntryValue.
	 */
	private boolean isflashChanged = false;

	/**
	 * Set by the handler once the start settles; until then back presses are swallowed and pause
	 * requests are dropped.
	 */
	private boolean recordStartdone = false;
	private boolean bAeLockSupported = false;
	private boolean bAwbLockSupported = false;
	private boolean bFocusAreaSupported = false;
	private boolean bMeteringAreaSupported = false;
	/**
	 * Set by each pause request so that further requests are ignored until the handler's
	 * REC_OPER_ENABLE_PAUSE branch clears it.
	 */
	private boolean bkeyABlock = false;	
	private static final String MIMETYPE_MP4 = "video/mp4";
	private static final String MIMETYPE_3GPP = "video/3gpp";
    /**
     * Bitrate in bits per second above which the size label uses whole megabytes.
     */
    private static final long QVGA_BITRATE = 512000;
	/**
	 * MMS size limit in bytes set by _CheckMMSRecordingSize; 0 turns the MMS indicator logic off.
	 */
	private long max_mms_recording_size = 0;
	/**
	 * Last value computed by checkRemainStorage, in seconds of recording left; the toast logic
	 * runs only when the value changes.
	 */
	private long remainMinutes = 0;
	private static final String FILE_EXTENSION_MP4 = ".mp4";
	private static final String FILE_EXTENSION_3GP = ".3gp";
	/**
	 * Kept recordings must span at least 1300 ms from the first size report to the stop.
	 */
	public static final long MIN_RECORDING_TIMEOUT = 1300;
	
	/**
	 * availableFileSize is the byte budget from CheckFileSize; maxVideoDuration_Ms is the duration
	 * limit in milliseconds from the intent or the one-hour default.
	 */
	protected long availableFileSize;
	protected int maxVideoDuration_Ms;
	
	/**
	 * Shared by StartRecordingThread, StopRecordingThread and stopOnPause, so a device start and a
	 * device stop do not run at the same time.
	 */
	protected Object recordSync = null;
    
    
	private MediaScannerConnection mediaScannerConn = null;
    private String dirPath = null;
    
    /**
     * Graph runner from AppData; its graph holds the filter named recorder and the snapshot filter
     * named EffectCaptureFilter.
     */
    private GraphRunner mRunner = null;
    
    /**
     * Copied into the recorder's maxFileSize and maxDurationMs inputs by startRecording.
     */
    private long mMaxFileSize;
    private int mMaxDurationMs;
	/**
	 * arg1 values for message 31 and for the stop-failure message.
	 */
	public static final int CAPTURE_FAIL = 0;
	private static final int CAPTURE_SAVE = 1;
	public static final int RECORD_CANCEL = 0;
	private static final int RECORD_SHORT_TO_SAVE = 1;
	
	/**
	 * LONG is the delay after a saved snapshot; SHORT is the delay after recording starts, before
	 * both the stop gate and the snapshot button open.
	 */
	protected static final long CAPTURE_BUTTON_TIMEOUT_LONG = 3000;
	protected static final long CAPTURE_BUTTON_TIMEOUT_SHORT = 2200;//2200ms
	
	//FPS Setting
    private static final int  FIXED_VIDEO_FPS=30 * 1000;
    private static final int  FIXED_MMS_VIDEO_FPS = 15 * 1000;
    private static final int FIXED_HFR_FPS = 60*1000;
    
    /**
     * Renderer for the two previews. releaseDualLayoutListeners sets it to null, and the layout
     * callbacks check for that.
     */
    private DualPreviewManager mDualPreview = null;
    private DualCameraRes mDualCameraRes = null;
    /**
     * Zero-based overlay frame index; index + 1 from 11 to 13 selects the divide or hidden layouts
     * in _SetLayoutType.
     */
    protected int mFramesKindindex = 0;
    /**
     * Whether the second camera is drawn; mirrored into AppData so that the next layout can
     * restore it.
     */
    private boolean mUpperOnOff = true;
    
    /**
     * Message code for the switchCamera debounce, not a delay in milliseconds.
     */
    private static final int CLICK_DELAY_TIME = 112;
    
    private FrameLayout mDualLayout = null;
    private FrameLayout mFloatingLayout = null;
	private ImageView mFloatingFrame = null;
	
	private ImageButton mResizeBtn11 = null;
	private ImageButton mResizeBtn12 = null;
	private ImageButton mResizeBtn21 = null;
	private ImageButton mResizeBtn22 = null;
	
	
	/**
	 * -1 means nothing is saved yet, and _SetFloatingLayoutMargin_Record then leaves the XML
	 * layout alone.
	 */
	private int mFloatingLayout_leftMargin = -1;//to keep layout
	private int mFloatingLayout_topMargin = -1;//to keep layout
	private int mFloatingLayout_width = -1;//to keep layout
	private int mFloatingLayout_height = -1;//to keep layout
	/**
	 * Width at the start of the latest drag or after the last resize. The edge blocking in
	 * resizeFloatingLayout compares the new width with it, so only shrinking can be blocked.
	 */
	private int mOldFloatingWidth = -1;
	
	/**
	 * True while the floating view is opaque and can be resized. The moved flag marks a drag of at
	 * least 10 px on either axis, and mOnMenuSubDepthAct marks a tap made while a menu or popup
	 * was open.
	 */
	private boolean mFloatingLayout_setActive = false;
	private boolean mFloatingLayout_moved = false;
	private boolean mOnMenuSubDepthAct = false;//mMenuContainer's Event
	
	private RelativeLayout mDivideLayout = null;
	/**
	 * Saved divider margin; -1 means not set.
	 */
	private int mDivideLayout_leftMargin = -1;//to keep layout
	private ImageView mDivideTopBtn = null;
	
	/**
	 * The switch icon's orientation is applied once, on the first SetOrientationChanged call after
	 * _InflateModuleLayout_Record resets mSetSwitchIconOrientation.
	 */
	private RotateLayout RlSwitchIcon = null; 
	private boolean mSetSwitchIconOrientation = false;
	
	/**
	 * Width over height of the floating view; resizeFloatingLayout sets it to 1, so resizing keeps
	 * the view square.
	 */
	private double mUpperRatio = 1;
	private float mPreviewRatio = 0;
	
	//Listener
	private Listener mDualListener = null;

	/**
	 * Debounce for switchCamera. It is cleared by CLICK_DELAY_TIME, by a frame change, or by a tap
	 * that hides the floating view.
	 */
	private boolean mLock = false;
	/**
	 * Set by OnPause, by an incoming call and by a smart cover close. While it is set,
	 * _StopVideoRecording stops synchronously through stopOnPause and the RecordingStop callback
	 * uses the encoder's stopOnPause.
	 */
	protected boolean mDualRecordPaused = false;
	
	/**
	 * Caller's size limit in bytes from the intent extras, or 0 when there is none.
	 */
	protected long requestedSizeLimit = 0;
	public boolean RecordingCanceled = true;
	private Location location = null;
	
	private int iJpegRotation = 0;
	/**
	 * Only the first _StopVideoRecording of a session acts; _StartRecording clears this guard.
	 */
	private boolean stoppedVideoRecording = false;
	
	public void setDualListener(Listener l){
		// Receives the start and stop sounds; may be null, and every call site checks for that.
		mDualListener = l;
		
	}
	
    /**
     * Preview container found by _InitializeMiscControls; its bounds decide where resize gestures
     * are accepted.
     */
    protected PreviewFrameLayout mPreviewFrameLayout = null;

	//################################################################################################
	//TODO: 	Interface
	//################################################################

	public boolean Init(ActivityBase activity, View view, AppData appData, DualCameraManager.CameraProxy device){
		// Returns false and changes nothing when AppData has no device. Otherwise it stores the
		// collaborators, registers the recording callbacks, prepares flash and fps state, inflates
		// the record layout and starts recording, and then binds the dual overlay views and their
		// listeners.
		boolean bReturn = true;
		CameraLog.i(TAG, "Init()");
		if(appData.GetDevice()!=null){
			mActivity = activity;
			mRootView = (ViewGroup) view;
			mAppData = appData;
			// A fresh lock for each session; the start and stop threads synchronise on it.
			recordSync = new Object();
			RecordingCanceled = true;
			// Snapshots stay blocked until message 25, which RecordingStart posts
			// CAPTURE_BUTTON_TIMEOUT_SHORT after recording begins.
			mTakingPicture =true;
			mActivity.SetSwipingEnabled(false);
			mProfile = mAppData.getProfile();		
		    mRunner = mAppData.getGraphRunner();
			mDualDevice = device;
			mLock = false;
			mDualRecordPaused = false;

			// These callbacks drive the recorder filter through its recording input:
			// startRecording writes 1, a normal stop writes 0, a pause 2 and a resume 3.
			mDualDevice.setRecordingListener(new DualCameraManager.RecordingListener(){
				public void RecordingStart() {
					CameraLog.i(TAG, "RecordingStart");
					// _InitRecorder must run before startRecording, because its setters throw once
					// startRecording has set the effects state to 4.
					_InitRecorder();
					
					startRecording();
					// After 2200 ms the stop gate opens and message 25 brings the snapshot button
					// back.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(30, REC_OPER_ENABLE_STOP, 0), CAPTURE_BUTTON_TIMEOUT_SHORT);
					mHandler.sendEmptyMessageDelayed(25, CAPTURE_BUTTON_TIMEOUT_SHORT);
					recordingPaused = false;
					mRecordLayoutControl.setRecordingState(1);
					if(mDualListener != null){
						mDualListener.onMediaSoundPlay(2);
					}
				}
				public void RecordingStop() {
					CameraLog.i(TAG, "RecordingStop");
					// A paused session stops the encoder with stopOnPause and plays the stop
					// sound; otherwise the recording input goes to 0. In either case a failure
					// deletes the temp file.
					if(mDualRecordPaused==true){
						try{
							MediaEncoderFilter3 recorder = (MediaEncoderFilter3) mRunner.getGraph().getFilter("recorder");
							recorder.stopOnPause();
							if(mDualListener != null){
								mDualListener.onMediaSoundPlay(3);
							}
						}catch(RuntimeException e){
							CameraLog.e(TAG, "RecordingStop() stop recording fail: " + e.getMessage());
		    				_DeleteVideoFile(dirPath+"/temp.tmp");
						}
					}else{

						try{
							Filter recorder = mRunner.getGraph().getFilter("recorder");
							recorder.setInputValue("recording", 0);
						}catch(RuntimeException e){
							CameraLog.e(TAG, "RecordingStop() stop recording fail: " + e.getMessage());
		    				_DeleteVideoFile(dirPath+"/temp.tmp");
						}
					}
				}
				public void RecordingPause() {
					// Pause requests before the start is confirmed are dropped.
					if(!isRecordStartdone()){
						CameraLog.i(TAG, "RecordingPause, skipped before isRecordStartdone");
						return;
					}
					CameraLog.i(TAG, "RecordingPause, paused:" + recordingPaused);
		            Filter recorder = mRunner.getGraph().getFilter("recorder");
		            // Pausing also cancels the pending time tick, so the label freezes.
		            if (!recordingPaused) {
		            	recorder.setInputValue("recording", 2);
		                recordingPaused = true;
		    			mRecordLayoutControl.setRecordingState(2);
		    			mHandler.removeMessages(22);
		            } else {
		            	recorder.setInputValue("recording", 3);
		                recordingPaused = false;
		    			mRecordLayoutControl.setRecordingState(3);
		    			// Resetting currentTimeMs before the immediate tick makes the first delta
		    			// near zero, so the paused interval is not added to recordingTimeMs.
		    			currentTimeMs = SystemClock.uptimeMillis();
						mHandler.sendMessageDelayed(mHandler.obtainMessage(22, 0, 0), 0);
		            }
				}
			});
			// Cleared so that a uri from an earlier session is not reused by the quick view or the
			// thumbnail.
			mAppData.SetLastUri(null);
			// Changes an auto flash preference to off before VideoRecordingOper reads the
			// preference for the flash parameter.
			_InitVideoRecordFlash();

			// Saves the current preview fps range before _SetVideoFps overrides it;
			// _RestoreVideoFps reads it back when the session ends.
			_SaveVideoFps();
			// With a non-null root, inflate attaches the layout and returns the root itself, so
			// the stored group is mRootView and _DestroyLayoutInstance removes its first child.
			setVideoRecordViewGroup((ViewGroup)mActivity.getLayoutInflater().inflate(R.layout.record_dual, (ViewGroup) mRootView));
			
			_CreateLayoutInstance();
			Util.EnterLightsOutMode(mActivity.getWindow());
			Util.InitializeScreenBrightness(mActivity.getWindow(), mActivity.getContentResolver());
			CameraLog.i(TAG, "view group count:" + getVideoRecordViewGroup().getChildCount());
			
			// Starts recording at once; the layout control created just above must already exist,
			// because _StartRecording calls its Start.
			VideoRecordingOper();

			_InitializeMiscControls();
			// Dual preview manger init
			mDualPreview = DualPreviewManager.getInstance();
			
			mDualCameraRes = new DualCameraRes(mActivity);
			// Looks up the floating view, resize handles and divider after inflation, gives them
			// touch listeners and resets the saved layout values to -1.
			_InflateModuleLayout_Record();
			_SetFloatingViewTouchListener();
			_InitValuesForDualRecord();
		}else{
			bReturn = false;
		}
		return bReturn;
	}
	
	/**
	 * Tears down in a fixed order: close the caller's descriptor, stop and release the layout,
	 * wait for the start thread, drop pending messages, and restore the preview fps while
	 * mDualDevice is still set. _VideoRecordEnded, which clears the device, must come last;
	 * gotoQuickView also decides whether a capture intent receives RESULT_OK.
	 */
	public void _FinishVideoRecord(boolean gotoQuickView){
		CameraLog.i(TAG, "_FinishVideoRecord");
		CloseVideoFileDescriptor();
		if(mRecordLayoutControl != null)
			mRecordLayoutControl.Stop();
		_DestroyLayoutInstance();
		_ReleaseThreads();
		_ReleaseHandler();
		_RestoreVideoFps();
		_VideoRecordEnded(gotoQuickView);
	}

	/**
	 * Called from the media scan callback. It opens the viewer named by the goto-viewer preference
	 * unless that is off, the session was paused, or secure camera mode is on, and it clears the
	 * last uri in every case.
	 */
	private void _GotoQuickview(){
		String mSaveAfterView = mAppData.GetComboPref().getString("pref_setting_goto_viewer",
    			mActivity.getString(R.string.pref_setting_goto_viewer_default));
        if (mDualRecordPaused == false && !mSaveAfterView.equals("off") && !Util.getSecureCamera()) {
        	mActivity.GotoQuickView(mSaveAfterView, mAppData.GetLastUri());
        }
    	mAppData.SetLastUri(null);
	}
	
	
	/**
	 * Runs only when no recording is in progress. It reads the profile, picks the fps, pushes
	 * zoom, flash, brightness, colour effect and fps to both cameras, puts the main camera into
	 * continuous-video focus, and starts the recording thread.
	 */
	public void VideoRecordingOper() {
   		if (mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS) {
            _ReadVideoProfile();
            _SetVideoFps();
   			_SetVideoParameters(AppData.UPDATE_PARAM_ZOOM | AppData.UPDATE_PARAM_FLASH |
					AppData.UPDATE_PARAM_BRIGHTNESS | AppData.UPDATE_PARAM_COLOR_EFFECT |
					AppData.UPDATE_PARAM_PREVIEW_FPS);
   			// The FLASH bit in the call above sets isflashChanged, so it is reset here; only flash
   			// updates made during recording then count as user changes.
   			isflashChanged = false;
   			_SetFocusMode(mDualDevice.getParameters(),"continuous-video");
   			_SetVideoParameters(AppData.UPDATE_PARAM_ZOOM);
   			_StartRecording();
   			
   			
   			CameraLog.i(TAG, "VideoRecordingOper width:"+mProfile.videoFrameWidth+" , height:"+mProfile.videoFrameHeight);
   			//thumbnail
   			mContentResolver = mActivity.getContentResolver();
   		}
	}

	/**
	 * Ignored while recording. Otherwise it clears the stored parameters, stops and removes the
	 * record layout, and lets the subclass inflate its parent layout.
	 */
	public void ChangeVideoRecordToCamera(){
		CameraLog.i(TAG,"ChangeVideoRecordToCamera()");
		if (mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS) {
	    	mAppData.SetParam(null);
			mActivity.SetSwipingEnabled(false);
			mRecordLayoutControl.Stop();
			_DestroyLayoutInstance();
			AbsInflateParentLayout();
		}
	}
	public void OnPause() {	
		CameraLog.i(TAG,"OnPause()");
		// The paused flag is set first so that the stop below runs synchronously through
		// stopOnPause instead of on a background thread.
		mDualRecordPaused = true;
		StopDualContainer();
		if(mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS){
			_StopVideoRecording(true);
		}
		if(mPreviewGestures != null){
			mPreviewGestures.Release();
			mPreviewGestures = null;
		}
		_ReleaseThreads();
		_ReleaseHandler();
		releaseDualLayoutListeners();
	}
	
    /**
     * Drops pending setup, time, thermal, size, thumbnail and registration messages; message 25
     * and the debounce message stay queued.
     */
    protected void _ReleaseHandler(){
        mHandler.removeMessages(5);
		mHandler.removeMessages(22);
		mHandler.removeMessages(68);
		mHandler.removeMessages(26);
		mHandler.removeMessages(64);
		mHandler.removeMessages(27);
    }
    
    /**
     * Shows the fatal popup and schedules message 62 to close the activity one second later.
     */
    private void _ShowErrorAndFinish(int stateId,int dispTime) {
    	CameraLog.i(TAG, "ShowErrorAndFinish() :: stateId = "+stateId);
        Util.ShowFatalErrorAndFinish(mActivity,stateId,dispTime);
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(62, 1000);
        }
    }
    
	public boolean OnBackPressed(){
		CameraLog.i(TAG, "  OnBackPressed()");
		boolean bReturn = false;
		// Back is consumed (true) until the start is confirmed; after that the layout control
		// decides.
		if(isRecordStartdone() == false)
			return true;
		
		bReturn = mRecordLayoutControl.OnBackPressed();
			
		return bReturn;
	}

	
	/**
	 * Without the quality extra, the MMS or effects resolution string is looked up in
	 * VIDEORESOLUTION_QUALITY_TABLE to get a quality index. The profile is reloaded only when its
	 * quality differs from base plus index, and _SetTimeLapse then moves it in or out of the
	 * time-lapse range.
	 */
	protected void _ReadVideoProfile() {
		CameraLog.i(TAG, "_ReadVideoProfile()");
        int quality = 0;
        String videoSize;
        if(mActivity.getIntent().hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)){
	        int extraVideoQuality = mActivity.getIntent().getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			// Extras outside 0 to 7 are ignored, and the index stays 0.
			if(extraVideoQuality >= 0 && extraVideoQuality <= 7){
				quality = extraVideoQuality;
			}
        } else {
            if(Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMCORDER){
                videoSize = mActivity.getString(R.string.mms_resolution);
            }
            else {
            	videoSize = mActivity.getString(R.string.effects_video_size);
            	CameraLog.i(TAG, "  _ReadVideoProfile videoSize:"+videoSize);
            }
            quality = VIDEORESOLUTION_QUALITY_TABLE.get(videoSize).intValue();
            
        }
        
        // CamcorderProfile.QUALITY_TIME_LAPSE_LOW is 1000 and QUALITY_LOW is 0, so index 3 is
        // compared with 1003 while time-lapse is on and with 3 otherwise.
        int qualityBase = mCaptureTimeLapse ? CamcorderProfile.QUALITY_TIME_LAPSE_LOW : CamcorderProfile.QUALITY_LOW;
        
        if (mProfile == null || mProfile.quality != (qualityBase + quality)){
			try {
				mProfile = CamcorderProfile.get(quality);
			} catch (IllegalArgumentException ex) {
				throw new IllegalArgumentException();
			}
		}
		_SetTimeLapse();
	}
	
	/**
	 * Configures the recorder filter from the profile and the output target, then writes 1 to its
	 * recording input and sets the effects state to 4. It throws when already recording (4), when
	 * released (5), or when _InitRecorder set neither a path nor a descriptor.
	 */
	protected void startRecording() {
        CameraLog.v(TAG, "startRecording ()");
		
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

		mAppData.GetEffectsState();
	    // Sets the input region before recording starts; that helper does nothing once the state
	    // is 4.
	    setRecordingOrientation();
        Filter recorder = mRunner.getGraph().getFilter("recorder");
		// A caller's descriptor wins over a path; the _SetOutputFile overloads keep only one of
		// the two set.
		if (mFd != null) {
            recorder.setInputValue("outputFileDescriptor", mFd);
        } else {
            recorder.setInputValue("outputFile", mOutputFile);
        }
		// With voice recording on, the whole profile goes to the recorder together with the
		// camcorder microphone. With it off, audio is disabled with -1 and the video codec, frame
		// rate, 3GPP container and bitrate are set one by one.
		String mVoiceRecord = mAppData.GetComboPref().getString("pref_setting_voice_record", mActivity.getResources().getString(R.string.pref_setting_voice_record_default));
		if(mVoiceRecord.equals("on"))  {
	        recorder.setInputValue("recordingProfile", mProfile);
	        recorder.setInputValue("audioSource", MediaRecorder.AudioSource.CAMCORDER);
	        CameraLog.v(TAG, "Voice Rec. On framerate : " +
					mProfile.videoFrameRate + " " + mProfile.videoCodec + " " + mProfile.videoBitRate+ " "+mProfile.quality);
		} else { 

            try {
                recorder.setInputValue("recordingProfile", null);
                recorder.setInputValue("audioSource", -1);
            }catch(Exception e) {
                CameraLog.v(TAG, "recordingProfile exception = (" +e.getMessage()+ ")");
                throw new RuntimeException(e);
            }
            recorder.setInputValue("videoEncoder", mProfile.videoCodec);
            recorder.setInputValue("framerate", mProfile.videoFrameRate);
            recorder.setInputValue("outputFormat", MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setInputValue("videoBitrate", mProfile.videoBitRate);
            CameraLog.v(TAG, "Voice Rec. Off framerate : " +
				mProfile.videoFrameRate + " " + mProfile.videoCodec + " " + mProfile.videoBitRate+ " "+mProfile.quality);
		}
        recorder.setInputValue("orientationHint", mOrientationHint);
		// mCaptureRate is in frames per second, so the interval is its reciprocal in microseconds;
		// a rate of 2.0 would give 500000.
		boolean captureTimeLapse = (mCaptureRate > 0);
        if (captureTimeLapse) {
            double timeBetweenFrameCapture = 1 / mCaptureRate;
            recorder.setInputValue("timelapseRecordingIntervalUs",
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

		recorder.setInputValue("recording", 1);

        // State 4 makes each _Set method that checks the effects state throw until recording ends.
        mAppData.SetEffectsState(4);
		
		CameraLog.i(TAG, "StartRecording completed");
	}

    protected void Device_StartRecording(){
    	mDualDevice.recordingStart();
    }
    
	protected void _UpdateThumbNail(){
		Thumbnail t = Thumbnail.CreateLastThumbnail(mContentResolver);
        mActivity.SetThumbnail(t);
	}
    
	/**
	 * A failed delete is only logged.
	 */
	void _DeleteVideoFile(String fileName) {
        CameraLog.v(TAG,"  Deleting video " + fileName);
        File f = new File(fileName);
        if(f != null){
        	if (!f.delete()) {
        		CameraLog.v(TAG,"  Could not delete " + fileName);
        	}
        }
    }
	
	/**
	 * Interval between time-lapse frames in ms, where 0 means off; mCaptureTimeLapse follows it
	 * and mTimeLapseEffect holds the effect choice.
	 */
	private int mTimeBetweenTimeLapseFrameCaptureMs = 100;
	private boolean mCaptureTimeLapse = false;
	private int mTimeLapseEffect = 0;
	/**
	 * Maps the time-lapse preference to an interval, turns mCaptureTimeLapse on for any non-zero
	 * interval, shifts the profile quality by 1000 and reloads the profile for the current camera
	 * id. With no effect active, the preference "500" gives 500 ms and time-lapse on; a value
	 * other than the five listed leaves 0 and time-lapse off.
	 */
	private void _SetTimeLapse(){
		String timeLapse = "0";
		String effect = "none";
		int cur_quality  = 0;
		if(mProfile!= null){
			cur_quality = mProfile.quality;
		}
		timeLapse = mAppData.GetComboPref().getString("pref_mode_video_timelapse", mActivity.getString(R.string.pref_effect_color_extraction_default));

		CameraLog.d(TAG, "_SetTimeLapse()timeLapse " + timeLapse);
   
   		int second = 0;
   		int sec_effect = 0;
		if(timeLapse.equals("300"))
		{
			second = 300;
		}			
		else if(timeLapse.equals("500"))
		{
			second = 500;
		}			 
		else if(timeLapse.equals("1000"))
		{
			second = 1000;
		}			 
		else if(timeLapse.equals("3000"))
		{
			second = 3000;
		}			 
		else if(timeLapse.equals("5000"))
		{
			second = 5000;
		}

		if(effect.equals("tiltshift"))
			sec_effect = 1;
		else if(effect.equals("none"))
			sec_effect = 0;
		
		if(mTimeLapseEffect != 0 && mCaptureTimeLapse) {
			if(sec_effect == 0){
				mTimeBetweenTimeLapseFrameCaptureMs = 0;
				mTimeLapseEffect = sec_effect;
			}else if(second == 0){
				mTimeBetweenTimeLapseFrameCaptureMs = second;
				mTimeLapseEffect = 0;
			}else {
				mTimeBetweenTimeLapseFrameCaptureMs = second;
				mTimeLapseEffect = sec_effect;
			}
		}else if(mTimeLapseEffect == 0 && !mCaptureTimeLapse && sec_effect == 1){
			mTimeBetweenTimeLapseFrameCaptureMs = 300;// 0.3 sec
			mTimeLapseEffect = sec_effect;
		}else {
			mTimeBetweenTimeLapseFrameCaptureMs = second;
			mTimeLapseEffect = sec_effect;
		}
		
		if (mTimeBetweenTimeLapseFrameCaptureMs != 0) {
			mCaptureTimeLapse = true;
		}else {
			mCaptureTimeLapse = false;
		}
		// Moves the quality into or out of the time-lapse range. For example, 5 becomes 1005 when
		// time-lapse is on. A quality of exactly 1000 becomes 0 when time-lapse is off.
		if(mCaptureTimeLapse && cur_quality <  CamcorderProfile.QUALITY_TIME_LAPSE_LOW) {
			  cur_quality += 1000;
			  CameraLog.i(TAG, "  setTimeLapse()"+cur_quality);
		}
		else if(mCaptureTimeLapse == false && cur_quality >= CamcorderProfile.QUALITY_TIME_LAPSE_LOW ) {
			cur_quality -= 1000;
		}

		mProfile = CamcorderProfile.get(CameraSettings.GetCameraId(), cur_quality);
	}	

	/**
	 * Copies the profile frame size into iPreviewWidth and iPreviewHeight, loading the 720p
	 * profile first when none is set; it does nothing without a device.
	 */
	protected void _GetDesiredPreviewSize() {
		CameraLog.i(TAG, "_GetDesiredPreviewSize()");
		if(mDualDevice != null){
			Camera.Parameters param = mDualDevice.getParameters();
			mDualDevice.setParameters(param); 
	        int h, w;
	        if(mProfile == null)
	        	mProfile  = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
			w = mProfile.videoFrameWidth;
			h = mProfile.videoFrameHeight;
			iPreviewWidth = w;
			iPreviewHeight = h;
			
			CameraLog.v(TAG, "  iPreviewWidth:"+iPreviewWidth+", iPreviewHeight:"+iPreviewHeight);
		}
	}

	/**
	 * Starts the start thread unless one is still alive, resets the elapsed time and the start
	 * timestamp, re-arms _StopVideoRecording, and opens the record layout. The device state is set
	 * to recording here, before the thread asks the device to start; the thread sets it back to
	 * PREVIEW_ACTIVE if the start fails.
	 */
	protected void _StartRecording() {
		if(tStartRecordingThread == null || !tStartRecordingThread.isAlive()){
			tStartRecordingThread = new StartRecordingThread();
			tStartRecordingThread.start();
		}
		recordingTimeMs =0;
		mRecordingStartTime = 0;
		stoppedVideoRecording=false;
		mAppData.SetDeviceState(AppData.RECORDING_IN_PROGRESS);
		_LayoutOpen();
	}
	/**
	 * Synchronous stop for a paused session. Under recordSync it stops the device and captures the
	 * file name, and it keeps the file only when bStop is true, the stop did not throw, the
	 * recording lasted MIN_RECORDING_TIMEOUT from the first size report, and _RegisterVideo
	 * succeeds. Unlike StopRecordingThread it does not wait for the recorder's stop report.
	 */
	protected void stopOnPause(boolean bStop){
		CameraLog.i(TAG, "stopOnPause()");
		if(mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS){
			boolean isGotoQuickViewAvail = false;
			long duration;
			synchronized(recordSync){
				CameraLog.v(TAG, "StopRecordingThread recordSync");
				mHandler.removeMessages(22);
				// Measured from the first size report: stopping 1200 ms after it with bStop true
				// discards the file and shows the too-short toast, and a start time of 0 is
				// treated the same way.
				duration = SystemClock.uptimeMillis() - mRecordingStartTime;
				try{
					if(mDualDevice != null)
						mDualDevice.recordingStop();
					sCurrentFileName = sFileName;
					CameraLog.i(TAG, "sCurrentFileName:" + sCurrentFileName);
					isGotoQuickViewAvail = true;
				}catch(RuntimeException e){
					CameraLog.e(TAG, "  stop recording fail: " + e.getMessage());
		    		_DeleteVideoFile(dirPath+"/temp.tmp");
				}
			}
			if (bStop && duration >= MIN_RECORDING_TIMEOUT && mRecordingStartTime != 0) {
				if(bStop && isGotoQuickViewAvail == true){
					if(_RegisterVideo()){
						_FinishVideoRecord(true);
					}else{
						CameraLog.e(TAG, "_RegisterVideo() failed");
						stopOnPauseDualRecord(RECORD_CANCEL);
						_FinishVideoRecord(false);
					}
				}else{
					stopOnPauseDualRecord(RECORD_CANCEL);
					_FinishVideoRecord(false);
				}
			}else{
				// The temp file is deleted only when the device stop got far enough to capture a
				// name.
				if(sCurrentFileName != null){
	    			_DeleteVideoFile(dirPath+"/temp.tmp");
				}
				if(bStop){
					stopOnPauseDualRecord(RECORD_SHORT_TO_SAVE);
				}else{
					stopOnPauseDualRecord(RECORD_CANCEL);
				}
				_FinishVideoRecord(false);
			}
			
			// Cleared whatever the outcome, so the next session starts without a pending file
			// name.
			sFileName = null;			
		}
		// The slide angle is the hint plus 270, modulo 360; a hint of 90 gives 0 and a hint of 0
		// gives 270.
		if(bStop){
			((CameraScreenNail) mActivity.mCameraScreenNail).animateSlide((mOrientationHint + 270) % 360);
		}
		releaseDualLayoutListeners();
		
		CameraLog.e(TAG, "stopOnPause end");
	}
	
	/**
	 * Shows the same two toasts as the handler's stop-failure case, without ending the session;
	 * the callers end it themselves.
	 */
	private void stopOnPauseDualRecord(int state){
		
		if(state == RECORD_CANCEL){
			Util.ShowDisableCustomToast(mActivity, 124);
		}else if(state == RECORD_SHORT_TO_SAVE){
			Util.ShowDisableCustomToast(mActivity, 127);
		}
	}
	/**
	 * Single entry point for stopping. Only the first call after _StartRecording acts. A paused
	 * session stops synchronously; otherwise a StopRecordingThread is started with bStop, which
	 * decides between keeping and cancelling, and the slide animation plays.
	 */
	protected void _StopVideoRecording(boolean bStop) {	
		CameraLog.i(TAG, "  _StopVideoRecording()");		
		if(stoppedVideoRecording == true){
			CameraLog.i(TAG, "_StopVideoRecording() Do not recordingStop. Already _StopVideoRecording is called.");
			return;
		}else{
			stoppedVideoRecording = true;
		}
		
		if(mDualRecordPaused){
			stopOnPause(bStop);
			return;
		}
		if(tStopRecordingThread == null || !tStopRecordingThread.isAlive()){
			tStopRecordingThread = new StopRecordingThread(bStop);
			tStopRecordingThread.start();
			if(bStop){
				((CameraScreenNail) mActivity.mCameraScreenNail).animateSlide((mOrientationHint + 270) % 360);
			}
		}
		// On the thread path the dual container is stopped and the listeners released here;
		// stopOnPause releases the listeners itself.
		StopDualContainer();
		releaseDualLayoutListeners();

	}
	
	/**
	 * Asks the device to toggle pause, which comes back through RecordingPause. Does nothing
	 * without pause support or while bkeyABlock is set; the message below carries
	 * REC_OPER_ENABLE_PAUSE after REC_OPER_ENABLE_PAUSE_TIME (1000 ms).
	 */
	protected void _PauseVideoRecording() {
    	if(CameraFeatures.IsSupportedRecordingPause() == false){
    		return;
    	}
    	
		if(bkeyABlock == true){
			CameraLog.i(TAG, "[DualRecord] _PauseVideoRecording() skipped");
			return;
		}
		CameraLog.i(TAG, "[DualRecord] _PauseVideoRecording()");
		bkeyABlock = true;
		mDualDevice.recordingPause();
		
		mHandler.sendMessageDelayed(mHandler.obtainMessage(30, REC_OPER_ENABLE_PAUSE, 0), REC_OPER_ENABLE_PAUSE_TIME);
	}
	
	/**
	 * With no file name it deletes the temp file, posts 23 and returns true; with a caller's
	 * descriptor it only posts 23. Otherwise it renames dirPath/temp.tmp to the final name,
	 * inserts the prepared row with the real size, broadcasts ACTION_NEW_VIDEO, starts a media
	 * scan and flushes the file. It returns false only when the rename keeps failing.
	 */
	boolean _RegisterVideo(){
		RecordingCanceled = false;
		File tempFile = new File(Util.MakeStringBuilder(dirPath, "/temp.tmp"));		
		if(sCurrentFileName == null){ 
			 tempFile.delete();
	         mHandler.sendEmptyMessage(23); 
	         mContentValues = null;
	         return true;
		}
		else if(mVideoFileDescriptor == null){
			File VideoFile= new File(sCurrentFileName);
			int iteration =0;
			// Each failed rename sleeps 200 ms; the sixth failure, after about 1.2 s of waiting,
			// returns false.
			while(!tempFile.renameTo(VideoFile)){
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				CameraLog.e(TAG, "  rename to fail");
				iteration++ ;
				if(iteration > 5){
					CameraLog.e(TAG, "  iteration count over");
					return false;
				}
			}
						          
		    Uri videoTable = Uri.parse("content://media/external/video/media");
	    	mContentValues.put(MediaStore.Video.Media.SIZE, new File(sCurrentFileName).length());
		    // An insert failure is caught and leaves mCurrentUri and sCurrentFileName null.
		    try{
		    	mCurrentUri = mContentResolver.insert(videoTable, mContentValues);
				mActivity.sendBroadcast(new Intent(android.hardware.Camera.ACTION_NEW_VIDEO, mCurrentUri));
		    }catch (Exception e){
		    	mCurrentUri = null;
		    	sCurrentFileName = null;
		    }finally{
		    	CameraLog.v(TAG, "  _RegisterVideo() Current video URI: "+mCurrentUri);
			}
								
			// The quick view is opened by the scan completion callback, not here.
			_MediaScannerConnect();
	        long size = VideoFile.length();
	        FileInputStream fis = null;
	        // FileDescriptor.sync asks the system to write the file's buffers to the storage
	        // device; errors are only printed.
	        try{
	        	fis = new FileInputStream(VideoFile);
	        	if(fis != null){
	        		fis.getFD().sync();        			
	        	}
	        }catch(FileNotFoundException e){
	        	e.printStackTrace();
	        }catch(SyncFailedException e){
	        	e.printStackTrace();
	        }catch(IOException e){
	        	e.printStackTrace();
	        }finally{
	        	if(fis != null){
	        		try{
	        			fis.close();
	        		}catch(IOException e){
	        			e.printStackTrace();
	        		}
	        	}
	        } 	
		}else {	
			mHandler.sendEmptyMessage(23);
		}
		mContentValues = null;
		return true;
	}

	/**
	 * Disconnects any held connection first, then scans the current file. The completion callback
	 * posts 23, marks that something was captured, and opens the quick view.
	 */
	private void _MediaScannerConnect(){
		_MediaScannerDisconnect();
		CameraLog.i(TAG, "MediaScannerConnection.scanFile : " + sCurrentFileName);
		MediaScannerConnection.scanFile(
				mActivity,
				new String[] { sCurrentFileName },
				null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
		    			mHandler.sendEmptyMessage(23);
						CameraLog.i(TAG, "MediaScannerConnection onScanCompleted Scanned " + path + ":-> uri=" + uri);
    					Util.setHasCaptured(true);
    					_GotoQuickview();
					}
				});
	}


	public void _MediaScannerDisconnect(){
		if (mediaScannerConn != null && mediaScannerConn.isConnected()) {
			mediaScannerConn.disconnect();
			mediaScannerConn = null;
			CameraLog.d(TAG, "  MediaScannerDisconnect() : disconnect()");
		}
	}
	/**
	 * Applies the features selected by the updateSet bits to both cameras; a value of -1 selects
	 * every bit. base is the main camera's parameters when getMainPosition() is 0 and the front
	 * camera's otherwise, and upper is the other camera; the write-back below reverses the same
	 * mapping.
	 */
	protected void _SetVideoParameters(long updateSet) {
		CameraLog.i(TAG, "  _SetVideoParameters() :: updateSet = "+ updateSet);
		if(mDualDevice != null){
			Camera.Parameters baseParameter;
			if(mDualDevice.getMainPosition()==0){
				baseParameter = mDualDevice.getMainParameters();
			}else{
				baseParameter = mDualDevice.getFrontParameters();
			}
			Camera.Parameters upperParameter;
			if(mDualDevice.getMainPosition()==0){
				upperParameter = mDualDevice.getFrontParameters();
			}else{
				upperParameter = mDualDevice.getMainParameters();
			}

			if((AppData.UPDATE_PARAM_PREFERENCE & updateSet) != 0)
				_UpdateCameraParametersPreference(baseParameter);
			
	        // Both zoom helpers choose their value by main position in the same way, so the main
	        // camera always gets getZoomValue and the front camera getZoomValueSub.
	        if ((AppData.UPDATE_PARAM_ZOOM & updateSet) != 0) {
	        	_UpdateVideoParametersZoom(baseParameter);
	        	_UpdateVideoParametersZoomSub(upperParameter);
	        }
        	
        	if ((AppData.UPDATE_PARAM_BRIGHTNESS & updateSet) != 0){
        		_UpdateVideoParametersBrightness(baseParameter);
            	_UpdateVideoParametersBrightness(upperParameter);
        	}
        		

        	if ((AppData.UPDATE_PARAM_WHITE_BALANCE & updateSet) != 0){
        		_UpdateVideoParametersWhiteBalance(baseParameter);
            	_UpdateVideoParametersWhiteBalance(upperParameter);
        	}
        		

        	// Effects are first reset to none on both cameras and written to the devices, then the
        	// chosen effect is set on each camera that supports it, so a camera that lacks the
        	// effect ends with none.
        	if ((AppData.UPDATE_PARAM_COLOR_EFFECT & updateSet) != 0) {
        		_UpdateVideoParametersColorEffectOff(baseParameter, upperParameter);
        		_UpdateVideoParametersColorEffect(baseParameter);
        		_UpdateVideoParametersColorEffect(upperParameter);
        	}
        	if ((AppData.UPDATE_PARAM_HDR & updateSet) != 0) {
        		_UpdateCameraParametersHDR(baseParameter);
        		_UpdateVideoParametersHDR(baseParameter);
        	}
        	// Whatever the position, the main camera's parameters receive the flash mode. Only an
        	// update with every bit set, which is -1, leaves isflashChanged alone.
        	if ((AppData.UPDATE_PARAM_FLASH & updateSet) != 0) {
        		if(updateSet != -1L)
        			isflashChanged = true;
        		if(mDualDevice.getMainPosition()==0){
        			_UpdateCameraParametersFLASH(baseParameter);
        		}else{
        			_UpdateCameraParametersFLASH(upperParameter);
        		}
        	}
        	if ((AppData.UPDATE_PARAM_PREVIEW_FPS & updateSet) != 0){
        		_UpdateCameraParametersPreviewFps(baseParameter);
        		_UpdateCameraParametersPreviewFps(upperParameter);
        	}
        	if ((AppData.UPDATE_PARAM_OTHERS & updateSet) != 0){
    			_SetVideoAppData();
        	}
        	// Writes both objects back, front first; an exception is only logged.
        	if(mDualDevice != null){
        		try{
        			if(mDualDevice.getMainPosition()==0){
        	        	mDualDevice.setFrontParameters(upperParameter);
        				mDualDevice.setMainParameters(baseParameter);
        			}else{
        	        	mDualDevice.setFrontParameters(baseParameter);
        				mDualDevice.setMainParameters(upperParameter);
        			}
        			CameraLog.e(TAG, "  set video parameters");
        		}catch(Exception e){
        			CameraLog.e(TAG, "  set video parameters("+updateSet+") exception "+e);
        		}
        	}
        	// Every call ends with a 5 ms sleep on the calling thread, including each zoom key
        	// step.
        	try {
    			Thread.sleep(5);
    		} catch (InterruptedException e) {
    		}
		}

	}
	@TargetApi(16)
    private void _SetAutoExposureLockIfSupported(Camera.Parameters param) {
        if(bAeLockSupported == true) {
        	CameraLog.i(TAG, "  _SetAutoExposureLockIfSupported(), bAeLockSupported == "+bAeLockSupported);
        }
    }

	@TargetApi(16) 
	private void _SetAutoWhiteBalanceLockIfSupported(Camera.Parameters param) {
		CameraLog.i(TAG, "  _SetAutoExposureLockIfSupported(), bAwbLockSupported == "+bAwbLockSupported);
	}
	
	@TargetApi(14)
    private void _SetFocusAreasIfSupported(Camera.Parameters param) {
		CameraLog.i(TAG, "  _SetFocusAreasIfSupported(), bFocusAreaSupported ==  "+bFocusAreaSupported);
		// With a hardware ISP a null focus-area list is not applied; otherwise the stored list is
		// applied as it is.
		if(bFocusAreaSupported == true){
			if(CameraFeatures.IsSupportedHardWareISP()){
				if(mAppData.getFocusArea() != null)
					param.setFocusAreas(mAppData.getFocusArea());
			}else{
				param.setFocusAreas(mAppData.getFocusArea());
			}
		}
	}
	
	@TargetApi(14)
	private void _SetMeteringAreasIfSupported(Camera.Parameters param) {
		CameraLog.i(TAG, "  _SetMeteringAreasIfSupported(), bMeteringAreaSupported ==  "+bMeteringAreaSupported);
		if(bMeteringAreaSupported == true){
			if(CameraFeatures.IsSupportedHardWareISP()){
				if(mAppData.GetFocusData().getMeteringArea() != null)
					param.setMeteringAreas(mAppData.GetFocusData().getMeteringArea());
			}else{
				param.setMeteringAreas(mAppData.GetFocusData().getMeteringArea());
			}
		}
	}
	
	private void _UpdateCameraParametersPreference(Camera.Parameters param){
		_SetAutoExposureLockIfSupported(param);
		_SetAutoWhiteBalanceLockIfSupported(param);
		_SetFocusAreasIfSupported(param);
	}
	
	private void _UpdateVideoParametersZoom(Camera.Parameters param){
		if (param.isZoomSupported()) {
			if(mDualDevice.getMainPosition()==0)
				param.setZoom(mAppData.getZoomValue());
			else
				param.setZoom(mAppData.getZoomValueSub());
        }
	}
	
	private void _UpdateVideoParametersZoomSub(Camera.Parameters param){
		if (param.isZoomSupported()) {
			if(mDualDevice.getMainPosition()==0)
				param.setZoom(mAppData.getZoomValueSub());
			else
				param.setZoom(mAppData.getZoomValue());
		}
	}
	
	/**
	 * The EV preference string is written unchanged as luma-adaptation.
	 */
	private void _UpdateVideoParametersBrightness(Camera.Parameters param){
    	String mEV = mAppData.GetComboPref().getString("pref_setting_ev",mActivity.getString(R.string.pref_setting_ev_default));
        param.set("luma-adaptation", mEV);
	}
	
	/**
	 * An HDR setting of on forces auto white balance; a value the camera does not support is not
	 * applied.
	 */
	private void _UpdateVideoParametersWhiteBalance(Camera.Parameters param){
    	String mWhiteBalance = mAppData.GetComboPref().getString("pref_setting_wb",mActivity.getString(R.string.pref_setting_wb_default));
    	if(_IgnoreWB(param) == true)
    		mWhiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO;
    	if(Util.IsSupported(mWhiteBalance, param.getSupportedWhiteBalance())){
	        param.setWhiteBalance(mWhiteBalance);
	        CameraLog.i(TAG, "   _UpdateVideoParametersWhiteBalance mWhiteBalance = "+mWhiteBalance);
    	}else{
    		mWhiteBalance = param.getWhiteBalance();
    	}
	}
	private boolean _IgnoreWB(Camera.Parameters param) {
		boolean ret = false;
		
		String mHDR = mAppData.GetComboPref().getString("pref_mode_hdr",mActivity.getString(R.string.pref_mode_hdr_default));
		if(mHDR.equals("on"))
			ret = true;
		CameraLog.w(TAG, "  _IgnoreWB , HDR : " + mHDR);
		return ret;
	}
	/**
	 * Unlike the other helpers, this one writes both devices straight away, using the same
	 * position mapping as _SetVideoParameters.
	 */
	private void _UpdateVideoParametersColorEffectOff(Camera.Parameters baseParameter, Camera.Parameters upperParameter){
		String mColorEffect = Camera.Parameters.EFFECT_NONE;
		CameraLog.i(TAG, "_UpdateVideoParametersColorEffectOff color effect = " + mColorEffect);
		if (Util.IsSupported(mColorEffect, baseParameter.getSupportedColorEffects())){
			baseParameter.setColorEffect(mColorEffect);
    	}
		if (Util.IsSupported(mColorEffect, upperParameter.getSupportedColorEffects())){
			upperParameter.setColorEffect(mColorEffect);
    	}
		if(mDualDevice.getMainPosition()==0){
			mDualDevice.setFrontParameters(upperParameter);
			mDualDevice.setMainParameters(baseParameter);
		}else{
			mDualDevice.setFrontParameters(baseParameter);
			mDualDevice.setMainParameters(upperParameter);
		}
		CameraLog.e(TAG, "before startPreview set colorEffect none");
	}
	/**
	 * The effect group decides which preference holds the effect: the mono, sepia and aqua groups
	 * read their own key, and any other group reads the colour tone key. An unsupported value is
	 * not applied.
	 */
	private void _UpdateVideoParametersColorEffect(Camera.Parameters param){
		String mEffectGroup = mAppData.GetComboPref().getString("pref_effect_group",mActivity.getString(R.string.pref_effect_group_default));
		String mColorEffect = mAppData.GetComboPref().getString("pref_effect_color_tone",mActivity.getString(R.string.pref_effect_color_tone_default));
		if (mEffectGroup !=null && mEffectGroup.equals("pref_effect_color_mono")) {
			mColorEffect = mAppData.GetComboPref().getString("pref_effect_color_mono",mActivity.getString(R.string.pref_effect_color_tone_default));
		} else if (mEffectGroup !=null && mEffectGroup.equals("pref_effect_color_sepia")) {
			mColorEffect = mAppData.GetComboPref().getString("pref_effect_color_sepia",mActivity.getString(R.string.pref_effect_color_tone_default));
		}else if (mEffectGroup !=null && mEffectGroup.equals("pref_effect_color_aqua")) {
			mColorEffect = mAppData.GetComboPref().getString("pref_effect_color_aqua",mActivity.getString(R.string.pref_effect_color_tone_default));
		} 
		if(Util.IsSupported(mColorEffect, param.getSupportedColorEffects())) {
			param.setColorEffect(mColorEffect);
			CameraLog.i(TAG, "  _UpdateVideoParametersColorEffect color effect = " + mColorEffect);
	    }
	}
	
	/**
	 * On maps to torch so the light stays lit while recording. Support is checked against the
	 * preference value before that mapping, so "on" itself has to be in the supported list.
	 */
	protected void _UpdateCameraParametersFLASH(Camera.Parameters param) {
		String mFlash = mAppData.GetComboPref().getString("pref_flash_mode_camera",mActivity.getString(R.string.pref_flash_mode_video_default));
		CameraLog.w(TAG, "  flashMode = "+mFlash);
		List<String> supportedFlash = param.getSupportedFlashModes();
		if (Util.IsSupported(mFlash,supportedFlash)) {
			if(mFlash.equals("on")){
				mFlash = Camera.Parameters.FLASH_MODE_TORCH;
			}
			param.setFlashMode(mFlash);
			CameraLog.i(TAG, "_UpdateCameraParametersFLASH flashMode:"+mFlash);
		}else{
			CameraLog.i(TAG, "_UpdateCameraParametersFLASH flashMode:"+null);
		}
	}
	
	private void _UpdateCameraParametersHDR(Camera.Parameters param){
		if (!Util.checkNull(param.get("almero-hdr-values")) == false){
			CameraLog.w(TAG, "_UpdateCameraParametersHDR is not supported hdr");	
		}else{
			param.set("almero-hdr", "off");
		}
	}
	
	private void _UpdateVideoParametersHDR(Camera.Parameters param){
		if (!Util.checkNull(param.get("video-hdr-values")) == false){
			CameraLog.w(TAG, "_UpdateVideoParametersHDR is not supported hdr");	
		}else{
			param.set("recording-hint","true");
			param.set("video-hdr", mAppData.GetComboPref().getString("pref_mode_hdr",mActivity.getString(R.string.pref_mode_hdr_default)));
		}
	}
	
	/**
	 * Applies only when the activity reports IPL support; each known effect group maps to one
	 * almero-ipl-mode value, and an unknown group leaves the parameter as it was.
	 */
	protected void _UpdateCameraParametersIPLEffects(Camera.Parameters param){
		String mEffectGroup = mAppData.GetComboPref().getString("pref_effect_group",mActivity.getString(R.string.pref_effect_group_default));
		if(((com.almero.app.vegacamera.Camera)mActivity).IsIPLEffectSupport()){
			if (mEffectGroup !=null && mEffectGroup.equals("pref_effect_water_color_pencil")) {
				param.set("almero-ipl-mode", "almero-ipl-sketch-c");
			} else if (mEffectGroup !=null && mEffectGroup.equals("pref_effect_poster_color")) {
				param.set("almero-ipl-mode", "almero-ipl-poster-cartoon-c");
			} else if (mEffectGroup !=null && mEffectGroup.equals("pref_effect_poster_b_n_w")) {
				param.set("almero-ipl-mode", "almero-ipl-poster-cartoon-m");
			}else if (mEffectGroup !=null && mEffectGroup.equals("pref_effect_neon")) {
				param.set("almero-ipl-mode", "almero-ipl-neon");
			}else if (mEffectGroup !=null && mEffectGroup.equals("pref_effect_embossing")) {
				param.set("almero-ipl-mode", "almero-ipl-emboss");
			}else if (mEffectGroup !=null && mEffectGroup.equals("pref_effect_dot_color")) {
				param.set("almero-ipl-mode", "almero-ipl-color-dot-wht");
			}else if (mEffectGroup !=null && mEffectGroup.equals("pref_effect_dot_b_n_w")) {
				param.set("almero-ipl-mode", "almero-ipl-mono-dot");
			}else if (mEffectGroup !=null && mEffectGroup.equals("pref_effect_none")) {
				param.set("almero-ipl-mode", "almero-ipl-off");
			}
		}
	}
	
	protected void _UpdateCameraParametersBurst(Camera.Parameters param) {
		CameraLog.d(TAG, "_UpdateCameraParametersBurst");
		param.set("snapshot-burst-num", "0");
	}
	
	/**
	 * Uses fpsFrom and fpsTo, which _SetVideoFps sets for recording and _RestoreVideoFps sets
	 * afterwards.
	 */
	protected void _UpdateCameraParametersPreviewFps(Camera.Parameters param) {
		
		CameraLog.i(TAG, "_SetVideoAppData setPreviewFpsRange FIXED_VIDEO_FPS "+fpsFrom+" to "+fpsTo);
        param.setPreviewFpsRange(fpsFrom, fpsTo);
	}
	
	protected void setRecordingHint(boolean isRecording) {
		CameraLog.i(TAG, "setRecordingHint recording :"+isRecording);
		Camera.Parameters param = mDualDevice.getFrontParameters();
		mDualDevice.setFrontParameters(param);
		param = mDualDevice.getMainParameters();
		mDualDevice.setMainParameters(param);
	}
	
	/**
	 * Returns false and changes nothing when camera id 1 is selected. Otherwise it sets the mode
	 * and writes the parameters to the main camera, whichever camera they were read from.
	 */
	protected boolean _SetFocusMode(Camera.Parameters param,String value){
		if(CameraSettings.GetCameraId() == 1){
			CameraLog.i(TAG, "_SetFocusMode skipped on CAMERA_FACING_FRONT");
			return false;
		}else{
			param.setFocusMode(value);
			CameraLog.i(TAG, "_SetFocusMode setFocusMode :"+value);
			mDualDevice.setMainParameters(param);
			return true;
		}
	}
	/**
	 * Sets preview and picture size to the profile frame size, so 1920x1080 gives video-size
	 * "1920x1080". It also turns ZSL and IPL off and sets video-flip from _GetVideoFlip.
	 */
	private void _SetVideoAppData(){
		CameraLog.v(TAG, "_SetVideoAppData()");
		mDualDevice.getParameters().setPreviewSize(iPreviewWidth, iPreviewHeight);
		String mVideoSize = iPreviewWidth+"x"+iPreviewHeight;
		mDualDevice.getParameters().set("video-size", mVideoSize);
		CameraLog.i(TAG, "_SetVideoAppData video-size:"+mVideoSize);
		mDualDevice.getParameters().setPictureSize(iPreviewWidth, iPreviewHeight);
		CameraLog.i(TAG, "_SetVideoAppData setPictureSize:"+iPreviewWidth+"x"+iPreviewHeight);
        mDualDevice.getParameters().set("camera-mode", 0);
        mDualDevice.getParameters().set("zsl", "off");
        CameraLog.i(TAG, "_SetVideoAppData setZSLMode OFF");
        mDualDevice.getParameters().set("almero-ipl-mode", "almero-ipl-off");
		//set video-flip by mOrientationHint
		String tFlipString = _GetVideoFlip();
		mDualDevice.getParameters().set("video-flip", tFlipString);
		CameraLog.i(TAG, "_SetVideoAppData video-flip "+tFlipString);
	}
	
	/**
	 * Flips only when mirroring is off and the front camera is selected: hints 0 and 180 give
	 * flip-h, 90 and 270 give flip-v. Any other case, including a null activity, gives off.
	 */
	protected String _GetVideoFlip(){
		if(mActivity == null) return "off";

		String tFlipString = "off";
		
		String mSetting = mAppData.GetComboPref().getString("pref_setting_mirror",mActivity.getString(R.string.pref_setting_mirror_default));
		
		if(mSetting.equals("off")){
			if(CameraSettings.GetCameraId()==Camera.CameraInfo.CAMERA_FACING_FRONT) {
				if(mOrientationHint != 90 && mOrientationHint != 270){
					tFlipString = "flip-h";
				}else {
					tFlipString = "flip-v";
				}
			}
		}
		
		return tFlipString;
	}
	
	/**
	 * A path and a descriptor exclude each other, and setting one clears the other. Both overloads
	 * throw while recording (4) or after release (5).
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
    
	private String mOutputFile;
	private Object mInfoListener;
	private Object mErrorListener;
	private FileDescriptor mFd;
	private double mCaptureRate;
	/**
	 * Resets the time and size counters, chooses the output target, applies the duration and size
	 * limits, creates the error and info listeners, and stores the profile. It runs from
	 * RecordingStart before startRecording passes these values to the filter, and it must run
	 * before the state becomes 4.
	 */
	protected boolean _InitRecorder(){
		CameraLog.v(TAG, "_InitRecorder()");
		recSizeUpdateCount = 0;
		recordingSizePrev = 0;
		updateRecordTimeCount = 0;
		currentTimeMs = 0;
		recordingTimeDeltaMs = 0;
		if (mVideoFileDescriptor != null) {
	        _SetOutputFile(mVideoFileDescriptor.getFileDescriptor());
	    } else {
			_CreateVideoPath();
			// Recording goes to dirPath/temp.tmp; _RegisterVideo later renames it to the sFileName
			// that _CreateVideoPath has just set.
			String tempFilePath = dirPath+"/temp.tmp";

        	_SetOutputFile(tempFilePath);
	    }
		_SetCaptureRate(0);
		
		_SetMaxDuration(maxVideoDuration_Ms);
		
		// The recorder limit can exceed availableFileSize by three seconds of video; see
		// _GetAdjustedFileSize.
		long setMaxFileSize = _GetAdjustedFileSize(availableFileSize,requestedSizeLimit);
		_SetMaxFileSize(setMaxFileSize);
		CameraLog.i(TAG, "_InitRecorder setMaxFileSize:"+setMaxFileSize);
		// An unknown recorder error stops and tries to keep the file; other errors are only
		// logged.
		mErrorListener = new MediaRecorder.OnErrorListener() {
			public void onError(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
                	CameraLog.v(TAG, "onError MEDIA_RECORDER_ERROR_UNKNOWN stopVideoRecording");
                    _StopVideoRecording(true);
                } else {
                	CameraLog.i(TAG, "onError what : "+what+" extra : "+ extra);
                }
			}
		};

		// Reaching the duration or size limit stops and keeps the file. The size-limit toast is
		// skipped for the two capture intents that return the video.
		mInfoListener = new MediaRecorder.OnInfoListener() {
			public void onInfo(MediaRecorder mr, int what, int extra) {
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					CameraLog.i(TAG, "onInfo MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
                    if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS){
                        _StopVideoRecording(true);
                    }
                } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                	CameraLog.i(TAG, "onInfo MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
                	if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS){
                        _StopVideoRecording(true);
                    }
                	if(Util.GetCaptureIntent(mActivity) != AppData.INTENT_VIDEO_CAPTURE &&
                			Util.GetCaptureIntent(mActivity) != AppData.INTENT_ATTACH_CONTENTS_CAMCORDER ){
	                	Util.ShowDisableCustomToast(mActivity,143);
                	}
					
				} else if(what == 806){
					// recording time/size tick
					if(currentTimeMs == 0) {
						// The first tick, while currentTimeMs is still 0, starts the elapsed-time
						// chain (unless IsTimeLapse) and the 5000 ms thermal poll.
						if(!IsTimeLapse()) {
							currentTimeMs = SystemClock.uptimeMillis();
							CameraLog.d(TAG, "onInfo, HANDLE_VIDEO_RECORD_TIME_TICK currentTimeMs:"+currentTimeMs);
							mHandler.sendMessageDelayed(mHandler.obtainMessage(22, 0, 0), 0);
						}
    					mHandler.sendMessageDelayed(mHandler.obtainMessage(68, 0, 0), 5000);	
					}
					// Every tick forwards extra, the reported size, to the handler as message 26.
					mHandler.sendMessage(mHandler.obtainMessage(26, extra, 0));
					
				} else {
					CameraLog.i(TAG, "onInfo what : "+what+" extra : "+ extra);
				}
			}
		};
        _SetProfile(mProfile);

		return true;
	}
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
     
     CameraLog.i(TAG, "_SetProfile mProfile :"+mProfile);
	 }
	 private synchronized void _SetMaxFileSize(long max_filesize_bytes){
		 switch (mAppData.GetEffectsState()) {
         case 4:
             throw new RuntimeException("setMaxFileSize cannot be called while recording!");
         case 5:
             throw new RuntimeException("setMaxFileSize called on an already released recorder!");
         default:
             break;
     }
		 
	 mMaxFileSize = max_filesize_bytes;
	 }
	 
	 private synchronized void _SetMaxDuration(int max_duration_ms) {
		 switch (mAppData.GetEffectsState()) {
         case 4:
             throw new RuntimeException("setMaxDuration cannot be called while recording!");
         case 5:
             throw new RuntimeException("setMaxDuration called on an already released recorder!");
         default:
             break;
     }
     mMaxDurationMs = max_duration_ms;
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
		 CameraLog.v(TAG,"_SetCaptureRate Setting time lapse capture rate to " + fps + " fps");
		 mCaptureRate = fps;
	 }
	/**
	 * Front camera: 360 minus the hint, modulo 360, so 90 becomes 270 and 0 stays 0. Back camera:
	 * the hint modulo 360.
	 */
	protected int _GetRecordingOrientation(){
		int rotation;
		if(CameraSettings.GetCameraId()==Camera.CameraInfo.CAMERA_FACING_FRONT) {
			 rotation = (360-mOrientationHint)%360;
		}
		else {
			rotation = (mOrientationHint)%360;
		}
		CameraLog.i(TAG, "_GetRecordingOrientation rotation:" + rotation);
		return rotation;
	}
	
	private boolean IsSmoothMotion(){
		return false;
	}
	
	private boolean IsSlowMotion() {
		return false;
	}
	private boolean IsTimeLapse() {
		return false;
	}

	/* Returns the requested size if it fits in the available size. Otherwise returns the smaller of
	 * the available size and one hour of video, plus three seconds of video. */
	protected long _GetAdjustedFileSize(long availableFileSize, long requestedFileSize) {
		// Three seconds of video in bytes: the table bitrate in bits per second times 3, divided
		// by 8; 12,000,000 gives 4,500,000.
		long requested_MAX_FILE_SIZE_3_SECOND = VIDEOQUALITY_BITRATE_TABLE.get(mProfile.videoFrameWidth+"x"+mProfile.videoFrameHeight).intValue() * 3 / 8;
		long adjustedFileSize; // This is in bytes
		if(requestedFileSize != 0  && requestedFileSize <= availableFileSize){
			adjustedFileSize = requestedFileSize;	
			CameraLog.i(TAG, "_GetAdjustedFileSize requestedFileSize "+requestedFileSize);
			return adjustedFileSize;
		}
		// The bitrate is divided by 8 in int arithmetic before the long multiplications;
		// 12,000,000 bps gives 1,500,000 bytes per second and 5,400,000,000 bytes per hour.
		long RECORDING_FILESIZE_ONE_HOUR = mProfile.videoBitRate / 8 /*bits*/ * 60L /*seconds*/ * 60L /* minutes */;
		CameraLog.i(TAG, "Quality:"+mProfile.quality+" , "+mProfile.videoFrameWidth+"x"+mProfile.videoFrameHeight+" , Bitrate:"+mProfile.videoBitRate+" , RECORDING_FILESIZE_ONE_HOUR:"+RECORDING_FILESIZE_ONE_HOUR);
	
		if(availableFileSize > RECORDING_FILESIZE_ONE_HOUR) {
			availableFileSize = RECORDING_FILESIZE_ONE_HOUR;
		}
		
		// With 2,000,000,000 bytes available, no caller limit, and the same 12,000,000 rate for
		// both values, the hour cap does not apply and the result is 2,004,500,000.
		adjustedFileSize = availableFileSize + requested_MAX_FILE_SIZE_3_SECOND;
		CameraLog.i(TAG, "_GetAdjustedFileSize fileSize("+availableFileSize+") + 3 sec fileSize("+requested_MAX_FILE_SIZE_3_SECOND+") = "+adjustedFileSize);
	
		return adjustedFileSize;
	}
	
	/**
	 * Sets the duration limit and the byte budget for the next recording, opens the caller's
	 * output uri when one is given, and returns whether any space is left.
	 */
	public boolean CheckFileSize(ActivityBase activity){
		Intent intent = activity.getIntent();
		Bundle myExtras = intent.getExtras();
		maxVideoDuration_Ms = 0;
		//Get maxVideoDuration_Ms value
		if(myExtras != null && intent.hasExtra(MediaStore.EXTRA_DURATION_LIMIT))	{
			// The extra is in seconds; 30 becomes 30000 ms.
			maxVideoDuration_Ms = myExtras.getInt(MediaStore.EXTRA_DURATION_LIMIT, 0)*1000;
		}else{				
			maxVideoDuration_Ms = MAX_VIDEO_DURATION_MSEC;
		}
		requestedSizeLimit = 0;
		// Only the capture intents read EXTRA_OUTPUT and size limits. A successful read-write open
		// makes recording go to that descriptor instead of a temp file.
		if (Util.GetCaptureIntent(activity) == AppData.INTENT_VIDEO_CAPTURE 
				|| Util.GetCaptureIntent(activity) == AppData.INTENT_ATTACH_CONTENTS_CAMCORDER 
				|| Util.GetCaptureIntent(activity) == AppData.INTENT_GET_CONTENTS_VIDEO){
			if(myExtras != null){
				Uri saveUri = myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
	            if (saveUri != null) {
	                try {
	                	mContentResolver = activity.getContentResolver();
	                    mVideoFileDescriptor = mContentResolver.openFileDescriptor(saveUri, "rw");
	                    mCurrentUri = saveUri;
	                } catch (java.io.FileNotFoundException ex) {
	                    CameraLog.e(TAG, ex.toString());
	                }
	            }
	            //add : for MMS size
	            long sizeFromComposer = myExtras.getLong("size_from_composer");
	            CameraLog.d(TAG, "initializeRecorder() sizeFromComposer : " + sizeFromComposer);
	            // A positive size_from_composer wins over EXTRA_SIZE_LIMIT and also replaces the
	            // duration with the mms_duration resource.
	            if (sizeFromComposer > 0) {
	                requestedSizeLimit = sizeFromComposer;
	                maxVideoDuration_Ms = Integer.parseInt(activity.getString(R.string.mms_duration));
	            } else {
					requestedSizeLimit = myExtras.getLong(MediaStore.EXTRA_SIZE_LIMIT);
	            }
			}
		}
		availableFileSize = getAvailableFileSize();
		// With 500,000,000 bytes free and a caller limit of 3,000,000, the budget is 3,000,000;
		// with no limit, 5,000,000,000 free is capped at 4,290,772,992. A result of 0 or less
		// stops the start.
		if(requestedSizeLimit > 0 && requestedSizeLimit < availableFileSize){
			availableFileSize = requestedSizeLimit;
		}
		else if(availableFileSize > MAX_RECORDING_FILESIZE) {
            availableFileSize = MAX_RECORDING_FILESIZE;
        }
		
		return availableFileSize > 0;
	}
	private long getAvailableFileSize() {
		// Keeps 31,457,280 bytes (30 MiB), which the log labels the low-storage threshold, out of
		// the free space; with less free space than that the result is negative.
		long maxFileSize = Storage.GetAvailableStorage(true) - 31457280L;
		CameraLog.i(TAG, "getAvailableStorage " + Storage.GetAvailableStorage(true) + " - LOW_STORAGE_THRESHOLD 31457280 = maxFileSize : " + maxFileSize);
		return maxFileSize;
	}
	/**
	 * Does nothing when no descriptor is open; a close error is logged and the field is cleared
	 * anyway.
	 */
	public void CloseVideoFileDescriptor() {
        if (mVideoFileDescriptor != null) {
            try {
            	mVideoFileDescriptor.close();
            } catch (IOException e) {
            	CameraLog.e(TAG, "Fail to close fd", e);
            }
            mVideoFileDescriptor = null;
        }
    }

    /**
     * Sets the MMS size limit, or 0 when this is not an MMS-style recording. The MMS intent
     * without a quality extra also takes its duration from mms_duration; QCIF profiles keep the
     * limit, and QVGA profiles additionally post the size popup (message 29).
     */
    protected void _CheckMMSRecordingSize(){
    	max_mms_recording_size = Long.parseLong(mActivity.getString(R.string.mms_size));
    	boolean isMMSRec = false;
       	if(Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMCORDER && 
    			mActivity.getIntent().hasExtra(MediaStore.EXTRA_VIDEO_QUALITY) == false) {
			maxVideoDuration_Ms = Integer.parseInt(mActivity.getString(R.string.mms_duration));
			isMMSRec = true;
    	}
    	if(mProfile != null) {
			switch(mProfile.quality){
	    	case CamcorderProfile.QUALITY_QCIF :
	    	case CamcorderProfile.QUALITY_TIME_LAPSE_QCIF :
		    	max_mms_recording_size = Long.parseLong(mActivity.getString(R.string.mms_size));
	    		isMMSRec = true;
	    		break;
	    	case CamcorderProfile.QUALITY_QVGA :
	    	case CamcorderProfile.QUALITY_TIME_LAPSE_QVGA :
	    		mHandler.sendEmptyMessage(29);
				isMMSRec = true;
				break;
			default :
			    break;
	    	}
    	}
		if(isMMSRec == false)
			max_mms_recording_size = 0;
    }
	
    protected int recSizeUpdateCount;
    protected int recordingSizePrev;
	/**
	 * Updates the size label, the MMS indicator and, in time-lapse, the time label from the
	 * recorder's byte count. It returns early when not recording, when there is no layout control,
	 * or for a size of 0.
	 */
	protected void updateRecordingFileSize(long unsignedInt_recordingSize) {
		if(mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS || Util.checkNull(mRecordLayoutControl) || unsignedInt_recordingSize <= 0) {
            return;
        }
        // The first size report marks the start used for the minimum-duration check at stop.
        if(mRecordingStartTime == 0){
        	mRecordingStartTime = SystemClock.uptimeMillis();
        }
		checkRemainStorage(unsignedInt_recordingSize);
		String recodingSizetextFinal = null;
		// 1,048,576 bytes give iSize 1024 KB and iTempSize 1 MB; both shifts round down.
		int iSize = (int)(unsignedInt_recordingSize>>10); //in KB as integer
		int iTempSize = iSize>>10; //in MB as integer

		// Large or high-bitrate recordings show megabytes, refreshed on every 37th tick (the
		// counter passes once it exceeds 35) and only when the whole-megabyte value has grown.
		// Others show kilobytes on every 9th tick, and time-lapse refreshes on every tick.
		if(mProfile.videoBitRate > QVGA_BITRATE || iSize >= REC_SIZE_UPDATE_SMALL_SIZE){ 
			if(mCaptureTimeLapse == false){
				if(recSizeUpdateCount++ <= REC_SIZE_UPDATE_PERIOD_BIG) {
					return;
				}else {
					recSizeUpdateCount = 0;
				}
				if(iTempSize <= recordingSizePrev) {
					CameraLog.i(TAG, "updateRecordingSize [Size] skipped : "+iTempSize+","+recordingSizePrev);
					return;
				}else {
					CameraLog.i(TAG, "updateRecordingSize [Size] not skipped : "+iTempSize+","+recordingSizePrev);
					recordingSizePrev = iTempSize;
				}
			}
			recodingSizetextFinal = String.format("%,5d MB", iTempSize);
		}else{
			if(mCaptureTimeLapse == false){
				if(recSizeUpdateCount++ <= REC_SIZE_UPDATE_PERIOD_SMALL) {
					return;
				}else {
					recSizeUpdateCount = 0;
				}
			}
			recodingSizetextFinal =  String.format("%,5d KB", iSize);
		}

		CameraLog.i(TAG, "UpdateRecordingFileSize sizeString : " + recodingSizetextFinal);

		int mmsColor = R.color.recording_size_normal_text;
    	int mmsIconVisible = View.INVISIBLE;
    	int mmsIconKind = R.drawable.camera_mms_icon;
		// Only with an MMS limit and a frame at most 320 wide: above the limit the icon hides,
		// above 80% it shows the full icon in the boundary colour, and below that the normal icon
		// shows. With a limit of 1,000,000 bytes, 850,000 bytes shows the full icon.
		if (max_mms_recording_size >0){
			CameraLog.i(TAG, "recordingSize =" + unsignedInt_recordingSize+" , max_mms_recording_size :"+max_mms_recording_size);
			if(mProfile.videoFrameWidth <= QVGA_WIDTH) {
				if (unsignedInt_recordingSize > max_mms_recording_size) {
					mmsColor = R.color.recording_size_normal_text;
					mmsIconVisible = View.INVISIBLE;
				}else if (unsignedInt_recordingSize > max_mms_recording_size * 0.8) {
					mmsIconKind = R.drawable.camera_mms_icon_full;
					mmsColor = R.color.recording_size_boundary_text;
					mmsIconVisible = View.VISIBLE;
				}else{
					mmsColor = R.color.recording_size_normal_text;
					mmsIconVisible = View.VISIBLE;
				}
			}else{
				mmsColor = R.color.recording_size_normal_text;
				mmsIconVisible = View.INVISIBLE;
			}
		}
		// Time-lapse time advances by one output frame per tick, 1000 / videoFrameRate in integer
		// ms, so 30 fps adds 33 ms. 65,432 ms is shown as 01:05.43.
		if(mCaptureTimeLapse){
			recordingTimeMs +=(long) (1000/mProfile.videoFrameRate);
        	long total_sec = recordingTimeMs / 1000;
			long total_min = total_sec / 60;
        	long rec_sec = total_sec - total_min * 60;
        	long rec_ms = (recordingTimeMs - total_sec *1000)/10;
        	String rec_ms_str = Long.toString(rec_ms);
        	String rec_st = Long.toString(rec_sec);
        	String rec_mt = Long.toString(total_min);
        	if(rec_ms_str.length() < 2) {
        		rec_ms_str = "0" + rec_ms_str;
        	}
            if(rec_st.length() < 2) {
                rec_st = "0" + rec_st;
            }
            if(rec_mt.length() < 2) {
                rec_mt = "0" + rec_mt;
            }
            String timeString = rec_mt + ":" + rec_st + "." + rec_ms_str;
    	    mRecordLayoutControl.UpdateRecordingTime(timeString,R.color.recording_size_normal_text);
		}
    	mRecordLayoutControl.UpdateRecordingSize(recodingSizetextFinal, mmsColor);
    	mRecordLayoutControl.UpdateRecordingMmsIcon(mmsIconVisible,mmsIconKind);
	}
	
	/**
	 * Estimates the seconds left as the remaining bytes times 8 over the bitrate, capped by the
	 * remaining duration; 90,000,000 bytes at 12,000,000 bps gives 60.
	 */
	private void checkRemainStorage(long recordingSize) {
		Long estimatedRemainTime = (availableFileSize - recordingSize) * 8L / ((long)mProfile.videoBitRate);
		
		if(remainMinutes != estimatedRemainTime){
			remainMinutes = estimatedRemainTime;
			CameraLog.i(TAG, "checkRemainStorage  estimatedRemainTime:"+ estimatedRemainTime);
			CameraLog.i(TAG, "checkRemainStorage  maxDuration-recTime:"+ ((maxVideoDuration_Ms - recordingTimeMs)/1000));
			if(((maxVideoDuration_Ms - recordingTimeMs)/1000) < estimatedRemainTime){
				estimatedRemainTime = (maxVideoDuration_Ms - recordingTimeMs)/1000;
			}
			
			// Toasts appear only when the estimate lands exactly on 62, 181 or 301 seconds,
			// showing 1, 3 or 5 minutes after integer division by 60; an estimate that skips past
			// these values shows nothing.
			if ( estimatedRemainTime == 62 || estimatedRemainTime == 181 || estimatedRemainTime == 301){
				 String message = String.format(mActivity.getString(R.string.video_remain_rec_time), 
		                 estimatedRemainTime/60);
				 Util.ShowCustomStringToast(mActivity, message, Toast.LENGTH_SHORT);
				CameraLog.i(TAG, "checkRemainStorage left minute(s) :" + estimatedRemainTime);
			}
		}
	}
	
	/**
	 * Adds the time since the last tick to recordingTimeMs, redraws the label and, unless bPaused,
	 * schedules the next tick. Time-lapse recordings skip all of this, because their time comes
	 * from updateRecordingFileSize.
	 */
	private void updateRecordingTime(boolean bPaused) {
		if(mCaptureTimeLapse == false){
			recordingTimeDeltaMs = SystemClock.uptimeMillis() - currentTimeMs;				
			currentTimeMs = SystemClock.uptimeMillis();
			// The next tick aims at the next whole second: a delta of 1,250 ms gives a delay of
			// 750 ms.
			long update_time_subtract = recordingTimeDeltaMs % 1000;
			long next_update_delay = 1000 - update_time_subtract;
			recordingTimeMs += recordingTimeDeltaMs;

			long total_sec = recordingTimeMs / 1000;
			CameraLog.i(TAG, "updateRecordingTime : "+total_sec);
			long total_min = total_sec / 60;
			// 3,725,000 ms gives 3725 s, 62 min and 1 h; with REC_TIME_SHOW_HOUR false the label
			// is 62:05, and with it true 01:02:05.
			long total_hour = total_min / 60;
			long rec_mt = total_min - total_hour * 60;
			long rec_sec = total_sec - total_min * 60;
			String rec_st = Long.toString(rec_sec);
			if(rec_st.length() < 2) {
				rec_st = "0" + rec_st;
			}
			String rec_mt_str;
			if(REC_TIME_SHOW_HOUR){
				rec_mt_str = Long.toString(rec_mt);
			}else{
				rec_mt_str = Long.toString(total_min);
			}
			if(rec_mt_str.length() < 2) {
				rec_mt_str = "0" + rec_mt_str;
			}
			String timeString = rec_mt_str + ":" + rec_st;
			String rec_ht = Long.toString(total_hour);
			if(rec_ht.length() < 2) {
				rec_ht = "0" + rec_ht;
			}
			if(REC_TIME_SHOW_HOUR){
				timeString = rec_ht+":"+timeString;	
			}	

			int recordingTimeColor = R.color.recording_size_normal_text;
			if(Util.checkNull(mRecordLayoutControl) == false)
				mRecordLayoutControl.UpdateRecordingTime(timeString,recordingTimeColor);
			// Update time after a second
			if(!bPaused){
				mHandler.sendMessageDelayed(mHandler.obtainMessage(22, 0, 0), next_update_delay);
			}
		}
	}

    private boolean REC_TIME_SHOW_HOUR = false;
	protected int updateRecordTimeCount;
	protected long unsigned32(int i) {
        // Masks to the low 32 bits as a long; -1 becomes 4,294,967,295.
        return i & 0xFFFFFFFFL;
    }
	
	/**
	 * Builds the final file name from the current time, creates the bucket directory if needed,
	 * and prepares the media-store row. It sets sFileName and mContentValues for _RegisterVideo.
	 */
	protected void _CreateVideoPath(){		
		CameraLog.v(TAG,"_CreateVideoPath()");
        long currentTimeMillis = Util.CurrentTimeMillis();
        String title = _CreateName(currentTimeMillis);
        String filename = title + FILE_EXTENSION_MP4;
		// A frame no wider than 320 or no taller than 240 is saved as .3gp with the 3GPP mime type
		// below; anything larger becomes .mp4. 320x240 gives .3gp and 640x480 gives .mp4.
		if(mProfile.videoFrameWidth <= 320 || mProfile.videoFrameHeight <= 240){
			filename = title + FILE_EXTENSION_3GP;
		}
        dirPath = Storage.getCameraImageBucketName();
        String filePath = dirPath + '/' + filename;
        String videoSize = Integer.toString(mProfile.videoFrameWidth)+"x"+Integer.toString(mProfile.videoFrameHeight);
        File directory = new File(dirPath);
        if(directory.mkdirs()){
        	CameraLog.d(TAG,"make directory : "+directory);
        }

        ContentValues values = new ContentValues(10);
        
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Video.Media.DATE_TAKEN, currentTimeMillis);
        values.put(MediaStore.Video.Media.DATE_ADDED, currentTimeMillis / 1000);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, currentTimeMillis / 1000);
		if(mProfile.videoFrameWidth > 320 && mProfile.videoFrameHeight > 240){
	        	values.put(MediaStore.Video.Media.MIME_TYPE, MIMETYPE_MP4);
		}else{
        	values.put(MediaStore.Video.Media.MIME_TYPE, MIMETYPE_3GPP);
		}
		values.put(MediaStore.Video.Media.DATA, filePath);
        values.put(MediaStore.Video.VideoColumns.RESOLUTION,
                videoSize);
        // Latitude and longitude are added only when AppData has a location.
        _GetLocation();
        if (location != null) {
            values.put(MediaStore.Video.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Video.Media.LONGITUDE, location.getLongitude());
        }
		sFileName = filePath;
		mContentValues = values;
	}
	private String _CreateName(long dateTaken) {
		CameraLog.v(TAG, "_CreateName()");
		Date date = new Date(dateTaken);
		// The name pattern comes from the video_file_name_format string resource.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				mActivity.getString(R.string.video_file_name_format));
		
		return dateFormat.format(date);
	}

	/**
	 * Blocks the caller until the start thread ends; that thread can hold recordSync and sleep 500
	 * ms after a failed start.
	 */
	protected void _WaitRecordingStartThread(){
		CameraLog.i(TAG, "_WaitRecordingStartThread()");
		try{
			if(tStartRecordingThread != null){
				tStartRecordingThread.join();
				tStartRecordingThread = null;
			}
		}catch(InterruptedException e){
			CameraLog.e(TAG, "_WaitRecordingStartThread() : InterruptedException");
		}
	}
	
	protected void _WaitRecordingStopThread(){
		CameraLog.i(TAG, "_WaitRecordingStopThread()");
		try{
			if(tStopRecordingThread != null){
				tStopRecordingThread.join();
				tStopRecordingThread = null;
			}
		}catch(InterruptedException e){
			CameraLog.e(TAG, "_WaitRecordingStopThread() : InterruptedException");
		}
	}
	
	/**
	 * Joins only the start thread; _WaitRecordingStopThread is a separate call.
	 */
	protected void _ReleaseThreads(){
		CameraLog.v(TAG, "_ReleaseThreads()");
		_WaitRecordingStartThread();
	}
	/**
	 * Remembers the user's flash value so _VideoRecordEnded can restore it, and turns auto into
	 * off for recording; other values are written back unchanged.
	 */
	private void _InitVideoRecordFlash(){
		ListPreference flashpreference =  mAppData.GetPreferenceGroup().FindPreference("pref_flash_mode_camera");
		if(Util.checkNull(flashpreference) == false) {
			flashEntryValue = flashpreference.GetValue();
			if(flashpreference.GetValue().equals("auto"))
				flashpreference.SetValue("off"); 
			else
				flashpreference.SetValue(flashEntryValue);
		}
	}
	
	/**
	 * Lets the subclass restore its layout, returns a result to capture intents 4, 5, 6 and 8 when
	 * bReturn is true, restores the flash preference, and drops the device and callbacks before
	 * the subclass's completion hook.
	 */
	protected void _VideoRecordEnded(boolean bReturn) {
		CameraLog.i(TAG, "_VideoRecordEnded()");
		AbsInflateParentLayout();
    	if(bReturn) {
            switch (Util.GetCaptureIntent(mActivity)) {
                case 4:
                case 5:
                case 6:
                case 8:
                	_DoReturnToCaller(true);
                    break;
            }
        }
    	// The saved flash value comes back only if the preference is still off and was not changed
    	// during recording.
    	if(mAppData.GetPreferenceGroup() != null){
			ListPreference flashpreference =  mAppData.GetPreferenceGroup().FindPreference("pref_flash_mode_camera");
			if(flashpreference != null && 
					flashpreference.GetValue().equals("off") == true && isflashChanged == false) {
				flashpreference.SetValue(flashEntryValue);
			}
		}
    	// From here on mDualDevice is null until the next Init.
    	mDualDevice.setRecordingListener(null);
    	mDualDevice = null;
    	mErrorCallback.setCbListener(null);
		AbsRecordingStopComplete();
	}
	/**
	 * A valid result carries the recorded uri with RESULT_OK; otherwise RESULT_CANCELED with no
	 * data. The activity is finished unless it is already finishing.
	 */
	protected void _DoReturnToCaller(boolean valid) {
        Intent resultIntent = new Intent();
        int resultCode;
        if (valid) {
            resultCode = Activity.RESULT_OK;
            resultIntent.setData(getVideoRecordUri());
        } else {
            resultCode = Activity.RESULT_CANCELED;
        }
        CameraLog.i(TAG, "_DoReturnToCaller resultCode:"+resultCode+" , resultIntent:"+resultIntent.getDataString());
        mActivity.SetResultEx(resultCode, resultIntent);
        if(!mActivity.isFinishing())
        	mActivity.finish();
    }
	
	protected void _SetPramInterface(IOperInterface listner) {
		mVideoOperInterface = listner;
	}
	/**
	 * Creates the layout control on first use and uses this object as its operation interface when
	 * none is set; Init on the control runs every time.
	 */
	protected void _CreateLayoutInstance(){
		CameraLog.i(TAG, "_CreateLayoutInstance()");
		if(Util.checkNull(mRecordLayoutControl)){
			mRecordLayoutControl = new DualRecordLayoutControl(mActivity);
			mRecordLayoutControl.SetExecFromDualCamera(true);
		}
		if(Util.checkNull(mVideoOperInterface)){
			_SetPramInterface(this);
		}
		mRecordLayoutControl.Init(mAppData, mVideoOperInterface);

	}

	/**
	 * Creates gesture handling once, then starts the layout control and applies the current
	 * recording orientation.
	 */
	private void _LayoutOpen() {
		if(mPreviewGestures == null){
	        mPreviewGestures = new PreviewGestures(mActivity);
	        mPreviewGestures.SetAppData(mAppData);
	        mPreviewGestures.SetListener(this);
	        mPreviewGestures.SetEnable(mActivity.mShowCameraAppView);
		}
		mRecordLayoutControl.Start();
		mRecordLayoutControl.OnOrientationChanged(mOrientationHint);
	}
	/**
	 * Handles message 5; it does the same as _LayoutOpen and also gives the control the main
	 * camera's focus parameters and the preview frame.
	 */
	private void _InitializeAfterDeviceOpen(){
		CameraLog.i(TAG, "_InitializeAfterDeviceOpen mRecordLayoutControl:"+mRecordLayoutControl);
		if(mPreviewGestures == null){
	        mPreviewGestures = new PreviewGestures(mActivity);
	        mPreviewGestures.SetAppData(mAppData);
	        mPreviewGestures.SetListener(this);
	        mPreviewGestures.SetEnable(mActivity.mShowCameraAppView);
		}
		if(Util.checkNull(mRecordLayoutControl) == false){
			mRecordLayoutControl.Start();
			mRecordLayoutControl.OnOrientationChanged(mOrientationHint);
			mRecordLayoutControl.InitFocusParm(mDualDevice.getMainParameters());
			mRecordLayoutControl.SetFocusPreview(mPreviewFrameLayout, _GetRecordingOrientation());
		}
	}
	
	/**
	 * Releases gestures, the interface and the layout control, then removes the first child of the
	 * record view group, which is the layout that Init inflated.
	 */
	protected void _DestroyLayoutInstance(){
		CameraLog.i(TAG, "_DestroyLayoutInstance()");
		if(mPreviewGestures != null){
			mPreviewGestures.Release();
			mPreviewGestures = null;
		}	
		if(!Util.checkNull(mVideoOperInterface)){
			_SetPramInterface(null);
		}
		if(Util.checkNull(mRecordLayoutControl) == false){
			mRecordLayoutControl.Release();
			mRecordLayoutControl = null;
		}
		CameraLog.i(TAG, "view group count:" + getVideoRecordViewGroup().getChildCount());
		if(getVideoRecordViewGroup().getChildCount()>0){
			getVideoRecordViewGroup().removeViewAt(0);
		}
	}


	@Override
	public void SetParameter(String key, String value) {
		
	}
	@Override
	public void SetParameter(String key, int value) {
		
	}
	@Override
	public void SetParameter(long updateSet) {
		CameraLog.i(TAG, "SetParameter( "+updateSet+" )" );
		_SetVideoParameters(updateSet);
	}
	@Override
	public void SetUpdateParameter(long updateSet) {
		CameraLog.i(TAG, "SetUpdateParameter " + updateSet);
		_SetVideoParameters(updateSet);
	}
	
	@Override
	public void SetOperHandler(int state, int arg) {
		switch(state){		
		// Operation 43 takes a one-based frame number: arg 1 gives index 0, and 0 or less is
		// clamped to 0. The frame, the stored index and the visible overlay are updated together,
		// and the switch lock is released.
		case 43:
			// set dual frame
			mFramesKindindex = arg-1;
			if(mFramesKindindex < 0)
				mFramesKindindex = 0;
			mAppData.setDualFramesIndex(mFramesKindindex);
			setFrame(mFramesKindindex);
			_SetLayoutType();
			mLock = false;
			break;
			

		}
	}

	@Override
	public void SetOperHandler(int operation, boolean valid) {
		switch(operation){
		// Ignored while paused. Without a preview renderer the upper view is forced off, otherwise
		// the renderer and the floating view follow the requested value.
		case 44 :
			if(mDualRecordPaused){
				CameraLog.d(TAG, "[DualRecord] SetOperHandler() : SET_DUAL_ONOFF : return");
				return;
			}
			mUpperOnOff = valid;
			mAppData.setDualUpperOnOff(mUpperOnOff);
			if (mDualPreview != null) {
				mDualPreview.setUpperDraw(mUpperOnOff);
				if(!Util.checkNull(GetLayoutControlObject())){
					if(mUpperOnOff == true){
						((DualRecordLayoutControl) GetLayoutControlObject()).SetDualCameraFloatingView(View.VISIBLE);
					}
					else{
						((DualRecordLayoutControl) GetLayoutControlObject()).SetDualCameraFloatingView(View.INVISIBLE);
					}
				}
			}else{
				mUpperOnOff = false;
				mAppData.setDualUpperOnOff(mUpperOnOff);
			}
			break;
		}
	}
	
	@Override
	public void SetOperHandler(int operation) {
		// 13 stops with bStop true, 14 stops with bStop false, 15 takes a snapshot, 16 toggles
		// pause, and 47 swaps the cameras only in the divide or hidden layouts.
		switch (operation) {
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
		case 47:
			if(mFramesKindindex+1 >= 11 && mFramesKindindex+1 <= 13){
				switchCamera();
			}
			break;
		}
	}
	
	/**
	 * Looks up the overlay resources for the index and hands them to the preview renderer, if
	 * there is one.
	 */
	void setFrame(int idx){
		DualCameraRes.DualRes res = mDualCameraRes.GetRes(idx);
		if (mDualPreview != null) {
			mDualPreview.setOverlayFrame(res);
		}
	}
	

	/**
	 * Works only while recording and while no snapshot is pending. It configures the snapshot
	 * filter and triggers it; mTakingPicture stays true until message 25 clears it.
	 */
	protected void _TakeLiveSnapshot(){
		if(mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS)
			return;
		if(mTakingPicture == false){
			CameraLog.d(TAG, "_TakeLiveSnapshot   "+mAppData.GetDeviceState()+"  "+mTakingPicture);
			ImpleFaceEffectCapture effectcaptureFilter = (ImpleFaceEffectCapture) mRunner.getGraph().getFilter("EffectCaptureFilter");
			int imageOrientation = 270;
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
                	break;
            }
			String mMirror = mAppData.GetComboPref().getString("pref_setting_mirror",mActivity.getString(R.string.pref_setting_mirror_default));
			// The filter receives mOrientationCompensation, and picture flip is requested only for
			// the front camera with mirroring on.
			effectcaptureFilter.setInputValue("orientation", this.mOrientationCompensation);
			effectcaptureFilter.setInputValue("pictureFlip", mMirror.equals("on")&& 
					CameraSettings.GetCameraId()==Camera.CameraInfo.CAMERA_FACING_FRONT);			    		
			effectcaptureFilter.setInputValue("FaceCaptureDoneListener", mEffectCaptureDoneListener);
			// Writing false and then true gives each request a fresh true value after a reset.
			effectcaptureFilter.setInputValue("onCapture",false);
			effectcaptureFilter.setInputValue("onCapture",true);
			CameraLog.d(TAG, "iOrientationCompensation="+this.mOrientationCompensation+ " imageOrientation="+imageOrientation);
			mTakingPicture = true;
		}
	}
	
    /**
     * Message 4 from the recorder wakes the waiting StopRecordingThread; 7 is only logged.
     */
    public void onEffectsRecorderMsg(int msg) {
		CameraLog.v(TAG , "onEffectsRecorderMsg() : EFFECT_MSG = "+ msg);
    	if(msg == 7) {
			CameraLog.i(TAG,"[EffectsRecorder] Recording start done");
    	}
    	else if(msg == 4){
			CameraLog.i(TAG,"[EffectsRecorder] Recording stop done");
			if(tStopRecordingThread != null){
				tStopRecordingThread.recordingDone();
	    	}

		}
    }

	/**
	 * Writes JPEG bytes with EXIF data and a thumbnail, then adds the image to the media store
	 * when a profile is set.
	 */
	protected boolean _StoreImage(byte[] data, Location loc) {
		if (loc != null) {
			CameraLog.w(TAG, "_StoreImage() Latitude is " + loc.getLatitude());
			CameraLog.w(TAG, "_StoreImage() Longitude is " + loc.getLongitude());
		} else {
			CameraLog.w(TAG, "_StoreImage() has not location information ");
		}
		try {
			long dateTaken = System.currentTimeMillis();
			String title = Util.CreateJpegName(dateTaken);
			String filename = title + ".jpg";
			String filepath = Storage.generateFilepath(title);
			int[] degreeArray = new int[1];
			Camera.Size pictureSize = mDualDevice.getParameters().getPictureSize();
			int orientation = Exif.getOrientation(data);
			int width;
			int height;
			// Width and height swap when the combined rotation is not a multiple of 180; an EXIF
			// orientation of 90 with iJpegRotation 0 turns a 1920x1080 picture into 1080x1920.
			if ((iJpegRotation + orientation) % 180 == 0) {
				width = pictureSize.width;
				height = pictureSize.height;
			} else {
				width = pictureSize.height;
				height = pictureSize.width;
			}
			double shortSide = height > width ? width : height;
			try {
				// A short side of 1080 and a 100-pixel thumbnail view give ratio 11, and
				// highestOneBit turns that into a sample size of 8.
				int ratio = (int) Math.ceil(shortSide / mActivity.GetThumbnailViewWidth());
				int inSampleSize = Integer.highestOneBit(ratio);
				Bitmap thumbnail = Thumbnail.CreatePanoramaExifThumbnail(data, orientation, inSampleSize, null);
				Util.CreateExif(data, filepath, mDualDevice.getParameters(), width, height, dateTaken, loc, thumbnail);
			} catch (IOException e) {
				CameraLog.e(TAG, "Cannot set exif for " + filepath, e);
				// Without EXIF the raw bytes are still written.
				Storage.writeFile(filepath, data);
			}
			if (mProfile != null) {
				Storage.addPanoramaImage(mContentResolver, title, dateTaken, mAppData.GetLocation(),
						Storage.getCameraImageBucketName(), filepath, filename, null, data, degreeArray, width, height);
			}
		} catch (Exception ex) {
			CameraLog.e(TAG, "Exception while compressing image.", ex);
		}
		// Failures are logged, and the method returns true in every case.
		return true;
	}

	public ViewGroup getVideoRecordViewGroup() {
		return videoRecordViewGroup;
	}

	public void setVideoRecordViewGroup(ViewGroup viewGroup) {
		videoRecordViewGroup = viewGroup;
	}

	public Uri getVideoRecordUri() {
		return mCurrentUri;
	}

	protected final class OneShotPreviewCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
    		CameraLog.i(TAG, "OneShotPreviewCallback onPreviewFrame");
    		((com.almero.app.vegacamera.Camera)mActivity).OnShotPreviewFrame();
        }
    }
	

	/**
	 * True blocks snapshots. It starts true, is cleared by message 25 and is set again when a
	 * snapshot begins.
	 */
	protected boolean mTakingPicture = true;

	/**
	 * Saves the snapshot bytes with the current location and parameters and reports the result as
	 * message 31. For 1920x1080 and a 120-pixel thumbnail view the ratio is ceil(1080 / 120) = 9.
	 */
	private ImpleFaceEffectCapture.OnFaceEffectCaptureDoneListener mEffectCaptureDoneListener = new ImpleFaceEffectCapture.OnFaceEffectCaptureDoneListener() {
		@Override
		public void OnFaceEffectCaptureDone(byte[] data, int width, int height) {
			CameraLog.v(TAG, "OnEffectCaptureDone callback triggered");
			int ratio = (int) Math.ceil((double) (height > width ? width : height) / mActivity.GetThumbnailViewWidth());
			if (Storage.setExifImage(mContentResolver, data, mAppData.GetLocation(), mAppData.GetParam(), ratio, width, height) != null) {
				mHandler.sendMessage(mHandler.obtainMessage(31, CAPTURE_SAVE, 0));
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(31, CAPTURE_FAIL, 0));
			}
			CameraLog.v(TAG, "Liveshot done");
		}
	};
	
	private  class StartRecordingThread extends Thread {
		@Override
		public void run() {
			CameraLog.i(TAG, "  StartRecordingThread is run");
            // Holds recordSync for the whole attempt. A paused activity cancels with message 24
            // and RECORD_CANCEL. Otherwise it computes the storage budget and the MMS limit and
            // asks the device to start; success returns while still inside the lock.
            synchronized(recordSync) {
                if (mActivity.mPaused == true) {
                    CameraLog.w(TAG, "  stop start recording is pausing");
                    mHandler.sendMessage(mHandler.obtainMessage(24, RECORD_CANCEL, 0));
                }else {
                	if(mDualDevice!=null){
                		if(CheckFileSize(mActivity) == true) {
                			_CheckMMSRecordingSize();
				            try{ 
				            	Device_StartRecording();
				            	return;
				            }catch(RuntimeException e){
				            	CameraLog.i(TAG,"  StartRecordingThread Device_StartRecording RuntimeException:"+e);
				            }
                		} else {
                			CameraLog.v(TAG, "  _InitRecorder : Not enough storage!");
                		}
                	}
                    // This line is reached when there is no device, no room, or
                    // Device_StartRecording threw. The start failure is reported through
                    // message 28. The thread still sleeps 500 ms while holding
                    // recordSync.
                    mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
                    mHandler.sendEmptyMessage(28);
	            	try {
		            	Thread.sleep(500);
		           	} catch (InterruptedException e) {
		           		e.printStackTrace();
		           	}
                }
            }
		}
	}

	/**
	 * Background stop. It stops the device, waits for the recorder's stop report, then keeps or
	 * discards the file and tells the handler which outcome happened.
	 */
	private class StopRecordingThread extends Thread {
		private boolean actionStop;
		private boolean stopDone = false;
		StopRecordingThread(boolean bStop){
			actionStop = bStop;
		}
		/**
		 * Called from onEffectsRecorderMsg; setting the flag under the monitor before notify lets
		 * the waiting loop below see the report.
		 */
		public synchronized void recordingDone(){
			stopDone = true;
			notify();
		}
		@Override
		public void run() {
			// Works only while recording, but the state is set to PREVIEW_ACTIVE at the end in
			// every case.
			if(mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS){
				CameraLog.i(TAG, "StopRecordingThread is run");
				boolean isGotoQuickViewAvail = false;
				long duration;
				// The device stop runs under recordSync so it cannot overlap a device start. Ticks
				// (22) and thermal checks (68) are removed first, so neither runs after the stop.
				synchronized(recordSync){
					CameraLog.v(TAG, "StopRecordingThread recordSync");
					mHandler.removeMessages(22);
					mHandler.removeMessages(68);

					try{
						if(mDualDevice != null)
							mDualDevice.recordingStop();
						sCurrentFileName = sFileName;
						CameraLog.i(TAG, "sCurrentFileName:" + sCurrentFileName);
						isGotoQuickViewAvail = true;
					}catch(RuntimeException e){
						CameraLog.e(TAG, "  stop recording fail: " + e.getMessage());
			    		_DeleteVideoFile(dirPath+"/temp.tmp");
					}
				}
				// wait until the recorder reports that recording has stopped
				synchronized(this){
					try{
						// recordingDone sets stopDone before notify, so a report that arrives
						// before this thread has entered wait() is not lost.
						while(!stopDone){
							wait();
						}
					}catch(InterruptedException e){
						e.printStackTrace();
					}
				}
				// Measured after the recorder confirms the stop, from the first size report;
				// keeping the file needs actionStop, at least 1300 ms, and a start time that is
				// not 0.
				duration = SystemClock.uptimeMillis() - mRecordingStartTime;
				if (actionStop && duration >= MIN_RECORDING_TIMEOUT && mRecordingStartTime != 0) {
					if(actionStop && isGotoQuickViewAvail == true){
						// A successful registration posts 21; a failed one posts 24 with
						// RECORD_CANCEL.
						isGotoQuickViewAvail=_RegisterVideo();
						if(isGotoQuickViewAvail)
							mHandler.sendEmptyMessage(21);
						else{
							CameraLog.e(TAG, "_RegisterVideo() failed");
							mHandler.sendMessage(mHandler.obtainMessage(24, RECORD_CANCEL, 0));					
						}
					}else{
						mHandler.sendMessage(mHandler.obtainMessage(24, RECORD_CANCEL, 0));
					}
				}else{
					// Short or cancelled: the temp file is deleted when a name was captured, and
					// arg1 tells the handler whether to show the too-short or the cancel toast.
					if(sCurrentFileName != null){
		    			_DeleteVideoFile(dirPath+"/temp.tmp");
					}
					mHandler.sendMessage(mHandler.obtainMessage(24, actionStop == true ? RECORD_SHORT_TO_SAVE : RECORD_CANCEL, 0));
				}
				sFileName = null;
			}
			
			// STOP Recording 
			mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
			CameraLog.e(TAG, "StopRecordingThread");
		}
	}
	/**
	 * DIVIDE_MARGIN_OFFSET is added to the divider's left edge before it reaches the renderer;
	 * FLOATING_AREA_H_OFFSET widens the horizontal drag range and the resize blocking zones.
	 */
	public static final int DIVIDE_MARGIN_OFFSET = 42;
	public static final int FLOATING_AREA_H_OFFSET = 50;
	
	/**
	 * AbsInflateParentLayout is called when the session ends and when ChangeVideoRecordToCamera
	 * leaves the mode; AbsRecordingStopComplete is the last step of _VideoRecordEnded.
	 */
	public abstract void AbsInflateParentLayout();
	public abstract void AbsRecordingStopComplete();
	
    /**
     * Range pushed by _UpdateCameraParametersPreviewFps, in frames per second times 1000.
     */
    private int fpsFrom = FIXED_VIDEO_FPS;
	private int fpsTo = FIXED_VIDEO_FPS;
	
	protected void _SaveVideoFps() {
		// Reads preview-fps-range from the parameters held in AppData; Init calls this before
		// anything overrides the range.
		currentPreviewFpsRange = mAppData.GetParam().get("preview-fps-range");
		CameraLog.d(TAG, "_SaveVideoFps, currentPreviewFpsRange:"+currentPreviewFpsRange);
	}
	
	protected void _RestoreVideoFps() {
        // Parses the saved "min,max" string, so "15000,30000" gives 15000 and 30000, and pushes
        // the range to both cameras. The saved string must contain a comma: otherwise indexOf
        // returns -1 and substring throws.
        int index = currentPreviewFpsRange.indexOf(",");
		CameraLog.d(TAG, "_RestoreVideoFps, currentPreviewFpsRange:"+currentPreviewFpsRange);
		fpsFrom = Integer.parseInt(currentPreviewFpsRange.substring(0,index));
		fpsTo = Integer.parseInt(currentPreviewFpsRange.substring(index + 1));
		_SetVideoParameters(AppData.UPDATE_PARAM_PREVIEW_FPS);
	}
	
	/**
	 * The MMS capture intent gets 15 fps; smooth or slow motion gets 60 fps except for qualities
	 * 12, 13, 1012 and 1013; everything else gets 30 fps. A null profile leaves the current range.
	 */
	protected void _SetVideoFps() {
		if(mProfile == null){
			CameraLog.d(TAG, "_SetVideoFps, mProfile:"+mProfile);
			return;
		}
		if(((com.almero.app.vegacamera.Camera)mActivity).IsMMSVideoCaptureIntent()){
			fpsFrom = FIXED_MMS_VIDEO_FPS;
			fpsTo = FIXED_MMS_VIDEO_FPS;
		}else if(IsSmoothMotion() || IsSlowMotion()){
			if(mProfile.quality == 12 || 
					mProfile.quality == 1012 ||
					mProfile.quality == 13 ||
					mProfile.quality == 1013){
				fpsFrom = FIXED_VIDEO_FPS;
				fpsTo = FIXED_VIDEO_FPS;
			}else{
				fpsFrom = FIXED_HFR_FPS;
				fpsTo = FIXED_HFR_FPS;
			}
		}else{
			fpsFrom = FIXED_VIDEO_FPS;
			fpsTo = FIXED_VIDEO_FPS;
		}
		CameraLog.d(TAG, "_SetVideoFps, fpsFrom:"+fpsFrom+" , fpsTo:"+fpsTo);
	}

	public boolean DispatchTouchE(MotionEvent m) {
		// Gestures get the first chance at the event; anything they do not consume goes to the
		// activity's normal dispatch.
		if (mPreviewGestures != null && mPreviewGestures.DispatchTouchEv(m)) {
			return true;
		}
		return ((com.almero.app.vegacamera.Camera)mActivity).SuperDispatchTouchEvent(m);
	}
	
	////////////////////////////////////////////////////////////////////
	// Zoom Implementation
	////////////////////////////////////////////////////////////////////
	@Override
	public void ZoomControlByValue(int zoom_value){
		// Stores the value as the main-camera zoom and pushes zoom to both cameras unless the
		// preview is stopped.
		if(mAppData == null || mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED){
			mAppData.setZoomValue(zoom_value);
			_SetVideoParameters(AppData.UPDATE_PARAM_ZOOM);
		}
	}

	/**
	 * Steps the zoom of whichever camera is in the base position by twice the step and clamps it,
	 * except in the listed capture states or during burst. The maximum is read from that camera's
	 * parameters.
	 */
	public void _SetZoomControl(int action, int step){
		if(mAppData == null || mAppData.GetDevice() == null
				|| (mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED && mAppData.GetDeviceState() != AppData.TIMER_SHOT_IN_PROGRESS && mAppData.GetDeviceState() != AppData.SNAPSHOT_IN_PROGRESS)){
			if(mAppData.isBurstState()){ 
				return;
			}
			if(mDualDevice != null){
				Camera.Parameters baseParameter;
				if(mDualDevice.getMainPosition()==0){
					baseParameter = mDualDevice.getMainParameters();
				}else{
					baseParameter = mDualDevice.getFrontParameters();
				}
				if(action == 0){
					// zoom in
					if(mDualDevice.getMainPosition()==0){
						// Values within 1 of the maximum snap to it: with a maximum of 60, 53 plus
						// a step of 3 gives 59, which becomes 60.
						mAppData.setZoomValue(mAppData.getZoomValue()+step*2);
						if(mAppData.getZoomValue() >= baseParameter.getMaxZoom()-1){
							mAppData.setZoomValue(baseParameter.getMaxZoom());
						}
					}else{
						mAppData.setZoomValueSub(mAppData.getZoomValueSub()+step*2);
						if(mAppData.getZoomValueSub() >= baseParameter.getMaxZoom()-1){
							mAppData.setZoomValueSub(baseParameter.getMaxZoom());
						}
					}
				}else if(action == 1){	
					// zoom out
					if(mDualDevice.getMainPosition()==0){
						mAppData.setZoomValue(mAppData.getZoomValue()-step*2);
						// Values of 1 or below snap to 0: 4 minus 6 gives -2, which becomes 0.
						if(mAppData.getZoomValue() <= 1){
							mAppData.setZoomValue(0);
						}
					}else{
						mAppData.setZoomValueSub(mAppData.getZoomValueSub()-step*2);
						if(mAppData.getZoomValueSub() <= 1){
							mAppData.setZoomValueSub(0);
						}
					}
				}
				// The layout's zoom index follows the camera that was adjusted.
				_SetVideoParameters(AppData.UPDATE_PARAM_ZOOM);
       			if(!Util.checkNull(GetLayoutControlObject())){
       				if(mDualDevice.getMainPosition()==0)
       					GetLayoutControlObject().SetZoomIndex(mAppData.getZoomValue());
       				else
       					GetLayoutControlObject().SetZoomIndex(mAppData.getZoomValueSub());
       			}
			}
		}
	}
	
	@Override
	public void onScaleBegin() {
		
	}
	
	@Override
	public void onScaleEnd() {
		
	}
	
	////////////////////////////////////////////////////////////////////
	// Focus Implementation
	////////////////////////////////////////////////////////////////////
	private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
	private PreviewGestures mPreviewGestures = null;
	
	/**
	 * Runs the focus operations on the device, doing nothing when there is no device; unknown
	 * operations are only logged.
	 */
	public void OperFocus(int operation){
		if(mDualDevice != null){
			switch(operation){
			case AUTO_FOCUS:
				CameraLog.d(TAG, "OperFocus AUTO_FOCUS");
				// Auto focus first puts the main camera into auto mode; the result comes back
				// through mAutoFocusCallback.
				_SetFocusMode(mDualDevice.getParameters(),Camera.Parameters.FOCUS_MODE_AUTO);
				mDualDevice.autoFocus(mAutoFocusCallback);
				break;
			case CANCEL_AUTO_FOCUS:
				CameraLog.d(TAG, "OperFocus CANCEL_AUTO_FOCUS");
				try{
					mDualDevice.cancelAutoFocus();
				}catch(RuntimeException e){
					CameraLog.i(TAG, "OperFocus cancelAutoFocus failed() , RuntimeException:"+e);
				}
				break;
			case START_FACE_DETECTION:
				CameraLog.d(TAG, "OperFocus START_FACE_DETECTION");
				// Face detection is started and stopped only when camera id 0 is selected.
				if(CameraSettings.GetCameraId() == 0){
					mDualDevice.startMainFaceDetection();
				}
				break;
			case STOP_FACE_DETECTION:
				CameraLog.d(TAG, "OperFocus STOP_FACE_DETECTION");
				if(CameraSettings.GetCameraId() == 0){
					mDualDevice.setMainFaceDetectionListener(null);
		            mDualDevice.stopMainFaceDetection();
				}
				break;
			case 41:							
				// Operation 41 restores continuous-video focus, writing parameters only when the
				// mode differs.
				if(mDualDevice.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) == false){
					_SetFocusMode(mDualDevice.getParameters(),Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				}
				break;
			default :
				CameraLog.d(TAG, "OperFocus what:"+operation);
				break;
			}
				
		}
	}
	@Override
	public void SetFocusOperHandler(int operation){
		CameraLog.i(TAG, "SetFocusOperHandler");
		OperFocus(operation);
	}

	protected ILayoutControl GetLayoutControlObject(){
    	return mRecordLayoutControl;
    }
	
	/**
	 * Ignored before recording starts and while paused. Otherwise the tap goes to the layout
	 * control and, when no menu or popup was open, hides an active floating view and clears the
	 * switch lock.
	 */
	public void OnSingleTapUp(View view, int x, int y) {
		CameraLog.d(TAG, "OnSingleTapUp x:"+x+" , y:"+y);
		mOnMenuSubDepthAct = false;
		if(mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS){
			CameraLog.d(TAG, "OnSingleTapUp is skipped before RECORDING_IN_PROGRESS");
			return;
		}
		if(mDualRecordPaused){
			CameraLog.d(TAG, "[DualRecord] OnSingleTapUp() : return");
			return;
		}
		if(GetLayoutControlObject().IsMenuContainerDepthAct()||
				GetLayoutControlObject().IsMenuContainerSubDepthAct()){
			mOnMenuSubDepthAct = true;
		}
		if(GetLayoutControlObject() != null && GetLayoutControlObject().IsDualPopupActive()){
			mOnMenuSubDepthAct = true;
		}
		if(Util.checkNull(GetLayoutControlObject()) == false && mActivity.IsInCameraApp() == true){
			GetLayoutControlObject().OnSingleTapUp(view, x, y);
		}
		if(mFloatingLayout_setActive == true && mOnMenuSubDepthAct == false){
			SetFloatingViewActive(false);
			mLock = false;
		}
	}
	
	/**
	 * Restarts focus around a reported face: the current focus is released, the face data is
	 * stored, and focus starts again.
	 */
	public void MetaDataCbNotify(int faceDetected, Rect faceRect) {
		CameraLog.i(TAG, "MetaDataCbNotify");
		GetLayoutControlObject().OnFocusRelease();
		mAppData.setFocusData(faceDetected, faceRect);
		GetLayoutControlObject().FocusStart(3);
	}

	private final class AutoFocusCallback implements Camera.AutoFocusCallback {
		@Override
		public void onAutoFocus(boolean focused, Camera camera) {
			// Results are ignored once the activity is paused; setFocusCallback below repeats the
			// same two steps.
			if (mActivity.mPaused || camera == null) {
				return;
			}
			if(focused)
				CameraLog.v(TAG, "AutoFocusCallback true");
			else
				CameraLog.v(TAG, "AutoFocusCallback false");
			
			mAppData.setFocusResult(focused);
			GetLayoutControlObject().FocusStop(1);
			setFocusCallback(focused);
		}
	}
			

    public void onBatteryStateChanged(int value){
      // A level of 5 or below posts message 46, which shows a fatal error and then finishes the
      // activity.
      if(value<=5)
    	  mHandler.sendEmptyMessage(46);
    }
    
    public void onCallStateChanged(int state){
    	CameraLog.d(TAG, "CallStateChanged : "+state);
    	// Call state 2 during recording sets the paused flag before stopping, so the stop runs
    	// synchronously and keeps the file if it is long enough.
    	if(state == 2 && mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS){
    		mDualRecordPaused = true;
    		_StopVideoRecording(true);
            Util.ShowDisableCustomToast(mActivity,145);
    	}
    }  
    
    public void onMediaStateChanged() {
        CameraLog.d(TAG, "MediaStateChanged ");
        // When saving to the second external location and that card is no longer mounted, the
        // recording stops without keeping the file.
        if(Storage.Is2ndExternalSaveLocation(Storage.GetDirPath())&&!Storage.IsSDCardmounted()){
        	_StopVideoRecording(false);
        }
    }
    public void onStorageChanged() {
		CameraLog.d(TAG, "MediaStateChanged ");
		// A storage change stops the recording and tries to keep the file.
		_StopVideoRecording(true);
    }
    
    public boolean isRecordStartdone() {
		return recordStartdone;
	}

	/**
	 * Confirming the start also switches the layout's preview mode, and clearing it switches back.
	 */
	public void setRecordStartdone(boolean recordStartdone) {
		this.recordStartdone = recordStartdone;
		if(GetLayoutControlObject() != null){
			if(recordStartdone){
				GetLayoutControlObject().SetPreviewLayout();
			}else{
				GetLayoutControlObject().UnSetPreviewLayout();
			}
		}
	}

    public void OnSmartCoverOpen() {
		CameraLog.d(TAG, TAG+"OnSmartCoverOpen()");
    }
    public void OnSmartCoverClose(){
    	CameraLog.d(TAG, TAG+"OnSmartCoverClose");
    	// Here the stop comes before the paused flag is set, so it takes the thread path.
    	if(mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS){
    		_StopVideoRecording(true);
    		mDualRecordPaused = true;
    	}
    }
	
	/**
	 * Loads the saved dual layout state from AppData and applies the floating and divider
	 * positions; values of -1 keep the XML layout.
	 */
	public void ReadyDualRecordLayout() {
		CameraLog.v(TAG, "[DualRecord] [DUAL] ReadyDualRecordLayout()");
		mUpperOnOff = mAppData.getDualUpperOnOff();
		mFramesKindindex = mAppData.getDualFramesIndex();
		mUpperRatio = mAppData.getDualAspectRatio();
		mPreviewRatio = mAppData.getDualPreviewRatio();
		mFloatingLayout_leftMargin = mAppData.getFloatingLayout_leftMargin();
		mFloatingLayout_topMargin = mAppData.getFloatingLayout_topMargin();
		mFloatingLayout_width = mAppData.getFloatingLayout_width();
		mFloatingLayout_height = mAppData.getFloatingLayout_height();
		mDivideLayout_leftMargin = mAppData.getDivideLayout_leftMargin();
		
		
		_SetFloatingLayoutMargin_Record();
		_SetDivideLayoutMargin_Record();
	}
	
	/**
	 * Stores the current ratios and layout values back into AppData for the next preview.
	 */
	public void SetStatusForPreview() {
		CameraLog.v(TAG, "[DualRecord] [DUAL] _SetStatusForPreview()");
		mAppData.setDualAspectRatio(mUpperRatio);
		mAppData.setDualPreviewRatio(mPreviewRatio);
		mAppData.setFloatingLayout_leftMargin(mFloatingLayout_leftMargin);
		mAppData.setFloatingLayout_topMargin(mFloatingLayout_topMargin);
		mAppData.setFloatingLayout_width(mFloatingLayout_width);
		mAppData.setFloatingLayout_height(mFloatingLayout_height);
		mAppData.setDivideLayout_leftMargin(mDivideLayout_leftMargin);
	}
	 
	public void InitFloatingLayoutVisibility() {
		// The whole dual container follows mUpperOnOff; within it, _SetLayoutType picks the
		// floating view or the divider.
		if(mUpperOnOff == true){
			mDualLayout.setVisibility(View.VISIBLE);
		}else{	
			mDualLayout.setVisibility(View.INVISIBLE);
		}
		_SetLayoutType();
	}
	
	
	/**
	 * Frame number 13 (index 12) hides both overlays, 11 and 12 show only the divider, and every
	 * other frame shows only the floating view.
	 */
	private void _SetLayoutType() {
		// Hide floating and divide layouts
		if(mFramesKindindex+1 == 13){
			mFloatingLayout.setVisibility(View.INVISIBLE);
			mDivideLayout.setVisibility(View.INVISIBLE);
		// Divide layout
		}else if(mFramesKindindex+1 >= 11 && mFramesKindindex+1 <= 12){
			mFloatingLayout.setVisibility(View.INVISIBLE);
			mDivideLayout.setVisibility(View.VISIBLE);
		// Floating layout
		}else{
			mFloatingLayout.setVisibility(View.VISIBLE);
			mDivideLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void _InitValuesForDualRecord() {
		// Marks every saved layout value as unset and the floating view as inactive for a new
		// session.
		mFloatingLayout_leftMargin = -1;
		mFloatingLayout_topMargin = -1;
		mFloatingLayout_width = -1;
		mFloatingLayout_height = -1;
		mFloatingLayout_setActive = false;
		mDivideLayout_leftMargin = -1;
	}
	
	protected void _InflateModuleLayout_Record() {
		CameraLog.i(TAG, "[DualRecord] _InflateModuleLayout_Record()");

		// Binds the overlay views from the activity.
		mDualLayout = (FrameLayout) mActivity.findViewById(R.id.dual_floating_layout); 
		
		// Old listeners are detached from the previous views before the fields are replaced, so a
		// re-inflate leaves no handlers on stale views.
		if(mFloatingLayout != null)
		{
			mFloatingLayout.setOnTouchListener(null);
		}
		
		mFloatingLayout = (FrameLayout) mActivity.findViewById(R.id.floating_layout);

		// mResizeBtn22 stands for all four handles, since they are always assigned together.
		if(mResizeBtn22 != null)
		{
			mResizeBtn11.setOnTouchListener(null);
			mResizeBtn12.setOnTouchListener(null);
			mResizeBtn21.setOnTouchListener(null);
			mResizeBtn22.setOnTouchListener(null);
		}
		
		mResizeBtn11 = (ImageButton) mActivity.findViewById(R.id.resizeBtn11);
		mResizeBtn12 = (ImageButton) mActivity.findViewById(R.id.resizeBtn12);
		mResizeBtn21 = (ImageButton) mActivity.findViewById(R.id.resizeBtn21);
		mResizeBtn22 = (ImageButton) mActivity.findViewById(R.id.resizeBtn22);
		
		mFloatingFrame = (ImageView) mActivity.findViewById(R.id.dual_frame);
		
		mDivideLayout = (RelativeLayout) mActivity.findViewById(R.id.dividing_layout);
		
		if(mDivideTopBtn != null)
			mDivideTopBtn.setOnTouchListener(null);
		
		mDivideTopBtn = (ImageView) mActivity.findViewById(R.id.divideTopBtn);
		
		// The floating view starts transparent and inactive.
		SetFloatingViewActive(false);
		RlSwitchIcon = (RotateLayout) mActivity.findViewById(R.id.dual_switch_icon_l);
		mSetSwitchIconOrientation = false;
		// Without support for switching cameras during recording, the switch icon is hidden.
		if(!CameraFeatures.IsSupportedDualCameraRecordingSwitch()){
			RlSwitchIcon.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void _SetFloatingLayoutMargin_Record() {
		//to keep layout size
		CameraLog.i(TAG, "[DualRecord] _SetFloatingLayoutMargin_Record()");
		// Restores the saved margins only when both are set, along with the size when both of
		// those are set; with no margins, a saved size alone is still restored.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mFloatingLayout.getLayoutParams();
		//to keep layout size
		if (mFloatingLayout_leftMargin != -1 && mFloatingLayout_topMargin != -1) {
			params.leftMargin = mFloatingLayout_leftMargin;
			params.topMargin = mFloatingLayout_topMargin;
			if(mFloatingLayout_width != -1 && mFloatingLayout_height != -1){
				params.width = mFloatingLayout_width;
				params.height = mFloatingLayout_height;
			}
			mFloatingLayout.setLayoutParams(params);
		
		} else if(mFloatingLayout_width != -1 && mFloatingLayout_height != -1){
			params.width = mFloatingLayout_width;
			params.height = mFloatingLayout_height;
			mFloatingLayout.setLayoutParams(params);
		} 

	}
	
	protected void _SetDivideLayoutMargin_Record() {
		CameraLog.i(TAG, "[DualRecord] _SetDivideLayoutMargin_Record()");
		// Restores the divider position only when a margin was saved.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mDivideLayout.getLayoutParams();
		if (mDivideLayout_leftMargin != -1) {
			params.leftMargin = mDivideLayout_leftMargin;
		
			mDivideLayout.setLayoutParams(params);
		} 

	}

	/**
	 * Binds dragging and corner resizing on the floating view, dragging on the divider, and the
	 * layout-change listeners that report both positions to the renderer.
	 * releaseDualLayoutListeners undoes all of this.
	 */
	protected void _SetFloatingViewTouchListener() {
		// set Dragging FloatingView Control
		mFloatingLayout.setOnTouchListener(mFloatingTouchListener);
	
		// set Resize FloatingView Control
		mResizeBtn11.setOnTouchListener(mSizeChangeListener11);
		mResizeBtn12.setOnTouchListener(mSizeChangeListener12);
		mResizeBtn21.setOnTouchListener(mSizeChangeListener21);
		mResizeBtn22.setOnTouchListener(mSizeChangeListener22);
		
		mFloatingLayout.addOnLayoutChangeListener(mLayoutChangeListener);
		
		// control dividing function
		mDivideLayout.setOnTouchListener(mDividingTouchListener);
		mDivideLayout.addOnLayoutChangeListener(mDivideLayoutChangeListener);
		
	}
	
	
	
	public View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
		public void onLayoutChange(View v, int left, int top, int right,int bottom, int oldLeft, int oldTop, int oldRight,int oldBottom) {
			CameraLog.w(TAG,"onLayoutChange " +left + " " + top + " " + right + " " + bottom);
			// Passes the floating view's bounds to the renderer so the upper preview is drawn
			// there.
			if(mDualPreview != null) {
				mDualPreview.updateUpperPreviewPosition(left, top, right, bottom);
			}
		}
	};

	/**
	 * Drags the floating view by changing its margins relative to where the finger went down. A
	 * short tap on an active view swaps the cameras, and releasing decides whether the view stays
	 * active.
	 */
	private View.OnTouchListener mFloatingTouchListener = new View.OnTouchListener() {
			private float startx;
			private float starty;
			private int lX;
			private int lY;
	
			private int FloatingW, FloatingH;
			private int ScreenW, ScreenH;
			private int LeftOffset,  RightOffset;
			private int TopOffset,  BottomOffset;
			
			private ViewGroup.MarginLayoutParams params;
			

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getRawX();
				float y = event.getRawY();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startx = x;
					starty = y;
					params = (ViewGroup.MarginLayoutParams) mFloatingLayout.getLayoutParams();
	
					lX = params.leftMargin;
					lY = params.topMargin;
	     			FloatingW = params.width;
	     			FloatingH = params.height;
	     			mOldFloatingWidth = FloatingW; //store current width for later use
	     			
	     			ScreenW = mActivity.getResources().getDisplayMetrics().widthPixels;
	     			ScreenH = mActivity.getResources().getDisplayMetrics().heightPixels;
	     			
	     			// Horizontal drag limit from the down position: with left 100 and width 300,
	     			// LeftOffset is 100 + 50 + 50 = 200, so the view can move until its left edge
	     			// is at -100, off screen by a sixth of its width plus FLOATING_AREA_H_OFFSET.
	     			LeftOffset = mFloatingLayout.getLeft() + FloatingW * 1/6 + FLOATING_AREA_H_OFFSET;
					RightOffset = ScreenW - (mFloatingLayout.getLeft() + FloatingW) + FloatingW * 1/6 + FLOATING_AREA_H_OFFSET;
					
					// Vertically the view may leave the screen by a third of its height: with top
					// 400 and height 300, TopOffset is 500, and the top can reach -100.
					TopOffset = mFloatingLayout.getTop() + FloatingH * 1/3;
					BottomOffset = ScreenH - (mFloatingLayout.getTop() + FloatingH) + FloatingH * 1/3;
	     			
					mFloatingLayout_moved = false;
					
					CameraLog.v(TAG,"[DualRecord] [DUAL] onTouch() : ACTION_DOWN : startx : " + startx + " starty : " + starty);
					CameraLog.v(TAG,"[DualRecord] [DUAL] onTouch() : ACTION_DOWN : leftMargin : " + lX	+ " topMargin : " + lY);
					break;
					
	
				case MotionEvent.ACTION_MOVE:
					// Deltas are measured from the down point and are positive toward the left and
					// top. Each is clipped to its offset; RightOffset - RightOffset * 2 is
					// -RightOffset.
					float deltaX = startx - x;
					float deltaY = starty - y;
					if(deltaX < 0){
						if((x - startx) > RightOffset)
							deltaX = RightOffset - (RightOffset*2);
					}
					if(deltaX > 0){
						if(deltaX > LeftOffset)
							deltaX = LeftOffset;						
					}
					if(deltaY < 0){
						if((y - starty) > BottomOffset)
							deltaY = BottomOffset - (BottomOffset*2);		
					}
					if(deltaY > 0){
						if(deltaY > TopOffset)
							deltaY = TopOffset;
					}
					
					moveFloatingLayout(lX, lY, deltaX, deltaY);	
					mFloatingLayout_moved = true;
					// Moves smaller than 10 px on both axes do not count as a drag.
					if(deltaX > -10 && deltaX < 10 && deltaY > -10 && deltaY < 10)
						mFloatingLayout_moved = false;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// A release within 10 px of the down point on an active view swaps the
					// cameras. The view then ends active unless it was inactive and dragged, and
					// it is made visible again because moveFloatingLayout hides it while dragging.
					if(((startx - x) < 10) && ((startx - x) > -10) && ((starty - y) < 10) && ((starty - y) > -10) && mFloatingLayout_setActive == true){
						switchCamera();
					}
					// if the floating view is not active and was moved, keep it inactive
					if(mFloatingLayout_setActive == false && mFloatingLayout_moved) {
						SetFloatingViewActive(false);
					}
					else{
						SetFloatingViewActive(true);
						
					}
					//keep the visibility
					mFloatingLayout.setVisibility(View.VISIBLE);
					mFloatingLayout_moved = false;
					break;
				}
				return true;
			}

		};
		
	/**
	 * Handle 11 grows when dragged left. Only the width delta sets the size, since
	 * resizeFloatingLayout derives the height from it; the start point is reset after every move,
	 * so each delta is incremental.
	 */
	private View.OnTouchListener mSizeChangeListener11 = new View.OnTouchListener() {
			private float sX;
			private float sY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getRawX();
				float y = event.getRawY();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					sX = x;
					sY = y;
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					//change the image ref.displayable after resizing
					mFloatingFrame.setBackgroundResource(R.drawable.edit_line_nor);
					SetFloatingViewActive(true);
					break;
					
				case MotionEvent.ACTION_MOVE:
					float deltaX = sX - event.getRawX();
					float deltaY = sY - event.getRawY();
					// Moves whose touch point falls outside the accepted preview area are ignored.
					if(!notUsedDualPreviewArea((int)x, (int)y))
					{
						resizeFloatingLayout(deltaX, deltaY);
					}
					
					// block resizing abuse
					sX = event.getRawX();
					sY = event.getRawY();
					break;
				}
				return true;
			}

		};
	/**
	 * Handle 12 grows when dragged right; otherwise it behaves like handle 11.
	 */
	private View.OnTouchListener mSizeChangeListener12 = new View.OnTouchListener() {
			private float sX;
			private float sY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getRawX();
				float y = event.getRawY();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					sX = x;
					sY = y;
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					//change the image ref.displayable after resizing
					mFloatingFrame.setBackgroundResource(R.drawable.edit_line_nor);
					SetFloatingViewActive(true);
					break;
					
				case MotionEvent.ACTION_MOVE:
					float deltaX = event.getRawX() - sX ;
					float deltaY = sY - event.getRawY();
					if(!notUsedDualPreviewArea((int)x, (int)y))
					{
							resizeFloatingLayout(deltaX, deltaY);
					}
					sX = event.getRawX();
					sY = event.getRawY();
					break;
				}
				return true;
			}

		};
	/**
	 * Handle 21 grows when dragged left; otherwise it behaves like handle 11.
	 */
	private View.OnTouchListener mSizeChangeListener21 = new View.OnTouchListener() {
			private float sX;
			private float sY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getRawX();
				float y = event.getRawY();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					sX = x;
					sY = y;
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					//change the image ref.displayable after resizing
					mFloatingFrame.setBackgroundResource(R.drawable.edit_line_nor);
					SetFloatingViewActive(true);
					break;
					
				case MotionEvent.ACTION_MOVE:
					float deltaX = sX - event.getRawX() ;
					float deltaY = event.getRawY() - sY;
					if(!notUsedDualPreviewArea((int)x, (int)y))
					{
							resizeFloatingLayout(deltaX, deltaY);
					}
					sX = event.getRawX();
					sY = event.getRawY();
					break;
				}
				return true;
			}

		};
	/**
	 * Handle 22 grows when dragged right; otherwise it behaves like handle 11.
	 */
	private View.OnTouchListener mSizeChangeListener22 = new View.OnTouchListener() {
			private float sX;
			private float sY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getRawX();
				float y = event.getRawY();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					sX = x;
					sY = y;
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					//change the image ref.displayable after resizing
					mFloatingFrame.setBackgroundResource(R.drawable.edit_line_nor);
					SetFloatingViewActive(true);
					break;
					
				case MotionEvent.ACTION_MOVE:
					float deltaX = event.getRawX() - sX ;
					float deltaY = event.getRawY() - sY;
					if(!notUsedDualPreviewArea((int)x, (int)y))
					{
							resizeFloatingLayout(deltaX, deltaY);
					}
					// block resizing abuse
					// compare probably previous touched value.
					sX = event.getRawX();
					sY = event.getRawY();
					break;
				}
				return true;
			}

		};
		
	public View.OnLayoutChangeListener mDivideLayoutChangeListener = new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				CameraLog.w(TAG,"[DualRecord] [DUAL] mDivideLayoutChangeListener : left = " + left);
				// The renderer receives the divider's left edge plus DIVIDE_MARGIN_OFFSET.
				if(mDualPreview != null)
					mDualPreview.updateDividePosition(left + DIVIDE_MARGIN_OFFSET);
			}
		};
		
	/**
	 * Drags the divider horizontally between two dimension-resource limits, showing the pressed
	 * knob image while it is touched.
	 */
	private View.OnTouchListener mDividingTouchListener = new View.OnTouchListener() {
			private float startx;
			private int lX;
			
			private ViewGroup.MarginLayoutParams params;
			
			private int limite_x_min;
			private int limite_x_max;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getRawX();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startx = x;
					// The limits bound both the finger position and the resulting margin.
					limite_x_min = (int)mActivity.getResources().getDimension(R.dimen.dual_user_divide_layout_x_min); 
					limite_x_max = (int)mActivity.getResources().getDimension(R.dimen.dual_user_divide_layout_x_max);
					
					CameraLog.i(TAG,"[DualRecord] [DUAL] mDividingTouchListener : ACTION_DOWN : mDivideLayout : limite_x_min : " + limite_x_min + " limite_x_max : " + limite_x_max);
					mDivideTopBtn.setImageResource(R.drawable.camera_userdivide_knob_top_press);
					
					params = (ViewGroup.MarginLayoutParams) mDivideLayout.getLayoutParams();
					lX = params.leftMargin;

					CameraLog.i(TAG,"[DualRecord] [DUAL] mDividingTouchListener : ACTION_DOWN : leftMargin : " + params.leftMargin);
					break;

				case MotionEvent.ACTION_MOVE:			
					// Moves with the finger outside the limits are ignored completely.
					if(x < limite_x_min || x > limite_x_max) {
						break;
					}
					
					// The delta is positive toward the left and is taken from the down point, so
					// moveDivideLayout always starts from the margin saved at down.
					float deltaX = startx - x;
					moveDivideLayout(lX, deltaX, limite_x_min, limite_x_max);
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mDivideTopBtn.setImageResource(R.drawable.camera_userdivide_knob_top_nor);
					break;
				}
				return true;
			}

		};
			
	
	
	/**
	 * Swaps which camera is in the main position, if the feature is supported. mLock blocks a
	 * second swap until CLICK_DELAY_TIME arrives 300 ms later.
	 */
	protected void switchCamera() {
		if(!CameraFeatures.IsSupportedDualCameraRecordingSwitch()) return ;
		CameraLog.i(TAG, "switchCamera()");
		if(mLock == false){
			mLock = true;
			if(mDualPreview != null){
				 // Positions alternate between 0 and 1, and the device follows the renderer's new
				 // value.
				 int index = mDualPreview.getMainPosition() == 0? 1 : 0;
				 mDualPreview.setMainPosition(index);
				 mDualDevice.setMainPosition(mDualPreview.getMainPosition());

	        }
			 mHandler.sendEmptyMessageDelayed(CLICK_DELAY_TIME, 300);
		 }
	}

	public void moveFloatingLayout(int leftmargin, int topmargin, float deltaX, float deltaY) {
		// Margins are the down-time margins minus the deltas, so left 100 with deltaX 40 gives 60.
		// The view is hidden while moving, and the new margins are kept for SetStatusForPreview.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mFloatingLayout.getLayoutParams();
		params.leftMargin = leftmargin - (int)deltaX; //params.leftmargin - deltaX
		params.topMargin = topmargin - (int)deltaY; //params.topmargin - deltaY
		mFloatingLayout.setLayoutParams(params);	

		mFloatingLayout.setVisibility(View.INVISIBLE);
		mFloatingLayout_leftMargin = params.leftMargin;
		mFloatingLayout_topMargin = params.topMargin;
	}

	
	
	public void moveDivideLayout(int leftmargin, float deltaX, int x_min, int x_max) {
		// add Limit condition

		int tmpMargin = leftmargin - (int)deltaX;
		// The margin is applied only when it stays within the limits: margin 300, delta 50 and
		// limits 100 to 400 give 250; a delta of 250 would give 50 and is ignored.
		if(tmpMargin >= x_min && tmpMargin <= x_max){
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mDivideLayout.getLayoutParams();
			params.leftMargin = tmpMargin; //params.leftmargin - deltaX
			CameraLog.v(TAG,"[DuaRecord] [DUAL] moveDivideLayout : leftMargin : " + params.leftMargin);
			mDivideLayout.setLayoutParams(params);
			mDivideLayout_leftMargin = params.leftMargin;
		}
		
	
	}
	
	public void initFloatingLayout(int upperPreviewWidth, int upperPreviewHeight)
	{
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mFloatingLayout.getLayoutParams();
	
		// Height follows the upper preview's aspect ratio: a width of 300 for a 640x480 preview
		// gives 300 * 0.75 = 225.
		float PreviewRatio = ((float)upperPreviewHeight / (float)upperPreviewWidth);

		params.height = (int)(params.width * PreviewRatio);
		
		CameraLog.i(TAG,"[DualRecord] initFloatingLayout(" + upperPreviewWidth + ", "+ upperPreviewHeight + ") ");
		CameraLog.i(TAG,"[DualRecord] params.width = " + params.width + ", params.height = " + params.height+ ") ");
		
	
		mFloatingLayout.setLayoutParams(params);
	}

	/**
	 * Returns true when the point is within 200 px of the left edge, within 250 px of the
	 * preview's right end, or outside the preview bounds; resizing happens only when it returns
	 * false.
	 */
	public boolean notUsedDualPreviewArea(int px_position,
			int py_position) {

		boolean not_in_dual_preview_area = true;
		int X_MINIMUM_TOUCH_AREA = 200;
		
		int RESIZE_THUM_REGION = 250;
		int PREVIEW_REGION_LEFT = mPreviewFrameLayout.getLeft(); 
		int PREVIEW_REGION_RIGHT = mPreviewFrameLayout.getRight();
		int PREVIEW_REGION_TOP = mPreviewFrameLayout.getTop();
		int PREVIEW_REGION_BOTTOM = mPreviewFrameLayout.getBottom();
	
		CameraLog.i(TAG,"notUsedSpotFocusArea " + px_position + " , " + py_position);
		
		if(px_position < X_MINIMUM_TOUCH_AREA || 
		   px_position > mPreviewFrameLayout.getWidth() - RESIZE_THUM_REGION ) {
			CameraLog.i(TAG,"[DualRecord] [DUAL] First If True");
		} 
		else if (px_position < PREVIEW_REGION_LEFT ||  px_position > PREVIEW_REGION_RIGHT)
		{
			CameraLog.i(TAG,"[DualRecord] [DUAL] Second If True");
		}
		else if (py_position < PREVIEW_REGION_TOP ||  py_position > PREVIEW_REGION_BOTTOM)
		{
			CameraLog.i(TAG,"[DualRecord] [DUAL] Third If True");
		}
		else 
		{
			not_in_dual_preview_area =false;
		}
		
		return not_in_dual_preview_area;
	}
	
	
	
	/**
	 * Resizes the floating view from a width delta, keeping it square and between 20% and 50% of
	 * the screen width. Nothing changes while the view is inactive.
	 */
	public void resizeFloatingLayout( float deltaWidth, float deltaHeight) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mFloatingLayout.getLayoutParams();
		
		double x = params.width;
		double y = params.height;
		mUpperRatio = 1;
		boolean resizeBlocked = false;
		CameraLog.i(TAG,"params.X : " + x + " params.Y : " + y  + " deltaW : " + deltaWidth + " deltaH : " + deltaHeight);
		CameraLog.i(TAG,"mAspectRatio : " + mUpperRatio + "  x / y  : " + x / y);
     			
     	if(mFloatingLayout_setActive == false)
     	{
     		CameraLog.w(TAG,"[DualRecord] [DUAL] resizeFloatingLayout() : return");
     		return;
     	}
     	else
     	{
     		//resize limit is half of screen width
	     	float RESIZE_UPPER_BOUND_WIDTH = (mActivity.getResources().getConfiguration().screenWidthDp
						* mActivity.getResources().getDisplayMetrics().density) * 0.5f;
					// The bounds come from screenWidthDp times density: 360 dp at density 3 gives
					// 1080 px, so the width stays between 216 and 540 px.
					float RESIZE_UPPER_BOUND_HEIGHT = (float) (RESIZE_UPPER_BOUND_WIDTH / mUpperRatio);
					
					float RESIZE_LOWER_BOUND_WIDTH = (mActivity.getResources().getConfiguration().screenWidthDp
							* mActivity.getResources().getDisplayMetrics().density) * 0.2f;
					float RESIZE_LOWER_BOUND_HEIGHT = (float) (RESIZE_LOWER_BOUND_WIDTH / mUpperRatio);
					
					// The new width is the old width plus the delta, truncated to int, and the
					// height follows from the ratio.
					x = (int) ((float)x + deltaWidth);
					y = (int) ((float)x / mUpperRatio);
					
					int ScreenW = mActivity.getResources().getDisplayMetrics().widthPixels;
	     			int ScreenH = mActivity.getResources().getDisplayMetrics().heightPixels;
	     			
					// A height below 50 dp is raised to 50 dp and the width is recomputed from it.
					if(((int)(y / mActivity.getResources().getDisplayMetrics().density) < IMAGE_MINIMUM_WIDTH)) {
						y = (int) (IMAGE_MINIMUM_HEIGHT * mActivity.getResources().getDisplayMetrics().density);
						x = (int) ((float) y * mUpperRatio);
					}
					
					if(x >= RESIZE_UPPER_BOUND_WIDTH)
					{
						x = (int) RESIZE_UPPER_BOUND_WIDTH;
						y = (int) ((float)x / mUpperRatio);
					}
					if(y >= RESIZE_UPPER_BOUND_HEIGHT)
					{
						y = (int) RESIZE_UPPER_BOUND_HEIGHT;
						x = (int) ((float)y * mUpperRatio);
					}
					if(x <= RESIZE_LOWER_BOUND_WIDTH)
					{
						x = (int) RESIZE_LOWER_BOUND_WIDTH;
						y = (int) ((float)x / mUpperRatio);
					}
					if(y <= RESIZE_LOWER_BOUND_HEIGHT)
					{
						y = (int) RESIZE_LOWER_BOUND_HEIGHT;
						x = (int) ((float)y * mUpperRatio);
					}
					// block resizing for overlap between tools layout
					if( (mFloatingLayout.getLeft() < 0) && (mFloatingLayout.getRight() < x/3 + FLOATING_AREA_H_OFFSET) && ((int)x < mOldFloatingWidth))// < menu layout's left boundary 
					{
						resizeBlocked  = true;
					}
					if( (mFloatingLayout.getTop() < 0) && (mFloatingLayout.getBottom() < y/3)&& ((int)x < mOldFloatingWidth))// menu layout's top boundary
					{
						resizeBlocked = true;					
					}
					if((mFloatingLayout.getRight() > ScreenW) && (mFloatingLayout.getLeft() > ScreenW - (x/3) + FLOATING_AREA_H_OFFSET) && ((int)x < mOldFloatingWidth) )//menu layout's right boundary
					{
						resizeBlocked = true;				
					}
					if( (mFloatingLayout.getBottom() > ScreenH) && (mFloatingLayout.getTop() > ScreenH - (y/3)) && ((int)x < mOldFloatingWidth))//menu layout's bottom boundary
					{
						resizeBlocked = true;					
					}				
					// Shrinking is blocked when the view already sticks out past a screen edge by
					// more than a third of its new size (plus FLOATING_AREA_H_OFFSET
					// horizontally). Otherwise the new size is applied and remembered.
					if( resizeBlocked == false)
					{
						params.width = (int) x;
						params.height = (int) y;
						mFloatingLayout.setLayoutParams(params);	
						mOldFloatingWidth = (int) x;
						mFloatingLayout_width = params.width;
						mFloatingLayout_height = params.height;
					}
						
     	}
     	// The frame shows the touch outline while resizing; the handles restore the normal outline
     	// on release.
     	mFloatingFrame.setBackgroundResource(R.drawable.edit_line_touch);
		
	}
	
	public void setRecordingOrientation(int parentOrientation) {
		// Used as the recorder's orientationHint, for the flip choice and for the slide animation
		// angle.
		mOrientationHint = parentOrientation;
		CameraLog.i(TAG, "setRecordingOrientation mOrientationHint:" + mOrientationHint);
	}

	/**
	 * Sets the recorder's inputRegion to a quad built from the corners of the unit square, listed
	 * as br, tr, bl, tl. Does nothing once recording (state 4) or without a graph runner.
	 */
	private void setRecordingOrientation() {
		if(mAppData.GetEffectsState() == 4 || mRunner == null) return;
		Point bl = new Point(0, 0);
	    Point br = new Point(1, 0);
	    Point tl = new Point(0, 1);
	    Point tr = new Point(1, 1);   
	    Quad recordingRegion;
	    if(CameraSettings.GetCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK) {
	    	recordingRegion = new Quad(br, tr, bl, tl);
	    } else {
	    	recordingRegion = new Quad(br, tr, bl, tl);
	    }
	    Filter recorder = mRunner.getGraph().getFilter("recorder");
	    recorder.setInputValue("inputRegion", recordingRegion);
	}
	 /**
	  * Updates the compensation used by snapshots. The switch icon is rotated only on the first
	  * call after each layout inflate.
	  */
	 public void SetOrientationChanged(int orientation){
	        mOrientationCompensation = orientation;
	        if(RlSwitchIcon != null && mSetSwitchIconOrientation == false){
		        mSetSwitchIconOrientation = true;
		        RlSwitchIcon.setOrientation(this.mOrientationCompensation);
	        }
	    }
	/**
	 * Volume keys zoom (by 6 zoom units per press) when the layout's volume setting is 1. The
	 * result is true in every case.
	 */
	public boolean _OnKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = true;
        if(mActivity.IsInCameraApp() == true) {
    		switch (keyCode) {
    		case KeyEvent.KEYCODE_VOLUME_UP:
    	    	CameraLog.d(TAG, "_OnKeyDown event.getSource() ? " + event.getSource());
				if(event.getSource() == 32)
					bReturn = true;
    			if(mRecordLayoutControl.IsVolumeKeyWhat() == 1){
    				_SetZoomControl(0, 3);
    				bReturn = true;
    			}
    	        break;
    		case KeyEvent.KEYCODE_VOLUME_DOWN:
    	    	CameraLog.d(TAG, "_OnKeyDown event.getSource() ? " + event.getSource());
				if(event.getSource() == 32)
					bReturn = true;
    			if(mRecordLayoutControl.IsVolumeKeyWhat() == 1){
    				_SetZoomControl(1, 3);
    				bReturn = true;
    			}
    			break;
    		}
        } 
        return bReturn;
	}
	/**
	 * Handles back, the centre key, the volume keys and key 255 while in the camera app; other
	 * keys return false.
	 */
	public boolean _OnKeyUp(int keyCode, KeyEvent event) {
		boolean bReturn = false;
        if(mActivity.IsInCameraApp() == true) {
			switch(keyCode) {
			// The result of OnBackPressed is ignored and the key is reported as handled.
			case KeyEvent.KEYCODE_BACK:
				OnBackPressed();
				bReturn = true;
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// The centre key takes a snapshot only in secure camera mode, on the first press
				// rather than a repeat, and when _IsVTouchEnabled is true.
				if(Util.getSecureCamera() && event.getRepeatCount() == 0 && mRecordLayoutControl._IsVTouchEnabled()){
					_TakeLiveSnapshot();
				}
				bReturn = true;
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				CameraLog.d(TAG, "OnKeyUp event.getSource() ? " + event.getSource());
				// Volume events from input source 32 are consumed without action.
				if(event.getSource() == 32){
					return true;
				}
				// Volume up: settings -1 and 0 take a snapshot, and 1 zooms in.
				if(mRecordLayoutControl.IsVolumeKeyWhat() == -1 || mRecordLayoutControl.IsVolumeKeyWhat() == 0)
				{
					_TakeLiveSnapshot();
				}
				else if(mRecordLayoutControl.IsVolumeKeyWhat() == 1)
				{
					_SetZoomControl(0, 3);
				}
				bReturn = true;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:	
				CameraLog.d(TAG, "OnKeyUp event.getSource() ? " + event.getSource());
				if(event.getSource() == 32){
					return true;
				}
				// Volume down: -1 takes a snapshot, 0 toggles pause where supported (after the
				// start is confirmed) or else stops and keeps the file, and 1 zooms out.
				if(mRecordLayoutControl.IsVolumeKeyWhat() == -1)
				{
					_TakeLiveSnapshot();
				}
				else if(mRecordLayoutControl.IsVolumeKeyWhat() == 0)
				{
					if (CameraFeatures.IsSupportedRecordingPause()) {
						if (recordStartdone == true) {
							_PauseVideoRecording();
							mRecordLayoutControl._ChangeShutterButtonResource(mRecordLayoutControl.getRecordingState());
			    			mRecordLayoutControl._UpdateRecordingIcon(mRecordLayoutControl.getRecordingState());
						}
					} else {
						if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS)
								_StopVideoRecording(true);
					}						
				}
				else if(mRecordLayoutControl.IsVolumeKeyWhat() == 1)
				{
					_SetZoomControl(1, 3);
				}
				bReturn = true;
				break;
			case 255:
				// Key 255 takes a snapshot on the first press when _IsVTouchEnabled is true.
				if(event.getRepeatCount() == 0 && mRecordLayoutControl._IsVTouchEnabled()){
					_TakeLiveSnapshot();
				}
				bReturn = true;
				break;
			}
        }
		return bReturn; 
	}

	private void _GetLocation() {
		location = mAppData.GetLocation();
	}
	
	/**
	 * Finds the preview frame, applies the preview aspect ratio, and registers the frame for
	 * single-tap handling.
	 */
	protected void _InitializeMiscControls() {
		CameraLog.i(TAG, "_InitializeMiscControls()");
        mPreviewFrameLayout = (PreviewFrameLayout) mActivity.findViewById(R.id.frame);

        // 1920x1080 gives a ratio of about 1.78.
        if (iPreviewWidth > 0 && iPreviewHeight > 0)
            mPreviewFrameLayout.setAspectRatio(((double)iPreviewWidth)/iPreviewHeight);
		mActivity.setSingleTapUpListener(mPreviewFrameLayout);
	}

	public void setFocusCallback(boolean value) {
		// Stores the focus result and stops the focus indicator on the layout control.
		CameraLog.i(TAG, "setFocusCallback focused:" + value);
		mAppData.setFocusResult(value);
		mRecordLayoutControl.FocusStop(1);
	}

	/**
	 * Active means fully opaque and resizable, inactive means fully transparent; the layout
	 * control is told about the new state.
	 */
	private void SetFloatingViewActive(boolean active) {
		if (active) {
			mFloatingLayout.setAlpha(1.0f);
			mFloatingLayout_setActive = true;
		} else {
			mFloatingLayout.setAlpha(0.0f);
			mFloatingLayout_setActive = false;
		}
		if (!Util.checkNull(GetLayoutControlObject())) {
			((DualRecordLayoutControl) GetLayoutControlObject()).SetDualCameraFloatingViewActive(mFloatingLayout_setActive);
		}
	}

	private void StopDualContainer() {
		// Forwards the stop to the layout control when one exists.
		if (!Util.checkNull(GetLayoutControlObject())) {
			((DualRecordLayoutControl) GetLayoutControlObject()).StopDualContainer();
		}
	}

	/**
	 * Detaches every touch and layout listener from the overlay views and drops the renderer; the
	 * views must already have been bound by _InflateModuleLayout_Record.
	 */
	private void releaseDualLayoutListeners() {
		CameraLog.i(TAG, "[DualRecord] [DUAL] releaseDualLayoutListeners()");
		mDualPreview = null;
		mResizeBtn11.setOnTouchListener(null);
		mResizeBtn12.setOnTouchListener(null);
		mResizeBtn21.setOnTouchListener(null);
		mResizeBtn22.setOnTouchListener(null);
		mFloatingLayout.setOnTouchListener(null);
		mFloatingLayout.removeOnLayoutChangeListener(mLayoutChangeListener);
		mDivideLayout.setOnTouchListener(null);
		mDivideLayout.removeOnLayoutChangeListener(mDivideLayoutChangeListener);
	}

	public interface Listener {
		/**
		 * onMediaSoundPlay receives 2 when recording starts and 3 when a paused session stops.
		 */
		void RecordingComplete();

		void onMediaSoundPlay(int soundKind);
	}

}
