/*
 * Runs the self-shot capture layout, in which pressing the shutter starts focusing and, when
 * available, a countdown timer before a multi-image capture. The shutter is enabled only after the
 * first preview frame arrives, and _SetShutterLayoutEnabble switches the shutter button, the
 * multi-effects control and the menu together. The flags mShutterState, mIsQuickView and mbCancel
 * track a capture in progress, a quick-view round trip and a pending cancel across full-screen
 * changes, timer events and layout re-initialisation. The timer path keeps AppData's device state
 * at TIMER_SHOT_IN_PROGRESS until cancellation resets it to PREVIEW_ACTIVE.
 */
package com.almero.app.vegacamera.controller;

import android.hardware.Camera;
import android.view.View;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.AudioManagerImpl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.data.AppData;

public class SelfLayoutControl extends LayoutControl{
    private final static String TAG = "SefLayoutControl";
    /**
     * Becomes true on the first preview frame; until then the shutter is neither initialised nor
     * enabled.
     */
    private boolean _bFirst = false; 
    /**
     * Set when full screen is left while save-after-view is on, so the next return to full screen
     * re-enables the shutter.
     */
    private boolean mIsQuickView = false;
    /**
     * Pending-cancel flag, consumed and cleared by _InitLocalLayout.
     */
    private boolean mbCancel = false;
    /**
     * True from a shutter press until capture completes or the layout is restarted or stopped;
     * _CaptureOper acts only while it is set.
     */
    private boolean mShutterState = false;

    public SelfLayoutControl(ActivityBase act) {
        super(act);     
    }

    @Override
    protected int _LayoutArray() {
         return R.array.self_layout_control;
    }

    @Override
    protected void _LayoutObjInit() {
        CameraLog.d(TAG,"[SefLayoutControl] "+ "_LayoutObjInit ");
        ObjControlBar = mActivity.findViewById(ID_LAYOUT_CONTROL_BAR);        
        ObjInfomationArea = new InformationAreaController(this);
        ObjMenuContainer = new MenuContainer(this);
        ObjFocusContainer = new FocusContainer(this);  
        ObjVoiceRecog = CameraFeatures.IsSupportedVoiceRecognition() ? new LocalVoiceRecognizer(this) : null;
        ObjSelfShutter = mActivity.findViewById(ID_LAYOUT_SELF_SHUTTER);
        _SetListenerClickAble(ID_LAYOUT_SELF_SHUTTER, false);
        ObjTimerShot= new TimerShot(this);
        ObjBackTouch= new BackTouchContainer(this);
        ObjGrid =  mActivity.findViewById(ID_GRID_VIEW);
        // The tutorial layout joins the shared rotate control, so it turns with the device
        // orientation.
        this.GetRotateControlInstance().addObject((RotateLayout)mActivity.findViewById(ID_SELF_TUTORIAL));
        ObjLed = CameraFeatures.IsSupportedLed() ? new LEDContainer(this) : null;
        ObjMultiEffects = CameraFeatures.IsSupportedMultiEffect() ? mActivity.findViewById(ID_LAYOUT_MULTI_EFFECTS_CONTROL) : null;
        ObjMultiEffects_Icon_G = CameraFeatures.IsSupportedMultiEffect() ? mActivity.findViewById(ID_MULTI_EFFECTS_ICON_G) : null;
    }

