/*
 * Responds to a camera button broadcast by first asking another component, through a broadcast, to
 * pause. It then reads the vendor running flag. A busy camera ends in a fatal error popup.
 * Otherwise a trial open through CameraHolder decides whether the still-image Camera activity is
 * launched, carrying the screen-off extra along.
 */
package com.almero.app.vegacamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.almero.app.vegacamera.hardware.CameraAppCrashException;
import com.almero.app.vegacamera.hardware.CameraHardwareException;
import com.almero.app.vegacamera.preference.ComboPreferences;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

/*
 * Receives the camera button intent. Pauses DMB, checks that the camera
 * can be opened and, if so, starts the still image camera.
 */
public class CameraButtonIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent sndIntent = new Intent("com.android.dmb.exitcommand");
        sndIntent.putExtra("command", "pause");
        context.sendBroadcast(sndIntent);
        
        int isRunning = android.hardware.VendorCamera.isRunning();
        // For example, a value of 0x10 masks to 0 and the launch goes ahead.
        isRunning &= 0x0F;
        // Don't start the camera while the low bits report it as running.
        if (isRunning != 0) {
            CameraLog.e("CameraButtonIntentReceiver", "camera cannot open. isRunning " + isRunning);
            Util.ShowFatalErrorAndFinish(context, 112, 0);

            if (Util.GetFatalPopupState()) {
                Util.SetFatalPopupState(false);
            }
        } else {
            CameraHolder holder = CameraHolder.instance();
            ComboPreferences pref = new ComboPreferences(context);
            int cameraId = CameraSettings.ReadPreferredCameraId(pref);

            try {
                // A null camera means nothing was opened, so the receiver returns without keep,
                // release or launching the activity.
                if (holder.tryOpen(cameraId) == null) {
                    return;
                }
            } catch (CameraHardwareException e) {
                CameraLog.e("CameraButtonIntentReceiver", "camera hardware exception " + e);
                Util.ShowFatalErrorAndFinish(context, 101, 0);

                if (Util.GetFatalPopupState()) {
                    Util.SetFatalPopupState(false);
                }
                return;
            } catch (CameraAppCrashException e) {
                CameraLog.e("CameraButtonIntentReceiver", "camera app crash exception " + e);
            }
            

            // The camera is released here, so this receiver no longer holds it when the activity
            // starts.
            holder.keep();
            holder.release();

            boolean screenOff = intent.getBooleanExtra("screen-off", false);

            Intent i = new Intent(Intent.ACTION_MAIN);

            i = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            i.setClass(context, Camera.class);
            // NEW_TASK is required because a receiver's context has no activity task. CLEAR_TOP
            // brings an existing Camera activity in that task to the front by finishing any
            // activities above it.
            i.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Defaults to false when the button intent lacks the extra, and is passed on
            // unchanged.
            i.putExtra("screen-off", screenOff);
            context.startActivity(i);
        }       
    }
}
