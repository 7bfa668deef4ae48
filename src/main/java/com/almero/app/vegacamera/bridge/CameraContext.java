/*
 * Gathers what camera code needs from its host in one interface, which CameraActivity extends:
 * Android context, main looper, resources, data manager and thread pool.
 */
package com.almero.app.vegacamera.bridge;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.almero.app.vegacamera.bridge.data.DataManager;
import com.almero.app.vegacamera.bridge.util.ThreadPool;

/**
 * A context interface for camera related activities.
 */
public interface CameraContext {
    public Context getAndroidContext();
    public Looper getMainLooper();
    public Resources getResources();
    public DataManager getDataManager();
    public ThreadPool getThreadPool();
}
