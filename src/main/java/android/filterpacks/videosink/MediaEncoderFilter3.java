/*
 * Encodes the graph's GPU frames into a MediaRecorder whose input is a surface. The "recording"
 * port drives everything: open() or the next process() starts the recorder, and process() stops
 * it. Starting configures and starts the recorder, then registers its input surface with the GL
 * environment. Each later frame is drawn through an identity shader onto that surface, stamped and
 * swapped in. bRecordingActive, bPaused, iSurfaceId and mMediaRecorder are shared by these steps,
 * and stopOnPause() from another thread, so a stop must go through _StopRecorder, which clears
 * bRecordingActive first.
 */
package android.filterpacks.videosink;

import android.filterfw.core.Filter;
import android.filterfw.core.FilterContext;
import android.filterfw.core.Frame;
import android.filterfw.core.FrameFormat;
import android.filterfw.core.GLEnvironment;
import android.filterfw.core.GLFrame;
import android.filterfw.core.GenerateFieldPort;
import android.filterfw.core.MutableFrameFormat;
import android.filterfw.core.ShaderProgram;
import android.filterfw.format.ImageFormat;
import android.filterfw.geometry.Point;
import android.filterfw.geometry.Quad;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.almero.app.vegacamera.util.CameraLog;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * The app's video encoder filter. Beside the framework encoder it can pause and resume a running
 * recording (the camera's pause button), tells the host when the recorder has really started, and
 * can be stopped from the host thread once the graph no longer runs (the activity paused).
 *
 * "recording" takes 0 stop, 1 start, 2 pause, 3 resume.
 */
public class MediaEncoderFilter3 extends Filter {
	private static final String TAG = "MediaEncoderFilter3";

	private static final int RECORD_STOP = 0;
	private static final int RECORD_START = 1;
	private static final int RECORD_PAUSE = 2;
	private static final int RECORD_RESUME = 3;

	/** Called on the graph thread once the file is complete, or from stopOnPause. */
	public interface OnRecordingDoneListener {
		void onRecordingDone();
	}

	/** Called on the graph thread once MediaRecorder has started, so the host can start its clock. */
	public interface OnRecordingStartListener {
		void onRecordingStart();
	}

	/**
	 * Read in fieldPortValueUpdated, open and process; a start or stop value takes effect only
	 * when the next frame arrives.
	 */
	@GenerateFieldPort(name = "recording", hasDefault = true)
	private int iRecording = RECORD_STOP;

	@GenerateFieldPort(name = "outputFile", hasDefault = true)
	private String mOutputFile = "/sdcard/MediaEncoderOut.mp4";

	@GenerateFieldPort(name = "outputFileDescriptor", hasDefault = true)
	private FileDescriptor mFd = null;

	@GenerateFieldPort(name = "audioSource", hasDefault = true)
	private int iAudioSource = -1;

	@GenerateFieldPort(name = "infoListener", hasDefault = true)
	private MediaRecorder.OnInfoListener mInfoListener = null;

	@GenerateFieldPort(name = "errorListener", hasDefault = true)
	private MediaRecorder.OnErrorListener mErrorListener = null;

	@GenerateFieldPort(name = "recordingDoneListener", hasDefault = true)
	private OnRecordingDoneListener mRecordingDoneListener = null;

	@GenerateFieldPort(name = "recordingStartListener", hasDefault = true)
	private OnRecordingStartListener mRecordingStartListener = null;

	/**
	 * Passed to setOrientationHint only; the frames themselves are not rotated here.
	 */
	@GenerateFieldPort(name = "orientationHint", hasDefault = true)
	private int iOrientationHint = 0;

	@GenerateFieldPort(name = "recordingProfile", hasDefault = true)
	private CamcorderProfile mProfile = null;

	/**
	 * When both width and height are above zero they override the profile's size for the screen
	 * frame and the recorder; without a profile they are used as they are.
	 */
	@GenerateFieldPort(name = "width", hasDefault = true)
	private int iWidth = 0;

	@GenerateFieldPort(name = "height", hasDefault = true)
	private int iHeight = 0;

	/**
	 * Replaced by the profile's frame rate when a profile is set; time lapse uses it to space the
	 * kept frames.
	 */
	@GenerateFieldPort(name = "framerate", hasDefault = true)
	private int iFps = 30;

	@GenerateFieldPort(name = "outputFormat", hasDefault = true)
	private int iOutputFormat = MediaRecorder.OutputFormat.MPEG_4;

	@GenerateFieldPort(name = "videoEncoder", hasDefault = true)
	private int iVideoEncoder = MediaRecorder.VideoEncoder.H264;

	@GenerateFieldPort(name = "videoBitrate", hasDefault = true)
	private int iVideoBitrate = 0;

	@GenerateFieldPort(name = "inputRegion", hasDefault = true)
	private Quad mSourceRegion = null;

	@GenerateFieldPort(name = "maxFileSize", hasDefault = true)
	private long lMaxFileSize = 0;

	@GenerateFieldPort(name = "maxDurationMs", hasDefault = true)
	private int iMaxDurationMs = 0;

	/**
	 * Above zero turns on time lapse, which also leaves the audio source unset.
	 */
	@GenerateFieldPort(name = "timelapseRecordingIntervalUs", hasDefault = true)
	private long lTimeBetweenTimeLapseFrameCaptureUs = 0;

	private MediaRecorder mMediaRecorder;
	private ShaderProgram mProgram;
	private GLFrame mScreen;
	/**
	 * -1 means no recorder surface is registered with the GL environment.
	 */
	private int iSurfaceId = -1;
	private boolean bRecordingActive = false;
	private boolean bPaused = false;
	/**
	 * The timestamp given to the encoder; in time lapse it is synthetic, not the frame's own.
	 */
	private long lTimestampNs = 0;
	private long lLastTimeLapseFrameRealTimestampNs = 0;
	/**
	 * Zero marks the next frame as the first of a recording, which time lapse keeps
	 * unconditionally.
	 */
	private int iNumFramesEncoded = 0;

	public MediaEncoderFilter3(String name) {
		super(name);
		// The default region is the whole unit square, so the full frame is encoded.
		Point bl = new Point(0, 0);
		Point br = new Point(1, 0);
		Point tl = new Point(0, 1);
		Point tr = new Point(1, 1);
		mSourceRegion = new Quad(bl, br, tl, tr);
	}

	@Override
	public void setupPorts() {
		addMaskedInputPort("videoframe", ImageFormat.create(ImageFormat.COLORSPACE_RGBA, FrameFormat.TARGET_GPU));
	}

	@Override
	public void fieldPortValueUpdated(String name, FilterContext context) {
		if (name.equals("recording")) {
			// Pause and resume act at once; start and stop wait for the next frame, which
			// has the GL context they need.
			if (bRecordingActive && mMediaRecorder != null) {
				// The bPaused checks make a repeated pause or resume value do nothing.
				if (iRecording == RECORD_PAUSE && !bPaused) {
					mMediaRecorder.pause();
					bPaused = true;
				} else if (iRecording == RECORD_RESUME && bPaused) {
					mMediaRecorder.resume();
					bPaused = false;
				}
			}
		} else if (name.equals("inputRegion")) {
			if (isOpen()) {
				_UpdateSourceRegion();
			}
		} else if (isOpen() && bRecordingActive) {
			throw new RuntimeException("Cannot change recording parameters when the filter is recording!");
		}
	}

	/** The region is flipped top to bottom because GL frames are stored bottom row first. */
	private void _UpdateSourceRegion() {
		Quad flipped = new Quad();
		// With the default quad (p0 bottom-left, p2 top-left) the flipped quad starts at top-left
		// and top-right, then bottom-left and bottom-right.
		flipped.p0 = mSourceRegion.p2;
		flipped.p1 = mSourceRegion.p3;
		flipped.p2 = mSourceRegion.p0;
		flipped.p3 = mSourceRegion.p1;
		mProgram.setSourceRegion(flipped);
	}

	private void _UpdateMediaRecorderParams() {
		boolean timeLapse = lTimeBetweenTimeLapseFrameCaptureUs > 0;
		// The video source is set before setProfile or setOutputFormat, as MediaRecorder needs
		// sources set first.
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		if (!timeLapse && iAudioSource != -1) {
			mMediaRecorder.setAudioSource(iAudioSource);
		}
		if (mProfile != null) {
			mMediaRecorder.setProfile(mProfile);
			// Kept so that time lapse spaces frames at the rate the profile records.
			iFps = mProfile.videoFrameRate;
			if (iWidth > 0 && iHeight > 0) {
				mMediaRecorder.setVideoSize(iWidth, iHeight);
			}
		} else {
			mMediaRecorder.setOutputFormat(iOutputFormat);
			mMediaRecorder.setVideoEncoder(iVideoEncoder);
			mMediaRecorder.setVideoSize(iWidth, iHeight);
			mMediaRecorder.setVideoFrameRate(iFps);
			if (iVideoBitrate > 0) {
				mMediaRecorder.setVideoEncodingBitRate(iVideoBitrate);
			}
		}
		mMediaRecorder.setOrientationHint(iOrientationHint);
		mMediaRecorder.setOnInfoListener(mInfoListener);
		mMediaRecorder.setOnErrorListener(mErrorListener);
		if (mFd != null) {
			mMediaRecorder.setOutputFile(mFd);
		} else {
			mMediaRecorder.setOutputFile(mOutputFile);
		}
		try {
			mMediaRecorder.setMaxFileSize(lMaxFileSize);
		} catch (Exception e) {
			// A size the device cannot honour must not keep the recording from starting.
			CameraLog.w(TAG, "Setting maxFileSize on MediaRecorder unsuccessful! " + e.getMessage());
		}
		mMediaRecorder.setMaxDuration(iMaxDurationMs);
	}

	@Override
	public void prepare(FilterContext context) {
		mProgram = ShaderProgram.createIdentity(context);
		bRecordingActive = false;
	}

	@Override
	public void open(FilterContext context) {
		_UpdateSourceRegion();
		if (iRecording == RECORD_START) {
			_StartRecording(context);
		}
	}

	private void _StartRecording(FilterContext context) {
		CameraLog.v(TAG, "Starting recording");
		// Frame bound to FBO 0, so drawing onto it reaches whatever surface is active; its size
		// follows the same rule as the recorder's video size.
		MutableFrameFormat screenFormat = new MutableFrameFormat(FrameFormat.TYPE_BYTE, FrameFormat.TARGET_GPU);
		screenFormat.setBytesPerSample(4);
		boolean widthHeightSpecified = iWidth > 0 && iHeight > 0;
		if (mProfile != null && !widthHeightSpecified) {
			screenFormat.setDimensions(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
		} else {
			screenFormat.setDimensions(iWidth, iHeight);
		}
		mScreen = (GLFrame) context.getFrameManager().newBoundFrame(screenFormat, GLFrame.EXISTING_FBO_BINDING, 0);

		mMediaRecorder = new MediaRecorder();
		_UpdateMediaRecorderParams();
		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			// Rethrown unchanged; other failures are wrapped so they surface as RuntimeException.
			throw e;
		} catch (IOException e) {
			throw new RuntimeException("IOException in MediaRecorder.prepare()!", e);
		} catch (Exception e) {
			throw new RuntimeException("Unknown Exception in MediaRecorder.prepare()!", e);
		}
		mMediaRecorder.start();
		// Registered only once the recorder has started; the start listener hears of it only after
		// bRecordingActive is set.
		iSurfaceId = context.getGLEnvironment().registerSurfaceFromMediaRecorder(mMediaRecorder);
		iNumFramesEncoded = 0;
		bPaused = false;
		bRecordingActive = true;
		if (mRecordingStartListener != null) {
			mRecordingStartListener.onRecordingStart();
		}
	}

	/**
	 * For time lapse, keeps one frame per capture interval and spaces the kept frames at the
	 * playback frame rate. Returns true when this frame is to be dropped.
	 */
	private boolean _SkipFrameAndModifyTimestamp(long timestampNs) {
		// Example with a 1,000,000 us interval at 30 fps: frames at 0 s, 0.5 s and 1.0 s. The
		// first is kept with its own timestamp, 0.5 s is dropped, and 1.0 s is kept stamped
		// 33,333,333 ns after the first.
		if (iNumFramesEncoded == 0) {
			lLastTimeLapseFrameRealTimestampNs = timestampNs;
			lTimestampNs = timestampNs;
			return false;
		}
		if (timestampNs < lLastTimeLapseFrameRealTimestampNs + 1000L * lTimeBetweenTimeLapseFrameCaptureUs) {
			return true;
		}
		lLastTimeLapseFrameRealTimestampNs = timestampNs;
		lTimestampNs = lTimestampNs + (1000000000L / iFps);
		return false;
	}

	@Override
	public void process(FilterContext context) {
		GLEnvironment glEnv = context.getGLEnvironment();
		Frame input = pullInput("videoframe");

		// Start comes before the stop check, so a frame seeing RECORD_STOP while inactive does
		// nothing.
		if (!bRecordingActive && iRecording == RECORD_START) {
			_StartRecording(context);
		}
		if (bRecordingActive && iRecording == RECORD_STOP) {
			_StopRecording(context);
		}
		// While paused, frames are pulled and dropped, so the graph keeps running.
		if (!bRecordingActive || bPaused) {
			return;
		}

		if (lTimeBetweenTimeLapseFrameCaptureUs > 0) {
			if (_SkipFrameAndModifyTimestamp(input.getTimestamp())) {
				return;
			}
		} else {
			lTimestampNs = input.getTimestamp();
		}

		// The timestamp is set after drawing and before swapBuffers, which hands the frame to the
		// encoder with that time.
		glEnv.activateSurfaceWithId(iSurfaceId);
		mProgram.process(input, mScreen);
		glEnv.setSurfaceTimestamp(lTimestampNs);
		glEnv.swapBuffers();
		iNumFramesEncoded++;
	}

	private void _StopRecording(FilterContext context) {
		CameraLog.v(TAG, "Stopping recording");
		GLEnvironment glEnv = context.getGLEnvironment();
		// The surface is given back before the recorder stops, while this thread still holds the
		// GL context.
		if (iSurfaceId != -1) {
			glEnv.unregisterSurfaceId(iSurfaceId);
			iSurfaceId = -1;
		}
		_StopRecorder();
		if (mScreen != null) {
			mScreen.release();
			mScreen = null;
		}
	}

	/** The recorder part of a stop, which needs no GL context. */
	private synchronized void _StopRecorder() {
		// Makes a second stop, from the graph or stopOnPause, do nothing.
		if (!bRecordingActive) {
			return;
		}
		// Flags are cleared before stop(), so a failing stop still leaves the filter inactive.
		bRecordingActive = false;
		bPaused = false;
		iNumFramesEncoded = 0;
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			throw new MediaRecorderStopException("MediaRecorder.stop() failed!", e);
		} finally {
			// Released even when stop() throws; in that case the done listener is not called.
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if (mRecordingDoneListener != null) {
			mRecordingDoneListener.onRecordingDone();
		}
	}

	/**
	 * Stops the recorder from the host thread when the graph has stopped running, so no frame
	 * would carry the stop request. The surface is given back when the graph closes.
	 */
	public void stopOnPause() {
		CameraLog.v(TAG, "stopOnPause()");
		// Set first so that, if frames arrive again, process() does not try to stop a second time.
		iRecording = RECORD_STOP;
		_StopRecorder();
	}

	@Override
	public void close(FilterContext context) {
		if (bRecordingActive) {
			_StopRecording(context);
		} else if (iSurfaceId != -1) {
			context.getGLEnvironment().unregisterSurfaceId(iSurfaceId);
			iSurfaceId = -1;
		}
		if (mScreen != null) {
			mScreen.release();
			mScreen = null;
		}
	}

	@Override
	public void tearDown(FilterContext context) {
		// Catches a recorder that was never stopped, for example when the graph was torn down
		// without closing.
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if (mScreen != null) {
			mScreen.release();
		}
	}
}
