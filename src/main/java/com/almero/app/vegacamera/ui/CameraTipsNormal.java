/*
 * Shows a full-screen tip overlay that either steps through a numbered sequence of tip pages or
 * shows one tip alone, and keeps its contents upright as the device rotates. show uses the current
 * orientation to pick one of two child button layouts and one of two tip views: land for 0 and 180
 * degrees, port for other angles. changeTutorial then pushes the orientation and page index into
 * that tip view and rebuilds the button row and page counter. Clicks, back presses and
 * setOrientation all go through that same path, sharing mCurrentIndex and mTutorialCount.
 * onMeasure and onLayout size the active layout and counter-rotate it, and after remove a new show
 * is needed before the overlay works again.
 */
package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;

public class CameraTipsNormal extends CameraTips {
    private final static String TAG ="CameraTips";

	/**
	 * Child positions inside the bottom row, which is child 1 of each button layout.
	 */
	private static final int LEFT_BUTTON = 0;
	private static final int MIDDLE_TEXTVIEW = 1;
	private static final int RIGHT_BUTTON = 2;
	
	/**
	 * mOrientation is compared against LANDSCAPE in degrees, so LANDSCAPE matches 0 degrees.
	 */
	private static final int LANDSCAPE = 0;
    private static final int PORTRAIT = 1;
    /**
     * Tip ids accepted by show(int, int); TIP_INDEX_ALL runs the full sequence instead of a single
     * tip.
     */
    public static final int TIP_INDEX_ALL = -1;
    public static final int TIP_INDEX_TIMER = 0;
    public static final int TIP_INDEX_DUALSHOT = 1;
    public static final int TIP_INDEX_PHOTOVIEW = 2;
	
	private Context mContext;
	private Listener mListener;
	
	/**
	 * Device rotation in degrees, already reduced modulo 360; only 0, 90, 180 and 270 are handled
	 * by measuring and layout.
	 */
	private int mOrientation;
	
	private ICameraTipsView mTutorialLand = null;
	private ICameraTipsView mTutorialPort = null;
	
	private ViewGroup mCurrentView = null;
	private Button mLeftBtn = null;
	private Button mRightBtn = null;
	private TextView mMiddleTextView = null;
	
	/**
	 * isShow gates setOrientation; isIndividual selects single-tip mode, which has one confirm
	 * button and no counter.
	 */
	private boolean isShow;
	private boolean isIndividual;
	
	/**
	 * mTutorialCount holds the last valid page index (page count minus one, from getIndexCount),
	 * not the number of pages; both fields are -1 after remove().
	 */
	private int mCurrentIndex = -1;
	private int mTutorialCount = -1;
	
	public CameraTipsNormal(Context context) {
		super(context);
		mContext = context;
	}

