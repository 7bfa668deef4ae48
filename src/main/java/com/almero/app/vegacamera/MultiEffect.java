/*
 * Runs a camera mode that shows the live preview through a grid of effect filters and can switch
 * into recording one chosen effect to video. _StartPreview sizes the screen nail, builds a
 * MultiEffectRenderer on the nail's SurfaceTexture and points the camera at the renderer's input
 * texture; each camera frame then posts doProcessing to the UI thread. Grid taps, flings and
 * toggles change mPageNum, mFSIndex and mIsFullScreen, which are saved per camera in AppData so
 * _getStaticData can restore them. SetOperHandler(12) hands the preview to a filter-framework
 * graph and the layout to an EffectsRecorder, and the runner-done and texture-source callbacks,
 * locked on this object, reconnect the camera and restore the grid when recording ends.
 */
package com.almero.app.vegacamera;

import android.filterfw.GraphEnvironment;
import android.filterfw.core.GLEnvironment;
import android.filterfw.core.GraphRunner;
import android.filterpacks.videosink.MediaEncoderFilter3;
import android.filterpacks.videosrc.SurfaceTextureSource;
import android.graphics.SurfaceTexture;
import android.hardware.Camera.Parameters;
import android.media.CamcorderProfile;
import android.media.MediaActionSound;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.vegacamera.bridge.CameraScreenNail;
import com.almero.app.vegacamera.bridge.glui.GLRootView;
import com.almero.app.vegacamera.capture.ImpleMultiEffectCapture;
import com.almero.app.vegacamera.controller.MultiEffectLayoutControl;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.multieffect.MultiEffectRenderer;
import com.almero.app.vegacamera.multieffect.PreviewFilter;
import com.almero.app.vegacamera.multieffect.PreviewFilterData;
import com.almero.app.vegacamera.multieffect.PreviewInfo;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.ui.RotateProgressDialog;
import com.almero.app.vegacamera.util.AudioManagerImpl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.video.EffectsRecorder;

import java.io.IOException;

/**
 * Builds on Photo for camera handling, takes camera frames through onFrameAvailable and recorder
 * notifications through the EffectsRecorder.EffectsListener callbacks.
 */
public class MultiEffect extends Photo implements SurfaceTexture.OnFrameAvailableListener, EffectsRecorder.EffectsListener {
	
	private static final String TAG = "MultiEffect";
	
	/**
	 * Active layout controller returned by GetLayoutControlObject; while recording it is the
	 * recorder's controller and the grid controller is parked in mTempEffectLayoutControl until a
	 * stop or done callback moves it back.
	 */
	private ILayoutControl mMultiEffectLayoutControl = null;
	private ILayoutControl mTempEffectLayoutControl  = null;
	/**
	 * Save-progress dialog; nulled on dismiss, so the next _ShowMultiEffectDialog creates a new
	 * one.
	 */
	private RotateProgressDialog mMultiEffectDialog = null;
	/**
	 * Renderer that draws the filter grid; null whenever preview is stopped and after recording
	 * has been started.
	 */
	private MultiEffectRenderer mMultiEffectEngine = null;

	private EffectsRecorder mEffectsRecorder = null;
	/**
	 * Texture acquired from the screen nail that the renderer draws into; released together with
	 * the screen nail in _StopMultiEffectEngine.
	 */
	private SurfaceTexture mSurfaceTexture = null;
	/**
	 * Renderer's input texture that the camera previews into; this object is its frame listener.
	 */
	private SurfaceTexture mCameraTexture = null;
	
	private PreviewInfo mPreviewInfo;
	private CameraScreenNail screenNail;
	/**
	 * Nine filter slots filled by PreviewInfo.getPageInfo for the current page and handed to the
	 * renderer through setFragData.
	 */
	private PreviewFilter[] mFilter = new PreviewFilter[9];
	
	private GraphEnvironment mGraphEnv = null;
	private int mGraphId;
	/**
	 * Current graph runner; mOldRunner keeps the previous one so onRunnerDone can tear down its
	 * graph once it stops.
	 */
	private GraphRunner mRunner = null;
	private GraphRunner mOldRunner = null;
	
	/**
	 * Recording profile set by _GetDesiredPreviewSize; _StartEffectsPreview throws if it is still
	 * null.
	 */
	private CamcorderProfile mProfile = null;	
	private Runnable mOnFrameAvailableRunnable;
	private MediaActionSound mMediaActionSound = null;
	
	private GestureDetector mGestureDetector;
	private boolean mIsFullScreen;
	/**
	 * Current grid page, kept to 0 or 1 by _setSwitchLeft and _setSwitchRight.
	 */
	private int mPageNum; 
	/**
	 * Renderer order index of the filter shown full screen or selected for capture.
	 */
	private int mFSIndex; 
	
	/**
	 * A fling must cover at least SWIPE_MIN_OFF_PATH pixels along the swipe axis, more than
	 * SWIPE_MIN_DISTANCE in one direction, and exceed SWIPE_THRESHOLD_VELOCITY pixels per second
	 * to change page.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MIN_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	
	/**
	 * Set by the recorder's stop callback when a recording finishes.
	 */
	protected boolean bSkipFlingAfterRecord;
	
	/**
	 * Slide directions expressed as angles, passed to whichSlide and on to the page indicator.
	 */
	public static final int SLIDE_DOWN = 0;
	public static final int SLIDE_LEFT = 90;
	public static final int SLIDE_RIGHT = 270;
	public static final int SLIDE_UP = 180;
	
	/**
	 * Guards against inflating the grid layout twice; cleared when recording removes that view or
	 * when pausing in shot mode.
	 */
	private boolean isInflated = false;
	
	/**
	 * Last rounded device orientation, -1 until the first event, fed back into
	 * Util.RoundOrientation so rounding can depend on the previous value.
	 */
	private int iOrientation = -1;
	/**
	 * Preview and recording sizes copied from the recording profile; _InitializeEffect may swap
	 * the preview pair for rotated orientations.
	 */
	private int iPreviewWidth = 0;
	private int iPreviewHeight = 0;
	private int iRecordingWidth = 0;
	private int iRecordingHeight = 0;	
	
	/**
	 * Always reports low magnification for this mode.
	 */
	protected boolean _IsLowMagnification() {
		return true;
	}
	
	/**
	 * The flag is set even if the layout was already inflated, so repeated resumes do not stack a
	 * second grid layout into the root view.
	 */
	protected void _InflateModuleLayout() {
		if(!isInflated) {
			mActivity.getLayoutInflater().inflate(R.layout.multieffect, (ViewGroup) mRootView);
		}
		
		isInflated = true;
	}
	
	/**
	 * Audio focus is dropped at once, then preview is stopped before the camera is closed.
	 */
	@Override
	protected void OnVideoPause() {
		AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(0);
		_StopPreview();
		_CloseCamera();
	}
	
	/**
	 * Call state reaches the recorder only while one exists; with no recording it is just logged.
	 */
	public void onCallStateChanged(final int state) {
		CameraLog.d(TAG, "onCallStateChanged() " + state);
		if(!Util.checkNull(mEffectsRecorder)) {
			mEffectsRecorder.onCallStateChanged(state);
		}
	}
	
	protected void _UpdateCameraParametersFLASH(final Parameters param) {	
		super._UpdateCameraParametersFLASH(param);
	}
	
	/**
	 * In shot mode (recording) the recorder is paused and released first and the inflate flag
	 * cleared, because recording removed the grid view. A pending capture is stopped and the
	 * layout told it finished, the dialog and sounds are released, then Photo's pause runs before
	 * the renderer and its textures are freed.
	 */
	@Override
	public void OnPause() {
		CameraLog.i(TAG, "[MultiEffect] OnPause");
		if(GetShotMode()) {
			if(mEffectsRecorder != null) {
				mEffectsRecorder.OnPause();
			}
			_ReleaseEffectsRecorder();
			isInflated = false;
		}
		if(mCapture != null && mCapture instanceof ImpleMultiEffectCapture) {
			mCapture.onStop();
			GetLayoutControlObject().onCaptureComplete();
		}
		_DismissMultiEffectDialog();
		
		if(null != mMediaActionSound) {
			try {
				mMediaActionSound.release();
				mMediaActionSound = null;
			} catch (NoClassDefFoundError e) {
				throw new RuntimeException(e);
			}
		}
		
		super.OnPause();
		_StopMultiEffectEngine();
		mEffectsRecorder = null;
	}
	
