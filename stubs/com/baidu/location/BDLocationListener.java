// Stand-in for the location SDK's BDLocationListener interface; only what the app uses.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
