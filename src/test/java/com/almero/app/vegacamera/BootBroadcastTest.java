/*
 * Checks that BootBroadcast, on a boot-completed broadcast, puts the ring volume back to the value
 * saved in its preferences when the saved state is VOLUME_RECORDING_LEVEL and leaves it alone when
 * it is KEY_ORIGINAL_LEVEL. It also checks that the restore happens only on the first such boot.
 * _Boot sets both streams to 5, saves a state and a ring volume of 2, then delivers the broadcast.
 */
package com.almero.app.vegacamera;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootBroadcastTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final AudioManager mAudio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

	/**
	 * Both streams start at 5, so a restored ring volume of 2 stands out from an untouched one.
	 * commit() writes synchronously, so onReceive reads the new state.
	 */
	private void _Boot(int state) {
		mAudio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		mContext.getSharedPreferences(BootBroadcast.BOOTCAMCODER, Context.MODE_PRIVATE).edit()
				.putInt(BootBroadcast.KEY_VOLUMESTATE, state)
				.putInt(BootBroadcast.KEY_RINGVOLUME, 2)
				.commit();
		// onReceive is called directly, not through sendBroadcast, so the receiver has finished on
		// this thread before the asserts run.
		new BootBroadcast().onReceive(mContext, new Intent(Intent.ACTION_BOOT_COMPLETED));
	}

	@Test
	public void restoresSavedVolumesOnlyWhenMarkedChanged() {
		_Boot(BootBroadcast.KEY_ORIGINAL_LEVEL);
		assertEquals(5, mAudio.getStreamVolume(AudioManager.STREAM_RING));

		_Boot(BootBroadcast.VOLUME_RECORDING_LEVEL);
		assertEquals(2, mAudio.getStreamVolume(AudioManager.STREAM_RING));
		// No saved music volume: the stream keeps its own.
		assertEquals(5, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Restored once: the next boot leaves the volume that the user set since.
		mAudio.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
		// This delivery skips _Boot, so the preferences are as the last receive left them; the
		// ring staying at 6 shows that receive left nothing more to restore.
		new BootBroadcast().onReceive(mContext, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(6, mAudio.getStreamVolume(AudioManager.STREAM_RING));
	}
}
