/*
 * Drives the camera screen's controls in video mode as a LayoutControl subclass. It looks up
 * views, builds the helper containers and registers them under key constants in the shared
 * mObjMap. It starts and stops those containers in fixed orders. It turns shutter taps, shared
 * capture requests, voice results and hardware keys into recording, zoom or mode changes. Optional
 * containers stay null when CameraFeatures reports the feature unsupported. Recording starts only
 * after the storage, telephony and thermal checks pass, in that order, and starting it first
 * clears the layout and drops mModuleRootView.
 */
package com.almero.app.vegacamera.controller;

import android.view.KeyEvent;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;

public class VideoLayoutControl extends LayoutControl{
	
	private static final String TAG = "VideoLayoutControl";

	@Override
	protected int _LayoutArray() {
		return R.array.video_layout_control;
	}

	/**
	 * The bright bar, voice recognizer, LED and multi-effects views are null when their
	 * CameraFeatures check is false, so code that reads these fields or their mObjMap entries must
	 * allow null.
	 */
	@Override
	protected void _LayoutObjInit() {

		ObjControlBar = mActivity.findViewById(ID_LAYOUT_CONTROL_BAR);
		ObjVideoShutter = mActivity.findViewById(ID_LAYOUT_VIDEO_SHUTTER);
		ObjInfomationArea = new InformationAreaController(this);
		ObjMenuContainer = new MenuContainer(this);
		ObjZoomCtlBar = new ZoomContainer(this);
		ObjBrightCtlBar = CameraFeatures.IsSupportedSettingMenuBottomBar() ? new BrightContainer(this) : null;
		ObjFocusContainer = new FocusContainer(this);
		ObjVoiceRecog = CameraFeatures.IsSupportedVoiceRecognition() ? new LocalVoiceRecognizer(this) : null;
		ObjTimelapseContainer = new TimelapseContainer(this);
		ObjSlowMotionContainer = new SlowMotionContainer(this);
		ObjBackTouch = new BackTouchContainer(this);
		ObjGrid = mActivity.findViewById(ID_GRID_VIEW);
		ObjLed = CameraFeatures.IsSupportedLed() ? new LEDContainer(this) : null;
		ObjMultiEffects = CameraFeatures.IsSupportedMultiEffect() ? mActivity.findViewById(ID_LAYOUT_MULTI_EFFECTS_CONTROL) : null; 
		ObjMultiEffects_Icon_G = CameraFeatures.IsSupportedMultiEffect() ? mActivity.findViewById(ID_MULTI_EFFECTS_ICON_G) : null; 
	}

