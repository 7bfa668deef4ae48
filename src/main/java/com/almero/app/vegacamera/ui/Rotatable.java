/*
 * Declares one call for handing an orientation value to an implementing object.
 */
package com.almero.app.vegacamera.ui;

public interface Rotatable {
	public void setOrientation(int orientation);
}
