/*
 * Stand-in for the phone firmware's additions to android.os.Environment
 * (get2ndExternalStorageDirectory, get2ndExternalStorageState: the removable SD card), done with
 * the standard storage volumes.
 */
package android.os;

import android.app.ActivityThread;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

public final class VendorEnvironment {

	private VendorEnvironment() {
	}

	private static StorageVolume _GetRemovableVolume() {
		StorageManager sm = ActivityThread.currentApplication().getSystemService(StorageManager.class);
		for (StorageVolume v : sm.getStorageVolumes()) {
			if (v.isRemovable()) return v;
		}
		return null;
	}

	/**
	 * The SD card's folder whether or not a card is in, as the firmware gives it: with no card, the
	 * fixed folder beside the primary storage where the card mounts (its state says removed).
	 */
	public static File get2ndExternalStorageDirectory() {
		StorageVolume v = _GetRemovableVolume();
		return v == null ? new File(Environment.getExternalStorageDirectory().getParentFile(), "external_sd") : v.getDirectory();
	}

	public static String get2ndExternalStorageState() {
		StorageVolume v = _GetRemovableVolume();
		return v == null ? Environment.MEDIA_REMOVED : v.getState();
	}
}
