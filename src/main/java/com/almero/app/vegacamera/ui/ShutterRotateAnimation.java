package com.almero.app.vegacamera.ui;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

/**
 * Rotation of the shutter-timer dial that remembers the angle it last drew, so a spin cut short
 * can be followed by one that starts where the dial stands.
 */
public class ShutterRotateAnimation extends RotateAnimation {
	private final float fFromDegrees;
	private final float fToDegrees;
	private float fCurrentDegree;

	public ShutterRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
			int pivotYType, float pivotYValue) {
		super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
		fFromDegrees = fromDegrees;
		fToDegrees = toDegrees;
		fCurrentDegree = fromDegrees;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		fCurrentDegree = fFromDegrees + (fToDegrees - fFromDegrees) * interpolatedTime;
		super.applyTransformation(interpolatedTime, t);
	}

	public float getCurrentDegree() {
		return fCurrentDegree;
	}
}
