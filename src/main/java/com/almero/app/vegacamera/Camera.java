/*
 * Hosts a set of interchangeable capture modules in one activity and forwards lifecycle, key,
 * touch, broadcast and activity-result events to whichever module is current. onCreate picks the
 * first module from the launching intent. Mode changes, camera switches, configuration resets and
 * storage changes close the current module and build a new one through a switch over the module
 * index constants. The recorded module index, the AppData holder and the per-camera VolatileData
 * list are shared state: the list and AppData must exist before any module is built, because
 * modules receive mFrame and mAppData in Init. The Is* queries combine that index with stored
 * preferences to decide which capture features apply.
 */
package com.almero.app.vegacamera;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.almero.app.vegacamera.bridge.CameraScreenNail;
import com.almero.app.vegacamera.controller.ThumbnailHolder;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.IBroadcastManager;
import com.almero.app.vegacamera.operator.ICamera;
import com.almero.app.vegacamera.operator.ICameraOperator;
import com.almero.app.vegacamera.preference.ComboPreferences;
import com.almero.app.vegacamera.preference.VolatileData;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the operator that modules call back into for mode, camera and effect changes, and as the
 * receiver of the broadcast callbacks, which it passes to the current module.
 */
public class Camera extends ActivityBase implements ICameraOperator.Operator, IBroadcastManager {

	private final String TAG = "VegaCamera";

	/**
	 * Set once the battery check in onCreate or doOnResume sees a level of 5 or below. When
	 * onCreate sets it, no module is ever built, so most lifecycle and event forwarding checks it
	 * before touching mCurrentModule.
	 */
	private boolean bLowBattery = false;
	/**
	 * Held only in memory: -1 until _SetIsGPSShowDialogFactoryValue stores a value. It is separate
	 * from the persisted factory value handled by _InitFactoryValue.
	 */
	private int iFactoryValue = -1;
	public static final int INDEX_ROOT_VIEWGROUP = 0;

	private AppData mAppData = null;
	/**
	 * The single live module. Each swap closes the previous one through _CloseModule before
	 * assigning a new instance, so only one module is ever initialised into mFrame.
	 */
	private ICamera mCurrentModule = null;
	/**
	 * Container that every module is initialised into. It is looked up in onCreate and stripped by
	 * _UnbindDrawables whenever a module closes and again on destroy.
	 */
	private FrameLayout mFrame = null;
	/**
	 * Rebuilt on every fade-in after a module change; holds only the most recent animator.
	 */
	private ObjectAnimator mModuleChangeAnimator = null;
	/**
	 * Created once in onCreate, enabled in doOnResume and disabled in onPause.
	 */
	private MyOrientationEventListener iOrientationListener = null;
	/**
	 * One of the *_INDEX constants. The Is*Module queries compare against this value only, so it
	 * can name CAMERA_INDEX while the running object is a MultiEffect or a test module.
	 */
	private int iCurrentModuleIndex = 0;
	/**
	 * Last rounded device orientation. It starts as ORIENTATION_UNKNOWN and is handed back to
	 * Util.RoundOrientation as the previous value on each sensor event.
	 */
	private int iOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	/**
	 * Rounded orientation plus display rotation, modulo 360. Every module opened by a swap
	 * receives this value straight away through OnOrientationChanged.
	 */
	private int iOrientationCompensation = 0;
	/**
	 * One entry per camera, indexed by camera id, with the CameraInfo facing constants used
	 * directly as indices. It is built in _CreateVolatileData before AppData exists.
	 */
	private ArrayList<VolatileData> alVolatileData = null;

	/**
	 * Module indices stored in iCurrentModuleIndex and matched by the swap switches and
	 * _ConvertModeToModule; the values are compared directly, so each must stay distinct.
	 */
	public static final int CAMERA_INDEX = 0;
	public static final int INTELLIGENT_INDEX = 1;
	public static final int BEST_FACE_INDEX = 2;
	public static final int REMOTE_INDEX = 3;
	public static final int SELF_INDEX = 4;
	public static final int HDR_INDEX = 6;
	public static final int BEAUTY_INDEX = 7;
	public static final int TEXT_INDEX = 8;
	public static final int PANORAMA_INDEX = 9;
	public static final int VIDEO_INDEX = 10;
	public static final int EFFECTS_INDEX = 11;
	public static final int VIDEO_RECORD_INDEX = 12;
	public static final int DUAL_CAMERA_INDEX = 13;
	public static final int MULTI_EFFECT_INDEX = 14;
	public static final int LOWLIGHTSHOT_INDEX = 15;

	/**
	 * Results of _CheckIntent, which onCreate uses to choose the first module. The capture-intent
	 * queries below compare against AppData's constants instead.
	 */
	public static final int INTENT_NONE = 0;
	public static final int INTENT_IMAGE_CAPTURE = 1; //ACTION_IMAGE_CAPTURE
	public static final int INTENT_STILL_IMAGE_CAMERA = 2; //ACTION_STILL_IMAGE_CAMERA
	public static final int INTENT_ATTACH_CONTENTS_CAMERA = 3; //ACTION_ATTACH_CONTENTS_CAMERA
	public static final int INTENT_VIDEO_CAMERA = 4; //ACTION_VIDEO_CAMERA
	public static final int INTENT_VIDEO_CAPTURE = 5; //ACTION_VIDEO_CAPTURE
	public static final int INTENT_ATTACH_CONTENTS_CAMCORDER = 6; //ACTION_ATTACH_CONTENTS_CAMCORDER
	public static final int INTENT_PERFORMANCE_TEST = 7;
	public static final int INTENT_SHARPNESS_TEST = 8;
	public static final int INTENT_GET_CONTENTS_IMAGE = 9; //ACTION_GET_CONTENT
	public static final int INTENT_GET_CONTENTS_VIDEO = 10; //ACTION_GET_CONTENT
	public static final int INTENT_GET_CONTENTS_ALL = 11; //ACTION_GET_CONTENT
	public static final int INTENT_TUNNING_TEST = 12;
	public static final int INTENT_WHEEL_MENU = 13;

	/**
	 * Compared with mAppData.getLLSStatus(); only LLS_ON makes IsOnLLSonNormal true.
	 */
	public static final int LLS_OFF = 0;
	public static final int LLS_ON = 1;
	public static final int LLS_FLASH = 2;

	/**
	 * This check and the ones after it read only the recorded index, never the class of
	 * mCurrentModule.
	 */
	@Override
	public boolean IsPanoramaModule() { return (GetCurrentModuleIndex() == PANORAMA_INDEX); }
	public boolean IsBeautyModule() { return (GetCurrentModuleIndex() == BEAUTY_INDEX); }
	public boolean IsBestFaceModule() { return (GetCurrentModuleIndex() == BEST_FACE_INDEX); }
	public boolean IsTextModule() { return (GetCurrentModuleIndex() == TEXT_INDEX); }	
	public boolean IsVideoEffect() { return (GetCurrentModuleIndex() == EFFECTS_INDEX); }
	public boolean IsRemotModule() { return (GetCurrentModuleIndex() == REMOTE_INDEX); }
	public boolean IsNormalModule() { return (GetCurrentModuleIndex() == CAMERA_INDEX); }
	public boolean IsSelfshotModule() { return (GetCurrentModuleIndex() == SELF_INDEX); }
	public boolean IsVideoMode() { return (GetCurrentModuleIndex() == VIDEO_INDEX); }
	public boolean IsDual() { return (GetCurrentModuleIndex() == DUAL_CAMERA_INDEX); }
	public boolean IsLLS() { return (GetCurrentModuleIndex() == LOWLIGHTSHOT_INDEX); }
	public boolean IsMultiEffect() { return (GetCurrentModuleIndex() == MULTI_EFFECT_INDEX); }
	public boolean IsLowLightShot() { return (GetCurrentModuleIndex() == LOWLIGHTSHOT_INDEX);}
	/**
	 * Any stored value other than "off" counts as active. A missing key falls back to the resource
	 * default.
	 */
	public boolean IsColorExtStatus() {
		return !"off".equals(mAppData.GetComboPref().getString(
				"pref_effect_color_extraction",
				getString(R.string.pref_effect_color_extraction_default)));
	}
	
	/**
	 * Matches only the "color_touch" value, so whenever this returns true IsColorExtStatus is also
	 * true.
	 */
	public boolean IsColorExtTouchMode() {
		return "color_touch".equals(mAppData.GetComboPref().getString(
				"pref_effect_color_extraction",
				getString(R.string.pref_effect_color_extraction_default)));
	}
	
