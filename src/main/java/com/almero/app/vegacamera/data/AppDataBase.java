/*
 * Holds the shared numeric and string codes of a camera app, and declares six abstract accessors
 * through which a subclass stores the current ComboPreferences, PreferenceGroup and
 * Camera.Parameters. The integer codes fall into separate groups: preview and record states,
 * intents, handler messages, effects, camera states and dual-frame indices. Numbers repeat across
 * these groups, so a value only has meaning next to the group it came from. The UPDATE_PARAM_
 * values are single-bit long flags meant to be OR-ed into one mask. The strings are camera
 * parameter keys and values. No method has a body here, so the state lives in the subclass that
 * implements the accessors.
 */
package com.almero.app.vegacamera.data;

import android.hardware.Camera;

import com.almero.app.vegacamera.preference.ComboPreferences;
import com.almero.app.vegacamera.preference.PreferenceGroup;

/**
 * Because the class is package-private and abstract, only a subclass in this same package can
 * extend it, and that subclass must supply storage for the three get/set pairs below.
 */
abstract class AppDataBase
{
	/* Camera Preview state */
	public static final int STATE_WAITING_FOR_SURFACE = 1;  // Surface is not available.
	public static final int STATE_STARTING_PREVIEW = 2;     // Preview is starting.
	public static final int STATE_PREVIEW = 3;              // Preview can start.
	public static final int STATE_RELEASED = 5;             // Camera is released.
	/**
	 * The preview states use 0, 1, 2, 3 and 5, with 4 unused, and they share numbers with the
	 * record states below (0 here equals STATE_REC_STOP), so a stored state must be compared only
	 * against its own group.
	 */
	public static final int STATE_CONFIGURE = 0;

	/* Camera Record state*/
	public static final int STATE_REC_STOP = 0;         // video record is stopped
	public static final int STATE_REC_START = 1;        // video record is started
	public static final int STATE_REC_PAUSE = 2;        // video record is paused
	public static final int STATE_REC_RESUME = 3;       // video record is resumed
	/**
	 * The record values run 0 to 4, then 6 and 7, skipping 5, so code that range-checks these
	 * states cannot assume a contiguous span.
	 */
	public static final int STATE_RECORD = 4;           // video record is in progress
	public static final int STATE_RECORD_AVAILABLE = 6; // video record is available
	public static final int STATE_RECORD_UNAVAILABLE = 7;// video record is unavailable

	/**
	 * 2 * 60 * 1000 evaluates to 120000, which is two minutes if read as milliseconds;
	 * SCREEN_DELAY below has the same value.
	 */
	public static final int IDLE_TIME = 2 * 60 * 1000;
	public static final int SCREEN_DELAY = 2 * 60 * 1000;

	// intent
	public static final int INTENT_IMAGE_CAPTURE = 1;
	public static final int INTENT_STILL_IMAGE_CAMERA = 2;
	public static final int INTENT_ATTACH_CONTENTS_CAMERA = 3;
	public static final int INTENT_VIDEO_CAPTURE = 4;
	public static final int INTENT_VIDEO_CAMERA = 5;
	public static final int INTENT_ATTACH_CONTENTS_CAMCORDER = 6;
	public static final int INTENT_GET_CONTENTS_IMAGE = 7;
	public static final int INTENT_GET_CONTENTS_VIDEO = 8;
	public static final int INTENT_GET_CONTENTS_ALL = 9;
	public static final int INTENT_CAMERA_SECURE = 10;
	public static final int INTENT_NONE = 0;

