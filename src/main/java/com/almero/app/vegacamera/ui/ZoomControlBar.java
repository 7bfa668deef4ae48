package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;

/**
 * ZoomControlBar class
 * 
 *
 */
public class ZoomControlBar extends RelativeLayout implements Rotatable {
	/** TAG */
    private static final String TAG = "ZoomControlBar";
	
	/** Interface : OnZoomChangedListener */
	public interface OnZoomChangedListener {
		void OnZoomStateChanged(int state);
		void OnZoomValueChanged(int index);
		void OnZoomBarTouchEvent(boolean pressed);
	}
	
	/** value of Zoom In */
	public static final int ZOOM_IN = 0;
	/** value of Zoom Out */
	public static final int ZOOM_OUT = 1;
	/** value of Zoom Stop */
	public static final int ZOOM_STOP = 2;
	/** value of Interval */
	private static final int ZOOMING_INTERVAL = 1000;
	
	/** value of icon space */
	private final int ICON_SPACING = (int) getContext().getResources().getDimension(R.dimen.zoom_control_bar_spacing);
	
	/** flag of Smooth Zoom supported */
	private boolean bSmoothZoomSupported = false;
	/** value of Slider position */
	private int iSliderPosition = 0;
	/** value of Slider Length */
	private int iSliderLength = 0;
	/** value of Zoom Control Bar width */
	private int iWidth = 0;
	/** value of Zoom Control Bar height */
	private int iHeight = 0;
	/** value of Icon width */
	private int iIconWidth = 0;
	/** value of Icon width plus icon spacing */
	private int iTotalIconWidth = 0;
	/** value of zoom state */
	private int iState = 0;
	/** value of index step */
	private int iStep = 0;
	/** value of Maximun */
	private int iZoomMax = 0;
	/** value of Current value*/
	private int iZoomIndex = 0;
	
	/** Zoom Control Bar*/
	private View mBar = null; 
	/** Zoom-In bitmap */
	private ImageView ivZoomIn = null;
	/** Zoom-Out bitmap */
	private ImageView ivZoomOut = null;
	/** Zoom Slider */
	private ImageView ivZoomSlider = null;	
	/** Handler */
	private Handler mHandler = null;
	/** Listener on zoom changes */
	private OnZoomChangedListener mListener = null;
	
