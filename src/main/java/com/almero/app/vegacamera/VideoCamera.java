/*
 * A Camera activity subclass whose onCreate only delegates to Camera.
 */
package com.almero.app.vegacamera;

import android.os.Bundle;

public class VideoCamera extends Camera{

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}	
}
