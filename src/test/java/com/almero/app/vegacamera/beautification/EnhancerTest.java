package com.almero.app.vegacamera.beautification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.almero.app.vegacamera.PhoneHost;
import com.almero.app.vegacamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Random;

import dalbefen.Lib.enhancement.Enhancement;
import dalbefen.Lib.enhancement.EnhancementAPI;
import dalbefen.Lib.enhancementutils.FaceBeautifier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The face-enhancement job as a gallery hands a photo to an editor: the photo shows, then its
 * enhanced skin; the strength bar smooths more as it goes up; Save writes the enhanced photo to
 * Pictures. The loaders' work runs when the test says, each on a thread of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class EnhancerTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private final ArrayDeque<Runnable> mWork = new ArrayDeque<>();

	/** A face: a skin-coloured oval in the middle third, on a blue-grey background, both noisy. */
	private Uri _Photo(String name, int width, int height) throws Exception {
		Random random = new Random(width);
		int[] px = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float dx = (x - width / 2f) / (width / 6f), dy = (y - height / 2f) / (height / 4f);
				int base = dx * dx + dy * dy <= 1 ? 0xe0a080 : 0x406080, n = random.nextInt(41) - 20;
				px[y * width + x] = Color.rgb((base >> 16) + n, (base >> 8 & 0xff) + n, (base & 0xff) + n);
			}
		}
		File file = mTmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return Uri.fromFile(file);
	}

	private EnhancerActivity _Edit(Uri photo) throws InterruptedException {
		Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(photo, "image/jpeg");
		assertEquals(EnhancerActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(edit, 0).activityInfo.name);
		EnhancerActivity activity = Robolectric.buildActivity(EnhancerActivity.class, edit).setup().get();
		_Work();
		return activity;
	}

	/** Runs the loads started so far and delivers their results. */
	private void _Work() throws InterruptedException {
		while (!mWork.isEmpty()) {
			Thread thread = new Thread(mWork.poll());
			thread.start();
			thread.join();
		}
		PhoneHost.Idle();
	}

	private static Bitmap _Shown(EnhancerActivity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.enhancer_image)).getDrawable()).getBitmap();
	}

	/** Whether the action bar shows its progress. */
	private static boolean _Busy(View view) {
		if (view instanceof ProgressBar && !(view instanceof SeekBar)) return view.isShown();
		boolean busy = false;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			busy |= _Busy(((ViewGroup) view).getChildAt(i));
		}
		return busy;
	}

	/** The user taps the strength bar at level, and the enhancement runs again, showing its progress. */
	private void _Strength(EnhancerActivity activity, int level) throws InterruptedException {
		SeekBar bar = activity.findViewById(R.id.enhancer_strength);
		int left = bar.getPaddingLeft(), width = bar.getWidth() - left - bar.getPaddingRight();
		PhoneHost.Tap(bar, left + width * level / 100f, bar.getHeight() / 2f);
		assertEquals(level, bar.getProgress());
		assertTrue(_Busy(activity.getWindow().getDecorView()));
		_Work();
		assertFalse(_Busy(activity.getWindow().getDecorView()));
	}

	/** Mean red step between neighbours inside the rectangle: the noise left on the skin. */
	private static double _Roughness(Bitmap b, Rect r) {
		long sum = 0;
		for (int y = r.top; y < r.bottom; y++) {
			for (int x = r.left; x < r.right; x++) {
				sum += Math.abs(Color.red(b.getPixel(x + 1, y)) - Color.red(b.getPixel(x, y)));
			}
		}
		return sum / (double) (r.width() * r.height());
	}

	private static int[] _Pixels(Bitmap b, Rect r) {
		int[] px = new int[r.width() * r.height()];
		b.getPixels(px, 0, r.width(), r.left, r.top, r.width(), r.height());
		return px;
	}

	@Test
	public void showsEnhancesAndSavesTheEditedPhoto() throws Exception {
		PhoneHost.SetUp();
		ShadowPausedAsyncTask.overrideExecutor(mWork::add);
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		Rect skin = new Rect(290, 210, 350, 270), background = new Rect(0, 0, 160, 480);

		// A photo that fits the screen: it shows as it is, then enhanced.
		Uri photo = _Photo("face.jpg", 640, 480);
		EnhancerActivity activity = _Edit(photo);
		Bitmap input = _Shown(activity).copy(Bitmap.Config.ARGB_8888, false);
		assertTrue(input.sameAs(BitmapFactory.decodeFile(photo.getPath())));
		_Work();
		Bitmap enhanced = _Shown(activity);
		assertTrue(_Roughness(enhanced, skin) < _Roughness(input, skin));
		assertTrue(Arrays.equals(_Pixels(input, background), _Pixels(enhanced, background)));
		_Strength(activity, 20);
		double at20 = _Roughness(_Shown(activity), skin);
		_Strength(activity, 100);
		assertTrue(_Roughness(_Shown(activity), skin) < at20);

		// A photo larger than the screen shows smaller, and is saved whole.
		activity = _Edit(_Photo("large.jpg", 1920, 1440));
		_Work();
		assertEquals(640, _Shown(activity).getWidth());
		_Strength(activity, 100);
		String[] before = pictures.list();
		shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.enhancer_save, 0);
		PhoneHost.Idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		_Work();
		assertFalse(loading.isShowing());
		File[] saved = pictures.listFiles((dir, name) -> name.endsWith(".jpg") && !Arrays.asList(before).contains(name));
		assertEquals(1, saved.length);
		Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(1920, result.getWidth());
		Rect face = new Rect(870, 630, 1050, 810);
		Bitmap large = BitmapFactory.decodeFile(mTmp.getRoot() + "/large.jpg");
		assertTrue(_Roughness(result, face) < _Roughness(large, face) / 2);
	}

	/** The context the face loader reports to. */
	private static class _Host extends ContextWrapper implements FaceBeautifier.BeautificationLoaderCallbacks {
		_Host() {
			super(RuntimeEnvironment.getApplication());
		}

		public void onLoadStart() {}

		public void onLoadFinish() {}

		public void onEnhancementFailed() {}
	}

	/** The library's loaders built with a level for each effect enhance as those built with the list do. */
	@Test
	public void theLibraryLoadersApplyTheLevelsTheyAreGiven() throws Exception {
		Uri photo = _Photo("face.jpg", 640, 480);
		Bitmap input = BitmapFactory.decodeFile(photo.getPath());
		Enhancement smoothing = new Enhancement(EnhancementAPI.Enhancements.SKIN_SMOOTHING);
		smoothing.setStrength(80);
		ArrayList<Enhancement> list = new ArrayList<>(Arrays.asList(smoothing));
		// 80 for the skin smoothing, each other effect at its default.
		int[] levels = {80, 0, 0, 0, 0, 0, 50, 0, 50, 0};
		Bitmap byLevels = new FaceBeautifier(new _Host(), input, levels[0], levels[1], levels[2], levels[3], levels[4],
				levels[5], levels[6], levels[7], levels[8], levels[9]).loadInBackground();
		assertTrue(byLevels.sameAs(new FaceBeautifier(new _Host(), input, list).loadInBackground()));
		Rect skin = new Rect(290, 210, 350, 270);
		assertTrue(_Roughness(byLevels, skin) < _Roughness(input, skin) / 2);

		byte[] jpeg = Files.readAllBytes(new File(photo.getPath()).toPath());
		File out = mTmp.newFolder();
		new dalbefen.Lib.enhancementutils.ImageSaver(RuntimeEnvironment.getApplication(), jpeg, 640, 480, out, "levels.jpg", levels[0], levels[1],
				levels[2], levels[3], levels[4], levels[5], levels[6], levels[7], levels[8], levels[9]).loadInBackground();
		new dalbefen.Lib.enhancementutils.ImageSaver(RuntimeEnvironment.getApplication(), jpeg, 640, 480, out, "list.jpg", list).loadInBackground();
		assertTrue(Arrays.equals(Files.readAllBytes(new File(out, "list.jpg").toPath()),
				Files.readAllBytes(new File(out, "levels.jpg").toPath())));
	}
}
