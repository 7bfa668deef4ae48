/*
 * Drives the camera's settings to the storage browser, picks the Trips folder there, hands the
 * browser's result back to the camera and takes one shot. The browser is started for result, so
 * the test builds it itself from the captured intent and later passes the browser's result intent
 * to the camera by hand. The only sign that the pick took effect is that the new picture lands in
 * DCIM/Trips.
 */
package com.almero.app.vegacamera.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.PhoneHost;
import com.almero.app.vegacamera.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The storage browser of the settings: the folder picked there takes the next shot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class BrowserTest {

	@Test
	public void pickedFolderTakesTheNextShot() throws Exception {
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		File trips = new File(Environment.getExternalStorageDirectory(), "DCIM/Trips");
		// The folder must exist to be listed in the browser, and it is emptied so that the one
		// picture awaited later can only be the new shot.
		trips.mkdirs();
		for (File old : trips.listFiles()) {
			old.delete();
		}
		// Settings, storage location, then the dialog's button that opens the browser.
		camera.findViewById(R.id.settings_menu_button).performClick();
		PhoneHost.Idle();
		camera.findViewById(R.id.storage_location_image_normal).performClick();
		PhoneHost.Idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.setting_dialog_button).performClick();
		PhoneHost.Idle();
		// Robolectric records the launch instead of running it; the same intent is reused below as
		// the request that the result answers.
		IntentForResult started = shadowOf(camera).getNextStartedActivityForResult();
		Browser browser = Robolectric.buildActivity(Browser.class, started.intent).setup().get();
		ListView list = browser.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Adapter items are compared to the folder name as strings; the click passes only the
			// position, with no row view.
			if (list.getAdapter().getItem(i).equals("Trips")) list.performItemClick(null, i, i);
		}
		browser.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		// Without this hand-over the camera never sees the browser's answer, and the shot would go
		// to its old folder.
		shadowOf(camera).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
		PhoneHost.Idle();

		PhoneHost.Preview(camera);
		PhoneHost.Tap(camera.findViewById(R.id.main_shutter_button), 10, 10);
		assertEquals(1, PhoneHost.AwaitPictures(trips, 1).length);
		controller.pause().stop().destroy();
	}
}
