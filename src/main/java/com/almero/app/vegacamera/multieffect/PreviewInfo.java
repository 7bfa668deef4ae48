/*
 * Adds resource loading to PreviewFilterData: getPageInfo copies one page of filters into the
 * caller's array, then reads each filter's raw text resource and hands it to that filter.
 */
package com.almero.app.vegacamera.multieffect;

import android.content.res.Resources;

import com.almero.app.vegacamera.ActivityBase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class PreviewInfo extends PreviewFilterData
 {
    public static final int MAX_PAGE = 1;
    public static final int SEPRATE_NUM = 9; 
    private ActivityBase mCameraActivity;

    public PreviewInfo(ActivityBase activity){
        mCameraActivity = activity;
    }
    
    /**
     * getIdentifier gives 0 for an unknown name, so openRawResource throws NotFoundException,
     * which the catch turns into an empty string; other I/O errors propagate to the caller. The
     * text is read in 1 KB chunks.
     */
    private String loadRawString(String file) throws Exception {
        int resid;
        int len;
        InputStream is;
        byte[] buf = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            resid = mCameraActivity.getResources().getIdentifier(file, "raw", mCameraActivity.getPackageName());
            is = mCameraActivity.getResources().openRawResource(resid);
            
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }

            is.close();
        } catch(Resources.NotFoundException e){
            // a missing resource yields an empty string
        }
        return baos.toString();
    }
    
    /**
     * mFilter needs room for nine entries and receives references to the shared page objects; an
     * exception while loading one filter is printed and the loop moves on.
     */
    public void getPageInfo(PreviewFilter[] mFilter, int index) {
        switch(index){
        case 0:
            System.arraycopy(mPagePreview_0, 0, mFilter, 0, mPagePreview_0.length);
            break;
        case 1:
            System.arraycopy(mPagePreview_1, 0, mFilter, 0, mPagePreview_1.length);        
            break;
        default:
            break;
        }
        
        for(PreviewFilter filter : mFilter){
            try {
                filter.readRawFromFile(loadRawString(filter.getFragmentFileName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
