package com.almero.app.vegacamera.bridge.common;

import android.os.Build;

/**
 * Which framework features the device has, read once so the modes can branch on plain flags.
 * The vendor's own additions are off on a standard framework.
 */
public class ApiHelper {
	public static final boolean HAS_SURFACE_TEXTURE =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	public static final boolean HAS_CAMERA_FOCUS_AREA =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

	public static final boolean HAS_CAMERA_METERING_AREA =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

	public static final boolean HAS_FACE_DETECTION =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

	public static final boolean HAS_GET_CAMERA_DISABLED =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

	public static final boolean HAS_AUTO_FOCUS_MOVE_CALLBACK =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

	public static final boolean HAS_MEDIA_COLUMNS_WIDTH_AND_HEIGHT =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

	public static final boolean HAS_FLAG_KITKAT =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	/**
	 * Low-light-shot notices come from the vendor's camera HAL only.
	 */
	public static final boolean HAS_LLSNOTIFICATION = true;
}
