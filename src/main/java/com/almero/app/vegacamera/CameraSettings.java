/*
 * Builds and prunes the camera settings menu, chooses the first picture and video sizes, migrates
 * stored preference versions, and reads and writes single preference values. Static fields carry
 * state between calls. The constructor stores the context and camera parameters. SetCameraId
 * stores the camera id that pruning reads, and the size helpers refresh the HFR flag. Because of
 * this, construct an instance and call SetCameraId before GetPreferenceGroup or
 * FilterUnsupportedFlash. GetPreferenceGroup inflates a preference tree and prunes it by module
 * index, capture intents, camera id and the parameters' supported lists. The static Read and Write
 * pairs wrap SharedPreferences under the key constants declared here.
 */
package com.almero.app.vegacamera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;

import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.preference.CameraPreference;
import com.almero.app.vegacamera.preference.ComboPreferences;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.preference.PreferenceGroup;
import com.almero.app.vegacamera.preference.PreferenceInflater;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Apart from the constructor, every member is static, so each new instance replaces the context
 * and parameters that all instances and the static flash filter read.
 */
public class CameraSettings 
{
	private static final String TAG = "CameraSettings";
	/**
	 * Set by the constructor. _InitPreference casts it to Camera and to Activity, so a context of
	 * any other class throws ClassCastException there.
	 */
	private static Context mContext = null;
	/**
	 * Parameters from the latest constructor call. They supply the supported lists for filtering,
	 * and FilterUnsupportedFlash dereferences them, so that static method needs a constructed
	 * instance first.
	 */
	private static Parameters mParameters = null;

	// Preference
	public static final String KEY_MODES_MENU_TYPE = "pref_modes_menu_type";
	public static final String KEY_SETTING_COLLECT_TYPE = "pref_setting_collect_type";
	public static final String KEY_SETTING_GROUP = "pref_setting_group";
	public static final String KEY_EFFECT_GROUP = "pref_effect_group";
	public static final String KEY_MODE_GROUP = "pref_mode_group";

	public static final String KEY_FOCUS_MODE_STAUS = "pref_focus_mode_status";
	
	public static final String KEY_CAMERA_ID_STATUS = "pref_camera_id_status";
	
	public static final String KEY_FLASH_MODE_CAMERA = "pref_flash_mode_camera";
	public static final String KEY_FACTORY_VALUE = "pref_check_factory_value";
	public static final String SETTING_COLLECT_TYPE_NORMAL = "normal";   
	public static final String SETTING_COLLECT_TYPE_ADVANCE = "advance";
	public static final String MODES_MENU_TYPE_LIST = "list";
	public static final String MODES_MENU_TYPE_GRID = "grid";
	/**
	 * Starts at 0 until SetCameraId runs. _InitPreference removes color extraction and several
	 * modes when it equals 1.
	 */
	private static int iCameraId;
	private static String iFlashMode;
	/**
	 * UpgradeLocalPreferences writes this value whenever the stored one differs, whether the
	 * stored one is lower or higher.
	 */
	public static final int CURRENT_LOCAL_VERSION = 1;
	/**
	 * UpgradeGlobalPreferences steps older versions up toward this one and then stores it.
	 */
	public static final int CURRENT_VERSION = 4;
	
	public static final String USED_TYPE_ALL = "used_all";
	public static final String USED_TYPE_CAMERA_ONLY = "camera_only";
	public static final String USED_TYPE_VIDEO_ONLY = "video_only";

	public static final String INTENT_KEY = "pref_intent_key";
	public static final String INTENT_TYPE = "pref_intent_type";
	public static final String INTENT_VALUE = "pref_intent_value";

	public static final String KEY_LOCAL_VERSION = "pref_local_version_key";
	public static final String KEY_VERSION = "pref_version_key";
	public static final String KEY_VIDEO_QUALITY = "pref_video_quality_key";

	public static final String KEY_LASTSAVED_IMAGE_LOCATION = "pref_camera_lastsavedlocation_key";
	public static final String KEY_LASTSAVED_VIDEO_LOCATION = "pref_video_lastsavedlocation_key";
	public static final String KEY_STORAGE_SD_MOUNTED = "pref_storage_sd_mounted";

	public static final String KEY_EFFECT_NONE = "pref_effect_none";
	public static final String KEY_EFFECT_WATER_COLOR_PENCIL = "pref_effect_water_color_pencil";
	public static final String KEY_EFFECT_CARTOON = "pref_effect_cartoon";
	public static final String KEY_EFFECT_POSTER_COLOR = "pref_effect_poster_color";
	public static final String KEY_EFFECT_POSTER_B_N_W = "pref_effect_poster_b_n_w";
	public static final String KEY_EFFECT_DOT_COLOR = "pref_effect_dot_color";
	public static final String KEY_EFFECT_DOT_B_N_W = "pref_effect_dot_b_n_w";
	public static final String KEY_EFFECT_NEON = "pref_effect_neon";
	public static final String KEY_EFFECT_EMBOSSING = "pref_effect_embossing";
	public static final String KEY_EFFECT_COLOR_TONE = "pref_effect_color_tone";
	public static final String KEY_EFFECT_COLOR_MONO = "pref_effect_color_mono";
	public static final String KEY_EFFECT_COLOR_SEPIA = "pref_effect_color_sepia";
	public static final String KEY_EFFECT_COLOR_AQUA = "pref_effect_color_aqua";
	public static final String KEY_EFFECT_COLOR_EXTRCTION = "pref_effect_color_extraction";

	public static final String KEY_MODE_NORMAL = "pref_mode_normal";
	public static final String KEY_MODE_INTELLIGENT = "pref_mode_intelligent";
	public static final String KEY_MODE_DUAL_CAMERA = "pref_mode_dual_camera";
	public static final String KEY_MODE_BEST_FACE = "pref_mode_best_face";
	public static final String KEY_MODE_REMOTE = "pref_mode_remote";
	public static final String KEY_MODE_SELF = "pref_mode_self";
	public static final String KEY_MODE_HDR = "pref_mode_hdr";
	public static final String KEY_MODE_BEAUTY = "pref_mode_beauty";
	public static final String KEY_MODE_TEXT = "pref_mode_text";
	public static final String KEY_MODE_PANORAMA = "pref_mode_panorama";
	public static final String KEY_MODE_VIDEO_TIMELAPSE = "pref_mode_video_timelapse";
	public static final String KEY_MODE_VIDEO_SLOWMOTION = "pref_mode_video_slowmotion";
	public static final String KEY_MODE_FACE_EFFECT = "pref_mode_face_effect";
	public static final String KEY_MODE_LOWLIGHTSHOT = "pref_mode_nightshot";
	/**
	 * These three values are bare numeric strings, not preference key names like the constants
	 * above.
	 */
	public static final String KEY_MODE_VIDEO_SLOWMOTION_2 = "2";
	public static final String KEY_MODE_VIDEO_SLOWMOTION_4 = "4";
	public static final String KEY_MODE_VIDEO_SLOWMOTION_8 = "8";
	public static final String MODE_FACE_EFFECT_CONTROL = "face_effect_control";
	public static final String MODE_INTELLIGENT_OFF = "off";

	public static final String KEY_MODE_VIDEO_TIMELAPSE_1 = "300";
	public static final String KEY_MODE_VIDEO_TIMELAPSE_2 = "1000";
	public static final String KEY_MODE_VIDEO_TIMELAPSE_3 = "5000";

