/*
 * Shop screen with three tabs (shop info, goods and comments), each hosted as a fragment in one
 * container. The intent supplies a ShopInfoModel and an isInit flag. initData either builds the
 * tabs at once from that model, or first reloads the shop by ID on a background task through
 * MarketMainViewModel and builds them once a ShopInfoModel comes back. init adds all three
 * fragments hidden, then shows the goods tab; tab clicks restyle the three tab buttons and swap
 * the visible fragment, with lastFragment tracking which one to hide. Back presses and key events
 * go to the goods fragment first.
 */
package com.vallaria.goods;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallaria.event.EventsInProgressDlg;
import com.vallaria.model.ShopInfoModel;
import com.vallaria.pocketbuy.BaseFragmentActivity;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.Utility;
import com.vallaria.viewmodel.MarketMainViewModel;

/**
 * 商家信息、商品列表、商家评论
 * 
 *	继承BaseFragmentActivity，并带有标题栏控件
 */
public class GoodsFragmentActivity extends BaseFragmentActivity {

	/** 显示桌面的控件变量 */
	ImageView img_goods_shop,img_goods_goods,img_goods_judge;
	TextView txv_goods_shop,txv_goods_goods,txv_goods_judge;
	LinearLayout ll_goods_shop,ll_goods_goods,ll_goods_judge;
	
	/** 上下文变量 */
	private Context mCtx;
	/** 桌面当前显示的页卡，可能的值为TAB_GOOD, TAB_SHOP, TAB_JUDGE */
	final int TAB_SHOP = 1, TAB_GOOD = 2, TAB_JUDGE = 3;
	/** 桌面控件所需要改变成的图片 */
	Drawable draw_tab_shop_normal,draw_tab_goods_normal,draw_tab_judge_normal,
			draw_tab_shop_pressed,draw_tab_goods_pressed,draw_tab_judge_pressed;
	/** 通过Intent传入的信息：商家信息对象，是否需要从后台重新加载商家信息 */
	ShopInfoModel mShopInfoModel = null;
	/**
	 * Taken from the intent's isInit extra, default false; true makes initData reload the shop
	 * through MarketMainViewModel before building the tabs.
	 */
	boolean mIsInit = false;
	
	/** 主体三个窗体 */
	GoodsFragment goodsFragment = null;
	ShopInfoFragment shopInfoFragment = null;
	JudgeFragment judgeFragment = null;
	/** 记载上一个窗体头指针，在显示下一个窗体时能及时hide该窗体 */
	Fragment lastFragment = null;
	/** 商家二级页面的后台 */
	MarketMainViewModel mainViewModel = null;
	
