/*
 * Routes remote-shot events from the transfer service to the camera's Remote object, all on a
 * single thread. SetRemoconServiceObj registers a RemoteServiceCameraCb with the service, and that
 * callback turns each reported mode code and payload into a Message on mRemoteHandler.
 * RemoteHandler maps each code to one Remote call, passing the payload when the code carries one,
 * and ignores codes it does not list. Because delivery goes through the Handler, calls made on
 * service threads reach Remote in posting order on the looper thread that built the controller.
 */
package com.almero.app.vegacamera.remoteshot;

import android.os.Handler;
import android.os.Message;

import com.almero.app.vegacamera.Remote;
import com.almero.app.vegacamera.remoteshot.wfd.RemoteTransferServiceWFD;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Storage;
import com.almero.app.vegacamera.util.Util;

public class RemoteCameraController {

    // message codes handled by RemoteHandler
    private static final int MSG_CONNECTED = 65;
    /**
     * Values must match the mode numbers the transfer service passes to the callback, because
     * those numbers arrive unchanged as Message.what.
     */
    private static final int CONNECTED = 68;
    private static final int COMMAND_SNAPSHOT = 69;
    private static final int COMMAND_FOCUS = 70;
    private static final int COMMAND_FOCUS_DONE = 71;
    private static final int COMMAND_RESOLUTION = 74;
    private static final int COMMAND_SNAPSHOT_DONE = 75;
    private static final int COMMAND_SNAPSHOT_SEND = 76;
    private static final int COMMAND_CAMERA_INFO_UPDATE = 77;
    private static final int CAMERA_SERVER_READY = 78;
    private static final int COMMAND_CAMERA_INFO_UPDATE_COMPLETE = 84;
    private static final int COMMAND_REMOCON_FLASH_MODE_CHANGE = 86;
    private static final int COMMAND_CAMERA_PICTURE_DELETE = 88;
    private static final int OTHER_ERROR_DISCONNECT = 93;
    private static final int COMMAND_STOP_PREVIEW = 95;
    private static final int REMOCON_RESUME_STATE_CHECK = 97;
    private static final int COMMAND_ZOOM_VALUE_CHANGE = 98;
    private static final int REMOCON_ZOOM_VALUE_CHANGE = 99;
    private static final int REMOCON_STOPVIEW = 101;
    private static final int REMOCON_START_SERVER = 105;
    private static final int REMOCON_RESET_BACKPRESSED = 110;
    /**
     * FINISH_SERVICE_READY is also posted by the handler itself when TERMINATE_CLIENT arrives.
     */
    private static final int FINISH_SERVICE_READY = 902;
    private static final int FINISH_SERVICE = 903;
    private static final int MSG_STOP_INIT_SERVICE = 909;
    private static final int MSG_START_NFC_DERVICE = 911;
    private static final int MSG_CONNECTION_RESULT = 919;
    private static final int TERMINATE_CLIENT = 999;

    /**
     * Receiver of every dispatched command; each case checks it for null, so a controller built
     * with null drops commands.
     */
    private Remote mRemote;
    /**
     * Last resolution string received with COMMAND_RESOLUTION, kept after it is forwarded.
     */
    private String resolutionChangedByRemocon = null;

    /**
     * Service given to SetRemoconServiceObj; in this class it is only used to register the
     * callback.
     */
    private RemoteTransferServiceWFD mTransferService;

    /**
     * Read only by the REMOCON_RESET_BACKPRESSED case, which skips the reset while this is null.
     */
    private RemoteCameraData mRemoteData = null;

    /**
     * Callback registered with the service; each SetRemoconServiceObj call creates and registers a
     * new one.
     */
    private RemoteServiceCameraCb mCameraCallBack = null;
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs the controller. That thread must have a Looper, and every case below runs on
     * it.
     */
    private final Handler mRemoteHandler = new RemoteHandler();

    public RemoteCameraController(Remote remote) {
        mRemote = remote;
    }

