/*
 * Composites two camera image streams into one GPU frame. One input port is the main background
 * and the other is drawn over it or split against it, chosen per call by mainPosition. The drawing
 * style comes from the dualRes port: its string picks a DualKind, which picks the fragment shader
 * for mProgram. Its mask and frame bitmaps are uploaded and pre-rotated for the current
 * orientation. process() reads the kind and these frames while holding mChangeKind, and a dualRes
 * update swaps them while holding the same lock, so a frame never sees a half-switched kind.
 */
package android.filterpacks.imageproc;

import android.filterfw.core.Filter;
import android.filterfw.core.FilterContext;
import android.filterfw.core.Frame;
import android.filterfw.core.FrameFormat;
import android.filterfw.core.GenerateFieldPort;
import android.filterfw.core.ShaderProgram;
import android.filterfw.format.ImageFormat;
import android.filterfw.geometry.Point;
import android.filterfw.geometry.Quad;
import android.graphics.Bitmap;
import android.util.Log;

import com.almero.app.vegacamera.dual.DualCameraRes;
import com.almero.app.vegacamera.dual.ViewPosition;

import java.io.OutputStream;

public class DrawOverlayBoxFilter extends Filter {

	private static final String TAG = "DrawOverlayBoxFilter";
	
    /**
     * Placement of the drawn-in image: left and top become the target origin in output
     * coordinates, and width is used as the scale factor for the target rectangle's size.
     */
    @GenerateFieldPort(name = "upperPosition", hasDefault = true)
    private ViewPosition mUpperPosition = null;
    
	/**
	 * Index into frameName: 0 makes "source" the background and "overlay" the drawn-in image, and
	 * 1 swaps them.
	 */
	@GenerateFieldPort(name = "mainPosition", hasDefault = true)
    private int mMainPosition = 0;
	
    
    /**
     * When false, or when upperPosition is null, process() only copies the main frame to the
     * output.
     */
    @GenerateFieldPort(name = "isUpperDraw", hasDefault = true)
    private boolean mIsUpperDraw = true;
    
    /**
     * Split position for the divide shaders; process() clamps it to the range 0.25 to 0.75 before
     * use.
     */
    @GenerateFieldPort(name = "divideX", hasDefault = true)
    private float mDivideX = 0.0f;
    
    /**
     * Supplies the kind string through toString() and the mask and frame bitmaps; null makes
     * loadShader fall back to "stamp".
     */
    @GenerateFieldPort(name = "dualRes", hasDefault = true)
    private DualCameraRes.DualRes mDualRes = null;
    
    /**
     * When true, loadImage() recycles the bitmap after uploading it, so callers must not use that
     * bitmap afterwards.
     */
    @GenerateFieldPort(name = "recycleBitmap", hasDefault = true)
    private boolean mRecycleBitmap = true;
    
    /**
     * Rotation in degrees; updateOrinetation() maps only 0, 90, 180 and 270 to a source quad.
     */
    @GenerateFieldPort(name = "orientation", hasDefault = true)
    private int mOrientation = 0;
    
    @GenerateFieldPort(name = "repeatFrame", hasDefault = true)
    boolean mRepeatFrame = false;
    
    @GenerateFieldPort(name = "stream", hasDefault = true)
    private OutputStream mOutputStream = null;
    
    @GenerateFieldPort(name = "quality", hasDefault = true)
    private int mQuality = 100;
    
    @GenerateFieldPort(name = "captureDoneListener", hasDefault = true)
    private CaptureDoneListener mCaptureDone = null;
    
    /**
     * Port names indexed by mainPosition and by its complement.
     */
    private String frameName[] = {"source", "overlay"};
    
    /**
     * Compositing program built from the shader that the current DualKind selected; rebuilt on
     * every loadShader() call.
     */
    private ShaderProgram mProgram;
    
    /**
     * Pass-through program whose source rectangle is set by the crop helpers before each use.
     */
    private ShaderProgram mCropProgram;
    
    /**
     * Unrotated mask as uploaded; process() only tests it for null, except ZIGZAG, which samples
     * it directly.
     */
    private Frame mMaskFrame = null;
    private Frame mFrameFrame = null;
    /**
     * Mask and frame rendered through mRotateProgram for the current orientation; these are the
     * textures most shaders actually sample.
     */
    private Frame mRotateMask = null;
    private Frame mRotateFrame = null;
    
