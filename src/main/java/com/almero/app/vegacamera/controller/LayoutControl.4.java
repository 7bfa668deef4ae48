package com.almero.app.vegacamera.controller;
import android.view.View;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICameraOperator;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.operator.IVoiceRecognizer;
import com.almero.app.vegacamera.ui.CameraTips;
import com.almero.app.vegacamera.ui.RemoteTips;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.Util;

import java.util.HashMap;

/**
 * Layout controller that receives callbacks from the camera's UI containers (menu, zoom,
 * brightness, focus, manual focus and others) and turns them into operator requests through
 * iOperInterface. Subclasses override the empty hooks declared here.
 */
public class LayoutControl extends ICameraOperator
        implements ILayoutControl, ShutterButton.OnShutterButtonListener,
        TimerShot.OnShutterButtonMoveListener, ShutterButton.OnShutterButtonLongPressListener,
        FocusContainer.FocusListener, ZoomContainer.ZoomListener,
        MenuContainer.MenuContainerListener, TimerShot.TimerShotListener,
        View.OnClickListener, IVoiceRecognizer.VRListener, ColorExtractContainer.ColorExtractListener,
        BackTouchContainer.BackTouchListener, AsmContainer.AsmListener,
        TextContainer.TextListener, TimelapseContainer.TimelapseListener,
        FaceDistortContainer.FaceEffectListener, CameraTips.Listener,
        ShutterButton.OnShutterFocusListener, BeautyContainer.BeautyCtListener,
        DualContainer.DualListener, BrightContainer.BrightListener,
        MFContainer.MFZoomListener, SlowMotionContainer.SlowMotionListener,
        RemoteTips.Listener {
    private int iOrientation = 0;
    public static final int IDS_MODES_GROUP_MENU_ITEM = R.id.modes_menu_button;
    public static final int IDS_CAMERA_SWITCH_MENU_ITEM = R.id.camera_switch_menu_button;
    protected IOperInterface iOperInterface = null;
    ActivityBase mActivity = null;
    AppData mAppData = null;
    /**
     * Holds the UI containers, keyed by integer id. The casts below read key 22 as MenuContainer,
     * 23 as ZoomContainer, 24 as FocusContainer, 40 as MFContainer and 41 as BrightContainer. A
     * wrong type under one of these keys fails with ClassCastException at the cast.
     */
    HashMap<Integer,Object> mMapBuy = null;

    protected Object ObjPhotoShutter = null;
    protected Object ObjMenuContainer = null;
    protected Object ObjZoomCtlBar = null;
    protected Object ObjBrightCtlBar = null;
    protected Object ObjFocusContainer = null;
    protected Object ObjMfControl = null;

    protected Operator mOperator = null;

    /**
     * Every menu wrapper checks ObjMenuContainer but then calls the container stored under key 22.
     * They only work while ObjMenuContainer is non-null exactly when map entry 22 exists. A set
     * field with a missing entry throws NullPointerException.
     */
    public void _MenuContainerClear() {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mMapBuy.get(22)).SetVisibility(View.INVISIBLE);
    }

    public void _MenuContainerRelease() {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mMapBuy.get(22)).Release();
    }

    protected void _MenuContainerDisableButtonSound() {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mMapBuy.get(22)).DisableMenuItemButtonSound();
    }

    protected void _MenuContainerEnableButtonSound() {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mMapBuy.get(22)).EnableMenuItemButtonSound();
    }

    public void _MenuContainerShowMenuItemButton(int iMenuItemId) {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mMapBuy.get(22)).ShowMenuItemButton(iMenuItemId);
    }

    private void _MenuContainerEnableButton(int iMenuItemId) {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mMapBuy.get(22)).EnableMenuItemButton(iMenuItemId);
    }

    private void _MenuContainerDisableButton(int iMenuItemId) {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mMapBuy.get(22)).DisableMenuItemButton(iMenuItemId);
    }

    protected void _MenuContainerRemovePopUpWindow( int iMenuItemId ){
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mMapBuy.get(22)).RemovePopUpWindow(iMenuItemId);
    }

    public void MenuContainerEnableMenuSwitchButton() {
        _MenuContainerEnableButton(IDS_CAMERA_SWITCH_MENU_ITEM);
    }

    public void MenuContainerDisableMenuSwitchButton() {
        _MenuContainerDisableButton(IDS_CAMERA_SWITCH_MENU_ITEM);
    }

    private void _MenuContainerSetOrientation(int orientation) {
        if (!Util.checkNull(ObjMenuContainer)) {
            // The orientation is recorded only when a menu container exists, so iOrientation keeps
            // its old value otherwise.
            iOrientation = orientation;
            ((MenuContainer) mMapBuy.get(22)).SetOrientation(orientation);
        }
    }

    private boolean _MenuContainerDepthAct() {
        boolean mIsAct = false;
        if (!Util.checkNull(ObjMenuContainer)) {
            mIsAct = ((MenuContainer) mMapBuy.get(22)).DepthAct();
        }

        return mIsAct;
    }

    private boolean _MenuContainerSubDepthAct() {
        boolean mIsSubAct = false;
        if (!Util.checkNull(ObjMenuContainer)) {
            mIsSubAct = ((MenuContainer) mMapBuy.get(22)).SubDepthAct();
        }
        return mIsSubAct;
    }
    protected void _MenuContainerClosedMenuItem() {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mMapBuy.get(22)).ClosedMenuItem();
    }

    protected void _MenuContainerCloseAllDepth() {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mMapBuy.get(22)).CloseAllDepth();
    }

    private void _MenuContainerCloseSubDepth() {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mMapBuy.get(22)).CloseSubDepth();
    }

    private void _MenuContainerActOnBackPressed() {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mMapBuy.get(22)).ActOnBackPressed();
    }

    protected void _MenuContainerOnSingleTapUp() {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mMapBuy.get(22)).OnSingleTapUp();
    }

    /**
     * Every converter runs for every key, and each one acts only on its own keys. With no menu
     * container nothing is converted, including storage and camera-id changes.
     */
    private void _MenuConvertHandler(String key, String value) {
        if (!Util.checkNull(ObjMenuContainer)) {
            _ConvertFlashParam(key, value);
            _ConvertCameraId(key, value);
            _ConvertEffect(key, value);
            _ConvertShotMode(key, value);
            _ConvertSettings(key, value);
            _ConvertStorage(key, value);
        }
    }

    /**
     * Hook that does nothing here; subclasses can remove their settings pop-up.
     */
    protected void SettingsMenuRemovePopUpWindow() {}

    private void _ConvertFlashParam(String key, String value) {
        if (key.equals("pref_flash_mode_camera")) {
            // When low-light shot is supported, a flash change also refreshes ISO and the
            // low-light setting, and the flash pop-up is removed first.
            if(CameraFeatures.IsSupportedLowLightShot()){
                SettingsMenuRemovePopUpWindow();
                iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_FLASH);
                iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_ISO);
                iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_LLS_ON_NORMAL);
            } else {
                iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_FLASH);
            }
        }
    }

    protected void _ConvertCameraId(String key, String value) {
        if(key.equals("pref_camera_id_status")) {
            // The layout is torn down before the operator switches cameras. Integer.parseInt
            // throws NumberFormatException if the value is not a decimal integer.
            _ClearLayoutControl();

            if(!Util.checkNull(mOperator))
                mOperator.OnCameraSwitched(Integer.parseInt(value));
        }
    }

    protected void _ForcePreviewStartBeforeSetParam(){
        // Operator handler 24 with true is requested ahead of each effect and picture-format
        // parameter update below.
        iOperInterface.SetOperHandler(24, true);
    }

    protected void _EffectGroupNoneSetParam(){
        iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_IPL_EFFECT);
    }

    private void _ConvertEffect(String key, String value) {
        CameraLog.d("LayoutControl","_ConvertEffect " + key + " , " + value);
        // Each effect group maps to its own update: IPL effect for "none" and the artistic
        // filters, color effect for mono, sepia and aqua, and color extract for extraction. Keys
        // outside these groups are ignored.
        if (key.equals("pref_effect_none")) {
            _ForcePreviewStartBeforeSetParam();
            _EffectGroupNoneSetParam();
        } else if (key.equals("pref_effect_water_color_pencil") ||
                key.equals("pref_effect_cartoon") ||
                key.equals("pref_effect_poster_color") ||
                key.equals("pref_effect_poster_b_n_w") ||
                key.equals("pref_effect_dot_color") ||
                key.equals("pref_effect_dot_b_n_w") ||
                key.equals("pref_effect_neon") ||
                key.equals("pref_effect_embossing") ) {
            _ForcePreviewStartBeforeSetParam();
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_IPL_EFFECT);
        } else if(key.equals("pref_effect_color_mono") ||
                key.equals("pref_effect_color_sepia") ||
                key.equals("pref_effect_color_aqua") ) {
            _ForcePreviewStartBeforeSetParam();
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_COLOR_EFFECT);
        }else if(key.equals("pref_effect_color_extraction") ){
            _ForcePreviewStartBeforeSetParam();
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_COLOR_EXTRACT);
        }
    }

    /**
     * Order: other layouts are cleared, then the menu is hidden, then the menu is released, then
     * the controller stops.
     */
    public void _ClearLayoutControl(){
        _ClearLayoutAll();
        _MenuContainerClear();
        _MenuContainerRelease();
        Stop();
    }
    /**
     * Each mode key clears the layout and then passes a fixed index to the operator. Time-lapse
     * and slow motion both pass 10, so the operator cannot tell them apart by this index. Unlisted
     * keys change nothing.
     */
    private void _ConvertShotMode(String key, String value) {
        if(key.equals("pref_mode_normal")){
            _ClearLayoutControl();

            if (!Util.checkNull(mOperator))
                mOperator.OnShotModeChanged(0);
        } else if (key.equals("pref_mode_intelligent")) {
            _ClearLayoutControl();

            if (!Util.checkNull(mOperator))
                mOperator.OnShotModeChanged(1);
        } else if (key.equals("pref_mode_best_face")) {
            _ClearLayoutControl();

            if (!Util.checkNull(mOperator))
                mOperator.OnShotModeChanged(2);
        }  else if (key.equals("pref_mode_remote")) {
            _ClearLayoutControl();

            if (!Util.checkNull(mOperator))
                mOperator.OnShotModeChanged(3);
        }  else if (key.equals("pref_mode_self")) {
            _ClearLayoutControl();

            if (!Util.checkNull(mOperator))
                mOperator.OnShotModeChanged(4);
        }else if (key.equals("pref_mode_hdr")) {
            _ClearLayoutControl();

            if (!Util.checkNull(mOperator))
                mOperator.OnShotModeChanged(6);

        }   else if (key.equals("pref_mode_beauty")) {
            _ClearLayoutControl();

            if (!Util.checkNull(mOperator))
                mOperator.OnShotModeChanged(7);
        }   else if (key.equals("pref_mode_text")) {
            _ClearLayoutControl();

            if (!Util.checkNull(mOperator))
                mOperator.OnShotModeChanged(8);
        } else if (key.equals("pref_mode_panorama")) {
            _ClearLayoutControl();

            if (!Util.checkNull(mOperator))
                mOperator.OnShotModeChanged(9);
        } else if (key.equals("pref_mode_video_timelapse")) {
            _ClearLayoutControl();

            if (!Util.checkNull(mOperator))
                mOperator.OnShotModeChanged(10);
        } else if (key.equals("pref_mode_video_slowmotion")) {
            _ClearLayoutControl();

            if (!Util.checkNull(mOperator))
                mOperator.OnShotModeChanged(10);
        } else if (key.equals("pref_mode_face_effect")) {
            _ClearLayoutControl();

            if (!Util.checkNull(mOperator))
                mOperator.OnShotModeChanged(11);
        }else if (key.equals("pref_mode_dual_camera")) {
            _ClearLayoutControl();

            if (!Util.checkNull(mOperator))
                mOperator.OnShotModeChanged(13);
        }else if (key.equals("pref_mode_nightshot")) {
            _ClearLayoutControl();

            if (!Util.checkNull(mOperator))
                mOperator.OnShotModeChanged(15);
        }
    }

    /**
     * Runs for changes inside a mode's sub-menu, not for mode switches. Intelligent mode needs no
     * parameter update. Face effect sends the value converted by FaceDistortContainer.
     */
    private void _ModeMenuSubItemChangeHandler(String key, String value) {
        if (!Util.checkNull(ObjMenuContainer)) {
            if (key.equals("pref_mode_intelligent")) {
                // nothing to update for the intelligent mode
            } else if (key.equals("pref_mode_text")) {
                iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_TEXT);
            } else if (key.equals("pref_mode_face_effect")) {
                iOperInterface.SetParameter(key, FaceDistortContainer._SetFaceMode(value));
            }
        }
    }

    protected void _ConvertSettings(String key, String value) {
        if (key.equals("pref_setting_picture_size")) {
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_PICTURESIZE);
        } else if (key.equals("pref_setting_record_size")) {
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_VIDEOSIZE);
        } else if (key.equals("pref_setting_ev")) {
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_BRIGHTNESS);
        } else if (key.equals("pref_setting_wb")) {
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_WHITE_BALANCE);
        } else if (key.equals("pref_setting_photometry")) {
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_AUTO_EXPOSURE);
        } else if (key.equals("pref_setting_focus_mode")) {
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_OJT);
            // The comparison is exact and case-sensitive. Any focus mode other than "Object
            // Tracking" stops focus state 3 after the tracking update is requested.
            if(!value.equals("Object Tracking"))
                _FocusContainerFocusStop(3);
        } else if (key.equals("pref_setting_shutter_sound")) {
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_SOUND_PLAY);
        } else if (key.equals("pref_setting_mirror")) {
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_MIRROR);
        } else if (key.equals("pref_setting_continuous_shot")) {
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_BURST_SHOT);
            iOperInterface.SetParameter(9L);
            // After a continuous-shot change, listener 51 is made clickable, but only when a photo
            // shutter exists.
            if (!Util.checkNull(ObjPhotoShutter))
                _SetListenerClickAble(51, true);
        } else if (key.equals("pref_setting_iso")) {
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_ISO);
        } else if (key.equals("pref_setting_picture_format")) {
            _ForcePreviewStartBeforeSetParam();
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_PICTURE_FORMAT);
        }  else if (key.equals("pref_setting_ois")) {
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_OIS);
        } else if(key.equals("pref_setting_low_light") ){
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_LLS_ON_NORMAL);
            // Low-light is always updated. ISO follows only where low-light shot is supported,
            // mirroring the flash handling above.
            if(CameraFeatures.IsSupportedLowLightShot()){
                iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_ISO);
            }
        } else if (key.equals("pref_setting_focusoper")) {
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_FOCUS_MODE);
        } else if(key.equals("pref_shutter_timer")) {
            // The timer value is passed through unchanged as the "almero-shutterspeed" parameter.
            iOperInterface.SetParameter("almero-shutterspeed",value);
        }
    }

    protected void _ConvertStorage(String key, String value) {
        if (key.equals("pref_setting_storage_location")) {
            // Nothing happens when the chosen location equals the current directory path, so
            // reselecting the same storage shows no toast. Otherwise the preference is written
            // before the activity is told about the change.
            if (!Storage.GetDirPath().equals(value)) {
                CameraSettings.WritePreferredStorageLocation(mAppData.GetComboPref(), value);
                Util.ShowDisableCustomToast(mActivity, 142);
                mActivity.StorageChanged();
            }
        }
    }

    @Override
    public void OnMenuContainerSharedPreferenceChanged(String key, String value) {
        // Menu changes that arrive while the activity is finishing are dropped.
        if (!mActivity.isFinishing()) {
            _MenuConvertHandler(key, value);
        }
    }

    @Override
    public void OnMenuContainerModeMenuSubItemChanged(String key, String value) {
        if (!mActivity.isFinishing()) {
            _ModeMenuSubItemChangeHandler(key, value);
        }
    }

    /**
     * Hook that does nothing here; subclasses restore their own layout when a menu closes.
     */
    protected void _ActInitLocalLayout(){}

    @Override
    public void OnMenuContainerOneDepthMenuAct(boolean isAct, int buttonID) {
        // Opening a first-level menu releases focus, clears the other layouts and disables
        // swiping. Layout 12 is shown for every menu except the modes menu on grid-type devices.
        // Closing restores the local layout and re-enables swiping.
        if (isAct) { // open
            _FocusContainerFocusReleased();
            _ClearLayoutAll();
            if (buttonID == IDS_MODES_GROUP_MENU_ITEM) {
                if(!CameraFeatures.IsSupportedModeMenuGridType()) {
                    _SetLayoutVisible(12, View.VISIBLE);
                }
            } else {
                _SetLayoutVisible(12, View.VISIBLE);
            }
            mActivity.SetSwipingEnabled(false);
        } else {
            _ActInitLocalLayout();
            mActivity.SetSwipingEnabled(true);
        }
    }

    @Override
    public void OnMenuContainerTwoDepthMenuAct() {
    }

    @Override
    public boolean IsMenuContainerDepthAct() {
        return _MenuContainerDepthAct();
    }

    @Override
    public boolean IsMenuContainerSubDepthAct() {
        return _MenuContainerSubDepthAct();
    }


    public void _ZoomButtonInit() {
        if (!Util.checkNull(ObjZoomCtlBar)) {
            // The zoom bar is hidden while color extraction is on, or when the bottom bar is 1 or
            // 2. Bottom bar 1 is also the only case where _BrightBarInit shows the brightness bar,
            // so the two bars never show together from these init calls.
            if (!((Camera)mActivity).IsColorExtStatus()
                    && (IsBottomBarWhat() != 1) && (IsBottomBarWhat() != 2) ) {
                ((ZoomContainer) mMapBuy.get(23)).InitializeZoom();
                ((ZoomContainer) mMapBuy.get(23)).SetVisibility(View.VISIBLE);
                _SetListenerClickAble(23, true);
            } else {
                ((ZoomContainer) mMapBuy.get(23)).SetVisibility(View.INVISIBLE);
                _SetListenerClickAble(23, false);
            }
        }
    }

    public void _ZoomButtonRelease() {
        if (!Util.checkNull(ObjZoomCtlBar)) {
            ((ZoomContainer) mMapBuy.get(23)).SetVisibility(View.INVISIBLE);
            _SetListenerClickAble(23, false);
        }
    }

    private void _ZoomContainerSetZoomIndex(int zoomindex) {
        if (!Util.checkNull(ObjZoomCtlBar)) {
            ((ZoomContainer)mMapBuy.get(23)).SetZoomIndex(zoomindex);
        }
    }

    //MF

    public void _MFButtonInit() {
        if (!Util.checkNull(ObjMfControl)) {
            ((MFContainer) mMapBuy.get(40)).InitializeZoom();
            ((MFContainer) mMapBuy.get(40)).SetVisibility(View.VISIBLE);
            _SetListenerClickAble(40, true);
        }
    }

    public void _MFButtonRelease() {
        if (!Util.checkNull(ObjMfControl)) {
            ((MFContainer) mMapBuy.get(40)).SetVisibility(View.INVISIBLE);
            _SetListenerClickAble(40, false);
        }
    }

    @Override
    public void OnStopSmoothZoom() {
        if (!Util.checkNull(ObjZoomCtlBar)) {
            iOperInterface.SetOperHandler(36);
        }
    }

    @Override
    public void OnStartSmoothZoom(int targetZoomIndex) {
        if (!Util.checkNull(ObjZoomCtlBar)) {
            iOperInterface.SetOperHandler(35,targetZoomIndex);
        }
    }

    @Override
    public void SetZoomParammeter(int zoomindex) {

        if(!Util.checkNull(ObjZoomCtlBar)) {
            iOperInterface.SetOperHandler(37,zoomindex);
        }

    }
    @Override
    public void SetZoomIndex(int index) {
        _ZoomContainerSetZoomIndex(index);
    }

    public void SetChangeZoomInVoiceOper() {
        int moduleIndex = ((Camera)mActivity).GetCurrentModuleIndex();

        // The condition is an OR, so voice zoom still goes to the operator without a zoom bar when
        // the module index is 7, 11 or 13.
        if (!Util.checkNull(ObjZoomCtlBar) || moduleIndex == 11
                || moduleIndex == 13
                || moduleIndex == 7) {
            iOperInterface.SetOperHandler(39);
        }
    }

    public void SetChangeZoomOutVoiceOper() {
        int moduleIndex = ((Camera)mActivity).GetCurrentModuleIndex();

        if (!Util.checkNull(ObjZoomCtlBar) || moduleIndex == 11
                || moduleIndex == 13
                || moduleIndex == 7) {
            iOperInterface.SetOperHandler(38);
        }
    }

    public void SetChangeZoomInKeyOper() {
        int moduleIndex = ((Camera)mActivity).GetCurrentModuleIndex();

        // Key-driven zoom is sent for every module except index 4, and it does not depend on a
        // zoom bar being present.
        if (moduleIndex != 4) {
            iOperInterface.SetOperHandler(49);
        }
    }

    public void SetChangeZoomOutKeyOper() {
        int moduleIndex = ((Camera)mActivity).GetCurrentModuleIndex();

        if (moduleIndex != 4) {
            iOperInterface.SetOperHandler(50);
        }
    }


    // bright
    @Override
    public void SetBrightParammeter(int index) {
        if(!Util.checkNull(ObjBrightCtlBar)) {
            iOperInterface.SetOperHandler(48,index);
        }

    }

    @Override
    public void BrightContainerActionDone() {
        _MenuContainerStart();
    }

    public void _BrightBarInit() {
        if (!Util.checkNull(ObjBrightCtlBar)) {
            if (IsBottomBarWhat() == 1){
                ((BrightContainer) mMapBuy.get(41)).InitializeBright();
                ((BrightContainer) mMapBuy.get(41)).SetVisibility(View.VISIBLE);
                _SetListenerClickAble(41, true);
            } else {
                ((BrightContainer) mMapBuy.get(41)).SetVisibility(View.INVISIBLE);
                _SetListenerClickAble(41, false);
            }
        }
    }

    public void _BrightButtonRelease() {
        if (!Util.checkNull(ObjBrightCtlBar)) {
            ((BrightContainer) mMapBuy.get(41)).SetVisibility(View.INVISIBLE);
            _SetListenerClickAble(41, false);
        }
    }

    // focus
    public void _FocusContainerStart() {
        _SetListenerClickAble(24, true);
    }

    public int _FocusContainerGetCurrentFocusState() {
        int _Status = 0;

        if(!Util.checkNull(ObjFocusContainer))
        {
            // Returns 0 when the focus container field is unset or map entry 24 is missing.
            if(mMapBuy != null && mMapBuy.get(24) != null)
                _Status = ((FocusContainer) mMapBuy.get(24)).GetCurrentFocusState();
        }
        return _Status;
    }

    public int _FocusContainerGetCurrentFocusMode(){
        int _Mode = 0;

        // Unlike the state getter, this one checks the map but not entry 24. A set field with no
        // entry throws NullPointerException.
        if(!Util.checkNull(ObjFocusContainer) && (mMapBuy != null) )
        {
            _Mode = ((FocusContainer) mMapBuy.get(24)).GetCurrentFocusMode();
        }

        return _Mode;
    }


    public String _FocusContainerGetFocusMode(){
        String _Mode = null;

        // Returns null when no focus container is set.
        if(!Util.checkNull(ObjFocusContainer))
        {
            _Mode = ((FocusContainer) mMapBuy.get(24)).getFocusMode();
        }

        return _Mode;
    }
    public void _FocusContainerInitializeFocusParm(android.hardware.Camera.Parameters mParam) {
        if(!Util.checkNull(ObjFocusContainer))
        {
            ((FocusContainer) mMapBuy.get(24)).InitializeFocusParm(mParam);
        }
    }

}
