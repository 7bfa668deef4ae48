/*
 * Exercises the settings popup and nearby on-screen controls by sending touch events to the root
 * view at window coordinates, so only views that are laid out and visible under that point receive
 * them. Touch and Drag convert view-relative points through getLocationInWindow, and OpenSettings
 * launches, delivers a preview and touches the menu button as the starting point of most tests.
 * Results are read back from the fake camera device's parameters, the shared preferences, dialogs
 * found through ShadowDialog, and app fields read by reflection. Every test ends its activity with
 * pause, stop and destroy.
 */
package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera.Area;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.menu.popup.PopupDialog;
import com.almero.app.vegacamera.preference.ListPreference;

import java.io.File;
import java.util.Locale;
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
import org.robolectric.util.ReflectionHelpers;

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
		// Offsets are relative to the view's top-left corner; adding its window position gives
		// root coordinates, e.g. a view at (100, 40) with x 10, y 5 is tapped at (110, 45).
		int[] at = new int[2];
		view.getLocationInWindow(at);
		PhoneHost.Tap(view.getRootView(), at[0] + x, at[1] + y);
	}

	static void Touch(View view) {
		Touch(view, view.getWidth() / 2, view.getHeight() / 2);
	}

	/** A finger drag on the window from (x0, y0) to (x1, y1) of the view. */
	static void Drag(View view, float x0, float y0, float x1, float y1) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View root = view.getRootView();
		// Down at time 0, then ten moves 20 ms apart, each a tenth further along the path: for x0
		// 10 and x1 110 the moves land at 20, 30, ... 110.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + x0, at[1] + y0, 0));
		for (int i = 1; i <= 10; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE,
					at[0] + x0 + (x1 - x0) * i / 10, at[1] + y0 + (y1 - y0) * i / 10, 0));
		}
		// The finger rests before it lifts, so that the list does not fling on.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_MOVE, at[0] + x1, at[1] + y1, 0));
		// Lifting at the same time and place as the resting move gives zero speed at release.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, at[0] + x1, at[1] + y1, 0));
		PhoneHost.Idle();
	}

	/** Launches the camera and opens the settings popup from the menu bar. */
	static ActivityController<Camera> OpenSettings() {
		ActivityController<Camera> controller = PhoneHost.Launch();
		PhoneHost.Preview(controller.get());
		Touch(controller.get().findViewById(R.id.settings_menu_button));
		return controller;
	}

	/** Under a locale that writes other digits, the sizes still match the camera's and stay in the menu. */
	@Test
	public void pictureSizesStayUnderALocaleWithOtherDigits() {
		Locale locale = Locale.getDefault();
		// The default locale is changed only inside this try and restored in finally, so the other
		// tests keep the original number formatting.
		Locale.setDefault(Locale.forLanguageTag("ar-EG"));
		try {
			ActivityController<Camera> controller = OpenSettings();
			Touch(controller.get().findViewById(R.id.picture_size_button));
			assertTrue(((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogList)).getCount() > 1);
			controller.pause().stop().destroy();
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void pictureSizeFromItsDialogReachesTheCameraAndSurvivesARestart() {
		ActivityController<Camera> controller = OpenSettings();
		Camera camera = controller.get();
		Touch(camera.findViewById(R.id.picture_size_button));
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.DialogList);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Any row whose title begins "3M " is touched; 2048x1536 is 3,145,728 pixels, which
			// the asserts below expect.
			if (((TextView) list.getChildAt(i).findViewById(R.id.title_text)).getText().toString().startsWith("3M ")) {
				Touch(list.getChildAt(i));
			}
		}
		// A simulated second on the main looper lets the dialog's choice reach the camera
		// parameters and the preferences.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("2048x1536", PhoneHost.Device(camera).getParameters().get("picture-size"));
		// The value is stored under pref_setting_picture_size, which is why the relaunch below
		// comes up with the same picture size.
		assertEquals("2048x1536", RuntimeEnvironment.getApplication().getSharedPreferences(
				"com.almero.app.vegacamera_preferences_0", Context.MODE_PRIVATE).getString("pref_setting_picture_size", null));
		controller.pause().stop().destroy();
		controller = PhoneHost.Launch();
		assertEquals("2048x1536", PhoneHost.Device(controller.get()).getParameters().get("picture-size"));
		controller.pause().stop().destroy();
	}

	/**
	 * Initialized again, as its kept views allow, a dialog shows again with each row once and the
	 * preference's current value checked; the help page shows once too.
	 */
	@Test
	public void aDialogInitializedAgainShowsItsRowsOnceWithTheCurrentValue() {
		ActivityController<Camera> controller = OpenSettings();
		Camera camera = controller.get();
		Touch(camera.findViewById(R.id.picture_size_button));
		PopupDialog dialog = (PopupDialog) ShadowDialog.getLatestDialog();
		ListPreference pref = ReflectionHelpers.getField(dialog, "mPreference");
		ListView list = dialog.findViewById(R.id.DialogList);
		int rows = list.getCount();
		// The pick always differs from the current value: index 1 gives 0, any other index gives
		// 1, so a stale checkmark could not pass.
		int pick = pref.FindIndexOfValue(pref.GetValue()) == 1 ? 0 : 1;
		pref.SetValue(pref.GetEntryValues()[pick].toString());
		// Initializing the already shown dialog must rebuild its rows, not append: the count stays
		// the same and only the picked row is checked.
		dialog.Initialize(pref);
		assertTrue(dialog.isShowing());
		assertEquals(rows, list.getCount());
		for (int i = 0; i < rows; i++) {
			assertEquals(i == pick, ((PopupDialog.DialogItem) list.getItemAtPosition(i)).IsChecked());
		}
		dialog.cancel();
		camera.findViewById(R.id.help_image).performClick();
		dialog = (PopupDialog) ShadowDialog.getLatestDialog();
		ViewGroup items = dialog.findViewById(R.id.setting_dialog_item_view);
		int pages = items.getChildCount();
		// The help dialog is initialized with no preference; its page count must not grow.
		dialog.Initialize(null);
		assertEquals(pages, items.getChildCount());
		controller.pause().stop().destroy();
	}

	@Test
	public void theSwitchOpensTheAdvancedListWhoseRowsAllShowAndScroll() {
		ActivityController<Camera> controller = OpenSettings();
		Camera camera = controller.get();
		View switcher = camera.findViewById(R.id.settings_switcher_l);
		// Dragging across the switcher from 10 px inside its left edge to 10 px inside its right
		// turns it to the Advanced list.
		Drag(switcher, 10, 10, switcher.getWidth() - 10, 10);
		String[] titles = {"Metering", "Grid", "Review", "Volume key", "Location tag", "Low light", "Continuous shot",
				"Mirror", "Voice recording"};
		// The first four rows are drag-and-drop items and the other five toggles, in the same
		// order as titles.
		int[] rows = {R.id.drag_n_drop_item_1, R.id.drag_n_drop_item_2, R.id.drag_n_drop_item_3, R.id.drag_n_drop_item_4,
				R.id.toggle_btn_1, R.id.toggle_btn_2, R.id.toggle_btn_3, R.id.toggle_btn_4, R.id.toggle_btn_5};
		for (int i = 0; i < rows.length; i++) {
			ViewGroup row = camera.findViewById(rows[i]);
			assertEquals(titles[i], ((TextView) row.getChildAt(0)).getText().toString());
			assertTrue(titles[i], row.getHeight() > 0);
		}
		assertTrue(camera.findViewById(R.id.storage_location_image).getHeight() > 0);
		View reset = camera.findViewById(R.id.reset_button);
		// The reset button starts outside the visible list; three upward drags from near the
		// list's bottom to y 60 must scroll it into view.
		assertFalse(reset.getGlobalVisibleRect(new Rect()));
		View list = camera.findViewById(R.id.menu_setttings_g_l);
		for (int i = 0; i < 3; i++) {
			Drag(list, 100, list.getHeight() - 10, 100, 60);
		}
		assertTrue(reset.getGlobalVisibleRect(new Rect()));
		controller.pause().stop().destroy();
	}

	@Test
	public void aTapOnThePreviewFocusesThere() {
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		PhoneHost.Preview(camera);
		android.hardware.Camera device = PhoneHost.Device(camera);
		assertFalse(shadowOf(device).hasRequestedAutoFocus());
		PhoneHost.Tap(camera.getWindow().getDecorView(), 220, 150);
		// The tap at (220, 150) on the decor view is what requests focus; before it none had been
		// requested.
		assertTrue(shadowOf(device).hasRequestedAutoFocus());
		// The 720x540 preview maps to -1000..1000 on each side: (220, 150) is (-389, -444).
		Area area = device.getParameters().getFocusAreas().get(0);
		// A tolerance of 10 on each axis allows for rounding in the mapping and the area's size.
		assertTrue(area.rect.toString(), Math.abs(area.rect.centerX() + 389) <= 10 && Math.abs(area.rect.centerY() + 444) <= 10);
		View indicator = camera.findViewById(R.id.focus_indicator_rotate_layout);
		int[] at = new int[2];
		indicator.getLocationInWindow(at);
		// The focus indicator is centred on the touched point.
		assertEquals(220, at[0] + indicator.getWidth() / 2);
		assertEquals(150, at[1] + indicator.getHeight() / 2);
		controller.pause().stop().destroy();
	}

	@Test
	public void continuousShotFromTheAdvancedListShootsWhileTheShutterIsHeld() throws Exception {
		ActivityController<Camera> controller = OpenSettings();
		Camera camera = controller.get();
		File folder = ModeScreensTest.EmptyFolder();
		View switcher = camera.findViewById(R.id.settings_switcher_l);
		// Touching near the switcher's right end selects Advanced, as the drag in the test above
		// does.
		Touch(switcher, switcher.getWidth() - 10, 10);
		View list = camera.findViewById(R.id.menu_setttings_g_l);
		Drag(list, 100, list.getHeight() - 10, 100, 60);
		Drag(list, 100, list.getHeight() - 10, 100, 60);
		// After two scrolls the third toggle is reachable; IsOnBurstShot below confirms it turned
		// continuous shot on.
		Touch(camera.findViewById(R.id.setting_toggle_button_3));
		Touch(camera.findViewById(R.id.menu_popup_close));
		assertTrue(camera.IsOnBurstShot());
		// Held past the long-press time, the shutter shoots the camera's burst of 20 until released.
		View shutter = camera.findViewById(R.id.main_shutter_button);
		shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Keeping the finger down for a simulated second passes the long-press time, which starts
		// the burst.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(20, PhoneHost.AwaitPictures(folder, 20).length);
		shutter.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		AppData data = ReflectionHelpers.getField(camera, "mAppData");
		// Waits until the burst state is cleared, the device state is no longer 3 and the shutter
		// is enabled again, before a normal shot is tried.
		assertTrue(PhoneHost.Await(() -> !data.isBurstState() && data.GetDeviceState() != 3 && shutter.isEnabled()));
		PhoneHost.Preview(camera);
		PhoneHost.Tap(shutter, 10, 10);
		// Waiting for 22 leaves room for a stray picture; exactly 21 files and 21 gallery rows
		// mean the tap added one picture and the burst nothing after its 20.
		assertEquals(21, PhoneHost.AwaitPictures(folder, 22).length);
		assertEquals(21, PhoneHost.MediaProvider.sInserted.size());
		controller.pause().stop().destroy();
	}

	@Test
	public void theZoomAndSharpnessBarsShowWholeAndTheirMiddleGivesAMiddleValue() {
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		PhoneHost.Preview(camera);
		View bar = camera.findViewById(R.id.zoom_control_bar);
		Rect shown = new Rect();
		assertTrue(bar.getGlobalVisibleRect(shown) && shown.width() == bar.getWidth() && shown.height() == bar.getHeight());
		Touch(bar);
		// A touch at the bar's centre sets zoom 15.
		assertEquals(15, PhoneHost.Device(camera).getParameters().getZoom());
		controller.pause().stop().destroy();
		// The still-image action with the sharpness-test extra brings up the sharpness bar instead
		// of zoom.
		controller = PhoneHost.Launch(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).putExtra("sharpness-test", true));
		camera = controller.get();
		bar = camera.findViewById(R.id.sharpness_control_bar);
		assertTrue(bar.getGlobalVisibleRect(shown) && shown.width() == bar.getWidth() && shown.height() == bar.getHeight());
		Touch(bar);
		// The bar's 0..510 maps to -255..255, shown in count_view.
		String sharpness = ((TextView) camera.findViewById(R.id.count_view)).getText().toString();
		// The bar's centre, 255 of 0..510, maps to 0; a tolerance of 5 allows for the touch not
		// landing on the exact middle step.
		assertTrue(sharpness, Math.abs(Integer.parseInt(sharpness)) <= 5);
		controller.pause().stop().destroy();
	}

	@Test
	public void theFlashPopupOpensBesideTheMenuBarAsTheSettingsPopupDoes() {
		ActivityController<Camera> controller = OpenSettings();
		Camera camera = controller.get();
		ViewGroup board = camera.findViewById(R.id.menu_control_layout);
		int[] settings = new int[2];
		// The last child of the menu control layout is the settings popup while it is open; its
		// left x is recorded before it is closed.
		board.getChildAt(board.getChildCount() - 1).getLocationInWindow(settings);
		Touch(camera.findViewById(R.id.menu_popup_close));
		Touch(camera.findViewById(R.id.flash_menu_button));
		View flash = board.getChildAt(board.getChildCount() - 1);
		assertTrue(flash instanceof com.almero.app.vegacamera.menu.popup.ButtonList);
		int[] at = new int[2];
		flash.getLocationInWindow(at);
		// The flash popup, now the last child, must start at the same left x as the settings popup
		// did.
		assertEquals(settings[0], at[0]);
		controller.pause().stop().destroy();
	}
}
