/*
 * Record-mode controller for effects. After the base Start it hides the stop and pause shutters,
 * then a delayed message brings them back after 1300 ms. Clicks on the stop, capture and pause
 * shutters go to the matching RecordLayoutControl steps.
 */
package com.almero.app.vegacamera.controller;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.almero.app.vegacamera.ActivityBase;

public class EffectRecordLayoutControl extends RecordLayoutControl {
	final private static int HANDLE_STOP_BUTTON_VISIBLE = 0;
	
	/**
	 * Built at construction time, so its messages run on the looper of the thread that created the
	 * controller.
	 */
	private Handler hEffectRecordLayout_Handler = new EffectRecordLayout_Handler(); 
	
	public EffectRecordLayoutControl(ActivityBase act) {
		super(act);
		SetExecFromDualCamera(false);
	}
	
	@Override
	public void Start() {
		super.Start();
		
		_SetLayoutVisible(LAYOUT_RECORD_STOP_SHUTTER, View.INVISIBLE);
		_SetLayoutVisible(LAYOUT_RECORD_PAUSE_SHUTTER, View.INVISIBLE);
		hEffectRecordLayout_Handler.sendEmptyMessageDelayed(HANDLE_STOP_BUTTON_VISIBLE, 1300);
	}

	@Override
	public void OnShutterButtonClick(ShutterButton b) {
		if(b.getId() == ID_RECORD_STOP_SHUTTER) {
			_SetLayoutVisible(LAYOUT_RECORD_STOP_SHUTTER, View.INVISIBLE);
			// Hidden first, then recording stops; only Start's delayed message makes them visible
			// again here.
			_SetLayoutVisible(LAYOUT_RECORD_PAUSE_SHUTTER, View.INVISIBLE);
			_VideoRecordStopOper();
		} else
			if(b.getId() == ID_RECORD_CAPTURE) {
				_VideoRecordCaptureOper();
			} else 
				if(b.getId() == ID_RECORD_PAUSE_SHUTTER) {
					_VideoRecordPauseOper();
					// Called after the pause step, so both updates see recordingState after the
					// pause has been applied.
					_ChangeShutterButtonResource(recordingState);
					_UpdateRecordingIcon(recordingState);
				}
	}
	private class EffectRecordLayout_Handler extends Handler {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case HANDLE_STOP_BUTTON_VISIBLE:				
				// The map and each entry are checked because this runs well after Start, and any
				// layer that is absent is skipped.
				if (mObjMap != null && (View) mObjMap.get(LAYOUT_RECORD_STOP_SHUTTER) != null)
					_SetLayoutVisible(LAYOUT_RECORD_STOP_SHUTTER, View.VISIBLE);
				if (mObjMap != null && (View) mObjMap.get(LAYOUT_RECORD_PAUSE_SHUTTER) != null)
					_SetLayoutVisible(LAYOUT_RECORD_PAUSE_SHUTTER, View.VISIBLE);
				break;
			}//switch	
		 }//handleMessage
	}
}
