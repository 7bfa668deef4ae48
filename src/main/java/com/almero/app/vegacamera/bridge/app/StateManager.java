package com.almero.app.vegacamera.bridge.app;

import android.os.Bundle;

import java.util.Stack;

/**
 * The stack of pages on the GL root; the top one is the page shown.
 */
public class StateManager {
	private final AbstractGalleryActivity mActivity;
	private final Stack<PhotoPage> mStack = new Stack<PhotoPage>();

	public StateManager(AbstractGalleryActivity activity) {
		mActivity = activity;
	}

	public void startState(Class<? extends PhotoPage> klass, Bundle data) {
		PhotoPage page;
		try {
			page = klass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		page.onCreate(mActivity, data);
		mStack.push(page);
	}

	/**
	 * The old page goes away before the new one comes, so the two never share the screen nail.
	 */
	public void switchState(PhotoPage oldState, Class<? extends PhotoPage> klass, Bundle data) {
		mStack.remove(oldState);
		oldState.onDestroy();
		startState(klass, data);
	}

	public int getStateCount() {
		return mStack.size();
	}

	public PhotoPage getTopState() {
		return mStack.peek();
	}
}
