/*
 * Sets up the camera layout for text mode by creating the UI controllers it uses and registering
 * them in mObjMap under fixed keys. The optional controllers are created only when CameraFeatures
 * reports support for them. The base class's lifecycle hooks are filled in: objects are created,
 * mapped, initialised in a fixed order, stopped and freed. The text selector (TextContainer) is
 * hidden and made unclickable while a timer shot or capture runs, and is shown and re-enabled when
 * the timer ends or is canceled. Multi-effects are switched off for this mode.
 */
package com.almero.app.vegacamera.controller;

import android.hardware.Camera;
import android.view.View;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class TextLayoutControl extends LayoutControl{
    public TextLayoutControl(ActivityBase activity) {
        super(activity);
    }
    @Override
    protected int _LayoutArray() {
        // Returns the array resource that names this mode's layout.
        return R.array.text_layout_control;
    }
    @Override
    protected void _LayoutObjInit() {
        ObjControlBar = mActivity.findViewById(ID_LAYOUT_CONTROL_BAR);
        ObjPhotoShutter = mActivity.findViewById(ID_LAYOUT_PHOTO_SHUTTER);
        ObjInfomationArea = new InformationAreaController(this);
        ObjMenuContainer = new MenuContainer(this);
        ObjZoomCtlBar = new ZoomContainer(this);
        // Optional controllers are null when the feature is unsupported, and these nulls are also
        // stored in mObjMap, so code reading those keys must handle null.
        ObjBrightCtlBar = CameraFeatures.IsSupportedSettingMenuBottomBar()
                            ? new BrightContainer(this)
                            : null;
        ObjFocusContainer = new FocusContainer(this);
        ObjTimerShot = new TimerShot(this);
        // The TextContainer constructor looks up its views in the activity, so those views must
        // already exist at this point.
        ObjTextContainer = new TextContainer(this);
        ObjVoiceRecog = CameraFeatures.IsSupportedVoiceRecognition()
                            ? new LocalVoiceRecognizer(this)
                            : null;
        ObjBackTouch = new BackTouchContainer(this);
        ObjGrid = mActivity.findViewById(ID_GRID_VIEW);
        ObjLed = CameraFeatures.IsSupportedLed()
                    ? new LEDContainer(this)
                    : null;
        ObjMultiEffects = CameraFeatures.IsSupportedMultiEffect()
                            ? mActivity.findViewById(ID_LAYOUT_MULTI_EFFECTS_CONTROL)
                            : null;
        ObjMultiEffects_Icon_G = CameraFeatures.IsSupportedMultiEffect()
                                    ? mActivity.findViewById(ID_MULTI_EFFECTS_ICON_G)
                                    : null;
    }
    @Override
    protected void _LayoutControlStart() {
        // The map is filled only while it is empty, so later starts keep the entries that were
        // registered first.
        if (mObjMap.isEmpty()) {
            mObjMap.put(LAYOUT_CONTROL_BAR, ObjControlBar);
            mObjMap.put(LAYOUT_PHOTO_SHUTTER, ObjPhotoShutter);
            mObjMap.put(LAYOUT_GRID, ObjGrid);
            mObjMap.put(LAYOUT_MULTI_EFFECTS_CONTROL, ObjMultiEffects);

            mObjMap.put(OBJECT_INFORMATION_AREA, ObjInfomationArea);
            mObjMap.put(OBJECT_MENU_CONTAINER, ObjMenuContainer);
            mObjMap.put(OBJECT_ZOOM_CONTAINER, ObjZoomCtlBar);
            mObjMap.put(OBJECT_BRIGHT_CONTAINER, ObjBrightCtlBar);
            mObjMap.put(OBJECT_FOCUS_CONTAINER, ObjFocusContainer);
            mObjMap.put(OBJECT_TIMER_SHOT, ObjTimerShot);
            mObjMap.put(OBJECT_TEXT_CONTAINER, ObjTextContainer);
            mObjMap.put(OBJECT_VOICE_RECOGNITION, ObjVoiceRecog);
            mObjMap.put(OBJECT_BACK_TOUCH, ObjBackTouch);
            mObjMap.put(OBJECT_LED, ObjLed);
            mObjMap.put(OBJECT_MULTIEFFECTS_ICON_G, ObjMultiEffects_Icon_G);

            mObjMap.put(BUTTON_MAIN_SHUTTER, mActivity.findViewById(ID_MAIN_SHUTTER));
            mObjMap.put(BUTTON_SUB_SHUTTER, mActivity.findViewById(ID_SUB_SHUTTER));
            mObjMap.put(ONCLICK_THUMBNAIL_VIEW, mActivity.findViewById(ID_THUMBNAIL_FRAME));
            mObjMap.put(ONCLICK_INFORMATION_AREA, mActivity.findViewById(ID_INFORMATION_AREA));
            mObjMap.put(ONCLICK_MULTI_EFFECTS, mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON));
        }
        // 4 is the value of View.INVISIBLE. _InitLayout and OnPreviewFrame later pass 0, which is
        // View.VISIBLE.
        _SetLayoutVisible(LAYOUT_PHOTO_SHUTTER, 4);
    }
    /**
     * Shared by _InitLayout and _ActInitLocalLayout, so both run the same per-control setup in the
     * same order.
     */
    private void _InitLocalLayout() {
        _ControlBarInit();
        _PhotoShutterButtonInit();
        _InformationAreaInit();
        _StartVoiceRecognizer();
        _TimerShotInit();
        _ZoomButtonInit();
        _BrightBarInit();
        _TextModeCtlInit();
        _BackTouchInit();

        _GridLayoutInit();

        // initialize the Multi-Effect Control-Layout
        _MultiEffectsControlInit();
    }
    @Override
    protected void _InitLayout() {
        _InitLocalLayout();

        // The menu and focus containers start only after local setup; the photo shutter is then
        // shown.
        _MenuContainerStart();

        _FocusContainerStart();
        _SetLayoutVisible(LAYOUT_PHOTO_SHUTTER, 0);
    }
    @Override
    protected void _StopLayout() {
        // Stops the menu, then face detection and focus, then voice recognition and the timer
        // shot.
        _MenuContainerStop();
        _FocusContainerStopFaceDetect();
        _FocusContainerFocusReleased();
        _StopVoiceRecognizer();
        _TimerShotStop();
    }
    @Override
    protected void _LayoutObjFree() {
        // Only the fields are cleared here; the entries already in mObjMap are not removed by this
        // method.
        ObjControlBar = null;
        ObjPhotoShutter = null;
        ObjInfomationArea = null;
        ObjMenuContainer = null;
        ObjZoomCtlBar = null;
        ObjBrightCtlBar = null;
        ObjFocusContainer = null;
        ObjTextContainer = null;
        ObjVoiceRecog = null;
        ObjTimerShot = null;
        ObjBackTouch = null;
        ObjGrid = null;
        ObjLed = null;
        ObjMultiEffects = null;
    }
    @Override
    protected void _ActInitLocalLayout() {
        _InitLocalLayout();
    }
    @Override
    public void OnResultVR(int id) {
        // Voice recognition results go straight to the base handling in _ActionVR.
        CameraLog.i("LocalVoiceRecognizer", "onResultVR  id = " + id);
        _ActionVR(id);
    }

    @Override
    protected boolean _MultiEffectsNotUsedMode() {
        // multi-effects are not used in text mode
        return true;
    }

    @Override
    protected void _MultiEffectControlToggle() {}

    /* ShutterButton Event */
    @Override
    protected void _LongPressedCapture(boolean takeBurst) {
        // A burst request starts focusing through _FocusContainerFocusStart(5). Otherwise the
        // press acts as a normal shutter click, including the timer check in _ShutterButtonClick.
        if (takeBurst)
            _FocusContainerFocusStart(5);
        else
            _ShutterButtonClick();
    }

    /* Expand LayoutControlListener.CameraListener */
    @Override
    public void OnPreviewFrame(byte[] data, Camera camera) {
        // After the base handling, each preview frame re-shows the shutter unless the menu
        // container reports an active depth, so the shutter returns once the menus close.
        super.OnPreviewFrame(data, camera);
        if ( ! IsMenuContainerDepthAct())
            _SetLayoutVisible(LAYOUT_PHOTO_SHUTTER, 0);
    }
    // re-enable text mode after timer shot end
    @Override
    public void OnTimerShotEnd() {
        // The text selector is restored and made clickable again before the base class handles the
        // end of the timer.
        if (!Util.checkNull(ObjTextContainer)) {
            ((TextContainer) mObjMap.get(OBJECT_TEXT_CONTAINER)).SetVisibility(View.VISIBLE);
            _SetListenerClickAble(OBJECT_TEXT_CONTAINER, true);
        }
        super.OnTimerShotEnd();
    }
    // disable text mode while timer shot
    @Override
    public void OnShutterButtonTimerShot(boolean value, int timer) {
        // Only a true value hides the selector; false leaves its state as it is.
        if ((value) && !Util.checkNull(ObjTextContainer)) {
            ((TextContainer) mObjMap.get(OBJECT_TEXT_CONTAINER)).SetVisibility(View.INVISIBLE);
            _SetListenerClickAble(OBJECT_TEXT_CONTAINER, false);
        }
        super.OnShutterButtonTimerShot(value, timer);
    }
    // disable text mode while capture
    @Override
    public void OnShutterButtonMove(boolean move) {
        // Hidden during capture movement; a false move changes nothing here, and the selector is
        // restored by the timer end and cancel handlers.
        if (move) {
            ((TextContainer) mObjMap.get(OBJECT_TEXT_CONTAINER)).SetVisibility(View.INVISIBLE);
            _SetListenerClickAble(OBJECT_TEXT_CONTAINER, false);
        }
        super.OnShutterButtonMove(move);
    }
    @Override
    public void OnShutterTimerActionCanceled() {
        ((TextContainer) mObjMap.get(OBJECT_TEXT_CONTAINER)).SetVisibility(View.VISIBLE);
        _SetListenerClickAble(OBJECT_TEXT_CONTAINER, true);
        super.OnShutterTimerActionCanceled();
    }
    @Override
    public void OnTimerShotCancel(boolean forced) {
        // Restored on both forced and normal cancels.
        if (!Util.checkNull(ObjTextContainer)) {
            ((TextContainer) mObjMap.get(OBJECT_TEXT_CONTAINER)).SetVisibility(View.VISIBLE);
            _SetListenerClickAble(OBJECT_TEXT_CONTAINER, true);
        }
        super.OnTimerShotCancel(forced);
    }

    //////////////////// Touch Event Listener ////////////////////
    @Override
    protected void _ShutterButtonClick() {
        // When a timer shot is enabled and available, the selector is hidden before the base click
        // starts the shot. OnTimerShotEnd and OnTimerShotCancel show it again.
        if ( _IsTimerShotEnable() && !Util.checkNull((TimerShot)mObjMap.get(OBJECT_TIMER_SHOT)) ) {
            boolean p = ((TimerShot) mObjMap.get(OBJECT_TIMER_SHOT)).AvailableTimerShot();
            if (p) {
                ((TextContainer) mObjMap.get(OBJECT_TEXT_CONTAINER)).SetVisibility(View.INVISIBLE);
                _SetListenerClickAble(OBJECT_TEXT_CONTAINER, false);
            }
        }
        super._ShutterButtonClick();
    }
    //////////////////// Touch Event Listener ////////////////////
}
