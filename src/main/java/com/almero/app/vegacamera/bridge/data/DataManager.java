package com.almero.app.vegacamera.bridge.data;

import android.net.Uri;
import android.provider.MediaStore;

import com.almero.app.vegacamera.bridge.CameraApp;

import java.util.HashMap;

/**
 * Maps the prefix of the media paths the camera hands to PhotoPage ("/local/all/<bucket id>") to
 * the store that holds those items.
 */
public class DataManager {
	private final CameraApp mApp;
	private final HashMap<String, Uri> mSourceMap = new HashMap<String, Uri>();

	public DataManager(CameraApp app) {
		mApp = app;
	}

	/**
	 * Only the device's own media ("local") is a source here.
	 */
	public synchronized void initializeSourceMap() {
		mSourceMap.put("local", MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL));
	}
}
