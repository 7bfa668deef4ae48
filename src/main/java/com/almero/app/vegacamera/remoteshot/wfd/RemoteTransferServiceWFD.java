/*
 * Runs the Wi-Fi Direct side of remote shooting as a bound Android service. It registers a
 * receiver for P2P broadcasts and discovers peers. Once a group forms, it either listens as group
 * owner or connects to the owner on port 8988 through a RemoteTransferWFD. mServiceHandler is the
 * hub: both the transfer and the receiver are given it, and it turns camera events into numbered
 * socket commands or hands remote commands to the camera callback. Connection progress is kept in
 * the shared preference Pref_State, which the handler and the P2P callbacks both write. A client
 * binds to get the instance, onStartCommand with an intent performs setup, and OnExitRemoteService
 * tears the link down and stops the service.
 */
package com.almero.app.vegacamera.remoteshot.wfd;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.ChannelListener;
import android.net.wifi.p2p.WifiP2pManager.ConnectionInfoListener;
import android.net.wifi.p2p.WifiP2pManager.GroupInfoListener;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.remoteshot.RemoteCameraController;
import com.almero.app.vegacamera.remoteshot.RemoteCameraData;
import com.almero.app.vegacamera.remoteshot.RemoteConstants;
import com.almero.app.vegacamera.remoteshot.RemoteShotUtil;
import com.almero.app.vegacamera.remoteshot.wifi.WifiState;
import com.almero.app.vegacamera.util.CameraLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoteTransferServiceWFD extends Service implements ConnectionInfoListener, ChannelListener, PeerListListener, GroupInfoListener {
    /**
     * Callback shape with a command-code notification and a mode/value delivery, the same two
     * calls this service makes on the RemoteServiceCameraCb it holds.
     */
    public interface RemoteCameraCb{
        public void onSendMessgeHandlerCb(int command);
        public void setCommandReceiveData(int mode, Object value);
    }
    /**
     * Compared with WifiP2pDevice.status in onPeersAvailable; 0 and 3 are the platform's CONNECTED
     * and AVAILABLE status values.
     */
    private static final int 		WFD_CONNECTED = 0;
    private static final int 		WFD_AVAILABLE = 3;

    /**
     * Set once a connected peer is found, after which onPeersAvailable ignores further peer
     * updates. Cleared again by onCreate and onStartCommand.
     */
    private boolean					bInterrupt = false;

    private WifiManager				mWifiManager = null;
    private WifiP2pManager			mManager = null;
    private WifiP2pManager.Channel	mChannel;
    private RemoteTransferWFD		mTransfer;
    private RemoteTransferWFDCb		mTransferCallBack;

    /**
     * Rebuilt on every start command with that intent's SDK version, and ended and released in
     * onDestroy.
     */
    private WifiState 				mWifiState;
    private BroadcastReceiver		mReceiver;
    private IntentFilter			mIntentFilter;

    /**
     * Refilled from each peer update, but only after a discoverPeers call has succeeded. Cleared
     * when the channel is lost.
     */
    public List<WifiP2pDevice>		peers = new ArrayList<WifiP2pDevice>();
    /**
     * Becomes true on every peer update, even an ignored one, and is reset by each start command.
     */
    public boolean					bChangedPeers;
    /**
     * Gates the peer-list scan in onPeersAvailable. Only a successful discoverPeers sets it, and
     * this class never clears it.
     */
    private boolean					bSuccessDiscovery;
    /**
     * From the hasAddress intent extra. When true, the start command resets Pref_State to 0.
     */
    private boolean					bHasAddress;
    /**
     * Guards each unregisterReceiver call, since unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private boolean					bIsRegistedReceiver;
    public boolean					bConnected;
    public boolean					bConnectedClient;
    public boolean					bIsGroupOwner;
    /**
     * Limits channel recovery in onChannelDisconnected to one attempt. The flag is set there and
     * never cleared, so one instance re-initializes at most once.
     */
    private boolean					retryChannel;

    /**
     * Address of the peer last seen as connected; it is the target of OnConnectDevice. It is
     * cleared when that peer later shows up as available.
     */
    private String					sRemoteMacAddress;
    /**
     * This device's own P2P address, taken in GetAddress.
     */
    public  String					sWFDAddress;

    public  Uri						mReceivedContentUri;
    public  String					sMimeType;

    /**
     * Passed to stopSelf(int), which stops the service only if no newer start request has arrived
     * since this id was recorded.
     */
    private int						iServiceStartId;
    private int 					iSDKVersion;
    /**
     * While true, mServiceHandler logs and drops every message, including state updates and exit
     * requests.
     */
    private boolean					bServiceHandlerStop;

    private RemoteCameraController.RemoteServiceCameraCb mCameraCallBack;
    /**
     * Created in the constructor, so every bind returns the same RemoteBinderWD.
     */
    private final IBinder 			binder;

    /**
     * Holds a preview frame only for the duration of setPreviewData. It is null the rest of the
     * time, so the service keeps no reference to frames.
     */
    private byte aPreviewData[]=null;
    /**
     * Starts true. SetCameraStateUpdated2 and the flag-only setter change it without sending
     * command 80; setCameraStateUpdated can send it.
     */
    private boolean bCameraStateUpdated = true;
    /**
     * One-shot switch: while set, the next REMOCON_PREFERENCE_UPDATE message is consumed without
     * effect and the switch clears.
     */
    private boolean bblockPreferenceUpdate = false;
    private AppData mCameraData = null;
    private RemoteCameraData mRemoteData = null;
    /**
     * Payload map shared across handler cases; most cases overwrite it before sending. Case 69
     * sends whatever map the previous message left here, which may be null.
     */
    private HashMap<String, Object> mCameraHashData;
    /**
     * Set by the pause-check message and cleared by resume or snapshot-mode-done. It is only read
     * back through GetRemoconPauseState.
     */
    private boolean bRemoconPauseState = false;

    /**
     * Logs the intent and hands out the shared binder; the intent is not otherwise read.
     */
    @Override
    public IBinder onBind(Intent intent) {
        CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] onBind() : intent = " + intent );
        return binder;
    }

    /**
     * Binder handed to bound clients; getService returns the enclosing service instance so callers
     * can invoke its public setters directly.
     */
    public class RemoteBinderWD extends Binder {
        public RemoteTransferServiceWFD getService() {
            CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] SmartBeamBinderWD() : ~~~~~~~~~~~~~~~~~~~~~ ");
            CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] SmartBeamBinderWD() : getService() ");
            CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] SmartBeamBinderWD() : ~~~~~~~~~~~~~~~~~~~~~ ");
            return RemoteTransferServiceWFD.this;
        }
    }

    /**
     * Field initializers, mServiceHandler included, run before this body despite their later
     * position in the source, so the handler already exists when onCreate passes it to the
     * transfer.
     */
    public RemoteTransferServiceWFD()
    {
        binder    = new RemoteBinderWD();
    }
    
    @Override
    public void onCreate() {
        CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] ~~~~~~~~~~~~~~~~~~~~~ ");
        CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] onCreate() ");
        CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] ~~~~~~~~~~~~~~~~~~~~~ ");
        super.onCreate();
        bInterrupt = false;
        // The transfer gets the handler for its own posts and the service for context. Registering
        // the callback object lets its codes come back through onSendMessgeHandlerCb and received
        // commands through onCommandReceiveServerCb.
        mTransfer = new RemoteTransferWFD(mServiceHandler, this);
        mTransferCallBack = new RemoteTransferWFDCb();
        if(mTransfer != null){
        	mTransfer.registerCallBack(mTransferCallBack);
        }
    }
     
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] onStartCommand() : intent = " +intent + " flags = "+ flags +" startId = "+ startId );
        // Kept for stopSelf in OnExitRemoteService, so a newer start request keeps the service
        // alive.
        iServiceStartId = startId;
        bInterrupt = false;
        bChangedPeers = false;
        bblockPreferenceUpdate = false;
        // A null intent skips all setup. START_NOT_STICKY below means the system does not recreate
        // the service with a null intent after killing it.
        if (intent != null) {
            if(mTransfer != null){
                // Order matters: the sender role is set before setup, and initThreads runs only
                // after _InitialSetup has registered the P2P receiver and the managers exist.
                mTransfer.setIsSender(true);
                iSDKVersion = intent.getIntExtra("SDKVersion", -1);
                bHasAddress = intent.getBooleanExtra("hasAddress", false);
                mWifiState = new WifiState(this, iSDKVersion);
                // Example: an intent carrying hasAddress=true and SDKVersion=-1 (the default when
                // the extra is missing) resets Pref_State to 0 before the receiver is registered.
                if (bHasAddress == true) {
                    RemoteShotUtil.putSharedPreferences(getApplicationContext(), "Pref_State", 0);
                }
                _InitialSetup();
                mTransfer.initThreads();
                bConnectedClient = false;
            }
        }
        return START_NOT_STICKY;
    }
    
    @Override
    public void onDestroy(){
        CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] ~~~~~~~~~~~~~~~~~~~~~ ");
        CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD] " + "onDestroy() ");
        CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] ~~~~~~~~~~~~~~~~~~~~~ ");
        CameraLog.d("RemoteShot", "onDestroy() - Exit file transfer " + iServiceStartId);
        // Teardown mirrors setup in reverse. Each step is skipped when OnExitRemoteService already
        // released it, since that method nulls mTransfer and clears the receiver flag.
        if(mWifiState != null){
            mWifiState.OnWifiStateEnd_New();
            mWifiState.OnRelease();
            mWifiState = null;
        }
        if(mTransfer != null){
            mTransfer.releaseCallBack();
            mTransfer.stop();
            mTransfer = null;
        }
        // Only unregisters when the flag says a registration is outstanding, so a prior exit does
        // not cause a second unregister.
        if(bIsRegistedReceiver){
            unregisterReceiver(mReceiver);
            mReceiver = null;
            bIsRegistedReceiver = false;
        }
        bConnectedClient = false;
        super.onDestroy();
        
    }

    /**
     * The data is stored and forwarded only while a transfer exists. After an exit has nulled it,
     * the call is dropped and the previous value stays.
     */
    public void setCameraData(AppData mCamData){
    	if(mTransfer != null){
    		mCameraData = mCamData;
    		mTransfer.setCameraData(mCameraData);
    	}
    }

    /**
     * mRemoteData must be set through this method before the handler cases for camera info (77)
     * and 87, which read its camera id.
     */
    public void setRemoteData(RemoteCameraData mReData){
    	if(mTransfer != null){
    		mRemoteData = mReData;
    		mTransfer.setRemoteData(mRemoteData);
    	}
    }

    /**
     * Hands the frame reference straight to the transfer and then drops the local reference, so
     * the service never holds a frame between calls.
     */
    public void setPreviewData(byte[] data){
    	if(mTransfer != null){
    		aPreviewData = null;
    		aPreviewData = data;
    		mTransfer.setPreviewData(aPreviewData);
    		aPreviewData = null;
    	}
    }
    
    public void setCameraCallBack(RemoteCameraController.RemoteServiceCameraCb cameraCallBack){
    	CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] setCameraCallBack() ");
    	mCameraCallBack = cameraCallBack;
    }

    /**
     * Updates the local flag and the transfer's copy together.
     */
    public void setCameraStateUpdated(boolean isParametersUpdated){
        CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] setCameraStateUpdated() : isParametersUpdated = "+ isParametersUpdated );
    	if(mTransfer != null){
    		bCameraStateUpdated = isParametersUpdated;
    		mTransfer.setCameraParametersUpdated(bCameraStateUpdated);
 			// Command 80 goes out with an empty map only for a true flag while remote data is set
 			// and the remote camera is not paused.
 			if(mRemoteData != null && !mRemoteData.isCameraPause() && isParametersUpdated){
 			    CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] setCameraStateUpdated() : REMOCON_PREFERENCE_UPDATED");
 			    mCameraHashData = new HashMap<String, Object>();
 				mTransfer.sendCommandSendSocketMessage(80, mCameraHashData);
 			}
    	}
    }
    
    /**
     * Same as setCameraStateUpdated but never sends command 80. COMMAND_SNAPSHOT_DONE uses it so
     * that only command 75 goes out.
     */
    public void SetCameraStateUpdated2(boolean isParametersUpdated){
        CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] setCameraStateUpdated2() : isParametersUpdated = "+ isParametersUpdated );
    	if(mTransfer != null){
    		bCameraStateUpdated = isParametersUpdated;
    		mTransfer.setCameraParametersUpdated(bCameraStateUpdated);
    	}
    }
    
    public boolean GetCameraStateUpdated(){
    	return bCameraStateUpdated;
    }
    
    /**
     * Changes only the local flag, so it can differ from the value the transfer holds until the
     * next two-way setter call.
     */
    public void SetRemoconParametersUpdatedFlagOnly(boolean set){
    	bCameraStateUpdated = set;
    }

    public void SetServiceHandlerStop(boolean stop){
    	bServiceHandlerStop = stop;
    }
    
    /**
     * Exposes the hub handler so other components can post the same message codes the transfer and
     * receiver use.
     */
    public Handler GetServiceHandler(){
    	return mServiceHandler;
    }
    
    /**
     * Sends command 95 with a fresh empty map, and only while a transfer exists.
     */
    public void OnCommandStopPreview(){
    	  if(mTransfer != null){
    		  CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] " + "commandStopPreview()");
    		  mCameraHashData = new HashMap<String, Object>();
    		  mTransfer.sendCommandSendSocketMessage(95, mCameraHashData);
    	  }
    }

    public void SetRemoconPauseState(boolean flag){
    	bRemoconPauseState = flag;
    }
    
    public boolean GetRemoconPauseState(){
    	return bRemoconPauseState;
    }

    /**
     * Arms the one-shot suppression of the next REMOCON_PREFERENCE_UPDATE. Each start command
     * disarms it again.
     */
    public void SetBlockPreference(boolean checked){
    	bblockPreferenceUpdate = checked;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service; for a
     * system-created service this is the main thread, so every case below runs on it.
     */
    private Handler mServiceHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	CameraLog.v("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler : msg = " +msg.what );
            // While stopped, messages are consumed rather than queued, so nothing is replayed when
            // the flag is cleared.
            if(bServiceHandlerStop){
        		CameraLog.w("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler : mServiceHandlerStop");
            }else{
                switch(msg.what){
                case RemoteConstants.STATE_WFD_GET_ADDRESS:
                    CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler :  STATE_WFD_GET_ADDRESS ");
                    RemoteShotUtil.putSharedPreferences(getApplicationContext(), "Pref_State", msg.what);
                    break;
                case RemoteConstants.STATE_WFD_GET_DEVICE:
                    CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler :  STATE_WFD_GET_DEVICE ");
                    // Only the DISCOVERY_DEVICE sub-code acts, and only while not connected; this
                    // case is the entry point that starts peer discovery from a receiver post.
                    switch(msg.arg1){
                    case RemoteConstants.DISCOVERY_DEVICE:
                        CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler :  DISCOVERY_DEVICE : mConnected = "+ bConnected );
                        if(!bConnected){
                            OnDiscoveryDevice();
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                case RemoteConstants.STATE_WFD_CONNECTING:
                    CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler :  STATE_WFD_CONNECTING ");
                    RemoteShotUtil.putSharedPreferences(getApplicationContext(), "Pref_State", msg.what);
                    break;
                case RemoteConstants.STATE_WFD_CONNECTED:
                    CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler :  STATE_WFD_CONNECTED ");
                    RemoteShotUtil.putSharedPreferences(getApplicationContext(), "Pref_State", msg.what);
                    break;
                case RemoteConstants.STATE_CONNECTED:
                    CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler :  STATE_CONNECTED ");
                    RemoteShotUtil.putSharedPreferences(getApplicationContext(), "Pref_State", msg.what);
                    switch(msg.arg1){
                    default:
                    	break;
                    }
                    break;
                // Records the raw code 11 in Pref_State and does nothing else.
                case 11:
                    RemoteShotUtil.putSharedPreferences(getApplicationContext(), "Pref_State", msg.what);
                	break;
                // Code -5 records the disconnect in Pref_State and then runs the full exit path,
                // which also stops the service.
                case -5:
                    CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler :  STATE_WF_DICONNECTED ");
                    RemoteShotUtil.putSharedPreferences(getApplicationContext(), "Pref_State", msg.what);
                    OnExitRemoteService();
                    break;

                case RemoteConstants.IMAGE_SEND_SUCCESS:
                    CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] MainHandler :: IMAGE_SEND_SUCCESS");
                    break;
                // Sends command 78 first, then marks the client connected and tells the camera
                // callback the server is ready. This case reads the callback without checking it
                // for null.
                case RemoteConstants.CAMERA_SERVER_READY:
                    CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler :: CAMERA_SERVER_READY");
                    if(mTransfer != null){
                        mCameraHashData = new HashMap<String, Object>();
                        mTransfer.sendCommandSendSocketMessage(78, mCameraHashData);
                        bConnectedClient = true;
                        mCameraCallBack.onSendMessgeHandlerCb(msg.what);
                    }
                    break;
                // Sends command 69 with the map left by the last message that set mCameraHashData,
                // not with msg.obj.
                case 69:
                    if(mTransfer != null){
                        mTransfer.sendCommandSendSocketMessage(69, mCameraHashData);
                    }
                    break;
                case RemoteConstants.COMMAND_FOCUS_DONE:
                    CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler :: COMMAND_FOCUS_DONE");
                    if(mTransfer != null){
                        mCameraHashData = (HashMap<String, Object>) msg.obj;
                        mTransfer.sendCommandSendSocketMessage(71, mCameraHashData);
                    }
                    break;
                // Trace: if the flag is false, it becomes true (no command 80) and the preview
                // thread is woken; the second check then sees true and sends 75. If the flag was
                // already true, only 75 is sent. With a transfer present, 75 is always sent.
                case RemoteConstants.COMMAND_SNAPSHOT_DONE:
                    CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler :: COMMAND_SNAPSHOT_DONE");
                    mCameraHashData = (HashMap<String, Object>) msg.obj;
                    if(!GetCameraStateUpdated() && mTransfer != null){
                    	SetCameraStateUpdated2(true);
                    	mTransfer.notifyPreviewSendThread();
                    }
                    if(GetCameraStateUpdated() && mTransfer != null){
                        mTransfer.sendCommandSendSocketMessage(75, mCameraHashData);
                    }
                    break;
                case RemoteConstants.COMMAND_CAMERA_PRE_ID_CHANGE:
                    CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] MainHandler :: COMMAND_CAMERA_PRE_ID_CHANGE");
                    if(mTransfer != null){
                        mCameraHashData = new HashMap<String, Object>();
                        mTransfer.sendCommandSendSocketMessage(100, mCameraHashData);
                    }
                    break;
                case RemoteConstants.COMMAND_ZOOM_VALUE_CHANGE:
                    CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] MainHandler :: COMMAND_ZOOM_VALUE_CHANGE");
                    if(mTransfer != null){
                        mCameraHashData = (HashMap<String, Object>) msg.obj;
                        mTransfer.sendCommandSendSocketMessage(98, mCameraHashData);
                    }
                    break;
                // msg.obj must be an Integer zoom value. It is handed to the camera callback as
                // mode 99.
                case RemoteConstants.REMOCON_ZOOM_VALUE_CHANGE:
                    CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] MainHandler :: REMOCON_ZOOM_VALUE_CHANGE");
                    if(mCameraCallBack != null){
                    	mCameraCallBack.setCommandReceiveData(99, (Integer) msg.obj);
                    }
                    break;
                case 68:
                    CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler :: REMOCON_SEND_SERVER_CONNECT");
                    mCameraCallBack.onSendMessgeHandlerCb(msg.what);
                    break;
                // The map from msg.obj is stored but not sent. Command 90 goes out with a null
                // payload, and only when the transfer reports that it is ready to send a file.
                case RemoteConstants.COMMAND_SNAPSHOT_SEND:
                    CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler :: COMMAND_SNAPSHOT_SEND");
                    mCameraHashData = (HashMap<String, Object>) msg.obj;
                    if(mTransfer != null && mTransfer.getFileSendReady()){
                    	mTransfer.sendCommandSendSocketMessage(90, null);
                    }
                    break;
                // Trace: with the block armed, it is consumed and nothing happens. Otherwise, a
                // false flag becomes true through setCameraStateUpdated, which may send command
                // 80, and the preview thread is woken. An already-true flag makes this a no-op.
                case RemoteConstants.REMOCON_PREFERENCE_UPDATE:
                    CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler :: REMOCON_PREFERENCE_UPDATE");
                    if(bblockPreferenceUpdate){
                    	bblockPreferenceUpdate = false;
                    	break;
                    }
                    CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler :: getCameraStateUpdated() :: "+ GetCameraStateUpdated());
                    if(!GetCameraStateUpdated() && mTransfer != null){
                    	setCameraStateUpdated(true);
                    	mTransfer.notifyPreviewSendThread();
                    }
                    break;
                case RemoteConstants.COMMAND_CAMERA_KEY_VALUE_UPDATE:
                    CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] MainHandler :: COMMAND_CAMERA_KEY_VALUE_UPDATE");
                    if(mTransfer != null){
                        mCameraHashData = (HashMap<String, Object>) msg.obj;
                        mTransfer.sendCommandSendSocketMessage(102, mCameraHashData);
                    }
                    break;
                // The preview camera id is refreshed from mRemoteData before command 77 is sent,
                // so setRemoteData must have run first.
                case RemoteConstants.COMMAND_CAMERA_INFO_UPDATE:
                    CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler :: COMMAND_CAMERA_INFO_UPDATE");
                    if(mTransfer != null){
                        mCameraHashData = (HashMap<String, Object>) msg.obj;
                        mTransfer.setCameraIdForPreview(mRemoteData.getCameraId());
                        mTransfer.sendCommandSendSocketMessage(77, mCameraHashData);
                    }
                    break;
                case 94:
                    if(mTransfer != null){
                        mCameraHashData = new HashMap<String, Object>();
                        mTransfer.sendCommandSendSocketMessage(94, mCameraHashData);
                    }
                    break;
                // Opens the command-sending connection to the non-owner address and port kept by
                // RemoteShotUtil.
                case RemoteConstants.COMMAND_REMOCON_SERVER_READY:
                    CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler :: COMMAND_REMOCON_SERVER_READY");
                    if(mTransfer != null){
                        mTransfer.startCommandSendThread(RemoteShotUtil.getNotGroupOwnerIpAddress(), RemoteShotUtil.getNotGroupOwnerPort());
                    }
                    break;
                case 82:
                    if(mTransfer != null){
                        mCameraHashData = (HashMap<String, Object>) msg.obj;
                        mTransfer.sendCommandSendSocketMessage(82, mCameraHashData);
                    }
                    break;
                case RemoteConstants.COMMAND_REMOCON_IMAGE_RECEIVE_READY:
                    CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] mServiceHandler :: COMMAND_REMOCON_IMAGE_RECEIVE_READY");
                    if(mTransfer != null){
                        mTransfer.sendCommandSendSocketMessage(90, null);
                    }
                    break;                        
                case 83:
                	if(mTransfer != null){
                        mCameraHashData = (HashMap<String, Object>) msg.obj;
                        mTransfer.sendCommandSendSocketMessage(83, mCameraHashData);
                    }
                    break;                    
                case 85:
                	if(mTransfer != null){
                        mCameraHashData = (HashMap<String, Object>) msg.obj;
                        mTransfer.sendCommandSendSocketMessage(85, mCameraHashData);
                    }
                    break;                    
                case RemoteConstants.ERROR_SOCKET_EXCEPTION:
                    CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] MainHandler :: ERROR_SOCKET_EXCEPTION");
                    if(mCameraCallBack != null){
                    	mCameraCallBack.onSendMessgeHandlerCb(93);
                    }
                    break;                    
                // A preview-socket error is answered by sending command 71, the same code used for
                // COMMAND_FOCUS_DONE, with msg.obj as payload.
                case RemoteConstants.ERROR_PREVIEW_SOCKET:
                    CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] MainHandler :: " +"ERROR_PREVIEW_SOCKET");
                    if(mTransfer != null){
                    	 mCameraHashData = (HashMap<String, Object>) msg.obj;
                         mTransfer.sendCommandSendSocketMessage(71, mCameraHashData);
                    }
                	break;                
                // The socket thread is connected before command 103 is queued on it.
                case RemoteConstants.CAMERA_SEND_SERVER_READY:
                    CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] MainHandler :: " +"CAMERA_SEND_SERVER_READY");
                    if(mTransfer != null){
                        mCameraHashData = new HashMap<String, Object>();
                        mTransfer.connectSocketThread();
                        mTransfer.sendCommandSendSocketMessage(103, mCameraHashData);
                        CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] MainHandler :: " + "RemoteShotUtil.getNotGroupOwnerPort() :: " + RemoteShotUtil.getNotGroupOwnerPort());
                    }
                	break;
                // Pause is recorded unconditionally; resume below clears it only when a camera
                // callback is set.
                case RemoteConstants.REMOCON_PAUSE_STATE_CHECK:
                	CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] MainHandler :: " +"REMOCON_PAUSE_STATE_CHECK");
                	SetRemoconPauseState(true);
                	break;
                case RemoteConstants.REMOCON_RESUME_STATE_CHECK:
                	CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] MainHandler :: " +"REMOCON_RESUME_STATE_CHECK");
                	if(mCameraCallBack != null){
                		SetRemoconPauseState(false);
                		mCameraCallBack.setCommandReceiveData(97, null);
                	}
                	break;
                // msg.obj here is the name of the file to delete, forwarded to the camera callback
                // as mode 88.
                case RemoteConstants.COMMAND_CAMERA_PICTURE_DELETE:
                	CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] MainHandler :: "+"COMMAND_CAMERA_PICTURE_DELETE");
                	if(mCameraCallBack != null){
                	   String deleteFileName = (String) msg.obj;
                	   mCameraCallBack.setCommandReceiveData(88, deleteFileName);
                	}
                	break;
                case RemoteConstants.COMMAND_SNAPSHOT_MODE_DONE:
                	CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] MainHandler :: "+"COMMAND_SNAPSHOT_MODE_DONE");
                	if(mCameraCallBack != null){
                		SetRemoconPauseState(false);
                		mCameraCallBack.setCommandReceiveData(101, null);
                	}
                	break;
                // Same pattern as the camera-info case: the preview camera id is taken from
                // mRemoteData before command 87 is sent.
                case 87:
                	if(mTransfer != null){
                		mCameraHashData = (HashMap<String, Object>) msg.obj;
                		mTransfer.setCameraIdForPreview(mRemoteData.getCameraId());
                		mTransfer.sendCommandSendSocketMessage(87, mCameraHashData);
                    }
                	break;
                case 84:
                	if(mCameraCallBack != null){
                		mCameraCallBack.onSendMessgeHandlerCb(84);
                	}
                	break;
                default:
                	break;
                }
            }
        }
    };
     
    /**
     * Adapter that the transfer calls back into. The two send-server callbacks are ignored, and
     * only received commands and message codes are passed on.
     */
    public class RemoteTransferWFDCb implements RemoteTransferWFD.RemoteTransferCb {
        @Override
        public void onPreviewSendServerCb(int mCommand) {
        }

        @Override
        public void onCommandSendServerCb(int mMode, Object value) {
        }

        /**
         * Received commands skip the handler and reach the camera callback on whatever thread the
         * transfer calls from.
         */
        @Override
        public void onCommandReceiveServerCb(int mMode, Object value) {
            if(mCameraCallBack != null){
            	mCameraCallBack.setCommandReceiveData(mMode, value);
            }
        }

        /**
         * Codes from the transfer are re-posted as empty messages, so they run on the handler's
         * thread with msg.obj null and arg1 0. Cases that read msg.obj therefore see null when
         * triggered this way.
         */
        @Override
        public void onSendMessgeHandlerCb(int sendMessage) {
            if(mServiceHandler != null){
                mServiceHandler.sendEmptyMessage(sendMessage);
            }
        }
    }
    
    /**
     * Needs to run before OnTurnOn, the group and connect calls, and the exit path, all of which
     * use mWifiManager, mManager or mChannel.
     */
    private void _InitialSetup() {
    	CameraLog.v("RemoteShot", "[RemoteTransferServiceWFD] \tInitialSetup() ");
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mManager = (WifiP2pManager) getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
        // No ChannelListener is passed here; only the re-initialize in onChannelDisconnected
        // passes this service as listener.
        mChannel = mManager.initialize(getApplicationContext(), getMainLooper(), null);
        // Dropping any earlier registration first keeps repeated start commands from leaving two
        // receivers feeding the same handler.
        if(bIsRegistedReceiver){
            unregisterReceiver(mReceiver);
            bIsRegistedReceiver = false;
        }
        // The receiver gets the handler, manager, channel and this service, so P2P broadcasts can
        // post messages here and use the listener callbacks below.
        mReceiver = new RemoteReceiverWFD(mServiceHandler, mManager, mChannel, this);
        
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, mIntentFilter);
        bIsRegistedReceiver = true;
    }
    
    /**
     * Records Pref_wifidirect_on as 1 for any true signal, even when Wi-Fi was already on. The
     * exit path then turns Wi-Fi off whenever that preference is 1.
     */
    public void OnTurnOn(boolean turnOnSignal) {
        CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] \tturnOn() : turnOnSignal = "+ turnOnSignal);
        if(turnOnSignal){
                CameraLog.e("RemoteShot", "TurnOn!");
                RemoteShotUtil.putSharedPreferences(getApplicationContext(), "Pref_wifidirect_on", 1);
                if(!mWifiManager.isWifiEnabled()){
                    CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] [WiFi] turnOn() : WIFI On ");
                    mWifiManager.setWifiEnabled(true);
                }
        }
    }
    
    /**
     * Uses mManager and mChannel without checks, so it is only usable after _InitialSetup; the
     * outcome is only logged.
     */
    public void OnRemoveGroup() { 	
    	CameraLog.v("RemoteShot", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD] removeGroup() ");
        CameraLog.v("RemoteShot", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        mManager.removeGroup(mChannel, new ActionListener() {
            @Override
            public void onSuccess() {
                CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD] removeGroup() : Success!" );
            }

            @Override
            public void onFailure(int reason) {
                CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD] removeGroup() : Failure : " + reason );
            }
        });
    }

    /**
     * Variant used during exit. It checks for the manager and channel first, since they may never
     * have been set up.
     */
    private void OnRemoveGroupOnly() {
        CameraLog.v("RemoteShot", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD] removeGroupOnly() ");
        CameraLog.v("RemoteShot", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        if (mManager != null && mChannel != null) {
            mManager.removeGroup(mChannel, new ActionListener() {

                @Override
                public void onSuccess() {
                    CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD] removeGroupOnly() : Success!");
                }

                @Override
                public void onFailure(int reason) {
                    CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD] removeGroupOnly() Fail : " + reason);
                }
            });
        }
    }

    /**
     * Example: a device whose address is stored in sWFDAddress leads to Pref_State 12 and a
     * message with what 12, arg1 21 and arg2 -1 posted to mServiceHandler.
     */
    public void GetAddress(WifiP2pDevice device) {
    	CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] \tgetAddress() : device = "+ device );
        sWFDAddress = device.deviceAddress; 
        RemoteShotUtil.putSharedPreferences(getApplicationContext(), "Pref_State", 12);
        CameraLog.d("RemoteShot", "getAddress Receiver: "+sWFDAddress);
        mServiceHandler.obtainMessage(12, 21, -1).sendToTarget();
    }

    /**
     * Posts message 13 with an Integer -1 payload, then blocks the calling thread for 50 ms before
     * asking the platform to discover peers. When called from the handler, that thread is the main
     * thread.
     */
    public void OnDiscoveryDevice() {
        CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] discoveryDevice()");
        mServiceHandler.obtainMessage(13, Integer.valueOf(-1)).sendToTarget();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        CameraLog.d("RemoteShot", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD] discoveryDevice() : discoverPeers()");
        CameraLog.d("RemoteShot", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        // A failing discoverPeers is tried again once cancelConnect has cleared a pending connect.
        // When nothing could be cancelled, Wi-Fi Direct is not usable now: Pref_State goes back to
        // 12, so the receiver starts discovery again when this device's P2P state next changes.
        mManager.discoverPeers(mChannel, new ActionListener() {
            @Override
            public void onSuccess() {
            	CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD] discoverPeers() : Success");
            	// Only after this success does onPeersAvailable start filling peers.
            	bSuccessDiscovery = true;
            }
            @Override
            public void onFailure(int reasonCode) {
            	CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD] discoverPeers() : Failure : "+ reasonCode);
            	// Each successful cancel re-enters this method, posting another 13 message and
            	// sleeping again. Retries therefore continue as long as discovery fails and cancel
            	// succeeds.
            	mManager.cancelConnect(mChannel, new ActionListener() {
                    @Override
                    public void onSuccess() {
                         CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD] cancelConnect onSuccess");
                         OnDiscoveryDevice();
                    }
                    @Override
                    public void onFailure(int reason) {
                         CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD] cancelConnect onFailure");
                         RemoteShotUtil.putSharedPreferences(getApplicationContext(), "Pref_State", 12);
                    }
                });
                
            }
        });
    }
    @Override
    public void onPeersAvailable(WifiP2pDeviceList peerList) {

    	CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] \tonPeersAvailable() ");
    	CameraLog.v("RemoteShot", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
    	CameraLog.i("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD] onPeersAvailable() : peerList = "+ peerList );
    	CameraLog.v("RemoteShot", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
         
        // Flagged before the interrupt check, so even ignored updates mark the peer list as
        // changed.
        bChangedPeers = true;
   
        if (bInterrupt) {
            return;
        }
        // Updates that arrive before any successful discovery are dropped without touching peers.
        if (bSuccessDiscovery) {
            peers.clear();
            peers.addAll(peerList.getDeviceList());
            
            CameraLog.d("RemoteShot", "Scanned Peers Size = "+ peers.size());

            if (peers.size() == 0) {
                CameraLog.d("RemoteShot", "No devices found");
            }else{
                // Peers are checked in list order, and the first connected one ends the scan.
                // Example: for [A status 3, B status 0] with no stored address, A matches neither
                // branch, B is recorded and further updates are ignored.
                for(int i=0;i<peers.size();i++){
                    CameraLog.d("RemoteShot", peers.get(i).deviceAddress);
                    if (peers.get(i).status == WFD_CONNECTED){
                        sRemoteMacAddress = peers.get(i).deviceAddress;
                        CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD] onPeersAvailable() : connected Device : "+ sRemoteMacAddress );
		         		
                        bInterrupt = true;
                        return;
                    }else if(sRemoteMacAddress!=null && sRemoteMacAddress.equals(peers.get(i).deviceAddress) && peers.get(i).status==WFD_AVAILABLE){
                        CameraLog.e("RemoteShot", "onPeersAvailable() : Discovered ~~~~~~~~~~~~~~~~!!!");
                        sRemoteMacAddress = null;                        
                        if(mCameraCallBack != null){
                        	mCameraCallBack.onSendMessgeHandlerCb(93);
                        }
                    }
                }
            }
        }
    }

    /**
     * Connects to sRemoteMacAddress using push-button WPS. Success and failure are only logged;
     * the real outcome arrives later through onConnectionInfoAvailable.
     */
    public void OnConnectDevice() {
        CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD]\tconnectDevice()");
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = sRemoteMacAddress;
        config.wps.setup = WpsInfo.PBC;
        CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD]\tconnectDevice() : mRemoteMacAddress = " + sRemoteMacAddress );
        if (mManager != null && mChannel != null) {
            mManager.connect(mChannel, config, new ActionListener() {
                @Override
                public void onSuccess() {
                    CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD]\tconnectDevice() : Connect Success");
                }

                @Override
                public void onFailure(int reason) {
                    CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD]\tconnectDevice() : Connect Fail" + reason);
                }
            });
        }
    }

    /**
     * Only logs the group's clients against this device's address; nothing is stored.
     */
    @Override
    public void onGroupInfoAvailable(WifiP2pGroup group) {
        CameraLog.d("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD] onGroupInfoAvailable() : GroupOwner :" + group.isGroupOwner() );
        CameraLog.d("RemoteShot", ""+ group.isClientListEmpty());
        // This local list shadows the peers field, which stays unchanged here.
        List<WifiP2pDevice> peers = new ArrayList<WifiP2pDevice>();
        peers.addAll(group.getClientList());
        CameraLog.d("RemoteShot", "Scanned Peers Size = " + peers.size());
        if (peers.size() == 0) {
            CameraLog.d("RemoteShot", "No devices found");
        } else {
            for(int i=0 ;i<peers.size();i++)
                CameraLog.d("RemoteShot", sWFDAddress +" : "+peers.get(i).deviceAddress);
        }
    }
    
    /**
     * Group formation decides the socket role: the owner waits for the peer, and a client connects
     * to the owner.
     */
    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        CameraLog.v("RemoteShot", "---------------------------------------------------------------------------");
        CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD] onConnectionInfoAvailable() : GroupOwner :" + info.isGroupOwner );
        CameraLog.v("RemoteShot", "---------------------------------------------------------------------------");
        RemoteShotUtil.putSharedPreferences(getApplicationContext(), "Pref_State", 13);
        CameraLog.d("RemoteShot", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        CameraLog.e("RemoteShot", "GroupOwner : " + info.isGroupOwner);
        CameraLog.d("RemoteShot", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        // The read checks the 13 written just above; Pref_State then moves to 14 before the
        // sockets are set up.
        if(RemoteShotUtil.getIntSharedPreference(getApplicationContext(), "Pref_State") == 13){
            RemoteShotUtil.putSharedPreferences(getApplicationContext(), "Pref_State", 14);
            // As group owner, the role is recorded in RemoteShotUtil and the transfer starts
            // listening for the peer.
            if (info.groupFormed && info.isGroupOwner) {
                RemoteShotUtil.setGroupOwner(true);
                if (mTransfer != null) {
                    mTransfer.listen();
                }
            } else if (info.groupFormed) {
                RemoteShotUtil.setGroupOwner(false);
                String groupOwnerIp = info.groupOwnerAddress.getHostAddress();
                RemoteShotUtil.putSharedPreferences(getApplicationContext(), RemoteConstants.GROUP_OWNER_PORT, 8988);
                mTransfer.connect(groupOwnerIp, 8988);
            }
        }
    }
    
    @Override
    public void onChannelDisconnected() {
        CameraLog.v("RemoteShot", "---------------------------------------------------------------------------");
    	CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] \tonChannelDisconnected()");
        CameraLog.v("RemoteShot", "---------------------------------------------------------------------------");
        // Clears the peer list and re-initializes once with this service as channel listener;
        // after the flag is set, later losses are only logged.
        if (mManager != null && !retryChannel) {
            CameraLog.d("RemoteShot", "Channel lost. Trying again");
            peers.clear();
            retryChannel = true;
            mManager.initialize(this, getMainLooper(), this);
        }
    }

    /**
     * Forwards the state to the transfer, and does nothing once the transfer has been released.
     */
    public void SetWFDState(int state){
    	CameraLog.v("RemoteShot", "[RemoteTransferServiceWFD] \tsetState() : state = "+state );
        if(mTransfer != null)
            mTransfer.setWFDState(state);
    }
    
    /**
     * Reads the transfer directly, so it needs a live transfer between a start command and an
     * exit.
     */
    public int GetWFDState(){
    	CameraLog.v("RemoteShot", "[RemoteTransferServiceWFD] \tgetState() : getState = "+mTransfer.getWFDState() );
        return mTransfer.getWFDState();
    }
    
    /**
     * Runs on the handler thread when triggered by code -5. Each step below is ordered so the
     * socket layer, the group and the broadcasts are released before Wi-Fi is switched off and the
     * service stops.
     */
    public void OnExitRemoteService(){
        CameraLog.e("RemoteShot", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] [CHECK_WFD] exitRemoteService()");
        CameraLog.e("RemoteShot", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        // Pref_State -5 records the exit before any teardown, matching the value the -5 handler
        // case writes.
        RemoteShotUtil.putSharedPreferences(getApplicationContext(), "Pref_State", -5);

        RemoteShotUtil.setGroupOwner(false);
        if(mTransfer != null){
        	// Reset Camera State Parameter
        	setCameraStateUpdated(false);
        	
            // The callback is detached before the transfer stops, and the field is nulled so
            // setters and handler cases that check mTransfer do nothing afterward.
            mTransfer.releaseCallBack();
        	mTransfer.stop();
        	mTransfer = null;
        }
        
        // Uses the checked variant, since the manager or channel may not exist if setup never ran.
        OnRemoveGroupOnly();
        
        // After this, P2P broadcasts no longer reach the handler; onDestroy skips its own
        // unregister because the flag is cleared.
        if(bIsRegistedReceiver){
            unregisterReceiver(mReceiver);
            mReceiver = null;
            bIsRegistedReceiver = false;
        }
             
        // Blocks the calling thread for 300 ms between releasing the group and receiver and
        // switching Wi-Fi off.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        // Wi-Fi is switched off only when OnTurnOn recorded 1, and the preference is reset to 0 so
        // a second exit does not switch it off again.
        if(RemoteShotUtil.getIntSharedPreference(getApplicationContext(), "Pref_wifidirect_on") == 1){
            CameraLog.e("RemoteShot", "[RemoteTransferServiceWFD] [WiFi] exitRemoteService() : WIFI Off ");
            mWifiManager.setWifiEnabled(false);
            mWifiManager = null;
            RemoteShotUtil.putSharedPreferences(getApplicationContext(), "Pref_wifidirect_on", 0);
        }
        // Stops with the last start id, so a start request that arrived after it leaves the
        // service running.
        stopSelf(iServiceStartId);
    }
}
