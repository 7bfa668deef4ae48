package com.almero.app.vegacamera.controller;

import android.content.ContentResolver;

import com.almero.app.vegacamera.util.Util;

/**
 * Carries the thumbnail over a module change, so the next module shows it without a media-store
 * query. It is handed over once.
 */
public class ThumbnailHolder {
	private static Thumbnail sLastThumbnail;

	public static synchronized void keep(Thumbnail t) {
		sLastThumbnail = t;
	}

	/**
	 * null when none is kept, or when its picture has been deleted meanwhile.
	 */
	public static synchronized Thumbnail getLastThumbnail(ContentResolver resolver) {
		Thumbnail t = sLastThumbnail;
		sLastThumbnail = null;
		if (t != null && Util.IsUriValid(t.GetUri(), resolver)) return t;
		return null;
	}
}