	/**
	 * Runs once the first preview frame arrives: marks the grid as ready, creates the gesture
	 * detector that DispatchTouchE feeds, and redraws the layout from the saved page, index and
	 * full-screen flag.
	 */
	protected void _CameaAfterPreviewDone() {
		((MultiEffectLayoutControl) mMultiEffectLayoutControl).SetMultiEffectPreviewDone();
		mGestureDetector = new GestureDetector(mActivity, mGestureListener);
		_RefreshScreenLayout();
	}
	
	/**
	 * Pushes the grid cell for mFSIndex, the filter name list, the full-screen state and the page
	 * indicator to the layout; _SetFullScreenModeData also saves the state back to AppData.
	 */
	private void _RefreshScreenLayout() {
		((MultiEffectLayoutControl) mMultiEffectLayoutControl).InitDataSetLayout( //init grid view
				mMultiEffectEngine.getGridByOrderIndex( mFSIndex ),
				mIsFullScreen, mPageNum);
		((MultiEffectLayoutControl) mMultiEffectLayoutControl).SetFilterName(mMultiEffectEngine.getOrderByGridName()); //init filter name array
		_SetFullScreenModeData(mIsFullScreen); //init filter orders
		((MultiEffectLayoutControl) mMultiEffectLayoutControl).SetChangePageIndicator(mPageNum); //init page indicator
	}
	
	protected void _StartPreview() {
		CameraLog.i(TAG, "[MultiEffect] _StartPreview");
		
		// A running preview is stopped before callbacks and parameters are reapplied.
		if(mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED) {
			_StopPreview();
		}
		
		int iCameraDisplayOrientation = Util.GetDisplayOrientation(0, GetCameraId());
		
		_SetAutoFocusCallback();
		_SetOneShotPreviewCallBack();
		_SetPreviewCallBack();
		_SetCameraParameters(-1L);
		_SetDisplayOrientation();
		
		// _StopMultiEffectEngine nulls the renderer, so the block below always builds a new one
		// against a fresh screen-nail texture.
		if(mMultiEffectEngine != null) {
			_StopMultiEffectEngine();
		}
		
		double _PreviewWidth = mAppData.GetParam().getPreviewSize().width;
		double _PreviewHeight = mAppData.GetParam().getPreviewSize().height;
		
		// A zero preview size shows an error and finishes; the device state is left untouched.
		if(_PreviewWidth == 0 || _PreviewHeight == 0) {
			CameraLog.e(TAG, "_StartPreview() _PreviewWidth or _PreviewHeight is 0");
			_ShowErrorAndFinish(101, 0);
			
		} else {
			
			// Screen size is taken as landscape, the longer side as width, to match the preview
			// size which is compared in the same orientation.
			double _ScreenWidth  = (double) Math.max(Util.GetDeviceWidth(mActivity), Util.GetDeviceHeight(mActivity));
			double _ScreenHeight = (double) Math.min(Util.GetDeviceWidth(mActivity), Util.GetDeviceHeight(mActivity));
			
			double _WidthScale = (double) ( _ScreenWidth / _PreviewWidth );
			double _HeightScale = (double) ( _ScreenHeight / _PreviewHeight );
			
			// Fit preview inside the screen, capped at 4x. For a 1920x1080 screen and 640x480
			// preview the scales are 3.0 and 2.25, so the target is 1440x1080; a 320x240 preview
			// gives 6.0 and 4.5, capped to 4.0, so 1280x960.
			double _ScaleFactor = Math.min(_WidthScale, _HeightScale);
			double _CurrentScaleFactor = Math.min(_ScaleFactor, 4.0f); //4.0f : MAX Scale
			
			int _TargetWidth = (int) (_PreviewWidth * _CurrentScaleFactor);
			int _TargetHeight = (int) (_PreviewHeight * _CurrentScaleFactor);
			
			screenNail = (CameraScreenNail) mActivity.mCameraScreenNail;
			
			// For 90 or 270 degree camera orientation the nail size is swapped so it matches the
			// rotated frames.
			if(iCameraDisplayOrientation % 180 == 0) {
				screenNail.setSize(_TargetWidth, _TargetHeight);
			} else {
				screenNail.setSize(_TargetHeight, _TargetWidth);
			}
			
			
			if(mMultiEffectEngine == null) {
	
				mActivity.NotifyScreenNailChanged();
				screenNail.acquireSurfaceTexture();
				
				mSurfaceTexture = screenNail.getSurfaceTexture();
				
				// Without a nail texture the method returns before starting preview, so the device
				// state is not set to active.
				if (mSurfaceTexture == null) {
					return;
				}
				
				// Uses the same lock as the runner-done and source-ready callbacks, so they cannot
				// see a half-built renderer.
				synchronized (this) {
					CameraLog.i(TAG, "[MultiEffect] _StartPreview Engine");
					
					// Saved page, index and full-screen flag for the current camera are reloaded
					// before the renderer is built with them.
					_getStaticData();
					mMultiEffectEngine = new MultiEffectRenderer(mSurfaceTexture,mActivity, screenNail.getWidth(), screenNail.getHeight());
				
					mMultiEffectEngine.setFlag(mIsFullScreen, mFSIndex); //set fullscreen or not, set order
					// Filters for the saved page must be loaded into mFilter and handed over
					// before InitEGLData builds the renderer's arrays.
					mPreviewInfo.getPageInfo(mFilter, mPageNum);
					mMultiEffectEngine.setFragData(mFilter); //init filter
					mMultiEffectEngine.InitEGLData(); //init arrays
					
					mCameraTexture = mMultiEffectEngine.getInputSurfaceTexture();
					if (mCameraTexture == null) {
						return;
					}
					// From here on each camera frame calls onFrameAvailable.
					mCameraTexture.setOnFrameAvailableListener(this);
		
					mAppData.GetDevice().setDisplayOrientation(iCameraDisplayOrientation);
					mAppData.GetDevice().setPreviewTextureAsync(mCameraTexture);
				}
			}
			
			// Preview is not started while the activity is paused; any failure closes the camera
			// before rethrowing.
			try {
				if (!mActivity.mPaused) {
					mAppData.GetDevice().startPreviewAsync();
				}
			} catch(Throwable ex) {
				_CloseCamera();
				throw new RuntimeException("startPreview failed", ex);
			}
			
			// Sound loading also resets the effects state to 0, and a new GraphEnvironment is
			// created with no runner yet.
			_InitializeEffectsSounds();
			_InitializeFilterFramework();
			
			mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
		}
		
		
	}
	
	/**
	 * Builds the grid controller only once, using the saved full-screen flag, then recreates the
	 * frame runnable, PreviewInfo and grid click listener on each call.
	 */
	protected void _CreateLayoutInstance() {
		CameraLog.i(TAG, "[MultiEffect] _CreateLayoutInstance()");
		
		if(mMultiEffectLayoutControl == null) {
			_getStaticData();
			mMultiEffectLayoutControl = new MultiEffectLayoutControl(mActivity,mIsFullScreen);
		}
		
		if(Util.checkNull(mCameraPInterface)) {
			_SetPramInterface(this);
		}
		
		// Runs on the UI thread for each posted frame; the paused and null checks make frames
		// posted just before a stop do nothing.
		mOnFrameAvailableRunnable = new Runnable() {
			
			public void run() {
				
				if(!mActivity.mPaused && mMultiEffectEngine != null) {
					mMultiEffectEngine.doProcessing();
				}
				
			}
		};
		
		GetLayoutControlObject().Init(mAppData, mCameraPInterface);
		
		mPreviewInfo = new PreviewInfo(mActivity);
		
		((MultiEffectLayoutControl) mMultiEffectLayoutControl).setonGridItemClickListener(new MultiEffectLayoutControl.IGridonItemClickListener() {
			
			// Turns the tapped cell into the full-screen filter. A cell whose renderer order is 0,
			// the live preview cell, instead returns to grid mode on page 0 with that cell's order
			// selected. The return value tells the layout whether that preview cell was chosen.
			public boolean onGridClick(int itemPosition) {
				boolean is_prev_mode = false;
				
				mFSIndex = mMultiEffectEngine.getOrderByGridIndex(itemPosition);
				_SetFullScreenModeData(true);
				
				if(mMultiEffectEngine.getOrder() != 0) {

					if(GetOrientation() == 90 || GetOrientation() == 270) {
						whichSlide(SLIDE_DOWN, true);
					} else {
						whichSlide(SLIDE_LEFT, false);
					}
					
				} else { //preview clicked 
					mFSIndex = mMultiEffectEngine.getOrderByGridIndex(0);
					mPageNum = 0;
					_SetFullScreenModeData(false);
					((MultiEffectLayoutControl) mMultiEffectLayoutControl).chagnetoModeNormal();
					is_prev_mode = true;
				}
				
				return is_prev_mode;
			}
			
			// A shutter tap on a cell selects that cell's filter but stays in grid mode.
			public void onGridDirectShutterClick(int itemPosition) {
				mFSIndex = mMultiEffectEngine.getOrderByGridIndex(itemPosition);
				_SetFullScreenModeData(false);
			}
		});
	
	}
	
