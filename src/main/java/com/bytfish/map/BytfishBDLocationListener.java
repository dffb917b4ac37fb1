/*
 * Receives a location fix and hands it to the shop page: a full province, city and district loads
 * shops for that place, otherwise the page falls back to its saved city.
 */
package com.bytfish.map;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.vallaria.mainfragment.MainShopFragment;

/**
 * 定位结果: 有省市区则按其加载店铺, 否则使用已保存的城市
 */
public class BytfishBDLocationListener implements BDLocationListener {

	Context mCtx;
	/**
	 * Must be set before the first location arrives, since onReceiveLocation calls it without a
	 * check.
	 */
	public MainShopFragment mainShopFragment;

	public BytfishBDLocationListener(Context ctx) {
		mCtx = ctx;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		String szProvince = location.getProvince();
		String szCity = location.getCity();
		String szDistrict = location.getDistrict();
		// All three parts must be non-empty; a fix with a city but no district still takes the
		// fallback.
		if (!TextUtils.isEmpty(szProvince) && !TextUtils.isEmpty(szCity) && !TextUtils.isEmpty(szDistrict))
			mainShopFragment.loadData(szProvince, szCity, szDistrict);
		else
			mainShopFragment.loadExistCity(true);
	}
}
