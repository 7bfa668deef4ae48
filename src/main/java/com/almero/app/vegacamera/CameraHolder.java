/*
 * Single process-wide owner of the one open camera device, built on a dedicated handler thread.
 * open and openSecond either reuse the held device, reconnecting it and restoring saved
 * parameters, or release it and open the requested camera id. keep and release work as a pair:
 * after keep, a release within the next three seconds only stops preview and posts a delayed
 * message. That message finishes the release unless the camera is opened again first. Public state
 * changes are synchronized on the holder, and the handler takes the same lock.
 */
package com.almero.app.vegacamera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.almero.app.vegacamera.hardware.CameraAppCrashException;
import com.almero.app.vegacamera.hardware.CameraHardwareException;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.io.IOException;

public class CameraHolder {
	private static final String TAG = "CameraHolder";
    /**
     * Message code that the handler thread receives when a delayed release falls due.
     */
    private static final int RELEASE_CAMERA = 1;

    /**
     * Static, so it must be set before the constructor runs; injectMockCamera sets it and then
     * builds a new holder.
     */
    private static android.hardware.Camera.CameraInfo[] mMockCameraInfo = null;

    private static CameraHolder sHolder;

    private final Handler mHandler;

    // We store the camera parameters when we actually open the device,
    // so we can restore them in the subsequent open() requests by the user.
    private android.hardware.Camera.Parameters mParameters;

    private CameraManager.CameraProxy mDevice;
    /**
     * Wall-clock time in milliseconds before which release only stops preview; 0 means no keep
     * window.
     */
    private long mKeepBeforeTime;
    /**
     * True between a successful open and the next release; tryOpen and the delayed release both
     * check it.
     */
    private boolean mCameraOpened;

    private final int mNumberOfCameras;
    /**
     * -1 means no device is held; set when a device is opened and reset when it is released or
     * replaced.
     */
    private int mCameraId = -1;
    private int mBackCameraId = -1;
    private int mFrontCameraId = -1;
    private final android.hardware.Camera.CameraInfo[] mInfo;

