/*
 * Runs the remote-shot camera mode on top of Photo: it starts and binds RemoteTransferServiceWFD
 * and, once the binder arrives, sends camera state to it as HashMaps posted on the service's
 * handler under numeric message codes. Commands coming back from the remote side enter through the
 * public On* methods (snapshot, resolution, flash, spot focus, zoom, file delete) and are applied
 * through the inherited parameter-update and capture machinery. Preview frames go to the service
 * through the preview callback. State is shared through the RemoteCameraData singleton and through
 * mServiceBinderWFD and mServiceHandler, which onServiceConnected fills in and the teardown paths
 * clear. The lifecycle order is _InitRemote, then OnResume for the NFC and receiver setup, then
 * OnStartTransService to connect, then OnPause and OnDestroy or OnModeDestroy to tear down.
 */
package com.almero.app.vegacamera;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.almero.app.vegacamera.callback.CameraErrorCb;
import com.almero.app.vegacamera.capture.ImpleRemoteNormalCapture;
import com.almero.app.vegacamera.controller.RemoteLayoutControl;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.nfcbeam.NFCBeamInterface;
import com.almero.app.vegacamera.nfcbeam.NdefReader;
import com.almero.app.vegacamera.nfcbeam.NfcDetector;
import com.almero.app.vegacamera.nfcbeam.NfcEnabler;
import com.almero.app.vegacamera.operator.ICamera;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.remoteshot.FileControl;
import com.almero.app.vegacamera.remoteshot.RemoteCameraController;
import com.almero.app.vegacamera.remoteshot.RemoteCameraData;
import com.almero.app.vegacamera.remoteshot.RemoteConstants;
import com.almero.app.vegacamera.remoteshot.RemoteInitService;
import com.almero.app.vegacamera.remoteshot.RemoteShotUtil;
import com.almero.app.vegacamera.remoteshot.wfd.RemoteTransferServiceWFD;
import com.almero.app.vegacamera.remoteshot.wfd.ui.RotateImageSaveDialog;
import com.almero.app.vegacamera.remoteshot.wfd.ui.RotateTimerDialogController;
import com.almero.app.vegacamera.stability.StabilityTest;
import com.almero.app.vegacamera.remoteshot.wifi.WifiState;
import com.almero.app.vegacamera.ui.RotateAlertDialog;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.AudioManagerImpl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Acts as its own listener for NFC detection, NDEF reading, NFC enabling, face detection, preview
 * gestures and the timer dialog's connection result, so each of those components calls back into
 * this module directly.
 */
