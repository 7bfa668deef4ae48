/*
 * Stand-in for the phone firmware's additions to android.view.View (View.OnVoiceListListener and
 * setOnVoiceListListener), through which its voice engine hands a view the words it heard. The
 * host has no such engine, so no list is delivered.
 */
package android.view;

import java.util.ArrayList;

public final class VendorView {

	public interface OnVoiceListListener {
		boolean onVoiceList(View view, ArrayList<String> voiceList);
	}

	private VendorView() {
	}

	public static void setOnVoiceListListener(View view, OnVoiceListListener l) {
	}
}