    private class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RELEASE_CAMERA: {
                    synchronized (CameraHolder.this) {
                        // Checks again under the holder's lock, because open may have run after
                        // the message was posted; in that case the device stays open.
                        if (!mCameraOpened) release();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Creates the handler thread and then reads camera info, from the mock array if one was
     * injected or from the platform otherwise.
     */
    private CameraHolder() {
        HandlerThread ht = new HandlerThread("CameraHolder");
        ht.start();
        mHandler = new MyHandler(ht.getLooper());
        if (mMockCameraInfo != null) {
            mNumberOfCameras = mMockCameraInfo.length;
            mInfo = mMockCameraInfo;
        } else {
            mNumberOfCameras = android.hardware.Camera.getNumberOfCameras();
            mInfo = new android.hardware.Camera.CameraInfo[mNumberOfCameras];
            for (int i = 0; i < mNumberOfCameras; i++) {
                mInfo[i] = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(i, mInfo[i]);
            }
        }
        // Records the first back-facing and first front-facing index; either stays -1 when no
        // camera of that facing exists.
        for (int i = 0; i < mNumberOfCameras; i++) {
            if(mBackCameraId == -1 && mInfo[i].facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                mBackCameraId = i;
            } else if(mFrontCameraId == -1 && mInfo[i].facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mFrontCameraId = i;
            }
        }
    }

    /**
     * Creates the holder lazily on first call; synchronized so that concurrent first calls build
     * only one.
     */
    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    /**
     * Replaces the singleton unconditionally, so a holder obtained earlier keeps its old camera
     * info.
     */
    public static void injectMockCamera(android.hardware.Camera.CameraInfo[] info,
            CameraManager.CameraProxy[] camera) {
        mMockCameraInfo = info;
        sHolder = new CameraHolder();
    }

    public int getNumberOfCameras() {
        return mNumberOfCameras;
    }

    public android.hardware.Camera.CameraInfo[] getCameraInfo() {
        return mInfo;
    }

    /**
     * Returns the device for cameraId, reusing the held one when the id matches.
     */
    public synchronized CameraManager.CameraProxy open(int cameraId) throws CameraHardwareException, CameraAppCrashException {
        // An id past the last camera falls back to 0; with two cameras, id 5 opens camera 0.
        if (cameraId > mNumberOfCameras - 1) {
            cameraId = 0;
        }

        // Holding a different camera means it must be released before the new one opens.
        if(mDevice != null && mCameraId != cameraId) {
            mDevice.release();
            mDevice = null;
            mCameraId = -1;
        }
        
        if (mDevice == null) {
            try {
                // Wait up to 10 times for the camera service to become idle before opening
                for(int i = 0; i < 10; i++) {
                    try {
                        // Keeps only the low four bits of the vendor status; any nonzero value
                        // counts as busy. With ten tries and 100 ms sleeps, the wait lasts about
                        // one second.
                        int isRunning = android.hardware.VendorCamera.isRunning() & 0x0F;
                        CameraLog.d(TAG, "camera open check isRunning = " + isRunning + " loop count = " + i);
                        
                        if(isRunning == 0) {
                            CameraLog.w(TAG, "open camera id is " + cameraId);
                            mDevice = CameraManager.instance().cameraOpen(cameraId);
                            mCameraId = cameraId;
                            break;
                        }
                        Thread.sleep(100);
                    } catch(java.lang.NoSuchMethodError e) {
                        mDevice = CameraManager.instance().cameraOpen(cameraId);
                        mCameraId = cameraId;
                        break;
                    } catch(InterruptedException e2) {
                    }
                }
                
                // The idle wait ran out, so the camera opens anyway; a RuntimeException here
                // becomes CameraAppCrashException instead of CameraHardwareException.
                if(mDevice == null) {
                    try {
                        CameraLog.e(TAG, "open camera forced");
                        mDevice = CameraManager.instance().cameraOpen(cameraId);
                        mCameraId = cameraId;
                    } catch (RuntimeException e2){
                        throw new CameraAppCrashException(e2);
                    }
                }
            } catch (RuntimeException e) {
                CameraLog.e(TAG, "fail to connect Camera", e);
                throw new CameraHardwareException(e);
            }
            // Saves the freshly opened device's parameters for a later reconnect on the same id.
            mParameters = mDevice.getParameters();
        } else {
            try {
                mDevice.reconnect();
            } catch (IOException e) {
                CameraLog.e(TAG, "reconnect failed.");
                throw new CameraHardwareException(e);
            }
            mDevice.setParameters(mParameters);
        }
        mCameraOpened = true;
        // Cancels any pending delayed release and clears the keep window, since the camera is in
        // use again.
        mHandler.removeMessages(RELEASE_CAMERA);
        mKeepBeforeTime = 0;
        return mDevice;
    }

    /**
     * Same reuse and switch rules as open, but it opens through cameraOpenSecond right away, with
     * no idle wait.
     */
    public synchronized CameraManager.CameraProxy openSecond(int cameraId) throws CameraHardwareException {
        if (cameraId > mNumberOfCameras - 1) {
            cameraId = 0;
        }

        if(mDevice != null && mCameraId != cameraId) {
            mDevice.release();
            mDevice = null;
            mCameraId = -1;
        }

        if (mDevice == null) {
            try {
                CameraLog.e(TAG, "open camera forced");
                mDevice = CameraManager.instance().cameraOpenSecond(cameraId);
                mCameraId = cameraId;
            } catch (RuntimeException e) {
                CameraLog.e(TAG, "fail to connect Camera", e);
                throw new CameraHardwareException(e);
            }
            mParameters = mDevice.getParameters();
        } else {
            try {
                mDevice.reconnect();
            } catch (IOException e) {
                CameraLog.e(TAG, "reconnect failed.");
                throw new CameraHardwareException(e);
            }
            mDevice.setParameters(mParameters);
        }
        mCameraOpened = true;
        mHandler.removeMessages(RELEASE_CAMERA);
        mKeepBeforeTime = 0;
        return mDevice;
    }

    /**
     * Returns null without opening anything when the camera is already marked open; otherwise it
     * behaves like open.
     */
    public synchronized CameraManager.CameraProxy tryOpen(int cameraId)
            throws CameraAppCrashException, CameraHardwareException{
        
        try {
            return !mCameraOpened ? open(cameraId) : null;
        } catch (CameraHardwareException e) {
            CameraLog.d(TAG, "[CameraHolder] tryOpen hardware exception");
            throw new CameraHardwareException(e);
        } catch (CameraAppCrashException e) {
            CameraLog.d(TAG, "[CameraHolder] tryOpen camera app crash exception");
            throw new CameraAppCrashException(e);
        }
    }

    /**
     * Requires a held device. Inside a keep window it stops preview only once, then posts
     * RELEASE_CAMERA for the time remaining. For example, keep at t=1000 sets 4000; release at
     * t=2500 posts the message with a 1500 ms delay, and the handler's call at t=4000 falls
     * through to the full release below.
     */
    public synchronized void release() {
        Util.Assert(mDevice != null);
        long now = System.currentTimeMillis();
        if (now < mKeepBeforeTime) {
            if (mCameraOpened) {
                mCameraOpened = false;
                mDevice.stopPreview();
            }
            mHandler.sendEmptyMessageDelayed(
                    RELEASE_CAMERA, mKeepBeforeTime - now);
            return;
        }
        mCameraOpened = false;
        mDevice.release();
        mDevice = null;
        mParameters = null;
        mCameraId = -1;
    }

    /**
     * Starts a window during which release keeps the device so that a quick reopen can reconnect
     * to it; the next open resets this window to 0.
     */
    public synchronized void keep() {
        //keep the camera instance for a few seconds
        final int KEEP_CAMERA_TIMEOUT = 3000; // ms
        mKeepBeforeTime = System.currentTimeMillis() + KEEP_CAMERA_TIMEOUT;
    }

    public int getBackCameraId() {
        return mBackCameraId;
    }

    public int getFrontCameraId() {
        return mFrontCameraId;
    }
}
