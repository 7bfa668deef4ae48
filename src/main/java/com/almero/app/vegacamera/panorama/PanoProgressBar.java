package com.almero.app.vegacamera.panorama;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sweep progress of a panorama capture. Progress is signed: the side it first grows toward
 * (past a small dead zone, so a shaky start does not decide it) fixes the direction, and the bar
 * fills from the opposite edge. Going back past the start afterwards is reported as a change of
 * direction, which the capture cannot follow.
 */
public class PanoProgressBar extends View {
	private static final int DIRECTION_NONE = 0;
	private static final int DIRECTION_LEFT = 1;
	private static final int DIRECTION_RIGHT = 2;

	/** Share of the maximum the progress must pass before it counts as a direction. */
	private static final float DEAD_ZONE = 0.05f;

	public interface OnDirectionChangeListener {
		/** The sweep direction is known (or unknown again after Reset). */
		void onDirectionChange(int direction);

		/** The sweep went back against the direction it started in. */
		void onDirectionChanged();
	}

	private final Paint mBackgroundPaint = new Paint();
	private final Paint mDonePaint = new Paint();
	private final Paint mIndicatorPaint = new Paint();
	private OnDirectionChangeListener mListener = null;

	private int iMaxProgress = 100;
	private int iProgress = 0;
	private int iIndicatorWidth = 0;
	private int iDirection = DIRECTION_NONE;
	private boolean bReversed = false;

	public PanoProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBackgroundPaint.setStyle(Paint.Style.FILL);
		mDonePaint.setStyle(Paint.Style.FILL);
		mIndicatorPaint.setStyle(Paint.Style.FILL);
	}

	public void SetOnDirectionChangeListener(OnDirectionChangeListener listener) {
		mListener = listener;
	}

	public void SetBackgroundColor(int color) {
		mBackgroundPaint.setColor(color);
		invalidate();
	}

	public void SetDoneColor(int color) {
		mDonePaint.setColor(color);
		invalidate();
	}

	public void SetIndicatorColor(int color) {
		mIndicatorPaint.setColor(color);
		invalidate();
	}

	public void SetIndicatorWidth(int width) {
		iIndicatorWidth = width;
		invalidate();
	}

	public void SetMaxProgress(int max) {
		iMaxProgress = Math.max(max, 1);
		invalidate();
	}

	public void SetProgress(int progress) {
		int dead = (int) (iMaxProgress * DEAD_ZONE);
		if (iDirection == DIRECTION_NONE) {
			if (Math.abs(progress) > dead) {
				iDirection = progress > 0 ? DIRECTION_RIGHT : DIRECTION_LEFT;
				if (mListener != null) {
					mListener.onDirectionChange(iDirection);
				}
			}
		} else {
			boolean back = iDirection == DIRECTION_RIGHT ? progress < -dead : progress > dead;
			if (back && !bReversed && mListener != null) {
				mListener.onDirectionChanged();
			}
			bReversed = back;
		}
		iProgress = Math.max(-iMaxProgress, Math.min(iMaxProgress, progress));
		invalidate();
	}

	public void Reset() {
		iProgress = 0;
		iDirection = DIRECTION_NONE;
		bReversed = false;
		if (mListener != null) {
			mListener.onDirectionChange(iDirection);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawRect(0, 0, w, h, mBackgroundPaint);

		int indicator = Math.min(iIndicatorWidth, w);
		int track = w - indicator;
		if (iDirection == DIRECTION_NONE) {
			int left = track / 2;
			canvas.drawRect(left, 0, left + indicator, h, mIndicatorPaint);
			return;
		}
		int done = iDirection == DIRECTION_RIGHT ? Math.max(iProgress, 0) : Math.max(-iProgress, 0);
		int length = track * done / iMaxProgress;
		if (iDirection == DIRECTION_RIGHT) {
			canvas.drawRect(0, 0, length, h, mDonePaint);
			canvas.drawRect(length, 0, length + indicator, h, mIndicatorPaint);
		} else {
			canvas.drawRect(w - length, 0, w, h, mDonePaint);
			canvas.drawRect(w - length - indicator, 0, w - length, h, mIndicatorPaint);
		}
	}
}
