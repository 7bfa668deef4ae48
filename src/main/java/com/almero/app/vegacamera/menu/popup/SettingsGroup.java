/*
 * Builds and drives the camera settings popup. Initialize turns the given preference keys into
 * SubItemInfoClass items, stores each item's list position in an index field, and lays out the
 * controls: size buttons, timer/WB/ISO button lists, an EV seek bar, drag-and-drop rows and toggle
 * buttons. Each control is shown, dimmed or hidden according to the collect type (normal or
 * advanced) and the current camera module. Clicks open at most one PopupDialog at a time or cycle
 * a toggle value, and changes are written to the PreferenceGroup and forwarded to the Listener.
 * Orientation is pushed down to sub items and dialogs, and Release drops the views and state, so
 * Initialize must run again before reuse.
 */
package com.almero.app.vegacamera.menu.popup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.AbstractPopupList;
import com.almero.app.vegacamera.menu.data.SubItemInfoClass;
import com.almero.app.vegacamera.preference.ActivityPreference;
import com.almero.app.vegacamera.preference.ButtonListPreference;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.preference.PopupDialogPreference;
import com.almero.app.vegacamera.preference.PreferenceGroup;
import com.almero.app.vegacamera.ui.RotateAlertDialog;
import com.almero.app.vegacamera.ui.Switcher;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The class implements the sub-item, click, seek bar, dialog and switcher callbacks itself, so the
 * controls and dialogs it creates report back to this one object. The view fields and index fields
 * below are filled by Initialize and cleared by Release; between those calls they describe the
 * popup as it is currently laid out.
 */
