/*
 * Takes still pictures with the legacy android.hardware.Camera API, runs each JPEG through a
 * FilterRenderer documentary effect, and hands the result to two background threads that store it
 * and refresh the thumbnail. onCapture, or ReCapture for repeat frames, pushes rotation and GPS
 * parameters, calls takePicture, and asks the ImageNamer thread to reserve a media Uri while the
 * device is busy. JpegPictureCallback filters the bytes, blocks in getUri for that Uri, and queues
 * a SaveRequest on ImageSaver, which writes the image and posts UPDATE_THUMBNAIL to MainHandler.
 * In mode 5 the callback posts RESTART_CAPTURE so the handler calls ReCapture until
 * ZSL_LONG_CAPTURE_MAX frames are taken or onStop runs.
 */
package com.almero.app.vegacamera.capture;

import android.content.ContentResolver;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.Effects;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.util.CameraLog;
import dalbefen.Lib.enhancementutils.Exif;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.Util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImpleFilterCapture implements ICapture {

	private static final String TAG = "ImpleFilterCapture";
	/**
	 * Message codes understood by MainHandler.
	 */
	private static final int SETUP_PREVIEW = 1;
	private static final int RESTART_CAPTURE = 2;
	private static final int UPDATE_THUMBNAIL = 3;

	private ActivityBase mActivity = null;
	private Effects mEffects = null;
	private AppData mAppData = null;

	private ImageNamer mImageNamer = null;
	private ImageSaver mImageSaver = null;

	/**
	 * Set by onStop, or when a long capture reaches its frame limit; while true, ReCapture does
	 * nothing and no restart is posted.
	 */
	private boolean bCancel = false;
	/**
	 * True from onCapture until the JPEG callback arrives, so a second onCapture in between is
	 * ignored.
	 */
	private boolean bCapture = false;
	/**
	 * Rotation written into the parameters for the current shot; used to swap Uri dimensions and
	 * to work out the stored width and height.
	 */
	private int iJpegRotation = 0;
	private int iWhat = 0;

	/**
	 * Timestamps below only feed the latency log lines.
	 */
	private long lShutterCallbackTime = 0;
	private long lPostViewPictureCallbackTime = 0;
	private long lRawPictureCallbackTime = 0;
	private long lJpegPictureCallbackTime = 0;
	private long lShutterLag = 0;
	private long lPictureDisplayedToJpegCallbackTime = 0;
	private long lJpegCallbackFinishTime = 0;
	private long lCaptureStartTime = 0;

	private final PostViewPictureCallback mPostViewPictureCallback = new PostViewPictureCallback();
	private final RawPictureCallback mRawPictureCallback = new RawPictureCallback();
	private final ShutterCallback mShutterCallback = new ShutterCallback();

	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * that builds this object.
	 */
	private final Handler mHandler = new MainHandler();

	private CaptureCompleteListener mListener = null;

	/**
	 * Number of frames after which a long capture stops by itself.
	 */
	private final int ZSL_LONG_CAPTURE_MAX = 10;
	private int iCurrentCaptureCount = 0;
	private boolean bLongCapture = false;
	private boolean bLongCaptureFinished = false;

	/**
	 * Both worker threads are started here, before any capture, and the last saved Uri is cleared.
	 */
	public ImpleFilterCapture(ActivityBase act, Effects effect, AppData appData, int what) {


		mActivity = act;
		mEffects = effect;
		mAppData = appData;

		mImageSaver = new ImageSaver();
		mImageNamer = new ImageNamer();

		iWhat = what;

		// 5: long (continuous) capture mode
		if (iWhat == 5) {
			bLongCapture = true;
		}
		mAppData.SetLastUri(null);
	}

	public void onCapture() {

		// Cleared first so an earlier onStop does not suppress this new capture.
		bCancel = false;
		// 3: device is already capturing
		if (bCapture || (mAppData.GetDeviceState() == AppData.SNAPSHOT_IN_PROGRESS)) {
			return;
		}
		bCapture = true;

		// Each new long capture sequence starts a fresh frame count.
		if (bLongCapture) {
			iCurrentCaptureCount = 0;
			bLongCaptureFinished = false;
		}

		CameraLog.v(TAG, "onCapture iWhat  == " + iWhat);

		mAppData.SetDeviceState(AppData.SNAPSHOT_IN_PROGRESS);
		lCaptureStartTime = System.currentTimeMillis();
		lPostViewPictureCallbackTime = 0;

		// Rotation and GPS must be in the parameter set before setParameters, so the JPEG produced
		// by takePicture carries them.
		iJpegRotation = Util.SetRotationParameter(mAppData.GetParam(),
				mEffects.GetCameraId(), mEffects.GetOrientation());

		Location loc = mAppData.GetLocation();
		Util.SetGpsParameters(mAppData.GetParam(), loc);

		mAppData.GetDevice().setParameters(mAppData.GetParam());

		mAppData.GetDevice()
				.takePicture(mShutterCallback, mRawPictureCallback,
						mPostViewPictureCallback,
						new JpegPictureCallback(loc));

		onCaptureAnimation();

		Camera.Size size = mAppData.GetParam().getPictureSize();

		// Called after takePicture, so the Uri is created on the ImageNamer thread while the
		// device captures; the JPEG callback later waits for it in getUri.
		mImageNamer.prepareUri(mActivity.getContentResolver(),
				lCaptureStartTime, size.width, size.height, iJpegRotation);
	}

	/**
	 * Repeats onCapture without the busy check or counter reset; MainHandler calls it for each
	 * further frame of a long capture.
	 */
	public void ReCapture() {

		if (!bCancel) {

			mAppData.SetDeviceState(AppData.SNAPSHOT_IN_PROGRESS);
			lCaptureStartTime = System.currentTimeMillis();
			lPostViewPictureCallbackTime = 0;

			iJpegRotation = Util.SetRotationParameter(mAppData.GetParam(),
					mEffects.GetCameraId(), mEffects.GetOrientation());

			Location loc = mAppData.GetLocation();
			Util.SetGpsParameters(mAppData.GetParam(), loc);

			mAppData.GetDevice().setParameters(mAppData.GetParam());

			mAppData.GetDevice().takePicture(mShutterCallback,
					mRawPictureCallback, mPostViewPictureCallback,
					new JpegPictureCallback(loc));

			onCaptureAnimation();

			Camera.Size size = mAppData.GetParam().getPictureSize();

			mImageNamer.prepareUri(mActivity.getContentResolver(),
					lCaptureStartTime, size.width, size.height, iJpegRotation);
		}
	}

	/**
	 * Adds 360 before the modulo so negative values stay positive, e.g. -90 gives 270 and 450
	 * gives 90.
	 */
	private int getCameraRotation() {
		return (mEffects.GetOrientation() + 360) % 360;
	}

	/**
	 * Casts the activity to the app's Camera activity to reach its screen nail and plays the flash
	 * animation at the current rotation.
	 */
	public void onCaptureAnimation() {
		((com.almero.app.vegacamera.Camera) mActivity).GetCameraScreenNail().animateFlash(getCameraRotation());
    }


	/**
	 * Pending messages are removed first so the handler cannot run against the fields cleared
	 * below; ImageSaver.finish blocks until the queue is drained and the thread has ended.
	 */
	public void onRelease() {

		if (!Util.checkNull(mHandler)) {
			mHandler.removeMessages(UPDATE_THUMBNAIL);
			mHandler.removeMessages(RESTART_CAPTURE);
			mHandler.removeMessages(SETUP_PREVIEW);
		}

		if (mImageSaver != null) {
			mImageSaver.finish();
			mImageSaver = null;
			mImageNamer.finish();
			mImageNamer = null;
		}

		mActivity = null;
		mEffects = null;
		mAppData.SetDevice(null);
		mAppData = null;
		mListener = null;
	}

	/**
	 * iWhat 4 together with bCancel makes MainHandler drop a RESTART_CAPTURE that was already
	 * taken from the queue, and stops the JPEG callback from posting another one.
	 */
	public void onStop() {

		bCancel = true;
		bLongCaptureFinished = true;
		// 4: capture cancelled
		iWhat = 4;
		mHandler.removeMessages(RESTART_CAPTURE);
		// 1: device idle
		mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
	}

	public void setListener(CaptureCompleteListener listener) {
		mListener = listener;
	}

	/**
	 * Switching into mode 5 resets the frame count; any other value turns long capture off.
	 */
	public void setCaptureMode(int what) {
		iWhat = what;

		if (iWhat == 5) {
			bLongCapture = true;
			iCurrentCaptureCount = 0;
			bLongCaptureFinished = false;
		} else {
			bLongCapture = false;
		}
	}

	/**
	 * Worker that holds at most one Uri request: prepareUri records the parameters and wakes run,
	 * run deletes any Uri nobody claimed and creates a new one, and getUri waits for the result
	 * and takes ownership by clearing mUri.
	 */
	private static class ImageNamer extends Thread {
		private boolean mRequestPending;
		private boolean mStop;

		private ContentResolver mResolver;
		private long mDateTaken;
		private int mWidth, mHeight;

		private Uri mUri;
		private String mTitle;

		public ImageNamer() {
			start();
		}

		public synchronized void prepareUri(ContentResolver resolver,
				long dateTaken, int width, int height, int rotation) {
			// Quarter-turn rotations swap the sides, e.g. 4000x3000 at rotation 90 is recorded as
			// 3000x4000.
			if (rotation % 180 != 0) {
				int tmp = width;
				width = height;
				height = tmp;
			}
			mRequestPending = true;
			mResolver = resolver;
			mDateTaken = dateTaken;
			mWidth = width;
			mHeight = height;

			notifyAll();
		}

		public synchronized Uri getUri() {
			// wait until the request is done.
			while (mRequestPending) {
				try {
					wait();
				} catch (InterruptedException ex) {
					// ignore.
				}
			}
			Uri uri = mUri;
			mUri = null;
			return uri;
		}

		public synchronized String getTitle() {
			return mTitle;
		}

		@Override
		public synchronized void run() {
			while (true) {
				if (mStop)
					break;
				if (!mRequestPending) {
					try {
						wait();
					} catch (InterruptedException ex) {
						// ignore.
					}
					continue;
				}
				// A Uri still held here was never fetched by getUri, so its empty media entry is
				// deleted before a new one is made.
				cleanOldUri();
				generateUri();
				mRequestPending = false;
				notifyAll();
			}
			// On stop, any unclaimed Uri is deleted as well.
			cleanOldUri();
		}

		/**
		 * Only signals the loop; it does not wait for the thread to end.
		 */
		public synchronized void finish() {
			mStop = true;
			notifyAll();
		}

		private void generateUri() {
			mTitle = Util.CreateJpegName(mDateTaken);
			mUri = Storage.newImage(mResolver, mTitle, mDateTaken, mWidth,
					mHeight);
		}

		private void cleanOldUri() {
			if (mUri == null)
				return;
			Storage.deleteImage(mResolver, mUri);
			mUri = null;
		}
	}

	/**
	 * Bounded producer-consumer queue: the JPEG callback adds requests and this thread stores them
	 * one at a time in arrival order.
	 */
	private class ImageSaver extends Thread {
		private static final int QUEUE_LIMIT = 3;

		private ArrayList<SaveRequest> mQueue;
		private Thumbnail mPendingThumbnail;
		private Object mUpdateThumbnailLock = new Object();
		private boolean mStop;

		public ImageSaver() {
			mQueue = new ArrayList<SaveRequest>();
			start();
		}

		public void addImage(final byte[] data, Uri uri, String title,
				Location loc, int width, int height, int thumbnailWidth,
				int orientation) {
			SaveRequest r = new SaveRequest();
			r.data = data;
			r.uri = uri;
			r.title = title;
			r.loc = (loc == null) ? null : new Location(loc); // make a copy
			r.width = width;
			r.height = height;
			r.thumbnailWidth = thumbnailWidth;
			r.orientation = orientation;
			synchronized (this) {
				// Back-pressure: with three requests pending the caller blocks until the saver
				// removes one.
				while (mQueue.size() >= QUEUE_LIMIT) {
					try {
						wait();
					} catch (InterruptedException ex) {
						// ignore.
					}
				}
				mQueue.add(r);
				notifyAll(); // Tell saver thread there is new work to do.
			}
		}

		@Override
		public void run() {
			while (true) {
				SaveRequest r;
				synchronized (this) {
					if (mQueue.isEmpty()) {
						// Wakes waitDone, which waits for the queue to be empty.
						notifyAll(); // notify main thread in waitDone
						if (mStop)
							break;
						try {
							wait();
						} catch (InterruptedException ex) {
							// ignore.
						}
						continue;
					}
					// The request stays in the queue while it is stored and is removed only
					// afterwards, so waitDone cannot return while a save is still running.
					r = mQueue.get(0);
				}
				storeImage(r.data, r.uri, r.title, r.loc, r.width, r.height,
						r.thumbnailWidth, r.orientation);
				synchronized (this) {
					mQueue.remove(0);
					notifyAll(); // the main thread may wait in addImage
				}
			}
		}

		/**
		 * Blocks until every queued image is stored, then applies the last thumbnail directly.
		 */
		public void waitDone() {
			synchronized (this) {
				while (!mQueue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException ex) {
						// ignore.
					}
				}
			}
			UpdateThumbNail();
		}

		/**
		 * Drains the queue, tells the loop to exit, and joins the thread.
		 */
		public void finish() {
			waitDone();
			synchronized (this) {
				mStop = true;
				notifyAll();
			}
			try {
				join();
			} catch (InterruptedException ex) {
				// ignore.
			}
		}

		/**
		 * Called from MainHandler and from waitDone; the pending thumbnail is taken and cleared
		 * under the lock, so each one is applied at most once.
		 */
		public void UpdateThumbNail() {

			Thumbnail thumbnail;
			synchronized (mUpdateThumbnailLock) {
				mHandler.removeMessages(UPDATE_THUMBNAIL);
				thumbnail = mPendingThumbnail;
				mPendingThumbnail = null;
			}

			// Skipped while the activity is paused or has no thumbnail view.
			if (mActivity != null && !mActivity.mPaused && thumbnail != null
					&& mActivity.GetThumbnailView() != null) {
				synchronized (thumbnail) {
					mActivity.SetThumbnail(thumbnail);
					mActivity.GetThumbnailView().SetBitmap(
							mActivity.GetThumbnail().GetBitmap());
				}
			}
		}

		private void storeImage(final byte[] data, Uri uri, String title,
				Location loc, int width, int height, int thumbnailWidth,
				int orientation) {

			boolean bTemp = false;
			// The thumbnail and broadcast happen only when the Uri update succeeds.
			bTemp = Storage.updateImage(mActivity.getContentResolver(), uri,
					title, loc, orientation, data, width, height);
			if (bTemp) {
				try {
					boolean needThumbnail;
					synchronized (this) {
						// If there are more notifications in the queue, we
						// don't need
						// to update the thumbnail. This will save some works
						// for
						// creating bitmaps.
						needThumbnail = (mQueue.size() <= 1);
					}
					// Create a thumbnail whose width is equal or bigger than
					// that of the thumbnail view.
					if (needThumbnail) {
						// Sample size is the largest power of two not above the width ratio, e.g.
						// width 4000 and view width 96 give ceil 41.67 = 42, then 32, a
						// 125-pixel-wide thumbnail.
						int ratio = (int) Math.ceil((double) width
								/ thumbnailWidth);
						int inSampleSize = Integer.highestOneBit(ratio);
						Thumbnail thumbnail = Thumbnail.CreateThumbnail(data,
								orientation, inSampleSize, uri);
						synchronized (mUpdateThumbnailLock) {
							// Update the last thumbnail.
							mPendingThumbnail = thumbnail;
							mHandler.sendEmptyMessage(UPDATE_THUMBNAIL);
						}
					}
					Util.BroadcastNewPicture(mActivity, uri);
				} catch (Exception e) {
					CameraLog.e(TAG,
							"[Camera] Exception while compressing image.", e);
				}
			}
		}
	}

	// Each SaveRequest remembers the data needed to save an image.
	private static class SaveRequest {
		String title;
		Location loc;
		int width, height, orientation;
		byte[] data;
		Uri uri;
		int thumbnailWidth;
	}

	/**
	 * Keeps the location read when the shot was requested, so a later location change does not
	 * affect this image.
	 */
	private final class JpegPictureCallback implements Camera.PictureCallback {
		Location mLocation;
		FilterRenderer mFilter;

		public JpegPictureCallback(Location loc) {
			mLocation = loc;
		}

		/**
		 * Returns false on an IOException while opening or writing, and the stream is closed again
		 * in finally.
		 */
		private boolean saveDataToFile(String filename, byte[] data) {
			FileOutputStream f = null;
			boolean success = true;
			try {
				f = new FileOutputStream(filename);
				f.write(data);
				f.close();
			} catch (IOException e) {
				success = false;
			}
			finally {
				try {
					f.close();
				} catch(Exception e){
					//ignore;
				}
			}
			return success;
		}

		public void onPictureTaken(final byte[] jpegData, final Camera camera) {

			// Nothing is filtered or saved while the activity is paused.
			if (mActivity.mPaused)
				return;

			CameraLog.v(TAG, "JpegPictureCallback [onPictureTaken]");

			// FilterRenderer reads from a file, so the JPEG is written to a temporary file first;
			// if that write fails the unfiltered bytes are saved instead.
			String filename = Util.MakeStringBuilder("/storage/emulated/0/DCIM", "/.tempjpeg");
			byte[] dispData;
			if(saveDataToFile(filename, jpegData)){
				mFilter = new FilterRenderer(mActivity, mAppData, filename, FilterRenderer.Effects.EFFECT_DOCUMENTARY);

				dispData = mFilter.getEffectApplied();
			}
			else{
				dispData = jpegData;
			}

			// Clears the busy flag so the next onCapture can start.
			bCapture = false;

			lJpegPictureCallbackTime = System.currentTimeMillis();
			// Measured from the postview callback when it fired (onCapture resets it to 0),
			// otherwise from the raw callback.
			if(lPostViewPictureCallbackTime != 0)
				lPictureDisplayedToJpegCallbackTime = lJpegPictureCallbackTime - lPostViewPictureCallbackTime;
			else
				lPictureDisplayedToJpegCallbackTime = lJpegPictureCallbackTime - lRawPictureCallbackTime;

			CameraLog.v(TAG, "lPictureDisplayedToJpegCallbackTime = "
					+ lPictureDisplayedToJpegCallbackTime + "ms");

			if(jpegData.length == 0)
			{
				CameraLog.e(TAG, "jpegData.length === 0+++++++++++++++++++++++++++++++++++++");
			}

			Camera.Size size = mAppData.GetParam().getPictureSize();
			// EXIF orientation is read from the original camera bytes, not the filtered ones.
			int orientation = Exif.getOrientation(jpegData);
			int width, height;
			// Sides swap when the total rotation is a quarter turn, e.g. iJpegRotation 90 and
			// orientation 0 turn 4000x3000 into width 3000, height 4000.
			if (((iJpegRotation + orientation) % 180) == 0) {
				width = size.width;
				height = size.height;
			} else {
				width = size.height;
				height = size.width;
			}

			long lNow = System.currentTimeMillis();
			lJpegCallbackFinishTime = lNow - lJpegPictureCallbackTime;
			CameraLog.v(TAG, "lJpegCallbackFinishTime = "
					+ lJpegCallbackFinishTime + "ms");

			lJpegPictureCallbackTime = 0;

			if (bLongCapture) {
				iCurrentCaptureCount++;
				// Example: on the tenth frame the count reaches 10, so the sequence is marked
				// finished and cancelled, no restart is posted, and the listener is notified.
				if (iCurrentCaptureCount >= ZSL_LONG_CAPTURE_MAX || bCancel) {
					bLongCaptureFinished = true;
					bCancel = true;
				}
			}

			if (iWhat == 5 && !bCancel && !bLongCaptureFinished) {
				mHandler.sendEmptyMessage(RESTART_CAPTURE);
			} else if(((com.almero.app.vegacamera.Camera)mActivity).IsZSLUsed()){
				mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
			}

			// Blocks until ImageNamer has created the Uri requested in onCapture or ReCapture for
			// this frame.
			Uri uri = mImageNamer.getUri();
			String title = mImageNamer.getTitle();

			// May block while the saver queue is full.
			mImageSaver.addImage(dispData, uri, title, mLocation,
					width, height, mActivity.GetThumbnailViewWidth(),
					orientation);

			// Single shots notify on every frame; a long capture notifies once, when bCancel has
			// been set by the limit or by onStop.
			if (!Util.checkNull(mListener)) {
				if (iWhat != 5) {
					mListener.onCaptureComplete();
				} else {
					if (bCancel) {
						mListener.onCaptureComplete();
					}
				}
			}
		}
	}

	private final class ShutterCallback implements
			android.hardware.Camera.ShutterCallback {
		public void onShutter() {
			lShutterCallbackTime = System.currentTimeMillis();

			// Shutter lag is measured from the time the capture call started.
			lShutterLag = lShutterCallbackTime - lCaptureStartTime;
			CameraLog.v(TAG, "lShutterLag = " + lShutterLag + "ms");
		}
	}

	private final class PostViewPictureCallback implements Camera.PictureCallback {
		public void onPictureTaken(byte[] data, Camera camera) {

			lPostViewPictureCallbackTime = System.currentTimeMillis();
			CameraLog.v(TAG, "mShutterToPostViewCallbackTime = "
					+ (lPostViewPictureCallbackTime - lShutterCallbackTime)
					+ "ms");
		}
	}

	private final class RawPictureCallback implements Camera.PictureCallback {
		public void onPictureTaken(byte[] rawData, Camera camera) {

			lRawPictureCallbackTime = System.currentTimeMillis();
			CameraLog.v(TAG, "mShutterToRawCallbackTime = "
					+ (lRawPictureCallbackTime - lShutterCallbackTime) + "ms");
		}
	}

	public class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SETUP_PREVIEW: {
				mEffects.SetupPreview();
				break;
			}
			case RESTART_CAPTURE: {
				// onStop sets both values; when the frame limit sets only bCancel, no restart is
				// posted in the first place.
				if (iWhat == 4 && bCancel) {
					break;
				} else {
					ReCapture();
				}
				break;
			}
			case UPDATE_THUMBNAIL: {
				mImageSaver.UpdateThumbNail();
				break;
			}
			}
		}
	}
}
