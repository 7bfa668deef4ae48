/*
 * Runs the camera's self-timer countdown before a capture: a count icon changes each second, tick
 * sounds play, and the camera light and LED blink, then a TimerShotListener hears of the end or a
 * cancel. bShutterTimerShot picks one of two paths. In the preference path, TimerShotHandler
 * counts 3, 5 or 10 seconds on the thread that built this object. In the shutter-drag path,
 * dragging the shutter button past its left edge hands over to a ShutterTimer, whose callbacks
 * enter shutter mode and update the icon. ShutterTimerHandler then ticks on its own HandlerThread
 * and posts view work back to the first handler. Both paths share the count fields, the icon,
 * mLedCount and mRepeatLightCount.
 */
package com.almero.app.vegacamera.controller;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.VendorPowerManager;
import android.view.MotionEvent;
import android.view.View;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.ui.RotateImageView;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.data.AppData;

/**
 * Implements ShutterTimer's callbacks so a drag on the shutter button can switch this object into
 * shutter-drag mode and drive the count icon.
 */
public class TimerShot implements ShutterTimer.OnTimerActionListener {
	/**
	 * OnTimerShotCancel gets true only when no count icon could be found for the current tick, and
	 * false from an ordinary TimerShotCancel.
	 */
	public interface TimerShotListener {
		public void OnTimerShotEnd();
		public void OnTimerShotCancel(boolean forcedCancelByTouch);
	}
	
	/**
	 * Receives drag-mode events: whether the button moved into timer mode, the start and stop of
	 * the countdown animation with its start value, and user cancels.
	 */
	public interface OnShutterButtonMoveListener {
		public void OnShutterButtonMove(boolean isMove);
		public void OnShutterButtonTimerShot(boolean isStart, int timerCount);
		public void OnShutterTimerActionCanceled();
	}
	
	private final String TAG = "TimerShot";
	/**
	 * Message codes; SHOT_END and the two LED codes are handled by both TimerShotHandler and
	 * ShutterTimerHandler, each on its own queue.
	 */
	private static final int HANDLE_TIMER_SHOT_START = 0;
	private static final int HANDLE_TIMER_SHOT_END = 1;
	private static final int HANDLE_SHUTTER_TIMER_SHOT_START = 2;
	/**
	 * Length of one tick; the 200 ms on plus 800 ms off light pattern used per tick adds up to it.
	 */
	private static final int TIMER_SHOT_TIME = 1000;  // 1000ms
	
	private static final int HANDLE_TIMER_LED_START = 3;
	private static final int HANDLE_TIMER_LED_END = 4;
	/**
	 * Delay from one LED flash to the next within a tick.
	 */
	private final int TIMER_LED_TIME  = 350; // 350ms
	
	/**
	 * Sound and flash level chosen for the current tick by LightLedLight: 1 short, 2 mid, 3 long;
	 * it keeps its last value when no range matches.
	 */
	private int mLedCount;
	private final int LED_SND_SHORT = 1;
	private final int LED_SND_MID = 2;
	private final int LED_SND_LONG = 3;
	private final int LED_LIGHT_3SEC = 1;
	private final int LED_LIGHT_5SEC = 2;
	private final int LED_LIGHT_10SEC = 3;
	/**
	 * Flashes still to give in this tick; copied from mLedCount and decremented by each LED_START
	 * until it reaches 0.
	 */
	private int mRepeatLightCount;
	/**
	 * Count the shutter-drag countdown began from; ActLedTimerShot chooses the 3, 5 or 10 second
	 * ranges from it, and any other value chooses none.
	 */
	private int mShutterTimerCountStartValue = 0;
	
