/*
 * Runs the camera as a floating always-on-top window service. On create it inflates the camera
 * layout and wires the resize, action and close handlers. It then checks whether another camera or
 * media player is running, and either shows an error and finishes or creates an AOTCamera that
 * drives the preview. Once set by a button, an error, an activity-destroy callback or the finish
 * callback, isFinishing turns the callbacks that check it into no-ops, and MainHandler then calls
 * requestHideSelf. A rotation closes the camera and rebuilds both the layout and the camera views.
 */
package com.almero.app.vegacamera.aot;

import android.alwaysontopservice.AlwaysOnTopService;
import android.alwaysontopservice.AlwaysOnTopWindow;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.VendorCamera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class AOTCameraService extends AlwaysOnTopService implements VEGACameraActivityState.VEGACameraActivityStateListener{
	private static final String TAG = "AOTCameraService";
	
	/**
	 * Message codes handled by MainHandler: FINISH_AOT only hides the window,
	 * DIALOG_DISPTIME_EVENT clears the fatal-popup state before hiding, and
	 * SHOW_ERROR_OTHER_CAMERA goes through showAOTErrorNFinish.
	 */
	private static final int FINISH_AOT 				= 10;
	private static final int DIALOG_DISPTIME_EVENT		= 11;
	private static final int SHOW_ERROR_OTHER_CAMERA	= 12 ;

	public static boolean CameraStarted = false;
	private Context mContext;
	
	private Window mAOTwindow;
	private AlwaysOnTopWindow mAOTdialog;
	private AOTCamera mAOTCameraManager = null;
	private AOTLayout rootCameraLayout;
	/**
	 * Compared with 1 in setTitleBarLayout and onCreateTitleBarExView; any other value, including
	 * this initial 0, collapses the title bar to zero height and sets the plain title text.
	 */
	private int	AOTMode = 0;
	/**
	 * Orientation recorded by createConfiguration; onConfigurationChanged compares the new
	 * orientation against it to detect a rotation, then records the new value.
	 */
	private int mOldOrientation;
	private AOTLayoutSizeController mSizeController;
	private ImageView actionBtn, closeBtn;
	/**
	 * Set once teardown begins; nothing in this class sets it back to false, so a finishing
	 * instance does not resume.
	 */
	public boolean isFinishing = false;

	/**
	 * Filled by setChangedWindowSize as the previous layout size minus the target size from
	 * dimension resources, then applied by setAlwaysOnViewChanged.
	 */
	private float deltaWidth = 0;
	private float deltaHeight = 0;
	
	//************ Volume ***********//
	private AudioManager mAudioManager;
	
	/**
	 * Static, so it is shared by all instances; true whenever the ringer mode read in
	 * updateRingerMode is anything other than normal.
	 */
	private static boolean mSilentMode = false;
	
	/**
	 * One listener instance is registered on both rootCameraLayout and mSizeController, so either
	 * resize source ends up in ResizeWindow.
	 */
	private AOTLayoutSizeController.OnSizeChangeListener mSizeChangeListener = new AOTLayoutSizeController.OnSizeChangeListener(){
		public void onSizeChange(float width, float height){
			ResizeWindow(width, height);
		}

		// Icons stay hidden for the whole drag and come back in onSizeChangeFinish; the null check
		// covers callbacks that arrive after destroyAllView cleared the layout.
		public void onSizeChangeStart(){
			// Fix the preview when start to change size 
			setPositionFixing(true);
			
			if (rootCameraLayout != null) {
				rootCameraLayout.setVisibilityIcon(false);
			}
		}
		
		public void onSizeChangeFinish(){
			// Release the preview when the size change is finished
			setPositionFixing(false);
			
			if (rootCameraLayout != null) {
				rootCameraLayout.setVisibilityIcon(true);
			}
		}
	};
	
	/***** add the click event for take the shoot and move next *****/
	private View.OnClickListener mActionBtnListner = new View.OnClickListener() {
		public void onClick(View v) {
			// The button is disabled and its listener removed first, so a second tap cannot
			// destroy the camera or post FINISH_AOT again. The hide is posted rather than called
			// directly, so it runs on a later handler turn after startCameraActivity has been
			// issued.
			if(v.getId() == R.id.aot_actionBtn ){
				CameraLog.i(TAG, "[AOTCameraService] [onClick] aot_actionBtn");
				v.setClickable(false);
				v.setOnClickListener(null);
				if (mAOTCameraManager != null) {
					mAOTCameraManager.onDestroyCamera();
				}
				
				isFinishing = true;
				mHandler.sendEmptyMessage(FINISH_AOT);
				
				startCameraActivity() ;
			}
		}
	};
	/***** add the click event for close *****/
	private View.OnClickListener mCloseBtnListner = new View.OnClickListener() {
		public void onClick(View v) {
			if(v.getId() == R.id.aot_closeBtn ){
				CameraLog.i(TAG, "[AOTCameraService] [onClick] aot_closeBtn");
				v.setClickable(false);
				v.setOnClickListener(null);
				
				isFinishing = true;
				mHandler.sendEmptyMessage(FINISH_AOT);
			}
		}
	};

	
	@Override
	public void onCreate() {
		CameraLog.i(TAG, "[AOTCameraService] onCreate");
		
		// The guard makes onCreate do nothing for an instance that is already finishing, including
		// the superclass setup.
		if(!isFinishing) {
			super.onCreate();
			mContext = getApplicationContext();
			
			mAOTdialog = getWindow();
			mAOTwindow = mAOTdialog.getWindow();
			
			// Lets a camera-activity destroy event end this window; onFinishAlwaysOnView
			// unregisters it again.
			VEGACameraActivityState.setCameraActivityStateListener(this);

			mAOTwindow.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,  WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			
			// createContentview must run before launchCameraAlwaysOnView, because AOTCamera is
			// constructed with rootCameraLayout.
			createContentview();
			
			createConfiguration();
			
			/******* check running camera ************/
			int type = getRunningMediatype();
			
			// type is 1 for a running camera, 0 for a player and -1 for neither. For a camera, the
			// low four bits of VendorCamera.isRunning choose the error: low bits equal to 0x05
			// show 116, and any other nonzero value shows 114.
			if (type == 1) {
				if ((((VendorCamera.isRunning()&0x0f)) == 0x05)) 	{
					showAOTErrorNFinish(116);
				} else {
					showAOTErrorNFinish(114);	
				}
			} else if (type == 0) {	
				showAOTErrorNFinish(115);
			} else {	// No other camera or player running
				launchCameraAlwaysOnView();
			}
			
			// This runs even on the error paths; it also fetches the AudioManager that the
			// audio-focus and headset methods rely on.
			updateRingerMode();
			
		}
	}
	
	/**
	 * Type 0 with state 0 shows error 115. Type 1 with state 1 destroys the camera first and then
	 * shows 114. Any other pair is only forwarded to the superclass.
	 */
	public void OnMediaState(int type, int state) {
		if(!isFinishing) {
			CameraLog.w(TAG, "[AOTCameraService] =======================================================");
			CameraLog.w(TAG, "[AOTCameraService]  OnMediaState() type : " + type + ", state : " + state);
			CameraLog.w(TAG, "[AOTCameraService] =======================================================");
			if(type == 0 && state == 0) {
				showAOTErrorNFinish(115);
			} else if(type == 1 && state == 1) {
				isFinishing = true;				
				if (mAOTCameraManager != null) {
					mAOTCameraManager.onDestroyCamera();
				}
				showAOTErrorNFinish(114);
			}
			
			super.OnMediaState(type, state);
		}
	}

	
	/**
	 * The camera check comes first, so when a camera and a player both run the result is 1; a
	 * camera counts as running when any of the low four bits of isRunning is set.
	 */
	public int getRunningMediatype() {
		int type = -1;
		
		if (((VendorCamera.isRunning()&0x0f)) != 0 ) {	
			CameraLog.w(TAG, "[AOTCameraService] isMediaRunning(AlwaysOnTopManager.TYPE_CAMERA)");
			type = 1; 
		} else if (isMediaRunning(0)) {
			CameraLog.w(TAG, "[AOTCameraService] isMediaRunning(AlwaysOnTopManager.TYPE_PLAYER)");
			type = 0;
		}
		
		return type;
	}
	
	/**
	 * isFinishing is set before the popup is shown. DIALOG_DISPTIME_EVENT is sent with no delay,
	 * so the hide is queued right after the popup call.
	 */
	public void showAOTErrorNFinish(int stateId){
		CameraLog.i(TAG, "[AOTCameraService] showAOTCameraErrorAndFinish() :: stateId = "  + stateId);		
		isFinishing = true;
		Util.ShowFatalErrorAndFinish(this, stateId, 1);
		mHandler.sendEmptyMessage(DIALOG_DISPTIME_EVENT);
	}
	
	/**     
	* Description : Change AlwaysonView and Camera GUI.
	*/
	public void changeGUIOrientationAndCameraPreview() {
		if (!isFinishing) {
			 mAOTCameraManager.closeCamera();	
			 setAlwaysOnViewChanged();
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		CameraLog.i(TAG, "[AOTCameraService] onConfigurationChanged : " + newConfig.orientation);
		
		if (!isFinishing) {

			// Only a real orientation change rebuilds the window. Pending AOTCamera messages are
			// dropped before the camera is closed, and createConfiguration then records the new
			// orientation so the next change is compared against it.
			if(mOldOrientation != newConfig.orientation && mAOTCameraManager != null) {
				mAOTCameraManager.removeMessages();
				changeGUIOrientationAndCameraPreview();
			}
			
			createConfiguration();
			super.onConfigurationChanged(newConfig);
		}
	}
	
	/**
	 * The parameters shadow the deltaWidth and deltaHeight fields; only the passed values reach
	 * resizeLayout.
	 */
	public void ResizeWindow(float deltaWidth, float deltaHeight){
		if (rootCameraLayout != null) {
			rootCameraLayout.resizeLayout(deltaWidth, deltaHeight);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {		
		CameraLog.i(TAG, "[AOTCameraService] onWindowFocusedChanged : " + hasFocus);
		if (!isFinishing) {
			super.onWindowFocusChanged(hasFocus);
			if( mAOTCameraManager != null && mAOTCameraManager.getAOTCameraView() != null) {
				WindowManager.LayoutParams lp = mAOTwindow.getAttributes();
				if (hasFocus) {
					lp.alpha = 1.0f;
				} else {
					lp.alpha = 1.0f;
				}
				mAOTwindow.setAttributes(lp);			
				
				// Icons are shown again only when focus is gained; losing focus leaves their
				// visibility unchanged.
				if (hasFocus) {
					rootCameraLayout.setVisibilityIcon(hasFocus);
				}
			}
		}
	}
	
	
	/**
	 * Maps the Surface rotation constant to degrees; an unmatched value yields 0.
	 */
	public int getDisplayRotation() {
		int degree = 0;
		int rotation = mAOTwindow.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 0;
			break;
		case Surface.ROTATION_90:
			degree = 90;
			break;
		case Surface.ROTATION_180:
			degree = 180;
			break;
		case Surface.ROTATION_270:
			degree = 270;
			break;
		}
		return degree;
	}
	
	public void onStartAlwaysOnView(boolean isShown) {
		CameraLog.i(TAG, "[AOTCameraService] onStartAlwaysOnView : " +isShown );
		if (!isFinishing) {
			super.onStartAlwaysOnView(isShown);
		}
	}
	/**
	 * The flag is set and the listener removed before anything else, so late activity-state
	 * callbacks are ignored. The camera is paused before it is destroyed.
	 */
	public void onFinishAlwaysOnView(){
		CameraLog.i(TAG, "[AOTCameraService] onFinishAlwaysOnView");
		isFinishing = true;
		VEGACameraActivityState.setCameraActivityStateListener(null);
		if (mAOTCameraManager != null) {
			mAOTCameraManager.onPauseCamera();
			mAOTCameraManager.onDestroyCamera();
		}
		super.onFinishAlwaysOnView();
	}
	
	/**
	 * The manager reference is dropped first. destroyAllView dereferences the views without null
	 * checks, so createContentview must have run for this instance.
	 */
	public void onDestroy() {
		CameraLog.i(TAG, "[AOTCameraService] onDestroy");
		mAOTCameraManager = null;
		destroyAllView();	
		super.onDestroy();				
	}

	/**
	 * Returns null while finishing, or when no camera manager exists because onCreate took an
	 * error path.
	 */
	public View onCreateAlwaysOnView() {
		CameraLog.i(TAG, "[AOTCameraService] onCreateAlwaysOnView");
		View AOTView = null;
		if (isFinishing) 
			return null;
		
		initAOTWindow();
		if (mAOTCameraManager != null)
			AOTView = mAOTCameraManager.getAOTCameraView();			
			
		return AOTView;
	}
	
	public void updateAlwaysOnView() {
		CameraLog.i(TAG, "[AOTCameraService] updateAlwaysOnView");
		if (isFinishing)
			return ;
		
		super.updateAlwaysOnView();
	}

	/**
	 * A title drag is not started while rootCameraLayout reports a scale in progress, so a move
	 * does not begin in the middle of a resize.
	 */
	public void OnTitleMoveStart() {
		if (rootCameraLayout == null || !rootCameraLayout.getScaleState()) {
			CameraLog.i(TAG, "[AOTCameraService] OnTitleMoveStart");
			super.OnTitleMoveStart();
		}
	}
	
	public void OnTitleMoveStop() {
		CameraLog.i(TAG, "[AOTCameraService] OnTitleMoveStop");
		super.OnTitleMoveStop();
	}
	
	public void launchCameraAlwaysOnView() {
		mAOTCameraManager = new AOTCamera(mContext, this, rootCameraLayout);
		mAOTCameraManager.onCreateCamera();
	}
	
	/**     
	* Description : Initialize the AOT View
	*/
	private void initAOTWindow(){
		setTitleBarLayout();
		setMainBGLayout();
	}
	
	private void createConfiguration() {
		Configuration mConfiguration = getResources().getConfiguration();
		mOldOrientation = mConfiguration.orientation;
	}
	
	/**     
	* Description : Create Always on View
	*/
	private void createContentview() {
		// The inflated root is cast to AOTLayout and receives the superclass move listener plus
		// the shared size listener.
		rootCameraLayout = (AOTLayout)getLayoutInflater(R.layout.aot_camera);
		rootCameraLayout.setMoveListner(getMoveListener());
		rootCameraLayout.setResizeListener(mSizeChangeListener);
		
		mSizeController = (AOTLayoutSizeController)rootCameraLayout.findViewById(R.id.aot_resizeBtn_Framelayout);
		mSizeController.setOnSizeChangeListener(mSizeChangeListener);
		
		actionBtn = (ImageView) rootCameraLayout.findViewById(R.id.aot_actionBtn);
		actionBtn.setOnClickListener(mActionBtnListner);
		try {
			CameraLog.i(TAG, "[AOTCameraService] createContentview :dssfsf "+Settings.System.getInt(getContentResolver(), "rear_touch"));
			// Only a "rear_touch" value of 3 gives the action button focus; a missing setting
			// throws SettingNotFoundException and is handled the same as any other value.
			if(Settings.System.getInt(getContentResolver(), "rear_touch") == 3)
			{
				actionBtn.setFocusable(true);
				actionBtn.setFocusableInTouchMode(true);
				actionBtn.requestFocus();
			}
			else
			{
				actionBtn.setFocusable(false);
			}
			
		} catch (Settings.SettingNotFoundException e) {
			actionBtn.setFocusable(false);
		}
		closeBtn = (ImageView) rootCameraLayout.findViewById(R.id.aot_closeBtn);
		closeBtn.setOnClickListener(mCloseBtnListner);
		closeBtn.setFocusable(false);
		closeBtn.setFocusableInTouchMode(false);
	}
	
	/**     
	* Description : Destroy all views
	*/
	private void destroyAllView() {
		// setOnSizeChangeFinish is called while the listener is still attached, before it is
		// detached below.
		mSizeController.setOnSizeChangeFinish();		
		rootCameraLayout.setOnTouchListener(null);
		mSizeController.setOnSizeChangeListener(null);
		actionBtn.setOnClickListener(null);
		closeBtn.setOnClickListener(null);
		
		rootCameraLayout = null;
		mSizeController = null;
		actionBtn = null;
		closeBtn = null;
	}
	
	private void setTitleBarLayout(){
		LinearLayout mTitleBarLayout = (LinearLayout)getTitleBar();
		LinearLayout.LayoutParams titlebar_param = (LinearLayout.LayoutParams)mTitleBarLayout.getLayoutParams();
		
		// The title bar keeps its height only when AOTMode is 1.
		if( AOTMode != 1){
			titlebar_param.height = 0;
		}
		mTitleBarLayout.setLayoutParams(titlebar_param);
	}

	private void setMainBGLayout(){
		LinearLayout mMainBGLayout = (LinearLayout)getAlwaysOnTopBG();
		mMainBGLayout.setBackgroundDrawable(null);
	}

	// Compute deltaWidth, deltaHeight
	private void setChangedWindowSize(){
		int mPreviousWidth = rootCameraLayout.getLayoutParams().width;
		int mPreviousHeight = rootCameraLayout.getLayoutParams().height;
		float width, height;
		
		CameraLog.i(TAG, "****************************setChangedWindowSize()*************************");
		CameraLog.i(TAG, "[setChangedWindowSize]mPreviousWidth : "+mPreviousWidth);
		CameraLog.i(TAG, "[setChangedWindowSize]mPreviousHeight : "+mPreviousHeight);
		CameraLog.d(TAG, "[setChangedWindowSize]degree : "+getDisplayRotation());
		if(mPreviousHeight < mPreviousWidth) {
			width = mContext.getResources().getDimensionPixelSize(R.dimen.aot_land_display_width);
			height = mContext.getResources().getDimensionPixelSize(R.dimen.aot_land_display_height);
		} else {
			width = mContext.getResources().getDimensionPixelSize(R.dimen.aot_port_display_width);
			height = mContext.getResources().getDimensionPixelSize(R.dimen.aot_port_display_height);
		}
		CameraLog.i(TAG, "[setChangedWindowSize]width : "+width);
		CameraLog.i(TAG, "[setChangedWindowSize]height : "+height);
		
		deltaWidth = mPreviousWidth - width;
		deltaHeight = mPreviousHeight - height;
		
		CameraLog.d(TAG, "[setChangedWindowSize]deltaWidth : "+deltaWidth);
		CameraLog.d(TAG, "[setChangedWindowSize]deltaHeight : "+deltaHeight);		
	}
	
	/**
	 * The deltas are measured from the old layout before it is destroyed. The new layout is handed
	 * to AOTCamera before AOTCamera rebuilds its own views, and the window view is replaced only
	 * if AOTCamera returns one.
	 */
	public void setAlwaysOnViewChanged() {
		CameraLog.i(TAG, "setAlwaysOnViewChanged()");
	 	setChangedWindowSize();
		destroyAllView();
		createContentview();
		mAOTCameraManager.setAOTCameraView(rootCameraLayout);
		mAOTCameraManager.destroyAllView();
		mAOTCameraManager.createContentView();		
		ResizeWindow(deltaHeight, deltaWidth);
		
		View AOTView = mAOTCameraManager.getAOTCameraView();
		if (AOTView != null) {
			initAOTWindow();
			setAlwaysOnView(AOTView);
		}
	}
	
	/**
	 * Returns null, so no extra title-bar view is added; when AOTMode is not 1 it sets the
	 * "Camera" title at 19dip and hides the mini-mode button.
	 */
	public View onCreateTitleBarExView(){
		View childview = null;
		if( AOTMode != 1){
			setTitleText("Camera");
			TextView mTitleText = (TextView)getTitleView();
			mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
			setMiniModeBtnVisibility(View.GONE);
		}
		return childview;
	}
	
	/***** start the camera application*****/
	private void startCameraActivity() 
	{
		// Set before the launch, so callbacks that arrive while the activity starts are ignored.
		isFinishing = true;
		String startCameraActivityintent = "android.media.action.STILL_IMAGE_CAMERA";
		Intent intent = new Intent(); 
		String packageName = getString(R.string.aot_start_camera_activity_packagename);
		String className = getString(R.string.aot_start_camera_activity_classname);
		ComponentName component = new ComponentName(packageName,className);
		intent.setComponent(component);
		intent.setAction(startCameraActivityintent); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// The first attempt targets the component named in string resources.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Fall back to any activity handling the action
			intent.setComponent(null);
			startActivity(intent);
		}
		isFinishing = true;
	}
	
	private Handler mHandler = new MainHandler();
	
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_AOT:
				requestHideSelf();
				break;

			case DIALOG_DISPTIME_EVENT:
				// Later queued copies are removed, so repeated errors clear the popup state and
				// hide only once.
				mHandler.removeMessages(DIALOG_DISPTIME_EVENT);
				Util.SetFatalPopupState(false);
				requestHideSelf();
				break;
				
			case SHOW_ERROR_OTHER_CAMERA:
				showAOTErrorNFinish(114);	
				break;
			}
		}
	}
	
	
	/*************	Mute	***************/
	public void requestAudioFocus() {
		CameraLog.w(TAG, "requestAudioFocus");
		if (!isWiredHeadsetOn()) {
			if (mAudioManager != null) {
				mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			}
		}
	}
	
	public void abandonAudioFocus() {
		CameraLog.w(TAG, "abandonAudioFocus() " );
		if (mAudioManager != null) {
			mAudioManager.abandonAudioFocus(null);
		}
	}

	/**
	 * The AudioManager is fetched lazily and kept, so later calls reuse it.
	 */
	private void updateRingerMode() {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		if (mAudioManager != null) {
			mSilentMode = mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
		}
		CameraLog.w(TAG, "[Panorama] updateRingerMode() :: mSilentMode = " + mSilentMode);
	}

	private boolean isWiredHeadsetOn() {
		if (mAudioManager != null) {
			return mAudioManager.isWiredHeadsetOn();
		}
		return false;
	}
	/*************************************/
	
	public void onTopButtonClick(boolean on) {
		if(on) {
			actionBtn.setClickable(true);
			actionBtn.setOnClickListener(mActionBtnListner);
			closeBtn.setClickable(true);
			closeBtn.setOnClickListener(mCloseBtnListner);
		} else {
			actionBtn.setClickable(false);
			actionBtn.setOnClickListener(null);
			closeBtn.setClickable(false);
			closeBtn.setOnClickListener(null);
		}
	}

	/**
	 * Only state 0 is acted on. The camera is destroyed before the error is shown, and the flag is
	 * set first so other guarded callbacks stop.
	 */
	public void onAOTCameraActivityStateListener(int state) {
		CameraLog.i(TAG, "[AOTCameraService] onAOTCameraActivityStateListener : " + state);
		if(state == 0) {	// camera activity destroy
			isFinishing = true;
			
			if (mAOTCameraManager != null) {
				mAOTCameraManager.onDestroyCamera();
			}
			showAOTErrorNFinish(114);
		}
	}
	
	// Volume keys are not consumed; all other keys are
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return false;
		}
		return ret;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return false;
		}
		return ret;
	}

}
