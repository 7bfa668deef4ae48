/*
 * A horizontal brightness slider: a bar between a minus icon on the left and a plus icon on the
 * right, with a thumb that snaps to whole brightness steps. Initialize builds the children and
 * SetBrightMax sets the step count. onSizeChanged derives the raw slider length, and onLayout
 * rounds it to a multiple of iBrightMax and computes iDevision, the pixels per step. A touch is
 * measured leftward from the bar's right end, snapped to the nearest step and turned into the
 * value iBrightMax minus that step number, which goes to OnBrightChangedListener. Pressing and
 * releasing are also reported through OnBrightBarTouchEvent and OnBrightControlDone.
 */
package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;

public class BrightControlBar extends RelativeLayout implements Rotatable {
	
	public interface OnBrightChangedListener {
		public void OnBrightValueChanged(int Index);
		public void OnBrightControlDone();
		public void OnBrightBarTouchEvent(boolean bTouch);
	}
	
	private final static String TAG = "BrightControlBar";
	
	public static final int BRIGHT_PLUS = 0;
	public static final int BRIGHT_MINUS = 1;
	public static final int BRIGHT_STOP = 2;

	
	private final int ICON_SPACING = (int)getContext().getResources().getDimension(R.dimen.zoom_control_bar_spacing);
	/**
	 * Pixels left of the bar's right end. It starts at 0, which places the thumb at the right end;
	 * after SetBrightIndex it is -1, which tells onLayout to derive it from iBrightIndex.
	 */
	private int iSliderPosition = 0;
	private int iSliderLength = 0;

	private int iWidth = 0;
	private int iHeight = 0;
	private int iIconWidth = 0;
	private int iTotalIconWidth = 0;
	private int iBrightMax = 0;

	private int iBrightIndex = 0;
	
	// Slider length and positions are snapped to multiples of iDevision.
	private int iTempSliderLength = 0;
	private int iRemainderLength = 0;
	private int iRemainderPosition = 0;
	/**
	 * Pixels per step, set only in onLayout; touches divide by it, so a layout with iBrightMax
	 * above 0 must come first.
	 */
	private int iDevision = 0;
	private int iSliderIndex = 0;
	
	private View mBar = null;
	private ImageView ivBrightPlus = null;
	private ImageView ivBrightMinus = null;
	private ImageView ivBrightSlider = null;
	
	private OnBrightChangedListener mListener = null;
	
    public BrightControlBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void Initialize(Context context) {
		CameraLog.d(TAG, "[BrightControlBar] Initialize()");
		if(mBar != null) {
			CameraLog.d(TAG, "[BrightControlBar] Initialize() removeAllViews");
			this.removeAllViews();
			mBar = null;
		}
		
		if(mBar == null)
			mBar = new View(context);
		
		if(mBar != null)
			mBar.setBackgroundResource(R.drawable.camera_brightness_bar);
		this.addView(mBar);
		
		ivBrightPlus = _AddImageView(context, R.drawable.camera_icon_brightmax);
		ivBrightSlider = _AddImageView(context, R.drawable.seekbar_thumb);
		ivBrightMinus = _AddImageView(context, R.drawable.camera_icon_brightmin);
	}
	
	public void Release() {
	}
	
	public void CloseBrightControl() {
		if(ivBrightSlider != null){
			ivBrightSlider.setPressed(false);
			ivBrightSlider.setSelected(false);
		}
		// Sent on every release, cancel or outside event, through CloseBrightControl.
		if(mListener != null)
			mListener.OnBrightControlDone();
	}
	
	public void SetBrightMax(int brightMax) {
		iBrightMax = brightMax;	
		requestLayout();
	}
	
	public void SetOnBrightChangeListener(OnBrightChangedListener l) {
		mListener = l;
	}