	public static final String KEY_SETTING_PICTURE_SIZE = "pref_setting_picture_size";
	public static final String KEY_SETTING_PICTURE_FORMAT = "pref_setting_picture_format";
	public static final String KEY_SETTING_VIDEO_SIZE = "pref_setting_record_size";
	public static final String KEY_SHUTTER_TIMER = "pref_shutter_timer";
	public static final String KEY_SETTING_TIMERSHOT = "pref_setting_timershot";
	public static final String KEY_SETTING_EV = "pref_setting_ev";
	public static final String KEY_SETTING_WB = "pref_setting_wb";
	public static final String KEY_SETTING_ISO = "pref_setting_iso";
	public static final String KEY_SETTING_PHOTOMETRY = "pref_setting_photometry";
	public static final String KEY_SETTING_FOCUSOPER = "pref_setting_focusoper";
	public static final String KEY_SETTING_FOCUS_MODE = "pref_setting_focus_mode";
	public static final String KEY_SETTING_HELP = "pref_setting_help";
	public static final String KEY_SETTING_GRID = "pref_setting_grid";
	public static final String KEY_SETTING_QUALITY = "pref_setting_quality";
	public static final String KEY_SETTING_ANTI_BANDING = "pref_setting_anti_banding";
	public static final String KEY_SETTING_LOW_LIGHT = "pref_setting_low_light";
	public static final String KEY_SETTING_CONTINUOS_SHOT = "pref_setting_continuous_shot";
	public static final String KEY_SETTING_GOTO_VIEWER = "pref_setting_goto_viewer";
	public static final String KEY_SETTING_MIRROR = "pref_setting_mirror";
	public static final String KEY_SETTING_VOLUMEKEY = "pref_setting_volumekey";
	public static final String KEY_SETTING_BOTTOMBAR = "pref_setting_bottombar";
	public static final String KEY_SETTING_GPS_INFO = "pref_setting_gps_info";
	public static final String KEY_SETTING_VOICE_RECOG = "pref_setting_voice_recognition";
	public static final String KEY_SETTING_VOICE_RECORD = "pref_setting_voice_record"; 
	public static final String KEY_SETTING_STORAGE_LOCATION = "pref_setting_storage_location";
	public static final String KEY_SETTING_SHUTTER_SOUND = "pref_setting_shutter_sound";
	public static final String KEY_SETTING_ANTI_SHAKE = "pref_setting_anti_shake";
	public static final String KEY_SETTING_RESET = "pref_setting_reset";
	public static final String KEY_SETTING_OIS = "pref_setting_ois";

	public static final String KEY_SETTING_VIDEO_HFR = "pref_setting_video_hfr";

	public static final String SETTING_WB_AUTO = "auto";
	public static final String SETTING_FOCUS_MODE_OBJECT_TRACKING = "Object Tracking";
	public static final String SETTING_FOCUS_MODE_TOUCH = "Touch";
	
	public static final String SETTING_TIMERSHOT_OFF = "Off";
	public static final String SETTING_TIMERSHOT_3SEC = "3Sec";
	public static final String SETTING_TIMERSHOT_5SEC = "5Sec";
	public static final String SETTING_TIMERSHOT_10SEC = "10Sec";

	public static final String SETTING_VIDEO_SIZE_HD = "1280x720";
	public static final String SETTING_VIDEO_SIZE_FHD = "1920x1080";
	public static final String SETTING_VIDEO_SIZE_UHD = "3840x2160";
	public static final String VIDEO_HFR_ON = "on";
	public static final String VIDEO_HFR_OFF = "off";

	public static final String LOW_LIGHT_ON = "on";
	public static final String LOW_LIGHT_OFF = "off";
	public static final String LOW_LIGHT_SHOT_ON = "on";
	public static final String LOW_LIGHT_SHOT_OFF = "off";
	
	public static final String COLOR_TONE_NONE = "none";
	public static final String KEY_MULTI_EFFECTS = "pref_multi_effects";
	/**
	 * ReadPreferredCameraBrightDefault parses this and returns 4. ReadPreferredCameraBright falls
	 * back to "0" instead when the key is unset.
	 */
	public static final String EV_VALUE_DEFAULT = "4";
	public static final String FACE_EFFECT_NONE = "none";

	public static final String DUAL_CAMERA_FRAMES_0 = "none";
	public static final String DUAL_CAMERA_FRAMES_1 = "frame_01";
	public static final String DUAL_CAMERA_FRAMES_2 = "frame_02";
	public static final String DUAL_CAMERA_FRAMES_3 = "frame_03";
	public static final String DUAL_CAMERA_FRAMES_4 = "frame_04";
	public static final String DUAL_CAMERA_FRAMES_5 = "frame_05";
	public static final String DUAL_CAMERA_FRAMES_6 = "frame_06";
	public static final String DUAL_CAMERA_FRAMES_7 = "frame_07";
	public static final String DUAL_CAMERA_FRAMES_8 = "frame_08";
	public static final String DUAL_CAMERA_FRAMES_9 = "frame_09";
	public static final String DUAL_CAMERA_FRAMES_10 = "frame_10";
	public static final String DUAL_CAMERA_FRAMES_11 = "frame_11";
	public static final String DUAL_CAMERA_FRAMES_12 = "frame_12";
	public static final String DUAL_CAMERA_FRAMES_13 = "frame_13";

	/**
	 * GetVideoQuality and GetVideoDurationInMillis compare these names with equals, so matching is
	 * case-sensitive.
	 */
	private static final String VIDEO_QUALITY_YOUTUBE = "youtube";
	private static final String VIDEO_QUALITY_MMS = "mms";
	private static final String VIDEO_QUALITY_HIGH = "high";
	/**
	 * Key of the int that ReadPreferredCacheUpToDate and WritePreferredCacheUptoDate exchange. A
	 * missing key reads as 0.
	 */
	private static final String KEY_CACHE_UP_TO_DATE = "cache-up-to-date";
	private static final int NOT_FOUND = -1;

	// Modes
	public static final String MODE_TEXT_OFF = "off";
	public static final String MODE_TEXT_MONO = "whiteboard";
	public static final String MODE_TEXT_BLACK_BOARD = "blackboard";
	public static final String MODE_TEXT_COLOR = "whiteboard_c";

	public static final String MODE_DUAL_ON = "on";
	public static final String MODE_DUAL_OFF = "off";

	private static final int DEFAULT_VIDEO_DURATION = 1800;  // in seconds
	private static final int YOUTUBE_VIDEO_DURATION = 600;  // in seconds
	
	public static final String FLASH_MODE_OFF = "off";
	public static final String FLASH_MODE_ON = "on";
	public static final String FLASH_MODE_AUTO = "auto";
	public static final String FLASH_MODE_TORCH = "torch";

	public static final String COLOR_EXTRACTION_OFF = "off";
	public static final String COLOR_EXTRACTION_RED = "color_red";
	public static final String COLOR_EXTRACTION_GREEN = "color_green";
	public static final String COLOR_EXTRACTION_BLUE = "color_blue";
	public static final String COLOR_EXTRACTION_YELLOW = "color_yellow";
	public static final String COLOR_EXTRACTION_TOUCH = "color_touch";

	public static final String MULTI_EFFECTS_ON = "on";
	public static final String MULTI_EFFECTS_OFF = "off";

	/**
	 * Starts as "off" and changes only through setLLSISOSetDim.
	 */
	private static String iISO = "off";
	/**
	 * InitialVideoSize and SetVideoSize both recompute this. It is true when getSupportedHfrSizes
	 * returns a non-null list, even an empty one, and false before either method has run.
	 */
	private static boolean bIsSupportedHFR = false;

	/**
	 * The context is declared as Activity, but _InitPreference also casts the same object to
	 * Camera.
	 */
	public CameraSettings(Activity context, Parameters parameters)
	{
		mContext = context;
		mParameters = parameters;
	}

	/**
	 * Inflates the preference XML and prunes the tree in place through _InitPreference. The group
	 * returned holds only entries valid for the current module, intent, camera id and parameters.
	 * The pruning reads the static iCameraId, so set it first.
	 */
	public PreferenceGroup GetPreferenceGroup(int preferenceRes)
	{
		PreferenceInflater inflater = new PreferenceInflater(mContext);
		PreferenceGroup group = (PreferenceGroup)inflater.Inflate(preferenceRes);
		_InitPreference(group);
		return group;
	}

