/*
 * Serializes all control of two android.hardware.Camera objects, called front and main, onto one
 * dedicated HandlerThread. Callers use the inner CameraProxy. A synchronous method closes the
 * shared ConditionVariable mSig, sends a numbered message to CameraHandler, and blocks until the
 * handler opens mSig; results and failures come back through shared fields that the caller reads
 * after the block. Asynchronous methods only send a message, and the handler returns without
 * opening mSig for them. A RuntimeException that a request does not catch itself releases both
 * cameras and clears the proxy; every later request then finds null cameras, logs, and returns.
 */
package com.almero.app.vegacamera;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.AutoFocusMoveCallback;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.FaceDetectionListener;
import android.hardware.Camera.OnZoomChangeListener;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.VendorCamera;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.io.IOException;

/**
 * Process-wide singleton that owns the two Camera objects and the thread they are driven from;
 * obtain it through instance() and bind a camera pair with newInstance before using the returned
 * proxy.
 */
public class DualCameraManager {
    private static final String TAG = "DualCameraManager";

    /**
     * Message codes for CameraHandler. Most come in front/main pairs that do the same thing on the
     * matching camera; the _ASYNC codes are exactly the ones listed in isAsyncRequest and are
     * never waited on by a caller.
     */
    private static final int RELEASE = 1;

    private static final int RECONNECT = 2;

    private static final int UNLOCK = 3;

    private static final int LOCK = 4;

    private static final int SET_FRONT_PREVIEW_TEXTURE = 5;
    private static final int SET_MAIN_PREVIEW_TEXTURE = 6;

    private static final int SET_FRONT_PREVIEW_TEXTURE_ASYNC = 7;
    private static final int SET_MAIN_PREVIEW_TEXTURE_ASYNC = 8;

    private static final int SET_FRONT_PREVIEW_DISPLAY_ASYNC = 9;
    private static final int SET_MAIN_PREVIEW_DISPLAY_ASYNC = 10;

    private static final int START_FRONT_PREVIEW = 11;
    private static final int START_MAIN_PREVIEW = 12;

    private static final int START_FRONT_PREVIEW_ASYNC = 13;
    private static final int START_MAIN_PREVIEW_ASYNC = 14;

    private static final int STOP_FRONT_PREVIEW = 15;
    private static final int STOP_MAIN_PREVIEW = 16;

    private static final int SET_FRONT_PREVIEW_CALLBACK_WITH_BUFFER = 17;
    private static final int SET_MAIN_PREVIEW_CALLBACK_WITH_BUFFER = 18;

    private static final int ADD_FRONT_CALLBACK_BUFFER = 19;
    private static final int ADD_MAIN_CALLBACK_BUFFER = 20;

    private static final int AUTO_FOCUS = 21;
    private static final int CANCEL_AUTO_FOCUS = 22;
    private static final int SET_AUTO_FOCUS_MOVE_CALLBACK = 23;

    private static final int SET_FRONT_DISPLAY_ORIENTATION = 24;
    private static final int SET_MAIN_DISPLAY_ORIENTATION = 25;

    private static final int SET_FRONT_ZOOM_CHANGE_LISTENER = 26;
    private static final int SET_MAIN_ZOOM_CHANGE_LISTENER = 27;

    private static final int SET_FRONT_FACE_DETECTION_LISTENER = 28;
    private static final int SET_MAIN_FACE_DETECTION_LISTENER = 29;

    private static final int START_FRONT_FACE_DETECTION = 30;
    private static final int START_MAIN_FACE_DETECTION = 31;

    private static final int STOP_FRONT_FACE_DETECTION = 32;
    private static final int STOP_MAIN_FACE_DETECTION = 33;

    private static final int SET_FRONT_ERROR_CALLBACK = 34;
    private static final int SET_MAIN_ERROR_CALLBACK = 35;

    private static final int SET_FRONT_PARAMETERS = 36;
    private static final int SET_MAIN_PARAMETERS = 37;

    private static final int GET_FRONT_PARAMETERS = 38;
    private static final int GET_MAIN_PARAMETERS = 39;

    private static final int SET_FRONT_PARAMETERS_ASYNC = 40;
    private static final int SET_MAIN_PARAMETERS_ASYNC = 41;

    private static final int WAIT_FOR_IDLE = 42;

    private static final int SET_FRONT_PREVIEW_CALLBACK = 43;
    private static final int SET_MAIN_PREVIEW_CALLBACK = 44;
    private static final int SET_FRONT_ONESHOTPREVIEW_CALLBACK = 45;
    private static final int SET_MAIN_ONESHOTPREVIEW_CALLBACK = 46;

    private static final int START_RECORD = 47;
    private static final int PAUSE_RECORD = 48;
    private static final int STOP_RECORD =  49;

    private static final int STOP_BURSTSHOT = 50;

    /**
     * Selects which camera the generic getParameters and setParameters use: the value 1 sends them
     * to the front camera, and any other value, including the default 0, sends them to the main
     * camera. It is read and written on the caller's thread, not on the handler thread.
     */
    private int mMainPosition = 0;

