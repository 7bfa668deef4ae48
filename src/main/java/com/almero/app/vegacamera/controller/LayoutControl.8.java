package com.almero.app.vegacamera.controller;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.bridge.CameraScreenNail;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICameraOperator;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.operator.IVoiceRecognizer;
import com.almero.app.vegacamera.ui.CameraTips;
import com.almero.app.vegacamera.ui.RemoteTips;
import com.almero.app.vegacamera.ui.RotateAlertDialog;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.Util;

import java.util.HashMap;

public class LayoutControl extends ICameraOperator implements ILayoutControl, ShutterButton.OnShutterButtonListener,
    TimerShot.OnShutterButtonMoveListener, ShutterButton.OnShutterButtonLongPressListener,
    FocusContainer.FocusListener, ZoomContainer.ZoomListener, MenuContainer.MenuContainerListener,
    TimerShot.TimerShotListener, View.OnClickListener, IVoiceRecognizer.VRListener,
    ColorExtractContainer.ColorExtractListener, BackTouchContainer.BackTouchListener, AsmContainer.AsmListener,
    TextContainer.TextListener, TimelapseContainer.TimelapseListener, FaceDistortContainer.FaceEffectListener,
    CameraTips.Listener, ShutterButton.OnShutterFocusListener, BeautyContainer.BeautyCtListener,
    DualContainer.DualListener, BrightContainer.BrightListener, MFContainer.MFZoomListener,
    SlowMotionContainer.SlowMotionListener, RemoteTips.Listener {
    
    protected static final int  ID_THUMBNAIL_VIEW_G  = R.id.thumbnail_view_g;
    protected static final int  ID_THUMBNAIL_LOCK_G  = R.id.thumbnail_lock_g;
    protected static final int  ID_THUMBNAIL_DIM_G  = R.id.thumbnail_dim_g;
    protected static final int	ID_MULTI_EFFECTS_BUTTON	= R.id.multi_effects_button;
    protected static final int	ID_MULTI_EFFECTS_ICON	= R.id.multi_effects_icon;
    protected static final int	ID_MULTI_EFFECTS_TITLE	= R.id.multi_effects_button_title;
    
    protected IOperInterface      iOperInterface      = null;
    
    ActivityBase                  mActivity           = null;
    AppData                       mAppData            = null;
    HashMap<Integer, Object>      mMapBuy             = null;
    
    /**
     * Each Obj field gates access to its mMapBuy entry: 25 TimerShot, 33 TextContainer, 34
     * TimelapseContainer, 42 SlowMotionContainer, 38 BeautyContainer, 39 DualContainer, 43 the
     * multi-effects RotateLayout. While a field is null, its helpers do nothing or return false.
     */
    protected Object              ObjTimerShot        = null;
    protected Object              ObjTextContainer    = null;
    protected Object              ObjTimelapseContainer = null;
    protected Object              ObjSlowMotionContainer = null;
    protected Object              ObjCafControl       = null;
    protected Object              ObjBeautyControl    = null;
    protected Object              ObjDualCtlBar       = null;
    protected Object              ObjMultiEffects     = null;
    
    
    protected ICameraOperator.Operator mOperator      = null;

    // GpsRotateAlert Dialog
    private RotateAlertDialog     mGpsRotateAlertDialog       = null;
    private RotateAlertDialog     mExternalStorageDialog      = null;
    
    /**
     * Orientation last applied to the multi-effects button when the control is initialised. It
     * starts at 0.
     */
    private int                   iOrientation        = 0;  
    
    // QuickView Activity Run flag
    protected boolean bIsGoingToQuickView =false;
    
    /**
     * Starts enabled, so the multi-effects button is clickable until
     * _MultiEffectsButtonSetEnable(false) is called.
     */
    private boolean  _MEIsEnabled =true;
    
    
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
          return ((DualContainer)mMapBuy.get(39)).IsSubPopupActive();
      }
      return false;
  }
  
  @Override
  public void _DualClosePopup(){
      if(!Util.checkNull(ObjDualCtlBar)){
          ((DualContainer)mMapBuy.get(39))._CloseSubPopup();
      }
  }
    
  private boolean _DualFloatingViewIsActive(){
    if(!Util.checkNull(ObjDualCtlBar)){
      return ((DualContainer)mMapBuy.get(39)).isbIsFloatingViewActive();
  }
  else
      return false;
  }
  
  private void _DualContainerSetOrientation(int orientation) {
      if(!Util.checkNull(ObjDualCtlBar))
          ((DualContainer)mMapBuy.get(39)).SetOrientation(orientation);
  }    
  
  public void _SetThumbNailVisibility(int visibility) {
      View vThumbNail = mActivity.findViewById(ID_THUMBNAIL_VIEW_G); 
      View vThumbNailLock = mActivity.findViewById(ID_THUMBNAIL_LOCK_G);
      View vThumbNailDim = mActivity.findViewById(ID_THUMBNAIL_DIM_G);
      // All three thumbnail views must exist, or nothing changes.
      if (vThumbNail != null && vThumbNailLock != null && vThumbNailDim != null) {
          vThumbNail.setVisibility(visibility);
          
          // The lock and dim overlays are only shown for the secure camera. A secret gallery shows
          // the dim overlay instead of the lock, and outside the secure camera both stay gone.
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
          ((BeautyContainer)mMapBuy.get(38)).SetOrientation(orientation);
  } 
  
  protected void _BeautyContainerSetControlIndex(int index) {
      if(!Util.checkNull(ObjBeautyControl))
          ((BeautyContainer)mMapBuy.get(38)).SetControlBeautyIndex(index);
  }   
  
    //Text
    @Override
    public void TextValueChangeNotify(String value) {
        // The text parameter update is queued before the menu container restarts.
        iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_TEXT);
        // text back to category
        _MenuContainerStart();
    }

    private boolean _TextEffectPopupIsActive(){
        if(!Util.checkNull(ObjTextContainer)){
            return ((TextContainer)mMapBuy.get(33)).IsSubPopupActive();
        }
        return false;
    }
    
    private void _TextEffectClosePopup(){
        if(!Util.checkNull(ObjTextContainer)){
            ((TextContainer)mMapBuy.get(33))._CloseSubPopup();
        }
    }
    
    private void _TextContainerSetOrientation(int orientation) {
        if(!Util.checkNull(ObjTextContainer))
            ((TextContainer)mMapBuy.get(33)).SetOrientation(orientation);
    }
  
  //Timelapse
  @Override
  public void TimelapseValueChangeNotify(String value){}

  private boolean _TimelapseEffectPopupIsActive(){
      if(!Util.checkNull(ObjTimelapseContainer)){
          return ((TimelapseContainer)mMapBuy.get(34)).IsSubPopupActive();
      }
      return false;
  }
  
  private void _TimelapseEffectClosePopup(){
      if(!Util.checkNull(ObjTimelapseContainer)){
          ((TimelapseContainer)mMapBuy.get(34))._CloseSubPopup();
      }
  }
  
  private void _TimelapseContainerSetOrientation(int orientation) {
        if(!Util.checkNull(ObjTimelapseContainer))
            ((TimelapseContainer)mMapBuy.get(34)).SetOrientation(orientation);
  }

  //Slow-motion
  @Override
  public void SlowmotionValueChangeNotify(String value){}

  private boolean _SlowmotionEffectPopupIsActive(){
      if(!Util.checkNull(ObjSlowMotionContainer)){
          return ((SlowMotionContainer)mMapBuy.get(42)).IsSubPopupActive();
      }
      return false;
  }
  
  private void _SlowmotionEffectClosePopup(){
      if(!Util.checkNull(ObjSlowMotionContainer)){
          ((SlowMotionContainer)mMapBuy.get(42))._CloseSubPopup();
      }
  }
  
  private void _SlowmotionContainerSetOrientation(int orientation) {
      if (!Util.checkNull(ObjSlowMotionContainer))
          ((SlowMotionContainer)mMapBuy.get(42)).SetOrientation(orientation);
  }
  
      
  protected boolean IsFocusLensSound() {
      return true;
  }

    private boolean _IsOnPreview(int x, int y) {
        CameraLog.d("LayoutControl", "_IsOnPreview");

        CameraScreenNail sn = ((Camera) mActivity).GetCameraScreenNail();
        // Preview width is taken as the larger side and height as the smaller, so the check
        // assumes a landscape layout whatever order the screen nail reports its sides in.
        int snWidth = Math.max(sn.getPreviewAreaHeight(), sn.getPreviewAreaWidth());
        int snHeight = Math.min(sn.getPreviewAreaHeight(), sn.getPreviewAreaWidth());
        int deviceHeight = Util.GetDeviceHeight(mActivity);
        int deviceWidth = Util.GetDeviceWidth(mActivity);
        
        // preview area centered on the screen
        int previewLeft = (deviceWidth - snWidth)/2;
        int previewRight = deviceWidth - previewLeft;
        // previewBottom holds the smaller y bound and previewTop the larger one, so the y test
        // below compares against them in that order.
        int previewBottom = (deviceHeight - snHeight)/2;
        int previewTop = deviceHeight - previewBottom;
        
        if((x >= previewLeft && x <= previewRight) && (y >= previewBottom && y <= previewTop)){
            return true;
        }
        return false;
    }

    private boolean _IsOnPreviewExceptControl(int x, int y) {
        CameraLog.d("LayoutControl", "_IsOnPreviewFocusLock");

        CameraScreenNail sn = ((Camera) mActivity).GetCameraScreenNail();
        int snWidth = Math.max(sn.getPreviewAreaHeight(), sn.getPreviewAreaWidth());
        int snHeight = Math.min(sn.getPreviewAreaHeight(), sn.getPreviewAreaWidth());
        int deviceHeight = Util.GetDeviceHeight(mActivity);
        int deviceWidth = Util.GetDeviceWidth(mActivity);
        
        // full-width preview excludes the menu bar and the shutter button area
        int previewLeft = 0, previewRight = 0, previewBottom = 0, previewTop = 0;
        // The side controls are only cut out when the preview spans the full device width. For
        // example, with a full-width preview, x must lie between menu_control_bar_width and
        // deviceWidth minus main_shutter_button_width.
        if(snWidth == deviceWidth)
        {
            previewLeft = (int)mActivity.getResources().getDimension(R.dimen.menu_control_bar_width);
            previewRight = deviceWidth - (int)mActivity.getResources().getDimension(R.dimen.main_shutter_button_width);
            previewBottom = (deviceHeight - snHeight)/2;
            previewTop = deviceHeight - previewBottom;    
        }
        else
        {
            // A narrower preview already leaves the side controls outside it, so the same centred
            // bounds as _IsOnPreview apply.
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

    protected boolean _IsSaveAfterViewOn() {
        String sValue = mAppData.GetComboPref().getString("pref_setting_goto_viewer", mActivity.getString(R.string.pref_setting_goto_viewer_default));

        // Any stored value other than "off" turns the viewer on, unless the secure camera is
        // active.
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
  
  protected void _GpsRotateDialogShowWaiting() {
      // A new dialog is built on every call and is not shown here. The field then refers to the
      // newest instance, which is the one the listener dismisses.
      mGpsRotateAlertDialog = new RotateAlertDialog(mActivity, 0);
      mGpsRotateAlertDialog.setMessage(mActivity.getString(R.string.geotag_init_popup));
      mGpsRotateAlertDialog.setTitle(mActivity.getString(R.string.popup_title_geotag));
      mGpsRotateAlertDialog.setButtonText(mActivity.getString(R.string.popup_button_yes), mActivity.getString(R.string.popup_button_no));
      mGpsRotateAlertDialog.SetListener(new RotateAlertDialog.Listener() {
          @Override
          public void onPositiveButtonSelect() {
              mGpsRotateAlertDialog.dismissDialog();
              if (!Util.checkNull(mAppData)) {
                  // The preference is written with apply, so the write happens in the background.
                  // The location manager of the InformationAreaController at key 21 starts right
                  // away and does not wait for the write.
                  SharedPreferences.Editor editor = mAppData.GetComboPref().edit();
                  editor.putString("pref_setting_gps_info", "on");
                  editor.apply();
                  if (!Util.checkNull(mMapBuy)) {
                      ((InformationAreaController) mMapBuy.get(21)).mLocMgr.Start();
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

    protected void _ShowChangeExternalStorageDialog() {
        // Unlike the GPS dialog, this one is created once and reused. Its texts and listener are
        // reset on each call.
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
                // The storage location is switched in the combo preferences first, and only then
                // is the activity told, so it reads the new location.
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
        _SetLayoutVisible(37, View.VISIBLE);
  }
    
  @Override
  public void setGoingToQuickView(boolean state) {
        // With the secure camera the flag is always cleared, whatever state is passed.
        if (Util.getSecureCamera())
            bIsGoingToQuickView = false;
        else
            bIsGoingToQuickView = state;
  }
  
  public void _CafControlInit() {
      // Setup is skipped when the device state is 6 and the module index is 11 or 13. The control
      // then stays hidden and not clickable.
      if(mAppData.GetDeviceState() == 6 && ((Camera)mActivity).GetCurrentModuleIndex() == 11 ||
          mAppData.GetDeviceState() == 6 && ((Camera)mActivity).GetCurrentModuleIndex() == 13) {
          CameraLog.i("LayoutControl", "[LayoutControl] _CafControlInit is skipped during Effects Recording.");
      }else{
          CameraLog.i("LayoutControl", "[LayoutControl] _CafControlInit");
          _SetLayoutVisible(11, View.VISIBLE);
          _SetListenerClickAble(74, true);
      }
  }
  
  public void _CafControlToggle() {
      mAppData.GetParam().getFocusMode().equals("continuous-video");
      // After handing the toggle to the focus handler, the control is hidden and made unclickable.
      iOperInterface.SetFocusOperHandler(41);
      _CafControlRelease();
  }
  
  public void _CafControlRelease() {
      if (!Util.checkNull(ObjCafControl)) {
          _SetLayoutVisible(11, View.INVISIBLE);
          _SetListenerClickAble(74, false);
      }
  }
  
  protected boolean _MultiEffectsNotUsedMode() {
      return false;
    }
  
  public void _MultiEffectsControlInit() {
      // In not-used mode the icon is dimmed to 0.4 alpha and clicks stay off. Otherwise
      // clickability follows _MEIsEnabled, not the default true. The orientation is then applied
      // from iOrientation.
      if(!Util.checkNull(ObjMultiEffects)) {
          _SetLayoutVisible(12, View.VISIBLE);
        if(_MultiEffectsNotUsedMode()) {
            if(mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON) != null) {
                ((ImageView)mActivity.findViewById(ID_MULTI_EFFECTS_ICON)).setImageResource(R.drawable.camera_icon_effect_dimmed_46);
                mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON).setAlpha(0.4f);
            }
            _SetListenerClickAble(75, false);
        } else {
              if(mActivity.findViewById(ID_MULTI_EFFECTS_TITLE) != null) {
                  ((TextView)mActivity.findViewById(ID_MULTI_EFFECTS_TITLE)).setSelected(true);
              }
            _SetListenerClickAble(75, _MultiEffectsButtonIsEnabled());
        }
        _MultiEffectsButtonSetOrientation(iOrientation);
      }
  }
  
  public void _MultiEffectsButtonTitleVisibility(int _Visibility) {
      if(!Util.checkNull(ObjMultiEffects))
          if(mActivity.findViewById(ID_MULTI_EFFECTS_BUTTON) != null)
               ((TextView)mActivity.findViewById(ID_MULTI_EFFECTS_TITLE)).setVisibility(_Visibility);
  }
  
    public void _MultiEffectsButtonSetEnable(boolean _Enable) {
        // In not-used mode the flag is forced off and the views are left untouched.
        if (_MultiEffectsNotUsedMode()) {
            _MEIsEnabled = false;
        }
        else {
            // The flag is stored even when ObjMultiEffects is null, so a later
            // _MultiEffectsControlInit still picks up the last requested state.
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

                _SetListenerClickAble(75, _Enable);

	        }
	    }
	}
  
    private boolean _MultiEffectsButtonIsEnabled() {
        if (_MultiEffectsNotUsedMode())
            return false;
        else
            return _MEIsEnabled;
  }
  
  private void _MultiEffectsButtonSetOrientation(int orientation) {
      if(!Util.checkNull(ObjMultiEffects))
          ((RotateLayout)mMapBuy.get(43)).setOrientation(orientation);
  }

  public void _MultiEffectsControlRelease() {
      if (!Util.checkNull(ObjMultiEffects)) {
          _SetLayoutVisible(12, View.INVISIBLE);
          _SetListenerClickAble(75, false);
      }
  }
    
    protected void _DoDualCameraFocus(View view, int x, int y)
    {
    }
    
    protected void _MultiEffectControlToggle() {
    }
    
    @Override
    public void onShutterWindowFocusChanged(boolean hasFocus){
        if(!Util.checkNull(ObjTimerShot))
            if(!Util.checkNull(mAppData))
                if (mAppData.GetDeviceState() == 4)
                    ((TimerShot)mMapBuy.get(25)).OnShutterWindowFocusChanged(hasFocus);
    }
    
    @Override
    public void setAnimation(int id, int interval) {
        
    }
    
    @Override
    public void onBeautyCtListenerChanged(int value) {
  iOperInterface.SetOperHandler(42, value);
    }
  
    @Override
    public void OnMenuControlShowCameraTips(int page) {
        ShowCameraTips(page);
    }
    
    @Override
    public void OnMenuControlConfigReset() {
        // Layout state is cleared before the operator resets its configuration. The operator may
        // be null, and then only the layout is cleared.
        _ClearLayoutControl();
        if (!Util.checkNull(mOperator))
            mOperator.OnConfigReset();
    }	
	
  public int IsVolumeKeyWhat() {
  // Returns -1 when the setting is not supported, 0 for "capture", 1 for "zoom" and 2 for any
  // other stored value.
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
    
  public int IsBottomBarWhat() {
      // Returns -1 when the setting is not supported, 0 for "zoom", 1 for "brightness" and 2 for
      // any other stored value.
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
    
    @Override
    public void OnMediaStateChanged() {
        if (CameraFeatures.IsSupportedSettingMenuStorage()) {
            // A needed SD popup takes precedence over the removed-card toast. A dialog still open
            // from an earlier insert is dismissed when the card goes away.
            if (Storage.IsSDPopUpNeeded(mAppData.GetComboPref())) {
                _ShowChangeExternalStorageDialog();
            } else if (Storage.IsSDCardRemoved(mAppData.GetComboPref())) {
                Util.ShowDisableCustomToast(mActivity, 144);
                if(mExternalStorageDialog != null && mExternalStorageDialog.isShowDialog())
                    mExternalStorageDialog.dismissDialog();
            }
            
            // The mounted state is recorded on every media change, whichever branch ran above.
            CameraSettings.WritePreferredSDMounted(mAppData.GetComboPref(), Storage.IsSDCardmounted());

            // An open sub-depth is closed on its own. The whole menu is closed only when no
            // sub-depth is active.
            if (IsMenuContainerSubDepthAct())
            _MenuContainerCloseSubDepth();
            else if (IsMenuContainerDepthAct()) {
                _MenuContainerClosedMenuItem();
                _MenuContainerCloseAllDepth();
            }
        }
    }

    @Override
    public void OnStorageChanged() {
        // Only an open menu depth is closed. When no menu is open, a storage change leaves the
        // layout as it is.
        if(IsMenuContainerDepthAct()){
            _MenuContainerClosedMenuItem();
            _MenuContainerCloseAllDepth();
        }
    }
    
    @Override
    public void SetManualFocusParammeter(int index) 
    {
  		CameraLog.d("TTT", "SetManualFocusParammeter, index = " + index);
  		iOperInterface.SetOperHandler(51, index);
    }		  
    
    @Override
    public void changeLLSIndicatorStatus(int status) {
       if(mMapBuy != null && (InformationAreaController)mMapBuy.get(21) != null)           
           ((InformationAreaController)mMapBuy.get(21))._LLSIndicator();
    }
  
}
