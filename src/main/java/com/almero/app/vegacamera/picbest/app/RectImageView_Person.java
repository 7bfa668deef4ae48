/*
 * Draws a face bitmap inside this view, rotated by a set angle, and switches the parent's
 * background between a normal and a selected drawable. The parent must be a LinearLayout, because
 * onDraw casts it to one. Each setter stores its value and calls invalidate(), so the next onDraw
 * repaints with the new state. The background is only updated while a face bitmap is set.
 */
package com.almero.app.vegacamera.picbest.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.almero.app.vegacamera.R;

public class RectImageView_Person extends ImageView {
	private boolean mIsSelected = false;
	private Bitmap mFaceBitmap = null;
	private float mRotateDegress = 0;

	public RectImageView_Person(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFaceSource(Bitmap bitmap)
	{
		// The previous bitmap is recycled here, so a caller must not keep drawing or reusing a
		// bitmap it handed in earlier.
		if(mFaceBitmap != null)
		{
			mFaceBitmap.recycle();
			mFaceBitmap = null;
		}

		mFaceBitmap = bitmap;
		invalidate();
	}

	public void bitmapRecycle()
	{
		if(mFaceBitmap != null
				&& !mFaceBitmap.isRecycled())
		{
			mFaceBitmap.recycle();
			mFaceBitmap = null;
		}
	}

	public void setIsSelected(boolean isSelected)
	{
		mIsSelected = isSelected;
		invalidate();
	}

	public void setRotateDegress(float rotateDegress)
	{
		mRotateDegress = rotateDegress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if(mFaceBitmap != null)
		{
			int parentWidth = ((LinearLayout) this.getParent()).getWidth();
			int parentHeight = ((LinearLayout) this.getParent()).getHeight();
			// draw face
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			int margin = 6;
			int resPadding = 4;
			// The destination rect is this view's bounds centred in the parent and grown by margin
			// on each side, plus resPadding more vertically. For example, with a 100x100 parent
			// and a 60x60 view, left = 20-6 = 14 and top = 20-6-4 = 10, so the rect is
			// (14,10)-(86,90).
			int left = (parentWidth - getWidth())/2 - margin;
			int top = (parentHeight - getHeight())/2 - margin - resPadding;
			Rect src_face_rect = new Rect(0, 0, mFaceBitmap.getWidth(),
					mFaceBitmap.getHeight());
			Rect dst_face_rect = new Rect(left, top,
					parentWidth - left, parentHeight - top);
			// The two translations rotate about the rect's centre, and save/restore keeps the
			// rotation from affecting later drawing on this canvas.
			canvas.save();
			canvas.translate(dst_face_rect.left + dst_face_rect.width()/2, dst_face_rect.top + dst_face_rect.height()/2);
			canvas.rotate(mRotateDegress);
			canvas.translate(-(dst_face_rect.left + dst_face_rect.width()/2), -(dst_face_rect.top + dst_face_rect.height()/2));
			canvas.drawBitmap(mFaceBitmap, src_face_rect, dst_face_rect,
					paint);
			canvas.restore();

			// if not selected
			if (mIsSelected == false) {
				((LinearLayout)this.getParent()).setBackgroundResource(R.drawable.camera_effect_normal);
			} else {
				((LinearLayout)this.getParent()).setBackgroundResource(R.drawable.camera_effect_selected);
			}

		}
	}


}