    /**
     * Handled only on the main camera, through VendorCamera rather than the Camera API.
     */
    private static final int SET_AUTOFOCUS_CALLBACK	= 51;

    /**
     * Callbacks the handler thread invokes for the recordingStart, recordingPause and
     * recordingStop requests. The listener must be set through setRecordingListener before any of
     * those requests is sent, because the handler calls it with no null check.
     */
    public static interface RecordingListener {
        public void RecordingStart();
        public void RecordingPause();
        public void RecordingStop();
    }

    /**
     * Built eagerly when the class is initialized, so the handler thread is started once and lives
     * for the rest of the process.
     */
    private static DualCameraManager sDualCameraManager = new DualCameraManager ();

    /**
     * Both cameras are written by newInstance on the caller's thread and set to null on the
     * handler thread after RELEASE or after a failed request. The handler treats either one being
     * null as having no valid cameras.
     */
    private Camera mFrontCamera;
    private Camera mMainCamera;
    /**
     * The proxy last handed out by newInstance; it is cleared together with the cameras, so a dead
     * session has no current proxy.
     */
    private CameraProxy mCameraProxy;

    /**
     * Holds the result of the preview-start and autofocus requests. It is filled on the handler
     * thread and read by the waiting caller after mSig.block returns. It is reset to null at the
     * start of each request that uses it, so an earlier failure is not thrown again.
     */
    private RuntimeException mRuntimeException;
    /**
     * Holds the last reconnect failure; when both cameras fail, the main camera's exception
     * overwrites the front camera's.
     */
    private IOException mReconnectException;
    /**
     * Shared by the front and main texture requests; only the outcome of the most recent request
     * is kept.
     */
    private IOException mSetPreviewException;

    /**
     * Bound to the looper of the thread started in the constructor, so handleMessage and posted
     * runnables run there one at a time, in the order they were sent.
     */
    private Handler mCameraHandler;
    private RecordingListener mRecordListener;

    /**
     * The single hand-off signal for every synchronous request: the caller closes it before
     * sending and then blocks on it, and the handler opens it when the request finishes. Closing
     * first matters because a ConditionVariable stays open after open(). Without the close,
     * block() would return at once from the previous request's open, and the caller would read
     * stale results.
     */
    private ConditionVariable mSig = new ConditionVariable();

    /**
     * mFrontParameters and mMainParameters hold the last result of the matching get request, or
     * null when that call threw. mParameters mirrors whichever of the two was fetched most
     * recently, and it is what the generic getParameters returns.
     */
    private Parameters mParameters;
    private Parameters mFrontParameters;
    private Parameters mMainParameters;

    public static DualCameraManager instance() {
        return sDualCameraManager;
    }

    /**
     * True for the eight fire-and-forget codes. The handler's catch block uses it to rethrow the
     * failure rather than report it, because no caller is blocked on mSig waiting for these
     * requests.
     */
    private static boolean isAsyncRequest(int what) {
        return what == SET_FRONT_PREVIEW_TEXTURE_ASYNC || what == SET_MAIN_PREVIEW_TEXTURE_ASYNC
                || what == SET_FRONT_PREVIEW_DISPLAY_ASYNC || what == SET_MAIN_PREVIEW_DISPLAY_ASYNC
                || what == START_FRONT_PREVIEW_ASYNC || what == START_MAIN_PREVIEW_ASYNC
                || what == SET_FRONT_PARAMETERS_ASYNC || what == SET_MAIN_PARAMETERS_ASYNC;
    }

    /**
     * Binds a new camera pair and returns a fresh proxy for it, or returns null without changing
     * any state when either camera is missing. The fields are assigned before the CameraProxy
     * constructor runs, because that constructor asserts both are non-null.
     */
    CameraProxy newInstance(Camera front, Camera main) {
        if (front == null || main == null) return null;

        mMainCamera = main;
        mFrontCamera = front;
        mCameraProxy = new CameraProxy();
        return mCameraProxy;
    }

    /**
     * Private so that the static instance is the only one; starts the thread whose looper the
     * handler runs on.
     */
    private DualCameraManager () {
        HandlerThread ht = new HandlerThread("Dual Camera Handler Thread");
        ht.start();

        mCameraHandler = new CameraHandler(ht.getLooper());
    }

    /**
     * Executes each request on the camera thread. For synchronous codes it ends by opening mSig so
     * the blocked caller resumes; async codes return from inside the switch before reaching that
     * point.
     */
    private class CameraHandler extends Handler {
        CameraHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // After RELEASE or a failed request both cameras are null, so every later message ends
            // here. Opening mSig keeps a blocked synchronous caller from waiting forever.
            if (mFrontCamera == null || mMainCamera == null) {
                CameraLog.e(TAG, String.format("camera is not valid. front or main"));
                mSig.open();
                return;
            }

