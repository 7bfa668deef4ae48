/*
 * Builds and refreshes the camera's information area, a row of rotating indicator icons (timer,
 * voice, GPS, picture size, video size, low-light shot) plus effect title text. Start looks up the
 * views and registers the rotating ones with the layout's rotate control. SetVisibility shows or
 * hides the area; when it is shown, each indicator is re-evaluated from the combo preferences and
 * app data, and the icons made visible are counted in InformationCount so the inner area can be
 * hidden when none is shown. The GPS indicator also starts and stops the location manager
 * according to the location state that SetLocationState writes into app data. Release stops that
 * manager and drops every view and the layout.
 */
package com.almero.app.vegacamera.controller;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.TextView;

import com.almero.app.vegacamera.Camera;
import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.ui.RotateImageView;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

/**
 * Holds view references between Start and Release; every private indicator method assumes Start
 * has run and mLayout is still set.
 */
public class InformationAreaController {
	private final String TAG = "InformationAreaController";

	/* Layout Instance */
	private LayoutControl mLayout = null;
	
	/* Indicator Instances */
	private RotateImageView mTimer = null;
	private RotateImageView mLocalVoice = null;
	private RotateImageView mGps = null;
	private RotateImageView mPictureSize = null;
	private RotateImageView mVideoSize = null;
	private RotateImageView mLLS = null;
	
	private RotateLayout mEffectsInfo = null;
	private TextView tvEffectsTitle = null;
	private TextView tvMultiEffectsTitle = null;
	
	/**
	 * Location states, compared against the app data's location manager state by the GPS
	 * indicator.
	 */
	public static final int STATE_LOC_OFF				= 0x00000000;
	public static final int STATE_LOC_FAIL				= 0x00000001;
	public static final int STATE_LOC_SEARCHING			= 0x00000002;
	public static final int STATE_LOC_SEARCHED			= 0x00000003;
	
	/**
	 * Low-light shot states, compared against the app data's LLS status to pick the indicator
	 * icon.
	 */
	public static final int STATE_LLS_OFF				= 0x00000000;
	public static final int STATE_LLS_ON				= 0x00000001;
	public static final int STATE_LLS_FLASH				= 0x00000002;
	
	/**
	 * Number of indicators shown by the current SetVisibility pass; only the GPS, LLS, timer,
	 * voice, picture and video size methods add to it.
	 */
	private int InformationCount = 0;
	private int _Orientation = 0;
	
	/**
	 * Created only in Start together with the GPS view, so _GpsIndicator relies on Start having
	 * run before it calls Start or Stop here.
	 */
	LocationManagerController mLocMgr;

	public InformationAreaController(LayoutControl layout){
		mLayout = layout;
		mLocMgr = null;
	}
	
	/**
	 * Each view is looked up and registered with the rotate control only while its field is null,
	 * so calling Start again does not register a view twice. Release also drops the layout, so a
	 * released controller is not started again: the layout control makes a new one.
	 */
	public void Start() {
		if(mTimer == null) {
			mTimer = (RotateImageView) mLayout.mActivity.findViewById(LayoutControl.ID_INDICATOR_TIMER);
			mLayout.GetRotateControlInstance().addObject(mTimer);
		}

		if(mLocalVoice == null) {
			mLocalVoice = (RotateImageView) mLayout.mActivity.findViewById(LayoutControl.ID_INDICATOR_LOCAL_VOICE);
			mLayout.GetRotateControlInstance().addObject(mLocalVoice);
		}
		
		if(mGps == null) {
			mGps = (RotateImageView) mLayout.mActivity.findViewById(LayoutControl.ID_INDICATOR_GPS);
			mLayout.GetRotateControlInstance().addObject(mGps);
			
			if(mLocMgr == null)	mLocMgr = new LocationManagerController(mLayout, this);
		}

		if(mPictureSize == null) {
			mPictureSize = (RotateImageView) mLayout.mActivity.findViewById(LayoutControl.ID_INDICATOR_PICTURE_SIZE);
			mLayout.GetRotateControlInstance().addObject(mPictureSize);
		}

		if(mVideoSize == null) {
			mVideoSize = (RotateImageView) mLayout.mActivity.findViewById(LayoutControl.ID_INDICATOR_VIDEO_SIZE);
			mLayout.GetRotateControlInstance().addObject(mVideoSize);
		}

		if(mEffectsInfo == null) {
			mEffectsInfo = (RotateLayout) mLayout.mActivity.findViewById(R.id.effects_info_rl);
			mLayout.GetRotateControlInstance().addObject(mEffectsInfo);
		}

		if(tvEffectsTitle == null) {
			tvEffectsTitle = (TextView)mLayout.mActivity.findViewById(R.id.effects_info_title);
		}
		
		if(tvMultiEffectsTitle == null) {
			tvMultiEffectsTitle = (TextView)mLayout.mActivity.findViewById(R.id.effects_info_title);
		}
		
		// mLLS is looked up only when low-light shot is supported; _LLSIndicator checks the same
		// flag first, so it never touches mLLS while it is null for that reason.
		if( CameraFeatures.IsSupportedLowLightShot() )
		{
			if(mLLS == null) 
			{
				mLLS = (RotateImageView) mLayout.mActivity.findViewById(LayoutControl.ID_INDICATOR_LLS);
				mLayout.GetRotateControlInstance().addObject(mLLS);
			}
		}
	}

