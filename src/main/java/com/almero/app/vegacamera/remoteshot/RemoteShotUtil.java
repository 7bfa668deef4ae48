/*
 * Static helpers for the remote-shot feature: process-wide Wi-Fi Direct role data, storage path
 * handling, free-space checks, and int and string values in the default SharedPreferences. The
 * group-owner flag and the non-owner IP and port live in static fields, so every caller in the
 * process shares one copy. Path helpers treat any parent path containing "external_sd" as the
 * second storage. checkFilePath uses them to create the parent folder and falls back to the
 * "sdcard" path when that storage is not mounted.
 */
package com.almero.app.vegacamera.remoteshot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.VendorEnvironment;
import android.preference.PreferenceManager;

import com.almero.app.vegacamera.bridge.common.ApiHelper;
import com.almero.app.vegacamera.util.CameraLog;

import java.io.File;

@SuppressLint("NewApi")
public class RemoteShotUtil {

	private static boolean bIsGroupOwner = false;
	private static String sRemoconIpAddress;
	private static int iRemoconPort;

	public static void setNotGroupOwnerIpAddress(String ipaddress) {
		sRemoconIpAddress = ipaddress;
	}

	public static String getNotGroupOwnerIpAddress() {
		return sRemoconIpAddress;
	}

	public static void setNotGroupOwnerPort(int port) {
		iRemoconPort = port;
	}

	public static int getNotGroupOwnerPort() {
		return iRemoconPort;
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static void setGroupOwner(boolean owner) {
		bIsGroupOwner = owner;
	}

	public static boolean getGroupOwner() {
		return bIsGroupOwner;
	}

	/**
	 * Looks for "external_sd" anywhere in the parent path, e.g. "/storage/external_sd/DCIM/a.jpg"
	 * gives "external_sd" and anything else gives "sdcard"; the path must have a parent, since
	 * getParent returns null otherwise.
	 */
	public static String storageTypeOfFilePath(String absolutepath) {
		File f = new File(absolutepath);
		return ((f.getParent().indexOf("external_sd") != -1 )
				? "external_sd" : "sdcard");
	}

	public static String replaceExternal_sdToSdcard(String absolutepath) {
		String originalAbsolutePath = absolutepath;
		// Only the first match is replaced, e.g. "/storage/external_sd/x.jpg" becomes
		// "/storage/sdcard/x.jpg"; the pattern has no regex metacharacters.
		String replacedAbsolutePath = originalAbsolutePath.replaceFirst("external_sd", "sdcard");
		return replacedAbsolutePath;
	}

	public static boolean isExternalStorage() {
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? true : false);
	}

	public static boolean is2ndExternalStorage() {
		return (VendorEnvironment.get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? true : false);
	}

	@SuppressLint("NewApi")
	public static boolean isEnoughExternalStorageFreeSpace(long filesize, String sizeunit) {
		String storagePath = Environment.getExternalStorageDirectory().toString();
		StatFs statFs = new StatFs(storagePath);

		// Any unit other than "byte", "MiB" or "GiB" falls back to bytes; filesize must be given
		// in the same unit.
		long divideUnit = 1L;
		if(sizeunit.equals("byte")) {
			divideUnit = 1L;
		} else if(sizeunit.equals("MiB")) {
			divideUnit = 1024L * 1024L;
		} else if(sizeunit.equals("GiB")) {
			divideUnit = 1024L * 1024L * 1024L;
		}

		long currentStorageFreeSpace;
		// The long getters exist only from API 18, hence the version split.
		if(ApiHelper.HAS_FLAG_KITKAT) {
			currentStorageFreeSpace = Math.round(
					((double)statFs.getAvailableBlocksLong() * (double)statFs.getBlockSizeLong()) / (double)divideUnit);
		} else {
			currentStorageFreeSpace = Math.round(
					((double)statFs.getAvailableBlocks() * (double)statFs.getBlockSize()) / (double)divideUnit);
		}
		currentStorageFreeSpace -= filesize;
		// Minimum free space to keep: 500 MiB
		long storageFreeSpaceLimit = Math.round((double)(500L * 1024L * 1024L) / (double)divideUnit);

		CameraLog.i("RemoteShot", "[Util] currentStorageFreeSpace : " + currentStorageFreeSpace);
		CameraLog.i("RemoteShot", "[Util] storageFreeSpaceLimit : " + storageFreeSpaceLimit);

		return ((currentStorageFreeSpace > storageFreeSpaceLimit) ? true : false);
	}

	public static String checkFilePath(String absolutepath) {
		File fileWithFileName = new File(absolutepath);
		// For sdcard paths, the folder is created only when primary storage is mounted; the path
		// is returned unchanged either way.
		if (storageTypeOfFilePath(absolutepath).equals("sdcard")) {
			if (isExternalStorage()) {
				File fileWithoutFileName = new File(fileWithFileName.getParent());
				if (!fileWithoutFileName.isDirectory()) {
					fileWithoutFileName.mkdirs();
				}
			}
		} else {
			if (is2ndExternalStorage()) {
				File fileWithoutFileName = new File(fileWithFileName.getParent());
				if (!fileWithoutFileName.isDirectory()) {
					fileWithoutFileName.mkdirs();
				}
			} else {
				// Second storage is not mounted, so the file is redirected to the same path on
				// sdcard and its folder is created there.
				String replacedAbsolutePath = replaceExternal_sdToSdcard(absolutepath);
				fileWithFileName = new File(replacedAbsolutePath);
				File fileWithoutFileName = new File(fileWithFileName.getParent());
				if (!fileWithoutFileName.isDirectory()) {
					fileWithoutFileName.mkdirs();
				}
			}
		}
		return fileWithFileName.getAbsolutePath();
	}

	public static String copyAbsolutePath(String fromAbsolutePath, String toAbsolutePath) {
		// Keeps the source path up to its last dot and appends the target's extension, e.g.
		// "/a/b/img.jpg" with "/x/y.mp4" gives "/a/b/img.mp4"; both strings need a dot or
		// substring throws.
		StringBuilder sb = new StringBuilder(fromAbsolutePath.substring(0, fromAbsolutePath.lastIndexOf(".")));
		sb.append(toAbsolutePath.substring(toAbsolutePath.lastIndexOf("."), toAbsolutePath.length()));
		return sb.toString();
	}

	public static void putSharedPreferences(Context context, String key,  int state) {
		// Logs Pref_State transitions as old -> new, showing -1 when no value was stored yet.
		if (key.equals("Pref_State"))
			CameraLog.d("RemoteShot", "[Util] State : "
					+ RemoteShotUtil.getIntSharedPreference(context, "Pref_State") + " -> " + state);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, state);
		// commit writes synchronously, so a read right after sees the new value.
		editor.commit();
	}

	public static void putSharedPreferences(Context context, String key, String string) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, string);
		editor.commit();
	}

	public static int getIntSharedPreference(Context context, String key) {
		// -1 signals an absent key, which is also the old value logged for Pref_State.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, -1);
	}

	public static String getStringSharedPreference(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	public static String extractFileNameFromAbsolutePath(String absolutepath) {
		// Returns the text after the last slash, or the whole string when there is none (index -1
		// + 1 = 0); null passes through as null.
		return (absolutepath != null ?
				absolutepath.substring(absolutepath.lastIndexOf("/") + 1, absolutepath.length()) : null);
	}
}
