package com.almero.app.vegacamera.bridge.glui;

import android.graphics.Bitmap;

/**
 * The drawing calls of the GL renderer, which the host supplies to GLRootView. Coordinates are
 * pixels of the GL root, with the origin at its top left.
 */
public interface GLCanvas {
	/**
	 * Applies to everything drawn after it, until set again.
	 */
	public void setAlpha(float alpha);

	public void fillRect(float x, float y, float width, float height, int color);

	public void drawBitmap(Bitmap bitmap, int x, int y, int width, int height);

	public void drawTexture(RawTexture texture, int x, int y, int width, int height);

	/**
	 * Draws the external (GL_TEXTURE_EXTERNAL_OES) texture texName, through the transform its
	 * SurfaceTexture gives for the latest frame.
	 */
	public void drawTexture(int texName, float[] transform, int x, int y, int width, int height);

	/**
	 * Draws the external texture into target, so that frame can still be drawn after the
	 * source has moved on.
	 */
	public void copyTexture(int texName, float[] transform, RawTexture target);
}