	/**
	 * Returns early after Release, because Release clears mLayout.
	 */
	public void SetVisibility(int visi) {
		if(mLayout == null || mLayout.mActivity == null) 	return;
        // The area layout may be absent from the current activity layout, in which case only the
        // null result is logged and nothing changes.
        if(mLayout.mActivity.findViewById(LayoutControl.ID_LAYOUT_INFORMATION_AREA) == null) {
        	CameraLog.i(TAG, "SetVisibility() : " + mLayout.mActivity.findViewById(LayoutControl.ID_LAYOUT_INFORMATION_AREA));
        } else {
        	mLayout.mActivity.findViewById(LayoutControl.ID_LAYOUT_INFORMATION_AREA).setVisibility(visi);
        	// The count is reset before each pass, so a hide call leaves it at 0 and the inner
        	// area below becomes INVISIBLE.
        	InformationCount = 0;
        	if(visi == View.VISIBLE) {
        		_TimerIndicator();
        		_LocalVoiceIndicator();
				// The GPS call must come after the timer and voice calls, because _GpsIndicator
				// reads InformationCount to decide whether to restart the location manager.
				_GpsIndicator(visi);
        		_PictureSizeIndicator();
        		_VideoSizeIndicator();
				_EffectInfo();
				_MultiEffectInfo();
				_LLSIndicator();
        	}

        	if( InformationCount == 0 )
        		mLayout.mActivity.findViewById(LayoutControl.ID_INFORMATION_AREA).setVisibility(View.INVISIBLE);
        	else 
        		mLayout.mActivity.findViewById(LayoutControl.ID_INFORMATION_AREA).setVisibility(View.VISIBLE);
        	
        }
	}

	public void Release() {
		if( mLocMgr != null ) {
			mLocMgr.Stop();
			mLocMgr.Release();
			mLocMgr = null;
		}
		mTimer = null;
		mLocalVoice = null;
		mGps = null;
		mPictureSize = null;
		mVideoSize = null;
		mEffectsInfo = null;
		tvEffectsTitle = null;
		tvMultiEffectsTitle = null;
		mLLS = null;
		mLayout = null;
	}
	
	/**
	 * Only stores and logs the value, and only when it differs from the stored one.
	 */
	public void SetOrientation(int orientation) {
		if(_Orientation != orientation) {
			CameraLog.d(TAG,"[" + TAG + "] SetOrientation(" + orientation + ")");
			_Orientation = orientation;
		}
	}
	
