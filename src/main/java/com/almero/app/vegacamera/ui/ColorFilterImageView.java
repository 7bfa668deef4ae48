package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its pressed and disabled states by tinting its image, so icons need no
 * separate drawables for those states.
 */
public class ColorFilterImageView extends ImageView {
	private static final int COLOR_PRESSED = Color.argb(0x66, 0, 0, 0);
	private static final int COLOR_DISABLED = Color.argb(0x99, 0, 0, 0);

	public ColorFilterImageView(Context context) {
		super(context);
	}

	public ColorFilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// SRC_ATOP darkens only the opaque pixels of the image, leaving its transparent parts.
		if (isPressed()) {
			setColorFilter(COLOR_PRESSED, PorterDuff.Mode.SRC_ATOP);
		} else if (!isEnabled()) {
			setColorFilter(COLOR_DISABLED, PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
	}
}
