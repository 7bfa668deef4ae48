/*
 * Base camera activity that ties the screen's lifecycle to secure lock-screen mode, a watched
 * "camera_on" secure setting that can block the camera, broadcast and storage listeners, a rear
 * touch mode set through the device policy service, and the last-capture thumbnail. onResume
 * either runs the subclass's doOnResume at once or, when the keyguard is locked outside secure
 * mode and there is no camera proxy, defers it until onWindowFocusChanged reports focus; onPause
 * undoes the registrations and saves the thumbnail. CreateCameraScreenNail starts or replaces a
 * PhotoPage state and passes it a MyAppBridge. That bridge carries page gestures, full-screen
 * changes and texture events back to this activity, and carries swipe, quick-view and screen-nail
 * requests to the page's server. Subclasses supply the lifecycle and error hooks declared abstract
 * at the end.
 */
package com.almero.app.vegacamera;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.alwaysontop.AlwaysOnTopManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.almero.app.vegacamera.aot.VEGACameraActivityState;
import com.almero.app.vegacamera.bridge.CameraScreenNail;
import com.almero.app.vegacamera.bridge.StaticBitmapScreenNail;
import com.almero.app.vegacamera.bridge.app.AbstractGalleryActivity;
import com.almero.app.vegacamera.bridge.app.AppBridge;
import com.almero.app.vegacamera.bridge.app.PhotoPage;
import com.almero.app.vegacamera.bridge.common.ApiHelper;
import com.almero.app.vegacamera.bridge.glui.ScreenNail;
import com.almero.app.vegacamera.bridge.util.GalleryUtils;
import com.almero.app.vegacamera.bridge.util.MediaSetUtils;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.controller.ThumbnailHolder;
import com.almero.app.vegacamera.ui.LayoutChangeNotifier;
import com.almero.app.vegacamera.ui.RotateImageView;
import com.almero.app.vegacamera.ui.RotateProgressDialog;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;

import java.io.File;

/**
 * Also listens for layout changes (onLayoutChange), broadcast-manager events and storage events,
 * and is registered as the storage singleton's listener in onCreate.
 */
