/*
 * Wires the beauty icon and the smoothing slider from the activity layout. It reports slider
 * changes to one registered listener and saves the level into the shared app data. The constructor
 * looks up the views at once, so the layout must already be inflated. The bar then starts disabled
 * and invisible. Beauty mode lives in app data as 0 (slider on) or 1 (slider off). Clicking the
 * icon flips the mode, swaps the icon image and tells the listener either BEAUTY_PROGRESS_BAR_ON
 * or the stored level.
 */
package com.almero.app.vegacamera.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.ui.BeautyControl;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class BeautyContainer implements View.OnClickListener, BeautyControl.BeautyControlListener {
	private static final String TAG = "BeautyContainer";
	/**
	 * Sent to the listener instead of a level when the slider is switched off. Its value equals
	 * smoothing level 0, so the listener sees the effect as level 0.
	 */
	public static final int BEAUTY_PROGRESS_BAR_ON = 0;
	public static final int BEAUTY_PROGRESS_BAR_OFF = 1;
	private LayoutControl mLayout = null;
	private LinearLayout lBeautyControlBar = null;
	private RotateLayout RlBeautyIcon =null;
	private ImageView BeautyBtnIcon = null;
	private BeautyControl mBeautyControl = null;
	private BeautyCtListener _mListener = null;
	/**
	 * Smoothing level read back from app data on the latest toggle or after-record hide.
	 */
	private int OldBeautyValue = 0;
	/**
	 * Last orientation passed to the child views. It starts at 0, so a first call with 0 changes
	 * nothing.
	 */
	private int mOrientation = 0;

	public BeautyContainer(LayoutControl mController) {
		mLayout = mController;
		_InitializeLayoutCtl();
	}
	public void Release() {
		lBeautyControlBar = null;
		_mListener = null;
		mBeautyControl = null;
		mLayout = null;
		RlBeautyIcon = null;
	}

	public void SetOnBeautyListener(BeautyCtListener listner) {
		_mListener = listner;
	}
	/**
	 * Each view is found by id, so the activity's content view must contain all of them. This
	 * registers itself as the icon's click listener and as the slider's listener, then ends with
	 * the bar disabled and hidden.
	 */
	public void _InitializeLayoutCtl() {
		CameraLog.d(TAG, "_InitializeLayoutCtl()");
		lBeautyControlBar = (LinearLayout) mLayout.mActivity
				.findViewById(R.id.beauty_progressbar_layout);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)lBeautyControlBar.getLayoutParams();
		// The left margin equals the menu control bar width, so the bar is offset by that width
		// from the parent's left edge.
		p.leftMargin = (int)mLayout.mActivity.getResources().getDimension(R.dimen.menu_control_bar_width);
		lBeautyControlBar.setLayoutParams(p);

		RlBeautyIcon = (RotateLayout)mLayout.mActivity.findViewById(R.id.beauty_progressbar_lay);
		BeautyBtnIcon = (ImageView)mLayout.mActivity.findViewById(R.id.beauty_btn_image);
		BeautyBtnIcon.setOnClickListener(this);

		mBeautyControl = (BeautyControl)mLayout.mActivity.findViewById(R.id.beauty_progress_bar);
		mBeautyControl.Initialize(mLayout.mActivity,mLayout.mAppData);
		mBeautyControl.SetBeautyControlListener(this);

		// Disabling the slider before SetVisibility keeps it inert until the owner later makes the
		// container VISIBLE.
		mBeautyControl.setEnabled(false);
		SetVisibility(View.INVISIBLE);
	}
	/**
	 * Forwards only on a change, and checks each view for null so it can still run after Release.
	 */
	public void SetOrientation(int orientation){
		if(mOrientation != orientation){
			CameraLog.d(TAG, "[BeautyProgressBarContainer] SetOrientation("+orientation+")");
			mOrientation = orientation;

			if(mBeautyControl !=null)
				mBeautyControl.setOrientation(orientation);

			if(RlBeautyIcon !=null)
				RlBeautyIcon.setOrientation(orientation);
		}
	}
	/**
	 * Enabled state follows visibility: only VISIBLE enables the bar and the slider, while
	 * INVISIBLE or GONE disable both.
	 */
	public void SetVisibility(int visibility) {
		lBeautyControlBar.setVisibility(visibility);

		if(visibility == View.VISIBLE){
			lBeautyControlBar.setEnabled(true);
			mBeautyControl.setEnabled(true);
		}
		else{
			lBeautyControlBar.setEnabled(false);
			mBeautyControl.setEnabled(false);
		}

		// beauty mode 1: slider switched off
		if(mLayout.mAppData.getBeautyMode()==1){
			// In mode 1 the bar can be visible while only the icon shows its off image, because
			// the slider itself stays hidden.
			setDrawBeautyProgressBarImageView(false);
			mBeautyControl.setVisibility(View.INVISIBLE);
		}
	}
	public void SetControlBeautyIndex (int sliderIndex){
		mBeautyControl.SetProgressIndex(sliderIndex);
	}
	/**
	 * In mode 1 this reapplies the off state after recording and sends BEAUTY_PROGRESS_BAR_ON to
	 * the listener if one is set. Otherwise it passes the index to the slider's after-record
	 * setter.
	 */
	public void SetControlBeautyIndexAfterRecord(int sliderIndex){
		if(mLayout.mAppData.getBeautyMode()==1){
			setDrawBeautyProgressBarImageView(false);
			if(mLayout!=null && mLayout.mAppData!=null)
				mLayout.mAppData.setBeautyMode(1);
			mBeautyControl.setVisibility(View.INVISIBLE);
			OldBeautyValue = mLayout.mAppData.getBeautySmoothinglevel();
			if (_mListener != null)
				_mListener.onBeautyCtListenerChanged(BEAUTY_PROGRESS_BAR_ON);

		}
		else{
			mBeautyControl.SetBeautyProgressIndexAfterRecord(sliderIndex);
		}
	}
	/**
	 * Flips the beauty mode. Going from 0 to 1 hides the slider and sends BEAUTY_PROGRESS_BAR_ON.
	 * Going from 1 to 0 shows the slider, sends the stored level and moves the slider there. For
	 * example, a stored 40 makes the listener get 40 and the slider go to 40. SetOnBeautyListener
	 * must be called before any click, because the listener is called here without a check.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.beauty_btn_image){
			if(mLayout.mAppData.getBeautyMode()==0){
				setDrawBeautyProgressBarImageView(false);
				mLayout.mAppData.setBeautyMode(1);
				mBeautyControl.setVisibility(View.INVISIBLE);
				OldBeautyValue	= -1;
				OldBeautyValue = mLayout.mAppData.getBeautySmoothinglevel();
				_mListener.onBeautyCtListenerChanged(BEAUTY_PROGRESS_BAR_ON);
			}
			else{
				setDrawBeautyProgressBarImageView(true);
				mLayout.mAppData.setBeautyMode(0);
				mBeautyControl.setVisibility(View.VISIBLE);
				OldBeautyValue = mLayout.mAppData.getBeautySmoothinglevel();
				_mListener.onBeautyCtListenerChanged(OldBeautyValue);
				mBeautyControl.SetProgressIndex(OldBeautyValue);
			}
		}
	}
	/**
	 * true shows the on image, false the off image; only the icon changes, not the slider.
	 */
	public void setDrawBeautyProgressBarImageView(boolean bFlag){

		if(bFlag)
			BeautyBtnIcon.setImageResource(R.drawable.camera_beauty_effect_preview_on);
		else
			BeautyBtnIcon.setImageResource(R.drawable.camera_beauty_effect_preview_off);
	}
	/**
	 * Returns the slider, or null with a log line when Util.checkNull reports the field as null,
	 * as after Release.
	 */
	public BeautyControl getBeautyControl(){
		BeautyControl mBeautyControl = null;

		if(Util.checkNull(this.mBeautyControl) == false)
			mBeautyControl = this.mBeautyControl;
		else
			CameraLog.d(TAG, "[BeautyContainer] mBeautyControl is null");

		return mBeautyControl;

	}
	/**
	 * Slider callback: the listener hears the new level first, then the level goes into app data,
	 * so the next toggle back on restores it.
	 */
	@Override
	public void onBPControlListenerChanged(int index) {
		if(_mListener!=null){
			_mListener.onBeautyCtListenerChanged(index);
		}
		if(mLayout != null && mLayout.mAppData != null)
		mLayout.mAppData.setBeautySmoothinglevel(index);
	}
	public interface BeautyCtListener {
		void onBeautyCtListenerChanged(int index);
	}
	
}
