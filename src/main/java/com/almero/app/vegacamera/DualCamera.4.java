package com.almero.app.vegacamera;

import android.annotation.TargetApi;
import android.media.CamcorderProfile;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import com.almero.app.vegacamera.callback.CameraErrorCb;
import com.almero.app.vegacamera.controller.DualLayoutControl;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICamera;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.operator.ILayoutControl;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.ui.LayoutChangeNotifier;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.video.DualRecord;
import com.almero.app.vegacamera.video.VideoHashMap;
import java.util.List;

public class DualCamera implements ICamera, IOperInterface,
		CameraErrorCb.CameraErrorCbListener,
		android.hardware.Camera.FaceDetectionListener, PreviewGestures.Listener, ICapture.CaptureCompleteListener,
		DualRecord.Listener {

    public static final VideoHashMap.DefaultHashMap<String, Integer> VIDEORESOLUTION_QUALITY_TABLE =
            new VideoHashMap.DefaultHashMap<String, Integer>();


	protected ActivityBase mActivity = null;
	protected AppData mAppData = null;

	private DualCameraManager.CameraProxy mCameraProxy = null;

	private CamcorderProfile mProfile = null;
	private DualPreviewManager mDualPreview = null;
	
	private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    private int mDisplaydh = 0;
    private int mDisplaydw = 0;

    /**
     * Defaults are used until updateDualPreviewSize reads non-zero sizes from both cameras.
     */
    private int mDualPreviewWidth = 1920;
    private int mDualPreviewHeight = 1080;
	private float mPreviewRatio = 0;

	private int mMainPreviewWidth = 1920;
	private int mMainPreviewHeight = 1080;

	private int mFrontPreviewWidth = 1920;
	private int mFrontPreviewHeight = 1080;

	private ILayoutControl mDualLayoutControl = null;
	protected ICapture mCapture = null;
	protected IOperInterface mCameraPInterface = null;

	protected PreviewFrameLayout mPreviewFrameLayout = null;

	private boolean mAeLockSupported = false;
	private boolean mAwbLockSupported = false;

	private boolean mFocusAreaSupported = false;
	private boolean mMeteringAreaSupported = false;
	/**
	 * Set when the video size forces a new preview size; consumed in _SetCameraParametersWhenIdle.
	 */
	private boolean mPreviewSizeChanged = false;

	/**
	 * Bitmask of pending AppData.UPDATE_PARAM_* flags waiting for the camera to become idle.
	 */
	private long mUpdateSet = 0;
	protected final Handler mHandler;

   /**
    * With mirror off on camera id 1, pictures are flipped horizontally at 90/270 degrees and
    * vertically otherwise. Every other case turns flipping off.
    */
   private void _CameraSetForSnapshotFlip() {
        if (mCameraProxy != null) {
            CameraLog.i("DualCamera", "_CameraSetForSnapshotFlip getParameters");
            android.hardware.Camera.Parameters param = mCameraProxy.getParameters();
            String str = mAppData.GetComboPref().getString(
                    "pref_setting_mirror",
                    mActivity.getString(R.string.pref_setting_mirror_default));
            if (param != null) {
                if (str.equals("off") && (CameraSettings.GetCameraId() == 1)) {
                    int orientation = GetOrientation();
                    if (orientation == 90 || orientation == 270) {
                        param.set("snapshot-picture-flip", "flip-h");
                        CameraLog.i("DualCamera", "_CameraSetForSnapshotFlip snapshot-picture-flip flip-h");
                    } else {
                        param.set("snapshot-picture-flip", "flip-v");
                        CameraLog.i("DualCamera", "_CameraSetForSnapshotFlip snapshot-picture-flip flip-v");
                    }
                } else {
                    param.set("snapshot-picture-flip", "off");
                    CameraLog.i("DualCamera", "_CameraSetForSnapshotFlip snapshot-picture-flip off");
                }
                if (mCameraProxy != null) {
                    try {
                        mCameraProxy.setParameters(param);
                    } catch (Exception e) {
                        // In eng mode a rejected parameter set crashes immediately; otherwise it
                        // is only logged.
                        if(Util.IsEngMode()) {
                            throw new RuntimeException("device set parameters exception", e);
                        } else {
                            CameraLog.e("DualCamera", "set parameters exception = " + e);
                        }
                    }
                }
            }
        }
    }

	private void _SetPreviewFrameLayoutAspectRatio() {
		CameraLog.i("DualCamera", "_SetPreviewFrameLayoutAspectRatio");
		// Refresh the sizes first so the ratio and offsets below use the current main or front
		// preview size.
		updateDualPreviewSize();
		// The divisor is never zero: the dual size keeps its 1920x1080 default or a previous value
		// unless both cameras report non-zero sizes.
		mPreviewFrameLayout.setAspectRatio((double) mDualPreviewWidth / mDualPreviewHeight);
		// Worked example: a 1920x1200 display with a 1920x1080 preview gives dh = (1200 -
		// 1080*1.0)/2 = 60 and dw = (1920 - 1920*1.111)/2 ≈ -106. The int cast truncates toward
		// zero, and one offset is negative whenever the aspect ratios differ.
		mDisplaydh = (int) ((mDisplayHeight - (mDualPreviewHeight * ((float)mDisplayWidth / mDualPreviewWidth))) / 2);
        mDisplaydw = (int) ((mDisplayWidth - (mDualPreviewWidth * ((float)mDisplayHeight / mDualPreviewHeight))) / 2);

        mPreviewRatio = (float)mDualPreviewWidth / mDualPreviewHeight;

        CameraLog.d("DualCamera", "_SetPreviewFrameLayoutAspectRatio preview " + mDualPreviewWidth + "X" + mDualPreviewHeight);
        CameraLog.d("DualCamera", "_SetPreviewFrameLayoutAspectRatio dw " + mDisplaydw + ", dh " + mDisplaydh);
	}

    private void updateDualPreviewSize() {
        if (mCameraProxy != null) {
            // Lock the proxy so the main and front sizes are read as one consistent pair.
            synchronized (mCameraProxy) {

                android.hardware.Camera.Size temp = mCameraProxy.getMainParameters().getPreviewSize();
                mMainPreviewHeight = temp.height;
                mMainPreviewWidth = temp.width;
                temp = mCameraProxy.getFrontParameters().getPreviewSize();
                mFrontPreviewHeight = temp.height;
                mFrontPreviewWidth = temp.width;
                CameraLog.d("DualCamera", "updateDualPreviewSize mainpreview " + mMainPreviewWidth + "X"
                        + mMainPreviewHeight);
                CameraLog.d("DualCamera", "updateDualPreviewSize frontpreview " + mFrontPreviewWidth + "X"
                        + mFrontPreviewHeight);

                // If either camera reports a zero dimension, the dual size and video profile are
                // left untouched and the error path is taken instead.
                if ((mMainPreviewHeight == 0) || (mMainPreviewWidth == 0) || (mFrontPreviewHeight == 0)
                        || (mFrontPreviewWidth == 0)) {
                    _ShowErrorAndFinish(101, 0);
                } else {
                    // Main position 0 means the main camera's preview size drives the layout; any
                    // other value uses the front camera's size.
                    if (mDualPreview.getMainPosition() == 0) {
                        mDualPreviewHeight = mMainPreviewHeight;
                        mDualPreviewWidth = mMainPreviewWidth;
                    } else {
                        mDualPreviewHeight = mFrontPreviewHeight;
                        mDualPreviewWidth = mFrontPreviewWidth;
                    }

                    CameraLog.d("DualCamera", "updateDualPreviewSize preview " + mDualPreviewWidth + "X"
                            + mDualPreviewHeight);
                    _ReadVideoProfile();
                }
            }
        }
    }

	private void _ReadVideoProfile() {
		CameraLog.i("DualCamera", "_ReadVideoProfile()");
		// Fall back to 720P unless the intent or the resource tables pick another quality. An
		// intent extra outside 0..7 is ignored and keeps this default.
		int videoQuality = CamcorderProfile.QUALITY_720P;
		if (mActivity.getIntent().hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
			int extraVideoQuality = mActivity.getIntent().getIntExtra(
					MediaStore.EXTRA_VIDEO_QUALITY, 0);
			if (extraVideoQuality >= 0 && extraVideoQuality <= 7) {
				videoQuality = extraVideoQuality;
			}
        } else if (Util.GetCaptureIntent(mActivity) == 6
                || Util.GetCaptureIntent(mActivity) == 8) {
            String videoQuality1 = mActivity.getString(R.string.mms_resolution);
            videoQuality = VIDEORESOLUTION_QUALITY_TABLE.get(videoQuality1);
		} else {
            String videoSize = mActivity.getString(R.string.dual_video_size);
            videoQuality = VIDEORESOLUTION_QUALITY_TABLE.get(videoSize);
		}

		// If CamcorderProfile rejects the quality, mProfile and the AppData profile stay as they
		// were and the exception reaches the caller.
		try {
			mProfile = CamcorderProfile.get(videoQuality);
			mAppData.setProfile(mProfile);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException();
		}
	}

	protected void _SetPramInterface(IOperInterface listner) {
		mCameraPInterface = listner;
	}

   /**
    * Creates the layout control and sets this object as the interface only if none exists yet, so
    * repeated calls keep existing instances. Tips are shown only when the factory value is 0 and
    * GetIs4648test is false.
    */
   protected void _CreateLayoutInstance() {
        CameraLog.i("DualCamera", " _CreateLayoutInstance()");

        if (Util.checkNull(GetLayoutControlObject())) {
            mDualLayoutControl = new DualLayoutControl(mActivity);
        }

        if (Util.checkNull(mCameraPInterface)) {
            _SetPramInterface(this);
        }

        GetLayoutControlObject().Init(mAppData, mCameraPInterface);
        if (((Camera) mActivity)._GetPreferredFactoryValue() == 0
                && !mAppData.GetIs4648test()) {
            GetLayoutControlObject().ShowCameraTipsAll();
        }
        SetFloatingViewActive(false);
    }

   protected ILayoutControl GetLayoutControlObject() {
       return mDualLayoutControl;
   }

   protected void ReleaseLayoutControlObject() {
       mDualLayoutControl = null;
   }

   /**
    * Releases the capture first, then clears the interface, then releases the layout control and
    * drops its reference.
    */
   protected void _DestroyLayoutInstance() {
       CameraLog.i("DualCamera", " _DestroyLayoutInstance()");

       if (!Util.checkNull(mCapture)) {
           mCapture.onRelease();
           mCapture = null;
       }

       if (!Util.checkNull(mCameraPInterface)) {
           _SetPramInterface(null);
       }

       if (!Util.checkNull(GetLayoutControlObject())) {
           GetLayoutControlObject().Release();
           ReleaseLayoutControlObject();
       }
   }

   private void _InitializeMiscControls() {
        CameraLog.i("DualCamera", " _InitializeMiscControls()");

        if (mPreviewFrameLayout == null) {
            mPreviewFrameLayout = (PreviewFrameLayout) mActivity.findViewById(R.id.frame);
        }

        SetSingleTapUpListener(mPreviewFrameLayout);
        mPreviewFrameLayout.setOnSizeChangedListener(new PreviewFrameLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int width, int height) {
            }
        });

        mPreviewFrameLayout.setOnLayoutChangeListener(new LayoutChangeNotifier.Listener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom) {
            }
        });
    }

    protected void _SetCameraParametersWhenIdle(AppData appdata, long additionalUpdateSet) {
        CameraLog.i("DualCamera", "_SetCameraParametersWhenIdle() :: additionalUpdateSet = " + additionalUpdateSet);
        // Flags are ORed in, so updates requested while the camera was busy are kept until they
        // are applied.
        mUpdateSet |= additionalUpdateSet;
        CameraLog.w("DualCamera", "mUpdateSet = " + mUpdateSet);

        // This matches only when picture size is the sole pending flag, not when it is combined
        // with others.
        if (mUpdateSet == AppData.UPDATE_PARAM_PICTURESIZE) {
            _UpdatePreferenceRemoteOnly();
        }

        // With no camera the pending flags are dropped, not deferred.
        if (mCameraProxy == null) {
            mUpdateSet = 0;
        } else {
            // Apply and clear only when idle. When busy, at most one retry message 2 is queued,
            // because hasMessages stops duplicates.
            if (_IsCameraIdle()) {
                setDualCameraParameters(mUpdateSet);
                mUpdateSet = 0;
            } else if (!mHandler.hasMessages(2)) {
                // Camera is busy: keep the pending set and retry later via the handler.
                final int delay = 1000;
                mHandler.sendEmptyMessageDelayed(2, delay);
            }

            // The flag is set by _UpdateCameraparametersVideoSize. It is cleared before the
            // restart so the layout and preview restart happen once per size change, and it is
            // checked whether or not parameters were applied in this call.
            if (mPreviewSizeChanged) {
                mPreviewSizeChanged = false;
                _SetPreviewFrameLayoutAspectRatio();
                _StartPreview();
            }
        }
    }

	protected void _UpdateRemoteDataPictureSize(String pictureSize) {
	}

	protected boolean _IsLowMagnification() {
		return false;
	}

   protected void _UpdateCameraParametersPictureSize(AppData appData) {
       String pictureSize = mAppData.GetComboPref()
               .getString("pref_setting_picture_size", null);
       // With no stored picture size the initial size is chosen; otherwise the stored string is
       // matched against the supported sizes.
       if (pictureSize == null) {
           CameraSettings.InitialCameraPictureSize(mActivity, appData.GetParam());
       } else {
           List<android.hardware.Camera.Size> supported = appData.GetParam().getSupportedPictureSizes();
           CameraSettings.SetCameraPictureSize(pictureSize, supported, appData.GetParam());
       }
       // ZSL is turned off after every picture size update.
       appData.GetParam().setZSLMode("off");
    }

    /**
     * Changes the preview and video size only when the profile's frame size differs from the
     * current preview size. Otherwise param is left untouched and no restart is triggered.
     */
    private void _UpdateCameraparametersVideoSize(android.hardware.Camera.Parameters param) {
        android.hardware.Camera.Size original = param.getPreviewSize();
        String newVideoSize;

        _ReadVideoProfile();

        int videoFrameWidth = mProfile.videoFrameWidth;
        int videoFrameHeight = mProfile.videoFrameHeight;
        newVideoSize = String.format("%dx%d", videoFrameWidth, videoFrameHeight);

        if (original.width != videoFrameWidth || original.height != videoFrameHeight) {
            mPreviewSizeChanged = true;
            List<android.hardware.Camera.Size> supported = param.getSupportedVideoSizes();
            CameraSettings.SetVideoSize(newVideoSize, supported, param);

            // videosize have to set the previewsize
            param.setPreviewSize(videoFrameWidth, videoFrameHeight);
            CameraLog.i("DualCamera", "_UpdateCameraparametersVideoSize setPreviewSize "
                    + videoFrameWidth + "x" + videoFrameHeight);

            param.set("video-size", newVideoSize);
            CameraLog.i("DualCamera", "_UpdateCameraparametersVideoSize set video-size " + newVideoSize);
        }
    }

    /**
     * Both preview sources get the same profile frame size. Nothing happens until a profile has
     * been read.
     */
    protected void updateSurfaceTextureSourceSize() {
        if (mDualPreview != null && mProfile != null) {
            mDualPreview.setMainResolution(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
            mDualPreview.setFrontResolution(mProfile.videoFrameWidth, mProfile.videoFrameHeight);

            CameraLog.i("DualCamera", "updateSurfaceTextureSourceSize : "
                    + mDualPreview.getBasePreviewWidth()
                    + "X" + mDualPreview.getBasePreviewHeight());
        }
    }

	protected void _UpdateRemoteZoomValue(int zoomValue) {
	}

   /**
    * Main position 0 gives the main camera the main zoom value; otherwise the values swap. Only
    * this variant reports zoom to the remote hook. mCameraProxy must be non-null here.
    */
   protected void _UpdateCameraParametersZoom(android.hardware.Camera.Parameters param) {
       if (param.isZoomSupported()) {
           if (mCameraProxy.getMainPosition() == 0) {
               param.setZoom(mAppData.getZoomValue());
               _UpdateRemoteZoomValue(mAppData.getZoomValue());
           } else {
               param.setZoom(mAppData.getZoomValueSub());
               _UpdateRemoteZoomValue(mAppData.getZoomValueSub());
           }
       }
    }

	/**
	 * Mirror of _UpdateCameraParametersZoom for the second camera, using the opposite zoom value.
	 * It is not reported remotely.
	 */
	protected void _UpdateCameraParametersZoomSub(android.hardware.Camera.Parameters param) {
		if (param.isZoomSupported()) {
			if (mCameraProxy.getMainPosition() == 0) {
				param.setZoom(mAppData.getZoomValueSub());
			} else {
				param.setZoom(mAppData.getZoomValue());
			}
		}
	}

	protected void _UpdateCameraParametersBrightness(android.hardware.Camera.Parameters param) {
        String mEV = mAppData.GetComboPref().getString(
                "pref_setting_ev",
                mActivity.getString(R.string.pref_setting_ev_default));
        param.set("luma-adaptation", mEV);
    }

	@TargetApi(16)
	private void _SetAutoExposureLockIfSupported(android.hardware.Camera.Parameters param) {
		if (mAeLockSupported) {
			CameraLog.i("DualCamera", " _SetAutoExposureLockIfSupported(), bAeLockSupported == "
					+ mAeLockSupported);
		}
    }

   @TargetApi(16)
   private void _SetAutoWhiteBalanceLockIfSupported(android.hardware.Camera.Parameters param) {
       CameraLog.i("DualCamera", " _SetAutoExposureLockIfSupported(), bAwbLockSupported == "
               + mAwbLockSupported);
   }

   @TargetApi(14)
   private void _SetFocusAreasIfSupported(android.hardware.Camera.Parameters param) {
       CameraLog.i("DualCamera", " _SetFocusAreasIfSupported(), bFocusAreaSupported ==  "
               + mFocusAreaSupported);
       // With a hardware ISP, a null focus area is skipped so the previous areas remain. Without
       // one, null is passed through, and the platform treats null as letting the driver choose.
       if (mFocusAreaSupported) {
           if (CameraFeatures.IsSupportedHardWareISP()) {
               if (mAppData.getFocusArea() != null) {
                   param.setFocusAreas(mAppData.getFocusArea());
               }
           } else {
               param.setFocusAreas(mAppData.getFocusArea());
           }
       }
    }

   @TargetApi(14)
   private void _SetMeteringAreasIfSupported(android.hardware.Camera.Parameters param) {
       CameraLog.i("DualCamera", " _SetMeteringAreasIfSupported(), bMeteringAreaSupported ==  "
               + mMeteringAreaSupported);

       // Same null handling as _SetFocusAreasIfSupported, applied to metering areas.
       if (mMeteringAreaSupported) {
           if (CameraFeatures.IsSupportedHardWareISP()) {
               if (mAppData.GetFocusData().getMeteringArea() != null) {
                   param.setMeteringAreas(mAppData.GetFocusData().getMeteringArea());
               }
           } else {
               param.setMeteringAreas(mAppData.GetFocusData().getMeteringArea());
           }
       }
    }

	private void _UpdateCameraParametersPreference(android.hardware.Camera.Parameters param) {
		_SetAutoExposureLockIfSupported(param);
		_SetAutoWhiteBalanceLockIfSupported(param);
		_SetFocusAreasIfSupported(param);
	}

	private void _ShutterSoundPlay(android.hardware.Camera.Parameters param) {
        CameraLog.i("DualCamera", " _ShutterSoundPlay()");
        String shutterSound = null;
        if (mAppData.GetComboPref() != null) {
            shutterSound = mAppData.GetComboPref().getString(
                    "pref_setting_shutter_sound",
                    mActivity.getString(R.string.pref_setting_shutter_sound_default));
        }
        // The preference is applied only if listed in shutter-sounds-values, and any listed value
        // other than "on" becomes "off". Writes go to AppData's parameters, not to the param
        // argument.
        if (shutterSound != null && Util.IsSupported(shutterSound, mAppData.GetParam().get("shutter-sounds-values"))) {
            if (shutterSound.equals("on")) {
                mAppData.GetParam().set("shutter-sound", "on");
            } else {
                mAppData.GetParam().set("shutter-sound", "off");
            }
        }
    }

	private boolean _InApplicableWB() {
		boolean _InApplicable = false;
		if (((Camera) mActivity).IsBestFaceModule()) {
			_InApplicable = true;
		}
		return _InApplicable;
	}

   protected void _UpdateCameraParametersWhiteBalance(android.hardware.Camera.Parameters param) {
       String whiteBalance = mAppData.GetComboPref().getString(
               "pref_setting_wb",
               mActivity.getString(R.string.pref_setting_wb_default));
       if (_InApplicableWB()) // BestFace mode uses auto white balance
       {
           whiteBalance = "auto";
       }

       // An unsupported value leaves the current white balance unchanged.
       if (Util.IsSupported(whiteBalance, param.getSupportedWhiteBalance())) {
           param.setWhiteBalance(whiteBalance);
           CameraLog.i("DualCamera", " set param wb = " + whiteBalance);
       } else {
           param.getWhiteBalance();
       }
    }

   protected void _UpdateCameraParametersColorEffect(android.hardware.Camera.Parameters param) {
       String mEffectGroup = mAppData.GetComboPref().getString(
               "pref_effect_group",
               mActivity.getString(R.string.pref_effect_group_default));
       String colorEffect = mActivity.getString(R.string.pref_effect_color_tone_default);
       // Each effect group reads its own preference key. An unknown or null group keeps the
       // default color tone string.
       if (mEffectGroup != null && mEffectGroup.equals("pref_effect_color_mono")) {
           colorEffect = mAppData.GetComboPref().getString(
                   "pref_effect_color_mono",
                   mActivity.getString(R.string.pref_effect_color_tone_default));
       } else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_color_sepia")) {
           colorEffect = mAppData.GetComboPref().getString(
                   "pref_effect_color_sepia",
                   mActivity.getString(R.string.pref_effect_color_tone_default));
       } else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_color_aqua")) {
           colorEffect = mAppData.GetComboPref().getString(
                   "pref_effect_color_aqua",
                   mActivity.getString(R.string.pref_effect_color_tone_default));
       } else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_none")) {
           colorEffect = "none";
       }

       // The chosen effect is applied only when the camera lists it as supported; otherwise the
       // current effect stays.
       if (Util.IsSupported(colorEffect, param.getSupportedColorEffects())) {
           param.setColorEffect(colorEffect);
           CameraLog.i("DualCamera", " set param color effect = " + colorEffect);
       }
    }

   protected void _UpdateCameraParametersWDR(android.hardware.Camera.Parameters param) {
       // WDR is written only when a state exists and appears in the supported values list.
       if (mAppData.GetWdrState() != null
               && Util.IsSupported(mAppData.GetWdrState(), param.get("almero-wdr-mode-values"))) {
           if (mAppData.GetWdrState() != null) {
               param.set("almero-wdr-mode", mAppData.GetWdrState());
           } else {
               CameraLog.e("DualCamera", " app data wdr state is null");
           }
       } else {
           CameraLog.w("DualCamera", " is not supported wdr");
       }
    }

   protected void _UpdateCameraParametersHDR(android.hardware.Camera.Parameters param) {
       // Whenever HDR values are advertised, HDR is forced off.
       if (Util.checkNull(param.get("almero-hdr-values"))) {
           CameraLog.w("DualCamera", " is not supported hdr");
       } else {
           param.set("almero-hdr", "off");
       }
    }



	protected void _UpdateRemoteDataFlash(String mFlashMode) {
	}

	protected void _UpdateCameraParametersFLASH(android.hardware.Camera.Parameters param) {
        String flashMode = mAppData.GetComboPref().getString(
                "pref_flash_mode_camera",
                mActivity.getString(R.string.pref_flash_mode_camera_default));

        CameraLog.w("DualCamera", " flashMode = " + flashMode);
        List<String> supportedFlash = param.getSupportedFlashModes();
        if (Util.IsSupported(flashMode, supportedFlash)) {
            param.setFlashMode(flashMode);
            CameraLog.i("DualCamera", " _UpdateCameraParametersFLASH flashMode:" + flashMode);
        } else {
            CameraLog.i("DualCamera", " _UpdateCameraParametersFLASH flashMode:null");
        }
        // The remote hook receives the preference value even when it was not supported and not
        // applied.
        _UpdateRemoteDataFlash(flashMode);
    }

    /**
     * Dual mode always forces flash off without checking the supported flash modes.
     */
    protected void _UpdateCameraParametersFLASHOff(android.hardware.Camera.Parameters param) {
        String flashMode  = "off";
        CameraLog.w("DualCamera", "dual mode, flash is not set param(value is "
                + flashMode + ")");
        param.setFlashMode(flashMode );
    }

}
