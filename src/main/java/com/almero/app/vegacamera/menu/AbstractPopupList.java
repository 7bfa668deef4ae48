/*
 * Base for the menu popups: a rotatable layout whose subclasses reload preferences and release
 * their resources when asked. After inflation it looks up a list group and a grid group from the
 * inflated children for subclasses to fill.
 */
package com.almero.app.vegacamera.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;

//==================================================================================================== 
public abstract class AbstractPopupList extends RotateLayout
//==================================================================================================== 
{
	private static final String TAG = "AbstractPopupList";
	protected ViewGroup mSettingList = null;
	protected ViewGroup mPopUpGrid = null;

	public abstract void _ReloadPreference();
	public abstract void Release();

	public AbstractPopupList(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	protected void onFinishInflate()
	{
		CameraLog.i(TAG, "[MenuController] onFinishInflate()");
	
		super.onFinishInflate();

		// findViewById returns null for an id the inflated layout does not contain, so either
		// field may stay null.
		mSettingList = (ViewGroup)findViewById(R.id.popup_list_vg);
		mPopUpGrid = (ViewGroup)findViewById(R.id.popup_grid_vg);
	}
	
	
	
}
