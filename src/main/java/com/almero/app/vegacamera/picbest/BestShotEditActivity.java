/*
 * Runs the group-shot editor over a burst of photos: the inherited engine `mPicturesBestEngine` is
 * sized and started in onCreate, and it reports back through the ProcessListener callbacks. The
 * user taps a detected face on the reference photo to open an edit panel, picks one of up to five
 * candidate faces per person, confirms, and saves. When saving, the activity writes either the
 * merged image or a plain copy of the reference photo. Two per-person int arrays carry the
 * choices: mChangeTempArray holds pending picks and mReplaceHistoryArray holds applied ones. The
 * mBedoing flag blocks taps, clicks and Back while an animation chain or engine step is running.
 */
package com.almero.app.vegacamera.picbest;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.picbest.app.ArcImageView;
import com.almero.app.vegacamera.picbest.app.CustomView;
import com.almero.app.vegacamera.picbest.app.PicImgView;
import com.almero.app.vegacamera.picbest.app.ProcessListener;
import com.almero.app.vegacamera.picbest.app.RectImageView_Person;
import com.almero.app.vegacamera.picbest.app.Tutorial_Layout;
import com.almero.app.vegacamera.picbest.jni.PicBest_PersonGroupInfo;
import com.almero.app.vegacamera.picbest.util.Utils;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

import java.io.File;
import java.util.Vector;

