/*
 * Shop details tab. After the layout is inflated and its views are looked up, initData fills in
 * the logo, name, minimum order and delivery fee, business hours, delivery range and notice from
 * shopInfoModel, which the hosting activity assigns before adding the fragment.
 */
package com.vallaria.goods;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaria.mainfragment.BaseFragment;
import com.vallaria.model.ShopInfoModel;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.ImageLoadingUtils;

/**
 * 商家详情页,显示商家的起送费，营业时间，配送费，配送范围，商家公告等
 */
public class ShopInfoFragment extends BaseFragment {
	ImageView img_shop_logo;
	TextView txv_shop_name,txv_shop_freedev,txv_shop_busitime,txv_shop_range,txv_shop_notice,
			txv_shop_shopinfo;
	
	/**
	 * When this is null, initData leaves the views with whatever the layout holds.
	 */
	public ShopInfoModel shopInfoModel = null;
	@Override
	public View setView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_goods_shopinfo, null);
	}

	@Override
	public void initControl(View view) {
		img_shop_logo = findImageViewById(R.id.img_shop_logo);
		txv_shop_name = findTextViewById(R.id.txv_shop_name);
		txv_shop_freedev = findTextViewById(R.id.txv_shop_freedev);
		txv_shop_busitime = findTextViewById(R.id.txv_shop_busitime);
		txv_shop_range = findTextViewById(R.id.txv_shop_range);
		txv_shop_notice = findTextViewById(R.id.txv_shop_notice);
		txv_shop_shopinfo = findTextViewById(R.id.txv_shop_shopinfo);
	}

	@Override
	public void initData(View view) {
		if (shopInfoModel != null) {
			ImageLoadingUtils.loadingImage(img_shop_logo, shopInfoModel.SignPath);
			txv_shop_name.setText(shopInfoModel.ShopName);
			// Both amounts use one decimal, so 20 and 5 give ￥20.0元起送 | ￥5.0元配送费.
			txv_shop_freedev.setText(String.format("￥%.1f元起送 | ￥%.1f元配送费", 
				shopInfoModel.DeliveryPrice,shopInfoModel.psf));
			// Opening and closing times are joined with a hyphen after the label, without any
			// formatting of their own.
			txv_shop_busitime.setText("营业时间:"+shopInfoModel.BusinessTime+"-"+shopInfoModel.BusinessClose);
			txv_shop_range.setText("配送范围:"+shopInfoModel.ShopRange);
			txv_shop_notice.setText(shopInfoModel.Notice);
		}
		
		
	}

	
}
