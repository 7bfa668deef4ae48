/*
 * Keeps the camera app's shared session state as plain mutable fields on one object: the open
 * device proxy, camera parameters, preferences, location, focus data, color-extraction and touch
 * values, dual-camera layout, front and rear multi-effect choices, and zoom. Most accessors store
 * or return a field with no checks, so callers must order their own writes and reads. The few that
 * add logic are the orientation gate on the portrait flag, the two-value headset mapping, the
 * in-place updates of the nested focus and multi-effect objects, and Release, which drops the
 * parameters and preference references.
 */
package com.almero.app.vegacamera.data;

import android.filterfw.core.GraphRunner;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.media.CamcorderProfile;
import android.net.Uri;

import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.CameraManager;
import com.almero.app.vegacamera.preference.ComboPreferences;
import com.almero.app.vegacamera.preference.PreferenceGroup;

import java.util.List;

/**
 * Overrides the AppDataBase accessors for parameters, combo preferences and preference group,
 * keeping those three in private fields here.
 */
public class AppData extends AppDataBase {

	/**
	 * Set through SetParam and cleared to null by Release, so GetParam returns null both before
	 * the first set and after a release.
	 */
	private Camera.Parameters mParam = null;
	private ComboPreferences	mComboPref = null;
	private PreferenceGroup	mPreferenceGroup = null;

	public boolean GetEnterPortrait() {
		return _EnterPortrait;
	}

	/**
	 * The flag changes only when CameraFeatures.CheckConfigurationOrientation() returns true.
	 * Otherwise the call is ignored and the previous value stays, which is false if it was never
	 * set.
	 */
	public void SetEnterPortrait(boolean _Portrait) {
		if(CameraFeatures.CheckConfigurationOrientation()){
			_EnterPortrait = _Portrait;
		}
	}

	public int getLLSStatus() {
		return mLLSStatus;
	}

	public void setLLSStatus(int status) {
		mLLSStatus = status;
	}

	public int getBeautyMode() {
		return mBeautyMode;
	}

	/**
	 * The parameter shadows the field, so the assignment needs this. to reach the field.
	 */
	public void setBeautyMode(int mBeautyMode) {
		this.mBeautyMode = mBeautyMode;
	}

	public int GetLocMgrState(){
		return mLocMgrState;
	}

	public void SetLocMgrState(int _status){
		mLocMgrState = _status;
	}

	private Location	mLocation  = null;

	private int iDeviceState = 0;
	private int iPanoramaCaptureState = 0;
	private int iEffectsState = 0;

	/**
	 * Starts at 2, the same default as mMultiEffectID in the multi-effect holders, and keeps it
	 * until setFaceEffectsIndex is called.
	 */
	private int iFaceEffectsIndex = 2;

	/**
	 * Starts at 6 rather than 0 and keeps that value until SetMultiRecordState is called.
	 */
	private int iMultiRecordState = 6;

	private String sWdrState = null;

	/**
	 * Created once and never replaced. The focus setters below mutate this instance, so a
	 * reference taken from GetFocusData sees every later update.
	 */
	private FocusData mFocusData = new FocusData();

	private CameraManager.CameraProxy	mDevice   = null;

	/**
	 * Protected, unlike its neighbours, so subclasses can reach the profile directly as well as
	 * through getProfile and setProfile.
	 */
	protected CamcorderProfile 				mProfile = null;
	private GraphRunner						mRunner = null;
	private boolean	is4648test = false;

	public CameraManager.CameraProxy GetDevice() {
		return mDevice;
	}

	public void SetDevice(CameraManager.CameraProxy device) {
		mDevice = device;
	}

	public boolean GetIs4648test() {
		return is4648test;
	}

	public void SetIs4648test(boolean is4648test) {
		this.is4648test = is4648test;
	}

	/**
	 * Written only through SetEnterPortrait, so its value changes only when the orientation check
	 * passes.
	 */
	private boolean _EnterPortrait = false;
	private int mLLSStatus = 0;

	private int mPrevColorExtractionMode = 0;
	private int mColorValueOld = 0;
	private int mColorCtrlIndex = 0;
	private int mColorExtractionViewControl = 0;
	private boolean mTouchedforColorExtraction = false;

