/*
 * Builds a popup row of selectable buttons from a ButtonListPreference and keeps that preference
 * in step with the user's choice. Initialize copies the preference's entries, values and icon ids
 * into mListItem, finds the position of the current value, looks up the arrow and container views,
 * then inflates one ListItemView per entry in either the first-depth style (icon above title) or
 * the second-depth style (equal-width icon buttons). A click maps the clicked view's id back to an
 * entry, writes that value into the preference, notifies the Listener and refreshes the selection
 * display. iCurrPosition is the shared selection index read by the draw, icon and background
 * helpers. SetDepthStyle and SetViewType must be called before Initialize, and SetItemRect too for
 * the first-depth arrow.
 */
package com.almero.app.vegacamera.menu.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.AbstractPopupList;
import com.almero.app.vegacamera.preference.ButtonListPreference;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for every item view it creates, so onClick tells items apart only by
 * view id.
 */
public class ButtonList extends AbstractPopupList implements View.OnClickListener {
	private static final String TAG = "ButtonList";
    
    private ButtonListPreference mPreference = null;
    
    /**
     * One map per shown entry, keyed by the MAP_KEY_ constants. Its order is the display order and
     * the index used by iCurrPosition, which can differ from the preference's entry index once
     * entries are skipped.
     */
    private ArrayList<HashMap<String, Object>> mListItem = null;

    public static final String DEPTH_STYLE_1ST_DEP = "first_depth";
    public static final String DEPTH_STYLE_2ND_DEP = "second_depth";
    
    public static final String DISPLAY_VIEW_TYPE_ALL = "type_all";
    public static final String DISPLAY_VIEW_TYPE_IMAGE_ONLY = "type_image_only";
    public static final String DISPLAY_VIEW_TYPE_TEXT_ONLY = "type_text_only";

    /**
     * Top and bottom of the item the popup points at, given by SetItemRect and used only to centre
     * the first-depth arrow; -1 until set.
     */
    private int iItemTop = -1;
    private int iItemBottom = -1;
    /**
     * Index into mListItem of the selected entry, or -1 when the value matched no shown entry or
     * the list was disabled.
     */
    private int iCurrPosition = -1;
    
    /**
     * Compared with equals in most methods, so it has to be set before Initialize.
     */
    private String sDepthStyle  = null;
    /**
     * Any non-null value other than image-only or text-only is handled like DISPLAY_VIEW_TYPE_ALL
     * in _AddListView.
     */
    private String sViewType    = null;
    
    private View ivPopUpArrow   = null;
    private ViewGroup vgItemView = null;
    
    /**
     * onClick calls this without a null check, so it must be set before the first click.
     */
    private Listener mListener = null;
    
	public ButtonList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public void SetItemChangedListener(Listener _Listener){
		mListener = _Listener;
	}
	
	/********************************************************************************* 
	 * START :: Get method
	 *********************************************************************************/
	/**
	 * _GetDepthStyle
	 * @return String  1st. depth/ 2nd. depth
	 */
	private String _GetDepthStyle(){
		return this.sDepthStyle;
	}
	/********************************************************************************* 
	 * E N D :: Get method
	 *********************************************************************************/
	
	/********************************************************************************* 
	 * START :: Set method
	 *********************************************************************************/
	/**
	 * SetDepthStyle
	 * @param  String  1st. depth/ 2nd. depth
	 */
	public void SetDepthStyle(String _DepthStyle){
		this.sDepthStyle = _DepthStyle;
	}

	/**
	 * SetViewType
	 * @param - String  ALL / image only / text only
	 */
	public void SetViewType(String _ViewType){
		this.sViewType = _ViewType;
	}
	
	/********************************************************************************* 
	 * E N D :: Set method
	 *********************************************************************************/
	
	/********************************************************************************* 
	 * START :: Internal method
	 *********************************************************************************/
	private static final String MAP_KEY_ID = "id";
	/**
	 * MAP_KEY_ID holds the entry's index in the preference arrays, which also becomes the item
	 * view's id; MAP_KEY_IMAGE and MAP_KEY_SET_IMAGE hold the normal and selected icon resource
	 * ids.
	 */
	private static final String MAP_KEY_IMAGE = "image";
	private static final String MAP_KEY_SET_IMAGE = "set_image";
	private static final String MAP_KEY_TEXT = "text";
	private static final String MAP_KEY_VALUE = "value"; 
	
