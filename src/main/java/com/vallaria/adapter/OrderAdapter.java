/*
 * Shows placed orders, one row per OrderPayModel, with status, a total that includes the delivery
 * fee, the order time and a sub-row per goods item. getView maps the numeric State to a status
 * label and chooses which action button to show. Both the delete and cancel buttons first ask for
 * confirmation through Utility.showMessage. They then call MineViewModel's deleteOrder or
 * revokeOrder inside a ProgressDlg task. When that succeeds, the list and GlobalSetting are
 * updated. The OrderEnum passed in decides whether a cancelled order stays listed or is removed.
 */
package com.vallaria.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallaria.event.EventsInProgressDlg;
import com.vallaria.goods.GoodsFragmentActivity;
import com.vallaria.model.GoodsModel;
import com.vallaria.model.OrderEnum;
import com.vallaria.model.OrderPayModel;
import com.vallaria.model.ShopInfoModel;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.utils.ImageLoadingUtils;
import com.vallaria.utils.ProgressDlg;
import com.vallaria.utils.Utility;
import com.vallaria.viewmodel.MineViewModel;

import java.util.ArrayList;

public class OrderAdapter extends NewBaseAdapter {

	/**
	 * The caller's list; delete and cancel remove orders from it in place.
	 */
	ArrayList<OrderPayModel> mArrayOrderPays;
	public OrderAdapter(Context ctx, ArrayList<OrderPayModel> arrayOrderPays, OrderEnum orderEnum){
		setInflater(ctx);
		mArrayOrderPays = arrayOrderPays;
		// ORDER_ALL keeps a cancelled order on screen with State 5; any other value drops it from
		// the list.
		mOrderEnum = orderEnum;
		mineViewModel = new MineViewModel();

		// One progress dialog and one MineViewModel serve every delete and cancel from this
		// adapter.
		mProgressDlg = new ProgressDlg(ctx);
	}
	
	ProgressDlg mProgressDlg;
	MineViewModel mineViewModel;
	OrderEnum mOrderEnum;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderPayModel order = mArrayOrderPays.get(position);
		final ViewHolder vh;
		
		View view;
		view = getView(R.layout.item_order);
		
		if (view.getTag() == null){
			vh = new ViewHolder();
			vh.ll_item_order = getLinearLayoutViewById(R.id.ll_item_order);
			// The order tagged on the row and on both buttons is how each click listener finds its
			// order.
			vh.ll_item_order.setTag(order);
			vh.img_order_shoplogo = getImageViewById(R.id.img_order_shoplogo);
			vh.txv_order_shopname = getTextViewById(R.id.txv_order_shopname);
			vh.txv_order_goods_num = getTextViewById(R.id.txv_order_goods_num);
			vh.txv_order_status = getTextViewById(R.id.txv_order_status);
			vh.ll_order_goods_container = getLinearLayoutViewById(R.id.ll_order_goods_container);
			vh.txv_order_desc = getTextViewById(R.id.txv_order_desc);
			vh.txv_order_time = getTextViewById(R.id.txv_order_time);
			vh.btn_order_del = getButtonById(R.id.btn_order_del);
			vh.btn_order_del.setTag(order);
			vh.btn_order_cancel = getButtonById(R.id.btn_order_cancel);
			vh.btn_order_cancel.setTag(order);
			vh.ll_item_order.setOnClickListener(ll_item_order_onClicked());
			vh.btn_order_del.setOnClickListener(btn_order_del_onClicked());
			vh.btn_order_cancel.setOnClickListener(btn_order_cancel_onClicked());

			view.setTag(vh);
		}else{
			vh = (ViewHolder) view.getTag();
		}

