/*
 * Stand-in for the phone firmware's additions to android.view.View (View.OnVoiceListListener and
 * setOnVoiceListListener), through which its voice engine hands a view the words it heard. The
 * host has no such engine: onVoiceList plays its part, handing a list to the view's listener.
 */
package android.view;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final class VendorView {

	private static final WeakHashMap<View, OnVoiceListListener> sListeners = new WeakHashMap<View, OnVoiceListListener>();

	public interface OnVoiceListListener {
		boolean onVoiceList(View view, ArrayList<String> voiceList);
	}

	private VendorView() {
	}

	public static void setOnVoiceListListener(View view, OnVoiceListListener l) {
		sListeners.put(view, l);
	}

	/** The voice engine heard these words while the view listened; false if none listens. */
	public static boolean onVoiceList(View view, ArrayList<String> voiceList) {
		OnVoiceListListener l = sListeners.get(view);
		return l != null && l.onVoiceList(view, voiceList);
	}
}
