/*
 * Groups camera preferences into an ordered tree. Children are added and removed by position,
 * ReloadValue is passed on to every child, and FindPreference searches depth-first for a list
 * preference with a given key.
 */
package com.almero.app.vegacamera.preference;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class PreferenceGroup extends CameraPreference {
    private ArrayList<CameraPreference> list = new ArrayList<CameraPreference>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void AddChild(CameraPreference child) {
        list.add(child);
    }

    public void RemovePreference(int index) {
        list.remove(index);
    }

    public CameraPreference get(int index) {
       return list.get(index);
    }

    public int Size() {
        return list.size();
    }
    
    @Override
    public void ReloadValue(){
        for (CameraPreference pref : list) {
            pref.ReloadValue();
        }
    }
    
    public ListPreference FindPreference(String key){
        ListPreference foundPref;
        
        // Children are visited in insertion order, and a nested group is searched before later
        // siblings, so when a key appears twice the first one reached wins; the method returns
        // null when nothing matches.
        for (CameraPreference pref : list) {
            if (pref instanceof ListPreference) {
               foundPref = (ListPreference) pref;
               if (foundPref.GetKey().equals(key)) return foundPref;
            }else if(pref instanceof PreferenceGroup){
               foundPref = ((PreferenceGroup) pref).FindPreference(key);
               if (foundPref != null) return foundPref;
            }
        }
        return null;
    }
}
