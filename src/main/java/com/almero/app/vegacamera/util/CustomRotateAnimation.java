package com.almero.app.vegacamera.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A rotation whose range can be moved between runs, so a paused spin resumes from the angle it
 * stopped at instead of jumping back to its start.
 */
public class CustomRotateAnimation extends Animation {
	private float fFromDegrees;
	private float fToDegrees;
	private float fCurrentDegrees;
	private final int iPivotXType;
	private final float fPivotXValue;
	private final int iPivotYType;
	private final float fPivotYValue;
	private float fPivotX;
	private float fPivotY;

	public CustomRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
			int pivotYType, float pivotYValue) {
		fFromDegrees = fromDegrees;
		fToDegrees = toDegrees;
		fCurrentDegrees = fromDegrees;
		iPivotXType = pivotXType;
		fPivotXValue = pivotXValue;
		iPivotYType = pivotYType;
		fPivotYValue = pivotYValue;
	}

	/**
	 * Takes effect on the next start; a running pass keeps drawing with the new range.
	 */
	public void setDegrees(float fromDegrees, float toDegrees) {
		fFromDegrees = fromDegrees;
		fToDegrees = toDegrees;
	}

	public float getCurrentDegrees() {
		return fCurrentDegrees;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		fPivotX = resolveSize(iPivotXType, fPivotXValue, width, parentWidth);
		fPivotY = resolveSize(iPivotYType, fPivotYValue, height, parentHeight);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		fCurrentDegrees = fFromDegrees + (fToDegrees - fFromDegrees) * interpolatedTime;
		float scale = getScaleFactor();
		t.getMatrix().setRotate(fCurrentDegrees, fPivotX * scale, fPivotY * scale);
	}
}
