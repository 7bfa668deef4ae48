package dalbefen.Lib.renderers;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import dalbefen.Lib.filtergroups.ColorAndSmooth;

/**
 * Draws each camera frame through the smoothing and tone chain into the output SurfaceTexture.
 * The camera writes into an OES texture of this renderer's own GL context, so the caller hands
 * getInputSurfaceTexture to the camera and calls doProcessing once for every frame it delivers.
 * The context is made current only for the length of a call, so any one thread may make it.
 */
public class SkinSmoothingAndToneAdjustmentRenderer{

	private static final String TAG = "SkinSmoothingRenderer";

	private EGLDisplay eglDisplay;
	private EGLContext eglContext;
	private EGLSurface eglSurface;
	private SurfaceTexture inputSurfaceTexture;
	private ColorAndSmooth colorAndSmooth = new ColorAndSmooth();
	private float[] transformationMatrix = new float[16];
	private float[] orientationMatrix = new float[16];

	/**
	 * Rotation is the display orientation in degrees; mirror flips the picture horizontally, as
	 * a front camera shows it. Without a usable GL the input texture still exists, but no frame
	 * is drawn.
	 */
	public SkinSmoothingAndToneAdjustmentRenderer(SurfaceTexture outputSurfaceTexture, int width, int height, int rotation,
			boolean mirror, int skinSmoothingStrength, int skinToneAdjustmentStrength) {
		Matrix.setRotateM(orientationMatrix, 0, rotation, 0f, 0f, 1f);
		if(mirror)
			Matrix.scaleM(orientationMatrix, 0, -1f, 1f, 1f);
		// Both arrays are kept by reference, so each frame's transform reaches the chain as it is
		// read.
		colorAndSmooth.setOrientationMatrix(orientationMatrix);
		colorAndSmooth.setTransformationMatrix(transformationMatrix);
		setSkinSmoothingStrength(skinSmoothingStrength);
		setSkinToneAdjustmentStrength(skinToneAdjustmentStrength);

		int inputTextureId = 0;
		if(initializeEgl(outputSurfaceTexture)){
			int[] ids = new int[1];
			GLES20.glGenTextures(1, ids, 0);
			inputTextureId = ids[0];
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputTextureId);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			colorAndSmooth.setInputTextureId(inputTextureId, 0);
			try{
				// The shaders are built from strings, so no context is needed. The last pass
				// draws straight into the window surface (framebuffer type 1).
				colorAndSmooth.initializeShaders(null);
				colorAndSmooth.initializeFrameBuffers(width, height, 1);
			} catch(Exception e){
				Log.e(TAG, "Shaders failed, frames will not be drawn", e);
			}
			EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
		}
		inputSurfaceTexture = new SurfaceTexture(inputTextureId);
	}

	private boolean initializeEgl(SurfaceTexture outputSurfaceTexture) {
		eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		if(!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)){
			Log.e(TAG, "No EGL display, frames will not be drawn");
			eglDisplay = null;
			return false;
		}
		int[] configAttributes = {
				EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		if(EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, configs, 0, 1, count, 0) && count[0] > 0){
			eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
					new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
			eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], outputSurfaceTexture, new int[] {EGL14.EGL_NONE}, 0);
			// Fails for a missing context or surface as well, so it is the one check needed.
			if(EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext))
				return true;
		}
		Log.e(TAG, "EGL setup failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
		release();
		return false;
	}

	/**
	 * The caller owns the returned texture and releases it after release().
	 */
	public SurfaceTexture getInputSurfaceTexture() {
		return inputSurfaceTexture;
	}

	/**
	 * Takes the newest camera frame, draws it through the chain and presents it. Needs a frame to
	 * be pending, as on onFrameAvailable.
	 */
	public synchronized void doProcessing() {
		if(eglDisplay == null || !EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext))
			return;
		inputSurfaceTexture.updateTexImage();
		inputSurfaceTexture.getTransformMatrix(transformationMatrix);
		colorAndSmooth.render();
		EGL14.eglSwapBuffers(eglDisplay, eglSurface);
		EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
	}

	/**
	 * 0..100; the bilateral filter's parameter table is indexed by it.
	 */
	public synchronized void setSkinSmoothingStrength(int strength) {
		colorAndSmooth.setFilterStrength(strength);
	}

	/**
	 * 0..100, where 50 leaves the tone as it is and more brightens it.
	 */
	public synchronized void setSkinToneAdjustmentStrength(int strength) {
		colorAndSmooth.setSecondaryFilterStrength(strength);
	}

	/**
	 * Destroying the context frees every texture, program and framebuffer of the chain. The
	 * display is not terminated, since other contexts of the process share it.
	 */
	public synchronized void release() {
		if(eglDisplay == null)
			return;
		EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
		// A failed setup may have got neither of them.
		if(eglSurface != null)
			EGL14.eglDestroySurface(eglDisplay, eglSurface);
		if(eglContext != null)
			EGL14.eglDestroyContext(eglDisplay, eglContext);
		eglDisplay = null;
	}
}
