package com.almero.app.vegacamera.bridge.data;

import android.content.Context;

/**
 * Holds the application context, which outlives the activity, for the cached images.
 */
public class ImageCacheService {
	private final Context mContext;

	public ImageCacheService(Context context) {
		mContext = context;
	}
}
