/*
 * Stand-in for the phone firmware's addition to android.view.IWindowManager (getHallICState, the
 * state of the smart cover's hall sensor). The host has no cover sensor: it reports the standard
 * "no lid" state, -1.
 */
package android.view;

public final class VendorWindowManager {

	private static final int LID_ABSENT = -1;

	private VendorWindowManager() {
	}

	public static int getHallICState(IWindowManager wm) {
		return LID_ABSENT;
	}
}
