/*
 * Publishes camera and camcorder progress codes to a system property for stability testing.
 * Set_StabilityState writes a code only when the persist.service.stability property is non-null
 * and not "0". It remembers the last code written in a static field, so a repeated code causes no
 * second write. The constants are the codes callers pass in, grouped by camera or camcorder, rear
 * or front, and open, capture, record or delete steps, in start, success and fail forms.
 */
package com.almero.app.vegacamera.stability;

import android.os.SystemProperties;

import com.almero.app.vegacamera.util.CameraLog;

public class StabilityTest {

	private static final String TAG = "StabilityTest";
	
	/**
	 * Last code written, shared by all instances and public, so other code can read or change it.
	 * It starts at the idle code, so an idle call before any other writes nothing.
	 */
	public static String mStabilityStatus = "0x0000";

	public static final String CAMERA_STABILITY_STATE = "com.almero.ui.camerastat";
	public static final String CAMERA_STABLITY_IDLE = "0x0000";
	public static final String CAMERA_STABLITY_REAR_OPEN_START = "0x0001";
	public static final String CAMERA_STABLITY_REAR_OPEN_SUCCESS = "0x0002";
	public static final String CAMERA_STABLITY_REAR_OPEN_FAIL = "0x0004";
	public static final String CAMERA_STABLITY_TAKE_START = "0x0011";
	public static final String CAMERA_STABLITY_REAR_TAKE_SUCCESS = "0x0012";
	public static final String CAMERA_STABLITY_REAR_TAKE_FAIL = "0x0014";
	public static final String CAMERA_STABLITY_FRONT_OPEN_START = "0x1001";
	public static final String CAMERA_STABLITY_FRONT_OPEN_SUCCESS = "0x1002";
	public static final String CAMERA_STABLITY_FRONT_OPEN_FAIL = "0x1004";
	public static final String CAMERA_STABLITY_FRONT_TAKE_SUCCESS = "0x1012";
	public static final String CAMERA_STABLITY_FRONT_TAKE_FAIL = "0x1014";
	
	public static final String CAMERA_STABLITY_DELETE_START = "0x0021";
	public static final String CAMERA_STABLITY_DELETE_SUCCESS = "0x0022";
	public static final String CAMERA_STABLITY_DELETE_FAIL = "0x0024";
	
	public static final String CAMCORDER_STABLITY_REAR_OPEN_START = "0x0101";
	public static final String CAMCORDER_STABLITY_REAR_OPEN_SUCCESS = "0x0102";
	public static final String CAMCORDER_STABLITY_REAR_OPEN_FAIL = "0x0104";
	public static final String CAMCORDER_STABLITY_RECORD_START = "0x0111";
	public static final String CAMCORDER_STABLITY_REAR_RECORD_SUCCESS = "0x0112";
	public static final String CAMCORDER_STABLITY_REAR_RECORD_FAIL = "0x0114";
	public static final String CAMCORDER_STABLITY_FRONT_OPEN_START = "0x1101";
	public static final String CAMCORDER_STABLITY_FRONT_OPEN_SUCCESS = "0x1102";
	public static final String CAMCORDER_STABLITY_FRONT_OPEN_FAIL = "0x1104";
	public static final String CAMCORDER_STABLITY_FRONT_RECORD_SUCCESS = "0x1112";
	public static final String CAMCORDER_STABLITY_FRONT_RECORD_FAIL = "0x1114";
	
	public static final String CAMCORDER_STABLITY_DELETE_START = "0x0121";
	public static final String CAMCORDER_STABLITY_DELETE_SUCCESS = "0x0122";
	public static final String CAMCORDER_STABLITY_DELETE_FAIL = "0x0124";
	
	public StabilityTest() {
		CameraLog.v(TAG, "[StabilityTest] StabilityTest()");
	}
	
	public void Set_StabilityState(String state) {
		CameraLog.d(TAG, "[StabilityTest] Set_StabilityState() : state = " + state);
		
		String mStabilityStatus_mode = SystemProperties.get("persist.service.stability");

		if (mStabilityStatus_mode != null && !mStabilityStatus_mode.equals("0")) {
			// The field is public and non-final, so it may have been set to null elsewhere;
			// resetting it to idle keeps the equals call below from throwing.
			if (mStabilityStatus == null) {
				CameraLog.v(TAG, "[StabilityTest] Set_StabilityState() : mStabilityStatus == null ");
				mStabilityStatus = "0x0000";
			}
			// Skips duplicates: two calls in a row with "0x0001" set the property once.
			if (!mStabilityStatus.equals(state)) {
				CameraLog.v(TAG, "[StabilityTest] Set_StabilityState() : set SystemProperties : " + state);
				// The value goes to the property named by CAMERA_STABILITY_STATE, and the cache is
				// updated only after the set call returns.
				SystemProperties.set(CAMERA_STABILITY_STATE, state);
				mStabilityStatus = state;
			}

		} else {
			CameraLog.v(TAG, "[StabilityTest] Set_StabilityState() : return ");
		}
	}
}
