/*
 * Warps an image by shifting where each pixel is sampled, using a mask texture as a displacement
 * map. The mask is stretched over a box of targetSize centred on location, both in 0..1 texture
 * coordinates; inside it the mask's red channel shifts samples along x and its alpha channel along
 * y. Input slot 0 holds the image and slot 1 the mask, and the four uniforms must be set before
 * render.
 */
package dalbefen.Lib.filters;

import android.content.Context;

import dalbefen.Lib.utils.Filter;
import dalbefen.Lib.utils.Shader;

public class Morph extends Filter{

	private static String vertexShader = 
			"attribute vec2 aPosition;" +
			"varying vec2 vTextureCoord;" +
			"void main() {" +
			"gl_Position = vec4(aPosition, 0.0, 1.0);" + 
			"vTextureCoord = (aPosition + 1.0) * 0.5;" +
			"}"; 

	/**
	 * A mask value of 0.5 means no shift. With red 0.75, sourceSize.x 0.1 and factor 1 the sample
	 * moves by -0.025, so the pixel shows content from a quarter of sourceSize to its left.
	 * Outside the box maskCoord leaves 0..1, and the result there depends on the mask texture's
	 * wrap and edge values.
	 */
	private static String fragmentShader = 
			"precision mediump float;" +
			"uniform sampler2D sTexture;"+
			"uniform sampler2D sMask;"+
			"uniform vec2 vLocation;"+
			"uniform vec2 vSourceSize;"+
			"uniform vec2 vTargetSize;"+
			"uniform float fFactor;" +
			"varying vec2 vTextureCoord;"+
			"void main() {" +
			"vec2 sourceSize = vSourceSize;" +
			"vec2 location = vLocation;" +
			"float factor = fFactor;" +
			"vec2 targetSize = vTargetSize;" + 
			"vec2 trans = location - targetSize*0.5;" +
			"vec2 maskCoord = (vTextureCoord - trans)/targetSize;" +
			"vec4 maskValue = texture2D(sMask, maskCoord);" + 
			"vec2 newCoord = vTextureCoord;" + 
			"newCoord.x = newCoord.x - (maskValue.r - 0.5)*sourceSize.x*factor;" +
			"newCoord.y = newCoord.y - (maskValue.a - 0.5)*sourceSize.y*factor;" +
			"gl_FragColor = texture2D(sTexture, newCoord);" +	
			"}";

	private static String[][] shaderStrings = new String[][]{{fragmentShader, vertexShader}};

	private float[] location;
	private float[] sourceSize;
	private float[] targetSize;
	/**
	 * Scales every displacement; 0 turns the pass into a plain copy.
	 */
	private float factor;

	public Morph(Context context) throws Exception {
		// Two input slots: the image and the displacement mask.
		super(context, 2, shaderStrings);
	}

	@Override
	public void render() {
		useFrameBuffer();

		Shader shader = getShader(0);
		shader.useProgram();
		shader.setUniform(sourceSize, "vSourceSize");
		shader.setUniform(targetSize, "vTargetSize");
		shader.setUniform(location, "vLocation");
		shader.setUniform(factor, "fFactor");
		shader.useTexture(0, getInputTextureId(0), "sTexture");
		shader.useTexture(1, getInputTextureId(1), "sMask");
		shader.draw();
	}

	public float[] getLocation() {
		return location;
	}

	public void setLocation(float[] location) {
		this.location = location;
	}

	public float[] getSourceSize() {
		return sourceSize;
	}

	public void setSourceSize(float[] sourceSize) {
		this.sourceSize = sourceSize;
	}
	
	public float[] getTargetSize() {
		return targetSize;
	}

	public void setTargetSize(float[] targetSize) {
		this.targetSize = targetSize;
	}
	
	public float getFactor() {
		return factor;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}
}