    @Override
    protected void _LayoutControlStart() {
        CameraLog.d(TAG,"[SefLayoutControl] "+ "_LayoutControlStart ");
        if(mObjMap.isEmpty()) {
            mObjMap.put(LAYOUT_CONTROL_BAR, ObjControlBar);           
            mObjMap.put(LAYOUT_SELF_SHUTTER, ObjSelfShutter);   
            mObjMap.put(LAYOUT_GRID, ObjGrid);
            mObjMap.put(LAYOUT_MULTI_EFFECTS_CONTROL, ObjMultiEffects);
            mObjMap.put(OBJECT_INFORMATION_AREA, ObjInfomationArea);          
            mObjMap.put(OBJECT_MENU_CONTAINER, ObjMenuContainer);
            mObjMap.put(OBJECT_FOCUS_CONTAINER, ObjFocusContainer);
            mObjMap.put(OBJECT_VOICE_RECOGNITION, ObjVoiceRecog);
            mObjMap.put(OBJECT_BACK_TOUCH, ObjBackTouch);
            mObjMap.put(OBJECT_TIMER_SHOT, ObjTimerShot);
            mObjMap.put(OBJECT_LED, ObjLed);
            mObjMap.put(OBJECT_MULTIEFFECTS_ICON_G, ObjMultiEffects_Icon_G);
            
            mObjMap.put(BUTTON_SELF_SHUTTER, mActivity.findViewById(ID_SELF_SHUTTER));           
            mObjMap.put(ONCLICK_THUMBNAIL_VIEW, mActivity.findViewById(ID_THUMBNAIL_FRAME));
            mObjMap.put(ONCLICK_INFORMATION_AREA, mActivity.findViewById(ID_INFORMATION_AREA));
            mObjMap.put(ONCLICK_MULTI_EFFECTS, mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON));

        }
    }

    private void _InitLocalLayout() {
        _ControlBarInit();
        _InformationAreaInit();
        _StartVoiceRecognizer();
        _TimerShotInit();
        _BackTouchInit();
        _GridLayoutInit();
        _MultiEffectsControlInit();
        // Re-initialisation after the first frame sets up the shutter again; enabling happens when
        // save-after-view is off, or when a cancel is pending.
        if(_bFirst) {
            _SelfShutterButtonInit();
            if(!_IsSaveAfterViewOn()) {
                _SetShutterLayoutEnabble(true);
            }
            if(mbCancel){
                // A pending cancel re-enables the shutter even with save-after-view on, and the
                // flag is cleared so this happens only once.
                _SetShutterLayoutEnabble(true);
                mbCancel = false;
            }
        }
        
    }

    @Override
    protected void _InitLayout() {
        CameraLog.d(TAG,"[SefLayoutControl] "+ "_InitLayout ");
        _InitLocalLayout();        
        _MenuContainerStart();
        _FocusContainerStart();
        mShutterState = false;
    }
    
    @Override
    public void onCaptureComplete(){
        // Only clears the in-progress flag, so the next full-screen change no longer keeps the
        // shutter disabled.
        mShutterState = false;
    }
    
    @Override
    public void OnFullScreenChanged(boolean bfull){
        // With save-after-view on, leaving full screen disables the shutter and allows swiping;
        // coming back re-enables it after a quick view, or keeps it disabled while a capture is in
        // progress. With save-after-view off it is always enabled.
        if(_IsSaveAfterViewOn()){               
            if(!bfull){               
                mIsQuickView = true;
            
                _SetShutterLayoutEnabble(false);
                mActivity.SetSwipingEnabled(true);              
            }else{
                if(mIsQuickView){
                    mIsQuickView = false;
                    _SetShutterLayoutEnabble(true);
                }else if(mShutterState) {
                    _SetShutterLayoutEnabble(false);
                }
            }
        }else{
            _SetShutterLayoutEnabble(true);
        } 
        super.OnFullScreenChanged(bfull);
    }
    
    @Override
    protected void _StopLayout() {
        CameraLog.d(TAG,"[SefLayoutControl] "+ "_StopLayout ");
        _MenuContainerStop();
        _FocusContainerStopFaceDetect();
        _FocusContainerFocusReleased();
        _StopVoiceRecognizer();
        // The shutter is left enabled and idle on stop, so the next start does not begin locked.
        _SetShutterLayoutEnabble(true);
        mShutterState = false;
    }
    
    public void _SetShutterLayoutEnabble(boolean enable){
        // Does nothing when the self shutter layout is absent; the button's enabled state, the
        // multi-effects visibility and the menu's show or clear always change together.
        if(!Util.checkNull(ObjSelfShutter)){
            ((View)mObjMap.get(BUTTON_SELF_SHUTTER)).setEnabled(enable);
            if(enable){                 
                _SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL, View.VISIBLE);
                _MenuContainerShow();
            }else{
                _MenuContainerClear();
                _SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL, View.INVISIBLE);
            }
        }
    }

    @Override
    public void OnPreviewFrame(byte[] data, Camera camera) {
        // Only the first preview frame matters; later frames are ignored.
        if(!_bFirst){
            _SelfShutterButtonInit();
            _SetShutterLayoutEnabble(true);
            _bFirst = true;
        }
        
    }
    
    @Override
    protected void _LayoutObjFree() {
        ObjControlBar = null;        
        ObjInfomationArea = null;
        ObjMenuContainer = null;
        ObjFocusContainer = null;
        ObjSelfShutter = null;        
        ObjVoiceRecog = null;
        ObjBackTouch= null;
        ObjGrid = null;
        ObjLed = null;
        ObjMultiEffects = null;
    }

    @Override
    protected void _ActInitLocalLayout() {
        _InitLocalLayout();        
    }
    
    @Override
    public void OnShutterButtonClick(ShutterButton b) {
        // Presses are dropped while the shutter button is disabled or a menu depth is open, which
        // keeps a second press from starting another shot.
        if(!Util.checkNull(ObjSelfShutter) && !((ShutterButton)mObjMap.get(BUTTON_SELF_SHUTTER)).isEnabled()) {
            return;
        }
        if(IsMenuContainerDepthAct()) {
            return;
        }
        if(b.getId() == ID_SELF_SHUTTER){
            _SnapSelfShot();
        }
    }

    @Override
    public void OnShutterButtonLongPressed(boolean longPressed) {
    }

    private void _SnapSelfShot() {
        CameraLog.d(TAG,"[SefLayoutControl] "+ "_SnapSelfShot ");
        // Setting the state first lets _CaptureOper start the capture later and keeps the shutter
        // disabled through full-screen changes.
        mShutterState = true;
        _SetShutterLayoutEnabble(false);
        mActivity.SetSwipingEnabled(false);
        mbCancel = false;
        AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusOper();
        Util.SoundPlay(mActivity, R.raw.selftimer_4_490, null);
        // With the timer available the countdown starts only when none is already running, so
        // repeated presses do not restart it; without the timer, focus starts directly with the
        // focus sound enabled.
        if(!Util.checkNull((TimerShot)mObjMap.get(OBJECT_TIMER_SHOT))&& ((TimerShot)mObjMap.get(OBJECT_TIMER_SHOT)).AvailableTimerShot()){
            if(mAppData.GetDeviceState() != AppData.TIMER_SHOT_IN_PROGRESS && !((TimerShot)mObjMap.get(OBJECT_TIMER_SHOT)).IsShutterTimerActionStarted()){
                _FocusContainerFocusStart(5);
                _SetLayoutVisible(LAYOUT_CONTROL_BAR, View.INVISIBLE);
                _SetLayoutVisible(OBJECT_INFORMATION_AREA, View.INVISIBLE);
                _SetLayoutVisible(OBJECT_TIMER_SHOT, View.VISIBLE);
                _SetVisibleTutorial(false);
                mActivity.SetSwipingEnabled(false);
                // This state is what OnTimerShotCancel checks before restoring the UI.
                mAppData.SetDeviceState(AppData.TIMER_SHOT_IN_PROGRESS);
                ((TimerShot)mObjMap.get(OBJECT_TIMER_SHOT)).Start();
            }
            
        }else{
              _SetLayoutVisible(LAYOUT_CONTROL_BAR, View.INVISIBLE);              
              _SetLayoutVisible(OBJECT_ZOOM_CONTAINER, View.INVISIBLE);
              _SetLayoutVisible(OBJECT_BRIGHT_CONTAINER, View.INVISIBLE);
              _SetLayoutVisible(OBJECT_INFORMATION_AREA, View.INVISIBLE);
              ((FocusContainer)mObjMap.get(OBJECT_FOCUS_CONTAINER)).setNeedToSkipFocusSound(false);            
            _FocusContainerFocusStart(5); 
        }
    }

    private void _SetVisibleTutorial(boolean bVis) {
        View _vTutorial = mActivity.findViewById(ID_SELF_TUTORIAL);
        if(_vTutorial != null) {
            if(bVis) {                
                _vTutorial.setVisibility(View.VISIBLE);
            }
            else {                
                _vTutorial.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void _ShutterButtonClick() {
        if(!Util.checkNull(ObjSelfShutter) && !((ShutterButton)mObjMap.get(BUTTON_SELF_SHUTTER)).isEnabled()) {
            return;
        }
        if(IsMenuContainerDepthAct()) {
            return;
        }
        _SnapSelfShot();
    }
    
    @Override
    protected int _CaptureCount(){
        return mActivity.getResources().getInteger(R.integer.self_number_of_images);
    }
    
    @Override
    public void _CaptureOper(){
        if(mShutterState) {
            // Requests the capture with the image count read from resources, and only while a
            // shutter press is pending.
            iOperInterface.SetOperHandler(2, _CaptureCount());
        }
    }

    @Override
    public void OnTimerShotEnd() {
            // Ends the countdown by starting the capture and restoring the menu, control bar,
            // information area, tutorial and swiping; the shutter stays disabled here.
            _TimerShotClearIcon();
            _CaptureOper();
            _MenuContainerShow();
            _SetLayoutVisible(LAYOUT_CONTROL_BAR, View.VISIBLE);
            _SetLayoutVisible(OBJECT_INFORMATION_AREA, View.VISIBLE);
            _SetVisibleTutorial(true);
            mActivity.SetSwipingEnabled(true);
    }

    @Override
    public void OnTimerShotCancel(boolean forced) {
        // Runs only while a timer shot is in progress, so a cancel with no countdown leaves the UI
        // and device state unchanged.
        if(mAppData.GetDeviceState() == AppData.TIMER_SHOT_IN_PROGRESS) {
            _TimerShotClearIcon();
            _SetLayoutVisible(LAYOUT_CONTROL_BAR, View.VISIBLE);
            _SetLayoutVisible(OBJECT_INFORMATION_AREA, View.VISIBLE);
            _SetVisibleTutorial(true);
            mActivity.SetSwipingEnabled(true);
            _SetShutterLayoutEnabble(true);
            mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
        }
    }

    @Override
    public void OnResultVR(int id){
        CameraLog.i("LocalVoiceRecognizer", "onResultVR  id = " + id);
        _ActionVR(id);        
    }
    
    @Override
    protected boolean _MultiEffectsNotUsedMode() {
        return true;
    }
    
    @Override
    protected void _MultiEffectControlToggle() {
        // do nothing 
    }
    
    @Override
    public void OnSingleTapUp(View view, int x, int y){
        CameraLog.d(TAG,"[SefLayoutControl] "+ "OnSingleTapUp ");
        // The menu container handles the tap first; then any open menu depth is closed along with
        // its selected item.
        _MenuContainerOnSingleTapUp();
        if(IsMenuContainerDepthAct()) {
            _MenuContainerClosedMenuItem();
            _MenuContainerCloseAllDepth();
        }       
    }
    
    public void Cancel(boolean cancel) {
        // Marks a pending cancel for the next _InitLocalLayout; the argument's value is not used.
        this.mbCancel = true;
    }
}
