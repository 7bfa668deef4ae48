/*
 * Drives the dual-camera photo screen on top of LayoutControl. _LayoutObjInit looks up views and
 * builds containers, _LayoutControlStart files them in mObjMap, and _InitLayout or
 * _ActInitLocalLayout then runs the init steps. The _bFirst flag keeps the shutters, menu
 * container and information area unclickable until OnPreviewFrame sees the first frame.
 * _StopLayout clears it, so each restart waits for a new frame. Touch focus is passed on only
 * while the dual preview is not divided and the main position is 0.
 */
package com.almero.app.vegacamera.controller;

import android.hardware.Camera;
import android.view.View;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.DualPreviewManager;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class DualLayoutControl extends LayoutControl {
	private final static String TAG = "DualLayoutControl";
	/**
	 * False until the first preview frame after a start; the init and enable overrides read it so
	 * listeners stay off before any frame arrives.
	 */
	private boolean _bFirst = false;
	private DualPreviewManager mDualPreview = null;
	public DualLayoutControl(ActivityBase act) {
		super(act);
	}

	@Override
	protected int _LayoutArray() {
		return R.array.dual_layout_control;
	}

	@Override
	protected void _LayoutObjInit() {
		ObjControlBar = (View) mActivity.findViewById(ID_LAYOUT_CONTROL_BAR);
		ObjPhotoShutter = (View) mActivity.findViewById(ID_LAYOUT_PHOTO_SHUTTER);
		ObjFloatingView = (View) mActivity.findViewById(ID_FLOATING_VIEW);
		ObjInfomationArea = new InformationAreaController(this);
		ObjMenuContainer = new MenuContainer(this);
		ObjFocusContainer = new FocusContainer(this);		
		ObjDualCtlBar = new DualContainer(this,false);		
		// The voice recognizer and multi-effect views are null when CameraFeatures reports no
		// support, and those nulls are what get filed in mObjMap.
		ObjVoiceRecog = CameraFeatures.IsSupportedVoiceRecognition() ? new LocalVoiceRecognizer(this) : null;
		ObjBackTouch = new BackTouchContainer(this);
		ObjGrid = (View)mActivity.findViewById(ID_GRID_VIEW);
		ObjMultiEffects = CameraFeatures.IsSupportedMultiEffect() ? (View)mActivity.findViewById(ID_LAYOUT_MULTI_EFFECTS_CONTROL) : null;
		ObjMultiEffects_Icon_G = CameraFeatures.IsSupportedMultiEffect() ? (View)mActivity.findViewById(ID_MULTI_EFFECTS_ICON_G) : null;
		// Shared instance; _DoDualCameraFocus reads the main preview position from it.
		mDualPreview = DualPreviewManager.getInstance();
	}

	@Override
	protected void _LayoutControlStart() {
	
		// Keys are the layout layer ids used by the base controller
		if(mObjMap.isEmpty()) {
			mObjMap.put(LAYOUT_CONTROL_BAR, ObjControlBar);
			mObjMap.put(LAYOUT_PHOTO_SHUTTER, ObjPhotoShutter);
			mObjMap.put(LAYOUT_GRID, ObjGrid);
			mObjMap.put(LAYOUT_MULTI_EFFECTS_CONTROL, ObjMultiEffects);
			mObjMap.put(OBJECT_FLOATING_VIEW,ObjFloatingView);
			mObjMap.put(OBJECT_INFORMATION_AREA,  ObjInfomationArea);
			mObjMap.put(OBJECT_MENU_CONTAINER, ObjMenuContainer);
			mObjMap.put(OBJECT_FOCUS_CONTAINER, ObjFocusContainer);
			mObjMap.put(OBJECT_VOICE_RECOGNITION, ObjVoiceRecog);
			mObjMap.put(OBJECT_DUAL_CONTAINER, ObjDualCtlBar);
			mObjMap.put(OBJECT_BACK_TOUCH, ObjBackTouch);
			mObjMap.put(OBJECT_MULTIEFFECTS_ICON_G, ObjMultiEffects_Icon_G);
			mObjMap.put(BUTTON_MAIN_SHUTTER,  mActivity.findViewById(ID_MAIN_SHUTTER));
			mObjMap.put(BUTTON_SUB_SHUTTER,  mActivity.findViewById(ID_SUB_SHUTTER));		
			mObjMap.put(ONCLICK_THUMBNAIL_VIEW, (View) mActivity.findViewById(ID_THUMBNAIL_FRAME));
			mObjMap.put(ONCLICK_INFORMATION_AREA, (View) mActivity.findViewById(ID_INFORMATION_AREA));
			mObjMap.put(ONCLICK_MULTI_EFFECTS, (View) mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON));
		}
	}
	private void _InitLocalLayout() {
		_ControlBarInit();
		_InformationAreaInit();
		_PhotoShutterButtonInit();
		_StartVoiceRecognizer();
		_TimerShotInit();
		_BackTouchInit();
		_GridLayoutInit();
		_MultiEffectsControlInit();
		_InflateFloatingView();
		_DualCameraCtlInit();
		// Passing _bFirst rather than true keeps both shutters unclickable on a fresh start,
		// because _bFirst is false until OnPreviewFrame runs. ShutterButtonInit turns them on
		// later.
		_SetListenerClickAble(BUTTON_MAIN_SHUTTER, _bFirst);
		_SetListenerClickAble(BUTTON_SUB_SHUTTER, _bFirst);
	}
	@Override
	protected void _MenuContainerSetEnable()
	{
		// Same gating as the shutters: the menu stays unclickable until the first preview frame.
		_SetListenerClickAble(OBJECT_MENU_CONTAINER, _bFirst);
	}
	
	@Override
	protected void _InformationAreaSetEnable()
	{
		_SetListenerClickAble(ONCLICK_INFORMATION_AREA, _bFirst);
	}
	
	@Override
	protected void _InitLayout() {
		_InitLocalLayout();
		_MenuContainerStart();
		_FocusContainerStart();
	}

	@Override
	protected void _StopLayout() {
		_MenuContainerStop();
		_FocusContainerStopFaceDetect();
		_FocusContainerFocusReleased();
		_StopVoiceRecognizer();
		// Reset so that after a stop and restart the controls wait for a new first frame.
		_bFirst = false;
	}

	@Override
	protected void _LayoutObjFree() {
		ObjControlBar = null;
		ObjPhotoShutter = null;
		ObjFloatingView = null;
		ObjInfomationArea = null;
		ObjMenuContainer = null;
		ObjFocusContainer = null;
		ObjVoiceRecog = null;
		ObjBackTouch =  null;
		ObjGrid = null;
		ObjDualCtlBar = null;
		ObjMultiEffects = null;
	}

	@Override
	protected void _ActInitLocalLayout() {
		_InitLocalLayout();		
	}
	
	@Override
	public void OnResultVR(int id) {		
		CameraLog.i("LocalVoiceRecognizer", "[DualLayoutControl] onResultVR  id = " + id);
		_ActionVR(id);
	}
	@Override
	protected boolean _IsTimerShotEnable() {
		return false;
	}
	@Override
	public void OnOrientationChanged(int orientation) {
		super.OnOrientationChanged(orientation);
	}
	public void StartDualCamera()
	{		
		CameraLog.d(TAG, "[DualLayoutControl] StartDualCamera() : ");			
		_SetLayoutVisible(OBJECT_FLOATING_VIEW,View.VISIBLE);	
	}
	public void SetDualCameraFloatingView(int visibility)
	{
		_SetLayoutVisible(OBJECT_FLOATING_VIEW,visibility);
	}	
	public void SetDualCameraFloatingViewActive(boolean setActive)
	{
		_SetDualCameraFloatingViewActive(setActive);
	}	
	@Override
	public void OnPreviewFrame(byte[] data, Camera device) {
		CameraLog.i(TAG, "[DualLayoutControl] OnPreviewFrame()");
		super.OnPreviewFrame(data, device);

		// Only the first frame after a start turns on the menu and information area.
		// ShutterButtonInit below runs on every frame and re-enables both shutters each time.
		if(_bFirst == false){
			_bFirst = true;
			_SetListenerClickAble(OBJECT_MENU_CONTAINER, _bFirst);
			_SetListenerClickAble(ONCLICK_INFORMATION_AREA, _bFirst);
		}
		ShutterButtonInit();
	}
	
	protected void ShutterButtonInit()
	{	
		// Each shutter is enabled only if its entry in mObjMap is non-null.
		if(((ShutterButton) mObjMap.get(BUTTON_MAIN_SHUTTER)) != null){
			_SetListenerClickAble(BUTTON_MAIN_SHUTTER, true);
			((ShutterButton) mObjMap.get(BUTTON_MAIN_SHUTTER)).setEnabled(true);
		}	
		if(!Util.checkNull((ShutterButton) mObjMap.get(BUTTON_SUB_SHUTTER))){
			_SetListenerClickAble(BUTTON_SUB_SHUTTER, true);
			((ShutterButton) mObjMap.get(BUTTON_SUB_SHUTTER)).setEnabled(true);
		}	
	}
	@Override
	protected void _ForcePreviewStartBeforeSetParam(){}

	@Override
	protected void _EffectGroupNoneSetParam(){
		iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_COLOR_EFFECT);
	}
	
	@Override
	protected void _DoDualCameraFocus(View v,int x,int y)
	{
		// Example: with dual frames index 5 (not divided) and main position 0, the tap is stored
		// in app data and focus starts with argument 1. With index 12, or any other main position,
		// the tap is ignored.
		if(!isDualPreviewDivided() && mDualPreview.getMainPosition()== 0) {
			mAppData.setFocusData(x, y);
			_FocusContainerFocusStart(1);
		}
	}
	
    private boolean isDualPreviewDivided() {
        boolean returnVal = false;
        // Any index of 10 or more counts as divided: 9 gives false and 10 gives true.
        if (mAppData.getDualFramesIndex() >= 10) returnVal = true;
        
        CameraLog.i(TAG, "isDualPreviewDivided() :: " + returnVal);
        return returnVal;
    }
    
	public void _GotoDualIndex() {
		// Does nothing when no operator is set; otherwise it asks the operator to switch shot mode
		// with the value 13.
		if (!Util.checkNull(mOperator)) {
			 mOperator.OnShotModeChanged(13);
		}
	}
	@Override
	protected boolean _MultiEffectsNotUsedMode() {
		// Reports true to the base controller. The toggle override below is empty, so the
		// multi-effect toggle does nothing here.
		return true;
	}
	@Override
	protected void _MultiEffectControlToggle() {
		
	}
}
