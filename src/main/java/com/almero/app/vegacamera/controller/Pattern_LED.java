/*
 * Hands a fixed three-value pattern to the AbsSkyLightPattern base class and reports the app id
 * read from a string resource.
 */
package com.almero.app.vegacamera.controller;

import com.android.internal.hardware.AbsSkyLightPattern;
import com.almero.app.vegacamera.R;

public class Pattern_LED extends AbsSkyLightPattern {

    public static int[] mPatterns = new int[3];

    static {
        Pattern_LED.mPatterns[0] = 200;
        Pattern_LED.mPatterns[1] = 1;
        Pattern_LED.mPatterns[2] = 1;
    }

    private LayoutControl mLayout = null;

    public Pattern_LED(LayoutControl mActLayout) {
        super(Pattern_LED.mPatterns);
        mLayout = mActLayout;
    }

    @Override
    public int getAppId() {
        // The resource text is parsed with Integer.valueOf, so a non-numeric value throws
        // NumberFormatException.
        String s = mLayout.mActivity.getResources().getString( R.string.appid_camera );
        return ( !s.equals( null ) ? Integer.valueOf( s ).intValue() : 8 );
    }

}
