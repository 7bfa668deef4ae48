/*
 * Shows the choices of a list preference as a row of icon items and writes the tapped choice back
 * to the preference. Initialize must run first: it copies the preference's entries into a list of
 * maps, finds the view group that holds the items, and inflates one item view per shown entry.
 * Each item's clickable layout gets the entry's index as its view id. onClick matches that id
 * against the maps to pick the new value and reports key and value to the SubPopupListener.
 * setOrientation rotates the items, and Release empties the maps and drops the listener and view
 * group.
 */
package com.almero.app.vegacamera.menu.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.AbstractPopupList;
import com.almero.app.vegacamera.preference.ButtonVertListPreference;
import com.almero.app.vegacamera.preference.HelpInsertListPreference;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class SubPopupGroup extends AbstractPopupList implements View.OnClickListener
{
	private final static String 		TAG									= "SubPopupGroup";

//----------------------------------------------------------------
//  Layout's Focus resource Define
//----------------------------------------------------------------

	private final static int			LAYOUT_LIST_VIEW					= R.id.popup_list_vg;
	private final static int			LAYOUT_ID_SUB_DEPTH					= R.layout.menu_popup_sub_list_item;

//----------------------------------------------------------------
//  Layout's Icon resource Define
//----------------------------------------------------------------

	private final static int			ID_LAYOUT_SUB_DEPTH					= R.id.sub_popup_item_l;
	private final static int			ID_LAYOUT_ROTATE_SUB_DEPTH			= R.id.sub_popup_item_rotate_l;
	private final static int			ID_SUB_ITEM_ICON					= R.id.sub_popup_item_icon;
	private final static int			ID_SUB_ITEM_SELECTOR				= R.id.sub_popup_item_selector;
	private final static int			ID_SUB_ITEM_SELECTED				= R.id.sub_popup_item_selected;

//----------------------------------------------------------------
//  Layout's Background resource Define
//----------------------------------------------------------------

	private final static int			IMAGE_ITEM_BTN_SELECTOR				= R.drawable.menu_sub_popup_item_selector;
	/**
	 * Keys of each entry map built by _ListGetData: the entry value and text as strings, the entry
	 * index under the id key, and an icon resource id only when the preference supplies icons.
	 */
	private final static String			MAP_KEY_VALUE						= "value";
	private final static String			MAP_KEY_TEXT						= "text";
	private final static String			MAP_KEY_ID							= "id";
	private final static String			MAP_KEY_IMAGE						= "image";

	private ListPreference				mPreference							= null;
	private ViewGroup					vgItemView							= null;
	/**
	 * Index of the entry whose value equals the preference's current value; -1 until one matches
	 * and again after Release. _ShowListView marks that item as selected and onClick updates it.
	 */
	private int							iCurrentIndex						= -1;
	private SubPopupListener			mListener							= null;
	private ArrayList<HashMap<String, Object>>	mListItem							= null;

//=======================================================================
//	Constructor Methods
//=======================================================================

	public SubPopupGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

//=======================================================================
//	Public Methods
//=======================================================================

	public void SetSubPopupListener(SubPopupListener listener)
	{
		mListener = listener;
	}

	public void Initialize(ListPreference listPreference)
	{
		mPreference = listPreference;

	//----------------------------------------------------------------
	//  List Data set
	//----------------------------------------------------------------

		_ListGetData();

	//----------------------------------------------------------------
	//  Layout initialize
	//----------------------------------------------------------------

		_InitLayout();

	//----------------------------------------------------------------
	//	Make item views and Show view
	//----------------------------------------------------------------

		_ShowListView();
	}

//=======================================================================
//	Private Methods
//=======================================================================

	private class ListItem
	{
		private LayoutInflater	inflater			= null;
		private View			viewer				= null;
		private View			_SubPopupLayout		= null;
		private View			_SubPopupIconIV		= null;
		private View			_SubItemSelector	= null;
		private View			_SubSelectdIv		= null;

		/**
		 * Inflates the item layout with no parent and caches its views; the caller adds ItemView
		 * to the list group itself.
		 */
		public ListItem(Context context, int layoutID)
		{
			inflater			= LayoutInflater.from(context);
			viewer				= inflater.inflate(layoutID, null);
			_SubPopupLayout		= viewer.findViewById(ID_LAYOUT_SUB_DEPTH);
			_SubPopupIconIV		= viewer.findViewById(ID_SUB_ITEM_ICON);
			_SubItemSelector	= viewer.findViewById(ID_SUB_ITEM_SELECTOR);
			_SubSelectdIv		= viewer.findViewById(ID_SUB_ITEM_SELECTED);
		}

		/**
		 * The view id set here is the entry index, which onClick compares against the id key of
		 * each map to find the tapped entry.
		 */
		public void SetView(int icon, int viewId)
		{
			_SubPopupLayout.setId(viewId);
			((ImageView)_SubPopupIconIV).setImageResource(icon);
		}

		public void SetSelected(boolean isSelected)
		{
			// INVISIBLE rather than GONE keeps the mark's space, so selected and unselected items
			// keep the same size.
			if ( isSelected ) _SubSelectdIv.setVisibility(View.VISIBLE);
			else			  _SubSelectdIv.setVisibility(View.INVISIBLE);
		}

		public View ItemLayout()		{ return _SubPopupLayout;		}
		public View ItemSelector()		{ return _SubItemSelector;		}
		public View ItemView()			{ return viewer;				}
	}

	private void _ListGetData()
	{
		if ( mListItem == null )
			mListItem   = new ArrayList<HashMap<String, Object>>();

		// Entries, values and icon ids are read by the same index, so values and icons must have
		// at least as many elements as entries.
		CharSequence[] entries		= mPreference.GetEntries();
		CharSequence[] entryValues	= mPreference.GetEntryValues();
		int[] iconIds = null;
		// Only these two preference types supply icon ids; for any other type, the maps get no
		// image key.
		if ( mPreference instanceof ButtonVertListPreference )
			iconIds = ((ButtonVertListPreference)mPreference).getaSubItemIconIds();
		else if ( mPreference instanceof HelpInsertListPreference )
			iconIds = ((HelpInsertListPreference)mPreference).getaSubItemIconIds();

		for ( int i = 0; i < entries.length; i++ )
		{
			HashMap<String, Object> _Map = new HashMap<String, Object>();
			_Map.put(MAP_KEY_VALUE, entryValues[i].toString());
			_Map.put(MAP_KEY_TEXT, entries[i].toString());
			if ( iconIds != null )
				_Map.put(MAP_KEY_IMAGE, iconIds[i]);
			_Map.put(MAP_KEY_ID,	i);

			// Each map holds its index under the id key, so maps from one pass never compare
			// equal; the check only skips maps already added by an earlier Initialize, since
			// mListItem is kept until Release.
			if( !mListItem.contains(_Map) ) mListItem.add(_Map);

			// If no value matches, iCurrentIndex keeps whatever it held before.
			if ( mPreference.GetValue().equals(entryValues[i].toString()) )
				iCurrentIndex = i;
		}
	}

	private void _InitLayout()
	{
		// The group is looked up once and reused until Release clears it.
		if ( vgItemView == null )
			vgItemView = (ViewGroup)findViewById(LAYOUT_LIST_VIEW);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		vgItemView.setLayoutParams(lp);
	}

	private void _ShowListView()
	{
		// icon keeps the value from the previous item when a map has no image key, and stays -1 if
		// no map has one.
		int iconID = -1;
		int icon   = -1;

		// The loop starts at position 1, so item views are made only for entries from the second
		// one on; their positions still match the id key and iCurrentIndex.
		for ( int i = 1; i < mListItem.size(); i++ )
		{
			if ( mListItem.get(i).get(MAP_KEY_ID) != null )
				iconID = Integer.parseInt(mListItem.get(i).get(MAP_KEY_ID).toString());

			if ( mListItem.get(i).get(MAP_KEY_IMAGE) != null )
				icon = Integer.parseInt(mListItem.get(i).get(MAP_KEY_IMAGE).toString());

			// Example: for the entry at index 2 with icon resource R, the item layout gets id 2
			// and shows R, so a tap on it reaches onClick with v.getId() equal to 2.
			ListItem item = new ListItem(getContext(), LAYOUT_ID_SUB_DEPTH);
			item.SetView(icon, iconID);
			item.ItemLayout().setOnClickListener(this);
			_ItemSetBackGround(item.ItemSelector(), i);

			if ( iCurrentIndex == i )
				item.SetSelected(true);
			else
				item.SetSelected(false);

			vgItemView.addView(item.ItemView());
		}
	}

	/*
	 * Sets the item selector drawable as the background of the given view
	 *
	 *  parameter View view (ignored when null)
	 *  parameter int pos (item position, unused)
	 *
	 *	return void
	 */
	private void _ItemSetBackGround(View view, int pos)
	{
		if ( view == null ) return;
		Drawable draw = getResources().getDrawable(IMAGE_ITEM_BTN_SELECTOR);
		view.setBackground(draw);
	}

	@Override
	public void setOrientation(int orientation)
	{
		CameraLog.i(TAG, "[setOrientation]");
		// Uses vgItemView, so it only works between Initialize and Release; children without the
		// rotate layout are skipped.
		for (int i = 0; i < vgItemView.getChildCount(); i++)
			if (((RotateLayout)vgItemView.getChildAt(i).findViewById(ID_LAYOUT_ROTATE_SUB_DEPTH)) != null )
				((RotateLayout)vgItemView.getChildAt(i).findViewById(ID_LAYOUT_ROTATE_SUB_DEPTH)).setOrientation(orientation);
	}

	@Override
	public void onClick(View v)
	{
		CameraLog.i(TAG, "onClick : v "+ v.getId());
		// Example: a tap on the item with id 3 stops at the map with id 3, stores its value string
		// in the preference, then reports the key and the stored value.
		for ( int i = 0; i < mListItem.size(); i++)
			if ( v.getId() == Integer.parseInt(mListItem.get(i).get(MAP_KEY_ID).toString()) )
			{

				mPreference.SetValue(mListItem.get(i).get(MAP_KEY_VALUE).toString() );
				// The listener is called without a null check, so SetSubPopupListener must be
				// called before any item can be tapped.
				mListener.OnChangedMenuItemValue(mPreference.GetKey(), mPreference.GetValue());
				iCurrentIndex = i;
				break;
			}
	}

	/**
	 * Left empty: the selected mark is set only when _ShowListView builds the items.
	 */
	@Override
	public void _ReloadPreference()
	{
	}

	public interface SubPopupListener
	{
		public void OnChangedMenuItemValue(String key, String value);
	}

	@Override
	public void Release()
	{
		CameraLog.d(TAG, "[MenuContainer] :: SubPopupGroup :: Release()");

		// Clearing each map and then the list lets the next Initialize start from an empty list;
		// mPreference is kept.
		if ( mListItem != null )
		{
			for ( int i = 0; i < mListItem.size(); i++ )
				mListItem.get(i).clear();

			mListItem.clear();
			mListItem = null;
		}

		Util.UnBindDrawables(this);

		mListener		= null;
		vgItemView		= null;
		// Reset so that the next Initialize marks only a value it finds again.
		iCurrentIndex	= -1;
	}
}
