package com.almero.app.vegacamera.preference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.almero.app.vegacamera.R;

/**
 * A list shown as a vertical column of icon buttons, or as a mode's sub popup, which takes its
 * own smaller icons from the sub item array.
 */
public class ButtonVertListPreference extends ListPreference {
	private int iTitleIconId = 0;
	private int aItemIconIds[] = null;
	private int aSubItemIconIds[] = null;

	public ButtonVertListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(
						attrs, R.styleable.ButtonVertListPreference, 0, 0);
		Resources res = context.getResources();
		iTitleIconId = a.getResourceId(R.styleable.ButtonVertListPreference_titleIcon, 0);
		aItemIconIds = _GetIds(res, a.getResourceId(R.styleable.ButtonVertListPreference_itemIcons, 0));
		aSubItemIconIds = _GetIds(res, a.getResourceId(R.styleable.ButtonVertListPreference_subItemIcons, 0));
		a.recycle();
	}

	public int GetTitleIconId() {
		return iTitleIconId;
	}

	public int[] GetItemIconIds() {
		return aItemIconIds;
	}

	public int[] getaSubItemIconIds() {
		return aSubItemIconIds;
	}
}
