/*
 * Stand-in for the face-effect filter of the phone's filter packs (GoofyRenderFilter, which this
 * framework does not ship), done with the platform face detector and a warping shader.
 */
package android.filterpacks.facedetect;

import android.filterfw.core.Filter;
import android.filterfw.core.FilterContext;
import android.filterfw.core.Frame;
import android.filterfw.core.FrameFormat;
import android.filterfw.core.GenerateFieldPort;
import android.filterfw.core.ShaderProgram;
import android.filterfw.format.ImageFormat;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.almero.app.vegacamera.util.CameraLog;

/**
 * The face effects of the effects mode, drawn on the recorded and previewed video: eyes, mouth or
 * nose of the largest face swell or shrink, or the face is squeezed. The face is looked for every
 * few frames with the platform face detector on a small copy of the frame; in between, the last
 * place found is warped, which is steady enough at video rates.
 *
 * currentEffect: 0 squeeze, 1 big eyes, 2 big mouth, 3 small mouth, 4 big nose, 5 small eyes (the
 * order of CameraSettings.ReadEffectParameter). distortionAmount: 0..1.
 */
public class GoofyRenderFilter extends Filter {
	private static final String TAG = "GoofyRenderFilter";

	private static final int DETECT_EVERY = 8;
	private static final int DETECT_WIDTH = 320;

	@GenerateFieldPort(name = "currentEffect", hasDefault = true)
	private int iCurrentEffect = 0;

	@GenerateFieldPort(name = "distortionAmount", hasDefault = true)
	private float fDistortionAmount = 0.5f;

	/** Clockwise turn that makes the faces in the frame upright, for the detector. */
	@GenerateFieldPort(name = "orientation", hasDefault = true)
	private int iOrientation = 0;

	/**
	 * Two round warps, in texture units with x scaled by the aspect so they stay round. A warp
	 * with positive strength magnifies, negative shrinks; "axis" (1,0) limits it to x (squeeze).
	 */
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform sampler2D tex_sampler_0;\n" +
			"uniform float aspect;\n" +
			"uniform vec2 center0;\n" +
			"uniform vec2 center1;\n" +
			"uniform float radius;\n" +
			"uniform float strength;\n" +
			"uniform vec2 axis;\n" +
			"varying vec2 v_texcoord;\n" +
			"vec2 warp(vec2 p, vec2 c) {\n" +
			"  vec2 d = (p - c) * vec2(aspect, 1.0);\n" +
			"  float r = length(d) / radius;\n" +
			"  if (r >= 1.0) return p;\n" +
			"  float s = 1.0 - strength * (1.0 - r * r);\n" +
			"  vec2 k = mix(vec2(1.0), vec2(s), axis);\n" +
			"  return c + (d * k) / vec2(aspect, 1.0);\n" +
			"}\n" +
			"void main() {\n" +
			"  vec2 p = warp(warp(v_texcoord, center0), center1);\n" +
			"  gl_FragColor = texture2D(tex_sampler_0, p);\n" +
			"}\n";

	private ShaderProgram mProgram;
	private FaceDetector mDetector;
	private int iDetectWidth = 0;
	private int iDetectHeight = 0;
	private int iFrameCount = 0;
	/** Last face found, in texture units: eye midpoint and eye distance (as a share of the height). */
	private boolean bHasFace = false;
	private float fFaceX;
	private float fFaceY;
	private float fEyes;
	/** Which way is down the face, in frame axes (one of them is 0). */
	private int iDownX = 0;
	private int iDownY = 1;

	public GoofyRenderFilter(String name) {
		super(name);
	}

	@Override
	public void setupPorts() {
		addMaskedInputPort("image", ImageFormat.create(ImageFormat.COLORSPACE_RGBA, FrameFormat.TARGET_GPU));
		addOutputBasedOnInput("outputimage", "image");
	}

	@Override
	public FrameFormat getOutputFormat(String portName, FrameFormat inputFormat) {
		return inputFormat;
	}

	@Override
	public void prepare(FilterContext context) {
		mProgram = new ShaderProgram(context, FRAGMENT_SHADER);
	}

	@Override
	public void process(FilterContext context) {
		Frame input = pullInput("image");
		FrameFormat format = input.getFormat();
		Frame output = context.getFrameManager().newFrame(format);

		if (iFrameCount++ % DETECT_EVERY == 0) {
			_FindFace(input.getBitmap());
		}

		float aspect = (float) format.getWidth() / Math.max(format.getHeight(), 1);
		mProgram.setHostValue("aspect", aspect);
		_SetWarps(aspect);
		mProgram.process(input, output);
		pushOutput("outputimage", output);
		output.release();
	}

