package com.almero.app.vegacamera.controller;
import android.content.res.TypedArray;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICameraOperator;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.operator.IVoiceRecognizer;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.ui.CameraTips;
import com.almero.app.vegacamera.ui.RemoteTips;
import com.almero.app.vegacamera.ui.RotateAlertDialog;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.util.HashMap;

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
					RemoteTips.Listener
{
    //------------------------------------------------------------------------------------
    // Define
    protected IOperInterface iOperInterface = null;
    
    ActivityBase mActivity = null;
    AppData mAppData = null;
    
    // Include Layout
    protected View mModuleRootView = null;
    
    /**
     * This maps integer keys to containers and views. It is cleared on Stop and set to null on
     * Release.
     */
    HashMap<Integer, Object> mMapBuy = null;
    // instance
    protected Object     ObjTimerShot = null;
    protected Object     ObjVoiceRecog = null;
    protected Object     ObjColorExtractCtlBar = null;
    protected Object     ObjFaceDistortCtlBar = null;
    protected Object     ObjBackTouch = null;
    protected Object     ObjAsmContainer = null;
    protected Object     ObjTextContainer = null;
    protected Object     ObjTimelapseContainer = null;
    protected Object     ObjSlowMotionContainer = null;
    protected Object	 ObjBeautyControl = null;
    protected Object 	 ObjDualCtlBar = null;
    
    // layout
    private RotateControl mRotateControl = null;
    private RotateAlertDialog mGpsRotateAlertDialog = null;
    private RotateAlertDialog mExternalStorageDialog = null;
    
    /**
     * This is the last orientation. It is handed to containers when they are initialised.
     */
    private int iOrientation = 0;
    
    private Handler mColorExtractCtlHandler = new Handler();
    
    private CameraTips mCameraTips = null;
    private RemoteTips mRemoteTips = null;
  
    //------------------------------------------------------------------------------------
    // Override Method
    
    /////////////////////////////////////////////////////////////
    //                 Color extract control                   //
    /////////////////////////////////////////////////////////////
    @Override
    public void SetColorExtractionUpdateMode(String colorExtractionMode) {
    	// A non-null Obj field is taken to mean that mMapBuy already holds the container under key
    	// 28. If the bar is not there yet, the runnable is posted again after 100 ms. The handler
    	// is created with the object, so this branch always posts.
    	if(!Util.checkNull(ObjColorExtractCtlBar)) {
    		if(((Camera)mActivity).IsColorExtStatus()) {
    			((ColorExtractContainer)mMapBuy.get(28)).setColorExtractionMode(colorExtractionMode);
    			((ColorExtractContainer)mMapBuy.get(28)).updateParmColorExtraction();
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
    	// This only acts when color extraction status and touch mode are both on.
    	if(((Camera)mActivity).IsColorExtStatus() && ((Camera)mActivity).IsColorExtTouchMode()) {
    		((ColorExtractContainer)mMapBuy.get(28)).setColorExtractionFocus();
    	}
    }
    
    @Override
    public void SetColorExtractionChangeNotify(int value) {}
    
    @Override
    public void SetUpdateParameterCE() {
    	iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_COLOR_EXTRACT);
    }    
    
    protected void _FaceDistortCtlInit() {
    	if(!Util.checkNull(ObjFaceDistortCtlBar)) {
    		int currModuleIndex = ((Camera)mActivity).GetCurrentModuleIndex();
    		// The container is shown and takes clicks only in module 11. In any other module it is
    		// hidden and key 30 is made unclickable.
    		if(currModuleIndex == 11) {
    			((FaceDistortContainer)mMapBuy.get(30)).InitializeFaceDistort();
    			((FaceDistortContainer)mMapBuy.get(30)).SetVisibility(View.VISIBLE);
    			((FaceDistortContainer)mMapBuy.get(30)).SetOrientation(iOrientation);
    			_SetListenerClickAble(30, true);
    		} else {
    			((FaceDistortContainer)mMapBuy.get(30)).SetVisibility(View.INVISIBLE);
    			_SetListenerClickAble(30, false);
    		}
    	}
    }
    
    /////////////////////////////////////////////////////////////
    //                     Beauty control                      // 
    ///////////////////////////////////////////////////////////// 
    
    protected void _BeautyCtlInit(){
    	if (Util.checkNull(ObjBeautyControl) == false) {
    		int currModuleIndex = ((Camera)mActivity).GetCurrentModuleIndex();
    		// The container is visible and clickable only in module 7.
    		if(currModuleIndex == 7) {
    			((BeautyContainer)mMapBuy.get(38)).SetVisibility(View.VISIBLE);
	    		_SetListenerClickAble(38, true);
    		} else {
    			((BeautyContainer)mMapBuy.get(38)).SetVisibility(View.INVISIBLE);
	    		_SetListenerClickAble(38, false);
    		}
	    }
    }
    
    @Override
    public void SetIsBeautyAfterRecord(){
    	// The level is read from AppData even when there is no beauty container. It is applied
    	// only if one exists.
    	int beautyProgressLevel = 0;
    	beautyProgressLevel = mAppData.getBeautySmoothinglevel();
    	
    	if (Util.checkNull(ObjBeautyControl) == false) {
    		((BeautyContainer)mMapBuy.get(38)).SetControlBeautyIndexAfterRecord(beautyProgressLevel);
    	}
    }
    
    /////////////////////////////////////////////////////////////
    //                 Dual camera control                     //
    /////////////////////////////////////////////////////////////
    
    protected void _DualCameraCtlInit() {
    	if(!Util.checkNull(ObjDualCtlBar)) {
    		int currModuleIndex = ((Camera)mActivity).GetCurrentModuleIndex();
    		// In module 13 the frames are initialised, the upper on/off state is applied, and then
    		// it is shown. The general orientation is set before the dual-specific orientation.
    		if(currModuleIndex == 13) {
    			boolean mUpperOnOff;
    			mUpperOnOff = mAppData.getDualUpperOnOff();
    			((DualContainer)mMapBuy.get(39)).InitializeDualFrames();
    			((DualContainer)mMapBuy.get(39)).ReadyDualCondition(mUpperOnOff);
    			((DualContainer)mMapBuy.get(39)).SetVisibility(View.VISIBLE);
    			((DualContainer)mMapBuy.get(39)).SetOrientation(iOrientation);
    			_SetListenerClickAble(39, true);
    			
    			((DualContainer)mMapBuy.get(39)).SetOrientationForDualCamera(iOrientation);
    		} else {
    			((DualContainer)mMapBuy.get(39)).SetVisibility(View.INVISIBLE);
    			_SetListenerClickAble(39, false);
    		}
    	}
    }
    
    /**
     * This has no effect unless the dual container exists and module 13 is active.
     */
    protected void _SetDualCameraFloatingViewActive(boolean setActive) {
    	if(Util.checkNull(ObjDualCtlBar) == false) {
	    	int currModuleIndex = ((Camera)mActivity).GetCurrentModuleIndex();
	    	if(currModuleIndex == 13) {
	    		((DualContainer)mMapBuy.get(39)).setbIsFloatingViewActive(setActive);
	    	}
    	}
    }
    
    protected void _StopDualContainer() {
    	if(Util.checkNull(ObjDualCtlBar) == false) {
	    	int currModuleIndex = ((Camera)mActivity).GetCurrentModuleIndex();
	    	if(currModuleIndex == 13) {
	    		((DualContainer)mMapBuy.get(39)).stopDualContainer();
	    	}
    	}
    }


    /////////////////////////////////////////////////////////////
    //                 TextMode control                        //
    /////////////////////////////////////////////////////////////
    
    protected void _TextModeCtlInit() {
        	if (Util.checkNull(ObjTextContainer) == false) {
        		int currModuleIndex = ((Camera)mActivity).GetCurrentModuleIndex();
        		// The container is visible and clickable only in module 8.
        		if(currModuleIndex == 8) {
        			((TextContainer)mMapBuy.get(33)).InitializTextContainer();
        			((TextContainer)mMapBuy.get(33)).SetVisibility(View.VISIBLE);
        			_SetListenerClickAble(33, true);
        		} else {
        			((TextContainer)mMapBuy.get(33)).SetVisibility(View.INVISIBLE);
        			_SetListenerClickAble(33, false);
        		}
        	}
    }
      /////////////////////////////////////////////////////////////
     //                 AsmMode control                         //
    /////////////////////////////////////////////////////////////
    
    protected void _AsmModeCtlInit() {
        	if (Util.checkNull(ObjAsmContainer) == false) {
        		int currModuleIndex = ((Camera)mActivity).GetCurrentModuleIndex();
        		// The container is visible and clickable only in module 1.
        		if(currModuleIndex == 1) {
        			((AsmContainer)mMapBuy.get(32)).InitializeAsmContainer();
        			((AsmContainer)mMapBuy.get(32)).SetVisibility(View.VISIBLE);
        			_SetListenerClickAble(32, true);
        		} else {
        			((AsmContainer)mMapBuy.get(32)).SetVisibility(View.INVISIBLE);
        			_SetListenerClickAble(32, false);
        		}
        	}
    }
    
    private void _AsmContainerSetOrientation(int orientation) {
    	if (Util.checkNull(ObjAsmContainer) == false) {
    		((AsmContainer)mMapBuy.get(32)).SetOrientation(orientation);
    	}
    }
    
    /**
     * Returns false when no Asm container exists.
     */
    private boolean _AsmPopupIsActive() {
    	boolean handle = false;
    	
    	if (!Util.checkNull(ObjAsmContainer)) {
    		handle = ((AsmContainer)mMapBuy.get(32)).IsSubPopupActive();
    	}
    	
    	return handle;
    }
    
    private void _AsmClosePopup() {
    	if (Util.checkNull(ObjAsmContainer) == false) {
    		((AsmContainer)mMapBuy.get(32))._CloseSubPopup();
    	}
    }
    
    
    /////////////////////////////////////////////////////////////
    //                 TimelapseMode control                   //
    /////////////////////////////////////////////////////////////
    protected void _TimeLapseModeCtlInit() {
    	ListPreference TimeLapseMode = mAppData.GetPreferenceGroup().FindPreference("pref_mode_video_timelapse");
    	// The container is shown only when the preference exists, the container object exists, the
    	// module index is 10, and timelapse mode is on. In every other case it is hidden and its
    	// clicks are turned off.
    	if (TimeLapseMode != null && Util.checkNull(ObjTimelapseContainer) == false
    			&& ((Camera)mActivity).GetCurrentModuleIndex() == 10 && ((Camera)mActivity).IsTimelapseMode()) {
    		((TimelapseContainer)mMapBuy.get(34)).InitializTimelapseContainer();
    		((TimelapseContainer)mMapBuy.get(34)).SetVisibility(View.VISIBLE);
    		_SetListenerClickAble(34, true);
    	} else {
    		((TimelapseContainer)mMapBuy.get(34)).SetVisibility(View.INVISIBLE);
    		_SetListenerClickAble(34, false);
    	}
    }
    

    /////////////////////////////////////////////////////////////
    //                 SlowMotionMode control                  //
    ///////////////////////////////////////////////////////////// 
    protected void _SlowMotionModeCtlInit() {
    	ListPreference SlowMotionMode = mAppData.GetPreferenceGroup().FindPreference("pref_mode_video_slowmotion");
    	// This uses the same rule as timelapse, but with the slow motion preference and mode flag
    	// and map key 42.
    	if (SlowMotionMode != null && Util.checkNull(ObjSlowMotionContainer) == false
    			&& ((Camera)mActivity).GetCurrentModuleIndex() == 10 && ((Camera)mActivity).IsSlowmotionMode()) {
    		((SlowMotionContainer)mMapBuy.get(42)).InitializSlowmotionContainer();
    		((SlowMotionContainer)mMapBuy.get(42)).SetVisibility(View.VISIBLE);
    		_SetListenerClickAble(42, true);
    	} else {
    		((SlowMotionContainer)mMapBuy.get(42)).SetVisibility(View.INVISIBLE);
    		_SetListenerClickAble(42, false);
    	}
    }
       
    /////////////////////////////////////////////////////////////
    //                          NfcHelp                        //
    /////////////////////////////////////////////////////////////    
	public void _NfcHelpLayoutInit() {
    	mRotateControl.addObject(((RotateLayout)mMapBuy.get(29)));
        
    	// The NFC help stays hidden while the remote transfer WFD service is running. The view is
    	// registered for rotation before its visibility is set.
    	if(((Camera)mActivity).CheckServiceRunning("com.almero.app.vegacamera.remoteshot.wfd.RemoteTransferServiceWFD")) {
    		_SetLayoutVisible(29, View.INVISIBLE);
    	} else {
    		_SetLayoutVisible(29, View.VISIBLE);
    	}	
    }
    
    // Set the grid layout parameter
	protected void _GridLayoutParam() {
		// Scales the preview to fit inside the screen and keeps its aspect ratio. The longer
		// screen side is always taken as the width, so the result is the same in either
		// orientation. Example: a 640x480 preview on a 1920x1080 screen gives scales 3.0 and 2.25,
		// so the factor is 2.25 and the grid is 1440x1080.
		double _PreviewWidth = mAppData.GetParam().getPreviewSize().width;
		double _PreviewHeight = mAppData.GetParam().getPreviewSize().height;
		double _ScreenWidth = Math.max(Util.GetDeviceWidth(mActivity), Util.GetDeviceHeight(mActivity));
		double _ScreenHeight = Math.min(Util.GetDeviceWidth(mActivity), Util.GetDeviceHeight(mActivity));
		double _WidthScale = _ScreenWidth / _PreviewWidth;
		double _HeightScale = _ScreenHeight / _PreviewHeight;
		double _ScaleFactor = Math.min(_WidthScale, _HeightScale); // fit the preview inside the screen
		// The scale is capped at 4. Example: a 320x240 preview on a 1920x1080 screen gives
		// min(6.0, 4.5) = 4.5, which is capped to 4.0, so the grid is 1280x960 instead of
		// 1440x1080.
		double _CurrentScaleFactor = Math.min(_ScaleFactor, 4.0f); // maximum scale factor: 4.0f
		int _TargetWidth = (int)(_PreviewWidth * _CurrentScaleFactor); // scaled preview width
		int _TargetHeight = (int)(_PreviewHeight * _CurrentScaleFactor); // scaled preview height
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_TargetWidth, _TargetHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		((View)mMapBuy.get(9)).setLayoutParams(params);
	}
	
	public void _GridLayoutInit() {
		// Any grid value other than off, type1 or type2 leaves the grid view as it was.
		String GridType = mAppData.GetComboPref().getString("pref_setting_grid", mActivity.getString(R.string.pref_setting_grid_default));
		if(GridType.equals("off")) {
			_SetLayoutVisible(9, View.INVISIBLE);
		} else if(GridType.equals("type1")) {
			// Layout params are set before the background and visibility, so the grid is never
			// shown at its previous size.
			_GridLayoutParam();
			((View)mMapBuy.get(9)).setBackgroundResource(R.drawable.camera_grid_01);
			_SetLayoutVisible(9, View.VISIBLE);
		} else if(GridType.equals("type2")) {
			_GridLayoutParam();
			((View)mMapBuy.get(9)).setBackgroundResource(R.drawable.camera_grid_02);
			_SetLayoutVisible(9, View.VISIBLE);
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
        if (Util.checkNull(ObjVoiceRecog) == false) {
        	((LocalVoiceRecognizer)mMapBuy.get(26)).setOrientation(orientation);
        	((LocalVoiceRecognizer)mMapBuy.get(26)).RotateNoteDialog();
        }
    }    
    
    /////////////////////////////////////////////////////////////
    //                Interface for Camera                     //
    /////////////////////////////////////////////////////////////
    public boolean _IsVTouchEnabled()
    {
    	// Returns false when no back touch container exists.
    	boolean handle;
    	handle = false;
    	CameraLog.d("LayoutControl", "_IsVTouchEnabled ");
    	if(Util.checkNull(ObjBackTouch) == false) {
    		CameraLog.d("LayoutControl", "_IsVTouchEnabled checkNull");
    		handle = ((BackTouchContainer)mMapBuy.get(31)).IsAvailableVCapture();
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
        // The activity must implement ICameraOperator.Operator, otherwise this cast throws.
        SetOperator((ICameraOperator.Operator)mActivity);
    }    
    
    @Override
    public void Init(AppData objAppData, IOperInterface iOpeirface) {
    	mAppData = objAppData;
    	iOperInterface = iOpeirface;
    	// An existing map is kept across repeated Init calls. A new map is created only after
    	// Release has set it to null.
    	if(Util.checkNull(mMapBuy)) {
    		mMapBuy = new HashMap<Integer, Object>();
    	}
    	// Instances are created before the operator is set, so _CreateInstance runs without an
    	// operator.
    	_CreateInstance();
    	_LayoutControlInit();
    }

    /////////////////////////////////////////////////////////////
    //               		 Start                             //
    /////////////////////////////////////////////////////////////
    
    protected int _LayoutArray() {
    	// Subclasses return a TypedArray resource that lists layout ids. The value -1 means none
    	// is set, and _IncludeLayout then only logs an error.
    	return -1;
    }
    
    private void _InflateLayout(int id) {
    	if(mModuleRootView == null) {
    		mModuleRootView = mActivity.findViewById(R.id.module_layout);
    	}
    	// Each layout is inflated into the module root view and attached to it, so the entries
    	// stack in array order.
    	mActivity.getLayoutInflater().inflate(id, (ViewGroup) mModuleRootView);
    }
    
    private void _IncludeLayout() {
    	// The layouts are inflated only while the module root view is still unknown. Stop never
    	// resets mModuleRootView, so a later Start does not inflate them a second time.
    	if(Util.checkNull(mModuleRootView)) {
    		if(_LayoutArray() == -1) {
    			CameraLog.e("LayoutControl", "[LayoutControl] must be set layout array");
    		} else {
    			TypedArray ta = mActivity.getResources().obtainTypedArray(_LayoutArray());
    			for(int i = 0; i < ta.length(); i++) {
    				_InflateLayout(ta.getResourceId(i, 0));
    			}
    		}
    	}
    }
    
    protected void _LayoutObjInit() {
    }    
    
    protected void _LayoutControlStart() {}
    
    protected void _InitLayout() {}
    
    @Override
    public void Start() {
    	// The rotate control must exist before the layouts and objects are set up, because later
    	// steps register views with it. Click ability is cleared before _InitLayout, so only the
    	// containers that the subclass enables take touches.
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
    	// The steps run in this order and mMapBuy is cleared last, because the earlier release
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
    	mMapBuy.clear();
    }
    
    @Override
    public void Release() {
    	_ReleaseInstance();
    	mMapBuy = null;
    	SetOperator(null);
    }

    /////////////////////////////////////////////////////////////
    //              		  Life Cycle                        //
    /////////////////////////////////////////////////////////////
    protected boolean _ActOnBackPressed() {
    	// Back is handled in a fixed order: an open sub depth first, then an open menu depth, then
    	// a running timer shot when the device state is 4. Returns false if none of these apply.
    	boolean handle = false;
    	if(IsMenuContainerSubDepthAct()) {
    		_MenuContainerCloseSubDepth();
    		_MenuContainerActOnBackPressed();
    		handle = true;
    	} else if(IsMenuContainerDepthAct()) {
    		_MenuContainerActOnBackPressed();
    		_MenuContainerCloseAllDepth();
    		handle = true;
    	} else if(mAppData.GetDeviceState() == 4 && !Util.checkNull(ObjTimerShot)) {
    		// cancel a running timer shot
    		((TimerShot)mMapBuy.get(25)).TimerShotCancel();
    		handle = true;
    	} 
    	
    	return handle;
    }
    
    @Override 
    public void ShowCameraTipsAll() {
    	ShowCameraTips(-1);
    }
    
    @Override 
    public void ShowRemoteTipsAll() {
    	ShowRemoteTips();
    }
    

    /**
     * The ViewStub replaces itself when it is inflated, so the lookup finds it only the first
     * time. A tipIndex of -1 is what ShowCameraTipsAll passes.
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
                // The orientation compensation stays 0 when there is no orientation manager.
                if (Util.checkNotNull(((Camera)mActivity).getOrientationManager()) != null) {
                    nOri = ((Camera)mActivity).getOrientationManager().getCompensation();
                }
                mCameraTips.show(nOri, tipIndex);
            }
        }
    }

    public void _RemoveCameraTips() {
    	
        if (mCameraTips != null) {
            mCameraTips.setListener(null);
            mCameraTips.remove();
        }
        
        // The GPS dialog is queued only once. The factory value is moved from 0 to 1, so later tip
        // removals skip it.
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

    @Override
    public void OnCameraTipRemove() {
        // This only detaches the listener. Unlike _RemoveCameraTips, it does not call remove().
        if (mCameraTips != null) {
            mCameraTips.setListener(null);
        }
        if (((Camera)mActivity)._GetIsGPSShowDialogFactoryValue() == 0) {
        	_GpsRotateDialogShowWaiting();
            ((Camera)mActivity)._SetIsGPSShowDialogFactoryValue(1);
        }
    }
    
    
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
        // This only detaches the listener. Unlike _RemoveRemoteTips, it does not call remove().
        if (mRemoteTips != null) {
        	mRemoteTips.setListener(null);
        }
        if (((Camera)mActivity)._GetIsGPSShowDialogFactoryValue() == 0) {
        	_GpsRotateDialogShowWaiting();
            ((Camera)mActivity)._SetIsGPSShowDialogFactoryValue(1);
        }
    }
	
    @Override
    public boolean OnBackPressed() {
    	// Back is consumed by the first visible item in this order: camera tips, remote tips, GPS
    	// dialog, storage dialog. Only when none is shown does the call fall through to
    	// _ActOnBackPressed, and false is returned only if that also does nothing.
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
    
    public void OnKeyEventShutterEnabled(boolean setEnabled) {
    	// Key 51 turns listener clicks on or off for key-event shutter input.
    	_SetListenerClickAble(51, setEnabled);
    }
    
}
