package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.VendorView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.menu.data.SubItemInfoClass;
import com.almero.app.vegacamera.menu.popup.GridPopUp;
import com.almero.app.vegacamera.menu.popup.ModesGroup;
import com.android.internal.pantech.led.LedInfo;
import com.android.internal.pantech.led.LedManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's own features, each reached as a user does from the photo screen: voice shutter, LED
 * patterns of the timer shot, slow motion, rear touch and the low-light notice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class PhoneFeaturesTest {

	/** Photo mode ready to shoot, its picture folder empty. */
	private static File _Ready(Camera camera) {
		File folder = ModeScreensTest.EmptyFolder();
		PhoneHost.Preview(camera);
		return folder;
	}

	/** The saved shot completes (the saver reports it after 500 ms), which readies the next one. */
	private static void _Complete() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Words the phone's voice engine hears while photo mode listens: capture words shoot, others don't. */
	@Test
	public void voiceShutterShootsOnCaptureWords() throws Exception {
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		File folder = _Ready(camera);
		View indicator = camera.findViewById(R.id.local_voice_indicator);
		VendorView.onVoiceList(indicator, new ArrayList<String>(Arrays.asList("shoot")));
		assertEquals(1, PhoneHost.AwaitPictures(folder, 1).length);
		_Complete();
		VendorView.onVoiceList(indicator, new ArrayList<String>(Arrays.asList("banana")));
		assertEquals(1, PhoneHost.AwaitPictures(folder, 2).length);
		_Complete();
		VendorView.onVoiceList(indicator, new ArrayList<String>(Arrays.asList("cheese")));
		assertEquals(2, PhoneHost.AwaitPictures(folder, 2).length);
		controller.pause().stop().destroy();
	}

	/**
	 * A 3 s timer shot blinks the LED through the phone's "led" service, one event (id 10) a second
	 * counting 1, 2, 3, and removes it at the shot; with LED lighting off in the phone's settings
	 * it posts none.
	 */
	@Test
	public void timerShotPlaysLedUnlessLightingOff() throws Exception {
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		File folder = _Ready(camera);
		final List<Integer> posted = new ArrayList<Integer>();
		final List<Integer> removed = new ArrayList<Integer>();
		// The phone's system registers the firmware's LED service under "led".
		((ShadowContextImpl) Shadow.extract(camera.getBaseContext())).setSystemService("led", new LedManager() {
			@Override
			public void postEvent(LedInfo info, int priority) {
				assertEquals(10, info.mEventId);
				posted.add(info.mDuration);
			}

			@Override
			public void removeEvent(int eventId) {
				removed.add(eventId);
			}
		});
		Robolectric.setupContentProvider(PhoneSettings.class, "com.almero.apps.SkySetting.SkySettingsOracle");
		AppData data = ReflectionHelpers.getField(camera, "mAppData");
		data.GetComboPref().edit().putString("pref_setting_timershot", "3Sec").apply();
		PhoneHost.Tap(camera.findViewById(R.id.main_shutter_button), 10, 10);
		for (int i = 0; i < 4; i++) {
			_Complete();
		}
		assertEquals(Arrays.asList(1, 2, 3), posted);
		assertEquals(Arrays.asList(10), removed);
		assertEquals(1, PhoneHost.AwaitPictures(folder, 1).length);
		_Complete();
		posted.clear();
		PhoneSettings.sLighting = "0";
		PhoneHost.Tap(camera.findViewById(R.id.main_shutter_button), 10, 10);
		for (int i = 0; i < 4; i++) {
			_Complete();
		}
		assertEquals(2, PhoneHost.AwaitPictures(folder, 2).length);
		assertEquals(0, posted.size());
		controller.pause().stop().destroy();
	}

	/** The phone's settings store: the LED lighting switches read sLighting ("0" is off). */
	public static class PhoneSettings extends ContentProvider {
		static String sLighting;

		@Override
		public boolean onCreate() {
			sLighting = "1";
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {"_name", "_value"});
			if (selection.contains("LEDLighting")) c.addRow(new Object[] {selection, sLighting});
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/**
	 * On a camera that lists HFR sizes the mode grid offers slow motion; recording in it asks the
	 * camera for 120 fps HFR at the chosen factor (2x), and the recorder records no sound at the
	 * profile's frame rate.
	 */
	@Test
	public void slowMotionTileRecordsAtHighFrameRate() throws Exception {
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		_Ready(camera);
		camera.findViewById(R.id.modes_menu_button).performClick();
		PhoneHost.Idle();
		GridView grid = (GridView) ModeScreensTest.Find(camera.getWindow().getDecorView(), ModesGroup.class).findViewById(R.id.popup_grid_vg);
		int tile = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((SubItemInfoClass) grid.getAdapter().getItem(i)).CurrPreference().GetKey().equals("pref_mode_video_slowmotion")) tile = i;
		}
		assertTrue(tile >= 0);
		grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
		PhoneHost.Idle();
		// The tile opens the factors (2x, 4x, 8x); the user picks 2x.
		GridView factors = (GridView) ModeScreensTest.Find(camera.getWindow().getDecorView(), GridPopUp.class).findViewById(R.id.popup_grid_vg);
		factors.performItemClick(factors.getAdapter().getView(0, null, factors), 0, 0);
		_Complete();
		assertTrue(camera.IsSlowmotionMode());
		PhoneHost.Preview(camera);
		PhoneHost.Tap(camera.findViewById(R.id.video_shutter_button), 10, 10);
		android.hardware.Camera.Parameters p = PhoneHost.Device(camera).getParameters();
		assertEquals("120", p.get("video-hfr"));
		assertEquals("2", p.get("video-slow-motion"));
		Object record = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "mCurrentModule"), "mVideoRecord");
		// The recorder is made on the app's StartRecordingThread, after the preview thread's message 6.
		assertTrue(PhoneHost.Await(() -> ReflectionHelpers.getField(record, "mMediaRecorder") != null));
		MediaRecorder recorder = ReflectionHelpers.getField(record, "mMediaRecorder");
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertTrue(PhoneHost.Await(() -> shadow.getState() == ShadowMediaRecorder.STATE_RECORDING));
		assertEquals(30, shadow.getVideoFrameRate());
		assertNotEquals(MediaRecorder.AudioSource.CAMCORDER, shadow.getAudioSource());
		controller.pause().stop().destroy();
	}


	/** A tap on the rear pad (key 255) shoots, unless the phone's rear_touch_camera setting is off. */
	@Test
	public void rearPadTapShootsUnlessSettingOff() throws Exception {
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		File folder = _Ready(camera);
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 255));
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 255));
		assertEquals(1, PhoneHost.AwaitPictures(folder, 1).length);
		_Complete();
		Settings.System.putInt(camera.getContentResolver(), "rear_touch_camera", 0);
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 255));
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 255));
		assertEquals(1, PhoneHost.AwaitPictures(folder, 2).length);
		controller.pause().stop().destroy();
	}

	/**
	 * With low light on, the firmware's notice (status 1) shows the night indicator, and the next
	 * shot shows the processing dialog and saves.
	 */
	@Test
	public void lowLightNoticeShowsNightAndProcessesShot() throws Exception {
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		AppData data = ReflectionHelpers.getField(camera, "mAppData");
		data.GetComboPref().edit().putString("pref_setting_low_light", "on").apply();
		File folder = _Ready(camera);
		PhoneHost.PhoneVendorCamera.sLLSNotify.onLLSNotify(1, PhoneHost.Device(camera));
		ImageView indicator = camera.findViewById(R.id.lls_indicator);
		assertTrue(indicator.isShown());
		assertEquals(R.drawable.indicator_resolution_nightshot, shadowOf(indicator.getDrawable()).getCreatedFromResId());
		PhoneHost.Tap(camera.findViewById(R.id.main_shutter_button), 10, 10);
		TextView processing = camera.findViewById(R.id.rotate_dialog_text);
		assertTrue(processing.isShown());
		assertEquals(camera.getString(R.string.effected_save_processing), processing.getText().toString());
		assertEquals(1, PhoneHost.AwaitPictures(folder, 1).length);
		controller.pause().stop().destroy();
	}
}
