/*
 * Plays an ISkyLightPattern on a worker thread through SkyLighting. run opens the LED with the
 * pattern's app id and a dimming flag, then SkyThreadHelper's loop calls work repeatedly. work has
 * doLedICWork send one step and then sleeps for that step's duration. A looping two-step pattern
 * that starts with a 0 ms step goes out as one on/off pair, after which the thread ends with
 * mDeepSleep set and the LED still open, so stopThread must close it.
 */
package com.android.internal.hardware;

import android.content.Context;
import android.util.Log;

public class SkyLightPatternPlayer extends SkyThreadHelper{
  static final String TAG = "SkyLightPatternPlayer";
  static final boolean DEBUG = false;
  protected ISkyLightPattern mPattern;
  protected int mRepeat;
  protected int mPos;
  protected boolean mLoop;
  protected byte[] mLed;
  protected byte[] mOffLed;
  protected boolean mDeepSleep = false;
  protected int mAppId;
  protected boolean mDimming;
  SkyLighting mSkyLight;
  
  /**
   * A negative repeat loops without end; otherwise 0 and 1 both give one pass, because the count
   * is decremented before it is checked.
   */
  public SkyLightPatternPlayer(ISkyLightPattern pattern, int repeat){
    mPattern = pattern;
    mRepeat = repeat;
    mPos = 0;
    if(repeat < 0){
      mLoop = true;
    }else{
      mLoop = false;
    }
  }
  public SkyLightPatternPlayer(Context context){
    this();
  }
  public SkyLightPatternPlayer(Context context, ISkyLightPattern pattern, int repeat){
    this(pattern, repeat);
  }  
  public SkyLightPatternPlayer(){
    this(null, 1);
  }  
  public void stopThread(){
    Log.e(TAG, "+stopThread");

    // A live thread not in deep sleep is signalled and joined; otherwise the LED is closed here
    // directly, since run skips its close once mDeepSleep is set.
    if(false == mDeepSleep && isAlive()){
      this.stopSignal();
      try {
        join();
        // The worker may have entered deep sleep before stopping, leaving the LED open.
        if(mDeepSleep && mSkyLight != null){
          if (!mSkyLight.close(mAppId)) {
            Log.e(TAG, "failed to close LED");
          }
        }
      }catch(InterruptedException e) {
      }
    }else{
      Log.e(TAG, "=stopThread mDeepSleep = " + mDeepSleep);
      if(mSkyLight != null){
        if (!mSkyLight.close(mAppId)) {
          Log.e(TAG, "isAlive() is false");
        }
      }
    }    
    Log.e(TAG, "-stopThread");
  }
  public void run()
  {
    if(false == isEnable()){
      return;
    }

    // These fields are set on the worker thread, so stopThread's close is skipped while mSkyLight
    // is still null.
    mSkyLight = new SkyLighting();
    
    mLed = new byte[2];
    mOffLed = new byte[2];
    
    mAppId = mPattern.getAppId();
    mDimming = isDimming();

    // A failed open is only logged and playback still goes ahead.
    if (!mSkyLight.open(mAppId, mDimming)) {
      Log.e(TAG, "failed to open LED");
    }

    super.run();
    
    Log.e(TAG, "SkyLightPatternPlayer run() mDeepSleep = " + mDeepSleep);
    // After deep sleep the LED keeps showing the last pair, so closing is left to stopThread.
    if(false == mDeepSleep){
      if (!mSkyLight.close(mAppId)) {
        Log.e(TAG, "failed to close LED");
      }
    }
  }
  /**
   * Example: NotificationPattern has one yellow step and is dimmed; FullBatteryPattern passes the
   * first check because its second duration is -1, and has only green lit, so it is dimmed;
   * LowBatteryPattern's 0 then 30000 ms is not.
   */
  private boolean isDimming() {
    boolean bDimming = false;

    int patterns = mPattern.getCount();

    byte[] led = new byte[2];
    byte currentLed = ISkyLightPattern.BLACK;

    // an infinite on step followed by a long off step is not dimmed
    if (patterns == 2 && mPattern.getData(0, led) == ISkyLightPattern.LED_INFINITY_ON_MS && mPattern.getData(1, led) >= 10000) {
      return bDimming;
    }

    // dimming only when all lit steps share a single color
    for(int pos = 0; pos < patterns; pos++){
      mPattern.getData(pos, led);
      // Only the left color is compared, and black steps are skipped, so a one-color blink still
      // counts as a single color.
      if (led[0] != ISkyLightPattern.BLACK) {
        if (currentLed == ISkyLightPattern.BLACK) {
          currentLed = led[0];
        } else if (currentLed != led[0]) {
          return bDimming;
        }
      }
    }

    bDimming = true;

    return bDimming;
  }
  private boolean isEnable(){
    return true;
  }
  /**
   * Returns -1 when the passes are used up or the service call fails, 0 when the hardware times
   * the step itself, and otherwise the step's on time in milliseconds.
   */
  protected int doLedICWork(){
    int sleepMS;
    int patterns = mPattern.getCount();
    // mPos past the end means a pass has finished: with no repeats left playback ends, otherwise
    // it restarts at step 0.
    if (mPos >= patterns) {
        mRepeat--;
        if(mRepeat <= 0){
            return -1;
        }
        mPos = 0;
    }
        int onMS =  mPattern.getData(mPos, mLed);
        mPos++;
        int offMS = 0;
        
        // The second step's duration becomes offMS and its left color goes into mLed[1], so both
        // steps go out in one playLedIC call; LowBatteryPattern, for example, sends on 0, off
        // 30000, colors RED then BLACK.
        if( mLoop && onMS == 0 && patterns == 2 ){
            if(mPos < 2){
                offMS =  mPattern.getData(mPos, mOffLed);
                mLed[1] = mOffLed[0];
                mPos++;
            }
        }
        int ret = mSkyLight.playLedIC(mAppId, onMS, offMS, mLed, mDimming);
        if (ret == -1) {
          sleepMS = -1;
        } else {
          // Looping patterns rewind here, so the repeat countdown above never runs for them.
          if (mLoop && mPos >= patterns) {
            mPos = 0;
          }
          // A positive offMS means the hardware runs the blink itself, so the thread does not
          // sleep.
          if (offMS > 0 ) {
            sleepMS = 0;
          } else {
            sleepMS = onMS;
          }
        }
    return sleepMS;
  }
  /**
   * -1 stops the thread; a positive value sleeps that long and continues; 0 in loop mode sets
   * mDeepSleep and stops, while 0 otherwise suspends until exitSuspend wakes it.
   */
  public boolean work(){
    boolean canContinueWorking = false;
    int sleepMS = doLedICWork();
    if(sleepMS < 0){
      // Negative values other than -1 continue at once without sleeping.
      if(-1 != sleepMS){
        canContinueWorking = true;
      }
    }else if(sleepMS > 0){
      enterSuspend(sleepMS);
      canContinueWorking = true;
    }else {
      if(mLoop){
        mDeepSleep = true;
      }else{
        enterSuspend(0);
        canContinueWorking = true;
      }
    }
    return canContinueWorking;
  }
}
