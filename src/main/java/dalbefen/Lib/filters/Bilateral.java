/*
 * Smooths an image while keeping edges, by averaging a brightness-like feature over a 3 by 3
 * neighbourhood with weights read from a precomputed lookup texture. The constructor builds 41
 * weight tables as textures in input slots 1 to 41, leaving slot 0 for the image to filter. Each
 * render picks the table and the neighbour spacing from filterStrength, scales the spacing by the
 * viewport against an 800 by 480 reference, and draws into this filter's frame buffer. Callers
 * must set pixelSize and filterStrength before render.
 */
package dalbefen.Lib.filters;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.CharBuffer;

import dalbefen.Lib.utils.Filter;
import dalbefen.Lib.utils.Shader;

public class Bilateral extends Filter{
 
	private float[] pixelSize;
	private float width;
	private float height;
	private int filterStrength;

	/**
	 * Reference resolution at which the window values in params are in pixels; render rescales
	 * them for other sizes.
	 */
	private float defaultWidth = 800;
	private float defaultHeight = 480;

	/**
	 * Places the nine sample coordinates: index 4 is the pixel itself, 0 to 2 the row shifted by
	 * minus uPixelSize.y, 3 and 5 its left and right neighbours, 6 to 8 the row shifted by plus
	 * uPixelSize.y, so uPixelSize sets the spacing between samples.
	 */
	private static String vertexShader = 
			"attribute vec2 aPosition;" +
			"varying vec2 vTextureCoord[9];" +
			"varying vec2 vAbsTextureCoord;" +
			"uniform vec2 uPixelSize;" +
			"uniform float uAspectRatio;" +
			"void main() {" +
			"gl_Position = vec4(aPosition, 0.0, 1.0);" +
			"vTextureCoord[4] = (aPosition + 1.0) * 0.5;" +
			"vAbsTextureCoord.x = vTextureCoord[4].x;" +
			"vAbsTextureCoord.y = vTextureCoord[4].y * uAspectRatio;" +
			"vTextureCoord[0] = vTextureCoord[4] - uPixelSize;" +
			"vTextureCoord[1].x = vTextureCoord[4].x;" +
			"vTextureCoord[1].y = vTextureCoord[0].y;" +
			"vTextureCoord[2].x = vTextureCoord[4].x + uPixelSize.x;" + 
			"vTextureCoord[2].y = vTextureCoord[0].y;" +
			"vTextureCoord[3].x = vTextureCoord[0].x;" +
			"vTextureCoord[3].y = vTextureCoord[4].y;" + 
			"vTextureCoord[5].x = vTextureCoord[2].x;" +
			"vTextureCoord[5].y = vTextureCoord[4].y;" +
			"vTextureCoord[6].x = vTextureCoord[3].x;" +
			"vTextureCoord[6].y = vTextureCoord[4].y + uPixelSize.y;" +
			"vTextureCoord[7].x = vTextureCoord[4].x;" +
			"vTextureCoord[7].y = vTextureCoord[6].y;" +
			"vTextureCoord[8].x = vTextureCoord[5].x;" +
			"vTextureCoord[8].y = vTextureCoord[6].y;" +	

			"}";

	/**
	 * Projects the centre colour onto three weighted sums, takes the first as its feature and
	 * replaces it with a weighted mean of the nine neighbours' features, each weighted by the
	 * lookup texture at x = neighbour feature, y = centre feature. The other two sums are kept,
	 * and a second 3 by 3 matrix mixes the triple back into the output rgb. If every weight is
	 * zero the input colour is returned unchanged.
	 */
	private static String fragmentShader = 
			"precision lowp float;" +
			"uniform sampler2D sOriginal;" +
			"uniform sampler2D sLookUp;" +
			"varying vec2 vTextureCoord[9];" +
			"varying vec2 vAbsTextureCoord;" +

			"vec3 filter(vec3 color, vec2 texturePos) {" +
			"vec3 sample;" +

			"float feat2;" +

			"vec2 lookUpCoord;" +
			"float lookUpValue;" +

			"float feat1 = dot(color, vec3(0.2269, 0.4562, 0.3078));" +
			"float val2 = dot(color, vec3(0.5346, -0.2618, -0.0060));" +
			"float val3 = dot(color, vec3(0.1307, 0.2787, -0.5095));" +

