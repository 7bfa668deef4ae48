/*
 * Menu-bar button that shows an icon above a marquee title and opens or closes a popup list that
 * its subclass builds. ExecuteMenuItem creates the popup if needed, shows it with either a view
 * animation or an animator set, and tells the listener. CloseMenuItem hides it, tells the
 * listener, and for the modes group also detaches it. OnClick switches between the two. The
 * current-item flag decides the icon tint and title color on each draw. A close can be queued
 * through the handler, and both open and close drop any queued close first.
 */
package com.almero.app.vegacamera.menu;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.controller.LayoutControl;
import com.almero.app.vegacamera.util.CameraLog;

//==================================================================================================== 
public abstract class AbstractMenuItemButton extends LinearLayout
//==================================================================================================== 
{
	private static final String TAG = "AbstractMenuItemButton";
	
	/**
	 * Handler code for a queued close. Opening and closing both remove pending ones, so a close
	 * queued earlier cannot hide a popup that was just opened.
	 */
	private final int MSG_CLOSE_MENU_ITEM = 0;
	/**
	 * Alpha values used by setEnabled: 1.0 when enabled, 0.4 when disabled, and 0.0 when disabled
	 * and marked gone. Alpha 0 hides the button but keeps its layout space.
	 */
	private final float DEFAULT_ALPHA		= 1.0f;
	private final float DISABLED_ALPHA		= 0.4f;
	private final float ZERO_ALPHA			= 0.0f;	
	
	private boolean	bGoned 				= false;
	private boolean bCurrentedItem     = false;
	/**
	 * Kept so that a popup created later gets the current orientation in ExecuteMenuItem.
	 */
	private int		iOrientation		= 0;
	
	/**
	 * The item rectangle is -1 until _SetMenuItemRect stores it. This class only reads it back
	 * through the getters.
	 */
	private int		iMenuItemLeft		= -1;
	private int		iMenuItemRight		= -1;
	private int		iMenuItemTop		= -1;
	private int		iMenuItemBottom	= -1;

	
	private ImageView absIV     		= null;
	private TextView absTV      		= null;
  /**
   * View animation used to open the popup, for the settings group only. It defaults to
   * fade_in_grow, and SetButtonAnimation can replace it.
   */
  protected Animation mAnimation 		= null;   
  
	/**
	 * Null until _InitMainItemPopup builds it. RemovePopupWindow sets it back to null, so the next
	 * ExecuteMenuItem builds a new one.
	 */
	protected AbstractPopupList mPopupList = null; 
	private MenuItemChangeListener			mListener = null;
	/**
	 * Handler() binds to the looper of the thread that constructs the button, and queued closes
	 * run there.
	 */
	protected 	Handler 		mHandler = new MainHandler();
    
	/**
	 * Subclass hooks. _ClosedMenuItem runs before CloseMenuItem on a click-close,
	 * _UpdateGroupTitle runs on every current-item change, and _RemovePopUp runs after the popup
	 * is detached from the control layout.
	 */
	protected abstract void	_ClosedMenuItem();
	protected abstract void	_InitMainItemPopup();
	protected abstract void	_UpdateGroupTitle();
	public abstract void	_RemovePopUp();
	
	public abstract void OverrideItems(String... strings);
	
	
//==============================================================================================================
	public interface MenuItemChangeListener
//==============================================================================================================
	{
	    /**
	     * Called with true after the popup is shown and with false after it is hidden; id is this
	     * button's view id.
	     */
	    void OnOpenMenuItemDepth(View v, boolean isMenuOpen, int id);
	}
	
	
	
//==============================================================================================================
	public AbstractMenuItemButton(Context context, int settingValueId) 
	{
//==============================================================================================================
		super(context);
		
		LinearLayout.LayoutParams AbsLaparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(AbsLaparam);
		this.setGravity(Gravity.CENTER);
		this.setOrientation(LinearLayout.VERTICAL);
			
		absIV = new ImageView(context);
		FrameLayout.LayoutParams paramImageView = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.menu_control_bar_icon_width), (int) getResources().getDimension(R.dimen.menu_control_bar_icon_height));
		absIV.setLayoutParams(paramImageView);
		// Only the modes group gets the extra icon padding, the same on all four sides.
		if(settingValueId == LayoutControl.IDS_MODES_GROUP_MENU_ITEM)
		absIV.setPadding((int)getResources().getDimension(R.dimen.menu_control_bar_modes_icon_padding),(int)getResources().getDimension(R.dimen.menu_control_bar_modes_icon_padding),(int)getResources().getDimension(R.dimen.menu_control_bar_modes_icon_padding),(int)getResources().getDimension(R.dimen.menu_control_bar_modes_icon_padding));
		absIV.setAdjustViewBounds(true);
		absIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.addView(absIV);	

		absTV = new TextView(context);
		absTV.setGravity(Gravity.CENTER);
		absTV.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A limit of -1 repeats the marquee forever, and the TextView must be selected for the
		// marquee to scroll.
		absTV.setMarqueeRepeatLimit(-1);
		absTV.setSingleLine(true);
		absTV.setSelected(true);
		absTV.setTextColor(getResources().getColor(R.color.menu_item_text_color_normal));
		absTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_control_bar_item_text_size));
		absTV.setShadowLayer(1.0f, 2.0f, 2.0f, getResources().getColor(R.color.text_shadow_color_menu_bar_item_title));
		this.addView(absTV);	
		
		// Copies the params that addView gave the title, adds a top margin, and wraps them back as
		// LinearLayout params so the margin is kept.
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(absTV.getLayoutParams());
		margin.setMargins(0, (int) getResources().getDimension( R.dimen.menu_control_bar_item_text_margin_top), 0, 0);
		LinearLayout.LayoutParams layoutParamsTextView = new LinearLayout.LayoutParams(margin);
		absTV.setLayoutParams(layoutParamsTextView);

		mAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_grow);
    
		this.setClickable(true);

		// For a grid-type mode menu the modes group uses slide_in_zero. Every other case uses
		// menu_2depth_slide_in.
		if(CameraFeatures.IsSupportedModeMenuGridType()){
		if(settingValueId == LayoutControl.IDS_MODES_GROUP_MENU_ITEM){
			mAnimSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.anim.menu_2depth_slide_in_zero);
		}else{
			mAnimSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.anim.menu_2depth_slide_in);
		}
		}else{
			mAnimSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.anim.menu_2depth_slide_in);
		}

	}
	/**
	 * Set to null by removeAllViews and finalize. Each use checks for null, so the animator path
	 * is then skipped.
	 */
	private AnimatorSet mAnimSet;
	
	
