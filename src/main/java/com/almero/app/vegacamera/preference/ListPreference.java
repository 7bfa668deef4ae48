/*
 * Holds one list-type camera setting read from XML attributes: a key, a default, a used type, and
 * two parallel arrays of display entries and stored entry values. GetValue reads the current value
 * from GetSharedPreferences only once and caches it until ReloadValue clears the loaded flag.
 * SetValue checks the value against the entry values, caches it and writes it through
 * SharedPreferences.Editor.apply, which saves in the background. FilterUnsupported narrows both
 * arrays together so that position i in one still matches position i in the other, which
 * FindIndexOfValue and GetEntry depend on.
 */
package com.almero.app.vegacamera.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ListPreference extends CameraPreference {
    private static final String TAG = "ListPreference";
    
    private final String sKey;
    private final String sDefaultValue;
    private final String sUsedType;
    /**
     * Cached current value; it is null until GetValue loads it or SetValue assigns it.
     */
    protected String sValue = null; 
    
    /**
     * While false and no preferences are available, GetValue keeps returning the cached value,
     * which is null at first.
     */
    private boolean bLoaded = false;
    
    private CharSequence[] csEntries = null;
    private CharSequence[] csEntryValues = null;
    
    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styleable indexes read here: 0 key, 1 used type, 2 default value, 3 entry values, 4
        // entries.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListPreference, 0, 0);
        sKey = Util.checkNotNull(a.getString(0));
        sDefaultValue = a.getString(2);
        sUsedType = a.getString(1);
        SetEntries(a.getTextArray(4));
        SetEntryValues(a.getTextArray(3));
        a.recycle();
    }
    
    public String GetUsedType(){
        return sUsedType;
    }

    public String GetKey() {
        return sKey;
    }

    public String GetDefaultValue() {
        return sDefaultValue;
    }

    public CharSequence[] GetEntries() {
        return csEntries;
    }

    public CharSequence[] GetEntryValues() {
        return csEntryValues;
    }

    private void SetEntries(CharSequence[] entries) {
        // A missing array becomes an empty one, so loops and lengths never see null.
        csEntries = (entries == null) ? new CharSequence[0] : entries;
    }

    private void SetEntryValues(CharSequence[] values) {
        csEntryValues = (values == null) ? new CharSequence[0] : values;
    }

    public String GetValue() {
        SharedPreferences s = GetSharedPreferences();
        // Reads the store only on the first call after construction or after ReloadValue; if no
        // preferences are available, the flag stays false and a later call tries again.
        if( bLoaded == false && s != null){
            sValue = s.getString(sKey, sDefaultValue); 
            bLoaded = true;
        }
        return sValue;
    }
    
    public void SetValue(String value) {
        // Throws IllegalArgumentException for a value that is not among the entry values, for
        // example one dropped by FilterUnsupported; the cache is updated even when there are no
        // preferences to save to.
        if (FindIndexOfValue(value) < 0) throw new IllegalArgumentException();
        sValue = value;
        PersistStringValue(value);
    }
    
    public void SetValueIndex(int index) {
    	CameraLog.w(TAG, "[ListPreference] index = " + index);
        // index must fall inside the entry values array, or the array access throws.
        SetValue(csEntryValues[index].toString());
    }
    
    public int FindIndexOfValue(String value) {
        // Linear scan that returns the first matching position, or -1 when there is none; with
        // entry values {"on","off"}, "off" gives 1.
        int n = csEntryValues.length;
        for (int i = 0; i < n; ++i) {
            if (Util.equals(csEntryValues[i], value)) return i;
        }
        return -1;
    }
    
    public String GetEntry() {
        // Maps the current value to its display text through the shared index, so the current
        // value must be one of the entry values.
        return csEntries[FindIndexOfValue(GetValue())].toString();
    }

    private void PersistStringValue(String value) {
        SharedPreferences s = GetSharedPreferences();
        if (s != null) {
            SharedPreferences.Editor editor = s.edit();
            editor.putString(sKey, value);
            editor.apply();
        }
    }
    
    @Override
    public void ReloadValue(){
        bLoaded = false;
    }
    
    /*
     * will filter unsupported values from
     * both "entries" and "entryvalues".
     */
    public void FilterUnsupported(List<String> supported) {
        // Keeps entry i only when its value is in supported, copying the entry and its entry value
        // together and keeping their order; values {a,b,c} with supported [c,a] leave {a,c}. The
        // entries array must be at least as long as the entry values.
        ArrayList<CharSequence> entriesList = new ArrayList<CharSequence>();
        ArrayList<CharSequence> entryValuesList = new ArrayList<CharSequence>();
        
        String val;
        int len = csEntryValues.length;
        
        for(int i=0; i<len; i++){
            val = csEntryValues[i].toString();
            
            if(this instanceof PopupDialogPreference)
                val = csEntryValues[i].toString();
            
            if(supported.indexOf(val) >= 0){
                entriesList.add(csEntries[i]);
                entryValuesList.add(csEntryValues[i]);
            }
        }

        int size = entriesList.size();
        csEntries =  entriesList.toArray(new CharSequence[size]);
        csEntryValues =  entryValuesList.toArray(new CharSequence[size]);
    }
    public void FilterUnsupported(String supported) {
        ArrayList<CharSequence> entriesList = new ArrayList<CharSequence>();
        ArrayList<CharSequence> entryValuesList = new ArrayList<CharSequence>();
        
        String val;
        int len = csEntryValues.length;
        
        for(int i=0; i<len; i++){
            val = csEntryValues[i].toString();
            
            // String.indexOf matches the value anywhere inside supported, so with supported
            // "auto,on" both "on" and "auto" pass.
            if(supported.indexOf(val) >= 0){
                entriesList.add(csEntries[i]);
                entryValuesList.add(csEntryValues[i]);
            }
        }

        int size = entriesList.size();
        csEntries =  entriesList.toArray(new CharSequence[size]);
        csEntryValues =  entryValuesList.toArray(new CharSequence[size]);
    }
    
    public void Print(){
        // Calling GetValue here can trigger the lazy load from preferences.
        CameraLog.v(TAG, "Preference key="+GetKey()+". value="+GetValue());
        for(int i=0; i<csEntryValues.length; i++){
            CameraLog.v(TAG, "EntryValues["+i+"]="+csEntryValues[i]);
        }
    }
}
