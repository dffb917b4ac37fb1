/*
 * Shows one shop's goods next to a list of its categories, and keeps a shopping cart for that
 * shop. initData seeds the cart from the database for a logged-in user. A background task then
 * loads the categories and the first page of goods. Searches, category taps and pull-up paging
 * fetch more pages through the same progress-dialog tasks, and all of them share the page counter
 * nPageNum. Every fetched page goes through handleHasPurchase, and the add, subtract and delete
 * handlers update the cart list, nHasPurchaseCount and fSumMoney together before
 * setPurchaseDataRefresh redraws the badge and the checkout button. Checkout opens the order
 * screen, an OK result from it empties the cart, and onBackPressed saves the cart back for a
 * logged-in user.
 */
package com.vallaria.goods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytfish.extend.BadgeView;
import com.bytfish.extend.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vallaria.adapter.GoodsAdapter;
import com.vallaria.adapter.GoodsTypeAdapter;
import com.vallaria.event.EventsInProgressDlg;
import com.vallaria.mainfragment.BaseFragment;
import com.vallaria.mine.LoginActivity;
import com.vallaria.mine.SubmitOrderActivity;
import com.vallaria.model.ConstValue;
import com.vallaria.model.GoodsModel;
import com.vallaria.model.GoodsSortModel;
import com.vallaria.model.OrderPayModel;
import com.vallaria.model.ShopInfoModel;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.utils.ImageLoadingUtils;
import com.vallaria.utils.Utility;
import com.vallaria.viewmodel.DBViewModel;
import com.vallaria.viewmodel.MarketMainViewModel;
import com.vallaria.widget.XTDialog;

import java.util.ArrayList;

//商家的商品页面
public class GoodsFragment extends  BaseFragment {

	/**
	 * Host activity. createAnimLayout draws over its window and the submit handler sets its
	 * result, so it must be assigned before either of them runs.
	 */
	public GoodsFragmentActivity goodsFragmentActivity;
	/**
	 * Shop whose goods are shown. initData and every query read its fields, so it must be set
	 * before initData runs.
	 */
	public ShopInfoModel  mShopInfo;
	Button btn_shop_search,btn_shop_submit;
	EditText edt_shop_search;
	PullToRefreshListView  lv_shop_goods;
	ListView lv_shop_goodstype;
	ImageView img_shop_cart;
	TextView  txv_psf,txv_devprice;
	BadgeView  img_shop_tip;
	GoodsAdapter  adapterGoods=null;
    /**
     * Rows shown by adapterGoods. Search and category loads replace its contents; paging appends
     * to it.
     */
    ArrayList<GoodsModel> arrayGoodsModel=null;
    GoodsTypeAdapter adapterGoodsType=null;
    ArrayList<GoodsSortModel> arrayGoodsSortModel=null;
	MarketMainViewModel  markViewModel=new MarketMainViewModel();
    /**
     * Every query passes nPageNum++, so after a load this holds one past the page just fetched.
     * For example, it is 2 after the first load, so the first pull-up asks for page 2. Only
     * category taps and searches reset it to 1.
     */
    int nPageNum=1;   //本地Search Page 
	/**
	 * Cart lines, shared with adapterGoodsPurchase. getOrderPay copies them into the order and
	 * onBackPressed saves them. handleHasPurchase swaps in loaded rows that have the same G_id.
	 */
	ArrayList<GoodsModel>  arrayHasPurchaseGoodsModel=null;
	//从数据库中保存的购买商品信息
	ArrayList<GoodsModel> arrayPurchaseFromDb=null;
	//设置购买的商品Adapter 
	GoodsAdapter  adapterGoodsPurchase=null;
	ListView   lv_purchase_goods;
	/**
	 * Kept so onKeyDown can dismiss the popup and the subtract handler can tell whether a tap came
	 * while it was showing. A new window is built on each cart tap.
	 */
	PopupWindow   popWin;
	/**
	 * Sum of nPurchaseCount over the cart. Zero hides the badge and turns the checkout label back
	 * to plain text.
	 */
	int  nHasPurchaseCount;  //已购买商品个数
	/**
	 * Held in a field so the dialog's own confirm listener can dismiss it.
	 */
	XTDialog   dlg;
	//抛物线
	CircleImageView   buyImg;    //购物车中Image
	/**
	 * Each add animation creates a new overlay and overwrites this field. The overlay removes
	 * itself from its parent when its animation ends.
	 */
	private ViewGroup   anim_mask_layout;
	/**
	 * Each add adds G_retailPrice, each subtract takes it away, a delete removes the line's
	 * getSumPrice, and an OK order result resets it to 0. For example, two adds at 12.5 give 25.0,
	 * shown as 结算(25.00元).
	 */
	double  fSumMoney;  //购买商品总金额

