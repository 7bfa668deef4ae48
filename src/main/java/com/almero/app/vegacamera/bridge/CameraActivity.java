package com.almero.app.vegacamera.bridge;

import com.almero.app.vegacamera.bridge.app.OrientationManager;
import com.almero.app.vegacamera.bridge.app.StateManager;
import com.almero.app.vegacamera.bridge.app.TransitionStore;
import com.almero.app.vegacamera.bridge.glui.GLRoot;

/**
 * Top-level interface to represent all camera related activities, e.g. photo
 * capture and movie capture.
 */
public interface CameraActivity extends CameraContext {
    /**
     * Shared GL root, screen state, transition data and orientation source used by the camera
     * screens.
     */
    public GLRoot getGLRoot();
    public StateManager getStateManager();
    public TransitionStore getTransitionStore();
    public OrientationManager getOrientationManager();
}
