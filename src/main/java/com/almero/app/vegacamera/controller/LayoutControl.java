/*
 * Drives the camera screen's controls. It keeps every shutter button, container and view in one
 * integer-keyed map, registers itself as their listener, shows or hides them, and turns their
 * callbacks, hardware keys and touches into requests on the operator interface. Init supplies
 * AppData and the operator interface. Start inflates the module layouts, runs the subclass hooks
 * and then removes every listener. Stop unwires, hides and releases the parts and empties the map,
 * and Release drops the map. Most methods are sequences of calls to the two per-key dispatchers,
 * _SetListenerClickAble and _SetLayoutVisible, gated by AppData device state and preferences.
 */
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
import android.widget.Toast;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.util.CameraLog;
import android.widget.LinearLayout;
import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.ui.RotateImageView;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.operator.ILedOperator;
import android.content.res.TypedArray;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.ui.RotateLayout;
import android.view.KeyEvent;
import android.content.SharedPreferences;
import com.almero.app.vegacamera.bridge.CameraScreenNail;

/**
 * Central layout controller. It is the listener for the shutter buttons and every container, and
 * keeps each created part in mObjMap under one of the int keys below, so a single pass can release
 * them all.
 *
 * Routes listener wiring and visibility for the camera screen's layout objects, keyed by the
 * integer keys used in mObjMap, and acts as the single listener for all of them.
 *
 * Central listener for the shutter, focus, menu, timer and mode containers. Sub-controllers live
 * in mObjMap under integer keys, and the casts below depend on those keys staying fixed.
 *
 * Layout controller that receives callbacks from the camera's UI containers (menu, zoom,
 * brightness, focus, manual focus and others) and turns them into operator requests through
 * iOperInterface. Subclasses override the empty hooks declared here.
 *
 * Hub that receives callbacks from the shutter, focus, zoom, menu, timer and other containers and
 * drives them. Controls live in mObjMap by section id, and each Obj field acts as a presence flag
 * for one of them. Wrappers test only the Obj field, then cast the map entry, so while a field is
 * non-null its key must hold the matching type: 24 FocusContainer, 25 TimerShot, 26
 * IVoiceRecognizer, 28 ColorExtractContainer, 36 ILedOperator.
 *
 * Routes hardware keys, touches, orientation, capture completion and container callbacks to the
 * camera layout controls. Key handlers return true when the event is consumed.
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
     * Layout, object, button and onclick keys share one key space in mObjMap and are used as case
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
     * Pause shutter uses 13 because 11 and 12 are already taken by the CAF and multi-effects
     * layouts. A new layout key has to pick from 14 to 20 to stay inside the layout range and
     * clear of the object keys.
     */
    protected static final int LAYOUT_RECORD_PAUSE_SHUTTER = 13;

    protected static final int LAYOUT_REMOTE_NFC_HELP = 8;
    
    /**
     * _GridLayoutParam and _GridLayoutInit cast this entry to View without testing ObjGrid first,
     * so the grid entry must be in the map before either of them runs.
     */
    protected static final int LAYOUT_GRID = 9;
    protected static final int LAYOUT_REMOTE_TIPS = 10;
    protected static final int LAYOUT_CAF_CONTROL = 11;
    protected static final int LAYOUT_MULTI_EFFECTS_CONTROL = 12;
    
    
        
    /**
     * Other object entries hold these types, as the casts in the dispatchers show: 21
     * InformationAreaController, 22 MenuContainer, 23 ZoomContainer, 30 FaceDistortContainer, 31
     * BackTouchContainer, 32 AsmContainer, 40 MFContainer, 41 BrightContainer. 27 and 37 are plain
     * views, and 29 must be a RotateLayout for _NfcHelpLayoutInit.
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
     * Each BUTTON_ key must hold a ShutterButton, because _LayoutControlRelease,
     * _SetListenerClickAble and the shutter helpers cast every one of them to that class.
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
     * ONCLICK_ keys hold plain Views whose click listener is this object. onClick tells the views
     * apart by view id, not by these keys.
     */
    protected static final int ONCLICK_THUMBNAIL_VIEW = 71;
    protected static final int ONCLICK_INFORMATION_AREA = 72;
    protected static final int ONCLICK_TIPS_VIEW = 73;
    protected static final int ONCLICK_CAF_CONTROL = 74;
    protected static final int ONCLICK_MULTI_EFFECTS = 75;

    /**
     * The ID_ constants are view resource ids passed to view lookup. They are never mObjMap keys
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



    /**
     * The _G ids are the group containers whose visibility _ControlBarInit and
     * _SetThumbNailVisibility set. The plain ids are the views inside them that get rotated or
     * clicked.
     */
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
     * The in-progress GPS indicator uses the same drawable as the on state.
     */
    protected static final int RESOURCE_INDICATOR_GPS_ING = R.drawable.indicator_geotag;

    protected static final int RESOURCE_INDICATOR_LLS_ON = R.drawable.indicator_resolution_nightshot;
    protected static final int RESOURCE_INDICATOR_LLS_OFF = R.drawable.indicator_resolution_nightshot_dim;
    protected static final int RESOURCE_INDICATOR_LLS_FLASH = R.drawable.indicator_resolution_flash;
   
   protected static final int RESOURCE_RECORD_PAUSE_SHUTTER = R.drawable.camera_icon_cam_pause;
   protected static final int RESOURCE_RECORD_RESUME_SHUTTER = R.drawable.camera_icon_cam_rec;



    /**
     * _UpdateRecordingIcon chooses between these two icons and uses the pause icon only for state
     * 2.
     */
    protected static final int RESOURCE_RECORDING_STATE_ICON = R.drawable.camera_rec_red_icon;
    protected static final int RESOURCE_RECORDING_PAUSE_STATE_ICON = R.drawable.camera_rec_pause_icon;

    

    protected static final int RESOURCE_TEXT_WAIT = R.string.wait;


	/**
	 * Menu item ids passed to MenuContainer methods. DualOnOffControl disables or enables the
	 * camera switch, effects, modes and settings items together.
	 */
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
    
    /**
     * Several methods cast this activity to Camera, and _LayoutControlInit casts it to
     * ICameraOperator.Operator, so those paths need an activity that is an instance of both.
     */
    ActivityBase mActivity = null;
    /**
     * Set by Init. It holds the device state, preferences and camera parameters that the input
     * guards read, and it is null before Init.
     */
    AppData	mAppData = null;
    
    /**
     * Parent view that the module layouts are inflated into. _IncludeLayout inflates only while
     * this is null. VideoRecordStart and the sub shutter path clear it, so the next Start inflates
     * the layouts again.
     */
    protected View mModuleRootView = null;
	/**
	 * Created by Init, emptied at the end of Stop and set to null by Release. Keys are the
	 * LAYOUT_, OBJECT_, BUTTON_ and ONCLICK_ constants, and every value must have the type that
	 * its key's casts expect.
	 */
	HashMap<Integer, Object> mObjMap = null;

	/**
	 * The Obj fields are null-tested before the matching map entry is cast. Nothing in this class
	 * assigns them beyond their null initializers.
	 */
	protected Object ObjControlBar = null;
	
    /**
     * Gates both the main and the sub shutter keys in _SetListenerClickAble, the photo shutter
     * layout, _IsShutterButtonEnabled and the key up shutter check.
     */
    protected Object ObjPhotoShutter = null;
    protected Object ObjSelfShutter = null;
    protected Object ObjRemoteShutter = null;
    protected Object ObjPanoramaShutter = null;
    
    protected Object ObjVideoShutter = null;
    protected Object ObjRecordStopShutter = null;
    protected Object ObjRecordPauseShutter = null;
    protected Object ObjRecordCapture = null;
    /**
     * UsedInformationArea returns this field as it is, so callers can test whether an information
     * area is present.
     */
    protected Object ObjInfomationArea = null;

    protected Object ObjMenuContainer = null;
    /**
     * The zoom and brightness bars share the bottom bar slot. Which of the two is wired or shown
     * depends on IsBottomBarWhat, not only on these fields.
     */
    protected Object ObjZoomCtlBar = null;
    protected Object ObjBrightCtlBar = null;
    protected Object ObjFocusContainer = null;

    /**
     * Each Obj field gates access to its mObjMap entry: 25 TimerShot, 33 TextContainer, 34
     * TimelapseContainer, 42 SlowMotionContainer, 38 BeautyContainer, 39 DualContainer, 43 the
     * multi-effects RotateLayout. While a field is null, its helpers do nothing or return false.
     */
    protected Object              ObjTimerShot        = null;

    /**
     * Gates the voice recognizer under key 26. _NoteDialogSetOrientation casts that same entry to
     * LocalVoiceRecognizer, so rotation needs that class stored there.
     */
    protected Object ObjVoiceRecog = null;

    protected Object ObjGrid = null;
    protected Object ObjNfcHelpLayout = null;    
    protected Object ObjRecordInfo = null; 
    
    protected Object ObjColorExtractCtlBar = null;
	protected  Object ObjFaceDistortCtlBar = null;
    protected Object ObjBackTouch = null;
    protected Object ObjLed = null;

    protected Object ObjAsmContainer = null;
    protected Object ObjTextContainer = null;

    /**
     * ObjRemoteTips gates the click listener of ONCLICK_TIPS_VIEW, and ObjRemoteTipsLayout gates
     * the visibility of LAYOUT_REMOTE_TIPS.
     */
    protected Object ObjRemoteTips = null;
    protected Object ObjRemoteTipsLayout = null;
    protected Object ObjTimelapseContainer = null;
    
    protected Object ObjSlowMotionContainer = null;

    protected Object ObjFloatingView = null; 
    
    protected Object ObjCafControl = null; 
    protected Object ObjMfControl = null;
    protected Object ObjBeautyControl = null;
    protected Object ObjDualCtlBar = null;
    
    /**
     * Gates the multi-effects layout and also the rotation of the icon group stored under key 43.
     */
    protected Object ObjMultiEffects = null;
    protected Object ObjMultiEffects_Icon_G = null;

    /**
     * Receives camera switch, shot mode change and config reset notices. It is set from the
     * activity in _LayoutControlInit, cleared by Release, and null-checked before each use.
     */
    protected Operator mOperator = null;
    
    /**
     * Collects the views that rotate with the device. It is created by Start and released by Stop
     * and _ReleaseInstance. _ControlBarInit, _TimerShotInit and _NfcHelpLayoutInit add to it
     * without a null check, so they must run between Start and Stop.
     */
    private RotateControl mRotateControl = null;
    
    private RotateAlertDialog mGpsRotateAlertDialog = null;
    private RotateAlertDialog mExternalStorageDialog = null;
    
    // Recording Info.
    private ImageView mRecordingIcon = null;
    /**
     * The recording info views are looked up on their first update and dropped by
     * _RecordInfoRelease, so the next update finds them again in the layout that is current then.
     */
    private TextView mRecordingTimeView = null;
    private TextView mRecordingSizeView = null;
    private ImageView mRecordingMmsIcon = null;
    
	/**
	 * Set by a volume key long press that started continuous shooting and cleared on that key's
	 * release. While it is true, IsAvailableInteractionFuction returns false.
	 */
	private boolean bIsLongkeyTracking = false;

    /**
     * Last orientation passed to the menu container. Containers initialised later start from this
     * value. It changes only while a menu container is present.
     */
    private int iOrientation = 0;

    /**
     * Runs the color extraction retry. A no-argument Handler is bound to the looper of the thread
     * that creates this object.
     */
    private Handler mColorExtractCtlHandler = new Handler();
    
    /**
     * The camera tips and remote tips views are found after their stubs are inflated in
     * ShowCameraTips and ShowRemoteTips. The camera tips view stays cached until _ReleaseInstance,
     * and the remote tips view likewise.
     */
    private CameraTips mCameraTips = null;
    
    private RemoteTips mRemoteTips = null;

	/**
	 * Marks that the quick view will follow a capture. While it is true and save-after-view is on,
	 * shutter clicks are ignored. The volume keys check the flag alone. It also keeps the timer
	 * listener unwired in onCaptureComplete.
	 */
	protected boolean bIsGoingToQuickView = false;


	/**
	 * Reads the saved color extraction mode and applies it. While the bar is missing,
	 * SetColorExtractionUpdateMode posts this runnable again after 100 ms, so it keeps retrying
	 * until ObjColorExtractCtlBar is set.
	 */
	private Runnable mObjColorExtractCtlRunnable = new Runnable() 
	{
		public void run()
		{
			// Falls back to the resource default when the preference has never been written.
			String defValue = mActivity.getString(R.string.pref_effect_color_extraction_default);
		
			String getValue = mAppData.GetComboPref().getString("pref_effect_color_extraction", defValue);
			
			SetColorExtractionUpdateMode(getValue);
		}
	};

    /**
     * Last state requested through _MultiEffectsButtonSetEnable. It starts true, so the button
     * counts as clickable until something disables it.
     */
    private boolean  _MEIsEnabled =true;
    private final float DEFAULT_ALPHA = 1.0f;
    private final float DISABLED_ALPHA = 0.4f;

    /******************************************************************
     * Constructor
     ******************************************************************/
    public LayoutControl(ActivityBase act){
        // Stores only the activity. mAppData, mOperator, mObjMap and the Obj fields stay null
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
     * Frees what the object owns outside the map: the rotate control, both dialog references and
     * both tip views. Drawables are unbound from the camera tips only while the activity is
     * finishing, so a tips view kept across a pause keeps its images.
     */
    private void _ReleaseInstance(){  	
        _RotateControlRelease();
        mGpsRotateAlertDialog = null;
        mExternalStorageDialog = null;
        if(mCameraTips != null) {
        	mCameraTips.remove();
        	
        	if(mActivity.isFinishing() == true )
        		Util.UnBindDrawables(mCameraTips);
        	
            mCameraTips = null;
        }
        if(mRemoteTips != null)
        {
        	mRemoteTips.remove();
        	mRemoteTips = null;
        }
    }

    /**
     * Creates the rotate control only when none exists, so repeated Start calls reuse it until
     * _RotateControlRelease drops it.
     */
    private void _RotateControlInit() {
        if ( Util.checkNull(mRotateControl) == true) {
            mRotateControl = new RotateControl(mActivity);
        }
    }
 
    /**
     * Releases the rotate control and clears the field, so the next Start builds a fresh one.
     */
    private void _RotateControlRelease() {
        if ( mRotateControl != null ) {
            mRotateControl.onRelease();
            mRotateControl = null;
        }
    }


    // Releases every object registered in mObjMap, according to its key.
    private void _LayoutControlRelease(){
        // mObjMap must be non-null here, or entrySet() throws NullPointerException. HashMap
        // iteration order is not defined, so the parts are released in no fixed order, and no
        // release may depend on another part having been released first.
        Set set = mObjMap.entrySet();
        // The HashMap iterator is fail-fast. If any Release() call below puts or removes an entry
        // in mObjMap, the next hasNext/next throws ConcurrentModificationException.
        Iterator iterator = set.iterator();
			
        while(iterator.hasNext()){
            Map.Entry mEntry = (Map.Entry)iterator.next();
			    
            // Only the key is taken from the entry. Each case fetches its value again with
            // mObjMap.get, so a key that maps to null is released according to its own case's
            // check.
            int state =  ((Integer)mEntry.getKey()).intValue();
            switch(state){
            case LAYOUT_CONTROL_BAR:
                // The control bar entry is a plain view, so it is released through
                // _ControlBarRelease, which unwires the thumbnail and hides the bar.
                if( Util.checkNull( mObjMap.get(LAYOUT_CONTROL_BAR) ) == false )
                {
                    _ControlBarRelease();
                }
                break;
            case OBJECT_MENU_CONTAINER:
                if( Util.checkNull( (MenuContainer)mObjMap.get(OBJECT_MENU_CONTAINER) ) == false )
                {
                    ((MenuContainer)mObjMap.get(OBJECT_MENU_CONTAINER)).Release();
                }
                break;
            case OBJECT_ZOOM_CONTAINER:
                if( Util.checkNull( (ZoomContainer)mObjMap.get(OBJECT_ZOOM_CONTAINER) ) == false )
                {
                    ((ZoomContainer)mObjMap.get(OBJECT_ZOOM_CONTAINER)).Release();
                }
                break;
            case OBJECT_FOCUS_CONTAINER:
                if( Util.checkNull( (FocusContainer)mObjMap.get(OBJECT_FOCUS_CONTAINER) ) == false )
                {
                    ((FocusContainer)mObjMap.get(OBJECT_FOCUS_CONTAINER)).Release();
                }  
                break;
            case OBJECT_TIMER_SHOT:
                if( Util.checkNull( (TimerShot)mObjMap.get(OBJECT_TIMER_SHOT) ) == false )
                {
                    ((TimerShot)mObjMap.get(OBJECT_TIMER_SHOT)).Release();
                }              
                break;
            case OBJECT_VOICE_RECOGNITION:
                if( Util.checkNull( (IVoiceRecognizer)mObjMap.get(OBJECT_VOICE_RECOGNITION) ) == false )
                {
                    ((IVoiceRecognizer)mObjMap.get(OBJECT_VOICE_RECOGNITION)).Release();
                }                         
                break;            
            // Record info is released without a null test. _RecordInfoRelease hides the layout
            // only when ObjRecordInfo is set, and it always drops the cached views.
            case OBJECT_RECORD_INFO:
                _RecordInfoRelease();           
                break;
                
            case OBJECT_COLOR_EXTRACT_CONTAINER:
                if( Util.checkNull( (ColorExtractContainer)mObjMap.get(OBJECT_COLOR_EXTRACT_CONTAINER) ) == false )
                {
                    ((ColorExtractContainer)mObjMap.get(OBJECT_COLOR_EXTRACT_CONTAINER)).Release();
                }          
                break;
                
            case OBJECT_FACE_EFFECT_CONTAINER:
                if( Util.checkNull( (FaceDistortContainer)mObjMap.get(OBJECT_FACE_EFFECT_CONTAINER) ) == false )
                {
                    ((FaceDistortContainer)mObjMap.get(OBJECT_FACE_EFFECT_CONTAINER)).Release();
                }          
                break;
            case OBJECT_BACK_TOUCH:
                if( Util.checkNull( (BackTouchContainer)mObjMap.get(OBJECT_BACK_TOUCH) ) == false )
                {
                    ((BackTouchContainer)mObjMap.get(OBJECT_BACK_TOUCH)).Release();
                }          
                break;
            case OBJECT_INFORMATION_AREA:
                if( Util.checkNull( (InformationAreaController)mObjMap.get(OBJECT_INFORMATION_AREA) ) == false )
                {
                    ((InformationAreaController)mObjMap.get(OBJECT_INFORMATION_AREA)).Release();
                }          
                break;
            case OBJECT_ASM_CONTAINER:
                if( Util.checkNull( (AsmContainer)mObjMap.get(OBJECT_ASM_CONTAINER) ) == false )
                {
                    ((AsmContainer)mObjMap.get(OBJECT_ASM_CONTAINER)).Release();
                }          
                break;
            case OBJECT_TEXT_CONTAINER:
                if( Util.checkNull( (TextContainer)mObjMap.get(OBJECT_TEXT_CONTAINER) ) == false )
                {
                    ((TextContainer)mObjMap.get(OBJECT_TEXT_CONTAINER)).Release();
                }          
                break;
                
            case OBJECT_TIMELAPSE_CONTAINER:
            	if( Util.checkNull( (TimelapseContainer)mObjMap.get(OBJECT_TIMELAPSE_CONTAINER) ) == false )
                {
                    ((TimelapseContainer)mObjMap.get(OBJECT_TIMELAPSE_CONTAINER)).Release();
                }          
                break;
            
            case OBJECT_LED:
            	if( Util.checkNull( (LEDContainer)mObjMap.get(OBJECT_LED) ) == false )
                {
                    ((LEDContainer)mObjMap.get(OBJECT_LED)).Release();
                }          
                break;                
            case OBJECT_BEAUTY_CONTAINER:
            	if( Util.checkNull( (BeautyContainer)mObjMap.get(OBJECT_BEAUTY_CONTAINER) ) == false )
                {
                    ((BeautyContainer)mObjMap.get(OBJECT_BEAUTY_CONTAINER)).Release();
                }          
                break;
            case OBJECT_DUAL_CONTAINER:
            	if( Util.checkNull( (DualContainer)mObjMap.get(OBJECT_DUAL_CONTAINER) ) == false )
                {
                    ((DualContainer)mObjMap.get(OBJECT_DUAL_CONTAINER)).Release();
                }          
                break;       
            
            case OBJECT_MF_CONTAINER:
            	if( Util.checkNull( (MFContainer)mObjMap.get(OBJECT_MF_CONTAINER) ) == false )
                {
                    ((MFContainer)mObjMap.get(OBJECT_MF_CONTAINER)).Release();
                }          
                break;  
            case OBJECT_BRIGHT_CONTAINER:
            	if( Util.checkNull( (BrightContainer)mObjMap.get(OBJECT_BRIGHT_CONTAINER) ) == false )
                {
                    ((BrightContainer)mObjMap.get(OBJECT_BRIGHT_CONTAINER)).Release();
                }          
                break;
            case OBJECT_SLOWMOTION_CONTAINER:
            	if( Util.checkNull( (SlowMotionContainer)mObjMap.get(OBJECT_SLOWMOTION_CONTAINER) ) == false )
                {
                    ((SlowMotionContainer)mObjMap.get(OBJECT_SLOWMOTION_CONTAINER)).Release();
                }          
                break;
                
            case BUTTON_MAIN_SHUTTER:
                if( Util.checkNull( (ShutterButton)mObjMap.get(BUTTON_MAIN_SHUTTER) ) == false )
                {
                    ((ShutterButton)mObjMap.get(BUTTON_MAIN_SHUTTER)).Release();
                }                  
                break;
            case BUTTON_SUB_SHUTTER:
                if( Util.checkNull( (ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER) ) == false )
                {
                    ((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER)).Release();
                }    
                break;
            case BUTTON_REMOTE_SHUTTER:
                if( Util.checkNull( (ShutterButton)mObjMap.get(BUTTON_REMOTE_SHUTTER) ) == false )
                {
                    ((ShutterButton)mObjMap.get(BUTTON_REMOTE_SHUTTER)).Release();
                }  
                break;
            case BUTTON_SELF_SHUTTER:
                if( Util.checkNull( (ShutterButton)mObjMap.get(BUTTON_SELF_SHUTTER) ) == false )
                {
                    ((ShutterButton)mObjMap.get(BUTTON_SELF_SHUTTER)).Release();
                }         
                break;
            case BUTTON_PANORAMA_SHUTTER:
                if( Util.checkNull( (ShutterButton)mObjMap.get(BUTTON_PANORAMA_SHUTTER) ) == false )
                {
                    ((ShutterButton)mObjMap.get(BUTTON_PANORAMA_SHUTTER)).Release();
                }     
                break;
            case BUTTON_VIDEO_SHUTTER:
                if( Util.checkNull( (ShutterButton)mObjMap.get(BUTTON_VIDEO_SHUTTER) ) == false )
                {
                    ((ShutterButton)mObjMap.get(BUTTON_VIDEO_SHUTTER)).Release();
                }     
                break;
            case BUTTON_RECORD_STOP_SHUTTER:
                if( Util.checkNull( (ShutterButton)mObjMap.get(BUTTON_RECORD_STOP_SHUTTER) ) == false )
                {
                    ((ShutterButton)mObjMap.get(BUTTON_RECORD_STOP_SHUTTER)).Release();
                }
                break;
                
            case BUTTON_RECORD_CAPTURE:
                if( Util.checkNull( (ShutterButton)mObjMap.get(BUTTON_RECORD_CAPTURE) ) == false )
                {
                    ((ShutterButton)mObjMap.get(BUTTON_RECORD_CAPTURE)).Release();
                }
                break;
                
            case BUTTON_RECORD_PAUSE_SHUTTER:
                if( Util.checkNull( (ShutterButton)mObjMap.get(BUTTON_RECORD_PAUSE_SHUTTER) ) == false )
                {
                    ((ShutterButton)mObjMap.get(BUTTON_RECORD_PAUSE_SHUTTER)).Release();
                }
                break;
                
            // The tips view, CAF and multi-effects entries are released through their helpers,
            // which hide the layout and also remove the click listener.
            case ONCLICK_TIPS_VIEW:
                if( Util.checkNull( (View)mObjMap.get(ONCLICK_TIPS_VIEW) ) == false )
                {
                    _ControlBarRemoteTipsRelease();
                }
                break;
                
            case LAYOUT_CAF_CONTROL:
            	if( Util.checkNull( (View)mObjMap.get(LAYOUT_CAF_CONTROL) ) == false )
                {
                    _CafControlRelease();
                }
                break;
            case LAYOUT_MULTI_EFFECTS_CONTROL:
            	if( Util.checkNull( (View)mObjMap.get(LAYOUT_MULTI_EFFECTS_CONTROL) ) == false )
                {
                    _MultiEffectsControlRelease();
                }
                break;    
            // Keys with no case here, such as the shutter layouts, the grid and
            // ONCLICK_THUMBNAIL_VIEW, are not released individually. Stop removes them from the
            // map afterwards.
            default:
                break;
                
            }
        }

    }
    
	
	/**
	 * Registers this object as the listener of the part under iKey when bEnable is true, and
	 * removes it when false. Each case tests the matching Obj field first and then casts the map
	 * entry, so an entry must not be missing while its field is set. It returns at once on an
	 * empty map and throws if Release has set the map to null. Unknown keys do nothing.
	 */
	protected void _SetListenerClickAble(int iKey, boolean bEnable) {
		LayoutControl tmpListener = null;
		
		// An empty map means Stop has run or no parts have been added yet, so there is nothing to
		// wire.
		if(mObjMap.isEmpty()) { return; }
		
		// Disabling works by passing null to the listener setters below.
		tmpListener = (bEnable) ? this : null;
		
		switch(iKey) {
			case BUTTON_RECORD_CAPTURE: {
				if(Util.checkNull(ObjRecordCapture)) {
				}
				else {
					((ShutterButton)mObjMap.get(iKey)).SetOnShutterButtonListener(tmpListener);
				}
			} break;

			// Besides the click listener, the main shutter gets long press and focus listeners.
			case BUTTON_MAIN_SHUTTER: {
				if(Util.checkNull(ObjPhotoShutter)) {
				}
				else {
					// The preference is read on every call and not cached. A rewire after the
					// continuous shot setting changes therefore uses the new value, which
					// _ConvertSettings relies on.
					String isZSLmode = mAppData.GetComboPref().getString("pref_setting_continuous_shot", "off");
					((ShutterButton)mObjMap.get(iKey)).SetOnShutterButtonListener(tmpListener);
					// long press is wired only outside some capture intents, and on camera 1 only when continuous shot is not off
					if(Util.GetCaptureIntent(mActivity) != AppData.INTENT_IMAGE_CAPTURE && Util.GetCaptureIntent(mActivity) != AppData.INTENT_ATTACH_CONTENTS_CAMERA &&
						Util.GetCaptureIntent(mActivity) != AppData.INTENT_GET_CONTENTS_IMAGE && Util.GetCaptureIntent(mActivity) != AppData.INTENT_GET_CONTENTS_ALL &&
						(CameraSettings.GetCameraId() != 1 || !isZSLmode.equals("off"))) {
						((ShutterButton)mObjMap.get(iKey)).SetOnShutterButtonLongPressListener(tmpListener);
					}
					else {
						((ShutterButton)mObjMap.get(iKey)).SetOnShutterButtonLongPressListener(null);
					}
					((ShutterButton)mObjMap.get(iKey)).SetOnShutterButtonFocusListener(tmpListener);
				}
			} break;

			// The sub shutter is gated by ObjPhotoShutter, the same flag as the main shutter,
			// because it has no Obj field of its own.
			case BUTTON_SUB_SHUTTER: {
				if(Util.checkNull(ObjPhotoShutter)) {
				}
				else {
					((ShutterButton)mObjMap.get(iKey)).SetOnShutterButtonListener(tmpListener);
				}
			} break;

			case BUTTON_SELF_SHUTTER: {
				if(Util.checkNull(ObjSelfShutter)) {
				}
				else {
					((ShutterButton)mObjMap.get(iKey)).SetOnShutterButtonListener(tmpListener);
				}
			} break;

			case BUTTON_REMOTE_SHUTTER: {
				if(Util.checkNull(ObjRemoteShutter)) {
				}
				else {
					String isZSLmode = mAppData.GetComboPref().getString("pref_setting_continuous_shot", "off");
					((ShutterButton)mObjMap.get(iKey)).SetOnShutterButtonListener(tmpListener);
					// Same long press rule as the main shutter, but without the focus listener.
					// Example: camera id 1 with continuous shot "off" unwires long press. Camera
					// id 0 wires it unless one of the four listed capture intents is active.
					if(Util.GetCaptureIntent(mActivity) != AppData.INTENT_IMAGE_CAPTURE && Util.GetCaptureIntent(mActivity) != AppData.INTENT_ATTACH_CONTENTS_CAMERA &&
						Util.GetCaptureIntent(mActivity) != AppData.INTENT_GET_CONTENTS_IMAGE && Util.GetCaptureIntent(mActivity) != AppData.INTENT_GET_CONTENTS_ALL &&
						(CameraSettings.GetCameraId() != 1 || !isZSLmode.equals("off"))) {
						((ShutterButton)mObjMap.get(iKey)).SetOnShutterButtonLongPressListener(tmpListener);
					}
					else {
						((ShutterButton)mObjMap.get(iKey)).SetOnShutterButtonLongPressListener(null);
					}
				}
			} break;

			case BUTTON_PANORAMA_SHUTTER: {
				if(Util.checkNull(ObjPanoramaShutter)) {
				}
				else {
					((ShutterButton)mObjMap.get(iKey)).SetOnShutterButtonListener(tmpListener);
				}
			} break;

			case BUTTON_VIDEO_SHUTTER: {
				if(Util.checkNull(ObjVideoShutter)) {
				}
				else {
					((ShutterButton)mObjMap.get(iKey)).SetOnShutterButtonListener(tmpListener);
				}
			} break;

			case BUTTON_RECORD_STOP_SHUTTER: {
				if(Util.checkNull(ObjRecordStopShutter)) {
				}
				else {
					((ShutterButton)mObjMap.get(iKey)).SetOnShutterButtonListener(tmpListener);
				}
			} break;

			case BUTTON_RECORD_PAUSE_SHUTTER: {
				if(Util.checkNull(ObjRecordPauseShutter)) {
				}
				else {
					// Without recording pause support, the pause button gets no listener even when
					// bEnable is true.
					if(CameraFeatures.IsSupportedRecordingPause()) {
						((ShutterButton)mObjMap.get(iKey)).SetOnShutterButtonListener(tmpListener);
					}
					else {
						((ShutterButton)mObjMap.get(iKey)).SetOnShutterButtonListener(null);
					}
				}
			} break;
   		
			// The menu container's enabled state follows bEnable, together with its listener.
			case OBJECT_MENU_CONTAINER: {
				if(Util.checkNull(ObjMenuContainer)) {
				}
				else {
					((MenuContainer)mObjMap.get(iKey)).SetEnable(bEnable);
					((MenuContainer)mObjMap.get(iKey)).SetOnMenuContainerLister(tmpListener);
				}
			} break;		

			case OBJECT_ZOOM_CONTAINER: {
				if(Util.checkNull(ObjZoomCtlBar)) {
				}
				else {
					// Zoom is wired only for bottom bar values 0 and -1, meaning zoom is chosen or
					// the setting is unsupported. For other values the current listener is left as
					// it is, even when disabling.
					if( (IsBottomBarWhat() == 0) ||
						(IsBottomBarWhat() == -1) ) {
						((ZoomContainer)mObjMap.get(iKey)).SetOnZoomChangeListener(tmpListener);
					}
				}
			} break;
			
			case OBJECT_BRIGHT_CONTAINER: {
				if(Util.checkNull(ObjBrightCtlBar)) {
				}
				else {
					// The brightness bar is wired only when the bottom bar setting is brightness
					// (1).
					if( IsBottomBarWhat() == 1 ) {
						((BrightContainer)mObjMap.get(iKey)).SetOnBrightChangeListener(tmpListener);
					}
				}
			} break;		

			case OBJECT_FOCUS_CONTAINER: {
				if(Util.checkNull(ObjFocusContainer)) {
				}
				else {
					((FocusContainer)mObjMap.get(iKey)).SetFocusListener(tmpListener);
				}
			} break;			

			case OBJECT_TIMER_SHOT: {
				if(Util.checkNull(ObjTimerShot)) {
				}
				else {
					// The timer is wired only while _IsTimerShotEnable holds. Enabling also
					// reinitialises its shutter timer before the two listeners are set.
					if(_IsTimerShotEnable()) {
						if(bEnable) {
							((TimerShot)mObjMap.get(iKey)).InitializeShutterButtonTimer(mActivity);
						}
						((TimerShot)mObjMap.get(iKey)).SetListener(tmpListener);
						((TimerShot)mObjMap.get(iKey)).SetOnShutterButtonMoveListener(tmpListener);					
					}
				}
			} break; 
						
			case OBJECT_COLOR_EXTRACT_CONTAINER: {
				if(Util.checkNull(ObjColorExtractCtlBar)) {
				}
				else {
					((ColorExtractContainer)mObjMap.get(iKey)).SetColorExtractionControlListener(tmpListener);
				}
			} break;

			case OBJECT_FACE_EFFECT_CONTAINER: {
				if(Util.checkNull(ObjFaceDistortCtlBar)) {
				}
				else {
					((FaceDistortContainer)mObjMap.get(iKey)).SetOnFaceEffectChangeListener(tmpListener);
				}
			} break;

			case OBJECT_BACK_TOUCH: {
				if(Util.checkNull(ObjBackTouch)) {
				}
				else {
					((BackTouchContainer)mObjMap.get(iKey)).SetOnBackTouchListener(tmpListener);
				}				
			} break;

			case OBJECT_ASM_CONTAINER: {
				if(Util.checkNull(ObjAsmContainer)) {
				}
				else {
					((AsmContainer)mObjMap.get(iKey)).SetAsmListener(tmpListener);
				}				
			} break;

			case OBJECT_TEXT_CONTAINER: {
				if(Util.checkNull(ObjTextContainer)) {
				}
				else {
					((TextContainer)mObjMap.get(iKey)).SetOnTextListener(tmpListener);
				}				
			} break;
			
			case OBJECT_BEAUTY_CONTAINER: {
				if(Util.checkNull(ObjBeautyControl)) {
				}
				else {
					((BeautyContainer)mObjMap.get(iKey)).SetOnBeautyListener(tmpListener);
				}				
			} break;
			
			case OBJECT_DUAL_CONTAINER: {
				if(Util.checkNull(ObjDualCtlBar)) {
				}
				else {
					((DualContainer)mObjMap.get(iKey)).SetOnDualChangeListener(tmpListener);
				}				
				
			} break;
			
			case OBJECT_MF_CONTAINER: {
				if(Util.checkNull(ObjMfControl)) {
				}
				else {
					((MFContainer)mObjMap.get(iKey)).SetOnManualFocusChangeListener(tmpListener);
				}				
			} break;

			// The thumbnail and the other ONCLICK_ cases below test the map entry itself instead
			// of an Obj field, except the tips view, which tests ObjRemoteTips.
			case ONCLICK_THUMBNAIL_VIEW: {
				if(mObjMap.get(iKey) != null) {
					// no gallery access from the thumbnail in the secure camera with secret gallery
					if(Util.getSecureCamera() && mActivity.IsSecretGallery()) {
						((View)mObjMap.get(iKey)).setOnClickListener(null);
					}
					else {
						((View)mObjMap.get(iKey)).setOnClickListener(tmpListener);
					}
				}
			} break;

			case ONCLICK_TIPS_VIEW: {
				if(Util.checkNull(ObjRemoteTips)) {
				}
				else {
					((View)mObjMap.get(iKey)).setOnClickListener(tmpListener); 
				}				
			} break;
			case ONCLICK_INFORMATION_AREA: {
				if(mObjMap.get(iKey) != null) {
					((View)mObjMap.get(iKey)).setOnClickListener(tmpListener); 
				}				
			} break; 
			
			case ONCLICK_CAF_CONTROL: {
				if(mObjMap.get(iKey) != null) {
					((View)mObjMap.get(iKey)).setOnClickListener(tmpListener); 
				}				
				
			} break; 
			
			case ONCLICK_MULTI_EFFECTS: {
				if(mObjMap.get(iKey) != null) {
					((View)mObjMap.get(iKey)).setOnClickListener(tmpListener); 
				}				
				
			} break; 
			
			case OBJECT_TIMELAPSE_CONTAINER: {
				if(Util.checkNull(ObjTimelapseContainer)) {
				}
				else {
					((TimelapseContainer)mObjMap.get(iKey)).SetOnTimelapseListener(tmpListener);
				}				
				
			} break;
			
			case OBJECT_SLOWMOTION_CONTAINER: {
				if(Util.checkNull(ObjSlowMotionContainer)) {
				}
				else {
					((SlowMotionContainer)mObjMap.get(iKey)).SetOnSlowMotionListener(tmpListener);
				}				
				
			} break;

			default:
				break;
		}		
	}
	
	/**
	 * Removes this object as listener from every key present in the map. _SetListenerClickAble
	 * neither adds nor removes entries, so iterating the entry set while it runs does not trip the
	 * fail-fast iterator.
	 */
	private void _ClearListenerClickAble() {		
		for(Map.Entry<Integer, Object> e : mObjMap.entrySet()) {
			_SetListenerClickAble(e.getKey().intValue(), false);
		}
	}

	/**
	 * Applies a View visibility constant to the part under iKey, with the same
	 * check-field-then-cast rule as _SetListenerClickAble. Some cases adjust the value or ignore
	 * it: zoom and brightness follow the bottom bar setting, record pause is forced to GONE
	 * without pause support, and the floating view is forced to INVISIBLE while the upper dual
	 * frame is off.
	 */
	protected void _SetLayoutVisible(int iKey, int inputVisible) {
		if(mObjMap.isEmpty()) { 
			return; 
		}
		
		switch(iKey) {
			case LAYOUT_CONTROL_BAR: {
				if(Util.checkNull(ObjControlBar)) {
				}
				else {				
					((View)mObjMap.get(iKey)).setVisibility(inputVisible);
				}
			} break;

			case LAYOUT_PHOTO_SHUTTER: {
				if(Util.checkNull(ObjPhotoShutter)) {
				}
				else {				
					((View)mObjMap.get(iKey)).setVisibility(inputVisible);
					// The timer arrow is looked up on the activity on each call. It follows the
					// shutter only while the timer shot is enabled and is otherwise hidden with
					// GONE.
					if(IsTimerShotEnable()) {
						mActivity.findViewById(R.id.shutter_timer_arrow).setVisibility(inputVisible);
					}
					else {
						mActivity.findViewById(R.id.shutter_timer_arrow).setVisibility(View.GONE);
					}
				}
			} break;

			case LAYOUT_SELF_SHUTTER: {
				if(Util.checkNull(ObjSelfShutter)) {
				}
				else {				
					((View)mObjMap.get(iKey)).setVisibility(inputVisible);
				}
			} break;

			case LAYOUT_REMOTE_SHUTTER: {
				if(Util.checkNull(ObjRemoteShutter)) {
				}
				else {				
					((View)mObjMap.get(iKey)).setVisibility(inputVisible);
				}
			} break;
			
			case LAYOUT_PANORAMA_SHUTTER: {
				if(Util.checkNull(ObjPanoramaShutter)) {
				}
				else {				
					((View)mObjMap.get(iKey)).setVisibility(inputVisible);
				}
			} break;
			
			case LAYOUT_VIDEO_SHUTTER: {
				if(Util.checkNull(ObjVideoShutter)) {
				}
				else {				
					((View)mObjMap.get(iKey)).setVisibility(inputVisible);
				}
			} break;
			
			case LAYOUT_RECORD_STOP_SHUTTER: {
				if(Util.checkNull(ObjRecordStopShutter)) {
				}
				else {				
					((View)mObjMap.get(iKey)).setVisibility(inputVisible);
				}
			} break;
			
			case LAYOUT_RECORD_PAUSE_SHUTTER: {
				if(Util.checkNull(ObjRecordPauseShutter)) {
				}
				else {				
					if(CameraFeatures.IsSupportedRecordingPause()) {
						((View)mObjMap.get(iKey)).setVisibility(inputVisible);						
					}
					else {						
						((View)mObjMap.get(iKey)).setVisibility(View.GONE);
					}
				}
			} break;
			
			case OBJECT_INFORMATION_AREA: {
				if(Util.checkNull(ObjInfomationArea)) {
				}
				else {
					((InformationAreaController)mObjMap.get(iKey)).SetVisibility(inputVisible);
				}
			} break;

			case OBJECT_ZOOM_CONTAINER: {
				if(Util.checkNull(ObjZoomCtlBar)) {
				}
				else {				
					// Same bottom bar rule as listener wiring: 0 or -1 shows or hides zoom, and
					// any other value ignores the call.
					if( (IsBottomBarWhat() == 0) ||
						(IsBottomBarWhat() == -1) ) {
						((ZoomContainer)mObjMap.get(iKey)).SetVisibility(inputVisible);					
					}
				}
			} break;

			
			case OBJECT_BRIGHT_CONTAINER: {
				if(Util.checkNull(ObjBrightCtlBar)) {
				}
				else {				
					if( IsBottomBarWhat() == 1 ) {
						((BrightContainer)mObjMap.get(iKey)).SetVisibility(inputVisible);					
					}
				}
			} break;

			case OBJECT_TIMER_SHOT: {
				if(Util.checkNull(ObjTimerShot)) {
				}
				else {
					((TimerShot)mObjMap.get(iKey)).SetVisibility(inputVisible);
				}
			} break; 

			case LAYOUT_GRID: {
				if(Util.checkNull(ObjGrid)) {
				}
				else {				
					if(Util.checkNull(ObjGrid)) {
					}
					else {				
						((View)mObjMap.get(iKey)).setVisibility(inputVisible);
					}
				}
			} break;

			case LAYOUT_REMOTE_TIPS: {
				if(Util.checkNull(ObjRemoteTipsLayout)) {
				}
				else {				
					((View)mObjMap.get(iKey)).setVisibility(inputVisible);
				}
			} break; 

			case LAYOUT_CAF_CONTROL: {
				if(Util.checkNull(ObjCafControl)) {
				}
				else {				
					((View)mObjMap.get(iKey)).setVisibility(inputVisible);
				}
			} break;

			case LAYOUT_MULTI_EFFECTS_CONTROL: {
				if(Util.checkNull(ObjMultiEffects)) {
				}
				else {				
					((View)mObjMap.get(iKey)).setVisibility(inputVisible);
				}
			} break;

			case OBJECT_RECORD_INFO: {
				if(Util.checkNull(ObjRecordInfo)) {
				}
				else {				
					((View)mObjMap.get(iKey)).setVisibility(inputVisible);
				}
			} break;
			
			case OBJECT_COLOR_EXTRACT_CONTAINER: {
				if(Util.checkNull(ObjColorExtractCtlBar)) {
				}
				else {
					((ColorExtractContainer)mObjMap.get(iKey)).SetVisibility(inputVisible);
				}
			} break;
			
			case OBJECT_REMOTE_NFC_HELP: {
				if(Util.checkNull(ObjNfcHelpLayout)) {
				}
				else {				
					((View)mObjMap.get(iKey)).setVisibility(inputVisible);
				}
			} break;

			case OBJECT_FACE_EFFECT_CONTAINER: {
				if(Util.checkNull(ObjFaceDistortCtlBar)) {
				}
				else {				
					CameraLog.d("LayoutControl", "[setVisible] OBJECT_FACE_EFFECT_CONTAINER : " + mObjMap.get(iKey));
					((FaceDistortContainer)mObjMap.get(iKey)).SetVisibility(inputVisible);						
				}
			} break;

			case OBJECT_ASM_CONTAINER: {
				if(Util.checkNull(ObjAsmContainer)) {
				}
				else {				
					((AsmContainer)mObjMap.get(iKey)).SetVisibility(inputVisible);						
				}								
			} break;

			case OBJECT_TEXT_CONTAINER: {
				if(Util.checkNull(ObjTextContainer)) {
				}
				else {				
					((TextContainer)mObjMap.get(iKey)).SetVisibility(inputVisible);											
				}												
			} break;
			
			case OBJECT_FLOATING_VIEW: {
				if(Util.checkNull(ObjFloatingView)) {
				}
				else {
					
					// The upper dual frame flag is read on each call. While it is off, every
					// requested visibility becomes INVISIBLE.
					boolean mUpperOnOff = mAppData.getDualUpperOnOff();
					
					if(mUpperOnOff) {
						((View)mObjMap.get(iKey)).setVisibility(inputVisible);						
					}
					else {
						((View)mObjMap.get(iKey)).setVisibility(View.INVISIBLE);						
					}
				}												
			} break;
			
			case OBJECT_BEAUTY_CONTAINER: {
				if(Util.checkNull(ObjBeautyControl)) {
				}
				else {				
					CameraLog.d("LayoutControl", "[setVisible] OBJECT_FACE_EFFECT_CONTAINER : " + mObjMap.get(iKey));
					((BeautyContainer)mObjMap.get(iKey)).SetVisibility(inputVisible);
				}												
			} break;
			
			case OBJECT_DUAL_CONTAINER: {
				if(Util.checkNull(ObjDualCtlBar)) {
				}
				else {				
					((DualContainer)mObjMap.get(iKey)).SetVisibility(inputVisible);
				}												
				
			} break;
			
			case OBJECT_MF_CONTAINER: {
				if(Util.checkNull(ObjMfControl)) {
				}
				else {				
					((MFContainer)mObjMap.get(iKey)).SetVisibility(inputVisible);
				}												
			} break;
			case OBJECT_TIMELAPSE_CONTAINER: {
				if(Util.checkNull(ObjTimelapseContainer)) {
				}
				else {
					((TimelapseContainer)mObjMap.get(iKey)).SetVisibility(inputVisible);
				}				
				
			} break;
			
			case OBJECT_SLOWMOTION_CONTAINER: {
				if(Util.checkNull(ObjSlowMotionContainer)) {
				}
				else {
					((SlowMotionContainer)mObjMap.get(iKey)).SetVisibility(inputVisible);
				}				
				
			} break;

			default:
				break;
		}
	}
	
	/**
	 * Hides every key in the map by passing INVISIBLE. Keys whose case forces a value, such as
	 * record pause without pause support, keep that forced value.
	 */
	public void _ClearLayoutAll() {
		for(Map.Entry<Integer, Object> e : mObjMap.entrySet()) {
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
	
	/**
	 * Dispatches clicks from the ONCLICK_ views by view id. Clicks are dropped while a timer shot
	 * runs or its shutter action has started, during burst, and while a snapshot is in progress.
	 */
	@Override
	public void onClick(View v) {	
		if(	( mAppData.GetDeviceState() != AppData.TIMER_SHOT_IN_PROGRESS ) &&  
			( (Util.checkNull((TimerShot)mObjMap.get(OBJECT_TIMER_SHOT)) ) || 
			  (((TimerShot)mObjMap.get(OBJECT_TIMER_SHOT)).IsShutterTimerActionStarted() == false) ) &&
			  (!mAppData.isBurstState()) &&
			  mAppData.GetDeviceState() != AppData.SNAPSHOT_IN_PROGRESS ) {
        
			if(v.getId() == ID_THUMBNAIL_FRAME) {
				CameraLog.d("LayoutControl", "onClick");//thumbnail image
				// Short-circuit evaluation keeps the gallery from opening when there is no
				// thumbnail. The layout is cleared only when opening the gallery reports success.
				if(mActivity.GetThumbnail() != null && _GotoGallery()) {
					_ClearLayoutControl();
				}
			} else if (v.getId() == ID_INFORMATION_AREA) {
				// An open dual popup is closed before the settings menu item is shown.
				if (IsDualPopupActive()) {
					_DualClosePopup();
				}
				_MenuContainerShowMenuItemButton(IDS_SETTINGS_GROUP_MENU_ITEM); //setting button(menu container button)
			} else if (v.getId() == ID_CAF_CONTROL) {//caf button
				_CafControlToggle();
			} else if (v.getId() == ID_MULTI_EFFECTS_BUTTON) {
				// Open menu depths are closed before the multi-effects toggle, which is an empty
				// hook in this class.
				if(IsMenuContainerDepthAct()) { _MenuContainerCloseAllDepth(); }
				_MultiEffectControlToggle();
			} 
		}		
	}


	/**
	 * Picks the gallery entry point. Without AppData it calls GotoGallery. With AppData it calls
	 * GotoGallery4648 when the 4648 test flag is set or the device opens the gallery without a
	 * resolver, and GotoGallery otherwise. It returns the result of the chosen call.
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


	/**
	 * Shows the control bar and sets up the thumbnail group with its lock and dim badges. Capture
	 * intents hide all three. Otherwise the thumbnail shows, and in secure camera the dim badge
	 * appears with a secret gallery and the lock badge without one. Views that end up visible are
	 * added to the rotate control, so Start must have run first.
	 */
	public void _ControlBarInit() {
		final View vThumbNail = mActivity.findViewById(ID_THUMBNAIL_VIEW_G);
		final View vThumbNailLock = mActivity.findViewById(ID_THUMBNAIL_LOCK_G);
		final View vThumbNailDim = mActivity.findViewById(ID_THUMBNAIL_DIM_G);
		final View vThumbNailFrame = (View) mActivity.findViewById(ID_THUMBNAIL_FRAME);
		_SetLayoutVisible(LAYOUT_CONTROL_BAR, View.VISIBLE);

		if(Util.GetCaptureIntent(mActivity) == AppData.INTENT_IMAGE_CAPTURE ||
		   Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMERA ||
		   Util.GetCaptureIntent(mActivity) == AppData.INTENT_GET_CONTENTS_IMAGE ||
		   Util.GetCaptureIntent(mActivity) == AppData.INTENT_VIDEO_CAPTURE ||
		   Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMCORDER ||
		   Util.GetCaptureIntent(mActivity) == AppData.INTENT_GET_CONTENTS_ALL ||
		   Util.GetCaptureIntent(mActivity) == AppData.INTENT_GET_CONTENTS_VIDEO
		) {
			vThumbNail.setVisibility(View.GONE);
			vThumbNailLock.setVisibility(View.GONE);
			vThumbNailDim.setVisibility(View.GONE);
		}
		else {
			vThumbNail.setVisibility(View.VISIBLE);
			if(Util.getSecureCamera() == true) {
				if(mActivity.IsSecretGallery() == true) {
					vThumbNailLock.setVisibility(View.GONE);
					vThumbNailDim.setVisibility(View.VISIBLE);
				} else {
					vThumbNailLock.setVisibility(View.VISIBLE);
					vThumbNailDim.setVisibility(View.GONE);
				}
			} else {
				vThumbNailLock.setVisibility(View.GONE);
				vThumbNailDim.setVisibility(View.GONE);
			}
		}

		// getVisibility returns the value set just above, so this reads back which branch was
		// taken.
		if(vThumbNail.getVisibility() == View.VISIBLE) {
			//Thumbnail
			mActivity.SetThumbnailView(((RotateImageView) mActivity.findViewById(ID_THUMBNAIL_VIEW)));
			mActivity.GetThumbnailView().setVisibility(View.VISIBLE);
			// The width comes from the layout params, which hold the size declared in the layout
			// rather than a measured size.
			mActivity.SetThumbnailViewWidth(mActivity.GetThumbnailView().getLayoutParams().width);
			_SetListenerClickAble(ONCLICK_THUMBNAIL_VIEW, true);

			mRotateControl.addObject(((RotateImageView) mActivity.findViewById(ID_THUMBNAIL_VIEW)));
			mRotateControl.addObject(((RotateImageView) mActivity.findViewById(ID_THUMBNAIL_FRAME)));
		}

		if(vThumbNailLock.getVisibility() == View.VISIBLE
			&& Util.getSecureCamera() == true) {
			mRotateControl.addObject(((RotateImageView) mActivity.findViewById(ID_THUMBNAIL_LOCK)));
		}

		if(vThumbNailDim.getVisibility() == View.VISIBLE ) {
			if(Util.getSecureCamera() == true) {
				if (mActivity.IsSecretGallery() == true) {
					// With a secret gallery, the thumbnail is dimmed to 30% alpha and its frame is
					// removed and made unclickable, so only the dim badge is rotated.
					vThumbNail.setAlpha(0.3f);
					vThumbNailFrame.setVisibility(View.GONE);
					vThumbNailFrame.setClickable(false);
					mRotateControl.addObject(((RotateImageView) mActivity.findViewById(ID_THUMBNAIL_DIM)));
				}
			}
		}
	}

	/**
	 * Clears the activity's thumbnail view reference, unwires the thumbnail click and hides the
	 * bar. _LayoutControlRelease calls this for the control bar entry.
	 */
	public void _ControlBarRelease() {
		mActivity.SetThumbnailView(null);
		_SetListenerClickAble(ONCLICK_THUMBNAIL_VIEW, false);
		_SetLayoutVisible(LAYOUT_CONTROL_BAR, View.INVISIBLE);
	}

	public void _ControlBarRemoteTipsInit() {
		_SetLayoutVisible(LAYOUT_REMOTE_TIPS, View.VISIBLE);
		_SetListenerClickAble(ONCLICK_TIPS_VIEW, true);
	}

	public void _ControlBarRemoteTipsRelease() {
		_SetListenerClickAble(ONCLICK_TIPS_VIEW, false);
		_SetLayoutVisible(LAYOUT_REMOTE_TIPS, View.INVISIBLE);
	}

	protected void _ControlBarSetOrientation(int Orientation) {
	}

	/**
	 * Wires and enables the main shutter. The setEnabled step tests only the map entry, so it runs
	 * even when the listener step skipped because ObjPhotoShutter is null.
	 */
	private void _MainShutterButtonInit() {
		_SetListenerClickAble(BUTTON_MAIN_SHUTTER, true);

		if(((ShutterButton)mObjMap.get(BUTTON_MAIN_SHUTTER)) != null){
			((ShutterButton)mObjMap.get(BUTTON_MAIN_SHUTTER)).setEnabled(true);
		}
	}

	/**
	 * Hides and unwires the sub shutter for the three image capture intents and for module indexes
	 * 2, 8, 1, 6 and 15, and wires and enables it in every other case. Hiding sets GONE on the
	 * view found by id, not on the map entry.
	 */
	private void _SubShutterButtonInit() {
		int _ModeIdx = ((Camera)mActivity).GetCurrentModuleIndex();

		if(Util.GetCaptureIntent(mActivity) == AppData.INTENT_IMAGE_CAPTURE ||
		   Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMERA ||
		   Util.GetCaptureIntent(mActivity) == AppData.INTENT_GET_CONTENTS_IMAGE ||
			_ModeIdx == 2 ||
			_ModeIdx == 8 ||
			_ModeIdx == 1 ||
			_ModeIdx == 6 ||
			_ModeIdx == 15
		) {
			((View)mActivity.findViewById(ID_SUB_SHUTTER)).setVisibility(View.GONE);
			_SetListenerClickAble(BUTTON_SUB_SHUTTER, false);
		} else {
			_SetListenerClickAble(BUTTON_SUB_SHUTTER, true);
			if(!Util.checkNull((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER))){
				((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER)).setEnabled(true);
			}
			
		}
	}

	/**
	 * Order: show the photo shutter layout, then set up the main button, then the sub button.
	 */
	public void _PhotoShutterButtonInit() {
		_SetLayoutVisible(LAYOUT_PHOTO_SHUTTER, View.VISIBLE);
		_MainShutterButtonInit();
		_SubShutterButtonInit();
	}

	public void _RemoteShutterButtonInit() {
		_SetLayoutVisible(LAYOUT_REMOTE_SHUTTER, View.VISIBLE);
		_SetListenerClickAble(BUTTON_REMOTE_SHUTTER, true);
	}

	public void _SelfShutterButtonInit() {
		_SetLayoutVisible(LAYOUT_SELF_SHUTTER, View.VISIBLE);
		_SetListenerClickAble(BUTTON_SELF_SHUTTER, true);
	}

	public void _PanoramaShutterButtonInit() {
		_SetLayoutVisible(LAYOUT_PANORAMA_SHUTTER, View.VISIBLE);
		_SetListenerClickAble(BUTTON_PANORAMA_SHUTTER, true);
	}
	
	public void SetPreviewLayout() {
		
	}
	
	public void UnSetPreviewLayout() {
		
	}

	public void _VideoShutterButtonInit() {
		_SetLayoutVisible(LAYOUT_VIDEO_SHUTTER, View.VISIBLE);
		_SetListenerClickAble(BUTTON_VIDEO_SHUTTER, true);
	}

	public void _RecordStopShutterButtonInit() {
		_SetLayoutVisible(LAYOUT_RECORD_STOP_SHUTTER, View.VISIBLE);
		_SetListenerClickAble(BUTTON_RECORD_STOP_SHUTTER, true);

		// Without recording pause, the stop button takes the main shutter size and the pause button is hidden
		if (!CameraFeatures.IsSupportedRecordingPause()) {
			// The stop button is looked up by id each time. If it is not found, only the pause
			// layout is hidden.
			if (((View)mActivity.findViewById(ID_RECORD_STOP_SHUTTER)) != null) {
				(((View)mActivity.findViewById(ID_RECORD_STOP_SHUTTER))).setLayoutParams(new LinearLayout.LayoutParams(
						(int)mActivity.getResources().getDimension(R.dimen.main_shutter_button_width),
						(int)mActivity.getResources().getDimension(R.dimen.main_shutter_button_height)));
				(((View)mActivity.findViewById(ID_RECORD_STOP_SHUTTER))).setBackground(mActivity.getResources().getDrawable(R.drawable.shutter_button_bg));
			}
			_SetLayoutVisible(LAYOUT_RECORD_PAUSE_SHUTTER, View.GONE);
		}
	}

	public void _RecordStopShutterButtonRelease() {
		_SetListenerClickAble(BUTTON_RECORD_STOP_SHUTTER, false);
		_SetLayoutVisible(LAYOUT_RECORD_STOP_SHUTTER, View.INVISIBLE);
	}

	public void _RecordCaptureButtonInit() {
		_SetListenerClickAble(BUTTON_RECORD_CAPTURE, true);
	}

	public void _RecordPauseShutterButtonInit() {
		_SetLayoutVisible(LAYOUT_RECORD_PAUSE_SHUTTER, View.VISIBLE);
		_SetListenerClickAble(BUTTON_RECORD_PAUSE_SHUTTER, true);
	}

	public void _RecordPauseShutterButtonRelease() {
		_SetListenerClickAble(BUTTON_RECORD_PAUSE_SHUTTER, false);
		_SetLayoutVisible(LAYOUT_RECORD_PAUSE_SHUTTER, View.INVISIBLE);
	}

	/**
	 * Rotates each shutter button present in the map to the given degree and skips keys that are
	 * missing.
	 */
	private void _ShutterButtonSetOrientation(int iOrientation) {
		//PHOTO
		if(((ShutterButton)mObjMap.get(BUTTON_MAIN_SHUTTER)) != null) {
			((ShutterButton)mObjMap.get(BUTTON_MAIN_SHUTTER)).setDegree(iOrientation);
		}
		if(((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER)) != null) {
			((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER)).setDegree(iOrientation);
		}

		//REMOTE
		if(((ShutterButton)mObjMap.get(BUTTON_REMOTE_SHUTTER)) != null) {
			((ShutterButton)mObjMap.get(BUTTON_REMOTE_SHUTTER)).setDegree(iOrientation);
		}

		//PANORAMA
		if(((ShutterButton)mObjMap.get(BUTTON_PANORAMA_SHUTTER)) != null) {
			((ShutterButton)mObjMap.get(BUTTON_PANORAMA_SHUTTER)).setDegree(iOrientation);
		}

		//VIDEO
		if(((ShutterButton)mObjMap.get(BUTTON_VIDEO_SHUTTER)) != null) {
			((ShutterButton)mObjMap.get(BUTTON_VIDEO_SHUTTER)).setDegree(iOrientation);
		}

		//VIDEO_RECORD_STOP
		if(((ShutterButton)mObjMap.get(BUTTON_RECORD_STOP_SHUTTER)) != null) {
			((ShutterButton)mObjMap.get(BUTTON_RECORD_STOP_SHUTTER)).setDegree(iOrientation);
		}

		//RECORD_CAPTURE
		if(((ShutterButton)mObjMap.get(BUTTON_RECORD_CAPTURE)) != null) {
			((ShutterButton)mObjMap.get(BUTTON_RECORD_CAPTURE)).setDegree(iOrientation);
		}

		//RECORD_PAUSE
		if(((ShutterButton)mObjMap.get(BUTTON_RECORD_PAUSE_SHUTTER)) != null) {
			((ShutterButton)mObjMap.get(BUTTON_RECORD_PAUSE_SHUTTER)).setDegree(iOrientation);
		}
	}

	/**
	 * Starts and shows the information area when it is present, then wires its click listener. The
	 * wiring step tests the map entry, not ObjInfomationArea.
	 */
	public void _InformationAreaInit() {
		if(Util.checkNull(ObjInfomationArea) == false) {
			((InformationAreaController)mObjMap.get(OBJECT_INFORMATION_AREA)).Start();
			((InformationAreaController)mObjMap.get(OBJECT_INFORMATION_AREA)).SetVisibility(View.VISIBLE);
		}
		_InformationAreaSetEnable();
	}

	protected void _InformationAreaSetEnable() {
		_SetListenerClickAble(ONCLICK_INFORMATION_AREA, true);
	}

	public Object UsedInformationArea() {
		return ObjInfomationArea;
	}


	//Back Touch
	protected void _SharedCaptureOper() {
		// Back touch long press and key code 255 both end here and then take the same path as a
		// main shutter tap.
		CameraLog.d("LayoutControl", "[BackTouchCamera] _SharedCaptureOper : ");
		_ShutterButtonClick();
	}

	protected void _ShowVTouchToast() {
		String msg = mActivity.getResources().getString(R.string.v_touch_camera);
		Util.ShowCustomStringToast(mActivity, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * Capture count sent with capture request 1. It is 0 here, and subclasses return their own
	 * count.
	 */
	protected int _CaptureCount() {
		return 0;
	}

	public void _CaptureOper() {
		CameraLog.w("LayoutControl", "[LayoutControl] _CaptureOper() :: " +
				"capture count = " + _CaptureCount());
		
		// Sends handler code 1 with the count from _CaptureCount. Capture and OnTimerShotEnd both
		// reach the operator through this method.
		iOperInterface.SetOperHandler(1, _CaptureCount());
	}

	public void SetUpdateParameterFlash() {
		iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_FLASH);
	}

	/**
	 * Locks the menu, information area and thumbnail and closes any open menu depth before
	 * requesting panorama capture with code 21. _StopPanoramaCapture sends 22.
	 */
	public void _StartPanoramaCapture() {
		_SetListenerClickAble(OBJECT_MENU_CONTAINER, false);
		_SetListenerClickAble(ONCLICK_INFORMATION_AREA, false);
		_SetListenerClickAble(ONCLICK_THUMBNAIL_VIEW, false);
		if(IsMenuContainerDepthAct() == true
		|| IsMenuContainerSubDepthAct() == true) {
			_MenuContainerCloseAllDepth();
		}
		iOperInterface.SetOperHandler(21);
	}

	public void _StopPanoramaCapture() {
		iOperInterface.SetOperHandler(22);
	}

	/**
	 * Record start, stop, cancel, capture and pause map to handler codes 12 to 16 in that order.
	 */
	public void _VideoRecordStartOper() {
		iOperInterface.SetOperHandler(12);
	}

	public void _VideoRecordStopOper() {
		iOperInterface.SetOperHandler(13);
	}

	public void _VideoRecordCancelOper() {
		iOperInterface.SetOperHandler(14);
	}

	public void _VideoRecordCaptureOper() {
		iOperInterface.SetOperHandler(15);
	}

	public void _VideoRecordPauseOper() {
		iOperInterface.SetOperHandler(16);
	}

	/**
	 * A press starts focus in mode 5 where focus areas are supported. A release takes the picture
	 * through _ShutterButtonClick.
	 */
	protected void _LongPressedCapture(boolean pressed) {
		if(pressed) {
			if((Util.IsFocusAreaSupported(mAppData.GetParam()) == true)
			) {
				_FocusContainerFocusStart(5);
			}
		} else {
			_ShutterButtonClick();
		}
	}

	@Override
	public void OnShutterButtonLongPressed(boolean pressed) {
		// The timer setting is read on each call. The value "Off" turns off the timer branch
		// below.
		String timerShot = mAppData.GetComboPref()
				.getString("pref_setting_timershot",
						mActivity.getString(R.string.pref_setting_timershot_default));
		// With a timer set, a long press acts like a plain tap: the release shoots through the
		// timer path, and the press only logs.
		if(IsTimerShotEnable() == true
			&& timerShot.equals("Off") == false) {
			if (!pressed)
				_ShutterButtonClick();
			else
				CameraLog.d("LayoutControl","OnShutterButtonLongPressed return timershot " + timerShot);
		} else if(((Camera) mActivity).GetCurrentModuleIndex() == 0
					&& ((Camera) mActivity).IsOnBurstShot()
					&& ((FocusContainer)mObjMap.get(OBJECT_FOCUS_CONTAINER)).GetFirstFocusReceived() == false
		){
			// Burst shot waits for the first focus result
		} else {
			// Press: lock and hide the controls, settle focus, block swiping, then start long
			// press focus.
			if(pressed) {
				//Long Pressed
				_SetListenerClickAble(OBJECT_MENU_CONTAINER, false);
				_SetListenerClickAble(ONCLICK_INFORMATION_AREA, false);
				_SetListenerClickAble(ONCLICK_THUMBNAIL_VIEW, false);
				_SetListenerClickAble(OBJECT_TIMER_SHOT, false);
				_MenuContainerClear();

				_SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL, View.INVISIBLE);
				_SetLayoutVisible(LAYOUT_CONTROL_BAR, View.INVISIBLE);
				_SetLayoutVisible(OBJECT_INFORMATION_AREA, View.INVISIBLE);
				_SetLayoutVisible(OBJECT_ZOOM_CONTAINER, View.INVISIBLE);
				_SetLayoutVisible(OBJECT_MF_CONTAINER, View.INVISIBLE);
				_SetLayoutVisible(OBJECT_BRIGHT_CONTAINER, View.INVISIBLE);
				_SetLayoutVisible(OBJECT_FACE_EFFECT_CONTAINER, View.INVISIBLE);
				_SetLayoutVisible(OBJECT_DUAL_CONTAINER, View.INVISIBLE);
				_SetLayoutVisible(OBJECT_BEAUTY_CONTAINER, View.INVISIBLE);
				_SetLayoutVisible(OBJECT_COLOR_EXTRACT_CONTAINER, View.INVISIBLE);
				((FocusContainer)mObjMap.get(OBJECT_FOCUS_CONTAINER)).setNeedToSkipFocusSound(true);
				// In module 0 with burst shot on and no IPL effect, focus states 6 and 7 clear the
				// focus UI, state 1 stops focus, and the focus sound stays skipped. Every other
				// case stops focus and turns the sound back on.
				if(((Camera) mActivity).GetCurrentModuleIndex() == 0) {
					if(((Camera)mActivity).IsOnBurstShot()
						&& !((Camera)mActivity).IsOnIPLEffect()) {

						if(GetFocusState() == 6 ||
						   GetFocusState() == 7) {
							((FocusContainer) mObjMap.get(OBJECT_FOCUS_CONTAINER)).ClearFocusUI();
						}
						else if(GetFocusState() == 1) {
							_FocusContainerFocusStop(_FocusContainerGetCurrentFocusMode());
						}
					} else {
						_FocusContainerFocusStop(_FocusContainerGetCurrentFocusMode());
						((FocusContainer)mObjMap.get(OBJECT_FOCUS_CONTAINER)).setNeedToSkipFocusSound(false);
					}
				}
				else {
					_FocusContainerFocusStop(_FocusContainerGetCurrentFocusMode());
					((FocusContainer)mObjMap.get(OBJECT_FOCUS_CONTAINER)).setNeedToSkipFocusSound(false);
				}

				mActivity.SetSwipingEnabled(false);
				_LongPressedCapture(true);
			} else {
				// On release, only module 0 with burst shot and no IPL effect restores the
				// controls here. Other paths leave them hidden at this point.
				if(((Camera) mActivity).GetCurrentModuleIndex() == 0
					&& ((Camera) mActivity).IsOnBurstShot()
					&& !((Camera) mActivity).IsOnIPLEffect()) {

					_MenuContainerShow();

					_SetListenerClickAble(OBJECT_MENU_CONTAINER, true);
					_SetListenerClickAble(ONCLICK_INFORMATION_AREA, true);
					_SetListenerClickAble(ONCLICK_THUMBNAIL_VIEW, true);
					_SetListenerClickAble(OBJECT_TIMER_SHOT, true);
					_SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL, View.VISIBLE);
					_SetLayoutVisible(LAYOUT_CONTROL_BAR, View.VISIBLE);
					_SetLayoutVisible(OBJECT_INFORMATION_AREA, View.VISIBLE);
					_SetLayoutVisible(OBJECT_ZOOM_CONTAINER, View.VISIBLE);
					_SetLayoutVisible(OBJECT_FACE_EFFECT_CONTAINER, View.VISIBLE);
					_SetLayoutVisible(OBJECT_DUAL_CONTAINER, View.VISIBLE);
					_SetLayoutVisible(OBJECT_BEAUTY_CONTAINER, View.VISIBLE);
					_SetLayoutVisible(OBJECT_COLOR_EXTRACT_CONTAINER, View.VISIBLE);
				}
				// With save-after-view on, the sub shutter stays unwired and disabled, so a sub
				// shutter tap cannot start recording before the viewer opens.
				if(_IsSaveAfterViewOn() == true) {
					_SetListenerClickAble(BUTTON_SUB_SHUTTER, false);
					((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER)).setEnabled(false);
				}
				((FocusContainer)mObjMap.get(OBJECT_FOCUS_CONTAINER)).setNeedToSkipFocusSound(false);
				_LongPressedCapture(false);
			}
		}
	}

	/**
	 * When a drag on the timer shutter starts, swiping, the information area, thumbnail, sub
	 * shutter and menu are locked. When it ends, only the timer icon is cleared.
	 * OnShutterTimerActionCanceled unlocks the same set.
	 */
	@Override
	public void OnShutterButtonMove(boolean start) {
		CameraLog.i("LayoutControl", "[LayoutControl] OnShutterButtonMove(" + start + ")");
		if(start == false) {
			_TimerShotClearIcon();
		} else {
			mActivity.SetSwipingEnabled(false);
			_SetListenerClickAble(ONCLICK_INFORMATION_AREA, false);
			_SetListenerClickAble(ONCLICK_THUMBNAIL_VIEW, false);
			_SetListenerClickAble(BUTTON_SUB_SHUTTER, false);
			_SetListenerClickAble(OBJECT_MENU_CONTAINER, false);
		}
	}

	/**
	 * Only a start with a count of 0 or more arms the timer, and the count becomes the delay
	 * passed to _TimerShotSetShutterButton.
	 */
	@Override
	public void OnShutterButtonTimerShot(boolean start, int count) {
		CameraLog.d("LayoutControl", "[LayoutControl] OnShutterButtonTimerShot(" + start + ", " + count + ")");
		if(count >= 0) {
			if(start == true) {
				if(start == true) {
					_TimerShotSetShutterButton(count);
				}
			}
		}
	}

	@Override
	public void OnShutterTimerActionCanceled() {
		mActivity.SetSwipingEnabled(true);
		_SetListenerClickAble(OBJECT_MENU_CONTAINER, true);
		_SetListenerClickAble(ONCLICK_INFORMATION_AREA, true);
		_SetListenerClickAble(ONCLICK_THUMBNAIL_VIEW, true);
		_SetListenerClickAble(BUTTON_SUB_SHUTTER, true);
	}

	@Override
	public void OnShutterButtonFocus(ShutterButton b, boolean pressed) {
		CameraLog.i("LayoutControl", "[LayoutControl] onShutterButtonFocus(pressed = " + pressed + ")");
		if(pressed) {
			if(b.getId() != ID_MAIN_SHUTTER)
				b.getId();
		} else {
			if(b.getId() != ID_MAIN_SHUTTER)
				b.getId();
		}
	}

	@Override
	public void OnShutterButtonClick(ShutterButton b) {
		// Ignore clicks while a timer shot, burst, capture cancel or pending quick view is in progress
		if (mAppData.GetDeviceState() != AppData.TIMER_SHOT_IN_PROGRESS
			&& (Util.checkNull((TimerShot)mObjMap.get(OBJECT_TIMER_SHOT)) ||
				!((TimerShot)mObjMap.get(OBJECT_TIMER_SHOT)).IsShutterTimerActionStarted())
			&& !mAppData.isBurstState()
			&& mAppData.GetDeviceState() != AppData.SNAPSHOT_IN_PROGRESS
			&& (_IsSaveAfterViewOn() == false || bIsGoingToQuickView == false)
			) {
			// The main shutter captures. The sub shutter starts recording after the storage,
			// burst, thermal and telephony checks, in that order. A low storage state only
			// refreshes the storage state and does not record.
			if(b.getId() == ID_MAIN_SHUTTER) {
				_ShutterButtonClick();
			} else if(b.getId() == ID_SUB_SHUTTER) {
				if (!StorageFactory.GetInstance().getRemainStorageState()) {
					StorageFactory.GetInstance().updateStorage(mAppData);
				}
				else if(mAppData.isBurstState() == false) {
					if(Util.getThermalRecDisable() == true) {
						Util.ShowDisableCustomToast(mActivity, 151);
					} else if(Util.CheckTelephonyState(mActivity) != 0) {
						Util.ShowDisableCustomToast(mActivity, 128);
					} else {
						_ClearLayoutControl();
						// Clearing the root view makes the next Start inflate the module layouts
						// again.
						mModuleRootView = null;
						_VideoRecordStartOper();
					}
				}
			}
		}
	}

	/**
	 * Shared capture path for the shutter, the volume keys and back touch. With the timer enabled,
	 * which is always the case in this class, and a timer available, it starts the countdown and
	 * hides the controls instead of capturing. Otherwise it disables both shutters, the menu,
	 * information area and thumbnail and blocks swiping before DoSnap, so taps during the capture
	 * are ignored.
	 */
	protected void _ShutterButtonClick() {
		// Close any open menu depth before capturing
		if(IsMenuContainerDepthAct() == true
		|| IsMenuContainerSubDepthAct() == true) {
			_MenuContainerCloseAllDepth();
		}
		// Outside the camera app or during a snapshot, the click is dropped before any capture
		// starts.
		if(_IsTimerShotEnable() == true){

			if(mActivity.IsInCameraApp() == false || mAppData.GetDeviceState() == AppData.SNAPSHOT_IN_PROGRESS)
			{
				return ;
			}

			if(!Util.checkNull((TimerShot)mObjMap.get(OBJECT_TIMER_SHOT))
			   && ((TimerShot)mObjMap.get(OBJECT_TIMER_SHOT)).AvailableTimerShot()) {
				((TimerShot)mObjMap.get(OBJECT_TIMER_SHOT)).Start();
				_SetListenerClickAble(OBJECT_MENU_CONTAINER, false);
				_MenuContainerClear();
				_SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL, View.INVISIBLE);
				_SetLayoutVisible(LAYOUT_CONTROL_BAR, View.INVISIBLE);
				_SetListenerClickAble(ONCLICK_THUMBNAIL_VIEW, false);
				_SetLayoutVisible(OBJECT_INFORMATION_AREA, View.INVISIBLE);
				_SetListenerClickAble(ONCLICK_INFORMATION_AREA, false);
				_SetLayoutVisible(OBJECT_ZOOM_CONTAINER, View.INVISIBLE);
				_SetLayoutVisible(OBJECT_MF_CONTAINER, View.INVISIBLE);
				_SetLayoutVisible(OBJECT_BRIGHT_CONTAINER, View.INVISIBLE);
				_SetLayoutVisible(OBJECT_BEAUTY_CONTAINER, View.INVISIBLE);
				_SetLayoutVisible(OBJECT_TIMER_SHOT, View.VISIBLE);
				// Hide the sub shutter button during the timer shot
				if(!Util.checkNull((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER))
					&& ((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER)).getVisibility() == View.VISIBLE){
					((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER)).setVisibility(View.INVISIBLE);
				}
				_SetListenerClickAble(BUTTON_SUB_SHUTTER, false);
				_SetListenerClickAble(BUTTON_MAIN_SHUTTER, false);
				mActivity.SetSwipingEnabled(false);
				if(((FocusContainer)mObjMap.get(OBJECT_FOCUS_CONTAINER)).GetCurrentFocusState() == 1) {
					_FocusContainerFocusStop(0);
				}
				// The device state is set last, so the guards in OnShutterButtonClick and the key
				// handlers see the countdown as running.
				mAppData.SetDeviceState(AppData.TIMER_SHOT_IN_PROGRESS);
				return ;
			}
		}

		// The sub shutter is disabled as well as unwired, so it also shows as inactive during the
		// capture.
		if(Util.checkNull((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER)) == false) {
			((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER)).setEnabled(false);
			_SetListenerClickAble(BUTTON_SUB_SHUTTER, false);
		}
		_SetListenerClickAble(OBJECT_MENU_CONTAINER, false);
		_SetListenerClickAble(ONCLICK_INFORMATION_AREA, false);
		_SetListenerClickAble(ONCLICK_THUMBNAIL_VIEW, false);
		_SetListenerClickAble(BUTTON_MAIN_SHUTTER, false);
		if(((ShutterButton)mObjMap.get(BUTTON_MAIN_SHUTTER)) != null) {
			((ShutterButton)mObjMap.get(BUTTON_MAIN_SHUTTER)).setEnabled(false);
		}
		mActivity.SetSwipingEnabled(false);
		// The focus container drives the capture itself. The controls stay locked until a
		// completion callback re-enables them.
		_FocusContainerDoSnap();
	}

	/**
	 * Starts the menu container, reloads its preferences and applies the stored orientation, then
	 * shows and wires it. BrightContainerActionDone and TextValueChangeNotify use this to return
	 * to the menu.
	 */
	public void _MenuContainerStart() {
		if(Util.checkNull(ObjMenuContainer) == false) {
			((MenuContainer)mObjMap.get(OBJECT_MENU_CONTAINER)).Start();
			((MenuContainer)mObjMap.get(OBJECT_MENU_CONTAINER)).ReloadPreference();
			((MenuContainer)mObjMap.get(OBJECT_MENU_CONTAINER)).SetOrientation(iOrientation);
		}
		_MenuContainerShow();
		_MenuContainerSetEnable();
	}

	protected void _MenuContainerSetEnable() {
		_SetListenerClickAble(OBJECT_MENU_CONTAINER, true);
	}

	public void _MenuContainerStop() {
		if(Util.checkNull(ObjMenuContainer) == false) {
			((MenuContainer)mObjMap.get(OBJECT_MENU_CONTAINER)).Stop();
		}
	}

	public void _MenuContainerShow() {
		if(Util.checkNull(ObjMenuContainer) == false) {
			((MenuContainer)mObjMap.get(OBJECT_MENU_CONTAINER)).SetVisibility(View.VISIBLE);
		}
	}

    public void _MenuContainerClear() {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mObjMap.get(OBJECT_MENU_CONTAINER)).SetVisibility(View.INVISIBLE);
    }

    public void _MenuContainerRelease() {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mObjMap.get(OBJECT_MENU_CONTAINER)).Release();
    }

    protected void _MenuContainerDisableButtonSound() {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mObjMap.get(OBJECT_MENU_CONTAINER)).DisableMenuItemButtonSound();
    }

    protected void _MenuContainerEnableButtonSound() {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mObjMap.get(OBJECT_MENU_CONTAINER)).EnableMenuItemButtonSound();
    }

    public void _MenuContainerShowMenuItemButton(int iMenuItemId) {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mObjMap.get(OBJECT_MENU_CONTAINER)).ShowMenuItemButton(iMenuItemId);
    }

    private void _MenuContainerEnableButton(int iMenuItemId) {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mObjMap.get(OBJECT_MENU_CONTAINER)).EnableMenuItemButton(iMenuItemId);
    }

    private void _MenuContainerDisableButton(int iMenuItemId) {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mObjMap.get(OBJECT_MENU_CONTAINER)).DisableMenuItemButton(iMenuItemId);
    }

    protected void _MenuContainerRemovePopUpWindow( int iMenuItemId ){
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mObjMap.get(OBJECT_MENU_CONTAINER)).RemovePopUpWindow(iMenuItemId);
    }

    public void MenuContainerEnableMenuSwitchButton() {
        _MenuContainerEnableButton(IDS_CAMERA_SWITCH_MENU_ITEM);
    }

    public void MenuContainerDisableMenuSwitchButton() {
        _MenuContainerDisableButton(IDS_CAMERA_SWITCH_MENU_ITEM);
    }

    /**
     * The orientation is stored only when the menu container exists, so iOrientation keeps its old
     * value if there is no menu at rotation time.
     */
    private void _MenuContainerSetOrientation(int orientation) {
        if (!Util.checkNull(ObjMenuContainer)) {
            iOrientation = orientation;
            ((MenuContainer) mObjMap.get(OBJECT_MENU_CONTAINER)).SetOrientation(orientation);
        }
    }

    /**
     * The depth queries return false when no menu container is present.
     */
    private boolean _MenuContainerDepthAct() {
        boolean mIsAct = false;
        if (!Util.checkNull(ObjMenuContainer)) {
            mIsAct = ((MenuContainer) mObjMap.get(OBJECT_MENU_CONTAINER)).DepthAct();
        }

        return mIsAct;
    }

    private boolean _MenuContainerSubDepthAct() {
        boolean mIsSubAct = false;
        if (!Util.checkNull(ObjMenuContainer)) {
            mIsSubAct = ((MenuContainer) mObjMap.get(OBJECT_MENU_CONTAINER)).SubDepthAct();
        }
        return mIsSubAct;
    }
    protected void _MenuContainerClosedMenuItem() {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mObjMap.get(OBJECT_MENU_CONTAINER)).ClosedMenuItem();
    }

    protected void _MenuContainerCloseAllDepth() {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mObjMap.get(OBJECT_MENU_CONTAINER)).CloseAllDepth();
    }

    private void _MenuContainerCloseSubDepth() {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mObjMap.get(OBJECT_MENU_CONTAINER)).CloseSubDepth();
    }

    private void _MenuContainerActOnBackPressed() {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mObjMap.get(OBJECT_MENU_CONTAINER)).ActOnBackPressed();
    }

    protected void _MenuContainerOnSingleTapUp() {
        if (!Util.checkNull(ObjMenuContainer))
            ((MenuContainer) mObjMap.get(OBJECT_MENU_CONTAINER)).OnSingleTapUp();
    }

    /**
     * Passes each preference change to six converters in turn. Their key strings do not overlap,
     * so at most one of them acts on any key. Nothing happens without a menu container.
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
     * Hook called before a flash update on devices with low light shot support. It is empty here.
     */
    protected void SettingsMenuRemovePopUpWindow() {}

    /**
     * With low light shot support, a flash change also refreshes the ISO and normal low light
     * parameters. Without it, only the flash parameter is updated.
     */
    private void _ConvertFlashParam(String key, String value) {
        if (key.equals("pref_flash_mode_camera")) {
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

    /**
     * The layout is cleared, which stops it and empties the map, before the operator hears of the
     * switch. The value must parse as an int, or parseInt throws NumberFormatException.
     */
    protected void _ConvertCameraId(String key, String value) {
        if(key.equals("pref_camera_id_status")) {
            _ClearLayoutControl();

            if(!Util.checkNull(mOperator))
                mOperator.OnCameraSwitched(Integer.parseInt(value));
        }
    }

    /**
     * Sends handler 24 with true before every effect update and before the picture format update.
     */
    protected void _ForcePreviewStartBeforeSetParam(){
        iOperInterface.SetOperHandler(24, true);
    }

    protected void _EffectGroupNoneSetParam(){
        iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_IPL_EFFECT);
    }

    /**
     * Every effect key first forces the preview on and then requests one update type. "none" and
     * the eight drawing effects refresh the IPL effect, mono, sepia and aqua refresh the color
     * effect, and color extraction refreshes its own parameter. Keys not listed do nothing.
     */
    private void _ConvertEffect(String key, String value) {
        CameraLog.d("LayoutControl","_ConvertEffect " + key + " , " + value);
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
     * Hides everything, hides and releases the menu, then runs Stop, which releases every part and
     * empties the map. The parts are gone until the next Start.
     */
    public void _ClearLayoutControl(){
        _ClearLayoutAll();
        _MenuContainerClear();
        _MenuContainerRelease();
        Stop();
    }
    /**
     * Each mode key clears the layout and then passes a shot mode index to the operator. Timelapse
     * and slow motion both pass 10. The timelapse and slow motion inits tell them apart by
     * IsTimelapseMode and IsSlowmotionMode.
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
     * Handles sub item changes inside a mode. Text mode refreshes the text parameter, face effect
     * sends the converted face mode, and the intelligent mode branch does nothing.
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

    /**
     * Maps each settings key to the parameter update it needs. Focus mode, continuous shot, low
     * light and shutter timer do more than one step, and keys not listed are ignored.
     */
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
            if(!value.equals("Object Tracking"))
                _FocusContainerFocusStop(3);
        } else if (key.equals("pref_setting_shutter_sound")) {
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_SOUND_PLAY);
        } else if (key.equals("pref_setting_mirror")) {
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_MIRROR);
        } else if (key.equals("pref_setting_continuous_shot")) {
            // Rewiring the main shutter makes _SetListenerClickAble read the continuous shot
            // setting again, so long press follows the new value at once.
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_BURST_SHOT);
            iOperInterface.SetParameter(9L);
            if (!Util.checkNull(ObjPhotoShutter))
                _SetListenerClickAble(BUTTON_MAIN_SHUTTER, true);
        } else if (key.equals("pref_setting_iso")) {
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_ISO);
        } else if (key.equals("pref_setting_picture_format")) {
            _ForcePreviewStartBeforeSetParam();
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_PICTURE_FORMAT);
        }  else if (key.equals("pref_setting_ois")) {
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_OIS);
        } else if(key.equals("pref_setting_low_light") ){
            iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_LLS_ON_NORMAL);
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

    /**
     * Acts only when the chosen path differs from the current directory. It saves the choice,
     * shows toast 142 and notifies the activity.
     */
    protected void _ConvertStorage(String key, String value) {
        if (key.equals("pref_setting_storage_location")) {
            if (!Storage.GetDirPath().equals(value)) {
                CameraSettings.WritePreferredStorageLocation(mAppData.GetComboPref(), value);
                Util.ShowDisableCustomToast(mActivity, 142);
                mActivity.StorageChanged();
            }
        }
    }

    /**
     * Changes are ignored once the activity is finishing, because the converters may clear the
     * layout or call the operator.
     */
    @Override
    public void OnMenuContainerSharedPreferenceChanged(String key, String value) {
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

    protected void _ActInitLocalLayout(){}

    /**
     * Opening a first level menu releases focus, hides all parts and shows only the multi-effects
     * control, except for the modes menu on grid type devices. Swiping is blocked while the menu
     * is open. Closing runs the subclass layout hook and allows swiping again.
     */
    @Override
    public void OnMenuContainerOneDepthMenuAct(boolean isAct, int buttonID) {
        if (isAct) { // open
            _FocusContainerFocusReleased();
            _ClearLayoutAll();
            if (buttonID == IDS_MODES_GROUP_MENU_ITEM) {
                if(!CameraFeatures.IsSupportedModeMenuGridType()) {
                    _SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL, View.VISIBLE);
                }
            } else {
                _SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL, View.VISIBLE);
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


    /**
     * Shows and wires zoom only when color extraction is off and the bottom bar is 0 or -1, and
     * otherwise hides and unwires it. Example: the setting "brightness" gives 1, so zoom is hidden
     * and _BrightBarInit shows the brightness bar instead.
     */
    public void _ZoomButtonInit() {
        if (!Util.checkNull(ObjZoomCtlBar)) {
            if (!((Camera)mActivity).IsColorExtStatus()
                    && (IsBottomBarWhat() != 1) && (IsBottomBarWhat() != 2) ) {
                ((ZoomContainer) mObjMap.get(OBJECT_ZOOM_CONTAINER)).InitializeZoom();
                ((ZoomContainer) mObjMap.get(OBJECT_ZOOM_CONTAINER)).SetVisibility(View.VISIBLE);
                _SetListenerClickAble(OBJECT_ZOOM_CONTAINER, true);
            } else {
                ((ZoomContainer) mObjMap.get(OBJECT_ZOOM_CONTAINER)).SetVisibility(View.INVISIBLE);
                _SetListenerClickAble(OBJECT_ZOOM_CONTAINER, false);
            }
        }
    }

    public void _ZoomButtonRelease() {
        if (!Util.checkNull(ObjZoomCtlBar)) {
            ((ZoomContainer) mObjMap.get(OBJECT_ZOOM_CONTAINER)).SetVisibility(View.INVISIBLE);
            _SetListenerClickAble(OBJECT_ZOOM_CONTAINER, false);
        }
    }

    private void _ZoomContainerSetZoomIndex(int zoomindex) {
        if (!Util.checkNull(ObjZoomCtlBar)) {
            ((ZoomContainer)mObjMap.get(OBJECT_ZOOM_CONTAINER)).SetZoomIndex(zoomindex);
        }
    }

    //MF

    public void _MFButtonInit() {
        if (!Util.checkNull(ObjMfControl)) {
            ((MFContainer) mObjMap.get(OBJECT_MF_CONTAINER)).InitializeZoom();
            ((MFContainer) mObjMap.get(OBJECT_MF_CONTAINER)).SetVisibility(View.VISIBLE);
            _SetListenerClickAble(OBJECT_MF_CONTAINER, true);
        }
    }

    public void _MFButtonRelease() {
        if (!Util.checkNull(ObjMfControl)) {
            ((MFContainer) mObjMap.get(OBJECT_MF_CONTAINER)).SetVisibility(View.INVISIBLE);
            _SetListenerClickAble(OBJECT_MF_CONTAINER, false);
        }
    }

    /**
     * Zoom requests go to the operator only while the zoom bar exists: 35 starts a smooth zoom to
     * the target index, 36 stops it, and 37 sets an index.
     */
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

    /**
     * Voice zoom runs when the zoom bar exists or when the module index is 11, 13 or 7, so those
     * modules accept voice zoom without a bar. Code 39 zooms in and 38 zooms out.
     */
    public void SetChangeZoomInVoiceOper() {
        int moduleIndex = ((Camera)mActivity).GetCurrentModuleIndex();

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

    /**
     * Key zoom runs in every module except index 4, with no zoom bar check. Code 49 zooms in and
     * 50 zooms out.
     */
    public void SetChangeZoomInKeyOper() {
        int moduleIndex = ((Camera)mActivity).GetCurrentModuleIndex();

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
        // The brightness index is sent as handler 48, and only while the brightness bar exists.
        if(!Util.checkNull(ObjBrightCtlBar)) {
            iOperInterface.SetOperHandler(48,index);
        }

    }

    /**
     * When the brightness bar finishes, the menu container is started and shown again.
     */
    @Override
    public void BrightContainerActionDone() {
        _MenuContainerStart();
    }

    /**
     * Shows, initialises and wires the brightness bar only for bottom bar value 1, and hides and
     * unwires it for every other value.
     */
    public void _BrightBarInit() {
        if (!Util.checkNull(ObjBrightCtlBar)) {
            if (IsBottomBarWhat() == 1){
                ((BrightContainer) mObjMap.get(OBJECT_BRIGHT_CONTAINER)).InitializeBright();
                ((BrightContainer) mObjMap.get(OBJECT_BRIGHT_CONTAINER)).SetVisibility(View.VISIBLE);
                _SetListenerClickAble(OBJECT_BRIGHT_CONTAINER, true);
            } else {
                ((BrightContainer) mObjMap.get(OBJECT_BRIGHT_CONTAINER)).SetVisibility(View.INVISIBLE);
                _SetListenerClickAble(OBJECT_BRIGHT_CONTAINER, false);
            }
        }
    }

    public void _BrightButtonRelease() {
        if (!Util.checkNull(ObjBrightCtlBar)) {
            ((BrightContainer) mObjMap.get(OBJECT_BRIGHT_CONTAINER)).SetVisibility(View.INVISIBLE);
            _SetListenerClickAble(OBJECT_BRIGHT_CONTAINER, false);
        }
    }

    // focus
    public void _FocusContainerStart() {
        _SetListenerClickAble(OBJECT_FOCUS_CONTAINER, true);
    }

    /**
     * Returns 0 when no focus container is present or its entry is missing.
     */
    public int _FocusContainerGetCurrentFocusState() {
        int _Status = 0;

        if(!Util.checkNull(ObjFocusContainer))
        {
            if(mObjMap != null && mObjMap.get(OBJECT_FOCUS_CONTAINER) != null)
                _Status = ((FocusContainer) mObjMap.get(OBJECT_FOCUS_CONTAINER)).GetCurrentFocusState();
        }
        return _Status;
    }

    /**
     * Returns 0 without a focus container. _FocusContainerGetFocusMode below returns null in that
     * case.
     */
    public int _FocusContainerGetCurrentFocusMode(){
        int _Mode = 0;

        if(!Util.checkNull(ObjFocusContainer) && (mObjMap != null) )
        {
            _Mode = ((FocusContainer) mObjMap.get(OBJECT_FOCUS_CONTAINER)).GetCurrentFocusMode();
        }

        return _Mode;
    }


    public String _FocusContainerGetFocusMode(){
        String _Mode = null;

        if(!Util.checkNull(ObjFocusContainer))
        {
            _Mode = ((FocusContainer) mObjMap.get(OBJECT_FOCUS_CONTAINER)).getFocusMode();
        }

        return _Mode;
    }
    public void _FocusContainerInitializeFocusParm(android.hardware.Camera.Parameters mParam) {
        if(!Util.checkNull(ObjFocusContainer))
        {
            ((FocusContainer) mObjMap.get(OBJECT_FOCUS_CONTAINER)).InitializeFocusParm(mParam);
        }
    }
		
	/******************************************************
	 * 	FOCUS CONTAINER
	 ******************************************************/
	public void _FocusContainerSetFocusPreview(View previewFrame, int displayOrientation)
	{
		if(!Util.checkNull(ObjFocusContainer))
			((FocusContainer) mObjMap.get(OBJECT_FOCUS_CONTAINER)).SetFocusPreview(previewFrame, displayOrientation);
	} 
	
	public void _FocusContainerSetMirror()
	{
		if(!Util.checkNull(ObjFocusContainer))
		((FocusContainer) mObjMap.get(OBJECT_FOCUS_CONTAINER)).SetMirror();
	} 
	
	/**
	 * Focus does not start while camera or remote tips are shown. Mode 1, used for preview taps,
	 * also brings up the CAF control, even when there is no focus container.
	 */
	public void _FocusContainerFocusStart(int mode)
	{
		if(!IsCameraTipsVisible() && !IsRemoteTipsVisible())
		{
			if (!Util.checkNull(ObjFocusContainer)) 
			{
				((FocusContainer) mObjMap.get(OBJECT_FOCUS_CONTAINER)).FocusStart(mode);
			}
			if(mode == 1)
			{
				_CafControlInit();
			}
		}
	}
	
	/**
	 * Same tips rule as starting: focus is not stopped while tips are shown.
	 */
	public void _FocusContainerFocusStop(int state)
	{
		if(!IsCameraTipsVisible() && !IsRemoteTipsVisible())
		{
			if (!Util.checkNull(ObjFocusContainer)) 
			{
				((FocusContainer) mObjMap.get(OBJECT_FOCUS_CONTAINER)).FocusStop(state);
			}
		}
	} 
	
	public void _FocusContainerDoSnap()
	{
		if(!Util.checkNull(ObjFocusContainer))
			((FocusContainer) mObjMap.get(OBJECT_FOCUS_CONTAINER)).DoSnap();
	}
	
	public void _FocusContainerStartFaceDetect()
	{
		if(!Util.checkNull(ObjFocusContainer))
			((FocusContainer) mObjMap.get(OBJECT_FOCUS_CONTAINER)).StartFaceDetection();
	} 
	
	public void _FocusContainerStopFaceDetect()
	{
		if(!Util.checkNull(ObjFocusContainer))
			((FocusContainer) mObjMap.get(OBJECT_FOCUS_CONTAINER)).StopFaceDetection();
	} 
	
	public void _FocusContainerFocusReleased()
	{
		if(!Util.checkNull(ObjFocusContainer))
			((FocusContainer) mObjMap.get(OBJECT_FOCUS_CONTAINER)).onFocusReleased();
	}

	public void _FocusContainerSetDisplayOrientation(int DisplayOrientation)
	{
		if(!Util.checkNull(ObjFocusContainer))
			((FocusContainer) mObjMap.get(OBJECT_FOCUS_CONTAINER)).SetDisplayOrientation(DisplayOrientation);
	}
	
	private void _FocusContainerSetOrientation(int orientation)
	{
		if(!Util.checkNull(ObjFocusContainer))
			((FocusContainer) mObjMap.get(OBJECT_FOCUS_CONTAINER)).SetOrientation(orientation);
	}
	
	private void _FocusContainerResetFocusMode()
	{
		if(!Util.checkNull(ObjFocusContainer))
			((FocusContainer) mObjMap.get(OBJECT_FOCUS_CONTAINER)).ResetFocusMode();
	}
	
	/**
	 * Sends the string "auto" only when a focus container exists. OnLongPress sends the same value
	 * without that check.
	 */
	public void _SetFocusAutoMode() {
		if(!Util.checkNull(ObjFocusContainer))  {
			iOperInterface.SetParameter("focus-mode", "auto");
		}
	}
	
	/**
	 * Focus commands go through SetFocusOperHandler: 31 starts autofocus, 32 cancels it, and 33
	 * and 34 start and stop face detection. CancelFocusLock and CheckFocusState reuse 32.
	 */
	@Override
	public void AutoFocus() {
		if(!Util.checkNull(ObjFocusContainer))  {
			iOperInterface.SetFocusOperHandler(31);
		}
	}
	@Override
	public void CancelAutoFocus() {
		if(!Util.checkNull(ObjFocusContainer)) {
			iOperInterface.SetFocusOperHandler(32);
		}
	}
	@Override
	public void ResetFocusMode() {
		_FocusContainerResetFocusMode();
	}

	/**
	 * Capture 
	 */
	@Override
	public boolean Capture(){
		// Requests the capture and then always returns false.
		_CaptureOper();
		return false;
	}
	
	/**
	 * True only when no menu depth is open; the device state is none of timer shot, preview
	 * stopped, snapshot, burst or camera switch; no fatal popup shows; the app is in camera and
	 * not paused; no shutter timer action or long key tracking is running; and burst is off. Back
	 * touch, key code 255 and volume down video start check it.
	 */
	public boolean IsAvailableInteractionFuction() {				
		if((IsMenuContainerSubDepthAct() == false)
			&& (IsMenuContainerDepthAct() == false)
			&& (mAppData.GetDeviceState() != AppData.TIMER_SHOT_IN_PROGRESS)
			&& (mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED)
			&& (mAppData.GetDeviceState() != AppData.SNAPSHOT_IN_PROGRESS)
			&& (mAppData.GetDeviceState() != AppData.BURST_IN_PROGRESS)
			&& (mAppData.GetDeviceState() != AppData.SWITCHING_CAMERA)
			&& (Util.GetFatalPopupState() == false)
			&& (mActivity.IsInCameraApp()) 
		    && (mAppData.IsShutterTimerActionStarted() == false) 
		    && (mActivity.mPaused == false)
		    && !bIsLongkeyTracking
		    && (mAppData.isBurstState() == false)) {
			
			CameraLog.d("LayoutControl", "[LayoutControl] IsAvailableInteractionFuction(true) : " + mAppData.GetDeviceState());
			return true;
		}
		else {
				CameraLog.d("LayoutControl", "[LayoutControl] IsAvailableInteractionFuction(false) : " + mAppData.GetDeviceState());
				return false;
		}
	}
	
	/**
	 * Starts recording when a video shutter exists, or a sub shutter exists and is shown, when no
	 * quick view dialog is open, and when recording is not already running. Because && binds
	 * tighter than ||, the shutter test reads as video present or sub present and shown. Example:
	 * photo mode with a visible sub shutter and no video shutter passes.
	 */
	@Override
	public void VideoRecordStart() {
		CameraLog.d("LayoutControl", "[LayoutControl] VideoRecordStart()");
		if((!Util.checkNull((ShutterButton) mObjMap.get(BUTTON_VIDEO_SHUTTER))
				|| !Util.checkNull((ShutterButton) mObjMap.get(BUTTON_SUB_SHUTTER))
					&& (Util.checkNull((ShutterButton) mObjMap.get(BUTTON_SUB_SHUTTER))
						|| ((ShutterButton) mObjMap.get(BUTTON_SUB_SHUTTER)).isShown()))
				&& ((mActivity == null) || (mActivity.getGotoQuickViewDialog() == null) || (mActivity.getGotoQuickViewDialog().isShowDialog() == false))
				&& mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS) {
			// The checks run in order and only one outcome happens. Low storage only refreshes the
			// storage state, and a non-zero telephony state or a thermal limit only shows a toast.
			// Recording starts only when all checks pass.
			if(StorageFactory.GetInstance().getRemainStorageState() == false) {
				StorageFactory.GetInstance().updateStorage(mAppData);
			}
			else if(Util.CheckTelephonyState(mActivity) != 0)
				Util.ShowDisableCustomToast(mActivity, 128);
			else if(Util.getThermalRecDisable())
				Util.ShowDisableCustomToast(mActivity, 151);
			else
			{
				_ClearLayoutControl();
				mModuleRootView = null;
				_VideoRecordStartOper();
			}
		}
	}

	@Override
	public void FaceDetectStart() {
		if(!Util.checkNull(ObjFocusContainer))  {
			CameraLog.d("LayoutControl", "[LayoutControl] FaceDetectStart()");
			iOperInterface.SetFocusOperHandler(33);
		}
	}
	@Override
	public void FaceDetectStop() {
		// Face detection stop is sent only when the camera reports at least one detectable face.
		if(!Util.checkNull(ObjFocusContainer) && mAppData.GetParam().getMaxNumDetectedFaces() > 0) {
			iOperInterface.SetFocusOperHandler(34);
		}
	}
	
	/**
	 * Combines update flags with bitwise OR into one SetParameter call. Devices with a hardware
	 * ISP leave out the focus mode flag.
	 */
	@Override
	public void SetFocusParameters() {
		if(!Util.checkNull(ObjFocusContainer))  {
			CameraLog.d("LayoutControl", "[LayoutControl] SetFocusParameters()");
			if(CameraFeatures.IsSupportedHardWareISP() == true) {
				iOperInterface.SetParameter(AppData.UPDATE_PARAM_PREFERENCE | AppData.UPDATE_PARAM_AUTO_EXPOSURE);
			}
			else {
				iOperInterface.SetParameter(AppData.UPDATE_PARAM_PREFERENCE | AppData.UPDATE_PARAM_AUTO_EXPOSURE | AppData.UPDATE_PARAM_FOCUS_MODE);
			}
		}
	}
	@Override
	public void SetExposureParameters() {
		if(!Util.checkNull(ObjFocusContainer))  {
			iOperInterface.SetParameter(AppData.UPDATE_PARAM_AUTO_EXPOSURE);
		}
	}
	/**
	 * Cancels autofocus with 32 and then reapplies the focus mode parameter.
	 */
	@Override
	public void CancelFocusLock() {
		if(!Util.checkNull(ObjFocusContainer))  {
			iOperInterface.SetFocusOperHandler(32);
			iOperInterface.SetParameter(AppData.UPDATE_PARAM_FOCUS_MODE);
		}
	}

	@Override
	public String GetFocusMode() {
		return _FocusContainerGetFocusMode();
	}
	@Override
	public int GetFocusState() {
		return _FocusContainerGetCurrentFocusState();
	}
	@Override
	public int GetFocusContainerMode(){
		return _FocusContainerGetCurrentFocusMode();
	}

	@Override
	public void InitFocusParm(android.hardware.Camera.Parameters param) {
		_FocusContainerInitializeFocusParm(param);
	}
	@Override
	public void SetFocusDisplayOrientation(int od) {
		_FocusContainerSetDisplayOrientation(od);
	}
	@Override
	public void SetFocusMirror() {
		_FocusContainerSetMirror();
	}
	@Override
	public void SetFocusPreview(View View, int DisplayOrientation) {
		_FocusContainerSetFocusPreview(View, DisplayOrientation);
	} 
	@Override
	public void SetFocusIndicatior(int what, android.hardware.Camera.Face[] af) {
	}
	@Override
	public void FocusStart(int mode) {
		_FocusContainerFocusStart(mode);
	}
	@Override
	public void FocusStop(int mode) {
		_FocusContainerFocusStop(mode);
	}
	@Override
	public void StartFaceDetect() {
		_FocusContainerStartFaceDetect();
	}
	@Override
	public void StopFaceDetect() {
		_FocusContainerStopFaceDetect();
	}
	@Override
	public void OnFocusRelease() {
		_FocusContainerFocusReleased();
	}
	
	/**
	 * Reads the focus state once and returns that value, whatever is done below. State 6 with
	 * saveIntent 1 restarts focus in mode 2 with the long press flag cleared. State 6 with any
	 * other saveIntent stops focus with 2 directly on the container, bypassing the tips check in
	 * _FocusContainerFocusStop. State 0 cancels autofocus where LED assisted AF is supported.
	 */
	@Override
	public int CheckFocusState(int saveIntent) {
		int curFocusMode = _FocusContainerGetCurrentFocusState();
		CameraLog.d("LayoutControl", "CheckFocusState() focus mode = " + curFocusMode + " capture mode = " + saveIntent);
		if( curFocusMode == 6)
		{
			if( saveIntent == 1 ){
				mAppData.GetFocusData().setFocusDataIsLongPressed(false);
				_FocusContainerFocusStart(2);
			}
			else
			{
				if(Util.checkNull(ObjFocusContainer) == false)  {
					((FocusContainer) mObjMap.get(OBJECT_FOCUS_CONTAINER))
						.FocusStop(2);
				}
			}
		}
		else if(curFocusMode == 0)
		{
			if(Util.IsLedAssistedAfSupported(mAppData.GetParam()))
			{
				iOperInterface.SetFocusOperHandler(32);
			}
		}
		return curFocusMode;
	}
	/**
	 * The base class always enables the timer shot. A subclass override returning false turns off
	 * the timer paths in _ShutterButtonClick and _SetListenerClickAble. OnShutterButtonLongPressed
	 * and the photo shutter arrow read it through IsTimerShotEnable.
	 */
	protected boolean _IsTimerShotEnable() {
		return true;
	}
	
	public boolean IsTimerShotEnable() {	
		return _IsTimerShotEnable();
	}

	/**
	 * Adds the timer icon to the rotate control, then wires the timer. The wiring happens only
	 * while _IsTimerShotEnable holds.
	 */
	public void _TimerShotInit() {
		if(!Util.checkNull(ObjTimerShot)) {
			mRotateControl.addObject((RotateImageView) ((TimerShot) mObjMap.get(OBJECT_TIMER_SHOT)).GetIcon());
		}
		_SetListenerClickAble(OBJECT_TIMER_SHOT, true);
	}
	
	/**
	 * Arms a timer shot with dleay as its count. It locks and hides the controls like the timer
	 * branch of _ShutterButtonClick, sets TIMER_SHOT_IN_PROGRESS, starts the timer, adds its icon
	 * to the rotate control and stops focus in state 1. The four listed capture intents also
	 * disable the main shutter.
	 */
	public void _TimerShotSetShutterButton(int dleay) {
		if(!Util.checkNull(ObjTimerShot)) {
			// Disable the intent shutter button
			if(	   (Util.GetCaptureIntent(mActivity) == AppData.INTENT_IMAGE_CAPTURE)
				|| (Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMERA)
				|| (Util.GetCaptureIntent(mActivity) == AppData.INTENT_GET_CONTENTS_IMAGE)
				|| (Util.GetCaptureIntent(mActivity) == AppData.INTENT_GET_CONTENTS_ALL))
			{
				_SetListenerClickAble(BUTTON_MAIN_SHUTTER, false);
				((ShutterButton) mObjMap.get(BUTTON_MAIN_SHUTTER)).setEnabled(false);
			}
			
			_SetListenerClickAble(OBJECT_MENU_CONTAINER, false);
			_MenuContainerClear();
			_SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL, View.INVISIBLE);
			_SetLayoutVisible(LAYOUT_CONTROL_BAR, View.INVISIBLE);
			_SetListenerClickAble(ONCLICK_THUMBNAIL_VIEW, false);
			_SetLayoutVisible(OBJECT_INFORMATION_AREA, View.INVISIBLE);
			_SetListenerClickAble(ONCLICK_INFORMATION_AREA, false);
			_SetLayoutVisible(OBJECT_ZOOM_CONTAINER, View.INVISIBLE);
			_SetLayoutVisible(OBJECT_MF_CONTAINER, View.INVISIBLE);
			_SetLayoutVisible(OBJECT_BRIGHT_CONTAINER, View.INVISIBLE);
			_SetLayoutVisible(OBJECT_BEAUTY_CONTAINER, View.INVISIBLE);
			
			// A sub shutter hidden with GONE by _SubShutterButtonInit is left alone here and in
			// OnTimerShotEnd, which restores only INVISIBLE.
			if(		!Util.checkNull((ShutterButton) mObjMap.get(BUTTON_SUB_SHUTTER)) 
				&& ((ShutterButton) mObjMap.get(BUTTON_SUB_SHUTTER)).getVisibility() == View.VISIBLE)
			{
				((ShutterButton) mObjMap.get(BUTTON_SUB_SHUTTER)).setVisibility(View.INVISIBLE);	
				_SetListenerClickAble(BUTTON_SUB_SHUTTER, false);
			}
			
			mAppData.SetDeviceState(AppData.TIMER_SHOT_IN_PROGRESS);
			
			((TimerShot) mObjMap.get(OBJECT_TIMER_SHOT)).SetTimerCount(dleay);
			((TimerShot) mObjMap.get(OBJECT_TIMER_SHOT)).Start();
			mRotateControl.addObject((RotateImageView) ((TimerShot) mObjMap.get(OBJECT_TIMER_SHOT)).GetIcon());
			if(((FocusContainer) mObjMap.get(OBJECT_FOCUS_CONTAINER)).GetCurrentFocusState() == 1) {
				_FocusContainerFocusStop(0);			
			}
		}
		// Runs even without a timer, and then _SetLayoutVisible does nothing.
		_SetLayoutVisible(OBJECT_TIMER_SHOT, View.VISIBLE);
	}
	

	public void _TimerShotSetShutterMode(boolean Mode) {
		if(!Util.checkNull(ObjTimerShot)) {
			((TimerShot) mObjMap.get(OBJECT_TIMER_SHOT)).SetShutterTimerShotMode(Mode);
		}
	}
	
	public void _TimerShotClearIcon() {
		_SetLayoutVisible(OBJECT_TIMER_SHOT, View.INVISIBLE);
	}
	
	private void _TimerShotCancel(){
		if(!Util.checkNull(ObjTimerShot)) {
			((TimerShot) mObjMap.get(OBJECT_TIMER_SHOT)).TimerShotCancel();
		}
	}
	/**
	 * Goes through OnTimerShotCancel, so it acts only while a timer shot is in progress.
	 */
	public void _TimerShotStop(){
		OnTimerShotCancel(false);
	}
	@Override
	public void TimerShotCancel(){
		_TimerShotCancel();
	}
	/**
	 * Runs when the countdown finishes: it clears the icon, requests the capture, then brings back
	 * the controls and allows swiping. With save-after-view on, it marks the quick view as
	 * pending, which holds off shutter clicks and timer wiring.
	 */
	@Override
	public void OnTimerShotEnd(){
		_TimerShotClearIcon();
		_CaptureOper();
		_MenuContainerShow();
		if(_IsSaveAfterViewOn())
			bIsGoingToQuickView = true;
		
		_SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL, View.VISIBLE);
		_SetLayoutVisible(LAYOUT_CONTROL_BAR, View.VISIBLE);
		_SetLayoutVisible(OBJECT_INFORMATION_AREA, View.VISIBLE);
		_SetLayoutVisible(OBJECT_ZOOM_CONTAINER, View.VISIBLE);
		_SetLayoutVisible(OBJECT_MF_CONTAINER, View.VISIBLE);
		_SetLayoutVisible(OBJECT_BRIGHT_CONTAINER, View.VISIBLE);
		if( Util.checkNull((ShutterButton) mObjMap.get(BUTTON_SUB_SHUTTER)) == false
				&& ((ShutterButton) mObjMap.get(BUTTON_SUB_SHUTTER)).getVisibility() == View.INVISIBLE)
		{
			((ShutterButton) mObjMap.get(BUTTON_SUB_SHUTTER)).setVisibility(View.VISIBLE);
		}
		mActivity.SetSwipingEnabled(true);
	}
	/**
	 * Ignored unless a timer shot is in progress. The controls and listeners come back only when a
	 * photo shutter exists, but the device state returns to PREVIEW_ACTIVE in both cases.
	 */
	@Override
	public void OnTimerShotCancel(boolean setfocus)
	{		
		if(mAppData.GetDeviceState() != AppData.TIMER_SHOT_IN_PROGRESS)
		{
			CameraLog.d("LayoutControl", "OnTimerShotCancel TIMER_SHOT_IN_PROGRESS return " + mAppData.GetDeviceState() );
		}
		else
		{
			CameraLog.d("LayoutControl", "OnTimerShotCancel");
			_TimerShotClearIcon();
			if(Util.checkNull(ObjPhotoShutter) == false) {
				_MenuContainerShow();
				_SetListenerClickAble(OBJECT_MENU_CONTAINER, true);
				_SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL, View.VISIBLE);
				_SetLayoutVisible(LAYOUT_CONTROL_BAR, View.VISIBLE);
				_SetLayoutVisible(OBJECT_INFORMATION_AREA, View.VISIBLE);
				_SetLayoutVisible(OBJECT_ZOOM_CONTAINER, View.VISIBLE);
				_SetLayoutVisible(OBJECT_MF_CONTAINER, View.VISIBLE);
				_SetLayoutVisible(OBJECT_BRIGHT_CONTAINER, View.VISIBLE);
				
				_SetListenerClickAble(BUTTON_MAIN_SHUTTER, true);
				_SetListenerClickAble(ONCLICK_INFORMATION_AREA, true);
				_SetListenerClickAble(ONCLICK_THUMBNAIL_VIEW, true);
				_SetListenerClickAble(BUTTON_SUB_SHUTTER, true);
				
				if(	   !Util.checkNull((ShutterButton) mObjMap.get(BUTTON_SUB_SHUTTER)) 
					&& ((ShutterButton) mObjMap.get(BUTTON_SUB_SHUTTER)).getVisibility() == View.INVISIBLE) 
				{
					((ShutterButton) mObjMap.get(BUTTON_SUB_SHUTTER)).setVisibility(View.VISIBLE);
					_SetListenerClickAble(BUTTON_SUB_SHUTTER, true);
				}

				mActivity.SetSwipingEnabled(true);
			}
			mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
		}
	}
	
	public void _StartVoiceRecognizer() {
		if(!Util.checkNull(ObjVoiceRecog)) {
			((IVoiceRecognizer) mObjMap.get(OBJECT_VOICE_RECOGNITION)).StartVoiceRecognizer();
			((IVoiceRecognizer) mObjMap.get(OBJECT_VOICE_RECOGNITION)).SetVRListenner(this);
		}
	}	
	
	public void _StopVoiceRecognizer() {
		if(!Util.checkNull(ObjVoiceRecog)) {
			((IVoiceRecognizer) mObjMap.get(OBJECT_VOICE_RECOGNITION)).StopVoiceRecognizer();
		}
	}	

	public void _ActionVR(int switchfor) {
		if(!Util.checkNull(ObjVoiceRecog)) {
			((IVoiceRecognizer) mObjMap.get(OBJECT_VOICE_RECOGNITION)).ActionVR(switchfor);
		}
	}
	
	/**
	 * Both voice state queries return false when there is no recognizer.
	 */
	public boolean GetCurrentOnoffState() {
		boolean _IsOn = false;
		if(!Util.checkNull(ObjVoiceRecog)) {
			_IsOn = ((IVoiceRecognizer) mObjMap.get(OBJECT_VOICE_RECOGNITION)).GetCurrentOnoffState();
		}
		
		return _IsOn;
	}	

	public boolean  GetCurrentTriggerState() {
		boolean _IsPause = false;
		if(!Util.checkNull(ObjVoiceRecog)) {
			_IsPause = ((IVoiceRecognizer) mObjMap.get(OBJECT_VOICE_RECOGNITION)).GetCurrentTriggerState();
		}

		return _IsPause;
	}
	
	@Override
	public void OnResultVR(int IdRes) {
	}

	/**
	 * The object under key 36 must be an ILedOperator for these calls and an LEDContainer for the
	 * cast in _LayoutControlRelease.
	 */
	public void SetSkyLedStart(final int mode) {
		if(!Util.checkNull(ObjLed)) {
			((ILedOperator) mObjMap.get(OBJECT_LED)).SetSkyLedStart(mode);
		}
	}
	public void SetSkyLedStop() {
		if(!Util.checkNull(ObjLed)) {
			((ILedOperator) mObjMap.get(OBJECT_LED)).SetSkyLedStop();
		}
	}
	
	// Back touch UI
	public void _BackTouchInit() {
		if(!Util.checkNull(ObjBackTouch)) {
			_SetListenerClickAble(OBJECT_BACK_TOUCH, true);
		}
	}
	// Recording info
	public void _RecordInfoInit() {		
		_SetLayoutVisible(OBJECT_RECORD_INFO, View.VISIBLE);
	}
	/**
	 * Hides the record info and drops the cached views, so the update methods look them up again
	 * next time.
	 */
	public void _RecordInfoRelease() {		
		_SetLayoutVisible(OBJECT_RECORD_INFO, View.INVISIBLE);
		mRecordingIcon = null;
		mRecordingSizeView = null;
		mRecordingTimeView = null;
		mRecordingMmsIcon = null;
	}
	
	/**
	 * State 2 selects the pause icon, and every other state selects the recording icon. Nothing
	 * happens without ObjRecordInfo.
	 */
	public void _UpdateRecordingIcon(int _State) {
		if(ObjRecordInfo != null) {
			
			int RecordingIcon = RESOURCE_RECORDING_STATE_ICON;
			if(_State == 2)
			{
				RecordingIcon = RESOURCE_RECORDING_PAUSE_STATE_ICON;
			}
			if(mRecordingIcon == null)
				mRecordingIcon = (ImageView) mActivity.findViewById(ID_RECORDING_ICON);	
			mRecordingIcon.setImageResource(RecordingIcon);
		}
	}
	/**
	 * color is a color resource id resolved through getColor, not an ARGB value. The same holds
	 * for UpdateRecordingSize.
	 */
	public void UpdateRecordingTime(String timecode, int color) {
		if(mRecordingTimeView == null)
			mRecordingTimeView = (TextView) mActivity.findViewById(ID_RECORDING_TIME);					
		mRecordingTimeView.setText(timecode);
		mRecordingTimeView.setTextColor(mActivity.getResources().getColor(color));
	}
	
	public void UpdateRecordingSize(String size, int color) {
		if(mRecordingSizeView == null)
			mRecordingSizeView = (TextView) mActivity.findViewById(ID_RECORDING_SIZE);			
		mRecordingSizeView.setText(size);
		mRecordingSizeView.setTextColor(mActivity.getResources().getColor(color));
	}
	
	/**
	 * bgShow is a View visibility constant, and bgAlternativ is a background resource id.
	 */
	public void UpdateRecordingMmsIcon(int bgShow, int bgAlternativ) {
		if(mRecordingMmsIcon == null)
			mRecordingMmsIcon = (ImageView) mActivity.findViewById(ID_RECORDING_MMS_ICON);					
		mRecordingMmsIcon.setVisibility(bgShow);	
		mRecordingMmsIcon.setBackgroundResource(bgAlternativ);
	}

	// Color extract control bar
	public void _ColorExtCtlInit() {
		// With color extraction on, the bar is initialised, rotated to the stored orientation,
		// shown and wired. With it off, the bar is hidden and unwired.
		if(!Util.checkNull(ObjColorExtractCtlBar)) {
			if(((Camera)mActivity).IsColorExtStatus()) {	// color extract on
				((ColorExtractContainer) mObjMap.get(OBJECT_COLOR_EXTRACT_CONTAINER)).InitializeColorExtract();
				((ColorExtractContainer) mObjMap.get(OBJECT_COLOR_EXTRACT_CONTAINER)).SetOrientation(iOrientation);
				_SetLayoutVisible(OBJECT_COLOR_EXTRACT_CONTAINER, View.VISIBLE);
				_SetListenerClickAble(OBJECT_COLOR_EXTRACT_CONTAINER, true);
			}
			else {
				_SetLayoutVisible(OBJECT_COLOR_EXTRACT_CONTAINER, View.INVISIBLE);
				_SetListenerClickAble(OBJECT_COLOR_EXTRACT_CONTAINER, false);
			}
		}
	}		
	private void _ColorExtContainerSetOrientation(int orientation) {
		if(!Util.checkNull(ObjColorExtractCtlBar))
			((ColorExtractContainer) mObjMap.get(OBJECT_COLOR_EXTRACT_CONTAINER)).SetOrientation(orientation);
	}			
	private boolean _ColorExtPopupIsActive() {
		boolean ret = false;
		if(!Util.checkNull(ObjColorExtractCtlBar))
			ret = ((ColorExtractContainer) mObjMap.get(OBJECT_COLOR_EXTRACT_CONTAINER)).IsSubPopupActive();		

		return ret;
	}	
	private void _ColorExtClosePopup() {
		if(!Util.checkNull(ObjColorExtractCtlBar))
			((ColorExtractContainer) mObjMap.get(OBJECT_COLOR_EXTRACT_CONTAINER))._CloseSubPopup();
	}
  
    //------------------------------------------------------------------------------------
    // Override Method
    
    /////////////////////////////////////////////////////////////
    //                 Color extract control                   //
    /////////////////////////////////////////////////////////////
    @Override
    public void SetColorExtractionUpdateMode(String colorExtractionMode) {
    	// A non-null Obj field is taken to mean that mObjMap already holds the container under key
    	// 28. If the bar is not there yet, the runnable is posted again after 100 ms. The handler
    	// is created with the object, so this branch always posts.
    	if(!Util.checkNull(ObjColorExtractCtlBar)) {
    		// The mode is applied only while color extraction is on. Otherwise the call is dropped
    		// without a retry.
    		if(((Camera)mActivity).IsColorExtStatus()) {
    			((ColorExtractContainer)mObjMap.get(OBJECT_COLOR_EXTRACT_CONTAINER)).setColorExtractionMode(colorExtractionMode);
    			((ColorExtractContainer)mObjMap.get(OBJECT_COLOR_EXTRACT_CONTAINER)).updateParmColorExtraction();
    		}
    	} else {
    		// control bar not ready yet, retry later
    		if(mColorExtractCtlHandler != null) {
    			mColorExtractCtlHandler.postDelayed(mObjColorExtractCtlRunnable, 100);
    		}
    	}
    }
    
    @Override
    public void SetColorExtractionParameters() {
    	// Casts the map entry without testing ObjColorExtractCtlBar, so touch mode must be active
    	// only while the bar exists in the map.
    	if(((Camera)mActivity).IsColorExtStatus() && ((Camera)mActivity).IsColorExtTouchMode()) {
    		((ColorExtractContainer)mObjMap.get(OBJECT_COLOR_EXTRACT_CONTAINER)).setColorExtractionFocus();
    	}
    }
    
    @Override
    public void SetColorExtractionChangeNotify(int value) {}
    
    @Override
    public void SetUpdateParameterCE() {
    	iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_COLOR_EXTRACT);
    }    
    
    /**
     * The face effect container is initialised, shown, rotated and wired only in module index 11,
     * and hidden and unwired in every other module.
     */
    protected void _FaceDistortCtlInit() {
    	if(!Util.checkNull(ObjFaceDistortCtlBar)) {
    		int currModuleIndex = ((Camera)mActivity).GetCurrentModuleIndex();
    		if(currModuleIndex == 11) {
    			((FaceDistortContainer)mObjMap.get(OBJECT_FACE_EFFECT_CONTAINER)).InitializeFaceDistort();
    			((FaceDistortContainer)mObjMap.get(OBJECT_FACE_EFFECT_CONTAINER)).SetVisibility(View.VISIBLE);
    			((FaceDistortContainer)mObjMap.get(OBJECT_FACE_EFFECT_CONTAINER)).SetOrientation(iOrientation);
    			_SetListenerClickAble(OBJECT_FACE_EFFECT_CONTAINER, true);
    		} else {
    			((FaceDistortContainer)mObjMap.get(OBJECT_FACE_EFFECT_CONTAINER)).SetVisibility(View.INVISIBLE);
    			_SetListenerClickAble(OBJECT_FACE_EFFECT_CONTAINER, false);
    		}
    	}
    }
    
    /////////////////////////////////////////////////////////////
    //                     Beauty control                      // 
    ///////////////////////////////////////////////////////////// 
    
    protected void _BeautyCtlInit(){
    	// The beauty container is shown and wired only in module index 7, and hidden and unwired
    	// otherwise.
    	if (Util.checkNull(ObjBeautyControl) == false) {
    		int currModuleIndex = ((Camera)mActivity).GetCurrentModuleIndex();
    		if(currModuleIndex == 7) {
    			((BeautyContainer)mObjMap.get(OBJECT_BEAUTY_CONTAINER)).SetVisibility(View.VISIBLE);
	    		_SetListenerClickAble(OBJECT_BEAUTY_CONTAINER, true);
    		} else {
    			((BeautyContainer)mObjMap.get(OBJECT_BEAUTY_CONTAINER)).SetVisibility(View.INVISIBLE);
	    		_SetListenerClickAble(OBJECT_BEAUTY_CONTAINER, false);
    		}
	    }
    }
    
    /**
     * Pushes the stored smoothing level back into the beauty control after recording.
     */
    @Override
    public void SetIsBeautyAfterRecord(){
    	int beautyProgressLevel = 0;
    	beautyProgressLevel = mAppData.getBeautySmoothinglevel();
    	
    	if (Util.checkNull(ObjBeautyControl) == false) {
    		((BeautyContainer)mObjMap.get(OBJECT_BEAUTY_CONTAINER)).SetControlBeautyIndexAfterRecord(beautyProgressLevel);
    	}
    }
    
    /////////////////////////////////////////////////////////////
    //                 Dual camera control                     //
    /////////////////////////////////////////////////////////////
    
    protected void _DualCameraCtlInit() {
    	// In module index 13, the dual frames are built, prepared for the upper frame flag, shown,
    	// rotated and wired, and the dual specific orientation is applied last. Other modules hide
    	// and unwire the container.
    	if(!Util.checkNull(ObjDualCtlBar)) {
    		int currModuleIndex = ((Camera)mActivity).GetCurrentModuleIndex();
    		if(currModuleIndex == 13) {
    			boolean mUpperOnOff;
    			mUpperOnOff = mAppData.getDualUpperOnOff();
    			((DualContainer)mObjMap.get(OBJECT_DUAL_CONTAINER)).InitializeDualFrames();
    			((DualContainer)mObjMap.get(OBJECT_DUAL_CONTAINER)).ReadyDualCondition(mUpperOnOff);
    			((DualContainer)mObjMap.get(OBJECT_DUAL_CONTAINER)).SetVisibility(View.VISIBLE);
    			((DualContainer)mObjMap.get(OBJECT_DUAL_CONTAINER)).SetOrientation(iOrientation);
    			_SetListenerClickAble(OBJECT_DUAL_CONTAINER, true);
    			
    			((DualContainer)mObjMap.get(OBJECT_DUAL_CONTAINER)).SetOrientationForDualCamera(iOrientation);
    		} else {
    			((DualContainer)mObjMap.get(OBJECT_DUAL_CONTAINER)).SetVisibility(View.INVISIBLE);
    			_SetListenerClickAble(OBJECT_DUAL_CONTAINER, false);
    		}
    	}
    }
    
    /**
     * This and _StopDualContainer act only in module index 13.
     */
    protected void _SetDualCameraFloatingViewActive(boolean setActive) {
    	if(Util.checkNull(ObjDualCtlBar) == false) {
	    	int currModuleIndex = ((Camera)mActivity).GetCurrentModuleIndex();
	    	if(currModuleIndex == 13) {
	    		((DualContainer)mObjMap.get(OBJECT_DUAL_CONTAINER)).setbIsFloatingViewActive(setActive);
	    	}
    	}
    }
    
    protected void _StopDualContainer() {
    	if(Util.checkNull(ObjDualCtlBar) == false) {
	    	int currModuleIndex = ((Camera)mActivity).GetCurrentModuleIndex();
	    	if(currModuleIndex == 13) {
	    		((DualContainer)mObjMap.get(OBJECT_DUAL_CONTAINER)).stopDualContainer();
	    	}
    	}
    }


    /////////////////////////////////////////////////////////////
    //                 TextMode control                        //
    /////////////////////////////////////////////////////////////
    
    protected void _TextModeCtlInit() {
        	// The text container is initialised, shown and wired only in module index 8.
        	if (Util.checkNull(ObjTextContainer) == false) {
        		int currModuleIndex = ((Camera)mActivity).GetCurrentModuleIndex();
        		if(currModuleIndex == 8) {
        			((TextContainer)mObjMap.get(OBJECT_TEXT_CONTAINER)).InitializTextContainer();
        			((TextContainer)mObjMap.get(OBJECT_TEXT_CONTAINER)).SetVisibility(View.VISIBLE);
        			_SetListenerClickAble(OBJECT_TEXT_CONTAINER, true);
        		} else {
        			((TextContainer)mObjMap.get(OBJECT_TEXT_CONTAINER)).SetVisibility(View.INVISIBLE);
        			_SetListenerClickAble(OBJECT_TEXT_CONTAINER, false);
        		}
        	}
    }
      /////////////////////////////////////////////////////////////
     //                 AsmMode control                         //
    /////////////////////////////////////////////////////////////
    
    protected void _AsmModeCtlInit() {
        	// The ASM container is initialised, shown and wired only in module index 1.
        	if (Util.checkNull(ObjAsmContainer) == false) {
        		int currModuleIndex = ((Camera)mActivity).GetCurrentModuleIndex();
        		if(currModuleIndex == 1) {
        			((AsmContainer)mObjMap.get(OBJECT_ASM_CONTAINER)).InitializeAsmContainer();
        			((AsmContainer)mObjMap.get(OBJECT_ASM_CONTAINER)).SetVisibility(View.VISIBLE);
        			_SetListenerClickAble(OBJECT_ASM_CONTAINER, true);
        		} else {
        			((AsmContainer)mObjMap.get(OBJECT_ASM_CONTAINER)).SetVisibility(View.INVISIBLE);
        			_SetListenerClickAble(OBJECT_ASM_CONTAINER, false);
        		}
        	}
    }
    
    private void _AsmContainerSetOrientation(int orientation) {
    	if (Util.checkNull(ObjAsmContainer) == false) {
    		((AsmContainer)mObjMap.get(OBJECT_ASM_CONTAINER)).SetOrientation(orientation);
    	}
    }
    
    private boolean _AsmPopupIsActive() {
    	boolean handle = false;
    	
    	if (!Util.checkNull(ObjAsmContainer)) {
    		handle = ((AsmContainer)mObjMap.get(OBJECT_ASM_CONTAINER)).IsSubPopupActive();
    	}
    	
    	return handle;
    }
    
    private void _AsmClosePopup() {
    	if (Util.checkNull(ObjAsmContainer) == false) {
    		((AsmContainer)mObjMap.get(OBJECT_ASM_CONTAINER))._CloseSubPopup();
    	}
    }
    
    
    /////////////////////////////////////////////////////////////
    //                 TimelapseMode control                   //
    /////////////////////////////////////////////////////////////
    protected void _TimeLapseModeCtlInit() {
    	// Shows the timelapse container only when the preference exists, the container is present,
    	// the module index is 10 and the activity is in timelapse mode. Otherwise a present
    	// container is hidden and unwired.
    	ListPreference TimeLapseMode = mAppData.GetPreferenceGroup().FindPreference("pref_mode_video_timelapse");
    	if (TimeLapseMode != null && Util.checkNull(ObjTimelapseContainer) == false
    			&& ((Camera)mActivity).GetCurrentModuleIndex() == 10 && ((Camera)mActivity).IsTimelapseMode()) {
    		((TimelapseContainer)mObjMap.get(OBJECT_TIMELAPSE_CONTAINER)).InitializTimelapseContainer();
    		((TimelapseContainer)mObjMap.get(OBJECT_TIMELAPSE_CONTAINER)).SetVisibility(View.VISIBLE);
    		_SetListenerClickAble(OBJECT_TIMELAPSE_CONTAINER, true);
    	} else if (Util.checkNull(ObjTimelapseContainer) == false) {
    		((TimelapseContainer)mObjMap.get(OBJECT_TIMELAPSE_CONTAINER)).SetVisibility(View.INVISIBLE);
    		_SetListenerClickAble(OBJECT_TIMELAPSE_CONTAINER, false);
    	}
    }
    

    /////////////////////////////////////////////////////////////
    //                 SlowMotionMode control                  //
    ///////////////////////////////////////////////////////////// 
    protected void _SlowMotionModeCtlInit() {
    	// Same rule as timelapse, but for the slow motion preference and IsSlowmotionMode.
    	ListPreference SlowMotionMode = mAppData.GetPreferenceGroup().FindPreference("pref_mode_video_slowmotion");
    	if (SlowMotionMode != null && Util.checkNull(ObjSlowMotionContainer) == false
    			&& ((Camera)mActivity).GetCurrentModuleIndex() == 10 && ((Camera)mActivity).IsSlowmotionMode()) {
    		((SlowMotionContainer)mObjMap.get(OBJECT_SLOWMOTION_CONTAINER)).InitializSlowmotionContainer();
    		((SlowMotionContainer)mObjMap.get(OBJECT_SLOWMOTION_CONTAINER)).SetVisibility(View.VISIBLE);
    		_SetListenerClickAble(OBJECT_SLOWMOTION_CONTAINER, true);
    	} else if (Util.checkNull(ObjSlowMotionContainer) == false) {
    		((SlowMotionContainer)mObjMap.get(OBJECT_SLOWMOTION_CONTAINER)).SetVisibility(View.INVISIBLE);
    		_SetListenerClickAble(OBJECT_SLOWMOTION_CONTAINER, false);
    	}
    }
       
    /////////////////////////////////////////////////////////////
    //                          NfcHelp                        //
    /////////////////////////////////////////////////////////////    
	public void _NfcHelpLayoutInit() {
    	// Adds the help layout to the rotate control without a null check. It then hides the
    	// layout while the WFD remote transfer service runs and shows it otherwise.
    	mRotateControl.addObject(((RotateLayout)mObjMap.get(OBJECT_REMOTE_NFC_HELP)));
        
    	if(((Camera)mActivity).CheckServiceRunning("com.almero.app.vegacamera.remoteshot.wfd.RemoteTransferServiceWFD")) {
    		_SetLayoutVisible(OBJECT_REMOTE_NFC_HELP, View.INVISIBLE);
    	} else {
    		_SetLayoutVisible(OBJECT_REMOTE_NFC_HELP, View.VISIBLE);
    	}	
    }
    
    // Set the grid layout parameter
	protected void _GridLayoutParam() {
		// Screen width and height are taken as the longer and shorter device sides, so the result
		// is in landscape terms whatever the current orientation.
		double _PreviewWidth = mAppData.GetParam().getPreviewSize().width;
		double _PreviewHeight = mAppData.GetParam().getPreviewSize().height;
		double _ScreenWidth = Math.max(Util.GetDeviceWidth(mActivity), Util.GetDeviceHeight(mActivity));
		double _ScreenHeight = Math.min(Util.GetDeviceWidth(mActivity), Util.GetDeviceHeight(mActivity));
		double _WidthScale = _ScreenWidth / _PreviewWidth;
		double _HeightScale = _ScreenHeight / _PreviewHeight;
		// Example: a 640x480 preview on a 2560x1440 screen gives scales 4.0 and 3.0, so the factor
		// is 3.0 and the grid is 1920x1440. A 320x240 preview on 1920x1080 gives 6.0 and 4.5,
		// which the cap cuts to 4.0, for 1280x960.
		double _ScaleFactor = Math.min(_WidthScale, _HeightScale); // fit the preview inside the screen
		double _CurrentScaleFactor = Math.min(_ScaleFactor, 4.0f); // maximum scale factor: 4.0f
		int _TargetWidth = (int)(_PreviewWidth * _CurrentScaleFactor); // scaled preview width
		int _TargetHeight = (int)(_PreviewHeight * _CurrentScaleFactor); // scaled preview height
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_TargetWidth, _TargetHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		((View)mObjMap.get(LAYOUT_GRID)).setLayoutParams(params);
	}
	
	/**
	 * "off" hides the grid. "type1" and "type2" size it to the preview and set their drawable
	 * before showing it. Any other value leaves the grid as it is.
	 */
	public void _GridLayoutInit() {
		String GridType = mAppData.GetComboPref().getString("pref_setting_grid", mActivity.getString(R.string.pref_setting_grid_default));
		if(GridType.equals("off")) {
			_SetLayoutVisible(LAYOUT_GRID, View.INVISIBLE);
		} else if(GridType.equals("type1")) {
			_GridLayoutParam();
			((View)mObjMap.get(LAYOUT_GRID)).setBackgroundResource(R.drawable.camera_grid_01);
			_SetLayoutVisible(LAYOUT_GRID, View.VISIBLE);
		} else if(GridType.equals("type2")) {
			_GridLayoutParam();
			((View)mObjMap.get(LAYOUT_GRID)).setBackgroundResource(R.drawable.camera_grid_02);
			_SetLayoutVisible(LAYOUT_GRID, View.VISIBLE);
		}
	}
	
    /////////////////////////////////////////////////////////////
    //                    RotateControl                        //
    /////////////////////////////////////////////////////////////
	
	public RotateControl GetRotateControlInstance() {
		return mRotateControl;
	}
	
    private void _RotateControlSetDegree(int degree) {    	
    	if (Util.checkNull(mRotateControl) == false) {
    		mRotateControl.setDegree(degree);
    	}
    }

    /////////////////////////////////////////////////////////////
    //                    Voice recog                          //
    /////////////////////////////////////////////////////////////  
    private void _NoteDialogSetOrientation(int orientation) {
        // Rotates the voice note dialog. The entry must be a LocalVoiceRecognizer for these casts.
        if (Util.checkNull(ObjVoiceRecog) == false) {
        	((LocalVoiceRecognizer)mObjMap.get(OBJECT_VOICE_RECOGNITION)).setOrientation(orientation);
        	((LocalVoiceRecognizer)mObjMap.get(OBJECT_VOICE_RECOGNITION)).RotateNoteDialog();
        }
    }    
    
    /////////////////////////////////////////////////////////////
    //                Interface for Camera                     //
    /////////////////////////////////////////////////////////////
    public boolean _IsVTouchEnabled()
    {
    	// False without a back touch container; otherwise the result of IsAvailableVCapture.
    	boolean handle;
    	handle = false;
    	CameraLog.d("LayoutControl", "_IsVTouchEnabled ");
    	if(Util.checkNull(ObjBackTouch) == false) {
    		CameraLog.d("LayoutControl", "_IsVTouchEnabled checkNull");
    		handle = ((BackTouchContainer)mObjMap.get(OBJECT_BACK_TOUCH)).IsAvailableVCapture();
    	}
    	return handle;
    }

    /////////////////////////////////////////////////////////////
    //                     Initialize                          //
    /////////////////////////////////////////////////////////////

    /**
     * LayoutControl initialize
     */
    protected void _LayoutControlInit() {
        // Casts the activity to the operator interface. An activity that does not implement it
        // throws ClassCastException here.
        SetOperator((ICameraOperator.Operator)mActivity);
    }    
    
    /**
     * Stores AppData and the operator interface and creates the map only if it is missing, so an
     * Init after Stop reuses the emptied map. It must run before Start and before any handler that
     * reads mAppData or iOperInterface.
     */
    @Override
    public void Init(AppData objAppData, IOperInterface iOpeirface) {
    	mAppData = objAppData;
    	iOperInterface = iOpeirface;
    	if(Util.checkNull(mObjMap)) {
    		mObjMap = new HashMap<Integer, Object>();
    	}
    	_CreateInstance();
    	_LayoutControlInit();
    }

    /////////////////////////////////////////////////////////////
    //               		 Start                             //
    /////////////////////////////////////////////////////////////
    
    protected int _LayoutArray() {
    	// -1 means no layout array. _IncludeLayout then logs an error and inflates nothing.
    	return -1;
    }
    
    /**
     * Looks up module_layout once and inflates the resource into it as an attached child.
     */
    private void _InflateLayout(int id) {
    	if(mModuleRootView == null) {
    		mModuleRootView = mActivity.findViewById(R.id.module_layout);
    	}
    	mActivity.getLayoutInflater().inflate(id, (ViewGroup) mModuleRootView);
    }
    
    /**
     * Inflates each resource in the array only while no root view is cached. _InflateLayout caches
     * the root on the first inflate, so repeated Start calls do not inflate twice until the root
     * is cleared.
     */
    private void _IncludeLayout() {
    	if(Util.checkNull(mModuleRootView)) {
    		if(_LayoutArray() == -1) {
    			CameraLog.e("LayoutControl", "[LayoutControl] must be set layout array");
    		} else {
    			TypedArray ta = mActivity.getResources().obtainTypedArray(_LayoutArray());
    			for(int i = 0; i < ta.length(); i++) {
    				_InflateLayout(ta.getResourceId(i, 0));
    			}
    			// A TypedArray has to be recycled once it is no longer used.
    			ta.recycle();
    		}
    	}
    }
    
    protected void _LayoutObjInit() {
    }    
    
    protected void _LayoutControlStart() {}
    
    protected void _InitLayout() {}
    
    /**
     * Runs in this order: rotate control, layout inflation, the subclass object and start-up
     * hooks, menu sounds, then removal of every listener before _InitLayout. Listeners set inside
     * _LayoutObjInit or _LayoutControlStart are therefore removed, so wiring belongs in
     * _InitLayout or later.
     */
    @Override
    public void Start() {
    	_RotateControlInit();
    	_IncludeLayout();
        _LayoutObjInit();
        _LayoutControlStart(); 
        _MenuContainerEnableButtonSound();
        _ClearListenerClickAble();
        _InitLayout();
    }
    

    /////////////////////////////////////////////////////////////
    //                  		 Stop                           //
    /////////////////////////////////////////////////////////////
    protected void _StopLayout() {};
    
    protected void _LayoutObjFree() {};
    
    @Override
    public void Stop() {
    	// The steps run in this order and mObjMap is cleared last, because the earlier release
    	// steps may still look up containers in it. The map object is kept, so Init can reuse it
    	// after Stop. Only Release sets it to null.
    	_StopLayout();
    	_ClearListenerClickAble();
    	_ClearLayoutAll();
    	_MenuContainerClear();
    	_MenuContainerRelease();
    	_LayoutControlRelease();
    	_LayoutObjFree();
    	_RotateControlRelease();    	
    	mObjMap.clear();
    }
    
    /**
     * Frees the tips, dialogs and rotate control, then drops the map and the operator. Any later
     * call that reaches the map throws until Init creates a new map.
     */
    @Override
    public void Release() {
    	_ReleaseInstance();
    	mObjMap = null;
    	SetOperator(null);
    }

    /////////////////////////////////////////////////////////////
    //              		  Life Cycle                        //
    /////////////////////////////////////////////////////////////
    protected boolean _ActOnBackPressed() {
    	// Back press priority: close the sub depth, or else close the whole menu, or else cancel a
    	// running timer. Returns false when none of these applied.
    	boolean handle = false;
    	if(IsMenuContainerSubDepthAct()) {
    		_MenuContainerCloseSubDepth();
    		_MenuContainerActOnBackPressed();
    		handle = true;
    	} else if(IsMenuContainerDepthAct()) {
    		_MenuContainerActOnBackPressed();
    		_MenuContainerCloseAllDepth();
    		handle = true;
    	} else if(mAppData.GetDeviceState() == AppData.TIMER_SHOT_IN_PROGRESS && !Util.checkNull(ObjTimerShot)) {
    		// cancel a running timer shot
    		((TimerShot)mObjMap.get(OBJECT_TIMER_SHOT)).TimerShotCancel();
    		handle = true;
    	} 
    	
    	return handle;
    }
    
    /**
     * Index -1 is passed to the tips to request all of them.
     */
    @Override 
    public void ShowCameraTipsAll() {
    	ShowCameraTips(-1);
    }
    
    @Override 
    public void ShowRemoteTipsAll() {
    	ShowRemoteTips();
    }
    

    /**
     * Inflates the tips stub on first use. ViewStub.setVisibility(VISIBLE) replaces the stub with
     * its layout, so later lookups of the stub return null and the tree is found by its own id.
     * Nothing happens while the tips are already visible. The orientation manager's compensation,
     * or 0 without a manager, sets the tips' rotation.
     */
    public void ShowCameraTips(final int tipIndex) {// Lazy Inflate - camera tip
        if (IsCameraTipsVisible() == false) {
            if((ViewStub) mActivity.findViewById(R.id.camera_tips_stub) != null) {
            	((ViewStub) mActivity.findViewById(R.id.camera_tips_stub)).setVisibility(View.VISIBLE);
            }

            if(mCameraTips == null) {
               mCameraTips = (CameraTips) mActivity.findViewById(R.id.camera_tips_tree);
            }
            mCameraTips.setVisibility(View.VISIBLE);
            
            if (mCameraTips != null) {
                mCameraTips.setListener(this);
                int nOri = 0;
                if (Util.checkNotNull(((Camera)mActivity).getOrientationManager()) != null) {
                    nOri = ((Camera)mActivity).getOrientationManager().getCompensation();
                }
                mCameraTips.show(nOri, tipIndex);
            }
        }
    }

    /**
     * Removes the tips, then creates the geotag prompt when the activity's GPS dialog value is 0.
     * It sets that value to 1 so the prompt is created only once.
     */
    public void _RemoveCameraTips() {
    	
        if (mCameraTips != null) {
            mCameraTips.setListener(null);
            mCameraTips.remove();
        }
        
        if (((Camera)mActivity)._GetIsGPSShowDialogFactoryValue() == 0) {
        	_GpsRotateDialogShowWaiting();
        	((Camera)mActivity)._SetIsGPSShowDialogFactoryValue(1);
        }
    }
    
    @Override
    public boolean IsCameraTipsVisible() {
        if ((mCameraTips != null) && (mCameraTips.getVisibility() == View.VISIBLE)) {
            return true;
        }
        return false;
    }
    
    private void _CameraTipsSetOrientation(int orientation) {
        if (IsCameraTipsVisible()) {
            mCameraTips.setOrientation(orientation);
        }
    }

    /**
     * Callback from the tips themselves. It detaches the listener and runs the same one-time
     * geotag prompt step as _RemoveCameraTips.
     */
    @Override
    public void OnCameraTipRemove() {
        if (mCameraTips != null) {
            mCameraTips.setListener(null);
        }
        if (((Camera)mActivity)._GetIsGPSShowDialogFactoryValue() == 0) {
        	_GpsRotateDialogShowWaiting();
            ((Camera)mActivity)._SetIsGPSShowDialogFactoryValue(1);
        }
    }
    
    
    /**
     * Works like ShowCameraTips for the remote tips stub, without a tip index.
     */
    public void ShowRemoteTips() {// Lazy Inflate - remote tip
        if (IsRemoteTipsVisible() == false) {
            if((ViewStub) mActivity.findViewById(R.id.remote_tips_stub) != null) {
            	((ViewStub) mActivity.findViewById(R.id.remote_tips_stub)).setVisibility(View.VISIBLE);
            }

            if(mRemoteTips == null) {
               mRemoteTips = (RemoteTips) mActivity.findViewById(R.id.remote_tips_tree);
            }
            mRemoteTips.setVisibility(View.VISIBLE);
            
            if (mRemoteTips != null) {
            	mRemoteTips.setListener(this);
                int nOri = 0;
                if (Util.checkNotNull(((Camera)mActivity).getOrientationManager()) != null) {
                    nOri = ((Camera)mActivity).getOrientationManager().getCompensation();
                }
                mRemoteTips.show(nOri);
            }
        }
    }


    public void _RemoveRemoteTips() {
    	
        if (mRemoteTips != null) {
        	mRemoteTips.setListener(null);
        	mRemoteTips.remove();
        }
        
        if (((Camera)mActivity)._GetIsGPSShowDialogFactoryValue() == 0) {
        	_GpsRotateDialogShowWaiting();
        	((Camera)mActivity)._SetIsGPSShowDialogFactoryValue(1);
        }
    }
	
	@Override
    public boolean IsRemoteTipsVisible() {
        if ((mRemoteTips != null) && (mRemoteTips.getVisibility() == View.VISIBLE)) {
            return true;
        }
        return false;
    }
    
    private void _RemoteTipsSetOrientation(int orientation) {
        if (IsRemoteTipsVisible()) {
        	mRemoteTips.setOrientation(orientation);
        }
    }

    @Override
    public void OnRemoteTipRemove() {
        if (mRemoteTips != null) {
        	mRemoteTips.setListener(null);
        }
        if (((Camera)mActivity)._GetIsGPSShowDialogFactoryValue() == 0) {
        	_GpsRotateDialogShowWaiting();
            ((Camera)mActivity)._SetIsGPSShowDialogFactoryValue(1);
        }
    }
	
    /**
     * Checks in order: camera tips, remote tips, GPS dialog, storage dialog, then menus and the
     * timer. Returns true when one of them took the press.
     */
    @Override
    public boolean OnBackPressed() {
    	boolean handle = true;
        if (IsCameraTipsVisible()) {
        	CameraLog.d("LayoutControl", "OnBackPressed tips visible");
            mCameraTips.OnBackPressed();
        } else if (IsRemoteTipsVisible()) {
        	CameraLog.d("LayoutControl", "OnBackPressed tips visible");
        	mRemoteTips.OnBackPressed();
        } else if (Util.checkNull(mGpsRotateAlertDialog) == false && mGpsRotateAlertDialog.isShowDialog()) {
            mGpsRotateAlertDialog.dismissDialog();
        } else if (Util.checkNull(mExternalStorageDialog) == false && mExternalStorageDialog.isShowDialog()) {
        	mExternalStorageDialog.dismissDialog();
        } else if (_ActOnBackPressed() == false) {
        	handle = false;
        }
        return handle;
    }
    
    /**
     * The volume key long press unwires the main shutter while the key drives continuous shooting,
     * and the key's release wires it again.
     */
    public void OnKeyEventShutterEnabled(boolean setEnabled) {
    	_SetListenerClickAble(BUTTON_MAIN_SHUTTER, setEnabled);
    }
	
	// === Common ===
        @Override
	public boolean OnKeyDown(int keyCode, KeyEvent event) {
		// Returns true for both volume keys and the eight media keys, whatever path is taken, and
		// false for every other key. A volume key shoots or zooms here only on a long press or a
		// zoom setting; a single shot waits for the key's release.
		boolean bIsPossibleDown = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!IsMenuContainerSubDepthAct() && !IsMenuContainerDepthAct()) {
                    // _IsShutterButtonEnabled is true when the main shutter exists but is
                    // disabled, which happens during a capture, and the key is then swallowed.
                    if (_IsShutterButtonEnabled()) {
                        bIsPossibleDown = true;
                        break;
                    }
					
					// - The key is ignored while the camera is busy
					// - or while tips are shown.
                    if ((mAppData.GetDeviceState() != AppData.SNAPSHOT_IN_PROGRESS)
                    		&& !IsCameraTipsVisible()
                    		&& !IsRemoteTipsVisible()
                    		&& (mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS)
                    		&& (mAppData.GetDeviceState() != AppData.TIMER_SHOT_IN_PROGRESS)
                    		&& !mAppData.IsShutterTimerActionStarted()
                    		&& (mAppData.GetDeviceState() != AppData.BURST_IN_PROGRESS)
                    		&& !bIsGoingToQuickView
                    		&& !mAppData.isBurstState()) {
                    } else {
                        bIsPossibleDown = true;
                        break;
                    }

                    if (_IsExternalStorageEnabled()) {
                        bIsPossibleDown = true;
                        break;
                    }

                    // Volume key setting -1 (unsupported) or 0 (capture) makes volume up a
                    // shutter, and 1 makes it zoom in. A long press that is not yet tracked starts
                    // continuous shooting.
                    if (IsVolumeKeyWhat() == -1 || IsVolumeKeyWhat() == 0) {
                        if (event.isLongPress() && !event.isTracking()) {
                    		// No continuous shot while a headset is plugged in.
                    		if (mAppData.isHeadsetPlugged()) {
                        	    bIsPossibleDown = true;
                            	break;
                    		}
                            // Uses the same intent and front camera rules as long press wiring in
                            // _SetListenerClickAble, so the key starts continuous shooting only
                            // where the on-screen long press would.
                            if (Util.GetCaptureIntent(mActivity) != AppData.INTENT_IMAGE_CAPTURE &&
								Util.GetCaptureIntent(mActivity) != AppData.INTENT_ATTACH_CONTENTS_CAMERA &&
								Util.GetCaptureIntent(mActivity) != AppData.INTENT_GET_CONTENTS_IMAGE &&
                                Util.GetCaptureIntent(mActivity) != AppData.INTENT_GET_CONTENTS_ALL &&
								(CameraSettings.GetCameraId() != 1 || !mAppData.GetComboPref().getString("pref_setting_continuous_shot", "off").equals("off"))) {
                                OnKeyEventShutterEnabled(false);
                                // - Start continuous shot if KEY long press
                                OnShutterButtonLongPressed(true);
                                
                                // startTracking lets the release arrive as part of a tracked
                                // press. bIsLongkeyTracking tells OnKeyUp to end continuous
                                // shooting instead of shooting once.
                                event.startTracking();
                                bIsLongkeyTracking = true;
                                bIsPossibleDown = true;
                                break;
                            } else {
                                bIsPossibleDown = true;
                                break;
                            }
                        } else {
                            bIsPossibleDown = true;
                            break;
                        }
                    } else if (IsVolumeKeyWhat() == 1) {
                        // - Zoom key is ignored in this device state
                        if (mAppData.GetDeviceState() == AppData.SNAPSHOT_IN_PROGRESS) {
                            bIsPossibleDown = true;
                            break;
                        }
                        SetChangeZoomInKeyOper();
                    }
                }
                bIsPossibleDown = true;
                break;
                
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!IsMenuContainerSubDepthAct() && !IsMenuContainerDepthAct()) {
                    if (_IsShutterButtonEnabled()) {
                        bIsPossibleDown = true;
                        break;
                    }

		    // Volume down is swallowed while multi effect is on and the multi record state is 7.
		    if(((Camera)mActivity).IsMultiEffect() == true &&
		       mAppData.GetMultiRecordState() == 7 ) {
                        bIsPossibleDown = true;
			break;
		    }
		    
                    if (_IsExternalStorageEnabled()) {
                        bIsPossibleDown = true;
                        break;
                    }

                    if ((mAppData.GetDeviceState() != AppData.SNAPSHOT_IN_PROGRESS)
                            && !IsCameraTipsVisible()
                            && !IsRemoteTipsVisible()
                    		&& (mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS)
                    		&& (mAppData.GetDeviceState() != AppData.TIMER_SHOT_IN_PROGRESS)
                    		&& !mAppData.IsShutterTimerActionStarted()
                    		&& (mAppData.GetDeviceState() != AppData.BURST_IN_PROGRESS)
                    		&& !bIsGoingToQuickView
                    		&& !mAppData.isBurstState()) {
                    } else {
                        bIsPossibleDown = true;
                        break;
                    }

                    // On key down, volume down starts continuous shooting only when the setting is
                    // unsupported (-1). With 0, key down does nothing and the release starts
                    // video.
                    if (IsVolumeKeyWhat() == -1) {
                        if (event.isLongPress() && !event.isTracking()) {
                    		// No continuous shot while a headset is plugged in.
                    		if (mAppData.isHeadsetPlugged()) {
                    			bIsPossibleDown = true;
                    			break;
                    		}
							
                            // For volume down, only the image capture and attach camera intents
                            // are excluded.
                            if (Util.GetCaptureIntent(mActivity) != AppData.INTENT_IMAGE_CAPTURE &&
								Util.GetCaptureIntent(mActivity) != AppData.INTENT_ATTACH_CONTENTS_CAMERA &&
								(CameraSettings.GetCameraId() != 1 || !mAppData.GetComboPref().getString("pref_setting_continuous_shot", "off").equals("off"))) {
                                OnKeyEventShutterEnabled(false);
                                // - Start continuous shot if KEY long press
                                OnShutterButtonLongPressed(true);
								
                                event.startTracking();
                                bIsLongkeyTracking = true;
                                bIsPossibleDown = true;
                                break;
                            } else {
                                bIsPossibleDown = true;
                                break;
                            }								
                        }
                    } else if (IsVolumeKeyWhat() == 1) {
                        // - Zoom key is ignored in this device state
                        if (mAppData.GetDeviceState() == AppData.SNAPSHOT_IN_PROGRESS) {
                            bIsPossibleDown = true;
                            break;
                        }
                        SetChangeZoomOutKeyOper();
                    }
                } bIsPossibleDown = true;
                break;

            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                CameraLog.d("LayoutControl", "[OnKeyDown] skip music play key during Camera");
                bIsPossibleDown = true;
                break;

            default:
                break;
            }
        return bIsPossibleDown;
	}
	
	/**
	 * True when a photo shutter exists and the main button is disabled, and the key handlers treat
	 * that as busy. The map is read before the Obj check, so the map must exist.
	 */
	protected boolean _IsShutterButtonEnabled() {
        ShutterButton iShutterButton = (ShutterButton)mObjMap.get(BUTTON_MAIN_SHUTTER);
        if (!Util.checkNull(ObjPhotoShutter) && !iShutterButton.isEnabled()) {
            return true;
        }
        return false;
	}

	/**
	 * True while the external storage dialog shows, and the keys are swallowed during that time.
	 */
	protected boolean _IsExternalStorageEnabled() {
	    if (!Util.checkNull(mExternalStorageDialog) && mExternalStorageDialog.isShowDialog()) {
            return true;
	    }
	    return false;
    }

        @Override
	public boolean OnKeyUp(int keyCode, KeyEvent event) {
		// Returns true for DPAD center, key code 255, both volume keys and the media keys, and
		// false for every other key.
		boolean bIsPossibleUP = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // DPAD center acts as a V touch key only in secure camera, where it falls through
                // to the 255 case. Otherwise it is swallowed.
                if (!Util.getSecureCamera()) {
                    bIsPossibleUP = true;
                    break;
                }
                // falls through
            case 255:
                // The key is swallowed without a capture when a photo shutter exists but is
                // disabled, or while tips show.
                if (!(Util.checkNull(ObjPhotoShutter) || ((ShutterButton)mObjMap.get(BUTTON_MAIN_SHUTTER)).isEnabled())
                 || IsCameraTipsVisible()
                 || IsRemoteTipsVisible()) {
                    bIsPossibleUP = true;
                    break;
                }

                // A repeat count of 0 skips auto-repeats, so holding the key takes one picture.
                if (event.getRepeatCount() == 0 && _IsVTouchEnabled() && IsAvailableInteractionFuction()) {
                    _ShowVTouchToast();
                    _SharedCaptureOper();
                }
                bIsPossibleUP = true;
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!IsMenuContainerSubDepthAct() && !IsMenuContainerDepthAct()) {
                    if (_IsShutterButtonEnabled()) {
                    	bIsPossibleUP = true;
                        break;
                    }
					
					// - The key is ignored while the camera is busy
					// - or while tips are shown.
                    if (((mAppData.GetDeviceState() == AppData.SNAPSHOT_IN_PROGRESS) && !((Camera)mActivity).IsOnBurstShot())
                    		|| IsCameraTipsVisible()
                    		|| (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS)
                    		|| IsRemoteTipsVisible()
                    		|| (mAppData.GetDeviceState() == AppData.TIMER_SHOT_IN_PROGRESS)
                    		|| mAppData.IsShutterTimerActionStarted()
                    		|| bIsGoingToQuickView) {
                    	bIsPossibleUP = true;
                    	break;
                    }

                    if (_IsExternalStorageEnabled()) {
                        bIsPossibleUP = true;
                        break;
                    }

                    if (IsVolumeKeyWhat() == -1 || IsVolumeKeyWhat() == 0) {
                        // A tracked long press ends continuous shooting and wires the shutter
                        // again. A short press shoots once unless burst is active.
                        if (bIsLongkeyTracking) {
                            bIsLongkeyTracking = false;
                            OnKeyEventShutterEnabled(true);
                            // - Stop continuous shot
                            OnShutterButtonLongPressed(false);
                        } else if(!mAppData.isBurstState()) {

                            _ShutterButtonClick();
                        }
                    } else if (IsVolumeKeyWhat() == 1) {
                        // - Zoom key is ignored in this device state
                        if (mAppData.GetDeviceState() == AppData.SNAPSHOT_IN_PROGRESS) {
                            bIsPossibleUP = true;
                            break;
                        }
                        SetChangeZoomInKeyOper();
                    }
                } bIsPossibleUP = true;
                break;
                
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!IsMenuContainerSubDepthAct() && !IsMenuContainerDepthAct()) {
                    if (_IsShutterButtonEnabled()) {
                        bIsPossibleUP = true;
                        break;
                    }

		    if(((Camera)mActivity).IsMultiEffect() == true &&
		       mAppData.GetMultiRecordState() == 7 ) {
                        bIsPossibleUP = true;
			break;
		    }
		    
		    if (_IsExternalStorageEnabled()) {
                        bIsPossibleUP = true;
                        break;
                    }
					
					// - The key is ignored while the camera is busy
					// - or while tips are shown.
                    if (((mAppData.GetDeviceState() == AppData.SNAPSHOT_IN_PROGRESS) && !((Camera)mActivity).IsOnBurstShot())
                    		|| IsCameraTipsVisible()
                    		|| (mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS)
                    		|| IsRemoteTipsVisible()
                    		|| (mAppData.GetDeviceState() == AppData.TIMER_SHOT_IN_PROGRESS)
                    		|| mAppData.IsShutterTimerActionStarted()
                    		|| bIsGoingToQuickView) {
                    	bIsPossibleUP = true;
                        break;
                    }

                    // With -1, volume down shoots like volume up. With 0, it dismisses a showing
                    // GPS dialog and starts video when interaction is allowed. With 1, it zooms
                    // out.
                    if (IsVolumeKeyWhat() == -1) {
                        if (bIsLongkeyTracking) {
                            bIsLongkeyTracking = false;
                            OnKeyEventShutterEnabled(true);
                            // - Stop continuous shot
                            OnShutterButtonLongPressed(false);
                        } else if(!mAppData.isBurstState()) {

                            _ShutterButtonClick();
                        }
                    } else if (IsVolumeKeyWhat() == 0) {
                        if (IsAvailableInteractionFuction()) {
                            if (!Util.checkNull(mGpsRotateAlertDialog) && mGpsRotateAlertDialog.isShowDialog()) {
                                mGpsRotateAlertDialog.dismissDialog();
                            }
                            VideoRecordStart();
                        }
                    } else if (IsVolumeKeyWhat() == 1) {
                        // - Zoom key is ignored in this device state
                        if (mAppData.GetDeviceState() == AppData.SNAPSHOT_IN_PROGRESS) {
                            bIsPossibleUP = true;
                            break;
                        }
                        SetChangeZoomOutKeyOper();
                    }
                } bIsPossibleUP = true;
                break;

            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                CameraLog.d("LayoutControl", "[OnKeyUp] skip music play key during Camera");
                bIsPossibleUP = true;
                break;

            default:
                break;
            }
        return bIsPossibleUP;
	}
	/**
	 * Every tap goes to the menu first. Then the first open popup in this order is closed: menu
	 * sub depth, menu depth, face effect, dual, dual floating view (the tap just ends), text. With
	 * none open, timelapse or slow motion popups close and the tap still focuses, while color
	 * extraction and ASM popups close and end the tap.
	 */
	@Override
	public void OnSingleTapUp(View v, int x, int y)	{
		_MenuContainerOnSingleTapUp();
		if (IsMenuContainerSubDepthAct()) {
			_MenuContainerCloseSubDepth();
		} else if (IsMenuContainerDepthAct()) {
			_MenuContainerClosedMenuItem();
			_MenuContainerCloseAllDepth();
		} else if (_FaceEffectPopupIsActive()) {
			_FaceEffectClosePopup();
		} else if (IsDualPopupActive()) {
			_DualClosePopup();
		} else if (_DualFloatingViewIsActive()) {
		} else if (_TextEffectPopupIsActive()) {
			_TextEffectClosePopup();
		} else {
			// Closing the timelapse or slow motion popup still goes on to the focus below.
			if (_TimelapseEffectPopupIsActive()) {
				_TimelapseEffectClosePopup();
			} else if (_SlowmotionEffectPopupIsActive()) {
				_SlowmotionEffectClosePopup();
			} else if (_ColorExtPopupIsActive()) {
				_ColorExtClosePopup();
				return;
			} else if (_AsmPopupIsActive()) {
				_AsmClosePopup();
				return;
			}

            // Focus on a tap needs a device state other than 4, 2 or 3, camera id 0 and a point on
            // the preview. With a dual container, the tap goes to the dual focus hook and the
            // container instead of mode 1 focus.
            int device_state = mAppData.GetDeviceState();
			if (!(device_state == 4) &&
				!(device_state == 2) &&
				!(device_state == 3) &&
				(CameraSettings.GetCameraId() == 0) && _IsOnPreview(x, y)) {
				// colorExt
				if (!Util.checkNull((ColorExtractContainer)mObjMap.get(OBJECT_COLOR_EXTRACT_CONTAINER))) {
					if (((Camera)mActivity).IsColorExtStatus()) {
						((ColorExtractContainer)mObjMap.get(OBJECT_COLOR_EXTRACT_CONTAINER)).onSingleTabUp(iOperInterface, x, y);
					}
				}

                // Dual Camera.
                if (!Util.checkNull((DualContainer)mObjMap.get(OBJECT_DUAL_CONTAINER))){
                    _DoDualCameraFocus(v, x, y);
                    ((DualContainer)mObjMap.get(OBJECT_DUAL_CONTAINER)).onSingleTabUp(x, y);
                } else {
				    mAppData.setFocusData(x, y);
                    _FocusContainerFocusStart(1);
                }
			}
		}
	}
	/**
	 * Long press focus needs no open menu, no timer shot or snapshot, camera id 0 and a point
	 * outside the side controls. It switches to auto focus, records the point, sets the long press
	 * flag and starts focus mode 2. CheckFocusState clears the flag again.
	 */
	@Override
	public void OnLongPress(View v, int x, int y) {
		if (!IsMenuContainerSubDepthAct() && !IsMenuContainerDepthAct() &&		
				!(mAppData.GetDeviceState() == AppData.TIMER_SHOT_IN_PROGRESS) &&
				!(mAppData.GetDeviceState() == AppData.SNAPSHOT_IN_PROGRESS) &&
				(CameraSettings.GetCameraId() == 0)) {
			if (_IsOnPreviewExceptControl(x, y)) {
				iOperInterface.SetParameter("focus-mode", "auto");
				
				mAppData.setFocusData(x, y);
				mAppData.GetFocusData().setFocusDataIsLongPressed(true);
				_FocusContainerFocusStart(2);
			}
		}
	}
	/**
	 * Entering full screen wires the timer, starts voice recognition and, with save-after-view on,
	 * ends a pending quick view and re-enables the sub shutter. Leaving it closes the menu, stops
	 * voice recognition and stops focus: state 1 with 0, and state 3 with 1 after marking the
	 * focus result as failed.
	 */
	@Override
	public void OnFullScreenChanged(boolean bFullScreen) {
		//Timershot.
		if (_IsTimerShotEnable()) {
			if ((TimerShot)mObjMap.get(OBJECT_TIMER_SHOT) != null) {
				((TimerShot)mObjMap.get(OBJECT_TIMER_SHOT)).OnFullScreenChanged(bFullScreen);
				// The timer listener follows bFullScreen. The quick view branch below may wire it
				// again.
				_SetListenerClickAble(OBJECT_TIMER_SHOT, bFullScreen);
			}
		}

		if (bFullScreen) {
			_StartVoiceRecognizer();
			if (_IsSaveAfterViewOn()) {
				if (bIsGoingToQuickView) {
					bIsGoingToQuickView = false;
					_SetListenerClickAble(OBJECT_TIMER_SHOT, true);
				}

				_SetListenerClickAble(BUTTON_SUB_SHUTTER, true);
				if (!Util.checkNull((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER))) {
					((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER)).setEnabled(true);
				}
			}
		} else {
			if (IsMenuContainerDepthAct()) {
				_MenuContainerCloseAllDepth();
			}
			_StopVoiceRecognizer();

			if (_FocusContainerGetCurrentFocusState() == 1) {
				FocusStop(0);
			} else if (_FocusContainerGetCurrentFocusState() == 3) {
				mAppData.setFocusResult(false);
				FocusStop(1);
			}
		}
	}
    /**
     * The menu goes first because it stores iOrientation, which later initialisations read. Every
     * other part just receives the degree.
     */
    @Override
    public void OnOrientationChanged(int degree) {
    	// Common Control Change Degree
    	_MenuContainerSetOrientation(degree);

    	_MultiEffectsButtonSetOrientation(degree);
    	
		_FocusContainerSetOrientation(degree);
		
		_RotateControlSetDegree(degree);
		
        _NoteDialogSetOrientation(degree);
        
        _FaceContainerSetOrientation(degree);

        _DualContainerSetOrientation(degree);

        _BeautyContainerSetOrientation(degree);

        _TextContainerSetOrientation(degree);

        _TimelapseContainerSetOrientation(degree);

        _SlowmotionContainerSetOrientation(degree);

        _GpsRotateDialogSetOrientation(degree);

        _ColorExtContainerSetOrientation(degree);

        _AsmContainerSetOrientation(degree);

        _CameraTipsSetOrientation(degree);

        _RemoteTipsSetOrientation(degree);

        _ControlBarSetOrientation(degree);

        _ShutterButtonSetOrientation(degree);

        _ExternalStorageDialogSetOrientation(degree);
    }

	/**
	 * Clears the enter portrait flag on the first preview frame after it was set.
	 */
	@Override
	public void OnPreviewFrame(byte[] data, android.hardware.Camera camera) {
		if (mAppData != null && mAppData.GetEnterPortrait()) {
			mAppData.SetEnterPortrait(false);
		}
		if (Util.checkNull(camera)) {}
	}

    // ================== Back Touch Section ===================
    @Override
    public void OnBackTouchLongPressed() {
        if (IsAvailableInteractionFuction()) {
            _ShowVTouchToast();
            _SharedCaptureOper();
        }
    }

    // ================== QuickView Section ===================
    public void _SetFlagGoingToQuickView() {
    	// The quick view is marked as pending only when save-after-view is on.
    	if (_IsSaveAfterViewOn()) {
    		bIsGoingToQuickView = true;
    	}
    }

    /**
     * Restores the controls after a capture. With save-after-view on, the quick view flag is set
     * first, so the sub shutter and timer stay unwired until OnFullScreenChanged(true) re-enables
     * them. With it off, everything, including the timer, is wired again here.
     */
    @Override
    public void onCaptureComplete() {
        if(!Util.checkNull((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER)) && !_IsSaveAfterViewOn()) {
            _SetListenerClickAble(BUTTON_SUB_SHUTTER, true);
            ((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER)).setEnabled(true);
        }
        _SetFlagGoingToQuickView();
        
        // reset menu container
        _MenuContainerShow();

        // - make the controls clickable again
        _SetListenerClickAble(OBJECT_MENU_CONTAINER, true);
        _SetListenerClickAble(ONCLICK_INFORMATION_AREA, true);
        _SetListenerClickAble(ONCLICK_THUMBNAIL_VIEW, true);
        
        // shutterbutton
        _SetListenerClickAble(BUTTON_MAIN_SHUTTER, true);
        if ((ShutterButton)mObjMap.get(BUTTON_MAIN_SHUTTER) != null) {
            ((ShutterButton)mObjMap.get(BUTTON_MAIN_SHUTTER)).setEnabled(true);
        }
        
        // - Show controls again
        _SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL, View.VISIBLE);
        _SetLayoutVisible(LAYOUT_CONTROL_BAR, View.VISIBLE);
        _SetLayoutVisible(OBJECT_INFORMATION_AREA, View.VISIBLE);
        _SetLayoutVisible(OBJECT_ZOOM_CONTAINER, View.VISIBLE);
        _SetLayoutVisible(OBJECT_MF_CONTAINER, View.VISIBLE);
        _SetLayoutVisible(OBJECT_BRIGHT_CONTAINER, View.VISIBLE);
        _SetLayoutVisible(OBJECT_FACE_EFFECT_CONTAINER, View.VISIBLE);
        _SetLayoutVisible(OBJECT_DUAL_CONTAINER, View.VISIBLE);
        _SetLayoutVisible(OBJECT_BEAUTY_CONTAINER, View.VISIBLE);
        
        // color extract container
        _SetLayoutVisible(OBJECT_COLOR_EXTRACT_CONTAINER, View.VISIBLE);
		
		// enable swipe
		mActivity.SetSwipingEnabled(true);

        // TimerShot
        if (bIsGoingToQuickView == false) {
            _SetListenerClickAble(OBJECT_TIMER_SHOT, true);
        }
    }

    /**
     * withOutSaveComple true restores like onCaptureComplete but clears the quick view flag first,
     * so the sub shutter and timer are always wired again. false runs onCaptureComplete as it is.
     */
    @Override
    public void onCaptureComplete(boolean withOutSaveComple) {
        if (withOutSaveComple) {
            if (!Util.checkNull((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER))) {
                _SetListenerClickAble(BUTTON_SUB_SHUTTER, true);
                ((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER)).setEnabled(true);
            }

            bIsGoingToQuickView = false;

            // reset menu container
            _MenuContainerShow();

            // - make the controls clickable again
            _SetListenerClickAble(OBJECT_MENU_CONTAINER, true);
            _SetListenerClickAble(ONCLICK_INFORMATION_AREA, true);
            _SetListenerClickAble(ONCLICK_THUMBNAIL_VIEW, true);

            // shutterbutton
            _SetListenerClickAble(BUTTON_MAIN_SHUTTER, true);
            if ((ShutterButton)mObjMap.get(BUTTON_MAIN_SHUTTER) != null) {
                ((ShutterButton)mObjMap.get(BUTTON_MAIN_SHUTTER)).setEnabled(true);
            }

            // - Show controls again
            _SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL, View.VISIBLE);
            _SetLayoutVisible(LAYOUT_CONTROL_BAR, View.VISIBLE);
            _SetLayoutVisible(OBJECT_INFORMATION_AREA, View.VISIBLE);
            _SetLayoutVisible(OBJECT_ZOOM_CONTAINER, View.VISIBLE);
            _SetLayoutVisible(OBJECT_MF_CONTAINER, View.VISIBLE);
            _SetLayoutVisible(OBJECT_BRIGHT_CONTAINER, View.VISIBLE);
            _SetLayoutVisible(OBJECT_FACE_EFFECT_CONTAINER, View.VISIBLE);
            _SetLayoutVisible(OBJECT_DUAL_CONTAINER, View.VISIBLE);
            _SetLayoutVisible(OBJECT_BEAUTY_CONTAINER, View.VISIBLE);
            
            // color extract container
            _SetLayoutVisible(OBJECT_COLOR_EXTRACT_CONTAINER, View.VISIBLE);
			
			// enable swipe
			mActivity.SetSwipingEnabled(true);

            // TimerShot
            if (bIsGoingToQuickView == false) {
                _SetListenerClickAble(OBJECT_TIMER_SHOT, true);
            }
            
        } else {
            onCaptureComplete();
        }
    }
    
	@Override
	public void GotoGallery() {
		_GotoGallery();
	}

	// =============== Face Effect ===============
	@Override
	public void FaceAmountChangeNotify(int nValue) {
        CameraLog.d("LayoutControl", "FaceAmountChangeNotify()");
		iOperInterface.SetParameter("face_effect_control", nValue);
	}

	/**
	 * The key is converted to the face mode value before it is sent.
	 */
	@Override
	public void FaceEffectKeyChangeNotify(String strKey) {
		iOperInterface.SetParameter("pref_mode_face_effect", FaceDistortContainer._SetFaceMode(strKey));
	}

	private boolean _FaceEffectPopupIsActive() {
		if (!Util.checkNull(ObjFaceDistortCtlBar)) {
			return ((FaceDistortContainer)mObjMap.get(OBJECT_FACE_EFFECT_CONTAINER)).IsSubPopupActive();
		} else {
			return false;
		}
	}

	private void _FaceEffectClosePopup() {
		if (!Util.checkNull(ObjFaceDistortCtlBar)) {
			((FaceDistortContainer)mObjMap.get(OBJECT_FACE_EFFECT_CONTAINER))._CloseSubPopup();
		}
	}

	private void _FaceContainerSetOrientation(int degree) {
        if (!Util.checkNull(ObjFaceDistortCtlBar)) {
            ((FaceDistortContainer)mObjMap.get(OBJECT_FACE_EFFECT_CONTAINER)).SetOrientation(degree);
        }
    }


    // =============== Dual Effect ===============
    @Override
    public void DualAmountChangeNotify(int nValue) {
        // Dual messages map to handler codes: 43 amount, 44 upper frame on or off, 45 and 53 sub
        // popup enable and disable, 46 orientation, 47 divide switch.
        CameraLog.d("LayoutControl", "[LayoutControl] DualAmountChangeNotify() value : " + nValue);
        iOperInterface.SetOperHandler(43, nValue);
    }

    @Override
    public void DualKeyChangeNotify(String strKey) {
        CameraLog.v("LayoutControl", "[LayoutControl] DualKeyChangeNotify() : key : " + strKey);
    }

    @Override
    public void DualOnOffUpper(boolean onoff) {
        CameraLog.d("LayoutControl", "[LayoutControl] DualOnOffUpper() onoff : " + onoff);
        iOperInterface.SetOperHandler(44, onoff);
    }

    /**
     * Skipped when beeExecute is true. Otherwise on hides the thumbnail and disables the camera
     * switch, effects, modes and settings buttons, and off shows and enables them again.
     */
    @Override
    public void DualOnOffControl(boolean onoff, boolean beeExecute) {
        CameraLog.d("LayoutControl", "[LayoutControl] DualOnOffControl() onoff : " + onoff + " fromRecord : " + beeExecute);
        if (!beeExecute) {
            if (onoff) {
                _SetThumbNailVisibility(View.INVISIBLE);

                _MenuContainerDisableButton(IDS_CAMERA_SWITCH_MENU_ITEM);
                _MenuContainerDisableButton(IDS_EFFECTS_GROUP_MENU_ITEM);
                _MenuContainerDisableButton(IDS_MODES_GROUP_MENU_ITEM);
                _MenuContainerDisableButton(IDS_SETTINGS_GROUP_MENU_ITEM);
            } else {
                _SetThumbNailVisibility(View.VISIBLE);

                _MenuContainerEnableButton(IDS_CAMERA_SWITCH_MENU_ITEM);
                _MenuContainerEnableButton(IDS_EFFECTS_GROUP_MENU_ITEM);
                _MenuContainerEnableButton(IDS_MODES_GROUP_MENU_ITEM);
                _MenuContainerEnableButton(IDS_SETTINGS_GROUP_MENU_ITEM);
            }
        }
    }

    @Override
    public void DualSubPopupEnabled() {
        iOperInterface.SetOperHandler(45);
    }

    @Override
    public void DualSubPopupDisabled() {
        iOperInterface.SetOperHandler(53);
    }
    
    
  @Override
  public void DualOrientation(int orientation) {
      iOperInterface.SetOperHandler(46, orientation);
  }

  @Override
  public void DualDivideSwitch() {
      iOperInterface.SetOperHandler(47);
  }

  @Override
  public boolean IsDualPopupActive(){
      if(!Util.checkNull(ObjDualCtlBar)){
          return ((DualContainer)mObjMap.get(OBJECT_DUAL_CONTAINER)).IsSubPopupActive();
      }
      return false;
  }
  
  @Override
  public void _DualClosePopup(){
      if(!Util.checkNull(ObjDualCtlBar)){
          ((DualContainer)mObjMap.get(OBJECT_DUAL_CONTAINER))._CloseSubPopup();
      }
  }
    
  /**
   * An active floating view makes OnSingleTapUp end the tap without focusing.
   */
  private boolean _DualFloatingViewIsActive(){
    if(!Util.checkNull(ObjDualCtlBar)){
      return ((DualContainer)mObjMap.get(OBJECT_DUAL_CONTAINER)).isbIsFloatingViewActive();
  }
  else
      return false;
  }
  
  private void _DualContainerSetOrientation(int orientation) {
      if(!Util.checkNull(ObjDualCtlBar))
          ((DualContainer)mObjMap.get(OBJECT_DUAL_CONTAINER)).SetOrientation(orientation);
  }    
  
  /**
   * Applies visibility to the thumbnail and to the badge that matches the secure camera state: dim
   * with a secret gallery, lock without one, and neither outside secure camera. Does nothing if
   * any of the three group views is missing.
   */
  public void _SetThumbNailVisibility(int visibility) {
      View vThumbNail = mActivity.findViewById(ID_THUMBNAIL_VIEW_G); 
      View vThumbNailLock = mActivity.findViewById(ID_THUMBNAIL_LOCK_G);
      View vThumbNailDim = mActivity.findViewById(ID_THUMBNAIL_DIM_G);
      if (vThumbNail != null && vThumbNailLock != null && vThumbNailDim != null) {
          vThumbNail.setVisibility(visibility);
          
          if (Util.getSecureCamera()) {
              if (mActivity.IsSecretGallery()) {
                  vThumbNailLock.setVisibility(View.GONE);
                  vThumbNailDim.setVisibility(visibility);
              } else {
                  vThumbNailLock.setVisibility(visibility);
                  vThumbNailDim.setVisibility(View.GONE);
              }
          } else {
              vThumbNailLock.setVisibility(View.GONE);
              vThumbNailDim.setVisibility(View.GONE);
          }
      }
  }
  
  private void _BeautyContainerSetOrientation(int orientation) {
      if(!Util.checkNull(ObjBeautyControl))
          ((BeautyContainer)mObjMap.get(OBJECT_BEAUTY_CONTAINER)).SetOrientation(orientation);
  } 
  
  protected void _BeautyContainerSetControlIndex(int index) {
      if(!Util.checkNull(ObjBeautyControl))
          ((BeautyContainer)mObjMap.get(OBJECT_BEAUTY_CONTAINER)).SetControlBeautyIndex(index);
  }   
  
    //Text
    @Override
    public void TextValueChangeNotify(String value) {
        // A text choice refreshes the text parameter and then returns to the menu through
        // _MenuContainerStart.
        iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_TEXT);
        // text back to category
        _MenuContainerStart();
    }

    private boolean _TextEffectPopupIsActive(){
        if(!Util.checkNull(ObjTextContainer)){
            return ((TextContainer)mObjMap.get(OBJECT_TEXT_CONTAINER)).IsSubPopupActive();
        }
        return false;
    }
    
    private void _TextEffectClosePopup(){
        if(!Util.checkNull(ObjTextContainer)){
            ((TextContainer)mObjMap.get(OBJECT_TEXT_CONTAINER))._CloseSubPopup();
        }
    }
    
    private void _TextContainerSetOrientation(int orientation) {
        if(!Util.checkNull(ObjTextContainer))
            ((TextContainer)mObjMap.get(OBJECT_TEXT_CONTAINER)).SetOrientation(orientation);
    }
  
  //Timelapse
  @Override
  public void TimelapseValueChangeNotify(String value){}

  private boolean _TimelapseEffectPopupIsActive(){
      if(!Util.checkNull(ObjTimelapseContainer)){
          return ((TimelapseContainer)mObjMap.get(OBJECT_TIMELAPSE_CONTAINER)).IsSubPopupActive();
      }
      return false;
  }
  
  private void _TimelapseEffectClosePopup(){
      if(!Util.checkNull(ObjTimelapseContainer)){
          ((TimelapseContainer)mObjMap.get(OBJECT_TIMELAPSE_CONTAINER))._CloseSubPopup();
      }
  }
  
  private void _TimelapseContainerSetOrientation(int orientation) {
        if(!Util.checkNull(ObjTimelapseContainer))
            ((TimelapseContainer)mObjMap.get(OBJECT_TIMELAPSE_CONTAINER)).SetOrientation(orientation);
  }

  //Slow-motion
  @Override
  public void SlowmotionValueChangeNotify(String value){}

  private boolean _SlowmotionEffectPopupIsActive(){
      if(!Util.checkNull(ObjSlowMotionContainer)){
          return ((SlowMotionContainer)mObjMap.get(OBJECT_SLOWMOTION_CONTAINER)).IsSubPopupActive();
      }
      return false;
  }
  
  private void _SlowmotionEffectClosePopup(){
      if(!Util.checkNull(ObjSlowMotionContainer)){
          ((SlowMotionContainer)mObjMap.get(OBJECT_SLOWMOTION_CONTAINER))._CloseSubPopup();
      }
  }
  
  private void _SlowmotionContainerSetOrientation(int orientation) {
      if (!Util.checkNull(ObjSlowMotionContainer))
          ((SlowMotionContainer)mObjMap.get(OBJECT_SLOWMOTION_CONTAINER)).SetOrientation(orientation);
  }
  
      
  protected boolean IsFocusLensSound() {
      return true;
  }

    /**
     * Treats the preview as a rectangle centred on the screen, with its longer side along the
     * device width. Example: a 1920x1080 device and a 1440x1080 preview area give x from 240 to
     * 1680 and y from 0 to 1080, edges included.
     */
    private boolean _IsOnPreview(int x, int y) {
        CameraLog.d("LayoutControl", "_IsOnPreview");

        CameraScreenNail sn = ((Camera) mActivity).GetCameraScreenNail();
        int snWidth = Math.max(sn.getPreviewAreaHeight(), sn.getPreviewAreaWidth());
        int snHeight = Math.min(sn.getPreviewAreaHeight(), sn.getPreviewAreaWidth());
        int deviceHeight = Util.GetDeviceHeight(mActivity);
        int deviceWidth = Util.GetDeviceWidth(mActivity);
        
        // preview area centered on the screen
        int previewLeft = (deviceWidth - snWidth)/2;
        int previewRight = deviceWidth - previewLeft;
        int previewBottom = (deviceHeight - snHeight)/2;
        int previewTop = deviceHeight - previewBottom;
        
        if((x >= previewLeft && x <= previewRight) && (y >= previewBottom && y <= previewTop)){
            return true;
        }
        return false;
    }

    /**
     * Like _IsOnPreview, but a preview as wide as the screen loses the menu bar width on the left
     * and the shutter width on the right. Example: 1920 wide with a 150 px bar and a 200 px
     * shutter accepts x from 150 to 1720.
     */
    private boolean _IsOnPreviewExceptControl(int x, int y) {
        CameraLog.d("LayoutControl", "_IsOnPreviewFocusLock");

        CameraScreenNail sn = ((Camera) mActivity).GetCameraScreenNail();
        int snWidth = Math.max(sn.getPreviewAreaHeight(), sn.getPreviewAreaWidth());
        int snHeight = Math.min(sn.getPreviewAreaHeight(), sn.getPreviewAreaWidth());
        int deviceHeight = Util.GetDeviceHeight(mActivity);
        int deviceWidth = Util.GetDeviceWidth(mActivity);
        
        // full-width preview excludes the menu bar and the shutter button area
        int previewLeft = 0, previewRight = 0, previewBottom = 0, previewTop = 0;
        if(snWidth == deviceWidth)
        {
            previewLeft = (int)mActivity.getResources().getDimension(R.dimen.menu_control_bar_width);
            previewRight = deviceWidth - (int)mActivity.getResources().getDimension(R.dimen.main_shutter_button_width);
            previewBottom = (deviceHeight - snHeight)/2;
            previewTop = deviceHeight - previewBottom;    
        }
        else
        {
            previewLeft = (deviceWidth - snWidth)/2;
            previewRight = deviceWidth - previewLeft;
            previewBottom = (deviceHeight - snHeight)/2;
            previewTop = deviceHeight - previewBottom;    
        }
        
        if((x >= previewLeft && x <= previewRight) && (y >= previewBottom && y <= previewTop)){
            return true;
        }
        return false;
    }

    /**
     * False when the viewer setting is "off" or in secure camera. Any other value counts as on.
     */
    protected boolean _IsSaveAfterViewOn() {
        String sValue = mAppData.GetComboPref().getString("pref_setting_goto_viewer", mActivity.getString(R.string.pref_setting_goto_viewer_default));

        if (sValue.equals("off") || Util.getSecureCamera())
            return false;
        return true;
    }
  
  @Override
  public void _removeGpsRotateDialog(){
      if(!Util.checkNull(mGpsRotateAlertDialog))
          if(mGpsRotateAlertDialog.isShowDialog())
              mGpsRotateAlertDialog.dismissDialog();
  }
  
  @Override
  public void _removeExternalStorageDialog(){
      if(!Util.checkNull(mExternalStorageDialog))
          if(mExternalStorageDialog.isShowDialog())
              mExternalStorageDialog.dismissDialog();
  }
  
    private void _GpsRotateDialogSetOrientation(int orientation) {
        if (!Util.checkNull(mGpsRotateAlertDialog))
            mGpsRotateAlertDialog.setOrientation(orientation);
  }
  
  /**
   * Builds a new geotag prompt on each call and keeps it in mGpsRotateAlertDialog. Yes saves
   * "pref_setting_gps_info" as "on" with apply, which writes asynchronously, and starts location
   * updates in the information area. No and cancel only dismiss.
   */
  protected void _GpsRotateDialogShowWaiting() {
      mGpsRotateAlertDialog = new RotateAlertDialog(mActivity, 0);
      mGpsRotateAlertDialog.setMessage(mActivity.getString(R.string.geotag_init_popup));
      mGpsRotateAlertDialog.setTitle(mActivity.getString(R.string.popup_title_geotag));
      mGpsRotateAlertDialog.setButtonText(mActivity.getString(R.string.popup_button_yes), mActivity.getString(R.string.popup_button_no));
      mGpsRotateAlertDialog.SetListener(new RotateAlertDialog.Listener() {
          @Override
          public void onPositiveButtonSelect() {
              mGpsRotateAlertDialog.dismissDialog();
              if (!Util.checkNull(mAppData)) {
                  SharedPreferences.Editor editor = mAppData.GetComboPref().edit();
                  editor.putString("pref_setting_gps_info", "on");
                  editor.apply();
                  // The map is null after Release, so the location start is skipped then.
                  if (!Util.checkNull(mObjMap)) {
                      ((InformationAreaController) mObjMap.get(OBJECT_INFORMATION_AREA)).mLocMgr.Start();
                  }
              }
          }

          @Override
          public void onNegativeButtonSelect() {
              mGpsRotateAlertDialog.dismissDialog();
          }

          @Override
          public void onCancelListener() {
              mGpsRotateAlertDialog.dismissDialog();
          }
      });
  }

    private void _ExternalStorageDialogSetOrientation(int orientation) {
        if (!Util.checkNull(mExternalStorageDialog))
            mExternalStorageDialog.setOrientation(orientation);
    }

    /**
     * Reuses one dialog, resets its texts and shows it, then sets the listener. Yes moves storage
     * to the second external location and notifies the activity. No and cancel only dismiss.
     */
    protected void _ShowChangeExternalStorageDialog() {
        if(mExternalStorageDialog == null)
        {
            mExternalStorageDialog = new RotateAlertDialog(mActivity, 0);
        }
        
        mExternalStorageDialog.setTitle(mActivity.getString(R.string.sdcard_popup_title));
        mExternalStorageDialog.setMessage(mActivity.getString(R.string.sdcard_popup_text));
        mExternalStorageDialog.setButtonText(mActivity.getString(R.string.popup_btn_yes), mActivity.getString(R.string.popup_btn_no));
        mExternalStorageDialog.showDialog();
        mExternalStorageDialog.SetListener(new RotateAlertDialog.Listener() {

            @Override
            public void onPositiveButtonSelect() {
                CameraLog.w("VegaCamera", "_ShowChangeExternalStorageDialog Positive");
                mExternalStorageDialog.dismissDialog();
                Storage.Change2ndExternelLocation(mAppData.GetComboPref());
                mActivity.StorageChanged();
            }

            @Override
            public void onNegativeButtonSelect() {
                mExternalStorageDialog.dismissDialog();
            }

            @Override
            public void onCancelListener() {
                mExternalStorageDialog.dismissDialog();
            }
            
        });
    }
    
      public void _InflateFloatingView() {
        CameraLog.d("DualCamera ", "_InflateFloatingView() : ");
        _SetLayoutVisible(OBJECT_FLOATING_VIEW, View.VISIBLE);
  }
    
  /**
   * Secure camera never enters the quick view, so the flag stays false there.
   */
  @Override
  public void setGoingToQuickView(boolean state) {
        if (Util.getSecureCamera())
            bIsGoingToQuickView = false;
        else
            bIsGoingToQuickView = state;
  }
  
  /**
   * Shows and wires the CAF control unless recording is running in module index 11 or 13.
   */
  public void _CafControlInit() {
      if(mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS && ((Camera)mActivity).GetCurrentModuleIndex() == 11 ||
          mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS && ((Camera)mActivity).GetCurrentModuleIndex() == 13) {
          CameraLog.i("LayoutControl", "[LayoutControl] _CafControlInit is skipped during Effects Recording.");
      }else{
          CameraLog.i("LayoutControl", "[LayoutControl] _CafControlInit");
          _SetLayoutVisible(LAYOUT_CAF_CONTROL, View.VISIBLE);
          _SetListenerClickAble(ONCLICK_CAF_CONTROL, true);
      }
  }
  
  /**
   * Sends focus code 41, then hides the CAF control until the next mode 1 focus shows it again.
   */
  public void _CafControlToggle() {
      mAppData.GetParam().getFocusMode().equals("continuous-video");
      iOperInterface.SetFocusOperHandler(41);
      _CafControlRelease();
  }
  
  public void _CafControlRelease() {
      if (!Util.checkNull(ObjCafControl)) {
          _SetLayoutVisible(LAYOUT_CAF_CONTROL, View.INVISIBLE);
          _SetListenerClickAble(ONCLICK_CAF_CONTROL, false);
      }
  }
  
  /**
   * Subclasses return true for modes without multi effects. The button is then dimmed and not
   * clickable.
   */
  protected boolean _MultiEffectsNotUsedMode() {
      return false;
    }
  
  /**
   * Shows the control. In a mode without multi effects it sets the dimmed icon and alpha 0.4 and
   * does not wire the click. Otherwise it selects the title and wires the click per the last
   * requested state, then applies the stored orientation.
   */
  public void _MultiEffectsControlInit() {
      if(!Util.checkNull(ObjMultiEffects)) {
          _SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL, View.VISIBLE);
        if(_MultiEffectsNotUsedMode()) {
            if(mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON) != null) {
                ((ImageView)mActivity.findViewById(ID_MULTI_EFFECTS_ICON)).setImageResource(R.drawable.camera_icon_effect_dimmed_46);
                mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON).setAlpha(0.4f);
            }
            _SetListenerClickAble(ONCLICK_MULTI_EFFECTS, false);
        } else {
              if(mActivity.findViewById(ID_MULTI_EFFECTS_TITLE) != null) {
                  ((TextView)mActivity.findViewById(ID_MULTI_EFFECTS_TITLE)).setSelected(true);
              }
            _SetListenerClickAble(ONCLICK_MULTI_EFFECTS, _MultiEffectsButtonIsEnabled());
        }
        _MultiEffectsButtonSetOrientation(iOrientation);
      }
  }
  
  public void _MultiEffectsButtonTitleVisibility(int _Visibility) {
      if(!Util.checkNull(ObjMultiEffects))
          if(mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON) != null)
               ((TextView)mActivity.findViewById(ID_MULTI_EFFECTS_TITLE)).setVisibility(_Visibility);
  }
  
    /**
     * Remembers the requested state. When the button exists, it swaps the icon, sets alpha 1.0 or
     * 0.4, sets the title's selected state and wires or unwires the click. Modes without multi
     * effects only record false.
     */
    public void _MultiEffectsButtonSetEnable(boolean _Enable) {
        if (_MultiEffectsNotUsedMode()) {
            _MEIsEnabled = false;
        }
        else {
            _MEIsEnabled = _Enable;
            if (!Util.checkNull(ObjMultiEffects)) {

                int _ID;
                float alpha;
                if (_Enable) {
                    _ID = R.drawable.btn_multi_effects;
                }
                else {
                    _ID = R.drawable.camera_icon_effect_dimmed_46;
                }

	            if (_Enable)
        			alpha = 1.0f;
        		else {
                    alpha = 0.4f;
		        }

    			if(mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON) != null) {
		            ((ImageView)mActivity.findViewById(ID_MULTI_EFFECTS_ICON)).setImageResource(_ID);
        			mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON).setAlpha(alpha);
              if(mActivity.findViewById(ID_MULTI_EFFECTS_TITLE) != null) {
                  ((TextView)mActivity.findViewById(ID_MULTI_EFFECTS_TITLE)).setSelected(_Enable);
              }
		        }

                _SetListenerClickAble(ONCLICK_MULTI_EFFECTS, _Enable);

	        }
	    }
	}
  
    private boolean _MultiEffectsButtonIsEnabled() {
        if (_MultiEffectsNotUsedMode())
            return false;
        else
            return _MEIsEnabled;
  }
  
  /**
   * The entry under key 43 must be a RotateLayout while ObjMultiEffects is set.
   */
  private void _MultiEffectsButtonSetOrientation(int orientation) {
      if(!Util.checkNull(ObjMultiEffects))
          ((RotateLayout)mObjMap.get(OBJECT_MULTIEFFECTS_ICON_G)).setOrientation(orientation);
  }

  public void _MultiEffectsControlRelease() {
      if (!Util.checkNull(ObjMultiEffects)) {
          _SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL, View.INVISIBLE);
          _SetListenerClickAble(ONCLICK_MULTI_EFFECTS, false);
      }
  }
    
    protected void _DoDualCameraFocus(View view, int x, int y)
    {
    }
    
    protected void _MultiEffectControlToggle() {
    }
    
    /**
     * Window focus changes reach the timer only during a timer shot.
     */
    @Override
    public void onShutterWindowFocusChanged(boolean hasFocus){
        if(!Util.checkNull(ObjTimerShot))
            if(!Util.checkNull(mAppData))
                if (mAppData.GetDeviceState() == AppData.TIMER_SHOT_IN_PROGRESS)
                    ((TimerShot)mObjMap.get(OBJECT_TIMER_SHOT)).OnShutterWindowFocusChanged(hasFocus);
    }
    
    @Override
    public void setAnimation(int id, int interval) {
        
    }
    
    /**
     * The beauty level is sent as handler 42.
     */
    @Override
    public void onBeautyCtListenerChanged(int value) {
  iOperInterface.SetOperHandler(42, value);
    }
  
    @Override
    public void OnMenuControlShowCameraTips(int page) {
        ShowCameraTips(page);
    }
    
    /**
     * The layout is cleared before the operator resets the configuration.
     */
    @Override
    public void OnMenuControlConfigReset() {
        _ClearLayoutControl();
        if (!Util.checkNull(mOperator))
            mOperator.OnConfigReset();
    }	
	
  /**
   * Maps the volume key setting to -1 when the device has no such setting, 0 for "capture", 1 for
   * "zoom" and 2 for any other value. The key handlers call this on every event.
   */
  public int IsVolumeKeyWhat() {
  int isWhat;
  String mVolumeKey = mAppData.GetComboPref().getString("pref_setting_volumekey",
    mActivity.getString(R.string.pref_setting_volume_key_default));
  if(!CameraFeatures.IsSupportedSettingMenuVolumeKey()){
      isWhat = -1;
  }else{
      if(mVolumeKey.equals("capture")){
          isWhat = 0;
      }else if(mVolumeKey.equals("zoom")){
          isWhat = 1;
      }else{
          isWhat = 2;
      }
  }
  
    CameraLog.d("LayoutControl", "IsVolumeKeyWhat() : " + isWhat);
  return isWhat;
  }
    
  /**
   * -1 means unsupported, 0 "zoom", 1 "brightness" and 2 any other value. Zoom shows for -1 and 0,
   * brightness for 1, and neither for 2.
   */
  public int IsBottomBarWhat() {
      int isWhat;
      String mBottomBar = mAppData.GetComboPref().getString("pref_setting_bottombar", mActivity.getString(R.string.pref_setting_bottom_bar_default));

      if (!CameraFeatures.IsSupportedSettingMenuBottomBar()) {
          isWhat = -1;
      } else {
          if (mBottomBar.equals("zoom"))
              isWhat = 0;
          else if (mBottomBar.equals("brightness"))
              isWhat = 1;
          else
              isWhat = 2;
      }
      CameraLog.d("LayoutControl", "IsBottomBarWhat() : " + isWhat);
      return isWhat;
  }
    
    /**
     * Acts only on devices with a storage setting menu. It shows the SD dialog when one is needed,
     * or on card removal shows a toast and dismisses the dialog. It then saves the mount state and
     * closes any open menu.
     */
    @Override
    public void OnMediaStateChanged() {
        if (CameraFeatures.IsSupportedSettingMenuStorage()) {
            if (Storage.IsSDPopUpNeeded(mAppData.GetComboPref())) {
                _ShowChangeExternalStorageDialog();
            } else if (Storage.IsSDCardRemoved(mAppData.GetComboPref())) {
                Util.ShowDisableCustomToast(mActivity, 144);
                if(mExternalStorageDialog != null && mExternalStorageDialog.isShowDialog())
                    mExternalStorageDialog.dismissDialog();
            }
            
            CameraSettings.WritePreferredSDMounted(mAppData.GetComboPref(), Storage.IsSDCardmounted());

            if (IsMenuContainerSubDepthAct())
            _MenuContainerCloseSubDepth();
            else if (IsMenuContainerDepthAct()) {
                _MenuContainerClosedMenuItem();
                _MenuContainerCloseAllDepth();
            }
        }
    }

    /**
     * Closes an open menu depth after a storage change.
     */
    @Override
    public void OnStorageChanged() {
        if(IsMenuContainerDepthAct()){
            _MenuContainerClosedMenuItem();
            _MenuContainerCloseAllDepth();
        }
    }
    
    /**
     * The manual focus index is sent as handler 51.
     */
    @Override
    public void SetManualFocusParammeter(int index) 
    {
  		CameraLog.d("TTT", "SetManualFocusParammeter, index = " + index);
  		iOperInterface.SetOperHandler(51, index);
    }		  
    
    /**
     * Asks the information area to refresh its LLS indicator when one is present.
     */
    @Override
    public void changeLLSIndicatorStatus(int status) {
       if(mObjMap != null && (InformationAreaController)mObjMap.get(OBJECT_INFORMATION_AREA) != null)           
           ((InformationAreaController)mObjMap.get(OBJECT_INFORMATION_AREA))._LLSIndicator();
    }
}
