/*
 * Covers the requests another app can send: image capture with and without EXTRA_OUTPUT, the crop
 * extra, the exported CameraSecretBox, video capture and a GET_CONTENT with no type. Most tests go
 * through _Shoot, which launches for the intent, waits for the preview, taps the shutter and waits
 * for the activity to finish. The tests then check the result code, the result intent and any
 * written file. _IsRed checks a sample pixel at (32, 24) of each returned picture.
 */
package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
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
import org.robolectric.RuntimeEnvironment;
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
		// An absolute path, deleted first, so a file left by an earlier run cannot pass the decode
		// check.
		File out = new File("target", "capture-output.jpg").getAbsoluteFile();
		out.delete();
		ActivityController<Camera> controller = _Shoot(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out)));
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
		// decodeFile returns null when nothing readable was written, so a missing file fails here
		// with an exception.
		assertTrue(_IsRed(BitmapFactory.decodeFile(out.getPath()).getPixel(32, 24)));
		controller.pause().stop().destroy();
	}

	/** Another app starts the secret box by its component: a shot writes its file, Home ends the box. */
	@Test
	public void secretBoxShootsForAnotherAppAndHomeEndsIt() throws Exception {
		ComponentName box = new ComponentName(RuntimeEnvironment.getApplication(), CameraSecretBox.class);
		// Only an exported activity can be started by its component from another app.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(box, 0).exported);
		File out = new File("target", "secret-box.jpg").getAbsoluteFile();
		out.delete();
		// This intent stays without EXTRA_OUTPUT for the second launch. new Intent(intent) copies
		// it before the output uri is added.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setComponent(box).putExtra("secret-box", true);
		ActivityController<CameraSecretBox> controller = _Shoot(CameraSecretBox.class,
				new Intent(intent).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out)));
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
		assertTrue(_IsRed(BitmapFactory.decodeFile(out.getPath()).getPixel(32, 24)));
		controller.pause().stop().destroy();

		// Pausing the second launch right after start, as Home does, must finish the box with
		// RESULT_CANCELED and a true "camera-force-finish" extra.
		controller = PhoneHost.Launch(CameraSecretBox.class, intent).pause();
		assertTrue(controller.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
		assertTrue(shadowOf(controller.get()).getResultIntent().getBooleanExtra("camera-force-finish", false));
		controller.stop().destroy();
	}

	@Test
	public void cropAnswersTheCallerAndDeletesItsTemporaryPicture() throws Exception {
		Bitmap cropped = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Two rounds on fresh activities: an accepted crop, then a cancelled one.
		for (int answer : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
			ActivityController<Camera> controller = PhoneHost.Launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
					.putExtra("crop", "circle"));
			Camera camera = controller.get();
			PhoneHost.Preview(camera);
			PhoneHost.Tap(camera.findViewById(R.id.main_shutter_button), 10, 10);
			// The crop request comes some time after the tap, so it is polled for instead of read
			// at once.
			assertTrue(PhoneHost.Await(() -> shadowOf(camera).peekNextStartedActivity() != null));
			Intent crop = shadowOf(camera).getNextStartedActivity();
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			// The temporary picture handed to the crop lives in the app's private files. It must
			// exist now and be gone after either answer.
			assertTrue(camera.getFileStreamPath("crop-temp").exists());

			// An OK answer carries the cropped bitmap; a cancel carries no intent at all.
			shadowOf(camera).receiveResult(crop, answer,
					answer == Activity.RESULT_OK ? new Intent().putExtra("data", cropped) : null);
			assertTrue(camera.isFinishing());
			assertEquals(answer, shadowOf(camera).getResultCode());
			if (answer == Activity.RESULT_OK)
				assertSame(cropped, shadowOf(camera).getResultIntent().getParcelableExtra("data"));
			assertFalse(camera.getFileStreamPath("crop-temp").exists());
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void videoCaptureReturnsTheClipsUri() throws Exception {
		ActivityController<VideoCamera> controller = PhoneHost.Launch(VideoCamera.class,
				new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
		VideoCamera camera = controller.get();
		VideoRecordTest.Record(camera, R.id.video_shutter_button);
		assertTrue(PhoneHost.Await(camera::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		// Exactly one insert into PhoneHost's media provider, and the result's data must be that
		// uri.
		assertEquals(1, PhoneHost.MediaProvider.sInserted.size());
		assertEquals(PhoneHost.MediaProvider.sInserted.get(0), shadowOf(camera).getResultIntent().getData());
		controller.pause().stop().destroy();
	}

	/** A GET_CONTENT without a type is none of the picture or clip requests: the plain camera opens. */
	@Test
	public void getContentWithoutATypeOpensThePlainCamera() {
		ActivityController<Camera> controller = PhoneHost.Launch(new Intent(Intent.ACTION_GET_CONTENT));
		// No shot is taken; the plain camera only has to stay open.
		assertFalse(controller.get().isFinishing());
		controller.pause().stop().destroy();
	}

	private static ActivityController<Camera> _Shoot(Intent intent) throws InterruptedException {
		return _Shoot(Camera.class, intent);
	}

	/** Launches for the intent and taps the shutter; the activity once it finishes. */
	private static <T extends Camera> ActivityController<T> _Shoot(Class<T> activity, Intent intent)
			throws InterruptedException {
		// The generic form lets CameraSecretBox use the same steps as Camera.
		ActivityController<T> controller = PhoneHost.Launch(activity, intent);
		PhoneHost.Preview(controller.get());
		PhoneHost.Tap(controller.get().findViewById(R.id.main_shutter_button), 10, 10);
		// The caller's answer is read only after this, once the activity is finishing.
		assertTrue(PhoneHost.Await(controller.get()::isFinishing));
		return controller;
	}


	/**
	 * The margins allow for JPEG loss: red must be above 240, green and blue below 16.
	 */
	private static boolean _IsRed(int pixel) {
		return Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16;
	}
}
