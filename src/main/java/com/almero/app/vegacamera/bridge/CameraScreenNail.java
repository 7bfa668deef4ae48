package com.almero.app.vegacamera.bridge;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;

import com.almero.app.vegacamera.bridge.glui.GLCanvas;
import com.almero.app.vegacamera.bridge.glui.RawTexture;
import com.almero.app.vegacamera.bridge.glui.ScreenNail;
import com.almero.app.vegacamera.util.CameraLog;

/**
 * The live preview on the GL root. The modes set its size, acquire its SurfaceTexture and hand
 * that to the camera; each new frame asks for a render, and draw() puts the frame on screen,
 * together with the capture and page-change animations the modes start. The modes call it on the
 * main thread, draw() runs on the GL thread, hence the locking.
 */
public class CameraScreenNail implements ScreenNail, SurfaceTexture.OnFrameAvailableListener {
	private static final String TAG = "CameraScreenNail";

	private static final int ANIM_NONE = 0;
	// Asked for by animateFlash or animateSlide: the next frame copies the preview for it.
	private static final int ANIM_COPY = 1;
	private static final int ANIM_RUNNING = 2;

	private static final int EFFECT_SLIDE_TIME = 300;

	/**
	 * Names of the external textures. Binding a name that is not in use creates the texture, so
	 * the SurfaceTexture can be made off the GL thread; the names start high to keep clear of
	 * those the renderer takes from glGenTextures.
	 */
	private static int sNextTexName = 0x10000;

	/**
	 * What the nail asks of its owner, called on the GL thread except requestRender.
	 */
	public interface Listener {
		public void requestRender();
		public void onPreviewTextureCopied();
		public void onCaptureTextureCopied();
		public void onCaptureAnimationEnded();
	}

	private final Listener mListener;
	private final float[] mTransform = new float[16];
	private final BurstAnimManager mAnimManager = new BurstAnimManager();
	private SurfaceTexture mSurfaceTexture;
	private int mTexName;
	private int mWidth;
	private int mHeight;
	private int mPreviewAreaWidth;
	private int mPreviewAreaHeight;
	private float mAlpha = 1f;
	private Runnable mOnFrameDrawn;
	private int mAnimState = ANIM_NONE;
	private boolean bCaptureCopy;
	private RawTexture mAnimTexture;
	private float mEffectOffset;
	private int mEffectDirection = -1;
	private long mEffectStartTime;

	public CameraScreenNail(Listener listener) {
		mListener = listener;
	}

	/**
	 * In display orientation, as the preview will be shown; the SurfaceTexture acquired after
	 * this gets the same buffer size.
	 */
	public synchronized void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	@Override
	public synchronized int getWidth() {
		return mWidth;
	}

	@Override
	public synchronized int getHeight() {
		return mHeight;
	}

	/**
	 * The size of the preview frame layout, for the views that place things over the preview.
	 */
	public synchronized void setPreviewFrameLayoutSize(int width, int height) {
		mPreviewAreaWidth = width;
		mPreviewAreaHeight = height;
	}

	public synchronized int getPreviewAreaWidth() {
		return mPreviewAreaWidth;
	}

	public synchronized int getPreviewAreaHeight() {
		return mPreviewAreaHeight;
	}

