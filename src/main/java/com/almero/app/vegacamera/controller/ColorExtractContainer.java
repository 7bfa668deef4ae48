/*
 * Drives the color-extraction camera effect. It keeps a slider bar and a mode icon on screen,
 * turns the chosen mode and slider position into per-channel min/max RGB ranges, and writes those
 * ranges plus the mode name into the camera parameters. Preset modes (red, green, blue, yellow)
 * take their ranges from fixed formulas scaled by a level derived from the slider index. Touch
 * mode sends the tapped preview point to the device, polls the device parameters on a handler
 * until a touched color appears, and centers the ranges on that color. The slider index, modes,
 * touched color and view flag are mirrored into AppData, and InitializeColorExtract reads them
 * back. updateParmColorExtraction relies on the mode set by setColorExtractionMode, and
 * setColorExtractionFocus only acts on a point stored by onSingleTabUp.
 */
package com.almero.app.vegacamera.controller;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.PreviewFrameLayout;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.AbstractPopupList;
import com.almero.app.vegacamera.menu.popup.SubPopupGroup;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.ui.CEControlBar;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.data.AppData;


/**
 * Handles three inputs: clicks on the mode icon, slider changes from the control bar, and choices
 * made in the mode sub popup.
 */
public class ColorExtractContainer implements View.OnClickListener, CEControlBar.OnColorChangedListener, SubPopupGroup.SubPopupListener
{
	/**
	 * Camera parameter keys. COORDINATES receives the tapped preview point as "x, y". The three
	 * COORDINATES_* keys are read back as the touched color's channel values. The RGB_* keys
	 * receive each channel's range as "min, max".
	 */
	public static final String COLOR_EXTRACTION_COORDINATES = "almero-color-extraction-coordinates";
	public static final String COLOR_EXTRACTION_COORDINATES_R = "almero-color-extraction-coordinates-r";
	public static final String COLOR_EXTRACTION_COORDINATES_G = "almero-color-extraction-coordinates-g";
	public static final String COLOR_EXTRACTION_COORDINATES_B = "almero-color-extraction-coordinates-b";
	public static final String COLOR_EXTRACTION_RGB_R = "almero-colorextraction-rgb-r";
	public static final String COLOR_EXTRACTION_RGB_G = "almero-colorextraction-rgb-g";
	public static final String COLOR_EXTRACTION_RGB_B = "almero-colorextraction-rgb-b";

	private static final String TAG = "ColorExtractContainer";
	/**
	 * Mode numbers follow the enum order and the mapping in _SetCEMode; SetColorExtractionLayout
	 * relies on RED through YELLOW forming the contiguous range 2..5.
	 */
	private static final int COLOR_EXTRACTION_MODE_OFF = 0;
	private static final int COLOR_EXTRACTION_MODE_TOUCH = 1;
	private static final int COLOR_EXTRACTION_MODE_RED = 2;
	private static final int COLOR_EXTRACTION_MODE_GREEN = 3;
	private static final int COLOR_EXTRACTION_MODE_BLUE = 4;
	private static final int COLOR_EXTRACTION_MODE_YELLOW = 5;
	/**
	 * Slider maximum passed to the control bar.
	 */
	private static final int COLOR_EXTRACTION_MAX_INDEX = 255;
	
	/**
	 * Lowest slider index and the one used after a mode change; calColorLevel subtracts the same
	 * 16, so this index gives level 0.
	 */
	private static final int COLOR_EXTRACTION_INIT_INDEX = 16;

	private LayoutControl mLayout = null;
	private ViewGroup vRootView = null;
	
	private CEControlBar mCECtlBar = null;
	private LinearLayout lColorControlBar = null;
	private ImageView ivCEIcon = null;
	
	private ListPreference mPreference = null;
	/**
	 * Non-null exactly while the sub popup is shown; set in _ShowSubPopup and cleared in
	 * _CloseSubPopup.
	 */
	private AbstractPopupList mAbsPopupList = null;
	
	private int mOrientation = 0;
	private boolean bIsSubPopupActive = false;
	
	/**
	 * iColorValue is the mode number of the current preference value. iColorValueOld is the number
	 * saved in AppData last time, used to detect a mode change between initializations.
	 */
	private int iColorValue = 0;
	private int iColorValueOld = 0;
	
	/**
	 * Slider position set by InitializeColorExtract, _InitColorExtractValues and
	 * OnChangedMenuItemValue; each of them leaves it at 16 or above.
	 */
	private int iInitIndex = 0;

	/**
	 * Current per-channel ranges, written to the device as "min, max"; the reset state is the full
	 * range 0..255 on every channel.
	 */
	private int r_min = 0;
	private int g_min = 0;
	private int b_min = 0;
	private int r_max = 255;
	private int g_max = 255;
	private int b_max = 255;	
	/**
	 * Strength level derived from the slider index by calColorLevel; 0 at the initial index.
	 */
	private int color_level = 0;
	
	/**
	 * Color last reported by the device for the touched point, also kept in AppData; all zeros
	 * means no color yet. The *_temp copies hold the color last accepted, so
	 * SetColorExtractionTouch can tell a fresh reading from a repeat.
	 */
	private int r_touch = 0;
	private int g_touch = 0;
	private int b_touch = 0;
	private int r_touch_temp = 0;
	private int g_touch_temp = 0;
	private int b_touch_temp = 0;

	/**
	 * Scratch channel values used while building the two gradient ends. rgb888 is the darker end
	 * and rgb888_2 the lighter end, both opaque ARGB, and both stay 0 until a touched color has
	 * been accepted.
	 */
	private int r_gradient_temp = 0;
	private int g_gradient_temp = 0;
	private int b_gradient_temp = 0;
	private int rgb888 = 0;
	private int rgb888_2 = 0;    
	
	/**
	 * Gradient built by SetGradationTouch and replaced each time a touched color is accepted.
	 */
	private GradientDrawable mDrawable;

	/**
	 * Created with the no-argument Handler constructor, so it posts to the looper of the thread
	 * that constructs this container; it runs the touch-color polling.
	 */
	private final Handler mColorPointHandler = new ColorPointHandler();
	/**
	 * Parameters last read from the device; refreshed right before each use.
	 */
	private Camera.Parameters mParam = null;
	
	/**
	 * Frame used to convert tap points into preview coordinates; set in the constructor and
	 * replaceable through setCameraData.
	 */
	PreviewFrameLayout mPreviewFrameLayout = null;
	/**
	 * Last tapped view point; (-1, -1) marks that there is none.
	 */
	private int ColorExtXpoint;
	private int ColorExtYpoint;
	
	/**
	 * Polling attempts for the touched color; reset each time a new point is sent.
	 */
	private int touch_update_cnt = 0;
	
	/**
	 * Set by a tap in touch mode and cleared when the point is sent, so each tap is sent once.
	 */
	private boolean mTouchedforColorExtraction;  
	
	/**
	 * Set to 1 when a preset mode is laid out or a touched color is accepted, and to 0 on reset or
	 * when off. Also stored in AppData, which getColorExtractionVisibility reads instead of this
	 * field.
	 */
	private int mColorExtractionViewControl = 0;
	/**
	 * mColorExtractionMode is set by setColorExtractionMode. prevColorExtractionMode is the mode
	 * last applied by updateParmColorExtraction, read back from AppData to detect a change.
	 */
	private int mColorExtractionMode = 0;
	private int prevColorExtractionMode = 0;
	/**
	 * Message codes handled by ColorPointHandler.
	 */
	private static final int COLOR_EXTRACTION_TOUCH_RGB = 21;	
	private static final int COLOR_EXTRACTION_VIEW_CONTROL = 22;
	private static final int COLOR_EXTRACTION_ZOOM_RESET = 23;
	/**
	 * Result of the last visibility check in SetColorExtractionTouch.
	 */
	private boolean mColorPointVisibility = false;
	
