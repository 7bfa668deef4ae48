/*
 * Low-battery pattern: an indefinite red step followed by a 30000 ms black step, tagged
 * APPID_LOWBATT.
 */
package com.android.internal.hardware;

public class LowBatteryPattern extends AbsSkyLightPattern {
  private static final int[] mPatterns = {
    LED_INFINITY_BLINK_OFF_MS, RED, RED,
    30000, BLACK, BLACK,
  };
  
  public LowBatteryPattern(){
    super(mPatterns);
  }
  @Override
  public int getAppId() {
    return APPID_LOWBATT;
  }  
}
