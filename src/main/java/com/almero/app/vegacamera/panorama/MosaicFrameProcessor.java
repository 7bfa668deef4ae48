package com.almero.app.vegacamera.panorama;

import com.almero.app.vegacamera.util.CameraLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Builds the panorama from the preview frames of one sweep. The renderer reads each aligned
 * frame back from the GPU into this processor (PutFrame); processFrame measures how far the
 * camera moved from the last key frame, keeps a key frame every quarter frame of travel, and reports
 * progress and direction. createMosaic lays the key frames side by side along the sweep, each
 * covering the part of the scene nearest its own centre, and gives the result as NV21.
 *
 * One instance serves the app, because the mosaic memory may outlive the mode that filled it
 * (a save still running while the activity pauses); Panorama waits on this object until clear()
 * has given the memory back.
 */
public class MosaicFrameProcessor {
	private static final String TAG = "MosaicFrameProcessor";

	/** Aligned frames are a half of the preview each way: plenty for the saved picture. */
	private static final int FRAME_SCALE = 2;
	/** Motion is measured on frames shrunk this much further. */
	private static final int ALIGN_SCALE = 4;
	/** Key frames are kept every quarter of a frame of travel along the sweep. */
	private static final float KEY_STEP = 0.25f;
	/** The sweep ends once this many key frames are held (about three frame widths). */
	private static final int MAX_KEY_FRAMES = 13;

	/** Sweep directions, in camera sensor axes. */
	private static final int DIRECTION_NONE = 0;
	private static final int DIRECTION_LEFT = 1;
	private static final int DIRECTION_RIGHT = 2;
	private static final int DIRECTION_UP = 3;
	private static final int DIRECTION_DOWN = 4;

	public interface ProgressListener {
		/**
		 * Rates and progress are in frame widths (x) and heights (y), so the host turns them into
		 * degrees with its field of view.
		 */
		void onProgress(boolean isFinished, int direction, float panningRateX, float panningRateY, float progressX, float progressY);
	}

	private static MosaicFrameProcessor sInstance = null;

	private ProgressListener mProgressListener = null;

	private boolean bMosaicMemoryAllocated = false;
	private int iFrameWidth = 0;
	private int iFrameHeight = 0;

	/** The last frame read back, in ARGB, and whether processFrame has yet to use it. */
	private int[] mFrame = null;
	private boolean bFrameFresh = false;

	/**
	 * Shrunk luma of the last key frame. Each frame is matched against it rather than against the
	 * frame before, so matching errors do not add up frame by frame.
	 */
	private int[] mKeyLuma = null;
	/** Shift of the last frame from the key frame, in shrunk pixels: where the next search starts. */
	private int iGuessX = 0;
	private int iGuessY = 0;
	/** Camera travel since the first frame, in frame pixels. */
	private float fOffsetX = 0;
	private float fOffsetY = 0;
	private int iDirection = DIRECTION_NONE;

	private final ArrayList<int[]> mKeyFrames = new ArrayList<int[]>();
	private final ArrayList<float[]> mKeyOffsets = new ArrayList<float[]>();

	private volatile int iMosaicProgress = 0;
	private volatile boolean bCancel = false;
	private byte[] mFinalMosaic = null;

	public static synchronized MosaicFrameProcessor getInstance() {
		if (sInstance == null) {
			sInstance = new MosaicFrameProcessor();
		}
		return sInstance;
	}

	private MosaicFrameProcessor() {
	}

	/**
	 * Sizes the processor for the camera preview. The buffer size of the preview callback is only
	 * logged: frames arrive through the renderer, not the camera callback.
	 */
	public synchronized void initialize(int previewWidth, int previewHeight, int bufSize) {
		iFrameWidth = Math.max(previewWidth / FRAME_SCALE, ALIGN_SCALE);
		iFrameHeight = Math.max(previewHeight / FRAME_SCALE, ALIGN_SCALE);
		mFrame = new int[iFrameWidth * iFrameHeight];
		bMosaicMemoryAllocated = true;
		_ResetSweep();
		CameraLog.d(TAG, "initialize " + iFrameWidth + "x" + iFrameHeight + " (preview buffer " + bufSize + ")");
	}

	/** Size the renderer reads aligned frames at. */
	public synchronized int GetFrameWidth() {
		return iFrameWidth;
	}

