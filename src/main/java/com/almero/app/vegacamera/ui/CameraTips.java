/*
 * Base tips overlay view: it keeps the tip index constants and the removal Listener, and most of
 * its methods have empty bodies.
 */
package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.almero.app.vegacamera.util.CameraLog;

public class CameraTips extends FrameLayout implements Rotatable, View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "CameraTips";
    
    /**
     * Values for the index argument of show(orientation, index); TIP_INDEX_ALL selects the full
     * sequence.
     */
    public static final int TIP_INDEX_ALL = -1;
    public static final int TIP_INDEX_TIMER = 0;
    public static final int TIP_INDEX_DUALSHOT = 1;
    public static final int TIP_INDEX_PHOTOVIEW = 2;
    
    public CameraTips(Context context) {
        super(context);
    }

    public CameraTips(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listner) {
    }

    @Override
    protected void onFinishInflate() {}

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {}

    public void setOrientation(int orientation) {}
    
    public void onClick(View v) {}
    
    public void show(int orientation) {}

    public void show(int orientation, int index) {}

    public void remove() {}

    /**
     * Returns true, so each touch delivered here is consumed.
     */
    public boolean onTouch(View v, MotionEvent event) {
        CameraLog.d(TAG, "onTouch");
        return true;
    }
    
    public void OnBackPressed() {}
        
    /**
     * Callback for when the tips overlay is taken down.
     */
    public interface Listener{
       public void OnCameraTipRemove();   
    }
}