    /**
     * Must receive a non-null service, since it is dereferenced at once; until this runs, the
     * service has no path into mRemoteHandler.
     */
    public void SetRemoconServiceObj(RemoteTransferServiceWFD service) {
        mTransferService = service;

        mCameraCallBack = new RemoteServiceCameraCb();
        mTransferService.setCameraCallBack(mCameraCallBack);

    }

    /**
     * Exposes the handler so other code can post the same codes, for example
     * REMOCON_RESET_BACKPRESSED, and have them handled in order with the service's events.
     */
    public Handler GetRemoteHandler() {
        return mRemoteHandler;
    }

    /**
     * Accepts only a non-empty name with no forward slash, backslash or NUL, so joining it to the
     * image bucket below cannot point into another directory. Example: IMG_0001 passes, while
     * ../IMG_0001 and a/b fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf('\0') < 0;
    }

    /**
     * Adapter the service calls back into; both methods only enqueue a message, so they return at
     * once and never call Remote on the service's thread.
     */
    public class RemoteServiceCameraCb implements RemoteTransferServiceWFD.RemoteCameraCb {
        @Override
        public void setCommandReceiveData(int mMode, Object obj) {
            CameraLog.e("RemoteShot",
                    "[RemoteCameraController] setCommandReceiveData() - mMode : " + mMode);

            // The service's mode becomes Message.what and its payload becomes obj, which the
            // matching case casts to the type it expects.
            mRemoteHandler.obtainMessage(mMode, obj).sendToTarget();
        }

        @Override
        public void onSendMessgeHandlerCb(int mMode) {
            // Used for events without a payload; obj is null when the handler receives these.
            mRemoteHandler.sendEmptyMessage(mMode);
        }
    };

    /**
     * Performs at most one Remote call per message, on the handler's thread.
     */
    private class RemoteHandler extends Handler {
        /**
         * Payload of the latest COMMAND_FOCUS, read only in that case.
         */
        private Object mCommand = null;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP_INIT_SERVICE:
                    CameraLog.i("RemoteShot",
                            "[RemoteCameraController] RemoconHandler :: MSG_STOP_INIT_SERVICE");
                    if (null != mRemote) {
                        mRemote.OnStopInitService();
                    }

                    break;
                // The help view is hidden before the transfer service is started.
                case MSG_START_NFC_DERVICE:
                    CameraLog
                            .i("RemoteShot",
                                    "[RemoteCameraController] RemoconHandler :: MSG_START_NFC_DERVICE");
                    if (null != mRemote) {
                        mRemote.HideNfcHelp();
                        mRemote.OnStartTransService();
                    }
                    break;

                // obj carries the service's result string and is passed on unchanged, whereas
                // CONNECTED and CAMERA_SERVER_READY send the fixed string connection_success.
                case MSG_CONNECTION_RESULT:
                    CameraLog
                            .i("RemoteShot",
                                    "[RemoteCameraController] RemoconHandler :: MSG_CONNECTION_RESULT");
                    if (null != mRemote) {
                        mRemote.ConnectionResult((String)msg.obj);
                    }
                    break;

                // This code carries the new zoom level as an Integer payload;
                // COMMAND_ZOOM_VALUE_CHANGE below carries none and only notifies.
                case REMOCON_ZOOM_VALUE_CHANGE :
                	CameraLog.i("RemoteShot",
                    		"[RemoteCameraController] \tRemoconHandler :  REMOCON_ZOOM_VALUE_CHANGE ");
                	if (null != mRemote) {
                		mRemote.OnRemoteCameraZoomValueChanged((Integer)msg.obj);
                	}
                	break;
                case COMMAND_ZOOM_VALUE_CHANGE :
                	CameraLog.i("RemoteShot",
                    		"[RemoteCameraController] \tRemoconHandler :  COMMAND_ZOOM_VALUE_CHANGE ");
                	if (null != mRemote) {
                		mRemote.OnCameraZoomValueChanged();
                	}
                	break;

                case COMMAND_STOP_PREVIEW :
                	CameraLog.i("RemoteShot",
                    		"[RemoteCameraController] \tRemoconHandler :  COMMAND_STOP_PREVIEW ");
                	if (null != mRemote) {
                		mRemote.CommandStopPreview();
                	}
                	break;

