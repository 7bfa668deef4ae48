/*
 * Static helpers that decode bitmaps from files or bytes with subsampling, read EXIF rotation,
 * list, copy, write and delete files, mask a bitmap to a circle, and keep first-entry flags in
 * SharedPreferences. Most of them catch I/O errors themselves and report failure as null, false or
 * a skipped action instead of throwing.
 */
package com.almero.app.vegacamera.picbest.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.format.DateFormat;

import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Utils {

	/**
	 * This value is used as the SharedPreferences file name, not as a key; the pref_key argument
	 * chooses the entry inside that file.
	 */
	public static final String PREF_KEY_IS_BESTSHOT_FIRST_ENTER = "pref_is_bestshot_first_enter";

	/**
	 * Reads the whole file into memory and then decodes it with subsampling; returns null when the
	 * file cannot be read.
	 */
	public static Bitmap getBitmapFromPath(String path, int width, int height) {
		File file = new File(path);
		byte[] b = getBytesFromFile(file);
		if (b != null) {
			return getBitmapFromByte(b, width, height);
		}
		return null;
	}

	// Reads the EXIF orientation of the image and returns it in degrees.
	public static int getOrientation(String path) {
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
		}
		if (exif != null) {
			// -1 is the default when the tag is absent, and then the method returns 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				// Normal, flipped and unknown orientation values all fall through here and give 0
				// degrees.
				default:
					break;
				}
			}
		}
		return degree;
	}

	/**
	 * Copies the stream in 1024-byte chunks; any IOException, including a missing file, makes it
	 * return null.
	 */
	public static byte[] getBytesFromFile(File f) {
		if (f == null) {
			return null;
		}
		try {
			FileInputStream stream = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			byte[] b = new byte[1024];
			int n;
			while ((n = stream.read(b)) != -1)
				out.write(b, 0, n);
			stream.close();
			out.close();
			return out.toByteArray();

		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * The caller must hold the monitor of object, or wait() throws IllegalMonitorStateException.
	 * An interrupt just ends the wait, and the thread's interrupt flag is cleared.
	 */
	public static void waitWithoutInterrupt(Object object) {
		try {
			object.wait();
		} catch (InterruptedException e) {
			// Should not happen
		}
	}

	/**
	 * Creates the directory if it is missing, then returns the absolute paths of every entry in
	 * it, subdirectories included. Returns null when the directory is empty or cannot be listed.
	 */
	public static String[] getFilesDir(String filePath) {
		String[] pathArray = null;
		File f = new File(filePath);
		if (!f.exists()) {
			f.mkdirs();
		}

		File[] files = f.listFiles();
		ArrayList<String> Paths = new ArrayList<String>();
		if (files != null) {
			for (File file : files) {
				String filepath = file.getAbsolutePath();
				Paths.add(filepath);
			}
			if (Paths.size() == 0) {
				return pathArray;
			}

			pathArray = new String[Paths.size()];
			for (int i=0; i < pathArray.length; i++) {
				pathArray[i] = Paths.get(i);
			}
		}

		return pathArray;
	}

	/**
	 * Unlike getFilesDir, this does not create the directory. It keeps only paths whose lowercase
	 * form ends in "jpg", so "A.JPG" counts.
	 */
	public static String[] getFiles(String filePath) {
		String[] pathArray = null;
		File f = new File(filePath);
		File[] files = f.listFiles();
		ArrayList<String> Paths = new ArrayList<String>();
		int count = 0;
		if (files != null) {
			for (File file : files) {
				String filepath = file.getAbsolutePath();
				if (filepath.toLowerCase().endsWith("jpg")) {
					Paths.add(filepath);
					count++;
				}
				// The check runs after each entry, so at most five paths are returned.
				if (count == 5) {
					break;
				}
			}
			if (Paths.size() == 0) {
				return pathArray;
			}

			pathArray = new String[Paths.size()];
			for (int i=0; i < pathArray.length; i++) {
				pathArray[i] = Paths.get(i);
			}
		}

		return pathArray;
	}

	/**
	 * The circle is inscribed in the bitmap and its radius is half the shorter side. For example,
	 * 200x100 gives centre (100,50) and radius 50. Pixels outside the circle come out transparent,
	 * and the source bitmap is left untouched.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		int mCentreX = bitmap.getWidth() / 2; // get bitmap middle x 
		int mCentreY = bitmap.getHeight() / 2;// get bitmap middle y 
		int myRadius = mCentreX < mCentreY ? mCentreX : mCentreY;  // find smalles a:b

		//  create a new bitmap width of original image
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);

		// create a canvas for the newly created bitmap
		Canvas canvas = new Canvas(output);
		// create and set paint properties
		Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(),bitmap.getHeight());

		paint.setAntiAlias(true);  
		// clear the whole canvas setting transparent
		canvas.drawARGB(0, 0, 0, 0);
		// With SRC_IN only the alpha of this circle matters: it serves as the mask, and the opaque
		// alpha lets the source pixels show fully inside it.
		paint.setColor(0xFF424242);
		// draw a new solid filled circle into center
		canvas.drawCircle(mCentreX, mCentreY, myRadius, paint);
		// now blend the original bitmap with solid filled transparent circle
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Draw bitmap
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Returns null for a null or empty array; BitmapFactory also returns null for data it cannot
	 * decode.
	 */
	public static Bitmap BytesToBimap(byte[] byteArray) {
		if (byteArray != null && byteArray.length > 0) {
			return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		} else {
			return null;
		}
	}

	/**
	 * Returns the largest power of two that is not above n, for example 100 gives 64; n must be
	 * positive.
	 */
	public static int prevPowerOf2(int n) {
		if (n <= 0) throw new IllegalArgumentException();
		return Integer.highestOneBit(n);
	}

	/**
	 * byteArray must not be null. The first decode reads only the bounds. The image is then fully
	 * decoded when either side is below the target. Otherwise it is decoded with a power-of-two
	 * sample size picked from the smaller of the two ratios, so neither side drops below the
	 * target.
	 */
	public static Bitmap getBitmapFromByte(byte[] byteArray, int desWidth, int desHeight)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opts);  
		int imgWidth = opts.outWidth;
		int imgHeight = opts.outHeight;
		Bitmap outBitmap;
		if ( imgWidth < desWidth  || imgHeight < desHeight ) 
		{
			outBitmap =  BytesToBimap(byteArray); // Load picture very small
		} else {
			float wScale = (float)imgWidth/(float)desWidth;
			float hScale = (float)imgHeight/(float)desHeight;
			opts.inJustDecodeBounds = false;
			float scale;
			if (wScale > hScale){
				scale = hScale;
			} else	{
				scale = wScale;
			}

			// Below a ratio of 2, even a sample size of 2 would undershoot the target, so the full
			// image is decoded.
			if(scale < 2){
				outBitmap =  BytesToBimap(byteArray);
			} else {
				int scaleFactor = 1;
				for(int i=0; i<3; i++){  
					// At most three doublings, so the sample size is 1 to 8. For example,
					// 4000x3000 to 640x480 gives scale 6.25 and sample 4, which decodes to
					// 1000x750; a scale of 20 is capped at 8.
					if(scaleFactor*2  <= scale){
						scaleFactor = scaleFactor*2;
					}  
				}
				opts.inSampleSize = scaleFactor;
				outBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opts);                         
			}
		}

		return outBitmap;
	}

	/**
	 * A null dir falls back to Storage.DEFAULT_INTERNAL_DIR. The file name is built from dir,
	 * name, a timestamp to the second and ".jpg", so two writes with the same name in the same
	 * second go to the same file.
	 */
	public static void writeFile(byte[] mybyte, String dir, String name) {
		String strDir = dir;
		if (strDir == null) {
			strDir = Storage.DEFAULT_INTERNAL_DIR;
		}

		long dateTaken = System.currentTimeMillis();
		String date = DateFormat.format("yyyyMMddkkmmss", dateTaken).toString();
		String filename = Util.MakeStringBuilder(strDir, name, date ,".jpg");
		File f = new File(strDir);
		if (!f.exists()) {
			// mkdir creates only the last level; if a parent is missing, opening the stream fails
			// and the error is only printed.
			f.mkdir();
		}
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(filename));
			if (bos != null) {
				bos.write(mybyte);
			}
			if (bos != null) {
				bos.flush();
				bos.close();
				// Clearing bos stops the finally block from closing it again; that block closes
				// the stream only when write or flush threw.
				bos = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e2) {
				}
			}
		}
	}

	/**
	 * Returns without doing anything when either path is null, the source is missing, or the
	 * destination already exists, so an existing file is never overwritten.
	 */
	public static void saveFileFromPath(String srcPath, String destPath, String fileName) {
		if (srcPath == null || destPath == null) {
			return;
		}
		String destFilePath = Util.MakeStringBuilder(destPath, fileName);
		File srcFile = new File(srcPath);
		File destFile = new File(destFilePath);

		if (!srcFile.exists() || destFile.exists()) {
			return;
		}

		File destFileDir = new File(destFile.getParent());

		if(!destFileDir.exists()) {
			destFileDir.mkdirs();
		}
		try {
			// A failure here is ignored; the FileOutputStream below creates the file anyway, or
			// fails and is handled there.
			destFile.createNewFile();
		} catch(IOException ex) {
			ex.getMessage();
		}
		try {
			FileInputStream fis = new FileInputStream(srcPath);
			FileOutputStream fos;
			try {
				// If the destination cannot be opened, the source is closed before the exception
				// is rethrown, and the outer catch prints it.
				fos = new FileOutputStream(destFile);
			} catch (FileNotFoundException e) {
				try {
					fis.close();
				} catch (IOException e2) {
				}
				throw e;
			}
			byte[] buffer = new byte[1024];
			boolean copied = false;
			try {
				int n = 0;
				while((n = fis.read(buffer)) != -1) {
					fos.write(buffer, 0, n);
				}
				// This flag is set only after the whole loop finishes, so a copy that fails
				// partway leaves a partial file, which is deleted below.
				copied = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if(fos != null) 
						fos.close();
					if(fis != null)
						fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!copied) {
				destFile.delete();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Deletes files directly and directories depth-first. It stops at the first child that cannot
	 * be deleted, leaving the rest, and returns false for a path that does not exist.
	 */
	public static boolean DeleteLocalFile(String strPath) {
		boolean bResult = false;
		File file = new File(strPath);
		if (!file.exists()) {
			return bResult;
		}
		if (file.isFile()) {
			bResult = file.delete();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						bResult = DeleteLocalFile(files[i].getAbsolutePath());
						if (!bResult) {
							break;
						}
					} else if (files[i].isDirectory()) {
						bResult = DeleteLocalFile(files[i].getAbsolutePath());
						if (!bResult) {
							break;
						}
					}
				}
			}
			if (bResult) {
				// The directory itself is removed only when the last child deletion succeeded.
				bResult = file.delete();
			}
		}
		return bResult;
	}

	/**
	 * Any exception while opening returns false. Write errors are only printed and still return
	 * true.
	 */
	public static boolean SaveoneLocalFile(Context context, String filename, byte[] mybyte) {
		// openFileOutput writes into the app's private files directory and replaces existing
		// content. A name containing a path separator makes it throw, which is caught below and
		// gives false.
		boolean bResult = true;

		try {
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(fos);
				if (bos != null) {
					bos.write(mybyte);
				}
				if (bos != null) {
					bos.flush();
					bos.close();
					bos = null;
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e2) {
					}
				}
			}
		} catch (Exception e) {
			bResult = false;
		}
		return bResult;
	}
	public static boolean isFirstEntered(Context context, String pref_key) {
		// Returns true until setFirstEntered has stored false for the same key; all keys share
		// this one preferences file.
		SharedPreferences pref = context.getSharedPreferences(PREF_KEY_IS_BESTSHOT_FIRST_ENTER, Context.MODE_PRIVATE);
		return pref.getBoolean(pref_key, true);
	}

	public static void setFirstEntered(Context context, String pref_key) {
		SharedPreferences pref = context.getSharedPreferences(PREF_KEY_IS_BESTSHOT_FIRST_ENTER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(pref_key, false);
		// commit writes synchronously, and its boolean result is ignored.
		editor.commit();
	}
}
