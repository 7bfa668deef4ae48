/*
 * A vertical slider: a bar between a top and a bottom icon, with a thumb that moves along it. It
 * maps a touch to a value from 0 to iProgressMax and reports it through BeautyControlListener.
 * Initialize must run first to build the children; onSizeChanged then derives the icon, spacing
 * and slider lengths from the top icon's measured height. Touches set iSliderPosition in pixels
 * measured up from the bar's bottom and convert it to an index, while setters called from code
 * reset it to -1 so onLayout scales iProgressIndex to pixels instead. Both paths end in onLayout,
 * which centres the thumb on the computed height.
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

public class BeautyControl extends RelativeLayout implements Rotatable {

	private final static String TAG = "BeautyControl";

	public interface BeautyControlListener {
		public void onBPControlListenerChanged(int Index);
	}
	
	protected int iProgressMax = 100;
	protected int iProgressIndex = 40;
	/**
	 * Gap in pixels between each icon and the bar, read from a dimension resource when the view is
	 * constructed.
	 */
	private final int ICON_SPACING = (int)getContext().getResources().getDimension(R.dimen.zoom_control_bar_spacing);
	/**
	 * -1 until a touch, and again once the index is set from code; while it is not -1, onLayout
	 * uses the touched pixel position instead of iProgressIndex.
	 */
	private int iSliderPosition = -1;

	private int iSliderLength = 0;
	private int iSliderHeight = 0;
	private int iWidth = 0;
	private int iHeight = 0;
	private int iIconHeight = 0;
	private int iTotalIconHeight = 0;	

	private View mBar = null;
	protected ImageView mProgressSlider = null;
	protected ImageView ivBeautyIn = null;
	protected ImageView ivBeautyOut = null;
	protected BeautyControlListener mListener;

	public BeautyControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void SetBeautyControlListener(BeautyControlListener l){
		mListener = l;
	}

	/**
	 * Calling again removes every child and rebuilds them; children are added in the order bar,
	 * top icon, thumb, bottom icon.
	 */
	public void Initialize(Context context, AppData appData) {
		if(this.mBar != null) {
			this.removeAllViews();
			this.mBar = null;
		}

		if (this.mBar == null)
			this.mBar = new View(context);

		if (this.mBar != null)
			this.mBar.setBackgroundResource(R.drawable.camera_zoom_bar_port);
		this.addView(this.mBar);


		this.ivBeautyIn = AddImageView(context, R.drawable.camera_icon_zoomin);
		this.mProgressSlider = AddImageView(context, R.drawable.seekbar_thumb);
		this.ivBeautyOut = AddImageView(context, R.drawable.camera_icon_zoomout);

	}
	/**
	 * Set the resource of Background bar.
	 * @param resource drawable resource id of the bar background
	 */
	public void SetBarBackground(int resource) {
		if(this.mBar != null)
			this.mBar.setBackgroundResource(resource);
	}
	
	public void SetFaceMax(int value){
		this.iProgressMax = value;
		requestLayout();
	}
	
	public void StartFaceControl(int value){
		if(this.mProgressSlider != null){
			this.mProgressSlider.setPressed(true);
		}
		this.iProgressIndex = value;
		this.iSliderPosition = -1;
		requestLayout();
	}
	
	public void SetProgressIndex(int value){
		CameraLog.d(TAG, "[BeautyProgressControl] SetProgressIndex()" + value);
		// An out-of-range value is only logged; it is still stored and laid out as given.
		if(value < 0 || value > this.iProgressMax)
		{
			CameraLog.w(TAG, "[BeautyProgressControl] is not setparameter faceamount :: invalid face value = " + value);
		}
		this.iProgressIndex = value;
		this.iSliderPosition = -1;
		invalidate();
		requestLayout();
	}
	
	/**
	 * Clamps the value and reports it through the listener, then shows it; the index changes only
	 * if a listener is set.
	 */
	public void SetBeautyProgressIndexAfterRecord(int value) {
		ChangeBeautyProgressIndex(value);
		this.iSliderPosition = -1;
		requestLayout();
	}
	
	
	protected ImageView AddImageView(Context context, int iconId)
	{
		ImageView imageView = new RotateImageView(context);
		imageView.setImageResource(iconId);

		// We need to call setContentDescription(null) whenever we change the
		// drawable.
		imageView.setContentDescription(null);
		addView(imageView);
		return imageView;
	}	
	
	public void CloseBeautyControl() {
		if(mProgressSlider != null){
			mProgressSlider.setPressed(false);
			mProgressSlider.setSelected(false);
		}
	}
	
	protected void PerformBeautyProgressIndex(double pecentage) {
		int iTempProgressIndex = (int)(pecentage * (double)this.iProgressMax);
		// Only the upper bound is checked here; touch input keeps the fraction in 0..1, e.g. 0.5
		// with iProgressMax 100 gives 50.
		if(this.iProgressMax >= iTempProgressIndex)
		{
			ChangeBeautyProgressIndex(iTempProgressIndex);
		}
	}

	/**
	 * With no listener set, nothing is clamped or stored; the return value is true in every case.
	 */
	public boolean ChangeBeautyProgressIndex(int Index) {
		if(mListener != null) {
			if(Index>iProgressMax){
					Index = iProgressMax;
			}
			 

			if(Index<0){
					Index=0;
			}
					
			
			mListener.onBPControlListenerChanged(Index);
			this.iProgressIndex = Index;
		}
		return true;
	}	

	private int _GetSliderPosition(int touchX, int touchY) {
		// Distance up from the bar's bottom edge at y = iHeight - iTotalIconHeight: with iHeight
		// 400 and iTotalIconHeight 50, touchY 300 gives 50, clamped to 0..iSliderLength.
		int pos =  iHeight - iTotalIconHeight - touchY;
		if(pos < 0)
			pos = 0;
		if(pos > iSliderLength)
			pos = iSliderLength;
		return pos;
	}

	@Override
	public void setActivated(boolean activated) {
		super.setActivated(activated);
		
		if(ivBeautyIn != null) {
			ivBeautyIn.setActivated(activated);
		}
		
		if(ivBeautyOut != null) {
			ivBeautyOut.setActivated(activated);
		}
		
		if(mBar != null) {
			mBar.setActivated(activated);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent evt) {
		boolean bRet = true;
		int action = evt.getAction();

		if(!isEnabled())
			return false;

		// Geometry stays zero until onSizeChanged runs after Initialize, so touches before that
		// are not consumed.
		if(iWidth == 0 || iHeight == 0)
			return false;
		switch(action) {
			case MotionEvent.ACTION_DOWN:
				// No break: a down press also moves the thumb, as a move event does.
				setActivated(true);
			case MotionEvent.ACTION_MOVE:
				if(mProgressSlider != null){
					mProgressSlider.setPressed(true);
					mProgressSlider.setSelected(true);
				}

				int pos = _GetSliderPosition((int)evt.getX(), (int)evt.getY());

				
				if(iSliderPosition != pos) {

					// E.g. pos 150 on a 300-pixel slider is 0.5, which gives index 50 when
					// iProgressMax is 100.
					PerformBeautyProgressIndex(1.0*pos/iSliderLength);
					iSliderPosition = pos;
				}
				requestLayout();
				CameraLog.d(TAG, "dispatchTouchEvent() ACTION_MOVE "+iSliderPosition);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
				// iSliderPosition keeps the last touched pixel, so the thumb stays where it was
				// released.
				setActivated(false);
				CloseBeautyControl();
				break;
			default:
				break;
		}
		return bRet;
	}
	

	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		CameraLog.d(TAG, "[BeautyProgressControl] onSizeChanged()");
		if (ivBeautyIn != null) {
			iWidth = w;
			iHeight = h;
			iIconHeight = ivBeautyIn.getMeasuredHeight();
			iTotalIconHeight = iIconHeight+ICON_SPACING;
			// Two icon zones are subtracted: h 400 with icon 40 and spacing 10 gives 400 - 2*50 =
			// 300.
			iSliderLength = iHeight - iTotalIconHeight*2;
			CameraLog.w(TAG, "[BeautyProgressControl] onSizeChanged() = iWidth(" + iHeight + ")");
			CameraLog.w(TAG, "[BeautyProgressControl] iIconWidth(" + iIconHeight + "), " 
										+ "iTotalIconWidth(" + iTotalIconHeight + ")");
			CameraLog.w(TAG, "[BeautyProgressControl] iSliderLength(" + iSliderLength + ")");
		}
	}

   /**
    * Rotate the view elements.
    */

   public void setOrientation(int orientation) {
	// Only RotateImageView children turn; the bar is a plain View and stays as it is.
	int count = getChildCount();
	for (int i = 0; i < count; ++i) {
	    View v = getChildAt(i);
	    if (v instanceof RotateImageView) {
		((RotateImageView) v).setOrientation(orientation);
	    }
	}
    }
    
	@Override
	protected void onLayout(boolean bChanged, int left, int top, int right, int bottom) {
		if(mBar == null || mProgressSlider == null || ivBeautyIn == null || ivBeautyOut == null)
			return;

		int width = right - left;

		this.mBar.layout(0, iTotalIconHeight, width, iHeight - iTotalIconHeight);
		
		int iPosition = 0;

		if (this.iSliderPosition != -1)
			iPosition = iSliderPosition;
		else
			iPosition = (int)((double)this.iSliderLength*(double)(this.iProgressIndex) / (double)this.iProgressMax);
		
		CameraLog.d(TAG, "onLayout()" + iSliderPosition);

		
		this.ivBeautyIn.layout(0, 0, width, iIconHeight);
		this.ivBeautyOut.layout(0, iHeight - iIconHeight, width, iHeight);


		// The slider position is measured upward from the bottom of the bar.
		iPosition = this.mBar.getBottom() - iPosition ;
		
		iSliderHeight = this.mProgressSlider.getMeasuredHeight();

		mProgressSlider.layout(0, iPosition - iSliderHeight/2, 
											width, iPosition + iSliderHeight/2);
	}

}
