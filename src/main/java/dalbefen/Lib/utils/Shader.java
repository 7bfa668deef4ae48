package dalbefen.Lib.utils;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One linked GL program. Every filter draws the same full-viewport quad, so the quad lives here
 * and the vertex shaders only read it through "aPosition".
 */
public class Shader{

	/**
	 * Corners of the viewport in clip space, in triangle-strip order.
	 */
	private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

	private static FloatBuffer quadBuffer;

	private int program;

	/**
	 * The filters list their sources fragment first, so the arguments follow that order. A
	 * source that does not compile or link throws with the driver's log, since no later draw
	 * could succeed.
	 */
	public Shader(String fragmentSource, String vertexSource) throws Exception {
		int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader;
		try{
			fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		}catch(Exception e){
			GLES20.glDeleteShader(vertexShader);
			throw e;
		}
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		// The program keeps what it needs, so the shader objects can go now.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if(status[0] == 0){
			String log = GLES20.glGetProgramInfoLog(program);
			GLES20.glDeleteProgram(program);
			throw new Exception("Program link failed: " + log);
		}
		if(quadBuffer == null){
			quadBuffer = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			quadBuffer.put(QUAD).position(0);
		}
	}

	private static int compile(int type, String source) throws Exception {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if(status[0] == 0){
			String log = GLES20.glGetShaderInfoLog(shader);
			GLES20.glDeleteShader(shader);
			throw new Exception("Shader compile failed: " + log);
		}
		return shader;
	}

	public void useProgram() {
		GLES20.glUseProgram(program);
	}

	public void setUniform(float value, String name) {
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, name), value);
	}

	/**
	 * The array length picks the vector size, so a float[2] fills a vec2.
	 */
	public void setUniform(float[] values, String name) {
		int location = GLES20.glGetUniformLocation(program, name);
		switch(values.length){
		case 1: GLES20.glUniform1fv(location, 1, values, 0); break;
		case 2: GLES20.glUniform2fv(location, 1, values, 0); break;
		case 3: GLES20.glUniform3fv(location, 1, values, 0); break;
		default: GLES20.glUniform4fv(location, 1, values, 0); break;
		}
	}

	public void setUniformMatrix(float[] matrix, boolean transpose, String name) {
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, name), 1, transpose, matrix, 0);
	}

	public void useTexture(int unit, int textureId, String name) {
		bindTexture(GLES20.GL_TEXTURE_2D, unit, textureId, name);
	}

	/**
	 * Camera frames arrive as an external OES texture, which needs its own binding target.
	 */
	public void useExternalTexture(int unit, int textureId, String name) {
		bindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, unit, textureId, name);
	}

	private void bindTexture(int target, int unit, int textureId, String name) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(target, textureId);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), unit);
	}

	public void draw() {
		int position = GLES20.glGetAttribLocation(program, "aPosition");
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quadBuffer);
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(position);
	}
}
