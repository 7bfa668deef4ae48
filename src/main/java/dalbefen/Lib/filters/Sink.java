/*
 * Draws its input 2D texture unchanged into this filter's frame buffer, with texture coordinates
 * mapped straight from the full-screen quad.
 */
package dalbefen.Lib.filters;

import android.content.Context;

import dalbefen.Lib.utils.Filter;
import dalbefen.Lib.utils.Shader;

public class Sink extends Filter{
	
	private static String vertexShader = 
			"attribute vec2 aPosition;" +
			"varying vec2 vTextureCoord;" +
			"void main() {" +
			"gl_Position = vec4(aPosition, 0.0, 1.0);" + 
			"vTextureCoord = (aPosition + 1.0) * 0.5;" +
			"}"; 
	
	private static String fragmentShader = 			
			"precision mediump float;" +
			"uniform sampler2D sTexture;"+
			"varying vec2 vTextureCoord;"+
			"void main() {"+
			"gl_FragColor = texture2D(sTexture, vTextureCoord);"+
			"}"; 
	
	private static String[][] shaderStrings = new String[][]{{fragmentShader, vertexShader}};  

	public Sink(Context context) throws Exception {
		super(context, 1, shaderStrings);
	}

	@Override
	public void render() {
		useFrameBuffer();
		
        Shader shader = getShader(0);
        shader.useProgram();
        
        // Binds input slot 0 to texture unit 0; the sampler is the only uniform, so render needs
        // nothing set beyond the input texture id.
        shader.useTexture(0, getInputTextureId(0), "sTexture");
        shader.draw();
	}

}
