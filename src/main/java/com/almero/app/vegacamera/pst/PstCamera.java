/*
 * Bridges a broadcast to the camera's stored picture size, shutter sound, white balance and flash
 * settings, all kept as strings in one private preferences file. onReceive picks a branch from the
 * "mode" extra. "readPST" fetches the four values through the read helpers and broadcasts them
 * back under PSTINTENT2. "writePST" takes them from the incoming extras and passes them to the
 * five-argument write_PST. Each helper opens the preferences file itself, so no call order is
 * needed, and the fields are overwritten on every use.
 */
package com.almero.app.vegacamera.pst;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.almero.app.vegacamera.util.CameraLog;

public class PstCamera extends BroadcastReceiver {

    private static final String TAG = "PstCamera";

    private SharedPreferences mPrefLocal;
    /**
     * Action of the reply sent by the readPST branch; its extra keys (size, shuttersound, wb,
     * flash) are the same ones the writePST branch reads.
     */
    final String PSTINTENT2 = "android.intent.action.PSTCAMERA2";

    /*pref values*/
    private String mSize;
    private String mShutterSound;
    private String mWhiteBalance;
    private String mFlash;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle myExtras = intent.getExtras();
        Boolean isOK = true;

        CameraLog.w(TAG, "[PSTCamera] myExtras :: " + myExtras);
        Intent in = new Intent(PSTINTENT2);
        String mode = intent.getStringExtra("mode");
        // A mode other than readPST or writePST matches neither branch, so the broadcast only
        // produces the log line above.
        if (mode.equals("readPST") == true) {
            mSize = readSize_PST(context);
            mShutterSound  = readShutterSound_PST(context);
            mWhiteBalance = readWB_PST(context);
            mFlash = readFlash_PST(context);
            CameraLog.w(TAG, "[PSTCamera] readString size ::" + mSize);
            CameraLog.w(TAG, "[PSTCamera] readString ShutterSound ::" + mShutterSound);
            CameraLog.w(TAG, "[PSTCamera] readString WB ::" + mWhiteBalance);
            CameraLog.w(TAG, "[PSTCamera] readString Flash ::" + mFlash);

            // The reply carries exactly the strings read above, so a key that was never stored
            // comes back as its default, e.g. size 2560x1920.
            in.putExtra("size", mSize);
            in.putExtra("shuttersound", mShutterSound);
            in.putExtra("wb", mWhiteBalance);
            in.putExtra("flash", mFlash);
            context.sendBroadcast(in);
        } else if ( mode.equals("writePST") == true){
            // An extra that is absent reads as null here, and write_PST skips nulls, so a
            // broadcast carrying only wb changes white balance and leaves the other three settings
            // as stored.
            mSize = myExtras.getString("size");
            mShutterSound  = myExtras.getString("shuttersound");
            mWhiteBalance = myExtras.getString("wb");
            mFlash = myExtras.getString("flash");
            CameraLog.w(TAG, "[PSTCamera] myExtras.getString size ::" + mSize);
            CameraLog.w(TAG, "[PSTCamera] myExtras.getString shuttersound ::" + mShutterSound);
            CameraLog.w(TAG, "[PSTCamera] myExtras.getString WB ::" + mWhiteBalance);
            CameraLog.w(TAG, "[PSTCamera] myExtras.getString flash ::" + mFlash);

            // isOK only says an editor was applied; it is logged and nothing is sent back to the
            // sender.
            isOK = write_PST(context, mSize, mShutterSound, mWhiteBalance, mFlash);

            CameraLog.w(TAG, "[PSTCamera] Write all PST values :: isOK = " + isOK);
        }
    }


    /**
     * Returns the stored picture size, or 2560x1920 when none is stored; the other three read
     * helpers follow the same pattern with their own key and default.
     */
    protected String readSize_PST(Context context) {
        CameraLog.w(TAG, "[PSTCamera] read_PST");
        String prefName = "com.almero.app.vegacamera_preferences_0";

        mPrefLocal = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        return mPrefLocal.getString("pref_setting_picture_size",
                "2560x1920");
    }

    protected String readWB_PST(Context context) {
        CameraLog.w(TAG, "[PSTCamera] read_PST");
        String prefName = "com.almero.app.vegacamera_preferences_0";

        mPrefLocal = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        return mPrefLocal.getString("pref_setting_wb", "auto");
    }

    protected String readShutterSound_PST(Context context) {
        CameraLog.w(TAG, "[PSTCamera] read_PST");
        String prefName = "com.almero.app.vegacamera_preferences_0";

        mPrefLocal = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        return mPrefLocal.getString("pref_setting_shutter_sound","on");
    }

    protected String readFlash_PST(Context context) {
        CameraLog.w(TAG, "[PSTCamera] read_PST");
        String prefName = "com.almero.app.vegacamera_preferences_0";

        mPrefLocal = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        return mPrefLocal.getString("pref_flash_mode_camera", "auto");
    }

    /**
     * Writes only the picture-size key; apply() queues the disk write without reporting failure,
     * so true means only that the preferences object was non-null.
     */
    protected boolean write_PST(Context context, String PSTValue) {
        boolean result = false;
        String prefName = "com.almero.app.vegacamera_preferences_0";

        mPrefLocal = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        if ( mPrefLocal != null ) {
            SharedPreferences.Editor editor = mPrefLocal.edit();
            editor.putString("pref_setting_picture_size", PSTValue);
            editor.apply();
            result = true;
        }

        return result;
    }

    /**
     * Puts every non-null argument under its key in a single editor and applies them together; a
     * null argument keeps the stored value, and true means only that the preferences object was
     * non-null.
     */
    protected boolean write_PST(Context context, String size, String shutersound, String wb, String flash) {

        boolean result = false;
        String prefName = "com.almero.app.vegacamera_preferences_0";

        mPrefLocal = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        if ( mPrefLocal != null ) {
            SharedPreferences.Editor editor = mPrefLocal.edit();
            if ( size != null ) {
                editor.putString("pref_setting_picture_size", size);
                CameraLog.w(TAG, "[PSTCamera] write size done ::" + mSize);
            }
            if ( shutersound != null ) {
                editor.putString("pref_setting_shutter_sound", shutersound);
                CameraLog.w(TAG, "[PSTCamera] write shuttersound done ::" + mShutterSound);
            }
            if ( wb != null ) {
                editor.putString("pref_setting_wb", wb);
                CameraLog.w(TAG, "[PSTCamera] write WB done ::" + mWhiteBalance);
            }
            if ( flash != null ) {
                editor.putString("pref_flash_mode_camera", flash);
                CameraLog.w(TAG, "[PSTCamera] write flash done ::" + mFlash);
            }

            editor.apply();
            result = true;
        }

        return result;
    }
}
