/*
 * Holds one menu entry's preference and works out what its menu row shows: the title, the icon,
 * the help background and the current entry text, read from an optional override value or else
 * from the stored value. It also builds, shows and removes that entry's sub-popup, picking the
 * popup view from the preference's runtime type and adding it to the menu control layout found
 * under a given root. Popups call back into this object. It refreshes its cached info and then
 * passes the event on to its own Listener. The show methods create the popup on first use, and
 * _CloseSubPopup releases it so the next show builds a new one.
 */
package com.almero.app.vegacamera.menu.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.controller.LayoutControl;
import com.almero.app.vegacamera.menu.AbstractPopupList;
import com.almero.app.vegacamera.menu.popup.ButtonList;
import com.almero.app.vegacamera.menu.popup.ButtonVertList;
import com.almero.app.vegacamera.menu.popup.GridPopUp;
import com.almero.app.vegacamera.menu.popup.SeekBarList;
import com.almero.app.vegacamera.menu.popup.SpinnerList;
import com.almero.app.vegacamera.menu.popup.TextList;
import com.almero.app.vegacamera.preference.ButtonListPreference;
import com.almero.app.vegacamera.preference.ButtonVertListPreference;
import com.almero.app.vegacamera.preference.HelpInsertListPreference;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.preference.SeekBarPreference;
import com.almero.app.vegacamera.preference.TextListPreference;
import com.almero.app.vegacamera.preference.ToggleListPreference;
import com.almero.app.vegacamera.util.CameraLog;

/**
 * Registers itself as the listener of each popup it creates, so popup callbacks pass through here
 * before they reach mListener.
 */
