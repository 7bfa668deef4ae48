/*
 * Serializable holder for a string-keyed map of camera data; the setter stores the given map
 * itself, and it is null until set.
 */
package com.almero.app.vegaremoteshot.etc;

import java.io.Serializable;
import java.util.HashMap;

public class VegaRemoteData implements Serializable {
    private static final long serialVersionUID = 1L;

    private HashMap<String, Object> mCameraHashData = null;
    
    
    public void setCameraHashMapData(HashMap<String, Object> cameraHashData) { 
        mCameraHashData = cameraHashData;    
    }
  
    public HashMap<String, Object> getCameraHashMapData() {
        return mCameraHashData;
    }   
}
