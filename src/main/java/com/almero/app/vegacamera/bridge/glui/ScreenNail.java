package com.almero.app.vegacamera.bridge.glui;

/**
 * What PhotoPage shows full-screen: the live camera preview, or a still picture.
 */
public interface ScreenNail {
	public int getWidth();
	public int getHeight();

	/**
	 * Called on the GL thread, with the rectangle the page has fitted the nail into.
	 */
	public void draw(GLCanvas canvas, int x, int y, int width, int height);

	/**
	 * Frees what the nail keeps for drawing; the nail is not drawn afterwards.
	 */
	public void recycle();
}