	// camera
	public static final int UPDATE_PARAM_ALL = -1;
	/**
	 * Each flag is one bit, 2 to the power n, so flags combine with | and are tested with &: ZOOM
	 * | FLASH is 2 + 256 = 258, and 258 & FLASH is nonzero. UPDATE_PARAM_ALL is the int -1, which
	 * widens to a long with every bit set, so it matches any flag in such a test. Math.pow returns
	 * a double, and the cast to long is exact for these powers of two.
	 */
	public static final long UPDATE_PARAM_INITIALIZE = (long)Math.pow(2,0);
	public static final long UPDATE_PARAM_ZOOM = (long)Math.pow(2,1);
	public static final long UPDATE_PARAM_PREFERENCE = (long)Math.pow(2,2);
	public static final long UPDATE_PARAM_WHITE_BALANCE = (long)Math.pow(2,3);
	public static final long UPDATE_PARAM_SCENE_MODE = (long)Math.pow(2,4);
	public static final long UPDATE_PARAM_COLOR_EFFECT = (long)Math.pow(2,5);
	public static final long UPDATE_PARAM_WDR = (long)Math.pow(2,6);
	public static final long UPDATE_PARAM_HDR = (long)Math.pow(2,7);
	public static final long UPDATE_PARAM_FLASH = (long)Math.pow(2,8);
	public static final long UPDATE_PARAM_ANTI_BANDING = (long)Math.pow(2,9);
	public static final long UPDATE_PARAM_ZSL_MODE = (long)Math.pow(2,10);
	public static final long UPDATE_PARAM_OJT = (long)Math.pow(2,11);
	public static final long UPDATE_PARAM_FOCUS_MODE = (long)Math.pow(2,12);
	public static final long UPDATE_PARAM_AUTO_EXPOSURE = (long)Math.pow(2,13);
	public static final long UPDATE_PARAM_ANTI_SHAKE = (long)Math.pow(2,14);
	public static final long UPDATE_PARAM_BRIGHTNESS = (long)Math.pow(2, 15);
	public static final long UPDATE_PARAM_BEAUTY = (long)Math.pow(2, 16);
	public static final long UPDATE_PARAM_COLOR_EXTRACT = (long)Math.pow(2, 17);
	public static final long UPDATE_PARAM_SOUND_PLAY = (long)Math.pow(2, 18);
	public static final long UPDATE_PARAM_PICTURESIZE = (long)Math.pow(2, 19);
	public static final long UPDATE_PARAM_JPEG_QUALITY = (long)Math.pow(2, 20);
	public static final long UPDATE_PARAM_OTHERS = (long)Math.pow(2, 21);
	public static final long UPDATE_PARAM_VIDEOSIZE = (long)Math.pow(2, 22);
	public static final long UPDATE_PARAM_IPL_EFFECT = (long)Math.pow(2, 23);
	public static final long UPDATE_PARAM_REMOTE_ZOOM_ENABLE = (long)Math.pow(2, 24);
	public static final long UPDATE_PARAM_TEXT = (long)Math.pow(2, 25);
	public static final long UPDATE_PARAM_MIRROR = (long)Math.pow(2, 26);
	public static final long UPDATE_PARAM_BURST_SHOT = (long)Math.pow(2, 27);
	public static final long UPDATE_PARAM_ISO = (long)Math.pow(2, 28);
	public static final long UPDATE_PARAM_BURST_SOUND = (long)Math.pow(2, 29);
	public static final long UPDATE_PARAM_PICTURE_FORMAT = (long)Math.pow(2, 30);
	/**
	 * 2 to the power 31 is 2147483648, one past Integer.MAX_VALUE, so these flags and any mask
	 * holding them must stay long; narrowing to int would lose this bit and all higher ones.
	 */
	public static final long UPDATE_PARAM_AUTO_SCENE_MODE = (long)Math.pow(2, 31);
	public static final long UPDATE_PARAM_MANUAL_FOCUS = (long)Math.pow(2, 32);
	public static final long UPDATE_PARAM_LLS = (long)Math.pow(2, 33);
	public static final long UPDATE_PARAM_VIDEO_HFR = (long)Math.pow(2,34);
	public static final long UPDATE_PARAM_OIS = (long)Math.pow(2, 35);
	public static final long UPDATE_PARAM_LLS_ON_NORMAL = (long)Math.pow(2, 36);
	public static final long UPDATE_PARAM_PREVIEW_FPS = (long)Math.pow(2, 37);
    /**
     * This is the highest bit in use, 2 to the power 38. A new flag should take the next power,
     * 39, which still fits easily in a long.
     */
    public static final long UPDATE_PARAM_SHUTTER_TIMER = (long)Math.pow(2, 38);

