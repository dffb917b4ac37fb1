/*
 * Builds one OrderPage per column and keeps them in the static page_orders. Each pager page is a
 * fresh ItemFragment that carries only its position and looks up its Order there. Tab titles come
 * from each column's name, and the page count equals the list size.
 */
package com.vallaria.orderpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.vallaria.model.ColumnModel;

import java.util.ArrayList;

/**
 * 可变tab选项页适配器
 * 
 */
public class TabPageIndicatorAdapter extends FragmentPagerAdapter {

	
	/**
	 * Static and shared with ItemFragment; each new adapter replaces the list, so fragments read
	 * the Orders of the latest adapter.
	 */
	public static ArrayList<Order> page_orders;

	@SuppressLint("UseSparseArrays")
	public TabPageIndicatorAdapter(Context ctx,
			ArrayList<ColumnModel> arrayColumns, FragmentManager fm,
			ViewPager vp) {
		super(fm);

		page_orders = new ArrayList<Order>();

		for (int i = 0; i < arrayColumns.size(); i++) {
			OrderPage orderPage = new OrderPage();
			orderPage.columnModel = arrayColumns.get(i);
			page_orders.add(orderPage);
		}
	}

	@Override
	public Fragment getItem(int position) {

		// The fragment carries only its index; all loaded data and views live in the matching
		// Order, which outlives the fragment.
		Fragment fragment = new ItemFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;

	}

	@Override
	public CharSequence getPageTitle(int position) {
		return page_orders.get(position).columnModel.Column;

	}

	@Override
	public int getCount() {
		return page_orders.size();
	}

}
