package com.almero.app.vegacamera.picbest.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One candidate face in edit mode: the face at the face size, turned by the rotate degree, in the
 * middle of a frame that shows whether it is the chosen one. The frame fills the view and is not
 * turned, as the frames are round.
 */
public class ArcImageView extends View {
	private Bitmap mFaceBitmap = null;
	private Drawable mNormalFrame = null;
	private Drawable mSelectedFrame = null;
	private int iFaceWidth, iFaceHeight;
	private int iRotateDegress = 0;
	private boolean bSelected = false;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public ArcImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes ownership of the face: the previous one is recycled, as callers decode a new one for
	 * each call.
	 */
	public void setFaceSource(Bitmap face, int normalFrameId, int selectedFrameId) {
		if (mFaceBitmap != null && mFaceBitmap != face) {
			mFaceBitmap.recycle();
		}
		mFaceBitmap = face;
		mNormalFrame = getContext().getDrawable(normalFrameId);
		mSelectedFrame = getContext().getDrawable(selectedFrameId);
		invalidate();
	}

	/**
	 * Until it is set, the face fills the view.
	 */
	public void setFaceSize(int width, int height) {
		iFaceWidth = width;
		iFaceHeight = height;
		invalidate();
	}

	public void setIsSelected(boolean isSelected) {
		bSelected = isSelected;
		invalidate();
	}

	public void setRotateDegress(int rotateDegress) {
		iRotateDegress = rotateDegress;
		invalidate();
	}

	public void bitmapRecycle() {
		if (mFaceBitmap != null && !mFaceBitmap.isRecycled()) {
			mFaceBitmap.recycle();
		}
		mFaceBitmap = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		if (mFaceBitmap != null && !mFaceBitmap.isRecycled()) {
			float halfWidth = (iFaceWidth > 0 ? iFaceWidth : getWidth()) / 2f;
			float halfHeight = (iFaceHeight > 0 ? iFaceHeight : getHeight()) / 2f;
			canvas.save();
			canvas.rotate(iRotateDegress, cx, cy);
			canvas.drawBitmap(mFaceBitmap, null, new RectF(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight), mPaint);
			canvas.restore();
		}
		Drawable frame = bSelected ? mSelectedFrame : mNormalFrame;
		if (frame != null) {
			frame.setBounds(0, 0, getWidth(), getHeight());
			frame.draw(canvas);
		}
	}
}
