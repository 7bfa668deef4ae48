/*
 * Drives the text-mode selector, an icon on its own control bar that shows the current value of
 * the "pref_mode_text" preference. Tapping the icon opens a sub-popup list built from that
 * preference inside the menu control root, and tapping again closes it. Picking an item closes the
 * popup, stores the value, swaps the icon and notifies the TextListener. The last orientation is
 * cached, applied to the rotating icon and any open popup, and given to each new popup when it is
 * created.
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

public class TextContainer implements
        View.OnClickListener,
		SubPopupGroup.SubPopupListener {

	private static final String TAG = "TextContainer";

	/**
	 * Owning layout controller; it supplies the activity used for view lookups and the app data
	 * holding the preference group.
	 */
	private LayoutControl mLayout = null;

	private TextListener mTextListener = null;

	private LinearLayout lTextControlBar = null;

	private RotateLayout RlTextIcon = null;
	private ImageView ivTextIcon = null;
	private ImageView ivTextIconSel = null;
	private ListPreference mPreference = null;

	private AbstractPopupList mAbsPopupList = null;
	private ViewGroup		  vRootView = null;
	/**
	 * Last applied orientation; SetOrientation skips repeated values, and _ShowSubPopup passes it
	 * to each newly inflated popup.
	 */
	private int mOrientation = 0;

	/**
	 * Set by _ShowSubPopup and cleared by _CloseSubPopup; onClick itself toggles on whether
	 * mAbsPopupList is null.
	 */
	private boolean bIsSubPopupActive = false;

	public TextContainer(LayoutControl layout) {
		mLayout = layout;
		// Popups are added to and removed from this root view.
		vRootView = (ViewGroup) mLayout.mActivity.findViewById(LayoutControl.ID_MENU_CONTROL_LAYOUT);
		mPreference = mLayout.mAppData.GetPreferenceGroup().FindPreference("pref_mode_text");
		// Views are looked up once here; the other methods use these references without null
		// checks, except RlTextIcon in SetOrientation.
		this._InitializeLayoutCtl();
	}

	public void SetOnTextListener(TextListener listener) {
		mTextListener = listener;
	}

	public void InitializTextContainer() {
		CameraLog.d(TAG, " InitializeText()" + mPreference.GetValue());
		SetTextImage(mPreference.GetValue());
	}

	public void _InitializeLayoutCtl() {
		CameraLog.d(TAG, "_InitializeLayoutCtl()");
		lTextControlBar = (LinearLayout) mLayout.mActivity.findViewById(R.id.text_control_bar_layout);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) lTextControlBar.getLayoutParams();
		// The text bar is pushed right by the menu control bar's width so it sits beside that bar
		// rather than over it.
		p.leftMargin = (int)mLayout.mActivity.getResources().getDimension(R.dimen.menu_control_bar_width);
		lTextControlBar.setLayoutParams(p);

		ivTextIcon = (ImageView) mLayout.mActivity.findViewById(R.id.text_image);
		ivTextIcon.setOnClickListener(this);

		ivTextIconSel = (ImageView) mLayout.mActivity.findViewById(R.id.text_image_selected);
		RlTextIcon = (RotateLayout) mLayout.mActivity.findViewById(R.id.text_image_l);
	}

	public void SetOrientation(int orientation) {
		if (mOrientation != orientation) {
			CameraLog.d(TAG, "[TextContainer] SetOrientation(" + orientation + ")");
			mOrientation = orientation;
			if (RlTextIcon != null)
				RlTextIcon.setOrientation(orientation);
			if (mAbsPopupList != null)
				mAbsPopupList.setOrientation(orientation);
		}
	}

	/**
	 * Only the three known values change the icon; any other value leaves the current drawable in
	 * place. index must be non-null because equals is called on it.
	 */
	public void SetTextImage(String index) {
		if (index.equals("whiteboard")) {
			ivTextIcon.setImageResource(R.drawable.camera_mode_text_preview_black);
		} else if (index.equals("whiteboard_c")) {
			ivTextIcon.setImageResource(R.drawable.camera_mode_text_preview_color);
		} else if (index.equals("blackboard")) {
			ivTextIcon.setImageResource(R.drawable.camera_mode_text_preview_board);
		}
	}

	@Override
	public void OnChangedMenuItemValue(String key, String value) {
		CameraLog.i(TAG,
                    "[TextContainer] OnChangedMenuItemValue() :: key : " + key + " value : " + value);
		// The popup is closed before the new value is stored, so the list is released before the
		// preference and icon change.
		_CloseSubPopup();

		mPreference.SetValue(value);
		SetTextImage(value);

		if (mTextListener != null) {
			mTextListener.TextValueChangeNotify(value);
		}
	}

	public void SetVisibility(int visibility) {
		CameraLog.d(TAG,
                    "[TextContainer] SetVisibility() :: visibility : " + visibility);
		lTextControlBar.setVisibility(visibility);

		// The enabled state follows visibility, and hiding also closes any open popup so no list
		// remains over a hidden bar.
		if (visibility == RelativeLayout.VISIBLE) {
			lTextControlBar.setEnabled(true);
		} else {
			_CloseSubPopup();
			lTextControlBar.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.text_image) {
			if (mAbsPopupList == null) {
				_ShowSubPopup();
			} else {
				_CloseSubPopup();
			}
		}
	}

	private void _ShowSubPopup() {
		LayoutInflater inflater = (LayoutInflater) mLayout.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (mAbsPopupList == null) {
			bIsSubPopupActive = true;
			// Inflating against vRootView gives correct layout params, but attachToRoot is false
			// because the popup is added below with its own params.
			SubPopupGroup popup = (SubPopupGroup) inflater.inflate(R.layout.menu_popup_sub_list, vRootView, false);
			popup.Initialize(mPreference);
			popup.SetSubPopupListener(this);
			popup.setOrientation(mOrientation);
			mAbsPopupList = popup;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.RIGHT_OF, R.id.menu_control_bar);
			// The left margin is the control area width plus the popup margin; for example 100 px
			// and 10 px place the list 110 px to the right of the menu control bar.
			lp.leftMargin = (int)mLayout.mActivity.getResources().getDimension(R.dimen.control_area_width) + (int)mLayout.mActivity.getResources().getDimension(R.dimen.sub_list_popup_margin_left);
			vRootView.addView(popup, lp);
		}

		// The selected highlight stays visible while the popup is open and is hidden again in
		// _CloseSubPopup.
		ivTextIconSel.setVisibility(View.VISIBLE);
	}

	public void _CloseSubPopup() {
		ivTextIconSel.setVisibility(View.INVISIBLE);
		if (mAbsPopupList != null) {
			mAbsPopupList.Release();
		}

		if (vRootView != null) {
			vRootView.removeView(mAbsPopupList);
		}
		bIsSubPopupActive = false;
		// Clearing the reference lets the next icon click open a fresh popup.
		mAbsPopupList = null;
	}

	public boolean IsSubPopupActive() {
		return bIsSubPopupActive;
	}

	public void Release() {
		_CloseSubPopup();
		mTextListener = null;
		// Once the bar reference is cleared, SetVisibility cannot be used on this instance.
		lTextControlBar = null;
	}

	/**
	 * Receives each value chosen from the popup, after the preference has been updated.
	 */
	public interface TextListener {
		void TextValueChangeNotify(String value);
	}
}