            // Requests that catch their own exceptions (reconnect, preview texture, synchronous
            // preview start, autofocus, synchronous parameter get and set) report the failure
            // without reaching the outer catch, so the cameras stay open. Any other
            // RuntimeException falls through to the outer catch.
            try {
                switch (msg.what) {
                    case RELEASE:
                        CameraLog.d(TAG, "DualCameraManager handleMessage() RELEASE");
                        // Both cameras are released and their references dropped; from then on,
                        // every message stops at the null check above.
                        mFrontCamera.release();
                        mMainCamera.release();
                        mFrontCamera = null;
                        mMainCamera = null;
                        mCameraProxy = null;
                        break;
                    case RECONNECT:
                        // Reconnect is tried on both cameras even when the first one fails; the
                        // caller's reconnect() throws whatever value ends up stored here.
                        mReconnectException = null;
                        try {
                            mFrontCamera.reconnect();
                        } catch (IOException e) {
                            mReconnectException = e;
                        }

                        try {
                            mMainCamera.reconnect();
                        } catch (IOException e) {
                            mReconnectException = e;
                        }
                        break;
                    case UNLOCK:
                        mFrontCamera.unlock();
                        mMainCamera.unlock();
                        break;
                    case LOCK:
                        mFrontCamera.lock();
                        mMainCamera.lock();
                        break;
                    case SET_FRONT_PREVIEW_TEXTURE:
                        // Reset before the attempt so the caller sees only this request's failure.
                        // A failed texture is reported to the caller rather than tearing down both
                        // cameras.
                        mSetPreviewException = null;
                        CameraLog.d(TAG, "DualCameraManager handleMessage() SET_FRONT_PREVIEW_TEXTURE");
                        try {
                            mFrontCamera.setPreviewTexture((SurfaceTexture) msg.obj);
                        } catch (IOException e) {
                            mSetPreviewException = e;
                        }
                        break;
                    case SET_MAIN_PREVIEW_TEXTURE:
                        mSetPreviewException = null;
                        try {
                            mMainCamera.setPreviewTexture((SurfaceTexture) msg.obj);
                        } catch (IOException e) {
                            mSetPreviewException = e;
                        }
                        break;

                    // Async requests have no waiting caller, so they return without opening mSig.
                    case SET_FRONT_PREVIEW_TEXTURE_ASYNC:
                        // The IOException is wrapped so it reaches the outer catch, which releases
                        // both cameras and rethrows on this thread. The three async preview-target
                        // cases that follow work the same way.
                        try {
                            mFrontCamera.setPreviewTexture((SurfaceTexture) msg.obj);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        return;
                    case SET_MAIN_PREVIEW_TEXTURE_ASYNC:
                        try {
                            mMainCamera.setPreviewTexture((SurfaceTexture) msg.obj);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        return;

                    case SET_FRONT_PREVIEW_DISPLAY_ASYNC:
                        try {
                            mFrontCamera.setPreviewDisplay((SurfaceHolder) msg.obj);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        return;
                    case SET_MAIN_PREVIEW_DISPLAY_ASYNC:
                        try {
                            mMainCamera.setPreviewDisplay((SurfaceHolder) msg.obj);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        return;

                    case START_FRONT_PREVIEW:
                        // The exception is stored rather than thrown, so the outer catch does not
                        // release the cameras; startFrontPreview rethrows it on the caller's
                        // thread.
                        mRuntimeException = null;
                        try {
                            CameraLog.d(TAG, "DualCameraManager handleMessage() START_FRONT_PREVIEW");
                            mFrontCamera.startPreview();
                        } catch(RuntimeException e) {
                            mRuntimeException = e;
                        }
                        break;
                    case START_MAIN_PREVIEW:
                        mRuntimeException = null;
                        try {
                            CameraLog.d(TAG, "DualCameraManager handleMessage() START_MAIN_PREVIEW");
                            mMainCamera.startPreview();
                        } catch(RuntimeException e) {
                            mRuntimeException = e;
                        }
                        break;

                    case START_FRONT_PREVIEW_ASYNC:
                        // Wrapping the RuntimeException sends it to the outer catch, which
                        // releases both cameras; because this code is async, the wrapper is then
                        // rethrown from handleMessage.
                        try {
                            CameraLog.d(TAG, "DualCameraManager handleMessage() START_FRONT_PREVIEW_ASYNC");
                            mFrontCamera.startPreview();
                        } catch (RuntimeException e) {
                            throw new RuntimeException(e);
                        }
                        return;
                    case START_MAIN_PREVIEW_ASYNC:
                        try {
                            CameraLog.d(TAG, "DualCameraManager handleMessage() START_MAIN_PREVIEW_ASYNC");
                            mMainCamera.startPreview();
                        } catch (RuntimeException e) {
                            throw new RuntimeException(e);
                        }
                        return;

                    case STOP_FRONT_PREVIEW:
                        CameraLog.d(TAG, "DualCameraManager handleMessage() STOP_FRONT_PREVIEW");
                        mFrontCamera.stopPreview();
                        break;

                    case STOP_MAIN_PREVIEW:
                        CameraLog.d(TAG, "DualCameraManager handleMessage() STOP_MAIN_PREVIEW");
                        mMainCamera.stopPreview();
                        break;

                    case SET_FRONT_PREVIEW_CALLBACK_WITH_BUFFER:
                        mFrontCamera.setPreviewCallbackWithBuffer((PreviewCallback) msg.obj);
                        break;
                    case SET_MAIN_PREVIEW_CALLBACK_WITH_BUFFER:
                        mMainCamera.setPreviewCallbackWithBuffer((PreviewCallback) msg.obj);
                        break;

                    case ADD_FRONT_CALLBACK_BUFFER:
                        mFrontCamera.addCallbackBuffer((byte[]) msg.obj);
                        break;
                    case ADD_MAIN_CALLBACK_BUFFER:
                        mMainCamera.addCallbackBuffer((byte[]) msg.obj);
                        break;

                    case AUTO_FOCUS:
                        // Autofocus and its cancel act only on the main camera. As with preview
                        // start, their failures are stored for the caller.
                        mRuntimeException = null;
                        try {
                            mMainCamera.autoFocus((AutoFocusCallback) msg.obj);
                        } catch (RuntimeException e) {
                            mRuntimeException = e;
                        }
                        break;
                    case CANCEL_AUTO_FOCUS:
                        mRuntimeException = null;
                        try {
                            mMainCamera.cancelAutoFocus();
                        } catch (RuntimeException e) {
                            mRuntimeException = e;
                        }
                        break;
                    case SET_AUTO_FOCUS_MOVE_CALLBACK:
                        mMainCamera.setAutoFocusMoveCallback((AutoFocusMoveCallback) msg.obj);
                        break;

                    case SET_FRONT_DISPLAY_ORIENTATION:
                        // The degrees value travels in the message's arg1.
                        mFrontCamera.setDisplayOrientation(msg.arg1);
                        break;
                    case SET_MAIN_DISPLAY_ORIENTATION:
                        mMainCamera.setDisplayOrientation(msg.arg1);
                        break;

                    case SET_FRONT_ZOOM_CHANGE_LISTENER:
                        mFrontCamera.setZoomChangeListener((OnZoomChangeListener) msg.obj);
                        break;
                    case SET_MAIN_ZOOM_CHANGE_LISTENER:
                        mMainCamera.setZoomChangeListener((OnZoomChangeListener) msg.obj);
                        break;

                    case SET_FRONT_FACE_DETECTION_LISTENER:
                        mFrontCamera.setFaceDetectionListener((FaceDetectionListener) msg.obj);
                        break;
                    case SET_MAIN_FACE_DETECTION_LISTENER:
                        mMainCamera.setFaceDetectionListener((FaceDetectionListener) msg.obj);
                        break;

                    case START_FRONT_FACE_DETECTION:
                        mFrontCamera.startFaceDetection();
                        break;
                    case START_MAIN_FACE_DETECTION:
                        mMainCamera.startFaceDetection();
                        break;

                    case STOP_FRONT_FACE_DETECTION:
                        mFrontCamera.stopFaceDetection();
                        break;
                    case STOP_MAIN_FACE_DETECTION:
                        mMainCamera.stopFaceDetection();
                        break;

                    case SET_FRONT_ERROR_CALLBACK:
                        mFrontCamera.setErrorCallback((ErrorCallback) msg.obj);
                        break;
                    case SET_MAIN_ERROR_CALLBACK:
                        mMainCamera.setErrorCallback((ErrorCallback) msg.obj);
                        break;

                    case SET_FRONT_PARAMETERS:
                        // A rejected parameter set is logged and swallowed: the synchronous caller
                        // gets no error, and the cameras stay open.
                        try {
                            mFrontCamera.setParameters((Parameters) msg.obj);
                        } catch (RuntimeException e) {
                            CameraLog.e(TAG, "mFrontCamera.setParameters() RuntimeException e="+e.toString());
                        }
                        break;

                    case SET_MAIN_PARAMETERS:
                        try {
                        	mMainCamera.setParameters((Parameters) msg.obj);
                        } catch (RuntimeException e) {
                            CameraLog.e(TAG, "mMainCamera.setParameters() RuntimeException e="+e.toString());
                        }
                        break;

                    case SET_FRONT_PARAMETERS_ASYNC:
                        // Unlike the synchronous form, a rejected set here reaches the outer
                        // catch, which releases both cameras and rethrows on the handler thread.
                        mFrontCamera.setParameters((Parameters) msg.obj);
                        return;

                    case SET_MAIN_PARAMETERS_ASYNC:
                        mMainCamera.setParameters((Parameters) msg.obj);
                        return;

                    case GET_FRONT_PARAMETERS:
                        try {
                            // On failure the field becomes null, so the caller of
                            // getFrontParameters receives null rather than an exception.
                            mFrontParameters = mFrontCamera.getParameters();
                        } catch (RuntimeException e) {
                            CameraLog.e(TAG, "mFrontCamera.getParameters() RuntimeException e="+e.toString());
                            mFrontParameters = null;
                        }
                        // mParameters copies the fetched value so the generic getParameters can
                        // return it, whichever camera was queried.
                        mParameters = mFrontParameters;
                        break;
                    case GET_MAIN_PARAMETERS:
                        try {
                            mMainParameters = mMainCamera.getParameters();
                        } catch (RuntimeException e) {
                            CameraLog.e(TAG, "mMainCamera.getParameters() RuntimeException e="+e.toString());
                            mMainParameters = null;
                        }
                        mParameters = mMainParameters;
                        break;
                    case WAIT_FOR_IDLE:
                        // Does nothing. Because messages run in order, the caller waking up means
                        // every request sent before this one has finished.
                        break;

                    case SET_FRONT_ONESHOTPREVIEW_CALLBACK:
                            mFrontCamera.setOneShotPreviewCallback((PreviewCallback) msg.obj);
                        break;

                    case SET_MAIN_ONESHOTPREVIEW_CALLBACK:
                            mMainCamera.setOneShotPreviewCallback((PreviewCallback) msg.obj);
                        break;

                    case SET_FRONT_PREVIEW_CALLBACK:
                            mFrontCamera.setPreviewCallback((PreviewCallback) msg.obj);
                        break;

                    case SET_MAIN_PREVIEW_CALLBACK:
                       mMainCamera.setPreviewCallback((PreviewCallback) msg.obj);
                       break;

                    case START_RECORD :
                        // Runs the recording listener on the camera thread. With no listener set,
                        // the call throws, and the outer catch then releases both cameras.
                        mRecordListener.RecordingStart();
                       break;

                    case PAUSE_RECORD :
                        mRecordListener.RecordingPause();
                       break;

                    case STOP_RECORD :
                       mRecordListener.RecordingStop();
                       break;

                    case STOP_BURSTSHOT :
                    	// The value comes from arg1 and is passed unchanged together with the main
                    	// camera.
                    	VendorCamera.stopBurstShot(mMainCamera, msg.arg1);
                    	break;

                    case SET_AUTOFOCUS_CALLBACK:
                    	try {
                    		// NoSuchMethodError is an Error, not a RuntimeException, so the outer
                    		// catch would not see it. It is caught here and only logged, which
                    		// leaves the callback unset.
                    		VendorCamera.setAutoFocusCallback(mMainCamera, (AutoFocusCallback) msg.obj);
                    	}catch(java.lang.NoSuchMethodError e) {
                    		CameraLog.e(TAG, "no such method error :: setAutoFocusCallback()");
                    	}
                    	
                }
            }catch (RuntimeException e) {
                // Any other failed request releases both cameras and clears the proxy. An async
                // request's exception is rethrown on the handler thread; a synchronous request
                // goes on to mSig.open() below.
                if (msg.what != RELEASE) {
                    // Each release is guarded separately, so a failure on the front camera still
                    // lets the main camera be released; both references are cleared either way.
                    if (mFrontCamera != null) {
                        try {
                            mFrontCamera.release();
                        } catch (Exception ex) {
                            CameraLog.e(TAG, "Fail to release front camera.");
                        }
                        mFrontCamera = null;
                    }
                    if (mMainCamera != null) {
                        try {
                            mMainCamera.release();
                        } catch (Exception ex) {
                            CameraLog.e(TAG, "Fail to release main camera.");
                        }
                        mMainCamera = null;
                    }
                    mCameraProxy = null;
                }
                CameraLog.e("test", "RuntimeException "+e.toString());
                if (isAsyncRequest(msg.what)) throw e;
            }
            // Reached only by synchronous requests.
            mSig.open();
        }
    }

    /**
     * Caller-facing handle for one camera pair. Every method that waits is a close, send, block
     * sequence on mSig, so none may be called from the camera thread itself: the message would
     * queue behind the current one, and block would never return.
     */
    public class CameraProxy {
        private CameraProxy () {
            // Created only by newInstance, after both camera fields have been assigned.
            Util.Assert(mFrontCamera != null);
            Util.Assert(mMainCamera != null);
        }

        /**
         * Returns the raw Camera; calls made on it run on the caller's thread, outside the
         * handler's ordering.
         */
        public Camera getFrontCamera() {
            return mFrontCamera;
        }

        public Camera getMainCamera() {
            return mMainCamera;
        }

        /**
         * Blocks until both cameras are released; afterwards this proxy's requests reach only the
         * handler's null check and have no effect.
         */
        public void release() {
            mSig.close();
            CameraLog.d(TAG, "DualCameraManager release()");
            mCameraHandler.sendEmptyMessage(RELEASE);
            mSig.block();
        }

        /**
         * Rethrows the IOException only after the handler has tried both cameras, so a
         * front-camera failure does not stop the main camera from being reconnected.
         */
        public void reconnect() throws IOException {
            mSig.close();
            CameraLog.d(TAG, "DualCameraManager reconnect()");
            mCameraHandler.sendEmptyMessage(RECONNECT);
            mSig.block();
            if (mReconnectException != null) throw mReconnectException;
        }

        public void unlock() {
            mSig.close();
            CameraLog.d(TAG, "DualCameraManager unlock()");
            mCameraHandler.sendEmptyMessage(UNLOCK);
            mSig.block();
        }

        public void lock() {
            mSig.close();
            CameraLog.d(TAG, "DualCameraManager lock()");
            mCameraHandler.sendEmptyMessage(LOCK);
            mSig.block();
        }

        /**
         * An IOException from the camera thread is carried back through mSetPreviewException and
         * thrown here, on the caller's thread, once the block returns.
         */
        public void setFrontPreviewTexture(SurfaceTexture surfaceTexture) throws IOException {
            mSig.close();
            CameraLog.d(TAG, "DualCameraManager setFrontPreviewTexture()");
            mCameraHandler.obtainMessage(SET_FRONT_PREVIEW_TEXTURE, surfaceTexture).sendToTarget();
            mSig.block();
            if (mSetPreviewException != null) throw mSetPreviewException;
        }

        public void setMainPreviewTexture(SurfaceTexture surfaceTexture) throws IOException {
            mSig.close();
            CameraLog.d(TAG, "DualCameraManager setMainPreviewTexture()");
            mCameraHandler.obtainMessage(SET_MAIN_PREVIEW_TEXTURE, surfaceTexture).sendToTarget();
            mSig.block();
            if (mSetPreviewException != null) throw mSetPreviewException;
        }

        /**
         * Returns without waiting. A failure is not reported to this caller; instead it releases
         * both cameras on the handler thread.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void setFrontPreviewTextureAsync(SurfaceTexture surfaceTexture) {
            CameraLog.d(TAG, "DualCameraManager setFrontPreviewTextureAsync()");
            mCameraHandler.obtainMessage(SET_FRONT_PREVIEW_TEXTURE_ASYNC, surfaceTexture).sendToTarget();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void setMainPreviewTextureAsync(SurfaceTexture surfaceTexture) {
            CameraLog.d(TAG, "DualCameraManager setMainPreviewTextureAsync()");
            mCameraHandler.obtainMessage(SET_MAIN_PREVIEW_TEXTURE_ASYNC, surfaceTexture).sendToTarget();
        }

        /**
         * Follows the same fire-and-forget path as the texture variant, but uses a SurfaceHolder
         * as the preview target.
         */
        public void setFrontPreviewDisplayAsync(SurfaceHolder surfaceHolder) {
            CameraLog.d(TAG, "DualCameraManager setFrontPreviewDisplayAsync()");
            mCameraHandler.obtainMessage(SET_FRONT_PREVIEW_DISPLAY_ASYNC, surfaceHolder).sendToTarget();
        }

        public void setMainPreviewDisplayAsync(SurfaceHolder surfaceHolder) {
            CameraLog.d(TAG, "DualCameraManager setMainPreviewDisplayAsync()");
            mCameraHandler.obtainMessage(SET_MAIN_PREVIEW_DISPLAY_ASYNC, surfaceHolder).sendToTarget();
        }

        /**
         * Waits for the start to finish and rethrows its RuntimeException here; on failure the
         * cameras stay open.
         */
        public void startFrontPreview() {
            mSig.close();
            CameraLog.d(TAG, "DualCameraManager startFrontPreview()");
            mCameraHandler.sendEmptyMessage(START_FRONT_PREVIEW);
            mSig.block();
            if (mRuntimeException != null) throw mRuntimeException;
        }

        public void startMainPreview() {
            mSig.close();
            CameraLog.d(TAG, "DualCameraManager startMainPreview()");
            mCameraHandler.sendEmptyMessage(START_MAIN_PREVIEW);
            mSig.block();
            if (mRuntimeException != null) throw mRuntimeException;
        }

        /**
         * Returns at once. If startPreview fails, both cameras are released on the handler thread
         * and the exception is rethrown there.
         */
        public void startFrontPreviewAsync() {
            CameraLog.d(TAG, "DualCameraManager startFrontPreviewAsync()");
            mCameraHandler.sendEmptyMessage(START_FRONT_PREVIEW_ASYNC);
        }

        public void startMainPreviewAsync() {
            CameraLog.d(TAG, "DualCameraManager startMainPreviewAsync()");
            mCameraHandler.sendEmptyMessage(START_MAIN_PREVIEW_ASYNC);
        }

        public void stopFrontPreview() {
            mSig.close();
            CameraLog.d(TAG, "DualCameraManager stopFrontPreview()");
            mCameraHandler.sendEmptyMessage(STOP_FRONT_PREVIEW);
            mSig.block();
        }

        public void stopMainPreview() {
            mSig.close();
            CameraLog.d(TAG, "DualCameraManager stopMainPreview()");
            mCameraHandler.sendEmptyMessage(STOP_MAIN_PREVIEW);
            mSig.block();
        }

        /**
         * Registers the buffer-based preview callback on the camera thread; buffers are then
         * supplied through addFrontCallbackBuffer.
         */
        public void setFrontPreviewCallbackWithBuffer(PreviewCallback cb) {
            mSig.close();
            mCameraHandler.obtainMessage(SET_FRONT_PREVIEW_CALLBACK_WITH_BUFFER, cb).sendToTarget();
            mSig.block();
        }

        public void setMainPreviewCallbackWithBuffer(PreviewCallback cb) {
            mSig.close();
            mCameraHandler.obtainMessage(SET_MAIN_PREVIEW_CALLBACK_WITH_BUFFER, cb).sendToTarget();
            mSig.block();
        }

        /**
         * The array is handed to the camera as is; the caller waits until it has been queued.
         */
        public void addFrontCallbackBuffer(byte[] callbackBuffer) {
            mSig.close();
            mCameraHandler.obtainMessage(ADD_FRONT_CALLBACK_BUFFER, callbackBuffer).sendToTarget();
            mSig.block();
        }

        public void addMainCallbackBuffer(byte[] callbackBuffer) {
            mSig.close();
            mCameraHandler.obtainMessage(ADD_MAIN_CALLBACK_BUFFER, callbackBuffer).sendToTarget();
            mSig.block();
        }

        /**
         * Routed through VendorCamera on the main camera. On devices lacking that method the
         * handler only logs, and this method returns normally.
         */
        public void setAutoFocusCallback(AutoFocusCallback cb) throws RuntimeException {
        	mSig.close();
            mCameraHandler.obtainMessage(SET_AUTOFOCUS_CALLBACK, cb).sendToTarget();
            mSig.block();
		}

		/**
		 * Passes the callback to the main camera's autoFocus and rethrows a failure here; the
		 * callback itself fires later, from the camera.
		 */
		public void autoFocus(AutoFocusCallback cb) throws RuntimeException {
            mSig.close();
            mCameraHandler.obtainMessage(AUTO_FOCUS, cb).sendToTarget();
            mSig.block();
            if (mRuntimeException != null) throw mRuntimeException;
        }

        public void cancelAutoFocus() throws RuntimeException {
            mSig.close();
            mCameraHandler.sendEmptyMessage(CANCEL_AUTO_FOCUS);
            mSig.block();
            if (mRuntimeException != null) throw mRuntimeException;
        }

        public void setAutoFocusMoveCallback(AutoFocusMoveCallback cb) {
            mSig.close();
            mCameraHandler.obtainMessage(SET_AUTO_FOCUS_MOVE_CALLBACK, cb).sendToTarget();
            mSig.block();
        }

        /**
         * Posts a Runnable instead of a message, so handleMessage and its null check are bypassed.
         * The Runnable catches a capture RuntimeException itself and opens mSig in both outcomes,
         * so the caller is released but does not learn of the failure. Only the main camera takes
         * pictures.
         */
        public void takePicture(final ShutterCallback shutter, final PictureCallback raw,
                final PictureCallback postview, final PictureCallback jpeg) {
            mSig.close();
            mCameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mMainCamera.takePicture(shutter, raw, postview, jpeg);
                    } catch (RuntimeException e) {
                        CameraLog.e(TAG, "mMainCamera.takePicture() RuntimeException e="+e.toString());
                    }
                    mSig.open();
                }
            });
            mSig.block();
        }

