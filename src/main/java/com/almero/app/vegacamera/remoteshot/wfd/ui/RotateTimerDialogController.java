/*
 * Shows a rotatable connection-waiting overlay in the activity window, with a message, a spinner
 * and a countdown label, and reports expiry through ConnectionResultListener. The views are
 * inflated lazily into the decor view by setOrientation or resetRotateDialog. ShowWaitingDialog
 * resets the counter to 40, shows "0:40" and starts a self-rescheduling TIMER_COUNT message on
 * mHandler. Each tick lowers the counter by one and relabels the timer, once a second, and
 * dismissDialog, clear and OnRelease stop the ticks. When the counter drops below zero, the
 * listener receives "connection_fail" and the countdown stops.
 */
package com.almero.app.vegacamera.remoteshot.wfd.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.ui.Rotatable;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;

public class RotateTimerDialogController implements Rotatable {

    private static final long ANIM_DURATION = 150;
    /**
     * Message.what code for the countdown tick.
     */
    private static final int TIMER_COUNT = 10;

    private Activity mActivity;
    private int iLayoutResourceID;

    private View mDialogRootLayout;
    private RotateLayout mRotateDialog;
    private ProgressBar mRotateDialogSpinner;
    private TextView mRotateDialogText;
    private TextView mRotateDialogTimer;

    private Animation mFadeInAnim;
    private Animation mFadeOutAnim;
    protected ConnectionResultListener listener;
    private int iTimeSec;
    /**
     * Last label written by a tick, kept so dismissDialog can log how far the countdown had got;
     * it stays null if the dialog is dismissed before the first tick.
     */
    private String sTimeSecString;
    /**
     * The initial label and the initial counter must agree, because the label is shown until the
     * first tick replaces it with the counter minus one.
     */
    private String sTimerInitStr = "0:40";
    private int iTimerInitNum = 40;
    private boolean bDialogState = false;

    public RotateTimerDialogController(Activity mActivity, int iLayoutResourceID) {
        this.mActivity = mActivity;
        this.iLayoutResourceID = iLayoutResourceID;
    }

    public ConnectionResultListener getListener() {
        return listener;
    }

    public void setListener(ConnectionResultListener listener) {
        this.listener = listener;
    }

