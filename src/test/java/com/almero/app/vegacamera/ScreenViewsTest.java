package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.almero.app.vegacamera.util.Storage;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
		File folder = new File(Storage.GetDirPath());
		for (File old : folder.listFiles()) {
			old.delete();
		}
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

	private static Bitmap Screen(Camera camera) {
		View decor = camera.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		return screen;
	}
}
