/*
 * Registers a rear-touch callback on the activity window through the platform's VendorWindow API
 * and decides whether rear-touch capture is available. Availability needs two switches: the
 * "rear_touch_camera" system setting and the navigation mode reported by the fingerprint library.
 * A NoClassDefFoundError from either vendor API is caught, and a NoSuchMethodError is also caught
 * on the fingerprint path, so a device without them does not crash. The registered callback
 * handles nothing itself: each boolean hook returns false and each void hook is empty. The stored
 * listener is never called in the shown code.
 */
package com.almero.app.vegacamera.controller;

import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Window;
import android.view.VendorWindow;

import com.crucialtec.biometric.FingerprintHandler;
import com.almero.app.vegacamera.util.CameraLog;

public class BackTouchContainer {
    private static final String TAG = "BackTouchContainer";
    
    /**
     * Static, so the last mode read is shared by all instances. It starts at -1, so if the
     * fingerprint lookup fails before any successful read, IsVtouchOn sees -1, which is not 0, and
     * returns true.
     */
    private static int mNavimode = -1;
    
    private LayoutControl mLayout = null;
    private FingerprintHandler mFingerHandler;
    private BackTouchListener mListener = null;
    
    public interface BackTouchListener {
        public void OnBackTouchLongPressed();
    }
    
    public BackTouchContainer(LayoutControl mLayout){
        this.mLayout = mLayout;
        
        // Registration happens at construction, so the activity window must already exist.
        _SetBackTouchCallback();
    }
    public void SetOnBackTouchListener(BackTouchListener listener){
        mListener = listener;
    }
    
    private void _SetBackTouchCallback(){
        Window window = mLayout.mActivity.getWindow();
        try{
            // Every event method returns false or does nothing, so this container reacts to no
            // rear gesture.
            VendorWindow.setRearCallback(window, new VendorWindow.RearCallback(){
                @Override
                public boolean onScratchEvent(MotionEvent e, MotionEvent v){
                    return false;
                }
                @Override
                public void onLongPressWithGyroscope(MotionEvent mm){}
                @Override
                public boolean onRearTouchEvent(MotionEvent e) {
                    return false;
                }
                @Override
                public boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocityY) {
                    return false;
                }
                @Override
                public boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocityX) {
                    return false;
                }
                @Override
                public boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocityX) {
                    return false;
                }
                @Override
                public boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocityY) {
                    return false;
                }
                @Override
                public boolean onDoubleTap(MotionEvent ev) {
                    return false;
                }
                @Override
                public void onLongPress(MotionEvent me) {}
                
                @Override
                public boolean onTouchDown(MotionEvent event) {
                    return false;
                }
                
                @Override
                public boolean onTouchUp(MotionEvent event) {
                    return false;
                }

            });
        } catch(NoClassDefFoundError m){
            CameraLog.d(TAG, "[BackTouchCamera] setBackTouchCallback(NoClassDefFound)");
        }
    }
    
    public void Release(){
        // After Release, IsAvailableVCapture must not be called, because IsVtouchCameraOn reads
        // the activity through mLayout.
        mLayout = null;
    }
    
    private boolean IsVtouchCameraOn(){
        // -1 stays when the setting is missing. For example, with no "rear_touch_camera" entry the
        // exception is caught, the value stays -1, and the method returns true.
        int mCameraMode = -1;
        try{
            mCameraMode = Settings.System.getInt(mLayout.mActivity.getContentResolver(), "rear_touch_camera");
        }catch (Settings.SettingNotFoundException e){
            e.printStackTrace();
        }
        
        CameraLog.d(TAG, "IsVtouchCameraOn() "+mCameraMode);
        // Any nonzero value, including the -1 default, counts as on.
        return (mCameraMode != 0)? true : false;
    }
    
    private boolean IsVtouchOn(){    
        try{
            mFingerHandler = new FingerprintHandler();
            if(mFingerHandler != null){
               // The mode is read through a static method; the new handler instance only triggers
               // loading the library class.
               mNavimode = FingerprintHandler.currentNaviMode();
            
               CameraLog.d(TAG, "IsVtouchOn() "+mNavimode);
               
           }
        }catch(NoClassDefFoundError e){
            
        }catch(NoSuchMethodError e){
            
        }
        
        return (mNavimode != 0)? true : false;
    }
    
    protected boolean IsAvailableVCapture(){
        // Short-circuit: when the system setting is 0, the fingerprint library is not queried and
        // mNavimode is left unchanged.
        if(IsVtouchCameraOn() && IsVtouchOn()){
            CameraLog.d(TAG, "IsAvailableVCapture(touch) true");
            return true;
        }else{
            CameraLog.d(TAG, "IsAvailableVCapture(touch) false");
            return false;
        }
    }
    
}
