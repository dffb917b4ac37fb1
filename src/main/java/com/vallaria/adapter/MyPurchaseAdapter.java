/*
 * Lists pending purchases grouped by shop, one row per ShopInfoModel, with that shop's goods as
 * sub-rows and a submit button at the end. getView inflates item_order through NewBaseAdapter's
 * helpers and fills the shop header. It then appends one item_submit_order row per goods entry,
 * followed by an item_gosubmit button row. Clicking the row reopens the shop in
 * GoodsFragmentActivity. The button packs the shop into an OrderPayModel through getOrderPay and
 * opens SubmitOrderActivity. Both clicks launch for a result through the MyPurchaseActivity held
 * as the context.
 */
package com.vallaria.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallaria.goods.GoodsFragmentActivity;
import com.vallaria.mine.MyPurchaseActivity;
import com.vallaria.mine.SubmitOrderActivity;
import com.vallaria.model.ConstValue;
import com.vallaria.model.GoodsModel;
import com.vallaria.model.OrderPayModel;
import com.vallaria.model.ShopInfoModel;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.ImageLoadingUtils;

import java.util.ArrayList;

public class MyPurchaseAdapter extends NewBaseAdapter {

	/**
	 * Holds the caller's list by reference, so the caller must call notifyDataSetChanged after
	 * changing it.
	 */
	ArrayList<ShopInfoModel> mArrayShopInfos;
	public MyPurchaseAdapter(Context ctx, ArrayList<ShopInfoModel> arrayShopInfos){
		setInflater(ctx);
		mArrayShopInfos = arrayShopInfos;
	}
	 
	@Override
	public int getCount() {
		return mArrayShopInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayShopInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when earlier items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShopInfoModel shopInfo = mArrayShopInfos.get(position);
		final ViewHolder vh;
		
		View view;
		// Inflates a new item_order view through the base helper. The id lookups below search
		// whichever view that helper inflated last, so they must run before any other getView(int)
		// call.
		view = getView(R.layout.item_order);
		// On a fresh view the holder is built and tagged onto the view. This screen shows no
		// status, bottom bar, description or bottom line, so they are cleared or hidden here.
		if (view.getTag() == null){
			vh = new ViewHolder();
			vh.ll_item_order = getLinearLayoutViewById(R.id.ll_item_order);
			// The shop tagged on the row container is what ll_item_order_onClicked reads back from
			// the clicked view.
			vh.ll_item_order.setTag(shopInfo);
			vh.img_order_shoplogo = getImageViewById(R.id.img_order_shoplogo);
			vh.txv_order_shopname = getTextViewById(R.id.txv_order_shopname);
			vh.txv_order_status = getTextViewById(R.id.txv_order_status);
			vh.ll_order_goods_container = getLinearLayoutViewById(R.id.ll_order_goods_container);
			vh.ll_order_bottom = getLinearLayoutViewById(R.id.ll_order_bottom);
			vh.ll_order_desc = getLinearLayoutViewById(R.id.ll_order_desc);
			vh.img_order_arrowright = getImageViewById(R.id.img_order_arrowright);
			vh.view_line_bottom = view.findViewById(R.id.view_line_bottom);
			vh.txv_order_status.setText("");
			vh.ll_order_bottom.setVisibility(View.GONE);
			vh.ll_order_desc.setVisibility(View.GONE);
			vh.view_line_bottom.setVisibility(View.GONE);
			vh.ll_item_order.setOnClickListener(ll_item_order_onClicked());
			view.setTag(vh);
		}else{
			vh = (ViewHolder) view.getTag();
		}
		
		//*****************************图片加载****************//
		
		if (!TextUtils.isEmpty(shopInfo.SignPath))
			ImageLoadingUtils.loadingImage(vh.img_order_shoplogo, shopInfo.SignPath);
		
		vh.txv_order_shopname.setText(shopInfo.ShopName);
		
		// Each goods entry gets a newly inflated row appended to the container. vhGoods is reused
		// as scratch for the current row only, so after the loop it refers to the last goods row.
		for (GoodsModel goods : shopInfo.arrayGoods) {
			View viewGoods = mInflater.inflate(R.layout.item_submit_order, null);
			vh.vhGoods.txv_order_goods_name = (TextView) viewGoods.findViewById(R.id.txv_order_goods_name);
			vh.vhGoods.txv_order_goods_count= (TextView) viewGoods.findViewById(R.id.txv_order_goods_count);
			vh.vhGoods.txv_order_goods_sumprice = (TextView) viewGoods.findViewById(R.id.txv_order_goods_sumprice);
			vh.vhGoods.txv_order_goods_singleprice = (TextView) viewGoods.findViewById(R.id.txv_order_goods_singleprice);
			vh.vhGoods.img_order_goods_logo = (ImageView) viewGoods.findViewById(R.id.img_order_goods_logo);
			vh.ll_order_goods_container.addView(viewGoods);
			
			ImageLoadingUtils.loadingImage(vh.vhGoods.img_order_goods_logo, goods.G_imgPath);
			vh.vhGoods.txv_order_goods_name.setText(goods.G_name);
			// For example, a retail price of 3 shows "￥3.0" and a count of 2 shows "X 2"; the line
			// total comes from getSumPrice.
			vh.vhGoods.txv_order_goods_singleprice.setText(String.format("￥%.1f", goods.G_retailPrice));
			vh.vhGoods.txv_order_goods_count.setText(String.format("X %d", goods.nPurchaseCount));
			vh.vhGoods.txv_order_goods_sumprice.setText(String.format("￥%.1f", goods.getSumPrice()));

		}
		
		// The button row is appended after every goods row, so it sits last in the container. Its
		// tag tells btn_go_onClicked which shop to order from.
		View viewSubmit = mInflater.inflate(R.layout.item_gosubmit, null);
		Button btn_go = (Button) viewSubmit.findViewById(R.id.btn_go);
		btn_go.setTag(shopInfo);
		btn_go.setOnClickListener(btn_go_onClicked());
		vh.ll_order_goods_container.addView(viewSubmit);
		
		return view;
	}
	
