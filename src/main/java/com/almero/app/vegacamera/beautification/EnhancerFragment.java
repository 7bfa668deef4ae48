/*
 * Lets the user apply face enhancements to a captured JPEG and save the result, using three
 * loaders keyed by fixed IDs for decoding, enhancing and saving. The host activity passes in the
 * photo and target size through setPhoto and setRequestedSize, and must implement
 * EnhancerCallbacks to receive loading start and finish notices. On resume the decoder runs first.
 * Its bitmap becomes the base image, and its arrival starts the enhancer. The enhancer and the
 * saver both read the same mActiveFilters list, so a strength set on the selected entry is seen by
 * the next enhance and by the save.
 */
package com.almero.app.vegacamera.beautification;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SpinnerAdapter;

import com.almero.app.vegacamera.R;

import java.util.ArrayList;

import dalbefen.Lib.enhancement.Enhancement;
import dalbefen.Lib.enhancement.EnhancementAPI;

public class EnhancerFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Bitmap>,
        ImageDecoder.ImageDecoderCallback,
        ActionBar.OnNavigationListener{

	
	/**
	 * Implemented by the host activity. Every call site casts mActivity to this type, so an
	 * activity without it fails with ClassCastException on first use.
	 */
	public interface EnhancerCallbacks {
		public void onEnhancementFailed();
		public void onLoadStart();
		public void onLoadFinish();
	}
	
    /**
     * Decoded bitmap at the requested size. Each enhance starts from it, so a new strength
     * replaces the earlier result rather than adding to it.
     */
    private Bitmap mOriginalImage;
    /**
     * Set in onAttach, which runs before onCreate, so onCreate can already use it for the adapter
     * and the action bar.
     */
    private Activity mActivity;
    private LoaderManager mLoaderManager;
    private String LOG_TAG = "EnhancerFragment";
    /**
     * Filters offered in the navigation list, in the same order as the list positions passed to
     * onNavigationItemSelected.
     */
    private ArrayList<Enhancement> mActiveFilters;

    private final int LOAD_ID_IMAGE_DECODE = 0;
    private final int LOAD_ID_FACE_ENHANCE = 1;
    private final int LOAD_ID_IMAGE_SAVE = 2;

    /**
     * Full photo size reported through onImageSizeDecoded. The saver is given this size, not the
     * requested display size.
     */
    private int mPhotoWidth;
    private int mPhotoHeight;
    private byte[] mPhoto;
    private ImageView mImageView;

    private SeekBar mEnhancerStrength;

    private SpinnerAdapter mEnhancementAdapter;
    /**
     * Must refer to an entry of mActiveFilters, since the seek bar writes strength into it and the
     * loaders only read the list.
     */
    private Enhancement mSelectedEnhancement = null;
    private int mRequestedWidth;
    private int mRequestedHeight;

    private LoadingFragment mLoadingFragment;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "onCreate");
        mLoaderManager = getLoaderManager();
        mActiveFilters = new ArrayList<Enhancement>();
        mActiveFilters.add(new Enhancement(EnhancementAPI.Enhancements.SKIN_SMOOTHING));
        int index;
        // A selection set through setSelectedEnhancement before onCreate is matched by type value.
        // Its strength is copied onto the new list entry of the same type, and the field is
        // rebound to that entry. For example, a preset skin smoothing at strength 40 makes the new
        // skin smoothing entry 40 as well.
        if(mSelectedEnhancement == null){
            mSelectedEnhancement = mActiveFilters.get(0);
        } else {
            int type = mSelectedEnhancement.getValue();
            for (index = 0; index < mActiveFilters.size(); index++) {
                if (type == mActiveFilters.get(index).getValue()){
                    mActiveFilters.get(index).setStrength(mSelectedEnhancement.getStrength());
                    mSelectedEnhancement = mActiveFilters.get(index);
                }
            }
        }

        ArrayList<String> enhancerNames = new ArrayList<String>();
        for (index = 0; index < mActiveFilters.size(); index++) {
            enhancerNames.add(mActiveFilters.get(index).getName());
        }
        // Names are added in list order, so spinner position n maps to mActiveFilters.get(n).
        mEnhancementAdapter = new ArrayAdapter(
                mActivity, android.R.layout.simple_spinner_dropdown_item, enhancerNames);
        // The activity must have an action bar here. A pick from the list calls
        // onNavigationItemSelected.
        ActionBar actionBar = mActivity.getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(mEnhancementAdapter, this);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.enhancer, container, false);
        mImageView = (ImageView) view.findViewById(R.id.enhancer_image);
        mEnhancerStrength = (SeekBar) view.findViewById(R.id.enhancer_strength);
        mEnhancerStrength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Enhances again once the user lets go of the bar, not at each step of the drag.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writes into the shared list entry before the restart, so the new FaceEnhancer
                // built in onCreateLoader sees the value. restartLoader drops any enhance still
                // running.
                mSelectedEnhancement.setStrength(seekBar.getProgress());
                ((EnhancerCallbacks)mActivity).onLoadStart();
                mLoaderManager.restartLoader(LOAD_ID_FACE_ENHANCE, null, EnhancerFragment.this);
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.enhancer, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == R.id.enhancer_save){
            mLoadingFragment = new LoadingFragment();
            // Dismissed when the saver's result reaches onLoadFinished.
            mLoadingFragment.show(getFragmentManager(), LOG_TAG);
            // A new saver each time: a finished one only delivers its null again, saving nothing.
            mLoaderManager.restartLoader(LOAD_ID_IMAGE_SAVE, null, this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outBundle){
        super.onSaveInstanceState(outBundle);
        Log.i(LOG_TAG, "saving state");
    }
    
    public void setSelectedEnhancement(Enhancement selectedEnhancement){
        mSelectedEnhancement = selectedEnhancement;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.i(LOG_TAG, "onResume");
        ((EnhancerCallbacks)mActivity).onLoadStart();
        // initLoader reuses an existing decoder with the same ID, so coming back to the fragment
        // redelivers the decoded image instead of decoding again. That delivery starts the enhance
        // chain again in onLoadFinished.
        mLoaderManager.initLoader(LOAD_ID_IMAGE_DECODE, null, this);
    }
    @Override
    public void onPause(){
        super.onPause();
        ((EnhancerCallbacks)mActivity).onLoadFinish();
    }

    /**
     * Must be called before onResume creates the decoder and before saving, since both of those
     * loaders take the array given here.
     */
    public void setPhoto(byte[] photo){
        mPhoto = photo;
    }
    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        // Stays null for any ID other than the three constants.
        Loader<Bitmap> loader = null;
        switch (id){
            case LOAD_ID_IMAGE_DECODE:
                Log.i(LOG_TAG, "creating image decoder");
                // Passes this fragment as the decoder callback, which fills mPhotoWidth and
                // mPhotoHeight through onImageSizeDecoded.
                loader = new ImageDecoder(mActivity, mPhoto, this, mRequestedWidth, mRequestedHeight);
                break;
            case LOAD_ID_FACE_ENHANCE:
                Log.i(LOG_TAG, "creating face enhancer");
                loader = new FaceEnhancer(mActivity, mOriginalImage, mActiveFilters);
                break;
            case LOAD_ID_IMAGE_SAVE:
                Log.i(LOG_TAG, "creating image saver");
                // Saves from the original bytes at full size, not from the displayed bitmap, and
                // hands the saver the current filters.
                loader = new ImageSaver(mActivity, mPhoto, mPhotoWidth, mPhotoHeight, mActiveFilters);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap data) {
        switch (loader.getId()){
            case LOAD_ID_IMAGE_DECODE:
                mOriginalImage = data;
                // The unenhanced image is shown at once and is replaced when the enhanced one
                // arrives.
                mImageView.setImageBitmap(mOriginalImage);
                // Uses initLoader, not restartLoader, so an enhancer kept from before keeps and
                // redelivers its last result.
                mLoaderManager.initLoader(LOAD_ID_FACE_ENHANCE, null, this);
                break;
            case LOAD_ID_FACE_ENHANCE:
            	((EnhancerCallbacks)mActivity).onLoadFinish();
                mImageView.setImageBitmap(data);

                break;
            case LOAD_ID_IMAGE_SAVE:

                // Allows state loss because the result can arrive after the activity has saved its
                // state.
                mLoadingFragment.dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Bitmap> loader) {
        switch (loader.getId()){
            case LOAD_ID_IMAGE_DECODE:
                Log.i(LOG_TAG, "image decoder is reset");
                break;
            case LOAD_ID_FACE_ENHANCE:
                Log.i(LOG_TAG, "face enhancer is reset");
                break;
            case LOAD_ID_IMAGE_SAVE:
                Log.i(LOG_TAG, "image saver is reset");
                break;
        }

    }

    /**
     * Size the decoder scales to. It must be set before onResume for the first decode to use it.
     */
    public void setRequestedSize(int width, int height){
        mRequestedWidth = width;
        mRequestedHeight = height;
    }

    @Override
    public void onImageSizeDecoded(int width, int height) {
        mPhotoWidth = width;
        mPhotoHeight = height;
    }

    @Override
    public boolean onNavigationItemSelected(int item, long id) {
        // item is the spinner position, which indexes mActiveFilters directly. setProgress here
        // only moves the bar, because the reload is tied to onStopTrackingTouch and
        // onProgressChanged does nothing.
        mSelectedEnhancement = mActiveFilters.get(item);
        mEnhancerStrength.setProgress(mSelectedEnhancement.getStrength());

        return true;
    }
}
