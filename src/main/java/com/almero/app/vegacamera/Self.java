/*
 * Runs the Photo module in a self-shot mode with its own layout and a best-face capture. Its
 * parameter overrides force color effect none, color extraction, HDR and IPL off, flash off and
 * auto focus. Where the camera lists ZSL values, they also switch ZSL on. A capture starts from
 * the focus callback when the timer-shot preference is Off, and OperCapture runs it through a
 * single ImpleBestFaceShotCapture object. The layout control built in _CreateLayoutInstance serves
 * every later layout call, so those calls need it to exist first.
 */
package com.almero.app.vegacamera;

import android.content.Intent;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.vegacamera.bridge.common.ApiHelper;
import com.almero.app.vegacamera.capture.ImpleBestFaceShotCapture;
import com.almero.app.vegacamera.controller.SelfLayoutControl;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.util.AudioManagerImpl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class Self extends Photo{
	private static final String TAG = "Self";
	/**
	 * Null from construction until _CreateLayoutInstance and again after
	 * ReleaseLayoutControlObject; GetLayoutControlObject returns it as is.
	 */
	private ILayoutControl mSelfLayoutControl;
	

	public Self(){
		super();
		
		mSelfLayoutControl = null;
		
	}
	
	@Override
	protected void _InflateModuleLayout(){
		mActivity.getLayoutInflater().inflate(R.layout.self, (ViewGroup) mRootView);
	}
	
	@Override
	protected void _UpdateCameraParametersBurstSound(Parameters params) {
		// The burst sound parameter is written only below KitKat; on newer versions params is left
		// untouched.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			params.set("almero-burst-sound", "enable");
		}
	}
	
	@Override
	protected void _CreateLayoutInstance(){
		CameraLog.i(TAG,"[Self] _CreateLayoutInstance()");
		mSelfLayoutControl = new SelfLayoutControl(mActivity);
		// This module becomes the parameter interface only if none is set yet, before the layout
		// control is initialised with it.
		if(Util.checkNull(mCameraPInterface))
			_SetPramInterface(this);
		GetLayoutControlObject().Init(mAppData, mCameraPInterface);
	}
	
	@Override
	protected ILayoutControl GetLayoutControlObject() { return mSelfLayoutControl; }
	@Override
	protected void ReleaseLayoutControlObject() { mSelfLayoutControl = null; }

	@Override
	public void setFocusCallback(boolean success){
		String timerShot = mAppData.GetComboPref().getString("pref_setting_timershot", 
				mActivity.getString(R.string.pref_setting_timershot_default));
		
		// Focus success is ignored; with any timer-shot setting other than "Off" this callback
		// starts no capture.
		if(timerShot.equals("Off"))
			GetLayoutControlObject().Capture();
	}
	
	@Override
	protected void _SetCameraFlipParameters(){}

	@Override
	public void OperCapture(int cmd, int msg1) {
		AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusOper();
		
		// focus state 1 or 0: lock focus before capturing
		if((GetLayoutControlObject().GetFocusState() == 1 || 
				GetLayoutControlObject().GetFocusState() == 0) && !ApiHelper.HAS_FLAG_KITKAT)
			mHandler.sendEmptyMessage(2);
		
		// The capture object is created once and reused, so cmd and msg1 from the first call stay
		// in it, while the burst parameter is updated from msg1 on every call.
		if(Util.checkNull(mCapture))
			mCapture = new ImpleBestFaceShotCapture(mActivity,this,mAppData,cmd, msg1);
		_UpdateCameraParametersBurst(mAppData.GetParam(), String.valueOf(msg1));
		mCapture.setListener(this);
		mCapture.onCapture();
	}
	
	@Override
	protected boolean _RunIplEffect(){ return false; }
	
	@Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 is Activity.RESULT_CANCELED, which cancels the self layout before the
		// inherited handling.
		if(resultCode == 0) {
			((SelfLayoutControl)mSelfLayoutControl).Cancel(true);
		}
		super.OnActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void _UpdateCameraParametersColorEffect(Parameters params) {
		String effectDefault = "none";
		CameraLog.w(TAG,"Asm mode, color tone is not set param(value is "+ effectDefault +")");
		params.setColorEffect(effectDefault);
	}
	
	@Override
	protected void _UpdateCameraParametersColorExtract(Parameters params) {
		// Sets the value on the object from mAppData.GetParam() rather than on params; the IPL and
		// focus mode overrides do the same.
		android.hardware.Camera.Parameters camParams = mAppData.GetParam();
		camParams.set("almero-colorextraction", "off");
	}
	
	@Override
	protected void _UpdateCameraParametersHDR(Parameters params){
		params.set("almero-hdr", "off");
	}
	
	@Override
	protected void _UpdateCameraParametersZSL(Parameters params) {
		// ZSL is switched on only when the camera reports zsl-values; otherwise params is
		// unchanged.
		if(params.get("zsl-values") != null){
			CameraLog.i(TAG,"[BestFace] set zsl mode");
			params.set("camera-mode", 1);
			params.set("zsl", "on");
		}
	}
	
	@Override
	protected void _UpdateCameraParametersIPLEffects(Parameters params) {
		android.hardware.Camera.Parameters camParams = mAppData.GetParam();
		camParams.set("almero-ipl-mode", "almero-ipl-off");
	}
	 
	@Override
	protected void _UpdateCameraParametersFLASH(Parameters params) {
		String flashDefault = "off";

		CameraLog.w(TAG,"Self mode, flash is not set param(value is "+ flashDefault +")");
		params.setFlashMode(flashDefault);
	}
	
	@Override
	public void onCaptureComplete(){
		
		// Does not call the inherited completion; it only notifies the layout and re-enables
		// swiping when the layout control exists.
		if(!Util.checkNull(mSelfLayoutControl)){
			mSelfLayoutControl.onCaptureComplete();
			mActivity.SetSwipingEnabled(true);
		}
		
	}
	
	@Override
	public void OnSingleTapUp(View view, int xPos, int yPos) { 
		// Taps reach Photo's handling only while a menu container depth or sub-depth is active;
		// otherwise they are ignored.
		if(GetLayoutControlObject().IsMenuContainerDepthAct() || GetLayoutControlObject().IsMenuContainerSubDepthAct())
			super.OnSingleTapUp(view, xPos, yPos);
	}
	
	@Override
	public void OnSmartCoverOpen(){
		CameraLog.e(TAG,"OnSmartCoverOpen()");
		((SelfLayoutControl)mSelfLayoutControl)._SetShutterLayoutEnabble(true);
	}

	@Override
	public void OnPause(){	
		// Swiping is re-enabled before pausing, so it is not left disabled after a capture that
		// never completed.
		mActivity.SetSwipingEnabled(true);
		super.OnPause();			
	}
	
	@Override
	public void OnResume(){
		super.OnResume();
		
		((Camera)mActivity)._SetCurrentModuleIndex(4);
	}
	
	@Override
	protected void _UpdateCameraParametersFocusMode(Parameters params) {
		CameraLog.w(TAG,"[Self] UpdateCameraParametersFocusMode");
		String currentFocus = GetLayoutControlObject().GetFocusMode(); 
		
		// Forces auto focus; a null mode or one already "auto" leaves the parameters unchanged.
		if(currentFocus != null && !currentFocus.equals("auto"))
			mAppData.GetParam().setFocusMode("auto");
	}
}
