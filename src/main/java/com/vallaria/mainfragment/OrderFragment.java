/*
 * Shows the signed-in user's orders in a paged pull-to-refresh list, or a panel that asks the user
 * to log in or go shopping instead. initControl finds the views and sets the refresh listeners.
 * initData builds the view model, the backing list and the adapter, so it has to run after
 * initControl. loadData chooses between the login panel and a fetch. thread_loadOrder runs
 * queryMyOrder in the background and appends each page on the main thread. The page counter and
 * the bLoadSuccess and bIsLoading flags are shared across these calls, and the global
 * isNeededReload flag can reset them.
 */
package com.vallaria.mainfragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vallaria.adapter.MainOrderAdapter;
import com.vallaria.event.EventsInProgressDlg;
import com.vallaria.mine.LoginActivity;
import com.vallaria.model.ConstValue;
import com.vallaria.model.OrderEnum;
import com.vallaria.model.OrderPayModel;
import com.vallaria.pocketbuy.MainActivity;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.utils.Utility;
import com.vallaria.viewmodel.MineViewModel;

import java.util.ArrayList;

public class OrderFragment extends BaseFragment {

	/**
	 * When true, initData calls loadData straight away; otherwise nothing loads until loadData is
	 * called.
	 */
	public boolean isNeedLoadData;

	/**
	 * Used only by the go-shopping button, so it must be assigned before that button can be
	 * tapped.
	 */
	public MainActivity mainActivity;

	PullToRefreshListView lv_main_order;

	MainOrderAdapter adapterMainOrder;

	ArrayList<OrderPayModel> mArrayOrderPays;

	MineViewModel mineViewModel;

	/**
	 * The 1-based page to request next: pull-down resets it to 1, pull-up adds 1, and a failed
	 * load steps it back.
	 */
	int nPageNum = 1;

	/**
	 * Together these gate loadData: a fetch starts only while no page has loaded yet and loading
	 * is still pending. The first successful page flips both, so later loadData calls do not fetch
	 * again unless isNeededReload is set.
	 */
	boolean bLoadSuccess;
	boolean bIsLoading;

	LinearLayout ll_login;
	LinearLayout ll_loading;

	ImageView img_show;
	TextView txv_show;
	Button btn_show;
	/**
	 * Also acts as a marker: the button handler compares the button text with it to choose between
	 * the main page and the login screen.
	 */
	String szGogo = "去逛逛";

	ImageView img;
	AnimationDrawable ani;

