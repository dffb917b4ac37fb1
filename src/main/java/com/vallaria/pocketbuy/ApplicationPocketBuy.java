/*
 * Application subclass that, on process start, stores itself in two static fields and initializes
 * image loading before any screen runs.
 */
package com.vallaria.pocketbuy;

import android.app.Application;
import android.content.Context;

import com.vallaria.utils.ImageLoadingUtils;

public class ApplicationPocketBuy extends Application {
	public static Context applicationContext;
	/**
	 * Set only in onCreate, so getInstance returns null before the application is created.
	 */
	private static ApplicationPocketBuy instance;
	@Override
	public void onCreate() {
	    super.onCreate();
	    applicationContext = this;
	    instance = this;
	    ImageLoadingUtils.init(this);
	}
	
	public static ApplicationPocketBuy getInstance() {
		return instance;
	}
}
