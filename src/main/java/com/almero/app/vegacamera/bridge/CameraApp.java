/*
 * Gathers in one interface the getters for the data and cache services, the worker thread pool and
 * the Android context objects, so code holding only a CameraApp reaches all of them.
 */
package com.almero.app.vegacamera.bridge;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.almero.app.vegacamera.bridge.data.DataManager;
import com.almero.app.vegacamera.bridge.data.DownloadCache;
import com.almero.app.vegacamera.bridge.data.ImageCacheService;
import com.almero.app.vegacamera.bridge.util.ThreadPool;

/**
 * The process-wide services of the camera, reachable without an Activity at hand.
 */
public interface CameraApp {
	public DataManager getDataManager();
	public ImageCacheService getImageCacheService();
	public DownloadCache getDownloadCache();
	public ThreadPool getThreadPool();
	public Context getAndroidContext();
	public Looper getMainLooper();
	public ContentResolver getContentResolver();
	public Resources getResources();
}