	/**
	 * Picks a picture size, applies it to the parameters, and saves it under
	 * KEY_SETTING_PICTURE_SIZE. A fixed feature default is tried first, then the
	 * setting_picture_size_entryvalues array in order, and the first exact match wins. So the
	 * array order sets the priority. Nothing happens when the parameters report no supported
	 * sizes.
	 */
	public static void InitialCameraPictureSize(Context context, Parameters parameters) 
	{
		List<Size> supported = parameters.getSupportedPictureSizes();
		CameraLog.d(TAG, "[CameraSettings] supported picture size = " + parameters.get("picture-size-values"));
		if (supported != null) 
		{
			// pref may be null. The size is then still applied to the parameters, but nothing is
			// saved and the method does not return early.
			ComboPreferences pref = ComboPreferences.Get(context);
			SharedPreferences.Editor editor = null;
			if (pref != null)
				editor = pref.edit();
            
            // Read Default Camera Picture size from feature file.
			boolean isSuccess = false;
			// The fixed default is used only when the feature is on and its string is non-null. A
			// default that is absent from the supported list falls through to the candidate scan.
			if(CameraFeatures.IsSupportedFixedCameraDefaultSize())
			{  
				String dfSize = CameraFeatures.IsGetFixedCameraDefaultSize();
				if(dfSize != null)
				{
					CameraLog.d(TAG, "[CameraSettings] default size is = " + dfSize);
					isSuccess = SetCameraPictureSize(dfSize, supported, parameters);
					if(isSuccess) 
					{
						// The return sits inside the editor checks. Without an editor, the fixed
						// default is applied, the candidate loop still runs, and each later
						// supported candidate overwrites it.
						if(pref != null)
						{
							if(editor != null)
							{
								editor.putString(KEY_SETTING_PICTURE_SIZE, dfSize);
								editor.apply();
								return;
							}
						}
					}
				}
			}

			// Find a largest picture size. Most likely, this is a full-size
			// picture with the same aspect ratio with the screen.
			String candidates[] = context.getResources().getStringArray(R.array.setting_picture_size_entryvalues);
			// The array order decides. Say the candidates are 4000x3000 then 3264x2448, and
			// supported holds only 3264x2448. The first candidate fails, and the second is applied
			// and saved.
			for(String pCandidate : candidates) 					
			{
				CameraLog.w(TAG, "[CameraSettings] candidate = " + pCandidate);
				isSuccess = SetCameraPictureSize(pCandidate, supported, parameters);
				if(isSuccess) 
				{
					if(pref != null) 
					{
						if(editor != null) 
						{
							editor.putString(KEY_SETTING_PICTURE_SIZE,pCandidate);
							editor.apply();
							return;
						}
					}
				}
			}
			// Reached when no candidate matched. It is also reached when candidates matched but no
			// editor existed, because the loop returns only after saving.
			CameraLog.w(TAG, "[CameraSettings] not supported picture size found");
		}
	}

	/**
	 * Splits "WxH" at the first 'x' and applies the size only when supported holds an exact width
	 * and height match. For example, "1920x1080" gives width 1920 and height 1080. A string with
	 * no 'x' returns false. Non-numeric parts throw NumberFormatException. supported must be
	 * non-null, because it is iterated directly.
	 */
	public static boolean SetCameraPictureSize(String candidate, List<Size> supported, Parameters parameters)
	{
		boolean isSuccess = false;
		int index = candidate.indexOf('x');
		if(index != -1) 
		{
			int width = Integer.parseInt(candidate.substring(0, index));
			int height = Integer.parseInt(candidate.substring(index + 1));
			for(Size size : supported) 
			{
				if(size.width == width && size.height == height) 
				{
					parameters.setPictureSize(width, height);
					CameraLog.i(TAG,"SetCameraPictureSize setPictureSize:"+width+"x"+height);
					isSuccess = true;
					break;
				}
			}
		}
		return isSuccess;
	}

