/*
 * Shows a popup of camera modes, as a list or as a grid, next to a panel of options for the
 * highlighted mode, and records which mode and option the user picks. Initialize builds one
 * SubItemInfoClass per found preference key into a single list that backs both the list adapter
 * and the grid adapter. It then looks up views and fills the option panel from the highlighted
 * mode's HelpInsertListPreference entries. Taps update the pending pair sCurrentKey/sCurrentValue,
 * and _ChangeModeGItem commits that pair through _WritePreferenceValue. In list style,
 * _ActOnBackPressed instead restores the mode value captured on entry, and Release drops the
 * references and listeners.
 */
package com.almero.app.vegacamera.menu.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.AbstractPopupList;
import com.almero.app.vegacamera.menu.adapter.MenuArrayAdapter;
import com.almero.app.vegacamera.menu.data.SubItemInfoClass;
import com.almero.app.vegacamera.preference.HelpInsertListPreference;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.preference.PreferenceGroup;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This view is the click listener for its own buttons and option items, the item-click listener
 * for both the list and the grid, and the callback target of each sub item; the inherited
 * mSettingList and mPopUpGrid are cast to ListView and GridView, so the layout must supply those
 * view types.
 */
public class ModesGroup extends AbstractPopupList implements View.OnClickListener, AdapterView.OnItemClickListener, SubItemInfoClass.Listener
{
	private static final String TAG = "ModesGroup";
	/**
	 * Alpha for the whole popup; _SetEnabled drops it to 0.2 while a sub item's grid popup is
	 * shown and returns it to 1.0 when sub popups are closed.
	 */
	private static final float DEFAULT_ALPHA = 1.0F;
	private static final float DIMMED_ALPHA = 0.2F;
	
	/**
	 * Keys of the per-option maps built by _ListGetData: id holds the entry index and later
	 * becomes the option view's id, image and set_image hold the normal and selected icons, and
	 * text and value hold the entry label and value.
	 */
	private static final String MAP_KEY_ID = "id";
	private static final String MAP_KEY_IMAGE = "image";
	private static final String MAP_KEY_SET_IMAGE = "set_image";
	private static final String MAP_KEY_TEXT = "text";
	private static final String MAP_KEY_VALUE = "value";
	
	/**
	 * Compared with HelpInsertListPreference.GetListStyle() to choose between a horizontally
	 * scrolling icon row and a row of equal-width buttons.
	 */
	private static final String LIST_STYLE_SCROLL = "scroll_style";
	private static final String LIST_STYLE_TEXT = "text_style";

	/**
	 * View ids matched in onClick; option item views are matched by the entry index stored under
	 * MAP_KEY_ID instead.
	 */
	private static final int LAYOUT_ID_HELP_INSERT_POPUP = R.id.help_insert_popup_l;
	private static final int ID_MENU_POPUP_CLOSE = R.id.menu_popup_close;
	private static final int ID_GOTO_DEFAULT = R.id.goto_default_g;
	private static final int ID_SELECT_TYPE = R.id.select_type_g;

	private static final int LAYOUT_ID_HSCROLL_LIST = R.layout.menu_popup_help_insert_hscroll_list_item;
	private static final int ID_LAYOUT_HSCROLL_VIEW = R.id.help_insert_scroll_item_l;
	private static final int ID_HSCROLL_ITEM_ICON = R.id.help_insert_scroll_item_icon;
	private static final int ID_HSCROLL_ITEM_TITLE = R.id.help_insert_scroll_item_title;
	private static final int ID_HSCROLL_ITEM_SELECTED = R.id.help_insert_scroll_item_selected;

	private static final int LAYOUT_ID_BUTTON_LIST = R.layout.menu_popup_help_insert_button_list_item;
	private static final int ID_LAYOUT_BUTTON_VIEW = R.id.help_insert_button_item_l;
	private static final int ID_BUTTON_ITEM_ICON = R.id.help_insert_button_item_icon;
	private static final int ID_BUTTON_ITEM_TITLE = R.id.help_insert_button_item_title;

	/**
	 * Two adapters over the same mSubItemInfo list, so list and grid show the same modes and their
	 * selected positions are set together.
	 */
	private MenuArrayAdapter mAdapter = null;
	private MenuArrayAdapter mGridAdapter = null;

	private PreferenceGroup mPreferenceGroup = null;
	/**
	 * Top and bottom of the menu item that opened the popup, set by SetItemRect and used to center
	 * the arrow.
	 */
	private int	iItemTop = -1;
	private int	iItemBottom = -1;
	/**
	 * Index into mSubItemInfo of the highlighted mode, or -1 for none; iEnterPosition keeps the
	 * index found by Initialize so a list/grid switch can return to it.
	 */
	private int iCurrPosition = -1;
	private int	iEnterPosition = -1;
	private int iOrientation = -1;
	/**
	 * Largest horizontal scroll offset of the option row, measured once after layout; it stays -1
	 * until then.
	 */
	private int iMaxScrollx = -1;
	
	/**
	 * Popup style, "list" or "grid", read from pref_modes_menu_type and flipped by
	 * _ChangeMenuPopUpType.
	 */
	private String sMenuPopUpType = null;
	/**
	 * Mode key and value in effect when the popup opened; the back key and _OnSingleTapUp return
	 * to them.
	 */
	private String sEnterKey = null;
	private String sEnterValue = null;
	/**
	 * Pending mode key and value chosen in the popup; _ChangeModeGItem compares sCurrentKey with
	 * sEnterKey to decide what to commit.
	 */
	private String sCurrentKey = null;
	private String sCurrentValue = null;
	
	private ArrayList<SubItemInfoClass>	mSubItemInfo = null;
	/**
	 * One map per option of the highlighted mode, in entry order, with the first entry removed by
	 * _AddListView.
	 */
	private ArrayList<HashMap<String, Object>> mListItem = null;

	private ModesGroup.Listener mListener = null;

	private ViewGroup vgPopUpGridType = null;
	private ViewGroup rlPopUpGrid = null;
	private ViewGroup vgControlBar = null;
	private ViewGroup rlControlBarTitle = null;
	private ViewGroup rlGotoDefault = null;
	private View vGotoDefault = null;
	private ViewGroup vgPopUpListType = null;
	private View ivPopUpArrow = null;
	private View vMenuPopUpClose = null;
	private ViewGroup rlSelectType = null;
	private View vSelectType = null;
	private View ivSelectType = null;
	private View tvSelectType = null;
	private View ivTips = null;
	private View tvPrefixTitle = null;
	private View tvTips = null;
	private View ivSeperatorLine = null;
	private View ivArrowLeft = null;
	private View ivArrowRight = null;
	private ViewGroup rlHelpInsertListPopUp = null;
	private ViewGroup vgHelpInsertPopUp = null;
	private ViewGroup vgScrollListView = null;
	private ViewGroup vgScrollListItemView = null;
	private HorizontalScrollView hsvScroll = null;
	private ViewGroup vgButtonListView = null;
	private ViewGroup vgButtonListItemView = null;

	/**
	 * Callbacks to the popup's owner; every call site in this view checks for a null listener
	 * first.
	 */
	public interface Listener {
		/**
		 * Called by _WritePreferenceValue with pref_mode_group and the mode key just written.
		 */
		public void OnUpdateGroupTitle( String grpKey, String grpVal);
		public void OnClosePopUp();
		/**
		 * Called by _ChangeModeGItem when the committed mode differs from the one on entry;
		 * OnModeMenuSubItemChanged is used instead when the same mode with sub-options is
		 * committed again.
		 */
		public void OnChangedMenuItemValue(String key, String value);
		public void OnModeMenuSubItemChanged( String key, String value);
	}

	public ModesGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void SetItemChangedListener(ModesGroup.Listener listener)
	{
		mListener = listener;
	}
	
	/**
	 * Only top and bottom are kept. _InitLayout reads them once, when it first finds the arrow
	 * view, so this must be called before the first Initialize for the arrow to line up.
	 */
	public void SetItemRect(int l, int t, int r, int b)
	{
		iItemTop = t;
		iItemBottom = b;
	}
	
