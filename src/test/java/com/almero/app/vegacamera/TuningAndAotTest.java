package com.almero.app.vegacamera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The tuning test's menu: shutter-speed steps, ZSL off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class TuningAndAotTest {

	@Test
	public void tuningMenuSetsEachShutterSpeedAndTurnsZslOff() {
		ActivityController<Camera> controller = PhoneHost.Launch(new Intent(RuntimeEnvironment.getApplication(),
				Camera.class).putExtra("tuning_mode", true));
		Camera camera = controller.get();
		PhoneHost.Preview(camera);
		PhoneHost.Tap(camera.findViewById(R.id.tunning_button), 10, 10);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One drag along the bar, stopping at each of its steps.
		SeekBar bar = camera.findViewById(R.id.seekbar_shutterspeed);
		TextView label = camera.findViewById(R.id.text_sp_val);
		float y = bar.getHeight() / 2f;
		float length = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
		String[] speeds = { "auto", "1_12000", "1_800", "1_4", "4" };
		for (int i : new int[] { 1, 2, 3, 4, 0 }) {
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE,
					bar.getPaddingLeft() + length * i / 4, y, 0));
			PhoneHost.Idle();
			assertEquals(speeds[i], label.getText().toString());
			assertEquals(speeds[i], PhoneHost.Device(camera).getParameters().get("almero-shutterspeed"));
		}
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, bar.getPaddingLeft(), y, 0));
		// "ZSL off" picked from the spinner's list reaches the camera.
		Spinner zsl = camera.findViewById(R.id.spinner_camera_tunning_zsl);
		PhoneHost.Tap(zsl, 10, 10);
		ListView list = ((ListPopupWindow) ReflectionHelpers.getField(zsl, "mPopup")).getListView();
		assertEquals("ZSL off", ((TextView) list.getChildAt(1)).getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		PhoneHost.Idle();
		assertEquals("off", PhoneHost.Device(camera).getParameters().get("zsl"));
		assertEquals("0", PhoneHost.Device(camera).getParameters().get("camera-mode"));
		controller.pause().stop().destroy();
	}
}