	@Override
	public void onBaseCreate() {
		setContentView(R.layout.activity_goods);
		mCtx = this;
		
		// The result is set to OK as soon as the screen is created, so the starter sees RESULT_OK
		// on any finish unless it is changed later.
		setResult(RESULT_OK);//设置结果
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initConrol() {
		
		// Both extras are read here, so initData depends on this method having run first. With
		// isInit true the model must still carry a usable ID; with it false it must carry the name
		// used as the title.
		mShopInfoModel = (ShopInfoModel)mIntent.getSerializableExtra("shopInfo");
		mIsInit = mIntent.getBooleanExtra("isInit", false);
		
		ll_goods_shop = findLinearLayoutViewById(R.id.ll_goods_shop);
		// These tags are the tab IDs resetTabStatus switches on; a clicked layout without a tag
		// only gets the error toast.
		ll_goods_shop.setTag(TAB_SHOP);
		ll_goods_goods = findLinearLayoutViewById(R.id.ll_goods_goods);
		ll_goods_goods.setTag(TAB_GOOD);
		ll_goods_judge = findLinearLayoutViewById(R.id.ll_goods_judge);
		ll_goods_judge.setTag(TAB_JUDGE);
		txv_goods_shop = findTextViewById(R.id.txv_goods_shop);
		txv_goods_goods = findTextViewById(R.id.txv_goods_goods);
		txv_goods_judge = findTextViewById(R.id.txv_goods_judge);
		img_goods_shop = findImageViewById(R.id.img_goods_shop);
		img_goods_goods = findImageViewById(R.id.img_goods_goods);
		img_goods_judge = findImageViewById(R.id.img_goods_judge);
		draw_tab_shop_normal = getDrawableByRsid(R.drawable.goods_seller_normal); 
		draw_tab_shop_pressed = getDrawableByRsid(R.drawable.goods_seller_pressed); 
		draw_tab_goods_normal = getDrawableByRsid(R.drawable.goods_menu_normal); 
		draw_tab_goods_pressed = getDrawableByRsid(R.drawable.goods_menu_pressed); 
		draw_tab_judge_normal = getDrawableByRsid(R.drawable.goods_judge_normal); 
		draw_tab_judge_pressed = getDrawableByRsid(R.drawable.goods_judge_pressed); 
		
		setDrawableBounds(draw_tab_shop_normal);
		setDrawableBounds(draw_tab_shop_pressed);
		setDrawableBounds(draw_tab_goods_normal);
		setDrawableBounds(draw_tab_goods_pressed);
		setDrawableBounds(draw_tab_judge_normal);
		setDrawableBounds(draw_tab_judge_pressed);
		
		// Each tab gets its own listener instance, and each one passes the clicked layout to
		// resetTabStatus.
		ll_goods_shop.setOnClickListener(ll_goods_onClicked());
		ll_goods_goods.setOnClickListener(ll_goods_onClicked());
		ll_goods_judge.setOnClickListener(ll_goods_onClicked());
		
	}
	/** 先通知商品窗体返回事件 */
	@Override
	public void onBackPressed() {
		// goodsFragment stays null until init runs, for example while the isInit reload is still
		// loading, so back then goes straight to the default handling.
		if (goodsFragment != null)
			goodsFragment.onBackPressed();
		super.onBackPressed();
	}
	/** 先通知商品窗体返回事件，再关闭页面 */
	@Override
	public void CommonBackClick(View v) {
		if (goodsFragment != null)
			goodsFragment.onBackPressed();
		finish();
	}

	@Override
	public void initData() {
		mainViewModel = new MarketMainViewModel();
		
		// mainViewModel is created before the branch because the background task in thread_init
		// calls it.
		if (mIsInit) {
			thread_init();
		}else{
			init();
		}
	}
	
	/**
	 * Order matters here. The models are handed to the fragments before they are added, the
	 * fragments are added hidden before one is shown, and the goods tab is styled as selected to
	 * match the fragment shown.
	 */
	private void init() {	
		setStatusTitle(mShopInfoModel.ShopName);
		goodsFragment = new GoodsFragment();
		shopInfoFragment = new ShopInfoFragment();
		judgeFragment = new JudgeFragment();
		shopInfoFragment.shopInfoModel = mShopInfoModel;
		goodsFragment.mShopInfo = mShopInfoModel;
		goodsFragment.goodsFragmentActivity = this;
		addAllFragment();
		setSelected(ll_goods_goods, img_goods_goods, txv_goods_goods, draw_tab_goods_pressed);
		showSelectFragment(goodsFragment);
	}

	/**
	 * 根据按键事件分发
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys go to the goods tab first, once it is built. The activity handles a key when that tab
		// returns false or is not built yet.
		return goodsFragment != null && goodsFragment.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}
	
	private View.OnClickListener ll_goods_onClicked(){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetTabStatus(v);
			}
		};
		
	}

	/**
	 * 将指定控件设置成normal状态
	 * <br>ll.setBackgroundColor(getColorByRsid(R.color.transparent));
	 * <br>img.setImageDrawable(drawable);
	 * <br>txv.setTextColor(getColorByRsid(R.color.main_color));
	 * @param ll
	 * @param img
	 * @param txv
	 * @param drawable
	 */
	private void setTabToNormalStatus(LinearLayout ll,ImageView img,TextView txv,Drawable drawable){
		ll.setBackgroundColor(getColorByRsid(R.color.transparent));
		img.setImageDrawable(drawable);
		txv.setTextColor(getColorByRsid(R.color.main_color));
	}
	
	/**
	 * 响应桌面下方tab控件的点击事件
	 * @param v tag标记为TAB_GOOD, TAB_SHOP, TAB_JUDGE
	 */
	private void resetTabStatus(View v){
		if (v instanceof LinearLayout) {
			if (v.getTag() != null) {
				setTabToNormalStatus(ll_goods_shop,img_goods_shop,txv_goods_shop,draw_tab_shop_normal);
				setTabToNormalStatus(ll_goods_goods,img_goods_goods,txv_goods_goods,draw_tab_goods_normal);
				setTabToNormalStatus(ll_goods_judge,img_goods_judge,txv_goods_judge,draw_tab_judge_normal);
				// Tag 1 selects the shop tab, 2 goods and 3 comments. Any other value leaves draw
				// null and shows no fragment, yet the clicked tab is still given the selected
				// colours.
				int nTabID = Utility.getSafeInt32(v.getTag());
				Drawable draw = null;
				switch (nTabID) {
				case TAB_SHOP:
					draw = draw_tab_shop_pressed;
					showSelectFragment(shopInfoFragment);
					break;
				case TAB_GOOD:
					draw = draw_tab_goods_pressed;
					showSelectFragment(goodsFragment);
					break;
				case TAB_JUDGE:
					draw = draw_tab_judge_pressed;
					showSelectFragment(judgeFragment);
					break;
				default:
					break;
				}					
				TextView txv;
				ImageView img;
				// The clicked layout picks its own icon and label; any layout other than shop or
				// goods falls through to the comment tab's views.
				LinearLayout ll = (LinearLayout)v;
				if (ll == ll_goods_shop) {
					txv = txv_goods_shop;
					img = img_goods_shop;
				}
				else if (ll == ll_goods_goods) {
					txv = txv_goods_goods;
					img = img_goods_goods;
				}
				else{
					txv = txv_goods_judge;
					img = img_goods_judge;
				}
				setSelected(ll, img, txv, draw);
				
			}
			else{
				Utility.ToastMake(mCtx, "tab show error!");
			}
		}
		
	}
	
	private void setSelected(LinearLayout ll,ImageView img,TextView txv,Drawable drawable){
		txv.setTextColor(getColorByRsid(R.color.white));
		img.setImageDrawable(drawable);
		ll.setBackgroundColor(getColorByRsid(R.color.main_color));
	}

	
	/**
	 * All three fragments sit in the same container from the start and are afterwards only hidden
	 * or shown, so switching tabs does not recreate them.
	 */
	private void addAllFragment(){
		FragmentManager frgMgr = getSupportFragmentManager();
		FragmentTransaction transaction = frgMgr.beginTransaction();
		transaction.add(R.id.fragmentmain_content, shopInfoFragment);
		transaction.add(R.id.fragmentmain_content, goodsFragment);
		transaction.add(R.id.fragmentmain_content, judgeFragment);
		transaction.hide(shopInfoFragment);
		transaction.hide(goodsFragment);
		transaction.hide(judgeFragment);
		transaction.commit();
	}
	private void showSelectFragment(Fragment fragment) {		
		FragmentManager frgMgr = getSupportFragmentManager();
		FragmentTransaction transaction = frgMgr.beginTransaction();
		// lastFragment is null on the first call from init, so nothing is hidden then. Later,
		// tapping shop while goods is shown hides goods and shows shop in one transaction.
		if (lastFragment != null) {
			transaction.hide(lastFragment);
		}
		transaction.show(fragment);

		// commitAllowingStateLoss lets the switch go through even after the activity state was
		// saved, accepting that the change can be lost when that state is restored.
		transaction.commitAllowingStateLoss();
		lastFragment = fragment;
	}

	/**
	 * 线程初始化
	 */
	private void thread_init(){
		mProgressDlg.showDialog(new EventsInProgressDlg() {
			
			@Override
			public Object doInBackground(String... params) {
				// Runs off the main thread; whatever is returned is passed unchanged to
				// onMainExecute.
				return mainViewModel.queryShopInfoById(mShopInfoModel.ID);
			}
			
			@Override
			public void onMainExecute(Object result) {
				// Anything other than a ShopInfoModel, including null, counts as failure. The view
				// model's error text is shown and init is not called, so no fragment is added.
				if (result instanceof ShopInfoModel) {
					mShopInfoModel = (ShopInfoModel)result;
					init();
				}
				else{
					Utility.showMessage(mCtx, mainViewModel.ERROR_MSG);
				}
				
			}
		});
	}
	
}