	private int r_touch = 0;
	private int g_touch = 0;
	private int b_touch = 0;

	/**
	 * Stay null until their setters run. Callers reading them early must handle null.
	 */
	private String RGB_R = null;
	private String RGB_G = null;
	private String RGB_B = null;


	private String sCropValue = null;

	private Uri mSaveUri = null;
	private Uri mLastUri = null;
	private boolean bBurstState = false;

	private boolean isHeadsetPlugged = false;
	private boolean	bShutterTimerActionStarted = false;

	protected int	mLocMgrState = 0;

	private int iSmartCoverWidth = 0;
	private int iSmartCoverHeight = 0;
	private int iSmartCoverTopMargin = 0;

	/**
	 * Starts at -1 and keeps that value until setBeautySmoothinglevel is called.
	 */
	private int mBeautyLevel = -1;
	private int mBeautyMode = 0;
	private boolean mDualCameraSwitch = false;
	private boolean mUpperOnOff = true;
	private int mFramesKindindex = 0;
	/**
	 * The aspect ratio defaults to 1.0 and the preview ratio to 0.0f. Both are stored as given,
	 * with no range check.
	 */
	private double mDualAspectRatio = 1.0;
	private float mDualPreviewRatio = 0.0f;

	/**
	 * All four floating-layout values and the divide-layout margin start at -1 until their setters
	 * run.
	 */
	private int mFloatingLayout_leftMargin = -1;
	private int mFloatingLayout_topMargin = -1;
	private int mFloatingLayout_width = -1;
	private int mFloatingLayout_height = -1;

	private int mDivideLayout_leftMargin = -1;

	/**
	 * A non-static inner class, so each instance belongs to an AppData. It has the same fields as
	 * FrontMultiEffectData, which keeps the rear camera's selection separate from the front one.
	 * The full-screen flag defaults to false, the ID to 2 and the page to 0.
	 */
	public class RearMultiEffectData {
		public boolean misFullScreen;
		public int mMultiEffectID = 2;
		public int mMultiEffectPage = 0;
	}

	public class FrontMultiEffectData {
		public boolean misFullScreen;
		public int mMultiEffectID = 2;
		public int mMultiEffectPage = 0;
	}

	/**
	 * Package-private and created once. The set...MultiEffectData methods overwrite their fields
	 * in place rather than replacing the objects.
	 */
	FrontMultiEffectData mFrontMultiEffectData = new FrontMultiEffectData();
	RearMultiEffectData mRearMultiEffectData = new RearMultiEffectData();

	/**
	 * The three setFocusData overloads each write a different subset of fields (point, type with
	 * rect, or faces). The other fields keep their earlier values, so setting a new point does not
	 * clear a stored rect or faces.
	 */
	public class FocusData {
		public static final int FOCUS_MODE_CAF			= 0x00;
		public static final int FOCUS_MODE_AF			= 0x01;
		public static final int FOCUS_MODE_EXPOSURE		= 0x02;
		public static final int FOCUS_MODE_OJT			= 0x03;
		public static final int FOCUS_MODE_FACE			= 0x04;
		public static final int FOCUS_MODE_CENTER		= 0x05;

		private int x;
		private int y;
		private int type;
		private Rect r;
		private Camera.Face[] f;
		/**
		 * Both area lists are null until set. Lists and arrays are stored by reference, so later
		 * changes the caller makes to them show through the getters.
		 */
		private List<Camera.Area> focusArea = null;
		private List<Camera.Area> meteringArea = null;
		private boolean result;
		private boolean isLongPressed;

		public FocusData(){

		}

		public void setFocusData(int x, int y){
			this.x = x;
			this.y = y;
		}

		public void setFocusData(int type, Rect r){
			this.type = type;
			this.r = r;
		}

		public void setFocusData(Camera.Face[] f){
			this.f = f;
		}

		public void setFocusArea(List<Camera.Area> focusArea){
			this.focusArea = focusArea;
		}

		public void setMeteringArea(List<Camera.Area> meteringArea){
			this.meteringArea = meteringArea;
		}

		public void setFocusResult(boolean result){
			this.result = result;
		}

		public void setFocusDataIsLongPressed(boolean longpress){
			this.isLongPressed = longpress;
		}