	private LayoutControl mLayout = null;
	private PowerManager mPowerManager = null;
	private RotateImageView mTimerIcon = null;
	/**
	 * True while the shutter-drag path is active; it selects the branch in Start, the icon array
	 * and how LED ranges are picked.
	 */
	private boolean bShutterTimerShot = false;
	/**
	 * Seconds left in the shutter-drag countdown, set by SetTimerCount and decremented once per
	 * tick.
	 */
	private int iTimerCount = 0;
	/**
	 * Seconds left in the preference countdown, decremented after every TimerShotHandler tick, so
	 * it goes negative on the last one.
	 */
	private int iTimerDelay = 0;
	/**
	 * Null until AvailableTimerShot or _TimerShotDisplayCount loads the preference; Start does
	 * nothing while it is null.
	 */
	private String sTimerShot = null;
	private TimerShotListener mListener = null;
	/**
	 * The no-argument Handler constructor binds it to the looper of the thread constructing this
	 * object; all icon updates end up there. Release sets it to null.
	 */
	private TimerShotHandler mHandler = new TimerShotHandler();
	/**
	 * Rebuilt on each shutter-drag Start around the current HandlerThread's looper.
	 */
	private ShutterTimerHandler mShutterTimerHandler = null;
	private ShutterTimer mShutterTimer = null;
	private OnShutterButtonMoveListener mMoveListener = null;
	private ShutterButton mLocalShutterButton = null;
	/**
	 * Created lazily when installed and discarded when removed, so a reinstall after removal
	 * starts with fresh gesture flags.
	 */
	private MyTouchListener mShutterTouchListener = null;
	/**
	 * Background thread for ShutterTimerHandler; while it is null that handler drops every
	 * message.
	 */
	private HandlerThread ht = null;

	public TimerShot(LayoutControl lc) {
		mLayout = lc;
		if(Util.checkNull(mTimerIcon)) {	
			mTimerIcon = (RotateImageView) mLayout.mActivity.findViewById(R.id.timer_count_icon);
		}
	}

	public void SetListener(TimerShotListener tl) {
		mListener = tl;
	}
	
	public View GetIcon() {
		return mTimerIcon;
	}
	
	/**
	 * Returns whether a countdown began. In preference mode the value must be loaded and not Off;
	 * an unknown value gives a delay of 0. In shutter mode the count from SetTimerCount is used.
	 * On success the touch listener is removed so a touch cannot start a second countdown.
	 */
	public boolean Start() {
		boolean bRet = false;
		if(sTimerShot != null) {
			if(bShutterTimerShot == false) {
				if(sTimerShot.equals("Off")) {
					CameraLog.i(TAG, "[TimerShot] unavailabe timer shot :: is timer shot off value");
					return bRet; 
				}
				iTimerDelay = sTimerShot.equals("3Sec") ? 3 : sTimerShot.equals("5Sec") ? 5 : sTimerShot.equals("10Sec") ? 10 : 0;
				mHandler.sendEmptyMessage(HANDLE_TIMER_SHOT_START);
				bRet = true ;
			} else {
				// A fresh thread and handler are needed because DisplayTimerShotEnd stops the
				// thread at the end of every countdown.
				startTimerDisplayHandlerThread();
				// Saved before ticks decrement iTimerCount, because the LED ranges depend on the
				// starting value.
				mShutterTimerCountStartValue = iTimerCount;
				mShutterTimerHandler.sendEmptyMessage(HANDLE_SHUTTER_TIMER_SHOT_START);
				bRet = true;
			}
		}
		
		if(bRet) {
			_SetShutterTouchListener(false);
		}
		
		CameraLog.w(TAG, "[TimerShot] timer delay is " + iTimerDelay);
		return bRet;
	}

	public void SetVisibility(int visible) {
		if(mTimerIcon != null) {
			mTimerIcon.setVisibility(visible);
		}
	}
	
	/**
	 * TimerShotCancel runs while the listener is still set, so it still receives
	 * OnTimerShotCancel(false) before references are dropped. Afterwards mHandler is null and
	 * later cancels skip clearing messages.
	 */
	public void Release() {
		if(mTimerIcon != null) {
			mTimerIcon.setVisibility(View.GONE);
		}
		
		TimerShotCancel();
		mHandler = null;
		
		if(mPowerManager != null ) {
			mPowerManager = null;
		}
		
		if(mListener != null) {
			mListener = null;
		}
		
		// TimerShotCancel reinstalled the touch listener when a listener was set, so it is removed
		// again here.
		_SetShutterTouchListener(false);

		if(mShutterTimer != null) {
			mShutterTimer.Release();
			mShutterTimer.SetOnTimerActionListener(null);
			mShutterTimer = null;
		}
				
		mTimerIcon = null;
	}
	
