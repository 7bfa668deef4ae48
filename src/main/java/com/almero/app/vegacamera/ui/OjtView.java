package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.Util;

/**
 * Object-tracking indicator. The driver reports the tracked object as a rectangle in camera
 * coordinates (-1000..1000 on both axes, like a face rectangle); it is mapped onto this view with
 * the display orientation, and drawn while the driver says an object is tracked.
 */
public class OjtView extends FocusIndicator {
	private Drawable mIndicator;
	private Drawable mDrawableTracking;
	private Drawable mDrawableTracked;
	private Drawable mDrawableFailed;
	private Matrix mMatrix = new Matrix();
	private RectF mRect = new RectF();
	private Rect mOperRect;
	private int iDisplayOrientation;

	public OjtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	public void init(Context context) {
		if (mDrawableTracking == null)
			mDrawableTracking = getResources().getDrawable(R.drawable.focus_touch_ing);
		if (mDrawableTracked == null)
			mDrawableTracked = getResources().getDrawable(R.drawable.focus_touch_on);
		if (mDrawableFailed == null)
			mDrawableFailed = getResources().getDrawable(R.drawable.focus_touch_fail);
		if (mIndicator == null)
			mIndicator = mDrawableTracking;
	}

	public void setDisplayOrientation(int orientation) {
		iDisplayOrientation = orientation;
		invalidate();
	}

	/**
	 * A type of 0 means the driver lost the object, which hides the rectangle; the Rect is kept by
	 * reference, as AppData hands it over.
	 */
	public void setOperRect(int type, Rect r) {
		mOperRect = (type != 0) ? r : null;
		invalidate();
	}

	@Override
	public void showStart() {
		mIndicator = mDrawableTracking;
		invalidate();
	}

	@Override
	public void showSuccess() {
		mIndicator = mDrawableTracked;
		invalidate();
	}

	@Override
	public void showFail() {
		mIndicator = mDrawableFailed;
		invalidate();
	}

	@Override
	public void clear() {
		mIndicator = mDrawableTracking;
		mOperRect = null;
		invalidate();
	}

	@Override
	public boolean isShowing() {
		return mOperRect != null;
	}

	/**
	 * After this nothing is drawn until init() loads the drawables again.
	 */
	@Override
	public void release() {
		mOperRect = null;
		mIndicator = null;
		mDrawableTracking = null;
		mDrawableTracked = null;
		mDrawableFailed = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mOperRect == null || mIndicator == null) return;

		Util.PrepareMatrix(mMatrix, false, iDisplayOrientation, getWidth(), getHeight());
		mRect.set(mOperRect);
		mMatrix.mapRect(mRect);
		mIndicator.setBounds(Math.round(mRect.left), Math.round(mRect.top),
				Math.round(mRect.right), Math.round(mRect.bottom));
		mIndicator.draw(canvas);
	}
}