                // Deletes a photo named by the remote side: the bare name is checked first, and an
                // invalid one is logged and dropped without reaching Remote.
                case COMMAND_CAMERA_PICTURE_DELETE:
                    String fileName = null;
                    CameraLog
                            .i("RemoteShot",
                                    "[RemoteCameraController] RemoconHandler :: COMMAND_CAMERA_PICTURE_DELETE");
                    fileName = (String)msg.obj;
                    if (!isPlainFileName(fileName)) {
                        CameraLog
                                .e("RemoteShot",
                                        "[RemoteCameraController] RemoconHandler :: COMMAND_CAMERA_PICTURE_DELETE - invalid name : "
                                                + fileName);
                        break;
                    }
                    // Example: the name IMG_0001 becomes the image bucket name, a slash and
                    // IMG_0001.jpg; Remote receives both the bare name and this path.
                    fileName = Util.MakeStringBuilder(Storage.getCameraImageBucketName(), "/",
                            (String)msg.obj, ".jpg");
                    CameraLog
                            .i("RemoteShot",
                                    "[RemoteCameraController] RemoconHandler :: COMMAND_CAMERA_PICTURE_DELETE - fileName : "
                                            + fileName);

                    if (null != mRemote) {
                        mRemote.OnDeleteJpegFile((String)msg.obj, fileName);
                    }
                    break;

                // The flash mode arrives as a string and is forwarded unchanged.
                case COMMAND_REMOCON_FLASH_MODE_CHANGE:
                    String sFlashMode = null;
                    CameraLog
                            .i("RemoteShot",
                                    "[RemoteCameraController] RemoconHandler :: COMMAND_REMOCON_FLASH_MODE_CHANGE");

                    sFlashMode = (String)msg.obj;
                    CameraLog
                            .i("RemoteShot",
                                    "[RemoteCameraController] RemoconHandler :: COMMAND_REMOCON_FLASH_MODE_CHANGE : FlashMode : "
                                            + sFlashMode);
                    if (null != mRemote) {
                        mRemote.OnRemoconFlashModeChange(sFlashMode);
                    }
                    break;

                case COMMAND_SNAPSHOT:
                    CameraLog.i("RemoteShot",
                            "[RemoteCameraController] RemoconHandler :: COMMAND_SNAPSHOT");
                    if (null != mRemote) {
                        // This case always passes true to OnCommandSnapshot.
                        mRemote.OnCommandSnapshot(true);
                    }
                    break;

                case COMMAND_SNAPSHOT_SEND:
                    CameraLog
                            .i("RemoteShot",
                                    "[RemoteCameraController] RemoconHandler :: COMMAND_SNAPSHOT_SEND");
                    if (null != mRemote) {
                        mRemote.OnSnapShotSend();
                    }
                    break;

                // Completion of a snapshot is reported separately from COMMAND_SNAPSHOT_SEND
                // above, and each only notifies Remote.
                case COMMAND_SNAPSHOT_DONE:
                    CameraLog
                            .i("RemoteShot",
                                    "[RemoteCameraController] RemoconHandler :: COMMAND_SNAPSHOT_DONE");
                    if (null != mRemote) {
                        mRemote.OnSnapShotDone();
                    }
                    break;

                case COMMAND_CAMERA_INFO_UPDATE:
                    CameraLog
                            .i("RemoteShot",
                                    "[RemoteCameraController] RemoconHandler :: COMMAND_CAMERA_INFO_UPDATE");
                    if (null != mRemote) {
                        mRemote.CommandCameraInfoUpdate();
                    }
                    break;

                // Completion of an info update arrives as its own code after
                // COMMAND_CAMERA_INFO_UPDATE.
                case COMMAND_CAMERA_INFO_UPDATE_COMPLETE:
                    CameraLog
                            .i("RemoteShot",
                                    "[RemoteCameraController] RemoconHandler :: COMMAND_CAMERA_INFO_UPDATE_COMPLETE");
                    if (null != mRemote) {
                        mRemote.OnCameraInfoUpdateComplete();
                    }
                    break;

