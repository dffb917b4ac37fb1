// Stand-in for the location SDK's LocationClientOption; the setters only store their values.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		/**
		 * This stub has only this mode; the SDK's enum also offers battery-saving and
		 * device-sensor modes.
		 */
		Hight_Accuracy
	}

	LocationMode mLocationMode;
	String mCoorType;
	boolean mIsNeedAddress;
	boolean mOpenGps;
	boolean mLocationNotify;
	boolean mIsNeedLocationDescribe;
	boolean mIsNeedLocationPoiList;
	boolean mIgnoreKillProcess;
	boolean mIgnoreCacheException;
	boolean mEnableSimulateGps;

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeed) {
		mIsNeedAddress = isNeed;
	}

	public void setOpenGps(boolean open) {
		mOpenGps = open;
	}

	public void setLocationNotify(boolean notify) {
		mLocationNotify = notify;
	}

	public void setIsNeedLocationDescribe(boolean isNeed) {
		mIsNeedLocationDescribe = isNeed;
	}

	public void setIsNeedLocationPoiList(boolean isNeed) {
		mIsNeedLocationPoiList = isNeed;
	}

	public void setIgnoreKillProcess(boolean ignore) {
		mIgnoreKillProcess = ignore;
	}

	public void SetIgnoreCacheException(boolean ignore) {
		mIgnoreCacheException = ignore;
	}

	public void setEnableSimulateGps(boolean enable) {
		mEnableSimulateGps = enable;
	}
}
