/*
 * LED control: start with a type value, stop, and release.
 */
package com.almero.app.vegacamera.operator;

public interface ILedOperator {
		
	public void SetSkyLedStart(int nType);
	public void SetSkyLedStop();
	public void Release();
}
