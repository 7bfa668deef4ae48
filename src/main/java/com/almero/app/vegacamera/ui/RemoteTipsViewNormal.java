/*
 * Shows one tip at a time from a stack of child views, with no paging of its own. init snapshots
 * the children into a list, and setIndex then makes only the chosen child visible. For tips tagged
 * "has_reverse", the orientation picks between a normal and a reversed sub-view. remove hides
 * every tip and drops the list, so init must run again before the next setIndex.
 */
package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class RemoteTipsViewNormal extends FrameLayout implements ICameraTipsView {

	/**
	 * Filled by init; setIndex and remove walk it by the current child count, so the children must
	 * not change between init and remove.
	 */
	private ArrayList<View> mTipList = null;
	private int mCurrentIndex;	
	private int mOrientation;
	
	private static final int NORMAL_VIEW = 0;
	private static final int REVERSE_VIEW = 1;
	
	public RemoteTipsViewNormal(Context context) {
		super(context);
	}

	public RemoteTipsViewNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	@Override
	protected void onFinishInflate() {
		init();
	}

	@Override
	public void setIndex(int index, boolean individual) {

		mCurrentIndex = index;
		if(individual){
			showSpecifiedView(index);
		}else
			showIndex(index);
	}

	@Override
	public int getIndex() {
		return mCurrentIndex;
	}

	@Override
	public int getIndexCount() {
		// Last child index, not the count: three tips give 2.
		int count =getChildCount() - 1;
		return count;
	}

	@Override
	public void remove() {
		if(mTipList != null){	// hide all tips
			for(int i = 0; i < (getChildCount()); i++){
				mTipList.get(i).setVisibility(View.GONE);
			}
			mTipList.clear();
			mTipList = null;
		}
	}

	private void showIndex(int index) {

		// Hides every child except the requested one; an index outside the range hides all.
		for(int i = 0; i < getChildCount(); i++){
			if(i != index){
				mTipList.get(i).setVisibility(View.GONE);
			}else{
				mTipList.get(i).setVisibility(View.VISIBLE);
				ViewGroup v = (ViewGroup) mTipList.get(i);
				// A tip tagged "has_reverse" holds a normal sub-view at position 0 and a reversed
				// one at position 1. At 0 and 90 the normal one shows, at 180 and 270 the reversed
				// one, and any other value leaves both as they were.
				if(hasReverse(mTipList.get(i))){
					if(mOrientation == 0){
						v.getChildAt(REVERSE_VIEW).setVisibility(View.GONE);
						v.getChildAt(NORMAL_VIEW).setVisibility(View.VISIBLE);
					}else if(mOrientation == 180){
						v.getChildAt(NORMAL_VIEW).setVisibility(View.GONE);
						v.getChildAt(REVERSE_VIEW).setVisibility(View.VISIBLE);
					}else if(mOrientation == 90){
						v.getChildAt(REVERSE_VIEW).setVisibility(View.GONE);
						v.getChildAt(NORMAL_VIEW).setVisibility(View.VISIBLE);
					}else if(mOrientation == 270){
						v.getChildAt(NORMAL_VIEW).setVisibility(View.GONE);
						v.getChildAt(REVERSE_VIEW).setVisibility(View.VISIBLE);
					}
				}
				else mTipList.get(i).setVisibility(View.VISIBLE);
				
			}
		}
	}

	private void showSpecifiedView(int index) {
		// Single-tip mode only swaps which child is visible, without the normal or reversed
		// choice.
		for(int i = 0; i < getChildCount(); i++){
			if(i != index) {
				mTipList.get(i).setVisibility(View.GONE);
			}
			else{	
				mTipList.get(i).setVisibility(View.VISIBLE);
				if(index != 0){
					mTipList.get(i).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void init() {
		// Builds the list only when none exists; after remove clears it, the next call rebuilds it
		// from the current children.
		if(mTipList == null){
			mTipList = new ArrayList<View>();
			for(int i = 0; i < getChildCount(); i++){
				mTipList.add(getChildAt(i));
			}
		}	
	}

	@Override
	public void setOrientation(int ori) {
		mOrientation = ori;
	}

	/**
	 * Paging hooks from the interface do nothing here, since every tip is a plain child view.
	 */
	@Override
	public void setListener(PageChangedListener listener) {}

	@Override
	public void setCurrentItem(int item) {}

	@Override
	public void setOffscreenPageLimit(int limit) {}
    
	private boolean hasReverse(View v){
		String s = (String)v.getTag();
		return (s != null && s.equals("has_reverse"));
	}
	
}
