/*
 * Placeholder screen that shows a layout titled as a feature still in development.
 */
package com.vallaria.pocketbuy;

public class DevloperActivity extends BaseActivity{

	@Override
	public void onBaseCreate() {
		setContentView(R.layout.activity_devlopering);
	}

	@Override
	public void initConrol() {
		setStatusTitle("功能开发中");
	}

	@Override
	public void initData() {
		
	}

}
