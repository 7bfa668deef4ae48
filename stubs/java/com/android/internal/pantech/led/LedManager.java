/*
 * Stand-in for the phone firmware's LED service client (com.android.internal.pantech.led
 * .LedManager, system service "led"). It accepts the events it is asked to play and keeps them
 * until they are removed; the host has no notification LED to light.
 */
package com.android.internal.pantech.led;

import android.util.SparseArray;

public class LedManager {

	private final SparseArray<LedInfo> mEvents = new SparseArray<LedInfo>();

	public void postEvent(LedInfo info, int priority) {
		mEvents.put(info.mEventId, info);
	}

	public void removeEvent(int eventId) {
		mEvents.remove(eventId);
	}
}
