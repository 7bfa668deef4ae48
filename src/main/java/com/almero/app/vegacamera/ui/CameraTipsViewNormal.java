/*
 * A frame layout that shows one of its inflated child tip panels at a time and hides the rest.
 * After inflation, onFinishInflate copies the children in order into mTipList through init, and
 * drops the second child when dual camera is unsupported. setOrientation only stores the rotation;
 * the next setIndex reads it and, through showIndex or showSpecifiedView, makes the chosen tip
 * visible. Tips tagged "has_reverse" hold two sub-layouts, and the orientation picks which one
 * shows. remove() hides the listed tips and discards the list.
 */
package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;

import java.util.ArrayList;

public class CameraTipsViewNormal extends FrameLayout implements ICameraTipsView {

	/**
	 * Child positions of the two top-level tips; the child at REVERSE_VIEW is the one removed when
	 * dual camera is unsupported.
	 */
	private static final int NORMAL_VIEW = 0;
	private static final int REVERSE_VIEW = 1;

	/**
	 * These IDs are looked up inside the visible orientation sub-layout of the first tip in
	 * showSpecifiedView; each suffix is the orientation its lookup is used for.
	 */
	private static final int ID_TIMER_LAYOUT_90 = R.id.timer_relative_90;
	private static final int ID_TIMER_LAYOUT_270 = R.id.timer_relative_270;
	private static final int ID_TIMER_LAYOUT_0 = R.id.timer_relative_0;
	private static final int ID_TIMER_LAYOUT_180 = R.id.timer_relative_180;

	private static final int ID_MODE_LAYOUT_90 = R.id.mode_relative_90;
	private static final int ID_MODE_LAYOUT_270 = R.id.mode_relative_270;
	private static final int ID_MODE_LAYOUT_0 = R.id.mode_relative_0;
	private static final int ID_MODE_LAYOUT_180 = R.id.mode_relative_180;


	private int mCurrentIndex;
	/**
	 * Degrees; only 0, 90, 180 and 270 choose a sub-layout, and any other value leaves both
	 * sub-layouts as they were.
	 */
	private int mOrientation;
	private Context mContext;
	/**
	 * Child snapshot built by init, in the same order as the children; null after remove().
	 */
	private ArrayList<View> mTipList = null;

	public CameraTipsViewNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public CameraTipsViewNormal(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		// init has to run before the removal so both removals hit the same position, e.g. children
		// A,B,C become A,C in the view and in the list.
		init();

		if(!CameraFeatures.IsSupportedDualCamera()) {
			removeViewAt(REVERSE_VIEW);
			mTipList.remove(REVERSE_VIEW);
		}
	}

	@Override
	public void setIndex(int index, boolean isIndividual) {
		mCurrentIndex = index;
		
		if(isIndividual) {
			showSpecifiedView(index);
		} else {
			showIndex(index);
		}
	}

	@Override
	public int getIndex() {
		return mCurrentIndex;
	}
	
	@Override
	public int getIndexCount() {
		// Reports one fewer than the number of children, e.g. 3 children give 2.
		return getChildCount()-1;
	}

	@Override
	public void remove() {
		if(mTipList != null) {
			// Loops over the child count, relying on the list matching the children one to one.
			for(int i=0; i<getChildCount(); i++) {
				mTipList.get(i).setVisibility(View.GONE);
			}
			mTipList.clear();
			// setIndex reads this list, so init must run again before the next setIndex.
			mTipList = null;
		}
	}

	@Override
	public void setListener(PageChangedListener listener) {
		// not used
	}

	@Override
	public void setCurrentItem(int index) {
		// not used
	}

	@Override
	public void setOffscreenPageLimit(int mode) {
		// not used
	}

