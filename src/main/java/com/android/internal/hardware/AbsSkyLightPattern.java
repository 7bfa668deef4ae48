/*
 * Holds an LED pattern as a flat int array of triples, a duration in milliseconds followed by left
 * and right color bytes, so step n sits at indices 3n to 3n+2. The array constructor keeps the
 * caller's array reference and rewrites, in place, every step lasting LED_SHORT_ON_MS (240) to
 * 250. getData hands one step to a player.
 */
package com.android.internal.hardware;

public abstract class AbsSkyLightPattern implements ISkyLightPattern{
  protected int[] mPattern = null;

  public AbsSkyLightPattern(int[] patterns) {
    mPattern = patterns;
    setDuration(LED_SHORT_ON_MS, 250);
  }
  /**
   * Only the first element of each triple is compared, so a color code is never rewritten, and
   * elements past the last full triple are ignored.
   */
  private void setDuration(int targetOnMS, int destOnMS){
    int count = mPattern.length/3;
    for(int pos = 0; pos < count; pos++){
      int actualPos = pos*3;
      if(mPattern[actualPos] == targetOnMS){
        mPattern[actualPos] = destOnMS;
      }
    }
  }

  public AbsSkyLightPattern(){
  }
  public void setPattern(int[] newPatterns){
    mPattern = newPatterns;
  }

  public int getCount(){
    return mPattern.length/3;
  }
  /**
   * pos must be below getCount() and led must hold two bytes, otherwise an
   * ArrayIndexOutOfBoundsException is thrown.
   */
  public int getData(int pos, byte[] led){
    int actualPos = pos*3;
    
    int onMS = mPattern[actualPos];
    led[0] = (byte)mPattern[actualPos+1];
    led[1] = (byte)mPattern[actualPos+2];
    return onMS;
  }
  abstract public int getAppId();
  public static int getColorIndex(String color){
    // Null or unrecognized names fall back to RED.
    int index = RED;
    if(null != color){
      if(COLOR_WHITE.equals(color)){
        index = WHITE;
      }else if(COLOR_RED.equals(color)){
        index = RED;
      }else if(COLOR_YELLOW.equals(color)){
        index = YELLOW;
      }else if(COLOR_GREEN.equals(color)){
        index = GREEN;
      }else if(COLOR_CYAN.equals(color)){
        index = CYAN;
      }else if(COLOR_BLUE.equals(color)){
        index = BLUE;
      }else if(COLOR_MAGENTA.equals(color)){
        index = MAGENTA;
      }
    }
    return index;
  }
}
