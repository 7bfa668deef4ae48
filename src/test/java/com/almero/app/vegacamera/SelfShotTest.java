/*
 * Drives the Best face and Self shot modes from mode selection through capture to the editor
 * activity the camera starts, whose intent lists the shot files under "file_list_key". Best face
 * is also run against a second start before its first shot, and against being released while its
 * last file is still being written. Self shot's editor is then built from that intent, and its
 * save must write the chosen shot into the picture folder. Saving happens on other threads, so
 * results are polled with real sleeps plus main-looper idling.
 */
package com.almero.app.vegacamera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.almero.app.vegacamera.capture.ImpleBestFaceShotCapture;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.picbest.BestShotEditActivity;
import com.almero.app.vegacamera.picbest.SelfShotEditActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Self shot and best face from the mode grid: one tap takes their series of shots and opens their
 * editor on them; in the self shot's, the one the user picks is saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class SelfShotTest {

	/**
	 * Polls at most 500 times, 20 ms apart (about 10 s in all), idling the main looper each round
	 * so posted results get delivered; the final assert fails the test if the condition never
	 * became true.
	 */
	private static void _Await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			PhoneHost.Idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void bestFaceTakesFiveShotsAndOpensItsEditorOnThem() throws Exception {
		Camera camera = PhoneHost.Launch().get();
		ModesCaptureTest.Mode(camera, "Best face");
		PhoneHost.Preview(camera);
		PhoneHost.Tap(camera.findViewById(R.id.main_shutter_button), 10, 10);
		// The camera takes each next shot half a second after the last.
		_Await(() -> {
			// Each poll also advances the looper's clock by 100 ms, so the half-second gaps
			// between shots pass after five polls instead of in real time.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(camera).peekNextStartedActivity() != null;
		});
		Intent edit = shadowOf(camera).getNextStartedActivity();
		assertEquals(BestShotEditActivity.class.getName(), edit.getComponent().getClassName());
		List<String> shots = edit.getStringArrayListExtra("file_list_key");
		// Each of the five files must hold exactly the red JPEG bytes the host camera produced, so
		// the shots are stored unchanged.
		assertEquals(5, shots.size());
		for (String shot : shots) {
			assertArrayEquals(PhoneHost.Jpeg(Color.RED), Files.readAllBytes(new File(shot).toPath()));
		}
	}

	@Test
	public void bestFaceStartedTwiceAtOnceTakesOneShot() throws Exception {
		Camera camera = PhoneHost.Launch().get();
		ModesCaptureTest.Mode(camera, "Best face");
		PhoneHost.Preview(camera);
		ImpleBestFaceShotCapture capture = new ImpleBestFaceShotCapture(camera,
				ReflectionHelpers.getField(camera, "mCurrentModule"), ReflectionHelpers.getField(camera, "mAppData"), 1, 5);
		// The second start comes before the first shot's thread has run.
		capture.onCapture();
		capture.onCapture();
		// The loop polls this list for up to 5 s until a first path appears, then waits 300 ms
		// more so that a shot from the duplicate start would have had time to be added.
		List<String> shots = ReflectionHelpers.getField(capture, "aFilePath");
		for (int i = 0; i < 250 && shots.isEmpty(); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		assertEquals(1, shots.size());
	}

	@Test
	public void bestFaceLeftWhileItsLastShotIsStoredStillOpensItsEditor() throws Exception {
		Camera camera = PhoneHost.Launch().get();
		ModesCaptureTest.Mode(camera, "Best face");
		PhoneHost.Preview(camera);
		PhoneHost.sPictureColor = Color.GREEN;
		// The phone's storage is slow: the last shot is still being written when the camera is left.
		CountDownLatch storing = new CountDownLatch(1);
		// Hooks the log stream: the first line mentioning bestshot_4.jpg releases the latch and
		// then holds the logging thread for a second, so the fifth file's storing is slowed while
		// the test moves on.
		ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
			@Override
			public void println(String line) {
				if (line.contains("bestshot_4.jpg") && storing.getCount() > 0) {
					storing.countDown();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			}
		};
		Thread release;
		try {
			PhoneHost.Tap(camera.findViewById(R.id.main_shutter_button), 10, 10);
			_Await(() -> {
				shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
				return storing.getCount() == 0;
			});
			ICapture capture = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "mCurrentModule"), "mCapture");
			// onRelease runs on its own daemon thread, so if it hangs the 5 s join returns and the
			// isAlive check fails instead of the test blocking.
			release = new Thread(capture::onRelease);
			release.setDaemon(true);
			release.start();
			release.join(5000);
		} finally {
			// Resetting the stream in finally keeps the slow hook out of every later test, even
			// when the capture fails.
			ShadowLog.stream = null;
		}
		assertFalse(release.isAlive());
		PhoneHost.Idle();
		assertEquals(BestShotEditActivity.class.getName(),
				shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
		// The fifth file still holds the full green JPEG, so the release waited for, or did not
		// cut off, the slow write.
		assertArrayEquals(PhoneHost.Jpeg(Color.GREEN),
				Files.readAllBytes(Paths.get(ImpleBestFaceShotCapture.mBestsourceDir, "bestshot_4.jpg")));
	}

	@Test
	public void threeShotsOpenTheEditorAndThePickedOneIsSaved() throws Exception {
		Camera camera = PhoneHost.Launch().get();
		File folder = ModeScreensTest.EmptyFolder();
		ModesCaptureTest.Mode(camera, "Self shot");
		PhoneHost.Preview(camera);
		PhoneHost.Tap(camera.findViewById(R.id.self_button), 10, 10);
		// The shot waits for the focus it asks for.
		shadowOf(PhoneHost.Device(camera)).invokeAutoFocusCallback(true, PhoneHost.Device(camera));
		_Await(() -> shadowOf(camera).peekNextStartedActivity() != null);
		Intent edit = shadowOf(camera).getNextStartedActivity();
		assertEquals(SelfShotEditActivity.class.getName(), edit.getComponent().getClassName());
		List<String> shots = edit.getStringArrayListExtra("file_list_key");
		assertEquals(3, shots.size());
		// The camera's second shot differs from the others.
		try (FileOutputStream out = new FileOutputStream(shots.get(1))) {
			out.write(PhoneHost.Jpeg(Color.BLUE));
		}

		SelfShotEditActivity editor = Robolectric.buildActivity(SelfShotEditActivity.class, edit).setup().get();
		View save = editor.findViewById(R.id.toolbar_save_layout);
		// The save bar is awaited because tapping before it is shown would reach no view.
		_Await(() -> save.isShown());
		ModesCaptureTest.TapOn(editor, editor.findViewById(R.id.thumb_selfimg_2));
		ModesCaptureTest.TapOn(editor, save);
		// Saving runs off the main thread; the poll ends once exactly one file is in the folder.
		_Await(() -> folder.list().length == 1);
		assertArrayEquals(PhoneHost.Jpeg(Color.BLUE), Files.readAllBytes(folder.listFiles()[0].toPath()));
	}
}
