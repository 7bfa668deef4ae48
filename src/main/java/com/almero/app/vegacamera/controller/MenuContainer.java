/*
 * Wraps the menu control bar view that sits in the activity layout. It hands that bar fixed lists
 * of preference keys and passes the bar's callbacks on to a single container listener. Init looks
 * the bar up through the LayoutControl's activity. Start initializes the bar with the app data and
 * the four key arrays, then installs the forwarding listener. Stop closes every open menu level,
 * and Release drops both the listener and the bar. Every other method checks that the bar exists
 * before passing the call to it, so after Release they do nothing until Init finds the view again.
 */
package com.almero.app.vegacamera.controller;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.MenuControlBar;
import com.almero.app.vegacamera.util.CameraLog;

public class MenuContainer {
    private static final String TAG="MenuContainer";

    /**
     * Receives the forwarded menu events; while it is null, the forwarding listener drops every
     * event.
     */
    private MenuContainerListener mListener=null;
    /**
     * Null until Init finds the view, and null again after Release; every method tests it before
     * use.
     */
    private MenuControlBar _MenuControlBar = null;
    /**
     * Source of the activity used for the view lookup and of the app data passed to the bar in
     * Start.
     */
    private LayoutControl mLayout=null;

	/**
	 * Passed unchanged, with the three arrays below, to the bar's Initialize call in Start.
	 */
	final String[] DEFAUT_MENU_ITEMS = new String[] {
			"pref_flash_mode_camera",
			"pref_camera_id_status" };

	final String[] MODE_MENU_ITEMS = new String[] {
			"pref_mode_normal",
			"pref_mode_beauty",
			"pref_mode_intelligent",
			"pref_mode_hdr",
			"pref_mode_face_effect",
			"pref_mode_dual_camera",
			"pref_mode_nightshot",
			"pref_mode_best_face",
			"pref_mode_text",
			"pref_mode_remote",
			"pref_mode_self",
			"pref_mode_panorama",
            "pref_mode_video_timelapse",
            "pref_mode_video_slowmotion"};

	final String[] EFFECT_MENU_ITEMS = new String[] {
			"pref_effect_none",
			"pref_effect_water_color_pencil",
			"pref_effect_cartoon", "pref_effect_poster_color",
			"pref_effect_poster_b_n_w", "pref_effect_dot_color",
			"pref_effect_dot_b_n_w",
			"pref_effect_neon",
			"pref_effect_embossing",
			"pref_effect_color_mono",
			"pref_effect_color_sepia",
			"pref_effect_color_aqua",
			"pref_effect_color_extraction" };

	final String[] SETTINGS_MENU_ITEMS = new String[] {
	        "pref_setting_collect_type",
	        "pref_setting_picture_size",
			"pref_setting_record_size",
			"pref_setting_timershot",
			"pref_setting_ev",
			"pref_setting_wb", "pref_setting_iso",
			"pref_setting_photometry",
            "pref_setting_grid",
            "pref_setting_goto_viewer",
			"pref_setting_focusoper",
			"pref_setting_volumekey",
			"pref_setting_bottombar",
			"pref_setting_focus_mode",
			"pref_setting_anti_banding",
			"pref_setting_gps_info",
			"pref_setting_low_light",
			"pref_setting_continuous_shot",
			"pref_setting_mirror",
			"pref_setting_voice_record",
			"pref_setting_shutter_sound",
			"pref_setting_anti_shake",
			"pref_setting_reset",
			"pref_setting_storage_location",
            "pref_setting_picture_format",
            "pref_setting_ois",
            "pref_setting_video_hfr" };

    /**
     * Init runs right away, so layout and its mActivity must be non-null here; if the activity has
     * no menu_control_bar view, the bar stays null and every later call does nothing.
     */
    public MenuContainer(LayoutControl layout) {
        mLayout=layout;
        Init();
    }

