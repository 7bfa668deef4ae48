/*
 * Shutter timer contract: Init and Release bracket its life, while OnAction carries the
 * touch-driven start, layout, operate and cancel callbacks.
 */
package com.almero.app.vegacamera.operator;

import android.view.MotionEvent;

public interface IShutterTimer {

	public interface OnAction{
		
		void OperateShutterTimerAction(MotionEvent event);
		boolean StartShutterTimerShot(MotionEvent event);
		boolean SetShutterTimerLayout();
		void CancelShutterTimer();
	}
	
	public void Init();
	public void Release();
}
