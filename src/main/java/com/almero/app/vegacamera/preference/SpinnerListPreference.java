/*
 * A list preference that holds a title icon id and two icon id arrays, which callers supply
 * through the setters. Until they are set, the arrays are null and the title id is 0.
 */
package com.almero.app.vegacamera.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.almero.app.vegacamera.R;

public class SpinnerListPreference extends ListPreference {
    private int iTitleIconId;
    private int aItemIconIds[];
    private int aSubItemIconIds[];
    
    public SpinnerListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(
                        attrs, R.styleable.SpinnerListPreference, 0, 0);
        a.recycle();
    }
    
    public int GetTitleIconId(){
        return iTitleIconId;
    }
    public int[] GetItemIconIds(){
        return aItemIconIds;
    }
    public void SetItemIconIds(int[] itemIconIds){
        // Stores the caller's array as given; no check ties its length to the entry values.
        aItemIconIds = itemIconIds;
    }
    public int[] GetSubItemIconIds(){
        return aSubItemIconIds;
    }
    public void SetSubItemIconIds(int[] subItemIconIds){
        aSubItemIconIds = subItemIconIds;
    }

}
