/*
 * Serializes audio focus requests and releases through a message handler. Each public call first
 * cancels any queued focus message, then posts a transient request, a full gain request or a
 * delayed abandon. MainHandler performs the matching AudioManager call and logs its result.
 * GetInstance lazily creates one shared instance, so only the context from the first call is kept.
 * One static listener, which only logs focus changes, is passed to every focus request.
 */
package com.almero.app.vegacamera.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

public class AudioManagerImpl extends AudioManager {
	private final static String TAG = "AudioManagerImpl";
	private volatile static AudioManagerImpl mAudioManagerImpl;
	private static int result;
	/**
	 * Delays in milliseconds for AbandonAudioFocus; zero posts the abandon for the next turn of
	 * the handler's loop.
	 */
	public static final int ABANDDON_NO_TIME = 0;
	public static final int ABANDDON_DURATION_TIME = 2000;
	/**
	 * Distinct message codes, so removeMessages can cancel each kind of pending operation
	 * separately.
	 */
	private static final int AUDIOFOCUS_REQUEST_TRANSIENT = 100;
	private static final int AUDIOFOCUS_REQUEST_GAIN = 101;
	private static final int AUDIOFOCUS_ABANDON = 102;
	private static OnAudioFocusChangeListener listener = new OnAudioFocusChangeListener(){		
		@Override
		public void onAudioFocusChange(int focusChange) {
			CameraLog.i(TAG, "onAudioFocusChange focusChange:"+focusChange);
		}
		
	};
	/**
	 * Built without an explicit Looper, so it binds to the thread that creates the instance; that
	 * thread needs a Looper, and queued operations run on it.
	 */
	private final Handler mHandler = new MainHandler();

	public AudioManagerImpl(Context context) {
		super(context);
	}

	/**
	 * Double-checked locking; the volatile field stops another thread from seeing a partly built
	 * instance.
	 */
	public static AudioManagerImpl GetInstance(Context context) {
		if (Util.checkNull(mAudioManagerImpl)) {
			synchronized (AudioManagerImpl.class) {
				if (Util.checkNull(mAudioManagerImpl)) {
					mAudioManagerImpl = new AudioManagerImpl(context);
				}
			}
		}
		return mAudioManagerImpl;
	}
	
	/**
	 * Abandons at once on the calling thread instead of through the handler, after cancelling
	 * anything still queued.
	 */
	public void Release(){
		_RemoveMessage();
		abandonAudioFocus(listener);
	}
	
	public void RequestAudioFocusOper(){
		_RemoveMessage();
		getmHandler().sendEmptyMessage(AUDIOFOCUS_REQUEST_TRANSIENT);
	}
	
	public void RequestAudioFocusGainOper(){
		_RemoveMessage();
		// Both messages fall due at the same moment, so they run in the order queued: focus is
		// dropped before full gain is requested.
		getmHandler().sendEmptyMessageDelayed(AUDIOFOCUS_ABANDON, ABANDDON_NO_TIME);
		getmHandler().sendEmptyMessage(AUDIOFOCUS_REQUEST_GAIN);
	}
	
	/**
	 * A later call made before the delay ends cancels this abandon.
	 */
	public void AbandonAudioFocus(final int duraition){
		_RemoveMessage();
		getmHandler().sendEmptyMessageDelayed(AUDIOFOCUS_ABANDON, duraition);
	}
	
	/**
	 * Every public operation calls this first, so only the most recent operation is left pending.
	 */
	private void _RemoveMessage(){
		getmHandler().removeMessages(AUDIOFOCUS_REQUEST_TRANSIENT);
		getmHandler().removeMessages(AUDIOFOCUS_REQUEST_GAIN);
		getmHandler().removeMessages(AUDIOFOCUS_ABANDON);
		abandonAudioFocus(null);
	}
	
	public Handler getmHandler() {
		return mHandler;
	}

	public class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUDIOFOCUS_REQUEST_TRANSIENT:
				// The stored result is only written to the log.
				result = requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				CameraLog.i(TAG,"requestAudioFocus AUDIOFOCUS_GAIN_TRANSIENT:"+ result);
				break;
			case AUDIOFOCUS_REQUEST_GAIN:
				result = requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				CameraLog.i(TAG,"requestAudioFocus AUDIOFOCUS_GAIN:"+ result);
				break;
			case AUDIOFOCUS_ABANDON:
				result = abandonAudioFocus(listener);
				CameraLog.i(TAG,"abandonAudioFocus:"+result);
				break;
			}
		}
	}



}