			"float value = 0.0;" +
			"float value2 = 0.0;" +
			"vec2 texCoord;" +
			"for(int x = 0; x < 9; x++){" +
			"texCoord = vTextureCoord[x];" +
			"sample = texture2D(sOriginal, texCoord).rgb;" +

			"feat2 = dot(sample, vec3(0.2269, 0.4562, 0.3078));" +

			"lookUpCoord.y = feat1;" +
			"lookUpCoord.x = feat2;" +

			"vec4 lookUpSample = texture2D(sLookUp, lookUpCoord);" +
			"float lookUpValue = lookUpSample.g;" +
			"value += feat2 * lookUpValue;" +
			"value2 += lookUpValue;" +
			"}" +

			"if(value2 == 0.0)return color;" +
			"value = value/value2;" +

			"color.r = value;" +
			"color.g = val2;" +
			"color.b = val3;" +

			"float color1new = dot(color, vec3(0.6403, 1.5088, 0.3689));" +
			"float color2new = dot(color, vec3(1.2875, -0.7388, 0.7867));" +
			"float color3new = dot(color, vec3(0.8687, -0.0171,  -1.4379));" +

			"color.r = color1new;" +
			"color.g = color2new;" +
			"color.b = color3new;" +
			"return color;" +
			"}" +

			"void main() {" +
			"vec3 color = texture2D(sOriginal, vTextureCoord[4]).rgb;" +
			"color = filter(color, vTextureCoord[4]);" +
			"gl_FragColor = vec4(color, 1.0);" +
			"}";

	private static String[][] shaderStrings = new String[][] {{fragmentShader, vertexShader}};

	/**
	 * One row per strength level, 0 to 100: column 0 is the ratio limit used to build the lookup
	 * tables and column 1 the sample spacing in pixels at the reference resolution. Column 0 holds
	 * at 1.4 from row 40 on, and each value in it must stay above 1, since its logarithm is the
	 * divisor in the weight formula.
	 */
	float[][] params = {{1.0001f, 1f}, {1.01f, 1f}, {1.02f, 1f}, {1.03f, 1.1f}, {1.04f, 1.2f}, {1.05f, 1.25f},{1.06f, 1.3f}, {1.07f, 1.35f}, {1.08f, 1.4f}, {1.09f, 1.45f}, {1.10f, 1.5f}, {1.11f, 1.55f}, {1.12f, 1.6f}, {1.13f, 1.65f}, {1.14f, 1.7f}, {1.15f, 1.75f}, {1.16f, 1.8f}, {1.17f, 1.85f}, 
            {1.18f, 1.9f}, {1.19f, 1.95f}, {1.2f, 2f}, {1.21f, 2.05f}, {1.22f, 2.1f}, {1.23f, 2.15f}, {1.24f, 2.2f}, {1.25f, 2.25f}, {1.26f, 2.3f}, {1.27f, 2.35f}, {1.28f, 2.4f}, {1.29f, 2.45f}, {1.3f, 2.5f}, {1.31f, 2.55f}, {1.32f, 2.6f}, {1.33f, 2.65f},
            {1.34f, 2.7f}, {1.35f, 2.75f}, {1.36f, 2.8f}, {1.37f, 2.85f}, {1.38f, 2.9f}, {1.39f, 2.95f}, {1.4f, 3f}, {1.4f, 3.1f}, {1.4f, 3.2f}, {1.4f, 3.3f}, {1.4f, 3.4f}, {1.4f, 3.5f}, {1.4f, 3.6f}, {1.4f, 3.7f}, 
            {1.4f, 3.8f}, {1.4f, 3.9f}, {1.4f, 4f}, {1.4f, 4.1f}, {1.4f, 4.2f}, {1.4f, 4.3f}, {1.4f, 4.4f}, {1.4f, 4.5f}, {1.4f, 4.6f}, {1.4f, 4.7f}, 
            {1.4f, 4.8f}, {1.4f, 4.9f}, {1.4f, 5f}, {1.4f, 5.1f}, {1.4f, 5.2f}, {1.4f, 5.3f}, {1.4f, 5.4f}, {1.4f, 5.5f}, {1.4f, 5.6f}, {1.4f, 5.7f}, 
            {1.4f, 5.8f}, {1.4f, 5.9f}, {1.4f, 6f}, {1.4f, 6.1f}, {1.4f, 6.2f}, {1.4f, 6.3f}, {1.4f, 6.4f}, {1.4f, 6.5f}, {1.4f, 6.6f}, {1.4f, 6.7f}, {1.4f, 6.8f}, {1.4f, 6.9f}, {1.4f, 7f}, 
            {1.4f, 7.1f}, {1.4f, 7.2f}, {1.4f, 7.3f}, {1.4f, 7.4f}, {1.4f, 7.5f}, {1.4f, 7.6f}, {1.4f, 7.7f}, {1.4f, 7.8f}, {1.4f, 7.9f}, {1.4f, 8f}, 
            {1.4f, 8.1f}, {1.4f, 8.2f}, {1.4f, 8.3f}, {1.4f, 8.4f}, {1.4f, 8.5f}, {1.4f, 8.6f}, {1.4f, 8.7f}, {1.4f, 8.8f}, {1.4f, 8.9f}, {1.4f, 9f}};

