/*
 * Expert photo module that inflates its own layout into the root view, uses an ExpertLayoutControl
 * and narrows the Photo base parameter handling: ZSL is forced off, the shutter-timer preference
 * sets the shutter speed, burst parameters are not set and _RunIplEffect reports false.
 */
package com.almero.app.vegacamera;

import android.view.ViewGroup;

import com.almero.app.vegacamera.controller.ExpertLayoutControl;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class ExpertPhoto extends Photo {

    private static final String TAG = "ExpertPhoto";

    private ILayoutControl mExpertLayoutControl = null;

    @Override
    protected void _InflateModuleLayout() {
        mActivity.getLayoutInflater().inflate(R.layout.expert_control, (ViewGroup) mRootView);
    }

    @Override
    protected void _UpdateCameraParametersZSL(android.hardware.Camera.Parameters parm) {
        // Forces ZSL off regardless of any preference, with camera-mode 0.
        parm.set("camera-mode", 0);
        _setZSLMode(parm, "off");
    }

    @Override
    protected void _UpdateCameraParametersShutterTimer(android.hardware.Camera.Parameters parm) {
        String _stVal = mAppData.GetComboPref().getString(
                "pref_shutter_timer",
                mActivity.getString(R.string.pref_shutter_timer_default));

        // The preference string is passed as the shutter speed without parsing or range checks.
        parm.set("almero-shutterspeed", _stVal);
    }

    @Override
    protected boolean _RunIplEffect() {
        return false;
    }
    
    @Override
    protected void _UpdateCameraParametersBurst(android.hardware.Camera.Parameters parm){
        //do nothing
    }

    @Override
    protected void _CreateLayoutInstance() {
        CameraLog.i(TAG, "[Cover] _CreateLayoutInstance()");

        mExpertLayoutControl = new ExpertLayoutControl(mActivity);

        // Init needs the layout control created above and a parameter interface, which falls back
        // to this module.
        if (Util.checkNull(mCameraPInterface))
            _SetPramInterface(this);

        GetLayoutControlObject().Init(mAppData, mCameraPInterface);
    }

    @Override
    protected ILayoutControl GetLayoutControlObject() {
        return mExpertLayoutControl;
    }

    @Override
    protected void ReleaseLayoutControlObject() {
        mExpertLayoutControl = null;
    }
}
