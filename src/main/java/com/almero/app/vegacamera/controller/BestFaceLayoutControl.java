/*
 * Photo layout variant whose capture count comes from the number_of_images integer resource.
 * Before a shot it hides the information area, zoom, brightness and control bar, makes the main
 * shutter unclickable and clears the menu. Stopping the layout or cancelling a timer shot turns
 * these back on. When the timer ends, the base handling is skipped: the timer icon is cleared and
 * capture starts directly.
 */
package com.almero.app.vegacamera.controller;

import android.hardware.Camera;
import android.view.View;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class BestFaceLayoutControl extends PhotoLayoutControl {
        public BestFaceLayoutControl(ActivityBase act) {
		super(act);
	}

	@Override
	public void OnShutterButtonClick(ShutterButton b) {
		// The overlays are hidden and the shutter locked before the base click handler runs.
		_SnapBestShot();
		super.OnShutterButtonClick(b);
	}
	/***************************************/
	//			OPERATING FUNCTION		   //
	/***************************************/
	private void _SnapBestShot() {
		_SetLayoutVisible(OBJECT_INFORMATION_AREA,View.INVISIBLE);
		_SetLayoutVisible(OBJECT_ZOOM_CONTAINER, View.INVISIBLE);
		_SetLayoutVisible(OBJECT_BRIGHT_CONTAINER, View.INVISIBLE);
		_SetLayoutVisible(LAYOUT_CONTROL_BAR, View.INVISIBLE);
		_SetShutterLayoutEnabble(false);
	}
	/**
	 * Does nothing when the photo shutter object is missing. Otherwise it sets main-shutter
	 * clickability and shows or clears the menu together.
	 */
	public void _SetShutterLayoutEnabble(boolean bEnable) {
		if(!Util.checkNull(ObjPhotoShutter)) {
			_SetListenerClickAble(BUTTON_MAIN_SHUTTER,bEnable);
			if(bEnable)_MenuContainerShow();
			else		_MenuContainerClear();
		}
	}
	/**
	 * Left empty, so no color extension controls are set up in this mode.
	 */
	@Override
	public void _ColorExtCtlInit(){
	}
	/***************************************/
	//			SUPER CLASS INTERFACE	   //
	/***************************************/
	@Override
	protected void _StopLayout() {
		// Unlocks the shutter and restores the menu before the base stop, so the locked state from
		// a shot does not carry over.
		_SetShutterLayoutEnabble(true);
		super._StopLayout();
	}
	@Override
	protected void _ShutterButtonClick() {
		if(!Util.checkNull(ObjPhotoShutter)) {
			_SnapBestShot();
			super._ShutterButtonClick();
		}
	}
	@Override
	protected int _CaptureCount() {
		return mActivity.getResources().getInteger(R.integer.number_of_images);
	}
	/***************************************/
	//			SYSTEM ACTION			   //
	/***************************************/
	@Override
	public void OnTimerShotCancel(boolean bTimerDone) {
		super.OnTimerShotCancel(bTimerDone);
		_SetShutterLayoutEnabble(true);
	}
	@Override
	public void OnTimerShotEnd() {
		_TimerShotClearIcon();
		_CaptureOper();
	}
	@Override
	protected void _ActInitLocalLayout() {
		super._ActInitLocalLayout();
		// The sub shutter is made clickable again after the base local init.
		_SetListenerClickAble(BUTTON_SUB_SHUTTER,true);
	}
	@Override
	public void OnPreviewFrame(byte[] data, Camera cam) {
		super.OnPreviewFrame(data, cam);
		// Runs ShutterButtonInit on every preview frame, after the base handling.
		ShutterButtonInit();
	}
	/***************************************
	///SHUTTER BUTTON
	/***************************************/
	@Override
	protected void _LongPressedCapture(boolean state) {
		if(state) {
			if(Util.IsFocusAreaSupported(mAppData.GetParam()))
				_FocusContainerFocusStart(5);
		}
		else {
			_ShutterButtonClick();
		}
	}
	/***************************************/
	//			VOICE INTERFACE 		   //
	/***************************************/
	@Override
	public void OnResultVR(int id){
		CameraLog.i("LocalVoiceRecognizer", "onResultVR  id = "+id);
		_ActionVR(id);
	}
	/***************************************/
	//			  MULTI EFFECTS			   //
	/***************************************/
	@Override
	protected boolean _MultiEffectsNotUsedMode() {
		return true;
	}
	@Override
	protected void _MultiEffectControlToggle() {

	}

}
