/*
 * Takes one still picture through android.hardware.Camera, runs the JPEG through
 * MultiEffect.ProcessEffect on an AsyncTask, and then saves it. onCapture writes rotation and GPS
 * into the parameters, calls takePicture and reserves a title in NamedImages. The shutter, raw and
 * postview callbacks only record timestamps. JpegPictureCallback reads EXIF into the shared exif
 * field and starts EnhanceAndSaveTask, whose onPostExecute stores the image, notifies the listener
 * and clears bCapture. Intent captures are written directly, while other captures go to the
 * ImageSaver thread, which keeps at most three pending requests and hands thumbnails back through
 * mHandler. When iWhat is 5, RESTART_CAPTURE loops back into onCapture until onStop cancels, and
 * onRelease must be the last call.
 */
package com.almero.app.vegacamera.capture;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.MultiEffect;
import com.almero.app.vegacamera.Photo;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.exif.ExifInterface;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.util.CameraLog;
import dalbefen.Lib.enhancementutils.Exif;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.Util;

import java.io.IOException;
import java.util.ArrayList;

public class ImpleMultiEffectCapture implements ICapture{
    private static final String TAG = "ImpleMultiEffectCapture";
    private ActivityBase mActivity = null;
    private Photo mPhoto = null;
    private AppData mAppData = null;
    /**
     * FIFO of titles and dates, filled in onCapture and drained by getTitle in onPostExecute, so
     * each result takes the name reserved by its own shot.
     */
    private NamedImages mImageNamer = null;
    private ImageSaver mImageSaver = null;
    /**
     * Set by onRelease and read by the background task and onPostExecute, so a result that arrives
     * after release is dropped.
     */
    private boolean isRelease;
    /**
     * bCancel is set by onStop and reset by each onCapture. bCapture blocks a second onCapture
     * from the moment a capture starts until onPostExecute clears it.
     */
    private boolean bCancel = false, bCapture = false;
    /**
     * Rotation returned by Util.SetRotationParameter for this shot. onPostExecute adds it to the
     * EXIF orientation to decide whether width and height swap.
     */
    private int iJpegRotation = 0;
    /**
     * Capture mode. Value 5 restarts capture after every result, and onStop forces 4 so that the
     * restart loop stops.
     */
    private int iWhat = 0;
    private long lShutterCallbackTime = 0, lPostViewPictureCallbackTime = 0;
    private long lRawPictureCallbackTime = 0, lJpegPictureCallbackTime = 0;
    private long lShutterLag = 0, lPictureDisplayedToJpegCallbackTime = 0;
    private long lJpegCallbackFinishTime = 0, lCaptureStartTime = 0;

    private final PostViewPictureCallback mPostViewPictureCallback = new PostViewPictureCallback();
    private final RawPictureCallback mRawPictureCallback = new RawPictureCallback();
    private final ShutterCallback mShutterCallback = new ShutterCallback();
    /**
     * Created with the default constructor, so messages run on the Looper of the thread that built
     * this object.
     */
    private final Handler          mHandler               = new MainHandler();
    private ICapture.CaptureCompleteListener mListener = null;
    /**
     * Replaced by JpegPictureCallback on every shot. onPostExecute reads it, and addImage copies
     * the reference into each SaveRequest before the next shot replaces it.
     */
    private ExifInterface exif = null;

    private static final int SETUP_PREVIEW             = 1;
    private static final int RESTART_CAPTURE             = 2;
    private static final int UPDATE_THUMBNAIL  = 3;

    public ImpleMultiEffectCapture(ActivityBase act, Photo photo, AppData data, int what){
        mActivity = act;
        mPhoto = photo;
        mAppData = data;
        mImageSaver = new ImageSaver();
        mImageNamer = new NamedImages();
        iWhat = what;
        // Clears the last saved URI, so any stale value from an earlier capture object is gone.
        mAppData.SetLastUri(null);
               
    }

