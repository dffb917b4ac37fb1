// Stand-in for the location SDK's BDLocation result; only the getters the app calls.
package com.baidu.location;

public class BDLocation {
	private String mProvince;
	private String mCity;
	private String mDistrict;

	BDLocation(String province, String city, String district) {
		mProvince = province;
		mCity = city;
		mDistrict = district;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}
}
