/*
 * Runs the camera's focus state machine for a layout controller and passes the work on to a
 * FocusManager. It keeps one mode value in mFocusMode (continuous, touch, exposure lock, tracking,
 * face, plus in-progress variants) and owns the indicator views. Callers pass a MODE_ constant to
 * FocusStart or FocusStop. Each case reads its inputs (tap point, long-press flag, rectangle,
 * faces) from the layout's AppData and moves the mode. FocusManager calls back through the inner
 * listener, which writes focus and metering areas into AppData before reaching the outer
 * FocusListener. SetFocusListener must come before face detection, focus release or lock cancel,
 * and nothing may be called after Release.
 */
package com.almero.app.vegacamera.controller;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.CameraHolder;
import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.ui.FaceView;
import com.almero.app.vegacamera.ui.FocusIndicatorView;
import com.almero.app.vegacamera.ui.FocusLockIndicatorView;
import com.almero.app.vegacamera.ui.OjtView;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.data.AppData;

public class FocusContainer {
	private static final String TAG = "FocusContainer";

	/**
	 * The constants double as the state kept in mFocusMode; the _ING values mark an operation in
	 * progress, and GetCurrentFocusMode folds them into coarser codes.
	 */
	public static final int MODE_CAF		= 0x00;
	public static final int MODE_CAF_ING	= 0x01;
	public static final int MODE_AF			= 0x02;
	public static final int MODE_AF_ING		= 0x03;
	public static final int MODE_OJT		= 0x04;
	public static final int MODE_FACE_FOCUS = 0x05;
	public static final int MODE_EXPOSURE 		= 0x06;
	public static final int MODE_EXPOSURE_ING 	= 0x07;

	private LayoutControl mLayout = null;
	private FocusManager mFocusManager = null;
	private FocusListener mListener = null;
	private MyFocusListener mMyFocusListener = null;

	private FocusIndicatorView  mFocusIndicatorView 	= null;
	private FocusLockIndicatorView  mFocusLockIndicatorView 	= null;
	private FaceView            mFaceView             = null;
	private OjtView				mOjtView              = null;
	private RotateLayout		_FocusLayout      	  = null;

	private int mOrientation;
	private int mDisplayOrientation;
	/**
	 * Starts at MODE_CAF (0) and always holds one of the MODE_ constants.
	 */
	private int	mFocusMode = 0;
	/**
	 * When set, a finished touch focus plays no lens sound even if the layout enables it; see
	 * _FocusStop(boolean).
	 */
	private boolean bNeedToSkipFocusSound;
	private Handler mHandler = null;
	/**
	 * Read once in the constructor from the parameters of that moment; it gates the pre-capture AF
	 * in DoSnap and the camera-side cancel in onFocusReleased.
	 */
	private boolean bFocusAreaSupported;

	public interface FocusListener  {
		boolean Capture();
		void AutoFocus();
		void CancelAutoFocus();
		void SetFocusParameters();
		void SetExposureParameters();
		void CancelFocusLock();

		void FaceDetectStart();
		void FaceDetectStop();

		void SetColorExtractionParameters();
	}

	/**
	 * Bridges FocusManager callbacks to this container and to the outer listener; when no listener
	 * is set, the outer calls are skipped.
	 */
	private class MyFocusListener implements FocusManager.Listener  {
		@Override
		public boolean capture() {
			// Returns true only when a listener existed to take the picture; the listener's own
			// Capture result is not used.
			boolean result = false;
			if( !Util.checkNull(mListener) ) {
				mListener.Capture();
				result = true;
			}

			return result;
		}

		@Override
		public void startFaceDetection() {
			StartFaceDetection();
		}

		@Override
		public void stopFaceDetection() {
			StopFaceDetection();
		}

		@Override
		public void cancelAutoFocus() {
			// Puts the normal indicator resource back, undoing the lock look set by a long press.
			mFocusIndicatorView.switchResource(false);

			if( !Util.checkNull(mListener) ) {
				mListener.CancelAutoFocus();
			}
		}

		@Override
		public void autoFocus() {
			if( !Util.checkNull(mListener) ) {
				mListener.AutoFocus();
			}
		}

