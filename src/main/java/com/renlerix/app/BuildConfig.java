package com.renlerix.app;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
