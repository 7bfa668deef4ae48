/*
 * Turns two-finger pinch gestures on the preview into zoom levels for a listener. DispatchTouchEv
 * decides per event whether the gesture is multi-touch and only then feeds the event to a
 * ScaleGestureDetector, which calls back onScaleBegin, onScale and onScaleEnd here. onScale scales
 * a virtual circle size by the gesture and maps it linearly onto zoom 0 up to the camera's maximum
 * zoom. SetListener and SetAppData must be called before a pinch begins, and Release disables
 * everything.
 */
package com.almero.app.vegacamera;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.util.CameraLog;

public class PreviewGestures extends ScaleGestureDetector.SimpleOnScaleGestureListener{

	private static final String TAG = "PreviewGestures";
	
	public static final int ZOOM_IN = 0;
	public static final int ZOOM_OUT = 1;
	
	private ScaleGestureDetector mScale;
	
	private boolean isEnable;
	private boolean isScaling;
    private boolean isMulti;
    
    private AppData mAppData;
	private Listener mListener;
	/**
	 * Kept between gestures, so a new pinch continues from the last size; the initial 30 lies
	 * below the minimum of 100 set in onScaleBegin and is clamped up to it unless the first step
	 * more than triples it.
	 */
	private int mCircleSize = 30;
	private int mMinCircle = 1;
	private int mMaxCircle = 0;
	private int mMinZoom = 0;
	private int mMaxZoom = 0;
	
	public interface Listener{
        void onScaleBegin();
        void onScaleEnd();
		void ZoomControlByValue(int zoomlevel);
	}
	
	public PreviewGestures(Context context){
		mScale = new ScaleGestureDetector(context, this);
		isEnable = true;
	}
	
	public void SetListener(Listener listener){
		mListener = listener;
	}
	
	public void SetEnable(boolean enable){
		isEnable = enable;
	}

	public boolean IsEnable(){
		return isEnable;
	}

	public boolean IsScaling(){
		return isScaling;
	}

	public boolean IsMulti(){
		return isMulti;
	}

	public boolean DispatchTouchEv(MotionEvent ev){
		boolean ret = false;
		
		CameraLog.i(TAG, "dispatchTouch " + isEnable);
		if(!isEnable){
			// Disabling mid-pinch still sends the end callback, so the listener is not left in a
			// scaling state.
			if(isScaling == true)
				onScaleEnd(mScale);
			return false;
		}else{
			int action = ev.getActionMasked();
			int pointerIndex = (((ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
						>> MotionEvent.ACTION_POINTER_INDEX_SHIFT));
			// findPointerIndex returns -1 when no pointer has that id, which also passes this
			// check; results of 2 or more skip the event and return false.
			int pointerId = ev.findPointerIndex(pointerIndex);
			
			if(pointerId < 2){
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						isMulti = false;
						break;
						
					case MotionEvent.ACTION_POINTER_DOWN:
						isMulti = true;
						break;

					case MotionEvent.ACTION_POINTER_UP:
						isScaling = false;
						isMulti = false;
						onScaleEnd(mScale);
						break;
						
					case MotionEvent.ACTION_UP:
						isMulti = false;
						break;
				}
			
				// Only multi-touch events reach the detector, and the return value tells the
				// caller whether this class took the event.
				if(isMulti)
					mScale.onTouchEvent(ev);
				
				ret = isMulti;
			}
		}
		
		return ret;
	}

	
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scalefactor = detector.getScaleFactor();

		// Squaring the factor makes the size change faster than the pinch itself, and the product
		// is truncated to an int.
		float circleSize = (int)((float)mCircleSize * scalefactor * scalefactor);
				
		circleSize = Math.max(mMinCircle, circleSize);
		circleSize = Math.min(mMaxCircle, circleSize);
		
		// The listener is told only when the whole-number size actually changes.
		if(mListener != null && (int)circleSize != mCircleSize){
			mCircleSize = (int)circleSize;
			// Maps sizes 100 to 300 linearly onto mMinZoom to mMaxZoom with integer division, e.g.
			// size 242 and maximum zoom 60 give (142*60)/200 = 42.
			int value = mMinZoom + ((mCircleSize - mMinCircle)*(mMaxZoom-mMinZoom))/(mMaxCircle - mMinCircle);
			mListener.ZoomControlByValue(value);
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		CameraLog.d(TAG,"onScaleBegin()");
		
		isScaling = true;
		mMinCircle = 100;
		mMaxCircle = 300;
		mMinZoom = 0;
		mMaxZoom = mAppData.GetParam().getMaxZoom();
		
        mListener.onScaleBegin();
		return super.onScaleBegin(detector);
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		CameraLog.d(TAG,"onScaleEnd()");
		
		isScaling = false;
		
        mListener.onScaleEnd();

		super.onScaleEnd(detector);
	}

	public void Release() {
		isScaling = false;
		isEnable = false;
		isMulti = false;
		mListener = null;
		mScale = null;
		mAppData = null;
	}
	
	public void SetAppData(AppData appData){
		mAppData = appData;
	}
}