    // Guards switching of the dual kind and its mask/frame resources
    private Object mChangeKind = new Object();
    
    /**
     * Pass-through program whose source region is the rotated unit quad from updateOrinetation().
     */
    private ShaderProgram mRotateProgram;
    
    /**
     * Unit square in texture coordinates, set in the constructor and used as the base for the
     * orientation quads.
     */
    private Quad mSourceRegion;
    private boolean mLogVerbose;
    
    private ShaderProgram mFishEyeProgram;
    
    /**
     * Maps each dualRes kind string to the fragment shader used for it; setup() writes the choice
     * into the static selectedFragmentShader.
     */
    private enum DualKind{
    	STAMP("stamp"){@Override void setup(){
            selectedFragmentShader= mFragmentFrameShader;}},
    	CIRCLE("circle"){@Override void setup(){
            selectedFragmentShader= mFragmentOverlayShader;}},
    	SQUARE("square"){@Override void setup(){
            selectedFragmentShader= mFragmentOverlayShader;}},
    	TULIP("tulip"){@Override void setup(){
            selectedFragmentShader= mFragmentOverlayShader;}},
    	HEART("heart"){@Override void setup(){
            selectedFragmentShader= mFragmentOverlayShader;}},
    	PEN("pen"){@Override void setup(){
    		selectedFragmentShader= mFragmentOverlayShader;}},
    	STICKER("sticker"){@Override void setup(){
            selectedFragmentShader= mFragmentFrameShader;}},
    	WINDOW("window"){@Override void setup(){
            selectedFragmentShader= mFragmentFrameShader;}},
    	INSTANT("instant"){@Override void setup(){
            selectedFragmentShader= mFragmentFrameShader;}},
    	FISHEYE("fisheye"){@Override void setup(){
    		    selectedFragmentShader= mFragmentFrameShader;}},
    	DIVIDE("divide"){@Override void setup(){
    		    selectedFragmentShader= mFragmentShaderDivide;}},
    	USER_DIVIDE("user_divide"){@Override void setup(){
    		    selectedFragmentShader= mFragmentShaderDivideSlope;}},
    	ZIGZAG("zigzag"){@Override void setup(){
            selectedFragmentShader= mFragmentShaderDivideFrame;}},
    	OVERLAY("overlay"){@Override void setup(){
            selectedFragmentShader= mFragmentOverlayShader;}},
    	FRAME("frame"){@Override void setup(){
            selectedFragmentShader= mFragmentFrameShader;}},
    	EFFECT("effect"){
    		@Override void setup() 
    		{selectedFragmentShader= mFragmentFrameShader;}
    	};
    	
    	abstract void setup();
    	private final String kind;
		private DualKind(String kind) {this.kind= kind;}
		/**
		 * Linear search over all constants comparing the kind strings; for example "divide" runs
		 * DIVIDE.setup(), which selects mFragmentShaderDivide. With no match it returns null and
		 * leaves selectedFragmentShader unchanged.
		 */
		static DualKind set(String kind)
    	{
    		for(DualKind l:DualKind.values()) {
    			if(l.kind.equals(kind)) {
    				l.setup();
    				return l;
    			}
    		}
    		return null;
    	}
    }
    
    private DualKind mDualKind;
    
    
    /**
     * Static, so it is shared by every instance of this filter; loadShader() reads it right after
     * DualKind.set() writes it, and that order is what ties mProgram to the chosen kind.
     */
    private static String selectedFragmentShader;

    /**
     * Texture coordinate transform for the divide shaders: the source is sampled 0.25 further
     * along y and the overlay 0.25 back, so each half shows the middle part of its image.
     */
    private static final String frShaderScale = "vec2(1,1)";
    private static final String frShaderOffset = "vec2(0,0.25)";

	/**
	 * Copies the texture unchanged; the crop and rotate programs rely on their source rect or
	 * region to do the actual work.
	 */
	private static final String mDefaultFragmentShader =
            "precision highp float;\n" +
            "uniform sampler2D tex_sampler_0;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(tex_sampler_0, v_texcoord);\n" +
            "}\n";

