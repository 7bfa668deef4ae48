/*
 * Raises every channel of its input texture, alpha included, to the power gamma and caps the
 * result at 1, drawing into this filter's frame buffer.
 */
package dalbefen.Lib.filters;

import android.content.Context;

import dalbefen.Lib.utils.Filter;
import dalbefen.Lib.utils.Shader;

public class GammaCorrection extends Filter{
	
	private static String vertexShader = 
			"attribute vec2 aPosition;" +
			"varying vec2 vTextureCoord;" +
			"void main() {" +
			"gl_Position = vec4(aPosition, 0.0, 1.0);" + 
			"vTextureCoord = (aPosition + 1.0) * 0.5;" +
			"}"; 
	
	/**
	 * For a channel of 0.5, gamma 1.4 gives about 0.38 and gamma 0.6 about 0.66; gamma 1 leaves
	 * colours as they are, and an alpha of 1 stays 1 for any gamma.
	 */
	private static String fragmentShader = 			
			"precision mediump float;" +
			"uniform sampler2D sTexture;"+
			"uniform float fGamma;"+
			"varying vec2 vTextureCoord;"+
			"void main() {"+
			"vec4 color = texture2D(sTexture, vTextureCoord);" +
			"vec4 newColor = min(pow(color, vec4(fGamma)), vec4(1.0));" +
			"gl_FragColor = newColor;"+
			"}"; 
	
	private static String[][] shaderStrings = new String[][]{{fragmentShader, vertexShader}};  
	
	/**
	 * Must be set before render; ColorAndSmooth sets it from its secondary strength on every
	 * frame.
	 */
	private float gamma;

	public GammaCorrection(Context context) throws Exception {
		super(context, 1, shaderStrings);
	}

	@Override
	public void render() {
		useFrameBuffer();
		
        Shader shader = getShader(0);
        shader.useProgram();
        
        shader.setUniform(gamma, "fGamma");
        shader.useTexture(0, getInputTextureId(0), "sTexture");
        shader.draw();
	}

	public float getGamma() {
		return gamma;
	}

	public void setGamma(float gamma) {
		this.gamma = gamma;
	}
}
