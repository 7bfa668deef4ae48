/*
 * Shows a preference as a seek bar between two icons, with one slider step for each entry index.
 * onFinishInflate finds the icons and the seek bar. Initialize then binds a SeekBarPreference and
 * loads its icons, its range and its current value. Each later progress change is written back
 * into the preference as a decimal string and passed to the registered Listener. Release drops the
 * preference, the listener and the view references.
 */
package com.almero.app.vegacamera.menu.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.AbstractPopupList;
import com.almero.app.vegacamera.preference.SeekBarPreference;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class SeekBarList extends AbstractPopupList implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "SeekBarList";
    
    /**
     * Receives the preference key and its new value after each progress change.
     */
    public interface Listener {
        public void OnChangedMenuItemValue(String key, String value);
    }
    
    private SeekBarPreference mPreference = null;
    
    private Listener mListener = null;
    
    /**
     * Created and filled in onFinishInflate, and Initialize reads from it, so Initialize must be
     * called only after inflation has finished.
     */
    private ViewHolder viewHolder = null;
    
    private class ViewHolder {
        private ImageView ivPlus;
        private ImageView ivMinus;
        private SeekBar mSeekBar;
    }
    
    //=========================================================================================================
    // Initialize
    //=========================================================================================================
    
    public SeekBarList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void SetItemChangedListener(Listener listener) {
        mListener = listener;
    }
    
    public void Initialize(SeekBarPreference preference) {
        mPreference = preference;
        _LoadData();
    }

    /**
     * Reads icons, entries and the stored value from mPreference and applies them to the seek bar
     * and icon views; any view that inflation did not find is skipped.
     */
    private void _LoadData() {
        CharSequence[] entryValue = mPreference.GetEntries();

        int iconId = mPreference.GetItemIconIds();
        int titleiconId = mPreference.GetTitleIconId();
        Drawable thumbId = mPreference.getsThumbIcon();
        Drawable progressImg = mPreference.getsProgressImg(); 
        int mLength = entryValue.length;

        if(viewHolder.ivPlus != null)
            viewHolder.ivPlus.setImageResource(iconId);
        if(viewHolder.ivMinus != null)
            viewHolder.ivMinus.setImageResource(titleiconId); 
        
        if(viewHolder.mSeekBar != null) {
            // The listener is removed first so that setMax and setProgress below neither write
            // back into the preference nor notify mListener.
            viewHolder.mSeekBar.setOnSeekBarChangeListener(null);
            // One step per entry: with 5 entries the range is 0 to 4.
            viewHolder.mSeekBar.setMax(mLength - 1);
            // The stored value must be an integer string such as "2", or parseInt throws
            // NumberFormatException.
            viewHolder.mSeekBar.setProgress(Integer.parseInt(mPreference.GetValue()));
            viewHolder.mSeekBar.setThumb(thumbId);
            viewHolder.mSeekBar.setProgressDrawable(progressImg);
            // Attached after setProgress, so the initial position is not reported back as a
            // change.
            viewHolder.mSeekBar.setOnSeekBarChangeListener(this);
        }
    }
    
    //=========================================================================================================
    // Override functions
    //=========================================================================================================
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        if(viewHolder == null)
            viewHolder = new ViewHolder();
        
        // Lookups go through getRootView, so they search the whole window hierarchy rather than
        // only this view's children, and each takes the first view with the given id.
        viewHolder.ivPlus = (ImageView) getRootView().findViewById(R.id.r_image);
        viewHolder.ivMinus = (ImageView) getRootView().findViewById(R.id.l_image);
        viewHolder.mSeekBar = (SeekBar) getRootView().findViewById(R.id.seekbar);
    }
    
    @Override
    public void setVisibility(int visibility) {
        // Becoming visible calls _ReloadPreference before the visibility change is applied.
        if(visibility == View.VISIBLE)
            _ReloadPreference();
        super.setVisibility(visibility);
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for any progress change while attached, whether from the user or from code; the
        // index is stored as text, so position 3 becomes "3".
        mPreference.SetValue(Integer.toString(progress));
        if(mListener != null)
            mListener.OnChangedMenuItemValue(mPreference.GetKey(), mPreference.GetValue());
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        
    }
    
    //=========================================================================================================
    // Public functions
    //=========================================================================================================
    @Override
    public void Release() {
        CameraLog.d(TAG, "[MenuContainer] :: SeekBarList :: Release()");
        mPreference = null;
        mListener = null;
        
        // Unbinds drawables from this view's tree before the holder and its view references are
        // dropped.
        Util.UnBindDrawables(this);
        viewHolder = null;
    }

    @Override
    public void _ReloadPreference() {

    }
}
