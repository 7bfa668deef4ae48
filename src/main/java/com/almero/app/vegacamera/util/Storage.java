/*
 * Decides where the camera saves photos and writes the image files and their MediaStore rows. The
 * current save directory is static state (Pref_Location), set through SetDirPath and read through
 * GetDirPath. Most checks compare it with the second external storage root to tell which of the
 * two volumes is "current" and which is "opposite". GetStorageStatusANDChLoc runs the storage
 * chain: it migrates legacy paths, then checks mount state, writability and free space through
 * HasStorage, checkFsWritable and StatFs. If the current volume is not OK and the other one is, it
 * switches to the other volume's default folder and notifies the listener. The write side builds
 * paths from getCameraImageBucketName, writes JPEG or raw bytes, and inserts or updates MediaStore
 * rows with title, dates, orientation, size, dimensions and location. Pref_Location starts null,
 * so SetDirPath should run before any method that reads GetDirPath.
 */
package com.almero.app.vegacamera.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.VendorEnvironment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.bridge.common.ApiHelper;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.preference.ComboPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * All state is static, so every instance shares the same listener, status and save directory; the
 * constructor does nothing.
 */
public class Storage {
	public Storage(){
		
	}
	private static final String TAG = "Storage";

	/**
	 * 30 MiB, that is 1024 * 1024 * 30 = 31,457,280 bytes; GetStorageStatus reports OK only when
	 * free space is at or above this.
	 */
	public static final long LOW_STORAGE_THRESHOLD = 1024L * 1024L * 30L;
	/**
	 * Negative sentinels returned by GetAvailableStorage; a real byte count is never negative, so
	 * they cannot collide with a size.
	 */
	private static final long NO_STORAGE_ERROR = -1L;
	private static final long CANNOT_STAT_ERROR = -2L;
	/**
	 * Mode flags for the status and space checks: true inspects the current save directory, false
	 * inspects the volume it is not on.
	 */
	public static final boolean CURRENT_SAVE_DIRECTORY = true;
	public static final boolean OPPOSITE_SAVE_DIRECTORY = false;

	public static final int INTERNAL_STORAGE = 0;
	public static final int EXTERNAL_STORAGE = 1;
	/**
	 * Result codes of GetStorageStatus; callers compare against these values, and stat holds one
	 * of them.
	 */
	public static final int STORAGE_STATUS_OK = 0;
	public static final int STORAGE_STATUS_LOW = 1;
	public static final int STORAGE_STATUS_NONE = 2;
	public static final int STORAGE_STATUS_FAIL = 3;
	public static final int STORAGE_STATUS_SHARED = 4; // to check SD card shared with PC

	/**
	 * One static listener for all instances, so the last SetListener call replaces any earlier
	 * one.
	 */
	static Listener mListener;
	/**
	 * Status of the save location as checked at the start of GetStorageStatusANDChLoc;
	 * ShowToastChangedStorageLocation reads it after a switch, where 1 is STORAGE_STATUS_LOW.
	 */
	private static int stat;

	public static final String LOCATION_INT = Util.MakeStringBuilder(Environment.getExternalStorageDirectory().toString(), "/DCIM");
	/**
	 * Computed once at class load and null when the vendor method is absent;
	 * Is2ndExternalSaveLocation checks for that null.
	 */
	public static final String LOCATION_EXT = Get2ndExternalStorageDirectory();
	public static final String DEFAULT_INTERNAL_DIR = Util.MakeStringBuilder(Environment.getExternalStorageDirectory().toString(), "/DCIM/Camera");
	public static final String DEFAULT_EXTERNAL_DIR = Util.MakeStringBuilder(Get2ndExternalStorageDirectory(), "/DCIM/Camera");

	private static final String INTERNAL_DIR = "/storage0"; // legacy internal storage prefix, mapped to the external storage directory

	/**
	 * Overwritten on every getCameraImageBucketName call, so it only ever holds the most recent
	 * result.
	 */
	private static String CAMERA_IMAGE_BUCKET_NAME = null;
	/**
	 * Current save directory, null until SetDirPath runs.
	 */
	private static String Pref_Location = null;

	private static final Uri STORAGE_URI = Images.Media.EXTERNAL_CONTENT_URI;

	public interface Listener {
		public void StorageChanged();
	}

	public void SetListener(Listener listener) {
		mListener = listener;
	}

	/**
	 * Rewrites a save path under a legacy mount point to the matching default, both in the
	 * preference and in memory; for example "/mnt/sdcard/DCIM/Camera" becomes
	 * DEFAULT_INTERNAL_DIR. Any other path is left as it is.
	 */
	private static void CheckOldLocationPref(ComboPreferences pref) {
		if (GetDirPath().startsWith("/mnt/sdcard/")) {
			CameraSettings.WritePreferredStorageLocation(pref, DEFAULT_INTERNAL_DIR);
			SetDirPath(DEFAULT_INTERNAL_DIR);
		} else if (GetDirPath().startsWith("/mnt/external_sd/")) {
			CameraSettings.WritePreferredStorageLocation(pref, DEFAULT_EXTERNAL_DIR);
			SetDirPath(DEFAULT_EXTERNAL_DIR);
		}
	}

