/*
 * A camera menu button bound to one ListPreference, whose icon and title follow that preference's
 * current value or an override value. A click on a ToggleListPreference cycles to the next value
 * in place. Any other preference opens a popup list: a ButtonList for a ButtonListPreference,
 * otherwise a TextList. A selection in the popup comes back through OnChangedMenuItemValue, which
 * reloads, schedules closing and forwards the change to the registered Listener. OverrideItems can
 * pin a value from outside, which disables the button and blocks toggling.
 */
package com.almero.app.vegacamera.menu.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.controller.LayoutControl;
import com.almero.app.vegacamera.menu.AbstractMenuItemButton;
import com.almero.app.vegacamera.menu.popup.ButtonList;
import com.almero.app.vegacamera.menu.popup.TextList;
import com.almero.app.vegacamera.preference.ButtonListPreference;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.preference.TextListPreference;
import com.almero.app.vegacamera.preference.ToggleListPreference;
import com.almero.app.vegacamera.util.CameraLog;

public class SingleButton
	extends AbstractMenuItemButton
	implements TextList.Listener, ButtonList.Listener
{
	private static final String TAG = "SingleButton";

	/**
	 * Callbacks to the owner: OnCloseEtcMenuItemDepth fires before a toggle changes its value, and
	 * OnChangedMenuItemValue receives every value change, from the popup or from a toggle.
	 */
	public static interface Listener
	{
		public void OnCloseEtcMenuItemDepth();
		public void OnChangedMenuItemValue(String key, String value);
	};
	
	private ListPreference mPreference = null;
	/**
	 * Non-null only while OverrideItems has pinned a value for this preference's key. While it is
	 * set, the button is disabled and the icon is looked up from this value instead of the stored
	 * one.
	 */
	private String mOverrideValue = null;
	private Listener mListener = null;
	
	public SingleButton(Context context, ListPreference pref, int buttonId)
	{
		super(context, buttonId);
		
		mPreference = pref;
		_SetTitleInitResource();
	}

	/**
	 * Updates an existing popup too. A popup built later by _InitMainItemPopup is always wired to
	 * this object, and the null check in OnChangedMenuItemValue keeps that safe.
	 */
	public void SetItemChangedListener(Listener listener)
	{
		mListener = listener;
		
		if (mListener == null) {
			if (mPopupList != null && mPopupList instanceof ButtonList) {
				((ButtonList)mPopupList).SetItemChangedListener(null);
			} else if (mPopupList != null && mPopupList instanceof TextList) {
				((TextList)mPopupList).SetItemChangedListener(null);
			}
		} else {
			if (mPopupList != null && mPopupList instanceof ButtonList) {
				((ButtonList)mPopupList).SetItemChangedListener(this);
			} else if (mPopupList != null && mPopupList instanceof TextList) {
				((TextList)mPopupList).SetItemChangedListener(this);
			}
		}
	}
	
	/**
	 * Picks the icon from the value's index in the per-item icon arrays. Example: values {off, on}
	 * with current value "on" give index 1, so the icon is iconSetIds[1] when this item is
	 * current, and iconIds[1] otherwise.
	 */
	private void _SetTitleInitResource() 
	{	
		String title = null;
		int[] iconIds = null;
		int[] iconSetIds = null;
		int index = -1;
		int ret = -1;
		
		if (mPreference != null) {
			if (mPreference instanceof TextListPreference) {
				iconIds = ((TextListPreference) mPreference).GetItemIconIds();
				iconSetIds = ((TextListPreference) mPreference).GetItemSetIconIds();
			} else if (mPreference instanceof ToggleListPreference) {
				iconIds = ((ToggleListPreference) mPreference).GetItemIconIds();
				iconSetIds = ((ToggleListPreference) mPreference).GetItemSetIconIds();
			} else if (mPreference instanceof ButtonListPreference) {
				iconIds = ((ButtonListPreference) mPreference).GetItemIconIds();
				iconSetIds = ((ButtonListPreference) mPreference).GetItemSetIconIds();
			}
			
			// The camera-id status item shows the preference title, while every other item shows
			// the current entry text.
			if (mPreference.GetKey().equals("pref_camera_id_status")) {
				title = mPreference.GetTitle();
			} else {
				title = mPreference.GetEntry();
			}
			
			if (iconIds != null) {
				if (mOverrideValue == null) {
					index = mPreference.FindIndexOfValue(mPreference.GetValue());
				} else {
					index = mPreference.FindIndexOfValue(mOverrideValue);
					// If the override value is not one of the preference's values, the item is
					// left unchanged and only a log and a dump of the preference are made.
					if (index == -1) {
						CameraLog.e(TAG, "[MenuController] Fail to find override value = "+mOverrideValue);
						mPreference.Print();
						return;
					}
				}

				if (iconSetIds != null) {
					if (_IsCurrentedItem()) {
						ret = iconSetIds[index];
					} else {
						ret = iconIds[index];
					}
				} else {
					ret = iconIds[index];
				}
				
				_UpdateMenuItemInfo(ret, title);
			} else if (mPreference instanceof TextListPreference) {
				if (_IsCurrentedItem()) {
					ret = ((TextListPreference) mPreference).GetTitleSetIconId();
				} else {
					ret = ((TextListPreference) mPreference).GetTitleIconId();
				}
				
				_UpdateMenuItemInfo(ret, mPreference.GetTitle());
			}	
		}
	}

	/**
	 * Uses the same lookup as _SetTitleInitResource. It is reached through _UpdateGroupTitle to
	 * refresh the icon and title after changes.
	 */
	private void _SetTitleImageResource()
	{
		String title = null;
		int[] iconIds = null;
		int[] iconSetIds = null;
		int index = -1;
		int ret = -1;
		
		if (mPreference != null) {
			if (mPreference instanceof TextListPreference) {
				iconIds = ((TextListPreference) mPreference).GetItemIconIds();
				iconSetIds = ((TextListPreference) mPreference).GetItemSetIconIds();
			} else if (mPreference instanceof ToggleListPreference) {
				iconIds = ((ToggleListPreference) mPreference).GetItemIconIds();
				iconSetIds = ((ToggleListPreference) mPreference).GetItemSetIconIds();
			} else if (mPreference instanceof ButtonListPreference) {
				iconIds = ((ButtonListPreference) mPreference).GetItemIconIds();
				iconSetIds = ((ButtonListPreference) mPreference).GetItemSetIconIds();
			}
			
			if (mPreference.GetKey().equals("pref_camera_id_status")) {
				title = mPreference.GetTitle();
			} else {
				title = mPreference.GetEntry();
			}

			if (iconIds != null) {
				if (mOverrideValue == null) {
					index = mPreference.FindIndexOfValue(mPreference.GetValue());
				} else {
					index = mPreference.FindIndexOfValue(mOverrideValue);
					
					if (index == -1) {
						CameraLog.e(TAG, "[MenuController] Fail to find override value = "+mOverrideValue);
						mPreference.Print();
						return;
					}
				}

				if (iconSetIds != null) {
					if (_IsCurrentedItem()) {
						ret = iconSetIds[index];
					} else {
						ret = iconIds[index];
					}
				} else {
					ret = iconIds[index];
				}
				
				_UpdateMenuItemInfo(ret, title);
			} else if (mPreference instanceof TextListPreference) {
				if (_IsCurrentedItem()) {
					ret = ((TextListPreference)mPreference).GetTitleSetIconId();
				} else {
					ret = ((TextListPreference)mPreference).GetTitleIconId();
				}
				
				_UpdateMenuItemInfo(ret, mPreference.GetTitle());
			}
		}
	}
	
	public void ReloadPreference()
	{
		CameraLog.d(TAG, "[MenuController] ReloadPreference()");
		super.ReloadPreference();
	}

	public boolean IsOverridden() 
	{
		CameraLog.d(TAG, "[MenuController] IsOverridden()");
		return mOverrideValue != null;
	}

	/**
	 * Arguments are read as key, value pairs, and only the first pair whose key equals this
	 * preference's key applies. Example: ("a","1","pref_x","2") on preference pref_x sets the
	 * override to "2" and disables the button.
	 */
	public void OverrideItems(String... keyvalues)
	{
		CameraLog.d(TAG, "[MenuController] OverrideItems()");

		String key = null;
		String value = null;
		
		// Re-enables the button and drops any previous override first, so calling with no matching
		// key clears the override.
		if (mOverrideValue != null) setEnabled(true);
		mOverrideValue = null;
		
		for (int i = 0; i < keyvalues.length; i += 2) {
			key = keyvalues[i];
			value = keyvalues[i + 1];
			
			if (key.equals(mPreference.GetKey())) {
				mOverrideValue = value;
				// A matching key with a null value leaves no override and keeps the button
				// enabled.
				setEnabled(value == null);

				break;
			}
		}
		
		ReloadPreference();
	}

	@Override
	protected void _InitMainItemPopup()
	{
		CameraLog.d(TAG, "[MenuController] _InitMainItemPopup()");
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The popup is inflated without attaching it, then added to the menu control layout found
		// from the root view.
		ViewGroup root = (ViewGroup) getRootView().findViewById(LayoutControl.ID_MENU_CONTROL_LAYOUT);

		if (mPreference instanceof ButtonListPreference) {
			ButtonList buttonList = (ButtonList) inflater.inflate(R.layout.menu_popup_button_1st_list, root, false);
				
			buttonList.SetItemChangedListener(this);
			buttonList.SetDepthStyle("first_depth");
			buttonList.SetViewType("type_all");
			buttonList.SetItemRect(_GetMenuItemLeft(), _GetMenuItemTop(), _GetMenuItemRight(), _GetMenuItemBottom());
			buttonList.Initialize((ButtonListPreference) mPreference);
			
			mPopupList = buttonList;
			
			root.addView(mPopupList);
		} else {
			// Any preference that is not a ButtonListPreference must be a TextListPreference here,
			// or the cast below fails. OnClick keeps ToggleListPreference away from this path.
			TextList basic = (TextList) inflater.inflate(R.layout.menu_popup_text_list, root, false);

			basic.SetItemChangedListener(this);
			basic.Initialize((TextListPreference) mPreference);
			
			mPopupList = basic;

			root.addView(basic);
		}
	}

	@Override
	protected void _ClosedMenuItem()
	{
	}

	/**
	 * Called by the popup list when the user picks a value.
	 */
	@Override
	public void OnChangedMenuItemValue(String key, String value)
	{
		CameraLog.i(TAG, "[MenuController] OnChangedMenuItemValue() key = "+key+", value = "+value);

		ReloadPreference();
		CloseMenuItemDelayed();
		
		if (mListener != null) {
			mListener.OnChangedMenuItemValue(key, value);
		}
	}
	
	public boolean CloseSubPopup()
	{
		return false;
	}
	
	public View GetSubPopupWindow()
	{
		return super.GetSubPopupWindow();
	}

	// Advances to the next value, wrapping around to the first one
	private void _SetToggleIndex(ListPreference pref) 
	{
		CharSequence[] entries = pref.GetEntries();
		int currIndex = pref.FindIndexOfValue(pref.GetValue());

		int indexLength = entries.length;
		int index = currIndex + 1;
	
		// Example: with 3 entries and the current index 2, the next index 3 equals the length, so
		// it wraps to 0. An unknown current value gives -1 + 1 = 0, the first entry.
		index = (index == indexLength) ? 0 : index;
		pref.SetValueIndex(index);
	}

	/**
	 * Order matters: other open menu depths are closed, then the value advances, then the icon
	 * reloads, and the listener hears the new value last.
	 */
	private void _ToggleOnClick()
	{
		if (isEnabled()) {
			CameraLog.w(TAG, "[MenuController] _ToggleOnClick()");
			
			if (IsOverridden()) {
				return;
			}
	
			// Without a listener the click is ignored, and the value is not advanced.
			if (mListener == null) return;
			mListener.OnCloseEtcMenuItemDepth();
	 	
			_SetToggleIndex(mPreference);
			ReloadPreference();
	
			mListener.OnChangedMenuItemValue(mPreference.GetKey(), mPreference.GetValue());
		}
	};

	public void OnClick()
	{
		// Toggle preferences cycle their value directly instead of opening a popup.
		if (mPreference instanceof ToggleListPreference) {
			_ToggleOnClick();
		} else {
			super.OnClick();
		}
	}

	@Override
	protected void _UpdateGroupTitle()
	{
		_SetTitleImageResource();
	}

	@Override
	public void _RemovePopUp()
	{
	}

	public void Release()
	{
		CameraLog.d(TAG, "[MenuContainer] :: SingleButton :: Release()");
		super.Release();
	}
}
