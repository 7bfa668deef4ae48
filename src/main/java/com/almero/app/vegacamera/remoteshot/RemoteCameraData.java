/*
 * Keeps one process-wide store of remote-shot camera state: camera id and mode, orientation, flash
 * and focus flags, zoom, service and server connection flags, file names and paths, a content
 * resolver and a menu button view. Every caller reaches it through getInstance, which lazily
 * builds a single instance, then reads and writes plain fields through getters and setters that do
 * no validation. Several values are kept in pairs, an original beside a current or changed one,
 * for example flash mode, orientation and the pref init numbers. The setters take no lock.
 */
package com.almero.app.vegacamera.remoteshot;

import android.content.ContentResolver;
import android.widget.ImageView;

import java.util.Vector;

public class RemoteCameraData {

	/**
	 * Volatile is what makes the double-checked locking in getInstance hold. Without it, a thread
	 * could see a non-null reference before the constructor's writes are visible.
	 */
	private static volatile RemoteCameraData mRemoteDataInstance = null;	
	private int cameraId;
	private int mPhotoState;
	
	private int cameraModeId; 
	private int originalOrientation;
	/**
	 * Stays null until setOriginalPictureSize is called. The same holds for the flash mode strings
	 * below.
	 */
	private String originalPictureSize = null;
	private boolean isRequestSnapshot = false;
	private ContentResolver contentResolver =null;
	private boolean isRemoconReady = false;
	private boolean isCameraPause = false;
	private boolean isRemoconSpotFocus = false;
	private int mPrefInitNum;
	private int mPrefInitOriginalNum;
	
	private boolean isRemoconFocusState = false;
	private boolean isRemoconFocusResult = false;
	
	private boolean isRemoconFocusTouched = false;
	private boolean isRemoconFlashMode = false;
	private String originalFlashMode = null;
	private String changedFlashMode = null;
	
	/**
	 * A view reference kept in the singleton stays held until setMenuBtn replaces it or clears it
	 * with null.
	 */
	private ImageView menuBtn;
	private String lastFilePath;
	/**
	 * Starts at -1 rather than 0. A -1 means setPreRemoconOrientation has not stored a value yet,
	 * unless a caller stores -1 itself.
	 */
	private int preRemoconOrientation = -1;
	
	private boolean bindedService = false;
	private boolean serviceStarted = false;
	private boolean serverConnected = false;
	
	private boolean blockBackPressforRemocon = false;
	/**
	 * Nothing here increments this count; callers write the new value through setBackPressedCnt.
	 */
	private int backPressedCnt = 0;
	
	private boolean intentProcessed = false;
	private String fileName;
	/**
	 * Null until setFocusVector is called. The getter hands back that same Vector object, so
	 * anyone holding it sees changes made through another reference.
	 */
	private Vector<Float> focusVector = null;
	
	private int zoomValue = 0;
	/**
	 * Defaults to 60 while zoomValue starts at 0. Neither setter clamps, so zoomValue may be set
	 * above zoomMaxValue.
	 */
	private int zoomMaxValue = 60;
	
	/**
	 * Private, so getInstance is the only way to get an object of this class.
	 */
	private RemoteCameraData() {
	}

	/**
	 * The first null check lets later calls skip the lock. The second check, made inside the lock,
	 * stops two threads that both saw null from each creating an instance. For example, if threads
	 * A and B both pass the outer check, A builds the instance and B then finds it non-null and
	 * returns it.
	 */
	public static RemoteCameraData getInstance() {
		if (mRemoteDataInstance == null) {
			synchronized (RemoteCameraData.class) {
				if (mRemoteDataInstance == null) {
					mRemoteDataInstance = new RemoteCameraData();
				}
			}

		}
		return mRemoteDataInstance;
	}
	
	public boolean isCameraPause(){
		return isCameraPause;
	}
	
	public void setCameraPause(boolean val){
		isCameraPause = val;
	}
	
	public int getmPrefInitOriginalNum(){
		return mPrefInitOriginalNum;
	}
	
	public void setmPrefInitOriginalNum(int val){
		mPrefInitOriginalNum = val;
	}
	
	public int getPrefInitNum(){
		return mPrefInitNum;
	}
	
	public void setPrefInitNum(int val){
		mPrefInitNum = val;
	}

    public int getZoomValue() {
    	return zoomValue;
    }
    
    public void setZoomValue(int val){
    	zoomValue=val;
    }
    
    public int getZoomMaxValue() {
    	return zoomMaxValue;
    }
    
    public void setZoomMaxValue(int val) {
    	zoomMaxValue = val;
    }
	
	public int getOriginalOrientation() {
		return originalOrientation;
	}
	
	public void setOriginalOrientation(int originalOrientation) {
		this.originalOrientation = originalOrientation;
	}
	
