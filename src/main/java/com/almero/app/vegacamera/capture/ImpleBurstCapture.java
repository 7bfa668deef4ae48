/*
 * Runs a continuous camera burst and stores each frame it returns. onCapture enables long-shot
 * mode and calls takePicture on a worker thread. The device then delivers shutter and JPEG
 * callbacks for each frame, and each JPEG is paired with a queued title and date and handed to the
 * background ImageSaver thread. Shutter callbacks raise iShutterCallbackCnt and storeImage raises
 * iBurstCnt. After onStop or a full-memory abort sets iWhat to 4, completion is posted through the
 * Handler once the stored count catches up with the shuttered count. onRelease drains the saver
 * and nulls every reference, so the object cannot be reused afterwards.
 */
package com.almero.app.vegacamera.capture;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.Photo;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.controller.Thumbnail;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.ui.RotateProgressDialog;
import com.almero.app.vegacamera.util.CameraLog;
import dalbefen.Lib.enhancementutils.Exif;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;
import java.util.Random;

public class ImpleBurstCapture implements ICapture {
    private static final String TAG = "ImpleBurstCapture";
    private ActivityBase mActivity = null;
    private Photo mPhoto = null;
    private AppData mAppData = null;
    private NamedImages mImageNamer = null;
    private ImageSaver mImageSaver = null;
    /**
     * Rotation written into the camera parameters when the capture starts. The JPEG callback adds
     * it to each frame's EXIF orientation to decide whether width and height are swapped.
     */
    private int iJpegRotation = 0;
    /**
     * Mode passed to the constructor. The code counts shutters and calls stopBurstShot only when
     * it is 2, and sets it to 4 once the burst is stopped or released. It is volatile because the
     * capture, callback, saver and handler threads all read it.
     */
    private volatile int iWhat = 0;
    /**
     * Number of frames storeImage has processed in this burst, including frames whose media-store
     * insert returned null.
     */
    private volatile int iBurstCnt = 0;
    /**
     * Number of shutter callbacks received in mode 2. Completion waits until iBurstCnt reaches
     * this value.
     */
    private volatile int iShutterCallbackCnt = 0;
    /**
     * Frame limit from the constructor. When the shutter count reaches it the burst sound stops,
     * and onStop stops the sound only while the count is still below it.
     */
    private int iBurstMaxCnt = 0;
    /**
     * Random id taken once per capture and passed to Storage.addImage when group ids are
     * supported, so every frame of one burst carries the same id.
     */
    private int iBurstID = 0;

    /**
     * These timestamps feed only the latency log lines in the callbacks.
     */
    private long lShutterCallbackTime = 0;
    private long lPostViewPictureCallbackTime = 0;
    private long lRawPictureCallbackTime = 0;
    private long lJpegPictureCallbackTime = 0;
    private long lShutterLag = 0;
    private long lPictureDisplayedToJpegCallbackTime = 0;
    private long lJpegCallbackFinishTime = 0;
    private long lCaptureStartTime = 0;

    private RotateProgressDialog mDialog = null;

    /**
     * Message codes that MainHandler dispatches. DISMISS_DIAGLOG and BURST_COMPLETE are sent
     * delayed, and each is removed before it is resent so that only one is pending.
     */
    private static final int SETUP_PREVIEW = 1;
    private static final int UPDATE_THUMBNAIL = 3;
    private static final int DISMISS_DIAGLOG = 5;
    private static final int BURST_COMPLETE = 7;

    private final PostViewPictureCallback mPostViewPictureCallback = new PostViewPictureCallback();
    private final RawPictureCallback mRawPictureCallback = new RawPictureCallback();
    private final ShutterCallback mShutterCallback = new ShutterCallback();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * dialog and completion work runs on that thread.
     */
    private final Handler mHandler = new MainHandler();
    private ICapture.CaptureCompleteListener mListener = null;

