package dalbefen.Lib.utils;

import android.content.Context;
import android.opengl.GLES20;

/**
 * A chain of filters seen from outside as one: textures in, textures out. Shaders and
 * framebuffers are built in two steps, since the framebuffers depend on the viewport size and
 * both need a current GL context.
 */
public abstract class FilterGroup{

	private int[] inputTextureIds;
	private int[] outputTextureIds;
	private boolean shadersInitialized;
	private boolean fbosInitialized;

	public FilterGroup(int inputCount, int outputCount) {
		inputTextureIds = new int[inputCount];
		outputTextureIds = new int[outputCount];
	}

	public abstract void render();

	public abstract void initializeShaders(Context context) throws Exception;

	public abstract void initializeFrameBuffers(int viewPortWidth, int viewPortHeight, int frameBufferType);

	/**
	 * Opaque black, so nothing of an earlier frame shows where the chain draws nothing.
	 */
	public void clearScreen() {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	public int getInputTextureId(int index) {
		return inputTextureIds[index];
	}

	public void setInputTextureId(int textureId, int index) {
		inputTextureIds[index] = textureId;
	}

	public void setOutputTextureId(int textureId, int index) {
		outputTextureIds[index] = textureId;
	}

	public boolean isShadersInitialized() {
		return shadersInitialized;
	}

	public void setShadersInitialized(boolean shadersInitialized) {
		this.shadersInitialized = shadersInitialized;
	}

	public boolean isFbosInitialized() {
		return fbosInitialized;
	}

	public void setFbosInitialized(boolean fbosInitialized) {
		this.fbosInitialized = fbosInitialized;
	}
}
