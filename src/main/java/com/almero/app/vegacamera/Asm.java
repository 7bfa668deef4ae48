/*
 * Asm camera mode, built on Photo, with its own layout controller and layout resource. It pins
 * several capture settings: flash off, color effect "none", luma-adaptation "4", and IPL mode and
 * color extraction off. It also reports no IPL effect to the base class. The luma, IPL and
 * color-extraction values are written to the parameters object from mAppData.GetParam(), not to
 * the param argument passed in.
 */
package com.almero.app.vegacamera;

import android.view.ViewGroup;

import com.almero.app.vegacamera.controller.AsmLayoutControl;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class Asm extends Photo {
	private static final String			TAG = "Asm";
	private ILayoutControl				mAsmLayoutControl = null;
	
	@Override
	protected void _CreateLayoutInstance() {
		CameraLog.i(TAG,"[Asm] _CreateLayoutInstance()");
		// The controller must be assigned before the Init call below, because
		// GetLayoutControlObject simply returns this field.
		mAsmLayoutControl = new AsmLayoutControl(mActivity);
		
		// When no parameter interface has been set yet, this module registers itself before the
		// controller is initialised with it.
		if( Util.checkNull(mCameraPInterface) )
			_SetPramInterface( this );
		// Init receives the shared app data and the parameter interface that was just resolved.
		GetLayoutControlObject().Init(mAppData, mCameraPInterface);
	}
	@Override
	protected ILayoutControl GetLayoutControlObject() {
		return mAsmLayoutControl;
	}
	@Override
	protected void ReleaseLayoutControlObject() {
		mAsmLayoutControl = null;
	}
 
	@Override
	protected void _InflateModuleLayout() {
		mActivity.getLayoutInflater().inflate( R.layout.asm, (ViewGroup)mRootView );
	}
	@Override
	protected boolean _RunIplEffect() { return false; }
	
	@Override
	protected void _UpdateCameraParametersFLASH(android.hardware.Camera.Parameters param){
		final String asmFlashValue = "off";

		CameraLog.w(TAG,"Asm mode, flash is not set param(value is "+asmFlashValue+")");

		// Whatever flash mode the user picked, this mode always sends "off".
		param.setFlashMode(asmFlashValue);
	}
	@Override
	protected void _UpdateCameraParametersBrightness(android.hardware.Camera.Parameters param){
		final String asmBrightnessValue = "4";	// ASM의 default값 4

		CameraLog.w(TAG,"Asm mode, ev is not set param(value is "+asmBrightnessValue+")");

		(mAppData.GetParam()).set("luma-adaptation",asmBrightnessValue);
	}
	@Override
	protected void _UpdateCameraParametersIPLEffects(android.hardware.Camera.Parameters param){
		(mAppData.GetParam()).set("almero-ipl-mode", "almero-ipl-off");	
	}
	@Override
	protected void _UpdateCameraParametersColorEffect(android.hardware.Camera.Parameters param){
		final String asmColorEffectValue = "none";
		
		CameraLog.w(TAG,"Asm mode, color tone is not set param(value is "+asmColorEffectValue+")");
		// The color tone is always forced to "none", regardless of the stored setting.
		param.setColorEffect(asmColorEffectValue);
	}
	@Override
	protected void _UpdateCameraParametersColorExtract(android.hardware.Camera.Parameters param){
		(mAppData.GetParam()).set("almero-colorextraction","off");
	}
}
