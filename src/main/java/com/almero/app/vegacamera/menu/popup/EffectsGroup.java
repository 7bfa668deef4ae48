/*
 * Shows a list of effect preferences, one row for each passed key that resolves, and keeps one
 * effect active at a time under the "pref_effect_group" preference. Taps on toggle preferences
 * step their value in place; other rows open the sub-item's own popup, whose changes come back
 * through OnChangedMenuItemValue. Those changes pass through _WritePreferenceValue, which records
 * the chosen key as the group value, notifies the listener and resets every other effect to its
 * default. In panorama, time-lapse, slow-motion, remote and dual-camera modes, any effect but
 * mono, sepia or aqua falls back to the first row through _SetEffectNone.
 */
package com.almero.app.vegacamera.menu.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.AbstractPopupList;
import com.almero.app.vegacamera.menu.adapter.MenuArrayAdapter;
import com.almero.app.vegacamera.menu.data.SubItemInfoClass;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.preference.PreferenceGroup;
import com.almero.app.vegacamera.preference.ToggleListPreference;
import com.almero.app.vegacamera.preference.VolatileData;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;

/**
 * 	Super menu for 'Effects'
 */
public class EffectsGroup extends AbstractPopupList
implements SubItemInfoClass.Listener, AdapterView.OnItemClickListener
{
	private static final String TAG = "EffectsGroup";
	private static final int ID_POPUP_ARROW = R.id.menu_arrow;
	
	private MenuArrayAdapter mAdapter = null;
	private PreferenceGroup mPreferenceGroup = null;

	/**
	 * Vertical bounds of the item that opened this popup, set by SetItemRect; _InitLayout centers
	 * the arrow between them, so set them before Initialize.
	 */
	private int iItemTop = -1;
	private int iItemBottom = -1;
	/**
	 * Row of the active effect. Initialize leaves it at -1, so the first tap on any row is
	 * handled.
	 */
	private int iCurrPosition = -1;
	
	private int iOrientation = -1;
	/**
	 * sEnterKey is the group value read at Initialize; sCurrentKey is the active effect key,
	 * changed by each write and by _SetEffectNone.
	 */
	private String sEnterKey = null;
	private String sCurrentKey = null;
		
	private ArrayList<SubItemInfoClass> mSubItemInfo = null;
	
	private Listener mListener = null;

	private View ivPopUpArrow = null;

	// event listener
	public interface Listener
	{
		public abstract void OnChangedMenuItemValue(String key, String value);
		public abstract void OnUpdateGroupTitle(String key, String value);
	}

	public EffectsGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void SetItemChangedListener(Listener l)
	{
		mListener = l;
	}

	public void SetItemRect(int left, int top, int right, int bottom)
	{
		iItemTop = top;
		iItemBottom = bottom;
	}

	public void Initialize(PreferenceGroup ps, String[] keys)
	{
		mPreferenceGroup = ps;
				
		// Reads the group value straight from shared preferences and falls back to the resource
		// default.
		sEnterKey = mPreferenceGroup.GetSharedPreferences().getString
					("pref_effect_group", getContext().getString(R.string.pref_effect_group_default));
		
		sCurrentKey = sEnterKey;
		
		// 	AdapterView 용 범위는 따로 분리, 
		//	분리된 값은 SubItemInfo(Menu Key, Menu Value) 값으로 대체..
		if(mSubItemInfo == null)
		{
			mSubItemInfo = new ArrayList<SubItemInfoClass>();
		}

		// Counts only keys that resolve to a preference, so a missing key does not shift the row
		// found for the current effect.
		int currIdx = -1;
		
		for(int i=0; i < keys.length; i++)
		{
			ListPreference pref = ps.FindPreference(keys[i]);
			
			if(pref != null)
			{						
				SubItemInfoClass _Ins = new SubItemInfoClass(getContext(),pref);

				if (!mSubItemInfo.contains(_Ins))
				{
					mSubItemInfo.add(_Ins);
				}
				
				currIdx++;
				
				if( pref.GetKey().equals(sCurrentKey) )
				{
					iCurrPosition = currIdx;
					
					CameraLog.e(TAG, "current index = " + iCurrPosition);
				}
				
			}
		}
		
		int count = mSubItemInfo.size();
		
		// Each sub-item reports its value changes back to this object's OnChangedMenuItemValue.
		for(int i=0; i < count; i++)
		{
			// @ device 
			mSubItemInfo.get(i).SetItemChangedListener(this);
			
			// @ Menu Info
			mSubItemInfo.get(i).SubPopupStartPos(R.id.menu_popup_effects_g);			
			mSubItemInfo.get(i).SetUnchangeTitleImage(false);
			mSubItemInfo.get(i).SetUsedTypeIcon(true);
		}

		if (mAdapter == null)
		{
			mAdapter = new MenuArrayAdapter(getContext(),
					R.layout.menu_popup_effects_group_item_row, 
					mSubItemInfo);
		}

		((ListView)mSettingList).setAdapter(mAdapter);
		((ListView)mSettingList).setOnItemClickListener(this);
		((ListView)mSettingList).setDivider(null);
		((ListView)mSettingList).setSelector(R.drawable.menu_popup_list_view_selector);
		((ListView)mSettingList).setSoundEffectsEnabled(false);
		
		((ListView)mSettingList).setSelection(iCurrPosition);

		mAdapter.SetSelectedPosition(iCurrPosition);
		mAdapter.SetSelectedRes(R.drawable.camera_effect_selected);
		
		// _SetEffectNone uses mAdapter and the list view, so it can run only after both are set up
		// above.
		if( sCurrentKey.equals("pref_effect_none") ) 
		{			
			_SetEffectNone();
		}
		
		_InitLayout();
		
		// The mode comes from the group's "pref_mode_group" preference. In the five special modes,
		// any effect other than mono, sepia or aqua falls back to the none effect.
		String _CurPref = mPreferenceGroup.FindPreference("pref_mode_group").GetValue();
		
		// to block video effect in special modes
		boolean IsPanorama;
		if (_CurPref.equals("pref_mode_panorama")) {
			IsPanorama=true;
		}else{
			IsPanorama=false;
		}
		
		boolean IsTimeLapse;
		if (_CurPref.equals("pref_mode_video_timelapse")) {
			IsTimeLapse=true;
		}else{
			IsTimeLapse=false;
		}
		
		boolean IsSlowMotion;
		if (_CurPref.equals("pref_mode_video_slowmotion")) {
			IsSlowMotion=true;
		}else{
			IsSlowMotion=false;
		}
		
		boolean IsRemote;
		if (_CurPref.equals("pref_mode_remote")) {
			IsRemote=true;
		}else{
			IsRemote=false;
		}
		
		boolean IsDual;
		if (_CurPref.equals("pref_mode_dual_camera")) {
			IsDual=true;
		}else{
			IsDual=false;
		}

		if ((IsPanorama || IsTimeLapse || IsSlowMotion || IsRemote || IsDual) &&
			(!sCurrentKey.equals("pref_effect_color_mono") && !sCurrentKey.equals("pref_effect_color_sepia") && !sCurrentKey.equals("pref_effect_color_aqua"))) {		
			_SetEffectNone();				
		}
		
		// Cleared after the highlight is placed, so a tap on the highlighted row still acts; the
		// adapter keeps its own selected row.
		iCurrPosition = -1;
	}
	
	private void _InitLayout()
	{
		if (ivPopUpArrow == null)
		{
			ivPopUpArrow = (View)findViewById( ID_POPUP_ARROW );			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			int _ArrowWH = (int)getResources().getDimension(R.dimen.menu_popup_arrow_height);
			// Centers the arrow on the item rect. Example: top 100, bottom 180 and arrow 40 give
			// 100 + (80 - 40) / 2 = 120. This runs only once, while the arrow view is still unset.
			params.topMargin = iItemTop + ((iItemBottom - iItemTop) - _ArrowWH)/2;
			ivPopUpArrow.setLayoutParams(params);
		}
	}
	
	private  void _SetToggleIndex(ListPreference pref)
	{
		CharSequence[] _Entries = pref.GetEntries();
		
		int currIndex = pref.FindIndexOfValue(pref.GetValue());
		int indexLength = _Entries.length;

		// Steps to the next entry and wraps. Example: with 3 entries, index 2 becomes 3, which
		// equals the length and turns into 0. A lookup result of -1 becomes 0.
		int index = currIndex + 1; 
		
		if(index == indexLength)
		{
			index = 0;
		}

		pref.SetValueIndex(index);
	}

	private void _SetEffectNone()
	{
		// Sets the first row's preference to entry index 1 and makes that row the active effect,
		// both for the list scroll and for the adapter highlight.
		mSubItemInfo.get(0).CurrPreference().SetValueIndex(1);
		
		iCurrPosition = 0;
		
		sCurrentKey = mSubItemInfo.get(0).CurrPreference().GetKey();
		
		((ListView)mSettingList).setSelection(iCurrPosition);
		mAdapter.SetSelectedPosition(iCurrPosition);
	}

	private void _UpdateEffectGroupValue()
	{
		int count;
		
		if (mSubItemInfo == null)
		{
			count = 0;
		}
		else
		{
			count = mSubItemInfo.size();
		}

		CameraLog.e(TAG, "[MenuController] sCurrentKey = " +  sCurrentKey);
		
		if(sCurrentKey.equals("pref_effect_none"))
		{
			_SetEffectNone();
		}

		// The active effect keeps its value and every other one returns to its default, so only
		// one effect differs from its default at a time.
		for (int i = 0; i < count; i++)
		{
			ListPreference pref = mSubItemInfo.get(i).CurrPreference();

			if (sCurrentKey.equals(pref.GetKey()))
			{
				if (pref != null)
					pref.SetValue(pref.GetValue());
			}
			else
			{
				if(pref != null)
					pref.SetValue(pref.GetDefaultValue());
			}
		}

		String _CurPref = mPreferenceGroup.FindPreference("pref_mode_group").GetValue();
		
		boolean IsPanorama;
		if (_CurPref.equals("pref_mode_panorama")) {
			IsPanorama=true;
		}else{
			IsPanorama=false;
		}
		
		boolean IsTimeLapse;
		if (_CurPref.equals("pref_mode_video_timelapse")) {
			IsTimeLapse=true;
		}else{
			IsTimeLapse=false;
		}
		
		boolean IsSlowMotion;
		if (_CurPref.equals("pref_mode_video_slowmotion")) {
			IsSlowMotion=true;
		}else{
			IsSlowMotion=false;
		}
		
		boolean IsRemote;
		if (_CurPref.equals("pref_mode_remote")) {
			IsRemote=true;
		}else{
			IsRemote=false;
		}
		
		boolean IsDual;
		if (_CurPref.equals("pref_mode_dual_camera")) {
			IsDual=true;
		}else{
			IsDual=false;
		}

		// In a special mode with mono, sepia or aqua active, the other listed effects are also set
		// to their resource defaults in every VolatileData entry of the context. This casts the
		// context to Camera.
		if ((IsPanorama || IsTimeLapse || IsSlowMotion || IsRemote || IsDual) &&   
			(sCurrentKey.equals("pref_effect_color_mono") || sCurrentKey.equals("pref_effect_color_sepia") || sCurrentKey.equals("pref_effect_color_aqua"))) {		
			// reset the other effects to their defaults
			for(int i = 0; i < ((Camera) getContext()).GetVolatileData().size(); i++) {				
				((VolatileData)((Camera) getContext()).GetVolatileData().get(i)).Put("pref_effect_water_color_pencil", getResources().getString(R.string.pref_effect_water_color_pencil_default));
				((VolatileData)((Camera) getContext()).GetVolatileData().get(i)).Put("pref_effect_cartoon", getResources().getString(R.string.pref_effect_cartoon_default));
				((VolatileData)((Camera) getContext()).GetVolatileData().get(i)).Put("pref_effect_poster_color", getResources().getString(R.string.pref_effect_poster_color_default));
				((VolatileData)((Camera) getContext()).GetVolatileData().get(i)).Put("pref_effect_poster_b_n_w", getResources().getString(R.string.pref_effect_poster_b_n_w_default));
				((VolatileData)((Camera) getContext()).GetVolatileData().get(i)).Put("pref_effect_dot_color", getResources().getString(R.string.pref_effect_dot_color_default));
				((VolatileData)((Camera) getContext()).GetVolatileData().get(i)).Put("pref_effect_dot_b_n_w", getResources().getString(R.string.pref_effect_dot_b_n_w_default));
				((VolatileData)((Camera) getContext()).GetVolatileData().get(i)).Put("pref_effect_neon", getResources().getString(R.string.pref_effect_neon_default));
				((VolatileData)((Camera) getContext()).GetVolatileData().get(i)).Put("pref_effect_embossing", getResources().getString(R.string.pref_effect_embossing_default));
			}
		}
	}

	private void _WritePreferenceValue(String key, String value)
	{
		CameraLog.d(TAG, "[MenuController]  _WritePreferenceValue() key = " + key + ", value = " + value);

		// Both the effect preference and the group preference must exist in the group.
		mPreferenceGroup.FindPreference(key).SetValue(value);
		
		// The group stores which effect key is active, not that effect's value.
		mPreferenceGroup.FindPreference("pref_effect_group").SetValue(key);

		if (mListener != null)
		{
			mListener.OnUpdateGroupTitle("pref_effect_group", key);
		}
		
		sCurrentKey = key;
		
		// Runs last so the default reset sees the new sCurrentKey.
		_UpdateEffectGroupValue();
	}

	private boolean _ConvertEffectNone(String key, String value)
	{		
		// && binds tighter than ||, so this matches tone "none" or extraction "off"; either one
		// turns the whole group to the none effect.
		if( key.equals("pref_effect_color_tone")  && value.equals("none")  ||
			key.equals("pref_effect_color_extraction") && value.equals("off") )
		{			
			if (mListener != null)
			{
				mListener.OnChangedMenuItemValue(key, value);
			}
			
			_CloseSubPopup();
			
			return true;
		}
		
		return false;
	}
	
	public void OnChangedMenuItemValue(String key, String value)
	{
		CameraLog.d(TAG, "[MenuController] SubItemInfoClass.OnChangedMenuItemValue() key = " + key + ", value = " + value);

		String sKey = key;
		String sValue = value;
		
		// Without a listener the change is dropped and nothing is written.
		if (mListener != null)
		{
			if( _ConvertEffectNone(key, value) )
			{
				// _ConvertEffectNone has already passed the sub-item's own value to the listener;
				// the key and value written below are then swapped for the first row's.
				_SetEffectNone();
				
				sKey = mSubItemInfo.get(0).CurrPreference().GetKey();
				sValue = mSubItemInfo.get(0).CurrPreference().GetValue();				
			}
			
			CameraLog.d(TAG, "[MenuController]  sKey = " + sKey + ", sValue = " + sValue);
			
			_WritePreferenceValue(sKey, sValue);
			
			mListener.OnChangedMenuItemValue(sKey, sValue);				
		}
	}
	
	public void OnPrivateColosePopUp()
	{
		
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		CameraLog.i(TAG, "[MenuController] onItemClick(), position = " + position + ", iCurrPosition = " + iCurrPosition);
		
		mAdapter.SetSelectedPosition(position);

		if (iCurrPosition != position)
		{
			CameraLog.i(TAG, "[MenuController] act onItemClick()");
			iCurrPosition = position;

			// @ ActiveSubPopup close(nothing)
			_CloseSubPopup();

			// Toggle rows change in place; other rows open the sub-item popup anchored at the root
			// view.
			ListPreference pref = mSubItemInfo.get(position).CurrPreference();
			
			if (pref instanceof ToggleListPreference)
			{
			    CameraLog.d(TAG, "[MenuController] pref type is " + pref + ", key is " + pref.GetKey());
			    
				// A toggle steps only while it sits at its default, so a tap on a toggle already
				// moved off its default changes nothing.
				if (pref.GetValue().equals(pref.GetDefaultValue()))
				{
					_SetToggleIndex(pref);
					mSubItemInfo.get(position).UpdateSubItemInfo();

					if (mListener != null)
					{
						// Writing first resets the other effects before the listener hears the new
						// value.
						_WritePreferenceValue(pref.GetKey(), pref.GetValue());
						mListener.OnChangedMenuItemValue(pref.GetKey(), pref.GetValue());
					}
				}
			}
			else
			{
				mSubItemInfo.get(position).ShowPopup(getRootView());				
			}
		}
	}

	public void OnUpdateSubItemInfo()
	{
		mAdapter.notifyDataSetChanged();
	}

	// @ Override Extra Items
	public void OverrideItems(String... keyvalues)
	{
		CameraLog.d(TAG, "[MenuController] OverrideItems()");

		int count;

		if (mSubItemInfo == null)
		{
			count = 0;
		}
		else
		{
			count = mSubItemInfo.size();
		}

		// Arguments come in key, value pairs; each value goes to every sub-item whose preference
		// key matches.
		for (int i = 0; i < keyvalues.length;)
		{
			String key = keyvalues[i++];
			String value = keyvalues[i++];

			for (int j = 0; j < count; j++)
			{
				ListPreference pref = mSubItemInfo.get(j).CurrPreference();

				if (pref != null)
				{
					if (key.equals(pref.GetKey()))
					{
						mSubItemInfo.get(j).OverrideItems(value);
					}
				}
			}
		}
	}

	public boolean _CloseSubPopup()
	{
		CameraLog.d(TAG, "[MenuController] _CloseSubPopup()");
		boolean result = false;

		int count;

		if (mSubItemInfo == null)
		{
			count = 0;
		}
		else
		{
			count = mSubItemInfo.size();
		}

		// Stops at the first sub-item that reports it closed a popup; the result is false when
		// none did or the list is empty.
		for (int i = 0; i < count; i++)
		{
			result = mSubItemInfo.get(i)._CloseSubPopup();

			if (result == true)
			{
				break;
			}
		}

		return result;
	}

	public View _GetSubPopupWindow()
	{
		CameraLog.d(TAG, "[MenuController] _GetSubPopupWindow()");
		View result = null;
		// This loop has no null check, so it needs Initialize to have run; it returns the first
		// non-null sub-popup window, or null.
		int count = mSubItemInfo.size();
		
		for (int i = 0; i < count; i++)
		{
			result = mSubItemInfo.get(i)._GetSubPopupWindow();
			
			if (result != null)
			{
				break;
			}
		}
		
		return result;
	}
	
	public void _SetCurrPosition(int position)
	{
		iCurrPosition = position;
	}

	public void _ReloadPreference()
	{
		CameraLog.d(TAG, "[MenuController] _ReloadPreference()");

		int count;

		if (mSubItemInfo == null)
		{
			count = 0;
		}
		else
		{
			count = mSubItemInfo.size();
		}

		for (int i = 0; i < count; i++)
		{
			mSubItemInfo.get(i)._ReloadPreference();
		}
	}

	public void setOrientation(int orientation)
	{
	    // Does nothing when the orientation is unchanged. Otherwise it passes the new orientation
	    // to the base view, each sub-item and the adapter, which needs Initialize to have run.
	    if (iOrientation != orientation)
	    {
			iOrientation = orientation;

			super.setOrientation(iOrientation);

			int count;

			if (mSubItemInfo == null)
			{
			    count = 0;
			}
			else
			{
			    count = mSubItemInfo.size();
			}

			for (int i = 0; i < count; i++)
			{
				mSubItemInfo.get(i).SetOrientation(iOrientation);
			}

			mAdapter.SetOrientation(iOrientation);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		SetDisableRotation(true);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void Release()
	{
		CameraLog.d(TAG, "[MenuContainer] :: EffectsGroup :: Release()");

		// Each sub-popup is closed and its listener detached before the list is dropped. Every
		// field is then reset, so Initialize and _InitLayout start over.
		if (mSubItemInfo != null)
		{
			for (int i = 0; i < mSubItemInfo.size(); i++)
			{
				mSubItemInfo.get(i)._CloseSubPopup();
				mSubItemInfo.get(i).SetItemChangedListener(null);
			}

			mSubItemInfo.clear();
			mSubItemInfo = null;
		}

		((ListView)mSettingList).setOnItemClickListener(null); // @ Listener is memory leak potential element
		mAdapter = null;
		mPreferenceGroup = null;
		mListener = null;
		Util.UnBindDrawables(this);
		iItemTop = -1;
		iItemBottom = -1;
		iCurrPosition = -1;
		iOrientation = -1;
		sEnterKey = null;
		sCurrentKey = null;
		ivPopUpArrow = null;
	}
}
