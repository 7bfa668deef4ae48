/*
 * Runs three capture filters on a flat-coloured bitmap and checks one output pixel of each against
 * what the filter should do to that colour.
 */
package com.almero.app.vegacamera.multieffect;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The multi-effect capture filters, as MultiEffectRenderer applies them to a shot, through the
 * nativeJava library.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureFilterTest {

	/**
	 * Every pixel of the 2x2 shot is rgb(200, 100, 50), so pixel (1, 1) stands for the whole
	 * output; the options carry the shot's size to applyFilter.
	 */
	private static int _Apply(int filter) {
		Bitmap shot = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.rgb(200, 100, 50));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 2;
		options.outHeight = 2;
		return new JNICamRS(null).applyFilter(shot, options, filter).getPixel(1, 1);
	}

	@Test
	public void filtersChangeThePixelsAsTheirNamesSay() {
		// Negative inverts each channel: 255-200=55, 255-100=155, 255-50=205.
		assertEquals(Color.rgb(55, 155, 205), _Apply(PreviewFilterData.FILTER_NEGATIVE));
		int gray = _Apply(PreviewFilterData.FILTER_BLACKANDWHITE2);
		assertEquals(Color.red(gray), Color.green(gray));
		assertEquals(Color.green(gray), Color.blue(gray));
		int sepia = _Apply(PreviewFilterData.FILTER_SEPIA2);
		// Sepia keeps the input's order of channels, red above green above blue.
		assertEquals(true, Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
	}
}