	/**
	 * Builds the mode items from subItemID, skipping ids the group does not have, sets up both
	 * adapters, then runs the fixed sequence below. The mode key stored under pref_mode_group must
	 * match one of the found items, because the later steps index mSubItemInfo with iCurrPosition.
	 */
	public void Initialize(PreferenceGroup preference, String[] subItemID)
	{
		mPreferenceGroup = preference;
		
		sMenuPopUpType = mPreferenceGroup.GetSharedPreferences().getString("pref_modes_menu_type", 
				getContext().getString(R.string.pref_modes_menu_type_default));
		CameraLog.w(TAG, "[MenuController] modes menu type is " + sMenuPopUpType);
		
		sEnterKey = mPreferenceGroup.GetSharedPreferences().getString("pref_mode_group", getContext().getString(R.string.pref_mode_group_default));
		sEnterValue = mPreferenceGroup.FindPreference(sEnterKey).GetValue();
		sCurrentKey = sEnterKey;
		
		if ( mSubItemInfo == null ) {
			mSubItemInfo = new ArrayList<SubItemInfoClass>();
		}
		
		// iIdx counts only preferences that were found, so it follows positions in mSubItemInfo;
		// for ids a, b, c where b is missing and c is current, c gets position 1.
		for ( int i = 0, iIdx = -1; i < subItemID.length; i++ ) {
			ListPreference pref = preference.FindPreference(subItemID[i]);
			if( pref != null ) {
				SubItemInfoClass _Ins = new SubItemInfoClass(getContext(), pref);
				if( !mSubItemInfo.contains(_Ins)){
					mSubItemInfo.add(_Ins);
				}
				
				iIdx++;
				if(pref.GetKey().equals(sCurrentKey)){
					iCurrPosition = iIdx;
					CameraLog.e(TAG, "current index = "+iCurrPosition);
				}
			}
		}
		
		// Remembered so _ChangeMenuPopUpType can return the highlight to the mode that was active
		// on entry.
		iEnterPosition = iCurrPosition;
		
		int iCount = mSubItemInfo.size();		
		for ( int i = 0; i < iCount; i++ ) {
			// Each item reports back to this view through SubItemInfoClass.Listener.
			mSubItemInfo.get(i).SetItemChangedListener(this);
			mSubItemInfo.get(i).SetUnchangeTitleImage(true);
			mSubItemInfo.get(i).SetUsedTypeIcon(true);
		}
		
		if ( mAdapter == null ) {
			mAdapter = new MenuArrayAdapter(getContext(), R.layout.menu_popup_modes_group_item_row, mSubItemInfo);
		}
		
		((ListView)mSettingList).setAdapter(mAdapter);
		((ListView)mSettingList).setOnItemClickListener(this);
		((ListView)mSettingList).setDivider(null);
		((ListView)mSettingList).setSelector(R.drawable.menu_popup_list_view_selector);
		((ListView)mSettingList).setSoundEffectsEnabled(false);
		((ListView)mSettingList).setSelection(iCurrPosition);
		mAdapter.SetSelectedPosition(iCurrPosition);
		
		if ( mGridAdapter == null ) {
			mGridAdapter = new MenuArrayAdapter(getContext(), R.layout.menu_popup_modes_group_grid_item_row, mSubItemInfo);
		}
		
		((GridView)mPopUpGrid).setAdapter(mGridAdapter);
		((GridView)mPopUpGrid).setOnItemClickListener(this);
		((GridView)mPopUpGrid).setSoundEffectsEnabled(false);
		mGridAdapter.SetMetaphorDisp(true);
		mGridAdapter.SetSelectedPosition(iCurrPosition);
		mGridAdapter.SetSelectedRes(R.drawable.camera_mode_grid_tips_thumb_sel);
		
		// _UpdateModeGroupValue runs first so every other mode is back at its default before the
		// panel reads values; _InitLayout must precede the rest because they use the views it
		// finds, and _ListGetData must precede _AddListView, which removes the first map from
		// mListItem.
		_UpdateModeGroupValue();
		_InitLayout();
		_SetPopUpType();
		_ListGetData();
		_SetListViewStyle();
		_AddListView();
		_InitHelpInsertItem();
	}
	
	/**
	 * Looks up each view only while its field is null, so repeated calls keep the views already
	 * found and only reapply the visibility choice at the end.
	 */
	private void _InitLayout() {
		if( ivPopUpArrow == null ) {
			ivPopUpArrow = findViewById(R.id.menu_arrow);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			int _ArrowWH = (int)getResources().getDimension(R.dimen.menu_popup_arrow_height);
			// Centers the arrow on the opening item: with top 100, bottom 180 and an arrow 40
			// high, the margin is 100 + (80 - 40) / 2 = 120.
			params.topMargin = iItemTop + ((iItemBottom - iItemTop - _ArrowWH) / 2);
			ivPopUpArrow.setLayoutParams(params);
		}
		
		if( vMenuPopUpClose == null ) {
			vMenuPopUpClose = findViewById(R.id.menu_popup_close);
			vMenuPopUpClose.setOnClickListener(this);
			vMenuPopUpClose.setSoundEffectsEnabled(false);
		}
		
		if( vgControlBar == null ) {
			vgControlBar = (RelativeLayout)findViewById(R.id.modes_g_control_bar);
		}
		
		if( rlControlBarTitle == null ) {
			rlControlBarTitle = (RotateLayout)findViewById(R.id.control_bar_title_rotate_l);
		}
		
		if( rlGotoDefault == null ) {
			rlGotoDefault = (RotateLayout)findViewById(R.id.goto_default_rotate_l);
		}
		
		if( vGotoDefault == null ) {
			vGotoDefault = findViewById(R.id.goto_default_g);
			vGotoDefault.setOnClickListener(this);
			vGotoDefault.setSoundEffectsEnabled(false);
		}
		
		if( rlSelectType == null ) {
			rlSelectType = (RotateLayout)findViewById(R.id.select_type_rotate_l);
		}
		
		if( vSelectType == null ) {
			vSelectType = findViewById(R.id.select_type_g);
			vSelectType.setOnClickListener(this);
			vSelectType.setSoundEffectsEnabled(false);
		}
		
		if( rlPopUpGrid == null ) {
			rlPopUpGrid = (RotateLayout)findViewById(R.id.popup_grid_l);
		}
		
		if( vgPopUpGridType == null ) {
			vgPopUpGridType = (ViewGroup)findViewById(R.id.popup_grid_type);
		}
		
		if( vgPopUpListType == null ) {
			vgPopUpListType = (ViewGroup)findViewById(R.id.popup_list_type);
		}
		
		if( rlHelpInsertListPopUp == null ) {
			rlHelpInsertListPopUp = (RotateLayout)findViewById(R.id.help_insert_list_popup);
		}
		
		if( vgHelpInsertPopUp == null ) {
			vgHelpInsertPopUp = (ViewGroup)findViewById(R.id.help_insert_popup_l);
			vgHelpInsertPopUp.setOnClickListener(this);
		}
		
		if( vgScrollListView == null ) {
			vgScrollListView = (ViewGroup)findViewById(R.id.help_insert_scroll_list_view);
		}
		
		if( vgScrollListItemView == null ) {
			vgScrollListItemView = (ViewGroup)findViewById(R.id.help_insert_scroll_list_item_view);
		}
		
		if( vgButtonListView == null ) {
			vgButtonListView = (ViewGroup)findViewById(R.id.help_insert_button_list_view);
		}
		
		if( vgButtonListItemView == null ) {
			vgButtonListItemView = (ViewGroup)findViewById(R.id.help_insert_button_list_item_view);
		}
		
		if( tvPrefixTitle == null ) {
			tvPrefixTitle = (TextView)findViewById(R.id.prefix_title);
		}
		
		if( ivTips == null ) {
			ivTips = (ImageView)findViewById(R.id.help_tip_image);
		}
		
		if( tvTips == null ) {
			tvTips = (TextView)findViewById(R.id.help_tip_text);
		}
		
		if( ivSeperatorLine == null ) {
			ivSeperatorLine = findViewById(R.id.help_insert_scroll_list_separator_line);
		}
		
		if( ivArrowLeft == null ) {
			ivArrowLeft = findViewById(R.id.help_insert_scroll_list_arrow_left);
		}
		
		if( ivArrowRight == null ) {
			ivArrowRight = findViewById(R.id.help_insert_scroll_list_arrow_right);
		}
		
		if( hsvScroll == null ) {
			hsvScroll = (HorizontalScrollView)findViewById(R.id.help_insert_h_scroll_v);
		}
		
		// With grid support the standalone close button is hidden and the control bar kept;
		// without it the control bar is hidden.
		if (CameraFeatures.IsSupportedModeMenuGridType()) {
			vMenuPopUpClose.setVisibility(View.GONE);
		} else {
			vgControlBar.setVisibility(View.GONE);		
		}
	}
	
