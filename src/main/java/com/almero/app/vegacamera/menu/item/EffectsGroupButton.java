/*
 * Shows the effects-group menu button, whose icon and title come from the pref_effect_group
 * preference, and builds its EffectsGroup popup the first time it is needed. The constructor sets
 * the title icon. Later, _InitMainItemPopup inflates the popup, positions it from the button's
 * bounds, fills it from the preference group and keys, and adds it to the menu control board.
 * After that, listener changes, item overrides and sub-popup requests are passed on to that popup
 * through the inherited mPopupList field.
 */
package com.almero.app.vegacamera.menu.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.controller.LayoutControl;
import com.almero.app.vegacamera.menu.AbstractMenuItemButton;
import com.almero.app.vegacamera.menu.popup.EffectsGroup;
import com.almero.app.vegacamera.preference.PreferenceGroup;
import com.almero.app.vegacamera.preference.TextListPreference;
import com.almero.app.vegacamera.util.CameraLog;

public class EffectsGroupButton extends AbstractMenuItemButton {
    @SuppressWarnings("unused")
    private final static String TAG = "EffectsGroupButton";

    private PreferenceGroup   mPreferenceGroup = null;
    private String[]          mPrefKeys = null;

    /**
     * Kept here so a listener set before the popup exists can still be handed to it in
     * _InitMainItemPopup.
     */
    private EffectsGroup.Listener mListener = null;
    
    public EffectsGroupButton(Context context, PreferenceGroup pref, String[] prefKeys, int itemId) {
        super(context, itemId);
        mPreferenceGroup = pref;
        mPrefKeys = prefKeys;
        // This runs after both fields are assigned because _SetTitleImageResource reads
        // mPreferenceGroup.
        _SetTitleImageResource();
    }

    //*************************************************************************
    // Public method
    //*************************************************************************    
    public void SetItemChangedListener(EffectsGroup.Listener listener) {
        this.mListener = listener;
        // Both branches pass the stored value on to an existing popup, so null clears the popup's
        // listener and any other value replaces it.
        if(mListener == null) {
            if(mPopupList != null) {
                ((EffectsGroup)mPopupList).SetItemChangedListener(null);
            }
            
        } else {
            if(mPopupList != null) {
                ((EffectsGroup)mPopupList).SetItemChangedListener(this.mListener);
            }
        }
    }
    
    private void _SetTitleImageResource() {
        TextListPreference pref = (TextListPreference) mPreferenceGroup.FindPreference("pref_effect_group");
        if(pref != null) {
            int iconid = 0;
            // The title-set icon marks this button as the current item, and any other state shows
            // the plain title icon. Nothing is updated when the group has no pref_effect_group
            // preference.
            if(_IsCurrentedItem()) {
                iconid = pref.GetTitleSetIconId();
            } else {
                iconid = pref.GetTitleIconId();
            }
            _UpdateMenuItemInfo(iconid, pref.GetTitle());
        }
    }   
    
    //*************************************************************************   
    // Override method
    //*************************************************************************    
    @Override
    public void OverrideItems(String... keyvalues) {
        CameraLog.d(TAG, "[MenuController] OverrideItems()");
        // Builds the popup on first use so that overrides can be applied before the menu has ever
        // been opened.
        if (mPopupList == null) {
            _InitMainItemPopup();
        }

        ((EffectsGroup)mPopupList).OverrideItems(keyvalues);
    }
    
    @Override
    public void ReloadPreference() {
        super.ReloadPreference();
    }    

    @Override
    protected void _InitMainItemPopup() {
        CameraLog.d(TAG, "[MenuController] _InitMainItemPopup()");
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup controlboard = (ViewGroup) getRootView().findViewById(LayoutControl.ID_MENU_CONTROL_LAYOUT);
        // attachToRoot is false, so the popup gets layout params from the control board without
        // being added to it. addView below attaches it exactly once. With true, inflate would
        // return the control board itself and the cast would fail.
        EffectsGroup popup = (EffectsGroup) inflater.inflate(R.layout.menu_popup_effects_group, controlboard, false);
        
        // The listener and this button's bounds are set on the popup before Initialize gives it
        // the preferences and keys.
        popup.SetItemChangedListener(mListener);
        popup.SetItemRect(_GetMenuItemLeft(), _GetMenuItemTop(), _GetMenuItemRight(), _GetMenuItemBottom());
        popup.Initialize(mPreferenceGroup, mPrefKeys);
        controlboard.addView(popup);
        mPopupList = popup;
    }

    @Override
    protected void _ClosedMenuItem() {
        // EffectsGroup - ClosedItem
    }

    @Override
    protected void _UpdateGroupTitle() {
        _SetTitleImageResource();
    }
    
    @Override
    public boolean CloseSubPopup() {
        if(mPopupList != null) {
            // The popup's current position is reset to -1 and true is returned only when the popup
            // reports that it closed a sub-popup. With no popup, or nothing to close, the result
            // is false.
            if(((EffectsGroup)mPopupList)._CloseSubPopup()) {
                ((EffectsGroup)mPopupList)._SetCurrPosition(-1);
                return true;
            }
        }
        return false;
    }
    
    @Override
    public View GetSubPopupWindow() {
        if (mPopupList != null) {
            View view = ((EffectsGroup)mPopupList)._GetSubPopupWindow();
            CameraLog.w(TAG, "[MenuController] GetSubPopupWindow() :: result = " + view);
            if (view != null) { 
                return view;
            }
        }
        // Falls back to the base class when the popup is not built or has no sub-popup window.
        return super.GetSubPopupWindow();
    }
    
    @Override
    public void _RemovePopUp() {
        // EffectsGroup - _RemovePopUp
    }

	@Override
	public void Release() {
		CameraLog.d(TAG, "[MenuContainer] :: EffectsGroupButton :: Release()");
		super.Release();
	}
}
