package com.almero.app.vegacamera.dual;

/**
 * Where the inserted (upper) picture sits on the dual preview, in the preview's 0..1 units. The
 * height is taken but not kept: the overlay filter derives the box height from the width and the
 * inserted camera's aspect, so the picture is never stretched.
 */
public class ViewPosition {
	private final float fLeft;
	private final float fTop;
	private final float fWidth;

	public ViewPosition(float left, float top, float width, float height) {
		fLeft = left;
		fTop = top;
		fWidth = width;
	}

	public float getLeft() {
		return fLeft;
	}

	public float getTop() {
		return fTop;
	}

	public float getWidth() {
		return fWidth;
	}
}