    public interface MenuContainerListener{
        void OnMenuContainerSharedPreferenceChanged(String key,String value);
        void OnMenuContainerModeMenuSubItemChanged(String key,String value);
        void OnMenuContainerOneDepthMenuAct(boolean act,int value);
        void OnMenuContainerTwoDepthMenuAct();
        void OnMenuControlConfigReset();
        void OnMenuControlShowCameraTips(int id);
    }
    /**
     * A null listener also detaches the bar's listener. A non-null one installs a new forwarder on
     * each call. If the bar is missing, only the field is stored, and Start installs the forwarder
     * later.
     */
    public void SetOnMenuContainerLister(MenuContainerListener listener){
        mListener=listener;
        if(mListener==null){
            if(_MenuControlBar != null){
                _MenuControlBar.SetListener(null);
            }
        }
        else {
            if(_MenuControlBar != null){
                _MenuControlBar.SetListener(new MyMenuControlListener());
            }
        }
    }

    // Forwards menu bar events to the container listener
    private class MyMenuControlListener implements MenuControlBar.MenuControlListener{

        /**
         * Each callback reads mListener when the event arrives, so a listener set or cleared later
         * takes effect without a new forwarder. OnMenuConfigReset is passed on as
         * OnMenuControlConfigReset.
         */
        @Override
        public void OnMenuControlSharedPreferenceChanged(String key,
                String value) {
            if(mListener!=null)
                mListener.OnMenuContainerSharedPreferenceChanged(key, value);
        }

        @Override
        public void OnMenuControlModeMenuSubItemChanged(String key, String value) {
            if(mListener!=null)
                mListener.OnMenuContainerModeMenuSubItemChanged(key,value);
        }

        @Override
        public void OnMenuControlOneDepthMenuAct(boolean act, int value) {
            if(mListener!=null)
                mListener.OnMenuContainerOneDepthMenuAct(act, value);
        }

        @Override
        public void OnMenuControlTwoDepthMenuAct() {
            if(mListener!=null)
                mListener.OnMenuContainerTwoDepthMenuAct();
        }

        @Override
        public void OnMenuControlShowCameraTips(int id) {
            if(mListener!=null)
                mListener.OnMenuControlShowCameraTips(id);
        }

        @Override
        public void OnMenuConfigReset() {
            if(mListener != null) {
                mListener.OnMenuControlConfigReset();
            }
        }

    }

    /**
     * Looks the view up only while the field is null, so repeated calls keep the same bar. The
     * cast throws ClassCastException if that id holds a view of another type.
     */
    public void Init() {
        CameraLog.i(TAG, "[MenuController] Init() :: this._MenuControlBar is "
                + _MenuControlBar);

        if (_MenuControlBar == null) {
            _MenuControlBar = (MenuControlBar) mLayout.mActivity
                    .findViewById(R.id.menu_control_bar);
        }
    }

    /**
     * Installs the forwarder even when no container listener is set; bar events are then dropped
     * until SetOnMenuContainerLister supplies one.
     */
    public void Start() {
        CameraLog.i(TAG, "[MenuController] Start()");

        if (_MenuControlBar != null) {
            _MenuControlBar.Initialize(mLayout.mAppData,
                    DEFAUT_MENU_ITEMS, MODE_MENU_ITEMS,
                    EFFECT_MENU_ITEMS, SETTINGS_MENU_ITEMS);
            _MenuControlBar.SetListener(new MyMenuControlListener());
        }
    }

    /**
     * Closes every menu level but keeps the bar and the listener, so Start can be called again
     * later.
     */
    public void Stop() {
        CameraLog.i(TAG, "[MenuController] Stop()");
        if (_MenuControlBar != null) {
            _MenuControlBar.CloseMenuItemAllDepth();
        }
    }

    /**
     * Clears the listener before releasing the bar, so nothing is forwarded during teardown;
     * afterwards only Init can bring the bar back.
     */
    public void Release() {
        CameraLog.d(TAG, "[MenuContainer] Release()");
        mListener=null;
        if (_MenuControlBar != null) {
            _MenuControlBar.Release();
            _MenuControlBar=null;
        }
    }

    public void SetEnable(boolean bEnable) {
        CameraLog.i(TAG, "[MenuController] setEnable()");
        if (_MenuControlBar != null) {
            _MenuControlBar.setEnabled(bEnable);
        }
    }