	/**
	 * Reuses the existing list when present. Entry i takes its text, value and, when the icon
	 * arrays exist, icon ids from index i, so the icon arrays must be at least as long as the
	 * entries.
	 */
	private void _ListGetData(){
		if(this.mListItem == null){
			this.mListItem = new ArrayList<HashMap<String,Object>>();
		} else {
			this.mListItem.clear();
		}
		
		CharSequence[] entries = mPreference.GetEntries();
		CharSequence[] entryValues = mPreference.GetEntryValues();
		int[] iconIds = mPreference.GetItemIconIds();
		int[] iconSetIds = mPreference.GetItemSetIconIds();
		
		boolean IsFlashKey = false;
		boolean IsRecord = false;
		boolean IsDual = false;
		boolean IsEffects = false;
		boolean IsMultiEffects = false;
		boolean IsMultiEffectsRecording = false;
		
		// The filter depends on the preference key and on the module index and multi-effect
		// recording state read from the activity, so mContext must be a Camera.
		IsFlashKey = mPreference.GetKey().equals("pref_flash_mode_camera") ? true : false;
		IsRecord = ((Camera)mContext).GetCurrentModuleIndex() == 12 ? true : false;		
		IsDual = ((Camera)mContext).GetCurrentModuleIndex() == 13 ? true : false;
		IsEffects = ((Camera)mContext).GetCurrentModuleIndex() == 11 ? true : false;
		IsMultiEffects = ((Camera)mContext).GetCurrentModuleIndex() == 14 ? true : false;
		IsMultiEffectsRecording = ((Camera)mContext).GetMultiEffectRecordingState() == 4 ? true : false;
		
		// For example, with values off, on, auto for the flash key in a recording module, auto is
		// skipped and mListItem holds two maps with ids 0 and 1.
		for(int i = 0; i < entries.length; i++) {
			// Auto flash is not offered while recording, in dual or effects modes
			if(IsFlashKey && (IsRecord || IsDual || IsEffects || (IsMultiEffects && IsMultiEffectsRecording)) && entryValues[i].toString().equals("auto")) {
				continue;
			} else {
				HashMap<String, Object> _Map = new HashMap<String, Object>();
				
				_Map.put(MAP_KEY_VALUE, entryValues[i].toString());
				_Map.put(MAP_KEY_TEXT, entries[i].toString());
				if(iconIds != null){
					_Map.put(MAP_KEY_IMAGE, iconIds[i]);
				}
				if(iconSetIds != null){
					_Map.put(MAP_KEY_SET_IMAGE, iconSetIds[i]);
				}
				// The preference index is kept rather than the list position, so view ids and
				// onClick still point at the right preference entry after a skip.
				_Map.put(MAP_KEY_ID, i);

				// An entry equal to one already in mListItem is not added twice.
				if(!this.mListItem.contains(_Map))
					this.mListItem.add(_Map);
			}
		}
	}
	/********************************************************************************* 
	 * E N D :: Internal method
	 *********************************************************************************/
	
	/********************************************************************************* 
	 * START :: External module & ButtonList method
	 *********************************************************************************/
	public void SetItemRect(int l, int t, int r, int b){
		this.iItemTop = t;
		this.iItemBottom = b;
	}

	/**
	 * The order matters: the index lookup needs mListItem, and _AddListView needs vgItemView from
	 * _InitLayout and the iCurrPosition just found to mark the selected second-depth item.
	 */
	public void Initialize(ButtonListPreference _Preference){
		this.mPreference = _Preference;
		
		_ListGetData();
		
		iCurrPosition = _GetCurrentIndex(this.mPreference.GetValue());
		
		_InitLayout();
		_AddListView();
		_ReloadPreference();
	}
	
