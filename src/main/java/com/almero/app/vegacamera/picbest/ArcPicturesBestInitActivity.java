/*
 * Base activity for the best-shot editing screens: it takes a list of captured image paths from
 * its launching intent, keeps them as an array for the editing code, and after a save it records
 * the image in the MediaStore and sets the activity result. onCreate reads the intent extras and
 * stores the screen size as landscape in static fields. It then creates the engine and converts
 * the path list; an empty or absent list shows a toast and posts a delayed finish message to
 * mHandler. Touches pass through a GestureDetector to the IsingleTapUp listener set with
 * setListener, which gets tap coordinates. CheckMediaScanner branches on the concrete activity
 * type and the fromWhere extra, then UpdateImage or bestface_processAfterSave decides the result
 * and whether to finish.
 */
package com.almero.app.vegacamera.picbest;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.bridge.common.ApiHelper;
import com.almero.app.vegacamera.picbest.app.PicImgView;
import com.almero.app.vegacamera.picbest.app.PicturesBestEngine;
import com.almero.app.vegacamera.picbest.app.RectImageView_Person;
import com.almero.app.vegacamera.picbest.util.Utils;
import com.almero.app.vegacamera.ui.RotateProgressDialog;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.io.File;
import java.util.ArrayList;

public class ArcPicturesBestInitActivity extends Activity
{
	/**
	 * Intent extra keys read in onCreate; the file list key also decides whether any of the other
	 * extras are read at all.
	 */
	private static final String FOLDER_PATH = "folder_path";
	private static final String FILE_LIST_KEY = "file_list_key";
	
	// Time the activity was created
	public long mTime=0;
	
	protected static final String COMMON_PREFERENCES = "common_preferences";
	public static final String EXTRA_BESTFACE_URI_FORMMS = "bestfaceUriforMMS";
	public static final String EXTRA_BESTFACE_FILENAME_FORMMS = "bestfaceFilenameforMMS";	
	public static final String EXTRA_BESTFACE_URI_FOR_THUMBUPDATE = "bestfacethumbnailUpdate";
	public static final String EXTRA_BESTFACE_FILENAME_TO_QVIEW = "bestfaceFilenametoQView";
	/**
	 * Message code posted to mHandler; MainHandler answers it by finishing the activity.
	 */
	public static final int FINISH_ACTIVITY_CAUSE_PICTURE_NUMBER = 0x1e;
	private final static String TAG = "PictureBestApplication";

	protected static int BURST13M = 12000000;
	protected boolean is_13M = false;

	// Folder path of the saved pictures
	public static String mresultDir = "/mnt/sdcard/DCIM/Camera/";

	// Captured Amount is 5 only
	public final int PICTURE_NUM = 5;

	/**
	 * Holds the intent's path list only until mapArrayListToStringArray copies it into mPhotos,
	 * after which it is set to null.
	 */
	private ArrayList<String> mFileList = null;
	protected PicturesBestEngine mPicturesBestEngine = null;
	/**
	 * Filled once from mFileList; null means no paths arrived, which CheckFileList tests for.
	 */
	protected String[] mPhotos = null;
	private GestureDetector mGestureDetector = null;

	// Screen orientation values
	public static int ORIENTATION_0 = 0;
	public static int ORIENTATION_90 = 90;
	public static int ORIENTATION_180 = 180;
	public static int ORIENTATION_270 = 270;
	
	public float screenScaleSize = 0.5f;
	
	public static int mCurrentState = -1;
	
	/**
	 * Static, so the latest instance's onCreate overwrites them; after onCreate width is always >=
	 * height.
	 */
	public static int SCREEN_WIDTH_INIT_ACTIVITY = 0;
	public static int SCREEN_HEIGHT_INIT_ACTIVITY = 0;	
	
	/**
	 * Created lazily by showProgressDialog and dropped by hideProgressDialog, so each hide/show
	 * pair builds a new dialog.
	 */
	private RotateProgressDialog mProgressDialog = null;
	protected PicImgView mPhotoView = null;
	/**
	 * Entries may be null; onDestroy recycles the bitmaps of the non-null ones.
	 */
	protected RectImageView_Person[] mPersonViewArray = null;

