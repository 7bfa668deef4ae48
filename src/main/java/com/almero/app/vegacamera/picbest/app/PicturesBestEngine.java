package com.almero.app.vegacamera.picbest.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.almero.app.vegacamera.picbest.jni.PicBest_FaceGroupInfo;
import com.almero.app.vegacamera.picbest.jni.PicBest_NativeJni;
import com.almero.app.vegacamera.picbest.jni.PicBest_PersonGroupInfo;
import com.almero.app.vegacamera.picbest.util.ArcLog;
import com.almero.app.vegacamera.picbest.util.Utils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * Runs the native best-face engine over one burst for an edit screen. Decoding and merging take
 * long, so they run on a worker; every outcome reaches the ProcessListener on the UI thread, and
 * the getters are read from there once the matching callback has come.
 */
public class PicturesBestEngine {
	private static final String TAG = "PicturesBestEngine";

	/**
	 * Data type of PicBest_SetData: 4 bytes a pixel, A R G B, rows top-down, which is what
	 * Bitmap.getPixels gives in a big-endian buffer.
	 */
	private static final int DATA_TYPE_ARGB8888 = 1;
	/** The native side hands out bitmaps; the merged picture is saved as a JPEG of this quality. */
	private static final int JPEG_QUALITY = 95;

	private static final int MSG_PROCESS_START = 0;
	private static final int MSG_PROCESS_FINISH = 1;
	private static final int MSG_PROCESS_NOFACE = 2;
	private static final int MSG_EDIT_START = 3;
	private static final int MSG_EDIT_FINISH = 4;
	private static final int MSG_SAVE_DIRECT = 5;
	private static final int MSG_SAVE_MERGE = 6;