    /**
     * The ImageSaver thread starts here, before any capture, and stays alive until finish is
     * called from onRelease or _MemoryFullFinish.
     */
    public ImpleBurstCapture(ActivityBase act, Photo photo, AppData appData, int what, int count){
        mActivity = act;
        mPhoto = photo;
        mAppData = appData;
        mImageSaver = new ImageSaver();
        mImageNamer = new NamedImages();
        iWhat = what;
        iBurstMaxCnt = count;

        // The last uri is cleared so that storeImage's completion path is the only thing that sets
        // it for this burst.
        mAppData.SetLastUri(null);
        _InitDialog();
    }

    @Override
    public void onCapture() {
        // A second call while a burst or a snapshot is in progress does nothing. The burst flag is
        // set before the thread starts, so repeated calls on the calling thread see it at once.
        if (mAppData.isBurstState() == false){
            CameraLog.v(TAG, "onCapture iWhat  == " + iWhat + "bCapture" + mAppData.isBurstState());
            if(mAppData.GetDeviceState() != AppData.SNAPSHOT_IN_PROGRESS){
                mAppData.setBurstState(true);
                Thread mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The counters are reset on the capture thread, before the device starts
                        // delivering callbacks. A burst already stopped by onStop is not started.
                        if (iWhat == 4) return;
                        iBurstCnt = 0;
                        iShutterCallbackCnt = 0;
                        mAppData.SetDeviceState(AppData.BURST_IN_PROGRESS);
                        lCaptureStartTime = System.currentTimeMillis();
                        lPostViewPictureCallbackTime = 0;
                        iJpegRotation = Util.SetRotationParameter(mAppData.GetParam(), mPhoto.GetCameraId(), mPhoto.GetOrientation());
                        // A fresh group id is drawn for each capture.
                        iBurstID = getRandomBurstid();
                        Location loc = mAppData.GetLocation();
                        Util.SetGpsParameters(mAppData.GetParam(), loc);

                        // Long-shot must be enabled before the parameters are applied and
                        // takePicture is issued.
                        setLongShot(true);

                        mAppData.GetDevice().setParameters(mAppData.GetParam());
                        // One JpegPictureCallback serves the whole burst, so every frame gets the
                        // location that was read at start.
                        mAppData.GetDevice().takePicture(mShutterCallback, mRawPictureCallback, mPostViewPictureCallback, new JpegPictureCallback(loc));

                        lCaptureStartTime = System.currentTimeMillis();
                        // This queues the first title. Each normal JPEG callback then pops the
                        // head and queues another, which keeps one name ready for the next frame.
                        mImageNamer.nameNewImage(mActivity.getContentResolver(), lCaptureStartTime);  
                    }
                });
                mThread.start();
                onCaptureAnimation();              
            }
        }

    }

    /**
     * Returns a value in the range 0 to 99999999.
     */
    private int getRandomBurstid(){
        Random generator = new Random();
        int result = generator.nextInt(100000000);
        CameraLog.e("MMM", "result == " + result);
        return result;
    }

    @Override
    public void onCaptureAnimation() {
    }

    @Override
    public void onRelease() {
        // Pending messages are removed first because their handlers would touch the fields nulled
        // below.
        if (!Util.checkNull(mHandler)){
            mHandler.removeMessages(UPDATE_THUMBNAIL);
            mHandler.removeMessages(SETUP_PREVIEW);
            mHandler.removeMessages(DISMISS_DIAGLOG);
            mHandler.removeMessages(BURST_COMPLETE);
        }
        if(mImageSaver != null){
            // finish blocks until every queued frame is stored and the saver thread has been
            // joined. Only then are the queues cleared.
            mImageSaver.finish();
            mImageSaver.onRelease();
            mImageSaver = null;
            mImageNamer.onRelease();
            mImageNamer = null;
        }
        onBurstSoundStop();
        // Setting 4 here makes a capture thread that has not yet run return before it starts the
        // device.
        iWhat = 4;
        iBurstCnt = 0;
        iShutterCallbackCnt = 0;
        _TerminateDialog();
        mActivity = null;
        mPhoto = null;
        mAppData = null;
        mListener = null;
    }

    private void onBurstSoundStart(){
        if(CameraFeatures.IsSupportedUsedBurstSound()){
            CameraLog.v(TAG, "onBurstSoundStart");
            Util.SoundRoopPlay(mActivity, R.raw.camera_burst, true );
        }
    }

    /**
     * TargetApi only silences the API-level lint check and does not guard the call.
     */
    @TargetApi(19)
    private void setLongShot(boolean state){
        mAppData.GetDevice().setLongShot(state);
    }


    private void onBurstSoundPause(){
        if(CameraFeatures.IsSupportedUsedBurstSound()){
            CameraLog.v(TAG, "onBurstSoundPause");
            Util.SoundautoPause();
        }
    }

    private void onBurstSoundStop(){
        if(CameraFeatures.IsSupportedUsedBurstSound()){
            CameraLog.v(TAG, "onBurstSoundStop");
            Util.SoundStop();
        }
    }


    /**
     * This returns early while more frames have been shuttered than stored, and storeImage reposts
     * BURST_COMPLETE when it catches up. For example, with 5 shutters and 3 stored it returns, and
     * after two more stores with iWhat at 4 it is posted again. The listener gets
     * onCaptureComplete(false) when no shutter was counted. The dialog dismissal is posted even
     * when no listener is set.
     */
    private void _OnCatptureComplete(){
        CameraLog.v(TAG, "onCatptureComplete");
        if( iShutterCallbackCnt > iBurstCnt && iShutterCallbackCnt != 0) return;
        if(!Util.checkNull(mListener)){
            CameraLog.v(TAG, "onCaptureComplete__1");
            mAppData.setBurstState(false);
            setLongShot(false);
            if(iShutterCallbackCnt == 0){
                mListener.onCaptureComplete(false);
            }else{
                mListener.onCaptureComplete();
            }
            iBurstCnt = 0;
            iShutterCallbackCnt = 0;
        }

        if (!Util.checkNull(mHandler)){
            mHandler.sendEmptyMessageDelayed(DISMISS_DIAGLOG, 50);
        }
    }

    /**
     * Called from the JPEG callback when storage is exhausted. finish drains the saver and stops
     * its thread. The listener is called directly on the callback thread rather than through the
     * handler, so it must already be set.
     */
    private void _MemoryFullFinish(){
        if (!mAppData.isBurstState()) return;
        if (!Util.checkNull(mImageNamer)){
            if(mImageSaver != null) mImageSaver.finish();
        }

        onBurstSoundStop();
        // Only mode 2 tells the device to stop, passing the number of frames shuttered so far.
        if (iWhat == 2) mAppData.GetDevice().stopBurstShot(iShutterCallbackCnt);
        iWhat = 4;
        mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);

        CameraLog.v(TAG, "_MemoryFullFinish : ");
        mAppData.GetDevice().setLongShot(false);
        mAppData.setBurstState(false);
        mListener.onCaptureComplete();
    }


    /**
     * This ends the burst at the device only in mode 2. Completion is posted either directly after
     * a one-second delay or later by storeImage.
     */
    @Override
    public void onStop() {
        if(mAppData.isBurstState() == true){

            // At the limit, the shutter callback has already stopped the sound.
            if(iShutterCallbackCnt < iBurstMaxCnt){
                onBurstSoundStop();
            }
            CameraLog.v(TAG, "onStop");
            if (iWhat == 2){
                iWhat = 4;
                mAppData.SetDeviceState(AppData.PREVIEW_ACTIVE);
                if(iShutterCallbackCnt != 0){
                    // If every shuttered frame is already stored, completion is scheduled here.
                    // Otherwise storeImage schedules it when it catches up, and the wait dialog is
                    // shown once more than one frame is stored.
                    if (iBurstCnt >= iShutterCallbackCnt){
                        mHandler.removeMessages(BURST_COMPLETE);
                        mHandler.sendEmptyMessageDelayed(BURST_COMPLETE, 1000);
                    }else{
                        if( iBurstCnt > 1 ) _ShowDialog();
                    }
                }else{
                    // When no frame was shuttered, there is nothing for storeImage to wait on, so
                    // completion is posted here.
                    mHandler.removeMessages(BURST_COMPLETE);
                    mHandler.sendEmptyMessageDelayed(BURST_COMPLETE, 1000);
                }
                CameraLog.v(TAG, "stopBurstShot : iShutterCallbackCnt = " + iShutterCallbackCnt);
                // The device is told how many frames it has shuttered, which ties the stop to the
                // count this object saw.
                mAppData.GetDevice().stopBurstShot(iShutterCallbackCnt);
            }
        }
    }

    @Override
    public void setCaptureMode(int what) {
    }

    @Override
    public void setListener(ICapture.CaptureCompleteListener l) {
        mListener = l;
    }


    private void _InitDialog(){
        CameraLog.v(TAG, "_InitDialog()");
        if (mDialog == null){
            mDialog = new RotateProgressDialog(mActivity);
        }
        mDialog.setMessage(mActivity.getString(R.string.wait));
        _DialogSetOrientation( mPhoto.getOrientationCompensation() );
    }

    private void _ShowDialog(){
        CameraLog.v(TAG, "_ShowDialog()");
        if (mDialog != null){
            mDialog.showDialog();
        }
    }

    private void _DissmissDialog(){
        CameraLog.v(TAG, "_DissmissDialog()");
        if (mDialog != null){
            mDialog.dismissDialog();
        }
    }

    private void _TerminateDialog(){
        CameraLog.v(TAG, "_TerminateDialog()");
        if (mDialog != null){
            mDialog.dismissDialog();
            mDialog = null;
        }
    }

    private void _DialogSetOrientation(int orientation){
        if (mDialog != null){
            mDialog.setOrientation(orientation);
        }
    }


    /**
     * Every case runs on the looper thread. UPDATE_THUMBNAIL and BURST_COMPLETE arrive from the
     * saver thread, which must not touch the views itself.
     */
    public class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SETUP_PREVIEW: mPhoto.SetupPreview(); break;
            case UPDATE_THUMBNAIL:
                if (!Util.checkNull(mImageSaver)){
                    mImageSaver.UpdateThumbNail();
                }
                break;
            case DISMISS_DIAGLOG:
                _DissmissDialog();
                break;
            case BURST_COMPLETE:
                _OnCatptureComplete();
                break;
            default: break;
            }
        }
    }

    /**
     * The first counted shutter starts the looping sound and the one that reaches the limit stops
     * it. With a limit of 1, the first shutter takes the stop branch, so the sound is never
     * started.
     */
    private final class ShutterCallback implements android.hardware.Camera.ShutterCallback {
        public void onShutter() {
            lShutterCallbackTime = System.currentTimeMillis();
            lShutterLag = lShutterCallbackTime - lCaptureStartTime;
            if(iWhat == 2 ){
                iShutterCallbackCnt++;
                if(iShutterCallbackCnt == iBurstMaxCnt){
                    onBurstSoundStop();
                }else if(iShutterCallbackCnt == 1){
                    onBurstSoundStart();
                }
            }
            CameraLog.v(TAG, "onShuter :: iShutterCallbackCnt = " + iShutterCallbackCnt);
            CameraLog.v(TAG, "lShutterLag = " + lShutterLag + "ms");
        }
    }

    /**
     * Records its arrival time so the JPEG callback can measure from it. onCapture resets the time
     * to 0 at each start.
     */
    private final class PostViewPictureCallback implements Camera.PictureCallback {
        public void onPictureTaken(
                byte [] data, android.hardware.Camera camera) {
            lPostViewPictureCallbackTime = System.currentTimeMillis();
            CameraLog.v(TAG, "mShutterToPostViewCallbackTime = " + (lPostViewPictureCallbackTime - lShutterCallbackTime) + "ms");
        }
    }

    /**
     * Gives the fallback start point for the JPEG latency when no post-view callback arrived.
     */
    private final class RawPictureCallback implements Camera.PictureCallback {
        public void onPictureTaken(
                byte [] rawData, android.hardware.Camera camera) {
            lRawPictureCallbackTime = System.currentTimeMillis();
            CameraLog.v(TAG, "mShutterToRawCallbackTime = " + (lRawPictureCallbackTime - lShutterCallbackTime) + "ms");
        }
    }

    /**
     * The activity is checked for pause first, then the shutter count, then free storage. The
     * frame is stored only if all three checks pass.
     */
    private final class JpegPictureCallback implements Camera.PictureCallback {
        Location mLocation;

        public JpegPictureCallback(Location loc) {
            mLocation = loc;
        }

        public void onPictureTaken(byte [] jpegData, android.hardware.Camera camera) {
            // Frames that arrive while the activity is paused are dropped without being counted.
            if (mActivity != null && mActivity.mPaused) return;
            // A JPEG that arrives with no shutter counted is not stored. It only reschedules
            // completion one second later.
            if(iShutterCallbackCnt == 0){
                mHandler.removeMessages(BURST_COMPLETE);
                mHandler.sendEmptyMessageDelayed(BURST_COMPLETE, 1000);
                return;
            }else if(!StorageFactory.GetInstance().getRemainStorageState()){
                _MemoryFullFinish();
                return;
            }
            lJpegPictureCallbackTime = System.currentTimeMillis();
            // The latency is measured from the post-view callback if it fired during this burst,
            // and otherwise from the raw callback.
            if (lPostViewPictureCallbackTime != 0) {
                lPictureDisplayedToJpegCallbackTime = lJpegPictureCallbackTime - lPostViewPictureCallbackTime;
            } else {
                lPictureDisplayedToJpegCallbackTime = lJpegPictureCallbackTime - lRawPictureCallbackTime;
            }
            CameraLog.v(TAG, "lPictureDisplayedToJpegCallbackTime = " + lPictureDisplayedToJpegCallbackTime + "ms");

            Camera.Size s = mAppData.GetParam().getPictureSize();
            int orientation = Exif.getOrientation(jpegData);
            int width, height;
            // For example, with a 4000x3000 picture, a rotation of 90 and an EXIF value of 0, the
            // sum 90 is not a multiple of 180, so the frame is stored as 3000x4000. With an EXIF
            // value of 90 the sum is 180 and the size stays 4000x3000.
            if ((iJpegRotation + orientation) % 180 == 0) {
                width = s.width;
                height = s.height;
            } else {
                width = s.height;
                height = s.width;
            }

            long now = System.currentTimeMillis();
            lJpegCallbackFinishTime = now - lJpegPictureCallbackTime;
            CameraLog.v(TAG, "lJpegCallbackFinishTime = " + lJpegCallbackFinishTime + "ms");
            lJpegPictureCallbackTime = 0;

            // For capture or attach intents the frame goes straight back to the caller and is
            // never queued to the saver. It is inserted into the media store first only when
            // neither a crop value nor a save uri is set.
            if (mPhoto.IsImageCaptureIntent() || mPhoto.IsAttachContentsCameraIntent()){
                if (mAppData.GetCropValue() != null ||  mAppData.GetSaveUri() != null){
                }else{
                    Uri mUri = Storage.addImage(mActivity.getContentResolver(), mImageNamer.getTitle(), mImageNamer.getDate(), mLocation, orientation, jpegData, width, height);
                    mPhoto.doAttachData(jpegData, mUri);
                }
                mPhoto.doAttachData(jpegData, null);
            }else{
                // getTitle pops the head name and sets the date that getDate returns. The entry
                // queued next reuses that date.
                String title = mImageNamer.getTitle();
                long date = mImageNamer.getDate();

                CameraLog.v(TAG, "iBurstCnt = " + iBurstCnt);
                // This may block the camera callback thread while ten requests are already
                // waiting.
                mImageSaver.addImage(jpegData, title, date, mLocation, width, height, mActivity.GetThumbnailViewWidth(), orientation);
                mImageNamer.nameNewImage(mActivity.getContentResolver(), date);
            }
        }
    }

    /**
     * One frame waiting for ImageSaver. The location is a copy, so later changes to the original
     * do not reach queued frames.
     */
    private static class SaveRequest {
        byte[] data;
        Uri uri;
        String title;
        Location loc;
        int width, height;
        int thumbnailWidth;
        int orientation;
    }

    /**
     * A first-in, first-out list of titles and dates with no locking. Each getTitle consumes one
     * entry and remembers it for getDate.
     */
    private static class NamedImages extends Thread {
        private static class NamedEntity {
            String title;
            long date;
        }

        private ArrayList<NamedEntity> mQueue = new ArrayList<NamedEntity>();
        private NamedEntity mNamedEntity;

        public NamedImages() {  }

        public void nameNewImage(ContentResolver resolver, long date) {
            NamedEntity r = new NamedEntity();
            r.title = Util.CreateJpegName(date);
            r.date = date;
            mQueue.add(r);
        }

        /**
         * An empty queue yields a null title and leaves getDate returning -1.
         */
        public String getTitle() {
            if (mQueue.isEmpty()) {
                mNamedEntity = null;
                return null;
            }
            mNamedEntity = mQueue.get(0);
            mQueue.remove(0);
            return mNamedEntity.title;
        }

        public long getDate() {
            return (mNamedEntity == null) ? -1 : mNamedEntity.date;
        }

        public void onRelease(){
            mQueue.clear();
            mQueue = null;
            mNamedEntity = null;
        }
    }

    /**
     * A bounded producer-consumer queue that uses the saver object itself as the monitor.
     * Producers block at QUEUE_LIMIT and the worker wakes waiting threads after each store.
     */
    private class ImageSaver extends Thread {
        private static final int QUEUE_LIMIT = 10;

        private ArrayList<SaveRequest> mQueue;
        private Thumbnail mPendingThumbnail;
        private Object mUpdateThumbnailLock = new Object();
        private boolean mStop;

        public ImageSaver() {
            super("ImageSaver");
            mQueue = new ArrayList<SaveRequest>();
            start();
        }

        public void addImage(final byte[] data, String title, long date,
                Location loc, int width, int height, int thumbnailWidth, int orientation) {
            SaveRequest r = new SaveRequest();
            r.data = data;
            r.title = title;
            r.loc = (loc == null) ? null : new Location(loc);  // make a copy
            r.width = width;
            r.height = height;
            r.thumbnailWidth = thumbnailWidth;
            r.orientation = orientation;
            synchronized (this) {
                // This waits until the worker removes an entry and calls notifyAll.
                while (mQueue.size() >= QUEUE_LIMIT) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        // ignore.
                    }
                }
                mQueue.add(r);
                notifyAll();  // Tell saver thread there is new work to do.
            }
        }

        /**
         * The head request stays in the queue while it is being stored and is removed only
         * afterwards. This way waitDone cannot return mid-store, and storeImage sees the in-flight
         * frame in the queue size. The loop exits only when the queue is empty and mStop is set.
         */
        public void run() {
            while (true) {
                SaveRequest r;
                synchronized (this) {
                    if (mQueue.isEmpty()) {
                        // notifyAll also wakes waitDone once the last request has been removed.
                        notifyAll();  // notify main thread in waitDone
                        if (mStop) return;
                        try {
                            wait();
                        } catch (InterruptedException ex) {
                            // ignore.
                        }
                        continue;
                    }
                    r = mQueue.get(0);
                }
                storeImage(r.data, r.uri, r.title, r.loc, r.width, r.height, r.thumbnailWidth, r.orientation);
                synchronized (this) {
                    mQueue.remove(0);
                    notifyAll();  // the main thread may wait in addImage
                }
            }
        }

        /**
         * Blocks until every queued frame is stored, then applies any pending thumbnail on the
         * calling thread.
         */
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
            UpdateThumbNail();
        }

        /**
         * The stop flag is set under the monitor and notifyAll wakes the idle worker so it can see
         * the flag and return. join then waits for it to exit.
         */
        public void finish() {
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

        /**
         * The pending thumbnail is taken and cleared under the lock, and any queued
         * UPDATE_THUMBNAIL is removed because this call already consumes it.
         */
        public void UpdateThumbNail(){
            Thumbnail t ;
            synchronized (mUpdateThumbnailLock){
                mHandler.removeMessages(UPDATE_THUMBNAIL);
                t = mPendingThumbnail;
                mPendingThumbnail = null;
            }
            if (!mActivity.mPaused && t != null  && mActivity != null && mActivity.GetThumbnailView() != null){
                synchronized (t) {
                    mActivity.SetThumbnail(t);
                    mActivity.GetThumbnailView().SetBitmap(mActivity.GetThumbnail().GetBitmap());
                }
            }
        }

        private void storeImage(final byte[] jpeg, Uri uri, String t, Location loc, int width, int height, int thumbnailWidth, int orientation) {
            CameraLog.d(TAG, "StoreImage__t  =  ");
            Uri mUri = null;
            if(CameraFeatures.IsSupportedGroupID()){
                mUri = Storage.addImage(mActivity.getContentResolver(), t, mImageNamer.getDate(), loc, orientation, jpeg, width, height, iBurstID);
            }else{
                mUri = Storage.addImage(mActivity.getContentResolver(), t, mImageNamer.getDate(), loc, orientation, jpeg, width, height);
            }
            if (mUri != null) {
                try {
                    boolean needThumbnail;
                    synchronized (this) {
                        // The queue size includes the frame being stored, so a thumbnail is built
                        // only when no other frame waits behind it. With three queued, the decode
                        // is skipped.
                        needThumbnail = mQueue.size() <= 1;
                    }
                    if (needThumbnail) {
                        // For example, a width of 4000 and a thumbnail width of 200 give a ratio
                        // of 20, and highestOneBit reduces that to a sample size of 16.
                        int ratio = (int) Math.ceil((double) width / thumbnailWidth);
                        int inSampleSize = Integer.highestOneBit(ratio);
                        Thumbnail t1 = Thumbnail.CreateThumbnail(jpeg, orientation, inSampleSize, mUri);
                        synchronized (mUpdateThumbnailLock) {
                            mPendingThumbnail = t1;
                            mHandler.sendEmptyMessage(UPDATE_THUMBNAIL);
                        }
                    }
                    // This is reached only when Storage.addImage returned a uri.
                    Util.BroadcastNewPicture(mActivity, mUri);
                } catch (Exception e) {
                    CameraLog.e(TAG, "[Camera] Exception while compressing image.", e);
                }
            }
            // iBurstCnt is incremented here on the saver thread, but it is read and reset
            // on others. Frames that failed to store are counted as well.
            iBurstCnt++;
            CameraLog.d(TAG, "StoreImage_iShutterCallbackCnt  =  " + iShutterCallbackCnt);
            CameraLog.d(TAG, "StoreImage_iBurstCnt = " + iBurstCnt + "iwhat is = " + iWhat);
            CameraLog.d(TAG, "iWhat = " + iWhat);
            // Once the burst has been stopped and stored frames cover every shutter, completion is
            // posted and the last successful uri is recorded for the listener.
            if(iShutterCallbackCnt <= iBurstCnt && iWhat == 4){
                mHandler.removeMessages(BURST_COMPLETE);
                if (mUri != null) mAppData.SetLastUri(mUri);
                mHandler.sendEmptyMessageDelayed(BURST_COMPLETE, 1000);
            }
        }
        /**
         * Drops the queue and the pending thumbnail. The outer onRelease calls this only after
         * finish has joined the worker thread.
         */
        private void onRelease(){
            if(mQueue != null){
                mQueue.clear();
                mQueue = null;
            }
            if(mPendingThumbnail != null){
                mPendingThumbnail = null;
            }
        }
    }

}