        /**
         * The angle goes in arg1; the second argument is unused and set to 0.
         */
        public void setFrontDisplayOrientation(int degrees) {
            mSig.close();
            mCameraHandler.obtainMessage(SET_FRONT_DISPLAY_ORIENTATION, degrees, 0).sendToTarget();
            mSig.block();
        }

        public void setMainDisplayOrientation(int degrees) {
            mSig.close();
            mCameraHandler.obtainMessage(SET_MAIN_DISPLAY_ORIENTATION, degrees, 0).sendToTarget();
            mSig.block();
        }

        public void setFrontZoomChangeListener(OnZoomChangeListener listener) {
            mSig.close();
            mCameraHandler.obtainMessage(SET_FRONT_ZOOM_CHANGE_LISTENER, listener).sendToTarget();
            mSig.block();
        }

        public void setMainZoomChangeListener(OnZoomChangeListener listener) {
            mSig.close();
            mCameraHandler.obtainMessage(SET_MAIN_ZOOM_CHANGE_LISTENER, listener).sendToTarget();
            mSig.block();
        }

        public void setFrontFaceDetectionListener(FaceDetectionListener listener) {
            mSig.close();
            mCameraHandler.obtainMessage(SET_FRONT_FACE_DETECTION_LISTENER, listener).sendToTarget();
            mSig.block();
        }

