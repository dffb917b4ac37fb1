/*
 * Lists the goods of one order, passed as the serializable extra "order", and shows its total
 * including the delivery fee.
 */
package com.vallaria.mainfragment;

import android.widget.ListView;
import android.widget.TextView;

import com.vallaria.adapter.GoodsListAdapter;
import com.vallaria.model.GoodsModel;
import com.vallaria.model.OrderPayModel;
import com.vallaria.pocketbuy.BaseActivity;
import com.vallaria.pocketbuy.R;

import java.util.ArrayList;

public class GoodsListActivity extends BaseActivity {
	@Override
	public void onBaseCreate() {
		setContentView(R.layout.activity_goods_list);
	}

	ListView lv_goodslist;
	ArrayList<GoodsModel> mArrayGoods;
	TextView txv_goods_list;

	@Override
	public void initConrol() {
		// The extra must be present, or the next line throws.
		OrderPayModel order = (OrderPayModel) mIntent
				.getSerializableExtra("order");
		setStatusTitle(order.ShopName);
		lv_goodslist = findListViewById(R.id.lv_goodslist);
		txv_goods_list = findTextViewById(R.id.txv_goods_list);
		this.mArrayGoods = order.arrayGoods;
		GoodsListAdapter adapterGoods = new GoodsListAdapter(mCtx, mArrayGoods);
		lv_goodslist.setAdapter(adapterGoods);
		double fSum = order.getGoodsSumPrice();
		double fPsf = order.psf;
		// A DeliveryPrice of 0 means the fee is always charged; otherwise it is waived once the
		// goods reach DeliveryPrice. E.g. psf 5, DeliveryPrice 30: goods of 25 show 30.0 with fee
		// 5.0, and goods of 35 show 35.0 with fee 0.0.
		if (order.DeliveryPrice == 0) {
			fSum += (float) order.psf;
		} else {
			if (fSum < order.DeliveryPrice) {
				fSum += order.psf;
			} else
				fPsf = 0;
		}
		txv_goods_list.setText(String.format(" 合计:￥%.1f(含配送费￥%.1f)", fSum, fPsf));
	}

	@Override
	public void initData() {

	}
}
