/*
 * Shows a burst of self-shot photos so the user can pick one and save it unchanged. onCreate wires
 * views and animations, shows the current photo and starts the engine, with this activity
 * registered as its process listener. onProcessImgFinish then builds the thumbnail strip through
 * onPicEditStart and reveals the save button. Tapping a thumbnail moves the selection highlight
 * and fades in that photo, tapping the image slides the thumbnail menu in or out, and onSaveDirect
 * copies the chosen photo's file. mCurrentPerson, mOrientation and is_13M are shared by these
 * paths, and orientation changes rebuild the edit layout in place.
 */
package com.almero.app.vegacamera.picbest;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.picbest.app.PicImgView;
import com.almero.app.vegacamera.picbest.app.ProcessListener;
import com.almero.app.vegacamera.picbest.app.Tutorial_Layout;
import com.almero.app.vegacamera.picbest.util.Utils;
import com.almero.app.vegacamera.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SelfShotEditActivity extends ArcPicturesBestInitActivity implements Tutorial_Layout.ISetTutorialChangeListener,
View.OnClickListener,ProcessListener{
	private RelativeLayout mPicBestLayout;
	private FrameLayout mSaveButton;
	/**
	 * Index of the selected photo in both mPhotos and mPersonViewArray; it starts at 0, so the
	 * first photo shows until a thumbnail is tapped.
	 */
	private int mCurrentPerson;
	private int mCurrentRotateDegree;
	private LinearLayout mThumbMenu;
	/**
	 * onPicEditStart indexes this array from 0 to Pic_Num - 1, so self_number_of_images must not
	 * exceed its three entries.
	 */
	private int[] mThumbImage= new int[] {R.id.thumb_selfimg_1,R.id.thumb_selfimg_2,R.id.thumb_selfimg_3};	

	private Animation maniThumb_menu_up;
	private Animation maniThumb_menu_down;
	private Animation maniThumb_menu_right;
	private Animation maniThumb_menu_left;
	/**
	 * Fade used when switching photos; its start listener swaps in the new bitmap, so the photo
	 * appears while fading from 30% to full opacity.
	 */
	private Animation animation_first;

	/**
	 * Refreshed on configuration changes; setPicEditLayout, onPicEditStart, AdjustSaveButtonLayout
	 * and the tap handler all branch on it.
	 */
	private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
	private int Pic_Num;
	protected ImageView[] mPersonViewArray = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.selfmain);
		this.mOrientation = getResources().getConfiguration().orientation;
		// init must run first: it looks up mPicBestLayout and mPhotoView, creates the animations
		// and sets is_13M, all of which the following calls use.
		init();
		setPicEditLayout();
		setFirstImage(true);
		mPicturesBestEngine.StartProcess();
		// setListener receives the value the field holds at this moment; only afterwards is the
		// field reassigned to this activity's handler.
		setListener(miSingleTapUp);
		miSingleTapUp = miChildSingleTapUp;
		setAnimationListener();
	}
	
	private void setAnimationListener(){
		// The old bitmap is recycled and the new one loaded when the fade starts, so
		// mCurrentPerson must already hold the new index when startAnimation is called.
		animation_first.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				mPhotoView.bitmapRecycle();
				Bitmap bmap = Utils.getBitmapFromPath(mPhotos[mCurrentPerson],
						(int) (SCREEN_WIDTH_INIT_ACTIVITY*screenScaleSize),
						(int) (SCREEN_HEIGHT_INIT_ACTIVITY*screenScaleSize));
				if (bmap != null) {
					if (is_13M) {
						// For large photos the rotation read from the first photo is applied to
						// whichever photo is loaded.
						int rotate = Utils.getOrientation(mPhotos[0]);
						mPhotoView.setImageBitmap(rotate(bmap, rotate));
					} else {
						mPhotoView.setImageBitmap(bmap);
					}
					mPhotoView.setVisibility(View.INVISIBLE);
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mPhotoView.setVisibility(View.VISIBLE);
			}
		});
		
		// Slide-in listeners make the menu visible as the animation begins; slide-out listeners
		// (down, left) hide it only when it ends, so the slide is seen before the menu vanishes.
		maniThumb_menu_up.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				mThumbMenu.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		});
		maniThumb_menu_down.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mThumbMenu.setVisibility(View.INVISIBLE);
			}
		});
		maniThumb_menu_right.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				mThumbMenu.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		});
		
		maniThumb_menu_left.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mThumbMenu.setVisibility(View.INVISIBLE);
			}
		});
	}
	
    /**
     * Returns a copy rotated about its centre and recycles the source when a new bitmap was made.
     * A rotation of 0 or a null bitmap passes through unchanged, and on OutOfMemoryError the
     * unrotated source is returned.
     */
    private Bitmap rotate(Bitmap b, int degrees) {
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) b.getWidth() / 2,
                        (float) b.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(
                    b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                if (b != b2) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError ex) {
            }
        }
        return b;
    }
    
    /**
     * With true the photo is decoded and shown at once, as on first display; with false the work
     * moves to animation_first's start listener so the switch fades in.
     */
    private void setFirstImage(boolean isfirst){
    	
    	if(isfirst){
    	    Bitmap bmap = Utils.getBitmapFromPath(mPhotos[mCurrentPerson],
	                           (int) (SCREEN_WIDTH_INIT_ACTIVITY*screenScaleSize),
	                           (int) (SCREEN_HEIGHT_INIT_ACTIVITY*screenScaleSize));  
	        if(is_13M){
	        	int rotate =  Utils.getOrientation(mPhotos[0]);
	            mPhotoView.setImageBitmap(rotate(bmap, rotate));
	        }else {
	        	
	            mPhotoView.setImageBitmap(bmap);
	        }
    	}else{
    		mPhotoView.startAnimation(animation_first);
    	}
    }
	@Override
	protected void onDestroy() {
		mPhotoView.bitmapRecycle();
		super.onDestroy();
	}
	
	private void init() {
		mPicBestLayout = (RelativeLayout) findViewById(R.id.picbest);
		// Kept hidden until onPicEditStart has filled the thumbnails; onSaveDirect hides it again.
		mPicBestLayout.setVisibility(View.INVISIBLE);
		mPhotoView = (PicImgView) findViewById(R.id.largePhoto);

		mSaveButton = (FrameLayout) findViewById(R.id.toolbar_save_layout);
		mSaveButton.setOnClickListener(this);

		mSaveButton.setVisibility(View.INVISIBLE);
		mCurrentRotateDegree = 0;
		
		// Thumbnail menu slide animations
		maniThumb_menu_down = AnimationUtils.loadAnimation(this, R.anim.bottommenu_slidedown);
	    maniThumb_menu_up = AnimationUtils.loadAnimation(this, R.anim.bottommenu_slideup);
     	maniThumb_menu_left = AnimationUtils.loadAnimation(this, R.anim.bottommenu_slideleft);
	    maniThumb_menu_right = AnimationUtils.loadAnimation(this, R.anim.bottommenu_slideright);
	    
	    // Fill is disabled so no slide keeps its end transform; the listeners' visibility changes
	    // decide whether the menu stays shown.
	    maniThumb_menu_down.setFillEnabled(false);    
	    maniThumb_menu_up.setFillEnabled(false); 
	    maniThumb_menu_left.setFillEnabled(false);
	    maniThumb_menu_right.setFillEnabled(false);
	    
	    // Image Animation
	    animation_first = new AlphaAnimation(0.3f, 1.0f);
	    animation_first.setDuration(300);
	    
	    // A bounds-only decode reads the first photo's size without allocating pixels; for
	    // example, 4160 by 3120 gives about 13 million pixels, and that product is compared
	    // against BURST13M.
	    BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mPhotos[0], opts);
		AdjustSaveButtonLayout();
		
		if ((opts.outWidth * opts.outHeight) > BURST13M){
			is_13M = true;
		}
		
		Pic_Num = (int)getResources().getInteger(R.integer.self_number_of_images);		
		mPersonViewArray = new ImageView[Pic_Num];
		// The listener is registered here, before onCreate calls StartProcess.
		mPicturesBestEngine.setProcessListener(this);
	}

	/**
	 * Repositions the save button's parent container, keeping its current size. Landscape adds
	 * only align-right, portrait adds align-top and align-right, and both use the same margin
	 * dimension resources.
	 */
	private void AdjustSaveButtonLayout(){
		if (this.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					((RelativeLayout) mSaveButton.getParent()).getLayoutParams());
			lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp2.topMargin = (int) getResources().getDimension(R.dimen.toolbar_image_margin_top);
			lp2.rightMargin = (int) getResources().getDimension(R.dimen.toolbar_image_margin_right);
			((RelativeLayout) mSaveButton.getParent()).setLayoutParams(lp2);
		} else {
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					((RelativeLayout) mSaveButton.getParent()).getLayoutParams());
			lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp2.topMargin = (int) getResources().getDimension(R.dimen.toolbar_image_margin_top);
			lp2.rightMargin = (int) getResources().getDimension(R.dimen.toolbar_image_margin_right);
			((RelativeLayout) mSaveButton.getParent()).setLayoutParams(lp2);
		}
	}
    
    /**
     * Matches the tapped view against the thumbnails. Tapping the current thumbnail again, or any
     * other view such as the save button, changes nothing.
     */
    private void onPersonChoose(View view) {
        for (int i = 0; i < Pic_Num; i++) {
            if (view == mPersonViewArray[i]) {
                if (mCurrentPerson == i)
                    break;
                
                setPersonChooseIndex(i);
                setFirstImage(false);
                break;
            }
        }
        
    }

    /**
     * Moves the highlight by swapping backgrounds on the thumbnails' LinearLayout parents.
     * onPicEditStart calls it with the unchanged index to restore the highlight on freshly
     * inflated views.
     */
    private void setPersonChooseIndex(int index) {
        if ((index < 0) || (index > Pic_Num))
            return;
        
        if ((mCurrentPerson >= 0) && (mCurrentPerson <= Pic_Num)) {
            if (mPersonViewArray[mCurrentPerson] != null) {
	        ((LinearLayout) mPersonViewArray[mCurrentPerson].getParent()).setBackgroundResource(R.drawable.camera_effect_normal);
            }
        }
        mCurrentPerson = index;
        if (mPersonViewArray[mCurrentPerson] != null) {
        ((LinearLayout) mPersonViewArray[mCurrentPerson].getParent()).setBackgroundResource(R.drawable.camera_effect_selected);
        }
    }
	
	/**
	 * Decodes the file twice: first bounds only, then pixels with a power-of-two inSampleSize.
	 * Example: 4000x3000 into 200x150 gives a height gap of 2850 and a width gap of 3800, so width
	 * is used; 4000/200 = 20, log2 20 = 4.32, floored to 4, so the sample size is 16 and the
	 * result is about 250x187. Sources under 8192 pixels keep the default sample size. A source
	 * smaller than the target gives an integer ratio of 0 and a sample size of 0, which
	 * BitmapFactory treats as 1.
	 */
	private Bitmap ImageResizing( String sPath, int sWidth, int sHeight) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		File f = new File(sPath);
		// Each pass opens its own stream because a decode consumes it; finally closes it even if
		// decoding throws.
		FileInputStream boundsStream = new FileInputStream(f);
		try {
			BitmapFactory.decodeStream(boundsStream, null, options);
		} finally {
			closeStream(boundsStream);
		}
		
		// Power-of-two sample size from the integer ratio along the axis closer to the target
		Boolean scaleByHeight = Math.abs(options.outHeight - sHeight ) >= Math.abs(options.outWidth - sWidth);
		if (options.outHeight * options.outWidth * 2 >= 1024*16 ) {
			options.inSampleSize = (int) Math.pow( 2, Math.floor(Math.log( scaleByHeight ? options.outHeight / sHeight
				: options.outWidth / sWidth) / Math.log(2)) );
		}		
		
		options.inJustDecodeBounds = false;
		options.inTempStorage = new byte[1024*16];
		FileInputStream decodeStream = new FileInputStream(f);
		Bitmap b;
		try {
			b = BitmapFactory.decodeStream(decodeStream, null, options);
		} finally {
			closeStream(decodeStream);
		}
		
		// As elsewhere, the first photo's orientation decides the rotation.
		if(is_13M){
			int rotate =  Utils.getOrientation(mPhotos[0]);
			b = rotate(b,rotate);
		}	
		
		return b;
	}	

	/**
	 * Close failures are only logged, so a decoded bitmap is still returned.
	 */
	private static void closeStream(FileInputStream stream) {
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A tap on the photo toggles the thumbnail menu, chosen by whether it is currently shown. In
	 * portrait it slides out left or in right, otherwise out down or in up.
	 */
	ArcPicturesBestInitActivity.IsingleTapUp miChildSingleTapUp = new ArcPicturesBestInitActivity.IsingleTapUp() {		
		public void ontouch(int x, int y) {
			if(mOrientation == Configuration.ORIENTATION_PORTRAIT){
				if (mThumbMenu != null){
					if(mThumbMenu.isShown()){
						mThumbMenu.startAnimation(maniThumb_menu_left);
					}else{
						mThumbMenu.startAnimation(maniThumb_menu_right);
					}
				}
			}
			else{
				if (mThumbMenu != null){
					if(mThumbMenu.isShown()){
						mThumbMenu.startAnimation(maniThumb_menu_down);
					}else{
						mThumbMenu.startAnimation(maniThumb_menu_up);
					}
				}
			}
		}
	};	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Orientation is refreshed first because onPicEditStart inflates the port or land layout
		// and AdjustSaveButtonLayout branches on it.
		this.mOrientation = getResources().getConfiguration().orientation;
		onPicEditStart();
		AdjustSaveButtonLayout();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onProcessImgStart() {
		// Do Nothing
	}

	@Override
	public void onProcessImgFinish() {
		// Save becomes usable only once processing finishes, and the thumbnail strip is built at
		// the same point.
		mSaveButton.setVisibility(View.VISIBLE);
		hideProgressDialog();
		onPicEditStart();
		mTime = System.currentTimeMillis() - mTime;
	}

	@Override
	public void onProcessImgNoFace() {
		// Do Nothing		
	}

	/**
	 * Rebuilds the edit layout and loads each photo as a thumbnail. Each view gets this activity
	 * as its click listener and is stored in mPersonViewArray for onPersonChoose. The portrait
	 * branch passes the two thumb dimension resources in the opposite order from landscape. A
	 * missing file is only logged, leaving that slot without its photo.
	 */
	@Override
	public void onPicEditStart() {
		setPicEditLayout();
		
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {            
            for (int i = 0; i < Pic_Num; i++) {
                ImageView imageView = (ImageView) findViewById(mThumbImage[i]);
                try {
                	imageView.setImageBitmap(ImageResizing(mPhotos[i],
				                  (int)getResources().getDimension(R.dimen.selfshot_thumb_height),
				                  (int)getResources().getDimension(R.dimen.selfshot_thumb_width)));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
                // mCurrentRotateDegree is only ever set to 0 in init.
                imageView.setRotation(mCurrentRotateDegree);
                mPersonViewArray[i] = imageView;
                imageView.setOnClickListener(this);
            }

        } else {
            for (int i = 0; i < Pic_Num; i++) {
                ImageView imageView = (ImageView) findViewById(mThumbImage[i]);
                try {
                	imageView.setImageBitmap(ImageResizing(mPhotos[i],
				                 (int)getResources().getDimension(R.dimen.selfshot_thumb_width),
				                 (int)getResources().getDimension(R.dimen.selfshot_thumb_height)));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
                imageView.setRotation(mCurrentRotateDegree);
                mPersonViewArray[i] = imageView;
                imageView.setOnClickListener(this);
            }

        }
        setPersonChooseIndex(mCurrentPerson);
        mPicBestLayout.setVisibility(View.VISIBLE);
	}


	/**
	 * Clears earlier children so repeated calls, as on rotation, don't stack layouts. mThumbMenu
	 * is looked up only after the inflated view is attached, because findViewById searches the
	 * activity's hierarchy.
	 */
	private void setPicEditLayout() {
        mPicBestLayout.removeAllViews();		
        View EditView; 

		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			EditView = LinearLayout.inflate(this, R.layout.selfedit_port, null);
			mPicBestLayout.addView(EditView);
			mThumbMenu =(LinearLayout) findViewById(R.id.thumb_menu);
		}else{
			EditView = LinearLayout.inflate(this, R.layout.selfedit_land, null);
			mPicBestLayout.addView(EditView);
			mThumbMenu =(LinearLayout) findViewById(R.id.thumb_menu);
		}
		

	}

	@Override
	public void onBackPressed() {
			// Back shows the base class's popup instead of the default finish.
			bestface_createNprocess_Popup();
	}

	@Override
	public void onPicEditFinish() {
		// Do Nothing
		
	}

	/**
	 * Copies the selected photo file unchanged into mresultDir under a name built from the current
	 * time, then passes title, path and time to CheckMediaScanner. mkdir creates only the last
	 * directory level.
	 */
	@Override
	public void onSaveDirect() {
		
		File result_dir = new File(mresultDir);
		if (!result_dir.exists()) {
			result_dir.mkdir();
		}

		long date = System.currentTimeMillis();
		String title = Util.CreateJpegName(date);
		SaveFileName = Util.MakeStringBuilder(title, ".jpg");
		
		String _path = Util.MakeStringBuilder(result_dir.getPath(),"/",SaveFileName);

		Utils.saveFileFromPath(mPhotos[mCurrentPerson],Util.MakeStringBuilder(mresultDir,File.separator), SaveFileName);
		CheckMediaScanner(title, _path, date);
		mPicBestLayout.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onSaveMergeResult() {
		// Do Nothing		
	}

	/**
	 * Every click passes through onPersonChoose first. Only the save button's id triggers saving,
	 * and the button is hidden while the engine saves.
	 */
	@Override
	public void onClick(View view) {
		onPersonChoose(view);
		if (view.getId() == R.id.toolbar_save_layout) {
			mSaveButton.setVisibility(View.INVISIBLE);
			mPicturesBestEngine.SaveDirect();
		}
	}

	@Override
	public void OnChangePage(int index) {
		//Do Nothing		
	}
	@Override
	protected void bestface_deleteTempFile() {
		// Deletes selfshot_1.jpg through selfshot_5.jpg from the app's bestface directory and
		// skips names that don't exist.
		for ( int i =1; i < 6; i++) {			
			String FPath = Util.MakeStringBuilder("/data/data/com.almero.app.vegacamera/files/bestface/" , "selfshot_" ,String.valueOf(i) , ".jpg") ;			
			File f = new File ( FPath );						
			if ( f.exists() ) {				
				f.delete();
			}
		}
	}
}
