/*
 * Draws an image turned about the view center and animates toward a requested angle by redrawing
 * each frame until a computed end time. setDegree normalizes the angle, picks the shorter
 * direction and sets the timing, and onDraw derives the current angle from the elapsed time.
 * SetBitmap turns a bitmap into a square thumbnail, cross-fading from the previous one. A scaled
 * mask is then cut out of the drawn image with DST_OUT.
 */
package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.almero.app.vegacamera.R;

public class RotateImageView extends ColorFilterImageView implements Rotatable 
{
	/**
	 * At 270 degrees per second, a 90-degree turn takes 90*1000/270 = 333 ms.
	 */
	private static final int ANIMATION_SPEED = 270; // degrees per second
	private Drawable drawable_2 = null;
	private boolean bClockwise;
	private boolean bEnableAnimation = true;
	/**
	 * The current degree is the angle being drawn, and the target is the last one requested. The
	 * start and end times bound the animation between them.
	 */
	private int iCurrentDegree = 0;
	private int iStartDegree = 0;
	private int iTargetDegree = 0;
	private long lAnimationStartTime = 0;
	private long lAnimationEndTime = 0;
	
	// Preview 화면에 thumbnail과 mask 합성
	private final int miniThumbWidth = (int) getResources().getDimension(R.dimen.thumbnail_size);
	/**
	 * Both sides come from thumbnail_size, so the thumbnail and mask are square.
	 */
	private final int miniThumbHeight = (int) getResources().getDimension(R.dimen.thumbnail_size);
    private Bitmap mThumb = null;
    private Bitmap mThumbMask = null;
    /**
     * The array has two slots for the cross-fade: slot 0 holds the previous thumbnail and slot 1
     * the current one.
     */
    private Drawable[] mThumbs = null;
    private TransitionDrawable mThumbTransition = null;
    private BitmapDrawable bmpDrawable = null;
    
	public RotateImageView(Context context) {
		super(context);
	}
	
	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void enableAnimation(boolean enable) {
		bEnableAnimation = enable;
	}
	
	protected int getDegree() {
		// This returns the requested angle, not the one drawn mid-animation.
		return iTargetDegree;
	}
	
    public void setOrientation(int degree) {
    	setDegree(degree);    	
    }
    
