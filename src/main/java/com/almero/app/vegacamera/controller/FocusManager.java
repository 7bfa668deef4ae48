/*
 * Drives tap, centre and long-press focus for a camera preview. It turns preview touch points into
 * one-element focus and metering area lists in driver coordinates, places an on-screen indicator
 * over the point, and calls back into a Listener that applies parameters, starts or cancels
 * autofocus and captures. The focus state is a bit-flag int that onSpotFocus, onCenterFocus,
 * doSnap, autoFocusBeforeCapture and the onAutoFocus callback change, and that UpdateFocusUI reads
 * to pick the indicator look. A Handler on the constructing thread runs delayed steps: clearing
 * the indicator, resetting the touch area back to continuous focus, and a deferred capture. A
 * separate lock state keeps copies of the areas, so the getters return the locked values until the
 * lock is cancelled or stopped.
 */
package com.almero.app.vegacamera.controller;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.preference.ComboPreferences;
import com.almero.app.vegacamera.ui.FaceView;
import com.almero.app.vegacamera.ui.FocusIndicator;
import com.almero.app.vegacamera.ui.FocusIndicatorView;
import com.almero.app.vegacamera.ui.FocusLockIndicatorView;
import com.almero.app.vegacamera.ui.OjtView;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the focus UI and the camera operations related to focus,
 * including touch focus, center focus and focus lock.
 */
public class FocusManager {
    private static final String TAG = "FocusManager";

    /**
     * Message codes for mHandler. The delays below are milliseconds for sendEmptyMessageDelayed: a
     * touch area is reset 4 s after focus ends, the indicator is cleared 0.7 s after a focus-only
     * result, and a deferred capture fires 0.5 s after a snap-on-finish result.
     */
    private static final int RESET_TOUCH_FOCUS = 0;
    private static final int CLEAR_FOCUS_INDICATOR = 1;
    private static final int CLEAR_FOCUS_LOCK_INDICATOR = 2;
    private static final int GOTO_CAPTURE = 3;
    private static final int RESET_TOUCH_FOCUS_DELAY = 4000;
    private static final int CLEAR_FOCUS_INDICATOR_DELAY = 700;
    private static final int GOTO_CAPTURE_DELAY = 500;

    /**
     * The states are distinct powers of two (1, 2, 4, 8, 16, 32), so they can be ORed. doSnap can
     * build STATE_WAIT | STATE_FOCUSING_SNAP_ON_FINISH = 36. The exact == checks elsewhere do not
     * match 36, and onAutoFocus handles it through its STATE_WAIT bit test.
     */
    public static final int STATE_IDLE = (int)Math.pow(2, 0);
    public static final int STATE_FOCUSING = (int)Math.pow(2, 1);
    public static final int STATE_FOCUSING_SNAP_ON_FINISH = (int)Math.pow(2, 2);
    public static final int STATE_SUCCESS = (int)Math.pow(2, 3);
    public static final int STATE_FAIL = (int)Math.pow(2, 4);
    public static final int STATE_WAIT = (int)Math.pow(2, 5);


    /**
     * Callbacks into the camera owner. Every call to setFocusParameters in this class comes after
     * the area rects have been written, so the getters hold the new areas when it runs.
     */
    public interface Listener {
        public void autoFocus();
        public void cancelAutoFocus();
        public boolean capture();
        public void startFaceDetection();
        public void stopFaceDetection();
        public void setFocusParameters();

        public void setColorExtractionParameters();
        public void setFocusModeToCaf();
        public void setExposureParameters();


        /* @method name: cancelFocusLock
         * @brief releaseFocusLock
         */
        public void cancelFocusLock();
    }


    /**
     * Long-tap lock progress: START while the lock's autofocus runs, SUCCESS once onAutoFocus
     * reports back, PAUSE after a capture, NONE when cancelled or stopped. When the long-tap
     * feature is supported, any value but NONE makes the getters return the lock copies and forces
     * auto focus mode.
     */
    private static final int FOCUS_LOCK_NONE = 0;
    private static final int FOCUS_LOCK_START = 1;
    private static final int FOCUS_LOCK_SUCCESS = 2;
    private static final int FOCUS_LOCK_PAUSE = 3;

    private String mDefaultFocusMode;
    private ComboPreferences mPreferences;

    private int mState = STATE_IDLE;
    private Matrix mMatrix;
    private int mPreviewWidth;
    private int mPreviewHeight;
    Listener mListener;
    private FaceView mFaceView;
    private boolean isObjTrack;

    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that constructs this FocusManager, and every delayed step runs on that thread.
     */
    private final MainHandler mHandler = new MainHandler();

    private Activity mActivity;
    private View mFocusIndicatorRotateLayout;
    private FocusIndicator mFocusIndicator;
    private int mDisplayOrientation;
    private boolean mInitialized;
    private boolean mLockAeAwbNeeded;
    private boolean mFocusAreaSupported;
    private boolean mMeteringAreaSupported;

    private boolean mInLongPress;

    /**
     * Null means no touch area is active. When present, each list holds one Area of weight 1 whose
     * Rect calculateTapArea rewrites in place.
     */
    private List<Camera.Area> mFocusArea; // focus area in driver format
    private List<Camera.Area> mMeteringArea; // metering area in driver format
    private List<Camera.Area> mFocusLockArea; // FocusLock area in driver format
    private List<Camera.Area> mMeteringLockArea; // FocusLock   area in driver format

    private String mFocusMode;
    private String mOverrideFocusMode;
    private Camera.Parameters mParameters;

    private int mFocusLockState = FOCUS_LOCK_NONE;


    /**
     * Indicator left and top margins saved for the lock, at index 0 and 1.
     * calculateFocusLockTapArea or UpdateFocusUI fills them, and releaseFocusLockValue drops them.
     */
    private int[] mFocusAreaForFocusLockMargin;
    /**
     * Preview-space point of the current lock, kept so doReFocusLock can rebuild the indicator
     * position and metering area. releaseFocusLockValue sets these back to 0.
     */
    private int mFocusLockFocusPointX;
    private int mFocusLockFocusPointY;
    private int mFocusLockExposurePointX;
    private int mFocusLockExposurePointY;

    /**
     * Together these hold a shutter press that arrives before the first autofocus result. doSnap
     * sets the first flag; onAutoFocus sets the second and turns that first result into
     * snap-on-finish.
     */
    private boolean bGoToCaptureBeforeFirstAF = false; // when press shutter, set this flag
    private boolean bReceivedFirstAF = false; // when auto focus the first time, set this flag to true
    private boolean isFocusIndicatorVisible = true;
    private boolean mMirror; // true if the camera is front-facing.
    private AppData mAppData;
    private boolean mAeAwbLock;
    private boolean isFocusLock;
    private boolean bFocusLensSound;