	/**
	 * Linear search by value that returns the display position, or -1 when absent; _Curr must not
	 * be null.
	 */
	private int _GetCurrentIndex(String _Curr){
		for(int i = 0; i < this.mListItem.size(); i++){
			if(_Curr.equals(this.mListItem.get(i).get(MAP_KEY_VALUE))){
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * The arrow is looked up and placed once. Its top margin centres it on the item span: top 100,
	 * bottom 180 and an arrow of 40 give 100 + (80 - 40) / 2 = 120.
	 */
	private void _InitLayout(){
		if(_GetDepthStyle().equals(DEPTH_STYLE_1ST_DEP)){
			if(ivPopUpArrow == null){
				ivPopUpArrow = findViewById(ID_POPUP_ARROW);
			    RelativeLayout.LayoutParams _ArrowLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			    int _ArrowWH = (int)(getResources().getDimension(R.dimen.menu_popup_arrow_height));
			    _ArrowLp.topMargin = iItemTop + ((iItemBottom - iItemTop - _ArrowWH)/2);
			    ivPopUpArrow.setLayoutParams(_ArrowLp);
			}
		}
		
		if(vgItemView == null){
			vgItemView = (ViewGroup)findViewById(LAYOUT_LIST_VIEW);
		}
	}

	private static final int LAYOUT_LIST_VIEW = R.id.popup_list_vg;

	private static final int LAYOUT_ID_1ST_DEPTH = R.layout.menu_popup_button_1st_depth_list_item;
	private static final int ID_POPUP_ARROW = R.id.menu_arrow;
	
	private static final int ID_ROTATE_LAYOUT_1ST_DEPTH = R.id.button_1st_depth_item_rotate_l;
	private static final int ID_LAYOUT_1ST_DEPTH = R.id.button_1st_depth_item_l;
	private static final int ID_1ST_DEPTH_ITEM_ICON = R.id.button_1st_depth_item_icon;
	private static final int ID_1ST_DEPTH_ITEM_TITLE = R.id.button_1st_depth_item_title;
	
	private static final int IMAGE_1ST_ITEM_BTN_SELECTOR = R.drawable.menu_item_selector;
	
	private static final int LAYOUT_ID_2ND_DEPTH = R.layout.menu_popup_button_2nd_depth_list_item;
	private static final int ID_LAYOUT_2ND_DEPTH = R.id.button_2nd_depth_item_l;
	private static final int ID_2ND_DEPTH_ITEM_ICON = R.id.button_2nd_depth_item_icon;
	
	private static final int IMAGE_2ND_ITEM_BTN_SELECTOR_LEFT = R.drawable.menu_settings_list_button_left;
	private static final int IMAGE_2ND_ITEM_BTN_SELECTOR_MEDIUM = R.drawable.menu_settings_list_button_medium;
	private static final int IMAGE_2ND_ITEM_BTN_SELECTOR_RIGHT = R.drawable.menu_settings_list_button_right;
	
	/**
	 * Clears the container and inflates one item per entry. In the second-depth style the fixed
	 * list width is split evenly: 600 px over 4 entries gives 150 px each, and any remainder is
	 * dropped by integer division.
	 */
	private void _AddListView(){
		int iconID = -1;
		int icon = -1;
		int iPerViewWidth = -1;
		String title = null;
		
		vgItemView.removeAllViews();
		
		if(_GetDepthStyle().equals(DEPTH_STYLE_2ND_DEP)){
			int iLayoutWidth = (int)getResources().getDimension(R.dimen.menu_popup_2nd_button_list_width);
			iPerViewWidth = iLayoutWidth / this.mListItem.size();
		}
		
		for(int i = 0; i < this.mListItem.size(); i++){
			// This preference index is passed to SetView, where it becomes the clickable view's
			// id.
			if(this.mListItem.get(i).get(MAP_KEY_ID) != null){
				iconID = Integer.parseInt(this.mListItem.get(i).get(MAP_KEY_ID).toString());
			}
			
			if(sViewType.equals(DISPLAY_VIEW_TYPE_IMAGE_ONLY)){
				if(this.mListItem.get(i).get(MAP_KEY_IMAGE) != null){
					icon = Integer.parseInt(this.mListItem.get(i).get(MAP_KEY_IMAGE).toString());
				}
			} else if(sViewType.equals(DISPLAY_VIEW_TYPE_TEXT_ONLY)){
				if(this.mListItem.get(i).get(MAP_KEY_TEXT) != null){
					title = this.mListItem.get(i).get(MAP_KEY_TEXT).toString();
				}
			} else {
				if(this.mListItem.get(i).get(MAP_KEY_IMAGE) != null){
					icon = Integer.parseInt(this.mListItem.get(i).get(MAP_KEY_IMAGE).toString());
				}
						
				if(this.mListItem.get(i).get(MAP_KEY_TEXT) != null){
					title = this.mListItem.get(i).get(MAP_KEY_TEXT).toString();
				}
			}
			
			
			// First-depth items listen on their inner layout, which SetView gives the id.
			// Second-depth items listen on the root view, which gets the id there. onClick relies
			// on the listener sitting on the view that carries the id.
			if(_GetDepthStyle().equals(DEPTH_STYLE_1ST_DEP)) {
				int layoutID = LAYOUT_ID_1ST_DEPTH;
				if(layoutID != -1){
					ListItemView item = new ListItemView(getContext(), layoutID);
					item.SetViewStyle(DEPTH_STYLE_1ST_DEP);
					item.SetView(icon, title, iconID);
					item.Item1stLayout().setOnClickListener(this);
					_1stItemSetBackGround(item.Item1stLayout(), i);
					vgItemView.addView(item.ItemView());
				}
			} else if(_GetDepthStyle().equals(DEPTH_STYLE_2ND_DEP)) {
				int layoutID = LAYOUT_ID_2ND_DEPTH;
				if(layoutID != -1){
					ListItemView item = new ListItemView(getContext(), layoutID);
					item.SetViewStyle(DEPTH_STYLE_2ND_DEP);
					item.SetView(icon, title, iconID);
					item.SetViewWidth(iPerViewWidth);
					// The root view takes the per-item width here, so every button in the row is
					// the same size.
					item.ItemView().setLayoutParams(new RelativeLayout.LayoutParams(iPerViewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));		
					_2ndItemSetBackGround(item.Item2ndLayout(), i);
					// Icon and selected state follow iCurrPosition, so the current value shows its
					// set icon from the start.
					_Current2ndItemIconSetImage(item.Item2ndIconView(), i);
					_Current2ndItemIconBackgroundSetImage(item.ItemView(), i);
					item.ItemView().setOnClickListener(this);
					item.ItemView().setEnabled(true);
					vgItemView.addView(item.ItemView());
				}
			}
		}
	}

	/**
	 * Refreshes only second-depth items; first-depth highlighting is applied in onDraw. Child i
	 * matches mListItem entry i because _AddListView adds them in list order.
	 */
	public void _UpdateListView(){
		for(int i = 0; i < vgItemView.getChildCount(); i++){			
			if(_GetDepthStyle().equals(DEPTH_STYLE_2ND_DEP)){
				_Current2ndItemIconSetImage(((ImageView)(vgItemView.getChildAt(i)).findViewById(ID_2ND_DEPTH_ITEM_ICON)), i);
				_Current2ndItemIconBackgroundSetImage(vgItemView.getChildAt(i), i);
			}
		}
	}
	
	/**
	 * Clears the selection first, so each item then shows its normal icon and an unselected
	 * background. Clicks are detached and items are drawn at half alpha. Children are cast to
	 * RelativeLayout, which fits the second-depth item layout.
	 */
	public void Disable2DepthListView(){
		iCurrPosition = -1;
		for(int i = 0; i < vgItemView.getChildCount(); i++){			
			View v = (RelativeLayout)vgItemView.getChildAt(i);
			ImageView iv = (ImageView)(vgItemView.getChildAt(i)).findViewById(ID_2ND_DEPTH_ITEM_ICON);
			
			CameraLog.e(TAG, "[MenuController] v.getId = " + v + ", iv :: " + iv);
			v.setOnClickListener(null);
			v.setEnabled(false);
			v.setAlpha(0.5f);

			_Current2ndItemIconSetImage(iv, i);
			_Current2ndItemIconBackgroundSetImage(v, i);			
		}
	}

	/**
	 * Same choice as _Current2ndItemIconSetImage but against the caller's _Curr. icon stays -1
	 * when the entry has no matching icon id.
	 */
	private void _2ndItemIconSetImage(ImageView _Iv, int _Pos, int _Curr){
		int icon = -1;

		if(_Curr == _Pos){
			if(this.mListItem.get(_Pos).get(MAP_KEY_SET_IMAGE) != null){
				icon = Integer.parseInt(this.mListItem.get(_Pos).get(MAP_KEY_SET_IMAGE).toString());
			}
		} else {
			if(this.mListItem.get(_Pos).get(MAP_KEY_IMAGE) != null){
				icon = Integer.parseInt(this.mListItem.get(_Pos).get(MAP_KEY_IMAGE).toString());
			}			
		}
		
		if(_Iv != null){
			_Iv.setImageResource(icon);
		}
	}
	
	private void _2ndItemIconBackgroundSetImage(View _V, int _Pos, int _Curr){
		if(_V != null){
			if(_Curr == _Pos){
				_V.setSelected(true);
			} else {
				_V.setSelected(false);
			}
		}
	}
	
	/**
	 * Re-attaches clicks and marks position _Curr without changing iCurrPosition, so
	 * _UpdateListView keeps using the stored index until a click sets a new one.
	 */
	public void Enable2DepthListView(int _Curr){
		for(int i = 0; i < vgItemView.getChildCount(); i++){			
			View v = (RelativeLayout)vgItemView.getChildAt(i);
			ImageView iv = (ImageView)(vgItemView.getChildAt(i)).findViewById(ID_2ND_DEPTH_ITEM_ICON);
			
			v.setOnClickListener(this);
			v.setEnabled(true);
			v.setAlpha(1);

			_2ndItemIconSetImage(iv, i, _Curr);
			_2ndItemIconBackgroundSetImage(v, i, _Curr);			
		}
	}
	
	/**
	 * Every first-depth item gets the same selector drawable whatever its position.
	 */
	private void _1stItemSetBackGround(View _V, int _Pos){
		if(_V != null){
			Drawable _Draw = getResources().getDrawable(IMAGE_1ST_ITEM_BTN_SELECTOR);
			_V.setBackground(_Draw);
		}
	}
	
	/**
	 * Tints the icon with the pressed colour while it is pressed or selected; otherwise the null
	 * filter removes any earlier tint.
	 */
	private void _Draw1stIconViewSelector(ImageView _Iv, int _Pos){
		ColorFilter _Cf = null;
		
		if((_Iv.isPressed() || iCurrPosition == _Pos)){
			_Cf = new LightingColorFilter(getResources().getColor(R.color.menu_item_image_color_pressed), 0);
		}
		
		if(_Iv != null)
			_Iv.setColorFilter(_Cf);
	}
	
	/**
	 * The selected entry's title uses the select colour and all others the normal colour, so
	 * redrawing after a click moves the highlight.
	 */
	private void _Dra1stTitleViewSelector(TextView _Tv, int _Pos){
		int _Color = getResources().getColor(R.color.menu_popup_1st_button_list_item_text_color_normal);
		
		if(iCurrPosition == _Pos){
			_Color = getResources().getColor(R.color.menu_popup_1st_button_list_item_text_color_select);
		}
		
		if(_Tv != null)
			_Tv.setTextColor(_Color);
	}

	/**
	 * Picks the left, right or middle piece so the row reads as one segmented bar. With three
	 * items, 0 is left, 2 is right and 1 is middle. A single item takes the left piece because
	 * position 0 is checked first.
	 */
	private void _2ndItemSetBackGround(View _V, int _Pos){
		Drawable _Draw = null;
		
		if(_Pos == 0){
			_Draw = getResources().getDrawable(IMAGE_2ND_ITEM_BTN_SELECTOR_LEFT);
		} else if(_Pos == this.mListItem.size() - 1) {
			_Draw = getResources().getDrawable(IMAGE_2ND_ITEM_BTN_SELECTOR_RIGHT);
		} else {
			_Draw = getResources().getDrawable(IMAGE_2ND_ITEM_BTN_SELECTOR_MEDIUM);			
		}
		
		if(_V != null){
			_V.setBackground(_Draw);
		}
	}
	
	/**
	 * Shows the set icon for the entry at iCurrPosition and the normal icon for the rest.
	 */
	private void _Current2ndItemIconSetImage(ImageView _Iv, int _Pos){
		int icon = -1;

		if(iCurrPosition == _Pos){
			if(this.mListItem.get(_Pos).get(MAP_KEY_SET_IMAGE) != null){
				icon = Integer.parseInt(this.mListItem.get(_Pos).get(MAP_KEY_SET_IMAGE).toString());
			}
		} else {
			if(this.mListItem.get(_Pos).get(MAP_KEY_IMAGE) != null){
				icon = Integer.parseInt(this.mListItem.get(_Pos).get(MAP_KEY_IMAGE).toString());
			}			
		}
		
		if(_Iv != null){
			_Iv.setImageResource(icon);
		}
	}
	
	private void _Current2ndItemIconBackgroundSetImage(View _V, int _Pos){
		if(_V != null){
			if(iCurrPosition == _Pos){
				_V.setSelected(true);
			} else {
				_V.setSelected(false);
			}
		}
	}
	

	/**
	 * Only moves the selection index to the first entry; the preference and views stay as they are
	 * until the next update or draw.
	 */
	public void _SetDefault() {
		iCurrPosition = 0;
	}
	
	@Override
	public void _ReloadPreference(){
		CameraLog.d(TAG, "[MenuController] _ReloadPreference()");

		if(this.mPreference.FindIndexOfValue(this.mPreference.GetValue()) == -1){
			CameraLog.e(TAG, "[MenuController] Invalid preference value.");
			this.mPreference.Print();
		}
	}
	
	@Override
	public void onClick(View _V) {
		for(int i = 0; i < this.mListItem.size(); i++){
			if(_V.getId() == Integer.parseInt(this.mListItem.get(i).get(MAP_KEY_ID).toString())){
				this.mPreference.SetValue(this.mListItem.get(i).get(MAP_KEY_VALUE).toString());
				this.mListener.OnChangedMenuItemValue(this.mPreference.GetKey(), this.mPreference.GetValue());
				
				iCurrPosition = i;
				_UpdateListView();
				break;
			}
		}
	}
	
	@Override
	public void setOrientation(int oritation) {
		if(_GetDepthStyle() != null){
			if(_GetDepthStyle().equals(DEPTH_STYLE_1ST_DEP)){
				for(int i = 0; i < vgItemView.getChildCount(); i++){			
					if((RotateLayout)vgItemView.getChildAt(i).findViewById(ID_ROTATE_LAYOUT_1ST_DEPTH) != null)
						((RotateLayout)vgItemView.getChildAt(i).findViewById(ID_ROTATE_LAYOUT_1ST_DEPTH)).setOrientation(oritation);
				}
			}
		}
	    super.setOrientation(oritation);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		SetDisableRotation(true);
		super.onMeasure(widthSpec, heightSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) { 
		if(_GetDepthStyle() != null){
			if(_GetDepthStyle().equals(DEPTH_STYLE_1ST_DEP)){
				for(int i = 0; i < vgItemView.getChildCount(); i++){			
					_Draw1stIconViewSelector(((ImageView)(vgItemView.getChildAt(i).findViewById(ID_1ST_DEPTH_ITEM_ICON))), i);
					_Dra1stTitleViewSelector(((TextView)(vgItemView.getChildAt(i).findViewById(ID_1ST_DEPTH_ITEM_TITLE))), i);
				}
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public void Release() {
		CameraLog.d(TAG, "[MenuContainer] :: ButtonList :: Release()");
		
		if(mListItem != null){
			for(int i = 0; i < mListItem.size(); i++){
				mListItem.get(i).clear();
			}
			mListItem.clear();
			mListItem = null;
		}
		
		Util.UnBindDrawables(this);
		mListener = null;
		
		iItemTop = -1;
		iItemBottom = -1;
		iCurrPosition = -1;
		
		sDepthStyle  = null;
		sViewType    = null;
		
		ivPopUpArrow = null;
		vgItemView = null;
	}
	
	/**
	 * Wraps one inflated item layout and the views found inside it. Ids that belong to the other
	 * depth's layout are not found and stay null, so only the accessors for the chosen style are
	 * used.
	 */
	private class ListItemView{
		private LayoutInflater inflater = null;
		
		private View viewer = null;
		
		private String _ViewStyle = null;		
		
		private View _1stLayout = null;
		private View _1stIconIv = null;
		private View _1stTitleTv = null;
		
		private View _2ndLayout = null;
		private View _2ndIconIv = null;
		
		private int _ViewWidth = -1;
		
		public ListItemView(Context context, int iLayout){
			inflater = LayoutInflater.from(context);
			
			viewer = inflater.inflate(iLayout, null);
			
			_1stLayout = viewer.findViewById(ID_LAYOUT_1ST_DEPTH);
			_1stIconIv = viewer.findViewById(ID_1ST_DEPTH_ITEM_ICON);
			_1stTitleTv = viewer.findViewById(ID_1ST_DEPTH_ITEM_TITLE);
			
			_2ndLayout = viewer.findViewById(ID_LAYOUT_2ND_DEPTH);
			_2ndIconIv = viewer.findViewById(ID_2ND_DEPTH_ITEM_ICON);
		}
		
		/**
		 * In the first-depth style the id goes on the inner LinearLayout; in the second-depth
		 * style it goes on the root view. The inner layout's width uses _ViewWidth as it stands
		 * when this runs.
		 */
		public void SetView(int icon, String title, int iLayoutID){
			if(_GetViewStyle().equals(DEPTH_STYLE_1ST_DEP)){
				((LinearLayout)_1stLayout).setOrientation(LinearLayout.VERTICAL);
				((LinearLayout)_1stLayout).setGravity(Gravity.CENTER);

				if(iLayoutID != -1){
					_1stLayout.setId(iLayoutID);
				}
				
				_Add1stItem(icon, title);
			} else if(_GetViewStyle().equals(DEPTH_STYLE_2ND_DEP)){
				RelativeLayout.LayoutParams _Lp = new RelativeLayout.LayoutParams(_ViewWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
				
				((RelativeLayout)_2ndLayout).setLayoutParams(_Lp);
				((RelativeLayout)_2ndLayout).setGravity(Gravity.CENTER);

				if(iLayoutID != -1){
					viewer.setId(iLayoutID);
				}
				
				_Add2ndItem(icon, title);
			}
		}
		
		public View ItemView(){
			return viewer;
		}
		
		public View Item1stLayout(){
			return _1stLayout;
		}

		private void _Add1stItem(int _Id, String _Str){
			if(_Id != -1){
				((ImageView)_1stIconIv).setImageResource(_Id);
			}
			if(_Str != null){
				((TextView)_1stTitleTv).setText(_Str);
				((TextView)_1stTitleTv).setSelected(true);
			}
		}
		
		public View Item2ndLayout(){
			return _2ndLayout;
		}
		
		public ImageView Item2ndIconView(){
			return (ImageView)_2ndIconIv;
		}
		
		/**
		 * The title is not shown here; second-depth items display only their icon.
		 */
		private void _Add2ndItem(int _Id, String _Str){
			if(_Id != -1){
				((ImageView)_2ndIconIv).setImageResource(_Id);
			}
		}
		
		public void SetViewWidth(int iWidth){
			_ViewWidth = iWidth;
		}
		
		public void SetViewStyle(String _Style){
			this._ViewStyle = _Style;
		}
		
		private String _GetViewStyle(){
			return this._ViewStyle;
		}

		private void _Free(){
			inflater = null;
			viewer = null;
			_ViewStyle = null;		
			_1stLayout = null;
			_1stIconIv = null;
			_1stTitleTv = null;
			_2ndLayout = null;
			_2ndIconIv = null;
		}
		
		/**
		 * Drops the held references when the object is collected, and the finally block runs the
		 * superclass finalize even if that throws.
		 */
		@Override
		protected void finalize() throws Throwable {
			try{
				_Free();
			} catch(Throwable t){
				throw t;
			} finally {
				super.finalize();
			}		
		}
	}

	public interface Listener{
		public void OnChangedMenuItemValue(String _Key, String _Value);
	}

}
