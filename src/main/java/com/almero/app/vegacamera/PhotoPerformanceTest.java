/*
 * Extends the Photo module to time camera start-up, preview, focus and capture steps and hand the
 * results back to the calling activity. Each pair of ...StartPerformTest and ...DonePerformTest
 * hooks shares one static field in Util: the start hook stores a timestamp and the done hook
 * overwrites it with the elapsed time, so the done hook must follow its start hook. The intent
 * extras pick a test case once in Init. The hooks then chain the steps through delayed messages on
 * mHandler: preview done leads to auto focus or a picture, focus done leads to a picture or the
 * end, and capture completion leads to the end. Each finish message packs the measured values into
 * a result intent, zeroes the static fields it covers and finishes the activity.
 */
package com.almero.app.vegacamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.almero.app.vegacamera.capture.ImpleNormalCapturePerformTest;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.PerformanceView;
import com.almero.app.vegacamera.util.Util;

public class PhotoPerformanceTest extends Photo {

	private static final String TAG = "PhotoPerformanceTest";
	/**
	 * Created in Init only when Util.GetPerformTestIntent returns true; while it is null every
	 * on-screen log append below is skipped.
	 */
	PerformanceView mPerforManceView = null;
	
	private static final int	HANDLE_TAKE_PICTURE = 0;
	private static final int	HANDLE_AUTO_FOCUS = 1;
	private final static int	HANDLE_OPEN_PERFORM_TEST_FINISH = 68;
	private final static int	HANDLE_SNAP_PERFORM_TEST_FINISH = 69;
	private final static int 	HANDLE_AF_PERFORM_TEST_FINISH = 70;
	private final static int 	HANDLE_PERFORM_TEST_FINISH = 71;
	
	private static final int AF_TEST = 2;
	private static final int OPEN_TEST = 0;
	private static final int PICTURE_TEST     = 1;
	private static final int PERFORM_TEST     = 3;
	
	/**
	 * -1 matches none of the test cases, so before CheckPerformTest runs and after OnDestroy no
	 * hook schedules a step.
	 */
	private int mTestCase = -1;
	
	
	@Override
	public void Init(ActivityBase act, View root, AppData appData) {
		if(Util.GetPerformTestIntent(act)) {
			mPerforManceView = new PerformanceView(act, act.findViewById(R.id.camera));
			mPerforManceView.setText("====== PERFORMANCE LOG ======= \n\n");
		}

		if(mPerforManceView != null) {
			// Written before super.Init, so the setContentView time is the first entry in the
			// on-screen log.
			mPerforManceView.append("[CameraPerformTime] mSetContentViewTime  == " + String.valueOf(Util.mSetContentViewTime) + "\n");
		}
		super.Init(act, root, appData);
		// Selected only after super.Init; until then mTestCase is still -1, so hooks fired during
		// initialisation post nothing.
		mTestCase = CheckPerformTest();
	}
	
	@Override
	public void OperCapture(int cmd, int msg1) {
		CameraLog.i(TAG,"OperCapture");
		
		switch(cmd)
		{
			// Commands 1 and 5 each build a new performance capture object with burst value "0";
			// command 4 stops the current one if there is one, and other commands are ignored.
			case 1:
			case 5:
				_UpdateCameraParametersBurst(mAppData.GetParam(), "0");
				mCapture = new ImpleNormalCapturePerformTest(mActivity,this,mAppData,cmd);
				mCapture.setListener(this);
				mCapture.onCapture();
			break;
			
			case 4:
				if(!Util.checkNull(mCapture))
					mCapture.onStop();
			break;
		}
	}
	
	@Override
	public void onCaptureComplete() {
		
		if(mPerforManceView != null) {
			mPerforManceView.append("[CameraPerformTime] mTakePictureTime  == " + String.valueOf(Util.mTakePictureTime) + "\n");
		}
		super.onCaptureComplete();
		
		// Only PICTURE_TEST and PERFORM_TEST end after a capture, both 2000 ms after it completes;
		// other test cases schedule nothing here.
		if(mTestCase == PICTURE_TEST)
			mHandler.sendEmptyMessageDelayed(HANDLE_SNAP_PERFORM_TEST_FINISH, 2000);
		if(mTestCase == PERFORM_TEST)
			mHandler.sendEmptyMessageDelayed(HANDLE_PERFORM_TEST_FINISH, 2000);
	}
	
	@Override
	public void OnPause() {
		super.OnPause();
	}
	
	@Override
	protected void LayoutStartPerformTest() {
		Util.mLayoutStartTime = Util.CurrentTimeMillis();
	}
	
