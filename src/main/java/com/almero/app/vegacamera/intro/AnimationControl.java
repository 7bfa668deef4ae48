/*
 * Relays the end of the intro fade to the listener held by an IntroView; the start and repeat
 * events are ignored.
 */
package com.almero.app.vegacamera.intro;

import android.view.animation.Animation;

final class AnimationControl implements Animation.AnimationListener{

	private IntroView mView = null;
	
	AnimationControl(IntroView mView){
		this.mView = mView;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		// The listener is read when the animation ends, so it can be set after the animation
		// starts; a null listener makes this a no-op.
		if (mView.IntroListener != null) mView.IntroListener.OnIntroAnimationEnd();
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {
		 // Do Nothing
	}
	 @Override
	public final void onAnimationStart(Animation animation) {
		 // Do Nothing
	}
}
