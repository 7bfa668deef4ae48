/*
 * Drives the dual-camera overlay controls: an arrow button that opens and closes a frame-picker
 * sub-popup, an on/off button for the upper preview, and a divide-switch button that only appears
 * for frame values 11 to 13. The constructor finds the views and the dual-camera preference, then
 * _InitializeLayoutCtl wires the listeners, hides the controls and posts a handler message that
 * attaches the on/off listener one second later. User actions update the shared flags
 * on_upper_preview, on_dual_control, mFramesValue and mDivideSwitchVisible, and are reported out
 * through DualListener. Whether the arrow and divide switch are usable depends on
 * CameraFeatures.IsSupportedDualCameraRecordingSwitch() combined with mFromRecord. Release
 * detaches everything, closes the popup and drops the view references.
 */
package com.almero.app.vegacamera.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.AbstractPopupList;
import com.almero.app.vegacamera.menu.popup.SubPopupDualScroll;
import com.almero.app.vegacamera.preference.ListPreference;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.util.CameraLog;

/**
 * Handles clicks on the arrow, on/off and divide-switch icons itself, and receives frame picks
 * from the popup through SubPopupListener.
 */
public class DualContainer implements View.OnClickListener, SubPopupDualScroll.SubPopupListener {

    private static final String TAG = "DualContainer";
    /**
     * Posted one second after init; its handler attaches the on/off click listener, so taps on
     * that icon during the first second are ignored.
     */
    private static final int MSG_LAYOUT_DELAY = 111;
    /**
     * Posted 200 ms after an arrow click; its handler clears mButtonLock, which debounces repeated
     * arrow taps.
     */
    private static final int CLICK_DELAY_TIME = 112;
    private LayoutControl mLayout = null;

    private DualListener _mListener = null;
    /**
     * True for the recording instance; it turns click sounds off and skips swipe toggling. Without
     * recording-switch support, it also makes the arrow and divide switch unusable.
     */
    private boolean mFromRecord = false;
    /**
     * False when view lookup failed; InitializeDualFrames uses this to retry the setup.
     */
    private boolean mInitResult = true;

    private LinearLayout             lDualArrow         = null;
    private ImageView                ivArrowIcon        = null;
    private RelativeLayout           lDualOnOff         = null;
    private RotateLayout             RlOnOffIcon        = null;
    private ImageView                ivOnOffIcon        = null;
    private RelativeLayout           lDivideSwitch      = null;
    private RotateLayout             RlDivideSwitchIcon = null;
    private ImageView                ivDivideSwitchIcon = null;
    /**
     * True only while the divide switch was shown by a tap or found visible at init. SetVisibility
     * restores the switch only when this is set.
     */
    private boolean                  mDivideSwitchVisible = false;

    private ListPreference           mPreference    = null;
    /**
     * Non-null exactly while a sub-popup is attached to vRootView; onClick uses null to choose
     * between showing and closing it.
     */
    private AbstractPopupList       mAbsPopupList       = null;

    private ViewGroup                vRootView           = null;

    /**
     * Frame index 0..13 from _GetFramesNum; the values 11..13 allow the divide switch.
     */
    private int mFramesValue = 0;

    /**
     * Set by _ShowSubPopup and cleared by _CloseSubPopup; reported by IsSubPopupActive.
     */
    private boolean bIsSubPopupActive     = false;
    /**
     * Only stored and read through its accessor pair; nothing in this class changes it on its own.
     */
    private boolean bIsFloatingViewActive = false;

    /**
     * Starts at 0 and is pushed to the rotate layouts during init and to each new popup.
     */
    private int mOrientation;

    private SubPopupDualScroll popup = null;

    /**
     * True while the sub-popup is open; it selects the up or down arrow image and is passed to
     * DualOnOffControl.
     */
    private boolean on_dual_control = false;
    /**
     * Whether the upper preview is on; it gates arrow visibility and the divide-switch toggle.
     */
    private boolean on_upper_preview = true;

    /**
     * Callbacks to the owner: frame changes, popup open and close, orientation, upper preview
     * on/off and divide-switch presses. DualKeyChangeNotify is not called from this class.
     */
    public interface DualListener {
        void DualAmountChangeNotify(int amount);
        void DualSubPopupEnabled();
        void DualSubPopupDisabled();
        void DualKeyChangeNotify(String key);
        void DualOnOffControl(boolean control, boolean enabled);
        void DualOrientation(int orientation);
        void DualOnOffUpper(boolean enabled);
        void DualDivideSwitch();
    }

