package com.almero.app.vegacamera.bridge.app;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Size;

import com.almero.app.vegacamera.bridge.StaticBitmapScreenNail;
import com.almero.app.vegacamera.bridge.glui.GLCanvas;
import com.almero.app.vegacamera.bridge.glui.ScreenNail;
import com.almero.app.vegacamera.util.CameraLog;

import java.io.IOException;

/**
 * The page on the GL root: the camera's screen nail, full screen, or for a quick view the
 * picture just taken. The camera reaches it through the AppBridge in its Bundle ("app-bridge"),
 * the page answers through AppBridge.Server.
 */
public class PhotoPage implements AppBridge.Server {
	private static final String TAG = "PhotoPage";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AbstractGalleryActivity mActivity;
	private AppBridge mAppBridge;
	private ScreenNail mScreenNail;
	private volatile ScreenNail mQuickViewNail;
	private volatile boolean bFullScreen = true;
	private boolean bSwipingEnabled = true;

	private final Runnable mBackToCamera = new Runnable() {
		@Override
		public void run() {
			if (bFullScreen) return;
			bFullScreen = true;
			mQuickViewNail = null;
			mAppBridge.onFullScreenChanged(true);
			mActivity.getGLRoot().requestRenderForced();
		}
	};

	public void onCreate(AbstractGalleryActivity activity, Bundle data) {
		mActivity = activity;
		mAppBridge = data.getParcelable("app-bridge");
		mAppBridge.setServer(this);
		mScreenNail = mAppBridge.attachScreenNail();
		activity.getGLRoot().setContentPane(this);
		// The camera page is full screen from the start; modules such as Panorama wait for this.
		mAppBridge.onFullScreenChanged(true);
	}

	public void onDestroy() {
		mHandler.removeCallbacks(mBackToCamera);
		mAppBridge.setServer(null);
		mAppBridge.detachScreenNail();
	}

	/**
	 * Called on the GL thread: fits the nail shown into the root, keeping its aspect ratio,
	 * centred.
	 */
	public void render(GLCanvas canvas, int width, int height) {
		ScreenNail nail = bFullScreen ? mScreenNail : mQuickViewNail;
		if (nail == null || nail.getWidth() <= 0 || nail.getHeight() <= 0) return;
		float scale = Math.min((float) width / nail.getWidth(), (float) height / nail.getHeight());
		int w = Math.round(nail.getWidth() * scale);
		int h = Math.round(nail.getHeight() * scale);
		nail.draw(canvas, (width - w) / 2, (height - h) / 2, w, h);
	}

	/**
	 * In a quick view a tap goes back to the camera, once swiping is allowed again.
	 */
	public boolean onSingleTapUp(int x, int y) {
		if (bFullScreen) return mAppBridge.onSingleTapUp(x, y);
		if (bSwipingEnabled) mBackToCamera.run();
		return true;
	}

	public void onLongPress(int x, int y) {
		if (bFullScreen) mAppBridge.onLongPress(x, y);
	}

	@Override
	public void setSwipingEnabled(boolean enabled) {
		bSwipingEnabled = enabled;
	}

	@Override
	public void switchToQuickView(int showMs, Uri uri) {
		CameraLog.d(TAG, "switchToQuickView " + showMs + " " + uri);
		mHandler.removeCallbacks(mBackToCamera);
		mQuickViewNail = _LoadPicture(uri);
		bFullScreen = false;
		mAppBridge.onFullScreenChanged(false);
		mActivity.getGLRoot().requestRenderForced();
		if (showMs > 0) mHandler.postDelayed(mBackToCamera, showMs);
	}

	@Override
	public void notifyScreenNailChanged() {
		mActivity.getGLRoot().requestLayoutContentPane();
	}

	/**
	 * Panorama's preview is drawn like any other, so the page has nothing to change for it.
	 */
	@Override
	public void setIsPanoramaAfterInit(boolean initialized) {
		CameraLog.d(TAG, "setIsPanoramaAfterInit " + initialized);
	}

	/**
	 * The media store's thumbnail at screen size; null (nothing drawn) when the item cannot be
	 * read.
	 */
	private ScreenNail _LoadPicture(Uri uri) {
		if (uri == null) return null;
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		try {
			Bitmap b = mActivity.getContentResolver().loadThumbnail(uri,
					new Size(dm.widthPixels, dm.heightPixels), null);
			return new StaticBitmapScreenNail(b);
		} catch (IOException e) {
			CameraLog.e(TAG, "cannot load " + uri, e);
			return null;
		}
	}
}
