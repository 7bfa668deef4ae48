package com.almero.app.vegacamera.panorama;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the sweep progress bar and lays it along the sweep. The camera frames are in sensor
 * axes, so a sweep reported as up or down (directions 3 and 4) runs across the screen's short
 * side and the bar is turned upright with it. Which end the bar starts from is the bar's own
 * business (the sign of its progress), so the UI rotation alone does not turn it.
 */
public class PanoProgressLayout extends FrameLayout {
	public PanoProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOrientation(int orientationCompensation, int direction) {
		setRotation((direction == 3 || direction == 4) ? 90 : 0);
	}
}
