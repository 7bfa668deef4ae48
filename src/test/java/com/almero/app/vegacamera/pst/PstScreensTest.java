/*
 * Covers two factory-test paths. The PstCameraTest screen's spinner picks must end up in camera
 * 0's preferences. A camera launched with perform-test must finish with RESULT_OK and a set of
 * timings. The performance run is stepped by hand: the test feeds a preview frame and an autofocus
 * answer to the shadow device, then advances the main looper in slices until the activity
 * finishes.
 */
package com.almero.app.vegacamera.pst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Spinner;

import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.PhoneHost;
import com.almero.app.vegacamera.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The factory test screens: the PST picks, and the performance run that returns its timings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class PstScreensTest {

	@Test
	public void pstScreenStoresThePicks() {
		ActivityController<PstCameraTest> controller = Robolectric.buildActivity(PstCameraTest.class).setup();
		PstCameraTest screen = controller.get();
		((Spinner) screen.findViewById(R.id.pst_size)).setSelection(3);
		((Spinner) screen.findViewById(R.id.pst_flash)).setSelection(2);
		// The spinner selections and the write they trigger run on the main looper, so it is idled
		// before the stores are read; the test expects entry 3 to be 1280x960 and entry 2 to be
		// flash off.
		PhoneHost.Idle();
		// The screen only broadcasts PSTCAMERA; the app's receiver stores the picks.
		SharedPreferences prefs = screen.getSharedPreferences("com.almero.app.vegacamera_preferences_0",
				Context.MODE_PRIVATE);
		assertEquals("1280x960", prefs.getString("pref_setting_picture_size", null));
		assertEquals("off", prefs.getString("pref_flash_mode_camera", null));
		controller.pause().stop().destroy();
	}

	@Test
	public void performanceTestReturnsTheTimings() throws Exception {
		ActivityController<Camera> controller = PhoneHost.Launch(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
				.putExtra("perform-test", true).putExtra("startActivityTime", System.currentTimeMillis()));
		Camera camera = controller.get();
		android.hardware.Camera device = PhoneHost.Device(camera);
		// A 640x480 frame at 1.5 bytes a pixel, 460800 bytes, delivered as the first preview
		// frame.
		shadowOf(device).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		// Two seconds after the first frame the run taps for focus; the camera answers it. A shot
		// follows two seconds later, and the result two seconds after that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		shadowOf(device).invokeAutoFocusCallback(true, device);
		// Up to 100 rounds of 100 ms looper time, ten seconds in all, with short real sleeps so
		// that work on other threads can progress.
		for (int i = 0; i < 100 && !camera.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		Bundle timings = shadowOf(camera).getResultIntent().getExtras();
		for (String key : new String[] {"activity-create", "layout-inflate", "camera-open", "start-preview",
				"full-open", "af", "take-picture", "store"}) {
			// A missing key reads as -1 and fails, as does any timing of a minute or more.
			long ms = timings.getLong(key, -1);
			assertTrue(key + "=" + ms, ms >= 0 && ms < 60000);
		}
		controller.pause().stop().destroy();
	}
}
