package com.almero.app.vegacamera.bridge.app;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.almero.app.vegacamera.bridge.glui.ScreenNail;

/**
 * The camera's side of PhotoPage. The activity hands it to the page in the page's Bundle, which
 * stays in this process and is never written out, so nothing of it goes into a Parcel.
 */
public abstract class AppBridge implements Parcelable {
	/**
	 * The page's side, for the camera to steer the page.
	 */
	public interface Server {
		/**
		 * Whether the user may leave the picture a quick view shows, back to the camera.
		 */
		public void setSwipingEnabled(boolean enabled);

		/**
		 * Shows uri instead of the camera, for showMs milliseconds, or until a tap when showMs
		 * is not above 0.
		 */
		public void switchToQuickView(int showMs, Uri uri);

		/**
		 * The screen nail's size changed.
		 */
		public void notifyScreenNailChanged();

		public void setIsPanoramaAfterInit(boolean initialized);
	}

	public abstract boolean isPanorama();
	public abstract boolean isStaticCamera();
	public abstract ScreenNail attachScreenNail();
	public abstract void detachScreenNail();

	/**
	 * null when the page goes away.
	 */
	public abstract void setServer(Server server);

	public abstract boolean onSingleTapUp(int x, int y);
	public abstract void onLongPress(int x, int y);

	/**
	 * full is true while the page shows the camera, false while it shows a picture.
	 */
	public abstract void onFullScreenChanged(boolean full);

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
	}
}