	/**
	 * Where the mask texel has red 0 and nonzero alpha, the upper image shows through with the
	 * frame blended over it by frame alpha, and the output is opaque; everywhere else the frame
	 * texel is output as is.
	 */
	private static final String mFragmentFrameShader =
			"precision highp float;\n" +
            "uniform sampler2D tex_sampler_0;\n" +
            "uniform sampler2D tex_sampler_1;\n" +
            "uniform sampler2D tex_sampler_2;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  vec4 upper = texture2D(tex_sampler_0, v_texcoord);\n" +
            "  vec4 mask = texture2D(tex_sampler_1, v_texcoord);\n" +
            "  vec4 frame = texture2D(tex_sampler_2, v_texcoord);\n" +
            "  if (mask.r == 0.0 && mask.a > 0.0){\n" +
            "    gl_FragColor = vec4(upper.rgb*(1.0-frame.a) + frame.rgb*frame.a, 1.0);\n" +
            "  } else {\n" +
            "    gl_FragColor = frame;\n" +
            "  }\n" +
            "}\n";

	/**
	 * Keeps the upper image's colour but takes alpha from the mask, so the mask shape decides what
	 * shows once blending is on.
	 */
	private static final String mFragmentOverlayShader =
			"precision highp float;\n" +
            "uniform sampler2D tex_sampler_0;\n" +
            "uniform sampler2D tex_sampler_1;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  vec4 upper = texture2D(tex_sampler_0, v_texcoord);\n" +
            "  vec4 mask = texture2D(tex_sampler_1, v_texcoord);\n" +
            "  {\n" +
            "    gl_FragColor = vec4(upper.rgb, mask.a);\n" +
            "  }\n" +
            "}\n";

	/**
	 * Rows with y below offset_y show the shifted source and the rest show the shifted overlay.
	 * For example, with offset_y 0.5, a pixel at y 0.3 samples the source at y 0.55.
	 */
	private static final String mFragmentShaderDivide =
			"precision highp float;\n" +
            "uniform sampler2D tex_sampler_0;\n" +
            "uniform sampler2D tex_sampler_1;\n" +
            "uniform float offset_y;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  vec4 source = texture2D(tex_sampler_0, v_texcoord*"+frShaderScale+"+"+frShaderOffset+");\n" + 
            "  vec4 overlay  = texture2D(tex_sampler_1, v_texcoord*"+frShaderScale+"-"+frShaderOffset+");\n" +
            "  if (v_texcoord.y-offset_y<0.0)\n" +
            "    gl_FragColor = source;\n" +
            "  else\n" +
            "    gl_FragColor = overlay;\n" +
            "}\n";	
	
	
	/**
	 * Splits along a line from (0, 1-offset_y) to (1, offset_y): the source is shown where y lies
	 * below it. With offset_y 0.5 the line is horizontal at y 0.5, and with 0.75 it runs from y
	 * 0.25 at the left to 0.75 at the right.
	 */
	private static final String mFragmentShaderDivideSlope =
			"precision highp float;\n" +
            "uniform sampler2D tex_sampler_0;\n" +
            "uniform sampler2D tex_sampler_1;\n" +
            "uniform float offset_y;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  vec4 source = texture2D(tex_sampler_0, v_texcoord*"+frShaderScale+"+"+frShaderOffset+");\n" + 
            "  vec4 overlay  = texture2D(tex_sampler_1, v_texcoord*"+frShaderScale+"-"+frShaderOffset+");\n" +
            "  if ((2.0*offset_y - 1.0)*v_texcoord.x - v_texcoord.y + 1.0 - offset_y > 0.0)\n" +
            "    gl_FragColor = source;\n" +
            "  else\n" +
            "    gl_FragColor = overlay;\n" +
            "}\n";		
	
	
	/**
	 * Mask and frame are stretched five times along y and shifted by 2, so only the band with y
	 * from 0.4 to 0.6 maps onto their full [0,1] range. Inside the mask, the source is mixed with
	 * the frame by mask alpha; elsewhere the overlay gets the frame blended over it by frame
	 * alpha.
	 */
	private static final String mFragmentShaderDivideFrame = 
			"precision highp float;\n" +
            "uniform sampler2D tex_sampler_0;\n" +
            "uniform sampler2D tex_sampler_1;\n" +
            "uniform sampler2D tex_sampler_2;\n" +
            "uniform sampler2D tex_sampler_3;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  vec4 source = texture2D(tex_sampler_0, v_texcoord*"+frShaderScale+"+"+frShaderOffset+");\n" + 
            "  vec4 overlay = texture2D(tex_sampler_1, v_texcoord*"+frShaderScale+"-"+frShaderOffset+");\n" +
            "  vec4 mask = texture2D(tex_sampler_2, v_texcoord*vec2(1,5)-vec2(0,2));\n" +
            "  vec4 frame = texture2D(tex_sampler_3, v_texcoord*vec2(1,5)-vec2(0,2));\n" +
            "  if (mask.r == 0.0 && mask.a > 0.0){\n" +
            "    gl_FragColor = vec4(source.rgb*mask.a + frame.rgb*(1.0-mask.a), 1.0);\n" +
            "  } else {\n" +
            "    gl_FragColor = vec4(overlay.rgb*(1.0-frame.a) + frame.rgb*frame.a, 1.0);\n" +
            "  }\n" +
            "}\n";
	
	
    /**
     * These static values are read while building mFisheyeShader, which is declared after them,
     * and static initializers run in textual order. They must therefore stay above it, and
     * changing them later does not alter the already built shader text.
     */
    static float scale[]= new float[]{1,1};
    
