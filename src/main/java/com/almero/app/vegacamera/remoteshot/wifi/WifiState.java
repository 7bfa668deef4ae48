/*
 * Puts the device's Wi-Fi into a prepared state and later restores it, keeping the state from
 * before in shared preferences between the two phases. A Start method writes integer codes under
 * Pref_wifi_state (25 when Wi-Fi is enabled, else 26) and Pref_wifi_network_state (27 or 28). A
 * CheckState method then switches Wi-Fi on, stopping soft AP first when it is on, and disables
 * every saved network, which also writes 27. An End method reads the codes back, re-enables the
 * saved networks and either powers Wi-Fi off or reconnects. The wait steps use Thread.sleep on the
 * calling thread, and a Handler repeats a toast broadcast when networks are disabled while Wi-Fi
 * was already on.
 */
package com.almero.app.vegacamera.remoteshot.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.VendorWifiP2pManager;
import android.os.Handler;
import android.os.Message;

import com.almero.app.vegacamera.remoteshot.RemoteShotUtil;
import com.almero.app.vegacamera.util.CameraLog;

import java.util.List;

public class WifiState {
	private static final int WIFI_AP_DISCONNECT_TOAST = 10;

	private final WifiManager mWifiManager;
	private final WifiP2pManager mWifiP2pManager;
	private final Context mContext;
	/**
	 * Opened in the constructor on the main looper, passed to the concurrent-scan calls, and
	 * closed in OnRelease on API levels that provide Channel.close.
	 */
	private WifiP2pManager.Channel mChannel;
	/**
	 * These three fields cache the last connectivity query; each method that needs them queries
	 * again, and OnRelease clears them.
	 */
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo networkInfo;
	private State networkState;
	
	/**
	 * Number of repeats already scheduled in the toast cycle; _DisableNetwork sets it to 0 and the
	 * handler sets it back to 0 after the last broadcast.
	 */
	private int iWifiToastCnt = 0;
	
	public WifiState (Context context, int SDKVersion)
	{
		mContext = context;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mWifiP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
		// Passing the main looper means the P2P ActionListener callbacks below run on the main
		// thread; the null channel listener means no callback on channel loss.
		mChannel = mWifiP2pManager.initialize(context, context.getMainLooper(), null);
	}
	
