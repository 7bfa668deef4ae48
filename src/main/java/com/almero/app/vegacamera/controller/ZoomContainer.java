/*
 * Owns the zoom control bar. The constructor finds the bar views, initializes the bar, and sizes
 * and places its container. InitializeZoom loads the max and current zoom from the camera
 * parameters and hooks up the bar's events, which feed _ZoomValueChanged. That method either
 * passes the index straight to the ZoomListener or, when smooth zoom is flagged as supported, runs
 * a state machine that starts a smooth zoom, or asks it to stop while keeping the latest target.
 * With no listener set, zoom requests are dropped.
 */
package com.almero.app.vegacamera.controller;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.ui.ZoomControlBar;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.data.AppData;

public class ZoomContainer{

	static private final String TAG = "ZoomContainer";

	/**
	 * Smooth-zoom states kept in iZoomState.
	 */
	private static final int ZOOM_STOPPED = 0;	//Zoom Stopped
	private static final int ZOOM_START = 1;		//Zoom Moving
	private static final int ZOOM_STOPPING = 2;	//Zoom Stopping

	private LayoutControl mLayout = null;		
	public interface ZoomListener
	{
		public void OnStartSmoothZoom(int value);
		public void OnStopSmoothZoom();
		public void SetZoomParammeter(int value);
	}
	private ZoomListener mListner = null;
		
	private ZoomControlBar mZoomCtlBar = null;	//Zoom Ctl bar.
	private LinearLayout lZoomControlBar = null;
	private boolean bSmoothZoomSupported = false;
	private boolean bZoomBarTouched = false;
	private int iZoomState = ZOOM_STOPPED;
	private int iZoomMax = 0;
	/**
	 * Last index requested while smooth zooming; -1 means no target, so any next index counts as
	 * new.
	 */
	private int iTargetZoomValue = 0;

	/**
	 * The zoom bar views must exist in the activity layout, since they are used without null
	 * checks.
	 */
	public ZoomContainer(LayoutControl layout)
	{
		mLayout = layout;
		_InitializelayoutCtl();
	}

	public void SetOnZoomChangeListener(ZoomListener listner)
	{
		mListner = listner;
	}
	
	/**
	 * Does nothing when the camera parameters report zoom unsupported, which leaves iZoomMax at 0.
	 */
	public void InitializeZoom() {
		if(mLayout.mAppData.GetParam().isZoomSupported()) {
			iZoomMax = mLayout.mAppData.GetParam().getMaxZoom();
			if (mZoomCtlBar != null) {
				mZoomCtlBar.SetZoomMax(iZoomMax);
				mZoomCtlBar.SetZoomIndex(mLayout.mAppData.GetParam().getZoom());
				mZoomCtlBar.SetSmoothZoomSupported(bSmoothZoomSupported);
				mZoomCtlBar.SetOnZoomChangeListener(new ZoomChangeListener());
				mLayout.GetRotateControlInstance().addObject(mZoomCtlBar);
			}		
		}
	}	

	private void _InitializelayoutCtl() {
		CameraLog.d(TAG, "[ZoomControlBar] initializeZoomCtlLayout()");

		lZoomControlBar = (LinearLayout) mLayout.mActivity.findViewById(R.id.zoom_control_bars);
		mZoomCtlBar = (ZoomControlBar) mLayout.mActivity.findViewById(R.id.zoom_control_bar);
		mZoomCtlBar.Initialize(mLayout.mActivity);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)lZoomControlBar.getLayoutParams();
		
		int sizew;
		int sizeh;

		// getDimension returns pixels as a float; the cast truncates any fraction.
		sizew = (int)mLayout.mActivity.getResources().getDimension(R.dimen.zoom_control_area_width);
		sizeh = (int)mLayout.mActivity.getResources().getDimension(R.dimen.zoom_control_area_height);
		
		CameraLog.i(TAG, "[ZoomControlBar] sizew = " + sizew + ", sizeh = " + sizeh);
		
		p.width = sizew;
		p.height = sizeh;

		// -1 is RelativeLayout.TRUE, which turns on both rules; the bottom margin then lifts the
		// bar.
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		p.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		p.bottomMargin = (int)mLayout.mActivity.getResources().getDimension(R.dimen.zoom_control_bar_pos_margin);
		
		lZoomControlBar.setLayoutParams(p);
	}

	private void _ZoomValueChanged(int index) {
	
		// Requests are ignored while the activity is paused.
		if(mLayout.mActivity.mPaused)
			return;

		CameraLog.i(TAG, "[ZoomControlBar] sZoomValueChanged() :: index = " + index);

 
		// Example: while stopped, index 5 starts a smooth zoom to 5 and sets START. A later 8
		// records 8, sets STOPPING and asks the listener to stop. A 9 while stopping only records
		// 9. A repeated index while moving does nothing.
		if(bSmoothZoomSupported)
		{
			if(iTargetZoomValue != index && iZoomState != ZOOM_STOPPED)
			{
				iTargetZoomValue = index;

				if(iZoomState == ZOOM_START)
				{
					iZoomState = ZOOM_STOPPING;
					if(mListner != null)
						mListner.OnStopSmoothZoom();
				}
			}
			else if(iZoomState == ZOOM_STOPPED)
			{
				iTargetZoomValue = index;
				if(mListner != null)
					mListner.OnStartSmoothZoom(index);
				iZoomState = ZOOM_START;
			}			
		}
		else
		{
			if(mListner != null)
				mListner.SetZoomParammeter(index);
		}
	}

	/**
	 * Must not be called after Release, which nulls the views.
	 */
	public void SetVisibility(int visibility)
	{
		lZoomControlBar.setVisibility(visibility);
	}

	/**
	 * Must not be called after Release, which nulls the bar.
	 */
	public void SetZoomIndex(int value) {
		mZoomCtlBar.SetZoomIndex(value);
	}
	
	public void SetZoomIndexForRemocon(int index) {

		_ZoomValueChanged(index);	
	}

	public boolean GetZoomBarPressed()
	{
		return bZoomBarTouched;
	}

	public void Release()
	{
		mListner = null;

		if(mZoomCtlBar != null) {
			mZoomCtlBar.Release();
			mZoomCtlBar = null;
		}
		lZoomControlBar = null;
	}

	private class ZoomChangeListener implements ZoomControlBar.OnZoomChangedListener {
		@Override
		public void OnZoomValueChanged(int index) {
			_ZoomValueChanged(index);
		}
		@Override
		public void OnZoomStateChanged(int state) {
			
			// Handled only while the preview is active. State 0 drives the zoom to iZoomMax and
			// state 1 to 0; any other state clears the target and stops a running smooth zoom.
			if(mLayout.mAppData.GetDeviceState() == AppData.PREVIEW_ACTIVE)
			{
				if(state == 0)
				{
					_ZoomValueChanged(iZoomMax);
				}
				else if(state == 1)
				{
					_ZoomValueChanged(0);
				}
				else
				{
					// -1 never equals a bar index, so the next index is treated as a change.
					iTargetZoomValue = -1;
					if(iZoomState == ZOOM_START)
					{
						iZoomState = ZOOM_STOPPING;
						if(mListner != null)
							mListner.OnStopSmoothZoom();
					}
				}
			}
		}
		@Override
		public void OnZoomBarTouchEvent(boolean touched) {
			bZoomBarTouched = touched;
		}
		
	}
}
