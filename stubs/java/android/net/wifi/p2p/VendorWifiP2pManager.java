/*
 * Stand-in for the phone firmware's additions to android.net.wifi.p2p.WifiP2pManager
 * (enableConcurrentScan, disableConcurrentScan). The standard Wi-Fi stack has no such switch, so
 * the request fails as unsupported.
 */
package android.net.wifi.p2p;

public final class VendorWifiP2pManager {

	private VendorWifiP2pManager() {
	}

	public static void enableConcurrentScan(WifiP2pManager m, WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
		l.onFailure(WifiP2pManager.P2P_UNSUPPORTED);
	}

	public static void disableConcurrentScan(WifiP2pManager m, WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
		l.onFailure(WifiP2pManager.P2P_UNSUPPORTED);
	}
}
