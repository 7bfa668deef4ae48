/*
 * Declares a Camera subclass that adds nothing and inherits everything unchanged.
 */
package com.almero.app.vegacamera;

public class SecureCamera extends Camera{
}
