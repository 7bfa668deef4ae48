package com.almero.app.vegacamera.panorama;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the high resolution save running over the low resolution review: the part of the
 * review not built yet stays dimmed, and a line at its edge moves the way the sweep went, so
 * the picture seems to be built in the order it was taken.
 */
public class LoadingFrameView extends View {
	private static final int EDGE_WIDTH = 4;

	private final Paint mDimPaint = new Paint();
	private final Paint mEdgePaint = new Paint();

	private int iDisplayWidth = 0;
	private int iDisplayHeight = 0;
	private float fReviewWidth = 0;
	private float fReviewHeight = 0;
	/** 1 toward left, 2 toward right, 3 toward top, 4 toward bottom, as on the screen. */
	private int iDirection = 2;
	private int iProgress = 0;

	public LoadingFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDimPaint.setColor(Color.argb(160, 0, 0, 0));
		mEdgePaint.setColor(Color.WHITE);
	}

	/** Where the review image sits: reviewWidth x reviewHeight centred in the display. */
	public void SetMeasure(int displayWidth, int displayHeight, float reviewWidth, float reviewHeight, int direction) {
		iDisplayWidth = displayWidth;
		iDisplayHeight = displayHeight;
		fReviewWidth = reviewWidth;
		fReviewHeight = reviewHeight;
		iDirection = direction;
		invalidate();
	}

	/** Percent of the save done. */
	public void SetMoveLoadingProgress(int progress) {
		iProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void Reset() {
		iProgress = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (fReviewWidth <= 0 || fReviewHeight <= 0) {
			return;
		}
		float left = (iDisplayWidth - fReviewWidth) / 2;
		float top = (iDisplayHeight - fReviewHeight) / 2;
		float right = left + fReviewWidth;
		float bottom = top + fReviewHeight;
		float doneW = fReviewWidth * iProgress / 100;
		float doneH = fReviewHeight * iProgress / 100;

		switch (iDirection) {
			case 1:
				canvas.drawRect(left, top, right - doneW, bottom, mDimPaint);
				canvas.drawRect(right - doneW - EDGE_WIDTH, top, right - doneW, bottom, mEdgePaint);
				break;
			case 3:
				canvas.drawRect(left, top, right, bottom - doneH, mDimPaint);
				canvas.drawRect(left, bottom - doneH - EDGE_WIDTH, right, bottom - doneH, mEdgePaint);
				break;
			case 4:
				canvas.drawRect(left, top + doneH, right, bottom, mDimPaint);
				canvas.drawRect(left, top + doneH, right, top + doneH + EDGE_WIDTH, mEdgePaint);
				break;
			default:
				canvas.drawRect(left + doneW, top, right, bottom, mDimPaint);
				canvas.drawRect(left + doneW, top, left + doneW + EDGE_WIDTH, bottom, mEdgePaint);
				break;
		}
	}
}
