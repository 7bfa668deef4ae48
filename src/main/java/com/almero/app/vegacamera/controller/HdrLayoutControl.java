/*
 * Photo layout that turns off color extraction and multi-effects and passes voice results straight
 * to the action handler. A long press starts centre focus, and the release takes the shot.
 */
package com.almero.app.vegacamera.controller;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.util.CameraLog;

public class HdrLayoutControl extends PhotoLayoutControl {
	public HdrLayoutControl(ActivityBase act) {
		super(act);
	}

	@Override
	public void _ColorExtCtlInit() {
	}

	@Override
	protected void _MultiEffectControlToggle() {
	}

	@Override
	// _VoiceRecognizer
	public void OnResultVR(int cmd) {
		CameraLog.i("LocalVoiceRecognizer", "onResultVR  id = "+cmd);
		_ActionVR(cmd);
	}

	@Override
	protected boolean _MultiEffectsNotUsedMode() {
		return true;
	}

	@Override
	protected void _LongPressedCapture(boolean down) {
		if( down ) {
			_FocusContainerFocusStart(FocusContainer.MODE_FACE_FOCUS);
		} else {
			_ShutterButtonClick();
		}
	}
}