	/**
	 * Entries are added only while mObjMap is empty, so a later start keeps the objects registered
	 * the first time. A key may map to null for an unsupported feature. The shutter button,
	 * thumbnail frame, information area and multi-effects button views are looked up here and not
	 * held in fields.
	 */
	@Override
	protected void _LayoutControlStart() {
		if(mObjMap.isEmpty())
		{
			mObjMap.put(LAYOUT_CONTROL_BAR, ObjControlBar);
			mObjMap.put(LAYOUT_VIDEO_SHUTTER, ObjVideoShutter);
			mObjMap.put(LAYOUT_GRID, ObjGrid);
			mObjMap.put(LAYOUT_MULTI_EFFECTS_CONTROL, ObjMultiEffects);
			mObjMap.put(OBJECT_INFORMATION_AREA, ObjInfomationArea);
			mObjMap.put(OBJECT_MENU_CONTAINER, ObjMenuContainer);
			mObjMap.put(OBJECT_ZOOM_CONTAINER, ObjZoomCtlBar);
			mObjMap.put(OBJECT_BRIGHT_CONTAINER, ObjBrightCtlBar);
			mObjMap.put(OBJECT_FOCUS_CONTAINER, ObjFocusContainer);
			mObjMap.put(OBJECT_VOICE_RECOGNITION, ObjVoiceRecog);
			mObjMap.put(OBJECT_BACK_TOUCH, ObjBackTouch);
			mObjMap.put(OBJECT_TIMELAPSE_CONTAINER, ObjTimelapseContainer);
			mObjMap.put(OBJECT_SLOWMOTION_CONTAINER, ObjSlowMotionContainer);

			mObjMap.put(OBJECT_LED, ObjLed);
			mObjMap.put(OBJECT_MULTIEFFECTS_ICON_G, ObjMultiEffects_Icon_G);
			
			mObjMap.put(BUTTON_VIDEO_SHUTTER, mActivity.findViewById(ID_VIDEO_SHUTTER));
			mObjMap.put(ONCLICK_THUMBNAIL_VIEW, mActivity.findViewById(ID_THUMBNAIL_FRAME));
			mObjMap.put(ONCLICK_INFORMATION_AREA, mActivity.findViewById(ID_INFORMATION_AREA));
			mObjMap.put(ONCLICK_MULTI_EFFECTS, mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON));
		}
	}

	/**
	 * Sets up only the views and containers this layout owns. Menu and focus containers are not
	 * started here, which is why _ActInitLocalLayout can rerun this alone.
	 */
	private void _InitLocalLayout()
	{		
		_ControlBarInit();
		_InformationAreaInit();
		_VideoShutterButtonInit();	
		_StartVoiceRecognizer();
		_TimerShotInit();
		_ZoomButtonInit();
		_BrightBarInit();
		_TimeLapseModeCtlInit();
		_SlowMotionModeCtlInit();
		_BackTouchInit();
		_GridLayoutInit();
		_MultiEffectsControlInit();					
	}
	
	/**
	 * Local setup runs before the menu and focus containers start.
	 */
	@Override
	protected void _InitLayout() {
		_InitLocalLayout();	
		_MenuContainerStart();
		_FocusContainerStart();
	}

	/**
	 * Teardown order: the menu container stops, then the focus container stops face detection and
	 * releases focus, and the voice recognizer stops last.
	 */
	@Override
	protected void _StopLayout() {
		_MenuContainerStop();
		_FocusContainerStopFaceDetect();
		_FocusContainerFocusReleased();
		_StopVoiceRecognizer();
	}
	
	/**
	 * Drops the references built in _LayoutObjInit; this method leaves mObjMap as it is.
	 */
	@Override
	protected void _LayoutObjFree() {

		ObjControlBar = null;
		ObjVideoShutter = null;
		ObjInfomationArea = null;
		ObjMenuContainer = null;
		ObjZoomCtlBar = null;
		ObjBrightCtlBar = null;
		ObjFocusContainer = null;
		ObjTimelapseContainer = null;
		ObjSlowMotionContainer = null;
		ObjVoiceRecog = null;
		ObjBackTouch = null;
		ObjGrid = null;
		ObjLed = null;
		ObjMultiEffects = null;
	}

	@Override
	protected void _ActInitLocalLayout() {
		_InitLocalLayout();
	}

	/**
	 * Timer shot is reported as off in this video layout, whatever the settings.
	 */
	@Override
	protected boolean _IsTimerShotEnable() {
		
		return false;
	}

	@Override
	public void OnShutterButtonLongPressed(boolean onTouchButton) {
	}

	@Override
	public void OnShutterButtonClick( ShutterButton buttonDown ) {

		// Only the video shutter button is handled, and the first failing check wins. No remaining
		// storage triggers a storage update, a nonzero telephony state shows toast 128, and a
		// thermal recording block shows toast 151. With storage left, telephony state 0 and no
		// thermal block, the layout is cleared, mModuleRootView is dropped and recording starts.
		if(buttonDown.getId() == ID_VIDEO_SHUTTER )
		{
			if(StorageFactory.GetInstance().getRemainStorageState() == false)
			{
				StorageFactory.GetInstance().updateStorage(mAppData);
			}
			else if(Util.CheckTelephonyState(mActivity) != 0)
			{
				Util.ShowDisableCustomToast(mActivity, 128);
			}
			else if(Util.getThermalRecDisable())
			{
				Util.ShowDisableCustomToast(mActivity, 151);
			}
			else
			{
				_ClearLayoutControl();
				mModuleRootView = null;
				_VideoRecordStartOper();
			}
		}
	}

	@Override
	protected void _SharedCaptureOper() 
	{
		// Nothing happens in device state 6. Unlike the shutter click path, this path shows the
		// storage toast.
		if ( mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS )
		{
			// Same check order as the shutter path: storage, then telephony, then thermal.
			if(StorageFactory.GetInstance().getRemainStorageState() == false)
			{
				StorageFactory.GetInstance().ShowDisableToast();
			}
			else if(Util.CheckTelephonyState(mActivity) != 0)
			{
				Util.ShowDisableCustomToast(mActivity, 128);
			}
			else if(Util.getThermalRecDisable())
			{
				Util.ShowDisableCustomToast(mActivity, 151);
			}
			else
			{
				_ClearLayoutControl();
				mModuleRootView = null;
				_VideoRecordStartOper();
			}
		}
	}
	
	/**
	 * True in timelapse or slow-motion mode. It casts mActivity to Camera, so this layout expects
	 * a Camera activity.
	 */
	@Override
	protected boolean _MultiEffectsNotUsedMode() 
	{
		return ((Camera)mActivity).IsTimelapseMode() || ((Camera)mActivity).IsSlowmotionMode();
	}

	/**
	 * Logs the recognized id and passes it to _ActionVR unchanged.
	 */
	@Override
	public void OnResultVR(int id) {
		CameraLog.i("LocalVoiceRecognizer", "onResultVR  id = " + id);		
		_ActionVR(id);
	}
	
	@Override
	protected void _ForcePreviewStartBeforeSetParam() 
	{		
		
	}	

	/**
	 * With no effect group chosen, only the color effect parameter is flagged for update.
	 */
	@Override
	protected void _EffectGroupNoneSetParam() {

		iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_COLOR_EFFECT);
	}	

	/**
	 * Clears the current layout controls before switching to the multi-effects shot mode.
	 */
	@Override
	protected void _MultiEffectControlToggle() 
	{
		_ClearLayoutControl();
		_ChangeToMultiEffects();
	}
	
	private void _ChangeToMultiEffects()
	{		
		// Runs only when Util.checkNull(mOperator) is false. The pref_multi_effects preference is
		// set to on first, then shot mode 14 is requested from mOperator.
		if(!Util.checkNull(mOperator))
		{			
			mAppData.GetPreferenceGroup().FindPreference("pref_multi_effects").SetValue("on");
			mOperator.OnShotModeChanged(14);	
		}		
	}

	public VideoLayoutControl(ActivityBase act) {
		super(act);
	}
	
	/**
	 * Returning false leaves the key to default handling, and true consumes it. While a menu
	 * sub-depth is active, every key is passed on.
	 */
	@Override
	public boolean OnKeyDown(int keyCode, KeyEvent event) {
		CameraLog.d(TAG, "OnKeyDown keyCode : " + keyCode);
		if(IsMenuContainerSubDepthAct())
		{							
			return false;
		}
		
		switch (keyCode) {
		// Consumed on both branches; only the log differs.
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if(!Util.getSecureCamera())
			{
				return true;
			}
			CameraLog.d(TAG, "[OnKeyDown] skip music play key during Camera");
			return true;
        // Events with source 32, and keys pressed while a menu level is open, are consumed without
        // action. In volume-key mode 1, a press zooms in through SetChangeZoomInKeyOper.
        case KeyEvent.KEYCODE_VOLUME_UP:
        	CameraLog.d(TAG, "OnKeyUp event.getSource() ? " + event.getSource());
        	if(event.getSource() == 32){
        		return true;
        	}
			if(IsMenuContainerSubDepthAct() || IsMenuContainerDepthAct())
			{
				return true;
			}
			if(IsVolumeKeyWhat() == 1)
			{
				SetChangeZoomInKeyOper();	
			}		
			return true;
        // Volume down never starts recording on press; in volume-key mode 0 that happens on
        // release in OnKeyUp.
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        	CameraLog.d(TAG, "OnKeyUp event.getSource() ? " + event.getSource());
        	if(event.getSource() == 32){
        		return true;
        	}
			if(IsMenuContainerSubDepthAct() || IsMenuContainerDepthAct())
			{
				return true;
			}
			if(IsVolumeKeyWhat() == 1)
			{
				SetChangeZoomOutKeyOper();	
			}		
			return true;
		// Key code 255 is consumed with no action.
		case 255:
			return true;	
        case KeyEvent.KEYCODE_HEADSETHOOK:  
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:  
        case KeyEvent.KEYCODE_MEDIA_NEXT:  
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:  
        case KeyEvent.KEYCODE_MEDIA_REWIND:  
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:  
        case KeyEvent.KEYCODE_MEDIA_PLAY:  
        case KeyEvent.KEYCODE_MEDIA_PAUSE:  
            // skip music play key during Camera
            CameraLog.d(TAG, "[OnKeyDown] skip music play key during Camera");
        	return true; 				
		}
		return false;
	}		

	/**
	 * Unlike OnKeyDown, there is no source 32 check, and DPAD_CENTER and key 255 fall through to
	 * false. In volume-key mode 1, zoom runs on both press and release.
	 */
	@Override
	public boolean OnKeyUp( int keyCode, KeyEvent event ) {

		if(IsMenuContainerSubDepthAct())
		{			
			return false;
		}

		switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
			if(IsMenuContainerSubDepthAct() || IsMenuContainerDepthAct())
			{
				return true;
			}
			if(IsVolumeKeyWhat() == 1)
			{
				SetChangeZoomInKeyOper();	
			}		
			return true;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
			if(IsMenuContainerSubDepthAct() || IsMenuContainerDepthAct())
			{
				return true;
			}
			// Volume-key mode 0 starts recording when volume down is released; mode 1 zooms out.
			if(IsVolumeKeyWhat() == 0)
			{
				VideoRecordStart();
			}
			else if(IsVolumeKeyWhat() == 1)
			{
				SetChangeZoomOutKeyOper();	
			}		
			return true;
        case KeyEvent.KEYCODE_HEADSETHOOK:  
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:  
        case KeyEvent.KEYCODE_MEDIA_NEXT:  
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:  
        case KeyEvent.KEYCODE_MEDIA_REWIND:  
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:  
        case KeyEvent.KEYCODE_MEDIA_PLAY:  
        case KeyEvent.KEYCODE_MEDIA_PAUSE:  
            // skip music play key during Camera
            CameraLog.d(TAG, "[OnKeyUp] skip music play key during Camera");
        	return true; 	
		}
		return false;

	}

}
