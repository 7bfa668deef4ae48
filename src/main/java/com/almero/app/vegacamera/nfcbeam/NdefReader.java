/*
 * Turns an NFC intent into one of three listener calls: the NDEF messages it carries, an empty
 * message array, or no NDEF extra at all. A listener must be set before OnRead;
 * OnNdefReaderRelease clears it.
 */
package com.almero.app.vegacamera.nfcbeam;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import com.almero.app.vegacamera.util.CameraLog;

public class NdefReader{
	private static final String TAG = "RemoteShot";
	private NdefReaderListener mListener;

	/**
	 * setListener Method of NdefReader
	 * @param listener
	 */
	public void SetListener(NdefReaderListener listener) {
		mListener = listener;
	}

	/**
	 * getListener Method of NdefReader
	 * @return listener
	 */	
	public NdefReaderListener GetListener() {
		return mListener;
	}
	
	/**
	 * Returns true only when at least one message was delivered. Each parcel is cast to
	 * NdefMessage, so every entry must be one.
	 */
	public boolean OnRead(Intent intent) {
		CameraLog.d(TAG, "[NdefReader] read() : intent = " + intent);
		NdefMessage[] msgs = null;
		Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);		
		if(rawMsgs != null){
			msgs = new NdefMessage[rawMsgs.length];
			
			for (int i = 0; i < rawMsgs.length; i++) {
				msgs[i] = (NdefMessage) rawMsgs[i];
			}
			
			if(msgs.length > 0) {
				mListener.OnReadNdefMessages(msgs);
				return true;
			} else {
				mListener.OnReadNdefEmptyMessage();
			}
		} else {
			mListener.OnReadNonNdefMessage();
		}
		return false;
	}

	/**
	 * NdefReaderListener interface definition
	 */
	public interface NdefReaderListener {
		public void OnReadNdefMessages(NdefMessage[] msgs);
		public void OnReadNdefEmptyMessage();
		public void OnReadNonNdefMessage();
	}

	public void OnNdefReaderRelease() {
		mListener = null;
	}
}
