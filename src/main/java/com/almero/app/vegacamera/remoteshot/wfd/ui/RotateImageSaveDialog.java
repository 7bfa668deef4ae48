/*
 * Shows a rotatable waiting overlay inside the activity window, with a spinner and one or two
 * lines of text, and reports a timeout through ImageSaveResultListener. The views are inflated
 * lazily into the window's decor view by the first setOrientation or resetRotateDialog call.
 * showWaitingDialog fades the overlay in and posts a delayed WAIT_TIME_OUT message on mHandler. If
 * dismissDialog, clear or release does not remove that message within WAIT_TIME, the handler calls
 * imageSaveResult(false). isShowing reports the last show or dismiss call, not the view's actual
 * visibility.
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

public class RotateImageSaveDialog implements Rotatable {

    private static final long ANIM_DURATION = 150;
    /**
     * 70 000 ms, that is 70 seconds between showWaitingDialog and the failure callback.
     */
    private static final int WAIT_TIME = 1000 * 70; // ms
    private static final int TIMER_COUNT = 10;
    /**
     * Used as the Message.what code for the timeout, not as a duration.
     */
    private static final int WAIT_TIME_OUT = 10;

    private Activity mActivity;
    private int iLayoutResourceID;

    private View mDialogRootLayout;
    private RotateLayout mRotateDialog;
    private ProgressBar mRotateDialogSpinner;
    private TextView mRotateDialogText;
    private TextView mRotateDialogSecText;

    private Animation mFadeInAnim;
    private Animation mFadeOutAnim;
    protected ImageSaveResultListener listener;
    private boolean dialogState = false;

    public RotateImageSaveDialog(Activity mActivity, int iLayoutResourceID) {
        this.mActivity = mActivity;
        this.iLayoutResourceID = iLayoutResourceID;
    }

    public ImageSaveResultListener getListener() {
        return listener;
    }

    public void setListener(ImageSaveResultListener listener) {
        this.listener = listener;
    }

    private void inflateDialogLayout() {
        if (mDialogRootLayout == null) {
            ViewGroup vg = (ViewGroup)mActivity.getWindow().getDecorView();
            LayoutInflater inflater = mActivity.getLayoutInflater();
            // Inflating with the decor view as root attaches the layout and returns that root, so
            // the lookups below search the whole window; the root layout starts GONE until a show
            // call.
            View v = inflater.inflate(iLayoutResourceID,vg);

            mDialogRootLayout = v.findViewById(R.id.no_option_two_rotate_dialog_root_layout);
            mRotateDialog = (RotateLayout)v.findViewById(R.id.no_option_two_rotate_dialog_layout);
            mRotateDialogSpinner = (ProgressBar)v.findViewById(R.id.no_option_two_rotate_dialog_spinner);
            mRotateDialogText = (TextView)v.findViewById(R.id.no_option_two_dialog_top_text);
            mRotateDialogSecText = (TextView )v.findViewById(R.id.no_option_two_dialog_bottom_text); 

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
        // Does nothing when the overlay was never inflated or is already hidden, so repeated
        // dismiss calls leave dialogState unchanged.
        if (mDialogRootLayout != null && mDialogRootLayout.getVisibility() != View.GONE
                ) {

            fadeOutDialog();
            mHandler.removeMessages(WAIT_TIME_OUT);
            // Makes the second line visible again, since showWaitingDialog hides it for a null
            // second string and would otherwise leave it hidden for the next show.
            mRotateDialogSecText.setVisibility(View.VISIBLE);
            dialogState = false;
        }
    }

    public void clear() {
        if (mHandler != null) {
            mHandler.removeMessages(WAIT_TIME_OUT);
            if (mRotateDialogSecText != null) {
                mRotateDialogSecText.setVisibility(View.VISIBLE);
            }
            // With the handler dropped, no timeout can fire afterwards; showWaitingDialog posts
            // through mHandler, so it requires that clear and release have not run.
            mHandler = null;
        }
    }

    public void showWaitingDialog(String string, String string2) {
        CameraLog.i("RemoteShot", "[RotateTimerDialogController] [WiFi] showWaitingDialog()");
        dialogState = true;
        resetRotateDialog();
        mRotateDialogText.setText(string);
        // string2 is never displayed; it only decides whether the second line stays as it is
        // (non-null) or is hidden (null).
        if(string2 == null) {
            mRotateDialogSecText.setVisibility(View.GONE);
        }
        mRotateDialogSpinner.setVisibility(View.VISIBLE);
        fadeInDialog();
        // Each call posts another timeout without removing an earlier one, so two shows within 70
        // seconds with no dismiss in between leave two pending callbacks.
        mHandler.sendEmptyMessageDelayed(WAIT_TIME_OUT, WAIT_TIME);
    }

    public boolean isShowing() {
        return dialogState;
    }

    public void release() {
        // Remove references
        mDialogRootLayout = null;
        mRotateDialog = null;
        mRotateDialogSpinner = null;
        mRotateDialogText = null;
        mFadeInAnim = null;
        mFadeOutAnim = null;

        listener = null;
        if (mHandler != null) {
            mHandler.removeMessages(WAIT_TIME_OUT);
        }
        mHandler = null;
    }

    /**
     * Created during field initialization, before the constructor body runs, so it binds to the
     * Looper of the thread that constructs the dialog, and the timeout callback runs on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WAIT_TIME_OUT:
                listener.imageSaveResult(false);
                break;
            }
        }
    };

    public interface ImageSaveResultListener {
        public void imageSaveResult(boolean ok);
    }

}
