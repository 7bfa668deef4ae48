package com.almero.app.vegacamera;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
