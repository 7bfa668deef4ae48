package com.almero.app.vegacamera.preference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.almero.app.vegacamera.R;

/**
 * A shooting mode. Besides its icons it carries the help shown beside the mode list: a picture
 * and a tip, either one for the whole mode or one per entry value, and the style of the strip
 * that lists its values ("scroll_style" or "text_style").
 */
public class HelpInsertListPreference extends ListPreference {
	private int iTitleIconId = 0;
	private int iTitleSetIconId = 0;
	private int aItemIconIds[] = null;
	private int aItemSetIconIds[] = null;
	private int aSubItemIconIds[] = null;
	private int iHelpBgId = 0;
	private int aHelpBgIds[] = null;
	private String sHelpTip = null;
	private String[] aHelpTips = null;
	private String sListStyle = null;

	public HelpInsertListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(
						attrs, R.styleable.HelpInsertListPreference, 0, 0);
		Resources res = context.getResources();
		iTitleIconId = a.getResourceId(R.styleable.HelpInsertListPreference_titleIcon, 0);
		iTitleSetIconId = a.getResourceId(R.styleable.HelpInsertListPreference_titleSetIcon, 0);
		aItemIconIds = _GetIds(res, a.getResourceId(R.styleable.HelpInsertListPreference_itemIcons, 0));
		aItemSetIconIds = _GetIds(res, a.getResourceId(R.styleable.HelpInsertListPreference_itemSetIcons, 0));
		aSubItemIconIds = _GetIds(res, a.getResourceId(R.styleable.HelpInsertListPreference_subItemIcons, 0));
		iHelpBgId = a.getResourceId(R.styleable.HelpInsertListPreference_helpBg, 0);
		aHelpBgIds = _GetIds(res, a.getResourceId(R.styleable.HelpInsertListPreference_helpBgs, 0));
		sHelpTip = a.getString(R.styleable.HelpInsertListPreference_helpTip);
		aHelpTips = _GetStrings(res, a.getResourceId(R.styleable.HelpInsertListPreference_helpTips, 0));
		// ModesGroup compares the style with equals, so a mode without one reads as no strip.
		sListStyle = a.getString(R.styleable.HelpInsertListPreference_listStyle);
		if (sListStyle == null) sListStyle = "";
		a.recycle();
	}

	public int GetTitleIconId() {
		return iTitleIconId;
	}

	public int GetTitleSetIconId() {
		return iTitleSetIconId;
	}

	public int[] GetItemIconIds() {
		return aItemIconIds;
	}

	public int[] GetItemSetIconIds() {
		return aItemSetIconIds;
	}

	public int[] getaSubItemIconIds() {
		return aSubItemIconIds;
	}

	public int GetHelpBgId() {
		return iHelpBgId;
	}

	public int[] GetHelpBgIds() {
		return aHelpBgIds;
	}

	public String GetHelpTip() {
		return sHelpTip;
	}

	public String[] GetHelpTips() {
		return aHelpTips;
	}

	public String GetListStyle() {
		return sListStyle;
	}
}
