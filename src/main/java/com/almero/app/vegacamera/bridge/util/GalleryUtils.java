package com.almero.app.vegacamera.bridge.util;

public class GalleryUtils {
	/**
	 * The media store's bucket id of a folder: the hash of its lower-case path, so it can be
	 * worked out without a query.
	 */
	public static int getBucketId(String path) {
		return path.toLowerCase().hashCode();
	}
}