    /**
     * Keeps the preferences from AppData and a default mode that getFocusMode uses when no touch
     * area is active. mMatrix stays the identity until setMatrix runs with a known preview size.
     */
    public FocusManager(Activity activity, AppData appData, String defaultFocusMode) {

        mAppData = appData;
        mPreferences = mAppData.GetComboPref();
        mDefaultFocusMode = defaultFocusMode;

        mMatrix = new Matrix();
        mActivity = activity;
        isObjTrack=false;
        bFocusLensSound = true;
    }

    /**
     * Records capability flags from the parameters. mInitialized becomes true only for non-null
     * parameters, and each entry point that checks it does nothing until then.
     */
    public void initializeParameters(Camera.Parameters parameters) {
        CameraLog.d(TAG, "initializeParameters()");
        mParameters = parameters;
        mFocusAreaSupported = Util.IsFocusAreaSupported(parameters);
        CameraLog.d(TAG, "[FocusManager] mFocusAreaSupported = " + mFocusAreaSupported);
        mMeteringAreaSupported = Util.IsMeteringAreaSupported(parameters);
        CameraLog.e(TAG, "[FocusManager] mMeteringAreaSupported = " + mMeteringAreaSupported);

        // Support for either AE lock or AWB lock is enough to set this flag.
        mLockAeAwbNeeded = Util.IsAELockSupported(parameters) ||
                Util.IsAWBLockSupported(parameters);

        CameraLog.d(TAG, "[FocusManager] mLockAeAwbNeeded = " + mLockAeAwbNeeded);

        if(mParameters!=null){
            mInitialized = true;
        }
        else
        {
            CameraLog.e(TAG, "[FocusManager] mParameters is not initialized.");
        }
    }

    /**
     * With a null layout view nothing is set, so the listener and mirror settings stay as they
     * were. Otherwise the first-AF flags are cleared, so a new session waits for its own first
     * autofocus result.
     */
    public void initialize(
            View focusIndicatorRotate,
            Listener listener,
            boolean mirror) {
        CameraLog.d(TAG, "[FocusManager] initialize");
        if (focusIndicatorRotate != null) {
            mFocusIndicatorRotateLayout = focusIndicatorRotate;
            mListener = listener;
            setMirror(mirror);

            // Orientation is fixed at 0 here; setDisplayOrientation ignores any other value.
            setDisplayOrientation(0);

            bGoToCaptureBeforeFirstAF = false;
            bReceivedFirstAF = false;
            isFocusIndicatorVisible=true;
        }
    }

    /**
     * Only 0 is accepted. Any other orientation is ignored and leaves the matrix unchanged.
     */
    public void setDisplayOrientation(int displayOrientation) {
        CameraLog.d(TAG, "setDisplayOrientation() " + displayOrientation);
        if (displayOrientation == 0) {
            mDisplayOrientation = displayOrientation;
            setMatrix();
        }
    }

    /**
     * Stores the size with the longer side as width, so 1080 x 1920 and 1920 x 1080 both become
     * 1920 x 1080. The matrix is rebuilt only when that normalised size changes.
     */
    public void setPreviewSize(int previewWidth, int previewHeight) {
        CameraLog.d(TAG, "setPreviewSize()");
        int w = Math.max(previewWidth, previewHeight);
        int h = Math.min(previewHeight, previewWidth);
        if (mPreviewWidth != w || mPreviewHeight != h) {
            mPreviewWidth = w;
            mPreviewHeight = h;
            setMatrix();
        }
    }

    public void setMirror(boolean mirror) {
        CameraLog.d(TAG, "setMirror()");
        mMirror = mirror;
        setMatrix();
    }

    /**
     * Builds the driver-to-UI matrix with Util.PrepareMatrix and stores its inverse in mMatrix,
     * which calculateTapArea applies to preview rectangles. While either preview dimension is 0
     * nothing happens, so mMatrix keeps its previous value.
     */
    private void setMatrix() {
        if (mPreviewWidth != 0 && mPreviewHeight != 0) {
            Matrix matrix = new Matrix();
            Util.PrepareMatrix(matrix, mMirror, mDisplayOrientation,
                    mPreviewWidth, mPreviewHeight);
            // In face detection, the matrix converts the driver coordinates to
            // UI coordinates. In tap focus, the inverted matrix converts the UI
            // coordinates to driver coordinates.
            matrix.invert(mMatrix);

            CameraLog.e(TAG, "[initialize] mMatrix:"+mMatrix);

        }
    }

    /**
     * Swaps the active indicator; the old one is set to GONE if it was visible. FocusIndicatorView
     * and FocusLockIndicatorView are made visible, while OjtView and FaceView keep their
     * visibility; a FaceView is also kept as mFaceView. A view of any other type leaves
     * mFocusIndicator on the old, now hidden, indicator.
     */
    public void setFocusIndicator(View hardware_view) {
        if(mFocusIndicator!=null && mFocusIndicator.getVisibility()==View.VISIBLE)
        {
            mFocusIndicator.setVisibility(View.GONE);
        }

        if(hardware_view instanceof FocusIndicatorView) {
            mFocusIndicator = (FocusIndicatorView) hardware_view;
            mFocusIndicator.setVisibility(View.VISIBLE);
        }else if(hardware_view instanceof FocusLockIndicatorView){
            mFocusIndicator = (FocusLockIndicatorView) hardware_view;
            mFocusIndicator.setVisibility(View.VISIBLE);
        }else if (hardware_view instanceof OjtView)
        {
            mFocusIndicator = (OjtView) hardware_view;
        } else if (hardware_view instanceof FaceView) {
            mFocusIndicator = (FaceView) hardware_view;
            mFaceView = (FaceView) hardware_view;
        }
    }

    /**
     * Tap focus at preview point (x, y). It cancels any running or finished focus and writes the
     * focus and metering rects around the point. It then moves the indicator there, pushes
     * parameters through the listener, and starts autofocus when focus areas are supported.
     */
    public void onSpotFocus(int x, int y) {
        CameraLog.d(TAG, "onSpotFocus() x = " + x + " y = " + y);

        if(mInitialized == false) return;

        // A pending capture or a pre-capture wait takes priority. The test is by bit, so the
        // combined value 36 is caught as well.
        if ((mState & (STATE_FOCUSING_SNAP_ON_FINISH | STATE_WAIT)) != 0) return;

        if (mState == STATE_FOCUSING || mState == STATE_SUCCESS || mState == STATE_FAIL) {
            cancelAutoFocus();
        }

        // Both lists are created together, each with one Area of weight 1 whose Rect is then
        // overwritten in place.
        if (mFocusArea == null) {
            mFocusArea = new ArrayList<Camera.Area>();
            mFocusArea.add(new Camera.Area(new Rect(), 1));
            mMeteringArea = new ArrayList<Camera.Area>();
            mMeteringArea.add(new Camera.Area(new Rect(), 1));
        }
        focusAreaConvertToDriverFormatAndSetLayout(x, y);

        // Face detection is stopped before the parameters are applied. Only the reset paths,
        // MainHandler and ResetFocusMode, restart it.
        mListener.stopFaceDetection();
        mListener.setFocusParameters();


        // Without focus-area support the areas are still set and the indicator is moved. But no
        // autofocus starts and mState stays as it was.
        if(mFocusAreaSupported){
            autoFocus();
        }
    }