	/** Null until init, and again once saving ends the job: a self shot never has one. */
	private PicBest_NativeJni mNativeJni = null;
	private ProcessListener mListener = null;
	private String[] mFiles = null;
	private int iWidth, iHeight, iImageNum;
	/** The groups as processing found them, every candidate of every person. */
	private PicBest_PersonGroupInfo mProcessResult = null;
	/** The faces the merged picture now shows, one a person. */
	private PicBest_PersonGroupInfo mResultFaceInfo = null;
	private byte[] mMergeResult = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROCESS_START:
				mListener.onProcessImgStart();
				break;
			case MSG_PROCESS_FINISH:
				mListener.onProcessImgFinish();
				break;
			case MSG_PROCESS_NOFACE:
				mListener.onProcessImgNoFace();
				break;
			case MSG_EDIT_START:
				mListener.onPicEditStart();
				break;
			case MSG_EDIT_FINISH:
				mListener.onPicEditFinish();
				break;
			case MSG_SAVE_DIRECT:
				mListener.onSaveDirect();
				break;
			case MSG_SAVE_MERGE:
				mListener.onSaveMergeResult();
				break;
			}
		}
	};

	/**
	 * The size is the pictures' own rounded down to even; the engine takes that many pixels from
	 * the top left of each. Faces are taken as upright in the pixels, and the turn the first
	 * picture's Exif asks for goes with every face found.
	 */
	public void init(int width, int height, String[] files, int num) {
		iWidth = width;
		iHeight = height;
		mFiles = files;
		iImageNum = num;
		mNativeJni = new PicBest_NativeJni();
		mNativeJni.PicBest_Init(width, height, DATA_TYPE_ARGB8888, 0, Utils.getOrientation(files[0]));
	}

	public void setProcessListener(ProcessListener listener) {
		mListener = listener;
	}

	public void StartProcess() {
		mHandler.sendEmptyMessage(MSG_PROCESS_START);
		new Thread(new Runnable() {
			public void run() {
				mHandler.sendEmptyMessage(_Process());
			}
		}, TAG).start();
	}

	/**
	 * Returns the message to report. Without init (a self shot, where the user picks a whole
	 * picture) there are no faces to look for, so processing is finished at once. A file that is
	 * no picture is left out of the burst.
	 */
	private int _Process() {
		if (mNativeJni == null) {
			return MSG_PROCESS_FINISH;
		}
		for (int i = 0; i < iImageNum; i++) {
			byte[] data = _ReadPixels(mFiles[i]);
			if (data != null) {
				mNativeJni.PicBest_SetData(i, data, data.length);
			}
		}
		mProcessResult = mNativeJni.PicBest_ProcessImg();
		mResultFaceInfo = mProcessResult;
		if (mProcessResult == null || mProcessResult.GetFaceGroupInfo().length == 0) {
			ArcLog.d(TAG, "no face in the burst");
			return MSG_PROCESS_NOFACE;
		}
		ArcLog.d(TAG, "persons " + mProcessResult.GetFaceGroupInfo().length + ", reference " + mProcessResult.getReferenceImageId());
		return MSG_PROCESS_FINISH;
	}

	/**
	 * Null when the file is no picture. A picture smaller than the burst size throws, as a burst
	 * is one size.
	 */
	private byte[] _ReadPixels(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int[] pixels = new int[iWidth * iHeight];
		bitmap.getPixels(pixels, 0, iWidth, 0, 0, iWidth, iHeight);
		bitmap.recycle();
		ByteBuffer data = ByteBuffer.allocate(pixels.length * 4);
		data.asIntBuffer().put(pixels);
		return data.array();
	}

	/**
	 * The picture the groups were found on; it is the one saved when nothing is chosen.
	 */
	public int getImageId() {
		return mProcessResult.getReferenceImageId();
	}

	/**
	 * Candidate 0 of each group is the reference picture's face, so choice 0 changes nothing.
	 */
	public PicBest_PersonGroupInfo getProcessResult() {
		return mProcessResult;
	}

	public int getPersonNum() {
		return mProcessResult.GetFaceGroupInfo().length;
	}

	/**
	 * The faces' rects in picture pixels, one a person in group order, as the merged picture now
	 * shows them.
	 */
	public Vector<Rect> getRectVector() {
		Vector<Rect> rects = new Vector<Rect>();
		for (PicBest_FaceGroupInfo group : mResultFaceInfo.GetFaceGroupInfo()) {
			rects.add(group.getResFaceRect());
		}
		return rects;
	}

	public void PicEditStart() {
		mHandler.sendEmptyMessage(MSG_EDIT_START);
	}

	/**
	 * Puts the candidate's face for the person on the native side, which hands the face back. The
	 * face views draw from the process result, so the face itself is not kept.
	 */
	public void getLargeFace(int person, int candidate) {
		mNativeJni.PicBest_GetImageResult(person, _ImageId(person, candidate));
	}

	/**
	 * Gives the native side every person whose choice in change differs from the applied one in
	 * history, then builds the merged picture, on a worker. The arrays are read there; the
	 * activity holds edits back until onPicEditFinish, where it applies change to history.
	 */
	public void WriteNativeHistory(final int[] history, final int[] change) {
		new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < change.length; i++) {
					if (change[i] != history[i]) {
						mNativeJni.PicBest_GetImageResult(i, _ImageId(i, change[i]));
					}
				}
				mResultFaceInfo = mNativeJni.PicBest_GetResultFaceInfo();
				mMergeResult = _ToJpeg(mNativeJni.PicBest_ConfirmProcessing());
				mHandler.sendEmptyMessage(MSG_EDIT_FINISH);
			}
		}, TAG).start();
	}

	/**
	 * The merged picture as a JPEG, as the last WriteNativeHistory built it; null if that failed.
	 */
	public byte[] getMergeResult() {
		return mMergeResult;
	}

	/**
	 * The activity saves the merged picture it took from getMergeResult. Saving ends the job, so
	 * the native side lets the burst go.
	 */
	public void SaveMergeResult() {
		_Release();
		mHandler.sendEmptyMessage(MSG_SAVE_MERGE);
	}

	/**
	 * The activity copies the picture itself: nothing was chosen, or there is nothing to merge.
	 */
	public void SaveDirect() {
		_Release();
		mHandler.sendEmptyMessage(MSG_SAVE_DIRECT);
	}

	private void _Release() {
		if (mNativeJni != null) {
			mNativeJni.PicBest_UnInit();
			mNativeJni = null;
		}
	}

	private int _ImageId(int person, int candidate) {
		return mProcessResult.GetFaceGroupInfo()[person].GetFaceGroup()[candidate].GetId();
	}

	private static byte[] _ToJpeg(byte[] image) {
		Bitmap bitmap = Utils.BytesToBimap(image);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		bitmap.recycle();
		return out.toByteArray();
	}
}