	@Override
	protected void LayoutStartDonePerformTest() {
		// Turns the stored start stamp into a duration, e.g. start 1000 and now 1180 leave 180;
		// without the start hook first, the field holds a difference from whatever value it held
		// before.
		Util.mLayoutStartTime = Util.CurrentTimeMillis() - Util.mLayoutStartTime;
	}
	
	@Override
	protected void LayoutInitStartPerformTest() {
		Util.mLayoutInflateTime = Util.CurrentTimeMillis();
	}

	@Override
	protected void LayoutInitDonePerformTest() {
		Util.mLayoutInflateTime = Util.CurrentTimeMillis() - Util.mLayoutInflateTime;
	}

	@Override
	protected void CameraOpenStartPerformTest() {
		Util.mCameraOpenTime = Util.CurrentTimeMillis();
	}

	@Override
	protected void CameraOpenDonePerformTest() {
		Util.mCameraOpenTime = Util.CurrentTimeMillis() - Util.mCameraOpenTime;
	}
	
	@Override
	protected void StopPreviewStartPerformTest() {
		Util.mStopPreviewTime = Util.CurrentTimeMillis();
	}
	
	@Override
	protected void StopPreviewDonePerformTest() {
		Util.mStopPreviewTime = Util.CurrentTimeMillis() - Util.mStopPreviewTime;
		CameraLog.d(TAG, "StopPreviewDonePerformTest time = " + Util.mStopPreviewTime);
	}
	
	@Override
	protected void CloseCameraStartPerformTest() {
		Util.mCloseCameraTime = Util.CurrentTimeMillis();
	}

	@Override
	protected void CloseCameraDonePerformTest() {
		Util.mCloseCameraTime = Util.CurrentTimeMillis() - Util.mCloseCameraTime;
		CameraLog.d(TAG, "CloseCameraDonePerformTest time = " + Util.mCloseCameraTime);
	}
	
	@Override
	public void OnSingleTapUp(View v, int x, int y) {
		// Stamps the focus start on every tap, whether from the user or from the HANDLE_AUTO_FOCUS
		// message, so AutoFocusDonePerformTest measures from the latest tap.
		Util.mAutoFocusTime = Util.CurrentTimeMillis();
		super.OnSingleTapUp(v, x, y);
	}
	
	@Override
	protected void _StopPreview(){
		// Wraps the inherited stop so mStopPreviewTime covers exactly the call to
		// super._StopPreview.
		StopPreviewStartPerformTest();
		super._StopPreview();
		StopPreviewDonePerformTest();
	}
	
	@Override
	protected void AutoFocusDonePerformTest() {
		Util.mAutoFocusTime = Util.CurrentTimeMillis() - Util.mAutoFocusTime;
		
		// In PERFORM_TEST focus leads to a picture 2000 ms later; in AF_TEST it logs the focus
		// time and ends the run 1000 ms later.
		if(mTestCase == PERFORM_TEST)
			mHandler.sendEmptyMessageDelayed(HANDLE_TAKE_PICTURE, 2000);
		if(mTestCase == AF_TEST)
		{
			if(mPerforManceView != null) {
				mPerforManceView.append("[CameraPerformTime] mCamera AF Time  == " + String.valueOf(Util.mAutoFocusTime));
			}
			mHandler.sendEmptyMessageDelayed(HANDLE_AF_PERFORM_TEST_FINISH, 1000);
		}
	}

	@Override
	protected void StartPreviewStartPerformTest() {
		Util.mStartPreviewTime = Util.CurrentTimeMillis();
	}