		// States 1 (awaiting delivery) and 2 (preparing goods) show the cancel button. State 3 is
		// delivering. States 4 (not completed) and 6 (successful) show the delete button. State 7
		// marks a deleted order. Any other value, including the 5 set on cancel, leaves the label
		// empty and makes no button visible here.
		String szState = "";
		if (order.State == 1){
			szState = "待配送";
			vh.btn_order_cancel.setVisibility(View.VISIBLE);
		}else if (order.State == 2){
			szState = "正在准备商品";
			vh.btn_order_cancel.setVisibility(View.VISIBLE);
		}else if (order.State == 3){
			szState = "正在配送商品";
		}else if (order.State == 4){
			szState = "交易未完成";
			vh.btn_order_del.setVisibility(View.VISIBLE);
		}else if (order.State == 6){
			szState = "交易成功";
			vh.btn_order_del.setVisibility(View.VISIBLE);
		}else if (order.State == 7){
			szState = "已删除的订单";
		}
		
		//*****************************图片加载****************//
		
		ImageLoadingUtils.loadingImage(vh.img_order_shoplogo, order.SignPath);		
		vh.txv_order_shopname.setText(order.ShopName);
		vh.txv_order_goods_num.setText("("+order.Order_Number+")");
		vh.txv_order_status.setText(szState);
		double fSum = order.getGoodsSumPrice();
		double fPsf = order.psf;
		
		// A DeliveryPrice of 0 means the fee psf is charged on every order. Otherwise the fee is
		// charged only below that threshold. With goods worth 30, DeliveryPrice 50 and psf 5, the
		// total is 35 with a fee of 5. With goods worth 60, the total stays 60 and the fee shown
		// is 0.
		if (order.DeliveryPrice == 0){
			fSum += (float)order.psf;
		}else{
			if (fSum < order.DeliveryPrice)
				fSum += order.psf;
			else
				fPsf = 0;
		}
		// Counts units, not lines: two goods bought 3 and 2 times give 5.
		int nCount = 0;
		for (GoodsModel good : order.arrayGoods) {
			nCount += good.nPurchaseCount;
		}
		// Shows the item count, the total and the delivery fee, e.g. "共5件商品  合计:￥35.0(含配送费￥5.0)".
		vh.txv_order_desc.setText(String.format("共%d件商品  合计:￥%.1f(含配送费￥%.1f)", nCount, fSum,fPsf));
		vh.txv_order_time.setText(order.Order_Time);
		
		// Each goods item gets its own inflated row showing the unit price times the count, the
		// order number and the line total. vhGoods only refers to the latest row.
		for (GoodsModel goods : order.arrayGoods) {
			View viewGoods = mInflater.inflate(R.layout.item_order_goods, null);
			vh.vhGoods.txv_order_goods_name = (TextView) viewGoods.findViewById(R.id.txv_order_goods_name);
			vh.vhGoods.txv_order_goods_count= (TextView) viewGoods.findViewById(R.id.txv_order_goods_count);
			vh.vhGoods.txv_order_goods_num = (TextView) viewGoods.findViewById(R.id.txv_order_goods_num);
			vh.vhGoods.txv_order_goods_sum = (TextView) viewGoods.findViewById(R.id.txv_order_goods_sum);
			vh.vhGoods.img_order_goods_logo = (ImageView) viewGoods.findViewById(R.id.img_order_goods_logo);
			vh.ll_order_goods_container.addView(viewGoods);
			
			ImageLoadingUtils.loadingImage(vh.vhGoods.img_order_goods_logo, goods.G_imgPath);
			vh.vhGoods.txv_order_goods_name.setText(goods.G_name);
			vh.vhGoods.txv_order_goods_count.setText(String.format("￥%.1f X %d", goods.G_retailPrice, goods.nPurchaseCount));
			vh.vhGoods.txv_order_goods_num.setText("订单编号:"+order.Order_Number);
			vh.vhGoods.txv_order_goods_sum.setText(String.format("总金额:￥%.1f", goods.getSumPrice()));

		}

