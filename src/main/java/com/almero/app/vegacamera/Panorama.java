package com.almero.app.vegacamera;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.location.Location;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.vegacamera.bridge.CameraScreenNail;
import com.almero.app.vegacamera.bridge.glui.GLRootView;
import com.almero.app.vegacamera.controller.PanoramaLayoutControl;
import com.almero.app.vegacamera.controller.RotateControl;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.hardware.CameraAppCrashException;
import com.almero.app.vegacamera.hardware.CameraDisabledException;
import com.almero.app.vegacamera.hardware.CameraHardwareException;
import com.almero.app.vegacamera.operator.ICamera;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.panorama.LoadingFrameView;
import com.almero.app.vegacamera.panorama.MosaicFrameProcessor;
import com.almero.app.vegacamera.panorama.MosaicPreviewRenderer;
import com.almero.app.vegacamera.panorama.PanoProgressBar;
import com.almero.app.vegacamera.panorama.PanoProgressLayout;
import com.almero.app.vegacamera.preference.ComboPreferences;
import com.almero.app.vegacamera.ui.LayoutNotifyView;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.AudioManagerImpl;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class Panorama implements ICamera, IOperInterface, PreviewGestures.Listener, Storage.Listener, SurfaceTexture.OnFrameAvailableListener
{
    private static final String TAG = "Panorama";

    /**
     * Target pixel count for _FindBestPreviewSize, and also its starting distance bound. A size is
     * taken only if its area is strictly closer than 691200 pixels to 691200, so any area from 1
     * to 1382399 can qualify.
     */
    private final static int DEFAULT_CAPTURE_PIXELS = 960 * 720;    // 4:3 capture preview size
    /**
     * Sweep limit in degrees. onProgress stops capture once either accumulated angle reaches 160,
     * and the same value is the progress bar's maximum.
     */
    private final static int DEFAULT_SWEEP_ANGLE = 160;
    /**
     * Limit for the panning rate after _StartCapture's listener turns it into degrees by
     * multiplying by the view angle. A larger rate on either axis shows the too-fast prompt for
     * one second.
     */
    private final static float PANNING_SPEED_THRESHOLD = 20;
    /**
     * Width passed to PanoProgressBar.SetIndicatorWidth at each capture start.
     */
    private final static int DEFAULT_INDICATOR_WIDTH = 100;

    // Main handler messages.
    private static final int START_CAMERA_HANDLER = 5;
    private static final int SHOW_HW_ERROR_POPUP = 7;
    private static final int DISABLE_CAM_POPUP = 8;
    private static final int APP_CRASH_POPUP = 9;
    private static final int HIGH_RES_MOSAIC_CREATED = 41;
    private static final int HIGH_RES_MOSAIC_NULL = 42;
    private static final int HIGH_RES_MOSAIC_TERMINATED = 43;
    private static final int HIDE_INDICATION = 44;
    private static final int EXIT_COMPASS = 45;
    private static final int SHOW_LOWBATTERY_POPUP = 46;
    private static final int SHOW_VOLUME_POPUP = 47;
    private static final int PLAY_SHUTTER_SOUND = 48;
    private static final int STOP_SHUTTER_SOUND = 49;
    private static final int DEVICE_INITIALIZE = 50;
    private static final int STORAGE_CHANGED = 61;
    private static final int APP_FATALERROR_FINISH = 62;
    private static final int IDLE_TIMER = 63;
    /**
     * Two minutes in milliseconds. _KeepIdleTimerOnAwhile re-arms IDLE_TIMER with this delay, and
     * when it fires with no re-arm in between, the activity finishes.
     */
    private static final long DEFAULT_IDLE_TIME = 120000L;

    // Error ids passed to Util.ShowFatalErrorAndFinish.
    private static final int HW_ERROR_DIALOG = 101;
    private static final int LOWBATTERY_DIALOG = 104;
    /**
     * Used by _SavePanorama when it receives null JPEG data.
     */
    private static final int FS_SAVE_IMAGE = 110;
    private static final int DISABLE_CAM_DIALOG = 111;
    private static final int APP_CRASH_DIALOG = 112;

    private ActivityBase mActivity = null;
    private View mRootView = null;
    private android.hardware.Camera.Parameters mInitialParams = null;
    /**
     * Set by OnResume and StorageChanged and cleared by _WaitCameraStartUpThread. While it is
     * non-null a camera open may be in progress, so the screen nail is not created a second time.
     */
    private SetUpDeviceThread tSetUpDeviceThread = null;
    /**
     * Held only while _SaveHighResMosaic builds the high-resolution mosaic, and released in a
     * finally block so an exception cannot leave it held.
     */
    private PowerManager.WakeLock mPartialWakeLock = null;
    /**
     * Posted to the UI thread for every camera frame. Its branch depends on GL root visibility and
     * the capture state.
     */
    private Runnable mOnFrameAvailableRunnable = null;
    /**
     * Holds only the most recently started sound thread, because each _PlayCaptureSound call
     * overwrites it. OnPause joins that thread before it tears down audio focus.
     */
    private Thread tPlayCaptureSoundThread = null;

    /**
     * Passed to reportProgress on every poll. _CancelHighResComputation sets it, and only
     * _StartCapture clears it again.
     */
    private boolean bCancelComputation = false;
    /**
     * Set by _OpenDevice when any of its three camera exceptions is caught. OnStart, OnResume,
     * OnStop, OnDestroy and the input handlers return early or swallow input while it is true.
     */
    private boolean bDeviceOpenFail = false;
    /**
     * Set when capture is cancelled during an off-hook call. OnStop then keeps MediaActionSound
     * loaded instead of releasing it.
     */
    private boolean bIsCalling = false;
    /**
     * Records whether MosaicFrameProcessor.initialize has run since the last clear. The pause path
     * reads and resets it only while holding mMosaicMemSync.
     */
    private boolean bMosaicFrameProcInit = false;
    /**
     * True from _StopCapture until a reset, covering the stitching and saving phase. While it is
     * true, orientation updates are ignored, a new capture cannot start, and a storage change
     * finishes the activity.
     */
    private boolean bSaveState = false;
    /**
     * True between _RunBackgroundThread and the main-thread handler that calls
     * _OnBackgroundThreadFinished. It keeps the processor from being initialised or cleared, and
     * it keeps the _ReportProgress poll loop alive.
     */
    private boolean bThreadRunning = false;
    /**
     * Mirrors the full-screen state from OnFullScreenChanged, and is reset when the screen nail
     * texture is released. The capture command starts a sweep only while it is true.
     */
    private boolean bScreenNailActive = false;

    /**
     * _StopCapture copies its aborted flag here, and a pause during saving sets it, so
     * _GotoQuickview does nothing after a cancelled or interrupted panorama.
     */
    private boolean bBlockGoToQuickView = false;        // Suppresses going to quick view after saving.

    /**
     * Last value from onCallStateChanged. Compared with CALL_STATE_OFFHOOK when a capture is
     * cancelled.
     */
    private int iCallState = 0;
    private int iCameraInfoOrientation = 0;             // rotation of the camera relative to the phone natural orientation.
    private int iCameraId = 0;                          // Back or front.
    /**
     * Device orientation plus display rotation, mod 360. Sent to RotateControl, the layout control
     * and the progress bar layout.
     */
    private int iOrientationCompensation = 0;
    private int iDeviceOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * Snapshot of iDeviceOrientation taken in _StartCapture. It decides the progress sign, the
     * review remapping and the saved rotation, even after the live orientation changes.
     */
    private int iDeviceOrientationAtCapture = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * Written by _FindBestPreviewSize and used both for the camera preview size and for
     * MosaicFrameProcessor.initialize, so the processor's frame size matches the camera's.
     */
    private int iPreviewWidth = 0;
    private int iPreviewHeight = 0;
    /**
     * Camera view angles in degrees, read in _SetupCaptureParams. They turn the processor's
     * fractional progress and panning rates into degrees.
     */
    private float fHorizontalViewAngle = 0;
    private float fVerticalViewAngle = 0;

    /**
     * Monitor for the 50 ms wait in _ReportProgress. A notify from _CancelHighResComputation cuts
     * that wait short.
     */
    private Object objWait = new Object();
    /**
     * Serialises sound-thread creation between MainHandler and _StopCapture. It is created at the
     * end of Init, so sound messages must not be handled before Init finishes.
     */
    private Object objPlaySound = null;

    private View mReviewLayout = null;
    private View mRightIndicator = null;
    private View mLeftIndicator = null;
    private AlertDialog mAlertDialog = null;
    private AppData mAppData = null;
    /**
     * Non-null while a WaitProcessorTask waits for an earlier mosaic's memory to be freed.
     * _ConfigMosaicPreview does not start preview while it is set.
     */
    private AsyncTask<Void, Void, Void> mWaitProcessorTask = null;
    private ContentResolver mContentResolver = null;
    private GLRootView mGLRootView = null;
    private ILayoutControl mPanoramaLayoutControl = null;
    private IOperInterface mPanoramaOperInterface = null;
    private LayoutNotifyView mPreviewArea = null;
    private LoadingFrameView mLoadFrameView = null;
    private MediaActionSound mMediaActionSound = null;
    private MosaicFrameProcessor mMosaicFrameProcessor = null;
    private MosaicPreviewRenderer mMosaicPreviewRenderer = null;
    /**
     * Held while a mosaic is built in _StopCapture and _SaveHighResMosaic, and while
     * _ClearMosaicFrameProcessorIfNeeded clears the processor, so a clear waits for any build in
     * progress to finish.
     */
    private Object mMosaicMemSync = new Object();
    private PanoProgressBar mPanoProgressBar = null;
    private PanoProgressLayout mPrograssBarLayout = null;
    private PreviewGestures mPreviewGestures = null;
    private RotateControl mRotateControl = null;
    private RotateLayout mLoadingLayout = null;
    private RotateLayout mSavingTextLayout = null;
    private RotateLayout mTooFastPromptLayout = null;
    private ImageView mReview = null;
    private SurfaceTexture mSurfaceTexture = null;
    private String sDialogOk = null;
    private String sDialogTitle = null;
    /**
     * Preview focus mode. _StartCapture switches to "normal" for the sweep, and _ResetToPreview
     * restores this value.
     */
    private String sFocusMode = android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY;
    private TextView mSavingText = null;
    private TextView mTooFastPrompt = null;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs Panorama. Worker
     * threads send their results here so the UI work runs on that thread.
     */
    private final Handler mMainHandler = new MainHandler();
    private final OneShotPreviewCallback mOneShotPreviewCallback = new OneShotPreviewCallback();

    /**
     * Direction reported by the processor. It is 0 while unknown, and otherwise 1 to 4 after the
     * grouping in _UpdateProgress.
     */
    int mDirection = 0; // Only valid during capture.

    @Override
    public void Init(ActivityBase activity, View parent, AppData data)
    {
        // Wires the mode to the activity once: it inflates views, builds the frame runnable, the
        // wake lock and the failure dialog. No camera is opened here; that happens in OnResume.
        CameraLog.e(TAG, "[Panorama] Init()");
        mActivity = activity;
        mRootView = (ViewGroup)parent;
        mAppData = data;

        // Cleared before anything else so the frame runnable and the handler treat the mode as
        // active from the start.
        mActivity.mPaused = false;

        _CreateConfigurations();

        _CreateContentView();

        mContentResolver = mActivity.getContentResolver();
        Util.EnterLightsOutMode(mActivity.getWindow());
        Util.InitializeScreenBrightness(mActivity.getWindow(), mActivity.getContentResolver());

        mOnFrameAvailableRunnable = new Runnable() {
            @Override
            public void run()
            {
                if( !mActivity.mPaused )
                {
                    // The first frame after the GL root was hidden, for example by _SetUpMosaic or
                    // _ShowFinalMosaic, is drawn synchronously before the view is shown again, so
                    // it is never shown empty.
                    if ( mGLRootView.getVisibility() != View.VISIBLE )
                    {
                        mMosaicPreviewRenderer.showPreviewFrameSync();
                        mGLRootView.setVisibility(View.VISIBLE);
                    }
                    else if ( mAppData.GetPanoramaCaptureState() == 0 )
                    {
                        if ( mMosaicPreviewRenderer != null )
                            mMosaicPreviewRenderer.showPreviewFrame();
                    }
                    else
                    {
                        mMosaicPreviewRenderer.alignFrameSync();
                        mMosaicFrameProcessor.processFrame();
                    }
                }
            }
        };

        mPartialWakeLock = ((PowerManager) mActivity.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "Panorama");

        mMosaicFrameProcessor = MosaicFrameProcessor.getInstance();

        Resources appRes = mActivity.getResources();
        sDialogTitle = appRes.getString(R.string.pano_dialog_title);
        sDialogOk = appRes.getString(R.string.details_ok);

        mGLRootView = (GLRootView) mActivity.getGLRoot();

        // Both the OK button and the back or search keys dismiss the dialog and return to preview.
        // setCancelable(false) stops a touch outside from dismissing it without that reset.
        mAlertDialog = new AlertDialog.Builder(mActivity).setTitle(sDialogTitle).setMessage(R.string.pano_dialog_panorama_failed).create();
        mAlertDialog.setCancelable(false);
        mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, sDialogOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                _ResetToPreview();
            }
        });

        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dialog.dismiss();
                        _ResetToPreview();
                        break;

                    case KeyEvent.KEYCODE_SEARCH:
                        dialog.dismiss();
                        _ResetToPreview();
                        break;

                    default:
                        break;
                }
                // Returns true for every key code, so the dialog consumes all keys, including
                // those it does not act on.
                return true;
            }
        });

        objPlaySound = new Object();
    }

    @Override
    public void OnStart()
    {
        // Only checks the open-failure flag; no start work is done in this mode.
        if(bDeviceOpenFail)
        {
            return;
        }
    }

    @Override
    public void OnResume()
    {
        // Starts a camera session: it resets the capture state, creates the layout control, starts
        // the asynchronous camera open, prepares sounds and keeps the screen on.
        CameraLog.d(TAG, "[Panorama] doOnResume");

        if(bDeviceOpenFail)
        {
            return;
        }

        mActivity.mPaused = false;
        mActivity.mResuming = true;
        bIsCalling = false;

        // The start toast is shown only when the string resource is non-empty, so a build can turn
        // it off by leaving the string blank.
        if ( mActivity.getResources().getString(R.string.pano_start).length() != 0 )
            Util.ShowCustomStringToast(mActivity, mActivity.getResources().getString(R.string.pano_start), Toast.LENGTH_LONG);

        mAppData.SetPanoramaCaptureState(0);
        _CreateLayoutInstance();

        // The screen nail is created here only when no setup thread is pending and the preview is
        // stopped; StorageChanged and _SetUpMosaic use the same guard.
        if(tSetUpDeviceThread == null && mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED)
            OnCreateCameraScreenNail();

        // A new thread is started on each resume. It opens the camera off the main thread and then
        // posts START_CAMERA_HANDLER and DEVICE_INITIALIZE.
        tSetUpDeviceThread = new SetUpDeviceThread();
        tSetUpDeviceThread.start();

        // MediaActionSound can be missing on some platforms, in which case it stays null. Each
        // later use checks for null or catches NoClassDefFoundError.
        if (mMediaActionSound == null) {
            try {
                mMediaActionSound = new MediaActionSound();
            } catch (NoClassDefFoundError e) {
            }
        }

        // Sound loading is posted to the current looper, so it runs after OnResume returns instead
        // of delaying it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mMediaActionSound == null)
                    return;
                mMediaActionSound.load(MediaActionSound.START_VIDEO_RECORDING);
                mMediaActionSound.load(MediaActionSound.STOP_VIDEO_RECORDING);
            }
        });

        _AddScreenOnFlag();
        _KeepIdleTimerOnAwhile();

        mActivity.mResuming = false;
    }

    @Override
    public void OnPreCameraSwitch() {
    }

    @Override
    public void OnCameraSwitch() {
    }

    @Override
    public void OnPause()
    {
        CameraLog.d(TAG, "[Panorama] OnPause()");

        // If there is no device yet, the setup thread may still be opening one, so it is waited
        // for. _WaitCameraStartUpThread forces the state to PREVIEW_ACTIVE, so the earlier state
        // is restored when nothing was opened and pause returns early.
        if(mAppData.GetDevice() == null || bDeviceOpenFail == true)
        {
            int deviceState = mAppData.GetDeviceState();
            _WaitCameraStartUpThread();
            if(mAppData.GetDevice() == null || bDeviceOpenFail == true)
            {
                mAppData.SetDeviceState(deviceState);
                return;
            }
        }

        // Pending messages are dropped first, so results from worker threads cannot run UI steps
        // after the mode is paused.
        _ReleaseHandler();

        // From here on, background threads, the frame runnable and handler checks see the mode as
        // paused and skip their work.
        mActivity.mPaused = true;

        // Cancels the high-resolution build and wakes the progress poller, and then joins the
        // setup thread so the device cannot be opened behind this teardown.
        _CancelHighResComputation();
        _WaitCameraStartUpThread();

        AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(0);

        if ( tPlayCaptureSoundThread != null )
        {
            try
            {
                tPlayCaptureSoundThread.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            tPlayCaptureSoundThread = null;
        }

        // A pause during saving shows a cancel toast and blocks quick view, so _GotoQuickview does
        // nothing when EXIT_COMPASS arrives.
        if ( bSaveState )
        {
            Util.ShowCustomStringToast(mActivity, mActivity.getResources().getString(R.string.capture_cancel), Toast.LENGTH_SHORT);
            bSaveState = false;
            bBlockGoToQuickView = true;
        }

        // show toast of capture canceled.
        if ( mAppData.GetPanoramaCaptureState() == 1 )
        {
            // Remembers an active call so that OnStop keeps MediaActionSound loaded.
            if ( iCallState == TelephonyManager.CALL_STATE_OFFHOOK )
                bIsCalling = true;

            Util.ShowCustomStringToast(mActivity, mActivity.getResources().getString(R.string.capture_cancel), Toast.LENGTH_SHORT);

            // The aborted stop skips stitching, and _Reset restores preview state and listeners
            // before the device is closed below.
            _StopCapture(true);
            _Reset();
            GetLayoutControlObject().SetPreviewLayout();
        }

        // If a fatal popup was showing, its flag is cleared and the activity is finished now
        // instead of waiting for APP_FATALERROR_FINISH, which _ReleaseHandler just removed.
        if (Util.GetFatalPopupState())
        {
            Util.SetFatalPopupState(false);

            if( ! mActivity.isFinishing() )
                mActivity.finish();
        }

        _CloseDevice();

        // Clearing bThreadRunning here lets _ClearMosaicFrameProcessorIfNeeded run below. If a
        // build is still in progress, the clear blocks on mMosaicMemSync until that build returns.
        _OnBackgroundThreadFinished();
        if (mAlertDialog != null)
            mAlertDialog.dismiss();

        if(mSurfaceTexture != null)
        {
            // The listener is detached before release so no callback reaches a released texture.
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        if(mMosaicPreviewRenderer != null)
        {
            mMosaicPreviewRenderer.release();
            mMosaicPreviewRenderer = null;
        }

        _ClearMosaicFrameProcessorIfNeeded();

        if (mWaitProcessorTask != null) {
            mWaitProcessorTask.cancel(true);
            mWaitProcessorTask = null;
        }

        CameraScreenNail screenNail = (CameraScreenNail)mActivity.mCameraScreenNail;
        // Releases the screen nail texture and marks full screen inactive, so the capture command
        // is refused until OnFullScreenChanged(true) arrives again.
        if ( screenNail.getSurfaceTexture() != null )
        {
            screenNail.releaseSurfaceTexture();
            bScreenNailActive = false;
        }

        if(mPreviewGestures != null)
        {
            mPreviewGestures.Release();
            mPreviewGestures = null;
        }

        GetLayoutControlObject().Stop();

        _ResetIdleTimer();
        _ClearScreenOnFlag();
    }

    @Override
    public void OnStop()
    {
        // MediaActionSound is released only when no call was active at pause. A
        // NoClassDefFoundError on platforms without the class is ignored.
        if (bDeviceOpenFail)
            return;

        if (!bIsCalling && mMediaActionSound != null)
        {
            try {
                mMediaActionSound.release();
                mMediaActionSound = null;
            } catch (NoClassDefFoundError e) {
            }
        }
    }

    @Override
    public void OnModeDestroy() {
        // Leaving the mode resets the shared zoom to 0, so the next mode starts unzoomed.
        mActivity.SetIsPanoramaAfterInit(false);
        mAppData.setZoomValue(0);
    }

    @Override
    public void OnDestroy()
    {
        // Drops the layout control and view references. It returns early when the camera open
        // failed, so those references then stay in place.
        CameraLog.d(TAG, "[Panorama] OnDestroy()");

        if(bDeviceOpenFail)
            return;

        _DestroyLayoutInstance();

        mContentResolver = null;

        mSavingText =  null;
        mReviewLayout = null;
        mPartialWakeLock = null;
        mLoadFrameView = null;
        mReview = null;
        mTooFastPrompt = null;

        mMosaicFrameProcessor = null;
    }

    /**
     * Result of _GenerateFinalMosaic. A valid instance carries JPEG bytes and mosaic size; the
     * no-argument form means stitching failed, which the callers tell apart from a null return.
     */
    private class MosaicJpeg
    {
        public MosaicJpeg(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.isValid = true;
        }

        public MosaicJpeg() {
            this.data = null;
            this.width = 0;
            this.height = 0;
            this.isValid = false;
        }

        public final byte[] data;
        public final int width;
        public final int height;
        public final boolean isValid;
    }

    private class MainHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
          // Runs worker-thread results and timed events on the main thread. Every case that breaks
          // out of the switch ends with the processor clear check.
          switch (msg.what)
          {
              case START_CAMERA_HANDLER :
                  // Ignored while paused. The return also skips the trailing clear check.
                  if ( !mActivity.mPaused )
                      _InitializeAfterDeviceOpen();
                  else
                      return;
                  break;

              case HIGH_RES_MOSAIC_CREATED:
                  // The low-resolution result clears bThreadRunning first, so _SaveHighResMosaic
                  // can set it again for the high-resolution thread it starts.
                  _OnBackgroundThreadFinished();
                  _ShowFinalMosaic((Bitmap)msg.obj, msg.arg1);
                  _SaveHighResMosaic();
                  break;

              case HIGH_RES_MOSAIC_NULL:
                  _OnBackgroundThreadFinished();
                  // While paused, the mode only resets. Otherwise it also shows the cancel toast
                  // and restores the preview layout.
                  if ( mActivity.mPaused )
                      _ResetToPreview();
                  else
                  {
                      bSaveState = false;
                      Util.ShowCustomStringToast(mActivity, mActivity.getResources().getString(R.string.capture_cancel), Toast.LENGTH_SHORT);
                      _ResetToPreview();
                      GetLayoutControlObject().SetPreviewLayout();
                  }
                  break;

              case HIGH_RES_MOSAIC_TERMINATED:
                  _OnBackgroundThreadFinished();
                  _ResetToPreview();
                  break;

              case HIDE_INDICATION :
                  // Removes any other queued hide, so several too-fast events within one second
                  // end in a single hide.
                  mMainHandler.removeMessages(HIDE_INDICATION);
                  _HideTooFastIndication();
                  break;

              case EXIT_COMPASS:
                  // Sent one second after a successful save. It refreshes the thumbnail, writing
                  // it to file first if paused, and then returns to preview and may open quick
                  // view.
                  _OnBackgroundThreadFinished();
                  GetLayoutControlObject().SetPreviewLayout();

                  if( mActivity.mPaused )
                      mActivity.SaveThumbnailToFile();

                  mActivity.GetLastThumbnail();

                  _ResetToPreview();
                  _GotoQuickview();
                  break;

              case SHOW_LOWBATTERY_POPUP :
                  _ShowErrorAndFinish(LOWBATTERY_DIALOG, 0);
                  break;

              case SHOW_HW_ERROR_POPUP :
                  mMainHandler.removeMessages(SHOW_HW_ERROR_POPUP);
                  _ShowErrorAndFinish(HW_ERROR_DIALOG, 0);
                  break;

              case DISABLE_CAM_POPUP :
                  mMainHandler.removeMessages(DISABLE_CAM_POPUP);
                  _ShowErrorAndFinish(DISABLE_CAM_DIALOG, 0);
                  break;

              case APP_CRASH_POPUP :
                  mMainHandler.removeMessages(APP_CRASH_POPUP);
                  _ShowErrorAndFinish(APP_CRASH_DIALOG, 0);
                  break;

              case PLAY_SHUTTER_SOUND :
                  // Sound changes hold objPlaySound, so they cannot interleave with the one in
                  // _StopCapture.
                  synchronized (objPlaySound)
                  {
                      mMainHandler.removeMessages(PLAY_SHUTTER_SOUND);
                      _PlayCaptureSound(true);
                  }
                  break;

              case STOP_SHUTTER_SOUND :
                  synchronized (objPlaySound)
                  {
                      mMainHandler.removeMessages(STOP_SHUTTER_SOUND);
                      _PlayCaptureSound(false);
                  }
                  break;

              case DEVICE_INITIALIZE:
                  mMainHandler.removeMessages(DEVICE_INITIALIZE);
                  _SetUpMosaic();
                  break;

              case APP_FATALERROR_FINISH :
                  mMainHandler.removeMessages(APP_FATALERROR_FINISH);
                  Util.SetFatalPopupState(false);
                  mActivity.finish();
                  break;

              case IDLE_TIMER :
                  // The idle timer finishes the activity unless it is already finishing, and in
                  // that case it returns without the clear check.
                  if( ! mActivity.isFinishing() )
                      mActivity.finish();
                  else
                      return;
                  break;

              default:
                  break;
          }

          // This acts only when paused with no background thread, so a build finishing after a
          // pause frees the processor memory here.
          _ClearMosaicFrameProcessorIfNeeded();
        }
    }

    private void _WaitCameraStartUpThread()
    {
        // Cancels and joins the setup thread. Cancel is checked only before the open and before
        // DEVICE_INITIALIZE is sent, so an open already in progress still completes. An interrupt
        // leaves the field set.
        CameraLog.i(TAG, "[Panorama] _WaitCameraStartUpThread()");

        try {
            if(tSetUpDeviceThread != null)
            {
                tSetUpDeviceThread.Cancel();
                tSetUpDeviceThread.join();
                tSetUpDeviceThread = null;
                mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
            }
        } catch (InterruptedException e) {}
    }

    private class WaitProcessorTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Blocks until the processor reports its mosaic memory as freed or the task is
            // cancelled. After each wait returns, the condition is checked again.
            synchronized (mMosaicFrameProcessor) {
                while (!isCancelled() && mMosaicFrameProcessor.isMosaicMemoryAllocated()) {
                    try {
                        mMosaicFrameProcessor.wait();
                    } catch (Exception ex) {
                        // ignore
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // onPostExecute runs on the UI thread. It does nothing if the mode was paused while
            // waiting.
            if ( !mActivity.mPaused )
            {
                mWaitProcessorTask = null;
                mGLRootView.setVisibility(View.VISIBLE);
                _InitMosaicFrameProcessorIfNeeded();

                int w = mPreviewArea.getWidth();
                int h = mPreviewArea.getHeight();
                int dispW = Util.GetDeviceWidth(mActivity);
                int dispH = Util.GetDeviceHeight(mActivity);

                // A preview area not yet laid out (zero size) skips preview configuration.
                // _ResetToPreview below still runs.
                if (w == 0 || h == 0)
                    ;
                else
                {
                    // The larger display dimension is passed first, so the mosaic preview is
                    // always configured in landscape.
                    if ( dispW > dispH )
                        _ConfigMosaicPreview(dispW, dispH);
                    else
                        _ConfigMosaicPreview(dispH, dispW);
                }

                _ResetToPreview();
            }
        }
    }

    private void _SetUpMosaic()
    {
        // Called from DEVICE_INITIALIZE once the camera is open. It either waits for an earlier
        // mosaic's memory to be freed or configures the mosaic preview right away.
        if( mActivity.mPaused )
            return;

        CameraLog.d(TAG, "setupMosaic");

        if(tSetUpDeviceThread == null && mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED)
            OnCreateCameraScreenNail();

        // If the mosaic memory is still allocated, wait until it is released.
        if (!bThreadRunning && mMosaicFrameProcessor.isMosaicMemoryAllocated())
        {
            mGLRootView.setVisibility(View.GONE);
            mWaitProcessorTask = new WaitProcessorTask().execute();
        }
        else if (!bDeviceOpenFail) {
            // While a build is running the GL root keeps its visibility, so the review image is
            // not covered.
            if (!bThreadRunning)
                mGLRootView.setVisibility(View.VISIBLE);

            _InitMosaicFrameProcessorIfNeeded();

            int dispW = Util.GetDeviceWidth(mActivity);
            int dispH = Util.GetDeviceHeight(mActivity);

            if ( dispW > dispH )
                _ConfigMosaicPreview(dispW, dispH);
            else
                _ConfigMosaicPreview(dispH, dispW);
        }
    }

    private void _ClearMosaicFrameProcessorIfNeeded() {
        // Clears only while paused with no background thread. The flag is checked again under
        // mMosaicMemSync so the clear waits for any mosaic build in progress.
        if (mActivity.mPaused && !bThreadRunning) {
            synchronized (mMosaicMemSync) {
                if (bMosaicFrameProcInit) {
                    CameraLog.d(TAG, "_ClearMosaicFrameProcessorIfNeeded clear");
                    mMosaicFrameProcessor.clear();
                    bMosaicFrameProcInit = false;
                }
            }
        }
    }

    private int _GetPreviewBufSize()
    {
        // Frame buffer size in bytes plus 32. For 960x720 NV21 at 12 bits per pixel: 960*720*12/8
        // + 32 = 1036832. With no device, bitsPerPixel stays 0 and the result is 32.
        PixelFormat pixelInfo = new PixelFormat();
        if ( mAppData.GetDevice() != null )
        {
            int preview_format = mAppData.GetDevice().getParameters().getPreviewFormat();
            PixelFormat.getPixelFormatInfo(preview_format, pixelInfo);
        }

        return (iPreviewWidth * iPreviewHeight * pixelInfo.bitsPerPixel / 8) + 32;
    }

    private void _InitMosaicFrameProcessorIfNeeded() {
        // Skipped while paused, during a background build, or after a failed open, so a running
        // build never finds the processor reinitialised under it.
        if (!mActivity.mPaused && !bThreadRunning && !bDeviceOpenFail) {
            mMosaicFrameProcessor.initialize(iPreviewWidth, iPreviewHeight,_GetPreviewBufSize());
            CameraLog.e(TAG,"[Panorama] mPreviewWidth = " + iPreviewWidth + " mPreviewHeight = " + iPreviewHeight );
            bMosaicFrameProcInit = true;
        }
    }

    private void _OpenDevice()
    {
        // Opens the back camera, or id 0 when the holder reports -1. Each failure sets
        // bDeviceOpenFail and posts its own error popup instead of throwing.
        if(mAppData.GetDevice() != null)
            return;

        int backCameraId = CameraHolder.instance().getBackCameraId();
        if ( backCameraId == -1 )
            backCameraId = 0;

        try {
            bDeviceOpenFail = false;
            mAppData.SetDevice(Util.OpenCamera(mActivity, backCameraId));
        } catch (CameraHardwareException e) {
            bDeviceOpenFail = true;
            CameraLog.d(TAG, "[Panorama] CameraHardwareException() ");
            mMainHandler.sendEmptyMessage(SHOW_HW_ERROR_POPUP);
            return;
        } catch (CameraDisabledException e) {
            bDeviceOpenFail = true;
            mMainHandler.sendEmptyMessage(DISABLE_CAM_POPUP);
            return;
        }
        catch(CameraAppCrashException exception){
            CameraLog.d(TAG, "[Panorama] app crash");
            bDeviceOpenFail = true;
            mMainHandler.sendEmptyMessage(APP_CRASH_POPUP);
            return;
        }

        // Sensor rotation relative to the device, added to the capture orientation when the
        // high-resolution image is saved.
        iCameraInfoOrientation = Util.GetDeviceOrientation(backCameraId);

        mMainHandler.sendEmptyMessage(START_CAMERA_HANDLER);
    }

    private void _CloseDevice()
    {
        if (mAppData.GetDevice() == null) return;

        // The preview callback is removed before release so no frame is delivered to a released
        // camera.
        mAppData.GetDevice().setPreviewCallbackWithBuffer(null);
        CameraHolder.instance().release();
        mAppData.SetDevice(null);
        mAppData.SetDeviceState(AppData.PREVIEW_STOPPED);
    }

    class SetUpDeviceThread extends Thread
    {
        /**
         * Volatile because Cancel is called from the main thread while run reads the flag on this
         * thread.
         */
        private volatile boolean mCancelled;
        public void Cancel() { mCancelled = true; }

        @Override
        public void run()
        {
            if (!mCancelled)
            {
                _OpenDevice();

                // Parameters are read, adjusted, written and read again, so AppData holds what the
                // device accepted rather than what was requested.
                if( mAppData.GetDevice() != null && bDeviceOpenFail == false )
                {
                    mInitialParams = mAppData.GetDevice().getParameters();
                    _SetupCaptureParams(mInitialParams);
                    _DeviceSetParameters(mInitialParams);
                    mAppData.SetParam(mAppData.GetDevice().getParameters());

                    // A cancel during parameter setup suppresses DEVICE_INITIALIZE, so a paused
                    // mode does not configure the mosaic.
                    if(!mCancelled)
                        mMainHandler.sendEmptyMessage(DEVICE_INITIALIZE);
                }
            }
        }
    }

    private boolean _FindBestPreviewSize(List<android.hardware.Camera.Size> supportedSizes, boolean need4To3, boolean needSmaller)
    {
        // Keeps the supported size whose area is nearest 691200, with optional 4:3 and not-larger
        // filters. With the filters on and sizes 1280x960, 800x600 and 640x480: 1280x960 is
        // skipped as larger, 800x600 (distance 211200) beats 640x480 (384000). Fields change only
        // when a match is found.
        int neededPixels = DEFAULT_CAPTURE_PIXELS;
        int pixelsDiff = DEFAULT_CAPTURE_PIXELS;

        boolean hasFound = false;
        for (android.hardware.Camera.Size size : supportedSizes) {
            int h = size.height;
            int w = size.width;
            int d = neededPixels - h * w;
            if (needSmaller && d < 0) continue;
            if (need4To3 && (h * 4 != w * 3)) continue;
            d = Math.abs(d);
            if (d < pixelsDiff) {
                iPreviewWidth = w;
                iPreviewHeight = h;
                pixelsDiff = d;
                hasFound = true;
            }
        }
        return hasFound;
    }

    private void _SetupCaptureParams(android.hardware.Camera.Parameters parameters)
    {
        List<android.hardware.Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
        // Falls back from 4:3 and not larger, to any ratio not larger, to any size at all. If even
        // the last pass finds nothing, for example with an empty list, the preview size keeps its
        // earlier values, which start at 0.
        if (!_FindBestPreviewSize(supportedSizes, true, true)) {
            CameraLog.w(TAG, "[Panorama] No 4:3 ratio preview size supported.");
            if (!_FindBestPreviewSize(supportedSizes, false, true)) {
                CameraLog.w(TAG, "[Panorama] Can't find a supported preview size smaller than 960x720.");
                _FindBestPreviewSize(supportedSizes, false, false);
            }
        }
        CameraLog.v(TAG, "[Panorama] preview h = " + iPreviewHeight + " , w = " + iPreviewWidth);
        parameters.setPreviewSize(iPreviewWidth, iPreviewHeight);

        // anti-banding
        String mAntiBanding = mAppData.GetComboPref().getString("pref_setting_anti_banding", mActivity.getString(R.string.pref_setting_anti_banding_default));

        if(CameraFeatures.IsSupportedUsedAntiBanding() == true)
        {
            CameraLog.i(TAG, "[Panorama] antibanding mAntiBanding = " + mAntiBanding);
           if(Util.IsSupported(mAntiBanding, parameters.get("antibanding-values")))
               parameters.set("antibanding", mAntiBanding);
           else
               CameraLog.w(TAG, "[Panorama] antibanding is not supported");
        }

        _UpdateCameraParametersColorEffect(parameters);

        // Set a preview fps range.
        List<int[]> frameRates = parameters.getSupportedPreviewFpsRange();
        // Uses the last entry of the supported fps ranges for both minimum and maximum.
        int last = frameRates.size() - 1;
        int minFps = (frameRates.get(last))[android.hardware.Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
        int maxFps = (frameRates.get(last))[android.hardware.Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
        parameters.setPreviewFpsRange(minFps, maxFps);

        // Set focus mode.
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        // Infinity focus is set only when listed as supported; otherwise the device default stays
        // and a warning is logged.
        if (supportedFocusModes.indexOf(sFocusMode) >= 0) {
            parameters.setFocusMode(sFocusMode);
        } else {
            CameraLog.w(TAG, "[Panorama] cannot set the focus mode to "+sFocusMode+" becuase the mode is not supported.");
        }

        parameters.setRecordingHint(false);

        // Stored for _StartCapture's listener, which turns fractional progress into degrees.
        fHorizontalViewAngle = parameters.getHorizontalViewAngle();
        fVerticalViewAngle = parameters.getVerticalViewAngle();

        // Carries the shared zoom level into the first parameter set.
        parameters.setZoom(mAppData.getZoomValue());
    }

    private void _UpdatePanoramaParametersZoom() {
        // Applies the stored zoom to AppData's parameters only when zoom is supported. The caller
        // writes them to the device afterwards.
        if(mAppData.GetParam().isZoomSupported())
            mAppData.GetParam().setZoom(mAppData.getZoomValue());
    }

    private void _UpdatePanoramaParametersBright()
    {
        // Copies the exposure preference into the luma-adaptation parameter.
        String mEV = mAppData.GetComboPref().getString("pref_setting_ev", mActivity.getString(R.string.pref_setting_ev_default));
        mAppData.GetParam().set("luma-adaptation", mEV);
    }

    private void _DeviceSetParameters(android.hardware.Camera.Parameters parameters)
    {
        // In engineering builds a rejected parameter set is rethrown as a RuntimeException;
        // otherwise it is only logged and the device keeps its earlier parameters.
        if (mAppData.GetDevice() != null)
        {
            try{
                mAppData.GetDevice().setParameters(parameters);
            }catch(Exception exception) {
                if(Util.IsEngMode())
                    throw new RuntimeException("[Camera] device set parameters exception", exception);
                else
                    CameraLog.e(TAG, "[Camera] set parameters exception = " + exception);
            }
        }
    }

    private void _PlayCaptureSound(final boolean isStart)
    {
        CameraLog.i(TAG, "_PlayCaptureSound()");

        // Each call starts a new thread that plays the sound, if loaded, and then requests audio
        // focus for a start or abandons it for a stop.
        tPlayCaptureSoundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if (mMediaActionSound != null)
                        mMediaActionSound.play(MediaActionSound.START_VIDEO_RECORDING);
                }
                catch (java.lang.NoClassDefFoundError e)
                {
                }

                if (isStart)
                    AudioManagerImpl.GetInstance(mActivity).RequestAudioFocusGainOper();
                else
                    AudioManagerImpl.GetInstance(mActivity).AbandonAudioFocus(0);

            }
        });

        tPlayCaptureSoundThread.start();
    }

    private void _ConfigMosaicPreview(int w, int h) {
        // Preview is stopped first because the camera's target texture is replaced below.
        _StopDevicePreview();

        CameraScreenNail screenNail = (CameraScreenNail)mActivity.mCameraScreenNail;
        screenNail.setSize(w, h);

        // A texture that already exists is released and acquired again at the new size, and the
        // activity is told the screen nail changed.
        if ( screenNail.getSurfaceTexture() == null )
            screenNail.acquireSurfaceTexture();
        else
        {
            screenNail.releaseSurfaceTexture();
            screenNail.acquireSurfaceTexture();
            mActivity.NotifyScreenNailChanged();
        }

        if (mMosaicPreviewRenderer != null) {
            mMosaicPreviewRenderer.release();
        }

        // The new renderer draws into the screen nail texture, and its input texture becomes the
        // camera preview target used by _StartDevicePreview.
        mMosaicPreviewRenderer = new MosaicPreviewRenderer(screenNail.getSurfaceTexture(), w, h, true);
        mSurfaceTexture = mMosaicPreviewRenderer.getInputSurfaceTexture();

        // Preview starts only when not paused, with no build running and no WaitProcessorTask
        // pending; the task's onPostExecute resets to preview itself.
        if ( !mActivity.mPaused )
           if ( !bThreadRunning )
              if ( mWaitProcessorTask == null )
              {
                  _ResetToPreview();
              }
    }

    private void _HideDirectionIndicators()
    {
        // Hides both arrows and the progress bar and its layout, as used when capture stops.
        mLeftIndicator.setVisibility(View.GONE);
        mRightIndicator.setVisibility(View.GONE);
        mPanoProgressBar.setVisibility(View.GONE);
        mPrograssBarLayout.setVisibility(View.GONE);
    }

    private void _ShowDirectionIndicators(int direction)
    {
        // Direction 0 shows both arrows, 1 only the left one and 2 only the right one. Any other
        // value leaves the arrows as they are.
        switch (direction)
        {
            case 0:
                mLeftIndicator.setVisibility(View.VISIBLE);
                mRightIndicator.setVisibility(View.VISIBLE);
                break;
            case 1:
                mLeftIndicator.setVisibility(View.VISIBLE);
                mRightIndicator.setVisibility(View.INVISIBLE);
                break;
            case 2:
                mLeftIndicator.setVisibility(View.INVISIBLE);
                mRightIndicator.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void _StartCapture()
    {
        // Queued with zero delay, so the start sound plays on a later handler pass rather than
        // inside this call.
        mMainHandler.sendMessageDelayed(mMainHandler.obtainMessage(PLAY_SHUTTER_SOUND), 0);

        // Capture state 1 makes the frame runnable hand each frame to the processor from the next
        // frame on.
        mAppData.SetPanoramaCaptureState(1);

        Util.ShowCustomStringToast(mActivity, mActivity.getResources().getString(R.string.panorama_start), Toast.LENGTH_LONG, true);

        bCancelComputation = false;

        mActivity.SetSwipingEnabled(false);

        _ShowDirectionIndicators(0); // direction is unknown at this point

        // Focus mode "normal" is used for the sweep; _ResetToPreview restores sFocusMode
        // afterwards.
        mAppData.GetParam().setFocusMode("normal");

        _DeviceSetParameters(mAppData.GetParam());

        mMosaicFrameProcessor.setProgressListener(new MosaicFrameProcessor.ProgressListener()
        {
            @Override
            public void onProgress(boolean isFinished, int direction,float panningRateX, float panningRateY, float progressX,float progressY)
            {
                // Progress comes as a fraction of the view angle. With a horizontal angle of 60,
                // progressX 1.5 gives 90 degrees, and capture stops at 160 degrees, at progressX
                // of about 2.67.
                float accumulatedHorizontalAngle = progressX * fHorizontalViewAngle;
                float accumulatedVerticalAngle = progressY * fVerticalViewAngle;

                if (isFinished || (Math.abs(accumulatedHorizontalAngle) >= DEFAULT_SWEEP_ANGLE)|| (Math.abs(accumulatedVerticalAngle) >= DEFAULT_SWEEP_ANGLE))
                {
                    // A finished report updates progress once more before stopping. A report that
                    // reaches the angle limit stops without that update.
                    if (isFinished)
                    {
                        float panningRateXInDegree = panningRateX * fHorizontalViewAngle;
                        float panningRateYInDegree = panningRateY * fVerticalViewAngle;
                        _UpdateProgress(panningRateXInDegree, panningRateYInDegree, accumulatedHorizontalAngle,accumulatedVerticalAngle, /* capture */true, direction);
                    }
                    // A normal stop, so _StopCapture starts the low-resolution build.
                    _StopCapture(false);
                }
                else
                {
                    float panningRateXInDegree = panningRateX * fHorizontalViewAngle;
                    float panningRateYInDegree = panningRateY * fVerticalViewAngle;
                    _UpdateProgress(panningRateXInDegree, panningRateYInDegree, accumulatedHorizontalAngle,accumulatedVerticalAngle, /* capture */true, direction);
                }
            }
        });

        mPanoProgressBar.Reset();
        mPanoProgressBar.SetIndicatorWidth(DEFAULT_INDICATOR_WIDTH);
        mPanoProgressBar.SetMaxProgress(DEFAULT_SWEEP_ANGLE);
        mPanoProgressBar.setVisibility(View.VISIBLE);

        // The orientation is frozen for the sweep and saving, and the screen orientation is locked
        // until _Reset unlocks it.
        iDeviceOrientationAtCapture = iDeviceOrientation;

        mActivity.getOrientationManager().lockOrientation();
    }

    private void _StopCapture(boolean aborted)
    {
        CameraLog.d(TAG, "[Panorama] _StopCapture()");

        // Sound and audio focus are released under objPlaySound, the same lock MainHandler's sound
        // cases use.
        synchronized (objPlaySound)
        {
            _PlayCaptureSound(false);
        }

        mAppData.SetPanoramaCaptureState(0);
        // bSaveState is set even for an abort. Abort callers clear it again through _Reset.
        bSaveState = true;
        bBlockGoToQuickView = aborted;
        _HideTooFastIndication();
        _HideDirectionIndicators();
        // The direction is copied before being reset to 0, so the review layout still gets the
        // sweep direction.
        final int lastDirection = mDirection;
        mDirection = 0;
        // The progress listener, preview and frame listener are detached, so no more frames reach
        // the processor.
        mMosaicFrameProcessor.setProgressListener(null);
        _StopDevicePreview();
        mSurfaceTexture.setOnFrameAvailableListener(null);

        if (!mActivity.mPaused)
        {
            if ( !aborted )
            {
                // Stitching starts only for a normal stop while not paused and with no build
                // already running.
                if ( !bThreadRunning )
                {
                    _RunBackgroundThread(new Thread() {
                        @Override
                        public void run() {
                            if (!mActivity.mPaused) {
                                MosaicJpeg jpeg;
                                // Built under mMosaicMemSync so a pause-time clear cannot free the
                                // processor during stitching.
                                synchronized (mMosaicMemSync) {
                                    jpeg = _GenerateFinalMosaic(false);
                                }
                                // A valid result is decoded into a bitmap and posted with the
                                // direction in arg1. Any failure, or a pause during the build,
                                // posts HIGH_RES_MOSAIC_NULL instead.
                                if (jpeg != null && jpeg.isValid && jpeg.data != null && !mActivity.mPaused) {
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg.data, 0, jpeg.data.length);
                                    Message msg = mMainHandler.obtainMessage();
                                    msg.what = HIGH_RES_MOSAIC_CREATED;
                                    msg.obj = bitmap;
                                    msg.arg1 = lastDirection;
                                    mMainHandler.sendMessage(msg);
                                } else {
                                    CameraLog.i(TAG, "[Panorama] stopCapture = " + null);
                                    mMainHandler.sendMessage(mMainHandler.obtainMessage(HIGH_RES_MOSAIC_NULL));
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    private void _ShowTooFastIndication(boolean state) {
        // true shows the direction-change text and false the too-fast text; both enable the arrows
        // and bring the prompt to front.
        if ( state )
            mTooFastPrompt.setText(R.string.pano_direction_change);
        else
            mTooFastPrompt.setText(R.string.pano_too_fast_prompt);

        mTooFastPrompt.bringToFront();
        mTooFastPrompt.setVisibility(View.VISIBLE);
        mLeftIndicator.setEnabled(true);
        mRightIndicator.setEnabled(true);
    }

    private void _HideTooFastIndication() {
        // Besides hiding the prompt and disabling the arrows, this also makes the preview area
        // invisible.
        mTooFastPrompt.setVisibility(View.GONE);
        mLeftIndicator.setEnabled(false);
        mRightIndicator.setEnabled(false);
        mPreviewArea.setVisibility(View.INVISIBLE);
    }

    private void _UpdateProgress(float panningRateXInDegree, float panningRateYInDegree, float progressHorizontalAngle, float progressVerticalAngle, boolean saving, int direction)
    {
        // Called for each progress report during a sweep; a render is requested for every one.
        mGLRootView.requestRender();

        // For example, a rate of 0.4 with a 60 degree view gives 24 degrees, which is over 20 and
        // shows the prompt; 0.3 gives 18 and does not. Each show queues a hide one second later.
        if (Math.abs(panningRateXInDegree) > PANNING_SPEED_THRESHOLD|| Math.abs(panningRateYInDegree) > PANNING_SPEED_THRESHOLD)
        {
            _ShowTooFastIndication(false);
            mMainHandler.sendMessageDelayed(mMainHandler.obtainMessage(HIDE_INDICATION), 1000);
        }

        // The axis with the larger absolute angle is used, truncated to int. For h = -95.7 and v =
        // 12 the result is -95.
        int angleInMajorDirection = (Math.abs(progressHorizontalAngle) > Math.abs(progressVerticalAngle)) ? (int) progressHorizontalAngle : (int) progressVerticalAngle;

        // The first non-zero direction is taken as is. Afterwards a report of 3 or 4 maps to 1 or
        // 2 while in the 1/2 group, and 1 or 2 maps to 3 or 4 while in the 3/4 group. For example,
        // mDirection 1 with a report of 3 stays 1. Any other value, including 0, is taken
        // directly.
        if (mDirection != direction)
        {
            if (mDirection == 0)
            {
                mDirection = direction;
            }
            else if (mDirection == 1 || mDirection == 2)
            {
                if (direction == 3)
                    mDirection = 1;
                else if (direction == 4)
                    mDirection = 2;
                else
                    mDirection = direction;
            }
            else if (mDirection == 3 || mDirection == 4)
            {
                if (direction == 1)
                    mDirection = 3;
                else if (direction == 2)
                    mDirection = 4;
                else
                    mDirection = direction;
            }
            // The progress bar layout is reoriented only when the direction changes.
            mPrograssBarLayout.setOrientation(iOrientationCompensation, mDirection);
            mPrograssBarLayout.setVisibility(View.VISIBLE);
        }

        if (mDirection != 0 && saving)
        {
            // The sign depends on the orientation at capture: at 270, directions 3 and 4 are
            // negated; at 180 the value is not negated; at 90, 1 and 2 are negated; any other
            // orientation, 0 included, is negated. Example: 90 degrees, direction 1 and angle 40
            // give progress -40.
            if((iDeviceOrientationAtCapture == 270) || (iDeviceOrientationAtCapture == 180))
            {
                if (iDeviceOrientationAtCapture == 270)
                {
                    if ((direction == 3) || (direction == 4))
                        mPanoProgressBar.SetProgress(-angleInMajorDirection);
                    else
                        mPanoProgressBar.SetProgress(angleInMajorDirection);
                }
                else
                {
                    mPanoProgressBar.SetProgress(angleInMajorDirection);
                }
            }
            else if(iDeviceOrientationAtCapture == 90)
            {
                if((direction == 3) || (direction == 4))
                    mPanoProgressBar.SetProgress(angleInMajorDirection);
                else
                    mPanoProgressBar.SetProgress(-angleInMajorDirection);
            }
            else
            {
                mPanoProgressBar.SetProgress(-angleInMajorDirection);
            }
        }
    }

    private void _InitRotatable() {
        // The RotateControl is created once and reused, and it is given the prompt, saving and
        // loading layouts so OnOrientationChanged rotates them together.
        if (mRotateControl == null)
            mRotateControl = new RotateControl(mActivity);

        mRotateControl.addObject(mTooFastPromptLayout);
        mRotateControl.addObject(mSavingTextLayout);
        mRotateControl.addObject(mLoadingLayout);
    }

    private void _SetViews(Resources appRes)
    {
        // Looks up the inflated views and sets up the progress bar colours and its direction
        // callbacks.
        mAppData.SetPanoramaCaptureState(0);

        mPanoProgressBar = (PanoProgressBar)mActivity.findViewById(R.id.pan_progress_bar);
        mPanoProgressBar.SetBackgroundColor(appRes.getColor(R.color.pano_progress_empty));
        mPanoProgressBar.SetDoneColor(appRes.getColor(R.color.pano_progress_done));
        mPanoProgressBar.SetIndicatorColor(appRes.getColor(R.color.pano_progress_indication_fast));
        mPanoProgressBar.SetOnDirectionChangeListener(new PanoProgressBar.OnDirectionChangeListener() {
            @Override
            public void onDirectionChange(int direction) {
                // Direction arrows change only during a sweep.
                if ( mAppData.GetPanoramaCaptureState() == 1 )
                    _ShowDirectionIndicators(direction);
            }

            @Override
            public void onDirectionChanged() {
                // A reported direction change shows the direction-change prompt, which hides again
                // after one second.
                _ShowTooFastIndication(true);
                mMainHandler.sendMessageDelayed(mMainHandler.obtainMessage(HIDE_INDICATION), 1000);
            }
        });

        mLeftIndicator = (ImageView) mActivity.findViewById(R.id.pan_left_indicator);
        mRightIndicator = (ImageView) mActivity.findViewById(R.id.pan_right_indicator);
        mLeftIndicator.setEnabled(false);
        mRightIndicator.setEnabled(false);

        mTooFastPrompt = (TextView)mActivity.findViewById(R.id.capture_too_fast_text_v);
        mTooFastPromptLayout = (RotateLayout)mActivity.findViewById(R.id.capture_too_fast_text_l);
        mPrograssBarLayout = (PanoProgressLayout)mActivity.findViewById(R.id.progressbar_l);
        mSavingTextLayout = (RotateLayout)mActivity.findViewById(R.id.review_saving_text_l);
        mLoadingLayout = (RotateLayout)mActivity.findViewById(R.id.loading_l);
        mPreviewArea = (LayoutNotifyView)mActivity.findViewById(R.id.preview_area);
        mPreviewArea.setOnLayoutChangeListener(mActivity);
        mLoadFrameView = (LoadingFrameView)mActivity.findViewById(R.id.loading_frame);
        mSavingText = (TextView)mActivity.findViewById(R.id.review_saving_text_v);
        mReviewLayout = (View)mActivity.findViewById(R.id.panorama_review_l);
        mReview = (ImageView)mActivity.findViewById(R.id.review_area);

        _InitRotatable();
    }

    private void _CreateContentView()
    {
        // The panorama layout is inflated into the root view, and _SetViews then looks its
        // children up through the activity.
        mActivity.getLayoutInflater().inflate(R.layout.panorama, (ViewGroup)mRootView);
        Resources appRes = mActivity.getResources();
        _SetViews(appRes);
    }

    private void _RunBackgroundThread(Thread thread)
    {
        // The flag is set before start so checks made on this thread right after, such as the
        // _ReportProgress loop, already see a build running.
        bThreadRunning = true;
        thread.start();
    }

    private void _OnBackgroundThreadFinished() {
        // Called on the main thread when a result message arrives, or by OnPause, not by the
        // worker thread itself.
        bThreadRunning = false;
    }

    private void _ReportProgress()
    {
        Thread t = new Thread() {
            @Override
            public void run()
            {
                // Polls the processor about every 50 ms while a build runs, passing the cancel
                // flag each time. 100 hides the loading frame and saving text; other values move
                // the loading bar.
                while (bThreadRunning)
                {
                  final int progress = mMosaicFrameProcessor.reportProgress(true, bCancelComputation);
                  try {
                    synchronized (objWait) {
                        objWait.wait(50);
                    }
                } catch (InterruptedException e) {
                    // An interrupt during the wait is rethrown as a RuntimeException on this
                    // thread.
                    throw new RuntimeException("Panorama reportProgress failed", e);
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if ( progress == 100 )
                        {
                            mLoadFrameView.setVisibility(View.GONE);
                            mSavingText.setVisibility(View.GONE);
                        }
                        else
                            mLoadFrameView.SetMoveLoadingProgress(progress);

                    }
                  });
                }
            }
        };
        t.start();
    }

    private void _CancelHighResComputation()
    {
        // Sets the cancel flag and wakes the poller, so it reaches the processor on its next poll
        // without waiting out the 50 ms.
        bCancelComputation = true;

        synchronized (objWait)
        {
            objWait.notify();
        }
    }

    private void _SaveHighResMosaic()
    {
        // Builds the high-resolution mosaic on a background thread, then saves it and updates the
        // thumbnail. The outcome is reported as TERMINATED, NULL or EXIT_COMPASS.
        _RunBackgroundThread(new Thread() {
            @Override
            public void run() {
                if (!mActivity.mPaused) {
                    MosaicJpeg jpeg = null;
                    // Partial wake lock held only while the CPU-heavy build runs.
                    mPartialWakeLock.acquire();
                    try {
                        // Hold mMosaicMemSync so the processor is not cleared
                        // while computing the high-res output.
                        synchronized (mMosaicMemSync) {
                            jpeg = _GenerateFinalMosaic(true);
                        }
                    } finally {
                        mPartialWakeLock.release();
                    }

                    // A null result (processor code -2) ends with TERMINATED, and an invalid one
                    // with NULL, which also shows the cancel toast.
                    if (jpeg == null) {
                        CameraLog.i(TAG, "[Panorama] jpeg is null");
                        mMainHandler.sendEmptyMessage(HIGH_RES_MOSAIC_TERMINATED);
                    } else if (!jpeg.isValid) {
                        CameraLog.i(TAG, "[Panorama] jpeg is invalid");
                        mMainHandler.sendEmptyMessage(HIGH_RES_MOSAIC_NULL);
                    } else {
                        // Total rotation is capture orientation plus sensor rotation, mod 360. For
                        // example, 90 + 90 = 180 needs rotation, and 270 + 90 = 360 gives 0, so
                        // the bytes are saved unchanged.
                        int orientation = (iDeviceOrientationAtCapture + iCameraInfoOrientation) % 360;
                        CameraLog.i(TAG, "[Panorama] orientation" + orientation);

                        Bitmap thePicture = null;
                        Uri uri = null;
                        // A non-zero rotation is applied to the pixels and the image is re-encoded
                        // at quality 100, so the saved orientation becomes 0.
                        if ( orientation != 0 )
                        {
                            Matrix m = new Matrix();
                            thePicture = BitmapFactory.decodeByteArray(jpeg.data,0, jpeg.data.length);
                            m.postRotate(orientation);
                            thePicture = Bitmap.createBitmap(thePicture, 0, 0,thePicture.getWidth(), thePicture.getHeight(), m, true);

                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            thePicture.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            byte[] pictureBytes = bos.toByteArray();

                            orientation = 0;

                            uri = _SavePanorama(pictureBytes, thePicture.getWidth(),thePicture.getHeight(), orientation);

                            if (uri != null)
                            {
                                // Sample size is the largest power of two not above the ceiling of
                                // shorter side divided by thumbnail width. For example, 8000x1200
                                // with width 100 gives 12, so 8.
                                double ratio = (double) (thePicture.getHeight() > thePicture.getWidth() ? thePicture.getWidth() : thePicture.getHeight() )/ mActivity.GetThumbnailViewWidth();
                                int inSampleSize = Integer.highestOneBit((int) Math.ceil(ratio));
                                Thumbnail tn = Thumbnail.CreateThumbnail(pictureBytes, orientation, inSampleSize, uri);
                                mActivity.SetThumbnail(tn);
                                Util.BroadcastNewPicture(mActivity, uri);
                            }
                        }
                        else
                        {
                            uri = _SavePanorama(jpeg.data, jpeg.width,jpeg.height, orientation);

                            if (uri != null)
                            {
                                double ratio = (double) (jpeg.height > jpeg.width ? jpeg.width : jpeg.height)/ mActivity.GetThumbnailViewWidth();
                                int inSampleSize = Integer.highestOneBit((int) Math.ceil(ratio));
                                Thumbnail tn = Thumbnail.CreateThumbnail(jpeg.data, orientation, inSampleSize, uri);
                                mActivity.SetThumbnail(tn);
                                Util.BroadcastNewPicture(mActivity, uri);
                            }
                        }

                        // onCaptureComplete is posted to the main thread because the layout
                        // control is touched there.
                        mMainHandler.post(new Runnable()
                        {
                            @Override
                            public void run() {
                                GetLayoutControlObject().onCaptureComplete();
                            }
                        });

                        // EXIT_COMPASS runs one second later to refresh the thumbnail and return
                        // to preview.
                        mMainHandler.sendMessageDelayed(mMainHandler.obtainMessage(EXIT_COMPASS), 1000);
                    }
                }
              }
        });

        // The poller starts after the build thread, so bThreadRunning is already true. The storage
        // update runs right away on the calling thread, before the save finishes.
        _ReportProgress();

        StorageFactory.GetInstance().updateStorage(mAppData);
    }

    private void _Reset()
    {
        // Returns to idle: unlocks orientation, re-enables swiping, resets the bars and processor,
        // and hides the review.
        mAppData.SetPanoramaCaptureState(0);
        mActivity.getOrientationManager().unlockOrientation();
        mActivity.SetSwipingEnabled(true);
        mLoadFrameView.Reset();
        mPanoProgressBar.Reset();
        mReviewLayout.setVisibility(View.GONE);
        mPanoProgressBar.setVisibility(View.GONE);
        mMosaicFrameProcessor.reset();
        // Reattaches the frame listener that _StopCapture removed, so preview frames flow again.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(this);
        }
        bSaveState = false;
    }

    private void _ResetToPreview()
    {
        // Restarts the camera preview only when not paused, after restoring preview focus and
        // reloading preferences from the device.
        bSaveState = false;
        _Reset();
        if (!mActivity.mPaused)
        {
            mAppData.GetParam().setFocusMode(sFocusMode);
            _DeviceSetParameters(mAppData.GetParam());
            _StartDevicePreview();
            _LoadPanoramaPreferences();
        }
    }

    private void _ShowFinalMosaic(Bitmap bitmap, int lastDirection)
    {
        // Shows the stitched bitmap and loading overlay over the hidden GL root, and sizes the
        // loading frame to the review.
        if (!mActivity.mPaused)
        {
            if (bitmap != null)
            {
                mReview.setImageBitmap(bitmap);
            }

            mGLRootView.setVisibility(View.GONE);
            mReviewLayout.setVisibility(View.VISIBLE);
            mLoadFrameView.setVisibility(View.VISIBLE);
            mSavingText.setVisibility(View.VISIBLE);

            if ( bitmap != null )
            {
                if(mReview != null)
                {
                    int dispWx = Util.GetDeviceWidth(mActivity);
                    int dispWy = Util.GetDeviceHeight(mActivity);

                    if((iDeviceOrientationAtCapture == 270) || (iDeviceOrientationAtCapture == 90))
                    {
                          // At 270 the direction is unchanged, and at 90 the pairs 1/2 and 3/4 are
                          // swapped.
                          if(iDeviceOrientationAtCapture == 270)
                          {
                              if(lastDirection == 1) lastDirection = 1;
                              else if(lastDirection == 2) lastDirection = 2;
                              else if(lastDirection == 3) lastDirection = 3;
                              else if(lastDirection == 4) lastDirection = 4;
                          }
                          else
                          {
                              if(lastDirection == 1) lastDirection = 2;
                              else if(lastDirection == 2) lastDirection = 1;
                              else if(lastDirection == 3) lastDirection = 4;
                              else if(lastDirection == 4) lastDirection = 3;
                          }

                        // Review width is the display width, and height is scaled by the bitmap
                        // aspect in integer math. For 4000x1000 on a 1080 wide display,
                        // 1000*1080/4000 = 270.
                        float ReviewWx = dispWx;
                        float ReviewWy = (bitmap.getHeight() * dispWx) / bitmap.getWidth();
                        mLoadFrameView.SetMeasure(dispWx, dispWy, ReviewWx, ReviewWy, lastDirection);
                    }
                    else
                    {
                        // At 0 the mapping is 1->3, 2->4, 3->2, 4->1. Any other orientation, 180
                        // included, uses 1->4, 2->3, 3->1, 4->2.
                        if(iDeviceOrientationAtCapture == 0)
                        {
                            if(lastDirection == 1) lastDirection = 3;
                            else if(lastDirection == 2) lastDirection = 4;
                            else if(lastDirection == 3) lastDirection = 2;
                            else if(lastDirection == 4) lastDirection = 1;
                        }
                        else
                        {
                            if(lastDirection == 1) lastDirection = 4;
                            else if(lastDirection == 2) lastDirection = 3;
                            else if(lastDirection == 3) lastDirection = 1;
                            else if(lastDirection == 4) lastDirection = 2;
                        }

                        // Here the display height is passed as the review width, and the height
                        // uses the same scaling as the other branch.
                        float ReviewWx = dispWy;
                        float ReviewWy = (bitmap.getHeight() * dispWx) / bitmap.getWidth();
                        mLoadFrameView.SetMeasure(dispWy, dispWx, ReviewWx, ReviewWy, lastDirection);
                    }
                }
            }
      }
    }

    private Uri _SavePanorama(byte[] jpegData, int width, int height, int orientation)
    {
        // Runs on the build thread. It writes the file, using EXIF when possible, and registers it
        // in the media store. A pause returns null without writing.
        if (jpegData != null)
        {
            if (!mActivity.mPaused)
            {
                long dateTaken = Util.CurrentTimeMillis();
                String title = Util.CreateJpegName(dateTaken);
                String filename = Util.MakeStringBuilder(title, ".jpg");
                String filepath = Storage.generateFilepath(title);

                int[] degree = new int[1];
                degree[0] = orientation;
                Location loc = mAppData.GetLocation();

                double ratio = (double) (height > width ? width : height) / mActivity.GetThumbnailViewWidth();
                int inSampleSize;

                try
                {
                    // EXIF includes a thumbnail sampled the same way as in _SaveHighResMosaic. If
                    // building EXIF throws IOException, the raw JPEG bytes are written without it.
                    inSampleSize = Integer.highestOneBit((int) Math.ceil(ratio));
                    Bitmap tn = Thumbnail.CreatePanoramaExifThumbnail(jpegData, orientation,inSampleSize, null);
                    Util.CreateExif(jpegData, filepath, mAppData.GetParam(), width, height, dateTaken, loc, tn);
                }
                catch (IOException e)
                {
                    CameraLog.e(TAG, "Cannot set exif for " + filepath, e);
                    Storage.writeFile(filepath, jpegData);
                }

                Uri uri = Storage.addPanoramaImage(mContentResolver, title, dateTaken, mAppData.GetLocation(),
                        Storage.getCameraImageBucketName(), filepath,filename, null,
                        jpegData, degree, width, height);
                
                // The new URI is stored so _GotoQuickview can open it; it is cleared there after
                // use.
                mAppData.SetLastUri(uri);
                return uri;
            }
        }
        else
        {
            CameraLog.i(TAG, "[Panorama] null jpeg data, not storing");
            // This runs on a plain worker thread, so a Looper is prepared for the error UI call,
            // and loop() then blocks this thread.
            Looper.prepare();
            _ShowErrorAndFinish(FS_SAVE_IMAGE, 0);
            Looper.loop();
        }

        return null;
    }

    private MosaicJpeg _GenerateFinalMosaic(boolean highRes)
    {
        MosaicJpeg jpeg = null;
        // Code -2 returns null, -1 an invalid MosaicJpeg, and any other code fetches the NV21
        // mosaic and compresses it to JPEG.
        int mosaicReturnCode = mMosaicFrameProcessor.createMosaic(highRes);

        if (mosaicReturnCode == -2)
            ;
        else if (mosaicReturnCode == -1)
        {
            jpeg = new MosaicJpeg();
        }
        else
        {
            byte[] imageData = null;
            try
            {
                // An exception while fetching leaves the data null, which becomes an invalid
                // result.
                imageData = mMosaicFrameProcessor.getFinalMosaicNV21();
            }
            catch (Exception e)
            {
            }

            if (imageData == null)
            {
                CameraLog.e(TAG, "[Panorama] _GenerateFinalMosaic() returned null.");
                jpeg = new MosaicJpeg();
            }
            else
            {
                // The last 8 bytes hold the mosaic width and height.
                int imLength = imageData.length - 8;
                // Width and height are big-endian ints in the last 8 bytes. For example, the bytes
                // 0x00 0x00 0x1F 0x40 give 8000.
                int width = ((imageData[imLength + 0] << 24) + ((imageData[imLength + 1] & 0xff) << 16) + ((imageData[imLength + 2] & 0xff) << 8) + (imageData[imLength + 3] & 0xff));
                int height = ((imageData[imLength + 4] << 24) + ((imageData[imLength + 5] & 0xff) << 16) + ((imageData[imLength + 6] & 0xff) << 8) + (imageData[imLength + 7] & 0xff));
                CameraLog.v(TAG,"[Panorama] ImLength = " + imLength + ", W = " + width + ", H = " + height);

                // A non-positive size counts as failure, so YuvImage is never given a bad size.
                if (width > 0 && height > 0)
                {
                    YuvImage yuvimage = new YuvImage(imageData, ImageFormat.NV21, width, height, null);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The whole mosaic is compressed at quality 100.
                    yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, out);
                    try
                    {
                        out.close();
                    }
                    catch (Exception e)
                    {
                        CameraLog.e(TAG, "[Panorama] Exception in storing final mosaic", e);
                        return new MosaicJpeg();
                    }
                    jpeg = new MosaicJpeg(out.toByteArray(), width, height);
                }
                else
                {
                    CameraLog.e(TAG,"[Panorama] width|height <= 0!!, len = " + imLength + ", W = " + width + ", H = " + height);
                    jpeg = new MosaicJpeg();
                }
            }
        }
        return jpeg;
    }

    private void _StartDevicePreview()
    {
        // Needs both an open device and a preview texture; otherwise nothing happens and the state
        // is unchanged.
        if (mAppData.GetDevice() != null && mSurfaceTexture != null)
        {
            if (mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED)
                _StopDevicePreview();

            // -1 as a long has every bit set, so every parameter group in _SetCameraParameters is
            // applied.
            _SetCameraParameters(-1);

            // The one-shot callback fires on the first frame of each preview start and registers
            // the zoom listener.
            mAppData.GetDevice().setOneShotPreviewCallback(mOneShotPreviewCallback);
            mAppData.GetDevice().setDisplayOrientation(0);

            if (mSurfaceTexture != null)
                mSurfaceTexture.setOnFrameAvailableListener(this);

            mAppData.GetDevice().setPreviewTextureAsync(mSurfaceTexture);

            try
            {
                CameraLog.v(TAG, "[Panorama] start preview");
                // If the start fails, the device is closed and the error rethrown, so no camera is
                // left half started.
                mAppData.GetDevice().startPreviewAsync();
            }
            catch (Throwable ex)
            {
                _CloseDevice();
                throw new RuntimeException("start rreview failed", ex);
            }

            mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
        }
    }

    private void _StopDevicePreview()
    {
        // The preview is stopped only if running, but the state is set to stopped either way.
        if (mAppData.GetDevice() != null && mAppData.GetDeviceState() != AppData.PREVIEW_STOPPED)
        {
            CameraLog.v(TAG, "[Panorama] stop preview");
            mAppData.GetDevice().stopPreview();
        }

        mAppData.SetDeviceState(AppData.PREVIEW_STOPPED);
    }

    private int _GetPreferredCameraId(ComboPreferences preferences)
    {
        // A camera id from the intent overrides the stored preference unless it is -1.
        int intentCameraId = Util.GetCameraFacingIntentExtras(mActivity);
        if (intentCameraId != -1)
            return intentCameraId;
        else
            return CameraSettings.ReadPreferredCameraId(preferences);
    }

    private void _CreateConfigurations()
    {
        CameraLog.i(TAG, "[Panorama] _CreateConfigurations()");
        // Falls back to the default internal directory when no storage path is set yet.
        if (Storage.GetDirPath() == null)
            Storage.SetDirPath(Storage.DEFAULT_INTERNAL_DIR);

        CameraSettings.UpgradeGlobalPreferences(mAppData.GetComboPref().GetGlobal());

        iCameraId = _GetPreferredCameraId(mAppData.GetComboPref());

        // Local preferences and volatile data are keyed by the chosen camera id, so they must be
        // set before the local upgrade.
        mAppData.GetComboPref().SetLocalId(mActivity, iCameraId);
        mAppData.GetComboPref().SetVolatileDataIdx(((Camera)mActivity).GetVolatileData(), iCameraId);
        CameraSettings.SetCameraId(iCameraId);

        CameraSettings.UpgradeLocalPreferences(mAppData.GetComboPref().GetLocal());

        Thumbnail.SetStorageLocationDir(CameraSettings.ReadPreferredStorageLocation(mAppData.GetComboPref()));
    }

    private void _SetPramInterface(IOperInterface listner) {
        mPanoramaOperInterface = listner;
    }

    private void _CreateLayoutInstance() {
        CameraLog.i(TAG, "[Panorama] _CreateLayoutInstance()");

        // The layout control and operation interface are created only once, and Init runs again on
        // every resume.
        if (Util.checkNull(GetLayoutControlObject())) {
            mPanoramaLayoutControl = new PanoramaLayoutControl(mActivity);
        }

        if (Util.checkNull(mPanoramaOperInterface)) {
            _SetPramInterface(this);
        }

        GetLayoutControlObject().Init(mAppData, mPanoramaOperInterface);
    }

    private ILayoutControl GetLayoutControlObject() {
        return mPanoramaLayoutControl;
    }

    private void ReleaseLayoutControlObject() {
        mPanoramaLayoutControl = null;
    }

    private void _DestroyLayoutInstance() {
        CameraLog.i(TAG, "[Panorama] _DestroyLayoutInstance()");

        // Clears the interface reference and releases the layout control. It runs only from
        // OnDestroy.
        if (Util.checkNull(mPanoramaOperInterface) == false) {
            _SetPramInterface(null);
        }

        if (Util.checkNull(GetLayoutControlObject()) == false) {
            GetLayoutControlObject().Release();
            ReleaseLayoutControlObject();
        }
    }

    private void _ShowErrorAndFinish(int stateId, int dispTime) {
        CameraLog.i(TAG, "[Panorama] _ShowErrorAndFinish() :: stateId = " + stateId);

        // Shows a fatal error and finishes the activity one second later through
        // APP_FATALERROR_FINISH.
        Util.ShowFatalErrorAndFinish(mActivity, stateId, dispTime);
        if(mMainHandler != null)
            mMainHandler.sendEmptyMessageDelayed(APP_FATALERROR_FINISH, 1000);
    }

    private void _LoadPanoramaPreferences() {
        CameraLog.i(TAG, "[Panorama] _LoadPanoramaPreferences");

        // Reads parameters from the device, so it must run only while the camera is open.
        CameraSettings settings = new CameraSettings(mActivity, mAppData.GetDevice().getParameters());
        mAppData.SetPreferenceGroup(settings.GetPreferenceGroup(R.xml.camera_preferences));
    }

    private void _InitializeAfterDeviceOpen() {
        CameraLog.i(TAG, "[Panorama] _InitializeAfterDeviceOpen");

        // Runs on START_CAMERA_HANDLER. Gestures are created once and rebound, and the layout
        // control starts after preferences load.
        if (mPreviewGestures == null) {
            mPreviewGestures = new PreviewGestures(mActivity);
            mPreviewGestures.SetAppData(mAppData);
        }
        mPreviewGestures.SetListener(this);
        mPreviewGestures.SetEnable(mActivity.mShowCameraAppView);

        _LoadPanoramaPreferences();
        GetLayoutControlObject().Start();

        _GetLastThumbNail();
    }

    @Override
    public boolean OnBackPressed()
    {
        // Returns true unless the layout control handles the key. Failure, pause, a fatal popup or
        // a missing texture consume it with no action.
        boolean handled = true;
        CameraLog.i(TAG, "[Panorama] onBackPressed()");

        if (!bDeviceOpenFail && !mActivity.mPaused && !Util.GetFatalPopupState() && mSurfaceTexture != null)
        {
            // Stopped and idle means stitching or saving, or already done. Saving is cancelled
            // with a toast, and the computation is told to stop.
            if (mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED && mAppData.GetPanoramaCaptureState() == 0)
            {
                if (bSaveState)
                {
                    Util.ShowCustomStringToast(mActivity, mActivity.getResources().getString(R.string.capture_cancel), Toast.LENGTH_SHORT);
                    bSaveState = false;
                    GetLayoutControlObject().SetPreviewLayout();
                }

                _CancelHighResComputation();
            }
            else
            {
                // A back press during a sweep aborts it, and the TERMINATED message then resets to
                // preview.
                if (mAppData.GetPanoramaCaptureState() == 1)
                {
                    Util.ShowCustomStringToast(mActivity, mActivity.getResources().getString(R.string.capture_cancel), Toast.LENGTH_SHORT);
                    _StopCapture(true);
                    GetLayoutControlObject().SetPreviewLayout();
                    _Reset();
                    mMainHandler.sendEmptyMessage(HIGH_RES_MOSAIC_TERMINATED);
                }
                else
                {
                    handled = GetLayoutControlObject().OnBackPressed();
                }
            }
        }
        return handled;
    }

    @Override
    public boolean DispatchTouchE(MotionEvent event)
    {
        // All touches are consumed while switching cameras.
        if ( mAppData.GetDeviceState() != AppData.SWITCHING_CAMERA )
        {
            // With a menu open, gestures are skipped and the event goes to the activity's default
            // dispatch.
            if ( GetLayoutControlObject().IsMenuContainerDepthAct() || GetLayoutControlObject().IsMenuContainerSubDepthAct() )
                ;
            else
            {
                if ( mPreviewGestures != null && mPreviewGestures.DispatchTouchEv(event) )
                    return true;
            }
        }
        else
        {
            return true;
        }

        return ((Camera)mActivity).SuperDispatchTouchEvent(event);
    }

    @Override
    public boolean OnKeyDown(int keyCode, KeyEvent event) {
        // Keys outside the camera app go unhandled. After an open failure or with a fatal popup
        // they are swallowed.
        if (mActivity.IsInCameraApp() == false) {
            return false;
        }

        if (bDeviceOpenFail == false && Util.GetFatalPopupState() == false)
        {
            return GetLayoutControlObject().OnKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public boolean OnKeyUp(int keyCode, KeyEvent event) {
        if (mActivity.IsInCameraApp() == false) {
            return false;
        }

        if (bDeviceOpenFail == false && Util.GetFatalPopupState() == false) {
            return GetLayoutControlObject().OnKeyUp(keyCode, event);
        }

        return true;
    }

    @Override
    public void OnUserInteraction() {
        CameraLog.i(TAG, "[Panorama] OnUserInteraction()");

        // The idle timer is re-armed only outside a sweep.
        if( mAppData.GetPanoramaCaptureState() == 0)
            _KeepIdleTimerOnAwhile();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surface) {
        // May be called off the UI thread, so the work is posted to the UI thread.
        mActivity.runOnUiThread(mOnFrameAvailableRunnable);
    }

    @Override
    public void OnOrientationChanged(int orientation)
    {
        // Frozen during a sweep and while saving, so capture and review keep the orientation from
        // capture start.
        if ( mAppData.GetPanoramaCaptureState() == 1 || bSaveState ) // frozen
            return;

        // Example: device 90 plus display rotation 270 gives 360 % 360 = 0.
        iDeviceOrientation = Util.RoundOrientation(orientation, iDeviceOrientation);
        // Compensate the orientation of the screen
        int orientationCompensation = (iDeviceOrientation + Util.GetDisplayRotation(mActivity)) % 360;
        if( iOrientationCompensation != orientationCompensation )
            iOrientationCompensation = orientationCompensation;

        if(mRotateControl != null)
            mRotateControl .setDegree(iOrientationCompensation);

        GetLayoutControlObject().OnOrientationChanged(iOrientationCompensation);
    }

    @Override
    public void SetSingleTapUpListener(View singleTapArea) {

    }

    @Override
    public void OnSingleTapUp(View view, int x, int y) {
        if ( Util.checkNull(GetLayoutControlObject()) == true || mActivity.IsInCameraApp() == false )
            return;

        GetLayoutControlObject().OnSingleTapUp(view, x, y);
    }

    @Override
    public void OnLongPress(View view, int x, int y) {

    }

    @Override
    public void OnFullScreenChanged(boolean full)
    {
        CameraLog.i(TAG, "[Panorama] OnFullScreenChanged() " + full);
        // Full-screen state gates both gestures and the capture command.
        bScreenNailActive = full;

        if ( mPreviewGestures != null )
            mPreviewGestures.SetEnable(full);

        if ( Util.checkNull(GetLayoutControlObject()) == true )
            return;

        GetLayoutControlObject().OnFullScreenChanged(full);
    }

    @Override
    public void OnCaptureAnimationEnded() {

    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void SetParameter(String name, String value) {
    }

    @Override
    public void SetParameter(String name, int value) {
    }

    @Override
    public void SetParameter(long what) {
    }

    @Override
    public void SetUpdateParameter(long what)
    {
        // Applies the parameter groups given by the bit mask to the device.
        _SetCameraParameters(what);
    }

    private void _SetCameraParameters(long updateSet)
    {
        // Fetches fresh parameters into AppData, applies each group whose bit is set, and writes
        // the result back. For UPDATE_PARAM_ZOOM alone, only zoom changes.
        CameraLog.i(TAG, "[Panorama] _SetCameraParameters() :: updateSet = " + updateSet);

        if (mAppData.GetDevice() != null)
        {
            try{

                android.hardware.Camera.Parameters mParam = mAppData.GetDevice().getParameters();
                mAppData.SetParam(mParam);

                if ((AppData.UPDATE_PARAM_ZOOM & updateSet) != 0) {
                    _UpdateCameraParametersZoom(mParam);
                }

                if ((AppData.UPDATE_PARAM_BRIGHTNESS & updateSet) != 0) {
                    _UpdateCameraParametersBrightness(mParam);
                }

                if ((AppData.UPDATE_PARAM_WHITE_BALANCE & updateSet) != 0) {
                    _UpdateCameraParametersWhiteBalance(mParam);
                }

                if ((AppData.UPDATE_PARAM_SCENE_MODE & updateSet) != 0) {
                    _UpdateCameraParametersSceneMode(mParam);
                }

                if ((AppData.UPDATE_PARAM_COLOR_EFFECT & updateSet) != 0) {
                    _UpdateCameraParametersColorEffect(mParam);
                }

                if ((AppData.UPDATE_PARAM_FLASH & updateSet) != 0) {
                    _UpdateCameraParametersFLASH(mParam);
                }

                if ((AppData.UPDATE_PARAM_ANTI_BANDING & updateSet) != 0) {
                    _UpdateCameraParametersAntiBanding(mParam);
                }

                if ((AppData.UPDATE_PARAM_ANTI_SHAKE & updateSet) != 0) {
                    _UpdateCameraParametersAntiShake(mParam);
                }

                if ((AppData.UPDATE_PARAM_BEAUTY & updateSet) != 0) {
                    _UpdateCameraParametersBeauty(mParam);
                }

                if ((AppData.UPDATE_PARAM_COLOR_EXTRACT & updateSet) != 0) {
                    _UpdateCameraParametersColorExtract(mParam);
                }

                if ((AppData.UPDATE_PARAM_SOUND_PLAY & updateSet) != 0) {
                    _UpdateCameraParametersSoundPaly(mParam);
                }

            }catch(Exception exception) {
                // A failed update is only logged, and the write below is still attempted.
                CameraLog.e(TAG, "[Camera] set parameters exception = " + exception);
            }

            CameraLog.i(TAG, "[Camera] set parameters :: mParameters.toString() = " + mAppData.GetParam().flatten());

            if (mAppData.GetDevice() != null)
            {
                try{
                    mAppData.GetDevice().setParameters(mAppData.GetParam());
                }catch(Exception exception) {
                    if(Util.IsEngMode())
                        throw new RuntimeException("[Camera] device set parameters exception", exception);
                    else
                        CameraLog.e(TAG, "[Camera] set parameters exception = " + exception);
                }
            }
        }
    }

    private void _UpdateCameraParametersZoom(android.hardware.Camera.Parameters param) {
        // Writes to AppData's stored parameters rather than to the argument.
        if(mAppData.GetParam().isZoomSupported())
            mAppData.GetParam().setZoom(mAppData.getZoomValue());
    }

    private void _UpdateCameraParametersBrightness(android.hardware.Camera.Parameters param) {
        String mEV = mAppData.GetComboPref().getString("pref_setting_ev", mActivity.getString(R.string.pref_setting_ev_default));
        mAppData.GetParam().set("luma-adaptation", mEV);
    }

    private void _UpdateCameraParametersWhiteBalance(android.hardware.Camera.Parameters param) {
        // White balance is set to auto when supported; no preference is read.
        String whiteBalance = android.hardware.Camera.Parameters.WHITE_BALANCE_AUTO;

        if (Util.IsSupported(whiteBalance, param.getSupportedWhiteBalance())) {
            param.setWhiteBalance(whiteBalance);
            CameraLog.i(TAG, "[Panorama] set param wb = " + whiteBalance);
        }
    }

    private void _UpdateCameraParametersSceneMode(android.hardware.Camera.Parameters param) {
        // not support
    }

    private void _UpdateCameraParametersColorEffect(android.hardware.Camera.Parameters param) {
        String mEffectGroup = null;
        String colorEffect = null;

        // Mono, sepia and aqua read their own preference, and none selects "none". Any other group
        // keeps the color tone default. The value is applied only if supported.
        mEffectGroup = mAppData.GetComboPref().getString("pref_effect_group", mActivity.getString(R.string.pref_effect_group_default));
        colorEffect = mActivity.getString(R.string.pref_effect_color_tone_default);

        if(mEffectGroup != null && mEffectGroup.equals("pref_effect_color_mono"))
            colorEffect = mAppData.GetComboPref().getString("pref_effect_color_mono", mActivity.getString(R.string.pref_effect_color_tone_default));
        else if(mEffectGroup != null && mEffectGroup.equals("pref_effect_color_sepia"))
            colorEffect = mAppData.GetComboPref().getString("pref_effect_color_sepia", mActivity.getString(R.string.pref_effect_color_tone_default));
        else if(mEffectGroup != null && mEffectGroup.equals("pref_effect_color_aqua"))
            colorEffect = mAppData.GetComboPref().getString("pref_effect_color_aqua", mActivity.getString(R.string.pref_effect_color_tone_default));
        else if(mEffectGroup != null && mEffectGroup.equals("pref_effect_none"))
            colorEffect = "none";

        if (Util.IsSupported(colorEffect, param.getSupportedColorEffects())) {
            param.setColorEffect(colorEffect);
            CameraLog.i(TAG, "[panorama] set param color effect = "+ colorEffect);
        }
    }

    private void _UpdateCameraParametersFLASH(android.hardware.Camera.Parameters param) {
        // always force off.

        String value = android.hardware.Camera.Parameters.FLASH_MODE_OFF;

        CameraLog.w(TAG, "panorama mode, flash is not set param(value is " + value + ")");
        // Flash mode is set to off.
        param.setFlashMode(value);
    }

    private void _UpdateCameraParametersAntiBanding(android.hardware.Camera.Parameters param) {
        String mAntiBanding = mAppData.GetComboPref().getString("pref_setting_anti_banding", mActivity.getString(R.string.pref_setting_anti_banding_default));

        if(CameraFeatures.IsSupportedUsedAntiBanding() == true)
        {
            CameraLog.d(TAG, "[Camera] antibanding mAntiBanding = " + mAntiBanding);
           // Set only when the feature is enabled and the device lists the value.
           if(Util.IsSupported(mAntiBanding, param.get("antibanding-values")))
               param.set("antibanding", mAntiBanding);
           else
               CameraLog.w(TAG, "[Camera] antibanding is not supported");
        }
    }

    private void _UpdateCameraParametersAntiShake(android.hardware.Camera.Parameters param) {
        String mAntiShake = mAppData.GetComboPref().getString("pref_setting_anti_shake", mActivity.getString(R.string.pref_setting_anti_shake_default));

        CameraLog.w(TAG, "[Camera] mAntiShake = " + mAntiShake);
        // Set only when the device lists the value; otherwise a warning is logged.
        if(Util.IsSupported(mAntiShake, param.get("almero-antishake-values")))
            param.set("almero-antishake", mAntiShake);
        else
            CameraLog.w(TAG, "[Camera] is not supported antishake");
    }

    private void _UpdateCameraParametersBeauty(android.hardware.Camera.Parameters param) {
        // not support
    }

    private void _UpdateCameraParametersColorExtract(android.hardware.Camera.Parameters param) {
        // Color extraction is turned off in this mode.
        mAppData.GetParam().set("almero-colorextraction", "off");
    }

    private void _UpdateCameraParametersSoundPaly(android.hardware.Camera.Parameters param) {
        _ShutterSoundPlay();
    }

    private void _ShutterSoundPlay()
    {
        CameraLog.i(TAG, "[Camera] _ShutterSoundPlay()");
        // No sound is played here. The on/off preference is copied into the shutter-sound
        // parameter when the device lists it.
        String shutterSound = mActivity.getString(R.string.pref_setting_shutter_sound_default);

        if(mAppData.GetComboPref() !=null)
            shutterSound = mAppData.GetComboPref().getString("pref_setting_shutter_sound", mActivity.getString(R.string.pref_setting_shutter_sound_default));


        if(Util.IsSupported(shutterSound, mAppData.GetParam().get("shutter-sounds-values")))
        {
            if(shutterSound.equals("on"))
                mAppData.GetParam().set("shutter-sound", "on");
            else
                mAppData.GetParam().set("shutter-sound", "off");
        }
    }

    @Override
    public void SetOperHandler(int what, int count) {
        // 35 starts smooth zoom to count, 37 sets the zoom and writes it, and 48 saves brightness
        // and writes luma-adaptation.
        switch(what)
        {
            case 35 :
                mAppData.GetDevice().startSmoothZoom(count);
                break;

            case 37 :
                mAppData.setZoomValue(count);
                _UpdatePanoramaParametersZoom();
                _DeviceSetParameters(mAppData.GetParam());
                break;

            case 48 :
                CameraSettings.WritePreferredCameraBright(mAppData.GetComboPref(), count);
                _UpdatePanoramaParametersBright();
                _DeviceSetParameters(mAppData.GetParam());
                break;

            default:
                break;
        }

    }

    @Override
    public void SetOperHandler(int what) {
        switch(what)
        {
          // Starts a sweep only with storage space left, no save running and full screen active.
          // With no space, it completes and updates storage instead.
          case 21 :

              if (StorageFactory.GetInstance().getRemainStorageState())
              {
                  if (bSaveState == false && bScreenNailActive )
                  {
                      _StartCapture();
                      GetLayoutControlObject().UnSetPreviewLayout();
                  }
              }
              else
              {
                  GetLayoutControlObject().onCaptureComplete();
                  StorageFactory.GetInstance().updateStorage(mAppData);
              }
              break;

          case 22 :
              // Stops the sweep normally, so stitching starts, and clears the layout.
              _StopCapture(false);
              GetLayoutControlObject().ClearLayoutAll();
              break;

          case 36 :
              mAppData.GetDevice().stopSmoothZoom();
              break;

          // 38 and 50 zoom out and 39 and 49 zoom in, by steps of 6 or 3.
          case 38 :
              _SetZoomControl(1, 6);
              break;

          case 39 :
              _SetZoomControl(0, 6);
              break;

          case 49 :
              _SetZoomControl(0, 3);
              break;

          case 50 :
              _SetZoomControl(1, 3);
              break;

          default:
            break;

        }
    }

    @Override
    public void SetOperHandler(int what, boolean state) {
    }

    @Override
    public void SetFocusOperHandler(int what) {
    }

    private void _GotoQuickview()
    {
        // Opens quick view with the saved URI unless paused, blocked, set to off or in secure
        // camera; the URI is then cleared.
        String mSaveAfterView = mAppData.GetComboPref().getString("pref_setting_goto_viewer", mActivity.getString(R.string.pref_setting_goto_viewer_default));

        if( !mActivity.mPaused && !bBlockGoToQuickView )
        {
            if( !mSaveAfterView.equals("off") && !Util.getSecureCamera())
                mActivity.GotoQuickView(mSaveAfterView, mAppData.GetLastUri());

            mAppData.SetLastUri(null);
        }
    }

    // state 0 zooms in, state 1 zooms out.
    private void _SetZoomControl(int state, int step)
    {
        // A focus in progress is released and cancelled before the zoom changes.
        if ( mAppData.GetDeviceState() == AppData.FOCUSING && !Util.checkNull(GetLayoutControlObject()))
        {
            GetLayoutControlObject().OnFocusRelease();
            GetLayoutControlObject().CancelAutoFocus();
        }

        if(state == 0)
        {
            // Moves by twice the step and snaps to the ends. With a maximum of 30, 26 + 12 = 38 is
            // at least 29, so it becomes 30; on the way out 4 - 6 = -2 is at most 1, so it becomes
            // 0. Only steps of 6 show the limit toast.
            mAppData.setZoomValue(mAppData.getZoomValue() + (step*2));

            if(mAppData.getZoomValue() >= mAppData.GetParam().getMaxZoom() -1)
            {
                mAppData.setZoomValue(mAppData.GetParam().getMaxZoom());
                if(step == 6)
                    Util.ShowCustomStringToast(mActivity, mActivity.getResources().getString(R.string.zoom_in_max), Toast.LENGTH_SHORT);
            }

        }
        else if(state == 1)
        {
            mAppData.setZoomValue(mAppData.getZoomValue() - (step*2));

            if(mAppData.getZoomValue() <= 1)
            {
                mAppData.setZoomValue(0);
                if(step == 6)
                    Util.ShowCustomStringToast(mActivity, mActivity.getResources().getString(R.string.zoom_out_max), Toast.LENGTH_SHORT);
            }
        }

        _SetCameraParameters(AppData.UPDATE_PARAM_ZOOM);

        if (Util.checkNull(GetLayoutControlObject()) == false)
             GetLayoutControlObject().SetZoomIndex(mAppData.getZoomValue());

    }

    /** Pinch zoom sets the level outright, with the same focus release as the zoom keys. */
    @Override
    public void ZoomControlByValue(int value)
    {
        if ( mAppData.GetDeviceState() == AppData.FOCUSING && !Util.checkNull(GetLayoutControlObject()))
        {
            GetLayoutControlObject().OnFocusRelease();
            GetLayoutControlObject().CancelAutoFocus();
        }

        // The value is stored as given, without the snapping _SetZoomControl applies.
        mAppData.setZoomValue(value);
        _SetCameraParameters(AppData.UPDATE_PARAM_ZOOM);

        if (Util.checkNull(GetLayoutControlObject()) == false)
             GetLayoutControlObject().SetZoomIndex(mAppData.getZoomValue());
    }

    @Override
    public void SetParameter(long what, int value) {
    }

    /**
     * Handles the first preview frame after each start and records smooth zoom changes into
     * AppData.
     */
    private final class OneShotPreviewCallback implements android.hardware.Camera.PreviewCallback, android.hardware.Camera.OnZoomChangeListener
    {
        @Override
        public void onPreviewFrame(byte[] data, android.hardware.Camera camera)
        {
            ((Camera)mActivity).OnShotPreviewFrame();
            GetLayoutControlObject().OnPreviewFrame(data, camera);

            try
            {
                // The zoom listener is set on the first frame; an exception is ignored.
                mAppData.GetDevice().setZoomChangeListener(this);
            }
            catch (Exception e)
            {

            }
        }

        @Override
        public void onZoomChange(int zoomValue, boolean stopped, android.hardware.Camera camera) {
            // Keeps the stored zoom in step with smooth zoom progress.
            mAppData.setZoomValue(zoomValue);
        }
    }

    @Override
    public void onScaleBegin() {
    }

    @Override
    public void onScaleEnd() {
    }

    @Override
    public void StorageChanged()
    {
        CameraLog.d(TAG, "StorageChanged");

        // A storage change while saving finishes the activity. Otherwise it aborts any sweep,
        // tears down camera and mosaic, and reopens on a new setup thread.
        if( bSaveState )
            mActivity.finish();
        else
        {
            if ( mAppData.GetPanoramaCaptureState() == 1 )
            {
                if ( iCallState == TelephonyManager.CALL_STATE_OFFHOOK )
                    bIsCalling = true;
                Util.ShowCustomStringToast(mActivity, mActivity.getResources().getString(R.string.capture_cancel), Toast.LENGTH_SHORT);
                _StopCapture(true);
                _Reset();
                GetLayoutControlObject().SetPreviewLayout();
            }

            _StopDevicePreview();
            _CloseDevice();

            if ( mMosaicPreviewRenderer != null )
            {
                mMosaicPreviewRenderer.release();
                mMosaicPreviewRenderer = null;
            }

            if ( bMosaicFrameProcInit )
            {
                mMosaicFrameProcessor.clear();
                bMosaicFrameProcInit = false;
            }

            if (mWaitProcessorTask != null) {
                mWaitProcessorTask.cancel(true);
                mWaitProcessorTask = null;
            }

            CameraScreenNail screenNail = (CameraScreenNail)mActivity.mCameraScreenNail;
            if ( screenNail.getSurfaceTexture() != null )
            {
                screenNail.releaseSurfaceTexture();
                bScreenNailActive = false;
            }

            mActivity.SetIsPanoramaAfterInit(false);

            if(mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED )
                OnCreateCameraScreenNail();

            tSetUpDeviceThread = new SetUpDeviceThread();
            tSetUpDeviceThread.start();
        }
    }

    private void _GetLastThumbNail() {
        mActivity.SaveThumbnailToFile();
        mActivity.GetLastThumbnail();
    }

    @Override
    public void onBatteryStateChanged(int batteryState)
    {
        CameraLog.d(TAG, "onBatteryStateEvent() " + batteryState);

        // A battery level of 5 or below shows the low battery popup.
        if(batteryState <= 5)
            mMainHandler.sendEmptyMessage(SHOW_LOWBATTERY_POPUP);
    }

    @Override
    public void onCallStateChanged(int callState) {
        CameraLog.d(TAG, "onCallStateChanged() " + callState);
        iCallState = callState;
    }

    @Override
    public void onMediaStateChanged() {
        CameraLog.d(TAG, "onMediaStateEvent()");
        mMainHandler.sendEmptyMessage(STORAGE_CHANGED);
    }

    @Override
    public void onRingerModeStateChanged(int audioSystemState) {
        CameraLog.d(TAG, "onRingerModeStateEvent() "+ audioSystemState);
        mMainHandler.sendEmptyMessage(SHOW_VOLUME_POPUP);
    }

    @Override
    public void onHeadSetStateChanged(int headsetState) {
        CameraLog.d(TAG, "onHeadSetStateChanged() " + headsetState);
    }

    @Override
    public void OnSmartCoverOpen() {
    }

    @Override
    public void OnSmartCoverClose()
    {
        // Same as the back press cases, but without the pause and failure guards.
        if( mAppData.GetDeviceState() == AppData.PREVIEW_STOPPED && mAppData.GetPanoramaCaptureState() == 0 )
        {
            if ( bSaveState )
            {
                Util.ShowCustomStringToast(mActivity, mActivity.getResources().getString(R.string.capture_cancel), Toast.LENGTH_SHORT);
                bSaveState = false;
                GetLayoutControlObject().SetPreviewLayout();
            }

            _CancelHighResComputation();
        }
        else
        {
            if (mAppData.GetPanoramaCaptureState() == 1)
            {
                Util.ShowCustomStringToast(mActivity, mActivity.getResources().getString(R.string.capture_cancel), Toast.LENGTH_SHORT);
                _StopCapture(true);
                GetLayoutControlObject().SetPreviewLayout();
                _Reset();
                mMainHandler.sendEmptyMessage(HIGH_RES_MOSAIC_TERMINATED);
            }
        }
    }

    private void _ResetIdleTimer() {
        CameraLog.i(TAG, "[Panorama] _ResetIdleTimer()");
        // Removes any pending idle timeout. Used on pause.
        mMainHandler.removeMessages(IDLE_TIMER);
    }

    private void _KeepIdleTimerOnAwhile() {
        CameraLog.i(TAG, "[Panorama] _KeepIdleTimerOnAwhile()");
        // Restarts the two-minute countdown.
        mMainHandler.removeMessages(IDLE_TIMER);
        mMainHandler.sendEmptyMessageDelayed(IDLE_TIMER, DEFAULT_IDLE_TIME);
    }

    private void _ClearScreenOnFlag() {
        Window w = mActivity.getWindow();
        if (w != null) {
            // The keep-screen-on flag is cleared only if set.
            if ((w.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
                w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private void _AddScreenOnFlag() {
        Window w = mActivity.getWindow();
        if (w != null) {
            // The flag is added only if not already set.
            if ((w.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
                w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private void _ReleaseHandler() {
        CameraLog.i(TAG, "[Panorama] releaseHandler");
        // Drops every pending message type except IDLE_TIMER, which _ResetIdleTimer removes.
        mMainHandler.removeMessages(APP_CRASH_POPUP);
        mMainHandler.removeMessages(SHOW_HW_ERROR_POPUP);
        mMainHandler.removeMessages(DISABLE_CAM_POPUP);
        mMainHandler.removeMessages(HIGH_RES_MOSAIC_CREATED);
        mMainHandler.removeMessages(HIGH_RES_MOSAIC_NULL);
        mMainHandler.removeMessages(HIGH_RES_MOSAIC_TERMINATED);
        mMainHandler.removeMessages(HIDE_INDICATION);
        mMainHandler.removeMessages(EXIT_COMPASS);
        mMainHandler.removeMessages(SHOW_LOWBATTERY_POPUP);
        mMainHandler.removeMessages(SHOW_VOLUME_POPUP);
        mMainHandler.removeMessages(PLAY_SHUTTER_SOUND);
        mMainHandler.removeMessages(STOP_SHUTTER_SOUND);
        mMainHandler.removeMessages(START_CAMERA_HANDLER);
        mMainHandler.removeMessages(STORAGE_CHANGED);
        mMainHandler.removeMessages(APP_FATALERROR_FINISH);
        mMainHandler.removeMessages(DEVICE_INITIALIZE);
    }

    private void OnCreateCameraScreenNail(){
        // Secure camera creates the screen nail with false, and the camera app with true;
        // otherwise none is created.
        if(Util.getSecureCamera() == true)
            mActivity.CreateCameraScreenNail(false);
        else if(mActivity.IsInCameraApp() == true)
            mActivity.CreateCameraScreenNail(true);
    }
}
