package com.vallaria.orderpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vallaria.adapter.OrderAdapter;
import com.vallaria.event.EventsInProgressDlg;
import com.vallaria.model.ColumnModel;
import com.vallaria.model.OrderPayModel;
import com.vallaria.model.ShopInfoModel;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.ProgressDlg;
import com.vallaria.utils.Utility;
import com.vallaria.viewmodel.MineViewModel;

import java.util.ArrayList;

/**
 * 订单页面父类
 * 
 */
@SuppressLint("HandlerLeak")
public abstract class Order {

	/**
	 * Holds one tab's state. ItemFragment must set mCtx and mInflater before init, because getView
	 * and initData use them.
	 */
	protected ProgressDlg mProgressDlg;
	public Context mCtx;
	public LayoutInflater mInflater;
	public View view;
	/**
	 * mIsInit turns true at the end of init. In the code here, mIsLoaded is only read, so it stays
	 * false.
	 */
	public boolean mIsInit;
	public boolean mIsVisible;
	public boolean mIsLoaded;
	public String StrTitle;
	protected ArrayList<OrderPayModel> arrayOrderPays;
	private PullToRefreshListView lv_order_page;
	private OrderAdapter adapterOrder;
	/**
	 * One-based page index. Pull-up advances it, a failed load steps it back, and ItemFragment
	 * resets it to 1 for a fresh load.
	 */
	protected int nPageNum = 1;
	private MineViewModel mineViewModel;

	public ColumnModel columnModel;
	/**
	 * This is the last column passed to thread_loadDataFromServer. Pull-up reuses it, so a load
	 * must run before paging.
	 */
	ColumnModel mColModel;

	public abstract void initView();

	public abstract Object onInBackground(int nCurPage);

	public abstract void onItemSelected(ShopInfoModel shopInfo);

	/**
	 * Order matters: initView sets view, initControl finds lv_order_page in it, and initData then
	 * uses lv_order_page and columnModel.
	 */
	public void init() {
		initView();
		initControl(view);
		initData(view);
		mIsInit = true;
	}

	protected View getView(int layoutid) {
		// With a null root, the layout's root layout params are not applied.
		return mInflater.inflate(layoutid, null);
	}

	protected void initControl(View view) {
		lv_order_page = (PullToRefreshListView) view
				.findViewById(R.id.lv_order_page);

		lv_order_page.setOnRefreshListener(lv_order_page_onRefresh());
		lv_order_page.setOnItemClickListener(lv_order_page_onItemClicked());
	}

	protected void initData(View view) {
		arrayOrderPays = new ArrayList<OrderPayModel>();
		adapterOrder = new OrderAdapter(mCtx, arrayOrderPays,
				columnModel.EnumOrder);

		mProgressDlg = new ProgressDlg(mCtx);
		mineViewModel = new MineViewModel();
		// Only pulling from the bottom is enabled, which leads to onPullUpToRefresh and the next
		// page.
		lv_order_page.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_order_page.setAdapter(adapterOrder);

	}

	private AdapterView.OnItemClickListener lv_order_page_onItemClicked() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {

			}
		};
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> lv_order_page_onRefresh() {
		return new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// The page number is incremented before loading so the request asks for the next
				// page; its rows are appended.
				nPageNum++;
				thread_loadDataFromServer(mColModel, false);
			}
		};
	}

	/**
	 * Clears the list and notifies the adapter at once, so the list view never lays out rows that
	 * are gone.
	 */
	public void clearAllOrder() {
		arrayOrderPays.clear();
		adapterOrder.notifyDataSetChanged();
	}

	/**
	 * Queries in the background and appends results on the main thread. isShow is handed to
	 * showDialog.
	 */
	public void thread_loadDataFromServer(final ColumnModel colModel,
			boolean isShow) {
		mColModel = colModel;
		mProgressDlg.showDialog(new EventsInProgressDlg() {
			@Override
			public Object doInBackground(String... arg0) {

				// Sends the EnumOrder ordinal and the nPageNum value read when the task runs.
				return mineViewModel.queryMyOrder(colModel.EnumOrder.ordinal(),
						nPageNum);
			}

			@Override
			public void onMainExecute(Object result) {

				// A list means success. An empty list means no more pages; the adapter is notified
				// either way. Any other result shows ERROR_MSG, and the failed page is asked for
				// again by the next pull-up.
				if (result instanceof ArrayList<?>) {
					ArrayList<OrderPayModel> arrayOrderTmp = (ArrayList<OrderPayModel>) result;
					if (arrayOrderTmp.size() == 0) {
						Utility.ToastMake(mCtx, "没有更多了");
					} else {
						arrayOrderPays.addAll(arrayOrderTmp);
					}
					adapterOrder.notifyDataSetChanged();
				} else {
					nPageNum = Math.max(1, nPageNum - 1);
					Utility.showMessage(mCtx, mineViewModel.ERROR_MSG);
				}

				// Ends the refresh indicator on success and on failure alike.
				lv_order_page.onRefreshComplete();
			}
		}, isShow);
	}
}
