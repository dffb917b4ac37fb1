/*
 * Abstract base screen that fixes a creation order for its subclasses. onCreate plays the zoom
 * transition, then stores the context, the intent and a progress dialog, and finally calls
 * onBaseCreate, initConrol and initData in that order. Helpers cast findViewById results to common
 * widget types and fill the shared title bar and right button. Other helpers toggle a reload bar
 * and a loading bar, which are held in two layout fields.
 */
package com.vallaria.pocketbuy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallaria.utils.ProgressDlg;

public abstract class BaseActivity extends Activity{
	
	protected Context mCtx;
	protected Intent mIntent;
	protected ProgressDlg mProgressDlg;
	
	LinearLayout ll_reloading, llloading;
	
	public abstract void onBaseCreate();
	public abstract void initConrol();
	public abstract void initData();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applies the zoom-in and zoom-out animations to this activity's opening transition.
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		super.onCreate(savedInstanceState);
		mCtx = this;
		// Created before the hooks run, so every subclass can use mProgressDlg from initConrol and
		// initData.
		mProgressDlg = new ProgressDlg(mCtx);
		mIntent = getIntent();
		// Subclasses call setContentView here, and initConrol looks views up only after it;
		// reordering these calls would make findViewById return null.
		onBaseCreate();
		initConrol();
		initData();
	}
	
	public void onResume(){
		super.onResume() ;
		
	}
	
	public void onPause(){
		super.onPause();
		
	}
	
	protected void setStatusTitle(String szTitle){
		// Requires the current layout to contain txv_common_title; otherwise findViewById returns
		// null and setText throws.
		TextView tv_common_title = (TextView) findViewById(R.id.txv_common_title);
		tv_common_title.setText(szTitle);
		setTitle(szTitle);								   
	}
	
	protected void setRightBtnText(int nDrawableId, String szText, View.OnClickListener btnRight_onClicked){
		Button btnRight = (Button) findViewById(R.id.btn_common_right);
		ImageView img_common_right = (ImageView) findViewById(R.id.img_common_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(szText);
		// An id of zero or less leaves the icon as it is, so callers can change only the text.
		if(nDrawableId > 0)
			img_common_right.setImageDrawable(getResources().getDrawable(nDrawableId));
		btnRight.setOnClickListener(btnRight_onClicked);
	}
	

	protected EditText findEditTextViewById(int id){
		return (EditText) findViewById(id);
	}
	
	protected Button findButtonViewById(int id){
		return (Button) findViewById(id);
	}
	
	protected TextView findTextViewById(int id){
		return (TextView) findViewById(id);
	}
	
	protected LinearLayout findLinearLayoutViewById(int id){
		return (LinearLayout) findViewById(id);
	}
	
	protected ListView findListViewById(int id){
		return (ListView) findViewById(id);
	}
	
	protected ImageView findImageViewById(int id){
		return (ImageView) findViewById(id);
	}
	
	protected Drawable getDrawableByRsid(int nRsid){
		return getResources().getDrawable(nRsid);
	}
	
	protected void setOnReload(View.OnClickListener onClicked){
		ll_reloading.setOnClickListener(onClicked);	
	}
	
	protected void setReloadBarVisibily(int nValue){
		ll_reloading.setVisibility(nValue);
	}
	
	protected void hiddenLoadingImg(){
		if(llloading != null)
			llloading.setVisibility(View.GONE);
	}
	
	public void showLoadingImg(){
		llloading.setVisibility(View.VISIBLE); 
	}
	
	
	
	public void CommonBackClick(View v){
		finish();
	}
	
	
}
