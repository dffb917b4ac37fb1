/*
 * Feeds a pager with ad fragments from a list the caller supplies, returning the fragment at each
 * page position and using the list size as the page count.
 */
package com.vallaria.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.vallaria.mainfragment.AdIndicatorFragment;

import java.util.ArrayList;

//广告分页适配器
public class AdIndicatorAdapter extends FragmentPagerAdapter {
	
	/**
	 * This is the caller's own list, not a copy, and both getItem and getCount read it directly.
	 */
	ArrayList<AdIndicatorFragment> mArrayAdIndFrg;

	public AdIndicatorAdapter(FragmentManager fm, ArrayList<AdIndicatorFragment> arrayAdIndFrg) {
		super(fm);
		mArrayAdIndFrg = arrayAdIndFrg;
	}
	
	@Override
	public Fragment getItem(int position) {
		return mArrayAdIndFrg.get(position);
	}

	@Override
	public int getCount() {
		return mArrayAdIndFrg.size();
	}

}
