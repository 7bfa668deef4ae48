/*
 * Shows the modes-group menu button and manages its ModesGroup popup. The button's icon comes from
 * the pref_mode_group preference, either the selected mode's own icon and entry or the group
 * title. The popup is inflated lazily into the menu control board and positioned from the button's
 * bounds. In grid layout it is sized to fill the board. Listener changes, overrides, back presses,
 * single taps, sub-popup closing and removal all go through the inherited mPopupList field. This
 * button also tells the popup when the menu item closes.
 */
package com.almero.app.vegacamera.menu.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.controller.LayoutControl;
import com.almero.app.vegacamera.menu.AbstractMenuItemButton;
import com.almero.app.vegacamera.menu.popup.ModesGroup;
import com.almero.app.vegacamera.preference.PreferenceGroup;
import com.almero.app.vegacamera.preference.TextListPreference;
import com.almero.app.vegacamera.util.CameraLog;

public class ModesGroupButton extends AbstractMenuItemButton {
    @SuppressWarnings("unused")
    private final static String TAG = "ModesGroupButton";

    private PreferenceGroup   mPreferenceGroup = null;
    private String[]          mPrefKeys = null;

    private ModesGroup.Listener mListener = null;
    
    public ModesGroupButton(Context context, PreferenceGroup pref, String[] prefKeys, int itemId) {
        super(context, itemId);
        mPreferenceGroup = pref;
        mPrefKeys = prefKeys;
        // Uses the null-checked variant because at construction the group may lack
        // pref_mode_group; the later _SetTitleImageResource reads it without that check.
        _SetTitleInitResource();
    }

    //*************************************************************************
    // Public method
    //*************************************************************************    
    public void SetItemChangedListener(ModesGroup.Listener listener) {
        this.mListener = listener;
        if(mListener == null) {
            if(mPopupList != null) {
                ((ModesGroup)mPopupList).SetItemChangedListener(null);
            }
            
        } else {
            if(mPopupList != null) {
                ((ModesGroup)mPopupList).SetItemChangedListener(this.mListener);
            }
        }
    }
    
    private void _SetTitleInitResource() {
        TextListPreference pref = (TextListPreference) mPreferenceGroup.FindPreference("pref_mode_group");
        if(pref != null) {
            // When the preference has per-item icon arrays, the button shows the selected mode's
            // icon and its entry text instead of the group title.
            int[]  icon_imgs = pref.GetItemIconIds();
            int[]  icon_set_imgs = pref.GetItemSetIconIds();
            String item_str = pref.GetEntry();
            if(icon_imgs != null) {
                int iconid;
                // The index of the current value picks the icon at the same position in the
                // arrays. For example, a value found at index 2 gives icon_imgs[2], or
                // icon_set_imgs[2] for the current item.
                int idx = pref.FindIndexOfValue(pref.GetValue());
                if(icon_set_imgs != null) {
                    // The set icon is used only when this is the current item and the preference
                    // also supplies set icons.
                    if(_IsCurrentedItem()) {
                        iconid = icon_set_imgs[idx];
                    } else {
                        iconid = icon_imgs[idx];
                    }
                } else {
                    iconid = icon_imgs[idx];
                }
                _UpdateMenuItemInfo(iconid, item_str);
            } else {
                int iconid;
                // Without item icons, the current item gets the title icon and any other state the
                // title-set icon, with the group title as text.
                if(_IsCurrentedItem()) {
                    iconid = pref.GetTitleIconId();
                } else {
                    iconid = pref.GetTitleSetIconId();
                }
                _UpdateMenuItemInfo(iconid, pref.GetTitle());
            }
        }
    }   
    
