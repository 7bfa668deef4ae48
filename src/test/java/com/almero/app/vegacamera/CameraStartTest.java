/*
 * Launches the Camera activity through PhoneHost and checks what a user first meets: photo mode,
 * camera 0 open and previewing, the shutter on screen and no tips page. It then renders the
 * window's decor view into an ARGB bitmap and writes it as a PNG in the target directory. The
 * start screen can then be looked at after the run.
 */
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

	@Test
	public void startsInPhotoModeWithThePreviewRunning() throws Exception {
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();

		assertFalse(camera.isFinishing());
		assertTrue(camera.IsNormalModule());
		// mAppData is private, so it is read by reflection to reach the open device proxy.
		AppData data = ReflectionHelpers.getField(camera, "mAppData");
		android.hardware.Camera device = data.GetDevice().getCamera();
		assertNotNull(device);
		// ShadowCamera records the id last passed to open, so this shows the start opened camera
		// 0.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(device).isPreviewing());
		View shutter = camera.findViewById(R.id.main_shutter_button);
		assertEquals(View.VISIBLE, shutter.getVisibility());
		// isShown also needs every ancestor to be visible and attached, which getVisibility alone
		// does not check.
		assertTrue(shutter.isShown());
		assertNull(PhoneHost.TipsPage(camera));

		View decor = camera.getWindow().getDecorView();
		// The bitmap takes the decor's laid-out size. The class's NATIVE graphics mode makes draw
		// put real pixels into it.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// FileOutputStream does not create the target directory, so the directory must already
		// exist. try-with-resources closes the stream even if compress throws. PNG is lossless, so
		// the quality of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream(new File("target", "camera-start.png"))) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Taking the activity through pause, stop and destroy runs its teardown before the next
		// test.
		controller.pause().stop().destroy();
	}
}
