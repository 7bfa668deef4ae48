package com.almero.app.vegacamera.bridge.data;

import com.almero.app.vegacamera.bridge.CameraApp;

import java.io.File;

/**
 * The folder, made by the caller, that downloaded items go to, and how many bytes it may hold.
 */
public class DownloadCache {
	private final CameraApp mApp;
	private final File mRoot;
	private final long mCapacity;

	public DownloadCache(CameraApp app, File root, long capacity) {
		mApp = app;
		mRoot = root;
		mCapacity = capacity;
	}
}
