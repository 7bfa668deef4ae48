/*
 * Turns phrases heard by a vendor voice-list callback on the local voice indicator view into
 * camera command ids, and carries those commands out. It also tracks two values read from a
 * settings content provider. StartVoiceRecognizer builds the callback, attaches it to the
 * indicator view, broadcasts a start intent, registers a content observer and runs two async
 * queries; StopVoiceRecognizer undoes these steps. A matched phrase reaches the registered
 * VRListener as an id, and ActionVR maps ids onto LayoutControl actions. Query results set the
 * on/off and trigger flags and refresh the information area, retrying through the main handler
 * when the layout cannot take interaction yet.
 */
package com.almero.app.vegacamera.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.VendorView.OnVoiceListListener;

import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.operator.IVoiceRecognizer;
import com.almero.app.vegacamera.ui.RotateImageView;
import com.almero.app.vegacamera.ui.RotateNoteDialog;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.QueryHandler;
import com.almero.app.vegacamera.util.Util;

import java.util.ArrayList;

/**
 * Acts as the AsyncQueryListener for both settings queries, which onQueryComplete tells apart by
 * token.
 */
public class LocalVoiceRecognizer implements IVoiceRecognizer, QueryHandler.AsyncQueryListener{
	private final static String TAG = "LocalVoiceRecognizer";
	
	/**
	 * Message codes for MainHandler: the first closes the note dialog after its timeout, the
	 * second retries the information area refresh.
	 */
	private final static int HANDLE_LV_REMOVE_DIALOG = 0;
	private final static int HANDLE_LV_TRY_UPDATE_ICON = 1;
	
	// Query tokens for the settings provider
	private final static int TRIGGER_LocalVoicePause = 0;
	/**
	 * Each token pairs with one selection below, is cancelled in _CancelQuery and picks the branch
	 * in onQueryComplete.
	 */
	private final static int TRIGGER_LocalVoiceON_OFF = 1;
	
	private static final String KEY_NAME = "_name";
    private static final String KEY_VALUE = "_value";

    private static final Uri CONTENT_URI = Uri.parse("content://com.almero.apps.SkySetting.SkySettingsOracle");
    /**
     * Projection returns the name and value columns, though onQueryComplete reads only the value
     * column.
     */
    private static final String[] proj = new String[] {KEY_NAME, KEY_VALUE};
    
    private static final String sLVOnOff = "LocalVoiceOnOff";
    private static final String sLVTrigger = "TriggerOnOff";
	
	/**
	 * Selections that pick out the one row whose _name column equals the given key.
	 */
	private static final String whereLVOnOff = Util.MakeStringBuilder(KEY_NAME, "= '", sLVOnOff, "'");
	private static final String whereLVTrigger = Util.MakeStringBuilder(KEY_NAME, "= '", sLVTrigger, "'");
	
	/**
	 * Static, so every instance shares it; initDbStatus creates it lazily and _CancelQuery drops
	 * it.
	 */
	private static QueryHandler mQueryHandler = null;
	
	/**
	 * Static phrase arrays, one per command, loaded by _InitLocalVoiceListWords and cleared by
	 * Release.
	 */
	private static String[] LVR_Shutter = null; 
	private static String[] LVR_Message = null;
	private static String[] LVR_Email = null;
	private static String[] LVR_Flashon = null;
	private static String[] LVR_Flashoff = null;
	private static String[] LVR_Flashauto = null;
	private static String[] LVR_Flashtorch = null;
	private static String[] LVR_Zoomin = null; 
	private static String[] LVR_Zoomout = null;
	private static String[] LVR_SensorChanged = null;
	private static String[] LVR_Gallery = null;
	private static String[] LVR_Help = null;
	private static String[] LVR_Record = null;
	
	
	private LayoutControl mLayout = null;
	private Context mContext = null;
	private OnVoiceListListener mVoicelistener = null;
	private UtilContentObserver mUtilContentObserver = null;
	private RotateNoteDialog mRotateNoteDialog = null;
	
	private View vLocalVoice = null;
	/**
	 * Stays -1 until setOrientation is called; applied to the note dialog when it is shown or
	 * rotated.
	 */
	private int iOrientation = -1;
	