	/**
	 * act true shows the app's custom toast by numeric id, and false shows a standard Toast. When
	 * reached from ChangeOtherLocation, the path has already switched, but stat still holds the
	 * old location's status, so LOW together with a second-external path means the other volume
	 * ran low.
	 */
	public static void ShowToastChangedStorageLocation(Context con, boolean act) {
		CameraLog.d(TAG, "ShowToastChangedStorageLocation");
		if (act == true) {

			// stat == 1 is STORAGE_STATUS_LOW; any other status falls through to the generic
			// "location changed" message.
			if ((stat == 1) && (Is2ndExternalSaveLocation(GetDirPath()) == true)) {
				Util.ShowDisableCustomToast((Activity) con, 147);
			} else if ((stat == 1) && (Is2ndExternalSaveLocation(GetDirPath()) == false)) {
				Util.ShowDisableCustomToast((Activity) con, 148);
			} else {
				Util.ShowDisableCustomToast((Activity) con, 142);
			}
		} else {
			ContextThemeWrapper pContext = new ContextThemeWrapper(con,
					16974596);
			if ((stat == 1) && (Is2ndExternalSaveLocation(GetDirPath()) == true)) {
				Toast.makeText(pContext,
					R.string.storageLowMemoryInt_changedStorage,
					Toast.LENGTH_LONG).show();
			} else if ((stat == 1) && (Is2ndExternalSaveLocation(GetDirPath()) == false)) {
				Toast.makeText(pContext,
					R.string.storageLowMemorySD_changedStorage,
					Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(pContext,
					R.string.save_location_changed, Toast.LENGTH_LONG)
					.show();
			}

		}
	}

	/**
	 * Switches only when the opposite volume reports STORAGE_STATUS_OK, flipping to that volume's
	 * default folder. If it is not OK, the save location stays as it is and only a log line is
	 * written.
	 */
	private static void ChangeOtherLocation(Context context, ComboPreferences pref) {
		int status = GetStorageStatus(OPPOSITE_SAVE_DIRECTORY);
		if (status == STORAGE_STATUS_OK) {
			if (Is2ndExternalSaveLocation(GetDirPath()) == true) {
				CameraSettings.WritePreferredStorageLocation(pref, DEFAULT_INTERNAL_DIR);
				SetDirPath(DEFAULT_INTERNAL_DIR);
			} else {
				CameraSettings.WritePreferredStorageLocation(pref, DEFAULT_EXTERNAL_DIR);
				SetDirPath(DEFAULT_EXTERNAL_DIR);
			}
			// Runs after SetDirPath because the toast picks its message from the new GetDirPath.
			ShowToastChangedStorageLocation(context, true);
			if (mListener != null) {
				mListener.StorageChanged();
			}
		} else {
			CameraLog.i(TAG, "CURRENT_SAVE_DIRECTORY status = " + status + "directory = " + GetDirPath());
		}
	}

	/**
	 * Writes only the preference; unlike ChangeSDCardLocation it leaves the in-memory path
	 * unchanged, so GetDirPath keeps the old value.
	 */
	public static void Change2ndExternelLocation(ComboPreferences pref) {
		if (Is2ndExternalSaveLocation(GetDirPath()) == false) {
			CameraSettings.WritePreferredStorageLocation(pref, DEFAULT_EXTERNAL_DIR);
		}
	}

	public static void ChangeSDCardLocation(ComboPreferences pref) {
		if (Is2ndExternalSaveLocation(GetDirPath()) == false) {
			CameraSettings.WritePreferredStorageLocation(pref, DEFAULT_EXTERNAL_DIR);
			SetDirPath(DEFAULT_EXTERNAL_DIR);
		}
	}

	/**
	 * Objects.toString(x, null) turns a null vendor result into null. A missing vendor method is
	 * caught, so this also returns null on platforms without it.
	 */
	public static String Get2ndExternalStorageDirectory() {
		String dir = null;
		try {
			dir = java.util.Objects.toString(VendorEnvironment.get2ndExternalStorageDirectory(), null);
		} catch (NoSuchMethodError e) {
			CameraLog.d(TAG, "NoSuchMethodError " + e);
		}
		return dir;
	}

	/**
	 * No catch here; on platforms without the vendor method this throws NoSuchMethodError to the
	 * caller.
	 */
	public static String Get2ndExternalStorageState() {
		return VendorEnvironment.get2ndExternalStorageState();
	}

	/**
	 * Example: the current internal folder has 10 MiB free, which is LOW. If the SD card is OK,
	 * the code switches to DEFAULT_EXTERNAL_DIR and returns the status recomputed for the new
	 * location, OK. If no switch happens, the second check returns the same status again.
	 */
	public static int GetStorageStatusANDChLoc(Context con, ComboPreferences pref) {
		CheckOldLocationPref(pref);
		// stat has to be assigned before ChangeOtherLocation, because the toast inside it reads
		// stat.
		stat = GetStorageStatus(true);
		if (stat != STORAGE_STATUS_OK) {
			ChangeOtherLocation(con, pref);
			CameraLog.d(TAG, "GetStorageStatusANDChLoc()=" + stat);
			return GetStorageStatus(true);
		} else
			CameraLog.d(TAG, "GetStorageStatusANDChLoc()=" + stat);

		return stat;
	}

	/**
	 * Starts at LOW so that any non-negative size below the threshold stays LOW; for example 20
	 * MiB gives LOW and exactly 30 MiB gives OK. For NO_STORAGE_ERROR, the mount state of the
	 * inspected volume tells SHARED apart from NONE.
	 */
	private static int GetStorageStatus(boolean mode) {
		int status = STORAGE_STATUS_LOW;
		long ret_storage = GetAvailableStorage(mode);
		if (ret_storage == NO_STORAGE_ERROR) {
			String temp = null;
			// The volume chosen depends on where the save path is. On the second external volume,
			// mode true reads its state and false reads the primary; otherwise the mapping is
			// reversed.
			if (Is2ndExternalSaveLocation(GetDirPath()) == true) {
				try {
					if (mode == true)
						temp = Get2ndExternalStorageState();
					else
						temp = Environment.getExternalStorageState();
				} catch (NoSuchMethodError e) {
					CameraLog.e(TAG,"No Such Method Error Get2ndExternalStorageState",e);
					// A missing vendor method counts as unmounted, which leads to
					// STORAGE_STATUS_NONE.
					temp = Environment.MEDIA_UNMOUNTED;
				}
			} else {
				try {
					if (mode == true)
						temp = Environment.getExternalStorageState();
					else
						temp = Get2ndExternalStorageState();
				} catch (NoSuchMethodError e) {
					CameraLog.e(TAG, "NoSuchMethodError getExternalStorageState",e);
					temp = Environment.MEDIA_UNMOUNTED;
				}
			}
			// Only MEDIA_SHARED gives SHARED; every other state, including mounted but unwritable,
			// gives NONE.
			if (Environment.MEDIA_SHARED.equals(temp)) {
				status = STORAGE_STATUS_SHARED;
			} else{
				status = STORAGE_STATUS_NONE;
			}
		} else if (ret_storage == CANNOT_STAT_ERROR)
			status = STORAGE_STATUS_FAIL;

		else if (ret_storage >= LOW_STORAGE_THRESHOLD)
			status = STORAGE_STATUS_OK;

		return status;
	}

	/**
	 * A plain prefix match. It is always false when LOCATION_EXT is null, and otherwise
	 * savelocation must not be null.
	 */
	public static boolean Is2ndExternalSaveLocation(String savelocation) {
		return ((LOCATION_EXT != null) && savelocation.startsWith(LOCATION_EXT));
	}

	/**
	 * Returns false when the vendor state method is missing.
	 */
	public static boolean IsSDCardmounted() {
		boolean ret = false;
		try {
			ret = Get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		} catch (NoSuchMethodError e) {
			CameraLog.e(TAG, "[Camera] getStorageState : fail");
		}
		return ret;
	}

	/**
	 * True only when the SD card is mounted, the SD-mounted preference is false, and the save path
	 * is not already on the SD card.
	 */
	public static boolean IsSDPopUpNeeded(ComboPreferences combo) {
		boolean ret = false;
		ret = IsSDCardmounted() && (!CameraSettings.ReadPreferredSDMounted(combo)) && (!Is2ndExternalSaveLocation(GetDirPath()));
		return ret;
	}

	/**
	 * Same three-part test as IsSDPopUpNeeded, but it looks for MEDIA_BAD_REMOVAL instead of
	 * mounted.
	 */
	public static boolean IsSDCardRemoved(ComboPreferences combo) {
		boolean ret = false;
		ret = Get2ndExternalStorageState().equals(Environment.MEDIA_BAD_REMOVAL) && (!CameraSettings.ReadPreferredSDMounted(combo)) && (!Is2ndExternalSaveLocation(GetDirPath()));
		return ret;
	}

	/**
	 * The current mode measures GetDirPath itself. The opposite mode measures the other volume's
	 * default DCIM/Camera folder. Any exception from the check or from StatFs gives
	 * CANNOT_STAT_ERROR.
	 */
	@SuppressLint("NewApi")
	public static long GetAvailableStorage(boolean mode) {
		long avaliableSize = -1L;
		String temp=null;
		try {
			if (HasStorage(mode)) {
				if(mode == CURRENT_SAVE_DIRECTORY)	{
					temp=GetDirPath();
				} else {
					if (Is2ndExternalSaveLocation(GetDirPath()) == true)
						temp=DEFAULT_INTERNAL_DIR;
					else
						temp=DEFAULT_EXTERNAL_DIR;
				}
				StatFs state = new StatFs(temp);
				if (ApiHelper.HAS_FLAG_KITKAT) {
					avaliableSize = state.getAvailableBlocksLong() * state.getBlockSizeLong();
				} else {
					// The cast to long comes before the multiply, so large volumes do not overflow
					// int; for example 2,000,000 blocks * 4096 bytes = 8,192,000,000, which is
					// beyond the int range.
					avaliableSize = ((long) state.getAvailableBlocks()) * state.getBlockSize();
				}
			} else {
				avaliableSize = NO_STORAGE_ERROR;
			}
		} catch (Exception ex) {
			CameraLog.e(TAG, "Fail to access sdcard", ex);
			avaliableSize = CANNOT_STAT_ERROR;
		}
		return avaliableSize;
	}

	private static boolean HasStorage(boolean mode) {
		boolean linkStorage = HasStorageInner(mode);
		CameraLog.d(TAG, "hasStorage : " + linkStorage);
		return linkStorage;
	}

	/**
	 * Returns the primary state unless the save path is on the second external volume. In that
	 * case: if the second volume is shared, the result is shared; if the primary is shared, the
	 * result is the second volume's state; if neither is shared, the primary state is kept.
	 */
	private static String GetStorageState()
	{
		String state1st = Environment.getExternalStorageState();
		String state2nd = null;

		try {
			if (Is2ndExternalSaveLocation(GetDirPath()) == true) {
				// This default is set before the vendor call, so the catch leaves state2nd as
				// unmounted rather than null.
				state2nd = Environment.MEDIA_UNMOUNTED;
				try
				{
					state2nd = Get2ndExternalStorageState();
					CameraLog.w(TAG, "[Camera] getStorageState : state2nd : " + state2nd);
				}
				catch( NoSuchMethodError e )
				{
					CameraLog.e(TAG, "[Camera] getStorageState : fail");
				}
				CameraLog.d(TAG, "getStorageState :: state = " + state1st
							   + " , state2nd = " + state2nd);
				if (state2nd.equals(Environment.MEDIA_SHARED))
					state1st = state2nd;
				else if (state1st.equals(Environment.MEDIA_SHARED))
					state1st = state2nd;
			}
		} catch( NoSuchMethodError e ) {
			CameraLog.e(TAG,"getStorageState :: NoSuchMethodError");
		}
		return state1st;
	}

	/**
	 * Mirror of GetStorageState; the second volume is merged in only when the save path is not on
	 * it, that is, when the second volume is the opposite one.
	 */
	private static String GetOppositeStorageState()
	{
		String state1st = Environment.getExternalStorageState();
		String state2nd = null;

		try {
			if (Is2ndExternalSaveLocation(GetDirPath()) == false) {
				state2nd = Environment.MEDIA_UNMOUNTED;
				try
				{
					state2nd = Get2ndExternalStorageState();
					CameraLog.w(TAG, "[Camera] getStorageState : state2nd : " + state2nd);
				}
				catch( NoSuchMethodError e )
				{
					CameraLog.e(TAG, "[Camera] getStorageState : fail");
				}
				CameraLog.d(TAG, "getStorageState :: state = " + state1st
							   + " , state2nd = " + state2nd);
				if (state2nd.equals(Environment.MEDIA_SHARED))
					state1st = state2nd;
				else if (state1st.equals(Environment.MEDIA_SHARED))
					state1st = state2nd;
			}
		} catch( NoSuchMethodError e ) {
			CameraLog.e(TAG,"getStorageState :: NoSuchMethodError");
		}
		return state1st;
	}

	/**
	 * Any state other than MEDIA_MOUNTED returns false without touching the file system.
	 */
	private static boolean HasStorageInner(boolean mode) {
		String state;
		if (mode == true) {
			state = GetStorageState();
		} else {
			state = GetOppositeStorageState();
		}
		CameraLog.v(TAG, "HasStorageInner state : " + state);
		boolean linked = false;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			CameraLog.d(TAG, "hasStorageInner():MEDIA_MOUNTED");
			// check for FS access
			linked = checkFsWritable(mode);
		}
		return linked;
	}

