/*
 * A floating camera preview frame that the user drags and pinch-resizes while it keeps a fixed
 * width-to-height ratio. Touches go to an external move listener unless a second finger is down.
 * While a second finger is down, the ScaleGestureDetector turns span changes into size deltas for
 * the size-change listener. resizeLayout applies such deltas to the layout params, clamps them to
 * the screen and refuses sizes below a minimum in dp. The mainLayout and guidelineLayout children
 * are hidden while dragging and toggled on release.
 */
package com.almero.app.vegacamera.aot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;

public class AOTLayout extends FrameLayout{
    private static final String TAG = "AOTLayout";
    private Context mContext;
    private RelativeLayout mMainLayout;
    private RelativeLayout mGuidelineLayout; 
    private boolean mTouchEnabled;
    private OnTouchListener mMoveListener;
    private ScaleGestureDetector mScaleGestureDetector;
    private boolean mScaleMode;
    private AOTLayoutSizeController.OnSizeChangeListener mSizeChangeListener;
    /**
     * Ratio used by resizeLayout. The constructor sets the default of 1.35, and onFinishInflate
     * applies it again.
     */
    private double mAspectRatio;
    /**
     * Minimum sizes in dp. resizeLayout checks width against the first in portrait and height
     * against the second otherwise.
     */
    private static float PREVIEW_MINIMUM_WIDTH = 150;
    private static float PREVIEW_MINIMUM_HEIGHT = 150;

    
    public AOTLayout(Context context,AttributeSet attrs) {
        super(context, attrs);
        mAspectRatio = 1.35;
        mTouchEnabled = false;
        mScaleMode = false;
        mContext = context;
    }
    
    @Override
    protected void onFinishInflate() {
        CameraLog.e(TAG, "****************onFinishInflate()****************");
        super.onFinishInflate();
        // Both children must exist in the inflated layout, since the visibility methods use them
        // without null checks.
        mMainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
        mGuidelineLayout = (RelativeLayout)findViewById(R.id.guidelineLayout);
        mScaleGestureDetector = new ScaleGestureDetector(mContext, mScaleGestureListener);
        // Applies the ratio to the current size. If no layout params are assigned yet,
        // resizeLayout returns without change.
        setAspectRatio(mAspectRatio);
    }
    
    public void setMoveListner(OnTouchListener moveListener){
        mMoveListener = moveListener;
    }
    
    public boolean getScaleState(){
        return mScaleMode;
    }
    
    public void setResizeListener(AOTLayoutSizeController.OnSizeChangeListener sizeListenr){
        mSizeChangeListener = sizeListenr;
    }
    
    public void setTouchEnabled(boolean enable){
        mTouchEnabled = enable;
    }
    
    public void setAspectRatio(double ratio){
        CameraLog.d(TAG, "[AOTLayout]setAspectRatio :: orientation = " + getWindowOrientation());
        mAspectRatio = ratio;
        CameraLog.d(TAG, "[AOTLayout]setAspectRatio :: ratio :  " + ratio); 
        // A zero delta keeps the current driving side and recomputes the other side from the new
        // ratio.
        resizeLayout(0, 0);
    }
    
    public void setVisibilityIcon(boolean visibility){
        if(!visibility){
            mMainLayout.setVisibility(GONE);
            mGuidelineLayout.setVisibility(GONE);
        }
        else if(visibility){
            mMainLayout.setVisibility(VISIBLE);
            mGuidelineLayout.setVisibility(VISIBLE);
        }
    }
    
    /**
     * Toggles both children together, using only the main layout's shown state to decide.
     */
    public void setVisibilityIcon(){
        if(mMainLayout.isShown()){
            mMainLayout.setVisibility(GONE);
            mGuidelineLayout.setVisibility(GONE);
        }
        else if(!mMainLayout.isShown()){
            mMainLayout.setVisibility(VISIBLE);
            mGuidelineLayout.setVisibility(VISIBLE);
        }
    } 
    
    public int getWindowOrientation() {
        return ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
    }
    
    private boolean isPotrait() {
        boolean Portrait= true;
        
        // Rotations 0 and 180 count as portrait, and rotations 90 and 270 as landscape.
        if( (getWindowOrientation() == Surface.ROTATION_90 ||
                getWindowOrientation() == Surface.ROTATION_270 ) ) 
            Portrait = false;
            
        return Portrait;
    }
    
