/*
 * Holds the tip pages in a ViewPager and either lets them be swiped in sequence or shows one page
 * with swiping blocked. init snapshots the page views, and setOrientation has to come before
 * setIndex. setIndex jumps to a page and also chooses, on pages tagged "has_reverse", which of
 * their two sub-views fits the current angle. MyPageCallback keeps mCurrentIndex in step with
 * swipes and reports each new page to the listener. remove hides and releases the pages and
 * detaches both listeners.
 */
package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;

public class CameraTipsViewFacade extends ViewPager implements
		ICameraTipsView {
    private final static String TAG = "CameraTutorialView";

	public static final int ID_TIMER_PORT = R.id.camera_tip_mode_portrait;
	public static final int ID_TIMER_LAND = R.id.camera_tip_mode_landscape;
	public static final int ID_TIMER_LAYOUT_90 = R.id.timer_relative_90;
	public static final int ID_TIMER_LAYOUT_270 = R.id.timer_relative_270;
	public static final int ID_TIMER_LAYOUT_0 = R.id.timer_relative_0;
	public static final int ID_TIMER_LAYOUT_180 = R.id.timer_relative_180;

	public static final int ID_MODE_LAYOUT_90 = R.id.mode_relative_90;
	public static final int ID_MODE_LAYOUT_270 = R.id.mode_relative_270;
	public static final int ID_MODE_LAYOUT_0 = R.id.mode_relative_0;
	public static final int ID_MODE_LAYOUT_180 = R.id.mode_relative_180;
	
	/**
	 * Names for the two sub-view positions of a reversible page; the code below indexes them
	 * directly as 0 and 1.
	 */
	public static final int NORMAL_VIEW = 0;
	public static final int REVERSE_VIEW = 1;
	
	private int mCurrentIndex;
	private int mOrientation;
	private PageChangedListener mListener;
	/**
	 * Snapshot of the pages taken by init; null before that and after remove.
	 */
	private ArrayList<View> mTipList = null;
	/**
	 * True in single-tip mode, where it makes onTouchEvent refuse drags.
	 */
	private boolean mSwipeDisabled;
	
	public CameraTipsViewFacade(Context context) {
		super(context);
		mSwipeDisabled = false;
		// Field initializers run only after the ViewPager constructor returns, so the field is
		// null here and a new callback is created.
		if(mOnPageChangeCallback == null)
			mOnPageChangeCallback = new MyPageCallback();
		setOnPageChangeListener(mOnPageChangeCallback);
	}

	public CameraTipsViewFacade(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mSwipeDisabled = false;
		if(mOnPageChangeCallback == null)
			mOnPageChangeCallback = new MyPageCallback();
		setOnPageChangeListener(mOnPageChangeCallback);
	}

	@Override
	public void setListener(PageChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
	}

	@Override
	public void setIndex(int index, boolean isIndividual) {
		
		mCurrentIndex = index;

		if( isIndividual ) { // individual tips (swipe disable and go to specified index)
			mSwipeDisabled = true;
			showSpecifiedView(index);
			
			// The one-argument call leaves smooth scrolling to ViewPager, while the sequence
			// branch jumps without animation.
			setCurrentItem(index);
			    
		} else { // consecutive tips (swipe enable)
		    mSwipeDisabled = false;
		    for (int jj=0; jj < getChildCount(); jj++) {
			View view = getChildAt(jj);

			// Reversible pages show child 0 for 0 and 90 degrees and child 1 for 180 and 270, so
			// setOrientation must run first.
			if( null!=view && hasReverse(view) ) {
		    	    if( mOrientation == 0 || mOrientation == 90 ) {
		    	    	((ViewGroup) view).getChildAt(0).setVisibility(View.VISIBLE);
		    	    	((ViewGroup) view).getChildAt(1).setVisibility(View.GONE);
		    	    } else {
		    	    	((ViewGroup) view).getChildAt(0).setVisibility(View.GONE);
		    	    	((ViewGroup) view).getChildAt(1).setVisibility(View.VISIBLE);
		    	    }
			}
		    }
		    
	    	setCurrentItem(index, false);
		   		    
		}
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public int getIndex() {
		return mCurrentIndex;
	}

	@Override
	public int getIndexCount() {
		// Returns the last page index, not the page count: four pages give 3, and no adapter gives
		// -1.
		return (getAdapter() == null ? 0 : getAdapter().getCount()) - 1;
	}

	@Override
	public void remove() {
		if(mTipList != null)
		{
		    // Hides the snapshotted pages by position, bounded by the current child count.
		    for( int i = 0; i < this.getChildCount(); i++ ) {
			mTipList.get(i).setVisibility(GONE);
		    }
		    mTipList.clear();
		    mTipList = null;
		}
		for( int i = 0; i < this.getChildCount(); i++ ) {
			// unbind the drawables
			Util.UnBindDrawables(getChildAt(i));
		}
		
		mListener = null;
		
		// Detaching the page callback stops onPageChanged reports after removal.
		this.setOnPageChangeListener(null);
		this.mOnPageChangeCallback = null;
	}
	
	private void showSpecifiedView( int specifiedIndex ) {
		for( int i=0; i<getChildCount(); i++ ) {
			// Non-timer pages are simply made visible; the land and port timer pages also get
			// their sub-views chosen below.
			if(getChildAt(i).getId() != ID_TIMER_LAND && getChildAt(i).getId() != ID_TIMER_PORT) {
			    getChildAt(i).setVisibility(View.VISIBLE);
			} else {
			    getChildAt(i).setVisibility(View.VISIBLE);

			    ViewGroup v = (ViewGroup)getChildAt(i);
			    
			    if( hasReverse( getChildAt(i)) ) {
						// decide sub-view index (normal or reverse)
				if(mOrientation == 0) {
				    v.getChildAt(1).setVisibility(View.GONE);
				    // On the land timer page at 0 degrees, the mode layout is made INVISIBLE,
				    // which keeps its space, and the timer layout is shown instead. The same
				    // happens in the reversed sub-view at 180 degrees, and on the port page at 90
				    // and 270.
				    if(v.getId() == ID_TIMER_LAND) {
					v.getChildAt(0).findViewById(ID_MODE_LAYOUT_0).setVisibility(View.INVISIBLE);
				    	v.getChildAt(0).findViewById(ID_TIMER_LAYOUT_0).setVisibility(View.VISIBLE);
				    }
				    v.getChildAt(0).setVisibility(View.VISIBLE);
				} else if(mOrientation == 180) {
				    v.getChildAt(0).setVisibility(View.GONE);
				    if(v.getId() == ID_TIMER_LAND) {
				    	v.getChildAt(1).findViewById(ID_MODE_LAYOUT_180).setVisibility(View.INVISIBLE);
				    	v.getChildAt(1).findViewById(ID_TIMER_LAYOUT_180).setVisibility(View.VISIBLE);
				    }
				    v.getChildAt(1).setVisibility(View.VISIBLE);
				} else if(mOrientation == 90) {
				    v.getChildAt(1).setVisibility(View.GONE);
				    if(v.getId() == ID_TIMER_PORT) {
					v.getChildAt(0).findViewById(ID_MODE_LAYOUT_90).setVisibility(View.INVISIBLE);
				    	v.getChildAt(0).findViewById(ID_TIMER_LAYOUT_90).setVisibility(View.VISIBLE);
				    }
				    v.getChildAt(0).setVisibility(View.VISIBLE);
				} else if(mOrientation == 270) {
				    v.getChildAt(0).setVisibility(View.GONE);
				    if(v.getId() == ID_TIMER_PORT) {
					v.getChildAt(1).findViewById(ID_MODE_LAYOUT_270).setVisibility(View.INVISIBLE);
				    	v.getChildAt(1).findViewById(ID_TIMER_LAYOUT_270).setVisibility(View.VISIBLE);
				    }
				    v.getChildAt(1).setVisibility(View.VISIBLE);
				}

			    } else if( getChildAt(i).getId() != ID_TIMER_LAND && getChildAt(i).getId() != ID_TIMER_PORT ) {
					getChildAt(i).setVisibility(View.VISIBLE);
			    }
			}
		}		
	}

	@Override
	public void init() {
		// Snapshots the children once; later calls keep the first list until remove clears it.
		if(mTipList == null)
		{
		    mTipList = new ArrayList<View>();
		
		    for( int i = 0; i < this.getChildCount(); i++ ) {
			mTipList.add(getChildAt(i));
		    }
		}
		else
			return;
	}
	
	private boolean hasReverse(View v) {
		// Pages opt into a reversed sub-view with the tag "has_reverse"; untagged views count as
		// normal.
		String tag = (String)v.getTag();
		if(tag != null) {
			return (tag.equals("has_reverse"));
		} else
			return false;
	}

	@Override
	public void setOrientation(int orientation) {
		// Stored as given, with no modulo reduction; CameraTipsNormal passes values it has already
		// reduced.
		mOrientation = orientation;
	}

    private OnPageChangeListener mOnPageChangeCallback = null;
    
    private class MyPageCallback extends SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
        	super.onPageSelected(position);
        	CameraLog.d(TAG, "onPageSelected "+position );

        	// Keeps getIndex in step with the page the user swiped to.
        	mCurrentIndex = position;
			if(mListener != null) {
				mListener.onPageChanged(mCurrentIndex);
			}
        }
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false makes the pager ignore the gesture, so single-tip mode cannot be swiped.
		if(mSwipeDisabled)
			return false;
		else
			return super.onTouchEvent(ev);
	}

	@Override
	public void setOffscreenPageLimit(int limit) {
			super.setOffscreenPageLimit(limit);
	}
}
