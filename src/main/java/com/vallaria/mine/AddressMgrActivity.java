/*
 * Lists the user's delivery addresses with swipe-to-delete. Tapping an address either returns it,
 * when the activity was launched with isSel, or opens it in AddressActivity for editing. initData
 * builds the list and adapter, wires the tap, swipe-menu and swipe listeners, then fetches every
 * address in the background. The right-hand "新增" button opens AddressActivity blank.
 * onActivityResult merges each address coming back from either path into the list by AID. Deleting
 * asks for confirmation first and removes the row only after the server reports success.
 */
package com.vallaria.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.vallaria.adapter.AddressMgrAdapter;
import com.vallaria.event.EventsInProgressDlg;
import com.vallaria.model.ConstValue;
import com.vallaria.model.MyAddressModel;
import com.vallaria.pocketbuy.BaseActivity;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.utils.Utility;
import com.vallaria.viewmodel.MineViewModel;

import java.util.ArrayList;

public class AddressMgrActivity extends BaseActivity {

	ArrayList<MyAddressModel> arrayMyAddr;
	AddressMgrAdapter adapterAddrMgr;
	SwipeMenuListView lv_addr_mgr;
	MineViewModel mineViewModel;
	Button btn_addr_sel;

	Dialog mDlg;
	/**
	 * Read from the intent. It switches the tap action, controls whether the select button shows,
	 * and is passed to the adapter.
	 */
	boolean isSel = false;

	@Override
	public void onBaseCreate() {
		setContentView(R.layout.activity_addressmgr);
	}

	@Override
	public void initConrol() {
		setStatusTitle("收货地址管理");
		setRightBtnText(0, "新增", btnRight_onClicked());

		isSel = mIntent.getBooleanExtra("isSel", false);

		lv_addr_mgr = (SwipeMenuListView) findViewById(R.id.lv_addr_mgr);
		btn_addr_sel = findButtonViewById(R.id.btn_addr_sel);

		if (!isSel)
			btn_addr_sel.setVisibility(View.GONE);
		// The listener is attached even while the button is hidden, so it is ready if the button
		// is shown.
		btn_addr_sel.setOnClickListener(btn_addr_sel_onClicked());
	}

	@Override
	public void initData() {
		arrayMyAddr = new ArrayList<MyAddressModel>();
		mineViewModel = new MineViewModel();

		adapterAddrMgr = new AddressMgrAdapter(mCtx, arrayMyAddr, isSel);
		lv_addr_mgr.setAdapter(adapterAddrMgr);
		lv_addr_mgr.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This indexes by the row id, which matches the list index only if the adapter's
				// getItemId returns the position.
				MyAddressModel myAddr = arrayMyAddr.get((int) id);
				if (isSel)
				{
					Intent data = new Intent();
					data.putExtra("address", myAddr);
					setResult(RESULT_OK, data);

					finish();
				}
				else
				{
					Intent intent = new Intent(mCtx, AddressActivity.class);
					intent.putExtra("address", myAddr);
					startActivityForResult(intent, ConstValue.RC_ADDRESS);
				}
			}
		});

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "open" item (not added to the menu)
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
				// set item width
				openItem.setWidth(Utility.dip2px(mCtx, 90));
				// set item title
				openItem.setTitle("Open");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(Utility.dip2px(mCtx, 90));

				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		lv_addr_mgr.setMenuCreator(creator);
		lv_addr_mgr.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				final MyAddressModel item = arrayMyAddr.get(position);
				switch (index) {
				case 0:
					deleteAddrMgr(item);
					break;
				}
			}

		});

		// set SwipeListener
		lv_addr_mgr.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

		thread_queryMyAddr();
	}

	private void deleteAddrMgr(final MyAddressModel item) {
		// Kept in mDlg so that the confirm handler can dismiss it before starting the request.
		mDlg = Utility.showMessage(mCtx, "确定要删除该地址？", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDlg.dismiss();

				mProgressDlg.showDialog(new EventsInProgressDlg() {

					@Override
					public Object doInBackground(String... params) {
						// Deletes by AID on the server. The local row is removed only after the
						// server reports success.
						return mineViewModel.deleteAddress(item.AID);
					}

					@Override
					public void onMainExecute(Object result) {
						if (Utility.getSafeBoolean(result))
						{
							Utility.ToastMake(mCtx, "删除成功");
							arrayMyAddr.remove(item);
							// The adapter is set again, rather than notified, to redraw the
							// shortened list.
							lv_addr_mgr.setAdapter(adapterAddrMgr);
						}
						else
							Utility.showMessage(mCtx, mineViewModel.ERROR_MSG);
					}
				});
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only address results that carry data are handled; both editing and adding return here.
		if (resultCode == RESULT_OK && requestCode == ConstValue.RC_ADDRESS && data != null)
		{
			MyAddressModel myAddr = (MyAddressModel) data.getSerializableExtra("address");
			boolean bFind = false;
			for (MyAddressModel addr : arrayMyAddr)
			{
				// A matching AID updates the row in place, copying only contacts, phone and
				// street. No match appends the returned address as a new row.
				if (myAddr.AID == addr.AID)
				{
					addr.Contacts = myAddr.Contacts;
					addr.Phone = myAddr.Phone;
					addr.Street = myAddr.Street;

					bFind = true;
					break;
				}
			}

			if (!bFind)
			{
				arrayMyAddr.add(myAddr);
			}

			lv_addr_mgr.setAdapter(adapterAddrMgr);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public View.OnClickListener btnRight_onClicked() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// New addresses take their region from GlobalSetting, so adding is blocked while
				// no province is set.
				if (TextUtils.isEmpty(GlobalSetting.Province))
					Utility.showMessage(mCtx, "定位失败或无当前行政区划信息,请在店家界面先选择已覆盖区域然后再添加收货信息");
				else
				{
					Intent intent = new Intent(mCtx, AddressActivity.class);
					startActivityForResult(intent, ConstValue.RC_ADDRESS);
				}

			}
		};
	}

	private View.OnClickListener btn_addr_sel_onClicked() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the first address whose isChk is true; if none is checked, the user is
				// asked to choose one.
				for (MyAddressModel myAddr : arrayMyAddr)
				{
					if (myAddr.isChk)
					{
						Intent data = new Intent();
						data.putExtra("address", myAddr);
						setResult(RESULT_OK, data);

						finish();
						return;
					}
				}
				Utility.ToastMake(mCtx, "请选择收货地址");
			}
		};
	}

	/**
	 * Results are appended to the list, not swapped in, so the list is expected to be empty when
	 * this runs from initData.
	 */
	private void thread_queryMyAddr() {
		mProgressDlg.showDialog(new EventsInProgressDlg() {

			@Override
			public Object doInBackground(String... params) {
				return mineViewModel.queryAllAddress();
			}

			@Override
			public void onMainExecute(Object result) {
				// An ArrayList result means success; anything else shows ERROR_MSG in a dialog.
				if (result instanceof ArrayList)
				{
					ArrayList<MyAddressModel> arrayAddrTmp = (ArrayList<MyAddressModel>) result;
					arrayMyAddr.addAll(arrayAddrTmp);

					adapterAddrMgr.notifyDataSetChanged();
				}
				else
					Utility.showMessage(mCtx, mineViewModel.ERROR_MSG);
			}
		});
	}

}
