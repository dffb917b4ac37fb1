/*
 * Confirms an order passed in the "orderPay" extra and submits it. initData prices the order,
 * adding the delivery fee unless the goods total reaches its free-delivery threshold, and then
 * loads the user's default address. The address row opens AddressMgrActivity so the user can pick
 * another. The submit button copies the chosen address, the remark, the goods ids and a JSON
 * description of the items into the OrderPayModel, and thread_submit sends it through
 * MarketMainViewModel. On success the order goes back to the caller with RESULT_OK.
 */
package com.vallaria.mine;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallaria.adapter.SubmitOrderAdapter;
import com.vallaria.event.EventsInProgressDlg;
import com.vallaria.model.ConstValue;
import com.vallaria.model.GoodsModel;
import com.vallaria.model.MyAddressModel;
import com.vallaria.model.OrderPayModel;
import com.vallaria.pocketbuy.BaseActivity;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.utils.Utility;
import com.vallaria.viewmodel.MarketMainViewModel;
import com.vallaria.viewmodel.MineViewModel;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SubmitOrderActivity extends BaseActivity {
	LinearLayout ll_order_addr;
	TextView txv_order_recvname,txv_order_recvaddr,txv_order_devprice,txv_order_sumprice;
	ListView lv_order_goods;
	SubmitOrderAdapter adapterSubmitOrder;
	EditText edt_order_remark;
	
	Button btn_order_sumbit;
	
	MarketMainViewModel markMainViewModel;
	MineViewModel mineViewModel;

	/**
	 * The order being built; each step here writes into it, and it is returned to the caller on
	 * success.
	 */
	OrderPayModel mOpm;
	/**
	 * The delivery address, set by the default-address query or by the picker and read at submit.
	 */
	MyAddressModel mMyAddr;
	
	@Override
	public void onBaseCreate() {
		setContentView(R.layout.activity_submit_order);
	}

	@Override
	public void initConrol() {
		ll_order_addr = findLinearLayoutViewById(R.id.ll_order_addr);
		ll_order_addr.setOnClickListener(ll_order_addr_onClicked());
		txv_order_recvname = findTextViewById(R.id.txv_order_recvname);
		txv_order_recvaddr = findTextViewById(R.id.txv_order_recvaddr);
		txv_order_devprice= findTextViewById(R.id.txv_order_devprice);
		txv_order_sumprice= findTextViewById(R.id.txv_order_sumprice);
		lv_order_goods = findListViewById(R.id.lv_order_goods);
		edt_order_remark = findEditTextViewById(R.id.edt_order_remark);
		
		btn_order_sumbit= findButtonViewById(R.id.btn_order_sumbit);
		btn_order_sumbit.setOnClickListener(btn_order_sumbit_onClicked());
		
	}

	@Override
	public void initData() {
		setStatusTitle("提交订单");
		markMainViewModel = new MarketMainViewModel();
		mineViewModel = new MineViewModel();
		mOpm = (OrderPayModel)mIntent.getSerializableExtra("orderPay");
		// The adapter and the totals loop take a list, so the single order is wrapped in a
		// one-element list.
		ArrayList<OrderPayModel> arrayOrderPays = new ArrayList<OrderPayModel>();
		arrayOrderPays.add(mOpm);
		adapterSubmitOrder = new SubmitOrderAdapter(mCtx, arrayOrderPays);
		lv_order_goods.setAdapter(adapterSubmitOrder);
		float fSum = 0;
		String szDevPrice = String.format("￥%.1f", mOpm.psf);
		for (OrderPayModel orderModel : arrayOrderPays) {
			fSum+=orderModel.getGoodsSumPrice();
		}
		// Goods_Priced keeps the goods total before any fee. Example with psf 5 and DeliveryPrice
		// 50: goods of 30 give 35 with a fee shown as ￥5.0, and goods of 60 give 60 with ￥0.0; a
		// DeliveryPrice of 0 always adds the fee.
		mOpm.Goods_Priced = fSum;
		// The delivery fee is charged unless the goods total reaches DeliveryPrice
		if (mOpm.DeliveryPrice == 0)	fSum += (float) mOpm.psf;
		else if(fSum < mOpm.DeliveryPrice)	fSum += (float) mOpm.psf;
		else {
			szDevPrice = "￥0.0";
			// The order keeps DeliveryPrice, from which the order lists read the waiver.
		}
		// Settle_Priced is the payable amount, with any fee included.
		mOpm.Settle_Priced = fSum;
		// Taken from the logged-in user for now; submit later replaces NickName with the address
		// contact.
		mOpm.NickName = GlobalSetting.user.NickName;
		mOpm.Uid = GlobalSetting.user.Id;
		
		txv_order_devprice.setText(szDevPrice);
		txv_order_sumprice.setText(String.format("￥%.1f", fSum));
		thread_queryDefaultAddr();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the picker opened with RC_CHANGE_DEFAULT_ADDR replaces the
		// address.
		if (resultCode == RESULT_OK && requestCode == ConstValue.RC_CHANGE_DEFAULT_ADDR) {
			if (data != null) {
				mMyAddr = (MyAddressModel)data.getSerializableExtra("address");
				setRecvAddrToInter();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private OnClickListener ll_order_addr_onClicked(){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mCtx, AddressMgrActivity.class);
				// Opens the address list in selection mode; the choice comes back in
				// onActivityResult under the "address" extra.
				intent.putExtra("isSel", true);
				SubmitOrderActivity.this.startActivityForResult(intent, ConstValue.RC_CHANGE_DEFAULT_ADDR);
			}
		};
	}

	private OnClickListener btn_order_sumbit_onClicked(){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If the name label still holds its placeholder, no address was loaded or chosen,
				// so mMyAddr is not read in that case.
				if (txv_order_recvname.getText().toString().equals("收货人")) {
					Utility.ToastMake(mCtx, "请选择收货地址");
				}else{
					mOpm.Address = txv_order_recvaddr.getText().toString();
					mOpm.Phone = mMyAddr.Phone;
					mOpm.NickName = mMyAddr.Contacts;
					mOpm.Aid = mMyAddr.AID;
					mOpm.Message = edt_order_remark.getText().toString();
					// Comma-separated goods ids and a JSON array describing each ordered item
					String szGoodsId = "",szContent = "[";
					// Example: goods with ids 12 and 15 give Goods_ID "12,15". The string fields
					// go through JSONObject.quote so quotes inside names stay valid JSON, while
					// the numbers are written as quoted text.
					for (GoodsModel gd : mOpm.arrayGoods) {
						szGoodsId+=gd.G_id + ",";
						szContent+=String.format("{\"name\":%s,\"sjjg\":\"%s\","+
								"\"gms\":\"%d\",\"xj\":\"%.1f\",\"img\":%s,"+
								"\"gid\":\"%d\",\"code\":%s},", 
								JSONObject.quote(gd.G_name),gd.G_retailPrice,
								gd.nPurchaseCount,gd.getSumPrice(),JSONObject.quote(Utility.getLastFileName(gd.G_imgPath, true)),
								gd.G_id,JSONObject.quote(gd.bar_code));
					}
					// Drops the comma after the last item; with at least one item this leaves
					// "[{...},{...}" before the closing bracket is added.
					szContent = szContent.substring(0, szContent.length() - 1);
					szContent += "]";
					szGoodsId = szGoodsId.substring(0, szGoodsId.length() - 1);
					mOpm.Goods_ID = szGoodsId;
					mOpm.OContent = szContent;
					// Both times hold only the day, not a clock time.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					mOpm.Order_Time = sdf.format(new Date());
					mOpm.Settle_Time = sdf.format(new Date());
					thread_submit();
					
				}
			}
		};
	}
	
	private void setRecvAddrToInter(){
		// Fills both labels; the new name text is also what lets submit go ahead.
		txv_order_recvname.setText(mMyAddr.Contacts + "  " +  mMyAddr.Phone);
		txv_order_recvaddr.setText(mMyAddr.Province + mMyAddr.City + mMyAddr.District + mMyAddr.Street);
	}
	
	private void thread_queryDefaultAddr(){
		mProgressDlg.showDialog(new EventsInProgressDlg() {
			
			@Override
			public Object doInBackground(String... arg0) {
				return mineViewModel.queryDefaultAddress();
			}
			
			@Override
			public void onMainExecute(Object obj) {
				// Any result other than a MyAddressModel leaves the placeholder, so the user must
				// pick an address.
				if (obj instanceof MyAddressModel) {
					mMyAddr = (MyAddressModel)obj;
					setRecvAddrToInter();
				}
			}
		});
	}
	
	private void thread_submit(){
		mProgressDlg.showDialog(new EventsInProgressDlg() {
			
			@Override
			public Object doInBackground(String... arg0) {
				return markMainViewModel.insertNewOrder(mOpm);
			}
			
			@Override
			public void onMainExecute(Object obj) {
				if (Utility.getSafeBoolean(obj)) {
					Utility.ToastMake(mCtx, "购买成功");
					// Marks data for reload and raises the user's local count of orders waiting
					// for dispatch, then returns the completed order.
					GlobalSetting.isNeededReload =true;
					GlobalSetting.user.WaitDispatching++;
					Intent intent = new Intent();
					intent.putExtra("orderPay", mOpm);
					setResult(RESULT_OK,intent);
					SubmitOrderActivity.this.finish();
				}else{
					Utility.showMessage(mCtx, markMainViewModel.ERROR_MSG);
				}
				
			}
		});

	}
	
	
}
