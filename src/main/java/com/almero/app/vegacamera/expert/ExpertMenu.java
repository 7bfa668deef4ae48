package com.almero.app.vegacamera.expert;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.util.CameraLog;

/**
 * One dial of the expert screen, bound to one setting. It shows the setting's current entry
 * turned upright to the device orientation; each tap steps to the next value, wrapping after the
 * last, stores it and reports it, so the camera applies it at once.
 */
public class ExpertMenu extends View {
	private static final String TAG = "ExpertMenu";

	public interface Listener {
		public void OnChangeSelectedItem(ListPreference preference, String key);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListPreference mPreference;
	private Listener mListener;
	private int iOrientation = 0;

	public ExpertMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		setClickable(true);
	}

	public void init(AppData appData, String key) {
		mPreference = appData.GetPreferenceGroup().FindPreference(key);
		invalidate();
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void OnOrientationChanged(int orientation) {
		iOrientation = orientation;
		invalidate();
	}

	/**
	 * Unbinds the setting; the view shows nothing until init binds one again.
	 */
	public void release() {
		mPreference = null;
		mListener = null;
		invalidate();
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (mPreference == null) return handled;

		CharSequence[] values = mPreference.GetEntryValues();
		if (values.length == 0) return handled;
		// An unknown current value gives -1, so the first entry is chosen.
		int next = (mPreference.FindIndexOfValue(mPreference.GetValue()) + 1) % values.length;
		mPreference.SetValueIndex(next);
		CameraLog.d(TAG, "[ExpertMenu] " + mPreference.GetKey() + " = " + mPreference.GetValue());
		invalidate();
		if (mListener != null) mListener.OnChangeSelectedItem(mPreference, mPreference.GetValue());
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mPreference == null || mPreference.FindIndexOfValue(mPreference.GetValue()) < 0) return;

		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.save();
		canvas.rotate(-iOrientation, cx, cy);
		// The baseline sits half the text height below the centre, so the text is centred.
		canvas.drawText(mPreference.GetEntry(), cx, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		canvas.restore();
	}
}
