package com.almero.app.vegacamera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.ui.LayoutChangeNotifier;

/**
 * The frame that holds the camera preview. It shrinks itself to the preview's aspect ratio inside
 * the space it is offered, so the picture is never stretched, and reports its new size and
 * bounds to the camera module that draws into it.
 */
public class PreviewFrameLayout extends RelativeLayout implements LayoutChangeNotifier {

	public interface OnSizeChangedListener {
		public void onSizeChanged(int width, int height);
	}

	private double dAspectRatio = 0;
	private OnSizeChangedListener mSizeListener;
	private LayoutChangeNotifier.Listener mLayoutListener;
	private boolean bFirstLayout = true;

	public PreviewFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The ratio comes from camera sizes, which are always landscape (e.g. 4160/3120 = 1.333); on a
	 * portrait screen it is inverted so the frame stands upright.
	 */
	public void setAspectRatio(double ratio) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			ratio = 1 / ratio;
		}
		if (dAspectRatio != ratio) {
			dAspectRatio = ratio;
			requestLayout();
		}
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		mSizeListener = listener;
	}

	@Override
	public void setOnLayoutChangeListener(LayoutChangeNotifier.Listener listener) {
		mLayoutListener = listener;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// Until a ratio is set the frame takes the whole space like a plain RelativeLayout.
		if (dAspectRatio > 0) {
			int hPadding = getPaddingLeft() + getPaddingRight();
			int vPadding = getPaddingTop() + getPaddingBottom();
			int width = MeasureSpec.getSize(widthSpec) - hPadding;
			int height = MeasureSpec.getSize(heightSpec) - vPadding;

			// The side that is too long gives way, e.g. 1920x1080 at 1.333 becomes 1440x1080.
			if (width > height * dAspectRatio) {
				width = (int) (height * dAspectRatio + .5);
			} else {
				height = (int) (width / dAspectRatio + .5);
			}
			widthSpec = MeasureSpec.makeMeasureSpec(width + hPadding, MeasureSpec.EXACTLY);
			heightSpec = MeasureSpec.makeMeasureSpec(height + vPadding, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthSpec, heightSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mSizeListener != null) mSizeListener.onSizeChanged(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mLayoutListener == null) return;
		// The first layout is reported even when unchanged, so the listener always learns the
		// bounds once.
		if (bFirstLayout || changed) {
			bFirstLayout = false;
			mLayoutListener.onLayoutChange(this, l, t, r, b);
		}
	}
}