        public void setMainFaceDetectionListener(FaceDetectionListener listener) {
            mSig.close();
            mCameraHandler.obtainMessage(SET_MAIN_FACE_DETECTION_LISTENER, listener).sendToTarget();
            mSig.block();
        }

        public void startFrontFaceDetection() {
            mSig.close();
            mCameraHandler.sendEmptyMessage(START_FRONT_FACE_DETECTION);
            mSig.block();
        }

        public void startMainFaceDetection() {
            mSig.close();
            mCameraHandler.sendEmptyMessage(START_MAIN_FACE_DETECTION);
            mSig.block();
        }

        public void stopFrontFaceDetection() {
            mSig.close();
            mCameraHandler.sendEmptyMessage(STOP_FRONT_FACE_DETECTION);
            mSig.block();
        }

        public void stopMainFaceDetection() {
            mSig.close();
            mCameraHandler.sendEmptyMessage(STOP_MAIN_FACE_DETECTION);
            mSig.block();
        }

        public void setFrontErrorCallback(ErrorCallback cb) {
            mSig.close();
            if (mCameraHandler != null)
                mCameraHandler.obtainMessage(SET_FRONT_ERROR_CALLBACK, cb).sendToTarget();
            mSig.block();
        }

        public void setMainErrorCallback(ErrorCallback cb) {
            mSig.close();
            if (mCameraHandler != null)
                mCameraHandler.obtainMessage(SET_MAIN_ERROR_CALLBACK, cb).sendToTarget();
            mSig.block();
        }

