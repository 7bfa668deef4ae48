/*
 * Stand-in for the phone firmware's LED event (com.android.internal.pantech.led.LedInfo): an event
 * id, its on/off steps ({duration ms, color} each) and how long it plays.
 */
package com.android.internal.pantech.led;

public class LedInfo {

	public final int mEventId;
	public final int[][] mPattern;
	public final int mDuration;

	public LedInfo(int eventId, int[][] pattern, int duration) {
		mEventId = eventId;
		mPattern = pattern;
		mDuration = duration;
	}
}
