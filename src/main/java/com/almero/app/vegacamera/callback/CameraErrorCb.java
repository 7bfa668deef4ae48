/*
 * Logs each android.hardware.Camera error and passes it on to an optional listener. A server-died
 * error throws a RuntimeException when Util.IsEngMode() is true; otherwise that error, the unknown
 * error and code 2 are all passed to the listener.
 */
package com.almero.app.vegacamera.callback;

import android.hardware.Camera;

import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class CameraErrorCb implements Camera.ErrorCallback {

	private static final String TAG = "CameraErrorCb";
	/**
	 * Set through setCbListener; while it is null, errors are only logged.
	 */
	private CameraErrorCbListener mCbListener;

	public interface CameraErrorCbListener {
		public void CameraErrorCbNotify(int which);
	}
	
	/**
	 * Every forwarded case reports CAMERA_ERROR_SERVER_DIED, whatever the incoming code. Codes
	 * outside the three branches are logged and go no further.
	 */
	public void onError(int error, Camera camera){
		CameraLog.e(TAG,"[Camera] onError : error = " + error);	
		
		if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
			CameraLog.e(TAG,"[Camera] onError :android.hardware.Camera.CAMERA_ERROR_SERVER_DIED");
		    if(Util.IsEngMode()){
		    	throw new RuntimeException("android.hardware.Camera.CAMERA_ERROR_SERVER_DIED.");
		    }else{
		    	if(mCbListener != null){
					mCbListener.CameraErrorCbNotify(Camera.CAMERA_ERROR_SERVER_DIED);
				}
		       }
		} else if (error == Camera.CAMERA_ERROR_UNKNOWN) {
			CameraLog.e(TAG,"[Camera] onError : android.hardware.Camera.CAMERA_ERROR_UNKNOWN");
			if(mCbListener != null){
				mCbListener.CameraErrorCbNotify(Camera.CAMERA_ERROR_SERVER_DIED);
			}
		} else if (error == 2) {
			CameraLog.e(TAG,"[Camera] onError : error == 2");			
			if(mCbListener != null){
				mCbListener.CameraErrorCbNotify(Camera.CAMERA_ERROR_SERVER_DIED);
			}
		}
	}	
	
	public void setCbListener(CameraErrorCbListener l) {
		mCbListener = l;
	}
}
