package com.almero.app.vegacamera;

import android.filterfw.GraphEnvironment;
import android.filterfw.core.GraphRunner;
import android.filterpacks.videosink.MediaRecorderStopException;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.almero.app.vegacamera.callback.CameraErrorCb;
import com.almero.app.vegacamera.controller.DualLayoutControl;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICamera;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.ui.RotateProgressDialog;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.video.DualRecord;
import java.io.IOException;

public class DualCamera 
		implements ICamera, IOperInterface, CameraErrorCb.CameraErrorCbListener, 
				   android.hardware.Camera.FaceDetectionListener, PreviewGestures.Listener, ICapture.CaptureCompleteListener, DualRecord.Listener {	
	
	private GraphEnvironment mGraphEnv;
	
	protected ActivityBase						mActivity 				= null;	
	protected AppData 							mAppData 				= null;	
	private   DualCameraManager.CameraProxy 	mCameraProxy 			= null;

	private 	DualPreviewManager				mDualPreview 			= null;
	private 	int 								mDualPreviewWidth 	= 1920;
	private 	int 								mDualPreviewHeight 	= 1080;
	private 	int 								mGraphId 				= -1; 

	private 	GraphRunner 					mRunner 					= null;
	private 	GraphRunner 					mOldRunner 				= null;

	private FrameLayout 							mFloatingLayout 					= null;
	private ImageView     						mFloatingFrame 					= null;
	private  ImageButton  							mResizeBtn11 						= null;
	private  ImageButton  							mResizeBtn12 						= null;
	private  ImageButton  							mResizeBtn21 						= null;
	private  ImageButton  							mResizeBtn22 						= null;
	private int   								mFloatingLayout_leftMargin 		= -1;
	private int   								mFloatingLayout_topMargin 		= -1;
	private int   								mFloatingLayout_width 				= -1;
	private int   								mFloatingLayout_height 			= -1;
	private int   								mOldFloatingWidth 				= -1;
	private boolean 							mFloatingLayout_setActive 		= false;

	private static float IMAGE_MINIMUM_WIDTH					= 50.0f;
	private static float IMAGE_MINIMUM_HEIGHT					= 50.0f;

	private RelativeLayout  						mDivideLayout 					= null;
	private int   								mDivideLayout_leftMargin 			= -1;

	private boolean 							mLock 							= false;

	protected PreviewFrameLayout 						mPreviewFrameLayout 			= null;

	private SurfaceTexture              mMainSurfaceTexture = null;
	private SurfaceTexture              mFrontSurfaceTexture = null;

	private DualRecord 					mDualRecord 					= null;

	private boolean mFrameMenuEnabled = false;
	private int mCameraDisplayOrientation = 0;

	private boolean mUpperOnOff = true;

	private RotateProgressDialog mEffectedDialog = null;

	private double mUpperRatio = 1.0f;

	private void _InitializeEffect(boolean forceReset) {
		if (forceReset) {
			CameraLog.v( "DualCamera", "_InitializeEffect Preview size " + mDualPreviewWidth + ", " + mDualPreviewHeight);
			CameraLog.v( "DualCamera", "_InitializeEffect GetEffectsState " + mAppData.GetEffectsState());

			// Disconnect cameras from effect input
			if (mAppData.GetEffectsState() == 3 ||
					mAppData.GetEffectsState() == 2
					) {
				// sendMessage only posts to mHandler, so these updates run after this method
				// returns, once the new graph is already in place.
				sendMessage(3, 2);
			}
			sendMessage(3, 0);

			 // A new graph is loaded on every forced reset. The previous runner is kept in
			 // mOldRunner so it can be stopped only after the cameras are detached, below.
			 mGraphId = mGraphEnv.loadGraph(mActivity, R.raw.dualcamera);
			 if (mRunner != null) {
			 mOldRunner = mRunner;
			 }
			 mRunner = mGraphEnv.getRunner(mGraphId, 1);
			 mRunner.setDoneCallback(mRunnerDoneCallback);
			 CameraLog.v( "DualCamera", "New runner: " + mRunner + ". Old runner: " + mOldRunner);

			// Connect mDualPreview to processing filter chain input
			mDualPreview.setOverlayBoxSource(mRunner.getGraph().getFilter("drawoverlaybox"));

			mDualPreview.updateUpperPreviewPosition(mFloatingLayout.getLeft(), mFloatingLayout.getTop(), mFloatingLayout.getRight(), mFloatingLayout.getBottom());
			mDualPreview.updateDividePosition(mDivideLayout.getLeft() + 42);
			mDualPreview.setUpperDraw(mUpperOnOff);

			// After a graph is setup, we can now connect the cameras to it
			if (mAppData.GetEffectsState() == 3 ||
					mAppData.GetEffectsState() == 2
					) {

				// Both cameras stop and detach from their textures before the old runner stops, so
				// neither camera is still feeding the old graph when it shuts down.
				mCameraProxy.stopFrontPreview();
				mCameraProxy.stopMainPreview();

				try {
					mCameraProxy.setFrontPreviewTexture(null);
					mCameraProxy.setMainPreviewTexture(null);
				} catch (IOException e) {
					throw new RuntimeException("Unable to connect camera to effect input", e);
				}

				mOldRunner.stop();
			}
		}
	}

	/**
	 * Any previous main texture is detached first, and a failed detach is only logged. If the
	 * preview fails to start, the camera is closed, the activity finishes and the error is
	 * rethrown.
	 */
	void startMainCameraPreview(SurfaceTexture SourceTexture) {
		if (mMainSurfaceTexture != null) {
			try {
				mCameraProxy.setMainPreviewTexture(null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mMainSurfaceTexture = null;
		}

		mMainSurfaceTexture = SourceTexture;
		CameraLog.v( "DualCamera", "Runner active, connecting effects preview");
		try {
			mCameraProxy.setMainPreviewTexture(mMainSurfaceTexture);
		} catch (IOException e) {
			throw new RuntimeException("Unable to connect camera to effect input", e);
		}
		_SetAutoFocusCallback();

		mCameraProxy.setMainOneShotPreviewCallback(mOneShotPreviewCallback);
		setDualCameraParameters(AppData.UPDATE_PARAM_FOCUS_MODE);
		try {
			mCameraProxy.startMainPreview();
		} catch (RuntimeException e) {
			_CloseCamera();
			mActivity.finish();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unlike the main camera, this sets no autofocus callback and no focus parameters, and a
	 * failed preview start is not caught here.
	 */
	void startFrontCameraPreview(SurfaceTexture SourceTexture) {
		if (mFrontSurfaceTexture != null) {
			try {
				mCameraProxy.setFrontPreviewTexture(null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mFrontSurfaceTexture = null;
		}

		mFrontSurfaceTexture = SourceTexture;
		CameraLog.v( "DualCamera", "secondTextureSourceCallback Runner active, connecting effects preview");
		try {
			mCameraProxy.setFrontPreviewTexture(mFrontSurfaceTexture);
		} catch (IOException e) {
			throw new RuntimeException("secondTextureSourceCallback Unable to connect camera to effect input", e);
		}

		mCameraProxy.setFrontOneShotPreviewCallback(mOneShotPreviewCallback);

		mCameraProxy.startFrontPreview();
	}

	/**
	 * This is synchronized so a release cannot interleave with another call on this object. Every
	 * path ends in state 5, which _SetPreviewSurfaceTexture then rejects.
	 */
	private synchronized void _ReleaseEffectsRecorder() {
		CameraLog.v( "DualCamera", "_ReleaseEffectsRecorder (" + this + ") mAppData.GetEffectsState() " + mAppData.GetEffectsState());

		switch (mAppData.GetEffectsState()) {
			case 2:
			case 3:
			case 4:
				_StopEffectsPreview();
				break;
			default:
				break;
		}

		mAppData.SetEffectsState(5);
	}

	private void sendMessage(final int effect, final int msg) {
		mHandler.post(new Runnable() {
			public void run() {
				onEffectsUpdate(effect, msg);
			}
		});
	}

	/**
	 * Only message 3 acts: it closes and reopens the camera. Messages 4, 5 and 7 are only logged.
	 */
	public void onEffectsUpdate(int effectId, final int effectMsg) {
		CameraLog.v("DualCamera", "onEffectsUpdate() : EFFECT_MSG = " + effectMsg);

		if (effectMsg == 4) {
			CameraLog.v("DualCamera", "onEffectsUpdate() : EFFECT_MSG_RECORDING_DONE");
		}

		if (effectMsg == 7) {
			CameraLog.v("DualCamera", "onEffectsUpdate() : EFFECT_MSG_RECORDING_START_DONE");
		}

		if (effectMsg == 3) {
			CameraLog.v("DualCamera", "onEffectsUpdate() : EFFECT_MSG_EFFECTS_STOPPED");
			_CloseCamera();
			_StartCameraMode();
		} else if (effectMsg == 5) {
			CameraLog.v("DualCamera", "onEffectsUpdate() : EFFECT_MSG_EFFECTS_RELEASE");
		}
	}

	/**
	 * A recorder stop failure is passed to mDualRecord as message 4. RuntimeExceptions are told
	 * apart by their toString prefix, but every branch restarts. Any other exception is only
	 * logged.
	 */
	public void onEffectsError(Exception exception) {
		if (exception == null) {
			CameraLog.e("DualCamera", "onEffectsError exception occured but exception contents null");
		} else {
			CameraLog.e("DualCamera", "onEffectsError exception= " + exception.toString() );
			if (exception instanceof MediaRecorderStopException) {
				CameraLog.e( "DualCamera", "MediaRecorderStopException ");
				if (mDualRecord != null) {						
					mDualRecord.onEffectsRecorderMsg(4);
				}
			} else if (exception instanceof RuntimeException) {
				if (exception.toString().startsWith("java.lang.RuntimeException: Error registering surface")) {
					CameraLog.e( "DualCamera", "Error registering surface and checkQualityAndStartPreview");
				} else if (exception.toString().startsWith("java.lang.RuntimeException: Error swapping EGL buffers")) {
					CameraLog.e( "DualCamera", "Error swapping EGL buffers and checkQualityAndStartPreview");
				} else if (exception.toString().startsWith("java.lang.RuntimeException: start failed")) {
					CameraLog.e( "DualCamera", "RuntimeException: start failed");
				} else {
					CameraLog.e( "DualCamera", "Runtime Exception" + exception.toString());
				}
				restartFromError();
			}
		}
	}

	/**
	 * An active recording is finished with false before the camera is closed and reopened.
	 */
	private void restartFromError() {
		if (mDualRecord != null) {
			// stop recording
			Util.ShowDisableCustomToast(mActivity, 140);
			mDualRecord._FinishVideoRecord(false);
		}

		_CloseCamera();
		_StartCameraMode();
	}


	private void _ShowEffectedDialog() {
		if (mEffectedDialog == null) {
			mEffectedDialog = new RotateProgressDialog(mActivity);
		}
		mEffectedDialog.setMessage(mActivity.getString(R.string.effected_save_processing));
		mEffectedDialog.showDialog();
	}

	private void _EffectedDialogSetOrientation(int degree) {
		if (mEffectedDialog != null) {
			mEffectedDialog.setOrientation(degree);
		}
	}

	/**
	 * The dialog is dropped after dismissal, so the next show creates a new one.
	 */
	private void _DissmissEffectedDialog() {
		if (mEffectedDialog != null) {
			mEffectedDialog.dismissDialog();
			mEffectedDialog = null;
		}
	}

	/* For Performance Test */
	protected void LayoutStartPerformTest() {};
	protected void LayoutStartDonePerformTest() {};	
	protected void LayoutInitStartPerformTest() {};
	protected void LayoutInitDonePerformTest() {};			
	protected void CameraOpenStartPerformTest() {};
	protected void CameraOpenDonePerformTest() {};	
	protected void StartPreviewStartPerformTest() {};	
	protected void StartPreviewDonePerformTest() {};	
	protected void AutoFocusDonePerformTest() {};	
   /* For Performance Test */
	void enable3ALocks(boolean enable) {
	};

	/**
	 * Errors are posted to mHandler so onEffectsError runs on the handler's thread.
	 */
	private void raiseError(final Exception exception) {
		mHandler.post(new Runnable() {
			public void run() {
				onEffectsError(exception);
			}
		});
	};

	/**
	 * This must not be called while recording (state 4) or after release (state 5); either one
	 * throws. In state 3 the graph is rebuilt, while state 1 only logs.
	 */
	private void _SetPreviewSurfaceTexture(SurfaceTexture surfaceTexture, int surfaceWidth, int surfaceHeight) {		
		CameraLog.v( "DualCamera", "_SetPreviewSurfaceTexture(" + this + ") mSurfaceWidth " + surfaceWidth + " mSurfaceHeight " + surfaceHeight);

		if (mAppData.GetEffectsState() == 4) {
			throw new RuntimeException("setPreviewSurfaceTexture cannot be called while recording!");
		}
		if (mAppData.GetEffectsState() == 5) {
			throw new RuntimeException("setPreviewSurfaceTexture called on an already released recorder!");
		}

		// At 90 or 270 degrees the axes swap. For example, a 1080x1920 surface gives a 1920x1080
		// preview.
		if (mCameraDisplayOrientation == 90 || mCameraDisplayOrientation == 270) {
			mDualPreviewWidth = surfaceHeight;
			mDualPreviewHeight = surfaceWidth;
		} else {
			mDualPreviewWidth = surfaceWidth;
			mDualPreviewHeight = surfaceHeight;
		}

		if (mAppData.GetEffectsState() == 1) {
			CameraLog.d( "DualCamera", "setPreviewSurfaceTexture startEffectsPreview");
		} else if (mAppData.GetEffectsState() == 3) {
			_InitializeEffect(true);
		}
	}

	public void resizeFloatingLayout(float deltaX, float deltaY)
	{
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFloatingLayout.getLayoutParams();
		double x = params.width;
		double y = params.height;
		// The ratio is reset to 1.0 on every call, so the floating box always stays square. Only
		// deltaX drives the resize; deltaY is only logged.
		mUpperRatio = 1.0f;

		double aspectratio = mUpperRatio;
		boolean change = false;
		CameraLog.i( "DualCamera", "params.X : "+ x + " params.Y : " +y + " deltaW : " + deltaX + " deltaH : " + deltaY);
		CameraLog.i( "DualCamera", "mAspectRatio : "+ aspectratio + "  x / y  : "+x/y);

		if (mFloatingLayout_setActive == false) {
			CameraLog.w( "DualCamera", "[DualCamera] [DUAL] resizeFloatingLayout() : return" );
			return;
		}

		// x : y = aspect ratio : 1.0f	
		float max_x = mActivity.getResources().getConfiguration().screenWidthDp * 
				mActivity.getResources().getDisplayMetrics().density * 0.5f;
		float max_y = (float) (max_x/ aspectratio);		

		float min_x = mActivity.getResources().getConfiguration().screenWidthDp * 
				mActivity.getResources().getDisplayMetrics().density * 0.2f;    	 

		float min_y = (float) (min_x / aspectratio);


		x = (int)((float) x + deltaX);				
		// Do not change this sequence: y is derived from the already truncated x, so width and
		// height keep the same ratio.
		y = (int)(x / aspectratio); /* Do not change this sequence */
		boolean locked = false;

		final int ScreenW = mActivity.getResources().getDisplayMetrics().widthPixels;
		final int ScreenH = mActivity.getResources().getDisplayMetrics().heightPixels;

		// This compares the height in dp against a 50 dp floor. The later max and min clamps run
		// after it, so the last matching clamp decides the size.
		locked = (int) (y / mActivity.getResources().getDisplayMetrics().density)< IMAGE_MINIMUM_WIDTH;
		if (locked ) {
			y = (int) ( IMAGE_MINIMUM_HEIGHT * mActivity.getResources().getDisplayMetrics().density);
			x = (int)(y * aspectratio);
		}

		locked = x >= max_x;
		if ( locked ) {
			x = (int) max_x;
			y = (int)(x / aspectratio);
		}

		locked = y >=max_y;
		if ( locked ) {
			y = (int) max_y;
			x = (int)(y * aspectratio);
		}

		locked = x <= min_x;
		if ( locked) {
			x = (int) min_x;
			y = (int)(x / aspectratio);
		}

		locked = y <= min_y;
		if ( locked) {
			y = (int) min_y;
			x = (int)(y * aspectratio);
		}	
		boolean is_small = false;
		boolean is_far_Left = mFloatingLayout.getLeft() < 0? true : false;
		boolean is_far_right = mFloatingLayout.getRight() > ScreenW? true : false;			
		boolean is_far_Top = mFloatingLayout.getTop() < 0? true : false;
		boolean is_far_Bottom = mFloatingLayout.getBottom() > ScreenH? true : false;

		// The box counts as small when it hangs past a screen edge and only a narrow strip of it,
		// about a third of the new size, stays on screen.
		is_small = is_far_Left&& (mFloatingLayout.getRight() < ((x / 3.0)+50))? true : false;
		if (is_small == false) {
			is_small = is_far_Top && (mFloatingLayout.getBottom() < (y / 3.0)) ? true : false;
		}

		if (is_small == false) {
			is_small = is_far_right&& (mFloatingLayout.getLeft() > ( ScreenW -(x / 3.0) +50)) ? true : false;
		}

		if (is_small == false) {
			is_small = is_far_Bottom && (mFloatingLayout.getTop() > (ScreenH -(y / 3.0))) ? true : false;
		}

		// In that case shrinking is refused but growing is still allowed. mOldFloatingWidth starts
		// at -1, so the first resize always applies.
		if (is_small == true && x < mOldFloatingWidth) {
			change = false;
		} else {				
			change = true;	
		}

		if (change)  {
			params.width =(int)x;
			params.height = (int)y;

			mFloatingLayout.setLayoutParams(params);

			mOldFloatingWidth =  (int)x;				
			mFloatingLayout_width = params.width;
			mFloatingLayout_height = params.height;
		}

		{
			// The frame background is set whether or not the size changed.
			mFloatingFrame.setBackgroundResource(R.drawable.edit_line_touch);
		}
	}
	/**
	 * mLock blocks repeated switches. The main position toggles between 0 and 1, and message 112
	 * is posted 300 ms later.
	 */
	protected void switchCamera() {		
		int newCameraId = 0;

		CameraLog.i( "DualCamera", "switchCamera()");

		if (mLock == false) {
			mLock = true;

			newCameraId = mDualPreview.getMainPosition() == 0 ? 1 : 0;

			mDualPreview.setMainPosition(newCameraId);
			if (mDualPreview != null) {
				mCameraProxy.setMainPosition(mDualPreview.getMainPosition());
				_UpdateCAFIconMode();
				setDualCameraParameters(AppData.UPDATE_PARAM_ZOOM);
			}
			
			mHandler.sendEmptyMessageDelayed(112, 300);
		}				
	}

	/**
	 * The new margins are the starting margins minus the drag delta. The box is made invisible
	 * while it moves, and the margins are cached for later use.
	 */
	public void moveFloatingLayout(int leftmargin, int topmargin, float deltaX, float deltaY)
	{
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mFloatingLayout.getLayoutParams();

		int x = leftmargin;
		int y = topmargin;

		params.leftMargin = x - (int)deltaX;
		params.topMargin = y - (int)deltaY;

		mFloatingLayout.setLayoutParams(params);
		mFloatingLayout.setVisibility(View.INVISIBLE);

		mFloatingLayout_leftMargin = params.leftMargin;
		mFloatingLayout_topMargin = params.topMargin;
	}

	/**
	 * A move that would leave the [min, max] range is dropped, not clamped. For example, a margin
	 * of 500 with a delta of 30 gives 470, which is ignored when min is 480.
	 */
	public void moveDivideLayout(int mode, float deltaX, int min, int max)
	{
		int x = mode;
		int x_min = min;
		int x_max = max;
		int tmpMargin = x - (int)deltaX;

		if (tmpMargin < x_min || tmpMargin > x_max) {
			return;
		}

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mDivideLayout.getLayoutParams();

		params.leftMargin = tmpMargin;

		CameraLog.v( "DualCamera", "[DualCamera] [DUAL] moveDivideLayout : leftMargin : " + params.leftMargin);
		mDivideLayout.setLayoutParams(params);

		mDivideLayout_leftMargin = params.leftMargin;
	}

	/**
	 * This returns true for touches in the 200 px menu strip on the left, the 250 px shutter strip
	 * on the right, or outside the preview frame. For example, a width of 1920 puts the shutter
	 * edge at 1670.
	 */
	public boolean notUsedDualPreviewArea(int posX, int posY)
	{
		boolean invalid = true;
		int menuBase = 200;
		int shutterBase = mPreviewFrameLayout.getWidth() - 250;

		int PreviewFrame_left = mPreviewFrameLayout.getLeft();
		int PreviewFrame_right = mPreviewFrameLayout.getRight();
		int PreviewFrame_top = mPreviewFrameLayout.getTop();
		int PreviewFrame_bottom = mPreviewFrameLayout.getBottom();
		CameraLog.i( "DualCamera", "notUsedSpotFocusArea "+ posX + " , " + posY); 

		if ( posX < menuBase || posX > shutterBase) {
			CameraLog.w( "DualCamera", "[DualCamera] [DUAL] First If True");
			return invalid;
		}

		if ( posX < PreviewFrame_left|| posX > PreviewFrame_right ) {
			CameraLog.w( "DualCamera", "[DualCamera] [DUAL] Second If True");
			return invalid;	
		}

		if ( posY < PreviewFrame_top || posY > PreviewFrame_bottom ) {
			CameraLog.w( "DualCamera", "[DualCamera] [DUAL] Third If True");
			return invalid;
		}

		invalid = false;

		return invalid;
	}

	// when adjust window size, resize upper window origin preview ratio
	public void initFloatingLayout(int width, int height)
	{	
		 // The current width is kept and the height follows the given ratio. For example, a width
		 // of 480 with 1920x1080 gives a height of 270.
		 FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFloatingLayout.getLayoutParams();

		 params.height = (int)(params.width*((float)height / (float)width));
		 CameraLog.i( "DualCamera", "initFloatingLayout("+ width + ", " + height + ") ");
		 CameraLog.i( "DualCamera", "params.width = "+ params.width + ", params.height = " + params.height + ") ");
		 mFloatingLayout.setLayoutParams(params);
	}

	@Override
	public void onCaptureComplete(boolean gotoquickview ) {
	}
	
	public DualCameraManager.CameraProxy getCameraDevice() {
        return mCameraProxy;
    }

	
	/**
	 * Alpha 0 only hides the box. Swiping stays off while the box is active or the frame menu is
	 * enabled.
	 */
	private void SetFloatingViewActive(boolean active) {	
		CameraLog.v("DualCamera", "[DualCamera] [DUAL] SetFloatingViewActive() active : "
				+ active);
		if (active) {
			mFloatingLayout.setAlpha(1.0f);
			mFloatingLayout_setActive = true;
			_SetSwipingEnabled(false);
		} else {
			mFloatingLayout.setAlpha(0.0f);
			mFloatingLayout_setActive = false;

			if (mFrameMenuEnabled) {
				_SetSwipingEnabled(false);
			} else {
				_SetSwipingEnabled(true);
			}
		}

		if (!Util.checkNull(GetLayoutControlObject())) {
			((DualLayoutControl) GetLayoutControlObject())
					.SetDualCameraFloatingViewActive(mFloatingLayout_setActive);
		}
	}
	private void releaseDualLayoutListeners() {

		CameraLog.i( "DualCamera", "releaseDualLayoutListeners()");	

		// Resize
		mResizeBtn11.setOnTouchListener(null);
		mResizeBtn12.setOnTouchListener(null);
		mResizeBtn21.setOnTouchListener(null);
		mResizeBtn22.setOnTouchListener(null);

		// Move
		mFloatingLayout.setOnTouchListener(null);			
		// Removal only works with the same listener instances that were added, so these fields
		// must not be replaced while the listeners are attached.
		mFloatingLayout.removeOnLayoutChangeListener(mLayoutChangeListener);	
		mDivideLayout.setOnTouchListener(null);	
		mDivideLayout.removeOnLayoutChangeListener(mDivideLayoutChangeListener);	

	}

	private final OneShotPreviewCallback mOneShotPreviewCallback = new OneShotPreviewCallback();

	protected final Handler mHandler;
	private GraphRunner.OnRunnerDoneListener mRunnerDoneCallback;

	public View.OnLayoutChangeListener mLayoutChangeListener;
	public View.OnLayoutChangeListener mDivideLayoutChangeListener;
}
