/*
 * Walks a user through a three-step password reset: phone number, then the SMS verification code,
 * then a new password. Each step's button checks its field and runs a MineViewModel call through
 * mProgressDlg. On success the next panel and button are shown, that step's label turns black and
 * the others gray. The phone number from step one is sent again with steps two and three, so
 * edt_reset_step1 must keep its text. A Timer posting to mHandle drives the resend countdown, and
 * onDestroy stops it.
 */
package com.vallaria.mine;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallaria.event.EventsInProgressDlg;
import com.vallaria.pocketbuy.BaseActivity;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.Utility;
import com.vallaria.viewmodel.MineViewModel;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPwdActivity extends BaseActivity {
	LinearLayout ll_reset_step1,ll_reset_step2,ll_reset_step3;
	TextView txv_reset_step1,txv_reset_step2,txv_reset_step3;
	Button btn_reset_step1,btn_reset_step2,btn_reset_step3;
	Button btn_resend_step2;
	EditText edt_reset_step1,edt_reset_step2,edt_reset_step3;
	/**
	 * Created by each sendCodeTip call; it stays null until a code has been sent, hence the null
	 * check in onDestroy.
	 */
	Timer timer;
	/**
	 * Seconds left on the resend countdown; sendCodeTip resets it to 119 before any tick, so the
	 * starting 120 is never shown.
	 */
	int nTime = 120;
	
	// Counts down the resend button once per timer tick
	Handler mHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			nTime--;
			if (nTime == 0 ) {
				timer.cancel();
				btn_resend_step2.setEnabled(true);
				btn_resend_step2.setText("重新发送");
			}else{
				btn_resend_step2.setText(String.format("重新发送%ds", nTime));
			}
		}
	};
	@Override
	public void onBaseCreate() {
		setContentView(R.layout.activity_resetpwd);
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
		setStatusTitle("重置密码");
		ll_reset_step1 = findLinearLayoutViewById(R.id.ll_reset_step1);
		ll_reset_step2 = findLinearLayoutViewById(R.id.ll_reset_step2);
		ll_reset_step3 = findLinearLayoutViewById(R.id.ll_reset_step3);
		txv_reset_step1 = findTextViewById(R.id.txv_reset_step1);
		txv_reset_step2 = findTextViewById(R.id.txv_reset_step2);
		txv_reset_step3 = findTextViewById(R.id.txv_reset_step3);
		btn_reset_step1 = findButtonViewById(R.id.btn_reset_step1);
		btn_reset_step2 = findButtonViewById(R.id.btn_reset_step2);
		btn_resend_step2 = findButtonViewById(R.id.btn_resend_step2);
		btn_reset_step3 = findButtonViewById(R.id.btn_reset_step3);
		edt_reset_step1 = findEditTextViewById(R.id.edt_reset_step1);
		edt_reset_step2 = findEditTextViewById(R.id.edt_reset_step2);
		edt_reset_step3 = findEditTextViewById(R.id.edt_reset_step3);
		btn_reset_step1.setOnClickListener(btn_reset_step1_onClicked());
		btn_reset_step2.setOnClickListener(btn_reset_step2_onClicked());
		btn_resend_step2.setOnClickListener(btn_resend_step2_onClicked());
		btn_reset_step3.setOnClickListener(btn_reset_step3_onClicked());
	}

	@Override
	public void initData() {
		// Starts on step one, with only its panel and button visible.
		ll_reset_step1.setVisibility(View.VISIBLE);
		ll_reset_step2.setVisibility(View.GONE);
		ll_reset_step3.setVisibility(View.GONE);
		btn_reset_step1.setVisibility(View.VISIBLE);
		btn_reset_step2.setVisibility(View.GONE);
		btn_reset_step3.setVisibility(View.GONE);
	}

	private OnClickListener btn_reset_step1_onClicked(){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Step two is reached only after the number passes Utility.isMobileNO and the
				// request succeeds.
				if (Utility.isMobileNO(edt_reset_step1.getText().toString())) {
					thread_step1();
				}else{
					Utility.ToastMake(mCtx, "请填写正确的手机号");
				}
			}
		};
	}
	private OnClickListener btn_reset_step2_onClicked(){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(edt_reset_step2.getText().toString())) {
					Utility.ToastMake(mCtx, "请输入收到的验证码");
					return ;
				}
				thread_reset_step2();
			}
		};
	}
	private OnClickListener btn_resend_step2_onClicked(){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled at once so a second tap cannot start another request; mHandle enables
				// it again when the countdown ends.
				btn_resend_step2.setEnabled(false);
				thread_resend_step2();
			}
		};
	}
	private OnClickListener btn_reset_step3_onClicked(){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: an empty field and "abc12" (five characters) are each rejected with a
				// toast, while "abc123" goes on to step three.
				if (TextUtils.isEmpty(edt_reset_step3.getText().toString())) {
					Utility.ToastMake(mCtx, "请输入新密码");
				}else if (edt_reset_step3.getText().toString().length() < 6) {
					Utility.ToastMake(mCtx, "密码不少于6位");
				}else{
					thread_reset_step3();
				}
			}
		};
	}

	/**
	 * Shows which number the code went to and starts a one-second tick with no initial delay, so
	 * the button text changes right away.
	 */
	private void sendCodeTip(){
		nTime = 119;
		Utility.ToastMake(mCtx, String.format("验证码已发送至手机[%s]请注意查收",edt_reset_step1.getText().toString()));
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				mHandle.sendEmptyMessage(1);
			}
		}, 0, 1000); 
	}
	
	private void thread_step1(){
			mProgressDlg.showDialog(new EventsInProgressDlg(){

				@Override
				public Object doInBackground(String... arg0) {
					return MineViewModel.getThis().resetPwdStep1(edt_reset_step1.getText().toString());
				}

				@Override
				public void onMainExecute(Object result) {
					if (Utility.getSafeBoolean(result)) {			
						ll_reset_step1.setVisibility(View.GONE);
						ll_reset_step2.setVisibility(View.VISIBLE);
						ll_reset_step3.setVisibility(View.GONE);
						btn_reset_step1.setVisibility(View.GONE);
						btn_reset_step2.setVisibility(View.VISIBLE);
						btn_reset_step3.setVisibility(View.GONE);
						// Resend stays disabled until the countdown started by sendCodeTip reaches
						// zero.
						btn_resend_step2.setEnabled(false);
						txv_reset_step1.setTextColor(mCtx.getResources().getColor(R.color.gray));
						txv_reset_step2.setTextColor(mCtx.getResources().getColor(R.color.black));
						txv_reset_step3.setTextColor(mCtx.getResources().getColor(R.color.gray));
						sendCodeTip();
					} else {
						// On failure the view model's ERROR_MSG is shown and the screen stays on
						// step one.
						Utility.showMessage(mCtx, MineViewModel.getThis().ERROR_MSG);
					}
				}

		});
	}
	/**
	 * Asks for a new code with the same step-one call, and the countdown restarts whatever the
	 * result.
	 */
	private void thread_resend_step2(){
			mProgressDlg.showDialog(new EventsInProgressDlg(){
				@Override
				public Object doInBackground(String... arg0) {
					return MineViewModel.getThis().resetPwdStep1(edt_reset_step1.getText().toString());
				}
	
				@Override
				public void onMainExecute(Object result) {
					sendCodeTip();
				}
		
			});
   }
	private void thread_reset_step2(){
		
		mProgressDlg.showDialog(new EventsInProgressDlg(){

			@Override
			public Object doInBackground(String... arg0) {
				// Checks the entered code against the phone number from step one.
				return MineViewModel.getThis().resetPwdStep2(edt_reset_step1.getText().toString(), edt_reset_step2.getText().toString());
			}

			@Override
			public void onMainExecute(Object result) {
				if (Utility.getSafeBoolean(result)) {			
					ll_reset_step1.setVisibility(View.GONE);
					ll_reset_step2.setVisibility(View.GONE);
					ll_reset_step3.setVisibility(View.VISIBLE);
					btn_reset_step1.setVisibility(View.GONE);
					btn_reset_step2.setVisibility(View.GONE);
					btn_reset_step3.setVisibility(View.VISIBLE);
					txv_reset_step1.setTextColor(mCtx.getResources().getColor(R.color.gray));
					txv_reset_step2.setTextColor(mCtx.getResources().getColor(R.color.gray));
					txv_reset_step3.setTextColor(mCtx.getResources().getColor(R.color.black));
				} else {
					Utility.showMessage(mCtx, MineViewModel.getThis().ERROR_MSG);
				}
			}

	});
	
	}
	private void thread_reset_step3(){
		mProgressDlg.showDialog(new EventsInProgressDlg(){

			@Override
			public Object doInBackground(String... arg0) {
				// Sets the new password for the step-one phone number; on success the screen
				// closes.
				return MineViewModel.getThis().resetPwdStep3(edt_reset_step1.getText().toString(), edt_reset_step3.getText().toString());
			}

			@Override
			public void onMainExecute(Object result) {
				if (Utility.getSafeBoolean(result)) {	
					Utility.ToastMake(mCtx, "密码重置成功");
					ResetPwdActivity.this.finish();
				} else {
					Utility.showMessage(mCtx, MineViewModel.getThis().ERROR_MSG);
				}
			}

	});
	}
	
}
