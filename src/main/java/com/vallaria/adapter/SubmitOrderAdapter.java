/*
 * Shows the shops of an order being submitted as a list. Each OrderPayModel becomes one item_order
 * row holding the shop logo and name. Under it, one item_submit_order row per goods item is added
 * to the row's goods container. getView gets or builds a ViewHolder through the view's tag, then
 * fills it from the order at that index. The status, bottom bar, description, divider and arrow
 * are hidden once, when the holder is first built.
 */
package com.vallaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallaria.model.GoodsModel;
import com.vallaria.model.OrderPayModel;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.ImageLoadingUtils;

import java.util.ArrayList;

public class SubmitOrderAdapter extends NewBaseAdapter {
	
	/**
	 * Backing list for getCount and getItem, indexed directly by position, so an out-of-range
	 * position throws from ArrayList.get.
	 */
	ArrayList<OrderPayModel> mArrayOrderPay;

	public SubmitOrderAdapter(Context ctx,ArrayList<OrderPayModel> arrayOrderPay) {
		super();
		
		setInflater(ctx);
		this.mArrayOrderPay = arrayOrderPay;
	}

	@Override
	public int getCount() {
		return mArrayOrderPay.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayOrderPay.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		OrderPayModel order = mArrayOrderPay.get(index);
		ViewHolder vh;
		View view = getView(R.layout.item_order);
		// A view without a tag has no holder yet. Its children are looked up once, the optional
		// parts are hidden, and the holder is stored as the tag so later calls that get the same
		// view skip the lookups.
		if (view.getTag() == null) {
			vh = new ViewHolder();
			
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
			vh.img_order_arrowright.setVisibility(View.GONE);
			
			view.setTag(vh);
		}else{
			vh = (ViewHolder)view.getTag();
		}

		ViewHolderGoods vhGoods;
		ImageLoadingUtils.loadingImage(vh.img_order_shoplogo, order.SignPath);
		vh.txv_order_shopname.setText(order.ShopName);
		// Each goods item inflates a fresh row and appends it to the container, so a shop with
		// three goods adds three rows. The single vhGoods holder is overwritten on each pass and
		// ends up pointing at the last row's views.
		for (GoodsModel goods : order.arrayGoods) {
			View viewGoods = mInflater.inflate(R.layout.item_submit_order, null);
			vhGoods = vh.vhGoods;
			vhGoods.txv_order_goods_name = (TextView)viewGoods.findViewById(R.id.txv_order_goods_name);
			vhGoods.txv_order_goods_count = (TextView)viewGoods.findViewById(R.id.txv_order_goods_count);
			vhGoods.txv_order_goods_sumprice = (TextView)viewGoods.findViewById(R.id.txv_order_goods_sumprice);
			vhGoods.txv_order_goods_singleprice = (TextView)viewGoods.findViewById(R.id.txv_order_goods_singleprice);
			vhGoods.img_order_goods_logo = (ImageView) viewGoods.findViewById(R.id.img_order_goods_logo);
			vh.ll_order_goods_container.addView(viewGoods);
			
			ImageLoadingUtils.loadingImage(vhGoods.img_order_goods_logo, goods.G_imgPath);
			vhGoods.txv_order_goods_name.setText(goods.G_name);
			// Prices use one decimal: a retail price of 12.5 and a count of 2 show ￥12.5 and X 2.
			// The total comes from getSumPrice, not from multiplying here.
			vhGoods.txv_order_goods_singleprice.setText(String.format("￥%.1f", goods.G_retailPrice));
			vhGoods.txv_order_goods_count.setText(String.format("X %d", goods.nPurchaseCount));
			vhGoods.txv_order_goods_sumprice.setText(String.format("￥%.1f",goods.getSumPrice()));
		}

		return view;
	}
	
	class ViewHolderGoods{
		ImageView img_order_goods_logo;
		TextView txv_order_goods_name;
		TextView txv_order_goods_singleprice;
		TextView txv_order_goods_count;
		TextView txv_order_goods_sumprice;
		
	}
	class ViewHolder{
		ImageView img_order_shoplogo;
		TextView txv_order_shopname;
		TextView txv_order_status;
		LinearLayout ll_order_goods_container;
		LinearLayout ll_order_bottom;
		LinearLayout ll_order_desc;
		ImageView img_order_arrowright;
		/**
		 * One goods holder per shop row, reused for every goods item in the loop in getView.
		 */
		ViewHolderGoods vhGoods = new ViewHolderGoods();
		View view_line_bottom;
	}

}