	public synchronized int GetFrameHeight() {
		return iFrameHeight;
	}

	/**
	 * Takes one aligned frame as read by glReadPixels (RGBA bytes, bottom row first) and keeps it
	 * upright as ARGB for processFrame.
	 */
	public synchronized void PutFrame(ByteBuffer rgba) {
		if (!bMosaicMemoryAllocated) {
			return;
		}
		rgba.rewind();
		for (int y = 0; y < iFrameHeight; y++) {
			int row = (iFrameHeight - 1 - y) * iFrameWidth;
			for (int x = 0; x < iFrameWidth; x++) {
				int r = rgba.get() & 0xff;
				int g = rgba.get() & 0xff;
				int b = rgba.get() & 0xff;
				rgba.get();
				mFrame[row + x] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		bFrameFresh = true;
	}

	public void setProgressListener(ProgressListener listener) {
		mProgressListener = listener;
	}

	public synchronized boolean isMosaicMemoryAllocated() {
		return bMosaicMemoryAllocated;
	}

	/** Consumes the frame the renderer has just aligned and tells the listener how far the sweep is. */
	public void processFrame() {
		boolean finished;
		int direction;
		float rateX;
		float rateY;
		float progressX;
		float progressY;
		synchronized (this) {
			if (!bMosaicMemoryAllocated || !bFrameFresh) {
				return;
			}
			bFrameFresh = false;

			int pw = iFrameWidth / ALIGN_SCALE;
			int ph = iFrameHeight / ALIGN_SCALE;
			int[] luma = _ShrunkLuma(pw, ph);

			float lastX = fOffsetX;
			float lastY = fOffsetY;
			if (mKeyLuma != null) {
				float[] shift = _Match(mKeyLuma, luma, pw, ph, iGuessX, iGuessY);
				iGuessX = Math.round(shift[0]);
				iGuessY = Math.round(shift[1]);
				float[] key = mKeyOffsets.get(mKeyOffsets.size() - 1);
				fOffsetX = key[0] + shift[0] * ALIGN_SCALE;
				fOffsetY = key[1] + shift[1] * ALIGN_SCALE;
			}
			float dx = fOffsetX - lastX;
			float dy = fOffsetY - lastY;

			if (Math.abs(fOffsetX) / iFrameWidth >= Math.abs(fOffsetY) / iFrameHeight) {
				if (fOffsetX != 0) {
					iDirection = fOffsetX < 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
				}
			} else {
				iDirection = fOffsetY < 0 ? DIRECTION_UP : DIRECTION_DOWN;
			}

			_KeepKeyFrameIfMoved(luma);
			finished = mKeyFrames.size() >= MAX_KEY_FRAMES;
			direction = iDirection;
			rateX = dx / iFrameWidth;
			rateY = dy / iFrameHeight;
			progressX = fOffsetX / iFrameWidth;
			progressY = fOffsetY / iFrameHeight;
		}

		ProgressListener listener = mProgressListener;
		if (listener != null) {
			listener.onProgress(finished, direction, rateX, rateY, progressX, progressY);
		}
	}

	/** Luma of the frame shrunk by ALIGN_SCALE each way (one sample per block). */
	private int[] _ShrunkLuma(int pw, int ph) {
		int[] luma = new int[pw * ph];
		for (int y = 0; y < ph; y++) {
			int row = y * ALIGN_SCALE * iFrameWidth;
			for (int x = 0; x < pw; x++) {
				int c = mFrame[row + x * ALIGN_SCALE];
				luma[y * pw + x] = (((c >> 16) & 0xff) * 77 + ((c >> 8) & 0xff) * 150 + (c & 0xff) * 29) >> 8;
			}
		}
		return luma;
	}

	/**
	 * Camera travel from the key frame: the shift (dx, dy) for which cur(x, y) best matches
	 * key(x + dx, y + dy), by mean absolute difference over the overlap. Searched a sixth of the
	 * frame around the guess (faster than anyone sweeps), then refined below a pixel by a
	 * parabola through the neighbouring costs.
	 */
	private static float[] _Match(int[] key, int[] cur, int pw, int ph, int guessX, int guessY) {
		int rx = Math.max(pw / 6, 1);
		int ry = Math.max(ph / 6, 1);
		long[][] costs = new long[2 * ry + 3][2 * rx + 3];
		int bestX = guessX;
		int bestY = guessY;
		long bestCost = Long.MAX_VALUE;
		for (int j = 0; j < costs.length; j++) {
			for (int i = 0; i < costs[j].length; i++) {
				int dx = guessX - rx - 1 + i;
				int dy = guessY - ry - 1 + j;
				long cost = _Cost(key, cur, pw, ph, dx, dy);
				costs[j][i] = cost;
				// The outer ring is only there for the refinement.
				boolean inner = i > 0 && j > 0 && i < costs[j].length - 1 && j < costs.length - 1;
				if (inner && cost < bestCost) {
					bestCost = cost;
					bestX = dx;
					bestY = dy;
				}
			}
		}
		int bi = bestX - guessX + rx + 1;
		int bj = bestY - guessY + ry + 1;
		return new float[] {
			bestX + _Vertex(costs[bj][bi - 1], costs[bj][bi], costs[bj][bi + 1]),
			bestY + _Vertex(costs[bj - 1][bi], costs[bj][bi], costs[bj + 1][bi])
		};
	}

	/** Mean absolute difference over the overlap; too small an overlap counts as no match. */
	private static long _Cost(int[] key, int[] cur, int pw, int ph, int dx, int dy) {
		int x0 = Math.max(0, -dx);
		int x1 = Math.min(pw, pw - dx);
		int y0 = Math.max(0, -dy);
		int y1 = Math.min(ph, ph - dy);
		long count = (long) (x1 - x0) * (y1 - y0);
		if (x1 <= x0 || y1 <= y0 || count * 3 < (long) pw * ph) {
			return Long.MAX_VALUE / 4;
		}
		long sum = 0;
		for (int y = y0; y < y1; y++) {
			int c = y * pw;
			int k = (y + dy) * pw + dx;
			for (int x = x0; x < x1; x++) {
				sum += Math.abs(cur[c + x] - key[k + x]);
			}
		}
		return sum * 1024 / count;
	}

	/** Offset of the minimum of the parabola through three equally spaced costs. */
	private static float _Vertex(long left, long mid, long right) {
		double curve = left - 2.0 * mid + right;
		if (curve <= 0 || left >= Long.MAX_VALUE / 4 || right >= Long.MAX_VALUE / 4) {
			return 0;
		}
		return (float) Math.max(-0.5, Math.min(0.5, (left - right) / (2 * curve)));
	}

	private void _KeepKeyFrameIfMoved(int[] luma) {
		if (!mKeyOffsets.isEmpty()) {
			float[] last = mKeyOffsets.get(mKeyOffsets.size() - 1);
			float moved = Math.max(Math.abs(fOffsetX - last[0]) / iFrameWidth, Math.abs(fOffsetY - last[1]) / iFrameHeight);
			if (moved < KEY_STEP) {
				return;
			}
		}
		mKeyFrames.add(mFrame.clone());
		mKeyOffsets.add(new float[] { fOffsetX, fOffsetY });
		mKeyLuma = luma;
		iGuessX = 0;
		iGuessY = 0;
	}

	/**
	 * Polled while the mosaic is built. Asking to cancel makes createMosaic give up at its next
	 * row. Returns the percentage done.
	 */
	public int reportProgress(boolean hires, boolean cancelComputation) {
		if (cancelComputation) {
			bCancel = true;
		}
		return iMosaicProgress;
	}

	/**
	 * Lays the key frames along the sweep. Returns 0 when the NV21 is ready, -1 when there is
	 * nothing to build from, -2 when cancelled. The low resolution form, for the review, takes
	 * every other pixel.
	 */
	public int createMosaic(boolean highRes) {
		ArrayList<int[]> frames;
		ArrayList<float[]> offsets;
		int w;
		int h;
		synchronized (this) {
			if (!bMosaicMemoryAllocated || mKeyFrames.isEmpty()) {
				return -1;
			}
			frames = new ArrayList<int[]>(mKeyFrames);
			offsets = new ArrayList<float[]>(mKeyOffsets);
			w = iFrameWidth;
			h = iFrameHeight;
		}
		bCancel = false;
		iMosaicProgress = 0;

		int n = frames.size();
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (float[] o : offsets) {
			minX = Math.min(minX, o[0]); maxX = Math.max(maxX, o[0]);
			minY = Math.min(minY, o[1]); maxY = Math.max(maxY, o[1]);
		}
		boolean horizontal = (maxX - minX) / w >= (maxY - minY) / h;

		// The sweep axis spans all frames; across it only the band every frame covers is kept,
		// so a wavering hand leaves no black edges.
		int x0, y0, outW, outH;
		if (horizontal) {
			x0 = Math.round(minX);
			outW = Math.round(maxX - minX) + w;
			y0 = Math.round(maxY);
			outH = Math.max(Math.round(minY + h - maxY), h / 4);
		} else {
			y0 = Math.round(minY);
			outH = Math.round(maxY - minY) + h;
			x0 = Math.round(maxX);
			outW = Math.max(Math.round(minX + w - maxX), w / 4);
		}

		int step = highRes ? 1 : 2;
		int dstW = (outW / step) & ~1;
		int dstH = (outH / step) & ~1;
		if (dstW <= 0 || dstH <= 0) {
			return -1;
		}

		int[] argb = new int[dstW * dstH];
		int[] owner = new int[horizontal ? dstW : dstH];
		for (int i = 0; i < owner.length; i++) {
			float g = (horizontal ? x0 : y0) + i * step;
			float bestDist = Float.MAX_VALUE;
			for (int k = 0; k < n; k++) {
				float centre = offsets.get(k)[horizontal ? 0 : 1] + (horizontal ? w : h) / 2f;
				float dist = Math.abs(g - centre);
				if (dist < bestDist) {
					bestDist = dist;
					owner[i] = k;
				}
			}
		}

		for (int y = 0; y < dstH; y++) {
			if (bCancel) {
				CameraLog.d(TAG, "createMosaic cancelled");
				return -2;
			}
			int gy = y0 + y * step;
			for (int x = 0; x < dstW; x++) {
				int k = horizontal ? owner[x] : owner[y];
				float[] o = offsets.get(k);
				int lx = Math.min(Math.max(x0 + x * step - Math.round(o[0]), 0), w - 1);
				int ly = Math.min(Math.max(gy - Math.round(o[1]), 0), h - 1);
				argb[y * dstW + x] = frames.get(k)[ly * w + lx];
			}
			iMosaicProgress = y * 90 / dstH;
		}

		byte[] nv21 = _ToNV21(argb, dstW, dstH);
		synchronized (this) {
			mFinalMosaic = nv21;
		}
		iMosaicProgress = 100;
		CameraLog.d(TAG, "createMosaic " + dstW + "x" + dstH + " from " + n + " key frames");
		return 0;
	}

	/** NV21 followed by the width and height as big-endian ints, the layout Panorama reads. */
	private static byte[] _ToNV21(int[] argb, int w, int h) {
		int frameSize = w * h;
		byte[] out = new byte[frameSize * 3 / 2 + 8];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = argb[y * w + x];
				int r = (c >> 16) & 0xff;
				int g = (c >> 8) & 0xff;
				int b = c & 0xff;
				out[y * w + x] = (byte) _Clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if ((y & 1) == 0 && (x & 1) == 0) {
					int uv = frameSize + (y >> 1) * w + x;
					out[uv] = (byte) _Clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
					out[uv + 1] = (byte) _Clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
				}
			}
		}
		int end = frameSize * 3 / 2;
		for (int i = 0; i < 4; i++) {
			out[end + i] = (byte) (w >> (24 - 8 * i));
			out[end + 4 + i] = (byte) (h >> (24 - 8 * i));
		}
		return out;
	}

	private static int _Clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	public synchronized byte[] getFinalMosaicNV21() {
		return mFinalMosaic;
	}

	/** Starts a new sweep; the memory stays allocated for it. */
	public synchronized void reset() {
		_ResetSweep();
	}

	private void _ResetSweep() {
		mKeyFrames.clear();
		mKeyOffsets.clear();
		mKeyLuma = null;
		iGuessX = 0;
		iGuessY = 0;
		fOffsetX = 0;
		fOffsetY = 0;
		iDirection = DIRECTION_NONE;
		bFrameFresh = false;
		iMosaicProgress = 0;
		mFinalMosaic = null;
	}

	/** Gives the memory back and wakes whoever waits for that on this object. */
	public synchronized void clear() {
		_ResetSweep();
		mFrame = null;
		bMosaicMemoryAllocated = false;
		notifyAll();
	}
}
