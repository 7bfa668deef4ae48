/*
 * Tracks the NFC adapter's state and reports it to one NfcEnablerListener as plain string
 * messages. The constructor looks up the default adapter and registers a state-change receiver at
 * once, so OnReleaseNfcEnabler must be called to unregister it. InitNfcStateChanged pushes the
 * current state through the same handler the receiver uses. Off maps to "NFC_disable" then
 * "NFC_dialog". On maps to "NFC_enable" only when the reader-option probe succeeds and reports
 * enabled; otherwise it tries to switch the reader option on. SetNfcEnable and SetNfcDisable ask
 * the adapter to change state directly.
 */
package com.almero.app.vegacamera.nfcbeam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

import com.almero.app.vegacamera.util.CameraLog;

public class NfcEnabler {
	private final Context mContext;
	private final NfcAdapter mNfcAdapter;

	private static final String TAG = "RemoteShot";
	/**
	 * Called directly by the state handler and SetNfcEnable, so SetListener must come before
	 * either runs; OnReleaseNfcEnabler sets it back to null.
	 */
	protected NfcEnablerListener mListener;

	/**
	 * Matches only ACTION_ADAPTER_STATE_CHANGED, and must be assigned before
	 * _RegisterNfcEnableReceiver, which reads it.
	 */
	private final IntentFilter mIntentFilter;
	
	public interface NfcEnablerListener {

        public void OnNfcEnablerMessage(String message);

    }

