package com.vallaria.pocketbuy;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