	public CameraTipsNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public void setListener(Listener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		mTutorialLand = (ICameraTipsView)findViewById(R.id.tip_view_land);
		mTutorialPort = (ICameraTipsView)findViewById(R.id.tip_view_port);
		// Reads the last page index once inflation finishes; show recomputes it each time.
		mTutorialCount = mTutorialLand.getIndexCount();
		
		mCurrentIndex = 0;
		
		mLeftBtn = (Button)findViewById(R.id.left_btn);
		mRightBtn = (Button)findViewById(R.id.right_btn);
		mMiddleTextView = (TextView)findViewById(R.id.middle);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// At 90 and 270 degrees the child is laid out with width and height swapped, so that after
		// onMeasure rotates it, it covers this view.
		int width = right - left;
		int height = bottom - top;
		switch(mOrientation)
		{
		case 0 :
		case 180 :
		    // 0 and 180 degree
		    if(mCurrentView!=null) {
		        mCurrentView.layout(0, 0, width, height);
		    }
			break;
			
		case 90 :
		case 270 : {
		    // 90 and 270 degree
		    if(mCurrentView!=null) {
		        mCurrentView.layout(0, 0, height, width);
		    }
		}
			break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // With no active layout, before show or after remove, this view measures to zero.
	    int w=0, h=0;
        
        if(mCurrentView==null) {
            setMeasuredDimension(w, h);
            return;
        }
        
		switch (mOrientation)
        {
            case 0:
            case 180: {
                // 0 and 180 degree
                measureChild(mCurrentView, widthMeasureSpec, heightMeasureSpec);
                w = mCurrentView.getMeasuredWidth();
                h = mCurrentView.getMeasuredHeight();
                break;
            }
            case 90:
            case 270: {
                // 90 and 270 degree
                measureChild(mCurrentView, heightMeasureSpec, widthMeasureSpec);
                w = mCurrentView.getMeasuredHeight();
                h = mCurrentView.getMeasuredWidth();
                break;
            }
        }

        setMeasuredDimension(w, h);

        CameraLog.d(TAG, "w " +w+ " h "+h);
        
        switch (mOrientation)
        {
            case 0:
            case 180: {
                // 0 and 180 degree
                mCurrentView.setTranslationX(0);
                mCurrentView.setTranslationY(0);
                // Counter-rotating by the device angle keeps the tip text upright.
                mCurrentView.setRotation(-mOrientation);
                break;
            }
            case 90:
            case 270: {
                // 90 and 270
                mCurrentView.setTranslationX(-((h-w)/2));
                mCurrentView.setTranslationY(((h-w)/2));
                mCurrentView.setRotation(-mOrientation);
                break;
            }
        }
	}

	@Override
	public void setOrientation(int orientation) {
		// Rotations are ignored while hidden; show applies the orientation itself.
		if(!isShow)
			return;
		
		// For example, 450 becomes 90; a negative angle stays negative and matches no case in
		// layout or measuring.
		int orient = orientation%360;
		
		if(mOrientation != orient) {
			mOrientation = orient;
			
			// remove unnecessary layout
			if(mCurrentView != null)
				mCurrentView.setVisibility(GONE);
			
			
			// set background-layout as orientation changed.
			mCurrentView = getCurrentButtonLayout();
			mCurrentView.setVisibility(VISIBLE);
			
			// The tip view for the new orientation gets the unchanged page index, so the user
			// stays on the same page.
			ICameraTipsView vt = getCurrentTutorial();
			changeTutorial(vt);
			
			requestLayout(); // force called onMeasure, onLayout, onDraw.
		}
	}

	@Override
	public void onClick(View v) {
	    // The buttons are null after remove(), so a click arriving then is dropped.
	    if(mLeftBtn == null)
		return;
	    if(mRightBtn == null)
	    	return;
    	
	    if(isIndividual) { // --> just remove.
	    	remove();
	    } else {
		int vId = v.getId();
		
		if(vId == mLeftBtn.getId()) {
		    // The left button only has this listener when mCurrentIndex > 0 (see changeButtons),
		    // so the decrement never goes below zero.
		    if( mTutorialCount > 0 ) {
		    	setCurrentIndex(--mCurrentIndex);
		    	ICameraTipsView vt = getCurrentTutorial();
		    	changeTutorial(vt);
		    }
		    
		} else if(vId == mRightBtn.getId()) {
		    // mTutorialCount is the last index, so the right button on the final page closes the
		    // overlay. With four pages (count 3), clicks go 0→1→2→3 and the next click calls
		    // remove.
		    if( mTutorialCount == mCurrentIndex ) {
		    	remove();
		        
		    } else if( mTutorialCount > mCurrentIndex ) {
		    	setCurrentIndex(++mCurrentIndex);
		    	ICameraTipsView vt = getCurrentTutorial();
		    	changeTutorial(vt);
		    }
		}
	    }
	}

	@Override
	public void show(int orientation) {
		isShow = true;
		
		// Registers onTouch so that touches landing on the overlay are consumed.
		setOnTouchListener(this);
		
		// After remove() clears these fields, the next show finds the views again and calls init()
		// on them.
		if(mTutorialLand == null) {
		    mTutorialLand = (ICameraTipsView)findViewById(R.id.tip_view_land);
		    mTutorialLand.init();
		}
		if(mTutorialPort == null) {
		    mTutorialPort = (ICameraTipsView)findViewById(R.id.tip_view_port);
		    mTutorialPort.init();
		}
		mTutorialCount = mTutorialLand.getIndexCount();
		// Sequence mode always restarts at the first page.
		mCurrentIndex = 0;
		
		if(mLeftBtn == null)
			mLeftBtn = (Button) findViewById(R.id.left_btn);
		if(mRightBtn == null)
			mRightBtn = (Button) findViewById(R.id.right_btn);
		if(mMiddleTextView == null)
			mMiddleTextView = (TextView) findViewById(R.id.middle);	
		
		// remove unnecessary layout
		if(mCurrentView != null)
		    mCurrentView.setVisibility(GONE);
		
		// set background-layout as orientation changed.
		mOrientation =  orientation % 360;
		// The orientation is stored before the layout and tip view are chosen, because both
		// choices read mOrientation.
		mCurrentView = getCurrentButtonLayout();
		mCurrentView.setVisibility(VISIBLE);

		ICameraTipsView vt = getCurrentTutorial();
		changeTutorial(vt);
		
		requestLayout();
	}

	@Override
	public void show(int orientation, int idx) { // individual tips
		// TIP_INDEX_ALL falls back to sequence mode without setting isIndividual.
		if( idx == TIP_INDEX_ALL ) {
			show(orientation);
			return;
		}
		
		isShow = true;
		isIndividual = true;
		
		setOnTouchListener(this);
		
		if(mTutorialLand == null) {
		    mTutorialLand = (ICameraTipsView)findViewById(R.id.tip_view_land);
		    mTutorialLand.init();
		}
		if(mTutorialPort == null) {
		    mTutorialPort = (ICameraTipsView)findViewById(R.id.tip_view_port);
		    mTutorialPort.init();
		}
		mTutorialCount = mTutorialLand.getIndexCount();
		// Maps the requested tip id to a page position; for example, TIP_INDEX_PHOTOVIEW (2)
		// becomes page 1 when dual camera is not supported.
		mCurrentIndex = checkIndexByFeatures( idx );
		
		if(mLeftBtn == null)
			mLeftBtn = (Button) findViewById(R.id.left_btn);
		if(mRightBtn == null)
			mRightBtn = (Button) findViewById(R.id.right_btn);
		if(mMiddleTextView == null)
			mMiddleTextView = (TextView) findViewById(R.id.middle);	

		// hide index
		mMiddleTextView.setVisibility(INVISIBLE);
		
		// remove unnecessary layout
		if(mCurrentView != null)
		    mCurrentView.setVisibility(GONE);
		
		// set background-layout as orientation changed.
		mOrientation =  orientation % 360;
		mCurrentView = getCurrentButtonLayout();
		mCurrentView.setVisibility(VISIBLE);

		ICameraTipsView vt = getCurrentTutorial();
		changeTutorial(vt);
		
		requestLayout();
	}

	@Override
	public void remove() {
		// Resets to the state show expects: both flags cleared, indices at -1, and all view
		// references dropped so show finds them again.
		isShow = false;
		isIndividual = false;
		
		setOnTouchListener(null);
		
		mTutorialCount = -1;
		mCurrentIndex = -1;
		
		if(mTutorialLand != null) {
			// Each tip view releases its own pages before its reference is dropped.
			mTutorialLand.remove();
		    mTutorialLand = null;
		}
		
		if(mTutorialPort != null) {
			mTutorialPort.remove();
		    mTutorialPort = null;
		}
		
		if(mLeftBtn != null)
			mLeftBtn = null;
		if(mRightBtn != null)
			mRightBtn = null;
		if(mMiddleTextView != null)
			mMiddleTextView = null;
		
		if(mCurrentView != null) {
		    mCurrentView.setVisibility(GONE);
		    mCurrentView = null;
		}
		
		setVisibility(View.GONE);
		
		// The listener is notified once and then dropped, so the caller needs setListener again to
		// hear about the next removal.
		if(mListener != null) {
			mListener.OnCameraTipRemove();
			mListener = null;
		}
	}
	
	private void setCurrentIndex(int idx) {
		mCurrentIndex = idx;
	}
	
	/**
	 * Order matters here. The tip view needs the orientation before setIndex, which uses it to
	 * pick normal or reversed pages, and then the buttons and counter are rebuilt for the layout
	 * matching mOrientation.
	 */
	private void changeTutorial(ICameraTipsView vt) {
		vt.setOrientation(mOrientation);
		vt.setIndex(mCurrentIndex, isIndividual);
		changeButtons(getCurrentButtonLayout());
		changeMiddleText(mCurrentIndex, mTutorialCount, getCurrentButtonLayout());
	}
	
	/**
	 * 0 and 180 degrees pair with the land tip view, in step with the button layout at child 0;
	 * other angles use the port tip view.
	 */
	private ICameraTipsView getCurrentTutorial() {		
		if(mOrientation == 0 || mOrientation == 180) {
			return mTutorialLand;
		} else {
			return mTutorialPort;			
		}
	}

	private void changeButtons(ViewGroup v) {
		// Each button layout holds its button row as child 1, with the left button, counter and
		// right button at positions 0, 1 and 2.
		LinearLayout bottomLayout = (LinearLayout)v.getChildAt(1);
		
		Button left = (Button)bottomLayout.getChildAt(LEFT_BUTTON);
		Button right = (Button)bottomLayout.getChildAt(RIGHT_BUTTON);
		
		
		// Single-tip mode shows only the confirm button, and onClick answers it with remove.
		if( isIndividual ) {
	    		left.setOnClickListener(null);
				left.setVisibility(View.INVISIBLE);
				
				right.setOnClickListener(this);
				right.setText(mContext.getResources().getString(R.string.nfc_confim));
				right.setVisibility(View.VISIBLE);
			
		} else {

			// A count of 0 means a single page, so that page is also the last one and gets the
			// confirm button.
			if( mTutorialCount == 0 ) {
	    	    	    left.setOnClickListener(null);
				left.setVisibility(View.INVISIBLE);
				
				right.setOnClickListener(this);
				right.setText(mContext.getResources().getString(R.string.nfc_confim));
				right.setVisibility(View.VISIBLE);
			
			} else if( mTutorialCount > 0 ) {
				// Before the last page the right button advances; the left button, labelled for
				// going back, shows only past the first page.
				if( mTutorialCount > mCurrentIndex) {
					if( mCurrentIndex > 0 ) {
						left.setOnClickListener(this);
						left.setText(mContext.getResources().getString(R.string.cling_backtostart));
						left.setVisibility(View.VISIBLE);
					} else if( mCurrentIndex == 0 ) {
						left.setOnClickListener(null);
						left.setVisibility(View.INVISIBLE);
					}
					right.setOnClickListener(this);
					right.setText(mContext.getResources().getString(R.string.cling_next));
					right.setVisibility(View.VISIBLE);
		                    
				} else if( mTutorialCount == mCurrentIndex ) {
					if( mCurrentIndex > 0 ) {
						left.setOnClickListener(this);
						left.setText(mContext.getResources().getString(R.string.cling_backtostart));
						left.setVisibility(View.VISIBLE);
					} else if( mCurrentIndex == 0 ) {
						left.setOnClickListener(null);
						left.setVisibility(View.INVISIBLE);
					}
					right.setOnClickListener(this);
					right.setText(mContext.getResources().getString(R.string.nfc_confim));
					right.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * The counter is looked up again in the current layout because each orientation layout has its
	 * own; a null field, as after remove, skips the update.
	 */
	private void changeMiddleText(int index, int tcount,ViewGroup v) {
		if( isIndividual ) {
			if(mMiddleTextView != null) {
				mMiddleTextView = (TextView)(((ViewGroup)v.getChildAt(1)).getChildAt(MIDDLE_TEXTVIEW));
				mMiddleTextView.setText(null);
			}
		} else {
			if(mMiddleTextView != null) {
				mMiddleTextView = (TextView)(((ViewGroup)v.getChildAt(1)).getChildAt(MIDDLE_TEXTVIEW));
				// Converts zero-based values for display: index 0 with last index 3 reads "1 / 4".
				mMiddleTextView.setText(new StringBuilder().append(index+1).append(" / ").append(tcount+1).toString());
				mMiddleTextView.setVisibility(VISIBLE);
			}
		}
	}
	
	/**
	 * Picks child 0 for 0 and 180 degrees and child 1 for every other angle.
	 */
	private ViewGroup getCurrentButtonLayout() {
		ViewGroup v = null;
		
		if(mOrientation == LANDSCAPE || mOrientation == 180) {
			v = (ViewGroup)getChildAt(0);
		} else {
			v = (ViewGroup)getChildAt(1);
		}
	    
		return v;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true; // block the touch event
	}

	@Override
	public void OnBackPressed() {
		CameraLog.d(TAG, "OnBackPressed go to previous mCurrentIndex "+mCurrentIndex );
	    // In sequence mode, back steps one page; on the first page, or in single-tip mode, it
	    // closes the overlay.
	    if( isIndividual ) {
	    	remove();
	    } else if( mCurrentIndex > 0 ) {
		    setCurrentIndex(--mCurrentIndex);
		    ICameraTipsView vt = getCurrentTutorial();
		    changeTutorial(vt);
		    
	    } else
		remove();
	}
	
	private int checkIndexByFeatures( int index ) {
		int subIndex = 0;
		
		// Without dual camera the DualShot page is absent, so higher ids shift down by one: 2
		// becomes 1, while 0 and 1 are unchanged.
		if(!CameraFeatures.IsSupportedDualCamera())
			if( index > 1 )
				subIndex++; // remove DualShot 
		
		return ( index - subIndex );
	}
}
