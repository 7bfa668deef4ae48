/*
 * Shows the settings-group menu button, with its icon and title taken from the pref_setting_group
 * preference, and lazily builds its SettingsGroup popup in the menu control board. The constructor
 * picks the title icon, and _UpdateGroupTitle repeats that choice later. Once built, the popup
 * held in the inherited mPopupList field receives listener changes, item overrides and sub-popup
 * requests. Unlike the effects and modes buttons, no item rect is passed to this popup.
 */
package com.almero.app.vegacamera.menu.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.controller.LayoutControl;
import com.almero.app.vegacamera.menu.AbstractMenuItemButton;
import com.almero.app.vegacamera.menu.popup.SettingsGroup;
import com.almero.app.vegacamera.preference.PreferenceGroup;
import com.almero.app.vegacamera.preference.TextListPreference;
import com.almero.app.vegacamera.util.CameraLog;

public class SettingsGroupButton extends AbstractMenuItemButton {
    @SuppressWarnings("unused")
    private final static String TAG = "SettingsGroupButton";

    private PreferenceGroup   mPreferenceGroup = null;
    private String[]          mPrefKeys = null;

    private SettingsGroup.Listener mListener = null;
    
    public SettingsGroupButton(Context context, PreferenceGroup pref, String[] prefKeys, int itemId) {
        super(context, itemId);
        mPreferenceGroup = pref;
        mPrefKeys = prefKeys;

        // Called after the fields are set because it reads mPreferenceGroup.
        _SetTitleImageResource();
    }

    //*************************************************************************
    // Public method
    //*************************************************************************    
    public void SetItemChangedListener(SettingsGroup.Listener listener) {
        this.mListener = listener;
        // Both branches hand the stored value to an existing popup, so null clears its listener.
        // The value is also kept for a popup built later.
        if(mListener == null) {
            if(mPopupList != null) {
                ((SettingsGroup)mPopupList).SetItemChangedListener(null);
            }
        } else {
            if(mPopupList != null) {
                ((SettingsGroup)mPopupList).SetItemChangedListener(this.mListener);
            }
        }
    }
    
    private void _SetTitleImageResource() {
        TextListPreference pref = (TextListPreference) mPreferenceGroup.FindPreference("pref_setting_group");
        if(pref != null) {
            int iconid = 0;
            // The current item shows the title-set icon and any other state the plain title icon.
            // Nothing changes when pref_setting_group is absent.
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
        // Creates the popup on first use so that overrides work before the menu is opened.
        if (mPopupList == null) {
            _InitMainItemPopup();
        }

        ((SettingsGroup)mPopupList).OverrideItems(keyvalues);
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
        // attachToRoot is false, so the popup takes the board's layout params but is attached only
        // by addView below. With true, inflate would return the board and the cast would fail.
        SettingsGroup popup = (SettingsGroup) inflater.inflate(R.layout.menu_popup_settings_group, controlboard, false);
        
        popup.SetItemChangedListener(mListener);
        // Unlike the effects and modes popups, no SetItemRect call is made before Initialize.
        popup.Initialize(mPreferenceGroup, mPrefKeys);
        controlboard.addView(popup);

        mPopupList = popup;
    }

    @Override
    protected void _ClosedMenuItem() {
        // SettingsGroup - ClosedItem
    }

    @Override
    protected void _UpdateGroupTitle() {
        _SetTitleImageResource();
    }

    @Override
    public boolean CloseSubPopup() {
        if(mPopupList != null) {
            // True is returned, with the current position reset to -1, only when the popup closed
            // a sub-popup. Otherwise the result is false.
            if(((SettingsGroup)mPopupList)._CloseSubPopup()) {
                ((SettingsGroup)mPopupList)._SetCurrPosition(-1);
                return true;
            }
        }
        return false;
    }
    
    @Override
    public View GetSubPopupWindow() {
        if (mPopupList != null) {
            View view = ((SettingsGroup)mPopupList)._GetSubPopupWindow();
            CameraLog.w(TAG, "[MenuController] GetSubPopupWindow() :: result = " + view);
            if (view != null) { 
                return view;
            }
        }
        // Falls back to the base class when no popup is built or it has no sub-popup window.
        return super.GetSubPopupWindow();
    }
    
    @Override
    public void _RemovePopUp() {
        // SettingsGroup - _RemovePopUp
    }
	
	@Override
	public void Release() {
		CameraLog.d(TAG, "[MenuContainer] :: SettingsGroupButton :: Release()");
		super.Release();
	}     
}
