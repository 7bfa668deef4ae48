package com.almero.app.vegacamera.remoteshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.PhoneHost;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.data.SubItemInfoClass;
import com.almero.app.vegacamera.remoteshot.wfd.RemoteTransferServiceWFD;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegaremoteshot.etc.VegaRemoteData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Remote shot: Remote mode from the mode grid on a phone with NFC on; after the beam the camera
 * joins the Wi-Fi Direct group of a peer, which here is a peer on this machine's loopback at the
 * owner's port that the code uses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class RemoteShotTest {

	@Test
	public void peerTakesTwoShotsAndCannotDeleteOutsideTheCameraFolder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The host runs the transfer service when asked: its binder answers the camera's bind.
		RemoteTransferServiceWFD service = Robolectric.buildService(RemoteTransferServiceWFD.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, RemoteTransferServiceWFD.class), service.onBind(null));
		ActivityController<Camera> controller = _Remote(app);
		Camera camera = controller.get();

		// The beam is done: the camera starts and binds the transfer service by its name.
		shadowOf(NfcAdapter.getDefaultAdapter(camera)).getOnNdefPushCompleteCallback().onNdefPushComplete(null);
		PhoneHost.Idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, RemoteTransferServiceWFD.class), started.getComponent());
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		service.onStartCommand(started, 0, 1);

		// The peer owns the group; its server takes one command or one JPEG a connection.
		InetAddress loopback = InetAddress.getLoopbackAddress();
		BlockingQueue<Object> got = new LinkedBlockingQueue<>();
		ServerSocket peer = new ServerSocket(8988, 5, loopback);
		Thread peerThread = new Thread(() -> {
			while (!peer.isClosed()) {
				try (Socket s = peer.accept()) {
					s.setSoTimeout(20000);
					new ObjectOutputStream(s.getOutputStream()).flush();
					byte[] data = s.getInputStream().readAllBytes();
					got.add(data.length > 1 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8 ? data
							: ((VegaRemoteData) new ObjectInputStream(new ByteArrayInputStream(data)).readObject())
									.getCameraHashMapData());
				} catch (Exception e) {
					// an idle connection the camera dropped, or the end
				}
			}
		});
		peerThread.start();
		WifiP2pInfo info = new WifiP2pInfo();
		info.groupFormed = true;
		info.isGroupOwner = false;
		info.groupOwnerAddress = loopback;
		shadowOf(app.getSystemService(WifiP2pManager.class)).setConnectionInfo(
				ReflectionHelpers.getField(service, "mChannel"), info);
		for (boolean connected : new boolean[] {false, true}) {
			app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(
					WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
							connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
							ConnectivityManager.TYPE_WIFI_P2P, 0, true, connected)));
			PhoneHost.Idle();
		}
		// The camera, not the owner, tells the peer where its own servers listen; the peer asks for
		// the live view from its port, and the camera shows it is connected.
		HashMap<?, ?> ready = (HashMap<?, ?>) _Await(got, "cameraSendServerReady");
		int port = (Integer) ready.get(RemoteConstants.KEY_NOT_GROUP_OWNER_PORT);
		try (DatagramSocket live = new DatagramSocket(8988, loopback)) {
			live.send(new DatagramPacket(new byte[] {1}, 1, loopback, port));
		}
		assertTrue(PhoneHost.Await(() -> ShadowToast.getLatestToast() != null && "Connected.".equals(_Find(
				ShadowToast.getLatestToast().getView(), TextView.class).getText().toString())));

		// Two shots from the peer, each picture sent back to it.
		PhoneHost.Preview(camera);
		File folder = new File(Storage.GetDirPath());
		List<String> before = Arrays.asList(folder.list((dir, n) -> n.endsWith(".jpg")));
		for (int shot = 0; shot < 2; shot++) {
			_Command(port + 1, "snapshot", null, null);
			// The camera's snapshot_done may be overtaken by its own next step (sendCommandFlagFunction
			// 75, then 76, in RemoteTransferWFD), so the saved picture tells that the shot is done.
			assertEquals(before.size() + shot + 1, PhoneHost.AwaitPictures(folder, before.size() + shot + 1).length);
			_Command(port + 1, "remocon_image_receive_ready", null, null);
			byte[] jpeg = (byte[]) _Await(got, null);
			assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
		}

		// A delete reaching out of the camera folder is refused; one of its pictures is deleted.
		String name = Arrays.stream(folder.list((dir, n) -> n.endsWith(".jpg"))).filter(n -> !before.contains(n)).findFirst().get();
		File outside = new File(folder.getParentFile(), "Outside.jpg");
		Files.write(outside.toPath(), PhoneHost.Jpeg(Color.RED));
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, folder + "/../Outside.jpg");
		row.put(MediaStore.Images.Media.MINI_THUMB_MAGIC, 0);
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		_Command(port + 1, "cameraDeleteImage", RemoteConstants.KEY_CAMERA_FILE_DELETE_NAME, "../Outside");
		_Command(port + 1, "cameraDeleteImage", RemoteConstants.KEY_CAMERA_FILE_DELETE_NAME, name.replace(".jpg", ""));
		File picture = new File(folder, name);
		assertTrue(PhoneHost.Await(() -> !picture.exists()));
		assertTrue(outside.delete());
		controller.pause().stop().destroy();
		peer.close();
		peerThread.join(5000);
	}

	/** A beam that gets no address from the service in its two seconds says so, from the NFC service's thread. */
	@Test
	public void aBeamWithoutAnAddressSaysSo() throws Exception {
		ActivityController<Camera> controller = _Remote(RuntimeEnvironment.getApplication());
		NfcAdapter.CreateNdefMessageCallback beam = shadowOf(NfcAdapter.getDefaultAdapter(controller.get())).getNdefPushMessageCallback();
		Object[] message = {"none"};
		Thread binder = new Thread(() -> message[0] = beam.createNdefMessage(null));
		binder.start();
		binder.join(10000);
		assertNull(message[0]);
		PhoneHost.Idle();
		assertEquals("failed to get MacAddress", ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();
	}

	/** With Wi-Fi Direct off, a failed discovery waits for this device's P2P state to change, then starts again. */
	@Test
	public void discoveryWithWifiDirectOffWaitsForItToComeBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<RemoteTransferServiceWFD> controller = Robolectric.buildService(RemoteTransferServiceWFD.class).create();
		RemoteTransferServiceWFD service = controller.get();
		service.onStartCommand(new Intent(app, RemoteTransferServiceWFD.class), 0, 1);
		PhoneHost.PhoneP2pManager.bOff = true;
		try {
			service.OnDiscoveryDevice();
			for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			assertEquals(12, RemoteShotUtil.getIntSharedPreference(app, "Pref_State"));
		} finally {
			PhoneHost.PhoneP2pManager.bOff = false;
		}
		app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION));
		PhoneHost.Idle();
		assertTrue(ReflectionHelpers.<Boolean>getField(service, "bSuccessDiscovery"));
		controller.destroy();
	}

	/** Remote mode from the mode grid, on a phone with NFC on. */
	private static ActivityController<Camera> _Remote(Application app) {
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		camera.findViewById(R.id.modes_menu_button).performClick();
		PhoneHost.Idle();
		GridView grid = _Find(camera.getWindow().getDecorView(), GridView.class);
		int cell = 0;
		while (!((SubItemInfoClass) grid.getItemAtPosition(cell)).CurrPreference().GetKey().equals("pref_mode_remote")) {
			cell++;
		}
		grid.performItemClick(grid.getChildAt(cell - grid.getFirstVisiblePosition()), cell, cell);
		PhoneHost.Idle();
		assertTrue(camera.IsRemotModule());
		return controller;
	}

	/** One command to the camera's command server, as the peer sends it. */
	private static void _Command(int port, String command, String key, Object value) throws Exception {
		HashMap<String, Object> map = new HashMap<>();
		map.put(RemoteConstants.KEY_REQUEST_COMMAND, command);
		map.put(key, value);
		VegaRemoteData data = new VegaRemoteData();
		data.setCameraHashMapData(map);
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
			s.setSoTimeout(10000);
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject(data);
			out.flush();
			// the camera closes the connection once it has read the command
			s.getInputStream().readAllBytes();
		}
	}


	private static <T> T _Find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = _Find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** What the peer gets next with that command (null: a JPEG), skipping the rest; null on time-out. */
	private static Object _Await(BlockingQueue<Object> got, String command) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			PhoneHost.Idle();
			Object next = got.poll(20, TimeUnit.MILLISECONDS);
			if (next instanceof HashMap ? command != null && command.equals(((HashMap<?, ?>) next).get(
					RemoteConstants.KEY_REQUEST_COMMAND)) : next != null && command == null) return next;
		}
		return null;
	}
}
