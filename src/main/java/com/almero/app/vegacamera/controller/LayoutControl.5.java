package com.almero.app.vegacamera.controller;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICameraOperator;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.operator.ILedOperator;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.operator.IVoiceRecognizer;
import com.almero.app.vegacamera.ui.CameraTips;
import com.almero.app.vegacamera.ui.RemoteTips;
import com.almero.app.vegacamera.ui.RotateImageView;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;

import java.util.HashMap;

/**
 * Hub that receives callbacks from the shutter, focus, zoom, menu, timer and other containers and
 * drives them. Controls live in mMapBuy by section id, and each Obj field acts as a presence flag
 * for one of them. Wrappers test only the Obj field, then cast the map entry, so while a field is
 * non-null its key must hold the matching type: 24 FocusContainer, 25 TimerShot, 26
 * IVoiceRecognizer, 28 ColorExtractContainer, 36 ILedOperator.
 */
public class LayoutControl extends ICameraOperator
								implements ILayoutControl, 
										   ShutterButton.OnShutterButtonListener,
										   TimerShot.OnShutterButtonMoveListener,
										   ShutterButton.OnShutterButtonLongPressListener,							   	
										   FocusContainer.FocusListener,
										   ZoomContainer.ZoomListener,
										   MenuContainer.MenuContainerListener,
										   TimerShot.TimerShotListener,
										   View.OnClickListener,
										   IVoiceRecognizer.VRListener,
										   ColorExtractContainer.ColorExtractListener,
										   BackTouchContainer.BackTouchListener,
										   AsmContainer.AsmListener,
										   TextContainer.TextListener,
										   TimelapseContainer.TimelapseListener,
										   FaceDistortContainer.FaceEffectListener,
										   CameraTips.Listener,
										   ShutterButton.OnShutterFocusListener,
										   BeautyContainer.BeautyCtListener,
										   DualContainer.DualListener,
										   BrightContainer.BrightListener,
										   MFContainer.MFZoomListener,
										   SlowMotionContainer.SlowMotionListener,
										   RemoteTips.Listener
{
	// View ids
	protected static final int ID_RECORDING_ICON							= R.id.recording_icon;
	protected static final int ID_RECORDING_TIME							= R.id.recording_time;
	protected static final int ID_RECORDING_SIZE							= R.id.recording_size;
	protected static final int ID_RECORDING_MMS_ICON						= R.id.mms_icon;

	// Drawable	
	protected static final int RESOURCE_RECORDING_STATE_ICON					= R.drawable.camera_rec_red_icon;
	protected static final int RESOURCE_RECORDING_PAUSE_STATE_ICON 				= R.drawable.camera_rec_pause_icon;
	
	protected IOperInterface iOperInterface = null;
	ActivityBase mActivity = null;
	AppData mAppData = null;

	// UI
	protected View mModuleRootView = null ;
	
	// Control objects keyed by section id
	HashMap<Integer, Object> mMapBuy = null;

	// Control Object
	protected Object	ObjPhotoShutter			= null ;
	protected Object 	ObjFocusContainer		= null ;
	protected Object 	ObjTimerShot			= null ;
	protected Object	ObjVoiceRecog			= null ;	
	protected Object	ObjRecordInfo			= null ;
	protected Object	ObjColorExtractCtlBar	= null ;
	protected Object	ObjBackTouch			= null ;
	protected Object    ObjLed					= null ;

	// Function setting
	private RotateControl  mRotateControl 		= null ;
	
	private ImageView mRecordingIcon = null;
	private TextView mRecordingTimeView = null;
	private TextView mRecordingSizeView = null;
	private ImageView mRecordingMmsIcon = null;
	
	/**
	 * While set, IsAvailableInteractionFuction refuses interaction.
	 */
	private boolean bIsLongkeyTracking = false;
	
	private int iOrientation = 0;
	
	/**
	 * Set at the end of a timer shot when save-after-view is on.
	 */
	protected boolean bIsGoingToQuickView = false;
		
	/******************************************************
	 * 	FOCUS CONTAINER
	 ******************************************************/
	public void _FocusContainerSetFocusPreview(View previewFrame, int displayOrientation)
	{
		if(!Util.checkNull(ObjFocusContainer))
			((FocusContainer) mMapBuy.get(24)).SetFocusPreview(previewFrame, displayOrientation);
	} 
	
	public void _FocusContainerSetMirror()
	{
		if(!Util.checkNull(ObjFocusContainer))
		((FocusContainer) mMapBuy.get(24)).SetMirror();
	} 
	
	public void _FocusContainerFocusStart(int mode)
	{
		// Focus requests are ignored while a tips overlay is shown. Mode 1 also runs the
		// continuous-AF init, whether or not the focus container exists.
		if(!IsCameraTipsVisible() && !IsRemoteTipsVisible())
		{
			if (!Util.checkNull(ObjFocusContainer)) 
			{
				((FocusContainer) mMapBuy.get(24)).FocusStart(mode);
			}
			if(mode == 1)
			{
				_CafControlInit();
			}
		}
	}
	
	public void _FocusContainerFocusStop(int state)
	{
		if(!IsCameraTipsVisible() && !IsRemoteTipsVisible())
		{
			if (!Util.checkNull(ObjFocusContainer)) 
			{
				((FocusContainer) mMapBuy.get(24)).FocusStop(state);
			}
		}
	} 
	
	public void _FocusContainerDoSnap()
	{
		if(!Util.checkNull(ObjFocusContainer))
			((FocusContainer) mMapBuy.get(24)).DoSnap();
	}
	
	public void _FocusContainerStartFaceDetect()
	{
		if(!Util.checkNull(ObjFocusContainer))
			((FocusContainer) mMapBuy.get(24)).StartFaceDetection();
	} 
	
	public void _FocusContainerStopFaceDetect()
	{
		if(!Util.checkNull(ObjFocusContainer))
			((FocusContainer) mMapBuy.get(24)).StopFaceDetection();
	} 
	
	public void _FocusContainerFocusReleased()
	{
		if(!Util.checkNull(ObjFocusContainer))
			((FocusContainer) mMapBuy.get(24)).onFocusReleased();
	}

	public void _FocusContainerSetDisplayOrientation(int DisplayOrientation)
	{
		if(!Util.checkNull(ObjFocusContainer))
			((FocusContainer) mMapBuy.get(24)).SetDisplayOrientation(DisplayOrientation);
	}
	
	private void _FocusContainerSetOrientation(int orientation)
	{
		if(!Util.checkNull(ObjFocusContainer))
			((FocusContainer) mMapBuy.get(24)).SetOrientation(orientation);
	}
	
	private void _FocusContainerResetFocusMode()
	{
		if(!Util.checkNull(ObjFocusContainer))
			((FocusContainer) mMapBuy.get(24)).ResetFocusMode();
	}
	
	public void _SetFocusAutoMode() {
		if(!Util.checkNull(ObjFocusContainer))  {
			iOperInterface.SetParameter("focus-mode", "auto");
		}
	}
	
	@Override
	public void AutoFocus() {
		if(!Util.checkNull(ObjFocusContainer))  {
			iOperInterface.SetFocusOperHandler(31);
		}
	}
	@Override
	public void CancelAutoFocus() {
		if(!Util.checkNull(ObjFocusContainer)) {
			iOperInterface.SetFocusOperHandler(32);
		}
	}
	@Override
	public void ResetFocusMode() {
		_FocusContainerResetFocusMode();
	}

	/**
	 * Capture 
	 */
	@Override
	public boolean Capture(){
		_CaptureOper();
		// Always returns false, whatever the capture does.
		return false;
	}
	
	public boolean IsAvailableInteractionFuction() {				
		// Interaction is allowed only when no menu depth is open and the device state is not 0, 3,
		// 4, 5 or 7. There must also be no fatal popup, the app must be in the camera and not
		// paused, and no timer, long-key tracking or burst may be in progress. State 4 is the one
		// set while a timer shot counts down.
		if((IsMenuContainerSubDepthAct() == false)
			&& (IsMenuContainerDepthAct() == false)
			&& (mAppData.GetDeviceState() != 4)
			&& (mAppData.GetDeviceState() != 0)
			&& (mAppData.GetDeviceState() != 3)
			&& (mAppData.GetDeviceState() != 7)
			&& (mAppData.GetDeviceState() != 5)
			&& (Util.GetFatalPopupState() == false)
			&& (mActivity.IsInCameraApp()) 
		    && (mAppData.IsShutterTimerActionStarted() == false) 
		    && (mActivity.mPaused == false)
		    && !bIsLongkeyTracking
		    && (mAppData.isBurstState() == false)) {
			
			CameraLog.d("LayoutControl", "[LayoutControl] IsAvailableInteractionFuction(true) : " + mAppData.GetDeviceState());
			return true;
		}
		else {
				CameraLog.d("LayoutControl", "[LayoutControl] IsAvailableInteractionFuction(false) : " + mAppData.GetDeviceState());
				return false;
		}
	}
	
	@Override
	public void VideoRecordStart() {
		CameraLog.d("LayoutControl", "[LayoutControl] VideoRecordStart()");
		// && binds tighter than ||, so this reads: key 56 present, or key 52 present and shown.
		// The inner null test on 52 is always false here, because that branch has already required
		// 52 to be non-null. Either way, no quick-view dialog may be showing and the device state
		// must not be 6.
		if((!Util.checkNull((ShutterButton) mMapBuy.get(56))
				|| !Util.checkNull((ShutterButton) mMapBuy.get(52))
					&& (Util.checkNull((ShutterButton) mMapBuy.get(52))
						|| ((ShutterButton) mMapBuy.get(52)).isShown()))
				&& ((mActivity == null) || (mActivity.getGotoQuickViewDialog() == null) || (mActivity.getGotoQuickViewDialog().isShowDialog() == false))
				&& mAppData.GetDeviceState() != 6) {
			// The checks run in order and only one outcome happens. Low storage only refreshes the
			// storage state, and a non-zero telephony state only shows a toast. Recording starts
			// only when both checks pass.
			if(StorageFactory.GetInstance().getRemainStorageState() == false) {
				StorageFactory.GetInstance().updateStorage(mAppData);
			}
			else if(Util.CheckTelephonyState(mActivity) != 0)
				Util.ShowDisableCustomToast(mActivity, 128);
			else
			{
				// The layout is cleared while the root view is still set. The reference is dropped
				// only after that, just before recording starts.
				_ClearLayoutControl();
				mModuleRootView = null;
				_VideoRecordStartOper();
			}
		}
	}

	@Override
	public void FaceDetectStart() {
		if(!Util.checkNull(ObjFocusContainer))  {
			CameraLog.d("LayoutControl", "[LayoutControl] FaceDetectStart()");
			iOperInterface.SetFocusOperHandler(33);
		}
	}
	@Override
	public void FaceDetectStop() {
		// The stop request is sent only when the camera reports it can detect at least one face.
		if(!Util.checkNull(ObjFocusContainer) && mAppData.GetParam().getMaxNumDetectedFaces() > 0) {
			iOperInterface.SetFocusOperHandler(34);
		}
	}
	
	@Override
	public void SetFocusParameters() {
		if(!Util.checkNull(ObjFocusContainer))  {
			CameraLog.d("LayoutControl", "[LayoutControl] SetFocusParameters()");
			// With a hardware ISP the focus mode is not pushed with the other parameters.
			// Otherwise it is sent together with them.
			if(CameraFeatures.IsSupportedHardWareISP() == true) {
				iOperInterface.SetParameter(AppData.UPDATE_PARAM_PREFERENCE | AppData.UPDATE_PARAM_AUTO_EXPOSURE);
			}
			else {
				iOperInterface.SetParameter(AppData.UPDATE_PARAM_PREFERENCE | AppData.UPDATE_PARAM_AUTO_EXPOSURE | AppData.UPDATE_PARAM_FOCUS_MODE);
			}
		}
	}
	@Override
	public void SetExposureParameters() {
		if(!Util.checkNull(ObjFocusContainer))  {
			iOperInterface.SetParameter(AppData.UPDATE_PARAM_AUTO_EXPOSURE);
		}
	}
	@Override
	public void CancelFocusLock() {
		if(!Util.checkNull(ObjFocusContainer))  {
			// This sends the same handler code as CancelAutoFocus, then reapplies the focus-mode
			// parameter.
			iOperInterface.SetFocusOperHandler(32);
			iOperInterface.SetParameter(AppData.UPDATE_PARAM_FOCUS_MODE);
		}
	}

	@Override
	public String GetFocusMode() {
		return _FocusContainerGetFocusMode();
	}
	@Override
	public int GetFocusState() {
		return _FocusContainerGetCurrentFocusState();
	}
	@Override
	public int GetFocusContainerMode(){
		return _FocusContainerGetCurrentFocusMode();
	}

	@Override
	public void InitFocusParm(android.hardware.Camera.Parameters param) {
		_FocusContainerInitializeFocusParm(param);
	}
	@Override
	public void SetFocusDisplayOrientation(int od) {
		_FocusContainerSetDisplayOrientation(od);
	}
	@Override
	public void SetFocusMirror() {
		_FocusContainerSetMirror();
	}
	@Override
	public void SetFocusPreview(View View, int DisplayOrientation) {
		_FocusContainerSetFocusPreview(View, DisplayOrientation);
	} 
	@Override
	public void SetFocusIndicatior(int what, android.hardware.Camera.Face[] af) {
	}
	@Override
	public void FocusStart(int mode) {
		_FocusContainerFocusStart(mode);
	}
	@Override
	public void FocusStop(int mode) {
		_FocusContainerFocusStop(mode);
	}
	@Override
	public void StartFaceDetect() {
		_FocusContainerStartFaceDetect();
	}
	@Override
	public void StopFaceDetect() {
		_FocusContainerStopFaceDetect();
	}
	@Override
	public void OnFocusRelease() {
		_FocusContainerFocusReleased();
	}
	
	@Override
	public int CheckFocusState(int saveIntent) {
		int curFocusMode = _FocusContainerGetCurrentFocusState();
		CameraLog.d("LayoutControl", "CheckFocusState() focus mode = " + curFocusMode + " capture mode = " + saveIntent);
		// The state is read once and returned as read, even if the calls below change it. State 6
		// with saveIntent 1 clears the long-press flag and restarts focus in mode 2. Any other
		// saveIntent stops focus in mode 2. State 0 cancels autofocus only when LED-assisted AF is
		// supported.
		if( curFocusMode == 6)
		{
			if( saveIntent == 1 ){
				mAppData.GetFocusData().setFocusDataIsLongPressed(false);
				// The long-press flag is cleared even if the restart is then skipped because a
				// tips overlay is visible.
				_FocusContainerFocusStart(2);
			}
			else
			{
				// This calls the container directly, so the tips-visibility check in
				// _FocusContainerFocusStop does not apply here.
				if(Util.checkNull(ObjFocusContainer) == false)  {
					((FocusContainer) mMapBuy.get(24))
						.FocusStop(2);
				}
			}
		}
		else if(curFocusMode == 0)
		{
			if(Util.IsLedAssistedAfSupported(mAppData.GetParam()))
			{
				iOperInterface.SetFocusOperHandler(32);
			}
		}
		return curFocusMode;
	}
	protected boolean _IsTimerShotEnable() {
		return true;
	}
	
	public boolean IsTimerShotEnable() {	
		return _IsTimerShotEnable();
	}

	public void _TimerShotInit() {
		if(!Util.checkNull(ObjTimerShot)) {
			mRotateControl.addObject((RotateImageView) ((TimerShot) mMapBuy.get(25)).GetIcon());
		}
		// The click listener for key 25 is enabled even when no TimerShot is present.
		_SetListenerClickAble(25, true);
	}
	
	/**
	 * Starts a timer shot. It hides the menu and side layouts and disables their listeners, moves
	 * the device to state 4, then sets the count and starts the timer.
	 */
	public void _TimerShotSetShutterButton(int dleay) {
		if(!Util.checkNull(ObjTimerShot)) {
			// Disable the intent shutter button
			if(	   (Util.GetCaptureIntent(mActivity) == 1)
				|| (Util.GetCaptureIntent(mActivity) == 3)
				|| (Util.GetCaptureIntent(mActivity) == 7)
				|| (Util.GetCaptureIntent(mActivity) == 9))
			{
				_SetListenerClickAble(51, false);
				((ShutterButton) mMapBuy.get(51)).setEnabled(false);
			}
			
			_SetListenerClickAble(22, false);
			_MenuContainerClear();
			_SetLayoutVisible(12, View.INVISIBLE);
			_SetLayoutVisible(1, View.INVISIBLE);
			_SetListenerClickAble(71, false);
			_SetLayoutVisible(21, View.INVISIBLE);
			_SetListenerClickAble(72, false);
			_SetLayoutVisible(23, View.INVISIBLE);
			_SetLayoutVisible(40, View.INVISIBLE);
			_SetLayoutVisible(41, View.INVISIBLE);
			_SetLayoutVisible(38, View.INVISIBLE);
			
			if(		!Util.checkNull((ShutterButton) mMapBuy.get(52)) 
				&& ((ShutterButton) mMapBuy.get(52)).getVisibility() == View.VISIBLE)
			{
				((ShutterButton) mMapBuy.get(52)).setVisibility(View.INVISIBLE);	
				_SetListenerClickAble(52, false);
			}
			
			// State 4 must be set before Start(). OnTimerShotCancel acts only in this state, and
			// IsAvailableInteractionFuction refuses input in it.
			mAppData.SetDeviceState(4);
			
			((TimerShot) mMapBuy.get(25)).SetTimerCount(dleay);
			((TimerShot) mMapBuy.get(25)).Start();
			mRotateControl.addObject((RotateImageView) ((TimerShot) mMapBuy.get(25)).GetIcon());
			if(((FocusContainer) mMapBuy.get(24)).GetCurrentFocusState() == 1) {
				_FocusContainerFocusStop(0);			
			}
		}
		// The timer icon is made visible even when no TimerShot is present.
		_SetLayoutVisible(25, View.VISIBLE);
	}
	

	public void _TimerShotSetShutterMode(boolean Mode) {
		if(!Util.checkNull(ObjTimerShot)) {
			((TimerShot) mMapBuy.get(25)).SetShutterTimerShotMode(Mode);
		}
	}
	
	public void _TimerShotClearIcon() {
		_SetLayoutVisible(25, View.INVISIBLE);
	}
	
	private void _TimerShotCancel(){
		if(!Util.checkNull(ObjTimerShot)) {
			((TimerShot) mMapBuy.get(25)).TimerShotCancel();
		}
	}
	public void _TimerShotStop(){
		OnTimerShotCancel(false);
	}
	@Override
	public void TimerShotCancel(){
		_TimerShotCancel();
	}
	@Override
	public void OnTimerShotEnd(){
		// The capture is issued before the hidden layouts are shown again.
		_TimerShotClearIcon();
		_CaptureOper();
		_MenuContainerShow();
		// The flag is only ever set here, never cleared.
		if(_IsSaveAfterViewOn())
			bIsGoingToQuickView = true;
		
		_SetLayoutVisible(12, View.VISIBLE);
		_SetLayoutVisible(1, View.VISIBLE);
		_SetLayoutVisible(21, View.VISIBLE);
		_SetLayoutVisible(23, View.VISIBLE);
		_SetLayoutVisible(40, View.VISIBLE);
		_SetLayoutVisible(41, View.VISIBLE);
		if( Util.checkNull((ShutterButton) mMapBuy.get(52)) == false
				&& ((ShutterButton) mMapBuy.get(52)).getVisibility() == View.INVISIBLE)
		{
			((ShutterButton) mMapBuy.get(52)).setVisibility(View.VISIBLE);
		}
		mActivity.SetSwipingEnabled(true);
	}
	@Override
	public void OnTimerShotCancel(boolean setfocus)
	{		
		// Cancel is a no-op unless a countdown is in progress, so a repeated or late cancel does
		// nothing.
		if(mAppData.GetDeviceState() != 4)
		{
			CameraLog.d("LayoutControl", "OnTimerShotCancel TIMER_SHOT_IN_PROGRESS return " + mAppData.GetDeviceState() );
		}
		else
		{
			CameraLog.d("LayoutControl", "OnTimerShotCancel");
			_TimerShotClearIcon();
			// The UI is restored only when a photo shutter exists. The device state below returns
			// to 1 in either case.
			if(Util.checkNull(ObjPhotoShutter) == false) {
				_MenuContainerShow();
				_SetListenerClickAble(22, true);
				_SetLayoutVisible(12, View.VISIBLE);
				_SetLayoutVisible(1, View.VISIBLE);
				_SetLayoutVisible(21, View.VISIBLE);
				_SetLayoutVisible(23, View.VISIBLE);
				_SetLayoutVisible(40, View.VISIBLE);
				_SetLayoutVisible(41, View.VISIBLE);
				
				_SetListenerClickAble(51, true);
				_SetListenerClickAble(72, true);
				_SetListenerClickAble(71, true);
				_SetListenerClickAble(52, true);
				
				if(	   !Util.checkNull((ShutterButton) mMapBuy.get(52)) 
					&& ((ShutterButton) mMapBuy.get(52)).getVisibility() == View.INVISIBLE) 
				{
					((ShutterButton) mMapBuy.get(52)).setVisibility(View.VISIBLE);
					_SetListenerClickAble(52, true);
				}

				mActivity.SetSwipingEnabled(true);
			}
			mAppData.SetDeviceState(1);
		}
	}
	
	public void _StartVoiceRecognizer() {
		if(!Util.checkNull(ObjVoiceRecog)) {
			((IVoiceRecognizer) mMapBuy.get(26)).StartVoiceRecognizer();
			((IVoiceRecognizer) mMapBuy.get(26)).SetVRListenner(this);
		}
	}	
	
	public void _StopVoiceRecognizer() {
		if(!Util.checkNull(ObjVoiceRecog)) {
			((IVoiceRecognizer) mMapBuy.get(26)).StopVoiceRecognizer();
		}
	}	

	public void _ActionVR(int switchfor) {
		if(!Util.checkNull(ObjVoiceRecog)) {
			((IVoiceRecognizer) mMapBuy.get(26)).ActionVR(switchfor);
		}
	}
	
	/**
	 * Returns false when no voice recognizer is present. GetCurrentTriggerState behaves the same
	 * way.
	 */
	public boolean GetCurrentOnoffState() {
		boolean _IsOn = false;
		if(!Util.checkNull(ObjVoiceRecog)) {
			_IsOn = ((IVoiceRecognizer) mMapBuy.get(26)).GetCurrentOnoffState();
		}
		
		return _IsOn;
	}	

	public boolean  GetCurrentTriggerState() {
		boolean _IsPause = false;
		if(!Util.checkNull(ObjVoiceRecog)) {
			_IsPause = ((IVoiceRecognizer) mMapBuy.get(26)).GetCurrentTriggerState();
		}

		return _IsPause;
	}
	
	@Override
	public void OnResultVR(int IdRes) {
	}

	public void SetSkyLedStart(final int mode) {
		if(!Util.checkNull(ObjLed)) {
			((ILedOperator) mMapBuy.get(36)).SetSkyLedStart(mode);
		}
	}
	public void SetSkyLedStop() {
		if(!Util.checkNull(ObjLed)) {
			((ILedOperator) mMapBuy.get(36)).SetSkyLedStop();
		}
	}
	
	// Back touch UI
	public void _BackTouchInit() {
		if(!Util.checkNull(ObjBackTouch)) {
			_SetListenerClickAble(31, true);
		}
	}
	// Recording info
	public void _RecordInfoInit() {		
		_SetLayoutVisible(27, View.VISIBLE);
	}
	/**
	 * The cached views are dropped, so the next update looks them up again with findViewById.
	 */
	public void _RecordInfoRelease() {		
		_SetLayoutVisible(27, View.INVISIBLE);
		mRecordingIcon = null;
		mRecordingSizeView = null;
		mRecordingTimeView = null;
		mRecordingMmsIcon = null;
	}
	
	public void _UpdateRecordingIcon(int _State) {
		if(ObjRecordInfo != null) {
			
			int RecordingIcon = RESOURCE_RECORDING_STATE_ICON;
			// State 2 selects the pause icon. Every other value shows the recording icon.
			if(_State == 2)
			{
				RecordingIcon = RESOURCE_RECORDING_PAUSE_STATE_ICON;
			}
			if(mRecordingIcon == null)
				mRecordingIcon = (ImageView) mActivity.findViewById(ID_RECORDING_ICON);	
			mRecordingIcon.setImageResource(RecordingIcon);
		}
	}
	public void UpdateRecordingTime(String timecode, int color) {
		// The view is looked up on first use and then cached until _RecordInfoRelease. The color
		// argument is a resource id, not a color value.
		if(mRecordingTimeView == null)
			mRecordingTimeView = (TextView) mActivity.findViewById(ID_RECORDING_TIME);					
		mRecordingTimeView.setText(timecode);
		mRecordingTimeView.setTextColor(mActivity.getResources().getColor(color));
	}
	
	public void UpdateRecordingSize(String size, int color) {
		if(mRecordingSizeView == null)
			mRecordingSizeView = (TextView) mActivity.findViewById(ID_RECORDING_SIZE);			
		mRecordingSizeView.setText(size);
		mRecordingSizeView.setTextColor(mActivity.getResources().getColor(color));
	}
	
	public void UpdateRecordingMmsIcon(int bgShow, int bgAlternativ) {
		if(mRecordingMmsIcon == null)
			mRecordingMmsIcon = (ImageView) mActivity.findViewById(ID_RECORDING_MMS_ICON);					
		// bgShow is passed straight to setVisibility, so it must be a View visibility constant.
		mRecordingMmsIcon.setVisibility(bgShow);	
		mRecordingMmsIcon.setBackgroundResource(bgAlternativ);
	}

	// Color extract control bar
	public void _ColorExtCtlInit() {
		if(!Util.checkNull(ObjColorExtractCtlBar)) {
			// mActivity must be a Camera instance, or this cast fails.
			if(((Camera)mActivity).IsColorExtStatus()) {	// color extract on
				((ColorExtractContainer) mMapBuy.get(28)).InitializeColorExtract();
				((ColorExtractContainer) mMapBuy.get(28)).SetOrientation(iOrientation);
				_SetLayoutVisible(28, View.VISIBLE);
				_SetListenerClickAble(28, true);
			}
			else {
				_SetLayoutVisible(28, View.INVISIBLE);
				_SetListenerClickAble(28, false);
			}
		}
	}		
	private void _ColorExtContainerSetOrientation(int orientation) {
		if(!Util.checkNull(ObjColorExtractCtlBar))
			((ColorExtractContainer) mMapBuy.get(28)).SetOrientation(orientation);
	}			
	/**
	 * Returns false when the color extract bar is absent.
	 */
	private boolean _ColorExtPopupIsActive() {
		boolean ret = false;
		if(!Util.checkNull(ObjColorExtractCtlBar))
			ret = ((ColorExtractContainer) mMapBuy.get(28)).IsSubPopupActive();		

		return ret;
	}	
	private void _ColorExtClosePopup() {
		if(!Util.checkNull(ObjColorExtractCtlBar))
			((ColorExtractContainer) mMapBuy.get(28))._CloseSubPopup();
	}
}
