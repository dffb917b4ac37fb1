/*
 * Home screen listing shops for a chosen province, city and district, with a rotating banner of ad
 * pages above. Shop lists are fetched page by page through MarketMainViewModel inside the progress
 * dialog task; each fetch uses nPageNum and then advances it, and results are appended to
 * arrayShopInfoModels. Choosing a city, a shop type or a search clears the list and restarts at
 * page 1. A timer cycles the banner by posting to mHandle, and swiping feeds the shown page back
 * into nCurIndex. initData loads no shops itself; loading starts from loadData, loadExistCity or
 * the handlers.
 */
package com.vallaria.mainfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.liangfeizc.RubberIndicator;
import com.vallaria.adapter.AdIndicatorAdapter;
import com.vallaria.adapter.ShopInfoAdapter;
import com.vallaria.event.EventsInProgressDlg;
import com.vallaria.goods.GoodsFragmentActivity;
import com.vallaria.model.AdActivityModel;
import com.vallaria.model.ConstValue;
import com.vallaria.model.ShopInfoModel;
import com.vallaria.pocketbuy.CityCoverActivity;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.DownloadNewSoft;
import com.vallaria.utils.Utility;
import com.vallaria.viewmodel.MarketMainViewModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainShopFragment extends BaseFragment {

	/**
	 * Fixes both the indicator dot count and the number of ad pages; the timer's turning point 3
	 * is the last index of these pages.
	 */
	static final int PAGE_COUNT = 4;
	static final int AD_MOVE = 1;
	/**
	 * Page 1 is the first. Starting a new list resets this and clears arrayShopInfoModels
	 * together, while pull-up keeps both so it continues the list.
	 */
	int nPageNum = 1;
	/**
	 * Banner page index, written by the timer thread and by onPageSelected on the main thread.
	 */
	int nCurIndex = 0;
	/**
	 * Shop type filter taken from the tapped menu item's tag; it stays 0 until one is picked.
	 */
	int nShopType = 0;

	EditText edt_query;
	TextView txv_main_location, txv_selmenu;
	PullToRefreshListView lv_main_shopinfo;
	ImageView img_main_selloc;
	LinearLayout ll_main_shoptype;
	RubberIndicator rubber;
	ViewPager viewPagerAd;
	public LocationClient mLocationClient;
	ArrayList<ShopInfoModel> arrayShopInfoModels;
	ArrayList<AdIndicatorFragment> arrayAdIndicatorFrg;
	ShopInfoAdapter adapterShopInfo;
	MarketMainViewModel marketViewModel;
	public FragmentManager mSupportFragmentMgr;
	ArrayList<AdActivityModel> mArrayAdActivity;
	Timer timer;
	/**
	 * Parts of the current area. They are set from the picker result, the saved value or loadData,
	 * and sent with every shop query.
	 */
	String mszProvince, mszCity, mszDistrict;

	@Override
	public View setView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_mainshop, null);
	}

	@Override
	public void initControl(View view) {
		txv_main_location = findTextViewById(R.id.txv_main_location);
		img_main_selloc = findImageViewById(R.id.img_main_selloc);
		// Both the pin icon and the location text open the city picker directly, without reusing
		// the saved city.
		img_main_selloc.setOnClickListener(img_main_selloc_onClicked());
		txv_main_location.setOnClickListener(img_main_selloc_onClicked());

		edt_query = findEditTextById(R.id.edt_query);
		edt_query.setOnEditorActionListener(txvSearch_onSearch());
		ll_main_shoptype = findLinearLayoutById(R.id.ll_main_shoptype);
		txv_selmenu = findTextViewById(R.id.txv_selmenu);

		rubber = (RubberIndicator) view.findViewById(R.id.rubber);
		viewPagerAd = (ViewPager) view.findViewById(R.id.viewPagerAd);
		lv_main_shopinfo = (PullToRefreshListView) view
				.findViewById(R.id.lv_main_shopinfo);
		lv_main_shopinfo.setMode(PullToRefreshBase.Mode.DISABLED);
		lv_main_shopinfo.setOnRefreshListener(lv_main_shopinfo_onRefresh());
		lv_main_shopinfo
				.setOnItemClickListener(lv_main_shopinfo_onItemClicked());

		ll_main_shoptype.setOnClickListener(ll_main_shoptype_onClicked());
	}

	@Override
	public void initData(View view) {
		arrayShopInfoModels = new ArrayList<>();
		marketViewModel = new MarketMainViewModel();
		adapterShopInfo = new ShopInfoAdapter(mCtx, arrayShopInfoModels);
		lv_main_shopinfo.setAdapter(adapterShopInfo);

		// init rubber indicator
		rubber.setCount(PAGE_COUNT);
		// init bind viewPager
		arrayAdIndicatorFrg = new ArrayList<>();
		// Each page starts with an empty URL and the loading drawable, so it shows a placeholder
		// until thread_loadData fills ImgUrl.
		for (int i = 0; i < PAGE_COUNT; i++) {
			AdIndicatorFragment adIndFrg = new AdIndicatorFragment();
			adIndFrg.ImgUrl = "";
			adIndFrg.drawable = getResources().getDrawable(R.drawable.image_loading_q);
			arrayAdIndicatorFrg.add(adIndFrg);
		}

		// mSupportFragmentMgr is public and must be assigned before this view is created.
		viewPagerAd.setAdapter(new AdIndicatorAdapter(mSupportFragmentMgr,
				arrayAdIndicatorFrg));
		viewPagerAd.setOnPageChangeListener(new AdIndicatorOnPageChangeListener());
		timer = new Timer();
		// Runs on the timer thread, so the page change goes through mHandle to the main thread.
		// The index bounces 0,1,2,3,2,1,0,1 every 3.5 s, with the first move after 3.5 s. The
		// timer is cancelled with the view (onDestroyView).
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (dir == Direction.D_R) {
					if (nCurIndex == 3) {
						dir = Direction.D_L;
						nCurIndex--;
					} else
						nCurIndex++;
				} else {
					if (nCurIndex == 0) {
						dir = Direction.D_R;
						nCurIndex++;
					} else
						nCurIndex--;
				}

				mHandle.sendEmptyMessage(AD_MOVE);
			}
		}, 3500, 3500);

		// check isnew version
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				DownloadNewSoft.downloadVersion(mCtx, "", false);
			}
		}, 15 * 1000);
	}

	@Override
	public void onDestroyView() {
		// Stops the banner timer so it no longer posts page moves once the view it drives is gone.
		timer.cancel();
		super.onDestroyView();
	}

	/**
	 * 查询编辑框回车搜索
	 * 
	 * @return
	 */
	private TextView.OnEditorActionListener txvSearch_onSearch() {
		return new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Handles the keyboard search action or a hardware Enter; a new search clears the
				// list and restarts at page 1. Enter searches on key down; its key up is only
				// consumed.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					if (event != null && event.getAction() == KeyEvent.ACTION_UP)
						return true;
					arrayShopInfoModels.clear();
					nPageNum = 1;
					Utility.hiddenInput(mCtx, edt_query);
					thread_query();
					return true;
				}
				return false;
			}
		};
	}

	private View.OnClickListener ll_main_shoptype_onClicked() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shopMenu();
			}
		};
	}

	PopupWindow popWin;

	/**
	 * A fresh menu view is inflated on each tap, and every TextView child gets the type handler;
	 * other children get no listener.
	 */
	private void shopMenu() {
		View v = LayoutInflater.from(mCtx).inflate(
				R.layout.item_shoptype_menu, null);
		LinearLayout ll_menu = (LinearLayout) v.findViewById(R.id.ll_menu);
		for (int i = 0; i < ll_menu.getChildCount(); i++) {
			View vc = ll_menu.getChildAt(i);

			if (vc instanceof TextView) {
				vc.setOnClickListener(txv_menu_onClicked());

			}
		}
		// Tapping the type bar toggles the menu: an open popup is closed, otherwise a new
		// full-screen popup opens below the bar.
		if (popWin != null && popWin.isShowing())
			popWin.dismiss();
		else {
			popWin = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			popWin.setContentView(v);
			popWin.showAsDropDown(ll_main_shoptype);
		}
	}

	/**
	 * Closes the shop-type popup if it is showing and returns true only then, so a key press
	 * counts as handled just when it dismissed the menu.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bIsPopShow = false;
		if (popWin != null && popWin.isShowing()) {
			popWin.dismiss();
			bIsPopShow = true;
		}
		return bIsPopShow;
	}

	private View.OnClickListener txv_menu_onClicked() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWin.dismiss();
				if (v instanceof TextView) {
					TextView txv = (TextView) v;
					txv_selmenu.setText(txv.getText());
					// The menu item's tag holds its shop type. Choosing one restarts at page 1
					// with an empty list and reloads with the new filter, showing the dialog.
					nShopType = Utility.getSafeInt32(v.getTag());
					nPageNum = 1;
					arrayShopInfoModels.clear();
					thread_loadData(true);
				}
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK
				&& requestCode == ConstValue.RC_SEL_COVERCITY) {
			// The picker returns the area as province·city·district. Only a three-part value
			// replaces the stored parts and the saved PN_CITY setting, and clears the search text;
			// either way the list restarts from page 1 with the current parts.
			String szLocation = data.getStringExtra("location");
			String[] szSplits = szLocation.split("·");
			if (szSplits.length == 3) {
				mszProvince = szSplits[0];
				mszCity = szSplits[1];
				mszDistrict = szSplits[2];
				marketViewModel
						.updateSystemParam(
								marketViewModel.PN_CITY,
								String.format("%s·%s·%s", mszProvince, mszCity,
										mszDistrict));
				txv_main_location.setText(mszDistrict);
				edt_query.setText("");
			}
			arrayShopInfoModels.clear();
			nPageNum = 1;
			thread_loadData(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private View.OnClickListener btnSearch_onClicked() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				arrayShopInfoModels.clear();
				nPageNum = 1;
				Utility.hiddenInput(mCtx, edt_query);
				thread_query();
			}
		};
	}

	enum Direction {
		D_L, D_R
	}

	Direction dir = Direction.D_R;

	/**
	 * Created on the main thread, so setCurrentItem runs there even though the timer posts from
	 * its own thread.
	 */
	Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AD_MOVE) {
				viewPagerAd.setCurrentItem(nCurIndex);
			}
		}
	};

	private class AdIndicatorOnPageChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			/**
			 * rubber indicator
			 */
			int focusPosition = rubber.getFocusPosition();
			nCurIndex = position;
			if (position > focusPosition) {
				for (int i = 0; i < position - focusPosition; ++i) {
					rubber.moveToRight();
				}
			} else {
				for (int i = 0; i < focusPosition - position; ++i) {
					rubber.moveToLeft();
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
	}

	/**
	 * 按省市区加载店铺数据
	 * 
	 * @param szProvince
	 * @param szCity
	 * @param szDistrict
	 */
	public void loadData(String szProvince, String szCity, String szDistrict) {
		// Sets the area and loads the next page into the current list without clearing it or
		// resetting nPageNum. Any running location client is stopped first.
		mszProvince = szProvince;
		mszCity = szCity;
		mszDistrict = szDistrict;
		txv_main_location.setText(mszDistrict);
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.stop();
		thread_loadData(true);
	}

	/**
	 * 使用已保存的城市加载数据，没有则打开城市选择
	 */
	public void loadExistCity(boolean isAuto) {
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.stop();
		// With isAuto, a saved three-part PN_CITY value is reused; a saved value of another shape
		// still reloads, using the previous parts. No saved value, or isAuto false, opens the city
		// picker, whose result arrives in onActivityResult.
		if (isAuto) {
			String szArea = marketViewModel
					.getParamValue(marketViewModel.PN_CITY);
			if (!TextUtils.isEmpty(szArea)) {
				String[] szSplits = szArea.split("·");
				if (szSplits.length == 3) {
					mszProvince = szSplits[0];
					mszCity = szSplits[1];
					mszDistrict = szSplits[2];
					txv_main_location.setText(mszDistrict);
				}
				arrayShopInfoModels.clear();
				nPageNum = 1;
				thread_loadData(true);
			} else {
				Intent intent = new Intent(mCtx, CityCoverActivity.class);
				startActivityForResult(intent, ConstValue.RC_SEL_COVERCITY);
			}
		} else {
			Intent intent = new Intent(mCtx, CityCoverActivity.class);
			startActivityForResult(intent, ConstValue.RC_SEL_COVERCITY);
		}
	}

	private View.OnClickListener img_main_selloc_onClicked() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadExistCity(false);
			}
		};
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> lv_main_shopinfo_onRefresh() {
		return new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// Pulling down only ends the refresh animation, while pulling up loads the next page
			// without the dialog.
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				lv_main_shopinfo.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				thread_loadData(false);
			}
		};
	}

	private AdapterView.OnItemClickListener lv_main_shopinfo_onItemClicked() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, not the position, is used as the index into arrayShopInfoModels.
				// Shops with ShopState 2 only get a toast and open nothing.
				ShopInfoModel shopInfoModel = arrayShopInfoModels.get((int) id);
				if (shopInfoModel.ShopState == 2) {// 商铺休息中
					Utility.ToastMake(mCtx, "店铺休息中...");
					return;
				}
				Intent intent = new Intent(mCtx, GoodsFragmentActivity.class);
				intent.putExtra("shopInfo", shopInfoModel);
				mCtx.startActivity(intent);
			}
		};
	}

	/**
	 * isShow is passed to showDialog along with the task. doInBackground fetches the data, and
	 * onMainExecute applies it to the list and the banner.
	 */
	private void thread_loadData(final boolean isShow) {
		this.mProgressDlg.showDialog(new EventsInProgressDlg() {
			@Override
			public Object doInBackground(String... params) {
				// Ad images are fetched once; a null result leaves mArrayAdActivity null so the
				// next load retries. Ads beyond the page count are ignored; pages already built
				// load their new ImgUrl in onMainExecute.
				if(mArrayAdActivity==null){
					mArrayAdActivity=marketViewModel.queryAdActivity();
					if(mArrayAdActivity!=null){
						for (int i = 0; i < arrayAdIndicatorFrg.size(); i++) {
							AdIndicatorFragment adFrg=arrayAdIndicatorFrg.get(i);
							if(mArrayAdActivity.size()>i)
								adFrg.ImgUrl=mArrayAdActivity.get(i).AImg;
						}
					}
				}
				// nPageNum advances whether or not the query returns data.
				return marketViewModel.queryNearestShop(nPageNum++, nShopType,
						mszProvince, mszCity, mszDistrict);
			}

			@Override
			public void onMainExecute(Object result) {
				// A null result shows the view model's ERROR_MSG, and the list keeps what it
				// already had.
				if (result != null) {
					@SuppressWarnings("unchecked")
					ArrayList<ShopInfoModel> arrayTmp = (ArrayList<ShopInfoModel>) result;
					arrayShopInfoModels.addAll(arrayTmp);
				} else {
					Utility.showMessage(mCtx, marketViewModel.ERROR_MSG);
				}
				// Pages not yet built have no view, so they take the new ImgUrl in their own
				// initData when they are created.
				for (AdIndicatorFragment adFrg : arrayAdIndicatorFrg)
					if (adFrg.getView() != null)
						adFrg.initData(adFrg.getView());
				adapterShopInfo.notifyDataSetChanged();
				// Ends the pull-up animation started by onPullUpToRefresh.
				lv_main_shopinfo.onRefreshComplete();
			}
		}, isShow);

	}

	private void thread_query() {
		this.mProgressDlg.showDialog(new EventsInProgressDlg() {
			@Override
			public Object doInBackground(String... params) {
				// Searches with the current text and area and appends the next page. Unlike
				// thread_loadData, it ignores nShopType and does not end the refresh animation.
				return marketViewModel.searchShop(mszProvince, mszCity,
						mszDistrict, edt_query.getText().toString(),
						nPageNum++);
			}

			@Override
			public void onMainExecute(Object result) {
				// Any result that is not a list, including null, shows ERROR_MSG.
				if (result instanceof ArrayList<?>) {
					@SuppressWarnings("unchecked")
					ArrayList<ShopInfoModel> arrayTmp = (ArrayList<ShopInfoModel>) result;
					arrayShopInfoModels.addAll(arrayTmp);
				} else {
					Utility.showMessage(mCtx, marketViewModel.ERROR_MSG);
				}
				adapterShopInfo.notifyDataSetChanged();
			}
		});
	}

}
