/*
 * Routes NFC discoveries to this activity while it is in the foreground and reports the intent's
 * NFC action to a listener. The constructor makes a PendingIntent that relaunches the same
 * activity class as single-top. OnEnableForeground and OnDisableForeground switch foreground
 * dispatch, with bForeGround making repeated calls do nothing. OnProcessIntent reads the
 * activity's current intent, and OnRelease drops every reference.
 */
package com.almero.app.vegacamera.nfcbeam;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;

import com.almero.app.vegacamera.util.CameraLog;

public class NfcDetector {
	private static final String TAG = "RemoteShot";
	protected NfcAdapter mNfcAdapter;
	protected Activity mActivity;
	protected PendingIntent mNfcPendingIntent;
	protected IntentFilter[] mWriteTagFilters;
	protected boolean bForeGround = false;
	protected NdefMessage mMessage;
	protected NfcIntentListener mListener;

	public NfcDetector(Activity activity) {
		CameraLog.e(TAG,"[NfcDetector] NfcDetector()");
		mActivity = activity;
		mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
		// With single-top, a running instance gets the tag through onNewIntent instead of a new
		// instance being created. Request code and flags are 0.
		mNfcPendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity,activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	}

	public void OnEnableForeground(){
		if (!bForeGround) {
			CameraLog.d(TAG,"[NfcDetector] enableForeground()");	
			IntentFilter discovery=new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
			IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
			IntentFilter techDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
			// The NDEF filter comes first. Tech lists are passed as null in the call below.
			mWriteTagFilters = new IntentFilter[] {ndefDetected, discovery, techDetected };
			if (mNfcAdapter!=null)  {
				mNfcAdapter.enableForegroundDispatch(mActivity, mNfcPendingIntent, mWriteTagFilters, null);		
			}
			// Set even without an adapter, so the matching disable just clears it.
			bForeGround = true;
		}
	}

	public void OnDisableForeground(){
		if (bForeGround) {
			CameraLog.d(TAG,"[NfcDetector] disableForeground() ");	

			if (mNfcAdapter!=null)  {
				mNfcAdapter.disableForegroundDispatch(mActivity);
			}
			bForeGround = false;
		}
	}
	
	/**
	 * Uses getIntent, so a tag delivered to a running single-top instance is seen only after the
	 * activity calls setIntent. A listener must be set, and nothing happens without an adapter.
	 */
	public void OnProcessIntent() {		
		Intent intent = mActivity.getIntent();
		CameraLog.d(TAG,"[NfcDetector] processIntent() : intent = " + intent);	

		if (mNfcAdapter != null) {
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
				CameraLog.d(TAG,"[NfcDetector] Process NDEF discovered action");			

				mListener.OnNfcIntentDetected(intent, NfcAdapter.ACTION_NDEF_DISCOVERED);
			} else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
				CameraLog.d(TAG,"[NfcDetector] Process TAG discovered action");

				mListener.OnNfcIntentDetected(intent, NfcAdapter.ACTION_TAG_DISCOVERED);
			} else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
				CameraLog.d(TAG,"[NfcDetector] Process TECH discovered action");

				mListener.OnNfcIntentDetected(intent, NfcAdapter.ACTION_TECH_DISCOVERED);				
			} else {
				// Any other action, such as the launcher intent, is only logged.
				CameraLog.d(TAG,"[NfcDetector] Ignore action " + intent.getAction());
			}
		} 
	}

	public void SetListener(NfcIntentListener listener) {
		mListener = listener;
	}

	public NfcIntentListener GetListener() {
		return mListener;
	}

	public void OnRelease() {
		mNfcAdapter = null;
		mWriteTagFilters = null;
		mNfcPendingIntent = null;		
		mMessage = null;
		mActivity = null;
		mListener = null;
	}

	/**
	 * listener interface definition
	 */	
	public interface NfcIntentListener {
		public void OnNfcIntentDetected(Intent intent, String action);
	}
}
