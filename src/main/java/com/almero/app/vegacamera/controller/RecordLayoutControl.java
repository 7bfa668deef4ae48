/*
 * Builds and runs the video-recording screen layout: it creates the record views and containers,
 * registers them once in mObjMap, and sets them up in _InitLayout. Stop and pause clicks are
 * accepted only after SetPreviewLayout has set recordStartdone. The pause button image is chosen
 * from recordingState, which callers set through setRecordingState. A rotating animation on the
 * stop icon is created in setAnimation and later re-aimed by setRotatingAnimationDegree. The
 * dual-camera flag must be set through SetExecFromDualCamera before the objects are created,
 * because _LayoutObjInit, _LayoutControlStart and _InitLocalLayout read it; _LayoutObjFree resets
 * it to false.
 */
package com.almero.app.vegacamera.controller;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.ui.RotateImageView;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.CustomRotateAnimation;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.data.AppData;

public class RecordLayoutControl extends LayoutControl
{
	private static final String TAG = "RecordLayoutControl";
	private static final int ID_NONE = 0;
	/**
	 * View id that last received setAnimation; _LayoutObjFree clears its animation, and ID_NONE
	 * means none to clear.
	 */
	private int animationId = ID_NONE;
	/**
	 * Becomes the duration of every rotating animation built by getRotatingAnimation.
	 */
	private int animationInterval = 0;
	private Animation fadeInOutAnimation;
	private CustomRotateAnimation rotatingAnimation;
	private float currentDegrees;
	
	/**
	 * State code read by the pause button: 2 selects the resume image, and any other value selects
	 * the pause image.
	 */
	protected int recordingState = 0;
	/**
	 * Gates the stop and pause shutter clicks in OnShutterButtonClick.
	 */
	private boolean recordStartdone = false;
	private boolean mFromDual = false;	// 듀얼카메라
	
	public RecordLayoutControl(ActivityBase act)
	{
		super(act);
	}

	@Override
	public void SetPreviewLayout(){
		recordStartdone = true;
	}
	@Override
	public void UnSetPreviewLayout(){
		recordStartdone = false;
	}
	
	public void SetExecFromDualCamera(boolean condition){
		mFromDual = condition;
	}

	@Override
	public void OnMenuContainerOneDepthMenuAct(boolean bShowOn, int type)
	{
		if(bShowOn){
			_FocusContainerFocusReleased();
			_ClearLayoutAll();
		}else{
			_ActInitLocalLayout();
		}
	}

	private void _RecordInfoOnOrientationChanged(int degree)
	{
		if (ObjRecordInfo != null)
	  	{
		   	// New params replace the old ones on each change, so only rules for the current degree
		   	// remain.
		   	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			switch (degree)
			{
			// At 90 or 270 the info is centred vertically and moved right by the control bar
			// width; at any other value it is centred horizontally below a top margin. The -1
			// argument is RelativeLayout.TRUE.
			case 90:
			case 270:
				params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
				params.leftMargin  = (int)mActivity.getResources().getDimension(R.dimen.menu_control_bar_width);
				break;
			default:
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				params.topMargin = (int)mActivity.getResources().getDimension(R.dimen.information_area_margin_top);
				break;
			}

			mActivity.findViewById(ID_LAYOUT_RECORD_INFO).setLayoutParams(params);
			((RotateLayout)mActivity.findViewById(ID_LAYOUT_RECORD_INFO_RECT)).setOrientation(degree);
		}
	}
	
	/** Fade in/out animation for the recording icon. */	
	protected Animation getFadeInOutAnimation(int interval)
	{		
		// Built once and cached, so the interval only applies on the first call; later calls
		// return the same animation with its first duration.
		if (fadeInOutAnimation == null) {
			fadeInOutAnimation = new AlphaAnimation(0.0f, 1.0f);
			fadeInOutAnimation.setDuration(interval);
			fadeInOutAnimation.setInterpolator(new DecelerateInterpolator());
			fadeInOutAnimation.setRepeatCount(Animation.INFINITE);
			fadeInOutAnimation.setRepeatMode(Animation.REVERSE);
			}
		return fadeInOutAnimation;		
	}