	/**
	 * Written only in onQueryComplete, so both flags read false until the first query result
	 * arrives.
	 */
	private boolean fOnoffState = false;
	private boolean fTriggerState = false;

	private VRListener mListener = null;
	 
	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that constructs
	 * this object.
	 */
	private final Handler mHandler = new MainHandler();
	
	/**
	 * Needs the layout's activity at once, because the word lists are loaded from its resources.
	 */
	public LocalVoiceRecognizer(LayoutControl	layout){
		mLayout = layout;
		mContext = mLayout.mActivity;
		_InitLocalVoiceListWords();
	}
	
	
	
	/**
	 * Reuses an existing dialog, reapplies orientation and the cancel listener, then queues
	 * HANDLE_LV_REMOVE_DIALOG so the dialog closes itself after 5000 ms unless it is closed
	 * earlier.
	 */
	private void _ShowNoteDialog(){
		if(mRotateNoteDialog == null)
			mRotateNoteDialog = new RotateNoteDialog(mLayout.mActivity, mContext.getApplicationContext(), 0);
		
		mRotateNoteDialog.setOrientation(iOrientation);
		mRotateNoteDialog.setListener(mNoteDialogListener);
		mRotateNoteDialog.putNoteDialog();
		mRotateNoteDialog.showDialog();
		
		mHandler.sendEmptyMessageDelayed(HANDLE_LV_REMOVE_DIALOG, 5000);
	}
	
	/**
	 * Drops the pending timeout first so a stale timer cannot fire later, and clears the reference
	 * only when the dialog was showing, so the next show builds a fresh one.
	 */
	private void _RemoveNoteDialog(){
		mHandler.removeMessages(HANDLE_LV_REMOVE_DIALOG);
		
		if(mRotateNoteDialog != null && mRotateNoteDialog.isShowDialog()){
			mRotateNoteDialog.dismissDialog();
			mRotateNoteDialog = null;
		}
	}
	
	/**
	 * Reapplies the stored orientation to an open dialog, so setOrientation has to be called
	 * before this.
	 */
	public void RotateNoteDialog(){
		if(mRotateNoteDialog != null && mRotateNoteDialog.isShowDialog()){
			mRotateNoteDialog.setOrientation(iOrientation);
		}
	}
	
	/**
	 * A user cancel closes the dialog through the same path as the timeout, which also clears the
	 * timer.
	 */
	private RotateNoteDialog.Listener	mNoteDialogListener = new RotateNoteDialog.Listener(){
		@Override
		public void onCancelListener() {
			CameraLog.w(TAG, "mNoteDialogListener onCancelListener");
			_RemoveNoteDialog();
		}
		
	};
	
