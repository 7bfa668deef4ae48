/*
 * Drives the time-lapse speed control in the camera menu: an icon that shows the stored preference
 * value and, when tapped, toggles a sub-popup list of choices. The popup reports a pick through
 * OnChangedMenuItemValue, which closes the popup, stores the value in the preference, updates the
 * icon and notifies the registered TimelapseListener. Views are looked up from the activity in the
 * constructor, so its layout must already be set. The popup is built on demand, added to the menu
 * root view, and removed again on close, on hide or on Release.
 */
package com.almero.app.vegacamera.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.AbstractPopupList;
import com.almero.app.vegacamera.menu.popup.SubPopupGroup;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;

public class TimelapseContainer implements View.OnClickListener, SubPopupGroup.SubPopupListener {
    private static final String TAG    = "TimelapseContainer";
    private LayoutControl mLayout                            = null;
    private TimelapseListener mTimelapseListener             = null;
    private LinearLayout lTimelapseControlBar                = null;
    private RotateLayout RlTimelapseIcon                     = null;
    private ImageView ivTimelapseIcon                        = null;
    private ImageView ivTimelapseIconSel                     = null;
    private ListPreference mPreference                       = null;
    /**
     * Non-null exactly while the sub-popup is attached; onClick uses it to choose between opening
     * and closing.
     */
    private AbstractPopupList mAbsPopupList                  = null;
    private ViewGroup vRootView                              = null;
    /**
     * Last applied rotation, cached so repeated calls with the same value do nothing and new
     * popups start with the right rotation.
     */
    private int mOrientation                                 = 0;
    /**
     * Set when the popup is created and cleared on close; IsSubPopupActive reports it.
     */
    private boolean bIsSubPopupActive                        = false;

    /* *****************************************************************
     * 
     *  Interface Listener
     *  
     ******************************************************************/
    public interface TimelapseListener {
        /**
         * Called after the preference already holds the new value.
         */
        public void TimelapseValueChangeNotify(String value);
    }

    public void SetOnTimelapseListener(TimelapseListener listener) {
        mTimelapseListener = listener;
    }

    /* *****************************************************************
     * 
     *  Constructor
     *  
     ******************************************************************/
    public TimelapseContainer(LayoutControl layout) {
        // The layout must be stored before the lookups below and _InitializeLayoutCtl, which all
        // go through mLayout; the preference group must contain this key, as the other methods use
        // mPreference directly.
        mLayout = layout;
        vRootView = (ViewGroup)mLayout.mActivity.findViewById(LayoutControl.ID_MENU_CONTROL_LAYOUT);
        mPreference = mLayout.mAppData.GetPreferenceGroup().FindPreference("pref_mode_video_timelapse"); 
        _InitializeLayoutCtl();
    }

    /* *****************************************************************
     * 
     *  Initialization Layout Control
     *  
     ******************************************************************/
    public void InitializTimelapseContainer() {
        CameraLog.d(TAG, "[TimelapseContainer] InitializTimelapseContainer()"+mPreference.GetValue());
        // Syncs the icon with the value currently held by the preference.
        this.SetTimelapseImage(mPreference.GetValue());
    }
    
    public void _InitializeLayoutCtl() {
        lTimelapseControlBar = (LinearLayout) mLayout.mActivity.findViewById(R.id.timelapse_control_bar_layout);
        // Shifts the control bar right by the menu control bar width; the bar's parent must be a
        // RelativeLayout, since its params are cast to that type.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lTimelapseControlBar.getLayoutParams();
        layoutParams.leftMargin = (int) mLayout.mActivity.getResources().getDimension(R.dimen.menu_control_bar_width);
        lTimelapseControlBar.setLayoutParams(layoutParams);
        
        ivTimelapseIcon = (ImageView)mLayout.mActivity.findViewById(R.id.timelapse_image);
        ivTimelapseIcon.setOnClickListener(this);
        ivTimelapseIconSel = (ImageView)mLayout.mActivity.findViewById(R.id.timelapse_image_selected);
        RlTimelapseIcon = (RotateLayout)mLayout.mActivity.findViewById(R.id.timelapse_image_l);
    }

    public void SetOrientation( int orientation ) {
        // Does nothing when the orientation is unchanged; an open popup is rotated too, and a
        // later popup picks up mOrientation when it is created.
        if (mOrientation != orientation) {
            CameraLog.d(TAG, "[TimelapseContainer] SetOrientation("+orientation+")");
            mOrientation = orientation;
            if (RlTimelapseIcon != null)
                RlTimelapseIcon.setOrientation( orientation );
            if (mAbsPopupList != null) 
                mAbsPopupList.setOrientation(orientation);
        }
    }
    
