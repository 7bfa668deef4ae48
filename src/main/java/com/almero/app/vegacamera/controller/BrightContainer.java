/*
 * Holds the brightness (exposure) slider. The constructor sizes and places the bar's container,
 * and InitializeBright later loads the range and current index and attaches the bar listener.
 * Values from the bar and from the remote-control entry both go through _BrightValueChanged. It
 * drops them while the activity is paused and otherwise passes them to the one registered
 * BrightListener. The bar's done event is passed on too, and its touch state is kept for
 * GetBrightBarPressed.
 */
package com.almero.app.vegacamera.controller;

import android.content.res.TypedArray;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.ui.BrightControlBar;
import com.almero.app.vegacamera.util.CameraLog;

public class BrightContainer {
	private static final String TAG = "BrightContainer";
	private BrightListener mListner;
	private LayoutControl mLayout = null;
	private BrightControlBar mBrightCtlBar = null;
	private LinearLayout lBrightControlBar = null;
    /**
     * Set by the bar's touch callback, so it stays false until InitializeBright attaches that
     * callback.
     */
    private boolean bBrightBarTouched = false;
	private int iBrightMax = 0;
	private int iBrightIndex = 0;

	public interface BrightListener {
		void SetBrightParammeter(int index);
		void BrightContainerActionDone();
    }
	public BrightContainer(LayoutControl layout) {
		mLayout = layout;
		_InitializelayoutCtl();
	}
	public void SetOnBrightChangeListener(BrightListener mListner) {
		this.mListner = mListner;
	}
	public void InitializeBright() {
		// module index 6 is the HDR module
		if(((Camera)mLayout.mActivity).GetCurrentModuleIndex()==6){
			CameraLog.d(TAG, "[BrightControlBar] InitializeBright() return ... Camera.HDR_INDEX");
			return;
		}
	    TypedArray array1 = mLayout.mActivity.getResources().obtainTypedArray(R.array.setting_ev_entryvalues);
	    // The top index is the entry count minus one; for example, 9 EV entries give a range of 0
	    // to 8.
	    iBrightMax = array1.length() - 1;
	    // The typed array is recycled right after reading its length and must not be used
	    // afterwards.
	    array1.recycle();
	    // Parsed from the luma-adaptation camera parameter; a missing or non-numeric value makes
	    // Integer.parseInt throw NumberFormatException.
	    iBrightIndex =Integer.parseInt( mLayout.mAppData.GetParam().get("luma-adaptation"));
	    if (mBrightCtlBar != null) {
            CameraLog.d(TAG, "[BrightControlBar] InitializeBright()... iBrightMax = "+iBrightMax+", iBrightIndex = "+iBrightIndex);
	    	mBrightCtlBar.SetBrightMax(iBrightMax); // 0 ~ max
		    mBrightCtlBar.SetBrightIndex(iBrightIndex);
		    mBrightCtlBar.SetOnBrightChangeListener(new BrightChangeListener());
		    mLayout.GetRotateControlInstance().addObject(mBrightCtlBar);
    		}
	}
	/**
	 * The bar views must exist in the activity layout. The container takes its width and height
	 * from the zoom control area dimensions and its bottom margin from the zoom bar margin.
	 */
	private void _InitializelayoutCtl() {

		CameraLog.d(TAG, "[BrightControlBar] initializeBrightCtlLayout()");
		lBrightControlBar = (LinearLayout)mLayout.mActivity.findViewById(R.id.bright_control_bars);
		mBrightCtlBar = (BrightControlBar)mLayout.mActivity.findViewById(R.id.bright_control_bar);
		mBrightCtlBar.Initialize(mLayout.mActivity);

		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)lBrightControlBar.getLayoutParams();
		// zoom size setting
		int sizew = (int)(mLayout.mActivity.getResources().getDimension(R.dimen.zoom_control_area_width));
		int sizeh = (int)(mLayout.mActivity.getResources().getDimension(R.dimen.zoom_control_area_height));
		CameraLog.i(TAG, "[BrightControlBar] sizew = "+sizew+", sizeh = "+sizeh);
		p.width = sizew;
		p.height = sizeh;
		// In addRule, -1 equals RelativeLayout.TRUE, which turns the rule on.
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		p.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		p.bottomMargin = (int)(mLayout.mActivity.getResources().getDimension(R.dimen.zoom_control_bar_pos_margin));
		lBrightControlBar.setLayoutParams(p);
	}
	private void _BrightValueChanged(int value) {
		// Values that arrive while the activity is paused are dropped, not queued.
		if(mLayout.mActivity.mPaused) return;
		CameraLog.i(TAG, "[BrightControlBar] sBrightValueChanged() :: index = "+value);
		if(mListner!=null)mListner.SetBrightParammeter(value);
	}
	public void SetVisibility(int visibility) {
		lBrightControlBar.setVisibility(visibility);
	}
	public void SetBrightIndex(int index) {
		mBrightCtlBar.SetBrightIndex(index);
	}
	/**
	 * The remote path skips the bar: the value reaches the listener but the bar's own index is not
	 * moved.
	 */
	public void SetBrightIndexForRemocon(int value) {
		_BrightValueChanged(value);
	}
	public boolean GetBrightBarPressed() {
		return bBrightBarTouched;
	}
	/**
	 * A second call finds the bar already null and skips its Release.
	 */
	public void Release() {
		mListner = null;
		if(mBrightCtlBar!=null){
			mBrightCtlBar.Release();
			mBrightCtlBar = null;
		}
		lBrightControlBar = null;
	}
	/***************************************/
	//			BRIGHT LISTENER			   //
	/***************************************/
	private class BrightChangeListener implements BrightControlBar.OnBrightChangedListener
	{
		/**
		 * Moves on the bar go through the same pause check as remote-control values.
		 */
		@Override
		public void OnBrightValueChanged(int value) {
			_BrightValueChanged(value);
		}
		@Override
		public void OnBrightBarTouchEvent(boolean pressed) {
			bBrightBarTouched = pressed;
		}
		@Override
		public void OnBrightControlDone() {
			if( mListner != null )
				mListner.BrightContainerActionDone();
		}
	}
	
}
