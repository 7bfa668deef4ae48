/*
 * Shows a paged remote-control tip walkthrough over the camera screen, either as a full sequence
 * or as a single tip, and rotates its buttons to the device orientation. Two tip views (landscape
 * and portrait) and two button layouts sit as children, and the orientation picks which pair is
 * active. changeTutorial pushes the shared index, count and orientation into that active pair.
 * show sets up state and blocks touches, clicks and back presses move the index or end the
 * walkthrough, and remove tears everything down and notifies the listener once.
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

public class RemoteTipsNormal extends RemoteTips {

	private static final String TAG = "CameraTips";
	/**
	 * Tip indices accepted by show(int, int); TIP_INDEX_ALL starts the full walkthrough instead of
	 * a single tip.
	 */
	public static final int TIP_INDEX_TIMER = 0;
	public static final int TIP_INDEX_DUALSHOT = 1;
	public static final int TIP_INDEX_PHOTOVIEW = 2;
	public static final int TIP_INDEX_ALL = -1;
	
	private ICameraTipsView mTutorialLand = null;
	private ICameraTipsView mTutorialPort = null;
	private ViewGroup mCurrentView = null;
	private Button mLeftBtn = null;
	private Button mRightBtn = null;
	private TextView mMiddleTextView = null;
	/**
	 * Zero-based page currently shown; -1 while hidden.
	 */
	private int mCurrentIndex = -1;
	/**
	 * Holds the last valid index (child count minus one), not the number of tips, so 0 means a
	 * single tip; -1 while hidden.
	 */
	private int mTutorialCount = -1;
	/**
	 * Degrees, reduced modulo 360; only 0, 90, 180 and 270 match the measure and layout cases.
	 */
	private int mOrientation = 0;
	private boolean isShow;
	/**
	 * True while a single tip is shown through show(int, int); clicks and back then close the tips
	 * instead of paging.
	 */
	private boolean isIndividual;
	private Context mContext;
	private RemoteTips.Listener mListener;

	private static final int LEFT_BUTTON = 0;
	private static final int MIDDLE_TEXTVIEW = 1;
	private static final int RIGHT_BUTTON = 2;
	
	private static final int LANDSCAPE = 0;		// 0, 180
	private static final int PORTRAIT = 1;		// 90, 270

	public RemoteTipsNormal(Context context) {
		super(context);
		mContext = context;
	}
	
	public RemoteTipsNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public void setListener(RemoteTips.Listener listener){
		mListener = listener;
	}
	
	@Override
	protected void onFinishInflate() {

		// Grabs the children right after inflation so the fields are ready before the first show;
		// remove later nulls them and show looks them up again.
		mTutorialLand = (ICameraTipsView) findViewById(R.id.remote_tip_view_land);
		mTutorialPort = (ICameraTipsView) findViewById(R.id.remote_tip_view_port);
		mTutorialCount = mTutorialLand.getIndexCount();
		mCurrentIndex = 0;
		
		mLeftBtn = (Button) findViewById(R.id.left_btn);
        mRightBtn = (Button) findViewById(R.id.right_btn);
        mMiddleTextView = (TextView) findViewById(R.id.middle);
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
        int h = b - t;
        // The active button layout is laid out at its unrotated size; in portrait the parent's
        // width and height are swapped so the child, once rotated in onMeasure, fills the parent.
        switch (mOrientation) {
            case 0: case 180:
                  if(mCurrentView != null)
                	  mCurrentView.layout(0, 0, w, h);
                  break;
            case 90: case 270:
              if(mCurrentView != null)
            	  mCurrentView.layout(0, 0, h, w);
              break;
        }			
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;
        if (mCurrentView == null) {
            setMeasuredDimension(w, h);
            return;
        }
        // In portrait the child is measured with the specs swapped and the result swapped back, so
        // this view reports the rotated footprint. Any other orientation value matches neither
        // case and leaves the size at 0 x 0.
        switch (mOrientation) {
            case 0: case 180:
            	measureChild(mCurrentView, widthMeasureSpec, heightMeasureSpec);
            	w = mCurrentView.getMeasuredWidth();
            	h = mCurrentView.getMeasuredHeight();
                break;
            case 90: case 270:
            	measureChild(mCurrentView, heightMeasureSpec, widthMeasureSpec);
            	w = mCurrentView.getMeasuredHeight();
            	h = mCurrentView.getMeasuredWidth();
                break;
        }
        setMeasuredDimension(w, h);
        CameraLog.d(TAG, "w " + w + " h " + h);	
        
        switch (mOrientation) {
            case 0: case 180:
                mCurrentView.setTranslationX(0);
                mCurrentView.setTranslationY(0);
                mCurrentView.setRotation(-mOrientation);
                break;
            case 90: case 270:
        		// Rotation turns the child about its center, so it is shifted to put that center
        		// on the parent's center. Example: a child 1920 wide and 1080 tall at 90 degrees
        		// gives w = 1080, h = 1920, a shift of -420 in X and +420 in Y, moving the center
        		// from (960, 540) to (540, 960).
        		mCurrentView.setTranslationX(-((h-w)/2));
            	mCurrentView.setTranslationY(((h-w)/2));
            	mCurrentView.setRotation(-mOrientation);
        		break;
        }		
    }
	
	@Override
	public void setOrientation(final int orientation) {

		// Ignored while hidden; show applies the orientation itself. A change swaps to the other
		// button layout and re-applies the current page to the matching tip view.
		if(isShow){
			int orien = orientation % 360;
			if(mOrientation != orien){
				mOrientation = orien;
				if(mCurrentView != null)
					mCurrentView.setVisibility(View.GONE);

            	mCurrentView = getCurrentButtonLayout();
            	mCurrentView.setVisibility(View.VISIBLE);
            	changeTutorial(getCurrentTutorial());
            	requestLayout();
			}
		}

	}
	
    @Override
	public void onClick(View v) {
		if(mLeftBtn == null || mRightBtn == null)
			return;
		
		
		// In single-tip mode the only live button is the confirm button, so any click closes the
		// tips.
		if(isIndividual){
			remove();
		}else{
			int id = v.getId();
			if(id == mLeftBtn.getId()){	// Backtostart
				// changeButtons only gives the left button this listener when the index is above
				// 0, so clicking it does not push the index below zero.
				if(mTutorialCount > 0){
					setCurrentIndex(--mCurrentIndex);
					changeTutorial(getCurrentTutorial());
				}
			}else if(id == mRightBtn.getId()){	// Next
				// On the last page the right button reads as confirm and closes the walkthrough;
				// otherwise it advances one page.
				if(mTutorialCount == mCurrentIndex){
					remove();
				}else if(mTutorialCount > mCurrentIndex){
					setCurrentIndex(++mCurrentIndex);
					changeTutorial(getCurrentTutorial());
				}
				
			}
		}
		
	}

	@Override
	public void show(int orientation) {
		isShow = true;
		// onTouch returns true, so this view consumes every touch and the camera screen beneath
		// gets none while tips are shown.
		setOnTouchListener(this);
		// remove nulls these references, so a show after remove looks the views up again and
		// re-initializes them.
		if(mTutorialLand == null){
			//view add
			mTutorialLand = (ICameraTipsView) findViewById(R.id.remote_tip_view_land);
			mTutorialLand.init();
		}

		if(mTutorialPort == null){
			//view add
			mTutorialPort = (ICameraTipsView) findViewById(R.id.remote_tip_view_port);
			mTutorialPort.init();
		}
		
		mTutorialCount = mTutorialLand.getIndexCount();
		mCurrentIndex = 0;
		
		if(mLeftBtn == null){
			mLeftBtn = (Button) findViewById(R.id.left_btn);
		}
		if(mRightBtn == null){
			mRightBtn = (Button) findViewById(R.id.right_btn);
		}
		if(mMiddleTextView == null){
			mMiddleTextView = (TextView) findViewById(R.id.middle);
		}
		if(mCurrentView != null)
			mCurrentView.setVisibility(View.GONE);
		// Must be set before getCurrentButtonLayout and changeTutorial, which both choose the
		// landscape or portrait children from it.
		mOrientation = orientation % 360;
		
    	mCurrentView = getCurrentButtonLayout();
    	mCurrentView.setVisibility(View.VISIBLE);
    	
		changeTutorial(getCurrentTutorial());
		requestLayout();
		
	}

	@Override
	public void show(int orientation, int index) {
		if(index == TIP_INDEX_ALL){
			show(orientation);
			return;
		}
		
		isShow = true;
		isIndividual = true;
		setOnTouchListener(this);
		if(mTutorialLand == null){
			//view add
			mTutorialLand = (ICameraTipsView) findViewById(R.id.remote_tip_view_land);
			mTutorialLand.init();
		}

		if(mTutorialPort == null){
			//view add
			mTutorialPort = (ICameraTipsView) findViewById(R.id.remote_tip_view_port);
			mTutorialPort.init();
		}
		
		mTutorialCount = mTutorialLand.getIndexCount();
		// Maps the requested tip to a child position for the current device; see
		// checkIndexByFeatures.
		mCurrentIndex = checkIndexByFeatures(index);
		
		if(mLeftBtn == null){
			mLeftBtn = (Button) findViewById(R.id.left_btn);
		}
		if(mRightBtn == null){
			mRightBtn = (Button) findViewById(R.id.right_btn);
		}
		if(mMiddleTextView == null){
			mMiddleTextView = (TextView) findViewById(R.id.middle);
		}
		// A single tip has no page counter, so the text is hidden.
		mMiddleTextView.setVisibility(View.INVISIBLE);
		
		if(mCurrentView != null)
			mCurrentView.setVisibility(View.GONE);
		mOrientation = orientation % 360;
		
    	mCurrentView = getCurrentButtonLayout();
    	mCurrentView.setVisibility(View.VISIBLE);

		changeTutorial(getCurrentTutorial());
		requestLayout();
	}
	
	@Override
	public void remove() {

		// Resets index and count to -1 and drops all view references, so the next show must
		// rebuild them; the listener is notified once and then cleared, so it has to be set again
		// for the next round.
		isShow = false;
		isIndividual = false;
		setOnTouchListener(null);
		mTutorialCount = -1;
		mCurrentIndex = -1;
		if(mTutorialLand != null){
			mTutorialLand.remove();
			mTutorialLand = null;
		}
		
		if(mTutorialPort != null){
			mTutorialPort.remove();
			mTutorialPort = null;
		}
		
		if(mLeftBtn != null){
			mLeftBtn = null;
		}
		if(mRightBtn != null){
			mRightBtn = null;
		}
		if(mMiddleTextView != null){
			mMiddleTextView = null;
		}
		
		if(mCurrentView != null){
			mCurrentView.setVisibility(View.GONE);
			mCurrentView = null;
		}
		setVisibility(View.GONE);
		
		if(mListener != null){
			mListener.OnRemoteTipRemove();
			mListener = null;
		}
	}
	
	private void setCurrentIndex(int i){
		mCurrentIndex = i;
	}
	
	/**
	 * Only the tip view for the current orientation is updated; the other keeps its old page until
	 * an orientation change calls this again. Needs mOrientation, mCurrentIndex and mTutorialCount
	 * already set.
	 */
	private void changeTutorial(ICameraTipsView view){
		view.setOrientation(mOrientation);
		view.setIndex(mCurrentIndex, isIndividual);
		changeButtons(getCurrentButtonLayout());
		changeMiddleText(mCurrentIndex, mTutorialCount, getCurrentButtonLayout());
	}
	
	private ICameraTipsView getCurrentTutorial(){
		// 0 and 180 use the landscape views; every other value uses the portrait ones.
		if(mOrientation != 0 && mOrientation != 180){
			return mTutorialPort;
		}
		else{
			return mTutorialLand;
		}
	}
	
	private void changeButtons(ViewGroup viewGroup){
        // Each button layout's second child is a row holding the left button, the page text and
        // the right button at positions 0, 1 and 2.
        Button leftBtn  = (Button)((LinearLayout)viewGroup.getChildAt(1)).getChildAt(0);
        Button rightBtn = (Button)((LinearLayout)viewGroup.getChildAt(1)).getChildAt(2);
		// Hidden buttons get a null listener so they cannot fire onClick. With a last index of 2
		// (three tips): index 0 shows only Next, index 1 shows both buttons, and index 2 shows the
		// left button and confirm.
		if(isIndividual){
			leftBtn.setOnClickListener(null);
			leftBtn.setVisibility(View.INVISIBLE);
			rightBtn.setOnClickListener(this);
			rightBtn.setText(mContext.getResources().getString(R.string.nfc_confim));
			rightBtn.setVisibility(View.VISIBLE);
		}else{
			if(mTutorialCount == 0){	// remain only one tutorial
				leftBtn.setOnClickListener(null);
				leftBtn.setVisibility(View.INVISIBLE);
				rightBtn.setOnClickListener(this);
				rightBtn.setText(mContext.getResources().getString(R.string.nfc_confim));
				rightBtn.setVisibility(View.VISIBLE);
			}else if(mTutorialCount > 0){
				if(mTutorialCount > mCurrentIndex){	// exist Tutorial On The Right
					if(mCurrentIndex > 0){	// exist Tutorial on The Left
						leftBtn.setOnClickListener(this);
						leftBtn.setText(mContext.getResources().getString(R.string.cling_backtostart));
						leftBtn.setVisibility(View.VISIBLE);
					}else if(mCurrentIndex == 0){	// No more Tutorial on The Left Anymore
						leftBtn.setOnClickListener(null);
						leftBtn.setVisibility(View.INVISIBLE);
					}
					rightBtn.setOnClickListener(this);
					rightBtn.setText(mContext.getResources().getString(R.string.cling_next));
					rightBtn.setVisibility(View.VISIBLE);
				}else if(mTutorialCount == mCurrentIndex){	// No More Tutorial on The Right Anymore
					if(mCurrentIndex > 0){	// exist Tutorial on the Left
						leftBtn.setOnClickListener(this);
						leftBtn.setText(mContext.getResources().getString(R.string.cling_backtostart));
						leftBtn.setVisibility(View.VISIBLE);
					}else if(mCurrentIndex == 0){	// No more Tutorial more
						leftBtn.setOnClickListener(null);
						leftBtn.setVisibility(View.INVISIBLE);
					}
					rightBtn.setOnClickListener(this);
					rightBtn.setText(mContext.getResources().getString(R.string.nfc_confim));
					rightBtn.setVisibility(View.VISIBLE);
				}
			}			
		}
		
	}
	
    private void changeMiddleText(int current, int total, ViewGroup viewGroup){
		if(isIndividual){
			if(mMiddleTextView != null){
				// Re-fetches the text view from the active layout, since each orientation has its
				// own; the null check keeps this from running before show has looked the view up.
				mMiddleTextView = ((TextView)((ViewGroup)viewGroup.getChildAt(1)).getChildAt(1));
				mMiddleTextView.setText(null);
			}
		}else {
			if(mMiddleTextView != null){
				mMiddleTextView = ((TextView)((ViewGroup)viewGroup.getChildAt(1)).getChildAt(1));
				mMiddleTextView.setVisibility(View.VISIBLE);
	        	// Shown one-based: index 0 with a last index of 2 reads "1 / 3".
	        	mMiddleTextView.setText((current+1) + " / " + (total+1));
			}
        	
		}
        
    }

	private ViewGroup getCurrentButtonLayout(){
		ViewGroup layout = null;
		if(mOrientation != 0 && mOrientation != 180){	// portrait
        	layout = (ViewGroup)getChildAt(1);
        }
        else {							// landscape
        	layout = (ViewGroup)getChildAt(0);
        }
		return layout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;	// consume touch event(no action)
	}

	@Override
	public void OnBackPressed() {
		CameraLog.d(TAG, "OnBackPressed go to previous mCurrentIndex " + mCurrentIndex);
		// Back steps one page toward the start, and closes the tips from the first page or from
		// single-tip mode.
		if(isIndividual){
			remove();
		}else{
			if(mCurrentIndex > 0){
        		setCurrentIndex(--mCurrentIndex);
        		changeTutorial(getCurrentTutorial());
			}
			else if(mCurrentIndex <= 0){
				remove();
			}
		}
	}

	/**
	 * On a single-camera device, indices after the dual-shot tip move down by one:
	 * TIP_INDEX_PHOTOVIEW (2) becomes 1, while 0 and 1 stay unchanged.
	 */
	private int checkIndexByFeatures(int index) {
		int unsupportedFeatureCount = 0;
		if(!CameraFeatures.IsSupportedDualCamera()){	// single camera
			if(index > TIP_INDEX_DUALSHOT)	unsupportedFeatureCount = unsupportedFeatureCount + 1;
		}	
		int i = index - unsupportedFeatureCount;
		return i;
	}	
	
}
