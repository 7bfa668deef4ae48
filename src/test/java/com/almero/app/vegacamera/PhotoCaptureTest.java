package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.almero.app.vegacamera.util.Storage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Taking a picture in photo mode: the shutter button, the host camera's JPEG, the saved file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class PhotoCaptureTest {

	@Test
	public void shutterSavesTheCamerasPicture() throws Exception {
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		File folder = ModeScreensTest.EmptyFolder();
		// The camera's first preview frame and focus result ready the shutter; the user taps it.
		PhoneHost.Preview(camera);
		PhoneHost.Tap(camera.findViewById(R.id.main_shutter_button), 10, 10);
		// Saving runs on the app's own threads; the file is done once it reads as a picture.
		File[] saved = PhoneHost.AwaitPictures(folder, 1);
		assertEquals(1, saved.length);
		Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(64, picture.getWidth());
		int pixel = picture.getPixel(32, 24);
		assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
		assertEquals(1, PhoneHost.MediaProvider.sInserted.size());
		controller.pause().stop().destroy();
	}

	/** The picture's folder is gone (the card was taken out): no file, so no gallery row either. */
	@Test
	public void aPictureThatCannotBeWrittenLeavesNoGalleryRow() {
		PhoneHost.SetUp();
		String folder = Storage.GetDirPath();
		Storage.SetDirPath(new File("target", "removed-card").getAbsolutePath());
		try {
			assertNull(Storage.addImage(RuntimeEnvironment.getApplication().getContentResolver(), "IMG", 0, null,
					0, PhoneHost.Jpeg(Color.RED), 64, 48));
			assertEquals(0, PhoneHost.MediaProvider.sInserted.size());
		} finally {
			Storage.SetDirPath(folder);
		}
	}
}
