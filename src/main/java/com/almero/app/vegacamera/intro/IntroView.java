/*
 * Draws an intro of four copies of one image, sized from the device height and pinned to fixed
 * angles around the edges of the layout. StartIntroAnimation turns each copy a further 70 degrees
 * while the whole layout fades out over 500 ms. When the fade ends, AnimationControl calls
 * IntroListener. onLayout places the copies again on every layout pass, and ResetIntroAnimation
 * puts back the resting angles so the intro can run again.
 */
package com.almero.app.vegacamera.intro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.operator.IIntroAnimation;
import com.almero.app.vegacamera.util.Util;

public class IntroView extends RelativeLayout{

	private final static int INTRO_NUM 	= 4;
	/**
	 * Resting rotation in degrees for each of the INTRO_NUM copies, by index. The start, reset and
	 * layout code all loop over four entries, so the counts must match.
	 */
	private final static int[] aNumIntro 	= {90, 270, 0, 180};
	private Context mContext 			= null;
	private int iWidth 					= -1;
    private int iHeight 					= -1;
	private ImageView[] vNumIntro 		= new ImageView[INTRO_NUM]; 
	
	public	IIntroAnimation IntroListener	= null;
	
	public void SetIntroAnimationListener(IIntroAnimation listener) {
		IntroListener = listener;
	}
	
	//=========================================
	/*   CONSTRUCTOR                           */
	//=========================================
	public IntroView(Context context) {
		super(context);
		_InitIntroView(context);
	}
	
	public IntroView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_InitIntroView(context);
	}	

	
	/*                As initialization                  */
	private void _InitIntroView(Context context) {
		mContext = context;
		
		// The 256x420 design size is scaled by device height / 500. For example, a 1000 px tall
		// device gives a ratio of 2.0, so each copy is 512 x 840 px.
		float fRatio = Util.GetDeviceHeight(context)/500.0f;
		iWidth  = (int)(256.0f * fRatio);
        iHeight = (int)(420.0f * fRatio);
		Drawable dIntro = context.getResources().getDrawable(R.drawable.intro);
		
		for(int i=0; i<INTRO_NUM; i++) {
			vNumIntro[i] = new ImageView(context);
			vNumIntro[i].setScaleType(ImageView.ScaleType.FIT_XY);			
			vNumIntro[i].setImageDrawable(dIntro);
			LayoutParams param = new RelativeLayout.LayoutParams(
		                    iWidth, iHeight);
	        // Every copy starts at the top-left corner, and onLayout then shifts each one to its
	        // own spot.
	        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);	  		    
			vNumIntro[i].setLayoutParams(param);
			addView(vNumIntro[i]);
		}
		
	}
 
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for(int i=0; i<INTRO_NUM; i++) {
			// When from and to are equal and fillAfter is set, the copy stays turned to its
			// resting angle about its own top-left corner (pivot 0,0). This runs only when the
			// view is inflated from XML.
			RotateAnimation animation = new RotateAnimation(aNumIntro[i], aNumIntro[i], 0F, 0F);
			animation.setFillAfter(true);
			vNumIntro[i].setAnimation(animation);
		}		
	}
	
	public void ResetIntroAnimation() {
		// Clears the fade left on the layout by StartIntroAnimation, so that the layout is visible
		// again.
		clearAnimation();
		
		for(int i=0; i<INTRO_NUM; i++) {
			vNumIntro[i].clearAnimation();
			RotateAnimation animation = new RotateAnimation(aNumIntro[i], aNumIntro[i], 0F, 0F);
			animation.setFillAfter(true);
			vNumIntro[i].setAnimation(animation);
		}

	}
	public void StartIntroAnimation() {
		
		Interpolator inter = AnimationUtils.loadInterpolator(mContext, android.R.anim.accelerate_interpolator);
		for(int i=0; i<INTRO_NUM; i++) {
			// Turns each copy from its resting angle to 70 degrees past it, for example 90 to 160,
			// ending at the same time as the fade below.
			RotateAnimation animation = new RotateAnimation(aNumIntro[i], aNumIntro[i]+70, 0F, 0F);
			animation.setFillAfter(true);
			animation.setDuration(500);
			animation.setInterpolator(inter);
			vNumIntro[i].startAnimation(animation);
		}
		
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		alpha.setFillAfter(true);
		alpha.setDuration(500);
		// The listener is attached to the fade and not to the rotations, so IntroListener gets one
		// callback for the whole intro.
		AnimationControl anim = new AnimationControl(this);
		alpha.setAnimationListener(anim);
		startAnimation(alpha);
		
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		int height = getHeight();
		int width = getWidth();
		// offset = (height - width) / 2. For example, 1000x600 gives 200.
		int offset = (height - width)/2;
		
		// offsetLeftAndRight(-getLeft() + x) moves the left edge to x whatever offset came before.
		// This must come after super.onLayout, which resets each copy to the top-left. Copy 0 goes
		// to left = iHeight - offset, top = 0.
		vNumIntro[0].offsetLeftAndRight(-vNumIntro[0].getLeft()-offset+iHeight);
		vNumIntro[0].offsetTopAndBottom(-vNumIntro[0].getTop());
		
		// Copy 1: left = height - offset - iHeight, top = height.
		vNumIntro[1].offsetLeftAndRight(-vNumIntro[1].getLeft()-offset+getHeight()-iHeight);
		vNumIntro[1].offsetTopAndBottom(-vNumIntro[1].getTop()+getHeight());
		
		// Copy 2: left = -offset, top = height - iHeight.
		vNumIntro[2].offsetLeftAndRight(-vNumIntro[2].getLeft()-offset);
		vNumIntro[2].offsetTopAndBottom(-vNumIntro[2].getTop()+getHeight()-iHeight);
		
		// Copy 3: left = height - offset, top = iHeight.
		vNumIntro[3].offsetLeftAndRight(-vNumIntro[3].getLeft()-offset+getHeight());
		vNumIntro[3].offsetTopAndBottom(-vNumIntro[3].getTop()+iHeight);
		
	}
	

	

	
}