    @Override
    public void onCapture() {
        // Resetting here means a capture started after onStop is not treated as already cancelled.
        bCancel = false;
        if(!bCapture){
            bCapture = true;
            if(mAppData.GetDeviceState() == AppData.SNAPSHOT_IN_PROGRESS){
                return;
            }
            else{
                CameraLog.v(TAG,"onCapture iWhat  == " + iWhat);

                mAppData.SetDeviceState(AppData.SNAPSHOT_IN_PROGRESS);   
                lCaptureStartTime = System.currentTimeMillis();
                lPostViewPictureCallbackTime = 0;
                
                // Rotation and GPS must be written into the parameter object before setParameters
                // below, or the device would encode the JPEG without them.
                iJpegRotation = Util.SetRotationParameter(mAppData.GetParam(), mPhoto.GetCameraId(), mPhoto.GetOrientation());
                Util.SetGpsParameters(mAppData.GetParam(), mAppData.GetLocation());

                mAppData.GetDevice().setParameters(mAppData.GetParam());
                
                // Each shot gets a new JpegPictureCallback. The platform calls shutter, raw,
                // postview and then JPEG, in that order.
                mAppData.GetDevice().takePicture(mShutterCallback, mRawPictureCallback, mPostViewPictureCallback,new JpegPictureCallback());
                onCaptureAnimation();                

                lCaptureStartTime = System.currentTimeMillis();   
                
                // The date passed here becomes the date of the image record and feeds
                // Util.CreateJpegName for the title.
                mImageNamer.nameNewImage(mActivity.getContentResolver(), lCaptureStartTime);                 
            }        
        }
    }

    private int getCameraRotation() {
        int result;
        
        // Adding 360 before the modulo keeps the result in 0..359 for negative input, e.g. -90
        // gives 270 and 450 gives 90.
        result = (mPhoto.GetOrientation() + 360) % 360;
        
        return result;
    }
    
    @Override
    public void onCaptureAnimation() {
        ((Camera) mActivity).GetCameraScreenNail().animateFlash(getCameraRotation());
    }

    @Override
    public void setCaptureMode(int what) {        
    }

    @Override
    public void onRelease() {      
        // Set first so that a task already running in the background returns null instead of
        // touching the references cleared below.
        isRelease = true;
        
        if(Util.checkNull(mHandler) == false){
            mHandler.removeMessages(UPDATE_THUMBNAIL);
            mHandler.removeMessages(RESTART_CAPTURE);
            mHandler.removeMessages(SETUP_PREVIEW);
        }        
        if (mImageSaver != null) {
            // finish blocks until every queued image is written and the saver thread has exited,
            // so no save is lost on release.
            mImageSaver.finish();
            mImageSaver = null;
            mImageNamer.onRelease();
            mImageNamer = null;
        }

        // After these become null, any further call into this object would dereference null, so
        // onRelease has to come last.
        mActivity = null;
        mPhoto = null;
        mAppData = null;        
        mListener = null; 
        exif = null;        
    }

