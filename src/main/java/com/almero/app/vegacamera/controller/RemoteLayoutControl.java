/*
 * Drives the on-screen controls for remote-shot capture: views and controller objects are created
 * in _LayoutObjInit, registered once under integer keys in _LayoutControlStart, wired up by
 * _InitLayout and torn down by _StopLayout and _LayoutObjFree. A shutter press locks the menu,
 * information area, thumbnail and shutter before focusing and snapping, and onCaptureComplete
 * unlocks the shutter again. The NFC help layout's visibility follows the remote service
 * connection and the readiness flag in the shared RemoteCameraData. The zoom and brightness
 * setters and pressed-state queries let remote-control code drive those bars through the
 * registered containers.
 */
package com.almero.app.vegacamera.controller;

import android.view.View;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.remoteshot.RemoteCameraData;
import com.almero.app.vegacamera.ui.RotateImageView;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

/**
 * Layout controller for remote-shot mode. It registers its views and containers in mObjMap under
 * integer keys, and the rest of the class reaches them only through those keys.
 */
public class RemoteLayoutControl extends LayoutControl{
    /**
     * Shared remote-shot state, read here for remote readiness and written when the NFC tutorial
     * preference changes.
     */
    private RemoteCameraData mRemoteData = null;
    /**
     * Set and read only through SetZoomBarMultiPressed and GetZoomBarMultiPressed; nothing else in
     * this class acts on it.
     */
    private boolean mZoomBarMultiTouched = false;

    public RemoteLayoutControl(ActivityBase act) {
        super(act);
        mRemoteData = RemoteCameraData.getInstance();
    }

    @Override
    protected int _LayoutArray() {
        return R.array.remote_layout_control;
    }

    @Override
    protected void _LayoutObjInit() {
        ObjControlBar = mActivity.findViewById(ID_LAYOUT_CONTROL_BAR);
        
        ObjRemoteShutter = mActivity.findViewById(ID_LAYOUT_REMOTE_SHUTTER);
        ObjNfcHelpLayout = mActivity.findViewById(ID_LAYOUT_REMOTE_NFC_HELP);
        ObjRemoteTips = mActivity.findViewById(ID_REMOTE_TIPS);

        ObjRemoteTipsLayout = mActivity.findViewById(ID_LAYOUT_REMOTE_TIPS);
      
        ObjInfomationArea = new InformationAreaController(this);
        ObjMenuContainer = new MenuContainer(this);
        ObjZoomCtlBar = new ZoomContainer(this);
        // Feature-gated objects are left null when the device lacks the feature, so later lookups
        // of their keys can yield null.
        ObjBrightCtlBar = CameraFeatures.IsSupportedSettingMenuBottomBar() ? new BrightContainer(this) : null;
        ObjFocusContainer = new FocusContainer(this);
        ObjTimerShot = new TimerShot(this);
       
        ObjVoiceRecog = CameraFeatures.IsSupportedVoiceRecognition() ? new LocalVoiceRecognizer(this) : null;
        ObjBackTouch = new BackTouchContainer(this);
        ObjGrid = mActivity.findViewById(ID_GRID_VIEW);
        ObjLed = CameraFeatures.IsSupportedLed() ? new LEDContainer(this) : null;
        ObjMultiEffects = CameraFeatures.IsSupportedMultiEffect() ? mActivity.findViewById(ID_LAYOUT_MULTI_EFFECTS_CONTROL) : null;
        ObjMultiEffects_Icon_G = CameraFeatures.IsSupportedMultiEffect() ? mActivity.findViewById(ID_MULTI_EFFECTS_ICON_G) : null;
    }

