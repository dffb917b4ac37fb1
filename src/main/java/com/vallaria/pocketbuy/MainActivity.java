/*
 * Hosts the three bottom tabs and swaps the fragments behind them. onCreate opens the local
 * database into GlobalSetting, starts the push service and turns push on or off from a stored
 * preference, then wires the tabs and builds the fragments. All three fragments are added hidden
 * once; showSelectFragment then hides lastFragment and shows the chosen one. A launch with the
 * fromPush extra opens the order tab directly; otherwise the shop tab opens and a location client
 * starts feeding the shop fragment.
 */
package com.vallaria.pocketbuy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bytfish.map.BytfishBDLocationListener;
import com.igexin.sdk.PushManager;
import com.vallaria.mainfragment.MainShopFragment;
import com.vallaria.mainfragment.MineFragment;
import com.vallaria.mainfragment.OrderFragment;
import com.vallaria.model.ConstValue;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.utils.Utility;
import com.vallaria.viewmodel.MoreViewModel;

@SuppressLint("Override") 
public class MainActivity extends FragmentActivity {
	private TextView txvmain_tab_shop;
	private TextView txvmain_tab_mine;
	private TextView txvmain_tab_more;

    private Drawable draw_tab_mine_pressed;
	private Drawable draw_tab_more_pressed;
	private Drawable draw_tab_shop_normal;
	private Drawable draw_tab_mine_normal;
	private Drawable draw_tab_more_normal;
	private Drawable draw_tab_shop_pressed;

    Context mCtx;
    Intent mIntent;
    /**
     * Stored as each tab's view tag; resetTabStatus reads the tag back to choose the fragment.
     */
    final int TAB_SHOP = 1;
	final int TAB_MINE = 2;
	final int TAB_MORE = 3;
	
	LocationClient mLocationClient = null;
	BytfishBDLocationListener mListener;
	
	MineFragment mineFragment;
	OrderFragment orderFragment;
	/**
	 * The fragment shown now; showSelectFragment hides it on the next switch and onKeyDown checks
	 * it.
	 */
	Fragment lastFragment;
	MainShopFragment mainShopFragment;
	
	MoreViewModel moreViewModel;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Stores the application context, not this activity, for the push service, toasts and the
        // location listener.
        mCtx = this.getApplicationContext();
        moreViewModel = new MoreViewModel();
        
        GlobalSetting.dbMgr = Utility.loadedDB(this, "pm.sqlite");
        PushManager.getInstance().initialize(mCtx);
        // Read on every launch, so the push service state follows the stored setting.
        boolean bPush = moreViewModel.getBooleanParamValue(moreViewModel.PN_PUSH);
        if (bPush) {
			PushManager.getInstance().turnOnPush(mCtx);
		} else {
			PushManager.getInstance().turnOffPush(mCtx);
		}
        initControl(); 
        initData();
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private void initControl(){ 
    	txvmain_tab_shop = (TextView) findViewById(R.id.txvmain_tab_shop);
		txvmain_tab_shop.setTag(TAB_SHOP);
		txvmain_tab_shop.setOnClickListener(txvmain_tab_onClicked());

		txvmain_tab_mine = (TextView) findViewById(R.id.txvmain_tab_mine);
		txvmain_tab_mine.setTag(TAB_MINE);
		txvmain_tab_mine.setOnClickListener(txvmain_tab_onClicked()); 
		
		txvmain_tab_more = (TextView) findViewById(R.id.txvmain_tab_more);
		txvmain_tab_more.setTag(TAB_MORE);
		txvmain_tab_more.setOnClickListener(txvmain_tab_onClicked());  
		
		// Read in initControl because initData, which runs next, takes the fromPush extra from it.
		mIntent = getIntent();
		
    }
    
