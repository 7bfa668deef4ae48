/*
 * Builds and runs the camera's vertical menu bar: one row for each of flash and camera switch
 * (when their preference keys are found), plus one row each for the modes, effects and settings
 * groups. Initialize sizes the rows from the screen's shorter side and creates the buttons, then
 * _InitEnableItem enables, disables or hides each one from the current module index and the
 * recording state. Clicks and popup events from the buttons come back to this bar, which keeps one
 * popup open at a time and passes value changes to the MenuControlListener. mMenuItemButtons holds
 * the buttons in the same order as the child rows, and onLayout and setOrientation rely on that
 * order.
 */
package com.almero.app.vegacamera.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.controller.LayoutControl;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.menu.item.EffectsGroupButton;
import com.almero.app.vegacamera.menu.item.ModesGroupButton;
import com.almero.app.vegacamera.menu.item.SettingsGroupButton;
import com.almero.app.vegacamera.menu.item.SingleButton;
import com.almero.app.vegacamera.menu.popup.EffectsGroup;
import com.almero.app.vegacamera.menu.popup.ModesGroup;
import com.almero.app.vegacamera.menu.popup.SettingsGroup;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.preference.PreferenceGroup;
import com.almero.app.vegacamera.ui.Rotatable;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;

/**
 * The bar itself is the click and change listener for every button it creates; outside code only
 * sees the narrower MenuControlListener events that the bar forwards.
 */