	/**
	 * count is an index into the icon array. The non-ATT preference path already passes seconds
	 * minus one, and shutter mode subtracts one here, so a shutter count of 5 shows index 4. A
	 * missing or too-short array tells the listener of a forced cancel instead.
	 */
	private void _TimerShotDisplayCount(int count) {
		int arrayid = 0;
		// Reloaded on every tick, so a preference change during a countdown switches the icon
		// array.
		sTimerShot = mLayout.mAppData.GetComboPref().getString("pref_setting_timershot", mLayout.mActivity.getString(R.string.pref_setting_timershot_default));
		if (sTimerShot != null) {
			if(!bShutterTimerShot) {
				if(sTimerShot.equals("3Sec")) arrayid = R.array.camera_timershot_3sec_icons;
				else if(sTimerShot.equals("5Sec")) arrayid = R.array.camera_timershot_5sec_icons;
				else if(sTimerShot.equals("10Sec")) arrayid = R.array.camera_timershot_10sec_icons;
			} else {
				// Shutter mode always uses the 10-second icons, whatever count it started from.
				arrayid = R.array.camera_timershot_10sec_icons;
				if(count > 0)	count -= 1; 
			}
			
			ActLedTimerShot(count);	// runs after sTimerShot has been loaded, since it reads that value
			
				Resources resource = mLayout.mActivity.getResources();
				TypedArray array = null;
				
				try {
					array = resource.obtainTypedArray(arrayid);
				} catch (Resources.NotFoundException e) {
					// for Prevent Crash
					CameraLog.e(TAG, "err timer count obtainTypedArray " + e);
					// Reached when obtainTypedArray fails, such as when arrayid stayed 0 because
					// the preference matched no known value.
					arrayid = R.array.camera_timershot_10sec_icons;
					if(count > 0)	count -= 1;
					array = resource.obtainTypedArray(arrayid);
					e.printStackTrace();
				}

				if (array != null && array.length() > count) {
					mTimerIcon.setImageResource(array.getResourceId(count, 0));
				} else {
					// for Prevent Crash
					CameraLog.e(TAG, "err display timer count cancel timer");
					mListener.OnTimerShotCancel(true);
				}
				// A TypedArray must be recycled after use.
				if (array != null) {
					array.recycle();
				}
				mTimerIcon.setVisibility(View.VISIBLE);

		}
	}
	
	/**
	 * Ends the display for either path: it hides the icon, zeroes both counters and the saved
	 * start value, and stops the background thread so queued shutter-drag ticks are dropped.
	 */
	public void DisplayTimerShotEnd() {
		CameraLog.w(TAG, "[TimerShot] CameraDisplayTimerShotEnd");
		if(mTimerIcon != null) {
			mTimerIcon.setVisibility(View.GONE);
		}
		
		iTimerDelay = 0;
		iTimerCount = 0;
		mShutterTimerCountStartValue = 0;
		
		stopTimerDisplayHandlerThread();
	}
	
	/**
	 * Only TimerShotHandler's queue is cleared here. ShutterTimerHandler's pending messages are
	 * ignored because DisplayTimerShotEnd has already nulled the thread that handler checks.
	 */
	public void TimerShotCancel() {
		CameraLog.i(TAG, "[TimerShot] cancelTimerShot()");
		DisplayTimerShotEnd();
		
		if(mHandler != null) {
			mHandler.removeMessages(HANDLE_SHUTTER_TIMER_SHOT_START);
			mHandler.removeMessages(HANDLE_TIMER_SHOT_START);
			mHandler.removeMessages(HANDLE_TIMER_SHOT_END);
			mHandler.removeMessages(HANDLE_TIMER_LED_START);
			mHandler.removeMessages(HANDLE_TIMER_LED_END);
			Util.SoundPoolRelease();
		}
		
		// Same zero-duration call that ends a normal countdown.
		_SetCameraLight(true, 0, 0);
		
		if(mListener != null) {
			_SetShutterTouchListener(true);
			mListener.OnTimerShotCancel(false);
		}
		
		if(mShutterTimer != null && mShutterTimer.IsTimerActionStarted()) {
			mShutterTimer.CancelShutterTimer();
		}
		
		mLayout.SetSkyLedStop();
	}

	/**
	 * Any value other than Off is available, Off is available only in shutter mode, and a null
	 * preference is not. It also leaves sTimerShot loaded for Start.
	 */
	public boolean AvailableTimerShot() {
		boolean bRet = false;
		sTimerShot = mLayout.mAppData.GetComboPref().getString("pref_setting_timershot", mLayout.mActivity.getString(R.string.pref_setting_timershot_default));
		if (sTimerShot != null) {
			if(sTimerShot.equals("Off")) {
				CameraLog.i(TAG, "[TimerShot] unavailabe timer shot :: is timer shot off value");
				if(bShutterTimerShot) {
					CameraLog.i(TAG, "[TimerShot] availabe timer shot");
					bRet = true;
				}
				return bRet; 
			} else {
				bRet = true;
			}
		}
		
		return bRet;
	}

