/*
 * Photo module for tuning tests that adds picture-format, manual-focus-step, focus-mode, OIS and
 * ZSL handling on top of the Photo base. _SetCameraParameters applies the picture format and focus
 * step when their bits are in the update mask, then defers to the base. ZSL is driven by mZSLVal,
 * which SetParameter sets and onCaptureComplete reads to restart the preview when ZSL is off.
 */
package com.almero.app.vegacamera;

import com.almero.app.vegacamera.controller.CameraTunningTestLayoutControl;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class CameraTunningTest extends Photo {
    
    private final static String TAG = "CameraTunningTest";
    private ILayoutControl mCameraTunningTestLayoutControl = null;
    /**
     * 0 turns ZSL on and 1 turns it off in _UpdateCameraParametersZSL; any other value leaves the
     * camera-mode and zsl parameters as they were.
     */
    private int mZSLVal = 0;

    @Override
    protected void _CreateLayoutInstance() {
        CameraLog.i(TAG, "[BestFace] _CreateLayoutInstance()");

        mCameraTunningTestLayoutControl  = new CameraTunningTestLayoutControl(mActivity);

        // The layout control must exist before Init; if no parameter interface is set yet, this
        // module registers itself as one.
        if (Util.checkNull(mCameraPInterface))
            _SetPramInterface(this);

        GetLayoutControlObject().Init(mAppData, mCameraPInterface);        
    }
    
    @Override
    protected ILayoutControl GetLayoutControlObject() {
        return mCameraTunningTestLayoutControl;
    }
    
    @Override
    protected void ReleaseLayoutControlObject() {
        mCameraTunningTestLayoutControl = null;
    }

    @Override
    protected void _SetCameraParameters(long nUpdareSet) {
        // Each bit is tested on its own, so a mask holding both UPDATE_PARAM_PICTURE_FORMAT and
        // UPDATE_PARAM_MANUAL_FOCUS applies both before the base class handles the whole mask.
        if( (AppData.UPDATE_PARAM_PICTURE_FORMAT & nUpdareSet) != 0 )
            _UpdateCameraParameterPictureFormat(mAppData.GetParam());
        
        if( (AppData.UPDATE_PARAM_MANUAL_FOCUS & nUpdareSet) != 0 )
            _UpdateCameraParameterMF(mAppData.GetParam());
        
        super._SetCameraParameters(nUpdareSet);
    }
    
    @Override
    protected void _UpdateCameraParametersFocusMode(android.hardware.Camera.Parameters param) {
        
        CameraLog.w(TAG, "[Photo] UpdateCameraParametersFocusMode");
        
        String sVal = mAppData.GetComboPref().getString(
                "pref_setting_focusoper",
                mActivity.getString(R.string.pref_setting_focusoper_default));
        
        // Writes to mAppData.GetParam() rather than the passed object; values other than manual
        // and auto fall back to the base behaviour with that same object.
        if( sVal.equals("manual") ){
            mAppData.GetParam().setFocusMode("manual");
        }else if( sVal.equals("auto") ){
            mAppData.GetParam().setFocusMode("auto");
        }else{
            super._UpdateCameraParametersFocusMode(mAppData.GetParam());
        }
    }
    
    protected void _UpdateCameraParameterMF(android.hardware.Camera.Parameters parm) {
        CameraLog.i("TTT", "_UpdateCameraParameterMF val = " + iMFValue);
        // Writes the current iMFValue as the focus step.
        parm.set("almero-focus-step", iMFValue);
    }    
    
    private void _UpdateCameraParameterPictureFormat(android.hardware.Camera.Parameters parm) {
        
        // Only runs for a tuning-test intent; otherwise picture-format is left untouched.
        if( GetTunningTestIntent() == true){
            String sVal = mAppData.GetComboPref().getString(
                    "pref_setting_picture_format",
                    mActivity.getString(R.string.pref_setting_picture_format_default));
            
            CameraLog.i(TAG, "_UpdateCameraParameterPictureFormat, val = " + sVal);
            
            if( sVal.equals("on") ){
                parm.set("picture-format", mActivity.getString(R.string.picture_format_raw));
            }else{
                // With the preference off, JPEG is set only when SDK_INT is above 13; on older
                // levels the existing format stays.
                if (android.os.Build.VERSION.SDK_INT > 13)
                    parm.set("picture-format", mActivity.getString(R.string.picture_format_jpeg));
            }
        }
    }
    
    @Override
    protected void _UpdateCameraParametersZSL(android.hardware.Camera.Parameters parm) {
        if( mZSLVal == 0 ) {
            CameraLog.i(TAG, "[Photo] set zsl mode");
            mAppData.GetParam().set("camera-mode", 1);
            mAppData.GetParam().set("zsl", "on");
        }
        else if( mZSLVal == 1 ) {
            CameraLog.i(TAG, "[Photo] unset zsl mode");
            mAppData.GetParam().set("camera-mode", 0);
            mAppData.GetParam().set("zsl", "off");
        }
    }
    
    @Override
    public void SetParameter(long nUpdateSet, int nVal){
        // Only the ZSL update is handled and the base SetParameter is not called, so other update
        // sets are ignored here.
        if( nUpdateSet == AppData.UPDATE_PARAM_ZSL_MODE ){
            mZSLVal = nVal;
        }
    }
    
    @Override
    protected void _UpdateCameraParameterOIS(android.hardware.Camera.Parameters parm) {
        String sVal = mAppData.GetComboPref().getString(
                "pref_setting_ois",
                mActivity.getString(R.string.pref_setting_ois_default));
        
        CameraLog.i(TAG, "_UpdateCameraParameterOIS, val = " + sVal);
        
        // Any preference value other than on disables OIS.
        if( sVal.equals("on") )
            parm.set("almero-ois-mode", "enable");
        else
            parm.set("almero-ois-mode", "disable");
    }

    @Override
    public void OnPause() {
        super.OnPause();
    }

    @Override
    public void onCaptureComplete(){
        // With ZSL off, the preview is set up again before the base completion logic runs.
        if( mZSLVal == 1 )
            SetupPreview();
        super.onCaptureComplete();
    }
}
