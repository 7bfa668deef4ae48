package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.menu.data.SubItemInfoClass;
import com.almero.app.vegacamera.menu.popup.GridPopUp;
import com.almero.app.vegacamera.menu.popup.SubPopupGroup;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Modes picked from the mode grid as a user picks them (the modes menu button, then the mode's
 * cell), each used to take its picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class ModeScreensTest {

	static void PickMode(Camera camera, String key) throws InterruptedException {
		camera.findViewById(R.id.modes_menu_button).performClick();
		PhoneHost.Idle();
		AdapterView<?> grid = (AdapterView<?>) camera.findViewById(R.id.popup_grid_vg);
		for (int i = 0; i < grid.getCount(); i++) {
			if (((SubItemInfoClass) grid.getItemAtPosition(i)).CurrPreference().GetKey().equals(key)) {
				grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
				Settle();
				return;
			}
		}
		throw new AssertionError("no cell for " + key);
	}

	/** Lets the mode's start threads post their work, and runs it. */
	static void Settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			PhoneHost.Idle();
		}
	}

	/** The shown view of the class under root, or null. */
	@SuppressWarnings("unchecked")
	static <T extends View> T Find(View root, Class<T> type) {
		if (type.isInstance(root) && root.isShown()) return (T) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = Find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	static File EmptyFolder() {
		File folder = new File(Storage.GetDirPath());
		for (File old : folder.listFiles()) {
			old.delete();
		}
		return folder;
	}

	static String LastToast() {
		return ((TextView) ReflectionHelpers.getStaticField(Util.class, "toastText")).getText().toString();
	}

	@Test
	public void panoramaSweepsRightAndLeftSaveStitchedPictures() throws Exception {
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		PhoneHost.Preview(camera);
		PickMode(camera, "pref_mode_panorama");
		Panorama panorama = ReflectionHelpers.getField(camera, "mCurrentModule");
		File folder = EmptyFolder();
		// What the camera sees: coloured blocks over four preview frames' width.
		android.hardware.Camera.Size preview = PhoneHost.Device(camera).getParameters().getPreviewSize();
		int w = preview.width;
		int h = preview.height;
		Bitmap scene = Bitmap.createBitmap(w * 4, h, Bitmap.Config.ARGB_8888);
		Random random = new Random(17);
		int[] blocks = new int[w * 4 * h];
		int[] colours = new int[(w * 4 / 32 + 1) * (h / 32 + 1)];
		for (int i = 0; i < colours.length; i++) colours[i] = 0xff000000 | random.nextInt(0xffffff);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w * 4; x++) {
				blocks[y * w * 4 + x] = colours[(y / 32) * (w * 4 / 32 + 1) + x / 32];
			}
		}
		scene.setPixels(blocks, 0, w * 4, 0, 0, w * 4, h);

		android.view.View shutter = camera.findViewById(R.id.panorama_shutter_button);
		// A sweep right from the left end, then a sweep left from the right end; each moves 80
		// pixels a frame for 20 frames, then the user stops it.
		int[][] sweeps = { { 0, 80 }, { w * 3, -80 } };
		for (int s = 0; s < 2; s++) {
			shutter.performClick();
			PhoneHost.Idle();
			for (int f = 0; f < 20; f++) {
				PhoneHost.PhoneGles.sPreviewFrame = Bitmap.createBitmap(scene, sweeps[s][0] + f * sweeps[s][1], 0, w, h);
				panorama.onFrameAvailable(null);
				PhoneHost.Idle();
			}
			shutter.performClick();
			File[] saved = PhoneHost.AwaitPictures(folder, s + 1);
			assertEquals(s + 1, saved.length);
			assertEquals(s + 1, PhoneHost.MediaProvider.sInserted.size());
			// Stitched at the processor's half scale and turned upright, it is still longer than a
			// whole preview frame along the sweep.
			for (File f : saved) {
				Bitmap b = BitmapFactory.decodeFile(f.getPath());
				assertTrue(Math.max(b.getWidth(), b.getHeight()) > w);
			}
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		}
		// Start and stop without the camera moving: nothing to stitch.
		PhoneHost.PhoneGles.sPreviewFrame = null;
		shutter.performClick();
		PhoneHost.Idle();
		shutter.performClick();
		Settle();
		assertEquals("Capture cancelled.", LastToast());
		// The toast's layout stays out of the screen's own views.
		assertEquals(0, ((ViewGroup) camera.findViewById(R.id.toast_relative)).getChildCount());
		assertEquals(2, folder.listFiles().length);
		controller.pause().stop().destroy();
	}

	@Test
	public void textModeColourWhiteboardFromItsIcon() throws Exception {
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		PhoneHost.Preview(camera);
		// Text mode's cell opens its own grid of kinds; the user takes the first, Whiteboard.
		PickMode(camera, "pref_mode_text");
		AdapterView<?> kinds = (AdapterView<?>) Find(camera.getWindow().getDecorView(), GridPopUp.class)
				.findViewById(R.id.popup_grid_vg);
		kinds.performItemClick(kinds.getChildAt(0), 0, 0);
		Settle();
		File folder = EmptyFolder();
		// Then the mode's own text icon, and Whiteboard (colour), entry 2, in its list.
		camera.findViewById(R.id.text_image).performClick();
		PhoneHost.Idle();
		Find(camera.getWindow().getDecorView(), SubPopupGroup.class).findViewById(2).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the window's next layout pass
		PhoneHost.Preview(camera);
		PhoneHost.Tap(camera.findViewById(R.id.main_shutter_button), 10, 10);
		assertEquals(1, PhoneHost.AwaitPictures(folder, 1).length);
		assertEquals("almero-ipl-whiteboard-c", PhoneHost.Device(camera).getParameters().get("almero-ipl-mode"));
		controller.pause().stop().destroy();
	}

	/**
	 * Full screen and back can't be reached here: the effect engine builds RenderScript kernels,
	 * which don't run here, so the grid's cells have no engine. The way back to the grid draws the
	 * page arrows for the phone's orientation (DrawIndicatorLayout); turning the phone draws them
	 * the same way, and the next layout pass must take them.
	 */
	@Test
	public void multiEffectGridTakesItsArrowsDrawnForTheOrientation() throws Exception {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		PhoneHost.Preview(camera);
		camera.findViewById(R.id.multi_effects_button).performClick();
		Settle();
		assertTrue(camera.findViewById(R.id.grid_multieffect).isShown());
		// The phone turned upright, gravity along its y axis.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0, 9.8f, 0 }).build());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the window's next layout pass
		View arrows = camera.findViewById(R.id.indicator_layout);
		assertTrue(arrows.getHeight() > 0 && arrows.getWidth() < arrows.getHeight());
		controller.pause().stop().destroy();
	}

	/** Mean red step between neighbours on the picture's skin: the noise the smoothing left. */
	static double Roughness(File picture) {
		Bitmap b = BitmapFactory.decodeFile(picture.getPath());
		long sum = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 1; x < b.getWidth(); x++) {
				sum += Math.abs(Color.red(b.getPixel(x, y)) - Color.red(b.getPixel(x - 1, y)));
			}
		}
		return sum / (double) (b.getWidth() * b.getHeight());
	}

	@Test
	public void beautyStrengthFromTheSliderEndsAndMiddle() throws Exception {
		// The camera sees a face close up: noisy skin all over.
		Random random = new Random(4);
		int[] skin = new int[320 * 240];
		for (int i = 0; i < skin.length; i++) {
			int n = random.nextInt(41) - 20;
			skin[i] = Color.rgb(0xe0 + n / 2, 0xa0 + n, 0x80 + n);
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(skin, 320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		ActivityController<Camera> controller = PhoneHost.Launch();
		Camera camera = controller.get();
		PhoneHost.sPicture = jpeg.toByteArray();
		PhoneHost.Preview(camera);
		PickMode(camera, "pref_mode_beauty");
		PhoneHost.Preview(camera);
		AppData data = ReflectionHelpers.getField(camera, "mAppData");
		File folder = EmptyFolder();
		// The user touches the slider's top end, its middle and its bottom end, where the screen
		// shows them, and takes a shot after each.
		View slider = camera.findViewById(R.id.beauty_progress_bar);
		int[] at = new int[2];
		slider.getLocationInWindow(at);
		int end = ReflectionHelpers.getField(slider, "iTotalIconHeight");
		int[] ys = { end, slider.getHeight() / 2, slider.getHeight() - end };
		int[] levels = { 100, 50, 0 };
		double[] roughness = new double[3];
		for (int i = 0; i < 3; i++) {
			List<File> before = Arrays.asList(folder.listFiles());
			PhoneHost.Tap(camera.getWindow().getDecorView(), at[0] + slider.getWidth() / 2, at[1] + ys[i]);
			assertEquals(levels[i], data.getBeautySmoothinglevel(), 1);
			PhoneHost.Tap(camera.findViewById(R.id.main_shutter_button), 10, 10);
			for (File f : PhoneHost.AwaitPictures(folder, i + 1)) {
				if (!before.contains(f)) roughness[i] = Roughness(f);
			}
			Settle();
		}
		// Each shot is smoothed as strongly as the slider said: at 100 the skin's noise is near
		// gone, at 50 about half of it is left, at 0 all of it.
		assertTrue(roughness[0] < 1 && roughness[0] < roughness[1] && roughness[1] < roughness[2]);
		assertEquals(0.5, roughness[1] / roughness[2], 0.1);
		controller.pause().stop().destroy();
	}
}
