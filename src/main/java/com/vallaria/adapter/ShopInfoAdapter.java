/*
 * Lists shops for browsing, one item_main_lvshop row per ShopInfoModel. Each row shows the shop's
 * name, its service range, the text from getShopType and a logo loaded by ImageLoadingUtils. Every
 * call inflates a row through NewBaseAdapter and fills a ViewHolder from the typed lookups. Shops
 * whose ShopState is 2 have their name drawn in the gray color resource.
 */
package com.vallaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaria.model.ShopInfoModel;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.ImageLoadingUtils;

import java.util.ArrayList;

public class ShopInfoAdapter extends NewBaseAdapter {

	ArrayList<ShopInfoModel> mArrayShopInfos;
	public ShopInfoAdapter(Context ctx, ArrayList<ShopInfoModel> arrayShopInfos){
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation must come before the lookups, because the helpers search the view inflated
		// most recently.
		View view = getView(R.layout.item_main_lvshop);
		ShopInfoModel shopInfoModel = mArrayShopInfos.get(position);
		ViewHolder vh;
		if (view.getTag() == null){
			vh = new ViewHolder();
			vh.txv_item_shopname = getTextViewById(R.id.txv_item_shopname);
			vh.txv_item_shoptype = getTextViewById(R.id.txv_item_shoptype);
			vh.img_item_shoplogo = getImageViewById(R.id.img_item_shoplogo);
			vh.txv_item_serverrange = getTextViewById(R.id.txv_item_serverrange);
			view.setTag(vh);
		}else{
			vh = (ViewHolder) view.getTag();
		}
		
		vh.txv_item_shopname.setText(shopInfoModel.ShopName);
		vh.txv_item_serverrange.setText(shopInfoModel.ShopRange);
		ImageLoadingUtils.loadingImage(vh.img_item_shoplogo, shopInfoModel.SignPath);
		
		vh.txv_item_shoptype.setText(shopInfoModel.getShopType());
		// Only state 2 changes the name color; for any other state the row keeps the color its
		// layout defines.
		if (shopInfoModel.ShopState == 2){
			vh.txv_item_shopname.setTextColor(mCtx.getResources().getColor(R.color.gray));
		}
		
		return view;
	}

	/**
	 * Stored as the row's tag so the filled views can be reached from the row.
	 */
	class ViewHolder{
		ImageView img_item_shoplogo;
		TextView txv_item_shopname, txv_item_shoptype, txv_item_serverrange;
	}

}
