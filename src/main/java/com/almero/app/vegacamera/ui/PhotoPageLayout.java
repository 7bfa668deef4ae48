/*
 * Holds the photo page controls: share, delete, edit, undo and an optional face-tag button. It
 * sends their clicks to one Listener, rotates them to the device orientation, and shows or hides
 * them as a group or by a bit mask. LayoutInflate must run first, because it looks up the child
 * views and attaches this class as their click handler. showView, hideView and updateMenuItem then
 * use those fields without null checks. The face-tag control exists only when CameraFeatures
 * reports face tagging, so each method repeats that check before touching it.
 */
package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.CameraFeatures;
import com.almero.app.vegacamera.R;

public class PhotoPageLayout extends RelativeLayout
        implements View.OnClickListener{

	public static final int MEDIATYPE_IMAGE = 0;

	public static final int MEDIATYPE_VIDEO = 1;
	
    public PhotoPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private Listener mListener;

    private RotateLayout mShareLayout;
    private RotateLayout mDeleteLayout;
    private RotateLayout mEditLayout;
    private RotateLayout mFacetagLayout;

	private LinearLayout leftLayout;
	private RelativeLayout rightLayout;

    RotateImageView shareButton;
    RotateImageView deleteButton;
    RotateImageView editButton;
    RotateImageView facttagButton;
    RotateImageView undoButton;

    public void LayoutInflate() {

        if(CameraFeatures.IsSupportedFaceTagging()) {
            // When face tagging is unsupported mFacetagLayout stays null, which is why every later
            // use sits behind the same feature check.
            mFacetagLayout = (RotateLayout) findViewById(R.id.facetag_layout);
            mFacetagLayout.setOnClickListener(this);
        }

        mShareLayout = (RotateLayout) findViewById(R.id.share_layout);
        mDeleteLayout = (RotateLayout) findViewById(R.id.delete_layout);
        mEditLayout = (RotateLayout) findViewById(R.id.edit_layout);
        undoButton = (RotateImageView) findViewById(R.id.undo_button);
    	leftLayout = (LinearLayout) findViewById(R.id.photopage_left); 
    	rightLayout = (RelativeLayout) findViewById(R.id.undo_layout);

        mEditLayout.setOnClickListener(this);
        mShareLayout.setOnClickListener(this);
        mDeleteLayout.setOnClickListener(this);
        undoButton.setOnClickListener(this);

    }

    /**
     * The null checks let this run before LayoutInflate; the layouts rotate through setOrientation
     * while the undo button uses setDegree.
     */
    public void setOrientationIndicator(int degree) {
        if(CameraFeatures.IsSupportedFaceTagging()) {
            if(mFacetagLayout != null) {
                mFacetagLayout.setOrientation(degree);
            }

        }

        if(mShareLayout != null) {
            mShareLayout.setOrientation(degree);
        }
        if(mDeleteLayout != null) {
            mDeleteLayout.setOrientation(degree);
        }
        if(mEditLayout != null) {
            mEditLayout.setOrientation(degree);
        }
        if(undoButton != null) {
            undoButton.setDegree(degree);
        }

    }

    /**
     * Restores what hideView changed: the visibility and the click listeners.
     */
    public void showView() {

    	leftLayout.setVisibility(View.VISIBLE);
    	rightLayout.setVisibility(View.VISIBLE);
		undoButton.setVisibility(View.VISIBLE);

        if(CameraFeatures.IsSupportedFaceTagging()) {
            mFacetagLayout.setOnClickListener(this);
        }

        mShareLayout.setOnClickListener(this);
        mDeleteLayout.setOnClickListener(this);
        mEditLayout.setOnClickListener(this);
        undoButton.setOnClickListener(this);

    }

    /**
     * The right layout stays visible while the undo button and left layout are hidden, and with
     * the click listeners removed no tap reaches mListener until showView runs.
     */
    public void hideView() {

        leftLayout.setVisibility(View.INVISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
        undoButton.setVisibility(View.INVISIBLE);

        if(CameraFeatures.IsSupportedFaceTagging()) {
            mFacetagLayout.setOnClickListener(null);
        }

        mShareLayout.setOnClickListener(null);
        mDeleteLayout.setOnClickListener(null);
        mEditLayout.setOnClickListener(null);
        undoButton.setOnClickListener(null);

    }

    // supported is a bit mask of the menu items that can be shown
    public void updateMenuItem(int supported) {
        // With supported = 0x205, bits 0x1, 0x4 and 0x200 are set, so share, delete and edit show;
        // face tag uses GONE rather than INVISIBLE when its 0x20000 bit is clear, so it gives up
        // its layout space.
        mShareLayout.setVisibility((supported & 0x4) != 0 ? View.VISIBLE : View.INVISIBLE );
        mDeleteLayout.setVisibility((supported & 0x1) != 0 ? View.VISIBLE : View.INVISIBLE );
        mEditLayout.setVisibility((supported & 0x200) != 0 ? View.VISIBLE : View.INVISIBLE );

        if(CameraFeatures.IsSupportedFaceTagging()) {
            mFacetagLayout.setVisibility((supported & 0x20000) != 0 ? View.VISIBLE : View.GONE );
        }

    }
    
    @Override
    public synchronized void onClick(View v) {

    	//to prevent the user from pressing the buttons many times 
        v.setEnabled(false); 
        // Each branch also needs mListener, so clicks before setListener do nothing; when face
        // tagging is unsupported mFacetagLayout is null and never equals v.
        if (v == mFacetagLayout  && mListener != null){
            mListener.onFacetagButtonSelect();
        }
        else if (v == mShareLayout && mListener != null) {
        	mListener.onShareButtonSelect();
        }
        else if (v == mDeleteLayout  && mListener != null) {
        	mListener.onDeleteButtonSelect();
        }
        else if (v == mEditLayout && mListener != null){
                mListener.onEditButtonSelect();
        }
        else if (v == undoButton && mListener != null) {
        	mListener.onUndoButtonSelect();
        }
        // The view is enabled again as soon as the callback returns, so the guard covers only the
        // time spent inside the listener call.
        v.setEnabled(true);
    }

    public void setListener(Listener listener) {
        // Replaces any earlier listener; passing null stops all dispatch from onClick.
        mListener = listener;
    }

    public interface Listener {
        public void onFacetagButtonSelect();
        public void onShareButtonSelect();
        public void onEditButtonSelect();
        public void onDeleteButtonSelect();
        public void onUndoButtonSelect();
    }
}