    private FrameLayout mDualLayout = null;

    /**
     * Initialization runs here, so the one-second listener message is already pending when the
     * constructor returns, and the icons get orientation 0.
     */
    public DualContainer(LayoutControl layout, boolean fromRecord) {
        CameraLog.d(TAG, "[DualContainer] DualContainer() ");
        mLayout = layout;
        mFromRecord = fromRecord;

        // The popup is inflated against this root and added to it as a child.
        vRootView = (ViewGroup)mLayout.mActivity.findViewById(LayoutControl.ID_MENU_CONTROL_LAYOUT);
        mDualLayout = (FrameLayout)mLayout.mActivity.findViewById(R.id.dual_floating_layout);

        // Its value is a frame name such as "frame_12", which _GetFramesNum turns into
        // mFramesValue.
        mPreference = mLayout.mAppData.GetPreferenceGroup()
                                    .FindPreference("pref_mode_dual_camera");

        mInitResult = _InitializeLayoutCtl();
        CameraLog.d(TAG, "[DualContainer] [DUAL] DualContainer() mInitResult : "+mInitResult);
    }

    public void SetOnDualChangeListener(DualListener listener) {
        _mListener = listener;
    }

    /**
     * Call after construction to load the stored frame. It retries view setup if the constructor's
     * attempt failed. The preference value must be non-null, because _GetFramesNum calls equals on
     * it.
     */
    public void InitializeDualFrames() {
        if ( !mInitResult ) {
            mInitResult = _InitializeLayoutCtl();
        }
        mFramesValue = _GetFramesNum(mPreference.GetValue());
        CameraLog.d(TAG, "[DualContainer] InitializeDualFrames() mFramesValue : "+mFramesValue);
        SetArrowImage(on_dual_control);
    }

