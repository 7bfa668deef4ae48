/*
 * Turns the main shutter button into a drag-to-set self-timer: it lays out a timer strip, lets the
 * user drag the button along it, and then plays a countdown animation. Callers first call Init and
 * SetOnTimerActionListener, then SetShutterTimerLayout, then send each move event to
 * OperateShutterTimerAction, and finish with StartShutterTimerShot or CancelShutterTimer. Layout,
 * move and shot steps are posted to MainHandler and run there, advancing iState from IDLE through
 * LAYOUT_COMPLETE and ON_ACTION to the shot state. Drag position picks 3, 5 or 10 seconds, and
 * each change is reported to the listener. When the button's slide animation ends,
 * ShutterAnimationListener resets the layout and reports that the timer shot ended.
 */
package com.almero.app.vegacamera.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.operator.IShutterTimer;
import com.almero.app.vegacamera.ui.RotateImageView;
import com.almero.app.vegacamera.ui.ShutterRotateAnimation;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class ShutterTimer implements IShutterTimer, IShutterTimer.OnAction{
    private static final String TAG                         = "ShutterTimer";

    /**
     * Values of iState; 0 (IDLE) is both the start state and the state every reset returns to.
     */
    private static final int IDLE                           = 0;
    private static final int LAYOUT_COMPLETE                = 1;
    private static final int ON_ACTION                      = 2;
    private static final int START_TIMER                    = 3;
    private static final int END_TIMER                      = 4;
    private static final int CANCEL                         = 5;

    /**
     * Message codes for MainHandler that only rebuild or clear views.
     */
    private static final int SET_TIMER_LAYOUT               = 6;
    private static final int RESET_TIMER_LAYOUT             = 7;
    private static final int RESET_RELATED_ANIMATION        = 8;

    /**
     * Message codes; their values 1 to 4 overlap the state values above, and iState is assigned
     * START_TIMER_SHOT (3), which ShutterAnimationListener then matches as START_TIMER (also 3).
     */
    private static final int START_TIMER_SHOT               = 3;
    private static final int START_TIMER_ACTION             = 1;
    private static final int ENDED_TIMER_SHOT               = 4;
    private static final int ENDED_TIMER_ACTION             = 2;


    /**
     * Read and written on the handler thread and in the animation callbacks; it decides which
     * public calls act and which layout reset path _ResetTimerMode takes.
     */
    private int iState                                      = IDLE;

    /**
     * Raw x where the current rotation measurement began; 0 means no anchor yet, so the next
     * ON_ACTION move sets one.
     */
    private int iOldRawX                                    = 0;
    /**
     * Button width cached by _SetTimerLayout; all drag geometry uses half of it to keep the finger
     * at the button's centre.
     */
    private int iShutterWidth                               = 0;

    /**
     * Drag strip bounds, computed lazily by _CalCount; a range of 0 means not yet computed, and
     * _ResetTimerLayout puts the values back to that state.
     */
    private int iTimerRangeLeft                             = -1;
    private int iTimerRangeRight                            = -1;
    private int iTimerRange                                 = 0;
    private int iTimerMiddleThreshold                       = 0;
    /**
     * Last count sent to OnSetTimerCount; starting at -1 makes the first real value (0, 3, 5 or
     * 10) always get reported.
     */
    private int iLastTimerCount                             = -1;
    /**
     * Start angle for the next rotation, so a new spin continues from where the previous one
     * stopped instead of snapping back.
     */
    private float iCurrentDegree                            = 0.0f;

    private Context mContext                                = null;

    /**
     * Built per shot and set to null on every reset, so each shot gets a fresh slide with its own
     * target distance.
     */
    private TranslateAnimation timer_move                   = null;
    private ScaleAnimation timer_line_scale                 = null;
    /**
     * At most one of these two is kept at a time; starting one cancels and drops the other.
     */
    private ShutterRotateAnimation mPositiveRotateAnim      = null;
    private ShutterRotateAnimation mNegativeRotateAnim      = null;

    private RelativeLayout mShutterButtonLayout             = null;
    private FrameLayout mShutterFrame                       = null;
    private ImageView vShutterTimerRotateOutLine            = null;
    private RotateImageView mShutterTimerRotate             = null;
    private RotateImageView vShutterTimerRemain             = null;
    private ImageView vTimerLine                            = null;
    private ShutterButton bMainShutterButton                = null;
    private ShutterButton bSubShutterButton                 = null;
    private ImageView vTimerArrow                           = null;

    /**
     * Created with no Looper argument, so it runs messages on the thread that built this object.
     */
    private MainHandler mMainHandler                        = new MainHandler();
    private OnTimerActionListener mListener                 = null;
    private RotateAnimationListener mRotateAnimationListener= null;
    private ShutterAnimationListener mShutterAnimationListener = null;

    /**
     * Listens to the button's slide in a timer shot; the end of that slide is the signal that the
     * countdown is over.
     */
    private class ShutterAnimationListener implements AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            CameraLog.d(TAG, "onAnimationEnd");

            // iState must become END_TIMER before _ResetTimerMode runs, so that the reset posts
            // the layout restore and tells the listener the shot ended (true).
            if (iState == START_TIMER) {
                iState = END_TIMER;
                _ResetTimerMode();

                // Clearing the finished animations is posted, not done inline, so it runs after
                // this callback returns.
                mMainHandler.sendEmptyMessage(RESET_RELATED_ANIMATION);
                iLastTimerCount = -1;
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }

    /**
     * Keeps iCurrentDegree in step with the rotate animations, so the next spin starts at the
     * angle the last one reached.
     */
    private class RotateAnimationListener implements AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // Whichever direction is running supplies the angle; if both were set, the negative
            // one is read last and wins.
            if (mPositiveRotateAnim != null && mPositiveRotateAnim.hasStarted()) {
                iCurrentDegree = mPositiveRotateAnim.getCurrentDegree();
            }
            if (mNegativeRotateAnim != null && mNegativeRotateAnim.hasStarted()) {
                iCurrentDegree = mNegativeRotateAnim.getCurrentDegree();
            }
        }

        /**
         * Drops the finished animation, so _SetRotateTimerDegree sees null and can start a new
         * spin in either direction.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            if (mPositiveRotateAnim != null) {
                iCurrentDegree = mPositiveRotateAnim.getCurrentDegree();
                mPositiveRotateAnim = null;
            }
            if (mNegativeRotateAnim != null) {
                iCurrentDegree = mNegativeRotateAnim.getCurrentDegree();
                mNegativeRotateAnim = null;
            }
            if (mShutterTimerRotate != null) {
                // Detaches the finished animation from the view so it is not replayed on the next
                // layout.
                mShutterTimerRotate.setAnimation(null);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) { }
    };

    /**
     * All layout and animation work goes through here, so view changes happen on one thread in the
     * order they were posted.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_TIMER_LAYOUT:
                {
                    _SetTimerLayout();
                    break;
                }
                case START_TIMER_ACTION:
                {
                    // Drops any other queued move messages, so a burst of moves is not replayed
                    // one by one.
                    mMainHandler.removeMessages(START_TIMER_ACTION, null);
                    int rawX = msg.arg1;
                    _ShutterIconMoving(rawX);
                    _TimerLineMoving(rawX);
                    _SetRotateTimerDegree(rawX);

                    // Set after the first move is applied, so on that first move _TimerLineMoving
                    // does not show the line and _SetRotateTimerDegree does nothing.
                    iState = ON_ACTION;
                    break;
                }
                case START_TIMER_SHOT:
                {
                    // Removing pending shot messages lets only one countdown start from a given
                    // release.
                    mMainHandler.removeMessages(START_TIMER_SHOT);

                    int x = msg.arg1;
                    int shutterLeft = msg.arg2;
                    // Result is 0, 3, 5 or 10; 0 (drag not far enough, or past the strip's right
                    // end) ends timer mode without a shot.
                    int timer_count = _SetTimerCount(shutterLeft);
                    if (timer_count <= 0) {
                        _ResetTimerMode();
                        break;
                    }
                    else if (timer_count > 0 && timer_count < 3) {
                        _ResetTimerMode();
                        break;
                    }
                    else if (timer_count >= 3 && timer_count < 5) {
                        // These clamps leave 3, 5 and 10 as they are; a count of 1 or 2 never
                        // comes from _SetTimerCount but would also cancel.
                        timer_count = 3;
                    }
                    else if (timer_count >= 5 && timer_count < 10) {
                        timer_count = 5;
                    }
                    else if (timer_count == 10) {
                        timer_count = 10;
                    }

                    // Requires a listener; the listener is told the count before the animations
                    // start.
                    mListener.OnTimerAnimationStart(timer_count);
                    _StartTimerShotAnimation(timer_count, x, x);
                    iState = START_TIMER_SHOT;
                    break;
                }
                case RESET_TIMER_LAYOUT:
                {
                    _ResetTimerLayout();
                    break;
                }
                case RESET_RELATED_ANIMATION:
                {
                    mMainHandler.removeMessages(RESET_RELATED_ANIMATION);
                    _ResetRelatedAnimation();
                    break;
                }
            }
        }
    };

    /**
     * Callbacks run on the handler thread, except those sent from the animation listener
     * callbacks.
     */
    public interface OnTimerActionListener {
        void OnTimerActionStart();
        void OnTimerActionCancel(boolean isTimerShotEnded);
        void OnSetTimerCount(int count);
        void OnTimerNotOperated();

        void OnTimerAnimationStart(int count);
        void OnTimerAnimationStop();
    }

    public ShutterTimer(Context context) {
        mContext = context;
    }

    public void SetOnTimerActionListener(OnTimerActionListener listener) {
        mListener = listener;
    }

    /**
     * Must run after the activity's content view is set, since it looks up the timer views there,
     * and the context must be an Activity. Listeners are created only once, so calling Init again
     * keeps them.
     */
    @Override
    public void Init() {
        if (mShutterAnimationListener == null) {
            mShutterAnimationListener = new ShutterAnimationListener();
        }
        if (mRotateAnimationListener == null) {
            mRotateAnimationListener = new RotateAnimationListener();
        }

        mShutterButtonLayout = (RelativeLayout) ((Activity)mContext).findViewById(R.id.main_shutter_button_layout);
        mShutterFrame = (FrameLayout) ((Activity)mContext).findViewById(R.id.shutter_frame);
        vShutterTimerRotateOutLine = (ImageView) ((Activity)mContext).findViewById(R.id.shutter_timer_remain_rotate_timer_outline);
        mShutterTimerRotate = (RotateImageView) ((Activity)mContext).findViewById(R.id.shutter_timer_remain_rotate_timer);
        vShutterTimerRemain = (RotateImageView) ((Activity)mContext).findViewById(R.id.shutter_timer_remain);
        vTimerLine = (ImageView) ((Activity)mContext).findViewById(R.id.timer_line);
        bMainShutterButton = (ShutterButton) ((Activity)mContext).findViewById(LayoutControl.ID_MAIN_SHUTTER);
        bSubShutterButton = (ShutterButton) ((Activity)mContext).findViewById(LayoutControl.ID_SUB_SHUTTER);
        vTimerArrow = (ImageView) ((Activity)mContext).findViewById(R.id.shutter_timer_arrow);

        // Clears drag and rotation memory so a new session starts with no stale anchor or angle.
        iOldRawX = 0;
        iCurrentDegree = 0.0f;
        iLastTimerCount = -1;
    }

    /**
     * Only posts the work; the layout change and the move to LAYOUT_COMPLETE happen later on the
     * handler, and the return value is whether the post was queued.
     */
    @Override
    public boolean SetShutterTimerLayout() {
        return mMainHandler.sendEmptyMessage(SET_TIMER_LAYOUT);
    }

    /**
     * Does nothing unless a layout is complete or a drag is in progress. The first move is posted
     * with a 50 ms delay, and later moves go out at once; in both cases the count is checked right
     * away from the button's current left edge.
     */
    @Override
    public void OperateShutterTimerAction(MotionEvent event) {

        final Message msg = mMainHandler.obtainMessage();
        if (iState == LAYOUT_COMPLETE) {
            msg.what = START_TIMER_ACTION;
            msg.arg1 = (int) event.getRawX();
            mMainHandler.sendMessageDelayed(msg, 50);
            // Runs synchronously, so in LAYOUT_COMPLETE it computes the drag range before the
            // delayed move arrives, though it reports no count until ON_ACTION.
            _OperateTimerAction();
        }
        else if (iState == ON_ACTION) {
            msg.what = START_TIMER_ACTION;
            msg.arg1 = (int) event.getRawX();
            mMainHandler.sendMessage(msg);
            _OperateTimerAction();
        }
    }

    /**
     * Returns false and cancels if no drag is in progress; otherwise posts the shot 100 ms later
     * and returns true without knowing whether a count will be chosen.
     */
    @Override
    public boolean StartShutterTimerShot(MotionEvent event) {
        CameraLog.d(TAG, "start() iState = "+iState);
        boolean result = true;
        if (iState != ON_ACTION) {
            result = false;
            CancelShutterTimer();
        }
        else {
            final Message msg = mMainHandler.obtainMessage();
            msg.what = START_TIMER_SHOT;
            // View-local x, unlike the raw x used for moves; it is only logged when the animation
            // starts.
            msg.arg1 = (int) event.getX();
            // Passed along, but the handler reads the button position again when it works out the
            // count.
            msg.arg2 = _GetShutterLeft();
            mMainHandler.sendMessageDelayed(msg, 100);
        }
        return result;
    }

    /**
     * Works at once, not through the handler: resets state and views and detaches the animations
     * so a later session starts clean.
     */
    @Override
    public void CancelShutterTimer() {
        _ResetTimerMode();
        _ResetRelatedAnimation();
        iLastTimerCount = -1;
    }

    /**
     * Runs the same teardown as a reset but without the listener callbacks, and drops every view
     * and listener reference. Init must run again before the timer can be reused.
     */
    @Override
    public void Release() {
        _RemoveMessages();
        if (timer_move != null) {
            if (timer_move.hasStarted() && !timer_move.hasEnded()) {
                timer_move.setAnimationListener(null);
                timer_move.cancel();
                timer_move.reset();
            }
        }
        if (timer_line_scale != null) {
            if (timer_line_scale.hasStarted() && !timer_line_scale.hasEnded()) {
                timer_line_scale.cancel();
                timer_line_scale.reset();
            }
        }
        // Restores the normal shutter layout while the view references are still set; the lines
        // below set them to null.
        _ResetTimerLayout();

        timer_move = null;
        timer_line_scale = null;

        if (mPositiveRotateAnim != null) {
            if (mPositiveRotateAnim.hasStarted() && !mPositiveRotateAnim.hasEnded()) {
                mPositiveRotateAnim.setAnimationListener(null);
                mPositiveRotateAnim.cancel();
                mPositiveRotateAnim = null;
            }
        }
        if (mNegativeRotateAnim != null) {
            if (mNegativeRotateAnim.hasStarted() && !mNegativeRotateAnim.hasEnded()) {
                mNegativeRotateAnim.setAnimationListener(null);
                mNegativeRotateAnim.cancel();
                mNegativeRotateAnim = null;
            }
        }

        if (bMainShutterButton != null) {
            bMainShutterButton.setAnimation(null);
        }
        if (vTimerLine != null) {
            vTimerLine.setAnimation(null);
        }

        if (vShutterTimerRotateOutLine != null) {
            vShutterTimerRotateOutLine = null;
        }
        if (mShutterTimerRotate != null) {
            mShutterTimerRotate.setAnimation(null);
            mShutterTimerRotate = null;
        }
        if (vShutterTimerRemain != null) {
            vShutterTimerRemain = null;
        }
        if (mShutterFrame != null) {
            mShutterFrame = null;
        }
        if (mShutterButtonLayout != null) {
            mShutterButtonLayout = null;
        }
        if (vTimerLine != null) {
            vTimerLine = null;
        }
        if (bMainShutterButton != null) {
            bMainShutterButton = null;
        }
        if (bSubShutterButton != null) {
            bSubShutterButton = null;
        }
        if (mRotateAnimationListener != null) {
            mRotateAnimationListener = null;
        }
        if (mShutterAnimationListener != null) {
            mShutterAnimationListener = null;
        }
        if (vTimerArrow != null) {
            vTimerArrow = null;
        }

        if (mListener != null) {
            mListener = null;
        }

        // Leaves the object in IDLE, so the public calls that check the state ignore input until a
        // new layout is set.
        iLastTimerCount = -1;
        iState = IDLE;
    }

    /**
     * Maps _CalCount's band (1, 2 or 3) to 3, 5 or 10 seconds; anything else, including -1 for an
     * unknown position, becomes 0.
     */
    private int _SetTimerCount() {
        int timer_count = _CalCount();
        if (timer_count == 1) {
            timer_count = 3;
        }
        else if (timer_count == 2) {
            timer_count = 5;
        }
        else if (timer_count == 3) {
            timer_count = 10;
        }
        else
            timer_count = 0;
        return timer_count;
    }

    /**
     * Classifies the button's left edge inside the layout into a band. Example: layout left 500
     * and shutter width 100 give a range left of 550; device width 1920 and a button dimension of
     * 120 give a right of 1800; range 1250, middle 625. Left 700 gives band 1, left 300 gives band
     * 2, left 0 gives band 3, and left 1250 or more leaves -1.
     */
    private int _CalCount() {
        int timer_count = -1;
        int shutterL = _GetShutterLeft();
        if (iState == IDLE) {

        }
        else {
            // The range is computed once per layout and then reused until _ResetTimerLayout sets
            // it back to 0; in IDLE it is never computed.
            if (iTimerRange <= 0) {
                final int shutterRemainWidth = (int) mContext.getResources().getDimension(R.dimen.main_shutter_button_width);
                iTimerRangeLeft = mShutterButtonLayout.getLeft() + (iShutterWidth/2);
                iTimerRangeRight = Util.GetDeviceWidth(mContext) - shutterRemainWidth;
                iTimerRange = iTimerRangeRight - iTimerRangeLeft;
                iTimerMiddleThreshold = iTimerRange/2;
            }
        }

        // With no range yet, the result stays -1, which callers treat as no timer.
        if (iTimerRange > 0) {
            if (shutterL < iTimerRange && shutterL > iTimerMiddleThreshold) {
                timer_count = 1;
            }
            else if (shutterL > 0 && shutterL <= iTimerMiddleThreshold) {
                timer_count = 2;
            }
            else if (shutterL <= 0) {
                timer_count = 3;
            }
            CameraLog.d(TAG, "calCount(int ) "+timer_count);
        }
        if(timer_count > 3)
            timer_count = 3;
        return timer_count;
    }

    private int _SetTimerCount(int shutterLeft) {
        int timer_count = _CalCount();
        if (timer_count == 1) {
            timer_count = 3;
        }
        else if (timer_count == 2) {
            timer_count = 5;
        }
        else if (timer_count == 3) {
            timer_count = 10;
        }
        else {
            timer_count = 0;
        }
        return timer_count;
    }

    /**
     * Centres the button under the finger, in the layout's coordinates, and clamps it inside the
     * layout. Example: raw x 800, width 100, layout left 500 give left 250 and right 350; raw x
     * 520 gives left -30, so it is clamped to 0 to 100.
     */
    private void _ShutterIconMoving(int rawX) {
        int l = rawX - iShutterWidth/2 - mShutterButtonLayout.getLeft();
        int r = rawX + iShutterWidth/2 - mShutterButtonLayout.getLeft();
        if (l < 0) {
            l = 0;
            r = l + iShutterWidth;
        }
        else if (rawX > mShutterButtonLayout.getRight() - iShutterWidth/2) {
            r = mShutterButtonLayout.getRight() - mShutterButtonLayout.getLeft();
            l = r - iShutterWidth;
        }
        bMainShutterButton.layout(l, _GetShutterTop(), r, _GetShutterBottom());
    }

    /**
     * Applies the same clamping as _ShutterIconMoving, then stretches the line from the button's
     * centre to the rotating outline's left edge, so the line shrinks as the button moves right.
     */
    private void _TimerLineMoving(int rawX) {
        int l = rawX - iShutterWidth/2 - mShutterButtonLayout.getLeft();
        int r = rawX + iShutterWidth/2 - mShutterButtonLayout.getLeft();
        int t = vTimerLine.getTop();
        int b = vTimerLine.getBottom();
        if (l < 0) {
            l = 0;
            r = l + iShutterWidth;
        }
        else if (rawX > mShutterButtonLayout.getRight() - iShutterWidth/2) {
            r = mShutterButtonLayout.getRight() - mShutterButtonLayout.getLeft();
            l = r - iShutterWidth;
        }
        vTimerLine.layout(l + iShutterWidth/2, t, vShutterTimerRotateOutLine.getLeft(), b);
        if (vShutterTimerRotateOutLine.getVisibility() != View.VISIBLE) {
            vShutterTimerRotateOutLine.setVisibility(View.VISIBLE);
        }
        if (vShutterTimerRemain.getVisibility() != View.VISIBLE) {
            vShutterTimerRemain.setVisibility(View.VISIBLE);
        }
        // The line is shown only once a drag is underway; the other timer views appear on the
        // first move.
        if (iState == ON_ACTION) {
            if (vTimerLine.getVisibility() != View.VISIBLE) {
                vTimerLine.setVisibility(View.VISIBLE);
            }
        }
        if (mShutterTimerRotate.getVisibility() != View.VISIBLE) {
            mShutterTimerRotate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports the chosen count only while dragging and only when it differs from the last one
     * sent, so moving within a band sends nothing new.
     */
    private void _OperateTimerAction() {
        final int count = _SetTimerCount();

        int setTimerCount = 0;
        if (count <= 0) {
            setTimerCount = 0;
        }
        else {
            setTimerCount = count;
        }

        if (iLastTimerCount != setTimerCount && iState == ON_ACTION) {
            iLastTimerCount = setTimerCount;
            // Values from _SetTimerCount are already 0, 3, 5 or 10, so these branches leave them
            // unchanged.
            if (setTimerCount >= 3 && setTimerCount < 5)
                setTimerCount = 3;
            else if (setTimerCount >= 5 && setTimerCount < 10)
                setTimerCount = 5;
            else if (setTimerCount == 10)
                setTimerCount = 10;
            mListener.OnSetTimerCount(setTimerCount);
        }
    }

    /**
     * Slides the button to the layout's right edge and shrinks the timer line to nothing over the
     * countdown, while the ring spins backwards once per second. Both position arguments only
     * appear in the log line.
     */
    private void _StartTimerShotAnimation(int timer_count, int xPoint, int yPoint) {
        CameraLog.d(TAG, "_StartTimerShotAnimation() xPoint = "+xPoint + " yPoint = "+yPoint);
        if (timer_count != 0) {
            // Distance left between the button's right edge and the layout's width; the slide ends
            // with the button against the right side.
            int toXDelta = mShutterButtonLayout.getWidth() - _GetShutterRight();
            if (timer_move == null)
                timer_move = new TranslateAnimation(
                            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, toXDelta,
                            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            // Scales x from 1 to 0 around the line's own right edge, so the line shrinks toward
            // the outline.
            if (timer_line_scale == null)
                timer_line_scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f);

            timer_move.setAnimationListener(mShutterAnimationListener);
            // Ends 50 ms before the whole count; for example 5 gives 4950 ms. The end of this
            // slide triggers the reset.
            timer_move.setDuration(timer_count * 1000 - 50);
            timer_line_scale.setDuration(timer_count * 1000 - 50);
            bMainShutterButton.startAnimation(timer_move);
            vTimerLine.startAnimation(timer_line_scale);
            timer_move.start();
            timer_line_scale.start();

            // Any drag-time spin is cancelled so that only the countdown spin runs on the ring.
            if (mNegativeRotateAnim != null) {
                if (mNegativeRotateAnim.hasStarted())
                    mNegativeRotateAnim.cancel();

                mNegativeRotateAnim.setAnimationListener(null);
                mNegativeRotateAnim = null;
                mShutterTimerRotate.setAnimation(null);
            }
            if (mPositiveRotateAnim != null) {
                if (mPositiveRotateAnim.hasStarted())
                    mPositiveRotateAnim.cancel();

                mPositiveRotateAnim.setAnimationListener(null);
                mPositiveRotateAnim = null;
                mShutterTimerRotate.setAnimation(null);
            }
            if (mNegativeRotateAnim == null) {
                mNegativeRotateAnim = new ShutterRotateAnimation(iCurrentDegree, iCurrentDegree-360, ShutterRotateAnimation.RELATIVE_TO_SELF, 0.5f, ShutterRotateAnimation.RELATIVE_TO_SELF, 0.5f);
                mNegativeRotateAnim.setInterpolator(new LinearInterpolator());
                // Repeat count n means n + 1 one-second turns (6 turns for a 5 second count); the
                // reset at the end of the slide cancels whatever is still running.
                mNegativeRotateAnim.setRepeatCount(timer_count);
                mNegativeRotateAnim.setDuration(1000);
                mNegativeRotateAnim.setAnimationListener(mRotateAnimationListener);
                mShutterTimerRotate.startAnimation(mNegativeRotateAnim);
            }
        }
    }

    /**
     * Puts the button back on the vertical middle of the shorter screen side and keeps its current
     * left and right. Example: 1920 by 1080 with height 150 gives top 465 and bottom 615.
     */
    private void _ResetShutterButtonPosition() {
        CameraLog.d(TAG, "_ResetShutterButtonPosition()");
        if (bMainShutterButton != null) {
            int L = 0;
            int T = 0; int B = 0;
            int remainLineOffset = 0;
            final int shutterHeight = _GetShutterHeight();

            final int dw = Util.GetDeviceWidth(mContext);
            final int dh = Util.GetDeviceHeight(mContext);

            int width = 0;
            int height = 0;

            width = dw;
            height = dh;

            final int minWH = Math.min(width, height);

            T = minWH/2 - shutterHeight/2;
            B = minWH/2 + shutterHeight/2;
            remainLineOffset = _GetShutterWidth()/2;
            L = _GetShutterLeft();


            bMainShutterButton.layout(L, T, _GetShutterRight(), B);
            // The line is inset by half the button width on each side, so it sits inside the
            // button's bounds.
            vTimerLine.layout(L+remainLineOffset, T, _GetShutterRight() - remainLineOffset, B);
        }
    }

    /**
     * Shared reset: clears pending work and running animations, restores the layout (posted when a
     * shot just ended, done at once for the other active states), notifies the listener, and
     * returns to IDLE. A listener must already be set.
     */
    private void _ResetTimerMode() {
        CameraLog.d(TAG, "_ResetTimerMode()");
        // Pending messages are removed first, so a queued move or shot cannot run after the reset
        // and bring timer mode back.
        mMainHandler.removeMessages(SET_TIMER_LAYOUT);
        mMainHandler.removeMessages(START_TIMER_ACTION, null);
        mMainHandler.removeMessages(START_TIMER_SHOT, null);

        if (timer_move != null) {
            if (timer_move.hasStarted() && !timer_move.hasEnded()) {
                timer_move.setAnimationListener(null);
                timer_move.cancel();
                timer_move.reset();
            }
        }
        if (timer_line_scale != null) {
            if (timer_line_scale.hasStarted() && !timer_line_scale.hasEnded()) {
                timer_line_scale.cancel();
                timer_line_scale.reset();
            }
        }

        timer_move = null;
        timer_line_scale = null;

        if (mPositiveRotateAnim != null) {
            if (mPositiveRotateAnim.hasStarted() && !mPositiveRotateAnim.hasEnded()) {
                mPositiveRotateAnim.cancel();
                mPositiveRotateAnim.setAnimationListener(null);
            }
        }
        if (mNegativeRotateAnim != null) {
            if (mNegativeRotateAnim.hasStarted() && !mNegativeRotateAnim.hasEnded()) {
                mNegativeRotateAnim.cancel();
                mNegativeRotateAnim.setAnimationListener(null);
            }
        }

        mPositiveRotateAnim = null;
        mNegativeRotateAnim = null;

        // In IDLE neither path runs, so a reset while idle changes no views.
        if (iState == END_TIMER) {
            mMainHandler.sendEmptyMessage(RESET_TIMER_LAYOUT);
        }
        else if (iState == LAYOUT_COMPLETE || iState == START_TIMER_SHOT || iState == ON_ACTION) {
            _ResetTimerLayout();
        }

        // True only when reached from the end of a countdown slide; user cancels and rejected
        // releases report false.
        final boolean isTimerShotEnded = (iState == END_TIMER) ? true : false;
        mListener.OnTimerActionCancel(isTimerShotEnded);
        mListener.OnTimerAnimationStop();

        // Clears the rotation anchor so the next drag measures from a new start point.
        iOldRawX = 0;
        iState = IDLE;
    }

    /**
     * These getters return 0 when the button is not set, so layout maths after Release does not
     * throw on the button.
     */
    private int _GetShutterLeft() {
        if (bMainShutterButton == null) return 0;
        return bMainShutterButton.getLeft();
    }

    private int _GetShutterRight() {
        if (bMainShutterButton == null) return 0;
        return bMainShutterButton.getRight();
    }

    private int _GetShutterTop() {
        if (bMainShutterButton == null) return 0;
        return bMainShutterButton.getTop();
    }

    private int _GetShutterBottom() {
        if (bMainShutterButton == null) return 0;
        return bMainShutterButton.getBottom();
    }

    private int _GetShutterWidth() {
        if (bMainShutterButton == null) return 0;
        return bMainShutterButton.getWidth();
    }

    private int _GetShutterHeight() {
        if (bMainShutterButton == null) return 0;
        return bMainShutterButton.getHeight();
    }

    /**
     * Widens the shutter area into a drag strip, switches the button to the timer icon and enters
     * LAYOUT_COMPLETE, which is what lets move events start being handled.
     */
    private void _SetTimerLayout() {
        if (vTimerArrow != null) vTimerArrow.setVisibility(View.GONE);

        int dw = 0, dh = 0;
        dw = Util.GetDeviceWidth(mContext);
        dh = Util.GetDeviceHeight(mContext);

        final int maxWH = Math.max(dw, dh);

        // The strip is half the longer screen side less one and a half button widths; for example
        // 1920 and 100 give 810.
        final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                (int)(maxWH/2 - (_GetShutterWidth() * 1.5)),
                LinearLayout.LayoutParams.WRAP_CONTENT
                );
        p.gravity = Gravity.RIGHT;
        mShutterButtonLayout.setLayoutParams(p);

        final RelativeLayout.LayoutParams p_frame = new RelativeLayout.LayoutParams(
                (int)(maxWH/2 - (_GetShutterWidth() * 1.5)),
                RelativeLayout.LayoutParams.WRAP_CONTENT
                );
        mShutterFrame.setLayoutParams(p_frame);

        iState = LAYOUT_COMPLETE;
        mListener.OnTimerActionStart();
        bMainShutterButton.setBackground(null);
        bMainShutterButton.setImageResource(R.drawable.camera_btn_quick_timer_shot);
        // Cached after the icon swap; every later drag calculation uses this width.
        iShutterWidth = _GetShutterWidth();
    }

    /**
     * Undoes _SetTimerLayout: hides the timer views, restores the normal icons and wrap-content
     * sizes, and clears the cached range so it is computed again next time.
     */
    private void _ResetTimerLayout() {
        CameraLog.d(TAG, "_ResetTimerLayout()");
        _ResetShutterButtonPosition();

        if (vTimerArrow != null) {
            // The arrow is shown again only if the activity is not finishing.
            if (!((Activity)mContext).isFinishing())
                vTimerArrow.setVisibility(View.VISIBLE);
        }

        if (mShutterTimerRotate != null) {
            mShutterTimerRotate.setVisibility(View.GONE);
        }
        if (vShutterTimerRotateOutLine != null) {
            vShutterTimerRotateOutLine.setVisibility(View.GONE);
        }
        if (vShutterTimerRemain != null) {
            vShutterTimerRemain.setVisibility(View.GONE);
        }
        if (vTimerLine != null) {
            vTimerLine.setVisibility(View.GONE);
        }
        if (bMainShutterButton != null) {
            bMainShutterButton.setBackgroundResource(R.drawable.shutter_button_bg);
            bMainShutterButton.setImageResource(R.drawable.camera_icon_camera_shoot);
        }

        if (mShutterButtonLayout != null) {
            final LinearLayout.LayoutParams p_shutter_layout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            mShutterButtonLayout.setLayoutParams(p_shutter_layout);
        }

        if (mShutterFrame != null) {
            final RelativeLayout.LayoutParams p_frame = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            // -1 is RelativeLayout.TRUE, turning vertical centring on for the frame.
            p_frame.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            mShutterFrame.setLayoutParams(p_frame);
        }

        iTimerRangeLeft = -1;
        iTimerRangeRight = -1;
        iTimerRange = 0;
        iTimerMiddleThreshold = 0;
    }

    /**
     * Clears every message type this class posts; used by Release before teardown.
     */
    private void _RemoveMessages() {
        mMainHandler.removeMessages(START_TIMER_ACTION, null);
        mMainHandler.removeMessages(START_TIMER_SHOT, null);
        mMainHandler.removeMessages(SET_TIMER_LAYOUT);
        mMainHandler.removeMessages(RESET_TIMER_LAYOUT);
        mMainHandler.removeMessages(RESET_RELATED_ANIMATION);
    }

    /**
     * Spins the ring while dragging: once the finger has moved more than half the strip range away
     * from the anchor, it starts a one-second full turn in that direction and clears the anchor.
     * Example: range 1250 needs a move of more than 625 pixels; moving left gives a positive turn
     * and moving right a negative one.
     */
    private void _SetRotateTimerDegree(int rawX) {
        if (iState == ON_ACTION) {
            // The anchor is only set here, so the first move after a reset only records a
            // position.
            if (iOldRawX == 0)
                iOldRawX = rawX;
            final int value = (iOldRawX - rawX);
            if (mPositiveRotateAnim != null) {
                CameraLog.d(TAG, "mPositivieRotateAnim curDegree = "+mPositiveRotateAnim.getCurrentDegree());
            }
            if (mNegativeRotateAnim != null) {
                CameraLog.d(TAG, "mNegativeRotateAnim curDegree = "+ mNegativeRotateAnim.getCurrentDegree());
            }
            if (value > 0 && Math.abs(value) > (iTimerRange/2)) {
                iOldRawX = 0;

                // A positive spin already running is left alone, so the same direction does not
                // restart mid-turn.
                if (mPositiveRotateAnim != null) {
                    if (mPositiveRotateAnim.hasStarted()) {
                        return;
                    }
                    else if (mPositiveRotateAnim.hasEnded()) {
                        mPositiveRotateAnim.setAnimationListener(null);
                        mPositiveRotateAnim = null;

                        mShutterTimerRotate.setAnimation(null);
                    }
                }
                // Switching direction cancels the opposite spin; its listener is removed first so
                // iCurrentDegree keeps the angle read when it started.
                if (mNegativeRotateAnim != null) {
                    if (mNegativeRotateAnim.hasStarted())
                        mNegativeRotateAnim.cancel();

                    mNegativeRotateAnim.setAnimationListener(null);
                    mNegativeRotateAnim = null;
                    mShutterTimerRotate.setAnimation(null);
                }
                if (mPositiveRotateAnim == null) {
                    mPositiveRotateAnim = new ShutterRotateAnimation(iCurrentDegree, iCurrentDegree+360, ShutterRotateAnimation.RELATIVE_TO_SELF, 0.5f, ShutterRotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    mPositiveRotateAnim.setInterpolator(new LinearInterpolator());
                    mPositiveRotateAnim.setRepeatCount(0);
                    mPositiveRotateAnim.setDuration(1000);
                    mPositiveRotateAnim.setAnimationListener(mRotateAnimationListener);
                    mShutterTimerRotate.startAnimation(mPositiveRotateAnim);
                }
            }
            else if (value < 0 && Math.abs(value) > (iTimerRange/2)) {
                // Mirror of the branch above for moving right: keeps a running negative spin,
                // otherwise cancels the positive one and starts a negative full turn.
                iOldRawX = 0;

                if (mNegativeRotateAnim != null) {
                    if (mNegativeRotateAnim.hasStarted()) {
                        return;
                    }
                    else if (mNegativeRotateAnim.hasEnded()) {
                        mNegativeRotateAnim.setAnimationListener(null);
                        mNegativeRotateAnim = null;

                        mShutterTimerRotate.setAnimation(null);
                    }
                }
                if (mPositiveRotateAnim != null) {
                    if (mPositiveRotateAnim.hasStarted())
                        mPositiveRotateAnim.cancel();

                    mPositiveRotateAnim.setAnimationListener(null);
                    mPositiveRotateAnim = null;
                    mShutterTimerRotate.setAnimation(null);
                }
                if (mNegativeRotateAnim == null) {
                    mNegativeRotateAnim = new ShutterRotateAnimation(iCurrentDegree, iCurrentDegree-360, ShutterRotateAnimation.RELATIVE_TO_SELF, 0.5f, ShutterRotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    mNegativeRotateAnim.setInterpolator(new LinearInterpolator());
                    mNegativeRotateAnim.setRepeatCount(0);
                    mNegativeRotateAnim.setDuration(1000);
                    mNegativeRotateAnim.setAnimationListener(mRotateAnimationListener);
                    mShutterTimerRotate.startAnimation(mNegativeRotateAnim);
                }
            }
        }
    }

    /**
     * True while dragging or during a countdown; START_TIMER_SHOT shares its value with
     * START_TIMER, so both count.
     */
    public boolean IsTimerActionStarted() {
        if (iState == ON_ACTION || iState == START_TIMER_SHOT)
            return true;
        return false;
    }

    /**
     * Also true right after the layout is set, before any move has been handled.
     */
    public boolean IsTimerLayoutSet() {
        if (iState == LAYOUT_COMPLETE || iState == ON_ACTION || iState == START_TIMER_SHOT)
            return true;
        return false;
    }

    /**
     * Requires the button and timer line to still be set, so it must not run after Release; only
     * the rotating view is null-checked.
     */
    private void _ResetRelatedAnimation() {
        bMainShutterButton.setAnimation(null);
        vTimerLine.setAnimation(null);
        if (mShutterTimerRotate != null)
            mShutterTimerRotate.setAnimation(null);
    }

}
