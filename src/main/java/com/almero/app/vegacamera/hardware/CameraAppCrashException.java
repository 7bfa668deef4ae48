/*
 * Checked exception that wraps an underlying cause and adds no behavior of its own.
 */
package com.almero.app.vegacamera.hardware;

public class CameraAppCrashException extends Exception {
    public CameraAppCrashException(Throwable cause) {
        super(cause);
    }
}
