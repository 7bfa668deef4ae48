/*
 * Builds a confirm dialog as a full-screen translucent view added straight to the activity's
 * window manager, so it can be turned through a RotateLayout. The layout is inflated once, in the
 * constructor. The setters then fill in the title, message, buttons and checkbox text, and hide
 * any part that is given null or empty text. showDialog and dismissDialog switch the root view's
 * visibility and its touch listener. Button clicks, checkbox clicks and touches on the root are
 * reported to the Listener, and Release takes the view out of the window.
 */
package com.almero.app.vegacamera.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.Util;

/**
 * One instance is both the click listener for the buttons and checkbox and the touch listener for
 * the root layout.
 */
public class RotateAlertDialog implements RotateDialog, View.OnClickListener,
android.view.View.OnTouchListener {
	
	
	/**
	 * NORMAL hides the title and checkbox sections, while CONFIRM_CHECK shows both and wires the
	 * checkbox click.
	 */
	public static final int DIALOG_NORMAL	= 0;
	public static final int DIALOG_CONFIRM_CHECK	= 1;
	
	private int mType;
	private Listener mListener;
	private LinearLayout mTitleLayout;
	private TextView mTitleView;
	private TextView mMessageView;
	private Button mButtonPositive;
	private Button mButtonNegative;
	private View mCenterLineView;
	private RotateLayout mRotateAlertDialog;
	private View mAlertDialogRootLayout;
	private Activity mActivity;
	
	
	private LinearLayout mCheckboxLayout;
	private View     mCheckBox;
	private TextView mCheckBoxText;
	/**
	 * The checked state lives only in this field, and checkbox clicks toggle it through
	 * setChecked.
	 */
	private boolean isCheck = false;
	
	/**
	 * The null check means the layout is inflated and added to the window manager at most once per
	 * instance.
	 */
	private void inflateDialogLayout() {
		if(mAlertDialogRootLayout == null)
		{
			WindowManager.LayoutParams attrs = new WindowManager.LayoutParams();
			// NOT_FOCUSABLE keeps key focus on the activity window underneath, and FULLSCREEN
			// hides the status bar while the view is up.
			attrs.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			
			// When the camera runs in secure mode, the dialog window is also allowed to appear
			// over the lock screen.
			if(Util.getSecureCamera())
			{
				attrs.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
			}
			
			// A translucent format lets the screen underneath show through any area the layout
			// does not paint.
			attrs.format = PixelFormat.TRANSLUCENT;
			attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
			attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
			attrs.x = 0;
			attrs.y = 0;
			attrs.gravity = Gravity.CENTER;
			
			WindowManager wMgr = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE));
			LayoutInflater inflater = mActivity.getLayoutInflater();
			// The view is inflated with no parent because it becomes the root of its own window.
			View top = inflater.inflate(R.layout.rotate_alertdialog, null);	
			wMgr.addView(top, attrs);
	
			mAlertDialogRootLayout = (View) top.findViewById(R.id.rotate_alertdialog_root_layout);
			mRotateAlertDialog = (RotateLayout) top.findViewById(R.id.rotate_alertdialog_layout);
			mCheckboxLayout = (LinearLayout) top.findViewById(R.id.checkbox_layout);
			mTitleLayout = (LinearLayout) top.findViewById(R.id.topPanel);
			mTitleView = (TextView) top.findViewById(R.id.alertTitle);
			mMessageView = (TextView) top.findViewById(R.id.message);
			mButtonNegative = (Button) top.findViewById(R.id.negativeButton);
			mButtonPositive = (Button) top.findViewById(R.id.positiveButton);
			
			mCheckBox = (View) top.findViewById(R.id.alert_checkbox);
			mCheckBoxText = (TextView) top.findViewById(R.id.alert_checkbox_text);
			
			mCenterLineView = (View) top.findViewById(R.id.centerSpacer);
			
			// Any other type value leaves the title and checkbox sections at the layout's own
			// visibility.
			switch(mType) {
				case DIALOG_NORMAL:
					mCheckboxLayout.setVisibility(View.GONE);
					mTitleLayout.setVisibility(View.GONE);
					break;
				case DIALOG_CONFIRM_CHECK:
					mTitleLayout.setVisibility(View.VISIBLE);
					mCheckboxLayout.setVisibility(View.VISIBLE);
					mCheckBox.setVisibility(View.VISIBLE);
					mCheckBox.setOnClickListener(this);
					break;
			}
		}
	}
	
	public RotateAlertDialog(Activity activity, int type) {
		mActivity = activity;
		mType = type;
		inflateDialogLayout();
	}
	public RotateAlertDialog(Activity activity, int type, boolean check) {
		mActivity = activity;
		mType = type;
		isCheck = check;
		inflateDialogLayout();
	}
	
	public void onClick(View v) {
		// The clicked view is disabled while its callback runs so that repeated taps are ignored,
		// and it is enabled again on the way out.
		v.setEnabled(false);
		switch (mType)
		{
			case DIALOG_NORMAL:
				if (v == mButtonPositive && mListener != null) {
					mListener.onPositiveButtonSelect();
					v.setEnabled(true);
				} else if (v == mButtonNegative && mListener != null) {
					mListener.onNegativeButtonSelect();
					v.setEnabled(true);
				}			
				break;
			case DIALOG_CONFIRM_CHECK:
				if (v == mButtonPositive && mListener != null) {
					mListener.onPositiveButtonSelect();
					v.setEnabled(true);
				} else if (v == mButtonNegative && mListener != null) {
					mListener.onNegativeButtonSelect();
					v.setEnabled(true);
				} 
				else if(v == mCheckBox) {
					setChecked(!isChecked());
					v.setEnabled(true);
				}
				break;
		}
		v.setEnabled(true);
	}
	
	/**
	 * Returning false leaves the event unconsumed. Cancel is reported for every event that reaches
	 * the root (down, move and up), so one gesture can call it several times.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		if(v == mAlertDialogRootLayout && mListener != null)
			mListener.onCancelListener();
		
		return false;
	}
	
	public interface Listener {
		public void onPositiveButtonSelect();
		public void onNegativeButtonSelect();
		public void onCancelListener();
	}
	
	public void SetListener(Listener listener) {
		mListener = listener;
	}
	
	/**
	 * The center line ends up following CancelText alone, because the second branch overwrites the
	 * first. For example, ("OK", "") shows the line and then hides it, while ("", "Cancel") hides
	 * it and then shows it.
	 */
	public void setButtonText(String OkText, String CancelText) {
		if (OkText != null && OkText.length() > 0) {
			mButtonPositive.setText(OkText);
			mButtonPositive.setVisibility(View.VISIBLE);
			mButtonPositive.setOnClickListener(this);
			mCenterLineView.setVisibility(View.VISIBLE);
		} else {
			mButtonPositive.setVisibility(View.GONE);
			mCenterLineView.setVisibility(View.GONE);
		}
		if (CancelText != null && CancelText.length() > 0) {
			mButtonNegative.setText(CancelText);
			mButtonNegative.setVisibility(View.VISIBLE);
			mButtonNegative.setOnClickListener(this);
			mCenterLineView.setVisibility(View.VISIBLE);
		} else {
			mButtonNegative.setVisibility(View.GONE);
			mCenterLineView.setVisibility(View.GONE);
		}
	}
	
	public void setButtonText(String OkText) {
		if (OkText != null && OkText.length() > 0) {
			mButtonPositive.setText(OkText);
			mButtonPositive.setVisibility(View.VISIBLE);
			mButtonPositive.setOnClickListener(this);
		} else {
			mButtonPositive.setVisibility(View.GONE);
		}
		// The negative button is always hidden, and the center line keeps whatever visibility it
		// already had.
		mButtonNegative.setVisibility(View.GONE);
	}
	
	public void setCheckBoxText(String checkboxText){
		// Empty text hides the whole checkbox section. Non-empty text shows only the label and
		// does not re-show a section hidden by the NORMAL type.
		if(checkboxText != null && checkboxText.length() > 0){
			mCheckBoxText.setText(checkboxText);
			mCheckBoxText.setVisibility(View.VISIBLE);
		} else {
			mCheckboxLayout.setVisibility(View.GONE);
			mCheckBoxText.setVisibility(View.GONE);
		}
	}
	
	public void setTitle(String title){
		// This can show a title even for the NORMAL type, which hides the title at inflation.
		if(title != null && title.length() > 0) {
			mTitleView.setText(title);
			mTitleLayout.setVisibility(View.VISIBLE);
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}
	}
	
	public void setOrientation(int orientation) {
		mRotateAlertDialog.setOrientation(orientation);		
	}
	
	public void setMessage(String message) {
		if (message != null && message.length() > 0) {
			mMessageView.setText(message);
			mMessageView.setVisibility(View.VISIBLE);
		} else {
			mMessageView.setVisibility(View.GONE);
		}
	}

	public void dismissDialog() {
		// The touch listener is detached so touches on the hidden view no longer report cancel.
		// The view stays in the window manager, and the null check lets this run after Release.
		if (mAlertDialogRootLayout != null && mAlertDialogRootLayout.getVisibility() != View.GONE) {
			mAlertDialogRootLayout.setVisibility(View.GONE);
			mAlertDialogRootLayout.setOnTouchListener(null);
		}
	}

	public void showDialog() {
		mAlertDialogRootLayout.setVisibility(View.VISIBLE);
		// Setting the listener here pairs with its removal in dismissDialog.
		mAlertDialogRootLayout.setOnTouchListener(this);
	}
	
	public boolean isShowDialog() {
		// isShown also needs every ancestor to be visible and attached, and it reports false once
		// Release has cleared the field.
		return mAlertDialogRootLayout != null ? mAlertDialogRootLayout.isShown() : false;
	}
	
	public void Release() {
		if (mAlertDialogRootLayout != null) {
			mActivity.getWindowManager().removeView(mAlertDialogRootLayout);
			// Clearing the field makes later dismissDialog and isShowDialog calls do nothing.
			mAlertDialogRootLayout = null;
		}
	}

	public void setChecked(boolean check)
	{
		isCheck = check;
	}
	
	public boolean isChecked()
	{
		return isCheck;
	}
	
	
}