//==============================================================================================================
	public void _UpdateMenuItemInfo(int imageResId, String sName)
//==============================================================================================================
	{
		// -1 for the image or null for the name hides that part instead of showing an empty one.
		if(imageResId != -1) absIV.setImageResource(imageResId);
		else absIV.setVisibility(View.GONE);		
		if(sName != null) 	absTV.setText(sName);
		else absTV.setVisibility(View.GONE);
	}
	

	private void _DrawIconViewSelector() 
	{
		ColorFilter color = null;
		// Tints the icon only while pressed and not current. LightingColorFilter(c, 0) multiplies
		// each channel by c, and a null filter removes the tint.
		if (isPressed() && !_IsCurrentedItem()) color = new LightingColorFilter(getResources().getColor(R.color.menu_item_image_color_pressed), 0);
		if (absIV != null)
		{
			absIV.setColorFilter(color);
		}
	}

	public void removeAllViews()
	{
		super.removeAllViews();
		mAnimSet = null;
	}
	
	
//==============================================================================================================
	private void _DrawTitleViewCurrentPosition()
//==============================================================================================================	
	{
		int color = getResources().getColor(R.color.menu_item_text_color_normal);
		if (_IsCurrentedItem()) color = getResources().getColor(R.color.menu_item_text_color_select);
		if (absTV != null)
		{
			absTV.setTextColor(color);
		}
	}
	
	
//==============================================================================================================
	protected void onDraw(Canvas canvas)
//==============================================================================================================	
	{
		// Both colors are worked out again on every draw from the pressed state and the current
		// flag, before the children are drawn.
		_DrawIconViewSelector();
		_DrawTitleViewCurrentPosition();
		
		super.onDraw(canvas);
	}


//==============================================================================================================
	public void SetButtonAnimation(Animation animation)
//==============================================================================================================
	{
		mAnimation	= animation;
	}
//==============================================================================================================
	public void SetMenuItemChangeListener(MenuItemChangeListener listener) 
//==============================================================================================================
	{
		mListener = listener;
	}
	
	/**
	 * Always false here. Where a subclass returns true, OnClick does nothing and setEnabled forces
	 * the button disabled.
	 */
	public boolean IsOverridden()
	{
		CameraLog.d(TAG, "[MenuController] IsOverridden()");
		return false;
	}
	
//==============================================================================================================
	public boolean _IsCurrentedItem()
//==============================================================================================================
	{
		return bCurrentedItem;
	}