	private void _TimerIndicator() {
		String timer = mLayout.mAppData.GetComboPref().getString("pref_setting_timershot", mLayout.mActivity.getString(R.string.pref_setting_timershot_default));
		// Icon i in this typed array belongs to entry value i, so a match at index 2 shows icon 2.
		TypedArray timerIcons = mLayout.mActivity.getResources().obtainTypedArray(R.array.setting_timershot_icons);
		String[] timerEntries = mLayout.mActivity.getResources().getStringArray(R.array.setting_timershot_entryvalues);
		
		/* Timer Indicator */
		if(timer.equals(timerEntries[0]) || !mLayout.IsTimerShotEnable()) {
			// The first entry value, or timer shot being disabled in the layout, hides the icon
			// without counting it.
			mTimer.setVisibility(View.GONE);
		} else {
			for(int i = 0, numItems = timerEntries.length; i < numItems; i++) {
				if(timer.equals(timerEntries[i])) {
					mTimer.setImageResource(timerIcons.getResourceId(i, 0));
				}
			}
			// If the preference matches no entry, the previous icon stays but is still shown and
			// counted.
			mTimer.setVisibility(View.VISIBLE);
			InformationCount++;
		}
		// The TypedArray is recycled on both paths, as Android requires after obtainTypedArray.
		timerIcons.recycle();
	}
	
	private void _LocalVoiceIndicator() {

		int voiceTrigger = R.drawable.indicator_voice;
		int voiceNotTrigger = R.drawable.indicator_voice_dim;
		
		// When the trigger state is true the dim drawable is shown, otherwise the regular one;
		// either way the icon is shown and counted while the on/off state is on.
		if( mLayout.GetCurrentOnoffState() )
		{			
		 	if( mLayout.GetCurrentTriggerState() )
		 	{		 		
		 		if( mLocalVoice != null )
		 		{		 			
		 			mLocalVoice.setImageResource(voiceNotTrigger);
		 		}
		 	}
			else
			{			
				if( mLocalVoice != null )
		 		{					
					mLocalVoice.setImageResource(voiceTrigger);
		 		}
			}

			if( mLocalVoice != null )
	 		{
		 		mLocalVoice.setVisibility(View.VISIBLE);
		 		InformationCount++;
	 		}
		}
		else
		{
			if( mLocalVoice != null )
			{
			 	mLocalVoice.setVisibility(View.GONE);
			}
		}
	}

	protected void _LLSIndicator()
	{
		if( CameraFeatures.IsSupportedLowLightShot() && mLayout != null )
		{
			String Pre = mLayout.mAppData.GetComboPref().getString("pref_setting_low_light", mLayout.mActivity.getString(R.string.pref_setting_low_light_default));
			
			// The indicator is shown only for module index 0; any other module hides it.
			if( ((Camera)mLayout.mActivity).GetCurrentModuleIndex() == 0 )
			{
				int LLS_status = mLayout.mAppData.getLLSStatus();

				// Needs the low-light preference "on" and a flash condition from
				// getStatusFlashForLLS.
				if( Pre.equals("on") && getStatusFlashForLLS() ) {				
					if(LLS_status == STATE_LLS_OFF) {
						mLLS.setImageResource(LayoutControl.RESOURCE_INDICATOR_LLS_OFF);
					} else if( LLS_status == STATE_LLS_ON ) {
						mLLS.setImageResource(LayoutControl.RESOURCE_INDICATOR_LLS_ON);
					} else if( LLS_status == STATE_LLS_FLASH ) {
						mLLS.setImageResource(LayoutControl.RESOURCE_INDICATOR_LLS_FLASH); 
					}
					
					// A status other than the three known values keeps the previous icon but still
					// shows and counts it.
					mLLS.setVisibility(View.VISIBLE);
					InformationCount++;
				} else {
					mLLS.setVisibility(View.GONE);
				}
				
			}else {
				mLLS.setVisibility(View.GONE);
			}
		}		
	}
	