public class SettingsGroup extends AbstractPopupList 		implements 	SubItemInfoClass.Listener, View.OnClickListener,
																		SeekBar.OnSeekBarChangeListener, PopupDialog.Listener,
																		Switcher.OnSwitchListener											
{
	// Constants
	/////////////////////////////////////////////////
	private static final String TAG 					= "SettingsGroup";
	/**
	 * Alpha for the whole popup while a PopupDialog is open. OnChangedMenuItemValue,
	 * OnDialogDismissed and _CloseSubPopup set it back to SETTING_DEFAULT_ALPHA when the dialog
	 * goes away.
	 */
	private static final float SETTING_DIMMED_ALPHA 	= 0.2f;
	private static final float SETTING_DEFAULT_ALPHA	= 1.0f;
	/**
	 * Alpha for a single control or title that stays visible but is disabled. This differs from
	 * SETTING_DIMMED_ALPHA, which dims the entire group while a dialog is up.
	 */
	private static final float SETTING_MENU_DIMMED_ALPHA	= 0.3f;
	private static final int DRAGDROP_ITEM_NUM 			= 9;
	private static final int TOGGLE_ITEM_NUM			= 8; 
	/**
	 * Number of drag-and-drop items that _InitSettingDragnDropItem counts per row group when it
	 * decides which groups to hide. For example, 4 placed items keep groups 1 and 2 visible, and 7
	 * or more keep all four.
	 */
	private static final int DRAGDROP_ITEM_ROWNUM 		= 3;
	/**
	 * Keys of the small maps stored in mDragnDropList and mToggleList. MAP_KEY_ID holds the button
	 * id given to a slot at layout time, and MAP_KEY_INDEX holds the item's position in
	 * mSubItemInfo.
	 */
	private static final String MAP_KEY_ID 				= "id";
	private static final String MAP_KEY_INDEX 			= "index";
	
	// Main Layout

	private static final int ID_MAIN_LAYOUT 			= R.id.menu_popup_settings_g; 
	
	// ActionBar
	private static final int ID_MENU_SETTINGS_G_L			= R.id.menu_setttings_g_l;
	private static final int ID_HELP						= R.id.help_image;
	private static final int ID_MENU_POPUP_CLOSE			= R.id.menu_popup_close;
	
	// Resolution
	private static final int ID_RESOLUTION				= R.id.settings_size_l;
	private static final int ID_SIZE_TEXT				= R.id.setting_size_title;
	private static final int ID_PICTURE_VIEW 			= R.id.picture_size_image;
	private static final int ID_PICTURE_SIZE			= R.id.picture_size_button;
	private static final int ID_VIDEO_VIEW 				= R.id.record_size_image;
	private static final int ID_VIDEO_SIZE				= R.id.record_size_button;
	
	// Timer
	private static final int ID_TIMER_G_LAYOUT 	 		= R.id.settings_timer_l;
	private static final int ID_TIMER_TEXT			= R.id.timer_title;
	private static final int ID_TIMER_SHOT				= R.id.timer_item_l;

	// EV
	private static final int ID_EV_LAYOUT	 			= R.id.settings_ev_l;
	private static final int ID_EV_LEFT_IMG			= R.id.ev_l_image;
	private static final int ID_EV_RIGHT_IMG			= R.id.ev_r_image;
	private static final int ID_EV_DIVIDER				= R.id.ev_divider;
	private static final int ID_EV_TEXT				= R.id.ev_title;
	private static final int ID_EV_CONTROL				= R.id.ev_control;

	// WB
	private static final int ID_WB_G_LAYOUT			= R.id.settings_wb_l;
	private static final int ID_WB_TEXT				= R.id.wb_title;
	private static final int ID_WB					= R.id.wb_item_l;
	
	// ISO
	private static final int ID_ISO_G_LAYOUT			= R.id.settings_iso_l;
	private static final int ID_ISO_TEXT				= R.id.iso_title;
	private static final int ID_ISO					= R.id.iso_item_l;
	
	// Etc Layout
	private static final int ID_ETC_LAYOUT			= R.id.settings_etc_g;
	private static final int ID_ETC_NORMAL_LAYOUT		= R.id.settings_etc_normal_g;

	// Reset
	private static final int ID_RESET					= R.id.reset_button;
	
	// Storage Location
	private static final int ID_STORAGE_LOCATION		= R.id.storage_location_image;
	private static final int ID_STORAGE_LOCATION_NORMAL	= R.id.storage_location_image_normal;
	
	// GEO info
	private static final int ID_GEO_TAG_NORMAL		= R.id.geo_btn_normal;
	
	// Drag And Drop
	private static final int ID_DRAGDROP_ITEM_1			= R.id.drag_n_drop_item_1; 
	private static final int ID_DRAGDROP_ITEM_2			= R.id.drag_n_drop_item_2; 
	private static final int ID_DRAGDROP_ITEM_3			= R.id.drag_n_drop_item_3; 
	private static final int ID_DRAGDROP_ITEM_4			= R.id.drag_n_drop_item_4; 
	private static final int ID_DRAGDROP_ITEM_5			= R.id.drag_n_drop_item_5; 
	private static final int ID_DRAGDROP_ITEM_6			= R.id.drag_n_drop_item_6; 
	private static final int ID_DRAGDROP_ITEM_7			= R.id.drag_n_drop_item_7; 
	private static final int ID_DRAGDROP_ITEM_8			= R.id.drag_n_drop_item_8; 
	private static final int ID_DRAGDROP_ITEM_9			= R.id.drag_n_drop_item_9; 
	private static final int ID_DRAGDROP_ITEM_10			= R.id.drag_n_drop_item_10; 
	private static final int ID_DRAGDROP_ITEM_11			= R.id.drag_n_drop_item_11; 
	private static final int ID_DRAGDROP_ITEM_12			= R.id.drag_n_drop_item_12; 
	
	/**
	 * Row containers for the drag-and-drop slots. _InitSettingDragnDropItem makes them all visible
	 * first and then hides the rows that no placed item reaches.
	 */
	private static final int ID_DRAGDROP_GROUP_1		= R.id.settings_drag_n_drop_g_1;
	private static final int ID_DRAGDROP_GROUP_2		= R.id.settings_drag_n_drop_g_2;
	private static final int ID_DRAGDROP_GROUP_3		= R.id.settings_drag_n_drop_g_3;
	private static final int ID_DRAGDROP_GROUP_4		= R.id.settings_drag_n_drop_g_4;
	
	// Toggle
	private static final int ID_TOGGLE_BTN_1			= R.id.toggle_btn_1;
	private static final int ID_TOGGLE_BTN_2			= R.id.toggle_btn_2;
	private static final int ID_TOGGLE_BTN_3			= R.id.toggle_btn_3;
	private static final int ID_TOGGLE_BTN_4			= R.id.toggle_btn_4;
	private static final int ID_TOGGLE_BTN_5			= R.id.toggle_btn_5;
	private static final int ID_TOGGLE_BTN_6			= R.id.toggle_btn_6;
	private static final int ID_TOGGLE_BTN_7			= R.id.toggle_btn_7;
	private static final int ID_TOGGLE_BTN_8			= R.id.toggle_btn_8;
	private static final int ID_TOGGLE_BTN_9			= R.id.toggle_btn_9;
	private static final int ID_TOGGLE_BTN_10			= R.id.toggle_btn_10;
	
	/**
	 * Row containers for the toggle slots. _InitSettingToggleItem keeps one row visible for every
	 * two placed toggles and hides the rest.
	 */
	private static final int ID_TOGGLE_GROUP_1		= R.id.settings_toggle_g_1;
	private static final int ID_TOGGLE_GROUP_2		= R.id.settings_toggle_g_2;
	private static final int ID_TOGGLE_GROUP_3		= R.id.settings_toggle_g_3;
	private static final int ID_TOGGLE_GROUP_4		= R.id.settings_toggle_g_4;
	private static final int ID_TOGGLE_GROUP_5		= R.id.settings_toggle_g_5;
	
	// Members
	/////////////////////////////////////////////////
	private PreferenceGroup	mPreferenceGroup = null;

	/**
	 * Id of the view whose click is being handled. onClick drops a second click on the same id
	 * until a dismiss path calls _SetCurrPosition(-1); -1 means no view is being handled.
	 */
	private int iCurrPosition = -1;	
	private int iMainView = -1;
	// Resolution
	private int iCollectType = -1;
	/**
	 * Each index field holds the position of its preference in mSubItemInfo. It is -1 when the key
	 * was not given to Initialize or was skipped by _InitItemValidNum in normal mode. A value of
	 * -1 makes the matching control hidden, removed or not placed.
	 */
	private int iPictureSize = -1;
	private int iVideoSize = -1;
	// Timer
	private int iTimerShot = -1;
	// EV
	private int iEV = -1;
	// WB
	private int iWB = -1;
	// ISO
	private int iISO = -1;
	// drag and drop item
	private int iPhotoMetry = -1;
	private int iGrid = -1;
	private int iGotoViewer = -1;
	private int iFocusOper = -1;
	private int iVolumeKey = -1;
	private int iBottomBar = -1;
	private int iFocusMode = -1;
	private int iQuality = -1;
	private int iAntiBanding = -1;
	private int iLowLight = -1;
	// Toggle
	private int iContShot = -1;
	private int iMirror = -1;
	private int iGPSInfo = -1;
	private int iVoiceRecord = -1;
	private int iShutterSound = -1;
	private int iAntiShake = -1;	
	private int iReset = -1;
	private int iStorageLocation = -1;
	private int iPictureFormat = -1;
	private int iOIS = -1;
	// Set drag and drop postion 
	private int dPosition = 0;
	// Set toggle position
	private int tPosition = 0;
	
	/**
	 * Last orientation given to setOrientation. It starts at -1 so the first call always
	 * propagates. New dialogs opened in onClick and _ShowResetAlertDialog take their orientation
	 * from this field.
	 */
	private int iOrientation 	= -1;
	private boolean bModeSwitch = false;
	
	/**
	 * Value of the shared preference pref_setting_group, read again after each write.
	 * _WritePreferenceValue stores the key of the last changed setting in it.
	 */
	private String	sCurrentItem 						= null;
	/**
	 * One entry per key found in the preference group, in the order the keys were given to
	 * Initialize. All index fields point into this list, and _SetAdvancedSetting,
	 * _SetNormalSetting and _SettingsMenuReset treat its first entry as the collect-type item.
	 */
	private ArrayList<SubItemInfoClass> mSubItemInfo 	= null;
	private Listener mListener 							= null;

	private ViewGroup vgMenuSettingG 	= null;
	private ViewGroup vDrapDrop_1	= null;
	private ViewGroup vDrapDrop_2 = null;
	private ViewGroup vDrapDrop_3 = null;
	private ViewGroup vDrapDrop_4 = null;
	private ViewGroup vDrapDrop_5 = null;
	private ViewGroup vDrapDrop_6 = null;
	private ViewGroup vDrapDrop_7 = null;
	private ViewGroup vDrapDrop_8 = null;
	private ViewGroup vDrapDrop_9 = null;
	private ViewGroup vDrapDrop_10 = null;
	private ViewGroup vDrapDrop_11	= null;
	private ViewGroup vDrapDrop_12 = null;
	
	private ViewGroup vDragDropGroup_1 	= null;
	private ViewGroup vDragDropGroup_2 	= null;
	private ViewGroup vDragDropGroup_3 	= null;
	private ViewGroup vDragDropGroup_4 	= null;
	
	private ViewGroup vToggleBtn_1 	= null;
	private ViewGroup vToggleBtn_2 	= null;
	private ViewGroup vToggleBtn_3 	= null;
	private ViewGroup vToggleBtn_4 	= null;
	private ViewGroup vToggleBtn_5 	= null;
	private ViewGroup vToggleBtn_6 	= null;
	private ViewGroup vToggleBtn_7 	= null;
	private ViewGroup vToggleBtn_8 	= null;
	private ViewGroup vToggleBtn_9 	= null;
	private ViewGroup vToggleBtn_10 	= null;
	
	private ViewGroup vToggleGroup_1 	= null;
	private ViewGroup vToggleGroup_2 	= null;
	private ViewGroup vToggleGroup_3 	= null;
	private ViewGroup vToggleGroup_4 	= null;
	private ViewGroup vToggleGroup_5 	= null;
		
	
	private View vMainview	= null;
	private View vHelp		= null;
	private View vMenuPopUpClose = null;
	private View vResolution = null;
	private View vSettingSizeTitle = null;
	private View vPictureImg = null;
	private View vPictureSize = null;
	private View vVideoImg = null;
	private View vVideoSize	= null;
	private View vTimerLayout = null;
	private View vTimerShot = null;
	private View vTimerTitle = null;
	private View vEVLayout = null;
	private View vEV = null;
	private View vEVTitle = null;
	private View vWBLayout = null;
	private View vWB = null;
	private View vWBTitle = null;
	private View vISOLayout = null;
	private View vISO = null;
	private View vISOTitle = null;
	private View vEtc = null;
	private View vEtcNor = null;
	private View vReset = null;
	private View vStorageLocation = null;
	private TextView tStoragePath = null;
	private View vGeoTagNor = null;
	private View vSwitchLayout = null;

	
	/**
	 * Pairs of drag-and-drop button id and sub item index. onClick uses them to find the item
	 * behind a clicked button, and _UpdateDragnDropValue uses them to refresh every button's text.
	 */
	private ArrayList<HashMap<String, Object>> mDragnDropList 	= null;
	/**
	 * Pairs of toggle button id and sub item index, used the same way by onClick and
	 * _UpdateToggleValue.
	 */
	private ArrayList<HashMap<String, Object>> mToggleList	 	= null;
	/**
	 * ButtonList views of the timer, WB and ISO lists, keyed by sub item index. Enabling,
	 * disabling, resetting and Release reach these lists through this map.
	 */
	private SparseArray<Object> mButtonListMap  = null;
	
	/**
	 * The single PopupDialog that may be open. onClick releases any earlier dialog before building
	 * a new one, and the dismiss paths release it and set this field back to null.
	 */
	private PopupDialog mPopupDialog 					= null;

	private RotateAlertDialog			mRotateAlertDialog 	= null;

	/**
	 * Mode flags that _InitSettingsG fills from the current module index and the capture intent
	 * state of the Camera context. They decide which controls are dimmed and which items the reset
	 * routine re-applies.
	 */
	private boolean IsPhoto					= false;
	private boolean IsPanorama				= false;
	private boolean IsTimeLapse				= false;
	private boolean IsRemote				= false;
	private boolean IsEffects				= false;
	private boolean IsDual					= false;
	private boolean IsHDR					= false;
	private boolean IsText					= false;
	private boolean IsBestFace				= false;
	private boolean IsLowLightShot			= false;
	private boolean IsMultiEffect			= false;
	private boolean IsSlowMotion			= false;
	private boolean IsBeauty				= false;
	private boolean IsPhotoCaptureIntent	= false;
	private boolean IsVideoCaptureIntent	= false;
	private boolean IsGetContentsAll		= false;
	private boolean hasExtraVideoQuility	= false;
	private boolean IsMMSVideoCaptureIntent = false;

	// CONSTRUCTOR
	/////////////////////////////////////////////////
	public SettingsGroup(Context context, AttributeSet attrs) 
	{
		// Only passes through to the superclass. Nothing in this popup is usable until Initialize
		// has run.
		super(context, attrs);
	}
	
	// PUBLIC METHODS
	/////////////////////////////////////////////////	
	public void SetItemChangedListener(Listener listener)
	{
		// This listener receives value changes, close requests, reset and reload requests. While
		// it is null, OnChangedMenuItemValue writes nothing to the preference group.
		this.mListener = listener;
	}

	/**
	 * The order of steps matters. Index fields must be known before the views are built, and the
	 * views must exist before _UpdateItemInfoList writes texts and states into them, which is why
	 * that loop runs last.
	 */
	public void Initialize(PreferenceGroup group, String[] itemsKeys)
	{
		this.mPreferenceGroup = group;
		
		// Prepare Sub Items with Menu Key
		if (mSubItemInfo == null)
			mSubItemInfo = new ArrayList<SubItemInfoClass>();

		// Keys with no preference in the group are skipped. Whether a repeated key is skipped
		// depends on SubItemInfoClass.equals, because ArrayList.contains compares with equals.
		for (int i=0; i<itemsKeys.length; i++)
		{	
			ListPreference pref = group.FindPreference(itemsKeys[i]);
			if (pref != null)
			{
				SubItemInfoClass _Ins = new SubItemInfoClass(getContext(), pref);
				if (!mSubItemInfo.contains(_Ins))
					mSubItemInfo.add(_Ins);
			}
		}

		final int count = mSubItemInfo.size();
		// Each item reports back to this object and gets its index field set. _InitItemValidNum
		// reads the collect-type value, so the collect-type key must come before any key whose
		// index depends on normal mode.
		for(int k=0; k<count; k++)
		{
			mSubItemInfo.get(k).SetItemChangedListener(this);
			mSubItemInfo.get(k).SetUnchangeTitleImage(false);
			mSubItemInfo.get(k).SetUsedTypeIcon(false);
			_InitItemValidNum(k);
		}
		// Reads pref_setting_group from the shared preferences before the layout is built.
		_UpdateSettingGroupValue();
		// The popup size depends on the collect type. It is applied only once per instance, until
		// Release clears vgMenuSettingG.
		_LayoutParamsInCaseCollectType();
		_InitSettingsG();
		
		
		for (int j=0; j<count; j++)
		{
			// Fills button texts, EV progress and toggle looks from the current preference values,
			// now that every view exists.
			_UpdateItemInfoList(mSubItemInfo.get(j).CurrPreference().GetKey(), mSubItemInfo.get(j).CurrPreference().GetValue());
		}
	}

	private boolean _IsNormalSetting()
	{
		// True when the collect-type item's value is the string normal. iCollectType must already
		// be set; with -1, ArrayList.get throws IndexOutOfBoundsException.
		return mSubItemInfo.get(iCollectType).CurrPreference().GetValue().equals("normal");
	}
	
	private void _InitItemValidNum(int num)
	{
		// Maps a preference key to its index field. In normal mode only collect type, picture
		// size, record size, timer shot, GPS info and storage location are recorded. Every other
		// item keeps -1, so its control is removed or never placed.
		String key = mSubItemInfo.get(num).CurrPreference().GetKey();
		CameraLog.d(TAG, "[MenuController] preference key = "  + key);
		CameraLog.d(TAG, "[MenuController] preference num = "  + num);
	
		if (key.equals("pref_setting_collect_type"))
			iCollectType = num;
		else if(key.equals("pref_setting_picture_size"))
			iPictureSize = num;
		else if (key.equals("pref_setting_record_size"))
			iVideoSize = num;
		else if(key.equals("pref_setting_timershot"))
			iTimerShot = num;
		else if(key.equals("pref_setting_ev"))
		{
			if(!_IsNormalSetting())
				iEV = num;
		}
		else if(key.equals("pref_setting_wb"))
		{
			if (!_IsNormalSetting())
				iWB = num;
		}
		else if(key.equals("pref_setting_iso"))
		{
			if (!_IsNormalSetting())
				iISO = num;
		}
		else if (key.equals("pref_setting_photometry"))
		{
			if (!_IsNormalSetting())
				iPhotoMetry = num;
		}
		else if (key.equals("pref_setting_grid"))
		{
			if (!_IsNormalSetting())
				iGrid = num;
		}
		else if (key.equals("pref_setting_goto_viewer"))
		{
			if (!_IsNormalSetting())
				iGotoViewer = num;
		}
		else if (key.equals("pref_setting_focusoper"))
		{
			if (!_IsNormalSetting())
				iFocusOper = num;
		}		
		else if (key.equals("pref_setting_volumekey"))
		{
			if (!_IsNormalSetting())
				iVolumeKey = num;
		}
		else if (key.equals("pref_setting_bottombar"))
		{
			if (!_IsNormalSetting())
				iBottomBar = num;
		}
		else if (key.equals("pref_setting_focus_mode"))
		{
			if (!_IsNormalSetting())
				iFocusMode = num;
		}
		else if (key.equals("pref_setting_quality"))
		{
			if (!_IsNormalSetting())
				iQuality = num;
		}
		else if (key.equals("pref_setting_anti_banding"))
		{
			if (!_IsNormalSetting())
				iAntiBanding = num;
		}
		else if (key.equals("pref_setting_gps_info"))
		{
			// GPS info is recorded in both modes, because the geo-tag button is shown for it
			// whenever the item exists, whatever the collect type.
			iGPSInfo = num;
		}
		else if (key.equals("pref_setting_voice_record"))
		{
			if (!_IsNormalSetting())
				iVoiceRecord = num;
		}
		else if (key.equals("pref_setting_shutter_sound"))
		{
			if (!_IsNormalSetting())
				iShutterSound = num;
		}
		else if (key.equals("pref_setting_anti_shake"))
		{
			if (!_IsNormalSetting())
				iAntiShake = num;
		}
		else if (key.equals("pref_setting_reset"))
		{
			if (!_IsNormalSetting())
				iReset = num;
		}
		else if (key.equals("pref_setting_storage_location"))
		{
			// Storage location is recorded in both modes. _InitSettingStorage then picks the
			// normal or the advanced button for it.
			iStorageLocation = num;
		}
		else if (key.equals("pref_setting_low_light"))
		{
			if (!_IsNormalSetting())
				iLowLight = num;
		}
		else if (key.equals("pref_setting_continuous_shot"))
		{
			if (!_IsNormalSetting())
				iContShot = num;
		}
		else if (key.equals("pref_setting_mirror"))
		{
			if (!_IsNormalSetting())
				iMirror = num;
		}
		else if (key.equals("pref_setting_picture_format"))
		{
			if (!_IsNormalSetting())
				iPictureFormat = num;
		}
		else if (key.equals("pref_setting_ois"))
		{
			if (!_IsNormalSetting())
				iOIS = num;
		}
	}

	private void _EnableView(int enable, View view)
	{
		// Any value other than -1 shows the view. Callers pass 0 to force a view visible, or an
		// index field to show it only when its item exists. Showing also routes clicks to onClick
		// and turns off the click sound; alpha and the enabled state are left unchanged.
		if (enable == -1)
		{
			view.setVisibility(View.GONE);
		}
		else 
		{ 
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(this);
			view.setSoundEffectsEnabled(false);
		}
	}
	
	private void _DisableResetView(View view)
	{
		// The reset button stays visible, but it is dimmed, disabled and has no click listener, so
		// the choice is visible yet cannot be used.
		view.setAlpha(SETTING_MENU_DIMMED_ALPHA);
		view.setEnabled(false);
		view.setOnClickListener(null);
		view.setSoundEffectsEnabled(false);
	}
	
	private void _CompareDisableViewCount(View v1, View v2, View title)
	{
		// Dims the shared size title only when both size buttons are disabled. It never restores
		// the title's alpha.
		if (!v1.isEnabled() && !v2.isEnabled())
		{
			title.setAlpha(SETTING_MENU_DIMMED_ALPHA);
		}
	}
	
	private void _EnableSizeButtonView(View view)
	{
		// Shows the size button and routes its clicks to onClick. The button's enabled state is
		// not changed here.
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(this);
		view.setSoundEffectsEnabled(false);
	}
	
	private void _DisableSizeButtonView(View view, View img)
	{
		// Dim the button and its image and stop touch handling
		img.setAlpha(SETTING_MENU_DIMMED_ALPHA);
		view.setAlpha(SETTING_MENU_DIMMED_ALPHA);
		view.setEnabled(false);
		view.setOnClickListener(null);
		view.setSoundEffectsEnabled(false);
	}

	private void _EnableSeekBar(View view)
	{
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(this);
		view.setSoundEffectsEnabled(false);
	}

	private void _DisableSeekBar(View view, View title)
	{
		// Dim the EV control and stop touch handling
		findViewById(ID_EV_LEFT_IMG).setAlpha(SETTING_MENU_DIMMED_ALPHA);
		findViewById(ID_EV_RIGHT_IMG).setAlpha(SETTING_MENU_DIMMED_ALPHA);
		findViewById(ID_EV_DIVIDER).setAlpha(SETTING_MENU_DIMMED_ALPHA);
		view.setAlpha(SETTING_MENU_DIMMED_ALPHA);
		title.setAlpha(SETTING_MENU_DIMMED_ALPHA);
		// The disabled seek bar stays visible so its dimmed state shows, unlike _RemoveLayout,
		// which takes the row out of the layout.
		view.setVisibility(View.VISIBLE);
		view.setEnabled(false);
		view.setOnClickListener(null);
		view.setSoundEffectsEnabled(false);
	}
	
	private void _Disable2DepthButtonList(View v, View title, int menuId)
	{
		// Only the timer shot, WB and ISO lists are dimmed; for any other key nothing changes. The
		// ButtonList comes from mButtonListMap, so _Init2DepthItemList must already have run for
		// this index.
		ListPreference tempPreference = mSubItemInfo.get(menuId).CurrPreference();
		String tempkey = tempPreference.GetKey();
		ButtonList listObj = (ButtonList) mButtonListMap.get(menuId);
		
		if (tempkey.equals("pref_setting_timershot"))
		{
			listObj.Disable2DepthListView();
			title.setAlpha(SETTING_MENU_DIMMED_ALPHA);
		}
		else if (tempkey.equals("pref_setting_wb"))
		{
			listObj.Disable2DepthListView();
			title.setAlpha(SETTING_MENU_DIMMED_ALPHA);
		}
		else if (tempkey.equals("pref_setting_iso"))
		{
			listObj.Disable2DepthListView();
			title.setAlpha(SETTING_MENU_DIMMED_ALPHA);
		}
	}
		
	private void _Enable2DepthButtonList(View v, View title, int menuId)
	{
		ListPreference tempPreference = mSubItemInfo.get(menuId).CurrPreference();
		String tempkey = tempPreference.GetKey();
		ButtonList listObj = (ButtonList) mButtonListMap.get(menuId);
		
		if (tempkey.equals("pref_setting_timershot"))
		{
			// Reselects the stored value. FindIndexOfValue turns the group's current value into a
			// list position, and Enable2DepthListView is given that position. The WB and ISO
			// branches below work the same way.
			int _CurrIdx = mPreferenceGroup.FindPreference("pref_setting_timershot").FindIndexOfValue(mPreferenceGroup.FindPreference("pref_setting_timershot").GetValue());
			listObj.Enable2DepthListView(_CurrIdx);
			title.setAlpha(SETTING_DEFAULT_ALPHA);
		}
		else if (tempkey.equals("pref_setting_wb"))
		{
			int _CurrIdx = mPreferenceGroup.FindPreference("pref_setting_wb").FindIndexOfValue(mPreferenceGroup.FindPreference("pref_setting_wb").GetValue());
			listObj.Enable2DepthListView(_CurrIdx);
			title.setAlpha(SETTING_DEFAULT_ALPHA);
		}
		else if (tempkey.equals("pref_setting_iso"))
		{
			int _CurrIdx = mPreferenceGroup.FindPreference("pref_setting_iso").FindIndexOfValue(mPreferenceGroup.FindPreference("pref_setting_iso").GetValue());
			listObj.Enable2DepthListView(_CurrIdx);
			title.setAlpha(SETTING_DEFAULT_ALPHA);
		}
	}
	
	
	private void _RemoveLayout(View view)
	{
		// GONE rather than INVISIBLE, so the row takes no space in the layout.
		view.setVisibility(View.GONE);
	}
	
	
	private void _LayoutParamsInCaseCollectType()
	{
		// Normal mode wraps the height to its content, and advanced mode uses the fixed height
		// dimension. Both use the same width dimension. The null check makes this run only once
		// until Release clears vgMenuSettingG.
		String _CollectType = mPreferenceGroup.FindPreference("pref_setting_collect_type").GetValue();
		if( vgMenuSettingG == null){
			vgMenuSettingG = (ViewGroup) this.findViewById(ID_MENU_SETTINGS_G_L);
			RelativeLayout.LayoutParams params;
			if (_CollectType.equals("normal"))
			{
				params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.menu_popup_settings_width),
						 ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			else
			{
				params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.menu_popup_settings_width),
																	 (int) getResources().getDimension(R.dimen.menu_popup_settings_height));
			}
			vgMenuSettingG.setLayoutParams(params);
		}
	}
	
	private void _InitSettingsG()
	{ 
		if (mButtonListMap == null)
			mButtonListMap = new SparseArray<Object>();

		// Module indexes are compared as plain numbers. IsSlowMotion needs index 10 and the
		// slow-motion mode, so it is true only when IsTimeLapse is true as well.
		IsPhoto					= (((Camera)mContext).GetCurrentModuleIndex() == 0);
		IsPanorama				= (((Camera)mContext).GetCurrentModuleIndex() == 9);
		IsTimeLapse				= (((Camera)mContext).GetCurrentModuleIndex() == 10);
		IsEffects				= (((Camera)mContext).GetCurrentModuleIndex() == 11);
		IsRemote				= (((Camera)mContext).GetCurrentModuleIndex() == 3);
		IsDual					= (((Camera)mContext).GetCurrentModuleIndex() == 13);
		IsHDR						= (((Camera)mContext).GetCurrentModuleIndex() == 6);
		IsText 					= (((Camera)mContext).GetCurrentModuleIndex() == 8);
		IsBestFace 				= (((Camera)mContext).GetCurrentModuleIndex() == 2);
		IsLowLightShot 			= (((Camera)mContext).GetCurrentModuleIndex() == 15);
		IsMultiEffect 				= (((Camera)mContext).GetCurrentModuleIndex() == 14);
		IsSlowMotion				 = (((Camera)mContext).GetCurrentModuleIndex() == 10) && (((Camera)mContext).IsSlowmotionMode());
		IsBeauty					 = (((Camera)mContext).GetCurrentModuleIndex() == 7);
		IsPhotoCaptureIntent		= ((Camera)mContext).IsPhotoCaptureIntent();
		IsVideoCaptureIntent	= ((Camera)mContext).IsVideoCaptureIntent();
		IsGetContentsAll = ((Camera)mContext).IsGetContentsAll();
		hasExtraVideoQuility	= ((Camera)mContext).hasExtraVideoQuality();
		IsMMSVideoCaptureIntent = ((Camera)mContext).IsMMSVideoCaptureIntent();

		// =========================================================================================
		// Check Visibility
		// =========================================================================================
		CameraLog.w(TAG, "[MenuController] _InitSettingsG()");
		CameraLog.d(TAG, "[MenuController] mainView = " + iMainView);

		// Views are looked up once and kept in the fields, and later calls reuse them.
		// _EnableView(0, …) then forces each one visible.
		if (vMainview == null)
			vMainview = findViewById(ID_MAIN_LAYOUT);
		_EnableView(0, vMainview);
		
		CameraLog.d(TAG, "[MenuController] collect type = " + iCollectType);
		
		CameraLog.d(TAG, "[MenuController] vHelp");
		if (vHelp == null)
			vHelp = findViewById(ID_HELP);
		_EnableView(0, vHelp);
		
		if (vMenuPopUpClose == null)
			vMenuPopUpClose = findViewById(ID_MENU_POPUP_CLOSE);
		_EnableView(0, vMenuPopUpClose);
		
		CameraLog.d(TAG, "[MenuController] vCollect");
		// The switcher is set on in advanced mode and off in normal mode. Its touch view is the
		// switcher itself, and its changes go to OnSwitchChanged.
		if( vSwitchLayout == null )
			vSwitchLayout = findViewById(R.id.settings_switcher_l);
		((Switcher)vSwitchLayout).AddTouchView(vSwitchLayout);
		((Switcher)vSwitchLayout).SetOnSwitchListener(this);
		_EnableView(0, vSwitchLayout);
		if( _IsNormalSetting() )
		{
			((Switcher)vSwitchLayout).SetSwitch(false);
		}
		else
		{
			((Switcher)vSwitchLayout).SetSwitch(true);
		}
		
		CameraLog.d(TAG, "[MenuController] vResolution");
		if (vResolution == null)
			vResolution = findViewById(ID_RESOLUTION);
		_EnableView(0, vResolution);

		CameraLog.d(TAG, "[MenuController] picture size num = " + iPictureSize);

		vSettingSizeTitle = findViewById(ID_SIZE_TEXT);
		if(iPictureSize != -1)
		{
			vPictureImg = findViewById(ID_PICTURE_VIEW);
			vPictureSize = findViewById(ID_PICTURE_SIZE);
			// Picture size is disabled for effects, panorama, dual, video capture intents, extra
			// video quality or slow motion. Video size below uses the same rules, but checks the
			// MMS video capture intent instead of the video capture intent.
			if (IsEffects ||IsPanorama || IsDual || IsVideoCaptureIntent || hasExtraVideoQuility || IsSlowMotion)
			{
				_DisableSizeButtonView(vPictureSize, vPictureImg);
			}
			else
			{
				_EnableSizeButtonView(vPictureSize);
			}
		}
		
		CameraLog.d(TAG, "[MenuController] video size num = " + iVideoSize);

		if (iVideoSize != -1)
		{
			vVideoImg = findViewById(ID_VIDEO_VIEW);
			vVideoSize = findViewById(ID_VIDEO_SIZE);

			if (IsEffects ||IsPanorama || IsDual || IsMMSVideoCaptureIntent || hasExtraVideoQuility || IsSlowMotion)
			{
				_DisableSizeButtonView(vVideoSize, vVideoImg);
			}
			else
			{
				_EnableView(iVideoSize, vVideoSize);
			}
		}
		// Both buttons are found only when both size items exist. Only then can the shared title
		// be dimmed.
		if (vPictureSize != null && vVideoSize != null)
			_CompareDisableViewCount(vPictureSize, vVideoSize, vSettingSizeTitle);
		
		CameraLog.d(TAG, "[MenuController] timer shot num = " + iTimerShot);
		vTimerLayout = findViewById(ID_TIMER_G_LAYOUT);
		// The timer list is always built when its item exists. It is then dimmed for video capture
		// intents, time lapse, panorama, remote, effects or dual. Without the item, the whole
		// timer row is removed.
		if (iTimerShot != -1)
		{
			vTimerTitle = findViewById(ID_TIMER_TEXT);
			vTimerShot = findViewById(ID_TIMER_SHOT);
			_Init2DepthItemList(vTimerShot, iTimerShot);
			if (IsVideoCaptureIntent || IsTimeLapse || IsPanorama || IsRemote || IsEffects || IsDual)
			{
				_Disable2DepthButtonList(vTimerShot, vTimerTitle, iTimerShot);
			}
		}
		else
		{
			_RemoveLayout(vTimerLayout);
		}
		
		CameraLog.d(TAG, "[MenuController] ev num = " + iEV);
		
		vEVLayout = findViewById(ID_EV_LAYOUT);
		if (iEV != -1)
		{
			vEVTitle = findViewById(ID_EV_TEXT);
			// The seek bar steps through entry positions. With 5 entries the max is 4, and
			// progress 0 to 4 stands for the values "0" to "4", because onProgressChanged stores
			// Integer.toString(progress).
			vEV = (SeekBar) findViewById(R.id.ev_seekbar);
			((SeekBar)vEV).setProgressDrawable(getResources().getDrawable(R.drawable.camera_zoom_bar));
			((SeekBar)vEV).setMax(mSubItemInfo.get(iEV).CurrPreference().GetEntries().length - 1);
			((SeekBar)vEV).setOnSeekBarChangeListener(this);
			// In HDR the EV control stays visible but is dimmed and disabled, together with its
			// side images and divider.
			if (IsHDR)
			{
				_DisableSeekBar(vEV, vEVTitle);
			}
			else
			{
				_EnableSeekBar(vEV);
			}
		}
		else
		{
			_RemoveLayout(vEVLayout);
		}

		CameraLog.d(TAG, "[MenuController] wb num = " + iWB);
		vWBLayout = findViewById(ID_WB_G_LAYOUT);
		if (iWB != -1)
		{
			vWB = findViewById(ID_WB);
			vWBTitle = findViewById(ID_WB_TEXT);
			_Init2DepthItemList(vWB, iWB);
			// The WB list is built when its item exists and is then dimmed for HDR, text,
			// panorama, best face, low-light shot or multi-effect.
			if (IsHDR || IsText || IsPanorama || IsBestFace|| IsLowLightShot || IsMultiEffect)
			{
				_Disable2DepthButtonList(vWB, vWBTitle, iWB);
			}
		}
		else
		{
			_RemoveLayout(vWBLayout);
		}
		
		CameraLog.d(TAG, "[MenuController] iso num = " + iISO);
		vISOLayout = findViewById(ID_ISO_G_LAYOUT);
		if (iISO != -1)
		{
			vISOTitle = findViewById(ID_ISO_TEXT);
			vISO = findViewById(ID_ISO);
			_Init2DepthItemList(vISO, iISO);
			// ISO is also dimmed in photo mode when CameraSettings.GetLLSISOSetDim() returns on.
			// _UpdateItemInfoList can change this later when the low-light toggle changes.
			String imsiIso = CameraSettings.GetLLSISOSetDim();
			if (IsHDR || IsEffects ||IsPanorama || IsDual || (IsPhoto && imsiIso.equals("on")))
			{
				_Disable2DepthButtonList(vISO, vISOTitle, iISO);
			}
		}
		else
		{
			_RemoveLayout(vISOLayout);
		}

		//find Drag and Drop ViewGroup
		vDrapDrop_1	= (ViewGroup) findViewById(ID_DRAGDROP_ITEM_1);
		vDrapDrop_2	= (ViewGroup) findViewById(ID_DRAGDROP_ITEM_2);
		vDrapDrop_3	= (ViewGroup) findViewById(ID_DRAGDROP_ITEM_3);
		vDrapDrop_4	= (ViewGroup) findViewById(ID_DRAGDROP_ITEM_4);
		vDrapDrop_5	= (ViewGroup) findViewById(ID_DRAGDROP_ITEM_5);
		vDrapDrop_6	= (ViewGroup) findViewById(ID_DRAGDROP_ITEM_6);
		vDrapDrop_7	= (ViewGroup) findViewById(ID_DRAGDROP_ITEM_7);
		vDrapDrop_8	= (ViewGroup) findViewById(ID_DRAGDROP_ITEM_8);
		vDrapDrop_9	= (ViewGroup) findViewById(ID_DRAGDROP_ITEM_9);
		vDrapDrop_10	= (ViewGroup) findViewById(ID_DRAGDROP_ITEM_10);
		vDrapDrop_11	= (ViewGroup) findViewById(ID_DRAGDROP_ITEM_11);
		vDrapDrop_12	= (ViewGroup) findViewById(ID_DRAGDROP_ITEM_12);
		
		vDragDropGroup_1 	= (ViewGroup) findViewById(ID_DRAGDROP_GROUP_1);
		vDragDropGroup_2 	= (ViewGroup) findViewById(ID_DRAGDROP_GROUP_2);
		vDragDropGroup_3 	= (ViewGroup) findViewById(ID_DRAGDROP_GROUP_3);
		vDragDropGroup_4 	= (ViewGroup) findViewById(ID_DRAGDROP_GROUP_4);
		
		// Places the drag-and-drop items into slots in a fixed order and hides the unused row
		// groups.
		_InitSettingDragnDropItem();
		
		//find Toggle ViewGroup
		
		vToggleBtn_1 = (ViewGroup) findViewById(ID_TOGGLE_BTN_1);
		vToggleBtn_2 = (ViewGroup) findViewById(ID_TOGGLE_BTN_2);
		vToggleBtn_3 = (ViewGroup) findViewById(ID_TOGGLE_BTN_3);
		vToggleBtn_4 = (ViewGroup) findViewById(ID_TOGGLE_BTN_4);
		vToggleBtn_5 = (ViewGroup) findViewById(ID_TOGGLE_BTN_5);
		vToggleBtn_6 = (ViewGroup) findViewById(ID_TOGGLE_BTN_6);
		vToggleBtn_7 = (ViewGroup) findViewById(ID_TOGGLE_BTN_7);
		vToggleBtn_8 = (ViewGroup) findViewById(ID_TOGGLE_BTN_8);
		vToggleBtn_9 = (ViewGroup) findViewById(ID_TOGGLE_BTN_9);
		vToggleBtn_10 = (ViewGroup) findViewById(ID_TOGGLE_BTN_10);
		
		vToggleGroup_1 	= (ViewGroup) findViewById(ID_TOGGLE_GROUP_1);
		vToggleGroup_2 	= (ViewGroup) findViewById(ID_TOGGLE_GROUP_2);
		vToggleGroup_3 	= (ViewGroup) findViewById(ID_TOGGLE_GROUP_3);
		vToggleGroup_4 	= (ViewGroup) findViewById(ID_TOGGLE_GROUP_4);
		vToggleGroup_5 	= (ViewGroup) findViewById(ID_TOGGLE_GROUP_5);

		// Toggles are placed only in advanced mode. In normal mode GPS is reached through the
		// geo-tag button instead.
		_InitSettingToggleItem(_IsNormalSetting());

		// Storage Location
		_InitSettingStorage(_IsNormalSetting());

		// Exactly one of the two etc layouts is made visible, chosen by the collect type.
		if (_IsNormalSetting())
		{
			// Normal Etc Layout
			vEtcNor = findViewById(ID_ETC_NORMAL_LAYOUT);
			_EnableView(0, vEtcNor);
		}
		else 
		{
			// Advanced Etc Layout
			vEtc = findViewById(ID_ETC_LAYOUT);
			_EnableView(0, vEtc);
		}
		// Requests a redraw after the visibility changes above.
		invalidate();
		CameraLog.d(TAG, "[MenuController] reset num = " + iReset);
		
		vReset = findViewById(ID_RESET);
		// Reset is hidden in normal mode because iReset stays -1 there. In advanced mode it is
		// shown, then dimmed and disabled for any capture or get-content intent.
		_EnableView(iReset, vReset);
		if (IsMMSVideoCaptureIntent || IsVideoCaptureIntent || IsPhotoCaptureIntent || IsGetContentsAll)
		{
			_DisableResetView(vReset);
		}

	}

	private void _Init2DepthItemList(View v, int id)
	{
		// Inflates with attachToRoot false and then adds the list to v by hand, so v must be a
		// ViewGroup. The list reports selections to the sub item, not to this object.
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ButtonList listObj = (ButtonList) inflater.inflate(R.layout.menu_popup_button_2nd_list, (ViewGroup)v, false);
		listObj.SetDepthStyle("second_depth");
		listObj.SetViewType("type_image_only");
		listObj.Initialize((ButtonListPreference)mSubItemInfo.get(id).CurrPreference());
		listObj.SetItemChangedListener(mSubItemInfo.get(id));
		
		// If a list is already stored for this index, the map keeps the earlier one, while the
		// newly inflated list is still added to v.
		if (mButtonListMap != null && mButtonListMap.get(id) == null)
		{
			mButtonListMap.put(id, listObj);
		}			
		((ViewGroup)v).addView(listObj);
	}
	
	private String _CheckLocationString(String val)
	{
		CameraLog.i(TAG, "_CheckLocationString = " + val);
		
		// Returns val unchanged when no rule matches or when a NoSuchMethodError is caught. Exact
		// matches are tested before prefixes, and each prefix ends in a slash. For example, with
		// an internal directory of /a/b, the path /a/b/DCIM gets the internal label, while /a/bc
		// matches neither the exact rule nor the prefix rule for that directory.
		String changedVal = val;
		
		try {
			if ( val.equals(Environment.getExternalStorageDirectory().toString()) )
			{
				changedVal = getResources().getString(R.string.setting_storage_location_internal);
			}
			else if (val.equals(Storage.Get2ndExternalStorageDirectory()))
			{
				changedVal = getResources().getString(R.string.setting_storage_location_external);
			}
			else if ( val.startsWith(Util.MakeStringBuilder(Environment.getExternalStorageDirectory().toString(), "/")) )
			{
				changedVal = getResources().getString(R.string.setting_storage_location_internal);
			}
			else if (val.startsWith(Util.MakeStringBuilder(Storage.Get2ndExternalStorageDirectory(), "/")))
			{
				changedVal = getResources().getString(R.string.setting_storage_location_external);
			}
			else if (val.startsWith("/storage0/"))
			{
				changedVal = getResources().getString(R.string.setting_storage_location_internal);
			}
			else if (val.startsWith("/storage1/"))
			{
				changedVal = getResources().getString(R.string.setting_storage_location_external);
			}
		} catch (NoSuchMethodError e) {
			  CameraLog.d(TAG, "NoSuchMethodError " + e);
		}
		
		return changedVal;
		
	}
	
	private void _InitSettingDragnDropItem()
	{
		// All row groups start visible and are hidden at the end according to how many items were
		// placed.
		vDragDropGroup_1.setVisibility(View.VISIBLE);
		vDragDropGroup_2.setVisibility(View.VISIBLE);
		vDragDropGroup_3.setVisibility(View.VISIBLE);
		vDragDropGroup_4.setVisibility(View.VISIBLE);
		
		if (mDragnDropList == null)
			mDragnDropList = new ArrayList<HashMap<String, Object>>();

		// dPosition counts the placed items and selects the next slot. It is reset here, but
		// mDragnDropList is not cleared, so entries from an earlier call stay in the list unless
		// an identical pair is added.
		dPosition = 0;

		CameraLog.d(TAG, "[MenuController] photometry num = " + iPhotoMetry);
		if (iPhotoMetry != -1)
		{
			// Photometry and focus mode are dimmed for camera id 1 or panorama. A second argument
			// of -1 dims and disables the slot, and 0 leaves it active; in both cases the slot is
			// used.
			if (CameraSettings.GetCameraId() != 1 && !IsPanorama)
				_InitDragDropView(iPhotoMetry, 0);
			else
				_InitDragDropView(iPhotoMetry, -1);
		}
			

		CameraLog.d(TAG, "[MenuController] grid num = " + iGrid);
		if (iGrid != -1)
			_InitDragDropView(iGrid, 0);
		
		CameraLog.d(TAG, "[MenuController] gotoviewer num = " + iGotoViewer);
		if (iGotoViewer != -1)
		{
			// Go-to-viewer is dimmed for photo and video capture intents, remote, get-contents, or
			// when Util.getSecureCamera() is true.
			if ((IsPhotoCaptureIntent || IsVideoCaptureIntent || IsRemote || IsGetContentsAll || Util.getSecureCamera()))
				_InitDragDropView(iGotoViewer, -1);
			else
				_InitDragDropView(iGotoViewer, 0);
		}

		CameraLog.d(TAG, "[MenuController] focusoper num = " + iFocusOper);
		// Focus operation is placed only when Util.GetTunningTestIntent is true for the activity.
		// Otherwise it takes no slot at all.
		if (iFocusOper != -1 && Util.GetTunningTestIntent((Activity)mContext))
		{
			_InitDragDropView(iFocusOper, 0);
		}

		CameraLog.d(TAG, "[MenuController] iVolumeKey num = " + iVolumeKey);
		if (iVolumeKey != -1)
			_InitDragDropView(iVolumeKey, 0);
		
		CameraLog.d(TAG, "[MenuController] gotoviewer num = " + iBottomBar);
		if (iBottomBar != -1)
		{
			// Bottom bar is dimmed in beauty, multi-effect, effects or dual mode.
			if (IsBeauty || IsMultiEffect || IsEffects || IsDual)
				_InitDragDropView(iBottomBar, -1);
			else
				_InitDragDropView(iBottomBar, 0);
		}

		CameraLog.d(TAG, "[MenuController] focusmode num = " + iFocusMode);
		if (iFocusMode != -1)
		{
			if (CameraSettings.GetCameraId() != 1 && !IsPanorama)
				_InitDragDropView(iFocusMode, 0);
			else
				_InitDragDropView(iFocusMode, -1);
		}
			
		
		CameraLog.d(TAG, "[MenuController] quality num = " + iQuality);
		// Quality is placed but always dimmed and disabled.
		if (iQuality != -1)
			_InitDragDropView(iQuality, -1);

		CameraLog.d(TAG, "[MenuController] antibanding num = " + iAntiBanding);
		if (iAntiBanding != -1)
		{			
			// Anti-banding is dimmed only in panorama.
			if (IsPanorama)
				_InitDragDropView(iAntiBanding, -1);
			else
				_InitDragDropView(iAntiBanding, 0);
		}
		
		
		CameraLog.e(TAG, "[MenuController] dPosition = " + dPosition);
		// check Gone Drag-n-drop group
		if (dPosition == 0){
			vDragDropGroup_1.setVisibility(View.GONE);
			vDragDropGroup_2.setVisibility(View.GONE);
			vDragDropGroup_3.setVisibility(View.GONE);
			vDragDropGroup_4.setVisibility(View.GONE);			
		}
		
		// Three items per row. 1 to 3 items keep group 1, 4 to 6 keep groups 1 and 2, and 7 or
		// more hide nothing. For example, 5 items hide groups 3 and 4.
		if (dPosition <= DRAGDROP_ITEM_ROWNUM){
			vDragDropGroup_2.setVisibility(View.GONE);
			vDragDropGroup_3.setVisibility(View.GONE);
			vDragDropGroup_4.setVisibility(View.GONE);
			
		}else if(dPosition > DRAGDROP_ITEM_ROWNUM && dPosition <= DRAGDROP_ITEM_ROWNUM*2){
			vDragDropGroup_3.setVisibility(View.GONE);
			vDragDropGroup_4.setVisibility(View.GONE);
			
		}
	}
	
	private void _InitSettingToggleItem(boolean _NormalSetting)
	{
		// Rows start visible. tPosition counts the placed toggles and decides at the end which
		// rows stay.
		vToggleGroup_1.setVisibility(View.VISIBLE);
		vToggleGroup_2.setVisibility(View.VISIBLE);
		vToggleGroup_3.setVisibility(View.VISIBLE);
		vToggleGroup_4.setVisibility(View.VISIBLE);
		vToggleGroup_5.setVisibility(View.VISIBLE);
		
		if (mToggleList == null)
			mToggleList = new ArrayList<HashMap<String, Object>>();

		tPosition = 0;

		// In normal mode no toggle is placed, tPosition stays 0, and every toggle row is hidden
		// below.
		if(!_NormalSetting)
		{
			if(iGPSInfo != -1)
			{
				_InitToggleBtn(iGPSInfo,0);
			}
			CameraLog.d(TAG, "[MenuController] gps num = " + iGPSInfo);
		
			if (iLowLight != -1)
			{
				// Low light is active only in photo mode and only when the flash mode is neither
				// on nor torch. In every other module it is placed dimmed.
				if (IsPhoto)
				{
					if (CameraSettings.GetFlashMode().equals("on") ||(CameraSettings.GetFlashMode().equals("torch")))
						_InitToggleBtn(iLowLight,-1);
					else
						_InitToggleBtn(iLowLight,0);
				}
				else
					_InitToggleBtn(iLowLight,-1);
			}
			CameraLog.d(TAG, "[MenuController] lowlight num = " + iLowLight);
			
			if (iContShot != -1)
			{
				// Continuous shot is active only in photo mode with no photo capture, video
				// capture or get-contents intent.
				if (IsPhoto && !IsPhotoCaptureIntent && !IsVideoCaptureIntent && !IsGetContentsAll)
					_InitToggleBtn(iContShot,0);
				else
					_InitToggleBtn(iContShot,-1);
			}
			CameraLog.d(TAG, "[MenuController] continuos num = " + iContShot);
			
			if (iMirror != -1)
			{			
				// Mirror is active when the camera id is not 0 and the module is not panorama.
				if ((CameraSettings.GetCameraId() != 0) && !IsPanorama)
					_InitToggleBtn(iMirror,0);			
				else
					_InitToggleBtn(iMirror,-1);
			}
			CameraLog.d(TAG, "[MenuController] mirror num = " + iMirror);
			
			if (iVoiceRecord != -1)
			{			
				// Voice record is dimmed for remote or panorama. Shutter sound and anti-shake are
				// placed active whenever they exist.
				if (IsRemote || IsPanorama)
					_InitToggleBtn(iVoiceRecord,-1);			
				else
					_InitToggleBtn(iVoiceRecord,0);
			}
			CameraLog.d(TAG, "[MenuController] voicerecord num = " + iVoiceRecord);
			
			if (iShutterSound != -1)
			{			
				_InitToggleBtn(iShutterSound,0);			
			}
			CameraLog.d(TAG, "[MenuController] shuttersound num = " + iShutterSound);
			
			if (iAntiShake != -1)
				_InitToggleBtn(iAntiShake,0);
		
			// Picture format and OIS are placed only when Util.GetTunningTestIntent is true;
			// otherwise they take no slot.
			if (iPictureFormat != -1 && Util.GetTunningTestIntent((Activity)mContext))
			{	
				_InitToggleBtn(iPictureFormat,0);
			}
			if (iOIS != -1 && Util.GetTunningTestIntent((Activity)mContext))
			{	
				_InitToggleBtn(iOIS,0);
			}
			
			CameraLog.d(TAG, "[MenuController] picture format = " + iPictureFormat);
		}

		
		CameraLog.d(TAG, "[MenuController] gps num = " + iGPSInfo);
		
		// The geo-tag button is shown in both modes whenever the GPS item exists.
		// _UpdateItemInfoList paints its on or off look.
		if(iGPSInfo != -1)
		{
			vGeoTagNor = findViewById(ID_GEO_TAG_NORMAL);
			_EnableView(iGPSInfo, vGeoTagNor);
		}

		// Two toggles per row. tPosition 0 hides all five rows, 1 or 2 keeps row 1, 3 or 4 keeps
		// rows 1 and 2, 5 or 6 keeps rows 1 to 3, and 7 or more keeps every row. For example, 5
		// toggles give (5-1)=4, which fails <4 and passes <6, so rows 4 and 5 are hidden.
		CameraLog.e(TAG, "[MenuController] tPosition = " + tPosition);
		
		// check Gone Toggle group
		if (tPosition == 0)
		{
			CameraLog.d(TAG, "[MenuController] 1234 ");
			vToggleGroup_1.setVisibility(View.GONE);
			vToggleGroup_2.setVisibility(View.GONE);
			vToggleGroup_3.setVisibility(View.GONE);
			vToggleGroup_4.setVisibility(View.GONE);			
			vToggleGroup_5.setVisibility(View.GONE);
		}
		else if ((tPosition-1)<2)
		{
			CameraLog.d(TAG, "[MenuController] 234 ");
			vToggleGroup_2.setVisibility(View.GONE);
			vToggleGroup_3.setVisibility(View.GONE);
			vToggleGroup_4.setVisibility(View.GONE);
			vToggleGroup_5.setVisibility(View.GONE);			
		}
		else if((tPosition-1)<4)
		{
			CameraLog.d(TAG, "[MenuController] 34 ");
			vToggleGroup_3.setVisibility(View.GONE);
			vToggleGroup_4.setVisibility(View.GONE);
			vToggleGroup_5.setVisibility(View.GONE);
		}
		else if((tPosition-1)<6)
		{
			CameraLog.d(TAG, "[MenuController] 4 ");
			vToggleGroup_4.setVisibility(View.GONE);
			vToggleGroup_5.setVisibility(View.GONE);
		}
	}

	private void _InitSettingStorage(boolean _NormalSetting)
	{
		CameraLog.d(TAG, "[MenuController] storage location num = " + iStorageLocation);
		// Both branches set the same label and click handling and differ only in which button id
		// is used. The button is shown only when the storage item exists.
		if(!_NormalSetting)
		{
			vStorageLocation = (Button)findViewById(ID_STORAGE_LOCATION);
			// The button shows the internal or external label when a rule in _CheckLocationString
			// matches, and the raw directory path otherwise.
			String location = _CheckLocationString(Storage.GetDirPath());
			((Button)vStorageLocation).setText(location);

			_EnableView(iStorageLocation, vStorageLocation);
		}
		else
		{
			vStorageLocation = (Button)findViewById(ID_STORAGE_LOCATION_NORMAL);
			String location = _CheckLocationString(Storage.GetDirPath());
			((Button)vStorageLocation).setText(location);

			_EnableView(iStorageLocation, vStorageLocation);
		}
	}

	private void _UpdateItemInfoList(String key, String value)
	{
		// Refreshes only the controls tied to the given key. The value argument is read only for
		// the low-light case; the other branches read the current preference.
		if (key.equals("pref_setting_collect_type"))
		{
			// Nothing to update for the collect type
		}
		else if (key.equals("pref_setting_picture_size"))
		{
			// The picture size text is updated only when the item exists.
			if (iPictureSize != -1)
				((Button)vPictureSize).setText(mSubItemInfo.get(iPictureSize).CurrPreference().GetEntry());
		}
		else if (key.equals("pref_setting_record_size"))
		{
			((Button)vVideoSize).setText(mSubItemInfo.get(iVideoSize).CurrPreference().GetEntry());
		}
		else if (key.equals("pref_setting_ev"))
		{
			// The preference value must parse as an integer, or Integer.parseInt throws
			// NumberFormatException. SeekBar.setProgress also calls onProgressChanged when the
			// progress changes, and that callback writes the value back and notifies the listener.
			if (iEV != -1)
				((SeekBar)vEV).setProgress(Integer.parseInt(mSubItemInfo.get(iEV).CurrPreference().GetValue()));
		}
		else if (key.equals("pref_setting_photometry") ||
					key.equals("pref_setting_grid") ||
					key.equals("pref_setting_goto_viewer") ||
					key.equals("pref_setting_volumekey") ||
					key.equals("pref_setting_bottombar") ||
					key.equals("pref_setting_focus_mode") ||
					key.equals("pref_setting_quality") ||
					key.equals("pref_setting_anti_banding")||
					key.equals("pref_setting_focusoper"))
		{
			// Any drag-and-drop key refreshes every drag-and-drop button, not just the one that
			// changed.
			_UpdateDragnDropValue();
		}
		// Camera Setting:: Header -> Toggle ::value update
		else if (key.equals("pref_setting_gps_info") ||
					key.equals("pref_setting_voice_record") ||
					key.equals("pref_setting_shutter_sound")||
					key.equals("pref_setting_anti_shake") ||
					key.equals("pref_setting_low_light") ||
					key.equals("pref_setting_continuous_shot") ||
					key.equals("pref_setting_mirror") ||
					key.equals("pref_setting_picture_format") ||
					key.equals("pref_setting_ois")
					)
		{
			// A disabled geo-tag button always gets the off look. An enabled one gets the on look
			// only when the value is the string on.
			if (vGeoTagNor != null && iGPSInfo != -1)
			{
				((Button)vGeoTagNor).setText(mSubItemInfo.get(iGPSInfo).CurrPreference().GetEntry());	
				if (((Button)vGeoTagNor).isEnabled())
				{
					if (mSubItemInfo.get(iGPSInfo).CurrPreference().GetValue().equals("on"))
					{
						Drawable toggleon = getResources().getDrawable(R.drawable.camera_settings_toggle_btn_on);
						((Button)vGeoTagNor).setBackground(toggleon);
						((Button)vGeoTagNor).setTextColor(mContext.getResources().getColor(R.color.menu_popup_settings_toggle_item_on_text_color));
					}
					else 
					{
						Drawable toggleoff = getResources().getDrawable(R.drawable.camera_settings_toggle_btn_off);
						((Button)vGeoTagNor).setBackground(toggleoff);
						((Button)vGeoTagNor).setTextColor(mContext.getResources().getColor(R.color.menu_popup_settings_toggle_item_off_text_color));
					}
				}
				else
				{
					Drawable toggleoff = getResources().getDrawable(R.drawable.camera_settings_toggle_btn_off);
					((Button)vGeoTagNor).setBackground(toggleoff);
					((Button)vGeoTagNor).setTextColor(mContext.getResources().getColor(R.color.menu_popup_settings_toggle_item_off_text_color));
				}
			}
			// Any toggle key repaints every placed toggle with the same on/off rules as the
			// geo-tag button.
			_UpdateToggleValue();
			
			// With low-light shot supported, in photo mode and advanced mode, turning low light on
			// keeps ISO usable only when the flash mode is on or torch, and turning it off enables
			// ISO again. Any other value leaves ISO as it is.
			if (CameraFeatures.IsSupportedLowLightShot() && IsPhoto && !_IsNormalSetting() &&  key.equals("pref_setting_low_light"))
			{
				if (value.equals("on"))
				{
					if (CameraSettings.GetFlashMode().equals("on") ||(CameraSettings.GetFlashMode().equals("torch")))
					{
						_Enable2DepthButtonList(vISO, vISOTitle, iISO);
					}	
					else
					{
						_Disable2DepthButtonList(vISO, vISOTitle, iISO);
					}
				}
				else if (value.equals("off"))
				{
					_Enable2DepthButtonList(vISO, vISOTitle, iISO);
				}
			}


		}
		else if (key.equals("pref_setting_storage_location"))
		{
			// With setting-menu storage support the label is rebuilt from the current directory.
			// Otherwise the raw value goes into tStoragePath, but only once that view has been
			// set.
			if(CameraFeatures.IsSupportedSettingMenuStorage())
			{
				String location = _CheckLocationString(Storage.GetDirPath());
				((Button)vStorageLocation).setText(location);
			}
			else 
			{
				if(tStoragePath != null)
					tStoragePath.setText(mSubItemInfo.get(iStorageLocation).CurrPreference().GetValue());
			}
		}
	}

	private void _UpdateDragnDropValue()
	{
		if(mDragnDropList != null)
		{
			// Each button's text comes from its item's current entry. findViewById finds the
			// button because _InitDragDropView gave it the slot id stored in the map.
			for (int i=0; i<mDragnDropList.size(); i++)
			{
				int viewid = (Integer)(mDragnDropList.get(i).get(MAP_KEY_ID));
				int index = (Integer)(mDragnDropList.get(i).get(MAP_KEY_INDEX));
				ListPreference pref = mSubItemInfo.get(index).CurrPreference();
				View tempView = findViewById(viewid);
				((Button)tempView).setText(pref.GetEntry());
			}
		}
	}	

	private void _SetToggleIndex(int i, int id)
	{
		CameraLog.d(TAG,"[MenuController] pref index is "+ i);
		ListPreference pref = mSubItemInfo.get(i).CurrPreference();
		CharSequence[] entries = pref.GetEntries();	
		// Moves to the next entry and wraps around. With the entries off and on and the value on,
		// currIndex is 1, and 1+1 equals the length 2, so index 0 is set.
		int currIndex = pref.FindIndexOfValue(pref.GetValue());
		int indexLength = entries.length;
			
		if(currIndex+1 == indexLength)
		{
			pref.SetValueIndex(0);
		}
		else
		{
			currIndex++;	
			pref.SetValueIndex(currIndex);
		}

		// The listener is told first. Then this popup's texts are refreshed, and the click
		// position is cleared so the same button can be tapped again right away.
		if (mListener != null)
			mListener.OnChangedMenuItemValue(pref.GetKey(), pref.GetValue());
			
		_UpdateItemInfoList(pref.GetKey(), pref.GetValue());	
		_SetCurrPosition(-1);
				
	}

	private void _UpdateToggleValue()
	{
		if(mToggleList != null)
		{
			for (int i=0; i<mToggleList.size(); i++)
			{
				int viewid = (Integer)(mToggleList.get(i).get(MAP_KEY_ID));
				int index = (Integer)(mToggleList.get(i).get(MAP_KEY_INDEX));
				ListPreference pref = mSubItemInfo.get(index).CurrPreference();
				View tempView = findViewById(viewid);
				((Button)tempView).setText(pref.GetEntry());
				// Same look rules as the geo-tag button: disabled means off, and enabled means on
				// only for the value on.
				if (((Button)tempView).isEnabled())
				{
					if(pref.GetValue().equals("on"))
					{
						Drawable toggleon = getResources().getDrawable(R.drawable.camera_settings_toggle_btn_on);
						((Button)tempView).setBackground(toggleon);
						((Button)tempView).setTextColor(mContext.getResources().getColor(R.color.menu_popup_settings_toggle_item_on_text_color));
					}
					else
					{
						Drawable toggleoff = getResources().getDrawable(R.drawable.camera_settings_toggle_btn_off);
						((Button)tempView).setBackground(toggleoff);
						((Button)tempView).setTextColor(mContext.getResources().getColor(R.color.menu_popup_settings_toggle_item_off_text_color));
					}
				}
				else
				{
					Drawable toggleoff = getResources().getDrawable(R.drawable.camera_settings_toggle_btn_off);
					((Button)tempView).setBackground(toggleoff);
					((Button)tempView).setTextColor(mContext.getResources().getColor(R.color.menu_popup_settings_toggle_item_off_text_color));
				}
			}
		}
	}

	private void _SetAdvancedSetting()
	{
		// Uses the first sub item as the collect-type item, so the collect-type key must be the
		// first key found by Initialize. If the value is already advance, nothing happens;
		// otherwise the listener is told and asked to reload the popup, because the set of visible
		// controls depends on this value.
		ListPreference pref = mSubItemInfo.get(0).CurrPreference();

		if (!pref.GetValue().equals("advance"))
		{
			pref.SetValue("advance");
	
			if (mListener != null)
				mListener.OnChangedMenuItemValue(pref.GetKey(), pref.GetValue());

			_ReloadPopup();			
		}
	}

	private void _SetNormalSetting()
	{
		// Mirrors _SetAdvancedSetting with the value normal: no change if the value is already
		// normal, otherwise notify and reload.
		ListPreference pref = mSubItemInfo.get(0).CurrPreference();

		if (!pref.GetValue().equals("normal"))
		{
			pref.SetValue("normal");

			if (mListener != null)
				mListener.OnChangedMenuItemValue(pref.GetKey(), pref.GetValue());

			_ReloadPopup();
		}
	}

	private void _UpdateSettingGroupValue()
	{
		// Falls back to the string resource default when the shared preference has not been
		// written yet.
		sCurrentItem = mPreferenceGroup.GetSharedPreferences().getString("pref_setting_group", getContext().getString(R.string.pref_setting_group_default));
		CameraLog.e(TAG, "[MenuController] sCurrentItem = " + sCurrentItem);
	} 

	private void _WritePreferenceValue(String key, String value)
	{
		CameraLog.d(TAG, "[MenuController]  _WritePreferenceValue() key = " + key + ", value = " + value);

		// The key must exist in the group, or FindPreference's result is dereferenced as null.
		// pref_setting_group is set to the key itself, so sCurrentItem afterwards names the last
		// changed setting.
		mPreferenceGroup.FindPreference(key).SetValue(value);
		mPreferenceGroup.FindPreference("pref_setting_group").SetValue(key);
		
		_UpdateSettingGroupValue();
		_UpdateItemInfoList(key, value);
	}
	
	public void OnChangedMenuItemValue(String key, String value)
	{
		// Writing and forwarding happen only while a listener is set. The open PopupDialog is
		// closed either way, which restores the popup alpha and clears the click position.
		CameraLog.d(TAG, "[MenuController] OnChangedMenuItemValue() key = " + key + ", value = " + value);
		
		if (mListener != null)
		{
			CameraLog.d(TAG, "[MenuController] key = " + key + ", value = " + value);
			_WritePreferenceValue(key, value);
			mListener.OnChangedMenuItemValue(key, value);
		}

		
		if (mPopupDialog != null)
		{
			setAlpha(SETTING_DEFAULT_ALPHA);

			_SetCurrPosition(-1);

			mPopupDialog.dismiss();
			mPopupDialog.Release();
			mPopupDialog = null;
		}
		
	}

	public void onClick(View v) 
	{
		int viewId = v.getId();
		CameraLog.i(TAG, "[MenuController] onClick(), id = " + viewId + ", iCurrPosition = " + iCurrPosition);

		// The close button is handled before the guard, so it still works while a dialog is
		// showing or the same view was just clicked.
		if (viewId == ID_MENU_POPUP_CLOSE)
		{
			if (mListener != null)
				mListener.OnClosePopUp();
			return;
		}
		else if (iCurrPosition == viewId ||
			(!Util.checkNull(mPopupDialog) && mPopupDialog.isShowing()) ||
			(!Util.checkNull(mRotateAlertDialog) && mRotateAlertDialog.isShowDialog()))
		{	
			// A repeated click on the same view, or any click while a PopupDialog or the reset
			// alert is showing, is dropped here.
			return;
		}

		CameraLog.i(TAG, "[MenuController] act onClick() iCurrPosition =" + iCurrPosition + "id = " + viewId);

		CameraLog.i(TAG, "[MenuController] act onClick()");
		// Recorded before any dialog opens, so a second tap on this view is caught by the guard
		// above.
		iCurrPosition = viewId;

		// A dialog that is held but not showing is released here, so each click builds a fresh
		// dialog.
		if (mPopupDialog != null)
		{
			mPopupDialog.Release();
			mPopupDialog = null;
		}

		// The help dialog is built with no preference and the type_none style. The size dialogs
		// below use type_all with the size item's preference, which must be a
		// PopupDialogPreference.
		if (viewId == ID_HELP)
		{
			if (mPopupDialog == null)
				mPopupDialog = new PopupDialog(mContext, mPreferenceGroup);

			if (mPopupDialog != null)
			{
				mPopupDialog.SetDialogStyle("type_none");
				mPopupDialog.Initialize(null);
				mPopupDialog.SetItemChangedListener(this);
			}

			setAlpha(SETTING_DIMMED_ALPHA);
		}
		else if(viewId == ID_PICTURE_SIZE)
		{
			if (mPopupDialog == null)
				mPopupDialog = new PopupDialog(mContext, mPreferenceGroup);

			if(mPopupDialog != null)
			{
				mPopupDialog.SetDialogStyle("type_all");
				mPopupDialog.Initialize((PopupDialogPreference) mSubItemInfo.get(iPictureSize).CurrPreference());
				mPopupDialog.SetItemChangedListener(this);
			}
				
			setAlpha(SETTING_DIMMED_ALPHA);
		}
		else if(viewId == ID_VIDEO_SIZE)
		{
			if (mPopupDialog == null)
				mPopupDialog = new PopupDialog(mContext, mPreferenceGroup);

			if(mPopupDialog != null)
			{
				mPopupDialog.SetDialogStyle("type_all");
				mPopupDialog.Initialize((PopupDialogPreference) mSubItemInfo.get(iVideoSize).CurrPreference());
				mPopupDialog.SetItemChangedListener(this);
			}

			setAlpha(SETTING_DIMMED_ALPHA);
		}
		else if (viewId == ID_TIMER_SHOT)
		{
			// Timer, EV, WB and ISO clicks go to the sub item, which shows its own popup on the
			// root view. iCurrPosition stays set until a dismiss path clears it.
			mSubItemInfo.get(iTimerShot).ShowPopup(getRootView());
		}
		else if (viewId == ID_EV_CONTROL)
		{
			mSubItemInfo.get(iEV).ShowPopup(getRootView());
		}
		else if (viewId == ID_WB)
		{
			mSubItemInfo.get(iWB).ShowPopup(getRootView());
		}
		else if (viewId == ID_ISO)
		{
			mSubItemInfo.get(iISO).ShowPopup(getRootView());
		}
		else if (viewId == R.id.setting_dragndrop_button_1	||viewId == R.id.setting_dragndrop_button_2 ||viewId == R.id.setting_dragndrop_button_3 
				||viewId == R.id.setting_dragndrop_button_4 ||viewId == R.id.setting_dragndrop_button_5 ||viewId == R.id.setting_dragndrop_button_6	
				||viewId == R.id.setting_dragndrop_button_7 ||viewId == R.id.setting_dragndrop_button_8 ||viewId == R.id.setting_dragndrop_button_9)
		{
			// Finds the sub item index stored for this button id and opens an entry-only dialog
			// for its preference. The loop does not stop at the first match.
			if (mDragnDropList != null)
			{
				for (int i=0; i<mDragnDropList.size(); i++)
				{
					if (viewId == (Integer)(mDragnDropList.get(i).get(MAP_KEY_ID)))
					{
						int j = ((Integer)(mDragnDropList.get(i).get(MAP_KEY_INDEX))).intValue();

						if (mPopupDialog == null)
							mPopupDialog = new PopupDialog(mContext, mPreferenceGroup);
			
						if(mPopupDialog != null)
						{
							mPopupDialog.SetDialogStyle("type_entry_only");
							mPopupDialog.Initialize((PopupDialogPreference) mSubItemInfo.get(j).CurrPreference());
							mPopupDialog.SetItemChangedListener(this);
						}

						setAlpha(SETTING_DIMMED_ALPHA);
					}
				}
			}
		}			
		else if (viewId == R.id.setting_toggle_button_1	||viewId == R.id.setting_toggle_button_2 ||viewId == R.id.setting_toggle_button_3 
				||viewId == R.id.setting_toggle_button_4 ||viewId == R.id.setting_toggle_button_5 ||viewId == R.id.setting_toggle_button_6	
				||viewId == R.id.setting_toggle_button_7 ||viewId == R.id.setting_toggle_button_8 ||viewId == R.id.setting_toggle_button_9)
		{
			// Toggles open no dialog; the value is cycled right away by _SetToggleIndex.
			if (mToggleList != null)
			{
				for (int i=0; i<mToggleList.size(); i++)
				{
					if (viewId == (Integer)(mToggleList.get(i).get(MAP_KEY_ID)))
					{
						int j = ((Integer)(mToggleList.get(i).get(MAP_KEY_INDEX))).intValue();
						_SetToggleIndex(j, viewId);
					}
				}
			}
		}	
		else if (viewId == ID_RESET)
		{
			_ShowResetAlertDialog();
		}
		else if (viewId == ID_STORAGE_LOCATION||viewId == ID_STORAGE_LOCATION_NORMAL)
		{
			// When setting-menu storage is supported, a dialog opens for the storage preference,
			// which must be an ActivityPreference. Otherwise the browser activity is started.
			if(CameraFeatures.IsSupportedSettingMenuStorage())
			{
				if (mPopupDialog == null)
					mPopupDialog = new PopupDialog(mContext, mPreferenceGroup);
				if(mPopupDialog != null)
				{
					mPopupDialog.SetDialogStyle("type_all");
					mPopupDialog.Initialize((ActivityPreference) mSubItemInfo.get(iStorageLocation).CurrPreference());
					mPopupDialog.SetItemChangedListener(this);
				}
					
				setAlpha(SETTING_DIMMED_ALPHA);
			} 
			else
			{
				_GotoBrowser();
			}
		}
		else if(viewId == ID_GEO_TAG_NORMAL )
		{
			_SetToggleIndex(iGPSInfo, ID_GEO_TAG_NORMAL);	
		}

		// Any dialog created above starts in the orientation last given to setOrientation.
		if (mPopupDialog!=null)
		{
			int degree = iOrientation;

			mPopupDialog.SetOrientation(degree);
		}
	}

	private void _ShowResetAlertDialog()
	{
		// The dialog is created once and reused until _OnConfirmDialogDismissed drops it. The
		// message depends on whether a full configuration reset is supported.
		if (mRotateAlertDialog == null)
			mRotateAlertDialog = new RotateAlertDialog((Activity)mContext, 0);

		String _ConfirmMsg = null;

		if (CameraFeatures.IsSupportedConfigAllReset())
		{
			_ConfirmMsg = mContext.getResources().getString(R.string.setting_help_all_reset_confirm);
		}
		else
		{
			_ConfirmMsg = mContext.getResources().getString(R.string.setting_help_reset_confirm);
		}
		mRotateAlertDialog.setOrientation(iOrientation);
		mRotateAlertDialog.SetListener(new RotateAlertDialog.Listener()
			{
				public void onPositiveButtonSelect()
				{
					CameraLog.w(TAG, "_ShowResetAlertDialog() :: PositiveButton");
					// The dialog is dismissed first. Then either the listener performs the full
					// configuration reset, or _SettingsMenuReset resets only this popup's items.
					_OnConfirmDialogDismissed();
					if (CameraFeatures.IsSupportedConfigAllReset())
					{
						if (mListener != null)
							mListener.OnConfigReset();
					}
					else
					{
						_SettingsMenuReset();
					}
				}
				// Negative and cancel only close the dialog and clear the click position; nothing
				// is reset.
				public void onNegativeButtonSelect()
				{
					CameraLog.w(TAG, "_ShowResetAlertDialog() :: onNegativeButtonSelect");
					_OnConfirmDialogDismissed();
				}
				public void onCancelListener()
				{
					CameraLog.w(TAG, "_ShowResetAlertDialog() :: onCancelListener");
					_OnConfirmDialogDismissed();
				}
			});
		mRotateAlertDialog.setMessage(_ConfirmMsg);
		mRotateAlertDialog.setTitle(mContext.getString(R.string.setting_help_reset_title));
		mRotateAlertDialog.setButtonText(mContext.getString(R.string.review_ok), mContext.getString(R.string.review_cancel));
		mRotateAlertDialog.showDialog();
	}

	private void _OnConfirmDialogDismissed()
	{
		// Dismisses and drops the alert, so the next reset request builds a new one.
		if( mRotateAlertDialog != null)
		{
			mRotateAlertDialog.dismissDialog();
			mRotateAlertDialog = null;
		}

		_SetCurrPosition(-1);
	}

	private void _SettingsMenuReset()
	{
		// Starts at 1 to leave the first item, the collect type, untouched. Storage location is
		// also skipped.
		for (int i=1; i<mSubItemInfo.size(); i++)
		{	 
			String defaultValue = "";
			ListPreference tempPreference = mSubItemInfo.get(i).CurrPreference();
			String tempkey = tempPreference.GetKey();
			if(tempkey.equals("pref_setting_storage_location"))
			{
				// No Action
			}
			else if (CameraSettings.GetCameraId() == 1 && tempkey.equals("pref_setting_picture_size"))
			{
				// For camera id 1 the picture size goes to the first entry instead of the default
				// value.
				tempPreference.SetValueIndex(0);
				mListener.OnChangedMenuItemValue(tempPreference.GetKey(), tempPreference.GetValue());
				_UpdateItemInfoList(tempPreference.GetKey(), tempPreference.GetValue());
			}
			else
			{
				defaultValue = tempPreference.GetDefaultValue();
				tempPreference.SetValue(defaultValue);
				mListener.OnChangedMenuItemValue(tempPreference.GetKey(), defaultValue);
				// The timer, WB and ISO lists are reset through their ButtonList, and only when
				// their modes do not dim them. They skip _UpdateItemInfoList, which has no branch
				// for these keys.
				if (tempkey.equals("pref_setting_iso"))
				{
					if (!IsHDR && !IsEffects && !IsPanorama && !IsDual && !IsLowLightShot)
					{	
						((ButtonList)mButtonListMap.get(iISO))._SetDefault();
						((ButtonList)mButtonListMap.get(iISO))._UpdateListView();
						
					}
				}
				else if (tempkey.equals("pref_setting_wb"))
				{
					if (!IsHDR && !IsText && !IsPanorama && !IsBestFace&& !IsLowLightShot)
					{	
						((ButtonList)mButtonListMap.get(iWB))._SetDefault();
						((ButtonList)mButtonListMap.get(iWB))._UpdateListView();
					}
				}
				else if (tempkey.equals("pref_setting_timershot"))
				{
					if (!IsVideoCaptureIntent && !IsTimeLapse && !IsPanorama && !IsRemote && !IsEffects && !IsDual)
					{	
						((ButtonList)mButtonListMap.get(iTimerShot))._SetDefault();
						((ButtonList)mButtonListMap.get(iTimerShot))._UpdateListView();
					}
				}
				else
					_UpdateItemInfoList(tempPreference.GetKey(), defaultValue);
			}
		}
		// Clears the click position so the reset button can be used again.
		_SetCurrPosition(-1);
	}

	private void _GotoBrowser()
	{
		// Starts the browser activity by its explicit class name with request code 66. If no such
		// activity exists, the stack trace is printed.
		final String className = "com.almero.app.vegacamera.browser.Browser";
		try
		{
			Intent intent = new Intent();
			intent.setClassName(mContext, className);
			((Activity)mContext).startActivityForResult(intent, 66);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	private void _ReloadPopup()
	{
		// The listener decides how the popup is rebuilt after a collect-type change.
		if (mListener != null)
			mListener.OnReloadSettingPopup();
	}

	/**
	 * Both callbacks have no body, so they do not change this popup.
	 */
	public void OnUpdateSubItemInfo()
	{		
	}

	public void OnPrivateColosePopUp()
	{
	}

	public void OverrideItems(String... _Items)
	{
		CameraLog.d(TAG, "[MenuController] OverrideItems()");
		ListPreference pref;
		String key, value;
		int count = mSubItemInfo.size();

		// _Items is read as key/value pairs, so it must have an even length, or _Items[k+1] throws
		// ArrayIndexOutOfBoundsException. OverrideItems(k1, v1, k2, v2) passes v1 to every sub
		// item whose key equals k1 and v2 to those matching k2.
		for (int k = 0; k<_Items.length; k+=2)
		{
			key = _Items[k];
			value = _Items[k+1];
	
			for (int j=0; j<count; j++)
			{
				pref = mSubItemInfo.get(j).CurrPreference();
				if (pref != null && key.equals(pref.GetKey()))
					mSubItemInfo.get(j).OverrideItems(value);
			}
		}
	}

	public boolean _CloseSubPopup()
	{
		CameraLog.d(TAG, "[MenuController] _CloseSubPopup()");

		// Closes this popup's own dialogs first. The reset alert is dismissed but kept in the
		// field.
		_SetCurrPosition(-1);

		if (mPopupDialog != null)
		{
			setAlpha(SETTING_DEFAULT_ALPHA);
			mPopupDialog.dismiss();
			mPopupDialog.Release();
			mPopupDialog = null;
		}
		
		if(mRotateAlertDialog != null)
			mRotateAlertDialog.dismissDialog();
		
		final int count = mSubItemInfo == null ? 0 : mSubItemInfo.size();
		for(int i=0; i<count; i++)
		{
			// Stops at the first sub item that reports closing a popup and makes the main view
			// visible again. Later items are not asked. Returns false when none closed anything.
			if (mSubItemInfo.get(i)._CloseSubPopup())
			{
				// A sub popup was closed: make the main view visible again
				_EnableView(1, vMainview);
				return true;
			}
		}

		return false;
	}
	
	public View _GetSubPopupWindow()
	{
		CameraLog.d(TAG, "[MenuController] _GetSubPopupWindow()");

		final int count = mSubItemInfo == null ? 0 : mSubItemInfo.size();
		for(int i=0; i<count; i++)
		{
			// Returns the first non-null sub popup window among the sub items, or null when there
			// is none.
			final AbstractPopupList result = mSubItemInfo.get(i)._GetSubPopupWindow();
			if (result != null)
				return result;
		}
		
		return null;
	}

	public void _SetCurrPosition(int pos)
	{
		iCurrPosition = pos;
	}

	private void _InitDragDropView(int iposition, int enabled)
	{
		CameraLog.d(TAG, "[_UpdateDragDropView] iposition : " + iposition);
		CameraLog.d(TAG, "[_UpdateDragDropView] dPosition : " + dPosition);
		
		// Fills slot dPosition+1 (dPosition 0 fills item 1): the item's title goes in child 0, and
		// its current entry in child 1. The button gets a fixed id that onClick recognises, and
		// the id/index pair is recorded. With dPosition 12 or more no case matches and nothing
		// changes.
		HashMap<String, Object> _DDMap = new HashMap<String, Object>();
		switch(dPosition){
		case 0:
			vDrapDrop_1.setVisibility(View.VISIBLE);
			((TextView)vDrapDrop_1.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());					
			((Button)vDrapDrop_1.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());
			
			((Button)vDrapDrop_1.getChildAt(1)).setId(R.id.setting_dragndrop_button_1);
			((Button)vDrapDrop_1.getChildAt(1)).setOnClickListener(this);

			// HashMap equality compares both entries, so the pair is skipped only if the same
			// button id with the same index is already in the list.
			_DDMap.put(MAP_KEY_ID, R.id.setting_dragndrop_button_1);
			_DDMap.put(MAP_KEY_INDEX, iposition);
			if (!mDragnDropList.contains(_DDMap))
				mDragnDropList.add(_DDMap);
			// -1 dims the title and the button and disables the button. The slot still counts
			// toward dPosition, so dimmed items also keep their row visible.
			if (enabled == -1)
			{
				((TextView)vDrapDrop_1.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_1.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_1.getChildAt(1)).setEnabled(false);
			}
			dPosition++;
			break;
		case 1:
			vDrapDrop_2.setVisibility(View.VISIBLE);
			((TextView)vDrapDrop_2.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vDrapDrop_2.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());

			((Button)vDrapDrop_2.getChildAt(1)).setId(R.id.setting_dragndrop_button_2);
			((Button)vDrapDrop_2.getChildAt(1)).setOnClickListener(this);

			_DDMap.put(MAP_KEY_ID, R.id.setting_dragndrop_button_2);
			_DDMap.put(MAP_KEY_INDEX, iposition);
			if (!mDragnDropList.contains(_DDMap))
				mDragnDropList.add(_DDMap);
			if (enabled == -1)
			{
				((TextView)vDrapDrop_2.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_2.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_2.getChildAt(1)).setEnabled(false);
			}
			dPosition++;
			break;
		case 2:
			vDrapDrop_3.setVisibility(View.VISIBLE);
			((TextView)vDrapDrop_3.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vDrapDrop_3.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());

			((Button)vDrapDrop_3.getChildAt(1)).setId(R.id.setting_dragndrop_button_3);
			((Button)vDrapDrop_3.getChildAt(1)).setOnClickListener(this);

			_DDMap.put(MAP_KEY_ID, R.id.setting_dragndrop_button_3);
			_DDMap.put(MAP_KEY_INDEX, iposition);
			if (!mDragnDropList.contains(_DDMap))
				mDragnDropList.add(_DDMap);
			if (enabled == -1)
			{
				((TextView)vDrapDrop_3.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_3.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_3.getChildAt(1)).setEnabled(false);
			}
			dPosition++;
			break;
		case 3:
			vDrapDrop_4.setVisibility(View.VISIBLE);
			((TextView)vDrapDrop_4.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vDrapDrop_4.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());

			((Button)vDrapDrop_4.getChildAt(1)).setId(R.id.setting_dragndrop_button_4);
			((Button)vDrapDrop_4.getChildAt(1)).setOnClickListener(this);

			_DDMap.put(MAP_KEY_ID, R.id.setting_dragndrop_button_4);
			_DDMap.put(MAP_KEY_INDEX, iposition);
			if (!mDragnDropList.contains(_DDMap))
				mDragnDropList.add(_DDMap);
			if (enabled == -1)
			{
				((TextView)vDrapDrop_4.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_4.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_4.getChildAt(1)).setEnabled(false);
			}
			dPosition++;
			break;
		case 4:
			vDrapDrop_5.setVisibility(View.VISIBLE);
			((TextView)vDrapDrop_5.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vDrapDrop_5.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());
			
			((Button)vDrapDrop_5.getChildAt(1)).setId(R.id.setting_dragndrop_button_5);
			((Button)vDrapDrop_5.getChildAt(1)).setOnClickListener(this);

			_DDMap.put(MAP_KEY_ID, R.id.setting_dragndrop_button_5);			
			_DDMap.put(MAP_KEY_INDEX, iposition);
			if (!mDragnDropList.contains(_DDMap))
				mDragnDropList.add(_DDMap);
			if (enabled == -1)
			{
				((TextView)vDrapDrop_5.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_5.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_5.getChildAt(1)).setEnabled(false);
			}
			dPosition++;
			break;
		case 5:
			vDrapDrop_6.setVisibility(View.VISIBLE);
			((TextView)vDrapDrop_6.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vDrapDrop_6.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());

			((Button)vDrapDrop_6.getChildAt(1)).setId(R.id.setting_dragndrop_button_6);
			((Button)vDrapDrop_6.getChildAt(1)).setOnClickListener(this);

			_DDMap.put(MAP_KEY_ID, R.id.setting_dragndrop_button_6);				
			_DDMap.put(MAP_KEY_INDEX, iposition);
			if (!mDragnDropList.contains(_DDMap))
				mDragnDropList.add(_DDMap);
			if (enabled == -1)
			{
				((TextView)vDrapDrop_6.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_6.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_6.getChildAt(1)).setEnabled(false);
			}
			dPosition++;
			break;
		case 6:
			vDrapDrop_7.setVisibility(View.VISIBLE);
			((TextView)vDrapDrop_7.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vDrapDrop_7.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());

			((Button)vDrapDrop_7.getChildAt(1)).setId(R.id.setting_dragndrop_button_7);
			((Button)vDrapDrop_7.getChildAt(1)).setOnClickListener(this);

			_DDMap.put(MAP_KEY_ID, R.id.setting_dragndrop_button_7);			
			_DDMap.put(MAP_KEY_INDEX, iposition);
			if (!mDragnDropList.contains(_DDMap))
				mDragnDropList.add(_DDMap);
			if (enabled == -1)
			{
				((TextView)vDrapDrop_7.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_7.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_7.getChildAt(1)).setEnabled(false);
			}
			dPosition++;
			break;
		case 7:
			vDrapDrop_8.setVisibility(View.VISIBLE);
			((TextView)vDrapDrop_8.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vDrapDrop_8.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());

			((Button)vDrapDrop_8.getChildAt(1)).setId(R.id.setting_dragndrop_button_8);
			((Button)vDrapDrop_8.getChildAt(1)).setOnClickListener(this);

			_DDMap.put(MAP_KEY_ID, R.id.setting_dragndrop_button_8);
			_DDMap.put(MAP_KEY_INDEX, iposition);
			if (!mDragnDropList.contains(_DDMap))					
				mDragnDropList.add(_DDMap);
			if (enabled == -1)
			{
				((TextView)vDrapDrop_8.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_8.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_8.getChildAt(1)).setEnabled(false);
			}
			dPosition++;
			break;	
		case 8:
			vDrapDrop_9.setVisibility(View.VISIBLE);
			((TextView)vDrapDrop_9.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vDrapDrop_9.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());

			((Button)vDrapDrop_9.getChildAt(1)).setId(R.id.setting_dragndrop_button_9);
			((Button)vDrapDrop_9.getChildAt(1)).setOnClickListener(this);

			_DDMap.put(MAP_KEY_ID, R.id.setting_dragndrop_button_9);				
			_DDMap.put(MAP_KEY_INDEX, iposition);
			if (!mDragnDropList.contains(_DDMap))
				mDragnDropList.add(_DDMap);
			if (enabled == -1)
			{
				((TextView)vDrapDrop_9.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_9.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_9.getChildAt(1)).setEnabled(false);
			}
			dPosition++;
			break;
		case 9:
			vDrapDrop_10.setVisibility(View.VISIBLE);
			((TextView)vDrapDrop_10.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vDrapDrop_10.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());

			((Button)vDrapDrop_10.getChildAt(1)).setId(R.id.setting_dragndrop_button_10);
			((Button)vDrapDrop_10.getChildAt(1)).setOnClickListener(this);

			_DDMap.put(MAP_KEY_ID, R.id.setting_dragndrop_button_10);					
			_DDMap.put(MAP_KEY_INDEX, iposition);
			if (!mDragnDropList.contains(_DDMap))
				mDragnDropList.add(_DDMap);
			if (enabled == -1)
			{
				((TextView)vDrapDrop_10.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_10.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_10.getChildAt(1)).setEnabled(false);
			}
			dPosition++;
			break;
		case 10:
			vDrapDrop_11.setVisibility(View.VISIBLE);
			((TextView)vDrapDrop_11.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vDrapDrop_11.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());
			
			((Button)vDrapDrop_11.getChildAt(1)).setId(R.id.setting_dragndrop_button_11);
			((Button)vDrapDrop_11.getChildAt(1)).setOnClickListener(this);
			
			_DDMap.put(MAP_KEY_ID, R.id.setting_dragndrop_button_11);				
			_DDMap.put(MAP_KEY_INDEX, iposition);
			if (!mDragnDropList.contains(_DDMap))
				mDragnDropList.add(_DDMap);
			if (enabled == -1)
			{
				((TextView)vDrapDrop_11.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_11.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_11.getChildAt(1)).setEnabled(false);
			}
			dPosition++;
			break;
		case 11:
			vDrapDrop_12.setVisibility(View.VISIBLE);
			((TextView)vDrapDrop_12.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vDrapDrop_12.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());
			
			((Button)vDrapDrop_12.getChildAt(1)).setId(R.id.setting_dragndrop_button_12);
			((Button)vDrapDrop_12.getChildAt(1)).setOnClickListener(this);
			
			_DDMap.put(MAP_KEY_ID, R.id.setting_dragndrop_button_12);								
			_DDMap.put(MAP_KEY_INDEX, iposition);
			if (!mDragnDropList.contains(_DDMap))
				mDragnDropList.add(_DDMap);
			if (enabled == -1)
			{
				((TextView)vDrapDrop_12.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_12.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vDrapDrop_12.getChildAt(1)).setEnabled(false);
			}
			dPosition++;
			break;
		}
	}
	

	public void _InitToggleBtn(int iposition, int enabled)
	{
		// Works like _InitDragDropView for the ten toggle slots, with the same child layout, id
		// assignment and dimming. tPosition is incremented after the switch.
		HashMap<String, Object> _TGMap = new HashMap<String, Object>();
		switch(tPosition){
		
		case 0:
			vToggleBtn_1.setVisibility(View.VISIBLE);
			((TextView)vToggleBtn_1.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vToggleBtn_1.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());
			
			((Button)vToggleBtn_1.getChildAt(1)).setOnClickListener(this);
			((Button)vToggleBtn_1.getChildAt(1)).setId(R.id.setting_toggle_button_1);
						
			_TGMap.put(MAP_KEY_ID, R.id.setting_toggle_button_1);
			_TGMap.put(MAP_KEY_INDEX, iposition);
			if (!mToggleList.contains(_TGMap))					
				mToggleList.add(_TGMap);
			
			if (enabled == -1)
			{
				((TextView)vToggleBtn_1.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_1.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_1.getChildAt(1)).setEnabled(false);
			}
			break;
		case 1:
			vToggleBtn_2.setVisibility(View.VISIBLE);
			((TextView)vToggleBtn_2.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vToggleBtn_2.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());
			
			((Button)vToggleBtn_2.getChildAt(1)).setOnClickListener(this);
			((Button)vToggleBtn_2.getChildAt(1)).setId(R.id.setting_toggle_button_2);
						
			_TGMap.put(MAP_KEY_ID, R.id.setting_toggle_button_2);
			_TGMap.put(MAP_KEY_INDEX, iposition);
			if (!mToggleList.contains(_TGMap))					
				mToggleList.add(_TGMap);
			
			if (enabled == -1)
			{
				((TextView)vToggleBtn_2.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_2.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_2.getChildAt(1)).setEnabled(false);
			}
			break;
		case 2:
			vToggleBtn_3.setVisibility(View.VISIBLE);
			((TextView)vToggleBtn_3.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vToggleBtn_3.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());
			
			((Button)vToggleBtn_3.getChildAt(1)).setOnClickListener(this);
			((Button)vToggleBtn_3.getChildAt(1)).setId(R.id.setting_toggle_button_3);
						
			_TGMap.put(MAP_KEY_ID, R.id.setting_toggle_button_3);
			_TGMap.put(MAP_KEY_INDEX, iposition);
			if (!mToggleList.contains(_TGMap))					
				mToggleList.add(_TGMap);

			if (enabled ==-1)
			{
				((TextView)vToggleBtn_3.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_3.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_3.getChildAt(1)).setEnabled(false);
			}
			break;
		case 3:
			vToggleBtn_4.setVisibility(View.VISIBLE);
			((TextView)vToggleBtn_4.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vToggleBtn_4.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());
			
			((Button)vToggleBtn_4.getChildAt(1)).setOnClickListener(this);
			((Button)vToggleBtn_4.getChildAt(1)).setId(R.id.setting_toggle_button_4);
					
			_TGMap.put(MAP_KEY_ID, R.id.setting_toggle_button_4);
			_TGMap.put(MAP_KEY_INDEX, iposition);
			if (!mToggleList.contains(_TGMap))					
				mToggleList.add(_TGMap);

			if (enabled == -1)
			{
				((TextView)vToggleBtn_4.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_4.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_4.getChildAt(1)).setEnabled(false);
			}
			break;
		case 4:
			vToggleBtn_5.setVisibility(View.VISIBLE);
			((TextView)vToggleBtn_5.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vToggleBtn_5.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());
			
			((Button)vToggleBtn_5.getChildAt(1)).setOnClickListener(this);
			((Button)vToggleBtn_5.getChildAt(1)).setId(R.id.setting_toggle_button_5);
						
			_TGMap.put(MAP_KEY_ID, R.id.setting_toggle_button_5);
			_TGMap.put(MAP_KEY_INDEX, iposition);
			if (!mToggleList.contains(_TGMap))					
				mToggleList.add(_TGMap);
			
			if (enabled == -1)
			{
				((TextView)vToggleBtn_5.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_5.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_5.getChildAt(1)).setEnabled(false);
			}
			break;
		case 5:
			vToggleBtn_6.setVisibility(View.VISIBLE);
			((TextView)vToggleBtn_6.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vToggleBtn_6.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());
			
			((Button)vToggleBtn_6.getChildAt(1)).setOnClickListener(this);
			((Button)vToggleBtn_6.getChildAt(1)).setId(R.id.setting_toggle_button_6);
						
			_TGMap.put(MAP_KEY_ID, R.id.setting_toggle_button_6);
			_TGMap.put(MAP_KEY_INDEX, iposition);
			if (!mToggleList.contains(_TGMap))					
				mToggleList.add(_TGMap);
			
			if (enabled == -1)
			{
				((TextView)vToggleBtn_6.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_6.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_6.getChildAt(1)).setEnabled(false);
			}
			break;
		case 6:
			vToggleBtn_7.setVisibility(View.VISIBLE);
			((TextView)vToggleBtn_7.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vToggleBtn_7.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());
			
			((Button)vToggleBtn_7.getChildAt(1)).setOnClickListener(this);
			((Button)vToggleBtn_7.getChildAt(1)).setId(R.id.setting_toggle_button_7);
						
			_TGMap.put(MAP_KEY_ID, R.id.setting_toggle_button_7);
			_TGMap.put(MAP_KEY_INDEX, iposition);
			if (!mToggleList.contains(_TGMap))					
				mToggleList.add(_TGMap);
			
			if (enabled == -1)
			{
				((TextView)vToggleBtn_7.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_7.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_7.getChildAt(1)).setEnabled(false);
			}
			break;
		case 7:
			vToggleBtn_8.setVisibility(View.VISIBLE);
			((TextView)vToggleBtn_8.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vToggleBtn_8.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());
			
			((Button)vToggleBtn_8.getChildAt(1)).setOnClickListener(this);
			((Button)vToggleBtn_8.getChildAt(1)).setId(R.id.setting_toggle_button_8);
						
			_TGMap.put(MAP_KEY_ID, R.id.setting_toggle_button_8);
			_TGMap.put(MAP_KEY_INDEX, iposition);
			if (!mToggleList.contains(_TGMap))					
				mToggleList.add(_TGMap);
			
			if (enabled == -1)
			{
				((TextView)vToggleBtn_8.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_8.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_8.getChildAt(1)).setEnabled(false);
			}
			break;
		case 8:
			vToggleBtn_9.setVisibility(View.VISIBLE);
			((TextView)vToggleBtn_9.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vToggleBtn_9.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());
			
			((Button)vToggleBtn_9.getChildAt(1)).setOnClickListener(this);
			((Button)vToggleBtn_9.getChildAt(1)).setId(R.id.setting_toggle_button_9);
						
			_TGMap.put(MAP_KEY_ID, R.id.setting_toggle_button_9);
			_TGMap.put(MAP_KEY_INDEX, iposition);
			if (!mToggleList.contains(_TGMap))					
				mToggleList.add(_TGMap);
			
			if (enabled == -1)
			{
				((TextView)vToggleBtn_9.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_9.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_9.getChildAt(1)).setEnabled(false);
			}
			break;
		case 9:
			vToggleBtn_10.setVisibility(View.VISIBLE);
			((TextView)vToggleBtn_10.getChildAt(0)).setText(mSubItemInfo.get(iposition).CurrPreference().GetTitle());
			((Button)vToggleBtn_10.getChildAt(1)).setText(mSubItemInfo.get(iposition).CurrPreference().GetEntry());
			
			((Button)vToggleBtn_10.getChildAt(1)).setOnClickListener(this);
			((Button)vToggleBtn_10.getChildAt(1)).setId(R.id.setting_toggle_button_10);
						
			_TGMap.put(MAP_KEY_ID, R.id.setting_toggle_button_10);
			_TGMap.put(MAP_KEY_INDEX, iposition);	
			if (!mToggleList.contains(_TGMap))					
				mToggleList.add(_TGMap);
			
			if (enabled == -1)
			{
				((TextView)vToggleBtn_10.getChildAt(0)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_10.getChildAt(1)).setAlpha(SETTING_MENU_DIMMED_ALPHA);
				((Button)vToggleBtn_10.getChildAt(1)).setEnabled(false);
			}
			break;  
		}
		// Unlike _InitDragDropView, the counter moves forward outside the switch.
		tPosition++;
	}

	public void _ReloadPreference()
	{
		CameraLog.d(TAG, "[MenuController] _ReloadPreference()");
		
		// Hands the reload to each sub item in list order. Does nothing before Initialize or after
		// Release.
		final int count = mSubItemInfo == null ? 0 : mSubItemInfo.size();
		
		for(int i=0; i<count; i++)
			mSubItemInfo.get(i)._ReloadPreference();
	}

	@Override
	protected void onFinishInflate()
	{
		// Only logs after the superclass runs. Views are looked up later, in _InitSettingsG.
		super.onFinishInflate();

		CameraLog.w(TAG, "[MenuController] SettingsGroup :: onFinishInflate()");

	}

	
	@Override
	public void setOrientation(int orientation)
	{
		// Acts only on a real change. The new orientation goes to the superclass, to every sub
		// item and to any open dialog, and is kept for dialogs opened later.
		if(iOrientation != orientation)
		{
			super.setOrientation(orientation);
			
			iOrientation = orientation;
			
			final int count = mSubItemInfo == null ? 0 : mSubItemInfo.size();
			for(int i=0; i<count; i++)
			{
				mSubItemInfo.get(i).SetOrientation(orientation);
			}
			
			if(mPopupDialog != null)
				mPopupDialog.SetOrientation(orientation);
			
			if(mRotateAlertDialog != null)
				mRotateAlertDialog.setOrientation(orientation);
		}
	}
		

	public void  onProgressChanged (SeekBar seekBar, int progress, boolean fromUser)
	{
		// Stores the progress as a decimal string, so EV values are entry positions from 0 to the
		// seek bar max. fromUser is not read, so progress set by code is stored and reported just
		// like a drag.
		if(iEV != -1)
		{
			mSubItemInfo.get(iEV).CurrPreference().SetValue(Integer.toString(progress));
			if (mListener != null)
			{
				mListener.OnChangedMenuItemValue(mSubItemInfo.get(iEV).CurrPreference().GetKey(), mSubItemInfo.get(iEV).CurrPreference().GetValue());
			}
		}
	}

	/**
	 * Only the progress callback is used; touch start and stop need no handling.
	 */
	public void 	onStartTrackingTouch (SeekBar seekBar){}
	public void 	onStopTrackingTouch (SeekBar seekBar){}

	public void OnDialogDismissed()
	{
		// Called when a PopupDialog goes away without a value change. It clears the click
		// position, restores the alpha and releases the dialog.
		_SetCurrPosition(-1);

		setAlpha(SETTING_DEFAULT_ALPHA);
		
		if (mPopupDialog!=null)
		{
			mPopupDialog.Release();
			mPopupDialog = null;
		}
	}

	public void OnButtonClicked()
	{
		// The dialog's button leads to the same browser activity as the storage button without
		// setting-menu storage support.
		_GotoBrowser();
	}
	
	
	public boolean OnSwitchChanged(Switcher source, boolean onOff) 
	{
		// On means advanced and off means normal. Returning true accepts the switch change in
		// every case.
		bModeSwitch = onOff;
		if (bModeSwitch)
		{
			_SetAdvancedSetting();
		}
		else
		{
			_SetNormalSetting();
		}

		CameraLog.d(TAG, "onOff :: " + onOff);
		
		return true;
	}
	
	public void OnDialogHelpMoreTips(int page)
	{
		// Closes the popup before asking for the tips page, so both calls go to the same listener
		// in that order.
		if(mListener != null)
		{
			mListener.OnClosePopUp();
			mListener.OnShowCameraMoreTips(page);
		}
	}
	
	public void	Release()
	{
		CameraLog.d(TAG, "[MenuContainer] :: SettingsGroup :: Release()");

		
		// Release order: the dialog first, then the button lists, the slot maps and the sub items.
		// The views and flags are cleared last, so Initialize must run again before the popup is
		// used.
		if (mPopupDialog != null)
		{
			mPopupDialog.Release();
			mPopupDialog = null;
		}

		if (mButtonListMap!=null)
		{
			// Each ButtonList is released before the map is cleared and dropped.
			for (int i=0; i<mButtonListMap.size(); i++)
			{
				((ButtonList)mButtonListMap.valueAt(i)).Release();
			}
			mButtonListMap.clear();
			mButtonListMap = null;
		}
		
		if (mDragnDropList != null)
		{
			for (int i=0; i<mDragnDropList.size(); i++){
				mDragnDropList.get(i).clear();
			}		
			mDragnDropList.clear();
			mDragnDropList = null;
		}	
		
		if (mToggleList != null)
		{
			for (int i=0; i<mToggleList.size(); i++){
				mToggleList.get(i).clear();
			}		
			mToggleList.clear();
			mToggleList = null;
		}	


		// Each sub item closes its popup and has its listener set to null before the list is
		// cleared.
		if (mSubItemInfo != null)
		{
			for (int i=0; i<mSubItemInfo.size(); i++)
			{
				mSubItemInfo.get(i)._CloseSubPopup();
				mSubItemInfo.get(i).SetItemChangedListener(null);
			}
			mSubItemInfo.clear();
			mSubItemInfo = null;
		}

		mPreferenceGroup = null;

		mListener = null;

		// Unbinds the drawables of this view tree, which Util.UnBindDrawables is given as the
		// root.
		Util.UnBindDrawables(this);
		
		if( mRotateAlertDialog != null )
			mRotateAlertDialog = null;

		// Index fields and slot counters go back to their starting values, so _InitItemValidNum
		// and the slot placement start fresh on the next Initialize.
		iCurrPosition 	= -1;
		iMainView 		= -1;
			
		// Resolution
		iCollectType 	= -1;
		iPictureSize 	= -1;
		iVideoSize	 	= -1;
		// Timer
		iTimerShot 		= -1;
		// EV
		iEV 			= -1;
		// WB
		iWB 			= -1;
		// ISO
		iISO 			= -1;
		// drag and drop item
		iPhotoMetry		= -1;
		iGrid			= -1;
		iGotoViewer		= -1;
		iFocusOper		= -1;
		iVolumeKey		= -1;
		iBottomBar		= -1;
		iFocusMode		= -1;
		iQuality		= -1;
		iAntiBanding	= -1;
		iLowLight		= -1;
		// Toggle
		iContShot		= -1;
		iMirror		= -1;
		iGPSInfo	= -1;
		iVoiceRecord	= -1;
		iShutterSound	= -1;
		iAntiShake		= -1;	
		iReset				= -1;
		iStorageLocation		= -1;
		iPictureFormat = -1;
		iOIS = -1;

		// Set drag and drop postion 
		dPosition = 0;
		// Set toggle position
		tPosition = 0;		

		iOrientation = -1;
		bModeSwitch = false;
	
		IsPhoto					= false;
		IsPanorama				= false;
		IsTimeLapse				= false;
		IsRemote				= false;
		IsEffects				= false;
		IsDual					= false;
		IsHDR						= false;
		IsText					= false;
		IsBestFace 				= false;
		IsLowLightShot 			= false;
		IsMultiEffect			= false;
		IsPhotoCaptureIntent	= false;
		IsVideoCaptureIntent	= false; 
		IsGetContentsAll		= false ;
		hasExtraVideoQuility	= false;
		IsMMSVideoCaptureIntent = false;
	
		sCurrentItem = null;

		// Drops every cached view reference; _InitSettingsG looks them up again on the next
		// Initialize.
		vgMenuSettingG 			= null;

		vDrapDrop_1	= null;
		vDrapDrop_2 = null;
		vDrapDrop_3 = null;
		vDrapDrop_4 = null;
		vDrapDrop_5 = null;
		vDrapDrop_6 = null;
		vDrapDrop_7 = null;
		vDrapDrop_8 = null;
		vDrapDrop_9 = null;
		vDrapDrop_10 = null;
		vDrapDrop_11	= null;
		vDrapDrop_12 = null;
		
		vDragDropGroup_1 	= null;
		vDragDropGroup_2 	= null;
		vDragDropGroup_3 	= null;
		vDragDropGroup_4 	= null;
		
		vToggleBtn_1 	= null;
		vToggleBtn_2 	= null;
		vToggleBtn_3 	= null;
		vToggleBtn_4 	= null;
		vToggleBtn_5 	= null;
		vToggleBtn_6 	= null;
		vToggleBtn_7 	= null;
		vToggleBtn_8 	= null;
		vToggleBtn_9 	= null;
		vToggleBtn_10 	= null;
		
		vToggleGroup_1 	= null;
		vToggleGroup_2 	= null;
		vToggleGroup_3 	= null;
		vToggleGroup_4 	= null;
		vToggleGroup_5 	= null;

		vMainview			 	= null;
		vHelp						= null;
		vMenuPopUpClose 		= null;
		vResolution 			= null;
		vSettingSizeTitle 	= null; 
		vPictureImg 			= null;
		vPictureSize			= null;
		vVideoImg 				= null;
		vVideoSize				= null;
		vTimerLayout			= null;
		vTimerShot 			= null;
		vTimerTitle				= null;
		vEVLayout				= null;
		vEV 						= null;
		vEVTitle				= null;
		vWBLayout				= null;
		vWB 						= null;
		vWBTitle						= null;
		vISOLayout				= null;
		vISO 				= null;
		vISOTitle				= null;
		vEtc					= null;
		vEtcNor					= null;
		vReset 				= null;
		vStorageLocation	= null;
		tStoragePath = null;
		vGeoTagNor		= null;
		vSwitchLayout		= null;
	}

	/**
	 * Callbacks to the owner of this popup. Value changes come from dialogs, the seek bar,
	 * toggles, the mode switch and the reset routine; close requests come from the close button
	 * and the help tips; reset and reload requests come from the reset dialog and the mode switch.
	 */
	public interface Listener
	{
		/**
		 * Receives each changed key and its new value as strings, as they are stored in the
		 * preference.
		 */
		void OnChangedMenuItemValue(String key, String value);

		/**
		 * Asked to close the whole popup, from the close button or before the camera tips are
		 * shown.
		 */
		void OnClosePopUp();

		/**
		 * Called after the reset dialog is confirmed when a full configuration reset is supported;
		 * this popup then resets nothing itself.
		 */
		void OnConfigReset();

		/**
		 * Called after the collect type changes, since the set of controls depends on it.
		 */
		void OnReloadSettingPopup();

		/**
		 * Receives the page number given to OnDialogHelpMoreTips, after OnClosePopUp.
		 */
		void OnShowCameraMoreTips(int page);
	}

}
