package com.almero.app.vegacamera.exif;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.os.Build;

import com.almero.app.vegacamera.util.CameraLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Carries the EXIF of one shot from the camera JPEG to the saved file. The saved bytes are often a
 * re-encoded picture with no EXIF of its own, so the tags are held here between readExif and the
 * write, and the framework's ExifInterface puts them into the written file.
 */
public class ExifInterface {
	private static final String TAG = "ExifInterface";

	private final Map<String, String> mTags = new HashMap<String, String>();
	private byte[] mThumbnail = null;

	/**
	 * Replaces the held tags with those of this JPEG. Tags that describe where data sits in the
	 * old file are left out, since they mean nothing in the file written later.
	 */
	public void readExif(byte[] jpeg) throws IOException {
		android.media.ExifInterface in = new android.media.ExifInterface(new ByteArrayInputStream(jpeg));
		mTags.clear();
		mThumbnail = null;
		for (Field f : android.media.ExifInterface.class.getFields()) {
			String name = f.getName();
			if (!name.startsWith("TAG_") || name.contains("THUMBNAIL") || name.contains("INTERCHANGE")
					|| name.contains("STRIP") || name.contains("OFFSET")) {
				continue;
			}
			try {
				String tag = (String) f.get(null);
				String value = in.getAttribute(tag);
				if (value != null) {
					mTags.put(tag, value);
				}
			} catch (IllegalAccessException e) {
				CameraLog.w(TAG, e);
			}
		}
	}

	/** Adds what the camera knew at capture time over the tags read from the picture. */
	public void WriteExifAll(Camera.Parameters param, int width, int height, long dateTaken, Location loc, Bitmap thumb) {
		mTags.put(android.media.ExifInterface.TAG_MAKE, Build.MANUFACTURER);
		mTags.put(android.media.ExifInterface.TAG_MODEL, Build.MODEL);
		mTags.put(android.media.ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
		mTags.put(android.media.ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));
		mTags.put(android.media.ExifInterface.TAG_PIXEL_X_DIMENSION, String.valueOf(width));
		mTags.put(android.media.ExifInterface.TAG_PIXEL_Y_DIMENSION, String.valueOf(height));

		// Callers hand in pixels already turned upright when the camera JPEG carried no
		// orientation (the panorama is rotated before it is saved); the framework reads a missing
		// orientation as 0, undefined.
		String orientation = mTags.get(android.media.ExifInterface.TAG_ORIENTATION);
		if (orientation == null || orientation.equals(String.valueOf(android.media.ExifInterface.ORIENTATION_UNDEFINED))) {
			mTags.put(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(android.media.ExifInterface.ORIENTATION_NORMAL));
		}

		String date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(dateTaken));
		mTags.put(android.media.ExifInterface.TAG_DATETIME, date);
		mTags.put(android.media.ExifInterface.TAG_DATETIME_ORIGINAL, date);
		mTags.put(android.media.ExifInterface.TAG_DATETIME_DIGITIZED, date);

		if (param != null) {
			float focal = param.getFocalLength();
			if (focal > 0) {
				mTags.put(android.media.ExifInterface.TAG_FOCAL_LENGTH, Math.round(focal * 100) + "/100");
			}
			String wb = param.getWhiteBalance();
			if (wb != null) {
				mTags.put(android.media.ExifInterface.TAG_WHITE_BALANCE, Camera.Parameters.WHITE_BALANCE_AUTO.equals(wb) ? "0" : "1");
			}
			String flash = param.getFlashMode();
			if (flash != null) {
				// Bit 0 says the flash fired; only the forced modes are sure to have fired it.
				boolean fired = Camera.Parameters.FLASH_MODE_ON.equals(flash) || Camera.Parameters.FLASH_MODE_TORCH.equals(flash);
				mTags.put(android.media.ExifInterface.TAG_FLASH, fired ? "1" : "0");
			}
		}

		if (loc != null) {
			double lat = loc.getLatitude();
			double lon = loc.getLongitude();
			mTags.put(android.media.ExifInterface.TAG_GPS_LATITUDE, _ToRational(lat));
			mTags.put(android.media.ExifInterface.TAG_GPS_LATITUDE_REF, lat >= 0 ? "N" : "S");
			mTags.put(android.media.ExifInterface.TAG_GPS_LONGITUDE, _ToRational(lon));
			mTags.put(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, lon >= 0 ? "E" : "W");
			if (loc.hasAltitude()) {
				double alt = loc.getAltitude();
				mTags.put(android.media.ExifInterface.TAG_GPS_ALTITUDE, Math.round(Math.abs(alt) * 100) + "/100");
				mTags.put(android.media.ExifInterface.TAG_GPS_ALTITUDE_REF, alt >= 0 ? "0" : "1");
			}
			SimpleDateFormat utc = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
			utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
			String[] stamp = utc.format(new Date(loc.getTime())).split(" ");
			mTags.put(android.media.ExifInterface.TAG_GPS_DATESTAMP, stamp[0]);
			mTags.put(android.media.ExifInterface.TAG_GPS_TIMESTAMP, stamp[1]);
			if (loc.getProvider() != null) {
				mTags.put(android.media.ExifInterface.TAG_GPS_PROCESSING_METHOD, loc.getProvider());
			}
		}

