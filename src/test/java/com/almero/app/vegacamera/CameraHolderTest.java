/*
 * Exercises CameraHolder against Robolectric's ShadowCamera with a single camera, id 0. One test
 * covers a single open, passing parameters through the proxy to the host camera, and reopening
 * after release. The other shows that keep followed by release holds the device for the next open.
 */
package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraHolderTest {
	private CameraHolder mHolder;

	@Before
	public void setUp() {
		// Camera 0 is registered before each test, so tryOpen(0) has a host device to open.
		ShadowCamera.addCameraInfo(0, new CameraInfo());
		// A holder of its own, reading the host's cameras.
		CameraHolder.injectMockCamera(null, null);
		mHolder = CameraHolder.instance();
	}

	@Test
	public void opensTheHostCameraOnceAndHandsParametersOn() throws Exception {
		CameraManager.CameraProxy device = mHolder.tryOpen(0);
		assertNotNull(device);
		// While the device is held, a second tryOpen returns null instead of a second proxy.
		assertNull(mHolder.tryOpen(0));

		Camera.Parameters parameters = device.getParameters();
		parameters.setPreviewSize(640, 480);
		parameters.set("zsl", "on");
		device.setParameters(parameters);
		// The values are read back from the android.hardware.Camera itself, so both a standard
		// size and the free-form "zsl" key must reach the host.
		Camera.Parameters host = device.getCamera().getParameters();
		assertEquals(640, host.getPreviewSize().width);
		assertEquals("on", host.get("zsl"));

		mHolder.release();
		assertTrue(shadowOf(device.getCamera()).isReleased());
		// Once released, the same id opens again; the second release ends the test with nothing
		// held.
		assertNotNull(mHolder.tryOpen(0));
		mHolder.release();
	}

	@Test
	public void releaseInsideTheKeepWindowKeepsTheDeviceForTheNextOpen() throws Exception {
		CameraManager.CameraProxy device = mHolder.tryOpen(0);
		device.startPreview();
		// With keep called first, release neither releases the host camera nor leaves it
		// previewing, and the next tryOpen returns the very same proxy.
		mHolder.keep();
		mHolder.release();
		assertFalse(shadowOf(device.getCamera()).isReleased());
		assertFalse(shadowOf(device.getCamera()).isPreviewing());
		assertSame(device, mHolder.tryOpen(0));
	}
}
