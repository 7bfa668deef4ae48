/*
 * Subclass of ImpleNormalCapture that overrides its timing hooks to record take-picture and store
 * durations in Util's static fields.
 */
package com.almero.app.vegacamera.capture;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.Photo;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.util.Util;

public class ImpleNormalCapturePerformTest extends ImpleNormalCapture
{
    public ImpleNormalCapturePerformTest (ActivityBase act, Photo photo, AppData data, int what) {
        super(act, photo, data, what);
    }
    
    @Override
    protected void TakePictureStartPerformTest() {
        // Each start hook stores a timestamp, and the matching done hook replaces it with the
        // elapsed time, e.g. 1500 then 1620 leaves 120.
        Util.mTakePictureTime = Util.CurrentTimeMillis();
    }
    
    @Override
    protected void OnPicutreTakenDonePerformTest() {
        Util.mTakePictureTime = (Util.CurrentTimeMillis() - Util.mTakePictureTime);
    }
    
    @Override
    protected void StoreStartPerformTest() {
        Util.mStoreTime = Util.CurrentTimeMillis();        
    }
    
    @Override
    protected void StoreDonePerformTest() {
        Util.mStoreTime = (Util.CurrentTimeMillis() - Util.mStoreTime);        
    }    
}
