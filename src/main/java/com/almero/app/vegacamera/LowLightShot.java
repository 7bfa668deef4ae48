/*
 * Runs low-light still capture as a Photo mode. Its parameter hooks turn ZSL on, reset the burst
 * count to "0", enable the low-light mode when the feature is supported, and force flash off, no
 * colour effect and auto white balance where it is listed. OperCapture handles capture modes 1 and
 * 5 itself through a single ImpleNormalCapture that is kept and reused across shots, then blocks
 * keys and shows a progress dialog. onCaptureComplete unblocks keys, dismisses the dialog and
 * refreshes storage. OnPause stops a running capture, dismisses the dialog and clears the key
 * block.
 */
package com.almero.app.vegacamera;

import android.hardware.Camera.Parameters;
import android.view.KeyEvent;

import com.almero.app.vegacamera.capture.ImpleNormalCapture;
import com.almero.app.vegacamera.controller.LowLightShotLayoutControl;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.ui.RotateProgressDialog;
import com.almero.app.vegacamera.util.AudioManagerImpl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;

public class LowLightShot extends Photo {
	
	private static final String TAG = "LowLightShot";
	
	/**
	 * Present only between _CreateLayoutInstance and ReleaseLayoutControlObject; at other times
	 * GetLayoutControlObject returns null.
	 */
	private ILayoutControl  mLowLightShotLayoutControl = null;
	/**
	 * Lazily created per capture and nulled on dismiss; the key handlers test it for non-null and
	 * showing.
	 */
	private RotateProgressDialog mLowLightShotDialog = null;
	
	@Override
	protected void _CreateLayoutInstance() {		
		CameraLog.i(TAG, "[Nightshot] _CreateLayoutInstance()");		
		mLowLightShotLayoutControl = new LowLightShotLayoutControl(mActivity);	
		if(Util.checkNull(mCameraPInterface))
			_SetPramInterface(this);
		GetLayoutControlObject().Init(mAppData, mCameraPInterface);	
	}
	
	@Override
	protected ILayoutControl GetLayoutControlObject() {
		return mLowLightShotLayoutControl;
	}
	
	@Override
	protected void ReleaseLayoutControlObject() {
		mLowLightShotLayoutControl = null;
	}
	
	@Override
	protected void _UpdateCameraParametersZSL(Parameters param) {
		// Low-light capture uses zero shutter lag: camera-mode 1 with zsl on.
		param.set("camera-mode", 1);
		param.set("zsl", "on");
	}

	@Override
	protected void _UpdateCameraParametersBurst(Parameters param) {				
		param.set("snapshot-burst-num","0");
	}

	@Override
	protected void _UpdateCameraParametersLLS(Parameters param) {
		// "almero-lls-mode" is written only when the feature is supported.
		if (CameraFeatures.IsSupportedLowLightShot()) {
			// Written to the shared parameters held by mAppData, not to the param argument.
			mAppData.GetParam().set("almero-lls-mode", "on");
		}
	}
	
	@Override
	protected void _UpdateCameraParametersFLASH(Parameters param) {
		String value = Parameters.FLASH_MODE_OFF;
		CameraLog.w(TAG, "LowLightShot mode, flash is not set param(value is " + value+ ")");
		param.setFlashMode(value);

	}

	@Override
	protected boolean _RunIplEffect() {
		return false;
	}

	@Override
	protected void _UpdateCameraParametersColorEffect(Parameters param) {
		String value = Parameters.EFFECT_NONE;
		CameraLog.w(TAG, "LowLightShot mode, color tone is not set param(value is "+ value + ")");
		param.setColorEffect(value);
	}

	@Override
	protected void _UpdateCameraParametersColorExtract(Parameters param) {
		mAppData.GetParam().set("almero-colorextraction", "off");
	}

	@Override
	protected void _UpdateCameraParametersIPLEffects(Parameters param) {
		mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-off");
	}

	@Override
	protected void _UpdateCameraParametersWhiteBalance(Parameters param) {
		String value = Parameters.WHITE_BALANCE_AUTO;
		if (Util.IsSupported(value, param.getSupportedWhiteBalance())) {
			param.setWhiteBalance(value);
			CameraLog.i(TAG, "[LowLightShot] set param wb = " + value);
		}

	}
	