	public static final int LOWBATTERY_VALUE_5 = 5;

	/**
	 * Panorama capture has two states, viewfinder and mosaic.
	 */
	public static final int PANORAMA_CAPTURE_STATE_VIEWFINDER = 0;
	public static final int PANORAMA_CAPTURE_STATE_MOSAIC = 1;

	/**
	 * The capture-or-record mode is a boolean: false selects still capture and true selects video
	 * recording.
	 */
	public static final boolean CURRENT_CAMERA_CAPTURE = false;
	public static final boolean CURRENT_VIDEO_RECORD = true;

	/**
	 * The numbers 0 and 1 are the same as Camera.CameraInfo.CAMERA_FACING_BACK and
	 * CAMERA_FACING_FRONT.
	 */
	public static final int  CURRENT_CAMERA_MAIN = 0;
	public static final int  CURRENT_CAMERA_FRONT = 1;

	/**
	 * The normal and long-key zoom steps are both 3, and the voice step is twice that, at 6.
	 */
	public static final int STEP_ZOOM_NORMAL = 3;
	public static final int STEP_ZOOM_LONGKEY = 3;
	public static final int STEP_ZOOM_VOICE = 6;

	/**
	 * The options run 0 to 2, and -1 marks a device without the feature, which keeps it outside
	 * the option range.
	 */
	public static final int PREF_VOLUMEKEY_UNSUPPORTED = -1;
	public static final int PREF_VOLUMEKEY_CAPTURE = 0;
	public static final int PREF_VOLUMEKEY_ZOOM = 1;
	public static final int PREF_VOLUMEKEY_NONE = 2;

	/**
	 * The bottom bar uses the same layout: -1 for unsupported, then options from 0.
	 */
	public static final int PREF_BOTTOMBAR_UNSUPPORTED = -1;
	public static final int PREF_BOTTOMBAR_ZOOM = 0;
	public static final int PREF_BOTTOMBAR_BRIGHT = 1;
	public static final int PREF_BOTTOMBAR_NONE = 2;


	// Messages defined here
	public static final int HANDLE_SETUP_PREVIEW = 1;
	/**
	 * Every message code in this block is distinct (1 to 11, 20 to 30, 41 to 50, 61 to 68 and
	 * 100), so a new code must take a number not already listed here or in the later HANDLE_
	 * constants.
	 */
	public static final int HANDLE_RESTART_FOCUS_LOCK = 11;
	public static final int HANDLE_CHECK_DISPLAY_ROTATION = 3;
	public static final int HANDLE_SHOW_TAP_TO_FOCUS_TOAST = 4;
	public static final int HANDLE_CAMERA_OPEN_DONE = 5;
	public static final int HANDLE_START_PREVIEW_DONE = 6;
	public static final int HANDLE_OPEN_CAMERA_FAIL = 7;
	public static final int HANDLE_CAMERA_DISABLED = 8;
	public static final int HANDLE_CAMERA_APP_CRASH = 9;
	public static final int HANDLE_CAMERA_START_PREVIEW = 10;
	public static final int HANDLE_VIDEO_RECORD_ENABLE_CAPTURE = 25;
	public static final int HANDLE_VIDEO_RECORD_INFO_FILESIZE = 26;
	public static final int HANDLE_VIDEO_REGISTER_FILE = 27;
	public static final int HANDLE_VIDEO_RECORD_START_FAIL = 28;
	public static final int HANDLE_MMS_RECORD_NOTI = 29;
	public static final int HANDLE_VIDEO_RECORD_STOP_ENABLE = 30;
	public static final int GOTO_BESTFACE_FOR_BESTPIC_EDITOR = 100;
	public static final int HANDLE_UPDATE_THUMBNAIL = 64;
	public static final int HANDLE_THUMBNAIL_GET_COMPLETE = 65;
	public static final int LAUNCH_SAVE_LOCATION_PREF = 66;

