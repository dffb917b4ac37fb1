/*
 * Shows one tab of the order pager by borrowing the shared Order at its position in
 * TabPageIndicatorAdapter.page_orders. The Order is initialized once, keeps its view across
 * fragment instances, and gets the activity as its context on first use. A fresh load of page 1
 * can start from either onCreateView or setUserVisibleHint. It starts from whichever runs once the
 * Order is both initialized and visible while mIsLoaded is false.
 */
package com.vallaria.orderpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * 订单页单元Fragment
 * 
 */
@SuppressLint("HandlerLeak")
public class ItemFragment extends Fragment {

	/**
	 * This Order is shared through TabPageIndicatorAdapter.page_orders and outlives this fragment.
	 */
	private Order order;
	private Context mCtx;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The position comes from getItem's bundle and indexes page_orders, so the adapter must be
		// built first.
		int nPosition = getArguments().getInt("position");
		order = TabPageIndicatorAdapter.page_orders.get(nPosition);

		// Init runs once per Order, so later fragments for the same tab reuse its view and list
		// instead of inflating again.
		if (!order.mIsInit) {
			mCtx = getActivity();
			order.mInflater = LayoutInflater.from(mCtx);
			order.mCtx = mCtx;
			order.init();
		}

		// Each new fragment returns the same view object, and a view may have only one parent. It
		// is therefore detached from its earlier FrameLayout container first; other parent types
		// are left alone.
		if (order.view != null) {
			ViewParent vp = order.view.getParent();
			if (vp instanceof FrameLayout) {
				FrameLayout frmParent = (FrameLayout) vp;
				frmParent.removeView(order.view);
			}
		}

		// Handles a tab that became visible before its Order was initialized. In that case
		// setUserVisibleHint skipped the load, because init had not run yet.
		if (order.mIsVisible && !order.mIsLoaded) {
			order.clearAllOrder();
			order.nPageNum = 1;
			order.thread_loadDataFromServer(order.columnModel, true);
		}

		return order.view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			int nPosition = getArguments().getInt("position");
			order = TabPageIndicatorAdapter.page_orders.get(nPosition);
			order.mIsVisible = isVisibleToUser;

			// Needs mIsInit, because clearAllOrder and the load use the adapter, dialog and list
			// that init creates.
			if (order.mIsInit && !order.mIsLoaded) {
				order.clearAllOrder();
				order.nPageNum = 1;
				order.thread_loadDataFromServer(order.columnModel, true);
			}
		} else {
			// A hidden tab is no longer visible, so a view rebuilt off screen does not load.
			TabPageIndicatorAdapter.page_orders.get(getArguments().getInt("position")).mIsVisible = false;
			super.setUserVisibleHint(isVisibleToUser);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores one fixed entry before the superclass saves, so outState is never empty.
		String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
		String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
		outState.putString(WORKAROUND_FOR_BUG_19917_KEY,
				WORKAROUND_FOR_BUG_19917_VALUE);
		super.onSaveInstanceState(outState);
	}
}