    /**
     * Focuses on the preview centre. With DeviceStartFlag true it acts like onSpotFocus at
     * (width/2, height/2) and starts autofocus. With false it only recentres the indicator and
     * shows the focusing look, without asking for autofocus. Returns false when the layout is
     * missing or an early guard stops it.
     */
    public boolean onCenterFocus(boolean DeviceStartFlag) {
        CameraLog.d(TAG, "onCenterFocus()");

        boolean ret = false;
        if(mFocusIndicatorRotateLayout!=null)
        {
            boolean isFaceExist = false;
            if (mFaceView != null) {
                isFaceExist = mFaceView.faceExists();
            }

            // A pending touch reset is kept while faces are detected and dropped otherwise.
            if(!isFaceExist){
                mHandler.removeMessages(RESET_TOUCH_FOCUS);
            }

            if(DeviceStartFlag==true){
                // Skipped when the hardware ISP is supported and the camera lists
                // continuous-picture among its focus modes.
                if(CameraFeatures.IsSupportedHardWareISP() && Util.IsSupported("continuous-picture", mParameters.getSupportedFocusModes())) return ret;
                if(mInitialized == false) return ret;
                if (mState == STATE_FOCUSING_SNAP_ON_FINISH) return ret;

                // Cancels only when a touch area exists. Unlike onSpotFocus, a focus that runs
                // with no touch area is not cancelled here.
                if(mFocusArea!=null &&(mState == STATE_FOCUSING || mState == STATE_SUCCESS || mState == STATE_FAIL)) {
                    cancelAutoFocus();
                }
            }

            // Centre of the normalised preview; for 1920 x 1080 that is (960, 540).
            int x = mPreviewWidth/2;
            int y = mPreviewHeight/2;

            // The lists are created only for a real focus start. On the UI-only path an absent
            // area stays absent, and the conversion below just moves the indicator.
            if(mFocusArea==null && DeviceStartFlag == true){
                mFocusArea = new ArrayList<Camera.Area>();
                mFocusArea.add(new Camera.Area(new Rect(), 1));
                mMeteringArea = new ArrayList<Camera.Area>();
                mMeteringArea.add(new Camera.Area(new Rect(), 1));
            }

            focusAreaConvertToDriverFormatAndSetLayout(x, y);

            if(DeviceStartFlag == true){

                mListener.stopFaceDetection();
                mListener.setFocusParameters();

                autoFocus();
            }
            else{
                // ResetTouchFocus drops the touch area and recentres the indicator when no object
                // is being tracked.
                ResetTouchFocus();
                mListener.stopFaceDetection();

                // An exact match on 36 (WAIT | SNAP_ON_FINISH). The state is briefly plain
                // FOCUSING so UpdateFocusUI, which compares exactly, draws the start look. Both
                // flags are then added back, giving 38, which onAutoFocus handles in its WAIT
                // branch by capturing.
                if(mState == (STATE_FOCUSING_SNAP_ON_FINISH|STATE_WAIT))
                {
                    mState = STATE_FOCUSING;
                    UpdateFocusUI();
                    mState |= STATE_FOCUSING_SNAP_ON_FINISH;
                    mState |= STATE_WAIT;
                }
                else{
                    // Marks the state as focusing and shows the start look, without asking the
                    // listener for autofocus.
                    mState = STATE_FOCUSING;
                    UpdateFocusUI();
                }

            }
            ret = true;
        }

        return ret;
    }

    /**
     * Autofocus result callback. It moves a starting lock to SUCCESS, plays the focus sound on
     * success and applies the early-shutter rule, then acts by state. Snap-on-finish shows the
     * result and schedules a capture. Plain focusing shows it and schedules an indicator clear and
     * area reset. Idle is ignored, and any state with the WAIT bit captures at once.
     */
    public void onAutoFocus(boolean focused) {
        if(CameraFeatures.IsSupportedUsedGestureLongTapAfAeLock()){
            if(mFocusLockState == FOCUS_LOCK_START){
                setFocusLockState(FOCUS_LOCK_SUCCESS);
            }
        }

        if(focused == true)
            focusLensSoundPlay ();

        // Outside module index 3 and with area support, the first result after an early shutter
        // press (see doSnap) becomes snap-on-finish, so the held capture runs now.
        // bReceivedFirstAF stays true for every later call.
        if (((com.almero.app.vegacamera.Camera) mActivity).GetCurrentModuleIndex() != 3 && mFocusAreaSupported) {
            if (bGoToCaptureBeforeFirstAF == true && bReceivedFirstAF == false) {
                mState = STATE_FOCUSING_SNAP_ON_FINISH;
            }
            bReceivedFirstAF = true;
        }

        if (mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            // Take the picture no matter focus succeeds or fails.
            if (focused) {
                mState = STATE_SUCCESS;
            }
            else {
                mState = STATE_FAIL;
            }
            UpdateFocusUI();
            // The reset is scheduled only for a touch area outside a lock, so a locked point
            // survives the capture.
            if (mFocusArea != null && mFocusLockState == FOCUS_LOCK_NONE) {
                // Reset the touch focus after a delay.
                mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
            }

            // The capture runs from the handler 500 ms later, after the result look has been set,
            // rather than inside this callback.
            mHandler.sendEmptyMessageDelayed(GOTO_CAPTURE, GOTO_CAPTURE_DELAY);

        } else if (mState == STATE_FOCUSING) {
            // Focus only; do not take the picture now.
            if (focused) {
                mState = STATE_SUCCESS;
            }
            else {
                mState = STATE_FAIL;
            }
            UpdateFocusUI();
            // The indicator is cleared after 700 ms, except when a lock is active while a touch
            // area exists. With no touch area it is always cleared.
            if (mFocusArea != null && mFocusLockState == FOCUS_LOCK_NONE) {
                mHandler.sendEmptyMessageDelayed(CLEAR_FOCUS_INDICATOR, CLEAR_FOCUS_INDICATOR_DELAY);
            } else if(mFocusArea == null)
            {
                mHandler.sendEmptyMessageDelayed(CLEAR_FOCUS_INDICATOR, CLEAR_FOCUS_INDICATOR_DELAY);
            }
            if (mFocusArea != null && mFocusLockState == FOCUS_LOCK_NONE) {
                // Reset the touch focus after a delay.
                mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
            }
        } else if (mState == STATE_IDLE) {
            // Idle: nothing to do.
        } else if (((mState & STATE_WAIT) != 0)) {
            // Take the picture no matter focus succeeds or fails.
            if ((mState & STATE_FOCUSING) != 0) {
                // Reached with WAIT set: from autoFocusBeforeCapture (32), from doSnap during a
                // wait (36), or from onCenterFocus (38). With the FOCUSING bit, as in 38, the
                // start look was drawn, so the result look is drawn too.
                if (focused) {
                    mState = STATE_SUCCESS;
                }
                else {
                    mState = STATE_FAIL;
                }
                UpdateFocusUI();
            }else {
                // Without the FOCUSING bit no start look was drawn, so the result look is drawn
                // only if the indicator is already showing.
                if (focused) {
                    mState = STATE_SUCCESS;
                }
                else {
                    mState = STATE_FAIL;
                }
                if(mFocusIndicator.isShowing() == true ){
                    UpdateFocusUI();
                }
            }
            capture();
        }
    }