//==============================================================================================================
	private void _SetCurrentedItem(boolean isCurrented)
//==============================================================================================================
	{
		bCurrentedItem = isCurrented;
		// Calls the subclass on every call, even when the flag does not change.
		_UpdateGroupTitle();
	}
	
//==============================================================================================================
 	private boolean _NotUsedAnimationSet()
//==============================================================================================================
 	{
 		// The settings group opens with the view animation instead of the animator set.
 		return (getId() == LayoutControl.IDS_SETTINGS_GROUP_MENU_ITEM);
 	}
	
	//============================================================================================================== 
	public void ExecuteMenuItem()
	//==============================================================================================================
	{
		CameraLog.d(TAG, "[MenuController] ExecuteMenuItem()");
		// Drops any close queued by CloseMenuItemDelayed so it cannot hide the popup shown below.
		mHandler.removeMessages(MSG_CLOSE_MENU_ITEM);
		_SetCurrentedItem(true);
		
		// The popup is built lazily. If the subclass leaves it null, nothing is shown and the
		// listener is not told, though the item is still marked current.
		if (mPopupList == null) _InitMainItemPopup();
		
		if (mPopupList != null)
		{
			mPopupList.setVisibility(View.VISIBLE);
			mPopupList.setOrientation(iOrientation);
			// Stops the previous view animation and any running animator before starting a new
			// one, so two animations never drive the popup together.
			mPopupList.clearAnimation();
			if(mAnimSet!=null && mAnimSet.isRunning())
				mAnimSet.cancel();
			// The settings group uses mAnimation, and all others aim the animator set at the
			// popup. Either path is skipped when its animation is null.
			if(_NotUsedAnimationSet()){
				if(mAnimation!=null){
					mPopupList.startAnimation(mAnimation);
				}
			}else{
				if(mAnimSet!=null){
					mAnimSet.setTarget(mPopupList);
					mAnimSet.start();
				}
			}

			if (mListener != null)
			{
				mListener.OnOpenMenuItemDepth(this, true, this.getId());
			}
			
		}
	}
	

	public void ClosedMenuItem(){
		_ClosedMenuItem();
	}
//==============================================================================================================
	public boolean CloseMenuItem()
//==============================================================================================================	
	{
		// Returns true only when a visible popup was hidden. Otherwise it returns false, but the
		// current flag is still cleared.
		boolean ret = false;
		CameraLog.d(TAG, "[MenuController] CloseMenuItem()");
		mHandler.removeMessages(MSG_CLOSE_MENU_ITEM);
		
		_SetCurrentedItem(false);
		if (mPopupList != null && mPopupList.getVisibility() == View.VISIBLE)
		{
			CloseSubPopup();
			mPopupList.clearAnimation();
			mPopupList.setVisibility(View.GONE);
			invalidate();
			ret = true;
			if (mListener != null)
			{
				mListener.OnOpenMenuItemDepth(this, false, this.getId());
			}
			// Only the modes group also detaches and drops its popup on close, so it is rebuilt on
			// the next open.
			if(this.getId() == LayoutControl.IDS_MODES_GROUP_MENU_ITEM){
				RemovePopupWindow();
			}
		}
		return ret;
	}
	
	/**
	 * The base class has no sub popup and returns false. CloseMenuItem and RemovePopupWindow call
	 * it before hiding or detaching the popup.
	 */
	public boolean CloseSubPopup()
	{
		CameraLog.d(TAG, "[MenuController] CloseSubPopup()");
		return false;
	}
	
	public boolean ActOnBackPressed()
	{
		CameraLog.d(TAG, "[MenuController] ActOnBackPressed()");
		return false;
	}
	
	public void OnSingleTapUp()
	{
		CameraLog.d(TAG, "[MenuController] OnSingleTapUp()");
	}	
	
	public AbstractPopupList GetPopupWindow()
	{
		// Returns the popup only while it is visible, and null when it is hidden or not yet built.
		return (mPopupList != null && mPopupList.getVisibility() == View.VISIBLE) ? mPopupList : null;
	}
	
	public View GetSubPopupWindow()
	{
		CameraLog.d(TAG, "[MenuController] GetSubPopupWindow()");
		return null;
	}
	
	public void RemovePopupWindow()
	{
		CameraLog.e(TAG, "[MenuController] RemovePopupWindow()");
		
		if (mPopupList != null)
		{
			CloseSubPopup();
			
			// The popup is removed from the menu control layout, found from the root view. If that
			// layout is not found, the removal is skipped, but the popup is still dropped here.
			ViewGroup vg = (ViewGroup)this.getRootView().findViewById(LayoutControl.ID_MENU_CONTROL_LAYOUT);
			if(vg != null)	vg.removeView(mPopupList);
			_RemovePopUp();
			mPopupList = null;
		}
	}
	
	public void UpdateGroupTitle()
	{
		CameraLog.d(TAG, "[MenuController] UpdateGroupTitle()");
		_UpdateGroupTitle();
	}
	
	public void ReloadPreference()
	{
		CameraLog.d(TAG, "[MenuController] ReloadPreference()");
		// Does nothing until the popup has been built.
		if (mPopupList != null) mPopupList._ReloadPreference();
	}
	
	
	
	
