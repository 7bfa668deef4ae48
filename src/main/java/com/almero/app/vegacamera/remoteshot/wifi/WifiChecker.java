/*
 * Tracks the device's Wi-Fi and hotspot state for remote shot and reports it to a single listener
 * as string messages. A broadcast receiver, registered in resume and removed in pause, turns each
 * state-change broadcast into a pair of messages: a generic WiFi_enable or WiFi_disable, then the
 * specific state name. WifiChecState gives a one-time poll of the current Wi-Fi state instead of
 * waiting for a broadcast. The enable and disable methods only ask WifiManager to switch the radio
 * and log the result, so the listener hears about the change later through the receiver if it is
 * registered. The listener must be set before resume or WifiChecState, since every reporting path
 * calls it without a check.
 */
package com.almero.app.vegacamera.remoteshot.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.almero.app.vegacamera.util.CameraLog;

/*
 * This class manage the wifi state to run remote shot
 */
public class WifiChecker {

    /** tag for remote shot */
    private static final String TAG = "RemoteShot";

    /**
     * Both state fields start as disabled and are changed only by the receiver, so they hold the
     * last broadcast value rather than a live reading.
     */
    private int mWifiState = WifiManager.WIFI_STATE_DISABLED;
    private int mWifiApState = WifiManager.WIFI_AP_STATE_DISABLED;
    
    /**
     * Guards resume and pause so the receiver is registered at most once and never unregistered
     * while absent, which Android rejects with an exception.
     */
    private boolean mRegistered;
    private final Context mContext;
    private final BroadcastReceiver mReceiver;
    private final WifiManager mWifiManager;

    private final IntentFilter mIntentFilter;
    
    protected WifiCheckerListener listener;

    /**
     * Compared against 16 in the receiver to decide whether the extra WiFi_dialog message is sent.
     */
    private int mSDKVersion = 0;

    /** interface to send the Wifi state */
    public interface WifiCheckerListener {
        public void wifiCheckerMessage(String state);
    }
    
    /**
     * This intent will come to this receiver whenever wifi state changed.
     */
    private class WifiStateReceiver extends BroadcastReceiver {
        
        /**
         * Check the wifi state and send this state to the listener
         * 
         * @param context context
         * @param intent intent
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            CameraLog.v(TAG, "[WifiChecker] onReceive() : action = " + action);
            
            if (action != null && action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                CameraLog.i(TAG, "[WifiChecker] onReceive() : WIFI_STATE_CHANGED_ACTION ");
                 
                // A missing extra defaults to disabled, so such a broadcast falls into the disable
                // branch below.
                mWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                CameraLog.e(TAG, "[WifiChecker] onReceive() : mWifiState = " + mWifiState);
    
                // Enabling counts as enabled, so the listener is told before the radio is fully
                // up; on SDK 15 an ENABLING broadcast sends WiFi_enable, WIFI_STATE_ENABLED and
                // WiFi_dialog, while on SDK 16 it sends only the first two.
                if (mWifiState == WifiManager.WIFI_STATE_ENABLED ||
                    mWifiState == WifiManager.WIFI_STATE_ENABLING) {
                    CameraLog.d(TAG, "[WifiChecker] WIFI_STATE_ENABLED ");
                    listener.wifiCheckerMessage("WiFi_enable");
                    listener.wifiCheckerMessage("WIFI_STATE_ENABLED");
                    
                    if (mSDKVersion < 16) {
                        listener.wifiCheckerMessage("WiFi_dialog");
                    }
                } else {
                    CameraLog.d(TAG, "[WifiChecker] WIFI_STATE_DISABLED ");
                    listener.wifiCheckerMessage("WiFi_disable");
                    listener.wifiCheckerMessage("WIFI_STATE_DISABLED");
                }
            } else if (action != null && action.equals(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)) {
                CameraLog.i(TAG, "[WifiChecker] onReceive() : WIFI_AP_STATE_CHANGED_ACTION ");
                // The hotspot state is read from the extra with disabled as its default value.
                mWifiApState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_AP_STATE_DISABLED);

                // Unlike the Wi-Fi branch, only the fully enabled hotspot state counts as enabled;
                // an enabling or failed hotspot reports WiFi_disable and WIFI_AP_STATE_DISABLED.
                if (mWifiApState == WifiManager.WIFI_AP_STATE_ENABLED) {
                    CameraLog.d(TAG, "[WifiChecker] WIFI_AP_STATE_ENABLED ");
                    listener.wifiCheckerMessage("WiFi_enable");
                    listener.wifiCheckerMessage("WIFI_AP_STATE_ENABLED");
                } else {
                    CameraLog.d(TAG, "[WifiChecker] WIFI_AP_STATE_DISABLED ");
                    listener.wifiCheckerMessage("WiFi_disable");
                    listener.wifiCheckerMessage("WIFI_AP_STATE_DISABLED");
                }
            }
        }
    }

    /**
     * initializer
     * 
     * @param context context
     * @param SDKVersion SDK version of the device
     */
    public WifiChecker(Context context, int SDKVersion) {
        mContext = context;
        mSDKVersion = SDKVersion;

        // create wifi manager instance
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // The filter covers both Wi-Fi and hotspot broadcasts, which the receiver tells apart by
        // action.
        mReceiver = new WifiStateReceiver();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);

