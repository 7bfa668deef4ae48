/*
 * Fills in the LayoutControl hooks for ASM mode. It gives the layout table resource, creates the
 * child controllers and looks up views in _LayoutObjInit, then registers them by key in mObjMap in
 * _LayoutControlStart. _LayoutObjInit must therefore run first, or null fields are stored. The map
 * is filled only while empty, and _LayoutObjFree clears only the fields, so entries remain until
 * mObjMap is emptied elsewhere. _InitLayout and _ActInitLocalLayout share the same local setup,
 * but only _InitLayout starts the menu and focus containers; _StopLayout stops them along with
 * voice recognition and the timer.
 */
package com.almero.app.vegacamera.controller;

import android.view.View;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;

/**
 * Layout controller for ASM mode. It builds its child controllers and files them, with some raw
 * views, in mObjMap under numeric keys.
 */
public class AsmLayoutControl extends LayoutControl {

    public AsmLayoutControl(ActivityBase Activity){
        super(Activity);
    }

    // Bring the LayoutTable
    @Override
    protected int _LayoutArray(){
        // Resource id of the array that makes up this mode's layout table.
        return R.array.asm_layout_control;
    }

    @Override
    protected void _LayoutObjInit(){
        ObjControlBar = mActivity.findViewById(ID_LAYOUT_CONTROL_BAR);
        ObjPhotoShutter = mActivity.findViewById(ID_LAYOUT_PHOTO_SHUTTER);
        
        // Each controller is given this layout control and can reach the activity and app data
        // through it; AsmContainer, for example, looks up its views and preference during
        // construction.
        ObjInfomationArea = new InformationAreaController(this);
        
        ObjMenuContainer = new MenuContainer(this);
        ObjZoomCtlBar = new ZoomContainer(this);
        // Features the device lacks leave their fields null, and those nulls are still stored in
        // mObjMap.
        ObjBrightCtlBar = (CameraFeatures.IsSupportedSettingMenuBottomBar()? new BrightContainer(this) : null);
        // Unlike the bright bar, voice recognizer and LED, the focus, timer, ASM and back-touch
        // controllers are created on every device.
        ObjFocusContainer = new FocusContainer(this);
        ObjTimerShot = new TimerShot(this);
        ObjAsmContainer = new AsmContainer(this);
        ObjVoiceRecog = (CameraFeatures.IsSupportedVoiceRecognition()? new LocalVoiceRecognizer(this) : null);
        ObjBackTouch = new BackTouchContainer(this);
        
        ObjLed = (CameraFeatures.IsSupportedLed()? new LEDContainer(this) : null);
        
        ObjGrid = (View)mActivity.findViewById(ID_GRID_VIEW);
        
        // Both multi-effect views depend on the same feature check, so they are either both looked
        // up or both null.
        ObjMultiEffects = (CameraFeatures.IsSupportedMultiEffect()? mActivity.findViewById(ID_LAYOUT_MULTI_EFFECTS_CONTROL) : null); 
        ObjMultiEffects_Icon_G = (CameraFeatures.IsSupportedMultiEffect()? mActivity.findViewById(ID_MULTI_EFFECTS_ICON_G) : null); 
    }