        /**
         * Applies the parameters to the camera chosen by mMainPosition; the handler only logs a
         * failure, so nothing is thrown here.
         */
        public void setParameters(Parameters params) {
            mSig.close();
            mCameraHandler.obtainMessage(
                    (mMainPosition == 1)? SET_FRONT_PARAMETERS:SET_MAIN_PARAMETERS, params).sendToTarget();
            mSig.block();
        }

		public void setFrontParameters(Parameters params) {
            mSig.close();
            mCameraHandler.obtainMessage(SET_FRONT_PARAMETERS, params).sendToTarget();
            mSig.block();
		}

		public void setMainParameters(Parameters params) {
            mSig.close();
            mCameraHandler.obtainMessage(SET_MAIN_PARAMETERS, params).sendToTarget();
            mSig.block();
		}

        /**
         * Removes any still-queued async set for the same camera first, so only the newest
         * parameters are applied when several arrive quickly. For example, three calls made before
         * the handler runs lead to a single setParameters with the third object.
         */
        public void setFrontParametersAsync(Parameters params) {
            mCameraHandler.removeMessages(SET_FRONT_PARAMETERS_ASYNC);
            mCameraHandler.obtainMessage(SET_FRONT_PARAMETERS_ASYNC, params).sendToTarget();
        }