		if (thumb != null) {
			setCompressedThumbnail(thumb);
		}
	}

	/** Degrees as the deg/1,min/1,sec*1000/1000 rationals that EXIF GPS tags take. */
	private static String _ToRational(double value) {
		value = Math.abs(value);
		int deg = (int) value;
		value = (value - deg) * 60;
		int min = (int) value;
		int sec = (int) Math.round((value - min) * 60 * 1000);
		return deg + "/1," + min + "/1," + sec + "/1000";
	}

	/** The thumbnail goes into the written file as JPEG, as EXIF readers expect. */
	public void setCompressedThumbnail(Bitmap thumb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
		mThumbnail = out.toByteArray();
	}

	/**
	 * The caller writes the bare JPEG into this stream; the tags go in when it is closed, since the
	 * framework can only add them to a complete file.
	 */
	public OutputStream getExifWriterStream(final String path) {
		return new ByteArrayOutputStream() {
			private boolean bClosed = false;

			@Override
			public void close() throws IOException {
				if (bClosed) {
					return;
				}
				bClosed = true;
				writeExif(toByteArray(), path);
			}
		};
	}

	/** Writes the JPEG to path, then the held tags and thumbnail into it. */
	public void writeExif(byte[] jpeg, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			// One APP1 segment holds at most 64 KiB, so a larger thumbnail is left out.
			if (mThumbnail != null && mThumbnail.length < 65000) {
				// The framework keeps a thumbnail it finds in the file but cannot add one, so the
				// JPEG is written with an EXIF block holding only the thumbnail.
				int skip = _ExifSegmentEnd(jpeg);
				out.write(jpeg, 0, 2);
				out.write(_ThumbnailSegment());
				out.write(jpeg, skip, jpeg.length - skip);
			} else {
				out.write(jpeg);
			}
		} finally {
			out.close();
		}

		android.media.ExifInterface exif = new android.media.ExifInterface(path);
		for (Map.Entry<String, String> e : mTags.entrySet()) {
			exif.setAttribute(e.getKey(), e.getValue());
		}
		exif.saveAttributes();
	}

	/**
	 * Offset just past SOI and any EXIF APP1 segments right behind it, so an old EXIF block (with
	 * its old thumbnail) is not carried along beside the new one.
	 */
	private static int _ExifSegmentEnd(byte[] jpeg) {
		int pos = 2;
		while (pos + 10 <= jpeg.length && (jpeg[pos] & 0xff) == 0xff && (jpeg[pos + 1] & 0xff) == 0xe1
				&& jpeg[pos + 4] == 'E' && jpeg[pos + 5] == 'x' && jpeg[pos + 6] == 'i' && jpeg[pos + 7] == 'f') {
			pos += 2 + (((jpeg[pos + 2] & 0xff) << 8) | (jpeg[pos + 3] & 0xff));
		}
		return pos;
	}

	/**
	 * APP1 "Exif" segment, big-endian TIFF: IFD0 holds one orientation entry (the framework drops
	 * an empty IFD and the IFD chain behind it) and links to IFD1, which points at the thumbnail.
	 */
	private byte[] _ThumbnailSegment() {
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		// Header, IFD0 at offset 8.
		_Put(tiff, 0x4d4d, 2); _Put(tiff, 42, 2); _Put(tiff, 8, 4);
		// IFD0: 1 entry (orientation, SHORT, 1 = normal), next IFD at 8 + 2 + 12 + 4 = 26.
		_Put(tiff, 1, 2);
		_Put(tiff, 0x0112, 2); _Put(tiff, 3, 2); _Put(tiff, 1, 4); _Put(tiff, 1 << 16, 4);
		_Put(tiff, 26, 4);
		// IFD1: 2 entries, thumbnail right after it at 26 + 2 + 24 + 4 = 56.
		_Put(tiff, 2, 2);
		_Put(tiff, 0x0201, 2); _Put(tiff, 4, 2); _Put(tiff, 1, 4); _Put(tiff, 56, 4);
		_Put(tiff, 0x0202, 2); _Put(tiff, 4, 2); _Put(tiff, 1, 4); _Put(tiff, mThumbnail.length, 4);
		_Put(tiff, 0, 4);
		tiff.write(mThumbnail, 0, mThumbnail.length);

		ByteArrayOutputStream seg = new ByteArrayOutputStream();
		_Put(seg, 0xffe1, 2);
		_Put(seg, 2 + 6 + tiff.size(), 2);
		seg.write('E'); seg.write('x'); seg.write('i'); seg.write('f'); seg.write(0); seg.write(0);
		byte[] body = tiff.toByteArray();
		seg.write(body, 0, body.length);
		return seg.toByteArray();
	}

	private static void _Put(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = bytes - 1; i >= 0; i--) {
			out.write((value >> (8 * i)) & 0xff);
		}
	}
}
