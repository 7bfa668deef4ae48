package com.almero.app.vegacamera.controller;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;

import com.almero.app.vegacamera.util.CameraLog;

/**
 * Looks for the device location while geotagging is on. Each fix is stored in AppData for the
 * pictures to come, and the GPS indicator is refreshed, which stops the search once a location is
 * known.
 */
public class LocationManagerController {
	private static final String TAG = "LocationManagerController";
	private static final String[] PROVIDERS = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };

	private LayoutControl mLayout;
	private InformationAreaController mInfo;
	private LocationManager mLocationManager;
	private boolean bRecording = false;

	private final LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (mLayout == null || mInfo == null) return;
			CameraLog.d(TAG, "[LocationManagerController] onLocationChanged() " + location.getProvider());
			mLayout.mAppData.SetLocation(location);
			mInfo.SetLocationState(InformationAreaController.STATE_LOC_SEARCHED);
			// The indicators are refreshed only where they are shown, so a hidden area stays hidden.
			View area = mLayout.mActivity.findViewById(LayoutControl.ID_LAYOUT_INFORMATION_AREA);
			if (area != null && area.getVisibility() == View.VISIBLE) {
				mInfo.SetVisibility(View.VISIBLE);
			}
		}
	};

	public LocationManagerController(LayoutControl layout, InformationAreaController info) {
		mLayout = layout;
		mInfo = info;
	}

	/**
	 * Called again on every refresh while searching; only the first call registers. Without any
	 * usable provider (none on the device, or no permission) the state becomes FAIL.
	 */
	public void Start() {
		if (bRecording || mLayout == null) return;
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) mLayout.mActivity.getSystemService(Context.LOCATION_SERVICE);
		}
		for (String provider : PROVIDERS) {
			try {
				mLocationManager.requestLocationUpdates(provider, 1000, 0f, mListener);
				bRecording = true;
			} catch (SecurityException | IllegalArgumentException e) {
				CameraLog.w(TAG, "[LocationManagerController] provider " + provider + " unavailable: " + e.getMessage());
			}
		}
		mInfo.SetLocationState(bRecording ? InformationAreaController.STATE_LOC_SEARCHING
				: InformationAreaController.STATE_LOC_FAIL);
	}

	/**
	 * Leaves the state and the stored location as they are; the caller decides what they become.
	 */
	public void Stop() {
		if (!bRecording) return;
		mLocationManager.removeUpdates(mListener);
		bRecording = false;
	}

	public void Release() {
		Stop();
		mLocationManager = null;
		mInfo = null;
		mLayout = null;
	}
}
