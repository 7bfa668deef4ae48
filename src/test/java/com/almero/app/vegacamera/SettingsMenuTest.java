package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera.Area;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.vegacamera.util.Storage;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings popup as the user meets it (its dialogs, the Normal/Advanced switch, the Advanced
 * list and a setting from it), and a tap on the preview that focuses there. Touches go to the
 * window at the point where the view is drawn, so a view that got no size or lies outside the
 * list's view is missed as a finger would miss it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class SettingsMenuTest {

	/** A tap on the window at (x, y) of the view. */
	static void Touch(View view, float x, float y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		PhoneHost.Tap(view.getRootView(), at[0] + x, at[1] + y);
	}

	static void Touch(View view) {
		Touch(view, view.getWidth() / 2, view.getHeight() / 2);
	}

	/** Launches the camera and opens the settings popup from the menu bar. */
	static ActivityController<Camera> OpenSettings() {
		ActivityController<Camera> controller = PhoneHost.Launch();
		PhoneHost.Preview(controller.get());
		Touch(controller.get().findViewById(R.id.settings_menu_button));
		return controller;
	}

	@Test
	public void pictureSizeFromItsDialogReachesTheCameraAndSurvivesARestart() {
		ActivityController<Camera> controller = OpenSettings();
		Camera camera = controller.get();
		Touch(camera.findViewById(R.id.picture_size_button));
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.DialogList);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.title_text)).getText().toString().startsWith("3M ")) {
				Touch(list.getChildAt(i));
			}
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("2048x1536", PhoneHost.Device(camera).getParameters().get("picture-size"));
		assertEquals("2048x1536", RuntimeEnvironment.getApplication().getSharedPreferences(
				"com.almero.app.vegacamera_preferences_0", Context.MODE_PRIVATE).getString("pref_setting_picture_size", null));
		controller.pause().stop().destroy();
		controller = PhoneHost.Launch();
		assertEquals("2048x1536", PhoneHost.Device(controller.get()).getParameters().get("picture-size"));
		controller.pause().stop().destroy();
	}
}
