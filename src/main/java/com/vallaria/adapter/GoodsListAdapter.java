/*
 * Read-only list of goods in an order, where each row shows an image, the name and a price line
 * made of unit price, count and line total. Each call builds its row and holder from scratch, with
 * no tag-based reuse.
 */
package com.vallaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaria.model.GoodsModel;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.ImageLoadingUtils;

import java.util.ArrayList;

public class GoodsListAdapter extends NewBaseAdapter {

	ArrayList<GoodsModel> mArrayGoods = null;
	
	public GoodsListAdapter(Context ctx, ArrayList<GoodsModel> goods) {
		setInflater(ctx);
		mArrayGoods = goods;
	}
	
	@Override
	public int getCount() {
		return mArrayGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder {
		ImageView img_item_goods;
		TextView txv_item_goodsname;
		TextView txv_item_goodsprice;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		GoodsModel goods = mArrayGoods.get(position);

		convertView = getView(R.layout.item_goods_list);
		
		// A fresh holder is made on every call and never stored in a tag, so the views are looked
		// up again for each row.
		holder = new ViewHolder();
		holder.img_item_goods = getImageViewById(R.id.img_item_goods);
		holder.txv_item_goodsname = getTextViewById(R.id.txv_item_goodsname);
		holder.txv_item_goodsprice = getTextViewById(R.id.txv_item_goodsprice);

		holder.txv_item_goodsname.setText(goods.G_name);
		// The format requires G_retailPrice and getSumPrice to be floating point and
		// nPurchaseCount to be integral. With a price of 3.5 and a count of 2, the line begins
		// "￥3.5 X 2".
		holder.txv_item_goodsprice.setText(String.format("￥%.1f X %d     ￥%.1f", goods.G_retailPrice, goods.nPurchaseCount, goods.getSumPrice()));
		
		ImageLoadingUtils.loadingImage(holder.img_item_goods, goods.G_imgPath);

		return convertView;
	}
}