    static final float pi = (float) Math.PI;
    
    static float mScale = 0.5f;
    
    // Fisheye lens parameters baked into the fisheye shader source
    static float alpha 	= (float) (2.0f*mScale + 0.75f);
    /**
     * With scale {1,1}, bound2 is 0.25 × 2 = 0.5, so bound is about 0.7071, the distance from the
     * centre to a corner in texture space; radius is about 0.8132 and radius2 about 0.6613.
     * Separately, alpha is 2 × 0.5 + 0.75 = 1.75.
     */
    static float bound2 = 0.25f*(scale[0]*scale[0]+scale[1]*scale[1]);
    static float bound 	= (float) Math.sqrt(bound2);
    static float radius = 1.15f*bound;
    static float radius2 = radius*radius;

    /**
     * Worked through, sqrt(radius2 - bound2) is about 0.4016, so atan(1.75/0.7071 × 0.4016) is
     * about 0.7823 and max_radian about 0.7885. factor then comes out near 0.8968, chosen so the
     * corner distance maps back to itself.
     */
    static float max_radian = pi/2 - (float) Math.atan(alpha/bound*(float) Math.sqrt(radius2-bound2));
    static float factor = bound/max_radian;
    
    
    /**
     * For each pixel, the distance from the centre sets a radial rescale of its coordinate. At the
     * corner distance 0.7071, radian equals max_radian and scalar is max_radian × factor / bound =
     * 1, so corners stay fixed while nearer points are pushed in or out along their radius.
     */
    private static final String mFisheyeShader =
    	"precision highp float;\n" +
    	"uniform sampler2D tex_sampler_0;\n" +
    	"const vec2 scale=vec2("+scale[0]+", "+scale[1]+");\n" +
    	
    	"varying vec2 v_texcoord;\n" +
    	"void main() {\n" +
    	"  const float m_pi_2 = 1.570963;\n" +
    	"  vec2 coord = v_texcoord - vec2(0.5, 0.5);\n" +
    	"  float dist = length(coord * scale);\n" +
    	"  float radian = m_pi_2 - atan("+alpha+" * sqrt("+radius2+" - dist * dist), dist);\n" +
    	"  float scalar = radian * "+factor+" / dist;\n" +
    	"  vec2 new_coord = coord * scalar + vec2(0.5, 0.5);\n" +

    	"  gl_FragColor = texture2D(tex_sampler_0, new_coord);\n" +
    	"}\n";
    
  
    public interface CaptureDoneListener {
    	public void onCaptureDone();
    }
    
    /**
     * Both inputs accept any RGBA image, and the output's format follows the "source" port.
     */
    @Override
    public void setupPorts() {
        FrameFormat imageFormatMask = ImageFormat.create(ImageFormat.COLORSPACE_RGBA);
        addMaskedInputPort("source", imageFormatMask);
        addMaskedInputPort("overlay", imageFormatMask);
        addOutputBasedOnInput("image", "source");
    }
    
    @Override
    public FrameFormat getOutputFormat(String portName, FrameFormat inputFormat) {
        return inputFormat;
    }

    /**
     * Builds the unit quad with p0 top-left, p1 top-right, p2 bottom-left and p3 bottom-right in
     * texture coordinates.
     */
    public DrawOverlayBoxFilter(String name) {
        super(name);
        
        Quad sourceQuad = new Quad();
        sourceQuad.p0 = new Point(0, 0);
        sourceQuad.p1 = new Point(1, 0);
        sourceQuad.p2 = new Point(0, 1);
        sourceQuad.p3 = new Point(1, 1);
        mSourceRegion = sourceQuad;
	    mLogVerbose = Log.isLoggable(TAG, Log.VERBOSE);
    }
    