    public void resizeLayout(float deltaWidth, float deltaHeight) {
        CameraLog.i(TAG,"[AOTLayout]resizeLayout : " + "deltaWidth " + deltaWidth + ", deltaHeight " +
                deltaHeight + " mAspectRatio : " + mAspectRatio);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        int width = params.width;
        int height = params.height;
        // Predict next size
        float maxWidth = getResources().getConfiguration().screenWidthDp * getResources().getDisplayMetrics().density;
        float maxHeight = getResources().getConfiguration().screenHeightDp * getResources().getDisplayMetrics().density;

        // On a wider-than-tall screen, height drives the size and width = height × ratio;
        // otherwise width drives and height = width × ratio. Example: height 300 px with
        // deltaHeight 20 gives height 320 and width 432. If maxWidth were 400, width becomes 400
        // and height 296.
        if(maxWidth > maxHeight){
            // keep the ratio
            height = (int) (height+deltaHeight);
            width = (int) (height * mAspectRatio);
            if (width >= maxWidth){
                width = (int) (maxWidth);
                height = (int) (width / mAspectRatio);
            }
            if (height >= maxHeight){
                height = (int) (maxHeight);
                width = (int) (height * mAspectRatio);
            }
        }
        else{
            // keep the ratio
            width = (int) (width+deltaWidth);
            height = (int) (width * mAspectRatio);
            // Each clamp recomputes the other side from the ratio. The height clamp runs second,
            // so its result stands when both limits are reached.
            if (width >= maxWidth){
                width = (int) (maxWidth);
                height = (int) (width * mAspectRatio);
            }
            if (height >= maxHeight){
                height = (int) (maxHeight);
                width = (int) (height / mAspectRatio);
            }
        }
        
        // Converted back to dp for the minimum-size check.
        int width_density = (int) (width/getResources().getDisplayMetrics().density);
        int height_density = (int) (height/ getResources().getDisplayMetrics().density);
         
        // If the checked side is below 150 dp, the params are left unchanged. The resize is
        // dropped, not clamped to the minimum.
        if(isPotrait()){// width
            if(PREVIEW_MINIMUM_WIDTH <= width_density){
                params.width = width;
                params.height = height;
                setLayoutParams(params);
            }
        }
        else{// height
            if(PREVIEW_MINIMUM_HEIGHT <= height_density){
                params.width = width;
                params.height = height;
                setLayoutParams(params);
            }
        }
    }
    

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed.
        if(!mTouchEnabled)
            return false;
        // Masking removes the pointer index, so ACTION_POINTER_DOWN matches for any added finger.
        switch(event.getAction()&MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used, so the start point stays valid while the view
                // itself moves.
                startx =  event.getRawX();
                starty =  event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = (float) Math.sqrt( Math.pow((double) (startx - event.getRawX()),2) 
                        + Math.pow((double) (starty - event.getRawY()),2));
                // A move of more than 10 px from the down point counts as a drag and hides the
                // children. Smaller jitter leaves them as they are.
                if( distance > 10 ){
                    setVisibilityIcon(false);
                }
                break;
            // A second finger switches to scale mode. Forwarding to the move listener stops, so
            // the frame does not move while it is being resized.
            case MotionEvent.ACTION_POINTER_DOWN:
                mScaleMode = true;
                break;               
            // Toggles the children. After a drag they were hidden, so they reappear; after a tap
            // without movement they were shown, so they are hidden.
            case MotionEvent.ACTION_UP:
                mScaleMode = false;
                setVisibilityIcon();
                break;
        }
        if(mMoveListener!=null && !mScaleMode)
            mMoveListener.onTouch(this.getRootView(), event);
        // The detector gets every event, including those forwarded for moving, so it can follow
        // the span from the start of the gesture.
        mScaleGestureDetector.onTouchEvent(event);
        return true;
    }
    
    /**
     * Turns pinch span into incremental deltas. SavedX and SavedY hold the span from the previous
     * callback, so each onScale reports only the change since then. Example: spans 200, 230, 220
     * report +30, then −10.
     */
    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener(){
        float SavedX = 0;
        float SavedY = 0;
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            CameraLog.i(TAG, "[AOTLayout]onScaleEnd");
            if(mSizeChangeListener!=null)
                mSizeChangeListener.onSizeChangeFinish();
        }
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            CameraLog.i(TAG, "[AOTLayout]onScaleBegin");
            float currentX = Math.abs(detector.getCurrentSpanX());
            float currentY = Math.abs(detector.getCurrentSpanY());
            if(mSizeChangeListener!=null)
                mSizeChangeListener.onSizeChangeStart();
            SavedX = currentX;
            SavedY = currentY;
            return true;
        }
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            CameraLog.i(TAG, "[AOTLayout]onScale");
            float currentX = Math.abs(detector.getCurrentSpanX());
            float currentY = Math.abs(detector.getCurrentSpanY());
            if(mSizeChangeListener!=null)
                mSizeChangeListener.onSizeChange((currentX - SavedX), (currentY - SavedY));
            SavedX = currentX;
            SavedY = currentY;
            return true;
        }
    };
    
    /**
     * Raw down point of the current gesture, read in ACTION_MOVE.
     */
    float startx = 0;
    float starty = 0;
}
