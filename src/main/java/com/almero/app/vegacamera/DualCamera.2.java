package com.almero.app.vegacamera;
import android.filterfw.GraphEnvironment;
import android.filterfw.core.GLEnvironment;
import android.filterfw.core.GraphRunner;
import android.filterpacks.videosink.ImpleFaceEffectCapture;
import android.filterpacks.videosink.MediaEncoderFilter3;
import android.filterpacks.videosrc.SurfaceTextureSource;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaActionSound;
import android.media.MediaRecorder;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.almero.app.vegacamera.callback.CameraErrorCb;
import com.almero.app.vegacamera.data.AppData;
import com.almero.app.vegacamera.operator.ICamera;
import com.almero.app.vegacamera.operator.ICapture;
import com.almero.app.vegacamera.operator.IOperInterface;
import com.almero.app.vegacamera.util.CameraLog;
import com.almero.app.vegacamera.util.Exif;
import com.almero.app.vegacamera.util.StorageFactory;
import com.almero.app.vegacamera.util.Util;
import com.almero.app.vegacamera.video.DualRecord;
import com.almero.app.vegacamera.video.VideoHashMap;

/**
 * Camera screen that runs a main and an upper camera preview through a filter graph. It also
 * handles a draggable, resizable floating preview and a movable divider, and forwards recording
 * and face-effect capture results.
 */