	/**
	 *  GPS information display and handling for unusual state 
	 **/
	protected void _GpsIndicator(int visi) {
		// Guards against a call after Release.
		if(mLayout == null) return;
		
		String Pre = mLayout.mAppData.GetComboPref().getString("pref_setting_gps_info", mLayout.mActivity.getString(R.string.pref_setting_gps_info_default));
		/* GPS_Info menu in settingMenu is already changed */
		if(Pre.equals("on"))
		{
			/* operation state of GPS Manager */
			if(mLayout.mAppData.GetLocMgrState() == STATE_LOC_SEARCHED)			mGps.setImageResource(LayoutControl.RESOURCE_INDICATOR_GPS_ON);
			else if(mLayout.mAppData.GetLocMgrState() == STATE_LOC_FAIL
					|| mLayout.mAppData.GetLocMgrState() == STATE_LOC_OFF) 		mGps.setImageResource(LayoutControl.RESOURCE_INDICATOR_GPS_OFF);
			else if(mLayout.mAppData.GetLocMgrState() == STATE_LOC_SEARCHING) 	mGps.setImageResource(LayoutControl.RESOURCE_INDICATOR_GPS_OFF);
			// While searching, the OFF icon is shown; only the SEARCHED state gets the ON icon.
			mGps.setVisibility(View.VISIBLE);
			
			// The count includes this GPS icon, so a count of 1 in the check below means the timer
			// and voice icons are both hidden; that is the only case in which the manager is
			// started again while the state is already SEARCHING.
			InformationCount++;
		} else {
			mGps.setImageResource(LayoutControl.RESOURCE_INDICATOR_GPS_OFF);
			mGps.setVisibility(View.GONE);
			// Turning GPS info off drops any stored location.
			mLayout.mAppData.SetLocation(null);
		}
		
		/* change of settingmenu OR restart with gps is set last time */
		if(Pre.equals("on") && InformationCount == 1 && mLayout.mAppData.GetLocMgrState() == STATE_LOC_SEARCHING)		mLocMgr.Start();
		else if(Pre.equals("on") && mLayout.mAppData.GetLocMgrState() != STATE_LOC_SEARCHED && mLayout.mAppData.GetLocMgrState() != STATE_LOC_SEARCHING) 	mLocMgr.Start();
		else if(Pre.equals("on") && mLayout.mAppData.GetLocMgrState() ==  STATE_LOC_SEARCHED) {
			// Once the state is SEARCHED the ON icon is forced and the manager is stopped.
			mGps.setImageResource(LayoutControl.RESOURCE_INDICATOR_GPS_ON);
			mLocMgr.Stop();
		}
		else if(Pre.equals("off"))
		{
			// With GPS info off the state is reset to STATE_LOC_OFF, so turning it on again takes
			// the branch that starts the manager.
			mLayout.mAppData.SetLocMgrState(STATE_LOC_OFF);
			mLocMgr.Stop();
			/* drop the previous location so it is not shown again */
			if(Pre.equals("off")){
				mLayout.mAppData.SetLocation(null);
			}
		}
	}
	
	private void _PictureSizeIndicator() {
		String size = mLayout.mAppData.GetComboPref().getString("pref_setting_picture_size", mLayout.mActivity.getString(R.string.pref_setting_picture_size_default));
		TypedArray photoSizeIcons = mLayout.mActivity.getResources().obtainTypedArray(R.array.setting_picture_size_icons);
		String[] photoSizeEntries = mLayout.mActivity.getResources().getStringArray(R.array.setting_picture_size_entryvalues);
		
		/* change of settingmenu or first startpreview */
		for(int i = 0, numItems = photoSizeEntries.length; i < numItems; i++) {
			// Same index pairing as the timer icons: the entry value's position selects the icon.
			if(size.equals(photoSizeEntries[i])) {
				mPictureSize.setImageResource(photoSizeIcons.getResourceId(i, 0));
			}
		}
		photoSizeIcons.recycle();
		
		// Picture size is hidden in the record layout and in video, video effect, dual and
		// panorama modes, and shown and counted otherwise.
		if ((mLayout instanceof RecordLayoutControl) || ((Camera)mLayout.mActivity).IsVideoMode() || ((Camera)mLayout.mActivity).IsVideoEffect() || 
			((Camera)mLayout.mActivity).IsDual() || ((Camera)mLayout.mActivity).IsPanoramaModule()) {
			mPictureSize.setVisibility(View.GONE);
		} else {		
			mPictureSize.setVisibility(View.VISIBLE);
			InformationCount++;
		}
	}
	