    @Override
    public void prepare(FilterContext context) {
        loadShader(context);
    }
    
	/**
	 * Picks the kind first, because mProgram is compiled from the static shader text that
	 * DualKind.set() has just chosen. All four programs are recreated on every call, including
	 * from dualRes updates.
	 */
	private void loadShader(FilterContext context) {
        if (mLogVerbose)Log.d(TAG, "loadShader() : "+mDualKind);
        if(mDualRes==null)
        	mDualKind = DualKind.set("stamp");
        else
        	mDualKind = DualKind.set(mDualRes.toString());
        
        mProgram = new ShaderProgram(context, selectedFragmentShader);
        
        mCropProgram = new ShaderProgram(context, mDefaultFragmentShader);
        mRotateProgram = new ShaderProgram(context, mDefaultFragmentShader);
        
        mFishEyeProgram = new ShaderProgram(context, mFisheyeShader);
	}

	@Override
	public void process(FilterContext env) {
        if (mLogVerbose) Log.d(TAG, "process() : "+mDualKind);
        
        // Read once, so both port choices in this call come from the same value.
        int mainPosition = mMainPosition;
        
        Frame frame = pullInput(frameName[mainPosition]);
		// The output takes the main frame's format, so the result always has the background's
		// size.
		Frame output = env.getFrameManager().newFrame(frame.getFormat());

		if(mIsUpperDraw && mUpperPosition != null) 
		{
	        float px = mUpperPosition.getLeft();
	        float py = mUpperPosition.getTop();
	        // The rectangle width equals this value because the crop is h×h, so cropWidth × scale
	        // / h is just scale; the height is h × scale / w. Example: a 640×480 capture with
	        // scale 0.3 gives 0.3 by 0.225.
	        float scale = mUpperPosition.getWidth();
	        
	        // The drawn-in image always comes from the port not chosen as main.
	        int overlayPosition = (mainPosition==0)?1:0;
	        
			Frame mCaptureFrame = pullInput(frameName[overlayPosition]);
            int w = mCaptureFrame.getFormat().getWidth();
            int h = mCaptureFrame.getFormat().getHeight();
            // Scratch target sized like the captured frame; it is released at the end of this
            // branch.
            Frame crop = env.getFrameManager().newFrame(ImageFormat.create(w, h, ImageFormat.COLORSPACE_RGBA, FrameFormat.TARGET_GPU));
            synchronized(mChangeKind)
            {
            	switch(mDualKind) {
            	case STAMP:
            	case STICKER:
            	case WINDOW:
            	case INSTANT:
            	case FRAME:
            	    // Without both mask and frame these kinds only copy the background. Otherwise
            	    // the centre crop is drawn into the target rectangle over the copied
            	    // background through the rotated mask and frame.
            	    if (mMaskFrame != null && mFrameFrame != null) {
            	        getCropFrameCenter(mCaptureFrame, crop);
            	        output.setDataFromFrame(frame);
            	        // Relies on getCropFrameCenter() having just set cropWidth and cropHeight.
            	        mProgram.setTargetRect(px, py, (float)cropWidth*scale/h, (float)cropHeight*scale/w);
            	        mProgram.setBlendEnabled(true);
            	        Frame[] inputs = {crop, mRotateMask, mRotateFrame};
            	        mProgram.process(inputs, output);
            	    } else
            	    	output.setDataFromFrame(frame);
            		break;

            	case CIRCLE:
            	case SQUARE:
            	case TULIP:
            	case HEART:
            	case PEN:
            	    // These kinds need only the mask; its alpha cuts the shape out of the crop,
            	    // and blending lets it sit over the copied background.
            	    if (mMaskFrame != null) {
            	        getCropFrameCenter(mCaptureFrame, crop);
            	        output.setDataFromFrame(frame);
            	        mProgram.setTargetRect(px, py, (float)cropWidth*scale/h, (float)cropHeight*scale/w);
            	        mProgram.setBlendEnabled(true);
            	        Frame[] inputs = {crop, mRotateMask};
            	        mProgram.process(inputs, output);
            	    } else
            	    	output.setDataFromFrame(frame);
            		break;
                
                case FISHEYE:
                    if (mMaskFrame != null && mFrameFrame != null) {
                        getCropFrameCenter(mCaptureFrame, crop);
                        // Renders the crop through the fisheye lens back into the pulled capture
                        // frame, which then serves as the upper texture in place of the crop.
                        mFishEyeProgram.process(crop, mCaptureFrame);
                        output.setDataFromFrame(frame);
                        mProgram.setTargetRect(px, py, (float)cropWidth*scale/h, (float)cropHeight*scale/w);
                        mProgram.setBlendEnabled(true);
                        Frame[] inputs = {mCaptureFrame, mRotateMask, mRotateFrame};
                        mProgram.process(inputs, output);
                    } else
                        output.setDataFromFrame(frame);
                    break;

            	case DIVIDE:
            	case USER_DIVIDE:
            		// Divide kinds use the whole main and captured frames with no crop or target
            		// rectangle, so the split covers the full output.
            		Frame[] inputs = {frame, mCaptureFrame};
            		float offset_y = mDivideX;
            		// Clamps the split, for example 0.1 becomes 0.25 and 0.9 becomes 0.75.
            		if (offset_y<0.25f)
            			offset_y = 0.25f;
            		if (offset_y>0.75f)
            			offset_y = 0.75f;
                    mProgram.setHostValue("offset_y", offset_y);

                    mProgram.process(inputs, output);
                    break;
                    
            	case ZIGZAG:
            		// ZIGZAG samples the unrotated mask and frame, so orientation changes do not
            		// affect it.
            		inputs = new Frame[] {frame, mCaptureFrame, mMaskFrame, mFrameFrame};
            		mProgram.process(inputs, output);
                    break;
            		
            	case OVERLAY:
                    // Draws the centre crop into the target rectangle over the copied background;
                    // this case never enables blending here.
                    getCropFrameCenter(mCaptureFrame, crop);
                    output.setDataFromFrame(frame);
                    mProgram.setTargetRect(px, py, (float)cropWidth*scale/h, (float)cropHeight*scale/w);
                    mProgram.process(crop, output);
                	break;

            	}
            }
    		// pushOutput hands the frame downstream, so this filter drops its own references to
    		// output and crop straight after.
    		pushOutput("image", output); 
    		output.release();
    		crop.release();
		} else { 
			output.setDataFromFrame(frame);
    		pushOutput("image", output); 
    		output.release();
		}
	}

