/*
 * Slow-motion selector in the menu area. An icon shows the current value of the
 * "pref_mode_video_slowmotion" preference, and clicking it toggles a SubPopupGroup list, added to
 * the menu root view, from which a value is picked. A pick arrives through OnChangedMenuItemValue,
 * which closes the list, stores the value, updates the icon and notifies the SlowMotionListener.
 * mAbsPopupList doubles as the open flag, and orientation changes go to both the icon's layout and
 * any open list.
 */
package com.almero.app.vegacamera.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.AbstractPopupList;
import com.almero.app.vegacamera.menu.popup.SubPopupGroup;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;

public class SlowMotionContainer implements View.OnClickListener, SubPopupGroup.SubPopupListener {
	private static final String TAG = "SlowMotionContainer";

	private LayoutControl mLayout = null;
	
	private SlowMotionListener mSlowmotionListener = null;

	private LinearLayout lSlowmotionControlBar = null;
	private RotateLayout RlSlowmotionIcon = null;
	private ImageView ivSlowmotionIcon = null;
	private ImageView ivSlowmotionIconSel = null;
	
	private ListPreference mPreference = null;
	
	private AbstractPopupList mAbsPopupList = null;
	private ViewGroup vRootView = null;
	
	private int mOrientation = 0;
	
	private boolean bIsSubPopupActive = false;
	
	public SlowMotionContainer(LayoutControl layoutCtl) {
		mLayout = layoutCtl;
		
		vRootView = (ViewGroup)mLayout.mActivity.findViewById(LayoutControl.ID_MENU_CONTROL_LAYOUT);
		// The preference is dereferenced later by InitializSlowmotionContainer and by the popup,
		// so it must exist in the preference group.
		mPreference = mLayout.mAppData.GetPreferenceGroup().FindPreference("pref_mode_video_slowmotion");
		_InitializeLayoutCtl();
	}
	
	public interface SlowMotionListener{
		public void SlowmotionValueChangeNotify(String Value);
	}
	
	public void SetOnSlowMotionListener(SlowMotionListener Listener) {
		mSlowmotionListener = Listener;
	}
	
	public void InitializSlowmotionContainer() {
		CameraLog.d(TAG," [SlowMotionContainer] InitializSlowmotionContainer() " + mPreference.GetValue());
		SetTimelapseImage(mPreference.GetValue());
	}
	
	// Initialize layout control resource
	public void _InitializeLayoutCtl() {
		lSlowmotionControlBar = (LinearLayout) mLayout.mActivity.findViewById(R.id.slowmotion_control_bar_layout);
		RelativeLayout.LayoutParams _param = (RelativeLayout.LayoutParams) lSlowmotionControlBar.getLayoutParams();
		// Pushes the bar right by the menu control bar's width so that it sits beside that bar.
		_param.leftMargin = (int) mLayout.mActivity.getResources().getDimension(R.dimen.menu_control_bar_width);
		lSlowmotionControlBar.setLayoutParams(_param);
		
		ivSlowmotionIcon = (ImageView) mLayout.mActivity.findViewById(R.id.slowmotion_image);
		ivSlowmotionIcon.setOnClickListener(this);
		
		ivSlowmotionIconSel = (ImageView) mLayout.mActivity.findViewById(R.id.slowmotion_image_selected);
		RlSlowmotionIcon = (RotateLayout) mLayout.mActivity.findViewById(R.id.slowmotion_image_l);
	}
	
	public void SetOrientation(int orientation) {
		// Repeats of the current orientation are skipped; because mOrientation starts at 0, a
		// first call with 0 changes nothing.
		if (mOrientation != orientation) {
			CameraLog.d(TAG, "[SlowMotionContainer] SetOrientation(" + orientation +")");
			mOrientation = orientation;
			if (RlSlowmotionIcon != null) {
				RlSlowmotionIcon.setOrientation(orientation);
			}
			
			if (mAbsPopupList != null) {
				mAbsPopupList.setOrientation(orientation);
			}
		}
	}	
	
