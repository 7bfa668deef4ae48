/*
 * Hosts the GL root view and gives the camera's pages the services they share. onCreate builds the
 * orientation manager that onResume and onPause depend on, and setContentView must load a layout
 * before the GL root can be found. The state manager is made on first request, while the data
 * manager and thread pool come from the application's single instance.
 */
package com.almero.app.vegacamera.bridge.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.almero.app.vegacamera.CameraAppImpl;
import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.bridge.CameraActivity;
import com.almero.app.vegacamera.bridge.data.DataManager;
import com.almero.app.vegacamera.bridge.glui.GLRoot;
import com.almero.app.vegacamera.bridge.glui.GLRootView;
import com.almero.app.vegacamera.bridge.util.ThreadPool;

/**
 * The activity that holds the GL root (gl_root_view of its layout) and the pages on it. The GL
 * root pauses and resumes with the activity, as a GLSurfaceView must.
 */
public class AbstractGalleryActivity extends Activity implements CameraActivity {
	protected OrientationManager mOrientationManager;
	private final TransitionStore mTransitionStore = new TransitionStore();
	private StateManager mStateManager;
	private GLRootView mGLRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOrientationManager = new OrientationManager(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// This is null when the layout has no gl_root_view; the lifecycle methods then skip it and
		// getGLRoot returns null.
		mGLRootView = (GLRootView) findViewById(R.id.gl_root_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGLRootView != null) mGLRootView.onResume();
		mOrientationManager.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Teardown runs in the reverse order of onResume: orientation listening stops before the
		// GL thread pauses.
		mOrientationManager.pause();
		if (mGLRootView != null) mGLRootView.onPause();
	}

	@Override
	public GLRoot getGLRoot() {
		return mGLRootView;
	}

	@Override
	public StateManager getStateManager() {
		if (mStateManager == null) {
			// Made on the first request, so an activity that never shows a page never builds one.
			mStateManager = new StateManager(this);
		}
		return mStateManager;
	}

	@Override
	public TransitionStore getTransitionStore() {
		return mTransitionStore;
	}

	@Override
	public OrientationManager getOrientationManager() {
		return mOrientationManager;
	}

	@Override
	public Context getAndroidContext() {
		// The activity itself is returned, so this context lives only as long as the activity.
		return this;
	}

	@Override
	public DataManager getDataManager() {
		return CameraAppImpl.GetInstance().getDataManager();
	}

	@Override
	public ThreadPool getThreadPool() {
		return CameraAppImpl.GetInstance().getThreadPool();
	}
}