	/**
	 * Any one of color extraction, the text module, an active effect group on the normal module,
	 * or expert mode turns this off.
	 */
	public boolean IsZSLUsed() {
		return (!IsColorExtStatus() && !IsTextModule() && !IsOnIPLEffect() && !Util.getexpertMode());
	}

	/**
	 * True only when none of the listed modules is recorded and color extraction is off in both of
	 * its forms.
	 */
	public boolean IsIPLEffectSupport() {
		return (!IsColorExtStatus() && !IsTextModule() && !IsBeautyModule()
				&& !IsPanoramaModule() && !IsBestFaceModule()
				&& !IsColorExtTouchMode() && !IsVideoEffect()
				&& !IsSelfshotModule() && !IsVideoMode() && !IsDual());
	}

	/**
	 * IsOnIPLEffect already requires the normal module, so this gives the same result as
	 * IsOnIPLEffect.
	 */
	public boolean IsEffectPopup() {
		return (IsOnIPLEffect() && IsNormalModule());
	}

	/**
	 * Returns false while mAppData is null, before _CreateAppData or after _DestroyAppData.
	 * Otherwise it is true only when the stored effect group differs from its resource default and
	 * the recorded index is CAMERA_INDEX. Example: a non-default group while BEAUTY_INDEX is
	 * recorded gives false.
	 */
	public boolean IsOnIPLEffect() {
		String mEffectGroup;
		boolean bIPL = false;
		if(mAppData != null) {
			mEffectGroup = mAppData.GetComboPref().getString(
					"pref_effect_group",
					getString(R.string.pref_effect_group_default));

			if (mEffectGroup != null) {
				if (!mEffectGroup.equals(getString(R.string.pref_effect_group_default))
						&& IsNormalModule()) {
					bIPL = true;
				}
			}
		}
		return bIPL;
	}

	/**
	 * Needs device support and the normal module, then the low-light setting "on" with flash auto
	 * or off. Unlike IsOnLLSonNormal, it ignores camera facing and the runtime LLS status held in
	 * AppData.
	 */
	public boolean IsUpdateLLSIndicator() {
		boolean isUpdate = false;
		if (CameraFeatures.IsSupportedLowLightShot() && IsNormalModule()) {
			String llsmode = mAppData.GetComboPref().getString(
					"pref_setting_low_light",
					getString(R.string.pref_setting_low_light_default));

			String flashMode = mAppData.GetComboPref().getString(
					"pref_flash_mode_camera",
					getString(R.string.pref_flash_mode_camera_default));

			if ((flashMode.equals(Parameters.FLASH_MODE_AUTO) || flashMode
					.equals(Parameters.FLASH_MODE_OFF))
					&& llsmode.equals("on")) {
				isUpdate = true;
			}
		}
		return isUpdate;
	}

	/**
	 * The front camera skips the flash check entirely, while other cameras need flash off or auto.
	 * Both paths also need AppData's LLS status to equal LLS_ON, so LLS_FLASH or LLS_OFF give
	 * false.
	 */
	public boolean IsOnLLSonNormal() {
		boolean isOnLLS = false;
		if (CameraFeatures.IsSupportedLowLightShot()) {
			if (IsNormalModule()) {
				String llsmode = mAppData.GetComboPref().getString(
						"pref_setting_low_light",
						getString(R.string.pref_setting_low_light_default));

				String flashMode = mAppData.GetComboPref().getString(
						"pref_flash_mode_camera",
						getString(R.string.pref_flash_mode_camera_default));

				if (CameraSettings.GetCameraId() == CameraInfo.CAMERA_FACING_FRONT) {
					if (llsmode.equals("on")
							&& mAppData.getLLSStatus() == LLS_ON) {
						isOnLLS = true;
					}

				} else {
					if (llsmode.equals("on")
							&& (flashMode.equals(Parameters.FLASH_MODE_OFF) || flashMode
									.equals(Parameters.FLASH_MODE_AUTO))
							&& mAppData.getLLSStatus() == LLS_ON) {
						isOnLLS = true;
					}
				}
			}
		}
		return isOnLLS;
	}

	/**
	 * Util.GetCaptureIntent is re-evaluated for each comparison, and the results are matched
	 * against AppData's intent constants.
	 */
	public boolean IsPhotoCaptureIntent() {
		return (Util.GetCaptureIntent(this) == AppData.INTENT_IMAGE_CAPTURE
				|| Util.GetCaptureIntent(this) == AppData.INTENT_ATTACH_CONTENTS_CAMERA
		|| Util.GetCaptureIntent(this) == AppData.INTENT_GET_CONTENTS_IMAGE);
	}

	public boolean IsVideoCaptureIntent() {
		return (Util.GetCaptureIntent(this) == AppData.INTENT_VIDEO_CAPTURE
				|| Util.GetCaptureIntent(this) == AppData.INTENT_ATTACH_CONTENTS_CAMCORDER
		|| Util.GetCaptureIntent(this) == AppData.INTENT_GET_CONTENTS_VIDEO);
	}

	public boolean IsGetContentsAll() {
		return (Util.GetCaptureIntent(this) == AppData.INTENT_GET_CONTENTS_ALL);
	}

	/**
	 * Because && binds tighter than ||, an attach-contents camcorder intent returns true on its
	 * own, while a video capture intent also needs the low-quality video extra.
	 */
	public boolean IsMMSVideoCaptureIntent() {
		return ((Util.GetCaptureIntent(this) == AppData.INTENT_ATTACH_CONTENTS_CAMCORDER)
				|| (Util.GetCaptureIntent(this) == AppData.INTENT_VIDEO_CAPTURE)
				&& (Util.GetVideoQualityIntentExtras(this) == CamcorderProfile.QUALITY_LOW));
	}

	public boolean hasExtraVideoQuality() {
		return getIntent().hasExtra(MediaStore.EXTRA_VIDEO_QUALITY);
	}

	public int GetCurrentModuleIndex() {
		return iCurrentModuleIndex;
	}

	/**
	 * Records the index only. It neither builds nor opens a module, so callers must assign a
	 * matching mCurrentModule themselves.
	 */
	public void _SetCurrentModuleIndex(int index) {
		iCurrentModuleIndex = index;
	}

	/**
	 * Casts the screen nail held by the base activity. The swaps use it to hide the preview and
	 * fade it back in.
	 */
	public CameraScreenNail GetCameraScreenNail() {
		return (CameraScreenNail) mCameraScreenNail;
	}

	//---------------------------------------------------------------------------------------------////
	//  CREATE
	//---------------------------------------------------------------------------------------------////

	@Override
	protected void ActivityFactory() {

	}

	@Override
	protected void TestCodeFactory() {

	}

	/**
	 * Reuses the fatal-popup path, which also schedules the delayed finish.
	 */
	@Override
	protected void ShowErrorFOTA() {
		_ShowErrorAndFinish(117, 0);
	}

	@Override
	protected void ReturnCameraEntry() {

	}