	/**
	 * Runnable Class
	 */
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            // Runs with fromUser false, so it always applies iState again and, without smooth
            // zoom, posts itself again; this repeats until CloseZoomControl removes it.
            _PerformZoom(iState, false);
        }
    };
	
	/**
	 * ZoomControlBar's Constructor
	 * @param context Class Context
	 * @param attrs attribute Set
	 */
	public ZoomControlBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The Handler binds to the looper of the constructing thread, so mRunnable runs on that
		// thread.
		mHandler = new Handler();
	}
	
	/**
	 * Initialize ZoomControlBar Component
	 * @param context application context
	 */
	public void Initialize(Context context) {
		CameraLog.d(TAG, "[ZoomControlBar] Initialize()");
		
		///addView Icon or bar
		if (mBar != null) {
			removeAllViews();
			mBar = null;
		}
		
		if (mBar == null) {
			mBar = new View(context);
		}
		
		if (mBar != null) {
			mBar.setBackgroundResource(R.drawable.camera_zoom_bar);
		}
		
		addView(mBar);		
		ivZoomIn  = _AddImageView(context, R.drawable.camera_icon_zoomin);
		ivZoomSlider = _AddImageView(context, R.drawable.seekbar_thumb);
		ivZoomOut = _AddImageView(context, R.drawable.camera_icon_zoomout);		
	}
	
	/**
	 * Release Zoom Control Bar 
	 */
	public void Release() {
    }	
	
	/**
	 * Close ZoomControl Slider Rectangle
	 */
	public void CloseZoomControl() {
		if (ivZoomSlider != null) {
			ivZoomSlider.setPressed(false);
			ivZoomSlider.setSelected(false);
		}		
		// With smooth zoom the listener gets ZOOM_STOP; otherwise the repeating step is cancelled
		// below instead.
		_StopZooming();
		
		if (!bSmoothZoomSupported) {
			mHandler.removeCallbacks(mRunnable);
		}		
	}
	
	/**
	 * Set maximum value of Zoom Control Bar
	 * @param zoomMax maximum Value
	 */
	public void SetZoomMax(int zoomMax) {
		iZoomMax = zoomMax;
		requestLayout();
	}
	
	/**
	 * Set OnZoomChangedListener
	 * @param listener OnZoomChangedListener
	 */
	public void SetOnZoomChangeListener(OnZoomChangedListener listener) {
		mListener = listener;
	}
	
	/**
	 * Set flag Smooth Zoom Supported
	 * @param smoothZoom Smooth Zoom Supported
	 */
	public void SetSmoothZoomSupported(boolean smoothZoom) {
		bSmoothZoomSupported = smoothZoom;
	}
	
	/**
	 * Set Active Value of ZoomControlBar's each Components
	 */
	@Override
	public void setActivated(boolean activated) {
		super.setActivated(activated);
		if (ivZoomIn != null) {
			ivZoomIn.setActivated(activated);
		}
		if (ivZoomOut != null) {
			ivZoomOut.setActivated(activated);
		}
		if (mBar != null) {
			mBar.setActivated(activated);
		}  
	}

	/*
	 * Override onSizeChanged
	 */
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		CameraLog.d(TAG, "[ZoomControlBar] onSizeChanged()");
    	if(ivZoomIn != null) {    		
    		iWidth =  w;
    		iHeight = h;
    		iIconWidth = ivZoomIn.getMeasuredWidth();    		
    		iTotalIconWidth = iIconWidth + ICON_SPACING;
    		// E.g. width 500, icon 40 and spacing 10 give an icon area of 50 and a slider length
    		// of 400.
    		iSliderLength = iWidth - ( iTotalIconWidth * 2 ); // ZoomIn + Slider + ZoomOut
    		CameraLog.w(TAG, "[ZoomControlBar] onSizeChanged() = iWidth(" + iWidth + ")");
    		CameraLog.w(TAG, "[ZoomControlBar] iIconWidth(" + iIconWidth + "), iTotalIconWidth(" + iTotalIconWidth + ")");
    		CameraLog.w(TAG, "[ZoomControlBar] iSliderLength(" + iSliderLength + ")");
    	}
    }
	
	/*
	 * Override dispatchTouchEvent
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean bOk = true;


		if (isEnabled() && iWidth != 0 && iHeight != 0) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				setActivated(true);
				if (mListener != null) {
					// The listener sees true on press and false on release, cancel or outside.
					mListener.OnZoomBarTouchEvent(true);
				}	
				// fall through: a press also moves the slider
			case MotionEvent.ACTION_MOVE:
				// Reached only once onSizeChanged saw ivZoomIn, which Initialize creates together
				// with ivZoomSlider, so the slider is set here.
				ivZoomSlider.setPressed(true);
				ivZoomSlider.setSelected(true);
				int position = _GetSliderPosition((int) event.getX(), (int) event.getY());
				if (iSliderPosition != position) {
					PerformZoom(1.0 * position / iSliderLength);
					iSliderPosition = position;
				}
				requestLayout();
				break;
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setActivated(false);
				if (mListener != null) {
					mListener.OnZoomBarTouchEvent(false);
				}
				CloseZoomControl();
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
	 * Override setOrientation
	 */
	@Override
	public void setOrientation(int orientation) {
		final int count = getChildCount();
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
		int nHeight = bottom - top;
		
		// Layout waits for a nonzero iZoomMax, so the division below never divides by zero.
		if (iZoomMax != 0 && mBar != null && ivZoomIn != null && ivZoomOut != null && ivZoomSlider != null) {
			mBar.layout(iTotalIconWidth, 0, iWidth - iTotalIconWidth, nHeight);
			// -1, set by SetZoomIndex, places the slider from iZoomIndex, e.g. length 400, index
			// 15 and max 30 give 200; otherwise the last touched position is kept.
			int position = iSliderPosition != -1 ? iSliderPosition 
								: (int) ((double) iSliderLength * iZoomIndex / iZoomMax);
			///ivZoomIn
			ivZoomIn.layout(0, 0, iIconWidth, nHeight);
			///ivZoomOut
			ivZoomOut.layout(iWidth - iIconWidth, 0, iWidth, nHeight);
			//Slider
			int center  = mBar.getRight() - position;
			int nSliderWidth = ivZoomSlider.getMeasuredWidth();
			// The slider is centered on a point measured leftward from the bar's right edge,
			// matching _GetSliderPosition; the zoom-in icon sits at the left.
			ivZoomSlider.layout(center - nSliderWidth / 2, 0, nSliderWidth / 2 + center, nHeight);			
		}
		
	}
	
	public void SetZoomIndex(int index)
	{
		CameraLog.d(TAG, "[ZoomControlBar] setZoomIndex()");
		
        // An out-of-range index is only logged; it is still stored and used for layout.
        if(index < 0 || index > iZoomMax)
        {
	        CameraLog.w(TAG, "[ZoomControl] is not setparameter zoom :: invalid zoom value = " + index);
        }
		
		iZoomIndex = index;
		invalidate();
		// Forgets the touched position so the next layout follows the new index.
		iSliderPosition = -1;
		requestLayout();
	}
	
	/**
	 * Add a rotatable icon view to this bar
	 * @param context Class Context
	 * @param res drawable resource id
	 * @return added ImageView
	 */
	private ImageView _AddImageView(Context context, int res) {
        final ImageView image = new RotateImageView(context);
        image.setImageResource(res);
        image.setContentDescription(null);
        addView(image);
        
        return image;
    }
	
	/**
	 * Return Position of Slider
	 * @param x X Point
	 * @param y Y Point
	 * @return Position of Slider
	 */
	private int _GetSliderPosition(int x, int y) {
		// Distance measured leftward from the bar's right edge, clamped to 0..iSliderLength. E.g.
		// width 500, icon area 50 and x 100 give 350.
		int position = iWidth - iTotalIconWidth - x; // ZoomIn + Slider Length = TotalWidth
		if (position < 0) {
			position = 0;
		}
		if (position > iSliderLength) {
			position = iSliderLength;
		}
		
		return position;
	}
	
	/**
	 * Zoom in by one step
	 * @return false if already at maximum
	 */
	private boolean _ZoomIn() {
		
		// Exact comparison; in non-smooth mode _ChangeZoomIndex clamps a step that passes a limit.
		if (iZoomIndex == iZoomMax) {
			return false;
		}
		return _ChangeZoomIndex(iZoomIndex + iStep);
	}
	
	/**
	 * Zoom out by one step
	 * @return false if already at minimum
	 */
	private boolean _ZoomOut() {
		
		if (iZoomIndex == 0) {
			return false;
		}
		return _ChangeZoomIndex(iZoomIndex - iStep);
	}
	
	/**
	 * Notify stop of smooth zoom
	 */
	private void _StopZooming() {
		
		if (bSmoothZoomSupported) {
			if (mListener != null) {
				mListener.OnZoomStateChanged(ZOOM_STOP);
			}
		}		
	}
	
	/**
	 * Perform zoom for the given state, repeating while smooth zoom is unsupported
	 * @param state zoom state
	 * @param fromUser whether triggered by the user
	 */
	private void _PerformZoom(int state, boolean fromUser) {
		
		// A user request for the state already active is ignored; timer calls always step.
		if (iState != state || !fromUser) {
			if (fromUser) {
				mHandler.removeCallbacks(mRunnable);
			}
			
			iState = state;
			switch (iState) {
			case ZOOM_IN:
				_ZoomIn();
				break;
			case ZOOM_OUT:
				_ZoomOut();
				break;
			case ZOOM_STOP:
				_StopZooming();
				break;
			}
			
			if (!bSmoothZoomSupported) {
				// The step period shrinks as the range grows, e.g. max 50 gives 20 ms. iZoomMax
				// must be nonzero here, since integer division by zero throws.
				mHandler.postDelayed(mRunnable, ZOOMING_INTERVAL / iZoomMax);
			}		
		}
	}
	
	/**
	 * Change zoom to the given fraction of the maximum
	 * @param zoomPercentage fraction of maximum zoom
	 */
	private void PerformZoom(double zoomPercentage) {
		// Truncates, e.g. max 30 and 0.5 give 15; an unchanged index sends nothing.
		int index = (int) (iZoomMax  * zoomPercentage);
		if(iZoomIndex != index)
		{
			_ChangeZoomIndex(index);
		}		
	}

    /**
     * change index of Current Zoom
     * @param zoomIndex value of Current Zoom
     * @return always true
     */
	private boolean _ChangeZoomIndex(int zoomIndex) {
	    
        // Nothing happens without a listener; the return value is always true.
        if (mListener != null) {
        	int control = 0;
            // With smooth zoom only a direction is sent and iZoomIndex is left unchanged; an equal
            // index counts as zoom in, and no direction is sent at the matching limit.
            if (bSmoothZoomSupported) {

            	if (zoomIndex < iZoomIndex) {
            		control = ZOOM_OUT;
            	} else {
            		control = ZOOM_IN;
            	}            	
            	if (control == ZOOM_IN && iZoomIndex != iZoomMax
					|| control == ZOOM_OUT && iZoomIndex != 0) {
            		if (mListener != null) {
               			mListener.OnZoomStateChanged(control); // zoom in / out
               		}	            	
            	}
            } else {
                // Without smooth zoom the index is clamped to 0..iZoomMax, reported, then stored.
                if (zoomIndex > iZoomMax) {
                    zoomIndex = iZoomMax;
                }
                if (zoomIndex < 0) {
					zoomIndex = 0;
				}
                if (mListener != null) {
					mListener.OnZoomValueChanged(zoomIndex);
				}
                iZoomIndex = zoomIndex;
            }
        }
	
        return true;
    }
}
