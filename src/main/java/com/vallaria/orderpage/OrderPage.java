/*
 * Concrete Order that inflates vp_order_page as its view; its other two hooks do nothing or return
 * an empty string.
 */
package com.vallaria.orderpage;

import com.vallaria.model.ShopInfoModel;
import com.vallaria.pocketbuy.R;

/**
 * 栏目页面
 * 
 */
public class OrderPage extends Order {

	@Override
	public void initView() {
		view = getView(R.layout.vp_order_page);
	}

	@Override
	public Object onInBackground(int nNum) {
		return "";
	}

	@Override
	public void onItemSelected(ShopInfoModel shopInfo) {

	}

}