    @Override
    public void onStop() {      
        if(bCapture == true){
            // doInBackground checks bCancel after processing and returns null, and the
            // RESTART_CAPTURE handler checks it with iWhat 4 to stop looping.
            bCancel = true;
            iWhat = 4;       
            
            mHandler.removeMessages(RESTART_CAPTURE);
            
            mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);        
        }    
    }

    @Override
    public void setListener(CaptureCompleteListener listener) {
        mListener = listener;
    }    

    private final class ShutterCallback
    implements android.hardware.Camera.ShutterCallback
    {
        public void onShutter()
        {  
            lShutterCallbackTime = System.currentTimeMillis();
            // Shutter lag measured from the start time set in onCapture, e.g. start 1000 and
            // shutter 1180 gives 180 ms.
            lShutterLag = lShutterCallbackTime - lCaptureStartTime; 
            CameraLog.v(TAG, "lShutterLag = " + lShutterLag + "ms");
        }
    }

    private final class PostViewPictureCallback
    implements android.hardware.Camera.PictureCallback
    {
        public void onPictureTaken(byte [] data, android.hardware.Camera camera)
        {
            lPostViewPictureCallbackTime = System.currentTimeMillis();
            CameraLog.v(TAG, "mShutterToPostViewCallbackTime = " + (lPostViewPictureCallbackTime - lShutterCallbackTime) + "ms");
        }
    }

    private final class RawPictureCallback
    implements android.hardware.Camera.PictureCallback
    {
        public void onPictureTaken( byte[] rawData, android.hardware.Camera camera)
        {
            lRawPictureCallbackTime = System.currentTimeMillis();
            CameraLog.v(TAG, "mShutterToRawCallbackTime = " + (lRawPictureCallbackTime - lShutterCallbackTime) + "ms");
        }
    }
    
    private final class JpegPictureCallback
    implements android.hardware.Camera.PictureCallback {
        public void onPictureTaken (byte [] jpegData, android.hardware.Camera camera) {
            CameraLog.v(TAG,"onPictureTaken mActivity.mPaused  == " + mActivity.mPaused);

            // While the activity is paused, the JPEG is dropped and no processing task starts.
            if(!mActivity.mPaused){        
                exif = new ExifInterface();
                try {
                    // A failed EXIF read is only logged. The empty ExifInterface still goes on to
                    // the save path.
                    exif.readExif(jpegData);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // ProcessEffect runs off the main thread, and its result comes back through
                // onPostExecute on the main thread.
                new EnhanceAndSaveTask().execute(jpegData);
            }
        }
    }    

    private class EnhanceAndSaveTask extends AsyncTask<byte[], Void, byte[]> {
        @Override
        protected byte[] doInBackground(byte[]... data) {
            if(data[0] == null)return null;
            if(isRelease)return null;
            
            byte[] result = null;
            synchronized(this) {
                // mPhoto is cast to MultiEffect, so this capture only works with a Photo that
                // implements it.
                result = ((MultiEffect)mPhoto).ProcessEffect(data[0]);
            }
            // Drops the reference to the unprocessed frame once the processed result exists.
            data[0] = null;

            lJpegPictureCallbackTime = System.currentTimeMillis();      
            OnPicutreTakenDonePerformTest();
            // onCapture resets the postview time to 0. When no postview callback came, the raw
            // callback time serves as the reference instead.
            if (lPostViewPictureCallbackTime != 0) {
                lPictureDisplayedToJpegCallbackTime = lJpegPictureCallbackTime - lPostViewPictureCallbackTime;
            } else {
                lPictureDisplayedToJpegCallbackTime = lJpegPictureCallbackTime - lRawPictureCallbackTime;
            }
            
            CameraLog.v(TAG, "lPictureDisplayedToJpegCallbackTime = " + lPictureDisplayedToJpegCallbackTime + "ms");

            if(bCancel) return null;                                       
            return result;
        }        
        @Override 
        protected void onPostExecute(byte[] jpegData) {        
            super.onPostExecute(jpegData);
            CameraLog.e(TAG,"[onPostExecute] ==============================");
            if(!isRelease){
                if(jpegData != null){
                    // Mode 5 queues the next capture at once. The handler runs it only after this
                    // method returns and bCapture is false again.
                    if(iWhat == 5 && !bCancel){
                        mHandler.sendEmptyMessage(RESTART_CAPTURE);
                    }
                    int width, height;
                    android.hardware.Camera.Size s = mAppData.GetParam().getPictureSize();
                    int orientation = Exif.getOrientation(jpegData);
                    // For example, iJpegRotation 90 and orientation 0 give 90 % 180 = 90, so a
                    // 4000x3000 picture size is reported as 3000x4000.
                    if((iJpegRotation + orientation) % 180 == 0) {
                        width = s.width;
                        height = s.height;
                    }
                    else {
                        width = s.height;
                        height = s.width;
                    }
                   
                    long now = System.currentTimeMillis();
                    lJpegCallbackFinishTime = now - lJpegPictureCallbackTime;
                    CameraLog.v(TAG, "lJpegCallbackFinishTime = " + lJpegCallbackFinishTime + "ms");
                    lJpegPictureCallbackTime = 0;
                    
                    // Intent-driven captures are saved here on the main thread and handed back
                    // through doAttachData, instead of going to the saver queue.
                    if(mPhoto.IsImageCaptureIntent() || mPhoto.IsAttachContentsCameraIntent() || mPhoto.IsGetContentsAll()){
                        // With a crop value or a save URI, nothing is written here. The saver is
                        // drained and the data is attached below without a URI.
                        if(mAppData.GetCropValue() != null || mAppData.GetSaveUri()!= null){
                            if(!Util.checkNull(mImageSaver)) mImageSaver.finish();
                        }
                        else{
                            int[] orientations = new int[1];
                            orientations[0] = orientation;
                            
                            String title = mImageNamer.getTitle();
                            long date = mImageNamer.getDate();
                            String path = Storage.generateFilepath(title);                    
                            // The sample size comes from the shorter side, e.g.
                            // min(3000,4000)=3000 over a view width of 200 gives 15, and
                            // highestOneBit makes it 8.
                            int sampleSize = (int) Math.ceil((double) ((height > width) ? width : height) / mActivity.GetThumbnailViewWidth());            
                            sampleSize = Integer.highestOneBit(sampleSize);
                            Bitmap mThumbnail = Thumbnail.CreatePanoramaExifThumbnail(jpegData, orientation, sampleSize, null);
                            try {
                                // If writing with EXIF and a thumbnail throws, the plain JPEG
                                // bytes are written to the same path instead.
                                Storage.writeFileWithExif(exif, path, jpegData, mThumbnail);
                            } catch( Exception e ) {
                                Storage.writeFile(path, jpegData);
                                e.printStackTrace();
                            }
                            
                            Uri mLastContentUri = Storage.addPanoramaImage(mActivity.getContentResolver(),title, date,
                                    mAppData.GetLocation(), Storage.getCameraImageBucketName(), path,
                                    Util.MakeStringBuilder(title, ".jpg"), null, jpegData, orientations, width, height);   
                            
                            mPhoto.doAttachData(jpegData, mLastContentUri);    
                        }
                        mPhoto.doAttachData(jpegData, null);           
                    }
                    else{
                        StoreStartPerformTest();
                        // This call can block the main thread while three requests are still
                        // pending in the saver.
                        mImageSaver.addImage(jpegData, mImageNamer.getTitle(), mAppData.GetLocation(), width, height, mActivity.GetThumbnailViewWidth() , orientation);
                    }
                   
                    // In mode 5 the listener hears only about the cancelled, final shot. Otherwise
                    // it hears about every shot. The preview state is restored only when a
                    // listener is set.
                    if(!Util.checkNull(mListener)){
                        if(iWhat != 5){
                            mListener.onCaptureComplete();
                        }
                        else if(bCancel){
                            mListener.onCaptureComplete();
                        }
                        mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);   
                    }                    
                }
                else{
                    // A null result means a cancel, a release or null input, and the preview state
                    // is restored the same way.
                    if(Util.checkNull(mAppData) == false){
                        mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);  
                        mListener.onCaptureComplete();
                    }
                    
                }
                // Cleared only while not released, which lets the next onCapture, including a
                // RESTART_CAPTURE one, go ahead.
                bCapture = false;
            }     
        }
    }

    public class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SETUP_PREVIEW: {
                    mPhoto.SetupPreview();
                    break;
                }
                case RESTART_CAPTURE: {
                    // A restart that was already queued when onStop ran is ignored here.
                    if(iWhat == 4 && bCancel){
                        return;
                    }
                    onCapture();
                    break;
                }
                case UPDATE_THUMBNAIL: {
                    mImageSaver.UpdateThumbNail();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };    
  
    /**
     * Producer-consumer saver: the main thread adds requests, and this thread writes them, both
     * guarded by this object's monitor.
     */
    private class ImageSaver extends Thread {
        private static final int QUEUE_LIMIT = 3;
        private ArrayList<SaveRequest> mQueue;
        private Object mUpdateThumbnailLock = new Object();
        private Thumbnail mPendingThumbnail;
        private boolean mStop;
        private SaveRequest mSavingRequest;

        // Runs in main thread
        public ImageSaver() {
            mQueue = new ArrayList<SaveRequest>();
            // The thread starts inside the constructor, so it is already waiting on an empty queue
            // when the first addImage arrives.
            start();
        }

        // Runs in main thread
        public void addImage(final byte[] data, String title, Location loc, int width, int height, int thumbnailWidth, int orientation) {
            
            SaveRequest r = new SaveRequest();
            r.data = data;
            r.title = title;
            r.loc = (loc == null) ? null : new Location(loc);  // make a copy
            r.width = width;
            r.height = height;
            r.thumbnailWidth = thumbnailWidth;
            r.orientation = orientation;
            r.exif = exif;
            // Uses the date of the entry that the most recent getTitle took, which is the title
            // passed in by onPostExecute.
            r.date = mImageNamer.getDate();
            synchronized (this) {
                // Backpressure: with three requests waiting, the caller waits until run removes
                // one and calls notifyAll.
                while (mQueue.size() >= QUEUE_LIMIT) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        // ignore.
                    }
                }
                mQueue.add(r);
                notifyAll();  // Tell saving thread that we have a new image
            }
        }

        // Runs in saving thread
        public void run() {
            while (true) {
                SaveRequest r;
                synchronized (this) {
                    if (mQueue.isEmpty()) {
                        // Wakes waitDone, and run returns only once the queue is empty and finish
                        // has set mStop.
                        notifyAll();  // notify main thread in waitDone
                        if (mStop) return;
                        try {
                            wait();
                        } catch (InterruptedException ex) {
                            // ignore.
                        }
                        continue;
                    }
                    // The request stays in the queue while it is saved. This way waitDone waits
                    // for the write to finish, and the size check in storeImage counts it.
                    r = mQueue.get(0);
                }
                // storeImage reads exif and date from this field rather than from its parameters.
                mSavingRequest = r;
                storeImage(
                        r.data, r.title, r.loc, r.width, r.height, r.thumbnailWidth, r.orientation);
                synchronized (this) {
                    mQueue.remove(0);
                    notifyAll();  // the main thread may wait in addImage
                }
            }
        }

        // Runs in main thread
        public void waitDone() {
            synchronized (this) {
                while (!mQueue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        // ignore.
                    }
                }
            }
            // After draining, the last pending thumbnail is applied at once instead of waiting for
            // its message.
            UpdateThumbNail();
        }

        // Runs in main thread
        public void finish() {
            // Order matters: drain the queue, then set mStop and wake the thread, then join so
            // that run has returned.
            waitDone();
            synchronized (this) {
                mStop = true;
                notifyAll();
            }
            try {
                join();
            } catch (InterruptedException ex) {
                // ignore.
            }
        }
        
        public void UpdateThumbNail(){
             // We are on main thread
             Thumbnail t = null;
             synchronized (mUpdateThumbnailLock) {
                 // The thumbnail is taken directly here, so any UPDATE_THUMBNAIL message still
                 // queued would be redundant.
                 mHandler.removeMessages(UPDATE_THUMBNAIL);
                 t = mPendingThumbnail;
                 mPendingThumbnail = null;
             }
             if(!mActivity.mPaused && t != null && mActivity != null && mActivity.GetThumbnailView() != null){
                 synchronized(t){    
                     mActivity.SetThumbnail(t);
                     mActivity.GetThumbnailView().SetBitmap(mActivity.GetThumbnail().GetBitmap());
                 }
             }
        }

        private void storeImage(final byte[] data, String title, Location loc, int width, int height, int thumbnailWidth, int orientation) {
            int orientations[] = {0};
            orientations[0]=orientation;
            String path = Storage.generateFilepath(title);       
            
            // For example, width 4000 and thumbnailWidth 200 give 20, and highestOneBit gives 16.
            // This value is used for the gallery thumbnail further down.
            int sampleSize = (int) Math.ceil(width/(double)thumbnailWidth);          
            sampleSize = Integer.highestOneBit(sampleSize);  
           
            // The thumbnail stored in EXIF always uses a sample size of 16, whatever the size
            // computed above.
            Bitmap thumbnail = Thumbnail.CreatePanoramaExifThumbnail(data, orientation, 16, null);
            
            try {                
                Storage.writeFileWithExif(mSavingRequest.exif, path, data, thumbnail);
            } catch( Exception e ) {
                Storage.writeFile(path, data);
                e.printStackTrace();
            }
            
            // Adds the saved file to the media store with the request's date. The returned URI
            // drives the thumbnail and the broadcast.
            Uri mLastContentUri = Storage.addImage(mActivity.getContentResolver(), title, mSavingRequest.date, loc, orientation, data.length, path, width, height);
            if (mLastContentUri != null && mLastContentUri != null) {       
                try {   
                    boolean needThumbnail;
                    synchronized (this) {
                        // If there are already some saving tasks in the queue, dont make thumbnail.
                        // This makes burst shot smoother, and once we are done with capture the
                        // last image will still get thumbnail.
                        needThumbnail = (mQueue.size() <= 1);
                    }
                   
                    if (needThumbnail) {             
                        Thumbnail t = Thumbnail.CreateThumbnail(data, orientation, sampleSize, mLastContentUri);
                        synchronized (mUpdateThumbnailLock) {                            
                            // The thumbnail is handed over under the lock and the message is
                            // posted, so UpdateThumbNail on the main thread picks up the newest
                            // one.
                            mPendingThumbnail = t;
                            mHandler.sendEmptyMessage(UPDATE_THUMBNAIL);
                        }
                    }
                    // Tells other apps, through Util, that a new picture URI exists. Any exception
                    // here or in thumbnail creation is only logged.
                    Util.BroadcastNewPicture(mActivity, mLastContentUri);
                    StoreDonePerformTest();
                } catch (Exception e) {                    
                    CameraLog.e(TAG, "[Camera] Exception while compressing image.", e);
                }
            }
        }
    }

    /**
     * One pending save, holding copies of the capture values taken on the main thread when it was
     * queued.
     */
    private static class SaveRequest {
        byte[] data;
        String title;
        Location loc;
        int width, height;
        int thumbnailWidth, orientation;
        ExifInterface exif;
        long date;
    }
    
    /**
     * Subclasses Thread but is never started here. Its methods run on the caller's thread.
     */
    private static class NamedImages extends Thread {      
        private ArrayList<NamedEntity> mQueue; 
        private NamedEntity mNamedEntity;
        private static class NamedEntity {
            String title;
            long date;
        };
        
        public NamedImages() {
            mQueue = new ArrayList<NamedEntity>();
        }

        public void nameNewImage(ContentResolver resolver, long date) {
            NamedEntity r = new NamedEntity();
            r.title = Util.CreateJpegName(date);          
            r.date = date;
            mQueue.add(r);
        }
        
        /**
         * Pops the oldest reserved name and remembers it for getDate. An empty queue gives null
         * and makes getDate return -1.
         */
        public String getTitle(){
            String result = null;
            if(mQueue.isEmpty()){
                mNamedEntity = null;
            }
            else{
                mNamedEntity = mQueue.get(0);    
                mQueue.remove(0);
                result = mNamedEntity.title;             
            }
            return result;
        }
        
        public long getDate(){
            return (mNamedEntity == null) ? -1 : mNamedEntity.date;
        }  
        
        /**
         * Clears the queue and drops it. Any name call after this fails, so it runs only from
         * onRelease.
         */
        public void onRelease() { 
            mQueue.clear();
            mQueue = null;
            mNamedEntity = null;       
        }
    }

    /* 
     * If Capture-time testing is required, 
     * the Testing implementation class overrides the following functions.
     */
    protected void TakePictureStartPerformTest() {
    }
    /**
     * Called in doInBackground right after ProcessEffect, on the background thread.
     */
    protected void OnPicutreTakenDonePerformTest() {
    }
    /**
     * Called in onPostExecute just before a normal capture is queued to the saver.
     */
    protected void StoreStartPerformTest() {
    }
    /**
     * Called on the saver thread after the new picture is broadcast.
     */
    protected void StoreDonePerformTest() {
    }    
    
}
