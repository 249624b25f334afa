package com.lanbedor.logistics.truck;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
