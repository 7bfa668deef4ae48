/*
 * Runs a vertical slider made of a background bar view and an image thumb. Touch down and move
 * turn the finger's height above the bottom edge into a clamped track position, map it to a
 * fraction of iCEMax, and report the resulting index through the listener. onLayout places the
 * thumb at the last touch position, or at a position derived from iCEIndex and iCEMax when
 * iSliderPosition is -1. Initialize must run first, because onLayout does nothing while the bar or
 * the thumb is null.
 */
package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;

public class CEControlBar extends RelativeLayout {
    private static final String TAG = "CEControlBar";

    private OnColorChangedListener mListener;
    /**
     * Thumb centre measured upward from the bottom edge; -1 means the centre is derived from
     * iCEIndex instead of the last touch.
     */
    private int iSliderPosition = 0;
    /**
     * Travel of the thumb centre, which is the view height minus the thumb height, set in
     * onLayout.
     */
    private int iSliderLength = 0;
    private int iSliderHeight = 0;
    private int iVGWidth = 0;
    private int iVGHeight = 0;
    private int iCEMax = 0;
    private int iCEIndex = 0;

    private View mBar = null;
    private ImageView mCESlider = null;

    public static abstract interface OnColorChangedListener {
        public abstract void onColorValueChanged(int index);

        public abstract void onColorStateChanged(int state);

        public abstract void onColorBarTouchEvent(boolean activated);
    }

    public CEControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void SetOnColorChangeListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    /**
     * Clears any earlier children and adds the bar before the thumb, so the thumb is the later
     * child and is drawn over the bar.
     */
    public void Initialize(Context context) {
        if (mBar != null) {
            removeAllViews();
            mBar = null;
        }

        if (mBar == null) {
            mBar = new View(context);
        }

        if (mBar != null) {
            mBar.setBackgroundResource(R.drawable.camera_color_point_pallet_blue);
        }

        addView(mBar);
        mCESlider = _AddImageView(context,
                R.drawable.camera_color_point_controller_nor);
    }

    public void Release() {
    }

    public void SetBarBackground(int id) {
        if (mBar != null) {
            mBar.setBackgroundResource(id);
        }
    }

    public void SetCEMax(int max) {
        CameraLog.e(TAG, "[CEControlBar] [CE] SetCEMax() : max : " + max);
        iCEMax = max;
        requestLayout();
    }

    public void SetCEIndex(int index) {
        // An out-of-range index is only logged; the value is still stored unchanged.
        if (index < 0 || index > iCEMax) {
            CameraLog
                    .w(TAG,
                            "[CEControlBar] [CE] SetCEIndex() : is not invalid ce value = "
                                    + index);
        }
        CameraLog.i(TAG, "[CEControlBar] [CE] SetCEIndex() : index = " + index);
        iCEIndex = index;
        invalidate();
        // Setting -1 makes the next onLayout place the thumb from the new index rather than from
        // the last touch position.
        iSliderPosition = -1;
        requestLayout();
    }

    public int GetCEIndex() {
        return iCEIndex;
    }

    /**
     * Passes the activated state on to the bar view as well as this layout.
     */
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        if (mBar != null)
            mBar.setActivated(activated);
    }

    /**
     * These sizes feed the touch guard and the clamping in _GetSliderPosition, so touches are
     * refused until the first size pass.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        iVGWidth = w;
        iVGHeight = h;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed while disabled or before the view has a
        // size.
        if (!isEnabled() || iVGWidth == 0 || iVGHeight == 0)
            return false;

        switch (ev.getAction()) {            
            case MotionEvent.ACTION_DOWN:
                setActivated(true);
                if (mListener != null) {
                    mListener.onColorBarTouchEvent(true);
                }
                // falls through to move the slider to the touch point
	        case MotionEvent.ACTION_MOVE:
	            if (mCESlider != null) { 
	                mCESlider.setPressed(true); 
	                mCESlider.setSelected(true);
	            }
	            int pos = _GetSliderPosition((int) ev.getX(), (int) ev.getY());
	            CameraLog.d(TAG, "[CEControlBar] [CE] dispatchTouchEvent() : pos : " + pos);
	
	            // The index is recomputed only when the clamped position moves; the new position
	            // is kept so onLayout can draw the thumb under the finger.
	            if (iSliderPosition != pos) {
	                // Example: pos 250 with slider height 40 and iSliderLength 460 gives 0.5.
	                double fIndexPercentage = 1.0 * (pos - iSliderHeight / 2) / iSliderLength;
	                _PerformCEIndex(fIndexPercentage);
	                iSliderPosition = pos;
	            }
	            requestLayout();
	            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
            	// Release, cancel and outside events all end the drag the same way and clear the
            	// thumb's pressed and selected states.
            	setActivated(false);
            	if (mListener != null) {
                    mListener.onColorBarTouchEvent(false);
                }
	            _CloseCEControl();     
	            return true;
        }

        return true;
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mBar == null || mCESlider == null)
            return;

        int width = r - l;
        int height = b - t;

        // Uses the measured height, so a measure pass must have run before the thumb can be
        // placed.
        iSliderHeight = mCESlider.getMeasuredHeight();
        iSliderLength = iVGHeight - iSliderHeight;

        mBar.layout(0, 0, width, height);
        // Example: length 400, index 3, max 10 gives a centre 120 px plus half the slider height
        // above the bottom.
        int line = iSliderPosition != -1 ? iSliderPosition : (int) ((double) iSliderLength
                * iCEIndex / iCEMax) + iSliderHeight / 2;
        // Turns the bottom-up centre into a top-down y; for example a bar bottom of 500 and a
        // centre of 140 put the thumb centre at y 360.
        line = mBar.getBottom() - line;

        mCESlider.layout(0, line - iSliderHeight / 2, width, line
                + iSliderHeight / 2);
    }

    private ImageView _AddImageView(Context context, int id) {
        ImageView image = new ImageView(context);
        image.setImageResource(id);
        image.setContentDescription(null);
        addView(image);
        return image;
    }

    /**
     * Converts the top-based touch y into a distance from the bottom and clamps it so the thumb
     * stays inside the view; for example a height of 500, a thumb of 40 and y 490 give 10, which
     * is raised to 20.
     */
    private int _GetSliderPosition(int x, int y) {
        int startPos = iSliderHeight / 2;
        int endPos = iVGHeight - iSliderHeight / 2;
        int pos = iVGHeight - y;

        if (pos < startPos)
            pos = startPos;
        if (pos > endPos)
            pos = endPos;

        return pos;
    }

    private void _CloseCEControl() {
        if (mCESlider != null) {
            mCESlider.setPressed(false);
            mCESlider.setSelected(false);
        }
    }

    private void _PerformCEIndex(double percentage) {
        // The cast truncates toward zero; for example a max of 10 and a fraction of 0.56 give
        // index 5.
        int index = (int) (iCEMax * percentage);
        if (iCEIndex != index) {
            _ChangeCEIndex(index);
        }
    }

    /**
     * The index is clamped to 0..iCEMax and stored only when a listener is set, so without a
     * listener the stored index stays put. The method returns true in every case.
     */
    private boolean _ChangeCEIndex(int index) {
        if (mListener != null) {
            if (index > iCEMax)
                index = iCEMax;
            if (index < 0)
                index = 0;
            CameraLog.d(TAG, "[CEControlBar] [CE] ChangeCEIndex() : index : "
                    + index);
            mListener.onColorValueChanged(index);
            iCEIndex = index;
        }
        return true;
    }
}