	// create Camera folders if not exist
	private static void CreateCameraFolders() {
		// Both default folders are attempted on every writability check; a failed mkdirs is only
		// logged.
		File Default_InternalDirectory = new File(DEFAULT_INTERNAL_DIR);
		File Default_ExternalDirectory = new File(DEFAULT_EXTERNAL_DIR);
		if (Default_InternalDirectory.exists() == false) {
			boolean success = Default_InternalDirectory.mkdirs();
			CameraLog.d(TAG, "Default_InternalDirectory.mkdirs() : " + success);
		}
		if (Default_ExternalDirectory.exists() == false) {
			boolean success = Default_ExternalDirectory.mkdirs();
			CameraLog.d(TAG, "Default_ExternalDirectory.mkdirs() : " + success);
		}
	}

	/**
	 * The current mode tests GetDirPath. The opposite mode tests the other volume's root
	 * (LOCATION_INT, the DCIM folder, or LOCATION_EXT), not the DCIM/Camera default that
	 * GetAvailableStorage measures. A missing directory is created, and if that fails the result
	 * is false.
	 */
	private static boolean checkFsWritable(boolean mode) {
		CreateCameraFolders();
		String directoryName;
		if (mode == true) {
			directoryName = GetDirPath();
		} else {
			if (Is2ndExternalSaveLocation(GetDirPath()) == true) {
				directoryName = LOCATION_INT;
			} else {
				directoryName = LOCATION_EXT;
			}
		}
		File directory = new File(directoryName);
		if (!directory.isDirectory()) {
			if (!directory.mkdirs()) {
				return false;
			}
			CameraLog.d(TAG, "checkFsWritable() make dir : " + directory);
		}
		return directory.canWrite();
	}

