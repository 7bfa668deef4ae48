/*
 * Adds a red text log over an existing layout for performance output. The constructor nests a
 * TextView in a LinearLayout inside a ScrollView half the device width wide and adds it to root,
 * which must be a ViewGroup. setText changes the text directly, while append goes through the
 * view's message queue. Neither should be called after onRelease, because the text view reference
 * is then null.
 */
package com.almero.app.vegacamera.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class PerformanceView {
	TextView mTestLogview;
	public PerformanceView(Context context, View root){
		LinearLayout LL = new LinearLayout(context);
		
		// Focus, clicks and touch handling are turned off; the view is scrolled only by code,
		// through fullScroll in append.
		ScrollView sv = new ScrollView(context);
		sv.setFocusable(false);
		sv.setEnabled(false);
		sv.setOnTouchListener(null);
		sv.setClickable(false);
		sv.setLayoutParams(new ViewGroup.LayoutParams(Util.GetDeviceWidth(context)/2, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		sv.addView(LL);
		
		mTestLogview = new TextView(context);
		mTestLogview.setTextColor(Color.RED);
		mTestLogview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LL.addView(mTestLogview);
		
		((ViewGroup)root).addView(sv);
	}
	
	/**
	 * Touches the view directly, unlike append, so it must be called on the UI thread.
	 */
	public void setText(CharSequence text){
		mTestLogview.setText(text);
	}
	
	/**
	 * Appends on the view's thread through post, then scrolls the scroll view to the bottom so the newest
	 * text stays visible.
	 */
	public void append(final CharSequence text){
		// Captured in a local so the posted runnable still has the view if onRelease clears the
		// field before it runs.
		final TextView view = mTestLogview;
		view.post(new Runnable() {
            @Override
            public void run() {
            	view.append(text);
            	// Two parent hops lead from TextView to LinearLayout to ScrollView, matching the
            	// nesting set up in the constructor.
            	final ScrollView sv = (ScrollView) view.getParent().getParent();
            	// Posted again so the scroll runs after the appended text has been laid out.
            	sv.post(new Runnable() {
            		@Override
            		public void run() {
            			sv.fullScroll(View.FOCUS_DOWN);
            		}
            	});
            }
        });
	}
	
	public void onRelease(){
		mTestLogview = null;
	}
}