        public void setMainParametersAsync(Parameters params) {
            mCameraHandler.removeMessages(SET_MAIN_PARAMETERS_ASYNC);
            mCameraHandler.obtainMessage(SET_MAIN_PARAMETERS_ASYNC, params).sendToTarget();
        }

        /**
         * Returns mParameters as filled by the matching get request, which is null when that
         * camera's getParameters threw.
         */
        public Parameters getParameters() {
            mSig.close();
            mCameraHandler.sendEmptyMessage((mMainPosition == 1)?GET_FRONT_PARAMETERS:GET_MAIN_PARAMETERS);
            mSig.block();
            return mParameters;
        }

        public Parameters getFrontParameters() {
            mSig.close();
            mCameraHandler.sendEmptyMessage(GET_FRONT_PARAMETERS);
            mSig.block();
            return mFrontParameters;
        }

        public Parameters getMainParameters() {
            mSig.close();
            mCameraHandler.sendEmptyMessage(GET_MAIN_PARAMETERS);
            mSig.block();
            return mMainParameters;
        }

        /**
         * Returns once every request queued before it has run.
         */
        public void waitForIdle() {
            mSig.close();
            mCameraHandler.sendEmptyMessage(WAIT_FOR_IDLE);
            mSig.block();
        }

        public void setFrontOneShotPreviewCallback(PreviewCallback cb) {
            mSig.close();
            mCameraHandler.obtainMessage(SET_FRONT_ONESHOTPREVIEW_CALLBACK,cb).sendToTarget();
            mSig.block();
        }

