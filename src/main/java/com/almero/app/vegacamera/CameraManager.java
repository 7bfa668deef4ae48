package com.almero.app.vegacamera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.AutoFocusMoveCallback;
import android.hardware.Camera.FaceDetectionListener;
import android.hardware.Camera.OnZoomChangeListener;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.VendorCamera;
import android.view.SurfaceHolder;

import com.almero.app.vegacamera.callback.CameraErrorCb;
import com.almero.app.vegacamera.util.CameraLog;

import java.io.IOException;

/**
 * Opens the camera devices and wraps each in a CameraProxy, the one handle the modes drive a
 * device through. Unlike DualCameraManager there is no camera thread: every call goes straight to
 * the wrapped Camera on the caller's thread, so the "Async" calls also run at once and their
 * failures reach the caller.
 */
public class CameraManager {
	private static final String TAG = "CameraManager";

	private static final CameraManager sCameraManager = new CameraManager();

	/**
	 * The recorder's steps. The proxy calls them on the thread that asked for the step, after the
	 * camera has been unlocked for the MediaRecorder.
	 */
	public interface RecordingListener {
		public void RecordingStart();
		public void RecordingPause();
		public void RecordingStop();
	}

	private CameraManager() {
	}

	public static CameraManager instance() {
		return sCameraManager;
	}

	/**
	 * Throws the RuntimeException of Camera.open when the device cannot be had, which CameraHolder
	 * reports as a hardware failure.
	 */
	public CameraProxy cameraOpen(int cameraId) {
		CameraLog.d(TAG, "cameraOpen " + cameraId);
		return new CameraProxy(Camera.open(cameraId));
	}

	/**
	 * Opens the second device of a dual shot, which the firmware opens beside the first.
	 */
	public CameraProxy cameraOpenSecond(int cameraId) {
		CameraLog.d(TAG, "cameraOpenSecond " + cameraId);
		return new CameraProxy(VendorCamera.openSecond(cameraId));
	}

	public class CameraProxy {
		private final Camera mCamera;
		private RecordingListener mRecordingListener;

		private CameraProxy(Camera camera) {
			mCamera = camera;
		}

		/**
		 * For the MediaRecorder and the effects graph, which need the Camera itself.
		 */
		public Camera getCamera() {
			return mCamera;
		}

		public void release() {
			mCamera.release();
		}

		public void reconnect() throws IOException {
			mCamera.reconnect();
		}

		public void unlock() {
			mCamera.unlock();
		}

		public Parameters getParameters() {
			return mCamera.getParameters();
		}

		public void setParameters(Parameters params) {
			mCamera.setParameters(params);
		}

		public void setPreviewTexture(SurfaceTexture surfaceTexture) throws IOException {
			mCamera.setPreviewTexture(surfaceTexture);
		}

		public void setPreviewTextureAsync(SurfaceTexture surfaceTexture) {
			try {
				mCamera.setPreviewTexture(surfaceTexture);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		public void setPreviewDisplayAsync(SurfaceHolder surfaceHolder) {
			try {
				mCamera.setPreviewDisplay(surfaceHolder);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		public void startPreview() {
			mCamera.startPreview();
		}

		public void startPreviewAsync() {
			mCamera.startPreview();
		}

		public void stopPreview() {
			mCamera.stopPreview();
		}

		public void setDisplayOrientation(int degrees) {
			mCamera.setDisplayOrientation(degrees);
		}

		public void setPreviewCallback(PreviewCallback cb) {
			mCamera.setPreviewCallback(cb);
		}

		public void setOneShotPreviewCallback(PreviewCallback cb) {
			mCamera.setOneShotPreviewCallback(cb);
		}

		public void setPreviewCallbackWithBuffer(PreviewCallback cb) {
			mCamera.setPreviewCallbackWithBuffer(cb);
		}

		public void autoFocus(AutoFocusCallback cb) {
			mCamera.autoFocus(cb);
		}

		public void cancelAutoFocus() {
			mCamera.cancelAutoFocus();
		}

		/**
		 * Registers the callback for focus results that the device reports without an autoFocus
		 * call; cancelAutoFocus drops it, so the modes set it again after a cancel.
		 */
		public void setAutoFocusCallback(AutoFocusCallback cb) {
			VendorCamera.setAutoFocusCallback(mCamera, cb);
		}

		public void setAutoFocusMoveCallback(AutoFocusMoveCallback cb) {
			mCamera.setAutoFocusMoveCallback(cb);
		}

		public void setErrorCallback(CameraErrorCb cb) {
			mCamera.setErrorCallback(cb);
		}

		public void setFaceDetectionListener(FaceDetectionListener listener) {
			mCamera.setFaceDetectionListener(listener);
		}

		public void startFaceDetection() {
			mCamera.startFaceDetection();
		}

		public void stopFaceDetection() {
			mCamera.stopFaceDetection();
		}

		public void setZoomChangeListener(OnZoomChangeListener listener) {
			mCamera.setZoomChangeListener(listener);
		}

		public void startSmoothZoom(int value) {
			mCamera.startSmoothZoom(value);
		}

		public void stopSmoothZoom() {
			mCamera.stopSmoothZoom();
		}

		public void setLLSNotifyCallback(VendorCamera.LLSNotifyCallback cb) {
			VendorCamera.setLLSNotifyCallback(mCamera, cb);
		}

		/**
		 * A standard camera has no long-shot mode to switch: each takePicture gives one frame,
		 * and a burst is as many takePicture calls.
		 */
		public void setLongShot(boolean enable) {
			CameraLog.d(TAG, "setLongShot " + enable);
		}

		/**
		 * count is the number of frames that have shuttered, so the device stops after those.
		 */
		public void stopBurstShot(int count) {
			VendorCamera.stopBurstShot(mCamera, count);
		}

		public void takePicture(ShutterCallback shutter, PictureCallback raw,
				PictureCallback postview, PictureCallback jpeg) {
			mCamera.takePicture(shutter, raw, postview, jpeg);
		}

		/**
		 * Set before recordingStart; the recording calls only report to it, the recorder itself
		 * belongs to the listener.
		 */
		public void setRecordingListener(RecordingListener listener) {
			mRecordingListener = listener;
		}

		public void recordingStart() {
			mRecordingListener.RecordingStart();
		}

		public void recordingPause() {
			mRecordingListener.RecordingPause();
		}

		public void recordingStop() {
			mRecordingListener.RecordingStop();
		}
	}
}
