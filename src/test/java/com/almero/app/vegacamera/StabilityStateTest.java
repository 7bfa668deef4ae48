/*
 * Checks that the camera publishes its stability state to a system property only while
 * persist.service.stability is "1". With the log off the state stays unset. After a pause and
 * resume with it on, the reopened camera publishes "0x0002", and one saved shot moves it to
 * "0x0012".
 */
package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;

import android.os.SystemProperties;

import com.almero.app.vegacamera.stability.StabilityTest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The stability log: the camera's state in com.almero.ui.camerastat while persist.service.stability
 * is set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class StabilityStateTest {

	@Test
	public void backCameraOpenAndShotArePublishedOnlyWhileTheLogIsOn() throws Exception {
		// Set before the launch, so the camera's first open happens with the log off.
		ShadowSystemProperties.override("persist.service.stability", "0");
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		// An unset property reads as the empty string, so nothing has been published yet.
		assertEquals("", SystemProperties.get(StabilityTest.CAMERA_STABILITY_STATE));

		// The log is switched on; the camera opens again as the activity comes back.
		ShadowSystemProperties.override("persist.service.stability", "1");
		controller.pause();
		controller.resume();
		// Runs the main looper's posted work, so the reopen finishes before the property is read.
		PhoneHost.Idle();
		assertEquals("0x0002", SystemProperties.get(StabilityTest.CAMERA_STABILITY_STATE));

		// Cleared first, so the one file awaited below can only be this shot.
		File folder = ModeScreensTest.EmptyFolder();
		PhoneHost.Preview(camera);
		PhoneHost.Tap(camera.findViewById(R.id.main_shutter_button), 10, 10);
		assertEquals(1, PhoneHost.AwaitPictures(folder, 1).length);
		assertEquals("0x0012", SystemProperties.get(StabilityTest.CAMERA_STABILITY_STATE));
		controller.pause().stop().destroy();
	}
}