    /**
     * Makes the same icon choice as _SetTitleInitResource but without the null check, so
     * pref_mode_group must exist whenever the group title is refreshed.
     */
    private void _SetTitleImageResource() {
        TextListPreference pref = (TextListPreference) mPreferenceGroup.FindPreference("pref_mode_group");

        int[]  icon_imgs = pref.GetItemIconIds();
        int[]  icon_set_imgs = pref.GetItemSetIconIds();
        
        String item_str = pref.GetEntry();
        
        if(icon_imgs != null) {
            int iconid;
            int idx = pref.FindIndexOfValue(pref.GetValue());
            if(icon_set_imgs != null) {
                if(_IsCurrentedItem()) {
                    iconid = icon_set_imgs[idx];
                } else {
                    iconid = icon_imgs[idx];
                }
            } else {
                iconid = icon_imgs[idx];
            }
            _UpdateMenuItemInfo(iconid, item_str);
        } else {
            int iconid;
            if(_IsCurrentedItem()) {
                iconid = pref.GetTitleIconId();
            } else {
                iconid = pref.GetTitleSetIconId();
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
        // Builds the popup on first use so that overrides can be applied before the menu has been
        // opened.
        if (mPopupList == null) {
            _InitMainItemPopup();
        }

        ((ModesGroup)mPopupList).OverrideItems(keyvalues);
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
        // attachToRoot is false, so layout params come from the control board while the single
        // attachment happens in addView below. With true, inflate would return the board and the
        // cast would fail.
        ModesGroup popup = (ModesGroup) inflater.inflate(R.layout.menu_popup_modes_group, controlboard, false);
        
        popup.SetItemChangedListener(mListener);
        popup.SetItemRect(_GetMenuItemLeft(), _GetMenuItemTop(), _GetMenuItemRight(), _GetMenuItemBottom());
        popup.Initialize(mPreferenceGroup, mPrefKeys);
        // In grid-type mode menus the popup is added at MATCH_PARENT in both directions to fill
        // the control board. Otherwise the params taken from the layout at inflation apply.
        if (CameraFeatures.IsSupportedModeMenuGridType()) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            controlboard.addView(popup, lp);
        } else {
            controlboard.addView(popup);
        }
        mPopupList = popup;
    }

    @Override
    protected void _ClosedMenuItem() {
        // When the menu item closes, the popup is told through _ChangeModeGItem. The effects and
        // settings buttons do nothing at this point.
        if(mPopupList != null) {
            ((ModesGroup)mPopupList)._ChangeModeGItem();
        }
    }

    @Override
    protected void _UpdateGroupTitle() {
        _SetTitleImageResource();
    }

    @Override
    public boolean CloseSubPopup() {
        if(mPopupList != null) {
            // Resets the popup's current position to -1 and returns true only when a sub-popup was
            // actually closed.
            if(((ModesGroup)mPopupList)._CloseSubPopup()) {
                ((ModesGroup)mPopupList)._SetCurrPosition(-1);
                return true;
            }
        }
        return false;
    }
    
    @Override
    public View GetSubPopupWindow() {
        if (mPopupList != null) {
            View view = ((ModesGroup)mPopupList)._GetSubPopupWindow();
            CameraLog.w(TAG, "[MenuController] GetSubPopupWindow() :: result = " + view);
            if (view != null) { 
                return view;
            }
        }
        // Falls back to the base class when the popup is missing or has no sub-popup window.
        return super.GetSubPopupWindow();
    }
    
    @Override
    public boolean ActOnBackPressed() {
        if(mPopupList != null) {
            // Returns true only when the popup consumed the back press. With no popup, the press
            // is left to the caller.
            if (((ModesGroup)mPopupList)._ActOnBackPressed()) {
                return true;
            }
        }
        
        return false;
    }
    
    @Override
    public void OnSingleTapUp() {
        // Taps are ignored until the popup has been built.
        if(mPopupList != null) {
            ((ModesGroup)mPopupList)._OnSingleTapUp();
        }
        
    }
    
    /**
     * Unlike the other forwarders this one has no null check, so the popup must already exist when
     * it is called.
     */
    @Override
    public void _RemovePopUp() {
        ((ModesGroup)mPopupList)._RemovePopUp();
    }
	
	@Override
	public void Release() {
		CameraLog.d(TAG, "[MenuContainer] :: ModesGroupButton :: Release()");
		super.Release();
	}  
}
