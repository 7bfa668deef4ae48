/*
 * Drives the ASM mode bar: a clickable layout that opens and closes a popup list for the
 * "pref_mode_intelligent" preference, plus nine icon views that turn with the device. A click on
 * the bar inflates a SubPopupAsm and adds it, centred, to the menu control layout. Picking a value
 * in the popup, hiding the bar, or Release removes the popup again. mAbsPopupList is non-null
 * exactly while a popup is open and decides which way the bar click goes. bIsSubPopupActive
 * mirrors that state for callers. The LayoutControl passed in must already have its activity views
 * and preference group available, because the constructor looks them up at once.
 */
package com.almero.app.vegacamera.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.AbstractPopupList;
import com.almero.app.vegacamera.menu.popup.SubPopupAsm;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.ui.RotateImageView;
import com.almero.app.vegacamera.util.CameraLog;

public class AsmContainer implements View.OnClickListener, SubPopupAsm.SubPopupListener{
    private final static String TAG = "AsmContainer";
    
    private LayoutControl mLayout = null;
    private ListPreference mPreference = null;
    private AbstractPopupList mAbsPopupList = null;
    
    /**
     * Parent view for the popup, taken from the shared menu control layout.
     */
    private ViewGroup vRootView = null;
    
    private LinearLayout lAsmControl = null;
    
    private View ivIA = null;
    private View ivMacro = null;
    private View ivScenery = null;
    private View ivIndoor = null;
    private View ivSunset = null;
    private View ivNight = null;
    private View ivFlare = null;
    private View ivPortrait = null;
    private View ivPortraitGroup = null;

    /**
     * Starts at 0, so a first SetOrientation(0) changes nothing because no rotation is needed.
     */
    private int mOrientation = 0;
    
    private boolean bIsSubPopupActive = false;
    
    public interface AsmListener{
    }
    
    public void SetAsmListener(AsmListener mListener){}
    
    public void InitializeAsmContainer(){}
    
    public AsmContainer(LayoutControl mLayoutCtl){
        mLayout = mLayoutCtl;
        
        // The popup is added to this shared container rather than to the bar itself.
        vRootView = (ViewGroup) mLayout.mActivity.findViewById(LayoutControl.ID_MENU_CONTROL_LAYOUT);
        
        // Read once here and handed to each new popup.
        mPreference = mLayout.mAppData.GetPreferenceGroup().FindPreference("pref_mode_intelligent");
        
        _InitializeLayoutCtl();
    }
    
    public void _InitializeLayoutCtl(){
        lAsmControl = (LinearLayout)mLayout.mActivity.findViewById(R.id.asm_control_layout);
        lAsmControl.setOnClickListener(this);
        
        ivIA = mLayout.mActivity.findViewById(R.id.asm_ai);
        ivMacro = mLayout.mActivity.findViewById(R.id.asm_macro);
        ivScenery = mLayout.mActivity.findViewById(R.id.asm_scenery);
        ivIndoor = mLayout.mActivity.findViewById(R.id.asm_indoor);
        ivSunset = mLayout.mActivity.findViewById(R.id.asm_sunset);
        ivNight = mLayout.mActivity.findViewById(R.id.asm_night);
        ivFlare = mLayout.mActivity.findViewById(R.id.asm_flare);
        ivPortrait = mLayout.mActivity.findViewById(R.id.asm_portrait);
        ivPortraitGroup = mLayout.mActivity.findViewById(R.id.asm_portrait_group);
        
        // The bar starts hidden. Because the argument is not VISIBLE, this also runs
        // _CloseSubPopup, which only resets state since no popup exists yet.
        SetVisibility(View.INVISIBLE);
    }
    
    /**
     * Acts only when the angle changes. Each icon is cast to RotateImageView, so the layout must
     * supply that view type for all nine ids, or a ClassCastException is thrown.
     */
    public void SetOrientation(int orientation){
        if(mOrientation != orientation){
            mOrientation = orientation;
            
            ((RotateImageView)ivIA).setDegree(orientation);
            ((RotateImageView)ivMacro).setDegree(orientation);
            ((RotateImageView)ivScenery).setDegree(orientation);
            ((RotateImageView)ivIndoor).setDegree(orientation);
            ((RotateImageView)ivSunset).setDegree(orientation);
            ((RotateImageView)ivNight).setDegree(orientation);
            ((RotateImageView)ivFlare).setDegree(orientation);
            ((RotateImageView)ivPortrait).setDegree(orientation);
            ((RotateImageView)ivPortraitGroup).setDegree(orientation);
            
            // An open popup is rotated too; a popup opened later gets mOrientation when it is
            // built.
            if(mAbsPopupList != null){
                mAbsPopupList.setOrientation(orientation);
            }
        }
    }
    
    public void SetVisibility(int visibility){
        CameraLog.d(TAG, "[AsmContainer] SetVisibility() : visibility : "+visibility);
        
        lAsmControl.setVisibility(visibility);
        
        // Both INVISIBLE and GONE close any open popup, so a popup is never left showing over a
        // hidden bar.
        if(visibility != View.VISIBLE){
            _CloseSubPopup();
        }
    }
    
    @Override
    public void onClick(View v) {
        CameraLog.d(TAG, "[AsmContainer] onClick()");
        
        switch(v.getId()){
        case R.id.asm_control_layout:
            // The bar works as a toggle: the first click opens the popup and the next one closes
            // it.
            if(mAbsPopupList == null){
                _ShowSubPopup();
            }else{
                _CloseSubPopup();
            }
            
            break;
        default:
            break;
        }
    }
    
    private void _ShowSubPopup(){
        SubPopupAsm mSubPopupAsm;
        RelativeLayout.LayoutParams mLayoutParams;
        
        LayoutInflater mInflater = (LayoutInflater)mLayout.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // This guard stops a second popup from being stacked when _ShowSubPopup is reached while
        // one is already open.
        if(mAbsPopupList == null){
            bIsSubPopupActive = true;
            
            // Inflated against vRootView for its layout parameters but not attached; the addView
            // below attaches it with centring rules.
            mSubPopupAsm = (SubPopupAsm)mInflater.inflate(R.layout.menu_popup_sub_asm_list, vRootView, false);
            mSubPopupAsm.Initialize(mPreference);
            // The container becomes the popup's listener, so a value choice comes back through
            // OnChangedMenuItemValue.
            mSubPopupAsm.SetSubPopupListener(this);
            mSubPopupAsm.setOrientation(mOrientation);
            
            mAbsPopupList = (AbstractPopupList)mSubPopupAsm;
            
            mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE, which turns the centre rule on.
            mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            
            vRootView.addView(mSubPopupAsm, mLayoutParams);
        }
    }

    @Override
    public void OnChangedMenuItemValue(String key, String value) {
        // Any value choice closes the popup; the key and value are not used here.
        _CloseSubPopup();
    }
    
    /**
     * Can be called when nothing is open; it then just resets both state fields. The popup is
     * released before it is removed from the parent.
     */
    public void _CloseSubPopup(){
        if(mAbsPopupList != null){
            mAbsPopupList.Release();
        }
            
        if(vRootView != null){
            vRootView.removeView(mAbsPopupList);
        }
                
        bIsSubPopupActive = false;
        mAbsPopupList = null;
    }
    
    public boolean IsSubPopupActive(){
        return bIsSubPopupActive;
    }
    
    /**
     * After this, lAsmControl is null, so SetVisibility and _InitializeLayoutCtl's results must
     * not be used again on this instance.
     */
    public void Release(){
        _CloseSubPopup();
        
        lAsmControl = null;
    }
    
}