	private void _VideoSizeIndicator() {
		String size = mLayout.mAppData.GetComboPref().getString("pref_setting_record_size", mLayout.mActivity.getString(R.string.pref_setting_record_size_default));
		TypedArray videoSizeIcons = mLayout.mActivity.getResources().obtainTypedArray(R.array.setting_record_size_icons);
		String[] videoSizeEntries = mLayout.mActivity.getResources().getStringArray(R.array.setting_record_size_entryvalues);
		
		// The checks below take the first matching mode, so a video effect wins over dual, multi
		// effect and slow motion.
		if(((Camera)mLayout.mActivity).IsVideoEffect())
		{
			size = mLayout.mActivity.getString(R.string.effects_video_size);
		}
		/* dual VideoSize,Icon Setting */
		else if(((Camera)mLayout.mActivity).IsDual()) {
			size = mLayout.mActivity.getString(R.string.dual_video_size);
		}
		else if(((Camera)mLayout.mActivity).IsMultiEffect())
		{
			// In multi effect mode the size changes only when the stored record size is
			// "3840x2160", which is then replaced by the fhd_video_size string.
			ListPreference _Pref = mLayout.mAppData.GetPreferenceGroup().FindPreference("pref_setting_record_size");
			String value = _Pref.GetValue();
			if(value.equals("3840x2160")) size = mLayout.mActivity.getString(R.string.fhd_video_size);
		}
		else if( ((Camera)mLayout.mActivity).IsSlowmotionMode()) {
			size = mLayout.mActivity.getString(R.string.slowmotion_video_size);
		}

		/* MMS video capture uses its own resolution */
		if( ((Camera)mLayout.mActivity).IsMMSVideoCaptureIntent()) {
			// The MMS capture intent is checked after the mode overrides, so its resolution
			// replaces any of them.
			size = mLayout.mActivity.getString(R.string.mms_resolution);
		}

		/* change of settingmenu or first startpreview */
		for(int i = 0, numItems = videoSizeEntries.length; i < numItems; i++) {
			// The adjusted size must equal one of the entry values for its icon to be set;
			// otherwise the previous icon stays.
			if(size.equals(videoSizeEntries[i])) {
				mVideoSize.setImageResource(videoSizeIcons.getResourceId(i, 0));
			}
		}
		videoSizeIcons.recycle();
		
		// Shown and counted in the record layout and in video, video effect and dual modes; unlike
		// picture size, panorama is not part of this test.
		if(!((mLayout instanceof RecordLayoutControl) || ((Camera)mLayout.mActivity).IsVideoMode() || ((Camera)mLayout.mActivity).IsVideoEffect() || ((Camera)mLayout.mActivity).IsDual())) {
			mVideoSize.setVisibility(View.GONE);
		} else {		
			mVideoSize.setVisibility(View.VISIBLE);
			InformationCount++;
		}
	}
	
	private void _MultiEffectInfo()
	{
		if( CameraFeatures.IsSupportedMultiEffect() && mLayout.mAppData != null && ((Camera)mLayout.mActivity).IsMultiEffect() == true )
		{
			String _sInfo = null;
			// A result of -1 falls back to the multiE_None string; any other value is used
			// directly as a string resource id.
			int eID = ((Camera)mLayout.mActivity).getEffectName();
			if( eID == -1 ) {
				eID = R.string.multiE_None;
			}
			_sInfo = mLayout.mActivity.getResources().getString(eID);
			
			CameraLog.d(TAG, "[_MultiEffectInfo] Effect index is" + eID);
			
			if( tvMultiEffectsTitle != null )
			{
				tvMultiEffectsTitle.setText(_sInfo);
			}
		}
	}
	