		public int getFocusDataX(){
			return this.x;
		}

		public int getFocusDataY(){
			return this.y;
		}

		public int getFocusDataType(){
			return type;
		}

		public Rect getFocusDataRect(){
			return r;
		}

		public Camera.Face[] getFocusDataFace(){
			return f;
		}

		public List<Camera.Area> getFocusArea(){
			return focusArea;
		}

		public List<Camera.Area> getMeteringArea(){
			return meteringArea;
		}

		public boolean getFocusResult(){
			return result;
		}

		public boolean getFocusDataIsLongPressed(){
			return this.isLongPressed;
		}

	}

	public AppData(){
		super();
	}

	@Override
	public Camera.Parameters GetParam() {
		return mParam;
	}
	@Override
	public void SetParam(Camera.Parameters param) {
		mParam = param;
	}

	@Override
	public ComboPreferences GetComboPref() {
		return mComboPref;
	}

	@Override
	public void SetComboPref(ComboPreferences combopref) {
		mComboPref = combopref;
	}

	@Override
	public PreferenceGroup GetPreferenceGroup() {
	    return mPreferenceGroup;
	}

	@Override
	public void SetPreferenceGroup(PreferenceGroup pref) {
	    mPreferenceGroup = pref;
	}

	public Location GetLocation() {
		return mLocation;
	}

	public void SetLocation(Location location) {
		mLocation = location;
	}

	public int GetDeviceState() {
		return iDeviceState;
	}

	/**
	 * The switch has only a default branch that returns, so any int is simply stored.
	 */
	public void SetDeviceState(int state) {
		iDeviceState = state;

		switch (state) {
			default:
				return;
		}
	}

	public int GetPanoramaCaptureState() {
		return iPanoramaCaptureState;
	}

	public void SetPanoramaCaptureState(int status) {
		iPanoramaCaptureState = status;
	}

	public String GetWdrState() {
		return sWdrState;
	}

	public void SetWdrState(String wdr) {
		sWdrState = wdr;
	}

	public FocusData GetFocusData() {
		return mFocusData;
	}

	public int GetEffectsState() {
		return iEffectsState;
	}

	/**
	 * As with SetDeviceState, the switch only returns, so the call just stores the value.
	 */
	public void SetEffectsState(int state) {
		iEffectsState = state;

		switch (state) {
			default:
				return;
		}
	}

	public int GetMultiRecordState() {
		return iMultiRecordState;
	}

	/**
	 * Synchronized on this AppData instance. It is the only synchronized method in the class, and
	 * GetMultiRecordState reads the field without taking the lock.
	 */
	public synchronized void SetMultiRecordState(int state) {
		iMultiRecordState = state;
	}

	/**
	 * Only the parameters and the two preference references are nulled. The device proxy,
	 * location, focus data, URIs and every other field keep their values.
	 */
	public void Release() {
		mParam = null;
		mComboPref = null;
		mPreferenceGroup = null;
	}

	/**
	 * These wrappers forward to mFocusData. The metering area and long-press flag have no wrapper
	 * here and are reached through GetFocusData().
	 */
	public void setFocusData(int x, int y){
		mFocusData.setFocusData(x, y);
	}

	public void setFocusData(int type, Rect r){
		mFocusData.setFocusData(type, r);
	}

	public void setFocusData(Camera.Face[] f){
		mFocusData.setFocusData(f);
	}

	public void setFocusArea(List<Camera.Area> focusArea){
		mFocusData.setFocusArea(focusArea);
	}

	public void setFocusResult(boolean result){
		mFocusData.setFocusResult(result);
	}

	public int getFocusDataX(){
		return mFocusData.getFocusDataX();
	}

	public int getFocusDataY(){
		return mFocusData.getFocusDataY();
	}

	public int getFocusDataType(){
		return mFocusData.getFocusDataType();
	}

	public Rect getFocusDataRect(){
		return mFocusData.getFocusDataRect();
	}

	public Camera.Face[] getFocusDataFace(){
		return mFocusData.getFocusDataFace();
	}

	public List<Camera.Area> getFocusArea(){
		return mFocusData.getFocusArea();
	}

	public boolean getFocusResult(){
		return mFocusData.getFocusResult();
	}