public class MenuControlBar extends LinearLayout implements
														View.OnClickListener,
														AbstractMenuItemButton.MenuItemChangeListener,
														SingleButton.Listener,
														EffectsGroup.Listener,
														ModesGroup.Listener,
														SettingsGroup.Listener,
														Rotatable {
	private static final String TAG = "MenuControlBar";
	
	/**
	 * Set by Initialize; _InitEnableItem reads the device state from it, so Initialize must run
	 * before any rebuild.
	 */
	private AppData mAppData = null;

	/**
	 * Preference source shared by every group button; ReloadPreference refreshes its values before
	 * the buttons reread them.
	 */
	private PreferenceGroup mPreferenceGroup = null;
	
	/**
	 * One entry per child row, in the same order as the rows were added; onLayout indexes this
	 * list by child position.
	 */
	private ArrayList<AbstractMenuItemButton> mMenuItemButtons = new ArrayList<AbstractMenuItemButton>();
	
	/**
	 * The button whose popup is open right now, or null; used to ignore close events from buttons
	 * that are not the open one.
	 */
	private View mPopupedIndicator = null;
	
	private Context mContext = null;
	/**
	 * May be null; every forward to it is guarded, so events are dropped while no listener is set.
	 */
	private MenuControlListener mListener = null;
	
	/**
	 * These flags are set in _AddControls when a group finds none of its preferences (or flash
	 * support is filtered out), and _InitEnableItem reads them to keep that button disabled.
	 */
	private boolean _IsNoneFlashItem = false;
	private boolean _IsNoneCameraSwitchItem = false;
	private boolean _IsNoneEffectsItem = false;
	private boolean _IsNoneModesItem = false;
	private boolean _IsNoneSettingsItem = false;
	
	/**
	 * Shorter side of the screen in pixels, measured once in Initialize.
	 */
	private int iLayoutHeight = -1;
	/**
	 * Height given to each row's LayoutParams; computed in _AddControls before any row is created.
	 */
	private int iPerViewHeight = -1;
	
	/**
	 * Number of rows the height is divided by, reset to zero when the controls are removed.
	 */
	private int iItemCount = 0;
	
	/**
	 * Read in field initializers, which run after the LinearLayout constructor, so getResources is
	 * available. space is the top and bottom margin, and _MultiEffectArea is the height kept free
	 * when multi-effect is supported.
	 */
	final private int space = (int)getResources().getDimension(R.dimen.menu_control_bar_pos_margin_top);
	final private int _MultiEffectArea = (int)getResources().getDimension(R.dimen.multi_effects_area_height);
	
	public MenuControlBar(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		mContext = context;
	}
	
	/**
	 * Passing null detaches this bar from every existing button's click and change callbacks; any
	 * other value reattaches the bar itself to all of them. Only this bar is registered on the
	 * buttons, and l only receives what the bar forwards.
	 */
	public void SetListener(MenuControlListener l) {
		
		mListener = l;
		
		if (mListener == null) {
			
			for(AbstractMenuItemButton mib : mMenuItemButtons) {
				
				if (mib instanceof SingleButton) {
					((SingleButton)mib).setOnClickListener(null);
					((SingleButton)mib).SetItemChangedListener(null);
				} else if (mib instanceof EffectsGroupButton) {
					((EffectsGroupButton)mib).setOnClickListener(null);
					((EffectsGroupButton)mib).SetItemChangedListener(null);
				} else if (mib instanceof SettingsGroupButton) {
					((SettingsGroupButton)mib).setOnClickListener(null);
					((SettingsGroupButton)mib).SetItemChangedListener(null);
				} else if (mib instanceof ModesGroupButton) {
					((ModesGroupButton)mib).setOnClickListener(null);
					((ModesGroupButton)mib).SetItemChangedListener(null);
				}

				mib.SetMenuItemChangeListener(null);
			}
		} else {
			
			for(AbstractMenuItemButton mib : mMenuItemButtons) {
				
				if (mib instanceof SingleButton) {
					((SingleButton)mib).setOnClickListener(this);
					((SingleButton)mib).SetItemChangedListener(this);
				} else if (mib instanceof EffectsGroupButton) {
					((EffectsGroupButton)mib).setOnClickListener(this);
					((EffectsGroupButton)mib).SetItemChangedListener(this);
				} else if (mib instanceof SettingsGroupButton) {
					((SettingsGroupButton)mib).setOnClickListener(this);
					((SettingsGroupButton)mib).SetItemChangedListener(this);
				} else if (mib instanceof ModesGroupButton) {
					((ModesGroupButton)mib).setOnClickListener(this);
					((ModesGroupButton)mib).SetItemChangedListener(this);
				}
				
				mib.SetMenuItemChangeListener(this);
			}
		}
	}
	
	/**
	 * Rebuilds the whole bar. The context must be the Camera activity, because _InitEnableItem
	 * casts it. Each key array may be null to leave that group out.
	 */
	public void Initialize(AppData appData, String[] defaultKeys, String[] modeKeys, String[] effectsKeys, String[] settingsKeys) {
		
		mAppData = appData;
		mPreferenceGroup = mAppData.GetPreferenceGroup();
		
		// Using the shorter side gives the same bar height in portrait and landscape.
		iLayoutHeight = Math.min(Util.GetDeviceWidth(mContext), Util.GetDeviceHeight(mContext));
		
		CameraLog.w(TAG, "[MenuController] menu control bar layout height = " + iLayoutHeight);
		
		// Calling Initialize again clears the old rows and buttons first, so buttons are not added
		// twice.
		int controlBarItemCount = getChildCount();
		if (controlBarItemCount > 0) {
			_RemoveControls();
		}
		
		_AddControls(defaultKeys,
					modeKeys,
					effectsKeys,
					settingsKeys);
	}
	
	/**
	 * Releases every button but leaves them in the list and on screen; Initialize or
	 * _RemoveControls is what empties the list.
	 */
	public void Release() {
		
		for(AbstractMenuItemButton button : mMenuItemButtons) {
			button.Release();
		}
	}
	
	/**
	 * Counts one row per default key, whether or not its preference exists or is one of the two
	 * handled keys, and one row per non-null group array. For example, two default keys with modes
	 * and settings arrays and effects handled elsewhere gives 4.
	 */
	private int _SetItemNumberCount(String[] defaultKeys, String[] modesKeys, String[] effectsKeys, String[] settingsKeys) {
		int iItemNumber = 0;
		
		if(defaultKeys != null) {
			for(int i=0; i < defaultKeys.length; i++) {
				iItemNumber++;
			}
		}
		
		if(modesKeys != null) {
			iItemNumber++;
		}
		
		// When multi-effect is supported the effects group gets no row here, which matches the
		// skip in _AddControls.
		if (CameraFeatures.IsSupportedMultiEffect() == false) {
			if(effectsKeys != null) {
				iItemNumber++;
			}
		}
		
		if(settingsKeys != null) {
			iItemNumber++;
		}
		
		CameraLog.e(TAG, "[MenuController] menu item number total count = " + iItemNumber);
		
		return iItemNumber;
	}
	
	/**
	 * Works out the row height first, because every _Add method reads iPerViewHeight for its
	 * LayoutParams. The row order is flash and switch (in defaultKeys order), then modes, then
	 * effects, then settings. With all key arrays null the count is zero and the division throws
	 * ArithmeticException.
	 */
	private void _AddControls(String[] defaultKeys, String[] modesKeys, String[] effectsKeys, String[] settingsKeys) {
		CameraLog.d(TAG, "[MenuController] _AddControls");

		iItemCount = _SetItemNumberCount(defaultKeys, modesKeys, effectsKeys, settingsKeys);
		
		// Example: shorter side 1080, space 20 and 4 items gives (1080 - 40) / 4 = 260; with a
		// multi-effect area of 200 it is (1080 - 200 - 40) / 4 = 210. Integer division drops any
		// remainder.
		if (CameraFeatures.IsSupportedMultiEffect()) {
			iPerViewHeight = ((iLayoutHeight - _MultiEffectArea) - (space * 2)) / iItemCount;
		} else {
			iPerViewHeight = (iLayoutHeight - (space * 2)) / iItemCount;
		}
		
		CameraLog.w(TAG, "[MenuController] per item height = " + iPerViewHeight);
		
		// Only the flash and camera-switch keys create rows; other default keys, and keys without
		// a preference, are skipped but still counted in iItemCount.
		if(defaultKeys != null) {
			for(int i=0; i < defaultKeys.length; i++) {
				ListPreference pref = mPreferenceGroup.FindPreference(defaultKeys[i]);
				if (pref != null) {
					// FilterUnsupportedFlash returning true marks flash as having no usable item,
					// so _InitEnableItem keeps the flash button disabled; the row is still added.
					if(pref.GetKey().equals("pref_flash_mode_camera")) {
						if(CameraSettings.FilterUnsupportedFlash(mPreferenceGroup)) {
							_IsNoneFlashItem = true;
						} else {
							_IsNoneFlashItem = false;
						}
						_AddFlashItem(getContext(), pref);
					} else if(pref.GetKey().equals("pref_camera_id_status")) {
						_AddSwitchItem(getContext(), pref);
					}
				}
			}
		}
		
		// The modes row is always added when the array is non-null; if none of its keys has a
		// preference the button is only flagged, to be disabled later.
		if(modesKeys != null) {
			int iCount = 0;
			
			for(int i=0; i < modesKeys.length; i++) {
				ListPreference pref = mPreferenceGroup.FindPreference(modesKeys[i]);
				if (pref != null) {
					iCount++;
				}
			}
			
			if(iCount == 0) {
				_IsNoneModesItem = true;
			} else {
				_IsNoneModesItem = false;
			}
			
			_AddModesItem(getContext(), modesKeys);
		}
		
		// Same rule as modes, applied only when multi-effect is off.
		if (CameraFeatures.IsSupportedMultiEffect() == false) {
			if(effectsKeys != null) {
				int iCount = 0;
				
				for(int i=0; i < effectsKeys.length; i++) {
					ListPreference pref = mPreferenceGroup.FindPreference(effectsKeys[i]);
					if (pref != null) {
						iCount++;
					}
				}
				
				if(iCount == 0) {
					_IsNoneEffectsItem = true;
				} else {
					_IsNoneEffectsItem = false;
				}
				
				_AddEffectsItem(getContext(), effectsKeys);
			}
		}
		
		if(settingsKeys != null) {
			int iCount = 0;
			
			for(int i=0; i < settingsKeys.length; i++) {
				ListPreference pref = mPreferenceGroup.FindPreference(settingsKeys[i]);
				if (pref != null) {
					iCount++;
				}
			}
			
			if(iCount == 0) {
				_IsNoneSettingsItem = true;
			} else {
				_IsNoneSettingsItem = false;
			}
			
			_AddSettingsItem(getContext(), settingsKeys);
		}
		
		// Must run after every button is in mMenuItemButtons, since it matches them by item id.
		_InitEnableItem();
	}
	
	/**
	 * Also zeroes the count and empties the button list, so the list and the child rows stay in
	 * step.
	 */
	private void _RemoveControls() {
		
		iItemCount = 0;

		removeAllViews();
		
		if (mMenuItemButtons != null)
			mMenuItemButtons.clear();
	}
	
	/**
	 * Works out each button's enabled and gone state from the current module index, the recording
	 * state and the _IsNone flags. Each local flag is true only when the module index equals its
	 * constant. Buttons marked gone while recording also ignore touches through
	 * dispatchTouchEvent.
	 */
	private void _InitEnableItem() {
		boolean IsIA = false;
		boolean IsHDR = false;
		boolean IsPanorama = false;
		boolean IsBeauty = false;
		boolean IsSelf = false;
		boolean IsBestFace = false;
		boolean IsText = false;
		boolean IsRecord = false;
		boolean IsEffects = false;
		boolean IsDual = false;
	 	boolean IsRemote = false;
	 	boolean IsLwoLightShot = false;

		// The context is cast to Camera on every check, so a different context type throws
		// ClassCastException here.
		if (((Camera)mContext).GetCurrentModuleIndex() == 1)
		{
			IsIA = true;
		}
		else
		{
			IsIA = false;
		}
		
		if (((Camera)mContext).GetCurrentModuleIndex() == 6)
		{
			IsHDR = true;
		}
		else
		{
			IsHDR = false;
		}
		
		if (((Camera)mContext).GetCurrentModuleIndex() == 11)
		{
			IsEffects = true;
		}
		else
		{
			IsEffects = false;
		}
		
		if (((Camera)mContext).GetCurrentModuleIndex() == 9)
		{
			IsPanorama = true;
		}
		else
		{
			IsPanorama = false;
		}
		
		if (((Camera)mContext).GetCurrentModuleIndex() == 7)
		{
			IsBeauty = true;
		}
		else
		{
			IsBeauty = false;
		}
		
		if (((Camera)mContext).GetCurrentModuleIndex() == 4)
		{
			IsSelf = true;
		}
		else
		{
			IsSelf = false;
		}
		
		if (((Camera)mContext).GetCurrentModuleIndex() == 2)
		{
			IsBestFace = true;
		}
		else
		{
			IsBestFace = false;
		}
		
		if (((Camera)mContext).GetCurrentModuleIndex() == 8)
		{
			IsText = true;
		}
		else
		{
			IsText = false;
		}
		
		if (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS)
		{
			IsRecord = true;
		}
		else
		{
			IsRecord = false;
		}
		
		if (((Camera)mContext).GetCurrentModuleIndex() == 13)
		{
			IsDual = true;
		}
		else
		{
			IsDual = false;
		}
		
        // Checks whether the named transfer service is running; while it runs the camera-switch
        // button is disabled.
        IsRemote = ((Camera)mContext).CheckServiceRunning("com.almero.app.vegacamera.remoteshot.wfd.RemoteTransferServiceWFD");
        
        if (((Camera)mContext).GetCurrentModuleIndex() == 15)
		{
        	IsLwoLightShot = true;
		}
		else
		{
			IsLwoLightShot = false;
		}
        
		for (int i = 0; i < mMenuItemButtons.size(); i++) 
		{
			// Each button is checked against all five ids; since each id matches only one kind of
			// button, at most one block acts per button.
			if (mMenuItemButtons.get(i).getId() == LayoutControl.IDS_FLASH_MENU_ITEM) 
			{
				// Example: module index 1 while recording makes flash gone and disabled; the same
				// module without recording leaves it visible but disabled.
				if (IsIA == true || IsBeauty == true || IsPanorama == true || IsHDR == true || IsSelf == true || 
					IsBestFace == true || IsText == true || _IsNoneFlashItem == true || IsLwoLightShot == true)				
				{
					if(IsRecord)
					{
						mMenuItemButtons.get(i).SetGoned(true);
					}
					
					mMenuItemButtons.get(i).setEnabled(false);
				}	
				else
				{
					// Outside the listed modules, flash is enabled unless the module index is 13
					// or 11; in those two it is enabled only while recording.
					if (IsDual == false && IsEffects == false)
					{
						mMenuItemButtons.get(i).setEnabled(true);
					}
					else
					{
						if (IsRecord)
						{
							mMenuItemButtons.get(i).setEnabled(true);
						}
						else
						{
							mMenuItemButtons.get(i).setEnabled(false);
						}
					}
				}
			}
			
			// Recording both hides and disables the switch; a running service or the _IsNone flag
			// only disables it.
			if (mMenuItemButtons.get(i).getId() == LayoutControl.IDS_CAMERA_SWITCH_MENU_ITEM) 
			{
				if(IsRemote || IsRecord || _IsNoneCameraSwitchItem)
				{
					if(IsRecord)
					{
						mMenuItemButtons.get(i).SetGoned(true);
					}
					
					mMenuItemButtons.get(i).setEnabled(false);
				}
				else
				{
					mMenuItemButtons.get(i).setEnabled(true);
				}
			}
			
			if (mMenuItemButtons.get(i).getId() == LayoutControl.IDS_MODES_GROUP_MENU_ITEM) 
			{
				if(IsRecord || _IsNoneModesItem)
				{
					if(IsRecord)
					{
						mMenuItemButtons.get(i).SetGoned(true);
					}
					
					mMenuItemButtons.get(i).setEnabled(false);
				}
				else
				{
					mMenuItemButtons.get(i).setEnabled(true);
				}
			}
			
			// Effects are also disabled for module indexes 2 and 15, on top of recording and the
			// no-preference case.
			if (mMenuItemButtons.get(i).getId() == LayoutControl.IDS_EFFECTS_GROUP_MENU_ITEM) 
			{
				if(IsRecord || IsBestFace || _IsNoneEffectsItem || IsLwoLightShot)
				{
					if(IsRecord)
					{
						mMenuItemButtons.get(i).SetGoned(true);
					}
					
					mMenuItemButtons.get(i).setEnabled(false);
				}
				else
				{
					mMenuItemButtons.get(i).setEnabled(true);
				}
			}
			
			if (mMenuItemButtons.get(i).getId() == LayoutControl.IDS_SETTINGS_GROUP_MENU_ITEM) 
			{
				if(IsRecord || _IsNoneSettingsItem)
				{
					if(IsRecord)
					{
						mMenuItemButtons.get(i).SetGoned(true);
					}
					
					mMenuItemButtons.get(i).setEnabled(false);
				}
				else
				{
					mMenuItemButtons.get(i).setEnabled(true);
				}
			}
		}
	}
	
	/**
	 * Drops the whole touch, returning false before any child sees it, when it lands inside the
	 * rectangle of a button marked gone. The rectangles come from onLayout, so they reflect the
	 * last layout pass.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		for(AbstractMenuItemButton _view : mMenuItemButtons)
		{
			if(_view._IsGoned())
			{
				// Bounds are strict, so a touch exactly on an edge is still dispatched.
				if(_view._GetMenuItemLeft() < ev.getX() && ev.getX() < _view._GetMenuItemRight() && 
						_view._GetMenuItemTop() < ev.getY() && ev.getY() < _view._GetMenuItemBottom())
				{
					// touches on a hidden item are not dispatched
					return false;
				}
			}
		}

		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Each row is an inflated item view holding one button; the button is added to the list and
	 * the row to the bar together, which keeps list order equal to child order.
	 */
	private void _AddFlashItem(Context context, ListPreference preference) {
		ListItemView item = new ListItemView(context);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.menu_control_bar_width), iPerViewHeight);
		item.ItemView().setLayoutParams(params);
		
		SingleButton menuButton = new SingleButton(context, preference, LayoutControl.IDS_FLASH_MENU_ITEM);
		menuButton.setId(R.id.flash_menu_button);
		
		menuButton.setBackgroundResource(R.drawable.menu_item_selector);
		
		// These listeners are the same ones SetListener later sets or clears.
		menuButton.setOnClickListener(this);
		menuButton.SetItemChangedListener(this);
		menuButton.SetMenuItemChangeListener(this);
		
		menuButton.setContentDescription(getResources().getString(R.string.content_description_empty));
        
		// Flash, effects and modes buttons get the grow-in animation; the switch and settings
		// buttons get none.
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.grow_alpha_in); 
		menuButton.SetButtonAnimation(anim);
        
		((ViewGroup)item.ItemLayout()).addView(menuButton);
		mMenuItemButtons.add(menuButton);
		addView(item.ItemView());
	}
	
	/**
	 * Same row setup as flash, with the camera-switch id and no animation.
	 */
	private void _AddSwitchItem(Context context, ListPreference preference) {
		ListItemView item = new ListItemView(context);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.menu_control_bar_width), iPerViewHeight);
		item.ItemView().setLayoutParams(params);
		
		SingleButton menuButton = new SingleButton(context, preference, LayoutControl.IDS_CAMERA_SWITCH_MENU_ITEM);
		menuButton.setId(R.id.camera_switch_menu_button);
		
		menuButton.setOnClickListener(this);
        
		menuButton.setBackgroundResource(R.drawable.menu_item_selector);
		
		menuButton.SetItemChangedListener(this);
		menuButton.SetMenuItemChangeListener(this);
		
		menuButton.setContentDescription(getResources().getString(R.string.content_description_empty));
        
		((ViewGroup)item.ItemLayout()).addView(menuButton);
		mMenuItemButtons.add(menuButton);
		addView(item.ItemView());
	}

	/**
	 * Group button built from the shared preference group and the effects keys, with its own id.
	 */
	private void _AddEffectsItem(Context context, String[] keys) {
		ListItemView item = new ListItemView(context);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.menu_control_bar_width), iPerViewHeight);
		item.ItemView().setLayoutParams(params);
		
		EffectsGroupButton menuButton = new EffectsGroupButton(context, mPreferenceGroup, keys, LayoutControl.IDS_EFFECTS_GROUP_MENU_ITEM);
		menuButton.setId(R.id.effects_menu_button);
		
		menuButton.setOnClickListener(this);
        
		menuButton.setBackgroundResource(R.drawable.menu_item_selector);
		
		menuButton.SetItemChangedListener(this);
		menuButton.SetMenuItemChangeListener(this);
		
		menuButton.setContentDescription(getResources().getString(R.string.content_description_empty));
        
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.grow_alpha_in); 
        menuButton.SetButtonAnimation(anim);
        
        ((ViewGroup)item.ItemLayout()).addView(menuButton);
        mMenuItemButtons.add(menuButton);
        addView(item.ItemView());
	}

	/**
	 * Group button for the modes keys; opening it disables the other buttons in
	 * OnOpenMenuItemDepth.
	 */
	private void _AddModesItem(Context context, String[] keys) {
		ListItemView item = new ListItemView(context);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.menu_control_bar_width), iPerViewHeight);
		item.ItemView().setLayoutParams(params);
		
		ModesGroupButton menuButton = new ModesGroupButton(context, mPreferenceGroup, keys, LayoutControl.IDS_MODES_GROUP_MENU_ITEM);
		menuButton.setId(R.id.modes_menu_button);
		
		menuButton.setOnClickListener(this);
        
		menuButton.setBackgroundResource(R.drawable.menu_item_selector);
		
		menuButton.SetItemChangedListener(this);
		menuButton.SetMenuItemChangeListener(this);
		
		menuButton.setContentDescription(getResources().getString(R.string.content_description_empty));
        
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.grow_alpha_in); 
		menuButton.SetButtonAnimation(anim);
        
		((ViewGroup)item.ItemLayout()).addView(menuButton);
        mMenuItemButtons.add(menuButton);
        addView(item.ItemView());
	}
	
	/**
	 * Group button for the settings keys; OnReloadSettingPopup rebuilds its popup by this id.
	 */
	private void _AddSettingsItem(Context context, String[] keys) {
		ListItemView item = new ListItemView(context);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.menu_control_bar_width), iPerViewHeight);
		item.ItemView().setLayoutParams(params);
		
		SettingsGroupButton menuButton = new SettingsGroupButton(context, mPreferenceGroup, keys, LayoutControl.IDS_SETTINGS_GROUP_MENU_ITEM);
		menuButton.setId(R.id.settings_menu_button);
        
		menuButton.setOnClickListener(this);
		
		menuButton.setBackgroundResource(R.drawable.menu_item_selector);
		
		menuButton.SetItemChangedListener(this);
		menuButton.SetMenuItemChangeListener(this);
		
		menuButton.setContentDescription(getResources().getString(R.string.content_description_empty));
        
		((ViewGroup)item.ItemLayout()).addView(menuButton);
        mMenuItemButtons.add(menuButton);
        addView(item.ItemView());
	}
	
	/**
	 * Reloads the shared values first so each button's ReloadPreference reads the fresh values.
	 */
	public void ReloadPreference() {
		CameraLog.d(TAG, "[MenuController] ReloadPreference()");
		
		mPreferenceGroup.ReloadValue();
		
		for(AbstractMenuItemButton mib : mMenuItemButtons) {
			mib.ReloadPreference();
		}
	}
	
	/**
	 * Returns the first button's open popup in list order, or null when none is open.
	 */
	public View GetActivePopupWindow() {
		CameraLog.d(TAG, "[MenuController] GetActivePopupWindow()");
		View objectView = null;
		
		for(AbstractMenuItemButton mib : mMenuItemButtons) {
			objectView = mib.GetPopupWindow();
			if (objectView != null)
				return objectView;
		}
		
		return objectView;
	}
	
	/**
	 * Same search as GetActivePopupWindow, but for second-level popups.
	 */
	public View GetActiveSubPopupWindow() {
		CameraLog.d(TAG, "[MenuController] GetActiveSubPopupWindow()");
		View objectView = null;
		
		for(AbstractMenuItemButton mib : mMenuItemButtons) {
			objectView = mib.GetSubPopupWindow();
			if (objectView != null)
				return objectView;
		}
		
		return objectView;
	}
	
	public void ClosedMenuItem() {
		CameraLog.d(TAG, "[MenuController] ClosedMenuItem()");
		for(AbstractMenuItemButton mib : mMenuItemButtons) {
			mib.ClosedMenuItem();
		}
	}
	
	/**
	 * Stops at the first button that reports it closed something, so the return value tells the
	 * caller whether anything was open.
	 */
	public boolean CloseMenuItemAllDepth() {
		CameraLog.d(TAG, "[MenuController] CloseMenuItemAllDepth()");
		for(AbstractMenuItemButton mib : mMenuItemButtons) {
			if (mib.CloseMenuItem()) {
				invalidate();
                return true;
			}
		}
		return false;
	}
	
	/**
	 * Closes only the first open sub-popup found and returns whether one was closed.
	 */
	public boolean CloseMenuItemSubDepth() {
		CameraLog.d(TAG, "[MenuController] CloseMenuItemSubDepth()");
		for(AbstractMenuItemButton mib : mMenuItemButtons) {
			if (mib.CloseSubPopup()) {
				invalidate();
                return true;
			}
		}
		return false;
	}
	
	/**
	 * Offers Back to each button in order; true means a button handled it and the caller should
	 * not go on.
	 */
	public boolean ActOnBackPressed() {
		CameraLog.d(TAG, "[MenuController] ActOnBackPressed()");
		for(AbstractMenuItemButton mib : mMenuItemButtons) {
			if (mib.ActOnBackPressed()) {
				invalidate();
                return true;
			}
		}
		return false;
	}
	
	/**
	 * Every button receives the tap, not only the one with an open popup.
	 */
	public void OnSingleTapUp() {
		CameraLog.d(TAG, "[MenuController] OnSingleTapUp()");
		for(AbstractMenuItemButton mib : mMenuItemButtons) {	
			mib.OnSingleTapUp();
		}
	}
	
	/**
	 * Arguments are key and value pairs, so an odd count throws IllegalArgumentException before
	 * any button is changed. Each button receives the full list.
	 */
	public void OverrideItems(String... keyvalues) {
		CameraLog.d(TAG, "[MenuController] OverrideItems()");
		if ((keyvalues.length % 2) != 0) {
            throw new IllegalArgumentException();
        }
		
		for(AbstractMenuItemButton mib : mMenuItemButtons) {
			mib.OverrideItems(keyvalues);
		}
	}
	
	/**
	 * Opens a button in code as a click would: any other open item is closed first. Unlike onClick
	 * it does not check isEnabled, and it clears the pressed state afterwards.
	 */
	public void ShowMenuItemButton(int itemId) {
		
		CameraLog.d(TAG, "[MenuController] ShowMenuItemButton()");
		
		for(AbstractMenuItemButton mib : mMenuItemButtons) {
			if (mib._IsCurrentedItem() && itemId != mib.getId()) {
				mib.CloseMenuItem();
			}
			if (itemId == mib.getId()) {
				mib.OnClick();
				mib.setPressed(false);
			}
		}
	}
	
	/**
	 * Matches by item id, so an id not present in the bar does nothing.
	 */
	public void EnableMenuItemButton(int itemId) {
		
		CameraLog.d(TAG, "[MenuController] EnableMenuItemButton()");
		
		for(AbstractMenuItemButton mib : mMenuItemButtons) {
			if (itemId == mib.getId()) {
				mib.setEnabled(true);
				invalidate();
			}
		}
	}
	
	public void DisableButtonSound() {
		CameraLog.d(TAG, "[MenuController] DisableButtonSound()");
		
		for(AbstractMenuItemButton button : mMenuItemButtons) {
			button.setSoundEffectsEnabled(false);
		}
	}
	
	public void EnableButtonSound() {
		CameraLog.d(TAG, "[MenuController] EnableButtonSound()");
		
		for(AbstractMenuItemButton button : mMenuItemButtons) {
			button.setSoundEffectsEnabled(true);
		}
	}
	
	/**
	 * Also clears the pressed state, so a button disabled mid-touch does not stay drawn as
	 * pressed.
	 */
	public void DisableMenuItemButton(int itemId) {
		
		CameraLog.d(TAG, "[MenuController] DisableMenuItemButton()");
		
		for(AbstractMenuItemButton mib : mMenuItemButtons) {
			if (itemId == mib.getId()) {
				mib.setEnabled(false);
				mib.setPressed(false);
				invalidate();
			}
		}
	}
	
	/**
	 * Removes the popup of the matching button, so the next open builds it again.
	 */
	public void RemovePopUpWindow(int itemId) {
		
		CameraLog.d(TAG, "[MenuController] RemovePopUpWindow()");
		
		for(AbstractMenuItemButton mib : mMenuItemButtons) {
			if (itemId == mib.getId()) {
				mib.RemovePopupWindow();
				invalidate();
			}
		}
	}
	
	@Override
	protected void onFinishInflate() {
		
		CameraLog.i(TAG, "[MenuController] onFinishInflate()");
	}
	
	/**
	 * Places rows in a column starting space below the top, using the actual child count rather
	 * than iItemCount. It calls mMenuItemButtons.get(i) for every child, so the list must have a
	 * button for each child in the same order.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		
		CameraLog.w(TAG, "[MenuController] onLayout() :: count of child item = " + count);
		
		int width = (int)getResources().getDimension(R.dimen.menu_control_bar_width);
		int height = 0;
		
		int left = 0;
		int top = space;
		int right = 0;
		int bottom = 0;
		
		// With no children nothing is placed and no division by zero happens.
		if (count != 0) {
			if (CameraFeatures.IsSupportedMultiEffect()) {
				height = ((Math.min(Util.GetDeviceWidth(mContext), Util.GetDeviceHeight(mContext)) - _MultiEffectArea) - (space * 2));
			} else {
				height = ((Math.min(Util.GetDeviceWidth(mContext), Util.GetDeviceHeight(mContext))) - (space * 2));
			}
			
			// Example: 1040 usable pixels over 4 children gives rows of 260, at tops 20, 280, 540
			// and 800; any remainder is left at the bottom.
			int temp = height / count;
			
			for (int i = 0; i < count; i++) {
				right = left + width;
				bottom = top + temp;
				
				// Stores the same rectangle on the button for the hit test in dispatchTouchEvent.
				mMenuItemButtons.get(i)._SetMenuItemRect(left, top, right, bottom);
				
				View v = getChildAt(i);
				v.layout(left, top, right, bottom);
				
				top = bottom;
			}
		}
	}
	
	/**
	 * Rotates the content of every row, then tells each button, so its popups follow the new
	 * orientation. Each row's inflated layout must contain the rotate layout id, or the cast call
	 * fails.
	 */
	@Override
	public void setOrientation(int orientation) {
		
		final int count = getChildCount();
		
		for (int i = 0; i < count; i++) {
			((RotateLayout) getChildAt(i).findViewById(R.id.control_bar_item_rotate_l)).setOrientation(orientation);
		}
		
		for(AbstractMenuItemButton mib : mMenuItemButtons) {
			mib._SetOrientation(orientation);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
	
	@Override
	public void OnOpenMenuItemDepth(View callerObject, boolean isPressed, int itemId) {
		
		CameraLog.d(TAG, "[MenuController] OnOpenMenuItemDepth()");
		
		// Acts on any open, but on a close only from the button recorded as open; a close reported
		// by another button is ignored so it cannot clear the record.
		if (isPressed || mPopupedIndicator == callerObject) {
			if (mListener != null)
				mListener.OnMenuControlOneDepthMenuAct(isPressed, itemId);
			
			// Opening records the caller, and closing clears the record.
			mPopupedIndicator = isPressed ? callerObject : null;
			
			if (itemId == LayoutControl.IDS_MODES_GROUP_MENU_ITEM) {
				
				if (isPressed) {
					// Opening the modes group disables every other button and, in grid mode, hides
					// the whole bar.
					for (int i = 0; i < mMenuItemButtons.size(); i++) {
						if (mMenuItemButtons.get(i).getId() != LayoutControl.IDS_MODES_GROUP_MENU_ITEM) {
							
							mMenuItemButtons.get(i).setEnabled(false);
							
							if (CameraFeatures.IsSupportedModeMenuGridType()) {
								this.setVisibility(View.INVISIBLE);
							}
						}
					}
				} else {
					
					if (CameraFeatures.IsSupportedModeMenuGridType()) {
						this.setVisibility(View.VISIBLE);
					}
					
					// Closing the modes group recomputes the states instead of enabling all
					// buttons, so buttons that were disabled for the module or for recording stay
					// that way.
					_InitEnableItem();
				}
			}
			
			// Requests a layout after any handled open or close, so onLayout runs again and the
			// hit rectangles are refreshed.
			requestLayout();
		}
		
	}
	
	/**
	 * Forwards a value change from any button to the outer listener unchanged.
	 */
	@Override
	public void OnChangedMenuItemValue(String key, String value) {
		
		CameraLog.i(TAG, "[MenuController] OnChangedMenuItemValue() key = " + key
				   + ", value = " + value);
		if (mListener != null)
			mListener.OnMenuControlSharedPreferenceChanged(key, value);
	}
	
	@Override
	public void OnModeMenuSubItemChanged(String key, String value) {
		
		CameraLog.i(TAG, "[MenuController] OnModeMenuSubItemChanged() key = " + key
				   + ", value = " + value);
		if (mListener != null)
			mListener.OnMenuControlModeMenuSubItemChanged(key, value);
	}
	
	/**
	 * A title change from one group refreshes the titles of all buttons, since the key is not used
	 * to pick one.
	 */
	@Override
	public void OnUpdateGroupTitle(String key, String value) {
		
		CameraLog.i(TAG, "[MenuController] OnUpdateGroupTitle() key = " + key
				   + ", value = " + value);
		for(AbstractMenuItemButton mib : mMenuItemButtons) {
			mib.UpdateGroupTitle();
		}
	}
	
	/**
	 * Unlike CloseMenuItemAllDepth, this goes through every button without stopping at the first
	 * close.
	 */
	@Override
	public void OnClosePopUp() {
		for(AbstractMenuItemButton mib : mMenuItemButtons) {
			mib.ClosedMenuItem();
			if (mib.CloseMenuItem()) {
				invalidate();
			}
		}
	}
	
	@Override
	public void OnCloseEtcMenuItemDepth() {
		
		CameraLog.i(TAG, "[MenuController] OnCloseEtcMenuItemDepth()");
		_CloseEtcMenuItemDepth();
	}
	
	/**
	 * Closes the popup of every button that has one open.
	 */
	private void _CloseEtcMenuItemDepth() {
		
		CameraLog.d(TAG, "[MenuController] _CloseEtcMenuItemDepth()");
		
		for(AbstractMenuItemButton mib : mMenuItemButtons) {
			if (mib.CloseMenuItem()) {
				invalidate();
			}
		}
	}
	
	/**
	 * Drops the settings popup and opens it again through ShowMenuItemButton, which also closes
	 * any other open item.
	 */
	@Override
	public void OnReloadSettingPopup() {
		for(AbstractMenuItemButton b : mMenuItemButtons) {
			if(LayoutControl.IDS_SETTINGS_GROUP_MENU_ITEM == b.getId()) {
				b.RemovePopupWindow();
				invalidate();
			}
		}
		ShowMenuItemButton(LayoutControl.IDS_SETTINGS_GROUP_MENU_ITEM);
	}
	
	@Override
	public void OnConfigReset() {
		if (mListener != null)
			mListener.OnMenuConfigReset();
	}
	
	/**
	 * Returning false shows a child's pressed state at once instead of after the scroll delay.
	 */
	@Override
	public boolean shouldDelayChildPressedState() {
		CameraLog.d(TAG, "[MenuController] shouldDelayChildPressedState()");
		return false;
	}
	
	/**
	 * Closes whatever item is open for another button, then opens the clicked one; ids are
	 * compared, so v must be one of this bar's buttons.
	 */
	@Override
	public void onClick(View v) {
		
		CameraLog.d(TAG, "[MenuController] menu control bar onClick()");
		
		// A disabled bar ignores all clicks, while single buttons can still be disabled on their
		// own.
		if (this.isEnabled()) {
			int btnId = v.getId();
			
			for(AbstractMenuItemButton mib : mMenuItemButtons) {	
				if (mib._IsCurrentedItem() && btnId != mib.getId()) {
					mib.CloseMenuItem();
				}
				if (btnId == mib.getId()) {
					mib.OnClick();
				}
			}
		}
	}
	
	@Override
	public void OnShowCameraMoreTips(int msgId) {
		if (mListener != null)
			mListener.OnMenuControlShowCameraTips(msgId);
	}
	
	/**
	 * The events the bar sends out to its owner.
	 */
	public interface MenuControlListener {
		
		void OnMenuControlOneDepthMenuAct(boolean isPressed, int msgId);
		void OnMenuControlTwoDepthMenuAct();
		void OnMenuControlSharedPreferenceChanged(String key, String value);
		void OnMenuConfigReset();
		void OnMenuControlModeMenuSubItemChanged(String key, String value);
		void OnMenuControlShowCameraTips(int msgId);
	}
		
	/**
	 * Wraps one inflated row: _Viewer is the row added to the bar, _Layout the inner container
	 * that holds the button.
	 */
	class ListItemView {
		
		private LayoutInflater _Inflater = null;
		private View _Viewer = null;
		private View _Layout = null;
		
		public ListItemView(Context context) {
			
			_Inflater = LayoutInflater.from(context);
			// Inflated with no parent, so the _Add methods must set LayoutParams before adding the
			// row.
			_Viewer = _Inflater.inflate(R.layout.menu_control_bar_item, null);
			_Layout = _Viewer.findViewById(R.id.control_bar_item_l);
		}
		
		/**
		 * Makes the inner layout vertical and centered; an id of -1 leaves its id unchanged.
		 */
		public void SetView(int resId) {
			
			((LinearLayout)_Layout).setOrientation(LinearLayout.VERTICAL);
			((LinearLayout)_Layout).setGravity(Gravity.CENTER);
			
			if (resId != -1)
				_Layout.setId(resId);
		}
		
		public View ItemView() {
			
			return _Viewer;
		}
		
		public View ItemLayout() {
			
			return _Layout;
		}
		
		/**
		 * Clears the references, and finalize calls it before the superclass finalize runs.
		 */
		private void _Free() {
			
			_Inflater = null;
			_Viewer = null;
			_Layout = null;
		}
		
		@Override
		protected void finalize() throws Throwable {
			
			try {
				_Free();
			}
			catch (Throwable t) {
				
				throw t;
			}
			
			finally {
				
				super.finalize();
			}
		}
	}
	
	// end -- ListItemView
}
