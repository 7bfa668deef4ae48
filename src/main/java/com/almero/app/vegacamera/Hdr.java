/*
 * Configures and drives HDR still capture as a Photo mode. Its parameter hooks force ZSL off,
 * flash off, no colour effect and a fixed luma adaptation, set auto white balance only where the
 * device lists it, and turn HDR on when the device reports HDR values. OperCapture lets the parent
 * start the shot, then sets bkeyABlock and shows a progress dialog. That dialog is dismissed by
 * the one-shot preview callback or by OnPause, and while it is showing the shutter and volume keys
 * are consumed. Orientation updates are forwarded to the dialog.
 */
package com.almero.app.vegacamera;

import android.hardware.Camera.Parameters;
import android.os.Build;
import android.view.KeyEvent;

import com.almero.app.vegacamera.controller.HdrLayoutControl;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.ui.RotateProgressDialog;
import com.almero.app.vegacamera.util.AudioManagerImpl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;

public class Hdr extends Photo {

	private static final String TAG = "Hdr";

	/**
	 * Built in _CreateLayoutInstance and cleared by ReleaseLayoutControlObject, so
	 * GetLayoutControlObject returns null outside that window.
	 */
	private ILayoutControl mHdrLayoutControl = null;
	/**
	 * Created lazily on the first capture and set back to null on dismiss, so each later capture
	 * builds a fresh dialog; the key handlers test it for non-null and showing.
	 */
	private RotateProgressDialog mHdrDialog = null;
	/**
	 * One instance, reused each time _SetOneShotPreviewCallBack registers it with the device.
	 */
	private HdrOneShotPreviewCallback mHdrOneShotPreviewCallback = new HdrOneShotPreviewCallback();
	
	@Override
	protected void _CreateLayoutInstance() {		
		CameraLog.i(TAG, "[Hdr] _CreateLayoutInstance()");		
		mHdrLayoutControl = new HdrLayoutControl(mActivity);
		// The parameter interface is set only when it is missing, and it has to exist before Init
		// receives it on the next line.
		if(Util.checkNull(mCameraPInterface))
			_SetPramInterface(this);
		GetLayoutControlObject().Init(mAppData, mCameraPInterface);
	}

	@Override
	protected ILayoutControl GetLayoutControlObject() {
		return mHdrLayoutControl;
	}

	@Override
	protected void ReleaseLayoutControlObject() {
		mHdrLayoutControl = null;
	}

	@Override
	protected void _SetOneShotPreviewCallBack() {
		CameraLog.i(TAG, "[HDR] _SetOneShotPreviewCallBack()");
		mAppData.GetDevice().setOneShotPreviewCallback(mHdrOneShotPreviewCallback);
	}

	@Override
	protected void _UpdateCameraParametersZSL(Parameters param) {
		// HDR runs with zero shutter lag disabled: camera-mode 0 and zsl off.
		param.set("camera-mode", 0);
		param.set("zsl", "off");
	}

	/**
	 * Left empty, so no burst parameters are written in HDR mode.
	 */
	@Override
	protected void _UpdateCameraParametersBurst(Parameters param) {
	}

	@Override
	protected void _UpdateCameraParametersFLASH(Parameters param) {
		String value = Parameters.FLASH_MODE_OFF;
		CameraLog.w(TAG, "hdr mode, flash is not set param(value is " + value+ ")");
		param.setFlashMode(value);

	}

	@Override
	protected boolean _RunIplEffect() {		
		return false;
	}

