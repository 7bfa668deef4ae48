package com.almero.app.vegacamera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Modes picked from the mode grid: HDR, night shot and intelligent mode set the camera for their
 * shot, and Normal takes it back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class ModesCaptureTest {

	/** The shown text that reads title, first in drawing order. */
	static TextView Find(View view, String title) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) return (TextView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = Find(((ViewGroup) view).getChildAt(i), title);
			if (found != null) return found;
		}
		return null;
	}

	/** A tap on the screen at the middle of the view; lists act on it once their press time is over. */
	static void TapOn(Activity activity, View view) {
		View screen = activity.getWindow().getDecorView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		PhoneHost.Tap(screen, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void TapText(Camera camera, String title) {
		TapOn(camera, Find(camera.getWindow().getDecorView(), title));
	}

	/** Picks the mode from the mode grid (and its sub grid entry, if any). */
	static void Mode(Camera camera, String... titles) {
		PhoneHost.Tap(camera.findViewById(R.id.modes_menu_button), 10, 10);
		for (String title : titles) {
			TapText(camera, title);
		}
	}

	/** A shot in the current mode; the camera's parameters at it. */
	static String Shoot(Camera camera, File folder, int count) throws InterruptedException {
		PhoneHost.Preview(camera);
		PhoneHost.Tap(camera.findViewById(R.id.main_shutter_button), 10, 10);
		assertEquals(count, PhoneHost.AwaitPictures(folder, count).length);
		// The next preview frame ends the shot's processing; the menus come back after their delays.
		shadowOf(PhoneHost.Device(camera)).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		return PhoneHost.sShotParameters;
	}

	@Test
	public void hdrAndNightShotSetTheirParametersAndNormalTurnsThemOff() throws Exception {
		Camera camera = PhoneHost.Launch().get();
		File folder = ModeScreensTest.EmptyFolder();
		Mode(camera, "HDR");
		String shot = Shoot(camera, folder, 1);
		assertTrue(shot, shot.contains(";almero-hdr=on;") && shot.contains(";flash-mode=off;"));
		Mode(camera, "Night shot");
		shot = Shoot(camera, folder, 2);
		assertTrue(shot, shot.contains(";almero-lls-mode=on;") && shot.contains(";zsl=on;"));
		Mode(camera, "Normal");
		shot = Shoot(camera, folder, 3);
		assertTrue(shot, shot.contains(";almero-hdr=off;") && shot.contains(";almero-lls-mode=off;"));
	}

	@Test
	public void intelligentModeShootsWithoutFlashWhateverTheUserChose() throws Exception {
		Camera camera = PhoneHost.Launch().get();
		File folder = ModeScreensTest.EmptyFolder();
		PhoneHost.Tap(camera.findViewById(R.id.flash_menu_button), 10, 10);
		TapText(camera, "On");
		assertTrue(Shoot(camera, folder, 1).contains(";flash-mode=on;"));
		Mode(camera, "Intelligent", "On");
		String shot = Shoot(camera, folder, 2);
		assertTrue(shot, shot.contains(";flash-mode=off;"));
	}
}
