/*
 * Shows one preference's entries as a single-choice vertical list of icon and text rows, and
 * writes the tapped row's value back to the preference. Initialize builds row maps from the
 * preference's entries, values and icon ids, binds them to a MenuSimpleAdapter and marks the
 * current value. onItemClick later stores the new value and tells the listener. If except-none
 * mode is set before Initialize, the first entry gets no row, so each row index is one less than
 * its entry index.
 */
package com.almero.app.vegacamera.menu.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.AbstractPopupList;
import com.almero.app.vegacamera.menu.adapter.MenuSimpleAdapter;
import com.almero.app.vegacamera.preference.ButtonVertListPreference;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ButtonVertList extends AbstractPopupList
implements AdapterView.OnItemClickListener
{
	private static final String TAG = "ButtonVertList";

	/**
	 * Passing this to SetExceptListNoneItem before Initialize hides the first entry; any other
	 * value, or null, lists every entry.
	 */
	public static final String EXCEPT_LIST_NONE_ITEM = "except_list_none_item";

	private static final String MAP_KEY_IMAGE = "image";
	private static final String MAP_KEY_TEXT = "text";
	private static final String MAP_KEY_VALUE = "value";

	private MenuSimpleAdapter mAdapter = null;
	private ButtonVertListPreference mPreference = null;

	/**
	 * Row index of the current value, or -1 when the value is on no row.
	 */
	private int iCurrPosition = -1;

	private int iOrientation = -1;

	/**
	 * One map per row: the image and text keys fill the row views, and the value key holds the
	 * entry value read back on click.
	 */
	private ArrayList<HashMap<String,Object>> mListItem = null;

	private Listener mListener = null;

	private String sExceptListNoneItem = null;

	public interface Listener
	{
		public abstract void OnChangedMenuItemValue(String key, String value);
	}

	public ButtonVertList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void SetItemChangedListener(Listener l)
	{
		mListener = l;
	}

	public void SetExceptListNoneItem(String _type)
	{
		sExceptListNoneItem = _type;
	}

	public void Initialize(ButtonVertListPreference ps)
	{
		mPreference = ps;

		final CharSequence[] _EntryValues = mPreference.GetEntryValues();

		_ListGetData();

		// When the first entry is hidden and the value still points at it, the value moves to the
		// new first row, which is entry 1, and is reported. The listener must be set before this
		// call to hear it.
		if (sExceptListNoneItem != null && sExceptListNoneItem.equals(EXCEPT_LIST_NONE_ITEM))
		{
			mListItem.remove(0);

			if (mPreference.GetValue().equals(_EntryValues[0]))
			{
				iCurrPosition = 0;
				mPreference.SetValue(mListItem.get(0).get(MAP_KEY_VALUE).toString());

				if (mListener != null)
				{
					mListener.OnChangedMenuItemValue(mPreference.GetKey(), mPreference.GetValue());
				}
			}
			else
			{
				// Example: a value at entry 3 sits on row 2.
				iCurrPosition = mPreference.FindIndexOfValue(mPreference.GetValue()) - 1;
			}
		}
		else
		{
			iCurrPosition = mPreference.FindIndexOfValue(mPreference.GetValue());
		}

		// The adapter is built once and kept across later Initialize calls until Release.
		if (mAdapter == null)
		{
			mAdapter = new MenuSimpleAdapter(getContext(), mListItem,
					R.layout.menu_popup_button_vert_list_item, 
					new String[] { MAP_KEY_IMAGE, MAP_KEY_TEXT }, 
					new int[] { R.id.image, R.id.text });
		}

		mAdapter.SetTextColorType("text_white_color");	// default is white

		((AbsListView)mSettingList).setAdapter(mAdapter);
		((AbsListView)mSettingList).setOnItemClickListener(this);

		((AbsListView)mSettingList).setSelector(R.drawable.menu_popup_list_selector);
		((AbsListView)mSettingList).setSoundEffectsEnabled(false);

		// ListView, GridView가 아닌 경우 에러 처리해야 함. (추후에)
		((ListView)mSettingList).setDivider(null);
		((ListView)mSettingList).setSelection(iCurrPosition);

		mAdapter.SetSelectedPosition(iCurrPosition);

		_ReloadPreference();
	}

	private void _ListGetData()
	{
		if (mListItem == null)
		{
			mListItem = new ArrayList<HashMap<String,Object>>();
		}

		final CharSequence[] _Entries = mPreference.GetEntries();
		final CharSequence[] _EntryValues = mPreference.GetEntryValues();
		final int[] _ResId = mPreference.GetItemIconIds();

		// Icon ids, when present, are read at the same index as the entries, so the icon array
		// needs at least as many items.
		for (int i = 0; i < _Entries.length; i++)
		{
			HashMap<String, Object> _Map = new HashMap<String, Object>();

			if (_ResId != null)
			{
				_Map.put(MAP_KEY_IMAGE, new Integer(_ResId[i]));
			}

			_Map.put(MAP_KEY_TEXT, _Entries[i].toString());
			_Map.put(MAP_KEY_VALUE, _EntryValues[i]);

			// HashMap equality compares contents, so a second pass over the same entries adds no
			// duplicate rows.
			if (!mListItem.contains(_Map))
			{
				mListItem.add(_Map);
			}
		}
	}

	public void _ReloadPreference()
	{
		CameraLog.d(TAG, "[MenuController] _ReloadPreference()");

		int index = mPreference.FindIndexOfValue(mPreference.GetValue());

		// -1 means the stored value matches no entry; then no row is checked and the preference is
		// dumped to the log.
		if (index != -1)
		{
			if (sExceptListNoneItem != null && sExceptListNoneItem.equals(EXCEPT_LIST_NONE_ITEM))
			{
				// The first entry is not listed, so rows sit one below the entry index.
				index = index - 1;
			}

			((AbsListView)mSettingList).setItemChecked(index, true);
		}
		else
		{
			CameraLog.e(TAG, "[MenuController] Invalid preference value.");
			mPreference.Print();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		CameraLog.i(TAG, "[MenuController] onItemClick(), position = " + position + ", iCurrPosition = " + iCurrPosition);

		// The highlight follows every tap, but the value is written and reported only when the row
		// differs from the current one.
		mAdapter.SetSelectedPosition(position);

		if (iCurrPosition != position)
		{
			CameraLog.i(TAG, "[MenuController] act onItemClick()");

			iCurrPosition = position;

			// The row's own stored value is used, so the hidden first entry needs no index shift
			// here.
			mPreference.SetValue(mListItem.get(position).get(MAP_KEY_VALUE).toString());

			CameraLog.i(TAG, "[MenuController] onItemClick(), key = " + mPreference.GetKey() + ", value = " + mPreference.GetValue());

			if (mListener != null)
			{
				mListener.OnChangedMenuItemValue(mPreference.GetKey(), mPreference.GetValue());
			}
		}
	}

	public void setOrientation(int orientation)
	{
		iOrientation = orientation;

		super.setOrientation(iOrientation);

		// mAdapter is created in Initialize, so this must not run before it.
		mAdapter.SetOrientation(iOrientation);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		SetDisableRotation(true);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void Release()
	{
		CameraLog.d(TAG, "[MenuContainer] :: ButtonVertList :: Release()");

		// Each row map is emptied before the list itself, and the fields then go back to their
		// starting values.
		if (mListItem != null)
		{
			for (int i = 0; i < mListItem.size(); i++)
			{
				mListItem.get(i).clear();
			}

			mListItem.clear();
			mListItem = null;
		}

		Util.UnBindDrawables(this);

		mAdapter = null;
		mListener = null;
		iCurrPosition = -1;
		iOrientation = -1;
		sExceptListNoneItem = null;
	}
}
