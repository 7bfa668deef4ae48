/*
 * Stand-in for the phone firmware's addition to android.os.PowerManager (setCameraLight, which
 * blinks the light beside the camera during a timer shot). The host has no such light.
 */
package android.os;

public final class VendorPowerManager {

	private VendorPowerManager() {
	}

	public static void setCameraLight(PowerManager pm, boolean on, int onMs, int offMs) {
	}
}