public class Remote extends Photo implements ICamera, IOperInterface,
		CameraErrorCb.CameraErrorCbListener, android.hardware.Camera.FaceDetectionListener,
		PreviewGestures.Listener, NfcDetector.NfcIntentListener,
		NdefReader.NdefReaderListener, NfcEnabler.NfcEnablerListener,
		RotateTimerDialogController.ConnectionResultListener {

	private static final String TAG = "Remote";

	/**
	 * Built in _InitialRemoteObject; its handler is cached in mRemoteCameraHandler. Both are
	 * nulled on destroy, and a non-null handler is the guard that lets teardown run only once.
	 */
	protected RemoteCameraController 	mRemoteCameraCtrl 			= null;
	protected Handler 					mRemoteCameraHandler 		= null;
	/**
	 * Points at the process-wide RemoteCameraData singleton, so flags such as paused, bound or
	 * intent-processed outlive this module. _DoFinish nulls this reference at the end, and most
	 * methods check for null before using it.
	 */
	protected RemoteCameraData 			mRemoteData 				= null;

	private ILayoutControl 				mRemoteLayoutControl 		= null;
	private NFCBeamInterface 			mNFCBeamShare 				= null;
	/**
	 * Set only in onServiceConnected and cleared by onServiceDisconnected or _CloseRemoconService.
	 * Nearly every outgoing update first checks it for null and checks GetRemoconPauseState, so
	 * nothing is sent while unbound or paused.
	 */
	private RemoteTransferServiceWFD 	mServiceBinderWFD 			= null;

	/**
	 * iDialogMode tells mAlertDialogListener which alert is on screen: -1 none, 0 the NFC confirm,
	 * 1 the reconnect notice, 2 the leave-remote warning. iHandlerMessage keeps the operation that
	 * mode 2 defers until the user confirms.
	 */
	private int iSDKVersion, iDialogMode = -1, iHandlerMessage = 0;
	private boolean bIsNfcEnable, bIsWiFiEnable;
	private RotateAlertDialog mRotateAlertDialog								= null;
	private RotateTimerDialogController mRotateTimerDialog						= null;	
	private RotateImageSaveDialog mRotateImageSaveDialog						= null;
	private RotateImageSaveListener mRotateImageSaveListener					= null;
	/**
	 * Each sender assigns a new map here before filling it, so a map already posted to the service
	 * handler is not changed by the next update.
	 */
	private HashMap<String, Object> mCameraHashData;	
	
	protected RotateLayout mNfcHelpLayout										= null;
	
	private NfcDetector mNfcDetector;
	private NfcEnabler mNfcSwitch;
	private NdefReader mNfcReader = null;
	private WifiState mWifiState;
	
	/**
	 * Holds one of the three NFC_CONFIRM_* values below. _ShowNfcConfirm and _ShowNfcHelp set it,
	 * and the NFC init and close paths reset it to NONE.
	 */
	private int iNfcConfirm = 20;
	private static final int NFC_CONFIRM_NONE 							= 20;
	private static final int NFC_CONFIRM_DIALOG 						= 21;
	private static final int NFC_CONFIRM_HELP 							= 22;

	private NdefMessage[] mNdefMessages = null;


	/**
	 * Set in OnResume when RemoteData says the camera had been paused. _DoPreferenceUpdate then
	 * sends message 94 along with 79 once and clears the flag.
	 */
	private boolean bRestartActivity = false;
	/**
	 * Lets the connection-success toast appear only once per connection cycle. _ShowNfcHelp sets
	 * it back to true each time the help state is re-entered.
	 */
	private boolean bInitialOneTime = true;
	/**
	 * The service's own Handler, cached from the binder. All outgoing camera updates are posted
	 * here, and nulling it stops them without touching the binder.
	 */
	private Handler mServiceHandler = null;
	private ContentResolver mContentResolver = null;
	/**
	 * Guards _UnRegisterRemoteToast, so unregisterReceiver is only attempted after a registration
	 * in OnResume.
	 */
	private boolean bRegisteredReceiverToast = false;

	/**
	 * Last orientation sent to the remote side, snapped to 0, 90, 180 or 270. iOriginalDegree
	 * keeps the raw sensor degree that produced it, so _CameraKeyValueUpdate can replay the same
	 * classification later.
	 */
	private int iOrientation = -1;
	private int iOriginalDegree = -1;	
	private int iTempOrientation = -1;

	/**
	 * Parallel arrays: index i of aResolutionSize and aResolutionInfo describe the same picture
	 * size, and index i of aFlashMode and aFlashInfo the same flash mode. _GeneratePictureSize and
	 * _GenerateFlashValues refill them before each info message.
	 */
	private String[] aResolutionSize = null;
	private String[] aResolutionInfo = null;
	private String[] aFlashMode = null;
	private String[] aFlashInfo = null;
	/**
	 * Scratch list of floats parsed from one focus command. Every path through
	 * OnFocusFunctionFactory clears it, so the next command starts empty.
	 */
	private Vector<Float> vSizeInfoArray = new Vector<Float>();	
	/**
	 * View captured by SetSingleTapUpListener; remote spot-focus taps are replayed against it
	 * through OnSingleTapUp.
	 */
	private View mTapView = null;
	
	/**
	 * Single instances reused for every autoFocus call and preview registration, so the device
	 * always gets the same callback objects.
	 */
	private final _AutoFocusCallback mAutoFocusCallBack = new _AutoFocusCallback();
	private final _CameraPreviewCallback mPreviewCallback = new _CameraPreviewCallback();
	
	private static final int 	ORIENTATION_0 											= 0;
	private static final int 	ORIENTATION_90 											= 90;
	private static final int 	ORIENTATION_180 										= 180;
	private static final int 	ORIENTATION_270 										= 270;
	/**
	 * Marks "no orientation yet". It matches none of the four angles, so comparisons against it
	 * always see a change.
	 */
	private static final int 	NONE 													= -1;
	
	/**
	 * Registered for the "Remote_Toast_Broadcast" action in OnResume and removed in OnPause, so
	 * the service's toast requests only show while this mode is in the foreground.
	 */
	private BroadcastReceiver mRemoteToastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String msg = intent.getStringExtra("remote_toast");
			CameraLog.v("RemoteShot", "[Remote] mRemoteToastReceiver : onReceive() : intent = " + intent + " action = " + action);
			if(action !=null && action.equals("Remote_Toast_Broadcast")){
				if(msg.equals("toast_wifi_ap_disable")){
					CameraLog.e("RemoteShot", "[Remote] [CHECK_WFD] mRemoteToastReceiver : REMOTE_TOAST_WIFI_AP_DISABLE");

					// The toast is skipped once _DoFinish has released mRemoteData, which keeps a
					// late broadcast after teardown silent.
					if (mRemoteData != null) {
						Util.ShowCustomStringToast(mActivity,
								mActivity.getResources().getString(R.string.wifi_ap_disconnect), Toast.LENGTH_LONG);
					}
				}
			}
		}
	};
	
	/**
	 * Binding is asynchronous, so OnStartTransService sets the RemoteData flags first and this
	 * callback fills in the binder and handler later.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			CameraLog.e("RemoteShot", "[Remote] ~~~~~~~~~~~~~~~~~~~~~~~~~~~ ");
			CameraLog.e("RemoteShot", "[Remote] onServiceConnected() : name = " + name);
			CameraLog.e("RemoteShot", "[Remote] ~~~~~~~~~~~~~~~~~~~~~~~~~~~ ");
			CameraLog.d("RemoteShot", "[Remote] SmartBeamTransferServiceWFD  ");
			// The IBinder is a RemoteTransferServiceWFD.RemoteBinderWD returned by the service's
			// onBind; getService gives the live service object used for all direct calls.
			mServiceBinderWFD = ((RemoteTransferServiceWFD.RemoteBinderWD) service).getService();
			mServiceBinderWFD.SetRemoconPauseState(false);
			// Gives the controller the service object and shares the same AppData and RemoteData
			// instances with the service, so both sides read one shared state.
			mRemoteCameraCtrl.SetRemoconServiceObj(mServiceBinderWFD);
			mServiceBinderWFD.setCameraData(mAppData);
			mServiceBinderWFD.setRemoteData(mRemoteData);
			mServiceBinderWFD.SetRemoconPauseState(false);
			mServiceBinderWFD.SetServiceHandlerStop(false);
			// Cached after the service's handler stop flag is cleared, so messages posted here are
			// processed.
			mServiceHandler = mServiceBinderWFD.GetServiceHandler();
			((RemoteLayoutControl)GetLayoutControlObject()).MenuContainerDisableMenuSwitchButton();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			CameraLog.v("RemoteShot", "[Remote] onServiceDisconnected() : name = " + name);
			// Clearing both references makes every sender's null check skip further posts until a
			// new bind succeeds.
			mServiceBinderWFD = null;
			mServiceHandler = null;
		}
	};
	
	/**
	 * Handles the buttons of the single shared RotateAlertDialog. What each button does depends on
	 * iDialogMode, which is set just before each show.
	 */
	private RotateAlertDialog.Listener mAlertDialogListener = new RotateAlertDialog.Listener() {

		@Override
		public void onPositiveButtonSelect() {
			CameraLog.w("RemoteShot", "[Remote] mAlertDialogListener PositiveButton");
			// Mode 0: the NFC confirm's OK hands off to NfcEnabler to switch NFC on.
			if (iDialogMode == 0) {
				// NFC confirm
				iDialogMode = -1;
				mRotateAlertDialog.dismissDialog();
				mNfcSwitch.SetNfcEnable();
			} else if (iDialogMode == 1) {
				// reconnect notice
				if (mRemoteData != null) {
					// Mode 1: resetting the previous remote orientation to -1 makes the next
					// sensor reading count as a change, so the reconnected remote gets a fresh
					// orientation; the back-press counter restarts too.
					iDialogMode = -1;
					mRotateAlertDialog.dismissDialog();
					mRemoteData.setPreRemoconOrientation(-1);
					mRemoteData.setBackPressedCnt(0);
				}
			} else if (iDialogMode == 2 && mRemoteData != null) {
				// leave remote mode and run the pending operation
				OnFinishService();
				mRotateAlertDialog.dismissDialog();
				iDialogMode = -1;
				SetOperHandler(iHandlerMessage);
				iHandlerMessage = 0;
			}
		}

		@Override
		public void onNegativeButtonSelect() {
			CameraLog.w("RemoteShot", "[Remote] mAlertDialogListener onNegativeButtonSelect");
			// Only mode 2 shows a Cancel button (see _ShowAlertDialog), so the negative button
			// acts only for that mode.
			if (iDialogMode == 2) {
				iDialogMode = -1;
				mRotateAlertDialog.dismissDialog();
			}
		}

		@Override
		public void onCancelListener() {
			CameraLog.w("RemoteShot", "[Remote] mAlertDialogListener onCancelListener");
		}
	};
	
	/**
	 * Starts the transfer service with fixed extras on every call, but binds only when RemoteData
	 * says it is not already bound, so repeated calls do not stack bindings.
	 */
	public void OnStartTransService() {
		CameraLog.e("RemoteShot", "[Remote] startTransService() ");
		
		Intent tIntent = new Intent(mActivity, RemoteTransferServiceWFD.class);
		tIntent.putExtra("SDKVersion", iSDKVersion);
		tIntent.putExtra("method", 1);
		tIntent.putExtra("hasAddress", false);
		tIntent.putExtra("issender", true);
		tIntent.putExtra("filename", "");
		mActivity.startService(tIntent);
		
		// With a null mRemoteData the service is started but nothing is bound and no flags are
		// set.
		if (mRemoteData != null && !mRemoteData.getBindedService()) {
			CameraLog.i("RemoteShot", "[Remote] startTransService() : RemoteTransferServiceWFD ~~~~~~~~~~~~~~~~");
			Intent mIntent = new Intent(mActivity, RemoteTransferServiceWFD.class);
			CameraLog.d("RemoteShot", "[Remote] startTransService() : bindService ~~~~~~~~~~~~~~~~");
			mActivity.bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);

			if(mRotateAlertDialog != null && mRotateAlertDialog.isShowDialog()){
				mRotateAlertDialog.dismissDialog();
			}

			// The waiting dialog appears only when neither the timer dialog nor the image-save
			// dialog is already up. ConnectionResult later dismisses it on success or failure.
			if(_DialogAllState() == false){
				mRotateTimerDialog.ShowWaitingDialog(mActivity.getString(R.string.connecting_text));
			}
						
			// The flags are set right after bindService returns, before onServiceConnected fires.
			// Back-press is blocked until ConnectionResult reports an outcome.
			mRemoteData.setBindedService(true);
			mRemoteData.setServiceStarted(true);
			mRemoteData.setServerConnected(true);
			mRemoteData.setBackPressedCnt(0);
			mRemoteData.setBlockBackPressforRemocon(true);

			if (mNfcDetector != null) {
				// Re-enables NFC foreground dispatch, which _CloseRemoconService and OnPause turn
				// off.
				mNfcDetector.OnEnableForeground();
			}

		}

	}

	@Override
	protected void _InflateModuleLayout() {
		// Inflates the remote layout straight into the shared root view, adding to it rather than
		// replacing it.
		mActivity.getLayoutInflater().inflate(R.layout.remote,
				(ViewGroup) mRootView);
	}

	
	@Override
	protected void _InitRemote() {

		// Order matters: _SetLayout creates the dialogs used later, _InitialRemoteObject creates
		// the controller and handler that NFC beam setup needs, and the NFC and Wi-Fi objects come
		// last.
		iSDKVersion = RemoteShotUtil.getSDKVersion();
		bIsNfcEnable = false;
		bIsWiFiEnable = true;

		_SetLayout();
		_InitialRemoteObject();
		_InitialRemoteConfiguration();
	}

	/**
	 * Sets remote-ready to false so no update reaches the service until OnCameraInfoUpdateComplete
	 * marks it ready.
	 */
	private void _InitialRemoteObject() {
		mContentResolver = mActivity.getContentResolver();

		mRemoteData = RemoteCameraData.getInstance();
		mRemoteCameraCtrl = new RemoteCameraController(this);
		mRemoteCameraHandler = mRemoteCameraCtrl.GetRemoteHandler();
		mRemoteData.setRemoconReady(false);
		mRemoteData.setContentResolver(mContentResolver);

		String defaultsize = mAppData.GetComboPref().getString(
				"pref_setting_picture_size", null);
		// Records the picture size and flash mode only if the singleton has none yet, so the
		// first-seen values survive later module instances.
		if (mRemoteData.getOriginalPictureSize()==null)
			mRemoteData.setOriginalPictureSize(defaultsize);

		// The local focusMode actually holds the flash-mode preference, falling back to the
		// resource default.
		String focusMode = mAppData.GetComboPref().getString(
				"pref_flash_mode_camera", mActivity.getString(R.string.pref_flash_mode_camera_default));

		if (mRemoteData.getOriginalFlashMode()== null) {
			mRemoteData.setOriginalFlashMode(focusMode);
		}
	}

	private void _InitialRemoteConfiguration() {
		// Both NFC objects report back to this module through the listener interfaces it
		// implements.
		mNfcDetector = new NfcDetector(mActivity);
		mNfcDetector.SetListener(this);
		mNfcReader = new NdefReader();
		mNfcReader.SetListener(this);

		// Wi-Fi state tracking starts here and is stopped by _WifiStateEnd and released in
		// _Release on destroy.
		mWifiState = new WifiState(mActivity, iSDKVersion);
		mWifiState.OnWifiStateStart_New();
	}

	/**
	 * Left empty, so user interaction causes no action in this mode.
	 */
	@Override
	public void OnUserInteraction() {		
	}
		
	@Override
	protected void OnCreateCameraScreenNail() {
		// Requests the activity's camera screen nail with false as its only argument.
		mActivity.CreateCameraScreenNail(false);
	}

	@Override
	public void OnResume() {

		// Runs the base resume first so the camera is up before the remote setup runs.
		super.OnResume();

		CameraLog.i(TAG, "[Remote] OnResume()");

		// Stops RemoteInitService if it is still running before this mode takes over.
		_CheckInitServiceTerminated();

		// The NFC launch intent is processed once per RemoteData cycle; _DoFinish clears the flag
		// so a later session processes it again.
		if (mNfcDetector != null && mRemoteData != null
				&& !mRemoteData.getIntentProcessed()) {
			mRemoteData.setIntentProcessed(true);
			mNfcDetector.OnProcessIntent();
		}

		_InitNFCDialogShow();
		_InitNFCTutorialShow();

		_InitNFCBeamInterface();

		// A pause flag left by OnPause means this is a resume from pause; bRestartActivity then
		// makes the next preference update also send message 94.
		if (mRemoteData != null) {
			if (mRemoteData.isCameraPause()) {
				bRestartActivity = true;
			}else{
				bRestartActivity = false;
			}
			mRemoteData.setCameraPause(false);
		}

		// Re-registered on each resume to match the unregister in OnPause.
		_RegisterRemoteToast();
	}

	@Override
	public void OnPreCameraSwitch() {

		// Before the base switch, _CameraPreChangeId tells the service (message 100), and
		// _CommandStartPreview marks the camera state stale so frames are sent as null during the
		// switch.
		super.OnPreCameraSwitch();

		if (mRemoteCameraCtrl != null)
		{
			_CameraPreChangeId();
			_CommandStartPreview();
		}
	}

	@Override
	public void OnCameraSwitch() {
		
		// Does nothing until the layout control exists. After the base switch, a started service
		// gets the help hidden and the new camera id sent with the zoom reset to 0.
		if(GetLayoutControlObject() != null ){
			super.OnCameraSwitch();
			CameraLog.i("RemoteShot", "[Remote] OnCameraSwitch()");
			if (mRemoteData.getServiceStarted()) {
				CameraLog.i("RemoteShot", "[Remote] ChangeCameraId : " + mRemoteData.getServiceStarted());
				((RemoteLayoutControl) GetLayoutControlObject()).onRemoteServiceConnectedState(false);
				_UpdateInitSwitchCameraValue();
			}
		}
	}
	
	@Override
	public void OnPause() {
		
		CameraLog.i(TAG, "[Remote] OnPause()");
		
		// The preference update runs first, while mServiceHandler is still valid, and the
		// stop-preview command follows.
		_DoPreferenceUpdate();
		CommandStopPreview();
		if (mRemoteCameraHandler != null) {
			// Drops a pending message 30 on the remote camera handler so it cannot run while
			// paused.
			mRemoteCameraHandler.removeMessages(30);
		}

		if (mRemoteData != null) {
			// Marks the shared data paused; the next OnResume reads this to set bRestartActivity.
			mRemoteData.setCameraPause(true);

			// An image save cannot finish across a pause, so the save dialog is dismissed and a
			// failure toast shown.
			if (mRotateImageSaveDialog != null
					&& mRotateImageSaveDialog.isShowing()) {
				mRotateImageSaveDialog.dismissDialog();
				Util.ShowCustomStringToast(mActivity,
						mActivity.getResources().getString(R.string.remocon_image_fail), Toast.LENGTH_SHORT);
			}
			// A timer dialog still showing means the connection never completed. The session is
			// torn down, the reconnect notice is closed, orientation and back-press state are
			// reset, and a connection-fail toast is shown.
			if (mRotateTimerDialog != null && mRotateTimerDialog.IsShowing()) {
				OnFinishService();
				mRotateTimerDialog.dismissDialog();				
				if (mRemoteData != null) {
					OnFinishServiceReady();	
					if(mRotateAlertDialog != null && iDialogMode == 1 && mRotateAlertDialog.isShowDialog()){
						mRotateAlertDialog.dismissDialog();
						iDialogMode = -1;
					}					
					mRemoteData.setPreRemoconOrientation(-1);
					mRemoteData.setBackPressedCnt(0);
				}				
				Toast.makeText(mActivity, R.string.connection_fail,
						Toast.LENGTH_SHORT).show();
			}
		}

		// Turns off NFC foreground dispatch and releases the beam interface and the enabler.
		// _InitNFCBeamInterface recreates them on the next resume because they are null by then.
		if (mNfcDetector != null) {
			mNfcDetector.OnDisableForeground();
		}

		if (mNFCBeamShare != null) {
			mNFCBeamShare.OnReleaseNfcBeamInterface();
			mNFCBeamShare = null;
		}
		
		if (mRotateAlertDialog != null && iDialogMode == 0 && mRotateAlertDialog.isShowDialog()) {
			iDialogMode = -1;
			mRotateAlertDialog.dismissDialog();
		}
		
		if (mNfcSwitch != null) {
			mNfcSwitch.OnReleaseNfcEnabler();
			mNfcSwitch = null;
		}

		// Clears pending messages on both handlers before the base pause so none of them runs
		// against a paused camera.
		_RemoveAllMessage();

		// Gives up the audio focus taken for capture, passing 2000 to AbandonAudioFocus.
		AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(2000);
		
		_UnRegisterRemoteToast();

		super.OnPause();

		((Camera) mActivity)._SetCurrentModuleIndex(3);
	}

	@Override
	public void OnDestroy() {
		
		CameraLog.i(TAG, "[Remote] OnDestroy()");
		
		// Teardown runs only while the handler is non-null. It is nulled at the end, so a later
		// OnDestroy after OnModeDestroy, or the reverse, does nothing here.
		if (mRemoteCameraHandler != null)
		{
			// Order: _DoFinish closes the service and dialogs and drops mRemoteData, then Wi-Fi
			// tracking ends, then _Release frees the NFC, Wi-Fi and dialog objects.
			_DoFinish();
			_WifiStateEnd();
			_Release();
	
			if(mRemoteCameraCtrl != null){
				mRemoteCameraCtrl = null;
			}
			
			if(mRemoteCameraHandler != null){
				mRemoteCameraHandler = null;
			}
		}

		super.OnDestroy();
	}
	
	/**
	 * Same teardown as OnDestroy without the base destroy. The zoom value is also reset to 0 so
	 * the next mode starts unzoomed.
	 */
	@Override
	public void OnModeDestroy() {
		CameraLog.i(TAG, "[Remote] OnModeDestroy()");
		
		if (mRemoteCameraHandler != null)
		{
			_DoFinish();
			_WifiStateEnd();
			_Release();
	
			if(mRemoteCameraCtrl != null){
				mRemoteCameraCtrl = null;
			}
			
			if(mRemoteCameraHandler != null){
				mRemoteCameraHandler = null;
			}
		}
		mAppData.setZoomValue(0);
	}

	@Override
	public boolean DispatchTouchE(MotionEvent ev) {

		if (mPreviewGestures != null) {

			// With no layout control yet, every touch is consumed and nothing reaches the base
			// class.
			if(GetLayoutControlObject() == null){
				return true;
			}

			// Pinch zoom or multi-touch
			if (mPreviewGestures.DispatchTouchEv(ev)) {
				
				if(((RemoteLayoutControl)GetLayoutControlObject()).IsRemoteTipsVisible() && mPreviewGestures.IsEnable()){
					// disable pinch zoom for camera tip help popup
					mPreviewGestures.SetEnable(false);
				}
				((RemoteLayoutControl)GetLayoutControlObject()).SetZoomBarMultiPressed(true);
				return true;			
			}else{
				// enable pinch zoom & zoom bar
				if(!((RemoteLayoutControl)GetLayoutControlObject()).IsRemoteTipsVisible() && !mPreviewGestures.IsEnable()){
					mPreviewGestures.SetEnable(true);
				}
				((RemoteLayoutControl)GetLayoutControlObject()).SetZoomBarMultiPressed(false);
			}

			return super.DispatchTouchE(ev);

		}else{
			return super.DispatchTouchE(ev);
		}
	}

	@Override
	public void SendMessageGotoQuickView() {
		// not supported
	}
	
	public void CameraImageSaveResult(boolean action) {
		CameraLog.i("RemoteShot", "[Remote] imageSaveResult : " + action);
		// Only a successful save closes the save dialog; false leaves it up for
		// RotateImageSaveListener to handle.
		if (action) {			
			if (mRotateImageSaveDialog.isShowing()) {
				mRotateImageSaveDialog.dismissDialog();
			}
		}
	}

	// Dialog part
	private void _SetLayout() {
		// Both dialogs share one layout and start with their layout hidden. The timer dialog
		// reports connection results to ConnectionResult, and the save dialog reports to
		// RotateImageSaveListener.
		mRotateTimerDialog = new RotateTimerDialogController(mActivity, R.layout.dialog_rotate_no_option_two);
		mRotateTimerDialog.setListener(this);
		mRotateTimerDialog.setVisibilityLayout(false);
		mRotateImageSaveDialog = new RotateImageSaveDialog(mActivity, R.layout.dialog_rotate_no_option_two);
		mRotateImageSaveListener = new RotateImageSaveListener();
		mRotateImageSaveDialog.setListener(mRotateImageSaveListener);
		mRotateImageSaveDialog.setVisibilityLayout(false);
	}

	@Override
	protected void _CreateLayoutInstance(){
		
		// create RemoteLayoutControl
		if(Util.checkNull(GetLayoutControlObject())){
			mRemoteLayoutControl = new RemoteLayoutControl( mActivity );
		}
		
		if(Util.checkNull(mCameraPInterface)){
			_SetPramInterface(this);
		}
		
		GetLayoutControlObject().Init(mAppData, mCameraPInterface);
		
		// show remote tips
		if(((Camera)mActivity)._GetPreferredFactoryValue() == 0 && !mAppData.GetIs4648test()){
			((Camera)mActivity)._SetIsGPSShowDialogFactoryValue(0);
			GetLayoutControlObject().ShowRemoteTipsAll();
		}
	}
	
	@Override
	public void ZoomControlByValue(int value) {
		// Zoom is ignored while the tips are visible and passed to the base class otherwise,
		// including when the layout control is still null.
		if(GetLayoutControlObject() == null || !GetLayoutControlObject().IsRemoteTipsVisible()){
			super.ZoomControlByValue(value);
		}
	}
	
	@Override
	protected ILayoutControl GetLayoutControlObject() {
		return mRemoteLayoutControl;
	}
	
	@Override
	protected void ReleaseLayoutControlObject(){
		mRemoteLayoutControl = null;
	}

	@Override
	protected void _UpdateActRemoteZoomParameters(android.hardware.Camera.Parameters params) {
		CameraLog.w(TAG, "[Remote] _UpdateActRemoteZoomParameters() :: almero-remote - ON");
		// Writes the remote flag onto AppData's parameter object rather than onto the params
		// argument.
		mAppData.GetParam().set("almero-remote", "on");
	}
	
	@Override
	protected void _UpdateCameraParametersColorExtract(android.hardware.Camera.Parameters params) {
		// set mode to off
		mAppData.GetParam().set("almero-colorextraction", "off");
	}

	@Override
	protected void _UpdateCameraParametersIPLEffects(android.hardware.Camera.Parameters params) {
		// set mode to off
		mAppData.GetParam().set("almero-ipl-mode", "almero-ipl-off");
	}
	
	@Override
	protected void _UpdateCameraParametersFocusMode(android.hardware.Camera.Parameters params) {
		mAppData.GetParam().setFocusMode("auto");
	}
	
	@Override
	protected void _UpdateRemoteDataPictureSize(String value){
		// If nothing was recorded, the value is recorded and the comparison below finds it equal,
		// so nothing is sent. Example: recorded "1280x720", new "1920x1080": the value is stored
		// and _CameraPictureSizeChange posts message 82.
		if(mRemoteData != null){
			if (mRemoteData.getOriginalPictureSize() == null){
				mRemoteData.setOriginalPictureSize(value);
			}
			if (mRemoteCameraHandler != null && !mRemoteData.getOriginalPictureSize().equals(value)){
				CameraLog.w(TAG, "[Remote] PictureSize Change Handler Send");
				mRemoteData.setOriginalPictureSize(value);
				_CameraPictureSizeChange(value);	
			}		
			// Runs even when the size is unchanged, so the service still gets message 79 a second
			// later.
			_DoPreferenceUpdate();
		}		
	}
	
	@Override
	protected boolean _IsLowMagnification(){
		return true;
	}
	
	@Override
	protected void _UpdateRemoteDataFlash(String value){
		if(mRemoteData != null){
			// Flash is tracked only for camera id 0; other ids change nothing in RemoteData here.
			if (GetCameraId() == 0){

				CameraLog.w(TAG, "[Remote] originalFlashMode : " + mRemoteData.getOriginalFlashMode() 
						+ ", changedFlashMode : " + value + ", isRemoconFlashMode : " + mRemoteData.getRemoconFlashMode());

				if (mRemoteData.getOriginalFlashMode() == null){
					mRemoteData.setOriginalFlashMode(value);
				}
				CameraLog.e(TAG, "[Remote] Flash Mode Change Handler Send");
				mRemoteData.setOriginalFlashMode(value);
				
				// When OnRemoconFlashModeChange started the change, the remote-origin flag is
				// consumed and nothing is sent back, which avoids echoing the remote's own
				// command. Otherwise the new mode goes out as message 85.
				if(!mRemoteData.getRemoconFlashMode()){
					_CameraFlashModeChange();
				}else{
					mRemoteData.setRemoconFlashMode(false);	
				}					
				
				_DoPreferenceUpdate();

			}
		}
	}
	
	@Override
	protected void _UpdateRemoteZoomValue(int value){
		// The value is always recorded. Message 98 is posted only when the remote is ready and the
		// user is holding the zoom bar or multi-touching, so zoom changes made without a press do
		// not post 98.
		if (GetLayoutControlObject() != null && mRemoteData != null){
			
			mRemoteData.setZoomValue(value);
			
			if(mRemoteCameraHandler != null && mRemoteData.getRemoconReady() && 
					(((RemoteLayoutControl)GetLayoutControlObject()).GetZoomBarMultiPressed() || 
					((RemoteLayoutControl)GetLayoutControlObject()).GetZoomBarPressed())){
				mRemoteCameraHandler.sendEmptyMessage(98);
			}
		}
	}
	
	private void _UpdateRemoteZoomVoiceControl(int value){
		if(mRemoteData != null){
			mRemoteData.setZoomValue(value);

			// Unlike the touch path, this needs no press state, so every step from
			// SetOperHandler's zoom cases is forwarded once the remote is ready.
			if(mRemoteCameraHandler != null && mRemoteData.getRemoconReady()){
				mRemoteCameraHandler.sendEmptyMessage(98);
			}
		}
	}
	
	private void _DoPreferenceUpdate(){
		CameraLog.i("RemoteShot", "[Remote] _DoPreferenceUpdate()");
		// Message 79 is posted with a 1000 ms delay. Right after a resume from pause, message 94
		// goes out with it once, and the flag is cleared.
		if(mServiceHandler != null){
			mServiceHandler.sendEmptyMessageDelayed(79, 1000);
			if(bRestartActivity){			
				mServiceHandler.sendEmptyMessageDelayed(94, 1000);
				bRestartActivity = false;
			}
		}
	}
	
	@Override
	protected void _SetPreviewCallBack() {
		CameraLog.i(TAG, "[Remote] _SetPreviewCallBack()");
		// Registers the module's preview callback, which is the path frames take into
		// _SetPreviewData.
		mAppData.GetDevice().setPreviewCallback(mPreviewCallback);
	}
		
	@Override
	protected void _UpdatePreferenceRemoteOnly(){
		CameraLog.i(TAG, "[Remote] _UpdatePreferenceRemoteOnly()");
		// Marks the service's camera state stale whenever the remote-only preferences are
		// reapplied.
		_CommandStartPreview();
	}

	@Override
	protected void _UpdateCameraParametersBurst(android.hardware.Camera.Parameters params) {
		// Sets the burst count to 0 on the params passed in.
		params.set("snapshot-burst-num", "0");
	}
	
	@Override
	protected void _CloseRemoteShotOnly(){
		if (mAppData.GetDevice() != null)
		{
			// Removes the preview callback so no more frames reach the service.
			mAppData.GetDevice().setPreviewCallback(null);
		}
	}

	@Override
	public boolean OnBackPressed() {
		
		boolean result = false;
		
		// The base class gets first chance; the remote-specific handling below runs only when it
		// declines.
		if (super.OnBackPressed()) {
			result = true;
		} else {
			if(GetLayoutControlObject() == null){
				return true;
			}
			
			// Order while connected: tips open remove the tutorial; focusing passes to the layout
			// control; an open alert is dismissed; back-press blocked by the connect flow shows a
			// toast; the first press (count 0) shows a warning and counts 1; the next press
			// finishes.
			if (mRemoteData != null && mRemoteData.getBindedService()
					&& mRemoteData.getServerConnected() == true) {
				if(((RemoteLayoutControl) GetLayoutControlObject()).IsRemoteTipsVisible()){
					((RemoteLayoutControl) GetLayoutControlObject()).RemoveAllTutorial();
					result = true;
				}else{					
					if(mAppData.GetDeviceState() == AppData.FOCUSING){
						result = GetLayoutControlObject().OnBackPressed();
						return result;
					}

					if (mRotateAlertDialog != null && mRotateAlertDialog.isShowDialog()){
						mRotateAlertDialog.dismissDialog();
						iDialogMode = -1;
						result = true;
					} else if(mRemoteData!=null && mRemoteData.getBlockBackPressforRemocon()) {							
						Util.ShowCustomStringToast(mActivity,
								mActivity.getResources().getString(R.string.block_back_press), 2000);
						CameraLog.d("RemoteShot", "[Remote] cameraBackPressed() : First ");
						result = true;
					}else if (mRemoteData!=null &&  mRemoteData.getBackPressedCnt()< 1){
						// Example: count 0 becomes 1 with a 2500 ms toast, and message 110 is
						// posted after 2500 ms. A press while the count is still 1 reaches the
						// else branch and finishes the activity.
						int cnt = mRemoteData.getBackPressedCnt();
						cnt++;
						mRemoteData.setBackPressedCnt(cnt);
						Util.ShowCustomStringToast(mActivity,
								mActivity.getResources().getString(R.string.back_pressed), 2500);
						if(mRemoteCameraHandler!=null){
							mRemoteCameraHandler.sendEmptyMessageDelayed(110, 2500L);
						}
						CameraLog.d("RemoteShot", "[Remote] showNfcHelp() : Second :: "+cnt);
						result = true;

					} else {
						mRemoteData.setBackPressedCnt(0);
						_FinishCameraActivity();
					}
				}

			}else{
				// Not connected: only an open tutorial is handled. Otherwise false is returned so
				// the caller handles back.
				if(((RemoteLayoutControl) GetLayoutControlObject()).IsRemoteTipsVisible()){
					((RemoteLayoutControl) GetLayoutControlObject()).RemoveAllTutorial();
					result = true;
				}				
			}
		}
		return result;
	}

	@Override
	public void SetSingleTapUpListener(View view) {
		// The base listener is still installed; the view is kept as the target for remote
		// spot-focus taps.
		super.SetSingleTapUpListener(view);
		// kept for remote spot focus taps
		mTapView = view;
	}

	@Override
	public void OperCapture(int what, int para) {

		CameraLog.i(TAG, "[Remote] OperCapture :: what, count");

		// 1 requests audio focus and captures, creating the remote capture lazily so later
		// captures reuse it; 4 stops a capture if one exists; 5 triggers a long press on the
		// shutter. The para argument is not read.
		switch (what) {
			case 1:
				AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusOper();
				if(Util.checkNull(mCapture)){
					mCapture = new ImpleRemoteNormalCapture(mActivity, this, mAppData, what, mRemoteCameraHandler, mRemoteData);
					mCapture.setListener(this);
				}
				mCapture.onCapture();
			break;
			case 4:
				if(!Util.checkNull(mCapture)){
					mCapture.onStop();
				}
			break;
			case 5:
				if (GetLayoutControlObject() != null){
					AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusOper();
					((RemoteLayoutControl)GetLayoutControlObject()).OnShutterButtonLongPressed(true);
				}
			break;
			default:
				break;
		}
	}

	@Override
	public void OperFocus(int what) {

		CameraLog.d("Remote", "[Remote] OperFocus");

		// Every case needs an open device. 31 starts autofocus only from PREVIEW_ACTIVE and moves
		// to FOCUSING, so a second request during focus is ignored.
		if (mAppData.GetDevice() != null) {
			switch (what) {
				case 31:
					// try to do AF only if the framewok return callback
					if (mAppData.GetDeviceState() == AppData.PREVIEW_ACTIVE) {
						mAppData.GetDevice().autoFocus(mAutoFocusCallBack);
						mAppData.SetDeviceState(AppData.FOCUSING);
					}
				break;
				case 32:
					// The state returns to PREVIEW_ACTIVE before cancelling, so it is correct even
					// when cancelAutoFocus throws and the exception is only logged.
					mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
					try {
						mAppData.GetDevice().cancelAutoFocus();
					} catch(RuntimeException ex) {
						CameraLog.i("Remote", "[Remote] OperFocus cancelAutoFocus failed() , RuntimeException:"+ex);
					}
				break;
				case 33:
					// Face detection is started or stopped only for camera id 0, and this module
					// is the listener.
					if (GetCameraId() == 0) {
						mAppData.GetDevice().setFaceDetectionListener(this);
						mAppData.GetDevice().startFaceDetection();
					}
				break;
				case 34:
					if (GetCameraId() == 0) {
						mAppData.GetDevice().setFaceDetectionListener(null);
						mAppData.GetDevice().stopFaceDetection();
					}
				break;
			}
		}
	}

	@Override
	public void OnOrientationChanged(int degrees) {
		
		// Dialog rotation uses the wide snap bands of _SetOrientationIndicator; the remote uses
		// the narrower bands of _CheckOrientationForRemocon and is sent a change only when the
		// snapped value differs.
		super.OnOrientationChanged(degrees);
		_SetOrientationIndicator(degrees);
		_CheckOrientationForRemocon(degrees, true);		
	}

	@Override
	public void SetOperHandler(int what) {

		CameraLog.i(TAG, "[Remote] OperCapture :: what");

		switch (what) {
			// Message 11 while the transfer service runs outside shot mode: any open timer or
			// alert dialog is closed, the mode-2 warning is shown and 11 is stored for replay on
			// OK. With no service it clears the layout, hides the help and passes 11 to the base
			// handler.
			case 11:
				if(((Camera)mActivity).CheckServiceRunning("com.almero.app.vegacamera.remoteshot.wfd.RemoteTransferServiceWFD")){
					if(!GetShotMode()){
						if(mRotateTimerDialog != null && mRotateTimerDialog.IsShowing()){
							mRotateTimerDialog.dismissDialog();
						}
						if(mRotateAlertDialog != null && mRotateAlertDialog.isShowDialog()){
							iDialogMode = -1;
							mRotateAlertDialog.dismissDialog();					
						}
						iDialogMode = 2;				
						_ShowAlertDialog(2, mActivity.getString(R.string.remocon_warning_title), mActivity.getString(R.string.remocon_camcorder_warning_msg));
						iHandlerMessage = what;
					}
				}else{
					if(GetLayoutControlObject() != null){
						GetLayoutControlObject().ClearLayoutControl();
						HideNfcHelp();
						super.SetOperHandler(what);
					}
				}
			break;
			case 36:
				mAppData.GetDevice().stopSmoothZoom();
			break;
			case 38:
				// The four zoom codes each call _SetZoomControl with a first argument of 0 or 1
				// and a second of 3 or 6, then forward the resulting AppData zoom value to the
				// remote.
				_SetZoomControl(1, 6);
				_UpdateRemoteZoomVoiceControl(mAppData.getZoomValue());
			break;
			case 39:
				_SetZoomControl(0, 6);
				_UpdateRemoteZoomVoiceControl(mAppData.getZoomValue());
			break;
			case 49:
				_SetZoomControl(0, 3);
				_UpdateRemoteZoomVoiceControl(mAppData.getZoomValue());
			break;
			case 50:
				_SetZoomControl(1, 3);
				_UpdateRemoteZoomVoiceControl(mAppData.getZoomValue());
			break;
		}
	}

	private void _UpdateInitSwitchCameraValue(){
		if (mRemoteData != null) {
			// The new camera id is stored with zoom 0, then sent through _CameraIdChange, then
			// preferences are pushed.
			mRemoteData.setCameraId(GetCameraId());
			mRemoteData.setZoomValue(0);
			_CameraIdChange();
			_DoPreferenceUpdate();
		}
	}

	private void _CameraPreChangeId() {
		CameraLog.i("RemoteShot", "[Remote] cameraPreChangeId : " + GetCameraId());

		if(mServiceBinderWFD != null){
			CameraLog.i("RemoteShot", "[Remote] mServiceBinderWFD : " + mServiceBinderWFD 
					+ ", mServiceBinderWFD.GetRemoconPauseState() : " + mServiceBinderWFD.GetRemoconPauseState() 
					+ ", mServiceHandler : " + mServiceHandler);
		}

		// Only an active, unpaused session is notified. A pending image save cannot survive the
		// switch, so its dialog is closed with a failure toast before message 100 goes out.
		if (mServiceBinderWFD != null && mServiceBinderWFD.GetRemoconPauseState() == false) {
			if (mRotateImageSaveDialog.isShowing()) {
				Util.ShowCustomStringToast(mActivity,
						mActivity.getResources().getString(R.string.remocon_image_fail), Toast.LENGTH_SHORT);
				mRotateImageSaveDialog.dismissDialog();
			}
			if (mServiceHandler != null) {
				mServiceHandler.sendEmptyMessage(100);
			}
		}
	}
	
	private void _CommandStartPreview(){
		CameraLog.i("RemoteShot", "[Remote] _CommandStartPreview()");
		// With the state flag false, _SetPreviewData sends null frames until the service sets the
		// flag again.
		if (mServiceBinderWFD != null) {
			CameraLog.i("RemoteShot", "[Remote] setCameraStateUpdated : false");
			mServiceBinderWFD.setCameraStateUpdated(false);
		}
	}

	/** Remocon NFC Event **/
	private void _ShowNfcHelp() {

		CameraLog.d("RemoteShot", "[Remote] showNfcHelp() : mIsNfcEnable = "
				+ bIsNfcEnable + " mIsWiFiEnable = " + bIsWiFiEnable
				+ ", SDKVersion : " + iSDKVersion );

		// Re-arms the one-time connection-success toast for the next connection.
		bInitialOneTime = true;

		if (mRemoteData != null) {
			iNfcConfirm = NFC_CONFIRM_HELP;

			// While a service session is started, the help stays hidden and nothing else runs
			// here.
			if (mRemoteData.getServiceStarted() == true) {
				CameraLog.d("RemoteShot", "[Remote] showNfcHelp() : return ");
				return;
			}

			if (GetLayoutControlObject() != null) {
				// From SDK 16 up the help shows whenever NFC is enabled. Below 16 it also needs
				// bIsWiFiEnable to be false.
				if (iSDKVersion >= 16)
				{
					if (bIsNfcEnable == true) {
						((RemoteLayoutControl) GetLayoutControlObject())
								.onRemoteServiceConnectedState(true);

					}
				} else {
					if (bIsNfcEnable == true && bIsWiFiEnable == false) {
						((RemoteLayoutControl) GetLayoutControlObject())
								.onRemoteServiceConnectedState(true);
					}
				}
			}
		}
	}

	public void SetIsNFCEnable(boolean action) {
		CameraLog.e("RemoteShot", "[Remote] setIsNFCEnable() : set = " + action);
		bIsNfcEnable = action;
	}

	private void _ShowNfcConfirm() {
		// Sets iDialogMode to 0 so the OK button turns NFC on through mAlertDialogListener.
		CameraLog.d("RemoteShot", "[Remote] showNfcConfirm()");
		iNfcConfirm = NFC_CONFIRM_DIALOG;
		iDialogMode = 0;
		_ShowAlertDialog(0, mActivity.getString(R.string.nfc_dialog_alert_title),
				mActivity.getString(R.string.nfc_alert_dialog_message));

	}
	
	private void _ShowAlertDialog(int type ,String title, String msg) {

		CameraLog.d("RemoteShot", "[Remote] showAlertDialog()");
		// One alert dialog is reused for all modes; the listener is set again each time because
		// _Release clears it. Types 0 and 1 show only OK; type 2 and any other type show OK and
		// Cancel.
		if(mRotateAlertDialog == null){
			mRotateAlertDialog = new RotateAlertDialog(mActivity, 1);
		}
		mRotateAlertDialog.SetListener(mAlertDialogListener);		
		mRotateAlertDialog.setTitle(title);
		mRotateAlertDialog.setCheckBoxText(null);
		mRotateAlertDialog.setMessage(msg);
		if (type == 0 || type == 1) {
			mRotateAlertDialog.setButtonText(mActivity.getString(R.string.review_ok), null);
		}else if(type == 2){
			mRotateAlertDialog.setButtonText(mActivity.getString(R.string.review_ok), mActivity.getString(R.string.review_cancel));
		} else {
			mRotateAlertDialog.setButtonText(mActivity.getString(R.string.review_ok), mActivity.getString(R.string.review_cancel));
		}
		mRotateAlertDialog.showDialog();
	
	}

	@Override
	public void OnNfcEnablerMessage(String str) {

		CameraLog.e("RemoteShot", "[Remote] nfcEnablerMessage() : action = "
				+ str + " !!!!!!!!!!!!!!!!!!!!");

		// "nfc_on" does nothing. "NFC_enable" records NFC as on and tries to show the help.
		// "NFC_disable" only records NFC as off. "NFC_dialog" asks the user to enable NFC.
		if (str.equals("nfc_on") == true) {

		} else if (str.equals("NFC_enable") == true) {
			SetIsNFCEnable(true);
			_ShowNfcHelp();
		} else if (str.equals("NFC_disable") == true) {
			SetIsNFCEnable(false);
		} else if (str.equals("NFC_dialog") == true) {
			_ShowNfcConfirm();
		}
	}

	@Override
	public void OnReadNdefMessages(NdefMessage[] msg) {

		CameraLog.d("RemoteShot", "[Remote] OnReadNdefMessages()");

		// Logs the first message's raw bytes as a string and keeps the whole array in
		// mNdefMessages.
		byte[] payload = msg[0].toByteArray();
		CameraLog.d("RemoteShot", "[Remote] OnReadNdefMessages : "
				+ new String(payload));

		mNdefMessages = msg;
	}

	@Override
	public void OnReadNdefEmptyMessage() {
		CameraLog.d("RemoteShot", "[Remote] OnReadNdefEmptyMessage()");
	}

	@Override
	public void OnReadNonNdefMessage() {
		CameraLog.d("RemoteShot", "[Remote] OnReadNonNdefMessage()");
	}

	@Override
	public void OnNfcIntentDetected(Intent intent, String action) {
		CameraLog.d("RemoteShot", "[Remote] nfcIntentDetected() : intent = "
				+ intent + " action = " + action);	
	}

	private void _CheckInitServiceTerminated(){
		CameraLog.v("RemoteShot", "[Remote] _CheckInitServiceTerminated() ");
		// Checks by class name whether the init service is alive and stops it through an explicit
		// intent.
		if(((Camera)mActivity).CheckServiceRunning("com.almero.app.vegacamera.remoteshot.RemoteInitService")){
			CameraLog.w("RemoteShot", "[Remote] [CHECK_WFD] checkInitServiceTerminated() : stop InitService");
			Intent tIntent = new Intent(mActivity, RemoteInitService.class);
			mActivity.stopService(tIntent);
		}
	}

	private void _InitNFCDialogShow(){
		CameraLog.d("RemoteShot", "[Remote] _InitNFCDialogShow() ");
		// When the original init number is 0, the dialog preference is copied into RemoteData only
		// if the current number is still 0. When it is 1, the preference is forced to 1 if needed
		// and the number set to 1. Other original values change nothing.
		if (mRemoteData.getmPrefInitOriginalNum() == 0) {
			if (mRemoteData.getPrefInitNum() == 0) {
				int nfcDialog_init = CameraSettings.GetPreference(mAppData.GetComboPref(),
						"Pref_init_nfc_dialog", 0);
				if(mRemoteData != null){
					mRemoteData.setPrefInitNum(nfcDialog_init);
				}
			}
		} else if (mRemoteData.getmPrefInitOriginalNum() == 1
				&& CameraSettings.GetPreference(mAppData.GetComboPref(),"Pref_init_nfc_dialog", 0) == 0) {
			CameraSettings.SetPreference(mAppData.GetComboPref(),
					"Pref_init_nfc_dialog", 1);
			if(mRemoteData != null){
				mRemoteData.setPrefInitNum(1);
			}
		} else if (mRemoteData
				.getmPrefInitOriginalNum() == 1
				&& CameraSettings.GetPreference(
						mAppData.GetComboPref(),
						"Pref_init_nfc_dialog", 0) == 1) {
			if(mRemoteData != null){
				mRemoteData.setPrefInitNum(1);
			}
		}				
	}
	
	private void _InitNFCBeamInterface(){
		CameraLog.d("RemoteShot", "[Remote] _InitNFCBeamInterface()");
		
		// Resets the confirm state, then creates the beam interface and the enabler only if they
		// are missing, so repeated resumes reuse live objects. InitNfcStateChanged lets the
		// enabler report the current NFC state through OnNfcEnablerMessage.
		iNfcConfirm = NFC_CONFIRM_NONE;

		if (mNFCBeamShare == null) {
			mNFCBeamShare = new NFCBeamInterface(mActivity, true,
					mRemoteCameraHandler, iSDKVersion);
		}
		if (mNfcSwitch == null) {
			mNfcSwitch = new NfcEnabler(mActivity);
			mNfcSwitch.SetListener(this);
			mNfcSwitch.InitNfcStateChanged();
		}
	}
	
	private void _RegisterRemoteToast(){
		CameraLog.d("RemoteShot", "[Remote] _RegisterRemoteToast()");
		
		IntentFilter intentFilter = new IntentFilter("Remote_Toast_Broadcast");
		// Registers the receiver for the toast action and sets the flag that allows unregistering.
		mActivity.registerReceiver(mRemoteToastReceiver, intentFilter);
		bRegisteredReceiverToast = true;
	}
	
	private void _UnRegisterRemoteToast(){
		if ( mRemoteToastReceiver != null && bRegisteredReceiverToast) {
			CameraLog.d("RemoteShot", "[Remote] _UnRegisterRemoteToast()");
			// An IllegalArgumentException from unregisterReceiver is handled by running
			// OnErrorSocketException. The flag is cleared in both cases.
			try {
				mActivity.unregisterReceiver(mRemoteToastReceiver);
			} catch(IllegalArgumentException ex) {
				OnErrorSocketException();
			}
			bRegisteredReceiverToast = false;
		}
	}

	private boolean _DialogAllState() {
		// True when the image-save or timer dialog is on screen. Key events, the waiting dialog
		// and the socket-error path all check this.
		boolean result = false;

		if(mRotateImageSaveDialog!=null && mRotateImageSaveDialog.isShowing())
		{
			result = true;
		}
		
		if (mRotateTimerDialog != null && mRotateTimerDialog.IsShowing())
		{
			result = true;			
		}
		return result;	
	}
	
	private void _ReleaseBindReg(){
		CameraLog.v("RemoteShot", "[Remote] _ReleaseBindReg()");
		if (mRemoteData != null) {			
			// Unbinds only when RemoteData records a binding, then clears the bound and started
			// flags. The connected flag is cleared in every case.
			if (mRemoteData.getBindedService() == true) {
				mActivity.unbindService(mConnection);
				mRemoteData.setBindedService(false);
				mRemoteData.setServiceStarted(false);
			}			
			mRemoteData.setServerConnected(false);				
		}			
	}
	
	private void _DoFinish() {
		CameraLog.i("RemoteShot", "[Remote] _DoFinish()");
		
		// Marks the camera state stale first so no preview data goes out while the session is
		// being torn down.
		if (mServiceBinderWFD != null) {
		 	mServiceBinderWFD.setCameraStateUpdated(false);
		}
		
		if (mRotateTimerDialog != null) {
			mRotateTimerDialog.dismissDialog();
			mRotateTimerDialog.clear();
		}
		
		// The alert dialog is dismissed and dropped here, so a later _Release finds it null and
		// skips it.
		if (mRotateAlertDialog != null) {
			mRotateAlertDialog.dismissDialog();
			mRotateAlertDialog = null;
		}
		
		// Order: close the service, release NFC beam and enabler, unbind, then reset the shared
		// flags. The singleton keeps its reset flags, and only this module's reference is dropped.
		_CloseRemoconService();
		_CloseNFCBeamInterface();
		
		_ReleaseBindReg();
		
		if (mRemoteData != null) {
			mRemoteData.setServiceStarted(false);
			mRemoteData.setBackPressedCnt(0);
			mRemoteData.setIntentProcessed(false);
		}
		mRemoteData = null;
	}

	
	public void CommandStopPreview() {
		CameraLog.i("RemoteShot", "[Remote] doCommandStopPreview()");
		// Needs both the handler and the binder. The service is told its camera state is stale
		// before the stop command goes out.
		if (mServiceHandler != null) {
			if(mServiceBinderWFD != null){
				mServiceBinderWFD.SetCameraStateUpdated2(false);
				mServiceBinderWFD.OnCommandStopPreview();
			}
		}
	}

	public void OnFinishService() {
		CameraLog.i("RemoteShot", "[Remote] OnFinishService()");
		// Closes the service, releases NFC and unbinds, then recreates the NFC beam and help so
		// the screen returns to waiting for an NFC connection.
		_CloseRemoconService();
		_CloseNFCBeamInterface();
		_ReleaseBindReg();
				
		_InitNFCBeamInterface();	 
		_ShowNfcHelp();

		// Re-enables the menu switch button that onServiceConnected disabled.
		if ( GetLayoutControlObject() != null ){
			((RemoteLayoutControl)GetLayoutControlObject()).MenuContainerEnableMenuSwitchButton();
		}
	}

	public void OnFinishServiceReady() {
		CameraLog.i("RemoteShot", "[Remote] doFinishServiceReady()");

		// Stops the service's handler, blocks its preference handling and drops the cached handler
		// before the shared teardown, so no message is posted during it.
		if(mRemoteData!=null && mServiceBinderWFD != null ){
			
			mServiceBinderWFD.SetServiceHandlerStop(true); 
			mServiceBinderWFD.SetBlockPreference(true);
			mServiceHandler = null;

			// Back-press is unblocked so the user can leave once the session is gone.
			mRemoteData.setBlockBackPressforRemocon(false);
		}
		
		OnFinishService();				
	}
	
	@Override
	protected void _KeepIdleTimerOnAwhile() {
		// do nothing
	}
	
	private void _CloseRemoconService() {
		CameraLog.e("RemoteShot", "[Remote] closeRemoconService()");
		// Tells the service to exit, drops both references and clears remote-ready, so every later
		// update fails its guard.
		if (mServiceBinderWFD != null) {			 
			 mServiceBinderWFD.OnExitRemoteService(); 			
			 mServiceBinderWFD = null;
			 mServiceHandler = null;
			if(mRemoteData != null){
				 mRemoteData.setRemoconReady(false);
			}
		}
				
		// NFC foreground dispatch is turned off only while mRemoteData is still present.
		if (mNfcDetector != null && mRemoteData != null) {
			mNfcDetector.OnDisableForeground();
		}
	}
	
	private void _CloseNFCBeamInterface(){
		// Releases and nulls the NFC beam and the enabler, closes an open NFC confirm and the
		// help, and resets the confirm state to NONE.
		if (mNFCBeamShare != null) {
			mNFCBeamShare.OnReleaseNfcBeamInterface();
			mNFCBeamShare = null;
		}
		if (mNfcSwitch != null) {
			mNfcSwitch.OnReleaseNfcEnabler();
			mNfcSwitch = null;
		}
				
		_HideNfcConfirm();
		HideNfcHelp();
		iNfcConfirm = NFC_CONFIRM_NONE;
	}
		
	private void _HideNfcConfirm() {
		CameraLog.d("RemoteShot", "[Remote] hideNfcConfirm()");
		// Closes the alert only when it is the NFC confirm (mode 0), leaving a reconnect or
		// warning alert open.
		if (mRotateAlertDialog != null && iDialogMode == 0 && mRotateAlertDialog.isShowDialog()) {
			iDialogMode = -1;
			mRotateAlertDialog.dismissDialog();			
		}		
	}
	
	public void HideNfcHelp() {
 		CameraLog.d("RemoteShot", "[Remote] hideNfcHelp()");

		// Hides the connection help by passing false to the layout control.
		if (GetLayoutControlObject() != null) {
			((RemoteLayoutControl) GetLayoutControlObject())
					.onRemoteServiceConnectedState(false);
		}
	}
	
	private void _RemoveAllMessage(){
		CameraLog.e("RemoteShot", "[Remote] removeAllMessage()");
		/* clear all msgs */
		if (mRemoteCameraHandler != null) {
			mRemoteCameraHandler.removeMessages(94);
			mRemoteCameraHandler.removeMessages(82);
			mRemoteCameraHandler.removeMessages(83);
			mRemoteCameraHandler.removeMessages(85);
			mRemoteCameraHandler.removeMessages(87);
			mRemoteCameraHandler.removeMessages(76);
			mRemoteCameraHandler.removeMessages(75);
		}
		
		if (mServiceHandler != null) {
			mServiceHandler.removeMessages(98);
			mServiceHandler.removeMessages(94);
			mServiceHandler.removeMessages(82);
			mServiceHandler.removeMessages(83);
			mServiceHandler.removeMessages(85);
			mServiceHandler.removeMessages(87);
			mServiceHandler.removeMessages(76);
			mServiceHandler.removeMessages(75);
		}
	}

	private void _FinishCameraActivity(){
		CameraLog.d("RemoteShot", "[Remote] finishCameraActivity()");

		// Blocks preference handling in the service before teardown.
		if (mServiceBinderWFD != null) {
			mServiceBinderWFD.SetBlockPreference(true);
		}

		// Setting connected to false before calling OnBackPressed again makes that call take the
		// not-connected branch instead of finishing a second time. _DoFinish then tears everything
		// down.
		if (mRemoteData!=null) {
			mRemoteData.setServerConnected(false);
			mRemoteData.setBackPressedCnt(1);
			mRemoteData.setBlockBackPressforRemocon(false);

			OnBackPressed();
		}
		_DoFinish();
	}

	public void OnStopInitService() {
		CameraLog.d("RemoteShot", "[Remote] [CHECK_WFD] stopInitService()");
		// Stops RemoteInitService with an explicit intent whether or not it is running.
		Intent tIntent = new Intent(
				mActivity, RemoteInitService.class);
		mActivity.stopService(tIntent);		
	}

	@Override
	public void ConnectionResult(String action) {
		CameraLog.d("RemoteShot", "[Remote] connectionResult() : result = " + action);

		if(mRemoteData != null){
			// Success unblocks back-press and closes the waiting dialog. The success toast shows
			// only when no reconnect notice is open and only once per help cycle.
			if(action.equals("connection_success") == true){
				CameraLog.e("RemoteShot", "[Remote] connectionResult() : CONNECTION_SUCCESS ~~~~~~~~~~~~~~~~~~~~~ ");
				mRemoteData.setBlockBackPressforRemocon(false);
				mRotateTimerDialog.dismissDialog();
				if ((iDialogMode != 1 || mRotateAlertDialog == null || mRotateAlertDialog.isShowDialog() == false) && bInitialOneTime) {
					Util.ShowCustomStringToast(mActivity,
							mActivity.getResources().getString(R.string.connection_success), Toast.LENGTH_SHORT);
					bInitialOneTime = false;
				}
			}
			// Failure unblocks back-press, closes the waiting dialog, shows a failure toast and
			// tears the session down through OnFinishServiceReady.
			if (action.equals("connection_fail") == true) {
				CameraLog.e("RemoteShot", "[Remote] connectionResult() : CONNECTION_FAIL ~~~~~~~~~~~~~~~~~~~~~ ");
				mRemoteData.setBlockBackPressforRemocon(false);
				mRotateTimerDialog.dismissDialog();
				Util.ShowCustomStringToast(mActivity, mActivity.getResources().getString(R.string.connection_fail), Toast.LENGTH_SHORT);
				OnFinishServiceReady();
			}
		}
	}

	private void _SetPreviewData(byte[] data){
		// While the camera state is stale, the service gets null in place of frame bytes, so it
		// receives nothing from a preview that is still changing.
		if(mServiceBinderWFD != null ) {
			if(mServiceBinderWFD.GetCameraStateUpdated()){
				mServiceBinderWFD.setPreviewData(data);
			}else{
				mServiceBinderWFD.setPreviewData(null);
			}				
		}
	}
	
	private void _WifiStateEnd() {
		// Ends Wi-Fi state tracking if the tracker still exists.
		if (mWifiState != null){
			mWifiState.OnWifiStateEnd_New();
		}
	}

	private void _Release(){				
		CameraLog.i("RemoteShot", "[Remote] [CHECK_WFD] release()" );
		
		// Each object is released through its own method and then nulled. The alert dialog only
		// loses its listener, since _DoFinish has already dismissed it.
		if (mNfcDetector != null) {
			CameraLog.i("RemoteShot", "[Remote] release() : mNfcDetector ");
			mNfcDetector.OnRelease();
			mNfcDetector = null;
		}
		if (mNfcReader != null) {
			CameraLog.i("RemoteShot", "[Remote] release() : mNfcReader ");
			mNfcReader.OnNdefReaderRelease();
			mNfcReader = null;
		}
		if (mWifiState != null) {
			CameraLog.i("RemoteShot", "[Remote] release() : mWifiState ");
			mWifiState.OnRelease();
			mWifiState = null;
		}
		if (mRotateTimerDialog!=null) {
			CameraLog.i("RemoteShot", "[Remote] release() : mRotateTimerDialog ");
			mRotateTimerDialog.OnRelease();
			mRotateTimerDialog = null;
		}
		if (mRotateAlertDialog!=null) {
			CameraLog.i("RemoteShot", "[Remote] release() : mWarningRotateDialog ");
			mRotateAlertDialog.SetListener(null);
			mRotateAlertDialog = null;
		}
		
	}

	public void CommandCameraInfoUpdate() {

		// Sends the remote a full snapshot of camera and layout state as message 77. The
		// picture-size and flash arrays are regenerated just before they are put in the map,
		// because those helpers refill the fields.
		if (mRemoteData != null && mAppData != null) {
			int original_width = mAppData.GetParam().getPreviewSize().width;
			int original_height = mAppData.GetParam().getPreviewSize().height;
			int surfaceViewLocation[] = new int[2];
			int size_width = mAppData.GetParam().getPictureSize().width;
			int size_height = mAppData.GetParam().getPictureSize().height;
			// Example: a 1920 by 1080 picture size gives "1920x1080".
			String photo_size = size_width + "x" + size_height;
			String flash_mode = mAppData
					.GetComboPref()
					.getString("pref_flash_mode_camera",
							mActivity.getString(R.string.pref_flash_mode_camera_default));

			// Both the original and the changed flash mode are reset to the current preference
			// value, so the remote starts from the same flash as the phone.
			mRemoteData.setOriginalFlashMode(flash_mode);// Photo Flash parameter init
			mRemoteData.setChangedFlashMode(flash_mode);// Photo Flash parameter init

			CameraLog.i("RemoteShot", "[Remote] RemoconHandler :: "
					+ "COMMAND_CAMERA_INFO_UPDATE : mOrientation : "
					+ iOrientation + ", preOrientation : "
					+ mRemoteData.getPreRemoconOrientation());			
			_GeneratePictureSize();
			mCameraHashData = new HashMap<String, Object>();
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_SURFACEVIEW_LOCATION,surfaceViewLocation);
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_SURFACEVIEW_HEIGHT,mPreviewFrameLayout.getHeight());
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_SURFACEVIEW_WIDTH,mPreviewFrameLayout.getWidth());
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_SURFACEVIEW_LEFT,surfaceViewLocation[0]);
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_SURFACEVIEW_RIGHT,surfaceViewLocation[0] + mPreviewFrameLayout.getRight());
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_SURFACEVIEW_TOP,surfaceViewLocation[1]);
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_SURFACEVIEW_BOTTOM,surfaceViewLocation[1] + mPreviewFrameLayout.getBottom());
			// The shutter area is the remote shutter button's width, and the zoom-bar area is the
			// zoom bar's top edge.
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_SHUTTER_AREA,mActivity.findViewById(R.id.remote_shutter_button).getWidth());
			CameraLog.i("RemoteShot", "[Remote] RemoconHandler :: "
					+ "KEY_CAMERA_SHUTTER_AREA : getLeft :: "
					+ mActivity.findViewById(R.id.remote_shutter_button).getLeft());

			mCameraHashData.put(RemoteConstants.KEY_CAMERA_ZOOMCTRLBAR_AREA, 
				mActivity.findViewById(R.id.zoom_control_bars).getTop());

			mCameraHashData.put(RemoteConstants.KEY_CAMERA_PREVIEW_WIDTH,original_width);
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_PREVIEW_HEIGHT,original_height);
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_DISPLAY_WIDTH,Util.GetDeviceWidth(mActivity));
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_DISPLAY_HEIGHT,Util.GetDeviceHeight(mActivity));
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_RESOLUTION_SIZE,aResolutionSize);
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_RESOLUTION_INFO,aResolutionInfo);	
			_GenerateFlashValues();
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_FLASH_SIZE,aFlashMode);
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_FLASH_INFO,aFlashInfo);
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_PICTURE_SIZE,photo_size);
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_FLASH_MODE,flash_mode);
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_ID,_GetPreferredCameraId(mAppData.GetComboPref()));
			mCameraHashData.put(RemoteConstants.KEY_ZOOM_VALUE,mAppData.GetParam().getZoom());
			mCameraHashData.put(RemoteConstants.KEY_ZOOM_MAX_VALUE,mAppData.GetParam().getMaxZoom());
			
			// Without a service handler the map is built but not sent, and only a failure is
			// logged.
			if (mServiceHandler != null) {
				CameraLog.i("RemoteShot", "[Remote] RemoconHandler :: CAMERA_INFO_SEND");
				mServiceHandler.obtainMessage(77, mCameraHashData).sendToTarget();

			} else {
				CameraLog.i("RemoteShot", "[Remote] RemoconHandler :: CAMERA_INFO_FAIL");
			}
		}
	}

	private void _GeneratePictureSize() {
		// Keeps only the supported sizes that also appear in the resource entry values, in the
		// device's order, with the matching label at the same index. Example: supported 1920x1080
		// and 800x600 with only 1920x1080 in resources gives one entry. The scan breaks on the
		// first match, so each size adds at most one entry.
		Vector<String> vSizeArray = new Vector<String>();
		Vector<String> vInfoArray = new Vector<String>();
		List<android.hardware.Camera.Size> supported = mAppData.GetParam().getSupportedPictureSizes();

		String rSizeArray[] = mActivity.getResources().getStringArray(R.array.setting_picture_size_entryvalues);
		String rInfoArray[] = mActivity.getResources().getStringArray(R.array.setting_picture_size_entries);
		CameraLog.d("RemoteShot", "[Remote] supported.size() :: " + supported.size() +
			", rSizeArray.length :: " + rSizeArray.length
			+ ", rInfoArray.length :: " + rInfoArray.length);

		for (int i = 0; i < supported.size(); i++) {
			String msg = null;
			android.hardware.Camera.Size size = supported.get(i);
			msg = size.width + "x" + size.height;
			for (int count = 0; count < rSizeArray.length; count++) {
				if (msg.equals(rSizeArray[count])) {
					vSizeArray.add(rSizeArray[count]);
					vInfoArray.add(rInfoArray[count]);
					break;
				}
			}
		}
		
		aResolutionSize = new String[vSizeArray.size()];
		aResolutionSize = vSizeArray.toArray(aResolutionSize);
		aResolutionInfo = new String[vInfoArray.size()];
		aResolutionInfo = vInfoArray.toArray(aResolutionInfo);

		vSizeArray.clear();
		vInfoArray.clear();

	}

	private void _GenerateFlashValues() {
		// With no parameters the arrays keep their previous values. If the device reports no flash
		// list, the full resource arrays are used unfiltered.
		if ( mAppData.GetParam() != null ){
			Vector<String> vOptionArray = new Vector<String>();
			Vector<String> vInfoArray = new Vector<String>();
			List<String> supportedFlash = mAppData.GetParam().getSupportedFlashModes();
			String rFlashArray[] = mActivity.getResources().getStringArray(R.array.flash_mode_camera_entries);
			String rInfoArray[] = mActivity.getResources().getStringArray(R.array.flash_mode_camera_entryvalues);
			if (supportedFlash == null) {
				aFlashMode = rFlashArray;
				aFlashInfo = rInfoArray;
			} else {

				for (int i = 0; i < supportedFlash.size(); i++) {
					String msg = null;

					msg = supportedFlash.get(i);
					// Matches device modes against the entry values and keeps the matching display
					// entry at the same index, in the device's order. Modes not in resources are
					// dropped.
					for (int count = 0; count < rInfoArray.length; count++) {
						if (msg.equals(rInfoArray[count])) {
							vOptionArray.add(rFlashArray[count]);
							vInfoArray.add(rInfoArray[count]);
							break;
						}
					}
				}

				aFlashMode = new String[vOptionArray.size()];
				aFlashMode = vOptionArray.toArray(aFlashMode);

				aFlashInfo = new String[vInfoArray.size()];
				aFlashInfo = vInfoArray.toArray(aFlashInfo);

				for (int i = 0; i < aFlashInfo.length; i++) {
					CameraLog.d("RemoteShot", "aFlashInfo :: " + aFlashInfo[i]);
				}

				vOptionArray.clear();
				vInfoArray.clear();

			}
		}
	}

	private void _SetOrientationIndicator(int degree){
		// Snaps to the nearest right angle within wide bands. Example: 95 becomes 90, and the
		// dialogs are rotated to 180 (the value plus 90). A reading such as 45 or 300 matches no
		// band, is not one of the four angles, and leaves the dialogs as they were.
		if (degree >= 250 && degree <= 290) {
			degree = ORIENTATION_270;
		} else if (degree >= 340) {
			degree = ORIENTATION_0;
		} else if (degree <= 30) {
			degree = ORIENTATION_0;
		} else if (degree >= 70 && degree <= 110) {
			degree = ORIENTATION_90;
		} else if (degree >= 160 && degree <= 200) {
			degree = ORIENTATION_180;
		}
		if (degree == ORIENTATION_90 || degree == ORIENTATION_0
				|| degree == ORIENTATION_180 || degree == ORIENTATION_270) {
			
			if(mRotateTimerDialog != null){
				mRotateTimerDialog.setOrientation(degree+90);
			}
			if(mRotateImageSaveDialog != null){
				mRotateImageSaveDialog.setOrientation(degree+90);
			}
			if(mRotateAlertDialog != null){
				mRotateAlertDialog.setOrientation(degree+90);
			}
		}
	}

	private void _CheckOrientationForRemocon(int degrees, boolean cameraOrientationChange){
		
		// Bands here are only plus or minus 10 degrees, so readings between bands leave
		// iOrientation unchanged. The initial -1 of iOriginalDegree matches nothing.
		iTempOrientation = NONE;
		
		if (mRemoteData != null) {
			// Around 90 and 270 the result is the same for both cameras. Around 180 and 0, camera
			// id 0 and the front camera map in opposite directions: rear 175 gives 0 and front 175
			// gives 180.
			if (degrees >= 80 && degrees <= 100) {
				if (ORIENTATION_90 != mRemoteData.getPreRemoconOrientation()) {
					iOriginalDegree = degrees;
					iOrientation = ORIENTATION_90;
					// A change is sent only when the snapped value differs from the last one
					// stored in RemoteData. The replay from _CameraKeyValueUpdate passes false and
					// only refreshes the fields.
					if(cameraOrientationChange){
						_CameraOrientationChange();	
					}					
					mRemoteData.setOriginalOrientation(iOriginalDegree);
					mRemoteData.setPreRemoconOrientation(ORIENTATION_90);
				} else {
					iOrientation = ORIENTATION_90;
				}
			} else if (degrees >= 170 && degrees <= 190) {
				if (GetCameraId() == 0) {
					if (ORIENTATION_0 != mRemoteData.getPreRemoconOrientation()) {
						iOriginalDegree = degrees;
						iOrientation = ORIENTATION_0;
						
						if(cameraOrientationChange){
							_CameraOrientationChange();	
						}
						
						mRemoteData.setOriginalOrientation(iOriginalDegree);
						mRemoteData.setPreRemoconOrientation(ORIENTATION_0);
					} else {
						iOrientation = ORIENTATION_0;
					}					
				} else {// FRONT
					if (ORIENTATION_180 != mRemoteData
							.getPreRemoconOrientation()) {
						iOriginalDegree = degrees;
						iOrientation = ORIENTATION_180;
						
						if(cameraOrientationChange){
							_CameraOrientationChange();
						}
						
						mRemoteData.setOriginalOrientation(iOriginalDegree);
						mRemoteData
								.setPreRemoconOrientation(ORIENTATION_180);
					} else {
						iOrientation = ORIENTATION_180;
					}
				}
			} else if (degrees >= 260 && degrees <= 280) {
				if (ORIENTATION_270 != mRemoteData.getPreRemoconOrientation()) {
					iOriginalDegree = degrees;
					iOrientation = ORIENTATION_270;
					
					if(cameraOrientationChange){
						_CameraOrientationChange();
					}
					
					mRemoteData.setOriginalOrientation(iOriginalDegree);
					mRemoteData.setPreRemoconOrientation(ORIENTATION_270);
				} else {
					iOrientation = ORIENTATION_270;
				}				
			} else if ((degrees >= 350 && degrees <= 359) || (degrees >= 0 && degrees <= 10)) {
				if (GetCameraId() == 0) {
					if (ORIENTATION_180 != mRemoteData
							.getPreRemoconOrientation()) {
						iOriginalDegree = degrees;
						iOrientation = ORIENTATION_180;
						
						if(cameraOrientationChange){
							_CameraOrientationChange();
						}
						
						mRemoteData.setOriginalOrientation(iOriginalDegree);
						mRemoteData
								.setPreRemoconOrientation(ORIENTATION_180);
					} else {
						iOrientation = ORIENTATION_180;
					}
				} else {// FRONT
					if (ORIENTATION_0 != mRemoteData
							.getPreRemoconOrientation()) {
						iOriginalDegree = degrees;
						iOrientation = ORIENTATION_0;
						
						if(cameraOrientationChange){
							_CameraOrientationChange();
						}
						
						mRemoteData.setOriginalOrientation(iOriginalDegree);
						mRemoteData.setPreRemoconOrientation(ORIENTATION_0);
					} else {
						iOrientation = ORIENTATION_0;
					}
				}

			}
			iTempOrientation = iOrientation;
		}
	}
	
	private void _CameraOrientationChange() {
		
		// Posts the current snapped orientation as message 83, only to a ready, unpaused session.
		if (mServiceBinderWFD != null && mRemoteData.getRemoconReady()
				&& mServiceBinderWFD.GetRemoconPauseState() == false) {
			iTempOrientation = iOrientation;
			CameraLog.i("RemoteShot", "tempOrientation = " + iTempOrientation);
			mCameraHashData = new HashMap<String, Object>();
			mCameraHashData
					.put(RemoteConstants.KEY_CAMERA_CHANGED_ORIENTATION_DEGREE,
							iOrientation);
			CameraLog.i(
					"RemoteShot",
					"[Remote] RemoconHandler :: "
							+ "COMMAND_CAMERA_ORIENTATION_CHANGE : degree : "
							+ iOrientation);
			if (mServiceHandler != null) {
				mServiceHandler
						.obtainMessage(
								83,
								mCameraHashData).sendToTarget();
			}
		}
		
	}

	public void OnCameraInfoUpdateComplete(){
		// Marks the session ready, then sends the current orientation right away, since the change
		// check would skip it if the phone had not moved.
		if (mServiceBinderWFD != null 
				&& mServiceBinderWFD.GetRemoconPauseState() == false && mRemoteData != null) {
			mRemoteData.setRemoconReady(true);			
			_CameraOrientationChange();
		}
	}

	public void OnCameraKeyValueUpdate() {
		CameraLog.i("RemoteShot", "[Remote] doCameraKeyValueUpdate");

		// Builds the key-value map and posts it as message 102 only when the service handler
		// exists.
		if (mServiceHandler != null) {
			HashMap<String, Object> cameraHashData = _CameraKeyValueUpdate();
			mServiceHandler.obtainMessage(
					102, cameraHashData)
					.sendToTarget();

		}
	}
	
	private HashMap<String, Object> _CameraKeyValueUpdate() {

		CameraLog.i("RemoteShot", "[Remote] cameraKeyValueUpdate :: cameraId :: "
				+ GetCameraId());

		// Replays the last raw degree through the orientation check without sending, so
		// iOrientation matches the current camera id after a switch.
		_CheckOrientationForRemocon(iOriginalDegree, false);

		String picture_size = mAppData.GetComboPref().getString(
				"pref_setting_picture_size", null);
		_GeneratePictureSize();

		mCameraHashData = new HashMap<String, Object>();
		mCameraHashData.put(RemoteConstants.KEY_CAMERA_ID,GetCameraId());
		mCameraHashData.put(RemoteConstants.KEY_CAMERA_PICTURE_SIZE,picture_size);
		mCameraHashData.put(RemoteConstants.KEY_CAMERA_RESOLUTION_SIZE, aResolutionSize);
		mCameraHashData.put(RemoteConstants.KEY_CAMERA_RESOLUTION_INFO, aResolutionInfo);
		mCameraHashData.put(RemoteConstants.KEY_CAMERA_CHANGED_ORIENTATION_DEGREE,iOrientation);

		mCameraHashData.put(RemoteConstants.KEY_ZOOM_VALUE,mRemoteData.getZoomValue());
		
		// Only camera id 0 reports a flash mode; other cameras send null for it.
		if (GetCameraId() == 0) {
			String flashValue = mRemoteData.getOriginalFlashMode();
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_CHANGED_FLASH_MODE,flashValue);
		} else {
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_CHANGED_FLASH_MODE,null);
		}

		return mCameraHashData;
	}
	
	public void OnCommandSnapshot(boolean snapshot) {
		if (mServiceBinderWFD != null){
			// A snapshot is taken only when the service reports a current camera state; otherwise
			// a failure toast is shown.
			if( mServiceBinderWFD.GetCameraStateUpdated() == true){
				
				if ( GetLayoutControlObject() != null ){
					((RemoteLayoutControl)GetLayoutControlObject()).OnHideMenuContainer();
					if (mRemoteData != null) {
						// The request flag goes into RemoteData before capture is triggered
						// through the two-argument SetOperHandler, so the capture path can see it.
						// A save dialog already open is not shown again.
						mRemoteData.setRequestSnapshot(snapshot);
						SetOperHandler(1, 0);
						if (mRotateImageSaveDialog.isShowing() == false) {
							mRotateImageSaveDialog.showWaitingDialog(
									mActivity.getResources().getString(R.string.remocon_image_save), null);
						}
					}
				}
				
			}else{		
				Util.ShowCustomStringToast(mActivity,
						mActivity.getResources().getString(R.string.remocon_image_fail), Toast.LENGTH_SHORT);
			}
		}
	}

	public void OnErrorSocketException() {// Camera Image Save Fail Message
		CameraLog.i("RemoteShot", "[Remote] doErrorSocketException()");
		// Runs only while neither the timer nor the save dialog is showing. It tears down the
		// session, resets orientation and back-press, and shows the reconnect notice as mode 1
		// only if the activity is still in the remote module.
		if ( _DialogAllState() == false ){
				
			if ( GetLayoutControlObject() != null ){
				((RemoteLayoutControl)GetLayoutControlObject()).OnHideMenuContainer();
			}
			if (mRotateTimerDialog != null
					&& mRotateTimerDialog.IsShowing()) {
				mRotateTimerDialog.dismissDialog();
			}
			if ( mRotateImageSaveDialog != null ){
				if ( mRotateImageSaveDialog.isShowing() ){
					
					mRotateImageSaveDialog.dismissDialog();
				}
			}			
			OnFinishServiceReady();			
			if (iDialogMode == 1 && mRotateAlertDialog != null && mRotateAlertDialog.isShowDialog()) {
				mRotateAlertDialog.dismissDialog();
			}
			if(mRemoteData!=null){
				mRemoteData.setPreRemoconOrientation(-1);
				mRemoteData.setBackPressedCnt(0);
			}			
			iDialogMode = 1;
			if(((Camera)mActivity).IsRemotModule()){
				_ShowAlertDialog(1, mActivity.getString(R.string.reconnect_title_text), mActivity.getString(R.string.reconnect_text));
			}
		}
	}

	public void OnSnapShotDone() {
		CameraLog.i("RemoteShot", "[Remote] doSnapShotDone()");
		if (mRemoteData != null && mServiceBinderWFD != null) {
			mCameraHashData = new HashMap<String, Object>();
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_FILE_NAME, mRemoteData.getFileName());
			// Pauses the remote session before posting the file name as message 75, so the guarded
			// updates stop until something clears the pause.
			mServiceBinderWFD.SetRemoconPauseState(true);
			if (mServiceHandler != null) {
				mServiceHandler.obtainMessage(75, mCameraHashData).sendToTarget();
			}
		} 

	}

	public void OnSnapShotSend() {
		CameraLog.i("RemoteShot", "[Remote] doSnapShotSend()");
		// Clears the snapshot request and posts message 76 with an empty map.
		mCameraHashData = new HashMap<String, Object>();
		if (mRemoteData != null && mServiceBinderWFD != null) {
			mRemoteData.setRequestSnapshot(false);
			if (mServiceHandler != null) {
				mServiceHandler.obtainMessage(76, mCameraHashData).sendToTarget();
			}
		}
	}

	private void _CameraPictureSizeChange(String size) {
		CameraLog.i("RemoteShot",
				"[Remote] doCameraPictureSizeChange()");
		// The size sent is read back from the picture-size preference rather than taken from the
		// size argument. It goes out as message 82 only to a ready, unpaused session.
		if (mServiceBinderWFD != null && mRemoteData.getRemoconReady()
				&& mServiceBinderWFD.GetRemoconPauseState() == false) {
			String picture_size = mAppData.GetComboPref().getString(
					"pref_setting_picture_size", null);
			mCameraHashData = new HashMap<String, Object>();
			mCameraHashData
					.put(RemoteConstants.KEY_CAMERA_CHANGED_PICTURE_SIZE,
							picture_size);
			if (mServiceHandler != null) {
				mServiceHandler
						.obtainMessage(
								82,
								mCameraHashData).sendToTarget();
			}
		}
	}	
	
	// Remote Photo Size Change
	public void OnCommandResolution(String sResolution) {
 		// Writes the preference and the original size before the parameter update, so a later
 		// _UpdateRemoteDataPictureSize with the same value finds it unchanged and posts no message
 		// 82 back.
 		CameraLog.i("RemoteShot", "[Remote] doCommandResolution()");
		
 		if(GetLayoutControlObject() != null){
			((RemoteLayoutControl)GetLayoutControlObject()).OnHideMenuContainer();
			
			CameraSettings.WritePreferredPictureSize(mAppData.GetComboPref(), sResolution);
			
			if(mRemoteData!=null)mRemoteData.setOriginalPictureSize(sResolution);
	
			if(GetLayoutControlObject() != null){
				SetUpdateParameter(AppData.UPDATE_PARAM_PICTURESIZE);
				((RemoteLayoutControl)GetLayoutControlObject()).Start();
			}
 		}
	}
	
	private void _CameraFlashModeChange() {
		CameraLog.i("RemoteShot",
				"[Remote] doCameraFlashModeChange()");
		// Sends the stored original flash mode as message 85, only to a ready, unpaused session.
		if (mServiceBinderWFD != null && mRemoteData.getRemoconReady()
				&& mServiceBinderWFD.GetRemoconPauseState() == false) {
			String flashValue = mRemoteData.getOriginalFlashMode();
			mCameraHashData = new HashMap<String, Object>();
			CameraLog.i("RemoteShot",
					"[Remote] doCameraFlashModeChange() :: flashValue : "
							+ flashValue);
			mCameraHashData.put(
					RemoteConstants.KEY_CAMERA_CHANGED_FLASH_MODE, flashValue);
			if (mServiceHandler != null) {
				mServiceHandler.obtainMessage(
						85,
						mCameraHashData).sendToTarget();

			}
		}
	}

	private void _CameraIdChange() {
		CameraLog.i("RemoteShot", "[Remote] RemoconHandler :: "
				+ "CAMERA_ID : " + GetCameraId());
		// After a switch, any pending image save is abandoned with a failure toast, and the full
		// key-value map, now for the new camera, is posted as message 87.
		if (mServiceBinderWFD != null
				&& mServiceBinderWFD.GetRemoconPauseState() == false) {
			CameraLog.i("RemoteShot", "[Remote] RemoconHandler :: "
					+ "mOrientation : " + iOrientation + ", tempOrientation : "
					+ iTempOrientation + ", zoomValue : "
					+ mRemoteData.getZoomValue());
			if (mRotateImageSaveDialog.isShowing()) {

				Util.ShowCustomStringToast(mActivity,
						mActivity.getResources().getString(R.string.remocon_image_fail),
						Toast.LENGTH_SHORT);
				mRotateImageSaveDialog.dismissDialog();
			}
			if (mServiceHandler != null) {
				HashMap<String, Object> cameraKeyValueChangeData = _CameraKeyValueUpdate();
				mServiceHandler.obtainMessage(
						87,
						cameraKeyValueChangeData).sendToTarget();
			}
		}
	}

	public void OnRemoconFlashModeChange(String flash_mode) {

		// Camera id 0 only. Setting the remote-origin flag makes _UpdateRemoteDataFlash skip
		// sending this change back to the remote.
		if (mRemoteData != null  && GetCameraId() == 0) {
			if(GetLayoutControlObject() != null){
				((RemoteLayoutControl) GetLayoutControlObject()).OnHideMenuContainer();

				if(mRemoteData!= null){
					mRemoteData.setRemoconFlashMode(true);
					mRemoteData.setOriginalFlashMode(flash_mode);

					CameraSettings.SetPreference(mAppData.GetComboPref(),
							"pref_flash_mode_camera", flash_mode);
					// The mode is written both to the stored preference and to the in-memory
					// preference group, so the settings UI and the parameter update agree.
					mAppData.GetPreferenceGroup().FindPreference("pref_flash_mode_camera").SetValue(flash_mode);
					if(GetLayoutControlObject() != null){
						SetUpdateParameter(AppData.UPDATE_PARAM_FLASH);
						((RemoteLayoutControl)GetLayoutControlObject()).Start();
					}
				}
			}
		}
	}

	// Focus Function for Remote Shot
	public void OnFocusFunctionFactory(Object Command) {
		// Camera id 0 marks spot focus and remote focus state as active. Other cameras disable
		// spot focus, so their coordinates are parsed and then discarded.
		if (Command.toString() != null
				&& mRemoteData != null) {
			if (GetCameraId() == 0) {
				mRemoteData.setRemoconSpotFocus(true);
				mRemoteData.setRemoconFocusState(true);
			} else {
				mRemoteData.setRemoconSpotFocus(false);
			}

			// StringTokenizer treats each character of "&&" and "$$" as a delimiter, so any mix of
			// '&' and '$' separates numbers. A value that is not a number clears the list and
			// stops.
			StringTokenizer sInfoToken = new StringTokenizer(
					Command.toString(), "&&");

			try {
				while (sInfoToken.hasMoreTokens()) {
					StringTokenizer sToken = new StringTokenizer(
							sInfoToken.nextToken(), "$$");
					while (sToken.hasMoreTokens()) {
						vSizeInfoArray.add(Float.parseFloat(sToken.nextToken()));
					}
				}
			} catch (NumberFormatException ex) {
				CameraLog.e("RemoteShot", "[Remote] OnFocusFunctionFactory invalid focus command : " + ex);
				vSizeInfoArray.clear();
				return;
			}

			float tempX = 0;
			float tempY = 0;

			if (mRemoteData.getRemoconSpotFocus()) {
				if(GetLayoutControlObject() != null){
					((RemoteLayoutControl) GetLayoutControlObject()).OnHideMenuContainer();
				}

				int displayWidth = mPreviewFrameLayout.getWidth();
				int displayHeight = mPreviewFrameLayout.getHeight();

				// Needs at least four values; extras are ignored. Example: "1080$$540&&1920$$960"
				// on a 720 by 1280 preview gives x = 720*540/1080 = 360 and y = 1280*960/1920 =
				// 640, tapped on the stored view.
				if (vSizeInfoArray.size() < 4) {
					vSizeInfoArray.clear();
				} else {
					tempX = (displayWidth * vSizeInfoArray.get(1) / vSizeInfoArray
							.get(0));
					tempY = (displayHeight * vSizeInfoArray.get(3) / vSizeInfoArray
							.get(2));
					vSizeInfoArray.clear();
					CameraLog.e("RemoteShot", "tempX : " + tempX + ", tempY : "
							+ tempY + ", displayWidth : " + displayWidth
							+ ", displayHeight : " + displayHeight);
					OnSingleTapUp(mTapView, (int) tempX, (int) tempY);
				}
			} else {
				vSizeInfoArray.clear();
			}
		}
	}

	public void OnFocusDone() {
		if (mRemoteData != null && mServiceBinderWFD != null) {
			mCameraHashData = new HashMap<String, Object>();
			// Reports the focus result and touched flag as message 71, then clears the remote
			// focus state so the autofocus callback stops posting 71.
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_FOCUS_RESULT,
					mRemoteData.getRemoconFocusResult());
			mCameraHashData.put(RemoteConstants.KEY_CAMERA_FOCUS_TOUCHED,
					mRemoteData.getRemoconFocusTouched());
			CameraLog.i(
					"RemoteShot",
					"[Remote] RemoconHandler :: "
							+ "isRemoconFocusResult key value"
							+ mCameraHashData
									.get(RemoteConstants.KEY_CAMERA_FOCUS_RESULT));
			if (mServiceBinderWFD != null) {
				mServiceHandler.obtainMessage(
						71,
						mCameraHashData).sendToTarget();
			}

			mRemoteData.setRemoconFocusState(false);

		}
	}

	// Camera ZoomValue Change
	public void OnCameraZoomValueChanged() {
		// Sends the stored zoom index as message 98, only to a ready, unpaused session.
		if (mServiceBinderWFD != null && mRemoteData.getRemoconReady()
				&& mServiceBinderWFD.GetRemoconPauseState() == false) {
			int index = mRemoteData.getZoomValue();
			mCameraHashData = new HashMap<String, Object>();
			mCameraHashData.put(RemoteConstants.KEY_ZOOM_VALUE, index);
			if (mServiceHandler != null) {
				mServiceHandler.obtainMessage(
						98,
						mCameraHashData).sendToTarget();
			}
		}
	}

	// Remote Camera Zoom Value Change
	public void OnRemoteCameraZoomValueChanged(int sValue) {
		CameraLog.d("RemoteShot",
				"[Remote] doRemoteCameraZoomValueChanged " + sValue);

		// Applies a zoom index received from the remote to the layout's zoom control.
		if (GetLayoutControlObject() != null) {
			((RemoteLayoutControl) GetLayoutControlObject())
					.SetZoomValueIndex(sValue);
		}
	}

	private void _DeleteImageFile(String path) {
		CameraLog.d("RemoteShot", "[Remote] Deleting camera " + path);
		File f = new File(path);
		// Stability markers are recorded before the delete and for its success or failure; failure
		// is only logged.
		new StabilityTest().Set_StabilityState(StabilityTest.CAMERA_STABLITY_DELETE_START);
		if (!f.delete()) {
			CameraLog.e("RemoteShot", "[Remote] Could not delete " + path);
			new StabilityTest().Set_StabilityState(StabilityTest.CAMERA_STABLITY_DELETE_FAIL);
		} else {
			new StabilityTest().Set_StabilityState(StabilityTest.CAMERA_STABLITY_DELETE_SUCCESS);
		}
	}

	public void OnDeleteJpegFile(String str, String cameralocation) {
		int count = 0;
		int SMARTBEAM = 0;
		int photonum;

		CameraLog.d("RemoteShot", "[Remote] Deleting Remocon ");

		mContentResolver = mActivity.getContentResolver();
		File smartbeamDir = new File(Storage.GetDirPath());

		// Nothing happens if the storage directory is missing. The first query uses str as the
		// selection and is run again once if its first path is null.
		if (smartbeamDir.exists()) {
			FileControl.setCameraWhere(str);
			FileControl.CameraCur(mContentResolver);
			SMARTBEAM = FileControl.getCameralength();

			if (FileControl.getCameraPath(0) == null) {
				FileControl.setCameraWhere(str);
				mContentResolver = mActivity.getContentResolver();

				FileControl.CameraCur(mContentResolver);
			}

			CameraLog.d("RemoteShot", "[Remote] QuickStatic FileControl.index :  "
					+ SMARTBEAM);

			for (count = 0; count < SMARTBEAM; count++) {
				CameraLog.d("RemoteShot",
						"[Remote] QuickStatic FileControl.getCameraPath(i) :  "
								+ FileControl.getCameraPath(count)
								+ ", i : " + count
								+ ", filePath : " + cameralocation);
				// Only the first entry whose path equals cameralocation is deleted, from disk and
				// from FileControl's list, and the loop then stops.
				if (FileControl.getCameraPath(count) != null
						&& FileControl.getCameraPath(count).equals(
								cameralocation)) {

					photonum = count;
					CameraLog.d("RemoteShot", "[Remote] QuickStatic photoNum :  "
							+ photonum + ", deleteFileName : " + cameralocation);
					_DeleteImageFile(FileControl.getCameraPath(photonum));
					FileControl.caDelelte(photonum);
					int tempCount = FileControl.getCameralength();

					// With no entries left, an empty directory is removed and the thumbnail is
					// refreshed through the remote capture, created first if needed. Otherwise the
					// newest remaining path becomes the last file path.
					if (tempCount == 0) {
						if (smartbeamDir != null) {
							if (smartbeamDir.listFiles().length == 0) {
								smartbeamDir.delete();
							}
							if(Util.checkNull(mCapture)){
								mCapture = new ImpleRemoteNormalCapture(mActivity, this, mAppData, 
										1, mRemoteCameraHandler, mRemoteData);
								mCapture.setListener(this);
							}
							((ImpleRemoteNormalCapture)mCapture).updateThumbnailByDeleteImage();
						}
					} else {
						if (mRemoteData != null) {
							if (mRemoteData.getLastFilePath().equals(
									FileControl.getCameraPath(0)) == false) {
								mRemoteData.setLastFilePath(FileControl
										.getCameraPath(0));
								CameraLog.d("RemoteShot",
										"[Remote] QuickStatic lastFilePath :  "
												+ mRemoteData.getLastFilePath()
												+ ", count : " + tempCount);
							}
						}
					}
					// Asks the media scanner to rescan the external storage root so the gallery
					// drops the deleted file.
					mActivity.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.parse("file://"
											+ Environment
													.getExternalStorageDirectory())));
					break;
				}
			}
			CameraLog.d("RemoteShot", "[Remote] Could All files deleted ");
		}

	}
	
	private void _InitNFCTutorialShow(){
		CameraLog.d("RemoteShot", "[Remote] _InitNFCTutorialShow() ");
		// Same decision table as _InitNFCDialogShow for the tutorial preference. Both write
		// PrefInitNum, and OnResume runs this one second: if the dialog step set the number to 1,
		// this step's first branch skips.
		if (mRemoteData.getmPrefInitOriginalNum() == 0) {
			if (mRemoteData.getPrefInitNum() == 0) {
				int NFCTutorial_init = CameraSettings.GetPreference(mAppData.GetComboPref(),
						"Pref_init_nfc_tutorial", 0);
				if(mRemoteData != null){
					mRemoteData.setPrefInitNum(NFCTutorial_init);
				}
			}
		} else if (mRemoteData.getmPrefInitOriginalNum() == 1
				&& CameraSettings.GetPreference(mAppData.GetComboPref(),"Pref_init_nfc_tutorial", 0) == 0) {
			CameraSettings.SetPreference(mAppData.GetComboPref(),
					"Pref_init_nfc_tutorial", 1);
			if(mRemoteData != null){
				mRemoteData.setPrefInitNum(1);
			}
		} else if (mRemoteData
				.getmPrefInitOriginalNum() == 1
				&& CameraSettings.GetPreference(
						mAppData.GetComboPref(),
						"Pref_init_nfc_tutorial", 0) == 1) {
			if(mRemoteData != null){
				mRemoteData.setPrefInitNum(1);
			}
		}				
	}

	/**
	 * The save dialog is always closed; a failed save also runs the socket-error path, which
	 * offers the reconnect notice.
	 */
	private class RotateImageSaveListener implements RotateImageSaveDialog.ImageSaveResultListener{

		@Override
		public void imageSaveResult(boolean action) {
			mRotateImageSaveDialog.dismissDialog();
			
			if(action == false){
				OnErrorSocketException();
			}
		}		
	}
	
	@Override
	public void OnLongPress(View view, int x, int y) {
		// Long presses go straight to the layout control when it exists and are otherwise ignored.
		if(Util.checkNull(GetLayoutControlObject()) == false){
			GetLayoutControlObject().OnLongPress(view, x, y);	
		}					
	}
	
	@Override
	public boolean OnKeyDown(int keyCode, KeyEvent evt) {
		// While a timer or save dialog is up, key events return false without reaching the base
		// handler.
		if(_DialogAllState()){
			return false;
		}else{
			return super.OnKeyDown(keyCode, evt);
		}
		
	}

	@Override
	public boolean OnKeyUp(int keyCode, KeyEvent evt) {
		if(_DialogAllState()){
			return false;
		}else{
			return super.OnKeyUp(keyCode, evt);
		}
	}
	
	private final class _AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback{

		@Override
		public void onAutoFocus(boolean success, android.hardware.Camera camera) {
			// Results that arrive after pause or with no camera are ignored. Otherwise the result
			// is stored in RemoteData and AppData and the focus UI is stopped.
			if(!mActivity.mPaused &&  camera != null) {
				if(mRemoteData != null)
				{
					mRemoteData.setRemoconFocusResult(success);
					mRemoteData.setRemoconFocusTouched(true);
				}

				if(success) {
					CameraLog.v(TAG, "[Remote] AutoFocusCallback true");
				} else {
					CameraLog.v(TAG, "[Remote] AutoFocusCallback false");
				}

				mAppData.setFocusResult(success);
				if(GetLayoutControlObject() != null)
					GetLayoutControlObject().FocusStop(1);
				// Only a remote-started focus reports back. Removing message 71 before sending
				// leaves a single pending report.
				if(mRemoteData != null && mRemoteData.getRemoconFocusState())
				{
					CameraLog.v(TAG, "[CameraLatency] isRemoconFocusState = "+mRemoteData.getRemoconFocusState());

					if(mRemoteCameraHandler != null)
					{
						mRemoteCameraHandler.removeMessages(71);
						mRemoteCameraHandler.sendEmptyMessage(71);
					}
				}
			}
		}
		
	}
	
	@Override
	protected void _CameaAfterPreviewDone() {
		// Flash parameters are reapplied after the base class finishes starting the preview.
		super._CameaAfterPreviewDone();		
		_SetCameraParameters(AppData.UPDATE_PARAM_FLASH);
	}
	
	private final class _CameraPreviewCallback implements android.hardware.Camera.PreviewCallback{

		@Override
		public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {			
			
			((Camera)mActivity).OnShotPreviewFrame();
			
			// Frames reach the layout and the service only once the layout control exists; the
			// activity is notified of every frame first.
			if (GetLayoutControlObject() != null){
				GetLayoutControlObject().OnPreviewFrame(data, camera);
				_SetPreviewData(data);	
			}
		}
		
	}
	
}