	/**
	 * NoSuchMethodError is swallowed, so where the vendor method is absent the countdown runs
	 * without the light.
	 */
	private void _SetCameraLight(boolean on, int onMs, int offMs) {
		try {
			if (mPowerManager == null) {
				mPowerManager = (PowerManager)mLayout.mActivity.getSystemService(Context.POWER_SERVICE);
			}

			if (mPowerManager != null) {
				VendorPowerManager.setCameraLight(mPowerManager, on, onMs, offMs);
			}
		} catch (NoSuchMethodError e) {
		}
	}
	
	public void SetShutterTimerShotMode(boolean on) {
		CameraLog.d(TAG, "setShutterTimerShotMode " + on);
		bShutterTimerShot = on;
	}
	
	public void SetTimerCount(int count) {
		iTimerCount = count;
	}
	
	/**
	 * Called from ShutterTimer's count callback: 0 ends the display, any other count shows that
	 * tick.
	 */
	public void SetBackgroundResource(int count) {
		if(mTimerIcon.getVisibility() != View.VISIBLE) {
			mTimerIcon.setVisibility(View.VISIBLE);
		}
		
		if(count == 0) {
			DisplayTimerShotEnd();
		} else {
			_TimerShotDisplayCount(count);
		}
	}
	
	/**
	 * With a null listener the touch listener is removed, and the ShutterTimer callbacks that
	 * check mMoveListener do nothing.
	 */
	public void SetOnShutterButtonMoveListener(OnShutterButtonMoveListener listener) {
		mMoveListener = listener;
		if(listener == null) {
			_SetShutterTouchListener(false);
		} else {
			_SetShutterTouchListener(true);
		}
	}
	
	/**
	 * Builds the ShutterTimer once and registers this object, then fetches the main shutter
	 * button. The touch listener can only be installed after that, since _SetShutterTouchListener
	 * needs the button.
	 */
	public void InitializeShutterButtonTimer(ActivityBase act) {
		CameraLog.d(TAG, "InitializeShutterButtonTimer()");
		if(mShutterTimer == null) {
			mShutterTimer = new ShutterTimer(act);
			mShutterTimer.Init();
			mShutterTimer.SetOnTimerActionListener(this);
		}
		
		if(mLocalShutterButton == null) {
			mLocalShutterButton = (ShutterButton) mLayout.mObjMap.get(LayoutControl.BUTTON_MAIN_SHUTTER);
		}
		
		_SetShutterTouchListener(true);
	}
	
	/**
	 * Only with a move listener set does the drag switch this object to the shutter path.
	 */
	@Override
	public void OnTimerActionStart() {
		CameraLog.d(TAG, "OnTimerActionStart()");
		if(mMoveListener != null) {
			SetShutterTimerShotMode(true);
			mMoveListener.OnShutterButtonMove(true);
		}
	}

	/**
	 * Gives the button back the long-click listener that onTouch removed, re-enables it and clears
	 * the app-wide started flag. The user-cancel callback fires only for events that are not
	 * internal.
	 */
	@Override
	public void OnTimerActionCancel(boolean internalEvent) {
		CameraLog.d(TAG, "OnTimerActionCancel()");
		//Set shutter button Long click Listener again
		mLocalShutterButton.setOnLongClickListener(mLocalShutterButton);
		mLocalShutterButton.setEnabled(true);
		if(mLayout.mAppData != null) {
			mLayout.mAppData.SetShutterTimerActionStarted(false);
		}
		if(mMoveListener != null) {
			SetShutterTimerShotMode(false);
			mMoveListener.OnShutterButtonMove(false);
			if(internalEvent == false)
				mMoveListener.OnShutterTimerActionCanceled();
			_SetShutterTouchListener(true);
			// The reinstall may keep the existing listener object, so its moved flag is cleared
			// here to let a new drag start.
			mShutterTouchListener._Moved = false;
		}
	}

	/**
	 * The touch listener is removed while the animation runs so a drag cannot restart the timer.
	 */
	@Override
	public void OnTimerAnimationStart(int startValue) {
		CameraLog.d(TAG, "OnTimerAnimationStart()");
		if(mMoveListener != null) {
			_SetShutterTouchListener(false);
			mMoveListener.OnShutterButtonTimerShot(true, startValue);
		}
	}

