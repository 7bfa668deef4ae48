/*
 * Drives the effects photo screen on top of LayoutControl in the usual order: it looks up views
 * and creates containers, files them once in mObjMap, and then runs the init steps. It adds a
 * face-distort container and, when the device reports LED support, an LED container. Unlike the
 * dual controller it does not wait for a preview frame. Callers turn both shutters on and off with
 * the public enable and disable methods, and _goto_EffectsIndex asks the operator for shot mode
 * 11.
 */
package com.almero.app.vegacamera.controller;

import android.view.View;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class EffectsLayoutControl extends LayoutControl {

	public EffectsLayoutControl(ActivityBase act) {
		super(act);
	}

	@Override
	protected int _LayoutArray() {
		return R.array.effect_layout_control;
	}

	@Override
	protected void _LayoutObjInit() {
		ObjControlBar = (View) mActivity.findViewById(ID_LAYOUT_CONTROL_BAR);
		ObjPhotoShutter = (View) mActivity.findViewById(ID_LAYOUT_PHOTO_SHUTTER);
		ObjInfomationArea = new InformationAreaController(this);
		ObjMenuContainer = new MenuContainer(this);
		ObjFocusContainer = new FocusContainer(this);
		ObjFaceDistortCtlBar = new FaceDistortContainer(this);
		ObjVoiceRecog = CameraFeatures.IsSupportedVoiceRecognition() ? new LocalVoiceRecognizer(this) : null;
		ObjBackTouch = new BackTouchContainer(this);
		ObjGrid = (View)mActivity.findViewById(ID_GRID_VIEW);
		// Null when LED is not supported, and that null is what gets stored under OBJECT_LED.
		ObjLed = CameraFeatures.IsSupportedLed() ? new LEDContainer(this) : null;
		ObjMultiEffects = CameraFeatures.IsSupportedMultiEffect() ? (View)mActivity.findViewById(ID_LAYOUT_MULTI_EFFECTS_CONTROL) : null;
		ObjMultiEffects_Icon_G = CameraFeatures.IsSupportedMultiEffect() ? (View)mActivity.findViewById(ID_MULTI_EFFECTS_ICON_G) : null;
	}

	@Override
	protected void _LayoutControlStart() {
		// Keys are the layout layer ids used by the base controller
		if(mObjMap.isEmpty()) {
			mObjMap.put(LAYOUT_CONTROL_BAR, ObjControlBar);
			mObjMap.put(LAYOUT_PHOTO_SHUTTER, ObjPhotoShutter);
			mObjMap.put(LAYOUT_GRID, ObjGrid);
			mObjMap.put(LAYOUT_MULTI_EFFECTS_CONTROL, ObjMultiEffects);
			mObjMap.put(OBJECT_INFORMATION_AREA,  ObjInfomationArea);
			mObjMap.put(OBJECT_MENU_CONTAINER, ObjMenuContainer);
			mObjMap.put(OBJECT_FOCUS_CONTAINER, ObjFocusContainer);
			mObjMap.put(OBJECT_VOICE_RECOGNITION, ObjVoiceRecog);
			mObjMap.put(OBJECT_FACE_EFFECT_CONTAINER, ObjFaceDistortCtlBar);
			mObjMap.put(OBJECT_BACK_TOUCH,  ObjBackTouch);
			mObjMap.put(OBJECT_LED,  ObjLed);
			mObjMap.put(OBJECT_MULTIEFFECTS_ICON_G, ObjMultiEffects_Icon_G);
			mObjMap.put(BUTTON_MAIN_SHUTTER,  mActivity.findViewById(ID_MAIN_SHUTTER));
			mObjMap.put(BUTTON_SUB_SHUTTER,  mActivity.findViewById(ID_SUB_SHUTTER));
			mObjMap.put(ONCLICK_THUMBNAIL_VIEW, (View) mActivity.findViewById(ID_THUMBNAIL_FRAME));
			mObjMap.put(ONCLICK_INFORMATION_AREA, (View) mActivity.findViewById(ID_INFORMATION_AREA));
			mObjMap.put(ONCLICK_MULTI_EFFECTS, (View) mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON));
		}
	}

	/**
	 * Both _InitLayout and _ActInitLocalLayout use this method, but only _InitLayout also starts
	 * the menu and focus containers. No timer-shot init runs here.
	 */
	private void _InitLocalLayout() {
		_ControlBarInit();
		_InformationAreaInit();
		_PhotoShutterButtonInit();
		_StartVoiceRecognizer();
		_FaceDistortCtlInit();
		_BackTouchInit();
		_GridLayoutInit();		
		_MultiEffectsControlInit();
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
	}

	@Override
	protected void _LayoutObjFree() {
		ObjControlBar = null;
		ObjPhotoShutter = null;
		ObjInfomationArea = null;
		ObjMenuContainer = null;
		ObjFocusContainer = null;
		ObjVoiceRecog = null;
		ObjBackTouch = null;
		ObjGrid = null;
		ObjFaceDistortCtlBar = null;
		ObjLed =null;
		ObjMultiEffects = null;
		
	}

	@Override
	protected void _ActInitLocalLayout() {
		_InitLocalLayout();
	}
	@Override
	public void OnResultVR(int id) {
		CameraLog.i("LocalVoiceRecognizer", "[EffectsLayoutControl] onResultVR  id = " + id);
		_ActionVR(id);
	}
	@Override
	protected boolean _IsTimerShotEnable() {
		// Reports timer shot as off for the effects screen.
		return false;
	}

	public void _setShutterButton_Disable() {
		// Acts only when the map holds a main shutter. It then disables both shutter views and
		// turns off their click listeners, and _setShutterButton_Enable below does the exact
		// reverse.
		if(mObjMap != null && mObjMap.get(BUTTON_MAIN_SHUTTER) != null) {
			((ShutterButton) mObjMap.get(BUTTON_MAIN_SHUTTER)).setEnabled(false);
			((ShutterButton) mObjMap.get(BUTTON_SUB_SHUTTER)).setEnabled(false);
			_SetListenerClickAble(BUTTON_MAIN_SHUTTER, false);
			_SetListenerClickAble(BUTTON_SUB_SHUTTER, false);
		}
	}
	
	public void _setShutterButton_Enable() {
		if(mObjMap != null && mObjMap.get(BUTTON_MAIN_SHUTTER) != null) {
			((ShutterButton) mObjMap.get(BUTTON_MAIN_SHUTTER)).setEnabled(true);
			((ShutterButton) mObjMap.get(BUTTON_SUB_SHUTTER)).setEnabled(true);
			_SetListenerClickAble(BUTTON_MAIN_SHUTTER, true);
			_SetListenerClickAble(BUTTON_SUB_SHUTTER, true);
		}
	}

	public void _goto_EffectsIndex() {
		// Does nothing without an operator; otherwise it requests shot mode 11.
		if (!Util.checkNull(mOperator)) {
			 mOperator.OnShotModeChanged(11);
		}
	}
	@Override
	protected boolean _MultiEffectsNotUsedMode() {
		// Returns true. The toggle override below is empty, so the multi-effect toggle does
		// nothing in this mode.
		return true;
	}
	
	@Override
	protected void _MultiEffectControlToggle() {
		
	}

}
