/*
 * Capture contract: set a mode and a CaptureCompleteListener, then trigger the capture animation
 * and the capture, and finally stop or release.
 */
package com.almero.app.vegacamera.operator;

public interface ICapture {
    /**
     * Completion comes with or without an error flag; JPEG callback receipt is reported
     * separately.
     */
    public static interface CaptureCompleteListener {
        public void onCaptureComplete();
        public void onCaptureComplete(boolean hasError);
        public void onReceiveJpegPictureCallback();
    }

	public abstract void setCaptureMode(int capturemode);
	public abstract void setListener(CaptureCompleteListener captureCompleteListener);
	public abstract void onCaptureAnimation();
	public abstract void onCapture();
	public abstract void onStop();
	public abstract void onRelease();
}
