/*
 * Shows the user's orders in four swipeable tabs: all, awaiting delivery, in delivery and history.
 * Each tab is tied to an OrderEnum value through a ColumnModel and served by
 * TabPageIndicatorAdapter. The tab that opens first comes from the intent.
 */
package com.vallaria.mine;

import android.support.v4.view.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.vallaria.model.ColumnModel;
import com.vallaria.model.OrderEnum;
import com.vallaria.orderpage.TabPageIndicatorAdapter;
import com.vallaria.pocketbuy.BaseFragmentActivity;
import com.vallaria.pocketbuy.R;

import java.util.ArrayList;

public class OrderActivity extends BaseFragmentActivity {
	private TabPageIndicatorAdapter adapter;
	private ViewPager viewPager;
	private TabPageIndicator indicator;
	OrderEnum enumOrder;

	ArrayList<ColumnModel> arrayColumns = null;// 栏目列表

	@Override
	public void onBaseCreate() {
		setContentView(R.layout.activity_order);
	}

	@Override
	public void initConrol() {
		setStatusTitle("我的订单");
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setOffscreenPageLimit(0);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);

	}

	@Override
	public void initData() {
		// The "orderType" extra is an index into OrderEnum.values() and defaults to 0. A value
		// outside that range throws ArrayIndexOutOfBoundsException.
		enumOrder = OrderEnum.values()[mIntent.getIntExtra("orderType", 0)];
		arrayColumns = new ArrayList<ColumnModel>();
		ColumnModel cm = new ColumnModel();
		cm.EnumOrder = OrderEnum.ORDER_ALL;
		cm.Column = "全部";
		arrayColumns.add(cm);
		ColumnModel cm1 = new ColumnModel();
		cm1.EnumOrder = OrderEnum.ORDER_WAIT;
		cm1.Column = "待配送";
		arrayColumns.add(cm1);
		ColumnModel cm2 = new ColumnModel();
		cm2.EnumOrder = OrderEnum.ORDER_WAITING;
		cm2.Column = "配送中";
		arrayColumns.add(cm2);
		ColumnModel cm3 = new ColumnModel();
		cm3.EnumOrder = OrderEnum.ORDER_HISTORY;
		cm3.Column = "历史订单";
		arrayColumns.add(cm3);
		adapter = new TabPageIndicatorAdapter(mCtx, arrayColumns,
				getSupportFragmentManager(), viewPager);
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);

		// The page index used is the enum's ordinal, so the right tab opens only while the columns
		// above are added in OrderEnum's declaration order.
		viewPager.setCurrentItem(enumOrder.ordinal());
	}
}
