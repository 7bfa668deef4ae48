/*
 * Shutter view that turns pressed-state changes into focus callbacks, clicks into click callbacks,
 * and long presses into long-press start and end callbacks. drawableStateChanged keeps the
 * previous pressed state in _bOldPressed. The flags _LongClick and _PerformClick, set by
 * onLongClick and performClick, decide whether releasing the button reports focus off.
 */
package com.almero.app.vegacamera.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.almero.app.vegacamera.ui.RotateImageView;
import com.almero.app.vegacamera.util.CameraLog;

/**
 * A button designed to be used for the on-screen shutter button.
 */
public class ShutterButton extends RotateImageView implements View.OnLongClickListener {
    private static final String TAG = "ShutterButton";
    private boolean _LongClick = false;
    
    private boolean _PerformClick = true;
    
    private boolean _bOldPressed = false;
    
    private OnShutterButtonListener	mListener	=null;	
    private OnShutterButtonLongPressListener mLongPressListener = null;
	private OnShutterFocusListener mShutterFocusListener = null;
	
    /**
     * A callback to be invoked when a ShutterButton's pressed state changes.
     */
    public interface OnShutterButtonListener {
    	public void OnShutterButtonClick(ShutterButton b);
    	public void OnShutterButtonFocus(ShutterButton b, boolean state);
    }
    
	public interface OnShutterButtonLongPressListener {
		public void OnShutterButtonLongPressed(boolean longClick);
	}
	
	public interface OnShutterFocusListener {
		public void onShutterWindowFocusChanged(boolean hasFocus);;
	}
	
    //constructer
    public ShutterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOnLongClickListener(this);
    }

	public void SetOnShutterButtonListener(OnShutterButtonListener Lister){
		mListener = Lister;
    }
    
    public void SetOnShutterButtonLongPressListener(OnShutterButtonLongPressListener Lister) {
    	mLongPressListener = Lister;
    }
	public void SetOnShutterButtonFocusListener(OnShutterFocusListener Lister) {
		mShutterFocusListener = Lister;
	}

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
		// Only real transitions act. A press resets _PerformClick and reports focus on. A release
		// after a long press reports that the long press ended and sends no focus off. Any other
		// release posts the focus-off check.
		if (pressed != _bOldPressed) {
			CameraLog.d(TAG, "drawableStateChanged() :: pressed = " + pressed);
			if (!pressed) {
				if (_LongClick) {
					_LongClick = false;
					if (mLongPressListener != null) {
						mLongPressListener.OnShutterButtonLongPressed(false);
					}
					_bOldPressed = pressed;
					return;
				} else {
					// The posted check reads _LongClick and _PerformClick when it runs on the UI
					// thread, not now. It skips focus off if a long click began or the last click
					// returned false.
					post(new Runnable() {
	
						public void run() {
							if (_LongClick || !_PerformClick) {
								return;
							} 
							_CallShutterButtonFocus(pressed);
						}
					});
				}
			} else {
				_PerformClick = true;
				_CallShutterButtonFocus(pressed);
			}
			_bOldPressed = pressed;
		}
    }

    @Override
    public boolean performClick() {
    	// While a long press is active, the click is swallowed and reported as handled, with no
    	// listener call.
    	if (_LongClick) {
    		return true;
    	}
    	// The listener hears of the click even when super.performClick returns false; that result
    	// only gates the posted focus-off.
    	_PerformClick = super.performClick();
    	CameraLog.d(TAG, "performClick() :: result = " + _PerformClick);
    	if (mListener != null) {
        	mListener.OnShutterButtonClick(this);
        }
        return _PerformClick;
    }
	
	public boolean onLongClick(View v) {
		if (mLongPressListener != null) {
			// _LongClick is set only when a long-press listener exists.
			_LongClick = true;
			if(mLongPressListener!=null)
				mLongPressListener.OnShutterButtonLongPressed(true);
		}
		// Returning false leaves the long press unconsumed, so the framework may still deliver a
		// click, which performClick ignores while _LongClick is set.
		return false;
	}
	
	public boolean isLongPressed() {
		return _LongClick;
	}
	
    private void _CallShutterButtonFocus(final boolean state) {
    	CameraLog.d(TAG, "_CallShutterButtonFocus( " + state + " )");
    	if (mListener != null) {
    		mListener.OnShutterButtonFocus(this, state);
    	}
    }
    
	public void Release() {
	}
	
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);   
		if (mShutterFocusListener != null) {
			mShutterFocusListener.onShutterWindowFocusChanged(hasFocus);
		}
	}

}
