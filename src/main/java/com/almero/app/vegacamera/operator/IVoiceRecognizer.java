/*
 * Voice command contract: recognized commands arrive at a VRListener as int action codes. ActionVR
 * takes an action, start and stop control recognition, and two getters report the on/off and
 * trigger state.
 */
package com.almero.app.vegacamera.operator;

public interface IVoiceRecognizer {

	/**
	 * Command codes run from 0 to 14, and LVR_NONE sits outside that range at -1.
	 */
	public static final int LVR_NONE = -1; 
	public static final int LVR_SHUTTER = 0;
	public static final int LVR_MESSAGE = 1;
	public static final int LVR_EMAIL = 2;
	public static final int LVR_FLASH_ON = 3;
	public static final int LVR_FLASH_OFF = 4;
	public static final int LVR_FLASH_AUTO = 5;
	public static final int LVR_FLASH_TORCH = 6;
	public static final int LVR_ZOOM_IN = 7;
	public static final int LVR_ZOOM_OUT = 8;
	public static final int LVR_FRONT = 9;
	public static final int LVR_BACK = 10;
	public static final int LVR_SENSOR_CHANGE = 11;
	public static final int LVR_GALLERY = 12;
	public static final int LVR_HELP = 13;
	public static final int LVR_RECORD = 14;
	
	public interface VRListener {
		public void OnResultVR(int action);
	}
	
	/**
	 * Interface fields are implicitly public static final, so this is a constant null shared by
	 * every implementation.
	 */
	public VRListener mListener = null;
	
	public abstract boolean GetCurrentOnoffState();
	public abstract boolean GetCurrentTriggerState();
	public abstract void SetVRListenner(VRListener listener);
	public abstract void ActionVR(int action);
	public abstract void StartVoiceRecognizer();
	public abstract void StopVoiceRecognizer();	
	public abstract void Release();
}