public class SubItemInfoClass 
implements TextList.Listener, ButtonList.Listener, ButtonVertList.Listener,
           SeekBarList.Listener, SpinnerList.Listener, GridPopUp.Listener{

	
	private final static String TAG = "SubItemInfoClass";
	
	/**
	 * Null until a show call builds the popup, and null again after _CloseSubPopup. While it is
	 * non-null, the view is attached to vRootView.
	 */
	private AbstractPopupList mSubPopupList = null;
	/**
	 * Played each time ShowPopup makes the popup visible, and skipped when null. The no-argument
	 * constructor leaves this, mContext and mPreference null, so most methods need the
	 * two-argument constructor.
	 */
	private Animation mAnimation = null;
	private Context mContext = null;
	private ListPreference mPreference = null;
	private ViewGroup vRootView = null;
    
	private boolean bUnchangeTitleImage = false;
	private boolean bUsedTypeIcon = false;
	/**
	 * Holds the last results of CurrTitleImage and CurrMetaphor. An unmatched override returns
	 * before these are written, so they keep their old values.
	 */
	private int iCurrImage = 0;
	private int iCurrMethphor = 0;
	/**
	 * View id used as the RIGHT_OF anchor for text and vertical-button popups. The layout params
	 * read it only when the popup is created.
	 */
	private int iStartPos = 0;
	private int iOrientation = 0;
	private String sCurrTitle = null;
	/**
	 * When non-null, the icon, help background and entry text are looked up at this value's index
	 * instead of the preference's stored value.
	 */
	private String sOverrideValue = null;
	private String sSubItemCurrValue = null;
	private String sCurrUsedType = null;
	
	public SubItemInfoClass(){
	}

	public SubItemInfoClass(Context context,
		    				ListPreference pref){
    	mContext = context;
    	mPreference = pref;
    	mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.grow_alpha_in);
    }
	
	public void SetPopUpAnimation(Animation anim){
		mAnimation = anim;
	}
	
	public ListPreference CurrPreference(){
		return mPreference;
	}
	
	public interface Listener{
		public void OnChangedMenuItemValue(String key, String value);
		public void OnPrivateColosePopUp();
		
		public void OnUpdateSubItemInfo();
	}
	
	private Listener mListener = null;
	
	public void SetItemChangedListener(Listener listener){
		mListener = listener;
	}
	
	public String CurrTitle(){
		sCurrTitle = mPreference.GetTitle();
    	return sCurrTitle;
    }
	
	/**
	 * With a fixed title image, returns the preference's title icon. Otherwise returns the
	 * per-item icon at the index of the current or override value, and falls back to the title
	 * icon when there is no item icon array. For example, with item icons {a, b, c} and the
	 * override at index 2, the result is c. A preference of any other type, such as
	 * SeekBarPreference, yields 0.
	 */
	public int CurrTitleImage(){
		int[] tempItemIconIds = null;
		int temptCurrImage = 0;
    	if (UnChangeTitleImage()== true)
    	{
    		if (mPreference instanceof TextListPreference){
    			temptCurrImage = ((TextListPreference)mPreference).GetTitleIconId();
    		}else if (mPreference instanceof ButtonVertListPreference){
    			temptCurrImage = ((ButtonVertListPreference)mPreference).GetTitleIconId();
    		}else if (mPreference instanceof ToggleListPreference){
    			temptCurrImage = ((ToggleListPreference)mPreference).GetTitleIconId();		
    		}else if (mPreference instanceof HelpInsertListPreference){
    			temptCurrImage = ((HelpInsertListPreference)mPreference).GetTitleIconId();
    		}
    	}
    	else
    	{
    		if(mPreference instanceof TextListPreference){
    			tempItemIconIds = ((TextListPreference)mPreference).GetItemIconIds();
    		}else if (mPreference instanceof ButtonVertListPreference){
    			tempItemIconIds = ((ButtonVertListPreference)mPreference).GetItemIconIds();
    		}else if (mPreference instanceof ToggleListPreference){
    			tempItemIconIds = ((ToggleListPreference)mPreference).GetItemIconIds();		
    		}else if (mPreference instanceof HelpInsertListPreference){
    			tempItemIconIds = ((HelpInsertListPreference)mPreference).GetItemIconIds();
    		}
    		
    		if (tempItemIconIds != null){
    			if(sOverrideValue == null){
    				temptCurrImage = tempItemIconIds[mPreference.FindIndexOfValue(mPreference.GetValue())];
    			}else{
    				int overrideIndex = mPreference.FindIndexOfValue(sOverrideValue);
    				// An override that is not in the value list logs an error, prints the
    				// preference and returns 0 without updating iCurrImage.
    				if(overrideIndex == -1){
    					CameraLog.e(TAG,"[MenuController] fail to find override value = " + sOverrideValue);
    					mPreference.Print();
    					temptCurrImage = 0;
    					return temptCurrImage;
    				}
    				temptCurrImage = tempItemIconIds[overrideIndex];
    			}
    		}else{
    			if (mPreference instanceof TextListPreference){
        			temptCurrImage = ((TextListPreference)mPreference).GetTitleIconId();
        		}else if (mPreference instanceof ButtonVertListPreference){
        			temptCurrImage = ((ButtonVertListPreference)mPreference).GetTitleIconId();
        		}else if (mPreference instanceof ToggleListPreference){
        			temptCurrImage = ((ToggleListPreference)mPreference).GetTitleIconId();		
        		}else if (mPreference instanceof HelpInsertListPreference){
        			temptCurrImage = ((HelpInsertListPreference)mPreference).GetTitleIconId();
        		}
    		}
    	}
		iCurrImage = temptCurrImage;
    	
    	return iCurrImage;
    }
	
	/**
	 * Gives a set icon only for a HelpInsertListPreference whose title image is fixed. Every other
	 * case returns -1.
	 */
	public int CurrTitleSetImage(){
		int iSetIcon = -1;
    	if (UnChangeTitleImage() == true)
    	{
    		if(mPreference instanceof HelpInsertListPreference){
    			iSetIcon = ((HelpInsertListPreference)mPreference).GetTitleSetIconId();
    		}
    	}
    	
    	return iSetIcon;
    }
	
	/**
	 * Uses the same index lookup as CurrTitleImage, but over the help background ids. Without a
	 * per-item array it uses the single help background id. Preferences that are not
	 * HelpInsertListPreference give 0.
	 */
	public int CurrMetaphor(){
		int temptCurrMethphor = 0;
		int[] tempItemHelpIds = null;
		
		if (mPreference instanceof HelpInsertListPreference){
			tempItemHelpIds = ((HelpInsertListPreference)mPreference).GetHelpBgIds();
		}
		
		if (tempItemHelpIds != null){
			if (sOverrideValue == null){
				temptCurrMethphor = tempItemHelpIds[mPreference.FindIndexOfValue(mPreference.GetValue())];
			}else{
				int overrideIndex = mPreference.FindIndexOfValue(sOverrideValue);
				// Returns early, so iCurrMethphor keeps its previous value.
				if (overrideIndex == -1){
					CameraLog.e(TAG,"[MenuController] fail to find override value = " + sOverrideValue);
					mPreference.Print();
					temptCurrMethphor = 0;
					return temptCurrMethphor;
				}
				temptCurrMethphor = tempItemHelpIds[overrideIndex];
			}
		}else
		{
			if (mPreference instanceof HelpInsertListPreference){
				temptCurrMethphor = ((HelpInsertListPreference)mPreference).GetHelpBgId();
			}
		}
		iCurrMethphor = temptCurrMethphor;
    	return iCurrMethphor;
    }
	
	public void SetUnchangeTitleImage(boolean unchange){
		bUnchangeTitleImage = unchange;
	}

	public boolean UnChangeTitleImage(){
		return bUnchangeTitleImage;
	}
    
	/**
	 * Returns the display entry rather than the raw value. With an override, it reads the entry at
	 * the override's index. An unmatched override leaves the result and the cached field null.
	 */
	public String SubItemCurrValue(){
		String value = null;

    	if (sOverrideValue == null){
    		value = mPreference.GetEntry();
    	}else{
    		int tempIndex = mPreference.FindIndexOfValue(sOverrideValue);
    		if (tempIndex != -1){
    			value = (String) mPreference.GetEntries()[tempIndex];
    		}else{
    			CameraLog.e(TAG,"[MenuController] fail to find override value = " + sOverrideValue);
    			mPreference.Print();
    		}
    	}

    	sSubItemCurrValue = value;
    	
    	return sSubItemCurrValue;
    }
	
	public void SetUsedTypeIcon(boolean type){
		bUsedTypeIcon = type;
	}
	
	public boolean UsedTypeIcon(){
		return bUsedTypeIcon;
	}
	
	public String CurrUsedType(){
		sCurrUsedType = mPreference.GetUsedType();
    	return sCurrUsedType;
    }
	
	/**
	 * Recomputes only the image and the entry text before notifying mListener. The help background
	 * is not cached here, so callers must call CurrMetaphor themselves.
	 */
	public void UpdateSubItemInfo(){
		CurrTitleImage();
		SubItemCurrValue();
		
		if(mListener != null)
			mListener.OnUpdateSubItemInfo();
	}
	
	/**
	 * Passing null clears the override, and lookups go back to the stored value.
	 */
	public void OverrideItems(String value){
		sOverrideValue = value;
		UpdateSubItemInfo();
	}
	
	public void _ReloadPreference(){
		UpdateSubItemInfo();
	}
	
	/**
	 * Requires root to contain the view with ID_MENU_CONTROL_LAYOUT. If no branch matches the
	 * preference type, mSubPopupList stays null.
	 */
	private void _InitSubItemPopup(View root){
		CameraLog.i(TAG,"[MenuController] _InitSubItemPopup()");
		final LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService
                                        (Context.LAYOUT_INFLATER_SERVICE);
		
		vRootView = (ViewGroup)root.findViewById(LayoutControl.ID_MENU_CONTROL_LAYOUT);
		
		if (mPreference instanceof TextListPreference){
			TextList textList  = (TextList) 
					mInflater.inflate(R.layout.menu_popup_text_list, vRootView, false);
			
			textList.SetItemChangedListener(this);
			textList.Initialize((TextListPreference)mPreference);
			mSubPopupList = textList;
			
			// The text list fills the layout's height and sits to the right of the view with id
			// iStartPos.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.RIGHT_OF, iStartPos);
            vRootView.addView(mSubPopupList, lp);
		}else if (mPreference instanceof ButtonVertListPreference){
			ButtonVertList buttonList  = (ButtonVertList) 
					mInflater.inflate(R.layout.menu_popup_button_vert_list, vRootView, false);
			buttonList.SetItemChangedListener(this);
			buttonList.SetExceptListNoneItem("except_list_none_item");
			buttonList.Initialize((ButtonVertListPreference)mPreference);
			mSubPopupList = buttonList;
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.RIGHT_OF, iStartPos);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            vRootView.addView(mSubPopupList, lp);
		}else if (mPreference instanceof ButtonListPreference){
			ButtonList buttonList  = (ButtonList)
				mInflater.inflate(R.layout.menu_popup_button_2nd_list, vRootView, false);
			buttonList.SetItemChangedListener(this);
			buttonList.SetDepthStyle("second_depth");
			buttonList.Initialize((ButtonListPreference)mPreference);
			mSubPopupList = buttonList;
			
			vRootView.addView(mSubPopupList);
		}else if (mPreference instanceof SeekBarPreference){
			SeekBarList SeekBarList = null;
			
			// A style of 1 selects the menu_popup_seekbar layout, and any other value selects
			// menu_popup_seekbar_vert.
			if(((SeekBarPreference)mPreference).getsStyle() == 1  ){						
					  SeekBarList  = (SeekBarList) 
						mInflater.inflate(R.layout.menu_popup_seekbar, vRootView, false);
			}else{
					  SeekBarList  = (SeekBarList) 
						mInflater.inflate(R.layout.menu_popup_seekbar_vert, vRootView, false);
			}
			SeekBarList.SetItemChangedListener(this);
			SeekBarList.Initialize((SeekBarPreference)mPreference);
			mSubPopupList = SeekBarList;
			
			vRootView.addView(mSubPopupList);
		}
	}
	
	/**
	 * Must be called before the first show to take effect, because the anchor rule is set only
	 * when the popup is built.
	 */
	public void SubPopupStartPos(int ident){
		iStartPos = ident;
	}
	
	public void ShowPopup(View root){
		CameraLog.i(TAG,"[MenuController] ShowPopup()");
		
		if(mSubPopupList == null)
			_InitSubItemPopup(root);
		
		// Only a popup that is not shown gets its orientation, visibility and animation set, so
		// calling this while it is visible does not restart the animation. isShown also returns
		// false when an ancestor view is hidden.
		if(!mSubPopupList.isShown()){
			mSubPopupList.setOrientation(iOrientation);
			mSubPopupList.setVisibility(View.VISIBLE);
			
			mSubPopupList.clearAnimation();
			if(mAnimation!= null)
				mSubPopupList.startAnimation(mAnimation);
			
		}
	}
	
	/**
	 * Casts the preference to HelpInsertListPreference to build a grid popup. Unlike ShowPopup, it
	 * plays no animation and reapplies orientation and visibility on every call.
	 */
	public void ShowGridPopup(View root){
		CameraLog.e(TAG,"[MenuController] ShowGridPopup()");
		if(mSubPopupList == null){
			LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
			vRootView = (ViewGroup)root.findViewById(LayoutControl.ID_MENU_CONTROL_LAYOUT);
			
			GridPopUp popupList = (GridPopUp)mInflater.inflate(R.layout.menu_popup_grid, vRootView, false);
			
			popupList.SetItemChangedListener(this);
			popupList.Initialize((HelpInsertListPreference)mPreference);
			mSubPopupList = popupList;
			vRootView.addView(mSubPopupList);
		}
		
		mSubPopupList.setOrientation(iOrientation);
		mSubPopupList.setVisibility(View.VISIBLE);
		mSubPopupList.clearAnimation();
	}
	
	/**
	 * Returns true only when a popup existed. The popup is released before it is detached, and the
	 * null reset lets the next show rebuild it.
	 */
	public boolean _CloseSubPopup(){
		CameraLog.i(TAG,"[MenuController] _CloseSubPopup()");
		boolean ret = false;
    	
    	if(mSubPopupList != null){
    		mSubPopupList.clearAnimation();
    		mSubPopupList.Release();
    		vRootView.removeView(mSubPopupList);
    		mSubPopupList = null;
    		ret = true;
    	}
    	
    	return ret;
    }
	
	/**
	 * Returns the popup only when its own visibility is VISIBLE. It returns null if the popup was
	 * never built or is hidden.
	 */
	public AbstractPopupList _GetSubPopupWindow(){
		CameraLog.i(TAG,"[MenuController] _GetSubPopupWindow()");
		
    	if(mSubPopupList != null && 
    			mSubPopupList.getVisibility() == View.VISIBLE){
    		return mSubPopupList;
    	}else
    		return null;
    }
	
	/**
	 * Stores the orientation so a popup created later gets it at show time, and applies it at once
	 * to a popup that already exists.
	 */
	public void SetOrientation(int orientation){
		iOrientation = orientation;
		
		if(mSubPopupList != null)
			mSubPopupList.setOrientation(iOrientation);
	}

	/**
	 * mListener first gets OnUpdateSubItemInfo from UpdateSubItemInfo and then this change event,
	 * so its cached title image and entry text already reflect the new value.
	 */
	@Override
	public void OnChangedMenuItemValue(String settingKey, String value) {
		CameraLog.i(TAG,"[MenuController] OnChangedMenuItemValue() key = " +
				settingKey + ", value = " + value);
		
		UpdateSubItemInfo();
		if(mListener != null)
			mListener.OnChangedMenuItemValue(settingKey, value);
	}

	/**
	 * Refreshes the info and passes on the close request. The popup view itself stays attached
	 * until _CloseSubPopup runs.
	 */
	@Override
	public void OnPrivateColosePopUp() {
		CameraLog.i(TAG,"[MenuController] OnPrivateColosePopUp()");
		
		UpdateSubItemInfo();
		if(mListener != null)
			mListener.OnPrivateColosePopUp();
	}
	
}
