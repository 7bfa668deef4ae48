/*
 * Stand-in for the phone firmware's always-on-top window (android.alwaysontopservice
 * .AlwaysOnTopWindow): the dialog that an AlwaysOnTopService shows over other apps.
 */
package android.alwaysontopservice;

import android.app.Dialog;
import android.view.WindowManager;

public class AlwaysOnTopWindow extends Dialog {

	private final AlwaysOnTopService mService;

	public AlwaysOnTopWindow(AlwaysOnTopService service) {
		super(service);
		mService = service;
		getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		mService.onWindowFocusChanged(hasFocus);
	}
}
