/*
 * Picks the 3 s timer in the settings popup, then taps the shutter twice. At 2.5 s the countdown
 * icon still shows and nothing is saved, and after a further second exactly one picture exists.
 * Four more seconds of looper time still leave one file and one media row, so the second tap
 * during the countdown adds no shot.
 */
package com.almero.app.vegacamera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The 3 s timer from the settings: the shutter starts a countdown, and the shot follows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class TimerShotTest {

	@Test
	public void shutterCountsDownThreeSecondsThenSavesOnePicture() throws Exception {
		Camera camera = PhoneHost.Launch().get();
		File folder = ModeScreensTest.EmptyFolder();
		PhoneHost.Preview(camera);
		// Settings, timer: the second button of its list is 3 s.
		PhoneHost.Tap(camera.findViewById(R.id.settings_menu_button), 10, 10);
		ViewGroup timers = (ViewGroup) camera.findViewById(R.id.timer_item_l).findViewById(R.id.popup_list_vg);
		ModesCaptureTest.TapOn(camera, timers.getChildAt(1));
		ModesCaptureTest.TapOn(camera, camera.findViewById(R.id.menu_popup_close));

		View shutter = camera.findViewById(R.id.main_shutter_button);
		PhoneHost.Tap(shutter, 10, 10);
		// 2500 ms is short of the 3000 ms countdown, so the picture must not exist yet.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(View.VISIBLE, camera.findViewById(R.id.timer_count_icon).getVisibility());
		assertEquals(0, folder.list().length);
		PhoneHost.Tap(shutter, 10, 10);
		// Total looper time is now 3500 ms, past the 3 s mark.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, PhoneHost.AwaitPictures(folder, 1).length);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Waiting for two pictures still returns one file, so no second shot followed.
		assertEquals(1, PhoneHost.AwaitPictures(folder, 2).length);
		assertEquals(1, PhoneHost.MediaProvider.sInserted.size());
	}
}
