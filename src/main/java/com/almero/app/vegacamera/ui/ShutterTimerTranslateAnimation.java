/*
 * Moves its target like a TranslateAnimation while running a countdown on a background
 * HandlerThread, reporting each step number to a StepListener. setStep and setDuration are read by
 * start and startNow, which derive the per-step interval from them, record the start time, rebuild
 * the handler and post the first tick. Each tick reports the count, lowers it and schedules the
 * next tick one step later. The last wait gets an extra delay, and once the count goes negative
 * releaseCheck stops the thread, resets every count field and drops the listener.
 */
package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;

import com.almero.app.vegacamera.util.CameraLog;

public class ShutterTimerTranslateAnimation extends TranslateAnimation {

	public interface StepListener {
		void	CurrentStep ( int step );
	}
	/**
	 * This is the only message code; each such message is one countdown tick.
	 */
	private static final int CHECK_DURATION = 1;
	
	private static final String TAG = "ShutterTimerTranslateAnimation";
	private long mStartTime;
	/**
	 * Number of ticks still to report; -1 means unset, and the handler lowers it as it reports.
	 */
	private int mStep = -1;
	
	// for Shutter Timer(Normal)
	private static final int STEP_DIVISION_TIME = 0;
    private long mStepDuration = -1;			/** (+Duration) / (+Step) */
    private long mStepDurationGoingToCapture = -1;	// DIVERGENCE TIME BY STEP FOR MAKING A DIFFERENCE OF GOING TO CAPTURE
    /**
     * Copy of the animation duration used to size the countdown steps; -1 means unset.
     */
    private long mDuration = -1;
    
    private long mOldCurrent = -1;				/** -1 for first time, other values are for old current time stamp, it is from next CURRENT TIME */
    /**
     * Background thread whose looper runs the CheckHandler. It is created on the first start and
     * reused until stopped.
     */
    private HandlerThread ht = null;
    private CheckHandler mCheckHandler = null;
    private StepListener mStepListener = null;
	