                // msg.obj must be non-null here, since toString is called on it before mRemote is
                // checked.
                case COMMAND_RESOLUTION:
                    CameraLog.i("RemoteShot",
                            "[RemoteCameraController] RemoconHandler :: COMMAND_RESOLUTION");
                    resolutionChangedByRemocon = msg.obj.toString();
                    if (null != mRemote) {
                        mRemote.OnCommandResolution(resolutionChangedByRemocon);
                    }
                    break;

                // The focus payload is passed without a cast; OnFocusFunctionFactory receives it
                // as a plain Object.
                case COMMAND_FOCUS:
                    CameraLog.i("RemoteShot",
                            "[RemoteCameraController] RemoconHandler :: COMMAND_FOCUS");
                    mCommand = msg.obj;
                    if (null != mRemote) {
                        mRemote.OnFocusFunctionFactory(mCommand);
                    }
                    break;

                case COMMAND_FOCUS_DONE:
                    CameraLog.i("RemoteShot",
                            "[RemoteCameraController] RemoconHandler :: COMMAND_FOCUS_DONE");
                    if (null != mRemote) {
                        mRemote.OnFocusDone();
                    }
                    break;

                // Rather than finishing here, FINISH_SERVICE_READY is queued, so it runs after any
                // messages already waiting in the queue.
                case TERMINATE_CLIENT:
                    CameraLog.i("RemoteShot",
                            "[RemoteCameraController] RemoconHandler :: COMMAND_TERMINATE_CLIENT");
                    if (null != mRemoteHandler) {
                        mRemoteHandler.sendEmptyMessage(FINISH_SERVICE_READY);
                    }
                    break;
                // Only logged; Remote hears about connections through CONNECTED,
                // CAMERA_SERVER_READY or MSG_CONNECTION_RESULT.
                case MSG_CONNECTED:
                    CameraLog.i("RemoteShot",
                            "[RemoteCameraController] RemoconHandler :: MSG_CONNECTED");
                    break;

                case CONNECTED:
                    if (null != mRemote) {
                        mRemote.ConnectionResult("connection_success");
                    }
                    break;
                case OTHER_ERROR_DISCONNECT:
                    if (null != mRemote) {
                        mRemote.OnErrorSocketException();
                    }
                    break;

                case FINISH_SERVICE:
                    CameraLog.i("RemoteShot",
                            "[RemoteCameraController] \tRemoconHandler :  FINISH_SERVICE ");
                    if (null != mRemote) {
                        mRemote.OnFinishService();
                    }

                    break;
                case FINISH_SERVICE_READY:
                    CameraLog.i("RemoteShot",
                            "[RemoteCameraController] \tRemoconHandler :  FINISH_SERVICE_READY ");
                    if (null != mRemote) {
                        mRemote.OnFinishServiceReady();
                    }

                    break;

                // REMOCON_RESUME_STATE_CHECK and REMOCON_STOPVIEW both end in
                // OnCameraKeyValueUpdate.
                case REMOCON_RESUME_STATE_CHECK:
                    CameraLog.i("RemoteShot",
                            "[RemoteCameraController] \tRemoconHandler :  REMOCON_RESUME_STATE_CHECK ");
                    if (null != mRemote) {
                        mRemote.OnCameraKeyValueUpdate();
                    }
                    break;

                // REMOCON_START_SERVER is reported to Remote as a successful image save.
                case REMOCON_START_SERVER:
                    if (null != mRemote) {
                        mRemote.CameraImageSaveResult(true);
                    }
                    break;

                // Sets the back-press count kept in mRemoteData to 0.
                case REMOCON_RESET_BACKPRESSED:
                    if (mRemoteData != null) {
                        mRemoteData.setBackPressedCnt(0);
                    }
                    break;
                case REMOCON_STOPVIEW:
                    if (mRemote != null) {
                        mRemote.OnCameraKeyValueUpdate();
                    }
                    break;
                case CAMERA_SERVER_READY:
                    if (mRemote != null) {
                        mRemote.ConnectionResult("connection_success");
                    }
                    break;
                // Codes not listed above are dropped without logging.
                default:
                    break;
            }
        }
    }
}
