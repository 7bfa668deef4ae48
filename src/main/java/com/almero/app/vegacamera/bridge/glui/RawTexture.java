package com.almero.app.vegacamera.bridge.glui;

/**
 * A texture the renderer fills by drawing into it (GLCanvas.copyTexture), for a frame that must
 * stay on screen after the camera has moved on, as in the capture animations.
 */
public class RawTexture {
	private final int mWidth;
	private final int mHeight;

	public RawTexture(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void draw(GLCanvas canvas, int x, int y, int width, int height) {
		canvas.drawTexture(this, x, y, width, height);
	}
}