	/**
	 * Looks up each known entry and derives flags from the Camera activity's module index and
	 * capture intents. It then removes or filters entries using those flags, CameraFeatures
	 * checks, iCameraId and the parameters. Entries absent from the group come back null and are
	 * skipped, so one method serves any preference XML.
	 */
	private void _InitPreference(PreferenceGroup group)
	{
		Object obj = null;
		boolean isIAModeOff = false;
		boolean isHDR = false;
		boolean isPanorama = false;
		boolean isBeautyShot = false;
		boolean isRemote = false;
		boolean isSelf = false;
		boolean isTextMode = false;
		boolean isBestFaceShotMode = false;
		boolean isEffectGroupMode = false;
		boolean isTimeLapseMode = false;
		boolean isDualCamera = false;
		boolean isLowLightShot = false;
		boolean isPhotoCaptureIntent = false;
		boolean isVideoCaptureIntent = false;
		boolean isGetContentsAll = false;

		ListPreference pref = null;
		obj = group.FindPreference(KEY_FLASH_MODE_CAMERA);
		obj = group.FindPreference(KEY_CAMERA_ID_STATUS);
			
		ListPreference NoneEffect = group.FindPreference(KEY_EFFECT_NONE);
		ListPreference WaterColorPencilEffect = group.FindPreference(KEY_EFFECT_WATER_COLOR_PENCIL);
		ListPreference CartoonEffect = group.FindPreference(KEY_EFFECT_CARTOON);
		ListPreference PosterColorEffect = group.FindPreference(KEY_EFFECT_POSTER_COLOR);
		ListPreference PosterBnWEffect = group.FindPreference(KEY_EFFECT_POSTER_B_N_W);
		ListPreference DotColorEffect = group.FindPreference(KEY_EFFECT_DOT_COLOR);
		ListPreference DotBnwEffect = group.FindPreference(KEY_EFFECT_DOT_B_N_W);
		ListPreference NeonEffect = group.FindPreference(KEY_EFFECT_NEON);
		ListPreference EmbossingEffect = group.FindPreference(KEY_EFFECT_EMBOSSING);
		ListPreference ColorToneEffect = group.FindPreference(KEY_EFFECT_COLOR_TONE);
		ListPreference ColorMonoEffect = group.FindPreference(KEY_EFFECT_COLOR_MONO);
		ListPreference ColorSepiaEffect = group.FindPreference(KEY_EFFECT_COLOR_SEPIA);
		ListPreference ColorAquaEffect = group.FindPreference(KEY_EFFECT_COLOR_AQUA); 
		ListPreference ColorExtracction = group.FindPreference(KEY_EFFECT_COLOR_EXTRCTION);

		ListPreference ModeNormal = group.FindPreference(KEY_MODE_NORMAL);
		ListPreference ModeIntelligent = group.FindPreference(KEY_MODE_INTELLIGENT);
		ListPreference ModeDualShot = group.FindPreference(KEY_MODE_DUAL_CAMERA);
		ListPreference ModeBestFace = group.FindPreference(KEY_MODE_BEST_FACE);
		ListPreference ModeRemote = group.FindPreference(KEY_MODE_REMOTE);
		ListPreference ModeSelf = group.FindPreference(KEY_MODE_SELF);
		ListPreference ModeHdr = group.FindPreference(KEY_MODE_HDR);
		ListPreference ModeBeauty = group.FindPreference(KEY_MODE_BEAUTY);
		ListPreference ModeText = group.FindPreference(KEY_MODE_TEXT);
		ListPreference ModePanorama = group.FindPreference(KEY_MODE_PANORAMA);
		ListPreference ModeTimeLapse = group.FindPreference(KEY_MODE_VIDEO_TIMELAPSE);
		ListPreference ModeSlowMotion = group.FindPreference(KEY_MODE_VIDEO_SLOWMOTION);
		ListPreference ModeFaceEffect = group.FindPreference(KEY_MODE_FACE_EFFECT);
		ListPreference ModeLowLightShot = group.FindPreference(KEY_MODE_LOWLIGHTSHOT);

		pref = group.FindPreference(KEY_SETTING_COLLECT_TYPE);

		ListPreference pictureSize = group.FindPreference(KEY_SETTING_PICTURE_SIZE);		
		ListPreference videoSize = group.FindPreference(KEY_SETTING_VIDEO_SIZE);		
		pref = group.FindPreference(KEY_SETTING_TIMERSHOT);
		pref = group.FindPreference(KEY_SETTING_EV);
		ListPreference pWB = group.FindPreference(KEY_SETTING_WB);
		pref = group.FindPreference(KEY_SETTING_ISO);
		pref = group.FindPreference(KEY_SETTING_PHOTOMETRY);
		ListPreference FocusOper = group.FindPreference(KEY_SETTING_FOCUSOPER);
		pref = group.FindPreference(KEY_SETTING_GRID);
		pref = group.FindPreference(KEY_SETTING_GOTO_VIEWER);
		ListPreference VolumeKeyPref = group.FindPreference(KEY_SETTING_VOLUMEKEY);
		ListPreference BottomBarPref = group.FindPreference(KEY_SETTING_BOTTOMBAR);
		ListPreference FocusModePref = group.FindPreference(KEY_SETTING_FOCUS_MODE);
		ListPreference imageQualityPref = group.FindPreference(KEY_SETTING_QUALITY);
		ListPreference antiBandingPref = group.FindPreference(KEY_SETTING_ANTI_BANDING);
		ListPreference LowLightShotPref = group.FindPreference(KEY_SETTING_LOW_LIGHT);
		pref = group.FindPreference(KEY_SETTING_CONTINUOS_SHOT);
		pref = group.FindPreference(KEY_SETTING_MIRROR);
		pref = group.FindPreference(KEY_SETTING_GPS_INFO);
		pref = group.FindPreference(KEY_SETTING_VOICE_RECORD);
		ListPreference ShutterSound = group.FindPreference(KEY_SETTING_SHUTTER_SOUND);	
		ListPreference pAntiShakePref = group.FindPreference(KEY_SETTING_ANTI_SHAKE);
		pref = group.FindPreference(KEY_SETTING_RESET);
		pref = group.FindPreference(KEY_SETTING_STORAGE_LOCATION);
		pref = group.FindPreference(KEY_SETTING_VIDEO_HFR);

		// add to check intelligent mode		
		if(((Camera) mContext).GetCurrentModuleIndex() == 1)
		{
			isIAModeOff = true;
		}

		if(((Camera) mContext).GetCurrentModuleIndex() == 6)
		{
			isHDR = true;
		}

		if(((Camera) mContext).GetCurrentModuleIndex() == 9)
		{
			isPanorama = true;
		}
		
		if(((Camera) mContext).GetCurrentModuleIndex() == 7)
		{
			isBeautyShot = true;
		}
		
		if(((Camera) mContext).GetCurrentModuleIndex() == 3)
		{
			isRemote = true;
		}

		if(((Camera) mContext).GetCurrentModuleIndex() == 4)
		{
			isSelf = true;
		}
		
		if(((Camera) mContext).GetCurrentModuleIndex() == 8)
		{
			isTextMode = true;
		}
		
		if(((Camera) mContext).GetCurrentModuleIndex() == 2)
		{
			isBestFaceShotMode = true;
		}
		
		if(((Camera) mContext).GetCurrentModuleIndex() == 11)
		{
			isEffectGroupMode = true;
		}	
		
		if(((Camera) mContext).GetCurrentModuleIndex() == 10)
		{
			isTimeLapseMode = true;
		}

		if(((Camera) mContext).GetCurrentModuleIndex() == 13)
		{
			isDualCamera = true;
		}		
				
		if(((Camera) mContext).GetCurrentModuleIndex() == 15)
		{
			isLowLightShot = true;
		}

		// The intent flags are independent of the module flags and can combine with any of them.
		if(((Camera) mContext).IsPhotoCaptureIntent())
		{
			isPhotoCaptureIntent = true;
		}	

		if(((Camera) mContext).IsVideoCaptureIntent())
		{
			isVideoCaptureIntent = true;
		}

		if(((Camera) mContext).IsGetContentsAll())
		{
			isGetContentsAll = true;
		}
										
		if(NoneEffect != null)
		{
			// This list is shorter than the one used by most effects. The panorama, time lapse,
			// remote and dual camera flags do not remove the None entry.
			if(isIAModeOff || isHDR || isBeautyShot || isTextMode || isSelf || isBestFaceShotMode || isEffectGroupMode || isLowLightShot)
			{
				_RemovePreference(group, NoneEffect.GetKey());
			}
		}
		
		if(WaterColorPencilEffect != null)
		{
			// Every module flag is tested here. The entry survives only when the module index
			// matches none of them, for example index 0.
			if(isIAModeOff || isPanorama || isHDR || isBeautyShot || isTextMode || isSelf || isBestFaceShotMode || isEffectGroupMode || isTimeLapseMode || isRemote || isDualCamera || isLowLightShot)
			{
				_RemovePreference(group, WaterColorPencilEffect.GetKey());
			}
		}
		
		if(CartoonEffect != null){
			// An unsupported cartoon feature removes the entry whatever the mode. A supported one
			// follows the same full flag list as the other stylised effects.
			if(CameraFeatures.IsSupportedCartoon())
			{
				if(isIAModeOff || isPanorama || isHDR || isBeautyShot || isTextMode || isSelf || isBestFaceShotMode || isEffectGroupMode || isTimeLapseMode || isRemote || isDualCamera || isLowLightShot)
				{
					_RemovePreference(group, CartoonEffect.GetKey());
				}
			}
			else 
				_RemovePreference(group, CartoonEffect.GetKey());
		}
		
		if(PosterColorEffect != null)
		{
			if(isIAModeOff || isPanorama || isHDR || isBeautyShot || isTextMode || isSelf || isBestFaceShotMode || isEffectGroupMode || isTimeLapseMode || isRemote || isDualCamera || isLowLightShot)
			{
				_RemovePreference(group, PosterColorEffect.GetKey());
			}
		}
		
		if(PosterBnWEffect != null)
		{
			if(isIAModeOff || isPanorama || isHDR || isBeautyShot || isTextMode || isSelf || isBestFaceShotMode || isEffectGroupMode || isTimeLapseMode || isRemote || isDualCamera || isLowLightShot)
			{
				_RemovePreference(group, PosterBnWEffect.GetKey());
			}
		}

		if(DotColorEffect != null)
		{
			if(isIAModeOff || isPanorama || isHDR || isBeautyShot || isTextMode || isSelf || isBestFaceShotMode || isEffectGroupMode || isTimeLapseMode || isRemote || isDualCamera || isLowLightShot)
			{
				_RemovePreference(group, DotColorEffect.GetKey());
			}
		}
		
		if(DotBnwEffect!= null)
		{
			if(isIAModeOff || isPanorama || isHDR || isBeautyShot || isTextMode || isSelf || isBestFaceShotMode || isEffectGroupMode || isTimeLapseMode || isRemote || isDualCamera || isLowLightShot)
			{
				_RemovePreference(group, DotBnwEffect.GetKey());
			}
		}

		// Neon effect menu is always removed
		if(NeonEffect != null){
			
			_RemovePreference(group, NeonEffect.GetKey());	
		}

		if(EmbossingEffect!= null)
		{
			if(isIAModeOff || isPanorama || isHDR || isBeautyShot || isTextMode || isSelf || isBestFaceShotMode || isEffectGroupMode || isTimeLapseMode || isRemote || isDualCamera || isLowLightShot)
			{
				_RemovePreference(group, EmbossingEffect.GetKey());
			}
		}

		// The color tone list uses the short flag list. Entries that survive are narrowed to
		// getSupportedColorEffects. By _FilterUnsupportedOptions, a null or one-item list removes
		// the whole entry.
		if(ColorToneEffect!= null)
		{
			if(isIAModeOff  || isHDR || isBeautyShot || isTextMode || isSelf || isBestFaceShotMode || isEffectGroupMode || isLowLightShot)
			{
				_RemovePreference(group, ColorToneEffect.GetKey());
			}
			else
			{
				_FilterUnsupportedOptions(group, ColorToneEffect, mParameters.getSupportedColorEffects());
			}
		}

		// Mono, sepia and aqua share the color tone rule. Panorama, time lapse, remote and dual
		// camera keep them.
		if(ColorMonoEffect!= null)
		{
			if(isIAModeOff || isHDR || isBeautyShot || isTextMode || isSelf || isBestFaceShotMode || isEffectGroupMode || isLowLightShot)
			{
				_RemovePreference(group, ColorMonoEffect.GetKey());
			}
		}
		
		if(ColorSepiaEffect!= null)
		{
			if(isIAModeOff || isHDR || isBeautyShot || isTextMode || isSelf || isBestFaceShotMode || isEffectGroupMode || isLowLightShot)
			{
				_RemovePreference(group, ColorSepiaEffect.GetKey());
			}
		}

		if(ColorAquaEffect!= null)
		{
			if(isIAModeOff || isHDR || isBeautyShot || isTextMode || isSelf || isBestFaceShotMode || isEffectGroupMode || isLowLightShot)
			{
				_RemovePreference(group, ColorAquaEffect.GetKey());
			}
		}
		
		if(ColorExtracction != null)
		{
			boolean isSupported = CameraFeatures.IsSupportedColorExtraction();
			if(isSupported == true)	
			{
				// Of the effect rules, only this one also tests the video capture intent. Among
				// the modes, only HDR is absent from its list.
				if(isIAModeOff || isPanorama || isHDR || isBeautyShot || isRemote || isSelf || isVideoCaptureIntent || isTextMode || isBestFaceShotMode || isTimeLapseMode || isEffectGroupMode || isDualCamera || isLowLightShot)
				{
					_RemovePreference(group, ColorExtracction.GetKey());
				}
				else 
				{
					// not offered on the front camera
					if(iCameraId == 1)
						_RemovePreference(group, ColorExtracction.GetKey());
				}
			}
			else 
			{
				_RemovePreference(group, ColorExtracction.GetKey());
			}
		}

		// From here on, mode entries follow one pattern. An unsupported feature removes the entry
		// outright. A supported one is removed only for camera id 1 or for particular capture
		// intents.
		if(ModeNormal != null)
		{
			if(isVideoCaptureIntent)
			{
				_RemovePreference(group,ModeNormal.GetKey());
			}			
		}
		
		if(ModeIntelligent != null)
		{							
			if(CameraFeatures.IsSupportedIAMode() == true)
			{
				if(iCameraId == 1 || isVideoCaptureIntent)
				{
					_RemovePreference(group,ModeIntelligent.GetKey());
				}
			}
			else
			{
				_RemovePreference(group,ModeIntelligent.GetKey());
			}
		}

		if(ModeDualShot != null)
		{
			boolean isDualShot = CameraFeatures.IsSupportedDualCamera();
			if(isDualShot)
			{
				// Dual camera is removed for every capture intent type and for camera id 1.
				if(iCameraId == 1 || isVideoCaptureIntent || isPhotoCaptureIntent || isGetContentsAll)
				{
					_RemovePreference(group,ModeDualShot.GetKey());
				}
			}
			else
			{
				_RemovePreference(group,ModeDualShot.GetKey());
			}
		}

		if(ModeBestFace != null)
		{							
			if(CameraFeatures.IsSupportedBestFaceShot())
			{
				if(isVideoCaptureIntent)
				{
					_RemovePreference(group, ModeBestFace.GetKey());
				}
			}
			else
			{
				_RemovePreference(group, ModeBestFace.GetKey());
			}
		}

		if(ModeRemote!= null)
		{							
			if(CameraFeatures.IsSupportedRemote())
			{
				if(isPhotoCaptureIntent || isVideoCaptureIntent || isGetContentsAll)
				{
					_RemovePreference(group, ModeRemote.GetKey());
				}
			}
			else
			{
				_RemovePreference(group, ModeRemote.GetKey());
			}
		}

		if(ModeSelf != null)
		{							
			if(CameraFeatures.IsSupportedSelfShot())
			{
				if(iCameraId == 1 || isVideoCaptureIntent)
				{
					_RemovePreference(group, ModeSelf.GetKey());
				}	
			}
			else
			{
				_RemovePreference(group, ModeSelf.GetKey());
			}
					
		}

		if(ModeHdr != null)
		{							
			// HDR has no CameraFeatures check. It depends only on camera id 1 and the video
			// capture intent.
			if(iCameraId == 1 || isVideoCaptureIntent)
			{
				_RemovePreference(group, ModeHdr.GetKey());	
			}	
		}

		if(ModeBeauty != null)
		{							
			if(CameraFeatures.IsSupportedBeautyShot())
			{
				if(isVideoCaptureIntent)
				{
					_RemovePreference(group, ModeBeauty.GetKey());
				}
			}
			else
			{
				_RemovePreference(group, ModeBeauty.GetKey());
			}
		}

		if(ModeText != null)
		{							
			if(CameraFeatures.IsSupportedNote())
			{
				if(iCameraId == 1 || isVideoCaptureIntent)
				{
					_RemovePreference(group, ModeText.GetKey());
				}
			}
			else
			{
				_RemovePreference(group, ModeText.GetKey());
			}
		}

		if(ModePanorama != null)
		{							
			// Panorama has no feature check. Any capture intent, or camera id 1, removes it.
			if(isPhotoCaptureIntent || isVideoCaptureIntent || isGetContentsAll || iCameraId == 1)
			{
				_RemovePreference(group, ModePanorama.GetKey());
			}
		}

		if(ModeTimeLapse != null)
		{							
			if(isPhotoCaptureIntent || isVideoCaptureIntent || isGetContentsAll)
			{
				_RemovePreference(group, ModeTimeLapse.GetKey());
			}
		}
		
		if(ModeSlowMotion!= null)
		{							
			// Slow motion depends on the HFR video feature and is removed for every capture intent
			// and for camera id 1.
			boolean isHighSpeed = CameraFeatures.IsSupportedVideoHFR();
			if(isHighSpeed)
			{
				if(iCameraId == 1 || isPhotoCaptureIntent || isVideoCaptureIntent || isGetContentsAll)
				{
					_RemovePreference(group, ModeSlowMotion.GetKey());
				}
			}
			else
			{
				_RemovePreference(group, ModeSlowMotion.GetKey());
			}
		}
		
		if(ModeFaceEffect!= null)
		{							
			if(CameraFeatures.IsSupportedFaceEffect())
			{
				if(isPhotoCaptureIntent || isVideoCaptureIntent || isGetContentsAll)
				{
					_RemovePreference(group, ModeFaceEffect.GetKey());
				}
			}
			else
			{
				_RemovePreference(group, ModeFaceEffect.GetKey());
			}
		}

		if(ModeLowLightShot != null) {
			// The low light shot mode and the low light setting further down both depend on
			// IsSupportedLowLightShot.
			if(CameraFeatures.IsSupportedLowLightShot()) {
				if(isVideoCaptureIntent) {
					_RemovePreference(group, ModeLowLightShot.GetKey());
				}
			}
			else
				_RemovePreference(group, ModeLowLightShot.GetKey());
		}
			
		// Camera sizes become "WxH" strings so they can be compared with entry values such as
		// "1280x720". A device reporting zero or one size loses the whole entry.
		if(pictureSize != null)
			_FilterUnsupportedOptions(group, pictureSize, _SizeListToStringList(mParameters.getSupportedPictureSizes()));
		// A null video size list becomes an empty list in _SizeListToStringList, which then
		// removes the video size entry.
		if(videoSize != null)
			_FilterUnsupportedOptions(group, videoSize, _SizeListToStringList(mParameters.getSupportedVideoSizes()));		

		if(pWB != null)
			_FilterUnsupportedOptions(group, pWB, mParameters.getSupportedWhiteBalance());

		if (FocusOper != null)
		{
			// The focus operation entry stays only when Util.GetTunningTestIntent returns true for
			// this activity.
			boolean isFieldTest = Util.GetTunningTestIntent((Activity) mContext);
			if(!isFieldTest)
				_RemovePreference(group, FocusOper.GetKey());
		}

		if(VolumeKeyPref != null)
		{
			boolean isVolumeSupport = CameraFeatures.IsSupportedSettingMenuVolumeKey();

			if(!isVolumeSupport)
				_RemovePreference(group, VolumeKeyPref.GetKey());
		}
	
		if(BottomBarPref != null)
		{
			boolean isBottomBarSupport = CameraFeatures.IsSupportedSettingMenuBottomBar();

			if(!isBottomBarSupport)
				_RemovePreference(group, BottomBarPref.GetKey());
		}

		if(FocusModePref != null)
		{
			boolean isUsedObjectTracking = CameraFeatures.IsSupportedUsedObjectTracking();

			if(!isUsedObjectTracking)
				_RemovePreference(group, FocusModePref.GetKey());
		}
		if(imageQualityPref!= null) 
		{	//image Quality removed from menu
			_RemovePreference(group, imageQualityPref.GetKey());
		}

		if(antiBandingPref != null)
		{
			// The antibanding parameter is passed as a raw string to the String overload, and
			// ListPreference.FilterUnsupported splits it. A missing parameter removes the entry.
			boolean isSupportAntiBanding = CameraFeatures.IsSupportedUsedAntiBanding();
			if(isSupportAntiBanding)
			{
				_FilterUnsupportedOptions(group, antiBandingPref, mParameters.get("antibanding-values"));
			} 	
			else 
			{
				_RemovePreference(group, antiBandingPref.GetKey());
			}

		}

		if(LowLightShotPref != null)
		{
			boolean isSupportLowLight = CameraFeatures.IsSupportedLowLightShot();
			if(!isSupportLowLight)
			{
				_RemovePreference(group, LowLightShotPref.GetKey());
			}

		}

		if(ShutterSound!= null) // shutter sound feature
		{
			// The available shutter sounds come from the raw "shutter-sounds-values" parameter, so
			// the entry appears only when the driver reports that key.
			_FilterUnsupportedOptions(group, ShutterSound,mParameters.get("shutter-sounds-values"));
			
		}

		if(pAntiShakePref!= null)
		{
			// A missing "almero-antishake-values" parameter removes the entry.
			_FilterUnsupportedOptions(group, pAntiShakePref,mParameters.get("almero-antishake-values"));
		}
	}
	
