/*
 * Builds an Android Beam message that carries this device's MAC address, and reports push results
 * to the caller's handler. When the NFC stack asks for a message, mCreateNdefMessage adjusts Wi-Fi
 * AP state, starts RemoteInitService, then polls for up to 2 seconds while mRemoteInitReceiver
 * waits for the address broadcast and builds a two-record message. sMacAddress, mNdefMessage and
 * bReceivedMacAddress are shared between that callback thread and the receiver. On timeout it
 * toasts, may send message 909 to the handler, and turns Wi-Fi off; after a completed push
 * mCompleteCallBack sends 911. OnReleaseNfcBeamInterface undoes the registrations made by the
 * constructor.
 */
package com.almero.app.vegacamera.nfcbeam;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.almero.app.vegacamera.remoteshot.RemoteInitService;
import com.almero.app.vegacamera.util.CameraLog;

import java.nio.charset.Charset;
import java.util.List;

public class NFCBeamInterface{
	private static final String TAG = "RemoteShot";
	
	private static final String REMOTE_SERVICE_BROADCAST = "Service_Broadcast";
	private static final String LOCAL_MAC_ADDRESS = "Local_Mac_Address";	
	private static final int ADDRESS_INTERVAL_TIME = 4;	// polls of 0.5 sec each, 2 sec in total
	
	/**
	 * API level 16. Below it, pushing is switched with enableNdefPush/disableNdefPush; from it on,
	 * beaming is skipped by returning null from the callback.
	 */
	private static final int JELLYBEAN_SDK = 16;
	
	/**
	 * Built by the receiver and returned by the callback; reset to null on each request so an
	 * earlier request's message is never beamed again.
	 */
	private NdefMessage mNdefMessage = null;
	private NdefRecord mNdefMimeRecord = null;
	private NdefRecord mNdefAppRecord = null;
	
	private Context mContext = null;	
	private NfcAdapter mNfcAdapter = null;			
	private boolean bIsLocalPlayBack = false;
	private Handler mHandler = null;
	private WifiManager mWifiManager;
	private boolean bResisteredReceiver = false;
	/**
	 * Set by the receiver once the message is ready; polled and cleared by the callback.
	 */
	private boolean bReceivedMacAddress = false;

	private String sMacAddress;
	private String sCameraVersion;
	
	private int iSDKVersion;

	private NfcAdapter.CreateNdefMessageCallback mCreateNdefMessage = new NfcAdapter.CreateNdefMessageCallback(){

		@Override
		public NdefMessage createNdefMessage(NfcEvent event) {
			CameraLog.v(TAG,"------------------------------------------------------------------------------ ");
			CameraLog.e(TAG,"[NFCBeamInterface] createNdefMessage() : Start ");
			CameraLog.v(TAG,"------------------------------------------------------------------------------ ");

			// On API 16+, when the WFD transfer service is already running, nothing is beamed and
			// neither Wi-Fi nor the init service is touched.
			if(iSDKVersion >= JELLYBEAN_SDK && _CheckServiceRunning("com.almero.app.vegacamera.remoteshot.wfd.RemoteTransferServiceWFD")) {
				CameraLog.e(TAG,"[NFCBeamInterface] createNdefMessage() : return ");
				return null;
			}
			
			// Cleared before the service starts, so only a broadcast that arrives after this point
			// ends the wait early.
			bReceivedMacAddress = false;
			
			// May sleep 2 s when it stops a running AP, which adds to the time before the message
			// is returned.
			_WifiAPStateCheck();
			_StartInitService();
			
			// Cleared so that a timeout shows up as a null address and a null message.
			mNdefMessage = null;
			sMacAddress = null;
			
			// Polls at most 4 times at 500 ms, so the wait is about 2 s. If the address arrives
			// during the second sleep, the loop exits after about 1 s. An interrupt is only
			// logged, and polling goes on.
			for (int i = 0; i < ADDRESS_INTERVAL_TIME; i++) {
				try {					
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (!bReceivedMacAddress) {
					continue;
				} else {
					bReceivedMacAddress = false;
					CameraLog.i(TAG,"[NFCBeamInterface] createNdefMessage() : received MacAddress ");					 
					break;
				}
			}

			// Success is judged by the address rather than the flag, so an address set after the
			// last poll still counts.
			if (sMacAddress == null) {
				CameraLog.e(TAG,"[NFCBeamInterface] createNdefMessage() : failed to get MacAddress ");
				// This runs on the NFC service's binder thread, which has no looper to toast on.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, "failed to get MacAddress", Toast.LENGTH_SHORT).show();
					}
				});
				// Message 909 is sent only while the init service is still running; removing
				// pending copies first leaves at most one in the queue.
				if(_CheckServiceRunning("com.almero.app.vegacamera.remoteshot.RemoteInitService")){
					mHandler.removeMessages(909);
					Message msg = mHandler.obtainMessage(909);
					mHandler.sendMessage(msg);
					CameraLog.e(TAG,"[NFCBeamInterface] createNdefMessage() : return ");
				}
				// Whether or not 909 was sent, Wi-Fi is turned off if it was enabled.
				_WifiStateCheck();
			}			
			
