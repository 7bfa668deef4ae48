package android.filterpacks.videosink;

import android.filterfw.core.Filter;
import android.filterfw.core.FilterContext;
import android.filterfw.core.Frame;
import android.filterfw.core.FrameFormat;
import android.filterfw.core.GenerateFieldPort;
import android.filterfw.format.ImageFormat;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.almero.app.vegacamera.util.CameraLog;

import java.io.ByteArrayOutputStream;

/**
 * Takes a still from the effect graph: the picture is the rendered frame, effect included, which
 * the camera itself never sees. Setting "onCapture" to true arms it; the next frame is turned
 * upright, mirrored if asked, and handed to the listener as a JPEG, and the filter disarms.
 */
public class ImpleFaceEffectCapture extends Filter {
	private static final String TAG = "ImpleFaceEffectCapture";
	private static final int JPEG_QUALITY = 95;

	/** Called on the graph thread with the JPEG and its size after rotation. */
	public interface OnFaceEffectCaptureDoneListener {
		void OnFaceEffectCaptureDone(byte[] data, int width, int height);
	}

	@GenerateFieldPort(name = "onCapture", hasDefault = true)
	private boolean bOnCapture = false;

	/** The UI's orientation compensation; the frame is turned clockwise by it. */
	@GenerateFieldPort(name = "orientation", hasDefault = true)
	private int iOrientation = 0;

	/** Front camera with mirroring on: the still matches the mirrored preview. */
	@GenerateFieldPort(name = "pictureFlip", hasDefault = true)
	private boolean bPictureFlip = false;

	@GenerateFieldPort(name = "FaceCaptureDoneListener", hasDefault = true)
	private OnFaceEffectCaptureDoneListener mListener = null;

	public ImpleFaceEffectCapture(String name) {
		super(name);
	}

	@Override
	public void setupPorts() {
		addMaskedInputPort("image", ImageFormat.create(ImageFormat.COLORSPACE_RGBA, FrameFormat.TARGET_UNSPECIFIED));
	}

	@Override
	public void process(FilterContext context) {
		Frame input = pullInput("image");
		if (!bOnCapture) {
			return;
		}
		bOnCapture = false;

		Bitmap bitmap = input.getBitmap();
		Matrix m = new Matrix();
		if (bPictureFlip) {
			m.postScale(-1, 1);
		}
		m.postRotate(iOrientation);
		Bitmap still = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		if (still != bitmap) {
			bitmap.recycle();
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		still.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		int width = still.getWidth();
		int height = still.getHeight();
		still.recycle();
		CameraLog.v(TAG, "captured " + width + "x" + height + " orientation " + iOrientation + " flip " + bPictureFlip);

		if (mListener != null) {
			mListener.OnFaceEffectCaptureDone(out.toByteArray(), width, height);
		}
	}
}
