/*
 * Keeps two shared static MediaStore cursors, one over photos and one over videos, and answers
 * per-position questions about their rows for the remote-shot code. A caller first sets a path
 * filter with setCameraWhere or setCamcoderWhere. It then opens or reopens a cursor with CameraCur
 * or CamcoderCur, and reads rows by index through the getters, each of which moves the cursor and
 * reads one column. closeCurser releases both cursors. Rows are sorted by _ID descending, so index
 * 0 is the row with the highest id, and the getters log and return null or 0 on the errors they
 * catch instead of throwing.
 */
package com.almero.app.vegacamera.remoteshot;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.almero.app.vegacamera.util.CameraLog;

import java.io.File;

public class FileControl {
	 private static final String TAG = "FileDao";

	 /**
	  * Base content URI for photos; getCameraUri and caDelelte append a row _ID to it to address a
	  * single image.
	  */
	 private static Uri sStorageURI = Images.Media.EXTERNAL_CONTENT_URI;
	 /**
	  * Base content URI for videos, parsed from a literal; getCamcoderUri appends a row _ID to it.
	  */
	 private static Uri sVideoStorageURI = Uri.parse("content://media/external/video/media");

     /**
      * Photo cursor filtered by cameraWhere; null until CameraCur runs and again after
      * closeCurser. It is static, so every caller shares the same rows and the same current
      * position.
      */
     private static Cursor cCamera;
     /**
      * Video counterpart of cCamera, filled by CamcoderCur.
      */
     private static Cursor cCamcoder ;
     /**
      * Resolver kept from the first CameraCur or CamcoderCur call that finds it unset; caDelelte
      * deletes through it, so a delete before any query removes nothing.
      */
     private static ContentResolver mResolver;
     
     /**
      * Columns fetched for each photo row; the getters find them by name with getColumnIndex, so
      * their order here does not matter.
      */
     private static String[] IMAGE_PROJECTION = new String[] {
         Images.Media._ID,
         Images.Media.TITLE,
         Images.Media.DATA,
         Images.Media.DATE_TAKEN,
         Images.Media.MINI_THUMB_MAGIC,
         Images.Media.ORIENTATION,
         Images.Media.MIME_TYPE
     };
 
     /**
      * Columns fetched for each video row, including RESOLUTION for getCamcoderResolution.
      */
     private static String[] VIDEO_PROJECTION = new String[] {
         Video.Media._ID,
         Video.Media.TITLE,
         Video.Media.DATA,
         Video.Media.DISPLAY_NAME,
         Video.Media.DESCRIPTION,
         Video.Media.DATE_TAKEN,
         Video.Media.MIME_TYPE,
         Video.Media.RESOLUTION
     };

    /**
     * Selection clauses for the two queries; while one is null its query has no filter and returns
     * every row.
     */
    private static String cameraWhere = null; 
    private static String camcoderWhere = null; 
    
    

      /**
       * Closes whichever cursors exist and clears both references, so later path getters return
       * null and the next CameraCur or CamcoderCur opens fresh cursors.
       */
      public static void closeCurser(){
    	  CameraLog.v(TAG, "closeCurser") ;
    	  if(cCamera != null)
    		  cCamera.close();
    	  if(cCamcoder != null)
    		  cCamcoder.close();
    	  cCamera = null;
    	  cCamcoder = null;
      }

    
    /**
     * Builds the photo filter as a substring match on the file path, e.g. a bucket of a'b gives
     * _data Like '%a''b%'. The new clause only affects the next CameraCur call.
     */
    public static void setCameraWhere (String imageBucket) { 
		 // single quotes are doubled so the name cannot end the SQL literal
		 String escaped = (imageBucket == null) ? null : imageBucket.replace("'", "''");
		 cameraWhere = "_data Like '%" + escaped + "%'";     
    }
    
    /**
     * Video filter built the same way; it only affects the next CamcoderCur call.
     */
    public static void setCamcoderWhere (String videoBucket){
		 // single quotes are doubled so the name cannot end the SQL literal
		 String escaped = (videoBucket == null) ? null : videoBucket.replace("'", "''");
		 camcoderWhere = "_data Like '%" + escaped + "%'";     
		 CameraLog.v(TAG, "setCamcoderWhere" + camcoderWhere) ;
		 CameraLog.v(TAG, "setCamcoderWhere" + videoBucket) ;
    }
    
     /**
      * Reopens the photo cursor with the current cameraWhere, newest _ID first. An open previous
      * cursor is closed before the reference is replaced so its resources are released.
      */
     public static void CameraCur(ContentResolver mr){

    	 if (cCamera != null && !cCamera.isClosed()) {
    		 if (cCamera != null) {
    			 cCamera.close();
    	     }
          }

    	 // Only the first resolver is remembered, while the query itself uses mr.
    	 if (mResolver == null) {
    		 mResolver = mr;
    	 }
    	 try{
    		 cCamera = MediaStore.Images.Media.query(
    		 		mr,
    		 		sStorageURI,
    		 		IMAGE_PROJECTION, 
    		 		cameraWhere,
    		 		Images.ImageColumns._ID + " DESC") ;
    		 if (cCamera != null)
    		 cCamera.requery();
    	 } catch(SQLiteException e){
    	 }
    	 

     }

