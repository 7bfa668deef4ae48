package com.almero.app.vegacamera.bridge.glui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.almero.app.vegacamera.bridge.app.PhotoPage;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The layout's gl_root_view. It renders only on request (a new preview frame, an animation step)
 * and lets the content page draw each frame through the canvas the host's renderer supplies.
 */
public class GLRootView extends GLSurfaceView implements GLRoot, GLSurfaceView.Renderer {
	private final GestureDetector mGestureDetector;
	private volatile PhotoPage mContentPane;
	private volatile GLCanvas mCanvas;
	private int mWidth;
	private int mHeight;

	public GLRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// External (camera) textures need OpenGL ES 2.0.
		setEGLContextClientVersion(2);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			// Taking the down is what lets the up and the long press reach this view.
			@Override
			public boolean onDown(MotionEvent e) {
				return mContentPane != null;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				PhotoPage page = mContentPane;
				return page != null && page.onSingleTapUp((int) e.getX(), (int) e.getY());
			}

			@Override
			public void onLongPress(MotionEvent e) {
				PhotoPage page = mContentPane;
				if (page != null) page.onLongPress((int) e.getX(), (int) e.getY());
			}
		});
	}

	/**
	 * The host's renderer hands in the canvas its GL calls go through; frames before that draw
	 * nothing.
	 */
	public void setCanvas(GLCanvas canvas) {
		mCanvas = canvas;
		requestRender();
	}

	@Override
	public void setContentPane(PhotoPage page) {
		mContentPane = page;
		requestRender();
	}

	/**
	 * The page fits its nail into the root on every frame, so a new frame is all a new layout
	 * needs.
	 */
	@Override
	public void requestLayoutContentPane() {
		requestRender();
	}

	@Override
	public void requestRenderForced() {
		requestRender();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		PhotoPage page = mContentPane;
		GLCanvas canvas = mCanvas;
		if (page != null && canvas != null) {
			page.render(canvas, mWidth, mHeight);
		}
	}
}
