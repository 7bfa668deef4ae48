package com.almero.app.vegacamera.aot;

import android.content.Context;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class AOTUtil {
    private static final String TAG = "AOTUtil";
    private static ImageFileNamer sImageFileNamer = null;
    
    /**
     * Must run before CreateJpegName. Until then sImageFileNamer is null and the synchronized
     * block throws NullPointerException.
     */
    public static void SetImageFlileNamer(Context ctx){
        CameraLog.d(TAG, "[AOTUtil] SetImageFlileNamer()");
        sImageFileNamer = new ImageFileNamer(ctx.getString(R.string.image_file_name_format)); 
    }
    
    public static String CreateJpegName(long dateTaken) {
        // One namer and its counter are shared, and SimpleDateFormat keeps state, so calls are
        // serialized.
        synchronized (sImageFileNamer) {
            return sImageFileNamer.GenerateName(dateTaken);
        }
    }
    
    private static class ImageFileNamer {
        private SimpleDateFormat mFormat;

        // The date (in milliseconds) used to generate the last name.
        private long mLastDate;

        // Number of names generated for the same second.
        private int mSameSecondCount;

        public ImageFileNamer(String format) {
            mFormat = new SimpleDateFormat(format);
        }

        public String GenerateName(long dateTaken) {
            Date date = new Date(dateTaken);
            String result = mFormat.format(date);

            // If the last name was generated for the same second,
            // we append _1, _2, etc to the name.
            if (dateTaken / 1000 == mLastDate / 1000) {
                mSameSecondCount++;
                result += ("_" + mSameSecondCount);
            } else {
                // mLastDate moves only when the second changes. Example: 5000 gives the base name,
                // 5900 gives base_1, and 6100 gives the base name with the count reset.
                mLastDate = dateTaken;
                mSameSecondCount = 0;
            }

            return result;
        }
    }
}
