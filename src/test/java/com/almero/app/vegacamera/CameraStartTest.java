package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera.CameraInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.vegacamera.data.AppData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start: the launcher activity on a host with a back and a front camera. It also draws
 * what the screen shows into target/camera-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class CameraStartTest {

	static ActivityController<Camera> Launch() {
		CameraInfo back = new CameraInfo();
		back.facing = CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		CameraInfo front = new CameraInfo();
		front.facing = CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
		// The phone's storage: one for the whole run, since the app keeps its paths for the life of
		// its process.
		ShadowEnvironment.setExternalStorageDirectory(new File("target", "sdcard").getAbsoluteFile().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// The host's battery state, which the app checks before it opens the camera.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
		ActivityController<Camera> controller = Robolectric.buildActivity(Camera.class).create().start().resume().visible()
				.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		// A first start shows the tips tour; the user steps through it with its right button.
		Camera camera = controller.get();
		for (int i = 0; i < 5 && _TipsPage(camera) != null; i++) {
			_TipsPage(camera).findViewById(R.id.right_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return controller;
	}

	/** The tips page that shows, one for each way of holding the phone; null once the tour ends. */
	private static View _TipsPage(Camera camera) {
		ViewGroup tips = (ViewGroup) camera.findViewById(R.id.camera_tips_tree);
		for (int i = 0; tips != null && i < tips.getChildCount(); i++) {
			if (tips.getChildAt(i).getVisibility() == View.VISIBLE) {
				return tips.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void startsInPhotoModeWithThePreviewRunning() throws Exception {
		ActivityController<Camera> controller = Launch();
		Camera camera = controller.get();

		assertFalse(camera.isFinishing());
		assertTrue(camera.IsNormalModule());
		AppData data = ReflectionHelpers.getField(camera, "mAppData");
		android.hardware.Camera device = data.GetDevice().getCamera();
		assertNotNull(device);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(device).isPreviewing());
		View shutter = camera.findViewById(R.id.main_shutter_button);
		assertEquals(View.VISIBLE, shutter.getVisibility());
		assertTrue(shutter.isShown());
		assertNull(_TipsPage(camera));

		View decor = camera.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream(new File("target", "camera-start.png"))) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		controller.pause().stop().destroy();
	}
}
