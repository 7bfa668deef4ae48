/*
 * Works like the touch indicator but uses the focus-lock drawables. The background switches among
 * in-progress, success and failure images, and showStart plays the same delayed shrink-then-grow
 * scale animation. Resources load lazily in init. scale holds the live AnimatorSet that
 * showAnimation, its end listener and release share. isShowing follows whether a background is
 * set.
 */
package com.almero.app.vegacamera.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.almero.app.vegacamera.R;

public class FocusLockIndicatorView extends FocusIndicator {

    Context mContext;
    int mOrientation;

    Animation focus_close;
    Drawable focus_ing = null;
    Drawable focus_on = null;
    Drawable focus_fail = null;

    static final int DURATION = 400;
    AnimatorSet scale = null;

    public FocusLockIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void init(Context context) {

        // The animation on the next line is loaded through mContext rather than the argument, so
        // the context is stored first; it is set only when none is stored yet.
        if(mContext == null) mContext = context;

        if(focus_close == null)
            focus_close = AnimationUtils.loadAnimation(mContext, R.anim.focus_lock);

        if(focus_ing == null)
            focus_ing = getResources().getDrawable(R.drawable.focus_lock_ing);

        if(focus_on == null)
            focus_on = getResources().getDrawable(R.drawable.focus_lock_on);

        if(focus_fail == null)
            focus_fail = getResources().getDrawable(R.drawable.focus_lock_fail);

    }

    private void setDrawable(Drawable focusDrawable) {
        setBackground(focusDrawable);
    }

    public void switchResource(boolean focusLock) {
        //
        // focus touch 에서는 사용되지 않음
        //
    }

    @Override
    public void showStart() {
        setDrawable(focus_ing);
        // The in-progress drawable goes on before the scale animation so the shrinking view
        // already shows it.
        showAnimation();
    }

    @Override
    public void showSuccess() {
        setDrawable(focus_on);
    }

    @Override
    public void showFail() {
        setDrawable(focus_fail);
    }

    @Override
    public void clear() {
        // Only the background is removed, which makes isShowing return false; the current scale of
        // the view is left as it is.
        setBackground(null);
    }

    public void release() {
        setDrawable(null);
        setBackground(null);

        if(focus_close != null) {
            focus_close = null;
        }

        if(focus_ing != null) {
            focus_ing = null;
        }

        if(focus_on != null) {
            focus_on = null;
        }

        if(focus_fail != null) {
            focus_fail = null;
        }

        // A running set is cancelled, and its end listener then removes the listeners and nulls
        // scale; an idle set is cleaned up here instead.
        if(scale != null) {
            if (scale.isRunning()) {
                scale.cancel();
            } else {
                scale.removeAllListeners();
                scale = null;
            }
        }

        if(mContext != null) {
            mContext = null;
        }
    }

    private void showAnimation()
    {
        // Scaling is centered on the view, for example around (60,60) for a 120x120 view.
        setPivotX(getWidth()/2);
        setPivotY(getHeight()/2);

        // 사라진 후 애니메이션 복귀점
        this.animate().scaleX(1.0f).scaleY(1.0f).setDuration(0).start();

        // 부풀리기 위하여 원래 위치를 가지고 있어여함;
        ValueAnimator scaleX_1  = ObjectAnimator.ofFloat(this, "scaleX", 1.0f,  0.7f);
        ValueAnimator scaleY_1  = ObjectAnimator.ofFloat(this, "scaleY", 1.0f,  0.7f);
        ValueAnimator scaleX_2  = ObjectAnimator.ofFloat(this, "scaleX", 0.7f,  0.88f);
        ValueAnimator scaleY_2  = ObjectAnimator.ofFloat(this, "scaleY", 0.7f,  0.88f);

        AnimatorSet aniScaleForwardset= new AnimatorSet();
        // The steps run as an 80 ms delay, 200 ms from 1.0 down to 0.7, then 120 ms up to 0.88,
        // 400 ms in total; the view stays at 0.88 afterwards.
        aniScaleForwardset.setDuration(200);
        aniScaleForwardset.playTogether(scaleX_1, scaleY_1);

        AnimatorSet aniScaleReverseset= new AnimatorSet();
        aniScaleReverseset.setDuration(120);
        aniScaleReverseset.playTogether(scaleX_2, scaleY_2);

        // Stopping the previous set keeps two sets from animating the same properties at once; its
        // end listener clears scale before the new one is created.
        if(scale != null) {
            if (scale.isRunning()) {
                scale.cancel();
            } else {
                scale.removeAllListeners();
                scale = null;
            }
        }

        scale= new AnimatorSet();
        scale.playSequentially(aniScaleForwardset, aniScaleReverseset);
        scale.setStartDelay(80);
        scale.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

            // Called both on completion and after cancel, so scale only refers to a set that is
            // still active.
            public void onAnimationEnd(Animator animation) {
                if(scale != null) {
                    scale.removeAllListeners();
                    scale = null;
                }
            }

            public void onAnimationCancel(Animator animation) {
            }
        });
        scale.start();
    }

    @Override
    public boolean isShowing() {
        // Follows the background: set by showStart, showSuccess or showFail, and cleared by clear
        // or release.
        return this.getBackground() != null;
    }

}
