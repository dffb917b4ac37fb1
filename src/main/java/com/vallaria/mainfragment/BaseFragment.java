/*
 * Base for fragments that build their screen in three steps: onCreateView calls setView to inflate
 * the layout, stores it in view, then calls initControl and initData in that order and returns it.
 * onCreate runs first, taking the hosting activity as mCtx and creating the progress dialog that
 * subclasses use for background work. The find helpers search the stored view, so they work only
 * once setView has returned, that is from initControl on.
 */
package com.vallaria.mainfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallaria.utils.ProgressDlg;

public abstract class BaseFragment extends Fragment {

	protected Context mCtx;
	protected View view;
	protected ProgressDlg mProgressDlg;

	public abstract View setView(LayoutInflater inflater);

	public abstract void initControl(View view);

	public abstract void initData(View view);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mCtx stays the activity seen at onCreate, and startIntent and subclasses launch screens
		// with it.
		this.mCtx = this.getActivity();
		this.mProgressDlg = new ProgressDlg(mCtx);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/**
		 * view init
		 */
		view = setView(inflater);

		/**
		 * init control
		 */
		initControl(view);

		/**
		 * init data
		 */
		initData(view);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// super is not called on purpose; only a placeholder entry is stored
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
	}

	protected void startIntent(Class<?> cls) {
		Intent intent = new Intent(mCtx, cls);
		mCtx.startActivity(intent);
	}

	/**
	 * Each helper casts the found view, so an id of another view type throws ClassCastException,
	 * while an id not in the layout gives null.
	 */
	protected TextView findTextViewById(int id) {
		return (TextView) view.findViewById(id);
	}

	protected LinearLayout findLinearLayoutById(int id) {
		return (LinearLayout) view.findViewById(id);
	}

	protected RelativeLayout findRelativeLayoutById(int id) {
		return (RelativeLayout) view.findViewById(id);
	}

	protected ImageView findImageViewById(int id) {
		return (ImageView) view.findViewById(id);
	}

	protected EditText findEditTextById(int id) {
		return (EditText) view.findViewById(id);
	}

	protected Button findButtonById(int id) {
		return (Button) view.findViewById(id);
	}
}