	@Override
	protected ILayoutControl GetLayoutControlObject() {
		return mMultiEffectLayoutControl;
	}

	@Override
	protected void ReleaseLayoutControlObject() {
		mMultiEffectLayoutControl = null;
	}

	/**
	 * HDR is kept off in this mode.
	 */
	@Override
	protected void _UpdateCameraParametersHDR(final Parameters param){
		param.set("almero-hdr", "off");
	}
	
	@Override
	protected void _UpdateCameraParametersBurst(final Parameters param){
		param.set("snapshot-burst-num", "0");
	}

	/**
	 * The capture object is created once and reused; the dialog is shown before capturing so it is
	 * visible while onCaptureComplete is pending, which dismisses it.
	 */
	@Override
	public void OperCapture(int flag, final int style) {
		
		AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusOper();
		
		if(Util.checkNull(mCapture)) {
			mCapture = new ImpleMultiEffectCapture(mActivity, this, mAppData, flag);
			mCapture.setListener(this);
		}
		
		_ShowMultiEffectDialog();
		mCapture.onCapture();
	}

	@Override
	protected boolean _RunIplEffect() {
		return false;
	}

	/**
	 * ZSL is enabled only when the camera reports zsl-values; starting a recording turns it back
	 * off.
	 */
	@Override
	protected void _UpdateCameraParametersZSL(final Parameters param) {
		if (param.get("zsl-values") != null) {
			CameraLog.i(TAG, "[MultiEffect] set zsl mode");
			param.set("camera-mode", 1);
			param.set("zsl", "on");	
		}
		
	}
	/**
	 * Color tone is always forced to none here.
	 */
	@Override
	protected void _UpdateCameraParametersColorEffect(final Parameters param) {
		String colorTone = "none";
		CameraLog.w(TAG, "MultiEffect mode, color tone is not set param(value is " + colorTone + ")");
		param.setColorEffect(colorTone);
	}
	
	protected void _UpdateCameraParametersIPLEffects(final Parameters param) {
		mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-off");
	}
	
	@Override
	protected void _UpdateCameraParametersColorExtract(final Parameters param){
		mAppData.GetParam().set("almero-colorextraction", "off");
	}