	public void setDegree(int degree) {
		
		// Angles are folded into [0, 360), for example -90 becomes -90 + 360 = 270.
		if(degree >= 0)
			degree = degree % 360;
		else
			degree = degree % 360 + 360;
		
		if(degree != iTargetDegree)
		{
			iTargetDegree = degree;
			
			if(bEnableAnimation) {
				iStartDegree = iCurrentDegree;
				lAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
				
				// Going from current 270 to target 0 gives diff -270, then 90, so the turn is
				// clockwise and takes 333 ms. Going from 0 to 270 gives 270, then -90, so the turn
				// runs the other way.
				int diff = iTargetDegree - iCurrentDegree;
				diff = diff >= 0 ? diff : 360 + diff; // make it in range [0, 360)
				diff = diff > 180 ? diff - 360 : diff; // take the shorter direction
				
				bClockwise = diff >= 0;
				lAnimationEndTime = lAnimationStartTime +
						Math.abs(diff) * 1000 / ANIMATION_SPEED;
			} else {
				// With animation off, the image jumps straight to the target.
				iCurrentDegree = iTargetDegree;
			}

			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
    	
		drawable_2 = null;
		drawable_2 = getDrawable();
		if (drawable_2 == null) return;
		
		Rect bounds = drawable_2.getBounds();
		int w = bounds.right - bounds.left;
		int h = bounds.bottom - bounds.top;
		
		if (w == 0 || h == 0) return; // nothing to draw
		
		if (iCurrentDegree != iTargetDegree) {
			long time = AnimationUtils.currentAnimationTimeMillis();
			
			if(time < lAnimationEndTime) {
				// The angle comes from elapsed time, not a frame count. For example, 100 ms
				// clockwise from 0 gives 100*270/1000 = 27.
				int deltaTime = (int) (time - lAnimationStartTime);
				int degree = iStartDegree +
						(bClockwise ? deltaTime : -deltaTime) * ANIMATION_SPEED / 1000;
				
				if(degree >= 0)
					degree = degree % 360;
				else
					degree = degree % 360 + 360;
				
				iCurrentDegree = degree;
				
				// Invalidating again schedules the next frame until the end time passes.
				invalidate();
			} else {
				// Past the end time the angle snaps to the target, so integer rounding cannot
				// leave it short.
				iCurrentDegree = iTargetDegree;
			}
		}
		
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getPaddingRight();
		int bottom = getPaddingBottom();
		int width = getWidth() - left - right;
		int height = getHeight() - top - bottom;
		int saveCount = canvas.save();
		
		// FIT_CENTER content is only shrunk, never enlarged. For example, a 200-wide drawable in
		// 100 pixels of space gets a ratio of 0.5.
		if(getScaleType() == ImageView.ScaleType.FIT_CENTER) {
			if(width < w || height < h)
			{
				float ratio = Math.min((float) width / w, (float) height / h);
				canvas.scale(ratio, ratio, (float) width / 2, (float) height / 2);
			}
		}
		
		// The origin moves to the center of the padded area, the canvas turns by the negative of
		// the angle, and then shifts back by half the drawable so the drawable is centered.
		canvas.translate(left + width / 2, top + height / 2);
		canvas.rotate(-iCurrentDegree);
		canvas.translate(-w / 2, -h / 2);
		drawable_2.draw(canvas);
		
		// Preview 화면에 thumbnail과 mask 합성
		if(mThumbMask != null)
		{
			// DST_OUT erases drawn pixels wherever the mask is opaque. Because it is drawn at the
			// drawable's top-left in the turned canvas, the mask turns with the image.
			Paint paint = new Paint();
			paint.setFilterBitmap(false);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(mThumbMask, 0, 0, paint);
            paint.setXfermode(null);
		}
		// Restoring undoes the scale, translate and rotate for the rest of the view's drawing.
		canvas.restoreToCount(saveCount);
	}
	
	private BitmapDrawable getBmpDrawable()
	{
		return bmpDrawable;
	}
	
    public void setBmpDrawable(BitmapDrawable dr)
    {
    	bmpDrawable = dr;
    }
    
    // Preview 화면에 thumbnail과 mask 합성
    public void SetBitmap(Bitmap bitmap) {

        // A null bitmap clears the thumbnail state and shows the stored BitmapDrawable if one was
        // set, or nothing otherwise. The stored drawable is then dropped, so it is used only once.
        if (bitmap == null) {
           mThumb = null;
           mThumbs = null;
           mThumbMask = null;
           
           if(getBmpDrawable() == null)
           {
        	   setImageDrawable(null);
           }
           else
           {
        	   BitmapDrawable dr = getBmpDrawable();
        	   setImageDrawable(dr);
           }
           bmpDrawable = null;
           
           return;
        }        
        // extractThumbnail crops the bitmap to the center and scales it to the square size.
        mThumb = ThumbnailUtils.extractThumbnail(bitmap, miniThumbWidth, miniThumbHeight);
        
        BitmapDrawable thumbMask_Drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.camera_photo_preview_frame_mask);
        Bitmap thumbMask_Bitmap = thumbMask_Drawable.getBitmap();        
        // The mask is scaled to the thumbnail size so it lines up with the thumbnail drawn at the
        // origin.
        mThumbMask = Bitmap.createScaledBitmap(thumbMask_Bitmap, miniThumbWidth, miniThumbHeight, true);
        
        // A cross-fade needs an earlier thumbnail and animation enabled: the old current thumbnail
        // moves to slot 0 and the new one fades in over 500 ms.
        if (mThumbs != null && bEnableAnimation) {
            mThumbs[0] = mThumbs[1];
            mThumbs[1] = new BitmapDrawable(getContext().getResources(), mThumb);

            mThumbTransition = new TransitionDrawable(mThumbs);
            this.setImageDrawable(mThumbTransition);
            mThumbTransition.startTransition(500);
        } else {
            // A fresh array leaves slot 0 null. The next call fills it from slot 1 before building
            // the transition.
            mThumbs = new Drawable[2];
            mThumbs[1] = new BitmapDrawable(getContext().getResources(), mThumb);
            this.setImageDrawable(mThumbs[1]);
        }
	}	
}