	/**
	 * Re-enables the button that onTouch disabled on release.
	 */
	@Override
	public void OnTimerAnimationStop() {
		CameraLog.d(TAG, "OnTimerAnimationStop()");
		mLocalShutterButton.setEnabled(true);
		if(mMoveListener != null) {
			mMoveListener.OnShutterButtonTimerShot(false, 0);
		}
	}

	@Override
	public void OnSetTimerCount(int count) {
		if(mMoveListener != null) {
			CameraLog.d(TAG, "OnSetTimerCount " + count);
			SetBackgroundResource(count);
		}
	}
	
	@Override
	public void OnTimerNotOperated() {}
	
	/**
	 * Does nothing until InitializeShutterButtonTimer has found the button.
	 */
	private void _SetShutterTouchListener(boolean on) {
		if(mLocalShutterButton != null) {				
			if(on == true) {
				if(mShutterTouchListener == null) {
					mShutterTouchListener = new MyTouchListener();
				}
				mLocalShutterButton.setOnTouchListener(mShutterTouchListener);
			} else {
				mLocalShutterButton.setOnTouchListener(null);
				mShutterTouchListener = null;
			}			
		}
	}
	
	public boolean IsShutterTimerActionStarted() {
		return mShutterTimer == null ? false : mShutterTimer.IsTimerActionStarted();
	}
	
	/**
	 * Leaving full screen cancels a running drag timer or a preference countdown with a tick or
	 * end still queued.
	 */
	public void OnFullScreenChanged(boolean on) {
		if(!on) {
			if(IsShutterTimerActionStarted()) {
				CameraLog.d(TAG, "[TimerShot] OnFullScreenChanged " + on + " shutteractionstart cancel");
				TimerShotCancel();
			} else if(mHandler != null && (mHandler.hasMessages(HANDLE_TIMER_SHOT_START) || mHandler.hasMessages(HANDLE_TIMER_SHOT_END))) {
				CameraLog.d(TAG, "[TimerShot] OnFullScreenChanged " + on + " timerstart cancel");
				TimerShotCancel();
			} 
		}				
	}
	
	private void setLedCount(int fCount)
	{
		CameraLog.i(TAG, "[CameraSkyLed] setLedCount() " + fCount);
		mLedCount = fCount;
	}
	
	private int getLedCount()
	{
		CameraLog.i(TAG, "[CameraSkyLed] getLedCount()" + mLedCount);
		return mLedCount;
	}
	
	/**
	 * Any mLedCount other than 1, 2 or 3 plays nothing.
	 */
	private void PlayLedSound(){
		if(getLedCount() == 1){
			Util.SoundPlay(mLayout.mActivity, R.raw.selftimer_short, null);
		}else if(getLedCount() == 2){
			Util.SoundPlay(mLayout.mActivity, R.raw.selftimer_mid, null);
		}else if(getLedCount() == 3){
			Util.SoundPlay(mLayout.mActivity, R.raw.selftimer_long, null);
		}
	}
	
	/**
	 * Maps a tick's remaining index to a level. For 3 seconds, 2 is short, 1 mid, 0 long; for 5, 4
	 * to 3 short, 2 to 1 mid, 0 long; for 10, 9 to 5 short, 4 to 1 mid, 0 long.
	 */
	private void LightLedLight(int selfCountVal, int fixSelfCountVal){
		if(fixSelfCountVal == LED_LIGHT_3SEC)
		{
			if(selfCountVal == 2){
				setLedCount(LED_SND_SHORT);
			}else if(selfCountVal == 1){
				setLedCount(LED_SND_MID);
			}else if(selfCountVal == 0){
				setLedCount(LED_SND_LONG);
			}
		}
		else if(fixSelfCountVal == LED_LIGHT_5SEC)
		{
			if(2 < selfCountVal && selfCountVal <= 4){
				setLedCount(LED_SND_SHORT);
			}else if(0 < selfCountVal && selfCountVal <= 2){
				setLedCount(LED_SND_MID);
			}else if(selfCountVal == 0){
				setLedCount(LED_SND_LONG);
			}
		}
		else if(fixSelfCountVal == LED_LIGHT_10SEC)
		{
			if(4 < selfCountVal && selfCountVal <= 9){
				setLedCount(LED_SND_SHORT);
			}else if(0 < selfCountVal && selfCountVal <= 4){
				setLedCount(LED_SND_MID);
			}else if(selfCountVal == 0){
				setLedCount(LED_SND_LONG);
			}
		}
	}
	
