package com.almero.app.vegacamera.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.util.CameraLog;

import java.io.ByteArrayOutputStream;

/**
 * Renders a picture effect onto a shot that the capture has written to a file, and hands the
 * result back as JPEG at the quality the shot was taken with. The result carries no Exif; the
 * caller keeps the orientation of the original.
 */
public class FilterRenderer {
	private static final String TAG = "FilterRenderer";

	public static class Effects {
		/** Black and white with darkened corners, the look of an old documentary film. */
		public static final int EFFECT_DOCUMENTARY = 0;
	}

	private final AppData mAppData;
	private final String sPath;
	private final int iEffect;

	public FilterRenderer(ActivityBase activity, AppData appData, String path, int effect) {
		mAppData = appData;
		sPath = path;
		iEffect = effect;
	}

	public byte[] getEffectApplied() {
		Bitmap src = BitmapFactory.decodeFile(sPath);
		Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dst);

		switch (iEffect) {
		case Effects.EFFECT_DOCUMENTARY:
			_DrawDocumentary(canvas, src);
			break;
		default:
			canvas.drawBitmap(src, 0, 0, null);
			break;
		}
		src.recycle();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		dst.compress(Bitmap.CompressFormat.JPEG, mAppData.GetParam().getJpegQuality(), out);
		dst.recycle();
		CameraLog.d(TAG, "[FilterRenderer] effect " + iEffect + " applied, " + out.size() + " bytes");
		return out.toByteArray();
	}

	private void _DrawDocumentary(Canvas canvas, Bitmap src) {
		ColorMatrix gray = new ColorMatrix();
		gray.setSaturation(0);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(new ColorMatrixColorFilter(gray));
		canvas.drawBitmap(src, 0, 0, paint);

		// The vignette is clear over the inner half of the radius and darkens toward the corners.
		float cx = canvas.getWidth() / 2f;
		float cy = canvas.getHeight() / 2f;
		Paint vignette = new Paint();
		vignette.setShader(new RadialGradient(cx, cy, (float) Math.hypot(cx, cy),
				new int[] { Color.TRANSPARENT, Color.TRANSPARENT, Color.argb(0xB0, 0, 0, 0) },
				new float[] { 0f, 0.5f, 1f }, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), vignette);
	}
}
