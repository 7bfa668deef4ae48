package android.filterpacks.imageproc;

import android.filterfw.core.Filter;
import android.filterfw.core.FilterContext;
import android.filterfw.core.Frame;
import android.filterfw.core.FrameFormat;
import android.filterfw.core.GenerateFieldPort;
import android.filterfw.core.ShaderProgram;
import android.filterfw.format.ImageFormat;

import com.almero.app.vegacamera.util.CameraLog;

/**
 * Runs a multi-effect fragment shader (res/raw/filter_*_fs*.glsl) on the graph's frames, so that
 * the recorded video carries the effect the preview shows. Those shaders were written for the
 * preview renderer, which samples the camera's external texture as sTexture at vTexCoord; the
 * frames here are plain 2D textures that ShaderProgram binds as tex_sampler_0 beside its vertex
 * shader's v_texcoord, so the source is renamed to match before it is compiled.
 */
public class FragmentShaderFilter extends Filter {
	private static final String TAG = "FragmentShaderFilter";

	/** The shader source as the preview renderer reads it; the effect is fixed for the graph's life. */
	@GenerateFieldPort(name = "fragment")
	private String mFragment;

	private ShaderProgram mProgram;

	/** The edge-finding shaders step one texel of the frame they sample. */
	private boolean bTexelSize = false;

	public FragmentShaderFilter(String name) {
		super(name);
	}

	@Override
	public void setupPorts() {
		addMaskedInputPort("image", ImageFormat.create(ImageFormat.COLORSPACE_RGBA, FrameFormat.TARGET_GPU));
		addOutputBasedOnInput("image", "image");
	}

	@Override
	public FrameFormat getOutputFormat(String portName, FrameFormat inputFormat) {
		return inputFormat;
	}

	@Override
	public void prepare(FilterContext context) {
		// The external-image extension is dropped with the external sampler it was there for.
		String fragment = mFragment.replaceAll("(?m)^#extension GL_OES_EGL_image_external.*$", "")
				.replace("samplerExternalOES", "sampler2D")
				.replaceAll("\\bsTexture\\b", "tex_sampler_0")
				.replaceAll("\\bvTexCoord\\b", "v_texcoord");
		bTexelSize = fragment.contains("uTexelSize");
		CameraLog.v(TAG, "prepare() texelSize:" + bTexelSize);
		mProgram = new ShaderProgram(context, fragment);
	}

	@Override
	public void process(FilterContext context) {
		Frame input = pullInput("image");
		FrameFormat format = input.getFormat();
		if (bTexelSize) {
			// Set on every frame: the source may change its size with the preview.
			mProgram.setHostValue("uTexelSize", new float[] { 1.0f / format.getWidth(), 1.0f / format.getHeight() });
		}
		Frame output = context.getFrameManager().newFrame(format);
		mProgram.process(input, output);
		pushOutput("image", output);
		output.release();
	}
}
