/*
 * Abstract base for fragment-hosting screens with the same creation sequence as the plain base
 * activity. That sequence is the zoom transition, then the context, progress dialog and intent,
 * then onBaseCreate, initConrol and initData. It adds resource helpers for colors and for giving a
 * drawable explicit bounds.
 */
package com.vallaria.pocketbuy;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallaria.utils.ProgressDlg;

public abstract class BaseFragmentActivity extends FragmentActivity {
	protected Context mCtx;
	protected Intent mIntent;
	protected ProgressDlg mProgressDlg;
	
	public abstract void initConrol();
	public abstract void initData();
	public abstract void onBaseCreate();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		super.onCreate(savedInstanceState);
		mCtx = this;
		mProgressDlg = new ProgressDlg(mCtx);
		mIntent = getIntent();
		// Subclasses set their layout in onBaseCreate, so it must run before initConrol looks
		// views up.
		onBaseCreate();
		initConrol();
		initData();
	}

	protected void setStatusTitle(String szTitle){
		TextView tv_common_title = (TextView) findViewById(R.id.txv_common_title);
		// Needs txv_common_title in the layout; setTitle also sets the activity's own title.
		tv_common_title.setText(szTitle);
		setTitle(szTitle);
	}
	
	protected int getColorByRsid(int rsid){
		return getResources().getColor(rsid);
	}
	
	protected void setDrawableBounds(Drawable drawable){
		// Bounds run from zero to the minimum width and height; setCompoundDrawables draws a
		// drawable only within bounds already set, so call this first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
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
	
	public void CommonBackClick(View v){
		finish();
	}
	
}
