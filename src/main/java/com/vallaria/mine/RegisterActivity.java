/*
 * Runs sign-up by phone number. The code button validates the number and asks
 * MineViewModel.sendSmsCode to send a code. On success the button disables itself, and a Timer
 * ticks once a second through mHandle, counting its label down until the button is enabled again.
 * The register button requires the agreement box to be checked and chkValidate to pass, then calls
 * MineViewModel.regUser in the background. On success the screen returns RESULT_OK with the number
 * in a "regNum" extra for the caller. Network calls run under mProgressDlg, and their results are
 * handled on the main thread.
 */
package com.vallaria.mine;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.vallaria.event.EventsInProgressDlg;
import com.vallaria.model.SimpleReturn;
import com.vallaria.pocketbuy.BaseActivity;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.Utility;
import com.vallaria.viewmodel.MineViewModel;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity {

	EditText edt_reg_num;
	EditText edt_reg_chkcode;
	EditText edt_reg_nickname;
	EditText edt_reg_pwd;
	EditText edt_reg_pwd1;

	Button btn_register_chkcode;
	Button btn_register;

	CheckBox chk_agree;
	TextView txv_deal;

	MineViewModel mineViewModel = null;

	@Override
	public void onBaseCreate() {
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void onDestroy() {
		// A running countdown stops with the screen.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void initConrol() {
		setStatusTitle("注册");
		edt_reg_num = findEditTextViewById(R.id.edt_reg_num);
		edt_reg_chkcode = findEditTextViewById(R.id.edt_reg_chkcode);
		edt_reg_nickname = findEditTextViewById(R.id.edt_reg_nickname);
		edt_reg_pwd = findEditTextViewById(R.id.edt_reg_pwd);
		edt_reg_pwd1 = findEditTextViewById(R.id.edt_reg_pwd1);
		btn_register_chkcode = findButtonViewById(R.id.btn_register_chkcode);
		btn_register = findButtonViewById(R.id.btn_register);
		btn_register_chkcode.setOnClickListener(btn_register_chkcode_onClicked());
		btn_register.setOnClickListener(btn_register_onClicked());
		chk_agree = (CheckBox) findViewById(R.id.chk_agree);
		txv_deal = findTextViewById(R.id.txv_deal);
		txv_deal.setOnClickListener(txv_deal_onClicked());
	}

	@Override
	public void initData() {
		mineViewModel = new MineViewModel();
	}

	private View.OnClickListener txv_deal_onClicked() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the agreement text in WebPurActivity, passing the page title and address
				// as extras.
				Intent intent = new Intent(mCtx, WebPurActivity.class);
				intent.putExtra("title", "注册协议");
				intent.putExtra("url",
						"http://www.shop.example/legaldocument/ServiceProtocols");
				mCtx.startActivity(intent);
			}
		};
	}

	private View.OnClickListener btn_register_chkcode_onClicked() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(edt_reg_num.getText().toString())) {
					Utility.ToastMake(mCtx, "请输入手机号");
				} else if (!Utility.isMobileNO(edt_reg_num.getText().toString())) {
					Utility.ToastMake(mCtx, "请输入正确的手机号");
				} else {
					sendSmsCode();
				}
			}
		};
	}

	private View.OnClickListener btn_register_onClicked() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The agreement box is checked before any field, so an unchecked box is reported
				// even when the fields are empty.
				if (!chk_agree.isChecked()) {
					Utility.ToastMake(mCtx, "请同意注册协议");
				} else if (chkValidate()) {
					thread_register();
				}
			}
		};
	}

	private String getSign() {
		return "";
	}

	/**
	 * Checks the fields in a fixed order and toasts only the first failure. The rules are a valid
	 * number, a code of at least 4 characters, and a password of at least 6 characters that
	 * matches its repeat. The nickname is not checked. For example, the password "abc12" stops at
	 * the length rule and returns false.
	 */
	private boolean chkValidate() {
		boolean b = false;
		if (TextUtils.isEmpty(edt_reg_num.getText().toString())) {
			Utility.ToastMake(mCtx, "请输入手机号");
		} else if (!Utility.isMobileNO(edt_reg_num.getText().toString())) {
			Utility.ToastMake(mCtx, "请输入正确的手机号");
		} else if (TextUtils.isEmpty(edt_reg_chkcode.getText().toString())) {
			Utility.ToastMake(mCtx, "请输入验证码");
		} else if (edt_reg_chkcode.getText().toString().length() < 4) {
			Utility.ToastMake(mCtx, "请输入正确的验证码");
		} else if (TextUtils.isEmpty(edt_reg_pwd.getText().toString())) {
			Utility.ToastMake(mCtx, "请输入密码");
		} else if (edt_reg_pwd.getText().toString().length() < 6) {
			Utility.ToastMake(mCtx, "密码不少于6位");
		} else if (!edt_reg_pwd.getText().toString()
				.equals(edt_reg_pwd1.getText().toString())) {
			Utility.ToastMake(mCtx, "两次输入密码不一致");
		} else {
			b = true;
		}
		return b;
	}

	/**
	 * Created anew on each successful send, and cancelled at zero or in onDestroy.
	 */
	Timer timer;
	int nTime = 120;

	/**
	 * Created while the activity is built, so it handles messages on the main thread and can
	 * change the button there.
	 */
	Handler mHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The countdown's first tick arrives at once and shows 119. The 120th tick reaches 0,
			// cancels the timer and re-enables the button.
			nTime--;

			if (nTime == 0) {
				timer.cancel();
				btn_register_chkcode.setEnabled(true);
				btn_register_chkcode.setText("重新发送");
			} else {
				btn_register_chkcode.setText(String.format("重新发送%ds", nTime));
			}
		};
	};

	private void sendSmsCode() {
		mProgressDlg.showDialog(new EventsInProgressDlg() {
			@Override
			public Object doInBackground(String... arg0) {
				return mineViewModel.sendSmsCode(edt_reg_num.getText()
						.toString(), getSign());
			}

			@Override
			public void onMainExecute(Object result) {
				SimpleReturn sr = (SimpleReturn) result;
				// Reset before the success check so that each new countdown starts from 120.
				nTime = 120;
				if (sr.isSuccess) {
					btn_register_chkcode.setEnabled(false);
					Utility.ToastMake(mCtx, String.format("验证码已发送至手机[%s]请注意查收",
							edt_reg_num.getText().toString()));
					timer = new Timer();
					// Uses zero delay and a 1000 ms period. run() only posts a message, because
					// the timer thread must not touch views.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							mHandle.sendEmptyMessage(1);
						}
					}, 0, 1000);
				} else {
					Utility.showMessage(mCtx, sr.szDesc);
				}
			}
		});
	}

	private void thread_register() {
		mProgressDlg.showDialog(new EventsInProgressDlg() {

			@Override
			public Object doInBackground(String... arg0) {
				return mineViewModel.regUser(edt_reg_num.getText().toString(),
						edt_reg_pwd.getText().toString(), edt_reg_nickname
								.getText().toString(), edt_reg_chkcode
								.getText().toString());
			}

			@Override
			public void onMainExecute(Object result) {
				SimpleReturn sr = (SimpleReturn) result;
				// On success the returned description is toasted, and the number is sent back so
				// that the login screen can prefill it.
				if (sr.isSuccess) {
					Utility.ToastMake(mCtx, sr.szDesc);
					Intent intent = new Intent();
					intent.putExtra("regNum", edt_reg_num.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Utility.showMessage(mCtx, sr.szDesc);
				}
			}
		});
	}
}