	public int getPrevColorExtractionMode() {
		return mPrevColorExtractionMode;
	}
	public void setPrevColorExtractionMode(int prevColorExtractionMode) {
		mPrevColorExtractionMode = prevColorExtractionMode;
	}

	public int getColorExtValueOld() {
		return mColorValueOld;
	}
	public void setColorExtValueOld(int ColorValueOld) {
		mColorValueOld = ColorValueOld;
	}

	public int getColorExtCtrlIndex() {
		return mColorCtrlIndex;
	}
	public void setColorExtCtrlIndex(int ColorCtrlIndex) {
		mColorCtrlIndex = ColorCtrlIndex;
	}

	public int getColorExtractionViewControl() {
		return mColorExtractionViewControl;
	}
	public void setColorExtractionViewControl(int ColorExtractionViewControl) {
		this.mColorExtractionViewControl = ColorExtractionViewControl;
	}

	public boolean getTouchedforColorExtraction() {
		return mTouchedforColorExtraction;
	}
	public void setTouchedforColorExtraction(boolean TouchedforColorExtraction) {
		this.mTouchedforColorExtraction = TouchedforColorExtraction;
	}


	/* touch */

	public int getR_touch() {
		return r_touch;
	}
	public void setR_touch(int R_touch) {
		r_touch = R_touch;
	}

	public int getG_touch() {
		return g_touch;
	}
	public void setG_touch(int G_touch) {
		g_touch = G_touch;
	}

	public int getB_touch() {
		return b_touch;
	}
	public void setB_touch(int B_touch) {
		b_touch = B_touch;
	}

	public String getRGB_R() {
		return RGB_R;
	}
	public void setRGB_R(String rGB_R) {
		RGB_R = rGB_R;
	}

	public String getRGB_G() {
		return RGB_G;
	}
	public void setRGB_G(String rGB_G) {
		RGB_G = rGB_G;
	}

	public String getRGB_B() {
		return RGB_B;
	}
	public void setRGB_B(String rGB_B) {
		RGB_B = rGB_B;
	}

	public String GetCropValue(){
		return sCropValue;
	}

	public void SetCropValue(String sCropValue){
		this.sCropValue = sCropValue;
	}

	public Uri GetSaveUri(){
		return mSaveUri;
	}

	public void SetSaveUri(Uri uri){
		this.mSaveUri = uri;
	}

	public Uri GetLastUri(){
		return mLastUri;
	}

	public void SetLastUri(Uri uri){
		this.mLastUri = uri;
	}

	public boolean isBurstState(){
		return bBurstState;
	}

	public void setBurstState(boolean bState){
		this.bBurstState = bState;
	}

	public boolean isHeadsetPlugged() {
		return isHeadsetPlugged;
	}

	/**
	 * Maps 0 to false and 1 to true. Any other value, such as 2 or -1, leaves the previous flag
	 * unchanged.
	 */
	public void setHeadsetState(int state) {
		if(state == 0) {
			this.isHeadsetPlugged = false;
		} else if(state == 1) {
			this.isHeadsetPlugged = true;
		}
	}

	public boolean IsShutterTimerActionStarted() {
		return bShutterTimerActionStarted;
	}


	public void SetShutterTimerActionStarted(boolean state) {
		this.bShutterTimerActionStarted = state;
	}

	public int getFaceEffectsIndex() {
		return iFaceEffectsIndex;
	}
	/**
	 * Returns the value just stored, which equals the argument, so a caller can assign and use it
	 * in one expression.
	 */
	public int setFaceEffectsIndex(int index) {
		this.iFaceEffectsIndex = index;
		return this.iFaceEffectsIndex;
	}

	/**
	 * Sets width, height and top margin together. Each has only a getter, so they can't be changed
	 * one at a time.
	 */
	public void SetSmartCoverSize(int width, int height, int topMargin) {
		iSmartCoverWidth = width;
		iSmartCoverHeight = height;
		iSmartCoverTopMargin = topMargin;
	}

	public int GetSmartCoverWidth() {
		return iSmartCoverWidth;
	}

	public int GetSmartCoverHeight() {
		return iSmartCoverHeight;
	}

