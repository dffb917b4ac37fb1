/*
 * Comment tab of the shop screen: it inflates fragment_shop_judge, and its control and data hooks
 * are empty, so only the layout shows.
 */
package com.vallaria.goods;

import android.view.LayoutInflater;
import android.view.View;

import com.vallaria.mainfragment.BaseFragment;
import com.vallaria.pocketbuy.R;

/**
 * 商家评论工坊
 */
public class JudgeFragment extends BaseFragment {

	@Override
	public View setView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_shop_judge, null);
	}

	@Override
	public void initControl(View view) {

	}

	@Override
	public void initData(View view) {
	}

	
}
