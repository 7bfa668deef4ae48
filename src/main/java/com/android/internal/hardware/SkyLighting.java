/*
 * Client for the system service registered as "skycomplex", looked up in the constructor through
 * ServiceManager. Each method forwards to the matching service call. When the lookup gave null or
 * the call throws, open and close return false and the play methods return -1, so callers get a
 * failure value, not an exception.
 */
package com.android.internal.hardware;

import android.os.ISkyComplexService;
import android.os.ServiceManager;
import android.util.Log;

public final class SkyLighting {
  private static final String TAG = "SkyLighting";
  private ISkyComplexService mSkyComplexService = null;
  public SkyLighting() {
    mSkyComplexService = getSkyComplexService();
  }

  /**
   * A later call retries the lookup only while the cache is null, but every public method returns
   * early on null, so in practice the lookup is not retried.
   */
  private ISkyComplexService getSkyComplexService() {
    if (mSkyComplexService == null) {
      try {
          mSkyComplexService = ISkyComplexService.Stub.asInterface(ServiceManager.getService("skycomplex"));
      } catch(Exception e) {
          Log.e(TAG, "failed to get SkyComplexService");
      }
    }
    return mSkyComplexService;
  }

  public boolean open(int appId, boolean dimming) {

    boolean ret = false;

    if (mSkyComplexService == null) {
      Log.e(TAG, "mSkyComplexService is null");
      ret = false;
    } else {
      try {
          ret = getSkyComplexService().openLed(appId, dimming);
      } catch(Exception e) {
      }
    }

    return ret;
  }

  public boolean close(int appId) {

    boolean ret;

    if (mSkyComplexService == null) {
      ret = false;
    } else {
      try {
        ret = getSkyComplexService().closeLed(appId);
      } catch(Exception e) {
        ret = false;
      }
    }

    return ret;
  }

  public int playLed(int appId, int count, byte[] ledArray) {

    int iRet = -1;

    if (mSkyComplexService == null) {
      iRet = -1;
    } else {
      try {
        iRet = getSkyComplexService().playLed(appId, count, ledArray);
      } catch(Exception e) {
      }
    }

    return iRet;
  }

  /**
   * The service's result is returned unchanged; SkyLightPatternPlayer treats -1 as the end of
   * playback.
   */
  public int playLedIC(int appId, int onMS, int offMS, byte[] ledArray, boolean dimming) {

    int iRet = -1;

    if (mSkyComplexService == null) {
      iRet = -1;
    } else {
      try {
        iRet = getSkyComplexService().playLedIC(appId, onMS, offMS, ledArray, dimming);
      } catch(Exception e) {
      }
    }

    return iRet;
  }
}
