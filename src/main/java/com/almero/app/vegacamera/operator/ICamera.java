/*
 * Contract for a camera mode driven by the activity. Init hands over the activity, root view and
 * shared AppData. Then come lifecycle callbacks, camera switch, smart cover, orientation and
 * full-screen events, activity results, and touch, key, tap and long-press input. StorageChanged
 * and capture-animation end are also delivered here.
 */
package com.almero.app.vegacamera.operator;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.data.AppData;

public interface ICamera {

	/**
	 * @param <b>activity</b> ActivityBase
	 * @param <b>topView</b> top view of the layout
	 * @param <b>appData</b> Application data
	 * @return none
	 * 
	 */
	public abstract void Init(ActivityBase activity, View topView, AppData appData);
	public abstract void OnResume();
	public abstract void OnPause();
	public abstract void OnStart();
	public abstract void OnStop();
	public abstract void OnDestroy();
	/**
	 * OnPreCameraSwitch and OnCameraSwitch are separate calls, so an implementation can act on
	 * each side of a switch.
	 */
	public abstract void OnCameraSwitch();
	public abstract void OnPreCameraSwitch();
	public abstract void OnSmartCoverOpen();
	public abstract void OnSmartCoverClose();
	public abstract void OnFullScreenChanged(boolean isFullScreen);
	public abstract void OnOrientationChanged(int orientation);
	public abstract void OnModeDestroy();
	public abstract void OnActivityResult(int requsetCode, int resultCode, Intent data);
	public abstract boolean DispatchTouchE(MotionEvent event);
	public abstract boolean OnKeyDown(int keyCode, KeyEvent event);
	public abstract boolean OnKeyUp(int keyCode, KeyEvent event);
	public abstract void OnUserInteraction();
	/**
	 * These five lowercase callbacks carry the same events and int arguments as the first five
	 * IBroadcastManager methods.
	 */
	public abstract void onMediaStateChanged();
	public abstract void onBatteryStateChanged(int status);
	public abstract void onCallStateChanged(int state);
	public abstract void onRingerModeStateChanged(int value);
	public abstract void onHeadSetStateChanged(int connectState);
	public abstract void OnCaptureAnimationEnded();
	public abstract void OnSingleTapUp(View view, int x, int y);
	public abstract void OnLongPress(View view, int x, int y);
	public abstract void SetSingleTapUpListener(View gl3dView);
	public abstract void StorageChanged();
	
	/**
	 * Touch, key and back handlers return a boolean to the caller; each implementation defines
	 * what true signifies.
	 */
	public abstract boolean OnBackPressed();
}
