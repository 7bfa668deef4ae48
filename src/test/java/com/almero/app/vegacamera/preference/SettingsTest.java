/*
 * Checks where camera preferences are stored and read back. _SelectCamera points ComboPreferences
 * at one camera by setting both its local store and its volatile entry. Preferences inflated from
 * camera_preferences then write each key to one of three places: the per-camera file, the global
 * store, or the camera's VolatileData. Other tests read first-run defaults, and values written by
 * the PstCamera receiver, through the same CameraSettings readers.
 */
package com.almero.app.vegacamera.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.pst.PstCamera;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Shared-preferences file of camera 0's local store; the tests open it directly to see what
	 * was written.
	 */
	private static final String LOCAL_0 = "com.almero.app.vegacamera_preferences_0";
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * One VolatileData per camera id, indexed by that id, so 0 and 1 are the only ids these tests
	 * can select.
	 */
	private final ArrayList<VolatileData> mVolatile = new ArrayList<VolatileData>(
			Arrays.asList(new VolatileData(), new VolatileData()));
	private final ComboPreferences mCombo = new ComboPreferences(mContext);

	/**
	 * Switches the local store and the volatile entry together, so that both refer to the same
	 * camera id.
	 */
	private void _SelectCamera(int id) {
		mCombo.SetLocalId(mContext, id);
		mCombo.SetVolatileDataIdx(mVolatile, id);
	}

	@Test
	public void choicesGoToTheirStoreAndFollowTheCamera() {
		_SelectCamera(0);
		PreferenceGroup group = (PreferenceGroup) new PreferenceInflater(mContext).Inflate(R.xml.camera_preferences);
		ListPreference wb = group.FindPreference(CameraSettings.KEY_SETTING_WB);
		wb.SetValue("daylight");
		group.FindPreference(CameraSettings.KEY_CAMERA_ID_STATUS).SetValue("1");
		group.FindPreference(CameraSettings.KEY_MODE_GROUP).SetValue("pref_mode_hdr");

		// White balance lands in camera 0's local file, the camera id in the global store, and the
		// mode in volatile data but not in the local store.
		assertEquals("daylight", mContext.getSharedPreferences(LOCAL_0, 0).getString(CameraSettings.KEY_SETTING_WB, null));
		assertEquals("1", mCombo.GetGlobal().getString(CameraSettings.KEY_CAMERA_ID_STATUS, null));
		assertEquals("pref_mode_hdr", mVolatile.get(0).GetString(CameraSettings.KEY_MODE_GROUP, null));
		assertFalse(mCombo.GetLocal().contains(CameraSettings.KEY_MODE_GROUP));

		_SelectCamera(1);
		// ReloadValue re-reads from the newly selected stores: camera 1 has no white balance
		// stored, so the default auto shows, and camera 0 gets daylight back.
		group.ReloadValue();
		assertEquals("auto", wb.GetValue());
		_SelectCamera(0);
		group.ReloadValue();
		assertEquals("daylight", wb.GetValue());
	}

	@Test
	public void freshInstallOpensTheBackCameraAtTheLargestSupportedSize() {
		CameraFeatures.Initialize(mContext);
		// With nothing stored, camera id 0 is preferred and no picture size is set yet.
		assertEquals(0, CameraSettings.ReadPreferredCameraId(mCombo));
		assertNull(CameraSettings.ReadPreferredPictureSize(mCombo));

		// Registers camera 0 with the shadow so that Camera.open(0) returns a device whose
		// parameters can be set.
		ShadowCamera.addCameraInfo(0, new CameraInfo());
		Camera.Parameters parameters = Camera.open(0).getParameters();
		// The sizes are unordered; 2560x1920 has the largest area (4915200 pixels against 1228800
		// and 307200) and is expected both from the reader and in camera 0's file.
		parameters.set("picture-size-values", "640x480,2560x1920,1280x960");
		CameraSettings.InitialCameraPictureSize(mContext, parameters);
		assertEquals("2560x1920", CameraSettings.ReadPreferredPictureSize(mCombo));
		assertEquals("2560x1920", mContext.getSharedPreferences(LOCAL_0, 0).getString(CameraSettings.KEY_SETTING_PICTURE_SIZE, null));
	}

	@Test
	public void storedPictureSettingsAreTheOnesTheAppReads() {
		// The receiver writes the size and white balance; the app's own readers must then return
		// them for camera 0.
		new PstCamera().onReceive(mContext, new Intent().putExtra("mode", "writePST")
				.putExtra("size", "1280x960").putExtra("wb", "incandescent"));
		_SelectCamera(0);
		assertEquals("1280x960", CameraSettings.ReadPreferredPictureSize(mCombo));
		PreferenceGroup group = (PreferenceGroup) new PreferenceInflater(mContext).Inflate(R.xml.camera_preferences);
		assertEquals("incandescent", group.FindPreference(CameraSettings.KEY_SETTING_WB).GetValue());
	}
}
