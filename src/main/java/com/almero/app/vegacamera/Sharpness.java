/*
 * A photo-mode variant that inflates the sharpness layout, builds a SharpnessLayoutControl for it
 * and overrides Photo's camera-parameter hooks to pin fixed values. Color effect, color
 * extraction, IPL mode and HDR are switched off, and white balance is set to auto when the device
 * supports it. Focus mode and luma adaptation are fixed as well. Some hooks write to the passed
 * Parameters, others to the shared object from mAppData.GetParam().
 */
package com.almero.app.vegacamera;

import android.view.ViewGroup;

import com.almero.app.vegacamera.controller.SharpnessLayoutControl;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class Sharpness extends Photo {
	private static final String TAG = "Sharpness";
	
	/**
	 * Assigned in _CreateLayoutInstance, handed out by GetLayoutControlObject and cleared by
	 * ReleaseLayoutControlObject, so it is null before creation and after release.
	 */
	private ILayoutControl mSharpnessLayoutControl = null;

	@Override
	protected void _InflateModuleLayout() {
		mActivity.getLayoutInflater().inflate(R.layout.sharpness, (ViewGroup) mRootView);
	}

	@Override
	protected void _CreateLayoutInstance() {
		CameraLog.i(TAG, "[Cover] _CreateLayoutInstance()");
		mSharpnessLayoutControl = new SharpnessLayoutControl(mActivity);
		// Registers this module as the parameter interface when none is set yet; this must come
		// before Init, which receives mCameraPInterface.
		if(Util.checkNull(mCameraPInterface))
			_SetPramInterface(this);
		
		// Goes through GetLayoutControlObject, which returns the control assigned just above, so
		// it is non-null here.
		GetLayoutControlObject().Init(mAppData, mCameraPInterface);
	}

	@Override
	protected ILayoutControl GetLayoutControlObject() {
		return mSharpnessLayoutControl;
	}

	@Override
	protected void ReleaseLayoutControlObject() {
		mSharpnessLayoutControl = null;
	}

	@Override
	protected void OnCreateCameraScreenNail() {
		mActivity.CreateCameraScreenNail(false);
	}
	
	/**
	 * Left empty so this mode changes no burst settings.
	 */
	@Override
	protected void _UpdateCameraParametersBurst(android.hardware.Camera.Parameters param) {
	}
	
	@Override
	protected boolean _RunIplEffect() {
		
		//sharpness 모드는 ipl effect set을 사용하지 않
		return false;
	}
	
	@Override
	protected void _UpdateCameraParametersColorEffect(android.hardware.Camera.Parameters param) {
		// The color effect is forced to "none" whatever the user's color-tone choice is.
		String value = "none";
		CameraLog.w(TAG, "cover mode, color tone is not set param(value is " + value + ")");
		param.setColorEffect(value);
	}
	
	@Override
	protected void _UpdateCameraParametersFocusMode(android.hardware.Camera.Parameters param) {
		// Written to the shared mAppData parameters, not to the param argument.
		mAppData.GetParam().setFocusMode("normal");
	}
	
	@Override
	protected void _UpdateCameraParametersColorExtract(android.hardware.Camera.Parameters param) {
		mAppData.GetParam().set("almero-colorextraction", "off");
	}

	@Override
	protected void _UpdateCameraParametersIPLEffects(android.hardware.Camera.Parameters param) {
		mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-off");
	}

	@Override
	protected void _UpdateCameraParametersWhiteBalance(android.hardware.Camera.Parameters param) {
		String value = android.hardware.Camera.Parameters.WHITE_BALANCE_AUTO;
		// Auto white balance is applied only when it appears in the supported list; otherwise the
		// current white balance stays as it is.
		if(Util.IsSupported(value, param.getSupportedWhiteBalance())) {
			param.setWhiteBalance(value);
			CameraLog.i(TAG, "[Cover] set param wb = " + value);
		}
	}
	
	@Override
	protected void _UpdateCameraParametersBrightness(android.hardware.Camera.Parameters param) {
		String value = "4";
		CameraLog.w(TAG, "Hdr mode, ev is not set param(value is " + value + ")");
		// The luma-adaptation value is fixed and written to the shared mAppData parameters.
		mAppData.GetParam().set("luma-adaptation", value);
	}
	
	@Override
	protected void _UpdateCameraParametersHDR(android.hardware.Camera.Parameters param) {
		// HDR is turned off only when the device reports almero-hdr-values; without them, only a
		// warning is logged.
		if(Util.checkNull(param.get("almero-hdr-values")))
			CameraLog.w(TAG, "[Cover] is not supported hdr");
		else
			param.set("almero-hdr", "off");
	}
}
