/*
 * An ImageView that plays a preset animation when it becomes VISIBLE or GONE and tells a listener.
 * Setting either animation also turns the effect on. The fade-in reports VISIBLE when it ends, and
 * the fade-out reports INVISIBLE when it starts.
 */
package com.almero.app.vegacamera.aot;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.almero.app.vegacamera.util.CameraLog;

public class AnimationImageView  extends ImageView{
    private static final String TAG = "AnimationImageView";
    private AnimationSet visibleAnimation = null;
    private AnimationSet invisibleAnimation = null;
    /**
     * Gate read in onVisibilityChanged. Either animation setter turns it on; only
     * setAnimationEffect(false) turns it off.
     */
    private boolean animationON = false;
    private AnimationImageViewListener mListener = null; 
    public AnimationImageView(Context context) {
        super(context);
    }
    
    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);        
    }
    public void setAnimationEffect(boolean effect){        
        animationON = effect;
    }
    
    /**
     * Replaces any previous animation and attaches a new listener. That listener reports VISIBLE
     * only after the animation ends.
     */
    public void setVisibleAnimation(AnimationSet ani){
        animationON = true;
        visibleAnimation = null;
        visibleAnimation = ani;
        visibleAnimation.setAnimationListener(new Animation.AnimationListener() {            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation animation) {
                if(mListener!=null)
                mListener.onAnimationImageViewChanged(View.VISIBLE);
            }
        });
    }   
    
    public void setInvisibleAnimation(AnimationSet ani){
        animationON = true;
        invisibleAnimation = null;
        invisibleAnimation = ani;
        // Reports INVISIBLE at the start of the animation, not at its end.
        invisibleAnimation.setAnimationListener(new Animation.AnimationListener() {            
            @Override
            public void onAnimationStart(Animation animation) {          
                if(mListener!=null)
                    mListener.onAnimationImageViewChanged(View.INVISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }
    
    public void setAnimationListener(AnimationImageViewListener listener){
        mListener = listener;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        CameraLog.v(TAG, "[CameraWidget] onDraw ");
        super.onDraw(canvas);
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        CameraLog.v(TAG, "[CameraWidget] onVisibilityChanged : " 
                        + visibility + 
                        "changedView :  " + changedView);
        // Reacts only when the changed view is an AnimationImageView, meaning this view or an
        // ancestor of that type, and only while the gate is on. VISIBLE starts the fade-in and
        // GONE the fade-out; INVISIBLE starts neither.
        if (changedView instanceof AnimationImageView&& animationON) {
            if (visibility == View.VISIBLE) {

                if(visibleAnimation!=null){
                    changedView.startAnimation(visibleAnimation); 
                }
            } else if (visibility == View.GONE) {

                if(invisibleAnimation!=null){
                    changedView.startAnimation(invisibleAnimation);
                }
            }
        }        
        super.onVisibilityChanged(changedView, visibility);
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Detaches both animation listeners and clears any running animation before the object is
        // reclaimed.
        if (visibleAnimation!= null)
            visibleAnimation.setAnimationListener(null);
        if(invisibleAnimation!= null)
            invisibleAnimation.setAnimationListener(null);
        clearAnimation();
        super.finalize();
    }
    
    public interface AnimationImageViewListener{
        public void onAnimationImageViewChanged(int visibility);        
    }
}
