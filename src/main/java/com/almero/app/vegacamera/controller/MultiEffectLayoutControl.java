/*
 * Drives the multi-effect camera screen, which switches between a grid mode and a full-screen
 * mode. Grid mode shows a GridView of effect previews with page arrows. Full-screen mode shows the
 * chosen effect with shutter, control bar, menus and information area. _LayoutObjInit finds the
 * views and builds the containers, _LayoutControlStart fills mObjMap once and wires the listeners,
 * and the first preview frame after a start or stop finishes the setup. Grid clicks, page swipes
 * and back presses move between the two modes through _SetFullScreen. They share the remembered
 * click position, the page numbers and the current orientation.
 */
package com.almero.app.vegacamera.controller;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Camera;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.bridge.CameraScreenNail;
import com.almero.app.vegacamera.multieffect.MultiEffectGridAdapter;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.data.AppData;

public class MultiEffectLayoutControl extends LayoutControl{

    private static final String TAG = "MultiEffect";

    /**
     * Categories returned by isFromIntent; in this class only the video category changes behavior,
     * choosing the video shutter paths over the photo ones.
     */
    private static final int IS_FROM_NORMAL_INTENT = 0;
    private static final int IS_FROM_IMAGE_INTENT = 1;
    private static final int IS_FROM_VIDEO_INTENT = 2;

    /**
     * Page arrow ids in a fixed order: SetChangePageIndicator shows index 0 alone on page 0, index
     * 1 alone on page 1, and both on any other page.
     */
    private static final int[] ObjIndicatorID = { 
        R.id.indicator_rightarrow,
        R.id.indicator_leftarrow
    };

    /**
     * Created in _LayoutObjInit, attached to the grid in _LayoutControlStart and set to null in
     * _LayoutObjFree, which is why the listeners and runnables below test it before use.
     */
    private MultiEffectGridAdapter mAdapter;

    /**
     * Its selected state is the on/off flag for direct-shutter mode; the click listener flips it
     * and pushes the new value to the adapter.
     */
    private RelativeLayout ObjToggleDirectShutter;
    /**
     * The effect grid itself, kept apart from ObjGrid, which is the base class grid layer handled
     * by updateGridLayer.
     */
    private GridView ObjGrid_Select;

    /**
     * Its child 0 and child 1 are the two page arrows; DrawIndicatorLayout and the arrow click
     * listener both rely on that child order.
     */
    private RelativeLayout ObjIndicatorLayout;


    /**
     * Grid position of the last clicked item. Together with mBeforePageNum it is restored as the
     * highlighted cell and used by ChangeModePrevious, where position 0 on page 0 means leaving
     * multi-effect mode.
     */
    private int mBeforeClickItemPosition = 0;

    /**
     * mCurrentPageNum follows SetChangePageIndicator, while mBeforePageNum records the page at the
     * last click; the highlight is restored only when the two are equal.
     */
    private int mCurrentPageNum = 0;
    private int mBeforePageNum = 0;
    private boolean mIsFullScreen = false;   ///set full screen
    /**
     * Stays false until the first preview frame after a start or stop. While false, the shutter is
     * disabled and the control bar, menu and shutter setup is deferred to OnPreviewFrame. It is
     * reset in _StopLayout.
     */
    private boolean _bFirst = false;

    /**
     * Cast from the activity in _LayoutObjInit; the page-slide animation methods call it without a
     * null check, so they need _LayoutObjInit to have run.
     */
    private CameraScreenNail screenNail;

 // 외부 정보를 필요로 할때 인터페이스를 정의해두 해당 클래스에서 구현하여 사용한다.
    public interface IGridonItemClickListener
    {
        /**
         * A true return marks a normal item and leaves the grid in place; false makes the click
         * listener switch to full screen. onGridDirectShutterClick is called just before a snap is
         * taken.
         */
        public boolean onGridClick(int pos);
        public void onGridDirectShutterClick(int pos);
    }
    public void setonGridItemClickListener(IGridonItemClickListener gridonItemClickListener)
    {
        mIGridItemClickListener = gridonItemClickListener;
    }

    /**
     * Must be set before any grid click or direct-shutter click, because both listeners call it
     * unconditionally.
     */
    public IGridonItemClickListener mIGridItemClickListener;

    /**
     * isfullscreen chooses the starting mode. The activity also serves as the Context for
     * resources and the adapter.
     */
    public MultiEffectLayoutControl(ActivityBase act, boolean isfullscreen ) {
        super(act);
        mContext = act;
        
        mIsFullScreen = isfullscreen;
    }
    private Context mContext;
    
    @Override
    protected int _LayoutArray() {    return R.array.multieffect_layout_control;   }

    /**
     * Reads the capture intent from the activity and buckets it: the three image-style intents
     * give IS_FROM_IMAGE_INTENT, the three video-style ones give IS_FROM_VIDEO_INTENT, and any
     * other value gives IS_FROM_NORMAL_INTENT. For example, a camcorder attach intent returns 2.
     */
    private int isFromIntent()
    {
        int retval = IS_FROM_NORMAL_INTENT;
        if( Util.GetCaptureIntent(mActivity) == AppData.INTENT_IMAGE_CAPTURE ||
                Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMERA ||
                Util.GetCaptureIntent(mActivity) == AppData.INTENT_GET_CONTENTS_IMAGE )
            retval = IS_FROM_IMAGE_INTENT;
        else if( Util.GetCaptureIntent(mActivity) == AppData.INTENT_VIDEO_CAPTURE || 
                Util.GetCaptureIntent(mActivity) == AppData.INTENT_ATTACH_CONTENTS_CAMCORDER ||
                Util.GetCaptureIntent(mActivity) == AppData.INTENT_GET_CONTENTS_VIDEO )
            retval = IS_FROM_VIDEO_INTENT;
        return retval;
    }