	/**
	 * Reserves a MediaStore row holding only the date, path and size; no file is written. Returns
	 * null if the insert throws. updateImage can later fill in this row and write the file.
	 */
	public static Uri newImage(ContentResolver resolver, String title,
			long date, int width, int height) {
		String path = generateFilepath(title);
		// 4 is only a capacity hint; ContentValues grows if more keys are added.
		ContentValues values = new ContentValues(4);
		values.put(Images.Media.DATE_TAKEN, date);
		values.put(Images.Media.DATA, path);
		setImageSize(values, width, height);
		Uri uri = null;
		try {
			uri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Throwable th) {
			CameraLog.e(TAG, "Failed to new image" + th);
		}
		return uri;
	}

	/**
	 * The JPEG is written to path + ".tmp" and then renamed, so the final name never holds a
	 * partly written file. The row at uri is updated; a new MediaStore row is inserted only when
	 * uri is null.
	 * Title and display name come from the current time, not from title, which is used only for
	 * the file path.
	 */
	public static boolean updateImage(ContentResolver resolver, Uri uri,
			String title, Location location, int orientation, byte[] jpeg,
			int width, int height) {

		FileOutputStream out = null;
		CameraLog.i(TAG,"Jpeg File Size  = " + jpeg.length);
		CameraLog.i(TAG,"title  = " + title);
		CameraLog.i(TAG,"uri  = " + uri);

		String path = generateFilepath(title);
		String tmpPath = Util.MakeStringBuilder(path, ".tmp");
		try {
			out = new FileOutputStream(tmpPath);
			out.write(jpeg);
			// The stream is closed before the rename so all bytes are in the temp file; the second
			// close in finally has no effect on an already closed stream.
			out.close();
			new File(tmpPath).renameTo(new File(path));
			CameraLog.w(TAG,"write image");
		} catch (Exception e) {
			CameraLog.e(TAG, "Failed to write image", e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
				}
			}
		}