    /**
     * Shutter entry. Before the first autofocus result (outside module index 3, with area support)
     * it only sets bGoToCaptureBeforeFirstAF and leaves the capture to onAutoFocus. Otherwise it
     * captures at once when focus has finished, when the mode needs no autofocus, or from IDLE. A
     * running focus is turned into a capture-on-finish instead.
     */
    public void doSnap() {
        if (((com.almero.app.vegacamera.Camera) mActivity).GetCurrentModuleIndex() != 3 && mFocusAreaSupported && bReceivedFirstAF ==false) {
            bGoToCaptureBeforeFirstAF = true;
        } else {
            // If focus is completed, or the focus mode needs no autofocus,
            // take the photo right away.
            if(mInitialized == false) return;

            if(needAutoFocusCall() && (mState != STATE_SUCCESS && mState != STATE_FAIL)){
                // FOCUSING becomes SNAP_ON_FINISH (4), and WAIT becomes WAIT | SNAP_ON_FINISH (36)
                // so onAutoFocus takes its WAIT branch. Any other state, such as an existing 4 or
                // 36, is left alone and no capture starts.
                if (mState == STATE_FOCUSING || mState == STATE_WAIT) {
                    // Focus is in progress, so capture when it finishes.
                    if(mState == STATE_WAIT)
                    {
                        mState = STATE_WAIT;
                        mState |= STATE_FOCUSING_SNAP_ON_FINISH;
                    }else{
                        mState = STATE_FOCUSING_SNAP_ON_FINISH;
                    }
                } else if (mState == STATE_IDLE) {
                    // Capture the photo right away.
                    capture();
                }
            }else{
                capture();
            }

            CameraLog.d(TAG,"doSnap end mState "+mState);

        }
    }

    /**
     * Converts a preview touch point into the shared focus and metering rects and moves the
     * indicator there. The focus area is the indicator's size and the metering area 1.5 times it;
     * each list is filled only if it exists.
     */
    private void focusAreaConvertToDriverFormatAndSetLayout(int x, int y) {
        CameraLog.d(TAG, "focusAreaConvertToDriverFormatAndSetLayout");
        // Determine the width of Focus Area
        // By obtaining the Indicator View Width and Height
        int focusWidth = mFocusIndicatorRotateLayout.getWidth();
        int focusHeight = mFocusIndicatorRotateLayout.getHeight();
        // By obtaining the size of the preview view.
        int previewWidth = mPreviewWidth;
        int previewHeight = mPreviewHeight;

        if (mFocusArea != null) {
            // Convert the touch area to driver coordinates, keeping it
            // within the screen.
            calculateTapArea(focusWidth, focusHeight, 1f, x, y, previewWidth,  previewHeight, mFocusArea.get(0).rect);
            CameraLog.d(TAG, "[FocusManager] mFocusArea x : " +  x +  " , y : " + y + " , focusWidth : " +  focusWidth +  " , focusHeight : " + focusHeight);
        }

        if (mMeteringArea != null) {
            calculateTapArea(focusWidth, focusHeight, 1.5f, x, y, previewWidth,  previewHeight, mMeteringArea.get(0).rect);
            CameraLog.d(TAG, "[FocusManager] mMeteringArea x : " +  x +  " , y : " + y + " , focusWidth : " +  focusWidth +  " , focusHeight : " + focusHeight);
        }

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mFocusIndicatorRotateLayout.getLayoutParams();
        // These margins centre the indicator on the touch point. For example, x = 960 with a
        // 200-pixel indicator gives 860, which Util.clamp then bounds by 0 and previewWidth - 200.
        int left = Util.clamp(x - focusWidth / 2, 0, previewWidth - focusWidth);
        int top = Util.clamp(y - focusHeight / 2, 0, previewHeight - focusHeight);
        p.setMargins(left, top, 0, 0);
        // Setting CENTER_IN_PARENT to 0 unsets the rule, so the margins place the view;
        // ResetTouchFocus sets the rule back.
        p.getRules()[RelativeLayout.CENTER_IN_PARENT] = 0;
        mFocusIndicatorRotateLayout.requestLayout();
    }

    /**
     * Returns to IDLE with no touch area. ResetTouchFocus runs first, so the area is already null
     * (when not tracking objects) when the listener cancels and when UpdateFocusUI decides to
     * clear. Pending reset and clear messages are removed, but a pending GOTO_CAPTURE is not.
     */
    private void cancelAutoFocus() {
        CameraLog.v(TAG, "[FocusManager] Cancel autofocus.");

        // Reset the tap area before calling mListener.cancelAutofocus.
        ResetTouchFocus();

        mListener.cancelAutoFocus();
        if (mFaceView != null) {
            mFaceView.resume();
        }
        mState = STATE_IDLE;

        UpdateFocusUI();


        mHandler.removeMessages(RESET_TOUCH_FOCUS);
        mHandler.removeMessages(CLEAR_FOCUS_INDICATOR);
    }

    /**
     * Writes into rect, in place, the driver-space rectangle for a box areaMultiple times the
     * indicator size, centred on (x, y). The box is shifted by Util.clamp against 0 and
     * previewSize - areaSize, mapped through mMatrix, then converted to integers. For example,
     * focusWidth 200 at 1.5 gives a 300-pixel box whose unclamped left for x = 960 is 810.
     */
    public void calculateTapArea(int focusWidth, int focusHeight, float areaMultiple,
            int x, int y, int previewWidth, int previewHeight, Rect rect) {
    	int  areaWidth = (int) (focusWidth * areaMultiple);
        int  areaHeight = (int) (focusHeight * areaMultiple);
        int left = Util.clamp(x - areaWidth / 2, 0, previewWidth - areaWidth);
        int top = Util.clamp(y - areaHeight / 2, 0, previewHeight - areaHeight);
        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        mMatrix.mapRect(rectF);
        Util.RectFToRect(rectF, rect);

        CameraLog.i(TAG, "[calculateTapArea] rect left:"+rect.left+" ,top:"+rect.top+" ,right:"+rect.right+" ,bottom"+rect.bottom);
    }

