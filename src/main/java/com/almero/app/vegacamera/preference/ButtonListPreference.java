package com.almero.app.vegacamera.preference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.IntArray;

import java.util.List;

/**
 * A list shown as a row of icon buttons (flash, timer, white balance, ISO). The icon of a button
 * and its icon while chosen sit at the index of its entry value.
 */
public class ButtonListPreference extends ListPreference {
	private int aItemIconIds[] = null;
	private int aItemSetIconIds[] = null;

	public ButtonListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(
						attrs, R.styleable.ButtonListPreference, 0, 0);
		Resources res = context.getResources();
		aItemIconIds = _GetIds(res, a.getResourceId(R.styleable.ButtonListPreference_itemIcons, 0));
		aItemSetIconIds = _GetIds(res, a.getResourceId(R.styleable.ButtonListPreference_itemSetIcons, 0));
		a.recycle();
	}

	public int[] GetItemIconIds() {
		return aItemIconIds;
	}

	public int[] GetItemSetIconIds() {
		return aItemSetIconIds;
	}

	/**
	 * Flash and white balance are narrowed to what the camera reports; the icons are narrowed
	 * first, while index i still matches the unfiltered entry values.
	 */
	@Override
	public void FilterUnsupported(List<String> supported) {
		CharSequence[] iv = GetEntryValues();
		IntArray itemIconIds = new IntArray();
		IntArray itemSetIconIds = new IntArray();

		for (int i = 0; i < iv.length; i++) {
			if (supported.indexOf(iv[i].toString()) >= 0) {
				if (aItemIconIds != null) itemIconIds.add(aItemIconIds[i]);
				if (aItemSetIconIds != null) itemSetIconIds.add(aItemSetIconIds[i]);
			}
		}

		if (aItemIconIds != null) aItemIconIds = itemIconIds.toArray(new int[itemIconIds.size()]);
		if (aItemSetIconIds != null) aItemSetIconIds = itemSetIconIds.toArray(new int[itemSetIconIds.size()]);

		super.FilterUnsupported(supported);
	}
}
