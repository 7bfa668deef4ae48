/*
 * Stand-in for the phone firmware's addition to android.app.admin.DevicePolicyManager
 * (setTouchMode, which switches the rear touch pad between its modes). The host has no rear
 * touch pad.
 */
package android.app.admin;

public final class VendorDevicePolicyManager {

	private VendorDevicePolicyManager() {
	}

	public static void setTouchMode(DevicePolicyManager dpm, int type, int mode) {
	}
}