	/**
	 * The order is fixed: timing stamps, layout, volatile data, then AppData, and only then the
	 * intent switch. _EnterDoworkModule reads the volatile list, and every module's Init receives
	 * mAppData. On a low battery no module is built, and the method returns normally while the
	 * finish is pending.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		Util.mFullOpenTime = Util.CurrentTimeMillis();
		Util.mMainThreadTime = SystemClock.currentThreadTimeMillis();

		super.onCreate(icicle);
		CameraLog.i(TAG, "[Camera] onCreate()");

		// First stores the start time, then overwrites it with the elapsed time of inflating the
		// layout.
		Util.mSetContentViewTime = Util.CurrentTimeMillis();
		setContentView(R.layout.camera_main);
		Util.mSetContentViewTime = Util.CurrentTimeMillis() - Util.mSetContentViewTime;

		// Resets toast rotation; the orientation listener updates it once events arrive.
		Util.SetToastDegree(0);
		_CreateVolatileData();
		_CreateAppData();

		// A level of exactly 5 already counts as low. The popup is shown and a finish is
		// scheduled, but onCreate itself continues to its end.
		if (Util.GetBatteryLevel(this) <= 5) {
			bLowBattery = true;
			_ShowErrorAndFinish(104, 0);
		}

		if (!bLowBattery) {
			mFrame = (FrameLayout) findViewById(R.id.main_module);
			// Check the intent
			switch (_CheckIntent()) {
			// Image capture and secure still launches choose their module through the same mode
			// logic as a normal start.
			case INTENT_IMAGE_CAPTURE:
			case INTENT_STILL_IMAGE_CAMERA:
				CameraLog.i(TAG, "[CAMERA] SET INTENT CAMERA");
				_EnterDoworkModule();
				break;
			// Every video launch builds Video directly, ignoring the stored mode group.
			case INTENT_VIDEO_CAMERA:
			case INTENT_VIDEO_CAPTURE:
			case INTENT_ATTACH_CONTENTS_CAMCORDER:
			case INTENT_GET_CONTENTS_VIDEO:
				_SetCurrentModuleIndex(VIDEO_INDEX);
				mCurrentModule = new Video();
				CameraLog.i(TAG,"SET INTENT VIDEO");
				Util.checkNotNull(mCurrentModule).Init(this, mFrame, mAppData);
				break;
			case INTENT_GET_CONTENTS_ALL:
			case INTENT_ATTACH_CONTENTS_CAMERA:
			case INTENT_GET_CONTENTS_IMAGE:
				CameraLog.i(TAG,"[CAMERA] SET INTENT CAMERA");
				_EnterDoworkModule();
				break;
			case INTENT_PERFORMANCE_TEST:
				// Creation latency is now minus the launch timestamp extra. A missing extra gives
				// -1, so the result is now plus one millisecond.
				Util.mActivityCreateTime = Util.CurrentTimeMillis()
						- getIntent().getLongExtra("startActivityTime", -1L);
				// Test and expert modules are recorded as CAMERA_INDEX, so the Is*Module queries
				// treat them as the normal module.
				_SetCurrentModuleIndex(CAMERA_INDEX);
				mCurrentModule = new PhotoPerformanceTest();
				CameraLog.i(TAG, "SET INTENT PERFORMANCE TEST");
				Util.checkNotNull(mCurrentModule).Init(this, mFrame, mAppData);
				break;
			case INTENT_SHARPNESS_TEST:
				_SetCurrentModuleIndex(CAMERA_INDEX);
				mCurrentModule = new Sharpness();
				CameraLog.i(TAG, "SET INTENT SHARPNESS TEST");
				Util.checkNotNull(mCurrentModule).Init(this, mFrame, mAppData);
				break;
			case INTENT_TUNNING_TEST:
				_SetCurrentModuleIndex(CAMERA_INDEX);
				mCurrentModule = new CameraTunningTest();
				CameraLog.i(TAG, "SET INTENT_TUNNING_TEST");
				Util.checkNotNull(mCurrentModule).Init(this, mFrame, mAppData);
				break;
			case INTENT_WHEEL_MENU:
				_SetCurrentModuleIndex(CAMERA_INDEX);
				mCurrentModule = new ExpertPhoto();
				CameraLog.i(TAG, "SET INTENT_WHEEL_MENU");
				Util.checkNotNull(mCurrentModule).Init(this, mFrame, mAppData);
				break;
			default:
				CameraLog.i(TAG, "SET INTENT NOTHING");
				_EnterDoworkModule();
				break;
			}

			// doOnResume and onPause call this listener without a null check, so it must exist
			// whenever the battery check has passed.
			if (iOrientationListener == null) {
				iOrientationListener = new MyOrientationEventListener(this);
			}

			// The persisted factory value is initialised only when this AppData test flag is
			// false.
			if(mAppData.GetIs4648test() == false) {
				_InitFactoryValue();
			}
		}
	}

	/**
	 * With the beauty-by-default feature, the starting module comes from the stored mode of the
	 * preferred camera's VolatileData entry: "pref_mode_normal" gives Photo and "pref_mode_beauty"
	 * gives Beauty. A preferred id that is neither front nor back leaves the mode null, which
	 * falls back to Photo. Without the feature, Photo is always used.
	 */
	private void _EnterDoworkModule() {
		if(CameraFeatures.BeautyShotDefaultFront()) {
			int _CameraId = CameraSettings.ReadPreferredCameraId(mAppData
					.GetComboPref());
			String _ModeDefault = null;
			if (_CameraId == CameraInfo.CAMERA_FACING_FRONT)
				_ModeDefault = alVolatileData.get(CameraInfo.CAMERA_FACING_FRONT)
				.GetString("pref_mode_group",
						getResources().getString(R.string.pref_mode_group_default));
			else if (_CameraId == CameraInfo.CAMERA_FACING_BACK)
				_ModeDefault = alVolatileData.get(CameraInfo.CAMERA_FACING_BACK)
				.GetString("pref_mode_group",
						getResources().getString(R.string.pref_mode_group_default));
			if(_ModeDefault != null) {
				if(_ModeDefault.equals("pref_mode_normal")) {
					_SetCurrentModuleIndex(CAMERA_INDEX);
					mCurrentModule = new Photo();
					Util.checkNotNull(mCurrentModule).Init(this, mFrame, mAppData);
				}
				else if(_ModeDefault.equals("pref_mode_beauty")) {
					_SetCurrentModuleIndex(BEAUTY_INDEX);
					mCurrentModule = new Beauty();
					Util.checkNotNull(mCurrentModule).Init(this, mFrame, mAppData);
				}
			}
			else {
				_SetCurrentModuleIndex(CAMERA_INDEX);
				mCurrentModule = new Photo();
				Util.checkNotNull(mCurrentModule).Init(this, mFrame, mAppData);
			}
		}
		else {
			_SetCurrentModuleIndex(CAMERA_INDEX);
			mCurrentModule = new Photo();
			Util.checkNotNull(mCurrentModule).Init(this, mFrame, mAppData);
		}
	}

	/**
	 * Maps the launch action to an INTENT_* value and has no effect beyond logging, which is why
	 * SmartCoverClose can call it again later. An unknown non-null action returns
	 * INTENT_WHEEL_MENU only in expert mode. A null action returns INTENT_TUNNING_TEST only when
	 * Util reports that test.
	 */
	private int _CheckIntent() {
		int intent = INTENT_NONE;

		// With no action, check for the tuning test intent
		final String action = getIntent().getAction();
		CameraLog.i(TAG, "_CheckIntent action:" + action);

		if (action != null) {
			if(action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
				intent = INTENT_IMAGE_CAPTURE;
			} else if(action.equals("almero.vegacamera.action.CAMERA_SECURE")) {
				intent = INTENT_STILL_IMAGE_CAMERA;
			} else if(action.equals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)) {
				intent = INTENT_STILL_IMAGE_CAMERA;
				// The performance test check runs before the sharpness test check, so when both
				// report true, performance wins.
				if(Util.GetPerformTestIntent(this)) {
					intent = INTENT_PERFORMANCE_TEST;
				}else if(Util.GetSharpnessTestIntent(this)) {
					intent = INTENT_SHARPNESS_TEST;	
				}
			} else if(action.equals("almero.SKYCamera.action.ATTACH_CONTENTS_CAMERA")) { // APP Conts Action
				intent = INTENT_ATTACH_CONTENTS_CAMERA;
			} else if(action.equals(MediaStore.ACTION_VIDEO_CAPTURE)) {
				intent = INTENT_VIDEO_CAPTURE;
			} else if(action.equals(MediaStore.INTENT_ACTION_VIDEO_CAMERA)) {
				intent = INTENT_VIDEO_CAMERA;
			} else if(action.equals("almero.SKYCamera.action.ATTACH_CONTENTS_CAMCORDER")) { // APP Conts Action
				intent = INTENT_ATTACH_CONTENTS_CAMCORDER;
			} else if (action.equals(Intent.ACTION_GET_CONTENT)) { //  Intent.ACTION_GET_CONTENT action : get contents...
				// String.valueOf turns a missing type into the text "null", which matches no
				// branch and leaves INTENT_NONE.
				String type = String.valueOf(getIntent().getType());
				CameraLog.e("TTT","getType = "+type);
				if(type.equals("image/*")) {
					intent = INTENT_GET_CONTENTS_IMAGE;
				} else if (type.equals("video/*")) {
					intent = INTENT_GET_CONTENTS_VIDEO;
				} else if (type.equals("*/*")) {
					intent = INTENT_GET_CONTENTS_ALL;
				}
			} else {
				if(Util.getexpertMode())
					return INTENT_WHEEL_MENU;
			} 
		} else {
			if(Util.GetTunningTestIntent(this))
				return INTENT_TUNNING_TEST;
		}

