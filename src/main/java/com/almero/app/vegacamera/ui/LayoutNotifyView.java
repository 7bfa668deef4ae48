package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty view that marks an area of the screen and tells its listener where that area ended
 * up, so the owner can fit its drawing to it.
 */
public class LayoutNotifyView extends View implements LayoutChangeNotifier {
	private Listener mListener;
	private boolean bFirstLayout = true;

	public LayoutNotifyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnLayoutChangeListener(Listener listener) {
		mListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mListener == null) return;
		// The first layout is reported even when unchanged, so the listener always learns the
		// bounds once.
		if (bFirstLayout || changed) {
			bFirstLayout = false;
			mListener.onLayoutChange(this, left, top, right, bottom);
		}
	}
}