	private android.view.View.OnClickListener ll_item_order_onClicked(){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast of mCtx requires this adapter to be built with a MyPurchaseActivity,
				// otherwise the click throws ClassCastException. The result returns to that
				// activity under RC_GO_SHOP.
				ShopInfoModel shopInfo = (ShopInfoModel) v.getTag();
				Intent intent = new Intent(mCtx, GoodsFragmentActivity.class);
				intent.putExtra("shopInfo", shopInfo);
				intent.putExtra("isInit", true);
				((MyPurchaseActivity)mCtx).startActivityForResult(intent, ConstValue.RC_GO_SHOP);
			}
		};
	}
	
	private android.view.View.OnClickListener btn_go_onClicked(){

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Converts the tagged shop into an OrderPayModel and passes it as a Serializable
				// extra. The result returns to MyPurchaseActivity under RC_SUBMIT_GOODS.
				ShopInfoModel shopInfo = (ShopInfoModel) v.getTag();
				Intent intent = new Intent(mCtx, SubmitOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderPay", getOrderPay(shopInfo));
				intent.putExtras(bundle);
				((MyPurchaseActivity)mCtx).startActivityForResult(intent, ConstValue.RC_SUBMIT_GOODS);
			}
		};
	}
	
	/**
	 * Copies the shop's id into Sid, along with its name, logo path, DeliveryPrice and psf, which
	 * OrderAdapter uses to work out the delivery fee.
	 */
	private OrderPayModel getOrderPay(ShopInfoModel shopInfo){
		OrderPayModel opm = new OrderPayModel();
		opm.ShopName = shopInfo.ShopName;
		opm.SignPath = shopInfo.SignPath;
		opm.Sid = shopInfo.ID;
		opm.DeliveryPrice = shopInfo.DeliveryPrice;
		opm.psf = shopInfo.psf;
		// addAll copies references, so the order and the shop share the same GoodsModel objects.
		opm.arrayGoods.addAll(shopInfo.arrayGoods);
		
		return opm;
	}

	/**
	 * Stored as the row view's tag; vhGoods is a single scratch holder reused for each goods
	 * sub-row.
	 */
	class ViewHolder{
		LinearLayout ll_item_order, ll_order_goods_container, ll_order_bottom, ll_order_desc;
		ImageView img_order_shoplogo, img_order_arrowright;
		TextView txv_order_shopname, txv_order_status;
		View view_line_bottom;
		ViewHolderGoods vhGoods = new ViewHolderGoods();
	}
	
	class ViewHolderGoods{
		ImageView img_order_goods_logo;
		TextView txv_order_goods_name, txv_order_goods_count, txv_order_goods_sumprice, txv_order_goods_singleprice;
	}
}
