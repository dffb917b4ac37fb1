/*
 * Lets the user add a delivery address or edit one. When the launching intent carries an "address"
 * extra, its fields are prefilled and that model is edited. Otherwise, a new model is created on
 * save, with its region taken from GlobalSetting. Saving checks the fields, copies them into the
 * model and calls updateAddress in the background. On success it returns the model under "address"
 * with RESULT_OK and finishes.
 */
package com.vallaria.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallaria.event.EventsInProgressDlg;
import com.vallaria.model.MyAddressModel;
import com.vallaria.pocketbuy.BaseActivity;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.utils.Utility;
import com.vallaria.viewmodel.MineViewModel;

public class AddressActivity extends BaseActivity {

	MineViewModel mineViewModel;
	MyAddressModel mAddrModel;

	TextView txv_addr_locaddr;
	EditText edt_add_name, edt_addr_phone, edt_addr_detailaddr;
	Button btn_addr_save;

	@Override
	public void onBaseCreate() {
		setContentView(R.layout.activity_address);
	}

	@Override
	public void initConrol() {
		// Null when adding a new address.
		mAddrModel = (MyAddressModel) mIntent.getSerializableExtra("address");

		txv_addr_locaddr = findTextViewById(R.id.txv_addr_locaddr);
		edt_add_name = findEditTextViewById(R.id.edt_add_name);
		edt_addr_phone = findEditTextViewById(R.id.edt_addr_phone);
		edt_addr_detailaddr = findEditTextViewById(R.id.edt_addr_detailaddr);

		btn_addr_save = findButtonViewById(R.id.btn_addr_save);
		btn_addr_save.setOnClickListener(btn_addr_save_onClicked());
	}

	@Override
	public void initData() {
		mineViewModel = new MineViewModel();
		// Shows the global region by default; the next block overwrites it with the address's own
		// region when editing.
		txv_addr_locaddr.setText(GlobalSetting.Province + GlobalSetting.City + GlobalSetting.District);

		if (mAddrModel != null) {
			txv_addr_locaddr.setText(mAddrModel.Province + mAddrModel.City + mAddrModel.District);
			edt_add_name.setText(mAddrModel.Contacts);
			edt_addr_phone.setText(mAddrModel.Phone);
			edt_addr_detailaddr.setText(mAddrModel.Street);
		}
	}

	private View.OnClickListener btn_addr_save_onClicked() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order, and the first failure shows its toast and stops. The
				// phone number is checked for emptiness first, then for format with isMobileNO.
				if (TextUtils.isEmpty(edt_add_name.getText().toString()))
					Utility.ToastMake(mCtx, "请输入收货人姓名");
				else if (TextUtils.isEmpty(edt_addr_phone.getText().toString()))
					Utility.ToastMake(mCtx, "请输入收货人电话");
				else if (!Utility.isMobileNO(edt_addr_phone.getText().toString()))
					Utility.ToastMake(mCtx, "请输入正确的电话号码");
				else if (TextUtils.isEmpty(edt_addr_detailaddr.getText().toString()))
					Utility.ToastMake(mCtx, "请输入收货人详细地址");
				else
				{
					// A new address takes its region from GlobalSetting at save time. An edited
					// address keeps its own region, which this screen offers no way to change.
					if (mAddrModel == null)
					{
						mAddrModel = new MyAddressModel();
						mAddrModel.Province = GlobalSetting.Province;
						mAddrModel.City = GlobalSetting.City;
						mAddrModel.District = GlobalSetting.District;
					}

					// The model is filled before the request is sent, so it holds the typed values
					// even if the save fails.
					mAddrModel.Street = edt_addr_detailaddr.getText().toString();
					mAddrModel.Contacts = edt_add_name.getText().toString();
					mAddrModel.Phone = edt_addr_phone.getText().toString();
					thread_save();
				}

			}
		};
	}

	private void thread_save() {
		mProgressDlg.showDialog(new EventsInProgressDlg() {

			@Override
			public Object doInBackground(String... params) {
				return mineViewModel.updateAddress(mAddrModel);
			}

			@Override
			public void onMainExecute(Object result) {
				// If the save does not succeed, no message is shown here and the screen stays open
				// for another try.
				if (Utility.getSafeBoolean(result))
				{
					Utility.ToastMake(mCtx, "操作成功");
					Intent data = new Intent();
					Bundle b = new Bundle();
					// AddressMgrActivity.onActivityResult reads this extra and matches it to a
					// listed address by AID.
					b.putSerializable("address", mAddrModel);
					data.putExtras(b);
					setResult(RESULT_OK, data);

					finish();
				}

			}
		});
	}
}
