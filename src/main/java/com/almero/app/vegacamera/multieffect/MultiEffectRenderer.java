/*
 * Renders a live camera preview through nine fragment-shader filters and applies the selected
 * filter to captured JPEGs. All GL work runs on one HandlerThread: public methods post messages to
 * EGLHandler, and the ones that must finish first use sendMessageSync, which blocks the caller on
 * a ConditionVariable until the handler opens it. setFragData must be called before InitEGLData,
 * because EGL setup passes the filters' fragments to NativeMultiEffect.reset. For each frame,
 * doProcessing queues a native draw step and then a buffer swap on that same thread. A capture
 * goes through RenderScript or JNI depending on the current filter and is then encoded back to
 * JPEG.
 */
package com.almero.app.vegacamera.multieffect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.renderscript.RSInvalidStateException;
import android.util.SparseIntArray;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.CameraSettings;
import com.almero.app.vegacamera.util.CameraLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class MultiEffectRenderer{
    private final static String TAG = "MultiEffect";
	
	/**
	 * Standard EGL attribute key for requesting the client API version; doInitGL pairs it with
	 * value 2 to get an OpenGL ES 2.0 context.
	 */
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    /**
     * Attribute list for eglChooseConfig: ES2-renderable with 8-bit red, green and blue channels,
     * leaving alpha and depth unconstrained.
     */
    private static final int[] CONFIG_SPEC = new int[] {
        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
        EGL10.EGL_RED_SIZE, 8,
        EGL10.EGL_GREEN_SIZE, 8,
        EGL10.EGL_BLUE_SIZE, 8,
        EGL10.EGL_NONE
    };
	
	/**
	 * Maps grid position to filter order; it is a permutation of 0..8, so each order appears
	 * exactly once. For example, grid 0 holds order 2 and grid 6 holds order 0.
	 */
	private final static int[] GridIndexToOrder = {2,3,8,1,4,7,0,5,6};
	
    private EGLConfig   mEglConfig;
    private EGLContext  mEglContext;
    private EGLDisplay  mEglDisplay;
    private EGLSurface  mEglSurface;
    private EGL10       mEgl = null;
	
    private EGLHandler  mEglHandler;
    /**
     * Handshake between the caller and the EGL thread; sendMessageSync closes it, and the handler
     * opens it only for INIT, RUN, RECYCLE and SCREEN_MODE.
     */
    private ConditionVariable mEglThreadBlockVar = new ConditionVariable();
    
    private SurfaceTexture mMosaicOutputSurfaceTexture;
	private SurfaceTexture mInputSurfaceTexture;
	private ActivityBase mCameraActivity;
	
    private ScriptCamRS mScriptCapture;
    private JNICamRS mJNICapture;
    
    /**
     * Refilled from the input texture on every frame on the EGL thread and handed to native
     * preprocess.
     */
    private final float[] mTransformMatrix = new float[16];
    private boolean     mbIs_fullscreen = false;
    /**
     * Index into mFilter of the selected filter, used for the screen mode and for capture.
     */
    private int			 mIndex = 0;
    
    private PreviewFilter[] mFilter;
    private int mWidth;
    private int mHeight;
    
    private HandlerThread  mEglThread;
    /**
     * -1 means camera preview, so createFS passes the current camera id; any other value makes it
     * pass lens 0.
     */
    private int mRecordingMode = -1;
    /**
     * Whether the single blocking swap for the current animation has already happened.
     */
    private boolean mIsFirstDraw = false;
    private boolean mIsMovingAni = false;
    /**
     * Built from GridIndexToOrder with keys 0..8 inserted in order, so each key's array index
     * equals the key itself.
     */
    SparseIntArray mHashmap;
    
    /**
     * Runs on mEglThread, where the EGL context is current; every GL call and every
     * NativeMultiEffect preview call goes through it.
     */
    private class EGLHandler extends Handler {
        public static final int MSG_INIT_EGL_SYNC   = 0;
        public static final int MSG_UPDATE_PROCESS  = 1;
        public static final int MSG_UPDATE_RUN      = 2;
        public static final int MSG_UPDATE_RECYCLE  = 3;
        public static final int MSG_RELEASE         = 4;
        public static final int MSG_UPDATE_SCREEN_MODE = 5;
    	
        public EGLHandler(Looper looper) {
            super(looper);
        }
        
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_EGL_SYNC:
                	try
                	{
                		doInitGL();
                	} catch (Exception e)
                	{
                		e.printStackTrace();
                	}
                	// Opened even when init throws, so the caller blocked in InitEGLData still
                	// returns; the failure is only printed.
                	mEglThreadBlockVar.open();
                	break;
                // This case never calls open(), so the message must be sent with sendEmptyMessage,
                // because sendMessageSync would block forever; MSG_RELEASE is the same.
                case MSG_UPDATE_PROCESS:
                    GLES20.glClearColor(0.117f, 0.117f, 0.117f, 0.6f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    
                    // Skipped while recycled (mVisible false), so only the cleared frame is shown.
                    if (mVisible && mInputSurfaceTexture != null)
                    {
                        // Latches the newest camera frame into the texture created in doInitGL;
                        // this must run on this thread because the texture belongs to this
                        // context.
                        mInputSurfaceTexture.updateTexImage();
                        mInputSurfaceTexture.getTransformMatrix(mTransformMatrix);
                        NativeMultiEffect.preprocess(mTransformMatrix);
                        NativeMultiEffect.updateMatrix();
                        NativeMultiEffect.step();
                    }
                    break;
                case MSG_UPDATE_RUN:
                    mVisible = true;
                    mEglThreadBlockVar.open();
                    break;
                case MSG_UPDATE_RECYCLE:
                    mVisible = false;
                    mEglThreadBlockVar.open();
                    break;
                case MSG_RELEASE:
                    doRelease();
                    break;
				case MSG_UPDATE_SCREEN_MODE:
                    NativeMultiEffect.setscreenMode(mbIs_fullscreen, mIndex);
                    mEglThreadBlockVar.open();
					break;
            }
        }
        
        /**
         * Tears down in this order: script, map, EGL objects, input texture, thread, then native
         * state. Quitting the looper drops any messages still queued, so nothing sent after
         * release runs.
         */
        private void doRelease() {
        	CameraLog.v(TAG, "[MultiEffectRenderer] doRelease");
        	
        	mScriptCapture.destroy();
        	
        	mHashmap.clear();
        	mHashmap = null;
        	
        	mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
            mEgl.eglDestroyContext(mEglDisplay, mEglContext);
            mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, 
                    EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            
            mEgl.eglTerminate(mEglDisplay);
            mEgl = null;
            mEglSurface = null;
            mEglContext = null;
            mEglDisplay = null;
            
            mInputSurfaceTexture.release();
            mInputSurfaceTexture = null;
        	
            mEglThread.quit();
            
        	NativeMultiEffect.release();
        }
        
        /**
         * EGL setup runs once, guarded by mEgl; later calls only rebuild the shader set through
         * createFS. The input SurfaceTexture is created only on the first call, around the texture
         * name returned by NativeMultiEffect.init.
         */
        private void doInitGL() throws Exception {
            CameraLog.v(TAG, "[MultiEffectRenderer] doInitGL");
            if (mEgl == null) {
                mEgl = (EGL10)EGLContext.getEGL();
                
                mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                if (mEglDisplay == EGL10.EGL_NO_DISPLAY) {
                    throw new RuntimeException("eglGetDisplay failed");
                }

                int[] version = new int[2];
                if (!mEgl.eglInitialize(mEglDisplay, version)) {
                    throw new RuntimeException("eglInitialize failed");
                }
                mEglConfig = chooseConfig(mEgl, mEglDisplay);
                
                int attrib_list[] = {
                    EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL10.EGL_NONE
                };
                mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig,
                        EGL10.EGL_NO_CONTEXT, attrib_list);
                
                if (mEglContext == null || mEglContext == EGL10.EGL_NO_CONTEXT) {
                    throw new RuntimeException("failed to createContext");
                }

                // Drawing goes into the output SurfaceTexture passed to the constructor.
                mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, 
                        mEglConfig, mMosaicOutputSurfaceTexture, null);
                
                if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE) {
                    throw new RuntimeException("failed to createWindowSurface");
                }
                
                if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface,
                        mEglContext)) {
                    throw new RuntimeException("failed to eglMakeCurrent");
                }
            }
            
            createFS();
            
            if (mInputSurfaceTexture == null)
            {
            	mInputSurfaceTexture = new SurfaceTexture(NativeMultiEffect.init());
            }
        }
        
        /**
         * Closing before sending stops an open() left over from an earlier message from releasing
         * block() too early. Call this off the EGL thread, and only for message types whose case
         * calls open().
         */
        public void sendMessageSync(int msgType) {
            mEglThreadBlockVar.close();
            sendEmptyMessage(msgType);
            mEglThreadBlockVar.block();
        }
    }
    
    private void _createOrderbyList() {
    	mHashmap = new SparseIntArray(9);
    	for (int nIndex = 0; nIndex < 9; nIndex++)
		{
			mHashmap.put(nIndex, GridIndexToOrder[nIndex]);
		}
    }
    
    /**
     * Collects the fragment source and order of all nine filters, so mFilter must hold at least
     * nine entries whose fragments have been read. In recording mode the lens argument is 0;
     * otherwise it is the current camera id.
     */
    private void createFS() throws Exception {
        String[] mFSArray = new String[9];
        int[] mFIOrider = new int[9];
        for (int i = 0; i < 9; i++) {
        	mFSArray[i] = mFilter[i].getFragment(); 
        	mFIOrider[i] = mFilter[i].getOrder();
        }
        if(mRecordingMode != -1) {
        	NativeMultiEffect.reset(0, mWidth, mHeight, mFSArray, mFIOrider);
        } else {
        	NativeMultiEffect.reset(CameraSettings.GetCameraId(), mWidth, mHeight, mFSArray, mFIOrider);
        }
    }
    
    /**
     * Two passes: the first call only counts the matching configs, the second fills an array of
     * that size, and the first match is returned.
     */
    private static EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] num_config = new int[1];
        if (!egl.eglChooseConfig(display, CONFIG_SPEC, null, 0, num_config)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }

        int numConfigs = num_config[0];

        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }

        EGLConfig[] configs = new EGLConfig[numConfigs];
        if (!egl.eglChooseConfig(display, CONFIG_SPEC, configs, numConfigs,
                num_config)) {
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        }
        EGLConfig config = configs[0];
        return config;
    }
    
    /**
     * Null until MSG_INIT_EGL_SYNC has run, and null again after release.
     */
    public SurfaceTexture getInputSurfaceTexture() {
        return mInputSurfaceTexture;
    }
	
    /**
     * Starts the EGL thread right away; no GL state exists until InitEGLData is called.
     */
    public MultiEffectRenderer(SurfaceTexture output, ActivityBase CamActivity, int width, int height)
	{
		mMosaicOutputSurfaceTexture = output;
		mWidth = width;
		mHeight = height;
		
		mEglThread = new HandlerThread("MultiEffectRenderer");
        mEglThread.start();
        mEglHandler = new EGLHandler(mEglThread.getLooper());
        mCameraActivity = CamActivity;
		mScriptCapture = new ScriptCamRS(mCameraActivity);
		mJNICapture = new JNICamRS(mCameraActivity);
		
		_createOrderbyList();
	}
	
    public void release() {
        mEglHandler.sendEmptyMessage(EGLHandler.MSG_RELEASE);
    }

    /**
     * Messages run in order on one looper, so the swap in mRenderTask follows the native step
     * queued just before it. While animating, only the first call swaps, and it blocks until the
     * swap is done; later calls swap nothing until setAnimation(false). After that, every call
     * swaps without waiting and resets the first-draw flag.
     */
    public void doProcessing() {
        mEglHandler.sendEmptyMessage(EGLHandler.MSG_UPDATE_PROCESS);
        if(mIsMovingAni)
        {
        	if(!mIsFirstDraw)
	        {
	        	draw(true);
	        	mIsFirstDraw = true;
	        }
        } else {
        	draw(false);
        	mIsFirstDraw = false;
        }
    }
    
    Object mRenderLock = new Object();
    public boolean mVisible;
    
    /**
     * The caller holds mRenderLock from post until wait(), and the task needs the same lock to
     * notify, so the notification cannot arrive before the caller is waiting.
     */
    public void draw(boolean blocking) {
        synchronized (mRenderLock) {
        	mEglHandler.post(mRenderTask);
        	if (blocking) {
				try {
	                mRenderLock.wait();
	            } catch (InterruptedException e) {
	            	CameraLog.v(TAG, "RenderLock.wait() interrupted");
	            }
            }
        }
    }

    private Runnable mRenderTask = new Runnable() {
        public void run() {
        	synchronized(mRenderLock) {
            // Both are null after doRelease, so a late render task only notifies.
            if (mEglDisplay != null && mEglSurface != null) {
                mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
            	}
            mRenderLock.notifyAll();
        	}
        }
    };
    
    public boolean getFlag()
    {
    	return mbIs_fullscreen;
    }
    
    /**
     * The fields are written before the message is sent, and the handler reads them when it runs;
     * the caller blocks until the native screen mode has changed.
     */
    public void setFlag(boolean fullscreen, int index)
    {
    	mbIs_fullscreen = fullscreen;
    	mIndex = index;
        mEglHandler.sendMessageSync(EGLHandler.MSG_UPDATE_SCREEN_MODE);
    }
    
    /**
     * A capture mode other than 1 or 2 leaves bitmap null, so null is returned. On success the
     * bitmap is encoded as JPEG at quality 100 and the intermediate bitmap is recycled.
     */
    public byte[] processEffect(byte[] jpegData) {
    	byte[] JpegData = null;
    	Bitmap bitmap = null;
		try
		{
			// capture mode 1: RenderScript, 2: JNI
			if (mFilter[mIndex].getCapture() == 1)
				bitmap = processScript(jpegData);
			else if (mFilter[mIndex].getCapture() == 2)
				bitmap = processJNI(jpegData);
		} catch (IOException ex) {
			ex.printStackTrace();
	    }
		
		if (bitmap != null)
		{
			long t0 = System.currentTimeMillis();
			JpegData = codec(bitmap, Bitmap.CompressFormat.JPEG, 100);
			CameraLog.i(TAG, "[MultiEffectRenderer] codec time = " + (System.currentTimeMillis() - t0));
			bitmap.recycle();
		}
		
		return JpegData;
    }
    
    /**
     * Decodes to ARGB_8888 and runs the script filter keyed by the selected order. On
     * RSInvalidStateException it returns null and skips finish(). Being synchronized keeps two
     * captures from using the script at the same time.
     */
    private synchronized Bitmap processScript(byte[] jpegData) throws IOException{
    	
    	Bitmap bitmap = null;
    	BitmapFactory.Options bitmap_options = new BitmapFactory.Options();
    	bitmap_options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	bitmap = BitmapFactory.decodeByteArray(jpegData,  0, jpegData.length, bitmap_options);
    	
    	long t0 = System.currentTimeMillis();
    	boolean failed = true;
    	try {
    		mScriptCapture.applyFilter(bitmap, mFilter[mIndex].getOrder());
    		failed = false;
    	} catch (RSInvalidStateException ex) {
    		bitmap = null;
    	}
    	if(!failed) {
    		mScriptCapture.finish();
    	}
		CameraLog.i(TAG, "[MultiEffectRenderer] convert time = " + (System.currentTimeMillis() - t0));
    	return bitmap;
    }
    
    private synchronized Bitmap processJNI(byte[] jpegData) throws IOException{
    	
    	Bitmap bitmap = null;
    	BitmapFactory.Options bitmap_options = new BitmapFactory.Options();
    	bitmap_options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	bitmap = BitmapFactory.decodeByteArray(jpegData,  0, jpegData.length, bitmap_options);
    	
    	// The result is whatever bitmap JNICamRS returns, which is not necessarily the decoded
    	// one.
    	bitmap = mJNICapture.applyFilter(bitmap, bitmap_options, mFilter[mIndex].getOrder());
    	
    	return bitmap;
    }
    
	private byte[] codec(Bitmap src, Bitmap.CompressFormat format, int quality)
    {
		byte[] jpgData = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		src.compress(format, quality, os);
		jpgData = os.toByteArray();
		return jpgData;
    }
    
	public String getFragment() {
		return mFilter[mIndex].getFragment();
	}

	public int getCaptureState() {
		return mFilter[mIndex].getCapture();
	}
	
	public int getOrder() {
		return mFilter[mIndex].getOrder();
	}
	
	public int getFilterName() {
		// Returns -1 when no filters have been set.
		return mFilter != null ? mFilter[mIndex].getFilterName() : -1;
	}	
	
	public int getGridByOrderIndex(int nOrder) {
		// indexOfValue returns an array index, which equals the grid key here; for example, order
		// 0 gives grid 6, and an unknown order gives -1.
		return mHashmap.indexOfValue(nOrder);
	}
	
	public int getOrderByGridIndex(int nGrid) {
		// For example, grid 3 gives order 1; a key outside 0..8 gives 0.
		return mHashmap.get(nGrid);
	}
	
	public String[] getOrderByGridName() {
		String strCameraEffectList[] = new String[9];
		for (int nIndex = 0; nIndex < strCameraEffectList.length; nIndex++)
		{
			// mFilter is indexed by order, so slot n shows the name of the filter at order
			// GridIndexToOrder[n], read as a string resource.
			strCameraEffectList[nIndex] = mCameraActivity.getResources().getString(mFilter[mHashmap.get(nIndex)].getFilterName());
		}
		
		return strCameraEffectList;
	}
    
    /**
     * Preview variant: initializes EGL, then enables per-frame updates, waiting on the EGL thread
     * for each step.
     */
    public void InitEGLData() {
    	mRecordingMode = -1;
		mEglHandler.sendMessageSync(EGLHandler.MSG_INIT_EGL_SYNC);
		mEglHandler.sendMessageSync(EGLHandler.MSG_UPDATE_RUN);
    }
    
    /**
     * Recording variant: it only initializes and leaves mVisible unchanged, so preview updates
     * still need setUpdateRun(true).
     */
    public void InitEGLData(int PageNum, int recordingMode) {
    	mRecordingMode = 12;
		mEglHandler.sendMessageSync(EGLHandler.MSG_INIT_EGL_SYNC);
    }
    
	/**
	 * Either branch blocks until the EGL thread has applied the flag.
	 */
	public void setUpdateRun(boolean reg)
	{
		if (reg)
			mEglHandler.sendMessageSync(EGLHandler.MSG_UPDATE_RUN);
		else
			mEglHandler.sendMessageSync(EGLHandler.MSG_UPDATE_RECYCLE);
	}

	/**
	 * Keeps the caller's array, which createFS reads on the EGL thread, so call this before
	 * InitEGLData.
	 */
	public void setFragData(PreviewFilter[] mFilter) {
		if(this.mFilter != null)
		{
			this.mFilter = null;
		}
		this.mFilter = mFilter;
	}
	
	/**
	 * Switches doProcessing between a single blocking swap and a swap on every call.
	 */
	public void setAnimation(boolean animation)
	{
		mIsMovingAni = animation;
	}
}
