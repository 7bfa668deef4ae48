package com.almero.app.vegacamera.bridge;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.almero.app.vegacamera.bridge.glui.GLCanvas;
import com.almero.app.vegacamera.bridge.glui.RawTexture;

/**
 * Times the review animation after capture: a fading white flash over the captured image, then the
 * image sliding off over the live preview.
 */
public class BurstAnimManager {
    @SuppressWarnings("unused")
    private static final String TAG = "CAM_Capture";
    private static final int TIME_FLASH = 200;
    private static final int TIME_HOLD = 200;
    private static final int TIME_SLIDE = 300;
    private static final int ANIM_BOTH = 0;   // flash then slide
    private static final int ANIM_FLASH = 1;  // flash only
    private static final int ANIM_SLIDE = 2;  // slide only
    private final Interpolator mSlideInterpolator = new
            DecelerateInterpolator();
    private long mAnimStartTime;  // in uptimeMillis
    private float mX, mY, mDelta;
    private int mDrawWidth, mDrawHeight;
    private int mAnimType;
    /**
     * Degrees. Only 0, 90, 180 and 270 set mDelta; any other value keeps the previous delta.
     */
    private int mAnimOrientation = 270;
    
    public void setOrientation(int orientation){
    	mAnimOrientation = orientation;
    }
    
    public void animateSlide() {
        mAnimType = ANIM_SLIDE;
        mAnimStartTime = SystemClock.uptimeMillis();
    }

    /**
     * Neither this nor animateFlashAndSlide resets the start time; startAnimation does.
     */
    public void animateFlash() {
        mAnimType = ANIM_FLASH;
    }

    public void animateFlashAndSlide() {
        mAnimType = ANIM_BOTH;
    }

    public void startAnimation(int x, int y, int w, int h) {
        mAnimStartTime = SystemClock.uptimeMillis();
        mDrawWidth = w;
        mDrawHeight = h;
        mX = x;
        mY = y;
        // mDelta is the signed slide distance in pixels: 0 gives +w along x, 180 gives -w, 90
        // gives -h along y, 270 gives +h.
        switch (mAnimOrientation) {
        case 0:
            mDelta = w;
            break;
        case 90:
            mDelta = -h;
            break;
        case 180:
            mDelta = -w;
            break;
        case 270:
            mDelta = h;
            break;
        }
    }

    /**
     * Real Draw Method 
     */
    public boolean drawAnimation(GLCanvas canvas, CameraScreenNail preview, RawTexture review) {
        // Returns false once the selected animation's time has run out, so the caller can stop
        // redrawing.
        long timeDiff = SystemClock.uptimeMillis() - mAnimStartTime;
        int animType;

        // Return false only if animation time is out
        if (mAnimType == ANIM_SLIDE && timeDiff > TIME_SLIDE) {
        	return false;
        }
        else if ( mAnimType == ANIM_FLASH && timeDiff > TIME_FLASH){
        	return false;
        }
        else if (mAnimType == ANIM_BOTH && timeDiff > TIME_FLASH + TIME_SLIDE) {
        	return false;
        }

        // If both is selected for review UI there will be like this
        // Flash animation -> Slide animation
        
        if (mAnimType == ANIM_BOTH) {
        	// Decide type of flash or slide depending on delay time 
            animType = (timeDiff < TIME_FLASH) ? ANIM_FLASH : ANIM_SLIDE;

            // Section #1 draw. In this case we shift time diff back by the flash time to start slide animation
            if (animType == ANIM_SLIDE) {
                // Slide progress starts from 0 after the flash. Example: timeDiff 350 in ANIM_BOTH
                // becomes 150, so p = 0.5.
                timeDiff -= TIME_FLASH;
            }
        } else {
            animType = mAnimType;
        }
        
        // Do drawing section #1
        if (animType == ANIM_FLASH) {
        	// Draw Capture Image with fixed place
            review.draw(canvas, (int) mX, (int) mY, mDrawWidth, mDrawHeight);

        	// If time diff is over 200 then we don't have to do flashing
            if (timeDiff < TIME_FLASH) {
	        	// Alpha falls linearly from 0.3 to 0. At 100 ms it is 0.15, which is argb alpha
	        	// 38.
	        	float alpha = 0.3f - 0.3f * timeDiff / TIME_FLASH;
	    		int color = Color.argb((int)(255f * alpha), 255, 255, 255);
	    		// draw flashing white
	            canvas.fillRect(mX, mY, mDrawWidth, mDrawHeight, color);
            }
            
        }
        else if (animType == ANIM_SLIDE) {
            // p stays within 0..1 because longer times already returned false above.
            float p = timeDiff / (float) TIME_SLIDE;
            float dx = mX, dy = mY;
            
            if ( mAnimOrientation == 0 || mAnimOrientation == 180 ) {
                dx += mDelta * mSlideInterpolator.getInterpolation(p);
            } else {
                dy += mDelta * mSlideInterpolator.getInterpolation(p);
            }
            
            // The preview is drawn first, at the fixed place, so the review image slides over it.
            preview.directDraw(canvas, (int) mX, (int) mY, mDrawWidth, mDrawHeight);

            // Draw Capture Image with moving place
            review.draw(canvas, (int) dx, (int) dy, mDrawWidth, mDrawHeight);

        }
        else {
            return false;
        }
        return true;
    }
}
