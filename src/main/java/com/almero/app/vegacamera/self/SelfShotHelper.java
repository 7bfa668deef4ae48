/*
 * Tracks detected faces for a self-shot mode and plays its cue sounds. setFaces stores the latest
 * face array in a static field, so every instance reads the same faces. Once startSelfshotMode
 * posts the polling runnable, it re-posts itself every 500 ms on the handler made at construction,
 * compares the face count with the last one seen and logs any change; endSelfshotMode stops it by
 * clearing the handler's queue. soundPlaySelfShot picks one of three raw sounds by index and
 * passes this object as the completion listener.
 */
package com.almero.app.vegacamera.self;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Util;

/** 셀프샷 모드 도우미.
 *	1. setFaces() : 현재 face 정보를 셋팅.
 *	2. getFaceScore() : 현재 face 정보를 얻음.
 */
public class SelfShotHelper implements MediaPlayer.OnCompletionListener {

	/**
	 * Static, so faces set through one instance are what every other instance counts and returns.
	 */
	private static Camera.Face[] skyCamera_faces = null;
	
	public void setFaces(Camera.Face[] faces){
		
		skyCamera_faces = faces;
	}

	private int getFaceNum() {
		return skyCamera_faces != null ? skyCamera_faces.length : 0;
	}

	public Camera.Face[] getFaceScore() {
		return skyCamera_faces != null ? skyCamera_faces : null;
	}

	private final static String TAG = "selfmode";
	
	/**
	 * Indexed by soundPlaySelfShot; only 0, 1 and 2 are valid, and any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[]		selfshotSound = {R.raw.selfcamera_out,R.raw.selfcamera_1p, R.raw.selfcamera_2p};
	
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the polling runnable
	 * runs on that thread.
	 */
	private Handler mSelfHandler = new Handler();
	
	Context mContext;
	
	SelfShotHelper(Context mContext) {
		super();
		this.mContext = mContext;
	}

	interface IFaceDetection {
		public void onFaceDetection(Camera.Face[] faces);
	}
	IFaceDetection miFaceDetection;
	
	public void setOnFaceDetection(IFaceDetection l){
		this.miFaceDetection = l;
	}
	
	public void soundPlaySelfShot(int index){
		
		CameraLog.i(TAG, "[SelfShotHelper] soundPlaySelfShot() Number is  " + index) ;	
		// The cast needs the constructor's Context to be an Activity, or it throws
		// ClassCastException.
		Util.SoundPlay((Activity)mContext,selfshotSound[index],SelfShotHelper.this);
	}

	// 0.5초마다 검출된 얼굴 수의 변화를 확인
    private Runnable mSelfHandlerRunnable = new Runnable(){

		public void run() {
			Face_newNum = getFaceNum();
					
			if(Face_newNum != Face_oldNum)
			{
				CameraLog.i(TAG, "[SelfShotHelper] mSHandlerRunnable() newNum is  " + Face_newNum) ;				
				CameraLog.i(TAG, "[SelfShotHelper] mSHandlerRunnable() oldNum is  " + Face_oldNum) ;
				
				Face_oldNum = Face_newNum;
			
			}
			else
			{
				CameraLog.i(TAG, "[SelfShotHelper] mSHandlerRunnable() old & new number is same.");
			}
						
			// Re-posting from inside run keeps the check going every 500 ms until endSelfshotMode
			// clears the queue.
			mSelfHandler.postDelayed(mSelfHandlerRunnable, 500);
		}
		
	};

	
	public void onCompletion(MediaPlayer mp) {
	}
	
		
	private int Face_newNum		= 0;
	private int Face_oldNum		= 0;
	
	/** Self shot 시작.
	 */
	void startSelfshotMode() {
		CameraLog.i(TAG, "startSelfshotMode()") ;
		
		if(mSelfHandler != null)
			mSelfHandler.postDelayed(mSelfHandlerRunnable, 0);
		
	}

	void endSelfshotMode() {
		CameraLog.i(TAG, "endSelfshotMode()") ;

		// A null token removes every pending callback and message on this handler, which ends the
		// polling chain.
		if(mSelfHandler != null)
			mSelfHandler.removeCallbacksAndMessages(null);
	}
}