	/**
	 * Shows the container for the current style and labels the switch button with the other style,
	 * so in list style it offers grid. Without grid support the switch button and grid container
	 * are hidden and the list container is left as it is. A type other than list or grid changes
	 * neither container.
	 */
	private void _SetPopUpType() {
		if (CameraFeatures.IsSupportedModeMenuGridType()) {
			vSelectType.setVisibility(View.VISIBLE);
			
			if( ivSelectType == null ) {
				ivSelectType = (ImageView)findViewById(R.id.select_type_icon);
			}
			
			if( tvSelectType == null ) {
				tvSelectType = (TextView)findViewById(R.id.select_type_title);
			}
			
			if (sMenuPopUpType.equals("list")) {
				vgPopUpListType.setVisibility(View.VISIBLE);
				vgPopUpGridType.setVisibility(View.GONE);
				((ImageView)ivSelectType).setImageResource(R.drawable.camera_mode_icon_grid_default);
				((TextView)tvSelectType).setText(getResources().getString(R.string.modes_menu_type_grid));
				
			} else if (sMenuPopUpType.equals("grid")) {
				vgPopUpListType.setVisibility(View.GONE);
				vgPopUpGridType.setVisibility(View.VISIBLE);
				((ImageView)ivSelectType).setImageResource(R.drawable.camera_mode_icon_list_default);
				((TextView)tvSelectType).setText(getResources().getString(R.string.modes_menu_type_list));
			}
		} else {
			vSelectType.setVisibility(View.GONE);
			vgPopUpGridType.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Enabling shows the scroll view, hides the left arrow at the start position and installs a
	 * layout listener and a touch listener; disabling hides the view and clears the touch
	 * listener.
	 */
	private void _HScrollViewInit(boolean enable) {
		if (enable) {
			hsvScroll.setVisibility(View.VISIBLE);
			if ( hsvScroll.getScrollX() == 0) {
				ivArrowLeft.setVisibility(View.INVISIBLE);
			}
			
			ViewTreeObserver vto = hsvScroll.getViewTreeObserver(); 
			vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener ()
		       { @Override
		       public void onGlobalLayout()
		        {
		    	   // Removed on its first callback so the maximum offset is measured once; with
		    	   // content 900 wide in a view 600 wide, iMaxScrollx becomes 300.
		    	   hsvScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		    	   iMaxScrollx = hsvScroll.getChildAt(0).getMeasuredWidth()-hsvScroll.getWidth();
		        }} );
			
			hsvScroll.setOnTouchListener (new View.OnTouchListener()
			 {
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// The left arrow shows once scrolled away from 0 and the right arrow while
					// below iMaxScrollx; each is hidden at its own end. Before the layout callback
					// iMaxScrollx is -1, so only the left-arrow branch can run.
					if (hsvScroll.getScrollX() > 0) {
						ivArrowLeft.setVisibility(View.VISIBLE);
						if (hsvScroll.getScrollX() == iMaxScrollx)
							ivArrowRight.setVisibility(View.INVISIBLE);
					}
					
					if (hsvScroll.getScrollX() < iMaxScrollx) {
						ivArrowRight.setVisibility(View.VISIBLE);
						if (hsvScroll.getScrollX() == 0)
							ivArrowLeft.setVisibility(View.INVISIBLE);
					}
					// Returning false lets the scroll view still receive the touch and scroll.
					return false;
				}
			 });
		} else {
			hsvScroll.setVisibility(View.GONE);
			
			ViewTreeObserver vto = hsvScroll.getViewTreeObserver();
			vto.addOnGlobalLayoutListener (null);
			
			hsvScroll.setOnTouchListener (null);
		}
	}
	
	/**
	 * Position of the highlighted mode's stored value among its entry values, used to pick the
	 * matching per-value help image or text.
	 */
	private int _GetCurrentIndex() {
		ListPreference pref = _GetPreference(iCurrPosition);
		int index = pref.FindIndexOfValue(pref.GetValue());
		return index;
	}
	
	/**
	 * Callers need a valid position, since ArrayList.get throws for -1 or any index past the end.
	 */
	private ListPreference _GetPreference(int positon) {
		ListPreference pref = mSubItemInfo.get(positon).CurrPreference();
		return pref;
	}
	
	/**
	 * Returns a drawable id for the help tip, or -1 for none. A per-value array wins and is
	 * indexed by the stored value's position; otherwise the single id is used unless it is 0. A
	 * preference that is not a HelpInsertListPreference yields -1.
	 */
	private int _GetHelpTipImage() {
		int index = -1;
		
		ListPreference pref = _GetPreference(iCurrPosition);
		if (pref instanceof HelpInsertListPreference) {
			int[] helpBgs = ((HelpInsertListPreference)pref).GetHelpBgIds();
			if (helpBgs != null) {
				index = helpBgs[_GetCurrentIndex()];
			} else {
				int helpBg = ((HelpInsertListPreference)pref).GetHelpBgId();
				if (helpBg != 0) index = helpBg;
			}
		}
		
		return index;
	}
	
	/**
	 * Makes the same choice as _GetHelpTipImage for the text, returning null when the preference
	 * offers none.
	 */
	private String _GetHelpTip() {
		String text = null;
		
		ListPreference pref = _GetPreference(iCurrPosition);
		if (pref instanceof HelpInsertListPreference) {
			String[] helpTexts = ((HelpInsertListPreference)pref).GetHelpTips();
			if (helpTexts != null) {
				text = helpTexts[_GetCurrentIndex()];
			} else {
				text = ((HelpInsertListPreference)pref).GetHelpTip();
			}
		}
		
		return text;
	}
	
	/**
	 * Refreshes the panel title and tip for the highlighted mode; it runs after each change of
	 * mode or option so the tip follows the selected value.
	 */
	private void _InitHelpInsertItem() {
		rlHelpInsertListPopUp.setVisibility(View.VISIBLE);
		
		// Set title
		((TextView)tvPrefixTitle).setText(_GetPreference(iCurrPosition).GetTitle());
		
		// Set tips
		if(_GetHelpTipImage() != -1)
			((ImageView)ivTips).setImageResource(_GetHelpTipImage());
		else
			((ImageView)ivTips).setImageResource(-1);
		
		if(_GetHelpTip() != null)
			((TextView)tvTips).setText(_GetHelpTip());
		else
			((TextView)tvTips).setText(null);
	}
	
	/**
	 * Sets the first sub item to its entry at index 1, makes that item the highlighted and pending
	 * mode, and moves the list and grid selections to position 0.
	 */
	private void _SetNormalMode() {

		_GetPreference(0).SetValueIndex(1);

		iCurrPosition = 0;
		sCurrentKey = _GetPreference(iCurrPosition).GetKey();
		sCurrentValue = _GetPreference(iCurrPosition).GetValue();
		mAdapter.SetSelectedPosition(iCurrPosition);
		((ListView)mSettingList).setSelection(iCurrPosition);
		mGridAdapter.SetSelectedPosition(iCurrPosition);
	}
	
