/*
 * Passes camera activity lifecycle states, given as four int constants, to a single static
 * listener.
 */
package com.almero.app.vegacamera.aot;

public class VEGACameraActivityState {

    public static final int CAMERA_ACTIVITY_STATE_ONCREATE = 0;
    public static final int CAMERA_ACTIVITY_STATE_ONRESUME =1;
    public static final int CAMERA_ACTIVITY_STATE_ONPAUSE =2;
    public static final int CAMERA_ACTIVITY_STATE_ONDESTROY =3;
    /**
     * One static slot, so a new listener replaces the previous one.
     */
    private static VEGACameraActivityStateListener mListener = null;
    //=============================
    // Camera Activity State Listener 
    //=============================    
    public interface VEGACameraActivityStateListener {
        public void onAOTCameraActivityStateListener(int state);
    }
    
    public static void setCameraActivityStateListener(VEGACameraActivityStateListener listener){
        mListener = listener;
    }
    
    public static VEGACameraActivityStateListener getCameraActivityStateListener(){
        return mListener;
    }
    
    /**
     * Calls the listener directly, with no null check, so a listener must be set first.
     */
    public static void sendCameraActivityState(final int state){
        mListener.onAOTCameraActivityStateListener(state);
    }
}