    /**
     * Video counterpart of CameraCur, using camcoderWhere with the video URI and projection.
     */
    public static void CamcoderCur(ContentResolver mr){

   	 if (cCamcoder != null && !cCamcoder.isClosed()) {
   		 if (cCamcoder != null) {
   			 cCamcoder.close();
    	 }
   	 }

   	 if (mResolver == null) {
		 mResolver = mr;
   	 }
   	 try{
	      	cCamcoder = MediaStore.Images.Media.query(
			 		mr,
			 		sVideoStorageURI,
			 		VIDEO_PROJECTION, 
			 		camcoderWhere,
	                 Images.ImageColumns._ID + " DESC") ;
			if (cCamcoder != null)
	        cCamcoder.requery();
   	 } catch(SQLiteException e){
   	 }
    }
    
    /**
     * Reads the RESOLUTION column of the video row at idx; an index outside 0..count-1 makes
     * moveToPosition return false and the method returns null.
     */
    public static String getCamcoderResolution(int idx) { 
    	String ret = null;
     	try {
            boolean isOk = cCamcoder.moveToPosition(idx);
            if(isOk)
            	ret = cCamcoder.getString(cCamcoder.getColumnIndex(Video.VideoColumns.RESOLUTION));
     	} catch(SQLiteException e){
     		CameraLog.e(TAG, "CamcoderCur e " + e.getMessage());
		    return null;
		}
     	CameraLog.v(TAG, "resolution " + ret) ;
    	return ret;
    }
    
    
    /*
     * Returns null when the entry is missing or its file no longer exists.
     */
    public static String getCameraPath(int idx) {
    	if(cCamera == null)
    		return null;
    	String path = null;
    	try{
	      	boolean isOk = cCamera.moveToPosition(idx);
	      	if (isOk){
	        	path = cCamera.getString(cCamera.getColumnIndex(Images.ImageColumns.DATA));
	      	}
    	} catch(SQLiteException e){
		    return null;
		}
    	// If no row was read, path is still null, new File(null) throws NullPointerException and
    	// the catch leaves null as the result. A row whose file has been removed from disk also
    	// yields null.
    	try {
			File mPath = new File(path);
			if (!mPath.exists()) {
				path = null;
			}
		} catch (Exception e) {
		}
      	return path;
    }
    /**
     * Video counterpart of getCameraPath: null for a missing cursor, an out-of-range index or a
     * file that no longer exists.
     */
    public static String getCamcoderPath(int idx) {
    	if(cCamcoder == null)
    		return null;
      String path = null;
      try{
      	boolean isOk = cCamcoder.moveToPosition(idx);
      	if (isOk) {
        	path = cCamcoder.getString(cCamcoder.getColumnIndex(Images.ImageColumns.DATA));
      	}
      } catch(SQLiteException e){
		    return null;
		}
    	try {
		  
			File mPath = new File(path);
			if (!mPath.exists()) {
				path = null;
			}
		} catch (Exception e) {
		}
      return path;
    }
    /**
     * Derives a bare name from the DATA path: the text after the last slash, without its last
     * extension. Example: /sdcard/DCIM/Camera/IMG_1.jpg gives IMG_1.jpg, then the dot at index 5
     * cuts it to IMG_1. A path with no slash gives lastIndexOf -1, plus 1 is 0, so the whole path
     * is kept.
     */
    public static String getCameraName(int idx) {
        String displayName = null;
        try{

           	boolean isOk = cCamera.moveToPosition(idx);
             if (isOk) {
	             String fullname = cCamera.getString(cCamera.getColumnIndex(Images.ImageColumns.DATA));
	             
	             if (fullname == null) return null;
	             int slashIndex = fullname.lastIndexOf("/") + 1;
	             displayName = fullname.substring(slashIndex, fullname.length());

	             // The extension is cut only when the file name contains a dot; otherwise the
	             // whole name is kept.
	             int dotIndex = displayName.lastIndexOf(".");
	             if (dotIndex >= 0)
	  		   	 displayName = displayName.substring(0, dotIndex);
             }
        } catch(SQLiteException e){
        	CameraLog.e(TAG, "getCameraName e " + e.getMessage());
		    return null;
		}
        CameraLog.v(TAG, "getCameraName " + displayName) ;
      		
        return displayName;
    }
    /**
     * Same derivation for the video row at idx; this catch takes any exception, not only
     * SQLiteException, logs it and returns null.
     */
    public static String getCamcoderName(int idx) {
        String displayName = null;
        try{
           boolean isOk = cCamcoder.moveToPosition(idx);
             if (isOk) {
            	 
            	 String fullname = cCamcoder.getString(cCamcoder.getColumnIndex(Video.VideoColumns.DATA));
            	 
	             if (fullname == null) return null;
	  		   	  int slashIndex = fullname.lastIndexOf("/") + 1;
	  		   	  displayName = fullname.substring(slashIndex, fullname.length());

                  int dotIndex = displayName.lastIndexOf(".");
    		   	  displayName = displayName.substring(0, dotIndex);
    		   	  
             }
        } catch(Exception e){
        	CameraLog.e(TAG, "getCamcoderName e " + e.getMessage());
		    return null;
		}
        CameraLog.v(TAG, "getCamcoderName " + displayName) ;
       
        return displayName;
    }
    /**
     * MIME type string of the photo row at idx, or null when the index is out of range or the read
     * fails.
     */
    public static String getCameraType(int idx) {
         String mime_type = null;
         try{
           	boolean isOk = cCamera.moveToPosition(idx);
	        if (isOk) {
	 
	        	mime_type = cCamera.getString(cCamera.getColumnIndex(Images.ImageColumns.MIME_TYPE));
	        }
        } catch(Exception e){
        	CameraLog.e(TAG, "getCameraType e " + e.getMessage());
		    return null;
		}
        CameraLog.v(TAG, "getCameraType " + mime_type) ;
       
        return mime_type;
    }
    /**
     * Video counterpart of getCameraType.
     */
    public static String getCamcoderType(int idx) {
        String mime_type = null;
        try{
         boolean isOk = cCamcoder.moveToPosition(idx);
         if (isOk) {
        	mime_type = cCamcoder.getString(cCamcoder.getColumnIndex(Video.VideoColumns.MIME_TYPE));
      	  }
        } catch(Exception e){
        	CameraLog.e(TAG, "getCamcoderType e " + e.getMessage());
		    return null;
		}
        CameraLog.v(TAG, "getCamcoderType " + mime_type) ;
       
      	return mime_type;
    }
    
