package com.almero.app.vegacamera.controller;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.ui.VerticalZoomControlBar;
import com.almero.app.vegacamera.util.CameraLog;

/**
 * Manual-focus bar of the tuning test. It reuses the vertical progress bar and reports the chosen
 * lens step, which the module writes as the driver's focus step. The tuning layout has no place
 * for it, so the bar is laid over the content at the right edge.
 */
public class MFContainer {
	private static final String TAG = "MFContainer";
	/** The bar spans steps 0..MF_STEP_MAX; the driver's current step, when it reports one, is the start. */
	private static final int MF_STEP_MAX = 100;

	private LayoutControl mLayout = null;
	private MFZoomListener mListener = null;
	private VerticalZoomControlBar mMFCtlBar = null;

	public interface MFZoomListener {
		public void SetManualFocusParammeter(int index);
	}

	public MFContainer(LayoutControl layout) {
		mLayout = layout;
		_InitializelayoutCtl();
	}

	public void SetOnManualFocusChangeListener(MFZoomListener listener) {
		mListener = listener;
	}

	/**
	 * Needs AppData, so it runs after Init of the layout control, not in the constructor.
	 */
	public void InitializeZoom() {
		mMFCtlBar.Initialize(mLayout.mActivity, mLayout.mAppData);
		mMFCtlBar.SetProgressMax(MF_STEP_MAX);
		int step = 0;
		try {
			step = mLayout.mAppData.GetParam().getInt("almero-focus-step");
		} catch (NumberFormatException e) {
			// The driver reports no current step; the bar starts at 0.
			step = 0;
		}
		mMFCtlBar.SetProgressIndex(step < 0 ? 0 : step);
		mMFCtlBar.SetVerticalZoomControlListener(new VerticalZoomControlBar.VerticalZoomControlListener() {
			@Override
			public void onVerticalZoomControlListenerChanged(int progressIndex) {
				// Steps chosen while the activity is paused are dropped.
				if (mLayout == null || mLayout.mActivity.mPaused) return;
				CameraLog.i(TAG, "[MFContainer] step = " + progressIndex);
				if (mListener != null) mListener.SetManualFocusParammeter(progressIndex);
			}
		});
		mLayout.GetRotateControlInstance().addObject(mMFCtlBar);
	}

	private void _InitializelayoutCtl() {
		// The zoom bar's size turned upright: its height is the bar's width.
		int width = (int) mLayout.mActivity.getResources().getDimension(R.dimen.zoom_control_area_height);
		int height = (int) mLayout.mActivity.getResources().getDimension(R.dimen.zoom_control_area_width);
		mMFCtlBar = new VerticalZoomControlBar(mLayout.mActivity, null);
		mMFCtlBar.setVisibility(View.INVISIBLE);
		ViewGroup content = (ViewGroup) mLayout.mActivity.findViewById(android.R.id.content);
		content.addView(mMFCtlBar, new FrameLayout.LayoutParams(width, height, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
	}

	public void SetVisibility(int visibility) {
		mMFCtlBar.setVisibility(visibility);
	}

	/**
	 * Takes the bar off the screen; SetVisibility must not be called afterwards.
	 */
	public void Release() {
		mListener = null;
		if (mMFCtlBar != null) {
			mMFCtlBar.Release();
			((ViewGroup) mMFCtlBar.getParent()).removeView(mMFCtlBar);
			mMFCtlBar = null;
		}
	}
}