	@Override
	public void OnPause() {
		CameraLog.i(TAG, "[LowLightShot] OnPause()");
		// Only a running ImpleNormalCapture is stopped. A null mCapture fails the instanceof test,
		// so both calls are skipped.
		if(mCapture != null && mCapture instanceof ImpleNormalCapture){
			mCapture.onStop();
			GetLayoutControlObject().onCaptureComplete();
		}
		_DissmissLowLightShotDialog();
		// onCaptureComplete does nothing while the activity is paused, so the key block is cleared
		// here instead.
		bkeyABlock = false;
		super.OnPause();
	}
	
	@Override
	public void OperCapture(int what, int count) {
		switch(what){
		case 1:
		case 5:
			// The burst count is reset to "0" and audio focus is requested before each shot.
			_UpdateCameraParametersBurst(mAppData.GetParam(),"0");		
			AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusOper();	
			// The capture object is created on the first shot and reused afterwards; later shots
			// only switch its mode, e.g. mode 1 then 5 reuses one instance.
			if(Util.checkNull(mCapture)){
				mCapture = new ImpleNormalCapture(mActivity, this, mAppData, what);
				mCapture.setListener(this);
			} else
				mCapture.setCaptureMode(what);
			mCapture.onCapture();
			break;
		default:
			//no operation
			break;
		}
		// Reached for every value of what, so any other value starts no capture but still blocks
		// keys and shows the dialog.
		bkeyABlock = true;
		_ShowLowLightShotDialog();
	}
	
	@Override
	public void onCaptureComplete() {
		if (!mActivity.mPaused) {
			// Keys are unblocked and the dialog closed first, then the rest of the completion work
			// runs; preview is not restarted here.
			bkeyABlock = false;
			CameraLog.d(TAG, "[LowLightShot] onCaptureComplete()");
			_DissmissLowLightShotDialog();
			mHandler.sendEmptyMessage(67);
			AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(2000);
			GetLayoutControlObject().onCaptureComplete();
			GetLayoutControlObject().CheckFocusState(iCaptureMode);
			StorageFactory.GetInstance().updateStorage(mAppData);
		}
	}
	
	@Override
	protected void _SetDisplayOrientation() {
		super._SetDisplayOrientation();
		_LowLightShotDialogSetOrientation(iOrientationCompensation);		
	}
	
	private void _ShowLowLightShotDialog() {
		if(mLowLightShotDialog == null){
			mLowLightShotDialog = new RotateProgressDialog(mActivity);
		}
		mLowLightShotDialog.setMessage(mActivity.getString(R.string.hdr_save_processing));
		// Orientation is set before showing, so the dialog opens already rotated.
		mLowLightShotDialog.setOrientation(iOrientationCompensation);
		mLowLightShotDialog.showDialog();
	}

	private void _LowLightShotDialogSetOrientation(int ori){
		if(mLowLightShotDialog != null)
			mLowLightShotDialog.setOrientation(ori);
	}
	
	private void _DissmissLowLightShotDialog(){
		if(mLowLightShotDialog != null){
			mLowLightShotDialog.dismissDialog();
			mLowLightShotDialog = null;
		}
	}
	
	@Override
	public boolean OnKeyDown(int keyCode, KeyEvent event) {
		boolean retval = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case 255: // device-specific key code
			// swallow the key while the processing dialog is shown
			if(mLowLightShotDialog != null && mLowLightShotDialog.isShowDialog() == true)
				break;
		default:
			retval = super.OnKeyDown(keyCode, event);
			break;
		}
		return retval;
	}
	
	@Override
	public boolean OnKeyUp(int keyCode, KeyEvent event) {
		boolean retval = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case 255: // device-specific key code
			// swallow the key while the processing dialog is shown
			if(mLowLightShotDialog != null && mLowLightShotDialog.isShowDialog() == true)
				break;
		default:
			retval = super.OnKeyUp(keyCode, event);
			break;
		}

		return retval;
	}
	
	@Override
	public void OnOrientationChanged(int orientation) {
		super.OnOrientationChanged(orientation);
		// Keeps the dialog turned with the device.
		_LowLightShotDialogSetOrientation(iOrientationCompensation);
	}
	
	class LowLightShotOneShotPreviewCallback extends OneShotPreviewCallback {			
		@Override
		public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {		
			CameraLog.d(TAG, "[LowLightShot] LowLightShotOneShotPreviewCallback");
			// Dismisses the dialog when a preview frame arrives, then defers to the parent
			// callback.
			_DissmissLowLightShotDialog();
			super.onPreviewFrame(data, camera);
		}
	}
}