    private void inflateDialogLayout() {
        if (mDialogRootLayout == null) {
            ViewGroup vg = (ViewGroup)mActivity.getWindow().getDecorView();
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View v = inflater.inflate(iLayoutResourceID,vg);

            mDialogRootLayout = v.findViewById(R.id.no_option_two_rotate_dialog_root_layout);
            mRotateDialog = (RotateLayout)v.findViewById(R.id.no_option_two_rotate_dialog_layout);
            mRotateDialogSpinner = (ProgressBar)v.findViewById(R.id.no_option_two_rotate_dialog_spinner);
            mRotateDialogText = (TextView)v.findViewById(R.id.no_option_two_dialog_top_text);
            mRotateDialogText.setVisibility(View.VISIBLE);
            mRotateDialogTimer = (TextView)v.findViewById(R.id.no_option_two_dialog_bottom_text);
            mRotateDialogTimer.setVisibility(View.VISIBLE);

            mFadeInAnim= AnimationUtils.loadAnimation(mActivity,android.R.anim.fade_in);
            mFadeOutAnim= AnimationUtils.loadAnimation(mActivity,android.R.anim.fade_out);
            mFadeInAnim.setDuration(ANIM_DURATION);
            mFadeOutAnim.setDuration(ANIM_DURATION);
            mDialogRootLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        inflateDialogLayout();
        if (mRotateDialog != null) {
            mRotateDialog.setOrientation(orientation);
        }
    }

    public void setVisibilityLayout(boolean view) {
        if (view) {
            if (mDialogRootLayout != null) {
                mDialogRootLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mDialogRootLayout != null) {
                mDialogRootLayout.setVisibility(View.GONE);
            }
        }
    }

    public void resetRotateDialog() {
        inflateDialogLayout();
        mRotateDialogSpinner.setVisibility(View.GONE);
    }

    private void fadeOutDialog() {
        mDialogRootLayout.startAnimation(mFadeOutAnim);
        mDialogRootLayout.setVisibility(View.GONE);
    }

    private void fadeInDialog() {
        mDialogRootLayout.startAnimation(mFadeInAnim);
        mDialogRootLayout.setVisibility(View.VISIBLE);
    }

    public void dismissDialog() {
        if (mDialogRootLayout != null && mDialogRootLayout.getVisibility() != View.GONE
                ) {

            fadeOutDialog();
            mHandler.removeMessages(TIMER_COUNT);
            CameraLog.e("RemoteShot", "[RotateTimerDialogController]" +
                    "[CHECK_WFD] dismissDialog() : connect time : "+sTimeSecString+" sec. !!!!!!!!!!!!!");
            bDialogState  = false;
        }
    }

    public void clear() {
        if (mHandler != null) {
            mHandler.removeMessages(TIMER_COUNT);
            mHandler = null;
        }
    }

    public void ShowWaitingDialog(String str) {
        CameraLog.i("RemoteShot", "[RotateTimerDialogController] [WiFi] showWaitingDialog()");
        bDialogState  = true;
        // Reset before the views are touched, so a restarted dialog counts from 40 again rather
        // than from where an earlier countdown stopped.
        iTimeSec = iTimerInitNum; 
        resetRotateDialog();
        mRotateDialogText.setText(str);
        setTimeDialog(sTimerInitStr);
        mRotateDialogSpinner.setVisibility(View.VISIBLE);
        fadeInDialog();
        // Removing any pending tick first keeps a repeated show from running two countdowns at
        // once.
        mHandler.removeMessages(TIMER_COUNT);
        // The first tick comes after 1500 ms and later ones every 1000 ms. Labels run from 0:39 at
        // 1.5 s down to 0:00 at 40.5 s, and the 41st tick at 41.5 s takes the counter to -1 and
        // reports failure.
        mHandler.sendEmptyMessageDelayed(TIMER_COUNT,1500);
    }

    public boolean IsShowing() {
        return bDialogState;
    }

    /**
     * Changes only the counter, not the label; the next tick lowers it and shows the result, so 20
     * is displayed as 0:19.
     */
    public void setTimeDialog(int sec) {
        iTimeSec = sec;
    }

    public void setTimeDialog(final String str) {
        CameraLog.i("RemoteShot", "[RotateTimerDialogController] setTimeDialog() :: "+str);
        mRotateDialogTimer.setText(str);
    }

    public void OnRelease() {
        // Remove references
        mDialogRootLayout = null;
        mRotateDialog = null;
        mRotateDialogSpinner = null;
        mRotateDialogText = null;
        mRotateDialogTimer = null;
        mFadeInAnim = null;
        mFadeOutAnim = null;
        listener = null;
        // Called after the views and listener are dropped; clear removes the pending tick, so no
        // further tick runs after release.
        clear();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case TIMER_COUNT:
                // Count down once a second; report failure when time runs out
                iTimeSec--;
                // The failure path does not reschedule, so the countdown ends here; the overlay is
                // not hidden by this branch and stays visible until dismissDialog is called.
                if( iTimeSec < 0 ) {
                    listener.ConnectionResult("connection_fail");
                } else {
                    // The minutes field is always 0 and the seconds are zero-padded, so 5 becomes
                    // 0:05, and a counter set above 59 through setTimeDialog(int) would still
                    // print as 0:NN.
                    sTimeSecString = String.format("%01d:%02d", 0, iTimeSec); 
                    setTimeDialog(sTimeSecString);
                    mHandler.sendEmptyMessageDelayed(TIMER_COUNT, 1000);
                }
                break;
            }
        }
    };
    public interface ConnectionResultListener {
        public void ConnectionResult(String status);
    }

}
