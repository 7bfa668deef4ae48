/*
 * Draws and runs a vertical slider with a zoom-in icon at the top, a zoom-out icon at the bottom
 * and a thumb on a bar between them. Touches are turned into an offset measured up from the bottom
 * of the bar, then into a fraction of the slider length and then into an index, which is clamped
 * and reported to the listener. Layout places the thumb from the last touch offset, or from
 * iProgressIndex/iProgressMax when that offset is -1. Initialize must run before layout or touch,
 * and onSizeChanged derives the geometry from the zoom-in icon's measured height.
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

/**
 * VerticalZoomControlBar class
 * 
 *
 */
public class VerticalZoomControlBar extends RelativeLayout implements Rotatable {
	/** TAG */
    private static final String TAG = "VerticalZoomControlBar";
	
	/** Interface : VerticalZoomControlListener */
	public interface VerticalZoomControlListener {
		/**
		 * Called from ChangeProgressIndex with the index already clamped to 0..iProgressMax.
		 */
		void onVerticalZoomControlListenerChanged(int progressIndex);		
	}
	
	/** value of Progress Max */
	protected int iProgressMax  = 0;
	/** value of Progress Index */
	protected int iProgressIndex = 0;
	/** value of icon space */
	private final int ICON_SPACING = (int) getContext().getResources().getDimension(R.dimen.zoom_control_bar_spacing);
	/** position of Slider */
	private int iSliderPosition = -1;
	/** length of Slider */
	private int iSliderLength = 0;
	/** height of slider */
	private int iSliderHeight = 0;
	/** width of Zoom Control Bar */
	private int iWidth = 0;
	/** height of Zoom Control Bar */
	private int iHeight = 0;
	/** height of Icon */
	private int iIconHeight = 0;
	/** height of Icon plus icon spacing */
	private int iTotalIconHeight = 0;
	
	/** Zoom Control Bar*/
	private View mBar  = null; 
	/** Zoom Slider */
	protected ImageView mProgressSlider = null;
	/** Zoom-In bitmap */
	protected ImageView ivControlIn = null;
	/** Zoom-Out bitmap */
	protected ImageView ivControlOut = null;
	
	/** Listener on progress change */
	protected VerticalZoomControlListener mListener;
	
	/**
	 * VerticalZoomControlBar's Constructor
	 * @param context Class Context
	 * @param attrs attribute Set
	 */
	public VerticalZoomControlBar(Context context, AttributeSet attrs) {
		// No children are created here, so nothing is drawn and layout skips placement until
		// Initialize runs.
		super(context, attrs);
	}
	public void SetVerticalZoomControlListener(VerticalZoomControlListener listener)
	{
		mListener = listener;
	}
	/**
	 * Initialize ZoomControlBar Component
	 * @param context application context
	 */
	public void Initialize(Context context, AppData appData) {
		///addView Icon or bar
		if (mBar != null) {
			// Clearing the children first keeps a repeated Initialize from stacking duplicate bars
			// and icons.
			removeAllViews();
			mBar = null;
		}
		
		if (mBar == null) {
			mBar = new View(context);
		}
		
		if (mBar != null) {
			mBar.setBackgroundResource(R.drawable.camera_zoom_bar_port);
		}
		
		// The bar is a plain View, so setOrientation leaves it unrotated while the three
		// RotateImageView icons added next are rotated.
		addView(mBar);		
		ivControlIn  = AddImageView(context, R.drawable.camera_icon_zoomin);
		mProgressSlider = AddImageView(context, R.drawable.seekbar_thumb);
		ivControlOut = AddImageView(context, R.drawable.camera_icon_zoomout);		
	}
	
