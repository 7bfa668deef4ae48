/*
 * Shared constants and contract for LED patterns: color names, application ids, one-byte color
 * codes and step durations. An implementation exposes getCount steps, each read through getData,
 * which fills a two-byte color buffer and returns the step duration, while getAppId tags the
 * pattern when it is sent to the LED service.
 */
package com.android.internal.hardware;

public interface ISkyLightPattern {
  /**
   * Matched by AbsSkyLightPattern.getColorIndex through equals, so case must match exactly.
   */
  public static final String COLOR_WHITE = "White";
  public static final String COLOR_RED = "Red";
  public static final String COLOR_YELLOW = "Yellow";
  public static final String COLOR_GREEN = "Green";
  public static final String COLOR_CYAN = "Cyan";
  public static final String COLOR_BLUE = "Blue";
  public static final String COLOR_MAGENTA = "Magenta";

  public static final int APPID_SETTING = 1;
  public static final int APPID_MIDDLEBATT = 2;
  public static final int APPID_FULLBATT = 3;
  public static final int APPID_MISSED = 4;
  public static final int APPID_LOWBATT = 5;
  public static final int APPID_NOTIFICATION = 6;
  public static final int APPID_RECORDING = 7;
  public static final int APPID_CAMERA = 8;
  public static final int APPID_VOICE = 9;
  public static final int APPID_MOTION = 10;
  public static final int APPID_SOSNOTI = 11;
  public static final int APPID_NFC = 12;
  public static final int APPID_ALARM = 13;
  public static final int APPID_SMS_RECV = 14;
  public static final int APPID_INCOMING = 15;
  /**
   * One past the highest id above, 15.
   */
  public static final int APPID_MAX_COUNT = 16;

  /**
   * Codes 0 to 6 are the results of getColorIndex; all codes are stored as ints in pattern arrays
   * and cast back to byte by getData.
   */
  public static final byte WHITE = 0;
  public static final byte RED = 1;
  public static final byte YELLOW = 2;
  public static final byte GREEN = 3;
  public static final byte CYAN = 4;
  public static final byte BLUE = 5;
  public static final byte MAGENTA = 6;
  public static final byte BLACK = 7;
  public static final byte RED_RAINBOW = 8;
  public static final byte YELLOW_RAINBOW = 9;
  public static final byte GREEN_RAINBOW = 10;
  public static final byte CYAN_RAINBOW = 11;
  public static final byte BLUE_RAINBOW = 12;
  public static final byte MAGENTA_RAINBOW = 13;
  public static final byte GREEN_VERY_DARK = 14;

  /**
   * Durations fill the first slot of each pattern triple.
   */
  public static final int LED_DEFAULT_ON_MS = 720;
  public static final int LED_RAINBOW_ON_MS = 480;
  public static final int LED_SHORT_ON_MS = 240;
  public static final int LED_INFINITY_ON_OFF_MS = -1;
  /**
   * Both this and LED_INFINITY_BLINK_OFF_MS are 0; SkyLightPatternPlayer sends a looping two-step
   * pattern that starts with a 0 ms step as one on/off pair.
   */
  public static final int LED_INFINITY_ON_MS = 0;
  public static final int INFINITE_LOOP = -1;
  public static final int LED_INFINITY_BLINK_OFF_MS = 0;
  
  /**
   * getData expects pos from 0 to getCount() - 1.
   */
  public int getCount();
  public int getData(int pos, byte[] led);
  public int getAppId();
}
