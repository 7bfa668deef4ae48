package com.almero.app.vegacamera.bridge.util;

/**
 * The background workers shared by the camera's services. No service hands it work yet.
 */
public class ThreadPool {
}
