package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.util.Storage;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * Taking a picture in photo mode: the shutter button, the host camera's JPEG, the saved file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi", shadows = PhotoCaptureTest.ShadowJpegCamera.class)
public class PhotoCaptureTest {

	/** The host's camera, which answers a shot with a real JPEG of a red picture. */
	@Implements(android.hardware.Camera.class)
	public static class ShadowJpegCamera extends ShadowCamera {
		@RealObject private android.hardware.Camera mCamera;

		@Implementation
		protected void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback postview,
				PictureCallback jpeg) {
			Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.RED);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
			if (shutter != null) shutter.onShutter();
			if (jpeg != null) jpeg.onPictureTaken(out.toByteArray(), mCamera);
		}
	}

	@Test
	public void shutterSavesTheCamerasPicture() throws Exception {
		ActivityController<Camera> controller = CameraStartTest.Launch();
		Camera camera = controller.get();
		File folder = new File(Storage.GetDirPath());
		for (File old : folder.listFiles()) {
			old.delete();
		}
		AppData data = ReflectionHelpers.getField(camera, "mAppData");
		android.hardware.Camera device = data.GetDevice().getCamera();
		// The camera's first preview frame and focus result ready the shutter; the user taps it.
		shadowOf(device).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		shadowOf(device).invokeAutoFocusCallback(true, device);
		shadowOf(Looper.getMainLooper()).idle();
		View shutter = camera.findViewById(R.id.main_shutter_button);
		shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shutter.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// Saving runs on the app's own threads; the file is done once it reads as a picture.
		File[] saved = new File[0];
		Bitmap picture = null;
		for (int i = 0; i < 250 && picture == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			saved = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
			picture = saved.length == 1 ? BitmapFactory.decodeFile(saved[0].getPath()) : null;
		}
		assertEquals(1, saved.length);
		assertEquals(64, picture.getWidth());
		int pixel = picture.getPixel(32, 24);
		assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
		controller.pause().stop().destroy();
	}
}
