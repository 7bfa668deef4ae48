package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.VendorView;
import android.view.View;

import com.almero.app.vegacamera.util.Storage;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The phone's own features, each reached as a user does from the photo screen: voice shutter, LED
 * patterns of the timer shot, slow motion and rear touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class PhoneFeaturesTest {

	/** Photo mode ready to shoot, its picture folder empty. */
	private static File _Ready(Camera camera) {
		File folder = new File(Storage.GetDirPath());
		for (File old : folder.listFiles()) {
			old.delete();
		}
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
}
