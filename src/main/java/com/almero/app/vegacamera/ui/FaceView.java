/*
 * Draws face-detection rectangles over the camera preview, using one drawable whose state follows
 * focus progress (focusing, focused, failed). setFaces stores the detected faces unless the view
 * is paused and requests a redraw. onDraw maps each Camera.Face rect into view pixels through
 * Util.PrepareMatrix with the mirror flag, the display orientation and the preview area size. It
 * then rotates by mOrientation and centres the preview area inside the view. The preview size
 * comes from CameraScreenNail when the context is the app's Camera activity.
 */
package com.almero.app.vegacamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.bridge.CameraScreenNail;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

public class FaceView extends FocusIndicator {
    
    private final String TAG="FaceView";
    /**
     * Points at whichever of the three state drawables is drawn for every face.
     */
    private Drawable mFaceIndicator;
    private final Drawable mDrawableFocusing;
    private final Drawable mDrawableFocused;
    private final Drawable mDrawableFocusFailed;
    private Matrix mMatrix = new Matrix();
    private RectF mRect = new RectF();
    private Camera.Face[] mFaces;
    private Context mContext;
    
    private int mOrientation;
    private boolean mMirror;
    private boolean mPause;
	private int mDisplayOrientation;
	Animation focus_close;
	
    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mDrawableFocusing = getResources().getDrawable(
        		R.drawable.focus_face_detection_ing);
        mDrawableFocused = getResources().getDrawable(
        		R.drawable.focus_face_detection_on);
        mDrawableFocusFailed = getResources().getDrawable(
        		R.drawable.focus_face_detection_fail);
        
        init(context);
    }
    
    /**
     * Each field is set only while null, so repeated calls keep the first values.
     */
    public void init(Context in_context) 
	{
    	if(mFaceIndicator == null)
    	{
    		mFaceIndicator = mDrawableFocusing;
    	}
    	
    	if(mContext == null)
    	{
    		mContext = in_context;
    	}
    	
    	if(focus_close == null) {
    		focus_close = AnimationUtils.loadAnimation(in_context,R.anim.focus_close);
    	}
	}

    public void setFaces(Camera.Face [] faces) {
        // While paused, new results are dropped and the last faces stay drawn.
        if (!mPause) {
            mFaces = faces;
            invalidate();
        }
    }
    
    public int getFaceNumber() {
    	// Needs a non-null face array; clear() and release() set it to null.
    	int numofFace = mFaces.length;
    	CameraLog.v(TAG, "[FaceView] getFacesNumber() :: number of face = " + numofFace);
    	return numofFace;
    }
    
    public void setDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
    }

    public void setOrientation(int orientation) {
        // Keeps the value below 360, e.g. 450 becomes 90; the offset switch in onDraw only handles
        // 0, 90, 180 and 270.
        mOrientation = orientation % 360;
        invalidate();
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    public boolean faceExists() {
        return (mFaces != null && mFaces.length > 0);
    }

    public void showStart() {
        mFaceIndicator = mDrawableFocusing;
        invalidate();
    }

    public void showSuccess() {
        mFaceIndicator = mDrawableFocused;
        invalidate();
    }

    public void showFail() {
        mFaceIndicator = mDrawableFocusFailed;
        invalidate();
    }

    public void clear() {
        // Also resets the indicator so the next faces start in the focusing state.
        mFaceIndicator = mDrawableFocusing;
        mFaces = null;
        invalidate();
    }

    public void pause() {
        mPause = true;
    }

    public void resume() {
        mPause = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rw = 0, rh = 0, temp;

        if (mFaces != null && mFaces.length > 0) {
        	
        	// Uses the preview area size from the screen nail only under the Camera activity, and
        	// the view's own size otherwise.
        	if (mContext instanceof com.almero.app.vegacamera.Camera) {
        		CameraLog.w(TAG, "[CameraScreenNail] enter is CameraModule context");
        		CameraScreenNail sn = ((com.almero.app.vegacamera.Camera) 
        				this.getContext()).GetCameraScreenNail();
        		rw = sn.getPreviewAreaWidth();
        		rh = sn.getPreviewAreaHeight();
        		
                // swap preview width and height to match the display orientation
        		if((rh > rw && (mDisplayOrientation == 0 || mDisplayOrientation == 180)) ||
        		   (rw > rh && (mDisplayOrientation == 90 || mDisplayOrientation == 270)))
        		{
        			// For example, a 1440x1080 preview area with display orientation 90 has rw >
        			// rh, so it becomes 1080x1440.
        			temp = rw;
        			rw = rh;
        			rh = temp;
        		}
    		} else {
        		rw = getWidth();
        		rh = getHeight();
    		}
        	// A zero preview dimension falls back to the view's dimension.
        	if(rw == 0) rw = getWidth();
        	if(rh == 0) rh = getHeight();

        	CameraLog.w(TAG, "[CameraScreenNail] rw("+rw+"), rh("+rh+")");

            // The matrix is prepared on every draw with the current mirror, display orientation
            // and size, then rotated below.
            Util.PrepareMatrix(mMatrix, mMirror, mDisplayOrientation,rw,rh);
            
            int mOffsetX;
            int mOffsetY;

            canvas.save();
            
            // The matrix turns each rect by mOrientation while the canvas turns back by the same
            // angle, so each rect keeps its position and only the indicator's drawing frame is
            // rotated.
            mMatrix.postRotate(mOrientation);
            canvas.rotate(-mOrientation);
            
            for (int i = 0; i < mFaces.length; i++) {
                mRect.set(mFaces[i].rect);
                mMatrix.mapRect(mRect);
                // Centres the preview area in the view, e.g. a view width of 1080 and rw 1000 give
                // 40 px; the offsets then apply in the rotated canvas frame, which is why the axes
                // and signs change per orientation.
                mOffsetX = (getWidth() - rw)/2;
                mOffsetY = (getHeight() - rh)/2;

                switch (mOrientation) {
					case 90:
						mRect.offset(-mOffsetY, mOffsetX);				
						break;
						
					case 270:
						mRect.offset(mOffsetY, -mOffsetX);
						break;
						
					case 180:
						mRect.offset(-mOffsetX, -mOffsetY);
						break;
						
					case 0:
						mRect.offset(mOffsetX, mOffsetY);
						break;
					// Any other orientation gets no centring offset.
					default :
						break;
                }

                mFaceIndicator.setBounds(Math.round(mRect.left), Math.round(mRect.top),
                        Math.round(mRect.right), Math.round(mRect.bottom));
                mFaceIndicator.draw(canvas);
            }
            canvas.restore();
        }
        
        // The superclass draw runs after the faces, so it paints over them.
        super.onDraw(canvas);
    }

	@Override
	public void release() {
		// Nulls the matrix, rect, faces, indicator, context and animation; init can restore the
		// indicator, context and animation but not the matrix or rect.
		if(mMatrix != null)
			mMatrix = null;
		if(mRect != null)
			mRect = null;
		if(mFaces != null) {
			// The face entries are cleared and the array itself is dropped.
			int size = mFaces.length;
			for(int i = 0; i< size ; i++){
				mFaces[i]=null;
			}
			mFaces = null;
		}
		if(mFaceIndicator!= null)
			mFaceIndicator=null;
		if(mContext != null)
			mContext=null;
		if(focus_close != null)
			focus_close=null;		
	}

	@Override
	public boolean isShowing() {
		// True for any non-null array, even an empty one, unlike faceExists.
		if( mFaces != null) {
			return true;
		}else {
			return false;
		}
	}
}