	public static final int HANDLE_GOTO_IDLE = 63;

	public static final int HANDLE_MSG_GENERATE_FINAL_MOSAIC_ERROR = 42;
	public static final int HANDLE_MSG_LOW_RES_FINAL_MOSAIC_READY = 41;
	public static final int HANDLE_MSG_RESET_TO_PREVIEW = 43;
	public static final int HANDLE_MSG_RESET_TO_PREVIEW_WITH_THUMBNAIL = 45;
	public static final int HANDLE_DIALOG_DISP_TIME = 62;

	public static final int HANDLE_MSG_TOO_FAST_TEXT_SHOW = 44;
	public static final int HANDLE_MSG_BATTERY_LOWBAT_AFTER_PREVIEW = 46;
	public static final int HANDLE_VIDEO_RECORD_TIME_TICK = 22;
	public static final int HANDLE_VIDEO_RECORD_TIME_TICK_STOP = 20;
	public static final int HANDLE_VIDEO_RECORD_STOP_DONE = 21;
	public static final int HANDLE_VIDEO_RECORD_SCAN_COMPLETE = 23;
	public static final int HANDLE_VIDEO_RECORD_STOP_FAIL = 24;
	public static final int HANDLE_MSG_CHECKSTORAGE = 61;
	public static final int HANDLE_MSG_MODE_CHANGED_ACTION = 47;
	public static final int HANDLE_SET_CAMERA_PARAMETERS_WHEN_IDLE = 2;
	public static final int HANDLE_GOTO_QUICKVIEW = 67;
	/**
	 * DIALOG_DISP_TIME is a duration of 1000, not a message code, even though it sits among them.
	 */
	public static final int DIALOG_DISP_TIME = 1000;

	public static final int HANDLE_SETUP_MOSIC_VIEW = 50;

	// secret box camera intent
	public static final int REQUEST_CROP = 1000;
	/**
	 * The request code 1000 lies above every message code in this class.
	 */
	public static final String SECRET_BOX_CAMERA_ATTACH_KEY = "secret-box";
	public static final String SECRET_BOX_CAMERA_FINISH_EXTRA_KEY = "camera-force-finish";

	// on/off preference values
	public static final String CURRENT_ON = "on", CURRENT_OFF = "off";

	// scene mode and color effect parameter values
	public static final String  PARAM_VALUE_SCENE_MODE_AUTO = "auto";
	/**
	 * "auto", "beach", "landscape", "night", "night-portrait", "party", "portrait", "snow",
	 * "sports" and "sunset" equal the framework's Camera.Parameters.SCENE_MODE_ strings. The
	 * others are not framework constants, so getSupportedSceneModes() is the place to check
	 * whether a device accepts them.
	 */
	public static final String  PARAM_VALUE_SCENE_MODE_ASD = "asd";
	public static final String 	PARAM_VALUE_SCENE_MODE_BEACH = "beach";
	public static final String  PARAM_VALUE_SCENE_MODE_FLARE_PORTRAIT = "backlight";
	public static final String  PARAM_VALUE_SCENE_MODE_INDOOR = "indoor";
	public static final String  PARAM_VALUE_SCENE_MODE_LANDSCAPE = "landscape";
	public static final String  PARAM_VALUE_SCENE_MODE_MACRO = "text";
	public static final String  PARAM_VALUE_SCENE_MODE_NIGHT = "night";
	public static final String  PARAM_VALUE_SCENE_MODE_NIGHT_PORTRAIT = "night-portrait";
	public static final String  PARAM_VALUE_SCENE_MODE_PARTY = "party";
	public static final String  PARAM_VALUE_SCENE_MODE_PORTRAIT = "portrait";
	public static final String  PARAM_VALUE_SCENE_MODE_SNOW = "snow";
	public static final String  PARAM_VALUE_SCENE_MODE_SPORTS = "sports";
	public static final String  PARAM_VALUE_SCENE_MODE_SUNSET = "sunset";
	/**
	 * These three strings equal the framework's Camera.Parameters.EFFECT_MONO, EFFECT_AQUA and
	 * EFFECT_SEPIA values.
	 */
	public static final String 	PARAM_VALUE_COLOR_EFFECT_MONO ="mono";
	public static final String 	PARAM_VALUE_COLOR_EFFECT_AQUA ="aqua";
	public static final String 	PARAM_VALUE_COLOR_EFFECT_SEPIA ="sepia";