	@Override
	public View setView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_order, null);
	}

	@Override
	public void initControl(View view) {
		lv_main_order = (PullToRefreshListView) view.findViewById(R.id.lv_main_order);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		lv_main_order.setMode(PullToRefreshBase.Mode.BOTH);
		lv_main_order.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				nPageNum = 1;
				// Rows are cleared and the adapter notified before the request, so old rows vanish
				// at once and page 1 is appended to an empty list.
				mArrayOrderPays.clear();
				adapterMainOrder.notifyDataSetChanged();
				thread_loadOrder(nPageNum);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				nPageNum++;
				thread_loadOrder(nPageNum);
			}
		});

		ll_login = findLinearLayoutById(R.id.ll_login);
		img_show = findImageViewById(R.id.img_show);
		txv_show = findTextViewById(R.id.txv_show);

		btn_show = findButtonById(R.id.btn_show);
		btn_show.setOnClickListener(btn_show_onClicked());

		ll_loading = findLinearLayoutById(R.id.ll_loading);
		img = findImageViewById(R.id.img);
		// The loading animation starts once here; later code only shows or hides ll_loading around
		// it.
		img.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.page_loading));
		ani = (AnimationDrawable) img.getDrawable();
		ani.start();
	}

	@Override
	public void initData(View view) {
		// Reads lv_main_order, so initControl must already have run.
		mineViewModel = new MineViewModel();
		bIsLoading = true;
		bLoadSuccess = false;
		mArrayOrderPays = new ArrayList<OrderPayModel>();
		adapterMainOrder = new MainOrderAdapter(mCtx, mArrayOrderPays);
		lv_main_order.setAdapter(adapterMainOrder);

		if (isNeedLoadData)
			loadData();
	}

	/**
	 * 加载订单数据
	 */
	public void loadData() {
		// With no logged-in user, the login prompt replaces the list and no request is made.
		if (GlobalSetting.user == null) {
			ll_login.setVisibility(View.VISIBLE);
			ll_loading.setVisibility(View.GONE);
			lv_main_order.setVisibility(View.GONE);

			img_show.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.default_user_header));
			txv_show.setText("您还没有登录,请登录后查看订单");
			btn_show.setText("登录");
		}
		else {
			// The global reload flag resets paging and both gates so that the block below fetches
			// page 1 afresh. It is cleared at once, so it acts only once.
			if (GlobalSetting.isNeededReload) {
				bIsLoading = true;
				bLoadSuccess = false;
				mArrayOrderPays.clear();
				nPageNum = 1;

				GlobalSetting.isNeededReload = false;
			}

			if (!bLoadSuccess && bIsLoading) {
				ll_login.setVisibility(View.GONE);
				ll_loading.setVisibility(View.VISIBLE);
				lv_main_order.setVisibility(View.GONE);

				thread_loadOrder(nPageNum);
			}
		}
	}

	private View.OnClickListener btn_show_onClicked() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action is chosen from the current button text, which loadData and the
				// empty-result branch set.
				if (btn_show.getText().equals(szGogo))
					mainActivity.setMainPage();
				else {
					// mCtx is cast to MainActivity, so the login result arrives there under
					// RC_ORDER_LOGIN.
					Intent intent = new Intent(mCtx, LoginActivity.class);
					((MainActivity) mCtx).startActivityForResult(intent, ConstValue.RC_ORDER_LOGIN);
				}
			}
		};
	}

	/**
	 * The parameter shadows the field, so the callbacks use the page number captured when the
	 * request began. Example: after a pull-up sets the field to 3, a failure sets the field back
	 * to max(1, 3 - 1) = 2.
	 */
	private void thread_loadOrder(final int nPageNum) {
		mProgressDlg.showDialog(new EventsInProgressDlg() {
			@Override
			public Object doInBackground(String... params) {
				return mineViewModel.queryMyOrder(OrderEnum.ORDER_ALL.ordinal(), nPageNum);
			}

			@Override
			public void onMainExecute(Object result) {
				// An ArrayList result means success; any other result is treated as a failure and
				// shows ERROR_MSG.
				if (result instanceof ArrayList) {
					bLoadSuccess = true;
					bIsLoading = false;
					lv_main_order.setVisibility(View.VISIBLE);
					ll_loading.setVisibility(View.GONE);

					ArrayList<OrderPayModel> arrayTmp = (ArrayList<OrderPayModel>) result;

					mArrayOrderPays.addAll(arrayTmp);
					adapterMainOrder.notifyDataSetChanged();

					// If the list is still empty after appending, the no-orders panel with the
					// go-shopping button replaces the list.
					if (mArrayOrderPays.size() == 0) {
						ll_login.setVisibility(View.VISIBLE);
						ll_loading.setVisibility(View.GONE);
						lv_main_order.setVisibility(View.GONE);

						img_show.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.prompt_order));
						txv_show.setText("您现在还没有订单");
						btn_show.setText(szGogo);
					}

					// This hint appears only when a later page comes back empty while rows are
					// showing. Example: page 3 returns 0 rows while 20 rows are listed.
					if (nPageNum > 1 && arrayTmp.size() == 0 && mArrayOrderPays.size() != 0)
						Utility.ToastMake(mCtx, "没有更多了...");
				}
				else {
					// A failed page is asked for again by the next pull-up.
					OrderFragment.this.nPageNum = Math.max(1, nPageNum - 1);
					Utility.ToastMake(mCtx, mineViewModel.ERROR_MSG);
				}

				// Called in both branches, so the pull indicator always stops.
				lv_main_order.onRefreshComplete();

			}
		}, false);
	}
}
