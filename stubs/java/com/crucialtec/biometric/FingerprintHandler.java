/*
 * Stand-in for the phone's rear fingerprint sensor library (com.crucialtec.biometric
 * .FingerprintHandler). The host has no rear sensor, so it reports the sensor's default mode,
 * navigation off.
 */
package com.crucialtec.biometric;

public class FingerprintHandler {

	public static final int NAVI_MODE_OFF = 0;

	public static int currentNaviMode() {
		return NAVI_MODE_OFF;
	}
}