	@Override
	public void setActivated(boolean activated) {
		super.setActivated(activated);
		
		if(ivBrightPlus != null) {
			ivBrightPlus.setActivated(activated);
		}
		
		if(ivBrightMinus != null) {
			ivBrightMinus.setActivated(activated);
		}
		
		if(mBar != null) {
			mBar.setActivated(activated);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		CameraLog.d(TAG, "[BrightControlBar] onSizeChanged()");
		if (ivBrightPlus != null) {
			iWidth = w;
			iHeight = h;
			iIconWidth = ivBrightPlus.getMeasuredWidth();
			iTotalIconWidth = iIconWidth + ICON_SPACING;	
			
			// Raw length before rounding: width 500 with icon 40 and spacing 10 gives 500 - 2*50 =
			// 400.
			iTempSliderLength = iWidth - iTotalIconWidth*2;
			
			CameraLog.w(TAG, "[BrightControlBar] onSizeChanged() = iWidth(" + iWidth + ")");
			CameraLog.w(TAG, "[BrightControlBar] iIconWidth(" + iIconWidth + "), " 
										+ "iTotalIconWidth(" + iTotalIconWidth + ")");
			CameraLog.w(TAG, "[BrightControlBar] iSliderLength(" + iSliderLength + ")");
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent evt) {
		boolean bRet = true;
		int action = evt.getAction();
		
		if(!isEnabled())
			return false;
		
		if(iWidth == 0 || iHeight == 0)
			return false;
		CameraLog.w(TAG, "[BrightControlBar] dispatchTouchEvent action: " + action);
		switch(action) {
			// Falls through, so a press also moves the thumb. ivBrightSlider is non-null here
			// because iWidth is set only after Initialize has built the children.
			case MotionEvent.ACTION_DOWN:
				setActivated(true);
				if(mListener != null)
					mListener.OnBrightBarTouchEvent(true);
			case MotionEvent.ACTION_MOVE:
				ivBrightSlider.setPressed(true);
				ivBrightSlider.setSelected(true);
				
				int pos = _GetSliderPosition((int)evt.getX(), (int)evt.getY());
				
				CameraLog.w(TAG, "[BrightControlBar] dispatchTouchEvent pos: " + pos);
				
				if(iSliderPosition != pos) {			
					// Snap the slider to the nearest step.
					iRemainderPosition = pos % iDevision;
					
					// With iDevision 67, pos 150 leaves 16, below 33, so it snaps down to 134; a
					// remainder of 33 or more rounds up to the next step.
					if(iRemainderPosition >= iDevision/2)
						iSliderPosition = (iDevision - iRemainderPosition) + pos;
					else 
						iSliderPosition = pos - iRemainderPosition;
					
					iSliderIndex = iSliderPosition / iDevision;
					
					// Step 2 from the right end with iBrightMax 6 reports 6 - 2 = 4; the left end
					// reports 0.
					PerformBright(iBrightMax - iSliderIndex);
				}
				requestLayout();
				break;
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				setActivated(false);
				if(mListener != null)
					mListener.OnBrightBarTouchEvent(false);
				CloseBrightControl();
				break;
			default:
				break;
		}
		return bRet;
	}
	
	/**
	 * Rotate the view elements.
	 */
	
	public void setOrientation(int orientation) {
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View v = getChildAt(i);
			if (v instanceof RotateImageView) {
				((RotateImageView) v).setOrientation(orientation);
			}
		}
	}	
	
	@Override
	protected void onLayout(boolean bChanged, int left, int top, int right,
			int Bottom) {
		
		// Nothing is placed until SetBrightMax gives a nonzero step count and Initialize has built
		// the children.
		if(iBrightMax == 0 || mBar == null || ivBrightPlus == null || ivBrightMinus == null || ivBrightSlider == null) 
			return;
		
		int height = Bottom - top;
		
		this.mBar.layout(iTotalIconWidth, 0, iWidth - iTotalIconWidth, height);
		
		// Round the slider length to a multiple of iBrightMax.
		if(iBrightMax>0 && iTempSliderLength>0)
		{
			// Rounds to the nearest multiple: 400 % 6 = 4, which is at least 6/2, so the length
			// becomes 402 and iDevision 67.
			iRemainderLength = iTempSliderLength % iBrightMax;
			
			if(iRemainderLength >= iBrightMax/2)
				iSliderLength = iTempSliderLength + (iBrightMax - iRemainderLength);
			else 
				iSliderLength = iTempSliderLength - iRemainderLength;	
			
			
			iDevision = iSliderLength / iBrightMax;
		}
		
		int iPosition = 0;
		if(iSliderPosition != -1)
			iPosition = iSliderPosition;
		else
			iPosition = (int)((double)this.iSliderLength*(double)(this.iBrightMax - this.iBrightIndex) / (double)this.iBrightMax);
		
		ivBrightMinus.layout(0, 0, iIconWidth, height);
		ivBrightPlus.layout(iWidth - iIconWidth, 0, iWidth, height);
		
		// Converts the distance from the bar's right end to an x coordinate; the thumb is centred
		// on it.
		iPosition = mBar.getRight() - iPosition ;
		int barWidth = ivBrightSlider.getMeasuredWidth();
		ivBrightSlider.layout(iPosition - barWidth/2, 0, 
												iPosition + barWidth/2, height);
	}
	
	public void SetBrightIndex(int iValue) {
		CameraLog.d(TAG, "[BrightControlBar] setBrightIndex()");
		// An out-of-range value is only logged and is still stored.
		if(iValue < 0 || iValue > iBrightMax)
		{
			CameraLog.w(TAG, "[BrightControl] is not setparameter bright :: invalid bright value = " + iValue);
		}
		this.iBrightIndex = iValue;
		invalidate();
		
		this.iSliderPosition = -1;
		requestLayout();
	}

	private ImageView _AddImageView(Context context, int iconId) {
		ImageView imageView = new RotateImageView(context);
		imageView.setImageResource(iconId);
		
		// We need to call setContentDescription(null) whenever we change the
		// drawable.
		imageView.setContentDescription(null);
		addView(imageView);
		return imageView;
	}

	private int _GetSliderPosition(int touchX, int touchY) {
		// Distance left from the bar's right end at x = iWidth - iTotalIconWidth, clamped to
		// 0..iSliderLength.
		int pos =  iWidth - iTotalIconWidth - touchX;
		if(pos < 0)
			pos = 0;
		if(pos > iSliderLength)
			pos = iSliderLength;
		return pos;
	}
	
	private void PerformBright(int iverStatus) {

		// Skips the listener when the snapped value equals the current index, so moves within one
		// step send nothing.
		if(this.iBrightIndex != iverStatus)
			_ChangeBrightIndex(iverStatus);
	}
	
	private boolean _ChangeBrightIndex(int iIndex) {
		if(mListener != null) {
			// Clamping and storing happen only when a listener is set; otherwise iBrightIndex is
			// unchanged.
			if(iIndex>iBrightMax)
				iIndex = iBrightMax;
			if(iIndex<0)
				iIndex=0;

			if(mListener != null)
				mListener.OnBrightValueChanged(iIndex);
			CameraLog.d(TAG, "[BrightControlBar] _ChangeBrightIndex() iBrightIndex : " + iBrightIndex);
			iBrightIndex = iIndex;
		}
		return true;
	}
}