	/**
	 * Keeps at most one mode away from its default. The sub item whose key equals sCurrentKey
	 * keeps its value and supplies sCurrentValue, and each other sub item is set back to its
	 * default. When the key is pref_mode_normal, _SetNormalMode first moves the pending mode to
	 * the first sub item.
	 */
	private void _UpdateModeGroupValue() {
		ListPreference pref;
		int _iSubCount = mSubItemInfo == null ? 0 : mSubItemInfo.size();
		
		CameraLog.e(TAG, "[MenuController] sCurrentKey = "+sCurrentKey);
		if(sCurrentKey.equals("pref_mode_normal")){
			_SetNormalMode();
		}
		
		for( int i = 0; i < _iSubCount; i++) {
			pref = _GetPreference(i);
			
			if(sCurrentKey.equals(pref.GetKey())){
				if(pref != null) {
					// Stores the current mode's value as it is, while the loop resets the others.
					pref.SetValue(pref.GetValue());
					sCurrentValue = _GetPreference(i).GetValue();
				}
				
			} else {
				if(pref!=null)
				pref.SetValue(pref.GetDefaultValue());
			}
		}
	}
	
	/**
	 * Commits a mode: stores the value under the mode key and the key under pref_mode_group, tells
	 * the listener to update the group title, makes it the pending pair, then resets the other
	 * modes through _UpdateModeGroupValue.
	 */
	private void _WritePreferenceValue(String key, String value) {
		CameraLog.d(TAG, "[MenuController] _WritePreferenceValue() key = "+key+", value = "+value);
		mPreferenceGroup.FindPreference(key).SetValue(value);
		mPreferenceGroup.FindPreference("pref_mode_group").SetValue(key);
		if( mListener != null ) {
			mListener.OnUpdateGroupTitle("pref_mode_group", key);
		}
		
		sCurrentKey = key;
		sCurrentValue = value;
		
		_UpdateModeGroupValue();
	}
	
	/**
	 * Handles a tap on a mode in either the list or the grid, and both adapters highlight the
	 * tapped position at once. A changed position rebuilds the option panel for the tapped mode.
	 * In grid style, a current mode with sub-options also triggers the rebuild. In grid style that
	 * mode's grid popup then opens with this view dimmed, or the popup closes for a mode without
	 * sub-options.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		CameraLog.i(TAG, "[MenuController] onItemClick(), position = " + position + ", iCurrPosition = "+iCurrPosition);
		mAdapter.SetSelectedPosition(position);
		mGridAdapter.SetSelectedPosition(position);
		
		if (CameraFeatures.IsSupportedModeMenuGridType()) {
			// The sub-option test here reads the mode that was pending before this tap, so in grid
			// style a tap while such a mode is pending acts even on the same position.
			if((sMenuPopUpType.equals("grid") 
					&& (sCurrentKey.equals("pref_mode_intelligent") || sCurrentKey.equals("pref_mode_text")
							|| sCurrentKey.equals("pref_mode_video_timelapse")	|| sCurrentKey.equals("pref_mode_video_slowmotion")
							|| sCurrentKey.equals("pref_mode_face_effect"))) || (iCurrPosition != position)) {
				CameraLog.i(TAG, "[MenuController] act onItemClick()");
				
				// Rebuild order matters: old maps are dropped and refilled for the new mode, its
				// list style applied, old item views unbound, then new item views added and the
				// help panel refreshed. _AddListView also sets sCurrentKey to the tapped mode,
				// which the grid check below reads.
				iCurrPosition = position;
				_ListClearData();
				_ListGetData();
				_SetListViewStyle();
				_RemoveAllListView();
				
				_AddListView();
				_InitHelpInsertItem();
				
				if(sMenuPopUpType.equals("grid")) {
					// Close the submenu
					_CloseSubPopup();
					
					if(sCurrentKey.equals("pref_mode_intelligent") || sCurrentKey.equals("pref_mode_text")
							|| sCurrentKey.equals("pref_mode_video_timelapse")
							|| sCurrentKey.equals("pref_mode_video_slowmotion")
							|| sCurrentKey.equals("pref_mode_face_effect")) {
						
						_SetEnabled(false);
						mSubItemInfo.get(position).ShowGridPopup(getRootView());			
					} else {
						if(mListener != null)
							mListener.OnClosePopUp();
					}
				}
			}
		} else {
			// Without grid support only a change of position rebuilds the option panel.
			if(iCurrPosition != position) {
				CameraLog.i(TAG, "[MenuController] act onItemClick()");
				
				iCurrPosition = position;

				_ListClearData();
				_ListGetData();
				_SetListViewStyle();
				_RemoveAllListView();
				
				_AddListView();
				_InitHelpInsertItem();
			}
		}
	}
	
	/**
	 * Called by a sub item when its value changes; only in grid style is the pair recorded as
	 * pending and the popup closed, while list style ignores the call.
	 */
	@Override
	public void OnChangedMenuItemValue(String key, String value) {
		CameraLog.d(TAG, "[MenuController] SubItemInfoClass.OnChangedMenuItemValue() key = "+key+", value = "+value);
		if(CameraFeatures.IsSupportedModeMenuGridType()){
			if(sMenuPopUpType.equals("grid")){
				sCurrentKey = key;
				sCurrentValue = value;
				
				if(mListener != null)
					mListener.OnClosePopUp();
			}
		}
	}

	@Override
	public void OnUpdateSubItemInfo() {
		
	}

	/**
	 * A sub item asks for the whole popup to close; the request is passed on only in grid style
	 * and with a listener set.
	 */
	@Override
	public void OnPrivateColosePopUp() {
		if(CameraFeatures.IsSupportedModeMenuGridType() && sMenuPopUpType.equals("grid") && mListener != null) {
			mListener.OnClosePopUp();
		}
	}
	
	/**
	 * Takes alternating key and value arguments and passes each value to every sub item whose
	 * preference key matches. An odd count throws ArrayIndexOutOfBoundsException when the last key
	 * has no value. For ("a", "x", "b", "y"), item a gets x and item b gets y.
	 */
	public void OverrideItems(String... keyvalues) {
		CameraLog.d(TAG, "[MenuController] OverrideItems()");
		ListPreference pref;
		int _iSubCount = mSubItemInfo == null ? 0 : mSubItemInfo.size();
		
		for(int i = 0 ; i < keyvalues.length ; i += 2) {
			String key = keyvalues[i];
			String value = keyvalues[i+1];
			
			for( int j = 0; j < _iSubCount; j++) {
				pref = _GetPreference(j);
				
				if(pref != null && key.equals(pref.GetKey())) {
					mSubItemInfo.get(j).OverrideItems(value);
				}
			}
		}
	}
	
	/**
	 * Commits the pending choice. A mode other than the entry mode is written and reported through
	 * OnChangedMenuItemValue. The entry mode is written again only if it is one of the five modes
	 * with sub-options, and is then reported through OnModeMenuSubItemChanged; for other modes
	 * nothing happens. Without a listener nothing is written.
	 */
	public void _ChangeModeGItem() {
		CameraLog.i(TAG, "[MenuController] _ChangeModeGItem()");
		if(sCurrentKey.equals(sEnterKey)) {
			if(sCurrentKey.equals("pref_mode_intelligent") || sCurrentKey.equals("pref_mode_text")
					|| sCurrentKey.equals("pref_mode_video_timelapse") || sCurrentKey.equals("pref_mode_video_slowmotion")
							|| sCurrentKey.equals("pref_mode_face_effect")) {
				
				if(mListener != null) {
					CameraLog.e(TAG, "[MenuController] include sub item option");
					_WritePreferenceValue(sCurrentKey, sCurrentValue);
					mListener.OnModeMenuSubItemChanged(sCurrentKey, sCurrentValue);
				}
			} else {
				CameraLog.w(TAG, "[MenuController] do not working");
			}
		} else {
			if(mListener != null) {
				_WritePreferenceValue(sCurrentKey, sCurrentValue);
				mListener.OnChangedMenuItemValue(sCurrentKey, sCurrentValue);
			}
		}
	}