    /**
     * Returns the _ID of the video row at idx, or 0 when the position is invalid or the read
     * throws.
     */
    public static long getCamcoderID(int idx) {
        long id = 0;
        try{
            boolean isOk = cCamcoder.moveToPosition(idx);
        if (isOk) {
        	id = cCamcoder.getLong(cCamcoder.getColumnIndex(Images.Media._ID));
           	}
        } catch(Exception e){
        	CameraLog.e(TAG, "getCamcoderUri e " + e.getMessage());
		    id = 0;
		}
    	return id;
    	
    }
    
    /**
     * Builds one photo's content URI by appending the row's _ID to sStorageURI, e.g. id 42 gives
     * that base URI followed by /42.
     */
    public static Uri getCameraUri(int idx) {
        Uri url_photo = null;
        try{
          	boolean isOk = cCamera.moveToPosition(idx);
            if (isOk) {
    	    	String _id = cCamera.getString(cCamera.getColumnIndex(Images.ImageColumns._ID));
    	      	url_photo = Uri.withAppendedPath(sStorageURI,_id);

    	     
            }
        } catch(Exception e){
        	CameraLog.e(TAG, "getCameraUri e " +  e.getMessage());
		    url_photo = null;
		}
    	return url_photo;
    	
    }

    
    /**
     * Video counterpart of getCameraUri, built on sVideoStorageURI.
     */
    public static Uri getCamcoderUri(int idx) {
        Uri video = null;
        try{
            boolean isOk = cCamcoder.moveToPosition(idx);
	        if (isOk) {
		      	String _id = cCamcoder.getString(cCamcoder.getColumnIndex(Video.VideoColumns._ID));
		    	video = Uri.withAppendedPath(sVideoStorageURI, _id);
	       	}
        } catch(Exception e){
        	CameraLog.e(TAG, "getCamcoderUri e " + e.getMessage());
		    video = null;
		}
    	return video;
    	
    }

    
    /**
     * Row count of the photo cursor; if the cursor was never opened, the call throws inside the
     * try and 0 is reported, so callers can loop over 0..len-1 without a null check.
     */
    public static int getCameralength() {
      int len = 0;
      try{
    	len = cCamera.getCount();
      } catch(Exception e){
 		CameraLog.e(TAG, "getCameralength e " + e.getMessage());
		    len = 0;
		}
    	return len;
    }
    
    /**
     * Video counterpart of getCameralength.
     */
    public static int getCamcoderlength() {
        int len2 = 0;
        try{
        	len2 = cCamcoder.getCount();
        } catch(Exception e){
     		CameraLog.e(TAG, "getCamcoderlength e " + e.getMessage());
			len2 = 0;
		}
      return len2;
    }
    
    /**
     * Deletes the photo row at idx through the stored resolver, then requeries so the count and
     * positions reflect the removal, which moves every row after idx one position earlier. The
     * result is true in every case, and errors appear only in the log.
     */
    public static boolean caDelelte(int idx) {
        	CameraLog.v(TAG, "caDelelte") ;
        	try{
        		cCamera.moveToPosition(idx);
	        	Uri itemUri = Uri.withAppendedPath(sStorageURI,cCamera.getString(cCamera.getColumnIndex(Images.ImageColumns._ID)));
	        	if (mResolver!=null)
	        	mResolver.delete(itemUri, null, null);
	            cCamera.requery();
        	} catch(Exception e){
         	   CameraLog.e(TAG, "caDelelte e " + e.getMessage());	
        	} 	
        return true;
    }

}
