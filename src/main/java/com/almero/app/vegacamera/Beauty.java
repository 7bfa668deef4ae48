/*
 * Photo mode whose live preview runs through a skin smoothing and tone adjustment renderer.
 * _StartPreview sizes the screen nail from the preview size and acquires the nail's surface
 * texture as the renderer's output. It then points the camera at the renderer's input texture.
 * Each frame arriving there calls onFrameAvailable, which runs the renderer while the activity is
 * visible. Capture uses ImpleBeautyCapture behind a progress dialog that stays up until
 * onCaptureComplete. OnPause and message 12 tear the renderer down, and message 42 changes
 * smoothing strength live.
 */
package com.almero.app.vegacamera;

import android.graphics.SurfaceTexture;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.vegacamera.bridge.CameraScreenNail;
import com.almero.app.vegacamera.bridge.glui.GLRootView;
import com.almero.app.vegacamera.capture.ImpleBeautyCapture;
import com.almero.app.vegacamera.controller.BeautyLayoutControl;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.ui.RotateProgressDialog;
import com.almero.app.vegacamera.util.AudioManagerImpl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;

import dalbefen.Lib.renderers.SkinSmoothingAndToneAdjustmentRenderer;
import com.almero.app.vegacamera.data.AppData;

public class Beauty extends Photo implements	SurfaceTexture.OnFrameAvailableListener {
	private static final String				TAG                                      = "Beauty";
	private ILayoutControl					mBeautyLayoutControl                     = null;
	public static final int					INIT_SKIN_SMOOTHING_ADJUSTMENT_STRENGTH  = -1;
	/**
	 * Smoothing strength given to a newly built renderer; message 42 can override it afterwards.
	 */
	public static final int					DEFAULT_SKIN_SMOOTHING_STRENGTH          = 40;
	/**
	 * Tone strength used at renderer creation and whenever smoothing is set to a non-zero value.
	 */
	private static final int				DEFAULT_SKIN_TONE_ADJUSTMENT_STRENGTH    = 60;
	/**
	 * Tone strength applied when smoothing is switched to 0.
	 */
	private static final int				SKINTONE_ADJUSTEMENT_STRENGTH_NONE       = 50;
	private RotateProgressDialog			mBeautyDialog                            = null;
	/**
	 * Created in _StartPreview and released by OnPause, _StopBeautyEngine and _StopBeautyEngine1;
	 * onFrameAvailable and message 42 do nothing while it is null.
	 */
	private SkinSmoothingAndToneAdjustmentRenderer beautyEngine			     = null;
	/**
	 * Input texture owned by the renderer; the camera writes preview frames into it.
	 */
	private SurfaceTexture                  mCameraTexture;
	/**
	 * Screen nail texture the renderer draws into; while it is non-null, _StartPreview skips
	 * rebuilding the pipeline unless the preview state is stopped.
	 */
	private SurfaceTexture                  mSurfaceTexture;


