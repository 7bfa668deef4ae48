/*
 * Adds a camera tuning test panel on top of the photo layout. The panel has a button that shows or
 * hides a menu with an animation, a shutter speed seek bar and a ZSL spinner. _InitLayout looks up
 * the views and registers the listeners, and the menu toggle then uses mMenu until _StopLayout
 * clears it. Each seek bar position picks a string from mSpval and sends it as the
 * "almero-shutterspeed" parameter through iOperInterface. Each spinner choice forces the preview
 * to start, then sets and applies the ZSL mode.
 */
package com.almero.app.vegacamera.controller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.util.CameraLog;

public class CameraTunningTestLayoutControl extends PhotoLayoutControl implements AdapterView.OnItemSelectedListener {

	private static final String TAG = "CameraTunningTestLayoutControl";

	ImageButton mTunning_button = null;
	TextView sptextView = null;
	
	private final SeekBarObserver mObserverSeekBar = new SeekBarObserver();
	Spinner mZslSpinner  = null;
	
	private View mMenu = null;

	/**
	 * Seek bar progress is used directly as an index here, so the bar's range must stay within
	 * 0..4; for example, progress 2 sends "1_800".
	 */
	private final String[] mSpval = { "auto","1_12000", "1_800", "1_4","4" };
	
	public CameraTunningTestLayoutControl(ActivityBase act) {
		super(act);
	}

	@Override
	protected int _LayoutArray() {
		return R.array.camera_tunning_control;
	}

	@Override
	protected void _InitLayout() {
		super._InitLayout();

		CameraLog.d(TAG,"_InitLayout()");

		mTunning_button = (ImageButton) mActivity.findViewById(R.id.tunning_button);
		mTunning_button.setOnClickListener(this);
		mMenu = (View) mActivity.findViewById(R.id.menu);
		// The menu starts hidden, so the first button press takes the show branch.
		mMenu.setVisibility(View.INVISIBLE);
		sptextView = (TextView) mActivity.findViewById(R.id.text_sp_val);
		sptextView.setText("auto");
		mZslSpinner =  (Spinner)mActivity.findViewById(R.id.spinner_camera_tunning_zsl);
		mZslSpinner.setOnItemSelectedListener(this);
		mZslSpinner.setSelection(0);
		
		// Each row begins with a seek bar id, and the loop below reads only that first entry.
		int[][] SEEKBAR_IDS = {
				{R.id.seekbar_shutterspeed, R.string.shutter_speed, 5},
				//shutterspeed만 테스트
		};
		
		for (int[] id : SEEKBAR_IDS) {
			SeekBar seekBar = (SeekBar) mActivity.findViewById(id[0]);
			seekBar.setOnSeekBarChangeListener(mObserverSeekBar);
			// Progress 0 matches the "auto" text set above.
			seekBar.setProgress(0);
		}		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {			
		case R.id.tunning_button:
			CameraLog.d(TAG,"onClick()");
			// Both INVISIBLE and the GONE state left by the hide animation count as not visible,
			// so either one leads to showing the menu.
			if (mMenu.getVisibility() == View.VISIBLE) {
				setMenuVisible(false);
			} else {
				setMenuVisible(true);
			}
			break;
		}
	}

	@Override
	protected void _StopLayout() {
		mTunning_button.setOnClickListener(null);
		mTunning_button = null;
		mMenu = null;
		sptextView = null;
		super._StopLayout();
	}
	
	private final void setMenuVisible(boolean visible) {
		CameraLog.d(TAG,"setMenuVisible, visible ==" + visible);
		if (visible) {
			// Pivot 0 makes the scale grow from the top edge. Starting from the current alpha and
			// scale lets a toggle during a running animation continue without a jump.
			mMenu.setPivotY(0);
			mMenu.setVisibility(View.VISIBLE);
			PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", mMenu.getAlpha(), 1);
			PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", mMenu.getScaleY(), 1);
			ObjectAnimator a = ObjectAnimator.ofPropertyValuesHolder(mMenu, pvhAlpha, pvhScaleY).setDuration(500);
			a.start();
		} else {
			mMenu.setPivotY(0);
			PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", mMenu.getAlpha(), 0);
			PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", mMenu.getScaleY(), 0);
			ObjectAnimator a = ObjectAnimator.ofPropertyValuesHolder(mMenu, pvhAlpha, pvhScaleY).setDuration(500);
			a.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The menu is looked up again instead of using mMenu, which _StopLayout may
					// already have set to null. GONE also removes the menu from the layout.
					mActivity.findViewById(R.id.menu).setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			a.start();
		}
	}
	
	
	private final  class SeekBarObserver implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int sp_val_index, boolean fromUser) {
			switch (seekBar.getId()) {
				case R.id.seekbar_shutterspeed:
					// The text view is fetched again because _StopLayout sets sptextView to null.
					sptextView = (TextView) mActivity.findViewById(R.id.text_sp_val);
					sptextView.setText(mSpval[sp_val_index]);
					CameraLog.d(TAG,"onProgressChanged  sp_val = " + mSpval[sp_val_index]);
					iOperInterface.SetParameter("almero-shutterspeed",mSpval[sp_val_index]);
					break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
		CameraLog.d(TAG,"position" + index + "id = " + id );
		// The preview is started before the parameter is set. The spinner position itself is
		// stored as the ZSL mode, and then applied by SetUpdateParameter.
		_ForcePreviewStartBeforeSetParam();
		iOperInterface.SetParameter(AppData.UPDATE_PARAM_ZSL_MODE, index);
		iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_ZSL_MODE);		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
