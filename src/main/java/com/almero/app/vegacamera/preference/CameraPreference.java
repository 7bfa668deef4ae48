package com.almero.app.vegacamera.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.almero.app.vegacamera.R;

/**
 * Common base of every node in the preference tree. Each node reads and writes through the
 * ComboPreferences made for the same context, so a value always lands in the store that the
 * combo picks for its key and the camera currently selected.
 */
public abstract class CameraPreference {
	private final String sTitle;
	private final SharedPreferences mSharedPreferences;

	public CameraPreference(Context context, AttributeSet attrs) {
		// Null until a ComboPreferences has been created for this context; ListPreference then
		// keeps its value in memory only.
		mSharedPreferences = ComboPreferences.Get(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CameraPreference, 0, 0);
		sTitle = a.getString(R.styleable.CameraPreference_title);
		a.recycle();
	}

	public String GetTitle() {
		return sTitle;
	}

	public SharedPreferences GetSharedPreferences() {
		return mSharedPreferences;
	}

	/**
	 * Drops any cached value so the next read comes from the store again, as after a camera
	 * switch moves the combo to another local store.
	 */
	public abstract void ReloadValue();

	/**
	 * One resource id per item of an array resource, 0 for an item that is no resource. Null when
	 * arrayRes is 0, which the menus read as "this preference has no such icons".
	 */
	static int[] _GetIds(Resources res, int arrayRes) {
		if (arrayRes == 0) return null;
		TypedArray array = res.obtainTypedArray(arrayRes);
		int[] ids = new int[array.length()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = array.getResourceId(i, 0);
		}
		array.recycle();
		return ids;
	}

	/**
	 * One string per item of an array resource; null when arrayRes is 0.
	 */
	static String[] _GetStrings(Resources res, int arrayRes) {
		if (arrayRes == 0) return null;
		TypedArray array = res.obtainTypedArray(arrayRes);
		String[] strings = new String[array.length()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = array.getString(i);
		}
		array.recycle();
		return strings;
	}
}