public class DualCamera implements ICamera, IOperInterface,
									  CameraErrorCb.CameraErrorCbListener,
									  android.hardware.Camera.FaceDetectionListener,
									  PreviewGestures.Listener,
									  ICapture.CaptureCompleteListener,
									  DualRecord.Listener
									  {

    /**
     * These tables are static but filled by the constructor, so they stay empty until the first
     * DualCamera is built. Later instances put the same keys and values again.
     */
    public static final VideoHashMap.DefaultHashMap<String, Integer> OUTPUT_FORMAT_TABLE = new VideoHashMap.DefaultHashMap<String, Integer>();
    public static final VideoHashMap.DefaultHashMap<String, Integer> VIDEO_ENCODER_TABLE = new VideoHashMap.DefaultHashMap<String, Integer>();
    public static final VideoHashMap.DefaultHashMap<String, Integer> AUDIO_ENCODER_TABLE = new VideoHashMap.DefaultHashMap<String, Integer>();
    public static final VideoHashMap.DefaultHashMap<String, Integer> VIDEOQUALITY_BITRATE_TABLE = new VideoHashMap.DefaultHashMap<String, Integer>();

    public static final VideoHashMap.DefaultHashMap<String, Integer> VIDEORESOLUTION_QUALITY_TABLE = new VideoHashMap.DefaultHashMap<String, Integer>();

    private GraphEnvironment mGraphEnv;
    private MediaActionSound mMediaActionSound;
    private android.hardware.Camera mUpperCamera;

	protected ActivityBase	mActivity	= null;
	protected AppData		mAppData	= null;
	private DualPreviewManager mDualPreview=null;
	
    private GraphRunner		mRunner		= null;
	private GraphRunner     mOldRunner	= null;	

	private FrameLayout		mFloatingLayout = null;
	private ImageView 		mFloatingFrame = null;
	private int 			mOldFloatingWidth = -1;
	private boolean 		mFloatingLayout_setActive = false;
	private boolean			mFloatingLayout_moved = false;
	private RelativeLayout 	mDivideLayout = null;
	private ImageView 		mDivideTopBtn = null;
	
	private CameraStartUpThread tCameraStartUpThread	= null;
	private SurfaceTexture  mSurfaceTexture = null;
	private DualRecord      mDualRecord = null;
	
	protected int mOrientationCompensation	= 0;

    /**
     * Opened by the runner-done callback once the old graph is torn down and its GL environment
     * deactivated.
     */
    private final ConditionVariable mStartPreviewPrerequisiteReady = new ConditionVariable();

    protected final Handler mHandler;
        
    private SurfaceTextureSource.SurfaceTextureSourceListener mMainSourceCallback;

    private SurfaceTextureSource.SurfaceTextureSourceListener mFrontSourceCallback;

    protected boolean mRestart = false;

    private GraphRunner.OnRunnerDoneListener mRunnerDoneCallback;

    private MediaEncoderFilter3.OnRecordingDoneListener
        mRecordingDoneListener;

    private MediaEncoderFilter3.OnRecordingStartListener
        mRecordingStartListener;	
    
    public View.OnLayoutChangeListener mLayoutChangeListener;

    private View.OnTouchListener mFloatingTouchListener;
    private View.OnTouchListener mSizeChangeListener11;
    private View.OnTouchListener mSizeChangeListener12;
    private View.OnTouchListener mSizeChangeListener21;
    private View.OnTouchListener mSizeChangeListener22;
	public View.OnLayoutChangeListener mDivideLayoutChangeListener;
	private View.OnTouchListener mDividingTouchListener;

    private ImpleFaceEffectCapture.OnFaceEffectCaptureDoneListener mFaceEffectCaptureDoneListener;

    public DualCamera()
    {
	    OUTPUT_FORMAT_TABLE.put("3gp", MediaRecorder.OutputFormat.THREE_GPP);
	    OUTPUT_FORMAT_TABLE.put("mp4", MediaRecorder.OutputFormat.MPEG_4);
	    OUTPUT_FORMAT_TABLE.putDefault(MediaRecorder.OutputFormat.DEFAULT);

	    VIDEO_ENCODER_TABLE.put("h263", MediaRecorder.VideoEncoder.H263);
	    VIDEO_ENCODER_TABLE.put("h264", MediaRecorder.VideoEncoder.H264);
	    VIDEO_ENCODER_TABLE.put("m4v", MediaRecorder.VideoEncoder.MPEG_4_SP);
	    VIDEO_ENCODER_TABLE.putDefault(MediaRecorder.VideoEncoder.DEFAULT);

	    AUDIO_ENCODER_TABLE.put("amrnb",  MediaRecorder.AudioEncoder.AMR_NB);
	    // QCELP and EVRC use raw integer codes rather than MediaRecorder constants.
	    AUDIO_ENCODER_TABLE.put("qcelp",  7);
	    AUDIO_ENCODER_TABLE.put("evrc",  6);
	    AUDIO_ENCODER_TABLE.put("amrwb",  MediaRecorder.AudioEncoder.AMR_WB);
	    AUDIO_ENCODER_TABLE.put("aac",  MediaRecorder.AudioEncoder.AAC);
	    AUDIO_ENCODER_TABLE.putDefault(MediaRecorder.AudioEncoder.DEFAULT);

	    // Keys are "widthxheight" strings. Every size listed here also has an entry in the
	    // resolution table below.
	    VIDEOQUALITY_BITRATE_TABLE.put("1920x1080",  18000000);
	    VIDEOQUALITY_BITRATE_TABLE.put("1280x720",  13000000);
	    VIDEOQUALITY_BITRATE_TABLE.put("720x480",  2000000);
	    VIDEOQUALITY_BITRATE_TABLE.put("800x480",  2000000);
	    VIDEOQUALITY_BITRATE_TABLE.put("640x480",  2000000);
	    VIDEOQUALITY_BITRATE_TABLE.put("352x288",  720000);
	    VIDEOQUALITY_BITRATE_TABLE.put("320x240",  128000);
	    VIDEOQUALITY_BITRATE_TABLE.put("176x144",  128000);
	    VIDEOQUALITY_BITRATE_TABLE.putDefault(320000);

	    VIDEORESOLUTION_QUALITY_TABLE.put("1920x1080",  CamcorderProfile.QUALITY_1080P);
	    VIDEORESOLUTION_QUALITY_TABLE.put("1280x720", CamcorderProfile.QUALITY_720P);
	    VIDEORESOLUTION_QUALITY_TABLE.put("720x480", CamcorderProfile.QUALITY_480P);
	    // 800x480 and 640x480 use raw quality codes 9 and 10 rather than CamcorderProfile
	    // constants.
	    VIDEORESOLUTION_QUALITY_TABLE.put("800x480", 9);    // wvga
	    VIDEORESOLUTION_QUALITY_TABLE.put("640x480", 10);
	    VIDEORESOLUTION_QUALITY_TABLE.put("352x288", CamcorderProfile.QUALITY_CIF);
	    VIDEORESOLUTION_QUALITY_TABLE.put("320x240", CamcorderProfile.QUALITY_QVGA);
	    VIDEORESOLUTION_QUALITY_TABLE.put("176x144", CamcorderProfile.QUALITY_QCIF);
	    VIDEORESOLUTION_QUALITY_TABLE.putDefault(CamcorderProfile.QUALITY_LOW);

	    mHandler = new MainHandler();
	    mMainSourceCallback = new SurfaceTextureSource.SurfaceTextureSourceListener() {
	        @Override
	        public void onSurfaceTextureSourceReady( SurfaceTexture source )
	        {
	        	CameraLog.v( "DualCamera", "SurfaceTexture ready callback received " + source );

	            synchronized( DualCamera.this )
	            {
	                // States 0 and 5 both end the callback before any preview start, so a texture
	                // arriving in either state is dropped.
	                if( DualCamera.this.mAppData.GetEffectsState() == 0 )
	                {
	                	CameraLog.v( "DualCamera", "Ready callback: Already stopped, skipping." );
	                    return;
	                }
	                
	                if( DualCamera.this.mAppData.GetEffectsState() == 5 )
	                {
	                	CameraLog.v( "DualCamera", "Ready callback: Already released, skipping." );
	                    return;
	                }

	                // A null source only logs; the effects state is left as it was.
	                if( source == null )
	                {
	                    if( DualCamera.this.mAppData.GetEffectsState() == 3 )
	                    {
	                    	CameraLog.v( "DualCamera", "Ready callback: source null stopPreview()" );
	                    }
	                    else if( DualCamera.this.mAppData.GetEffectsState() == 2 )
	                    {
	                    	CameraLog.v( "DualCamera", "Ready callback: source null stopPreview()" );
	                    }
	                    else if( DualCamera.this.mAppData.GetEffectsState() == 4 )
	                    {
	                    	CameraLog.v( "DualCamera", "Ready callback: source null stopPreview()" );
	                    }
	                }
	                else
	                {
	                	startMainCameraPreview(source);

	                    // State 3 is set only after startMainCameraPreview returns; if that call
	                    // throws, the state is unchanged.
	                    DualCamera.this.mAppData.SetEffectsState( 3 );
	                    CameraLog.v( "DualCamera", "Start preview/effect switch complete" );
	                }
	            }
	        }
	    };
	    
	    mFrontSourceCallback = new SurfaceTextureSource.SurfaceTextureSourceListener() {
	        @Override
	        public void onSurfaceTextureSourceReady( SurfaceTexture source )
	        {
	        	CameraLog.v( "DualCamera", "mFrontSourceCallback SurfaceTexture ready callback received " + source );

	            synchronized( DualCamera.this )
	            {
	                // A null mUpperCamera drops the texture. This is the only guard here; the
	                // effects state is not checked before starting the front preview.
	                if( DualCamera.this.mUpperCamera == null )
	                {
	                	CameraLog.v( "DualCamera", "secondTextureSourceCallback Ready callback: Already released, skipping." );
	                    return;
	                }

	                if( source == null )
	                {
	                    if( DualCamera.this.mAppData.GetEffectsState() == 3 )
	                    {
	                    }
	                    else if( DualCamera.this.mAppData.GetEffectsState() == 2 )
	                    {
	                    }
	                    else
	                    {
	                        DualCamera.this.mAppData.GetEffectsState();
	                    }
	                }
	                else
	                {
	                	startFrontCameraPreview( source );

	                	CameraLog.v( "DualCamera", "secondTextureSourceCallback Start preview/effect switch complete" );	                
	                }
	            }   	        	
	        }
	    };
	   
	    mRunnerDoneCallback = new GraphRunner.OnRunnerDoneListener() {
	        @Override
	        public void onRunnerDone( int result ) {
	            // Locks the listener object, not DualCamera.this, so this body does not run under
	            // the same lock as the two surface-texture callbacks, which lock the outer
	            // instance.
	            synchronized( this ) {
	            	CameraLog.v( "DualCamera", "Graph runner done (" + String.valueOf( this ) +
	                      "), mRunner " + String.valueOf( mRunner ) +
	                      ", mOldRunner " + String.valueOf( mOldRunner ) + ") mAppData.GetEffectsState()" + DualCamera.this.mAppData.GetEffectsState()); 
	        		if( result == GraphRunner.RESULT_ERROR ) {
	                    // Handle error case
	            		CameraLog.e( "DualCamera", "Error running filter graph!" + result );
	            		Exception e = null;
	            		// The error comes from the current runner when one exists, otherwise from
	            		// the old one; with neither, raiseError receives null.
	            		if (mRunner != null)e=mRunner.getError();
	            		else if (mOldRunner!= null)e=mOldRunner.getError();
	            		raiseError( e );	            		
	                }
	                if( mOldRunner != null ) { 
	                  // Tear down old graph if available
		                try { 
		                    // The old graph is torn down with the shared GL context active; an
		                    // idle context is activated first.
		                    GLEnvironment glEnv = mGraphEnv.getContext().getGLEnvironment();
		                    if (glEnv != null && !glEnv.isActive())glEnv.activate();
		                    mOldRunner.getGraph().tearDown( mGraphEnv.getContext() );
		                    CameraLog.v( "DualCamera", "Tearing down old graph.");
		                    // The prerequisite condition opens only when a GL environment existed
		                    // and is still active after tearDown. If glEnv is null, or tearDown
		                    // throws, waiters on mStartPreviewPrerequisiteReady are not released
		                    // here.
		                    if( glEnv != null && glEnv.isActive() ) {
			                    glEnv.deactivate();	
			                    mStartPreviewPrerequisiteReady.open(); 
		                    	CameraLog.v( "DualCamera", "glEnv deactivate");
		                    }
		                }
		                catch( RuntimeException e ) {
		                	CameraLog.e( "DualCamera", "java.lang.RuntimeException: GLEnvironment!= "+e.toString());
		                }
		                catch( Exception e ) {
		                	CameraLog.e( "DualCamera", "java.lang.Exception: GLEnvironment!= "+e.toString());
		                }
	                	// Cleared even when tearDown threw, so a failed teardown is not retried on
	                	// the next runner-done callback.
	                	mOldRunner = null;
	                	CameraLog.v( "DualCamera", "Graph runner done mAppData.GetEffectsState()"+mAppData.GetEffectsState());
	                	CameraLog.v( "DualCamera", "Graph runner done mAppData.GetDeviceState()"+mAppData.GetDeviceState());
	                }

	                if( mAppData.GetEffectsState() == 3
	                		|| mAppData.GetEffectsState() == 2 ) {
	                	// Previous effect finished running, start the next one
	                	CameraLog.v( "DualCamera", "Previous effect halted, "
	                          + "starting new effect." );
	                	// Runs the current runner only if it is not already running, so a repeated
	                	// done callback does not start it twice.
	                	if (mRunner != null && !mRunner.isRunning())mRunner.run();
	                }
	                else if (mAppData.GetEffectsState() == 4) {
	                	CameraLog.v( "DualCamera", "effects state record, skip.");
	                }
	                else if( tCameraStartUpThread == null && mSurfaceTexture != null && mAppData.GetEffectsState() != 5) {
	                	CameraLog.v( "DualCamera", "Runner halted, restoring direct preview : "+mAppData.GetEffectsState());
	                	sendMessage(0, 3);
	                }
	            }
	        }
	    };
	    
	    mRecordingDoneListener = new MediaEncoderFilter3.OnRecordingDoneListener() {
			@Override
	        public void onRecordingDone() {            
				CameraLog.v( "DualCamera" , "Recording done callback triggered " + mDualRecord );
	            // The stop sound plays before message 4 reaches mDualRecord. Each step is skipped
	            // when its object is null.
	            if (mMediaActionSound != null)mMediaActionSound.play(MediaActionSound.STOP_VIDEO_RECORDING);		            
	            if( mDualRecord != null ) mDualRecord.onEffectsRecorderMsg( 4 );
		    }
        };
        
        mRecordingStartListener = new MediaEncoderFilter3.OnRecordingStartListener() {
    		@Override
    		public void onRecordingStart() {
    			CameraLog.v( "DualCamera" , "Recording start callback triggered" );
    			// Message 7 is sent only when mDualRecord exists.
    			if( mDualRecord != null ) mDualRecord.onEffectsRecorderMsg( 7 );	    		
    		}
		};
	
        mLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange( View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {            	
            	CameraLog.w( "DualCamera", "onLayoutChange " + left + " " + top + " " + right + " " + bottom );
            	
                // The new bounds are forwarded unchanged; nothing happens until mDualPreview is
                // set.
                if( mDualPreview != null ) {
                	mDualPreview.updateUpperPreviewPosition( left, top, right, bottom );
                }
            }
        };
        
        mFloatingTouchListener = new View.OnTouchListener() {
            private float startx;
            private float starty;
            
            private int FloatingW;
            private int FloatingH;
            private int ScreenW;
            private int ScreenH;
            private int LeftOffset;
            private int RightOffset;
            private int TopOffset;
            private int BottomOffset;        
            
            private int lX;
            private int lY;
            private ViewGroup.MarginLayoutParams params;
            
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
            	float x = event.getRawX();
            	float y = event.getRawY();
            	
            	switch( event.getAction() ) {  
                case MotionEvent.ACTION_DOWN:
                	startx = x;
                	starty = y;                
                	
            		params = (ViewGroup.MarginLayoutParams) mFloatingLayout.getLayoutParams();
            		lX = params.leftMargin;
            		lY = params.topMargin;
            		FloatingW = params.width;
            		FloatingH = params.height;
            		
            		// The width at touch-down goes into mOldFloatingWidth before any move changes
            		// the layout.
            		mOldFloatingWidth = FloatingW;
            		
            		ScreenW = mActivity.getResources().getDisplayMetrics().widthPixels;
            		ScreenH = mActivity.getResources().getDisplayMetrics().heightPixels;            		
            		// Drag limits are fixed at touch-down from the frame's current position.
            		// Example: left 100 and width 300 give LeftOffset 100 + 50 + 50 = 200. Integer
            		// division makes width 301 give the same 50.
            		LeftOffset =  mFloatingLayout.getLeft() + (FloatingW * 1 / 6) + 50;
            		RightOffset =  ScreenW- (mFloatingLayout.getLeft() + FloatingW) + (FloatingW * 1 / 6) + 50;
            		TopOffset = mFloatingLayout.getTop() + (FloatingH * 1 / 3);
            		BottomOffset = ScreenH - (mFloatingLayout.getTop() + FloatingH) + (FloatingH * 1 / 3);  
            		
            		mFloatingLayout_moved = false;
            		
            		CameraLog.v( "DualCamera", "[DualCamera] [DUAL] onTouch() : ACTION_DOWN : startx : " + startx + " starty : " + starty);
            		CameraLog.v( "DualCamera", "[DualCamera] [DUAL] onTouch() : ACTION_DOWN : leftMargin : " + lX + " topMargin : " + lY);
                    break;
                    
                case MotionEvent.ACTION_MOVE:                	
                    // Positive disX and disY mean the finger moved left and up. These are totals
                    // from ACTION_DOWN, not per-event steps.
                    float disX = (startx - x);
                    float disY = (starty - y);
                    
                    // Dragging right past RightOffset clamps disX to -RightOffset. The left,
                    // bottom and top checks clamp the same way.
                    if(disX < 0 && (x - startx) > RightOffset)
        				disX = RightOffset - (RightOffset*2);
                    
                    if(disX > 0 && (disX > LeftOffset))
        				disX = LeftOffset;
                    
                    if(disY < 0 && (y - starty) > BottomOffset)
        			disY = BottomOffset - (BottomOffset*2);
                    
                    if(disY > 0 && (disY > TopOffset))
                    disY = TopOffset;
                    
                    moveFloatingLayout(lX, lY, disX, disY);                    	
                    
                    mFloatingLayout_moved = true;
                    
                    // A displacement under 10 pixels on both axes counts as not moved, so small
                    // jitter still ends as a tap.
                    if(disX > -10 && disX < 10 && disY > -10 && disY < 10)
                    	mFloatingLayout_moved = false;                    	
                    
                    break;
                    
                case MotionEvent.ACTION_UP:                	
                case MotionEvent.ACTION_CANCEL:
                	// The tap test uses the same 10-pixel box, from touch-down to lift. The camera
                	// switches only if the floating view is already active.
                	if( startx-x < 10 && startx-x > -10 && starty-y < 10 && starty-y > -10 ){
                		// No move event, camera switch event
                		if( mFloatingLayout_setActive == true )                		
                			switchCamera();                		
                	}                	
                    
                	// Only a drag that began with the view inactive leaves it inactive; every
                	// other release makes it active.
                	if(mFloatingLayout_setActive == false && mFloatingLayout_moved == true)
                		SetFloatingViewActive(false);                		
                	else
                		SetFloatingViewActive(true);                		
                	
					mFloatingLayout.setVisibility(View.VISIBLE);	
                	mFloatingLayout_moved = false;
                	
                	_KeepIdleTimerOnAwhile();  
                	
                    break;
            	}
            	
            	return true;
            }
        };
        
        mSizeChangeListener11 = new View.OnTouchListener() {
            private float sX;
            private float sY;

            @Override
			public boolean onTouch( View v, MotionEvent event ) {  
      			float x = event.getRawX();
      			float y = event.getRawY();

            	switch( event.getAction() ){
				case MotionEvent.ACTION_DOWN:
      				sX = x;
      				sY = y;
				break;
                  
				case MotionEvent.ACTION_MOVE:                	
                    // Deltas are per event because the start point is reset after every move.
                    // Positive values mean the finger moved left and up.
                    float disX = (sX - event.getRawX());
                    float disY = (sY - event.getRawY());      
                    
                    // A move where notUsedDualPreviewArea is true is dropped, but the start point
                    // is still advanced below, so that distance is lost rather than applied later.
                    if( !notUsedDualPreviewArea( (int)x, (int)y ) ){ 
                    	resizeFloatingLayout( disX, disY );
                    }
                    sX = event.getRawX();
                    sY = event.getRawY();
                break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:					
					mFloatingFrame.setBackgroundResource(R.drawable.edit_line_nor);
					SetFloatingViewActive(true);					
				break;
            	}
            	return true;
            }
        };
        
        mSizeChangeListener12 = new View.OnTouchListener() {
            private float sX;
            private float sY;
            
            @Override
			public boolean onTouch( View v, MotionEvent event ) {  
      			float x = event.getRawX();
      			float y = event.getRawY();

            	switch( event.getAction() ){                
				case MotionEvent.ACTION_DOWN:
      				sX = x;
      				sY = y;
				break;

				case MotionEvent.ACTION_MOVE:                	
                    // Positive disX means the finger moved right, positive disY means up.
                    float disX = (event.getRawX() - sX);
                    float disY = (sY - event.getRawY());
                    
                    if( !notUsedDualPreviewArea( (int)x, (int)y ) ){ 
                    	resizeFloatingLayout( disX, disY );
                    }
                    sX = event.getRawX();
                    sY = event.getRawY();
                break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mFloatingFrame.setBackgroundResource(R.drawable.edit_line_nor);
					SetFloatingViewActive(true);
				break;
            	}               	
            	return true;
            }
        };
        
        mSizeChangeListener21 = new View.OnTouchListener() {
            private float sX;
            private float sY;
            
            @Override
			public boolean onTouch( View v, MotionEvent event ) {  
      			float x = event.getRawX();
      			float y = event.getRawY();

            	switch( event.getAction() ){
				case MotionEvent.ACTION_DOWN:
      				sX = x;
      				sY = y;
				break;

				case MotionEvent.ACTION_MOVE:                	
                    // Positive disX means the finger moved left, positive disY means down.
                    float disX = (sX - event.getRawX());
                    float disY = (event.getRawY() - sY);
                    
                    if( !notUsedDualPreviewArea( (int)x, (int)y ) ){ 
                    	resizeFloatingLayout( disX, disY );
                    }
                    sX = event.getRawX();
                    sY = event.getRawY();
                break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mFloatingFrame.setBackgroundResource(R.drawable.edit_line_nor);
					SetFloatingViewActive(true);
				break;
            	}
            	return true;
            }
        };
        
        mSizeChangeListener22 = new View.OnTouchListener() {
            private float sX;
            private float sY;
            
            @Override
			public boolean onTouch( View v, MotionEvent event ) {  
      			float x = event.getRawX();
      			float y = event.getRawY();

            	switch( event.getAction() ){	                
				case MotionEvent.ACTION_DOWN:
      				sX = x;
      				sY = y;
				break;

				case MotionEvent.ACTION_MOVE:                	
                    // Positive disX means the finger moved right, positive disY means down.
                    float disX = (event.getRawX() - sX);
                    float disY = (event.getRawY() - sY);
                    
                    if( !notUsedDualPreviewArea( (int)x, (int)y ) ){ 
                    	resizeFloatingLayout( disX, disY );
                    }
                    sX = event.getRawX();
                    sY = event.getRawY();
                break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mFloatingFrame.setBackgroundResource(R.drawable.edit_line_nor);
					SetFloatingViewActive(true);
				break;
            	}
            	return true;
            }
        };
		
		mDivideLayoutChangeListener = new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {	
				CameraLog.w( "DualCamera", "[DualCamera] [DUAL] mDivideLayoutChangeListener : left = " + left );
				
				if( mDualPreview != null ) {
					// The position passed on is the layout's left edge plus 42.
					mDualPreview.updateDividePosition(left + 42 );
	            }							
			}
		};
		
		mDividingTouchListener = new View.OnTouchListener() {
			private float startx;       
			private int limite_x_min;				
			private int limite_x_max;
            
            private ViewGroup.MarginLayoutParams params;            
            private int lX;
            
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
            	float x = event.getRawX();
            	
            	switch( event.getAction() ) {  
                case MotionEvent.ACTION_DOWN:
                	startx = x;
                	
                	// Limits are reread from resources on every touch-down and truncated to whole
                	// pixels.
                	limite_x_min = (int)(mActivity.getResources()).getDimension(R.dimen.dual_user_divide_layout_x_min);
					limite_x_max = (int)(mActivity.getResources()).getDimension(R.dimen.dual_user_divide_layout_x_max);
					
	                CameraLog.i( "DualCamera", "[DualCamera] [DUAL] mDividingTouchListener : ACTION_DOWN : mDivideLayout : limite_x_min : " + limite_x_min + " limite_x_max : " + limite_x_max);    
	                
	                mDivideTopBtn.setImageResource( R.drawable.camera_userdivide_knob_top_press );
	            			  
	            	params = (ViewGroup.MarginLayoutParams) mDivideLayout.getLayoutParams();
	            	lX = params.leftMargin;	        		
	        		
            		CameraLog.i( "DualCamera", "[DualCamera] [DUAL] mDividingTouchListener : ACTION_DOWN : leftMargin : " + params.leftMargin);		
	        		
                    break;
                    
                case MotionEvent.ACTION_MOVE:
                	
					// Bounds are inclusive. A move outside them returns at once, leaving the
					// divider where the last in-range move put it.
					if( !(x < limite_x_min) && !(x > limite_x_max) ) {					
						// The offset is the total from touch-down, as with the floating view.
						float disX = (startx - x);
						
						moveDivideLayout(lX, disX, limite_x_min, limite_x_max);					
					}
					else return true;
								
                    
                    break;
                    
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL :
                	
                	mDivideTopBtn.setImageResource( R.drawable.camera_userdivide_knob_top_nor );
                	
                	_KeepIdleTimerOnAwhile();
                	
                    
                    break;
            	}
            	
            	return true;
            }
        };
        
        mFaceEffectCaptureDoneListener = new ImpleFaceEffectCapture.OnFaceEffectCaptureDoneListener() {

			@Override
			public void OnFaceEffectCaptureDone( byte[] data, int width, int height ) {
				CameraLog.v( "DualCamera", "OnFaceEffectCaptureDone callback triggered" );
				mMediaActionSound.play( MediaActionSound.SHUTTER_CLICK );
	            // The compensation is shifted by 270 degrees and wrapped at 360: 0 gives 270, 90
	            // gives 0, 180 gives 90.
	            int rotation = Util.SetRotationParameter( mAppData.GetParam(), CameraSettings.GetCameraId(), (mOrientationCompensation+270)%360 );
	            CameraLog.v( "DualCamera", "OnFaceEffectCaptureDone mOrientationCompensation = " + mOrientationCompensation + " rotation = " + rotation );
	            CameraLog.v( "DualCamera", "OnFaceEffectCaptureDone width = " + width + " height = " + height );	            	            
	            // Without an image saver the frame is not stored, but the storage update, device
	            // state 1 and both messages still follow.
	            if (mImageSaver != null) {
		            long dateTaken = System.currentTimeMillis();
		            String title = Util.CreateJpegName( dateTaken );
		            int orientation = Exif.getOrientation( data );
		            Location loc = mAppData.GetLocation();		            
		            mImageSaver.storeImage( data, title, loc, width, height, mActivity.GetThumbnailViewWidth(), orientation );
	            }

	            StorageFactory.GetInstance().updateStorage(mAppData);
	            mAppData.SetDeviceState(1);
	            // Message 67 is queued before 31 on the same handler, so it is handled first.
	            mHandler.sendEmptyMessage(67);		            	            
	            mHandler.sendEmptyMessage(31);
	   	     	
	        }        	
        };
        
        // Assigned last. As a final field it must be set before the constructor returns.
        mCaptureHandler = new CaptureHandler();
    }
    
    public class CaptureHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Only message 3 is handled; every other message is ignored.
            case 3:
            	// Refresh the thumbnail view
            	mImageSaver.UpdateThumbNail();
                break;
            default:
                break;
            }
        }        
    	
    }
    
    private final Handler mCaptureHandler;
    private ImageSaver mImageSaver=null;
    
} /* EOF Class DualCamera */