    private void initData(){
    	draw_tab_shop_normal = getDrawableRes(R.drawable.ic_menu_poi_off);
		draw_tab_shop_pressed = getDrawableRes(R.drawable.ic_menu_poi_on);
		draw_tab_mine_normal = getDrawableRes(R.drawable.ic_menu_user_off);
		draw_tab_mine_pressed = getDrawableRes(R.drawable.ic_menu_user_on);
		draw_tab_more_normal = getDrawableRes(R.drawable.ic_menu_more_off);
		draw_tab_more_pressed = getDrawableRes(R.drawable.ic_menu_more_on);
		
		setDrawableBounds(draw_tab_shop_normal);
		setDrawableBounds(draw_tab_shop_pressed);

		setDrawableBounds(draw_tab_mine_normal);
		setDrawableBounds(draw_tab_mine_pressed);

		setDrawableBounds(draw_tab_more_normal);
		setDrawableBounds(draw_tab_more_pressed);
		// False when the extra is absent, so a normal launch opens the shop tab.
		boolean bFromPush = mIntent.getBooleanExtra("fromPush", false); 
		
        orderFragment = new OrderFragment();
        orderFragment.mainActivity = this;
        // With fromPush the order fragment is flagged as needing data, since showSelectFragment is
        // called below with loadData false.
        orderFragment.isNeedLoadData = bFromPush;
        mineFragment = new MineFragment(); 
        mainShopFragment = new MainShopFragment();
        mainShopFragment.mSupportFragmentMgr = getSupportFragmentManager();
        
        addAllFragment();
        
		// The mine tab is paired with orderFragment and the more tab with mineFragment; location
		// tracking starts only on a normal launch.
		if (bFromPush) {
			setSelected(txvmain_tab_mine, draw_tab_mine_pressed);
			showSelectFragment(orderFragment, false); 
		} else {
			setSelected(txvmain_tab_shop, draw_tab_shop_pressed);
			showSelectFragment(mainShopFragment, true); 
			initBaiduInfo(); 
		}
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are only passed on to super.
		if (resultCode == RESULT_OK) {
			if (requestCode == ConstValue.RC_MY_PURCHARE_CAR) {
				resetTabStatus(txvmain_tab_shop);
				showSelectFragment(mainShopFragment, true);
				
			} else if (requestCode == ConstValue.RC_SETTING) {
				mineFragment.onLogoutSuccess();
			} else if (requestCode == ConstValue.RC_ORDER_LOGIN
					|| requestCode == ConstValue.RC_GO_SHOP) {
				orderFragment.loadData();
			} 
		}
		// Called for every result, so the support library can still hand results to fragments.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    private void initBaiduInfo(){
    	mListener = new BytfishBDLocationListener(mCtx);
    	mListener.mainShopFragment = mainShopFragment;
    	// The same client is handed to mainShopFragment, while the listener gets the fragment to
    	// deliver locations to.
    	mLocationClient = new LocationClient(getApplicationContext()); 
		mLocationClient.registerLocationListener(mListener); 
		mainShopFragment.mLocationClient = mLocationClient;
		LocationClientOption option = new LocationClientOption();
		// High accuracy with GPS on, Baidu bd09ll coordinates, and address, description and nearby
		// POI data included.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }
    
    private long exitTime = 0;
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bHandle = true;
    	// The shop fragment gets the key first, but only while it is the shown fragment; if it
    	// consumes the key, nothing else runs.
    	if (lastFragment == mainShopFragment && mainShopFragment.onKeyDown(keyCode, event) ) {
			return true;
		} else { 
		
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	            // Two back presses within 2000 ms exit. The first at t shows the toast and sets
	            // exitTime to t; a second at t+1500 ends the process, while one at t+2500 shows
	            // the toast again. Because exitTime starts at 0, the first press always toasts.
	            if ((System.currentTimeMillis() - exitTime) > 2000) {
	            	Toast.makeText(mCtx, "再按一次退出程序", Toast.LENGTH_SHORT).show();
	        		exitTime = System.currentTimeMillis();
	            } else {
	            	System.exit(0);
	            }
			} else {
				bHandle = super.onKeyDown(keyCode, event);
			}
		} 
		// True for back presses, otherwise the base class's answer.
		return bHandle;
	} 
    private View.OnClickListener txvmain_tab_onClicked(){
    	// Each tab gets its own listener instance, and all of them forward the tapped view to
    	// resetTabStatus.
    	return new View.OnClickListener() { 
            @Override 
            public void onClick(View v) { 
            	resetTabStatus(v);
            }
		}; 
    }
    
    
    private void setTabToNormalStatus(TextView txv, Drawable drawable){
    	txv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null); 
		txv.setTextColor(getColorRes(R.color.light_black)); 
    }
    
    private void resetTabStatus(View v){
    	if (v instanceof TextView) {
			// An untagged TextView only toasts an error and changes nothing.
			if (v.getTag() != null) {
				setTabToNormalStatus(txvmain_tab_shop, draw_tab_shop_normal);
				
				setTabToNormalStatus(txvmain_tab_mine, draw_tab_mine_normal);
				
				setTabToNormalStatus(txvmain_tab_more, draw_tab_more_normal);
				
				// Tag 1 shows the shop fragment, 2 the order fragment and 3 the mine fragment;
				// with any other tag draw stays null, so the tapped tab loses its top icon and no
				// fragment changes.
				int nTabID = Utility.getSafeInt32(v.getTag());
				Drawable draw = null;
				switch (nTabID) { 
				case TAB_SHOP:
					draw = draw_tab_shop_pressed;
					showSelectFragment(mainShopFragment, true);
					
					break;
				case TAB_MINE:
					draw = draw_tab_mine_pressed;
					showSelectFragment(orderFragment, true);
					break;
				case TAB_MORE:
					draw = draw_tab_more_pressed;
					showSelectFragment(mineFragment, true);
					break;
				default:
					break;
				}
				
				TextView txv = (TextView) v;
				setSelected(txv, draw);
			} else {
				Utility.ToastMake(mCtx, "tab show error!");
			} 
		}
    }
    
    public void setMainPage(){
    	resetTabStatus(txvmain_tab_shop);
    	showSelectFragment(mainShopFragment, true);
		
    }
    private void setSelected(TextView txv, Drawable drawable){ 
    	txv.setTextColor(getColorRes(R.color.main_tab_selected));
		txv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null); 
    }
    
    private void addAllFragment(){
    	FragmentManager frgMgr = getSupportFragmentManager(); 
    	FragmentTransaction transaction = frgMgr.beginTransaction();
    	transaction.add(R.id.fragmentmain_content, mainShopFragment); 
    	transaction.add(R.id.fragmentmain_content, orderFragment); 
    	transaction.add(R.id.fragmentmain_content, mineFragment);  
    	
    	transaction.hide(mainShopFragment);
    	transaction.hide(orderFragment);
    	transaction.hide(mineFragment); 
    	// Added once and never removed, so switching tabs keeps each fragment's state and only
    	// toggles visibility.
    	transaction.commit(); 
    }
    
    private void showSelectFragment(Fragment fragment, boolean loadData){
    	FragmentManager frgMgr = getSupportFragmentManager();   
		FragmentTransaction transaction = frgMgr.beginTransaction();
		if(lastFragment != null){
	    	transaction.hide(lastFragment);
		}
		
		// Order data reloads only when switching to orderFragment with loadData true; other
		// fragments load nothing here.
		if(fragment == orderFragment && loadData){
		 	((OrderFragment)fragment).loadData();
		}
		
		transaction.show(fragment);
		// commitAllowingStateLoss does not throw when the activity's state has already been saved,
		// as plain commit would.
		transaction.commitAllowingStateLoss();
		lastFragment = fragment;
    }
    
    private Drawable getDrawableRes(int rsid){
		return getResources().getDrawable(rsid);
	}
	
	private int getColorRes(int rsid){
		return getResources().getColor(rsid);
	}
	
		
	private void setDrawableBounds(Drawable drawable){
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	}
    
    
}
