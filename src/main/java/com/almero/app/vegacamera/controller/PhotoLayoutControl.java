/*
 * Builds and runs the photo-mode screen layout: _LayoutObjInit creates views and containers (some
 * only when a feature is supported), _LayoutControlStart registers them once in mObjMap under
 * fixed keys, and _InitLayout and _InitLocalLayout set each one up. The _bFirst flag ties input to
 * the preview: until the first preview frame arrives, the sub shutter stays unclickable and key-up
 * events are swallowed. The first frame then enables both shutters. _StopLayout clears the flag,
 * so the next preview enables them again.
 */
package com.almero.app.vegacamera.controller;

import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;

public class PhotoLayoutControl extends LayoutControl
{
	/**
	 * True once a preview frame has been received since the last _StopLayout; read by
	 * _InitLocalLayout and OnKeyUp.
	 */
	private boolean _bFirst = false;

	public PhotoLayoutControl(ActivityBase act)
	{
		super(act);
	}


	@Override
	protected int _LayoutArray()
	{
		return R.array.photo_layout_control;
	}


	@Override
	protected void _LayoutObjInit()
	{
		ObjControlBar           = mActivity.findViewById(ID_LAYOUT_CONTROL_BAR);
		ObjPhotoShutter         = mActivity.findViewById(ID_LAYOUT_PHOTO_SHUTTER);
		ObjInfomationArea       = new InformationAreaController(this);
		ObjMenuContainer        = new MenuContainer(this);
		ObjZoomCtlBar           = new ZoomContainer(this);
	 	// The entries created only when a feature or test intent is present stay null otherwise.
	 	// Code reading them, directly or through mObjMap, must allow for null.
	 	ObjMfControl			= (Util.GetTunningTestIntent(mActivity))?( new MFContainer(this) ):(null);
		ObjBrightCtlBar         = (CameraFeatures.IsSupportedSettingMenuBottomBar())?( new BrightContainer(this) ):(null);       //conditional
		ObjFocusContainer       = new FocusContainer(this);
		ObjTimerShot            = new TimerShot(this);
		ObjColorExtractCtlBar   = (CameraFeatures.IsSupportedColorExtraction())?(new ColorExtractContainer(this)):(null);  //conditional
		ObjVoiceRecog           = (CameraFeatures.IsSupportedVoiceRecognition())?(new LocalVoiceRecognizer(this)):(null);   //conditional
		ObjBackTouch			= new BackTouchContainer(this);
		ObjGrid                 = mActivity.findViewById(ID_GRID_VIEW);
		ObjLed			        = (CameraFeatures.IsSupportedLed())?( new LEDContainer(this) ):(null);        				//conditional
		ObjMultiEffects         = (CameraFeatures.IsSupportedMultiEffect())?(mActivity.findViewById(ID_LAYOUT_MULTI_EFFECTS_CONTROL)):(null);       //conditional
		ObjMultiEffects_Icon_G  = (CameraFeatures.IsSupportedMultiEffect())?(mActivity.findViewById(ID_MULTI_EFFECTS_ICON_G)):(null);   //conditional
	}