        public void setMainOneShotPreviewCallback(PreviewCallback cb) {
            mSig.close();
                mCameraHandler.obtainMessage(SET_MAIN_ONESHOTPREVIEW_CALLBACK,cb).sendToTarget();
            mSig.block();
        }

        public void setFrontPreviewCallback(PreviewCallback cb) {
            mSig.close();
            mCameraHandler.obtainMessage(SET_FRONT_PREVIEW_CALLBACK,cb).sendToTarget();
            mSig.block();
        }

        public void setMainPreviewCallback(PreviewCallback cb) {
            mSig.close();
                mCameraHandler.obtainMessage(SET_MAIN_PREVIEW_CALLBACK,cb).sendToTarget();
            mSig.block();
        }

        public void startSmoothZoom(int zoomvalue) {
            return;
        }

        public void stopSmoothZoom() {
            return;
        }


        /**
         * Stored directly from the caller's thread; the record requests below read it on the
         * handler thread.
         */
        public void setRecordingListener(RecordingListener listener) {
            mRecordListener = listener;
        }

        /**
         * Blocks until the listener's RecordingStart has returned on the camera thread.
         */
        public void recordingStart() {
            mSig.close();
             mCameraHandler.sendEmptyMessage(START_RECORD);
            mSig.block();
        }

        public void recordingStop() {
            mSig.close();
            mCameraHandler.sendEmptyMessage(STOP_RECORD);
            mSig.block();
        }

        public void recordingPause() {
            mSig.close();
            mCameraHandler.sendEmptyMessage(PAUSE_RECORD);
            mSig.block();
        }


        /**
         * Blocks until the main camera's burst stop has been issued; val is passed through as
         * arg1.
         */
        public void stopBurstShot (int val) {
        	mSig.close();
            mCameraHandler.obtainMessage(STOP_BURSTSHOT,val, 0).sendToTarget();
            mSig.block();
        }


        public int getMainPosition() {
            return mMainPosition;
        }

        /**
         * Changes which camera the generic parameter calls target, starting with the next call; it
         * does not touch either camera.
         */
        public void setMainPosition(int mainPosition) {
            mMainPosition = mainPosition;
        }

    }
}