    @Override
    protected void _LayoutObjInit() {
        CameraLog.v(TAG,"[MultiEffectLayoutControl] _LayoutObjInit");

        ObjControlBar = mActivity.findViewById(ID_LAYOUT_CONTROL_BAR);
        ObjPhotoShutter = mActivity.findViewById(ID_LAYOUT_PHOTO_SHUTTER);
        ObjVideoShutter = mActivity.findViewById(ID_LAYOUT_VIDEO_SHUTTER);
        ObjInfomationArea = new InformationAreaController(this);
        ObjMenuContainer = new MenuContainer(this);
        ObjFocusContainer = new FocusContainer(this);
        ObjTimerShot = new TimerShot(this);
        // Voice recognition, LED and the multi-effects layout are null when the device feature is
        // unsupported. These nulls are later stored in mObjMap as they are.
        ObjVoiceRecog = CameraFeatures.IsSupportedVoiceRecognition() ? new LocalVoiceRecognizer(this) : null;
        ObjBackTouch 			= new BackTouchContainer(this);
        ObjGrid = mActivity.findViewById(ID_GRID_VIEW);
        ObjLed = CameraFeatures.IsSupportedLed() ? new LEDContainer(this) : null;
        ObjMultiEffects = CameraFeatures.IsSupportedMultiEffect() ? mActivity.findViewById(ID_LAYOUT_MULTI_EFFECTS_CONTROL) : null;

        ObjToggleDirectShutter= (RelativeLayout)((RelativeLayout)mActivity.findViewById(R.id.multi_effects_toggle_direct_shutter_button));
        
        ObjGrid_Select = (GridView)mActivity.findViewById(R.id.grid_multieffect);
        
        ObjIndicatorLayout = (RelativeLayout)mActivity.findViewById(R.id.indicator_layout);

        // The adapter starts without labels; SetFilterName supplies them later from the UI thread.
        mAdapter = new MultiEffectGridAdapter(mContext, R.layout.grid_multieffect_item);
        screenNail = (CameraScreenNail)mActivity.mCameraScreenNail;
        
        ObjMultiEffects_Icon_G = mActivity.findViewById(ID_MULTI_EFFECTS_ICON_G);
    }