	@Override
	public void fieldPortValueUpdated(String name, FilterContext context) {
	    
        // Re-renders the existing mask and frame for the new angle; frameRotate() skips any pair
        // that is not loaded yet.
        if(name.equals("orientation")){
            if (mLogVerbose) Log.d(TAG, "name.equals(orientation) "+name);
            updateOrinetation();
            frameRotate(mMaskFrame, mRotateMask);
            frameRotate(mFrameFrame, mRotateFrame);
	        
        }else if(name.equals("dualRes"))
        	synchronized(mChangeKind)
        	{
	        	// Both bitmaps are read before loadShader() and the rotate targets are refilled,
	        	// all inside the lock that process() also holds, so it never sees a new shader
	        	// with old frames or the reverse.
	        	Bitmap maskBitmap = mDualRes.getMaskBitmap();
	        	Bitmap frameBitmap = mDualRes.getFrameBitmap();
	        	
	        	loadShader(context);
	    		
	            if (mLogVerbose) Log.d(TAG, "name.equals(maskBitmap) "+name);
	    		// The old mask is always dropped. With a null mask bitmap, mMaskFrame stays null,
	    		// so the mask-based kinds fall back to a plain copy, and the frame bitmap is not
	    		// taken over.
	    		if(mMaskFrame != null){ mMaskFrame.release(); mMaskFrame = null; }
	            if(maskBitmap==null){
	                if (mLogVerbose) Log.d(TAG, "mMaskBitmap == null");
	            }else{
	              
	                if(mRotateMask != null){ mRotateMask.release(); mRotateMask = null; }
	                if(mRotateMask==null){
	                    FrameFormat outputFormat = ImageFormat.create(maskBitmap.getWidth(), maskBitmap.getHeight(), 
	                            ImageFormat.COLORSPACE_RGBA, FrameFormat.TARGET_GPU);
	                    mRotateMask = context.getFrameManager().newFrame(outputFormat);
	                    // The rotate target is filled before loadImage() runs, because loadImage()
	                    // may recycle the bitmap. frameRotate() then overwrites this content with
	                    // the rotated mask.
	                    mRotateMask.setBitmap(maskBitmap);
	                }
	                
	                mMaskFrame = loadImage(context, maskBitmap);
	                updateOrinetation();
	                frameRotate(mMaskFrame, mRotateMask);
	            
	                // The frame bitmap is only taken over together with a mask bitmap
	                if (mLogVerbose) Log.d(TAG, "name.equals(frameBitmap) "+name);
	                if(mFrameFrame != null){ mFrameFrame.release(); mFrameFrame = null; }
	                if(frameBitmap==null){
	                    if (mLogVerbose) Log.d(TAG, "mFrameBitmap == null");
	                }else{
	                    if(mRotateFrame != null){ mRotateFrame.release(); mRotateFrame = null; }
	                    if(mRotateFrame==null){
	                        FrameFormat outputFormat = ImageFormat.create(frameBitmap.getWidth(), frameBitmap.getHeight(), 
	                                ImageFormat.COLORSPACE_RGBA, FrameFormat.TARGET_GPU);
	                        mRotateFrame = context.getFrameManager().newFrame(outputFormat);
	                        mRotateFrame.setBitmap(frameBitmap);
	                    }
	                    
	                    // Same order as for the mask: fill the rotate target first, then upload
	                    // and possibly recycle the bitmap, then rotate.
	                    mFrameFrame = loadImage(context, frameBitmap);
	                    updateOrinetation();
	                    frameRotate(mFrameFrame, mRotateFrame);
	                }
	            }
        	}
	}

