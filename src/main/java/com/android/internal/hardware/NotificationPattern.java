/*
 * Notification pattern: a single 720 ms yellow step on both LEDs, tagged APPID_NOTIFICATION.
 */
package com.android.internal.hardware;

public class NotificationPattern extends AbsSkyLightPattern {
  private static final int[] mPatterns = {
    LED_DEFAULT_ON_MS, YELLOW, YELLOW,
  };
  
  public NotificationPattern(){
    super(mPatterns);
  }
  @Override
  public int getAppId() {
    return APPID_NOTIFICATION;
  }  
}
