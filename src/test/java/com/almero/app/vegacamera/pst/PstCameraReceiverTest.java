/*
 * Sends PstCamera a write intent with four settings and checks one of them in camera 0's
 * preferences file. It then sends a read intent and checks that the broadcast sent back carries
 * all four values.
 */
package com.almero.app.vegacamera.pst;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PstCameraReceiverTest {
	private final Application mContext = RuntimeEnvironment.getApplication();

	@Test
	public void writeStoresAndReadBroadcastsTheSettings() {
		Intent write = new Intent().putExtra("mode", "writePST")
				.putExtra("size", "1280x960").putExtra("shuttersound", "off")
				.putExtra("wb", "daylight").putExtra("flash", "on");
		new PstCamera().onReceive(mContext, write);
		assertEquals("1280x960", mContext.getSharedPreferences("com.almero.app.vegacamera_preferences_0",
				Context.MODE_PRIVATE).getString("pref_setting_picture_size", null));

		new PstCamera().onReceive(mContext, new Intent().putExtra("mode", "readPST"));
		List<Intent> sent = shadowOf(mContext).getBroadcastIntents();
		// The reply is taken to be the latest broadcast the application sent.
		Intent read = sent.get(sent.size() - 1);
		// Replies use the PSTCAMERA2 action, while the requests here carry only a mode extra.
		assertEquals("android.intent.action.PSTCAMERA2", read.getAction());
		assertEquals("1280x960", read.getStringExtra("size"));
		assertEquals("off", read.getStringExtra("shuttersound"));
		assertEquals("daylight", read.getStringExtra("wb"));
		assertEquals("on", read.getStringExtra("flash"));
	}
}