	private void _EffectInfo() 
	{
		// Nothing is updated while the app data holds no device.
		if(mLayout.mAppData.GetDevice() != null)
		{
			String mEffectGroup = mLayout.mAppData.GetComboPref().getString("pref_effect_group",
					mLayout.mActivity.getString(R.string.pref_effect_group_default));
			android.hardware.Camera.Parameters _param = mLayout.mAppData.GetParam();
			
			String _sInfo = null;
		
				if(mEffectGroup!=null && _param != null)
				{
					// Each effect group sets its title only when the current IPL mode parameter
					// matches the mode expected for that group; on a mismatch _sInfo stays null.
					if( mEffectGroup.equals("pref_effect_water_color_pencil")) {
							if(_param.get("almero-ipl-mode").equals("almero-ipl-sketch-c")) { 
								_sInfo = mLayout.mActivity.getResources().getString(R.string.effect_water_color_pencil_title);
							}
					} else if( mEffectGroup.equals("pref_effect_cartoon")) {
						throw new AssertionError("Add Code Method _EffectInfo() Of InformationAreaController.java In VegaCamera.apk");
					} else if( mEffectGroup.equals("pref_effect_poster_color")) {	
						if( _param.get("almero-ipl-mode").equals("almero-ipl-poster-cartoon-c") ) {
							_sInfo = mLayout.mActivity.getResources().getString(R.string.effect_poster_color_title);
						}
					} else if( mEffectGroup.equals("pref_effect_poster_b_n_w")) {
						if( _param.get("almero-ipl-mode").equals("almero-ipl-poster-cartoon-m") ) {							
							_sInfo = mLayout.mActivity.getResources().getString(R.string.effect_poster_b_n_w_title);
						}
					} else if( mEffectGroup.equals("pref_effect_dot_color")) {
						if( _param.get("almero-ipl-mode").equals("almero-ipl-color-dot-wht") ) {
							_sInfo = mLayout.mActivity.getResources().getString(R.string.effect_dot_color_title);
						}
					} else if( mEffectGroup.equals("pref_effect_dot_b_n_w")) {
						if( _param.get("almero-ipl-mode").equals("almero-ipl-mono-dot") ) {
							_sInfo = mLayout.mActivity.getResources().getString(R.string.effect_dot_b_n_w_title);
						}
					} else if( mEffectGroup.equals("pref_effect_neon")) {
						if( _param.get("almero-ipl-mode").equals("almero-ipl-neon") ) {
							_sInfo = mLayout.mActivity.getResources().getString(R.string.effect_neon_title);
						}
					} else if( mEffectGroup.equals("pref_effect_embossing")) {
						if( _param.get("almero-ipl-mode").equals("almero-ipl-emboss") ) {
							_sInfo = mLayout.mActivity.getResources().getString(R.string.effect_embossing_title);
						}
					} else if( mEffectGroup.equals("pref_effect_color_mono")) {
						// The color tone groups are checked against the standard color effect
						// rather than the "almero-ipl-mode" parameter.
						if( _param.getColorEffect().equals(android.hardware.Camera.Parameters.EFFECT_MONO) ) {
							_sInfo = mLayout.mActivity.getResources().getString(R.string.effect_color_tone_mono);
						}
					} else if( mEffectGroup.equals("pref_effect_color_sepia")) {
						if( _param.getColorEffect().equals(android.hardware.Camera.Parameters.EFFECT_SEPIA) ) {
							_sInfo = mLayout.mActivity.getResources().getString(R.string.effect_color_tone_sepia);
						}
					} else if( mEffectGroup.equals("pref_effect_color_aqua")) {
						if( _param.getColorEffect().equals(android.hardware.Camera.Parameters.EFFECT_AQUA) ) {
							_sInfo = mLayout.mActivity.getResources().getString(R.string.effect_color_tone_aqua);
						}
					}
					
					if( tvEffectsTitle != null )
					{
						// Also runs with _sInfo null, which leaves the TextView empty, so a stale
						// title is cleared when the group and parameters do not match.
						tvEffectsTitle.setText(_sInfo);
					}
				}
			}
	}
	
	public void SetLocationState(int state) {
		// Updates from the location side are dropped after Release or while the activity is
		// paused.
		if(Util.checkNull(mLayout) || mLayout.mActivity.mPaused) return;
		
		try {
			// Any exception from storing the state is only printed, so callers never see it.
			mLayout.mAppData.SetLocMgrState(state);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}	

	private boolean getStatusFlashForLLS() {
		String Pre = mLayout.mAppData.GetComboPref().getString("pref_flash_mode_camera", mLayout.mActivity.getString(R.string.pref_flash_mode_camera_default));
		
		// Camera id 1 always qualifies; otherwise the flash preference must be "off" or "auto".
		return (CameraSettings.GetCameraId() == 1) || (Pre.equals("off"))
				|| (Pre.equals("auto"));
	}
}
