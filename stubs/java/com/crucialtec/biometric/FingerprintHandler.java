/*
 * Stand-in for the phone's rear fingerprint sensor library (com.crucialtec.biometric
 * .FingerprintHandler), on a phone whose rear pad is in navigation mode: it reports that mode.
 */
package com.crucialtec.biometric;

public class FingerprintHandler {

	public static final int NAVI_MODE_OFF = 0;
	public static final int NAVI_MODE_NAVIGATION = 1;

	public static int currentNaviMode() {
		return NAVI_MODE_NAVIGATION;
	}
}
