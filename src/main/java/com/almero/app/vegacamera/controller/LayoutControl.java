package com.almero.app.vegacamera.controller;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICameraOperator;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.operator.IVoiceRecognizer;
import com.almero.app.vegacamera.ui.CameraTips;
import com.almero.app.vegacamera.ui.RemoteTips;
import com.almero.app.vegacamera.ui.RotateAlertDialog;
import com.almero.app.vegacamera.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Central layout controller. It is the listener for the shutter buttons and every container, and
 * keeps each created part in mMapBuy under one of the int keys below, so a single pass can release
 * them all.
 */
public class LayoutControl extends ICameraOperator implements ILayoutControl,
    ShutterButton.OnShutterButtonListener,
    TimerShot.OnShutterButtonMoveListener,
    ShutterButton.OnShutterButtonLongPressListener,
    FocusContainer.FocusListener,
    ZoomContainer.ZoomListener,
    MenuContainer.MenuContainerListener,
    TimerShot.TimerShotListener,
    View.OnClickListener,
    IVoiceRecognizer.VRListener,
    ColorExtractContainer.ColorExtractListener,
    BackTouchContainer.BackTouchListener,
    AsmContainer.AsmListener,
    TextContainer.TextListener,
    TimelapseContainer.TimelapseListener,
    FaceDistortContainer.FaceEffectListener,
    CameraTips.Listener,
    ShutterButton.OnShutterFocusListener,
    BeautyContainer.BeautyCtListener,
    DualContainer.DualListener,    
    BrightContainer.BrightListener,
    MFContainer.MFZoomListener,
    SlowMotionContainer.SlowMotionListener,
    RemoteTips.Listener{
	
    private static final String TAG = "LayoutControl";

	/******************************************************************
     * Protect Define     
     ******************************************************************/
    protected static final int LAYOUT_CONTROL_BAR = 1;

    /**
     * Layout, object, button and onclick keys share one key space in mMapBuy and are used as case
     * labels in _LayoutControlRelease. Every value must be distinct, and a duplicate stops the
     * switch from compiling.
     */
    protected static final int LAYOUT_PHOTO_SHUTTER = 2;
    protected static final int LAYOUT_REMOTE_SHUTTER = 3;

    protected static final int LAYOUT_SELF_SHUTTER = 4;
    protected static final int LAYOUT_PANORAMA_SHUTTER = 5;

    protected static final int LAYOUT_VIDEO_SHUTTER = 6;
    protected static final int LAYOUT_RECORD_STOP_SHUTTER = 7;
    /**
     * Placed out of sequence at 13 because 8 to 12 were already taken. Any new layout key must
     * stay below 21 to avoid clashing with the object keys.
     */
    protected static final int LAYOUT_RECORD_PAUSE_SHUTTER = 13;

    protected static final int LAYOUT_REMOTE_NFC_HELP = 8;
    
    protected static final int LAYOUT_GRID = 9;
    protected static final int LAYOUT_REMOTE_TIPS = 10;
    protected static final int LAYOUT_CAF_CONTROL = 11;
    protected static final int LAYOUT_MULTI_EFFECTS_CONTROL = 12;
    
    
        
    /**
     * Object keys use 21 to 43, leaving room up to 50 before the button keys start.
     */
    protected static final int OBJECT_INFORMATION_AREA = 21;
    protected static final int OBJECT_MENU_CONTAINER = 22;
    protected static final int OBJECT_ZOOM_CONTAINER = 23;
    protected static final int OBJECT_FOCUS_CONTAINER = 24;
    protected static final int OBJECT_TIMER_SHOT= 25;
    protected static final int OBJECT_VOICE_RECOGNITION = 26;
    protected static final int OBJECT_RECORD_INFO = 27;
    protected static final int OBJECT_COLOR_EXTRACT_CONTAINER = 28;
    protected static final int OBJECT_REMOTE_NFC_HELP = 29;
    protected static final int OBJECT_FACE_EFFECT_CONTAINER = 30;
    protected static final int OBJECT_BACK_TOUCH = 31;
    protected static final int OBJECT_ASM_CONTAINER = 32;
    protected static final int OBJECT_TEXT_CONTAINER = 33;
    protected static final int OBJECT_TIMELAPSE_CONTAINER = 34;
    protected static final int OBJECT_SHARPNESS_CONTAINER = 35;
    protected static final int OBJECT_LED = 36;
    protected static final int OBJECT_FLOATING_VIEW = 37;
    protected static final int OBJECT_BEAUTY_CONTAINER = 38;
    protected static final int OBJECT_DUAL_CONTAINER = 39;
    protected static final int OBJECT_MF_CONTAINER = 40;
    protected static final int OBJECT_BRIGHT_CONTAINER = 41;
    protected static final int OBJECT_SLOWMOTION_CONTAINER = 42;
    protected static final int OBJECT_MULTIEFFECTS_ICON_G = 43;
    
    
    /**
     * Button keys use 51 to 59. All of them are released as ShutterButton, so only a ShutterButton
     * may be stored under these keys.
     */
    protected static final int BUTTON_MAIN_SHUTTER = 51;
    protected static final int BUTTON_SUB_SHUTTER = 52;
    protected static final int BUTTON_REMOTE_SHUTTER = 53;
    protected static final int BUTTON_SELF_SHUTTER = 54;
    protected static final int BUTTON_PANORAMA_SHUTTER = 55;
    protected static final int BUTTON_VIDEO_SHUTTER = 56;
    protected static final int BUTTON_RECORD_STOP_SHUTTER = 57;
    protected static final int BUTTON_RECORD_CAPTURE = 58;
    protected static final int BUTTON_RECORD_PAUSE_SHUTTER = 59;
    
    /**
     * Onclick keys use 71 to 75. Of these, only ONCLICK_TIPS_VIEW has a release case.
     */
    protected static final int ONCLICK_THUMBNAIL_VIEW = 71;
    protected static final int ONCLICK_INFORMATION_AREA = 72;
    protected static final int ONCLICK_TIPS_VIEW = 73;
    protected static final int ONCLICK_CAF_CONTROL = 74;
    protected static final int ONCLICK_MULTI_EFFECTS = 75;

    /**
     * The ID_ constants are view resource ids passed to view lookup. They are never mMapBuy keys
     * and must not be mixed with the int keys above.
     */
    protected static final int ID_LAYOUT_CONTROL_BAR = R.id.control_bar_l;
    
    protected static final int ID_LAYOUT_INFORMATION_AREA = R.id.information_area_l;
    
    protected static final int ID_LAYOUT_PHOTO_SHUTTER = R.id.photo_shutter_l;
    protected static final int ID_LAYOUT_SELF_SHUTTER = R.id.selfshot_l;
    protected static final int ID_LAYOUT_REMOTE_SHUTTER = R.id.remote_shutter_l;
    protected static final int ID_LAYOUT_PANORAMA_SHUTTER = R.id.panorama_shutter_l;
    protected static final int ID_LAYOUT_VIDEO_SHUTTER = R.id.video_shutter_l;
    protected static final int ID_LAYOUT_RECORD_STOP_SHUTTER = R.id.record_stop_shutter_l;
    protected static final int ID_LAYOUT_RECORD_INFO = R.id.record_info_l;
    protected static final int ID_LAYOUT_RECORD_INFO_RECT = R.id.recording_info_rect;


    protected static final int ID_LAYOUT_REMOTE_NFC_HELP = R.id.nfc_confirm_help;


    
    protected static final int ID_GRID_VIEW = R.id.grid_v;
    protected static final int ID_LAYOUT_REMOTE_TIPS = R.id.tips_l;
    
    protected static final int ID_FLOATING_VIEW = R.id.dual_floating_layout;
    
    protected static final int ID_LAYOUT_CAF_CONTROL = R.id.caf_control_l;
    
    protected static final int ID_LAYOUT_MULTI_EFFECTS_CONTROL = R.id.multi_effects_control_l;
    
    protected static final int ID_MAIN_SHUTTER = R.id.main_shutter_button;
    protected static final int ID_SUB_SHUTTER = R.id.sub_shutter_button;
    protected static final int ID_SELF_SHUTTER = R.id.self_button;
    protected static final int ID_SELF_TUTORIAL = R.id.selfguide;
    protected static final int ID_REMOTE_SHUTTER = R.id.remote_shutter_button;
    protected static final int ID_PANORAMA_SHUTTER = R.id.panorama_shutter_button;
    protected static final int ID_VIDEO_SHUTTER = R.id.video_shutter_button;
    protected static final int ID_RECORD_STOP_SHUTTER = R.id.record_stop_shutter_button;
    protected static final int ID_RECORD_STOP_SHUTTER_BG = R.id.record_stop_shutter_button_bg;
    protected static final int ID_RECORD_STOP_SHUTTER_ANIMATION = R.id.record_stop_shutter_button_animation;
    protected static final int ID_RECORD_PAUSE_SHUTTER = R.id.record_pause_shutter_button;
    protected static final int ID_RECORD_CAPTURE = R.id.record_capture_button;



    protected static final int ID_THUMBNAIL_VIEW_G = R.id.thumbnail_view_g;
    protected static final int ID_THUMBNAIL_VIEW = R.id.thumbnail_view;
    protected static final int ID_THUMBNAIL_FRAME = R.id.thumbnail_frame;
    protected static final int ID_THUMBNAIL_LOCK_G = R.id.thumbnail_lock_g;
    protected static final int ID_THUMBNAIL_LOCK = R.id.thumbnail_lock;   
    protected static final int ID_THUMBNAIL_DIM_G = R.id.thumbnail_dim_g;
    protected static final int ID_THUMBNAIL_DIM = R.id.thumbnail_dim; 

    
    protected static final int ID_REMOTE_TIPS = R.id.tips_view;

    protected static final int ID_INFORMATION_AREA = R.id.information_area_g;
    protected static final int ID_INDICATOR_TIMER = R.id.timer_indicator;
    protected static final int ID_INDICATOR_LOCAL_VOICE = R.id.local_voice_indicator;
    protected static final int ID_INDICATOR_GPS = R.id.gps_indicator;
    protected static final int ID_INDICATOR_PICTURE_SIZE = R.id.picture_size_indicator;
    protected static final int ID_INDICATOR_VIDEO_SIZE = R.id.video_size_indicator;
    protected static final int ID_INDICATOR_LLS = R.id.lls_indicator;  

    protected static final int ID_RECORDING_ICON = R.id.recording_icon;
    protected static final int ID_RECORDING_TIME = R.id.recording_time;
    protected static final int ID_RECORDING_SIZE = R.id.recording_size;
    protected static final int ID_RECORDING_MMS_ICON = R.id.mms_icon;

    protected static final int ID_CAF_CONTROL_AREA = R.id.caf_control_rl;
    protected static final int ID_CAF_CONTROL = R.id.video_record_caf_button;
    
    protected static final int ID_MULTI_EFFECTS_BUTTON = R.id.multi_effects_button;
    protected static final int ID_MULTI_EFFECTS_ICON_G = R.id.multi_effects_icon_g;
    protected static final int ID_MULTI_EFFECTS_ICON = R.id.multi_effects_icon;
    protected static final int ID_MULTI_EFFECTS_TITLE = R.id.multi_effects_button_title;

  
    protected static final int RESOURCE_PANORAMA_SHUTTER_PREVIEW = R.drawable.camera_icon_camera_shoot;
    protected static final int RESOURCE_PANORAMA_SHUTTER_CAPTURE = R.drawable.camera_icon_cam_stop;




    protected static final int RESOURCE_INDICATOR_GPS_ON = R.drawable.indicator_geotag;
    protected static final int RESOURCE_INDICATOR_GPS_OFF = R.drawable.indicator_geotag_dim;
    /**
     * Uses the same drawable as RESOURCE_INDICATOR_GPS_ON, so the in-progress GPS state looks the
     * same as on.
     */
    protected static final int RESOURCE_INDICATOR_GPS_ING = R.drawable.indicator_geotag;

    protected static final int RESOURCE_INDICATOR_LLS_ON = R.drawable.indicator_resolution_nightshot;
    protected static final int RESOURCE_INDICATOR_LLS_OFF = R.drawable.indicator_resolution_nightshot_dim;
    protected static final int RESOURCE_INDICATOR_LLS_FLASH = R.drawable.indicator_resolution_flash;
   
   protected static final int RESOURCE_RECORD_PAUSE_SHUTTER = R.drawable.camera_icon_cam_pause;
   protected static final int RESOURCE_RECORD_RESUME_SHUTTER = R.drawable.camera_icon_cam_rec;



    protected static final int RESOURCE_RECORDING_STATE_ICON = R.drawable.camera_rec_red_icon;
    protected static final int RESOURCE_RECORDING_PAUSE_STATE_ICON = R.drawable.camera_rec_pause_icon;

    

    protected static final int RESOURCE_TEXT_WAIT = R.string.wait;


	public static final int IDS_FLASH_MENU_ITEM = R.id.flash_menu_button;
	public static final int IDS_CAMERA_SWITCH_MENU_ITEM = R.id.camera_switch_menu_button;
	public static final int IDS_EFFECTS_GROUP_MENU_ITEM = R.id.effects_menu_button;
	
	public static final int IDS_MODES_GROUP_MENU_ITEM = R.id.modes_menu_button;
	public static final int IDS_SETTINGS_GROUP_MENU_ITEM = R.id.settings_menu_button;

    public static final int ID_MENU_CONTROL_LAYOUT = R.id.menu_control_layout;


	    
     /******************************************************************
     * Protect Value
     ******************************************************************/

    protected IOperInterface iOperInterface = null;
    
    ActivityBase mActivity = null;
    AppData	mAppData = null;
    
    protected View mModuleRootView = null;
	/**
	 * Registry of created parts, keyed by the LAYOUT_, OBJECT_, BUTTON_ and ONCLICK_ constants.
	 * Each value must have the type its key is cast to in _LayoutControlRelease, or that cast
	 * throws ClassCastException.
	 */
	HashMap<Integer, Object> mMapBuy = null;

	/**
	 * Held as Object and cast to the concrete type at each use.
	 */
	protected Object ObjControlBar = null;
	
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

    protected Object ObjVoiceRecog = null;

    protected Object ObjGrid = null;
    protected Object ObjNfcHelpLayout = null;    
    protected Object ObjRecordInfo = null; 
    
    protected Object ObjColorExtractCtlBar = null;
    protected Object ObjFaceDistortCtlBar = null;
    protected Object ObjBackTouch = null;
    protected Object ObjLed = null;

    protected Object ObjAsmContainer = null;
    protected Object ObjTextContainer = null;

    protected Object ObjRemoteTips = null;
    protected Object ObjRemoteTipsLayout = null;
    protected Object ObjTimelapseContainer = null;
    
    protected Object ObjSlowMotionContainer = null;

    protected Object ObjFloatingView = null; 
    
    protected Object ObjCafControl = null; 
    protected Object ObjMfControl = null;
    protected Object ObjBeautyControl = null;
    protected Object ObjDualCtlBar = null;
    
    protected Object ObjMultiEffects = null;
    protected Object ObjMultiEffects_Icon_G = null;

    protected Operator mOperator = null;
    
    private RotateControl mRotateControl = null;
    
    private RotateAlertDialog mGpsRotateAlertDialog = null;
    private RotateAlertDialog mExternalStorageDialog = null;
    
    // Recording Info.
    private ImageView mRecordingIcon = null;
    private TextView mRecordingTimeView = null;
    private TextView mRecordingSizeView = null;
    private ImageView mRecordingMmsIcon = null;
    
    private boolean bIsLongkeyTracking = false;

    private int iOrientation = 0;

    /**
     * Handler() binds to the Looper of the thread that builds this object. That thread must
     * therefore have a Looper, which is normally the UI thread, so posted runnables run on it.
     */
    private Handler mColorExtractCtlHandler = new Handler();
    
    private CameraTips mCameraTips = null;
    
    private RemoteTips mRemoteTips = null;

    protected boolean bIsGoingToQuickView = false;


	/**
	 * Re-applies the saved colour-extraction mode. It reads mActivity and mAppData when it runs,
	 * not when it is posted, so both must be set by then or the run throws NullPointerException.
	 */
	private Runnable mObjColorExtractCtlRunnable = new Runnable() 
	{
		public void run()
		{
			String defValue = mActivity.getString(R.string.pref_effect_color_extraction_default);
		
			// When the preference has never been stored, the resource default string is used
			// instead.
			String getValue = mAppData.GetComboPref().getString("pref_effect_color_extraction", defValue);
			
			SetColorExtractionUpdateMode(getValue);
		}
	};

    private boolean _MEIsEnabled = true;
    /**
     * Full opacity for an enabled control.
     */
    private final float DEFAULT_ALPHA = 1.0f;
    /**
     * A disabled control is drawn at 40% opacity, for example a value of 0.4 against the 1.0
     * default.
     */
    private final float DISABLED_ALPHA = 0.4f;

    /******************************************************************
     * Constructor
     ******************************************************************/
    public LayoutControl(ActivityBase act){
        // Stores only the activity. mAppData, mOperator, mMapBuy and the Obj fields stay null
        // until they are assigned.
        mActivity = act;
        
    }

    public void SetOperator(Operator operator){
        mOperator = operator;
    }
      

    /******************************************************************
     * Instance Releated
     ******************************************************************/
    private void _CreateInstance(){   
    }

    
    /**
     * Drops the rotate control, both dialogs and both tip views, and nulls each reference so the
     * next setup builds fresh instances rather than reusing released ones.
     */
    private void _ReleaseInstance(){  	
        _RotateControlRelease();
        mGpsRotateAlertDialog = null;
        mExternalStorageDialog = null;
        if(mCameraTips != null) {
        	mCameraTips.remove();
        	
        	// Drawables are unbound only when the activity is finishing. Otherwise they are left
        	// attached and only the view is removed.
        	if(mActivity.isFinishing() == true )
        		Util.UnBindDrawables(mCameraTips);
        	
            // Cleared after remove(), so a second call to _ReleaseInstance skips this block.
            mCameraTips = null;
        }
        if(mRemoteTips != null)
        {
        	mRemoteTips.remove();
        	mRemoteTips = null;
        }
    }

    /**
     * Creates the rotate control only when none exists, so repeated init calls keep the same
     * instance until _RotateControlRelease clears it.
     */
    private void _RotateControlInit() {
        if ( Util.checkNull(mRotateControl) == true) {
            mRotateControl = new RotateControl(mActivity);
        }
    }
 
    /**
     * onRelease() runs before the reference is cleared, so release happens once, and the next
     * _RotateControlInit creates a new instance.
     */
    private void _RotateControlRelease() {
        if ( mRotateControl != null ) {
            mRotateControl.onRelease();
            mRotateControl = null;
        }
    }


    // Releases every object registered in mMapBuy, according to its key.
    private void _LayoutControlRelease(){
        // mMapBuy must be non-null here, or entrySet() throws NullPointerException. HashMap
        // iteration order is not defined, so the parts are released in no fixed order, and no
        // release may depend on another part having been released first.
        Set set = mMapBuy.entrySet();
        // The HashMap iterator is fail-fast. If any Release() call below puts or removes an entry
        // in mMapBuy, the next hasNext/next throws ConcurrentModificationException.
        Iterator iterator = set.iterator();
			
        while(iterator.hasNext()){
            Map.Entry mEntry = (Map.Entry)iterator.next();
			    
            // Only the key is taken from the entry. Each case fetches its value again with
            // mMapBuy.get, so a key that maps to null is released according to its own case's
            // check.
            int state =  ((Integer)mEntry.getKey()).intValue();
            switch(state){
            case LAYOUT_CONTROL_BAR:
                // This case does not cast the value, so any non-null object under
                // LAYOUT_CONTROL_BAR leads to _ControlBarRelease.
                if( Util.checkNull( mMapBuy.get(LAYOUT_CONTROL_BAR) ) == false )
                {
                    _ControlBarRelease();
                }
                break;
            case OBJECT_MENU_CONTAINER:
                // The cast is applied before the check. A wrong-typed value throws here, while a
                // null value casts without error.
                if( Util.checkNull( (MenuContainer)mMapBuy.get(OBJECT_MENU_CONTAINER) ) == false )
                {
                    ((MenuContainer)mMapBuy.get(OBJECT_MENU_CONTAINER)).Release();
                }
                break;
            case OBJECT_ZOOM_CONTAINER:
                if( Util.checkNull( (ZoomContainer)mMapBuy.get(OBJECT_ZOOM_CONTAINER) ) == false )
                {
                    ((ZoomContainer)mMapBuy.get(OBJECT_ZOOM_CONTAINER)).Release();
                }
                break;
            case OBJECT_FOCUS_CONTAINER:
                if( Util.checkNull( (FocusContainer)mMapBuy.get(OBJECT_FOCUS_CONTAINER) ) == false )
                {
                    ((FocusContainer)mMapBuy.get(OBJECT_FOCUS_CONTAINER)).Release();
                }  
                break;
            case OBJECT_TIMER_SHOT:
                if( Util.checkNull( (TimerShot)mMapBuy.get(OBJECT_TIMER_SHOT) ) == false )
                {
                    ((TimerShot)mMapBuy.get(OBJECT_TIMER_SHOT)).Release();
                }              
                break;
            case OBJECT_VOICE_RECOGNITION:
                if( Util.checkNull( (IVoiceRecognizer)mMapBuy.get(OBJECT_VOICE_RECOGNITION) ) == false )
                {
                    ((IVoiceRecognizer)mMapBuy.get(OBJECT_VOICE_RECOGNITION)).Release();
                }                         
                break;            
            // This case has no check on the stored value. _RecordInfoRelease runs whenever the key
            // is present, even if it maps to null.
            case OBJECT_RECORD_INFO:
                _RecordInfoRelease();           
                break;
                
            case OBJECT_COLOR_EXTRACT_CONTAINER:
                if( Util.checkNull( (ColorExtractContainer)mMapBuy.get(OBJECT_COLOR_EXTRACT_CONTAINER) ) == false )
                {
                    ((ColorExtractContainer)mMapBuy.get(OBJECT_COLOR_EXTRACT_CONTAINER)).Release();
                }          
                break;
                
            case OBJECT_FACE_EFFECT_CONTAINER:
                if( Util.checkNull( (FaceDistortContainer)mMapBuy.get(OBJECT_FACE_EFFECT_CONTAINER) ) == false )
                {
                    ((FaceDistortContainer)mMapBuy.get(OBJECT_FACE_EFFECT_CONTAINER)).Release();
                }          
                break;
            case OBJECT_BACK_TOUCH:
                if( Util.checkNull( (BackTouchContainer)mMapBuy.get(OBJECT_BACK_TOUCH) ) == false )
                {
                    ((BackTouchContainer)mMapBuy.get(OBJECT_BACK_TOUCH)).Release();
                }          
                break;
            case OBJECT_INFORMATION_AREA:
                if( Util.checkNull( (InformationAreaController)mMapBuy.get(OBJECT_INFORMATION_AREA) ) == false )
                {
                    ((InformationAreaController)mMapBuy.get(OBJECT_INFORMATION_AREA)).Release();
                }          
                break;
            case OBJECT_ASM_CONTAINER:
                if( Util.checkNull( (AsmContainer)mMapBuy.get(OBJECT_ASM_CONTAINER) ) == false )
                {
                    ((AsmContainer)mMapBuy.get(OBJECT_ASM_CONTAINER)).Release();
                }          
                break;
            case OBJECT_TEXT_CONTAINER:
                if( Util.checkNull( (TextContainer)mMapBuy.get(OBJECT_TEXT_CONTAINER) ) == false )
                {
                    ((TextContainer)mMapBuy.get(OBJECT_TEXT_CONTAINER)).Release();
                }          
                break;
                
            case OBJECT_TIMELAPSE_CONTAINER:
            	if( Util.checkNull( (TimelapseContainer)mMapBuy.get(OBJECT_TIMELAPSE_CONTAINER) ) == false )
                {
                    ((TimelapseContainer)mMapBuy.get(OBJECT_TIMELAPSE_CONTAINER)).Release();
                }          
                break;
            
            case OBJECT_LED:
            	if( Util.checkNull( (LEDContainer)mMapBuy.get(OBJECT_LED) ) == false )
                {
                    ((LEDContainer)mMapBuy.get(OBJECT_LED)).Release();
                }          
                break;                
            case OBJECT_BEAUTY_CONTAINER:
            	if( Util.checkNull( (BeautyContainer)mMapBuy.get(OBJECT_BEAUTY_CONTAINER) ) == false )
                {
                    ((BeautyContainer)mMapBuy.get(OBJECT_BEAUTY_CONTAINER)).Release();
                }          
                break;
            case OBJECT_DUAL_CONTAINER:
            	if( Util.checkNull( (DualContainer)mMapBuy.get(OBJECT_DUAL_CONTAINER) ) == false )
                {
                    ((DualContainer)mMapBuy.get(OBJECT_DUAL_CONTAINER)).Release();
                }          
                break;       
            
            case OBJECT_MF_CONTAINER:
            	if( Util.checkNull( (MFContainer)mMapBuy.get(OBJECT_MF_CONTAINER) ) == false )
                {
                    ((MFContainer)mMapBuy.get(OBJECT_MF_CONTAINER)).Release();
                }          
                break;  
            case OBJECT_BRIGHT_CONTAINER:
            	if( Util.checkNull( (BrightContainer)mMapBuy.get(OBJECT_BRIGHT_CONTAINER) ) == false )
                {
                    ((BrightContainer)mMapBuy.get(OBJECT_BRIGHT_CONTAINER)).Release();
                }          
                break;
            case OBJECT_SLOWMOTION_CONTAINER:
            	if( Util.checkNull( (SlowMotionContainer)mMapBuy.get(OBJECT_SLOWMOTION_CONTAINER) ) == false )
                {
                    ((SlowMotionContainer)mMapBuy.get(OBJECT_SLOWMOTION_CONTAINER)).Release();
                }          
                break;
                
            case BUTTON_MAIN_SHUTTER:
                if( Util.checkNull( (ShutterButton)mMapBuy.get(BUTTON_MAIN_SHUTTER) ) == false )
                {
                    ((ShutterButton)mMapBuy.get(BUTTON_MAIN_SHUTTER)).Release();
                }                  
                break;
            case BUTTON_SUB_SHUTTER:
                if( Util.checkNull( (ShutterButton)mMapBuy.get(BUTTON_SUB_SHUTTER) ) == false )
                {
                    ((ShutterButton)mMapBuy.get(BUTTON_SUB_SHUTTER)).Release();
                }    
                break;
            case BUTTON_REMOTE_SHUTTER:
                if( Util.checkNull( (ShutterButton)mMapBuy.get(BUTTON_REMOTE_SHUTTER) ) == false )
                {
                    ((ShutterButton)mMapBuy.get(BUTTON_REMOTE_SHUTTER)).Release();
                }  
                break;
            case BUTTON_SELF_SHUTTER:
                if( Util.checkNull( (ShutterButton)mMapBuy.get(BUTTON_SELF_SHUTTER) ) == false )
                {
                    ((ShutterButton)mMapBuy.get(BUTTON_SELF_SHUTTER)).Release();
                }         
                break;
            case BUTTON_PANORAMA_SHUTTER:
                if( Util.checkNull( (ShutterButton)mMapBuy.get(BUTTON_PANORAMA_SHUTTER) ) == false )
                {
                    ((ShutterButton)mMapBuy.get(BUTTON_PANORAMA_SHUTTER)).Release();
                }     
                break;
            case BUTTON_VIDEO_SHUTTER:
                if( Util.checkNull( (ShutterButton)mMapBuy.get(BUTTON_VIDEO_SHUTTER) ) == false )
                {
                    ((ShutterButton)mMapBuy.get(BUTTON_VIDEO_SHUTTER)).Release();
                }     
                break;
            case BUTTON_RECORD_STOP_SHUTTER:
                if( Util.checkNull( (ShutterButton)mMapBuy.get(BUTTON_RECORD_STOP_SHUTTER) ) == false )
                {
                    ((ShutterButton)mMapBuy.get(BUTTON_RECORD_STOP_SHUTTER)).Release();
                }
                break;
                
            case BUTTON_RECORD_CAPTURE:
                if( Util.checkNull( (ShutterButton)mMapBuy.get(BUTTON_RECORD_CAPTURE) ) == false )
                {
                    ((ShutterButton)mMapBuy.get(BUTTON_RECORD_CAPTURE)).Release();
                }
                break;
                
            case BUTTON_RECORD_PAUSE_SHUTTER:
                if( Util.checkNull( (ShutterButton)mMapBuy.get(BUTTON_RECORD_PAUSE_SHUTTER) ) == false )
                {
                    ((ShutterButton)mMapBuy.get(BUTTON_RECORD_PAUSE_SHUTTER)).Release();
                }
                break;
                
            // The stored value only has to be a View. The release itself goes through
            // _ControlBarRemoteTipsRelease.
            case ONCLICK_TIPS_VIEW:
                if( Util.checkNull( (View)mMapBuy.get(ONCLICK_TIPS_VIEW) ) == false )
                {
                    _ControlBarRemoteTipsRelease();
                }
                break;
                
            case LAYOUT_CAF_CONTROL:
            	if( Util.checkNull( (View)mMapBuy.get(LAYOUT_CAF_CONTROL) ) == false )
                {
                    _CafControlRelease();
                }
                break;
            case LAYOUT_MULTI_EFFECTS_CONTROL:
            	if( Util.checkNull( (View)mMapBuy.get(LAYOUT_MULTI_EFFECTS_CONTROL) ) == false )
                {
                    _MultiEffectsControlRelease();
                }
                break;    
            // Keys without a case, such as the shutter layouts, LAYOUT_GRID, the NFC help,
            // sharpness, floating view and the other onclick keys, are skipped and not released
            // here.
            default:
                break;
                
            }
        }

    }


	
}
