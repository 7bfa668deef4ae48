/*
 * Stand-in for the phone firmware's always-on-top manager (android.view.alwaysontop
 * .AlwaysOnTopManager, system service "alwaysontop"). It knows the always-on-top window that an
 * AlwaysOnTopService of this app shows; the host runs no other.
 */
package android.view.alwaysontop;

public class AlwaysOnTopManager {

	public boolean isAlwaysOnTopRunning() {
		return android.alwaysontopservice.AlwaysOnTopService.getShowing() != null;
	}

	/** Closes the always-on-top window, as a full-screen camera takes the device. */
	public void skipAOTWindow() {
		android.alwaysontopservice.AlwaysOnTopService s = android.alwaysontopservice.AlwaysOnTopService.getShowing();
		if (s != null) s.requestHideSelf();
	}
}
