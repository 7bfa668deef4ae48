/*
 * Hosts a popup whose content sits in a RotateLayout, and reports the bound ListPreference's key
 * and current value when a click arrives. Initialize stores the preference and looks up the rotate
 * layout once among this view's children. setOrientation then passes orientation changes on to
 * that layout. A click sends the preference's stored value, unchanged, to the SubPopupListener.
 * Release clears the preference, listener and layout references.
 */
package com.almero.app.vegacamera.menu.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.AbstractPopupList;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class SubPopupAsm extends AbstractPopupList implements View.OnClickListener {

    private static final String TAG = "SubPopupAsm";
    private static final int LAYOUT_ID_POPUP_ROTATE = R.id.popup_rotate_layout;
    
    public interface SubPopupListener {
        public void OnChangedMenuItemValue(String key, String value);
    }
    
    private ListPreference mPreference = null;
    
    private SubPopupListener mListener = null;
    
    /**
     * Found once in _InitLayout; it is null until Initialize runs and null again after Release.
     */
    private RotateLayout rlPopUp = null;
    

    //=========================================================================================================
    // Initialize
    //=========================================================================================================
    
    public SubPopupAsm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void SetSubPopupListener(SubPopupListener listener) {
        mListener = listener;
    }
    
    public void Initialize(ListPreference pref) {
        mPreference = pref;
        _InitLayout();
    }
    
    private void _InitLayout() {
        if (rlPopUp == null) {
            // Searches only this view's own subtree, not the window root.
            rlPopUp = (RotateLayout) findViewById(LAYOUT_ID_POPUP_ROTATE);
        }
    }

    //=========================================================================================================
    // Override functions
    //=========================================================================================================
    @Override
    public void setOrientation(int orientation) {
        // Orientation changes that come before Initialize, or when the layout was not found, are
        // ignored.
        if (rlPopUp != null) {
            rlPopUp.setOrientation(orientation);
        }
    }

    //=========================================================================================================
    // Button onClickListener
    //=========================================================================================================
    @Override
    public void onClick(View v) {
        // Logged at error level with the clicked view's id; the id does not change what is
        // reported.
        CameraLog.e(TAG, "[SubPopupAsm] onClick() :: id = " + v.getId());
        // mPreference must have been set through Initialize before a click arrives while a
        // listener is registered, since its key and value are read here.
        if(mListener != null)
            mListener.OnChangedMenuItemValue(mPreference.GetKey(), mPreference.GetValue());
    }
    
    //=========================================================================================================
    // Public functions
    //=========================================================================================================
    @Override
    public void _ReloadPreference() {
        
    }

    @Override
    public void Release() {
        // After this, setOrientation has no effect because rlPopUp is cleared below.
        mPreference = null;
        mListener = null;
        // Drawables are unbound while rlPopUp is still referenced, before the layout reference is
        // dropped.
        Util.UnBindDrawables(this);
        rlPopUp = null;
    }
}
