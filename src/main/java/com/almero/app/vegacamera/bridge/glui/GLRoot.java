package com.almero.app.vegacamera.bridge.glui;

import com.almero.app.vegacamera.bridge.app.PhotoPage;

/**
 * The GL surface the camera screen is drawn on.
 */
public interface GLRoot {
	/**
	 * The page draws on every frame the root renders, and gets the root's taps.
	 */
	public void setContentPane(PhotoPage page);

	/**
	 * After the page's nail or the root's own layout changed size, so the page fits it anew.
	 */
	public void requestLayoutContentPane();

	/**
	 * Draws a frame even though nothing on the page has asked for one.
	 */
	public void requestRenderForced();
}
