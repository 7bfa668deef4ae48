/*
 * Adds seek-bar visuals to a list preference, read once from its styleable: resource ids at
 * indexes 0 and 1, thumb and progress drawables at indexes 2 and 3, and a style resource id at
 * index 4. The getters return them unchanged; ids default to 0, and drawables are null when their
 * attribute is unset.
 */
package com.almero.app.vegacamera.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.almero.app.vegacamera.R;

public class SeekBarPreference extends ListPreference {
    private int iMinusIconId = 0;
    private int sPlusIconIds = 0;
    private Drawable sThumbIcon = null;
    private Drawable sProgressImg = null;
    private int sStyle = 0;
    
    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(
                        attrs, R.styleable.SeekBarPreference, 0, 0);
        iMinusIconId = a.getResourceId(0, 0);
        sPlusIconIds = a.getResourceId(1, 0);
        sThumbIcon = a.getDrawable(2);
        sProgressImg = a.getDrawable(3);
        sStyle = a.getResourceId(4, 0);
        
        a.recycle();
    }
    
    public int GetTitleIconId(){
        // Returns the id read at styleable index 0.
        return iMinusIconId;
    }
    public Drawable getsThumbIcon(){
        return sThumbIcon;
    }
    public Drawable getsProgressImg(){
        return sProgressImg;
    }
    public int GetItemIconIds(){
        return sPlusIconIds;
    }
    public int getsStyle(){
        return sStyle;
    }
}