	/**
	 * Receives parameter-update requests and slider changes; set through
	 * SetColorExtractionControlListener.
	 */
	private ColorExtractListener _CEListener = null;
	/**
	 * Mode last applied through setColorExtractionMode; OnChangedMenuItemValue compares menu
	 * choices against its string.
	 */
	ColorExtraction mColorExtraction = ColorExtraction.SKY_COLOREXT_OFF;
	
	/**
	 * SetUpdateParameterCE is called after a mode is picked from the popup;
	 * SetColorExtractionChangeNotify receives each new slider index.
	 */
	public interface ColorExtractListener {
		public void SetUpdateParameterCE();
		public void SetColorExtractionChangeNotify(int progress);
	}
	

	/**
	 * Looks up the menu root, the control bar views and the preview frame by id, so the activity's
	 * layout must already be inflated. The bar starts hidden and disabled.
	 */
	public ColorExtractContainer(LayoutControl layout)
	{
		CameraLog.e(TAG, "[ColorExtractContainer] [CE] ColorExtractContainer()");
		mLayout = layout;
		vRootView = (ViewGroup) mLayout.mActivity.findViewById(LayoutControl.ID_MENU_CONTROL_LAYOUT);
		mPreference = mLayout.mAppData.GetPreferenceGroup().FindPreference("pref_effect_color_extraction");
		
		this._InitializeLayoutCtl();	
		mPreviewFrameLayout = (PreviewFrameLayout)mLayout.mActivity.findViewById(R.id.frame);
	}
	
	public void SetColorExtractionControlListener(ColorExtractListener listener) {
		_CEListener = listener;
	}

	/**
	 * Restores the slider for the current preference. If the mode differs from the one saved last
	 * time, the slider goes back to 16; otherwise the saved index is reused and raised to 16 if
	 * lower. Example: saved mode red (2) and current mode blue (4) give index 16 and level 0,
	 * while the same mode with a saved index of 100 gives level (100 - 16) / 6 = 14.
	 */
	public void InitializeColorExtract() {

		this.iColorValue = this._SetCEMode(this.mPreference.GetValue());		
		this.iColorValueOld = this.mLayout.mAppData.getColorExtValueOld();
		
		CameraLog.e(TAG, "[ColorExtractContainer] [CE] InitializeColorExtract() : iColorValue = " + 
				this.iColorValue + 	" iColorValueOld = " + this.iColorValueOld);
		
		color_level = 0;
		if (this.iColorValue != this.iColorValueOld) {
			this.iInitIndex = COLOR_EXTRACTION_INIT_INDEX;
			this.mLayout.mAppData.setColorExtCtrlIndex(this.iInitIndex);
		} 
		else {
			this.iInitIndex = this.mLayout.mAppData.getColorExtCtrlIndex();
		}
		
		// Keeps the index at or above the minimum, whatever AppData returned.
		if(this.iInitIndex < COLOR_EXTRACTION_INIT_INDEX){
			this.iInitIndex = COLOR_EXTRACTION_INIT_INDEX;
		}	
		
		// Record the current mode so the next initialization has something to compare against.
		this.iColorValueOld = this.iColorValue;
		this.mLayout.mAppData.setColorExtValueOld(this.iColorValueOld);	
		
		// Restore the touch state and color from AppData so touch mode keeps its last color across
		// initializations.
		this.mColorExtractionViewControl = this.mLayout.mAppData.getColorExtractionViewControl();
		this.mTouchedforColorExtraction = this.mLayout.mAppData.getTouchedforColorExtraction();
		this.r_touch = this.mLayout.mAppData.getR_touch();
		this.g_touch = this.mLayout.mAppData.getG_touch();
		this.b_touch = this.mLayout.mAppData.getB_touch();
		
		this.calColorLevel(this.iInitIndex);

		SetGradation(iColorValue);
    	this.mCECtlBar.SetCEMax(COLOR_EXTRACTION_MAX_INDEX);    	
    	this.mCECtlBar.SetCEIndex(this.iInitIndex);
    	
	}

	/**
	 * Offsets the bar by the menu control bar width, wires the icon click and the slider listener,
	 * and hides everything until SetVisibility shows it.
	 */
	public void _InitializeLayoutCtl()
	{

		lColorControlBar = (LinearLayout)mLayout.mActivity.findViewById(R.id.ce_control_bars);
		
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) lColorControlBar.getLayoutParams();
		p.leftMargin = (int) mLayout.mActivity.getResources().getDimension(R.dimen.menu_control_bar_width);
		lColorControlBar.setLayoutParams(p);
		
		this.ivCEIcon = (ImageView)mLayout.mActivity.findViewById(R.id.ce_image);
		this.ivCEIcon.setOnClickListener(this);
		
		this.mCECtlBar = (CEControlBar)mLayout.mActivity.findViewById(R.id.ce_control_bar);		
		this.mCECtlBar.Initialize(mLayout.mActivity);
		this.mCECtlBar.SetOnColorChangeListener(this);
		this.mCECtlBar.setEnabled(false);
				
