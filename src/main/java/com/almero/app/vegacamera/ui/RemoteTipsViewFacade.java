/*
 * Adapts a ViewPager to the tip-view interface so a tip sequence can be paged by swiping as well
 * as by index. setIndex jumps to a page without animation. After init, a page callback copies each
 * page the user swipes to into mCurrentIndex and passes it to the listener. remove unregisters
 * that callback and drops the listener, and orientation is ignored.
 */
package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.almero.app.vegacamera.util.CameraLog;

public class RemoteTipsViewFacade extends ViewPager implements ICameraTipsView {

	private static final String TAG = "RemoteTipsViewFacade";
	private int mCurrentIndex;
	/**
	 * When true, touch events are not passed to the pager, so swiping cannot change the page.
	 */
	private boolean mSwipeDisabled = false;
	private MyPageCallback mOnPageChangeCallback = null;
	private PageChangedListener mListener = null;
	
	public RemoteTipsViewFacade(Context context) {
		super(context);
		mContext = context;
	}
	
	public RemoteTipsViewFacade(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public void setListener(PageChangedListener listener){
		mListener = listener;
	}
	
	@Override
	protected void onFinishInflate() {
	}

	@Override
	public void setIndex(int index, boolean individual) {
		// The individual flag makes no difference here; the page is changed without a scroll
		// animation.
		mCurrentIndex = index;
		setCurrentItem(mCurrentIndex, false);
	}

	@Override
	public void setCurrentItem(int item) {
		CameraLog.d(TAG, "setCurrentItem "+item);
		super.setCurrentItem(item);
	}
	
	@Override
	public int getIndex() {
		return mCurrentIndex;
	}

	@Override
	public int getIndexCount() {
		// Returns the last page index, not the page count: three pages give 2, and no adapter
		// gives -1.
		int count = (getAdapter() == null ? 0 : getAdapter().getCount()) - 1;
		return count;
	}

	@Override
	public void remove() {
		mListener = null;
		setOnPageChangeListener(null);
		mOnPageChangeCallback = null;
	}

	@Override
	public void init() {
		// set page change callback
		if(mOnPageChangeCallback == null)
			mOnPageChangeCallback = new MyPageCallback();
		setOnPageChangeListener(mOnPageChangeCallback);
	}

	@Override
	public void setOrientation(int ori) {
		
	}
	
	 @Override
	 public boolean onTouchEvent(MotionEvent event) {
	  return mSwipeDisabled ? false : super.onTouchEvent(event);
	 }
	 
	@Override
	public void setOffscreenPageLimit(int limit){
		super.setOffscreenPageLimit(limit);
	}
	
	private class MyPageCallback extends ViewPager.SimpleOnPageChangeListener{
		@Override
		public void onPageSelected(int position){
			super.onPageSelected(position);
			CameraLog.d(TAG, "onPageSelected " + position);
			// Keeps getIndex in step with pages reached by swiping, not only those set through
			// setIndex.
			mCurrentIndex = position;
			if(mListener != null)
				mListener.onPageChanged(mCurrentIndex);
		}
	}

}
