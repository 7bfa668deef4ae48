package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.filterfw.core.Filter;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.view.View;

import com.almero.app.vegacamera.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Dual camera from the mode grid, on a host whose GL context and graph opening play the phone's
 * (PhoneHost): both cameras preview under the picture-in-picture box, and the shutter and the
 * record button hand the graph's capture and encoder filters their work. The composed picture and
 * the clip are drawn by GL frames, which this host has none of, so each test stops there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class DualCameraTest {

	private static DualCameraManager.CameraProxy _Cameras(DualCamera dual) {
		return ReflectionHelpers.getField(dual, "mCameraProxy");
	}

	/** Dual camera picked from the mode grid, previewing with its shutter ready. */
	private static void _Start(Camera camera) throws InterruptedException {
		ModesCaptureTest.Mode(camera, "Dual camera");
		_Preview(ReflectionHelpers.getField(camera, "mCurrentModule"));
	}

	/**
	 * Once both cameras preview (the graph's opening starts them, on its own thread), each
	 * camera's first frame and the main camera's first focus, which ready the shutter.
	 */
	private static void _Preview(DualCamera dual) throws InterruptedException {
		assertTrue(PhoneHost.Await(() -> _Cameras(dual) != null && shadowOf(_Cameras(dual).getMainCamera()).isPreviewing()
				&& shadowOf(_Cameras(dual).getFrontCamera()).isPreviewing()));
		android.hardware.Camera main = _Cameras(dual).getMainCamera();
		shadowOf(_Cameras(dual).getFrontCamera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		shadowOf(main).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		// The focus request goes through the cameras' own thread.
		assertTrue(PhoneHost.Await(() -> shadowOf(main).hasRequestedAutoFocus()));
		shadowOf(main).invokeAutoFocusCallback(true, main);
		PhoneHost.Idle();
	}

	/** What the app last handed the filter's port. */
	private static Object _Input(Camera camera, String filter, String port) {
		AppData data = ReflectionHelpers.getField(camera, "mAppData");
		Filter graphFilter = data.getGraphRunner().getGraph().getFilter(filter);
		return ReflectionHelpers.getField(graphFilter.getInputPort(port), "mValue");
	}

	@Test
	public void shutterWarnsOnFullStorageAndWithRoomArmsTheCaptureFilter() throws Exception {
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		_Start(camera);
		assertTrue(camera.findViewById(R.id.floating_layout).isShown());
		assertEquals(true, _Input(camera, "drawoverlaybox", "isUpperDraw"));
		View shutter = camera.findViewById(R.id.main_shutter_button);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 100, 100);
		PhoneHost.Tap(shutter, 10, 10);
		assertEquals("The phone storage is almost full.", ModeScreensTest.LastToast());
		assertTrue(shutter.isEnabled());
		// With room again, the next press arms the capture.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		PhoneHost.Tap(shutter, 10, 10);
		assertEquals(true, _Input(camera, "EffectCaptureFilter", "onCapture"));
		// Held as the landscape screen shows it: the screen's 90 degrees.
		assertEquals(90, _Input(camera, "EffectCaptureFilter", "orientation"));
		controller.pause().stop().destroy();
	}

	@Test
	public void burstRequestShootsWithTheDualCaptureIntoTheOverlayBoxStream() throws Exception {
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		_Start(camera);
		PhoneHost.sShotParameters = null;
		((DualCamera) ReflectionHelpers.getField(camera, "mCurrentModule")).SetOperHandler(2, 0);
		PhoneHost.Idle();
		assertTrue(_Input(camera, "drawoverlaybox", "stream") instanceof java.io.ByteArrayOutputStream);
		assertTrue(PhoneHost.sShotParameters != null);
		controller.pause().stop().destroy();
	}

	@Test
	public void recordButtonStartsTheGraphsEncoderAtTheProfileSize() throws Exception {
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		_Start(camera);
		PhoneHost.Tap(camera.findViewById(R.id.sub_shutter_button), 10, 10);
		// The recording starts on the app's own thread.
		assertTrue(PhoneHost.Await(() -> Integer.valueOf(1).equals(_Input(camera, "recorder", "recording"))));
		// The clip's size is that of the camcorder profile which the mode read: 720p.
		CamcorderProfile profile = ((AppData) ReflectionHelpers.getField(camera, "mAppData")).getProfile();
		assertEquals(CamcorderProfile.QUALITY_720P, profile.quality);
		assertEquals(profile.videoFrameWidth, _Input(camera, "recorder", "width"));
		assertEquals(profile.videoFrameHeight, _Input(camera, "recorder", "height"));
		controller.pause().stop().destroy();
	}
}