    /**
     * Updates the icon and on_upper_preview through SetImageResourceOnOffIcon. The floating layout
     * is only made visible here, never hidden.
     */
    public void ReadyDualCondition (boolean upperOnOff) {
        CameraLog.i(TAG, "[DualContainer] ReadyDualCondition() : upperOnOff : "+upperOnOff);
        if (mDualLayout != null) {
            SetImageResourceOnOffIcon(upperOnOff);
            if ( upperOnOff ) {
                mDualLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns false when any of the six views is missing or a NullPointerException is thrown. On
     * success it resets the popup and lock state, hides the controls, and reschedules the delayed
     * on/off listener.
     */
    public boolean _InitializeLayoutCtl() {
        boolean nResult = true;
        CameraLog.v(TAG, "[DualContainer] _InitializeLayoutCtl() :");

        try {
            lDualArrow = (LinearLayout)mLayout.mActivity.findViewById(R.id.dual_arrow_layout);
            // The arrow is pinned bottom-center; SetArrowImage later replaces these params.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            if ( lp != null ) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if ( lDualArrow != null ) {
                    lDualArrow.setLayoutParams(lp);
                }
            }

            ivArrowIcon = (ImageView)mLayout.mActivity.findViewById(R.id.arrow_image);
            // Without recording-switch support, the recording instance hides the arrow and gives
            // it no listener. Otherwise the arrow listens for clicks, with sound effects off while
            // recording. A null arrow layout in the hiding branch throws the NullPointerException
            // caught below.
            if ( !CameraFeatures.IsSupportedDualCameraRecordingSwitch() ) {
                if ( mFromRecord ) {
                    lDualArrow.setVisibility(View.INVISIBLE);
                }
                else {
                    if ( ivArrowIcon != null ) {
                        ivArrowIcon.setOnClickListener(this);
                        if ( mFromRecord ) {
                            ivArrowIcon.setSoundEffectsEnabled(false);
                        }
                        else {
                            ivArrowIcon.setSoundEffectsEnabled(true);
                        }
                    }
                }
            }
            else {
                if ( ivArrowIcon != null ) {
                    ivArrowIcon.setOnClickListener(this);
                    if ( mFromRecord ) {
                        ivArrowIcon.setSoundEffectsEnabled(false);
                    }
                    else {
                        ivArrowIcon.setSoundEffectsEnabled(true);
                    }
                }
            }

            lDualOnOff = (RelativeLayout)mLayout.mActivity.findViewById(R.id.onoff_layout);
            // The on/off icon sits at the top-left, offset by the two dimension margins.
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            if ( lp2 != null ) {
                lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp2.topMargin  = (int) mLayout.mActivity.getResources()
                                        .getDimension(R.dimen.dual_onoff_img_top_margin);
                lp2.leftMargin = (int) mLayout.mActivity.getResources()
                                        .getDimension(R.dimen.dual_onoff_img_left_margin);
                if ( lDualOnOff != null ) {
                    lDualOnOff.setLayoutParams(lp2);
                }
            }
            if (lDualOnOff != null) {
                // It stays hidden until SetVisibility(View.VISIBLE) shows it.
                lDualOnOff.setVisibility(View.INVISIBLE);
            }

            ivOnOffIcon = (ImageView)mLayout.mActivity.findViewById(R.id.onoff_image);

            if ( ivOnOffIcon != null ) {
                // The listener is detached here on purpose; MSG_LAYOUT_DELAY reattaches it after
                // one second.
                ivOnOffIcon.setOnClickListener(null);
                if ( mFromRecord ) {
                    ivOnOffIcon.setSoundEffectsEnabled(false);
                }
                else {
                    ivOnOffIcon.setSoundEffectsEnabled(true);
                }
            }

            RlOnOffIcon = (RotateLayout)mLayout.mActivity.findViewById(R.id.onoff_image_l);

            if ( RlOnOffIcon != null ) {
                RlOnOffIcon.setOrientation(mOrientation);
            }

            lDivideSwitch = (RelativeLayout)mLayout.mActivity.findViewById(R.id.divide_switch_layout);
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            if ( lp3 != null ) {
                // The divide switch is centered in its parent.
                lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
                if ( lDivideSwitch != null ) {
                    lDivideSwitch.setLayoutParams(lp3);
                }
            }

            ivDivideSwitchIcon = (ImageView)mLayout.mActivity.findViewById(R.id.divide_switch_image);

            if ( ivDivideSwitchIcon != null ) {
                // It stays detached unless the layout is already visible below; onSingleTabUp
                // attaches it otherwise.
                ivDivideSwitchIcon.setOnClickListener(null);
            }
            mDivideSwitchVisible = false;

            // All three layouts and all three icons must be found; otherwise the result is false
            // and no state is reset.
            if ( lDualArrow != null && lDualOnOff != null && lDivideSwitch != null ) {
                if ( ivArrowIcon != null && ivOnOffIcon != null && ivDivideSwitchIcon != null ) {
                    if ( !CameraFeatures.IsSupportedDualCameraRecordingSwitch() ) {	// FEATURE OFF
                        if ( mFromRecord ) {
                            lDivideSwitch.setVisibility(View.INVISIBLE);
                        }
                        else {
                            // A divide switch that is already visible keeps working: it gets a
                            // listener and mDivideSwitchVisible is set so SetVisibility can
                            // restore it.
                            if ( lDivideSwitch.getVisibility() == View.VISIBLE ) {
                                ivDivideSwitchIcon.setOnClickListener(this);
                                mDivideSwitchVisible = true;
                            }
                            if ( mFromRecord ) {
                                ivDivideSwitchIcon.setSoundEffectsEnabled(false);
                            }
                            else {
                                ivDivideSwitchIcon.setSoundEffectsEnabled(true);
                            }

                            RlDivideSwitchIcon = (RotateLayout)mLayout.mActivity.findViewById(R.id.divide_switch_l);

                            if ( RlDivideSwitchIcon != null ) {
                                RlDivideSwitchIcon.setOrientation(mOrientation);
                            }
                        }
                    }
                    else {	// FEATURE ON
                        if ( lDivideSwitch.getVisibility() == View.VISIBLE ) {
                            ivDivideSwitchIcon.setOnClickListener(this);
                            mDivideSwitchVisible = true;
                        }
                        if ( mFromRecord ) {
                            ivDivideSwitchIcon.setSoundEffectsEnabled(false);
                        }
                        else {
                            ivDivideSwitchIcon.setSoundEffectsEnabled(true);
                        }

                        RlDivideSwitchIcon = (RotateLayout)mLayout.mActivity.findViewById(R.id.divide_switch_l);

                        if ( RlDivideSwitchIcon != null ) {
                            RlDivideSwitchIcon.setOrientation(mOrientation);
                        }
                    }

                    // Resets popup and debounce state before hiding. SetVisibility(INVISIBLE) also
                    // runs _CloseSubPopup on the non-recording paths, which notifies the listener.
                    on_dual_control = false;
                    mButtonLock = false;
                    SetVisibility(View.INVISIBLE);

                    // Removing any pending message first means repeated init leaves exactly one
                    // delayed listener attach.
                    mHandler.removeMessages(MSG_LAYOUT_DELAY);
                    mHandler.sendEmptyMessageDelayed(MSG_LAYOUT_DELAY, (1 * 1000));   //1 sec
                }
                else {
                    CameraLog.w(TAG, "[DualContainer] _InitializeLayoutCtl() : return 2");
                    nResult = false;
                }
            }
            else {
                CameraLog.w(TAG, "[DualContainer] _InitializeLayoutCtl() : return 1");
                nResult = false;
            }
        }
        catch (NullPointerException ex) {
            CameraLog.w(TAG, "[DualContainer] _InitializeLayoutCtl() : NullPointerException ");
            nResult = false;
        }

        return nResult;
    }

    /**
     * Acts only when the value changes, so a first call with 0 does nothing because the field
     * already starts at 0. Otherwise the new value goes to the listener, the open popup and both
     * rotate icons.
     */
    public void SetOrientation(int i) {
        if(mOrientation != i) {
            mOrientation = i;

            if ( _mListener != null )
                _mListener.DualOrientation(i);

            if ( mAbsPopupList != null )
                mAbsPopupList.setOrientation(i);

            if ( RlOnOffIcon != null )
                RlOnOffIcon.setOrientation(i);

            if ( RlDivideSwitchIcon != null )
                RlDivideSwitchIcon.setOrientation(i);
        }
    }

    /**
     * Forwards the orientation to the listener every time, without storing it or rotating any
     * view.
     */
    public void SetOrientationForDualCamera(int i) {
        if ( _mListener != null )
            _mListener.DualOrientation(i);
    }

    /**
     * Maps "none" to 0 and "frame_01" through "frame_13" to 1..13; for example, "frame_12" gives
     * 12. Any other string gives 0. A null mode throws NullPointerException.
     */
    public static int _GetFramesNum(String mode)
    {
        int index = 0;
        CameraLog.v(TAG, "[DualContainer] _GetFramesNum() : mode = "+mode);

        if ( mode.equals("none") )          index = 0;
        else if ( mode.equals("frame_01") ) index = 1;
        else if ( mode.equals("frame_02") ) index = 2;
        else if ( mode.equals("frame_03") ) index = 3;
        else if ( mode.equals("frame_04") ) index = 4;
        else if ( mode.equals("frame_05") ) index = 5;
        else if ( mode.equals("frame_06") ) index = 6;
        else if ( mode.equals("frame_07") ) index = 7;
        else if ( mode.equals("frame_08") ) index = 8;
        else if ( mode.equals("frame_09") ) index = 9;
        else if ( mode.equals("frame_10") ) index = 10;
        else if ( mode.equals("frame_11") ) index = 11;
        else if ( mode.equals("frame_12") ) index = 12;
        else if ( mode.equals("frame_13") ) index = 13;

        return index;
    }

    /**
     * Builds fresh params on each call, so switching to down drops the extra bottom margin used
     * for up. With up true, the up arrow is raised by arrow_btn_margin_bottom_up; with up false,
     * the down arrow sits flush at the bottom.
     */
    public void SetArrowImage(boolean up) {
        CameraLog.v(TAG, "[DualContainer] SetArrowImage() : up = "+up);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if ( lp != null && ivArrowIcon != null ) {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

            if ( up ) {
                ivArrowIcon.setImageResource(R.drawable.btn_dual_arrow_up);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                lp.bottomMargin = (int) mLayout.mActivity.getResources()
                                        .getDimension(R.dimen.arrow_btn_margin_bottom_up);
            }
            else {
                ivArrowIcon.setImageResource(R.drawable.btn_dual_arrow_down);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            if ( lDualArrow != null ) {
                lDualArrow.setLayoutParams(lp);
            }
        }
        else {
            CameraLog.w(TAG, "[DualContainer] SetArrowImage() : return");
        }
    }

    /**
     * Called by the popup when a frame is picked; the key is ignored. The divide switch is hidden
     * after any change, so the user must tap again to show it for a new 11..13 frame.
     */
    @Override
    public void OnChangedMenuItemValue(String key, String value) {
        CameraLog.i(TAG, "[DualContainer] OnChangedMenuItemValue() "
                            + "key : " + key + " value : " + value);
        mPreference.SetValue(value);
        mFramesValue = _GetFramesNum(value);

        // lDivideSwitch and ivDivideSwitchIcon are dereferenced without null checks, so this
        // assumes they were found at init.
        if (lDivideSwitch.getVisibility() == View.VISIBLE) {
            lDivideSwitch.setVisibility(View.INVISIBLE);
            ivDivideSwitchIcon.setOnClickListener(null);
            mDivideSwitchVisible =false;
        }

        if ( _mListener != null ) {
            _mListener.DualAmountChangeNotify(mFramesValue);
        }
    }

    /**
     * Toggles the divide switch on each tap, but only for frames 11 and up while the upper preview
     * is on, and only where the arrow is usable. For example, with frame 12 and upper on, the
     * first tap shows the switch and the second hides it.
     */
    public void onSingleTabUp(int x, int y) {
        if ( CameraFeatures.IsSupportedDualCameraRecordingSwitch() || !mFromRecord ) {
            if ( mFramesValue >= 11 && on_upper_preview ) {
                if ( lDivideSwitch.getVisibility() != View.VISIBLE ) {
                    lDivideSwitch.setVisibility(View.VISIBLE);
                    ivDivideSwitchIcon.setOnClickListener(this);
                    mDivideSwitchVisible = true;
                }
                else {
                    lDivideSwitch.setVisibility(View.INVISIBLE);
                    ivDivideSwitchIcon.setOnClickListener(null);
                    mDivideSwitchVisible = false;
                }
            }
        }
    }

    /**
     * The on/off layout always follows the requested visibility. The arrow is enabled or disabled,
     * and disabling also closes the popup. Arrow visibility changes only while the upper preview
     * is on, so with upper off the arrow stays hidden. The recording instance without switch
     * support only disables the arrow.
     */
    public void SetVisibility(int visibility) {
        CameraLog.v(TAG, "[DualContainer] [DUAL] SetVisibility() visibility : "
                                + visibility);
        if ( lDualOnOff != null && lDualArrow != null && lDivideSwitch != null) {
            lDualOnOff.setVisibility(visibility);
            if ( visibility == View.VISIBLE ) {
                lDualOnOff.setEnabled(true);
            }
            else {
                lDualOnOff.setEnabled(false);
            }

            if ( !CameraFeatures.IsSupportedDualCameraRecordingSwitch() ) {
                if ( mFromRecord ) {
                    lDualArrow.setEnabled(false);
                }
                else {
                    if ( visibility == View.VISIBLE ) {
                        lDualArrow.setEnabled(true);
                    }
                    else {
                        _CloseSubPopup();
                        lDualArrow.setEnabled(false);
                    }
                    if ( on_upper_preview ) {
                        lDualArrow.setVisibility(visibility);
                    }
                }
            }
            else {
                if ( visibility == View.VISIBLE ) {
                    lDualArrow.setEnabled(true);
                }
                else {
                    _CloseSubPopup();
                    lDualArrow.setEnabled(false);
                }
                if ( on_upper_preview ) {
                    lDualArrow.setVisibility(visibility);
                }
            }



            // The divide switch is restored only for frames 11..13 if it was shown before
            // (mDivideSwitchVisible) and is not GONE. After Release sets it GONE, it is never
            // shown again here.
            if ( CameraFeatures.IsSupportedDualCameraRecordingSwitch() || !mFromRecord ) {
                if ( mFramesValue >= 11 && mFramesValue <= 13
                        && lDivideSwitch.getVisibility() != View.GONE && mDivideSwitchVisible) {
                    lDivideSwitch.setVisibility(visibility);
                    if ( visibility == View.VISIBLE ) {
                        lDivideSwitch.setEnabled(true);
                    }
                    else {
                        lDivideSwitch.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Set on an arrow click and cleared by CLICK_DELAY_TIME, so arrow taps closer than 200 ms
     * apart are dropped.
     */
    private boolean mButtonLock = false;

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so this object must be
     * created on a thread with a Looper, such as the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message message) {
            switch(message.what) {
                case MSG_LAYOUT_DELAY:
                    SetOnClickListener();
                    break;
                case CLICK_DELAY_TIME:
                    mButtonLock = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs from MSG_LAYOUT_DELAY to enable the on/off icon after the startup delay.
     */
    private void SetOnClickListener() {
        if ( ivOnOffIcon != null ) {
            ivOnOffIcon.setOnClickListener(this);
        }
    }

    /**
     * Dispatches on the view id, because one listener serves all three icons.
     */
    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.arrow_image ) {
            if (mButtonLock) {
                CameraLog.w(TAG, "[DualContainer] onClick() : return");
            }
            else {
                mButtonLock = true;
                mHandler.sendEmptyMessageDelayed(CLICK_DELAY_TIME, 200);

                // The arrow toggles the popup on whether mAbsPopupList is null. The recording
                // instance without switch support ignores the click, though the lock is still
                // taken.
                if ( CameraFeatures.IsSupportedDualCameraRecordingSwitch() || !mFromRecord ) {
                    if ( mAbsPopupList == null ) {
                        _ShowSubPopup();
                    }
                    else {
                        _CloseSubPopup();
                    }
                }
            }
        }
        else if ( v.getId() == R.id.onoff_image ) {
            // Turning the upper preview off closes any popup and hides the arrow and divide
            // switch. Turning it back on reshows the arrow, except for recording without switch
            // support, but not the divide switch, which needs a new tap.
            if ( on_upper_preview ) {
                on_upper_preview = false;
                ivOnOffIcon.setImageResource(R.drawable.btn_dual_off);
                if ( mAbsPopupList != null ) {
                    _CloseSubPopup();
                }
                lDualArrow.setVisibility(View.INVISIBLE);
                if ( lDivideSwitch.getVisibility() == View.VISIBLE ) {
                    lDivideSwitch.setVisibility(View.INVISIBLE);
                    ivDivideSwitchIcon.setOnClickListener(null);
                    mDivideSwitchVisible = false;
                }
            }
            else {
                on_upper_preview = true;
                ivOnOffIcon.setImageResource(R.drawable.btn_dual_on);
                if ( !CameraFeatures.IsSupportedDualCameraRecordingSwitch() ) {
                    if ( mFromRecord ) {
                        lDualArrow.setVisibility(View.INVISIBLE);
                    }
                    else {
                        lDualArrow.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    lDualArrow.setVisibility(View.VISIBLE);
                }
            }

            // The listener receives the new upper state after the views are updated.
            if ( _mListener != null ) {
                _mListener.DualOnOffUpper(on_upper_preview);
            }
        }
        else if ( v.getId() == R.id.divide_switch_image ) {
            // The divide switch only forwards the press; the listener does the switching.
            if ( _mListener != null ) {
                _mListener.DualDivideSwitch();
            }
        }
    }

    /**
     * Keeps on_upper_preview and the icon image in step. If the icon was never found, the flag is
     * left unchanged too.
     */
    public void SetImageResourceOnOffIcon(boolean on) {
        if ( ivOnOffIcon != null ) {
            if (on) {
                on_upper_preview = true;
                ivOnOffIcon.setImageResource(R.drawable.btn_dual_on);
            }
            else {
                on_upper_preview = false;
                ivOnOffIcon.setImageResource(R.drawable.btn_dual_off);
            }
        }
    }

    /**
     * Does nothing if a popup is already open. The flags, swipe lock, listener notice and up arrow
     * are set before inflating. The popup is inflated against vRootView only for its params
     * (attach false), initialized with the preference, registered to report picks back here, then
     * added at the bottom.
     */
    private void _ShowSubPopup() {
        CameraLog.v(TAG, "[DualContainer] _ShowSubPopup() ");
        RelativeLayout.LayoutParams lp;
        LayoutInflater inflater = (LayoutInflater) mLayout.mActivity
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if ( mAbsPopupList == null ) {
            bIsSubPopupActive = true;

            on_dual_control = true;

            _SetSwipingEnabled(false);

            if ( _mListener != null ) {
                _mListener.DualOnOffControl(on_dual_control, mFromRecord);
                _mListener.DualSubPopupEnabled();
            }

            SetArrowImage(on_dual_control);

            popup = (SubPopupDualScroll)inflater.inflate(R.layout.menu_popup_sub_dual_list, vRootView, false);
            popup.Initialize(mPreference, mFromRecord);
            popup.setSubPopupListener(this);
            popup.setOrientation(mOrientation);

            mAbsPopupList = (AbstractPopupList)popup;

            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            vRootView.addView( (View)popup,lp );
        }
    }

    /**
     * Runs its full sequence even with no popup open: it re-enables swiping, sends
     * DualOnOffControl(false) and DualSubPopupDisabled, and sets the down arrow on every call,
     * including the calls from SetVisibility and Release.
     */
    public void _CloseSubPopup() {
        if ( popup != null ) {
            popup.Release();
        }

        if( vRootView != null && mAbsPopupList != null ) {
            vRootView.removeView( (View)mAbsPopupList );
        }

        bIsSubPopupActive = false;
        mAbsPopupList = null;

        on_dual_control = false;

        _SetSwipingEnabled(true);

        if ( _mListener != null ) {
            _mListener.DualOnOffControl(on_dual_control, mFromRecord);
            _mListener.DualSubPopupDisabled();
        }

        SetArrowImage(on_dual_control);
    }

    /**
     * Logs and returns whether the sub-popup is currently open.
     */
    public boolean IsSubPopupActive() {
        CameraLog.d(TAG, "[DualContainer] IsSubPopupActive() : "+bIsSubPopupActive);
        return bIsSubPopupActive;
    }

    /**
     * Logs and returns the externally set floating-view flag.
     */
    public boolean isbIsFloatingViewActive() {
        CameraLog.d(TAG, "[DualContainer] isbIsFloatingViewActive() : "+bIsFloatingViewActive);
        return bIsFloatingViewActive;
    }

    /**
     * Logs and stores the floating-view flag; nothing here reacts to it.
     */
    public void setbIsFloatingViewActive(boolean bIsActive) {
        CameraLog.d(TAG, "[DualContainer] setbIsFloatingViewActive() : "+bIsActive);
        bIsFloatingViewActive = bIsActive;
    }

    /**
     * Hides and disconnects the on/off and divide-switch controls and closes an open popup. It
     * leaves the arrow alone and keeps the view references, so _InitializeLayoutCtl can wire them
     * up again.
     */
    public void stopDualContainer() {
        CameraLog.d(TAG, "[DualContainer] [DUAL] stopDualContainer() : ");
        if ( ivOnOffIcon != null ) {
            ivOnOffIcon.setOnClickListener(null);
        }
        if ( lDualOnOff != null ) {
            lDualOnOff.setVisibility(View.INVISIBLE);
        }
        if ( ivDivideSwitchIcon != null ) {
            ivDivideSwitchIcon.setOnClickListener(null);
        }
        if ( lDivideSwitch != null && lDivideSwitch.getVisibility() == View.VISIBLE ) {
            lDivideSwitch.setVisibility(View.INVISIBLE);
        }
        mDivideSwitchVisible = false;
        if ( mAbsPopupList != null ) {
            _CloseSubPopup();
        }
    }

    /**
     * Swiping is toggled only outside recording, and only when the layout and activity exist.
     */
    private void _SetSwipingEnabled(boolean set) {
        if ( !mFromRecord
                && mLayout != null
                && mLayout.mActivity != null ) {
            mLayout.mActivity.SetSwipingEnabled(set);
        }
    }

    /**
     * Tears down the controls: the divide switch becomes GONE, so SetVisibility never restores it.
     * All listeners are detached, the popup is closed, references are dropped and pending messages
     * are cancelled.
     */
    public void Release() {
        CameraLog.d(TAG, "[DualContainer] [DUAL] Release() ");
        if ( lDivideSwitch != null ) {
            lDivideSwitch.setVisibility(View.GONE);
            lDivideSwitch.setEnabled(false);
        }

        if ( ivArrowIcon != null ) {
            ivArrowIcon.setOnClickListener(null);
        }
        if ( ivOnOffIcon != null ) {
            ivOnOffIcon.setOnClickListener(null);
        }
        if ( ivDivideSwitchIcon != null ) {
            ivDivideSwitchIcon.setOnClickListener(null);
        }

        // Runs before _mListener is cleared, so the owner still receives the popup-disabled
        // notices.
        _CloseSubPopup();

        _mListener = null;

        lDualArrow         = null;
        lDualOnOff         = null;
        lDivideSwitch      = null;
        ivArrowIcon        = null;
        ivOnOffIcon        = null;
        ivDivideSwitchIcon = null;
        // Cancelling both messages stops a delayed listener attach or lock reset from running
        // after release.
        mHandler.removeMessages(MSG_LAYOUT_DELAY);
        mHandler.removeMessages(CLICK_DELAY_TIME);
    }
}
