/*
 * Common contract for rotatable camera dialogs: showing, hiding, orientation, message and release.
 */
package com.almero.app.vegacamera.ui;

public interface RotateDialog extends Rotatable {
	public void Release();
	
	public void setOrientation(int orientation);
	public void setMessage(String message);

	public void dismissDialog();
	public void showDialog();
	public boolean isShowDialog();
}
