package com.almero.app.vegacamera.controller;

import android.view.KeyEvent;
import android.view.View;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICameraOperator;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.operator.IVoiceRecognizer;
import com.almero.app.vegacamera.ui.CameraTips;
import com.almero.app.vegacamera.ui.RemoteTips;
import com.almero.app.vegacamera.ui.RotateAlertDialog;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.util.HashMap;

/**
 * Routes hardware keys, touches, orientation, capture completion and container callbacks to the
 * camera layout controls. Key handlers return true when the event is consumed.
 */
public class LayoutControl extends ICameraOperator implements
        ILayoutControl,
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
        RemoteTips.Listener {
	// - For MenuContainer
    public static final int IDS_CAMERA_SWITCH_MENU_ITEM   = R.id.camera_switch_menu_button;
    public static final int IDS_EFFECTS_GROUP_MENU_ITEM   = R.id.effects_menu_button;
    public static final int IDS_MODES_GROUP_MENU_ITEM     = R.id.modes_menu_button;
    public static final int IDS_SETTINGS_GROUP_MENU_ITEM  = R.id.settings_menu_button;
    
    // === Operation Interface ===
    protected IOperInterface iOperInterface = null;
    
    // === About Class ===
    ActivityBase mActivity = null;
    
    // === About Class Object ===
    AppData           mAppData = null;
    /**
     * Controls are looked up by integer key and cast at each use: 51 and 52 to ShutterButton, 25
     * to TimerShot, 28 to ColorExtractContainer, 30 to FaceDistortContainer, 39 to DualContainer.
     */
    HashMap<Integer, Object> mMapBuy = null;
    
	// === About Hiding control ===
	protected  Object ObjPhotoShutter =  null;
	/**
	 * The null check on this field gates every use of the FaceDistortContainer under key 30.
	 */
	protected  Object ObjFaceDistortCtlBar = null;
    
    // === About Operation ===
	private RotateAlertDialog mGpsRotateAlertDialog = null;
	private RotateAlertDialog mExternalStorageDialog = null;
	/**
	 * True from the key-down that starts a long-press continuous shot until the matching key-up
	 * stops it.
	 */
	private boolean bIsLongkeyTracking = false;
	// === QuickView ===
	protected boolean bIsGoingToQuickView = false;
	
	// === Common ===
        @Override
	public boolean OnKeyDown(int keyCode, KeyEvent event) {
		boolean bIsPossibleDown = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!IsMenuContainerSubDepthAct() && !IsMenuContainerDepthAct()) {
                    if (_IsShutterButtonEnabled()) {
                        bIsPossibleDown = true;
                        break;
                    }
					
					// - The key is ignored while the camera is busy
					// - or while tips are shown.
                    if ((mAppData.GetDeviceState() != 3)
                    		&& !IsCameraTipsVisible()
                    		&& !IsRemoteTipsVisible()
                    		&& (mAppData.GetDeviceState() != 6)
                    		&& (mAppData.GetDeviceState() != 4)
                    		&& !mAppData.IsShutterTimerActionStarted()
                    		&& (mAppData.GetDeviceState() != 7)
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

                    if (IsVolumeKeyWhat() == -1 || IsVolumeKeyWhat() == 0) {
                        // The !isTracking() check keeps a long press from starting continuous shot
                        // again once startTracking() below has run.
                        if (event.isLongPress() && !event.isTracking()) {
                    		// No continuous shot while a headset is plugged in.
                    		if (mAppData.isHeadsetPlugged()) {
                        	    bIsPossibleDown = true;
                            	break;
                    		}
                            // Continuous shot is refused for capture intents 1, 3, 7 and 9, and on
                            // camera id 1 while pref_setting_continuous_shot is "off". A refused
                            // long press is still consumed.
                            if (Util.GetCaptureIntent(mActivity) != 1 &&
								Util.GetCaptureIntent(mActivity) != 3 &&
								Util.GetCaptureIntent(mActivity) != 7 &&
                                Util.GetCaptureIntent(mActivity) != 9 &&
								(CameraSettings.GetCameraId() != 1 || !mAppData.GetComboPref().getString("pref_setting_continuous_shot", "off").equals("off"))) {
                                // The shutter is disabled before continuous shot starts. OnKeyUp
                                // re-enables it when bIsLongkeyTracking is set.
                                OnKeyEventShutterEnabled(false);
                                // - Start continuous shot if KEY long press
                                OnShutterButtonLongPressed(true);
                                
                                // startTracking() ties the matching key-up to this long press, and
                                // bIsLongkeyTracking records it for OnKeyUp.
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
                        if (mAppData.GetDeviceState() == 3) {
                            bIsPossibleDown = true;
                            break;
                        }
                        // Zoom steps on every key-down, including auto-repeats, and once more on
                        // key-up in OnKeyUp.
                        SetChangeZoomInKeyOper();
                    }
                }
                // Every volume-up path ends with true, so the key never reaches the system volume
                // handler, even while a menu depth is open.
                bIsPossibleDown = true;
                break;
                
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!IsMenuContainerSubDepthAct() && !IsMenuContainerDepthAct()) {
                    if (_IsShutterButtonEnabled()) {
                        bIsPossibleDown = true;
                        break;
                    }

		    // While a multi effect is in multi-record state 7, volume-down is consumed with no
		    // action on both down and up.
		    if(((Camera)mActivity).IsMultiEffect() == true &&
		       mAppData.GetMultiRecordState() == 7 ) {
                        bIsPossibleDown = true;
			break;
		    }
		    
                    if (_IsExternalStorageEnabled()) {
                        bIsPossibleDown = true;
                        break;
                    }

                    if ((mAppData.GetDeviceState() != 3)
                            && !IsCameraTipsVisible()
                            && !IsRemoteTipsVisible()
                    		&& (mAppData.GetDeviceState() != 6)
                    		&& (mAppData.GetDeviceState() != 4)
                    		&& !mAppData.IsShutterTimerActionStarted()
                    		&& (mAppData.GetDeviceState() != 7)
                    		&& !bIsGoingToQuickView
                    		&& !mAppData.isBurstState()) {
                    } else {
                        bIsPossibleDown = true;
                        break;
                    }

                    // Long-press continuous shot on volume-down is handled only for setting -1.
                    // With setting 0 this key records video on release instead.
                    if (IsVolumeKeyWhat() == -1) {
                        if (event.isLongPress() && !event.isTracking()) {
                    		// No continuous shot while a headset is plugged in.
                    		if (mAppData.isHeadsetPlugged()) {
                    			bIsPossibleDown = true;
                    			break;
                    		}
							
                            // Same gate as volume-up, but only capture intents 1 and 3 are
                            // excluded here.
                            if (Util.GetCaptureIntent(mActivity) != 1 &&
								Util.GetCaptureIntent(mActivity) != 3 &&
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
                        if (mAppData.GetDeviceState() == 3) {
                            bIsPossibleDown = true;
                            break;
                        }
                        SetChangeZoomOutKeyOper();
                    }
                } bIsPossibleDown = true;
                break;

            // Media and headset keys are consumed, so no music playback action happens while the
            // camera is in use.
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

            // Other keys return false so the caller can pass them on.
            default:
                break;
            }
        return bIsPossibleDown;
	}
	
	/**
	 * Returns true, meaning the key should be swallowed, when the photo shutter exists but button
	 * 51 is disabled. With no photo shutter it returns false.
	 */
	protected boolean _IsShutterButtonEnabled() {
        ShutterButton iShutterButton = (ShutterButton)mMapBuy.get(51);
        if (!Util.checkNull(ObjPhotoShutter) && !iShutterButton.isEnabled()) {
            return true;
        }
        return false;
	}

	/**
	 * True while the external storage dialog is shown. Volume keys are then consumed with no
	 * action.
	 */
	protected boolean _IsExternalStorageEnabled() {
	    if (!Util.checkNull(mExternalStorageDialog) && mExternalStorageDialog.isShowDialog()) {
            return true;
	    }
	    return false;
    }

        @Override
	public boolean OnKeyUp(int keyCode, KeyEvent event) {
		boolean bIsPossibleUP = false;
        switch (keyCode) {
            // DPAD_CENTER acts as a shutter only when Util.getSecureCamera() is true. Otherwise it
            // is consumed with no action.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (!Util.getSecureCamera()) {
                    bIsPossibleUP = true;
                    break;
                }
                // falls through
            case 255:
                // Consumed without capture when the photo shutter exists but is disabled, or while
                // tips are shown.
                if (!(Util.checkNull(ObjPhotoShutter) || ((ShutterButton)mMapBuy.get(51)).isEnabled())
                 || IsCameraTipsVisible()
                 || IsRemoteTipsVisible()) {
                    bIsPossibleUP = true;
                    break;
                }

                // getRepeatCount() == 0 limits the capture to the first event of a press.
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
                    if (((mAppData.GetDeviceState() == 3) && !((Camera)mActivity).IsOnBurstShot())
                    		|| IsCameraTipsVisible()
                    		|| (mAppData.GetDeviceState() == 6)
                    		|| IsRemoteTipsVisible()
                    		|| (mAppData.GetDeviceState() == 4)
                    		|| mAppData.IsShutterTimerActionStarted()
                    		|| bIsGoingToQuickView) {
                    	bIsPossibleUP = true;
                    	break;
                    }

                    if (_IsExternalStorageEnabled()) {
                        bIsPossibleUP = true;
                        break;
                    }

                    // The release reaches here even in device state 3 while a burst shot runs, and
                    // state 7 and burst state are not checked as on key-down, so the release that
                    // ends a continuous shot still gets to the stop below.
                    if (IsVolumeKeyWhat() == -1 || IsVolumeKeyWhat() == 0) {
                        // Set on key-down when a long press started continuous shot. The release
                        // stops it and re-enables the shutter instead of taking another picture.
                        if (bIsLongkeyTracking) {
                            bIsLongkeyTracking = false;
                            OnKeyEventShutterEnabled(true);
                            // - Stop continuous shot
                            OnShutterButtonLongPressed(false);
                        } else if(!mAppData.isBurstState()) {

                            // A plain release takes one picture, but not while a burst is still
                            // running.
                            _ShutterButtonClick();
                        }
                    } else if (IsVolumeKeyWhat() == 1) {
                        // - Zoom key is ignored in this device state
                        if (mAppData.GetDeviceState() == 3) {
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
                    if (((mAppData.GetDeviceState() == 3) && !((Camera)mActivity).IsOnBurstShot())
                    		|| IsCameraTipsVisible()
                    		|| (mAppData.GetDeviceState() == 6)
                    		|| IsRemoteTipsVisible()
                    		|| (mAppData.GetDeviceState() == 4)
                    		|| mAppData.IsShutterTimerActionStarted()
                    		|| bIsGoingToQuickView) {
                    	bIsPossibleUP = true;
                        break;
                    }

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
                        // With setting 0, releasing volume-down starts video recording, first
                        // closing the GPS dialog if it is showing.
                        if (IsAvailableInteractionFuction()) {
                            if (!Util.checkNull(mGpsRotateAlertDialog) && mGpsRotateAlertDialog.isShowDialog()) {
                                mGpsRotateAlertDialog.dismissDialog();
                            }
                            VideoRecordStart();
                        }
                    } else if (IsVolumeKeyWhat() == 1) {
                        // - Zoom key is ignored in this device state
                        if (mAppData.GetDeviceState() == 3) {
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
	 * One tap does one thing. The first open menu depth or popup found is closed and the tap ends
	 * there. Timelapse and slow motion popups are the exception: after closing them the tap goes
	 * on to focus.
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
				// Closing the color extract popup ends the tap without focusing.
				return;
			} else if (_AsmPopupIsActive()) {
				_AsmClosePopup();
				return;
			}

            // Tap focus runs only outside device states 2, 3 and 4, on camera id 0, and inside the
            // preview area.
            int device_state = mAppData.GetDeviceState();
			if (!(device_state == 4) &&
				!(device_state == 2) &&
				!(device_state == 3) &&
				(CameraSettings.GetCameraId() == 0) && _IsOnPreview(x, y)) {
				// colorExt
				if (!Util.checkNull((ColorExtractContainer)mMapBuy.get(28))) {
					if (((Camera)mActivity).IsColorExtStatus()) {
						((ColorExtractContainer)mMapBuy.get(28)).onSingleTabUp(iOperInterface, x, y);
					}
				}

                // Dual Camera.
                if (!Util.checkNull((DualContainer)mMapBuy.get(39))){
                    // When a dual container is present, its focus path replaces the plain
                    // setFocusData and _FocusContainerFocusStart(1) pair.
                    _DoDualCameraFocus(v, x, y);
                    ((DualContainer)mMapBuy.get(39)).onSingleTabUp(x, y);
                } else {
				    mAppData.setFocusData(x, y);
                    _FocusContainerFocusStart(1);
                }
			}
		}
	}
	/**
	 * Long-press focus has the same camera id 0 and device state limits as a tap, but open menus
	 * block it instead of being closed. It tests the preview area excluding controls.
	 */
	@Override
	public void OnLongPress(View v, int x, int y) {
		if (!IsMenuContainerSubDepthAct() && !IsMenuContainerDepthAct() &&		
				!(mAppData.GetDeviceState() == 4) &&
				!(mAppData.GetDeviceState() == 3) &&
				(CameraSettings.GetCameraId() == 0)) {
			if (_IsOnPreviewExceptControl(x, y)) {
				// The focus mode is forced to auto and the point is flagged as long-pressed before
				// focus start type 2. Tap focus uses type 1 without the flag.
				iOperInterface.SetParameter("focus-mode", "auto");
				
				mAppData.setFocusData(x, y);
				mAppData.GetFocusData().setFocusDataIsLongPressed(true);
				_FocusContainerFocusStart(2);
			}
		}
	}
	/**
	 * The timer shot is clickable only while in full screen.
	 */
	@Override
	public void OnFullScreenChanged(boolean bFullScreen) {
		//Timershot.
		if (_IsTimerShotEnable()) {
			if ((TimerShot)mMapBuy.get(25) != null) {
				((TimerShot)mMapBuy.get(25)).OnFullScreenChanged(bFullScreen);
				_SetListenerClickAble(25, bFullScreen);
			}
		}

		if (bFullScreen) {
			_StartVoiceRecognizer();
			if (_IsSaveAfterViewOn()) {
				// Returning to full screen after quick view clears the flag and restores the timer
				// shot and shutter 52 that onCaptureComplete left disabled.
				if (bIsGoingToQuickView) {
					bIsGoingToQuickView = false;
					_SetListenerClickAble(25, true);
				}

				_SetListenerClickAble(52, true);
				if (!Util.checkNull((ShutterButton)mMapBuy.get(52))) {
					((ShutterButton)mMapBuy.get(52)).setEnabled(true);
				}
			}
		} else {
			if (IsMenuContainerDepthAct()) {
				_MenuContainerCloseAllDepth();
			}
			_StopVoiceRecognizer();

			// Leaving full screen stops a running focus. State 1 stops with 0. State 3 first
			// records a failed result, then stops with 1.
			if (_FocusContainerGetCurrentFocusState() == 1) {
				FocusStop(0);
			} else if (_FocusContainerGetCurrentFocusState() == 3) {
				mAppData.setFocusResult(false);
				FocusStop(1);
			}
		}
	}
    /**
     * Forwards the degree to every rotatable control. A new rotatable control needs its own call
     * here.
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

	@Override
	public void OnPreviewFrame(byte[] data, android.hardware.Camera camera) {
		// Any preview frame clears the enter-portrait flag once it is set.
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
    	if (_IsSaveAfterViewOn()) {
    		bIsGoingToQuickView = true;
    	}
    }

    /**
     * Restores the controls after a capture. With save-after-view on, shutter 52 and timer shot 25
     * stay disabled here and are restored by OnFullScreenChanged(true) when quick view ends.
     */
    @Override
    public void onCaptureComplete() {
        if(!Util.checkNull((ShutterButton)mMapBuy.get(52)) && !_IsSaveAfterViewOn()) {
            _SetListenerClickAble(52, true);
            ((ShutterButton)mMapBuy.get(52)).setEnabled(true);
        }
        // Must run before the timer shot check at the end, which reads the flag set here.
        _SetFlagGoingToQuickView();
        
        // reset menu container
        _MenuContainerShow();

        // - make the controls clickable again
        _SetListenerClickAble(22, true);
        _SetListenerClickAble(72, true);
        _SetListenerClickAble(71, true);
        
        // shutterbutton
        _SetListenerClickAble(51, true);
        if ((ShutterButton)mMapBuy.get(51) != null) {
            ((ShutterButton)mMapBuy.get(51)).setEnabled(true);
        }
        
        // - Show controls again
        _SetLayoutVisible(12, View.VISIBLE);
        _SetLayoutVisible(1, View.VISIBLE);
        _SetLayoutVisible(21, View.VISIBLE);
        _SetLayoutVisible(23, View.VISIBLE);
        _SetLayoutVisible(40, View.VISIBLE);
        _SetLayoutVisible(41, View.VISIBLE);
        _SetLayoutVisible(30, View.VISIBLE);
        _SetLayoutVisible(39, View.VISIBLE);
        _SetLayoutVisible(38, View.VISIBLE);
        
        // color extract container
        _SetLayoutVisible(28, View.VISIBLE);
		
		// enable swipe
		mActivity.SetSwipingEnabled(true);

        // TimerShot
        if (bIsGoingToQuickView == false) {
            _SetListenerClickAble(25, true);
        }
    }

    /**
     * With withOutSaveComple true this does the same restore but skips quick view. The flag is
     * cleared, so shutter 52 and timer shot 25 are always re-enabled.
     */
    @Override
    public void onCaptureComplete(boolean withOutSaveComple) {
        if (withOutSaveComple) {
            if (!Util.checkNull((ShutterButton)mMapBuy.get(52))) {
                _SetListenerClickAble(52, true);
                ((ShutterButton)mMapBuy.get(52)).setEnabled(true);
            }

            bIsGoingToQuickView = false;

            // reset menu container
            _MenuContainerShow();

            // - make the controls clickable again
            _SetListenerClickAble(22, true);
            _SetListenerClickAble(72, true);
            _SetListenerClickAble(71, true);

            // shutterbutton
            _SetListenerClickAble(51, true);
            if ((ShutterButton)mMapBuy.get(51) != null) {
                ((ShutterButton)mMapBuy.get(51)).setEnabled(true);
            }

            // - Show controls again
            _SetLayoutVisible(12, View.VISIBLE);
            _SetLayoutVisible(1, View.VISIBLE);
            _SetLayoutVisible(21, View.VISIBLE);
            _SetLayoutVisible(23, View.VISIBLE);
            _SetLayoutVisible(40, View.VISIBLE);
            _SetLayoutVisible(41, View.VISIBLE);
            _SetLayoutVisible(30, View.VISIBLE);
            _SetLayoutVisible(39, View.VISIBLE);
            _SetLayoutVisible(38, View.VISIBLE);
            
            // color extract container
            _SetLayoutVisible(28, View.VISIBLE);
			
			// enable swipe
			mActivity.SetSwipingEnabled(true);

            // TimerShot
            if (bIsGoingToQuickView == false) {
                _SetListenerClickAble(25, true);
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

	@Override
	public void FaceEffectKeyChangeNotify(String strKey) {
		// The key is converted by FaceDistortContainer._SetFaceMode before it is sent as a
		// parameter.
		iOperInterface.SetParameter("pref_mode_face_effect", FaceDistortContainer._SetFaceMode(strKey));
	}

	private boolean _FaceEffectPopupIsActive() {
		if (!Util.checkNull(ObjFaceDistortCtlBar)) {
			return ((FaceDistortContainer)mMapBuy.get(30)).IsSubPopupActive();
		} else {
			return false;
		}
	}

	private void _FaceEffectClosePopup() {
		if (!Util.checkNull(ObjFaceDistortCtlBar)) {
			((FaceDistortContainer)mMapBuy.get(30))._CloseSubPopup();
		}
	}

	private void _FaceContainerSetOrientation(int degree) {
        if (!Util.checkNull(ObjFaceDistortCtlBar)) {
            ((FaceDistortContainer)mMapBuy.get(30)).SetOrientation(degree);
        }
    }


    // =============== Dual Effect ===============
    @Override
    public void DualAmountChangeNotify(int nValue) {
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
     * With beeExecute true the UI is left untouched. Turning dual on hides the thumbnail and
     * disables the four top menu buttons; turning it off restores them.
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
}