	public Bilateral(Context context) throws Exception {
		// 42 input slots: the image in slot 0 and the 41 lookup tables after it.
		super(context, 42, shaderStrings);
		
		// Lookup textures are only built for the first 41 strength levels
		for(int i = 0; i < 41; i++){
			CharBuffer lookUpTableBuffer = computeLookUpTable(i);
			int lookUpTextureId = loadTexture(GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, 256, 256, lookUpTableBuffer);
			// Table i goes to slot i + 1, and render reads it back with the same offset; rows past
			// 40 would only repeat table 40, since column 0 no longer changes there.
			setInputTextureId(lookUpTextureId, i + 1);
		}
	}
	
	@Override
	public void render() {
		useFrameBuffer();
		
        Shader shader = getShader(0);
        shader.useProgram();
        
        float[] size = new float[2];
		// The larger of the two scales wins. For a 1600 by 960 viewport both are 0.5, so strength
		// 20 (window 2) becomes 4 pixels between samples; for 1600 by 480 they are 0.5 and 1, so
		// the window stays 2.
		float scale = (pixelSize[0] * defaultWidth);
		float scale2 = (pixelSize[1] * defaultHeight);
		
		float windowSize = params[filterStrength][1];
		
		if(scale2 > scale)
			scale = scale2;
		
		windowSize *= (1/scale);
		
		size[0] = pixelSize[0] * windowSize;
		size[1] = pixelSize[1] * windowSize;
		shader.setUniform(size, "uPixelSize");  	
		
        shader.setUniform(height / width, "uAspectRatio"); 
        shader.useTexture(0, getInputTextureId(0), "sOriginal");
        // Strengths above 40 reuse the last table while the spacing from params keeps growing up
        // to row 100; a strength outside 0 to 100 throws when params is indexed above.
        shader.useTexture(2, getInputTextureId(Math.min(40, filterStrength) + 1), "sLookUp");
        shader.draw();
	}
	
	private CharBuffer computeLookUpTable(int strengthInd) {
		// The logarithm turns the ratio limit into a bound on |ln(centre/neighbour)|; for row 40
		// it is ln 1.4, about 0.336.
		float filterStrength = (float) Math.log(params[strengthInd][0]);

		CharBuffer lookUpTableBuffer = CharBuffer.allocate(256*256);
		char[] lookUpTable = lookUpTableBuffer.array();
		for(int y = 0; y < 256; y++) {
			for(int x = 0; x < 256; x++) {
				// Row y stands for the centre feature and column x for the neighbour's, each as a
				// 0 to 255 level shifted by one so neither side of the ratio is zero.
				double value = (double)(y + 1) / (x + 1);
				double et = Math.abs(Math.log(value));
				double we = (filterStrength - et) / filterStrength;
				if(we < 0)
					we = 0;

				// The weight falls linearly from 1 at equal features to 0 at the ratio limit, is
				// divided by the square root of the ratio and scaled by 17. With row 40, y = 10
				// and x = 9 give ratio 1.1, |ln| 0.095, weight 0.716, then 0.683 and an entry of
				// 11 after truncation; equal features always give 17.
				lookUpTable[(y * 256) + x] = (char) ((we / Math.sqrt(value)) * 17.0);
			}
		}
		
		return lookUpTableBuffer;
	}
	
	public float[] getPixelSize() {
		return pixelSize;
	}

	public void setPixelSize(float[] pixelSize) {
		this.pixelSize = pixelSize;
	}

	public int getFilterStrength() {
		return filterStrength;
	}

	public void setFilterStrength(int filterStrength) {
		this.filterStrength = filterStrength;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
	

}
