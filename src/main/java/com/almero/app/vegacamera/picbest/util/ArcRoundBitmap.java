/*
 * Declares a class with no fields or methods.
 */
package com.almero.app.vegacamera.picbest.util;

public class ArcRoundBitmap {
}