	/**
	 * Restores full alpha, then asks sub items in order to close their popups and stops at the
	 * first that reports one closed; returns whether any did, which is false for an empty or
	 * released list.
	 */
	public boolean _CloseSubPopup() {
		CameraLog.d(TAG, "[MenuController] _CloseSubPopup()");
		_SetEnabled(true);
		
		boolean isClosed = false;
		int _iSubCount = mSubItemInfo == null ? 0 : mSubItemInfo.size();
		for( int i = 0; i < _iSubCount; i++) {
			if(mSubItemInfo.get(i)._CloseSubPopup()) {
				isClosed = true;
				break;
			}
		}
		return isClosed;
	}
	
	/**
	 * In grid style the back key closes the popup; in list style, or without grid support, it puts
	 * the entry mode's value back, undoing option changes made to that mode. It returns false in
	 * each case.
	 */
	public boolean _ActOnBackPressed() {
		CameraLog.d(TAG, "[MenuController] _ActOnBackPressed()");
		if (CameraFeatures.IsSupportedModeMenuGridType()) {
			if(sMenuPopUpType.equals("grid")) {
				if(mListener != null)
					mListener.OnClosePopUp();
			} else {
				mPreferenceGroup.FindPreference(sEnterKey).SetValue(sEnterValue);
			}
		} else {
			mPreferenceGroup.FindPreference(sEnterKey).SetValue(sEnterValue);
		}
		return false;
	}
	
	/**
	 * Closes only the first sub item that has a sub popup open, then returns the pending choice to
	 * the entry mode, clears iCurrPosition and highlights in both adapters the index of the entry
	 * key among pref_mode_group's values. With no sub popup open it does nothing.
	 */
	public void _OnSingleTapUp() {
		CameraLog.e(TAG, "[MenuController] _OnSingleTapUp()");
		int					iCount = mSubItemInfo == null ? 0 : mSubItemInfo.size();
		
		for( int i = 0; i < iCount; i++) {
			View result = mSubItemInfo.get(i)._GetSubPopupWindow();
			
			if( result == null ) {
				continue;
			}
			
			mSubItemInfo.get(i)._CloseSubPopup();
			CameraLog.e(TAG, "[MenuController] _OnSingleTapUp() :: Call mSubItemInfo.get("+i + ")._CloseSubPopup()"); 
			
			// Remove highlight.
			iCurrPosition = -1;
			sCurrentKey = sEnterKey;
			sCurrentValue = sEnterValue;
			
			int index = mPreferenceGroup.FindPreference("pref_mode_group").FindIndexOfValue(sEnterKey);
			CameraLog.e(TAG, "[MenuController] _OnSingleTapUp() :: position index = "+index); 
			mAdapter.SetSelectedPosition(index);
			mGridAdapter.SetSelectedPosition(index);
			break;
		}
	}

	public void _RemovePopUp() {
		CameraLog.e(TAG, "[MenuController] _RemovePopUp()");
		_CloseSubPopup();
		CameraLog.e(TAG, "[MenuController] Call _CloseSubPopup()");
	}
	
	/**
	 * Only changes the view's alpha.
	 */
	private void _SetEnabled(boolean enabled) {
		if(enabled){
			setAlpha(DEFAULT_ALPHA);
		}else{
			setAlpha(DIMMED_ALPHA);
		}
	}
	
	/**
	 * Returns the first open sub popup window among the sub items, or null when none is open or
	 * the list is empty or released.
	 */
	public View _GetSubPopupWindow() {
		CameraLog.d(TAG, "[MenuController] _GetSubPopupWindow()");
		View v = null;
		int _iSubCount = mSubItemInfo == null ? 0 : mSubItemInfo.size();
		for( int i = 0; i < _iSubCount; i++) {
			v = mSubItemInfo.get(i)._GetSubPopupWindow();
			if( v != null ) return v;
		}
		return v;
	}

	/**
	 * Sets the position without touching the adapters or the option panel, which keep showing the
	 * previous mode until rebuilt.
	 */
	public void _SetCurrPosition(int pos) {
		iCurrPosition = pos;
	}
	
	@Override
	public void _ReloadPreference() {
		CameraLog.d(TAG, "[MenuController] _ReloadPreference()");
		int _iSubCount = mSubItemInfo == null ? 0 : mSubItemInfo.size();
		for(int i = 0; i < _iSubCount; i++){ mSubItemInfo.get(i)._ReloadPreference(); }
	}
	
	/**
	 * Acts only when the orientation changes. It passes the orientation to each RotateLayout
	 * field, the parent class, the sub items and the list adapter, and with grid support resizes
	 * the grid for it.
	 */
	@Override
	public void setOrientation(int orientation)
	{
		if ( iOrientation != orientation ) {
			iOrientation = orientation;
			
			((RotateLayout)rlHelpInsertListPopUp).setOrientation(iOrientation);
			((RotateLayout)rlPopUpGrid).setOrientation(iOrientation);
			((RotateLayout)rlControlBarTitle).setOrientation(iOrientation);
			((RotateLayout)rlGotoDefault).setOrientation(iOrientation);
			((RotateLayout)rlSelectType).setOrientation(iOrientation);
			// need to adapt Super after the change
			super.setOrientation(orientation);
			int _iSubCount = mSubItemInfo == null ? 0 : mSubItemInfo.size();
			for (int i = 0; i < _iSubCount; i++) { mSubItemInfo.get(i).SetOrientation(orientation); }
			mAdapter.SetOrientation(iOrientation);
			
			if (CameraFeatures.IsSupportedModeMenuGridType()) {
				ViewGroup.LayoutParams params = vgPopUpGridType.getLayoutParams();
				
				// 0 and 180 give the landscape size with 4 columns, 90 and 270 the portrait width
				// with wrapped height and 3 columns, and any other value wraps both dimensions
				// with 4 columns.
				switch (orientation) {
				case 0:
				case 180:
					params.width = (int)getResources().getDimension(R.dimen.menu_popup_modes_grid_land_width);
					params.height = (int)getResources().getDimension(R.dimen.menu_popup_modes_grid_land_height);
					((GridView)mPopUpGrid).setNumColumns(4);
					break;
				case 90:
				case 270:
					params.width = (int)getResources().getDimension(R.dimen.menu_popup_modes_grid_port_width);
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					((GridView)mPopUpGrid).setNumColumns(3);
					break;
				default:
					params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					((GridView)mPopUpGrid).setNumColumns(4);
					break;
				}
				vgPopUpGridType.setLayoutParams(params);
			}
		}
	}
	
	/**
	 * Calls SetDisableRotation(true) on every measure pass, before the parent class measures.
	 */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
    {
		SetDisableRotation(true);
        super.onMeasure(widthSpec, heightSpec);
    }
	
	/**
	 * Wraps one inflated option view. Both the scroll and the button child ids are looked up, so
	 * those missing from the inflated layout stay null. SetViewStyle must be called before
	 * SetViews, which reads the style.
	 */
	private class ListItemView
	{
		private LayoutInflater inflater = null;
		private View viewer = null;
		private String _ViewStyle = null;
		private View _HScrollLayout = null;
		private View _HScrollIconIv = null;
		private View _HScrollTitleTv = null;
		private View _HScrollSelectdIv = null;
		private View _ButtonLayout = null;
		private View _ButtonIconIv = null;
		private View _ButtonTitleTv = null;
		private int _ViewWidth = -1;
		private int _ViewHeight = -1;
		
