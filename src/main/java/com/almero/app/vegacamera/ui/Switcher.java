/*
 * Makes an ImageView into a two-position slide switch whose drawable is a knob half the view wide.
 * Touches on the view itself, or forwarded from views passed to AddTouchView, drag the knob under
 * the finger. On release the half of the travel range the knob lands in picks the state, which the
 * listener may veto. A parking animation then slides the knob at 200 px per second to the end
 * matching the state. onDraw advances that animation, draws the knob and then two labels, using
 * resource strings and colors that are read lazily and cached.
 */
package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.almero.app.vegacamera.R;

public class Switcher 
	extends 	ImageView 
	implements 	View.OnTouchListener
{
	/**
	 * Parking speed: a 100 px slide takes 500 ms.
	 */
	private static final int ANIMATION_SPEED = 200; // pixels per second
	/**
	 * mAnimationStartTime holds this while the knob is not parking; the literal -1 written
	 * elsewhere is the same value.
	 */
	private static final long NO_ANIMATION = -1;


	public interface OnSwitchListener {	boolean OnSwitchChanged ( Switcher _switch, boolean OnOff );	}

	private OnSwitchListener 	mListener;
	private Drawable _Drawable = null;
	private Drawable _Drawable2 = null;
	private Paint 		_Paint = null;
	private Rect 		_Rect = null;

	private boolean 	 mSwitch 					= false;
	/**
	 * Left edge of the knob measured from the left padding, kept in 0..available, where available
	 * is the width minus padding minus the half-width knob.
	 */
	private int 	 	 mPosition 					= 0;
	private long 	 	 mAnimationStartTime 		= NO_ANIMATION;
	private int 		 mAnimationStartPosition;
	private String title = null;
	
	/**
	 * -1 marks a value not yet read from resources; the getters at the end fill these on first
	 * use.
	 */
	private int 	textSelectedColor	= -1;
	private int 	textDisableColor	= -1;
	private int 	textSize			= -1;
	private int 	slideWidth			= 0;
	/**
	 * True while a finger is down and dragging; _DrawSelectedText then picks the knob label by
	 * position instead of by state.
	 */
	private boolean isMove				= false;
	
	public Switcher ( Context context ) {		super(context);		_Init();	}
	public Switcher ( Context context, AttributeSet attrs ) {		super(context, attrs);		_Init();	}
	
	private void _Init() {
		_Paint 				= new Paint();
		_Rect 				= new Rect();
		_Paint.setTextSize( _GetTextSize() );
	}
	public void SetOnSwitchListener ( OnSwitchListener listener ) {
		this.mListener 	= listener;
	}
	public void SetSwitch ( boolean OnOff ) {
		if ( this.mSwitch != OnOff ) {
			this.mSwitch 	= OnOff;
			invalidate();
		}
	}
	public void AddTouchView ( View v ) {
		v.setOnTouchListener(this);
	}
	
	/**
	 * The finally block starts parking on every path, including no change and a listener veto, so
	 * the knob always slides to the side that matches mSwitch afterwards.
	 */
	private void _TryToSetSwitch ( boolean OnOff ) {
		try {
			if ( this.mSwitch == OnOff )
				return;

			// A listener returning false keeps the old state.
			if ( this.mListener != null && this.mListener.OnSwitchChanged(this, OnOff) == false )
				return;
			this.mSwitch = OnOff;
		}
		finally {
			_StartParkingAnimation();
		}
	}
	
	private void _StartParkingAnimation () {
		mAnimationStartTime 			= AnimationUtils.currentAnimationTimeMillis();
		mAnimationStartPosition 		= mPosition;
	}	
	
	private void _TrackTouchEvent ( MotionEvent event ) {
		_Drawable2 = null;
		_Drawable2 = getDrawable();
		if ( _Drawable2 != null ) {
			final int _Width 				= this.getWidth();
			final int _Height 				= this.getHeight();
			// The knob is half the view wide, and its bounds are reset from the current size on
			// each touch.
			slideWidth = this.getWidth() / 2;
			_Drawable2.setBounds(0, 0, slideWidth, _Height);

			final int _Available 			= _Width - getPaddingRight() - getPaddingLeft() - slideWidth;
			final int _X 					= (int)event.getX();
			// Centers the knob under the finger. With width 200 and no padding the knob is 100 and
			// the range is 0..100; x 120 puts it at 70, and x 30 clamps to 0.
			mPosition 			= _X - getPaddingLeft() - slideWidth/2;
			if ( mPosition < 0 )
				mPosition 		= 0;
			if ( mPosition > _Available )
				mPosition 		= _Available;
			
			invalidate();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ( !isEnabled() )
			return false;

		final int slideWidth = this.getWidth() / 2;
		final int _Available = this.getWidth() - getPaddingLeft() - getPaddingRight() - slideWidth;
		
		switch ( event.getAction() ) {
		case MotionEvent.ACTION_DOWN:
			// Stops any parking animation so the finger alone moves the knob.
			mAnimationStartTime 		= -1;
			setPressed(true);
			isMove = true;
			_TrackTouchEvent(event);
			break;

		case MotionEvent.ACTION_MOVE:
			isMove = true;
			_TrackTouchEvent(event);
			break;

		case MotionEvent.ACTION_UP:
			_TrackTouchEvent(event);
			// The state follows the half of the range the knob lands in: with a range of 100,
			// position 49 means off and 50 means on.
			_TryToSetSwitch( mPosition < _Available / 2 ?  false : true);
			setPressed(false);
			isMove = false;
			break;

		case MotionEvent.ACTION_CANCEL:
			// Cancel keeps the current state but still parks the knob back on its side.
			_TryToSetSwitch( mSwitch );
			setPressed(false);
			break;
		}
		// Every event is consumed while the view is enabled, including actions not handled above.
		return true;
	}
	
	@Override
	protected void onDraw ( Canvas canvas ) {
		_Drawable = null;
		_Drawable = getDrawable();
		if ( _Drawable != null ) {
			final int _Height 	= this.getHeight();
			slideWidth = this.getWidth() / 2;
			_Drawable.setBounds(0, 0, slideWidth, _Height);
			final int _Width 		= slideWidth;
			final int _Height2 		= _Height;
			final int _Available 	= this.getWidth() - getPaddingLeft() - getPaddingRight() - slideWidth;
			if ( _Width == 0 || _Height2 == 0 )
				return;

			if ( mAnimationStartTime != NO_ANIMATION ) {
				long _Time = AnimationUtils.currentAnimationTimeMillis();
				int deltaTime = (int)(_Time - mAnimationStartTime);
				// The knob moves 200 px per second from where parking began, right when on and
				// left when off; 250 ms moves it 50 px.
				mPosition = mAnimationStartPosition + (mSwitch ? deltaTime : -deltaTime) * ANIMATION_SPEED / 1000;
				if ( mPosition < 0 ) mPosition = 0;
				if ( mPosition > _Available ) mPosition = _Available;

				// Redrawing continues until the knob reaches its end for the current state; then
				// the animation is cleared.
				boolean _BlPosFinish = mPosition == (mSwitch ? _Available : 0);
				if ( ! _BlPosFinish ) {
					invalidate();
				}
				else {
					mAnimationStartTime 	= -1;
				}
			}
			else if ( !isPressed() ) {
				// When idle and not held, the knob sits at its state's end; while pressed, the
				// drag position is kept.
				mPosition 						= mSwitch ? _Available : 0;
			}
			
			int left = getPaddingLeft() + mPosition;
			// _Height2 equals the view height, so top comes to minus half the vertical padding.
			int top =  (getHeight() - _Height2 - getPaddingTop() - getPaddingBottom()) / 2; 
			final int saveCount = canvas.getSaveCount();
			canvas.save();
			canvas.translate(left, top);
			_Drawable.draw(canvas);
			canvas.restoreToCount(saveCount);

			// The disabled label is drawn first, then the selected label over the knob.
			_DrawDisabledText ( _Rect, _Paint, canvas, left, top );
			_DrawSelectedText ( _Rect, _Paint, canvas, left, top );
			
			canvas.save();
			canvas.translate(left, top);
		}
	}
	
	/**
	 * Draws, in the disabled color, the label of the half the knob is not on. Once the knob's
	 * right edge passes five sixths of the width (when off), or its left edge drops below one
	 * sixth (when on), it switches to the other label on the other half. Baselines here and below
	 * are the knob's vertical center plus the top padding plus 10 px.
	 */
	private void _DrawDisabledText(Rect rect, Paint paint, Canvas canvas, int l, int t) {
		
		if ( !mSwitch ) {
			if ( (mPosition+slideWidth) <= (getWidth() - getWidth()/6) ) {
				paint.getTextBounds( _GetText(!mSwitch), 0, _GetText(!mSwitch).length(), rect );
				final int  _StartOffset = _GetDisabledWidthTextStartOffset( rect, _GetText(!mSwitch) );
				rect.set( _StartOffset, t + rect.top, _StartOffset + (int)paint.measureText(_GetText(!mSwitch)), t + rect.bottom );
				paint.setColor(_GetTextDisabledColor());
				canvas.drawText( _GetText(!mSwitch), _StartOffset, _Drawable.getBounds().centerY() + getPaddingTop() + 10, paint );
				
			} else {
				paint.getTextBounds( _GetText( mSwitch ), 0,  _GetText( mSwitch ).length(), rect );
				final int _StartOffset 	= _GetSelectedTextStartOffset( rect,  _GetText( mSwitch ) );
				rect.set( 0 + _StartOffset, t + rect.top, 0 + _StartOffset + (int)paint.measureText(_GetText( mSwitch )), t + rect.bottom );
				paint.setColor(_GetTextDisabledColor());
				canvas.drawText( _GetText( mSwitch), 0 + _StartOffset, _Drawable.getBounds().centerY() + getPaddingTop() + 10, paint );
				
			}
		} else {
			
			if ( mPosition >= (getWidth()/6) )  {
				paint.getTextBounds( _GetText(!mSwitch), 0, _GetText(!mSwitch).length(), rect );
				final int  _StartOffset = _GetSelectedTextStartOffset( rect, _GetText(!mSwitch) );
				rect.set( 0 + _StartOffset, t + rect.top, 0 + _StartOffset + (int)paint.measureText(_GetText(!mSwitch)), t + rect.bottom );
				paint.setColor(_GetTextDisabledColor());
				canvas.drawText( _GetText(!mSwitch), 0 + _StartOffset, _Drawable.getBounds().centerY() + getPaddingTop() + 10, paint );
				
			} else {
				paint.getTextBounds( _GetText( mSwitch), 0, _GetText( mSwitch).length(), rect );
				final int _StartOffset 	= _GetDisabledWidthTextStartOffset( rect,  _GetText( mSwitch) );
				rect.set( _StartOffset, t + rect.top, _StartOffset +(int)paint.measureText(_GetText( mSwitch)), t + rect.bottom );
				paint.setColor(_GetTextDisabledColor());
				canvas.drawText( _GetText( mSwitch), _StartOffset, _Drawable.getBounds().centerY() + getPaddingTop() + 10, paint );
				
			}
		}
	}
	
	/**
	 * Draws a label on the knob, offset by its left edge, in the selected color. While dragging, a
	 * knob within one sixth of the width from the left shows the normal label. A knob whose right
	 * edge is within one sixth of the right end shows the advance label, and one in between shows
	 * the current state's label. When not dragging, it shows the current state's label.
	 */
	private void _DrawSelectedText(Rect rect, Paint paint, Canvas canvas, int l, int t) {
		
		if ( isMove ) {
			if ( mPosition <=(getWidth()/6) )  {
				paint.getTextBounds( _GetText(false), 0, _GetText(false).length(), rect );
				final int  _StartOffset = _GetSelectedTextStartOffset( rect, _GetText(false) );
				rect.set( l + _StartOffset, t + rect.top, l + _StartOffset + (int)paint.measureText(_GetText(false)), t + rect.bottom );
				paint.setColor(_GetTextSelectedColor());
				canvas.drawText( _GetText(false), l + _StartOffset, _Drawable.getBounds().centerY() + getPaddingTop() + 10, paint );
				
			}
			else if ( (mPosition+slideWidth) >= (getWidth() - getWidth()/6)) {
				paint.getTextBounds( _GetText(true), 0, _GetText(true).length(), rect );
				final int  _StartOffset = _GetSelectedTextStartOffset( rect, _GetText(!mSwitch) );
				rect.set( l + _StartOffset, t + rect.top, l + _StartOffset + (int)paint.measureText(_GetText(true)), t + rect.bottom );
				paint.setColor(_GetTextSelectedColor());
				canvas.drawText( _GetText(true), l + _StartOffset, _Drawable.getBounds().centerY() + getPaddingTop() + 10, paint );
			}
			 else {
				paint.getTextBounds( _GetText(mSwitch), 0,  _GetText(mSwitch).length(), rect );
				final int _StartOffset = _GetSelectedTextStartOffset( rect,  _GetText(mSwitch) );
				rect.set( l + _StartOffset, t + rect.top, l + _StartOffset + (int)paint.measureText(_GetText(mSwitch)), t + rect.bottom );
				paint.setColor(_GetTextSelectedColor());
				canvas.drawText( _GetText(mSwitch), l + _StartOffset, _Drawable.getBounds().centerY() + getPaddingTop() + 10, paint );
			}
		} else {
			paint.getTextBounds( _GetText(mSwitch), 0,  _GetText(mSwitch).length(), rect );
			final int _StartOffset = _GetSelectedTextStartOffset( rect,  _GetText(mSwitch) );
			rect.set( l + _StartOffset, t + rect.top, l + _StartOffset + (int)paint.measureText(_GetText(mSwitch)), t + rect.bottom );
			paint.setColor(_GetTextSelectedColor());
			canvas.drawText( _GetText(mSwitch), l + _StartOffset, _Drawable.getBounds().centerY() + getPaddingTop() + 10, paint );
		}
		
	}
	
	/**
	 * width/4 is the middle of a knob half the view wide; subtracting the text's middle centers
	 * the text there. For example, width 200 and bounds 2..62 give 50 - 32 = 18.
	 */
	private int _GetSelectedTextStartOffset ( Rect rect, String inputText ) {
		final int _DrawableWidth=  (getWidth()/2)/2;
		return (_DrawableWidth - (rect.left + rect.right)/2);
	}

	/**
	 * Uses the same centering, shifted by half the width into the right half: 118 for the same
	 * numbers.
	 */
	private int _GetDisabledWidthTextStartOffset ( Rect rect, String inputText ) {
		final int _DrawableWidth=  (getWidth()/2)/2;
		
		return (getWidth()/2) + (_DrawableWidth - (rect.left + rect.right)/2);		
	}


	@Override
	public boolean  onTouch(View v, MotionEvent event) {
		onTouchEvent ( event );
		return true;
	}
	/**
	 * Only the listener is dropped; the switch keeps working without one.
	 */
	public void Release () {
		mListener 	= null;
	}
    
	
	/**
	 * true gives the advance label and false the normal label, read again from resources on each
	 * call.
	 */
	private String _GetText(boolean flag) {
		if(flag) {
			title = getResources().getString(R.string.setting_collect_type_advance_btn);
		} else {
			title = getResources().getString(R.string.setting_collect_type_normal_btn);
		}
		
		return title;
	}
	
	
    /**
     * The text size is cached after the first read from resources.
     */
    private int _GetTextSize () {
    	if(textSize < 0) {
    		textSize = (int) getResources().getDimension(R.dimen.menu_popup_settings_prefix_type_text_size);
    	}
    	return textSize;
    }
    
    private int _GetTextSelectedColor () {
    	if(textSelectedColor < 0) {
    		textSelectedColor = getResources().getColor(R.color.menu_popup_settings_switch_item_on_color);
    	}
    	return textSelectedColor;
    }
    
    private int _GetTextDisabledColor () {
    	if(textDisableColor < 0) {
    		textDisableColor = getResources().getColor(R.color.menu_popup_settings_switch_item_off_color);
    	}
    	return textDisableColor;
    }
    
} // End of Switcher