	public synchronized void acquireSurfaceTexture() {
		mTexName = sNextTexName++;
		mSurfaceTexture = new SurfaceTexture(mTexName);
		mSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);
		mSurfaceTexture.setOnFrameAvailableListener(this);
	}

	public synchronized SurfaceTexture getSurfaceTexture() {
		return mSurfaceTexture;
	}

	/**
	 * Nothing is drawn until a texture is acquired again.
	 */
	public synchronized void releaseSurfaceTexture() {
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		mListener.requestRender();
	}

	/**
	 * For the fade of a module change; ObjectAnimator drives it through "alpha".
	 */
	public void setAlpha(float alpha) {
		synchronized (this) {
			mAlpha = alpha;
		}
		mListener.requestRender();
	}

	/**
	 * Runs on the GL thread once the next frame has been drawn.
	 */
	public synchronized void setOnFrameDrawnOneShot(Runnable run) {
		mOnFrameDrawn = run;
	}

	/**
	 * The captured frame, held with a white flash. orientation (degrees) is the way the picture
	 * would slide off.
	 */
	public void animateFlash(int orientation) {
		_StartCaptureAnimation(orientation, true);
	}

	/**
	 * The current frame slides off over the live preview.
	 */
	public void animateSlide(int orientation) {
		_StartCaptureAnimation(orientation, false);
	}

	private void _StartCaptureAnimation(int orientation, boolean capture) {
		synchronized (this) {
			mAnimManager.setOrientation(orientation);
			if (capture) {
				mAnimManager.animateFlash();
			} else {
				mAnimManager.animateSlide();
			}
			bCaptureCopy = capture;
			mAnimState = ANIM_COPY;
		}
		mListener.requestRender();
	}

	/**
	 * The preview of the new effect page slides in from direction (0, 90, 180 or 270 degrees).
	 * landscape only says how the device was held when the swipe came; the direction alone
	 * places the slide.
	 */
	public void animateEffect(int direction, boolean landscape) {
		synchronized (this) {
			mEffectOffset = 0f;
			mEffectDirection = direction;
			mEffectStartTime = SystemClock.uptimeMillis();
		}
		mListener.requestRender();
	}

	/**
	 * The preview follows a drag by dx pixels.
	 */
	public void animateEffect(float dx) {
		synchronized (this) {
			mEffectOffset = dx;
		}
		mListener.requestRender();
	}

	/**
	 * At the end of a drag the new page slides in when the page changed, else the preview goes
	 * back in place.
	 */
	public void animateEffectStop(boolean changed, int direction) {
		if (changed) {
			animateEffect(direction, false);
		} else {
			animateEffect(0f);
		}
	}

	/**
	 * The frame as it is, with no animation; also the live preview under a sliding capture.
	 */
	public void directDraw(GLCanvas canvas, int x, int y, int width, int height) {
		canvas.drawTexture(mTexName, mTransform, x, y, width, height);
	}

	@Override
	public void draw(GLCanvas canvas, int x, int y, int width, int height) {
		boolean copied = false;
		boolean ended = false;
		boolean moving = false;
		boolean captureCopy;
		Runnable frameDrawn;
		synchronized (this) {
			if (mSurfaceTexture == null) return;
			mSurfaceTexture.updateTexImage();
			mSurfaceTexture.getTransformMatrix(mTransform);
			canvas.setAlpha(mAlpha);
			if (mAnimState == ANIM_COPY) {
				if (mAnimTexture == null || mAnimTexture.getWidth() != width
						|| mAnimTexture.getHeight() != height) {
					mAnimTexture = new RawTexture(width, height);
				}
				canvas.copyTexture(mTexName, mTransform, mAnimTexture);
				mAnimManager.startAnimation(x, y, width, height);
				mAnimState = ANIM_RUNNING;
				copied = true;
			}
			if (mAnimState == ANIM_RUNNING) {
				moving = mAnimManager.drawAnimation(canvas, this, mAnimTexture);
				if (!moving) {
					mAnimState = ANIM_NONE;
					ended = true;
				}
			}
			if (!moving) {
				float dx = mEffectOffset;
				float dy = 0f;
				if (mEffectDirection >= 0) {
					// Share of the slide still to go, from 1 down to 0.
					float left = 1f - (SystemClock.uptimeMillis() - mEffectStartTime) / (float) EFFECT_SLIDE_TIME;
					if (left <= 0f) {
						mEffectDirection = -1;
					} else {
						moving = true;
						switch (mEffectDirection) {
						case 0: dx = width * left; break;
						case 90: dy = -height * left; break;
						case 180: dx = -width * left; break;
						case 270: dy = height * left; break;
						}
					}
				}
				directDraw(canvas, x + (int) dx, y + (int) dy, width, height);
			}
			frameDrawn = mOnFrameDrawn;
			mOnFrameDrawn = null;
			captureCopy = bCaptureCopy;
		}
		if (copied) {
			if (captureCopy) {
				mListener.onCaptureTextureCopied();
			} else {
				mListener.onPreviewTextureCopied();
			}
		}
		if (ended) {
			CameraLog.v(TAG, "capture animation ended");
			mListener.onCaptureAnimationEnded();
		}
		if (frameDrawn != null) frameDrawn.run();
		if (moving) mListener.requestRender();
	}

	/**
	 * Drops the copy kept for the capture animations; the SurfaceTexture stays until
	 * releaseSurfaceTexture.
	 */
	@Override
	public synchronized void recycle() {
		mAnimState = ANIM_NONE;
		mAnimTexture = null;
	}
}
