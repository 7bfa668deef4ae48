package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the user sees on the drawn screen: the thumbnail of the last picture, and the tips.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class ScreenViewsTest {

	@Test
	public void thumbnailShowsTheLastPicture() throws Exception {
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		File folder = ModeScreensTest.EmptyFolder();
		PhoneHost.Preview(camera);
		View shutter = camera.findViewById(R.id.main_shutter_button);
		PhoneHost.Tap(shutter, 10, 10);
		PhoneHost.AwaitPictures(folder, 1);
		PhoneHost.sPictureColor = Color.BLUE;
		// The shutter is off until the capture completes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		PhoneHost.Tap(shutter, 10, 10);
		PhoneHost.AwaitPictures(folder, 2);
		// The new thumbnail fades in over the old one from the first frame drawn, for half a second.
		Screen(camera);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View thumbnail = camera.findViewById(R.id.thumbnail_view);
		int[] at = new int[2];
		thumbnail.getLocationInWindow(at);
		int pixel = Screen(camera).getPixel(at[0] + thumbnail.getWidth() / 2, at[1] + thumbnail.getHeight() / 2);
		assertTrue(Integer.toHexString(pixel), Color.alpha(pixel) == 255 && Color.blue(pixel) > 240
				&& Color.red(pixel) < 16 && Color.green(pixel) < 16);
		controller.pause().stop().destroy();
	}

	@Test
	public void tipsShowTheTourAndThePhotoViewTip() throws Exception {
		// A first start shows the tour, one page at a time: timer and modes, dual shot, photo view.
		PhoneHost.SetUp();
		ActivityController<Camera> controller = Robolectric.buildActivity(Camera.class).create().start().resume()
				.visible().windowFocusChanged(true);
		PhoneHost.Idle();
		Camera camera = controller.get();
		ViewGroup pages = (ViewGroup) ((ViewGroup) PhoneHost.TipsPage(camera)).getChildAt(0);
		for (int i = 0; i < 3; i++) {
			View tips = PhoneHost.TipsPage(camera);
			assertEquals((i + 1) + " / 3", ((TextView) tips.findViewById(R.id.middle)).getText().toString());
			assertTrue(pages.getChildAt(i).isShown());
			tips.findViewById(R.id.right_btn).performClick();
			PhoneHost.Idle();
		}
		assertNull(PhoneHost.TipsPage(camera));

		// Settings > help > the photo-view "more" button shows that one tip, with OK.
		PhoneHost.Tap(camera.findViewById(R.id.settings_menu_button), 10, 10);
		PhoneHost.Tap(camera.findViewById(R.id.help_image), 10, 10);
		View more = ShadowDialog.getLatestDialog().findViewById(R.id.setting_help_more_photoview);
		assertTrue(more.getWidth() > 0 && more.getHeight() > 0);
		PhoneHost.Tap(more, more.getWidth() / 2, more.getHeight() / 2);
		TextView tip = (TextView) ((ViewGroup) pages.getChildAt(2)).getChildAt(0);
		assertEquals("Tap the thumbnail to view your pictures.", tip.getText().toString());
		assertTrue(tip.isShown());
		Button ok = PhoneHost.TipsPage(camera).findViewById(R.id.right_btn);
		assertTrue(ok.isShown());
		assertEquals("OK", ok.getText().toString());
		// The text is drawn: white pixels in its box on the screen.
		Bitmap screen = Screen(camera);
		Rect box = new Rect();
		tip.getGlobalVisibleRect(box);
		int white = 0;
		for (int x = box.left; x < box.right; x++) {
			for (int y = box.top; y < box.bottom; y++) {
				white += Color.green(screen.getPixel(x, y)) > 200 ? 1 : 0;
			}
		}
		assertTrue(white > 10);
		controller.pause().stop().destroy();
	}

	private static Bitmap Screen(Camera camera) {
		View decor = camera.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		return screen;
	}
}
