package com.almero.app.vegacamera.bridge.util;

import android.os.Environment;

public class MediaSetUtils {
	/**
	 * Bucket of DCIM/Camera on the primary storage, where pictures go unless the user picks
	 * another storage.
	 */
	public static final int CAMERA_BUCKET_ID = GalleryUtils.getBucketId(
			Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DCIM + "/Camera");
}
