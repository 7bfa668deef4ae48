package com.almero.app.vegacamera.bridge.app;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.almero.app.vegacamera.util.Util;

/**
 * Follows how the device is held, for views that turn themselves upright, and can hold the
 * screen in its current orientation (a panorama sweep).
 */
public class OrientationManager {
	private final Activity mActivity;
	private final OrientationEventListener mListener;
	private int mOrientation;
	private boolean bLocked;
	private int mRequestedOrientation;

	public OrientationManager(Activity activity) {
		mActivity = activity;
		mListener = new OrientationEventListener(activity) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation == ORIENTATION_UNKNOWN) return;
				mOrientation = Util.RoundOrientation(orientation, mOrientation);
			}
		};
	}

	public void resume() {
		mListener.enable();
	}

	public void pause() {
		mListener.disable();
	}

	/**
	 * Degrees a view turns to stand upright: the device orientation plus the display rotation,
	 * as the activity computes it for its own views.
	 */
	public int getCompensation() {
		return (mOrientation + Util.GetDisplayRotation(mActivity)) % 360;
	}

	public void lockOrientation() {
		if (bLocked) return;
		bLocked = true;
		mRequestedOrientation = mActivity.getRequestedOrientation();
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	public void unlockOrientation() {
		if (!bLocked) return;
		bLocked = false;
		mActivity.setRequestedOrientation(mRequestedOrientation);
	}
}
