/*
 * Lists orders with the shop logo, shop name, order time, a status text and a total that adds the
 * delivery fee when it applies. Tapping a row opens GoodsListActivity, passing the OrderPayModel
 * read from the row's tag as the "order" extra. The total is worked out in getView from
 * getGoodsSumPrice, psf and DeliveryPrice.
 */
package com.vallaria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallaria.mainfragment.GoodsListActivity;
import com.vallaria.model.OrderPayModel;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.ImageLoadingUtils;

import java.util.ArrayList;

public class MainOrderAdapter extends NewBaseAdapter {

	ArrayList<OrderPayModel> mArrayOrderPays;

	
	public MainOrderAdapter(Context ctx, ArrayList<OrderPayModel> arrayOrderPays) {
		setInflater(ctx);
		mArrayOrderPays = arrayOrderPays;
	}
	
	@Override
	public int getCount() {
		return mArrayOrderPays.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayOrderPays.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder {
		TextView txv_name;
		TextView txv_dt;
		TextView txv_state;
		TextView txv_sum;
		ImageView img_logo;
		LinearLayout ll_main;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		OrderPayModel order = mArrayOrderPays.get(position) ;
		// This stays empty for any State other than 1, 2, 3, 4, 6 or 7, so such orders show no
		// status text.
		String szState = "";

		convertView = getView(R.layout.item_main_order);
		if(convertView.getTag() == null)
		{	
			holder = new ViewHolder();
			
			holder.img_logo = getImageViewById(R.id.img_logo);
			holder.ll_main = getLinearLayoutViewById(R.id.ll_main);
			holder.txv_dt = getTextViewById(R.id.txv_dt);
			holder.txv_name = getTextViewById(R.id.txv_name);
			holder.txv_state = getTextViewById(R.id.txv_state);
			holder.txv_sum = getTextViewById(R.id.txv_sum);
			
			// The order is stored on the row's tag so the click handler can find it without
			// knowing the position.
			holder.ll_main.setTag(order);
			holder.ll_main.setOnClickListener(ll_main_onClicked());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (order.State == 1) //待配送
		{	
			szState = "待配送";
		} else if (order.State == 2) {
			szState = "正在准备商品";
		} else if (order.State == 3) {
			szState = "正在配送商品";
		} else if (order.State == 4) {
			szState = "交易未完成";
		} else if (order.State == 6){
			szState = "交易成功";
		} else if (order.State == 7) {
			szState = "已删除的订单";
		}
		
		ImageLoadingUtils.loadingImage(holder.img_logo, order.SignPath);

		holder.txv_name.setText(order.ShopName);
		holder.txv_state.setText(szState);
		
		double fSum = order.getGoodsSumPrice();
		double fPsf = order.psf;
		
		// A DeliveryPrice of 0 means there is no threshold and the fee psf is always added.
		// Otherwise the fee is added only while the goods total is below DeliveryPrice, and it is
		// shown as 0 once the total reaches it. For example, goods 18, threshold 20 and fee 5 give
		// ￥23.0(含配送费￥5.0), while goods 25 give ￥25.0(含配送费￥0.0).
		if (order.DeliveryPrice == 0)
		{	
			fSum += (float) order.psf;
		} else {
			if (fSum < order.DeliveryPrice) //如果累计订单金额小于起送金额  那么再加上配送费
			{
				fSum += order.psf;
			} else {
				fPsf = 0f;
			}
		}
		
		holder.txv_sum.setText(String.format("￥%.1f(含配送费￥%.1f)", fSum, fPsf));
		
		holder.txv_dt.setText(order.Order_Time);
		
		return convertView;
	}
	
	private View.OnClickListener ll_main_onClicked() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				OrderPayModel order = (OrderPayModel) v.getTag();
				
				Intent intent = new Intent(mCtx, GoodsListActivity.class);
				// Passing the object as an extra requires OrderPayModel to be Serializable or
				// Parcelable, and the activity receives a copy rather than this instance.
				intent.putExtra("order", order);
				mCtx.startActivity(intent);
			}
		};
	}
	
}
