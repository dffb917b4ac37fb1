/*
 * Lists goods categories by name, painting the selected category's row white and the others light
 * gray so the current one stands out. Selection is held in each model's IsSelected flag, so
 * whoever changes the flags has to refresh the adapter for the colors to follow. Holders are
 * reused through the row view's tag, and every bind sets the background again.
 */
package com.vallaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallaria.model.GoodsSortModel;
import com.vallaria.pocketbuy.R;

import java.util.ArrayList;

public class GoodsTypeAdapter extends NewBaseAdapter {

	ArrayList<GoodsSortModel> mArrayGoodsSortModel = null;
	
	public GoodsTypeAdapter(Context ctx, ArrayList<GoodsSortModel> arrayGoodsSortModel) {
		setInflater(ctx);
		mArrayGoodsSortModel = arrayGoodsSortModel;
	}
	
	@Override
	public int getCount() {
		return mArrayGoodsSortModel.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayGoodsSortModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder {
		LinearLayout ll_goods_type;
		ImageView img_goods_type;
		TextView txv_goods_type_name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		GoodsSortModel goodsSortModel = mArrayGoodsSortModel.get(position);
		
		// The row comes from the base class for this layout, and a holder is built only when that
		// view has no tag yet.
		convertView = getView(R.layout.item_shop_goods_type);
		
		if(convertView.getTag() == null)
		{	
			holder = new ViewHolder();
			
			holder.ll_goods_type = getLinearLayoutViewById(R.id.ll_goods_type);
			holder.img_goods_type = getImageViewById(R.id.img_goods_type);
			holder.txv_goods_type_name = getTextViewById(R.id.txv_goods_type_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set a color, so a reused row never keeps a stale highlight from its
		// previous category.
		if (goodsSortModel.IsSelected)
		{
			holder.ll_goods_type.setBackgroundColor(mCtx.getResources().getColor(R.color.white));
		} else {
			holder.ll_goods_type.setBackgroundColor(mCtx.getResources().getColor(R.color.light_gray));
		}
		
		holder.txv_goods_type_name.setText(goodsSortModel.SortName);
				
		return convertView;
	}
}
