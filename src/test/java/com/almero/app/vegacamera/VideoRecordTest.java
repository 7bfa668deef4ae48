/*
 * Drives clip recording through the Record helper, which taps a given button and waits for the
 * recorder's temp file. It then advances the main looper three seconds, taps stop, and returns the
 * single file once a media row appears. _AssertClip then checks the file's name and size, and that
 * its one media row points at it. The tests cover the sub shutter, VideoCamera's own intent, a
 * time-lapse mode, and a storage with almost no free blocks, which must leave no file and no row.
 */
package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/** Recording a clip: from the record button, from VideoCamera, in time lapse, and on a full storage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class VideoRecordTest {

	@Test
	public void recordButtonKeepsTheClip() throws Exception {
		ActivityController<Camera> controller = PhoneHost.Launch();
		_AssertClip(controller.get(), Record(controller.get(), R.id.sub_shutter_button));
		controller.pause().stop().destroy();
	}

	@Test
	public void videoCameraKeepsTheClip() throws Exception {
		ActivityController<VideoCamera> controller = PhoneHost.Launch(VideoCamera.class,
				new Intent(MediaStore.INTENT_ACTION_VIDEO_CAMERA));
		_AssertClip(controller.get(), Record(controller.get(), R.id.video_shutter_button));
		controller.pause().stop().destroy();
	}

	@Test
	public void fullStorageRefusesToRecord() throws Exception {
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		File folder = _Empty();
		// Reports 1,048,576 blocks with only 100 free and 100 available, registered before the
		// record tap so the recording meets a nearly full storage.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 100, 100);
		PhoneHost.Preview(camera);
		PhoneHost.Tap(camera.findViewById(R.id.sub_shutter_button), 10, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, folder.list().length);
		assertTrue(PhoneHost.MediaProvider.sInserted.isEmpty());
		controller.pause().stop().destroy();
	}

	@Test
	public void timeLapseSetsTheCaptureRate() throws Exception {
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		ModesCaptureTest.Mode(camera, "Time lapse", "1 s");
		_AssertClip(camera, Record(camera, R.id.video_shutter_button));
		// The "1 s" interval chosen above must reach the recorder as a capture rate of exactly
		// 1.0; the delta of 0 allows no rounding.
		assertEquals(1.0, PhoneHost.PhoneRecorder.sCaptureRate, 0);
		controller.pause().stop().destroy();
	}

	private static File _Empty() {
		File folder = ModeScreensTest.EmptyFolder();
		return folder;
	}

	/** Records three seconds from the button and stops; the clip once its row is in. */
	static File Record(Camera camera, int button) throws InterruptedException {
		File folder = _Empty();
		PhoneHost.Preview(camera);
		PhoneHost.Tap(camera.findViewById(button), 10, 10);
		// The recorder starts on the app's thread, which then lets the stop button work after a while.
		PhoneHost.Await(() -> new File(folder, "temp.tmp").exists());
		// Six steps of 500 ms give three seconds of looper time, and each real 20 ms sleep lets
		// the app's thread run between them.
		for (int i = 0; i < 6; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		PhoneHost.Tap(camera.findViewById(R.id.record_stop_shutter_button), 10, 10);
		PhoneHost.Await(() -> !PhoneHost.MediaProvider.sInserted.isEmpty());
		File[] clips = folder.listFiles();
		// Exactly one file means the temp file became the clip and was not left beside it.
		assertEquals(1, clips.length);
		return clips[0];
	}


	/** The clip is renamed from the recorder's temp file and its row names it. */
	private static void _AssertClip(Camera camera, File clip) {
		// The name must be VID_, eight digits, an underscore, six digits and .mp4; the name also
		// serves as the failure message.
		assertTrue(clip.getName(), clip.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
		assertTrue(clip.length() >= 400000);
		assertEquals(1, PhoneHost.MediaProvider.sInserted.size());
		// Queries the inserted row's DATA column; try-with-resources closes the cursor.
		try (Cursor row = camera.getContentResolver().query(PhoneHost.MediaProvider.sInserted.get(0),
				new String[] {MediaStore.Video.Media.DATA}, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals(clip.getPath(), row.getString(0));
		}
	}
}
