package com.almero.app.vegacamera.picbest.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Vector;

/**
 * Frames the faces over the photo that PicImgView shows. Face rects are in photo pixels; the
 * zoom (photo pixels per screen pixel) and the offsets of the fitted photo are what
 * BestShotEditActivity uses to map a tap back onto a face, so drawing and hit-testing share
 * them.
 */
public class CustomView extends View {
	private Vector<Rect> mFaceRects = null;
	private int iViewWidth, iViewHeight;
	private int iImgWidth, iImgHeight;
	private int iRotateDegress = 0;
	private float mZoomSize = 1.0f;
	private int iOffsetX, iOffsetY;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xffffffff);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Takes the screen size, not the view's, since taps come in screen coordinates.
	 */
	public void init(int viewWidth, int viewHeight, int imgWidth, int imgHeight) {
		iViewWidth = viewWidth;
		iViewHeight = viewHeight;
		iImgWidth = imgWidth;
		iImgHeight = imgHeight;
		_Fit();
	}

	public void setRotateDegress(int rotateDegress) {
		iRotateDegress = rotateDegress;
		_Fit();
	}

	public float getZoomSize() {
		return mZoomSize;
	}

	public int getOffsetX() {
		return iOffsetX;
	}

	public int getOffsetY() {
		return iOffsetY;
	}

	public void drawFacePath(Vector<Rect> rects) {
		mFaceRects = rects;
		invalidate();
	}

	/**
	 * Fits the photo as PicImgView does. Turned a quarter, the photo's width runs along the
	 * screen's height, so the offsets then measure across the turned photo.
	 */
	private void _Fit() {
		boolean bSideways = iRotateDegress % 180 != 0;
		int imgAlongX = bSideways ? iImgHeight : iImgWidth;
		int imgAlongY = bSideways ? iImgWidth : iImgHeight;
		mZoomSize = Math.max((float) imgAlongX / iViewWidth, (float) imgAlongY / iViewHeight);
		iOffsetX = (int) ((iViewWidth - imgAlongX / mZoomSize) / 2);
		iOffsetY = (int) ((iViewHeight - imgAlongY / mZoomSize) / 2);
		invalidate();
	}

	/**
	 * The same mapping as BestShotEditActivity.getPersonChoose.
	 */
	private RectF _ToScreen(Rect r) {
		float z = mZoomSize;
		switch (iRotateDegress) {
		case 90:
			return new RectF(iViewWidth - (iOffsetX + r.bottom / z), iOffsetY + r.left / z,
					iViewWidth - (iOffsetX + r.top / z), iOffsetY + r.right / z);
		case 180:
			return new RectF(iViewWidth - (r.right / z + iOffsetX), iViewHeight - (r.bottom / z + iOffsetY),
					iViewWidth - (r.left / z + iOffsetX), iViewHeight - (r.top / z + iOffsetY));
		case 270:
			return new RectF(iOffsetX + r.top / z, iViewHeight - (iOffsetY + r.right / z),
					iOffsetX + r.bottom / z, iViewHeight - (iOffsetY + r.left / z));
		default:
			return new RectF(r.left / z + iOffsetX, r.top / z + iOffsetY,
					r.right / z + iOffsetX, r.bottom / z + iOffsetY);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFaceRects == null) {
			return;
		}
		float corner = 4 * getResources().getDisplayMetrics().density;
		for (Rect r : mFaceRects) {
			canvas.drawRoundRect(_ToScreen(r), corner, corner, mPaint);
		}
	}
}
