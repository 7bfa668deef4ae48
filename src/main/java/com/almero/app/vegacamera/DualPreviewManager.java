/*
 * Process-wide singleton that turns the main and front camera preview sizes, a fixed 1920x1080
 * display and an orientation into normalized values for a dual-camera overlay filter and a media
 * encoder filter. Callers first pass in the filters, profile, resolutions and orientation through
 * the setters. updateDualView then picks the base camera from mMainPosition, fits its size inside
 * the display and pushes the video size to the encoder. After that, updateUpperPreviewPosition and
 * updateDividePosition turn on-screen pixels into fractions of the fitted preview. Overlay updates
 * are skipped while no overlay filter is set.
 */
package com.almero.app.vegacamera;

import android.filterfw.core.Filter;
import android.filterpacks.videosink.MediaEncoderFilter3;
import android.media.CamcorderProfile;

import com.almero.app.vegacamera.dual.DualCameraRes;
import com.almero.app.vegacamera.dual.ViewPosition;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class DualPreviewManager {

    /**
     * Created eagerly, so all callers share one set of sizes and filters.
     */
    static private DualPreviewManager INSTANCE = new DualPreviewManager();
    static private String TAG = "DualPreviewManager";

    /**
     * Display size; no shown code changes it, so mDisplayRatio stays 1920/1080, about 1.778.
     */
    private int mDisplayWidth = 1920;
    private int mDisplayHeight = 1080;
    private float mDisplayRatio = 0;
    /**
     * Margins in display pixels between the fitted dual preview and the display edge, set by
     * setDualPreviewResolution; the axis the preview fills gets a negative value.
     */
    private int   mDisplaydh = 0,mDisplaydw = 0;
    
    //main camera's raw resolution
    private int mMainPreviewWidth = 1920;
    private int mMainPreviewHeight = 1080;
    
    //front camera's raw resolution   
    private int mFrontPreviewWidth = 1920;
    private int mFrontPreviewHeight = 1080;
    
    //upperPreview size
    private float mTextureWidth = 0;
    /**
     * Upper preview rectangle as fractions, recomputed by updateUpperPreviewPosition.
     */
    private float mTextureHeight = 0;
    
    //upperPreview position
    private float mTextureX = 0;
    private float mTextureY = 0;
    
    /**
     * 0 makes the main camera the base preview and the front camera the upper one; any other value
     * swaps them in the getters, though updatePosition acts only on 0 and 1.
     */
    private int mMainPosition = 0;
    
    //divideX position
    private float mDivideX = 0.0f;
    
    //dual output resolution
    private int mDualPreviewWidth = 1920;
    private int mDualPreviewHeight = 1080;
    private float mDualPreviewRatio = 0;
    
    //videoSize
    private int mVideoFrameWidth = 1920;
    private int mVideoFrameHeight = 1080;
    
    //portrait(90 or 270), landscape(0 or 180)
    private int mOrientation = 0; 

    
    private Filter mOverlayBoxSrc = null;
    private Filter mMediaEncorderSrc = null;
    private CamcorderProfile mProfile = null;
    
    private DualPreviewManager(){
        mDisplayRatio = (float)mDisplayWidth/(float)mDisplayHeight;
    }
    
    static public DualPreviewManager getInstance(){
        return INSTANCE;
    }
    
    private void setVideoResolution(int width, int height){
        mVideoFrameWidth = width;
        mVideoFrameHeight = height;
    }
    
    /**
     * Scales the source by the smaller of the two display-to-source ratios, so it fits inside the
     * display with its aspect kept. For 1440x1080, r1 is 1.0 and r2 about 1.333, so r1 is used and
     * the size stays 1440x1080 with ratio 1.333; mDisplaydw becomes (1920-1440)/2 = 240 and
     * mDisplaydh becomes (1080-1440)/2 = -180.
     */
    private void setDualPreviewResolution(int width, int height){
        
        float r1 = (float)mDisplayHeight/(float)height;
        float r2 = (float)mDisplayWidth/(float)width;
        
        if ( r1 > r2 ) {
            mDualPreviewHeight = (int)(height*r2);
            mDualPreviewWidth = (int)(width*r2);
        } else {
            mDualPreviewHeight = (int)(height*r1);
            mDualPreviewWidth = (int)(width*r1);
        }
        
        mDisplaydh = (int)((mDisplayHeight - mDualPreviewHeight * ((float)mDisplayWidth/(float)mDualPreviewWidth))/2.0f);
        mDisplaydw = (int)((mDisplayWidth - mDualPreviewWidth * ((float)mDisplayHeight/(float)mDualPreviewHeight))/2.0f);
        mDualPreviewRatio = (float)mDualPreviewWidth/(float)mDualPreviewHeight;
    }
    
    /**
     * Re-sends the current position to the overlay filter, then sizes the video and dual preview
     * from the base camera; positions other than 0 and 1 leave both unchanged.
     */
    public void updatePosition(){
        setMainPosition(mMainPosition); 
        if(mMainPosition == 0 ){
            setVideoResolution(mMainPreviewWidth, mMainPreviewHeight);
            setDualPreviewResolution(mMainPreviewWidth, mMainPreviewHeight);
        }
        else if( mMainPosition == 1 ){
            setVideoResolution(mFrontPreviewWidth, mFrontPreviewHeight);
            setDualPreviewResolution(mFrontPreviewWidth, mFrontPreviewHeight);
        }
    }
    
    public void updateFrameOrientation(int orientation){
       
        if(mOverlayBoxSrc != null)
            mOverlayBoxSrc.setInputValue("orientation",orientation);
    }
 
    private void updateOverlayBox(float sX, float sY, float width, float height){
        if(mOverlayBoxSrc != null)
            mOverlayBoxSrc.setInputValue("upperPosition", new ViewPosition(sX, sY, width, height));
    }
    
    private void updateDivideX(float divideX){
        if(mOverlayBoxSrc != null)
            mOverlayBoxSrc.setInputValue("divideX", divideX);
    }
    
    public void setUpperDraw(boolean isUpperDraw) {
        if(mOverlayBoxSrc != null)
            mOverlayBoxSrc.setInputValue("isUpperDraw", isUpperDraw);
    }
    
    public void setOverlayFrame(DualCameraRes.DualRes res){

        if(mOverlayBoxSrc != null){
            String dualType = res.toString();
            // For the instant frame the frame bitmap is replaced with the result of
            // Util.WriteOnBitmap before the resource is handed over, so the passed object is
            // changed.
            if(dualType.equals("instant")){
                res.setFrameBitmap(Util.WriteOnBitmap(res.getFrameBitmap()));
            }
            mOverlayBoxSrc.setInputValue("dualRes", res);
        }
    }
    
    /**
     * setEncoderSource must have been called first, as this filter is used without a null check.
     */
    private void updateMediaencorder(int width, int height){
        
        mMediaEncorderSrc.setInputValue("recordingProfile", mProfile);
        mMediaEncorderSrc.setInputValue("width", width);
        mMediaEncorderSrc.setInputValue("height", height);
    }
    
    public void setEncoderListener(MediaEncoderFilter3.OnRecordingDoneListener onRecordingDoneListener, MediaEncoderFilter3.OnRecordingStartListener onRecordingStartListener){
        mMediaEncorderSrc.setInputValue("recordingDoneListener", onRecordingDoneListener);
        mMediaEncorderSrc.setInputValue("recordingStartListener", onRecordingStartListener);
    }
    
    public void updateUpperPreviewPosition(int l, int t, int r, int b){
        
        CameraLog.i(TAG,"updateUpperPreviewPosition : left " + l + " top " + t + " right " + r + " bottom " + b);
        
        // Portrait: the rectangle is mapped with axes swapped, so texture x comes from the
        // distance of the bottom edge to the display height and texture y from the left edge.
        if( mOrientation == 90 || mOrientation == 270 ) {
            // Display wider than the preview: the horizontal margin mDisplaydw is taken off the
            // left edge before scaling.
            if( mDisplayRatio > mDualPreviewRatio ) {
                mTextureX = (float)(mDisplayHeight- b)/(float)mDisplayHeight;
                mTextureY = (mDualPreviewHeight*(float)(l-mDisplaydw))/(mDisplayHeight*(float)mDualPreviewWidth);
                mTextureWidth = (float)(b-t)/(float)mDisplayHeight;
                mTextureHeight = (mDualPreviewHeight * (float)(r-l))/((float)mDisplayHeight*mDualPreviewWidth);
                CameraLog.d(TAG,"updateUpperPreviewPosition 1 mDisplayHeight" + mDisplayHeight + ", mDualPreviewHeight"+ mDualPreviewHeight + ", mDisplaydw " + mDisplaydw + ", mDualPreviewWidth" + mDualPreviewWidth);
            } else if ( mDisplayRatio < mDualPreviewRatio ) {
                mTextureX = (mDualPreviewWidth * (float)(t-mDisplaydh))/((float)mDisplayWidth*mDualPreviewHeight);
                mTextureY = (float)l/(float)mDisplayWidth;
                mTextureWidth = (mDualPreviewWidth*(float)(b-t))/((float)mDisplayWidth*(float)mDualPreviewHeight);
                mTextureHeight = (float)(r-l)/(float)mDisplayWidth;
                CameraLog.d(TAG,"updateUpperPreviewPosition 2 mDualPreviewWidth" + mDualPreviewWidth + ", mDisplayWidth"+ mDisplayWidth + ", mDisplaydh " + mDisplaydh + ", mDualPreviewHeight" + mDualPreviewHeight);
            } else if ( mDisplayRatio == mDualPreviewRatio ) {
                mTextureX = (float)(mDisplayHeight-b)/(float)mDisplayHeight;
                mTextureY = (float)l/(float)mDisplayWidth;
                mTextureWidth = (float)(b-t)/(float)mDisplayHeight;
                mTextureHeight = (float)(r-l)/ (float)mDisplayWidth;
                CameraLog.d(TAG,"updateUpperPreviewPosition 3 mDisplayHeight" + mDisplayHeight + ", mDisplayWidth"+ mDisplayWidth);
            }
        } else {
            if( mDisplayRatio > mDualPreviewRatio ) {
                // With a 1440x1080 preview mDisplaydw is 240, so l=600, t=0, r=960, b=540 gives
                // x=0.25, y=0, width=0.25, height=0.5.
                mTextureX = (float)(l-mDisplaydw)/(float)mDualPreviewWidth;
                mTextureY = (float)t/(float)mDualPreviewHeight;
                mTextureWidth = (float)(r-l)/(float)mDualPreviewWidth;
                mTextureHeight = (float)(b-t)/(float)mDualPreviewHeight;
                CameraLog.d(TAG,"updateUpperPreviewPosition 1 mDisplayHeight" + mDisplayHeight + ", mDualPreviewHeight"+ mDualPreviewHeight + ", mDisplaydw " + mDisplaydw + ", mDualPreviewWidth" + mDualPreviewWidth);
            } else if ( mDisplayRatio < mDualPreviewRatio ) {
                mTextureX = (float)l/(float)mDualPreviewWidth;
                mTextureY = (float)(t-mDisplaydh)/(float)mDualPreviewHeight;
                mTextureWidth = (float)(r-l)/(float)mDualPreviewWidth;
                mTextureHeight = (float)(b-t)/(float)mDualPreviewHeight;
                CameraLog.d(TAG,"updateUpperPreviewPosition 2 mDualPreviewWidth" + mDualPreviewWidth + ", mDisplayWidth"+ mDisplayWidth + ", mDisplaydh " + mDisplaydh + ", mDualPreviewHeight" + mDualPreviewHeight);
            } else if ( mDisplayRatio == mDualPreviewRatio ){
                mTextureX = (float)l/(float)mDualPreviewWidth;
                mTextureY = (float)t/(float)mDualPreviewHeight;
                mTextureWidth = (float)(r-l)/(float)mDualPreviewWidth;
                mTextureHeight = (float)(b-t)/ (float)mDualPreviewHeight;
                CameraLog.d(TAG,"updateUpperPreviewPosition 3 mDisplayHeight" + mDisplayHeight + ", mDisplayWidth"+ mDisplayWidth);
            }
        }
        
        // Sends the stored values; if none of the three ratio checks matched, the previous
        // rectangle is sent again.
        updateOverlayBox(mTextureX, mTextureY, mTextureWidth, mTextureHeight);
        
        CameraLog.d(TAG,"updateUpperPreviewPosition x,y" + mTextureX + "," + mTextureY + "   " + mTextureWidth + "X" + mTextureHeight);
    }
    
    public void updateDividePosition(int x){
        // Pixel x as a fraction of the fitted width, e.g. 720 on a 1440-wide preview gives 0.5.
        mDivideX = (float)x/(float)mDualPreviewWidth;
        updateDivideX(mDivideX);
    }
    
    public void updateDualView(){
        // updatePosition must run first so the video frame size matches the current base camera
        // before it reaches the encoder.
        updatePosition();
        updateMediaencorder(mVideoFrameWidth, mVideoFrameHeight);
    }
    
    public void setMainPosition(int position){
        mMainPosition = position;
        if ( mOverlayBoxSrc != null )
            mOverlayBoxSrc.setInputValue("mainPosition", mMainPosition);
    }
    
    public int getMainPosition(){
        return mMainPosition;
    }
    
    public void setOrientation(int orientation){
        mOrientation = orientation;
    }
    
    public void setMainResolution(int width, int height){
        mMainPreviewWidth = width;
        mMainPreviewHeight = height;
    }
    
    public void setFrontResolution(int width, int height){
        mFrontPreviewWidth = width;
        mFrontPreviewHeight = height;
    }
    
    public void setProfile(CamcorderProfile profile){
        mProfile = profile;
    }
    
    public void setOverlayBoxSource(Filter overlayBoxSrc){
        mOverlayBoxSrc = overlayBoxSrc;
    }
    
    public void setEncoderSource(Filter encoderSrc){
        mMediaEncorderSrc = encoderSrc;
    }    
    
    /**
     * Base size follows the camera chosen by mMainPosition; the upper getters return the other
     * camera.
     */
    public int getBasePreviewWidth(){
        return (mMainPosition == 0 ? mMainPreviewWidth : mFrontPreviewWidth);
    }
    
    public int getBasePreviewHeight(){
        return (mMainPosition == 0 ? mMainPreviewHeight : mFrontPreviewHeight);
    }
    
    public int getUpperPreviewWidth(){
        return (mMainPosition == 0 ? mFrontPreviewWidth : mMainPreviewWidth);
    }
    
    public int getUpperPreviewHeight(){
        return (mMainPosition == 0 ? mFrontPreviewHeight : mMainPreviewHeight);
    }
}