	/**
	 * This key is not a framework parameter. Camera.Parameters.set accepts any key string, so the
	 * key and the values below take effect only if the device's camera understands them.
	 */
	public static final String	PARAM_KEY_IPL_MODE ="almero-ipl-mode";
	public static final String 	PARAM_VALUE_IPL_NONE ="almero-ipl-off";
	public static final String 	PARAM_VALUE_IPL_POSTER_COLOR ="almero-ipl-poster-cartoon-c";
	public static final String 	PARAM_VALUE_IPL_POSTER_B_N_W ="almero-ipl-poster-cartoon-m";
	public static final String 	PARAM_VALUE_IPL_TEXT_MONO ="almero-ipl-whiteboard-b";
	public static final String 	PARAM_VALUE_IPL_TEXT_BLACK_BOARD ="almero-ipl-blackboard-b";
	public static final String 	PARAM_VALUE_IPL_TEXT_COLOR ="almero-ipl-whiteboard-c";
	public static final String 	PARAM_VALUE_IPL_DOT_B_N_W ="almero-ipl-mono-dot";
	public static final String 	PARAM_VALUE_IPL_DOT_COLOR ="almero-ipl-color-dot-wht";

	public static final String 	PARAM_VALUE_IPL_NEON ="almero-ipl-neon";
	public static final String 	PARAM_VALUE_IPL_EMBOSSING ="almero-ipl-emboss";
	public static final String 	PARAM_VALUE_IPL_WATER_COLOR_PENCIL ="almero-ipl-sketch-c";


	/**
	 * These four HANDLE_ codes (31, 32, 48, 49) fit into gaps in the message numbering above
	 * without colliding.
	 */
	public static final int HANDLE_EFFECT_RECORDING_STOP_COMPLETE = 32;
	public static final int HANDLE_FACE_CAPTURE_COMPLETE = 31;
	public static final int HANDLE_AUDIOSYSTEM_START_CAPTURE = 48;
	public static final int HANDLE_AUDIOSYSTEM_STOP_CAPTURE = 49;
	/**
	 * The low-light on and off values, 0 and 1, are an int pair rather than a boolean.
	 */
	public static final int NORMAL_MODE_LLS_ON = 0;
	public static final int NORMAL_MODE_LLS_OFF = 1;


	// for camera effects
	public static final int EFFECT_NONE = 0;
	/**
	 * The face-effect indices run 0 to 5, and EFFECT_NONE shares 0 with the first of them, so
	 * which meaning applies depends on the context where the value is read.
	 */
	public static final int EFFECT_GF_SQUEEZE = 0;
	public static final int EFFECT_GF_BIG_EYES = 1;
	public static final int EFFECT_GF_BIG_MOUTH = 2;
	public static final int EFFECT_GF_SMALL_MOUTH = 3;
	public static final int EFFECT_GF_BIG_NOSE = 4;
	public static final int EFFECT_GF_SMALL_EYES = 5;
	/**
	 * The face-effect level defaults to 2 on a scale that reaches 10.
	 */
	public static final int EFFECT_FACE_EFFECT_DEFAULT = 2;
	public static final int EFFECT_FACE_EFFECT_MAX = 10;