	/** Rotating animation for the stop icon during recording. */
	protected Animation getRotatingAnimation()
	{

		// A new animation is created on each call and replaces rotatingAnimation, so
		// setRotatingAnimationDegree acts on the most recently started one.
		rotatingAnimation = new CustomRotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);		
		rotatingAnimation.setDuration(1000);
	    rotatingAnimation.setRepeatCount(Animation.INFINITE);
	    rotatingAnimation.setRepeatMode(Animation.RESTART);	    
		// This later call sets the effective duration, so one full turn takes animationInterval
		// milliseconds.
		rotatingAnimation.setDuration(animationInterval);
	    rotatingAnimation.setInterpolator(mActivity, android.R.interpolator.linear);
	    
		return rotatingAnimation;		
	}
	
	@Override
	public void OnOrientationChanged(int nDegree)
	{
		_RecordInfoOnOrientationChanged(nDegree);
		((RotateLayout)mActivity.findViewById(ID_CAF_CONTROL_AREA)).setOrientation(nDegree);
		super.OnOrientationChanged(nDegree);
	}

	@Override
	protected void _LayoutControlInit()
	{
	}

	@Override
	protected int _LayoutArray()
	{
		return R.array.record_layout_control;
	}

	@Override
	protected void _LayoutObjInit()
	{
		ObjRecordStopShutter  = mActivity.findViewById(ID_LAYOUT_RECORD_STOP_SHUTTER);
		ObjInfomationArea     = new InformationAreaController(this);
		ObjMenuContainer      = new MenuContainer(this);
		ObjFocusContainer     = new FocusContainer(this);
		ObjVoiceRecog         = null;
		ObjRecordInfo         = mActivity.findViewById(ID_LAYOUT_RECORD_INFO);
		ObjBackTouch		  = new BackTouchContainer(this);
		ObjRecordCapture  	  = mActivity.findViewById(ID_RECORD_CAPTURE);
		ObjGrid               = mActivity.findViewById(ID_GRID_VIEW);
		ObjCafControl		  = mActivity.findViewById(ID_LAYOUT_CAF_CONTROL);
		ObjRecordPauseShutter = mActivity.findViewById(ID_RECORD_PAUSE_SHUTTER);
		// 듀얼카메라
		if(mFromDual){
			ObjDualCtlBar			  = new DualContainer(this,true);
			ObjFloatingView		  = mActivity.findViewById(ID_FLOATING_VIEW);
		}
	}

	@Override
	protected void _LayoutControlStart()
	{
		if(mObjMap.isEmpty()){
		    mObjMap.put(LAYOUT_RECORD_STOP_SHUTTER,ObjRecordStopShutter);
			mObjMap.put(LAYOUT_GRID,ObjGrid);
			mObjMap.put(LAYOUT_CAF_CONTROL, ObjCafControl);
			mObjMap.put(LAYOUT_RECORD_PAUSE_SHUTTER, ObjRecordPauseShutter);
		    mObjMap.put(OBJECT_INFORMATION_AREA,ObjInfomationArea);
		    mObjMap.put(OBJECT_MENU_CONTAINER,ObjMenuContainer);
		    mObjMap.put(OBJECT_FOCUS_CONTAINER, ObjFocusContainer);
			mObjMap.put(OBJECT_VOICE_RECOGNITION, ObjVoiceRecog);
		    mObjMap.put(OBJECT_RECORD_INFO,ObjRecordInfo);
			mObjMap.put(OBJECT_BACK_TOUCH,ObjBackTouch);
		    // 듀얼카메라
		    if(mFromDual){
			    mObjMap.put(OBJECT_DUAL_CONTAINER, ObjDualCtlBar);
			    mObjMap.put(OBJECT_FLOATING_VIEW, ObjFloatingView);
			}
		    mObjMap.put(BUTTON_RECORD_STOP_SHUTTER, mActivity.findViewById(ID_RECORD_STOP_SHUTTER));
			mObjMap.put(BUTTON_RECORD_CAPTURE, mActivity.findViewById(ID_RECORD_CAPTURE));
			mObjMap.put(ONCLICK_CAF_CONTROL, mActivity.findViewById(ID_CAF_CONTROL));
			mObjMap.put(BUTTON_RECORD_PAUSE_SHUTTER, mActivity.findViewById(ID_RECORD_PAUSE_SHUTTER));
		}
	}

	private void _InitLocalLayout(){
		_InformationAreaInit();
	   	_RecordStopShutterButtonInit();
	    _RecordPauseShutterButtonInit();
	   	_RecordInfoInit();
	   	_RecordCaptureButtonInit();
	   	_GridLayoutInit();
	   	// 듀얼카메라
	   	if(mFromDual) _DualCameraCtlInit();
	}
	
	@Override
	public void setAnimation(int id, int interval){
        // The id and interval are recorded even when the interval is 0. A 0 leaves the views
        // untouched, but _LayoutObjFree still clears the animation on that id.
        if (ObjRecordInfo != null){

        	// show record icon
        	animationId = id;
    		animationInterval = interval;
        	if(interval != 0){
        		CameraLog.i(TAG, "[RecordLayoutControl] setAnimation : " + interval);        		
        		// Re-registers the stop button view in the map before it is shown.
        		mObjMap.put(BUTTON_RECORD_STOP_SHUTTER, mActivity.findViewById(ID_RECORD_STOP_SHUTTER));
        		mActivity.findViewById(ID_RECORD_STOP_SHUTTER_BG).setVisibility(View.VISIBLE);
        		mActivity.findViewById(id).setVisibility(View.VISIBLE);
        		mActivity.findViewById(id).startAnimation(getRotatingAnimation());
        	}
             
        }
	}

	@Override
	protected void _InitLayout()
	{
		_InitLocalLayout();
		_FocusContainerStart();
		_MenuContainerStart();
		_MenuContainerDisableButtonSound();

	}

	@Override
	protected void _StopLayout()
	{
		_MenuContainerStop();
		_MenuContainerClear();
		_FocusContainerStopFaceDetect();
		_FocusContainerFocusReleased();
		// Both shutter layouts are hidden on stop, so a later start must make them visible again.
		_SetLayoutVisible(LAYOUT_RECORD_STOP_SHUTTER, View.GONE);
		_SetLayoutVisible(LAYOUT_RECORD_PAUSE_SHUTTER, View.GONE);
	}

	@Override
	protected void _LayoutObjFree()
	{
		ObjRecordStopShutter = null;
		ObjInfomationArea    = null;
		ObjMenuContainer     = null;
		ObjFocusContainer    = null;
		ObjRecordInfo        = null;
		ObjRecordCapture	 = null;
		ObjGrid              = null;
		ObjBackTouch		 = null;
		ObjCafControl		 = null;
		ObjRecordPauseShutter = null;
		// 듀얼카메라
		ObjDualCtlBar		 = null;
		ObjFloatingView		 = null;
		// Skipped when setAnimation was never called or the view can no longer be found.
		if( animationId != ID_NONE)
			if(mActivity.findViewById(animationId) != null)
				mActivity.findViewById(animationId).clearAnimation();

		mFromDual = false;
	}

	@Override
	protected boolean _ActOnBackPressed()
	{
		boolean bResult = true;

		// Returns true when back was handled, either by closing an open menu or by stopping a
		// recording in progress. Returns false so the caller handles back in any other state.
		if(IsMenuContainerDepthAct()){
			_MenuContainerStop();
		}else{
			if(mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS){
			   _VideoRecordStopOper();
			}else{
				bResult = false;
			}
		}

		return bResult;
	}

	@Override
	protected void _ActInitLocalLayout()
	{
		_InitLocalLayout();
	}

	@Override
	public void OnShutterButtonClick(ShutterButton button)
	{
		if( button.getId() == ID_RECORD_STOP_SHUTTER ) {
			// Stop and pause are ignored until SetPreviewLayout; capture is not gated.
			if(recordStartdone) _VideoRecordStopOper();
		} else if (button.getId() == ID_RECORD_CAPTURE) {
			_VideoRecordCaptureOper();
		} else if( button.getId() == ID_RECORD_PAUSE_SHUTTER) {
			if(recordStartdone){
				_VideoRecordPauseOper();
				// recordingState is read after the pause operation, so the image and icon follow
				// the value current at that point.
				_ChangeShutterButtonResource(recordingState);
				_UpdateRecordingIcon(recordingState);
			}
		}
	}

	/**
	 * Empty, so a long press does nothing in recording mode.
	 */
	@Override
	public void OnShutterButtonLongPressed(boolean on)
	{
	}
	
	@Override
	protected boolean IsFocusLensSound(){
		return false;
	}
	@Override
	protected boolean _IsTimerShotEnable(){
		return false;
	}
	
	@Override
	public boolean _IsVTouchEnabled(){
        // False when the back-touch container was never created; otherwise the answer comes from
        // the container stored in the map.
        return (Util.checkNull(ObjBackTouch))? false:((BackTouchContainer)mObjMap.get(OBJECT_BACK_TOUCH)).IsAvailableVCapture();
	}



	public void _ChangeShutterButtonResource(int recState)
	{
		int resourceId;

			if(recState == 2){
				resourceId = RESOURCE_RECORD_RESUME_SHUTTER;
			} else {
				resourceId = RESOURCE_RECORD_PAUSE_SHUTTER;
			}

		// After the image is swapped, the pause layout is also made visible if it is registered
		// and currently hidden.
		if(!Util.checkNull(mActivity.findViewById(ID_RECORD_PAUSE_SHUTTER))){
		    ((RotateImageView)mActivity.findViewById(ID_RECORD_PAUSE_SHUTTER)).setImageResource(resourceId);
		   	if(!Util.checkNull(ObjRecordPauseShutter) &&
		   			((View)mObjMap.get(LAYOUT_RECORD_PAUSE_SHUTTER)).getVisibility() != View.VISIBLE){
		   		((View)mObjMap.get(LAYOUT_RECORD_PAUSE_SHUTTER)).setVisibility(View.VISIBLE);
		   	} 
		}
	}
	
	public void setRecordingState(int recPause) {
		recordingState = recPause;
	}
	
	public int getRecordingState() {
		return recordingState;		
	}
	
	public void SetDualCameraFloatingView(int visibility){
    	_SetLayoutVisible(OBJECT_FLOATING_VIEW,visibility);
    }
	public void SetDualCameraFloatingViewActive(boolean actived){
	    _SetDualCameraFloatingViewActive(actived);
	}
	public void StopDualContainer(){
    	_StopDualContainer();
    }
	
	/**
	 * Needs a prior setAnimation with a nonzero interval, because it reads rotatingAnimation. Both
	 * branches re-aim one turn from the current angle: at 90 degrees the range becomes 90 to 450.
	 * States 2 and 0 cancel the animation; state 3 restarts it on the stop icon; other values
	 * change nothing.
	 */
	public void setRotatingAnimationDegree(int recPause){

		currentDegrees = rotatingAnimation.getCurrentDegrees();		
		
		
		float newDegrees = currentDegrees + 360.0f;
		
		if(recPause == 2 ||
			recPause == 0 ) {
			rotatingAnimation.cancel();			
			rotatingAnimation.setDegrees(currentDegrees, newDegrees);
			
				
		} else if(recPause == 3) {			
			rotatingAnimation.setDegrees(currentDegrees, newDegrees);					
			mActivity.findViewById(ID_RECORD_STOP_SHUTTER_ANIMATION).startAnimation(rotatingAnimation);
		}
	}
        
	@Override
	public void Start()
	{
		super.Start();
		// The capture button starts disabled in every run after the base start.
		if(!Util.checkNull(ObjRecordCapture)){
			SetRecordCaptureButtonVisibility(false);
		}
	}

	/**
	 * Changes the enabled state, not the visibility, and only when the button is registered in the
	 * map.
	 */
	public void SetRecordCaptureButtonVisibility(boolean setEnabled)
	{
		if(mObjMap != null ){
			if((View)mObjMap.get(BUTTON_RECORD_CAPTURE) != null){			   	
			    ((View)mObjMap.get(BUTTON_RECORD_CAPTURE)).setEnabled(setEnabled);
			    CameraLog.i(TAG, "BUTTON_RECORD_CAPTURE setEnabled:"  + setEnabled);
		   	}
		}
	}
}
