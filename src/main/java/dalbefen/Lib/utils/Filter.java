package dalbefen.Lib.utils;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.Buffer;

/**
 * One render pass: its programs, the textures it reads, and the framebuffer it draws into. The
 * output texture of one pass is the input of the next, which is how the filter groups chain them.
 */
public abstract class Filter{

	private Shader[] shaders;
	private int[] inputTextureIds;
	private int frameBufferId;
	private int outputTextureId;
	private int width;
	private int height;

	/**
	 * Each entry of shaderStrings is a {fragment, vertex} pair. The sources are plain strings, so
	 * the context is not needed to build them. Needs a current GL context.
	 */
	public Filter(Context context, int inputCount, String[][] shaderStrings) throws Exception {
		inputTextureIds = new int[inputCount];
		shaders = new Shader[shaderStrings.length];
		for(int i = 0; i < shaderStrings.length; i++){
			shaders[i] = new Shader(shaderStrings[i][0], shaderStrings[i][1]);
		}
	}

	public abstract void render();

	public Shader getShader(int index) {
		return shaders[index];
	}

	public int getInputTextureId(int index) {
		return inputTextureIds[index];
	}

	public void setInputTextureId(int textureId, int index) {
		inputTextureIds[index] = textureId;
	}

	public int getOutputTextureId() {
		return outputTextureId;
	}

	/**
	 * Type 0 draws into a texture of this filter's own, for the next pass to read. Any other type
	 * draws into the window surface (framebuffer 0), which ends a chain, so there is no output
	 * texture then.
	 */
	public void initializeFrameBuffer(int width, int height, int frameBufferType) {
		this.width = width;
		this.height = height;
		if(frameBufferType != 0){
			frameBufferId = 0;
			outputTextureId = 0;
			return;
		}
		outputTextureId = loadTexture(GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, width, height, null);
		int[] ids = new int[1];
		GLES20.glGenFramebuffers(1, ids, 0);
		frameBufferId = ids[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, outputTextureId, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	/**
	 * Makes the next draw land in this filter's framebuffer, over its whole size.
	 */
	public void useFrameBuffer() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
		GLES20.glViewport(0, 0, width, height);
	}

	/**
	 * Linear filtering and edge clamping, so that lookups between texels and at the borders stay
	 * smooth. A null buffer leaves the texels undefined, for a texture that will be drawn into.
	 */
	public int loadTexture(int format, int type, int width, int height, Buffer data) {
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, type, data);
		return ids[0];
	}
}
