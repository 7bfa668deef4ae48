/*
 * Turns system broadcasts about phone calls, storage media, battery, ringer mode, headset plugging
 * and the lid cover into calls on a single Listener. Start registers one receiver under six intent
 * filters on the stored context. Release unregisters that receiver and drops both the context and
 * the listener. The receiver branches on the action string, reads the matching extra (defaulting
 * to -1 where it is an int) and forwards it. SetListener should run before Start so broadcasts
 * have a target as soon as they arrive.
 */
package com.almero.app.vegacamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.almero.app.vegacamera.operator.IBroadcastManager;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class BroadcastManager {
    private static final String TAG = "BroadcastManager";
    
    /**
     * Lid action and its boolean extra key; the extra is read with SMART_COVER_OPEN as the
     * default, so a lid broadcast without it counts as open.
     */
    private static final String ACTION_LID_STATE = "android.intent.action.LID_STATE";
    private static final String EXTRA_LID_STATE = "value";
    private static final boolean SMART_COVER_OPEN = true;
    private static final boolean SMART_COVER_CLOSE = false;

    private Context mContext = null;
    private Listener  mListener = null;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            CameraLog.d(TAG, "onReceive action = " + action);
            if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                // Maps the state string to the TelephonyManager CALL_STATE integers; an
                // unrecognised string leaves -1, which is still forwarded.
                int stateCode = -1;
                if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                	stateCode = 0;	// TelephonyManager.CALL_STATE_IDLE
                } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                	stateCode = 2;	// TelephonyManager.CALL_STATE_OFFHOOK
                } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                	stateCode = 1;	// TelephonyManager.CALL_STATE_RINGING
                }

            	mListener.CallStateChanged(stateCode);
            	
            } else if(action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_EJECT)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            	
                CameraLog.d(TAG, "media extra " + intent.getExtras());
            	mListener.MediaStateChanged();
            	
            } else if(action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // The raw EXTRA_LEVEL value is forwarded without scaling, so it is only a
                // percentage if the scale is 100; -1 means the extra was absent.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            	mListener.BatteryStateChanged(level);
            } else if (action.equals(android.media.AudioManager.RINGER_MODE_CHANGED_ACTION)){
                int rinagerMode = intent.getIntExtra(android.media.AudioManager.EXTRA_RINGER_MODE, -1);
                mListener.RingerModeStateChanged(rinagerMode); 
            } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // The platform headset broadcast sets "state" to 1 when plugged and 0 when
                // unplugged; -1 means the extra was missing.
                int state = intent.getIntExtra("state", -1);
                mListener.HeadSetStateChanged(state);
            } else if (action.equals(ACTION_LID_STATE)) {
            	// Lid events are dropped entirely unless the smart cover option read by
            	// Util.GetSmartCoverUseValue is on.
            	if(Util.GetSmartCoverUseValue(mContext)){
            		boolean smartCoverStatus = intent.getBooleanExtra(EXTRA_LID_STATE, SMART_COVER_OPEN);
            		// A boolean can match only one of the two constants, so exactly one of the two
            		// cover callbacks fires.
            		if(SMART_COVER_OPEN == smartCoverStatus){
            		    mListener.SmartCoverOpen();
            		}else if(SMART_COVER_CLOSE == smartCoverStatus){
            		    mListener.SmartCoverClose();
            		}
            	}
            }
        }
    };
    
    
    public BroadcastManager(Context context) {
    	
        mContext = context;
        
    }
    
    
    public void Start() {

        IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        
        // The battery broadcast is sticky, so registering delivers the last one at once and
        // BatteryStateChanged runs shortly after Start.
        IntentFilter batteryIntentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        
        IntentFilter ringerModeIntentFilter = new IntentFilter("android.media.RINGER_MODE_CHANGED");
        
        IntentFilter mediaIntentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        
        IntentFilter headsetIntentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        
        IntentFilter mainSmartCoverIntentFileter = new IntentFilter(ACTION_LID_STATE);
        
        mediaIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaIntentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media mount broadcasts carry a file: data URI; without this scheme the filter would
        // match none of its three actions.
        mediaIntentFilter.addDataScheme("file");

        // The same receiver is registered under six separate filters, and the single
        // unregisterReceiver call in Release removes all of them.
        mContext.registerReceiver(mReceiver, intentFilter);
        mContext.registerReceiver(mReceiver, batteryIntentFilter);
        mContext.registerReceiver(mReceiver, ringerModeIntentFilter);
        mContext.registerReceiver(mReceiver, mediaIntentFilter);
        mContext.registerReceiver(mReceiver, headsetIntentFilter);
        mContext.registerReceiver(mReceiver, mainSmartCoverIntentFileter);
        
    }
    
    /**
     * Call only after Start, since unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    public void Release() {

        mContext.unregisterReceiver(mReceiver);
        mContext = null;
        mListener = null;
        
    }

    /**
     * Redeclares each IBroadcastManager callback so callers can depend on this nested type.
     */
    public interface Listener extends IBroadcastManager {
        @Override
        void BatteryStateChanged(int level);

        @Override
        void CallStateChanged(int state);

        @Override
        void HeadSetStateChanged(int state);

        @Override
        void MediaStateChanged();

        @Override
        void RingerModeStateChanged(int ringerMode);

        @Override
        void SmartCoverClose();

        @Override
        void SmartCoverOpen();
    }
    
    public void SetListener(BroadcastManager.Listener listener) {

    	mListener = listener;

    }
        
}