	@Override
	public void close(FilterContext context) {

        if (mLogVerbose) Log.v(TAG, "Closing");
	   	
	}
	
	@Override
	public void tearDown(FilterContext env) {
	   	
	    // Releases all four mask and frame resources and nulls them, so a later dualRes update
	    // allocates fresh ones.
	    if (mMaskFrame!=null) {
	    	mMaskFrame.release();
	        mMaskFrame = null;
	        if (mLogVerbose) Log.d(TAG, "tearDown mMaskFrame = null");
	    }
	    
	    if (mFrameFrame!=null) {
	    	mFrameFrame.release();
	    	mFrameFrame = null;

	        if (mLogVerbose) Log.d(TAG, "tearDown mFrameFrame = null");
	    }
	    
	    if (mRotateMask != null) {
	    	mRotateMask.release();
	    	mRotateMask = null;
	        if (mLogVerbose) Log.d(TAG, "tearDown mRotateMask = null");
	    }
	    
	    if (mRotateFrame != null) {
	    	mRotateFrame.release();
	    	mRotateFrame = null;
	        if (mLogVerbose) Log.d(TAG, "tearDown mRotateFrame = null");
	    }
	    

	}


	   
    /**
     * Reorders the unit quad's corners so mRotateProgram samples a rotated source. At 90, output
     * p0 takes source (1,0) and p2 takes (0,0), which turns the image a quarter turn.
     */
    private void updateOrinetation(){
        Quad rotatedQuad = new Quad();
        switch (mOrientation) {
            case 0:
                rotatedQuad.p0 = mSourceRegion.p0;
                rotatedQuad.p1 = mSourceRegion.p1;
                rotatedQuad.p2 = mSourceRegion.p2;
                rotatedQuad.p3 = mSourceRegion.p3;
                break;
            case 90:
                rotatedQuad.p0 = mSourceRegion.p1;
                rotatedQuad.p1 = mSourceRegion.p3;
                rotatedQuad.p2 = mSourceRegion.p0;
                rotatedQuad.p3 = mSourceRegion.p2;
               break;
            case 180:
                rotatedQuad.p0 = mSourceRegion.p3;
                rotatedQuad.p1 = mSourceRegion.p2;
                rotatedQuad.p2 = mSourceRegion.p1;
                rotatedQuad.p3 = mSourceRegion.p0;
                break;
            case 270:
                rotatedQuad.p0 = mSourceRegion.p2;
                rotatedQuad.p1 = mSourceRegion.p0;
                rotatedQuad.p2 = mSourceRegion.p3;
                rotatedQuad.p3 = mSourceRegion.p1;
               break;
        }
        mRotateProgram.setSourceRegion(rotatedQuad);
    }
    
