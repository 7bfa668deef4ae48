package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.VendorCamera;
import android.hardware.camera2.CameraManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera key: the CAMERA_BUTTON broadcast, delivered to the receiver that the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class CameraButtonTest {

	private static void _PressKey(Application app, boolean screenOff) {
		Intent key = new Intent(Intent.ACTION_CAMERA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		app.sendBroadcast(screenOff ? key.putExtra("screen-off", true) : key);
		PhoneHost.Idle();
	}

	/** The key opens photo mode; its window turns the screen on only when the screen was off. */
	private static void _OpensPhotoMode(Application app, boolean screenOff) {
		_PressKey(app, screenOff);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Camera.class.getName(), started.getComponent().getClassName());
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, started.getAction());
		ActivityController<Camera> controller = PhoneHost.Launch(started);
		Camera camera = controller.get();
		assertTrue(camera.IsNormalModule());
		assertEquals(screenOff, (camera.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
		controller.pause().stop().destroy();
	}

	@Test
	public void keyOpensPhotoModeTurningTheScreenOnAndNothingWhileAnotherClientHoldsTheCamera() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PhoneHost.SetUp();
		// The host's camera service knows camera 0 and reports to the firmware's watch, which
		// starts again with this test's service.
		CameraManager service = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
		shadowOf(service).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
		ReflectionHelpers.setStaticField(VendorCamera.class, "bWatching", false);

		_OpensPhotoMode(app, true);
		_OpensPhotoMode(app, false);

		// Another client opens camera 0: the service reports it unavailable.
		shadowOf(service).removeCamera("0");
		_PressKey(app, true);
		assertEquals("The camera cannot start because of an error.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		// The other client lets camera 0 go, so that the camera opens again for the tests after this.
		shadowOf(service).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
	}
}
