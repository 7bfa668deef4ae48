/*
 * Mid-battery pattern: an indefinite red step followed by a black step with duration
 * LED_INFINITY_ON_OFF_MS, tagged APPID_MIDDLEBATT.
 */
package com.android.internal.hardware;

public class MiddleBatteryPattern extends AbsSkyLightPattern {
  private static final int[] mPatterns = {
    LED_INFINITY_BLINK_OFF_MS, RED, RED,
    LED_INFINITY_ON_OFF_MS, BLACK, BLACK,
  };
  
  public MiddleBatteryPattern(){
    super(mPatterns);
  }
  @Override
  public int getAppId() {
    return APPID_MIDDLEBATT;
  }  
}