	@Override
	protected void _UpdateCameraParametersColorEffect(Parameters param) {
		String value = Parameters.EFFECT_NONE;
		CameraLog.w(TAG, "hdr mode, color tone is not set param(value is "+ value + ")");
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
			CameraLog.i(TAG, "[Hdr] set param wb = " + value);
		}

	}

	@Override
	protected void _UpdateCameraParametersBrightness(Parameters param) {
		// The brightness setting is replaced by this fixed luma-adaptation value on every update.
		String value = "4";
		CameraLog.w(TAG, "Hdr mode, ev is not set param(value is " + value
				+ ")");
		mAppData.GetParam().set("luma-adaptation", value);
	}

	@Override
	protected void _UpdateCameraParametersHDR(Parameters param) {
		// A null "almero-hdr-values" means the device offers no HDR; "almero-hdr" is then left
		// unset.
		String mHdrMode = param.get("almero-hdr-values");
		if (Util.checkNull(mHdrMode)) {
			CameraLog.w(TAG, "[Hdr] is not supported hdr");
		} else {
			param.set("almero-hdr", "on");
		}
	}
	
	@Override
	protected void _UpdateCameraParametersBurstSound(Parameters param) {			
		// The burst-sound key is written only below API level 19; on newer levels it is left as it
		// was.
		if(Build.VERSION.SDK_INT < 19){
			param.set("almero-burst-sound","enable");
		}
	}

	@Override
	public void OperCapture(int what, int count) {
		// The parent starts the capture first; keys are then blocked and the dialog is shown.
		super.OperCapture(what, count);
		bkeyABlock = true;
		_ShowHdrDialog();
	}

	@Override
	public void onCaptureComplete() {
		// While the activity is paused nothing here runs, so preview is not restarted and storage
		// is not refreshed.
		if (!mActivity.mPaused) {
			CameraLog.d(TAG, "[HDR] onCaptureComplete()");			
			mHandler.sendEmptyMessage(67);
			AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(2000);
			GetLayoutControlObject().onCaptureComplete();
			// Preview is restarted before the focus state is checked and before storage is
			// updated.
			_StartPreview();			
			GetLayoutControlObject().CheckFocusState(iCaptureMode);
			StorageFactory.GetInstance().updateStorage(mAppData);			
		}
	}

	@Override
	protected void _SetDisplayOrientation() {
		super._SetDisplayOrientation();
		_HdrDialogSetOrientation(iOrientationCompensation);		
	}
		
	@Override
	public void OnPause() {		
		CameraLog.i(TAG, "[HDR] OnPause()");
		// The dialog is dismissed before the parent pauses, so it does not outlive the mode.
		_DissmissHdrDialog();		
		super.OnPause();
		((Camera)mActivity)._SetCurrentModuleIndex(6);
	}

	private void _ShowHdrDialog() {
		if(mHdrDialog == null){
			mHdrDialog = new RotateProgressDialog(mActivity);
		}
		mHdrDialog.setMessage(mActivity.getString(R.string.hdr_save_processing));
		mHdrDialog.showDialog();
		// Orientation is applied after showing, so the dialog opens rotated to the current
		// compensation.
		_HdrDialogSetOrientation(iOrientationCompensation);
	}

	private void _HdrDialogSetOrientation(int ori){
		if(mHdrDialog != null)
			mHdrDialog.setOrientation(ori);
	}
	
	private void _DissmissHdrDialog(){
		if(mHdrDialog != null){
			mHdrDialog.dismissDialog();
			mHdrDialog = null;
		}
	}

	@Override
	public boolean OnKeyDown(int keyCode, KeyEvent event) {
		boolean retval = true;
		// For these four keys, a showing dialog hits the break and returns true without calling
		// the parent; otherwise control falls through to the default case.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case 255: // device-specific key code
			// swallow the key while the processing dialog is shown
			if(mHdrDialog != null && mHdrDialog.isShowDialog() == true)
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

		// Same rule as OnKeyDown, so both halves of a key press are consumed while processing
		// runs.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case 255: // device-specific key code
			// swallow the key while the processing dialog is shown
			if(mHdrDialog != null && mHdrDialog.isShowDialog() == true)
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
		// Keeps the processing dialog turned with the device.
		_HdrDialogSetOrientation(iOrientationCompensation);
	}
		
	class HdrOneShotPreviewCallback extends OneShotPreviewCallback {			
		@Override
		public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {		
			CameraLog.d(TAG, "[HDR] HdrOneShotPreviewCallback");
			// Dismisses the HDR dialog on the first preview frame, then lets the parent handle the
			// frame.
			_DissmissHdrDialog();
			super.onPreviewFrame(data, camera);
		}
	}
}