		return view;
	}
	
	private android.view.View.OnClickListener ll_item_order_onClicked(){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the order's Sid is carried into a new ShopInfoModel, so
				// GoodsFragmentActivity receives a shop with just its ID set. It is started
				// without waiting for a result.
				OrderPayModel order = (OrderPayModel) v.getTag();
				Intent intent = new Intent(mCtx, GoodsFragmentActivity.class);
				ShopInfoModel shopInfo = new ShopInfoModel();
				shopInfo.ID = order.Sid;
				intent.putExtra("shopInfo", shopInfo);
				intent.putExtra("isInit", true);
				mCtx.startActivity(intent);
			}
		};
	}
	
	/**
	 * Holds the most recently shown confirm dialog. Each confirm listener dismisses whatever mDlg
	 * holds when it is clicked.
	 */
	Dialog mDlg;
	private android.view.View.OnClickListener btn_order_del_onClicked(){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final OrderPayModel order = (OrderPayModel) v.getTag();
				
				// The confirm button of this dialog runs the delete and then closes the dialog.
				mDlg = Utility.showMessage(mCtx, "确定要删除该订单？", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						thread_del(order);
						mDlg.dismiss();
					}
				});
			}
		};
	}
	
	private android.view.View.OnClickListener btn_order_cancel_onClicked(){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final OrderPayModel order = (OrderPayModel) v.getTag();
				mDlg = Utility.showMessage(mCtx, "确定要取消该订单？", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						thread_cancel(order);
						mDlg.dismiss();
					}
				});
			}
		};
	}
	
	/**
	 * The deleteOrder call runs in the task's doInBackground hook, and its result is read in
	 * onMainExecute through Utility.getSafeBoolean. On success the order leaves the shared list
	 * and isNeededReload is set. On failure mineViewModel.ERROR_MSG is shown.
	 */
	private void thread_del(final OrderPayModel order){
		mProgressDlg.showDialog(new EventsInProgressDlg()
		{
			@Override
			public Object doInBackground(String... params) {
				return mineViewModel.deleteOrder(order.Id);
			}
			@Override
			public void onMainExecute(Object result) {
				if (Utility.getSafeBoolean(result)){
					// remove(Object) drops the first element equal to this order.
					mArrayOrderPays.remove(order);
					notifyDataSetChanged();
					GlobalSetting.isNeededReload = true;
				}else{
					Utility.showMessage(mCtx,mineViewModel.ERROR_MSG);
				}
			}
		});
	}
	
	/**
	 * The same flow as thread_del, but revokeOrder is called, and a successful result also adjusts
	 * the user's counter and depends on mOrderEnum.
	 */
	private void thread_cancel(final OrderPayModel order){
		mProgressDlg.showDialog(new EventsInProgressDlg()
		{
			@Override
			public Object doInBackground(String... params) {
				return mineViewModel.revokeOrder(order.Id);
			}
			@Override
			public void onMainExecute(Object result) {
				if (Utility.getSafeBoolean(result)){
					
					// A cancelled order lowers the logged-in user's WaitDispatching count by one.
					GlobalSetting.user.WaitDispatching-- ;
					// In the ORDER_ALL list the order stays and is relabelled as State 5; filtered
					// lists remove it.
					if (mOrderEnum == OrderEnum.ORDER_ALL){
						order.State = 5;
					}else{
						mArrayOrderPays.remove(order);
					}
					
					GlobalSetting.isNeededReload = true;
					notifyDataSetChanged();
				}else{
					Utility.showMessage(mCtx,mineViewModel.ERROR_MSG);
				}
			}
		});
	}
	
	/**
	 * Row holder stored as the view's tag; vhGoods is reused as scratch for each goods sub-row.
	 */
	class ViewHolder{
		LinearLayout ll_item_order, ll_order_goods_container;
		TextView txv_order_shopname, txv_order_status, txv_order_desc, txv_order_goods_num, txv_order_time;
		ImageView img_order_shoplogo;
		Button btn_order_del, btn_order_cancel;
		ViewHolderGoods vhGoods = new ViewHolderGoods();
	}
	
	class ViewHolderGoods{
		ImageView img_order_goods_logo;
		TextView txv_order_goods_name, txv_order_goods_count, txv_order_goods_num, txv_order_goods_sum;
	}
}