    @Override
    protected void _LayoutControlStart(){
        // The map is filled only on the first start. Later starts keep the references stored then,
        // even if the Obj fields have been replaced since.
        if(mObjMap.isEmpty()){
            mObjMap.put(LAYOUT_CONTROL_BAR          ,ObjControlBar);
            mObjMap.put(LAYOUT_PHOTO_SHUTTER          ,ObjPhotoShutter);
            mObjMap.put(LAYOUT_GRID          ,ObjGrid);
            mObjMap.put(LAYOUT_MULTI_EFFECTS_CONTROL         ,ObjMultiEffects);
            
            mObjMap.put(OBJECT_INFORMATION_AREA         ,ObjInfomationArea);
            mObjMap.put(OBJECT_MENU_CONTAINER         ,ObjMenuContainer);
            mObjMap.put(OBJECT_ZOOM_CONTAINER         ,ObjZoomCtlBar);
            mObjMap.put(OBJECT_BRIGHT_CONTAINER         ,ObjBrightCtlBar);
            mObjMap.put(OBJECT_FOCUS_CONTAINER         ,ObjFocusContainer);
            mObjMap.put(OBJECT_TIMER_SHOT         ,ObjTimerShot);
            mObjMap.put(OBJECT_ASM_CONTAINER         ,ObjAsmContainer);
            mObjMap.put(OBJECT_VOICE_RECOGNITION         ,ObjVoiceRecog);
            mObjMap.put(OBJECT_BACK_TOUCH         ,ObjBackTouch);
            mObjMap.put(OBJECT_LED         ,ObjLed);
            mObjMap.put(OBJECT_MULTIEFFECTS_ICON_G         ,ObjMultiEffects_Icon_G);
            
            // Sub-View Case
            mObjMap.put(BUTTON_MAIN_SHUTTER         ,mActivity.findViewById(ID_MAIN_SHUTTER));
            mObjMap.put(BUTTON_SUB_SHUTTER         ,mActivity.findViewById(ID_SUB_SHUTTER));
            mObjMap.put(ONCLICK_THUMBNAIL_VIEW         ,mActivity.findViewById(ID_THUMBNAIL_FRAME));
            mObjMap.put(ONCLICK_INFORMATION_AREA         ,mActivity.findViewById(ID_INFORMATION_AREA));
            mObjMap.put(ONCLICK_MULTI_EFFECTS         ,mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON));
        }
    }

    private void _InitLocalLayout(){
        _ControlBarInit();
        _PhotoShutterButtonInit();
        _InformationAreaInit();
        
        // Voice recognition is started between the information area and the timer setup, in both
        // the full and the activity-only init paths.
        _StartVoiceRecognizer();
        
        _TimerShotInit();
        _ZoomButtonInit();
        _BrightBarInit();
        _AsmModeCtlInit();
        _BackTouchInit();
        _GridLayoutInit();
        _MultiEffectsControlInit();
    }

    @Override
    protected void _InitLayout(){
        _InitLocalLayout();

        // Menu and focus containers are started only on this path, after all local controls are
        // ready.
        _MenuContainerStart();
        _FocusContainerStart();
    }

    @Override
    protected void _StopLayout(){
        _MenuContainerStop();
        // Face detection is stopped before focus is released, and both happen before voice
        // recognition and the timer are stopped.
        _FocusContainerStopFaceDetect();
        _FocusContainerFocusReleased();
        _StopVoiceRecognizer();
        
        _TimerShotStop();
    }

    @Override
    protected void _LayoutObjFree(){
        ObjControlBar         = null;
        ObjPhotoShutter       = null;
        ObjInfomationArea     = null;
        
        ObjMenuContainer      = null;
        ObjZoomCtlBar         = null;
        ObjBrightCtlBar       = null;
        ObjFocusContainer     = null;
        ObjTimerShot          = null;
        ObjAsmContainer       = null;
        ObjVoiceRecog         = null;
        ObjBackTouch          = null;
        
        ObjGrid               = null;
        
        ObjLed                = null;
        
        ObjMultiEffects               = null;
    }

    @Override
    protected void _ActInitLocalLayout() {
        // Re-runs only the local control setup and leaves the menu and focus containers untouched.
        _InitLocalLayout();
    }

    @Override
    public void OnShutterButtonLongPressed(boolean IsLongPressed) {}
    
    @Override
    public void OnResultVR(int mode){
        // Logged under the recognizer's tag, then handed to the shared _ActionVR handler with the
        // recognized mode id.
        CameraLog.i("LocalVoiceRecognizer","onResultVR  id = "+mode);
        
        _ActionVR(mode);
    }
    
    @Override
    protected boolean _MultiEffectsNotUsedMode(){
        // Reports that multi-effects are not used in ASM mode.
        return true;
    };
    
    @Override
    protected void _MultiEffectControlToggle(){}
}
