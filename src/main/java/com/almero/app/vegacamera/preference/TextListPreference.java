/*
 * A list preference with two title icon ids and three per-item icon id arrays, all read from its
 * styleable when it is built. Each item array runs parallel to the entry values. FilterUnsupported
 * trims the item arrays with the same supported test before the parent trims the entries, which
 * keeps index i aligned across every array.
 */
package com.almero.app.vegacamera.preference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.IntArray;

import java.util.List;

public class TextListPreference extends ListPreference {
    /**
     * The constructor replaces these -1 defaults with resource ids, or with 0 when an attribute is
     * unset.
     */
    private int iTitleIconId = -1;
    private int iTitleSetIconId = -1;
    private int aItemIconIds[] = null;
    private int aItemSetIconIds[] = null;
    private int aSubItemIconIds[] = null;
    
    public TextListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(
                        attrs, R.styleable.TextListPreference, 0, 0);
        Resources res = context.getResources();
        
        iTitleIconId = a.getResourceId(0, 0);
        iTitleSetIconId = a.getResourceId(1, 0);
        // Null means the array attribute was absent; FilterUnsupported then leaves that array
        // null.
        aItemIconIds = GetIds(res, a.getResourceId(2, 0));
        aItemSetIconIds = GetIds(res, a.getResourceId(3, 0));
        aSubItemIconIds = GetIds(res, a.getResourceId(4, 0));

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
    public int[] GetSubItemIconIds(){
        return aSubItemIconIds;
    }
    public void SetSubItemIconIds(int[] subItemIconIds){
        aSubItemIconIds = subItemIconIds;
    }
    
    private int[] GetIds(Resources res, int iconsRes) {
        final int[] ids;
        // Turns an array resource into the resource ids of its items, with 0 for any item that is
        // not a resource reference; returns null when iconsRes is 0.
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
        // The entry values are read before super filters them, so i still indexes the unfiltered
        // arrays, and each non-null icon array must be at least as long as the entry values. For
        // example, values {a,b,c} with icons {10,20,30} and supported [b] leave icons {20}.
        CharSequence[] iv = GetEntryValues();
        IntArray itemIconIds = new IntArray();
        IntArray itemSetIconIds = new IntArray();
        IntArray subItemIconIds = new IntArray();
        
        int len = iv.length;
        for(int i=0; i<len; i++){
            if(supported.indexOf(iv[i].toString()) >= 0){
                if(aItemIconIds != null) itemIconIds.add(aItemIconIds[i]);
                if(aItemSetIconIds != null) itemSetIconIds.add(aItemSetIconIds[i]);
                if(aSubItemIconIds != null) subItemIconIds.add(aSubItemIconIds[i]);
            }
        }
        
        if(aItemIconIds != null) aItemIconIds = itemIconIds.toArray(new int[itemIconIds.size()]);
        if(aItemSetIconIds != null) aItemSetIconIds = itemSetIconIds.toArray(new int[itemSetIconIds.size()]);
        if(aSubItemIconIds != null) aSubItemIconIds = subItemIconIds.toArray(new int[subItemIconIds.size()]);
        
        // This call must come last because it replaces the entry values that the loop above
        // indexed against.
        super.FilterUnsupported(supported);
    }
}