	/**
	 * In shutter mode a 5-second start therefore gives 4 and 3 short, 2 and 1 mid, 0 long.
	 */
	private void ActLedTimerShot(int count)
	{
		if(bShutterTimerShot == false) {
			if(sTimerShot.equals("3Sec")){
				LightLedLight(count, LED_LIGHT_3SEC);
			}
			else if(sTimerShot.equals("5Sec")){
				LightLedLight(count, LED_LIGHT_5SEC);
			}			
			else if(sTimerShot.equals("10Sec")){
				LightLedLight(count, LED_LIGHT_10SEC);
			}
		} else {
			if(mShutterTimerCountStartValue == 10)
				LightLedLight(count, LED_LIGHT_10SEC);
			else if(mShutterTimerCountStartValue == 5)
				LightLedLight(count, LED_LIGHT_5SEC);			
			else if(mShutterTimerCountStartValue == 3)
				LightLedLight(count, LED_LIGHT_3SEC);
		}
	}
	
	/**
	 * Losing window focus cancels only a shutter-drag countdown.
	 */
	public void OnShutterWindowFocusChanged(boolean focus) {
		if(focus == false) {
			if(bShutterTimerShot) {
				this.TimerShotCancel();
			}
		}
	}
	
	/**
	 * Event x is relative to the button, so x <= 0 means the finger is at or beyond its left edge.
	 * onTouch returns false so the button's own touch handling still runs. It returns true,
	 * consuming the event, during a snapshot, a move to quick view or a burst.
	 */
	class MyTouchListener implements View.OnTouchListener {
		private boolean _IsBeenTouchDown = false;
		private boolean _Moved = false;
		
		@Override
		public boolean onTouch(View view , MotionEvent event) {
			if(mLayout == null) {
				return false;
			}
			
			if(	mLayout.mAppData.GetDeviceState() == AppData.SNAPSHOT_IN_PROGRESS
				|| mLayout.bIsGoingToQuickView == true 
				|| mLayout.mAppData.isBurstState() == true ) {
				return true;
			}
			
			int x = (int)event.getX();
			boolean longClicked = false;
			
			if(mLocalShutterButton != null ) {
				longClicked = mLocalShutterButton.isLongPressed();
			}
			
			CameraLog.d(TAG, "[ShutterTouch] onTouch x = " + x + " action = " + event.getAction() );
			
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				_IsBeenTouchDown = true;
			}
			
			// Once per gesture, after a down and without a long press: SetShutterTimerLayout's
			// result decides whether the drag counts as moved. The long-click listener is removed
			// so the drag cannot also fire a long click.
			if(x <= 0 && _IsBeenTouchDown && longClicked == false && _Moved == false ) {
				mLayout.mAppData.SetShutterTimerActionStarted(true);
				
				_Moved = mShutterTimer.SetShutterTimerLayout();
				
				if(mLocalShutterButton != null) {
					mLocalShutterButton.setOnLongClickListener(null);
				}
			}
			
			// While moved, every event is passed to ShutterTimer's action handling.
			if(_Moved == true && mLocalShutterButton != null && !mLocalShutterButton.isFocused() && !longClicked ) {
				CameraLog.d(TAG, "[ShutterTouch] onTouch x = " + x + " operate action" );
				mShutterTimer.OperateShutterTimerAction(event);
			}
			
			if(event.getAction() == MotionEvent.ACTION_UP) {
				CameraLog.d(TAG, "onTouch action up shutterMove = " + _Moved);
				_IsBeenTouchDown = false;
				
				// A release after leaving the app or losing window focus cancels instead of
				// starting.
				if(!mLayout.mActivity.IsInCameraApp() || (mLocalShutterButton != null && !mLocalShutterButton.hasWindowFocus())) {
					_Moved = false;
					TimerShotCancel();
				}
							
				// A completed drag starts the countdown; touch handling and the button stay off
				// until the animation or cancel callbacks restore them.
				if(_Moved == true && !longClicked) {
					_SetShutterTouchListener(false);
					mLocalShutterButton.setEnabled(false);
					mShutterTimer.StartShutterTimerShot(event);
				}
			}
			
