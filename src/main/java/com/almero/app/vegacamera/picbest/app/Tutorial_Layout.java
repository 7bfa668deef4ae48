package com.almero.app.vegacamera.picbest.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The help pages of best shot, one at a time over the edit screen: a tap turns the page, and a
 * tap on the last page closes it. The activity keeps the open page so it can show the same page
 * again after a rotation, and takes page PAGE_NUM as closed.
 */
public class Tutorial_Layout extends View {

	public interface ISetTutorialChangeListener {
		void OnChangePage(int nIndex);
	}

	private static final int PAGE_NUM = 3;
	private static final String[] PAGE_TEXT = {
		"Tap a face on the picture to see that person in every shot.",
		"Tap the face you like best, then tap confirm to put it in the picture.",
		"Tap save to keep the picture with the faces you chose.",
	};

	private ISetTutorialChangeListener mListener = null;
	private int iPage = 0;
	private int iRotateDegress = 0;
	private TextPaint mTextPaint = null;
	private Paint mDotPaint = null;

	public Tutorial_Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnTutorialChangeListener(ISetTutorialChangeListener listener) {
		mListener = listener;
	}

	public void init() {
		float density = getResources().getDisplayMetrics().density;
		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(0xffffffff);
		mTextPaint.setTextSize(18 * density);
		mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		iPage = 0;
		iRotateDegress = 0;
	}

	/**
	 * Shows the page, turned by the degree.
	 */
	public void setOrientation(int page, int degress) {
		iPage = page;
		iRotateDegress = degress;
		invalidate();
	}

	/**
	 * The page sits inside the tutorial's root, which dims the screen, so the root goes too.
	 */
	public void dimiss() {
		setVisibility(View.GONE);
		((View) getParent()).setVisibility(View.GONE);
		if (mListener != null) {
			mListener.OnChangePage(PAGE_NUM);
		}
	}

	/**
	 * Takes every touch, so nothing behind an open page reacts.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (iPage + 1 >= PAGE_NUM) {
				dimiss();
			} else {
				iPage++;
				invalidate();
				if (mListener != null) {
					mListener.OnChangePage(iPage);
				}
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		boolean bSideways = iRotateDegress % 180 != 0;
		int width = bSideways ? getHeight() : getWidth();
		int textWidth = Math.max(1, width - (int) (48 * density));
		String text = PAGE_TEXT[iPage];
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), mTextPaint, textWidth)
				.setAlignment(Layout.Alignment.ALIGN_CENTER).build();

		canvas.save();
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		canvas.rotate(iRotateDegress);
		canvas.save();
		canvas.translate(-textWidth / 2f, -layout.getHeight() / 2f);
		layout.draw(canvas);
		canvas.restore();

		// One dot a page, the open one lit.
		float radius = 4 * density;
		float gap = 16 * density;
		float y = layout.getHeight() / 2f + 24 * density;
		for (int i = 0; i < PAGE_NUM; i++) {
			mDotPaint.setColor(i == iPage ? 0xffffffff : 0x80ffffff);
			canvas.drawCircle((i - (PAGE_NUM - 1) / 2f) * gap, y, radius, mDotPaint);
		}
		canvas.restore();
	}
}