	private void showIndex(int index) {

		// Hides every tip except the one at index; an index outside the children hides them all.
		for(int i=0; i<getChildCount(); i++) {
			if(i != index) {
				mTipList.get(i).setVisibility(View.GONE);
			} else {
				mTipList.get(i).setVisibility(View.VISIBLE);
				ViewGroup v = (ViewGroup) mTipList.get(i);
				// In a tagged tip, child 0 shows for orientations 0 and 90 and child 1 shows for
				// 180 and 270.
				if(hasReverse(mTipList.get(i))) {
					if(mOrientation == 0) {
						v.getChildAt(1).setVisibility(View.GONE);
						v.getChildAt(0).setVisibility(View.VISIBLE);
					} else if(mOrientation == 180) {
						v.getChildAt(0).setVisibility(View.GONE);
						v.getChildAt(1).setVisibility(View.VISIBLE);
					} else if(mOrientation == 90) {
						v.getChildAt(1).setVisibility(View.GONE);
						v.getChildAt(0).setVisibility(View.VISIBLE);
					} else if(mOrientation == 270) {
						v.getChildAt(0).setVisibility(View.GONE);
						v.getChildAt(1).setVisibility(View.VISIBLE);
					}
				} else {
					mTipList.get(i).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	// specified with ID 
	private void showSpecifiedView(int index) {

		// Same selection as showIndex, but for index 0 the shown sub-layout also gets its mode
		// layout set INVISIBLE (keeping its space) and its timer layout VISIBLE.
		for(int i=0; i<getChildCount(); i++) {
			if(i != index) {
				mTipList.get(i).setVisibility(View.GONE);
			} else {
				mTipList.get(i).setVisibility(View.VISIBLE);
				ViewGroup v = (ViewGroup) mTipList.get(i);
				if(hasReverse(mTipList.get(i))) {
					if(mOrientation == 0) {
						v.getChildAt(1).setVisibility(View.GONE);
						// first tip: hide the mode layout, show only the timer layout
						if(index == 0) {
							(v.getChildAt(0).findViewById(ID_MODE_LAYOUT_0)).setVisibility(View.INVISIBLE);
							(v.getChildAt(0).findViewById(ID_TIMER_LAYOUT_0)).setVisibility(View.VISIBLE);
						}
						v.getChildAt(0).setVisibility(View.VISIBLE);
					} else if(mOrientation == 180) {
						v.getChildAt(0).setVisibility(View.GONE);
						// first tip: hide the mode layout, show only the timer layout
						if(index == 0) {
							(v.getChildAt(1).findViewById(ID_MODE_LAYOUT_180)).setVisibility(View.INVISIBLE);
							(v.getChildAt(1).findViewById(ID_TIMER_LAYOUT_180)).setVisibility(View.VISIBLE);
						}
						v.getChildAt(1).setVisibility(View.VISIBLE);
					} else if(mOrientation == 90) {
						v.getChildAt(1).setVisibility(View.GONE);
						// first tip: hide the mode layout, show only the timer layout
						if(index == 0) {
							(v.getChildAt(0).findViewById(ID_MODE_LAYOUT_90)).setVisibility(View.INVISIBLE);
							(v.getChildAt(0).findViewById(ID_TIMER_LAYOUT_90)).setVisibility(View.VISIBLE);
						}
						v.getChildAt(0).setVisibility(View.VISIBLE);
					} else if(mOrientation == 270) {
						v.getChildAt(0).setVisibility(View.GONE);
						// first tip: hide the mode layout, show only the timer layout
						if(index == 0) {
							(v.getChildAt(1).findViewById(ID_MODE_LAYOUT_270)).setVisibility(View.INVISIBLE);
							(v.getChildAt(1).findViewById(ID_TIMER_LAYOUT_270)).setVisibility(View.VISIBLE);
						}
						v.getChildAt(1).setVisibility(View.VISIBLE);
					}
				} else {
					// An untagged tip was already made visible above, so index 0 is not set again
					// here.
					if(index != 0) {
						mTipList.get(i).setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	public void init() {
		// Built only once, so later calls keep the first snapshot even if the children changed.
		if(mTipList == null) {
			mTipList = new ArrayList<View>();
			for(int i=0; i<getChildCount(); i++) {
				mTipList.add(getChildAt(i));
			}
		}

	}

	private boolean hasReverse(View v) {
		// The tag must be a String or the cast throws; only the exact tag "has_reverse" counts.
		String tag = (String) v.getTag();
		if(tag == null) return false;
		if(tag.equals("has_reverse")) return true;
		else return false;
	}



	@Override
	public void setOrientation(int ori) {
		// Only stored; it takes effect on the next setIndex.
		mOrientation = ori;
	}

}
