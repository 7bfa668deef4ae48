/*
 * A vertical slider that builds its own children: a bar View, plus RotateImageViews for an end
 * icon at the top, a thumb and an end icon at the bottom. Initialize must run first, since layout,
 * activation and touch handling skip or depend on those children. onSizeChanged derives the icon
 * heights and the slider travel; onLayout places the bar and icons and puts the thumb at a
 * recorded touch position or at one scaled from iFaceIndex. Touches become a position above the
 * bar bottom, then a fraction of the travel, then an index in 0..iFaceMax. ChangeFaceIndex writes
 * that index to AppData and to the listener.
 */
package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class FaceDistortControl extends RelativeLayout implements Rotatable{
	private static final String TAG = "FaceDistortControl";
	/**
	 * Top of the index range; a full slide maps to this value.
	 */
	protected int iFaceMax = 10;
	/**
	 * Used by onLayout to place the thumb whenever no touch position is recorded.
	 */
	protected int iFaceIndex = 2;
	/**
	 * Gap between each end icon and the bar, read from a dimension resource when the view is
	 * constructed.
	 */
	private final int ICON_SPACING = (int)getContext().getResources().getDimension(R.dimen.zoom_control_bar_spacing);
	private AppData mAppdata = null;
	/**
	 * Last touch position in pixels above the bar bottom; -1 means onLayout derives the thumb
	 * position from iFaceIndex.
	 */
	private int iSliderPosition = -1;
	/**
	 * Thumb travel: the height less one icon plus spacing at each end.
	 */
	private int iSliderLength = 0;
	// slider height
	private int iSliderHeight = 0;
	// whole image(layout) width and height
	private int iWidth = 0;
	private int iHeight = 0;
	
	// icon height
	private int iIconHeight = 0;
	// icon's total height
	private int iTotalIconHeight = 0;

	private View mBar = null;

	private ImageView mFaceSlider = null;
	private ImageView ivFaceIn = null;
	private ImageView ivFaceOut = null;
	private OnFaceChangedListener mListener = null;
	
	public interface OnFaceChangedListener {
		void onFaceValueChanged(int value);
		void onFaceStateChanged(int stage);
	}

	public FaceDistortControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * A second call removes all views before rebuilding, so children are not duplicated; they are
	 * added as bar, top icon, thumb, bottom icon.
	 */
	public void Initialize(Context context, AppData data) {
		if (mBar != null) {
			removeAllViews();
			mBar = null;
		}

		if (mBar == null) {
			mBar = new View(context);
		}

		if (mBar != null) {
			mBar.setBackgroundResource(R.drawable.camera_zoom_bar_port);
		}
		mAppdata = data;
		addView(mBar);
		ivFaceIn = AddImageView(context,
				R.drawable.camera_icon_zoomin);
		mFaceSlider = AddImageView(context,R.drawable.seekbar_thumb);
		ivFaceOut = AddImageView(context,
				R.drawable.camera_icon_zoomout);
	}
	
	/**
	 * After this, onLayout places nothing and setActivated skips the children until Initialize
	 * runs again.
	 */
	public void Release() {
		CameraLog.d(TAG, "[FaceDistortControl] Release()");
		Util.UnBindDrawables(this);
		mBar=null;
		ivFaceIn=null;
		ivFaceOut=null;
		mFaceSlider=null;
		mListener = null;
	}

	public void SetBarBackground(int id) {
		if (mBar != null) {
			mBar.setBackgroundResource(id);
		}
	}
	public void SetFaceMax(int FaceMax) {
		iFaceMax = FaceMax;
		requestLayout();
	}
	/**
	 * iSliderPosition is not cleared, so a recorded touch position still decides where the thumb
	 * is drawn.
	 */
	public void StartFaceControl(int face) {
		if (mFaceSlider != null) {
			mFaceSlider.setPressed(true);
		}
		
		iFaceIndex = face;
		requestLayout();
	}

	public void SetFaceIndex(int face) {
		CameraLog.d(TAG, "[FaceDistortControl] SetFaceIndex()"+face);
		// An out-of-range value is only logged and is still stored below.
		if (face < 0 || face > iFaceMax) {
			CameraLog.w(TAG, "[FaceDistortControl] is not setparameter faceamount "
					+ ":: invalid face value = " + face);
		}
		iFaceIndex = face;
		invalidate();
		
		// Clearing the touch position makes onLayout place the thumb from the new index.
		iSliderPosition = -1;
		requestLayout();
	}
	
	protected ImageView AddImageView(Context context, int iconResourceId) {
		ImageView image = new RotateImageView(context);
		image.setImageResource(iconResourceId);
		image.setContentDescription(null);
		addView(image);
		return image;
	}

	public void CloseFaceControl() {
		if (mFaceSlider != null) {
			mFaceSlider.setPressed(false);
			mFaceSlider.setSelected(false);
		}	
	}

	public void SetOnFaceChangeListener(OnFaceChangedListener listener) {
		mListener = listener;
	}

	protected void PerformFaceIndex(double percentage) {
		// Truncates, e.g. iFaceMax 10 and 0.37 give 3; touch input gives fractions in 0..1, so the
		// result stays within range.
		int indexval=(int)(iFaceMax * percentage);
		if(iFaceMax >= indexval)
			ChangeFaceIndex(indexval);
	}

	/**
	 * Clamps to 0..iFaceMax, saves to AppData, notifies the listener and records the index, but
	 * only when a listener is set; the result is always true.
	 */
	public boolean ChangeFaceIndex(int index) {
		if (mListener != null) {
			if (index > iFaceMax) {
				index = iFaceMax;
			}

			if (index < 0) {
				index = 0;
			}

			mAppdata.setFaceEffectsIndex(index);
			mListener.onFaceValueChanged(index);
            iFaceIndex = index;
		}

		return true;
	}
	
	private int _GetSliderPosition(int x, int y) {
		// The bar bottom sits at iHeight - iTotalIconHeight, so with iHeight 400, iTotalIconHeight
		// 50 and y 300 the position is 50; x is ignored.
		int pos = iHeight - iTotalIconHeight - y;

		if (pos < 0) {
			pos = 0;
		}
		if (pos > iSliderLength) {
			pos = iSliderLength;
		}
        
		return pos;
	}

	@Override
	public void setActivated(boolean activated) {
		super.setActivated(activated);
		if (ivFaceIn != null) {
			ivFaceIn.setActivated(activated);
		}
		if (ivFaceOut != null) {
			ivFaceOut.setActivated(activated);
		}
		if (mBar != null) {
			mBar.setActivated(activated);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean eventHandled;
		// Touches are refused until onSizeChanged has produced a size, since the move path divides
		// by iSliderLength.
		if (!isEnabled() || iWidth == 0 || iHeight == 0) {
			eventHandled = false;
		} else {
			int action = event.getAction();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// No break: a press falls through to the move handling, so the first touch also
				// moves the thumb.
				setActivated(true);

			case MotionEvent.ACTION_MOVE:
				if (mFaceSlider != null) {
					mFaceSlider.setPressed(true);
					mFaceSlider.setSelected(true);
				}

				int pos = 0;
				pos = _GetSliderPosition((int) event.getX(),
						(int) event.getY());

				// Only a changed position updates the index; keeping it in iSliderPosition makes
				// onLayout draw the thumb at the finger.
				if (iSliderPosition != pos) {
					PerformFaceIndex(1.0 * pos / iSliderLength);
					iSliderPosition = pos;
				}

				requestLayout();
				CameraLog.d(TAG, "dispatchTouchEvent() ACTION_MOVE " + iSliderPosition);
				eventHandled = true;
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
				// Releasing ends the pressed look but keeps the last chosen index.
				setActivated(false);
				CloseFaceControl();
				eventHandled = true;
				break;

			default:
				// Any other action is still consumed.
				eventHandled = true;
				break;
			}
		}
		return eventHandled;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		CameraLog.d(TAG, "[FaceDistortControl] onSizeChanged()");
		if (ivFaceIn != null) {
			iWidth = w;
			iHeight = h;
			// The top icon's measured height is used for both ends, e.g. h 400, icon 40 and
			// spacing 10 give a slider length of 400 - 100 = 300.
			iIconHeight = ivFaceIn.getMeasuredHeight();
			iTotalIconHeight = iIconHeight + ICON_SPACING;
			iSliderLength = iHeight - (iTotalIconHeight * 2);

			CameraLog.w(TAG, "[FaceDistortControl] onSizeChanged() = iWidth("
					+ iHeight + ")");
			CameraLog.w(TAG, "[FaceDistortControl] iIconWidth(" + iIconHeight
					+ "), iTotalIconWidth(" + iTotalIconHeight + ")");
			CameraLog.w(TAG, "[FaceDistortControl] iSliderLength(" + iSliderLength
					+ ")");
		}
	}

	public void setOrientation(int orientation){
		final int count = getChildCount();
		for (int i = 0 ; i < count ; i++) {
			View v = getChildAt(i);
			// Only the RotateImageView children turn; the bar does not.
			if(v instanceof RotateImageView)
				((RotateImageView) v).setOrientation(orientation);
           }
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (mBar != null && mFaceSlider != null && ivFaceIn != null
				&& ivFaceOut != null) {
			int pos = 0;
			int width = right - left;
			int iPos=0;
			int startPosW = 0;

			// The bar spans from below the top icon and spacing to above the bottom icon and
			// spacing.
			mBar.layout(startPosW, iTotalIconHeight, width, iHeight
					- iTotalIconHeight);
            
			if (iSliderPosition != -1) {
				pos = iSliderPosition;
			} else {
				// For example, length 300, index 2 and max 10 give 60 px above the bar bottom.
				pos = (int) ((double)iSliderLength * iFaceIndex / iFaceMax );
			}
			
			CameraLog.d(TAG, "onLayout()"+iSliderPosition);	
			ivFaceIn.layout(startPosW, iPos, width, iIconHeight + iPos);
			iPos+=iIconHeight;
			
			ivFaceOut.layout(startPosW, iHeight - iIconHeight, width, iHeight);
			iPos=mBar.getBottom() - pos;

			iSliderHeight = mFaceSlider.getMeasuredHeight();

			// The thumb is centred vertically on the computed point.
			mFaceSlider.layout(startPosW, iPos - iSliderHeight/2, width, iSliderHeight/2+iPos);
		}
	}
    
}