	public NfcEnabler(Context context) {
		mContext = context;
		// getDefaultAdapter yields null on devices without NFC; the receiver checks for that,
		// while InitNfcStateChanged and the enable and disable methods use the adapter directly.
		mNfcAdapter = NfcAdapter.getDefaultAdapter(context);

		CameraLog.e(TAG, " [NfcEnabler] NfcEnabler() : mNfcAdapter = " + mNfcAdapter);
 
		// Listen for state changes
		mIntentFilter = new IntentFilter(
				NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
		
		// Field initializers, including mReceiver, run before this constructor body, so the
		// receiver already exists when it is registered here.
		_RegisterNfcEnableReceiver();
	}
	
	/**
	 * Reads the new state from EXTRA_ADAPTER_STATE with STATE_OFF as the fallback, so a broadcast
	 * lacking the extra is handled as NFC off.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			 
			CameraLog.v(TAG, "[NfcEnabler] onReceive() : action = " + action);

			if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.equals(action)) {
				if (null != mNfcAdapter) {
					mNfcAdapter.getAdapterState();

					_HandleNfcStateChanged(intent.getIntExtra(
							NfcAdapter.EXTRA_ADAPTER_STATE,
							NfcAdapter.STATE_OFF));
				}
			}
		}
	};

	/**
	 * The receiver only reacts to later changes, so this delivers the state as it is now; a
	 * listener must already be set.
	 */
	public void InitNfcStateChanged() {
		_HandleNfcStateChanged(mNfcAdapter.getAdapterState());
	}

	private void _RegisterNfcEnableReceiver() {
		mContext.registerReceiver(mReceiver, mIntentFilter);
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
	 * catching it makes a repeated release log instead of crashing.
	 */
	private void _UnregisterNfcEnableReceiver() {
		try {
			mContext.unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException exception) {
			CameraLog.e(TAG, " [NfcEnabler] ReleaseNFCReceiver() :: IllegalArgumentException occur !");
		}
	}
	
	public NfcEnablerListener GetListener() {
        return mListener;
    }

    public void SetListener(NfcEnablerListener listener) {
    	mListener = listener;
    }
    
    /**
     * Unregisters before dropping the listener, so no broadcast can reach the handler once
     * mListener is null.
     */
    public void OnReleaseNfcEnabler() {
    	 _UnregisterNfcEnableReceiver();
    	 mListener = null;
    }
	 
	/**
	 * Probes for isReaderOptionEnabled by calling it and ignoring its value: true only if the call
	 * returns, false on any Exception or on NoSuchMethodError when the adapter class lacks the
	 * method at run time.
	 */
	private boolean _IsRWP2PMethod()
	{
		boolean bValue = false;
		
		try{
    		mNfcAdapter.isReaderOptionEnabled();
    		bValue = true;
    		
  	  	} catch(Exception e) {
  	  		CameraLog.w(TAG, "[NfcEnabler] checkRWP2PMethod() Exception : ");
  	  	}catch (NoSuchMethodError err) {
            CameraLog.w(TAG, "[NfcEnabler] checkRWP2PMethod() NoSuchMethodError : ");
  	  	}
  	  	
  	  	return bValue;
	}

	private void _HandleNfcStateChanged(int newState) {
		 
		CameraLog.e(TAG, "[NfcEnabler] handleNfcStateChanged() : newState = " + newState);
		
			// Values outside the six cases below get only the log line above.
			switch (newState) {
			case NfcAdapter.STATE_OFF:
				CameraLog
						.i(TAG,
								"[NfcEnabler] handleNfcStateChanged() : NfcAdapter.STATE_OFF");
				 // Listeners receive the disable message first and the dialog request second.
				 mListener.OnNfcEnablerMessage("NFC_disable");
				 mListener.OnNfcEnablerMessage("NFC_dialog");

				break;
			case NfcAdapter.STATE_ON:
				CameraLog
						.i(TAG,
								"[NfcEnabler] handleNfcStateChanged() : NfcAdapter.STATE_ON");

				// When the probe fails, STATE_ON sends no message at all.
				if(_IsRWP2PMethod())
				{
					// Only NoSuchMethodError is caught here, which also covers isNdefPushEnabled
					// and enableNdefPush; other exceptions propagate.
					try {
						boolean bIsEnable = mNfcAdapter.isReaderOptionEnabled();
						
						if(bIsEnable)
						{
							CameraLog
							.w(TAG, "[NfcEnabler] handleNfcStateChanged() : isEnabled_RWP2P");
							
							// NDEF push is turned on only if it is off, and always before
							// "NFC_enable" goes out.
							if(mNfcAdapter.isNdefPushEnabled()==false)
							{
								CameraLog
								.d(TAG, "[NfcEnabler] handleNfcStateChanged() : enableNdefPush() ~~~~~~~~~~~~~~~~~~");
								mNfcAdapter.enableNdefPush();
							}
							
							mListener.OnNfcEnablerMessage("NFC_enable");
						}
						else
						{
							CameraLog
							.w(TAG, "[NfcEnabler] handleNfcStateChanged() : isDisabled_RWP2P");

							// Sends no listener message; it only tries to turn the reader option
							// on.
							SetEnableNfcRw();
						}
					} catch (NoSuchMethodError err) {
						CameraLog.w(TAG, "[NfcEnabler] NoSuchMethodError : ", err);
					}
				}
				break;
			case NfcAdapter.STATE_TURNING_OFF:
				CameraLog
						.i(TAG,
								"[NfcEnabler] handleNfcStateChanged() : NfcAdapter.STATE_TURNING_OFF");
				break;
			case NfcAdapter.STATE_TURNING_ON:
				CameraLog
						.i(TAG,
								"[NfcEnabler] handleNfcStateChanged() : NfcAdapter.STATE_TURNING_ON");
				break;

			// vendor RW/P2P adapter states
			case 5:
				// Both of these extra states are only logged.
				CameraLog
						.i(TAG,
								"[NfcEnabler] handleNfcStateChanged() : NfcAdapter.STATE_RWP2P_ON");
				break;
			case 6:
				CameraLog
						.i(TAG,
								"[NfcEnabler] handleNfcStateChanged() : NfcAdapter.STATE_RWP2P_OFF");
				break;
			}
	}

	/**
	 * The listener hears "nfc_on" only when enable() returns true; this lowercase string differs
	 * from the "NFC_enable" sent on STATE_ON, so listeners must match each exactly.
	 */
	public void SetNfcEnable() {
		CameraLog
				.e(TAG,
						" [NfcEnabler] setEnableNfc() : mNfcAdapter.enable()");
		if(mNfcAdapter.enable()) {
			mListener.OnNfcEnablerMessage("nfc_on");
		}
	}

	/**
	 * Sends no message itself; state broadcasts reach the listener through the receiver while it
	 * stays registered.
	 */
	public void SetNfcDisable() {
		CameraLog
				.e(TAG,
						" [NfcEnabler] setEnableNfc() : mNfcAdapter.disable()");
		mNfcAdapter.disable();
	}
	
	/**
	 * Any failure is logged and swallowed, so callers get no signal whether the reader option
	 * changed.
	 */
	private void SetEnableNfcRw() {
		CameraLog.d(TAG, " [NfcEnabler] SetEnableNfcRw()");
		try {
			mNfcAdapter.enableReaderOption(true);
		 
  	  	} catch(Exception e) {
  	  		CameraLog.w(TAG, "[NfcEnabler] SetEnableNfcRw() Exception");
  	  	}catch (NoSuchMethodError err) {
            CameraLog.w(TAG, "[NfcEnabler] SetEnableNfcRw() NoSuchMethodError");
  	  	}
		
	}
	
	/**
	 * Same as SetEnableNfcRw but passes false, with the same logging on failure.
	 */
	private void SetDisableNfcRw() {
		CameraLog.d(TAG, " [NfcEnabler] SetDisableNfcRw()");
	
  	  	try {
  	  		mNfcAdapter.enableReaderOption(false);
  	  	} catch(Exception e) {
  	  		CameraLog.w(TAG, "[NfcEnabler] SetDisableNfcRw() Exception : ");
  	  	}catch (NoSuchMethodError err) {
            CameraLog.w(TAG, "[NfcEnabler] SetDisableNfcRw() NoSuchMethodError : ");
  	  	}
	}

}