	public ShutterTimerTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);
	}

	public ShutterTimerTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
	}

	public ShutterTimerTranslateAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void start() {
		super.start();
		mStartTime = System.currentTimeMillis();
		if ( (mStep != -1 && mDuration != -1 )) {
			// Step length is (duration + 10 * steps) / steps, e.g. 3000 ms over 3 steps gives 1010
			// ms. The fallback of duration / steps applies only if that result is not positive.
			mStepDuration = (((mDuration + (mStep*10)) / mStep) - STEP_DIVISION_TIME) > 0 ?  (((mDuration + (mStep*10)) / mStep) - STEP_DIVISION_TIME) : (mDuration / mStep);
			
			
			// Three or fewer steps get 30 ms extra before the final tick; more steps get none.
			if(mStep <= 3 ) {
				mStepDurationGoingToCapture = 30;
			} else if(mStep >= 3 && mStep <= 5 ) {
				mStepDurationGoingToCapture = 0;
			} else {
				mStepDurationGoingToCapture = 0;
			}
		}
		
		startCheckStepHandlerThread();		
        // STEP_DIVISION_TIME is 0, so the first tick is posted with no delay and reports the full
        // step count at once.
        mCheckHandler.sendEmptyMessageDelayed(CHECK_DURATION, STEP_DIVISION_TIME);
	}
	
	@Override
	public void startNow() {
		super.startNow();
		mStartTime = System.currentTimeMillis();
		if ( (mStep != -1 && mDuration != -1 )) {
			mStepDuration = (((mDuration + (mStep*10)) / mStep) - STEP_DIVISION_TIME) > 0 ?  (((mDuration + (mStep*10)) / mStep) - STEP_DIVISION_TIME) : (mDuration / mStep);
			
			if(mStep <= 3 ) {
				mStepDurationGoingToCapture = 30;
			} else if(mStep >= 3 && mStep <= 5 ) {
				mStepDurationGoingToCapture = 0;
			} else {
				mStepDurationGoingToCapture = 0;
			}
		}
		
		
		startCheckStepHandlerThread();
        mCheckHandler.sendEmptyMessageDelayed(CHECK_DURATION, STEP_DIVISION_TIME);
	}

	@Override
	public void setDuration(long durationMillis) {
		super.setDuration(durationMillis);
		if (durationMillis < 0) {
            throw new IllegalArgumentException("Animation duration cannot be negative");
        }
        
        mDuration = durationMillis;
	}
	
	public void setStep(int step){
		if (step < 0) {
	        throw new IllegalArgumentException("Animation step cannot be negative");
	    }
		mStep = step;
	}
	
	/**
	 * Reuses a running thread but always replaces the handler, dropping ticks still queued by the
	 * previous one so a restart does not run two countdowns.
	 */
	private void startCheckStepHandlerThread() {
		if ( ht == null ) {
	    	ht = new HandlerThread("ShutterTimerTranslateAnimation handler thread");
	        ht.start();
		}
		
		if ( mCheckHandler != null ) {
			mCheckHandler.removeMessages(CHECK_DURATION);
			mCheckHandler = null;
		}
		mCheckHandler = new CheckHandler(ht.getLooper());
	}
	
	private void stopCheckStepHandlerThread() {
		if ( mCheckHandler != null ) {
			mCheckHandler.removeMessages(CHECK_DURATION);
		}
		if ( ht != null ) {
			// Quitting the looper ends the thread. Setting ht to null also makes any tick
			// dispatched afterwards return early.
			ht.interrupt();
			ht.getLooper().quit();
			ht = null;
		}
	}
	
	/**
	 * Stops ticking and returns every count field to -1, so setStep and setDuration must be called
	 * again before the next start.
	 */
	public void releaseCheck() {
		stopCheckStepHandlerThread();
		mStep = -1;
		mDuration = -1;
		mStepDuration = -1;
		mOldCurrent = -1;
	    mStepDurationGoingToCapture = -1;
	    
	    if ( mStepListener != null ) {
	    	mStepListener = null;
	    }
		
	}
	
	public void setStepListener ( StepListener listener ) {
		mStepListener = listener;
	}
	
	
	/////////////////////////     Handler    Class    Start   ///////////////////////////////////
	private class CheckHandler extends Handler
	{
        public CheckHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) 
        {
        	// Ticks arriving after the thread was stopped or interrupted are ignored.
        	if(ht == null || (ht!= null && ht.isInterrupted()) ) {
				return;
			}
        	switch(msg.what)
            {
        	    // CHECK TIME OF SHUTTER TIMER'S EACH STEP
                case CHECK_DURATION:
                	
                	// mOldCurrent only feeds the log line below, which shows the gap between
                	// ticks.
                	if ( mOldCurrent == -1 ) {
                		mOldCurrent = mStartTime;
                	}
                	long currentTime = System.currentTimeMillis();
                	
                	CameraLog.d(TAG, "CheckHandler currentTime " + currentTime + " startTime " + mStartTime
                			+ " cur - oldCurrent = " + (currentTime - mOldCurrent) + " mStep " + mStep);
                	// The listener runs on the handler thread and gets the count before it is
                	// lowered; with 3 steps it sees 3, 2, 1 and then 0.
                	if ( mStepListener != null ) {
                		mStepListener.CurrentStep( mStep-- );
                	}
                	
                	// After reporting 1 the count is 0, so the wait before the final tick adds
                	// mStepDurationGoingToCapture. After reporting 0 the count is -1 and
                	// everything is released.
                	if ( mStep == 0 ) {
                		CameraLog.d(TAG, "CheckHandler step last message");
                		mCheckHandler.sendEmptyMessageDelayed(CHECK_DURATION, mStepDuration+mStepDurationGoingToCapture);
                		
                	} else if ( mStep < 0 ) {
                		releaseCheck();
                	} else {
                		mCheckHandler.sendEmptyMessageDelayed(CHECK_DURATION, mStepDuration);
                	}
                	
                	mOldCurrent = currentTime;
                	break;
                default:
                    // nothing to do
                    break;
                }
            }
        } /////////////////////////     Handler    Class    End   ///////////////////////////////////
}
