/*
 * Battery-full pattern: an indefinite very-dark-green step, then a black step with duration
 * LED_INFINITY_ON_OFF_MS, tagged APPID_FULLBATT.
 */
package com.android.internal.hardware;

public class FullBatteryPattern extends AbsSkyLightPattern {
  private static final int[] mPatterns = {
    LED_INFINITY_BLINK_OFF_MS, GREEN_VERY_DARK, GREEN_VERY_DARK,
    LED_INFINITY_ON_OFF_MS, BLACK, BLACK,
  };
  
  public FullBatteryPattern(){
    super(mPatterns);
  }
  @Override
  public int getAppId() {
    return APPID_FULLBATT;
  }  
}
