// Stand-in for the location SDK's LocationClient (the phone's location service).
// start() answers once, later on the main thread, with the place held in the system property
// "pocketbuy.location" as "province\u00b7city\u00b7district"; without it the location fails (all null).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {
	private ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption;
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		// This stub only stores the option and start() never reads it, so mode, coordinate type
		// and GPS settings change nothing here, unlike the SDK's client.
		mOption = option;
	}

	public void start() {
		mStarted = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = readLocation();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners))
					listener.onReceiveLocation(location);
			}
		});
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	private static BDLocation readLocation() {
		String value = System.getProperty("pocketbuy.location");
		String[] parts = value == null ? new String[0] : value.split("\u00b7", -1);
		if (parts.length != 3)
			return new BDLocation(null, null, null);
		return new BDLocation(parts[0], parts[1], parts[2]);
	}
}