		@Override
		public void setFocusParameters() {
			// Areas are copied into AppData first so the outer listener works with current values.
			SetFocusArea();
			SetMeteringArea();
			if( !Util.checkNull(mListener) ) {
				mListener.SetFocusParameters();
			}
		}
		@Override
		public void setExposureParameters() {
			SetMeteringArea();
			if( !Util.checkNull(mListener) ) {
				mListener.SetExposureParameters();
			}
		}

		@Override
		public void setColorExtractionParameters() {
			if( !Util.checkNull(mListener) ) {
				mListener.SetColorExtractionParameters();
			}
		}

		@Override
		public void cancelFocusLock() {
			// Leaves the lock only when a listener exists, since SetFocusLock(false) calls it.
			if( !Util.checkNull(mListener) ) {
				SetFocusLock(false);
			}
		}

		@Override
		public void setFocusModeToCaf() {
			mFocusMode = MODE_CAF;
		}
	};

	public FocusContainer(LayoutControl layout) {
		mLayout = layout;
		mFocusManager = new FocusManager(mLayout.mActivity, mLayout.mAppData, mLayout.mActivity.getString(R.string.pref_focus_mode_default));

		mFocusIndicatorView = (FocusIndicatorView) mLayout.mActivity.findViewById(R.id.focus_indicator);
		mFocusIndicatorView.init(mLayout.mActivity);

		mFocusLockIndicatorView = (FocusLockIndicatorView) mLayout.mActivity.findViewById(R.id.focus_lock_indicator);
		mFocusLockIndicatorView.init(mLayout.mActivity);

		mOjtView = (OjtView)mLayout.mActivity.findViewById(R.id.ojt_view);
		mOjtView.init(mLayout.mActivity);

		mMyFocusListener = new MyFocusListener();

		if (_FocusLayout == null) {
			_FocusLayout = (RotateLayout)mLayout.mActivity.findViewById(R.id.focus_indicator_rotate_layout);
		}

		// The mirror flag given to the manager is true only for a front-facing camera; SetMirror
		// and StartFaceDetection use the same test.
		int cameraid = CameraSettings.GetCameraId();
		Camera.CameraInfo[] mCameraInfo = CameraHolder.instance().getCameraInfo();
		final boolean mirror = (mCameraInfo[cameraid].facing == Camera.CameraInfo.CAMERA_FACING_FRONT);

		mFocusManager.initialize(_FocusLayout, mMyFocusListener, mirror);
		mFocusManager.SetFocusLensSound(mLayout.IsFocusLensSound());
		bFocusAreaSupported = Util.IsFocusAreaSupported(mLayout.mAppData.GetParam());
		if( Util.checkNull(mHandler) )
			mHandler = new Handler();
	}

	public void SetFocusListener(FocusListener listener) {
		mListener = listener;
	}

	public void InitializeFocusParm(Camera.Parameters mParameters) {
		CameraLog.d(TAG, "[FocusContainer] InitializeFocusParm()");

		mFocusManager.initializeParameters(mParameters);
		mFocusManager.setFocusIndicator(mFocusIndicatorView);
	}

	public void SetFocusPreview(View v, int mDisplayOrientation) {
		CameraLog.d(TAG, "[FocusContainer] SetFocusPreview()");
		// The view must already be laid out, or the manager gets a zero preview size.
		mFocusManager.setPreviewSize(v.getWidth(), v.getHeight());
		this.mDisplayOrientation = mDisplayOrientation;
	}

	public void SetMirror() {
		int cameraid = CameraSettings.GetCameraId();
		Camera.CameraInfo[] mCameraInfo = CameraHolder.instance().getCameraInfo();
		final boolean mirror = (mCameraInfo[cameraid].facing == Camera.CameraInfo.CAMERA_FACING_FRONT);

		mFocusManager.setMirror(mirror);
	}

	public void SetDisplayOrientation(int mDisplayOrientation) {
	}

