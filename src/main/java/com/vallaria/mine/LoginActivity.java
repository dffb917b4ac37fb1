/*
 * Runs the login screen. initConrol binds the fields and click handlers, then initData sets the
 * title and prefills the username and password from the values MineViewModel returns for its saved
 * parameters. Tapping login checks that both fields are non-empty and runs
 * MineViewModel.getUserInfo under the progress dialog. A UserInfoModel result is stored in
 * GlobalSetting and the screen closes with RESULT_OK; any other result shows the view model's
 * error message. Registration is started for a result, so a successful sign-up fills in the new
 * number here.
 */
package com.vallaria.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallaria.event.EventsInProgressDlg;
import com.vallaria.model.ConstValue;
import com.vallaria.model.UserInfoModel;
import com.vallaria.pocketbuy.BaseActivity;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.utils.Utility;
import com.vallaria.viewmodel.MineViewModel;

public class LoginActivity extends BaseActivity {
	EditText edt_login_uname;
	EditText edt_login_pwd;
	Button btn_login_login;
	TextView txv_login_register;
	TextView txv_login_forgetpwd;

	/**
	 * Created in initData and used by the login task, so initData must run before any login tap
	 * can work.
	 */
	MineViewModel mineViewModel = null;

	@Override
	public void onBaseCreate() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initConrol() {
		edt_login_uname = findEditTextViewById(R.id.edt_login_uname);
		edt_login_pwd = findEditTextViewById(R.id.edt_login_pwd);
		btn_login_login = findButtonViewById(R.id.btn_login_login);
		btn_login_login.setOnClickListener(btn_login_login_onClicked());
		txv_login_register = findTextViewById(R.id.txv_login_register);
		txv_login_register.setOnClickListener(txv_login_register_onClicked());
		txv_login_forgetpwd = findTextViewById(R.id.txv_login_forgetpwd);
		txv_login_forgetpwd.setOnClickListener(txv_login_forgetpwd_onClicked());
	}

	@Override
	public void initData() {
		setStatusTitle("登录");
		// The title-bar button reuses the register link's listener, so both start RegisterActivity
		// with RC_REGISTER.
		setRightBtnText(-1, "立即注册", txv_login_register_onClicked());
		mineViewModel = new MineViewModel();
		edt_login_uname.setText(mineViewModel
				.getParamValue(mineViewModel.PN_USERNAME));
		edt_login_pwd.setText(mineViewModel
				.getParamValue(mineViewModel.PN_USERPWD));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from RegisterActivity is handled. Its "regNum" extra replaces
		// the username, and the password field is left as it was.
		if (resultCode == RESULT_OK && requestCode == ConstValue.RC_REGISTER) {
			if (data != null) {
				String szNum = data.getStringExtra("regNum");
				edt_login_uname.setText(szNum);
			}
		}
	}

	private View.OnClickListener btn_login_login_onClicked() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The username is checked before the password, so when both are empty only the
				// username toast shows.
				if (TextUtils.isEmpty(edt_login_uname.getText().toString())) {
					Utility.ToastMake(mCtx, "请输入用户名");
				} else if (TextUtils
						.isEmpty(edt_login_pwd.getText().toString())) {
					Utility.ToastMake(mCtx, "请输入密码");
				} else {
					thread_onLogin();
				}
			}
		};
	}

	private View.OnClickListener txv_login_register_onClicked() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mCtx, RegisterActivity.class);
				startActivityForResult(intent, ConstValue.RC_REGISTER);
			}
		};
	}

	private View.OnClickListener txv_login_forgetpwd_onClicked() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mCtx, ResetPwdActivity.class);
				startActivity(intent);
			}
		};
	}

	private void thread_onLogin() {
		mProgressDlg.showDialog(new EventsInProgressDlg() {

			@Override
			public Object doInBackground(String... arg0) {
				return mineViewModel.getUserInfo(edt_login_uname.getText()
						.toString(), edt_login_pwd.getText().toString());
			}

			@Override
			public void onMainExecute(Object result) {
				// Any result that is not a UserInfoModel, null included, counts as a failed login.
				if (result instanceof UserInfoModel) {
					GlobalSetting.isNeededReload = true;
					// get user info success
					GlobalSetting.user = (UserInfoModel) result;
					// RESULT_OK lets the opening screen see that a user is now logged in.
					setResult(RESULT_OK);
					finish();
				} else {
					Utility.showMessage(mCtx, mineViewModel.ERROR_MSG);
				}
			}
		});
	}
}