    /**
     * Computes the same focus and metering rects as focusAreaConvertToDriverFormatAndSetLayout but
     * leaves the layout alone. The would-be indicator margins go into mFocusAreaForFocusLockMargin
     * instead.
     */
    public void calculateFocusLockTapArea(int x, int y) {
    	int focusWidth = mFocusIndicatorRotateLayout.getWidth();
        int focusHeight = mFocusIndicatorRotateLayout.getHeight();
        int previewWidth = mPreviewWidth;
        int previewHeight = mPreviewHeight;

        if (mFocusArea != null) {
            // Convert the touch area to driver coordinates, keeping it
            // within the screen.
            calculateTapArea(focusWidth, focusHeight, 1f, x, y, previewWidth,  previewHeight, mFocusArea.get(0).rect);
            CameraLog.d(TAG, "[FocusManager] mFocusArea x : " +  x +  " , y : " + y + " , focusWidth : " +  focusWidth +  " , focusHeight : " + focusHeight);
        }

        if (mMeteringArea != null) {
            calculateTapArea(focusWidth, focusHeight, 1.5f, x, y, previewWidth,  previewHeight, mMeteringArea.get(0).rect);
            CameraLog.d(TAG, "[FocusManager] mMeteringArea x : " +  x +  " , y : " + y + " , focusWidth : " +  focusWidth +  " , focusHeight : " + focusHeight);
        }
        int left = Util.clamp(x - focusWidth / 2, 0, previewWidth - focusWidth);
        int top = Util.clamp(y - focusHeight / 2, 0, previewHeight - focusHeight);
        CameraLog.d(TAG, "instanceof focus lock view");

        if(mFocusAreaForFocusLockMargin == null){
            mFocusAreaForFocusLockMargin = new int[2];
        }

        mFocusAreaForFocusLockMargin[0] = left;
        mFocusAreaForFocusLockMargin[1] = top;
    }

    /**
     * Asks the listener for autofocus before marking FOCUSING. The removed messages are a delayed
     * reset or clear from an earlier focus, which would otherwise run cancelAutoFocus or clear the
     * indicator during this one.
     */
    private void autoFocus() {
        CameraLog.v(TAG, "[FocusManager] Start autofocus.");
        mListener.autoFocus();
        mState = STATE_FOCUSING;
        UpdateFocusUI();
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
        mHandler.removeMessages(CLEAR_FOCUS_INDICATOR);
    }

    /**
     * Clears the indicator, then asks the listener to capture. With the long-tap feature, an
     * active lock (START or SUCCESS) moves to PAUSE and the lock indicator is cleared instead.
     * mState returns to IDLE only when the listener reports true; on false it stays as it was.
     */
    private void capture() {
        if(CameraFeatures.IsSupportedUsedGestureLongTapAfAeLock()){
            if(mFocusLockState != FOCUS_LOCK_NONE &&  mFocusLockState != FOCUS_LOCK_PAUSE){
                setFocusLockState(FOCUS_LOCK_PAUSE);
                mHandler.sendEmptyMessage(CLEAR_FOCUS_LOCK_INDICATOR);
            }
            else{
                mHandler.sendEmptyMessage(CLEAR_FOCUS_INDICATOR);
            }
        }else{
            mHandler.sendEmptyMessage(CLEAR_FOCUS_INDICATOR);
        }
        if (mListener.capture()) {
            CameraLog.d(TAG, "[FocusManager] Capture() state = " + mState);
            // mFocusMode is the value getFocusMode last computed. In continuous-picture mode with
            // no finished result, the pending reset is dropped.
            if(mState!=STATE_SUCCESS && mState!= STATE_FAIL && mFocusMode!=null && mFocusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                mHandler.removeMessages(RESET_TOUCH_FOCUS);
            }
            mState = STATE_IDLE;
        }
    }

    /**
     * Plays the focus sound unless SetFocusLensSound(false) is in effect.
     */
    private void focusLensSoundPlay(){
        if(bFocusLensSound == true)
        {
            Util.SoundPlay(mActivity, R.raw.camera_focus, null);
        }
        else
        {
            CameraLog.i(TAG, "focusLensSoundPlay skipped during Recording");
        }
    }

    /**
     * Recentres the indicator and forgets the touch area. getFocusArea then returns null and
     * getFocusMode falls back to the preference mode. Does nothing before initialisation or while
     * tracking an object.
     */
    public void ResetTouchFocus(){

        if(mInitialized== false) return ;

        if(isObjTrack == false) {
            // Put focus indicator to the center.
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mFocusIndicatorRotateLayout.getLayoutParams();
            p.getRules()[RelativeLayout.CENTER_IN_PARENT] = RelativeLayout.TRUE;
            p.setMargins(0, 0, 0, 0);
            mFocusArea = null;
        }
    }

    /**
     * Works only with the long-tap feature. It drops the metering area and, if the activity is not
     * finishing, has the listener reapply exposure. When no lock is active, that exposure call
     * sees a null metering area.
     */
    public void ResetSpotExposure(){

        if(mInitialized == false ||
                CameraFeatures.IsSupportedUsedGestureLongTapAfAeLock() == false) return;

        if(mMeteringArea != null){
            CameraLog.d(TAG, "resetSpotExposure()");

            mMeteringArea = null;

            if(mActivity != null && mActivity.isFinishing() == false){
                mListener.setExposureParameters();
            }
        }
    }

    /**
     * Maps mState to the indicator look by exact comparison, so combined values such as 36 draw
     * nothing. Skipped while tracking an object, before initialisation, or while the indicator is
     * hidden by SetFocusIndicatorVisible(false).
     */
    public void UpdateFocusUI() {

        if(isObjTrack == true){
            CameraLog.i(TAG, "[FocusManager] skipped updateFocusUI() for ObjTrack on Video");
            return;
        }

        CameraLog.i(TAG, "[FocusManager] updateFocusUI()");

        if(mInitialized == false) return;
        if(isFocusIndicatorVisible == false) return;

        if (mState == STATE_IDLE) {
            // IDLE clears the indicator only when no touch area remains; an idle state that still
            // has a touch area keeps the last look.
            if (mFocusArea == null) {
            	if(mFocusIndicator!=null) {
            		mFocusIndicator.clear();
            	}
            }
        } else if (mState == STATE_FOCUSING || mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            // During a lock the current layout margins are saved as the lock margins. Both
            // branches show the start look.
            if(mFocusLockState != FOCUS_LOCK_NONE){
            	mFocusIndicator.showStart();
            	if(mFocusAreaForFocusLockMargin == null){
                    mFocusAreaForFocusLockMargin = new int[2];
                }

                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mFocusIndicatorRotateLayout.getLayoutParams();
                mFocusAreaForFocusLockMargin[0] = p.leftMargin;
                mFocusAreaForFocusLockMargin[1] = p.topMargin;

            }else{
                mFocusIndicator.showStart();
            }

        } else if (mState == STATE_SUCCESS) {
            // Both results first let the listener set colour extraction parameters, then show the
            // result look.
            mListener.setColorExtractionParameters();
            if(mFocusLockState != FOCUS_LOCK_NONE){
            	mFocusIndicator.showSuccess();
            }
            else{
            	mFocusIndicator.showSuccess();
            }
        } else if (mState == STATE_FAIL) {
            mListener.setColorExtractionParameters();
            mFocusIndicator.showFail();
        }

    }

