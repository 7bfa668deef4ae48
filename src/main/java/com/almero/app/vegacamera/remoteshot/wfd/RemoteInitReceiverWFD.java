/*
 * Listens for Wi-Fi P2P broadcasts during remote-shot start-up and passes them to a
 * RemoteInitService, using the integer stored under the "Pref_State" shared preference as a gate.
 * A state-changed broadcast reporting P2P enabled writes 11 to that preference, and any other P2P
 * state calls the service's OnTurnOn only while the stored value is 0. A this-device-changed
 * broadcast asks the service to discover devices and hands it the device extra, but only while the
 * stored value is 11. Peer and connection changes are only logged.
 */
package com.almero.app.vegacamera.remoteshot.wfd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;

import com.almero.app.vegacamera.remoteshot.RemoteInitService;
import com.almero.app.vegacamera.remoteshot.RemoteShotUtil;
import com.almero.app.vegacamera.util.CameraLog;

/**
 * Keeps only the service; the handler, manager and channel passed to the constructor are not
 * stored.
 */
public class RemoteInitReceiverWFD extends BroadcastReceiver {

    private RemoteInitService mService;

    public RemoteInitReceiverWFD(Handler localHandler, WifiP2pManager manager,
            WifiP2pManager.Channel channel, RemoteInitService service) {

        CameraLog.w("RemoteShot", "[RemoteInitReceiverWFD] RemoteInitReceiverWFD() ");
        mService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        CameraLog.w("RemoteShot", "[RemoteInitReceiverWFD] onReceive() : intent = "
                + intent + " action = " + action);
        
        // Read before the action is checked, so every branch sees the same value; an intent
        // without this extra yields false, and that is what OnTurnOn then receives.
        boolean turnOnSingnal = intent.getBooleanExtra("turnOnSignal", false);        
        CameraLog.d("RemoteShot", "[RemoteInitReceiverWFD] onReceive() : turnOnSingnal = " + turnOnSingnal);
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            CameraLog.e("RemoteShot",
                    "[RemoteInitReceiverWFD] [CHECK_WFD] onReceive() : WIFI_P2P_STATE_CHANGED_ACTION ~~~~~~~~~");

            // Determine if Wifi P2P mode is enabled or not.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            CameraLog.v("RemoteShot", "[RemoteInitReceiverWFD] onReceive() : state = "
                    + state);

            // -1 is the fallback when the state extra is missing, so such a broadcast takes the
            // else branch like any state that is not enabled.
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                CameraLog.i("RemoteShot",
                        "[RemoteInitReceiverWFD] onReceive() : WIFI_P2P_STATE_ENABLED ");
                RemoteShotUtil.putSharedPreferences(mService, "Pref_State", 11);

            } else {
                // Only a stored value of 0 leads to OnTurnOn; once the enabled branch has written
                // 11, later disabled or unknown states are logged but the service is not called.
                if (0 == RemoteShotUtil.getIntSharedPreference(context,
                        "Pref_State")) {
                    CameraLog.i("RemoteShot",
                            "[RemoteInitReceiverWFD] onReceive() : STATE_NONE ");
                    if (state == WifiP2pManager.WIFI_P2P_STATE_DISABLED) {
                        CameraLog.e("RemoteShot",
                                "[RemoteInitReceiverWFD] onReceive() : WIFI_P2P_STATE_DISABLED");
                    }
                    mService.OnTurnOn(turnOnSingnal);
                }
            }
            CameraLog.d("RemoteShot", "P2P state : " + state);

        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            CameraLog
                    .e("RemoteShot",
                            "[RemoteInitReceiverWFD] [CHECK_WFD] onReceive() : WIFI_P2P_THIS_DEVICE_CHANGED_ACTION ~~~~~~~~~");

            // Respond to this device's wifi state changing
            CameraLog.d("RemoteShot", "getState : "
                    + RemoteShotUtil.getIntSharedPreference(context, "Pref_State"));
            // Gated on the value the enabled branch writes, so discovery starts only after P2P has
            // been reported enabled or something else has stored 11.
            if (11 == RemoteShotUtil.getIntSharedPreference(mService,
                    "Pref_State")) {
                CameraLog.i("RemoteShot",
                        "[RemoteInitReceiverWFD] onReceive() : STATE_WFD_ON ");
                // Discovery is requested first, then the same EXTRA_WIFI_P2P_DEVICE parcel is read
                // twice, once for the status check and once for the address.
                mService.discoveryDevice();
                mService.CheckThisDeviceStatus((WifiP2pDevice) intent
                        .getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE));
                mService.GetAddress((WifiP2pDevice) intent
                        .getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE));
            }

        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            CameraLog
                    .e("RemoteShot",
                            "[RemoteInitReceiverWFD] onReceive() : WIFI_P2P_PEERS_CHANGED_ACTION ~~~~~~~~~ None");

        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            CameraLog
                    .e("RemoteShot",
                            "[RemoteInitReceiverWFD] onReceive() : WIFI_P2P_CONNECTION_CHANGED_ACTION ~~~~~~~~~ None");
        }
    }
}
