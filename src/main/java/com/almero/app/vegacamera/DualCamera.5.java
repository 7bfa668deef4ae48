package com.almero.app.vegacamera;

import android.annotation.TargetApi;
import android.filterfw.core.GraphRunner;
import android.graphics.SurfaceTexture;

import com.almero.app.vegacamera.bridge.CameraScreenNail;
import com.almero.app.vegacamera.bridge.common.ApiHelper;
import com.almero.app.vegacamera.callback.CameraErrorCb;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICamera;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.video.DualRecord;
import java.io.IOException;

public class DualCamera implements ICamera, IOperInterface,
CameraErrorCb.CameraErrorCbListener, android.hardware.Camera.FaceDetectionListener, PreviewGestures.Listener,
ICapture.CaptureCompleteListener, DualRecord.Listener {
	protected ActivityBase mActivity = null;
	protected AppData mAppData = null;
	private DualCameraManager.CameraProxy mCameraProxy = null;
	private int mDualPreviewWidth = 1920;
	private int mDualPreviewHeight = 1080;

	private GraphRunner mRunner = null;
	private GraphRunner mOldRunner = null;
	private SurfaceTexture mSurfaceTexture = null;

	private SurfaceTexture mMainSurfaceTexture = null;
	private SurfaceTexture mFrontSurfaceTexture = null;

	private boolean mFocusAreaSupported = false;

	private int mCameraId = 0;
	private int mCameraDisplayOrientation = 0;

	protected int mDisplayOrientation = 0;
	private int mDisplayRotation = 0;

	private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
	/**
	 * This is null when the platform has no auto-focus-move callback, and it is cast back to
	 * AutoFocusMoveCallback where it is used.
	 */
	private final Object mAutoFocusMoveCallback = ApiHelper.HAS_AUTO_FOCUS_MOVE_CALLBACK ? new AutoFocusMoveCallback()
			: null;
	private final CameraErrorCb mErrorCallback = new CameraErrorCb();

	protected void _UpdateCameraParametersAntiBanding(android.hardware.Camera.Parameters param) {
		String mAntiBanding = mAppData.GetComboPref().getString("pref_setting_anti_banding",
				mActivity.getString(R.string.pref_setting_anti_banding_default));
		if (CameraFeatures.IsSupportedUsedAntiBanding() == true) {
			CameraLog.d("DualCamera"," antibanding mAntiBanding = " + mAntiBanding);
			// Antibanding is written only if the preference value is in the device's supported
			// list.
			if (Util.IsSupported(mAntiBanding, param.get("antibanding-values")))
				param.set("antibanding", mAntiBanding);
			else
				CameraLog.w("DualCamera"," antibanding is not supported");
		}
	}

	protected void _UpdateCameraParametersZSL(android.hardware.Camera.Parameters param) {
		try {
			// A null list means ZSL is unsupported. NoSuchMethodError covers framework builds
			// without these vendor methods, and in both cases param is left untouched.
			if (param.getSupportedZSLModes() == null) {
				return;
			}
		} catch (NoSuchMethodError e) {
			return;
		}
		CameraLog.i("DualCamera"," unset zsl mode");
		// When supported, ZSL is always switched off together with camera mode 0.
		param.setCameraMode(0);
		param.setZSLMode("off");
	}

	protected void _UpdateCameraParametersBurst(android.hardware.Camera.Parameters param, String count) {
		param.set("snapshot-burst-num", count);
	}
	protected void _UpdateCameraParametersBurst(android.hardware.Camera.Parameters param) {
		// A burst of 20 is requested only when burst shot is on and none of the listed modes is
		// active; otherwise it is reset to 0. mActivity must be a Camera, or the cast throws.
		if (((Camera) mActivity).IsOnBurstShot() == true
				&& !((Camera) mActivity).IsOnIPLEffect()
				&& !((Camera) mActivity).IsBestFaceModule()
				&& !((Camera) mActivity) .IsBeautyModule()
				&& !((Camera) mActivity).IsTextModule()) {
			param.set("snapshot-burst-num", "20");
		} else {
			param.set("snapshot-burst-num", "0");
		}
	}

	protected void _UpdateCameraParametersISO(android.hardware.Camera.Parameters param) {
		String iso = mAppData.GetComboPref().getString("pref_setting_iso",
				mActivity.getString(R.string.pref_setting_iso_default));
		// If setISOValue is absent from the framework, ISO is silently left unchanged.
		if (Util.checkNull(iso) == false) {
			try {
				param.setISOValue(iso);
			} catch (NoSuchMethodError e) {
			}
		}
	}

	protected void _UpdateCameraParametersOJT(android.hardware.Camera.Parameters param) {
		String mObjectFocusMode = mAppData.GetComboPref().getString("pref_setting_focus_mode",
				mActivity.getString(R.string.pref_setting_focus_mode_default));
		if(mObjectFocusMode != null &&
				mObjectFocusMode.equals("Object Tracking")) {
			param.set("almero-ojt", "on");
		} else {
			param.set("almero-ojt", "off");
		}
	}

	protected void _UpdateCameraParametersFocusMode(android.hardware.Camera.Parameters param) {
		String mode = null;
		CameraLog.w("DualCamera"," UpdateCameraParametersFocusMode");
		try {
			if (Util.checkNull(GetLayoutControlObject()) == false) {
				// With main position 0, the layout control's focus mode is used; otherwise focus
				// is fixed to continuous-picture. If there is no layout control, mode stays null.
				if (mCameraProxy.getMainPosition() == 0)
					mode = GetLayoutControlObject().GetFocusMode();
				else
					mode = "continuous-picture";
			}
			param.setFocusMode(mode);
		} catch (Exception e) {
			mode = mAppData.GetComboPref().getString("pref_focus_mode_status",
					mActivity.getString(R.string.pref_focus_mode_default));
			CameraLog.i("DualCamera"," param.UpdateCameraParametersFocusMode + mode =  " + mode);
			param.setFocusMode(mode);
		}
		_updateAutoFocusMoveCallback(mode);
	}

	@TargetApi(16)
	private void _updateAutoFocusMoveCallback(String mode) {
		// The move callback is only touched for main position 0 and a non-null mode. Otherwise the
		// existing registration is left as it is.
		if (mode != null && mCameraProxy.getMainPosition() == 0) {
			if (mode.equals("continuous-picture")) {
				mCameraProxy.setAutoFocusMoveCallback(
						(AutoFocusMoveCallback) mAutoFocusMoveCallback);
			} else {
				mCameraProxy.setAutoFocusMoveCallback(null);
			}
		}
	}

	protected void _UpdateCameraParametersAutoExposure(android.hardware.Camera.Parameters param) {
		CameraLog.d("DualCamera","_UpdateCameraParametersAutoExposure auto exposure param " + param.get("auto-exposure"));
		String mExposure = mAppData.GetComboPref().getString("pref_setting_photometry",
				mActivity.getString(R.string.pref_setting_photometry_default));
		boolean needToSetMeteringAreas = false;

		// Long-tap AF/AE lock forces area metering
		if (CameraFeatures.IsSupportedUsedGestureLongTapAfAeLock() == true && Util.checkNull(GetLayoutControlObject()) == false) {
			if (GetLayoutControlObject().GetFocusState() == 6
					|| GetLayoutControlObject().GetFocusState() == 7) {
				mExposure = "area-metering";
			}
		}

		CameraLog.d("DualCamera","_UpdateCameraParametersAutoExposure mExposure " + mExposure);
		// "area-metering" is never sent as the auto-exposure value. It is replaced by the default
		// photometry value, and metering areas are set instead, but only when that default value
		// is supported.
		if (mExposure.equals("area-metering")) {
			needToSetMeteringAreas = true;
			mExposure = mActivity.getString(R.string.pref_setting_photometry_default);
		}

		if (Util.IsSupported(mExposure, param.get("auto-exposure-values"))) {
			if (needToSetMeteringAreas == true) {
				_SetMeteringAreasIfSupported(param);
			}
			param.set("auto-exposure", mExposure);
		} else {
			CameraLog.w("DualCamera"," is not supported mExposure");
		}
	}

	protected void _UpdateCameraParametersAntiShake(android.hardware.Camera.Parameters param) {
		String mAntiShake = mAppData.GetComboPref().getString("pref_setting_anti_shake",
				mActivity.getString(R.string.pref_setting_anti_shake_default));
		CameraLog.w("DualCamera"," mAntiShake = " + mAntiShake);
		if (Util.IsSupported(mAntiShake, param.get("almero-antishake-values"))) {
			param.set("almero-antishake", mAntiShake);
		} else {
			CameraLog.w("DualCamera"," is not supported antishake");
		}
	}

	protected void _UpdateCameraParametersIPLEffects(android.hardware.Camera.Parameters param) {
		param.set("almero-ipl-mode", "almero-ipl-off");
	}

	protected void _UpdateCameraParametersColorExtract(android.hardware.Camera.Parameters param) {
		if( CameraFeatures.IsSupportedColorExtraction() )
		{
			param.set("almero-colorextraction", "off");
		}
	}

	protected void _UpdateCameraParametersSoundPlay(android.hardware.Camera.Parameters param) {
		_ShutterSoundPlay(param);
	}

	protected void _UpdateActRemoteZoomParameters(android.hardware.Camera.Parameters param) {
		param.set("almero-remote", "off");
	}

	/*
	 * Update the dual camera parameters.
	 *
	 * @param updateSet is parameters to be updated.
	 */
	void setDualCameraParameters(long updateSet) {
		CameraLog.i("DualCamera","setDualCameraParameters() :: updateSet = " + updateSet);

		if (mCameraProxy != null) {
			// All parameter reads and writes for both cameras happen under the proxy's lock, so a
			// concurrent update cannot interleave between get and set.
			synchronized (mCameraProxy) {
				int mainCameraId = mCameraProxy.getMainPosition();
				// The base parameters belong to the camera at the main position and the upper
				// parameters to the other one. With main position 0, base is the main camera and
				// upper is the front; otherwise the roles swap. Updates applied only to base
				// affect just the camera at the main position.
				android.hardware.Camera.Parameters baseParameter = (mainCameraId == 0) ?
						mCameraProxy.getMainParameters() : mCameraProxy.getFrontParameters();
				android.hardware.Camera.Parameters upperParameter = (mainCameraId == 0) ?
						mCameraProxy.getFrontParameters() : mCameraProxy.getMainParameters();

				CameraLog.e("DualCamera","setDualCameraParameters mainPosition " + mainCameraId);
				CameraLog.e("DualCamera","setDualCameraParameters baseParameter " + baseParameter.flatten());
				CameraLog.e("DualCamera","setDualCameraParameters upperParameter " + upperParameter.flatten());

				// updateSet is a bit mask of AppData.UPDATE_PARAM_* flags. Passing -1 sets every
				// bit, so every block below runs.
				if ((AppData.UPDATE_PARAM_PREFERENCE & updateSet) != 0) {
					_UpdateCameraParametersPreference(baseParameter);
				}
				if ((AppData.UPDATE_PARAM_VIDEOSIZE & updateSet) != 0) {
					_UpdateCameraparametersVideoSize(baseParameter);
					_UpdateCameraparametersVideoSize(upperParameter);
					updateSurfaceTextureSourceSize();
				}
				if ((AppData.UPDATE_PARAM_PICTURESIZE & updateSet) != 0) {
					_UpdateCameraParametersPictureSize(baseParameter);
				}
				if ((AppData.UPDATE_PARAM_ZOOM & updateSet) != 0) {
					_UpdateCameraParametersZoom(baseParameter);
					_UpdateCameraParametersZoomSub(upperParameter);
				}
				if ((AppData.UPDATE_PARAM_BRIGHTNESS & updateSet) != 0) {
					_UpdateCameraParametersBrightness(baseParameter);
					_UpdateCameraParametersBrightness(upperParameter);
				}
				if ((AppData.UPDATE_PARAM_WHITE_BALANCE & updateSet) != 0) {
					_UpdateCameraParametersWhiteBalance(baseParameter);
					_UpdateCameraParametersWhiteBalance(upperParameter);
				}
				if ((AppData.UPDATE_PARAM_COLOR_EFFECT & updateSet) != 0) {
					_UpdateCameraParametersColorEffect(baseParameter);
					_UpdateCameraParametersColorEffect(upperParameter);
				}
				if ((AppData.UPDATE_PARAM_ZSL_MODE & updateSet) != 0) {
					_UpdateCameraParametersZSL(baseParameter);
					_UpdateCameraParametersZSL(upperParameter);
				}
				if ((AppData.UPDATE_PARAM_FLASH & updateSet) != 0) {
					// Whichever branch is taken, this always picks the object read from
					// getMainParameters().
					_UpdateCameraParametersFLASHOff(
							mainCameraId == 0 ? baseParameter: upperParameter);
				}
				if ((AppData.UPDATE_PARAM_OJT & updateSet) != 0) {
					_UpdateCameraParametersOJT(baseParameter);
				}
				if ((AppData.UPDATE_PARAM_FOCUS_MODE & updateSet) != 0) {
					// Focus mode always goes to the main camera's parameters, chosen the same way
					// as flash.
					_UpdateCameraParametersFocusMode(
							mainCameraId == 0 ? baseParameter: upperParameter);
				}
				if ((AppData.UPDATE_PARAM_AUTO_EXPOSURE & updateSet) != 0) {
					_UpdateCameraParametersAutoExposure(baseParameter);
					_UpdateCameraParametersAutoExposure(upperParameter);
				}

				// Each object is written back to the slot it was read from, front first. A
				// rejected set is only logged and does not propagate, so callers cannot tell that
				// the device kept its old values.
				try {
					if (mCameraProxy.getMainPosition() == 0) {
						mCameraProxy.setFrontParameters(upperParameter);
						mCameraProxy.setMainParameters(baseParameter);
					} else {
						mCameraProxy.setFrontParameters(baseParameter);
						mCameraProxy.setMainParameters(upperParameter);
					}
					CameraLog.e("DualCamera","setDualCameraParameters upperParameter" + upperParameter.flatten());
					CameraLog.e("DualCamera","setDualCameraParameters baseParameter" + baseParameter.flatten());
				} catch (Exception e) {
					CameraLog.e("DualCamera","setDualCameraParameters(" + updateSet + ") exception " + e);
				}
			}
		}
	}

	/**
	 * This does a read-modify-write of a single key through the device's current parameters. It
	 * does nothing when there is no device.
	 */
	protected void _SetCameraParameter(String key, String value) {
		if (mAppData.GetDevice() != null) {
			mAppData.SetParam(mAppData.GetDevice().getParameters());

			mAppData.GetParam().set(key, value);

			mAppData.GetDevice().setParameters(mAppData.GetParam());
		}
	}

	private void _CheckCameraParametersWhiteBalance() {
		if (mCameraProxy != null) {
			int mainCameraId = mCameraProxy.getMainPosition();
			if (mainCameraId != 0) {
				// This block is only reached when the main position is not 0, so the front
				// parameters are always the ones read.
				android.hardware.Camera.Parameters param = (mainCameraId == 0) ?
						mCameraProxy.getMainParameters() : mCameraProxy.getFrontParameters();

				if (param != null) {
					String whiteBalance = mAppData.GetComboPref().getString("pref_setting_wb",
							mActivity.getString(R.string.pref_setting_wb_default));
					if (_InApplicableWB()) {
						whiteBalance = "auto";
					}
					if (Util.IsSupported(whiteBalance, param.getSupportedWhiteBalance())) {
						// Set white balance again if the chosen value is not "auto"
						// but the camera still reports "auto".
						if (mCameraProxy.getMainPosition() == 1 &&
								!(whiteBalance.equals("auto")) &&
								(param.getWhiteBalance().equals("auto"))) {
							CameraLog.d("DualCamera","[DualCamera] _CheckCameraParametersWhiteBalance() : whiteBalance : " + whiteBalance
									+ " getWhiteBalance() : " + param.getWhiteBalance());
							setDualCameraParameters(AppData.UPDATE_PARAM_WHITE_BALANCE);
						}
					}
				}
			}
		}
	}

	private void _CheckCameraParametersColorEffect() {
		if (mCameraProxy != null) {
			int mainCameraId = mCameraProxy.getMainPosition();
			if (mainCameraId != 0) {
				android.hardware.Camera.Parameters param = (mainCameraId == 0) ?
						mCameraProxy.getMainParameters() : mCameraProxy.getFrontParameters();

				if (param != null) {
					String mEffectGroup = mAppData.GetComboPref().getString("pref_effect_group",
							mActivity.getString(R.string.pref_effect_group_default));
					String colorEffect = mActivity.getString(R.string.pref_effect_color_tone_default);

					if (mEffectGroup != null && mEffectGroup.equals("pref_effect_color_mono")) {
						colorEffect = mAppData.GetComboPref().getString("pref_effect_color_mono",
								mActivity.getString(R.string.pref_effect_color_tone_default));
					} else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_color_sepia")) {
						colorEffect = mAppData.GetComboPref().getString("pref_effect_color_sepia",
								mActivity.getString(R.string.pref_effect_color_tone_default));
					} else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_color_aqua")) {
						colorEffect = mAppData.GetComboPref().getString("pref_effect_color_aqua",
								mActivity.getString(R.string.pref_effect_color_tone_default));
					} else if (mEffectGroup != null && mEffectGroup.equals("pref_effect_none")) {
						colorEffect = "none";
					}

					if (Util.IsSupported(colorEffect, param.getSupportedColorEffects())) {
						// Set color effect again if the chosen value is not "none"
						// but the camera still reports "none".
						if (mCameraProxy.getMainPosition() == 1 &&
								!(colorEffect.equals("none")) &&
								(param.getColorEffect().equals("none"))) {
							CameraLog.d("DualCamera","[DualCamera] _CheckCameraParametersColorEffect() : colorEffect : " + colorEffect
									+ " getColorEffect() : " + param.getColorEffect());
							setDualCameraParameters(AppData.UPDATE_PARAM_COLOR_EFFECT);
						}
					}
				}
			}
		}
	}

	protected void _SetDisplayOrientation() {
		CameraLog.i("DualCamera"," _SetDisplayOrientation()");

		mDisplayRotation = Util.GetDisplayRotation(mActivity);
		mDisplayOrientation = Util.GetDisplayOrientation(mDisplayRotation, mCameraId);
		mCameraDisplayOrientation = Util.GetDisplayOrientation(0, mCameraId);
	}

	protected void _SetAutoFocusCallback() {
		if (mFocusAreaSupported) {
			CameraLog.i("DualCamera","_SetAutoFocusCallback()");
			mCameraProxy.setAutoFocusCallback(mAutoFocusCallback);
		}
	}

	protected void _ReleaseAutoFocusCallback() {
		if (mFocusAreaSupported) {
			CameraLog.i("DualCamera","_ReleaseAutoFocusCallback()");
			mCameraProxy.setAutoFocusCallback(null);
		}
	}

	protected void _UpdatePreferenceRemoteOnly() {
		CameraLog.i("DualCamera"," _UpdatePreferenceRemoteOnly()");
	}

	/**
	 *@function : _StartPreview
	 *@brief : start the preview
	 *@param : none
	 *@return : none
	 */
	protected void _StartPreview() {
		CameraLog.i("DualCamera","_StartPreview()");

		// A nonzero device state means a preview is running, so it is stopped before being
		// restarted.
		if (mAppData.GetDeviceState() != 0) {
			_StopPreview();
		}

		// set callback for preview error
		mCameraProxy.setFrontErrorCallback(mErrorCallback);
		mCameraProxy.setMainErrorCallback(mErrorCallback);

		setDualCameraParameters(-1);

		// set display orientation
		mCameraProxy.setFrontDisplayOrientation(mCameraDisplayOrientation);
		mCameraProxy.setMainDisplayOrientation(mCameraDisplayOrientation);

		_InitializeEffectsPreview();

		initEffects();
		initDualPreview();
		// This is set last, so a failure earlier in the sequence leaves the state at stopped.
		mAppData.SetDeviceState(1);
	}

	private void getSurfaceTexture() {
		CameraScreenNail screenNail = (CameraScreenNail) mActivity.mCameraScreenNail;
		// A new surface is acquired only when none is held or the device state has been reset to
		// stopped.
		if (mSurfaceTexture == null || mAppData.GetDeviceState() == 0) {
			CameraLog.v("DualCamera","getSurfaceTexture()" + mDualPreviewWidth + "x" + mDualPreviewHeight);
			if (mDualPreviewWidth != 0 && mDualPreviewHeight != 0) {
				// At 90 or 270 degrees, width and height are swapped, e.g. 1920x1080 becomes
				// 1080x1920.
				if ((mCameraDisplayOrientation % 180) == 0) {
					CameraLog.v("DualCamera","getSurfaceTexture() screenNail.setSize()"
							+ mDualPreviewWidth + "x" + mDualPreviewHeight);
					screenNail.setSize(mDualPreviewWidth, mDualPreviewHeight);
				} else {
					CameraLog.v("DualCamera","getSurfaceTexture() screenNail.setSize()"
							+ mDualPreviewHeight + "x" + mDualPreviewWidth);
					screenNail.setSize(mDualPreviewHeight, mDualPreviewWidth);
				}
				// The screen nail is notified of the new size before its surface texture is
				// acquired.
				mActivity.NotifyScreenNailChanged();
				screenNail.acquireSurfaceTexture();
				mSurfaceTexture = screenNail.getSurfaceTexture();
			} else {
				CameraLog.e("DualCamera","_StartPreview() mDualPreviewWidth or mDualPreviewHeight is 0");
			}
		}
	}

	public synchronized void _StopEffectsPreview() {
		CameraLog.v("DualCamera","_StopEffectsPreview()");
		// In state 0 nothing is reset, in state 5 this throws, and every other state runs the full
		// teardown.
		switch (mAppData.GetEffectsState()) {
		case 0:
			CameraLog.w("DualCamera","StopPreview called when preview not active!");
			break;
		case 5:
			throw new RuntimeException("stopPreview called on released EffectsRecorder!");
		default:
			if (mAppData.GetDeviceState() == 0) {
				CameraLog.d("DualCamera","_StopEffectsPreview() PREVIEW_STOPPED return");
			}

			if (mCameraProxy != null) {
				try {
					CameraLog.v("DualCamera","_StopEffectsPreview stopPreview()");
					// Each preview is stopped before its texture is detached, front before main.
					// An IOException is rethrown, while other runtime failures are only logged and
					// teardown continues.
					mCameraProxy.stopFrontPreview();
					mCameraProxy.setFrontPreviewTexture(null);
					mCameraProxy.stopMainPreview();
					mCameraProxy.setMainPreviewTexture(null);
				} catch (IOException e) {
					throw new RuntimeException("Unable to connect camera to effect input", e);
				} catch (RuntimeException e) {
					CameraLog.i("DualCamera","stopPreview failed:" + e);
				}
			} else {
				CameraLog.d("DualCamera","_StopEffectsPreview() mCameraProxy == null !!");
			}

			if (mRunner != null) {
				CameraLog.v("DualCamera","_StopEffectsPreview() mRunner stop");
				// The stopped runner stays referenced in mOldRunner after mRunner is cleared.
				mOldRunner = mRunner;
				mRunner.stop();
				mRunner = null;
			}
			mMainSurfaceTexture = null;
			mFrontSurfaceTexture = null;
			CameraLog.v("DualCamera","_StopEffectsPreview SurfaceTexture = null");
			// Both states return to 0, so the next _StartPreview does not stop again.
			mAppData.SetEffectsState(0);
			mAppData.SetDeviceState(0);
			break;
		}
	}

}