		this.SetVisibility(View.INVISIBLE);
	}
	

	/**
	 * Resets to off and stores index 16 in AppData, so the next InitializeColorExtract starts from
	 * the minimum; setColorExtractionMode calls it when the mode becomes off.
	 */
	public void _InitColorExtractValues() {
	
		this.iColorValue = COLOR_EXTRACTION_MODE_OFF;
		this.iColorValueOld = this.iColorValue;
		
		this.mLayout.mAppData.setColorExtValueOld(this.iColorValueOld);
		
		this.iInitIndex = COLOR_EXTRACTION_INIT_INDEX;
		this.mLayout.mAppData.setColorExtCtrlIndex(this.iInitIndex);			
	}

	/**
	 * Maps a preference string to a mode number 0..5 by comparing it with the enum strings; any
	 * string that matches none of them yields 0, the off mode.
	 */
	private int _SetCEMode(String sMode)
	{
		int iMode = 0;

		if      (sMode.equals(ColorExtraction.SKY_COLOREXT_OFF.getString()))
			iMode = 0;
		else if (sMode.equals(ColorExtraction.SKY_COLOREXT_TOUCH.getString()))
			iMode = 1;
		else if (sMode.equals(ColorExtraction.SKY_COLOREXT_RED.getString()))
			iMode = 2;
		else if (sMode.equals(ColorExtraction.SKY_COLOREXT_GREEN.getString()))
			iMode = 3;
		else if (sMode.equals(ColorExtraction.SKY_COLOREXT_BLUE.getString()))
			iMode = 4;
		else if (sMode.equals(ColorExtraction.SKY_COLOREXT_YELLOW.getString()))
			iMode = 5;
		
		return iMode;
	}	

	/**
	 * Updates the mode icon and the bar background for a mode number. Off hides the whole bar with
	 * GONE, while the other modes leave its visibility alone. Touch mode also rebuilds the
	 * gradient, and an unknown number does nothing.
	 */
	public void SetGradation(int coloriValue) {

		switch(coloriValue) {
		
		case COLOR_EXTRACTION_MODE_OFF : 
			lColorControlBar.setVisibility(View.GONE);
			break;					
			
		case COLOR_EXTRACTION_MODE_TOUCH : 
			ivCEIcon.setImageResource(R.drawable.camera_color_point_touch);	
			mCECtlBar.SetBarBackground(R.drawable.camera_color_point_pallet_touch);
			SetGradationTouch();
			break;
			
		case COLOR_EXTRACTION_MODE_RED : 
			ivCEIcon.setImageResource(R.drawable.camera_color_point_red);
			mCECtlBar.SetBarBackground(R.drawable.camera_color_point_pallet_red);
			break;	
			
		case COLOR_EXTRACTION_MODE_GREEN : 
			ivCEIcon.setImageResource(R.drawable.camera_color_point_green);			
			mCECtlBar.SetBarBackground(R.drawable.camera_color_point_pallet_green);
			break;	
			
		case COLOR_EXTRACTION_MODE_BLUE : 
			ivCEIcon.setImageResource(R.drawable.camera_color_point_blue);			
			mCECtlBar.SetBarBackground(R.drawable.camera_color_point_pallet_blue);
			break;	
			
		case COLOR_EXTRACTION_MODE_YELLOW : 
			ivCEIcon.setImageResource(R.drawable.camera_color_point_yellow);			
			mCECtlBar.SetBarBackground(R.drawable.camera_color_point_pallet_yellow);
			break;	
			
		default : 
			break;
		}
	}	

	/**
	 * Builds a left-to-right linear gradient running from the lighter end color to the darker
	 * start color. It returns early while either color is 0. That holds until
	 * SetColorExtractionTouch accepts a touched color, because an accepted color carries alpha
	 * 0xff and so is never 0.
	 */
	public void SetGradationTouch() {		
		CameraLog.i(TAG, "[ColorExtractContainer] [CE] SetGradationTouch()");
		int startColor = rgb888;
		int endColor = rgb888_2;
		CameraLog.e(TAG, "[ColorExtractContainer] [CE] SetGradationTouch() : startColor = " + startColor + " endColor = " + endColor);
		
		if (startColor == 0 || endColor == 0) { 
			CameraLog.w(TAG, "[ColorExtractContainer] [CE] SetGradationTouch() : return 2");	
			return;
		}
		mDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{ endColor, startColor });
		mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		mDrawable.setDither(true);
	}

	/**
	 * Applies a mode picked in the sub popup, closing the popup first. A value that differs from
	 * the last applied mode resets the slider to 16 and saves the new preference and mode number;
	 * picking the same mode keeps the slider where it was. The listener is invoked without a null
	 * check, so it has to be registered before a choice can arrive.
	 */
	@Override
	public void OnChangedMenuItemValue(String itemkey, String value)
	{
		this._CloseSubPopup();
		
		if (!mColorExtraction.getString().equals(value)) {
			this.iInitIndex = COLOR_EXTRACTION_INIT_INDEX;
			this.mLayout.mAppData.setColorExtCtrlIndex(this.iInitIndex);
			this.mCECtlBar.SetCEIndex(this.iInitIndex);

			this.mPreference.SetValue(value);
			
			this.iColorValueOld = this._SetCEMode(value);
			this.mLayout.mAppData.setColorExtValueOld(iColorValueOld);
		}
		
		this.iColorValue = this._SetCEMode(value);
		SetGradation(this.iColorValue);

		
		this._CEListener.SetUpdateParameterCE();		
	}

	/**
	 * VISIBLE enables both bars; any other value also closes the popup and disables them.
	 */
	public void SetVisibility(int visible)
	{
		lColorControlBar.setVisibility(visible);
		if(visible == View.VISIBLE) 
		{
		    lColorControlBar.setEnabled(true);
			mCECtlBar.setEnabled(true);
		}
		else
		{
			this._CloseSubPopup();
			lColorControlBar.setEnabled(false);
			mCECtlBar.setEnabled(false);
		}
	}

	/**
	 * Forwards a new orientation to an open popup; a popup opened later takes mOrientation in
	 * _ShowSubPopup.
	 */
	public void SetOrientation(int orientation) {
		if(mOrientation != orientation)
		{
			mOrientation = orientation;
			if (mAbsPopupList != null)
			{
				mAbsPopupList.setOrientation(orientation);
			}
		}
	}

	/**
	 * Tapping the mode icon toggles the popup.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ce_image)
		{
			if (mAbsPopupList == null)
				this._ShowSubPopup();
			else
				this._CloseSubPopup();
		}
	}

	/**
	 * Inflates the mode list for the color extraction preference and adds it to the menu root. It
	 * sits right of the menu control bar, shifted by the control area width plus the popup margin.
	 * Does nothing if a popup is already open.
	 */
	private void _ShowSubPopup() {		
		LayoutInflater inflater = (LayoutInflater) mLayout.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (mAbsPopupList == null) {
			bIsSubPopupActive = true;
			
			SubPopupGroup popup = (SubPopupGroup) inflater.inflate(R.layout.menu_popup_sub_list, vRootView, false);
			popup.Initialize(mPreference);
			popup.SetSubPopupListener(this);
			popup.setOrientation(mOrientation);
			mAbsPopupList = popup;
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.RIGHT_OF, R.id.menu_control_bar);
	
			int left = (int)mLayout.mActivity.getResources().getDimension(R.dimen.control_area_width) +
				(int)mLayout.mActivity.getResources().getDimension(R.dimen.sub_list_popup_margin_left);
			
			lp.leftMargin = left;
			vRootView.addView(popup, lp);
		}
	}

	/**
	 * Can be called when no popup is open; either way it ends with no popup and the active flag
	 * cleared.
	 */
	public void _CloseSubPopup() {

		if (mAbsPopupList != null) {
			mAbsPopupList.Release();
		}
		
		if (vRootView != null) {
			vRootView.removeView(mAbsPopupList);
		}
		
		bIsSubPopupActive = false;
		mAbsPopupList = null;
		
	}

	public boolean IsSubPopupActive() {
		return bIsSubPopupActive;
	}
	
	/**
	 * Level = (index - 16) / 6 with integer division, floored at 0. Examples: indices 16 to 21
	 * give 0, 22 gives 1, 100 gives 14, and the slider maximum 255 gives 39.
	 */
	public void calColorLevel(int index) {
	
		int temp = index - 16;		
		CameraLog.v(TAG, "[ColorExtractContainer] [CE] calColorLevel() : index : " + index);
		
		if(temp < 0) {
			temp = 0;
		}
			
		this.color_level = temp/6;
			
		CameraLog.e(TAG, "[ColorExtractContainer] [CE] calColorLevel() : color_level : " + color_level);
	}

	/**
	 * Each slider move saves the index, recomputes the level and the ranges, then writes them to
	 * the device. Only one range method acts for a given mode: SetColorExtractionRGB returns early
	 * in touch mode, and SetColorExtractionRGB_Touch returns in every other mode.
	 */
	@Override
	public void onColorValueChanged(int index) {
		CameraLog.v(TAG, "[ColorExtractContainer] [CE] onColorValueChanged() : index : " + index);
		
		this.mLayout.mAppData.setColorExtCtrlIndex(index);		
		calColorLevel(index);	
		SetColorExtractionRGB();	
		SetColorExtractionRGB_Touch();
		_SetCameraParametersColorExtraction();
		
		if(this._CEListener != null) {
			this._CEListener.SetColorExtractionChangeNotify(index);
		}
	}

	@Override
	public void onColorStateChanged(int state) {
		CameraLog.d(TAG, "[ColorExtractContainer] [CE] onColorStateChanged() : state : " + state);
	}

	@Override
	public void onColorBarTouchEvent(boolean on) {
		CameraLog.d(TAG, "[ColorExtractContainer] [CE] onColorBarTouchEvent() : pressed : " + on);
	}
	
	/**
	 * Acts only in touch mode. It marks a tap as pending and stores the two int arguments as the x
	 * and y point for setColorExtractionFocus; nothing is sent to the device here.
	 */
	public void onSingleTabUp(IOperInterface ioperInterface, int mode, int modetype){		
		String colorExtValues = this.mLayout.mAppData.GetComboPref().getString("pref_effect_color_extraction", "off");

		if (colorExtValues.equals(ColorExtraction.SKY_COLOREXT_OFF.getString()))	{}      	    
		else if (colorExtValues.equals(ColorExtraction.SKY_COLOREXT_TOUCH.getString())) {
			CameraLog.v(TAG, "[CE] --------------------------------------------------------");
			CameraLog.e(TAG, "[ColorExtractContainer] [CE] onSingleTapUp() x " + mode + " y " + modetype);
			CameraLog.v(TAG, "[CE] --------------------------------------------------------");
			if (!colorExtValues.equals(ColorExtraction.SKY_COLOREXT_OFF.getString()))    {
				if (colorExtValues.equals(ColorExtraction.SKY_COLOREXT_TOUCH.getString())) {
					this.mTouchedforColorExtraction = true;
					this.mLayout.mAppData.setTouchedforColorExtraction(this.mTouchedforColorExtraction);	
					setColorExtractionXYpoint(mode,modetype); 	
				}
			}			
		}	
	}

	/**
	 * Removes pending poll messages first, so no queued poll runs after mCECtlBar is set to null.
	 * It then closes the popup and releases the bar.
	 */
	public void Release()
	{
		mColorPointHandler.removeCallbacksAndMessages(null);
		this._CloseSubPopup();
		if (this.mCECtlBar != null) {
			this.mCECtlBar.Release();
			this.mCECtlBar = null;
		}
		this.lColorControlBar = null;
		
		
		this._CEListener = null;		
	}

	/**
	 * Each case drops any further queued message with the same code before acting, so a burst
	 * collapses into one run. ZOOM_RESET only clears its queue.
	 */
	private class ColorPointHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case COLOR_EXTRACTION_TOUCH_RGB:
				CameraLog.i(TAG, "[ColorExtractContainer] [CE] MainHandler :: COLOR_EXTRACTION_TOUCH_RGB");
				mColorPointHandler.removeMessages(COLOR_EXTRACTION_TOUCH_RGB);
				SetColorExtractionTouch(); 
				break;
				
	        case COLOR_EXTRACTION_VIEW_CONTROL:
	        	CameraLog.i(TAG, "[ColorExtractContainer] [CE] MainHandler :: COLOR_EXTRACTION_VIEW_CONTROL ");
	        	mColorPointHandler.removeMessages(COLOR_EXTRACTION_VIEW_CONTROL);
	        	SetColorExtractionView();
	            break;
	            
	        case COLOR_EXTRACTION_ZOOM_RESET:
	        	CameraLog.i(TAG, "[ColorExtractContainer] [CE] MainHandler :: COLOR_EXTRACTION_ZOOM_RESET ");
	        	mColorPointHandler.removeMessages(COLOR_EXTRACTION_ZOOM_RESET);
	            break;
			}
		}		
	}

	
	/**
	 * The strings are the stored values of pref_effect_color_extraction and are also sent under
	 * the almero-colorextraction key.
	 */
	public enum ColorExtraction
    {
		SKY_COLOREXT_OFF("off"),
        SKY_COLOREXT_TOUCH("color_touch"),
        SKY_COLOREXT_RED("color_red"),
        SKY_COLOREXT_GREEN("color_green"),
        SKY_COLOREXT_BLUE("color_blue"),
        SKY_COLOREXT_YELLOW("color_yellow");	 
         
        private String colorext;
         
        private ColorExtraction(String arg)
        {
        	colorext = arg;
        }
         
        public String getString()
        {
        	return this.colorext;
        }
    };
	
	/**
	 * Replaces the frame used to map tap coordinates in setColorExtractionFocusPointer.
	 */
	public void setCameraData(PreviewFrameLayout nPreviewFrameLayout) {
		mPreviewFrameLayout = nPreviewFrameLayout;
	}
	
	/**
	 * Stores a view point; (-1, -1) clears it so that setColorExtractionFocus skips sending.
	 */
	public void setColorExtractionXYpoint(int Xpoint, int Ypoint) {
		CameraLog.v(TAG, "[ColorExtractContainer] [CE] ----------------------------------------------------------------");			
		CameraLog.e(TAG, "[ColorExtractContainer] [CE] setColorExtractionXYpoint() : Xpoint = " + Xpoint + " Ypoint = " + Ypoint);
		CameraLog.v(TAG, "[ColorExtractContainer] [CE] ----------------------------------------------------------------");
		ColorExtXpoint = Xpoint;
		ColorExtYpoint = Ypoint;
	}
	
	/**
	 * Returns the ranges to full 0..255 and clears the touched color, both here and in AppData.
	 * Clearing the *_temp copies as well means no nonzero reading afterwards can be taken for a
	 * repeat; an all-zero reading is treated as no color anyway.
	 */
	public void resetColorExtractionRGB() {
		r_min = 0;
		r_max = 255;
		g_min = 0;
		g_max = 255;
		b_min = 0;
		b_max = 255;

		r_touch = 0;
		g_touch = 0;
		b_touch = 0;
		this.mLayout.mAppData.setR_touch(r_touch);
		this.mLayout.mAppData.setG_touch(g_touch);
		this.mLayout.mAppData.setB_touch(b_touch);
		r_touch_temp = 0;
		g_touch_temp = 0;
		b_touch_temp = 0;	
	}
	
	/**
	 * Recomputes everything for the mode set by setColorExtractionMode. If that mode differs from
	 * the previous one saved in AppData, the view flag, level, touched color and tap point are
	 * reset first. The ranges computed here go to AppData only; this method does not write them to
	 * the device.
	 */
	public void updateParmColorExtraction() {
		CameraLog.v(TAG, "[ColorExtractContainer] [CE] updateParmColorExtraction()");
		
		checkColorExtraction();
	     
		this.prevColorExtractionMode = this.mLayout.mAppData.getPrevColorExtractionMode();
	    
		if (this.prevColorExtractionMode != this.mColorExtractionMode) {
			this.mColorExtractionViewControl = 0;
			this.mLayout.mAppData.setColorExtractionViewControl(this.mColorExtractionViewControl);
			
			this.color_level = 0;
			resetColorExtractionRGB();    	
			setColorExtractionXYpoint(-1, -1);
		}
	    		
		SetColorExtractionRGB();
	   	SetColorExtractionRGB_Touch();
	   	SetColorExtractionLayout();
                
		this.prevColorExtractionMode = this.mColorExtractionMode;
		this.mLayout.mAppData.setPrevColorExtractionMode(this.prevColorExtractionMode);  
	}
	
	/**
	 * When the preference is off, clears all color state and saves 0 as the previous mode, so
	 * switching back on is seen as a change by updateParmColorExtraction.
	 */
	public void checkColorExtraction() {
		CameraLog.v(TAG, "[ColorExtractContainer] [CE] checkColorExtraction() : mColorExtractionMode = " + this.mColorExtractionMode);
		String colorExtValues =  this.mLayout.mAppData.GetComboPref().getString("pref_effect_color_extraction", "off");
		
		if (colorExtValues.equals(ColorExtraction.SKY_COLOREXT_OFF.getString())) {
			this.mColorExtractionViewControl = 0;
			this.mLayout.mAppData.setColorExtractionViewControl(this.mColorExtractionViewControl);

			this.color_level = 0; 
			resetColorExtractionRGB();    	
			setColorExtractionXYpoint(-1, -1);

			this.prevColorExtractionMode = 0;
			this.mLayout.mAppData.setPrevColorExtractionMode(this.prevColorExtractionMode);
		}
		    
		if (colorExtValues.equals(ColorExtraction.SKY_COLOREXT_OFF.getString())) {}      	    
	}
	
	/**
	 * Reads the touched color that the device reports under the three coordinate keys. A channel
	 * is parsed only when its value is present, non-empty and not one of the blank or quoted-blank
	 * placeholders; otherwise the previous value stays. Nothing is read while the preview is
	 * stopped.
	 */
	private void _GetColorExtractionTouchRGB() {
		CameraLog.d(TAG, "[ColorExtractContainer] [CE] _GetColorExtractionTouchRGB() ~~~~~~~~~~~~~~~~~~");
		
		if (this.mLayout.mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED)	return;		
		
        this.mParam = mLayout.mAppData.GetDevice().getParameters();
        
        if(mParam.get(COLOR_EXTRACTION_COORDINATES_R) != null) {
        	if(mParam.get(COLOR_EXTRACTION_COORDINATES_R).length() != 0) {	        		
        		if	(mParam.get(COLOR_EXTRACTION_COORDINATES_R).equals("") 		|| 
        			mParam.get(COLOR_EXTRACTION_COORDINATES_R).equals(" ") 		|| 
        			mParam.get(COLOR_EXTRACTION_COORDINATES_R).equals("''") 	|| 
        			mParam.get(COLOR_EXTRACTION_COORDINATES_R).equals("' '")) {
        			CameraLog.i(TAG, "[ColorExtractContainer] [CE] getColorExtractionTouchRGB(), mParameters.get = " + mParam.get(COLOR_EXTRACTION_COORDINATES_R));
        		} else {
        			this.r_touch = mParam.getInt(COLOR_EXTRACTION_COORDINATES_R);           	       		
            		this.mLayout.mAppData.setR_touch(this.r_touch);

            		CameraLog.i(TAG, "[ColorExtractContainer] [CE] getColorExtractionTouchRGB() ::  r_touch = " + this.r_touch);
        		}
        	}
        }
        if(mParam.get(COLOR_EXTRACTION_COORDINATES_G) != null) {
        	if(mParam.get(COLOR_EXTRACTION_COORDINATES_G).length() != 0) {	        		
        		if	(mParam.get(COLOR_EXTRACTION_COORDINATES_G).equals("") 		|| 
        			mParam.get(COLOR_EXTRACTION_COORDINATES_G).equals(" ") 		|| 
        			mParam.get(COLOR_EXTRACTION_COORDINATES_G).equals("''") 	|| 
        			mParam.get(COLOR_EXTRACTION_COORDINATES_G).equals("' '")) {
        			CameraLog.i(TAG, "[ColorExtractContainer] [CE] getColorExtractionTouchRGB(), mParameters.get = " + mParam.get(COLOR_EXTRACTION_COORDINATES_G));
        		} else {
        			this.g_touch = mParam.getInt(COLOR_EXTRACTION_COORDINATES_G);          	       		
            		this.mLayout.mAppData.setG_touch(this.g_touch);

            		CameraLog.i(TAG, "[ColorExtractContainer] [CE] getColorExtractionTouchRGB() ::  g_touch = " + this.g_touch);
        		}
        	}
        }
        if(mParam.get(COLOR_EXTRACTION_COORDINATES_B) != null) {
        	if(mParam.get(COLOR_EXTRACTION_COORDINATES_B).length() != 0) {	        		
        		if	(mParam.get(COLOR_EXTRACTION_COORDINATES_B).equals("") 		|| 
        			mParam.get(COLOR_EXTRACTION_COORDINATES_B).equals(" ") 		|| 
        			mParam.get(COLOR_EXTRACTION_COORDINATES_B).equals("''") 	|| 
        			mParam.get(COLOR_EXTRACTION_COORDINATES_B).equals("' '")) {
        			CameraLog.i(TAG, "[ColorExtractContainer] [CE] getColorExtractionTouchRGB(), mParameters.get = " + mParam.get(COLOR_EXTRACTION_COORDINATES_B));
        		} else {
        			this.b_touch = mParam.getInt(COLOR_EXTRACTION_COORDINATES_B);           		
            		this.mLayout.mAppData.setB_touch(this.b_touch);

            		CameraLog.i(TAG, "[ColorExtractContainer] [CE] getColorExtractionTouchRGB() ::  b_touch = " + this.b_touch);
        		}
        	}
        }
        
        CameraLog.d(TAG, "[ColorExtractContainer] [CE] getColorExtractionTouchRGB() ::  R = " + this.r_touch
        									 						+ " G = " + this.g_touch + " B = " + this.b_touch);		
	}
	
	/**
	 * Sends the pending tap to the device and starts polling. It acts only in touch mode, with a
	 * stored point and the pending-tap flag set. The flag is cleared before sending so the same
	 * tap is not sent twice, and any queued poll is removed so that one tap gives one polling
	 * sequence, starting 200 ms later.
	 */
	public void setColorExtractionFocus(){
		CameraLog.i(TAG, "[CE] ----------------------------------------------------------------------------------------------");
		CameraLog.e(TAG, "[ColorExtractContainer] [CE] setColorExtractionFocus() : ColorExtXpoint = " + ColorExtXpoint + " ColorExtXpoint = " + ColorExtYpoint);
		CameraLog.i(TAG, "[CE] ----------------------------------------------------------------------------------------------");
		String colorExtValues =  this.mLayout.mAppData.GetComboPref().getString("pref_effect_color_extraction", "off");
		
		if (colorExtValues.equals(ColorExtraction.SKY_COLOREXT_TOUCH.getString())) {
			if (ColorExtXpoint == -1 && ColorExtYpoint == -1) {
				CameraLog.w(TAG, "[ColorExtractContainer] [CE] setColorExtractionFocus() : return [2]");	return;
			} 
			else if (!mTouchedforColorExtraction) {
				CameraLog.w(TAG, "[ColorExtractContainer] [CE] setColorExtractionFocus() : return [3]");	return;
			} 
			else {
				mTouchedforColorExtraction = false;
				this.mLayout.mAppData.setTouchedforColorExtraction(mTouchedforColorExtraction);				
				setColorExtractionFocusPointer(ColorExtXpoint,ColorExtYpoint);

				// Poll the device for the touched color after the coordinates were sent.
				this.touch_update_cnt = 0;		
				if(mColorPointHandler != null) 
					mColorPointHandler.removeMessages(COLOR_EXTRACTION_TOUCH_RGB);
				if(mColorPointHandler != null) 
					mColorPointHandler.sendEmptyMessageDelayed(COLOR_EXTRACTION_TOUCH_RGB, 200);			
			}
		}
	}
	
	/**
	 * Converts a view point to preview pixel coordinates: subtract the frame's left and top, then
	 * scale by preview size over frame size. Example: a frame at left 0 that is 1080 wide with a
	 * 1920-wide preview turns x = 540 into 540 * 1920 / 1080 = 960. The result is written as "x,
	 * y" and applied to the device, except while the preview is stopped.
	 */
	public void setColorExtractionFocusPointer(int RawX, int RawY) {
		int 	xPoint = 0;
		int 	yPoint = 0;

		CameraLog.e(TAG, "[ColorExtractContainer] [CE] setColorExtractionFocusPointer() ::  RawX = " + RawX + " || RawY = " + RawY);
		
		if (this.mLayout.mAppData.GetDevice() == null) {
			CameraLog.w(TAG, "[ColorExtractContainer] [CE] setColorExtractionFocusPointer() : return");
			return;
		}

		xPoint = RawX;
		yPoint = RawY;
		

		float x = xPoint - mPreviewFrameLayout.getLeft();
		float y = yPoint - mPreviewFrameLayout.getTop();

		// The preview size comes from a fresh read of the device parameters, while the coordinates
		// are set on the AppData parameter object, which is then applied.
		this.mParam = mLayout.mAppData.GetDevice().getParameters();
		Camera.Size s = mParam.getPreviewSize();

		// Map view coordinates to preview frame coordinates.
		xPoint = (int) ((s.width * x) / mPreviewFrameLayout.getWidth());
		yPoint = (int) ((s.height * y) / mPreviewFrameLayout.getHeight());


		String coordinates = String.format("%d, %d", xPoint, yPoint);
		CameraLog.i(TAG, "[ColorExtractContainer] [CE] coordinates = " + coordinates);
		
   	 	if ( this.mLayout.mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED)	return;
   	 	CameraLog.d(TAG, "[ColorExtractContainer] [CE] Color Extraction Coordinates is (" + coordinates + ")");
   	 	
   	 	this.mLayout.mAppData.GetParam().set(COLOR_EXTRACTION_COORDINATES, coordinates);
   	 	this.mLayout.mAppData.GetDevice().setParameters(this.mLayout.mAppData.GetParam());
	}	
	
	/**
	 * Maps a mode string to the enum value and the mode number; "off" also resets the saved slider
	 * state. An unrecognized string leaves both unchanged.
	 */
	public void setColorExtractionMode(String mdecolorationMode) {		
		if (mdecolorationMode.equals("off")) {
			mColorExtraction = ColorExtraction.SKY_COLOREXT_OFF;
			this.mColorExtractionMode = COLOR_EXTRACTION_MODE_OFF;
			
			_InitColorExtractValues();
		} else if (mdecolorationMode.equals("color_touch")) {
			mColorExtraction = ColorExtraction.SKY_COLOREXT_TOUCH;
			this.mColorExtractionMode = COLOR_EXTRACTION_MODE_TOUCH;	
			
		} else if (mdecolorationMode.equals("color_red")) {
			mColorExtraction = ColorExtraction.SKY_COLOREXT_RED;
			this.mColorExtractionMode = COLOR_EXTRACTION_MODE_RED;	
			
		} else if (mdecolorationMode.equals("color_green")) {
			mColorExtraction = ColorExtraction.SKY_COLOREXT_GREEN;
			this.mColorExtractionMode = COLOR_EXTRACTION_MODE_GREEN;	
			
		} else if (mdecolorationMode.equals("color_blue")) {
			mColorExtraction = ColorExtraction.SKY_COLOREXT_BLUE;
			this.mColorExtractionMode = COLOR_EXTRACTION_MODE_BLUE;	
			
		} else if (mdecolorationMode.equals("color_yellow")) {
			mColorExtraction = ColorExtraction.SKY_COLOREXT_YELLOW;
			this.mColorExtractionMode = COLOR_EXTRACTION_MODE_YELLOW;	 		
		}
		
		if (this.mColorExtractionMode == COLOR_EXTRACTION_MODE_OFF) {	
			CameraLog.e(TAG, "[ColorExtractContainer] [CE] setColorExtractionMode() : mColorExtractionMode =  " + mColorExtraction.getString());
		} else {
			CameraLog.v(TAG, "[CE] ------------------------------------------------------  ");
			CameraLog.e(TAG, "[ColorExtractContainer] [CE] setColorExtractionMode() : mColorExtractionMode =  " + mColorExtraction.getString());
			CameraLog.v(TAG, "[CE] ------------------------------------------------------  ");
		}		
	}
	
	/**
	 * Writes the current range fields as "min, max", plus the mode string, into the AppData
	 * parameters and applies them. It is skipped when no device is open or the preference is off.
	 * It sends the fields as they are, so a range method has to run first.
	 */
	private void _SetCameraParametersColorExtraction() {
		CameraLog.v(TAG, "[ColorExtractContainer] [CE] ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		CameraLog.e(TAG, "[ColorExtractContainer] [CE] SetCameraParametersColorExtraction() ~~~~~~~~~~~~~~~~~~~~~~~~~~~ !!!!!");
		CameraLog.v(TAG, "[ColorExtractContainer] [CE] ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
	    
		String colorExtValues =  this.mLayout.mAppData.GetComboPref().getString("pref_effect_color_extraction", "off");

		if (this.mLayout.mAppData.GetDevice() == null) {
			CameraLog.w(TAG, "[ColorExtractContainer] [CE] SetCameraParametersColorExtraction() : return");
			return;
		} else {
			if (!colorExtValues.equals(ColorExtraction.SKY_COLOREXT_OFF.getString())) {
				String rgb_r = String.format("%d, %d", r_min, r_max);
				this.mLayout.mAppData.GetParam().set(COLOR_EXTRACTION_RGB_R, rgb_r);
				
				String rgb_g = String.format("%d, %d", g_min, g_max);
				this.mLayout.mAppData.GetParam().set(COLOR_EXTRACTION_RGB_G, rgb_g);
				
				String rgb_b = String.format("%d, %d", b_min, b_max);
				this.mLayout.mAppData.GetParam().set(COLOR_EXTRACTION_RGB_B, rgb_b);

				// The mode string comes from mColorExtraction, not from the preference value read
				// above.
				this.mLayout.mAppData.GetParam().set("almero-colorextraction", mColorExtraction.getString());
				this.mLayout.mAppData.GetDevice().setParameters(this.mLayout.mAppData.GetParam());
			}
		}
	}	
	
	/**
	 * Preset modes 2..5 set the view flag to 1, and any number outside 1..5 sets 0. Touch mode
	 * leaves the flag as it is, because SetColorExtractionTouch sets it to 1 once a color is
	 * accepted.
	 */
	public void SetColorExtractionLayout() {
		CameraLog.v(TAG, "[ColorExtractContainer] [CE] setColorExtractionLayout() ");
		
		if (this.mColorExtractionMode >= COLOR_EXTRACTION_MODE_RED && this.mColorExtractionMode <= COLOR_EXTRACTION_MODE_YELLOW) {
			this.mColorExtractionViewControl = 1;
			this.mLayout.mAppData.setColorExtractionViewControl(this.mColorExtractionViewControl);
		} 
		else if (this.mColorExtractionMode != COLOR_EXTRACTION_MODE_TOUCH) {
			this.mColorExtractionViewControl = 0;
			this.mLayout.mAppData.setColorExtractionViewControl(this.mColorExtractionViewControl);
		}
	}
	
	/**
	 * Runs on the VIEW_CONTROL message. In touch mode it rebuilds the touch ranges once a color is
	 * accepted, and otherwise clears the touch state. Preset modes rebuild their ranges. Every
	 * mode except off then writes the ranges to the device.
	 */
	public void SetColorExtractionView(){
		if (this.mColorExtractionMode == COLOR_EXTRACTION_MODE_OFF) { return; } 
		else if (this.mColorExtractionMode == COLOR_EXTRACTION_MODE_TOUCH) {	
			if (this.mColorExtractionViewControl == 1) {
				SetColorExtractionRGB_Touch();
			} 
			else {
				this.color_level = 0; 
				resetColorExtractionRGB();    					
			}
		} 
		else { 
			SetColorExtractionRGB();
		}

		_SetCameraParametersColorExtraction();
	}
	
	/**
	 * Poll step run on the TOUCH_RGB message. When the reading is empty (all 0 or all -1) or equal
	 * to the last accepted color, it schedules another try after 100 ms. touch_update_cnt is reset
	 * in setColorExtractionFocus and raised on each failed try, so one tap gets at most five runs:
	 * the first plus four retries.
	 */
	public void SetColorExtractionTouch() {
		String colorExtValues =  this.mLayout.mAppData.GetComboPref().getString("pref_effect_color_extraction", "off");
		
		if (colorExtValues.equals(ColorExtraction.SKY_COLOREXT_TOUCH.getString())) {
			CameraLog.d(TAG, "[ColorExtractContainer] [CE] SetColorExtractionTouch() ");  

			_GetColorExtractionTouchRGB();
			
			// No color reported yet: retry a few times.
			if(	(this.r_touch == 0 && this.g_touch == 0 && this.b_touch == 0) 	|| 
				(this.r_touch == -1 && this.g_touch == -1 && this.b_touch == -1) ) {    			

				this.touch_update_cnt++;  
				if(this.touch_update_cnt < 5) {
					if(mColorPointHandler != null) 
						mColorPointHandler.sendEmptyMessageDelayed(COLOR_EXTRACTION_TOUCH_RGB, 100);					
				} 
				CameraLog.w(TAG, "[ColorExtractContainer] [CE] SetColorExtractionTouch() : return 111 ~~~~~~~~~~~~~~~~");	
				return;
			}
			
			// Color unchanged since the last update: retry a few times.
			if ( (this.r_touch == this.r_touch_temp && this.g_touch == this.g_touch_temp && this.b_touch == this.b_touch_temp) ) {
		   		this.touch_update_cnt++;  		   		
		   		if(this.touch_update_cnt < 5) {
		   			if(mColorPointHandler != null) 
		   				mColorPointHandler.sendEmptyMessageDelayed(COLOR_EXTRACTION_TOUCH_RGB, 100);	
		   		}
		   		CameraLog.w(TAG, "[ColorExtractContainer] [CE] SetColorExtractionTouch() : return 222 ~~~~~~~~~~~~~~~~");	
		   		return;
			}
		   	
		
			// Accept the reading; later readings equal to it count as repeats.
			r_touch_temp = r_touch;	
			g_touch_temp = g_touch;	
			b_touch_temp = b_touch;	
			
			CameraLog.d(TAG, "[ColorExtractContainer] [CE] SetColorExtractionTouch() : R = " + r_touch + " G = " + g_touch + " B = " + b_touch);
			// Darker gradient end: each channel is lowered by 10 and floored at 0, then packed as
			// opaque ARGB. Example: touched (100, 150, 200) gives (90, 140, 190), which is
			// 0xff5a8cbe.
			this.rgb888 = 0;
			this.r_gradient_temp = this.r_touch - 10;
			this.g_gradient_temp = this.g_touch - 10;
			this.b_gradient_temp = this.b_touch - 10;
			if(this.r_gradient_temp < 0) { this.r_gradient_temp = 0;} 
			if(this.g_gradient_temp < 0) { this.g_gradient_temp = 0;} 
			if(this.b_gradient_temp < 0) { this.b_gradient_temp = 0;}			
			this.rgb888 = 0xff000000 + (this.r_gradient_temp<<16) + (this.g_gradient_temp<<8) + this.b_gradient_temp;			
			CameraLog.d(TAG, "[ColorExtractContainer] [CE] SetColorExtractionTouch() : rgb888 = " + this.rgb888);
		        
			// Lighter end: each channel is raised by 70 and capped at 255. The same touched color
			// gives (170, 220, 255), which is 0xffaadcff.
			this.rgb888_2 = 0;
			this.r_gradient_temp = this.r_touch + 70;
			this.g_gradient_temp = this.g_touch + 70;
			this.b_gradient_temp = this.b_touch + 70;
			if(this.r_gradient_temp > 255) { this.r_gradient_temp = 255;} 
			if(this.g_gradient_temp > 255) { this.g_gradient_temp = 255;} 
			if(this.b_gradient_temp > 255) { this.b_gradient_temp = 255;} 
			this.rgb888_2 = 0xff000000 + (this.r_gradient_temp<<16) + (this.g_gradient_temp<<8) + this.b_gradient_temp;		
			CameraLog.d(TAG, "[ColorExtractContainer] [CE] SetColorExtractionTouch() : rgb888_2 = " + this.rgb888_2);
		    
			// A color is now accepted, so the flag read by getColorExtractionVisibility becomes 1
			// and the bar is shown.
			this.mColorExtractionViewControl = 1;
			this.mLayout.mAppData.setColorExtractionViewControl(this.mColorExtractionViewControl);
			
			mColorPointVisibility = getColorExtractionVisibility();
			if(mColorPointVisibility == true){
				mCECtlBar.setVisibility(View.VISIBLE);    			
				mCECtlBar.setEnabled(true);
			}else{
				mCECtlBar.setVisibility(View.INVISIBLE);
				mCECtlBar.setEnabled(false);
			}				
			
			// The gradient and the ranges are rebuilt from the new color before the ranges are
			// sent to the device.
			SetGradationTouch();
			SetColorExtractionRGB_Touch();   		
			_SetCameraParametersColorExtraction();	    
		}	
	}
	
	/**
	 * Builds the preset-mode ranges from color_level, clamps them to 0..255 and saves each one as
	 * "min, max" in AppData. Off gives full ranges, and touch returns without saving. Red example:
	 * level 0 gives R 125..255, G 0..100, B 0..100. At level 20 the red minimum falls twice as
	 * fast (from level 18 on), giving R 85..255, G 0..160, B 0..160. A preference value matching
	 * no mode keeps the current fields and saves them.
	 */
	public void SetColorExtractionRGB() {
		String colorExtValues =  this.mLayout.mAppData.GetComboPref().getString("pref_effect_color_extraction", "off");
		
		CameraLog.d(TAG, "[ColorExtractContainer] [CE] SetColorExtractionRGB() : color_level = " + this.color_level);
		
		if (colorExtValues.equals(ColorExtraction.SKY_COLOREXT_OFF.getString())) {

			r_min = 0;	r_max = 255;	 	g_min = 0;	g_max = 255;	 	b_min = 0;	b_max = 255;	
		} else if (colorExtValues.equals(ColorExtraction.SKY_COLOREXT_RED.getString())) {  
					
			if (color_level >= 0) {
				if(color_level < 18)
					r_min = 125 - color_level;    			
				else
					r_min = 125 - color_level * 2;
			} 
			else
				r_min = 120 + color_level * 10;
			r_max = 255;	
			
			g_min = 0;	    			
			if (color_level >= 0)
				g_max = 100 + color_level * 3;
			else
				g_max = 85 + color_level * 5;			
			
			b_min = 0;	  
			if (color_level >= 0)
				b_max = 100 + color_level * 3;
			else
				b_max = 85 + color_level * 5;			
					
		} else if (colorExtValues.equals(ColorExtraction.SKY_COLOREXT_GREEN.getString())) {
			// Green example: level 10 gives R 0..130, G 50..255, B 0..130.
			r_min = 0;   
			if (color_level >= 0)
				r_max = 100 + color_level * 3;
			else
				r_max = 100 + color_level * 5;

			if (color_level >= 0)
				g_min = 60 - color_level;
			else
				g_min = 120 + color_level * 5;
			g_max = 255;
			
			b_min = 0;	        			
			if (color_level >= 0)
				b_max = 100 + color_level * 3;
			else
				b_max = 100 + color_level * 5;
			
		} else if (colorExtValues.equals(ColorExtraction.SKY_COLOREXT_BLUE.getString())) {
			// Blue example: level 10 gives R 0..100, G 0..150, B 90..255.
			r_min = 0;	 
			if (color_level >= 0)
				r_max = 70 + color_level * 3;
			else
				r_max = 120 + color_level * 5;
					
			g_min = 0;	 
			if (color_level >= 0)
				g_max = 120 + color_level * 3;
			else
				g_max = 120 + color_level * 5;
			
			if (color_level >= 0) {
				if(color_level < 18)
					b_min = 100 - color_level;    			
				else
					b_min = 100 - color_level * 2;
			} 
			else
				b_min = 120 + color_level * 5;
			b_max = 255;
		} else if (colorExtValues.equals(ColorExtraction.SKY_COLOREXT_YELLOW.getString())) {
			
			// Yellow example: level 10 gives R 130..255, G 100..255, B 0..150.
			if (color_level >= 0)
				r_min = 140 - color_level;
			else
				r_min = 170 + color_level * 5;
			r_max = 255;
			
			if (color_level >= 0)
				g_min = 110 - color_level;
			else
				g_min = 170 + color_level * 5;
			g_max = 255;
			
			b_min = 0;	 
			if (color_level >= 0)
				b_max = 120 + color_level * 3;
			else
				b_max = 100 + color_level * 10;	 
		} else if (colorExtValues.equals(ColorExtraction.SKY_COLOREXT_TOUCH.getString())) {
			return;
		}		
		
		if (r_min < 0) 	   r_min = 0;
		if (r_max > 255)   r_max = 255;
		if (g_min < 0) 	   g_min = 0;
		if (g_max > 255)   g_max = 255;
		if (b_min < 0) 	   b_min = 0;
		if (b_max > 255)   b_max = 255;        

		// Saved in AppData only; _SetCameraParametersColorExtraction later sends the range fields
		// themselves.
		String rgb_r = String.format("%d, %d", r_min, r_max);
		this.mLayout.mAppData.setRGB_R(rgb_r);
		
		String rgb_g = String.format("%d, %d", g_min, g_max);
		this.mLayout.mAppData.setRGB_G(rgb_g);
    	
		String rgb_b =  String.format("%d, %d", b_min, b_max);
		this.mLayout.mAppData.setRGB_B(rgb_b);	
	}
	
	/**
	 * Acts only in touch mode. With no touched color it saves full ranges. Otherwise each
	 * channel's range runs from the touched value minus step * 10 to the touched value plus step *
	 * 20, where the step ranks the channel: 3 for the largest, 1 for the smallest. Ties go to the
	 * first matching branch, so three equal channels give R 3, G 2, B 1.
	 */
	private void SetColorExtractionRGB_Touch() {
		String colorExtValues =  this.mLayout.mAppData.GetComboPref().getString("pref_effect_color_extraction", "off");
		
		if (colorExtValues.equals(ColorExtraction.SKY_COLOREXT_TOUCH.getString()) == false) {    		
			return; 	
		} else {
			CameraLog.d(TAG, "[ColorExtractContainer] [CE] SetColorExtractionRGB_Touch() : color_level = " + color_level);
			
			if( r_touch == 0 && g_touch == 0 && b_touch == 0 ) {
				r_min = 0;	r_max = 255;	 	g_min = 0;	g_max = 255;	 	b_min = 0;	b_max = 255;	   
				
				String rgb_r = String.format("%d, %d", r_min, r_max);
				this.mLayout.mAppData.setRGB_R(rgb_r);
				
				String rgb_g = String.format("%d, %d", g_min, g_max);
				this.mLayout.mAppData.setRGB_G(rgb_g);
				
				String rgb_b =  String.format("%d, %d", b_min, b_max);    		
				this.mLayout.mAppData.setRGB_B(rgb_b);
								
				return;
			} else {
				// Rank the channels by touched value; the strongest one gets the widest range.
				int r_step = 1;
				int g_step = 1;
				int b_step = 1;
	    		
				if (r_touch >= g_touch && r_touch >= b_touch) {
					r_step = 3;
					if (g_touch >= b_touch) { 
						g_step = 2;
						b_step = 1;
					} else {
						g_step = 1;
						b_step = 2;
					}    				
				} else if (r_touch >= g_touch && r_touch <= b_touch) {
					r_step = 2;
					g_step = 1;
					b_step = 3;
				} else if (r_touch <= g_touch && r_touch >= b_touch) {
					r_step = 2;
					g_step = 3;
					b_step = 1;
				} else if (r_touch <= g_touch && r_touch <= b_touch) {
					r_step = 1;
					if (g_touch >= b_touch) {
						g_step = 3;
						b_step = 2;
					} else {
						g_step = 2;
						b_step = 3;
					}    				
				}
				
				
				// Example with touched color (200, 100, 50): steps 3, 2, 1 give R 170..260 (capped
				// to 255), G 80..140 and B 40..70. The arithmetic runs left to right, so 3 * 20 /
				// 2 is 30.
				int r_min_temp = r_touch - r_step * 20 / 2;
				int r_max_temp = r_touch + r_step * 20;
				int g_min_temp = g_touch - g_step * 20 / 2;
				int g_max_temp = g_touch + g_step * 20;
				int b_min_temp = b_touch - b_step * 20 / 2;
				int b_max_temp = b_touch + b_step * 20;
				
				
				
				if (r_min_temp < 0) 					r_min_temp = 0;
				if (r_max_temp > 255)   				r_max_temp = 255;
				if (g_min_temp < 0) 					g_min_temp = 0;
				if (g_max_temp > 255)   				g_max_temp = 255;
				if (b_min_temp < 0) 					b_min_temp = 0;
				if (b_max_temp > 255)   				b_max_temp = 255;
				
				// color_level then widens each range. The strongest channel's minimum drops by 2 *
				// level + 10 and the other minimums by level / 3. Every maximum rises by 2 * level
				// below level 21 and by level % 20 + 40 from 21 on, and the weakest channel gets
				// 10 more. With the colors above at level 0 this gives R 160..255, G 80..140, B
				// 40..80.
				if(r_step == 3) {
					r_min = r_min_temp - (color_level * 2 + 10);
				} else {
					r_min = r_min_temp - color_level / 3;
				}
				
				if(color_level < 21){
					r_max = r_max_temp + color_level * 2;
				}else{
					r_max = r_max_temp + color_level%20 + 40;	
				}
				
				if(r_step == 1) {
					r_max = r_max + 10;
				}
				
				if(g_step == 3) {
					g_min = g_min_temp - (color_level * 2 + 10);
				} else {
					g_min = g_min_temp - color_level / 3;
				}
				if(color_level < 21){
					g_max = g_max_temp + color_level * 2;
				}else{
					g_max = g_max_temp + color_level%20 + 40;	
				}
				
				if(g_step == 1) { 
					g_max = g_max + 10;
				}
				if(b_step == 3) {
					b_min = b_min_temp - (color_level * 2 + 10);
				} else {
					b_min = b_min_temp - color_level / 3;
				}
				
				if(color_level < 21){
					b_max = b_max_temp + color_level * 2;
				}else{
					b_max = b_max_temp + color_level%20 + 40;	
				}
				
				if(b_step == 1) {
					b_max = b_max + 10;
				}
				
				// The level terms can push bounds past 0..255 even after the first clamp, so every
				// bound is clamped again before saving.
				if (r_min < 0) 		   r_min = 0;
				if (r_max > 255)   r_max = 255;
				if (g_min < 0) 		   g_min = 0;
				if (g_max > 255)   g_max = 255;
				if (b_min < 0) 		   b_min = 0;
				if (b_max > 255)   b_max = 255;	    	
		        
				String rgb_r = String.format("%d, %d", r_min, r_max);		    	
				this.mLayout.mAppData.setRGB_R(rgb_r);
				
				String rgb_g = String.format("%d, %d", g_min, g_max);		    	
				this.mLayout.mAppData.setRGB_G(rgb_g);
				
				String rgb_b =  String.format("%d, %d", b_min, b_max);		    	
				this.mLayout.mAppData.setRGB_B(rgb_b);		
			}			
		}
	}
	
	/**
	 * True in every mode except touch; in touch mode it is true only when the view flag saved in
	 * AppData is 1.
	 */
	public boolean getColorExtractionVisibility() {
		boolean  reault = true;
		String colorExtValues =  this.mLayout.mAppData.GetComboPref().getString("pref_effect_color_extraction", "off");
		
		if (colorExtValues.equals(ColorExtraction.SKY_COLOREXT_OFF.getString()))        ;
		if (colorExtValues.equals(ColorExtraction.SKY_COLOREXT_TOUCH.getString())){
			if(this.mLayout.mAppData.getColorExtractionViewControl() == 1)	reault = true;    	    
			else	reault = false;    			
		}

		return reault;
	}

}
