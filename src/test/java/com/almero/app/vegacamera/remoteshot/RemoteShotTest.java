package com.almero.app.vegacamera.remoteshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.PhoneHost;
import com.almero.app.vegacamera.remoteshot.wfd.RemoteTransferServiceWFD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

/**
 * Remote shot: Remote mode on a phone with NFC on; the beam's end starts and binds the transfer
 * service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class RemoteShotTest {

	@Test
	public void beamStartsAndBindsTheTransferService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The phone has NFC, switched on.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		// The host runs the transfer service when asked: its binder answers the camera's bind.
		RemoteTransferServiceWFD service = Robolectric.buildService(RemoteTransferServiceWFD.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, RemoteTransferServiceWFD.class), service.onBind(null));
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		ReflectionHelpers.callInstanceMethod(Camera.class, camera, "DoWorkCameraSwitch",
				ReflectionHelpers.ClassParameter.from(String.class, "pref_mode_remote"));
		PhoneHost.Idle();
		assertTrue(camera.IsRemotModule());

		// The beam is done: the camera starts and binds the transfer service by its name.
		shadowOf(NfcAdapter.getDefaultAdapter(camera)).getOnNdefPushCompleteCallback().onNdefPushComplete(null);
		PhoneHost.Idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, RemoteTransferServiceWFD.class), started.getComponent());
		assertTrue(started.getBooleanExtra("issender", false));
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		controller.pause().stop().destroy();
	}
}
