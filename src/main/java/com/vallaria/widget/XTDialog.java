/*
 * Provides a message dialog with an OK button and an optional Close button, or a custom view in
 * place of the message text. Each constructor only records settings in fields, and the shorter
 * constructors chain into longer ones, so a later assignment to mbType overrides an earlier one.
 * onCreate reads those fields when the dialog is first shown, so they must all be set before
 * show().
 */
package com.vallaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallaria.pocketbuy.R;
import com.vallaria.utils.Utility;

public class XTDialog extends Dialog {
	public static final int MB_OK = 0;
	public static final int MB_OKCANCEL = 1;

	private Context context;
	private TextView txvdlgTitle;
	private TextView txvdlg_content;
	private View viewsplit;
	private LinearLayout lldlgContent;
	private String szTitle = "提示";
	private String szMsg;
	private View mvTheme = null;
	private View.OnClickListener btnok_onClicked;
	private View.OnClickListener btncancel_onClicked;
	/**
	 * Stays at -1 only when the bare single-argument constructor is used. In that case the Close
	 * button remains visible, since only MB_OK hides it.
	 */
	private int mbType = -1;
	private String szBtn1Content;
	private String szBtn2Content;
	private boolean isBigWidth;

	public XTDialog(Context context) {
		super(context, R.style.showdialog);
		this.context = context;
	}

	/**
	 * Show a Dialog With OK Button.
	 * 
	 * @param context
	 * @param szMsg
	 */
	public XTDialog(Context context, String szMsg) {
		this(context);
		this.szMsg = szMsg;
		mbType = MB_OK;
	}

	/**
	 * Show a Dialog With OK Button and Cancel Button.
	 * 
	 * @param context
	 * @param szMsg
	 * @param onClicked
	 */
	public XTDialog(Context context, String szMsg, View.OnClickListener onClicked) {
		this(context, szMsg);
		btnok_onClicked = onClicked;
		mbType = MB_OKCANCEL;
	}

	/**
	 * Show a Dialog With OK Button or another button.
	 * 
	 * @param context
	 * @param szMsg
	 * @param onClicked
	 * @param isCancelBtn
	 *            is needed add cancel button.
	 */
	public XTDialog(Context context, String szMsg, View.OnClickListener onClicked, boolean isCancelBtn) {
		// The chained constructor sets MB_OK, and that value is then replaced according to
		// isCancelBtn.
		this(context, szMsg);
		btnok_onClicked = onClicked;
		if (isCancelBtn)
			mbType = MB_OKCANCEL;
		else
			mbType = MB_OK;
	}

	/**
	 * Show a Dialog With both have OK Button and Cancel Button.
	 * 
	 * @param context
	 * @param szMsg
	 * @param onClicked
	 * @param onCancelClicked
	 */
	public XTDialog(Context context, String szMsg, View.OnClickListener onClicked, View.OnClickListener onCancelClicked) {
		// Chaining through the listener constructor makes this dialog always MB_OKCANCEL.
		this(context, szMsg, onClicked);
		btncancel_onClicked = onCancelClicked;
	}

	public XTDialog(Context context, String szTitle, View v, View.OnClickListener onClicked, boolean isCancelBtn) {
		this(context);
		this.szTitle = szTitle;
		mvTheme = v;
		btnok_onClicked = onClicked;
		if (isCancelBtn)
			mbType = MB_OKCANCEL;
		else
			mbType = MB_OK;
	}
	
	public XTDialog(Context context, String szTitle, View v, View.OnClickListener onClicked, boolean isCancelBtn, String szBtn1Content, String szBtn2Content, boolean isBigWidth) {
		this(context);
		this.szTitle = szTitle;
		mvTheme = v;
		btnok_onClicked = onClicked;
		this.szBtn1Content = szBtn1Content;
		this.szBtn2Content = szBtn2Content;
		this.isBigWidth = isBigWidth;
		if (isCancelBtn)
			mbType = MB_OKCANCEL;
		else
			mbType = MB_OK;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_dialog);
		Button btn_OK = (Button) findViewById(R.id.btn_OK);
		Button btn_Close = (Button) findViewById(R.id.btn_Close);
		txvdlgTitle = (TextView) findViewById(R.id.txvdlgTitle);
		txvdlgTitle.setText(szTitle);
		txvdlg_content = (TextView) findViewById(R.id.txvdlgContent);
		txvdlg_content.setText(szMsg);
		viewsplit = findViewById(R.id.viewsplit);
		LinearLayout llXFDialog = (LinearLayout) findViewById(R.id.llXTDialog);
		lldlgContent = (LinearLayout) findViewById(R.id.lldlgContent);
		LinearLayout.LayoutParams  params = (LinearLayout.LayoutParams) llXFDialog.getLayoutParams();
		// The width is either 90% of the screen or a fixed 220 dip. For example, a 1080 px wide
		// screen gives (int)(1080 * .9) = 972 px.
		if (isBigWidth)
			params.width = (int) (Utility.getScreenWidth(context) * .9);
		else
			params.width = Utility.dip2px(context, 220);
		llXFDialog.setLayoutParams(params);
		if (mvTheme != null) {
			// A view can have only one parent, and addView throws if one is still attached. Here
			// the view is detached only when its parent is a LinearLayout.
			if (mvTheme.getParent() != null && mvTheme.getParent() instanceof LinearLayout) {
				LinearLayout llParent = (LinearLayout) mvTheme.getParent();
				llParent.removeView(mvTheme);
			}
			lldlgContent.removeAllViews();
			lldlgContent.addView(mvTheme, 0);
		}
		if (mbType == MB_OK) {
			btn_Close.setVisibility(View.GONE);
			viewsplit.setVisibility(View.GONE);
		}
		// A custom OK listener replaces the default one, so it does not dismiss the dialog unless
		// it calls dismiss itself.
		if (btnok_onClicked == null)
			btnok_onClicked = btnOk_onClicked();
		if (szBtn1Content != null && !szBtn1Content.equals(""))
			btn_OK.setText(szBtn1Content);
		if (szBtn2Content != null && !szBtn2Content.equals(""))
			btn_Close.setText(szBtn2Content);
		btn_OK.setOnClickListener(btnok_onClicked);
		// Close always dismisses, after running the optional cancel callback.
		btn_Close.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btncancel_onClicked != null)
					btncancel_onClicked.onClick(v);
				dismiss();
			}
		});
	}

	/**
	 * txvdlg_content is assigned in onCreate, so this method must be called only after the dialog
	 * has been shown.
	 */
	public void setMsgAlign(int nAlign) {
		txvdlg_content.setGravity(nAlign);
	}

	private android.view.View.OnClickListener btnOk_onClicked() {
		return new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
	}
}
