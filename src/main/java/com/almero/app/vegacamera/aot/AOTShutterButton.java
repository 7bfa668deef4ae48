/*
 * Shutter image button that reports clicks and a delayed press "focus" to a listener. A press
 * schedules a focus-true message 500 ms later. A release cancels any pending message and reports
 * focus-false, so focus-true reaches the listener only when the button is held at least 500 ms.
 */
package com.almero.app.vegacamera.aot;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AOTShutterButton extends ImageView {
    private OnAOTShutterButtonListener mListener;
    private boolean mOldpressed;
    /**
     * Message "what" code used only with mHandler.
     */
    private static final int FOCUS_PRESSED = 0x00100000;
    private static final int PERFORM_LONG_CLK_TIME = 500;
    
    public AOTShutterButton(Context context) {
        super(context);
    }

    public AOTShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AOTShutterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnAOTShutterButtonListener(OnAOTShutterButtonListener listener) {
        mListener = listener;
    }

    /**
     * Hook into the drawable state changing. This is where we notify the
     * listener of the focus state based on the pressed state.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        // Acts only on changes of the pressed state, since drawableStateChanged also runs for
        // other state changes.
        if (pressed != mOldpressed) {
            if (!pressed) {
                // Defer the release notification until after the next view cycle.
                post(new Runnable() {
                    public void run() {
                        longClickedShutterButtonFocus(pressed);
                    }
                });
            } else {
                longClickedShutterButtonFocus(pressed);
            }
            mOldpressed = pressed;
        }
    }
    
    /**
     * Notifies the listener at once, without the 500 ms delay.
     */
    public void AOTShutterButtonFocus(final boolean pressed) {
        if (mListener != null) {
            mListener.onAOTShutterButtonFocus(this, pressed);
        }
    }
    
    private void callShutterButtonFocus(final boolean pressed) {
        if (mListener != null) {
            mListener.onAOTShutterButtonFocus(this, pressed);
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the view.
     */
    private MainHandler mHandler = new MainHandler();

    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FOCUS_PRESSED:
                    callShutterButtonFocus(true);
                break;
            }
        }
    }
    
    /**
     * Removing the message on release means a tap shorter than 500 ms produces only the
     * focus-false call.
     */
    private void longClickedShutterButtonFocus(final boolean pressed) {
        if (pressed) {
            mHandler.sendEmptyMessageDelayed(FOCUS_PRESSED, PERFORM_LONG_CLK_TIME);            
        } else {
            mHandler.removeMessages(FOCUS_PRESSED);
            callShutterButtonFocus(pressed);
        }
    }
         
    @Override
    public boolean performClick() {
        // The listener is notified after the normal click handling, and that handling's result is
        // returned unchanged.
        boolean result = super.performClick();
        if (mListener != null) {
            mListener.onAOTShutterButtonClick(this);
        }
        return result;
    }

    public interface OnAOTShutterButtonListener {
        public void onAOTShutterButtonFocus(AOTShutterButton b, boolean pressed);
        public void onAOTShutterButtonClick(AOTShutterButton b);
    }
}
