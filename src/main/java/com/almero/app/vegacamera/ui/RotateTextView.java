/*
 * Draws a TextView's text itself, rotated about the middle of the padded area, and turns it toward
 * a target angle at a steady 180 degrees per second along the shorter way round. setDegree stores
 * the target, the start angle and the start and end times. Each onDraw works out the current angle
 * from the animation clock and invalidates again until the end time, then snaps to the target.
 * Text is painted white with a black shadow: one centered sans-serif line, or several
 * newline-split lines stacked about the center.
 */
package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.StringTokenizer;

public class RotateTextView extends TextView {
	private static final int ANIMATION_SPEED = 180; // degrees per second
	private int mCurrentDegree;
	private int mStartDegree;
	private int mTargetDegree;
	private boolean mClockwise;
	private long mAnimationStartTime;
	private long mAnimationEndTime;

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCurrentDegree = 0;
		mStartDegree = 0;
		mTargetDegree = 0;
		mClockwise = false;
		mAnimationStartTime = 0;
		mAnimationEndTime = 0;
	}

	public void setDegree(int degree) {
		// Folds the angle into the 0..359 range, e.g. -90 becomes 270 and 450 becomes 90, so equal
		// angles compare equal in the next check.
		degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
		if (degree != mTargetDegree) {
			mTargetDegree = degree;
			// Starting from the current, possibly mid-animation angle keeps a retarget smooth
			// instead of jumping.
			mStartDegree = mCurrentDegree;
			mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();

			// Example: current 10 and target 350 give 340, which is folded below to -20, so the
			// text turns 20 degrees the negative way.
			int diff = mTargetDegree - mCurrentDegree;
			diff = diff >= 0 ? diff : 360 + diff; // make it in range [0, 360)

			// Make it in range (-180, 180]. This is the shortest distance change.
			diff = diff > 180 ? diff - 360 : diff;

			// Make sure we don't let the icons rotate too fast.
			mClockwise = diff >= 0;
			// Duration follows the angle: 20 degrees takes 20*1000/180 = 111 ms, and a half turn
			// takes 1000 ms.
			mAnimationEndTime = mAnimationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED;

			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();

		if (0 == w || 0 == h)
			return;

		if (mCurrentDegree != mTargetDegree) {
			long time = AnimationUtils.currentAnimationTimeMillis();
			if (time < mAnimationEndTime) {
				// The angle moved is elapsed ms times 180/1000, e.g. 500 ms clockwise from 0 gives
				// 90.
				int deltaTime = (int) (time - mAnimationStartTime);
				int degree = mStartDegree
						+ (mClockwise ? deltaTime : -deltaTime)
						* ANIMATION_SPEED / 1000;
				degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
				mCurrentDegree = degree;
				invalidate();
			} else {
				// Past the end time the integer steps may fall short, so the angle is set to the
				// target exactly.
				mCurrentDegree = mTargetDegree;
			}
		}

		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);

		mPaint.setFakeBoldText(true);
		mPaint.setStrokeWidth(0.2f);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		int shadow_radius = 3;
		mPaint.setShadowLayer(shadow_radius * 1.0f, 1.0f, 1.0f, 0xFF000000);
		mPaint.setColor(0xFFFFFFFF);
		mPaint.setAlpha(255);
		int left = this.getPaddingLeft();
		int top = this.getPaddingTop();
		int right = this.getPaddingRight();
		int bottom = this.getPaddingBottom();
		int bw = w - left - right;
		int bh = h - top - bottom;

		int saveCount = canvas.save();
		// Moves the origin to the padded area's center and rotates by the negated angle there. It
		// then shifts back by half the full view, so the text offsets below are measured from a
		// top-left corner again.
		canvas.translate(bw / 2 + left, bh / 2 + top);
		canvas.rotate(-mCurrentDegree);
		canvas.translate(-w / 2, -h / 2);

		int textsize = (int) getTextSize();
		mPaint.setTextSize(textsize);
		int tw = 0, startX, startY;

		// StringTokenizer skips empty tokens, so blank lines add no vertical space.
		StringTokenizer st = new StringTokenizer(getText().toString(), "\n");
		if(st != null && st.countTokens() > 1) {
			// textCount is the text size plus half the block height. With 3 lines at size 30 it is
			// 75, and the baselines fall 45 above, 15 above and 15 below the center, before
			// spacing.
			float number = (float) (st.countTokens() * getTextSize() / 2.0);
			int textCount = (int) (getTextSize() + number);	
			int i = 0;
			while (st.hasMoreTokens()) { 
				i++;
				String sq = st.nextElement().toString();
				tw = (int) Math.ceil(mPaint.measureText(sq));
				startX = bw / 2 - tw / 2;
				startY = bh / 2 - textCount + textsize * i;
				int incText = 0;
				if(i > 1) {
					float incSpacing = 2;
					float scale = getContext().getResources().getDisplayMetrics().density;
					incText = (int) (incSpacing * scale);
				}
				startY += incText * i;
				canvas.drawText(sq, startX, startY, mPaint);
			}
		} else { // basic(1-line)
			Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

			mPaint.setTypeface(tf);
			tw = (int) Math.ceil(mPaint.measureText(getText().toString()));
			startX = bw / 2 - tw / 2;
			// A baseline half the text size below center keeps a single line roughly centered
			// vertically.
			startY = bh / 2 + textsize / 2;
			canvas.drawText(getText().toString(), startX, startY, mPaint);
		}

		canvas.restoreToCount(saveCount);
	}
}