	/**
	 * Release Zoom Control Bar 
	 */
	public void Release() {
    }	
	public void SetBarBackground(int id)
	{
		if(mBar != null)
		{
			mBar.setBackgroundResource(id);
		}
	}
	public void SetProgressMax(int progressIndex)
	{
		iProgressMax  = progressIndex;
		// Asks for a new layout so the thumb is re-placed against the new maximum.
		requestLayout();
	}
	public void StartControl(int progressIndex) {
		if (mProgressSlider != null) {
			mProgressSlider.setPressed(true);
		}
		// Only stores the index and does not notify the listener; a cached touch offset still
		// takes precedence in onLayout.
		iProgressIndex = progressIndex;
		requestLayout();
	}
	public void SetProgressIndex(int progressIndex)
	{
		CameraLog.d(TAG, "[BeautyProgressControl] SetProgressIndex()" + progressIndex);
        // An out-of-range value is only logged and is still stored below.
        if(progressIndex < 0 || progressIndex > iProgressMax)
        {

	        CameraLog.w(TAG, "[BeautyProgressControl] is not setparameter faceamount :: invalid face value = " + progressIndex);
        }		
        iProgressIndex = progressIndex;
		// Setting -1 makes onLayout place the thumb from the index rather than from the last touch
		// offset.
		iSliderPosition = -1;
		invalidate();
		requestLayout();
	}
	public void SetBeautyProgressIndexAfterRecord(int progressIndex)
	{
		// Routed through ChangeProgressIndex so the value is clamped and the listener is notified.
		ChangeProgressIndex(progressIndex);
		iSliderPosition = -1;
		requestLayout();
	}
	protected ImageView AddImageView(Context context, int iconResourceId)
	{
    	ImageView image = new RotateImageView(context);    	
    	image.setImageResource(iconResourceId);
    	image.setContentDescription(null);
    	addView(image);
        return image;
    }
	
	/**
	 * Close ZoomControl Slider Rectangle
	 */
	public void CloseBeautyControl() {
		if (mProgressSlider != null) {
			mProgressSlider.setPressed(false);
			mProgressSlider.setSelected(false);
		}		
	}
	protected void PerformProgressIndex(double fProgressIndex)
    {
		// The fraction is truncated, so with max 10 and fraction 0.37 the index is 3.
		int iProgressIndex = (int) ( iProgressMax  * fProgressIndex );
    	if(iProgressMax >= iProgressIndex)
    	{
    		ChangeProgressIndex(iProgressIndex);
    	}
    }
    /**
     * Change ProgressIndex Value
     * @param index ProgressIndex Value
     * @return always true
     */
    public boolean ChangeProgressIndex(final int index) {
    	// Clamping, the callback and storing the index all happen only when a listener is set;
    	// otherwise the stored index is left unchanged.
    	int iProgressIndex = index;
         if (mListener != null) {
             // For example, with a max of 10 a request for 15 is reported and stored as 10.
             if (iProgressIndex > iProgressMax) {
            	 iProgressIndex = iProgressMax;
             }
             if (iProgressIndex < 0) {
            	 iProgressIndex = 0;
             }
             mListener.onVerticalZoomControlListenerChanged(iProgressIndex);
             this.iProgressIndex = iProgressIndex;
         }	
         return true;
     }
    
	/**
	 * Return Position of Slider
	 * @param x X Point
	 * @param y Y Point
	 * @return Position of Slider
	 */
	private int _GetSliderPosition(int x, int y) {
		// y grows downward, so this counts up from the bar's bottom. With height 300 and total
		// icon height 40, y=100 gives 160, y=280 gives 0 and y=10 gives 220 (the slider length).
		int position = iHeight - iTotalIconHeight - y; // ZoomIn + Slider Length = TotalLength, cause width = TotalLength
		if (position < 0) {
			position = 0;
		}
		if (position > iSliderLength) {
			position = iSliderLength;
		}
		return position;
	}
	