    /**
     * vis goes straight to setVisibility, so callers pass View visibility constants such as
     * View.VISIBLE.
     */
    public void SetVisibility(int vis)
    {
        if (_MenuControlBar != null) {
            _MenuControlBar.setVisibility(vis);
        }
    }

    public void SetOrientation(int orientation)
    {
        if (_MenuControlBar != null) {
            _MenuControlBar.setOrientation(orientation);
        }
    }

    public void ReloadPreference(){
        if (_MenuControlBar != null) {
            _MenuControlBar.ReloadPreference();
        }
    }

    /**
     * True only when the bar exists and reports an active popup window; a missing bar counts as no
     * menu open.
     */
    public boolean DepthAct(){
        CameraLog.i(TAG, "[MenuController] CameraMenuDepthAct()");
        return (_MenuControlBar!=null&&_MenuControlBar.GetActivePopupWindow()!=null?true:false);
    }

    /**
     * The same test as DepthAct, applied to the bar's second-level popup window.
     */
    public boolean SubDepthAct(){
        CameraLog.i(TAG, "[MenuController] CameraMenuSubDepthAct()");
        return (_MenuControlBar!=null&&_MenuControlBar.GetActiveSubPopupWindow()!=null?true:false);
    }
    public void ClosedMenuItem(){
        CameraLog.i(TAG, "[MenuController] ClosedMenuItem()");
        if(_MenuControlBar!=null)
            _MenuControlBar.ClosedMenuItem();
    }
    public void CloseAllDepth(){
        CameraLog.i(TAG, "[MenuController] CloseAllDepth()");
        if(_MenuControlBar!=null)
            _MenuControlBar.CloseMenuItemAllDepth();
    }
    public void CloseSubDepth(){
        CameraLog.i(TAG, "[MenuController] CloseSubDepth()");
        if(_MenuControlBar!=null)
            _MenuControlBar.CloseMenuItemSubDepth();
    }
    /**
     * The bar's handling is not reported back, so the caller cannot tell from this method whether
     * the back press was used.
     */
    public void ActOnBackPressed(){
        CameraLog.i(TAG, "[MenuController] ActOnBackPressed()");
        if(_MenuControlBar!=null)
            _MenuControlBar.ActOnBackPressed();
    }
    public void OnSingleTapUp(){
        CameraLog.i(TAG, "[MenuController] OnSingleTapUp()");
        if(_MenuControlBar!=null)
            _MenuControlBar.OnSingleTapUp();
    }
    /**
     * The id is passed on as given; its meaning is fixed by the bar, not checked here.
     */
    public void ShowMenuItemButton(int id){
        CameraLog.i(TAG, "[MenuController] ShowMenuItemButton()");
        if(_MenuControlBar!=null)
            _MenuControlBar.ShowMenuItemButton(id);
    }
    public void DisableMenuItemButtonSound(){
        CameraLog.i(TAG, "[MenuController] DisableMenuItemButtonSound()");
        if(_MenuControlBar!=null)
            _MenuControlBar.DisableButtonSound();
    }
    public void EnableMenuItemButtonSound(){
        CameraLog.i(TAG, "[MenuController] EnableMenuItemButtonSound()");
        if(_MenuControlBar!=null)
            _MenuControlBar.EnableButtonSound();
    }
    public void EnableMenuItemButton(int id){
        CameraLog.i(TAG, "[MenuController] EnableMenuItemButton()");
        if(_MenuControlBar!=null)
            _MenuControlBar.EnableMenuItemButton(id);
    }
    public void DisableMenuItemButton(int id){
        CameraLog.i(TAG, "[MenuController] DisableMenuItemButton()");
        if(_MenuControlBar!=null)
            _MenuControlBar.DisableMenuItemButton(id);
    }
    /**
     * Like the other pass-throughs, this silently does nothing once Release has cleared the bar.
     */
    public void RemovePopUpWindow(int id){
        CameraLog.i(TAG, "[MenuController] RemovePopUpWindow()");
        if(_MenuControlBar!=null)
            _MenuControlBar.RemovePopUpWindow(id);
    }


}