		CameraLog.w(TAG,"write image");
		// The row's DATE_TAKEN comes from the current time, so it replaces any date stored by
		// newImage.
		long dateTaken = Util.CurrentTimeMillis();
		String name = Util.CreateJpegName(dateTaken);
		// Create ContentValues for image and set its value
		ContentValues values = new ContentValues(9);
		values.put(Images.Media.TITLE, name);
		values.put(Images.Media.DISPLAY_NAME, Util.MakeStringBuilder(name, ".jpg"));
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		values.put(Images.Media.ORIENTATION, orientation);
		values.put(Images.Media.SIZE, jpeg.length);
		values.put(Images.Media.DATE_TAKEN, dateTaken);
		values.put(Images.Media.DATA, path);
		setImageSize(values, width, height);
		if (location != null) {
			values.put(Images.Media.LATITUDE, location.getLatitude());
			values.put(Images.Media.LONGITUDE, location.getLongitude());
		}
		try {
			if (uri != null) {
				resolver.update(uri, values, null, null);
			} else {
				resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			CameraLog.w(TAG,"write image db update");
		} catch (Throwable th) {
			CameraLog.e(TAG, "Failed to update image" + th);
			return false;
		}
		return true;
	}

	/**
	 * Bucket plus "/" plus title plus ".jpg"; for example title "shot1" under "/x/DCIM/Camera"
	 * gives "/x/DCIM/Camera/shot1.jpg".
	 */
	public static String generateFilepath(String title) {
		return Util.MakeStringBuilder(getCameraImageBucketName(), "/", title, ".jpg");
	}
	public static String generateRawFilepath(String title) {
		return Util.MakeStringBuilder(getCameraImageBucketName(), "/", title, ".raw");
	}

	/**
	 * Failures are logged and swallowed, so the caller cannot tell whether the row was removed.
	 */
	public static void deleteImage(ContentResolver resolver, Uri uri) {
		try {
			resolver.delete(uri, null, null);
		} catch (Throwable t) {
			CameraLog.e(TAG, "Failed to delete image: " + uri);
		}
	}

	/**
	 * Width and height are added only when the ApiHelper flag is set; without it these columns are
	 * left out of the row.
	 */
	private static void setImageSize(ContentValues values, int width, int height) {
		if (ApiHelper.HAS_MEDIA_COLUMNS_WIDTH_AND_HEIGHT) {
			values.put(ImageColumns.WIDTH, width);
			values.put(ImageColumns.HEIGHT, height);
		}
	}