	public int GetSmartCoverTopMargin() {
		return iSmartCoverTopMargin;
	}

	public void setGraphRunner(GraphRunner runner){
		this.mRunner = runner;
	}

	public GraphRunner getGraphRunner(){
		return mRunner;
	}

	public CamcorderProfile getProfile(){
		return this.mProfile;
	}

	public void setProfile(CamcorderProfile profile){
		this.mProfile = profile;
	}

	public void setBeautySmoothinglevel(int level){
		mBeautyLevel = level;
	}

	public int getBeautySmoothinglevel(){
		return mBeautyLevel;
	}

	public void setDualCameraSwitch(boolean cameraSwitch){
		mDualCameraSwitch = cameraSwitch;
	}

	public boolean getDualCameraSwitch(){
		return mDualCameraSwitch;
	}

	public void setDualUpperOnOff(boolean onoff){
		mUpperOnOff = onoff;
	}

	public boolean getDualUpperOnOff(){
		return mUpperOnOff;
	}

	public void setDualFramesIndex(int index){
		mFramesKindindex = index;
	}

	public int getDualFramesIndex(){
		return mFramesKindindex;
	}

	public void setDualAspectRatio(double ratio){
		mDualAspectRatio = ratio;
	}

	public double getDualAspectRatio(){
		return mDualAspectRatio;
	}

	public void setDualPreviewRatio(float ratio){
		mDualPreviewRatio = ratio;
	}

	public float getDualPreviewRatio(){
		return mDualPreviewRatio;
	}

	public void setFloatingLayout_leftMargin(int margin){
		mFloatingLayout_leftMargin = margin;
	}

	public int getFloatingLayout_leftMargin(){
		return mFloatingLayout_leftMargin;
	}

	public void setFloatingLayout_topMargin(int margin){
		mFloatingLayout_topMargin = margin;
	}

	public int getFloatingLayout_topMargin(){
		return mFloatingLayout_topMargin;
	}

	public void setFloatingLayout_width(int width){
		mFloatingLayout_width = width;
	}

	public int getFloatingLayout_width(){
		return mFloatingLayout_width;
	}

	public void setFloatingLayout_height(int height){
		mFloatingLayout_height = height;
	}

	public int getFloatingLayout_height(){
		return mFloatingLayout_height;
	}

	public void setDivideLayout_leftMargin(int margin){
		mDivideLayout_leftMargin = margin;
	}

	public int getDivideLayout_leftMargin(){
		return mDivideLayout_leftMargin;
	}

	public FrontMultiEffectData getFrontMultiEffectData() {
		return mFrontMultiEffectData;
	}
	public RearMultiEffectData getRearMultiEffectData() {
		return mRearMultiEffectData;
	}

	/**
	 * The argument order is page, then index, then full-screen. The index goes into
	 * mMultiEffectID. For example, setRearMultiEffectData(1, 4, true) leaves the rear holder at
	 * page 1, ID 4, full screen, and the front holder is untouched.
	 */
	public void setRearMultiEffectData(int mPageNum, int mFSIndex, boolean mIsFullScreen) {
		mRearMultiEffectData.misFullScreen = mIsFullScreen;
		mRearMultiEffectData.mMultiEffectID = mFSIndex;
		mRearMultiEffectData.mMultiEffectPage = mPageNum;
	}

	/**
	 * Same mapping as the rear setter, applied to the front holder only.
	 */
	public void setFrontMultiEffectData(int mPageNum, int mFSIndex, boolean mIsFullScreen) {
		mFrontMultiEffectData.misFullScreen = mIsFullScreen;
		mFrontMultiEffectData.mMultiEffectID = mFSIndex;
		mFrontMultiEffectData.mMultiEffectPage = mPageNum;
	}


	/**
	 * The main and sub zoom values are independent fields, each starting at 0, and setting one
	 * never changes the other.
	 */
	private int  mZoomValue = 0;
	private int  mZoomValue_sub = 0;
	public 	int  getZoomValue(){return mZoomValue;}
	public 	void setZoomValue(int value){mZoomValue = value;}
	public 	int  getZoomValueSub(){return mZoomValue_sub;}
	public 	void setZoomValueSub(int value){mZoomValue_sub = value;}
}
