/*
 * Started service that, when its intent asks for it through the "method" extra, sets up Wi-Fi
 * Direct and reports this device's Wi-Fi Direct address and name to the rest of the app by
 * broadcast. onStartCommand records the SDK level passed in and runs a WifiState check. On the
 * entry path it also resets Pref_State to 0 and registers a RemoteInitReceiverWFD, which is handed
 * this service, the P2P manager, the channel and mHandler. OnTurnOn and discoveryDevice use the
 * managers that InitialWFDSetup assigns. GetAddress hands off to mHandler, which broadcasts the
 * address, unregisters the receiver and stops the service.
 */
package com.almero.app.vegacamera.remoteshot;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.almero.app.vegacamera.remoteshot.wfd.RemoteInitReceiverWFD;
import com.almero.app.vegacamera.remoteshot.wifi.WifiState;
import com.almero.app.vegacamera.util.CameraLog;

public class RemoteInitService extends Service{
	private WifiManager mWifiManager = null;
	private WifiP2pManager mManager = null;
	private WifiP2pManager.Channel mChannel;
	private IntentFilter intentFilter;
	/**
	 * SDK level supplied by the caller in the "SDKVersion" extra, -1 if absent; OnTurnOn compares
	 * against this value, not the running device's level.
	 */
	private int iSDKVersion;
	/**
	 * Taken from the "method" extra; Pref_State is reset and the Wi-Fi Direct receiver registered
	 * only when this is true.
	 */
	private boolean bEntryPoint;
	private String sLocalWDAddress;
	private String sLocalDeviceName;
	public int iThisDeviceStatus;
	/**
	 * Tracks whether mReceiver is currently registered, so each unregister path runs at most once;
	 * unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	private boolean bIsRegistedReceiver;
	private WifiState mWifiState;
	private BroadcastReceiver mReceiver;
	private int iStartId;

	@Override
	public IBinder onBind(Intent intent) {
		CameraLog.e("RemoteShot", "[RemoteInitService] onBind() : intent = " + intent);
		// Returning null means clients cannot bind; the service is driven only through start
		// intents.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CameraLog.e("RemoteShot", "[RemoteInitService] ~~~~~~~~~~~~~~~~~~~");
		CameraLog.e("RemoteShot", "[RemoteInitService] onStartCommand() : intent = " + 
				intent + " flags = " + flags + " startId = " + startId);
		CameraLog.e("RemoteShot", "[RemoteInitService] ~~~~~~~~~~~~~~~~~~~");

		// A null intent skips all setup and leaves the fields unset.
		if (intent != null) {
			bEntryPoint = intent.getBooleanExtra("method", false);
			iSDKVersion = intent.getIntExtra("SDKVersion", -1);
			
			// A new WifiState is built on each start command with the caller's SDK level;
			// onDestroy releases whichever one is current.
			mWifiState = new WifiState(RemoteInitService.this, iSDKVersion);
			mWifiState.WifiCheckState_New();

			CameraLog.d("RemoteShot", "[RemoteInitService] Init onStartCommand mEntryPoint : " + bEntryPoint);
			if(bEntryPoint) {
				// Pref_State starts at 0 here, before the receiver is registered; GetAddress later
				// moves it to 12.
				RemoteShotUtil.putSharedPreferences(getApplicationContext(), "Pref_State", 0);
				InitialWFDSetup();
			}

			iStartId = startId;
			CameraLog.d("RemoteShot", "[RemoteInitService] start init service - " + iStartId);
			CameraLog.d("RemoteShot", "[RemoteInitService] mSDKVersion : " + iSDKVersion);
		}
		// Not sticky: after killing the service the system does not recreate it unless new start
		// intents are pending.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		CameraLog.e("RemoteShot", "[RemoteInitService] ~~~~~~~~~~~~~~~~~~~");
		CameraLog.e("RemoteShot", "[RemoteInitService] onDestroy()");
		CameraLog.e("RemoteShot", "[RemoteInitService] ~~~~~~~~~~~~~~~~~~~");

		CameraLog.i("RemoteShot", "[RemoteInitService] Step_1 ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

		// WifiState is released first, then the receiver; the flag check skips the unregister when
		// the handler already did it before stopSelf.
		if(mWifiState != null) {
			mWifiState.OnRelease();
			mWifiState  = null;
		}
		if (bIsRegistedReceiver) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
			bIsRegistedReceiver = false;
		}
		mWifiManager = null;
		
		super.onDestroy();
	}

	private void broadcastWithBTAddress(String property, String address, String deviceName) {
		CameraLog.v("RemoteShot", "[RemoteInitService] broadcastWithBTAddress()");
		// Global broadcast with action "Service_Broadcast"; the property extra is always
		// "Local_Mac_Address", and address and devicename come from the last GetAddress call.
		Intent intent = new Intent("Service_Broadcast");
		intent.putExtra("property", "Local_Mac_Address");
		intent.putExtra("address", address);
		intent.putExtra("devicename", deviceName);
		sendBroadcast(intent);
		CameraLog.d("RemoteShot", "[RemoteInitService] sended local broadcast bt address");
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the service, the main thread; the broadcast and stopSelf therefore run there rather than in
	 * the caller of GetAddress.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			CameraLog.v("RemoteShot", "[RemoteInitService] handleMessage() : msg = " + msg);
			switch (msg.what) {
			// Local device address is known: broadcast it and finish the service
			case RemoteConstants.STATE_WFD_GET_ADDRESS:
				CameraLog.e("RemoteShot", "[RemoteInitService] [CHECK_WFD] handleMessage() : STATE_WFD_GET_ADDRESS ");
				broadcastWithBTAddress("Local_Mac_Address", sLocalWDAddress, sLocalDeviceName);
				// Unregistering here before stopSelf leaves the flag false, so onDestroy skips a
				// second unregister.
				if (bIsRegistedReceiver) {
					unregisterReceiver(mReceiver);
					mReceiver = null;
					bIsRegistedReceiver = false;
				}
				stopSelf();
				break;
			default :
				break;
			}

		}
	};

	private void InitialWFDSetup() {
		CameraLog.v("RemoteShot", "[RemoteInitService] InitialWFDSetup()");
		// mWifiManager, mManager and mChannel are assigned only here, so OnTurnOn and
		// discoveryDevice depend on the entry path having run first.
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mManager = (WifiP2pManager) getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
		// Channel callbacks arrive on the main looper; with a null listener, loss of the channel
		// is not reported.
		mChannel = mManager.initialize(getApplicationContext(), getMainLooper(), null);

		// A previously registered receiver is dropped before mReceiver is replaced; otherwise the
		// old one could no longer be unregistered.
		if (bIsRegistedReceiver) {
			unregisterReceiver(mReceiver);
			bIsRegistedReceiver = false;
		}
		mReceiver = new RemoteInitReceiverWFD(mHandler, mManager, mChannel, RemoteInitService.this);
		intentFilter = new IntentFilter();
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		registerReceiver(mReceiver, intentFilter);
		bIsRegistedReceiver = true;
	}

	public void OnTurnOn(boolean turnOnSignal){
		CameraLog.d("RemoteShot", "[RemoteInitService] turnOn() : turnOnSignal = " + turnOnSignal);
		if(turnOnSignal){
			CameraLog.e("RemoteShot", "[RemoteInitService] TurnOn!");
			RemoteShotUtil.putSharedPreferences(getApplicationContext(), "Pref_wifidirect_on", 1);
			// Gated on the SDK level from the intent, so with the -1 default the Wi-Fi enable step
			// is skipped; the preference is written either way.
			if(iSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			    if (!mWifiManager.isWifiEnabled()) {
			        CameraLog.e("RemoteShot", "[RemoteInitService] [WiFi] turnOn() : WIFI On ");
			        mWifiManager.setWifiEnabled(true);
            	}
			}
		}
	}

	public void GetAddress(final WifiP2pDevice device) {
		CameraLog.e("RemoteShot", "[RemoteInitService] getAddress() : This device = " +  device);
		// Stores state 12 and the device's address and name before posting message 12; the handler
		// broadcasts only when that code matches STATE_WFD_GET_ADDRESS.
		RemoteShotUtil.putSharedPreferences(getApplicationContext(), "Pref_State", 12);
		sLocalWDAddress = device.deviceAddress;
		sLocalDeviceName = device.deviceName;
		CameraLog.d("RemoteShot", "[RemoteInitService] [CHECK_WFD] getAddress() : deviceAddress : " + sLocalWDAddress);
		Message msg = mHandler.obtainMessage(12);
		mHandler.sendMessage(msg);
	}

	public void discoveryDevice() {
		CameraLog.e("RemoteShot", "[RemoteInitService] discoveryDevice()");
		
		try {
			// Blocks the calling thread for 50 ms before discovery; an interrupt is only printed,
			// and discovery still goes ahead.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		CameraLog.d("RemoteShot", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		CameraLog.d("RemoteShot", "[RemoteInitService] [CHECK_WFD] discoveryDevice() : discoverPeers() ~~~~~~~~~~~~~~!!!");
		CameraLog.d("RemoteShot", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		// discoverPeers is asynchronous; success, or failure with its reason code, is only logged
		// and nothing is retried.
		mManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
			@Override
			public void onSuccess() {
				CameraLog.e("RemoteShot", "[RemoteInitService] [CHECK_WFD] discoverPeers() : Success");
			}

			@Override
			public void onFailure(int reasonCode) {
				CameraLog.e("RemoteShot", "[RemoteInitService] [CHECK_WFD] discoverPeers() : Failure : " + reasonCode);
			}
		});
	}

	public void CheckThisDeviceStatus(final WifiP2pDevice device) {
		CameraLog.e("RemoteShot", "[RemoteInitService] [CHECK_WFD] checkThisDeviceStatus() : This device = " +  device);
		// Stores the P2P status code in a public field for other code to read; nothing in this
		// class acts on it.
		iThisDeviceStatus = device.status;
		CameraLog.d("RemoteShot", "[RemoteInitService] [CHECK_WFD] checkThisDeviceStatus() : mThisDeviceStatus = " + iThisDeviceStatus);
	}
}