	/**
	 * Writes the bytes to path/name, creating the folder first; no MediaStore row is written, and
	 * I/O errors are only logged.
	 */
	public static void addTempImage(ContentResolver mContentResolver, String title, String path, String name, byte[] data, int mImageWidth, int mImageHeight) {
		FileOutputStream fos = null;
		try {
			File dstFolder = new File(path);
			if (!dstFolder.exists()) dstFolder.mkdirs();
			File file = new File(path, name);
			fos = new FileOutputStream(file);
			fos.write(data);
		} catch (FileNotFoundException ex) {
			CameraLog.w(TAG, ex);
		} catch (IOException ex) {
			CameraLog.w(TAG, ex);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Maps a path starting with INTERNAL_DIR onto the external storage directory; for example
	 * "/storage0/DCIM/Camera" becomes the external storage directory plus "/DCIM/Camera". Paths
	 * under /mnt, and any other path, come back unchanged.
	 */
	public static String getCameraImageBucketName() {
		CAMERA_IMAGE_BUCKET_NAME = GetDirPath();
		File f = new File(CAMERA_IMAGE_BUCKET_NAME);
		if (!f.getAbsolutePath().startsWith("/mnt")) {
			String path = f.getAbsolutePath();
			if (path.startsWith(INTERNAL_DIR))
				CAMERA_IMAGE_BUCKET_NAME = Util.MakeStringBuilder(Environment.getExternalStorageDirectory().toString(),
						path.substring(INTERNAL_DIR.length()));
		}
		return CAMERA_IMAGE_BUCKET_NAME;
	}

	/**
	 * Logs on every call; many checks here call it several times in a row.
	 */
	public static String GetDirPath() {
		CameraLog.d(TAG, "storage directory is " + Pref_Location);
		return Pref_Location;
	}

	public static void SetDirPath(String _Path) {
		CameraLog.d(TAG, "set storage location pref is " + _Path);
		Pref_Location = _Path;
	}

	/**
	 * Forces the written bytes to the device before the stream is closed and the row inserted. A
	 * null stream counts as success, and an IOException returns false.
	 */
	private static boolean sync(FileOutputStream stream) {
		if (stream != null) {
			try {
				stream.getFD().sync();
			} catch (IOException iox) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only the rotate-90, 180 and 270 tags map to degrees; normal, flipped, missing or unreadable
	 * EXIF all give 0.
	 */
	private static int getExifOrientation(String filepath) {
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
			CameraLog.e(TAG, "cannot read exif", ex);
		}
		if (exif != null) {
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				// We only recognize a subset of orientation tag values.
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			}
		}
		return degree;
	}

	/**
	 * Errors are logged, not thrown; callers such as addImage check afterwards whether the file
	 * exists.
	 */
	public static void writeFile(String path, byte[] data) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			out.write(data);
		} catch (Exception e) {
			CameraLog.e(TAG, "Failed to write data", e);
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same as writeFile, but the path ends in ".raw" and is built from the title under the current
	 * bucket.
	 */
	public static void writeRawFile(String title, byte[] data) {
		FileOutputStream out = null;
		CameraLog.d(TAG, "saving..raw data name ==  " + title);
		String path = generateRawFilepath(title);
		try {
			out = new FileOutputStream(path);
			out.write(data);
		} catch (Exception e) {
			CameraLog.e(TAG, "Failed to write data", e);
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * A null exif or an I/O error while writing throws. The thumbnail has to be set
	 * before the writer stream is opened so it ends up in the written header.
	 */
	public static void writeFileWithExif(com.almero.app.vegacamera.exif.ExifInterface exif,
			String path, byte[] data, Bitmap t) throws java.lang.Exception{
		OutputStream out = null;

		if(exif == null) {
			throw new java.lang.Exception(new Throwable("ExifInterface is null"));
		}
		if(t != null) {
			exif.setCompressedThumbnail(t);
		}
		try {
			out = exif.getExifWriterStream(path);
			out.write(data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}
		}	
	}

	/**
	 * No MediaStore row is inserted when writeFile leaves no file at the path; null is returned
	 * instead.
	 */
	public static Uri addImage(ContentResolver resolver, String title, long date,
			Location location, int orientation, byte[] jpeg, int width, int height) {
		CameraLog.d(TAG, "saving..jpeg name ==  " + title);
		String path = generateFilepath(title);
		writeFile(path, jpeg);
		if (!new File(path).exists()) {
			return null;
		}
		// The size column comes from the byte array length, which matches the file just written
		// from those bytes.
		return addImage(resolver, title, date, location, orientation, jpeg.length, path, width, height);
	}

	/**
	 * Only registers an existing file and writes nothing. The display name is title plus ".jpg",
	 * the same name generateFilepath gives the file. Returns null if the insert throws.
	 */
	public static Uri addImage(ContentResolver resolver, String title, long date,
			Location location, int orientation, int jpegLength,
			String path, int width, int height) {
		// Insert into MediaStore.
		ContentValues values = new ContentValues(9);
		values.put(Images.Media.TITLE, title);
		values.put(Images.Media.DISPLAY_NAME, Util.MakeStringBuilder(title, ".jpg"));
		values.put(Images.Media.DATE_TAKEN, date);
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		// Clockwise rotation in degrees. 0, 90, 180, or 270.
		values.put(Images.Media.ORIENTATION, orientation);
		values.put(Images.Media.DATA, path); // handle into media table
		values.put(Images.Media.SIZE, jpegLength);
		setImageSize(values, width, height);
		if (location != null) {
			values.put(Images.Media.LATITUDE, location.getLatitude());
			values.put(Images.Media.LONGITUDE, location.getLongitude());
		}
		Uri uri = null;
		try {
			uri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Throwable th) {
			CameraLog.e(TAG, "Failed to write MediaStore" + th);
		}
		return uri;
	}

	/**
	 * Same write-then-register flow as the other byte-array addImage, but it tags the row with a
	 * burst id.
	 */
	public static Uri addImage(ContentResolver resolver, String title, long date,
			Location location, int orientation, byte[] jpeg, int width, int height, int burstid) {
		String path = generateFilepath(title);
		writeFile(path, jpeg);
		if (!new File(path).exists()) {
			return null;
		}
		return addImage(resolver, title, date, location, orientation, jpeg.length, path, width, height, burstid);
	}

	public static Uri addImage(ContentResolver resolver, String title, long date,
			Location location, int orientation, int jpegLength,
			String path, int width, int height, int burstid) {
		// Insert into MediaStore.
		ContentValues values = new ContentValues(9);
		values.put(Images.Media.TITLE, title);
		values.put(Images.Media.DISPLAY_NAME, Util.MakeStringBuilder(title, ".jpg"));
		values.put(Images.Media.DATE_TAKEN, date);
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		// Clockwise rotation in degrees. 0, 90, 180, or 270.
		values.put(Images.Media.ORIENTATION, orientation);
		values.put(Images.Media.DATA, path); // handle into media table
		values.put(Images.Media.SIZE, jpegLength);
		// Stored under the literal column name "burst_id", not a platform constant.
		values.put("burst_id", burstid);
		setImageSize(values, width, height);
		if (location != null) {
			values.put(Images.Media.LATITUDE, location.getLatitude());
			values.put(Images.Media.LONGITUDE, location.getLongitude());
		}
		Uri uri = null;
		try {
			uri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Throwable th) {
			CameraLog.e(TAG, "Failed to write MediaStore" + th);
		}
		return uri;
	}

	/**
	 * If source is given, it is compressed to JPEG at quality 75 and degree[0] is set to 0.
	 * Otherwise jpegData is written as is and degree[0] is read from the EXIF of the written file.
	 * degree is an out-parameter and needs at least one element. Write failures return null, but
	 * insert exceptions are not caught here.
	 */
	public static Uri addImage(ContentResolver cr, String title, long date,
			Location location, String directory, String filename,
			Bitmap source, byte[] jpegData, int[] degree, int w, int h) {
		String filepath = Util.MakeStringBuilder(directory, "/", filename);
		FileOutputStream out = null;
		try {
			File f = new File (directory);
			if (!f.exists()){
				f.mkdirs();
			}

			File file = new File(directory, filename);
			out = new FileOutputStream(file);
			if (source != null) {
				source.compress(Bitmap.CompressFormat.JPEG, 75, out);
				degree[0] = 0;
			} else {
				out.write(jpegData);
				degree[0] = getExifOrientation(filepath);
			}
		} catch (FileNotFoundException ex) {
			CameraLog.w(TAG, ex);
			return null;
		} catch (IOException ex) {
			CameraLog.w(TAG, ex);
			return null;
		} finally {
			sync(out);
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
					return null;
				}
			}
		}

		// The size is taken from the file on disk, because the compressed length is not known in
		// advance.
		long fileLength = new File(directory, filename).length();
		ContentValues values = new ContentValues(9);
		values.put(ImageColumns.TITLE, title);
		values.put(ImageColumns.DISPLAY_NAME, filename);
		values.put(ImageColumns.DATE_TAKEN, date);
		// DATE_TAKEN is in milliseconds but DATE_MODIFIED is in seconds; for example
		// 1,500,000,000,123 ms becomes 1,500,000,000.
		values.put(ImageColumns.DATE_MODIFIED, date/1000);
		values.put(ImageColumns.MIME_TYPE, "image/jpeg");
		values.put(ImageColumns.ORIENTATION, degree[0]);
		values.put(ImageColumns.DATA, filepath);
		values.put(ImageColumns.SIZE, fileLength);
		values.put(ImageColumns.WIDTH, w);
		values.put(ImageColumns.HEIGHT, h);

		if (location != null) {
			values.put(ImageColumns.LATITUDE, location.getLatitude());
			values.put(ImageColumns.LONGITUDE, location.getLongitude());
		}

		return cr.insert(STORAGE_URI, values);
	}

	/**
	 * Always writes jpegData and never uses source. The orientation is whatever degree[0] the
	 * caller passed in.
	 */
	public static Uri addPanoramaImage(ContentResolver cr, String title, long date,
			Location location, String directory, String filename,
			Bitmap source, byte[] jpegData, int[] degree, int w, int h) {
		String filepath = Util.MakeStringBuilder(directory, "/", filename);
		FileOutputStream out = null;

		try {
			File f = new File (directory);
			if (!f.exists()){
				f.mkdirs();
				CameraLog.d(TAG, "addImage1() make dir : " + f);
			}
			File file = new File(directory, filename);
			out = new FileOutputStream(file);
			out.write(jpegData);

		} catch (FileNotFoundException ex) {
			CameraLog.w(TAG, ex);
			return null;
		} catch (IOException ex) {
			CameraLog.w(TAG, ex);
			return null;
		} finally {
			sync(out);
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
					return null;
				}
			}
		}

		long fileLength = new File(directory, filename).length();
		ContentValues values = new ContentValues(9);
		values.put(ImageColumns.TITLE, title);
		values.put(ImageColumns.DISPLAY_NAME, filename);
		values.put(ImageColumns.DATE_TAKEN, date);
		values.put(ImageColumns.DATE_MODIFIED, date/1000);
		values.put(ImageColumns.MIME_TYPE, "image/jpeg");
		values.put(ImageColumns.ORIENTATION, degree[0]);
		values.put(ImageColumns.DATA, filepath);
		values.put(ImageColumns.SIZE, fileLength);
		values.put(ImageColumns.WIDTH, w);
		values.put(ImageColumns.HEIGHT, h);

		if (location != null) {
			values.put(ImageColumns.LATITUDE, location.getLatitude());
			values.put(ImageColumns.LONGITUDE, location.getLongitude());
		}

		return cr.insert(STORAGE_URI, values);
	}