    @Override
    protected void _LayoutControlStart() {
        // The map is filled only on the first start; later starts reuse the same entries, so
        // objects recreated afterwards by _LayoutObjInit are not re-registered.
        if(mObjMap.isEmpty()) {
            mObjMap.put(LAYOUT_CONTROL_BAR, ObjControlBar);           
            mObjMap.put(LAYOUT_REMOTE_SHUTTER, ObjRemoteShutter);           
            mObjMap.put(LAYOUT_GRID, ObjGrid);
            mObjMap.put(LAYOUT_MULTI_EFFECTS_CONTROL, ObjMultiEffects);
            mObjMap.put(LAYOUT_REMOTE_TIPS, ObjRemoteTipsLayout);
            mObjMap.put(OBJECT_INFORMATION_AREA, ObjInfomationArea);          
            mObjMap.put(OBJECT_MENU_CONTAINER, ObjMenuContainer);
            mObjMap.put(OBJECT_ZOOM_CONTAINER, ObjZoomCtlBar);
            mObjMap.put(OBJECT_BRIGHT_CONTAINER, ObjBrightCtlBar);
            mObjMap.put(OBJECT_FOCUS_CONTAINER, ObjFocusContainer);
            mObjMap.put(OBJECT_TIMER_SHOT, ObjTimerShot);
            mObjMap.put(OBJECT_VOICE_RECOGNITION, ObjVoiceRecog);
            mObjMap.put(OBJECT_REMOTE_NFC_HELP, ObjNfcHelpLayout);
            mObjMap.put(OBJECT_BACK_TOUCH, ObjBackTouch);
            mObjMap.put(OBJECT_LED, ObjLed);
            mObjMap.put(OBJECT_MULTIEFFECTS_ICON_G, ObjMultiEffects_Icon_G);
            
            mObjMap.put(BUTTON_REMOTE_SHUTTER, mActivity.findViewById(ID_REMOTE_SHUTTER));           
            mObjMap.put(ONCLICK_THUMBNAIL_VIEW, mActivity.findViewById(ID_THUMBNAIL_FRAME));
            mObjMap.put(ONCLICK_INFORMATION_AREA, mActivity.findViewById(ID_INFORMATION_AREA));
            mObjMap.put(ONCLICK_MULTI_EFFECTS, mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON));
            mObjMap.put(ONCLICK_TIPS_VIEW, ObjRemoteTips);

        }

