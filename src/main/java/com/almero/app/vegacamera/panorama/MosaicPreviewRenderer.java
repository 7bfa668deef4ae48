/*
 * Every GL call runs on one HandlerThread. The constructor starts that thread and blocks until
 * MSG_INIT has built the EGL context, the window surface, the shader program and the external
 * input texture. Each public call then posts a message, and the messages are handled in order.
 * Show latches the newest camera frame and draws it to the screen texture. Align does the same,
 * and also renders the frame into an offscreen framebuffer of MosaicFrameProcessor's size and
 * hands the pixels to PutFrame. All GL and EGL state is touched only on that thread. Release tears
 * it down and quits the thread, so a waiting call made after it would block forever, because its
 * message is never handled.
 */
package com.almero.app.vegacamera.panorama;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.almero.app.vegacamera.util.CameraLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the camera preview of the panorama mode onto the screen nail's texture, and during a
 * sweep reads each frame back at the processor's size so MosaicFrameProcessor can stitch it. All
 * GL work runs on one thread of its own, which owns the EGL context; the Sync calls wait for it
 * so the frame they ask for is done when they return.
 */
public class MosaicPreviewRenderer {
	private static final String TAG = "MosaicPreviewRenderer";

	/**
	 * Message codes for the GL thread; arg1 of each message carries the wait flag set by _Send.
	 */
	private static final int MSG_INIT = 0;
	private static final int MSG_SHOW = 1;
	private static final int MSG_ALIGN = 2;
	private static final int MSG_RELEASE = 3;

	/**
	 * Positions pass straight through; texture coordinates go through the SurfaceTexture's
	 * transform so they land in the camera buffer.
	 */
	private static final String VERTEX_SHADER =
			"uniform mat4 uTexMatrix;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec4 aTexCoord;\n" +
			"varying vec2 vTexCoord;\n" +
			"void main() {\n" +
			"  gl_Position = aPosition;\n" +
			"  vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
			"}\n";

	/**
	 * Camera frames arrive as a GL_TEXTURE_EXTERNAL_OES texture, which needs this extension and
	 * the external sampler.
	 */
	private static final String FRAGMENT_SHADER =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"uniform samplerExternalOES sTexture;\n" +
			"varying vec2 vTexCoord;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
			"}\n";

	/**
	 * A full-view quad drawn as a triangle strip, with corners bottom-left, bottom-right,
	 * top-left, top-right in clip space.
	 */
	private static final float[] POSITIONS = { -1, -1, 1, -1, -1, 1, 1, 1 };
	/**
	 * Texture corners paired in order with POSITIONS.
	 */
	private static final float[] TEXCOORDS_LANDSCAPE = { 0, 0, 1, 0, 0, 1, 1, 1 };
	/** The camera runs in sensor (landscape) orientation; a portrait screen shows it turned. */
	private static final float[] TEXCOORDS_PORTRAIT = { 1, 0, 1, 1, 0, 0, 0, 1 };

	private final SurfaceTexture mScreenTexture;
	private final int iWidth;
	private final int iHeight;
	private final FloatBuffer mPositions;
	private final FloatBuffer mTexCoords;
	/**
	 * Refilled from the SurfaceTexture each time a frame is latched, before it is drawn.
	 */
	private final float[] mTexMatrix = new float[16];

	private final HandlerThread mThread;
	private final Handler mHandler;
	/**
	 * Closed by _Send before it posts a waited message, and opened by the GL thread once that
	 * message has been handled.
	 */
	private final ConditionVariable mDone = new ConditionVariable();

	/**
	 * These stay at their "none" values if _Init fails; _Show, _Align and _Release test
	 * mEglSurface to skip all GL work.
	 */
	private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
	private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
	private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
	private int iProgram = 0;
	private int iInputTexture = 0;
	private int iFbo = 0;
	private int iFboTexture = 0;
	/**
	 * Zero until the first align, so that call always creates the framebuffer.
	 */
	private int iFboWidth = 0;
	private int iFboHeight = 0;
	/**
	 * Reused for every readback; sized fw * fh * 4 in _CreateFbo.
	 */
	private ByteBuffer mReadBuffer = null;
	/**
	 * Created on the GL thread during MSG_INIT, which the constructor waits for, so the getter has
	 * it once construction returns.
	 */
	private SurfaceTexture mInputTexture;

