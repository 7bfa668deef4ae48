package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Another app asks for a picture or a clip; the camera hands it back and closes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class CaptureIntentTest {

	@Test
	public void imageCaptureReturnsThePictureInline() throws Exception {
		ActivityController<Camera> controller = _Shoot(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		Camera camera = controller.get();
		// The picture's media uri is set and the activity finished first; the inline picture follows.
		for (int i = 0; i < 250 && !shadowOf(camera).getResultIntent().hasExtra("data"); i++) {
			Thread.sleep(20);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		Bitmap picture = shadowOf(camera).getResultIntent().getParcelableExtra("data");
		assertEquals(64, picture.getWidth());
		assertTrue(_IsRed(picture.getPixel(32, 24)));
		controller.pause().stop().destroy();
	}

	@Test
	public void imageCaptureWritesTheOutputUri() throws Exception {
		File out = new File("target", "capture-output.jpg").getAbsoluteFile();
		out.delete();
		ActivityController<Camera> controller = _Shoot(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out)));
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
		assertTrue(_IsRed(BitmapFactory.decodeFile(out.getPath()).getPixel(32, 24)));
		controller.pause().stop().destroy();
	}

	@Test
	public void videoCaptureReturnsTheClipsUri() throws Exception {
		ActivityController<VideoCamera> controller = PhoneHost.Launch(VideoCamera.class,
				new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
		VideoCamera camera = controller.get();
		VideoRecordTest.Record(camera, R.id.video_shutter_button);
		assertTrue(PhoneHost.Await(camera::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertEquals(1, PhoneHost.MediaProvider.sInserted.size());
		assertEquals(PhoneHost.MediaProvider.sInserted.get(0), shadowOf(camera).getResultIntent().getData());
		controller.pause().stop().destroy();
	}

	/** Launches for the intent and taps the shutter; the activity once it finishes. */
	private static ActivityController<Camera> _Shoot(Intent intent) throws InterruptedException {
		ActivityController<Camera> controller = PhoneHost.Launch(intent);
		PhoneHost.Preview(controller.get());
		PhoneHost.Tap(controller.get().findViewById(R.id.main_shutter_button), 10, 10);
		assertTrue(PhoneHost.Await(controller.get()::isFinishing));
		return controller;
	}


	private static boolean _IsRed(int pixel) {
		return Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16;
	}
}