        // Runs on every start, including starts where the map was already filled.
        _SetFocusAutoMode();
    }

    /**
     * Sets up only the pieces owned by this mode; the menu and focus containers are started
     * separately in _InitLayout.
     */
    private void _InitLocalLayout() {
        _ControlBarInit();
        _ControlBarRemoteTipsInit();
        _InformationAreaInit();
        _RemoteShutterButtonInit();
        _StartVoiceRecognizer();
        _ZoomButtonInit();
        _BrightBarInit();
        _NfcHelpLayoutInit();
        _BackTouchInit();
        _GridLayoutInit();
        _MultiEffectsControlInit();
    }

    @Override
    protected void _InitLayout() {
        // Local views are initialised before the menu and focus containers are started.
        _InitLocalLayout();
        _MenuContainerStart();
        _FocusContainerStart();
    }

    @Override
    protected void _StopLayout() {
        _MenuContainerStop();
        _FocusContainerStopFaceDetect();
        _FocusContainerFocusReleased();
        _StopVoiceRecognizer();
        // Writes the tutorial-done preference through OnRemoteTipRemove each time the layout
        // stops.
        RemoveAllTutorial();
    }

    @Override
    protected void _LayoutObjFree() {
        ObjControlBar = null;        
        ObjRemoteShutter = null;
        ObjNfcHelpLayout = null;
        ObjRemoteTips = null;
        ObjRemoteTipsLayout = null;
        ObjInfomationArea = null;        
        ObjMenuContainer = null;
        ObjZoomCtlBar = null;
        ObjBrightCtlBar = null;
        ObjFocusContainer = null;
        ObjTimerShot = null;
        ObjVoiceRecog = null;
        ObjBackTouch = null;
        ObjGrid = null;
        ObjLed = null;
        ObjMultiEffects = null;
    }

    @Override
    protected void _ControlBarSetOrientation(int degree) {
        super._ControlBarSetOrientation(degree);
        
        if(ObjRemoteTips != null) {
            // The view is fetched again by ID and cast, so the ID_REMOTE_TIPS view must be a
            // RotateImageView.
            RotateImageView singleTapRotateImage = (RotateImageView)mActivity.findViewById(ID_REMOTE_TIPS);
            singleTapRotateImage.setDegree(degree);
        }
    }
    @Override
    protected void _ActInitLocalLayout() {
        _InitLocalLayout();        
    }
    
    @Override
    protected boolean _IsSaveAfterViewOn() {
        return false;
    }

    @Override
    public void OnShutterButtonClick(ShutterButton b) {
        // Only the remote shutter reacts here; presses from any other shutter ID are ignored.
        if(b.getId() == ID_REMOTE_SHUTTER)
            _ShutterButtonClick();
    }  
   
    @Override
    public void OnKeyEventShutterEnabled(boolean enable){
        _SetListenerClickAble(BUTTON_REMOTE_SHUTTER, enable);
    }
    
    @Override
    protected boolean _IsShutterButtonEnabled(){
        // Returns true only when the remote shutter layout exists and the registered shutter
        // button is currently disabled; a missing layout gives false.
        if(Util.checkNull(ObjRemoteShutter)){
            return false;
        }

        if( ((ShutterButton)mObjMap.get(BUTTON_REMOTE_SHUTTER)).isEnabled() == false ){
            return true;
        }
        
        return false;
    }

    @Override
    protected void _ShutterButtonClick() {
        // Locks every control that could start another action while the snap is in progress;
        // onCaptureComplete gives back only the shutter.
        _SetListenerClickAble(OBJECT_MENU_CONTAINER, false);
        _SetListenerClickAble(ONCLICK_INFORMATION_AREA, false);
        _SetListenerClickAble(ONCLICK_THUMBNAIL_VIEW, false);
        _SetListenerClickAble(BUTTON_REMOTE_SHUTTER, false);
        if(((ShutterButton)mObjMap.get(BUTTON_REMOTE_SHUTTER))!=null){
            ((ShutterButton)mObjMap.get(BUTTON_REMOTE_SHUTTER)).setEnabled(false);
        }
    
        // Focus and capture run only after the controls are locked.
        _FocusContainerDoSnap();
    }

    /**
     * true shows the NFC help layout and false hides it with INVISIBLE, so it keeps its space in
     * the layout.
     */
    public void onRemoteServiceConnectedState(boolean enable) {
        if(enable) {
            //  Connected
            _SetLayoutVisible(OBJECT_REMOTE_NFC_HELP, View.VISIBLE);
        }
        else {
            // disconnected
            _SetLayoutVisible(OBJECT_REMOTE_NFC_HELP, View.INVISIBLE);
        }
    }

    public boolean GetZoomBarPressed() {
        boolean ret = false;
        // The null check is made on the field, but the value is read from the map, so
        // _LayoutControlStart must already have registered the zoom container.
        if(!Util.checkNull(ObjZoomCtlBar)){
            ret = ((ZoomContainer)mObjMap.get(OBJECT_ZOOM_CONTAINER)).GetZoomBarPressed();
        }
        return ret;
    }
    
    /**
     * The remote-specific index is set first and the general setter second; both get the same
     * index.
     */
    public void SetZoomValueIndex(int index){
        if(!Util.checkNull(ObjZoomCtlBar)){
            ((ZoomContainer)mObjMap.get(OBJECT_ZOOM_CONTAINER)).SetZoomIndexForRemocon(index);
            ((ZoomContainer)mObjMap.get(OBJECT_ZOOM_CONTAINER)).SetZoomIndex(index);                
        }       
    }
    
    public boolean GetBrightBarPressed() {
        boolean ret = false;
        // Stays false on devices without the bottom-bar setting menu, where the bright container
        // is never created.
        if(!Util.checkNull(ObjBrightCtlBar)){
            ret = ((BrightContainer)mObjMap.get(OBJECT_BRIGHT_CONTAINER)).GetBrightBarPressed();
        }
        return ret;
    }
    
    /**
     * No-op when the bright container is absent; otherwise it applies the index in the same order
     * as SetZoomValueIndex.
     */
    public void SetBrightValueIndex(int index){
        if(!Util.checkNull(ObjBrightCtlBar)){
            ((BrightContainer)mObjMap.get(OBJECT_BRIGHT_CONTAINER)).SetBrightIndexForRemocon(index);
            ((BrightContainer)mObjMap.get(OBJECT_BRIGHT_CONTAINER)).SetBrightIndex(index);                
        }       
    }
    
    public void SetZoomBarMultiPressed(boolean set){
        mZoomBarMultiTouched = set;
    }
    
    public boolean GetZoomBarMultiPressed(){
        return mZoomBarMultiTouched;
    }
    
    public void _MenuEnableMenuSwitchButton() {
        MenuContainerEnableMenuSwitchButton();
    }

    public void _MenuDisableMenuSwitchButton() {
        MenuContainerDisableMenuSwitchButton();
    }
    
    @Override
    protected boolean _IsTimerShotEnable() {
        // Timer shots are turned off in remote mode.
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A tap on the tips image reopens every remote tip after the base click handling has run.
        if(v.getId() == ID_REMOTE_TIPS) {
            ShowRemoteTipsAll();
        }
    }

    @Override
    public void OnRemoteTipRemove() {        
        // Marks the tutorial as shown (value 1) before the base class removes the tips.
        _TutorialControlSettingPref();
        super.OnRemoteTipRemove();
    }

    public void _ShowRemoteHelpTutorial() {
        // Resets the NFC tutorial counters to 0 in both the preference and RemoteCameraData, so
        // ShowRemoteTipsAll starts from the beginning.
        CameraSettings.SetPreference(mAppData.GetComboPref(),
                            "Pref_init_nfc_tutorial", 0);
        mRemoteData.setPrefInitNum(0);
        mRemoteData.setmPrefInitOriginalNum(0);
        ShowRemoteTipsAll();
    }

    public void RemoveAllTutorial() {
        OnRemoteTipRemove();
    }

    /**
     * Counterpart of _ShowRemoteHelpTutorial: stores 1 in the same preference key and both
     * counters.
     */
    private void _TutorialControlSettingPref() {
        CameraSettings.SetPreference(mAppData.GetComboPref(),
                            "Pref_init_nfc_tutorial", 1);
        mRemoteData.setPrefInitNum(1);
        mRemoteData.setmPrefInitOriginalNum(1);
    }
    
    @Override
    public void OnResultVR(int id){
        CameraLog.i("LocalVoiceRecognizer", "onResultVR  id = " + id);
        _ActionVR(id);        
    }

    @Override
    public void OnShutterButtonLongPressed(boolean longPressed) {
        // A long press hides the control bar, information area, zoom and bright bars and disables
        // their clicks; releasing changes no visibility here and is only passed on to
        // _LongPressedCapture.
        if (longPressed) {
            _SetListenerClickAble(OBJECT_MENU_CONTAINER, false);
            _MenuContainerClear();
            _SetLayoutVisible(LAYOUT_CONTROL_BAR, View.INVISIBLE);
            _SetListenerClickAble(ONCLICK_THUMBNAIL_VIEW, false);
            _SetLayoutVisible(OBJECT_INFORMATION_AREA, View.INVISIBLE);
            _SetListenerClickAble(ONCLICK_INFORMATION_AREA, false);
            _SetLayoutVisible(OBJECT_ZOOM_CONTAINER, View.INVISIBLE);
            _SetLayoutVisible(OBJECT_BRIGHT_CONTAINER, View.INVISIBLE);
            // The NFC help is hidden only while the remote is not ready; when it is ready its
            // visibility is left as it was.
            if(!mRemoteData.getRemoconReady()) {
                _SetLayoutVisible(OBJECT_REMOTE_NFC_HELP, View.INVISIBLE);
            }
        }
        _LongPressedCapture(longPressed);
    }
    
    @Override
    protected void  _LongPressedCapture(boolean longPressed) {
        super._LongPressedCapture(longPressed);
    }

    public void OnHideMenuContainer() {
        // Closing the menu container is handled as a back press.
        _ActOnBackPressed();
    }

    @Override
    public void _SetFlagGoingToQuickView() {
        // do nothing
    }
    
    @Override
    public void onCaptureComplete() {
        super.onCaptureComplete();
        
        // Both the click listener and the enabled state must be restored; either one alone leaves
        // the shutter unusable.
        _SetListenerClickAble(BUTTON_REMOTE_SHUTTER, true);
        if(((ShutterButton)mObjMap.get(BUTTON_REMOTE_SHUTTER))!=null){
            ((ShutterButton)mObjMap.get(BUTTON_REMOTE_SHUTTER)).setEnabled(true);
        }
        // Swiping stays off after a remote capture.
        mActivity.SetSwipingEnabled(false);
        // While the remote is not ready, the NFC help is shown again after each capture, since a
        // long press may have hidden it.
        if(!mRemoteData.getRemoconReady()) {
            _SetLayoutVisible(OBJECT_REMOTE_NFC_HELP, View.VISIBLE);
        }        
    }
    
    @Override
    protected boolean _MultiEffectsNotUsedMode() {
        // Marks this mode as one that does not use multi effects, so the toggle below is left
        // empty.
        return true;
    }
    
    @Override
    protected void _MultiEffectControlToggle() {
        // multi effects are not used in this mode
    }

}
