/*
 * Shows a spinner with a text label as an overlay added to the activity's decor view, rotated by
 * its RotateLayout and faded in and out with the platform fade animations. The constructor
 * inflates everything once. Callers then use setMessage, showDialog and dismissDialog on the same
 * instance.
 */
package com.almero.app.vegacamera.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almero.app.vegacamera.R;

public class RotateProgressDialog implements RotateDialog {

	private Activity mActivity;

	private View mDialogRootLayout;
	private RotateLayout mRotateDialog;
	private ProgressBar mRotateDialogSpinner;
	private TextView mRotateDialogText;
	private Animation mFadeInAnim;
	private Animation mFadeOutAnim;

	/**
	 * Both fades run for 150 ms in place of the platform animations' own durations.
	 */
	private static final long ANIM_DURATION = 150;

	public RotateProgressDialog(Activity activity) {
		mActivity = activity;
		_InflateDialogLayout();
	}

	private void _InflateDialogLayout() {
		if(null == mDialogRootLayout) {
			ViewGroup layoutRoot = (ViewGroup)mActivity.getWindow().getDecorView();					
			LayoutInflater inflater = mActivity.getLayoutInflater();
			// With a non-null root, inflate attaches the layout to the decor view and returns the
			// decor view, which is why the ids are looked up through v.
			View v = inflater.inflate(R.layout.rotate_dialog, layoutRoot);
			mDialogRootLayout = v.findViewById(R.id.rotate_dialog_root_layout);
			mDialogRootLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			mRotateDialog = (RotateLayout) v.findViewById(R.id.rotate_dialog_layout);
			mRotateDialogSpinner = (ProgressBar) v.findViewById(R.id.rotate_dialog_spinner);
			mRotateDialogText = (TextView) v.findViewById(R.id.rotate_dialog_text);

			mFadeInAnim = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in);
			mFadeOutAnim = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_out);
			mFadeInAnim.setDuration(ANIM_DURATION);
			mFadeOutAnim.setDuration(ANIM_DURATION);
		}
	}

	/**
	 * The fade-out is started first, then visibility is set to GONE straight away, so the
	 * visibility check in dismissDialog treats the dialog as hidden at once.
	 */
	private void _FadeOutDialog() {
		mDialogRootLayout.startAnimation(mFadeOutAnim);	
		mDialogRootLayout.setVisibility(View.GONE);		
	}

	private void _FadeInDialog() {
		mDialogRootLayout.startAnimation(mFadeInAnim);	
		mDialogRootLayout.setVisibility(View.VISIBLE);		
	}

	@Override
	public boolean isShowDialog() {
		// isShown is true only when the spinner and all of its ancestors are visible, so this
		// follows the root's visibility as well as the spinner's.
		return mRotateDialogSpinner != null ? mRotateDialogSpinner.isShown() : false;
	}

	@Override
	public void showDialog() {
		// There is no visibility check, so calling this while the dialog is visible replays the
		// fade-in.
		_FadeInDialog();
	}

	@Override
	public void dismissDialog() {
		if(mDialogRootLayout != null && mDialogRootLayout.getVisibility() != View.GONE) {
			_FadeOutDialog();				
		}
	}

	/**
	 * Also makes the spinner visible, in case the layout starts with it hidden.
	 */
	@Override
	public void setMessage(String message) {
		mRotateDialogText.setText(message);
		mRotateDialogSpinner.setVisibility(View.VISIBLE);
	}

	@Override
	public void setOrientation(int orientation) {
		mRotateDialog.setOrientation(orientation);
	}

	@Override
	public void Release() {
	}
}
