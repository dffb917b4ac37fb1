/*
 * Shows the shopping cart grouped by shop. initData reads the goods from DBViewModel, builds one
 * ShopInfoModel per distinct shop ID with its own goods list, and hands that list to
 * MyPurchaseAdapter. It also switches between the list and an empty-cart panel. When an order for
 * a shop is submitted, that shop is dropped from the shared list and its cart rows are cleared in
 * the database. Returning from a shop rebuilds everything.
 */
package com.vallaria.mine;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.vallaria.adapter.MyPurchaseAdapter;
import com.vallaria.model.ConstValue;
import com.vallaria.model.GoodsModel;
import com.vallaria.model.OrderPayModel;
import com.vallaria.model.ShopInfoModel;
import com.vallaria.pocketbuy.BaseActivity;
import com.vallaria.pocketbuy.R;
import com.vallaria.viewmodel.DBViewModel;

import java.util.ArrayList;

public class MyPurchaseActivity extends BaseActivity {
	ListView lv_mypurchase;
	/**
	 * Shared with the adapter, so removing an entry and calling notifyDataSetChanged updates the
	 * list in place.
	 */
	ArrayList<ShopInfoModel> arrayShopInfoModel;
	MyPurchaseAdapter adapterMyPurchase;
	LinearLayout ll_mypurchase_empty;
	Button btn_go;

	@Override
	public void onBaseCreate() {
		setContentView(R.layout.activity_mypurchase);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initConrol() {
		setStatusTitle("我的购物车");
		ll_mypurchase_empty = findLinearLayoutViewById(R.id.ll_mypurchase_empty);
		lv_mypurchase = findListViewById(R.id.lv_mypurchase);
		btn_go = findButtonViewById(R.id.btn_go);
		btn_go.setOnClickListener(btn_go_onClicked());
	}

	@Override
	public void initData() {
		ArrayList<GoodsModel> arrayGoods = DBViewModel
				.queryHasPurchaseGoods(-1);
		arrayShopInfoModel = new ArrayList<ShopInfoModel>();
		// Collects distinct shops in first-seen order. Goods with Sid 3, 5, 3 give shops [3, 5],
		// and each shop is queried once.
		for (GoodsModel goods : arrayGoods) {
			boolean bFind = false;
			for (ShopInfoModel shopInfo : arrayShopInfoModel) {
				if (shopInfo.ID == goods.Sid) {
					bFind = true;
					break;
				}
			}
			if (!bFind) {
				// query shop info.
				ShopInfoModel shopInfo = DBViewModel.queryShopInfo(goods.Sid);
				arrayShopInfoModel.add(shopInfo);
			}
		}
		// Emptiness is judged on the goods, not the shops; with no goods the shop list is empty
		// too.
		if (arrayGoods.size() == 0) {
			ll_mypurchase_empty.setVisibility(View.VISIBLE);
			lv_mypurchase.setVisibility(View.GONE);
		} else {
			ll_mypurchase_empty.setVisibility(View.GONE);
			lv_mypurchase.setVisibility(View.VISIBLE);
		}
		// The second pass gives each shop only its own goods. In the example above, shop 3 gets
		// two items and shop 5 gets one.
		for (ShopInfoModel shopInfo : arrayShopInfoModel) {
			shopInfo.arrayGoods = new ArrayList<GoodsModel>();
			for (GoodsModel goods : arrayGoods) {
				if (goods.Sid == shopInfo.ID) {
					shopInfo.arrayGoods.add(goods);
				}
			}
		}
		adapterMyPurchase = new MyPurchaseAdapter(mCtx, arrayShopInfoModel);
		lv_mypurchase.setAdapter(adapterMyPurchase);
	}

	/**
	 * handle activity result after submitting an order or returning from a
	 * shop.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == ConstValue.RC_SUBMIT_GOODS) {
				// Expects an OrderPayModel under "orderPay"; its Sid picks the shop to remove.
				OrderPayModel order = (OrderPayModel) data
						.getSerializableExtra("orderPay");
				// find shop info, remove, and remove paied-goods.
				ShopInfoModel shop = null;
				for (ShopInfoModel shopInfo : arrayShopInfoModel) {
					if (shopInfo.ID == order.Sid) {
						shop = shopInfo;
						break;
					}
				}
				if (shop != null) {
					arrayShopInfoModel.remove(shop);
					DBViewModel.clearPurchaseGoods(shop.ID);
					adapterMyPurchase.notifyDataSetChanged();
				}
				if (arrayShopInfoModel.size() == 0) {
					ll_mypurchase_empty.setVisibility(View.VISIBLE);
					lv_mypurchase.setVisibility(View.GONE);
				} else {
					ll_mypurchase_empty.setVisibility(View.GONE);
					lv_mypurchase.setVisibility(View.VISIBLE);
				}
			} else if (requestCode == ConstValue.RC_GO_SHOP) {
				// Rebuilds from the database with a fresh adapter, which picks up goods added
				// while in the shop.
				initData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private View.OnClickListener btn_go_onClicked() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		};
	}
}
