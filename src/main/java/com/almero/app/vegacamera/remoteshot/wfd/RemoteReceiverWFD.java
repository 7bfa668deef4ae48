/*
 * Handles Wi-Fi P2P broadcasts while a remote-shot transfer runs and drives a
 * RemoteTransferServiceWFD, which also acts as the listener for the peer-list and connection-info
 * requests made on the stored manager and channel. The "Pref_State" preference gates the steps:
 * P2P enabled stores 11, other states call OnTurnOn only while it is 0, and this-device changes
 * call OnDiscoveryDevice only while it is 12. Connection changes update the service's bConnected
 * flag. When connected, the receiver either removes the group or requests connection info,
 * depending on whether this is the first connection broadcast.
 */
package com.almero.app.vegacamera.remoteshot.wfd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;

import com.almero.app.vegacamera.remoteshot.RemoteShotUtil;
import com.almero.app.vegacamera.util.CameraLog;

public class RemoteReceiverWFD extends BroadcastReceiver {
    private WifiP2pManager mManager;
    private WifiP2pManager.Channel mChannel;
    private RemoteTransferServiceWFD mService;
    /**
     * False until the first connection-changed broadcast has been handled, whatever connection
     * state that broadcast reported.
     */
    private boolean bChecked;

    public RemoteReceiverWFD(Handler localHandler, WifiP2pManager manager,
            WifiP2pManager.Channel channel, RemoteTransferServiceWFD remoteTransferServiceWFD) {
        super();
        mManager = manager;
        mChannel = channel;
        mService = remoteTransferServiceWFD;
        bChecked = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        CameraLog.w("RemoteShot", "[RemoteReceiverWFD] onReceive() : intent = " + intent + " action = " + action);
        boolean turnOnSingnal = intent.getBooleanExtra("turnOnSignal", false);
        
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            CameraLog.e("RemoteShot",
                    "[RemoteReceiverWFD] [CHECK_WFD] onReceive() : WIFI_P2P_STATE_CHANGED_ACTION ~~~~~~~~~");

            // Determine if Wifi P2P mode is enabled or not.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);

            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                CameraLog.i("RemoteShot",
                        "[RemoteReceiverWFD] onReceive() : WIFI_P2P_STATE_ENABLED ");
                RemoteShotUtil.putSharedPreferences(mService, "Pref_State", 11);

            } else {
                if ( 0 == RemoteShotUtil.getIntSharedPreference(context, "Pref_State")) {
                    CameraLog.i("RemoteShot",
                            "[RemoteReceiverWFD] onReceive() : STATE_NONE ");
                    mService.OnTurnOn(turnOnSingnal);
                }
            }

        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            CameraLog
                    .e("RemoteShot",
                            "[RemoteReceiverWFD] [CHECK_WFD] onReceive() : WIFI_P2P_PEERS_CHANGED_ACTION ~~~~~~~~~");

            if (mManager != null) {
                // The service is passed as the listener, so the refreshed peer list is delivered
                // to it asynchronously rather than returned here.
                mManager.requestPeers(mChannel, mService);
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            CameraLog
                    .e("RemoteShot",
                            "[RemoteReceiverWFD] [CHECK_WFD] onReceive() : WIFI_P2P_THIS_DEVICE_CHANGED_ACTION ~~~~~~~~~");
            if (12 == RemoteShotUtil.getIntSharedPreference(context, 
                    "Pref_State")) {
            mService.OnDiscoveryDevice();
            }
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            CameraLog
                    .e("RemoteShot",
                            "[RemoteReceiverWFD] [CHECK_WFD] onReceive() : WIFI_P2P_CONNECTION_CHANGED_ACTION ~~~~~~~~~");

            NetworkInfo networkInfo = (NetworkInfo) intent
                    .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            if (networkInfo.isConnected()) {
                // A connected state on the very first connection broadcast, while the service has
                // not set bChangedPeers, removes the group instead of querying it. For example, if
                // the first broadcast reports disconnected and a later one reports connected,
                // bChecked is already true and connection info is requested instead.
                if(!bChecked && !mService.bChangedPeers) {
                    mService.OnRemoveGroup();
                } else {
                    mManager.requestConnectionInfo(mChannel, mService);                    
                }
                mService.bConnected = true;
                
            } else {
                mService.bConnected = false;
                CameraLog.d("RemoteShot", "non connected");
            }
            // Set on every connection broadcast, connected or not, so only the first one can take
            // the remove-group path.
            bChecked = true;
        }
    }
}
