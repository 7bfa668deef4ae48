/*
 * Holds one face group: an array of face records, a rect, and a best id. Each getter returns the
 * object it was given in the constructor.
 */
package com.almero.app.vegacamera.picbest.jni;

import android.graphics.Rect;

public class PicBest_FaceGroupInfo  
{
	private PicBest_FaceInfo[] mPicBestFaceInfo;
	private int mPicBestBestId;
	private Rect mResFaceRect;
	
	public PicBest_FaceGroupInfo(PicBest_FaceInfo[] picBestFaceInfo, Rect resFaceRect, int bestId)
	{
		mPicBestFaceInfo = picBestFaceInfo;
		mPicBestBestId = bestId;
		mResFaceRect = resFaceRect;
	}
	
	public PicBest_FaceInfo[] GetFaceGroup(){ return mPicBestFaceInfo; }
	
	public int GetBestID(){ return mPicBestBestId; }
	public Rect getResFaceRect(){ return mResFaceRect; }
}
