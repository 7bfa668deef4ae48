/*
 * Camera activity that finishes itself with a cancelled result when it is paused and
 * Util.GetSecretBoxIntent holds, unless the pause came from its own launch with request code 100
 * or 66; a child that returns camera-force-finish also makes it finish, passing that flag back up.
 */
package com.almero.app.vegacamera;

import android.content.Intent;

import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class CameraSecretBox extends Camera {

    private static final String TAG = "CameraSecretBox";
    private boolean isMovingInPackage;
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Codes 100 and 66 set the flag that exempts the next onPause and tag the child intent
        // with the secret-box extra.
        if( requestCode == 100 || requestCode == 66 ){
            isMovingInPackage = true;
            intent.putExtra("secret-box", true);
        }
        super.startActivityForResult(intent, requestCode);
    }
    
    private boolean getIsMovingInPackage() {
        return isMovingInPackage;
    }    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( requestCode == 100 || requestCode == 66 ){
            CameraLog.d(TAG,"onActivityResult resultCode "+ resultCode);
            if( data != null && data.getBooleanExtra("camera-force-finish", false) ){
                FinishingSecretBoxCamera();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onPause() {
        CameraLog.d(TAG,"onPause");
        super.onPause();
        
        // Checked after super.onPause has run; the flag is cleared afterwards, so only the pause
        // right after a marked launch is exempt.
        if( Util.GetSecretBoxIntent(this) && !isFinishing() && mPaused && !getIsMovingInPackage()  ){
              CameraLog.d(TAG, "goto finish without capture");
            FinishingSecretBoxCamera();
        }
        isMovingInPackage = false;
    }
    
    // force finished camera
    private void FinishingSecretBoxCamera(){
          CameraLog.d(TAG,"FinishingSecretBoxCamera");
          Intent i = new Intent();
          // The same extra that onActivityResult checks, so a parent of this activity finishes as
          // well.
          i.putExtra("camera-force-finish", true);
          SetResultEx(RESULT_CANCELED, i);
          finish();
    }

}