	// set selected mode icon
	public void SetTimelapseImage(String timeLapserValue) {
		// Only "2", "4" and "8" have icons; any other value leaves the current image in place, and
		// null would throw.
		if (timeLapserValue.equals("2")){
			ivSlowmotionIcon.setImageResource(R.drawable.camera_mode_lowspeed_preview_01);
		}else if (timeLapserValue.equals("4")){
			ivSlowmotionIcon.setImageResource(R.drawable.camera_mode_lowspeed_preview_02);
		}else if (timeLapserValue.equals("8")){
			ivSlowmotionIcon.setImageResource(R.drawable.camera_mode_lowspeed_preview_03);
		}
		
	}
	
	// when menu value changed
	@Override
	public void OnChangedMenuItemValue(String mainKey, String subValue) {
		CameraLog.i(TAG, "[SlowMotionContainer] OnChangedMenuItemValue() key : " + mainKey + " value : "+subValue);
		// Closing before storing means the list is gone by the time the listener hears the new
		// value.
		_CloseSubPopup();
		
		mPreference.SetValue(subValue);
		SetTimelapseImage(subValue);
		if(mSlowmotionListener != null) {
			
			mSlowmotionListener.SlowmotionValueChangeNotify(subValue);
		}
	}
	
	public void SetVisibility(int visibility) {
		CameraLog.d(TAG, "[SlowMotionContainer] SetVisibility() : visibility : "+ visibility);
		lSlowmotionControlBar.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			lSlowmotionControlBar.setEnabled(true);
		} else {
			// Hiding also closes any open list and disables the bar; showing re-enables the bar
			// but does not reopen the list.
			_CloseSubPopup();
			lSlowmotionControlBar.setEnabled(false);			
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.slowmotion_image) {
			// A null popup means closed, so the same icon both opens and closes the list.
			if (mAbsPopupList == null) {
				_ShowSubPopup();
			} else {
				_CloseSubPopup();
			}
		}
	}

	private void _ShowSubPopup() {
		CameraLog.v(TAG, " [SlowMotionContainer] _ShowSubPopup() ");
		LayoutInflater inflater = (LayoutInflater) mLayout.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (mAbsPopupList == null) {
			bIsSubPopupActive = true;
			// Inflated against vRootView without attaching it, then added below with its own
			// RelativeLayout params.
			SubPopupGroup popup = (SubPopupGroup) inflater.inflate(R.layout.menu_popup_sub_list, vRootView, false);
			popup.Initialize(mPreference);
			popup.SetSubPopupListener(this);
			popup.setOrientation(mOrientation);
		
			mAbsPopupList = popup;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.menu_control_bar);
			int paramleft = (int) mLayout.mActivity.getResources().getDimension(R.dimen.control_area_width);
			// Left margin = control_area_width + sub_list_popup_margin_left, measured from the
			// right edge of menu_control_bar.
			params.leftMargin = paramleft + (int)mLayout.mActivity.getResources().getDimension(R.dimen.sub_list_popup_margin_left);
			vRootView.addView(popup, params);
		}
		ivSlowmotionIconSel.setVisibility(View.VISIBLE);
	}
	/**
	 * Callable with no list open: the null check keeps Release off a missing popup, and the flag
	 * and field end up cleared either way.
	 */
	public void _CloseSubPopup() {
		ivSlowmotionIconSel.setVisibility(View.INVISIBLE);
		
		if (mAbsPopupList != null) {
			mAbsPopupList.Release();
		}
		
		if (vRootView != null) {
			vRootView.removeView(mAbsPopupList);
		}
		bIsSubPopupActive = false;
		mAbsPopupList = null;
	}
	
	public boolean IsSubPopupActive() {
		return bIsSubPopupActive;
	}	
	
	/**
	 * The icon views stay set, so the popup can still be closed, but SetVisibility needs the
	 * control bar, which is now null.
	 */
	public void Release(){
		_CloseSubPopup();
		mSlowmotionListener = null;
		lSlowmotionControlBar = null;
	}
}
