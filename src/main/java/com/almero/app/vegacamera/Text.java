/*
 * A document-capture photo mode that maps the "pref_mode_text" preference onto an IPL whiteboard
 * or blackboard processing mode. It turns off ZSL, flash, burst, HDR, color effect and color
 * extraction. After each capture it shows a rotatable progress dialog, and
 * TextOneShotPreviewCallback dismisses it when the next preview frame arrives. While the dialog
 * exists, key events are consumed. OnPause resets the IPL mode and drops the dialog, and OnResume
 * records this module's index on the host Camera activity.
 */
package com.almero.app.vegacamera;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.almero.app.vegacamera.controller.TextLayoutControl;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.ui.RotateProgressDialog;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class Text extends Photo {
	private static final String TAG = "Text";
	
	/**
	 * Non-null exactly while a save is shown as in progress: _ShowTextDialog creates it and
	 * _DissmissTextDialog nulls it, and _CheckTextDialog tests that null state.
	 */
	private RotateProgressDialog    mTextDialog = null;
	/**
	 * A single instance is reused each time the one-shot callback is registered.
	 */
	private TextOneShotPreviewCallback mTextOneShotPreviewCallback = new TextOneShotPreviewCallback();
	private ILayoutControl mTextLayoutControl = null;
	
	public boolean OnKeyDown(int keyCode, KeyEvent event) {
		
		// While the processing dialog is up, key presses are swallowed by returning true and never
		// reach Photo.
		if(_CheckTextDialog()) return true;
		
		return super.OnKeyDown(keyCode, event);
		
	}
	
	public boolean OnKeyUp(int keyCode, KeyEvent event) {
		
		// Key releases are blocked the same way, so a key press and its release are both consumed
		// during processing.
		if(_CheckTextDialog()) return true;
		
		return super.OnKeyUp(keyCode, event);
		
	}	

	@Override
	protected void _InflateModuleLayout() {
		mActivity.getLayoutInflater().inflate(R.layout.text, (ViewGroup) mRootView);
	}

	@Override
	protected void _CreateLayoutInstance() {
		CameraLog.i(TAG, "[Text] _CreateLayoutInstance()");
		mTextLayoutControl = new TextLayoutControl(mActivity);
		if(Util.checkNull(mCameraPInterface))
			_SetPramInterface(this);
		
		GetLayoutControlObject().Init(mAppData, mCameraPInterface);
	}

	@Override
	protected void _SetOneShotPreviewCallBack() {
		CameraLog.i(TAG, "[Text] _SetOneShotPreviewCallBack()");
		// Registers the Text subclass instead of Photo's, so that frame delivery also closes the
		// dialog.
		mAppData.GetDevice().setOneShotPreviewCallback(mTextOneShotPreviewCallback);
	}
	
	/**
	 * Dismisses the dialog first and then runs Photo's normal one-shot handling, so the next
	 * preview frame ends the processing indicator.
	 */
	class TextOneShotPreviewCallback extends Photo.OneShotPreviewCallback {
		
		public void onPreviewFrame(byte[] data, final android.hardware.Camera camera) {
			CameraLog.d(TAG, "[Text] HdrOneShotPreviewCallback" );
			_DissmissTextDialog();
			super.onPreviewFrame(data, camera);
		}	
	}

	@Override
	protected ILayoutControl GetLayoutControlObject() {
		return mTextLayoutControl;
	}	
	
	@Override
	protected void ReleaseLayoutControlObject() {
		mTextLayoutControl = null;
	}
	
	@Override
	public void OnPause()
	{		
		// The IPL mode is reset and pushed to the device through SetParam before the base pause
		// runs.
		mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-off");
		mAppData.SetParam(mAppData.GetParam());
		
		// The control is null if it was never created or has already been released, so its
		// completion call is skipped.
		if(!Util.checkNull(mTextLayoutControl)) {
			mTextLayoutControl.onCaptureComplete();
		}
			
		_DissmissTextDialog();
		super.OnPause();
	}
	
	@Override
	protected void _UpdateCameraParametersText(android.hardware.Camera.Parameters param) {
		
		// The resource default is used when no preference is stored.
		String mText = mAppData.GetComboPref().getString("pref_mode_text",
                      mActivity.getString(R.string.pref_mode_text_default));
		
		CameraLog.w(TAG, "[Text] TextMode, mText = " + mText);
		// "whiteboard" maps to whiteboard-b, "whiteboard_c" to whiteboard-c and "blackboard" to
		// blackboard-b; any other value, including null, gives almero-ipl-off. For example,
		// "blackboard" sets almero-ipl-mode to "almero-ipl-blackboard-b".
		if (mText != null && mText.equals("whiteboard"))
        {
			mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-whiteboard-b");
        }
		else if (mText != null && mText.equals("whiteboard_c"))
        {
			mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-whiteboard-c");
        }
		else if (mText != null && mText.equals("blackboard"))
        {
			mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-blackboard-b");
        }
		else
		{
			mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-off");
		}	
	}

	@Override
	protected void _UpdateCameraParametersZSL(android.hardware.Camera.Parameters param) {
		// Sets camera-mode to 0 and turns zero-shutter-lag off, so capture does not use ZSL in
		// this mode.
		param.set("camera-mode", 0);
		param.set("zsl", "off");
	}
	
	@Override
	protected boolean _IsLowMagnification() {
		// This mode always reports itself to Photo as low magnification.
		return true;
	}
	
	@Override
	protected void _UpdateCameraParametersHDR(android.hardware.Camera.Parameters param) {
		param.set("almero-hdr", "off");
	}
	
	@Override
	public void OperCapture(int what, int count) {
		super.OperCapture(what, count);
		// The dialog appears after the base capture call returns and stays until a preview frame
		// or OnPause dismisses it.
		_ShowTextDialog();
	}
	
	private void _ShowTextDialog(){
		// An existing dialog is reused, but its message is reset and it is shown again each time.
		if(mTextDialog == null){
			mTextDialog = new RotateProgressDialog(mActivity);
		}

		mTextDialog.setMessage(mActivity.getString(R.string.text_save_processing));
		mTextDialog.showDialog();
		
		// Orientation is applied after showing so the new dialog matches the current compensation.
		_TextDialogSetOrientation(iOrientationCompensation);
	}
	
	private void _TextDialogSetOrientation(int orientation) {
		// Does nothing when no dialog exists, so orientation changes outside processing have no
		// effect here.
		if(mTextDialog != null)
			mTextDialog.setOrientation(orientation);
	}

	private void _DissmissTextDialog(){
		if(mTextDialog != null){
			mTextDialog.dismissDialog();
			// Clearing the reference is what ends key blocking and lets the next capture create a
			// fresh dialog.
			mTextDialog = null;
		}
	}
	
	private boolean _CheckTextDialog() {
		if(mTextDialog != null)
			return true;
		else
			return false;
	}
	
	@Override
	protected void _UpdateCameraParametersFLASH(android.hardware.Camera.Parameters param) {
		String value = "off";
		CameraLog.w(TAG, "Text mode, flash is not set param(value is " + value + ")");
		param.setFlashMode(value);
	}
	
	@Override
	protected void _UpdateCameraParametersBurst(android.hardware.Camera.Parameters param) {
		// Burst count is fixed to "0" for every text capture.
		param.set("snapshot-burst-num", "0");
	}
	
	@Override
	protected void _UpdateCameraParametersWhiteBalance(android.hardware.Camera.Parameters param) {
		String value = android.hardware.Camera.Parameters.WHITE_BALANCE_AUTO;
		if(Util.IsSupported(value, param.getSupportedWhiteBalance())) {
			param.setWhiteBalance(value);
			CameraLog.i(TAG, "[Text] set param wb = " + value);
		}
	}
	
	@Override
	protected boolean _RunIplEffect() {
		// Returns true, unlike Sharpness, because this mode depends on the IPL mode chosen in
		// _UpdateCameraParametersText.
		return true;
	}
	
	@Override
	protected void _UpdateCameraParametersColorEffect(android.hardware.Camera.Parameters param) {
		String value = "none";
		CameraLog.w(TAG, "Text mode, color tone is not set param(value is " + value + ")");
		param.setColorEffect(value);
	}
	
	@Override
	protected void _UpdateCameraParametersColorExtract(android.hardware.Camera.Parameters param) {
		mAppData.GetParam().set("almero-colorextraction", "off");
	}
	
	@Override
	protected void _SetDisplayOrientation(){
		super._SetDisplayOrientation();
		// Runs after the base call so the dialog uses the orientation value that the base handling
		// leaves behind.
		_TextDialogSetOrientation(iOrientationCompensation);
	}
	
	@Override
	public void OnOrientationChanged(int currentOrientation) {
		super.OnOrientationChanged(currentOrientation);
		// The dialog follows device rotation using the compensation value left by the base
		// handler.
		_TextDialogSetOrientation(iOrientationCompensation);
	}	
	
	@Override
	public void OnResume() {
		super.OnResume();
		
		// Assumes the hosting activity is the Camera activity; any other activity would make this
		// cast fail.
		Camera cam = (Camera)mActivity;
		cam._SetCurrentModuleIndex(8);
	}
}