	@Override
	protected void StartPreviewDonePerformTest() {
		// Adds the setContentView duration into the layout time before it is reported, e.g. 40 ms
		// inflate plus 25 ms setContentView reports 65.
		Util.mLayoutInflateTime += Util.mSetContentViewTime;
		Util.mStartPreviewTime = Util.CurrentTimeMillis() - Util.mStartPreviewTime;
		// Uses thread CPU time from SystemClock.currentThreadTimeMillis, unlike the wall-clock
		// stamps around it, so the result counts only time the calling thread spent running since
		// the earlier thread-time stamp in mMainThreadTime.
		Util.mMainThreadTime = SystemClock.currentThreadTimeMillis() - Util.mMainThreadTime;
		Util.mFullOpenTime = Util.CurrentTimeMillis() - Util.mFullOpenTime;
		CameraLog.d(TAG, "[CameraPerformTime] mLayoutInitTime " + Util.mLayoutInflateTime);
		CameraLog.d(TAG, "[CameraPerformTime] mStartPreviewTime " + Util.mStartPreviewTime);
		CameraLog.d(TAG, "[CameraPerformTime] START_PREVIEW_DONE main thread time " + Util.mMainThreadTime);
		CameraLog.d(TAG, "[CameraPerformTime] mFullOpenTime " + Util.mFullOpenTime);

		// OPEN_TEST ends 1000 ms after the preview starts, while PICTURE_TEST takes a picture and
		// AF_TEST and PERFORM_TEST start focusing, each 2000 ms later.
		if(mTestCase == OPEN_TEST || mTestCase == PERFORM_TEST) {
			if(mPerforManceView != null) {
				mPerforManceView.append("[CameraPerformTime] mLayoutInitTime  == "+ String.valueOf(Util.mLayoutInflateTime)
					+ "\n[CameraPerformTime] mCameraOpenTime  == " + String.valueOf(Util.mCameraOpenTime)
					+ "\n[CameraPerformTime] mStartPreviewTime  == " + String.valueOf(Util.mStartPreviewTime)
					+ "\n[CameraPerformTime] main thread time  == " + String.valueOf(Util.mMainThreadTime)
					+ "\n[CameraPerformTime] mFullOpenTime == " + String.valueOf(Util.mFullOpenTime) + "\n");
			}
			if(mTestCase == OPEN_TEST)
				mHandler.sendEmptyMessageDelayed(HANDLE_OPEN_PERFORM_TEST_FINISH, 1000);
		}
		if(mTestCase == PICTURE_TEST)
			mHandler.sendEmptyMessageDelayed(HANDLE_TAKE_PICTURE, 2000);
		if(mTestCase == AF_TEST || mTestCase == PERFORM_TEST)
			mHandler.sendEmptyMessageDelayed(HANDLE_AUTO_FOCUS, 2000);
	}

	@Override
	public void OnDestroy() {
		// The view is released and dropped, so any hook that still runs skips its append.
		if(mPerforManceView != null) {
			mPerforManceView.onRelease();
			mPerforManceView = null;
		}
			
		// Pending messages are dropped and the test case cleared, so callbacks arriving after
		// this point post nothing.
		mTestCase = -1;
		mHandler.removeCallbacksAndMessages(null);
		super.OnDestroy();
	}

