/*
 * Photo mode for best-face shots. Each OperCapture starts autofocus when the focus state is 0 or
 * 1, then immediately builds a new ImpleBestFaceShotCapture with the given mode and usrdata and
 * starts it. When capture completes, pending autofocus is cancelled. The preview is then
 * restarted, unless ZSL is in use, in which case focus state is rechecked instead. The mode forces
 * flash off, color effect "none", burst count 0, HDR off, and IPL and color extraction off, and it
 * turns on ZSL when the device lists ZSL values.
 */
package com.almero.app.vegacamera;

import com.almero.app.vegacamera.capture.ImpleBestFaceShotCapture;
import com.almero.app.vegacamera.controller.BestFaceLayoutControl;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.util.AudioManagerImpl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;

public class BestFace extends Photo {

	private static final String		TAG = "BestFace";
	private ILayoutControl			mBestFaceLayoutControl = null;
	/**
	 * A single callback instance is reused for every autofocus request this mode makes.
	 */
	private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
	
	@Override
	protected void _CreateLayoutInstance() {
		CameraLog.i(TAG,"[BestFace] _CreateLayoutInstance()");
		mBestFaceLayoutControl = new BestFaceLayoutControl(mActivity);
		
		if( Util.checkNull(mCameraPInterface) )
			_SetPramInterface( this );
		GetLayoutControlObject().Init(mAppData, mCameraPInterface);
	}
	
	@Override
	protected void _UpdateCameraParametersZSL(android.hardware.Camera.Parameters param) {
		// ZSL is enabled only when the device reports a "zsl-values" parameter; otherwise the base
		// parameters are left unchanged.
		if( param.get("zsl-values") != null ) {
			CameraLog.i(TAG,"[BestFace] set zsl mode");
			param.set("camera-mode", 1);
			param.set("zsl", "on");
		}
	}
	
	@Override
	protected ILayoutControl GetLayoutControlObject() {
		return mBestFaceLayoutControl;
	}

	@Override
	protected void ReleaseLayoutControlObject() {
		mBestFaceLayoutControl = null;
	}
	
	@Override
	public void OperCapture(int mode, int usrdata) {
		AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusOper();

		// Autofocus is requested but not awaited; capture starts on the next lines while focus may
		// still be running.
		if (GetLayoutControlObject().GetFocusState() == 0 || GetLayoutControlObject().GetFocusState() == 1) {
			mAppData.GetDevice().autoFocus(mAutoFocusCallback);
		}
		
		// A new capture object is made on every call, replacing any previous one.
		mCapture = new ImpleBestFaceShotCapture( mActivity, 
				 this,
				 mAppData,
				 mode,
				 usrdata);	
		mCapture.setListener(this);
		mCapture.onCapture();
	}
	
	@Override
	protected boolean _RunIplEffect() {
		return false;
	}

	@Override
	protected void _UpdateCameraParametersFLASH(android.hardware.Camera.Parameters param) { 
		final String bestfaceFlashValue = "off";

		CameraLog.w(TAG,"BestFace mode, flash is not set param(value is "+bestfaceFlashValue+")");

		param.setFlashMode(bestfaceFlashValue);
	}
	
	@Override
	protected void _UpdateCameraParametersColorEffect(android.hardware.Camera.Parameters param){
		final String asmColorEffectValue = "none";
		
		CameraLog.w(TAG,"Asm mode, color tone is not set param(value is "+asmColorEffectValue+")");
		param.setColorEffect(asmColorEffectValue);
	}
	
	@Override
	protected void _UpdateCameraParametersBurst(android.hardware.Camera.Parameters param) {
		(param).set("snapshot-burst-num","0");
	}
	
	@Override
	protected void _UpdateCameraParametersHDR(android.hardware.Camera.Parameters param){
		(param).set("almero-hdr","off");
	}
	
	@Override
	protected void _UpdateCameraParametersIPLEffects(android.hardware.Camera.Parameters param){
		(mAppData.GetParam()).set("almero-ipl-mode", "almero-ipl-off");
	}
	
	@Override
	protected void _UpdateCameraParametersColorExtract(android.hardware.Camera.Parameters param){
		(mAppData.GetParam()).set("almero-colorextraction","off");
	}
	
	@Override
	public void OnPause() {
		// Any capture still held is released before the base pause runs.
		if(mCapture != null) {
			mCapture.onRelease();	
		}	
		super.OnPause();
	}	
	
	@Override
	public void onCaptureComplete() {
		
		CameraLog.i(TAG,"[Photo] onCaptureComplete()");
		// The last saved URI is cleared on every completion.
		mAppData.SetLastUri(null);
		
		// Cancel auto-focus
		mAppData.GetDevice().cancelAutoFocus();
	
		// Without ZSL the preview is restarted here; with ZSL only the focus indicator state is
		// rechecked.
		if( !((Camera)mActivity).IsZSLUsed() ) 
			_StartPreview();
		else 
			GetLayoutControlObject().CheckFocusState(iCaptureMode);
		
		StorageFactory.GetInstance().updateStorage( mAppData );
	}
	
	@Override
	public void OnResume() {
		// Marks this module as index 2 in the activity.
		super.OnResume();
		((Camera)mActivity)._SetCurrentModuleIndex(2);
	}
	
	@Override
	public void OnSmartCoverClose() {
		super.OnSmartCoverClose();
		// When the smart cover closes, the shutter layout is re-enabled if the controller exists.
		if((BestFaceLayoutControl)GetLayoutControlObject() != null)
			((BestFaceLayoutControl)GetLayoutControlObject())._SetShutterLayoutEnabble(true);
	}
	
	/**
	 * Forwards the autofocus result only while the activity is active, the camera is non-null, the
	 * window has focus and the app is in camera mode. Otherwise it stops the focus UI, but only if
	 * window focus was lost.
	 */
	private final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {
		@Override
		public void onAutoFocus( boolean focused, final android.hardware.Camera camera ) {
		
			if(	!mActivity.mPaused && camera != null && mActivity.hasWindowFocus() && mActivity.IsInCameraApp() ) {
				if( focused ) {		
					CameraLog.v(TAG,"[Photo] AutoFocusCallback true");
				} else {
					CameraLog.v(TAG,"[Photo] AutoFocusCallback false");
				}
				setFocusCallback(focused);
			} else {
				if(!mActivity.hasWindowFocus() && GetLayoutControlObject() != null) {
					GetLayoutControlObject().FocusStop(GetLayoutControlObject().GetFocusContainerMode());
				}
			}
		}
	}
	
}
