/*
 * Contract for sending camera operations and parameters. Operations are int codes from the
 * constants below, passed to SetOperHandler alone, with an int, or with a boolean. Parameters go
 * through SetParameter, keyed by a long or a String with an int or String value.
 * SetUpdateParameter and SetFocusOperHandler are separate entry points. All codes are distinct,
 * but the numbering has gaps: 8, 17 to 20, 23 and 28 to 30 are unassigned, so check both ranges
 * before adding a code.
 */
package com.almero.app.vegacamera.operator;

public interface IOperInterface {
	/**
	 * Still-capture codes run 1 to 7, covering normal, burst, long-press, division and best-shot
	 * captures and their cancels.
	 */
	public static final int NORMAL_TAKE_PICTURE						= 1;
	public static final int BURST_TAKE_PICTURE						= 2;
	public static final int BURST_CANCEL_TAKE_PICTURE					= 3;
	public static final int LONGPRESSD_CANCEL_TAKE_PICTURE				= 4;
	public static final int LONGPRESSD_TAKE_PICTURE					= 5;
	public static final int DIVISION_TAKE_PICTURE						= 6;
	public static final int BESTSHOT_TAKE_PICTURE						= 7;
	/**
	 * Preview start and stop are 9 and 10; code 24 forces preview start before parameters are set.
	 */
	public static final int START_PREVIEW							= 9; 
	public static final int STOP_PREVIEW								= 10;
	
	/**
	 * Video codes run 11 to 16 and effects codes 25 to 27, each group covering operate, record,
	 * stop and related steps.
	 */
	public static final int VIDEO_OPER								= 11;
	public static final int VIDEO_RECORDING_OPER						= 12;
	public static final int VIDEO_RECORD_STOP_OPER					= 13;
	public static final int VIDEO_RECORD_CANCEL_OPER					= 14;
	public static final int VIDEO_RECORD_CAPTURE						= 15;	
	public static final int VIDEO_RECORD_PAUSE_OPER					= 16;
	/**
	 * Panorama capture start and stop are 21 and 22.
	 */
	public static final int PANORAMA_START_CAPTURE					= 21;
	public static final int PANORAMA_STOP_CAPTURE						= 22;
	public static final int FORCE_PREVIEW_START_BEFORE_SET			= 24;
	public static final int EFFECTS_OPER								= 25;
	public static final int EFFECTS_RECORDING_OPER					= 26;
	public static final int EFFECTS_RECORD_STOP_OPER					= 27;
	/**
	 * Focus and face detection codes are 31 to 34; 41 toggles auto focus.
	 */
	public static final int AUTO_FOCUS								= 31;
	public static final int CANCEL_AUTO_FOCUS						= 32;
	public static final int START_FACE_DETECTION						= 33;
	public static final int STOP_FACE_DETECTION						= 34;
	/**
	 * Zoom codes 35 to 39 and 49 to 50 cover smooth zoom, direct change, and voice or key steps in
	 * and out.
	 */
	public static final int SET_SMOOTH_ZOOM_START						= 35;
	public static final int SET_SMOOTH_ZOOM_STOP						= 36;
	public static final int SET_CHAGNE_ZOOM							= 37;
	public static final int SET_CHAGNE_ZOOM_OUT_BY_VOICE			= 38;
	public static final int SET_CHAGNE_ZOOM_IN_BY_VOICE				= 39;
	public static final int SET_CHAGNE_COLOR_POINT					= 40;
	public static final int AUTO_FOCUS_TOGGLE						= 41;
	public static final int SET_BEAUTY_SMOOTH_LEVEL   = 42;
	/**
	 * Dual-frame codes run 43 to 47, with popup close at 53.
	 */
	public static final int SET_DUAL_FRAMES_VALUE					= 43;	// Dual frames value
	public static final int SET_DUAL_ONOFF							= 44;	// checking Dual frames enable
	public static final int SET_DUAL_POPUP_ON							= 45;	// to open popup
	public static final int SET_DUAL_ORIENTATION					= 46;	// to change popup orientation
	public static final int SET_DUAL_SWITCH							= 47;
	public static final int SET_CHANGE_BRIGHT						= 48;
	public static final int SET_CHAGNE_ZOOM_IN_BY_KEY				= 49;
	public static final int SET_CHAGNE_ZOOM_OUT_BY_KEY				= 50;
	public static final int SET_CHAGNE_MANUAL_FOCUS				= 51;
	public static final int SET_CHAGNE_OIS							= 52;
	public static final int SET_DUAL_POPUP_OFF						= 53;

	
	
	/**
	 * Overloads differ only in the extra argument, so the code alone selects the operation.
	 */
	public void SetOperHandler(int msgType);
	public void SetParameter(long paramType);
	public void SetParameter(long key, int value);
	public void SetParameter(String paramType, int value);
	
	public void SetParameter(String paramType, String paramValue);
	
	public void SetUpdateParameter(long paramType);
	public void SetOperHandler(int msgType, int value);
	public void SetOperHandler(int msgType, boolean isValue);
	public void SetFocusOperHandler(int msgType);
	
}
