/*
 * Extends the list preference with an optional array of tip strings, read from the resource at
 * styleable index 2 and returned by GetTips. GetTips returns null when that attribute is not set.
 */
package com.almero.app.vegacamera.preference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.almero.app.vegacamera.R;

public class PopupDialogPreference  extends ListPreference {
    private String[] _Tips = null;
    
    public PopupDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                        attrs, R.styleable.PopupDialogPreference, 0, 0);
        Resources res = context.getResources();
        _Tips = GetStrings(res, a.getResourceId(2, 0));
        a.recycle();
    }
    
    public String[] GetTips(){
        return _Tips;
    }
    
    private String[] GetStrings(Resources res, int iconsRes) {
        final String[] ids;
        // A resource id of 0 means the attribute was unset, so null is returned instead of an
        // empty array; the tips keep the order of the resource array.
        if (iconsRes != 0) {
            TypedArray array = res.obtainTypedArray(iconsRes);
            int count = array.length();
            ids = new String[count];

            for (int i = 0; i < count; i++) {
                ids[i] = array.getString(i);
            }
            array.recycle();
            return ids;
        }
        
        return null;
    }
}
