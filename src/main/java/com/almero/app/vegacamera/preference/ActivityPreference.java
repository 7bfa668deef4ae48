package com.almero.app.vegacamera.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.almero.app.vegacamera.util.Storage;

/**
 * The storage location. Its entries name the volumes ("0" internal, "1" the second external
 * volume), but the value is the folder path picked in PopupDialog or the folder browser activity,
 * the same path CameraSettings.WritePreferredStorageLocation stores under this key.
 */
public class ActivityPreference extends ListPreference {

	public ActivityPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Any path is taken, not only an entry value.
	 */
	@Override
	public void SetValue(String value) {
		sValue = value;
		SharedPreferences s = GetSharedPreferences();
		if (s != null) {
			s.edit().putString(GetKey(), value).apply();
		}
	}

	/**
	 * The label of the volume the path lies on.
	 */
	@Override
	public String GetEntry() {
		String path = GetValue();
		String volume = (path != null && Storage.Is2ndExternalSaveLocation(path)) ? "1" : "0";
		return GetEntries()[FindIndexOfValue(volume)].toString();
	}
}
