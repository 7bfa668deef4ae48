/*
 * Layout control for beauty capture mode. It creates the shared overlay objects, including a
 * BeautyContainer, and registers them in mObjMap under the base class's keys. Most UI setup waits
 * for the first preview frame, and _bFirst records whether that has happened. Before it,
 * _InitLayout keeps the control bar hidden and skips the menu, information area, multi-effects and
 * beauty setup; after it, re-inits run them directly. SetBeautyPreviewDone shows the shutter and
 * pushes the stored smoothing level to the slider and the listener. Multi effects are reported as
 * unused and their toggle does nothing.
 */
package com.almero.app.vegacamera.controller;

import android.hardware.Camera;
import android.view.View;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.data.AppData;

public class BeautyLayoutControl extends LayoutControl {
	/**
	 * Set to true on the first preview frame; nothing in this class sets it back to false.
	 */
	private boolean _bFirst = false;
	public BeautyLayoutControl(ActivityBase act) {
		super(act);
	}
	@Override
	protected int _LayoutArray() {
		return R.array.beauty_layout_control;
	}

	@Override
	protected void _LayoutObjInit() {
		ObjControlBar		=	mActivity.findViewById(ID_LAYOUT_CONTROL_BAR);
		ObjPhotoShutter		=	mActivity.findViewById(ID_LAYOUT_PHOTO_SHUTTER);
		ObjInfomationArea	=	new InformationAreaController(this);
		ObjMenuContainer	=	new MenuContainer(this);
		ObjFocusContainer	=	new FocusContainer(this);
		ObjBeautyControl	=	new BeautyContainer(this);
		// Objects for unsupported features (voice, LED, multi effects) stay null here and are
		// still put into mObjMap as null values.
		ObjVoiceRecog		=	CameraFeatures.IsSupportedVoiceRecognition() ? new LocalVoiceRecognizer(this) : null;
		ObjBackTouch		=	new BackTouchContainer(this);
		ObjGrid				=	mActivity.findViewById(ID_GRID_VIEW);
		ObjTimerShot		=	new TimerShot(this);
		ObjLed				=   CameraFeatures.IsSupportedLed() ? new LEDContainer(this) : null;
		ObjMultiEffects     =   CameraFeatures.IsSupportedMultiEffect() ? mActivity.findViewById(ID_LAYOUT_MULTI_EFFECTS_CONTROL) : null;
		ObjMultiEffects_Icon_G = CameraFeatures.IsSupportedMultiEffect() ? mActivity.findViewById(ID_MULTI_EFFECTS_ICON_G) : null;


	}

