/*
 * Holds the result of a processing call: an array of face groups and a reference image id, both
 * returned as stored.
 */
package com.almero.app.vegacamera.picbest.jni;

public class PicBest_PersonGroupInfo  
{
	private PicBest_FaceGroupInfo[] mPicBestFaceGroupInfo;
	private int mReferenceImageId;
	
	public PicBest_PersonGroupInfo(PicBest_FaceGroupInfo[] faceGroupInfo, int referenceImageId)
	{
		mPicBestFaceGroupInfo = faceGroupInfo;
		mReferenceImageId = referenceImageId;
	}
	
	public PicBest_FaceGroupInfo[] GetFaceGroupInfo(){ return mPicBestFaceGroupInfo; }
	
	public int getReferenceImageId(){ return mReferenceImageId; }
	
}
