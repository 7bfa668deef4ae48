/*
 * Shows a touch-focus indicator by swapping the view's background among an in-progress, a success
 * and a failure drawable. When focusing starts it also plays a short shrink-then-grow scale
 * animation. init loads the resources only when they are missing, and clear or release remove the
 * background so isShowing reports false. The running AnimatorSet is kept in scale, which
 * showAnimation, the set's own end listener and release all read and reset.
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

public class FocusIndicatorView extends FocusIndicator {

    Context mContext;

    Animation focus_close;
    Drawable focus_ing = null;
    Drawable focus_fail = null;
    Drawable focus_on = null;

    boolean bCanceled;
    static final int DURATION = 400;
    AnimatorSet scale = null;

    public FocusIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void init(Context context) {

        if(mContext == null) mContext = context;

        if(focus_close == null) {
            focus_close = AnimationUtils.loadAnimation(context, R.anim.focus_close);
        }

        if(focus_ing == null)
            focus_ing = getResources().getDrawable(R.drawable.focus_touch_ing);
        if(focus_on == null)
            focus_on =  getResources().getDrawable(R.drawable.focus_touch_on);
        if(focus_fail == null)
            focus_fail =  getResources().getDrawable(R.drawable.focus_touch_fail);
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
        // The drawable is set before the animation starts, so the view already shows the
        // in-progress image while it scales.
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
        // Removing the background makes isShowing return false; any scale left by the animation
        // stays until the next showStart.
        bCanceled = true;
        setBackground(null);
    }

    public void release() {
        setDrawable(null);
        setBackground(null);

        if(focus_close != null)	{
            focus_close = null;
        }

        if(focus_ing != null) {
            focus_ing = null;
        }

        if(focus_fail != null) {
            focus_fail = null;
        }

        if(focus_on != null) {
            focus_on = null;
        }

        if(mContext != null) {
            mContext = null;
        }

        // Cancelling a running set makes it call onAnimationEnd, whose listener drops the
        // listeners and nulls scale; a set that is not running is cleaned up here directly.
        if(scale != null) {
            if (scale.isRunning()) {
                scale.cancel();
            } else {
                scale.removeAllListeners();
                scale = null;
            }
        }
    }

    private void showAnimation()
    {
        // The pivot is the view's center, so it shrinks toward the middle; a 100x100 view scales
        // around (50,50).
        setPivotX(getWidth()/2);
        setPivotY(getHeight()/2);

        // 사라진 후 애니메이션 복귀점
        this.animate().scaleX(1.0f).scaleY(1.0f).setDuration(0).start();

        // 축소용 스케일링
        ValueAnimator scaleX_1  = ObjectAnimator.ofFloat(this, "scaleX", 1.0f,  0.7f);
        ValueAnimator scaleY_1  = ObjectAnimator.ofFloat(this, "scaleY", 1.0f,  0.7f);
        // 확대용 스케일링
        ValueAnimator scaleX_2  = ObjectAnimator.ofFloat(this, "scaleX", 0.7f,  0.88f);
        ValueAnimator scaleY_2  = ObjectAnimator.ofFloat(this, "scaleY", 0.7f,  0.88f);

        // 축소 모션 적용
        AnimatorSet aniScaleForwardset= new AnimatorSet();
        // Timeline: an 80 ms start delay, then 200 ms shrinking from 1.0 to 0.7, then 120 ms
        // growing to 0.88, 400 ms in all; the view keeps 0.88 until the next call resets it to
        // 1.0.
        aniScaleForwardset.setDuration(200);
        aniScaleForwardset.playTogether(scaleX_1, scaleY_1);

        // 확대 모션 적용
        AnimatorSet aniScaleReverseset= new AnimatorSet();
        aniScaleReverseset.setDuration(120);
        aniScaleReverseset.playTogether(scaleX_2, scaleY_2);

        // The earlier set is stopped first so two sets never drive scaleX and scaleY at the same
        // time; cancelling it runs its end listener, which clears scale before the new set is
        // assigned.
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
            // Runs after a normal finish and also after cancel, so scale is null again whenever no
            // set is active.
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
            // True after showStart, showSuccess or showFail, and false after clear or release,
            // since those set the background to null.
            return this.getBackground() != null;
    }

}