//==============================================================================================================
	protected void CloseMenuItemDelayed()
//==============================================================================================================
	{
		CameraLog.d(TAG, "[MenuController] CloseMenuItemDelayed()");
		
		// Keeps at most one close queued. The message has no delay, so the close runs on a later
		// pass of the handler's looper, not inside the current call.
		if (mHandler.hasMessages(MSG_CLOSE_MENU_ITEM) == false) 
		{
			mHandler.sendEmptyMessage(MSG_CLOSE_MENU_ITEM);
		}
	}
	
//============================================================================================================== 
	public void OnClick()
//==============================================================================================================
	{
		CameraLog.e(TAG, "[MenuController] AbstractMenuItemButton :: onClick() :: is enabled = " + isEnabled() );
		// Disabled or overridden buttons ignore clicks.
		if (isEnabled() == false || IsOverridden()) return;
		
		// A visible popup is closed. A missing or hidden popup goes to ExecuteMenuItem.
		if (mPopupList != null 
		&& (mPopupList == null || mPopupList.getVisibility() == View.VISIBLE))
		{
			_ClosedMenuItem();
			CloseMenuItem();
		} else {
			ExecuteMenuItem();
		}
	}

	public void Release()
	{
		if (mPopupList != null) mPopupList.Release();
	}
//============================================================================================================ 
	public boolean _IsGoned() {
	//============================================================================================================ 
			return bGoned;
	}
	
	//============================================================================================================ 
		public void SetGoned(boolean goned) {
	//============================================================================================================ 	
			bGoned = goned;
		}
		
//==============================================================================================================
	public void	setEnabled(boolean isEnabled)
//==============================================================================================================
	{
		// An overridden button is always forced disabled.
		if (IsOverridden()) isEnabled = false;
		// The XOR calls super only when the state really changes. The alpha below is applied on
		// every call. For example, disabled and gone gives alpha 0.
		if (isEnabled() ^ isEnabled)	super.setEnabled(isEnabled);
		
		if (isEnabled()) setAlpha(DEFAULT_ALPHA);
		else if (_IsGoned()) setAlpha(ZERO_ALPHA);
		else setAlpha(DISABLED_ALPHA);
	}

	
	public void	_SetOrientation(int ori)
	{
		iOrientation = ori;
		// Updates a popup that already exists. One built later gets the stored value in
		// ExecuteMenuItem.
		if (mPopupList != null) mPopupList.setOrientation(ori);
	}
	
	public void _SetMenuItemRect(int l, int t, int r, int b)
	{
		iMenuItemLeft = l;
		iMenuItemTop = t;
		iMenuItemRight = r;
		iMenuItemBottom = b;
	}
	
	public int _GetMenuItemLeft()
	{
		return iMenuItemLeft;
	}
	
	public int _GetMenuItemRight()
	{
		return iMenuItemRight;
	}
	
	public int _GetMenuItemTop()
	{
		return iMenuItemTop;
	}
	
	public int _GetMenuItemBottom()
	{
		return iMenuItemBottom;
	}
	private void _Free()
	{
		mAnimSet = null;
	}
	protected void finalize() throws Throwable
	{
		try
		{
			_Free(); 
		}
		finally
		{
			// In the finally block, super.finalize runs even if _Free throws.
			super.finalize();
		}
	}
	

	
	
//==============================================================================================================
	private class MainHandler extends Handler
//==============================================================================================================
	{
	    public void handleMessage(Message msg) 
		{
	        // Only the close code is handled, and any other message is ignored.
	        switch (msg.what)
	        {
	            case MSG_CLOSE_MENU_ITEM:
	            {
	            	CameraLog.d(TAG, "[MenuController] MainHandler :: MSG_CLOSE_MENU_ITEM");
	            	CloseMenuItem();
	            }
	        }
	    
		}
	};
}
