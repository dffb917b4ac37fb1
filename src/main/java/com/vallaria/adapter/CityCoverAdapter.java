/*
 * Lists shop locations as single-line text rows showing each model's Location. getView takes its
 * row from the base class for the item layout and reuses a holder stored in that view's tag when
 * there is one, while getItemId simply returns the position.
 */
package com.vallaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallaria.model.ShopLocationModel;
import com.vallaria.pocketbuy.R;

import java.util.ArrayList;

public class CityCoverAdapter extends NewBaseAdapter {

	ArrayList<ShopLocationModel> mArrayShopLoc = null;
	
	public CityCoverAdapter(Context ctx, ArrayList<ShopLocationModel> arrayShopLoc) {
		setInflater(ctx);
		mArrayShopLoc = arrayShopLoc;
	}
	
	@Override
	public int getCount() {
		return mArrayShopLoc.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayShopLoc.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder {
		TextView txv_item_citycover;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ShopLocationModel shm = mArrayShopLoc.get(position);
		
		// The framework's convertView is discarded, so whether the holder is reused depends
		// entirely on the view the base class returns.
		convertView = getView(R.layout.item_city_cover);
		if(convertView.getTag() == null)
		{	
			holder = new ViewHolder();
			holder.txv_item_citycover = getTextViewById(R.id.txv_item_citycover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txv_item_citycover.setText(shm.Location);
				
		return convertView;
	}

}