		return intent;
	}

	//---------------------------------------------------------------------------------------------////
	//  START
	//---------------------------------------------------------------------------------------------////

	@Override
	protected void onStart() {
		CameraLog.i(TAG, "[Camera] onStart()");

		super.onStart();

		// Skipped when low battery was detected, because no module exists then. Any exception from
		// the null check or the module is printed and swallowed, so the lifecycle continues.
		if (!bLowBattery) {
			try {
				Util.checkNotNull(mCurrentModule).OnStart();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//---------------------------------------------------------------------------------------------////
	//  RESUME
	//---------------------------------------------------------------------------------------------////

	@Override
	protected void doOnResume() {
		CameraLog.i(TAG, "[Camera] doOnResume()");

		// The local id is the camera the combined preferences are currently bound to. When it
		// differs from the preferred camera, OnCameraSwitched rebinds and rebuilds the module, and
		// _OpenModule resumes it, so OnResume is not called a second time here.
		int iLocalPrefId = mAppData.GetComboPref().GetLocalId();
		int iCameraId = CameraSettings.ReadPreferredCameraId(mAppData.GetComboPref());
		CameraLog.w(TAG, "Local Preference ID = " + iLocalPrefId + ", Camera Sensor ID = " + iCameraId);

		// The battery is checked again on every resume, but the flag makes the popup fire at most
		// once.
		if (!bLowBattery && Util.GetBatteryLevel(this) <= 5) {
			bLowBattery = true;
			_ShowErrorAndFinish(104, 0);
		}

		if (!bLowBattery) {
			// Window flags are applied on every resume, before the module resumes.
			_AddBlockDualWindowFlag();
			_AddShowWhenLockWindowFlag();
			iOrientationListener.enable();
			if (iLocalPrefId != iCameraId) {
				OnCameraSwitched(CameraSettings.ReadPreferredCameraId(mAppData.GetComboPref()));
			} else {
				try {
					Util.checkNotNull(mCurrentModule).OnResume();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Storage state is refreshed after the module has resumed or been rebuilt.
			StorageFactory.GetInstance().updateStorage(mAppData);
		}
	}

	//---------------------------------------------------------------------------------------------////
	//  PAUSE
	//---------------------------------------------------------------------------------------------////

	@Override
	protected void onPause() {
		CameraLog.i(TAG, "[Camera] onPause()");

		super.onPause();

		if (!bLowBattery) {
			try {
				// The module pauses first, then the portrait-entry flag set in _CreateAppData is
				// cleared. That flag therefore holds only until the first pause.
				Util.checkNotNull(mCurrentModule).OnPause();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mAppData.SetEnterPortrait(false);
			iOrientationListener.disable();
		}
	}

	//---------------------------------------------------------------------------------------------////
	//  STOP
	//---------------------------------------------------------------------------------------------////

	@Override
	protected void onStop() {
		CameraLog.i(TAG, "[Camera] onStop()");

		super.onStop();

		if (!bLowBattery) {
			try {
				Util.checkNotNull(mCurrentModule).OnStop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//---------------------------------------------------------------------------------------------////
	//  DESTROY
	//---------------------------------------------------------------------------------------------////

	@Override
	protected void onDestroy() {
		CameraLog.i(TAG, "[Camera] onDestroy()");

		// The listener was already disabled in onPause, so here the reference is only dropped.
		if (iOrientationListener != null) {
			iOrientationListener = null;
		}

		// The module is destroyed while mFrame and mAppData still exist. Then the views are
		// unbound, AppData is released and the volatile list is cleared, before the base class
		// destroy.
		if (!bLowBattery) {
			try {
				Util.checkNotNull(mCurrentModule).OnDestroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mFrame != null) {
				_UnbindDrawables(mFrame);
			}
			_DestroyAppData();
			_DestroyVolatileData();
			mFrame = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		CameraLog.i(TAG, "[Camera] onBackPressed()");

		// On a low battery, back is ignored here and the scheduled message finishes the activity.
		// Inside the camera app the module handles back first, and false from it falls back to the
		// default handling.
		if (!bLowBattery) {
			if (IsInCameraApp()) {
				if (!mCurrentModule.OnBackPressed())
					super.onBackPressed();
			}
			else
				super.onBackPressed();
		}
	}
	
	/**
	 * Results of _CheckBackTouchHardkeyToOnBackPressed. BACK rewrites the key to KEYCODE_BACK,
	 * RETURN consumes the event, and THROUGH passes it on unchanged.
	 */
	public static final int VTOUCH_TO_BACK = 0;
	public static final int VTOUCH_TO_RETURN = 1;
	public static final int VTOUCH_TO_THROUGH = 2;

	// Back-touch keys are remapped by orientation before the module sees them
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyDown = true;
		CameraLog.i(TAG, "[Camera] onKeyDown()");

		// Only events whose source equals 32 are remapped. The mapping depends only on the key
		// code, Util's stored orientation and the vtouch setting, so the repeated calls agree.
		if(event.getSource() == 32) {
			if(_CheckBackTouchHardkeyToOnBackPressed(keyCode) == VTOUCH_TO_BACK) {
				CameraLog.i(TAG, "[VTOUCH_ADJUST] onKeyDown() VTOUCH_TO_BACK");
				keyCode = KeyEvent.KEYCODE_BACK;
			} else if(_CheckBackTouchHardkeyToOnBackPressed(keyCode) == VTOUCH_TO_RETURN) {
				CameraLog.i(TAG, "[VTOUCH_ADJUST] onKeyDown() VTOUCH_TO_RETURN");
				return keyDown;
			} else if(_CheckBackTouchHardkeyToOnBackPressed(keyCode) == VTOUCH_TO_THROUGH) {
				CameraLog.i(TAG, "[VTOUCH_ADJUST] onKeyDown() VTOUCH_TO_THROUGH");
			}
		}

		// The module sees the key first, and only false from it lets the default Activity handling
		// decide the result. An exception leaves keyDown true, so the key counts as handled.
		try	{
			if (!mCurrentModule.OnKeyDown(keyCode, event))
				keyDown = super.onKeyDown(keyCode, event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keyDown;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean keyUp = true;
		CameraLog.i(TAG, "[Camera] onKeyUp()");

		if(event.getSource() == 32) {
			if(_CheckBackTouchHardkeyToOnBackPressed(keyCode) == VTOUCH_TO_BACK) {
				CameraLog.i(TAG, "[VTOUCH_ADJUST] onKeyUp() VTOUCH_TO_BACK");
				keyCode = KeyEvent.KEYCODE_BACK;
			} else if(_CheckBackTouchHardkeyToOnBackPressed(keyCode) == VTOUCH_TO_RETURN) {
				CameraLog.i(TAG, "[VTOUCH_ADJUST] onKeyUp() VTOUCH_TO_RETURN");
				return keyUp;
			} else if(_CheckBackTouchHardkeyToOnBackPressed(keyCode) == VTOUCH_TO_THROUGH) {
				CameraLog.i(TAG, "[VTOUCH_ADJUST] onKeyUp() VTOUCH_TO_THROUGH");
			}
		}

		try	{
			// The same pattern as onKeyDown: the comparison with true is simply the negated module
			// result.
			if (!mCurrentModule.OnKeyUp(keyCode, event) == true) {
				keyUp = super.onKeyUp(keyCode, event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keyUp;
	}

	/**
	 * Every touch goes to the module first, and the normal view dispatch runs only if the module
	 * calls SuperDispatchTouchEvent. If the module throws, false is returned and the event is not
	 * dispatched.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent m) {
		boolean isTrue = false;

		try {
			isTrue = mCurrentModule.DispatchTouchE(m);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isTrue;
	}

	/**
	 * Lets modules reach the standard Activity dispatch that dispatchTouchEvent bypasses.
	 */
	public boolean SuperDispatchTouchEvent(MotionEvent m) {
		return super.dispatchTouchEvent(m);
	}

	@Override
	protected void onSingleTapUp(View view, int x, int y) {
		try {
			mCurrentModule.OnSingleTapUp(view, x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onLongPress(View view, int x, int y) {
		try {
			mCurrentModule.OnLongPress(view, x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void OnFullScreenChanged(boolean full) {
		super.OnFullScreenChanged(full);
		mCurrentModule.OnFullScreenChanged(full);
	}

	@Override
	protected void OnCaptureAnimationEnded() {
		try {
			mCurrentModule.OnCaptureAnimationEnded();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();

		if (!bLowBattery) {
			try {
				mCurrentModule.OnUserInteraction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 66:
			// A non-null result carries the new storage path under "pref_intent_value". Only a
			// path that differs from the stored one is written, followed by a toast and
			// StorageChanged.
			if (data != null) {
				String newPath = data.getStringExtra("pref_intent_value");
				if (!newPath.equals(CameraSettings.ReadPreferredStorageLocation(mAppData.GetComboPref()))) {
					CameraSettings.WritePreferredStorageLocation(mAppData.GetComboPref(), newPath);

					Util.ShowDisableCustomToast(this, 142);
					StorageChanged();
				}
			}
			break;
		// The crop started by a module's doAttachData answers for the caller: its result goes back
		// as it is, and its temporary picture is deleted.
		case AppData.REQUEST_CROP:
			getFileStreamPath("crop-temp").delete();
			// Only the extras are copied into a fresh Intent, so the action and data of the crop
			// result do not reach the caller. A null result is passed on as null.
			SetResultEx(resultCode, data == null ? null : new Intent().putExtras(data));
			finish();
			break;
		default:
			// Any other request code belongs to the current module.
			try {
				mCurrentModule.OnActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * The device comes from AppData, so this is usable only between _CreateAppData and
	 * _DestroyAppData.
	 */
	@Override
	public CameraManager.CameraProxy GetCameraProxy() {
		return mAppData.GetDevice();
	}

	//---------------------------------------------------------------------------------------------////
	//  APPLICATION DATA
	//---------------------------------------------------------------------------------------------////

	private void _CreateAppData() {
		// Does nothing when AppData already exists. The portrait flag is set only when the feature
		// check allows it and the current configuration is portrait. ComboPreferences is attached
		// only if AppData has none.
		CameraLog.d(TAG, "[Camera] _CreateAppData()");

		/* APPLICATION FIELD DATA */
		if (mAppData == null) {
			mAppData = new AppData();

			if (CameraFeatures.CheckConfigurationOrientation()
					&& (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
				CameraLog.i(TAG, "_CreateAppData() :: Configuration.ORIENTATION_PORTRAIT");
				mAppData.SetEnterPortrait(true);
			}

			if (mAppData.GetComboPref() == null) {
				mAppData.SetComboPref(new ComboPreferences(this));
			}
		}
	}

	private void _DestroyAppData() {
		CameraLog.d(TAG, "[Camera] _DestroyAppData()");

		// After this, mAppData is null; IsOnIPLEffect checks for that, while the other preference
		// queries dereference it directly.
		mAppData.SetEnterPortrait(false);
		mAppData.Release();
		mAppData = null;
	}

	//---------------------------------------------------------------------------------------------////
	//  APPLICATION VOLATILE DATA
	//---------------------------------------------------------------------------------------------////

	private void _CreateVolatileData() {
		// When the hardware count disagrees with the max_number_of_camera resource, the resource
		// wins, so the list length always equals the resource value. Example: a resource of 2 with
		// the hardware reporting 1 still gives two entries. The list is built only when none
		// exists.
		CameraLog.d(TAG, "[Camera] _CreateVolatileData()");

		int num = 0;
		/* APPLICATION VOLATILE DATA */
		int _iMaxNumberOfCamera = Integer.parseInt(getResources().getString(R.string.max_number_of_camera));
		num = android.hardware.Camera.getNumberOfCameras();
		if(_iMaxNumberOfCamera != num) {
			CameraLog.e(TAG, "hardware.Camera.getNumberOfCameras() is error :: num is" + num);
			num = _iMaxNumberOfCamera;
		}
		if (alVolatileData == null) {
			alVolatileData = new ArrayList<VolatileData>();
			for (int i = 0; i < num; i++) {
				alVolatileData.add(new VolatileData());
				// With beauty-by-default, the front-facing entry is preset to "pref_mode_beauty"
				// unless the intent carries a "select-sensor" extra. Other entries keep the
				// resource default mode.
				if(CameraFeatures.IsSupportedBeautyShot() && CameraFeatures.BeautyShotDefaultFront()) {
					Intent intent = getIntent();
					boolean _IsEnterTestCode = false;
					// A "select-sensor" extra marks a test code launch
			        if(intent.getExtras() != null) {
				        Bundle senExtras = intent.getExtras();
				        if (senExtras != null) {
				            String extraValue_sensor = senExtras.getString("select-sensor");
				                if (extraValue_sensor != null) {
				                	_IsEnterTestCode = true;
				                }
				        }
			        }
					if(!_IsEnterTestCode) {
						// The loop index is compared with the facing constant because the list is
						// indexed by camera id.
						if(i == CameraInfo.CAMERA_FACING_FRONT) {
							alVolatileData.get(i).Put("pref_mode_group", "pref_mode_beauty");
						}
						String _ModeDefault = alVolatileData.get(i).GetString("pref_mode_group",
								getResources().getString(R.string.pref_mode_group_default));
						CameraLog.w(TAG, "[Camera] volatile data id (" + i + "), default value (" + _ModeDefault + ")");
					}
				}
			}
		}
	}

	/**
	 * Returns the field itself, so callers share and can mutate the same entries.
	 */
	public ArrayList<VolatileData> GetVolatileData() {
		return alVolatileData;
	}

	private void _DestroyVolatileData() {
		CameraLog.d(TAG, "[Camera] _DestroyVolatileData()");

		if (alVolatileData != null) {
			alVolatileData.clear();
			alVolatileData = null;
		}
	}

	//---------------------------------------------------------------------------------------------////
	//  MODULE FRAME LAYOUT
	//---------------------------------------------------------------------------------------------////

	private void _OpenModule(ICamera module) {
		// Init always comes before OnResume. OnStart is not called here; it reaches a module only
		// through the activity's onStart.
		module.Init(this, mFrame, mAppData);
		module.OnResume();
	}

	private void _CloseModule(ICamera module) {
		// Pause, mode teardown and destroy run in this order. Then the frame is stripped so the
		// next module initialises into an empty container.
		module.OnPause();
		module.OnModeDestroy();
		module.OnDestroy();

		_UnbindDrawables(mFrame);
	}

	/**
	 * Works recursively: background callbacks are detached, ImageView bitmaps are cleared, and
	 * each child is visited before its group removes its views. AdapterView groups keep their
	 * children because removeAllViews is unsupported there. The catch covers other groups that
	 * throw the same exception.
	 */
	public void _UnbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView) {
			ImageView _IV = (ImageView) view;
			_IV.setImageBitmap(null);
		}
		else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				_UnbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try {
				if (!(view instanceof AdapterView))
					((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException e) {
				CameraLog.e(TAG, "unbindDrawables UnsupportedOperationException... skip this operation if not supported");
				e.printStackTrace();
			}
		}
	}

	/**
	 * A full module swap. The camera is kept through CameraHolder unless either the target or the
	 * current module is the dual module. The current thumbnail is parked in ThumbnailHolder.
	 * Broadcast registration is dropped while the old module closes and restored before the new
	 * one opens.
	 */
	protected void DoWorkChangeModule(int module) {

		if(module != DUAL_CAMERA_INDEX && GetCurrentModuleIndex() != DUAL_CAMERA_INDEX) {
			CameraHolder.instance().keep();//for camera hold //for camera hold multi window
		}
		if(!Util.checkNull(GetThumbnail())) {
			ThumbnailHolder.keep(GetThumbnail());
		}

		UnregisterBroadcast();
		_CloseModule(mCurrentModule);

		// The index is recorded before the multi-effect redirect. So with "pref_multi_effects" on,
		// choosing CAMERA_INDEX builds MultiEffect while the recorded index stays CAMERA_INDEX.
		_SetCurrentModuleIndex(module);
		if(module == CAMERA_INDEX && mAppData.GetPreferenceGroup().FindPreference("pref_multi_effects").GetValue().equals("on")){
				module = MULTI_EFFECT_INDEX;
		}
		switch (module) {
		case CAMERA_INDEX:
			mCurrentModule = new Photo();
			break;
		case INTELLIGENT_INDEX:
			mCurrentModule = new Asm();
			break;
		case BEST_FACE_INDEX:
			mCurrentModule = new BestFace();
			break;
		case REMOTE_INDEX:
			mCurrentModule = new Remote();
			break;
		case SELF_INDEX:
			mCurrentModule = new Self();
			break;
		case TEXT_INDEX:
			mCurrentModule = new Text();
			break;
		case HDR_INDEX:
			mCurrentModule = new Hdr();
			break;
		case BEAUTY_INDEX:
			mCurrentModule = new Beauty();
			break;
		case PANORAMA_INDEX:
			mCurrentModule = new Panorama();
			break;
		case VIDEO_INDEX:
			mCurrentModule = new Video();
			break;
		case EFFECTS_INDEX:
			mCurrentModule = new Effects();
			break;
		case DUAL_CAMERA_INDEX:
			// A switch flag of false marks entry through a mode change; DoWorkCameraSwitch sets it
			// to true instead.
			if(mAppData != null) {
				mAppData.setDualCameraSwitch(false);
			}
			mCurrentModule = new DualCamera();
			break;
		case MULTI_EFFECT_INDEX:
			mCurrentModule = new MultiEffect();
			break;
		case LOWLIGHTSHOT_INDEX:
			mCurrentModule = new LowLightShot();
			break;
		default:
			break;
		}

		RegisterBroadcast();
		_OpenModule(mCurrentModule);
		// The new module gets the current compensation right away instead of waiting for the next
		// sensor event.
		mCurrentModule.OnOrientationChanged(iOrientationCompensation);
		// Alpha 0 hides the preview until mOnFrameDrawn fires on the next drawn frame and starts
		// the fade-in.
		GetCameraScreenNail().setAlpha(0f);
		GetCameraScreenNail().setOnFrameDrawnOneShot(mOnFrameDrawn);
	}

	/**
	 * Builds the module the same way as DoWorkChangeModule, but it keeps broadcasts registered,
	 * leaves the thumbnail and the recorded index untouched, and skips the fade. StorageChanged
	 * calls it with the current index.
	 */
	protected void DoWorkRestartModule(int module) {
		CameraLog.e(TAG, "DoWorkReStartModule " + module);

		if(module != DUAL_CAMERA_INDEX && GetCurrentModuleIndex() != DUAL_CAMERA_INDEX) {
			CameraHolder.instance().keep();//for camera hold
		}
		_CloseModule(mCurrentModule);
		if(module == CAMERA_INDEX && mAppData.GetPreferenceGroup().FindPreference("pref_multi_effects").GetValue().equals("on")){
			module = MULTI_EFFECT_INDEX;
		}
		switch (module) {
		case CAMERA_INDEX:
			mCurrentModule = new Photo();
			break;
		case INTELLIGENT_INDEX:
			mCurrentModule = new Asm();
			break;
		case BEST_FACE_INDEX:
			mCurrentModule = new BestFace();
			break;
		case REMOTE_INDEX:
			mCurrentModule = new Remote();
			break;
		case SELF_INDEX:
			mCurrentModule = new Self();
			break;
		case TEXT_INDEX:
			mCurrentModule = new Text();
			break;
		case HDR_INDEX:
			mCurrentModule = new Hdr();
			break;
		case BEAUTY_INDEX:
			mCurrentModule = new Beauty();
			break;
		case PANORAMA_INDEX:
			mCurrentModule = new Panorama();
			break;
		case VIDEO_INDEX:
			mCurrentModule = new Video();
			break;
		case EFFECTS_INDEX:
			mCurrentModule = new Effects();
			break;
		case DUAL_CAMERA_INDEX:
			if(mAppData != null) {
				mAppData.setDualCameraSwitch(false);
			}
			mCurrentModule = new DualCamera();
			break;
		case MULTI_EFFECT_INDEX:
			mCurrentModule = new MultiEffect();
			break;
		case LOWLIGHTSHOT_INDEX:
			mCurrentModule = new LowLightShot();
			break;
		default:
			break;
		}

		_OpenModule(mCurrentModule);
		mCurrentModule.OnOrientationChanged(iOrientationCompensation);
	}

	@Override
	public void OnShotModeChanged(int module) {
		DoWorkChangeModule(module);
	}

	/**
	 * Wipes the preferences of every camera: for each id the combined preferences are bound to
	 * that id and cleared. The cache-up-to-date and factory values are read first and written back
	 * afterwards, so they survive. Example: with two cameras, id 0 then id 1 are cleared, and the
	 * preferences remain bound to id 1 for the writes that follow.
	 */
	private void _ConfigValueInit() {
		CameraLog.e(TAG, "[Camera] _ConfigValueInit()");

		int _MaxNumberOfCamera = Integer.parseInt(getResources().getString(R.string.max_number_of_camera));
		int _Cache = CameraSettings.ReadPreferredCacheUpToDate(mAppData.GetComboPref());
		int _FactoryValue = CameraSettings.ReadPreferredFactoryValue(mAppData.GetComboPref());
		int _HWNumberOfCameras = android.hardware.Camera.getNumberOfCameras();
		if(_MaxNumberOfCamera != _HWNumberOfCameras) {
			CameraLog.e(TAG, "hardware.Camera.getNumberOfCameras() is error :: num is" + _HWNumberOfCameras);
			_HWNumberOfCameras = _MaxNumberOfCamera;
		}
		for (int idx = 0; idx < _HWNumberOfCameras; idx++) {
			mAppData.GetComboPref().SetLocalId(this, idx);
			mAppData.GetComboPref().SetVolatileDataIdx(GetVolatileData(), idx);
			SharedPreferences.Editor editor = mAppData.GetComboPref().edit();
			editor.clear();
			editor.apply();
		}
		CameraSettings.WritePreferredCacheUptoDate(mAppData.GetComboPref(), _Cache);
		CameraSettings.WritePreferredFactoryValue(mAppData.GetComboPref(), _FactoryValue);

		if(CameraFeatures.IsSupportedBeautyShot() && CameraFeatures.BeautyShotDefaultFront()) {
			// Restores the beauty default of the front entry that _CreateVolatileData set at
			// launch.
			GetVolatileData().get(CameraInfo.CAMERA_FACING_FRONT).Put("pref_mode_group", "pref_mode_beauty");
		}
		CameraSettings.WritePreferredStorageLocation(mAppData.GetComboPref(), Storage.DEFAULT_INTERNAL_DIR);

		GetLastThumbnail();
		mAppData.setFrontMultiEffectData(0, 2, false);
		mAppData.setRearMultiEffectData(0, 2, false);
		CameraSettings.UpgradeAllPreferences(mAppData.GetComboPref());
	}

	@Override
	public void OnConfigReset() {

		// The target is always Photo, so only the current module decides whether the camera is
		// kept.
		if(GetCurrentModuleIndex() != DUAL_CAMERA_INDEX) {
			CameraHolder.instance().keep();
		}
		if(!Util.checkNull(GetThumbnail())) {
			ThumbnailHolder.keep(GetThumbnail());
		}

		UnregisterBroadcast();
		_CloseModule(mCurrentModule);

		// The reset runs between closing and opening, so the new Photo reads the cleared
		// preferences.
		_ConfigValueInit(); // init value
		_SetCurrentModuleIndex(CAMERA_INDEX);
		mCurrentModule = new Photo();

		RegisterBroadcast();
		_OpenModule(mCurrentModule);
		mCurrentModule.OnOrientationChanged(iOrientationCompensation);

		GetCameraScreenNail().setAlpha(0f);
		GetCameraScreenNail().setOnFrameDrawnOneShot(mOnFrameDrawn);
	}

	/**
	 * Unknown strings fall through to CAMERA_INDEX, just as "pref_mode_normal" does. Both video
	 * modes map to VIDEO_INDEX and are told apart only by IsTimelapseMode and IsSlowmotionMode.
	 */
	private int _ConvertModeToModule(String mode) {
		int module = CAMERA_INDEX;

		if(mode.equals("pref_mode_normal")) {
			module = CAMERA_INDEX;
		}
		else if(mode.equals("pref_mode_intelligent")) {
			module = INTELLIGENT_INDEX;
		}
		else if(mode.equals("pref_mode_best_face")) {
			module = BEST_FACE_INDEX;
		}
		else if(mode.equals("pref_mode_remote")) {
			module = REMOTE_INDEX;
		}
		else if(mode.equals("pref_mode_self")) {
			module = SELF_INDEX;
		}
		else if(mode.equals("pref_mode_hdr")) {
			module = HDR_INDEX;
		}
		else if(mode.equals("pref_mode_beauty")) {
			module = BEAUTY_INDEX;
		}
		else if(mode.equals("pref_mode_text")) {
			module = TEXT_INDEX;
		}
		else if(mode.equals("pref_mode_panorama")) {
			module = PANORAMA_INDEX;
		}
		else if(mode.equals("pref_mode_video_timelapse")) {
			module = VIDEO_INDEX;
		}
		else if(mode.equals("pref_mode_video_slowmotion")) {
			module = VIDEO_INDEX;
		}
		else if(mode.equals("pref_mode_face_effect")) {
			module = EFFECTS_INDEX;
		}
		else if (mode.equals("pref_mode_dual_camera")) {
			module = DUAL_CAMERA_INDEX;
		}
		else if (mode.equals("pref_mode_nightshot")) {
			module = LOWLIGHTSHOT_INDEX;
		}
		else if(mode.equals("pref_multi_effects")) {
			module = MULTI_EFFECT_INDEX;
		}
		return module;
	}

	/**
	 * Keyed by a mode string rather than an index. OnPreCameraSwitch runs before closing and
	 * OnCameraSwitch after opening, and there is no fade. The camera-hold check uses the mode as
	 * passed in, before any video override.
	 */
	protected void DoWorkCameraSwitch(String mode){

		if(_ConvertModeToModule(mode) != DUAL_CAMERA_INDEX && GetCurrentModuleIndex() != DUAL_CAMERA_INDEX) {
			CameraHolder.instance().keep();//for camera hold //for camera hold multi window
		}
		if(!Util.checkNull(GetThumbnail())) {
			ThumbnailHolder.keep(GetThumbnail());
		}

		UnregisterBroadcast();
		mCurrentModule.OnPreCameraSwitch();
		_CloseModule(mCurrentModule);
		// A video capture launch always reopens Video after a switch, whatever mode the new camera
		// has stored.
		if(IsVideoCaptureIntent())
			mode = "pref_mode_video_timelapse";

		_SetCurrentModuleIndex(_ConvertModeToModule(mode));
		switch (_ConvertModeToModule(mode)) {
		case CAMERA_INDEX:
			mCurrentModule = new Photo();
			break;
		case INTELLIGENT_INDEX:
			mCurrentModule = new Asm();
			break;
		case BEST_FACE_INDEX:
			mCurrentModule = new BestFace();
			break;
		case REMOTE_INDEX:
			mCurrentModule = new Remote();
			break;
		case SELF_INDEX:
			mCurrentModule = new Self();
			break;
		case TEXT_INDEX:
			mCurrentModule = new Text();
			break;
		case HDR_INDEX:
			mCurrentModule = new Hdr();
			break;
		case BEAUTY_INDEX:
			mCurrentModule = new Beauty();
			break;
		case PANORAMA_INDEX:
			mCurrentModule = new Panorama();
			break;
		case VIDEO_INDEX:
			mCurrentModule = new Video();
			break;
		case EFFECTS_INDEX:
			mCurrentModule = new Effects();
			break;
		case DUAL_CAMERA_INDEX:
			if(mAppData != null) {
				mAppData.setDualCameraSwitch(true);
			}
			mCurrentModule = new DualCamera();
			break;
		case MULTI_EFFECT_INDEX:
			mCurrentModule = new MultiEffect();
			break;
		case LOWLIGHTSHOT_INDEX:
			mCurrentModule = new LowLightShot();
			break;
		default:
			break;
		}

		RegisterBroadcast();
		_OpenModule(mCurrentModule);
		mCurrentModule.OnOrientationChanged(iOrientationCompensation);

		mCurrentModule.OnCameraSwitch();
	}

	@Override
	public void OnCameraSwitched(int camera) {
		CameraLog.e(TAG, "[Camera] OnCameraSwitched(" + camera + ")");

		// The preferences and the volatile entry move to the new camera and are upgraded before
		// the mode is read, so sMode comes from the new camera. Example: a stored
		// "pref_mode_normal" with multi effects "on" becomes "pref_multi_effects" and builds
		// MultiEffect.
		mAppData.GetComboPref().SetLocalId(this, camera);
		mAppData.GetComboPref().SetVolatileDataIdx(GetVolatileData(), camera);
		CameraSettings.UpgradeLocalPreferences(mAppData.GetComboPref().GetLocal());
		CameraSettings.SetCameraId(camera);

		String _IsMultiEffects = mAppData.GetPreferenceGroup().FindPreference("pref_multi_effects").GetValue();
		String sMode = mAppData.GetComboPref().getString("pref_mode_group",
				getResources().getString(R.string.pref_mode_group_default));
		CameraLog.w(TAG, "[Camera] current mode is " + sMode);
		if( (sMode.equals("pref_multi_effects") ||
				sMode.equals("pref_mode_normal")) &&
				_IsMultiEffects.equals("on")){
			sMode = "pref_multi_effects";
		}

		DoWorkCameraSwitch(sMode);
	}

	@Override
	public void OnCameraSwitchedInMultiEffects(int camera) {
		CameraLog.e(TAG, "[Camera] OnCameraSwitchedInMultiEffects(" + camera + ")");

		// Rebinds exactly as OnCameraSwitched does, but then goes through DoWorkChangeModule. That
		// records MULTI_EFFECT_INDEX, leaves the dual flag unset and fades the preview in.
		mAppData.GetComboPref().SetLocalId(this, camera);
		mAppData.GetComboPref().SetVolatileDataIdx(GetVolatileData(), camera);
		CameraSettings.UpgradeLocalPreferences(mAppData.GetComboPref().GetLocal());
		CameraSettings.SetCameraId(camera);

		DoWorkChangeModule(MULTI_EFFECT_INDEX);

	}

	//---------------------------------------------------------------------------------------------////
	//  BroadcastReceiver CALLBACK
	//---------------------------------------------------------------------------------------------////

	@Override
	public void BatteryStateChanged(int level) {
		CameraLog.d(TAG, "onBatteryStateEvent " + level);

		// Forwarded only before low battery is flagged; this callback never sets the flag itself.
		if (!bLowBattery) {
			try {
				Util.checkNotNull(mCurrentModule).onBatteryStateChanged(level);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void CallStateChanged(int state) {
		CameraLog.d(TAG, "onCallStateChanged " + state);

		// Forwarded whatever the battery state; a missing module only logs the exception.
		try {
			Util.checkNotNull(mCurrentModule).onCallStateChanged(state);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void MediaStateChanged() {
		CameraLog.d(TAG, "onMediaStateEvent ");

		// Storage is refreshed before the module hears of the change, so the module sees the new
		// state.
		StorageFactory.GetInstance().updateStorage(mAppData);
		try {
			Util.checkNotNull(mCurrentModule).onMediaStateChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void RingerModeStateChanged(int audioSystemState) {
		CameraLog.d(TAG, "onRingerModeStateEvent " + audioSystemState);

		try {
			Util.checkNotNull(mCurrentModule).onRingerModeStateChanged(audioSystemState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void HeadSetStateChanged(int headsetState) {
		CameraLog.d(TAG, "onHeadSetStateChanged " + headsetState);

		try {
			// AppData is updated first in its own try, so a failure there still lets the module be
			// notified.
			Util.checkNotNull(mAppData).setHeadsetState(headsetState);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Util.checkNotNull(mCurrentModule).onHeadSetStateChanged(headsetState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void SmartCoverOpen() {
		CameraLog.d(TAG, "OnSmartCoverOpen() : Do nothing in VegaCamera.");
	}

	@Override
	public void SmartCoverClose() {
		// Ignored on devices that report non-window flip support. Otherwise the module is told
		// first, and the activity finishes unless it is a video capture or attach-camcorder launch
		// that is recording. Example: a normal launch always finishes; a video capture launch that
		// is not recording finishes too.
		if(!CameraFeatures.IsSupportedNonWindowFlip()) {
			CameraLog.d(TAG, "SmartCoverClose()");

			if (!Util.checkNull(mCurrentModule)) {
				mCurrentModule.OnSmartCoverClose();
			}

			if(!((_CheckIntent() == INTENT_VIDEO_CAPTURE) || (_CheckIntent() == INTENT_ATTACH_CONTENTS_CAMCORDER))
					|| mAppData.GetDeviceState() != AppData.RECORDING_IN_PROGRESS) {
				finish();
			}
		}
	}

	/**
	 * A linear scan of running services by class name that stops at the first match. A
	 * NullPointerException during the scan makes the whole result false.
	 */
	public boolean CheckServiceRunning(String serviceName) {
		boolean serviceRunning = false;
		try {
			ActivityManager activityService = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE) ;
			if(activityService != null) {
				List<ActivityManager.RunningServiceInfo> serviceList = activityService.getRunningServices(Integer.MAX_VALUE);
				if(serviceList != null) {
					for (int i = 0; i < serviceList.size(); i++) {
						ActivityManager.RunningServiceInfo obj = serviceList.get(i);
						ComponentName componentName = obj.service;
						String className = componentName.getClassName();
						if(className.equals(serviceName)) {
							serviceRunning = true;
							break;
						}
					}
				}
			}
		}catch (NullPointerException e) {
			serviceRunning = false;
		}
		return serviceRunning;
	}

	@Override
	public void StorageChanged() {
		CameraLog.v(TAG, "StorageChanged()");

		// VIDEO_RECORD_INDEX keeps its module and only notifies it. Any other index restarts the
		// current module so that it picks up the new storage.
		StorageFactory.GetInstance().updateStorage(mAppData);
		 if(GetCurrentModuleIndex() == VIDEO_RECORD_INDEX)
			mCurrentModule.StorageChanged();
		 else
		DoWorkRestartModule(GetCurrentModuleIndex());
	}

	public void OnShotPreviewFrame() {
	}
	//---------------------------------------------------------------------------------------------////
	//  ERROR POP-UP
	//---------------------------------------------------------------------------------------------////
	private void _ShowErrorAndFinish(int stateId, int dispTime) {
		CameraLog.i(TAG, " _ShowErrorAndFinish() :: stateId = " + stateId);
		Util.ShowFatalErrorAndFinish(this, stateId, dispTime);
		if (mHandler != null) { mHandler.sendEmptyMessageDelayed(62, 1000L); }
	}

	/**
	 * Built with the no-argument constructor during activity construction, so it is bound to that
	 * thread's looper.
	 */
	private final Handler mHandler = new MainHandler();

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			CameraLog.i(TAG, "[Camera] handleMessage , msg.what = " + msg.what);

			switch (msg.what) {
			case 62:
				// Drops any other queued 62 messages before finishing, so several error calls lead
				// to a single finish.
				mHandler.removeMessages(62);
				Util.SetFatalPopupState(false);
				finish();
				break;
			default:
				break;
			}
		}
	}

	private class MyOrientationEventListener extends OrientationEventListener {

		public MyOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Once low battery is flagged no module may exist, so events are ignored from then on.
			if (bLowBattery || orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
				return;
			}

			iOrientation = Util.RoundOrientation(orientation, iOrientation);
			// Example: a rounded device orientation of 90 with a display rotation of 270 gives (90
			// + 270) % 360 = 0.
			int orientationCompensation = (iOrientation + Util.GetDisplayRotation(Camera.this)) % 360;
			Util.SetToastDegree(orientationCompensation);

			// Util's stored orientation is written only when the compensation changes.
			if(iOrientationCompensation != orientationCompensation) {
				iOrientationCompensation = orientationCompensation;
				Util.SetOrientation(Camera.this, iOrientationCompensation);
			}

			// The module receives the raw sensor angle on every event, while swaps hand a new
			// module the rounded compensation instead.
			mCurrentModule.OnOrientationChanged(orientation);
		}
	}



	// Fades the preview in once the first frame of a new module is drawn
	private final Runnable mOnFrameDrawn = new Runnable() {

		@Override
		public void run() {
			// The animator has to start on the UI thread; runOnUiThread runs the fade at once when
			// already on it and posts it otherwise.
			runOnUiThread(mFadeInCameraScreenNail);
		}
	};

	private final Runnable mFadeInCameraScreenNail = new Runnable() {
		@Override
		public void run() {
			// A new animator takes the preview from transparent to opaque after a 50 ms delay,
			// using the default duration.
			mModuleChangeAnimator = ObjectAnimator.ofFloat(GetCameraScreenNail(), "alpha", 0.0F, 1.0F);
			mModuleChangeAnimator.setStartDelay(50);
			mModuleChangeAnimator.start();
		}
	};

	public boolean IsOnBurstShot() {
		// Any value except "off" counts as burst.
		return !mAppData.GetComboPref().getString("pref_setting_continuous_shot",
				getString(R.string.pref_setting_continuous_shot_default)).equals("off");
	}

	public boolean IsTimelapseMode() {
		// Reads the mode group of whichever camera the combined preferences are currently bound
		// to.
		return mAppData.GetComboPref()
				.getString("pref_mode_group",
						getResources().getString(R.string.pref_mode_group_default))
						.equals("pref_mode_video_timelapse");
	}

	public boolean IsSlowmotionMode() {
		return mAppData.GetComboPref()
				.getString("pref_mode_group",
						getResources().getString(R.string.pref_mode_group_default))
						.equals("pref_mode_video_slowmotion");
	}

	/**
	 * Writes 1 when the stored factory value is anything else. _ConfigValueInit preserves that
	 * value across resets.
	 */
	protected void _InitFactoryValue() {
		if (_GetPreferredFactoryValue() != 1)
			_ChangeFactoryValue();
	}

	public void _SetIsGPSShowDialogFactoryValue(int value) {
		iFactoryValue = value;
	}

	public int _GetIsGPSShowDialogFactoryValue() {
		return iFactoryValue;
	}

	protected int _GetPreferredFactoryValue() {
		// The preference is read twice, once for the log and once for the result.
		CameraLog.i(TAG, " _GetPreferredFactoryValue() = " + CameraSettings
				.ReadPreferredFactoryValue(mAppData.GetComboPref()));
		return CameraSettings.ReadPreferredFactoryValue(mAppData.GetComboPref());
	}

	protected void _ChangeFactoryValue() {
		CameraSettings.WritePreferredFactoryValue(mAppData.GetComboPref(), 1);
	}
	
	/**
	 * Active only when _GetVtouch() returns 3; otherwise every key passes through. BACK at 0,
	 * VOLUME_UP at 90, VOLUME_DOWN at 270 and MENU at 180 become back. The same four keys at any
	 * other orientation are consumed, and all other keys pass. Example: VOLUME_UP at 90 becomes
	 * back, but at 0 it is swallowed.
	 */
	private int _CheckBackTouchHardkeyToOnBackPressed(int keyCode) { 
		int fNeedToCallOnBackKey = VTOUCH_TO_THROUGH;
		int orientation = Util.GetOrientation();
		
		if(_GetVtouch() == 3) {
			if((keyCode == KeyEvent.KEYCODE_BACK && orientation == 0)
					|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP && orientation == 90)
					|| (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && orientation == 270)
					|| (keyCode == KeyEvent.KEYCODE_MENU && orientation == 180)) { 
				fNeedToCallOnBackKey = VTOUCH_TO_BACK;
			} else if((keyCode == KeyEvent.KEYCODE_BACK && orientation != 0)
					|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP && orientation != 90)
					|| (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && orientation != 270)
					|| (keyCode == KeyEvent.KEYCODE_MENU && orientation != 180)) {
				fNeedToCallOnBackKey = VTOUCH_TO_RETURN;
			} else
				fNeedToCallOnBackKey = VTOUCH_TO_THROUGH;
		} 
		return fNeedToCallOnBackKey;
	}

	/**
	 * Sets window flags through a platform extension. Where that field is missing, the
	 * NoSuchFieldError is caught and the window is left unchanged.
	 */
	protected void _AddBlockDualWindowFlag() {
		Window w = getWindow();
		if(w == null) return;
		try {
			WindowManager.LayoutParams attr = w.getAttributes();
			android.view.VendorWindow.setOemFlags(attr, 0x8000 | 0x4000);
			w.setAttributes(attr);
		} catch(NoSuchFieldError e) {
			CameraLog.e(TAG, "_AddBlockDualWindowFlag : NoSuchFieldError");
		}
	}

	protected void _AddShowWhenLockWindowFlag() {
		// Applied only when Util reports a secure camera launch, and added again on every resume.
		if (Util.getSecureCamera() == false) {	//not secure camera; ex. IMAGE_CAPTURE
			return;
		}
		
		Window w = getWindow();
		if(w == null) return;
		try {
			WindowManager.LayoutParams attr = w.getAttributes();
			attr.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
			w.setAttributes(attr);
		} catch(NoSuchFieldError e) {
			CameraLog.e(TAG, "_AddShowWhenLockWindowFlag : NoSuchFieldError");
		}
	}

	@Override
	public void ToggleMultiEffect() {
		// These calls do nothing unless the current module is a MultiEffect.
		if(mCurrentModule instanceof MultiEffect)
			((MultiEffect)mCurrentModule).setToggleMultiEffect();
	}

	@Override
	public void ToggleMultiEffect(int prevPageNum, int prevIndex) {

		if (mCurrentModule instanceof MultiEffect)
			((MultiEffect) mCurrentModule).setToggleMultiEffect(prevPageNum, prevIndex);
	}

	@Override
	public void ChangePageMultiEffect(int orientation, int direction) {
		if(mCurrentModule instanceof MultiEffect)
			((MultiEffect)mCurrentModule).ChangePageMultiEffect(orientation, direction);
	}
	public int getEffectName(){
		// Returns -1 when the current module is not a MultiEffect.
		if(mCurrentModule instanceof MultiEffect)
			return ((MultiEffect)mCurrentModule).getEffectName();
		else
			return -1;
	}
	public int GetMultiEffectRecordingState()
	{
		// Read from AppData, so the result does not depend on which module is current.
		return mAppData.GetEffectsState();
		
	}
}