        mRegistered = false;
    }

    /**
     * Check the Wifi state
     */
    public void WifiChecState()
    {
        CameraLog.i(TAG, "[WifiChecker] WifiChecState() : getWifiState = " + mWifiManager.getWifiState());
        CameraLog.i(TAG, "[WifiChecker] WifiChecState() : isWifiEnabled = " + mWifiManager.isWifiEnabled());

        // Only DISABLED and ENABLED send messages; ENABLING, DISABLING and UNKNOWN produce none.
        // The state is read separately in each test, so a change between the reads can also leave
        // the listener without a message.
        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            CameraLog.d(TAG, "[WifiChecker] WifiChecState() : WIFI_STATE_DISABLED ");
            
            listener.wifiCheckerMessage("WiFi_disable");
            listener.wifiCheckerMessage("WIFI_STATE_DISABLED");
        } else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            CameraLog.d(TAG, "[WifiChecker] WifiChecState() : WIFI_STATE_ENABLED ");
            
            listener.wifiCheckerMessage("WiFi_enable");
            listener.wifiCheckerMessage("WIFI_STATE_ENABLED");
        }
    }

    /**
     * resume function for remote shot, register wifi receiver
     */
    public void resume() {
        CameraLog.e(TAG, " [WifiChecker] resume() : mRegistered = " + mRegistered);
        
        if (!mRegistered) {
            // The flag is set before registering, so it stays true even if registerReceiver
            // throws.
            mRegistered = true;
            mContext.registerReceiver(mReceiver, mIntentFilter);
        }
    }

    /**
     * pause function for remote shot, unregister wifi receiver
     */
    public void pause() {
        CameraLog.e(TAG, " [WifiChecker] pause() : mRegistered = " + mRegistered);
        if (mRegistered) {
            mRegistered = false;
            // After this, state changes are no longer tracked until resume registers again.
            mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * get wifi check listener
     * 
     * @return listener
     */
    public WifiCheckerListener getListener() {
        return listener;
    }

    /**
     * set Wifi check listener
     * 
     * @param listener Wifi check listener
     */
    public void setListener(WifiCheckerListener listener) {
        this.listener = listener;
    }

    /**
     * Set disabling wifi 
     * 
     * It disables wifi and the wifi hotspot when the disableWifi is true
     * 
     * @param disableWifi true to disable wifi
     */    
    public void setDisableWifi(boolean disableWifi) {
        CameraLog.e(TAG, " [WifiChecker] setDisableWifi() : desiredState = " + disableWifi);
        
        if( disableWifi == true ) { 
            CameraLog.e(TAG, " [WifiChecker] setDisableWifi() : mNfcAdapter.disable() ~~~~~~~~~~~~~~~~~ " );
            // The two calls run in order whatever the first returns; each boolean is only logged,
            // and neither outcome reaches the listener directly.
            boolean success = mWifiManager.setWifiEnabled(false);
            CameraLog.e(TAG, " [WifiChecker] setDisableWifi() : success =  " + success);                    
                    
            boolean success2 = mWifiManager.stopSoftAp();
            CameraLog.e(TAG, " [WifiChecker] setDisableWifi() : success2 =  " + success2);    
        } else {
            CameraLog.e(TAG, " [WifiChecker] setDisableWifi() : mNfcAdapter.enable() ~~~~~~~~~~~~~~~~~ " );
        }
    }

    /**
     * Set enabling wifi 
     * 
     * It enables wifi when the enableWifi is true
     * 
     * @param enableWifi true to enable wifi
     */
    public void setEnableWifi(boolean enableWifi) {
        CameraLog.e(TAG, " [WifiChecker] setEnableWifi() : desiredState = " + enableWifi);
        if( enableWifi == true ) { 
            CameraLog.e(TAG, " [WifiChecker] setEnableWifi() : WiFi enable ~~~~~~~~~~~~~~~~~ " );
            // The returned flag is only logged, and with false the method does nothing beyond the
            // first log line.
            boolean success = mWifiManager.setWifiEnabled(true);
            CameraLog.e(TAG, " [WifiChecker] setEnableWifi() : success =  " + success);                    
                    
        }
    }

}