	/**
	 * This class never creates the listener; onResume and onPause enable and disable it only when
	 * something has assigned it.
	 */
	protected OrientationEventListener mOrientationEventListener = null;

	/**
	 * CheckMediaScanner and bestface_processAfterSave call equals on this value, so it must be
	 * non-null by the time a save is reported.
	 */
	private String mFromWhere = null;
	/**
	 * On the "Camera" path the value "ok" makes bestface_processAfterSave finish at once with the
	 * quick view extra; it must be non-null there.
	 */
	private String mTransferQV = null;
	/**
	 * Source of the location and pixel size written into the MediaStore row by UpdateImage.
	 */
	ImageDataParcel mImageData;
	
	/**
	 * Reset to null by the dismiss and cancel listeners set in bestface_createNprocess_Popup.
	 */
	protected Dialog popupDialog = null;

	protected String SaveFileName = null;
	
	// For Exiting Locked Camera
	private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Screen-off closes the screen only in secure camera mode; otherwise the broadcast is
			// ignored.
			if (Util.getSecureCamera()) {
				CameraLog.d(TAG, "[ArcPictureBestInitActivity] onReceive :: mScreenOffReceiver >> finish()");
				finish();
			}
		}
	};
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two must stay paired, since
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
	 */
	private void _RegisterScreenOffReceiver()
	{
		CameraLog.v(TAG, "_RegisterScreenOffReceiver");

		IntentFilter ScreenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenOffReceiver, ScreenOffFilter);
	}

	private void _UnregisterScreenOffReceiver()
	{
		CameraLog.v(TAG, "_UnregisterScreenOffReceiver");

		unregisterReceiver(mScreenOffReceiver);
	}

	/**
	 * Loads the libraries one after another; an UnsatisfiedLinkError stops at the failing library,
	 * so the ones after it are not loaded. The error is only printed, so class initialization
	 * still succeeds.
	 */
	protected static void loadLibs() {
		try {
			System.loadLibrary("arcplatform");
			System.loadLibrary("adkutils");
			System.loadLibrary("amcm");
			System.loadLibrary("arcsoft_detection_base");
			System.loadLibrary("arcsoft_smile_detection");
			System.loadLibrary("arcpicbest");
			
		} catch (UnsatisfiedLinkError err) {
			err.printStackTrace();
		}
	}

	static {
		// Runs once, when the class is first initialized, before any instance exists.
		loadLibs();
	}

	/**
	 * The gesture callbacks call the listener without a null check, so it must be set before taps,
	 * short flings or short scrolls arrive.
	 */
	void setListener(IsingleTapUp l) {
		miSingleTapUp = l;
	}

	/**
	 * Receives the touch position in view pixels, cut to int.
	 */
	interface IsingleTapUp {
		void ontouch(int x, int y);
	}

	IsingleTapUp miSingleTapUp;

	/**
	 * Called last in onCreate; until then onTouchEvent skips the null detector.
	 */
	private void init() {
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Example: a list of five paths gives mPhotos of length 5 and mFileList null. An existing
	 * mPhotos is kept as is. On a null or empty list mPhotos stays null, a toast appears and
	 * finish follows after 1000 ms.
	 */
	private void mapArrayListToStringArray() {
		if (mFileList == null || mFileList.isEmpty()) {
			Util.ShowDisableCustomToast(this, 136);
			mHandler.sendEmptyMessageDelayed(FINISH_ACTIVITY_CAUSE_PICTURE_NUMBER, 1000);
			
			return;
		}
		CameraLog.e(TAG, " [ArcPictureBestInitActivity] mapArrayListToStringArray() mFileList.size = " + mFileList.size());
		if (mPhotos == null) {
			mPhotos = new String[mFileList.size()];
			mFileList.toArray(mPhotos);
		}
		mFileList = null;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		CameraLog.e(TAG,"[ArcPictureBestInitActivity] Arctivity onCreate() in");
		super.onCreate(savedInstanceState);

		// Full screen is set before the no-title request, and both come before any content is set
		// in this method.
		Window window = getWindow();
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
			// requestWindowFeature must run before content is set, or the platform throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mTime = System.currentTimeMillis();
		
		// Screen size, stored as landscape (width >= height)
	    DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREEN_WIDTH_INIT_ACTIVITY = dm.widthPixels;
		SCREEN_HEIGHT_INIT_ACTIVITY = dm.heightPixels;		
		
		// Example: a portrait display of 1080x1920 is stored as width 1920, height 1080.
		if(SCREEN_WIDTH_INIT_ACTIVITY < SCREEN_HEIGHT_INIT_ACTIVITY){
			int temp = SCREEN_HEIGHT_INIT_ACTIVITY;
			SCREEN_HEIGHT_INIT_ACTIVITY = SCREEN_WIDTH_INIT_ACTIVITY;
			SCREEN_WIDTH_INIT_ACTIVITY = temp;
		}			

		_RegisterScreenOffReceiver();		
		
		// get intent.
		Intent intent = getIntent();
		if (intent != null)
		{
			// The other extras are read only when the file list is present; otherwise mresultDir
			// keeps its default and mFileList stays null, leading to the delayed finish.
			if( intent.getStringArrayListExtra(FILE_LIST_KEY) != null)
			{
				// getStringExtra returns null when the extra is absent, so mresultDir can become
				// null here.
				mresultDir = intent.getStringExtra(FOLDER_PATH);
                mFileList = intent.getStringArrayListExtra(FILE_LIST_KEY);
                mFromWhere = intent.getStringExtra("fromWhere");
                mTransferQV = intent.getStringExtra("transfertoQuickvieiw");
                mImageData = intent.getParcelableExtra("imageData");
			}
		}
		// Without image data, mLocation stays null and mWidth and mHeight stay 0, so UpdateImage
		// writes zero sizes and no coordinates.
		if (mImageData != null) {
			mLocation = mImageData.getLocation();
			mWidth = mImageData.getWidth();
			mHeight = mImageData.getHeight();
		}
		
		mPicturesBestEngine = new PicturesBestEngine();

		// A failed mapping only schedules finish; onCreate still goes on to init().
		mapArrayListToStringArray();

		init();
		
		CameraLog.e(TAG,"[ArcPictureBestInitActivity] Arctivity onCreate() out");
	}

	/**
	 * Same failure handling as the mapping step: toast, then finish after 1000 ms, and false tells
	 * the caller to stop.
	 */
	protected boolean CheckFileList()
	{
		if (mPhotos == null) {
			Util.ShowDisableCustomToast(this, 136);
			mHandler.sendEmptyMessageDelayed(FINISH_ACTIVITY_CAUSE_PICTURE_NUMBER, 1000);
			return false;
		}
		return true;
	}

	/**
	 * NoSuchFieldError is caught and logged before setAttributes runs, so the window keeps its
	 * attributes when the vendor class lacks the field.
	 */
	protected void _AddBlockDualWindowFlag(Window w)
	{
		if (w != null) {
			try{
				WindowManager.LayoutParams attr = w.getAttributes();
				android.view.VendorWindow.setOemFlags(attr, 49152);
				w.setAttributes(attr);
			}catch(NoSuchFieldError e){
				CameraLog.e(TAG, "_AddBlockDualWindowFlag : NoSuchFieldError");
			}
		}
	}

	/**
	 * Adds FLAG_SHOW_WHEN_LOCKED only in secure camera mode, so the screen can appear over the
	 * lock screen.
	 */
	protected void _AddShowWhenLockWindowFlag(Window w)
	{
		if (Util.getSecureCamera() && w != null) {
			try{
				WindowManager.LayoutParams params = w.getAttributes();
				params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
				w.setAttributes(params);
			}catch(NoSuchFieldError e){
				CameraLog.e(TAG, "_AddShowWhenLockWindowFlag : NoSuchFieldError");
			}
		}
	}

	@Override
	protected void onResume()
	{
		// The flags are applied again on every resume, before super.onResume.
		_AddBlockDualWindowFlag(this.getWindow());
		_AddShowWhenLockWindowFlag(this.getWindow());
		CameraLog.e(TAG,"[ArcPictureBestInitActivity] Arctivity onResume() in");
		
		super.onResume();
		if (mOrientationEventListener != null) {
			mOrientationEventListener.enable();
		}
		
		CameraLog.e(TAG,"[ArcPictureBestInitActivity] Arctivity onResume() out");
	}

	@Override
	protected void onPause()
	{
		// Dismissing the popup fires its dismiss listener, which sets popupDialog to null.
		super.onPause();

		// for popup button
		if (popupDialog != null && popupDialog.isShowing())
		{
			popupDialog.dismiss();
		}

		if (mOrientationEventListener != null) {
			mOrientationEventListener.disable();
		}
		
		// The isFinishing check keeps an activity that is already finishing from having its result
		// replaced by the cancelled one with the camera-force-finish extra.
		if(Util.GetSecretBoxIntent(this) && !isFinishing()){
			CameraLog.d(TAG, "onPause force finish from SecretBox");
			Intent pauseIntent = new Intent();
			pauseIntent.putExtra("camera-force-finish", true);
			setResult(RESULT_CANCELED, pauseIntent);
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		CameraLog.e(TAG,"[ArcPictureBestInitActivity] Arctivity onDestroy() in");
		// Bitmaps are recycled here, before bestface_resetResouceonDestroy drops the view
		// references.
		if(mPhotoView != null)
		{
			mPhotoView.bitmapRecycle();
		}
		if(mPersonViewArray != null)
		{
			for(int i =0;i < mPersonViewArray.length;i++)
			{
				if(mPersonViewArray[i] != null)
				{
					mPersonViewArray[i].bitmapRecycle();
				}
			}
		}

		_UnregisterScreenOffReceiver();
		
		// Delete temp file
		com.almero.app.vegacamera.picbest.util.Utils.
			DeleteLocalFile("/data/data/com.almero.app.vegacamera.picbest.app/files/tempImage.jpg");
			
		bestface_resetResouceonDestroy();
		super.onDestroy();
		
		CameraLog.e(TAG,"[ArcPictureBestInitActivity] Arctivity onDestroy() out");
	}
	
	/**
	 * Drops references so no later code reuses them; since mHandler becomes null here,
	 * mapArrayListToStringArray and CheckFileList must not run after onDestroy.
	 */
	private void bestface_resetResouceonDestroy() {
		
		if (mGestureDetector != null) { mGestureDetector = null; }
		if (mProgressDialog != null) { mProgressDialog = null; }
		if (mPhotoView != null) { mPhotoView = null; }
		if (mPersonViewArray != null) { mPersonViewArray = null; }
		if (popupDialog != null) { popupDialog = null; }
		
		if (mOrientationEventListener != null){ mOrientationEventListener = null; }
		if (mPicturesBestEngine != null) { mPicturesBestEngine = null; }
		if (mFileList != null) { mFileList = null; } 
		if (mPhotos != null) { mPhotos = null; } 
		if (mHandler != null){ mHandler = null; }
		
	}

	/**
	 * Turns small movements into taps: a fling or scroll within 30 px of its start on both axes is
	 * reported as a tap at its end. Example: (100,100) to (120,125) gives dx 20 and dy 25, so a
	 * tap at (120,125); (100,100) to (140,100) gives dx 40 and is ignored.
	 */
	private class MyGestureListener implements GestureDetector.OnGestureListener
	{
		private static final int SWIPE_MIN_DISTANCE = 30;

		@Override
		public boolean onDown(MotionEvent e) {
			CameraLog.e(TAG,"[ArcPictureBestInitActivity] touch onDown()");
			return false;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			CameraLog.e(TAG,"touch onFling()");
			if (e1 != null && e2 != null && Math.abs(e1.getX() - e2.getX()) < SWIPE_MIN_DISTANCE && Math.abs(e1.getY() - e2.getY()) < SWIPE_MIN_DISTANCE)
			{
				miSingleTapUp.ontouch((int) e2.getX(), (int) e2.getY());
				return true;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			CameraLog.e(TAG,"[ArcPictureBestInitActivity] touch onLongPress()");
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			CameraLog.e(TAG,"touch onScroll()");
			if (e1 != null && e2 != null && Math.abs(e1.getX() - e2.getX()) < SWIPE_MIN_DISTANCE && Math.abs(e1.getY() - e2.getY()) < SWIPE_MIN_DISTANCE)
			{
				miSingleTapUp.ontouch((int) e2.getX(), (int) e2.getY());
				return true;
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
			CameraLog.e(TAG,"[ArcPictureBestInitActivity] touch onShowPress()");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			CameraLog.e(TAG,"[ArcPictureBestInitActivity] touch onSingleTapUp()");
			int x = (int) e.getX();
			int y = (int) e.getY();
			miSingleTapUp.ontouch(x, y);
			// The false return has no effect on dispatch, because onTouchEvent ignores what the
			// detector returns.
			return false;
		}
	}
	
	/**
	 * Menu, search and volume presses are consumed and do nothing; other keys, back included, go
	 * to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				ret = true;
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}

	/**
	 * The same four keys are consumed on release as well as on press.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean ret = false;

		CameraLog.i(TAG, "[ArcPicturesBestInit] onKeyUp()");
		CameraLog.w(TAG, "[ArcPicturesBestInit] keyCode :: " + keyCode);

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_SEARCH:
				ret = true;
				break;
			case KeyEvent.KEYCODE_MENU:
				ret = true;
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				ret = true;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				ret = true;
				break;
			default:
				ret = super.onKeyUp(keyCode, event);
				break;
		}
		return ret;
	}

	/**
	 * Every event is fed to the detector, but the return value always comes from the default
	 * Activity handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mGestureDetector != null)
		{
			mGestureDetector.onTouchEvent(event);
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * The first call builds the dialog with the processing message; later calls only show it
	 * again.
	 */
	protected void showProgressDialog()
	{
		if (mProgressDialog == null)
		{
			mProgressDialog = new RotateProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.picbest_processing));
			mProgressDialog.showDialog();
		}
		else
		{
			mProgressDialog.showDialog();
		}
	}

	/**
	 * Hides only a showing dialog and then drops it, so the next showProgressDialog builds a new
	 * one.
	 */
	protected void hideProgressDialog()
	{
		if (mProgressDialog != null && mProgressDialog.isShowDialog())
		{
			mProgressDialog.dismissDialog();
			mProgressDialog = null;
		}
	}

	/**
	 * The title comes from Util.CreateJpegName using the given time.
	 */
	protected String createName(long dateTaken) {
		String title = Util.CreateJpegName(dateTaken);
		return title;
	}
	
	/**
	 * Hook called before each save or cancel ends; empty here.
	 */
	protected void bestface_deleteTempFile() { }
	
	
	/**
	 * Confirmation popup: Yes runs the temp-file hook, sets RESULT_CANCELED and finishes; No only
	 * closes the popup.
	 */
	protected void bestface_createNprocess_Popup() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ArcPicturesBestInitActivity.this);
		String msg = getString(R.string.no_save_ok_btn);
		String Confirmtitle = getString(R.string.popup_title_confirm);
		String btn_yes = getString(R.string.popup_button_yes);
		String btn_no = getString(R.string.popup_button_no);

		builder.setTitle(Confirmtitle);
		builder.setMessage(msg);
		builder.setCancelable(true);
		builder.setPositiveButton(btn_yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if (popupDialog != null && popupDialog.isShowing())
				{
					popupDialog.dismiss();
				}

				bestface_deleteTempFile();

				ArcPicturesBestInitActivity.this.setResult(RESULT_CANCELED);
				ArcPicturesBestInitActivity.this.finish();
			}
		}).setNegativeButton(btn_no, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if (popupDialog != null && popupDialog.isShowing())
				{
					popupDialog.dismiss();
				}
			}
		});

		// Flags go on the dialog's own window after show(), so it gets the same window treatment
		// as the activity.
		popupDialog = builder.create();
		popupDialog.show();
		_AddBlockDualWindowFlag(popupDialog.getWindow());
		_AddShowWhenLockWindowFlag(popupDialog.getWindow());
		// Volume keys are swallowed, back and search close the popup, and other keys get the
		// default handling.
		popupDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				boolean ret = false;

				switch (keyCode)
				{
					case KeyEvent.KEYCODE_VOLUME_DOWN:
						ret = true;
						break;
					case KeyEvent.KEYCODE_VOLUME_UP:
						ret = true;
						break;
					case KeyEvent.KEYCODE_BACK:
						if (popupDialog != null && popupDialog.isShowing())
						{
							popupDialog.dismiss();
						}
						ret = true;
						break;
					case KeyEvent.KEYCODE_SEARCH:
						if (popupDialog != null && popupDialog.isShowing())
						{
							popupDialog.dismiss();
						}
						ret = true;
						break;

					default:
						break;
				}

				return ret;
			}
		});

		// popupDialog is cleared on dismiss and on cancel, so later isShowing checks see null
		// instead of a stale dialog.
		popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				popupDialog = null;
			}
		});

		popupDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				popupDialog = null;
			}
		});

	}
	
	/**
	 * Image capture gets the uri and path with RESULT_OK and finishes. Attach gets the same extras
	 * but does not finish here; UpdateImage finishes after. Camera either finishes with the quick
	 * view extra or sets the thumbnail extra. Any other fromWhere sets no result.
	 */
	private void bestface_processAfterSave(String filePath, Uri uri) {
		Intent bestfaceintent = new Intent();

		if (mFromWhere.equals("mIsImageCaptureIntent")) {
			bestfaceintent.putExtra(EXTRA_BESTFACE_URI_FORMMS, uri);
			bestfaceintent.putExtra(EXTRA_BESTFACE_FILENAME_FORMMS, filePath);
			setResult(RESULT_OK, bestfaceintent);
			finish();
		}
		else if (mFromWhere.equals("mIsAttachContentsCameraIntent")) {
			bestfaceintent.putExtra(EXTRA_BESTFACE_URI_FORMMS, uri);
			bestfaceintent.putExtra(EXTRA_BESTFACE_FILENAME_FORMMS, filePath);
			setResult(RESULT_OK, bestfaceintent);
		}
		else if (mFromWhere.equals("Camera")) {
			if (mTransferQV.equals("ok")) {
				bestfaceintent.putExtra(EXTRA_BESTFACE_FILENAME_TO_QVIEW, uri);
				setResult(RESULT_OK, bestfaceintent);
				finish();
				
			} else {
				bestfaceintent.putExtra(EXTRA_BESTFACE_URI_FOR_THUMBUPDATE, uri);
				setResult(RESULT_OK, bestfaceintent);
			}
		}
	}
	
	
	/**
	 * Picks the save path by activity type and fromWhere. Image capture only broadcasts the new
	 * picture and reports back. Every other case also inserts a MediaStore row through
	 * UpdateImage, which then finishes.
	 */
	public void CheckMediaScanner(final String title, final String filePath, final long dateTaken)
	{

		Uri uri = Uri.parse("file://" + filePath);
		Intent i = new Intent();
		i.putExtra(EXTRA_BESTFACE_FILENAME_FORMMS, filePath);

		if (this instanceof BestShotEditActivity)
		{
			// No MediaStore insert on this path; the two broadcasts announce the file uri, and
			// bestface_processAfterSave finishes the activity.
			if (mFromWhere.equals("mIsImageCaptureIntent")) {
				bestface_deleteTempFile();
				sendBroadcast(new Intent(android.hardware.Camera.ACTION_NEW_PICTURE, uri));
				sendBroadcast(new Intent("com.almero.app.vegacamera.NEW_PICTURE", uri));
				Util.ShowCustomStringToast(this, getResources().getString(R.string.picbest_save_successed), Toast.LENGTH_SHORT);
				bestface_processAfterSave(filePath, uri);

			} else if (mFromWhere.equals("mIsAttachContentsCameraIntent")) {
				Util.ShowCustomStringToast(this, getResources().getString(R.string.picbest_save_successed), Toast.LENGTH_SHORT);
				UpdateImage(getContentResolver(), title, filePath, dateTaken);
			}
			else {
				Util.ShowCustomStringToast(this, getResources().getString(R.string.picbest_save_successed), Toast.LENGTH_SHORT);
				UpdateImage(getContentResolver(), title, filePath, dateTaken);
			}
		}
		else if (this instanceof SelfShotEditActivity)
		{
			if (mFromWhere.equals("mIsImageCaptureIntent")) {
				bestface_deleteTempFile();
				bestface_processAfterSave(filePath, uri);
				sendBroadcast(new Intent(android.hardware.Camera.ACTION_NEW_PICTURE, uri));
				sendBroadcast(new Intent("com.almero.app.vegacamera.NEW_PICTURE", uri));
				setResult(RESULT_OK, i);
				finish();
				
			} else if (mFromWhere.equals("mIsAttachContentsCameraIntent")) {
				UpdateImage(getContentResolver(), title, filePath, dateTaken);
			}
			else
			{
				Util.ShowCustomStringToast(this, getResources().getString(R.string.picbest_save_successed), Toast.LENGTH_SHORT);
				UpdateImage(getContentResolver(), title, filePath, dateTaken);
				// Only the camera path of SelfShotEditActivity marks that a capture happened.
				Util.setHasCaptured(true);
			}
		}
	}

	/**
	 * Builds the MediaStore row: title, a display name with ".jpg" added, MIME type, orientation
	 * 0, file size, date taken and path. Pixel size is added on platforms that have the columns,
	 * and coordinates only when a location is known. 11 is only the initial capacity.
	 */
	private void UpdateImage(ContentResolver crResolver, String title, String filePath, long dateTaken)
	{
		ContentValues values = new ContentValues(11);
		values.put(Images.Media.TITLE, title);
		values.put(Images.Media.DISPLAY_NAME, title + ".jpg");
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		values.put(Images.Media.ORIENTATION, 0);

		File f = new File(filePath);
		// File.length returns 0 for a missing file, so the row then records size 0.
		values.put(Images.Media.SIZE, f.length());

		values.put(Images.Media.DATE_TAKEN, dateTaken);
		values.put(Images.Media.DATA, filePath);

		setImageSize(values, mWidth, mHeight);

		if (mLocation != null) {
			values.put(Images.Media.LATITUDE, mLocation.getLatitude());
			values.put(Images.Media.LONGITUDE, mLocation.getLongitude());
		}

		Uri uri = null;
		try
		{
			// If the insert fails or throws, uri stays null and the saved file's own uri is handed
			// on instead, as CheckMediaScanner does; finish() runs either way.
			uri = crResolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
			CameraLog.w(TAG, "write image db update");
		}
		catch (Throwable th)
		{
			CameraLog.e(TAG, "Failed to update image" + th);
		}
		
		bestface_deleteTempFile();
		if (uri == null) {
			uri = Uri.parse("file://" + filePath);
		}
		bestface_processAfterSave(filePath, uri);
		finish();
	}

	/**
	 * The annotation only covers the newer width and height columns; the runtime check on
	 * ApiHelper decides whether they are written.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void setImageSize( ContentValues values, int width, int height )
	{
		if( ApiHelper.HAS_MEDIA_COLUMNS_WIDTH_AND_HEIGHT ){
			values.put( MediaColumns.WIDTH, width );
			values.put( MediaColumns.HEIGHT, height );
		}
	}

	/**
	 * Set in onCreate from mImageData and read by UpdateImage.
	 */
	private Location mLocation;
	private int mWidth, mHeight;
	
	/**
	 * Handles only the finish message; every other code is ignored.
	 */
	private class MainHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case FINISH_ACTIVITY_CAUSE_PICTURE_NUMBER:
				finish();
				break;
			}
		}
	}
	
	/**
	 * Created while the activity is constructed, so the no-argument Handler binds to that thread's
	 * Looper.
	 */
	private Handler mHandler = new MainHandler();
	
}
