/*
 * Checked exception with no message, cause or fields, so only its type carries meaning.
 */
package com.almero.app.vegacamera.hardware;

public class CameraDisabledException extends Exception {
}
