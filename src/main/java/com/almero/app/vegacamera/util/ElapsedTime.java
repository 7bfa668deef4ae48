package com.almero.app.vegacamera.util;

import android.os.SystemClock;

/**
 * Stopwatch of a camera module's start-up. It counts on the clock that keeps running in deep
 * sleep and ignores changes of the wall clock.
 */
public class ElapsedTime {
	private long lStartTime = 0;

	public void start() {
		lStartTime = SystemClock.elapsedRealtime();
	}
}