	/**
	 * Example: Wi-Fi enabled and connected stores 25 and 27; enabled but not connected stores 25
	 * and 28; disabled, or any other state such as enabling, disabling or unknown, stores 26 and
	 * 28.
	 */
	public void OnWifiStateStart() 
	{
		CameraLog.d("RemoteShot", "[WifiState] [WiFi] WifiStateStart() : getWifiState = " + mWifiManager.getWifiState());
        CameraLog.d("RemoteShot", "[WifiState] [WiFi] WifiStateStart() : getWifiApState = " + mWifiManager.getWifiApState());
        
		if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED)
		{
			CameraLog.i("RemoteShot", "[WifiState] [WiFi] WifiStateStart() : WIFI_STATE_DISABLED ");
			RemoteShotUtil.putSharedPreferences(mContext, "Pref_wifi_state", 26);
			RemoteShotUtil.putSharedPreferences(mContext, "Pref_wifi_network_state", 28);
		}
		else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
		{
			CameraLog.i("RemoteShot", "[WifiState] [WiFi] WifiStateStart() : WIFI_STATE_ENABLED ");
			RemoteShotUtil.putSharedPreferences(mContext, "Pref_wifi_state", 25);
			mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						
			// A null NetworkInfo becomes UNKNOWN, so the check below treats it as not connected
			// and stores 28.
			networkState = (networkInfo == null) ? State.UNKNOWN : networkInfo.getState();
			CameraLog.w("RemoteShot", "[WifiState] [WiFi] WifiStateStart() : networkState = " + networkState);
								
			if (networkState == State.CONNECTED)
			{
				CameraLog.e("RemoteShot", "[WifiState] [WiFi] WifiStateStart() : Network CONNECTED");
				RemoteShotUtil.putSharedPreferences(mContext, "Pref_wifi_network_state", 27);
			}
			else
			{
				RemoteShotUtil.putSharedPreferences(mContext, "Pref_wifi_network_state", 28);
			}			
		}
		else
		{
			CameraLog.w("RemoteShot", "[WifiState] WifiStateStart() : ignore ");
			RemoteShotUtil.putSharedPreferences(mContext, "Pref_wifi_state", 26);
			RemoteShotUtil.putSharedPreferences(mContext, "Pref_wifi_network_state", 28);
		}
	}
	
	/**
	 * Same Wi-Fi power codes as OnWifiStateStart, but the network code is always 28 because
	 * connectivity is never queried.
	 */
	public void OnWifiStateStart_New() 
	{
		CameraLog.d("RemoteShot", "[WifiState] [WiFi] WifiStateStart_New() : getWifiState = " + mWifiManager.getWifiState());
		CameraLog.d("RemoteShot", "[WifiState] [WiFi] WifiStateStart_New() : getWifiApState = " + mWifiManager.getWifiApState());

		if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) 
		{
			CameraLog.i("RemoteShot", "[WifiState] [WiFi] WifiStateStart_New() : WIFI_STATE_DISABLED ");
			RemoteShotUtil.putSharedPreferences(mContext, "Pref_wifi_state", 26);
			RemoteShotUtil.putSharedPreferences(mContext, "Pref_wifi_network_state", 28);
		} else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) 
		{
			CameraLog.i("RemoteShot", "[WifiState] [WiFi] WifiStateStart_New() : WIFI_STATE_ENABLED ");
			RemoteShotUtil.putSharedPreferences(mContext, "Pref_wifi_state", 25);
			RemoteShotUtil.putSharedPreferences(mContext, "Pref_wifi_network_state", 28);
		} else 
		{
			CameraLog.w("RemoteShot","[WifiState] WifiStateStart_New() : ignore ");
			RemoteShotUtil.putSharedPreferences(mContext, "Pref_wifi_state", 26);
			RemoteShotUtil.putSharedPreferences(mContext, "Pref_wifi_network_state", 28);
		}
	}
	
	/**
	 * Acts only on the stored Pref_wifi_state code: 26 powers Wi-Fi off after re-enabling saved
	 * networks, 25 powers it on and reconnects when needed, and any other value only logs. The
	 * calling thread can be blocked for up to 500 ms on the first path and 2.5 s on the second.
	 */
	public void OnWifiStateEnd() 
	{
		CameraLog.d("RemoteShot", "[WifiState] [WiFi] WifiStateEnd() : getWifiState = " + mWifiManager.getWifiState());
        CameraLog.d("RemoteShot", "[WifiState] [WiFi] WifiStateEnd() : isWifiEnabled = " + mWifiManager.isWifiEnabled());
        
		if (RemoteShotUtil.getIntSharedPreference(mContext, "Pref_wifi_state") == 26)
		{
			// Saved networks are re-enabled while the radio is still on; the 500 ms pause
			// separates those calls from the power-off below.
			_EnableNetwork();
					
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if (mWifiManager.isWifiEnabled())
			{
				CameraLog.e("RemoteShot", "[WifiState] [WiFi] WifiStateEnd() : WIFI Off ");
				mWifiManager.setWifiEnabled(false);
			}
			
		}
		else if (RemoteShotUtil.getIntSharedPreference(mContext, "Pref_wifi_state") == 25)
		{
			// Wi-Fi is switched on and given 1 s before the saved networks are re-enabled.
			if (!mWifiManager.isWifiEnabled())
			{
				CameraLog.e("RemoteShot", "[WifiState] [WiFi] WifiStateEnd() : WIFI On ");
				mWifiManager.setWifiEnabled(true);				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
			}
						
			_EnableNetwork();
			
			// 27 here is also what _DisableNetwork writes when at least one saved network exists,
			// so after a CheckState call this wait and the reconnect below normally run.
			if (RemoteShotUtil.getIntSharedPreference(mContext, "Pref_wifi_network_state") == 27)
			{
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
						
			if (RemoteShotUtil.getIntSharedPreference(mContext, "Pref_wifi_network_state") == 27)
			{
				// The freshly queried state is only logged; reconnect is called whatever it is.
				mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				
				networkState = (networkInfo == null) ? State.UNKNOWN : networkInfo.getState();				
				CameraLog.d("RemoteShot", "[WifiState] [WiFi] WifiStateEnd() : networkState = " + networkState);
				CameraLog.e("RemoteShot", "[WifiState] [WiFi] WifiStateEnd() : Network reconnect()");
				
				mWifiManager.reconnect();
			}
		}
		else
		{
			CameraLog.w("RemoteShot", "[WifiState] WifiStateEnd() : ignore ");	
		}
	}
	
	/**
	 * Re-enables concurrent scan, then restores power state like OnWifiStateEnd, but with no pause
	 * before powering off and with reconnect called whenever the code is 25, regardless of the
	 * network code.
	 */
	public void OnWifiStateEnd_New() 
	{
		CameraLog.d("RemoteShot", "[WifiState] [WiFi] WifiStateEnd_New() : getWifiState = " + mWifiManager.getWifiState());
		CameraLog.d("RemoteShot", "[WifiState] [WiFi] WifiStateEnd_New() : isWifiEnabled = " + mWifiManager.isWifiEnabled());

		try {
			// The result arrives later through the listener and is only logged; if the running
			// platform lacks this method, the NoSuchMethodError is caught and the restore
			// continues.
			VendorWifiP2pManager.enableConcurrentScan(mWifiP2pManager, mChannel,
					new WifiP2pManager.ActionListener() {
						@Override
						public void onSuccess() {
							CameraLog.e("RemoteShot", "[WifiState] [WiFi] [CHECK_WFD] enableConcurrentScan() : Success");
						}

						@Override
						public void onFailure(int reason) {
							CameraLog.e("RemoteShot", "[WifiState] [WiFi] [CHECK_WFD] enableConcurrentScan() : Failure : "+ reason);
						}
					});
		} catch (NoSuchMethodError e) {
			CameraLog.w("RemoteShot","[WifiState] [WiFi] [CHECK_WFD] WifiStateEnd_New() : NoSuchMethodError :: enableConcurrentScan");
		}

		if (RemoteShotUtil.getIntSharedPreference(mContext, "Pref_wifi_state") == 26) 
		{
			_EnableNetwork();
			
			if (mWifiManager.isWifiEnabled()) 
			{
				CameraLog.e("RemoteShot", "[WifiState] [WiFi] WifiStateEnd_New() : WIFI Off ");
				mWifiManager.setWifiEnabled(false);
			}

		} else if (RemoteShotUtil.getIntSharedPreference(mContext, "Pref_wifi_state") == 25) 
		{
			if (!mWifiManager.isWifiEnabled()) 
			{
				CameraLog.e("RemoteShot", "[WifiState] [WiFi] WifiStateEnd_New() : WIFI On ");
				mWifiManager.setWifiEnabled(true);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			_EnableNetwork();
			
			mWifiManager.reconnect();
		} else 
		{
			CameraLog.w("RemoteShot", "[WifiState] WifiStateEnd_New() : ignore ");
		}
	}
	
	/**
	 * Leaves Wi-Fi on with all saved networks disabled. Disabled or any other non-enabled state:
	 * stop soft AP if on, power on, wait 1 s, disable networks with no toast. Enabled: disconnect
	 * if connected, wait 1 s, disable networks and start the toast cycle.
	 */
	public void WifiCheckState() 
	{
		CameraLog.d("RemoteShot", "[WifiState] [WiFi] WifiCheckState() : getWifiState = " + mWifiManager.getWifiState());
        CameraLog.d("RemoteShot", "[WifiState] [WiFi] WifiCheckState() : getWifiApState = " + mWifiManager.getWifiApState());
        
		if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED)
		{
			CameraLog.i("RemoteShot", "[WifiState] [WiFi] WifiCheckState() : WIFI_STATE_DISABLED ");
			
			if (mWifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED)
			{
				CameraLog.e("RemoteShot", "[WifiState] [WiFi] WifiCheckState() : WIFI_AP_STATE_ENABLED ");
				CameraLog.e("RemoteShot", "[WifiState] [WiFi] WiFi AP turn off");
				mWifiManager.stopSoftAp();
			}
			
			CameraLog.e("RemoteShot", "[WifiState] [WiFi] [CHECK_WFD] WiFi turn on ");
			mWifiManager.setWifiEnabled(true);
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			_DisableNetwork(false);
		}
		else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
		{
			CameraLog.i("RemoteShot", "[WifiState] [WiFi] WifiCheckState() : WIFI_STATE_ENABLED ");
								
			mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			networkState = (networkInfo == null) ? State.UNKNOWN : networkInfo.getState();				
			CameraLog.d("RemoteShot", "[WifiState] [WiFi] WifiCheckState() : networkState = " + networkState);
			
			if (networkState == State.CONNECTED)
			{
				CameraLog.e("RemoteShot", "[WifiState] [WiFi] WifiCheckState() : Network CONNECTED");
				CameraLog.e("RemoteShot", "[WifiState] [WiFi] WifiCheckState() : Network disconnect()");
				mWifiManager.disconnect();
								
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
								
			}
			
			_DisableNetwork(true);
		}
		else
		{
			// Covers enabling, disabling and unknown states, handled exactly like the disabled
			// branch.
			CameraLog.i("RemoteShot", "[WifiState] [WiFi] WifiCheckState() : WIFI_STATE_UNKNOWN ");
			
			if (mWifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED)
			{
				CameraLog.e("RemoteShot", "[WifiState] [WiFi] WifiCheckState() : WIFI_AP_STATE_ENABLED ");
				CameraLog.e("RemoteShot", "[WifiState] [WiFi] WiFi AP turn off");
				mWifiManager.stopSoftAp();
			}
			
			CameraLog.e("RemoteShot", "[WifiState] [WiFi] [CHECK_WFD] WiFi turn on ");
			mWifiManager.setWifiEnabled(true);
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			_DisableNetwork(false);
		}
		
	}
	
	/**
	 * Differs from WifiCheckState in a 1.5 s wait after power-on in the disabled branch, no
	 * disconnect before disabling networks when Wi-Fi is already on, and the concurrent-scan
	 * disable plus an unconditional disconnect at the end.
	 */
	public void WifiCheckState_New() 
	{
		CameraLog.d("RemoteShot", "[WifiState] [WiFi] WifiCheckState_New() : getWifiState = " + mWifiManager.getWifiState());
        CameraLog.d("RemoteShot", "[WifiState] [WiFi] WifiCheckState_New() : getWifiApState = " + mWifiManager.getWifiApState());
        
		if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED)
		{
			CameraLog.i("RemoteShot", "[WifiState] [WiFi] WifiCheckState_New() : WIFI_STATE_DISABLED ");
			
			if (mWifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED)
			{
				CameraLog.e("RemoteShot", "[WifiState] [WiFi] WifiCheckState_New() : WIFI_AP_STATE_ENABLED ");
				CameraLog.e("RemoteShot", "[WifiState] [WiFi] WiFi AP turn off");
				mWifiManager.stopSoftAp();
			}
			
			CameraLog.e("RemoteShot", "[WifiState] [WiFi] [CHECK_WFD] WiFi turn on ");
			mWifiManager.setWifiEnabled(true);
			
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			_DisableNetwork(false);
		}
		else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
		{
			CameraLog.i("RemoteShot", "[WifiState] [WiFi] WifiCheckState_New() : WIFI_STATE_ENABLED ");
										
			_DisableNetwork(true);
		}
		else
		{
			CameraLog.i("RemoteShot", "[WifiState] [WiFi] WifiCheckState_New() : WIFI_STATE_UNKNOWN ");
			
			if (mWifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED)
			{
				CameraLog.e("RemoteShot", "[WifiState] [WiFi] WifiCheckState_New() : WIFI_AP_STATE_ENABLED ");
				CameraLog.e("RemoteShot", "[WifiState] [WiFi] WiFi AP turn off");
				mWifiManager.stopSoftAp();
			}
			
			CameraLog.e("RemoteShot", "[WifiState] [WiFi] [CHECK_WFD] WiFi turn on ");
			mWifiManager.setWifiEnabled(true);
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			_DisableNetwork(false);
		}
		
		// Like the enable call in OnWifiStateEnd_New, failure and a missing method are only
		// logged.
		try {
			VendorWifiP2pManager.disableConcurrentScan(mWifiP2pManager, mChannel,
					new WifiP2pManager.ActionListener() {
						@Override
						public void onSuccess() {
							CameraLog.e("RemoteShot","[WifiState] [WiFi] [CHECK_WFD] disableConcurrentScan() : Success");
						}

						@Override
						public void onFailure(int reason) {
							CameraLog.e("RemoteShot","[WifiState] [WiFi] [CHECK_WFD] disableConcurrentScan() : Failure : "+ reason);
						}
					});
		} catch (NoSuchMethodError e) {
			CameraLog.w("RemoteShot","[WifiState] [WiFi] [CHECK_WFD] WifiStateStart_New() : NoSuchMethodError :: disableConcurrentScan");
		}

		// Runs in every branch, after the saved networks are already disabled.
		mWifiManager.disconnect();
		
	}
	
	/**
	 * A null or empty list of saved networks disables nothing, writes no code and starts no toast.
	 * Each saved network is disabled and 27 is written.
	 */
	private void _DisableNetwork(boolean wifi_on) 
	{
		CameraLog.d("RemoteShot", "[WifiState] [WiFi] disableNetwork() :  ~~~~~~~~~~~~~~~~~ ");
		
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		
        if (configs != null) 
        {
            for (WifiConfiguration config : configs) 
            {
                CameraLog.e("RemoteShot", "[WifiState] [WiFi] disableNetwork() :  networkId =  " + config.networkId);
                mWifiManager.disableNetwork(config.networkId);
				// This overwrites the network code that a Start method recorded, which changes
				// what OnWifiStateEnd does later.
				RemoteShotUtil.putSharedPreferences(mContext, "Pref_wifi_network_state", 27);
				
				// With several saved networks the cycle is restarted once per network;
				// removeMessages keeps a single pending message, so n networks still give one
				// cycle, its first broadcast 2 s after the last network is handled.
				if (wifi_on)
				{
					iWifiToastCnt = 0;
					mHandler.removeMessages(WIFI_AP_DISCONNECT_TOAST);
					mHandler.sendEmptyMessageDelayed(WIFI_AP_DISCONNECT_TOAST, 2000);
				}
            }                		
        }        
	}
	
	/**
	 * enableNetwork with false as second argument makes each saved network usable again without
	 * disabling the others; a null list does nothing.
	 */
	private void _EnableNetwork() 
	{
		CameraLog.d("RemoteShot", "[WifiState] [WiFi] enableNetwork() :  ~~~~~~~~~~~~~~~~~ ");
		
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();		
        
        if (configs != null) 
        {
            for (WifiConfiguration config : configs) 
            {
                CameraLog.e("RemoteShot", "[WifiState] [WiFi] enableNetwork() :  networkId =  " + config.networkId);                
                mWifiManager.enableNetwork(config.networkId, false);
            }                		
        }        
	}
	
	/**
	 * Enabling turns Wi-Fi on and starts soft AP with a null configuration; disabling turns Wi-Fi
	 * off and stops soft AP. The returned flags are only logged, so callers get no success result.
	 */
	public void SetEnableWifi(boolean enable)
	{
		boolean desiredState = enable;
		boolean success;
		CameraLog.e("RemoteShot", " [WifiState] setEnableWifi() : desiredState = " + desiredState);
        if (desiredState) 
        {
        	CameraLog.e("RemoteShot", " [WifiState] setEnableWifi() : WiFi enable ~~~~~~~~~~~~~~~~~ ");
        	success = mWifiManager.setWifiEnabled(true);
        	CameraLog.e("RemoteShot", " [WifiState] setEnableWifi() : success =  " + success);
        	
        	boolean success2 = mWifiManager.startSoftAp(null);
			CameraLog.e("RemoteShot", " [WifiState] setDisableWifi() : success2 =  " + success2);
        	
        	
        } 
        else 
        {
        	CameraLog.e("RemoteShot", " [WifiState] setDisableWifi() : WiFi disable ~~~~~~~~~~~~~~~~~ ");
        	mWifiManager.setWifiEnabled(false);
        	
        	mWifiManager.stopSoftAp();
        }
	}
	
	/**
	 * Pending toast messages are removed before the handler reference is dropped, so no further
	 * broadcast is scheduled. Below API level 27 the channel is left open because Channel.close is
	 * not available there.
	 */
	public void OnRelease()
	{
		if (mHandler != null)
		{
			mHandler.removeMessages(WIFI_AP_DISCONNECT_TOAST);
		}
		mHandler = null;
		if (mChannel != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1)
		{
			mChannel.close();
		}
		mConnectivityManager = null;
		networkInfo = null;
		networkState = null;
	}

	/**
	 * Sends the action string with a remote_toast extra; any registered receiver decides what to
	 * show.
	 */
	private void BroadcastRemoconToast()
	{
		CameraLog.v("RemoteShot", "[WifiState] broadcastRemoconToast()");
		Intent intent = new Intent( "Remote_Toast_Broadcast");
		intent.putExtra( "remote_toast", "toast_wifi_ap_disable" );
		mContext.sendBroadcast(intent);
	}	
	
	// Repeats the Wi-Fi AP disconnect toast every 2 seconds, three times in total
	private Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg)
		{
			// mHandler is built by a field initializer with the no-argument Handler constructor,
			// so it runs on the looper of the thread that constructs WifiState.
			switch(msg.what)
			{
			case WIFI_AP_DISCONNECT_TOAST:
				CameraLog.d("RemoteShot", "[WifiState] [WiFi] handleMessage() : WIFI_AP_DISCONNECT_TOAST ");
				BroadcastRemoconToast();
				// Trace from _DisableNetwork: count 0 broadcasts and becomes 1, count 1 broadcasts
				// and becomes 2, count 2 broadcasts and resets to 0 without rescheduling.
				if( iWifiToastCnt >= 2 )
				{
					iWifiToastCnt = 0;
				}
				else
				{
					iWifiToastCnt++;
					mHandler.sendEmptyMessageDelayed(WIFI_AP_DISCONNECT_TOAST, 2000);
				}			
				break;				
			}
		}
	};	
}
