/*
 * Expert-mode controller that files only the photo shutter, the focus container and the two
 * shutter buttons in mObjMap. A test button toggles an ExpertMenuContainer; the container's stored
 * state flag picks close or open, and swiping in the activity is off while it is open. As the
 * menu's listener, it forwards each changed preference key and value to _ConvertSettings.
 * _StopLayout stops the menu, and _LayoutObjFree stops it, releases it and drops the reference.
 */
package com.almero.app.vegacamera.controller;

import android.view.View;
import android.widget.Button;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.preference.ListPreference;

public class ExpertLayoutControl extends LayoutControl implements ExpertMenuContainer.Listener {
	private Button			mTestMenuBtn;
	/**
	 * Created in _LayoutObjInit and recreated on the next button click if _LayoutObjFree has set
	 * it to null.
	 */
	private ExpertMenuContainer mExpertMenuContainer;
	
	public ExpertLayoutControl(ActivityBase act) {
		super(act);
	}

	@Override
	protected int _LayoutArray() {
		return R.array.expert_control;
	}

	@Override
	protected void _LayoutObjInit() {
		mExpertMenuContainer = new ExpertMenuContainer(this);
		ObjPhotoShutter = (View) mActivity.findViewById(ID_LAYOUT_PHOTO_SHUTTER);
		ObjFocusContainer = new FocusContainer(this);
	}

	@Override
	protected void _LayoutControlStart() {
		// Keys are the layout layer ids used by the base controller
		if(mObjMap.isEmpty()) {
			mObjMap.put(LAYOUT_PHOTO_SHUTTER, ObjPhotoShutter);
			mObjMap.put(OBJECT_FOCUS_CONTAINER, ObjFocusContainer);
			mObjMap.put(BUTTON_MAIN_SHUTTER,  mActivity.findViewById(ID_MAIN_SHUTTER));
			mObjMap.put(BUTTON_SUB_SHUTTER,  mActivity.findViewById(ID_SUB_SHUTTER));
		}
	}
	private void _InitLocalLayout() {
		mTestMenuBtn = (Button) mActivity.findViewById(R.id.test_menu_btn);
		// Each init sets a new listener on the same button, which replaces the one from the
		// previous init.
		mTestMenuBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggle the expert menu
				if(mExpertMenuContainer == null){
					mExpertMenuContainer = new ExpertMenuContainer(ExpertLayoutControl.this);
				}
				// The stored state flag decides the toggle. Opening also turns swiping off, and
				// closing here turns it back on.
				if(mExpertMenuContainer.get_Menu_state()){
					mExpertMenuContainer.Stop();
					mExpertMenuContainer.set_Menu_state(false);
					mActivity.SetSwipingEnabled(true);
				}
				else{
					// Init, SetListener and Start are called in this order on every open.
					mExpertMenuContainer.Init();
					mExpertMenuContainer.SetListener(ExpertLayoutControl.this);
					mExpertMenuContainer.Start();
					mExpertMenuContainer.set_Menu_state(true);
					mActivity.SetSwipingEnabled(false);
				}
			}
		});
		
		_PhotoShutterButtonInit();

	}

	@Override
	protected void _InitLayout() {
		_InitLocalLayout();
		_FocusContainerStart();
	}

	@Override
	protected void _StopLayout() {
		if(mExpertMenuContainer != null){
			mExpertMenuContainer.Stop();
		}
		_FocusContainerStopFaceDetect();
		_FocusContainerFocusReleased();
	}

	@Override
	protected void _LayoutObjFree() {
		if(mExpertMenuContainer != null){
			mExpertMenuContainer.Stop();
			mExpertMenuContainer.Release();
			mExpertMenuContainer = null;
		}
		// After this, ChangeSelectedItem and OnOrientationChanged reach no menu until a button
		// click creates a new one.
		mExpertMenuContainer = null;
		ObjPhotoShutter = null;
		ObjFocusContainer = null;
	}
	
	@Override
	public void ChangeSelectedItem(ListPreference pref, String newValue) {
		_ConvertSettings(pref.GetKey(), newValue);
	}
	
	public AppData getAppData(){
		return mAppData;	
		}
	
	@Override
	public void OnOrientationChanged(int orientation) {
		super.OnOrientationChanged(orientation);
		// The base handles the orientation first; the menu gets it only when it exists.
		if(mExpertMenuContainer != null){
			mExpertMenuContainer.OnOrientationChanged(orientation);
		}
	}
	
	@Override
    public void OnShutterButtonClick(ShutterButton b) {
        super.OnShutterButtonClick(b);
    }
	
	@Override
    public void OnShutterButtonLongPressed(boolean value) {
        super.OnShutterButtonLongPressed(value);
    }
}
