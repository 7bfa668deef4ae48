package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The one face that FocusManager drives, whichever indicator the current focus mode shows:
 * touch, lock, face or object tracking.
 */
public abstract class FocusIndicator extends View {

	public FocusIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads what release() dropped, so one view can be used again after a release.
	 */
	public abstract void init(Context context);

	public abstract void showStart();

	public abstract void showSuccess();

	public abstract void showFail();

	public abstract void clear();

	public abstract boolean isShowing();

	public abstract void release();
}