	/**
	 * Searches depth first. A nested group is searched before the current item's key is compared,
	 * and the first matching ListPreference is removed from its own parent group. The method
	 * returns right after the first removal, so duplicate keys leave later copies in place.
	 * Returns false when nothing matched.
	 */
	private static boolean _RemovePreference(PreferenceGroup group, String key)
	{
		// n is read once. Returning right after RemovePreference(i) keeps the removal from
		// shifting items under a stale bound.
		for (int i = 0, n = group.Size(); i < n; i++)
		{
			CameraPreference obj = group.get(i);
			
			if (obj instanceof com.almero.app.vegacamera.preference.PreferenceGroup)
			{
				if (_RemovePreference((PreferenceGroup) obj, key))
					return true;
			}
			
			if (obj instanceof ListPreference)
			{
				if (((ListPreference) obj).GetKey().equals(key))
				{
					group.RemovePreference(i);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Removes the entry when fewer than two options are supported or fewer than two remain after
	 * filtering. Otherwise it keeps the entry and repairs a saved value that was filtered out. For
	 * example, if auto and cloudy remain and the saved value is daylight, FindIndexOfValue gives
	 * -1 and index 0 is selected.
	 */
	private void _FilterUnsupportedOptions(PreferenceGroup group, ListPreference pref, List<String> supported)
	{
		if(supported == null || supported.size() <= 1) {
			_RemovePreference(group, pref.GetKey());
		}
		else {
			pref.FilterUnsupported(supported);
			if (pref.GetEntries().length <= 1) {
				_RemovePreference(group, pref.GetKey());
			}
			else {
				String value = pref.GetValue();
				if (pref.FindIndexOfValue(value) == -1) {
					pref.SetValueIndex(0);
				}
			}
		}
	}

	// Return true if can't found proper flash mode.
	public static boolean FilterUnsupportedFlash(PreferenceGroup group) {
		// This method is static but reads mParameters. Unlike _FilterUnsupportedOptions, it never
		// removes the flash entry: it returns true and leaves the response to the caller.
		List<String> supported = mParameters.getSupportedFlashModes();
		// Precondition: the group must contain KEY_FLASH_MODE_CAMERA. pref is dereferenced as soon
		// as two or more flash modes are supported.
		ListPreference pref = (ListPreference)(group.FindPreference(KEY_FLASH_MODE_CAMERA));
		// The early return leaves the entries unfiltered. A null list, or a list of one mode, both
		// count as having no proper choice.
		if(supported == null || supported.size() <= 1) 
		{
			return true;
		}
            		
		pref.FilterUnsupported(supported);
		// Filtering can still leave one entry, and that case also returns true. The value is
		// repaired only when a real choice remains.
		if (pref.GetEntries().length <= 1) 
		{
			return true;
		}
		else
		{
			String value = pref.GetValue();
			if (pref.FindIndexOfValue(value) == -1)
			{
				pref.SetValueIndex(0);
			}
		}
		return false;
	}
	
	/**
	 * Handles parameters read as raw strings. Unlike the List overload, it has no size check
	 * before filtering, so only a null string or a single surviving entry removes the entry.
	 */
	private void _FilterUnsupportedOptions(PreferenceGroup group, ListPreference pref, String supported)
	{
		if(supported == null) {
			_RemovePreference(group, pref.GetKey());
		}
		else {
			pref.FilterUnsupported(supported);
			if (pref.GetEntries().length <= 1) {
				_RemovePreference(group, pref.GetKey());
			}
			else {
				String value = pref.GetValue();
				if (pref.FindIndexOfValue(value) == -1) {
					pref.SetValueIndex(0);
				}
			}
		}
	}

	/**
	 * Locale.US makes %d print ASCII digits in every locale, so strings such as "1280x720" match
	 * entry values. A null input gives an empty list, never null.
	 */
	private static List<String> _SizeListToStringList(List<Size> sizes) 
	{
		List<String> list = new ArrayList<String>();
		if(sizes != null)
		{
			for(Size size: sizes)
			{			
				String s = String.format(Locale.US, "%dx%d", size.width, size.height);
				list.add(s);				
			}			
		}
		return list;
	}

	/**
	 * Version migration keeps no history: any stored value other than 1, higher or lower, becomes
	 * 1. The catch covers getInt throwing ClassCastException when the key holds a non-int, and
	 * version stays 0 in that case.
	 */
	public static void UpgradeLocalPreferences(SharedPreferences pref)
	{
		
		int version = 0;
		try
		{
			version = pref.getInt(KEY_LOCAL_VERSION, 0);
		}
		catch (Exception ex)
		{
			
		} 
		if(version != CURRENT_LOCAL_VERSION)
		{
			Editor editor = pref.edit();
			editor.putInt(KEY_LOCAL_VERSION,CURRENT_LOCAL_VERSION);
			editor.apply();
			CameraLog.w(TAG,"[upgradeLocalPreferences()]"+KEY_LOCAL_VERSION+" 1");
 		}
	}

	/**
	 * Walks a stored version up one step at a time, so an old version passes through each later
	 * step. Steps 0 to 3 only bump the counter. Reaching 3 removes two old video keys. For
	 * example, a stored 1 becomes 2, then 3, loses those keys, and 4 is written. A value above 4,
	 * or a negative one, skips every step but is still rewritten as 4.
	 */
	public static void UpgradeGlobalPreferences(SharedPreferences pref)
	{
	
		int version;

		try
		{
			version = pref.getInt(KEY_VERSION, 0);
		}
		catch (Exception ex)
		{
			version = 0;
		}

		CameraLog.w(TAG, "[CameraSettings] upgradePreferences : version = " + version);

		if (version != CURRENT_VERSION)
		{
			// The removals and the new version number share one editor, so a single apply writes
			// them together.
			Editor editor = pref.edit();

			if (version == 0)
			{
				version = 1;
			}
			if (version == 1)
			{
				version = 2;
			}
			if (version == 2)
			{
				version = 3;
			}
			if (version == 3) 
			{
				editor.remove("pref_camera_videoquality_key");
				editor.remove("pref_camera_video_duration_key");
			}
			editor.putInt(KEY_VERSION, CURRENT_VERSION);
			editor.apply();
			CameraLog.w(TAG,"[upgradeGlobalPreferences()]"+KEY_VERSION+" "+ CURRENT_VERSION );
		}
	}

	/**
	 * Migrates the global store and then the local store. The two version keys are independent, so
	 * each store migrates on its own.
	 */
	public static void UpgradeAllPreferences(ComboPreferences pref)
	{
		UpgradeGlobalPreferences(pref.GetGlobal());
		UpgradeLocalPreferences(pref.GetLocal());
	}

	/**
	 * True only for "youtube" or "high". A null argument returns false, because equals is called
	 * on the constant.
	 */
	public static boolean GetVideoQuality(String quality)
	{
		return VIDEO_QUALITY_YOUTUBE.equals(quality) || VIDEO_QUALITY_HIGH.equals(quality);
	}

	/**
	 * For "mms", the duration of the low CamcorderProfile in seconds is multiplied by 1000.
	 * "youtube" gives 600 × 1000 = 600000 ms. Any other value, including null, gives 1800 × 1000 =
	 * 1800000 ms.
	 */
	public static int GetVideoDurationInMillis(String quality)
	{
		int seconds = -1;
		if (VIDEO_QUALITY_MMS.equals(quality))
		{
			CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
			seconds = profile.duration;	
			return seconds * 1000;
		}

		if (VIDEO_QUALITY_YOUTUBE.equals(quality))
		{
			return YOUTUBE_VIDEO_DURATION * 1000;
		}
		return DEFAULT_VIDEO_DURATION * 1000;
	}

	public static int ReadPreferredCacheUpToDate(SharedPreferences pref)
	{
		int versionCode = pref.getInt(KEY_CACHE_UP_TO_DATE, 0);
		return versionCode;
	}

	/**
	 * Casts pref to ComboPreferences and writes to its global store, so a plain SharedPreferences
	 * argument throws ClassCastException.
	 */
	public static void WritePreferredCacheUptoDate(SharedPreferences pref,int prefVal)
	{
		SharedPreferences.Editor editor = ((ComboPreferences) pref).GetGlobal().edit();
		editor.putInt(KEY_CACHE_UP_TO_DATE,prefVal);
		editor.apply();
	}
	
	public static int ReadPreferredCameraId(SharedPreferences pref)
	{
		// The camera id is stored as a string. An unset key reads as "0", which gives 0, and
		// non-numeric text throws NumberFormatException.
		String pref_cameraId = pref.getString(KEY_CAMERA_ID_STATUS,"0");		
		return  Integer.parseInt(pref_cameraId);	
	}

	public static void WritePreferredCameraId(SharedPreferences pref , int pCameraId)
	{
                Editor editor = pref.edit();
		editor.putString(KEY_CAMERA_ID_STATUS,Integer.toString(pCameraId));
		editor.apply();
		CameraLog.w(TAG,"write camera id preference is " + Integer.toString(pCameraId));
	} 

	public static int ReadPreferredCameraBright(SharedPreferences pref)
	{
		// The brightness is stored as a string, like the camera id. An unset key gives 0, not
		// EV_VALUE_DEFAULT.
		String pref_Bright = pref.getString(KEY_SETTING_EV,"0");		
		return  Integer.parseInt(pref_Bright);	
	}

	public static void WritePreferredCameraBright(SharedPreferences pref , int pEVvalue)
	{
                Editor editor = pref.edit();
		editor.putString(KEY_SETTING_EV,Integer.toString(pEVvalue));
		editor.apply();
		CameraLog.w(TAG,"write camera Bright preference is " + Integer.toString(pEVvalue));
	} 

	public static int ReadPreferredCameraBrightDefault(SharedPreferences pref)
	{
		// The pref argument is ignored. The result is always 4, parsed from EV_VALUE_DEFAULT.
		String pref_Bright_Default = EV_VALUE_DEFAULT;		
		return  Integer.valueOf(pref_Bright_Default);	
	}

	
	public static int ReadPreferredFactoryValue(SharedPreferences pref)
	{
		// The string is parsed twice, once for the log and once for the result. Both calls throw
		// on non-numeric text.
		String pref_FactoryValue = pref.getString(KEY_FACTORY_VALUE,"0");		
		CameraLog.w(TAG,"read factory Value preference is " + Integer.parseInt(pref_FactoryValue));
		return  Integer.parseInt(pref_FactoryValue);	
	}

	public static void WritePreferredFactoryValue(SharedPreferences pref , int pFactoryValue)
	{
                Editor editor = pref.edit();
		editor.putString(KEY_FACTORY_VALUE,Integer.toString(pFactoryValue));
		editor.apply();
		CameraLog.w(TAG,"write factory Value preference is " + Integer.toString(pFactoryValue));
	} 

	public static String ReadPreferredPictureSize(SharedPreferences pref)
	{
		// Returns null until something stores a size. InitialCameraPictureSize stores one when it
		// finds a match and an editor exists.
		String pref_PictureSize = pref.getString(KEY_SETTING_PICTURE_SIZE, null);
		return pref_PictureSize;
	}

	public static void WritePreferredPictureSize(SharedPreferences pref , String prefPictureSize)
	{
                Editor editor = pref.edit();
		editor.putString(KEY_SETTING_PICTURE_SIZE,prefPictureSize);
		editor.apply();
		CameraLog.w(TAG,"[CameraSettings] WritePreferredPictureSize() :: " + KEY_SETTING_PICTURE_SIZE + " "+ prefPictureSize );
	} 


	public static int GetPreference(SharedPreferences pref, String key, int defValue)
	{
		// The logged "defValue" is really the value read, so getInt runs twice per call.
		CameraLog.d(TAG, "[CameraSettings] GetPreference() : key : " + key + " defValue :" + pref.getInt(key,  defValue));		
		return  pref.getInt(key,  defValue);
	}

	public static void SetPreference(SharedPreferences pref, String key, int value)
	{
		CameraLog.d(TAG, "[CameraSettings] SetPreference() : key : " + key + " value :" + value);
		Editor editor = pref.edit();
		editor.putInt(key,  value);
		editor.apply();
	}

	public static String GetPreference(SharedPreferences pref, String key, String defValue)
	{
		// Same double read as the int overload. The log shows the value read, not the default.
		CameraLog.d(TAG, "[CameraSettings] GetPreference() : key : " + key + " defValue :" + pref.getString(key,  defValue));		
		return  pref.getString(key,  defValue);
	}

	public static void SetPreference(SharedPreferences pref, String key, String value)
	{
		CameraLog.d(TAG, "[CameraSettings] SetPreference() : key : " + key + " value :" + value);
		Editor editor = pref.edit();
		editor.putString(key,  value);
		editor.apply();
	}


	public static String ReadPreferredStorageLocation(SharedPreferences pref)
	{
		// When nothing is stored, the default is the current Storage directory. The result is
		// pushed back into Storage, so after this call Storage holds the stored path.
		String loc = pref.getString(CameraSettings.KEY_SETTING_STORAGE_LOCATION, Storage.GetDirPath());
		Storage.SetDirPath(loc);
		return loc;
	}

	public static void WritePreferredStorageLocation(SharedPreferences pref, String prefStorageLoc)
	{
        // Queues the write, then updates the Storage and Thumbnail directories right away, without
        // waiting for apply to finish.
        Editor editor = pref.edit();
		editor.putString(CameraSettings.KEY_SETTING_STORAGE_LOCATION, prefStorageLoc);
		editor.apply();
		Storage.SetDirPath(prefStorageLoc);
		Thumbnail.SetStorageLocationDir(prefStorageLoc);
	}
	
	public static boolean ReadPreferredSDMounted(SharedPreferences pref)
	{
		// Returns false when the key was never written.
		boolean pref_SDmounted = pref.getBoolean(KEY_STORAGE_SD_MOUNTED, false);
		return pref_SDmounted;
	}

	public static void WritePreferredSDMounted(SharedPreferences pref , boolean prefSDmount)
	{
            Editor editor = pref.edit();
		editor.putBoolean(KEY_STORAGE_SD_MOUNTED, prefSDmount);
		editor.apply();
		
	} 

	public static void SetCameraId(int nCameraId)
	{
		// Call this before GetPreferenceGroup so the pruning matches the active camera. It is a
		// single static value shared by every instance.
		iCameraId = nCameraId;
	}

	public static int GetCameraId()
	{
		return iCameraId;
	}
	
	public static void SetFlashMode(String Flashmode)
	{
		iFlashMode = Flashmode;
	}
	public static String GetFlashMode()
	{
		return iFlashMode;
	}
		
	/**
	 * Stores the value returned by GetLLSISOSetDim. It does not change the camera parameters.
	 */
	public static void setLLSISOSetDim(String ISO)
	{
		iISO = ISO;
	}
	public static String GetLLSISOSetDim()
	{
		return iISO;
	}


	/**
	 * Picks a record size. The resource default is tried first, then
	 * setting_record_size_entryvalues in array order. The size is applied through the "video-size"
	 * parameter and saved under KEY_SETTING_VIDEO_SIZE. bIsSupportedHFR is refreshed along the
	 * way. Nothing runs when getSupportedVideoSizes returns null.
	 */
	public static void InitialVideoSize(Context context, Parameters parameters) 
	{
		String candidates[] = null;

		List<Size> supported = parameters.getSupportedVideoSizes();

		List<Size> hfrSupported = android.hardware.VendorCamera.getSupportedHfrSizes(parameters);
		String value = parameters.get("video-size-values");
		CameraLog.d(TAG, "[CameraSettings] InitialVideoSize supported video size = " + value);
		if (supported != null) 
		{
			bIsSupportedHFR = false;
			if (hfrSupported == null ){
				bIsSupportedHFR = false;
			}else{
				bIsSupportedHFR = true;
			}
			CameraLog.e(TAG, "InitialVideoSize() bIsSupportedHFR : " + bIsSupportedHFR);
			CameraLog.e(TAG, "InitialVideoSize() hfrSupportd : " + hfrSupported);

			// Only whether the HFR list is null is kept in the flag, and clear empties the
			// returned list after it is logged.
			if (hfrSupported != null)
			{
				hfrSupported.clear();
			}
			
			ComboPreferences pref = ComboPreferences.Get(context);
			SharedPreferences.Editor editor = null;
			if (pref != null)
				editor = pref.edit();

			boolean isSuccess = false;

			// Try the default record size first
			String defaultSize = context.getResources().getString(R.string.pref_setting_record_size_default);
			// When the default matches but no editor exists, the size stays applied. The candidate
			// scan is in the else branch, so it is skipped, and the method ends at the warning.
			isSuccess = SetVideoSize(defaultSize, supported, parameters);
			if(isSuccess)
			{
				if(pref != null) 
				{
					if(editor != null) 
					{
						editor.putString(KEY_SETTING_VIDEO_SIZE, defaultSize);
						editor.apply();
						return;
					}
				}
			}
			else
			{
				// Find a largest record size.
				candidates = context.getResources().getStringArray(R.array.setting_record_size_entryvalues);
				// The first supported candidate in array order is applied and saved. Without an
				// editor, each supported candidate is applied in turn, so the last one stays set.
				for(String candidate : candidates) 				
				{					
					CameraLog.w(TAG, "[CameraSettings] InitialVideoSize candidate = " + candidate);					
					isSuccess = SetVideoSize(candidate, supported, parameters);

					if(isSuccess) 
					{												
						if(pref != null) 
						{							
							if(editor != null) 
							{								
								editor.putString(KEY_SETTING_VIDEO_SIZE, candidate);								
								editor.apply();								
								return;								
							}							
						}						
					}
					isSuccess = false;					
				}
			}	
			CameraLog.w(TAG, "[CameraSettings] not supported video size found");
		}		
	}

	/**
	 * Parses "WxH" the same way as SetCameraPictureSize and applies an exact match through the raw
	 * "video-size" key. It also queries the HFR sizes on every call, so bIsSupportedHFR reflects
	 * the latest call. supported must be non-null.
	 */
	public static boolean SetVideoSize(String candidate, List<Size> supported, Parameters parameters) 
	{
		boolean isSuccess = false;
		int index = candidate.indexOf('x');

		List<Size> hfrSupported = null;
		hfrSupported = android.hardware.VendorCamera.getSupportedHfrSizes(parameters); 
		if (hfrSupported == null ){
			bIsSupportedHFR = false;
		}else{
			bIsSupportedHFR = true;
		}
		CameraLog.e(TAG, "SetVideoSize() bIsSupportedHFR : " + bIsSupportedHFR); 
		CameraLog.e(TAG, "SetVideoSize() hfrSupportd : " + hfrSupported); 
		if (hfrSupported != null)
		{
			hfrSupported.clear();
		}


		if(index != -1) 
		{
			int width = Integer.parseInt(candidate.substring(0, index));
			int height = Integer.parseInt(candidate.substring(index + 1));
			for(Size size : supported) 
			{
				if(size.width == width && size.height == height) 
				{
					// Written as a string, for example "1920x1080", because the size is set
					// through the generic key instead of a typed setter.
					parameters.set("video-size",""+width+"x"+height);
					isSuccess = true;
					break;
				}
			}
		}
		return isSuccess;
	}

	/**
	 * Maps the stored face effect name to a boxed Integer from 0 to 5. For example, "bigmouth"
	 * gives 2. "none", or an unset key, gives null. An unknown name also gives null and is logged.
	 */
	public static Object ReadEffectParameter(ComboPreferences pref)
	{
		Object o = null;
		String s = pref.getString(KEY_MODE_FACE_EFFECT, FACE_EFFECT_NONE);
		if (!s.equals(FACE_EFFECT_NONE))
		{
			if(s.equals("squeeze"))
				o = 0;
			else if(s.equals("bigeyes"))
				o = 1;
			else if(s.equals("bigmouth"))
				o = 2;
			else if(s.equals("smallmouth"))
				o = 3;
			else if(s.equals("bignose"))
				o = 4;
			else if(s.equals("smalleyes"))
				o = 5;
			else
				CameraLog.d(TAG, "Invalid effect selection: " + s);
		}
		return o;
	}	

	/**
	 * Maps "none" to 0 and frame_01 through frame_13 to 1 through 13. An unset key falls back to
	 * "none" and gives 0, while any other string gives null.
	 */
	public static Object getDualParameter(ComboPreferences pref)
	{
		Object o = null;
		String s = pref.getString(KEY_MODE_DUAL_CAMERA, "none");
		if (s.equals(DUAL_CAMERA_FRAMES_0))
			o = 0;
		else if (s.equals(DUAL_CAMERA_FRAMES_1))
			o = 1;
		else if (s.equals(DUAL_CAMERA_FRAMES_2))
			o = 2;
		else if (s.equals(DUAL_CAMERA_FRAMES_3))
			o = 3;
		else if (s.equals(DUAL_CAMERA_FRAMES_4))
			o = 4;
		else if (s.equals(DUAL_CAMERA_FRAMES_5))
			o = 5;
		else if (s.equals(DUAL_CAMERA_FRAMES_6))
			o = 6;
		else if (s.equals(DUAL_CAMERA_FRAMES_7))
			o = 7;
		else if (s.equals(DUAL_CAMERA_FRAMES_8))
			o = 8;
		else if (s.equals(DUAL_CAMERA_FRAMES_9))
			o = 9;
		else if (s.equals(DUAL_CAMERA_FRAMES_10))
			o = 10;
		else if (s.equals(DUAL_CAMERA_FRAMES_11))
			o = 11;
		else if (s.equals(DUAL_CAMERA_FRAMES_12))
			o = 12;
		else if (s.equals(DUAL_CAMERA_FRAMES_13))
			o = 13;
		
		return o;

	}
	
	/**
	 * Returns the flag from the latest InitialVideoSize or SetVideoSize call. It is false if
	 * neither has run.
	 */
	public static boolean getHFRSupported()
	{	
		CameraLog.e(TAG, "getHFRSupported()" + bIsSupportedHFR);
		return bIsSupportedHFR;
	
	}


}