			return false;
		}
	}

	/**
	 * Reuses a running thread or starts a new one, and always binds a new handler to its looper.
	 */
	private void startTimerDisplayHandlerThread() {
		if(ht == null) {
			ht = new HandlerThread("TimerDisplay Handler Thread");
			ht.start();
		}

		if(mShutterTimerHandler != null) {
			mShutterTimerHandler = null;
		}
		
		mShutterTimerHandler = new ShutterTimerHandler(ht.getLooper());
	}
	
	/**
	 * Nulling ht makes ShutterTimerHandler drop any message still delivered after the looper
	 * quits.
	 */
	private void stopTimerDisplayHandlerThread() {
		if(ht != null) {
			ht.interrupt();
			ht.getLooper().quit();
			ht = null;
		}
	}
	
	private class TimerShotHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_TIMER_SHOT_START:
				CameraLog.i(TAG, "[TimerShot] HANDLE_TIMER_SHOT_START");
				
				mHandler.removeMessages(HANDLE_TIMER_SHOT_START);
				// The ATT branch shows the full remaining seconds and ends one tick after showing
				// 0, so 3Sec shows 3, 2, 1, 0. The other branch shows seconds minus one and ends
				// on the tick where the delay reaches 0, so 3Sec shows 2, 1, 0. Only that branch
				// plays LED sounds and flashes.
				if(CameraFeatures.IsSupportedTimerShotATT()) {
					_TimerShotDisplayCount(iTimerDelay);
					if(iTimerDelay <= 0) {
						mHandler.sendEmptyMessageDelayed(HANDLE_TIMER_SHOT_END, TIMER_SHOT_TIME);
					} else {
						mHandler.sendEmptyMessageDelayed(HANDLE_TIMER_SHOT_START, TIMER_SHOT_TIME);
					}
					
					Util.SoundPlay(mLayout.mActivity, R.raw.control_former_1, null);
					_SetCameraLight(true, 200, 800);
				} else {								
					if(iTimerDelay <= 0) {
						mHandler.sendEmptyMessage(HANDLE_TIMER_SHOT_END);
					} else {
						_TimerShotDisplayCount(iTimerDelay-1);
						mHandler.sendEmptyMessageDelayed(HANDLE_TIMER_SHOT_START,  TIMER_SHOT_TIME);
						Util.SoundPlay(mLayout.mActivity, R.raw.control_former_1, null);
						_SetCameraLight(true, 200, 800);
					
						// _TimerShotDisplayCount has just set mLedCount for this tick, so the
						// sound and flash count follow it.
						mRepeatLightCount = getLedCount();
						PlayLedSound();						
						// With LedPattern support the LED is flashed that many times in software;
						// with LedInfo the count goes to the layout in one call.
						if(CameraFeatures.IsSupportedLedPattern()) {	
							mHandler.sendEmptyMessage(HANDLE_TIMER_LED_START);
						} else if(CameraFeatures.IsSupportedLedInfo()) {
							mLayout.SetSkyLedStart(mRepeatLightCount);
						}
					}
				}							
								
				// Decremented after scheduling, so the next tick sees one second less.
				iTimerDelay -= 1;
				break;
			case HANDLE_TIMER_SHOT_END:
				CameraLog.i(TAG, "[TimerShot] HANDLE_TIMER_SHOT_END");

				mHandler.removeMessages(HANDLE_TIMER_SHOT_END);
				_SetCameraLight(true, 0, 0);
				if(mListener != null) {
					_SetShutterTouchListener(true);
					mListener.OnTimerShotEnd();
				}
				mLayout.SetSkyLedStop();
				break;
				
			// Each start flashes once and schedules an end 350 ms later, which re-sends start at
			// once. The loop stops when mRepeatLightCount reaches 0, so a long level of 3 gives
			// three flashes.
			case HANDLE_TIMER_LED_START:
				CameraLog.i(TAG, "[Camera] MainHandler :: TIMER_LED_START");
				if(mHandler != null) {
					mHandler.removeMessages(HANDLE_TIMER_LED_START);

					CameraLog.i(TAG, "[Camera] MainHandler :: HANDLE_TIMER_LED_START :: mRepeatLightCount " + mRepeatLightCount);
					if(1 <= mRepeatLightCount && mRepeatLightCount <= 3){
						
						CameraLog.i(TAG, "[Camera] MainHandler :: TIMER_LED_START :: ON");
						mLayout.SetSkyLedStart(1);
	
						mHandler.sendEmptyMessageDelayed(HANDLE_TIMER_LED_END, TIMER_LED_TIME);
	
						mRepeatLightCount--;		
					}
				}
				break;

			case HANDLE_TIMER_LED_END:
				CameraLog.i(TAG, "[Camera] MainHandler :: HANDLE_TIMER_LED_END");
				if(mHandler != null) {
					mHandler.removeMessages(HANDLE_TIMER_LED_END);
					mHandler.sendEmptyMessage(HANDLE_TIMER_LED_START);				
				}
				break;
			}
		}
	}
	
	/**
	 * Overrides dispatchMessage and returns when the thread has been stopped, so stale messages
	 * after DisplayTimerShotEnd are ignored. View work is posted to mHandler.
	 */
	private class ShutterTimerHandler extends Handler {
		public ShutterTimerHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void dispatchMessage(Message msg) {
			if(ht == null) return;
			if(ht != null && ht.isInterrupted()) return;
			
			switch (msg.what) {
			case HANDLE_SHUTTER_TIMER_SHOT_START:  
				CameraLog.i(TAG, "[TimerShot] HANDLE_SHUTTER_TIMER_SHOT_START start " + iTimerCount);
				mShutterTimerHandler.removeMessages(HANDLE_SHUTTER_TIMER_SHOT_START);
				// At zero the end is queued here. Otherwise the tick runs on mHandler's thread and
				// schedules the next one, so a count of 3 shows indices 2, 1, 0 over three ticks,
				// then ends.
				if(iTimerCount <= 0) {					
					mShutterTimerHandler.sendEmptyMessage(HANDLE_TIMER_SHOT_END);
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							_TimerShotDisplayCount(iTimerCount);
							// Decremented on mHandler's thread; this thread reads it again one
							// second later.
							iTimerCount -= 1;
							_SetCameraLight(true, 200, 800);
						
							mRepeatLightCount = getLedCount();
							PlayLedSound();
							mShutterTimerHandler.sendEmptyMessageDelayed(HANDLE_SHUTTER_TIMER_SHOT_START, TIMER_SHOT_TIME);
							
							
							if(CameraFeatures.IsSupportedLedPattern()) {	
								mShutterTimerHandler.sendEmptyMessage(HANDLE_TIMER_LED_START);
							} else if(CameraFeatures.IsSupportedLedInfo()) {
								mLayout.SetSkyLedStart(mRepeatLightCount);
							}
						}						
					});					
				}
				CameraLog.i(TAG, "[TimerShot] HANDLE_SHUTTER_TIMER_SHOT_START end " + iTimerCount);
				break;
			case HANDLE_TIMER_SHOT_END:
				CameraLog.i(TAG, "[TimerShot] HANDLE_TIMER_SHOT_END");
				mShutterTimerHandler.removeMessages(HANDLE_TIMER_SHOT_END);
				_SetCameraLight(true, 0, 0);
				if(mListener != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// These run on mHandler's thread because they touch views, and
							// DisplayTimerShotEnd also stops this handler thread.
							_SetShutterTouchListener(true);
							mListener.OnTimerShotEnd();
							DisplayTimerShotEnd();
						}						
					});
				}
				// Runs on the background thread, unlike the posted work above.
				mLayout.SetSkyLedStop();
				break;
				
			// Same flash loop as in TimerShotHandler, but on this queue, so it stops once the
			// thread is stopped.
			case HANDLE_TIMER_LED_START:
				CameraLog.i(TAG, "[Camera] MainHandler :: TIMER_LED_START");
				if(mShutterTimerHandler != null) {
					mShutterTimerHandler.removeMessages(HANDLE_TIMER_LED_START);

					CameraLog.i(TAG, "[Camera] MainHandler :: HANDLE_TIMER_LED_START :: mRepeatLightCount " + mRepeatLightCount);
					if(1 <= mRepeatLightCount && mRepeatLightCount <= 3){
						
						CameraLog.i(TAG, "[Camera] MainHandler :: TIMER_LED_START :: ON");
						mLayout.SetSkyLedStart(1);
	
						mShutterTimerHandler.sendEmptyMessageDelayed(HANDLE_TIMER_LED_END, TIMER_LED_TIME);
	
						mRepeatLightCount--;		
					}
				}
				break;

			case HANDLE_TIMER_LED_END:
				CameraLog.i(TAG, "[Camera] MainHandler :: HANDLE_TIMER_LED_END");
				if(mShutterTimerHandler != null) {
					mShutterTimerHandler.removeMessages(HANDLE_TIMER_LED_END);
					mShutterTimerHandler.sendEmptyMessage(HANDLE_TIMER_LED_START);				
				}
				break;				
			}			
		}
	}
}
