/*
 * Starts and stops an LED pattern for a timed shot, but only when two LED settings stored in a
 * settings content provider are both enabled. Two paths are chosen by CameraFeatures: a pattern
 * player started and stopped as a thread, or an LedManager event posted and later removed with the
 * same id 10. The context and the pattern player are static and so shared by all instances; the
 * constructor sets the context and Release stops the LED before clearing it.
 */
package com.almero.app.vegacamera.controller;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.internal.hardware.SkyLightPatternPlayer;
import com.android.internal.pantech.led.LedInfo;
import com.android.internal.pantech.led.LedManager;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.operator.ILedOperator;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class LEDContainer implements ILedOperator{

	private static final String TAG = "LEDContainer";
	
	/* LED information */
	private static Context mContext;
		
	/**
	 * Both the query in _CheckGetLEDDbValue and the insert in setValue go to this URI.
	 */
	private static final Uri CONTENT_URI = Uri.parse("content://com.almero.apps.SkySetting.SkySettingsOracle");
	private static final String AUTHORITY = "com.almero.apps.SkySetting.SkySettingsOracle";	
	private static final String KEY_NAME = "_name";
	private static final String KEY_VALUE = "_value";
	private static final String KEY_ISPROP = "_isPro";	
	private static final String LEDLightingKeyName = "LEDLighting_OnOff";
	private static final String LEDLighting_ConditionCameraNotiKeyName = "LEDLighting_ConditionCameraNoti_OnOff";
	
	private static SkyLightPatternPlayer mSkyLightTimerPlayer = null;	
	private LedManager mLedManager;
	
	private LayoutControl mLayout = null;
	
	public LEDContainer(LayoutControl layout) {
		mLayout = layout;
		mContext = mLayout.mActivity;
	}
		
	@Override
	public void SetSkyLedStart(int timer) {
		CameraLog.i(TAG, "[CameraSkyLight] setSkyLedStart");
		
		// The general LED switch is read only when the camera notification switch is enabled,
		// because && short-circuits.
		if(	_CheckGetLEDDbValue(LEDLighting_ConditionCameraNotiKeyName) &&
			_CheckGetLEDDbValue(LEDLightingKeyName)) 
		{
			if( CameraFeatures.IsSupportedLedPattern() ) {
				try {
					// NoClassDefFoundError is caught so that a missing player class only logs a
					// message instead of crashing the camera.
					mSkyLightTimerPlayer = new SkyLightPatternPlayer(mContext, new Pattern_LED(mLayout), 1);
					if (mSkyLightTimerPlayer != null) {
						mSkyLightTimerPlayer.start();
					}
				} catch (NoClassDefFoundError e) {
					CameraLog.i(TAG, "[CameraSkyLight] SetSkyLedStart : NoClassDefFoundError SkyLightPatternPlayer");
				}
			} else if( CameraFeatures.IsSupportedLedInfo() ) {
				mLedManager = (LedManager) mLayout.mActivity.getSystemService("led");
				try {
					/* on: 150 ms, color 0xFF0000 */
					int[] pattern1 = new int[2];
					// pattern2 keeps its default second element of 0, so the pattern alternates a
					// 150 ms step with the given color and a 100 ms step with 0.
					pattern1[0] = 150;
					pattern1[1] = 16711680;
					
					/* off: 100 ms */
					int[] pattern2 = new int[2];
					pattern2[0] = 100;
					
					int patternLedInfo[][] = new int[2][];
					patternLedInfo[0] = pattern1;
					patternLedInfo[1] = pattern2;
					
					if(mLedManager != null){
						// The timer value is passed through unchanged; id 10 is the one
						// SetSkyLedStop removes.
						mLedManager.postEvent(new LedInfo(10, patternLedInfo, timer ) ,
								0);
					}
					
					CameraLog.i(TAG, "[CameraSkyLight] SetSkyLedStart : LedInfo - " + timer);
					
				} catch(NoClassDefFoundError e) {
					CameraLog.i(TAG, "[CameraSkyLight] SetSkyLedStart : NoClassDefFoundError LedInfo");
				}
			}
		}
	}

	@Override
	public void SetSkyLedStop() {
		CameraLog.i(TAG, "[CameraSkyLight] setSkyLedStop");
		// Stopping follows the same feature order as starting, so only the path that was started
		// is undone.
		if( CameraFeatures.IsSupportedLedPattern() ) {
			if(mSkyLightTimerPlayer != null) {
				mSkyLightTimerPlayer.stopThread();
				mSkyLightTimerPlayer = null;
				CameraLog.i(TAG, "[CameraSkyLight] setSkyLedStop : in");
			}
		} else if( CameraFeatures.IsSupportedLedInfo() ) {
			if( mLedManager != null ) {
				mLedManager.removeEvent(10);
			}
		}
	}

	@Override
	public void Release() {
		// Must run before mContext is cleared.
		SetSkyLedStop();
		mContext = null;
	}
	
	/*===============================================
	 *  1. Access DB
	 *  Value => "0" : disabled, otherwise enabled.
	 *  On a query failure the key is stored as enabled. */
	private boolean _CheckGetLEDDbValue(String KeyName) {
		String value = null;
		String[] proj = new String[] { KEY_NAME, KEY_VALUE };
		Cursor c = null;
		boolean result = false;

		// With no context the result stays false, so the LED is not started.
		if (mContext != null) {
			String where = Util.MakeStringBuilder(KEY_NAME, "= '", KeyName, "'");
			ContentResolver cr = mContext.getContentResolver();

			try {
				c = cr.query(CONTENT_URI, proj, where, null, null);
				if (c != null) {
					// On an empty cursor the read below throws, so an absent key takes the catch
					// path and is stored as enabled.
					c.moveToFirst();
					int valIdx = c.getColumnIndexOrThrow(KEY_VALUE);
					value = c.getString(valIdx);
					c.close();
				}
			} catch (Exception e) {
				// The failed key is written back as "1" and reported as enabled; the cursor is
				// closed before returning.
				setValue(true, KeyName);
				if (c != null)
					c.close();
				return true;
			}

			CameraLog.d(TAG, "[" + TAG + "] _CheckGetLEDDbValue() : " + value);

			// A null value, including one read from a null cursor, leaves the result false.
			if (value != null) {
				try {
					result = (value.equals("0")) ? false : true;
				} catch (Exception e) {
				}
			}
		}
		return result;
	}
	
	/**
	 * Static, like mContext, which must be set before this is called.
	 */
	static void setValue(boolean isChecked, String KeyName) {		
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		
		cv.put(KEY_NAME, KeyName);		
		if(isChecked)
		{
			cv.put(KEY_VALUE, "1");
		}
		else
		{
			cv.put(KEY_VALUE, "0");
		}	
		cv.put(KEY_ISPROP, "false");		
		cr.insert(CONTENT_URI, cv);
		
		CameraLog.d(TAG,"setValue() : " + isChecked + "KeyName : " + KeyName);
	}
}
