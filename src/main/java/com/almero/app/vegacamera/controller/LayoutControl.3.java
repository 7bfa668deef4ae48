package com.almero.app.vegacamera.controller;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICameraOperator;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.operator.IVoiceRecognizer;
import com.almero.app.vegacamera.ui.CameraTips;
import com.almero.app.vegacamera.ui.RemoteTips;
import com.almero.app.vegacamera.ui.RotateImageView;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;

import java.util.HashMap;

/**
 * Central listener for the shutter, focus, menu, timer and mode containers. Sub-controllers live
 * in mMapBuy under integer keys, and the casts below depend on those keys staying fixed.
 */
public class LayoutControl extends ICameraOperator
implements ILayoutControl, ShutterButton.OnShutterButtonListener, TimerShot.OnShutterButtonMoveListener,
			ShutterButton.OnShutterButtonLongPressListener,
			FocusContainer.FocusListener, ZoomContainer.ZoomListener, MenuContainer.MenuContainerListener,
			TimerShot.TimerShotListener, View.OnClickListener,
			IVoiceRecognizer.VRListener, ColorExtractContainer.ColorExtractListener,
			BackTouchContainer.BackTouchListener, AsmContainer.AsmListener, TextContainer.TextListener,
			TimelapseContainer.TimelapseListener, FaceDistortContainer.FaceEffectListener,
			CameraTips.Listener, ShutterButton.OnShutterFocusListener,
			BeautyContainer.BeautyCtListener, DualContainer.DualListener, BrightContainer.BrightListener,
			MFContainer.MFZoomListener, SlowMotionContainer.SlowMotionListener, RemoteTips.Listener  {
	
	protected final static int ID_MAIN_SHUTTER = R.id.main_shutter_button;
	protected final static int ID_SUB_SHUTTER = R.id.sub_shutter_button;
	protected final static int ID_RECORD_STOP_SHUTTER = R.id.record_stop_shutter_button;
	protected final static int ID_THUMBNAIL_VIEW_G = R.id.thumbnail_view_g;
	protected final static int ID_THUMBNAIL_VIEW = R.id.thumbnail_view;
	protected final static int ID_THUMBNAIL_FRAME = R.id.thumbnail_frame;
	protected final static int ID_THUMBNAIL_LOCK_G = R.id.thumbnail_lock_g;
	protected final static int ID_THUMBNAIL_LOCK = R.id.thumbnail_lock;
	protected final static int ID_THUMBNAIL_DIM_G = R.id.thumbnail_dim_g;
	protected final static int ID_THUMBNAIL_DIM = R.id.thumbnail_dim;

	protected IOperInterface iOperInterface = null;

	ActivityBase mActivity = null;
	AppData mAppData = null;
	protected View mModuleRootView = null;

	/**
	 * Keys used here: 21 is InformationAreaController, 22 MenuContainer, 24 FocusContainer, 25
	 * TimerShot, 51 to 59 ShutterButton. Shutter and timer entries are null-checked before use,
	 * but key 24 is dereferenced directly, so it must be present before any shutter callback
	 * arrives.
	 */
	HashMap<Integer,Object> mMapBuy = null;
	protected Object ObjInfomationArea = null;
	protected Object ObjMenuContainer = null;

	private RotateControl mRotateControl = null;
	private int iOrientation = 0;
	protected boolean bIsGoingToQuickView = false;


	public void _ControlBarInit() {
		final View vThumbNail = mActivity.findViewById(ID_THUMBNAIL_VIEW_G);
		final View vThumbNailLock = mActivity.findViewById(ID_THUMBNAIL_LOCK_G);
		final View vThumbNailDim = mActivity.findViewById(ID_THUMBNAIL_DIM_G);
		final View vThumbNailFrame = (View) mActivity.findViewById(ID_THUMBNAIL_FRAME);
		_SetLayoutVisible(1, View.VISIBLE);

		// For these capture intent values the thumbnail, lock and dim groups are all hidden, so
		// none of the blocks below register rotation objects.
		if(Util.GetCaptureIntent(mActivity) == 1 ||
		   Util.GetCaptureIntent(mActivity) == 3 ||
		   Util.GetCaptureIntent(mActivity) == 7 ||
		   Util.GetCaptureIntent(mActivity) == 4 ||
		   Util.GetCaptureIntent(mActivity) == 6 ||
		   Util.GetCaptureIntent(mActivity) == 9 ||
		   Util.GetCaptureIntent(mActivity) == 8
		) {
			vThumbNail.setVisibility(View.GONE);
			vThumbNailLock.setVisibility(View.GONE);
			vThumbNailDim.setVisibility(View.GONE);
		}
		else {
			vThumbNail.setVisibility(View.VISIBLE);
			// Secure camera shows the dim overlay when the secret gallery is active and the lock
			// icon otherwise; without secure camera neither is shown.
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

		// These checks read the visibility set just above, so they must stay after it.
		if(vThumbNail.getVisibility() == View.VISIBLE) {
			//Thumbnail
			mActivity.SetThumbnailView(((RotateImageView) mActivity.findViewById(ID_THUMBNAIL_VIEW)));
			mActivity.GetThumbnailView().setVisibility(View.VISIBLE);
			mActivity.SetThumbnailViewWidth(mActivity.GetThumbnailView().getLayoutParams().width);
			_SetListenerClickAble(71, true);

			mRotateControl.addObject(((RotateImageView) mActivity.findViewById(ID_THUMBNAIL_VIEW)));
			mRotateControl.addObject(((RotateImageView) mActivity.findViewById(ID_THUMBNAIL_FRAME)));
		}

		if(vThumbNailLock.getVisibility() == View.VISIBLE
			&& Util.getSecureCamera() == true) {
			mRotateControl.addObject(((RotateImageView) mActivity.findViewById(ID_THUMBNAIL_LOCK)));
		}

		// A dimmed thumbnail is drawn at 30% opacity and its frame is hidden and made
		// non-clickable, so it cannot be tapped open.
		if(vThumbNailDim.getVisibility() == View.VISIBLE ) {
			if(Util.getSecureCamera() == true) {
				if (mActivity.IsSecretGallery() == true) {
					vThumbNail.setAlpha(0.3f);
					vThumbNailFrame.setVisibility(View.GONE);
					vThumbNailFrame.setClickable(false);
					mRotateControl.addObject(((RotateImageView) mActivity.findViewById(ID_THUMBNAIL_DIM)));
				}
			}
		}
	}

	public void _ControlBarRelease() {
		mActivity.SetThumbnailView(null);
		_SetListenerClickAble(71, false);
		_SetLayoutVisible(1, View.INVISIBLE);
	}

	public void _ControlBarRemoteTipsInit() {
		_SetLayoutVisible(10, View.VISIBLE);
		_SetListenerClickAble(73, true);
	}

	public void _ControlBarRemoteTipsRelease() {
		_SetListenerClickAble(73, false);
		_SetLayoutVisible(10, View.INVISIBLE);
	}

	protected void _ControlBarSetOrientation(int Orientation) {
	}

	private void _MainShutterButtonInit() {
		_SetListenerClickAble(51, true);

		if(((ShutterButton)mMapBuy.get(51)) != null){
			((ShutterButton)mMapBuy.get(51)).setEnabled(true);
		}
	}

	private void _SubShutterButtonInit() {
		int _ModeIdx = ((Camera)mActivity).GetCurrentModuleIndex();

		// The sub shutter is hidden and its listener disabled for capture intents 1, 3 and 7 and
		// for module indexes 2, 8, 1, 6 and 15.
		if(Util.GetCaptureIntent(mActivity) == 1 ||
		   Util.GetCaptureIntent(mActivity) == 3 ||
		   Util.GetCaptureIntent(mActivity) == 7 ||
			_ModeIdx == 2 ||
			_ModeIdx == 8 ||
			_ModeIdx == 1 ||
			_ModeIdx == 6 ||
			_ModeIdx == 15
		) {
			((View)mActivity.findViewById(ID_SUB_SHUTTER)).setVisibility(View.GONE);
			_SetListenerClickAble(52, false);
		} else {
			_SetListenerClickAble(52, true);
			if(!Util.checkNull((ShutterButton)mMapBuy.get(52))){
				((ShutterButton)mMapBuy.get(52)).setEnabled(true);
			}
			
		}
	}

	public void _PhotoShutterButtonInit() {
		_SetLayoutVisible(2, View.VISIBLE);
		_MainShutterButtonInit();
		_SubShutterButtonInit();
	}

	public void _RemoteShutterButtonInit() {
		_SetLayoutVisible(3, View.VISIBLE);
		_SetListenerClickAble(53, true);
	}

	public void _SelfShutterButtonInit() {
		_SetLayoutVisible(4, View.VISIBLE);
		_SetListenerClickAble(54, true);
	}

	public void _PanoramaShutterButtonInit() {
		_SetLayoutVisible(5, View.VISIBLE);
		_SetListenerClickAble(55, true);
	}
	
	public void SetPreviewLayout() {
		
	}
	
	public void UnSetPreviewLayout() {
		
	}

	public void _VideoShutterButtonInit() {
		_SetLayoutVisible(6, View.VISIBLE);
		_SetListenerClickAble(56, true);
	}

	public void _RecordStopShutterButtonInit() {
		_SetLayoutVisible(7, View.VISIBLE);
		_SetListenerClickAble(57, true);

		// Without recording pause, the stop button takes the main shutter size and the pause button is hidden
		if (!CameraFeatures.IsSupportedRecordingPause()) {
			// When recording pause is unsupported, the stop button takes the main shutter size and
			// background, and the pause layout (13) is hidden.
			if (((View)mActivity.findViewById(ID_RECORD_STOP_SHUTTER)) != null) {
				(((View)mActivity.findViewById(ID_RECORD_STOP_SHUTTER))).setLayoutParams(new LinearLayout.LayoutParams(
						(int)mActivity.getResources().getDimension(R.dimen.main_shutter_button_width),
						(int)mActivity.getResources().getDimension(R.dimen.main_shutter_button_height)));
				(((View)mActivity.findViewById(ID_RECORD_STOP_SHUTTER))).setBackground(mActivity.getResources().getDrawable(R.drawable.shutter_button_bg));
			}
			_SetLayoutVisible(13, View.GONE);
		}
	}

	public void _RecordStopShutterButtonRelease() {
		_SetListenerClickAble(57, false);
		_SetLayoutVisible(7, View.INVISIBLE);
	}

	public void _RecordCaptureButtonInit() {
		_SetListenerClickAble(58, true);
	}

	public void _RecordPauseShutterButtonInit() {
		_SetLayoutVisible(13, View.VISIBLE);
		_SetListenerClickAble(59, true);
	}

	public void _RecordPauseShutterButtonRelease() {
		_SetListenerClickAble(59, false);
		_SetLayoutVisible(13, View.INVISIBLE);
	}

	private void _ShutterButtonSetOrientation(int iOrientation) {
		//PHOTO
		if(((ShutterButton)mMapBuy.get(51)) != null) {
			((ShutterButton)mMapBuy.get(51)).setDegree(iOrientation);
		}
		if(((ShutterButton)mMapBuy.get(52)) != null) {
			((ShutterButton)mMapBuy.get(52)).setDegree(iOrientation);
		}

		//REMOTE
		if(((ShutterButton)mMapBuy.get(53)) != null) {
			((ShutterButton)mMapBuy.get(53)).setDegree(iOrientation);
		}

		//PANORAMA
		if(((ShutterButton)mMapBuy.get(55)) != null) {
			((ShutterButton)mMapBuy.get(55)).setDegree(iOrientation);
		}

		//VIDEO
		if(((ShutterButton)mMapBuy.get(56)) != null) {
			((ShutterButton)mMapBuy.get(56)).setDegree(iOrientation);
		}

		//VIDEO_RECORD_STOP
		if(((ShutterButton)mMapBuy.get(57)) != null) {
			((ShutterButton)mMapBuy.get(57)).setDegree(iOrientation);
		}

		//RECORD_CAPTURE
		if(((ShutterButton)mMapBuy.get(58)) != null) {
			((ShutterButton)mMapBuy.get(58)).setDegree(iOrientation);
		}

		//RECORD_PAUSE
		if(((ShutterButton)mMapBuy.get(59)) != null) {
			((ShutterButton)mMapBuy.get(59)).setDegree(iOrientation);
		}
	}

	public void _InformationAreaInit() {
		// ObjInfomationArea only gates this call, while the controller itself comes from key 21,
		// so the two must be set together. The click listener is enabled either way.
		if(Util.checkNull(ObjInfomationArea) == false) {
			((InformationAreaController)mMapBuy.get(21)).Start();
			((InformationAreaController)mMapBuy.get(21)).SetVisibility(View.VISIBLE);
		}
		_InformationAreaSetEnable();
	}

	protected void _InformationAreaSetEnable() {
		_SetListenerClickAble(72, true);
	}

	public Object UsedInformationArea() {
		return ObjInfomationArea;
	}


	//Back Touch
	protected void _SharedCaptureOper() {
		CameraLog.d("LayoutControl", "[BackTouchCamera] _SharedCaptureOper : ");
		_ShutterButtonClick();
	}

	protected void _ShowVTouchToast() {
		String msg = mActivity.getResources().getString(R.string.v_touch_camera);
		Util.ShowCustomStringToast(mActivity, msg, Toast.LENGTH_SHORT);
	}

	protected int _CaptureCount() {
		return 0;
	}

	public void _CaptureOper() {
		CameraLog.w("LayoutControl", "[LayoutControl] _CaptureOper() :: " +
				"capture count = " + _CaptureCount());
		
		// The base class reports a count of 0; subclasses supply their own count through
		// _CaptureCount.
		iOperInterface.SetOperHandler(1, _CaptureCount());
	}

	public void SetUpdateParameterFlash() {
		iOperInterface.SetUpdateParameter(AppData.UPDATE_PARAM_FLASH);
	}

	/**
	 * Menu, information area and thumbnail taps are locked and any open menu depth is closed
	 * before the panorama handler runs.
	 */
	public void _StartPanoramaCapture() {
		_SetListenerClickAble(22, false);
		_SetListenerClickAble(72, false);
		_SetListenerClickAble(71, false);
		if(IsMenuContainerDepthAct() == true
		|| IsMenuContainerSubDepthAct() == true) {
			_MenuContainerCloseAllDepth();
		}
		iOperInterface.SetOperHandler(21);
	}

	public void _StopPanoramaCapture() {
		iOperInterface.SetOperHandler(22);
	}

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

	protected void _LongPressedCapture(boolean pressed) {
		if(pressed) {
			// On press, focus starts with mode 5 only when focus areas are supported. On release,
			// the capture always runs.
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
		// With a timer shot set to anything but "Off", a long press does nothing and the release
		// acts as a normal shutter click.
		String timerShot = mAppData.GetComboPref()
				.getString("pref_setting_timershot",
						mActivity.getString(R.string.pref_setting_timershot_default));
		if(IsTimerShotEnable() == true
			&& timerShot.equals("Off") == false) {
			if (!pressed)
				_ShutterButtonClick();
			else
				CameraLog.d("LayoutControl","OnShutterButtonLongPressed return timershot " + timerShot);
		} else if(((Camera) mActivity).GetCurrentModuleIndex() == 0
					&& ((Camera) mActivity).IsOnBurstShot()
					&& ((FocusContainer)mMapBuy.get(24)).GetFirstFocusReceived() == false
		){
			// Burst shot waits for the first focus result
		} else {
			if(pressed) {
				//Long Pressed
				_SetListenerClickAble(22, false);
				_SetListenerClickAble(72, false);
				_SetListenerClickAble(71, false);
				_SetListenerClickAble(25, false);
				_MenuContainerClear();

				_SetLayoutVisible(12, View.INVISIBLE);
				_SetLayoutVisible(1, View.INVISIBLE);
				_SetLayoutVisible(21, View.INVISIBLE);
				_SetLayoutVisible(23, View.INVISIBLE);
				_SetLayoutVisible(40, View.INVISIBLE);
				_SetLayoutVisible(41, View.INVISIBLE);
				_SetLayoutVisible(30, View.INVISIBLE);
				_SetLayoutVisible(39, View.INVISIBLE);
				_SetLayoutVisible(38, View.INVISIBLE);
				_SetLayoutVisible(28, View.INVISIBLE);
				((FocusContainer)mMapBuy.get(24)).setNeedToSkipFocusSound(true);
				if(((Camera) mActivity).GetCurrentModuleIndex() == 0) {
					if(((Camera)mActivity).IsOnBurstShot()
						&& !((Camera)mActivity).IsOnIPLEffect()) {

						// Focus states 6 and 7 only clear the focus UI; state 1 stops the running
						// focus.
						if(GetFocusState() == 6 ||
						   GetFocusState() == 7) {
							((FocusContainer) mMapBuy.get(24)).ClearFocusUI();
						}
						else if(GetFocusState() == 1) {
							_FocusContainerFocusStop(_FocusContainerGetCurrentFocusMode());
						}
					} else {
						_FocusContainerFocusStop(_FocusContainerGetCurrentFocusMode());
						((FocusContainer)mMapBuy.get(24)).setNeedToSkipFocusSound(false);
					}
				}
				else {
					_FocusContainerFocusStop(_FocusContainerGetCurrentFocusMode());
					((FocusContainer)mMapBuy.get(24)).setNeedToSkipFocusSound(false);
				}

				mActivity.SetSwipingEnabled(false);
				_LongPressedCapture(true);
			} else {
				if(((Camera) mActivity).GetCurrentModuleIndex() == 0
					&& ((Camera) mActivity).IsOnBurstShot()
					&& !((Camera) mActivity).IsOnIPLEffect()) {

					_MenuContainerShow();

					_SetListenerClickAble(22, true);
					_SetListenerClickAble(72, true);
					_SetListenerClickAble(71, true);
					_SetListenerClickAble(25, true);
					_SetLayoutVisible(12, View.VISIBLE);
					_SetLayoutVisible(1, View.VISIBLE);
					_SetLayoutVisible(21, View.VISIBLE);
					_SetLayoutVisible(23, View.VISIBLE);
					_SetLayoutVisible(30, View.VISIBLE);
					_SetLayoutVisible(39, View.VISIBLE);
					_SetLayoutVisible(38, View.VISIBLE);
					_SetLayoutVisible(28, View.VISIBLE);
				}
				// With save-after-view on, the sub shutter stays disabled after release.
				if(_IsSaveAfterViewOn() == true) {
					_SetListenerClickAble(52, false);
					((ShutterButton)mMapBuy.get(52)).setEnabled(false);
				}
				((FocusContainer)mMapBuy.get(24)).setNeedToSkipFocusSound(false);
				_LongPressedCapture(false);
			}
		}
	}

	@Override
	public void OnShutterButtonMove(boolean start) {
		CameraLog.i("LayoutControl", "[LayoutControl] OnShutterButtonMove(" + start + ")");
		// The end of a move clears the timer icon. The start locks taps, and
		// OnShutterTimerActionCanceled unlocks them again.
		if(start == false) {
			_TimerShotClearIcon();
		} else {
			mActivity.SetSwipingEnabled(false);
			_SetListenerClickAble(72, false);
			_SetListenerClickAble(71, false);
			_SetListenerClickAble(52, false);
			_SetListenerClickAble(22, false);
		}
	}

	@Override
	public void OnShutterButtonTimerShot(boolean start, int count) {
		CameraLog.d("LayoutControl", "[LayoutControl] OnShutterButtonTimerShot(" + start + ", " + count + ")");
		// A negative count or a stop event leaves the shutter button unchanged.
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
		_SetListenerClickAble(22, true);
		_SetListenerClickAble(72, true);
		_SetListenerClickAble(71, true);
		_SetListenerClickAble(52, true);
	}

	@Override
	public void OnShutterButtonFocus(ShutterButton b, boolean pressed) {
		CameraLog.i("LayoutControl", "[LayoutControl] onShutterButtonFocus(pressed = " + pressed + ")");
		// Both branches only read the id and have no effect.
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
		if (mAppData.GetDeviceState() != 4
			&& (Util.checkNull((TimerShot)mMapBuy.get(25)) ||
				!((TimerShot)mMapBuy.get(25)).IsShutterTimerActionStarted())
			&& !mAppData.isBurstState()
			&& mAppData.GetDeviceState() != 3
			&& (_IsSaveAfterViewOn() == false || bIsGoingToQuickView == false)
			) {
			if(b.getId() == ID_MAIN_SHUTTER) {
				_ShutterButtonClick();
			} else if(b.getId() == ID_SUB_SHUTTER) {
				// When storage is short, this click only refreshes the storage state and recording
				// does not start.
				if (!StorageFactory.GetInstance().getRemainStorageState()) {
					StorageFactory.GetInstance().updateStorage(mAppData);
				}
				else if(mAppData.isBurstState() == false) {
					// Thermal limits (toast 151) and any non-zero telephony state (toast 128)
					// block recording.
					if(Util.getThermalRecDisable() == true) {
						Util.ShowDisableCustomToast(mActivity, 151);
					} else if(Util.CheckTelephonyState(mActivity) != 0) {
						Util.ShowDisableCustomToast(mActivity, 128);
					} else {
						// The photo layout is cleared and the root view reference dropped before
						// recording starts.
						_ClearLayoutControl();
						mModuleRootView = null;
						_VideoRecordStartOper();
					}
				}
			}
		}
	}

	protected void _ShutterButtonClick() {
		// Close any open menu depth before capturing
		if(IsMenuContainerDepthAct() == true
		|| IsMenuContainerSubDepthAct() == true) {
			_MenuContainerCloseAllDepth();
		}
		if(_IsTimerShotEnable() == true){

			// While the timer is enabled, nothing is captured outside the camera app or in device
			// state 3.
			if(mActivity.IsInCameraApp() == false || mAppData.GetDeviceState() == 3)
			{
				return ;
			}

			// If the timer shot is not available, execution falls through to an immediate capture.
			if(!Util.checkNull((TimerShot)mMapBuy.get(25))
			   && ((TimerShot)mMapBuy.get(25)).AvailableTimerShot()) {
				((TimerShot)mMapBuy.get(25)).Start();
				_SetListenerClickAble(22, false);
				_MenuContainerClear();
				_SetLayoutVisible(12, View.INVISIBLE);
				_SetLayoutVisible(1, View.INVISIBLE);
				_SetListenerClickAble(71, false);
				_SetLayoutVisible(21, View.INVISIBLE);
				_SetListenerClickAble(72, false);
				_SetLayoutVisible(23, View.INVISIBLE);
				_SetLayoutVisible(40, View.INVISIBLE);
				_SetLayoutVisible(41, View.INVISIBLE);
				_SetLayoutVisible(38, View.INVISIBLE);
				_SetLayoutVisible(25, View.VISIBLE);
				// Hide the sub shutter button during the timer shot
				if(!Util.checkNull((ShutterButton)mMapBuy.get(52))
					&& ((ShutterButton)mMapBuy.get(52)).getVisibility() == View.VISIBLE){
					((ShutterButton)mMapBuy.get(52)).setVisibility(View.INVISIBLE);
				}
				_SetListenerClickAble(52, false);
				_SetListenerClickAble(51, false);
				mActivity.SetSwipingEnabled(false);
				// Focus in progress (state 1) is stopped with mode 0 so the countdown starts from
				// a clean focus state.
				if(((FocusContainer)mMapBuy.get(24)).GetCurrentFocusState() == 1) {
					_FocusContainerFocusStop(0);
				}
				// Device state 4 marks the running countdown and blocks OnShutterButtonClick until
				// the state changes.
				mAppData.SetDeviceState(4);
				return ;
			}
		}

		// All shutter, menu, information and thumbnail input is locked before the snap, so a
		// second tap cannot trigger another capture.
		if(Util.checkNull((ShutterButton)mMapBuy.get(52)) == false) {
			((ShutterButton)mMapBuy.get(52)).setEnabled(false);
			_SetListenerClickAble(52, false);
		}
		_SetListenerClickAble(22, false);
		_SetListenerClickAble(72, false);
		_SetListenerClickAble(71, false);
		_SetListenerClickAble(51, false);
		if(((ShutterButton)mMapBuy.get(51)) != null) {
			((ShutterButton)mMapBuy.get(51)).setEnabled(false);
		}
		mActivity.SetSwipingEnabled(false);
		// The capture is issued through the focus container rather than directly.
		_FocusContainerDoSnap();
	}

	public void _MenuContainerStart() {
		// ObjMenuContainer gates the call, while the menu itself comes from key 22. Its
		// orientation is taken from the cached iOrientation.
		if(Util.checkNull(ObjMenuContainer) == false) {
			((MenuContainer)mMapBuy.get(22)).Start();
			((MenuContainer)mMapBuy.get(22)).ReloadPreference();
			((MenuContainer)mMapBuy.get(22)).SetOrientation(iOrientation);
		}
		_MenuContainerShow();
		_MenuContainerSetEnable();
	}

	protected void _MenuContainerSetEnable() {
		_SetListenerClickAble(22, true);
	}

	public void _MenuContainerStop() {
		if(Util.checkNull(ObjMenuContainer) == false) {
			((MenuContainer)mMapBuy.get(22)).Stop();
		}
	}

	public void _MenuContainerShow() {
		if(Util.checkNull(ObjMenuContainer) == false) {
			((MenuContainer)mMapBuy.get(22)).SetVisibility(View.VISIBLE);
		}
	}


}