	@Override
	protected void _LayoutControlStart()
	{
		// Filled only while the map is empty, so a repeated start keeps the entries and view
		// lookups from the first call.
		if(mObjMap.isEmpty()){
			mObjMap.put(LAYOUT_CONTROL_BAR,ObjControlBar);
			mObjMap.put(LAYOUT_PHOTO_SHUTTER,ObjPhotoShutter);
			mObjMap.put(LAYOUT_GRID,ObjGrid);
			mObjMap.put(LAYOUT_MULTI_EFFECTS_CONTROL,ObjMultiEffects);
	
			mObjMap.put(OBJECT_INFORMATION_AREA,ObjInfomationArea);
			mObjMap.put(OBJECT_MENU_CONTAINER,ObjMenuContainer);
			mObjMap.put(OBJECT_ZOOM_CONTAINER,ObjZoomCtlBar);
			mObjMap.put(OBJECT_BRIGHT_CONTAINER, ObjBrightCtlBar);
			mObjMap.put(OBJECT_FOCUS_CONTAINER, ObjFocusContainer);
			mObjMap.put(OBJECT_TIMER_SHOT, ObjTimerShot);
			mObjMap.put(OBJECT_VOICE_RECOGNITION, ObjVoiceRecog);
			mObjMap.put(OBJECT_COLOR_EXTRACT_CONTAINER, ObjColorExtractCtlBar);
			mObjMap.put(OBJECT_BACK_TOUCH,ObjBackTouch);
			mObjMap.put(OBJECT_LED,ObjLed);
			mObjMap.put(OBJECT_MF_CONTAINER,ObjMfControl);
	
			mObjMap.put(OBJECT_MULTIEFFECTS_ICON_G, ObjMultiEffects_Icon_G);
	
			mObjMap.put(BUTTON_MAIN_SHUTTER, mActivity.findViewById(ID_MAIN_SHUTTER));
			mObjMap.put(BUTTON_SUB_SHUTTER, mActivity.findViewById(ID_SUB_SHUTTER));
			mObjMap.put(ONCLICK_THUMBNAIL_VIEW, mActivity.findViewById(ID_THUMBNAIL_FRAME));
			mObjMap.put(ONCLICK_INFORMATION_AREA, mActivity.findViewById(ID_INFORMATION_AREA));
			mObjMap.put(ONCLICK_MULTI_EFFECTS, mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON));
		}
	}

	private void _InitLocalLayout(){
		_ControlBarInit();
		_InformationAreaInit();
		_PhotoShutterButtonInit();

		// Only before the first frame: once _bFirst is set, a later re-init through
		// _ActInitLocalLayout leaves the sub shutter clickable.
		if(!_bFirst)_SetListenerClickAble(BUTTON_SUB_SHUTTER, false);
		_StartVoiceRecognizer();
		_TimerShotInit();
	
		_ZoomButtonInit();
		_MFButtonInit();
		_BrightBarInit();
		_ColorExtCtlInit();
		_BackTouchInit();
	 	_GridLayoutInit();
		_MultiEffectsControlInit();
	}

	protected void ShutterButtonInit(){
		// enable the shutter buttons once the preview delivers frames
		if((ShutterButton)mObjMap.get(BUTTON_MAIN_SHUTTER) != null){		
			_SetListenerClickAble(BUTTON_MAIN_SHUTTER, true);
			((ShutterButton)mObjMap.get(BUTTON_MAIN_SHUTTER)).setEnabled(true);
	   	}
		if(!Util.checkNull((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER))){		
			_SetListenerClickAble(BUTTON_SUB_SHUTTER, true);
			((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER)).setEnabled(true);
	   }
	}

	@Override
	public void OnPreviewFrame(byte[] data, Camera camera){
		// The flag is cleared before _InitLayout because _InitLayout does nothing while the flag
		// is still set.
		if(mAppData != null && mAppData.GetEnterPortrait())
	    {		   
			mAppData.SetEnterPortrait(false);
			_InitLayout();
	    }	
		 
		// Frames are passed to the base class on every call, including the first.
		super.OnPreviewFrame(data, camera);

		// Runs once per start; _StopLayout resets _bFirst, so the shutters are enabled again after
		// the next stop and start.
		if (!_bFirst)
		{			
			_bFirst = true;
			CameraLog.i("PhotoLayoutControl", "OnPreviewFrame _bFirst" + _bFirst);
			ShutterButtonInit();
		}
	}
	
	@Override
	protected void _InitLayout()
	{
		// While the portrait-entry flag is set, the whole init is deferred; OnPreviewFrame runs it
		// after clearing the flag.
		if(!mAppData.GetEnterPortrait())
	   	{
			_InitLocalLayout();
			_MenuContainerStart();
			_FocusContainerStart();
	   	} 
	}

	@Override
	protected void _StopLayout()
	{
		_MenuContainerStop();
		_FocusContainerStopFaceDetect();
		_FocusContainerFocusReleased();
		_StopVoiceRecognizer();
		_TimerShotStop();
		_bFirst = false;
	}
	
	@Override
	protected void _LayoutObjFree()
	{
		ObjControlBar   = null;
		ObjPhotoShutter = null;
		ObjInfomationArea = null;
		ObjMenuContainer  = null;
		ObjZoomCtlBar = null;
		ObjMfControl = null;
		ObjBrightCtlBar = null;
		ObjFocusContainer = null;
		ObjTimerShot      = null;
		ObjColorExtractCtlBar = null;
		ObjVoiceRecog = null;
		ObjBackTouch = null;
		ObjGrid = null;
		ObjLed = null;
		ObjMultiEffects = null;
	}

	@Override
	public boolean OnKeyUp(int nKeyValue, KeyEvent e){
		boolean bNeedToStop = false;
		
		// Returning true reports the key as handled, so keys do nothing until the preview is
		// running.
		if(!_bFirst)
		{
			bNeedToStop = true;
			CameraLog.i("PhotoLayoutControl", "OnKeyUp skipped, Didn't received onPreviewFrame yet");
		}

		if( bNeedToStop )return true;

		return super.OnKeyUp(nKeyValue, e);
	}

	@Override
    protected void _ActInitLocalLayout()
    {
		_InitLocalLayout();
	}

	@Override
	public void OnResultVR(int nCommand) {
		CameraLog.i("LocalVoiceRecognizer","onResultVR  id = " + nCommand );
		_ActionVR(nCommand);
	}

	@Override
	protected void _LongPressedCapture(boolean on)
	{
		// The whole long press is ignored while quick view is pending.
		if (!bIsGoingToQuickView){
			// The burst path needs all three: burst shot on, no IPL effect, and not the case of
			// LLS-on-normal outside burst state. Otherwise the base class handles the press.
			if(((com.almero.app.vegacamera.Camera)mActivity).IsOnBurstShot() && !((com.almero.app.vegacamera.Camera)mActivity).IsOnIPLEffect()
					&& !(((com.almero.app.vegacamera.Camera)mActivity).IsOnLLSonNormal() && !(mAppData.isBurstState())) )
			{
				// Press-on sends a different handler code depending on whether storage is
				// external; release sends the same code in both branches.
				if(StorageFactory.GetInstance().isExternMemoryLocation()){
					if( on )iOperInterface.SetOperHandler(5, 0);
					else iOperInterface.SetOperHandler(4, 0);
				} else {
					if( on )iOperInterface.SetOperHandler(2, 0);
					else iOperInterface.SetOperHandler(4, 0);
				}
			} else {
				super._LongPressedCapture(on);
			}
		}
	}
	
	@Override
	protected void SettingsMenuRemovePopUpWindow(){
		_MenuContainerRemovePopUpWindow(IDS_SETTINGS_GROUP_MENU_ITEM);
	}

	private void _ChangeToMultiEffects(){
		// With no operator, the preference is left unchanged as well, so both steps happen
		// together or not at all.
		if(!Util.checkNull(mOperator)){
			mAppData.GetPreferenceGroup().FindPreference("pref_multi_effects").SetValue("on");
			mOperator.OnShotModeChanged(14);
		}
	}

	@Override
	protected void _MultiEffectControlToggle(){
		// The current layout is cleared before the shot mode is switched.
		_ClearLayoutControl();
		_ChangeToMultiEffects();
	}
}
