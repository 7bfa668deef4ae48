package com.almero.app.vegacamera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.VendorCamera;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.almero.app.vegacamera.PhoneHost.MediaProvider;
import com.almero.app.vegacamera.aot.AOTCameraService;
import com.almero.app.vegacamera.util.Storage;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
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
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

/**
 * The tuning test's menu (shutter-speed steps, ZSL off) and the always-on-top camera's shutter.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class TuningAndAotTest {

	@Test
	public void tuningMenuSetsEachShutterSpeedAndTurnsZslOff() {
		ActivityController<Camera> controller = PhoneHost.Launch(new Intent(RuntimeEnvironment.getApplication(),
				Camera.class).putExtra("tuning_mode", true));
		Camera camera = controller.get();
		PhoneHost.Preview(camera);
		PhoneHost.Tap(camera.findViewById(R.id.tunning_button), 10, 10);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One drag along the bar, stopping at each of its steps.
		SeekBar bar = camera.findViewById(R.id.seekbar_shutterspeed);
		TextView label = camera.findViewById(R.id.text_sp_val);
		float y = bar.getHeight() / 2f;
		float length = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
		String[] speeds = { "auto", "1_12000", "1_800", "1_4", "4" };
		for (int i : new int[] { 1, 2, 3, 4, 0 }) {
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE,
					bar.getPaddingLeft() + length * i / 4, y, 0));
			PhoneHost.Idle();
			assertEquals(speeds[i], label.getText().toString());
			assertEquals(speeds[i], PhoneHost.Device(camera).getParameters().get("almero-shutterspeed"));
		}
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, bar.getPaddingLeft(), y, 0));
		// "ZSL off" picked from the spinner's list reaches the camera.
		Spinner zsl = camera.findViewById(R.id.spinner_camera_tunning_zsl);
		PhoneHost.Tap(zsl, 10, 10);
		ListView list = ((ListPopupWindow) ReflectionHelpers.getField(zsl, "mPopup")).getListView();
		assertEquals("ZSL off", ((TextView) list.getChildAt(1)).getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		PhoneHost.Idle();
		assertEquals("off", PhoneHost.Device(camera).getParameters().get("zsl"));
		assertEquals("0", PhoneHost.Device(camera).getParameters().get("camera-mode"));
		controller.pause().stop().destroy();
	}

	@Test
	public void aotShutterSavesEachTap() throws Exception {
		ServiceController<AOTCameraService> service = _OpenAot();
		File folder = new File(Storage.GetDirPath());
		try {
			for (int shot = 1; shot <= 2; shot++) {
				_Shoot(service);
				assertEquals(shot, PhoneHost.AwaitPictures(folder, shot).length);
			}
		} finally {
			_CloseAot(service);
		}
	}

	@Test
	public void aotShutterWorksAgainAfterAFailedSave() throws Exception {
		ServiceController<AOTCameraService> service = _OpenAot();
		Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
		try {
			// The media store refuses the picture's row: full, it throws; failing, it gives no row.
			for (int refuse = 1; refuse <= 2; refuse++) {
				PhoneMediaStore.iRefuse = refuse;
				_Shoot(service);
			}
			PhoneMediaStore.iRefuse = 0;
			_Shoot(service);
			assertTrue(PhoneHost.Await(() -> MediaProvider.sInserted.size() == 1));
		} finally {
			PhoneMediaStore.iRefuse = 0;
			_CloseAot(service);
		}
	}

	@Test
	public void aotWindowClosesWithAPictureInFlight() throws Exception {
		ServiceController<AOTCameraService> service = _OpenAot();
		View root = service.get().getAlwaysOnTopBG();
		Object aot = ReflectionHelpers.getField(service.get(), "mAOTCameraManager");
		android.hardware.Camera device = ReflectionHelpers.getField(aot, "mCameraDevice");
		Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
		PhoneMediaStore.sScanHeld = new CountDownLatch(1);
		try {
			// The window closes while the media store still scans the picture.
			_Shoot(service);
			PhoneHost.Tap(root.findViewById(R.id.aot_closeBtn), 10, 10);
			// The camera's queue still held a picture when it was released; it arrives now.
			android.hardware.Camera.PictureCallback jpeg = ReflectionHelpers.getField(aot, "mJpepPictureCallback");
			jpeg.onPictureTaken(PhoneHost.Jpeg(Color.RED), device);
			PhoneHost.Idle();
			PhoneMediaStore.sScanHeld.countDown();
			assertTrue(PhoneHost.Await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
					.stream().anyMatch(i -> "android.hardware.action.NEW_PICTURE".equals(i.getAction()))));
		} finally {
			PhoneMediaStore.sScanHeld.countDown();
			PhoneMediaStore.sScanHeld = null;
			_CloseAot(service);
		}
	}

	/** The phone's media store, which may refuse a row, or hold a scan until the test lets it end. */
	public static class PhoneMediaStore extends MediaProvider {
		/** 1: full, the insert throws; 2: the insert fails and gives no row. */
		static volatile int iRefuse;
		static volatile CountDownLatch sScanHeld;

		@Override
		public synchronized Uri insert(Uri uri, ContentValues values) {
			if (iRefuse == 1) throw new SQLiteFullException("database or disk is full");
			return iRefuse == 2 ? null : super.insert(uri, values);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			CountDownLatch held = sScanHeld;
			try {
				if (held != null) held.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return super.call(method, arg, extras);
		}
	}

	/** The always-on-top window, started from its tray, with its camera open and its folder empty. */
	private static ServiceController<AOTCameraService> _OpenAot() {
		PhoneHost.SetUp();
		// The host's camera service knows camera 0 and reports to the firmware's watch, which starts
		// again with this test's service.
		CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CAMERA_SERVICE);
		shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
		ReflectionHelpers.setStaticField(VendorCamera.class, "bWatching", false);
		// The always-on-top tray starts the service; its window shows the camera view.
		ServiceController<AOTCameraService> service = Robolectric.buildService(AOTCameraService.class,
				new Intent(RuntimeEnvironment.getApplication(), AOTCameraService.class)).create().startCommand(0, 1);
		PhoneHost.Idle();
		File folder = new File(Storage.GetDirPath());
		folder.mkdirs();
		for (File old : folder.listFiles()) {
			old.delete();
		}
		// The phone's compositor gives the preview its surface; the camera opens on it.
		TextureView preview = service.get().getAlwaysOnTopBG().findViewById(R.id.aot_camera_preview);
		preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
		shadowOf(cameras).removeCamera("0"); // held by the window from now on
		PhoneHost.Idle();
		return service;
	}

	/** One shot: the preview's first frame readies the shutter, a tap, then the second of review. */
	private static void _Shoot(ServiceController<AOTCameraService> service) {
		View root = service.get().getAlwaysOnTopBG();
		Object aot = ReflectionHelpers.getField(service.get(), "mAOTCameraManager");
		android.hardware.Camera device = ReflectionHelpers.getField(aot, "mCameraDevice");
		shadowOf(device).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		PhoneHost.Idle();
		assertEquals(View.VISIBLE, root.findViewById(R.id.mainLayout).getVisibility());
		PhoneHost.Tap(root.findViewById(R.id.aot_shutterBtn), 10, 10);
		// The review shows for a second, then the preview starts again.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	/** Closed from its close button, the window gives the camera back for the tests after. */
	private static void _CloseAot(ServiceController<AOTCameraService> service) {
		PhoneHost.Tap(service.get().getAlwaysOnTopBG().findViewById(R.id.aot_closeBtn), 10, 10);
		service.destroy();
		CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CAMERA_SERVICE);
		shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
	}
}