	// message for effect status
	public static final int EFFECT_MSG_STARTED_LEARNING = 0;
	/**
	 * The effect status messages are numbered 0 to 7 with no gaps.
	 */
	public static final int EFFECT_MSG_DONE_LEARNING = 1;
	public static final int EFFECT_MSG_SWITCHING_EFFECT = 2;
	public static final int EFFECT_MSG_EFFECTS_STOPPED = 3;
	public static final int EFFECT_MSG_RECORDING_DONE = 4;
	public static final int EFFECT_MSG_EFFECTS_RELEASE = 5;
	public static final int EFFECT_MSG_CAPTURE_DONE = 6;
	public static final int EFFECT_MSG_RECORDING_START_DONE = 7;

	// effect types
	public static final int EFFECT_BACKDROPPER = 2;
	/**
	 * The effect types are 1 to 3, all nonzero, so EFFECT_NONE (0) stays distinct from every type.
	 */
	public static final int EFFECT_GOOFY_FACE = 1;
	public static final int EFFECT_DUALCAMERA = 3;

	// camera states
	public static final int SNAPSHOT_IN_PROGRESS =3;
	/**
	 * The camera states cover 0 to 7 with each value used once, so a single int field can hold
	 * exactly one of them at a time.
	 */
	public static final int TIMER_SHOT_IN_PROGRESS =4;
	public static final int BURST_IN_PROGRESS =7;
	public static final int PREVIEW_STOPPED = 0;
	public static final int PREVIEW_ACTIVE = 1;
	public static final int FOCUSING = 2;
	public static final int RECORDING_IN_PROGRESS =6;
	public static final int SWITCHING_CAMERA = 5;

	public static final int HANDLE_THERMAL_CHECK = 68;

	// for dual mode
	public static final int DUAL_FRAMES_00 = 0;
	/**
	 * The fourteen frame indices, 00 to 13, equal their own numbers, so they can serve directly as
	 * zero-based positions.
	 */
	public static final int DUAL_FRAMES_01 = 1;
	public static final int DUAL_FRAMES_02 = 2;
	public static final int DUAL_FRAMES_03 = 3;
	public static final int DUAL_FRAMES_04 = 4;
	public static final int DUAL_FRAMES_05 = 5;
	public static final int DUAL_FRAMES_06 = 6;
	public static final int DUAL_FRAMES_07 = 7;
	public static final int DUAL_FRAMES_08 = 8;
	public static final int DUAL_FRAMES_09 = 9;
	public static final int DUAL_FRAMES_10 = 10;
	public static final int DUAL_FRAMES_11 = 11;
	public static final int DUAL_FRAMES_12 = 12;
	public static final int DUAL_FRAMES_13 = 13;

    /**
     * The default of 40 out of a maximum of 100 starts the beauty level at 40 percent.
     */
    public static final int BEAUTY_PROGRESS_DEF = 40;
    public static final int BEAUTY_PROGRESS_MAX = 100;
    /**
     * "scene-mode" is the framework's own key for scene mode, so values set under it go through
     * the standard scene-mode parameter.
     */
    public static final String PARAM_KEY_SCENE_MODE = "scene-mode";

	/**
	 * Each setter has a matching getter for the same object type. A caller that reads before the
	 * subclass has stored a value gets whatever the subclass's field holds, which for an
	 * unassigned object field is null.
	 */
	protected abstract void SetComboPref(ComboPreferences pref);
	protected abstract ComboPreferences GetComboPref();
	protected abstract void SetPreferenceGroup(PreferenceGroup list);
	protected abstract PreferenceGroup GetPreferenceGroup();
	protected abstract void SetParam(Camera.Parameters param);
	protected abstract Camera.Parameters GetParam();
}