		public ListItemView(Context context, int layoutID) {
			inflater = LayoutInflater.from(context);
			viewer = inflater.inflate(layoutID, null);
			
			_HScrollLayout = viewer.findViewById(ID_LAYOUT_HSCROLL_VIEW);
			_HScrollIconIv = viewer.findViewById(ID_HSCROLL_ITEM_ICON);
			_HScrollTitleTv = viewer.findViewById(ID_HSCROLL_ITEM_TITLE);
			_HScrollSelectdIv = viewer.findViewById(ID_HSCROLL_ITEM_SELECTED);
			_ButtonLayout = viewer.findViewById(ID_LAYOUT_BUTTON_VIEW);
			_ButtonIconIv = viewer.findViewById(ID_BUTTON_ITEM_ICON);
			_ButtonTitleTv = viewer.findViewById(ID_BUTTON_ITEM_TITLE);
		}
		
		/**
		 * The scroll style sets the icon and title; the text style first lays out the button
		 * container, then sets the title. viewId replaces the container id so onClick can match
		 * the click to an option's MAP_KEY_ID, and -1 keeps the layout's own id.
		 */
		public void SetViews(int icon, String text, int viewId) {
			if (_GetViewStyle().equals(LIST_STYLE_SCROLL)){
				if (viewId != -1) {
					_HScrollLayout.setId(viewId);
				}
					_AddHScrollItem(icon, text);
			}
			else if (_GetViewStyle().equals(LIST_STYLE_TEXT)){
				
				// Uses the width and height stored on this item when the call is made.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_ViewWidth, _ViewHeight);
				((RelativeLayout)_ButtonLayout).setLayoutParams(params);
				((RelativeLayout)_ButtonLayout).setGravity(Gravity.CENTER);
				
				if (viewId != -1) {
					_ButtonLayout.setId(viewId);
				}
					_AddButtonItem(icon, text);
			}
		}
		
		public View ItemView() {
			return viewer;
		}
		
		public View ItemHScrollLayout() {
			return _HScrollLayout;
		}
		
		public TextView ItemHScrollTitleView() {
			return (TextView) _HScrollTitleTv;
		}

		public ImageView ItemHScrollIconView() {
			return (ImageView) _HScrollIconIv;
		}
		
		/**
		 * A -1 icon or a null text leaves the inflated defaults in place.
		 */
		private void _AddHScrollItem(int icon, String text) {
				if(icon != -1) ((ImageView)_HScrollIconIv).setImageResource(icon);
				if(text != null) {
					((TextView)_HScrollTitleTv).setText(text);
					((TextView)_HScrollTitleTv).setSelected(true); // add to make run marquee
				}
		}
		
		public ImageView ItemHScrollSelected() {
			return (ImageView) _HScrollSelectdIv;
		}
		
		public View ItemButtonLayout() {
			return _ButtonLayout;
		}
		
		private void _AddButtonItem(int icon, String text) {
				if(icon != -1) ((ImageView)_ButtonIconIv).setImageResource(icon);
				if(text != null) ((TextView)_ButtonTitleTv).setText(text);
		}
		
		public void SetViewWidth(int width) {
			_ViewWidth = width;
		}
		
		public void SetViewHeight(int height) {
			_ViewHeight = height;
		}
		
		public void SetViewStyle(String style) {
			_ViewStyle = style;
		}
		
		private String _GetViewStyle() {
			return _ViewStyle;
		}
		
		/**
		 * Drops every reference and resets both sizes to -1; finalize calls it.
		 */
		private void _Free() {
			inflater = null;
			viewer = null;
			_ViewStyle = null;
			_HScrollLayout = null;
			_HScrollIconIv = null;
			_HScrollTitleTv = null;
			_HScrollSelectdIv = null;
			_ButtonLayout = null;
			_ButtonIconIv = null;
			_ButtonTitleTv = null;
			_ViewWidth = -1;
			_ViewHeight = -1;
		}
		
		/**
		 * Clears references when the object is collected, rethrows any failure, and runs the
		 * parent finalize in every case.
		 */
		@Override
		protected void finalize() throws Throwable {
			try {
				_Free();
			} catch(Throwable t) {
				throw t;
			} finally {
				super.finalize();
			}
		}
	}
	
	/**
	 * Builds one map per entry of the highlighted mode with its label, value and entry index, plus
	 * its normal and selected icons when the preference has icon arrays. The preference must be a
	 * HelpInsertListPreference, and icon arrays must be at least as long as the entries. A new
	 * list is created only when mListItem is null, so _ListClearData must run first to avoid
	 * adding to the old maps.
	 */
	private void _ListGetData() {
		if (mListItem == null) {
			mListItem = new ArrayList<HashMap<String,Object>>();
		}
		
		CharSequence[] listText = _GetPreference(iCurrPosition).GetEntries();
		CharSequence[] listValue = _GetPreference(iCurrPosition).GetEntryValues();
		
		int[] listIcon = ((HelpInsertListPreference)_GetPreference(iCurrPosition)).GetItemIconIds();
		int[] listSetIcon = ((HelpInsertListPreference)_GetPreference(iCurrPosition)).GetItemSetIconIds();
				
		for (int i = 0; i < listText.length; i++) { 
			HashMap<String, Object> _Map = new HashMap<String, Object>(); 
			if (listIcon != null) {
				_Map.put(MAP_KEY_IMAGE, listIcon[i]);
			}
			if (listSetIcon != null) {
				_Map.put(MAP_KEY_SET_IMAGE, listSetIcon[i]);
			}
			_Map.put(MAP_KEY_TEXT, listText[i].toString());
			_Map.put(MAP_KEY_VALUE, listValue[i]);
			// The entry index becomes the option view's id in _AddListView and is matched again in
			// onClick.
			_Map.put(MAP_KEY_ID,i);
			if (!mListItem.contains(_Map)) {
				mListItem.add(_Map);
			}
		}
	}
	
	/**
	 * Empties each map and the list, then nulls the field so the next _ListGetData starts a new
	 * list.
	 */
	private void _ListClearData() {
		if (mListItem != null) {
			for (int i = 0; i < mListItem.size(); i++) {
				mListItem.get(i).clear();
			}
			mListItem.clear();
			mListItem = null;
		}
	}
	
