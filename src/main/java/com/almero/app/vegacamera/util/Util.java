/*
 * Static helpers for a camera app: opening cameras through the CameraHolder singleton, decoding,
 * rotating and scaling bitmaps, choosing preview and picture sizes, orientation math, toasts, a
 * shared SoundPool, intent parsing, settings lookups through content providers and a thermal
 * sensor reading. Most state is static and shared by every caller. The custom-toast views are
 * rebuilt by _MakeCustomToast on each show and positioned from toastDegree, which SetOrientation
 * or SetToastDegree must set first. Sound playback is split in two: a load call creates the pool
 * and loads the resource, and the load-complete listener then starts playback. CreateJpegName
 * needs SetImageFlileNamer to have run once, and the fatal-popup flag lets ShowFatalErrorAndFinish
 * show only one message until it is cleared.
 */
package com.almero.app.vegacamera.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.VendorWindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.CameraHolder;
import com.almero.app.vegacamera.CameraManager;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.bridge.common.ApiHelper;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.exif.ExifInterface;
import com.almero.app.vegacamera.hardware.CameraAppCrashException;
import com.almero.app.vegacamera.hardware.CameraDisabledException;
import com.almero.app.vegacamera.hardware.CameraHardwareException;
import com.almero.app.vegacamera.ui.RotateLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public class Util
{
	private static final String TAG = "Util";
	
	/**
	 * Stays null until SetImageFlileNamer runs; CreateJpegName synchronizes on it, and
	 * synchronizing on null throws NullPointerException, so the order of those two calls matters.
	 */
	private static ImageFileNamer sImageFileNamer = null;
	
	/**
	 * One pool shared by all sound calls. _SoundPoolLoad creates it lazily, and both
	 * SoundPoolRelease and SoundStop release it and set it back to null, so the next load builds a
	 * fresh pool.
	 */
	private static SoundPool mSoundPool    = null;
	/**
	 * The toast and its three views are replaced together by _MakeCustomToast each time a custom
	 * toast is shown, and DestroyCustomToast clears all four.
	 */
	private static Toast toast             = null;
	private static RotateLayout toastRotate  = null;
	private static TextView toastText      = null;
	private static View toastLayout        = null;

	/**
	 * Once ShowFatalErrorAndFinish sets this to true, later fatal errors show nothing until
	 * SetFatalPopupState(false) is called.
	 */
	private static boolean bPopupState       = false;
	/**
	 * Records whether the current pool was built for looping playback; a load that asks for the
	 * other mode releases the pool and builds a new one with a different stream type.
	 */
	private static boolean bRoop             = false;
	private static boolean bSecureCamera     = false ;
	/**
	 * Set to true by BroadcastNewPicture; setHasCaptured logs only when the value actually
	 * changes.
	 */
	private static boolean bFirstCaptured    = false ;
	/**
	 * Latched flag: setThermalRecDisable can set it, and getThermalRecDisable clears it only once
	 * the sensor reads THERMAL_REC_ENABLE or lower.
	 */
	private static boolean bThermalRecDisabled = false;

	// AutoFocus Sound volume
	private static final float AUTO_FOCUS_SOUND_VOLUME = 0.4f;

	/**
	 * soundID comes from the most recent load. streamID is written only by looping playback, and
	 * SoundStop and SoundautoPause act on it.
	 */
	private static int soundID  = -1;
	private static int streamID = -1;

	public static long mSetContentViewTime        = 0;
	public static long mLayoutInflateTime         = 0;
	public static long mLayoutStartTime           = 0;
	public static long mCameraOnResumeTime        = 0;
	public static long mCameraOpenTime            = 0;
	public static long mActivityCreateTime        = 0;

	public static long mStartPreviewTime          = 0;
	public static long mTakePictureTime	          = 0;
	public static long mStoreTime	              = 0;
	public static long mCameraToCamcorderTime	  = 0;

	public static long mFullOpenTime              = 0;
	public static long mMainThreadTime            = 0;
	public static long mAutoFocusTime             = 0;
	public static long mStopPreviewTime	          = 0;

	public static long mCloseCameraTime	          = 0;
	public static long mActivityDestroyTime	      = 0;

	/**
	 * Angle used to rotate and place custom toasts. Only 90, 180, 270 and 360 select a gravity
	 * below; any other value, including 0, leaves the toast's default position.
	 */
	private static int toastDegree            = 0;

	public static final String STATE_ON  = "1";
	public static final String STATE_OFF = "0";

	/**
	 * Provider authority and column names read by _GetValue, which queries for the row whose _name
	 * equals a key and returns its _value column.
	 */
	private static final String AUTHORITY   = "com.almero.apps.SkySetting.SkySettingsOracle";
	private static final String KEY_NAME    = "_name";
	private static final String KEY_VALUE   = "_value";

	private static final String sLVOnOff = "LocalVoiceOnOff";
	private static final String sLVTriggerOnOff = "TriggerOnOff";

	/**
	 * Projection passed to the provider query, so the cursor carries only the name and value
	 * columns.
	 */
	private static final String[] proj =
		new String[] {
		KEY_NAME,
		KEY_VALUE};

	/**
	 * The recording limits form a hysteresis band: recording is cut off from 63 degrees and only
	 * allowed again at 57 or below, which is the 6-degree margin.
	 */
	public static final int THERMAL_CHECK_PERIOD = 5*1000; //5 sec
	public static final int THERMAL_REC_ENABLE = 57;            //*C rec enable End temperature
	public static final int THERMAL_REC_DISABLE = 63;           //*C rec disable Start temperature
	public static final int THERMAL_MARGIN = 6;                 //*C rec_disable(63) - rec_enable(57)
	public static final int THERMAL_FLASH_DISABLE = 54;         //*C flash Enable End temperature; THERMAL_REC_ENABLE(57) - 3 = 54
	public static final int THERMAL_LCD_BRIGHT_MIN = 57;        //*C Lcd bright Minimum temperature
	/**
	 * Codes from 100 to 117 are turned into message strings by ShowFatalErrorAndFinish.
	 */
	public static final int ERROR_STATE_NEED_RESET            = 100;
	public static final int ERROR_STATE_CANNOT_CONNECT        = 101;
	public static final int ERROR_STATE_FOTA_PREVIEW          = 102;
	public static final int ERROR_STATE_TELEPHONY             = 103;
	public static final int ERROR_STATE_LOWBAT_BEFORE_PREVIEW = 104;
	public static final int ERROR_STATE_LOWBAT_AFTER_PREVIEW  = 105;
	public static final int ERROR_STATE_MEM_NO                = 106;
	public static final int ERROR_STATE_MEM_USB               = 107;
	public static final int ERROR_STATE_MEM_FAIL              = 108;
	public static final int ERROR_STATE_GO_OVER_SIZE_LIMIT_OF_ATTACH  = 109;
	public static final int ERROR_STATE_FAIL_TO_SAVE_JPEG = 110;
	public static final int ERROR_STATE_CANNOT_CONNECT_DISABLED_CAMERA    =111;
	public static final int ERROR_STATE_CANNOT_CONNECT_APP_CRASH          =112;
	public static final int ERROR_STATE_FINISH_AOT_CAMERA                 =113;
	public static final int ERROR_STATE_CANNOT_LAUNCH_AOT_CAMERA_OTHER_CAMERA =114;
	public static final int ERROR_STATE_CANNOT_LAUNCH_AOT_CAMERA_MEDIA =115;
	public static final int ERROR_STATE_CANNOT_LAUNCH_AOT_CAMERA_GAZE_RECOGNITION		=116;
	public static final int ERROR_STATE_CANNOT_FOTA_LOCK		=117;

	/**
	 * Codes from 120 to 151 are turned into messages by ShowDisableCustomToast, which covers every
	 * one of them; ShowDisableToast handles only 120 to 132 and 140.
	 */
	public static final int NOTI_STATE_MEM_LOW_INT            = 120;
	public static final int NOTI_STATE_MEM_LOW_EXT            = 121;
	public static final int NOTI_STATE_ANTISHAKE_FRONT        = 122;
	public static final int NOTI_STATE_ANTISHAKE_SCENE        = 123;
	public static final int NOTI_STATE_CANCEL_RECORD          = 124;
	public static final int NOTI_STATE_CAPTURE_LIVESHOT       = 125;
	public static final int NOTI_STATE_ERROR_LIVESHOT         = 126;
	public static final int NOTI_STATE_SHORT_TO_SAVE          = 127;
	public static final int NOTI_STATE_CALL_STATE_NOT_IDLE    = 128;
	public static final int NOTI_STATE_TIME_LAPSE_EFFECT_RELEASE = 129;
	public static final int NOTI_STATE_TIME_LAPSE_RELEASE     = 130;
	public static final int NOTI_STATE_FAIL_RECORD            = 131;
	public static final int NOTI_STATE_FAIL_BESTFACE_SHOT     = 132;
	public static final int NOTI_STATE_LIVE_EFFECT_RESOLUTION = 133;
	public static final int NOTI_STATE_CANNOT_RECORDING_UNSUPPORTED = 134;
	public static final int NOTI_STATE_UNDOBAR_DELETED = 135;
	public static final int NOTI_STATE_BEST_FACESHOT_NOT_FOUND_5IMAGE = 136;
	public static final int NOTI_STATE_BEST_FACESHOT_CHANGE_RESOLUTION = 137;
	public static final int NOTI_STATE_BURSTSHOT_CHANGE_RESOLUTION = 138;
	public static final int NOTI_STATE_BEST_FACESHOT_NOTI_NO_FACE = 139;
	public static final int NOTI_STATE_CANCEL_RECORD_TRY_LATER = 140;
	public static final int NOTI_STATE_BEST_FACESHOT_SAVE_SUCCESS = 141;
	public static final int NOTI_STATE_SAVE_LOCATION_CHANGED = 142;
	public static final int NOTI_STATE_REACH_SIZE_LIMIT = 143;
	public static final int NOTI_STATE_SD_CARD_REMOVED = 144;
	public static final int NOTI_STATE_PHONECALL_DURING_RECORD = 145;
	
	public static final int NOTI_STATE_STORAGE_UNAVAILABLE_CHANGED = 146;
	public static final int NOTI_STATE_STORAGE_INTERNAL_LOWMEMORY = 147;
	public static final int NOTI_STATE_STORAGE_EXTERNAL_LOWMEMORY = 148;
	public static final int NOTI_STATE_MULTI_EFFECTS_RECORD_CHANGE_RESOLUTION = 149;
	public static final int NOTI_STATE_STOP_RECORDING_FOR_HIGH_THERMAL = 150;
	public static final int NOTI_STATE_DISABLED_RECORDING_FOR_HIGH_THERMAL = 151;

	/**
	 * TextView.setTextSize(float) reads this as scaled pixels (sp).
	 */
	private static final float TOAST_TEXT_DEFAULT_SIZE =14;

	private Util() {}
	
    /**
     * Rotates by degrees around the centre and can mirror horizontally, returning a new bitmap and
     * recycling the input when a copy is made, so callers must use only the returned value.
     * Degrees are normalised only on the mirror path: -90 becomes 270. There, any angle that is
     * not a multiple of 90 throws IllegalArgumentException. A null bitmap, or 0 degrees with no
     * mirror, comes back unchanged. If the copy runs out of memory the error is swallowed and the
     * original bitmap is returned intact.
     */
    private static Bitmap _RotateAndMirror( Bitmap b, int degrees, boolean mirror )
    {
        if ((degrees != 0 || mirror) && b != null)
        {
            Matrix m = new Matrix();
            if (mirror)
            {
                // The flip is about x = 0, which moves the image into negative x; the translate
                // that follows shifts it back by the side that will end up horizontal.
                m.postScale(-1, 1);
                degrees = (degrees + 360) % 360;

                if (degrees == 0 || degrees == 180)
                    m.postTranslate(b.getWidth(), 0);

                else if (degrees == 90 || degrees == 270)
                    m.postTranslate(b.getHeight(), 0);

                else
                    throw new IllegalArgumentException("Invalid degrees=" + degrees);
            }
            
            if (degrees != 0) m.postRotate(degrees, b.getWidth() / 2.0f, b.getHeight() / 2.0f);
            
            try
            {
                // createBitmap can hand back the same instance when the matrix changes nothing, so
                // recycling only when b2 differs keeps the returned bitmap valid.
                Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                if (b != b2)
                {
                    b.recycle();
                    b = b2;
                }
            }
            catch(OutOfMemoryError ex) 
            {
            }
        }
        
        return b;
    }
	
	public static Bitmap BmRotate(Bitmap b, int degrees)
	{
		return _RotateAndMirror(b, degrees, false);
	}

	/**
	 * Rounds the raw factor up to a power of two while it is 8 or less, and above that up to a
	 * multiple of 8. For example 3 becomes 4, 5 becomes 8, 10 becomes 16 and 17 becomes 24.
	 */
	private static int _ComputeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)
	{
		int initialSize = _ComputeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8)
		{
			roundedSize = 1;
			while (roundedSize < initialSize)
				roundedSize <<= 1;
		}
		else
		{
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		
		return roundedSize;
	}

	/**
	 * A negative limit means unconstrained. lowerBound is the smallest factor that keeps
	 * w*h/factor^2 under the pixel cap. upperBound is the largest factor that keeps both sides at
	 * least minSideLength, or 128 when there is no side limit. Example: 4000x3000 with a cap of
	 * 1,000,000 pixels gives sqrt(12) = 3.46, which rounds up to 4, with an upper bound of 128, so
	 * the result is 4.
	 */
	private static int _ComputeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)
	{
		double w = options.outWidth;
		double h = options.outHeight;
		
		int lowerBound = (maxNumOfPixels < 0) ? 1 : (int)Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength < 0) ? 128 : (int)Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		
		// When the two limits conflict, the pixel cap wins, so memory is bounded even if the
		// shorter side falls below the minimum.
		if (upperBound < lowerBound)
		{
			return lowerBound;
		}
		
		if ((maxNumOfPixels < 0) && (minSideLength < 0))
		{
			return 1;
		}
		else if (minSideLength < 0)
		{
			return lowerBound;
		}
		else
		{
			return upperBound;
		}
	}

	/**
	 * Decodes in two passes: a bounds-only pass reads the size, then a sampled ARGB_8888 pass
	 * decodes the pixels. Returns null when the bounds pass fails, which BitmapFactory signals
	 * with an outWidth of -1, or when decoding runs out of memory. Example: a 4000x3000 JPEG with
	 * a cap of 1,000,000 pixels is decoded at sample size 4, giving 1000x750.
	 */
	public static Bitmap MakeBitmap(byte[] jpegData, int maxNumOfPixels)
	{
		Bitmap bitmap = null;

		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
			
			if (options.mCancel || options.outWidth == -1 || options.outHeight == -1)
				return null;

			// A side limit of -1 leaves only the pixel cap in force, so the sample size depends on
			// maxNumOfPixels alone.
			options.inSampleSize = _ComputeSampleSize(options, -1, maxNumOfPixels);
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
		}
		catch (OutOfMemoryError ex)
		{
			CameraLog.e(TAG, "Got oom exception ", ex);
		}
		
		return bitmap;
	}
	
	/**
	 * Unlike the Java assert statement, this check always runs and does not depend on the -ea
	 * flag.
	 */
	public static void Assert(boolean cond)
	{
		if (!cond)
		{
			throw new AssertionError();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static void _ThrowIfCameraDisabled(Context context) throws CameraDisabledException
	{
	}
	
	/**
	 * Delegates to the CameraHolder singleton. A hardware failure is logged only on eng builds and
	 * is rethrown either way, and an app-crash exception passes straight through to the caller.
	 */
	public static CameraManager.CameraProxy OpenCamera(Context context, int cameraId) throws CameraHardwareException, CameraDisabledException, CameraAppCrashException
	{
		try
		{
			return CameraHolder.instance().open(cameraId);
		}
		catch (CameraHardwareException e)
		{
			if(IsEngMode())
			{
				CameraLog.e(TAG, "open camera device failed", e);
				throw e;
			}
			else
			{
				throw e;
			}
		}
		catch (CameraAppCrashException e2)
		 {
			throw e2;
		 }
	}
	
	/**
	 * Same pattern as OpenCamera, but uses the holder's openSecond path; only the hardware
	 * exception gets the eng-build logging.
	 */
	public static CameraManager.CameraProxy OpenSecondCamera(Context context, int cameraId) throws CameraHardwareException, CameraDisabledException
	{
		try
		{
			return CameraHolder.instance().openSecond(cameraId);
		}
		catch (CameraHardwareException e)
		{
			if(IsEngMode())
			{
				CameraLog.e(TAG, "open camera device failed", e);
				throw e;
			}
			else
			{
				throw e;
			}
		}
	}
	
	/**
	 * Shows at most one fatal message. The flag is set before the toast, so a burst of errors
	 * produces a single toast until SetFatalPopupState(false). It only shows a toast and does not
	 * finish any activity itself. dispTime is passed to Toast.makeText as the duration.
	 */
	public static void ShowFatalErrorAndFinish(Context context, int messageId, int dispTime)
	{
		if(GetFatalPopupState() == false)
		{
            SetFatalPopupState(true);

            int resMessage = -1;
			switch(messageId)
			{
				// Several codes share a text: NEED_RESET with CANNOT_CONNECT, MEM_NO with
				// MEM_FAIL, and both FOTA codes use the same "cannot run here" string.
				case ERROR_STATE_NEED_RESET :
				case ERROR_STATE_CANNOT_CONNECT :
					resMessage = R.string.cannot_connect_camera;
				break;

				case ERROR_STATE_FOTA_PREVIEW :
					resMessage = R.string.cannot_exec_camera_here;
				break;

				case ERROR_STATE_TELEPHONY :
					resMessage = R.string.cannot_exec_camera_during_phonecall;
				break;

				case ERROR_STATE_LOWBAT_BEFORE_PREVIEW :
					resMessage = R.string.battery_low_before_preview;
				break;

				case ERROR_STATE_LOWBAT_AFTER_PREVIEW :
					resMessage = R.string.battery_low;
				break;

				case ERROR_STATE_MEM_NO :
				case ERROR_STATE_MEM_FAIL :
					resMessage = R.string.access_sd_fail;
				break;

				case ERROR_STATE_GO_OVER_SIZE_LIMIT_OF_ATTACH :
					resMessage = R.string.go_over_size_limit;
				break;

				case ERROR_STATE_MEM_USB :
					resMessage = R.string.usb_connected;
				break;

				case ERROR_STATE_FAIL_TO_SAVE_JPEG:
					resMessage = R.string.fail_to_save_jpeg;
				break;

				case ERROR_STATE_CANNOT_CONNECT_DISABLED_CAMERA:
					resMessage = R.string.cannot_exec_camera_disabled_camera;
				break;

	      case ERROR_STATE_CANNOT_CONNECT_APP_CRASH:
	        resMessage = R.string.cannot_exec_camera_app_crash;
	      break;

      case ERROR_STATE_FINISH_AOT_CAMERA:
        resMessage = R.string.aot_finish_aotcamera;
      break;

      case ERROR_STATE_CANNOT_LAUNCH_AOT_CAMERA_OTHER_CAMERA:
        resMessage = R.string.aot_unavailable_aotcamera_while_other_camera;
      break;

      case ERROR_STATE_CANNOT_LAUNCH_AOT_CAMERA_MEDIA:
        resMessage = R.string.aot_unavailable_aotcamera_while_media;
      break;

      case ERROR_STATE_CANNOT_LAUNCH_AOT_CAMERA_GAZE_RECOGNITION:
        resMessage = R.string.aot_unavailable_aotcamera_while_gaze_recognition;
      break;
			case ERROR_STATE_CANNOT_FOTA_LOCK:
				resMessage = R.string.cannot_exec_camera_here;
			  break;


			}
			
			CameraLog.d(TAG, "showFatalErrorAndFinish() messageId = " + messageId);

			// Framework style resource id
			ContextThemeWrapper pContext =
				new ContextThemeWrapper(context, 16974596);

		   	// Uses the themed wrapper rather than the caller's context, so the toast is styled by
		   	// that framework theme.
		   	Toast.makeText(pContext, resMessage, dispTime).show();
		}
	}

	/**
	 * Plain system toast with a fixed short duration, driven by the subset of NOTI codes listed in
	 * its switch.
	 */
	public static void ShowDisableToast(Activity activity, int stateId)
    {
		CameraLog.i(TAG, "ShowDisableToast() stateId = " + stateId);

		int resMessage = -1;
		switch(stateId)
		{
			case NOTI_STATE_MEM_LOW_INT:
				resMessage = R.string.spaceIsLow_content_int;
			break;

			case NOTI_STATE_MEM_LOW_EXT:
				resMessage = R.string.spaceIsLow_content_ext;
			break;

			case NOTI_STATE_ANTISHAKE_FRONT:
				resMessage = R.string.set_disable_front;
			break;

			case NOTI_STATE_ANTISHAKE_SCENE:
				resMessage = R.string.set_disable;
			break;

			case NOTI_STATE_CANCEL_RECORD:
				resMessage = R.string.recoder_cancel;
			break;

			case NOTI_STATE_CAPTURE_LIVESHOT:
				resMessage = R.string.capture_liveshot;
			break;

			case NOTI_STATE_ERROR_LIVESHOT:
				resMessage = R.string.error_liveshot;
			break;

			case NOTI_STATE_SHORT_TO_SAVE:
				resMessage = R.string.short_to_save;
			break;

			case NOTI_STATE_CALL_STATE_NOT_IDLE:
				resMessage = R.string.cannot_exec_recording_during_phonecall;
			break;

			case NOTI_STATE_TIME_LAPSE_EFFECT_RELEASE:
				resMessage = R.string.timelapseeffect_cancel;
			break;
			
			case NOTI_STATE_TIME_LAPSE_RELEASE:
				resMessage = R.string.timelapse_cancel;
			break;
			
			case NOTI_STATE_FAIL_RECORD:
				resMessage = R.string.recoder_fail;
			break;

			case NOTI_STATE_FAIL_BESTFACE_SHOT:
				resMessage = R.string.bestshot_change_orientation;
			break;

			case NOTI_STATE_CANCEL_RECORD_TRY_LATER:
				resMessage = R.string.recoder_cancel_do_later;
			break;		
		}
		Toast.makeText(activity, resMessage, Toast.LENGTH_SHORT).show();
	} 

	/**
	 * Rebuilds the custom layout, rotates its content by toastDegree, and adds the frame drawable
	 * only when the child has no background. It then places the toast by angle: at 90 it sits at
	 * the right edge, 200 px in, and at 180 at the top, 100 px down.
	 */
	public static void ShowCustomStringToast(Activity activity, String message, int duration)
	{
		_MakeCustomToast(activity);
		toastText.setText(message);
		toastText.setTextSize(TOAST_TEXT_DEFAULT_SIZE);

		toastRotate.setOrientation(toastDegree);
		// A freshly inflated layout may already carry a background from XML; the frame drawable is
		// applied only when none is present.
		if(toastRotate.getChildAt(0).getBackground()== null)
			toastRotate.getChildAt(0).setBackground(activity.getResources().getDrawable(R.drawable.pt_toast_frame_holo));


        // The offsets move the toast away from the edge it is attached to: horizontally for 90 and
        // 270, vertically for 180 and 360.
        switch(toastDegree)
		{
		    case 90:
		    	toast.setGravity(Gravity.RIGHT, 200, 0);
				break;

		    case 180:
		    	toast.setGravity(Gravity.TOP, 0, 100);
				break;

		    case 270:
		    	toast.setGravity(Gravity.LEFT, 200, 0);
				break;

		    case 360:
		    	toast.setGravity(Gravity.BOTTOM, 0, 100);
				break;
        }
		toast.setDuration(duration);
		toast.setView(toastLayout);
		toast.show();
	}

	/**
	 * Same as the three-argument overload, except modifyBg decides the background outright: true
	 * strips the frame and false always sets it, whatever was there before.
	 */
	public static void ShowCustomStringToast(Activity activity, String message, int duration, boolean modifyBg)
	{
		_MakeCustomToast(activity);
		toastText.setText(message);
		toastText.setTextSize(TOAST_TEXT_DEFAULT_SIZE);

		toastRotate.setOrientation(toastDegree);
		// Clearing the background shows the text without a frame.
		if(modifyBg)
			toastRotate.getChildAt(0).setBackground(null);
		else
			toastRotate.getChildAt(0).setBackground(activity.getResources().getDrawable(R.drawable.pt_toast_frame_holo));

        switch(toastDegree)
		{
		    case 90:
		    	toast.setGravity(Gravity.RIGHT, 200, 0);
				break;

		    case 180:
		    	toast.setGravity(Gravity.TOP, 0, 100);
				break;

		    case 270:
		    	toast.setGravity(Gravity.LEFT, 200, 0);
				break;

		    case 360:
		    	toast.setGravity(Gravity.BOTTOM, 0, 100);
				break;
        }
		toast.setDuration(duration);
		toast.setView(toastLayout);
		toast.show();
	}
	
	/**
	 * Same rendering path as ShowCustomStringToast, but the text comes from a resource chosen by
	 * stateId and the duration is always LENGTH_LONG. NOT_FOUND_5IMAGE reuses the text of
	 * FAIL_BESTFACE_SHOT.
	 */
	public static void ShowDisableCustomToast(Activity activity, int stateId)
    {
		CameraLog.i(TAG, "showDisableCustomToast() stateId = " + stateId);
		
		int resMessage = -1;
		switch(stateId)
		{
			case NOTI_STATE_MEM_LOW_INT:
				resMessage = R.string.spaceIsLow_content_int;
			break;
			
			case NOTI_STATE_MEM_LOW_EXT:
				resMessage = R.string.spaceIsLow_content_ext;
			break;
			
			case NOTI_STATE_ANTISHAKE_FRONT:
				resMessage = R.string.set_disable_front;
			break;
						
			case NOTI_STATE_ANTISHAKE_SCENE:
				resMessage = R.string.set_disable;
			break;
			
			case NOTI_STATE_CANCEL_RECORD:
				resMessage = R.string.recoder_cancel;
			break;
			
			case NOTI_STATE_CAPTURE_LIVESHOT:
				resMessage = R.string.capture_liveshot;
			break;
			
			case NOTI_STATE_ERROR_LIVESHOT:
				resMessage = R.string.error_liveshot;
			break;
			
			case NOTI_STATE_SHORT_TO_SAVE:
				resMessage = R.string.short_to_save;
			break;
			
			case NOTI_STATE_CALL_STATE_NOT_IDLE:
				resMessage = R.string.cannot_exec_recording_during_phonecall;
			break;
			
			case NOTI_STATE_TIME_LAPSE_EFFECT_RELEASE:
				resMessage = R.string.timelapseeffect_cancel;
			break;
			
			case NOTI_STATE_TIME_LAPSE_RELEASE:
				resMessage = R.string.timelapse_cancel;
			break;
			
			case NOTI_STATE_FAIL_RECORD:
				resMessage = R.string.recoder_fail;
			break;

			case NOTI_STATE_FAIL_BESTFACE_SHOT:
				resMessage = R.string.bestshot_change_orientation;
			break;
			
			case NOTI_STATE_LIVE_EFFECT_RESOLUTION:
				resMessage = R.string.effects_resolution;
				break;
			case NOTI_STATE_CANNOT_RECORDING_UNSUPPORTED:
				resMessage = R.string.cannot_set_effectRecordng;
				break;  
				
			case NOTI_STATE_UNDOBAR_DELETED:
				resMessage = R.string.deleted;
				break;
			case NOTI_STATE_BEST_FACESHOT_NOT_FOUND_5IMAGE:
				resMessage = R.string.bestshot_change_orientation;
				break;
			case NOTI_STATE_BEST_FACESHOT_CHANGE_RESOLUTION:
				resMessage = R.string.bestshot_change_resolution;
				break;
				
			case NOTI_STATE_BURSTSHOT_CHANGE_RESOLUTION:
				resMessage = R.string.burstshot_change_resolution;
				break;
				
			case NOTI_STATE_BEST_FACESHOT_NOTI_NO_FACE:
				resMessage = R.string.burstshot_noti_no_face;
				break;
			
			case NOTI_STATE_CANCEL_RECORD_TRY_LATER:
				resMessage = R.string.recoder_cancel_do_later;
				break;
				
			case NOTI_STATE_BEST_FACESHOT_SAVE_SUCCESS:
				resMessage = R.string.picbest_save_successed;
				break;
				
			case NOTI_STATE_SAVE_LOCATION_CHANGED: 
				resMessage = R.string.save_location_changed;
				break;

    			case NOTI_STATE_REACH_SIZE_LIMIT: 
    				resMessage = R.string.video_reach_size_limit;
    				break;	

			case NOTI_STATE_SD_CARD_REMOVED:
				resMessage = R.string.sd_card_removed;
				break;
				
			case NOTI_STATE_PHONECALL_DURING_RECORD:  
				resMessage = R.string.phonecall_during_record;
				break;

			case NOTI_STATE_STORAGE_UNAVAILABLE_CHANGED:
				resMessage = R.string.storageUnavailable_changedStorage;
				break;
			case NOTI_STATE_STORAGE_INTERNAL_LOWMEMORY:
				resMessage = R.string.storageLowMemoryInt_changedStorage;
				break;
			case NOTI_STATE_STORAGE_EXTERNAL_LOWMEMORY:
				resMessage = R.string.storageLowMemorySD_changedStorage;
				break;
				
			case NOTI_STATE_MULTI_EFFECTS_RECORD_CHANGE_RESOLUTION: 
				resMessage = R.string.multi_effects_record_change_resolution;
				break;
			case NOTI_STATE_STOP_RECORDING_FOR_HIGH_THERMAL:
				resMessage = R.string.temperature_restrict_recording_stopped;
				break;
			case NOTI_STATE_DISABLED_RECORDING_FOR_HIGH_THERMAL:
				resMessage = R.string.temperature_restrict_recording_unavailable;
				break;
				
		}
		
		_MakeCustomToast(activity);
		// resMessage is a string resource id here, so the TextView resolves it; the String
		// overload used in ShowCustomStringToast sets text directly.
		toastText.setText(resMessage);
		toastText.setTextSize(TOAST_TEXT_DEFAULT_SIZE);

		toastRotate.setOrientation(toastDegree);
		if(toastRotate.getChildAt(0).getBackground()== null)
			toastRotate.getChildAt(0).setBackground(activity.getResources().getDrawable(R.drawable.pt_toast_frame_holo));


        switch(toastDegree)
		{
		    case 90:
		    	toast.setGravity(Gravity.RIGHT, 200, 0);
				break;
		
		    case 180:
		    	toast.setGravity(Gravity.TOP, 0, 100);
				break;
		
		    case 270:
		    	toast.setGravity(Gravity.LEFT, 200, 0);
				break;

		    case 360:
		    	toast.setGravity(Gravity.BOTTOM, 0, 100);
				break;
        }
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastLayout);
		toast.show();
	}

	/**
	 * Every call inflates a new layout and creates a new Toast on the application context,
	 * replacing the shared fields. The earlier toast is not cancelled here; only
	 * DestroyCustomToast and SetOrientation cancel one.
	 */
	private static void _MakeCustomToast(Activity activity)
	{
		LayoutInflater pInflater = activity.getLayoutInflater();
        // When the activity has a toast_relative view, it only supplies layout params. The layout
        // is not attached to it, and the lookups below search the inflated layout itself.
        toastLayout = pInflater.inflate(R.layout.camera_toast, (ViewGroup) activity.findViewById(R.id.toast_relative), false);
		
        toastRotate    = (RotateLayout) toastLayout.findViewById(R.id.toast_rotate);
        toastText      = (TextView) toastLayout.findViewById(R.id.toast_text);
        
		// Creating the Toast on the application context rather than the activity means the toast
		// object does not hold the activity context.
		toast = new Toast(activity.getApplicationContext());
	}
	
	/**
	 * Cancels any toast still on screen and drops the static references to the inflated views. The
	 * next custom toast rebuilds everything through _MakeCustomToast.
	 */
	public static void DestroyCustomToast()
	{
		if (toast != null)
		{
			toast.cancel();
			toast = null;
		}

		toastLayout    = null;
		toastRotate    = null;
		toastText      = null;
	}
	
	/**
	 * Returns its argument, so it can wrap an expression inline; a null argument throws
	 * NullPointerException with no message.
	 */
	public static <T> T checkNotNull(T object)
	{
		if (object == null) throw new NullPointerException();
		return object;
	}
	
	public static boolean checkNull(Object obj)
	{
		return (obj == null) ? true : false;
	}
	
	/**
	 * Null-safe equality: two nulls are equal through the identity check, a null first argument
	 * with a non-null second gives false, and otherwise a.equals(b) decides.
	 */
	public static boolean equals(Object a, Object b)
	{
		return (a == b) || (a == null ? false : a.equals(b));
	}
	
	/**
	 * Copies the highest set bit of n-1 into every lower bit, then adds 1. For 5: 4 becomes 7,
	 * giving 8. For 8: 7 stays 7, giving 8, so exact powers are kept. 0 gives 0. Inputs above 2^30
	 * overflow to Integer.MIN_VALUE.
	 */
	public static int nextPowerOf2(int n)
	{
		n -= 1;
		n |= n >>> 16;
		n |= n >>> 8;
		n |= n >>> 4;
		n |= n >>> 2;
		n |= n >>> 1;
		return n + 1;
	}
	
	public static float distance(float x, float y, float sx, float sy)
	{
		float dx = x - sx;
		float dy = y - sy;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * The max test comes first, so with min greater than max an x above max returns max.
	 */
	public static int clamp(int x, int min, int max)
	{
		if (x > max) return max;
		if (x < min) return min;
		
		return x;
	}

	/**
	 * Turns the Surface rotation constant into degrees; an unmatched value yields 0.
	 */
	public static int GetDisplayRotation(Activity activity)
	{
		int actRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (actRotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		return degrees;
	}

	/**
	 * Computes the preview rotation from the sensor angle and the display rotation, querying
	 * Camera.getCameraInfo on each call. The front camera's result is negated because its preview
	 * is mirrored. Example: a front sensor at 270 with the display at 90 gives (270+90)%360 = 0,
	 * then (360-0)%360 = 0. A back sensor at 90 with the display at 0 gives 90.
	 */
	public static int GetDisplayOrientation(int degrees, int cameraId)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;  // compensate the mirror
		}
		else // back-facing
		{
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	public static int GetDeviceOrientation(int cameraId)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		
		return info.orientation;
	}
	
	/**
	 * Snaps a raw orientation to 0, 90, 180 or 270 with hysteresis, changing only when the reading
	 * is at least 50 degrees from the previous value or when there is none (-1). Example: history
	 * 90 and reading 130 are 40 apart, so 90 is kept. A reading of 140 gives (185/90)*90 = 180.
	 * History 0 and reading 350 are only 10 apart around the circle, so 0 stays.
	 */
	public static int RoundOrientation(int orientation, int orientationHistory)
	{
		boolean changeOrientation = false;
		if (orientationHistory == -1)
		{
			changeOrientation = true;
		}
		else
		{
			int dist = Math.abs(orientation - orientationHistory);
			dist = Math.min(dist, 360 - dist);
			changeOrientation = (dist >= 50);
		}
		
		if (changeOrientation)
		{
			// Adding 45 before the integer division rounds to the nearest quarter, and % 360 folds
			// 360 back to 0: 315 becomes 360 and then 0.
			return ((orientation + 45) / 90 * 90) % 360;
		}
		return orientationHistory;
	}
	
	/**
	 * Picks the size with the height closest to targetHeight among sizes whose ratio is within
	 * 0.001 of targetRatio; on a tie the earlier size wins. Exact 4:3 sizes are also accepted when
	 * targetRatio is within 0.03 of 4:3. For a target of 1.30 the gap is 0.033, so they are not.
	 * If no size matches the ratio, the search repeats over every size, ignoring ratio. A null or
	 * empty list returns null.
	 */
	public static Camera.Size GetOptimalPreviewSize(int targetHeight, List<Camera.Size> sizes, double targetRatio)
	{
		if (sizes == null) return null;
		
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		
		for (Camera.Size size : sizes)
		{
			double ratio = (double) size.width / size.height;

			if (Math.abs(ratio - targetRatio) > 0.001)
			{
				if ((ratio == 4.0 / 3.0) && (Math.abs((4.0 / 3.0) - targetRatio) < 0.03))
					CameraLog.i(TAG, "optimalSize is not continue");
				else
				{
					CameraLog.d(TAG, "optimalSize is continue");
					continue;
				}
			}
			
			if (Math.abs(size.height - targetHeight) < minDiff)
			{
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		
		if (optimalSize == null)
		{
			CameraLog.w(TAG, "No preview size match the aspect ratio");
			minDiff = Double.MAX_VALUE;
			
			for (Camera.Size size : sizes)
			{
				if (Math.abs(size.height - targetHeight) < minDiff)
				{
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		
		if(optimalSize != null)
		{
  			CameraLog.w(TAG, "optimalSize.width = " + optimalSize.width + " optimalSize.height = " + optimalSize.height);
 		}

		return optimalSize;
	}

	/**
	 * Preview selection tied to a picture size: the target ratio comes from targetSize and the
	 * target height is the shorter display side. Sizes are filtered by ratio as in the other
	 * overload, by the size limits below and by the picture bounds under low magnification. Only
	 * heights up to the target height compete, and the closest height wins. Example: a 1080x1920
	 * display and a 4000x3000 picture with both flags false gives 1440x1080 with a height
	 * difference of 0.
	 */
	public static Camera.Size GetOptimalPreviewSize(Activity currentActivity, List<Camera.Size> sizes, Camera.Size targetSize, boolean _IsLowMagnification, boolean _RunIplEffect)
	{
		if (sizes == null) return null;
		
		Camera.Size optimalSize = null;
		double targetRatio = (double)targetSize.width / targetSize.height;
		double minDiff = Double.MAX_VALUE;
		
		Point p = new Point();
		Display display = currentActivity.getWindowManager().getDefaultDisplay();

			display.getSize(p);

		// Use the shorter display side as the target height
		int targetHeight = Math.min(p.x, p.y);
		// Falls back to the display height only when the shorter side is zero or negative.
		if ( targetHeight <= 0 )
			targetHeight = p.y;

		
		for ( Camera.Size size : sizes )
		{
			double ratio = (double) size.width / size.height;

			if ( Math.abs(ratio - targetRatio) > 0.001 )
			{
				if ( (ratio == 4.0 / 3.0) && (Math.abs((4.0 / 3.0) - targetRatio) < 0.03) )
					CameraLog.i(TAG, "optimalSize is not continue");
				else
				{
					CameraLog.d(TAG, "optimalSize is continue");
					continue;
				}
			}
			
			// && binds tighter than ||, so each line pairs one size test with its flags. When
			// either flag is set, the 960x720 clause alone drops every size of at least 960x720,
			// which includes all the larger listed sizes. The 1280x960 and 1280x720 clauses add
			// drops under low magnification only.
			if( (size.width > 1920 && size.height > 1080)	&& 				//preview restriction
				(_IsLowMagnification || _RunIplEffect) || 
				(size.width >= 960 && size.height >= 720) && 				//720p
				(_IsLowMagnification || _RunIplEffect) || 
				(size.width == 4096 && size.height == 2160)  	&& 			//UHD				 	
				(_IsLowMagnification || _RunIplEffect) || 
				(size.width == 3840 && size.height == 2160)  	&& 			//UHD				 	
				(_IsLowMagnification || _RunIplEffect) || 
				(size.width == 1920 && size.height == 1440) 	&& 			//PictureSize
				(_IsLowMagnification || _RunIplEffect) || 
				(size.width == 1920 && size.height == 1080)  	&& 	 		//PictureSize	
				(_IsLowMagnification || _RunIplEffect) || 
				(size.width == 1440 && size.height == 1080)  	&& 	 		//PictureSize	
				(_IsLowMagnification || _RunIplEffect) || 
				(size.width == 1280 && size.height == 960)  	&& 	  		//Live Effect
			 	(_IsLowMagnification)  || 
 				(size.width == 1280 && size.height == 720) 	&& 	 			//Live Effect
				(_IsLowMagnification) 	)									//Magnification
			{
				continue;
			}
			
			// Under low magnification, sizes larger than the picture are skipped; otherwise they
			// are only logged and stay candidates.
			if(size.width > targetSize.width || size.height > targetSize.height)
			{
				CameraLog.d(TAG, "[Util] preview size larger than picture size");
				if(_IsLowMagnification)
					continue;
			}
			
			if(size.height <= targetHeight)
			{
				if (Math.abs(size.height - targetHeight) < minDiff) 
				{
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		
		// If nothing passed the filters, the size whose width is closest to a nominal width wins,
		// with no ratio test. The nominal width is 640 by default, 800 for a 5:3 picture, 768 for
		// 16:9 and 352 for 11:9. These use exact double comparisons, so they only match when
		// width/height gives exactly that double, as 1280x768 does for 5:3.
		if (optimalSize == null)
		{
			CameraLog.w(TAG, "No preview size match the aspect ratio");
			double pictureRatio = (double)targetSize.width / targetSize.height;
			int iWidth 			= 640;
			minDiff 			= Double.MAX_VALUE;

			if(1.6666666666666667 == pictureRatio)
			{
				CameraLog.w(TAG, "No preview size match the aspect ratio 1");
				iWidth = 800;
			}
			else if(1.7777777777777777 == pictureRatio)
			{
				iWidth = 768;
			}
			else if(1.2222222222222223 == pictureRatio)
			{
				iWidth = 352;
			}

			for (Camera.Size size : sizes)
			{
				if (Math.abs(size.width - iWidth) < minDiff) 
				{
					optimalSize = size;
					minDiff = Math.abs(size.width - iWidth);
				}
			}
		}
		
		if(optimalSize != null)
		{
  			CameraLog.w(TAG, "[Util] optimalSize.width = " + optimalSize.width + " optimalSize.height = " + optimalSize.height);
 		}

		return optimalSize;
	}

	/**
	 * Reads the facing extra: 1 maps to the holder's front camera id and 0 to its back camera id.
	 * Any other value, or a holder id of -1, returns -1.
	 */
	public static int GetCameraFacingIntentExtras(Activity currentActivity)
	{
		int cameraId  = -1;
	    int intentCameraId = currentActivity.getIntent().getIntExtra("android.intent.extras.CAMERA_FACING", -1);
	    
	    if (_IsFrontCameraIntent(intentCameraId))
	    {
	        int frontCameraId = CameraHolder.instance().getFrontCameraId();
	        if(frontCameraId != -1) cameraId = frontCameraId;
		}
	    else if (_IsBackCameraIntent(intentCameraId))
	    {
	        int backCameraId = CameraHolder.instance().getBackCameraId();
	        if(backCameraId != -1) cameraId = backCameraId;
		}

		return cameraId;
	}

	/**
	 * Returns -1 when the quality extra is absent; otherwise the extra's int value, where the 0
	 * default applies only if the stored value is not an int.
	 */
	public static int GetVideoQualityIntentExtras(Activity currentActivity)
	{
		int extraVideoQuality = -1;
		if(currentActivity.getIntent().hasExtra(MediaStore.EXTRA_VIDEO_QUALITY))
			extraVideoQuality = currentActivity.getIntent().getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		return extraVideoQuality;
	}

	private static boolean _IsFrontCameraIntent(int intentCameraId)
	{
		return intentCameraId == 1;
	}
	
	private static boolean _IsBackCameraIntent(int intentCameraId)
	{
		return intentCameraId == 0;
	}
	
	/**
	 * Tests readability by opening a read-only descriptor and closing it at once. Returns false
	 * for a null uri, a null descriptor or an IOException, which includes FileNotFoundException.
	 * Other runtime exceptions from the resolver propagate.
	 */
	public static boolean IsUriValid(Uri uri, ContentResolver resolver)
	{
        boolean result = false;
        
        if (uri != null)
        {
            try
            {
                ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
                if (pfd == null) CameraLog.e(TAG, "Fail to open URI. URI=" + uri);
                else
                {
                    pfd.close();
                    result = true;
                }
            }
            catch (IOException ex)
            {
            }
        }
        
        return result;
	}
	
	/**
	 * Rounds each edge independently with Math.round, which rounds halves toward positive
	 * infinity: 1.5 becomes 2 and -1.5 becomes -1.
	 */
	public static void RectFToRect(RectF rectF, Rect rect)
	{
		rect.left = Math.round(rectF.left);
		rect.top = Math.round(rectF.top);
		rect.right = Math.round(rectF.right);
		rect.bottom = Math.round(rectF.bottom);
	}

	/**
	 * Builds the matrix from the camera area coordinates (-1000..1000 on both axes) to view
	 * pixels, applying mirror, rotation, scale and translation in that order. Example: a 1000x2000
	 * view with no mirror and 0 rotation maps (1000, 1000) to (500, 1000) after the scale, then
	 * (1000, 2000) after the translation, the bottom-right corner.
	 */
	public static void PrepareMatrix(Matrix matrix, boolean mirror, int displayOrientation, int viewWidth, int viewHeight)
	{
		matrix.setScale(mirror ? -1 : 1, 1);
		matrix.postRotate(displayOrientation);
		matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
		matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
	}

	/**
	 * Besides sending the broadcast, marks that a picture has been taken, which getHasCaptured
	 * reports.
	 */
	public static void BroadcastNewPicture(Context context, Uri uri)
	{
		context.sendBroadcast(new Intent(Camera.ACTION_NEW_PICTURE, uri));
		setHasCaptured(true);
	}

	/**
	 * Computes the JPEG rotation from the sensor angle and the device orientation; an unknown
	 * orientation gives 0. The sign is reversed for the front camera. Example: back sensor at 90
	 * with the device at 270 gives (90+270)%360 = 0; front sensor at 270 with the device at 90
	 * gives 180. cameraId indexes the holder's CameraInfo array.
	 */
	public static int SetRotationParameter(Camera.Parameters parameters, int cameraId, int orientation)
	{
        int rotation = 0;
        
		if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN)
		{
            Camera.CameraInfo info = CameraHolder.instance().getCameraInfo()[cameraId];
			
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				rotation = (info.orientation - orientation + 360) % 360;
			}
			else
			{
				rotation = (info.orientation + orientation) % 360;
			}
		}
        
		parameters.setRotation(rotation);
       	return rotation;
	}

	/**
	 * Always clears the old GPS fields and stamps the current time in seconds, even when loc is
	 * null. A fix of exactly 0,0 for both latitude and longitude is treated as no position. With a
	 * position, it sets latitude, longitude, the upper-cased provider name and altitude (0 when
	 * missing), and replaces the timestamp with the fix time when that is non-zero.
	 */
	public static void SetGpsParameters(Camera.Parameters parameters, Location loc)
	{
		parameters.removeGpsData();
		parameters.setGpsTimestamp(System.currentTimeMillis() / 1000);
		if (loc != null)
		{
			double lat = loc.getLatitude();
			double lon = loc.getLongitude();
			boolean hasLatLon = (lat != 0.0d) || (lon != 0.0d);

			if (hasLatLon)
			{
				CameraLog.d(TAG, "Set gps location");
				parameters.setGpsLatitude(lat);
				parameters.setGpsLongitude(lon);
				parameters.setGpsProcessingMethod(loc.getProvider().toUpperCase());
				if (loc.hasAltitude())
				{
					parameters.setGpsAltitude(loc.getAltitude());
				}
                else
				{
					// No altitude information available, so a zero altitude is set.
					parameters.setGpsAltitude(0);
				}

				if (loc.getTime() != 0)
				{
					// Location.getTime() is UTC in milliseconds.
					// gps-timestamp is UTC in seconds.
					long utcTimeSeconds = loc.getTime() / 1000;
					parameters.setGpsTimestamp(utcTimeSeconds);
				}
			}
		}
	}

	public static void EnterLightsOutMode(Window window)
	{
		// The field is assigned rather than OR-ed, so any other visibility flags already in the
		// params are replaced.
		WindowManager.LayoutParams params = window.getAttributes();
		params.systemUiVisibility = 1;
		window.setAttributes(params);
	}

	/**
	 * Only in automatic brightness mode does the window get a fixed override of 0.7 on the 0..1
	 * scale; a missing setting counts as manual and leaves the window untouched.
	 */
	public static void InitializeScreenBrightness(Window win, ContentResolver resolver)
	{
        if (Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
        {
        	WindowManager.LayoutParams winParams = win.getAttributes();
        	winParams.screenBrightness = 0.7f;
        	win.setAttributes(winParams);
        }
	}

	/**
	 * Recycles the source unless it is returned, so the caller must use only the returned bitmap.
	 */
	private static Bitmap _ResizeBitmap(Bitmap bmp, int width, int height)
	{
		// createScaledBitmap can return the same instance when the size already matches, which is
		// why the source is recycled only when a new bitmap came back.
		Bitmap returnbmp = Bitmap.createScaledBitmap(bmp, width, height, true);
		if (returnbmp != bmp)
			bmp.recycle();

		return returnbmp;
	}

	/**
	 * Reads the bounds first and returns null when they are unreadable. It then decodes at full
	 * resolution with no sampling in RGB_565, rotates or mirrors the result, and scales it to
	 * exactly w by h without keeping the aspect ratio. Running out of memory is logged, and the
	 * result is whatever was assigned before the failure.
	 */
	public static Bitmap MakeBitmap(String path, int w, int h, int degrees, boolean isMirrorEffect)
	{
		Bitmap bitmap = null;
		
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
		
			options.inJustDecodeBounds = true;	
			BitmapFactory.decodeFile(path, options);
			if (options.mCancel || options.outWidth == -1 || options.outHeight == -1)
			{
				return null;
			}
		
			options.inJustDecodeBounds = false;
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFile(path, options);

			bitmap = _RotateAndMirror(bitmap, degrees, isMirrorEffect);
			bitmap = _ResizeBitmap(bitmap, w, h);
		}
		catch (OutOfMemoryError ex)
		{
			CameraLog.e(TAG, "Got oom exception ", ex);
		}

		return bitmap;
	}

	public static long CurrentTimeMillis()
	{
        return System.currentTimeMillis();
	}

    /**
     * Logs the runtime's max, free and total heap in kilobytes between two marker lines tagged
     * with str.
     */
    public static void GetMemInfo(String str)
	{
		CameraLog.d(TAG, str + "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		CameraLog.v("memory~~~~ max",   "max~"  + Runtime.getRuntime().maxMemory() / 1024 + "kb");
		CameraLog.v("memory~~~~ free",  "free~" + Runtime.getRuntime().freeMemory() / 1024 + "kb");
		CameraLog.v("memory~~~~ total", "total~" + Runtime.getRuntime().totalMemory() / 1024 + "kb");
		CameraLog.d(TAG, str + "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
	}
    
    public static void SetFatalPopupState(boolean state)
    {
        bPopupState = state;
    }
    
    public static boolean GetFatalPopupState()
    {
        return bPopupState;
    }


	/**
	 * Playback starts from here, not from the caller: each completed load immediately plays the
	 * loaded sample.
	 */
	private static SoundPool.OnLoadCompleteListener mOnLoadCompleteListener = new SoundPool.OnLoadCompleteListener()
	{
		@Override
		public void onLoadComplete (SoundPool soundPool, int sampleId, int status)
		{
			CameraLog.d(TAG, "soundPool onLoadComplete");

			_SoundPoolPlay();
		}
	};

	/**
	 * A change of loop mode releases the pool first, because the stream type is fixed when the
	 * pool is built. Each call loads the resource again and records its id, and the load-complete
	 * listener then plays it. Each pool is built for one stream at a time.
	 */
	private static void _SoundPoolLoad(Activity activity, int resource, boolean roop)
	{
		if (mSoundPool != null && bRoop != roop)
		{
			SoundPoolRelease();
		}

		bRoop = roop;
		
		if (mSoundPool == null)
		{
			CameraLog.d(TAG, "sound pool load : new soundPool");
			
			if(bRoop)
			{
				// stream type 7: system enforced
				mSoundPool = new SoundPool(1, 7, 0);
				mSoundPool.setOnLoadCompleteListener(mOnLoadCompleteListener);
			}
			else
			{
				// stream type 1: system
				mSoundPool = new SoundPool(1, 1, 0);
				mSoundPool.setOnLoadCompleteListener(mOnLoadCompleteListener);
			}
		}

		CameraLog.d(TAG, "sound pool load");
		soundID = mSoundPool.load(activity, resource, 1);
	}

	/**
	 * Looping sounds play at full volume with loop -1, meaning repeat until stopped, and keep
	 * their stream id for later stop or loop changes. One-shot sounds play at the 0.4 volume, and
	 * their stream id is not kept.
	 */
	private static void _SoundPoolPlay()
	{
		CameraLog.d(TAG, "Sound Pool Play");
		if (mSoundPool != null)
		{
			if(bRoop)
			{
				streamID = mSoundPool.play(soundID, 1, 1, 1, -1, 1.0f);
			}
			else
			{
				mSoundPool.play(soundID, AUTO_FOCUS_SOUND_VOLUME, AUTO_FOCUS_SOUND_VOLUME, 1, 0, 1.0f);
			}
		}
	}

	/**
	 * Detaches the listener before releasing, so a load finishing afterwards cannot trigger
	 * playback on a released pool.
	 */
	public static void SoundPoolRelease()
	{
		if (mSoundPool != null)
		{
			CameraLog.d(TAG, "SoundPoolRelease()");
			mSoundPool.setOnLoadCompleteListener( null );
			mSoundPool.release();
			mSoundPool = null;
		}
	}

	/**
	 * Goes through the one-shot path; playback begins when the load completes.
	 */
	public static void SoundPlay(Activity activity, int resource, MediaPlayer.OnCompletionListener completionListener)
	{
		_SoundPoolLoad(activity, resource, false);
	}

	public static void SoundRoopPlay(Activity activity, int resource, boolean roop)
	{
		_SoundPoolLoad(activity, resource, roop);
	}

	/**
	 * Stops the looping stream and releases the pool; the next play builds a new pool.
	 */
	public static void SoundStop()
	{
		if (mSoundPool != null)
		{
			mSoundPool.pause(streamID);
			mSoundPool.stop(streamID);
			mSoundPool.release();
			mSoundPool = null;
		}
	}

	/**
	 * Setting the loop count to 0 lets the current pass finish and then stop, while the pool stays
	 * alive.
	 */
	public static void SoundautoPause()
	{
		if (mSoundPool != null)
		{
			mSoundPool.setLoop(streamID, 0);
		}
	}

	/**
	 * Registering a null receiver for the sticky battery intent returns its last broadcast without
	 * subscribing. The result is the raw EXTRA_LEVEL, not scaled to a percentage, or -1 when
	 * absent.
	 */
	public static int GetBatteryLevel(Context context)
	{
		Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	}
	
	/**
	 * Picks the widest size within 0.001 of targetRatio, keeping the earlier one on equal widths.
	 * With no ratio match it picks the widest size overall. A null or empty list returns null.
	 */
	public static Camera.Size GetOptimalVideoSnapshotPictureSize(List<Camera.Size> sizes, double targetRatio)
	{
		if (sizes == null) return null;
		
		Camera.Size optimalSize = null;
		
		for (Camera.Size size : sizes)
		{
			double ratio = (double) size.width / size.height;

			if (Math.abs(ratio - targetRatio) > 0.001)
			{
				continue;
			}
			
			if (optimalSize == null || size.width > optimalSize.width)
			{
				optimalSize = size;
			}
		}
		
		if (optimalSize == null)
		{
			CameraLog.w(TAG, "No picture size match the aspect ratio");
			
			for (Camera.Size size : sizes)
			{
				if (optimalSize == null || size.width > optimalSize.width)
				{
					optimalSize = size;
				}
			}
		}

		return optimalSize;
	}

	public static int GetOrientation()
	{
		return toastDegree;
	}

	public static void SetToastDegree(int degree)
	{
		toastDegree = degree;
	}
	
	/**
	 * Cancels any toast on screen and records the new angle; the next custom toast is rebuilt with
	 * it.
	 */
	public static void SetOrientation(Activity activity, int degree)
	{
		if (toast != null)
		{
			toast.cancel();
		}
		
		toast = null;
		toastDegree = degree;
	}

	/**
	 * True only on builds whose Build.TYPE is "eng".
	 */
	public static boolean IsEngMode()
	{
		return "eng".equals(Build.TYPE);
	}

	/**
	 * Returns the default display width from getSize on SDK levels above 12 and 0 on older levels.
	 */
	public static int GetDeviceWidth(Context context)
	{
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		int mData = 0;

		Point p = new Point();

		if( Build.VERSION.SDK_INT > 12 )
		{
			display.getSize(p);

			mData = p.x;

			CameraLog.i(TAG, "After SDK_13 getWindowManager returns default display width is " + mData);
		}
		else
		{
			CameraLog.i(TAG, "Before SDK_12 getWindowManager returns default display width");
		}

		return mData;
	}

	/**
	 * Same as GetDeviceWidth but for the height, again 0 on SDK 12 and below.
	 */
	public static int GetDeviceHeight(Context context)
	{
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		int mData = 0;

		Point p = new Point();

		if( Build.VERSION.SDK_INT > 12 )
		{

			display.getSize(p);

			mData = p.y;

			CameraLog.i(TAG, "After SDK_13 getWindowManager returns default display height is " + mData);
		}
		else
		{
			CameraLog.i(TAG, "Before SDK_12 getWindowManager returns default display height");
		}

		return mData;
	}

	/**
	 * Exact element match in a list; a null list counts as unsupported.
	 */
	public static boolean IsSupported(String value, List<String> supported)
	{
		return supported != null && supported.indexOf(value) >= 0;
	}

	/**
	 * Substring match on a flat string, so a value found inside a longer entry also counts: "on"
	 * matches "none".
	 */
	public static boolean IsSupported(String value, String supported)
	{
		return supported != null && supported.indexOf(value) >= 0;
	}
	 
	/**
	 * Comparing from the literal side means a missing key, for which get returns null, gives false
	 * instead of throwing.
	 */
	public static boolean IsAELockSupported(Camera.Parameters params)
	{
		return "true".equals(params.get("auto-exposure-lock-supported"));
	}

	public static boolean IsAWBLockSupported(Camera.Parameters params)
	{
		return "true".equals(params.get("auto-whitebalance-lock-supported"));
	}

	public static boolean IsOJTSupported(Camera.Parameters params)
	{
		return "true".equals(params.get("almero-ojt-values"));
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static boolean IsMeteringAreaSupported(Camera.Parameters params)
	{
		return ApiHelper.HAS_CAMERA_METERING_AREA && params.getMaxNumMeteringAreas() > 0;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static boolean IsFocusAreaSupported(Camera.Parameters params)
	{
		// Focus areas count as supported only when the API level allows them, the driver accepts
		// at least one area and auto focus mode is available.
		return  (ApiHelper.HAS_CAMERA_FOCUS_AREA &&
				params.getMaxNumFocusAreas() > 0 &&
				IsSupported(Camera.Parameters.FOCUS_MODE_AUTO, params.getSupportedFocusModes()));
	}
	
	public static boolean IsLedAssistedAfSupported(Camera.Parameters params)
	{
		return "enable".equals(params.get("almero-led-assisted-af"));
	}

	public static void SetImageFlileNamer(Context context)
	{
		// A new namer resets the same-second counter, so names repeat their suffix sequence after
		// this is called.
		sImageFileNamer = new ImageFileNamer(context.getString(R.string.image_file_name_format));
	}

	public static String CreateJpegName(long dateTaken)
	{
		// Holding the namer's lock makes the counter update and the name atomic for concurrent
		// callers.
		synchronized(sImageFileNamer)
		{
			return sImageFileNamer.GenerateName(dateTaken);
		}
	}

	private static class ImageFileNamer
	{
		private SimpleDateFormat mFormat;

		// The date (in milliseconds) used to generate the last name.
		private long mLastDate;

		// Number of names generated for the same second.
		private int mSameSecondCount;
		
		public ImageFileNamer(String format)
		{
			mFormat = new SimpleDateFormat(format);
		}

		/**
		 * Formats the time and adds a suffix when it falls in the same whole second as the last
		 * unsuffixed name. Example: 12:00:00.100 gives the plain name, 12:00:00.900 adds "_1", a
		 * third call in that second adds "_2", and 12:00:01.000 gives the plain name again and
		 * resets the counter. mLastDate is updated only on the plain-name path.
		 */
		public String GenerateName(long dateTaken)
		{
			// java.sql.Date extends java.util.Date, so SimpleDateFormat formats it like any other
			// date, including the time of day.
			java.sql.Date date = new java.sql.Date(dateTaken);

			String result = mFormat.format(date);

			// If the last name was generated for the same second, add the counter
			// to the name. This is to avoid conflicts.
			if (dateTaken / 1000 == mLastDate / 1000)
			{
				mSameSecondCount++;
				result += "_" + mSameSecondCount;
			}
			else
			{
				mLastDate = dateTaken;
				mSameSecondCount = 0;
			}
			
			return result;
		}
	}

	public static int GetCaptureIntent(Activity activity)
	{	
		int ret = 0;
		
		String action = activity.getIntent().getAction();
	 	
		if(action != null )
		{
			if(action.equals("android.media.action.IMAGE_CAPTURE") )
			{
				CameraLog.i(TAG, "GetCaptureIntent activity:" + activity + " , intent:INTENT_IMAGE_CAPTURE" );
				ret =  1;
			}
			else if(action.equals("almero.vegacamera.action.CAMERA_SECURE" ) )
			{
				CameraLog.i(TAG, "GetCaptureIntent activity:" + activity + " , INTENT_CAMERA_SECURE");
				ret = 10;
			}
			else if(action.equals("android.media.action.STILL_IMAGE_CAMERA"))
			{
				CameraLog.i(TAG, "GetCaptureIntent activity:" + activity + " , intent:INTENT_STILL_IMAGE_CAMERA");
				ret = 2;
			}
			else if(action.equals("almero.SKYCamera.action.ATTACH_CONTENTS_CAMERA"))
			{
				CameraLog.i(TAG, "GetCaptureIntent activity:" + activity + " , ATTACH_CONTENTS_CAMERA");
				ret = 3;
			}
			else if(action.equals("android.media.action.VIDEO_CAPTURE"))
			{
				CameraLog.i(TAG, "GetCaptureIntent activity:" + activity + " , intent:INTENT_VIDEO_CAPTURE");
				ret = 4;
			}
			else if(action.equals("android.media.action.VIDEO_CAMERA"))
			{
				CameraLog.i(TAG, "GetCaptureIntent activity:" + activity + " , intent:INTENT_VIDEO_CAMERA");
				ret = 5;
			}
			else if(action.equals("almero.SKYCamera.action.ATTACH_CONTENTS_CAMCORDER"))
			{
				CameraLog.i(TAG, "GetCaptureIntent activity:" + activity + " , intent:INTENT_ATTACH_CONTENTS_CAMCORDER");
				ret = 6;
			}
			else if(action.equals("android.intent.action.GET_CONTENT"))
			{			
				CameraLog.i(TAG, "GetCaptureIntent activity:" + activity + " , intent:INTENT_GET_CONTENT" );
			
				String type = activity.getIntent().getType();
				CameraLog.e("TTT", "getType = " + type);

				if("image/*".equals(type))
				{
					ret = 7;
				}
				else if("video/*".equals(type))
				{
					ret = 8;
				}
				else if("*/*".equals(type))
				{
					ret = 9;
				}
			}
			else
			{
				CameraLog.i(TAG, "GetCaptureIntent activity:" + activity + " , intent:INTENT_NONE" );
				ret = 0;
			}
		}
		
		return ret;
	}

	/**
	 * True when any one of the four test extras is set to true.
	 */
	public static boolean GetPerformTestIntent(Activity activity)
	{	
		Intent i = activity.getIntent();
		return i.getBooleanExtra("perform-test", false) 
			|| i.getBooleanExtra("open-test", false)
			|| i.getBooleanExtra("picture-test", false)
			|| i.getBooleanExtra("af-test", false);
	}
	
	public static boolean GetSharpnessTestIntent(Activity activity)
	{
		return activity.getIntent().getBooleanExtra("sharpness-test", false);
	}

	public static boolean GetTunningTestIntent(Activity activity)
	{
		return activity.getIntent().getBooleanExtra("tuning_mode", false);
	}

	public static boolean GetSecretBoxIntent(Activity activity)
	{
		return activity.getIntent().getBooleanExtra("secret-box", false);
	}

	/**
	 * Returns the telephony call state, with any value outside the three known states reported as
	 * idle.
	 */
	public static int CheckTelephonyState(Activity activity)
	{
		TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);

		int callState = TelephonyManager.CALL_STATE_IDLE;
		
		switch(telephonyManager.getCallState())
		{
			case TelephonyManager.CALL_STATE_IDLE :
				callState = TelephonyManager.CALL_STATE_IDLE;
				break;
			case TelephonyManager.CALL_STATE_RINGING :
				callState = TelephonyManager.CALL_STATE_RINGING;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK :
				callState = TelephonyManager.CALL_STATE_OFFHOOK;
				break;
		}

		CameraLog.i(TAG, "CheckTelephonyState callState:" + callState);
		
		return callState;
	}
	/**
	 * Any stored value other than "0" counts as on; a missing value or a failed lookup counts as
	 * off.
	 */
	public static boolean GetLocalVoice(Context context)
	{
		String value = _GetValue(context , sLVOnOff);
		boolean fOnoffState = false;
    
		if (value != null)
		{
		  try
		  {
		    fOnoffState = (value.equals("0")) ? false : true;
		  }
		  catch (Exception e)
		  {
		    fOnoffState = false;
		  }
		}
    
    CameraLog.e(TAG, "GetLocalVoice : " + fOnoffState + " ( " + sLVOnOff + " : " + value + ")");
    return fOnoffState;
  }
  
  /**
   * Paused only when the trigger value is exactly "2".
   */
  static boolean GetLocalVoicePaused(Context context)
  {
    String value = _GetValue(context , sLVTriggerOnOff);
    boolean fPaused = false;
    
    if (value != null)
    {
      try
      {
        fPaused = (value.equals("2")) ? true : false;
      }
      catch (Exception e)
      {
        fPaused = false;
      }
    }
    
    CameraLog.e(TAG, "GetLocalVoicePaused : " + fPaused + " ( " + sLVTriggerOnOff + " : " + value + ")");
    return fPaused;
  }
  
  /**
   * Builds the selection by string concatenation with the key in single quotes, then reads _value
   * from the first row. With no rows, moveToFirst fails and getString throws. That exception, like
   * any other, is caught and leaves value null, so callers get null for every failure.
   */
  private static String _GetValue(Context context, String keyName)
  {
    String value = null;
    String where = MakeStringBuilder(KEY_NAME, "= '", keyName, "'");
    ContentResolver cr = context.getContentResolver();
    Cursor c = null;

		try
		{
			c = cr.query(Uri.parse(MakeStringBuilder("content://", AUTHORITY)), proj, where, null, null);
			c.moveToFirst();

			value = c.getString(c.getColumnIndexOrThrow(KEY_VALUE));
			
		}
		catch(Exception e)
		{
			CameraLog.e(TAG, "GetLocalVoice Exception:" + e);
			if(c != null)
			{
				 c.close();
			}
		}
		
		if (c != null)
        c.close();
      
      CameraLog.e(TAG, "GetValue : " + keyName + " = " + value);
	      return value;
	}

	/**
	 * True when the provider returns at least one row for the given package name; a null cursor,
	 * no rows or any exception gives false.
	 */
	public static boolean _GetValueSecretAppState( ContentResolver resolver ) 
	{
		Uri APPS_URI = Uri.parse("content://com.almero.app.secret.settings/table_secret_apps_settings");
		Cursor c = null;
		boolean fSecretGallery = false;

		try
		{
			c = resolver.query(APPS_URI, null, "package_name=?", new String[] { "com.android.gallery3d"},null, null);
		
			if( c != null && c.getCount() > 0 )
			{
				fSecretGallery = true;
			}
		}
		catch( Exception e )
		{
			CameraLog.e( TAG, "_GetValueSecretAppState Exception:" + e);
			if( c != null ) c.close();
		}

		if( c != null ) 
			c.close();

		CameraLog.e(TAG, "_GetValueSecretAppState :" + fSecretGallery);
		
		return fSecretGallery;
	}

	public static boolean getSecureCamera()
	{
	  CameraLog.e(TAG, "getSecureCamera : " + bSecureCamera);
	  return bSecureCamera;
	}
  
	public static void setSecureCamera(boolean value)
	{
	   CameraLog.e(TAG, "setSecureCamera : " + value);
	   bSecureCamera = value;
	}
	
	public static boolean getHasCaptured()
	{
		return bFirstCaptured;
	}
	
	/**
	 * Logs and writes only when the value changes, so repeated calls with the same value stay
	 * silent.
	 */
	public static void setHasCaptured(boolean value)
	{
		if (value != bFirstCaptured)
		{
			CameraLog.e(TAG, "setHasCaptured : " + value);
			bFirstCaptured = value;
		}
	}

    // SmartCover 
    public static boolean GetSmartCoverUseValue(Context context)
    {
		// Reads the cover setting through _GetValue; only the value "1" means enabled.
		String key = "SMC_Use";
		String value = _GetValue(context , key);
		boolean fSMC_Use = false;

		if (value != null)
		{
		try
		{
			fSMC_Use = (value.equals("1")) ? true : false;
		}
		catch (Exception e)
		{
			fSMC_Use = false;
		}
		}

		CameraLog.e(TAG, "GetSmartCoverUseValue : " + fSMC_Use + " ( " + key + " : " + value + ")");
		return fSMC_Use;
	}

    /**
     * Returns -1 when the vendor class or method is absent at runtime or the call throws;
     * otherwise returns the vendor call's value unchanged.
     */
    public static int GetSmartCoverState()
    {
        int state = -1;
        try
        {
            state = VendorWindowManager.getHallICState(WindowManagerGlobal.getWindowManagerService());
        }
        catch (NoClassDefFoundError e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodError e)
        {
            CameraLog.d(TAG, "NoSuchMethodError " + e);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return state;
	}

    /**
     * Copies the bitmap into a new ARGB_8888 bitmap, then draws today's date as "yyyy MM dd" with
     * the canvas rotated 80 degrees about the centre. The text sits at a fixed offset from centre
     * and a fixed y of 1430. The input is recycled, so only the returned bitmap may be used.
     */
    public static Bitmap WriteOnBitmap(Bitmap bitmap) 
    {
        Date today = new Date();
        SimpleDateFormat sdfDestination = new SimpleDateFormat("yyyy MM dd");
        
        String strDate = sdfDestination.format(today);
        
        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.rgb(107, 107, 107));
        paint.setTextSize(150);
        paint.setAntiAlias(true);
        String path = "/system/fonts/Sandol_Bbori.ttf";
        paint.setTypeface(Typeface.createFromFile(path));
        
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        
        canvas.rotate(80, bitmap.getWidth()/2 , bitmap.getHeight()/2);
        canvas.drawText(strDate, bitmap.getWidth()/2 - 130, 1430, paint );
        
        bitmap.recycle();
        
        return mutableBitmap;
    }

    /**
     * Reads the existing EXIF block from the JPEG bytes, fills it from the parameters, size, time,
     * location and thumbnail, and writes the combined file to filepath; I/O errors propagate to
     * the caller.
     */
    public static void CreateExif( byte[] jpegData, String filepath, Camera.Parameters param, int width, int height, long dateTaken, Location loc, Bitmap thumb ) throws FileNotFoundException, IOException
    {
        ExifInterface exif = new ExifInterface();
        exif.readExif(jpegData);
        exif.WriteExifAll(param, width, height, dateTaken, loc, thumb);
        exif.writeExif(jpegData, filepath);
    }

    /**
     * Walks the view tree depth-first, clearing click listeners, background callbacks and
     * ImageView bitmaps. Children are processed before their parent's removeAllViews, so every
     * descendant is visited before it is detached. AdapterView is skipped because it throws
     * UnsupportedOperationException for that call, and the catch covers any other group that does
     * the same.
     */
    public static void UnBindDrawables(View view) 
    {       
        CameraLog.w(TAG, "[UnBindDrawables] view.hasOnClickListeners() = " + view.hasOnClickListeners() );
        
        if (view.hasOnClickListeners())
        	view.setOnClickListener(null);
        
        CameraLog.i(TAG, "[UnBindDrawables] view.hasOnClickListeners() = " + view.hasOnClickListeners() );
        
        CameraLog.w(TAG, "[UnBindDrawables] view.getBackground() = " + view.getBackground() );
        
 		if (view.getBackground() != null)
        {  
			view.getBackground().setCallback(null);
            view.setBackground(null);
        }  
          
        if (view instanceof ImageView)
		{
        	CameraLog.i(TAG, "[UnBindDrawables] view is ImageView");
            ImageView _IV = (ImageView) view;  
            _IV.setImageBitmap(null);
		}
        else if (view instanceof ViewGroup)
		{  
        	CameraLog.i(TAG, "[UnBindDrawables] child count = " + ((ViewGroup) view).getChildCount() );
                    
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
				UnBindDrawables(((ViewGroup) view).getChildAt(i));  
              
            try
            {           
				// not support this method for the Spinner & GridView
	            if( !(view instanceof AdapterView) )
					((ViewGroup) view).removeAllViews();
			}
            catch( UnsupportedOperationException e)
	    {
		CameraLog.e(TAG,"unbindDrawables UnsupportedOperationException... skip this operation if not supported");
	    }
		}  
	}  

	public static String MakeStringBuilder(String ... str)
	{
	    	String _Str = null;

	    	if(str == null)
			return _Str;
	   	else if (str.length == 1)
			return _Str = str[0];
		else
		{
			StringBuilder _StrBui = new StringBuilder();

			for(String s : str)
				_StrBui.append(s);

			_Str = _StrBui.toString();

			return _Str;
		}

	}
	
	/**
	 * Sets the 4K parameter on the device and logs and rethrows if setParameters fails; a null
	 * AppData or device does nothing.
	 */
	public static void Enable4kResolution(AppData mAppData) throws Exception
	{
		if (mAppData != null && mAppData.GetDevice() != null)
		{
			Camera.Parameters mInitialParams = mAppData.GetDevice().getParameters();

			try
			{
				mInitialParams.set("almero-4k-res", "enable");
				mAppData.GetDevice().setParameters(mInitialParams);

				CameraLog.i(TAG, "[Util] set almero-4k-res enable");
			} catch (Exception e) {
				CameraLog.e(TAG, "InitialParams is invalid.");
				throw e;
			}
		}
	}

	public static boolean getexpertMode()
	{
		return false;
	}


	/**
	 * Returns 0 when the thermal feature is off, the zone file is missing or reading fails.
	 * Otherwise it parses the first two characters of the file as an int: a file holding 45000
	 * yields 45. The whole file is read in one call sized by available(), and the stream is closed
	 * in finally.
	 */
	public static int getThermal() 
	{
		if(!CameraFeatures.IsSupportedCheckThermalSensor())
		{
			CameraLog.i(TAG, "getThermal() It doesn't use temperature restriction");
			return 0;
		}
		
		FileInputStream fis         = null;

        byte[] data                 = null;
        int tsensData 				= 0;
	
		// pcb thermal tsens_tz_sensor2 file sensor
		int idx = 2;
		String devtsens = "/sys/devices/virtual/thermal/thermal_zone";
		File file = new File(Util.MakeStringBuilder(devtsens, String.valueOf(idx), "/temp"));

		if(file.exists())
		{
			try
			{
				fis = new FileInputStream(file);
				data = new byte[fis.available()];
				fis.read(data);

				tsensData = Integer.parseInt(new String(data).substring(0,2));
				CameraLog.i(TAG, "[getThermal] tsensData:"+tsensData);
			}
			catch (FileNotFoundException e)
			{
			    e.printStackTrace();
			    CameraLog.i(TAG, "[getThermal] thermal_zone files are not exist");
	          	tsensData = 0;
			}
			catch (IOException e)
			{
			    e.printStackTrace();
			    CameraLog.i(TAG, "[getThermal] thermal_zone IO exception");
	          	tsensData = 0;
			}
			finally
			{
				 if(fis != null)
				 {
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				 }
			}
		}
		return tsensData;
	}

	/**
	 * Clears the latch when the reading is at or below 57, otherwise returns the last value set.
	 * Example: set at 63, a reading of 60 keeps it true and 57 clears it. Because an unsupported
	 * sensor reads 0, the flag is always cleared on such devices.
	 */
	public static boolean getThermalRecDisable()	
	{
		if(getThermal() <= Util.THERMAL_REC_ENABLE)
			bThermalRecDisabled = false;

		return bThermalRecDisabled;
	}

	public static void setThermalRecDisable(boolean disable)
	{
		bThermalRecDisabled = disable;
	}	   
}
