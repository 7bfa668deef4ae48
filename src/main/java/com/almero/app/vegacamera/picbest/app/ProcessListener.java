package com.almero.app.vegacamera.picbest.app;

/**
 * What PicturesBestEngine reports to the edit screen. Every call comes on the UI thread, after the
 * engine call that caused it has returned.
 */
public interface ProcessListener {
	/** Processing of the burst has begun; it goes on off the UI thread. */
	void onProcessImgStart();

	/** The burst is processed and the engine's groups, rects and reference id can be read. */
	void onProcessImgFinish();

	/** The burst is processed and shows no face, so there is nothing to choose. */
	void onProcessImgNoFace();

	void onPicEditStart();

	/** The choices written with WriteNativeHistory are in, and getMergeResult holds the picture. */
	void onPicEditFinish();

	void onSaveDirect();

	void onSaveMergeResult();
}
