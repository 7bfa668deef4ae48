/*
 * Drives the face-distortion UI from the preference "pref_mode_face_effect": an icon showing the
 * current effect, a FaceDistortControl bar for its amount, and a sub-popup list for picking the
 * effect. The constructor finds the views and hides the bar; InitializeFaceDistort then syncs the
 * icon and the bar from the stored preference and app data. Tapping the icon toggles a
 * SubPopupGroup added to the menu control root. Picking an item closes the popup, saves the value,
 * updates the icon and notifies the FaceEffectListener. Amount changes from the bar are stored in
 * app data and forwarded.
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
import com.almero.app.vegacamera.ui.FaceDistortControl;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;

public class FaceDistortContainer implements View.OnClickListener, FaceDistortControl.OnFaceChangedListener, SubPopupGroup.SubPopupListener{

	private static final String TAG = "FaceContainer";

	private LayoutControl		mLayout = null;
	private FaceEffectListener		_mListener = null;
	private FaceDistortControl mFaceControl = null;
	private LinearLayout lFaceControlBar = null;	
	private RotateLayout RlFaceIcon = null;
	private ImageView ivFaceIcon = null;
	private ImageView ivFaceIconSel = null;
	private ListPreference mPreference = null;
	private AbstractPopupList mAbsPopupList = null;
	/**
	 * Parent that the sub-popup is added to and removed from.
	 */
	private ViewGroup vRootView = null;
	private int mFaceValue = 0;
	private int mOrientation = 0;	
	
	private boolean bIsSubPopupActive = false;
	
	public interface FaceEffectListener {
	    public void FaceEffectKeyChangeNotify(String Value);
	    public void FaceAmountChangeNotify(int index);
	}
	
	public FaceDistortContainer(LayoutControl lc) {
		mLayout = lc;
		
		vRootView = ((ViewGroup)mLayout.mActivity.findViewById(LayoutControl.ID_MENU_CONTROL_LAYOUT));
		
		mPreference = mLayout.mAppData.GetPreferenceGroup().FindPreference("pref_mode_face_effect");
		_InitializeLayoutCtl();
	}
	
	public void SetOnFaceEffectChangeListener(FaceEffectListener listener) {
		_mListener = listener;
	}
	
	public void InitializeFaceDistort() {
		CameraLog.d(TAG, " InitializeFaceDistort()"+mPreference.GetValue());
		CameraLog.d(TAG, " InitializeFaceDistort()"+mLayout.mAppData.getFaceEffectsIndex());
		mFaceValue = _SetFaceMode(mPreference.GetValue());
		SetFaceImage(mFaceValue);
		// Fixes the bar's range at 10 before the stored index is applied.
		mFaceControl.SetFaceMax(10);
		mFaceControl.SetFaceIndex(mLayout.mAppData.getFaceEffectsIndex());
	}
	
	public void _InitializeLayoutCtl() {
		CameraLog.d(TAG, "_InitializeLayoutCtl()");
		lFaceControlBar = (LinearLayout) mLayout.mActivity.findViewById(R.id.face_control_bar_layout);
		final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)lFaceControlBar.getLayoutParams();
		// Shifts the bar right by the menu control bar's width so the two sit side by side.
		p.leftMargin = (int)mLayout.mActivity.getResources().getDimension(R.dimen.menu_control_bar_width);
		lFaceControlBar.setLayoutParams(p);
		
		ivFaceIcon = (ImageView) mLayout.mActivity.findViewById(R.id.face_image);
		ivFaceIcon.setOnClickListener(this);
		ivFaceIconSel = (ImageView) mLayout.mActivity.findViewById(R.id.face_image_selected);
		RlFaceIcon = (RotateLayout) mLayout.mActivity.findViewById(R.id.face_image_l);
		RlFaceIcon.setOrientation(mOrientation);
		
		
		mFaceControl = (FaceDistortControl) mLayout.mActivity.findViewById(R.id.face_control_bar);
		mFaceControl.Initialize(mLayout.mActivity,mLayout.mAppData);	
		mFaceControl.SetOnFaceChangeListener(this);
		// Stays disabled until SetVisibility(View.VISIBLE) enables it.
		mFaceControl.setEnabled(false);
		
		SetVisibility(View.INVISIBLE);
	}
	
	public void SetOrientation(int orientation) {
		// Only propagates on a real change; an open popup is rotated too.
		if(mOrientation != orientation) {
			CameraLog.d(TAG, "[FaceDistortionContainer] SetOrientation("+orientation+")");
			mOrientation = orientation;
			if(mFaceControl != null)
				mFaceControl.setOrientation(orientation);
			
			if(RlFaceIcon != null)
			    RlFaceIcon.setOrientation(orientation);
			
			if(mAbsPopupList != null) {
				mAbsPopupList.setOrientation(orientation);
			}
		}
	}
	
	/**
	 * Maps a mode string to the icon index used by SetFaceImage; the numbers do not follow list
	 * order, e.g. "smalleyes" gives 5 and "bignose" gives 4. Unknown strings also give 0, the
	 * squeeze value, and a null argument throws NullPointerException from equals.
	 */
	public static int _SetFaceMode(String FaceMode) {
		int FaceValue = 0;
		if(FaceMode.equals("squeeze"))
			FaceValue = 0;
		else if(FaceMode.equals("bigeyes"))
			FaceValue = 1;
		else if(FaceMode.equals("smalleyes"))
			FaceValue = 5;
		else if(FaceMode.equals("bigmouth"))
			FaceValue = 2;
		else if(FaceMode.equals("smallmouth"))
			FaceValue = 3;
		else if(FaceMode.equals("bignose"))
			FaceValue = 4;
		return FaceValue;
	}
	
	public void SetFaceImage(int SetValue) {
		// Values outside 0 to 5 leave the current image unchanged.
		switch(SetValue) {
		case 0:
			ivFaceIcon.setImageResource(R.drawable.camera_mode_icon_funny_face_squeeze);
			break;
		case 1:
			ivFaceIcon.setImageResource(R.drawable.camera_mode_icon_funny_face_bigeyes);
			break;
		case 2:
			ivFaceIcon.setImageResource(R.drawable.camera_mode_icon_funny_face_bigmouth);
			break;
		case 3:
			ivFaceIcon.setImageResource(R.drawable.camera_mode_icon_funny_face_smallmouth);
			break;
		case 4:
			ivFaceIcon.setImageResource(R.drawable.camera_mode_icon_funny_face_bignose);
			break;
		case 5:
			ivFaceIcon.setImageResource(R.drawable.camera_mode_icon_funny_face_smalleyes);
			break;
		default:
			break;		
		}
	}
		
	@Override
	public void OnChangedMenuItemValue(String key, String value) {
		CameraLog.i(TAG,"[FaceDistortionContainer] OnChangedMenuItemValue() key : "+key +" value : "+value);
		// The popup is closed before the value is saved, so every selection also dismisses the
		// list.
		_CloseSubPopup();
		mPreference.SetValue(value);
		mFaceValue = FaceDistortContainer._SetFaceMode(value);
		SetFaceImage(mFaceValue);
		if(_mListener != null)
		    _mListener.FaceEffectKeyChangeNotify(value);
	}
	
	public void SetVisibility(int visibility) {
		lFaceControlBar.setVisibility(visibility);
		// Only VISIBLE enables the bar; INVISIBLE and GONE both disable it and close any open
		// popup.
		if(visibility == View.VISIBLE) {
			lFaceControlBar.setEnabled(true);
			mFaceControl.setEnabled(true);
		}
		else {
			_CloseSubPopup();
			lFaceControlBar.setEnabled(false);
			mFaceControl.setEnabled(false);
		}
	}
	
	public void SetControlIndex(int mindex) {
		mFaceControl.SetFaceIndex(mindex);
	}
	
	@Override
	public void onClick(View v) {
		int nRid = v.getId();
		switch(nRid) {
		case R.id.face_image:
			// A non-null mAbsPopupList means the popup is open, so a tap toggles it.
			if(mAbsPopupList == null)
				_ShowSubPopup();
			else
				_CloseSubPopup();
			break;
		}
	}
	
	@Override
	public void onFaceValueChanged(int mFaceAmount) {
		// With no listener set, the amount is not saved to app data either.
		if(_mListener != null){
			CameraLog.d(TAG, "onFaceValueChanged() index"+mFaceAmount);
			mLayout.mAppData.setFaceEffectsIndex(mFaceAmount);
			_mListener.FaceAmountChangeNotify(mFaceAmount);
		}
	}

	@Override
	public void onFaceStateChanged(int nState) {
		
	}

	private void _ShowSubPopup() {
		LayoutInflater layoutInfl = (LayoutInflater) mLayout.mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The popup sits right of menu_control_bar with a left margin of control_area_width plus
		// sub_list_popup_margin_left; for example, 120 px + 10 px gives 130 px.
		if(mAbsPopupList == null) {
			bIsSubPopupActive = true;
			SubPopupGroup popup = (SubPopupGroup) layoutInfl.inflate(R.layout.menu_popup_sub_list, vRootView, false);
			popup.Initialize(mPreference);
			popup.SetSubPopupListener(this);
			popup.setOrientation(mOrientation);
			
			mAbsPopupList = popup;
			final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			lp.addRule(RelativeLayout.RIGHT_OF, R.id.menu_control_bar);
			lp.leftMargin = (int)mLayout.mActivity.getResources().getDimension(R.dimen.control_area_width)
							+ (int)mLayout.mActivity.getResources().getDimension(R.dimen.sub_list_popup_margin_left);
			
			vRootView.addView(popup, lp);
		}

		ivFaceIconSel.setVisibility(View.VISIBLE);
	}

	public void _CloseSubPopup() {
		// Also used when no popup is open: the selection icon is hidden and the flag and field are
		// reset either way.
		ivFaceIconSel.setVisibility(View.INVISIBLE);
		
		if(mAbsPopupList != null) {
			mAbsPopupList.Release();
		}
		if(vRootView != null)
			vRootView.removeView(mAbsPopupList);
		bIsSubPopupActive = false;
		mAbsPopupList = null;
	}
	
	public boolean IsSubPopupActive() {
		return bIsSubPopupActive;
	}
	
	public void Release() {
		// After this, mFaceControl and lFaceControlBar are null, so SetVisibility, SetControlIndex
		// and InitializeFaceDistort must not be called again.
		this._CloseSubPopup();
		_mListener = null;
		if(mFaceControl != null) {
			mFaceControl.Release();
			mFaceControl = null;
		}
		lFaceControlBar = null;
	}
}