	/**
	 * @param screenTexture where the preview is drawn (the screen nail's texture)
	 * @param isLandscape   whether the screen is as wide as the camera frames
	 */
	public MosaicPreviewRenderer(SurfaceTexture screenTexture, int w, int h, boolean isLandscape) {
		mScreenTexture = screenTexture;
		iWidth = w;
		iHeight = h;
		mPositions = _Buffer(POSITIONS);
		mTexCoords = _Buffer(isLandscape ? TEXCOORDS_LANDSCAPE : TEXCOORDS_PORTRAIT);

		mThread = new HandlerThread("MosaicPreviewRenderer");
		mThread.start();
		// Bound to the thread's looper, so handleMessage and all GL work run on that thread.
		mHandler = new Handler(mThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_INIT:
						_Init();
						break;
					case MSG_SHOW:
						_Show();
						break;
					case MSG_ALIGN:
						_Align();
						break;
					case MSG_RELEASE:
						_Release();
						// The thread ends after release; a waiting caller is still woken below.
						mThread.quit();
						break;
				}
				if (msg.arg1 == 1) {
					mDone.open();
				}
			}
		};
		// Waiting here makes sure mInputTexture exists before any caller asks for it.
		_Send(MSG_INIT, true);
	}

	private static FloatBuffer _Buffer(float[] values) {
		// GL reads vertex data from native memory, so the buffer must be direct and in native byte
		// order, at 4 bytes per float.
		FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(values).position(0);
		return b;
	}

	/** Posts to the GL thread, and with wait set blocks until it has been handled. */
	private void _Send(int what, boolean wait) {
		if (wait) {
			// The flag must be closed before posting. If it were closed afterwards, a fast GL
			// thread could open it first, and the close would then leave block() waiting forever.
			mDone.close();
		}
		mHandler.sendMessage(mHandler.obtainMessage(what, wait ? 1 : 0, 0));
		if (wait) {
			mDone.block();
		}
	}

	/** The camera previews into this; it lives on the GL thread, which owns its texture. */
	public SurfaceTexture getInputSurfaceTexture() {
		return mInputTexture;
	}

	public void showPreviewFrame() {
		_Send(MSG_SHOW, false);
	}

	public void showPreviewFrameSync() {
		_Send(MSG_SHOW, true);
	}

	/** Shows the newest frame and hands it to the processor before returning. */
	public void alignFrameSync() {
		_Send(MSG_ALIGN, true);
	}

	public void release() {
		_Send(MSG_RELEASE, true);
	}

	private void _Init() {
		mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		// Receives the EGL major and minor version at indices 0 and 1.
		int[] version = new int[2];
		if (mEglDisplay == EGL14.EGL_NO_DISPLAY || mEglDisplay == null
				|| !EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
			CameraLog.e(TAG, "no EGL display; the preview is not drawn");
			// Wrapping texture name 0 still hands the caller a SurfaceTexture, but nothing is
			// drawn from it.
			mInputTexture = new SurfaceTexture(0);
			return;
		}
		int[] attribs = {
			EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
			EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
			EGL14.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		// Takes the first config with 8 bits per RGBA channel that supports ES 2 and window
		// surfaces.
		EGL14.eglChooseConfig(mEglDisplay, attribs, 0, configs, 0, 1, count, 0);
		mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
				new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
		// A window surface on the screen texture, so each eglSwapBuffers delivers the drawn frame
		// to it.
		mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], mScreenTexture, new int[] { EGL14.EGL_NONE }, 0);
		// Makes the context current on this thread for every later GL call.
		EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);

		iProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(iProgram, _Shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(iProgram, _Shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(iProgram);

		int[] tex = new int[1];
		GLES20.glGenTextures(1, tex, 0);
		iInputTexture = tex[0];
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, iInputTexture);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// The camera writes into this texture; updateTexImage makes each new frame visible to GL.
		mInputTexture = new SurfaceTexture(iInputTexture);
	}

	private static int _Shader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	/**
	 * Draws into whatever framebuffer is bound, at the given viewport size; the uniform and
	 * attribute locations are looked up on every call.
	 */
	private void _Draw(int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		GLES20.glUseProgram(iProgram);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, iInputTexture);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(iProgram, "uTexMatrix"), 1, false, mTexMatrix, 0);
		int pos = GLES20.glGetAttribLocation(iProgram, "aPosition");
		int coord = GLES20.glGetAttribLocation(iProgram, "aTexCoord");
		GLES20.glEnableVertexAttribArray(pos);
		// Two tightly packed floats per vertex, for both positions and texture coordinates.
		GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, mPositions);
		GLES20.glEnableVertexAttribArray(coord);
		GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, mTexCoords);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	private void _Show() {
		if (mEglSurface == EGL14.EGL_NO_SURFACE || mEglSurface == null) {
			return;
		}
		// Latch first, because the transform matrix belongs to the latched frame.
		mInputTexture.updateTexImage();
		mInputTexture.getTransformMatrix(mTexMatrix);
		_Draw(iWidth, iHeight);
		EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
	}

	/** Renders the frame into an offscreen target of the processor's size and reads it back. */
	private void _Align() {
		if (mEglSurface == EGL14.EGL_NO_SURFACE || mEglSurface == null) {
			return;
		}
		MosaicFrameProcessor processor = MosaicFrameProcessor.getInstance();
		int fw = processor.GetFrameWidth();
		int fh = processor.GetFrameHeight();
		mInputTexture.updateTexImage();
		mInputTexture.getTransformMatrix(mTexMatrix);

		// Sizes are zero until the processor is initialized; until then frames are only shown.
		if (fw > 0 && fh > 0) {
			// Rebuilds the target whenever the processor's frame size changes.
			if (fw != iFboWidth || fh != iFboHeight) {
				_CreateFbo(fw, fh);
			}
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, iFbo);
			_Draw(fw, fh);
			mReadBuffer.rewind();
			// glReadPixels returns the bottom row first; PutFrame flips it upright.
			GLES20.glReadPixels(0, 0, fw, fh, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mReadBuffer);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			processor.PutFrame(mReadBuffer);
		}

		// The same frame also goes to the screen, so the preview keeps updating while aligning.
		_Draw(iWidth, iHeight);
		EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
	}

	private void _CreateFbo(int fw, int fh) {
		_DeleteFbo();
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		iFboTexture = ids[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, iFboTexture);
		// Null data allocates storage for the texture without filling it.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, fw, fh, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glGenFramebuffers(1, ids, 0);
		iFbo = ids[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, iFbo);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, iFboTexture, 0);
		// Unbinds so later draws go to the window surface again.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		iFboWidth = fw;
		iFboHeight = fh;
		// At 4 bytes per RGBA pixel, a 640x360 frame needs 921600 bytes.
		mReadBuffer = ByteBuffer.allocateDirect(fw * fh * 4).order(ByteOrder.nativeOrder());
	}

	private void _DeleteFbo() {
		if (iFbo != 0) {
			// The framebuffer and its texture are freed together; zero marks "no target".
			GLES20.glDeleteFramebuffers(1, new int[] { iFbo }, 0);
			GLES20.glDeleteTextures(1, new int[] { iFboTexture }, 0);
			iFbo = 0;
			iFboTexture = 0;
		}
	}

	private void _Release() {
		// The input texture is released even after a failed init, because the fallback also
		// created one.
		if (mInputTexture != null) {
			mInputTexture.release();
		}
		if (mEglSurface == EGL14.EGL_NO_SURFACE || mEglSurface == null) {
			return;
		}
		_DeleteFbo();
		GLES20.glDeleteTextures(1, new int[] { iInputTexture }, 0);
		GLES20.glDeleteProgram(iProgram);
		// The context is unbound before the surface and context are destroyed.
		EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
		EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
		EGL14.eglDestroyContext(mEglDisplay, mEglContext);
		EGL14.eglTerminate(mEglDisplay);
		// Marks everything as released, so later messages skip GL work.
		mEglSurface = EGL14.EGL_NO_SURFACE;
	}
}
