package com.almero.app.vegacamera.controller;
import android.view.View;
import android.widget.Toast;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICameraOperator;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.operator.IVoiceRecognizer;
import com.almero.app.vegacamera.ui.CameraTips;
import com.almero.app.vegacamera.ui.RemoteTips;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes listener wiring and visibility for the camera screen's layout objects, keyed by the
 * integer keys used in mMapBuy, and acts as the single listener for all of them.
 */
public class LayoutControl extends ICameraOperator
  implements ILayoutControl, ShutterButton.OnShutterButtonListener,
  TimerShot.OnShutterButtonMoveListener,
  ShutterButton.OnShutterButtonLongPressListener,
  FocusContainer.FocusListener, ZoomContainer.ZoomListener,
  MenuContainer.MenuContainerListener, TimerShot.TimerShotListener,
  View.OnClickListener, IVoiceRecognizer.VRListener,
  ColorExtractContainer.ColorExtractListener,
  BackTouchContainer.BackTouchListener, AsmContainer.AsmListener,
  TextContainer.TextListener, TimelapseContainer.TimelapseListener,
  FaceDistortContainer.FaceEffectListener, CameraTips.Listener,
  ShutterButton.OnShutterFocusListener, BeautyContainer.BeautyCtListener,
  DualContainer.DualListener,
  BrightContainer.BrightListener, MFContainer.MFZoomListener ,
  SlowMotionContainer.SlowMotionListener, RemoteTips.Listener
{

	// UI
    protected static final int ID_THUMBNAIL_FRAME = R.id.thumbnail_frame;
    protected static final int ID_INFORMATION_AREA = R.id.information_area_g;
    protected static final int ID_CAF_CONTROL = R.id.video_record_caf_button;//caf button
    protected static final int ID_MULTI_EFFECTS_BUTTON = R.id.multi_effects_button;
    public static final int IDS_SETTINGS_GROUP_MENU_ITEM = R.id.settings_menu_button;
    
	ActivityBase mActivity = null;
	AppData mAppData = null;
	/**
	 * Key-to-object table read by every switch below. Listener keys (22–42, 51–59, 71–75) and
	 * visibility keys (1–42) are separate sets that partly overlap, so a key is only acted on
	 * where the matching switch has a case for it.
	 */
	HashMap<Integer, Object> mMapBuy = null;
	
	// layout objects
	protected Object ObjControlBar  = null;
	protected Object ObjPhotoShutter = null;
	protected Object ObjSelfShutter = null;
	protected Object ObjRemoteShutter = null;
	protected Object ObjPanoramaShutter = null;
	protected Object ObjVideoShutter = null;    
	protected Object ObjRecordStopShutter = null; 
	protected Object ObjRecordPauseShutter = null;
	protected Object ObjRecordCapture = null;
	protected Object ObjInfomationArea = null;
	protected Object ObjMenuContainer = null;
	protected Object ObjZoomCtlBar = null;		
	protected Object ObjBrightCtlBar = null;	
	protected Object ObjFocusContainer = null;
	protected Object ObjTimerShot = null;
	protected Object ObjGrid = null;
	protected Object ObjNfcHelpLayout = null;
	protected Object ObjRecordInfo = null;
	protected Object ObjColorExtractCtlBar = null;
	protected Object ObjFaceDistortCtlBar = null;
	protected Object ObjBackTouch = null;
	protected Object ObjAsmContainer = null;
	protected Object ObjTextContainer = null;    
	protected Object ObjRemoteTips = null;    
	protected Object ObjRemoteTipsLayout = null;    
	protected Object ObjTimelapseContainer = null;
	protected Object ObjSlowMotionContainer = null;
	protected Object ObjFloatingView = null;
	protected Object ObjCafControl = null;//caf
	protected Object ObjMfControl = null;//mf
	protected Object ObjBeautyControl = null;
	protected Object ObjDualCtlBar = null;
	protected Object ObjMultiEffects = null;
    
	
	/**
	 * With bEnable true, this object is attached as the listener; with false, null is passed,
	 * which detaches it. Nothing happens while the map is empty, and unknown keys fall through to
	 * default.
	 */
	protected void _SetListenerClickAble(int inputBuy, boolean bEnable) {
		LayoutControl tmpListener = null;
		
		if(mMapBuy.isEmpty()) { return; }
		
		// One nullable reference serves every case, so enabling and disabling take the same path
		// and differ only in what gets attached.
		tmpListener = (bEnable) ? this : null;
		
		switch(inputBuy) {
			case 58: {
				if(Util.checkNull(ObjRecordCapture)) {
				}
				else {
					((ShutterButton)mMapBuy.get(inputBuy)).SetOnShutterButtonListener((ShutterButton.OnShutterButtonListener)tmpListener);
				}
			} break;

			case 51: {
				if(Util.checkNull(ObjPhotoShutter)) {
				}
				else {
					String isZSLmode = mAppData.GetComboPref().getString("pref_setting_continuous_shot", "off");
					((ShutterButton)mMapBuy.get(inputBuy)).SetOnShutterButtonListener((ShutterButton.OnShutterButtonListener)tmpListener);
					// long press is wired only outside some capture intents, and on camera 1 only when continuous shot is not off
					if(Util.GetCaptureIntent(mActivity) != 1 && Util.GetCaptureIntent(mActivity) != 3 &&
						Util.GetCaptureIntent(mActivity) != 7 && Util.GetCaptureIntent(mActivity) != 9 &&
						(CameraSettings.GetCameraId() != 1 || !isZSLmode.equals("off"))) {
						((ShutterButton)mMapBuy.get(inputBuy)).SetOnShutterButtonLongPressListener((ShutterButton.OnShutterButtonLongPressListener)tmpListener);
					}
					else {
						((ShutterButton)mMapBuy.get(inputBuy)).SetOnShutterButtonLongPressListener(null);
					}
					((ShutterButton)mMapBuy.get(inputBuy)).SetOnShutterButtonFocusListener((ShutterButton.OnShutterFocusListener)tmpListener);
				}
			} break;

			case 52: {
				if(Util.checkNull(ObjPhotoShutter)) {
				}
				else {
					((ShutterButton)mMapBuy.get(inputBuy)).SetOnShutterButtonListener((ShutterButton.OnShutterButtonListener)tmpListener);
				}
			} break;

			case 54: {
				if(Util.checkNull(ObjSelfShutter)) {
				}
				else {
					((ShutterButton)mMapBuy.get(inputBuy)).SetOnShutterButtonListener((ShutterButton.OnShutterButtonListener)tmpListener);
				}
			} break;

			case 53: {
				if(Util.checkNull(ObjRemoteShutter)) {
				}
				else {
					String isZSLmode = mAppData.GetComboPref().getString("pref_setting_continuous_shot", "off");
					((ShutterButton)mMapBuy.get(inputBuy)).SetOnShutterButtonListener((ShutterButton.OnShutterButtonListener)tmpListener);
					// The long-press rule is the same as for the photo shutter, but this button
					// gets no focus listener.
					if(Util.GetCaptureIntent(mActivity) != 1 && Util.GetCaptureIntent(mActivity) != 3 &&
						Util.GetCaptureIntent(mActivity) != 7 && Util.GetCaptureIntent(mActivity) != 9 &&
						(CameraSettings.GetCameraId() != 1 || !isZSLmode.equals("off"))) {
						((ShutterButton)mMapBuy.get(inputBuy)).SetOnShutterButtonLongPressListener((ShutterButton.OnShutterButtonLongPressListener)tmpListener);
					}
					else {
						((ShutterButton)mMapBuy.get(inputBuy)).SetOnShutterButtonLongPressListener(null);
					}
				}
			} break;

			case 55: {
				if(Util.checkNull(ObjPanoramaShutter)) {
				}
				else {
					((ShutterButton)mMapBuy.get(inputBuy)).SetOnShutterButtonListener((ShutterButton.OnShutterButtonListener)tmpListener);
				}
			} break;

			case 56: {
				if(Util.checkNull(ObjVideoShutter)) {
				}
				else {
					((ShutterButton)mMapBuy.get(inputBuy)).SetOnShutterButtonListener((ShutterButton.OnShutterButtonListener)tmpListener);
				}
			} break;

			case 57: {
				if(Util.checkNull(ObjRecordStopShutter)) {
				}
				else {
					((ShutterButton)mMapBuy.get(inputBuy)).SetOnShutterButtonListener((ShutterButton.OnShutterButtonListener)tmpListener);
				}
			} break;

			case 59: {
				if(Util.checkNull(ObjRecordPauseShutter)) {
				}
				else {
					// When recording pause is unsupported, the listener is cleared even when
					// enabling, so the pause button can never fire.
					if(CameraFeatures.IsSupportedRecordingPause()) {
						((ShutterButton)mMapBuy.get(inputBuy)).SetOnShutterButtonListener((ShutterButton.OnShutterButtonListener)tmpListener);
					}
					else {
						((ShutterButton)mMapBuy.get(inputBuy)).SetOnShutterButtonListener(null);
					}
				}
			} break;
   		
			case 22: {
				if(Util.checkNull(ObjMenuContainer)) {
				}
				else {
					((MenuContainer)mMapBuy.get(inputBuy)).SetEnable(bEnable);
					((MenuContainer)mMapBuy.get(inputBuy)).SetOnMenuContainerLister((MenuContainer.MenuContainerListener)tmpListener);
				}
			} break;		

			case 23: {
				if(Util.checkNull(ObjZoomCtlBar)) {
				}
				else {
					// The zoom listener is touched only while the bottom bar value is 0 or -1.
					// Under any other value it is neither attached nor cleared.
					if( (IsBottomBarWhat() == 0) ||
						(IsBottomBarWhat() == -1) ) {
						((ZoomContainer)mMapBuy.get(inputBuy)).SetOnZoomChangeListener((ZoomContainer.ZoomListener)tmpListener);
					}
				}
			} break;
			
			case 41: {
				if(Util.checkNull(ObjBrightCtlBar)) {
				}
				else {
					// The bright bar listener is touched only when the bottom bar value is 1.
					// Under any other value a previous listener stays in place.
					if( IsBottomBarWhat() == 1 ) {
						((BrightContainer)mMapBuy.get(inputBuy)).SetOnBrightChangeListener((BrightContainer.BrightListener)tmpListener);
					}
				}
			} break;		

			case 24: {
				if(Util.checkNull(ObjFocusContainer)) {
				}
				else {
					((FocusContainer)mMapBuy.get(inputBuy)).SetFocusListener((FocusContainer.FocusListener)tmpListener);
				}
			} break;			

			case 25: {
				if(Util.checkNull(ObjTimerShot)) {
				}
				else {
					// When timer shot is disabled, the listeners are left as they were. The
					// shutter timer is initialized only when enabling, before its listeners are
					// attached.
					if(_IsTimerShotEnable()) {
						if(bEnable) {
							((TimerShot)mMapBuy.get(inputBuy)).InitializeShutterButtonTimer(mActivity);
						}
						((TimerShot)mMapBuy.get(inputBuy)).SetListener((TimerShot.TimerShotListener)tmpListener);
						((TimerShot)mMapBuy.get(inputBuy)).SetOnShutterButtonMoveListener((TimerShot.OnShutterButtonMoveListener)tmpListener);					
					}
				}
			} break; 
						
			case 28: {
				if(Util.checkNull(ObjColorExtractCtlBar)) {
				}
				else {
					((ColorExtractContainer)mMapBuy.get(inputBuy)).SetColorExtractionControlListener((ColorExtractContainer.ColorExtractListener)tmpListener);
				}
			} break;

			case 30: {
				if(Util.checkNull(ObjFaceDistortCtlBar)) {
				}
				else {
					((FaceDistortContainer)mMapBuy.get(inputBuy)).SetOnFaceEffectChangeListener((FaceDistortContainer.FaceEffectListener)tmpListener);
				}
			} break;

			case 31: {
				if(Util.checkNull(ObjBackTouch)) {
				}
				else {
					((BackTouchContainer)mMapBuy.get(inputBuy)).SetOnBackTouchListener((BackTouchContainer.BackTouchListener)tmpListener);
				}				
			} break;

			case 32: {
				if(Util.checkNull(ObjAsmContainer)) {
				}
				else {
					((AsmContainer)mMapBuy.get(inputBuy)).SetAsmListener((AsmContainer.AsmListener)tmpListener);
				}				
			} break;

			case 33: {
				if(Util.checkNull(ObjTextContainer)) {
				}
				else {
					((TextContainer)mMapBuy.get(inputBuy)).SetOnTextListener((TextContainer.TextListener)tmpListener);
				}				
			} break;
			
			case 38: {
				if(Util.checkNull(ObjBeautyControl)) {
				}
				else {
					((BeautyContainer)mMapBuy.get(inputBuy)).SetOnBeautyListener((BeautyContainer.BeautyCtListener)tmpListener);
				}				
			} break;
			
			case 39: {
				if(Util.checkNull(ObjDualCtlBar)) {
				}
				else {
					((DualContainer)mMapBuy.get(inputBuy)).SetOnDualChangeListener((DualContainer.DualListener)tmpListener);
				}				
				
			} break;
			
			case 40: {
				if(Util.checkNull(ObjMfControl)) {
				}
				else {
					((MFContainer)mMapBuy.get(inputBuy)).SetOnManualFocusChangeListener((MFContainer.MFZoomListener)tmpListener);
				}				
			} break;

			case 71: {
				if(mMapBuy.get(inputBuy) != null) {
					// no gallery access from the thumbnail in the secure camera with secret gallery
					if(Util.getSecureCamera() && mActivity.IsSecretGallery()) {
						((View)mMapBuy.get(inputBuy)).setOnClickListener(null);
					}
					else {
						((View)mMapBuy.get(inputBuy)).setOnClickListener((View.OnClickListener)tmpListener);
					}
				}
			} break;

			case 73: {
				if(Util.checkNull(ObjRemoteTips)) {
				}
				else {
					((View)mMapBuy.get(inputBuy)).setOnClickListener((View.OnClickListener)tmpListener); 
				}				
			} break;
			// Keys 72, 74 and 75 have no matching field to check, so presence in the map is the
			// only guard.
			case 72: {
				if(mMapBuy.get(inputBuy) != null) {
					((View)mMapBuy.get(inputBuy)).setOnClickListener((View.OnClickListener)tmpListener); 
				}				
			} break; 
			
			case 74: {
				if(mMapBuy.get(inputBuy) != null) {
					((View)mMapBuy.get(inputBuy)).setOnClickListener((View.OnClickListener)tmpListener); 
				}				
				
			} break; 
			
			case 75: {
				if(mMapBuy.get(inputBuy) != null) {
					((View)mMapBuy.get(inputBuy)).setOnClickListener((View.OnClickListener)tmpListener); 
				}				
				
			} break; 
			
			case 34: {
				if(Util.checkNull(ObjTimelapseContainer)) {
				}
				else {
					((TimelapseContainer)mMapBuy.get(inputBuy)).SetOnTimelapseListener((TimelapseContainer.TimelapseListener)tmpListener);
				}				
				
			} break;
			
			case 42: {
				if(Util.checkNull(ObjSlowMotionContainer)) {
				}
				else {
					((SlowMotionContainer)mMapBuy.get(inputBuy)).SetOnSlowMotionListener((SlowMotionContainer.SlowMotionListener)tmpListener);
				}				
				
			} break;

			default:
				break;
		}		
	}
	
	/**
	 * Detaches this object from every mapped key. Keys without a listener case are ignored.
	 */
	private void _ClearListenerClickAble() {		
		for(Map.Entry<Integer, Object> e : mMapBuy.entrySet()) {
			_SetListenerClickAble(e.getKey().intValue(), false);
		}
	}

	/**
	 * Applies a View visibility constant to the object under the key. Some cases override the
	 * requested value, as noted below.
	 */
	protected void _SetLayoutVisible(int inputBuy, int inputVisible) {
		if(mMapBuy.isEmpty()) { 
			return; 
		}
		
		switch(inputBuy) {
			case 1: {
				if(Util.checkNull(ObjControlBar)) {
				}
				else {				
					((View)mMapBuy.get(inputBuy)).setVisibility(inputVisible);
				}
			} break;

			case 2: {
				if(Util.checkNull(ObjPhotoShutter)) {
				}
				else {				
					((View)mMapBuy.get(inputBuy)).setVisibility(inputVisible);
					// The timer arrow follows the photo shutter only when timer shot is enabled;
					// otherwise it is forced to GONE whatever was requested.
					if(IsTimerShotEnable()) {
						mActivity.findViewById(R.id.shutter_timer_arrow).setVisibility(inputVisible);
					}
					else {
						mActivity.findViewById(R.id.shutter_timer_arrow).setVisibility(View.GONE);
					}
				}
			} break;

			case 4: {
				if(Util.checkNull(ObjSelfShutter)) {
				}
				else {				
					((View)mMapBuy.get(inputBuy)).setVisibility(inputVisible);
				}
			} break;

			case 3: {
				if(Util.checkNull(ObjRemoteShutter)) {
				}
				else {				
					((View)mMapBuy.get(inputBuy)).setVisibility(inputVisible);
				}
			} break;
			
			case 5: {
				if(Util.checkNull(ObjPanoramaShutter)) {
				}
				else {				
					((View)mMapBuy.get(inputBuy)).setVisibility(inputVisible);
				}
			} break;
			
			case 6: {
				if(Util.checkNull(ObjVideoShutter)) {
				}
				else {				
					((View)mMapBuy.get(inputBuy)).setVisibility(inputVisible);
				}
			} break;
			
			case 7: {
				if(Util.checkNull(ObjRecordStopShutter)) {
				}
				else {				
					((View)mMapBuy.get(inputBuy)).setVisibility(inputVisible);
				}
			} break;
			
			case 13: {
				if(Util.checkNull(ObjRecordPauseShutter)) {
				}
				else {				
					// An unsupported pause button is always GONE, so a later request to show it
					// has no effect.
					if(CameraFeatures.IsSupportedRecordingPause()) {
						((View)mMapBuy.get(inputBuy)).setVisibility(inputVisible);						
					}
					else {						
						((View)mMapBuy.get(inputBuy)).setVisibility(View.GONE);
					}
				}
			} break;
			
			case 21: {
				if(Util.checkNull(ObjInfomationArea)) {
				}
				else {
					((InformationAreaController)mMapBuy.get(inputBuy)).SetVisibility(inputVisible);
				}
			} break;

			case 23: {
				if(Util.checkNull(ObjZoomCtlBar)) {
				}
				else {				
					// As with the listeners, visibility of the zoom and bright bars changes only
					// under their bottom bar value, so a hide request under a different value
					// leaves the bar as it was.
					if( (IsBottomBarWhat() == 0) ||
						(IsBottomBarWhat() == -1) ) {
						((ZoomContainer)mMapBuy.get(inputBuy)).SetVisibility(inputVisible);					
					}
				}
			} break;

			
			case 41: {
				if(Util.checkNull(ObjBrightCtlBar)) {
				}
				else {				
					if( IsBottomBarWhat() == 1 ) {
						((BrightContainer)mMapBuy.get(inputBuy)).SetVisibility(inputVisible);					
					}
				}
			} break;

			case 25: {
				if(Util.checkNull(ObjTimerShot)) {
				}
				else {
					((TimerShot)mMapBuy.get(inputBuy)).SetVisibility(inputVisible);
				}
			} break; 

			case 9: {
				if(Util.checkNull(ObjGrid)) {
				}
				else {				
					if(Util.checkNull(ObjGrid)) {
					}
					else {				
						((View)mMapBuy.get(inputBuy)).setVisibility(inputVisible);
					}
				}
			} break;

			case 10: {
				if(Util.checkNull(ObjRemoteTipsLayout)) {
				}
				else {				
					((View)mMapBuy.get(inputBuy)).setVisibility(inputVisible);
				}
			} break; 

			case 11: {
				if(Util.checkNull(ObjCafControl)) {
				}
				else {				
					((View)mMapBuy.get(inputBuy)).setVisibility(inputVisible);
				}
			} break;

			case 12: {
				if(Util.checkNull(ObjMultiEffects)) {
				}
				else {				
					((View)mMapBuy.get(inputBuy)).setVisibility(inputVisible);
				}
			} break;

			case 27: {
				if(Util.checkNull(ObjRecordInfo)) {
				}
				else {				
					((View)mMapBuy.get(inputBuy)).setVisibility(inputVisible);
				}
			} break;
			
			case 28: {
				if(Util.checkNull(ObjColorExtractCtlBar)) {
				}
				else {
					((ColorExtractContainer)mMapBuy.get(inputBuy)).SetVisibility(inputVisible);
				}
			} break;
			
			case 29: {
				if(Util.checkNull(ObjNfcHelpLayout)) {
				}
				else {				
					((View)mMapBuy.get(inputBuy)).setVisibility(inputVisible);
				}
			} break;

			case 30: {
				if(Util.checkNull(ObjFaceDistortCtlBar)) {
				}
				else {				
					CameraLog.d("LayoutControl", "[setVisible] OBJECT_FACE_EFFECT_CONTAINER : " + mMapBuy.get(inputBuy));
					((FaceDistortContainer)mMapBuy.get(inputBuy)).SetVisibility(inputVisible);						
				}
			} break;

			case 32: {
				if(Util.checkNull(ObjAsmContainer)) {
				}
				else {				
					((AsmContainer)mMapBuy.get(inputBuy)).SetVisibility(inputVisible);						
				}								
			} break;

			case 33: {
				if(Util.checkNull(ObjTextContainer)) {
				}
				else {				
					((TextContainer)mMapBuy.get(inputBuy)).SetVisibility(inputVisible);											
				}												
			} break;
			
			case 37: {
				if(Util.checkNull(ObjFloatingView)) {
				}
				else {
					
					// While the dual upper view is off, the floating view is kept INVISIBLE
					// regardless of the requested state.
					boolean mUpperOnOff = mAppData.getDualUpperOnOff();
					
					if(mUpperOnOff) {
						((View)mMapBuy.get(inputBuy)).setVisibility(inputVisible);						
					}
					else {
						((View)mMapBuy.get(inputBuy)).setVisibility(View.INVISIBLE);						
					}
				}												
			} break;
			
			case 38: {
				if(Util.checkNull(ObjBeautyControl)) {
				}
				else {				
					CameraLog.d("LayoutControl", "[setVisible] OBJECT_FACE_EFFECT_CONTAINER : " + mMapBuy.get(inputBuy));
					((BeautyContainer)mMapBuy.get(inputBuy)).SetVisibility(inputVisible);
				}												
			} break;
			
			case 39: {
				if(Util.checkNull(ObjDualCtlBar)) {
				}
				else {				
					((DualContainer)mMapBuy.get(inputBuy)).SetVisibility(inputVisible);
				}												
				
			} break;
			
			case 40: {
				if(Util.checkNull(ObjMfControl)) {
				}
				else {				
					((MFContainer)mMapBuy.get(inputBuy)).SetVisibility(inputVisible);
				}												
			} break;
			case 34: {
				if(Util.checkNull(ObjTimelapseContainer)) {
				}
				else {
					((TimelapseContainer)mMapBuy.get(inputBuy)).SetVisibility(inputVisible);
				}				
				
			} break;
			
			case 42: {
				if(Util.checkNull(ObjSlowMotionContainer)) {
				}
				else {
					((SlowMotionContainer)mMapBuy.get(inputBuy)).SetVisibility(inputVisible);
				}				
				
			} break;

			default:
				break;
		}
	}
	
	/**
	 * Hides every mapped object with INVISIBLE rather than GONE, so each keeps its layout space.
	 * The per-key overrides in _SetLayoutVisible still apply; for example, an unsupported pause
	 * button stays GONE.
	 */
	public void _ClearLayoutAll() {
		for(Map.Entry<Integer, Object> e : mMapBuy.entrySet()) {
			_SetLayoutVisible(e.getKey().intValue(), View.INVISIBLE);
		}
	}
	
	@Override
	public void ClearLayoutAll() {
		_ClearLayoutAll();		
	}

	@Override
	public void ClearLayoutControl() {
		_ClearLayoutControl();		
	}
	
	protected void _ShowNoThumbNailToast() {
		Util.ShowCustomStringToast(mActivity, mActivity.getResources().getString(R.string.no_thumbnail_alert), Toast.LENGTH_SHORT);
	}
	
	@Override
	public void onClick(View v) {	
		// Clicks are ignored while the device state is 3 or 4, while a burst is running, or while
		// the shutter timer countdown has started. A missing timer object counts as not started.
		if(	( mAppData.GetDeviceState() != 4 ) &&  
			( (Util.checkNull((TimerShot)mMapBuy.get(25)) ) || 
			  (((TimerShot)mMapBuy.get(25)).IsShutterTimerActionStarted() == false) ) &&
			  (!mAppData.isBurstState()) &&
			  mAppData.GetDeviceState() != 3 ) {
        
			if(v.getId() == ID_THUMBNAIL_FRAME) {
				CameraLog.d("LayoutControl", "onClick");//thumbnail image
				// The layout is cleared only when a thumbnail exists and the gallery call reports
				// success; with no thumbnail, the click does nothing.
				if(mActivity.GetThumbnail() != null && _GotoGallery()) {
					_ClearLayoutControl();
				}
			} else if (v.getId() == ID_INFORMATION_AREA) {
				// Any open dual popup is closed first, so it does not sit over the settings menu
				// opened next.
				if (IsDualPopupActive()) {
					_DualClosePopup();
				}
				_MenuContainerShowMenuItemButton(IDS_SETTINGS_GROUP_MENU_ITEM); //setting button(menu container button)
			} else if (v.getId() == ID_CAF_CONTROL) {//caf button
				_CafControlToggle();
			} else if (v.getId() == ID_MULTI_EFFECTS_BUTTON) {
				// Open menu depths are closed before the multi-effects toggle, so the two do not
				// show at once.
				if(IsMenuContainerDepthAct()) { _MenuContainerCloseAllDepth(); }
				_MultiEffectControlToggle();
			} 
		}		
	}


	/**
	 * Returns whether the gallery was opened. With no AppData, the plain call is used.
	 * GotoGallery4648 is used when either the test flag is set or the device supports going to the
	 * gallery without a resolver.
	 */
	private boolean _GotoGallery() {
		if(Util.checkNull(mAppData)) {
			return mActivity.GotoGallery();
		} else {
			if(!mAppData.GetIs4648test() && !CameraFeatures.IsSupportedGotoGalleryWithoutResolver()) {
				return mActivity.GotoGallery();
			} else {
				return mActivity.GotoGallery4648();
			}
		}
	}
}
