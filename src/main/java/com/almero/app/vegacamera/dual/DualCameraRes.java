package com.almero.app.vegacamera.dual;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;

/**
 * The dual-camera frame styles, in the order of the dual frames menu (index = frame number - 1).
 * Frames 11 and 12 split the screen and frame 13 is the zigzag, which is why the callers switch
 * layouts on those numbers. Each name is the kind the overlay filter picks its shader by.
 */
public class DualCameraRes {
	private static final String TAG = "DualCameraRes";

	private static final String[] KINDS = {
		"stamp", "circle", "square", "tulip", "heart", "pen", "sticker",
		"window", "instant", "fisheye", "divide", "user_divide", "zigzag"
	};

	/** The cut-out shape of the inserted picture; 0 where the kind has none. */
	private static final int[] MASKS = {
		R.drawable.dual_mask_stamp, R.drawable.dual_mask_circle, R.drawable.dual_mask_square,
		R.drawable.dual_mask_tulip, R.drawable.dual_mask_heart, R.drawable.dual_mask_pen,
		R.drawable.dual_mask_sticker, R.drawable.dual_mask_window, R.drawable.dual_mask_instant,
		R.drawable.dual_mask_fisheye, 0, 0, R.drawable.dual_mask_zigzag
	};

	/** The decoration drawn over the inserted picture; 0 for the kinds drawn by mask only. */
	private static final int[] FRAMES = {
		R.drawable.dual_frame_stamp, 0, 0, 0, 0, 0,
		R.drawable.dual_frame_sticker, R.drawable.dual_frame_window, R.drawable.dual_frame_instant,
		R.drawable.dual_frame_fisheye, 0, 0, R.drawable.dual_frame_zigzag
	};

	private final Resources mResources;

	public DualCameraRes(ActivityBase activity) {
		mResources = activity.getResources();
	}

	/** A fresh DualRes each time, so a frame bitmap written onto for one selection is not reused. */
	public DualRes GetRes(int index) {
		if (index < 0 || index >= KINDS.length) {
			CameraLog.w(TAG, "GetRes() unknown frame " + index + ", using the first");
			index = 0;
		}
		return new DualRes(KINDS[index], MASKS[index], FRAMES[index]);
	}

	/**
	 * Bitmaps are decoded on each request: the overlay filter recycles what it is given once it
	 * has uploaded it.
	 */
	public class DualRes {
		private final String mKind;
		private final int iMaskId;
		private final int iFrameId;
		private Bitmap mFrameBitmap = null;

		DualRes(String kind, int maskId, int frameId) {
			mKind = kind;
			iMaskId = maskId;
			iFrameId = frameId;
		}

		public Bitmap getMaskBitmap() {
			return _Decode(iMaskId);
		}

		/** A bitmap set by setFrameBitmap wins until the filter has used it up. */
		public Bitmap getFrameBitmap() {
			if (mFrameBitmap != null && !mFrameBitmap.isRecycled()) {
				return mFrameBitmap;
			}
			return _Decode(iFrameId);
		}

		public void setFrameBitmap(Bitmap bitmap) {
			mFrameBitmap = bitmap;
		}

		private Bitmap _Decode(int id) {
			if (id == 0) {
				return null;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = false;
			return BitmapFactory.decodeResource(mResources, id, opts);
		}

		/** The kind name, which the overlay filter and the preview manager switch on. */
		@Override
		public String toString() {
			return mKind;
		}
	}
}