public abstract class ActivityBase extends AbstractGalleryActivity
implements LayoutChangeNotifier.Listener, BroadcastManager.Listener, Storage.Listener {
	private static final String TAG = "ActivityBase";
	
	/**
	 * Duration in milliseconds of the fade-in and fade-out animations built in
	 * _UpdateCameraAppView.
	 */
	private static final int 		CAMERA_APP_VIEW_TOGGLE_TIME = 100;

	/**
	 * Arguments for VendorDevicePolicyManager.setTouchMode; SET_TOUCH_MODE_OFF is also what
	 * _GetVtouch returns when the system setting is absent.
	 */
	private static final int TYPE_REAR = 1;
	private static final int SET_TOUCH_MODE_OFF = -1;
	protected static final int GET_TOUCH_MODE_HARDKEY = 3;
	private static final int SET_TOUCH_MODE_GESTURE = 5;

	/**
	 * Created lazily in RegisterBroadcast and nulled in UnregisterBroadcast, so non-null means
	 * started; the null checks make repeated register or unregister calls no-ops.
	 */
	private BroadcastManager mBroadcastManager = null;
	/**
	 * Cached resolver, assigned only inside _RegisterFotaDevObserver; onCreate calls that before
	 * _AvailableFinishState so the "camera_on" read has a resolver.
	 */
	private ContentResolver resolver = null;
	/**
	 * Non-null while a quick-view progress dialog exists; onPause and onResume dismiss it and set
	 * it back to null.
	 */
	private RotateProgressDialog _QuickViewDialog = null;
	/**
	 * Fetched in _SetVtouch and nulled in _RecoverVtouch, so each resume sets the touch mode and
	 * each pause turns it off at most once.
	 */
	protected DevicePolicyManager mDPM = null;

///////////////////////////////////////////////////////////////////////
	private boolean mOnResumePending = false;
	/**
	 * When true, onResume writes "camera_on" = 1 and schedules HANDLE_FOTA_LOCKED to write 0 five
	 * seconds later.
	 */
	private boolean isFotaTestMode = false;
	/**
	 * Created during field initialisation without a looper argument, so it runs messages on the
	 * thread that builds the activity, the main thread.
	 */
	private final Handler mHandler = new MainHandler();
	/**
	 * Message codes handled by MainHandler.
	 */
	private static final int HANDLE_FOTA_LOCKED							= 1;
	private static final int HANDLE_QUICKVIEW_DIALOG					= 2;					

	/**
	 * Stored by GotoQuickView and read later by the HANDLE_QUICKVIEW_DIALOG message; showView_MS
	 * is 3000, 5000 or -1 from the view type and is set to 0 when the camera view returns to full
	 * screen.
	 */
	protected Uri showMediaUri = null;
	protected int showView_MS;
	
	/**
	 * Used by HideCameraAppView to dismiss the dialog when the fade-out ends.
	 */
	public RotateProgressDialog getGotoQuickViewDialog(){
		return _QuickViewDialog;
	}
///////////////////////////////////////////////////////////////////////	
	@Override
	public void onCreate(Bundle icicle) { 
		// Work before super.onCreate (features, file namer, state code 0) is done first;
		// secure-mode setup, the observer and the "camera_on" check follow it.
		CameraLog.v(TAG, "[ActivityBase] onCreate()");
		
		CameraFeatures.Initialize(this);
		
		Util.SetImageFlileNamer(this);

		// Relaxes this thread's StrictMode policy for disk reads and writes; the returned old
		// policies are discarded, so the relaxed policy stays in force after onCreate.
		StrictMode.allowThreadDiskReads();
        StrictMode.allowThreadDiskWrites();		
        
        // State codes sent by this class: 0 from onCreate, 1 from onResume, 2 from onPause, 3 from
        // onDestroy, each only when a listener is registered.
        if(VEGACameraActivityState.getCameraActivityStateListener() != null)
    		VEGACameraActivityState.sendCameraActivityState(0);		
		
        {
            // The local goes out of scope right after setActivity, so this block has effect only
            // through that call.
            CameraAppImpl mCameraAppImple = new CameraAppImpl();
            mCameraAppImple.setActivity(ActivityBase.this);
        }
		
		super.onCreate(icicle);
		// The return value is ignored; the call matters for the FLAG_TURN_SCREEN_ON it adds when
		// the intent carries "screen-off" = true.
		checkFromCameraButtonIntent();

		// Decides secure mode from the launch intent, registers the screen-off receiver
		// (unregistered in onDestroy) and clears the captured flag.
		_InitSecureCamera();	
		// Must run before _AvailableFinishState, because it is what assigns the resolver that
		// _CheckDeviceAllowed reads through.
		_RegisterFotaDevObserver();
		
		// When "camera_on" reads 0, ShowErrorFOTA has already run inside _AvailableFinishState and
		// ReturnCameraEntry follows; ActivityFactory and TestCodeFactory still run either way.
		if(!_AvailableFinishState()){
			ReturnCameraEntry();
		}
		ActivityFactory();
		TestCodeFactory();
		
        // Binds the storage singleton to this activity and makes this class its Storage.Listener.
        StorageFactory.GetInstance().setActivity(this);
        StorageFactory.GetInstance().SetListener(this);
        
		// Volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
	}
	
	/**
	 * Finishes a resume that onResume deferred: only when focus is gained with mOnResumePending
	 * set does it enable the navigation bar, run doOnResume and register the observer; onPause
	 * clears the flag so focus after a pause does nothing.
	 */
	@Override
	 public void onWindowFocusChanged(boolean hasFocus)
	 {
		CameraLog.d(TAG, "[ActivityBase] onWindowFocusChanged.hasFocus = " + hasFocus 
				+".mOnResumePending = " + mOnResumePending);
		if(hasFocus && mOnResumePending == true){
			Intent i = new Intent("com.android.systemui.statusbar.phone.navigationbar.ENABLE");   
		    sendBroadcast(i);
			doOnResume();
			_RegisterFotaDevObserver();
			mOnResumePending = false;
		}
				
	 }

	@Override
	protected void onResume() {
		CameraLog.v(TAG, "[ActivityBase] onResume()");
		
		try
		{
			// The NoClassDefFoundError and NoSuchMethodError handlers let this step be skipped on
			// builds whose framework lacks AlwaysOnTopManager or its methods.
			AlwaysOnTopManager mAlWayTopontop_onresume = new AlwaysOnTopManager();
			 if (mAlWayTopontop_onresume.isAlwaysOnTopRunning())
			    mAlWayTopontop_onresume.skipAOTWindow();	
		}
		catch(NoClassDefFoundError e)
		{
			
		}
		catch(NoSuchMethodError nsmErr)
		{
		}
		
	if( VEGACameraActivityState.getCameraActivityStateListener() != null)
		VEGACameraActivityState.sendCameraActivityState(1);
		
		// Secure mode is worked out again on every resume, since the keyguard may be locked or
		// unlocked differently than at onCreate.
		_CheckEnterWithSecureIntent();
	
		// mPaused is cleared before super.onResume so full-screen callbacks that arrive during
		// resume are allowed to update the camera view.
		mPaused = false;
		super.onResume();
		
		// The delete-picture receiver is registered only between onResume and onPause.
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.registerReceiver(mDeletePictureReceiver, mDeletePictureFilter);
		
		RegisterBroadcast();

		boolean hasWindowFocus = hasWindowFocus();
		CameraLog.v(TAG,"[ActivityBase] onResume() read hasWindowFocus = " + hasWindowFocus);
		
		// Deferral case: GetCameraProxy is null (always in this base class), secure mode is off
		// and the keyguard is locked. Example: a plain launch over the lock screen gives secure
		// false and locked true, so doOnResume waits for window focus.
		if(GetCameraProxy() == null && !Util.getSecureCamera()
				 && _IsKeyguardLocked()){
			CameraLog.v(TAG,"[ActivityBase] onResume.mOnResumePending = true");
			mOnResumePending = true;
		}else{
			CameraLog.v(TAG,"[ActivityBase] onResume.mOnResumePending = false");

			// Immediate resume path: announces the running state, enables the navigation bar, runs
			// doOnResume and makes sure the observer is registered.
			Intent iCameraRunning = new Intent("com.almero.intent.action.VEGACAMERA.RUNNING");
			sendBroadcast(iCameraRunning);
		    Intent i = new Intent("com.android.systemui.statusbar.phone.navigationbar.ENABLE");   
		    sendBroadcast(i);		
			doOnResume();
			_RegisterFotaDevObserver();
			/* FOTA test mode */
			if(isFotaTestMode){
				android.provider.Settings.Secure.putInt(resolver, "camera_on",1);	
				mHandler.sendEmptyMessageDelayed(HANDLE_FOTA_LOCKED, 5000);
			}
			mOnResumePending = false;
		}
		
		// Paired with _RecoverVtouch in onPause.
		_SetVtouch();
				
		// With no leftover quick-view dialog, swiping is enabled; a leftover one is dismissed and
		// dropped, and swiping is left as it is.
		if(_QuickViewDialog == null){
			SetSwipingEnabled(true);
		}else{
			CameraLog.v(TAG, "[ActivityBase] onResume() dismissDialog");
			_QuickViewDialog.dismissDialog();
			_QuickViewDialog = null;
		}
	}

	/**
	 * Tears down roughly what onResume set up; the pending quick-view message is removed first so
	 * no switch to quick view runs after the pause.
	 */
	protected void onPause() {
		CameraLog.v(TAG, "[ActivityBase] onPause()");
		try
		{
			AlwaysOnTopManager mAlWayTopontop_onpause = new AlwaysOnTopManager();
			if (mAlWayTopontop_onpause.isAlwaysOnTopRunning())
				mAlWayTopontop_onpause.skipAOTWindow();	
		}
		catch(NoClassDefFoundError e)
		{
			
		}
		catch(NoSuchMethodError nsmErr)
		{
		}
		
		if(VEGACameraActivityState.getCameraActivityStateListener()!=null)
			VEGACameraActivityState.sendCameraActivityState(2);		
		
		// Drops any queued quick-view switch, then closes the dialog that announced it.
		mHandler.removeMessages(HANDLE_QUICKVIEW_DIALOG);		
		if(_QuickViewDialog != null){
			_QuickViewDialog.dismissDialog();
			_QuickViewDialog = null;
		}
		// Set before super.onPause so OnFullScreenChanged stops touching the view from here on.
		mPaused = true;
		super.onPause();
		
		// Reset so that the next full-screen change in a panorama module tells the server again
		// through MyAppBridge.onFullScreenChanged.
		isPanoramaInitialized = false;
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.unregisterReceiver(mDeletePictureReceiver);
		
		UnregisterBroadcast();

		// Disables the navigation bar, drops the observer and clears any deferred resume so a
		// later focus gain does not run doOnResume.
		Intent i = new Intent("com.android.systemui.statusbar.phone.navigationbar.DISABLE");
		sendBroadcast(i);		
		_UnregisterFotaDevObserver();
		mOnResumePending = false;

		_RecoverVtouch();

		//thumbnail
		SaveThumbnailToFile();
		// Cancel any pending tasks
		if (mLoadThumbnailTask != null) {
			// Cancels the running load so its onPostExecute leaves the thumbnail alone.
			mLoadThumbnailTask.cancel(true);
			mLoadThumbnailTask = null;
		}		
	}

	/**
	 * Base hook returning null; with a null proxy, a locked keyguard and secure mode off, onResume
	 * defers doOnResume.
	 */
	public CameraManager.CameraProxy GetCameraProxy() {
		return null;
	}

	/**
	 * Returning false keeps the search key from opening a search UI.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	/**
	 * Returns true (consumed) for long presses of MENU or SEARCH, and for any MENU press while the
	 * camera view is shown; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consume long presses of MENU/SEARCH and MENU while the camera view is shown.
		
		if (((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
				&& event.isLongPress())
				|| (keyCode == KeyEvent.KEYCODE_MENU && mShowCameraAppView)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes the MENU release in the same state that onKeyDown consumes the press.
		if (keyCode == KeyEvent.KEYCODE_MENU && mShowCameraAppView) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The screen-off receiver is removed here because it was registered in onCreate; the
		// observer call is a no-op if onPause already removed it.
		CameraLog.v(TAG, "[ActivityBase] onDestroy()");		
		if(VEGACameraActivityState.getCameraActivityStateListener()!=null)
			VEGACameraActivityState.sendCameraActivityState(3);		
		
		super.onDestroy();
		_UnregisterScreenOffReceiver();
		_UnregisterFotaDevObserver();
		
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	// device lock 확인하여 return true (device locked), false (device unlocked)
	private boolean _IsKeyguardLocked(){
		// Returns false when the keyguard service is unavailable, which counts as unlocked.
		KeyguardManager kgm =(KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		return (kgm != null && kgm.isKeyguardLocked());
	}
	
	/**
	 * Keeps the last result in fields so GetResultCode and GetResultData can report it; the
	 * one-argument SetResultEx leaves the stored data unchanged.
	 */
	private int mResultCodeForTesting;
	protected void SetResultEx(int resultCode) {
		mResultCodeForTesting = resultCode;
		setResult(resultCode); 
	}		

	private Intent mResultDataForTesting;
	public void SetResultEx(int resultCode, Intent data) {
		mResultCodeForTesting = resultCode;
		mResultDataForTesting = data;
		setResult (resultCode, data); 
	}		

	public int GetResultCode() {
		return mResultCodeForTesting;
	}	
	
	public Intent GetResultData() {
		return mResultDataForTesting;
	}
	///////////////////////////////////////////////////////////////////////
	//									FOTA msg													//
	///////////////////////////////////////////////////////////////////////
	private class MainHandler extends Handler {		
		@Override
		public void handleMessage(Message msg) {		
			// Runs on the main thread; unknown codes are ignored.
			switch(msg.what){
			case HANDLE_FOTA_LOCKED:
				// Writes 0 back to "camera_on"; while the observer is registered, that change
				// reaches _CheckFotaDevLocked and shows the error.
				android.provider.Settings.Secure.putInt(resolver,"camera_on",0);
				break;
			case HANDLE_QUICKVIEW_DIALOG:
				CameraLog.d(TAG,"handleMessage QUICKVIEW_DIALOG");				
				// Clears any duplicates still queued so one request causes one switch; with no
				// bridge yet the request is dropped.
				mHandler.removeMessages(HANDLE_QUICKVIEW_DIALOG);
				if(mAppBridge != null)
					mAppBridge._SwitchToQuickView(showView_MS,showMediaUri);
				break;
			}
		}
	};
	
	/**
	 * Called from the observer on every change to "camera_on"; only a value of 0 shows the error.
	 */
	private void _CheckFotaDevLocked(){
		
		if(_CheckDeviceAllowed() ==0){
			CameraLog.i(TAG,"[ActivityBase] _CheckFotaDevLocked() == 0");
			ShowErrorFOTA();
		}
	}
	
	/**
	 * Starts at 1 so a missing setting counts as allowed; only an explicit 0 blocks the camera.
	 */
	private int _CheckDeviceAllowed(){
		int devEnabled = 1;
		try{
			devEnabled = android.provider.Settings.Secure.getInt(resolver,"camera_on");
			
			CameraLog.w(TAG, "[ActivityBase] _CheckDeviceAllowed : devEnabled : "+devEnabled);
		}catch(Settings.SettingNotFoundException ex){
			CameraLog.e(TAG, "[ActivityBase] _CheckDeviceAllowed : fail");
		}
		return devEnabled;
		
	}

	private DeviceAllowedObserver mDevAllowedObserver;
	/**
	 * Its Handler is built without a looper on the registering thread, the main thread here, so
	 * onChange and the error it may show run there.
	 */
	private class DeviceAllowedObserver extends ContentObserver{

		public DeviceAllowedObserver(){
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange){
			_CheckFotaDevLocked();

		}
		
	};

	/**
	 * Idempotent: onCreate, onResume and onWindowFocusChanged all call it, and the null check
	 * stops a second registration. notifyForDescendants is false, so only the exact "camera_on"
	 * URI is watched.
	 */
	private void _RegisterFotaDevObserver(){
		if(mDevAllowedObserver == null){
			CameraLog.i(TAG,"[ActivityBase] _RegisterFotaDevObserver");
			mDevAllowedObserver = new DeviceAllowedObserver();
			getContentResolver().registerContentObserver(android.provider.Settings.Secure.getUriFor("camera_on"),false,
					mDevAllowedObserver);
			if(resolver == null)
				resolver = getContentResolver();
		}
	}


	/**
	 * Safe to call twice (onPause then onDestroy); the second call finds the field null and does
	 * nothing.
	 */
	private void _UnregisterFotaDevObserver(){
		if((mDevAllowedObserver != null) && (getContentResolver() != null)){
			getContentResolver().unregisterContentObserver(mDevAllowedObserver);
			mDevAllowedObserver = null;
		}
	}
	/**
	 * Returns false, after calling ShowErrorFOTA, when "camera_on" is 0; otherwise true.
	 */
	private boolean _AvailableFinishState(){
		CameraLog.i(TAG,"[ActivityBase] _AvailableFinishState");
		boolean ReturnCamera = true;
		if(_CheckDeviceAllowed() ==0){
			ReturnCamera = false;
			ShowErrorFOTA();
		}
		return ReturnCamera;
	}

	protected void RegisterBroadcast(){
    	if(mBroadcastManager == null){
    		mBroadcastManager = new BroadcastManager(this);
    		// The listener comes first: a host may hand the sticky battery broadcast over inside
    		// Start.
    		mBroadcastManager.SetListener(this);
    		mBroadcastManager.Start();
    	}
	}
	
	/**
	 * The listener is cleared before Release so no callback reaches this activity while the
	 * manager shuts down.
	 */
	protected void UnregisterBroadcast(){
    	if(mBroadcastManager != null){
    		mBroadcastManager.SetListener(null);
    		mBroadcastManager.Release();
    		mBroadcastManager = null;
    	}		
	}
	
/////////////////////////////////////////////////////
	protected void _SetVtouch()
	{
		// Fetched again after each _RecoverVtouch, which nulls it.
		if(mDPM == null) {
			mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		}
		
		try {
			if(mDPM != null){
			   CameraLog.v(TAG, "setTouchMode : SET_TOUCH_MODE_GESTURE");
			   CameraLog.v(TAG, "setTouchMode : SET_TOUCH_MODE_GESTURE");			   
			   // A NoSuchMethodError is swallowed where the platform lacks this vendor call; any
			   // other exception is rethrown unchecked.
			   android.app.admin.VendorDevicePolicyManager.setTouchMode(mDPM, TYPE_REAR, SET_TOUCH_MODE_GESTURE);
			}
		}catch (NoSuchMethodError exception) {
     
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}

	protected void _RecoverVtouch()
	{
		try{
			if(mDPM != null){
				CameraLog.v(TAG, "setTouchMode : SET_TOUCH_MODE_OFF");
				CameraLog.v(TAG, "setTouchMode : SET_TOUCH_MODE_OFF");
				android.app.admin.VendorDevicePolicyManager.setTouchMode(mDPM, TYPE_REAR, SET_TOUCH_MODE_OFF);
				// Nulling the manager makes a second _RecoverVtouch without a new _SetVtouch a
				// no-op.
				mDPM = null;
			}
		}catch (NoSuchMethodError exception) {
	     
		}catch (Exception e) {
			throw new RuntimeException(e);
		}		
	}
	
	protected int _GetVtouch()
	{
		int touch_mode = SET_TOUCH_MODE_OFF;
		try
		{
			// Reads the "rear_touch_mode" system setting; if it is absent, SET_TOUCH_MODE_OFF (-1)
			// is returned.
			touch_mode = Settings.System.getInt(getContentResolver(), "rear_touch_mode");
		}
		catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		CameraLog.d(TAG, "_GetVtouch() " + touch_mode);
		return touch_mode;
	}

///////////////////////////////////////////////////// thumbnail

	private AsyncTask<Void, Void, Thumbnail> mLoadThumbnailTask;
	/**
	 * Volatile so a read from any thread sees the latest assignment made by the loaders or
	 * setters.
	 */
	private volatile Thumbnail mThumbnail = null;
	private volatile int mThumbnailViewWidth = 0;
	private volatile RotateImageView mThumbnailView = null;

	public Thumbnail GetThumbnail() { return mThumbnail; }
	public void SetThumbnail(Thumbnail t) { mThumbnail = t; }	
	public int GetThumbnailViewWidth() { return mThumbnailViewWidth; }
	public void SetThumbnailViewWidth(int w) { mThumbnailViewWidth = w; }	
	public RotateImageView GetThumbnailView() { return mThumbnailView; }
	public void SetThumbnailView(RotateImageView v) { mThumbnailView = v; }	
	
	/**
	 * Skips thumbnails that FromFile reports as loaded from file; others are written on the
	 * thread-pool executor so onPause does not block on disk.
	 */
	public  void SaveThumbnailToFile() {
		if (mThumbnail != null && !mThumbnail.FromFile()) {
			new SaveThumbnailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mThumbnail);
		}
    }

	private class SaveThumbnailTask extends AsyncTask<Thumbnail, Void, Void> {
		@Override
		protected Void doInBackground(Thumbnail... params) {
			int n = params.length;
			// The files directory is resolved on the worker thread, and each thumbnail passed in
			// is saved there.
			File filesDir = getFilesDir();
			for (int i = 0; i < n; i++) {
				params[i].SaveLastThumbnailToFile(filesDir);
			}
			return null;
		}
	}
	
	/**
	 * Secure mode, secret-gallery state and the captured flag pick the image. In secure mode with
	 * nothing captured yet, a lock placeholder is shown even when mThumbnail is set; outside
	 * secure mode the thumbnail bitmap is shown, or the default placeholder when there is none.
	 */
	private void UpdateThumbnailView() {
		if (mThumbnailView != null) {
			if (Util.getSecureCamera()) {
				if (IsSecretGallery()) {											
					if(!Util.getHasCaptured()) {
						mThumbnailView
						.setBmpDrawable((BitmapDrawable) getResources()
								.getDrawable(
										R.drawable.camera_photo_preview_lock_disabled));
						mThumbnailView.SetBitmap(null);
					}else {
						if (mThumbnail != null) {
							mThumbnailView.SetBitmap(mThumbnail.GetBitmap());
						} else {
							mThumbnailView
									.setBmpDrawable((BitmapDrawable) getResources()
											.getDrawable(
													R.drawable.camera_photo_preview_lock_disabled));
							mThumbnailView.SetBitmap(null);
						}													
					}							
				} else {
					if (!Util.getHasCaptured()) {						
						mThumbnailView
						.setBmpDrawable((BitmapDrawable) getResources()
								.getDrawable(
										R.drawable.camera_photo_preview_lock_default));
						mThumbnailView.SetBitmap(null);
					} else {
						if (mThumbnail != null) {
							mThumbnailView.SetBitmap(mThumbnail.GetBitmap());
						} else {
							mThumbnailView
									.setBmpDrawable((BitmapDrawable) getResources()
											.getDrawable(
													R.drawable.camera_photo_preview_lock_default));
							mThumbnailView.SetBitmap(null);
						}							
					}						
				}
			} else {
				if (mThumbnail != null) {
					mThumbnailView.SetBitmap(mThumbnail.GetBitmap());
				} else {
					mThumbnailView
							.setBmpDrawable((BitmapDrawable) getResources()
									.getDrawable(
											R.drawable.camera_photo_preview_default));
					mThumbnailView.SetBitmap(null);
				}					
			}
		}
	}

	// Load the thumbnail of the most recent image/video taken from Db.
	public void GetLastThumbnail() {
		// Tries the holder's cached thumbnail first; only on null does it start an async load,
		// which skips the file cache (false) and queries the content resolver.
		mThumbnail = ThumbnailHolder.getLastThumbnail(getContentResolver());
		if (mThumbnail == null) {
			mLoadThumbnailTask = new LoadThumbnailTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			UpdateThumbnailView();
		}
	}

	/**
	 * Cancels any running load before starting a new one, so only the newest task can apply its
	 * result.
	 */
	private void GetLastThumbnailUncached() {
		CameraLog.v(TAG, "[ActivityBase] getLastThumbnailUncached");
		if (mLoadThumbnailTask != null) {
			mLoadThumbnailTask.cancel(true);
		}
		mLoadThumbnailTask = new LoadThumbnailTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Loads the newest capture's thumbnail off the main thread and hands it to SetThumbnail and
	 * UpdateThumbnailView on completion.
	 */
	private class LoadThumbnailTask extends AsyncTask<Void, Void, Thumbnail> {
		private boolean mLookAtCache;

		public LoadThumbnailTask(boolean lookAtCache) {
			CameraLog.v(TAG, "[ActivityBase] LoadThumbnailTask");
			mLookAtCache = lookAtCache;
		}

		@Override
		protected Thumbnail doInBackground(Void... params) {
			// Load the thumbnail from the file.
			ContentResolver resolver = getContentResolver();
			Thumbnail t = null;
			// Every load in this class passes false, so the file lookup is skipped and the content
			// resolver is always asked.
			if (mLookAtCache) {
				t = Thumbnail.GetLastThumbnailFromFile(getFilesDir(), resolver);
			}
			// Cancellation is checked between the file and resolver lookups so a cancelled task
			// skips the query.
			if (isCancelled()) {
				return null;
			}

			if (t == null) {
				Thumbnail[] result = new Thumbnail[1];
				int code = Thumbnail.GetLastThumbnailFromContentResolver(resolver, result);
				// Result codes: 1 takes result[0], 0 means none found, 2 makes the task cancel
				// itself so onPostExecute does not apply it; any other code also leaves t null.
				switch (code) {
				case 1:
					t = result[0];
					break;
				case 0:
					t = null;
					break;
				case 2:
					cancel(true);
					t = null;
					break;
				}
			}
			return t;
		}

		@Override
		protected void onPostExecute(Thumbnail thumbnail) {
			// A cancelled task leaves mThumbnail and the view unchanged.
			if (!isCancelled()) {
				SetThumbnail(thumbnail);
				UpdateThumbnailView();
			}
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		CameraLog.v(TAG, "[ActivityBase] setContentView");
		super.setContentView(layoutResID);
	}	
	
	/**
	 * Maps "3sec" to 3000, "5sec" to 5000 and anything else to -1; a null viewType keeps the
	 * previous duration and URI but still shows the dialog and posts the switch. The tap area is
	 * moved to the backup so taps are not delivered during quick view.
	 */
	public void GotoQuickView(String viewType,Uri showMediaUri) {
		if(viewType != null)
		{
			if(viewType.equals("3sec"))
				showView_MS = 3000;
			else if(viewType.equals("5sec"))
				showView_MS = 5000;
			else
				showView_MS = -1;
			this.showMediaUri = showMediaUri;
			if(mSingleTapArea != null){
				backupSingleTapArea = mSingleTapArea;
				mSingleTapArea = null;
			}
		}
		// The dialog is shown first and the switch is posted as a message, so it runs on a later
		// pass of the main loop.
		_GotoQuickViewDialogProc(getString(R.string.goto_quickview));
		mHandler.sendEmptyMessage(HANDLE_QUICKVIEW_DIALOG);

	}
	/**
	 * Does nothing unless the camera view is shown; reuses an existing dialog, turns it to the
	 * orientation compensation and disables swiping until the dialog is dismissed.
	 */
	private void _GotoQuickViewDialogProc(String str){
		if(IsInCameraApp()){
			if(_QuickViewDialog == null)
				_QuickViewDialog=new RotateProgressDialog(this);
			_QuickViewDialog.setMessage(str);
			_QuickViewDialog.showDialog();
			_QuickViewDialog.setOrientation(mOrientationManager.getCompensation());
			SetSwipingEnabled(false);
		} 
	}

	/**
	 * Returns false when there is no thumbnail or its URI is not valid, after resetting the
	 * thumbnail view to the placeholder for the current mode. A valid URI returns true even when
	 * no activity handles the review intent, which is only logged.
	 */
	public boolean GotoGallery() {
		if(mThumbnail == null) return false;
		Uri uri = mThumbnail.GetUri();
		if (Util.IsUriValid(uri, resolver)) {
			CameraLog.d(TAG,"[ActivityBase] GotoGallery() :: uri = " + uri);
			try {		
					Intent intent = new Intent("com.android.camera.action.REVIEW");
					// The MIME type comes from the resolver so the receiving activity can pick the
					// right viewer.
					intent.setDataAndType(uri, getContentResolver().getType(uri));
					intent.putExtra("camera_vmotion", true);
				 	startActivity(intent);            
			} catch (ActivityNotFoundException e) {
				CameraLog.e(TAG,"[ActivityBase] review image fail", e);
			}
			return true;
		} else {
			if (Util.getSecureCamera()) {
				if (IsSecretGallery())
					mThumbnailView.setBmpDrawable((BitmapDrawable) getResources()
							.getDrawable(R.drawable.camera_photo_preview_lock_disabled));
				else
					mThumbnailView.setBmpDrawable((BitmapDrawable) getResources()
							.getDrawable(R.drawable.camera_photo_preview_lock_default));								
			}else{
				mThumbnailView.setBmpDrawable((BitmapDrawable) getResources()
						.getDrawable(R.drawable.camera_photo_preview_default));			
			}
			mThumbnailView.SetBitmap(null);
			return false;
		}
	}
	
	/**
	 * Same checks and fallback as GotoGallery, but the review intent names an explicit gallery
	 * component, adds the "test_4648" extra and sets no MIME type.
	 */
	public boolean GotoGallery4648() {
		if(mThumbnail == null) return false;
		Uri uri = mThumbnail.GetUri();
		if (Util.IsUriValid(uri, resolver)) {
			CameraLog.d(TAG,"[ActivityBase] GotoGalleryDirect() :: uri = " + uri);
			try {		
					Intent intent = new Intent("com.android.camera.action.REVIEW", uri);					
					intent.putExtra("camera_vmotion", true);					
					intent.putExtra("test_4648", true);
					intent.setClassName("com.android.gallery3d", "com.android.gallery3d.app.Gallery");
					
				 	startActivity(intent);            
			} catch (ActivityNotFoundException e) {
				CameraLog.e(TAG,"[ActivityBase] review image fail", e);
			}
			return true;
		} else {
			if (Util.getSecureCamera()) {
				if (IsSecretGallery())
					mThumbnailView.setBmpDrawable((BitmapDrawable) getResources()
							.getDrawable(R.drawable.camera_photo_preview_lock_disabled));
				else
					mThumbnailView.setBmpDrawable((BitmapDrawable) getResources()
							.getDrawable(R.drawable.camera_photo_preview_lock_default));								
			}else{
				mThumbnailView.setBmpDrawable((BitmapDrawable) getResources()
						.getDrawable(R.drawable.camera_photo_preview_default));			
			}
			mThumbnailView.SetBitmap(null);
			return false;
		}
	}	
	
	
/////////////////////////////////////////////////////
	// App bridge between this activity and the PhotoPage state that hosts the camera screen nail.
	
	private boolean isPanoramaInitialized;
    /**
     * The nail handed to subclasses, read from the bridge after PhotoPage is started; recycled
     * when CreateCameraScreenNail runs again.
     */
    public ScreenNail mCameraScreenNail;
    protected View mCameraAppView;
	/**
	 * Created once by the first CreateCameraScreenNail and reused afterwards; each forwarding
	 * method checks it for null first.
	 */
	private MyAppBridge mAppBridge;
	protected boolean mResuming;

	/**
	 * Replaced in CreateCameraScreenNail by the bucket id of the current storage directory.
	 */
	private int bucketid = MediaSetUtils.CAMERA_BUCKET_ID;

	/**
	 * Passed to PhotoPage in its Bundle. The page asks it for the screen nail and gives it a
	 * Server through setServer; gestures and texture events are forwarded to this activity, and
	 * the activity reaches the page through mServer.
	 */
	class MyAppBridge extends AppBridge implements CameraScreenNail.Listener {
		private ScreenNail mCameraScreenNail;
		private Server mServer;
		@Override
		public ScreenNail attachScreenNail() {
			CameraLog.v(TAG, "[ActivityBase :: MyAppBridge]  attachScreenNail");
			// Built lazily: a CameraScreenNail when surface textures are available, otherwise a
			// static bitmap nail decoded from the placeholder drawable.
			if (mCameraScreenNail == null) {
				if (ApiHelper.HAS_SURFACE_TEXTURE) {
					mCameraScreenNail = new CameraScreenNail(this);
				} else {
					Bitmap b = BitmapFactory.decodeResource(
							getResources(), R.drawable.placeholder_empty);
					mCameraScreenNail = new StaticBitmapScreenNail(b);
				}
			}
			return mCameraScreenNail;
		}

		@Override
		public void detachScreenNail() {
			CameraLog.v(TAG, "[ActivityBase :: MyAppBridge]  detachScreenNail");
			// Clearing it makes the next attachScreenNail build a fresh nail.
			mCameraScreenNail = null;
		}

		/**
		 * Returns null until the page has called attachScreenNail.
		 */
		public ScreenNail getCameraScreenNail() {
			CameraLog.v(TAG, "[ActivityBase :: MyAppBridge]  getCameraScreenNail");
			return mCameraScreenNail;
		}

		@Override
		public boolean onSingleTapUp(int x, int y) {
			return ActivityBase.this.onSingleTapUp(x, y);
		}

		@Override
		public void onLongPress(int x, int y) {
			ActivityBase.this._OnLongPress(x, y);
		}

		@Override
		public void onFullScreenChanged(boolean full) {
			ActivityBase.this.OnFullScreenChanged(full);
			if(isPanorama()){
				if(!isPanoramaInitialized && full){
					isPanoramaInitialized = true;
					mServer.setIsPanoramaAfterInit(isPanoramaInitialized);
				}
				CameraLog.d(TAG, "onFullScreenChanged isPanoramaInitialized "+isPanoramaInitialized);
			}
		}

		@Override
		public void onPreviewTextureCopied() {
			CameraLog.v(TAG, "[ActivityBase :: MyAppBridge] onPreviewTextureCopied");
			ActivityBase.this.OnPreviewTextureCopied();
		}

		@Override
		public void onCaptureTextureCopied() {
			ActivityBase.this.OnCaptureTextureCopied();
		}

		@Override
		public void onCaptureAnimationEnded() {

			ActivityBase.this.OnCaptureAnimationEnded();
		}

		/**
		 * Only logs the flag; the answer comes from IsPanoramaModule, which is false in this base
		 * class.
		 */
		@Override
		public boolean isPanorama() {		
			CameraLog.d(TAG, "isPanorama() isPanoramaInitialized "+isPanoramaInitialized);
			return ActivityBase.this.IsPanoramaModule();
		}

		@Override
		public void requestRender() {
			ActivityBase.this.getGLRoot().requestRenderForced();
		}

		@Override
		public void setServer(Server s) {
			CameraLog.v(TAG, "[ActivityBase :: MyAppBridge] setServer");
			mServer = s;
		}

		@Override
		public boolean isStaticCamera() {
			// True exactly when attachScreenNail builds the static bitmap nail.
			return !ApiHelper.HAS_SURFACE_TEXTURE;
		}
		
		/**
		 * These helpers do nothing until setServer has supplied a server.
		 */
		private void _SwitchToQuickView(int showView_MS,Uri showMediaUri){
			if(mServer!=null)
				mServer.switchToQuickView(showView_MS,showMediaUri);				
	
			
		}
		
		private void _SetSwipingEnabled(boolean State){
			if(mServer!=null)
				mServer.setSwipingEnabled(State);
		}
		
		private void _NotifyScreenNailChanged(){
			if(mServer!=null)
				mServer.notifyScreenNailChanged();
		}
	}
	

	/**
	 * Base hook; panorama subclasses override it to change MyAppBridge.isPanorama.
	 */
	public boolean IsPanoramaModule() {
		CameraLog.v(TAG, "[ActivityBase] IsPanoramaModule()");
		return false;
	}

	/**
	 * Finds the root camera view, builds the page arguments, then starts PhotoPage if the state
	 * stack is empty or replaces its top state. The media path is "/local/all/" plus the storage
	 * bucket id when getPictures is true, or "/local/all/0" when it is false.
	 */
	public ScreenNail CreateCameraScreenNail(boolean getPictures) {
		CameraLog.v(TAG, "[ActivityBase] CreateCameraScreenNail() :: path = " + Storage.GetDirPath());
		mCameraAppView = findViewById(R.id.camera_app_root);
		// Sets the camera root view to a software layer.
		mCameraAppView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		Bundle data = new Bundle();
		bucketid = GalleryUtils.getBucketId(Storage.GetDirPath());
		String path = "/local/all/" + 
						(getPictures ? String.valueOf(bucketid) : "0");
		data.putString("media-set-path",path);
		data.putString("media-item-path",path);
		data.putBoolean("show_when_locked", false);

		// On later calls the old nail is recycled and the existing bridge is reused rather than a
		// new one created.
		if (mAppBridge != null) {
			mCameraScreenNail.recycle();
		} else {			
			mAppBridge = new MyAppBridge();
		}
		data.putParcelable("app-bridge", mAppBridge);
		if (getStateManager().getStateCount() == 0) {
			getStateManager().startState(PhotoPage.class, data);
		} else {
			getStateManager().switchState(
					getStateManager().getTopState(), PhotoPage.class, data);
		}
		// Read only after the state change, since the bridge creates its nail in attachScreenNail.
		mCameraScreenNail = mAppBridge.getCameraScreenNail();
		return mCameraScreenNail;
	}

	private Animation mCameraAppViewFadeIn;
	private Animation mCameraAppViewFadeOut;

	public boolean mShowCameraAppView = true;
	public boolean mPaused;

	/**
	 * Builds the two fade animations once and reuses them; fading out hides the view only when the
	 * animation ends, through HideCameraAppView. Needs mCameraAppView, which
	 * CreateCameraScreenNail sets.
	 */
	private void _UpdateCameraAppView() {
		CameraLog.v(TAG, "[ActivityBase] _UpdateCameraAppView");
		if (mCameraAppViewFadeIn == null) {
			mCameraAppViewFadeIn = new AlphaAnimation(0f, 1f);
			mCameraAppViewFadeIn.setDuration(CAMERA_APP_VIEW_TOGGLE_TIME);
			mCameraAppViewFadeIn.setInterpolator(new DecelerateInterpolator());

			mCameraAppViewFadeOut = new AlphaAnimation(1f, 0f);
			mCameraAppViewFadeOut.setDuration(CAMERA_APP_VIEW_TOGGLE_TIME);
			mCameraAppViewFadeOut.setInterpolator(new DecelerateInterpolator());
			mCameraAppViewFadeOut.setAnimationListener(new HideCameraAppView());
		}

		if (mShowCameraAppView) {
			mCameraAppView.setVisibility(View.VISIBLE);
			mCameraAppView.requestLayout();
			mCameraAppView.startAnimation(mCameraAppViewFadeIn);
		} else {
			mCameraAppView.startAnimation(mCameraAppViewFadeOut);
		}
	}

	/**
	 * Acts only when the value changes. Going to full screen resets showView_MS to 0 and restores
	 * the backed-up tap area; leaving it moves the tap area to the backup so taps are not
	 * delivered. The view and the delayed thumbnail refresh are touched only when not paused or
	 * finishing.
	 */
	protected void OnFullScreenChanged(boolean full) {
		CameraLog.v(TAG, "[ActivityBase] OnFullScreenChanged("+full+")");
		if (mShowCameraAppView != full) {
			if(full == true){
				showView_MS = 0;
				if(backupSingleTapArea != null)
				mSingleTapArea = backupSingleTapArea;
			}else{
				if(mSingleTapArea != null){
				backupSingleTapArea = mSingleTapArea;
				mSingleTapArea = null;				
				}
			}
			mShowCameraAppView = full;
			if (!mPaused && !isFinishing()) {
				_UpdateCameraAppView();

				// If going to FullScreen from PhotoPage, do the lazy update to
				// save the power.
				if (full && mUpdateThumbnailDelayed) {
					GetLastThumbnailUncached();
					mUpdateThumbnailDelayed = false;
				}
			}
		}
	}

    @Override
    public void onLayoutChange(View v,
            int left, int top, int right, int bottom) {
		CameraLog.i(TAG, "[ActivityBase] onLayoutChange");    	
		
		if(mAppBridge == null)
		{
			CameraLog.e(TAG, "mAppBridge == null ");			
			return;
		}
	    
        // Example: a layout of 1080 by 1920 at display rotation 90 gives 90 % 180 != 0, so the
        // preview frame is set to 1920 by 1080.
        int width = right -  left;
        int height = bottom - top;
        if (ApiHelper.HAS_SURFACE_TEXTURE) {
            // The cast holds because attachScreenNail builds a CameraScreenNail whenever
            // HAS_SURFACE_TEXTURE is true.
            CameraScreenNail s = (CameraScreenNail) mCameraScreenNail;
            if( (Util.GetDisplayRotation(this) % 180) == 0)  
        	s.setPreviewFrameLayoutSize(width, height);
    	 else 
         	s.setPreviewFrameLayoutSize(height, width);

            NotifyScreenNailChanged();
        }
    }
    


    /**
     * Set by the delete-picture receiver while the camera view is hidden, and consumed by
     * OnFullScreenChanged when full screen returns.
     */
    private boolean mUpdateThumbnailDelayed = false;
	/**
	 * When the fade-out ends, hides the camera view and, if a quick-view dialog exists, dismisses
	 * it and re-enables swiping; the field itself stays set until onPause or onResume clears it.
	 */
	private class HideCameraAppView implements Animation.AnimationListener {
			public void onAnimationEnd(Animation animation) {
				mCameraAppView.setVisibility(View.INVISIBLE);
				if(ActivityBase.this.getGotoQuickViewDialog() != null ){
					ActivityBase.this.getGotoQuickViewDialog().dismissDialog();
					ActivityBase.this.SetSwipingEnabled(true);
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
	}
	
    /**
     * mSingleTapArea is the view given to the tap and long-press hooks; backupSingleTapArea holds
     * it while the camera view is hidden or quick view runs.
     */
    private View mSingleTapArea;
    private View backupSingleTapArea;
	public void setSingleTapUpListener(View singleTapArea) {
		CameraLog.v(TAG, "[ActivityBase] setSingleTapUpListener "+singleTapArea);
		mSingleTapArea = singleTapArea;
	}
	
    /**
     * Always reports the tap as not consumed; the area passed on may be null while it is backed
     * up.
     */
    private boolean onSingleTapUp(int x, int y) {
    	CameraLog.v(TAG, "[ActivitityBase] gesture private onSingleTapUp");
    	onSingleTapUp(mSingleTapArea, x, y);
    	return false;
    }
	/**
	 * Subclass hook for taps from the page; the base version only logs.
	 */
	protected void onSingleTapUp(View singleTapArea, int x, int y) {
		CameraLog.v(TAG, "[ActivitityBase] gesture protected onSingleTapUp");
	}
	
    private void _OnLongPress(int x, int y) {

		CameraLog.d(TAG, "[ActivityBase] onLongPress");
		onLongPress(mSingleTapArea, x, y);
	}
	
	/**
	 * Subclass hook for long presses; the base version only logs.
	 */
	protected void onLongPress(View singleTapArea, int x, int y) {
		CameraLog.d(TAG, "[ActivityBase] gesture protected onLongPress");
	}
	
	/**
	 * Subclass resume work, run from onResume or, when deferred, from onWindowFocusChanged.
	 */
	protected abstract void doOnResume();

	/**
	 * No-op until CreateCameraScreenNail has created the bridge.
	 */
	public void SetSwipingEnabled(boolean State){
		CameraLog.w(TAG, "[ActivityBase] SetSwipingEnabled("+State+")");
		if(mAppBridge!=null)
			mAppBridge._SetSwipingEnabled(State);
	}
		
	public void NotifyScreenNailChanged(){
		CameraLog.v(TAG, "[ActivityBase] NotifyScreenNailChanged()");		
		if(mAppBridge!=null)
			mAppBridge._NotifyScreenNailChanged();
	}
	
	protected void OnPreviewTextureCopied() {
		CameraLog.v(TAG, "[ActivityBase] onPreviewTextureCopied");
	}

	protected void OnCaptureTextureCopied() {
	}

	protected void OnCaptureAnimationEnded() {
		CameraLog.v(TAG, "[ActivityBase] onCaptureAnimationEnded");
	}

	/**
	 * Same value as mShowCameraAppView, which OnFullScreenChanged keeps in step with the page's
	 * full-screen state.
	 */
	public boolean IsInCameraApp() {
		return mShowCameraAppView;
	}
	public void SetIsPanoramaAfterInit(boolean value) {
		isPanoramaInitialized = value;
	}
	
	private void _InitSecureCamera(){
		_CheckEnterWithSecureIntent();	
		_RegisterScreenOffReceiver();
		Util.setHasCaptured(false);
	}	
	
	/**
	 * Secure mode is on only when the keyguard is locked and the launch action is the secure
	 * camera action; any other case turns it off.
	 */
	private void _CheckEnterWithSecureIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		if (_IsKeyguardLocked()) {
			if (action != null
					&& action.equals("almero.vegacamera.action.CAMERA_SECURE")) {
				Util.setSecureCamera(true);
			} else {
				Util.setSecureCamera(false);			
			}
		} else {
			Util.setSecureCamera(false);
		}
	}
	
	private void _RegisterScreenOffReceiver() {
		CameraLog.v(TAG, "_RegisterScreenOffReceiver");
		IntentFilter ScreenOffFilter = new IntentFilter(
				Intent.ACTION_SCREEN_OFF);
		// Registered once from onCreate and unregistered in onDestroy, so it lives for the whole
		// activity.
		registerReceiver(mScreenOffReceiver, ScreenOffFilter);
	}

	private void _UnregisterScreenOffReceiver() {
		CameraLog.v(TAG, "_UnregisterScreenOffReceiver");
		unregisterReceiver(mScreenOffReceiver);
	}
	
	/**
	 * When the screen turns off, finishes the activity only in secure mode; in normal mode it
	 * stays open.
	 */
	private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Util.getSecureCamera()) {
				CameraLog	.d(TAG,
								"[ActivityBase] onReceive :: mScreenOffReceiver >> finish()");
				finish();
			}
		}
	};

	public boolean IsSecretGallery() {
		return Util._GetValueSecretAppState(getContentResolver());
	}

	/**
	 * Returns true and asks the window to turn the screen on when the intent has "screen-off" =
	 * true.
	 */
	protected boolean checkFromCameraButtonIntent() {
		Intent intent = getIntent();
		boolean flag;
		if (intent.getBooleanExtra("screen-off", false) == true) {
			CameraLog.d(TAG, "checkFromCameraButtonIntent true");
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			flag = true;
		} else
			flag = false;
		return flag;
	}

	/**
	 * Called from onCreate after ShowErrorFOTA when "camera_on" reads 0.
	 */
	protected abstract void ReturnCameraEntry();

	/**
	 * Called from onCreate's availability check and from the observer whenever "camera_on" reads
	 * 0.
	 */
	protected abstract void ShowErrorFOTA();

	/**
	 * Called in onCreate after the availability check, whatever its result, followed by
	 * TestCodeFactory.
	 */
	protected abstract void ActivityFactory();
	
	protected abstract void TestCodeFactory();
	
	/////////////thumbnail
	private static final String ACTION_DELETE_PICTURE = "com.almero.app.vegacamera.action.DELETE_PICTURE";
	
	/**
	 * Used by the local receiver registered in onResume and removed in onPause.
	 */
	private IntentFilter mDeletePictureFilter = new IntentFilter(ACTION_DELETE_PICTURE);
	
    /**
     * Refreshes the thumbnail now if the camera view is shown; otherwise it marks the refresh as
     * pending until full screen returns.
     */
    private BroadcastReceiver mDeletePictureReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			CameraLog.v(TAG, "[ActivityBase] onReceive");
			
			if (mShowCameraAppView) {
				GetLastThumbnailUncached();
			} else {
				mUpdateThumbnailDelayed = true;
			}
		}
	};
	
}