public class BestShotEditActivity extends ArcPicturesBestInitActivity
		 implements Tutorial_Layout.ISetTutorialChangeListener, 
		 			View.OnClickListener,
		 			ProcessListener {

	/**
	 * Has the same value, 1, as STATE_LARGE_PHOTO.
	 */
	public static final int STATE_BASIC_BASE = 1;
	//shown after processing completes, with the pre-result photo; tapping a person enters EDIT mode
	 private static final int STATE_LARGE_PHOTO = 1;
	//when come from STATE_LARGE_PHOTO by click "a member of person", it is to show basic photo edit layout
	private static final int STATE_PIC_EDIT = 2;
	//after the result photo has been saved
	private static final int STATE_PIC_CONFIRM = 3;
	
	//when detect 0 face
	private static final int STATE_NO_PERSON = 4;

	/**
	 * Pixel distance scrolled per person thumbnail in setScrollBarLocation.
	 */
	private final static int SCROLL_MOVE_STEP = 247;

	/**
	 * Preference key that CheckFirstEnter passes to Utils to decide whether the tutorial opens
	 * automatically.
	 */
	private final static String IS_FIRST_ENTERED = "is_first_entered";

	private RelativeLayout mPicBestLayout;
	/**
	 * Centre face of the edit panel showing the currently chosen candidate; re-found each time
	 * setPicEditLayout inflates a layout.
	 */
	private ArcImageView mLargeFaceView;

	/**
	 * Played on the large face whenever a person is shown; its end listener starts the small-face
	 * reveal chain.
	 */
	private Animation mLargeAnim;

	/**
	 * Only one of mScrollView and mhScrollView is non-null: the vertical one in landscape, the
	 * horizontal one in portrait.
	 */
	private ScrollView mScrollView;
	private HorizontalScrollView mhScrollView;
	/**
	 * Overlay that draws face rectangles and supplies the zoom and offset used to map taps back to
	 * image coordinates.
	 */
	private CustomView mRectView;
	/**
	 * Five slots matching smallface1 to smallface5; candidate i of the current person goes into
	 * slot i.
	 */
	private ArcImageView[] mSmallFaceViewArray;
	/**
	 * Face rectangles in image coordinates, one per person, refreshed from the engine after
	 * processing and after each merge.
	 */
	private Vector<Rect> mFaceRectArray;
	/**
	 * One animation per small slot, so each slot's end listener can start the next slot in the
	 * reveal order.
	 */
	private Animation[] mSmallAnimArray;
	private LinearLayout mPersonLayout;
	private FrameLayout mSaveButton;
	private FrameLayout mflInfoButton;
	private FrameLayout mConfirmButton;
	
	/**
	 * Cache of the last getIsPhotoEdited result.
	 */
	private boolean mIsPhotoEdited;
	/**
	 * Person index set by getPersonChoose from the last tap that hit a face; onPicEditStart opens
	 * on this person.
	 */
	private int mPersonChoose;
	/**
	 * Rotation pushed to every face view; set once in init, from the first photo, when it is a 13M
	 * image.
	 */
	private int mCurrentRotateDegree;
	private int mScrollY;

	/**
	 * Number of persons from the engine; sizes every per-person array.
	 */
	private int mPersonNum;
	private int mCurrentPerson;
	/**
	 * Index into mPhotos of the photo the engine picked as the base image.
	 */
	private int mReferenceImageId;
	/**
	 * Candidate count per person, taken from the length of each face group.
	 */
	private int[] mCandidateFaceNum;

	private RelativeLayout mTutorial;
	private FrameLayout mflTutorial;
	private RelativeLayout mToolbarLayout;
	/**
	 * Absolute path of the merge temp file inside the app's files directory.
	 */
	private static final String TEMP_PATH = "/data/data/com.almero.app.vegacamera/files/tempImage.jpg";

	/**
	 * Small-face slot currently marked selected; -1 before any choice, which makes
	 * onCandidateFaceClick skip the deselect step.
	 */
	private int mCurrentCandidate = -1;
	
	/**
	 * Tutorial page in view; 3 acts as "no tutorial open", because ShowTutorial,
	 * onConfigurationChanged, setOrientation and onBackPressed each test for it.
	 */
	private int mTutorial_CurrentContent = 3;
	/**
	 * Separator dots between small faces; with n candidates, the first n-1 dots are shown.
	 */
	private int[] mDotImage = { R.id.edit_dot_1, R.id.edit_dot_2,
								R.id.edit_dot_3, R.id.edit_dot_4 };
	
	private PicBest_PersonGroupInfo mProcessResult = null;

	/**
	 * Applied candidate index per person; 0 means the first face of the group, which
	 * getIsPhotoEdited counts as unedited.
	 */
	private int[] mReplaceHistoryArray;
	/**
	 * Pending candidate index per person; it is copied from the applied array when editing starts
	 * and copied back into it in onPicEditFinish.
	 */
	private int[] mChangeTempArray;

	/**
	 * Makes getLargeFace run only on the first entry into edit mode.
	 */
	private boolean mFirstTimeEdit = true;

	/**
	 * Busy flag. It is set before an animation chain or engine request and cleared at the chain's
	 * last step or in the matching callback.
	 */
	boolean mBedoing = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arcmain);

		// Nothing is built when the file check fails, so every later method assumes this branch
		// ran.
		boolean isCorrect = CheckFileList();
		if (isCorrect) {
			init();
			setFirstImage();
			// Processing needs the engine sized and given its listener in init first; the first
			// photo is on screen while it runs.
			mPicturesBestEngine.StartProcess();
			setListener(miSingleTapUp);
			miSingleTapUp = miChildSingleTapUp;
		}
	}
	private void init() {
		// Hidden until edit mode; onPicEditStart makes it visible.
		mPicBestLayout = (RelativeLayout) findViewById(R.id.picbest);
		mPicBestLayout.setVisibility(View.INVISIBLE);
		mPhotoView = (PicImgView) findViewById(R.id.largePhoto);

		// Left empty here and filled by setPicEditLayout; the null checks in setOrientation and
		// onDestroy rely on that.
		mSmallFaceViewArray = new ArcImageView[5];
		mflTutorial = (FrameLayout) findViewById(R.id.tutorial_layout);
		mSaveButton = (FrameLayout)findViewById(R.id.toolbar_save_layout);
		mConfirmButton = (FrameLayout)findViewById(R.id.toolbar_confirm_layout);
		mflInfoButton = (FrameLayout)findViewById(R.id.toolbar_Info_layout);
		
		mToolbarLayout = (RelativeLayout)findViewById(R.id.toolbar_layout);
		
		mConfirmButton.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
		mflInfoButton.setOnClickListener(this);
		
		mSaveButton.setVisibility(View.INVISIBLE);
		mRectView = (CustomView)findViewById(R.id.customView);
		
		mSmallAnimArray = new Animation[5];
		mLargeAnim = AnimationUtils.loadAnimation(this, R.anim.scale_animation);

		for (int i = 0; i < mSmallAnimArray.length; i++) {
			mSmallAnimArray[i] = AnimationUtils.loadAnimation(this,
					R.anim.scale_animation);
		}

		// Must follow the loading of mLargeAnim and all five small animations, since it attaches
		// listeners to each of them.
		setAnimationStartOrder();
		mCurrentRotateDegree = 0;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads only the header size of the first photo without decoding pixels; all burst frames
		// are taken to share this size.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mPhotos[0], opts);
		if (opts.outWidth * opts.outHeight > BURST13M) {
			is_13M = true;
		}
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Sizes are rounded down to even numbers, for example 4161 becomes 4160.
			int srcWidth = opts.outWidth / 2 * 2;
			int srcHeight = opts.outHeight / 2 * 2;		
			mPicturesBestEngine.init(srcWidth, srcHeight, mPhotos, mPhotos.length);
			mPicturesBestEngine.setProcessListener(BestShotEditActivity.this);
			
		} else {			
			
			int srcWidth = opts.outHeight / 2 * 2;
			int srcHeight = opts.outWidth / 2 * 2;
			// The two swaps cancel out: srcHeight here is the even outWidth, so the engine
			// receives (width, height) of the file in both orientations.
			mPicturesBestEngine.init(srcHeight, srcWidth, mPhotos, mPhotos.length);
			mPicturesBestEngine.setProcessListener(BestShotEditActivity.this);
		}		
		// Must run after mRectView is looked up above.
		InitPicScreen();
		
		if (is_13M) {
			// Only large images take their rotation from the file; smaller ones keep 0 unless
			// setOrientation is called later.
			int ori = Utils.getOrientation(mPhotos[0]);
			mCurrentRotateDegree = ori;
			setOrientation(ori);
		}
			
	}
	
	/**
	 * Gives the rect overlay the screen size and image size, so face rectangles can be scaled and
	 * placed. In portrait only the screen pair is swapped: the call becomes (SCREEN_HEIGHT,
	 * SCREEN_WIDTH, evenWidth, evenHeight), because srcHeight holds the even file width.
	 */
	private void InitPicScreen() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mPhotos[0], opts);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int srcWidth = opts.outWidth / 2 * 2;
			int srcHeight = opts.outHeight / 2 * 2;
			mRectView.init(SCREEN_WIDTH_INIT_ACTIVITY, SCREEN_HEIGHT_INIT_ACTIVITY,
						   srcWidth, srcHeight);
		} else {
			int srcWidth = opts.outHeight / 2 * 2;
			int srcHeight = opts.outWidth / 2 * 2;
			mRectView.init(SCREEN_HEIGHT_INIT_ACTIVITY, SCREEN_WIDTH_INIT_ACTIVITY,
						   srcHeight, srcWidth);
		}
		
		// Also called from setOrientation so the toolbar position follows each rotation change.
		setInfoBarLayout(getResources().getConfiguration().orientation);
	}
	
	/**
	 * Places the toolbar and the confirm button at the same spot: bottom-right in portrait,
	 * top-right in landscape. Because both share a position, onCandidateFaceClick calls
	 * bringToFront on the confirm button.
	 */
	private void setInfoBarLayout(int orientation){
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
												RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			lp.rightMargin = (int)getResources().getDimension(R.dimen.toolbar_image_margin_top);
			lp.bottomMargin = (int)getResources().getDimension(R.dimen.toolbar_image_margin_right);
			mToolbarLayout.setLayoutParams(lp);
			
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
											RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			lp2.rightMargin = (int)getResources().getDimension(R.dimen.toolbar_image_margin_top);
			lp2.bottomMargin = (int)getResources().getDimension(R.dimen.toolbar_image_margin_right);
			mConfirmButton.setLayoutParams(lp2);
		}else{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
												RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			// A value of 0 leaves the view unanchored to the bottom on these fresh params, so the
			// top margin decides its height.
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			lp.topMargin = (int)getResources().getDimension(R.dimen.toolbar_image_margin_top);
			lp.rightMargin = (int)getResources().getDimension(R.dimen.toolbar_image_margin_right);
			mToolbarLayout.setLayoutParams(lp);
			
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
											RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			lp2.topMargin = (int)getResources().getDimension(R.dimen.toolbar_image_margin_top);
			lp2.rightMargin = (int)getResources().getDimension(R.dimen.toolbar_image_margin_right);
			mConfirmButton.setLayoutParams(lp2);
		}		
	}

	private void setAnimationStartOrder() {
		// index of the first small face to animate, by number of candidate faces
		final int[] order = new int[] { -1, 0, 1, 1, 3, 3 };

		// Each listener in this method reveals one slot and hands on to the next, in the order 3,
		// 1, 0, 2, 4. Slots beyond the count are skipped, so with 4 candidates the chain runs 3,
		// 1, 0, 2 and then stops. Every path clears mBedoing where the chain stops.
		mLargeAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {

				int length = mCandidateFaceNum[mCurrentPerson];
				int firstStart = order[length];
				// With zero candidates no small slot exists, so the busy flag is released here.
				if (length > 0) {
					mSmallFaceViewArray[firstStart].setVisibility(View.VISIBLE);
					mSmallFaceViewArray[firstStart]
							.startAnimation(mSmallAnimArray[firstStart]);
				} else {
					mBedoing = false;
				}
			}
		});

		mSmallAnimArray[3].setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Slot 3 only starts the chain when there are 4 or more candidates, so slot 1
				// always follows.
				if (mCandidateFaceNum[mCurrentPerson] > 1) {
					mSmallFaceViewArray[1].setVisibility(View.VISIBLE);
					mSmallFaceViewArray[1]
							.startAnimation(mSmallAnimArray[1]);
				} else {
					mBedoing = false;
				}
			}
		});

		mSmallAnimArray[1].setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (mCandidateFaceNum[mCurrentPerson] > 0) {
					mSmallFaceViewArray[0].setVisibility(View.VISIBLE);
					mSmallFaceViewArray[0]
							.startAnimation(mSmallAnimArray[0]);
				} else {
					mBedoing = false;
				}
			}
		});
		
	    mSmallAnimArray[0].setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				// With exactly 2 candidates the chain ends here, after slots 1 and 0.
				if(mCandidateFaceNum[mCurrentPerson] > 2){
					mSmallFaceViewArray[2].setVisibility(View.VISIBLE);
					mSmallFaceViewArray[2].startAnimation(mSmallAnimArray[2]);
				}
				else{
					mBedoing = false;
				}
			}
		});

		mSmallAnimArray[2].setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				// Slot 4 is reached only with 5 candidates.
				if(mCandidateFaceNum[mCurrentPerson] > 4){
					mSmallFaceViewArray[4].setVisibility(View.VISIBLE);
					mSmallFaceViewArray[4].startAnimation(mSmallAnimArray[4]);
				}else{
					mBedoing = false;
				}
			}
						
		});
		
		mSmallAnimArray[4].setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mBedoing = false;	
			}
		});

	}
	@Override
	public void onConfigurationChanged(Configuration config) {
		
		// Rebuilds the overlay mapping for the new screen orientation before anything else reads
		// it.
		InitPicScreen();
		if (mCurrentState == STATE_PIC_EDIT) {
			// While editing, PicEditStart is issued again.
			mPicturesBestEngine.PicEditStart();
		}
		if (mTutorial_CurrentContent != 3) {
			// ShowTutorial removes the old tutorial and inflates one for the new orientation,
			// staying on the same page.
			ShowTutorial();
		}
		super.onConfigurationChanged(config);
	}

	private void ShowTutorial() {
		// Removing first leaves mTutorial null, so the inflate below always uses the current
		// orientation's layout.
		removeAllAppsTutorial();
		if (mCurrentState == STATE_LARGE_PHOTO || mCurrentState == STATE_NO_PERSON) {
			// Only in the two states where the save button is offered.
			mSaveButton.setVisibility(View.VISIBLE);
		}
		if(mTutorial_CurrentContent != 3){
			if(mTutorial == null){
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					mTutorial = (RelativeLayout)RelativeLayout.inflate(this, R.layout.tutorial_land, null);
					mflTutorial.addView(mTutorial);
					
					// Found through the activity after adding, so it resolves to the view inside
					// the tutorial just inflated.
					Tutorial_Layout cling = (Tutorial_Layout)findViewById(R.id.cling);
					cling.SetOnTutorialChangeListener(this);
					cling.init();
					cling.setOrientation(mTutorial_CurrentContent,0);
				} else {
					mTutorial = (RelativeLayout)RelativeLayout.inflate(this, R.layout.tutorial_port, null);
					mflTutorial.addView(mTutorial);
					
					Tutorial_Layout cling = (Tutorial_Layout)findViewById(R.id.cling);
					cling.SetOnTutorialChangeListener(this);
					cling.init();
					cling.setOrientation(mTutorial_CurrentContent,0);
				}
			}
		}
	}
	
	private void setFirstImage() {

		final int SCREEN_WIDTH = SCREEN_WIDTH_INIT_ACTIVITY;
		final int SCREEN_HEIGHT = SCREEN_HEIGHT_INIT_ACTIVITY;
		
		// Scaled to the screen size times screenScaleSize; shown until processing replaces it with
		// the reference photo.
		Bitmap firstImage = Utils.getBitmapFromPath(
			this.mPhotos[0], (int) (SCREEN_WIDTH * screenScaleSize),
			(int) (SCREEN_HEIGHT * screenScaleSize));

		mPhotoView.setImageBitmap(firstImage);
	}

	/**
	 * Applies a rotation to every face, photo and overlay view that exists. Arrays and views may
	 * still be null before processing or before the edit layout is inflated. mCurrentRotateDegree
	 * is not changed here.
	 */
	protected void setOrientation(int ori) {
		
		if (mPersonViewArray != null) {
			for (int i = 0; i < mPersonViewArray.length; i++) {
				if (mPersonViewArray[i] != null) {
					mPersonViewArray[i].setRotateDegress(ori);
				}
			}
		}

		if (mSmallFaceViewArray != null) {
			for (int i = 0; i < mSmallFaceViewArray.length; i++) {
				if (mSmallFaceViewArray[i] != null) {
					mSmallFaceViewArray[i].setRotateDegress(ori);
				}
			}
		}
		if (mLargeFaceView != null) {
			mLargeFaceView.setRotateDegress(ori);
		}
		if (mPhotoView != null) {
			mPhotoView.setRotateDegress(ori);
		}
		if (mRectView != null) {
			mRectView.setRotateDegress(ori);			
		}
		setInfoBarLayout(getResources().getConfiguration().orientation);
		if (mTutorial_CurrentContent != 3) {
			ShowTutorial();
		}
	}

	public void onClick(View v) {
		// All clicks are ignored while an animation chain or engine step is pending.
		if (mBedoing) return;
		
		
		// Runs for every click. It only acts when v is one of the person thumbnails, and it never
		// matches the ids tested below.
		onPersonChoose(v);

		if (v.getId() == R.id.smallface1) {
			onCandidateFaceClick(0);
		} else if (v.getId() == R.id.smallface2) {
			onCandidateFaceClick(1);
		} else if (v.getId() == R.id.smallface3) {
			onCandidateFaceClick(2);
		} else if (v.getId() == R.id.smallface4) {
			onCandidateFaceClick(3);
		} else if (v.getId() == R.id.smallface5) {
			onCandidateFaceClick(4);
		} else if (v.getId() == R.id.largeface){
			// the large face itself has no action
		}else if (v.getId() == R.id.toolbar_confirm_layout) {
			// Cleared in onPicEditFinish. Both choice arrays go to the engine, and pending choices
			// become applied there.
			mBedoing = true;
			showProgressDialog();
			mPicturesBestEngine.WriteNativeHistory(mReplaceHistoryArray, mChangeTempArray);						
        }else if (v.getId() == R.id.toolbar_save_layout) {
        	// Save is ignored in edit mode; the user must confirm or go back first.
        	if (mCurrentState != STATE_PIC_EDIT) {
	    		mBedoing = true;
	    		mSaveButton.setVisibility(View.INVISIBLE);	
	    		// A merged result is saved only when faces exist and at least one applied choice
	    		// is not candidate 0. Otherwise the reference photo is copied unchanged.
	    		if (STATE_NO_PERSON != mCurrentState && getIsPhotoEdited()) {
					mPicturesBestEngine.SaveMergeResult();
				} else {
					mPicturesBestEngine.SaveDirect();
				}	    		    			
	    	}				
		}else if(v.getId() == R.id.toolbar_Info_layout){
			// Opens the tutorial at its first page; 3 would mean closed.
			mTutorial_CurrentContent = 0;
			ShowTutorial();
		}
	}

	/**
	 * Maps a clicked thumbnail back to its person index. Tapping the person already shown does
	 * nothing. A switch sets the busy flag, which the reveal chain started by mLargeAnim clears.
	 */
	private void onPersonChoose(View v) {
		for (int i = 0; i < mPersonNum; i++) {
			if (v == mPersonViewArray[i]) {
				if (mCurrentPerson != i) {
					mBedoing = true;
					setPersonChooseIndex(i);
					setCurrentSmallFaceView();
					mLargeFaceView.startAnimation(mLargeAnim);
				}
				break;
			}
		}
	}

	/**
	 * Refills the small slots for mCurrentPerson, using candidates 0 to n-1 in slots 0 to n-1.
	 * Slots are left invisible here; the animation chain makes them visible one by one.
	 */
	private void setCurrentSmallFaceView() {
		for (int i = 0; i < 5; i++) {
			mSmallFaceViewArray[i].setVisibility(View.INVISIBLE);
		}

		for (int j = 0; j < mDotImage.length; j++) {
			findViewById(mDotImage[j]).setVisibility(View.INVISIBLE);
		}
		
		int CandidateFaceNum = mCandidateFaceNum[mCurrentPerson];
		for (int i = 0; i < CandidateFaceNum; i++) {
			byte[] smallFaceData = mProcessResult
					.GetFaceGroupInfo()[mCurrentPerson].GetFaceGroup()[i]
					.GetFaceImg();
			Bitmap bitmap = Utils.getBitmapFromByte(smallFaceData,
					(int) getResources().getDimension(R.dimen.small_face_frame_width),
					(int) getResources().getDimension(R.dimen.small_face_frame_height));
			
			if (bitmap != null) {
				Bitmap roundBitmap = Utils.getRoundedCornerBitmap(bitmap);
				// Only the rounded copy is kept by the view, so the decoded original can be freed
				// at once.
				bitmap.recycle();
				mSmallFaceViewArray[i].setFaceSource(roundBitmap, R.drawable.camera_best_shot_frame_nor,				
						R.drawable.camera_best_shot_frame_sel);
				mSmallFaceViewArray[i].setRotateDegress(mCurrentRotateDegree);
				mSmallFaceViewArray[i].setFaceSize((int) 
						getResources().getDimension(R.dimen.small_face_width),
						(int) getResources().getDimension(R.dimen.small_face_height));
				mSmallFaceViewArray[i].setOnClickListener(this);
			}
			
			if (i >= 1) {
				// Dots sit between faces, so 3 candidates show dots 1 and 2.
				findViewById(mDotImage[i - 1]).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Moves the selection highlight to a new person and restores that person's pending candidate
	 * from mChangeTempArray. Switching away and back therefore keeps an unconfirmed pick.
	 */
	private void setPersonChooseIndex(int newPerson) {
		if (newPerson < 0 || newPerson > mPersonNum)
			return;

		if (mCurrentPerson >= 0 && mCurrentPerson <= mPersonNum) {
			if (mPersonViewArray[mCurrentPerson] != null)
				mPersonViewArray[mCurrentPerson].setIsSelected(false);
		}

		mCurrentPerson = newPerson;
		onCandidateFaceClick(mChangeTempArray[mCurrentPerson]);
		if (mPersonViewArray[mCurrentPerson] != null)
			mPersonViewArray[mCurrentPerson].setIsSelected(true);
	}

	/**
	 * Records newFace as the pending choice for the current person and redraws the large face from
	 * it. The check rejects negatives and counts above the person's candidate total.
	 */
	private void onCandidateFaceClick(int newFace) {
		if (newFace < 0 || newFace > mCandidateFaceNum[mCurrentPerson])
			return;

		// Deselects the old slot before mCurrentCandidate is overwritten, so only one slot stays
		// highlighted.
		if (mCurrentCandidate >= 0 && mCurrentCandidate <= mSmallFaceViewArray.length) {
			if (mSmallFaceViewArray[mCurrentCandidate] != null)
				mSmallFaceViewArray[mCurrentCandidate].setIsSelected(false);
		}

		mCurrentCandidate = newFace;
		mChangeTempArray[mCurrentPerson] = newFace;

		// Needs both mCurrentPerson and mCurrentCandidate set, because it reads the face at that
		// pair.
		setCurrentLargeFaceView();
		if (mSmallFaceViewArray[mCurrentCandidate] != null)
			mSmallFaceViewArray[mCurrentCandidate].setIsSelected(true);
		
		mConfirmButton.bringToFront();
		// The info button is hidden during editing and shown again by the finish callbacks and by
		// Back.
		mflInfoButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Decodes the chosen candidate's face bytes at the shot-frame diameter, then shows a rounded
	 * copy with the same frame for both normal and selected states.
	 */
	private void setCurrentLargeFaceView() {
		byte[] largeFaceData = mProcessResult
				.GetFaceGroupInfo()[mCurrentPerson].GetFaceGroup()[mCurrentCandidate]
				.GetFaceImg();
		Bitmap bitmap = Utils.getBitmapFromByte(largeFaceData,
				(int) getResources().getDimension(R.dimen.shot_frame_diameter),
				(int) getResources().getDimension(R.dimen.shot_frame_diameter));
		
		if (bitmap != null) {
			Bitmap roundBitmap = Utils.getRoundedCornerBitmap(bitmap);
			bitmap.recycle();
			mLargeFaceView.setFaceSource(roundBitmap, R.drawable.camera_shot_main_frame,				
					R.drawable.camera_shot_main_frame);
			mLargeFaceView.setRotateDegress(mCurrentRotateDegree);
			mLargeFaceView.setFaceSize((int) 
					getResources().getDimension(R.dimen.shot_frame_diameter),
					(int) getResources().getDimension(R.dimen.shot_frame_diameter));
		}		
	}

	@Override
	public void onProcessImgStart() {
		showProgressDialog();
	}
	
	@Override
	public void onProcessImgFinish() {
		
		// The engine picks which burst frame serves as the base; saving and the no-edit path use
		// this same index.
		mReferenceImageId = mPicturesBestEngine.getImageId();
		mProcessResult = mPicturesBestEngine.getProcessResult();
		
		String imagePath = mPhotos[mReferenceImageId];
		Bitmap referenceImage = null;		
		referenceImage = Utils.getBitmapFromPath(imagePath, 
				(int) (SCREEN_WIDTH_INIT_ACTIVITY * screenScaleSize),
				(int) (SCREEN_HEIGHT_INIT_ACTIVITY * screenScaleSize));		
		mPhotoView.setImageBitmap(referenceImage);
		
		mSaveButton.setVisibility(View.VISIBLE);
		mflInfoButton.setVisibility(View.VISIBLE);
		// The confirm button only appears in edit mode.
		mConfirmButton.setVisibility(View.INVISIBLE);
		
		mFaceRectArray = mPicturesBestEngine.getRectVector();

		mRectView.drawFacePath(mFaceRectArray);
		mPersonNum = mPicturesBestEngine.getPersonNum();
		// Allocated here but filled in onPicEditStart, when the thumbnails are inflated.
		mPersonViewArray = new RectImageView_Person[mPersonNum];
		mReplaceHistoryArray = new int[mPersonNum];
		mChangeTempArray = new int[mPersonNum];
		mCandidateFaceNum = new int[mPersonNum];
		for (int i = 0; i < mPersonNum; i++) {
			// The group length is the number of candidate faces for person i and drives the slots
			// and dots.
			mCandidateFaceNum[i] = mProcessResult.GetFaceGroupInfo()[i].GetFaceGroup().length;
			CameraLog.e("picbest_dev", "FaceDetectProcess face num = " + mCandidateFaceNum[i]);
			// Both arrays start at candidate 0 for everyone, which is the unedited state.
			mReplaceHistoryArray[i] = 0;
			mChangeTempArray[i] = 0;
		}
		
		mCurrentState = STATE_LARGE_PHOTO;
		hideProgressDialog();
		CheckFirstEnter();
		mBedoing = false;
		// mTime becomes the time elapsed since the value it held when processing began.
		mTime = System.currentTimeMillis() - mTime;
	}


	@Override
	public void onSaveDirect() {
		// mkdir creates only the last directory level, so the parent of mresultDir must already
		// exist.
		File file = new File(mresultDir);
		if (!file.exists()) {
			file.mkdir();
		}
		long dateTaken = System.currentTimeMillis();


		// The name comes from the capture time, and the same time and name are passed to the media
		// scanner.
		String mName = Util.CreateJpegName(dateTaken);
		SaveFileName = Util.MakeStringBuilder(mName, ".jpg");
		String mImagePath = Util.MakeStringBuilder(file.getPath(), "/",SaveFileName);
		// Copies the reference photo bytes unchanged into the result folder.
		Utils.saveFileFromPath(mPhotos[mReferenceImageId], Util.MakeStringBuilder(mresultDir, File.separator), SaveFileName);

		CheckMediaScanner(mName, mImagePath, dateTaken);
		
		mPicBestLayout.setVisibility(View.INVISIBLE);
		mRectView.setVisibility(View.INVISIBLE);
		// In the confirm state, Back falls through to the default handling.
		mCurrentState = STATE_PIC_CONFIRM;
		mBedoing = false;
	}
	
	@Override
	public void onSaveMergeResult() {
		// Reads the file that onPicEditFinish writes under the same name with
		// Utils.SaveoneLocalFile.
		String srcPath = getFileStreamPath("tempImage.jpg").getPath();			
		File file = new File(mresultDir);
		if (!file.exists()) {
			file.mkdir();
		}
		long dateTaken = System.currentTimeMillis();


		String mName = Util.CreateJpegName(dateTaken);
		SaveFileName = Util.MakeStringBuilder(mName, ".jpg");
		String mImagePath = Util.MakeStringBuilder(file.getPath(), "/",SaveFileName);
		Utils.saveFileFromPath(srcPath, Util.MakeStringBuilder(mresultDir, File.separator), SaveFileName);

		CheckMediaScanner(mName, mImagePath, dateTaken);
		mRectView.setVisibility(View.INVISIBLE);
		mCurrentState = STATE_PIC_CONFIRM;
		mBedoing = false;
	}


	@Override
	public void onProcessImgNoFace() {
		
		mReferenceImageId = 0;		
		// Without a first photo there is nothing to show, so a toast is raised and the activity
		// closes.
		if (mPhotos[mReferenceImageId] == null)
		{
			Util.ShowDisableCustomToast(BestShotEditActivity.this, 136);
			finish();
			return;
		}		
		String imagePath = mPhotos[mReferenceImageId];
		Bitmap referenceImage = null;		
		referenceImage = Utils.getBitmapFromPath(imagePath, 
				(int) (SCREEN_WIDTH_INIT_ACTIVITY * screenScaleSize),
				(int) (SCREEN_HEIGHT_INIT_ACTIVITY * screenScaleSize));		
		mPhotoView.setImageBitmap(referenceImage);
		
		mSaveButton.setVisibility(View.VISIBLE);
		mflInfoButton.setVisibility(View.VISIBLE);
		mConfirmButton.setVisibility(View.INVISIBLE);
		
		mCurrentState = STATE_NO_PERSON;
		hideProgressDialog();
		mBedoing = false;
		// A duration of 0 is Toast.LENGTH_SHORT.
		Toast.makeText(this, R.string.burstshot_noti_no_face, 0).show();
		CheckFirstEnter();
	}
		
	/**
	 * Builds the edit panel for the current orientation. The person thumbnails always show face 0
	 * of each group, whatever candidate is chosen. The method then selects the tapped person and
	 * scrolls it into view. Starting mLargeAnim launches the small-face reveal chain that clears
	 * mBedoing.
	 */
	@Override
	public void onPicEditStart() {
		
		setPicEditLayout();
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			for (int i = 0; i < mPersonViewArray.length; i++) {
				View templateView = LinearLayout.inflate(this,
						R.layout.facelistview_port, null);
				RectImageView_Person imageView = (RectImageView_Person) templateView
						.findViewById(R.id.faceImage);
				byte[] personFaceData = mProcessResult
						.GetFaceGroupInfo()[i].GetFaceGroup()[0].GetFaceImg();
				Bitmap bitmap = Utils.getBitmapFromByte(personFaceData,
						(int) getResources().getDimension(
								R.dimen.top_face_width),
						(int) getResources().getDimension(
								R.dimen.top_face_height));
				imageView.setFaceSource(bitmap);
				imageView.setRotateDegress(mCurrentRotateDegree);
				mPersonViewArray[i] = imageView;
				imageView.setOnClickListener(this);
				// Inserted at position i, so the row order matches the person indices used by
				// onPersonChoose.
				mPersonLayout.addView(templateView, i);
			}
		} else {
			for (int i = 0; i < mPersonViewArray.length; i++) {
				View templateView = LinearLayout.inflate(this,
						R.layout.facelistview_land, null);
				RectImageView_Person imageView = (RectImageView_Person) templateView
						.findViewById(R.id.faceImage);
				byte[] personFaceData = mProcessResult
						.GetFaceGroupInfo()[i].GetFaceGroup()[0].GetFaceImg();
				Bitmap bitmap = Utils.getBitmapFromByte(personFaceData,
						(int) getResources().getDimension(
								R.dimen.top_face_width),
						(int) getResources().getDimension(
								R.dimen.top_face_height));
				
				imageView.setFaceSource(bitmap);
				imageView.setRotateDegress(mCurrentRotateDegree);
				mPersonViewArray[i] = imageView;
				imageView.setOnClickListener(this);
				mPersonLayout.addView(templateView, i);
			}
		}

		// Uses the person index that getPersonChoose stored from the tap.
		setPersonChooseIndex(mPersonChoose);
		setScrollBarLocation(mPersonChoose, SCROLL_MOVE_STEP);

		setCurrentSmallFaceView();
		mLargeFaceView.startAnimation(mLargeAnim);
		mPicBestLayout.setVisibility(View.VISIBLE);
		
		if (mFirstTimeEdit) {
			// Passes the first person and candidate shown to the engine, once per activity.
			mPicturesBestEngine.getLargeFace(mCurrentPerson, mCurrentCandidate);
			mFirstTimeEdit = false;
		}
	}

	/**
	 * Clears and re-inflates the edit view, so calling it again after a rotation does not stack
	 * layouts. Both layouts use the id facescroll, and the scroll view of the wrong type is set to
	 * null.
	 */
	private void setPicEditLayout() {
		mPicBestLayout.removeAllViews();
		View EditView;
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			EditView = LinearLayout.inflate(this, R.layout.picbestedit_port,
					null);
			mPicBestLayout.addView(EditView);
			mPicBestLayout.setBackgroundResource(R.drawable.camera_shot_main_dim_bg);
			mScrollView = null;
			mhScrollView = (HorizontalScrollView) findViewById(R.id.facescroll);
		} else {
			EditView = LinearLayout.inflate(this, R.layout.picbestedit_land,
					null);
			mPicBestLayout.addView(EditView);
			mPicBestLayout.setBackgroundResource(R.drawable.camera_shot_main_dim_bg_land);
			mhScrollView = null;
			mScrollView = (ScrollView) findViewById(R.id.facescroll);
		}

		// Looked up again every time, because the inflated views are new.
		mSmallFaceViewArray[0] = (ArcImageView) findViewById(R.id.smallface1);
		mSmallFaceViewArray[1] = (ArcImageView) findViewById(R.id.smallface2);		
		mSmallFaceViewArray[2] = (ArcImageView) findViewById(R.id.smallface3);
		mSmallFaceViewArray[3] = (ArcImageView) findViewById(R.id.smallface4);
		mSmallFaceViewArray[4] = (ArcImageView) findViewById(R.id.smallface5);
		mLargeFaceView = (ArcImageView) findViewById(R.id.largeface);
		
		mPersonLayout = (LinearLayout) findViewById(R.id.facelayout);
		mPersonLayout.removeAllViews();

	}
	
	private void CheckFirstEnter() {
		// The flag is written before the tutorial is shown, so it opens automatically only once.
		if (Utils.isFirstEntered(this, IS_FIRST_ENTERED)) {
			Utils.setFirstEntered(this, IS_FIRST_ENTERED);
			mTutorial_CurrentContent = 0;
			ShowTutorial();
		}
	}

	/**
	 * Computes how far to scroll the person row so the chosen thumbnail is visible. With more than
	 * 5 persons and 247 as the step: in a list of 8, index 2 gives 0, index 4 gives (4-2)*247 =
	 * 494, and index 6 is within 3 of the end, giving (8-4)*247 = 988.
	 */
	private void setScrollBarLocation(int index, int step) {
		
		mScrollY = 0;
		if (5 >= mPersonNum) {
			mScrollY = 0;
		} else if (index < 3) {
			mScrollY = 0;
		} else if (mPersonNum - index < 3) {
			mScrollY = (mPersonNum - 4) * step;
		} else if (index > 2) {
			mScrollY = (index - 2) * step;
		}

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && mScrollView != null) {
			// Posted so the scroll runs after the just-inflated row has been laid out and has a
			// scrollable size.
			mScrollView.post(new Runnable() {
                public void run() {
                	mScrollView.scrollTo(0, mScrollY);
                }
            });
		}
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && mhScrollView != null) {
			mhScrollView.post(new Runnable() {
                public void run() {
                	mhScrollView.scrollTo(mScrollY, 0);
                }
            });
		}		
	}

	@Override
	protected void onDestroy() {
		// Detaches the tutorial before the base class tears down.
		removeAllAppsTutorial();
		super.onDestroy();

		// Frees the bitmaps held by the face and photo views, then drops references to them.
		if (mSmallFaceViewArray != null) {
			for (int i = 0; i < mSmallFaceViewArray.length; i++) {
				if (mSmallFaceViewArray[i] != null) {
					mSmallFaceViewArray[i].bitmapRecycle();
				}
			}
		}

		if (mPhotoView != null) {
			mPhotoView.bitmapRecycle();
		}

		if (mLargeFaceView != null) {
			mLargeFaceView.bitmapRecycle();
		}
		bestface_resetResouceonDestroy();
	}
	
	/**
	 * Nulls view, animation and result references so they can be collected.
	 */
	private void bestface_resetResouceonDestroy() {
		 if (mPicBestLayout != null) mPicBestLayout = null;
		 if (mPersonLayout != null) mPersonLayout = null;
		 if (mScrollView != null) mScrollView = null;
		 if (mhScrollView != null) mhScrollView = null;
		 if (mSaveButton != null) mSaveButton = null;
		 if (mflInfoButton != null) mflInfoButton = null;
		 if (mConfirmButton != null) mConfirmButton = null;
		 if (mRectView != null) mRectView = null;
		 if (mLargeAnim != null) mLargeAnim = null;
		 if (mSmallAnimArray != null) mSmallAnimArray = null;
		 if (mProcessResult != null) mProcessResult = null;
		 if (mSmallFaceViewArray != null) mSmallFaceViewArray = null;
		 if (mFaceRectArray != null) mFaceRectArray = null;
		 if (mCandidateFaceNum != null) mCandidateFaceNum = null;
	}	

	@Override
	public void onBackPressed() {
		
		if (mBedoing) {
			return;
		}
		
		// An open tutorial takes the first Back press, which dismisses it.
		if(mTutorial_CurrentContent != 3){
			Tutorial_Layout cling = (Tutorial_Layout)findViewById(R.id.cling);
			if(cling != null)
				cling.dimiss();
		}else{
			if (mCurrentState == STATE_LARGE_PHOTO || mCurrentState == STATE_NO_PERSON) {
				bestface_createNprocess_Popup();
			} else if (mCurrentState == STATE_PIC_EDIT) {
				// Leaves edit mode without applying anything. mReplaceHistoryArray is untouched,
				// and the next tap copies it back over the pending choices.
				mCurrentState = STATE_LARGE_PHOTO;
				mSaveButton.setVisibility(View.VISIBLE);
				mflInfoButton.setVisibility(View.VISIBLE);
				mPicBestLayout.setVisibility(View.INVISIBLE);
				mConfirmButton.setVisibility(View.INVISIBLE);
			}else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Finds the face rectangle, if any, that contains the screen point (x, y), and stores its
	 * index in mPersonChoose. Each rectangle is scaled from image coordinates by 1/zoomSize,
	 * shifted by the overlay offset, and rotated to match mCurrentRotateDegree. The first match
	 * wins. The result is -1 on a miss or for any other rotation value.
	 */
	private int getPersonChoose(int x, int y) {
		
		int index = -1;
		Rect newRect = new Rect();
		float zoomSize = mRectView.getZoomSize();
		int offsetX = mRectView.getOffsetX();
		int offsetY = mRectView.getOffsetY();
		int Screen_Width;
		int Screen_height;
		// For large images in portrait, width and height are swapped to match the rotated mapping.
		if (is_13M) {		
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				Screen_Width = SCREEN_WIDTH_INIT_ACTIVITY;
				Screen_height = SCREEN_HEIGHT_INIT_ACTIVITY;
			}else{
				Screen_Width = SCREEN_HEIGHT_INIT_ACTIVITY;
				Screen_height = SCREEN_WIDTH_INIT_ACTIVITY;
			}		
		} else {
			Screen_Width = SCREEN_WIDTH_INIT_ACTIVITY;
			Screen_height = SCREEN_HEIGHT_INIT_ACTIVITY;			
		}
		
		if(ORIENTATION_0 == mCurrentRotateDegree){
			for(int i = 0; i < mFaceRectArray.size(); i++){
				Rect rectItem = mFaceRectArray.elementAt(i);
				// At 0° there is no rotation; for example, left 400 with zoom 2 and offsetX 30
				// gives 230.
				newRect.left = (int)(rectItem.left / zoomSize) + offsetX;
				newRect.top = (int)(rectItem.top / zoomSize) + offsetY;
				newRect.right = (int)(rectItem.right / zoomSize) + offsetX;
				newRect.bottom = (int)(rectItem.bottom / zoomSize) + offsetY;
				
				if(newRect.contains(x, y)){
					index = i;
					mPersonChoose = index;
					return index;
				}
			}
		}else if (ORIENTATION_270 == mCurrentRotateDegree){
			for(int i = 0; i < mFaceRectArray.size(); i++){
				Rect rectItem = mFaceRectArray.elementAt(i);
				// At 270° the image x axis runs down the screen, so top and bottom become the
				// horizontal edges and right and left become the vertical edges, flipped against
				// the screen height.
				newRect.left = (int)(offsetX + rectItem.top / zoomSize);
				newRect.top = (int)(Screen_height - (offsetY + rectItem.right / zoomSize));
				newRect.right = (int)(offsetX + rectItem.bottom / zoomSize);
				newRect.bottom = (int)(Screen_height - (offsetY + rectItem.left / zoomSize));
				if(newRect.contains(x, y)){
					index = i;
					mPersonChoose = index;
					return index;
				}
			}
		}else if (ORIENTATION_90 == mCurrentRotateDegree){
			for(int i = 0; i < mFaceRectArray.size(); i++){
				Rect rectItem = mFaceRectArray.elementAt(i);
				// At 90° the flip is against the screen width. For example, with width 1280,
				// bottom 600, zoom 2 and offsetX 40, left = 1280 - (40 + 300) = 940.
				newRect.left = (int)(Screen_Width - (offsetX + rectItem.bottom / zoomSize));
				newRect.top = (int)(offsetY + rectItem.left / zoomSize);
				newRect.right = (int)(Screen_Width - (offsetX + rectItem.top / zoomSize));
				newRect.bottom = (int)(offsetY + rectItem.right / zoomSize);
				if(newRect.contains(x, y)){
					index = i;
					mPersonChoose = index;
					return index;
				}
			}
		}else if (ORIENTATION_180 == mCurrentRotateDegree){
			for(int i = 0; i < mFaceRectArray.size(); i++){
				Rect rectItem = mFaceRectArray.elementAt(i);
				// At 180° both axes are flipped, so each edge is mirrored against the screen size.
				newRect.left = (int)(Screen_Width - (rectItem.right / zoomSize + offsetX));
				newRect.top = (int)(Screen_height - (rectItem.bottom / zoomSize + offsetY));
				newRect.right = (int)(Screen_Width - (rectItem.left / zoomSize + offsetX));
				newRect.bottom = (int)(Screen_height - (rectItem.top / zoomSize + offsetY));
				
				if(newRect.contains(x, y)){
					index = i;
					mPersonChoose = index;
					return index;
				}
			}
		}
		return index;
	}
	
	@Override
	public void onPicEditFinish() {
		
		// Commits every pending choice, making it the applied history.
		for (int i = 0; i < mChangeTempArray.length; i++) {
			if (mReplaceHistoryArray[i] != mChangeTempArray[i]) {
				mReplaceHistoryArray[i] = mChangeTempArray[i];
			}
		}
		// Called only to refresh mIsPhotoEdited; the return value is not used.
		getIsPhotoEdited();
		byte[] preResult = mPicturesBestEngine.getMergeResult();
		if (preResult != null) {
			String fileSaveNameString = "tempImage.jpg";
			// Keeps the merged bytes on disk as tempImage.jpg so onSaveMergeResult can copy them
			// later.
			Utils.SaveoneLocalFile(this, fileSaveNameString, preResult);
			Bitmap bitmap = Utils.getBitmapFromByte(preResult,
					(int) (SCREEN_WIDTH_INIT_ACTIVITY * screenScaleSize),
					(int) (SCREEN_HEIGHT_INIT_ACTIVITY * screenScaleSize));
			mPhotoView.setImageBitmap(bitmap);
			
			mSaveButton.setVisibility(View.VISIBLE);
			mflInfoButton.setVisibility(View.VISIBLE);
			mConfirmButton.setVisibility(View.INVISIBLE);
			
			mPicBestLayout.setVisibility(View.INVISIBLE);
			// Only a non-null merge returns to the photo view. Otherwise the edit panel stays open
			// in STATE_PIC_EDIT.
			mCurrentState = STATE_LARGE_PHOTO;
		}
		
		// Face positions can change after a merge, so rectangles are fetched and drawn again.
		mFaceRectArray = mPicturesBestEngine.getRectVector();

		mRectView.drawFacePath(mFaceRectArray);
		
		hideProgressDialog();
		mBedoing = false;
	}
	
	@Override
	public void OnChangePage(int nIndex) {
		// Tracks the tutorial page; page 3 is treated as closed elsewhere.
		mTutorial_CurrentContent = nIndex;
	}

	/**
	 * Returns true when any person's applied choice is not candidate 0. It returns false before
	 * processing finishes, while the array is still null.
	 */
	public boolean getIsPhotoEdited() {
		mIsPhotoEdited = false;
		if(mReplaceHistoryArray == null)
			return mIsPhotoEdited;
		
		for ( int i = 0; i<mReplaceHistoryArray.length; i++ )
		{
			if ( mReplaceHistoryArray[i] != 0 )
			{
				mIsPhotoEdited = true;
				break;
			}
		}
				
		return mIsPhotoEdited;
	}

	/**
	 * Tap handler for the photo. Only in STATE_LARGE_PHOTO, a tap inside a face rectangle enters
	 * edit mode; all other taps are dropped.
	 */
	IsingleTapUp miChildSingleTapUp = new IsingleTapUp(){

		@Override
		public void ontouch(int x, int y) {

			if(mBedoing)	return;
			if(mFaceRectArray == null) return;
			switch(mCurrentState){
				case STATE_LARGE_PHOTO:
					int person = getPersonChoose(x, y);
					if(person != -1){
						mBedoing = true;
						// Resetting the pending choices to the applied ones discards any picks
						// abandoned with Back.
						for (int i = 0; i < mChangeTempArray.length; i++) {
							mChangeTempArray[i] = mReplaceHistoryArray[i]; // start editing from the applied choices
						}
						mSaveButton.setVisibility(View.INVISIBLE);
						mConfirmButton.setVisibility(View.VISIBLE);
						mPicturesBestEngine.PicEditStart();
						mCurrentState = STATE_PIC_EDIT;
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Hides and detaches the tutorial and sets mTutorial to null, which lets ShowTutorial inflate
	 * a new one.
	 */
	public void removeAllAppsTutorial(){
		if(mTutorial != null){
			mTutorial.setVisibility(View.GONE);
			mflTutorial.removeView(mTutorial);
			mTutorial = null;
		}
	}
	
	@Override
	protected void bestface_deleteTempFile() {
		super.bestface_deleteTempFile();
		// Deletes bestshot_1.jpg to bestshot_5.jpg from the bestface folder after the base
		// cleanup; missing files are skipped.
		for( int i = 1; i< 6; i++)		{
			String FPath = Util.MakeStringBuilder("/data/data/com.almero.app.vegacamera/files/bestface/", "bestshot_", String.valueOf(i), ".jpg");
			File f = new File(FPath);
			if(f.exists())
				f.delete();
		}
	}
}