    /* *****************************************************************
     * 
     *  Set Menu Item Image
     *  
     ******************************************************************/
    public void SetTimelapseImage( String value ) {
        // Each of the three stored values maps to its own preview drawable; any other value leaves
        // the icon as it was, and value must be non-null.
        if (value.equals("300")) {
            ivTimelapseIcon.setImageResource( R.drawable.camera_mode_speed_preview_01 );
        } else if (value.equals("1000")) {
            ivTimelapseIcon.setImageResource( R.drawable.camera_mode_speed_preview_02 );
        } else if (value.equals("5000")) {
            ivTimelapseIcon.setImageResource( R.drawable.camera_mode_speed_preview_03 );           
        }
    }
    
 
    /* *****************************************************************
     *  
     *  Callback Interface Controller List
     *  
     ******************************************************************/
    @Override
    public void OnChangedMenuItemValue(String key, String value) {             
        CameraLog.i(TAG, "[TimelapseContainer] OnChangedMenuItemValue() : key : "+key+" value : "+ value);
        // The popup is closed first, so the list is released before the preference and listener
        // react to the new value.
        _CloseSubPopup();                 
            
        mPreference.SetValue( value );
        this.SetTimelapseImage( value );
        
        if (mTimelapseListener != null) {
            mTimelapseListener.TimelapseValueChangeNotify(value);
        }
    }

    public void SetVisibility(int visibility) {
        CameraLog.d(TAG, "[TimelapseContainer] SetVisibility() : visibility : "+visibility);
        lTimelapseControlBar.setVisibility( visibility );
        // Hiding also closes any open popup, so it does not stay on screen over a disabled bar.
        if (visibility == View.VISIBLE ) {
            lTimelapseControlBar.setEnabled(true);
        } else {
            _CloseSubPopup();
            lTimelapseControlBar.setEnabled(false);
        }
    }

    /* *****************************************************************
     * 
     *  Event Interface Controller List
     *  
     ******************************************************************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timelapse_image:
                // Tapping the icon toggles the popup.
                if (mAbsPopupList == null) {
                    _ShowSubPopup();
                } else {
                    _CloseSubPopup();
                }
                break;
          default :
              break;
        }

    }

    /* *****************************************************************
     * 
     *  Sub Popup Control
     *  
     ******************************************************************/
    private void _ShowSubPopup() {
        LayoutInflater inflater = (LayoutInflater) mLayout.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The guard keeps a second popup from being stacked on the root view.
        if (mAbsPopupList == null) {
            bIsSubPopupActive = true;
            SubPopupGroup subPopup = (SubPopupGroup) inflater.inflate(R.layout.menu_popup_sub_list, vRootView, false);
            subPopup.Initialize(mPreference);
            subPopup.SetSubPopupListener(this);
            subPopup.setOrientation(mOrientation);
            mAbsPopupList = subPopup;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.menu_control_bar);
                    // The left margin is the control area width plus the popup margin, which
                    // places the list beside the controls.
                    layoutParams.leftMargin = (int)mLayout.mActivity.getResources().getDimension(R.dimen.control_area_width) + (int)mLayout.mActivity.getResources().getDimension(R.dimen.sub_list_popup_margin_left);
                    vRootView.addView(subPopup, layoutParams);
        }

        ivTimelapseIconSel.setVisibility(View.VISIBLE);
    }
    
    /**
     * Hides the selection highlight, releases the list and detaches it, then clears the state that
     * onClick checks, so the next tap builds a fresh popup.
     */
    public void _CloseSubPopup() {
        ivTimelapseIconSel.setVisibility(View.INVISIBLE);
        if (mAbsPopupList != null)           	mAbsPopupList.Release();
        	
        if (vRootView != null)                  vRootView.removeView(mAbsPopupList);
        bIsSubPopupActive = false;
        mAbsPopupList = null;        
    }

    public boolean IsSubPopupActive() {
        return bIsSubPopupActive;
    }

    /**
     * Closes the popup and drops the listener and control bar; SetVisibility must not be called
     * afterwards, since it uses the bar.
     */
    public void Release() {
        _CloseSubPopup();
        mTimelapseListener      = null;
        lTimelapseControlBar    = null;
    }

}