    /**
     * Full reset once the preview stops: idle state, no touch area, refreshed indicator, metering
     * reset and face detection stopped. Called from onFocusReleased.
     */
    private void onPreviewStopped() {
        mState = STATE_IDLE;
        ResetTouchFocus();

        UpdateFocusUI();

        ResetSpotExposure();
        mListener.stopFaceDetection();

    }

    /**
     * Infinity, fixed and EDOF modes have no autofocus to wait for, so doSnap captures at once in
     * them.
     */
    private boolean needAutoFocusCall() {
        String focusMode = getFocusMode();
        return  !(focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)
                || focusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED)
                || focusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF));
    }

    /**
     * Drops delayed reset, clear and capture messages. CLEAR_FOCUS_LOCK_INDICATOR is not removed
     * here.
     */
    public void removeMessages() {
    	mHandler.removeMessages(RESET_TOUCH_FOCUS);
    	mHandler.removeMessages(CLEAR_FOCUS_INDICATOR);
    	mHandler.removeMessages(GOTO_CAPTURE);
    }

    /**
     * A non-null mode wins over every other rule in getFocusMode, even the fallback for
     * unsupported modes; null restores normal selection.
     */
    public void overrideFocusMode(String focusMode) {
        mOverrideFocusMode = focusMode;
    }

    /**
     * Only stored here and returned by getAeAwbLock.
     */
    public void setAeAwbLock(boolean lock) {
        mAeAwbLock = lock;
    }

    public boolean getAeAwbLock(){
        return mAeAwbLock;
    }

    /**
     * Returns the live list, not a copy. During a lock (with the feature supported) it is the lock
     * copy; otherwise it is the touch area, which is null when no tap is active.
     */
    public List<Camera.Area> getFocusArea() {

        if(CameraFeatures.IsSupportedUsedGestureLongTapAfAeLock()
                && mFocusLockState != FOCUS_LOCK_NONE ){
            return mFocusLockArea;
        }

        if(mFocusArea != null){
            CameraLog.d(TAG, "[FocusManager] getFocusArea() focus areas = "
                    + "left : " + mFocusArea.get(0).rect.left +
                    " top = "+mFocusArea.get(0).rect.top+
                    " right = "+mFocusArea.get(0).rect.right+
                    " bottom = "+mFocusArea.get(0).rect.bottom);
        }
        else
            CameraLog.d(TAG, "[FocusManager] getFocusArea() focus area null");

        return  mFocusArea;
    }

    /**
     * Makes the same choice as getFocusArea for metering: the lock copy during a lock, else the
     * touch metering list or null.
     */
    public List<Camera.Area> getMeteringArea() {

        if(CameraFeatures.IsSupportedUsedGestureLongTapAfAeLock()
                && mFocusLockState != FOCUS_LOCK_NONE ){
            return mMeteringLockArea;
        }

        if(mMeteringArea != null){
            CameraLog.d(TAG, "[FocusManager] getMeteringAreas() metering areas = "
                    +mMeteringArea.get(0).rect.bottom+ " left = "+mMeteringArea.get(0).rect.left
                    +" right = "+mMeteringArea.get(0).rect.right+" top = "+mMeteringArea.get(0).rect.top);
        }
        else
            CameraLog.d(TAG, "[FocusManager] getMeteringAreas() metering area null");

       return mMeteringArea;
    }

    /**
     * Picks the mode in priority order: override first, then auto during a lock or long press.
     * With no touch area or no area support it uses the stored preference or the constructor
     * default, and for a touch area without hardware ISP it uses auto. With a hardware ISP and a
     * touch area, mFocusMode keeps its last value. An unlisted result becomes auto, else the
     * camera's current mode; e.g. continuous-picture on a camera listing only auto and fixed
     * yields auto.
     */
    public String getFocusMode() {
        if (mOverrideFocusMode != null) return mOverrideFocusMode;

        if (CameraFeatures.IsSupportedUsedGestureLongTapAfAeLock()
                && mFocusLockState != FOCUS_LOCK_NONE){
            mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            CameraLog.d(TAG, "[FocusManager] FocusLock focus mode auto return getFocusMode() " + mFocusMode);
            return mFocusMode;
        }

        if(mInLongPress == true){
            mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        }else {
            if (!mFocusAreaSupported || mFocusArea == null) {
                mFocusMode = mPreferences.getString("pref_focus_mode_status", mDefaultFocusMode);
                CameraLog.i(TAG, "[FocusManager] mDefaultFocusMode = " + mDefaultFocusMode + " || mPreferences = " + mPreferences);
            } else {
                if(CameraFeatures.IsSupportedHardWareISP() == false){
                    mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                    CameraLog.d(TAG, "[FocusManager] NOT ISP getFocusMode() = " + mFocusMode);
                }
            }
        }

        if(!Util.IsSupported(mFocusMode, mParameters.getSupportedFocusModes())){
            if(Util.IsSupported(Camera.Parameters.FOCUS_MODE_AUTO, mParameters.getSupportedFocusModes()))
                mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            else
                mFocusMode = mParameters.getFocusMode();
        }

        return mFocusMode;
    }

    /**
     * Resets focus as if the preview stopped, then drops any active lock.
     */
    public void onFocusReleased() {
        onPreviewStopped();
        if(mFocusLockState != FOCUS_LOCK_NONE){
            cancelFocusLock();
        }
    }

    /* @method name: cancelFocusLock
     * @brief releaseFocusLock
     */
    public void cancelFocusLock(){
        // The lock goes to NONE before the resets, so ResetSpotExposure and the getters work on
        // the normal areas. The lock copies are released last, after the listener is told.
        mState = STATE_IDLE;
        setFocusLockState(FOCUS_LOCK_NONE);
        ResetTouchFocus();
        ResetSpotExposure();
        mFocusIndicator.clear();

        mListener.cancelFocusLock();
        releaseFocusLockValue();
    }
    /**
     * Clears the indicator if one is set, without changing any state.
     */
    public void clearFocusUI(){
    	if(mFocusIndicator != null) {
    		mFocusIndicator.clear();
    	}
    }

    /**
     * Starts a long-tap lock at (x, y). The lock becomes START first and the point is stored for
     * doReFocusLock. Any touch focus is then cancelled and the rects are computed into the normal
     * lists, then copied by value into the lock lists. Finally autofocus starts, and onAutoFocus
     * moves the lock to SUCCESS.
     */
    public void doFocusLock(int x, int y){
        CameraLog.d(TAG, "doFocusLock()");
        if(mInitialized == false) return;
        if(mState == STATE_FOCUSING_SNAP_ON_FINISH) return;
        setFocusLockState(FOCUS_LOCK_START);

        mFocusLockFocusPointX = x;
        mFocusLockFocusPointY = y;
        mFocusLockExposurePointX = x;
        mFocusLockExposurePointY = y;

        // cancelAutoFocus nulls mFocusArea through ResetTouchFocus (when not tracking objects), so
        // the list is recreated just below.
        if(mFocusArea != null &&(mState == STATE_FOCUSING || mState == STATE_SUCCESS || mState == STATE_FAIL)) {
            cancelAutoFocus();
        }

        CameraLog.d(TAG, "[FocusManager] doFocusLock() mFocusLockExposurePointX = "+mFocusLockExposurePointX+" mFocusLockExposurePointY = "+mFocusLockExposurePointY );
        // Determine the width of Focus Area
        // By obtaining the Indicator View Width and Height
        int focusWidth = mFocusIndicatorRotateLayout.getWidth();
        int focusHeight = mFocusIndicatorRotateLayout.getHeight();
        // By obtaining the size of the preview view.
        int previewWidth = mPreviewWidth;
        int previewHeight = mPreviewHeight;

        // One-element lists of weight 1, created only when absent. The lock lists stay until
        // releaseFocusLockValue clears them.
        if (mFocusArea == null) {
            mFocusArea = new ArrayList<Camera.Area>();
            mFocusArea.add(new Camera.Area(new Rect(), 1));
        }

        if(mMeteringArea == null){
            mMeteringArea = new ArrayList<Camera.Area>();
            mMeteringArea.add(new Camera.Area(new Rect(), 1));
        }

        if(mFocusLockArea == null){
            mFocusLockArea = new ArrayList<Camera.Area>();
            mFocusLockArea.add(new Camera.Area(new Rect(), 1));
        }

        if(mMeteringLockArea == null){
            mMeteringLockArea = new ArrayList<Camera.Area>();
            mMeteringLockArea.add(new Camera.Area(new Rect(), 1));
        }

        if (mFocusArea != null) {
            // Convert the touch area to driver coordinates, keeping it
            // within the screen.
            calculateTapArea(focusWidth, focusHeight, 1f, x, y, previewWidth,  previewHeight, mFocusArea.get(0).rect);

            CameraLog.d(TAG, "[FocusManager] doFocusLock FocusLockArea x : " +  x +  " , y : " + y + " , focusWidth : " +  focusWidth +  " , focusHeight : " + focusHeight);
        }

        if (mMeteringArea != null) {
            calculateTapArea(focusWidth, focusHeight, 1.5f, x, y, previewWidth,  previewHeight, mMeteringArea.get(0).rect);

            CameraLog.d(TAG, "[FocusManager] doFocusLock mMeteringLockArea x : " +  x +  " , y : " + y + " , focusWidth : " +  focusWidth +  " , focusHeight : " + focusHeight);
        }



        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mFocusIndicatorRotateLayout.getLayoutParams();
        int left = Util.clamp(x - focusWidth / 2, 0, previewWidth - focusWidth);
        int top = Util.clamp(y - focusHeight / 2, 0, previewHeight - focusHeight);
        p.setMargins(left, top, 0, 0);
        // Center is removed
        p.getRules()[RelativeLayout.CENTER_IN_PARENT] = 0;

        mFocusIndicatorRotateLayout.requestLayout();

        // The coordinates are copied, not the Rect itself, so later resets of the normal lists
        // leave the lock areas intact.
        mFocusLockArea.get(0).rect.left = mFocusArea.get(0).rect.left;
        mFocusLockArea.get(0).rect.top = mFocusArea.get(0).rect.top;
        mFocusLockArea.get(0).rect.right = mFocusArea.get(0).rect.right;
        mFocusLockArea.get(0).rect.bottom = mFocusArea.get(0).rect.bottom;

        mMeteringLockArea.get(0).rect.left = mMeteringArea.get(0).rect.left;
        mMeteringLockArea.get(0).rect.top = mMeteringArea.get(0).rect.top;
        mMeteringLockArea.get(0).rect.right = mMeteringArea.get(0).rect.right;
        mMeteringLockArea.get(0).rect.bottom = mMeteringArea.get(0).rect.bottom;

        // The lock is already START here, so with the feature supported the getters hand the lock
        // copies to setFocusParameters.
        mListener.stopFaceDetection();
        mListener.setFocusParameters();

        if(mFocusAreaSupported){
            autoFocus();
        }

    }
    /**
     * Restores an existing lock. The indicator returns to the stored focus point, and if a
     * metering list exists the stored exposure point is recomputed into mMeteringArea. With
     * startPreview true, autofocus is requested when supported. With false the state is set to
     * SUCCESS directly, faces are paused and pending reset and clear messages are removed. Both
     * paths leave the lock at SUCCESS.
     */
    public void doReFocusLock(boolean startPreview){
        setFocusLockState(FOCUS_LOCK_START);

        // Determine the width of Focus Area
        // By obtaining the Indicator View Width and Height
        int focusWidth = mFocusIndicatorRotateLayout.getWidth();
        int focusHeight = mFocusIndicatorRotateLayout.getHeight();
        // By obtaining the size of the preview view.
        int previewWidth = mPreviewWidth;
        int previewHeight = mPreviewHeight;

        RelativeLayout.LayoutParams p_focus = (RelativeLayout.LayoutParams) mFocusIndicatorRotateLayout.getLayoutParams();
        int left = Util.clamp(mFocusLockFocusPointX - focusWidth / 2, 0, previewWidth - focusWidth);
        int top = Util.clamp(mFocusLockFocusPointY - focusHeight / 2, 0, previewHeight - focusHeight);
        
        p_focus.setMargins(left, top, 0, 0);
        // Center is removed
        p_focus.getRules()[RelativeLayout.CENTER_IN_PARENT] = 0;

        mFocusIndicatorRotateLayout.requestLayout();
        
        CameraLog.d(TAG, "[FocusManager] doReFocusLock() mFocusLockExposurePointX = "+mFocusLockExposurePointX+" mFocusLockExposurePointY = "+mFocusLockExposurePointY );
        if(mMeteringArea != null){
        	calculateTapArea(focusWidth, focusHeight, 1.5f, mFocusLockExposurePointX, mFocusLockExposurePointY, previewWidth,  previewHeight, mMeteringArea.get(0).rect);

        	CameraLog.d(TAG, "[FocusManager] doReFocusLock mMeteringLockArea x : " +  mFocusLockExposurePointX +  " , y : " + mFocusLockExposurePointY + " , focusWidth : " +  focusWidth +  " , focusHeight : " + focusHeight);
        }

        mListener.stopFaceDetection();
        mListener.setFocusParameters();

        if(startPreview){
            if(mFocusAreaSupported){
                autoFocus();
            }
        }
        else{
            mState = STATE_SUCCESS;
            if (mFaceView != null) {
                mFaceView.pause();
            }
            UpdateFocusUI();
            mHandler.removeMessages(RESET_TOUCH_FOCUS);
            mHandler.removeMessages(CLEAR_FOCUS_INDICATOR);
        }
        setFocusLockState(FOCUS_LOCK_SUCCESS);

    }

    /**
     * A plain flag; here only GetFocusLock reads it.
     */
    public void SetFocusLock(boolean value){

       isFocusLock = value;
    }

    public boolean GetFocusLock(){
        return isFocusLock;
    }

    /**
     * The single place that writes mFocusLockState, logging each change.
     */
    private void setFocusLockState(int state){
        CameraLog.d(TAG, "setFocusLockState state = "+ state);
        mFocusLockState = state;
    }
    /**
     * Stops a lock without calling the listener's cancelFocusLock. State and lock go to NONE, and
     * exposure and the touch area are reset. cancelAutoFocus then cancels the camera's autofocus
     * and refreshes the indicator before the lock copies are released.
     */
    public void stopFocusLock(){
        mState = STATE_IDLE;
        setFocusLockState(FOCUS_LOCK_NONE);
        ResetSpotExposure();
        ResetTouchFocus();
        cancelAutoFocus();

        releaseFocusLockValue();
    }


    /**
     * Clears the lock lists and sets the stored points to 0, so the next doFocusLock recreates
     * them.
     */
    private void releaseFocusLockValue(){
        mFocusAreaForFocusLockMargin = null;

        if(mFocusLockArea != null){
            mFocusLockArea.clear();
            mFocusLockArea = null;
        }

        if(mMeteringLockArea != null){
            mMeteringLockArea.clear();
            mMeteringLockArea = null;
        }
        mFocusLockExposurePointX = 0;
        mFocusLockExposurePointY = 0;
        mFocusLockFocusPointX = 0;
        mFocusLockFocusPointY = 0;
    }

    /**
     * Clears the first-AF flags and calls the indicator's release before dropping it, then sets
     * the view, listener, matrix and area references to null.
     */
    public void Release() {
        bGoToCaptureBeforeFirstAF = false;
        bReceivedFirstAF = false;
        if(mFocusIndicator != null){
            mFocusIndicator.release();
            mFocusIndicator = null;
        }

        mPreferences = null;
        mMatrix = null;
        mActivity = null;
        mFocusIndicatorRotateLayout = null;
        mListener=null;

        mFocusArea=null;
        mMeteringArea=null;
        mFocusAreaForFocusLockMargin=null;
        mFocusLockArea=null;
        mMeteringLockArea=null;
    }

    /**
     * While false, the focus sound is skipped and the skip is logged.
     */
    public void SetFocusLensSound(boolean sound)
    {
        CameraLog.d(TAG, "SetFocusLensSound sound:" + sound);
        bFocusLensSound = sound;
    }
    /**
     * Returns the raw bit-flag state, which can be a combined value such as 36.
     */
    public int GetFocusState()
    {
        return mState;
    }
    /**
     * Acts only on a touch area outside a lock. It clears the indicator, cancels autofocus,
     * reapplies parameters without a touch area and restarts face detection.
     */
    public void ResetFocusMode()
    {
        if(mFocusArea!=null && mFocusLockState == FOCUS_LOCK_NONE) {
            mHandler.sendEmptyMessage(CLEAR_FOCUS_INDICATOR);
            cancelAutoFocus();
            mListener.setFocusParameters();
            mListener.startFaceDetection();
        }

    }
    public boolean GetReceivedFirstAF() {
        // Without focus area support, the first AF is not awaited.
        if(mFocusAreaSupported == false)
            return true;
        else
            return bReceivedFirstAF;

    }

    /**
     * Hides with INVISIBLE, not GONE. While hidden, UpdateFocusUI returns early, so state changes
     * are not drawn until the indicator is shown again.
     */
    public void SetFocusIndicatorVisible(boolean visible) {
    	isFocusIndicatorVisible=visible;
        int visibility=(isFocusIndicatorVisible==true)?View.VISIBLE:View.INVISIBLE;
        if(mFocusIndicator!=null) {
        	mFocusIndicator.setVisibility(visibility);
        }
    }

    /**
     * Runs the delayed steps on the handler's thread. Each case reads the fields when the message
     * is delivered, not when it was sent.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET_TOUCH_FOCUS:
                	// Without hardware ISP, the reset is skipped for module index 3 or during a
                	// burst. During a snapshot it is also skipped for index 2, or retried after
                	// 2000 ms for index 6. With a hardware ISP it always runs.
                	if (!CameraFeatures.IsSupportedHardWareISP()) {
                        if (((com.almero.app.vegacamera.Camera) mActivity).GetCurrentModuleIndex() == 3 || (mAppData.isBurstState()==true)) {
                            break;
                        }
                	    if (mAppData.GetDeviceState()==AppData.SNAPSHOT_IN_PROGRESS)
                	    {
		                    if (((com.almero.app.vegacamera.Camera) mActivity).GetCurrentModuleIndex() == 2)
		                    {
		                        break;
		                    }
		                    if (((com.almero.app.vegacamera.Camera) mActivity).GetCurrentModuleIndex() == 6)
		                    {
		                        mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, 2000);
		                        break;
		                    }
                	    }
                	}

                    // The reset returns to IDLE with no touch area, reapplies parameters, restarts
                    // face detection and has the listener switch to continuous focus.
                    cancelAutoFocus();
                    
                    mListener.setFocusParameters();
                    mListener.startFaceDetection();
                    
                    mListener.setFocusModeToCaf();
                    break;

                case CLEAR_FOCUS_INDICATOR:
                	// Removing the other queued copies means one delivery clears the indicator
                	// once for all duplicates.
                	mHandler.removeMessages(CLEAR_FOCUS_INDICATOR);
                	if(mFocusIndicator != null) {
                		mFocusIndicator.clear();
                	}
                    break;
                case CLEAR_FOCUS_LOCK_INDICATOR:
                    mHandler.removeMessages(CLEAR_FOCUS_LOCK_INDICATOR);
                	if(mFocusIndicator != null) {
                		mFocusIndicator.clear();
                	}
                    break;
                // The deferred capture that onAutoFocus schedules in snap-on-finish.
                case GOTO_CAPTURE:
                    mHandler.removeMessages(GOTO_CAPTURE);
                    capture();
                    break;
            }
        }
    }
    
    /**
     * Requests autofocus ahead of a capture and sets mState to WAIT without drawing the start
     * look. onAutoFocus's WAIT branch then captures, and a doSnap during the wait adds
     * SNAP_ON_FINISH to give 36.
     */
    public void autoFocusBeforeCapture() {
        CameraLog.d(TAG, "autoFocusBeforeCapture");
        // Call AF here.
        mListener.stopFaceDetection();
        mListener.autoFocus();
        mState = STATE_WAIT;

        mHandler.removeMessages(RESET_TOUCH_FOCUS);
        mHandler.removeMessages(CLEAR_FOCUS_INDICATOR);
    }

}
