/*
 * On boot completion, restores the ring, alarm, music and notification volumes saved in the
 * private "BootBroadcast" preferences. This happens only when the saved volume-state flag differs
 * from 0, and the flag is then reset to 0. Each saved volume falls back to the stream's current
 * volume, so a missing key leaves that stream as it is.
 */
package com.almero.app.vegacamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

public class BootBroadcast extends BroadcastReceiver{

	public static final String BOOTCAMCODER = "BootBroadcast";
	public static final String KEY_RINGVOLUME	= "RING_VOLUME";
	public static final String KEY_ALARMVOLUME	= "ALARM_VOLUME";
	public static final String KEY_MUSICVOLUME	= "MUSIC_VOLUME";
	public static final String KEY_NOTIVOLUME	= "NOTI_VOLUME";
	public static final String KEY_NOTIVIBRATE	= "NOTI_VIBRATE";
	public static final String KEY_RINGVIBRATE	= "RING_VIBRATE";

	public static final int VOLUME_RECORDING_LEVEL	= 1;
	/**
	 * Flag key: 0 means no restore is needed, and any other value triggers the restore on the next
	 * boot.
	 */
	public static final String KEY_VOLUMESTATE	= "VOLUME_STATE";
	public static final int KEY_ORIGINAL_LEVEL	= 0;

	@Override
	public void onReceive(Context c, Intent i)
	{
		// Any other broadcast action is ignored.
		if (Intent.ACTION_BOOT_COMPLETED.equals(i.getAction()))
		{
			System.out.println("BootBroadcast.onReceive() :::::::::::::::: Intent.ACTION_BOOT_COMPLETED");

			SharedPreferences mSPref = c.getSharedPreferences(BOOTCAMCODER, Context.MODE_PRIVATE);

			// Restore the saved stream volumes if they were changed before reboot
			AudioManager audio = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
			if( mSPref.getInt(KEY_VOLUMESTATE, KEY_ORIGINAL_LEVEL )!=  KEY_ORIGINAL_LEVEL ){
			    // Example: with no saved ring value and a current ring volume of 5, the fallback 5
			    // is written back, leaving the volume unchanged.
			    int originalRing = mSPref.getInt(KEY_RINGVOLUME, audio.getStreamVolume(AudioManager.STREAM_RING));
				// The flags argument is 0, so no volume UI or sound accompanies the change.
				audio.setStreamVolume(AudioManager.STREAM_RING, originalRing, 0);
				originalRing = mSPref.getInt(KEY_ALARMVOLUME, audio.getStreamVolume(AudioManager.STREAM_ALARM));
				audio.setStreamVolume(AudioManager.STREAM_ALARM, originalRing, 0);
				originalRing = mSPref.getInt(KEY_MUSICVOLUME, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, originalRing, 0);
				originalRing = mSPref.getInt(KEY_NOTIVOLUME, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
				audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, originalRing, 0);
				// The flag is written back to 0 synchronously so the restore runs at most once per
				// saved state.
				mSPref.edit().putInt(KEY_VOLUMESTATE, KEY_ORIGINAL_LEVEL).commit();
			}
		}
	}
}