	/**
	 * Writes nothing; it only registers a file that already exists. The size is read from
	 * directory/filename while DATA is set to filepath, so both must name the same file.
	 */
	public static Uri addPanoramaImage(ContentResolver cr, String title, long date,
			Location location, String directory, String filepath, String filename,
			Bitmap source, byte[] jpegData, int[] degree, int w, int h) {

		long fileLength = new File(directory, filename).length();
		ContentValues values = new ContentValues(9);
		values.put(ImageColumns.TITLE, title);
		values.put(ImageColumns.DISPLAY_NAME, filename);
		values.put(ImageColumns.DATE_TAKEN, date);
		values.put(ImageColumns.DATE_MODIFIED, date/1000);
		values.put(ImageColumns.MIME_TYPE, "image/jpeg");
		values.put(ImageColumns.ORIENTATION, degree[0]);
		values.put(ImageColumns.DATA, filepath);
		values.put(ImageColumns.SIZE, fileLength);
		values.put(ImageColumns.WIDTH, w);
		values.put(ImageColumns.HEIGHT, h);

		if (location != null) {
			values.put(ImageColumns.LATITUDE, location.getLatitude());
			values.put(ImageColumns.LONGITUDE, location.getLongitude());
		}

		return cr.insert(STORAGE_URI, values);
	}