	@Override
    public View setView(LayoutInflater inflater) {
    	return inflater.inflate(R.layout.fragment_shop_goods, null);
    }
   
	@Override
	public void initControl(View view) {
		//初始化控件
	   edt_shop_search=findEditTextById(R.id.edt_shop_search);
	   btn_shop_search=findButtonById(R.id.btn_shop_search);
	   btn_shop_search.setOnClickListener(btn_shop_search_onClicked());
	   lv_shop_goods=(PullToRefreshListView)view.findViewById(R.id.lv_shop_goods);
	   // initData later narrows this to PULL_FROM_END, so only pull-up paging stays active.
	   lv_shop_goods.setMode(PullToRefreshBase.Mode.BOTH);
	   lv_shop_goodstype=(ListView)view.findViewById(R.id.lv_shop_goodstype);
	   img_shop_cart=findImageViewById(R.id.img_shop_cart);
	   img_shop_cart.setOnClickListener(img_shop_cart_onClicked());
	   btn_shop_submit=findButtonById(R.id.btn_shop_submit);
	   btn_shop_submit.setOnClickListener(btn_shop_submit_onClicked());
	   txv_psf=findTextViewById(R.id.txv_psf);
	   txv_devprice=findTextViewById(R.id.txv_devprice);
	   
	   //购物车提示信息
	   img_shop_tip=new BadgeView(mCtx, img_shop_cart);
       //设置背景
       img_shop_tip.setBadgeBackgroundColor(Color.parseColor("#EE00FF00"));
       // The badge sits on the cart icon and stays hidden until setPurchaseDataRefresh sees a
       // nonzero count.
       img_shop_tip.setBadgePosition(2);
       img_shop_tip.hide();
	}
	
	
	/**
	 * Uses views found in initControl, so initControl must run first, and it reads mShopInfo,
	 * which must already be set.
	 */
	@Override
	public void initData(View view) {
		//加载商家的商品
		arrayGoodsModel=new ArrayList<GoodsModel>();
		//初始化已经购买的商品
		arrayHasPurchaseGoodsModel=new ArrayList<GoodsModel>();
		// Totals start from the saved cart rows. Rows with counts 2 and 3 give 5. Those rows join
		// arrayHasPurchaseGoodsModel at once; a loaded page's row with their G_id takes their
		// place (see handleHasPurchase).
		nHasPurchaseCount=0;
		fSumMoney=0;
		// Only a logged-in user gets the saved cart. For a guest the cart starts empty and both
		// totals stay 0.
		if(GlobalSetting.user!=null){
			//加载数据库中已经购买的商品
			 arrayPurchaseFromDb=DBViewModel.queryHasPurchaseGoods(mShopInfo.ID);
			 arrayHasPurchaseGoodsModel.addAll(arrayPurchaseFromDb);
			 for(GoodsModel gm : arrayPurchaseFromDb){
				 //记起购买商品的个数
				 nHasPurchaseCount +=gm.nPurchaseCount;
				 //计算购物车中商品总金额
				 fSumMoney +=gm.getSumPrice();
			 }
		}
		//商家信息
		txv_devprice.setText(String.format("￥%.1f元起送", mShopInfo.DeliveryPrice));
		// Both shop labels use one decimal place; a psf of 5 shows as 配送费￥5.0元.
		txv_psf.setText(String.format("配送费￥%.1f元", mShopInfo.psf));
	
		// Both adapters get the same add and subtract listeners, so a tap in the page list or in
		// the cart popup runs the same bookkeeping. Only the cart adapter gets the delete
		// listener.
		adapterGoods=new GoodsAdapter(mCtx, arrayGoodsModel, false);
		adapterGoods.img_item_goods_add_onClicked=img_item_goods_add_onClicked();
		adapterGoods.img_item_goods_sub_onClicked=img_item_goods_sub_onClicked();
		
		adapterGoodsPurchase=new GoodsAdapter(mCtx, arrayHasPurchaseGoodsModel, true);
		adapterGoodsPurchase.img_item_goods_add_onClicked=img_item_goods_add_onClicked();
		adapterGoodsPurchase.img_item_goods_sub_onClicked=img_item_goods_sub_onClicked();
		adapterGoodsPurchase.btn_goods_del_onClicked=btn_goods_del_onClicked();
		
		
		// Overrides the BOTH mode set in initControl, which turns off pull-down; pull-down would
		// only run the timed wait in onRefreshGoods.
		lv_shop_goods.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_shop_goods.setAdapter(adapterGoods);
		lv_shop_goods.setOnRefreshListener(lv_shop_goods_onRefresh());
	
		arrayGoodsSortModel=new ArrayList<GoodsSortModel>();
		adapterGoodsType=new GoodsTypeAdapter(mCtx, arrayGoodsSortModel);
		lv_shop_goodstype.setAdapter(adapterGoodsType);
		lv_shop_goodstype.setOnItemClickListener(lv_shop_goodstype_onSelected());
		//在子线程中加载数据
		thread_onLoadGoodsAndSort();
	}
	

	
    @Override
	public void onDestroyView() {
		super.onDestroyView();
	}
    
    
    @Override
    public void onDetach() {
    	super.onDetach();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
   
    /**
     * Saves the cart for this shop through DBViewModel only when a user is logged in; a guest's
     * cart is not written. Nothing in this class calls it.
     */
    public void onBackPressed(){
    	if(GlobalSetting.user!=null){
    	//更新所购买的物品到数据库
        DBViewModel.updatePurchaseGoods(arrayHasPurchaseGoodsModel,mShopInfo);
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	// Only the order screen started by the submit handler, returning OK for RC_SUBMIT_GOODS,
    	// empties the cart.
    	if(resultCode==Activity.RESULT_OK&&requestCode==ConstValue.RC_SUBMIT_GOODS){
    		//已成功提交订单
    		//清空购买的商品
    		for(GoodsModel gd : arrayHasPurchaseGoodsModel){
    			// For each cart line, zeroes the count on the first page row with the same G_id,
    			// so the list stops showing it as bought. The cart itself is cleared just after.
    			for(GoodsModel gd1 : arrayGoodsModel){
    				//删除已购买的商品并设置该商品nPurchaseCount=0
    				if(gd.G_id==gd1.G_id){
    					gd1.nPurchaseCount=0;
    					break;
    				}
    			}
    		}
    		//清空购买的商品
    		arrayHasPurchaseGoodsModel.clear();
    		fSumMoney=0;
    		nHasPurchaseCount=0;
    		adapterGoods.notifyDataSetChanged();
    		setPurchaseDataRefresh();
    	}
        super.onActivityResult(requestCode, resultCode, data);
    }

	private PullToRefreshBase.OnRefreshListener2<ListView> lv_shop_goods_onRefresh(){
     return new PullToRefreshBase.OnRefreshListener2<ListView>(){

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
            //搜索刷新
			onRefreshGoods();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			//更多点击
			if(!TextUtils.isEmpty(edt_shop_search.getText().toString())){
				//搜索更多
				onLoadSearchMore();
			}else{
			//加载更多
			onLoadGoodsMore();
			}
		}
    	 
     };
	}

	
	private AdapterView.OnItemClickListener lv_shop_goodstype_onSelected(){
		return new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			//选择分类
			for(GoodsSortModel itemData : arrayGoodsSortModel){
				itemData.IsSelected=false;
			}
			// Indexes the category list by the row id, so the adapter's ids must match positions
			// in arrayGoodsSortModel.
			GoodsSortModel goodsSortModel=	arrayGoodsSortModel.get((int)id);
			goodsSortModel.IsSelected=true;
			// Resets paging so the category load fetches page 1 and later pull-ups continue from
			// page 2.
			nPageNum=1;
			adapterGoodsType.notifyDataSetChanged();
			//加载对应Sort的Goods
			onLoadGoodsBySort(goodsSortModel);
		}
	
	  };
	}
	
	private View.OnClickListener btn_shop_search_onClicked(){
		return new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			//搜索
			nPageNum=1;
			
			//通过搜索商品中的名称查找
			onSearchGoods();
			//设置分类为第一个并选中
			if(arrayGoodsSortModel.size()>0){
				for(GoodsSortModel gsm : arrayGoodsSortModel){
					gsm.IsSelected=false;
				}
				GoodsSortModel  goodsSortModel=arrayGoodsSortModel.get(0);
				goodsSortModel.IsSelected=true;
				adapterGoodsType.notifyDataSetChanged();
			}
			Utility.hiddenInput(mCtx, edt_shop_search);
		}
	
	  };
	}
	
	
	private View.OnClickListener img_shop_cart_onClicked(){
		return new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			//显示购物车中的商品
			if(arrayHasPurchaseGoodsModel.size()==0){
				Utility.ToastMake(mCtx, "您还没有购买任何商品");
			}else{
			shopPurchasePopupWindow();
			}
		}
	
	  };
	}
	
	//显示购买的商品
	private void shopPurchasePopupWindow(){
		// Builds a new full-screen popup around the shared cart adapter each time. Because the
		// handlers notify both adapters, changes made inside the popup also show in the page list.
		popWin=new PopupWindow(mCtx);
		popWin.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popWin.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		
		View v=LayoutInflater.from(mCtx).inflate(R.layout.item_goods_purchase, null);
		lv_purchase_goods=(ListView)v.findViewById(R.id.lv_purchase_goods);
		lv_purchase_goods.setAdapter(adapterGoodsPurchase);
	
	    popWin.setTouchable(true);
	    
	    popWin.setFocusable(true);
        popWin.setOutsideTouchable(true);
        
        popWin.setContentView(v);
        // Anchored under the search box and moved up by 42dp, converted to pixels for the screen
        // density, so the popup starts over the search bar.
        popWin.showAsDropDown(edt_shop_search,0, 0-Utility.dip2px(mCtx, 42));
	}
	

	
    //监听返回上一级
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returns true only when a back key-down closed the showing popup. Every other key or
    	// state returns false, leaving the key to the caller.
    	boolean  result=false;
           if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
        	   if(popWin!=null&&popWin.isShowing()){
        		   popWin.dismiss();
        		   result=true;
        	   }
           }
      return  result;
    }

	
	private View.OnClickListener img_item_goods_sub_onClicked(){
		return new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The adapters store the row's GoodsModel as the view tag, so the same handler serves
			// both lists.
			GoodsModel  gm=(GoodsModel)v.getTag();
			//在购买的商品中减少该商品
			if(popWin!=null&&popWin.isShowing()&&gm.nPurchaseCount==1){
				Utility.ToastMake(mCtx, "如果不再需要此商品请点击删除按钮");
			}else{
			// Clamped at 0 so the badge never shows a negative count. For example, one unit at
			// 12.5 becomes count 0 and sum 0.0, and the badge hides.
			nHasPurchaseCount--;
			if(nHasPurchaseCount<0){
				nHasPurchaseCount=0;
			}
            GoodsModel.removeToBasket(arrayHasPurchaseGoodsModel, gm);
            fSumMoney -=gm.G_retailPrice;
            adapterGoods.notifyDataSetChanged();
            adapterGoodsPurchase.notifyDataSetChanged();
			//设置购买信息
			setPurchaseDataRefresh();
			}
		}
	
	  };
	}
	
	
	
	private View.OnClickListener img_item_goods_add_onClicked(){
		return new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			GoodsModel  gm=(GoodsModel)v.getTag();
			//1 将添加的到为到购买的商品数组中
            GoodsModel.addToBasket(arrayHasPurchaseGoodsModel, gm);
			// Each tap adds exactly one unit. For example, an item at 3.5 tapped twice on an empty
			// cart gives count 2 and a total of 7.0.
			nHasPurchaseCount++;
			fSumMoney +=gm.G_retailPrice;
   	        adapterGoods.notifyDataSetChanged();
   	        adapterGoodsPurchase.notifyDataSetChanged();
			//2 设置购买信息
			setPurchaseDataRefresh();
			
			 //3 购物车的动画
			int[] start_location = new int[2];//一个整型数组，用来存储按钮在窗口中的X、Y坐标  
			v.getLocationInWindow(start_location);// 这是获取购买按钮在窗口中的X、Y坐标（这也是动画开始的坐标）
			buyImg=new CircleImageView(mCtx);//buyImg是动画的图片，显示该商品的图片  
			buyImg.setScaleType(CircleImageView.ScaleType.CENTER_CROP);
			// Uses the goods image if it can be decoded from the path that
			// ImageLoadingUtils.getLoadUri returns; otherwise the loading placeholder flies to the
			// cart.
			Bitmap  bitmap=BitmapFactory.decodeFile(ImageLoadingUtils.getLoadUri(gm.G_imgPath));
			if(bitmap!=null){
				buyImg.setImageBitmap(bitmap);
			}else{
			buyImg.setImageResource(R.drawable.image_loading_q);
			}
			setAnim(buyImg, start_location);// 开始执行动画  
		}
	
	  };
	}
	

	//动画
	 private ViewGroup createAnimLayout() {
		    // The overlay is added to the decor view so the flying image draws above the whole
		    // fragment.
		    ViewGroup rootView = (ViewGroup)goodsFragmentActivity.getWindow().getDecorView();
		    LinearLayout  animLayout = new LinearLayout(mCtx);//创建一个LinearLayout容器
		    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		    animLayout.setLayoutParams(lp);//将LinearLayout容器设置为刚刚创建的LayoutParams
		    animLayout.setId(Integer.MAX_VALUE);
		    animLayout.setBackgroundResource(android.R.color.transparent);
		    rootView.addView(animLayout);//将LinearLayout容器，相当于将这个容器添加到了activity的最顶层
		    return animLayout;
		}
		 
	    //将要执行动画的view 设置到动画开始的位置
	    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
		    // Window coordinates become margins inside a full-window LinearLayout, so the 32dp
		    // image starts where the tapped button is.
		    int x = location[0]; //这是用来存储动画开始的坐标的X、Y  
		    int y = location[1];
		    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		            Utility.dip2px(mCtx, 32), Utility.dip2px(mCtx, 32));
		    lp.leftMargin = x;
		    lp.topMargin = y;
		    view.setLayoutParams(lp);
		    return view;
		}

		private void setAnim(final View v, int[] start_location) {
			anim_mask_layout = null;
		    anim_mask_layout = createAnimLayout();
		    anim_mask_layout.addView(v);//把动画小球添加到动画层
		    final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		    int[] end_location = new int[2];//这是用来存储动画结束位置的X、Y坐标
		    img_shop_cart.getLocationInWindow(end_location);//img_shop_cart是购物车
		    
		   //参数二目标X坐标
		    int endX = 0- start_location[0] + 40;//动画位移的X坐标
		    // Lines the image's top up with the cart icon's top. For example, a start y of 300 and
		    // a cart y of 1700 give a shift of 1400.
		    int endY = end_location[1] - start_location[1];//动画位移的y坐标
		    //X方向的位移动画
		    TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		    translateAnimationX.setInterpolator(new LinearInterpolator());
		    translateAnimationX.setRepeatCount(0);//动画重复执行的次数
		    translateAnimationX.setFillAfter(true);

		    TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		    // Linear movement on x combined with accelerating movement on y traces the arc. The
		    // set is built with false, so each child animation keeps its own interpolator.
		    translateAnimationY.setInterpolator(new AccelerateInterpolator());
		    translateAnimationY.setRepeatCount(0);//动画重复执行的次数
		    translateAnimationX.setFillAfter(true);

		    AnimationSet set = new AnimationSet(false);
		    set.setFillAfter(false);
		    set.addAnimation(translateAnimationY);
		    set.addAnimation(translateAnimationX);
		    // The duration set on the AnimationSet applies to both child animations.
		    set.setDuration(800);// 动画的执行时间
		    view.startAnimation(set);
		    //动画监听事件
		    set.setAnimationListener(new Animation.AnimationListener() {
		        // 动画的开始，移动的商品说开始了（将移动的商品显示出来）
		        @Override
		        public void onAnimationStart(Animation animation) {
		            v.setVisibility(View.VISIBLE);
		        }
		        @Override
		        public void onAnimationRepeat(Animation animation) {
		        }
		        // 动画的结束，移动的商品消失（将移动的商品隐藏起来）
		        @Override
		        public void onAnimationEnd(Animation animation) {
		            // The image is hidden at the end because the set does not hold its final
		            // position, and its overlay leaves the window after this draw pass.
		            v.setVisibility(View.GONE);
		            // The parent is the overlay created for this animation, and its parent is the
		            // decor view.
		            final ViewGroup vg = (ViewGroup) v.getParent();
		            vg.post(new Runnable() {
		                public void run() {
		                    ((ViewGroup) vg.getParent()).removeView(vg);
		                }
		            });
		        }
		    });

		}
		

	
	private View.OnClickListener btn_goods_del_onClicked(){
		return new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			final GoodsModel goodsModel=(GoodsModel)v.getTag();
			//显示是否确定要删除商品
			dlg=Utility.showMessage(mCtx, "确定要删除该商品？",new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Removes the whole line at once. For example, a total of 5 with this line at 3
				// leaves 2. Both totals read the line's count, so they must run before the count
				// is zeroed below.
				nHasPurchaseCount = nHasPurchaseCount - goodsModel.nPurchaseCount;
				fSumMoney = fSumMoney - goodsModel.getSumPrice();
				arrayHasPurchaseGoodsModel.remove(goodsModel);
				// Zeroes a matching page row that is a separate object from the cart line.
				for(GoodsModel gm : arrayGoodsModel){
					if(goodsModel.G_id==gm.G_id){
						gm.nPurchaseCount=0;
						break;
					}
				}
				// Resets the line's count, which the list's row shares.
				goodsModel.nPurchaseCount = 0;
				adapterGoodsPurchase.notifyDataSetChanged();
				adapterGoods.notifyDataSetChanged();
				setPurchaseDataRefresh();
				dlg.dismiss();
			}
				
			  });
		}
	  };
	}
	
   //选购商品
	private View.OnClickListener btn_shop_submit_onClicked(){
		return new View.OnClickListener(){

		@Override
		public void onClick(View v) {
            //提交购物
			if(nHasPurchaseCount==0){
				Utility.ToastMake(mCtx, "您还没有购买任何商品");
			}else if(GlobalSetting.user==null){
				//用户登录
				Intent intent=new Intent(mCtx,LoginActivity.class);
				mCtx.startActivity(intent);
			}else{
				// Sets the host activity's result to OK before the order screen opens, whether or
				// not the order later goes through.
				goodsFragmentActivity.setResult(Activity.RESULT_OK);
				//选购商品
				Intent intent=new Intent(mCtx, SubmitOrderActivity.class);
				Bundle bundle=new Bundle();
				// getOrderPay builds the order at tap time, and it is passed as a Serializable
				// extra under the key orderPay.
				bundle.putSerializable("orderPay", getOrderPay());
				intent.putExtras(bundle);
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult with RC_SUBMIT_GOODS.
				GoodsFragment.this.startActivityForResult(intent, ConstValue.RC_SUBMIT_GOODS);
			}
		}
		
		
	  };
	}
	
	//获取购物商品信息
	private OrderPayModel getOrderPay(){
		// opm holds the shop details and the cart's elements, added to opm.arrayGoods; the cart
		// list object itself is not passed.
		OrderPayModel  opm=new OrderPayModel();
		//商家信息
		opm.ShopName=mShopInfo.ShopName;
		opm.SignPath=mShopInfo.SignPath;
		opm.Sid=mShopInfo.ID;
		opm.DeliveryPrice=mShopInfo.DeliveryPrice;
		opm.psf=mShopInfo.psf;
		//购买的商品
		opm.arrayGoods.addAll(arrayHasPurchaseGoodsModel);
		return opm;
	}
	
	
	private void setPurchaseDataRefresh(){
		//设置购物车的购买信息
		if(nHasPurchaseCount==0){
			img_shop_tip.hide();
			btn_shop_submit.setText("结算");
		}else{
			img_shop_tip.show();
			btn_shop_submit.setText(String.format("结算(%.2f元)",fSumMoney));
		}
		img_shop_tip.setText(String.valueOf(nHasPurchaseCount));
	}
	
	
	
	//从新查询的商品中过滤已经购买的商品
	private void handleHasPurchase(ArrayList<GoodsModel> arrayGoodsNew){
		// Each new row is matched against the first cart line with the same G_id. A row with no
		// cart line keeps the count it arrived with.
		for(GoodsModel  gmNew : arrayGoodsNew){
			//先从购买的商品里面寻找
			 for(GoodsModel gmPur : arrayHasPurchaseGoodsModel){
				 // The new row takes the cart line's count and its place, so the row and the cart
				 // share one object.
				 if(gmNew.G_id==gmPur.G_id){
					 //过滤下一个  购买个数
					 gmNew.nPurchaseCount=gmPur.nPurchaseCount;
					 arrayHasPurchaseGoodsModel.set(arrayHasPurchaseGoodsModel.indexOf(gmPur), gmNew);
					 break;
				 }
			 }
		}
		//是否需要更新购物车信息
		setPurchaseDataRefresh();
	}
    
	
	private void thread_onLoadGoodsAndSort(){
	  mProgressDlg.showDialog(new EventsInProgressDlg(){

		@Override
		public Object doInBackground(String... params) {
            //用来存储类别和商品信息
			ArrayList<Object> arrayObj=new ArrayList<Object>();
			//获取商品的分类
			ArrayList<GoodsSortModel> arrayGSMTemp=markViewModel.queryGoodsSort(mShopInfo.ID);
			arrayObj.add(arrayGSMTemp);
			String szSort="";
			//默认加载第一类商品
			if(arrayGSMTemp.size()>0&&arrayGSMTemp.get(0).Gsid!=-1){
				szSort=String.valueOf(arrayGSMTemp.get(0).Gsid);
			}
			
			// Uses nPageNum and then advances it, normally from 1 to 2.
			arrayObj.add(markViewModel.queryShopGoods(mShopInfo.ID, nPageNum++, szSort));
			
			return arrayObj;
		}

		@Override
		public void onMainExecute(Object result) {
		    ArrayList<Object>  arrayObj=(ArrayList<Object>)result;
			//加载分类
		    if(arrayObj.get(0)!=null){
			arrayGoodsSortModel.addAll((ArrayList<GoodsSortModel>)arrayObj.get(0));
			//选择第一个分类
			if(arrayGoodsSortModel.size()>0){
				// Highlights the same first category whose goods doInBackground loaded.
				arrayGoodsSortModel.get(0).IsSelected=true;
			}
			adapterGoodsType.notifyDataSetChanged();
		    }
			//加载商品
			ArrayList<GoodsModel>  arrayGoodsTmp=(ArrayList<GoodsModel>)arrayObj.get(1);
			
			// A null goods list skips the merge but still reaches the empty check below.
			if(arrayGoodsTmp!=null){
			//1 从新查询的商品中过滤已经购买的商品
			  handleHasPurchase(arrayGoodsTmp);
			  //2 设置有货商品
			  arrayGoodsModel.addAll(arrayGoodsTmp);
			  adapterGoods.notifyDataSetChanged();
			  }
			//加载为0
			if(arrayGoodsModel.size()==0){
				Utility.showMessage(mCtx, "商家还未上传商品或已下架,请选购其他商品");
			}
		}
		  
	  });
	
	}
	
	//通过搜索查询商品
	private void onSearchGoods(){
	   mProgressDlg.showDialog(new EventsInProgressDlg(){

		@Override
		public Object doInBackground(String... params) {
			// Reads the search text from the background task and advances the page.
			return  markViewModel.queryGoodLike(mShopInfo.ID, nPageNum++,edt_shop_search.getText().toString());
		}

		@Override
		public void onMainExecute(Object result) {
			// Any result that is not a list counts as a failure and shows the view model's
			// ERROR_MSG.
			if(result instanceof ArrayList<?>){
			  ArrayList<GoodsModel>  arrayGoodsTmp=(ArrayList<GoodsModel>)result;
			  // A search replaces the shown rows instead of appending to them.
			  arrayGoodsModel.clear();
			  //1 从新查询的商品中过滤已经购买的商品
			  handleHasPurchase(arrayGoodsTmp);
			  //2 设置有货商品
			  arrayGoodsModel.addAll(arrayGoodsTmp);
			  adapterGoods.notifyDataSetChanged();
			 }else{
				 Utility.showMessage(mCtx, markViewModel.ERROR_MSG);
			}
		}
		   
	   });
	}
	
	//搜索更多
	private void onLoadSearchMore(){
	  mProgressDlg.showDialog(new EventsInProgressDlg(){

		@Override
		public Object doInBackground(String... params) {
			return  markViewModel.queryGoodLike(mShopInfo.ID, nPageNum++,edt_shop_search.getText().toString());
		}

		@Override
		public void onMainExecute(Object result) {
			if(result instanceof ArrayList<?>){
			      ArrayList<GoodsModel>  arrayGoodsTmp=(ArrayList<GoodsModel>)result;
			      // An empty page means there is nothing further; the shown rows are left as they
			      // are.
			      if(arrayGoodsTmp.size()==0){
			    	  Utility.ToastMake(mCtx,"没有更多了");
			      }else{
					  //1 从新查询的商品中过滤已经购买的商品
					  handleHasPurchase(arrayGoodsTmp);
					  //2 设置有货商品
					  arrayGoodsModel.addAll(arrayGoodsTmp);  
				     adapterGoods.notifyDataSetChanged();
			      }
		   }else{
			 Utility.showMessage(mCtx, markViewModel.ERROR_MSG);
		   }
		   // Runs in every branch, so the pull-up indicator always stops.
		   lv_shop_goods.onRefreshComplete();
		}
	  
	  }, false);
	}
	
	//加载对应分类的商品
	private void onLoadGoodsBySort(final GoodsSortModel goodsSortModel){
	  mProgressDlg.showDialog(new EventsInProgressDlg(){

		@Override
		public Object doInBackground(String... params) {
          String	szSort=String.valueOf(goodsSortModel.Gsid);
          // A Gsid of -1 means no category filter, so an empty sort string is sent.
          if(goodsSortModel.Gsid==-1){
          	szSort="";
          }
			//查询对应分类的商品
         return 	markViewModel.queryShopGoods(mShopInfo.ID, nPageNum++, szSort);
		}

		@Override
		public void onMainExecute(Object result) {
			if(result instanceof ArrayList<?>){
	       ArrayList<GoodsModel>  arrayGoodsTmp=(ArrayList<GoodsModel>)result;
			  // A category load replaces the shown rows.
			  arrayGoodsModel.clear();
		  //1 从新查询的商品中过滤已经购买的商品
		  handleHasPurchase(arrayGoodsTmp);
		  //2 设置有货商品
		  arrayGoodsModel.addAll(arrayGoodsTmp);  
		  adapterGoods.notifyDataSetChanged();
				/*加载为0*/
				if(arrayGoodsModel.size()==0){
					Utility.showMessage(mCtx, "商家还未上传商品或已下架,请选购其他商品");
				}
			}else{
				Utility.showMessage(mCtx, markViewModel.ERROR_MSG);
			}
		}
		  
	  });
	}
	

	
	//加载更多
	private void onLoadGoodsMore(){
	  mProgressDlg.showDialog(new EventsInProgressDlg(){

		@Override
		public Object doInBackground(String... params) {
          //获取已选择的分类
			String szSort="1";
			for(GoodsSortModel gsm : arrayGoodsSortModel){
				// A Gsid of -1 queries without a category filter, as onLoadGoodsBySort does.
				if(gsm.IsSelected){
					szSort=gsm.Gsid==-1?"":String.valueOf(gsm.Gsid);
				}
			}
			return markViewModel.queryShopGoods(mShopInfo.ID, nPageNum++, szSort);
		}

		@Override
		public void onMainExecute(Object result) {
			// Only null counts as a failure here, while the other loaders test for a list.
			if(result==null){
			Utility.showMessage(mCtx, markViewModel.ERROR_MSG);
		   }else{
		 ArrayList<GoodsModel>  arrayGoodsTmp=(ArrayList<GoodsModel>)result;
			  if(arrayGoodsTmp.size()==0){
				  Utility.ToastMake(mCtx, "没有更多了");
			  }else{
			   handleHasPurchase(arrayGoodsTmp);
			   arrayGoodsModel.addAll(arrayGoodsTmp);
		       adapterGoods.notifyDataSetChanged();
			  }
		   }
		   // Runs in every branch, so the pull-up indicator always stops.
		   lv_shop_goods.onRefreshComplete();
		}
	    
	  }, false);
	}
	
	//刷新商品
    private void onRefreshGoods(){
       mProgressDlg.showDialog(new EventsInProgressDlg(){

		@Override
		public Object doInBackground(String... params) {
			// Waits one second off the UI thread and returns without reloading any goods;
			// onMainExecute only closes the pull indicator.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		public void onMainExecute(Object result) {
			
			lv_shop_goods.onRefreshComplete();
		}
    	   
       }, false);
    }

}
