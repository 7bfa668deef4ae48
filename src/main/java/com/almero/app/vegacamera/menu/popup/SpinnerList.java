/*
 * Shows a list preference in a drop-down Spinner and writes the chosen entry's value back into the
 * preference. Initialize builds a parallel list of text/value maps from the preference entries and
 * fills the spinner through an ArrayAdapter of the entry texts. It preselects the position whose
 * value matches the stored one, and only then attaches itself as the selection listener. A
 * selection that differs from the stored value updates the preference and is passed to the
 * Listener. Release detaches the listener and clears the item maps.
 */
package com.almero.app.vegacamera.menu.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.AbstractPopupList;
import com.almero.app.vegacamera.preference.SpinnerListPreference;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class SpinnerList extends AbstractPopupList implements AdapterView.OnItemSelectedListener {
    
    private static final String TAG = "SpinnerList";
    
    public interface Listener {
        public void OnChangedMenuItemValue(String key, String value);
    }
    
    private SpinnerListPreference mPreference = null;
    private ArrayAdapter<CharSequence> mAdapter = null;
    
    private Listener mListener = null;
    
    /**
     * Holds one map per entry, with its display text under MAP_KEY_TEXT and its value under
     * MAP_KEY_VALUE; spinner positions index into this list.
     */
    private ArrayList<HashMap<String, Object>> mListItem = null;
    
    private Spinner mSpinner = null;
    
    private static final String MAP_KEY_TEXT = "text";
    private static final String MAP_KEY_VALUE = "value";
    
    //=========================================================================================================
    // Initialize
    //=========================================================================================================
    
    public SpinnerList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void SetItemChangedListener(Listener listener) {
        mListener = listener;
    }
    
    /**
     * The spinner is found in onFinishInflate, so this must run after inflation.
     */
    public void Initialize(SpinnerListPreference preference) {
        mPreference = preference;
        _ListGetData();
        
        CharSequence[] entryValue = mPreference.GetEntries();
        
        // The adapter is built on the first call only; later calls reuse it with the entries it
        // was first given.
        if(mAdapter == null)
            mAdapter = new ArrayAdapter<CharSequence>(mContext, R.layout.menu_popup_spinner_item, R.id.spinner_item_text, entryValue);
        mSpinner.setAdapter(mAdapter);
        String current = mPreference.GetValue();
        // Picks the first entry whose value equals the stored one, so stored "B" against values
        // "A", "B", "C" selects position 1; with no match the spinner keeps its default position.
        for(int i=0; i<mListItem.size(); i++) {
            if(mListItem.get(i).get(MAP_KEY_VALUE).toString().equals(current)) {
                mSpinner.setSelection(i);
                break;
            }
        }
        mSpinner.setDropDownVerticalOffset(1);
        // Attached after setSelection; any selection callback that still arrives for the preset
        // position is ignored by the equality check in onItemSelected.
        mSpinner.setOnItemSelectedListener(this);
    }
    
    /**
     * Appends entries to mListItem, pairing each value with the entry at the same index, so
     * GetEntryValues needs at least as many items as GetEntries.
     */
    private void _ListGetData() {
        if(mListItem == null)
            mListItem = new ArrayList<HashMap<String, Object>>();
        
        CharSequence[] entries = mPreference.GetEntries();
        CharSequence[] entryValues = mPreference.GetEntryValues();
        
        for(int i=0; i<entries.length; i++) {
            HashMap<String, Object> _Map = new HashMap<String, Object>();
            _Map.put(MAP_KEY_TEXT, entries[i].toString());
            _Map.put(MAP_KEY_VALUE, entryValues[i]);
            // HashMap equality compares contents, so a text/value pair already in the list, for
            // example from an earlier Initialize, is not added twice.
            if(!mListItem.contains(_Map))
                mListItem.add(_Map);
        }
    }

    //=========================================================================================================
    // Override functions
    //=========================================================================================================
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        mSpinner = (Spinner) getRootView().findViewById(R.id.spinner);
    }

    @Override
    public void _ReloadPreference() {
        
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Called on every measure pass, before the default measurement.
        SetDisableRotation(true);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String value = mListItem.get(position).get(MAP_KEY_VALUE).toString();
        // Reselecting the current value changes nothing and makes no listener call.
        if(value.equals(mPreference.GetValue()))
            return;
        mPreference.SetValue(value);
        if(mListener != null)
            mListener.OnChangedMenuItemValue(mPreference.GetKey(), mPreference.GetValue());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        
    }
    
    //=========================================================================================================
    // Public functions
    //=========================================================================================================
    @Override
    public void Release() {
        
        CameraLog.d(TAG, "[MenuContainer] :: SpinnerList :: Release()");
        
        mAdapter = null;
        if(mSpinner != null) {
            // Detached before the spinner reference is dropped, so no further selection callback
            // reaches this object.
            mSpinner.setOnItemSelectedListener(null);
            mSpinner = null;
        }
        
        mListener = null;
        
        if(mListItem != null) {
            // Each map is emptied before the list itself is cleared and released.
            for(int i=0; i<mListItem.size(); i++)
                mListItem.get(i).clear();
            mListItem.clear();
            mListItem = null;
        }
        Util.UnBindDrawables(this);
        
    }
}
