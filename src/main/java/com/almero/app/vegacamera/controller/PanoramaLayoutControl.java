/*
 * Controls the screen layout for panorama mode. It finds the panorama views, creates helper
 * containers and registers them by key in the inherited mObjMap. Shutter clicks, hardware keys and
 * touch-capture events all map the app data's panorama capture state to an action: state 0 starts
 * capture, state 1 stops it, and any other value does nothing. SetPreviewLayout and
 * UnSetPreviewLayout switch between the preview look and the capturing look. They change the
 * shutter image, start or stop the menu, set up or release zoom and brightness, and show or hide
 * the bars. _LayoutObjInit must run before _LayoutControlStart, because the map is filled from the
 * fields that it sets.
 */
package com.almero.app.vegacamera.controller;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.ui.RotateImageView;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class PanoramaLayoutControl extends LayoutControl{

    private static final String TAG = "PanoramaLayoutControl";

    public PanoramaLayoutControl(ActivityBase act) {
        super(act);
    }

    /**
     * Array resource id for this mode's layout, returned to the base class.
     */
    @Override
    protected int _LayoutArray(){
        return R.array.panorama_layout_control;
    }
    @Override
    protected void _LayoutObjInit(){
        // Optional containers are null when their feature is unsupported. Those nulls are still
        // stored in mObjMap.
        ObjControlBar=mActivity.findViewById(ID_LAYOUT_CONTROL_BAR);
        // findViewById returns null when the view is absent, so this field can be null even though
        // no feature check guards it.
        ObjPanoramaShutter=(View) mActivity.findViewById(ID_LAYOUT_PANORAMA_SHUTTER);
        ObjInfomationArea=new InformationAreaController(this);
        // The MenuContainer constructor looks up the menu bar view at once, so the activity layout
        // must already be in place.
        ObjMenuContainer=new MenuContainer(this);
        ObjZoomCtlBar=new ZoomContainer(this);
        ObjBrightCtlBar= ( CameraFeatures.IsSupportedSettingMenuBottomBar() ? new BrightContainer(this) : null );
        ObjVoiceRecog= ( CameraFeatures.IsSupportedVoiceRecognition() ? new LocalVoiceRecognizer(this) : null );
        ObjBackTouch=new BackTouchContainer(this);
        ObjGrid=(View) mActivity.findViewById(ID_GRID_VIEW);
        ObjLed =( CameraFeatures.IsSupportedLed() ? new LEDContainer(this) : null );
        // This line and the next use the same feature check, so the effects control and its icon
        // are present or absent together.
        ObjMultiEffects = ( CameraFeatures.IsSupportedMultiEffect() ? (View)mActivity.findViewById(ID_LAYOUT_MULTI_EFFECTS_CONTROL) : null);
        ObjMultiEffects_Icon_G = ( CameraFeatures.IsSupportedMultiEffect() ? (View)mActivity.findViewById(ID_MULTI_EFFECTS_ICON_G) : null);
    }
    @Override
    protected void _LayoutControlStart(){
        // Filled only while the map is empty, so later starts keep the objects registered the
        // first time.
        if(mObjMap.isEmpty()){
            mObjMap.put(Integer.valueOf(LAYOUT_CONTROL_BAR), ObjControlBar);
            mObjMap.put(Integer.valueOf(LAYOUT_PANORAMA_SHUTTER), ObjPanoramaShutter);
            mObjMap.put(Integer.valueOf(LAYOUT_GRID), ObjGrid);
            mObjMap.put(Integer.valueOf(LAYOUT_MULTI_EFFECTS_CONTROL),ObjMultiEffects);
            mObjMap.put(Integer.valueOf(OBJECT_INFORMATION_AREA), ObjInfomationArea);
            mObjMap.put(Integer.valueOf(OBJECT_MENU_CONTAINER), ObjMenuContainer);
            mObjMap.put(Integer.valueOf(OBJECT_ZOOM_CONTAINER), ObjZoomCtlBar);
            mObjMap.put(Integer.valueOf(OBJECT_BRIGHT_CONTAINER), ObjBrightCtlBar);
            mObjMap.put(Integer.valueOf(OBJECT_VOICE_RECOGNITION), ObjVoiceRecog);
            mObjMap.put(Integer.valueOf(OBJECT_BACK_TOUCH), ObjBackTouch);
            mObjMap.put(Integer.valueOf(OBJECT_LED), ObjLed);
            mObjMap.put(Integer.valueOf(OBJECT_MULTIEFFECTS_ICON_G), ObjMultiEffects_Icon_G);

            // These click targets are looked up here and stored only in the map, not in fields; a
            // missing view is stored as null.
            mObjMap.put(Integer.valueOf(BUTTON_PANORAMA_SHUTTER), (View)mActivity.findViewById(ID_PANORAMA_SHUTTER));
            mObjMap.put(Integer.valueOf(ONCLICK_THUMBNAIL_VIEW), (View)mActivity.findViewById(ID_THUMBNAIL_FRAME));
            mObjMap.put(Integer.valueOf(ONCLICK_INFORMATION_AREA), (View)mActivity.findViewById(ID_INFORMATION_AREA));
            mObjMap.put(Integer.valueOf(ONCLICK_MULTI_EFFECTS),(View)mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON));
        }
    }

    /**
     * The shutter image is set before zoom, brightness, voice and the other controls are set up.
     * The menu is not started here, which lets _ActInitLocalLayout reuse this list without
     * starting the menu.
     */
    private void _InitLocalLayout(){
        _ControlBarInit();
        _InformationAreaInit();
        _PanoramaShutterButtonInit();
        _ChangeShutterButtonResource(false);
        _ZoomButtonInit();
        _BrightBarInit();
        _StartVoiceRecognizer();
        _BackTouchInit();
        _GridLayoutInit();
        _MultiEffectsControlInit();
    }
    /**
     * Sets up the local controls, then starts the menu; _ActInitLocalLayout runs only the first
     * part.
     */
    protected void _InitLayout() {
        _InitLocalLayout();
        _MenuContainerStart();
    }

    /**
     * Stops the menu before the voice recognizer.
     */
    protected void _StopLayout(){
        _MenuContainerStop();
        _StopVoiceRecognizer();
    }

    /**
     * Clears only the fields; entries already placed in mObjMap are not touched here.
     */
    protected void _LayoutObjFree(){
        ObjControlBar=null;
        ObjPanoramaShutter=null;
        ObjInfomationArea=null;
        ObjMenuContainer=null;
        ObjZoomCtlBar=null;
        ObjBrightCtlBar=null;
        ObjVoiceRecog=null;
        ObjBackTouch=null;
        ObjGrid=null;
        ObjLed=null;
        ObjMultiEffects=null;
    }
    protected void _ActInitLocalLayout(){
        _InitLocalLayout();
    }
    /**
     * Reacts only to the panorama shutter id. Example: with capture state 0 a click starts
     * capture; the next click, in state 1, stops it.
     */
    public void OnShutterButtonClick(ShutterButton b)
    {
        if (b.getId() == ID_PANORAMA_SHUTTER)
        {
            switch(mAppData.GetPanoramaCaptureState()){
                case 0 :
                    _StartPanoramaCapture();
                    break;
                case 1 :
                    _StopPanoramaCapture();
                    break;
            }
        }
    }
    /**
     * Long presses have no effect in panorama mode.
     */
    public void OnShutterButtonLongPressed(boolean pressed)
    {
    }
    /**
     * Volume keys zoom on key-down only when the volume-key setting is 1, the event source is not
     * 32, no menu level is open and quick view is not pending. Both volume keys and the listed
     * media keys are always reported as handled, even when nothing is done.
     */
    public boolean OnKeyDown(int keyCode, KeyEvent event) {
        boolean rtn = false;
        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                CameraLog.d(TAG, "OnKeyUp event.getSource() ? " + event.getSource());
                if(event.getSource() != 32
                        && !IsMenuContainerSubDepthAct()
                        && !IsMenuContainerDepthAct()
                        && !bIsGoingToQuickView
                        && IsVolumeKeyWhat() == 1)
                        SetChangeZoomInKeyOper();
                rtn = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                CameraLog.d(TAG, "OnKeyUp event.getSource() ? " + event.getSource());
                if(event.getSource() != 32
                        && !IsMenuContainerSubDepthAct()
                        && !IsMenuContainerDepthAct()
                        && !bIsGoingToQuickView
                        && IsVolumeKeyWhat() == 1)
                        SetChangeZoomOutKeyOper();
                rtn = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                CameraLog.d(TAG, "[OnKeyDown] skip music play key during Camera");
                rtn = true;
                break;
        }
        return rtn;
    }

    /**
     * Every case below returns true, so these keys are always reported as handled, whether or not
     * they trigger an action.
     */
    public boolean OnKeyUp(int keyCode, KeyEvent event) {
        boolean rtn = false;
        switch(keyCode) {
            case 23:
                // When Util.getSecureCamera() is false, the key is only reported as handled and
                // triggers nothing.
                if( !Util.getSecureCamera() ) {
                    rtn = true;
                    break;
                }
                if( Util.checkNull(ObjPhotoShutter) || ((ShutterButton) mObjMap.get(BUTTON_MAIN_SHUTTER)).isEnabled() ) {
                    // A repeat count of 0 means a held key acts only once. The toast runs before
                    // the toggle, so its text matches the action about to happen.
                    if (event.getRepeatCount() == 0 && _IsVTouchEnabled() && IsAvailableInteractionFuction()) {
                        _ShowVTouchToast();
                        _SharedCaptureOper();
                    }
                }
                rtn = true;
                break;
            case 255:
                // The capture is skipped only when a photo shutter exists and the main shutter is
                // disabled; otherwise the same single-press test as above applies.
                if( !Util.checkNull(ObjPhotoShutter) && !((ShutterButton) mObjMap.get(BUTTON_MAIN_SHUTTER)).isEnabled() ) {
                    rtn = true;
                    break;
                }
                if (event.getRepeatCount() == 0 && _IsVTouchEnabled() && IsAvailableInteractionFuction()) {
                    _ShowVTouchToast();
                    _SharedCaptureOper();
                }
                rtn = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                CameraLog.d(TAG, "OnKeyUp event.getSource() ? " + event.getSource());
                if (!(event.getSource() == 32)) {
                    // Volume keys are ignored while a menu is open or quick view is pending
                    if(  IsMenuContainerSubDepthAct()
                            || IsMenuContainerDepthAct()
                            || bIsGoingToQuickView) ;
                    else if(IsVolumeKeyWhat() == -1
                            || IsVolumeKeyWhat() == 0) {
                        // With a volume-key setting of -1 or 0, key-up toggles capture: state 0
                        // starts it and state 1 stops it. With setting 1, zoom-in runs here as
                        // well as on key-down.
                        if(mAppData.GetPanoramaCaptureState() == 0)
                            _StartPanoramaCapture();
                        else if(mAppData.GetPanoramaCaptureState() == 1)
                            _StopPanoramaCapture();
                    }
                    else if(IsVolumeKeyWhat() == 1)
                        SetChangeZoomInKeyOper();
                }
                rtn = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                CameraLog.d(TAG, "OnKeyUp event.getSource() ? " + event.getSource());
                if (!(event.getSource() == 32)) {
                    if(  IsMenuContainerSubDepthAct()
                            || IsMenuContainerDepthAct()
                              || bIsGoingToQuickView) ;
                    else if(IsVolumeKeyWhat() == -1
                            || IsVolumeKeyWhat() == 0) {
                        // Mirrors the volume-up case, except that setting 1 zooms out.
                        if(mAppData.GetPanoramaCaptureState() == 0)
                            _StartPanoramaCapture();
                        else if(mAppData.GetPanoramaCaptureState() == 1)
                            _StopPanoramaCapture();
                    }
                    else if(IsVolumeKeyWhat() == 1)
                        SetChangeZoomOutKeyOper();
                }
                rtn = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                CameraLog.d(TAG, "[OnKeyUp] skip music play key during Camera");
                rtn = true;
                break;
        }
        return rtn;
    }
    /**
     * true selects the capture image and false the preview image, and only when the shutter view
     * exists. The visibility check reads LAYOUT_PANORAMA_SHUTTER from mObjMap, so it relies on
     * _LayoutControlStart having filled the map.
     */
    private void _ChangeShutterButtonResource(boolean bState){
        int RESOURCE_SHUTTER =
                (bState==true?RESOURCE_PANORAMA_SHUTTER_CAPTURE:RESOURCE_PANORAMA_SHUTTER_PREVIEW);

        if (!Util.checkNull( mActivity.findViewById(ID_PANORAMA_SHUTTER))) {
            ((RotateImageView)mActivity.findViewById(ID_PANORAMA_SHUTTER)).setImageResource(RESOURCE_SHUTTER);
            if( !Util.checkNull(ObjPanoramaShutter)
                    && ((View)mObjMap.get(Integer.valueOf(LAYOUT_PANORAMA_SHUTTER))).getVisibility() != View.VISIBLE ){
                ((View)mObjMap.get(LAYOUT_PANORAMA_SHUTTER)).setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Brings the preview appearance back: preview shutter image, menu shown and started, zoom and
     * brightness set up, bars shown and the information area and thumbnail made clickable again.
     */
    public void SetPreviewLayout(){
        _ChangeShutterButtonResource(false);
        _MenuContainerShow();
        _MenuContainerStart();
        _ZoomButtonInit();
        _BrightBarInit();
        _SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL , View.VISIBLE);

        _SetLayoutVisible(LAYOUT_CONTROL_BAR, View.VISIBLE);
        _SetLayoutVisible(OBJECT_INFORMATION_AREA, View.VISIBLE);
        _SetListenerClickAble(ONCLICK_INFORMATION_AREA,true);
        _SetListenerClickAble(ONCLICK_THUMBNAIL_VIEW,true);
    }

    /**
     * Switches to the capturing appearance. The click-ability that SetPreviewLayout turned on is
     * left unchanged here.
     */
    public void UnSetPreviewLayout(){
        _ChangeShutterButtonResource(true);
        _MenuContainerStop();
        _MenuContainerClear();
        _ZoomButtonRelease();
        _BrightButtonRelease();
        _SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL , View.INVISIBLE);
        _SetLayoutVisible(LAYOUT_CONTROL_BAR, View.INVISIBLE);
        _SetLayoutVisible(OBJECT_INFORMATION_AREA, View.INVISIBLE);
    }
    /**
     * Uses the same state mapping as a shutter click, so a touch-triggered capture and the button
     * act the same way.
     */
    protected void _SharedCaptureOper(){
        switch(mAppData.GetPanoramaCaptureState()){
            case 0 :
                _StartPanoramaCapture();
                break;
            case 1 :
                _StopPanoramaCapture();
                break;
        }
    }
    /**
     * The toast is chosen from the state before the toggle. State 0 shows the start message and
     * state 1 the end message; other states show nothing.
     */
    protected void _ShowVTouchToast(){
        switch(mAppData.GetPanoramaCaptureState()){
            case 0 :
                Util.ShowCustomStringToast(mActivity,
                        mActivity.getResources().getString(R.string.v_touch_panorama_start),
                        Toast.LENGTH_SHORT);
                break;
            case 1 :
                Util.ShowCustomStringToast(mActivity,
                        mActivity.getResources().getString(R.string.v_touch_panorama_end),
                        Toast.LENGTH_SHORT);
                break;
        }

    }
    /**
     * The voice result id goes unchanged to the base class's _ActionVR.
     */
    public void OnResultVR(int id){
        CameraLog.i("LocalVoiceRecognizer", "onResultVR  id = "+id);
        _ActionVR(id);
    }

    /**
     * Timer shot is always off in panorama mode.
     */
    protected boolean _IsTimerShotEnable(){
        return false;
    }

    /**
     * Effect "none" asks for updates of both the IPL effect and the color effect parameters.
     */
    protected void _EffectGroupNoneSetParam(){
        iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_IPL_EFFECT);
        iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_COLOR_EFFECT);
    }
    /**
     * Reports that multi effects are not used in this mode, and the toggle below does nothing.
     */
    protected boolean _MultiEffectsNotUsedMode(){
        return true;
    }
    protected void _MultiEffectControlToggle(){
        return ;
    }
}
