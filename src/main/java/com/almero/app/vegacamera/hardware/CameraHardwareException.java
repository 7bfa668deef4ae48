/*
 * Checked exception that wraps an underlying cause passed to its constructor and adds nothing
 * else.
 */
package com.almero.app.vegacamera.hardware;

public class CameraHardwareException extends Exception {
    public CameraHardwareException(Throwable cause) {
        super(cause);
    }
}