	private class MainHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case HANDLE_LV_REMOVE_DIALOG:
				// Removing queued copies of the same code keeps several pending timeouts from
				// acting twice.
				mHandler.removeMessages(HANDLE_LV_REMOVE_DIALOG);
				_RemoveNoteDialog();
				break;
			case HANDLE_LV_TRY_UPDATE_ICON:
				mHandler.removeMessages(HANDLE_LV_TRY_UPDATE_ICON);
				CameraLog.d(TAG, "[LocalVoiceRecognizer] HANDLE_LV_TRY_UPDATE_ICON");
				// The retry happens only once; if the layout still cannot take interaction or
				// panorama state is 1, it is not scheduled again.
				if(mLayout != null && mLayout.IsAvailableInteractionFuction()){
					if((mLayout.mAppData.GetPanoramaCaptureState() != 1)){
						mLayout._InformationAreaInit();
					}
				}
				break;
			}
		}
	}
	
	public void setOrientation(int iOri){
		iOrientation = iOri;
	}
	
	/**
	 * onChange runs on the Looper of the thread that creates the observer, and any change reruns
	 * both queries.
	 */
	private class UtilContentObserver extends ContentObserver {
        public UtilContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
        	_StartQuery();
        }
    }
	
	private void _RegisterLocalVoiceDBObserver(){
		// The null check stops a second registration when StartVoiceRecognizer runs twice.
		if(mUtilContentObserver == null){
			CameraLog.i(TAG, "_RegisterLocalVoiceDBObserver()");
			mUtilContentObserver = new UtilContentObserver();
			
			// Watches only the trigger key's URI, without descendants, yet a change there still
			// requeries both values.
			mContext.getContentResolver().registerContentObserver(Uri.parse(CONTENT_URI + "/" + sLVTrigger), false, mUtilContentObserver);
		}
	}
	
	private void _UnRegisterLocalVoiceDBObserver(){
		if(mUtilContentObserver != null
				&& mContext.getContentResolver() != null){
			mContext.getContentResolver().unregisterContentObserver(mUtilContentObserver);
			mUtilContentObserver = null;
		}
	}
	
	/**
	 * initDbStatus must come first, since both Check methods do nothing without a QueryHandler;
	 * after Release mContext is null and observer callbacks do nothing.
	 */
	private void _StartQuery(){
		if(mContext != null){
			initDbStatus();
			CheckLVOnoffDbStatus();
			CheckLVPauseStatus();
		}
	}
	
	/**
	 * Cancels both tokens and clears the listener so late results do not reach this object; the
	 * next _StartQuery builds a new handler.
	 */
	private void _CancelQuery(){
		if(mQueryHandler != null){
			mQueryHandler.cancelOperation(TRIGGER_LocalVoiceON_OFF );
			mQueryHandler.cancelOperation(TRIGGER_LocalVoicePause);
			mQueryHandler.clearQueryListener();
			mQueryHandler = null;
		}
	}
	
	/**
	 * Only the first candidate in the list is matched; null or empty lists are ignored, and the
	 * callback always returns true. If the vendor class cannot be loaded, the catch lets startup
	 * continue with mVoicelistener left null.
	 */
	private void _SetOnLocalVoiceList(){
		CameraLog.d(TAG, "_SetOnLocalVoiceList()");
		
		try{
			if (mVoicelistener == null) {
				mVoicelistener = new OnVoiceListListener() {
					public boolean onVoiceList(View view, ArrayList<String> voiceList) {
						if(voiceList != null && !voiceList.isEmpty() && voiceList.get(0) != null){
							CameraLog.d(TAG, "onVoiceList() view : "+view+" List: "+voiceList);
							_ActVoiceAsWords(voiceList.get(0));
						}
						return true;
					}
				};
			}
		}catch(NoClassDefFoundError e){
			CameraLog.d(TAG, "setLocalVoiceListener(NoClassDefFound)");
		}
	}
	
	/**
	 * Sends one of two broadcast actions, each with its own appnum extra, for start and for stop.
	 */
	private void _SendLocalVoiceIntent(boolean fStart){
		if(fStart){
			Intent i = new Intent("com.almero.app.lvengine.appcreate");
            i.putExtra("appnum", 3);
            mContext.sendBroadcast(i);
		}else{
			 Intent i = new Intent("com.almero.app.lvengine.appdestroy");
	         i.putExtra("appnum", 4);
	         mContext.sendBroadcast(i);
		}
	}
	
	/**
	 * Finds the indicator view once and attaches the callback; the start broadcast is sent even
	 * when the vendor method is missing.
	 */
	private void _SetLocalVoiceListener(){
		try {
    		if(vLocalVoice == null){
	    		vLocalVoice = (RotateImageView)mLayout.mActivity.findViewById(LayoutControl.ID_INDICATOR_LOCAL_VOICE);
	    		android.view.VendorView.setOnVoiceListListener(vLocalVoice, mVoicelistener);
    		}
    	} catch (NoSuchMethodError e) {
    		CameraLog.d(TAG, "setOnVoiceListListener() NoSuchMethod");
    	}
		
		_SendLocalVoiceIntent(true);
	}
	
	/**
	 * Sends the stop broadcast before detaching. Clearing mVoicelistener makes
	 * _SetOnLocalVoiceList build a new callback on the next start.
	 */
	private void _UnSetLocalVoiceListener(){
		
		_SendLocalVoiceIntent(false);
		try {
			if(vLocalVoice != null){
        		android.view.VendorView.setOnVoiceListListener(vLocalVoice, null);
        		 
        		if(mVoicelistener != null)
        			mVoicelistener = null;
        		vLocalVoice = null;
			}
        } catch (NoSuchMethodError e) {
    		CameraLog.d(TAG, "setOnVoiceListListener() NoSuchMethod");
    	}
	}
	
	/**
	 * Each array is loaded only while null, so later instances reuse the static lists and Release
	 * forces a reload.
	 */
	private void _InitLocalVoiceListWords(){
		CameraLog.d(TAG, "[LocalVoiceRecognizer] _InitLocalVoiceListWords");
		
		Resources res = mContext.getResources();
		if(LVR_Shutter == null) LVR_Shutter = res.getStringArray(R.array.local_voice_capture_words);
		if(LVR_Message == null) LVR_Message = res.getStringArray(R.array.local_voice_msg_words);
		if(LVR_Email == null) LVR_Email = res.getStringArray(R.array.local_voice_email_words);
		if(LVR_Flashon == null) LVR_Flashon = res.getStringArray(R.array.local_voice_flashon_words);
		if(LVR_Flashoff == null) LVR_Flashoff = res.getStringArray(R.array.local_voice_flashoff_words);
		if(LVR_Flashauto == null) LVR_Flashauto = res.getStringArray(R.array.local_voice_flashauto_words);
		if(LVR_Flashtorch == null) LVR_Flashtorch = res.getStringArray(R.array.local_voice_flashtorch_words);
		if(LVR_Zoomin == null) LVR_Zoomin = res.getStringArray(R.array.local_voice_zoomin_words);
		if(LVR_Zoomout == null) LVR_Zoomout = res.getStringArray(R.array.local_voice_zoomout_words);
		if(LVR_SensorChanged == null) LVR_SensorChanged = res.getStringArray(R.array.local_voice_switchid_words);
		if(LVR_Gallery == null) LVR_Gallery = res.getStringArray(R.array.local_voice_gallery_words);
		if(LVR_Help == null) LVR_Help = res.getStringArray(R.array.local_voice_help_words);
		if(LVR_Record == null) LVR_Record = res.getStringArray(R.array.local_voice_record_words);
		
	}
	/**
	 * Exact, case-sensitive match through compareTo; a phrase that differs only in letter case
	 * does not match, and a null list yields false.
	 */
	private boolean _CompareWords(String[] wordList, String word){
		
		if(wordList != null){
			for(int  m = 0; m < wordList.length; m++){
				if(wordList[m].compareTo(word) == 0)
					return true;
			}
		}
		return false;
	}
	/**
	 * The first list that matches wins, in this fixed order; for example, a phrase in both the
	 * flash-on and zoom-in lists yields 3. No match passes -1 to the listener, and ids 9 and 10
	 * are never produced here.
	 */
	private void _ActVoiceAsWords(String words){
		int nResut = -1;
		
		if(_CompareWords(LVR_Shutter,words))
			nResut = 0;
		else if(_CompareWords(LVR_Message,words))
			nResut = 1;
		else if(_CompareWords(LVR_Email,words))
			nResut = 2;
		else if(_CompareWords(LVR_Flashon,words))
			nResut = 3;
		else if(_CompareWords(LVR_Flashoff,words))
			nResut = 4;
		else if(_CompareWords(LVR_Flashauto,words))
			nResut = 5;
		else if(_CompareWords(LVR_Flashtorch,words))
			nResut = 6;
		else if(_CompareWords(LVR_Zoomin,words))
			nResut = 7;
		else if(_CompareWords(LVR_Zoomout,words))
			nResut = 8;
		else if(_CompareWords(LVR_SensorChanged,words))
			nResut = 11;
		else if(_CompareWords(LVR_Gallery,words))
			nResut = 12;
		else if(_CompareWords(LVR_Help,words))
			nResut = 13;
		else if(_CompareWords(LVR_Record,words))
			nResut = 14;
		

		CameraLog.i(TAG, "[LocalVoiceRecognizer] onResultVR() id = "+nResut);
		
		if(mListener != null)
			mListener.OnResultVR(nResut);
	}
	
	/**
	 * Needs a thumbnail with a known mime type: jpeg or jpg is sent as image/jpeg, and 3gp, 3gpp
	 * or mp4 as video/3gp, so "video/mp4" goes out as video/3gp. Any other type returns without
	 * starting an activity.
	 */
	private void _StartEmailIntent(){
		if(mLayout != null && mLayout.mActivity.GetThumbnail() != null){
			Uri uri = mLayout.mActivity.GetThumbnail().GetUri();
			String stringMimeType = mLayout.mActivity.GetThumbnail().getColumnInfoFromURI(mContext, "mime_type");
			if (stringMimeType == null)
				return;
			
			Intent emailIntent = new Intent("android.intent.action.EMAIL_ATTACH");
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,"");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			
			if(stringMimeType.equals("image/jpeg") || stringMimeType.equals("image/jpg")){
				emailIntent.setType("image/jpeg");
			} else if(stringMimeType.equals("video/3gp") || stringMimeType.equals("video/3gpp") || stringMimeType.equals("video/mp4")){
				emailIntent.setType("video/3gp");
			} else {
				return;
			}
			
			mLayout.mActivity.startActivity(emailIntent);
		}
	}
	/**
	 * Same type checks as the email path, but with wildcard types and an explicit target package
	 * set by setPackage.
	 */
	private void _StartMsgIntent(){
		if(mLayout != null && mLayout.mActivity.GetThumbnail() != null){
			Uri uri = mLayout.mActivity.GetThumbnail().GetUri();
			String stringMimeType = mLayout.mActivity.GetThumbnail().getColumnInfoFromURI(mContext, "mime_type");
			if (stringMimeType == null)
				return;
			
			Intent MsgIntent = new Intent(Intent.ACTION_SEND);
			MsgIntent.setPackage("com.almero.app.mms");
			MsgIntent.putExtra(Intent.EXTRA_STREAM, uri);
			if(stringMimeType.equals("image/jpeg") || stringMimeType.equals("image/jpg")){
				MsgIntent.setType("image/*");
			} else if(stringMimeType.equals("video/3gp") || stringMimeType.equals("video/3gpp") || stringMimeType.equals("video/mp4")){
				MsgIntent.setType("video/*");
			} else {
				return;
			}
			
			mLayout.mActivity.startActivity(MsgIntent);
		}
	}

	@Override
	public void SetVRListenner(VRListener listener) {
		mListener = listener;
	}

	@Override
	public void StartVoiceRecognizer() {
		_SetOnLocalVoiceList();
		_SetLocalVoiceListener();
		_RegisterLocalVoiceDBObserver();
		_StartQuery();
	}

	@Override
	public void StopVoiceRecognizer() {
		_UnSetLocalVoiceListener();
		_UnRegisterLocalVoiceDBObserver();
		_CancelQuery();
	}
	@Override
	public void ActionVR(int id) {
		if ( mLayout != null) {
			if (mLayout.IsAvailableInteractionFuction()) {
				if((mLayout.mAppData.GetPanoramaCaptureState() != 1)) {
					CameraLog.i(TAG, "[LocalVoiceRecognizer] actionVR() id = " + id);
					
					if(id == 0){				
						mLayout._SharedCaptureOper();
					}else if(id == 1){
						_StartMsgIntent();
					}else if(id == 2){
						_StartEmailIntent();
					}else if(id == 7){
						mLayout. SetChangeZoomInVoiceOper();
					}else if(id == 8){
						mLayout. SetChangeZoomOutVoiceOper();
					}else if(id == 9){
						if (CameraSettings.GetCameraId() == 0) {
							mLayout._MenuContainerShowMenuItemButton(LayoutControl.IDS_CAMERA_SWITCH_MENU_ITEM);
						}
					}else if(id == 10){
						if (CameraSettings.GetCameraId() == 1) {
							mLayout._MenuContainerShowMenuItemButton(LayoutControl.IDS_CAMERA_SWITCH_MENU_ITEM);
						}
					}else if(id == 11){	
						mLayout._MenuContainerShowMenuItemButton(LayoutControl.IDS_CAMERA_SWITCH_MENU_ITEM);
					}else if(id == 12){
						mLayout.GotoGallery();
					}else if(id == 13){
						_ShowNoteDialog();
					}else if(id == 14){
						mLayout.VideoRecordStart();
					}
				}
			}
		}
	}
	
	@Override
	public void Release() {
		mLayout = null;
		mContext = null;
		
		LVR_Shutter = null; 
		LVR_Message = null;
		LVR_Email = null;
		LVR_Flashon = null;
		LVR_Flashoff = null;
		LVR_Flashauto = null;
		LVR_Flashtorch = null;
		LVR_Zoomin = null; 
		LVR_Zoomout = null;
		LVR_SensorChanged = null;
		LVR_Gallery = null;
		LVR_Help = null;
		LVR_Record = null;
		
		mHandler.removeMessages(HANDLE_LV_TRY_UPDATE_ICON);
	}
	
	/**
	 * Creates the shared QueryHandler only once and reuses it until _CancelQuery drops it.
	 */
	public void initDbStatus() {
		if(mQueryHandler == null)
			mQueryHandler = new QueryHandler(mContext.getContentResolver(), this);
    }


    /**
     * Runs asynchronously; the result arrives in onQueryComplete under the matching token.
     */
    public void CheckLVOnoffDbStatus() {
    	if(mQueryHandler != null)
    		mQueryHandler.startQuery(TRIGGER_LocalVoiceON_OFF , null, CONTENT_URI, proj, whereLVOnOff, null, null);
    }
	
	public void CheckLVPauseStatus() {
		if(mQueryHandler != null)
    		mQueryHandler.startQuery(TRIGGER_LocalVoicePause, null, CONTENT_URI, proj, whereLVTrigger, null, null);
    }
	
	@Override
	public boolean GetCurrentOnoffState(){
		CameraLog.i(TAG, "[LocalVoiceRecognizer] GetCurrentOnoffState fOnoffState = "+fOnoffState);
		return fOnoffState;
	}
	
	@Override
	public boolean GetCurrentTriggerState(){
		CameraLog.i(TAG, "[LocalVoiceRecognizer] GetCurrentTriggerState fTriggerState = "+fTriggerState);
		return fTriggerState;
	}
	
	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		CameraLog.d(TAG, "[LocalVoiceRecognizer] onQueryComplete");
		String value = null;
		switch (token) {
		case TRIGGER_LocalVoicePause:
			if (cursor != null) {
				try {
					cursor.moveToFirst();
					value = cursor.getString(cursor.getColumnIndexOrThrow(KEY_VALUE));
					cursor.close();
				} catch(Exception e){
					cursor.close();
				}
			}
			
			try{
				if (Integer.parseInt(value) == 2){
					fTriggerState = true;
		    	}else{
		    		fTriggerState = false;
		    	}
			} catch(Exception e){
				fTriggerState = false;
			}
			
			if(mLayout != null && mLayout.IsAvailableInteractionFuction()){
				if((mLayout.mAppData.GetPanoramaCaptureState() != 1)){
					CameraLog.d(TAG, "[LocalVoiceRecognizer] TRIGGER_InformationAreaInit delay");
					mLayout._InformationAreaInit();
				}
			}else{
				CameraLog.d(TAG, "[LocalVoiceRecognizer] TRIGGER_InformationAreaInit delay");
				// If the layout is not ready, the refresh is retried once after 500 ms through
				// MainHandler.
				mHandler.sendEmptyMessageDelayed(HANDLE_LV_TRY_UPDATE_ICON, 500);
			}
			break;
		case TRIGGER_LocalVoiceON_OFF:
			if (cursor != null) {
				try {
					cursor.moveToFirst();
					value = cursor.getString(cursor.getColumnIndexOrThrow(KEY_VALUE));
					cursor.close();
				} catch(Exception e){
					cursor.close();
				}
			}
			
			if(value != null){
				try{
					if (value.equals("0")) {
						fOnoffState = false;
			    	} else {
			    		fOnoffState = true;
			    	}
				} catch(Exception e){
					fOnoffState = false;
				}	
			}

			if(mLayout != null && mLayout.IsAvailableInteractionFuction()){
				if((mLayout.mAppData.GetPanoramaCaptureState() != 1)){
					CameraLog.d(TAG, "[LocalVoiceRecognizer] ONOFF _InformationAreaInit excute");
					mLayout._InformationAreaInit();
				}
			}else{
				CameraLog.d(TAG, "[LocalVoiceRecognizer] ONOFF_InformationAreaInit delay");
				mHandler.sendEmptyMessageDelayed(HANDLE_LV_TRY_UPDATE_ICON, 500);
			}
			break;
		}
	}
}
