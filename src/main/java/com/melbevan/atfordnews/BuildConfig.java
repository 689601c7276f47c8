package com.melbevan.atfordnews;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