	/**
	 * Set Active Value of ZoomControlBar's each Components
	 */
	@Override
	public void setActivated(boolean activated) {
		super.setActivated(activated);
		if (ivControlIn != null) {
			ivControlIn.setActivated(activated);
		}
		if (ivControlOut != null) {
			ivControlOut.setActivated(activated);
		}
		if (mBar != null) {
			mBar.setActivated(activated);
		}  
	}

	/*
	 * Override dispatchTouchEvent
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean bOk = true;


		// Before onSizeChanged has run the sizes are 0, so the touch is not consumed.
		if (isEnabled() && iWidth != 0 && iHeight != 0) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				setActivated(true);
				// fall through: a press also moves the slider
			case MotionEvent.ACTION_MOVE:
				if (mProgressSlider != null) {
					mProgressSlider.setPressed(true);
					mProgressSlider.setSelected(true);
				}
				int position = _GetSliderPosition((int) event.getX(), (int) event.getY());
				// The listener is called only when the thumb moves to a new offset, not on every
				// move event.
				if (iSliderPosition != position) {
					PerformProgressIndex(1.0 * position / iSliderLength);
					iSliderPosition = position;
				}
				requestLayout();
				break;
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The cached slider offset is kept, so the thumb stays where the finger was
				// released.
				setActivated(false);
				CloseBeautyControl();
				break;
			default:
				break;				
			}
		} else {
			bOk = false;
		}
		return bOk;
	}

	/*
	 * Override onSizeChanged
	 */
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
		CameraLog.d(TAG, "[BeautyProgressControl] onSizeChanged()");
    	if(ivControlIn != null)
    	{    		
    		iWidth =  w;
    		iHeight = h;
    		// Only the zoom-in icon is measured, and its height is used for both ends of the bar.
    		iIconHeight = ivControlIn.getMeasuredHeight();    		
    		iTotalIconHeight = iIconHeight + ICON_SPACING;
    		// For example, height 300, icon 30 and spacing 10 give a total icon height of 40 and a
    		// slider length of 300 - 80 = 220.
    		iSliderLength = iHeight - ( iTotalIconHeight * 2 ); // ZoomIn + Slider + ZoomOut
    		CameraLog.w(TAG, "[BeautyProgressControl] onSizeChanged() = iWidth(" + iHeight + ")");
    		CameraLog.w(TAG, "[BeautyProgressControl] iIconWidth(" + iIconHeight + "), iTotalIconWidth(" + iTotalIconHeight + ")");
    		CameraLog.w(TAG, "[BeautyProgressControl] iSliderLength(" + iSliderLength + ")");
    	}
    }

	/*
	 * Override setOrientation
	 */
	@Override
	public void setOrientation(int orientation) {
		final int count = getChildCount();
		// Only RotateImageView children are rotated.
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child instanceof RotateImageView) {
				((RotateImageView) child).setOrientation(orientation);
			}
		}
	}
	
	/*
	 * Override onLayout
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int nWidth = right - left;
		
		if (mBar != null && mProgressSlider != null && ivControlIn != null && ivControlOut != null) {
			// The bar fills the space between the two icon areas, so its bottom is iHeight -
			// iTotalIconHeight.
			mBar.layout(0, iTotalIconHeight, nWidth, iHeight - iTotalIconHeight);
			// For example, with no cached offset, length 220, index 5 and max 10 give a position
			// of 110.
			int position = iSliderPosition != -1 ? iSliderPosition 
								: (int) ((double) iSliderLength * iProgressIndex / iProgressMax);
			CameraLog.d(TAG, "onLayout()" + iSliderPosition);								
			//ZoomIn				
			ivControlIn.layout(0, 0, nWidth, iIconHeight);
			//ZoomOut
			ivControlOut.layout(0, iHeight - iIconHeight, nWidth, iHeight);
			//Slider
			int center  = mBar.getBottom() - position;
			iSliderHeight = mProgressSlider.getMeasuredHeight();
			mProgressSlider.layout(0, center - iSliderHeight / 2, nWidth, iSliderHeight / 2 + center);			
		}						
	}
}
