/*
 * Wraps android.util.Log behind one switch: each level method forwards its tag and message only
 * when LOG_ON is true. With LOG_ON set to false as shown, every call does nothing.
 */
package com.almero.app.vegacamera.picbest.util;

import android.util.Log;

public class ArcLog {
	// Log will be show if LOG_ON is true.
	public static final boolean LOG_ON = false;
	public static final String TAG_PICTURESBEST = "PicturesBest";
	public static final String TAG_THREAD = "thread: ";
	public static final String TAG_COMMA = ", ";
	
	public static void v (String tag, String msg)
	{
		if (LOG_ON)
			Log.v (tag, msg);
	}
	
	public static void e (String tag, String msg)
	{
		if (LOG_ON)
			Log.e (tag, msg);
	}
	
	public static void d (String tag, String msg)
	{
		if (LOG_ON)
			Log.d (tag, msg);
	}
	
	public static void i (String tag, String msg)
	{
		if (LOG_ON)
			Log.i (tag, msg);
	}
	
	public static void w (String tag, String msg)
	{
		if (LOG_ON)
			Log.w (tag, msg);
	}
}
