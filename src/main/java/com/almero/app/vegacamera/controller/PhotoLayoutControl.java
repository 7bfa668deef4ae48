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
	 * Stays false from start until the first preview frame arrives, and again after _StopLayout.
	 * While false, key-up events are swallowed and the sub shutter is not clickable.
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
		// The map is filled only on the first start, while it is empty. Later starts keep the
		// entries stored then.
		if(mObjMap.isEmpty()){
			mObjMap.put(1,ObjControlBar);
			mObjMap.put(2,ObjPhotoShutter);
			mObjMap.put(9,ObjGrid);
			mObjMap.put(12,ObjMultiEffects);
	
			mObjMap.put(21,ObjInfomationArea);
			mObjMap.put(22,ObjMenuContainer);
			mObjMap.put(23,ObjZoomCtlBar);
			mObjMap.put(41, ObjBrightCtlBar);
			mObjMap.put(24, ObjFocusContainer);
			mObjMap.put(25, ObjTimerShot);
			mObjMap.put(26, ObjVoiceRecog);
			mObjMap.put(28, ObjColorExtractCtlBar);
			mObjMap.put(31,ObjBackTouch);
			mObjMap.put(36,ObjLed);
			mObjMap.put(40,ObjMfControl);
	
			mObjMap.put(43, ObjMultiEffects_Icon_G);
	
			mObjMap.put(51, mActivity.findViewById(ID_MAIN_SHUTTER));
			mObjMap.put(52, mActivity.findViewById(ID_SUB_SHUTTER));
			mObjMap.put(71, mActivity.findViewById(ID_THUMBNAIL_FRAME));
			mObjMap.put(72, mActivity.findViewById(ID_INFORMATION_AREA));
			mObjMap.put(75, mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON));
		}
	}

	private void _InitLocalLayout(){
		_ControlBarInit();
		_InformationAreaInit();
		_PhotoShutterButtonInit();

		// Until the first frame, the sub shutter (key 52) ignores clicks. ShutterButtonInit turns
		// it on from OnPreviewFrame.
		if(!_bFirst)_SetListenerClickAble(52, false);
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
		if((ShutterButton)mObjMap.get(51) != null){		
			_SetListenerClickAble(51, true);
			((ShutterButton)mObjMap.get(51)).setEnabled(true);
	   	}
		if(!Util.checkNull((ShutterButton)mObjMap.get(52))){		
			_SetListenerClickAble(52, true);
			((ShutterButton)mObjMap.get(52)).setEnabled(true);
	   }
	}

	@Override
	public void OnPreviewFrame(byte[] data, Camera camera){
		// The portrait-entry flag is cleared before calling _InitLayout. _InitLayout does nothing
		// while the flag is set.
		if(mAppData != null && mAppData.GetEnterPortrait())
	    {		   
			mAppData.SetEnterPortrait(false);
			_InitLayout();
	    }	
		 
		super.OnPreviewFrame(data, camera);

		// Only the first frame after a start or stop enables the shutters. Later frames skip this
		// block.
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
		// This is skipped while the portrait-entry flag is set. OnPreviewFrame clears the flag and
		// calls this again.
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
		// Reset so that the next start waits for a preview frame again before accepting keys.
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
		
		// Returning true consumes the key without acting on it, because no preview frame has been
		// seen yet.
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
		// Long presses are ignored while going to quick view. The burst path needs three things:
		// burst shot on, IPL effect off, and not the case where LLS is on in normal mode outside
		// burst state.
		if (!bIsGoingToQuickView){
			if(((com.almero.app.vegacamera.Camera)mActivity).IsOnBurstShot() && !((com.almero.app.vegacamera.Camera)mActivity).IsOnIPLEffect()
					&& !(((com.almero.app.vegacamera.Camera)mActivity).IsOnLLSonNormal() && !(mAppData.isBurstState())) )
			{
				if(StorageFactory.GetInstance().isExternMemoryLocation()){
					// Press sends handler 5 for external storage and 2 otherwise. Release sends 4
					// either way.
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
		// Without an operator, neither the preference nor the shot mode changes.
		if(!Util.checkNull(mOperator)){
			mAppData.GetPreferenceGroup().FindPreference("pref_multi_effects").SetValue("on");
			mOperator.OnShotModeChanged(14);
		}
	}

	@Override
	protected void _MultiEffectControlToggle(){
		_ClearLayoutControl();
		_ChangeToMultiEffects();
	}
}
