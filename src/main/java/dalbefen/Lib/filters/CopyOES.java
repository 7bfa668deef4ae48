/*
 * Copies an external OES texture into this filter's frame buffer as an ordinary texture that later
 * passes can sample with sampler2D. The vertex shader rotates each quad corner by the orientation
 * matrix, maps it from -1..1 to 0..1 and then applies the transformation matrix to get the texture
 * coordinate. Both matrices must be set before render.
 */
package dalbefen.Lib.filters;

import android.content.Context;

import dalbefen.Lib.utils.Filter;
import dalbefen.Lib.utils.Shader;

public class CopyOES extends Filter{

	/**
	 * The +1 and *0.5 also act on z and w; with w at 1 after the orientation matrix, w stays 1, so
	 * a translation in uTransformM still takes effect.
	 */
	private static String vertexShader = 
			"uniform mat4 uOrientationM;" +
			"uniform mat4 uTransformM;" +
			"attribute vec2 aPosition;" +
			"varying vec2 vTextureCoord;" +
			"void main() {" +
			"gl_Position = vec4(aPosition, 0.0, 1.0);" + 
			"vTextureCoord = (uTransformM * ((uOrientationM * gl_Position + 1.0) * 0.5)).xy;" +
			"}"; 
	
	private static String fragmentShader = 
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;" +
			"uniform samplerExternalOES sTexture;"+
			"varying vec2 vTextureCoord;"+
			"void main() {"+
			"gl_FragColor = texture2D(sTexture, vTextureCoord);"+
			"}"; 
	
	private static String[][] shaderStrings = new String[][]{{fragmentShader, vertexShader}};  
	
	private float[] transformationMatrix;
	private float[] orientationMatrix;

	public CopyOES(Context context) throws Exception {
		super(context, 1, shaderStrings);
	}

	@Override
	public void render() {
		useFrameBuffer();
		
        Shader shader = getShader(0);
        shader.useProgram();
        
        // Both matrices go in as 4 by 4 float arrays without transposition, so they are read in
        // column-major order as GL expects.
        shader.setUniformMatrix(orientationMatrix, false, "uOrientationM");
        shader.setUniformMatrix(transformationMatrix, false, "uTransformM");
        // The external sampler needs its own binding call instead of useTexture.
        shader.useExternalTexture(0, getInputTextureId(0), "sTexture");
        shader.draw();		
	}

	public float[] getTransformationMatrix() {
		return transformationMatrix;
	}

	public void setTransformationMatrix(float[] transformationMatrix) {
		this.transformationMatrix = transformationMatrix;
	}
	
	public float[] getOrientationMatrix() {
		return orientationMatrix;
	}

	public void setOrientationMatrix(float[] orientationMatrix) {
		this.orientationMatrix = orientationMatrix;
	}

}