	public void SetOrientation(int mOrientation) {
		// Repeating the same orientation does nothing; the face view and indicator layout rotate
		// only on a change.
		if (this.mOrientation != mOrientation) {
			CameraLog.d(TAG, "[FocusContainer] setOrientation(" + mOrientation + ")");
			this.mOrientation = mOrientation;
			if (mFaceView != null) {
				mFaceView.setOrientation(mOrientation);
			}
			if (_FocusLayout != null) {
				_FocusLayout.setOrientation(mOrientation);
			}
		}
	}

	/**
	 * The argument selects which AppData inputs are read: MODE_AF reads the long-press flag and
	 * tap point, MODE_AF_ING the tracking type and rectangle, MODE_OJT the faces.
	 */
	public void FocusStart(int type) {
		switch(type) {
		case MODE_CAF:
			_FocusStart();
			break;
		case MODE_CAF_ING:
			_FocusStart(mLayout.mAppData.getFocusDataX(), mLayout.mAppData.getFocusDataY());
			break;
		case MODE_AF:
			_FocusStart(mLayout.mAppData.GetFocusData().getFocusDataIsLongPressed(), mLayout.mAppData.getFocusDataX(), mLayout.mAppData.getFocusDataY());
			break;
		case MODE_AF_ING:
			_FocusStart(mLayout.mAppData.getFocusDataType(), mLayout.mAppData.getFocusDataRect());
			break;
		case MODE_OJT:
			_FocusStart(mLayout.mAppData.getFocusDataFace());
			break;

		case MODE_FACE_FOCUS:

			// show Center focus.
			if(mFocusMode != MODE_CAF_ING && mFocusMode != MODE_EXPOSURE) {
				mFocusMode = MODE_AF_ING;

				mFocusManager.setFocusIndicator(mFocusIndicatorView);
				mFocusManager.onCenterFocus(true);
			}
			break;
		}
	}

