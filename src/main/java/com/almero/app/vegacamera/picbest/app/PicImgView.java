package com.almero.app.vegacamera.picbest.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the whole photo, turned by the rotate degree and fitted in the view. CustomView places
 * the face rects by the same fit, so the two must change together.
 */
public class PicImgView extends View {
	private Bitmap mBitmap = null;
	private int iRotateDegress = 0;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public PicImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes ownership: the previous bitmap is recycled, as callers decode a new one for each call.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		if (mBitmap != null && mBitmap != bitmap) {
			mBitmap.recycle();
		}
		mBitmap = bitmap;
		invalidate();
	}

	public void bitmapRecycle() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}

	public void setRotateDegress(int rotateDegress) {
		iRotateDegress = rotateDegress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null || mBitmap.isRecycled()) {
			return;
		}
		// A quarter turn lays the photo's width along the view's height.
		boolean bSideways = iRotateDegress % 180 != 0;
		float boxWidth = bSideways ? getHeight() : getWidth();
		float boxHeight = bSideways ? getWidth() : getHeight();
		float scale = Math.min(boxWidth / mBitmap.getWidth(), boxHeight / mBitmap.getHeight());
		float halfWidth = mBitmap.getWidth() * scale / 2;
		float halfHeight = mBitmap.getHeight() * scale / 2;

		canvas.save();
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		canvas.rotate(iRotateDegress);
		canvas.drawBitmap(mBitmap, null, new RectF(-halfWidth, -halfHeight, halfWidth, halfHeight), mPaint);
		canvas.restore();
	}
}
