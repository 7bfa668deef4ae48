/*
 * Singleton that checks free storage and reacts to the storage state for the activity stored
 * through setActivity. That call must come before updateStorage, ShowDisableToast or any error
 * path, since they all use the activity. updateStorage asks the inherited Storage check for a
 * state code, shows a low-space toast for state 1 or a fatal error for states 2 to 4. MainHandler
 * finishes the activity one second after such an error. The activity is held in a static field.
 */
package com.almero.app.vegacamera.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.data.AppData;

public class StorageFactory extends Storage {
	private static final String TAG = "StorageFactory ";

	private static Activity mActivity;
	private volatile static StorageFactory mStorageFactory;
	/**
	 * Binds to the thread that makes the first GetInstance call.
	 */
	private final Handler mMainHandler = new MainHandler();

	private StorageFactory() {}

	public static StorageFactory GetInstance() {

		if (Util.checkNull(mStorageFactory)) {
			synchronized (StorageFactory.class) {
				if (Util.checkNull(mStorageFactory)) {
					mStorageFactory = new StorageFactory();
				}
			}
		}

		return mStorageFactory;
	}

	public void setActivity(Activity act) { mActivity = act; }

	/**
	 * 31457280 bytes is 30 × 1024 × 1024; the test is strict, so exactly 30 MB free returns false.
	 */
	public boolean getRemainStorageState() {
		long remainStorage = GetAvailableStorage(true);
		// at least 30 MB must stay free
		return ((remainStorage - 31457280L) > 0) ? true : false;
	}

	public int updateStorage(AppData appdata) {

		// The status call runs before the null check, so it also receives a null preference; that
		// result is then replaced by 0.
		int state = GetStorageStatusANDChLoc(mActivity, appdata.GetComboPref());

		if( appdata.GetComboPref() == null ) {
			CameraLog.e(TAG, "updateStorage() == null ");
			state = 0;
		} else {
			// Any state other than 1 to 4 is returned unchanged, with nothing shown.
			switch (state) {
			case 1:
				ShowDisableToast();
				break;
			case 2:
				// Each error state maps to its own code for ShowFatalErrorAndFinish, with a
				// display time of 0.
				_ShowErrorAndFinish(106, 0);
				break;
			case 3:
				_ShowErrorAndFinish(108, 0);
				break;
			case 4:
				_ShowErrorAndFinish(107, 0);
				break;
			}
		}

		return state;
	}

	public void ShowDisableToast() {

		// The low-space message depends on whether the current save directory is on the second
		// external location.
		if( Is2ndExternalSaveLocation(Storage.GetDirPath()) ) {
			Util.ShowCustomStringToast(mActivity, mActivity.getString(R.string.spaceIsLow_content_ext), 0);
		} else {
			Util.ShowCustomStringToast(mActivity, mActivity.getString(R.string.spaceIsLow_content_int), 0);
		}
	}

	private void _ShowErrorAndFinish(int stateId, int dispTime) {
		CameraLog.i(TAG," _ShowErrorAndFinish() :: stateId = "+ stateId);

		Util.ShowFatalErrorAndFinish(mActivity, stateId, dispTime);
		// finish the activity one second later
		if(mMainHandler != null)
			mMainHandler.sendEmptyMessageDelayed(62, 1000L);
	}

	public boolean isExternMemoryLocation() {
		return Is2ndExternalSaveLocation(Storage.GetDirPath());
	}

	public class MainHandler extends Handler {		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 62 :
				// Drops any duplicate finish messages queued by repeated errors, so the activity
				// is finished only once.
				removeMessages(62);
				
				try {
					// finalize declares Throwable, which is why the catch below is for Throwable.
					finalize();
					
					// The fatal popup flag is reset only when an activity is present.
					if( !Util.checkNull(mActivity) ) {
						Util.SetFatalPopupState(false);
						mActivity.finish();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