	public void FocusStop(int type) {
		switch(type) {
		case MODE_CAF:
			// Ends continuous focus only if one is running.
			if (GetCurrentFocusState() == MODE_CAF_ING)
				_FocusStop();
			break;
		case MODE_CAF_ING:
			// From idle CAF the plain stop is used; from any state other than CAF_ING the stored
			// result finishes a touch focus; during CAF_ING nothing happens.
			if (GetCurrentFocusState() == MODE_CAF) {
				_FocusStop();
			} else if (GetCurrentFocusState() != MODE_CAF_ING) {
				_FocusStop(mLayout.mAppData.getFocusResult());
			}
			break;
		case MODE_AF:
			_StopFocusLock();
			break;
		case MODE_AF_ING:
			// The tracking stop is deferred 200 ms, and the runnable reads AppData when it runs,
			// not when posted.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					_FocusStop(mLayout.mAppData.getFocusDataType(), mLayout.mAppData.getFocusDataRect());
				}
			}, 200);
			break;
		}
	}

	public int GetCurrentFocusState() {
		return mFocusMode;
	}

	public int GetCurrentFocusMode() {
		// E.g. MODE_EXPOSURE_ING (7) gives 2 and MODE_OJT (4) gives 3; a value outside the
		// constants gives 0.
		int result = 0;
		switch(mFocusMode) {
		case MODE_CAF:
		case MODE_CAF_ING:
			result = 0;
			break;
		case MODE_AF_ING:
		case MODE_AF:
			result = 1;
			break;
		case MODE_OJT:
			result = 3;
			break;
		case MODE_FACE_FOCUS:
			result = 4;
			break;
		case MODE_EXPOSURE:
		case MODE_EXPOSURE_ING:
			result = 2;
			break;
		}
		return result;
	}

	public void DoSnap() {
		// A pre-capture AF pass runs only in continuous mode with focus areas, LED-assisted AF and
		// at least one AF result already received.
		if ((mFocusMode == MODE_CAF || mFocusMode == MODE_CAF_ING) && bFocusAreaSupported) {
			if( Util.IsLedAssistedAfSupported(mLayout.mAppData.GetParam()) && mFocusManager.GetReceivedFirstAF() ) {
				mFocusManager.autoFocusBeforeCapture();
			}
		}

		mFocusManager.doSnap();
	}

	private void _FocusStart() {
		CameraLog.d(TAG, "[FocusContainer] _FocusStart()");
		// A new centre focus is refused under exposure lock or while one runs; during recording it
		// is refused too, with only a log line.
		if ((mFocusMode != MODE_EXPOSURE && mFocusMode != MODE_CAF_ING) ) {
			// device state 6: recording in progress
			if( mLayout.mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS ) {
				CameraLog.d(TAG, "[FocusContainer] _FocusStart return when RECORDING_IN_PROGRESS and FOCUSING");
			} else {
				mFocusMode = MODE_CAF_ING;
				mFocusManager.setFocusIndicator(mFocusIndicatorView);
				mFocusManager.onCenterFocus(false);
			}
		}
	}

	private void _FocusStart(int x, int y) {
		CameraLog.d(TAG, "[FocusContainer] _FocusStart(int x, int y) " + x + " " + y);

		// A tap during continuous focus always starts spot focus; while a spot focus runs during
		// recording it is ignored, and under exposure lock the tap cancels the lock instead of
		// focusing.
		if (mFocusMode != MODE_CAF_ING) {
			if(mFocusMode == MODE_AF_ING) {
				if( mLayout.mAppData.GetDeviceState() == AppData.RECORDING_IN_PROGRESS ) {
					CameraLog.d(TAG, "[FocusContainer] _FocusStart return when RECORDING_IN_PROGRESS and FOCUSING");
					return;
				}
			}else if(mFocusMode == MODE_EXPOSURE ){
				_StopFocusLock();
				return;
			}
		}

		mFocusMode = MODE_AF_ING;
		mFocusManager.setFocusIndicator(mFocusIndicatorView);
		mFocusManager.onSpotFocus(x, y);
	}

	private void _FocusStart(boolean isLongPressed, int x, int y) {
		CameraLog.d(TAG, "[FocusContainer] _FocusStart(boolean longpress, int x, int y) " + x + " " + y);
		// A press during an active lock is ignored; otherwise the state moves to MODE_EXPOSURE
		// first, so a short tap ends there and only asks the manager to re-lock.
		if( mFocusMode == MODE_EXPOSURE_ING ) {
			CameraLog.d(TAG, "[FocusContainer] _FocusStart(boolean longpress, int x, int y) return EXPOSURE_ING");
			return;
		} else {
			mFocusMode = MODE_EXPOSURE;
		}

		if (isLongPressed) {
			// long_pressed
			mFocusMode = MODE_EXPOSURE_ING;
			// The lock indicator becomes the manager's target until cancelAutoFocus switches the
			// resource back.
			mFocusIndicatorView.switchResource(true);
			mFocusManager.calculateFocusLockTapArea(x, y);
			mFocusManager.setFocusIndicator(mFocusLockIndicatorView);
			mFocusManager.doFocusLock(x, y);
		} else {
			// onTouch
			DoReFocusLock();
		}
	}

	private void _FocusStart(int type, Rect r) {
		CameraLog.d(TAG, "[FocusContainer] _FocusStart(int type, Rect r)");
		// The tracking view is set up once per entry into MODE_OJT and is looked up again if
		// _FocusStop(int, Rect) dropped it; later calls only update the rectangle.
		if (mFocusMode != MODE_OJT) {
			mFocusMode = MODE_OJT;

			if( Util.checkNull(mOjtView) ) {
				mOjtView = (OjtView)mLayout.mActivity.findViewById(R.id.ojt_view);
			}

			mOjtView.clear();
			mOjtView.setDisplayOrientation(mDisplayOrientation);
			mOjtView.setVisibility(View.VISIBLE);
		}

		mOjtView.setOperRect(type, r);
	}

	private void _FocusStart(Camera.Face[] f) {
		CameraLog.d(TAG, "[FocusContainer] _FocusStart(Face[] f)");
		// AF for Face Focus
		mFocusMode = MODE_FACE_FOCUS;
		// mFaceView is assigned only in StartFaceDetection, which must have run first.
		mFaceView.setFaces(f);
		mFocusManager.setFocusIndicator(mFaceView);
	}

	private void _FocusStop() {
		CameraLog.d(TAG, "[FocusContainer] _FocusStop()");
		// Under exposure lock the stop is skipped; otherwise lens sound is turned off before
		// reporting, so continuous-focus completions are silent.
		if ( mFocusMode != MODE_EXPOSURE ) {
			mFocusManager.SetFocusLensSound(false);
			mFocusManager.onAutoFocus(mLayout.mAppData.getFocusResult());
			mFocusMode = MODE_CAF;
		}
	}

	private void _FocusStop(final boolean focused) {
		CameraLog.d(TAG, "[FocusContainer] _FocusStop(boolean focused) " + focused);

		// An exposure lock, whether in progress or held, stays MODE_EXPOSURE; any other state
		// becomes MODE_AF.
		if (mFocusMode != MODE_EXPOSURE && mFocusMode != MODE_EXPOSURE_ING ) {
			mFocusMode = MODE_AF;
		} else {
			mFocusMode = MODE_EXPOSURE;
		}

		// Sound plays only when the layout enables it, skipping is off and focus succeeded; e.g.
		// enabled, not skipped, focused false gives no sound.
		if(mLayout.IsFocusLensSound()) {
			if(getNeedToSkipFocusSound()) {
				mFocusManager.SetFocusLensSound(false);
			} else {
				mFocusManager.SetFocusLensSound(focused);
			}
		} else {
			mFocusManager.SetFocusLensSound(mLayout.IsFocusLensSound());
		}

		// The device returns to preview unless the manager will snap on finish, the layout is a
		// recording one, or a timer shot runs, so those flows keep their own state.
		if (mFocusManager.GetFocusState() != FocusManager.STATE_FOCUSING_SNAP_ON_FINISH
				&& !(mLayout instanceof RecordLayoutControl)
				&& mLayout.mAppData.GetDeviceState() != AppData.TIMER_SHOT_IN_PROGRESS) {
			mLayout.mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
		}

		mFocusManager.onAutoFocus(focused);
	}

	private void _FocusStop(int type, Rect r) {
		CameraLog.d(TAG, "[FocusContainer] _FocusStop(int type, Rect r)");
		// Dropping the reference makes the next tracking start look the view up again.
		if( !Util.checkNull(mOjtView) ) {
			mOjtView.clear();
			mOjtView = null;
		}
		mFocusMode = MODE_CAF;
	}

	private void _StopFocusLock() {
		// The cancel is posted to the UI thread, so callers may return before the lock is gone.
		mLayout.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFocusManager.cancelFocusLock();
			}
		});
	}

	public void StartFaceDetection() {
		// Starts only on camera id 0 with parameters reporting at least one detectable face, and
		// only once until StopFaceDetection clears mFaceView.
		if( CameraFeatures.IsSupportedUsedFaceDetection() ) {
			int cameraid = CameraSettings.GetCameraId();
			if( cameraid == 0 ) {
				Camera.Parameters _param = mLayout.mAppData.GetParam();
				if(_param == null) {
					CameraLog.e(TAG, "[FocusContainer] StartFaceDetection() mAppData.GetParam() is " + _param);
					return;
				}
				if ( mLayout.mAppData.GetParam().getMaxNumDetectedFaces() > 0 ) {
					if( mFaceView == null ) {
						mFaceView = (FaceView)mLayout.mActivity.findViewById(R.id.face_view);
						mFaceView.clear();
						mFaceView.setVisibility(View.VISIBLE);
						mFaceView.setDisplayOrientation(mDisplayOrientation);
						mFaceView.setOrientation(mOrientation);

						Camera.CameraInfo[] mCameraInfo = CameraHolder.instance().getCameraInfo();
						final boolean mirror = (mCameraInfo[cameraid].facing == Camera.CameraInfo.CAMERA_FACING_FRONT);

						mFaceView.setMirror(mirror);
						mFaceView.resume();
						mListener.FaceDetectStart();
					}
				}
			}
		}
	}

	public void StopFaceDetection() {
		if( CameraFeatures.IsSupportedUsedFaceDetection() ){
			if ( mLayout.mAppData.GetParam().getMaxNumDetectedFaces() > 0 ) {
				if( mListener != null )
					mListener.FaceDetectStop();
				// Clearing mFaceView lets a later StartFaceDetection set the view up again.
				if( mFaceView != null) {
					mFaceView.clear();
					mFaceView = null;
				}
			}
		}
	}

	public void FocusIndicatorResize(int width, int height) {
		if (mFocusIndicatorView != null) {
			// Re-centres the indicator at the new size inside its frame.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			params.gravity = Gravity.CENTER;
			mFocusIndicatorView.setLayoutParams(params);
		}
	}

	public void SetFocusIndicatorVisible(boolean visible) {
		mFocusManager.SetFocusIndicatorVisible(visible);
	}

	public void setNeedToSkipFocusSound(boolean _bNeedToSkipFocusSound) {
		bNeedToSkipFocusSound = _bNeedToSkipFocusSound;
	}

	public boolean getNeedToSkipFocusSound() {
		return bNeedToSkipFocusSound;
	}

	private void DoReFocusLock() {
		mFocusManager.doReFocusLock(false);
	}

	public void onFocusReleased() {
		mFocusManager.onFocusReleased();
		mFocusManager.ResetTouchFocus();
		mFocusManager.UpdateFocusUI();
		mFocusManager.ResetSpotExposure();

		// Without parameters or focus-area support, only the manager's UI state is reset.
		if( Util.checkNull(mLayout.mAppData.GetParam()) || !bFocusAreaSupported )
			return;

		// The camera-side cancel and parameter reapply happen only while focusing or in auto focus
		// mode and not while the activity finishes; the state then returns to MODE_CAF.
		if( !mLayout.mActivity.isFinishing() &&
			( mLayout.mAppData.GetDeviceState() == AppData.FOCUSING || mLayout.mAppData.GetParam().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) )	) {
			mListener.CancelAutoFocus();
			mListener.SetFocusParameters();
			mFocusMode = MODE_CAF;
		}
	}

	public void Release() {
		CameraLog.d(TAG, "[FocusContainer] Release()");

		// Queued manager messages are removed before the manager is released; everything is then
		// nulled, so the container cannot be used again.
		mFocusManager.onFocusReleased();
		mFocusManager.removeMessages();
		mFocusManager.Release();

		if (mFocusIndicatorView != null) {
			mFocusIndicatorView.release();
			mFocusIndicatorView = null;
		}
		if (mFocusLockIndicatorView != null) {
			mFocusLockIndicatorView.release();
			mFocusLockIndicatorView = null;
		}
		if (mOjtView != null) {
			mOjtView.release();
			mOjtView = null;
		}
		if (mFaceView != null) {
			mFaceView.release();
			mFaceView = null;
		}

		_FocusLayout = null;
		mListener = null;
		mMyFocusListener = null;
		mFocusManager = null;
		mHandler = null;
	}

	//AppData functions
	private void SetFocusArea() {
		CameraLog.d(TAG, "[FocusContainer] SetFocusArea()");
		mLayout.mAppData.setFocusArea(mFocusManager.getFocusArea());
	}

	private void SetMeteringArea() {
		CameraLog.d(TAG, "[FocusContainer] SetMeteringArea()");
		mLayout.mAppData.GetFocusData().setMeteringArea(mFocusManager.getMeteringArea());
	}

	public String getFocusMode() {
		CameraLog.d(TAG, "[FocusContainer] getFocusMode() " + mFocusManager.getFocusMode());
		return mFocusManager.getFocusMode();
	}
	// end- AppData

	public void ClearFocusUI() {
		mFocusManager.clearFocusUI();
	}

	private void SetFocusLock(boolean focused) {
		// True marks the exposure lock as held; false tells the listener to cancel it and returns
		// to continuous mode.
		if (focused) {
			mFocusMode = MODE_EXPOSURE;
		} else {
			mListener.CancelFocusLock();
			mFocusMode = MODE_CAF;
		}
	}

	public void ResetFocusMode() {
		if( !Util.checkNull(mFocusManager) )
			mFocusManager.ResetFocusMode();
	}

	public boolean GetFirstFocusReceived(){
		// Reports true once the manager has been released.
		boolean result = true;
		if( !Util.checkNull(mFocusManager) )
			result =  mFocusManager.GetReceivedFirstAF();

		return result;
	}
}
