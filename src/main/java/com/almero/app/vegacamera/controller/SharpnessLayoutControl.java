/*
 * Sharpness screen built on LayoutControl's hooks. _LayoutObjInit creates the SharpnessContainer
 * and a Sky_ctrl_drv instance and shows a count view that starts at 32. _LayoutControlStart
 * registers the container in mObjMap, and _InitLayout then initializes it and attaches a listener.
 * Each bar value is shifted to a signed level, shown in the count view and passed to
 * Sky_Ctrl_Set_Sharpness. The shutter and timer-shot hooks do nothing here.
 */
package com.almero.app.vegacamera.controller;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.R;
import com.almero.test.Sky_ctrl_drv;

public class SharpnessLayoutControl extends LayoutControl {
	
	protected Object ObjSharpnessCtlBar = null;
	
	protected Sky_ctrl_drv Sky_ctrl_drv;
	TextView mText = null;
	
	public SharpnessLayoutControl(ActivityBase activity) {
		super(activity);
	}	
	
	protected int _LayoutArray() {
		return R.array.sharpness_layout_control;
	}	
	
	protected void _LayoutObjInit()  {
        ObjSharpnessCtlBar  = new SharpnessContainer(this);
        Sky_ctrl_drv = new Sky_ctrl_drv();
		mText = (TextView) mActivity.findViewById(R.id.count_view);
		mText.setVisibility(View.VISIBLE);
		mText.setBackgroundColor(Color.BLUE);
		mText.setTextSize(30);
		mText.setText("32");
		
		// The driver gets the same starting level as the text, before any bar listener is
		// attached.
		Sky_ctrl_drv.Sky_Ctrl_Set_Sharpness(32);
	}
	protected void _LayoutControlStart()  {
        // Only an empty map is filled, so a repeated start keeps the first container.
        if(mObjMap.isEmpty()){
        	    mObjMap.put(OBJECT_SHARPNESS_CONTAINER, ObjSharpnessCtlBar); 
        }
	}

	/**
	 * _LayoutControlStart must have filled mObjMap first, otherwise get(35) returns null.
	 */
	private void _InitLocalLayout()  {
		((SharpnessContainer)mObjMap.get(OBJECT_SHARPNESS_CONTAINER)).InitializeZoom();
		((SharpnessContainer)mObjMap.get(OBJECT_SHARPNESS_CONTAINER)).SetVisibility(View.VISIBLE);
		
        ((SharpnessContainer)mObjMap.get(OBJECT_SHARPNESS_CONTAINER)).SetOnZoomChangeListener(new SharpnessContainer.SharpnessListener() {
        	public void OnStartSmoothZoom(int iZoomIndex){
        	}

        	public void OnStopSmoothZoom(){
        	}

        	public void SetZoomParammeter(int iZoomValue){
        		// bar values are offset so that the middle of the bar maps to 0
        		int cnt=iZoomValue-255;
        		mText.setText(null);
        		mText.setText(Integer.toString(cnt));
        		Sky_ctrl_drv.Sky_Ctrl_Set_Sharpness(cnt);
        	}	
        });	
	
	}

	protected void _InitLayout() 	
	{
		_InitLocalLayout();
	}
	
  	protected void _StopLayout() {
  	}
  	protected void _LayoutObjFree(){
  		ObjSharpnessCtlBar = null;
  	}
  	protected void _ActInitLocalLayout(){
  	}
	@Override
	protected boolean _IsTimerShotEnable() {
		return false;
	}

	@Override
	protected void _SetListenerClickAble(int num, boolean able) {
	}
	
	@Override
	public void OnShutterButtonClick(ShutterButton b) {
		// not supported.
		
	}
	@Override
	public
	void OnShutterButtonLongPressed(boolean state) {
		
	}
}
