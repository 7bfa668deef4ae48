/*
 * Holds one face record: image bytes, a face rect, an image id and an orientation value. The
 * constructor stores the array and rect without copying, and the getters return those same
 * objects.
 */
package com.almero.app.vegacamera.picbest.jni;

import android.graphics.Rect;

public class PicBest_FaceInfo  
{
	private byte[] mPicBestFaceImg;
	private Rect mPicBestFaceRect;
	private int mPicBestImgId;
	private int morient;
	
	public PicBest_FaceInfo(byte[] picBestFaceImg, Rect picBestFaceRect, int picBestImgId, int orient)
	{
		mPicBestFaceImg = picBestFaceImg;
		mPicBestFaceRect = picBestFaceRect;
		mPicBestImgId = picBestImgId;
		morient = orient;
	}
	
	public byte[] GetFaceImg(){ return mPicBestFaceImg; }
	
	public Rect GetFaceRect(){ return mPicBestFaceRect; }
	
	public int GetId(){ return mPicBestImgId; }
	
	public int getOrient(){ return morient; }
}
