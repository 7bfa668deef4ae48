package com.almero.app.vegacamera.bridge;

import android.graphics.Bitmap;

import com.almero.app.vegacamera.bridge.glui.GLCanvas;
import com.almero.app.vegacamera.bridge.glui.ScreenNail;

/**
 * A still picture in the place of the camera preview: the placeholder of a device without
 * SurfaceTexture, or the picture a quick view shows.
 */
public class StaticBitmapScreenNail implements ScreenNail {
	private final Bitmap mBitmap;

	public StaticBitmapScreenNail(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	public int getWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public void draw(GLCanvas canvas, int x, int y, int width, int height) {
		canvas.drawBitmap(mBitmap, x, y, width, height);
	}

	@Override
	public void recycle() {
		mBitmap.recycle();
	}
}
