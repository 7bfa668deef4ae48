/*
 * Stand-in for the phone firmware's sharpness driver (com.almero.test.Sky_ctrl_drv), which pushes
 * a sharpness level straight to the camera sensor. The host has no such driver.
 */
package com.almero.test;

public class Sky_ctrl_drv {

	public void Sky_Ctrl_Set_Sharpness(int value) {
	}
}
