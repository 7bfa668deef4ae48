/*
 * Shows a swipeable tips overlay that follows device rotation. Two pagers, one fed from the
 * landscape layout array and one from the portrait array, sit in separate child layouts: child 0
 * is shown at 0 and 180 degrees, child 1 at 90 and 270, and each has its own close button and
 * page-dot row. show() must run first, because setOrientation() ignores calls until then. On
 * rotation the current page is carried over to the other pager, and the buttons and dots are
 * rebound to it. Measuring rotates the visible child by the negative orientation, and remove()
 * tears everything down and notifies the listener once.
 */
package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class RemoteTipsFacade extends RemoteTips implements  ICameraTipsView.PageChangedListener{

	private static final String TAG = "RemoteTips";
	
	public static final int TIP_INDEX_ALL = -1;
	public static final int TIP_INDEX_TIMER = 0;
	public static final int TIP_INDEX_DUALSHOT = 1;
	public static final int TIP_INDEX_PHOTOVIEW = 2;
	
	/**
	 * Set by show() and cleared by remove(); while false, orientation changes are ignored.
	 */
	private boolean isShow;
	/**
	 * When true, the page dots are hidden, and the flag is passed to the pager's setIndex;
	 * remove() resets it to false.
	 */
	private boolean isIndividual;
	
	/**
	 * Orientation in degrees, always reduced modulo 360 before it is stored.
	 */
	private int mOrientation;
	
	private Listener mListener;
	
	private ICameraTipsView mTutorialLand = null;
	private ICameraTipsView mTutorialPort = null;
	private ViewGroup mCurrentView = null;
	private LinearLayout mMiddlePageIcon = null;
	
	private Button mCloseBtn = null;

	/**
	 * Page shown by the active pager; it is -1 after remove() and 0 right after setup.
	 */
	private int mCurrentIndex = -1;
	
	/**
	 * Page count taken from the landscape array, and used for both pagers' offscreen limit and for
	 * the number of dots.
	 */
	private int mTutorialCount = -1;
	 
	private Context mContext;
	
	// View Pager Part.
	private MyPagerAdapter mPageAdapterLand = null;
	private MyPagerAdapter mPageAdapterPort = null;
	
	private final int ID_TIPS_LAND_ARRAY = R.array.remote_tips_landscape;
	private final int ID_TIPS_PORT_ARRAY = R.array.remote_tips_portrait;
	
	private final int ID_MIDDLE_ICON = R.id.middle;
	private final int ID_CLOSE_BUTTON = R.id.right_btn;
	
	/**
	 * Equal to 0 degrees, so it serves as the 0 case label next to 180 in the orientation
	 * switches.
	 */
	private static final int LANDSCAPE = 0;
	private static final int PORTRAIT = 1;
	
	public RemoteTipsFacade(Context context) {
		super(context);
		mContext = context;
	}
	
	public RemoteTipsFacade(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	
	@Override
	public void setListener(Listener listener) {
		mListener = listener;
	}
	
	
	@Override
	protected void onFinishInflate() {
		
		// Builds the pagers as soon as the children exist, so that show() finds them already made
		// unless remove() has cleared them.
		createViewPager();
		
		mMiddlePageIcon = (LinearLayout) findViewById(ID_MIDDLE_ICON);
		mCloseBtn = (Button) findViewById(ID_CLOSE_BUTTON);
		mCloseBtn.setOnClickListener(this);
	}
	
	private void createViewPager(){

		if(mPageAdapterLand == null){
			mPageAdapterLand = new MyPagerAdapter(mContext, ID_TIPS_LAND_ARRAY);
		}
		if(mPageAdapterPort == null){
			mPageAdapterPort = new MyPagerAdapter(mContext, ID_TIPS_PORT_ARRAY);
		}
		
		// Only the landscape array sets the count, so the portrait array is expected to have the
		// same length.
		int[] tips_array = getResources().getIntArray(ID_TIPS_LAND_ARRAY);
		mTutorialCount = tips_array.length;
		
		if(mTutorialLand == null){
			mTutorialLand = (RemoteTipsViewFacade)findViewById(R.id.remote_tip_view_land);
			((RemoteTipsViewFacade) mTutorialLand).setAdapter(mPageAdapterLand);
			mTutorialLand.init();
			// ?? Land은 Page Index 관리를 해주어야하나?
			mTutorialLand.setOffscreenPageLimit(mTutorialCount);
			mTutorialLand.setListener(this); 
		}
		
		if(mTutorialPort == null){
			mTutorialPort = (RemoteTipsViewFacade)findViewById(R.id.remote_tip_view_port);
			((RemoteTipsViewFacade) mTutorialPort).setAdapter(mPageAdapterPort);
			mTutorialPort.init();
			mTutorialPort.setOffscreenPageLimit(mTutorialCount);
			mTutorialPort.setListener(this);
		}
		
		// A freshly built pager starts on the first page.
		mCurrentIndex = 0;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top,	int right, int bottom) {
		
		int width = right - left;
		int height = bottom - top;
		

		// For 90 and 270 the child gets the swapped size, so that after its rotation in onMeasure
		// it fills this view. Any other orientation value leaves the child unlaid out.
		switch(mOrientation) {
				case LANDSCAPE: 
				case 180:
					if(mCurrentView != null)
						mCurrentView.layout(0, 0, width, height);
					break;
					
				case 90:
				case 270:
					if(mCurrentView != null)
						mCurrentView.layout(0, 0, height, width);
					break;
					
				default:
					break;
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int maxWidth = 0;
		int maxHeight = 0;

		if(mCurrentView == null) {
			setMeasuredDimension(maxWidth, maxHeight);
			
		} else {

			switch(mOrientation) {
				case LANDSCAPE: 
				case 180:
					measureChild(mCurrentView, widthMeasureSpec, heightMeasureSpec);
					maxWidth = mCurrentView.getMeasuredWidth();
					maxHeight = mCurrentView.getMeasuredHeight();
					
					break;
					
				case 90:
				case 270:
					// The specs are swapped because the child is later rotated a quarter turn. Its
					// measured height becomes this view's width, and its width becomes this view's
					// height.
					measureChild(mCurrentView, heightMeasureSpec, widthMeasureSpec);
					maxWidth = mCurrentView.getMeasuredHeight();
					maxHeight = mCurrentView.getMeasuredWidth();

					break;
				default:
					break;
			}

			setMeasuredDimension(maxWidth, maxHeight);

			switch(mOrientation) {
				case LANDSCAPE: 
				case 180:
					mCurrentView.setTranslationX(0);
					mCurrentView.setTranslationY(0);
					mCurrentView.setRotation(-mOrientation);
					break;
					
				case 90:
				case 270:
					// This recenters the rotated child. For example, a child measured 800 wide by
					// 480 tall gives maxWidth 480 and maxHeight 800, so it is shifted by -160 in x
					// and +160 in y. Its centre then moves from (400,240) to (240,400), and after
					// the -90 rotation it covers 0..480 by 0..800.
					mCurrentView.setTranslationX(-((maxHeight-maxWidth)/2)); 
					mCurrentView.setTranslationY((maxHeight-maxWidth)/2);
					mCurrentView.setRotation(-mOrientation);
					break;
					
				default:
					break;
			}
		}
	}

	@Override
	public void setOrientation(int orientation) {
		
		if(!isShow)
			return;

		orientation = (orientation % 360);
		if(mOrientation == orientation)
			return;

		// The page is read from the pager of the old orientation before mOrientation changes, so
		// the newly shown pager opens on the same page.
		int tmpIndex = 0;
				
		if( (mOrientation == LANDSCAPE) || (mOrientation == 180) ) {
			tmpIndex = ((RemoteTipsViewFacade) mTutorialLand).getCurrentItem();
		} else {

			tmpIndex = ((RemoteTipsViewFacade) mTutorialPort).getCurrentItem();
		} 
		
		mCurrentIndex = tmpIndex;
		mOrientation = orientation;

		if(mCurrentView != null) {
			mCurrentView.setVisibility(View.GONE);
		}
		mCurrentView = getCurrentButtonLayout();
		mCurrentView.setVisibility(View.VISIBLE);
		changeTutorial(getCurrentTutorial());
		
		// requestLayout is needed because the swap between width and height, and the translation,
		// are applied only in onMeasure and onLayout.
		requestLayout();  //onMeasure -> onLayout 수행함.
		
	}

	@Override
	public void onClick(View v) {
    	// Only the close button of the current layout is registered, through changeButtons, so no
    	// other view can trigger remove here.
    	if (mCloseBtn != null && v.getId() == mCloseBtn.getId()) {
    		remove();
		} 
	}

	@Override
	public void show(int orientation) {
		
		isShow = true;
		
		// Touches that reach this overlay are consumed by onTouch, which returns true; remove()
		// clears the listener again.
		this.setOnTouchListener(this);
		
		createViewPager();
		
		// Every show starts from the first page, whatever page was open before.
		mCurrentIndex = 0;
		
		if(mMiddlePageIcon == null) {
			mMiddlePageIcon = (LinearLayout) findViewById(ID_MIDDLE_ICON);	
		}
		
		if(mCloseBtn == null) {
			mCloseBtn = (Button) findViewById(ID_CLOSE_BUTTON);
			mCloseBtn.setOnClickListener(this);
		}
		
		if(mCurrentView != null) {
			mCurrentView.setVisibility(View.GONE);
		}
		// This sets mOrientation directly, which skips the early returns in setOrientation that
		// would fire while the overlay was hidden or the angle was unchanged.
		mOrientation = orientation % 360;
		mCurrentView = getCurrentButtonLayout();
		mCurrentView.setVisibility(View.VISIBLE);
		
		changeTutorial(getCurrentTutorial());		
		requestLayout(); 
	}

	@Override
	public void remove() {
		
		isShow = false;
		
		isIndividual = false;
		this.setOnTouchListener(null);
		
		mTutorialCount = -1;
		mCurrentIndex = -1;
		
		// Adapters and page listeners are detached from the pagers first; the adapters are
		// released only after that.
		if(mTutorialLand != null) {
			((RemoteTipsViewFacade) mTutorialLand).setAdapter(null);
			mTutorialLand.setListener(null);
			mTutorialLand.remove();
			((RemoteTipsViewFacade) mTutorialLand).removeAllViews();
			mTutorialLand = null;
		}
		if(mTutorialPort != null) {
			((RemoteTipsViewFacade) mTutorialPort).setAdapter(null);
			mTutorialPort.setListener(null);
			mTutorialPort.remove();
			((RemoteTipsViewFacade) mTutorialPort).removeAllViews();
			mTutorialPort = null;
		}
		
		// Release viewpager pack.
		if(mPageAdapterLand != null){
			mPageAdapterLand.release();
			mPageAdapterLand = null;
		}
		if(mPageAdapterPort != null){
			mPageAdapterPort.release();
			mPageAdapterPort = null;
		}
		
		if(mMiddlePageIcon != null) {
			mMiddlePageIcon.removeAllViews();
			mMiddlePageIcon = null;
		}
		
		if(mCloseBtn != null) {
			mCloseBtn.setOnClickListener(null);
			mCloseBtn = null;
		}
		
		if(mCurrentView != null) {
			mCurrentView.setVisibility(View.GONE);
			mCurrentView = null;
		}
		
		setVisibility(View.GONE);
		
		// The listener is nulled after the call, so a second remove() does not notify it again.
		if(mListener != null) {
			mListener.OnRemoteTipRemove();
			mListener = null;
		}
	}
	
	private void changeTutorial(ICameraTipsView view) {
		// Orientation and page index go to the pager first, then the close button and dots are
		// rebound to the layout that matches mOrientation.
		view.setOrientation(mOrientation);
		view.setIndex(mCurrentIndex, isIndividual);
		
		changeButtons(getCurrentButtonLayout());	
		changeMiddleText(mCurrentIndex, mTutorialCount, getCurrentButtonLayout());	
	}
	
	private ICameraTipsView getCurrentTutorial() {
		return (mOrientation == 0 || mOrientation == 180) ? mTutorialLand : 
																					  mTutorialPort;
	}
	
	/**
	 * Each orientation layout has its own close button under the same id, so the old button's
	 * click listener is removed before the one in buttonView is looked up and registered.
	 */
	private void changeButtons(ViewGroup buttonView) {
		
		if(mCloseBtn != null) {
			mCloseBtn.setOnClickListener(null);
			mCloseBtn = null;
		}
		mCloseBtn = (Button) buttonView.findViewById(ID_CLOSE_BUTTON);
		mCloseBtn.setOnClickListener(this);
	}
	
	/**
	 * The dot row is looked up again in the given layout each time, because each orientation
	 * layout has its own dot row.
	 */
	private void changeMiddleText(int index, int totalCount, ViewGroup layout) {
		
		{

			mMiddlePageIcon= (LinearLayout) layout.findViewById(ID_MIDDLE_ICON);
			
			if(isIndividual) {

				if(mMiddlePageIcon != null) {
					mMiddlePageIcon.setVisibility(View.INVISIBLE);
				}
				
			} else {
				
				// Dots are built only into an empty row, so each row is filled once and later
				// calls only update the selection.
				if (mMiddlePageIcon.getChildCount() == 0) { // 보유 자식이 없을때만 사용
					
					// width, height
					int tmpPageIconWidth = (int) mContext.getResources().getDimension(R.dimen.tips_middle_page_icon_width);
					// spaceing
					int tmpPageIconMargin = (int) mContext.getResources().getDimension(R.dimen.tips_middle_page_icon_margin);
					
					for (int i = 0; i <  mTutorialCount ; i++) {
						ImageView tmpView = new ImageView(mContext);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tmpPageIconWidth, tmpPageIconWidth);
						// Each dot is square, using the width dimension for both sides, and all
						// dots except the first are given the spacing as a left margin.
						params.leftMargin = (i == 0) ? 0 : tmpPageIconMargin; 
						tmpView.setLayoutParams(params);
						tmpView.setBackground(this.getResources().getDrawable(
								R.drawable.btn_tips_page));
						mMiddlePageIcon.addView(tmpView);
					}
				}
				
				// index에 해당하는 page icon 만 선택처리함.
				if(mMiddlePageIcon != null) {
					// Exactly one dot is selected. With 3 dots and index 1, dots 0 and 2 are
					// cleared and dot 1 is selected. An index of -1 or one past the end leaves all
					// dots cleared.
					for (int i = 0 ; i < mMiddlePageIcon.getChildCount() ; i++) {
						if (i == index) {
							mMiddlePageIcon.getChildAt(i).setSelected(true);
						} else {
							mMiddlePageIcon.getChildAt(i).setSelected(false);
						}
					}
				}
			}
		}
	}
	
	private ViewGroup getCurrentButtonLayout() {
				
		// Child 0 holds the landscape layout and child 1 the portrait layout, matching
		// getCurrentTutorial.
		return (mOrientation == 0 || mOrientation == 180) ? (ViewGroup) this
					.getChildAt(0) : (ViewGroup) this.getChildAt(1);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		CameraLog.d(TAG, "onTouch");
		return true;
	}

	@Override
	public void OnBackPressed() {
		// The back key closes the tips the same way the close button does.
		CameraLog.d(TAG, "OnBackPressed ");
		
		remove();
	}
	
	
	// View Pager Part.
	private class MyPagerAdapter extends PagerAdapter{
		

		TypedArray mTypedArray = null;
		private int pageCount = 0;
		
		private LayoutInflater mInflater;

		public MyPagerAdapter(Context context, int typedArrId) {
			super();

			mInflater = LayoutInflater.from(context);

			//Tips Layout Array Id
			mTypedArray = getResources().obtainTypedArray(typedArrId);
			
			// The page count is the length of the same array that supplies the layout ids, read as
			// ints.
			pageCount = getResources().getIntArray(typedArrId).length;
		}

		@Override
		public int getCount() {
			return pageCount;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Views are matched by id, so pages whose root views share an id cannot be told apart.
			return view.getId() == ((View)object).getId();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Layout Id,
			int rid = mTypedArray.getResourceId(position, 0);

			// inflate layout res.
			View v = mInflater.inflate(rid, null);
			
			// A page tagged this way holds two variants as children 0 and 1. Child 0 is shown when
			// the orientation at inflation time is 0 or 90, and child 1 for 180 or 270.
			if(v.getTag() != null && v.getTag().equals("has_reverse")){
				if(mOrientation == 0 || mOrientation == 90) {
					((ViewGroup)v).getChildAt(0).setVisibility(View.VISIBLE);
					((ViewGroup)v).getChildAt(1).setVisibility(View.GONE);
				}else {
					((ViewGroup)v).getChildAt(0).setVisibility(View.GONE);
					((ViewGroup)v).getChildAt(1).setVisibility(View.VISIBLE);
				}
			}

			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View)object;
			// Drawables are unbound through Util before the page leaves the pager.
			Util.UnBindDrawables(view);
			((ViewPager)container).removeView(view);
		}
		
		public void release(){
			mInflater = null;
			// The null check makes repeat calls harmless, because the array is recycled once and
			// then dropped.
			if (mTypedArray != null) {
				mTypedArray.recycle();
			}
			mTypedArray = null;
		}
	}
	
	@Override
	public void onPageChanged(int page){
		//present current page
		CameraLog.d(TAG, "onPageChanged " + page);

		// The index and dots are updated only when the page actually changes.
		if( mCurrentIndex != page){
			mCurrentIndex = page;
			changeMiddleText(page,mTutorialCount, getCurrentButtonLayout());
		}

	}

}
