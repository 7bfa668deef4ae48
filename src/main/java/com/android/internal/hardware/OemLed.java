/*
 * Loads the oem_led native library when the class is initialized and forwards LED settings to one
 * static native method, logging each call at debug level.
 */
package com.android.internal.hardware;

import android.util.Log;

public class OemLed {

    private static final String TAG = "OemLed";

    static {
        System.loadLibrary("oem_led");
    }

    public void set_oem_led(byte led_left, byte led_right) {
        Log.d(TAG, "call native_set_oem_led()");
        // The two-color overload passes zero for on time, off time and period.
        native_set_oem_led(0, 0, led_left, led_right, 0);
    }
    
    public void set_oem_led(int on, int off, byte led_left, byte led_right, int period) {
        Log.d(TAG, "call native_set_oem_led() onMS = " + 
            on + ", offMS = " + off + ", leftLed = " + led_left + ", rightLed = " + led_right + ", appId = " + period);
        native_set_oem_led(on, off, led_left, led_right, period);
    }    

    static private native void native_set_oem_led(int on, int off, byte led_left, byte led_right,
            int period);
}