	/**
	 * In grid style neither option row is shown. In list style the preference's list style picks
	 * the scroll row, which also sets up its arrows, or the button row, and an unknown style hides
	 * both.
	 */
	private void _SetListViewStyle() {
		if (sMenuPopUpType.equals("grid"))
		{
			vgScrollListView.setVisibility(View.GONE);
			vgButtonListView.setVisibility(View.GONE);
		} else {
			if (((HelpInsertListPreference)_GetPreference(iCurrPosition)).GetListStyle().equals(LIST_STYLE_SCROLL)) {
				vgScrollListView.setVisibility(View.VISIBLE);
				_HScrollViewInit(true);
				vgButtonListView.setVisibility(View.GONE);
			} else if (((HelpInsertListPreference)_GetPreference(iCurrPosition)).GetListStyle().equals(LIST_STYLE_TEXT)) {
				vgScrollListView.setVisibility(View.GONE);
				vgButtonListView.setVisibility(View.VISIBLE);
			} else {
				vgScrollListView.setVisibility(View.GONE);
				vgButtonListView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Turns mListItem into option views for a HelpInsertListPreference and makes the highlighted
	 * mode the pending pair. The first entry is removed from the shown options, so the preference
	 * needs at least two entries. Scroll items get icons and highlights; text items split the
	 * button row width evenly, so a row 600 wide with 3 options gives each 200.
	 */
	private void _AddListView() {
		int layoutID = -1;
		int iconID = -1;
		int iconRes = -1;
		int iPerViewWidth = -1;
		int iPerViewHeight = -1;
		String iconTitle = null;
		
		if (_GetPreference(iCurrPosition) instanceof HelpInsertListPreference) {
			CharSequence[] listValue = _GetPreference(iCurrPosition).GetEntryValues();
			// With values v0, v1, v2 and v0 stored, v0 is dropped and v1 becomes stored, and the
			// views show v1 and v2 with ids 1 and 2.
			mListItem.remove(0);
			// if the value is the removed first entry, switch to the first remaining one
			if (_GetPreference(iCurrPosition).GetValue().equals(listValue[0].toString())) {
				_GetPreference(iCurrPosition).SetValue(mListItem.get(0).get(MAP_KEY_VALUE).toString());
			}
			
			// The highlighted mode becomes the pending choice as soon as its options are shown.
			sCurrentKey = _GetPreference(iCurrPosition).GetKey();
			sCurrentValue = _GetPreference(iCurrPosition).GetValue();
			
			if (((HelpInsertListPreference)_GetPreference(iCurrPosition)).GetListStyle().equals(LIST_STYLE_TEXT)){
				
				int iLayoutWidth =(int) getResources().getDimension(R.dimen.menu_popup_help_insert_button_list_width);
				iPerViewWidth = iLayoutWidth/mListItem.size();
				iPerViewHeight = (int) getResources().getDimension(R.dimen.menu_popup_help_insert_button_list_height);
			} 
			
			for (int i = 0; i < mListItem.size(); i++) { 
				if (((HelpInsertListPreference)_GetPreference(iCurrPosition)).GetListStyle().equals(LIST_STYLE_SCROLL)){
					if (mListItem.get(i).get(MAP_KEY_ID) != null) {
						iconID = Integer.parseInt( mListItem.get(i).get(MAP_KEY_ID).toString() );
					}
					
					if (mListItem.get(i).get(MAP_KEY_IMAGE ) != null) {
						iconRes = Integer.parseInt( mListItem.get(i).get(MAP_KEY_IMAGE).toString() );
					}
					
					if (mListItem.get(i).get(MAP_KEY_TEXT) != null) {
						iconTitle = mListItem.get(i).get(MAP_KEY_TEXT).toString();
					}
					
					layoutID = LAYOUT_ID_HSCROLL_LIST;
					if (layoutID != -1) {
						ListItemView item = new ListItemView(getContext(), layoutID);
						item.SetViewStyle(LIST_STYLE_SCROLL);
						item.SetViews(iconRes, iconTitle, iconID);
						
						// Each scroll item reports clicks to onClick, which maps its id back to
						// the option.
						item.ItemHScrollLayout().setOnClickListener(this);
						_HScrollItemSetBackGround(item.ItemHScrollLayout(), i);
						
						_CurrentHScrollItemTitleSetTextColor(item.ItemHScrollTitleView(), i);
						_CurrentHScrollItemIconSetImage(item.ItemHScrollIconView(), i);
						_CurrentHScrollItemSelectd(item.ItemHScrollSelected(), i);						
						
						if (vgScrollListItemView != null)
							vgScrollListItemView.addView(item.ItemView());
					}
				} else if (((HelpInsertListPreference)_GetPreference(iCurrPosition)).GetListStyle().equals(LIST_STYLE_TEXT)){
					if (mListItem.get(i).get(MAP_KEY_ID) != null) {
						iconID = Integer.parseInt( mListItem.get(i).get(MAP_KEY_ID).toString() );
					}
					
					if (mListItem.get(i).get(MAP_KEY_TEXT) != null) {
						iconTitle = mListItem.get(i).get(MAP_KEY_TEXT).toString();
					}
					
					// iconRes keeps its initial -1 in the text style, since only the scroll branch
					// sets it, so button items show only text.
					layoutID = LAYOUT_ID_BUTTON_LIST;
					if (layoutID != -1) {
						ListItemView item = new ListItemView(getContext(), layoutID);
						item.SetViewStyle(LIST_STYLE_TEXT);
						item.SetViews(iconRes, iconTitle, iconID);
						item.ItemButtonLayout().setOnClickListener(this);
						item.SetViewWidth(iPerViewWidth);
						item.SetViewHeight(iPerViewHeight);
						
						// The item view gets the per-button share computed above.
						item.ItemView().setLayoutParams(new RelativeLayout.LayoutParams(iPerViewWidth, iPerViewHeight));
						_ButtonItemSetBackGroud(item.ItemButtonLayout(), i);
						_CurrentButtonItemSelectd(item.ItemView(), i);
						
						if (vgButtonListItemView != null)
							vgButtonListItemView.addView(item.ItemView());
					}
				}
			}
		}
	}
	
	/**
	 * Passes both item containers to Util.UnBindDrawables before new option views are built.
	 */
	private void _RemoveAllListView() {
		if (vgScrollListItemView != null) {
			Util.UnBindDrawables(vgScrollListItemView);
		}
		if (vgButtonListItemView != null) {
			Util.UnBindDrawables(vgButtonListItemView);
		}		
	}
	
	private static final int IMAGE_HSCROLL_ITEM_BTN_SELECTOR = R.drawable.menu_popup_help_insert_hscroll_list_selector;
		
	/**
	 * Every scroll item gets the same selector drawable, whatever its position.
	 */
	private void _HScrollItemSetBackGround(View view, int pos) {
		if (view != null) {
			Drawable draw = getResources().getDrawable(IMAGE_HSCROLL_ITEM_BTN_SELECTOR);
			view.setBackground(draw);
		}
	}
	
	/**
	 * Uses the selected text color when the option's value equals the highlighted mode's stored
	 * value, and the normal color otherwise.
	 */
	private void _CurrentHScrollItemTitleSetTextColor(TextView tv, int pos) {
				
		int color1 = getResources().getColor(R.color.menu_popup_help_insert_hscroll_list_item_text_color_normal);
		
		if (_GetPreference(iCurrPosition).GetValue().equals(mListItem.get(pos).get(MAP_KEY_VALUE).toString())) {
			color1 = getResources().getColor(R.color.menu_popup_help_insert_hscroll_list_item_text_color_select);
		}
		
		if (tv != null) tv.setTextColor(color1);
	}
	
	/**
	 * The chosen option shows its set_image icon and the others their image icon; -1 is passed on
	 * when the map has no such icon.
	 */
	private void _CurrentHScrollItemIconSetImage(ImageView iv, int pos) {
		int icon = -1; 
		if (_GetPreference(iCurrPosition).GetValue().equals(mListItem.get(pos).get(MAP_KEY_VALUE).toString())) {
			if (mListItem.get(pos).get(MAP_KEY_SET_IMAGE) != null) {
				icon = Integer.parseInt(mListItem.get(pos).get(MAP_KEY_SET_IMAGE).toString());
			}
		} else {
			if (mListItem.get(pos).get(MAP_KEY_IMAGE) != null) {
				icon = Integer.parseInt(mListItem.get(pos).get(MAP_KEY_IMAGE).toString());
			}
		}
		
		if (iv != null) iv.setImageResource(icon);
	}
	
	private static final int IMAGE_HSCROLL_ITEM_BTN_SELECTED = R.drawable.camera_mode_intelligent_selected;
	
	/**
	 * Puts the selected marker behind the chosen option and clears it from the rest with a null
	 * background.
	 */
	private void _CurrentHScrollItemSelectd(ImageView iv, int pos) {
		Drawable draw = null;
		
		if (_GetPreference(iCurrPosition).GetValue().equals(mListItem.get(pos).get(MAP_KEY_VALUE).toString())) {
			draw = getResources().getDrawable(IMAGE_HSCROLL_ITEM_BTN_SELECTED);
		}
		
		if (iv != null) iv.setBackground(draw);
	}
	
	private static final int IMAGE_BUTTON_ITEM_BTN_SELECTOR_LEFT = R.drawable.menu_settings_list_button_left;
	private static final int IMAGE_BUTTON_ITEM_BTN_SELECTOR_MEDIUM = R.drawable.menu_settings_list_button_medium;
	private static final int IMAGE_BUTTON_ITEM_BTN_SELECTOR_RIGHT = R.drawable.menu_settings_list_button_right;
	
	/**
	 * Gives the first button the left-end shape, the last the right-end shape and the rest the
	 * middle shape; 3 options get left, medium, right, and a single option gets the left shape.
	 */
	private void _ButtonItemSetBackGroud(View view, int pos) {
		Drawable draw = null;
		
		if (pos == 0){ draw = getResources().getDrawable(IMAGE_BUTTON_ITEM_BTN_SELECTOR_LEFT); }
		else if (pos == (mListItem.size()-1)){ draw = getResources().getDrawable(IMAGE_BUTTON_ITEM_BTN_SELECTOR_RIGHT); }
		else { draw = getResources().getDrawable(IMAGE_BUTTON_ITEM_BTN_SELECTOR_MEDIUM); }
		
		if (view != null) view.setBackground(draw);
	}
	
	/**
	 * Marks the chosen button through the view's selected state and unmarks the others.
	 */
	private void _CurrentButtonItemSelectd(View v, int pos) {
		
		if (v != null) {
			if (_GetPreference(iCurrPosition).GetValue().equals(mListItem.get(pos).get(MAP_KEY_VALUE).toString()))
				v.setSelected(true);
			else
				v.setSelected(false);
		}
	}
	
	/**
	 * Refreshes highlights on the existing option views after a choice, without rebuilding them;
	 * child i of a container is taken to match mListItem entry i, as _AddListView adds them in
	 * that order.
	 */
	private void _UpdateListView() {		
		if (_GetPreference(iCurrPosition) instanceof HelpInsertListPreference) {
			if (((HelpInsertListPreference)_GetPreference(iCurrPosition)).GetListStyle().equals(LIST_STYLE_SCROLL)) {
				for (int i = 0; i < vgScrollListItemView.getChildCount(); i++) {
					_CurrentHScrollItemTitleSetTextColor((TextView)vgScrollListItemView.getChildAt(i).findViewById(ID_HSCROLL_ITEM_TITLE), i);
					_CurrentHScrollItemIconSetImage((ImageView)vgScrollListItemView.getChildAt(i).findViewById(ID_HSCROLL_ITEM_ICON), i);
					_CurrentHScrollItemSelectd((ImageView)vgScrollListItemView.getChildAt(i).findViewById(ID_HSCROLL_ITEM_SELECTED), i);
				}
			} else if (((HelpInsertListPreference)_GetPreference(iCurrPosition)).GetListStyle().equals(LIST_STYLE_TEXT)) {
				for (int i = 0; i < vgButtonListItemView.getChildCount(); i++) {
					_CurrentButtonItemSelectd(vgButtonListItemView.getChildAt(i), i);
				}
			}
		}
	}
	
	/**
	 * Flips between list and grid and saves the new style in pref_modes_menu_type. It then returns
	 * the highlight and pending key to the entry mode and resets the other modes. Last, it
	 * rebuilds the popup style and option panel in the order Initialize uses.
	 */
	private void _ChangeMenuPopUpType()
	{
		if (sMenuPopUpType.equals("list")) {
			mPreferenceGroup.FindPreference("pref_modes_menu_type").SetValue("grid");
			sMenuPopUpType = "grid";
		} else if (sMenuPopUpType.equals("grid")) {
			mPreferenceGroup.FindPreference("pref_modes_menu_type").SetValue("list");
			sMenuPopUpType = "list";
		}
		
		sCurrentKey = sEnterKey;
		iCurrPosition = iEnterPosition;
		mAdapter.SetSelectedPosition(iCurrPosition);
		((ListView)mSettingList).setSelection(iCurrPosition);
		mGridAdapter.SetSelectedPosition(iCurrPosition);
		_UpdateModeGroupValue();
		
		_SetPopUpType();
		_ListClearData();
		_ListGetData();
		_SetListViewStyle();
		_RemoveAllListView();
		_AddListView();
		_InitHelpInsertItem();
	}
	
	/**
	 * Routes clicks: the help panel layout and the close button close the popup, the type button
	 * flips list and grid, and the default button restores the default mode. Any other view is
	 * taken as an option item.
	 */
	@Override
	public void onClick(View v)
	{
		int	iID = v.getId();
        
        CameraLog.e( TAG, "[MenuController] coding go to on cnange menu item list action" );
        
		if(iID == LAYOUT_ID_HELP_INSERT_POPUP || iID == ID_MENU_POPUP_CLOSE) {
			if( mListener != null ) {
				mListener.OnClosePopUp();
			}
		} else if (iID == ID_SELECT_TYPE) {
			if (CameraFeatures.IsSupportedModeMenuGridType()) {
				// Close the submenu
				_CloseSubPopup();
				_ChangeMenuPopUpType();
			}
		} else if (iID == ID_GOTO_DEFAULT) {
			if (CameraFeatures.IsSupportedModeMenuGridType()) {
				// Outside normal mode the current mode's value goes back to its default; then the
				// first sub item is committed as the mode with its stored value, and the popup
				// closes.
				if (!sCurrentKey.equals("pref_mode_normal")) {
					mPreferenceGroup.FindPreference(sCurrentKey).SetValue(mPreferenceGroup.FindPreference(sCurrentKey).GetDefaultValue());
				}
				_WritePreferenceValue(_GetPreference(0).GetKey(), _GetPreference(0).GetValue());
				if( mListener != null ) { mListener.OnClosePopUp(); }
			}
		} else {
			// Finds the option whose stored entry index equals the clicked view's id and makes its
			// value both the mode's stored value and the pending value; the highlights and help
			// tip then follow it.
			for (int i = 0; i < mListItem.size(); i++) {
				if (v.getId() == Integer.parseInt(mListItem.get(i).get(MAP_KEY_ID).toString()) ) {
				    _GetPreference(iCurrPosition).SetValue(mListItem.get(i).get(MAP_KEY_VALUE).toString());
					CameraLog.i(TAG, "[MenuController] key = "+_GetPreference(iCurrPosition).GetKey()
							+", value = "+_GetPreference(iCurrPosition).GetValue());
					sCurrentKey = _GetPreference(iCurrPosition).GetKey();
					sCurrentValue = _GetPreference(iCurrPosition).GetValue();
				}
			}
			_UpdateListView();
			_InitHelpInsertItem();
		}
	}

	/**
	 * Tears the popup down: clears the option maps, closes each sub item's popup and detaches its
	 * listener before emptying the list, and detaches both item-click listeners. It then unbinds
	 * drawables from this view and resets the fields to their starting values.
	 */
	@Override
	public void Release() {
		CameraLog.d(TAG,"[MenuContainer] :: ModesGroup :: Release()");
		_ListClearData();
		if(mSubItemInfo != null){
			for (int i = 0; i < mSubItemInfo.size(); i++) {
				mSubItemInfo.get(i)._CloseSubPopup();
				mSubItemInfo.get(i).SetItemChangedListener(null);
			}
			mSubItemInfo.clear();
			mSubItemInfo = null;
		}
		((ListView)mSettingList).setOnItemClickListener(null);
		((GridView)mPopUpGrid).setOnItemClickListener(null);
		mAdapter = null;
		mGridAdapter = null;
		mPreferenceGroup = null;
		mListener = null;
		
		Util.UnBindDrawables(this);
		
		iItemTop = -1;
		iItemBottom = -1;
		iCurrPosition = -1;
		iEnterPosition = -1;
		iOrientation = -1;
		iMaxScrollx = -1;
		
		sMenuPopUpType = null;
		sEnterKey = null;
		sEnterValue = null;
		sCurrentKey = null;
		sCurrentValue = null;
		
		vgPopUpGridType = null;
		rlPopUpGrid = null;
		vgControlBar = null;
		rlControlBarTitle = null;
		rlGotoDefault = null;
		vGotoDefault = null;
		vgPopUpListType = null;
		ivPopUpArrow = null;
		vMenuPopUpClose = null;
		rlSelectType = null;
		vSelectType = null;
		ivSelectType = null;
		tvSelectType = null;
		ivTips = null;
		tvPrefixTitle = null;
		tvTips = null;
		ivSeperatorLine = null;
		ivArrowLeft = null;
		ivArrowRight = null;
		rlHelpInsertListPopUp = null;
		vgHelpInsertPopUp = null;
		vgScrollListView = null;
		vgScrollListItemView = null;
		hsvScroll = null;
		vgButtonListView = null;
		vgButtonListItemView = null;
	}
}
