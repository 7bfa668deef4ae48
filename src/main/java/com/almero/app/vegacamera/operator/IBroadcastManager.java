/*
 * Callback contract for system state events: battery, call, ringer mode, headset, media, and smart
 * cover open and close, each with its own method.
 */
package com.almero.app.vegacamera.operator;

public interface IBroadcastManager {
	public void BatteryStateChanged(int status);
	public void CallStateChanged(int state);
	public void RingerModeStateChanged(int value);
	public void HeadSetStateChanged(int state);
	public void MediaStateChanged();
	public void SmartCoverOpen();
	public void SmartCoverClose();
}