	@Override
	protected void _InflateModuleLayout() {
		mActivity.getLayoutInflater().inflate(R.layout.beauty,(ViewGroup) mRootView);
	}
	@Override
	public void OnPause() {
		// A beauty capture still in progress is stopped, and the layout control is told the
		// capture ended so its shutter state is reset.
		if(mCapture != null && mCapture instanceof ImpleBeautyCapture){
			mCapture.onStop();
			GetLayoutControlObject().onCaptureComplete();
		}
		_DismissBeautyDialog();
		super.OnPause();
		
		if (beautyEngine != null) {
			beautyEngine.release();
			beautyEngine = null;
		}
		
		if (mCameraTexture != null) {
			// The listener is cleared before release so no further frame callbacks arrive after
			// the texture is gone.
			mCameraTexture.setOnFrameAvailableListener(null);
			mCameraTexture.release();
			mCameraTexture = null;
		}
		
		if (mSurfaceTexture != null) {
			((CameraScreenNail) mActivity.mCameraScreenNail).releaseSurfaceTexture();
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
	}
	@Override
	protected void _CameaAfterPreviewDone() {
		((BeautyLayoutControl)mBeautyLayoutControl).SetBeautyPreviewDone();
	}
	@Override
	protected void _StartPreview() {
		CameraLog.i(TAG, "[Beauty] _StartPreview");
        // An already running preview is stopped first so callbacks and parameters can be set again
        // from scratch.
        if (mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED) {
            _StopPreview();
        }
        
        // This orientation drives the nail's width/height swap, the renderer's rotation and the
        // camera's display orientation.
        int rotationCompensation = Util.GetDisplayOrientation(0, GetCameraId());
        
        _SetAutoFocusCallback();
        _SetOneShotPreviewCallBack();
        _SetPreviewCallBack();
		_SetCameraParameters(-1L);
        _SetDisplayOrientation();
        
		// The renderer and both textures are rebuilt only when there is no output texture yet or
		// the preview is in the stopped state.
		if (mSurfaceTexture == null || mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED) {
			// Any previous renderer and textures are released first, so only one pipeline exists
			// at a time.
			if (beautyEngine != null) {
				_StopBeautyEngine();
			}
			
	        CameraScreenNail nail = (CameraScreenNail)mActivity.mCameraScreenNail;
	        android.hardware.Camera.Size previewsize = mAppData.GetParam().getPreviewSize();
	        // A zero dimension cannot size the nail or renderer, so error 101 is shown and setup
	        // stops.
	        if (previewsize.width == 0 || previewsize.height == 0 ) {
	        	CameraLog.e(TAG, "_StartPreview() size.width or size.height is 0");
				_ShowErrorAndFinish(101, 0);
	        	return;
	        }

			// Example: preview 1280x720 at rotation 90 gives a nail of 720x1280; at rotation 0 or
			// 180 it stays 1280x720.
			if (rotationCompensation % 180 == 0) {
			    nail.setSize(previewsize.width ,previewsize.height);
			} else {
			    nail.setSize(previewsize.height ,previewsize.width);
			}
	        mActivity.NotifyScreenNailChanged();
	        
	        // The nail's texture is acquired only after its size is set and the change is
	        // announced.
	        nail.acquireSurfaceTexture();
	        mSurfaceTexture = nail.getSurfaceTexture();
			
			// The renderer, its input texture and the camera wiring are set up together under this
			// module's lock.
			synchronized (this) {
				beautyEngine = new SkinSmoothingAndToneAdjustmentRenderer(
						mSurfaceTexture, nail.getWidth(), nail.getHeight(), rotationCompensation, false, 
						DEFAULT_SKIN_SMOOTHING_STRENGTH, DEFAULT_SKIN_TONE_ADJUSTMENT_STRENGTH);
				// The camera previews into the renderer's input texture rather than the screen
				// nail; frames reach the screen only through the renderer.
				mCameraTexture = beautyEngine.getInputSurfaceTexture();
				mCameraTexture.setOnFrameAvailableListener(this);				
				mAppData.GetDevice().setDisplayOrientation( rotationCompensation );
				mAppData.GetDevice().setPreviewTextureAsync(mCameraTexture);			
			}
		}
        
		try{
			// The start call is skipped while the activity is paused.
			if (!mActivity.mPaused) 
				mAppData.GetDevice().startPreviewAsync();
		} catch (Throwable ex) {
			_CloseCamera();
			throw new RuntimeException("startPreview failed", ex);
		}
		mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
	}
	
	@Override
	protected void _CreateLayoutInstance() {
		CameraLog.i(TAG,"[Beauty] _CreateLayoutInstance()");
		mBeautyLayoutControl = new BeautyLayoutControl(mActivity);
		
		if( Util.checkNull(mCameraPInterface) )
			_SetPramInterface( this );
				
		GetLayoutControlObject().Init(mAppData, mCameraPInterface);
	}
	@Override
	protected ILayoutControl GetLayoutControlObject() {
		return mBeautyLayoutControl;
	}

	@Override
	protected void ReleaseLayoutControlObject() {
		mBeautyLayoutControl = null;
	}
	
	@Override
	protected void _UpdateCameraParametersBeauty(android.hardware.Camera.Parameters param){}
	
	@Override
	protected void _UpdateCameraParametersHDR(android.hardware.Camera.Parameters param){
		(param).set("almero-hdr","off");
	}
	@Override
	protected void _UpdateCameraParametersBurst(android.hardware.Camera.Parameters param) {
		(param).set("snapshot-burst-num","0");
	}
	@Override
	public void OperCapture(int mode, int usrdata) {
		AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusOper();
		// The capture object is created on the first capture and then reused; its mode is fixed at
		// that first creation.
		if(Util.checkNull(mCapture)){
			mCapture = new ImpleBeautyCapture( mActivity, this,
														   mAppData,
														   mode);
			
			mCapture.setListener(this);
		}
		// The processing dialog is shown before capture starts and is dismissed in
		// onCaptureComplete or OnPause.
		_ShowBeautyDialog();
			
		mCapture.onCapture();
	}
	@Override
	protected boolean _RunIplEffect() {
		return false;
	}
	@Override
	protected void _UpdateCameraParametersZSL(android.hardware.Camera.Parameters param) {
		if( param.get("zsl-values") != null ) {
			CameraLog.i(TAG,"[Beauty] set zsl mode");
			param.set("camera-mode", 1);
			param.set("zsl", "on");
		}
	}
	@Override
	protected void _UpdateCameraParametersFLASH(android.hardware.Camera.Parameters param){
		final String beautyFlashValue = "off";

		CameraLog.w(TAG,"Beauty mode, flash is not set param(value is "+beautyFlashValue+")");

		param.setFlashMode(beautyFlashValue);
	}
	@Override
	protected void _UpdateCameraParametersColorEffect(android.hardware.Camera.Parameters param){
		final String beautyColorEffectValue = "none";
		
		CameraLog.w(TAG,"Beauty mode, color tone is not set param(value is "+beautyColorEffectValue+")");
		param.setColorEffect(beautyColorEffectValue);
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
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		
		// Frames are processed only when a renderer exists, the activity is not paused and the GL
		// root view is visible; otherwise the frame is skipped.
		if ((beautyEngine != null) && 
				(mActivity.mPaused == false && ((GLRootView) mActivity.getGLRoot()).getVisibility() == View.VISIBLE)) {
			
			// If either this module or the screen nail has dropped the output texture, the frame
			// is logged and dropped.
			if (mSurfaceTexture == null || ((CameraScreenNail) mActivity.mCameraScreenNail).getSurfaceTexture() == null) {
				CameraLog.e(TAG, "[Beauty] onFrameAvailable: mSurfaceTexture is null");
				return;
			}
			
			beautyEngine.doProcessing();
		}
	}
	@Override
	public void onCaptureComplete() {

		CameraLog.d(TAG,"[Beauty] onCaptureComplete()");
		// Message 67 is posted to the module handler before focus, storage and layout state are
		// updated.
		mHandler.sendEmptyMessage(67);
		AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(2000);
		GetLayoutControlObject().onCaptureComplete();
		GetLayoutControlObject().CheckFocusState(iCaptureMode);
		StorageFactory.GetInstance().updateStorage(mAppData);
		_DismissBeautyDialog();
	}
	private void _ShowBeautyDialog(){
		// An existing dialog is reused; it is only set to null after dismissal.
		if(mBeautyDialog == null){
			mBeautyDialog = new RotateProgressDialog(mActivity);
		}
			
		mBeautyDialog.setMessage(mActivity.getString(R.string.beauty_save_processing));
		mBeautyDialog.showDialog();
			
		// Orientation is applied after showing, so the dialog matches the current UI rotation.
		_BeautyDialogSetOrientation(iOrientationCompensation);
	}
	private void _BeautyDialogSetOrientation(int orientation) {
		if (mBeautyDialog != null) {
			mBeautyDialog.setOrientation(orientation);
		}
	}
	private void _DismissBeautyDialog(){
		if(mBeautyDialog != null){
			mBeautyDialog.dismissDialog();
			mBeautyDialog = null;
		}
	}
	
	@Override
	protected void _SetDisplayOrientation() {
		super._SetDisplayOrientation();
		// The dialog follows the same orientation compensation as the rest of the UI whenever
		// display or device orientation changes.
		_BeautyDialogSetOrientation(iOrientationCompensation);
	}
	
	@Override
	public void OnOrientationChanged(int orientation) {
		super.OnOrientationChanged(orientation);
		_BeautyDialogSetOrientation(iOrientationCompensation);
	}
	
	@Override
	public void OnResume() {
		super.OnResume();
		((Camera)mActivity)._SetCurrentModuleIndex(7);
	}
	
	@Override
	protected boolean _IsLowMagnification() {
		return true;
	}
	
	@Override
	public void SetOperHandler(int msg, int param) {
		switch(msg){
		// Message 42 carries the new smoothing strength in param.
		case 42:
			CameraLog.d(TAG,"[Beauty] SetOperHandler():smoothingValue is :"+param);
			if(beautyEngine != null) {
				beautyEngine.setSkinSmoothingStrength(param);
				// Example: param 0 sets smoothing 0 and tone 50; param 30 sets smoothing 30 and
				// tone 60.
				if(param == 0)
					beautyEngine.setSkinToneAdjustmentStrength(SKINTONE_ADJUSTEMENT_STRENGTH_NONE);
				else 
					beautyEngine.setSkinToneAdjustmentStrength(DEFAULT_SKIN_TONE_ADJUSTMENT_STRENGTH);
			}
			break;
		default:
			break;
		}
		// Every message, handled here or not, is also passed to the base class.
		super.SetOperHandler(msg,param);
	}
	
	/**
	 * Full teardown: the screen nail texture, the renderer's input texture and the renderer
	 * itself.
	 */
	private void _StopBeautyEngine() {
		if (mSurfaceTexture != null) {
			((CameraScreenNail) mActivity.mCameraScreenNail).releaseSurfaceTexture();
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
		if (mCameraTexture != null) {
			mCameraTexture.setOnFrameAvailableListener(null);
			mCameraTexture.release();
			mCameraTexture = null;
		}
		if (beautyEngine != null) {
			beautyEngine.release();
			beautyEngine = null;
		}
	}
	
	/**
	 * Same teardown as _StopBeautyEngine except that the screen nail texture is kept.
	 */
	private void _StopBeautyEngine1() {
		if (mCameraTexture != null) {
			mCameraTexture.setOnFrameAvailableListener(null);
			mCameraTexture.release();
			mCameraTexture = null;
		}
		if (beautyEngine != null) {
			beautyEngine.release();
			beautyEngine = null;
		}
	}
	
	@Override
	public void SetOperHandler(int msg) {
		switch(msg){
		// Message 12 releases the renderer and its input texture only.
		case 12:
			_StopBeautyEngine1();
			break;
		default:
			break;
		}
		super.SetOperHandler(msg);
	}

}
