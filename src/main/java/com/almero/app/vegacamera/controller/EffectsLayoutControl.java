package com.almero.app.vegacamera.controller;

import android.view.View;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

/**
 * Layout controller for effect mode. It adds face distortion and LED controls, and has no floating
 * view or dual bar.
 */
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
		// Null when the device has no LED support, so map key 36 can hold null.
		ObjLed = CameraFeatures.IsSupportedLed() ? new LEDContainer(this) : null;
		ObjMultiEffects = CameraFeatures.IsSupportedMultiEffect() ? (View)mActivity.findViewById(ID_LAYOUT_MULTI_EFFECTS_CONTROL) : null;
		ObjMultiEffects_Icon_G = CameraFeatures.IsSupportedMultiEffect() ? (View)mActivity.findViewById(ID_MULTI_EFFECTS_ICON_G) : null;
	}

	/**
	 * The map is filled only while empty, so later starts keep the earlier entries even if
	 * _LayoutObjInit created new objects.
	 */
	@Override
	protected void _LayoutControlStart() {
		// Keys are the layout layer ids used by the base controller
		if(mObjMap.isEmpty()) {
			mObjMap.put(1, ObjControlBar);
			mObjMap.put(2, ObjPhotoShutter);
			mObjMap.put(9, ObjGrid);
			mObjMap.put(12, ObjMultiEffects);
			mObjMap.put(21,  ObjInfomationArea);
			mObjMap.put(22, ObjMenuContainer);
			mObjMap.put(24, ObjFocusContainer);
			mObjMap.put(26, ObjVoiceRecog);
			mObjMap.put(30, ObjFaceDistortCtlBar);
			mObjMap.put(31,  ObjBackTouch);
			mObjMap.put(36,  ObjLed);
			mObjMap.put(43, ObjMultiEffects_Icon_G);
			mObjMap.put(51,  mActivity.findViewById(ID_MAIN_SHUTTER));
			mObjMap.put(52,  mActivity.findViewById(ID_SUB_SHUTTER));
			mObjMap.put(71, (View) mActivity.findViewById(ID_THUMBNAIL_FRAME));
			mObjMap.put(72, (View) mActivity.findViewById(ID_INFORMATION_AREA));
			mObjMap.put(75, (View) mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON));
		}
	}

	/**
	 * Unlike the dual layout, there is no timer shot or floating view init, and the shutters are
	 * not gated on the first frame.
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
		return false;
	}

	/**
	 * Only shutter 51 is checked. Shutter 52 is assumed to be registered whenever 51 is, and a
	 * null 52 here would throw.
	 */
	public void _setShutterButton_Disable() {
		if(mObjMap != null && mObjMap.get(51) != null) {
			((ShutterButton) mObjMap.get(51)).setEnabled(false);
			((ShutterButton) mObjMap.get(52)).setEnabled(false);
			_SetListenerClickAble(51, false);
			_SetListenerClickAble(52, false);
		}
	}
	
	/**
	 * Same rule as the disable method: 52 is used without a null check once 51 exists.
	 */
	public void _setShutterButton_Enable() {
		if(mObjMap != null && mObjMap.get(51) != null) {
			((ShutterButton) mObjMap.get(51)).setEnabled(true);
			((ShutterButton) mObjMap.get(52)).setEnabled(true);
			_SetListenerClickAble(51, true);
			_SetListenerClickAble(52, true);
		}
	}

	/**
	 * Does nothing when there is no operator.
	 */
	public void _goto_EffectsIndex() {
		if (!Util.checkNull(mOperator)) {
			 mOperator.OnShotModeChanged(11);
		}
	}
	@Override
	protected boolean _MultiEffectsNotUsedMode() {
		return true;
	}
	
	@Override
	protected void _MultiEffectControlToggle() {
		
	}

}
