/*
 * A list preference with two title icon ids and two per-item icon id arrays, read from its
 * styleable. The item arrays run parallel to the entry values, so FilterUnsupported trims them
 * with the same supported test before the parent filters the entries, keeping position i aligned.
 */
package com.almero.app.vegacamera.preference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.IntArray;

import java.util.List;

public class ToggleListPreference extends ListPreference {
    /**
     * The constructor overwrites these -1 defaults with resource ids, or with 0 when an attribute
     * is unset.
     */
    private int iTitleIconId = -1;
    private int iTitleSetIconId = -1;
    private int aItemIconIds[] = null;
    private int aItemSetIconIds[] = null;
    
    public ToggleListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                        attrs, R.styleable.ToggleListPreference, 0, 0);
        Resources res = context.getResources();
        
        iTitleIconId = a.getResourceId(0, 0);
        iTitleSetIconId = a.getResourceId(1, 0);
        aItemIconIds = GetIds(res, a.getResourceId(2, 0));
        aItemSetIconIds = GetIds(res, a.getResourceId(3, 0));
        
        a.recycle();
    }
    
    public int GetTitleIconId(){
        return iTitleIconId;
    }
    public int GetTitleSetIconId(){
        return iTitleSetIconId;
    }
    public int[] GetItemIconIds(){
        return aItemIconIds;
    }
    public void SetItemIconIds(int[] itemIconIds){
        aItemIconIds = itemIconIds;
    }
    public int[] GetItemSetIconIds(){
        return aItemSetIconIds;
    }
    public void SetItemSetIconIds(int[] itemSetIconIds){
        aItemSetIconIds = itemSetIconIds;
    }
    
    private int[] GetIds(Resources res, int iconsRes) {
        final int[] ids;
        // Returns null when iconsRes is 0; otherwise it returns the resource id of each item, with
        // 0 for an item that is not a reference.
        if (iconsRes != 0) {
            TypedArray array = res.obtainTypedArray(iconsRes);
            final int count = array.length();
            ids = new int[count];

            for (int i = 0; i < count; i++) {
                ids[i] = array.getResourceId(i, 0);
            }
            array.recycle();
            return ids;
        }
        return null;
    }

    @Override
    public void FilterUnsupported(List<String> supported) {
        // The unfiltered entry values are captured first so that i matches the icon arrays; values
        // {x,y} with icons {5,6} and supported [x] leave icons {5}.
        CharSequence[] iv = GetEntryValues();
        IntArray itemIconIds = new IntArray();
        IntArray itemSetIconIds = new IntArray();
        
        int len = iv.length;
        for(int i=0; i<len; i++){
            if(supported.indexOf(iv[i].toString()) >= 0){
                if(aItemIconIds != null) itemIconIds.add(aItemIconIds[i]);
                if(aItemSetIconIds != null) itemSetIconIds.add(aItemSetIconIds[i]);
            }
        }
        
        if(aItemIconIds != null) aItemIconIds = itemIconIds.toArray(new int[itemIconIds.size()]);
        if(aItemSetIconIds != null) aItemSetIconIds = itemSetIconIds.toArray(new int[itemSetIconIds.size()]);
        
        super.FilterUnsupported(supported);
    }
}
