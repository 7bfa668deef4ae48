/*
 * Builds two JPEG shots of two oval faces and opens the best-face editor on them as the camera
 * would. It taps the left face, takes the alternative from the second shot and saves. Detection
 * and saving finish asynchronously, so _Await idles the main looper until a condition holds. The
 * saved file is then checked pixel by pixel: only the left face should come from the second shot,
 * while the right face and the background stay those of the first.
 */
package com.almero.app.vegacamera.picbest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.picbest.app.CustomView;
import com.almero.app.vegacamera.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

/**
 * The best-face job as the camera hands it over: two shots of two people, where the left one's
 * face differs in the second shot; the user takes that face and saves the merged picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BestShotEditTest {
	/**
	 * Only the left face changes colour between the shots, so the saved pixel at its centre shows
	 * which shot it came from.
	 */
	private static final int SKIN = 0xffe0a080;
	private static final int OTHER_SKIN = 0xffc06040;

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/** 640x480 with faces of 80x100 centred at (160, 240) and (480, 240). */
	private String _Shot(String name, int background, int leftFace) throws Exception {
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		c.drawColor(background);
		p.setColor(leftFace);
		c.drawOval(120, 190, 200, 290, p);
		p.setColor(SKIN);
		c.drawOval(440, 190, 520, 290, p);
		File f = mTmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// JPEG at quality 95 shifts colours slightly, which is why _AssertColor allows a
			// margin.
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return f.getPath();
	}

	/**
	 * Polls for up to ten seconds, running main-looper work between 20 ms sleeps, and fails if the
	 * condition never became true.
	 */
	private static void _Await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Passes when red, green and blue are each within 15 of the expected value; the failure
	 * message is the actual colour in hex.
	 */
	private static void _AssertColor(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 16
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
	}

	@Test
	public void savesThePickedFaceIntoTheReferenceShot() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ArrayList<String> shots = new ArrayList<>();
		// The backgrounds differ too, so the saved background shows that the first shot is the one
		// kept as the base.
		shots.add(_Shot("1.jpg", 0xff406080, SKIN));
		shots.add(_Shot("2.jpg", 0xff408060, OTHER_SKIN));
		File folder = mTmp.newFolder("DCIM");
		Util.SetImageFlileNamer(ctx);
		ctx.getSharedPreferences("pref_is_bestshot_first_enter", Context.MODE_PRIVATE).edit()
				.putBoolean("is_first_entered", false).commit();
		Intent intent = new Intent(ctx, BestShotEditActivity.class)
				.putStringArrayListExtra("file_list_key", shots)
				.putExtra("folder_path", folder.getPath())
				.putExtra("fromWhere", "Camera")
				.putExtra("transfertoQuickvieiw", "no");
		BestShotEditActivity activity = Robolectric.buildActivity(BestShotEditActivity.class, intent).setup().get();
		View save = activity.findViewById(R.id.toolbar_save_layout);
		// The save button showing is taken as the sign that loading is done, since the next step
		// reads the engine's face rectangles.
		_Await(() -> save.isShown());

		// The user taps the left face on the photo.
		Rect face = null;
		// Keeps the rectangle around the left face's centre; if detection missed it, face stays
		// null and the next lines fail.
		for (Rect r : activity.mPicturesBestEngine.getRectVector()) {
			if (r.contains(160, 240)) {
				face = r;
			}
		}
		CustomView frames = activity.findViewById(R.id.customView);
		// Maps image coordinates to the view's by dividing by the zoom and adding the offset, e.g.
		// centre 160 at zoom 2 and offset 10 gives 90.
		float x = face.centerX() / frames.getZoomSize() + frames.getOffsetX();
		float y = face.centerY() / frames.getZoomSize() + frames.getOffsetY();
		long now = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// The down and up at one point make a tap; three seconds of looper time let any delayed
		// handling of it run.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

		// Clicks the smallface2 thumbnail; the later pixel check expects it to carry the second
		// shot's face.
		assertTrue(ShadowView.clickOn(activity.findViewById(R.id.smallface2)));
		assertTrue(ShadowView.clickOn(activity.findViewById(R.id.toolbar_confirm_layout)));
		_Await(() -> save.isShown());
		assertTrue(ShadowView.clickOn(save));
		// Saving counts as done once exactly one file has appeared in the empty folder.
		_Await(() -> folder.list().length == 1);

		Bitmap saved = BitmapFactory.decodeFile(folder.listFiles()[0].getPath());
		assertEquals(640, saved.getWidth());
		_AssertColor(OTHER_SKIN, saved.getPixel(160, 240));
		_AssertColor(SKIN, saved.getPixel(480, 240));
		_AssertColor(0xff406080, saved.getPixel(20, 20));
		_AssertColor(0xff406080, saved.getPixel(320, 400));
	}
}
