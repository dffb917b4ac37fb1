/*
 * Shows rows of goods with an image, name, spec, price and purchase count, plus add and subtract
 * images whose clicks go to listeners the owner assigns to public fields. Purchase mode uses a
 * different row layout that also shows a line total and a delete button. Each row's GoodsModel is
 * placed in the tags of its add, subtract and delete views, so the external listeners can tell
 * which item was tapped. Set the listener fields before rows are drawn, because getView attaches
 * whatever they hold at that moment.
 */
package com.vallaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaria.model.GoodsModel;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.ImageLoadingUtils;

import java.util.ArrayList;

public class GoodsAdapter extends NewBaseAdapter {

	ArrayList<GoodsModel> mArrayGoodsModel = null;
	
	/**
	 * Chooses the purchase layout and turns on the sum text and the delete button.
	 */
	boolean mIsHasPurchase = false;
	
	public GoodsAdapter(Context ctx, ArrayList<GoodsModel> arrayGoodsModel, boolean isHasPurchase) {
		setInflater(ctx);
		mArrayGoodsModel = arrayGoodsModel;
		mIsHasPurchase = isHasPurchase;
	}
	
	@Override
	public int getCount() {
		return mArrayGoodsModel.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayGoodsModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder {
		ImageView img_item_goods_image;
		ImageView img_item_goods_sub;
		ImageView img_item_goods_add;
		TextView txv_item_goods_name;
		TextView txv_item_goods_spec;
		TextView txv_item_goods_price;
		EditText edt_item_goods_count;
		TextView txv_item_goods_sum;
		
		Button btn_goods_del;
	}
	
	/**
	 * The owner assigns this, and it is attached to the delete button on every bind, so a null
	 * value leaves the button with no listener.
	 */
	public View.OnClickListener btn_goods_del_onClicked;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		GoodsModel goodsModel = mArrayGoodsModel.get(position);

		if (mIsHasPurchase) { //如果显示已购买过的项目
			convertView = getView(R.layout.item_shop_goods_purchase);
		} else {
			convertView = getView(R.layout.item_shop_goods);
		}
		
		if(convertView.getTag() == null)
		{	
			holder = new ViewHolder();
			
			holder.img_item_goods_image = getImageViewById(R.id.img_item_goods_image);
			holder.img_item_goods_sub = getImageViewById(R.id.img_item_goods_sub);
			holder.img_item_goods_add = getImageViewById(R.id.img_item_goods_add);
			holder.txv_item_goods_name = getTextViewById(R.id.txv_item_goods_name);
			// The spec text is held by the view whose id is txv_item_goods_pre.
			holder.txv_item_goods_spec = getTextViewById(R.id.txv_item_goods_pre);
			holder.txv_item_goods_price = getTextViewById(R.id.txv_item_goods_price);
			holder.edt_item_goods_count = getEditTextById(R.id.edt_item_goods_count);

			if (mIsHasPurchase) {
				holder.txv_item_goods_sum = getTextViewById(R.id.txv_item_goods_sum);
				holder.btn_goods_del = (Button)  convertView.findViewById(R.id.btn_goods_del);
				holder.btn_goods_del.setTag(goodsModel);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//绑定数据
		ImageLoadingUtils.loadingImage(holder.img_item_goods_image, goodsModel.G_imgPath);
		
		holder.txv_item_goods_name.setText(goodsModel.G_name);
		holder.txv_item_goods_price.setText("￥" + String.valueOf(goodsModel.G_retailPrice));
		holder.txv_item_goods_spec.setText(goodsModel.G_specs);
		holder.edt_item_goods_count.setText(String.valueOf(goodsModel.nPurchaseCount));
		
		// These fields are non-null only in purchase mode, because only then does the holder get
		// these views.
		if (holder.txv_item_goods_sum != null) {
			// The total is shown with one decimal, so a sum of 25 displays as 共￥25.0.
			holder.txv_item_goods_sum.setText(String.format("共￥%.1f", goodsModel.getSumPrice()));
		}
		
		if (holder.btn_goods_del != null) {
			holder.btn_goods_del.setOnClickListener(btn_goods_del_onClicked);
		}
		
		// The tags are reset on every bind so the add and subtract listeners always receive this
		// row's current model.
		holder.img_item_goods_add.setTag(goodsModel);
		holder.img_item_goods_sub.setTag(goodsModel);

		holder.img_item_goods_add.setOnClickListener(img_item_goods_add_onClicked);
		holder.img_item_goods_sub.setOnClickListener(img_item_goods_sub_onClicked);
		
		// A count of zero hides the subtract image and the count field with INVISIBLE, which keeps
		// their space, so only the add image shows for unpicked goods. Visibility is set in both
		// branches because holders are reused.
		if (goodsModel.nPurchaseCount == 0)
		{
			holder.img_item_goods_sub.setVisibility(View.INVISIBLE);
			holder.edt_item_goods_count.setVisibility(View.INVISIBLE);
		} else {
			holder.img_item_goods_sub.setVisibility(View.VISIBLE);
			holder.edt_item_goods_count.setVisibility(View.VISIBLE);
		}
				
		return convertView;
	}
	
	/**
	 * Owner-assigned handlers for the add and subtract images, which get the row's GoodsModel from
	 * the view tag.
	 */
	public View.OnClickListener img_item_goods_add_onClicked;
	
	public View.OnClickListener img_item_goods_sub_onClicked;
}
