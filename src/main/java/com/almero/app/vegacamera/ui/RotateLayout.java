package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows its one child turned to the device orientation. The child is laid out in the turned
 * frame and then rotated back onto this view's bounds, so touches reach it through the view's own
 * transform. A popup whose items turn on their own disables the rotation of the whole.
 */
public class RotateLayout extends ViewGroup implements Rotatable {
	private int iOrientation = 0;
	private boolean bDisableRotation = false;

	public RotateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * While disabled the orientation is still kept, and it applies again once rotation is enabled.
	 */
	public void SetDisableRotation(boolean disable) {
		if (bDisableRotation != disable) {
			bDisableRotation = disable;
			requestLayout();
		}
	}

	private int _GetRotation() {
		return bDisableRotation ? 0 : iOrientation;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		View child = getChildAt(0);
		// A quarter turn swaps the axes, so the child is measured with the specs exchanged.
		if (_GetRotation() % 180 != 0) {
			measureChild(child, heightSpec, widthSpec);
			setMeasuredDimension(child.getMeasuredHeight(), child.getMeasuredWidth());
		} else {
			measureChild(child, widthSpec, heightSpec);
			setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = getChildAt(0);
		int width = r - l;
		int height = b - t;
		int rotation = _GetRotation();

		if (rotation % 180 != 0) {
			child.layout(0, 0, height, width);
		} else {
			child.layout(0, 0, width, height);
		}

		// Turned counter-clockwise about its top-left corner, the child leaves the bounds; the
		// translation brings it back: 90 moves it down, 180 down and right, 270 right.
		child.setPivotX(0);
		child.setPivotY(0);
		child.setRotation(-rotation);
		child.setTranslationX((rotation == 180 || rotation == 270) ? width : 0);
		child.setTranslationY((rotation == 90 || rotation == 180) ? height : 0);
	}

	/**
	 * Takes any angle in degrees; e.g. -90 and 630 both become 270.
	 */
	public void setOrientation(int orientation) {
		orientation = (orientation % 360 + 360) % 360;
		if (iOrientation != orientation) {
			iOrientation = orientation;
			requestLayout();
		}
	}
}