	/** Places the two warps on the face for the chosen effect; with no face they do nothing. */
	private void _SetWarps(float aspect) {
		float[] c0 = { -1, -1 };
		float[] c1 = { -1, -1 };
		float radius = 0.001f;
		float strength = 0;
		float[] axis = { 1, 1 };
		if (bHasFace) {
			float amount = Math.max(0, Math.min(1, fDistortionAmount)) * 0.6f;
			switch (iCurrentEffect) {
				case 0:
					c0 = _At(0.5f, 0, aspect);
					radius = fEyes * 1.6f;
					strength = -amount;
					axis = new float[] { Math.abs(iDownY), Math.abs(iDownX) };
					break;
				case 1:
				case 5:
					c0 = _At(0, -0.5f, aspect);
					c1 = _At(0, 0.5f, aspect);
					radius = fEyes * 0.45f;
					strength = iCurrentEffect == 1 ? amount : -amount;
					break;
				case 2:
				case 3:
					c0 = _At(1.1f, 0, aspect);
					radius = fEyes * 0.7f;
					strength = iCurrentEffect == 2 ? amount : -amount;
					break;
				case 4:
					c0 = _At(0.55f, 0, aspect);
					radius = fEyes * 0.5f;
					strength = amount;
					break;
				default:
					break;
			}
		}
		mProgram.setHostValue("center0", c0);
		mProgram.setHostValue("center1", c1);
		mProgram.setHostValue("radius", radius);
		mProgram.setHostValue("strength", strength);
		mProgram.setHostValue("axis", axis);
	}

	/**
	 * A point of the face, in texture units: kDown eye distances down the face and kAcross along
	 * the eye line from the eye midpoint. The eye line is the down direction turned a quarter.
	 */
	private float[] _At(float kDown, float kAcross, float aspect) {
		int acrossX = iDownY;
		int acrossY = -iDownX;
		return new float[] {
			fFaceX + (iDownX * kDown + acrossX * kAcross) * fEyes / aspect,
			fFaceY + (iDownY * kDown + acrossY * kAcross) * fEyes
		};
	}

	/**
	 * Runs the detector on an upright, shrunk RGB_565 copy (the detector's only format) and maps
	 * the largest face back to texture units of the unturned frame.
	 */
	private void _FindFace(Bitmap frame) {
		Matrix m = new Matrix();
		float scale = (float) DETECT_WIDTH / Math.max(frame.getWidth(), frame.getHeight());
		m.postScale(scale, scale);
		m.postRotate(iOrientation);
		Bitmap turned = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), m, true);
		// The detector wants an even width.
		Bitmap small = Bitmap.createBitmap(turned.getWidth() & ~1, turned.getHeight(), Bitmap.Config.RGB_565);
		new android.graphics.Canvas(small).drawBitmap(turned, 0, 0, null);
		turned.recycle();
		frame.recycle();

		if (mDetector == null || iDetectWidth != small.getWidth() || iDetectHeight != small.getHeight()) {
			iDetectWidth = small.getWidth();
			iDetectHeight = small.getHeight();
			mDetector = new FaceDetector(iDetectWidth, iDetectHeight, 4);
		}
		FaceDetector.Face[] faces = new FaceDetector.Face[4];
		int count = mDetector.findFaces(small, faces);
		small.recycle();

		FaceDetector.Face best = null;
		for (int i = 0; i < count; i++) {
			if (best == null || faces[i].eyesDistance() > best.eyesDistance()) {
				best = faces[i];
			}
		}
		bHasFace = best != null;
		if (!bHasFace) {
			return;
		}

		// Undo the turn: map the point in the upright copy back to the frame, in 0..1 units;
		// eye distances are kept in frame heights, the unit the shader measures in.
		PointF mid = new PointF();
		best.getMidPoint(mid);
		float u = mid.x / iDetectWidth;
		float v = mid.y / iDetectHeight;
		float eyes = best.eyesDistance();
		switch ((iOrientation % 360 + 360) % 360) {
			case 90:
				fFaceX = v; fFaceY = 1 - u; fEyes = eyes / iDetectWidth; iDownX = 1; iDownY = 0;
				break;
			case 180:
				fFaceX = 1 - u; fFaceY = 1 - v; fEyes = eyes / iDetectHeight; iDownX = 0; iDownY = -1;
				break;
			case 270:
				fFaceX = 1 - v; fFaceY = u; fEyes = eyes / iDetectWidth; iDownX = -1; iDownY = 0;
				break;
			default:
				fFaceX = u; fFaceY = v; fEyes = eyes / iDetectHeight; iDownX = 0; iDownY = 1;
				break;
		}
		CameraLog.v(TAG, "face at " + fFaceX + "," + fFaceY + " eyes " + fEyes);
	}
}