	public int getCameraModeId() {
		return cameraModeId;
	}
	
	public void setCameraModeId(int cameraModeId) {
		this.cameraModeId = cameraModeId;
	}
	
	public Vector<Float>  getFocusVector() {
		return focusVector;
	}
	
	/**
	 * Stores the caller's reference as given; no copy is made.
	 */
	public void setFocusVector(Vector<Float> vec) {
		focusVector = vec;
	}
	
	public boolean getIntentProcessed() {
		return intentProcessed;
	}
	
	public void setIntentProcessed(boolean value) {
		intentProcessed = value;
	}
	
	public boolean getBindedService() {
		return bindedService;
	}

	public void setBindedService(boolean bindedService) {
		this.bindedService = bindedService;
	}
	
	public boolean getServiceStarted() {
		return serviceStarted;
	}

	public void setServiceStarted(boolean serviceStarted) {
		this.serviceStarted = serviceStarted;
	}	
	
	public boolean getServerConnected() {
		return serverConnected;
	}
	
	public void setServerConnected(boolean serverConnected) {
		this.serverConnected = serverConnected;
	}
	
	public boolean getBlockBackPressforRemocon() {
		return blockBackPressforRemocon;
	}
	
	public void setBlockBackPressforRemocon(boolean val) {
		blockBackPressforRemocon = val;
	}
	
	public int getBackPressedCnt() {
		return backPressedCnt;
	}
	
	/**
	 * Any int is accepted, negative values included.
	 */
	public void setBackPressedCnt(int val) {
		backPressedCnt = val;
	}
	
	public boolean getRemoconReady() {
		return isRemoconReady;
	}
	
	public void setRemoconReady(boolean value) {
		this.isRemoconReady = value;
	}
	
	public int getPreRemoconOrientation() {
		return preRemoconOrientation;
	}
	
	public void setPreRemoconOrientation (int value){
		this.preRemoconOrientation = value;
	}
	
	public String getChangedFlashMode() {
		return changedFlashMode;
	}
	
	public void setChangedFlashMode(String value){
		this.changedFlashMode = value;
	}
	
	public String getOriginalFlashMode() {
		return originalFlashMode;
	}
	
	public void setOriginalFlashMode(String value){
		this.originalFlashMode = value;
	}
	
	public boolean getRemoconFlashMode() {
		return isRemoconFlashMode;
	}
	
	public void setRemoconFlashMode (boolean value) {
		this.isRemoconFlashMode = value;
	}
	
	public boolean getRemoconFocusTouched() {
		return isRemoconFocusTouched;
	}
	
	public void setRemoconFocusTouched(boolean value) {
		this.isRemoconFocusTouched = value;
	}
	
	public boolean getRemoconFocusResult() {
		return isRemoconFocusResult;
	}
	
	public void setRemoconFocusResult(boolean value){
		this.isRemoconFocusResult = value;
	}
	
	public boolean getRemoconSpotFocus() {
		return isRemoconSpotFocus;
	}
	
	public void setRemoconSpotFocus(boolean focus) {
		this.isRemoconSpotFocus = focus;
	}
	
	public boolean getRemoconFocusState() {
		return isRemoconFocusState;
	}
	
	public void setRemoconFocusState(boolean focus_state){
		this.isRemoconFocusState = focus_state;
	}
	
	public ImageView getMenuBtn() {
		return menuBtn;
	}
	
	public  void setMenuBtn(ImageView btn) {
		menuBtn = btn;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String name) {
		fileName = name;
	}
	
	public ContentResolver getContentResolver() {
		return contentResolver;
	}
	
    /**
     * Replaces any resolver stored before; passing null clears it.
     */
    public void setContentResolver(ContentResolver crs) {
		contentResolver = crs;
	}
	
    public String getLastFilePath() {
		return lastFilePath;
	}
	
    public void setLastFilePath(String filepath) {
		lastFilePath = filepath;
	}
	
    public boolean getRequestSnapshot() {
		return isRequestSnapshot;
	}
    
    public void setRequestSnapshot(boolean boolval) {
		isRequestSnapshot = boolval;
	}
	
	/**
	 * Stored as the given string with no parsing or format check.
	 */
	public void setOriginalPictureSize(String size) {
		originalPictureSize = size;
	}
	
	public String getOriginalPictureSize() {
		return originalPictureSize;
	}
	
	public int getCameraId() {
		return cameraId;
	}
	
	public void setCameraId(int id) {
		cameraId = id;
	}
	
	public int getPhotoState() {
		return mPhotoState;
	}
	
	/**
	 * Any int is stored; no range of photo states is checked here.
	 */
	public void setPhotoState(int photo_State) {
		mPhotoState = photo_State;
	}
}
