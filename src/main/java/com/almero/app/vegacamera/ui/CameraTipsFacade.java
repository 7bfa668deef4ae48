/*
 * Shows a paged tips overlay that holds one pager for landscape and one for portrait. Each pager
 * gets its own adapter, filled from a typed array of page layouts. show() builds the pagers and
 * makes child 0 or child 1 of this frame visible according to orientation. It then syncs that
 * pager's page, the close button and the row of page dots. setOrientation carries the current page
 * over when the device turns, and onMeasure and onLayout rotate the visible child for 90 and 270
 * degrees. remove() tears down pagers, adapters and listeners, hides the view and notifies the
 * Listener.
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

import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class CameraTipsFacade extends CameraTips implements ICameraTipsView.PageChangedListener {
    private static final String TAG = "CameraTips";
    
    /**
     * Same values as in the base class; passed as the index argument of show(orientation, index).
     */
    public static final int TIP_INDEX_ALL = -1;
    public static final int TIP_INDEX_TIMER = 0;
    public static final int TIP_INDEX_DUALSHOT = 1;
    public static final int TIP_INDEX_PHOTOVIEW = 2;

    /**
     * mOrientation holds degrees, so LANDSCAPE is compared as 0 degrees in instantiateItem.
     */
    private static final int LANDSCAPE = 0;
    private static final int PORTRAIT = 1;
    
    private ICameraTipsView mTutorialLand = null;
    private ICameraTipsView mTutorialPort = null;
    private ViewGroup mCurrentView = null;
    private LinearLayout mMiddlePageIcon = null;
    private Button mCloseBtn = null;
    private int mOrientation;
    private Context mContext;
    private Listener mListener;

    /**
     * Both values are -1 until createViewPager runs and again after remove().
     */
    private int mCurrentIndex = -1;
    private int mTutorialCount = -1;
    private boolean isShow;
    /**
     * True after show(orientation, index) with a single tip; only remove() sets it back to false.
     */
    private boolean isIndividual;
    
    private MyPagerAdapter mPageAdapterLand = null;
    private MyPagerAdapter mPageAdapterPort = null;
    
    private final int ID_TIPS_LAND_ARRAY = R.array.camera_tips_landscape; 
    private final int ID_TIPS_PORT_ARRAY = R.array.camera_tips_portrait; 
    private final int ID_MIDDLE_ICON = R.id.middle;
    private final int ID_CLOSE_BUTTON = R.id.right_btn;
        
    /**
     * Adapter whose pages are layout resource ids read from a typed array; the page count is the
     * length of the same array read as ints.
     */
    private class MyPagerAdapter extends PagerAdapter {
 
          TypedArray mTypedArray = null;
          private LayoutInflater mInflater;
          private int pageCount = 0;
          
          public MyPagerAdapter(Context context, int TypedArrId) {
              mInflater = LayoutInflater.from(context);
              mTypedArray = getResources().obtainTypedArray(TypedArrId);
              pageCount = getResources().getIntArray(TypedArrId).length;
          }
  
          @Override
          public int getCount() {
              return pageCount;
          }
  
          @Override
          public boolean isViewFromObject(View view, Object object) {
              // Pages are matched by view id rather than by reference.
              return view.getId() == ((View) object).getId();
          }
         
          public Object instantiateItem(ViewGroup container, int position) {
              int rid = mTypedArray.getResourceId(position, 0);
              View v = mInflater.inflate(rid, null);
              
              // Pages tagged "has_reverse" hold two variants: the first child is shown at 0 or 90
              // degrees, the second otherwise.
              if(hasReverse(v)) {
                  if(mOrientation == LANDSCAPE || mOrientation == 90){
                      ((ViewGroup)v).getChildAt(0).setVisibility(View.VISIBLE);
                      ((ViewGroup)v).getChildAt(1).setVisibility(View.GONE);
                  } else {
                      ((ViewGroup)v).getChildAt(0).setVisibility(View.GONE);
                      ((ViewGroup)v).getChildAt(1).setVisibility(View.VISIBLE);                    
                  }
              } 
              
              container.addView(v);
              
              // In single-tip mode, each reversible page that is built also tells the pager to set
              // its index to that page.
              if(isIndividual) {
                  if(hasReverse(v)) {
                      ((CameraTipsViewFacade)container).setIndex(position,isIndividual);
                  }    
              }

              return v;
          }
 
          @Override
          public void destroyItem(ViewGroup container, int position, Object object) {
              View view  = (View) object;
              // Unbinds the page's drawables before taking it out of the pager.
              Util.UnBindDrawables(view);
              ((ViewPager) container).removeView(view);
          }

          /**
           * Recycles the typed array; after this the adapter cannot build pages.
           */
          public void release() {
              mInflater = null;
              if (mTypedArray != null) {
                  mTypedArray.recycle();
              }
              mTypedArray = null;
          }
          
          private boolean hasReverse(View v) {
              String str = (String)v.getTag();
              return (str != null && str.equals("has_reverse"));
          }

    }

    public CameraTipsFacade(Context context) {
        super(context);
        mContext=context;
    }

    public CameraTipsFacade(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }

    public void setListener(Listener listner) {
        mListener = listner;
    }

    /**
     * Builds both pagers once the inflated children exist; the layout must contain the close
     * button, since its listener is set without a null check.
     */
    @Override
    protected void onFinishInflate() {
        createViewPager();
        mMiddlePageIcon = (LinearLayout)findViewById(ID_MIDDLE_ICON);
        mCloseBtn = (Button)findViewById(ID_CLOSE_BUTTON);
        mCloseBtn.setOnClickListener(this);       
    }

    /**
     * Each part is built only while null, so repeated calls reuse existing pagers and rebuild them
     * after remove() has cleared them. The page count comes from the landscape array and is used
     * for both pagers. An offscreen limit equal to that count keeps every page alive.
     */
    private void createViewPager() {
        int[] tips_array = getResources().getIntArray(ID_TIPS_LAND_ARRAY);
        mTutorialCount = tips_array.length;
        if (mPageAdapterLand == null)
            mPageAdapterLand = new MyPagerAdapter(mContext, ID_TIPS_LAND_ARRAY);
        if (mPageAdapterPort == null)
            mPageAdapterPort = new MyPagerAdapter(mContext, ID_TIPS_PORT_ARRAY);
        
        if (mTutorialLand == null) {
            mTutorialLand = (ICameraTipsView) findViewById(R.id.tip_view_land);
            ((CameraTipsViewFacade) mTutorialLand)
                    .setAdapter(mPageAdapterLand);
            mTutorialLand.init();
            mTutorialLand.setOffscreenPageLimit(mTutorialCount);
            mTutorialLand.setListener(this);
        }
        if (mTutorialPort == null) {
            mTutorialPort = (ICameraTipsView) findViewById(R.id.tip_view_port);
            ((CameraTipsViewFacade) mTutorialPort)
                    .setAdapter(mPageAdapterPort);
            mTutorialPort.init();
            mTutorialPort.setOffscreenPageLimit(mTutorialCount);
            mTutorialPort.setListener(this);
        }    
        
        // Resets the page to the first; callers that need another page set mCurrentIndex after
        // this.
        mCurrentIndex = 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        int width = right - left;
        int height = bottom - top;

        // At 90 and 270 degrees the child is laid out with width and height swapped, to match the
        // rotation applied in onMeasure; other values lay out nothing.
        switch (mOrientation) {
            case 0:
            case 180:
                if (mCurrentView != null) {
                    mCurrentView.layout(0, 0, width, height);
                }
                break;
            case 90:
            case 270:
                if (mCurrentView != null) {
                    mCurrentView.layout(0, 0, height, width);
                }
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w, h;
        w = h = 0;
        if (mCurrentView == null) {
            setMeasuredDimension(w, h);
            return;
        }

        switch (mOrientation) {
            case 0:
            case 180:
                measureChild(mCurrentView, widthMeasureSpec, heightMeasureSpec);
                w = mCurrentView.getMeasuredWidth();
                h = mCurrentView.getMeasuredHeight();
                break;
            case 90:
            case 270:
                // Measure specs are swapped, so the child is sized for the rotated frame.
                measureChild(mCurrentView, heightMeasureSpec, widthMeasureSpec);
                w = mCurrentView.getMeasuredHeight();
                h = mCurrentView.getMeasuredWidth();
                break;
        }
        setMeasuredDimension(w, h);
        switch (mOrientation) {
            case 0:
            case 180:
                mCurrentView.setTranslationX(0);
                mCurrentView.setTranslationY(0);
                mCurrentView.setRotation(-mOrientation);
                break;
            case 90:
            case 270:

                // Recentres the rotated child: with w 1080 and h 1920 both shifts are 420, moving
                // the child's centre from (960,540) to (540,960).
                mCurrentView.setTranslationX(-((h - w) / 2));
                mCurrentView.setTranslationY((h - w) / 2);
                mCurrentView.setRotation(-mOrientation);
                break;
        }
    }
    
    public void setOrientation(int orientation) {    

        // Turns are ignored while the overlay is hidden.
        if (isShow == false) return;
        
        orientation = orientation % 360;
        if (mOrientation == orientation)
            return;
        int cur = 0;
        // mOrientation still holds the old angle here, so the page is read from the pager that was
        // on screen.
        if (mOrientation == 0 || mOrientation == 180) {
            cur = ((CameraTipsViewFacade) mTutorialLand).getCurrentItem();
        } else {
            cur = ((CameraTipsViewFacade) mTutorialPort).getCurrentItem();
        }
        mCurrentIndex = cur;
        
        mOrientation = orientation;
        if (mCurrentView != null) {
            mCurrentView.setVisibility(GONE);
        }
        // The new angle must be stored first, because getCurrentButtonLayout and
        // getCurrentTutorial both read it.
        mCurrentView = getCurrentButtonLayout();
        mCurrentView.setVisibility(VISIBLE);
        changeTutorial(getCurrentTutorial());
        requestLayout();
    }

    public void onClick(View v) {

        if(mCloseBtn != null && v.getId() == mCloseBtn.getId()) {
            remove();
        }    
    }
     
    public void show(int orientation) {

        // The touch listener consumes touches while the overlay is shown.
        isShow = true;
        setOnTouchListener(this);
        
        createViewPager();
        mCurrentIndex = 0;
        
        // Child lookups are repeated because remove() clears these fields.
        if(mMiddlePageIcon == null) {
            mMiddlePageIcon = (LinearLayout)findViewById(ID_MIDDLE_ICON);
        }
        if(mCloseBtn == null) {
            mCloseBtn = (Button)findViewById(ID_CLOSE_BUTTON);
            mCloseBtn.setOnClickListener(this);
        }
        
        if (mCurrentView != null) {
            mCurrentView.setVisibility(GONE);
        }
        mOrientation = orientation % 360;
        mCurrentView = getCurrentButtonLayout();
        mCurrentView.setVisibility(VISIBLE);
        
        changeTutorial(getCurrentTutorial());
        requestLayout();
    }
    
    /**
     * Opens a single tip; TIP_INDEX_ALL falls back to the full paged sequence.
     */
    public void show(int orientation, int index) {
        if (index == TIP_INDEX_ALL) {
            show(orientation);
        } else {
            isShow = true;
            isIndividual = true;
            setOnTouchListener(this);
            
            createViewPager();
            // Overrides the page 0 set by createViewPager with the requested tip, adjusted for the
            // supported features.
            mCurrentIndex = checkIndexByFeatures(index);
                       
            if (mCurrentView != null) {
                mCurrentView.setVisibility(GONE);
            }
            mOrientation = orientation % 360;
            mCurrentView = getCurrentButtonLayout();
            mCurrentView.setVisibility(VISIBLE);
            
            changeTutorial(getCurrentTutorial());
            requestLayout();
        }    
    }

    /**
     * Detaches the adapters and listeners from the pagers before releasing the adapters. The
     * Listener is notified last and then cleared, so it hears at most one removal per
     * registration.
     */
    public void remove() {
        
        isShow = false;   
        isIndividual = false;
        setOnTouchListener(null);
        
        mTutorialCount = -1;
        mCurrentIndex = -1;

        if (mTutorialLand != null) {
            ((CameraTipsViewFacade) mTutorialLand).setAdapter(null);
            mTutorialLand.setListener(null);
            mTutorialLand.remove();
            ((CameraTipsViewFacade) mTutorialLand).removeAllViews();
            mTutorialLand = null;
        }
        if (mTutorialPort != null) {
            ((CameraTipsViewFacade) mTutorialPort).setAdapter(null);
            mTutorialPort.setListener(null);
            mTutorialPort.remove();
            ((CameraTipsViewFacade) mTutorialPort).removeAllViews();
            mTutorialPort = null;
        }
        
        if (mPageAdapterLand != null) {
            mPageAdapterLand.release();
            mPageAdapterLand = null;
        }
        if (mPageAdapterPort != null) {
            mPageAdapterPort.release();
            mPageAdapterPort = null;
        }
            
        if (mMiddlePageIcon != null) {
            mMiddlePageIcon.removeAllViews();
            mMiddlePageIcon = null;
        }
        if(mCloseBtn != null) {
            mCloseBtn.setOnClickListener(null);
            mCloseBtn = null;
        }
        if (mCurrentView != null) {
            mCurrentView.setVisibility(GONE);
            mCurrentView = null;
        }
        
        setVisibility(GONE);
        
        if(mListener != null) {
            mListener.OnCameraTipRemove();
            mListener = null;
        }
    }    
    
    /**
     * Sets orientation before index on the pager, then rewires the close button and dots of the
     * visible layout.
     */
    private void changeTutorial(ICameraTipsView tutorial) {
        tutorial.setOrientation(mOrientation);
        tutorial.setIndex(mCurrentIndex,isIndividual);
        changeButtons(getCurrentButtonLayout());
        changeMiddleText(mCurrentIndex,mTutorialCount, getCurrentButtonLayout());
    }

    private ICameraTipsView getCurrentTutorial() {
        // 0 and 180 degrees use the landscape pager; any other angle uses the portrait one.
        return (mOrientation == 0 || mOrientation == 180) ? mTutorialLand
                : mTutorialPort;
    }

    /**
     * Moves the click listener from the previous close button to the one inside the given layout,
     * so only the visible layout's button responds.
     */
    private void changeButtons(ViewGroup PageBtn) {    
        if(mCloseBtn != null) {
            mCloseBtn.setOnClickListener(null);
            mCloseBtn = null;    
        }
        mCloseBtn = (Button)PageBtn.findViewById(ID_CLOSE_BUTTON);
        mCloseBtn.setOnClickListener(this);
    }
    
    /**
     * Hides the dot row in single-tip mode; otherwise it fills an empty row with one dot per
     * tutorial and marks the dot at index as selected.
     */
    private void changeMiddleText(int index,int count, ViewGroup layout) {
        
        mMiddlePageIcon = (LinearLayout)layout.findViewById(ID_MIDDLE_ICON);       
        if(isIndividual) {
            if(mMiddlePageIcon != null) 
                mMiddlePageIcon.setVisibility(View.INVISIBLE);           
        } else {
           // Dots are created only while the row is empty, so each layout's row is filled once and
           // reused on later calls.
           if (mMiddlePageIcon.getChildCount() == 0) {
               int IconWidth = (int)mContext.getResources().getDimension(R.dimen.tips_middle_page_icon_width);
               int IconMargin = (int)mContext.getResources().getDimension(R.dimen.tips_middle_page_icon_margin);
               for (int i = 0; i < mTutorialCount; i++) {
                   ImageView image = new ImageView(mContext);
                   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(IconWidth,IconWidth);
                   // Example: with a margin of 10, every dot after the first gets a left margin of 10.
                   params.leftMargin = (i == 0) ? 0 : IconMargin;
                   image.setLayoutParams(params);
                   image.setBackground(getResources().getDrawable(R.drawable.btn_tips_page));
                   mMiddlePageIcon.addView(image);
               }
           }       
           if(mMiddlePageIcon != null) {
               for(int i=0; i<mMiddlePageIcon.getChildCount(); i++) {
                   if(i == index)
                       mMiddlePageIcon.getChildAt(i).setSelected(true);
                   else
                       mMiddlePageIcon.getChildAt(i).setSelected(false);
               }
           }     
        }
    }
    
    private ViewGroup getCurrentButtonLayout() {
        // The frame must hold the landscape layout as child 0 and the portrait layout as child 1.
        return (mOrientation == 0 || mOrientation == 180) ? (ViewGroup)getChildAt(0)
                : (ViewGroup)getChildAt(1);
    }

    public boolean onTouch(View v, MotionEvent event) {
        CameraLog.d(TAG, "onTouch");
        return true;
    }
    
    public void OnBackPressed() {
        CameraLog.d(TAG, "OnBackPressed ");
        remove();
    }

    /**
     * Without dual camera support, indexes above 1 shift down by one; for example
     * TIP_INDEX_PHOTOVIEW 2 becomes 1, while TIP_INDEX_DUALSHOT 1 stays 1.
     */
    private int checkIndexByFeatures(int index) {
        int cnt = 0;
        if (CameraFeatures.IsSupportedDualCamera() == false && index > 1) {
            cnt ++;
        }
        index = index - cnt;

        return index;
    }
    
    /**
     * Only the dots change here; mCurrentIndex is not updated, and setOrientation reads the page
     * from the pager instead.
     */
    @Override
    public void onPageChanged(int index) {
        CameraLog.d(TAG, "onPageChanged " +index);
        changeMiddleText(index,mTutorialCount, getCurrentButtonLayout());
    }
}
