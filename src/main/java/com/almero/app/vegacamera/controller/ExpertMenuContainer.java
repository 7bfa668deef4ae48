/*
 * Finds four ExpertMenu views by id, lines them up side by side, binds each to one preference key
 * and relays their item-selection callbacks to a single Listener. Init must run before Start,
 * because the open animation reads mMenuList by index. Start fades and slides the menus in one
 * after another. Stop cancels that animation and hides, releases and drops the menus, so Init is
 * needed again before the next Start.
 */
package com.almero.app.vegacamera.controller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.expert.ExpertMenu;
import com.almero.app.vegacamera.preference.ListPreference;

import java.util.ArrayList;

public class ExpertMenuContainer implements com.almero.app.vegacamera.expert.ExpertMenu.Listener {
	private final static String TAG	= "ExpertMenuContainer";
	private LayoutControl mLayout;
	private Listener mListener;
	private ArrayList<ExpertMenu> mMenuList = null;

	AnimatorSet mMenuOpenAnim = null;

	/**
	 * Paired by index with PREF_KEYS: menu i is bound to PREF_KEYS[i], and TOTAL comes from this
	 * array alone, so both arrays need the same length.
	 */
	final int[] LAYOUT_ID = { 
			 R.id.export1, 
			 R.id.export2, 
			 R.id.export3, 
			 R.id.export4, 
			 };
	
	final int TOTAL = LAYOUT_ID.length;
	
	final String[] PREF_KEYS = { 
			 "pref_setting_wb", 
			 "pref_setting_ev", 
			 "pref_setting_iso", 
			 "pref_shutter_timer", 
			 };

	public interface Listener {
		public void ChangeSelectedItem(ListPreference pref, String key);
	}
	
	public ExpertMenuContainer() { }
	
	public ExpertMenuContainer(LayoutControl lc) {
		mLayout = lc;
	}
	
	public void SetListener(Listener listener) {
		mListener = listener;
	}
	
	public void Init() {
		if(mMenuList == null) {
			mMenuList = new ArrayList<ExpertMenu>();
		}

		for(int i=0; i<TOTAL; i++) {
			// Each menu is offset by half the expert UI width; if expert_ui_width resolves to 200
			// px, the left margins become 0, 100, 200 and 300.
			int i_menu_width = (int)(mLayout.mActivity.getResources().getDimension(R.dimen.expert_ui_width) / 2.0f);
			
			ExpertMenu menu = (ExpertMenu)mLayout.mActivity.findViewById(LAYOUT_ID[i]);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)menu.getLayoutParams();
			lp.leftMargin = i_menu_width * i;
			menu.setLayoutParams(lp);
			
			menu.init(mLayout.mAppData, PREF_KEYS[i]);
			menu.setListener(this);
			
			mMenuList.add(menu);
		}
	}

	public void Start() {	
		ShowMenuOpenAnimation();
	}

	/**
	 * Unlike Release, this hides the menus and keeps the listener and layout, so the container can
	 * be initialised and started again.
	 */
	public void Stop() {
		if(mMenuOpenAnim != null) {
			if(mMenuOpenAnim.isRunning()) 
				mMenuOpenAnim.cancel();
			
			mMenuOpenAnim = null;
		}
		
		if(mMenuList != null) {
			for(ExpertMenu menu : mMenuList) {
				if(menu != null) {
					menu.setVisibility(View.GONE);
					menu.release();
				}
			}
			
			mMenuList.clear();
			mMenuList = null;
		}
	}
	
	public void Release() {
		if(mMenuList != null) {
			for(ExpertMenu menu : mMenuList) {
				menu.release();
			}
			
			mMenuList.clear();
			mMenuList = null;
		}
		
		mListener = null;
		mLayout = null;
	}
	
	@Override
	public void OnChangeSelectedItem(ListPreference preference, String key) {
		mListener.ChangeSelectedItem(preference, key);
	}
	
	/**
	 * Each menu gets its own set, with translationX going from -100 to 0 and alpha from 0 to 1
	 * over ANIM_DURATION ms. playSequentially chains the sets, so four menus take 4 × 500 = 2000
	 * ms in total.
	 */
	private void ShowMenuOpenAnimation() {
		if(mMenuOpenAnim != null) {
			if(mMenuOpenAnim.isRunning()) 
				mMenuOpenAnim.cancel();
			
			mMenuOpenAnim = null;
		}
		
		AnimatorSet[] anims = new AnimatorSet[TOTAL];
		for(int i=0; i<TOTAL; i++) {
			final ValueAnimator mMenuMoveAnim = ObjectAnimator.ofFloat(mMenuList.get(i), "translationX", new float[] {-100, 0});
			final ValueAnimator mMenuAlphaAnim = ObjectAnimator.ofFloat(mMenuList.get(i), "alpha", new float[] {0, 1});
			AnimatorSet ani = new AnimatorSet();
			ani.setDuration(ANIM_DURATION);
			ani.playTogether(mMenuMoveAnim, mMenuAlphaAnim);
			anims[i] = ani;
			final AnimatorSet[] anims_ = anims;
			
			// Each menu becomes visible when its own animation starts in the sequence
			anims[i].addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// The callback locates its menu by matching the started set against anims_.
					// Until then the menu keeps whatever visibility it already had.
					if(anims_ != null && mMenuList != null) {
						for(int i=0; i<TOTAL; i++) {
							if(anims_[i].equals(animation)) mMenuList.get(i).setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if(anims_ != null && mMenuList != null) {
						for(int i=0; i<TOTAL; i++) {
							// Only the listener of the set that just finished is detached, once
							// its menu is showing.
							if(anims_[i].equals(animation)) anims_[i].removeAllListeners();
						}
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
			});
		}
		
		mMenuOpenAnim = new AnimatorSet();
		mMenuOpenAnim.playSequentially(anims);
		mMenuOpenAnim.start();
	}
	
	public void OnOrientationChanged(int mOrientation) {
		// Does nothing before Init or after Stop or Release, when the list is null.
		if(mMenuList != null) {
			for(ExpertMenu menu : mMenuList) {
				menu.OnOrientationChanged(mOrientation);
			}
		}
	}
	
	private final int ANIM_DURATION = 500;

	/**
	 * This class only stores and returns the flag and never reads it itself.
	 */
	private boolean _Menu_state = false;

	public boolean get_Menu_state() {
		return _Menu_state;
	}

	public void set_Menu_state(boolean menu_state) {
		_Menu_state = menu_state;
	}
}
