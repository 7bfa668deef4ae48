/*
 * Shows a ListPreference's entries as a grid of icons and labels, always leaving out the first
 * entry. Initialize builds one map per entry, drops the first, picks the highlighted cell and
 * wires the grid to a MenuSimpleAdapter. A tap writes the tapped entry's value into the preference
 * and reports it through Listener. A tap on the surrounding layout asks the listener to close the
 * popup. Release empties the shared list and drops the views, so the next Initialize rebuilds the
 * list and adapter.
 */
package com.almero.app.vegacamera.menu.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.AbstractPopupList;
import com.almero.app.vegacamera.menu.adapter.MenuSimpleAdapter;
import com.almero.app.vegacamera.preference.HelpInsertListPreference;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class GridPopUp extends AbstractPopupList implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String	TAG = "GridPopUp";

	private static final int	ID_PRIVATE_LAYOUT		=R.id.menu_popup_grid_vg;
	private static final int	ID_TITLE				=R.id.menu_popup_grid_title;

	private static final String	MAP_KEY_IMAGE			= "image";
	private static final String	MAP_KEY_TEXT			= "text";
	private static final String	MAP_KEY_VALUE			= "value";

	private MenuSimpleAdapter				mAdapter			=null;
	private ListPreference			mPreference			=null;
	/**
	 * Backing rows for the grid, one map per entry; the adapter holds this same list object, so it
	 * is refilled in place.
	 */
	private ArrayList<HashMap<String, Object>>	mListItem			=null;
	/**
	 * Index into the trimmed list, one less than the preference's own entry index; -1 until
	 * Initialize runs.
	 */
	private int								iCurrPosition		=-1;
	private ViewGroup						vgPrivateLayout	=null;
	private TextView						tvTitle				=null;
	private Listener						mListener			=null;

	public interface Listener {
		void OnChangedMenuItemValue(String _Key, String _Value);
		void OnPrivateColosePopUp();
	}

	public void SetItemChangedListener(Listener listener) {
		mListener=listener;
	}

	public GridPopUp (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The preference must be a HelpInsertListPreference, because _ListGetData casts it to one to
	 * read the icon ids.
	 */
	public void Initialize(ListPreference pref) {
		mPreference						= pref;
		CharSequence[] _EntryValues	= mPreference.GetEntryValues();

		// Clearing in place rather than replacing the list keeps the adapter, which was built on
		// this list, showing the new rows.
		if(mListItem!=null) {
			mListItem.clear();
		}
		_ListGetData();

// first position item don't use.
		mListItem.remove(0);

		// When the stored value is the dropped first entry, it is replaced by the first shown one
		// and the change is reported. For values [a, b, c], the grid holds b and c, and a becomes
		// b at position 0. A value of c has entry index 2 and lands on position 1 in the else
		// branch.
		if(mPreference.GetValue().equals(_EntryValues[0])) {
			iCurrPosition				=0;
			mPreference.SetValue(mListItem.get(0).get(MAP_KEY_VALUE).toString());

// auto select value change.
			if(mListener!=null) {
				mListener.OnChangedMenuItemValue(mPreference.GetKey(), mPreference.GetValue());
			}
		} else {
// first position item don't use
			iCurrPosition				=mPreference.FindIndexOfValue(mPreference.GetValue())-1;
		}

		// Built only once, with the list at that moment; later calls reuse it with the refilled
		// list.
		if(mAdapter==null) {
			mAdapter			= new MenuSimpleAdapter(getContext(), 
														mListItem, 
														R.layout.menu_popup_grid_item,
														new String[] {	MAP_KEY_IMAGE,
																				MAP_KEY_TEXT},
														new int[] {	R.id.current_image, 
																				R.id.current_title});
		}
		mAdapter.SetTextColorType("text_white_color");
		((GridView)mPopUpGrid).setAdapter(mAdapter);
		((GridView)mPopUpGrid).setOnItemClickListener(this);
		((GridView)mPopUpGrid).setSoundEffectsEnabled(false);
		// The highlight comes from iCurrPosition, which is already shifted to the trimmed list.
		mAdapter.SetSelectedPosition(iCurrPosition);
		mAdapter.SetSelectedRes(R.drawable.camera_mode_grid_foc);

// private layout create
		if(vgPrivateLayout==null) {
			// Looked up once; clicks on this layout reach onClick and close the popup.
			vgPrivateLayout	=(ViewGroup) findViewById(ID_PRIVATE_LAYOUT);
			vgPrivateLayout.setOnClickListener(this);
		}

// title create
		if(tvTitle==null) {
			// The title is set only on this first lookup, so a later Initialize with another
			// preference keeps the earlier title until Release clears tvTitle.
			tvTitle			=(TextView) findViewById(ID_TITLE);
			tvTitle.setText(mPreference.GetTitle());
		}
	}

	private void _ListGetData() {
		if(mListItem==null) {
			mListItem				=new ArrayList<HashMap<String, Object>>();
		}

		CharSequence[] 		_EntryName 		= mPreference.GetEntries();
		CharSequence[] 		_EntryValue 		= mPreference.GetEntryValues();
		// The icon array is read with the same index as the entries, so when present it needs at
		// least as many ids as there are entries.
		int[] 					_EntryIcon	 	= ((HelpInsertListPreference)mPreference).GetItemIconIds();

		for (int i=0; i<_EntryName.length; i++) {
			HashMap<String, Object> _Map=new HashMap<String, Object>();

			// Without icons, rows carry no image key, and the adapter gets only text for that
			// column.
			if (_EntryIcon!=null)
				_Map.put(MAP_KEY_IMAGE , _EntryIcon[i]);

			_Map.put(MAP_KEY_TEXT, _EntryName[i].toString());
			_Map.put(MAP_KEY_VALUE, _EntryValue[i]);

			// Maps compare by content, so an entry whose icon, text and value all equal an earlier
			// one is added only once.
			if (!mListItem.contains(_Map))  		
				mListItem.add(_Map);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CameraLog.i(TAG, "[MenuController] act onItemClick()");
		// Grid positions index the trimmed list directly, so no offset is needed here.
		iCurrPosition					=position;
		mPreference.SetValue(mListItem.get(position).get(MAP_KEY_VALUE).toString());
		if (mListener!=null)
			mListener.OnChangedMenuItemValue(mPreference.GetKey(), mPreference.GetValue());
	}

	@Override
	public void onClick(View v) {
		int _Id=v.getId();
		if(_Id==ID_PRIVATE_LAYOUT) {
			if(mListener!=null) {
				mListener.OnPrivateColosePopUp();
			}
		}
	}

	@Override
	public void _ReloadPreference() {
		CameraLog.d(TAG, "[MenuController] _ReloadPreference()");
		// The preference's index counts the dropped first entry, so it is shifted down by one.
		// Index 2 checks cell 1, and index 0 (the dropped entry) is clamped to cell 0. A value not
		// in the entries logs an error and prints the preference.
		int _Index=mPreference.FindIndexOfValue(mPreference.GetValue());
		if(_Index!=-1)
			((GridView)mPopUpGrid).setItemChecked(Math.max(_Index-1, 0), true);
		else {
			CameraLog.e(TAG, "[MenuController] Invalid preference value.");
			mPreference.Print();
		}
	}

	@Override
	public void Release() { 
		CameraLog.d(TAG, "[MenuContainer] :: GridPopUp :: Release()");
		// Each map is cleared before the list, then the list is dropped, so the next Initialize
		// allocates a new list.
		if(mListItem!=null) {
			for(int i=0;i<mListItem.size();i++) {
				mListItem.get(i).clear();
			}
			mListItem.clear();
			mListItem	=null;
		}

		// The adapter is dropped here, so the next Initialize creates a new one bound to the new
		// list.
		Util.UnBindDrawables(this);
		mAdapter				=null;
		mListener			=null;
		iCurrPosition		=-1;
		vgPrivateLayout	=null;
		tvTitle				=null;
	}
}
