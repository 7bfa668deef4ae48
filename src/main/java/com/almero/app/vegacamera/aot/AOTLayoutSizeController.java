/*
 * A frame holding a resize knob button. Dragging the knob reports raw finger movement to an
 * OnSizeChangeListener as a start, incremental deltas and a finish, and swaps the knob image
 * between pressed and normal.
 */
package com.almero.app.vegacamera.aot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;

public class AOTLayoutSizeController extends FrameLayout {
    private static final String TAG = "AOTLayoutSizeControl"; 
    
    ImageButton mResizeBtn;
    /**
     * Raw position of the previous event. Deltas are measured from here, and it is reset to 0,0
     * when a drag ends.
     */
    private float mX,mY;
    private OnSizeChangeListener mOnSizeChangeListener;
    
    public AOTLayoutSizeController(Context context) {
        super(context);        
    }
    
    public AOTLayoutSizeController(Context context, AttributeSet attrs) {
        super(context, attrs);   
        
    }
    
    public AOTLayoutSizeController(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);        
    }

    public OnSizeChangeListener getOnSizeChangeListener() {
        return mOnSizeChangeListener;
    }
    
    public void setOnSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
        mOnSizeChangeListener = onSizeChangeListener;
    }
    
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        // The layout must contain aot_resizeBtn, because the touch listener is attached only to
        // that button.
        mResizeBtn = (ImageButton) findViewById(R.id.aot_resizeBtn);
        mResizeBtn.setOnTouchListener(mTouchListener);
        mResizeBtn.setFocusable(false);
        mResizeBtn.setFocusableInTouchMode(false);
    }    
    
    private OnTouchListener mTouchListener = new OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float deltaX;
            float deltaY;
            switch (event.getAction()){
            case MotionEvent.ACTION_DOWN :
                if(mOnSizeChangeListener!=null){
                    mOnSizeChangeListener.onSizeChangeStart();
                }
                setStartPoint(event.getRawX(), event.getRawY());
                if(mResizeBtn != null)
                    mResizeBtn.setImageResource(R.drawable.aot_knob_press);
                break;
            case MotionEvent.ACTION_MOVE :
                // Deltas are per event, not per drag, because the start point moves to the current
                // position after each report. Finger positions 100, 112, 118 report +12, then +6.
                deltaX = event.getRawX() - mX;
                deltaY = event.getRawY() - mY;
                CameraLog.d(TAG, "[LayoutSize] delta X : " + deltaX + " , delta Y : " + deltaY );
                if(mOnSizeChangeListener!=null)
                    mOnSizeChangeListener.onSizeChange(deltaX,deltaY);
                setStartPoint(event.getRawX(), event.getRawY());
                  break;
            case MotionEvent.ACTION_UP:
            // Cancel ends the drag the same way as lifting the finger, so the listener still gets
            // a finish when the gesture is taken away.
            case MotionEvent.ACTION_CANCEL:
                if(mOnSizeChangeListener!=null)
                    mOnSizeChangeListener.onSizeChangeFinish();
                if(mResizeBtn != null)
                    mResizeBtn.setImageResource(R.drawable.aot_knob_normal);
                setStartPoint(0,0);
                break;
            }
            // Consumes every event so the button keeps receiving the rest of the gesture.
            return true;
        }        
    };
    
    private void setStartPoint(float x, float y) {
        mX = x;
        mY = y;
    }
    
    /**
     * Deltas are in pixels, the same pair that AOTLayout.resizeLayout accepts.
     */
    public interface OnSizeChangeListener{
        public void onSizeChange(float deltaWidth, float deltaHeight);
        public void onSizeChangeStart();
        public void onSizeChangeFinish();
    }
    
    /**
     * Ends a resize from outside a touch, with the same effects as ACTION_UP: the finish callback,
     * the normal knob image and a cleared start point.
     */
    public void setOnSizeChangeFinish(){
        if(mOnSizeChangeListener!=null){
            mOnSizeChangeListener.onSizeChangeFinish();
        }
        
        if(mResizeBtn != null)
            mResizeBtn.setImageResource(R.drawable.aot_knob_normal);
        
        setStartPoint(0,0);
    }
}
