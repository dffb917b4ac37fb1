/*
 * Shows a page in a WebView, with the title and address read from the starting intent's title and
 * url extras.
 */
package com.vallaria.mine;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallaria.pocketbuy.BaseActivity;
import com.vallaria.pocketbuy.R;

/**
 * 网页显示(如注册协议), 标题与地址由Intent的"title"、"url"传入
 */
public class WebPurActivity extends BaseActivity {

	WebView wv_web_pur;

	@Override
	public void onBaseCreate() {
		setContentView(R.layout.activity_web_pur);
	}

	@Override
	public void initConrol() {
		setStatusTitle(mIntent.getStringExtra("title"));
		wv_web_pur = (WebView) findViewById(R.id.wv_web_pur);
		// A WebViewClient keeps clicked links loading inside this WebView instead of handing them
		// to a browser.
		wv_web_pur.setWebViewClient(new WebViewClient());
	}

	@Override
	public void initData() {
		// Relies on initConrol having already found the WebView.
		wv_web_pur.loadUrl(mIntent.getStringExtra("url"));
	}

}
