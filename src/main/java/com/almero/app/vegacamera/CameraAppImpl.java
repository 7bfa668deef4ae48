/*
 * Holds shared services behind a lazily created singleton. Each getter builds its service on first
 * use and returns the same object afterwards. The context, looper, resolver and resources all come
 * from the static Activity set by setActivity, so it must be set before any of these or the
 * download cache are requested. onTerminate drops every cached service and the singleton itself,
 * so the next GetInstance call builds a fresh instance.
 */
package com.almero.app.vegacamera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.almero.app.vegacamera.bridge.CameraApp;
import com.almero.app.vegacamera.bridge.data.DataManager;
import com.almero.app.vegacamera.bridge.data.DownloadCache;
import com.almero.app.vegacamera.bridge.data.ImageCacheService;
import com.almero.app.vegacamera.bridge.util.ThreadPool;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.io.File;

public class CameraAppImpl implements CameraApp{
    private static final String TAG = "CameraAppImpl";
    private static final String DOWNLOAD_FOLDER = "download";
    /**
     * Byte capacity handed to DownloadCache: 64 * 1024 * 1024 = 67,108,864.
     */
    private static final long DOWNLOAD_CAPACITY = 64 * 1024 * 1024; // 64M

    private ThreadPool mThreadPool;
    private DataManager mDataManager;
    private ImageCacheService mImageCacheService;
    private DownloadCache mDownloadCache;
    /**
     * Only getImageCacheService takes this lock.
     */
    private Object mLock = new Object();
    /**
     * Volatile so that the double-checked locking in GetInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile CameraAppImpl mCameraAppImpl;
    /**
     * Static, so it survives onTerminate and is reused by the next instance until setActivity is
     * called again.
     */
    private static Activity mActivity;
    
    public static CameraAppImpl GetInstance() {
        // The outer check avoids locking once the instance exists; the inner one, inside the lock,
        // stops two threads that both saw null from each building an instance.
        if (Util.checkNull(mCameraAppImpl)) {
            synchronized (CameraAppImpl.class) {
                if (Util.checkNull(mCameraAppImpl)) {
                    mCameraAppImpl = new CameraAppImpl();
                }
            }
        }
        return mCameraAppImpl;
    }
    
    public void setActivity(Activity act) {
        mActivity = act;
    }
    
    public void onCreate() {
        if(BuildConfig.DEBUG){
            CameraLog.d(TAG, "[Camera APP] onCreate()");
        }
    }

    public void onTerminate() {
        if(BuildConfig.DEBUG){
            CameraLog.d(TAG, "[Camera APP] onTerminate()");
        }
        mDataManager = null;
        mImageCacheService = null;
        mDownloadCache = null;
        mThreadPool = null;
        mCameraAppImpl = null;
    }

    @Override
    public DataManager getDataManager() {
        if (mDataManager == null) {
            mDataManager = new DataManager(this);
            // The source map is initialised before the manager is returned to any caller.
            mDataManager.initializeSourceMap();        
        }
        return mDataManager;
    }

    @Override
    public ImageCacheService getImageCacheService() {
        synchronized (mLock) {
            if (mImageCacheService == null) {
                mImageCacheService = new ImageCacheService(
                        getAndroidContext());
            }
            return mImageCacheService;
        }
    }

    @Override
    public DownloadCache getDownloadCache() {
        if (mDownloadCache == null) {
            // The cache lives in a "download" folder under the activity's external cache
            // directory.
            File cacheDir = new File(mActivity.getExternalCacheDir(),
                    DOWNLOAD_FOLDER);
            
            if (!cacheDir.isDirectory()) {
                cacheDir.mkdirs();
            }
            
            // mkdirs can fail, or the path can already be a plain file; this second check turns
            // either case into a RuntimeException rather than passing an unusable directory to
            // DownloadCache.
            if (!cacheDir.isDirectory()) {
                throw new RuntimeException("fail to create: " + cacheDir.getAbsolutePath());
            }
            mDownloadCache = new DownloadCache(this, cacheDir, DOWNLOAD_CAPACITY);
        }
        return mDownloadCache;
    }

    @Override
    public ThreadPool getThreadPool() {
        if (mThreadPool == null) {
            mThreadPool = new ThreadPool();
        }
        return mThreadPool;
    }

    @Override
    public Context getAndroidContext() {
        // Returns the application context rather than the Activity, so long-lived services such as
        // the image cache do not keep the Activity itself.
        return mActivity.getApplicationContext();
    }

    @Override
    public Looper getMainLooper() {
        return mActivity.getMainLooper();
    }

    @Override
    public ContentResolver getContentResolver() {
        return mActivity.getContentResolver();
    }

    @Override
    public Resources getResources() {
        return mActivity.getResources();
    }

}