	@Override
	protected void _LayoutControlStart() {
		// The map is filled only when it is empty, so later starts do not look the views up again.
		if(mObjMap.isEmpty()) {
			mObjMap.put(LAYOUT_CONTROL_BAR,		ObjControlBar);
			mObjMap.put(LAYOUT_PHOTO_SHUTTER,		ObjPhotoShutter);
			mObjMap.put(LAYOUT_GRID,		ObjGrid);
			mObjMap.put(LAYOUT_MULTI_EFFECTS_CONTROL,		ObjMultiEffects);
			mObjMap.put(OBJECT_INFORMATION_AREA,		ObjInfomationArea);
			mObjMap.put(OBJECT_MENU_CONTAINER,		ObjMenuContainer);
			mObjMap.put(OBJECT_FOCUS_CONTAINER,		ObjFocusContainer);
			mObjMap.put(OBJECT_BEAUTY_CONTAINER,		ObjBeautyControl);
			mObjMap.put(OBJECT_VOICE_RECOGNITION,		ObjVoiceRecog);
			mObjMap.put(OBJECT_BACK_TOUCH,		ObjBackTouch);
			mObjMap.put(OBJECT_TIMER_SHOT,		ObjTimerShot);
			mObjMap.put(OBJECT_LED,		ObjLed);
			mObjMap.put(OBJECT_MULTIEFFECTS_ICON_G,		ObjMultiEffects_Icon_G);
			mObjMap.put(BUTTON_MAIN_SHUTTER,		mActivity.findViewById(	ID_MAIN_SHUTTER));
			mObjMap.put(BUTTON_SUB_SHUTTER,		mActivity.findViewById(	ID_SUB_SHUTTER));
			mObjMap.put(ONCLICK_THUMBNAIL_VIEW,		mActivity.findViewById(	ID_THUMBNAIL_FRAME));
			mObjMap.put(ONCLICK_INFORMATION_AREA,		mActivity.findViewById(	ID_INFORMATION_AREA));
			mObjMap.put(ONCLICK_MULTI_EFFECTS,		mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON));
		}
	}
	/**
	 * Setup shared by the first and later inits. The shutter ends hidden and is shown again by a
	 * preview frame or by SetBeautyPreviewDone.
	 */
	private void _InitLocalLayout() {
		_ControlBarInit();
		if(_bFirst){
			_MultiEffectsControlInit();
			_InformationAreaInit();
		}
		_PhotoShutterButtonInit();
		_StartVoiceRecognizer();
		_BackTouchInit();
		_GridLayoutInit();
		_TimerShotInit();
		_SetLayoutVisible(LAYOUT_PHOTO_SHUTTER, View.INVISIBLE);
	}
	@Override
	protected void _InitLayout() {
		_InitLocalLayout();
		// The bar is hidden unconditionally and shown again only once _bFirst is true, so it stays
		// hidden until the first preview frame.
		_SetLayoutVisible(LAYOUT_CONTROL_BAR, View.INVISIBLE);
		if(_bFirst) {
			_SetLayoutVisible(LAYOUT_CONTROL_BAR, View.VISIBLE);
			_MenuContainerStart();
			_BeautyCtlInit();
		}
		_FocusContainerStart();
	}

	@Override
	protected void _StopLayout() {
		// The beauty container is hidden before the menu, focus, voice and timer are stopped.
		_SetLayoutVisible(OBJECT_BEAUTY_CONTAINER,View.INVISIBLE);
		_MenuContainerStop();
		_FocusContainerStopFaceDetect();
		_FocusContainerFocusReleased();
		_StopVoiceRecognizer();
		_TimerShotStop();
	}

	@Override
	protected void _LayoutObjFree() {
		ObjControlBar		=	null;
		ObjPhotoShutter		=	null;
		ObjInfomationArea	=	null;
		ObjMenuContainer	=	null;
		ObjFocusContainer	=	null;
		ObjVoiceRecog		=	null;
		ObjBackTouch		=	null;
		ObjGrid				=	null;
		ObjTimerShot		=	null;
		ObjLed				=   null;
		ObjBeautyControl	=	null;
		ObjMultiEffects    	=	null;
	}

	@Override
	protected void _ActInitLocalLayout() {
		_InitLocalLayout();
	}
	@Override
	protected void _LongPressedCapture(boolean state) {
		// On press, where focus areas are supported, this calls _FocusContainerFocusStart(5). On
		// release it fires the shutter through the visibility-checked override below.
		if(state) {
			if(Util.IsFocusAreaSupported(mAppData.GetParam()))
				_FocusContainerFocusStart(5);
		}
		else {
			_ShutterButtonClick();
		}
	}
	/**
	 * Reads the stored level, using 40 when it is -1, sets the slider, writes the level back and
	 * notifies the listener. In mode 1 the listener gets 0 while the slider and store keep the
	 * real level. For example, stored -1 in mode 1 gives the slider and the store 40 and the
	 * listener 0.
	 */
	private void initProgressBar() {
		int mCurrentProgressBarIndex = -1;
		mCurrentProgressBarIndex = mAppData.getBeautySmoothinglevel();
		// no level stored yet: use the default level
		if(mCurrentProgressBarIndex==-1)
			mCurrentProgressBarIndex = 40;
		setBeautyControlIndex(mCurrentProgressBarIndex);
		mAppData.setBeautySmoothinglevel(mCurrentProgressBarIndex);
		if(mAppData.getBeautyMode()==1){
			mCurrentProgressBarIndex= 0;
		}
		onBeautyCtListenerChanged(mCurrentProgressBarIndex);
	}
	/***************************************
	// VOICE INTERFACE DELIVERER
	/***************************************/
	@Override
	public void OnResultVR(int id){
		CameraLog.i("LocalVoiceRecognizer", "onResultVR  id = "+id);
		_ActionVR(id);
	}
	/***************************************
	// MENU CONTAINER LISTNER
	/***************************************/
	@Override
	public void OnMenuContainerOneDepthMenuAct(boolean bAct, int depth){
		// While a one-depth menu is open, the shutter and the beauty bar are hidden; both come
		// back when it closes.
		super.OnMenuContainerOneDepthMenuAct(bAct, depth);
		if(bAct) {
			_SetLayoutVisible(LAYOUT_PHOTO_SHUTTER,View.INVISIBLE);
			_SetLayoutVisible(OBJECT_BEAUTY_CONTAINER,View.INVISIBLE);
		}
		else {
			_SetLayoutVisible(LAYOUT_PHOTO_SHUTTER,View.VISIBLE);
			_SetLayoutVisible(OBJECT_BEAUTY_CONTAINER,View.VISIBLE);
		}
	}
	/***************************************/
	//			SYSTEM ACTION			   //
	/***************************************/
	@Override
	public void OnTimerShotCancel(boolean bTimerDone) {
		// Acts only while a timer shot is in progress; otherwise the cancel is ignored, base
		// handling included.
		if(mAppData.GetDeviceState() ==AppData.TIMER_SHOT_IN_PROGRESS) {
			_SetLayoutVisible(LAYOUT_PHOTO_SHUTTER,View.VISIBLE);
			_SetLayoutVisible(OBJECT_BEAUTY_CONTAINER,View.VISIBLE);
			super.OnTimerShotCancel(bTimerDone);
		}
	}
	@Override
	public void OnPreviewFrame(byte[] data, Camera cam) {
		super.OnPreviewFrame(data, cam);
		// First frame only: shows the control bar and runs the deferred setup, then sets _bFirst
		// so later _InitLayout calls do this themselves.
		if(!_bFirst) {
			_SetLayoutVisible(LAYOUT_CONTROL_BAR, View.VISIBLE);
			_MultiEffectsControlInit();
			_InformationAreaInit();
			_MenuContainerStart();
			_BeautyCtlInit();
			_bFirst = true;
		}
		// On every frame, the shutter is shown and voice recognition started unless a menu depth
		// is open.
		if(!IsMenuContainerDepthAct()) {
			_SetLayoutVisible(LAYOUT_PHOTO_SHUTTER, View.VISIBLE);
			_StartVoiceRecognizer();
		}

	}

	/**
	 * Shows the shutter unless a menu depth is open, then loads the stored smoothing level into
	 * the slider and the listener.
	 */
	public void SetBeautyPreviewDone(){

		if(!IsMenuContainerDepthAct()){
			_SetLayoutVisible(LAYOUT_PHOTO_SHUTTER, View.VISIBLE);

		}
		initProgressBar();
	}
	@Override
	public boolean IsAvailableInteractionFuction(){
		// Both branches need no open menu depth, no timer shot, snapshot or camera switch, no
		// fatal popup, and the activity in the camera app. PREVIEW_STOPPED blocks interaction only
		// in the second branch, taken when GetCurrentOnoffState is false or the local voice
		// indicator is visible.
		if(GetCurrentOnoffState() && (mActivity.findViewById(ID_INDICATOR_LOCAL_VOICE).getVisibility() != View.VISIBLE))
			return !IsMenuContainerSubDepthAct() && !IsMenuContainerDepthAct() && mAppData.GetDeviceState() !=AppData.TIMER_SHOT_IN_PROGRESS
					&& mAppData.GetDeviceState()  !=AppData.SNAPSHOT_IN_PROGRESS && mAppData.GetDeviceState()  !=AppData.SWITCHING_CAMERA
					&& !Util.GetFatalPopupState() && mActivity.IsInCameraApp();
		else
			return !IsMenuContainerSubDepthAct() && !IsMenuContainerDepthAct() && mAppData.GetDeviceState() !=AppData.TIMER_SHOT_IN_PROGRESS
					&& mAppData.GetDeviceState() !=AppData.PREVIEW_STOPPED && mAppData.GetDeviceState()  !=AppData.SNAPSHOT_IN_PROGRESS
					&& mAppData.GetDeviceState()  !=AppData.SWITCHING_CAMERA && !Util.GetFatalPopupState() && mActivity.IsInCameraApp();
	}
	@Override
	protected void _ShutterButtonClick() {
		// Clicks are ignored while the shutter object is missing or its layout is not VISIBLE, for
		// example while a menu depth is open.
		if(!Util.checkNull(ObjPhotoShutter) && ((View)mObjMap.get(LAYOUT_PHOTO_SHUTTER)).getVisibility() == View.VISIBLE)
			super._ShutterButtonClick();
	}
	/***************************************/
	//				BEAUTY				   //
	/***************************************/
	public void setBeautyControlIndex(int beautySmoothinglevel) {
		_BeautyContainerSetControlIndex(beautySmoothinglevel);
	}
	@Override
	protected boolean _MultiEffectsNotUsedMode() {
		return true;
	}
	@Override
	protected void _MultiEffectControlToggle() {
	}
}
