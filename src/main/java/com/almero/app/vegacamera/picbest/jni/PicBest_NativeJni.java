/*
 * Declares the native entry points that set up the engine, feed it images by path or by raw bytes,
 * process them into a PicBest_PersonGroupInfo, fetch result images and thumbnails, and release it.
 * The Java side only declares these methods; the constructor itself just logs.
 */
package com.almero.app.vegacamera.picbest.jni;

import com.almero.app.vegacamera.picbest.util.ArcLog;

public class PicBest_NativeJni 
{
	private final static String TAG = "PicBest_NativeJni";
	private int mPtrInJni =0;
	
	public native int PicBest_Init( int width,int height, int datatype, int picbestDirection,int picbestRotate );
	public native int PicBest_SetImgPath(int imageId, String Path);
	public native int PicBest_SetData(int imageId, byte[] imgData, int dataSize);
	public native PicBest_PersonGroupInfo PicBest_ProcessImg();
	public native void PicBest_UnInit();
	public native PicBest_PersonGroupInfo PicBest_GetResultFaceInfo();
	public native byte[] PicBest_GetImageResult(int GroupId, int personImageId);
	public native byte[] PicBest_GetThumbNailBeforeConfirmProcessing();
	public native byte[] PicBest_ConfirmProcessing();
	
	public PicBest_NativeJni()
	{
		 
		// Nothing is printed, because ArcLog.LOG_ON is false.
		ArcLog.e(TAG, "PicBest_NativeJni Contructor!");
	}
}
