/*
 * A black-backed image view that paints one stored bitmap at an adjustable offset. It fades in
 * over 700 ms on becoming visible and fades out over 200 ms on becoming gone. Visibility
 * animations are skipped while no bitmap is stored.
 */
package com.almero.app.vegacamera.aot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public class BitmapImageView extends AnimationImageView{
    private Bitmap mBitmap = null;
    private int positionX,positionY;
    
    public BitmapImageView(Context context) {
        super(context);
        positionX = 0;
        positionY = 0;
        // Opaque black, so any area the bitmap does not cover shows black.
        setBackgroundColor(0xFF000000);
        setVisibleAnimation();
        setInvisibleAnimation();
    }

    public BitmapImageView(Context context, AttributeSet attrs) {
        super(context, attrs); 
        positionX = 0;
        positionY = 0;
        setBackgroundColor(0xFF000000);
        setVisibleAnimation();
        setInvisibleAnimation();
    }
        
    @Override
    public void setImageBitmap(Bitmap bm) {
        // The bitmap is kept only here and not passed to ImageView, so onDraw paints it itself.
        // Passing null clears it but does not request a redraw.
        mBitmap = bm;  
        if(mBitmap!=null){
            invalidate();// for draw
        }

    }

     /**
      * Requires a bitmap to have been set.
      */
     public int getBitmapHight(){
        return mBitmap.getHeight();
     }
     
     public int getBitmapWidth(){
         return mBitmap.getWidth();
      }
    private void setVisibleAnimation(){
        // capture effect
        AnimationSet animationSet  = new AnimationSet(true);
        Animation animOut = new AlphaAnimation(0,1);
        animOut.setDuration(700);
        animationSet.addAnimation(animOut);
        setVisibleAnimation(animationSet);        
    }    
    private void setInvisibleAnimation(){
     // capture effect
        AnimationSet animationSet  = new AnimationSet(true);
        Animation animOut = new AlphaAnimation(1,0);
        animOut.setDuration(200);
        animationSet.addAnimation(animOut);
        setInvisibleAnimation(animationSet);  
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn at the offset before super.onDraw, so any ImageView drawable is painted over it.
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, positionX, positionY, null);
        }        
        super.onDraw(canvas);
    }    
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // With no bitmap, the parent handler is skipped entirely, so no fade animation runs.
        if (mBitmap != null) {
            super.onVisibilityChanged(changedView, visibility);
        }                
    }
    
    /**
     * Offset in pixels from the view's top-left corner, used by onDraw from the next redraw on.
     */
    public void setPosition(int x, int y){
        positionX = x;
        positionY = y;
    }
    
    public void resetPosition(){
        positionX = 0;
        positionY = 0;
    }
}