    @Override
    protected void _LayoutControlStart() {
        CameraLog.v(TAG,"[MultiEffectLayoutControl] _LayoutControlStart");
        
        
        // Guarded by isEmpty so the map entries and listener wiring are added only once, even if
        // start runs again on the same instance.
        if(mObjMap.isEmpty())
        {
            mObjMap.put(LAYOUT_CONTROL_BAR, ObjControlBar);
            mObjMap.put(LAYOUT_VIDEO_SHUTTER, ObjVideoShutter);
            mObjMap.put(LAYOUT_PHOTO_SHUTTER, ObjPhotoShutter); 
            mObjMap.put(LAYOUT_GRID, ObjGrid); 
            mObjMap.put(LAYOUT_MULTI_EFFECTS_CONTROL, ObjMultiEffects);
    
            mObjMap.put(OBJECT_INFORMATION_AREA, ObjInfomationArea);
            mObjMap.put(OBJECT_MENU_CONTAINER, ObjMenuContainer);
            mObjMap.put(OBJECT_FOCUS_CONTAINER, ObjFocusContainer); 
            mObjMap.put(OBJECT_TIMER_SHOT, ObjTimerShot); 
            mObjMap.put(OBJECT_VOICE_RECOGNITION, ObjVoiceRecog); 
            mObjMap.put(OBJECT_BACK_TOUCH, ObjBackTouch); 
            mObjMap.put(OBJECT_LED, ObjLed);
            mObjMap.put(OBJECT_MULTIEFFECTS_ICON_G, ObjMultiEffects_Icon_G);

            // The video shutter button is registered only for video capture intents, the only case
            // in which this class shows the video shutter.
            if( isFromIntent() == IS_FROM_VIDEO_INTENT )
                mObjMap.put(BUTTON_VIDEO_SHUTTER, mActivity.findViewById(ID_VIDEO_SHUTTER)); //Camcoder - call video shutter button 

            mObjMap.put(BUTTON_MAIN_SHUTTER, mActivity.findViewById(ID_MAIN_SHUTTER));
            mObjMap.put(BUTTON_SUB_SHUTTER, mActivity.findViewById(ID_SUB_SHUTTER));
            
            mObjMap.put(ONCLICK_THUMBNAIL_VIEW, mActivity.findViewById(ID_THUMBNAIL_FRAME));
            mObjMap.put(ONCLICK_INFORMATION_AREA, mActivity.findViewById(ID_INFORMATION_AREA));
            mObjMap.put(ONCLICK_MULTI_EFFECTS, mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON));

            ObjGrid_Select.setAdapter(mAdapter);
            // Single choice mode lets the grid keep one checked cell.
            ObjGrid_Select.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            ObjGrid_Select.setOnItemClickListener(mGridItemClickListener);
            
            ObjToggleDirectShutter.setOnClickListener(mToggleDirectShutterButtonListener);
            mAdapter.setOnDirectShutterClickListener(mDirectShutterClickListener);
            
            // Both arrows share one listener, which tells them apart by comparing view ids with
            // children 0 and 1.
            ObjIndicatorLayout.getChildAt(0).setOnClickListener(mIndicatorButtonClickListener);
            ObjIndicatorLayout.getChildAt(1).setOnClickListener(mIndicatorButtonClickListener);

        }
    }

    /**
     * Shared by _InitLayout and _ActInitLocalLayout. It runs the component inits in a fixed order
     * and leaves the control bar for last.
     */
    private void _InitLocalLayout()
    {
        CameraLog.v(TAG,"[MultiEffectLayoutControl] _InitLocalLayout");
        
        _InformationAreaInit();
        _StartVoiceRecognizer();
        _TimerShotInit();
        _BackTouchInit();
        _GridLayoutInit();
        _PhotoShutterButtonInit();
        _VideoShutterButtonInit();
        CameraLog.v(TAG,"[MultiEffectLayoutControl] _InitLocalLayout : bFirst : "+_bFirst);
        // Before the first preview frame the shutter stays disabled, so a capture cannot start
        // before a frame has arrived.
        if( !_bFirst)
            SetShutterButtonEnabled(false);
        _ControlBarInit();
    }
    
    /**
     * The grid layer is initialized only in full screen; in grid mode it is hidden so it does not
     * sit over the effect grid.
     */
    @Override
    public void _GridLayoutInit()
    {
        if(mIsFullScreen)
            super._GridLayoutInit();
        else
            _SetLayoutVisible(LAYOUT_GRID, View.INVISIBLE);
    }
    @Override
    public void _InformationAreaInit()
    {
        CameraLog.v(TAG,"[MultiEffectLayoutControl] _InformationAreaInit");
        super._InformationAreaInit();
        // After the base init, the information area is hidden again in grid mode.
        if(!Util.checkNull(ObjInfomationArea)){
            if(!mIsFullScreen)
            {
                InformationAreaController infoController = (InformationAreaController)mObjMap.get(OBJECT_INFORMATION_AREA);
                infoController.SetVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Hides the focus indicator and control bar first. If a frame has already arrived (_bFirst
     * true), it repeats the same post-first-frame setup that OnPreviewFrame does, because that
     * block will not run again until _StopLayout resets the flag.
     */
    @Override
    protected void _InitLayout() {
        CameraLog.v(TAG,"[MultiEffectLayoutControl]_InitLayout");
        _InitLocalLayout();
        FocusContainer container = (FocusContainer)mObjMap.get(OBJECT_FOCUS_CONTAINER);
        container.SetFocusIndicatorVisible(false);
        _ControlBarInit();
        _SetLayoutVisible(LAYOUT_CONTROL_BAR, View.INVISIBLE);
        if( _bFirst )
        {
            _SetLayoutVisible(LAYOUT_CONTROL_BAR, View.VISIBLE);
            _MenuContainerStart();
            _PhotoShutterButtonInit();
            _VideoShutterButtonInit();
            _MultiEffectsControlInit();
            
            InitScreenLayout(mIsFullScreen);
        }
        _FocusContainerStart();
    }

    /**
     * Resetting _bFirst makes the next init disable the shutter and makes the next preview frame
     * redo the full setup.
     */
    @Override
    protected void _StopLayout() {
        CameraLog.v(TAG,"[MultiEffectLayoutControl] _StopLayout");
        _MenuContainerStop();
        _FocusContainerStopFaceDetect();
        _FocusContainerFocusReleased();
        _StopVoiceRecognizer();
        _TimerShotStop();
         _bFirst = false;
    }

    @Override
    protected void _LayoutObjFree() {
        CameraLog.v(TAG,"[MultiEffectLayoutControl] _LayoutObjFree");
        ObjControlBar 	= null;
        ObjPhotoShutter	= null;
        ObjInfomationArea = null;
        ObjMenuContainer 	   = null;
        ObjFocusContainer  	   = null;
        ObjTimerShot				= null;
        ObjVoiceRecog	= null;
        ObjBackTouch 			= null;
        ObjGrid = null;
        ObjLed	= null;
        ObjMultiEffects = null;

        ObjGrid_Select = null;
        ObjIndicatorLayout = null;
        
        mAdapter = null;
    }

    /**
     * In full screen it also shows the multi-effects control layout, which grid mode leaves
     * hidden.
     */
    @Override
    protected void _ActInitLocalLayout() {
        CameraLog.v(TAG,"[MultiEffectLayoutControl] _ActInitLocalLayout");
        _InitLocalLayout();
        if(mIsFullScreen)
        _SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL, View.VISIBLE);
    }

    /**
     * state true means the press is held: a focus run starts with argument 5 when the camera
     * reports focus-area support. On release, it goes through _ShutterButtonClick, which fires
     * only when the photo shutter is visible.
     */
    @Override
    protected void _LongPressedCapture(boolean state) {
        if( state )
        {
            if( Util.IsFocusAreaSupported(mAppData.GetParam()))
                _FocusContainerFocusStart(5);
        }else
        {
            _ShutterButtonClick();
        }
    }

    @Override
    public void OnResultVR(int id) {
        CameraLog.i("LocalVoiceRecognizer", "onResultVR  id = " + id);
        _ActionVR(id);
    }

    @Override
    public void OnTimerShotCancel(boolean forced) {
        // Acts only while a timer shot is running: the photo shutter is made visible again before
        // the base class cancels.
        if(mAppData.GetDeviceState() == AppData.TIMER_SHOT_IN_PROGRESS)
        {
            _SetLayoutVisible(LAYOUT_PHOTO_SHUTTER, View.VISIBLE);
            super.OnTimerShotCancel(forced);
        }
    }

    /**
     * On the first frame after a start it shows the control bar, starts the menu and shutters,
     * sets _bFirst, and then applies the mode layout. The voice recognizer is restarted on every
     * frame unless a menu depth is open.
     */
    @Override
    public void OnPreviewFrame(byte[] data, Camera device) {
        CameraLog.v(TAG,"[MultiEffectLayoutControl] OnPreviewFrame");
        super.OnPreviewFrame(data, device);
        if(!_bFirst)
        {
            _SetLayoutVisible(LAYOUT_CONTROL_BAR, View.VISIBLE);
            _MenuContainerStart();
            _PhotoShutterButtonInit();
            _VideoShutterButtonInit();
            _MultiEffectsControlInit();
            
            _bFirst = true;
            InitScreenLayout(mIsFullScreen);
        }
        
        if( !IsMenuContainerDepthAct() )
        {
            _StartVoiceRecognizer();
        }
    }

    /**
     * Only stores state and applies no layout; the mode is applied later by InitScreenLayout. Both
     * page numbers are set to PageNum so that _SetFocusPreviousSelected will highlight index.
     */
    public void InitDataSetLayout( int index, boolean is_visibility, int PageNum)
    {
        CameraLog.d(TAG,"[MultiEffectLayoutControl] InitDataSetLayout = " + is_visibility);
        mIsFullScreen = is_visibility;
        mBeforeClickItemPosition  = index;
        mBeforePageNum = PageNum;
        mCurrentPageNum = PageNum;
    }
    /**
     * Applies the mode and then hides the effect grid when in full screen or when a menu depth is
     * open. Last, it rotates the rotate control to the stored degree.
     */
    private void InitScreenLayout (boolean _Full) {
        CameraLog.v(TAG,"[MultiEffectLayoutControl] InitScreenLayout");
         
        _SetFullScreen(_Full);
        if(ObjGrid_Select != null) {
            if( IsMenuContainerDepthAct() || _Full )
                ObjGrid_Select.setVisibility(View.INVISIBLE);
            else
                ObjGrid_Select.setVisibility(View.VISIBLE);
        }
        
        if(!Util.checkNull(GetRotateControlInstance()))
            GetRotateControlInstance().setDegree(mCurrentDegree);
    }
    
    /**
     * The caller is told which item was used before the snap starts; the listener always returns
     * false.
     */
    MultiEffectGridAdapter.IOnDirectShutterClick mDirectShutterClickListener = new MultiEffectGridAdapter.IOnDirectShutterClick() {
        @Override
        public boolean onShutterClick(int pos) {
            mIGridItemClickListener.onGridDirectShutterClick(pos);
            _FocusContainerDoSnap();
            return false;
        }
    };
    
    /**
     * Does nothing without an adapter. Otherwise it flips the selected state, marks the child at
     * the last clicked position as selected again, and passes the new flag to the adapter.
     */
    View.OnClickListener mToggleDirectShutterButtonListener = new View.OnClickListener() {  
        @Override
        public void onClick(View v) {
            
            boolean isDirectShutterEnable = ObjToggleDirectShutter.isSelected();

            if(mAdapter != null)
            {
                if(isDirectShutterEnable)
                {
                    ObjToggleDirectShutter.setSelected(false);
                    isDirectShutterEnable = false;
                }
                else
                {
                    ObjToggleDirectShutter.setSelected(true);
                    isDirectShutterEnable = true;
                }

                RelativeLayout view = (RelativeLayout)ObjGrid_Select.getChildAt(mBeforeClickItemPosition);
                if( view != null )
                    view.setSelected(true);
                mAdapter.setDirectShutterEnable(isDirectShutterEnable);
            }
        }
    };
    
    /**
     * Position and page are stored before the callback runs, so the callback and a later
     * ChangeModePrevious see this click. For example, clicking position 3 on page 1 stores 3 and
     * 1, and a false return switches to full screen.
     */
    AdapterView.OnItemClickListener mGridItemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            mBeforeClickItemPosition = position;    
            mBeforePageNum = mCurrentPageNum;
            boolean isNormalItem = mIGridItemClickListener.onGridClick(position);
            if(!isNormalItem)
            {
                _SetFullScreen(true);
            }
        }
    };

    public void SetMultiEffectPreviewDone() {
        IsMenuContainerDepthAct();
    }
    
    public void setFocusIndicatorVisible(boolean enable)
    {
        CameraLog.d(TAG, "[MultiEffectLayoutControl] setFocusIndicatorVisible");

        // Assumes _LayoutControlStart has already put the focus container in the map.
        FocusContainer container = (FocusContainer)mObjMap.get(OBJECT_FOCUS_CONTAINER);
        container.SetFocusIndicatorVisible(enable);
    }
    
    /**
     * Both branches require no open menu depth or sub-depth, no timer shot, snapshot or camera
     * switch in progress, no fatal popup, and the app in camera. The first branch, taken when the
     * on/off state is false or the local voice indicator is visible, also rejects PREVIEW_STOPPED.
     */
    @Override
    public boolean IsAvailableInteractionFuction()
    {
        boolean state_available;
        CameraLog.v(TAG,"[MultiEffectLayoutControl] IsAvailableInteractionFuction");
        if( !GetCurrentOnoffState() || mActivity.findViewById(ID_INDICATOR_LOCAL_VOICE).getVisibility() == View.VISIBLE )
            state_available = !IsMenuContainerSubDepthAct() && !IsMenuContainerDepthAct()
                        && (mAppData.GetDeviceState() != AppData.TIMER_SHOT_IN_PROGRESS) && (mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED )
                        && (mAppData.GetDeviceState() != AppData.SNAPSHOT_IN_PROGRESS) && (mAppData.GetDeviceState() != AppData.SWITCHING_CAMERA) 
                        && !Util.GetFatalPopupState() && mActivity.IsInCameraApp();
        else
            state_available = !IsMenuContainerSubDepthAct() && !IsMenuContainerDepthAct()
                        && (mAppData.GetDeviceState() != AppData.TIMER_SHOT_IN_PROGRESS) && (mAppData.GetDeviceState() != AppData.SNAPSHOT_IN_PROGRESS)
                        && (mAppData.GetDeviceState() != AppData.SWITCHING_CAMERA) && !Util.GetFatalPopupState() && mActivity.IsInCameraApp();
        return state_available;
    }
    /**
     * Visibility is read from the map entry rather than the field, and the capture passes through
     * only while the photo shutter layout is visible. This way the hidden shutter in grid mode
     * cannot capture.
     */
    @Override
    protected void _ShutterButtonClick() {
        if( !Util.checkNull(ObjPhotoShutter) )
        {
            boolean is_visibleShutter = ((View)mObjMap.get(LAYOUT_PHOTO_SHUTTER)).getVisibility() == View.VISIBLE;
            if( is_visibleShutter )
                super._ShutterButtonClick();
        }
    }

    /**
     * In grid mode the menu is cleared immediately after the base class shows it.
     */
    @Override
    public void _MenuContainerShow() {
        super._MenuContainerShow();
        if(!mIsFullScreen)
            _MenuContainerClear();
    }

    /**
     * Photo shutter setup is skipped entirely for video intents. In grid mode the shutter is
     * hidden right after the base init.
     */
    @Override
    public void _PhotoShutterButtonInit() {
        if( isFromIntent() != IS_FROM_VIDEO_INTENT )
        {
            super._PhotoShutterButtonInit();
            if(!mIsFullScreen)
                _SetLayoutVisible(LAYOUT_PHOTO_SHUTTER, View.INVISIBLE);
        }
    }

    /**
     * For video intents, both shutter layouts end up hidden whatever the mode. In full screen,
     * updateShutterVisible is what shows the video shutter again.
     */
    @Override
    public void _VideoShutterButtonInit() {
        if( isFromIntent() == IS_FROM_VIDEO_INTENT )
        {
            super._VideoShutterButtonInit();
            if(!mIsFullScreen)
                _SetLayoutVisible(LAYOUT_VIDEO_SHUTTER, View.INVISIBLE);
            _SetLayoutVisible(LAYOUT_PHOTO_SHUTTER, View.INVISIBLE); //Camcorder
            _SetLayoutVisible(LAYOUT_VIDEO_SHUTTER, View.INVISIBLE); 
        }
    }
    /**
     * The base handling runs first. For the video shutter, the checks go in order: storage, then
     * burst state (nothing happens while bursting), then thermal and telephony limits, each of
     * which shows its toast code and returns.
     */
    @Override
    public void OnShutterButtonClick(ShutterButton b) {
        super.OnShutterButtonClick(b);
        
        if(b.getId() == ID_VIDEO_SHUTTER)
        {
            if(!StorageFactory.GetInstance().getRemainStorageState())
            {
                StorageFactory.GetInstance().ShowDisableToast();
            }else if(!mAppData.isBurstState())
            {
                if(Util.getThermalRecDisable()) {
                    Util.ShowDisableCustomToast(mActivity, 151);
                    return;
                } else if( Util.CheckTelephonyState(mActivity) != 0 ) {
                    Util.ShowDisableCustomToast(mActivity, 128);
                    return;
                }
                
                
                // The layout controls and the module root view are cleared before recording
                // starts.
                _ClearLayoutControl();
                mModuleRootView = null;
                _VideoRecordStartOper();

            }
        }
   
    }
    /**
     * In grid mode the control bar is hidden again after the base init.
     */
    @Override
    public void _ControlBarInit() {
    	super._ControlBarInit();
        if(!mIsFullScreen)
            _SetLayoutVisible(LAYOUT_CONTROL_BAR, View.INVISIBLE);
    }

    /**
     * Central mode switch. mIsFullScreen is updated first because overrides reached from here,
     * such as _MenuContainerShow, read it. With the old value, entering full screen would clear
     * the menu just shown. The two branches mirror each other item by item.
     */
    private void _SetFullScreen (boolean _Full) {
        CameraLog.v(TAG,"[MultiEffectLayoutControl] _SetFullScreen = " + _Full);
        
        mIsFullScreen = _Full;
        if( _Full )
        {
            // mObjMap is null-checked only on this branch. The grid branch assumes it exists.
            if( ( mObjMap != null ) && !Util.checkNull((FocusContainer)mObjMap.get(OBJECT_FOCUS_CONTAINER)) )
                ((FocusContainer)mObjMap.get(OBJECT_FOCUS_CONTAINER)).SetFocusIndicatorVisible(true);
            updateShutterVisible(_Full);
            updateGridLayer(_Full);
            if(ObjGrid_Select != null)
                ObjGrid_Select.setVisibility(GridView.GONE);

            if(ObjIndicatorLayout != null)
                ObjIndicatorLayout.setVisibility(View.GONE);
            
            // The menu is shown only when no depth menu is active, so an open depth menu is left
            // as it is.
            if( !IsMenuContainerDepthAct() )
                _MenuContainerShow();
            _SetLayoutVisible(OBJECT_INFORMATION_AREA, View.VISIBLE);
            _SetListenerClickAble(ONCLICK_THUMBNAIL_VIEW, _Full);
            _SetLayoutVisible(LAYOUT_CONTROL_BAR, View.VISIBLE);
            if(ObjToggleDirectShutter != null)
                ObjToggleDirectShutter.setVisibility(View.INVISIBLE);

            _MultiEffectsButtonTitleVisibility(View.VISIBLE);
        }
        else
        {
            if( !Util.checkNull((FocusContainer)mObjMap.get(OBJECT_FOCUS_CONTAINER)) ) 
                ((FocusContainer)mObjMap.get(OBJECT_FOCUS_CONTAINER)).SetFocusIndicatorVisible(false);
            updateShutterVisible(_Full);
            updateGridLayer(_Full);
            if(ObjGrid_Select != null)
                ObjGrid_Select.setVisibility(GridView.VISIBLE);
            
            if(ObjIndicatorLayout != null)
                ObjIndicatorLayout.setVisibility(View.VISIBLE);
            
            // Restores the highlight on the previously clicked cell and then clears the menu, both
            // of which belong to grid mode.
            _SetFocusPreviousSelected();
            _MenuContainerClear();
            _SetLayoutVisible(OBJECT_INFORMATION_AREA, View.INVISIBLE);
            _SetListenerClickAble(ONCLICK_THUMBNAIL_VIEW, _Full);
            _SetLayoutVisible(LAYOUT_CONTROL_BAR, View.INVISIBLE);

            _MultiEffectsButtonTitleVisibility(View.INVISIBLE);

        }
    }
    /**
     * Calls the base grid init directly, bypassing the override above, and does nothing when
     * ObjGrid is null.
     */
    private void updateGridLayer(boolean is_fullscreen)
    {
        if(ObjGrid != null){
            if(is_fullscreen)
                super._GridLayoutInit();
            else
                _SetLayoutVisible(LAYOUT_GRID, View.INVISIBLE);
        }
    }
    /**
     * Shows or hides only the one shutter that matches the intent: the video shutter for video
     * intents, otherwise the photo shutter.
     */
    private void updateShutterVisible(boolean is_fullscreen)
    {

        if(is_fullscreen)
        {
            if( isFromIntent() == IS_FROM_VIDEO_INTENT )
                _SetLayoutVisible(LAYOUT_VIDEO_SHUTTER, View.VISIBLE);
            else
                _SetLayoutVisible(LAYOUT_PHOTO_SHUTTER, View.VISIBLE);
        }
        else
        {
            if(isFromIntent() == IS_FROM_VIDEO_INTENT )
                _SetLayoutVisible(LAYOUT_VIDEO_SHUTTER, View.INVISIBLE);
            else
                _SetLayoutVisible(LAYOUT_PHOTO_SHUTTER, View.INVISIBLE);
        }
    }
    
    /**
     * Posted to the grid's queue so it runs after pending layout, when the cells exist, and
     * ObjGrid_Select is checked again because _LayoutObjFree may clear it in between. For example,
     * after clicking item 2 on page 0 and swiping to page 1, the pages differ and nothing is
     * highlighted, but the adapter is still refreshed.
     */
    private void _SetFocusPreviousSelected()    {
        CameraLog.v(TAG,"[MultiEffectLayoutControl] _SetFocusPreviousSelected  ObjGrid_Select = " + ObjGrid_Select);
        if(ObjGrid_Select != null){
            ObjGrid_Select.post(new Runnable() {
                
                @Override
                public void run() {
                    if(ObjGrid_Select != null){
                        if(mCurrentPageNum == mBeforePageNum)
                        {
                            
                            View v = (RelativeLayout)ObjGrid_Select.getChildAt(mBeforeClickItemPosition);
                            CameraLog.v(TAG,"[MultiEffectLayoutControl] _SetFocusPreviousSelected  v = " + v);
                            if( v != null )
                            {
                                v.setSelected(true);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
    /**
     * Does nothing without an operator. Otherwise it turns the multi-effects preference off before
     * reporting the shot mode change.
     */
    private void _ChangeToPhotoMode()   {
        if( !Util.checkNull(mOperator))
        {
            mAppData.GetPreferenceGroup().FindPreference("pref_multi_effects").SetValue("off");
            mOperator.OnShotModeChanged(0);
        }
    }
    private void _ChangeToVideoMode()   {
        if( !Util.checkNull(mOperator))
        {
            mAppData.GetPreferenceGroup().FindPreference("pref_multi_effects").SetValue("off");
            mOperator.OnShotModeChanged(10);
        }
    }

    /**
     * Because _IsShutterButtonEnabled already returns false for video intents, the condition comes
     * down to the shutter being disabled. In full screen it toggles the effect, returns to the
     * grid and redraws the arrows for the current angle. In grid mode it behaves like a back
     * press.
     */
    @Override
    protected void _MultiEffectControlToggle () {
        CameraLog.v(TAG,"[MultiEffectLayoutControl] _MultiEffectControlToggle");
        if( isFromIntent() == IS_FROM_VIDEO_INTENT || !_IsShutterButtonEnabled() )
        {
            if( mIsFullScreen )
            {
                mOperator.ToggleMultiEffect();
                _SetFullScreen(false);  // grid
                DrawIndicatorLayout(mCurrentDegree);
            }
            else
                ChangeModePrevious();
        }
    }
    @Override
    protected boolean _IsShutterButtonEnabled()
    {
        // Video intents always report the shutter as disabled; other intents defer to the base
        // class.
        if(isFromIntent() == IS_FROM_VIDEO_INTENT)
            return false;
        else 
            return super._IsShutterButtonEnabled();
    }
    
    @Override
    public void OnMenuContainerOneDepthMenuAct(boolean act, int id)
    {
        // Opening a depth menu hides the effect grid. Closing it brings the grid back only in grid
        // mode, and ObjGrid_Select must not be null here.
        super.OnMenuContainerOneDepthMenuAct(act, id);
        if(act)
            ObjGrid_Select.setVisibility(GridView.GONE);
        else 
        {
            if(!mIsFullScreen)
                ObjGrid_Select.setVisibility(GridView.VISIBLE);
        }
    }
    
    /**
     * May be called from any thread, since the work is posted to the UI thread. The labels are
     * drawn for the current degree and the highlight is then restored.
     */
    public void SetFilterName(final String[] name)
    {
        CameraLog.v(TAG,"[MultiEffectLayoutControl] SetFilterName");
    
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {        
                if(mAdapter != null)
                {
                    mAdapter.setFilterName(name ,mCurrentDegree);
                    _SetFocusPreviousSelected();
                }
            }
        });    
        
    }
    /**
     * Last orientation applied. 0 and 180 share one arrow layout, and any other value uses the
     * rotated layout.
     */
    private int mCurrentDegree = 0;
    @Override
    public void OnOrientationChanged(int orientation) {
        // Acts only on a real change. mCurrentDegree is updated only while the adapter exists, but
        // the base class is always told.
        if(mCurrentDegree != orientation)
        {
            if(mAdapter != null)
            {
                mCurrentDegree = orientation;
                _SetFocusPreviousSelected();
                mAdapter.setOrientation(orientation);
            }

            if(ObjIndicatorLayout != null)
            {
                DrawIndicatorLayout(orientation);
            }
        }
        super.OnOrientationChanged(orientation);
    }
    
    /**
     * At 0 or 180 degrees the strip spans the full width at a dimen height, centered vertically,
     * with unrotated arrows at the left and right edges. Otherwise the strip spans the full height
     * at the right with a margin, and the arrows are rotated 270 and placed at the bottom (child
     * 0) and top (child 1). The arrows use a fixed size of 120 by 150 pixels.
     */
    private void DrawIndicatorLayout(int orientation)
    {
        RelativeLayout.LayoutParams rlp;

        Resources rc = mContext.getResources();
        if( orientation == 0 || orientation == 180)
        {
            rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rc.getDimensionPixelSize(R.dimen.multi_effects_indicator_layout_width));
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            ObjIndicatorLayout.setLayoutParams(rlp);

            rlp = new RelativeLayout.LayoutParams(120, 150);
            ObjIndicatorLayout.getChildAt(0).setRotation(0);
            rlp.leftMargin = rc.getDimensionPixelSize(R.dimen.multi_effects_indicator_leftrightmargin);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ObjIndicatorLayout.getChildAt(0).setLayoutParams(rlp);

            rlp = new RelativeLayout.LayoutParams(120, 150);
            ObjIndicatorLayout.getChildAt(1).setRotation(0);
            rlp.rightMargin = rc.getDimensionPixelSize(R.dimen.multi_effects_indicator_leftrightmargin);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ObjIndicatorLayout.getChildAt(1).setLayoutParams(rlp);
        }
        else
        {
            rlp = new RelativeLayout.LayoutParams(rc.getDimensionPixelSize(R.dimen.multi_effects_indicator_layout_width), RelativeLayout.LayoutParams.MATCH_PARENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp.rightMargin = rc.getDimensionPixelSize(R.dimen.multi_effects_indicator_layout_rightmargin);
            ObjIndicatorLayout.setLayoutParams(rlp);


            rlp = new RelativeLayout.LayoutParams(120, 150);
            ObjIndicatorLayout.getChildAt(0).setRotation(270);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlp.bottomMargin = rc.getDimensionPixelSize(R.dimen.multi_effects_indicator_bottomtopmargin);
            ObjIndicatorLayout.getChildAt(0).setLayoutParams(rlp);

            rlp = new RelativeLayout.LayoutParams(120, 150);
            ObjIndicatorLayout.getChildAt(1).setRotation(270);
            rlp.topMargin = rc.getDimensionPixelSize(R.dimen.multi_effects_indicator_bottomtopmargin);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ObjIndicatorLayout.getChildAt(1).setLayoutParams(rlp);
        }
    }
    
    /**
     * Child 0 passes 5 at 0 or 180 degrees and 3 otherwise; child 1 passes the opposite value. The
     * page-change argument therefore swaps with the orientation family.
     */
    View.OnClickListener mIndicatorButtonClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if( v.getId() == ObjIndicatorLayout.getChildAt(0).getId() )
            {
                //left button
                if(mCurrentDegree == 0 || mCurrentDegree == 180)
                    mOperator.ChangePageMultiEffect(mCurrentDegree, 5);
                else
                    mOperator.ChangePageMultiEffect(mCurrentDegree, 3);
            }
            else if( v.getId() == ObjIndicatorLayout.getChildAt(1).getId() )
            {
                //right button
                if(mCurrentDegree == 0 || mCurrentDegree == 180)
                    mOperator.ChangePageMultiEffect(mCurrentDegree, 3);
                else
                    mOperator.ChangePageMultiEffect(mCurrentDegree, 5);
            }

        }
    };
    /**
     * The base class handles back first; only when it declines does the press fall to
     * ChangeModePrevious.
     */
    @Override
    protected boolean _ActOnBackPressed()
    {
        boolean is_backPressed;
        is_backPressed = super._ActOnBackPressed();
        if( !is_backPressed )
            is_backPressed = ChangeModePrevious();
        
        return is_backPressed;
    }

    /**
     * In full screen it returns false, leaving the press unhandled. In grid mode a last click at
     * page 0, position 0 leaves multi-effect mode for photo or video. Any other remembered click
     * is applied again in full screen, for example page 1, position 4 calls ToggleMultiEffect(1,
     * 4). Both grid paths return true.
     */
    public boolean ChangeModePrevious()
    {
        boolean result = true;
        if(!mIsFullScreen)
        {
            if( mBeforePageNum == 0 && mBeforeClickItemPosition == 0 )
            {
                _ClearLayoutControl();
                if( isFromIntent() == IS_FROM_VIDEO_INTENT )
                    _ChangeToVideoMode();
                else
                    _ChangeToPhotoMode();
            }
            else
            {
                mOperator.ToggleMultiEffect(mBeforePageNum, mBeforeClickItemPosition);
                _SetFullScreen(true);
            }
        }
        else
        {
            result = false;
        }
        return result;
    }
    /**
     * Hides both arrows first, then shows the ones for this page. For example, page 0 shows only
     * the right arrow and page 2 shows both.
     */
    public void SetChangePageIndicator(int switchNum)
    {
        mCurrentPageNum = switchNum;
        int id;
        for ( int i = 0; i < ObjIndicatorID.length; i++) {
            id = ObjIndicatorID[i];
            ((View)mActivity.findViewById(id)).setVisibility(View.INVISIBLE);
        }
        if ( switchNum == 0 )
        {
            id = ObjIndicatorID[0];
            ((View)mActivity.findViewById(id)).setVisibility(View.VISIBLE);
        }
        else if( switchNum == 1)
        {
            id = ObjIndicatorID[1];
            ((View)mActivity.findViewById(id)).setVisibility(View.VISIBLE);
        }
        else
        {
            for ( int i = 0; i < ObjIndicatorID.length; i++) {
                id = ObjIndicatorID[i];
                ((View)mActivity.findViewById(id)).setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Animates only when the slide direction fits the orientation: 90 or 270 in landscape, 0 or
     * 180 otherwise. For example, portrait with direction 90 skips the animation but still updates
     * the arrows.
     */
    public void SetChangePageIndicator(int page, int slideDirection, boolean is_randerscape)
    {
        boolean isAniEnable = false;

        if( is_randerscape )
        {
            if( slideDirection == 90 || slideDirection == 270)
                isAniEnable = true;
        }else
        {
            if( slideDirection == 180 || slideDirection == 0)
                isAniEnable = true;
        }
        if( isAniEnable )
            screenNail.animateEffect(slideDirection, is_randerscape );
        
        SetChangePageIndicator(page);
    }


    /**
     * Despite the name, this changes only the visibility of the multi-effects control layout, not
     * the shutter's enabled state.
     */
    public void setEnableShutter(boolean b) {
        if(b)
            _SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL, View.VISIBLE);
        else
            _SetLayoutVisible(LAYOUT_MULTI_EFFECTS_CONTROL, View.INVISIBLE);
    }
    
    /**
     * Same path as the page 0, position 0 branch of ChangeModePrevious, but it runs regardless of
     * the current mode.
     */
    public void chagnetoModeNormal()
    {
        _ClearLayoutControl();
        if( isFromIntent() == IS_FROM_VIDEO_INTENT )
            _ChangeToVideoMode();
        else
            _ChangeToPhotoMode();
    }


    ///////////////////////// ANIMATION ////////////////
    
    public void moveTouchAnime(float dx)
    {
        // Expected call order is startTouchAnime, then moveTouchAnime for each drag step, then
        // stopTouchAnime; the grid stays gone between start and stop.
        screenNail.animateEffect(dx);
    }
    public void stopTouchAnime(boolean b, int direction) {
        screenNail.animateEffectStop(b, direction);
        ObjGrid_Select.setVisibility(View.VISIBLE);
    }
    
    public void startTouchAnime()
    {
        ObjGrid_Select.setVisibility(View.GONE);
    }
    
    /**
     * Changes both the click listener and the view's enabled state. Either shutter that is missing
     * from the map is skipped.
     */
    protected void SetShutterButtonEnabled (boolean enabled) {
        ShutterButton btn = (ShutterButton)mObjMap.get(BUTTON_MAIN_SHUTTER);
        if( btn != null )
        {
            _SetListenerClickAble(BUTTON_MAIN_SHUTTER, enabled);
            ((ShutterButton)mObjMap.get(BUTTON_MAIN_SHUTTER)).setEnabled(enabled);
        }
        if( !Util.checkNull((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER)) )
        {
            _SetListenerClickAble(BUTTON_SUB_SHUTTER, enabled);
            ((ShutterButton)mObjMap.get(BUTTON_SUB_SHUTTER)).setEnabled(enabled);
        }
    }
    
    /**
     * True once a preview frame has arrived since the last _StopLayout.
     */
    public boolean IsOneShotPreview(){
        return _bFirst;
    }
}
