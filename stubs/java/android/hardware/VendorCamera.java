/*
 * Stand-in for the phone firmware's additions to android.hardware.Camera (isRunning, openAOT,
 * openSecond, releaseAOT, stopBurstShot, setAutoFocusCallback, setLLSNotifyCallback,
 * Camera.LLSNotifyCallback and Camera.Parameters.getSupportedHfrSizes), done with the standard
 * camera APIs.
 */
package android.hardware;

import android.app.ActivityThread;
import android.hardware.camera2.CameraManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class VendorCamera {

	/** Camera ids that the camera service reports as held open by some client. */
	private static final Set<String> sOpenIds = new HashSet<String>();
	private static boolean bWatching;

	/** Low-light-shot notices of the firmware's camera HAL. */
	public interface LLSNotifyCallback {
		void onLLSNotify(boolean poweroff_ITT, Camera camera);
		void onLLSNotify(int status, Camera camera);
	}

	private VendorCamera() {
	}

	/**
	 * Non-zero (1) while any client holds a camera open, 0 when the camera service is idle. The
	 * service's availability reports are watched from the first call on, so that first call sees
	 * every camera as idle.
	 */
	public static int isRunning() {
		synchronized (sOpenIds) {
			if (!bWatching) {
				bWatching = true;
				CameraManager cm = (CameraManager) ActivityThread.currentApplication()
						.getSystemService(android.content.Context.CAMERA_SERVICE);
				cm.registerAvailabilityCallback(Runnable::run, new CameraManager.AvailabilityCallback() {
					@Override
					public void onCameraAvailable(String cameraId) {
						synchronized (sOpenIds) { sOpenIds.remove(cameraId); }
					}

					@Override
					public void onCameraUnavailable(String cameraId) {
						synchronized (sOpenIds) { sOpenIds.add(cameraId); }
					}
				});
			}
			return sOpenIds.isEmpty() ? 0 : 1;
		}
	}

	/** The always-on-top window's camera is an ordinary camera here. */
	public static Camera openAOT(int cameraId) {
		return Camera.open(cameraId);
	}

	/** The second camera of a dual shot is an ordinary camera here. */
	public static Camera openSecond(int cameraId) {
		return Camera.open(cameraId);
	}

	public static void releaseAOT(Camera camera) {
		camera.release();
	}

	/** A standard camera takes one frame per takePicture, so there is no burst left to stop. */
	public static void stopBurstShot(Camera camera, int count) {
	}

	/**
	 * The firmware hands the results of its own focusing to this callback. A standard camera
	 * reports focus only to the callback given to autoFocus, so one focus run is asked for here.
	 */
	public static void setAutoFocusCallback(Camera camera, Camera.AutoFocusCallback cb) {
		if (cb != null) {
			camera.autoFocus(cb);
		}
	}

	/** A standard camera HAL sends no low-light-shot notices. */
	public static void setLLSNotifyCallback(Camera camera, LLSNotifyCallback cb) {
	}

	/** The "hfr-size-values" list, parsed as the standard size getters parse theirs; null if unset. */
	public static List<Camera.Size> getSupportedHfrSizes(Camera.Parameters p) {
		String sizes = p.get("hfr-size-values");
		if (sizes == null) return null;
		Camera.Parameters q = Camera.getEmptyParameters();
		q.set("preview-size-values", sizes);
		return q.getSupportedPreviewSizes();
	}
}
