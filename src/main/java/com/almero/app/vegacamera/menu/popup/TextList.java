/*
 * Shows the entries of a text list preference in a list view and stores the tapped entry's value
 * back into the preference. Initialize builds a list of text and value maps, binds them through a
 * MenuSimpleAdapter to the inherited list view and checks the row of the current value.
 * onItemClick then writes the chosen value and tells the Listener. setOrientation records the
 * angle, which onMeasure uses to swap the first child's width and height, and Release empties the
 * data and resets that state.
 */
package com.almero.app.vegacamera.menu.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.AbstractPopupList;
import com.almero.app.vegacamera.menu.adapter.MenuSimpleAdapter;
import com.almero.app.vegacamera.preference.TextListPreference;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class TextList extends AbstractPopupList implements AdapterView.OnItemClickListener
{
	private final static String 		TAG									= "TextList";

//----------------------------------------------------------------
//  List item map keys
//----------------------------------------------------------------

	private final static String			MAP_KEY_VALUE						= "value";
	private final static String			MAP_KEY_TEXT						= "text";

	private MenuSimpleAdapter			mAdapter							= null;
	private TextListPreference			mPreference							= null;
	/**
	 * Last position acted on by onItemClick; -1 until the first tap, so that tap always acts.
	 */
	private int							iCurrPosition						= -1;
	/**
	 * Last angle passed to setOrientation; -1 until then, and onMeasure makes no size change for
	 * -1.
	 */
	private int							iOrientation						= -1;
	private ArrayList<HashMap<String, Object>>	mListItem							= null;
	private Listener					mListener							= null;

//=======================================================================
//	Constructor Methods
//=======================================================================


	public TextList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

//=======================================================================
//	Public Methods
//=======================================================================

	public void SetItemChangedListener(Listener listener)
	{
		mListener = listener;
	}

	public void Initialize(TextListPreference listPreference)
	{
		mPreference = listPreference;

	//----------------------------------------------------------------
	//  List Data set
	//----------------------------------------------------------------

		_ListGetData();

	//----------------------------------------------------------------
	//	Prepare Adapter
	//----------------------------------------------------------------

		if ( mAdapter == null )
			mAdapter = new MenuSimpleAdapter(getContext(), mListItem, R.layout.menu_popup_text_list_item, new String[]{MAP_KEY_TEXT}, new int[]{R.id.text});

		// The adapter is created only on the first Initialize after construction or Release, bound
		// to the mListItem object that stays in use until Release.
		mAdapter.SetTextColorType("text_white_color");
		((AbsListView)mSettingList).setAdapter(mAdapter);
		((AbsListView)mSettingList).setOnItemClickListener(this);
		((AbsListView)mSettingList).setSelector(R.drawable.menu_popup_list_selector);
		((AbsListView)mSettingList).setSoundEffectsEnabled(false);

		// Runs last so the adapter is already attached when the row of the current value is
		// checked.
		_ReloadPreference();
	}

//=======================================================================
//	Inherited Methods
//=======================================================================

	@Override
	public void _ReloadPreference()
	{
		CameraLog.d(TAG, "[MenuController] _ReloadPreference()");

		// FindIndexOfValue gives -1 when the stored value is not among the entry values; then no
		// row is checked and Print is called on the preference.
		int iIndex = mPreference.FindIndexOfValue(mPreference.GetValue());
		if ( iIndex != -1 )
			((AbsListView)mSettingList).setItemChecked(iIndex, true);
		else
		{
			CameraLog.e(TAG, "[MenuController] Invalid preference value.");
			mPreference.Print();
		}
	}

//=======================================================================
//	Private Methods
//=======================================================================

	private void _ListGetData()
	{
		if ( mListItem == null )
			mListItem   = new ArrayList<HashMap<String, Object>>();

		CharSequence[] entries		= mPreference.GetEntries();
		CharSequence[] entryValues	= mPreference.GetEntryValues();

		for (int i = 0; i < entries.length; i++)
		{
			HashMap<String, Object> _Map = new HashMap<String, Object>();
			_Map.put(MAP_KEY_TEXT,	entries[i].toString());
			// The value is kept as the CharSequence from the preference; onItemClick converts it
			// with toString.
			_Map.put(MAP_KEY_VALUE,	entryValues[i]);
			// A map whose text and value both equal an earlier one is not added, so repeated pairs
			// collapse and a repeated Initialize adds nothing already listed.
			if ( !mListItem.contains(_Map) ) mListItem.add(_Map);
		}
	}

//=======================================================================
//	Inherited Methods
//=======================================================================

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		CameraLog.i(TAG, "[MenuController] onItemClick(), position = " + position + ", iCurrPosition = " + iCurrPosition);

		// Example: with the current value at row 2, the first tap on row 2 still acts because
		// iCurrPosition is -1, writing the same value and notifying; a second tap on row 2 is
		// ignored. _ReloadPreference does not set iCurrPosition.
		if (iCurrPosition != position)
		{
			CameraLog.i(TAG, "[MenuController] act onItemClick()");

			iCurrPosition = position;

			if (mListItem != null && mListItem.get(position) != null)
				mPreference.SetValue(mListItem.get(position).get(MAP_KEY_VALUE).toString());

			CameraLog.i(TAG, "[MenuController] onItemClick(), key = " + mPreference.GetKey() + ", value = " + mPreference.GetValue());

			if (mListener != null)
				mListener.OnChangedMenuItemValue(mPreference.GetKey(), mPreference.GetValue());
		}
	}

	@Override
	public void setOrientation(int degree)
	{
		// Only a changed angle reaches super.setOrientation and is kept for onMeasure.
		if (iOrientation != degree)
		{
			iOrientation = degree;
			super.setOrientation(degree);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The first child is resized before super.onMeasure so the new size is used in this same
		// pass; a first child must exist.
		ViewGroup.LayoutParams param = getChildAt(0).getLayoutParams();

			// At 90 and 270 the width and height dimensions swap places, so at 90 the child gets
			// the list height as its width; any other value, including -1, leaves the params as
			// they were.
			switch (iOrientation)
			{
			case 0   :
				param.width		= (int)getResources().getDimension(R.dimen.menu_popup_text_list_width);
				param.height	= (int)getResources().getDimension(R.dimen.menu_popup_text_list_height);
				break;

			case 90  :
				param.width		= (int)getResources().getDimension(R.dimen.menu_popup_text_list_height);
				param.height	= (int)getResources().getDimension(R.dimen.menu_popup_text_list_width);
				break;

			case 180 :
				param.width		= (int)getResources().getDimension(R.dimen.menu_popup_text_list_width);
				param.height	= (int)getResources().getDimension(R.dimen.menu_popup_text_list_height);
				break;

			case 270 :
				param.width		= (int)getResources().getDimension(R.dimen.menu_popup_text_list_height);
				param.height	= (int)getResources().getDimension(R.dimen.menu_popup_text_list_width);
				break;
			}

		getChildAt(0).setLayoutParams(param);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public interface Listener
	{
		public void OnChangedMenuItemValue(String key, String value);
	}

	@Override
	public void Release()
	{
		CameraLog.d(TAG, "[MenuContainer] :: TextList :: Release()");

		if ( mListItem != null )
		{
			for ( int i = 0; i < mListItem.size(); i++ )
				mListItem.get(i).clear();

			mListItem.clear();
			mListItem = null;
		}

		Util.UnBindDrawables(this);

		// Nulling the adapter makes the next Initialize build a new one on the new list; resetting
		// iOrientation makes the next setOrientation always pass through.
		mAdapter		= null;
		mListener		= null;
		iCurrPosition	= -1;
		iOrientation	= -1;
	}
}
