/*
 * Lets the user send a feedback message together with contact details. BaseActivity calls
 * onBaseCreate to set the layout, initConrol to bind the two text fields and wire the send button,
 * and initData to create the MoreViewModel. The send click checks both fields, then runs the
 * feedback call through mProgressDlg and shows the reply.
 */
package com.vallaria.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.vallaria.event.EventsInProgressDlg;
import com.vallaria.model.SimpleReturn;
import com.vallaria.pocketbuy.BaseActivity;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.Utility;
import com.vallaria.viewmodel.MoreViewModel;

public class FeedbackActivity extends BaseActivity
{
	EditText edt_feedback_content;
	EditText edt_feedback_contact;
	Button btn_send_feedback;
	
	MoreViewModel moreViewModel = null;
	
	@Override
	public void onBaseCreate() {
		setContentView(R.layout.activity_feedback);
	}

	@Override
	public void initConrol() {
		setStatusTitle("意见反馈");
		edt_feedback_content = findEditTextViewById(R.id.edt_feedback_content);
		edt_feedback_contact= findEditTextViewById(R.id.edt_feedback_contact);
		
		btn_send_feedback = findButtonViewById(R.id.btn_send_feedback);
		btn_send_feedback.setOnClickListener(btn_send_feedback_onClicked());
	}

	@Override
	public void initData() {
		moreViewModel = new MoreViewModel();
	}

	private View.OnClickListener btn_send_feedback_onClicked()
	{
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Content is checked before contact, so when both are empty only the content
				// prompt appears; isEmpty tests length only, so whitespace-only text passes.
				if(TextUtils.isEmpty(edt_feedback_content.getText().toString()))
				{
					Utility.ToastMake(mCtx, "请输入反馈意见");
					return;
				}
				if(TextUtils.isEmpty(edt_feedback_contact.getText().toString()))
				{
					Utility.ToastMake(mCtx, "请输入您的联系方式");
					return;
				}
				
				thread_onFeedback();
			}
		};
	}
	
	private void thread_onFeedback()
	{
		mProgressDlg.showDialog(new EventsInProgressDlg() {
			
			@Override
			public Object doInBackground(String... arg0) {
				// Contact is passed first and content second; the field text is read at the moment
				// this callback runs.
				return moreViewModel.feedback(edt_feedback_contact.getText().toString(), edt_feedback_content.getText().toString());
			}

			@Override
			public void onMainExecute(Object result) {
				// Any SimpleReturn clears both fields and shows its szDesc, whatever that reply
				// says; any other result, including null, shows the view model's ERROR_MSG and
				// keeps the typed text.
				if(result instanceof SimpleReturn)
				{
					edt_feedback_contact.setText("");
					edt_feedback_content.setText("");
					SimpleReturn sr = (SimpleReturn)result;
					Utility.showMessage(mCtx, sr.szDesc);
				}
				else
					Utility.showMessage(mCtx, moreViewModel.ERROR_MSG);
			}
		});
	}
}