    /**
     * Both frames must exist; the output keeps the frame's own size, which was set from the same
     * bitmap.
     */
    void frameRotate(Frame originalFrame, Frame rotateFrame){
        if(originalFrame!=null && rotateFrame!=null)
            mRotateProgram.process(originalFrame, rotateFrame);
    }
    
    /**
     * Uploads the bitmap into a new GPU RGBA frame of its size; the caller owns the returned frame
     * and must release it.
     */
    public Frame loadImage(FilterContext filterContext, Bitmap bitmap) {
        FrameFormat outputFormat = ImageFormat.create(bitmap.getWidth(),
                bitmap.getHeight(), ImageFormat.COLORSPACE_RGBA,
                FrameFormat.TARGET_GPU);
        Frame frame = filterContext.getFrameManager().newFrame(outputFormat);
        frame.setBitmap(bitmap);
        if(mRecycleBitmap) 
        	bitmap.recycle();
        return frame;
    }  	
    
    /**
     * Drops only the unrotated mask, which is enough to make the mask-based kinds copy the
     * background until the next dualRes update.
     */
    public void clearImage() {
        if (mMaskFrame != null) {
        	mMaskFrame.release();
        	mMaskFrame = null;
	        if (mLogVerbose) Log.d(TAG, "clearImage mImageFrame = null");
        }
    }

    /**
     * Size of the most recent crop, written by the crop helpers and read by process() for the
     * target rectangle, so a crop must run before setTargetRect.
     */
    private int cropWidth = 0;
    private int cropHeight = 0;
    /**
     * Trims OffsetX from both ends of the height-normalized axis and OffsetY from both ends of the
     * other. Example: h 480 and OffsetX 40 give cropWidth 400.
     */
    void getCropFrameOffset(Frame input, Frame output, int OffsetX, int OffsetY) {
        int w = input.getFormat().getWidth();
        int h = input.getFormat().getHeight();
        
        int sX = OffsetX;
        int sY = OffsetY;
        cropWidth = h-sX*2;
        cropHeight = w-sY*2;
        getCropFrame(input, output, sX, sY);
    }
     
    /**
     * Takes a square of side h centred along the width. For 640×480, sY is 80 and the source rect
     * is (0, 0.125, 1, 0.75), with x normalized by h and y by w.
     */
    void getCropFrameCenter(Frame input, Frame output) {
        int w = input.getFormat().getWidth();
        int h = input.getFormat().getHeight();
        
        int sX = 0;
        int sY = (w-h)/2;
        cropWidth = h;
        cropHeight = cropWidth;
        getCropFrame(input, output, sX, sY, cropWidth, cropWidth);
    }
    
    /**
     * Sets a centred square source rect, then returns an empty frame without processing. For
     * 640×480, the x start is (160/2)/640 = 0.125 and the width 0.75; the integer halving happens
     * before the float conversion.
     */
    Frame getCropFrame(FilterContext env, int width, int height) {
        FrameFormat cropFormat = ImageFormat.create(width, height, ImageFormat.COLORSPACE_RGBA, FrameFormat.TARGET_GPU);
      mCropProgram.setSourceRect((float)((width-height)/2)/width, (float)0/height, (float)height/width, (float)height/height);
        return env.getFrameManager().newFrame(cropFormat);
    }
    
    /**
     * Normalizes x values by the input's height and y values by its width, matching how
     * getCropFrameCenter() computes its offsets.
     */
    void getCropFrame(Frame input, Frame output, int sX, int sY, int cW, int cH) {
        int w = input.getFormat().getWidth();
        int h = input.getFormat().getHeight();

      mCropProgram.setSourceRect((float)sX/h, (float)sY/w, (float)cW/h, (float)cH/w);
      mCropProgram.process(input, output);
    }

    void getCropFrame(Frame input, Frame output, int sX, int sY) {
        int w = input.getFormat().getWidth();
        int h = input.getFormat().getHeight();
        // Caps each offset at half the span, so the rectangle size never drops below zero. For
        // example, sX 300 on h 480 becomes 240, giving width 0.
        if (sX>h/2) sX = h/2;
        if (sY>w/2) sY = w/2;

        mCropProgram.setSourceRect((float)sX/h, (float)sY/w, (float)(h-sX*2)/h, (float)(w-sY*2)/w);
        mCropProgram.process(input, output);
    }
}
