/*
 * Stand-in for the phone firmware's additions to android.view.Window (Window.RearCallback and
 * setRearCallback, for the rear touch pad) and to WindowManager.LayoutParams (oemFlags). The host
 * has neither a rear touch pad nor the dual-window mode the flags block, so nothing is delivered
 * or blocked.
 */
package android.view;

public final class VendorWindow {

	/** Gestures on the rear touch pad. */
	public interface RearCallback {
		boolean onScratchEvent(MotionEvent e, MotionEvent v);
		void onLongPressWithGyroscope(MotionEvent e);
		boolean onRearTouchEvent(MotionEvent e);
		boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocityY);
		boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocityX);
		boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocityX);
		boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocityY);
		boolean onDoubleTap(MotionEvent e);
		void onLongPress(MotionEvent e);
		boolean onTouchDown(MotionEvent e);
		boolean onTouchUp(MotionEvent e);
	}

	private VendorWindow() {
	}

	public static void setRearCallback(Window window, RearCallback cb) {
	}

	public static void setOemFlags(WindowManager.LayoutParams attr, int flags) {
	}
}