	/**
	 * Names the shot from the current time and writes it with EXIF and a thumbnail through
	 * Util.CreateExif. If that throws an IOException, it writes the plain bytes instead. It then
	 * registers the file through the addPanoramaImage overload that does not write. Returns null
	 * when no file exists or when any exception is thrown.
	 */
	public static Uri setExifImage(ContentResolver cr, byte[] jpegData,
			Location mLocation, Camera.Parameters mParameters, int mScale,
			int mPreviewWidth, int mPreviewHeight) {

		if (mLocation != null){
			CameraLog.w(TAG, "_StoreImage() Latitude is " + mLocation.getLatitude());
			CameraLog.w(TAG, "_StoreImage() Longitude is " + mLocation.getLongitude());
		}else{
			CameraLog.w(TAG, "_StoreImage() has not location information ");
		}

		Uri mUri = null;
		try {
			long dateTaken = System.currentTimeMillis();
			String title = Util.CreateJpegName(dateTaken);
			String filename = Util.MakeStringBuilder(title, ".jpg");
			String path = generateFilepath(title);
			Bitmap thumbnail = null;
			int[] degree = new int[] { 0 };

			int orientation = dalbefen.Lib.enhancementutils.Exif.getOrientation(jpegData);
			try {
				int ps=mScale;
				// Rounds the scale down to a power of two; for example 6 becomes 4, 8 stays 8, and
				// 0 stays 0.
				ps = Integer.highestOneBit(ps);
				thumbnail = Thumbnail.CreatePanoramaExifThumbnail(jpegData, orientation, ps, null);
				Util.CreateExif(jpegData, path, mParameters, mPreviewWidth, mPreviewHeight, dateTaken, mLocation, thumbnail);
			} catch (IOException e) {
				CameraLog.e(TAG, "Cannot set exif for " + path, e);
				writeFile(path, jpegData);
			}
			if (!new File(path).exists()) {
				return null;
			}
			// The directory is the bucket and path is bucket + "/" + filename, so the overload's
			// size lookup and DATA column point at the same file. degree stays {0}.
			mUri = addPanoramaImage(cr, title, dateTaken, mLocation, getCameraImageBucketName(), path, filename,
					null, jpegData, degree, mPreviewWidth, mPreviewHeight);
		} catch (Exception ex) {
			CameraLog.e(TAG, "Exception while compressing image.", ex);
		}
		return mUri;
	}
}