	private int CheckPerformTest(){
		// Defaults to PERFORM_TEST, the full open, focus and capture chain, when no extra is set;
		// if several are true, open-test wins over picture-test, which wins over af-test.
		int testCase = PERFORM_TEST;
		Intent intent = mActivity.getIntent();
		boolean openTest = intent.getBooleanExtra("open-test", false);
		boolean pictureTest = intent.getBooleanExtra("picture-test", false);
		boolean afTest = intent.getBooleanExtra("af-test", false);
		if(openTest){
			testCase = OPEN_TEST;
		}
		else if(pictureTest){
			testCase = PICTURE_TEST;
		}
		else if(afTest){
			testCase = AF_TEST;
		}
		
		return testCase;
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * every step and finish runs on that thread.
	 */
	private Handler mHandler = new Handler(){
        @Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
            	case HANDLE_TAKE_PICTURE:{
                    // Clearing queued messages of the same kind first means a step posted twice
                    // before it runs acts only once.
                    mHandler.removeMessages(HANDLE_TAKE_PICTURE);
                    // Issues capture command 1 with argument 0 through SetOperHandler.
                    SetOperHandler(1, 0);
                    break;
                }
            	
                case HANDLE_AUTO_FOCUS:{
                    mHandler.removeMessages(HANDLE_AUTO_FOCUS);
                    OnSingleTapUp(mPreviewFrameLayout, 500, 500); // center point for auto focusing
                    break;
                }
                
                case HANDLE_OPEN_PERFORM_TEST_FINISH:{
                	mHandler.removeMessages(HANDLE_OPEN_PERFORM_TEST_FINISH);
				Intent dataReturnIntent = new Intent();
				// Only start-up timings go back; goto-destroy carries the current absolute time
				// rather than a duration.
				dataReturnIntent.putExtra("activity-create", Util.mActivityCreateTime);
				dataReturnIntent.putExtra("layout-inflate", Util.mLayoutInflateTime);
				dataReturnIntent.putExtra("layout-start", Util.mLayoutStartTime);
				dataReturnIntent.putExtra("camera-onresume", Util.mCameraOnResumeTime);
				dataReturnIntent.putExtra("camera-open", Util.mCameraOpenTime);
				dataReturnIntent.putExtra("start-preview", Util.mStartPreviewTime);
				dataReturnIntent.putExtra("full-open", Util.mFullOpenTime);
				dataReturnIntent.putExtra("stop-preview", Util.mStopPreviewTime);				
				dataReturnIntent.putExtra("close-camera", Util.mCloseCameraTime);	
				dataReturnIntent.putExtra("goto-destroy", Util.CurrentTimeMillis());
				
				// The timers are static, so they are zeroed for the next run in the same process;
				// mSetContentViewTime and mMainThreadTime are cleared although they are not
				// returned.
				Util.mActivityCreateTime = 0;
				Util.mSetContentViewTime = 0;
				Util.mLayoutInflateTime = 0;
				Util.mLayoutStartTime = 0;
				Util.mCameraOnResumeTime = 0;
				Util.mCameraOpenTime = 0;
				Util.mStartPreviewTime = 0;
				Util.mFullOpenTime = 0;
				Util.mMainThreadTime = 0;
				Util.mStopPreviewTime = 0;				
				Util.mCloseCameraTime = 0;	
				
				// The result must be set before finish for the caller to receive this intent.
				mActivity.setResult(Activity.RESULT_OK, dataReturnIntent);
				mActivity.finish();
                	break;
                }
                case HANDLE_SNAP_PERFORM_TEST_FINISH:{
                	mHandler.removeMessages(HANDLE_SNAP_PERFORM_TEST_FINISH);
                   // Create empty intent instance
                   Intent dataReturnIntent = new Intent();
                   // Data
                   dataReturnIntent.putExtra("take-picture", Util.mTakePictureTime);
                   // Only the capture and store times are returned and cleared here; the start-up
                   // timers keep their values.
                   dataReturnIntent.putExtra("store", Util.mStoreTime);
                   
                   // Clear
                   Util.mTakePictureTime = 0;
                   Util.mStoreTime = 0;
                   
                   // Set result. Data would be returned.
                   mActivity.setResult(Activity.RESULT_OK, dataReturnIntent);
                   // Finish
                   mActivity.finish();
                    break;
                }
                
                case HANDLE_AF_PERFORM_TEST_FINISH:{
                   mHandler.removeMessages(HANDLE_AF_PERFORM_TEST_FINISH);
                   // Create empty intent instance
                   Intent dataReturnIntent = new Intent();
                   // Data
                   dataReturnIntent.putExtra("af", Util.mAutoFocusTime);		
                   
                   // Set result. Data would be returned.
                   mActivity.setResult(Activity.RESULT_OK, dataReturnIntent);
                   
                   // The extra already holds the value, so zeroing the field afterwards does not
                   // change the result.
                   Util.mAutoFocusTime = 0;
                   
                   // Finish
                   mActivity.finish();
                    break;
                }
                
                case HANDLE_PERFORM_TEST_FINISH:{
                	mHandler.removeMessages(HANDLE_PERFORM_TEST_FINISH);
				Intent dataReturnIntent = new Intent();
				// The full run returns every start-up, capture and focus timing in one intent.
				dataReturnIntent.putExtra("activity-create", Util.mActivityCreateTime);
				dataReturnIntent.putExtra("layout-inflate", Util.mLayoutInflateTime);
				dataReturnIntent.putExtra("layout-start", Util.mLayoutStartTime);
				dataReturnIntent.putExtra("camera-onresume", Util.mCameraOnResumeTime);
				dataReturnIntent.putExtra("camera-open", Util.mCameraOpenTime);
				dataReturnIntent.putExtra("start-preview", Util.mStartPreviewTime);
				dataReturnIntent.putExtra("full-open", Util.mFullOpenTime);
				dataReturnIntent.putExtra("take-picture", Util.mTakePictureTime);
				dataReturnIntent.putExtra("store", Util.mStoreTime);
				dataReturnIntent.putExtra("af", Util.mAutoFocusTime);		
				dataReturnIntent.putExtra("stop-preview", Util.mStopPreviewTime);				
				dataReturnIntent.putExtra("close-camera", Util.mCloseCameraTime);	
				dataReturnIntent.putExtra("goto-destroy", Util.CurrentTimeMillis());
				
				Util.mActivityCreateTime = 0;
				Util.mSetContentViewTime = 0;
				Util.mLayoutStartTime = 0;
				Util.mLayoutInflateTime = 0;
				Util.mCameraOnResumeTime = 0;
				Util.mCameraOpenTime = 0;
				Util.mStartPreviewTime = 0;
				Util.mFullOpenTime = 0;
				Util.mMainThreadTime = 0;
				Util.mTakePictureTime = 0;
				Util.mStoreTime = 0;
				Util.mAutoFocusTime = 0;
				Util.mStopPreviewTime = 0;				
				Util.mCloseCameraTime = 0;	
				
				mActivity.setResult(Activity.RESULT_OK, dataReturnIntent);
				mActivity.finish();
				break;
                }
                
                default:
                    break;
            }
        }
	};
	
    @Override
    public void OnResume(){
    	super.OnResume();
    	// Relies on mFullOpenTime still holding the open start stamp, which
    	// StartPreviewDonePerformTest later turns into a duration, e.g. stamp 5000 and resume at
    	// 5300 give 300.
    	Util.mCameraOnResumeTime = Util.CurrentTimeMillis() - Util.mFullOpenTime;
    }
}
//end of class PhotoPerformanceTest
