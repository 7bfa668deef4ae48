/*
 * A FrameLayout that accepts the tips calls (show, remove, orientation, back press and listener)
 * and leaves each of them empty. Only onTouch does any work: it logs the event and reports it as
 * handled. The TIP_INDEX constants and the Listener interface are declared for code that uses the
 * view.
 */
package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.almero.app.vegacamera.util.CameraLog;

public class RemoteTips extends FrameLayout
			implements Rotatable, View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "CameraTips";

    /**
     * TIP_INDEX_ALL is -1, outside the 0 to 2 range of the other tip indices.
     */
    public static final int TIP_INDEX_ALL = -1;
    public static final int TIP_INDEX_TIMER = 0;
    public static final int TIP_INDEX_DUALSHOT = 1;
    public static final int TIP_INDEX_PHOTOVIEW = 2;


	public RemoteTips(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public RemoteTips(Context context) {
        super(context);
	}

	public void setListener(Listener listener) {

	}

	@Override
    protected void onFinishInflate() {
    }


    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
    }

    @Override
    protected void onLayout(
            boolean changed, int left, int top, int right, int bottom) {
    }

	@Override
	public void setOrientation(int orientation) {
	}


	@Override
	public void onClick(View v) {
	}


    public void show(int orientation) {
    }

	public void show(int orientation, int index) {
	}


	public void remove() {
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		CameraLog.d(TAG, "onTouch");
		// Returning true marks the touch as consumed, so when this is registered as a view's touch
		// listener, that view does no further handling of the event.
		return true;
	}

    public void OnBackPressed() {
    }    
	
   public interface Listener {
        public void OnRemoteTipRemove();
    }
}