			CameraLog.v(TAG,"-------------------------------------------------------------------------------------- ");
			CameraLog.e(TAG,"[NFCBeamInterface] createNdefMessage() : End : mNdefMessage = " + mNdefMessage);
			CameraLog.v(TAG,"-------------------------------------------------------------------------------------- ");
			
			// The service state is checked again after the wait. On API 16+, if the WFD transfer
			// service is running by now, null is returned and nothing is beamed even when an
			// address arrived.
			if(iSDKVersion >= JELLYBEAN_SDK) {
				if(_CheckServiceRunning("com.almero.app.vegacamera.remoteshot.wfd.RemoteTransferServiceWFD"))
					return null;
				else return mNdefMessage;
			} else {
				return mNdefMessage;
			}
		}
		
	};
	
	/**
	 * Runs after a peer has received the message. It replaces any pending 911 with a fresh one.
	 * Below API 16, once the WFD transfer service is running, it also disables further pushes.
	 */
	private NfcAdapter.OnNdefPushCompleteCallback mCompleteCallBack = new NfcAdapter.OnNdefPushCompleteCallback() {

		@Override
		public void onNdefPushComplete(NfcEvent event) {
			CameraLog.v(TAG,"[NFCBeamInterface] onNdefPushComplete()");
			if (mHandler != null) {
				mHandler.removeMessages(911);
				Message msg = mHandler.obtainMessage(911);
				mHandler.sendMessage(msg);
				
				if(iSDKVersion < JELLYBEAN_SDK && _CheckServiceRunning("com.almero.app.vegacamera.remoteshot.wfd.RemoteTransferServiceWFD")) {
					if(mNfcAdapter != null) {
						mNfcAdapter.disableNdefPush();
					}
				}
			}
		}		
	};
	
	/**
	 * context must be an Activity because it is cast for the adapter calls. iSdk is the
	 * caller-supplied API level. Without an NFC adapter, no callbacks or receiver are registered.
	 */
	public NFCBeamInterface(Context context, boolean bIsPlayBack, Handler handler, int iSdk) {
		mContext = context;
		bIsLocalPlayBack = bIsPlayBack;
		mHandler = handler;
		
		iSDKVersion = iSdk;
		
		bReceivedMacAddress = false;

		CameraLog.e(TAG,"[NFCBeamInterface] NFCBeamInterface()");

		// Check for available NFC Adapter
		mNfcAdapter = NfcAdapter.getDefaultAdapter((Activity)context);		

		if (mNfcAdapter != null) {	    	
			mNfcAdapter.setNdefPushMessageCallback(mCreateNdefMessage, (Activity)context);
			mNfcAdapter.setOnNdefPushCompleteCallback(mCompleteCallBack, (Activity)context);
			_RegisterNfcInitReceiver();
			
			// On older APIs, makes sure pushing is on so the callback can be reached.
			if(iSDKVersion < JELLYBEAN_SDK && mNfcAdapter.isNdefPushEnabled() == false) {
				mNfcAdapter.enableNdefPush();   
			}
		}
		
		// Set after the callbacks are registered; it is read only when the receiver builds the
		// MIME record.
		sCameraVersion = "3";
	}


	/*************************************************************************
	 * Function Name : _RegisterNfcInitReceiver()
	 * 
	 * Description  : Register receiver to get Mac Address for remote service.
	 * 
	 *************************************************************************/ 
	private void _RegisterNfcInitReceiver() {
		CameraLog.v(TAG,"[NFCBeamInterface] _RegisterNfcInitReceiver()");
		// The receiver is registered only when the playback flag is true; otherwise nothing sets
		// the address, and each request times out.
		if (mContext != null && bIsLocalPlayBack == true ) {
			IntentFilter filter = new IntentFilter(REMOTE_SERVICE_BROADCAST);		
			mContext.registerReceiver(mRemoteInitReceiver, filter);
			bResisteredReceiver = true;
		}
	}

	/*************************************************************************
	 * Function Name : _UnRegisterNfcInitReceiver()
	 * 
	 * Description  : Unregister receiver for remote service.
	 * 
	 *************************************************************************/ 	
	private void _UnRegisterNfcInitReceiver() {
		CameraLog.v(TAG,"[NFCBeamInterface] _UnRegisterNfcInitReceiver()");
		// Returns early when the receiver was never registered, which leaves the NFC callbacks in
		// place.
		if (mContext == null || mRemoteInitReceiver == null 
				|| bIsLocalPlayBack == false  || bResisteredReceiver == false ) {
			return;
		}		

		mContext.unregisterReceiver(mRemoteInitReceiver);
		
		// Below API 16, turns pushing back on, since the complete callback may have disabled it.
		if(iSDKVersion < JELLYBEAN_SDK && mNfcAdapter.isNdefPushEnabled() == false){
	    	 mNfcAdapter.enableNdefPush(); 
		}
		
		// Passing null detaches both callbacks from the activity. Nulling the adapter and the
		// receiver makes a second release return at the check above.
		if (mNfcAdapter != null) {
			mNfcAdapter.setNdefPushMessageCallback(null, (Activity)mContext);
			mNfcAdapter.setOnNdefPushCompleteCallback(null, (Activity)mContext);
			mNfcAdapter = null;
		}
		mRemoteInitReceiver = null;
		bResisteredReceiver = false;
	}
	
	/*************************************************************************
	 * Function Name : _StartInitService()
	 * 
	 * Description  : Start service for remote service
	 * 
	 *************************************************************************/ 	
	private void _StartInitService() {
		CameraLog.d(TAG,"[NFCBeamInterface] createNdefMessage() : startService : RemoteBeamInitService ~~~");
		// Besides the SDK level, the intent carries a boolean "method" extra set to true.
		Intent intent = new Intent(mContext, RemoteInitService.class);							
		intent.putExtra("method",true);

		intent.putExtra("SDKVersion", iSDKVersion);
			
		mContext.startService(intent);	
	}		

	/**
	 * Builds a TNF_MIME_MEDIA record whose type is the ASCII MIME string, whose id is the version
	 * and whose payload is mimeData. For version "3", the id is the single byte 0x33.
	 */
	private NdefRecord OnCreateMimeRecord(String mimeType, byte[] mimeData, String sCameraVersion) {
		CameraLog.v(TAG,"[NFCBeamInterface] createMimeRecord() : mimeType = " + mimeType);

		byte[] mime_bytes =  mimeType.getBytes(Charset.forName("US-ASCII"));
		// the camera version is carried as the record id
		byte[] id_cameraVersion = sCameraVersion.getBytes(Charset.forName("US-ASCII"));
		CameraLog.e(TAG,"[NFCBeamInterface] [CHECK_WFD] createMimeRecord() : id_cameraVersion = " + id_cameraVersion);
		NdefRecord mimeRecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,mime_bytes,id_cameraVersion, mimeData);
		return mimeRecord;		
	}
	
	/**
	 * Scans every running service and compares full class names exactly. Returns false when there
	 * is no context.
	 */
	private boolean _CheckServiceRunning(String ServiceName) {
		CameraLog.v(TAG,"[NFCBeamInterface] checkServiceRunning() : serviceName = " + ServiceName);
		boolean bServiceRunning = false;
		
		if(mContext != null) {
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(Integer.MAX_VALUE);
			
			for (int i=0; i< rs.size(); i++) {            
				ActivityManager.RunningServiceInfo rsi = rs.get(i);
				if(rsi.service.getClassName().equals(ServiceName))
				{     
					bServiceRunning = true;
					break;	        
				}	        
			}
		}
		CameraLog.w(TAG,"[NFCBeamInterface] checkServiceRunning() : serviceState = " + bServiceRunning);
		return bServiceRunning;
	}	
	
	/**
	 * Used as the MIME type of the record that carries the address.
	 */
	protected String RemoteShotApplicationMimeType() {
		CameraLog.v(TAG,"[NFCBeamInterface] RemoteShotApplicationMimeType() ");
		return "application/" + "com.almero.app.vegacamera";
	}
	
	/**
	 * The manager is fetched per call and dropped afterwards, so no Wi-Fi handle is kept between
	 * calls.
	 */
	private void _WifiStateCheck(){
		mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);	
		
		// Turn Wi-Fi off when it is enabled
		CameraLog.d(TAG,"[NFCBeamInterface] [WiFi] WifiCheckState() : getWifiState = " + mWifiManager.getWifiState());
		CameraLog.d(TAG,"[NFCBeamInterface] [WiFi] WifiCheckState() : isWifiEnabled = " + mWifiManager.isWifiEnabled());
		if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
			CameraLog.i(TAG,"[NFCBeamInterface] [WiFi] WifiCheckState() : WIFI_STATE_DISABLED ");		
		} else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)  {
			CameraLog.i(TAG,"[NFCBeamInterface] [WiFi] WifiCheckState() : WIFI_STATE_ENABLED ");
			mWifiManager.setWifiEnabled(false);
		}
		mWifiManager = null;
	}

	/**
	 * Wi-Fi disabled with the AP on: stops the AP and waits 2 s. Wi-Fi enabled: does nothing. Any
	 * other Wi-Fi state (enabling, disabling, unknown): stops the AP without waiting.
	 */
	private void _WifiAPStateCheck(){
		mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);	
		
		// Turn the Wi-Fi AP off unless Wi-Fi is enabled
		CameraLog.d(TAG,"[NFCBeamInterface] [WiFi] WifiCheckAPState() : getWifiState = " + mWifiManager.getWifiState());
		CameraLog.d(TAG,"[NFCBeamInterface] [WiFi] WifiCheckAPState() : getWifiApState = " + mWifiManager.getWifiApState());
		if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
			CameraLog.i(TAG,"[NFCBeamInterface] [WiFi] WifiCheckAPState() : WIFI_STATE_DISABLED ");	
			if (mWifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED) {
				CameraLog.e(TAG,"[NFCBeamInterface] [WiFi] WifiCheckAPState() : WIFI_AP_STATE_ENABLED : WiFi AP turn off");
				mWifiManager.stopSoftAp();
				
				try {
					// Blocks the calling thread; from createNdefMessage this happens before the 2
					// s address wait.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
			}
		} else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			CameraLog.i(TAG,"[NFCBeamInterface] [WiFi] WifiCheckAPState() : WIFI_STATE_ENABLED ");
		} else {
			CameraLog.w(TAG,"[NFCBeamInterface] [WiFi] WifiCheckAPState() : ignore ");
			if (mWifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED) {
				CameraLog.e(TAG,"[NFCBeamInterface] [WiFi] WifiCheckAPState() : WIFI_AP_STATE_ENABLED : WiFi AP turn off");
				mWifiManager.stopSoftAp();
			}			
		}

		mWifiManager = null;
	}	
	
	private BroadcastReceiver mRemoteInitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {			
			String action = intent.getAction();
			String property = intent.getStringExtra("property");
			CameraLog.v(TAG,"[NFCBeamInterface] mRemoteInitReceiver onReceive() : intent = " + intent + " action = " + action);
					
			// Only this action with property "Local_Mac_Address" and a non-null address is used;
			// any other broadcast is ignored.
			if (action != null && action.equals(REMOTE_SERVICE_BROADCAST)) {
				String address = intent.getStringExtra("address");
				if (LOCAL_MAC_ADDRESS.equals(property) && address != null) {
					sMacAddress = address;

					// create a Mime Record carrying the MAC address
					mNdefMimeRecord = OnCreateMimeRecord(RemoteShotApplicationMimeType(), sMacAddress.getBytes(), sCameraVersion);
					
					// Application record for the remote shot application
					mNdefAppRecord = NdefRecord.createApplicationRecord("com.almero.app.vegaremoteshot");

					// The MIME record comes first, then an Android Application Record, which makes
					// the receiving device hand the message to the named package.
					mNdefMessage = new NdefMessage(
							new NdefRecord[] {
									mNdefMimeRecord,
									mNdefAppRecord
							}
					);					
					CameraLog.w(TAG,"[NFCBeamInterface] mRemoteInitReceiver : =>mMacAddress:" + sMacAddress);
					
					// Raised last, after the message is built, so a poll that sees it finds the
					// message ready.
					bReceivedMacAddress = true;
				}				
			}
		}
	};
	
	/**
	 * The only path that unregisters the receiver and detaches the NFC callbacks.
	 */
	public void OnReleaseNfcBeamInterface() {
		_UnRegisterNfcInitReceiver();
	}	
}
