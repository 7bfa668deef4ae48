/*
 * Turns a ZoomControlBar from the activity layout into a sharpness slider and passes its values to
 * one SharpnessListener. The constructor finds and sizes the bar's container. InitializeZoom must
 * follow it to set the range and start position and attach the inner listener, and it does so only
 * when the camera parameters report zoom support. Bar events and remote-control input all go
 * through _ZoomValueChanged. Because bSmoothZoomSupported keeps its false initial value in this
 * code, that method ends in SetZoomParammeter rather than in the smooth-zoom start/stop state
 * machine.
 */
package com.almero.app.vegacamera.controller;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.ui.ZoomControlBar;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.data.AppData;

	public class SharpnessContainer  {
	
	private static final String TAG = "ZoomContainer";
	
	private LayoutControl 	mLayout	 	= null;
	
	private SharpnessListener mListner 		= null;
	
	private ZoomControlBar 	mSharpnesCtlBar 		= null;
	private LinearLayout	lSharpnesControlBars 	= null;
	
	private boolean 	bSmoothZoomSupported = false;
	private boolean 	bZoomBarTouched 	= false;
	
	private static final int ZOOM_STOPPED = 0;
	private static final int ZOOM_START = 1;
	private static final int ZOOM_STOPPING = 2;
	
	private int iZoomState		= ZOOM_STOPPED;
	private int 	iZoomMax 			= 510;	
	private int 	iZoomDefault 		= 35;
	private int 	iTargetZoomValue 	= 0;		

	public interface SharpnessListener {
		public void OnStartSmoothZoom(int iZoomIndex);
		public void OnStopSmoothZoom();
		public void SetZoomParammeter(int iZoomIndex);
	}
	
	public SharpnessContainer(LayoutControl activity) {
		mLayout = activity;
		_InitializelayoutCtl();
	}
	
	public void SetOnZoomChangeListener(SharpnessListener Lister){
		mListner = Lister;
	}
	
	public void InitializeZoom() {
		if(mLayout.mAppData.GetParam().isZoomSupported() ) {	
			// The null check sits inside the support check, so an unsupported camera or a missing
			// bar leaves the bar with no range and no listener.
			if(mSharpnesCtlBar == null) return;
			
				mSharpnesCtlBar.SetZoomMax(iZoomMax);
				// The bar spans 0 to iZoomMax (510), so the start position is 510/2 + 35 = 290,
				// which is 35 steps right of the midpoint.
				mSharpnesCtlBar.SetZoomIndex(iZoomMax/2 + iZoomDefault);
				mSharpnesCtlBar.SetSmoothZoomSupported(bSmoothZoomSupported);
				mSharpnesCtlBar.SetOnZoomChangeListener(new ZoomChangeListener());
				mLayout.GetRotateControlInstance().addObject(mSharpnesCtlBar);				
			
		}
	}

	private void _InitializelayoutCtl() {
		CameraLog.d(TAG, "[ZoomControlBar] initializeZoomCtlLayout()");
		lSharpnesControlBars = (LinearLayout)mLayout.mActivity.findViewById(R.id.sharpness_control_bars);		
		mSharpnesCtlBar = (ZoomControlBar)mLayout.mActivity.findViewById(R.id.sharpness_control_bar);
		mSharpnesCtlBar.Initialize(mLayout.mActivity);
		// The cast requires the container's parent to be a RelativeLayout. The rules below (-1 is
		// RelativeLayout's TRUE) pin the container to the bottom centre, raised by the margin
		// dimension.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lSharpnesControlBars.getLayoutParams();
		int sizew = (int)mLayout.mActivity.getResources().getDimension(R.dimen.zoom_control_area_width);
		int sizeh = (int)mLayout.mActivity.getResources().getDimension(R.dimen.zoom_control_area_height);
		CameraLog.i(TAG, "[ZoomControlBar] sizew = " + sizew + ", sizeh = " + sizeh);
        params.width = sizew; 
        params.height = sizeh; 
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        params.bottomMargin = (int)mLayout.mActivity.getResources().getDimension(R.dimen.zoom_control_bar_pos_margin);
        lSharpnesControlBars.setLayoutParams(params);	

	}
	
	private class ZoomChangeListener implements ZoomControlBar.OnZoomChangedListener {
		public void OnZoomValueChanged(final int index) {
			_ZoomValueChanged(index);
		}
		@Override
		public void OnZoomStateChanged(final int state) {
			// only react while the device is in state 1
			if (mLayout.mAppData.GetDeviceState() != AppData.PREVIEW_ACTIVE) {
				return;
			}

			// State 0 jumps the value to the maximum and state 1 jumps it to zero; any other state
			// ends a running smooth zoom.
			if (state == 0) {
				_ZoomValueChanged(iZoomMax);
			} else if (state == 1) {
				_ZoomValueChanged(0);
			} else  {
    		    // A target of -1 never equals a bar index, so the next value change counts as new.
    		    iTargetZoomValue = -1;
                if (iZoomState == ZOOM_START) {
                	iZoomState = ZOOM_STOPPING;
                	if (mListner != null) {
                		mListner.OnStopSmoothZoom();
                	}
                }
			}
		}
		
		public void OnZoomBarTouchEvent(boolean state) {
			bZoomBarTouched = state;
		}	
	}
	
	/**
	 * Ignored while the activity is paused. With smooth zoom, a new index during a running zoom
	 * only records the target and asks for a stop once (ZOOM_START to ZOOM_STOPPING), while a
	 * stopped state starts a zoom at once. For example, from ZOOM_STOPPED, index 300 calls
	 * OnStartSmoothZoom(300); a following 310 sets the target to 310 and calls OnStopSmoothZoom.
	 * Without smooth zoom, each index goes straight to SetZoomParammeter.
	 */
	private void _ZoomValueChanged(int index) {
		if (mLayout.mActivity.mPaused) {
			return;
		}
		CameraLog.i(TAG, "[ZoomControlBar] sZoomValueChanged() :: index = " + index);
		if(bSmoothZoomSupported){
			if(iTargetZoomValue != index && iZoomState != ZOOM_STOPPED){
			    iTargetZoomValue = index;
                if(iZoomState == ZOOM_START){
                	iZoomState = ZOOM_STOPPING;
                	if (mListner != null) {
                		mListner.OnStopSmoothZoom();
                	}
                }
			} else if(iZoomState == ZOOM_STOPPED){
				iTargetZoomValue = index;
				if (mListner != null) {
					mListner.OnStartSmoothZoom(index);
				}
				iZoomState = ZOOM_START;
			}
		} else {
            if (mListner != null) {
            	mListner.SetZoomParammeter(index);
           }
		}
	}


	public void SetVisibility(int onoff){
		lSharpnesControlBars.setVisibility(onoff);
	}
	
	/**
	 * Moves the bar directly and does not go through _ZoomValueChanged.
	 */
	public void SetZoomIndex(int index){
		mSharpnesCtlBar.SetZoomIndex(index);
	}

	
	/**
	 * The reverse of SetZoomIndex: the index reaches the listener, but the bar position is not
	 * changed here.
	 */
	public void SetZoomIndexForRemocon(int index) {
		_ZoomValueChanged(index);
	}
	
	public boolean GetZoomBarPressed(){
		return bZoomBarTouched;
	}
	
    /**
     * After Release the bar and container fields are null, so SetVisibility and SetZoomIndex must
     * not be called again.
     */
    public void Release(){
    	mListner = null;
    	if (mSharpnesCtlBar != null) {
    		mSharpnesCtlBar.Release();
    		mSharpnesCtlBar = null;
    	}
    	lSharpnesControlBars = null;
	}
 
}