	/**
	 * Camera frames are handed to the UI thread through mOnFrameAvailableRunnable; frames are
	 * dropped when there is no renderer, the activity is paused or the GL root view is not
	 * visible.
	 */
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		if(mMultiEffectEngine != null) {
			// skip frames while the GL root view is hidden
			if (!mActivity.mPaused && ((GLRootView)mActivity.getGLRoot()).getVisibility() == View.VISIBLE) {
				mActivity.runOnUiThread(mOnFrameAvailableRunnable);
			}
		}
	}
	
	/**
	 * After a capture: go to quick view, release audio focus with a 2000 delay argument, notify
	 * the layout, close the dialog, refresh storage, then restore autofocus callback, focus mode
	 * and focus indicator.
	 */
	public void onCaptureComplete() {
		
		CameraLog.d(TAG, "[MultiEffect] onCaptureComplete()");
		
		SendMessageGotoQuickView();
		
		AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(2000);
		GetLayoutControlObject().onCaptureComplete();
		_DismissMultiEffectDialog();
		
		StorageFactory.GetInstance().updateStorage(mAppData);
		_SetAutoFocusCallback();
		_SetCameraParameters(AppData.UPDATE_PARAM_FOCUS_MODE);
		GetLayoutControlObject().CheckFocusState(iCaptureMode);
		((MultiEffectLayoutControl) mMultiEffectLayoutControl).setFocusIndicatorVisible(true);
	}
	
	/**
	 * Full screen: taps go to the recorder when the effects state is 4 and a recorder exists, else
	 * to the layout if the camera app is in front. Grid mode: a tap with the renderer running and
	 * preview active asks the layout to return to its previous mode.
	 */
	@Override
	public void OnSingleTapUp(View view, int x, int y) {
		CameraLog.i(TAG, "[MultiEffect] OnSingleTapUp :: " + mIsFullScreen + ", DeviceType :: "+ mAppData.GetEffectsState());
		if(mIsFullScreen) {
			if (mAppData.GetEffectsState() == 4 && !Util.checkNull(mEffectsRecorder)) {
				mEffectsRecorder.OnSingleTapUp(view, x, y);
			} else if(!Util.checkNull(GetLayoutControlObject()) && mActivity.IsInCameraApp() ) {
				GetLayoutControlObject().OnSingleTapUp(view, x, y);			
			}	
		} else {
			if(mMultiEffectEngine != null && mAppData.GetDeviceState() == AppData.PREVIEW_ACTIVE) {
				((MultiEffectLayoutControl) mMultiEffectLayoutControl).ChangeModePrevious();
			}
		}
		
	}
	
	
	/**
	 * Camera id 1 reads the front record and 0 the rear one; any other id leaves the fields as
	 * they were.
	 */
	private void _getStaticData() {
		
		if(CameraSettings.GetCameraId() == 1) { //front camera
			mPageNum = mAppData.getFrontMultiEffectData().mMultiEffectPage;
			mFSIndex = mAppData.getFrontMultiEffectData().mMultiEffectID;
			mIsFullScreen = mAppData.getFrontMultiEffectData().misFullScreen;
			
		} else if(CameraSettings.GetCameraId() == 0) { //rear camera
			mPageNum = mAppData.getRearMultiEffectData().mMultiEffectPage;
			mFSIndex = mAppData.getRearMultiEffectData().mMultiEffectID;
			mIsFullScreen = mAppData.getRearMultiEffectData().misFullScreen;
			
		}
		
	}
	
	
	/**
	 * Mirror of _getStaticData: writes the current page, index and full-screen flag into the
	 * record for camera 1 or 0.
	 */
	private void _UpdateStaticData() {
		
		if(CameraSettings.GetCameraId() == 1) {
			mAppData.setFrontMultiEffectData(mPageNum, mFSIndex, mIsFullScreen);
		}else if(CameraSettings.GetCameraId() == 0) {
			mAppData.setRearMultiEffectData(mPageNum, mFSIndex, mIsFullScreen);
		}
		
	}
	
	
	/**
	 * Needs a live renderer. Sets the renderer flag first, then the field, swipe gesture state and
	 * focus mode, and finally persists the new state so a later _getStaticData sees it.
	 */
	private void _SetFullScreenModeData( boolean bfullscreen ) {
		CameraLog.i(TAG, "_SetFullScreenModeData = " + bfullscreen);
		mMultiEffectEngine.setFlag(bfullscreen, mFSIndex);
		mIsFullScreen = bfullscreen;
		mActivity.SetSwipingEnabled(bfullscreen); //swiping is enabled only in full view
		setFullScreenFocusMode(bfullscreen);
		_UpdateStaticData();
	}	

	/**
	 * The dialog is reused if present; orientation is applied after showing it.
	 */
	private void _ShowMultiEffectDialog() {
		if(mMultiEffectDialog == null) {
			mMultiEffectDialog = new RotateProgressDialog(mActivity);
		}
		
		mMultiEffectDialog.setMessage(mActivity.getString(R.string.beauty_save_processing));
		mMultiEffectDialog.showDialog();
		_MultiEffectDialogSetOrientation(iOrientationCompensation);
	}
	
	private void _MultiEffectDialogSetOrientation(int iOrientationCompensation) {
		if(mMultiEffectDialog != null) {
			mMultiEffectDialog.setOrientation(iOrientationCompensation);
		}
	}
	
	private void _DismissMultiEffectDialog() {
		if(mMultiEffectDialog != null) {
			mMultiEffectDialog.dismissDialog();
			mMultiEffectDialog = null;
		}
	}
	
	/**
	 * Keeps the save dialog rotated with the display after the base class recomputes orientation.
	 */
	protected void _SetDisplayOrientation() {
		super._SetDisplayOrientation();
		_MultiEffectDialogSetOrientation(iOrientationCompensation);
	}
	
	/**
	 * Outside shot mode Photo handles rotation. While recording the compensation is computed here:
	 * for example a rounded orientation of 90 with display rotation 270 gives (90 + 270) % 360 =
	 * 0. The result then reaches the dialog and the recorder.
	 */
	public void OnOrientationChanged(int nOrientation) {
		if(!GetShotMode()) {
			super.OnOrientationChanged(nOrientation);	
		} else {
			iOrientation = Util.RoundOrientation(nOrientation, iOrientation);
			int iOrientationCompensation = ( iOrientation + Util.GetDisplayRotation(mActivity)) % 360;
			if(this.iOrientationCompensation != iOrientationCompensation) {
				this.iOrientationCompensation = iOrientationCompensation;
			}
		}
		
		_MultiEffectDialogSetOrientation(iOrientationCompensation);
		
		if(mEffectsRecorder != null) {
			mEffectsRecorder.SetOrientationChanged(iOrientationCompensation);
		}
		
	}
	
	/**
	 * Layout is inflated and the controller created before Photo's OnResume, which works through
	 * GetLayoutControlObject; then the effects state is set to 5 and module index 14 recorded.
	 */
	public void OnResume() {
		
		_InflateModuleLayout();
		_CreateLayoutInstance();
		super.OnResume();
		mAppData.SetEffectsState(5);
		((Camera)mActivity)._SetCurrentModuleIndex(14);
		
	}
	

	public void SetOperHandler(int flag, int state) {
		super.SetOperHandler(flag, state);
	}

	/**
	 * The frame listener is removed before the camera texture is released so no further frame
	 * callbacks reach this object. The renderer goes next, then the nail texture; the screen nail
	 * is released only when a nail texture was acquired.
	 */
	private void _StopMultiEffectEngine() {
		CameraLog.i(TAG, "[MultiEffect] _StopMultiEffectEngine");
		
		if (mCameraTexture != null){
			mCameraTexture.setOnFrameAvailableListener(null);
			mCameraTexture.release();
			mCameraTexture = null;
		}
        if(mMultiEffectEngine != null) {
        	mMultiEffectEngine.setUpdateRun(false);
        	mMultiEffectEngine.release();
    		mMultiEffectEngine = null;
        }
        if(mSurfaceTexture != null) {
        	mSurfaceTexture.release();
        	mSurfaceTexture = null;
        	screenNail.recycle();
        	screenNail.releaseSurfaceTexture();
        	screenNail = null;
        }
	}
	
	
	/**
	 * Focus mode is not changed when switching views.
	 */
	private void setFullScreenFocusMode( boolean is_fullscreen ) {
	}
	
	/**
	 * Long press reaches Photo only in full-screen mode.
	 */
	@Override
	public void OnLongPress(View view, int x, int y) {
		
		if(mIsFullScreen) {
			super.OnLongPress(view, x, y);
		}
	}
	
	/**
	 * Only onFling acts; every method returns false so the touch is still passed to Photo's
	 * DispatchTouchE.
	 */
	GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
		
		public boolean onDown(MotionEvent e) {
			return false;
		}
		
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		public void onShowPress(MotionEvent e) {
		}
		
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
			
		}
		
		public void onLongPress(MotionEvent e) {}
		
		// Flings change page only in grid mode. In 90 or 270 orientation the horizontal travel
		// counts: moving left calls ChangePageMultiEffect(0, 3), moving right (0, 5). Otherwise
		// vertical travel counts: up gives (90, 3), down (90, 5). Example: orientation 90, x from
		// 600 to 300 at -800 px/s: travel 300 passes 250 and 120, speed passes 300, so (0, 3)
		// moves page 0 to 1.
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if(mIsFullScreen == false) {
				
				if(GetOrientation() == 90 || GetOrientation() == 270) {
					
					if(Math.abs(e1.getX() - e2.getX()) < SWIPE_MIN_OFF_PATH) {
						return false;
					}
					
					
					if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				        
				    	ChangePageMultiEffect(0, 3);
				    } else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				    	
				        ChangePageMultiEffect(0, 5);
				    }
					
				}else {
					if(Math.abs(e1.getY() - e2.getY()) < SWIPE_MIN_OFF_PATH) {
						return false;
					}
					
					if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				        
						ChangePageMultiEffect(90, 3);
					        
				    } else if(e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				    	
				        ChangePageMultiEffect(90, 5);
				        
				    }
					
				}
				
			}
			return false;
		}
	};
	
	/**
	 * Orientation 0 or 180 uses left/right slides with the landscape flag, any other uses down/up;
	 * direction 3 maps to the slide that advances the page and 5 to the one going back. The filter
	 * names are refreshed even when the page limit blocked the slide.
	 */
	public void ChangePageMultiEffect(int orientation, int direction) {
		boolean is_randerscape;
		
		if( orientation == 0 || orientation == 180 ) {
			is_randerscape = true;
			
			if(direction == 3) {
				changeOnSwitch(SLIDE_LEFT, is_randerscape);
			}
			else if(direction == 5) {
				changeOnSwitch(SLIDE_RIGHT, is_randerscape);
			}
			
		} else {
			is_randerscape = false;
			
			if(direction == 3) {
				changeOnSwitch(SLIDE_DOWN, is_randerscape);
			}
			else if(direction == 5) {
				changeOnSwitch(SLIDE_UP, is_randerscape);
			}
		
		}
		
		((MultiEffectLayoutControl) mMultiEffectLayoutControl).SetFilterName(mMultiEffectEngine.getOrderByGridName());
	}
	
	/**
	 * Pages run 0 to 1: advances from 0 to 1 and refuses at 1.
	 */
	private boolean _setSwitchLeft() {
		boolean is_enableSlide = true;
		if(mPageNum < 1) {
			mPageNum++;
		} else {
			is_enableSlide = false;
		}
		
		return is_enableSlide;
	}
	
	/**
	 * Goes back from page 1 to 0 and refuses at 0.
	 */
	private boolean _setSwitchRight()  {
		boolean is_enableSlide = false;
		if(mPageNum > 0){
			mPageNum--; 
			is_enableSlide = true;
		}
            
		return is_enableSlide;
	}

	/**
	 * Landscape accepts only SLIDE_LEFT or SLIDE_RIGHT, portrait only SLIDE_UP or SLIDE_DOWN; any
	 * other pair leaves the page alone and returns false. On a change the indicator animates and
	 * the new page's filters are loaded into the renderer.
	 */
	public boolean whichSlide( int slideDirection, boolean is_randerscape ) {
		boolean is_enableSlide = false;
		
		//check page limit
		if(is_randerscape) {
			if(slideDirection == SLIDE_LEFT) {
				is_enableSlide = _setSwitchLeft();
			} else if(slideDirection == SLIDE_RIGHT) {
				is_enableSlide = _setSwitchRight();
			}
		} else {
			if(slideDirection == SLIDE_UP) {
				is_enableSlide = _setSwitchLeft();
			} else if(slideDirection == SLIDE_DOWN) {
				is_enableSlide = _setSwitchRight();
			}
		}
		
		//go to page
		if(is_enableSlide) {
			((MultiEffectLayoutControl) mMultiEffectLayoutControl).SetChangePageIndicator(mPageNum, slideDirection, is_randerscape);
			mPreviewInfo.getPageInfo(mFilter, mPageNum);
			mMultiEffectEngine.setFragData(mFilter);
			mMultiEffectEngine.InitEGLData();
		}
		
		return is_enableSlide;
	}

	
	/**
	 * Every touch feeds the gesture detector first; its result is ignored and Photo still handles
	 * the event.
	 */
	public boolean DispatchTouchE(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return super.DispatchTouchE(event);
	}
	
	/**
	 * Calls whichSlide and discards whether the page changed.
	 */
	public void changeOnSwitch(int switch_Direction, boolean is_randerscape) {
		whichSlide(switch_Direction, is_randerscape);
	}
	
	
	
	/**
	 * Grid mode swallows every key except BACK. In state 4 the recorder gets the key first.
	 * Otherwise a parked grid controller is restored if none is active, keys are swallowed until
	 * the one-shot preview is done, then the layout may handle them; false lets the caller process
	 * the key.
	 */
	@Override
	public boolean OnKeyDown(int keyCode, KeyEvent event) {
		
		if(mIsFullScreen == false && keyCode != KeyEvent.KEYCODE_BACK) {
			return true;
		}
		
		if( mAppData.GetEffectsState() == 4 ) {
			if( mEffectsRecorder != null ) { 
				boolean is = mEffectsRecorder._OnKeyDown(keyCode, event);
				if( is ) return true;
			}
		} else {
			if(GetLayoutControlObject() == null && mTempEffectLayoutControl != null) {
				mMultiEffectLayoutControl = mTempEffectLayoutControl;
				mTempEffectLayoutControl = null;
			}

			if(!((MultiEffectLayoutControl) GetLayoutControlObject()).IsOneShotPreview() ) {
				return true;
			}
			
			if(GetLayoutControlObject() != null && GetLayoutControlObject().OnKeyDown(keyCode, event)) {

				return true;
			}
		}
		
		return false;
	}

	/**
	 * Same routing as OnKeyDown, for key releases.
	 */
	@Override
	public boolean OnKeyUp(int keyCode, KeyEvent event) {
		
		if(mIsFullScreen == false && keyCode != KeyEvent.KEYCODE_BACK) {
			return true;
		}
		
		if( mAppData.GetEffectsState() == 4 ) {
			if( mEffectsRecorder != null ) { 
				boolean is = mEffectsRecorder._OnKeyUp(keyCode, event);
				if( is ) return true;
			}
		} else {
			if(GetLayoutControlObject() == null && mTempEffectLayoutControl != null) {
				mMultiEffectLayoutControl = mTempEffectLayoutControl;
				mTempEffectLayoutControl = null;
			}

			if(!((MultiEffectLayoutControl) GetLayoutControlObject()).IsOneShotPreview() ) {
				return true;
			}
			
			if(GetLayoutControlObject() != null && GetLayoutControlObject().OnKeyUp(keyCode, event)) {

				return true;
			}
		}
		
		return false;
		
	}
	
	/**
	 * Returns to the grid: layout redrawn for the current cell and page, then full-screen off is
	 * saved.
	 */
	public void setToggleMultiEffect() {
		CameraLog.i(TAG, "[MultiEffect] setToggleMultiEffect");
		((MultiEffectLayoutControl) mMultiEffectLayoutControl).SetFilterName(mMultiEffectEngine.getOrderByGridName());
		((MultiEffectLayoutControl) mMultiEffectLayoutControl).InitDataSetLayout(mMultiEffectEngine.getGridByOrderIndex( mFSIndex ),false, mPageNum);
		_SetFullScreenModeData(false);
	}
	
	/**
	 * Jumps to a cell on a given page. Filters are reloaded only when the page differs, and before
	 * index is converted, because getOrderByGridIndex reads the renderer's current page setup.
	 */
	public void setToggleMultiEffect(int page, int index) {
		
		if(page != mPageNum) {
			mPreviewInfo.getPageInfo(mFilter, page);
			mMultiEffectEngine.setFragData(mFilter);
			mMultiEffectEngine.InitEGLData();
			
			((MultiEffectLayoutControl) mMultiEffectLayoutControl).SetFilterName(mMultiEffectEngine.getOrderByGridName());
			( (MultiEffectLayoutControl) mMultiEffectLayoutControl).SetChangePageIndicator(page);
		}
		
		mPageNum = page;
		mFSIndex = mMultiEffectEngine.getOrderByGridIndex(index);
		_SetFullScreenModeData(true);
	}
	
	/**
	 * Reloads the saved state for the current camera and returns the filter name id of the saved
	 * cell, or -1 when PreviewInfo has no entry for it or the page is neither 0 nor 1.
	 */
	public int getEffectName() {
		_getStaticData();
		
		if(mPreviewInfo.getPagePreview(mPageNum, mFSIndex) != null) {
			if(mPageNum == 0) {
				return mPreviewInfo.getPagePreview(mPageNum, mFSIndex).getFilterName();
				
			} else if(mPageNum == 1) {
				return mPreviewInfo.getPagePreview(mPageNum, mFSIndex).getFilterName();
			
			}
		}
		
		return -1;
	}

	
	
	/**
	 * White balance is reset to the default preference value in this mode.
	 */
	protected void _UpdateCameraParametersWhiteBalance(Parameters param) {
		param.setWhiteBalance(mActivity.getString(R.string.pref_setting_wb_default));
	}
	
	/**
	 * Passes captured bytes through the renderer; needs the renderer to be running.
	 */
	public byte[] ProcessEffect(byte[] data) {
		byte[] convertData = mMultiEffectEngine.processEffect(data);
		return convertData;
	}
	
	/**
	 * Sizes the screen nail to the recording preview size, swapped for 90 or 270 camera
	 * orientation, and notifies the activity.
	 */
	private void _StartPreviewMultiRecording() {

		_GetDesiredPreviewSize();

		screenNail = (CameraScreenNail) mActivity.mCameraScreenNail;
		int iCameraDisplayOrientation = Util.GetDisplayOrientation(0, GetCameraId());

		if(iCameraDisplayOrientation % 180 == 0) {
			screenNail.setSize(iPreviewWidth, iPreviewHeight);
		} else {
			screenNail.setSize(iPreviewHeight, iPreviewWidth);
		}
		
		mActivity.NotifyScreenNailChanged();
		
		
	}
    
	/**
	 * Code 12 starts a recording only when the multi-record state is 6, which onRunnerDone sets;
	 * codes 38, 39, 49 and 50 zoom only in full-screen mode.
	 */
	public void SetOperHandler(int flag) {
		switch(flag) {
		
		
			case 12 :
				
				if(mAppData.GetMultiRecordState() == 6) {
					// With no storage left a toast is shown and nothing else happens.
					if(!StorageFactory.GetInstance().getRemainStorageState()) {
						StorageFactory.GetInstance().ShowDisableToast();
						break;
					}
					
					// A pending autofocus is cancelled before the preview is switched; failure is
					// only logged.
					try{
						mAppData.GetDevice().cancelAutoFocus();
					} catch(RuntimeException ex){
						CameraLog.i(TAG, "[Effects] OpegrFocus cancelAutoFocus failed() , RuntimeException:" + ex);
			        }
					
					// ZSL is turned off for recording when the camera supports it.
					if( mAppData.GetParam().get("zsl-values") != null ) {
						mAppData.GetParam().set("camera-mode", 0);
						mAppData.GetParam().set("zsl", "off");
						CameraLog.i(TAG, "_SetVideoAppData setZSLMode OFF");
					}
					
					CameraLog.i(TAG, "[Multi] StartMultiEffectRecording()");
					mAppData.SetEffectsState(0);
					
					// The graph is started while the renderer still exists, because
					// _InitializeEffect reads its order, fragment and capture state.
					_StartPreviewMultiRecording();
					_StartEffectsPreview();
					
					
					// effect + video  recording
					mMultiEffectEngine.setUpdateRun(false);
					mMultiEffectEngine.release();
					mMultiEffectEngine = null;
					
					if (Util.checkNull(mEffectsRecorder)) {
						mEffectsRecorder = new EffectsRecorder()
						{
							@Override
							public void SetOperHandler(int flag, boolean state) {
							}
							
							// Restores the grid controller. When telephony state is 2 and not
							// paused, or recording was not paused and effects state is not 0, it
							// shows quick view unless the recording was cancelled, releases the
							// recorder and re-inflates the grid; otherwise it only logs. Audio
							// focus is dropped in every case.
							public void AbsRecordingStopComplete() {
								CameraLog.i(MultiEffect.TAG, "AbsRecordingStopComplete");
								
								MultiEffect.this.bSkipFlingAfterRecord = true;
								
								if(MultiEffect.this.mTempEffectLayoutControl != null) {
									MultiEffect.this.mMultiEffectLayoutControl = MultiEffect.this.mTempEffectLayoutControl;
									MultiEffect.this.mTempEffectLayoutControl = null;
								}
								
								Util.GetCaptureIntent(mActivity);
								if( (Util.CheckTelephonyState(mActivity) == 2 && !mActivity.mPaused)
										|| (!mEffectsRecordPaused && mAppData.GetEffectsState() != 0) ) {
									if(MultiEffect.this.mEffectsRecorder != null
											&& !MultiEffect.this.mEffectsRecorder.RecordingCanceled) {
										MultiEffect.this._GotoQuickview();
									}
									MultiEffect.this._ReleaseEffectsRecorder();
									((Camera)mActivity)._SetCurrentModuleIndex(14);
									MultiEffect.this._RecordingStop_LayoutInflate();
									if(mAppData == null) {
										CameraLog.e(MultiEffect.TAG, "[Photo] AbsRecordingStopComplete : mAppData is null");
									} else {
										StorageFactory.GetInstance().updateStorage(mAppData);
									}
								} else {
									CameraLog.d(MultiEffect.TAG, "absRecording() pause return" + mAppData.GetEffectsState() );
								}
								
								AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(0);
							}
							
							// Grid layout is re-inflated only when recording was not paused.
							public void AbsInflateParentLayout() {
								//if paused, do not inflate the layout
								if(!mEffectsRecordPaused){
									MultiEffect.this._InflateModuleLayout();
								}
							}
							
							public void SetParameter(long flag, int state) {
							}
						};
						
						// This MultiEffect receives the recorder's effect callbacks.
						mEffectsRecorder.setEffectsListener(this);
					}
					
					// A failed file size check only shows a warning; recording setup goes on.
					if(!mEffectsRecorder.CheckFileSize(mActivity)) {
						Util.ShowDisableCustomToast(mActivity, 120);
					}
					
					AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusGainOper();
				    ((ViewGroup) mRootView).removeViewAt(0);
				    isInflated = false;
			    
					// The recorder receives the current runner, so the graph must already be
					// loaded by _StartEffectsPreview.
					mEffectsRecorder.setRecordingOrientation(iOrientationCompensation, mAppData, mRunner);
					mEffectsRecorder.Init(mActivity, mRootView, mAppData, mRunner);
					mEffectsRecorder.SetStartedRecordingInMultiEffectMode(true);
					
					// Grid controller is parked and the recorder's controller becomes active until
					// a stop or done callback swaps them back.
					mTempEffectLayoutControl = mMultiEffectLayoutControl;
					mMultiEffectLayoutControl = mEffectsRecorder.GetLayoutControlObject();
					mAppData.SetMultiRecordState(7);
					SetShotMode(true);
					_ResetIdleTimer();
				}
				break;
				
			case 38 :
				if(mIsFullScreen) {
					_SetZoomControl(1, 6);
				}
				break;
				
			case 39 :
				if(mIsFullScreen) {
					_SetZoomControl(0, 6);
				}
				break;
				
			case 49 :
				if(mIsFullScreen) {
					_SetZoomControl(0, 3);
				}
				break;
				
			case 50 :
				if(mIsFullScreen) {
					_SetZoomControl(1, 3);
				}
				break;
				
			default :
				break;
		
		}
	}
	
	/**
	 * Also resets the effects state to 0, releases any earlier sound object and preloads the three
	 * sounds played later.
	 */
	private void _InitializeEffectsSounds()
	{
		CameraLog.d("Effect", "[MultiEffect] _InitializeEffectsSounds()");
		
		mAppData.SetEffectsState(0);
		
		if(mMediaActionSound != null) {
			mMediaActionSound.release();
		}
		mMediaActionSound = new MediaActionSound();
        mMediaActionSound.load(MediaActionSound.START_VIDEO_RECORDING);
        mMediaActionSound.load(MediaActionSound.STOP_VIDEO_RECORDING);
        mMediaActionSound.load(MediaActionSound.SHUTTER_CLICK);
	}

	//Make sure camera device is opened before calling this.
	public synchronized void _StartEffectsPreview() {

        CameraLog.v("MultiEffect", "_StartEffectsPreview (" + this + ")");
        // States 2 and 3 mean preview already running, 4 recording and 5 released, per the log
        // messages; only other states start a graph. Without mSurfaceTexture the state becomes 1
        // and nothing starts. Otherwise the state is set to 2 before mRunner.run so callbacks see
        // it.
        switch (mAppData.GetEffectsState()) {
            case 2:

            case 3:
                CameraLog.w("MultiEffect", "startPreview called when already running preview");
                break;

            case 4:

                CameraLog.w("MultiEffect", "Cannot start preview when already recording!");
                break;

            case 5:

                CameraLog.w("MultiEffect", "setEffect called on an already released recorder!");
                break;
            default:
	            	if (mProfile == null) {
	            		throw new RuntimeException("No recording profile provided!");
	            	}
	
	                if (mSurfaceTexture == null) {
	                    CameraLog.v("MultiEffect", "Passed a null surface holder; waiting for valid one");
	                    mAppData.SetEffectsState(1);
	                    break;
	                }
	                
	                CameraLog.v("MultiEffect", "Starting filter graph");
	                _InitializeEffect(true);
	
	                mAppData.SetEffectsState(2);
	                mRunner.run();
            	}
        	}
    	
	/**
	 * An intent extra from 0 to 11 is used as is and any other value leaves quality 0; MMS attach
	 * uses the resource resolution; otherwise the record-size preference is looked up in
	 * VIDEORESOLUTION_QUALITY_TABLE.
	 */
	private void _ReadVideoProfile() {
		CameraLog.i(TAG, "[VideoRecord] _ReadVideoProfile()");
		
		String videoQuality;
		int quality = 0;
		
		// value 0~11 is valid value.
		if (mActivity.getIntent().hasExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY)) {
			int tempQuality = mActivity.getIntent().getIntExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY,0);
			CameraLog.i(TAG,"[VideoRecord] EXTRA_VIDEO_QUALITY()" + tempQuality);
			if (tempQuality >= 0  && tempQuality <= 11) {
				quality = tempQuality;
				CameraLog.i(TAG, "[VideoRecord] EXTRA_VIDEO_QUALITY()2" + quality);
			}
		} else if( Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMCORDER ) {
			videoQuality = mActivity.getString(R.string.mms_resolution);
			quality = PreviewFilterData.VIDEORESOLUTION_QUALITY_TABLE.get(videoQuality).intValue();
		}  else {
		
			videoQuality = mAppData.GetComboPref().getString("pref_setting_record_size", null);

			quality =  PreviewFilterData.VIDEORESOLUTION_QUALITY_TABLE.get(videoQuality).intValue();
		
		}

		try {
			mProfile = CamcorderProfile.get(quality);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Works only with an open device. Profile quality 12 takes its sizes from profile 6 instead;
	 * preview and recording sizes are always set equal here. A zero size shows an error and
	 * finishes.
	 */
	private void _GetDesiredPreviewSize() {
		CameraLog.i(TAG, "[Video] _GetDesiredPreviewSize()");
		if(mAppData.GetDevice() != null) {

			
			_ReadVideoProfile();
			if(mProfile == null)
			{
				mProfile = CamcorderProfile.get(5);
			}		
			
			if(mProfile.quality == 12)
			{
				CamcorderProfile mTempProfile = CamcorderProfile.get(6);
				iPreviewWidth = mTempProfile.videoFrameWidth;
				iPreviewHeight =mTempProfile.videoFrameHeight;
				
				iRecordingWidth =mTempProfile.videoFrameWidth;
				iRecordingHeight =mTempProfile.videoFrameHeight;		
			}
			else
			{
				iPreviewWidth = mProfile.videoFrameWidth;
				iPreviewHeight =mProfile.videoFrameHeight;
				
				iRecordingWidth = mProfile.videoFrameWidth;
				iRecordingHeight =mProfile.videoFrameHeight;
			}
			
			if(iPreviewWidth == 0 || iPreviewHeight == 0){
				CameraLog.e(TAG, "_GetDesiredPreviewSize() iPreviewWidth or iPreviewHeight is 0");
				_ShowErrorAndFinish(101, 0);
	
				
			} else {
				
				CameraLog.v(TAG, "[Video] iPreviewWidth = " +iPreviewWidth+ ", iPreviewHeight = " + iPreviewHeight);
			}
		}
		    
	}
	
	/**
	 * A new environment with a GL context; the three listeners are registered under the names the
	 * graph file refers to. Runner and graph id are reset so no runner from an earlier environment
	 * is reused.
	 */
	private void _InitializeFilterFramework() {
		mGraphEnv = new GraphEnvironment();
		mGraphEnv.createGLEnvironment();

		mGraphEnv.addReferences(
				"textureSourceCallback", //addListener
				mSourceReadyCallback,
				"recordingDoneListener", 
				mRecordingDoneListener,
				"recordingStartListener", 
				mRecordingStartListener);
		
		mRunner = null;
		mGraphId = -1;
	}

	/**
	 * For compensation 90 or 270 the preview sizes are swapped, so 1280x720 becomes 720x1280.
	 * Sizes, the renderer's order and fragment, screen-nail size and profile are passed to the
	 * graph, then a new asynchronous runner replaces mRunner and the previous one is kept for
	 * teardown.
	 */
	private void _InitializeEffect(boolean needsReset) {
		
		_GetDesiredPreviewSize();
		
		if(iOrientationCompensation == 90 || iOrientationCompensation == 270) {
			int temp = iPreviewWidth;
			iPreviewWidth = iPreviewHeight;
			iPreviewHeight = temp;
		}
		
		int iCameraDisplayOrientation = Util.GetDisplayOrientation(0, GetCameraId());
		
		mGraphEnv.addReferences(
		    	"previewSurfaceTexture", mSurfaceTexture,
		        "previewWidth", iPreviewWidth,
		        "previewHeight", iPreviewHeight,
		        "recordIndex", mMultiEffectEngine.getOrder(),
		        "recordFragment", mMultiEffectEngine.getFragment(),
		        "screenWidth", screenNail.getWidth(),
		        "screenHeight", screenNail.getHeight(),
		        "recordingWidth", iRecordingWidth,
		        "recordingHeight", iRecordingHeight,
		        "recordingProfile", mProfile);
		
		CameraLog.v(TAG, "_InitializeEffect mGraphEnv.addReferences orientation:" + iCameraDisplayOrientation   );
		
		
		mGraphId = _SwitchLoadGraph();
		
		mOldRunner = mRunner;
		mRunner = mGraphEnv.getRunner(mGraphId, GraphEnvironment.MODE_ASYNCHRONOUS);
		mRunner.setDoneCallback(mRunnerDoneCallback);
		
		CameraLog.v(TAG, "New runner: " + mRunner
				+ ". Old runner: " + mOldRunner);
		
		//synchronize hw & sw af state when effect change
		if(GetLayoutControlObject() != null) {
			if(GetLayoutControlObject().GetFocusState() == 1) {
				GetLayoutControlObject().FocusStop(0);
			} else if( mAppData.GetDeviceState() == AppData.FOCUSING ) {
				try {
					mAppData.GetDevice().cancelAutoFocus();
		        } catch ( RuntimeException ex ) {
					CameraLog.i(TAG, "[Effects] OperFocus cancelAutoFocus failed() , RuntimeException:" + ex);
		        }
				mAppData.setFocusResult(false);
				GetLayoutControlObject().FocusStop(1);
			}
		}
		
		// switch effect or start new effect preview
		if( mAppData.GetEffectsState() == 3
				|| mAppData.GetEffectsState() == 2 ) {
			CameraLog.i(TAG, "[MultiEffects] _InitializeEffect :: stopPreview");
			_StopPreview();
			try {
                mAppData.GetDevice().setPreviewTexture(null);
            } catch(IOException e) {
                throw new RuntimeException("Unable to connect camera to effect input", e);
            }
			mOldRunner.stop();
		}
	}
	
	/**
	 * The recording graph is loaded only when the renderer's capture state is 1 or 2; otherwise 0
	 * is returned as the graph id.
	 */
	private int _SwitchLoadGraph() {
		
		if(mMultiEffectEngine.getCaptureState() == 1 || mMultiEffectEngine.getCaptureState() == 2) {
			return mGraphEnv.loadGraph( mActivity, mActivity.getResources().getIdentifier("raw/multieffects_recording", "raw", mActivity.getPackageName()));
		}else {
			return 0;
		}
	}
	
	
	/**
	 * States 2, 3 and 4 stop the effects preview; any other state is simply marked released (5).
	 */
	private synchronized void _ReleaseEffectsRecorder() {
        CameraLog.v("MultiEffect", "_ReleaseEffectsRecorder (" + this + ")");
        switch (mAppData.GetEffectsState()) {
            case 2:
            case 3:
            case 4:
        	            	_StopEffectsPreview();
                break;
            default:
                mAppData.SetEffectsState(5);
                break;
        	}
    	}
	
	/**
	 * Outside shot mode message 63 is rescheduled for two minutes (120000 ms); while recording it
	 * is only cancelled.
	 */
	protected void _KeepIdleTimerOnAwhile() {
		CameraLog.i(TAG, "[MultiEffect] _KeepIdleTimerOnAwhile()");
		if(!GetShotMode()) {
			mHandler.removeMessages(63);
			mHandler.sendEmptyMessageDelayed(63, 120000L);
		} else {
			mHandler.removeMessages(63);
		}
	}

	/**
	 * In shot mode the recorder reference is dropped.
	 */
	protected void _StartVideoMode() {
		if(GetShotMode()) {
			mEffectsRecorder = null;
		}
	}
	
	/**
	 * Restores photo mode after recording: re-inflates the grid, restarts camera mode and
	 * controls, leaves shot mode, then re-arms the idle timer now that shot mode is off.
	 */
	private void _RecordingStop_LayoutInflate() {
		
		mActivity.getLayoutInflater().inflate(R.layout.multieffect, (ViewGroup) mRootView);
    	
	    CameraLog.d(TAG, "absRecording() _RecordingStop_LayoutInflate"); 
    	
    	_SetPreviewFrameLayoutAspectRatio();
    	_StartCameraMode();
    	_InitializeMiscControls();
		
		SetShotMode(false);
		_AddScreenOnFlag();
		_KeepIdleTimerOnAwhile();
	
	}
	
	/**
	 * State 0 only warns and state 5 throws. If the device preview is already stopped nothing
	 * changes; otherwise the camera is detached, the runner stopped and kept as mOldRunner for
	 * teardown, and both states reset.
	 */
	public synchronized void _StopEffectsPreview() {
        CameraLog.v("MultiEffect", "Stopping preview (" + this + ")");
        switch (mAppData.GetEffectsState()) {
            case 0:
                CameraLog.w("MultiEffect", "StopPreview called when preview not active!");
                return;

            case 5:
                throw new RuntimeException("stopPreview called on released EffectsRecorder!");

            default:
            	mAppData.GetEffectsState();
        		
        		if( mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED ) {
        			break;
        		}
        		
        		_StopPreview();
        		
                CameraLog.d(TAG, "effects state =" + mAppData.GetEffectsState() + "device state =" + mAppData.GetDeviceState());
                try {
                    mAppData.GetDevice().setPreviewTexture(null);
                } catch(IOException e) {
                    throw new RuntimeException("Unable to connect camera to effect input", e);
                }

                mOldRunner = mRunner;
                mRunner.stop();
                mRunner = null;
                mAppData.SetEffectsState(0);
                mAppData.SetDeviceState(AppData.PREVIEW_STOPPED);
                break;
	        }
	}
		
	/**
	 * Posts the error to the handler's thread instead of reporting it from the runner callback.
	 */
	private void raiseError(final Exception exception) {

		mHandler.post(new Runnable() {            
			public void run() {
				onEffectsError(exception);
			}
		});
	}
	
	/**
	 * Posts an effect update to the handler's thread.
	 */
	private void sendMessage(final int effect, final int msg) {
		
		mHandler.post(new Runnable() {
			
			public void run() {
				onEffectsUpdate(effect, msg);
			}
		});
	}
	
	/**
	 * This listener is notified when a graph runner stops. The block below locks the enclosing
	 * MultiEffect, so it excludes MultiEffect's synchronized methods.
	 */
	private GraphRunner.OnRunnerDoneListener 	mRunnerDoneCallback = new GraphRunner.OnRunnerDoneListener() {
		
		// On error the current runner's error is raised. A pending old runner has its graph torn
		// down and is cleared; with none, a new runner waiting in state 2 or 3 is started, else
		// effects-stopped or released is posted. The multi-record state is set back to 6, allowing
		// another recording.
		public void onRunnerDone(int result) {
			
            synchronized (MultiEffect.this) {
                CameraLog.v(TAG, "Graph runner done (result=" + result
                        + ", mRunner " + String.valueOf(mRunner)
                        + ", mOldRunner " + String.valueOf(mOldRunner) + ")");

                if (result == GraphRunner.RESULT_ERROR) {
                    // Handle error
                    CameraLog.e(TAG, "Error running filter graph!" + result);
                    raiseError((mRunner != null) ? mRunner.getError() : null);
                }
                if (mOldRunner != null) {
                	// tear down old graph if available
                	try 
                	{
                		// The GL context must be active for tearDown and is deactivated again
                		// afterwards; failures are logged or ignored so mOldRunner is still
                		// cleared.
                		GLEnvironment glEnv = mGraphEnv.getContext().getGLEnvironment();
	                    if (glEnv != null && !glEnv.isActive()) {
	                        glEnv.activate();
	                	}
                		
                		mOldRunner.getGraph().tearDown(mGraphEnv.getContext());
                		
                        CameraLog.v(TAG, "Tearing down old graph.");
                        if (glEnv != null && glEnv.isActive()) {
                            glEnv.deactivate();

                            CameraLog.v(TAG, "glEnv deactivate");
                        }
                	} catch (RuntimeException e) {
                        CameraLog.e(TAG, "java.lang.RuntimeException: GLEnvironment!= " + e.toString());
                    } catch(Exception e) {
                    	
                    }
                    mOldRunner = null;
                } else if (mAppData.GetEffectsState() == 3 
                		|| mAppData.GetEffectsState() == 2) {
                    CameraLog.v(TAG, "Previous effect halted, starting new effect.");
                    if(mRunner != null && !mRunner.isRunning()) {
                    	mRunner.run();
                    }
                } else if( mAppData.GetEffectsState() != 5 ) {
	                CameraLog.v(TAG, "Runner halted, restoring direct preview");
	                sendMessage(0, 3); //effects stopped
         		} else {
                	sendMessage(0, 5); //effects released
                }
                mAppData.SetMultiRecordState(6);
            }
        }
	};
	
	private SurfaceTextureSource.SurfaceTextureSourceListener mSourceReadyCallback = new SurfaceTextureSource.SurfaceTextureSourceListener() {
		
		// Graph's texture source is ready or gone. Ignored after stop (state 0) or release (5). A
		// null source in state 2, 3 or 4 detaches the camera; a real source gets the camera
		// preview, with callbacks and focus mode restored before preview restarts.
		public void onSurfaceTextureSourceReady(SurfaceTexture source) {
			CameraLog.v(TAG, "SurfaceTexture ready callback received"
					+ " effect state=" + mAppData.GetEffectsState() + "source=" + source);
            synchronized (MultiEffect.this) {
                // Ready came in before effects were torn down - just warn.
                if (mAppData.GetEffectsState() == 0) {
                    CameraLog.v(TAG, "Ready callback: Already stopped, skipping.");
                    return;
                }
                // Ready came in after we released - just warn.
                else if (mAppData.GetEffectsState() == 5) {
                    CameraLog.v(TAG, "Ready callback: Already released, skipping.");
                    return;
                }

                if (source == null) {
                    if( mAppData.GetEffectsState() == 3
                    		|| mAppData.GetEffectsState() == 2
                    		|| mAppData.GetEffectsState() == 4 ) {
                    	
                    	CameraLog.v(TAG, "Ready callback: source null stopPreview()");
                    	_StopPreview();
                    	try {
                    		mAppData.GetDevice().setPreviewTexture(null);
                    	} catch(IOException e) {
                    		throw new RuntimeException("Unable to disconnect camera from effect input", e);
                    	}
                    	// Only logs; the method returns either way.
                    	if (mRunner.isRunning()) {
                            CameraLog.v(TAG, "Ready callback: mRunner.isRunning() return;");
                    	}

                    }
                    return;
                } else {
                	_StopPreview();
                  	CameraLog.v(TAG, "Runner active, connecting effects preview");
                  	
                    try {
                        mAppData.GetDevice().setPreviewTexture(source);
                    } catch(IOException e) {
                        throw new RuntimeException("Unable to connect camera to effect input", e);
                    }
                    
                    _SetAutoFocusCallback();
                    _SetOneShotPreviewCallBack();
                    _SetCameraParameters(AppData.UPDATE_PARAM_FOCUS_MODE);
                    
                    // Failure to restart preview closes the camera and finishes the activity
                    // before rethrowing.
                    try {
        				mAppData.GetDevice().startPreviewAsync();
        			} catch (RuntimeException e) {
        				_CloseCamera();
        				mActivity.finish();
        				throw new RuntimeException(e);
        			}
                   
                    CameraLog.v(TAG, "Start preview/effect switch complete");
                }
            }
		}
	};
	
	private MediaEncoderFilter3.OnRecordingDoneListener  mRecordingDoneListener = new MediaEncoderFilter3.OnRecordingDoneListener() {
		
		// Plays the stop sound, tells the recorder with message 4 and moves the parked grid
		// controller back.
		public void onRecordingDone() {
			CameraLog.v(TAG, "Recording done callback triggered");
			onMediaSoundPlay(MediaActionSound.STOP_VIDEO_RECORDING);
			if(mEffectsRecorder != null) {
				mEffectsRecorder.onEffectsRecorderMsg(4);
			}
			if(mTempEffectLayoutControl != null) {
				mMultiEffectLayoutControl = mTempEffectLayoutControl;
				mTempEffectLayoutControl = null;
			}

		}
	};
	
	private MediaEncoderFilter3.OnRecordingStartListener mRecordingStartListener =new MediaEncoderFilter3.OnRecordingStartListener() {
		
		// Tells the recorder with message 7 that encoding began.
		public void onRecordingStart() {
			CameraLog.v(TAG, "Recording start callback triggered");
			if(mEffectsRecorder != null) {
				mEffectsRecorder.onEffectsRecorderMsg(7);
			}
		}
	};
	
	/**
	 * Errors posted by raiseError end here and are not acted on.
	 */
	public void onEffectsError(final Exception exception) {
    }

	/**
	 * Only message 3 acts, repeating what onRecordingDone does; messages 2, 4 and 5 are only
	 * logged.
	 */
	public void onEffectsUpdate(final int effectId, final int effectMsg) {
      CameraLog.v(TAG, "onEffectsUpdate() : EFFECT_MSG = " + effectMsg );
      	if(effectMsg == 4) {
      		
      		CameraLog.v(TAG, "onEffectsUpdate() : EFFECT_MSG_RECORDING_DONE");
      		
      	} else if(effectMsg == 3) {
      		onMediaSoundPlay(MediaActionSound.STOP_VIDEO_RECORDING);
      		if(mEffectsRecorder != null) {
      			mEffectsRecorder.onEffectsRecorderMsg(4);
      		}
      		if(mTempEffectLayoutControl != null) {
      			mMultiEffectLayoutControl = mTempEffectLayoutControl;
      			mTempEffectLayoutControl = null;
      		}
      		CameraLog.v(TAG, "onEffectsUpdate() : EFFECT_MSG_EFFECTS_STOPPED");
      		
      	} else if(effectMsg == 2) {
      		CameraLog.v(TAG, "onEffectsUpdate() : EFFECT_MSG_SWITCHING_EFFECT");
      	} else if(effectMsg == 5) {
      		CameraLog.v(TAG, "onEffectsUpdate() : EFFECT_MSG_EFFECTS_RELEASE");
      	}
    }

	public void EffectRecordingThreadComplete() 
	{

	}
	
	/**
	 * Needs mMediaActionSound from _InitializeEffectsSounds; OnPause sets it to null.
	 */
	public void onMediaSoundPlay(final int which) {
		mMediaActionSound.play(which);
	}
	@Override
	public void ZoomControlByValue(int iZoomValue) {
		if(mIsFullScreen) {
			super.ZoomControlByValue(iZoomValue);
		}
	};
	
	/**
	 * Front camera (id 1) skips the change and returns false; otherwise the mode is applied to the
	 * device at once and true is returned.
	 */
	protected boolean _SetFocusMode(Parameters param, String focus_mode) {
		boolean is_set_param = true;
		
		if(CameraSettings.GetCameraId() == 1) {
			is_set_param = false;
			CameraLog.i(TAG, "[VideoRecord] _SetFocusMode skipped on CAMERA_FACING_FRONT");
		} else {
			param.setFocusMode(focus_mode);
			CameraLog.i(TAG, "[VideoRecord] _SetFocusMode setFocusMode :" + focus_mode);
			mAppData.GetDevice().setParameters(param);
		}
		
		return is_set_param;
	};
	
	@Override
	protected boolean _OnRecordBackPressed() {
		return mEffectsRecorder == null ? false : mEffectsRecorder.OnBackPressed();
	}
	
}
