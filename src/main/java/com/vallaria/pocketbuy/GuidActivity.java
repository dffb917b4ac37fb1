/*
 * Runs a four-page introduction in a ViewPager, with a RubberIndicator tracking the current page.
 * Each page is an AdIndicatorFragment carrying a bundled drawable and an empty ImgUrl. The fourth
 * page is flagged isLast and given this activity as its context. Page changes step the indicator
 * one position toward the new page.
 */
package com.vallaria.pocketbuy;

import android.support.v4.view.ViewPager;

import com.liangfeizc.RubberIndicator;
import com.vallaria.adapter.AdIndicatorAdapter;
import com.vallaria.mainfragment.AdIndicatorFragment;

import java.util.ArrayList;

public class GuidActivity extends BaseFragmentActivity {

	ViewPager viewPagerGuid;
	ArrayList<AdIndicatorFragment> arrayimgsIndicatorFrg;
	RubberIndicator rubber;
	

	@Override
	public void onBaseCreate() {
		setContentView(R.layout.activity_guid);
	}

	@Override
	public void initConrol() {
		viewPagerGuid = (ViewPager) findViewById(R.id.viewPagerGuid);
		rubber = (RubberIndicator) findViewById(R.id.rubber);
	}

	@Override
	public void initData() {
		// Must match the four fragments added below, or the indicator and the pages drift apart.
		rubber.setCount(4);
		
		arrayimgsIndicatorFrg = new ArrayList<AdIndicatorFragment>();
		AdIndicatorFragment adIndFrg = new AdIndicatorFragment();
		adIndFrg.ImgUrl = "";
		adIndFrg.drawable = getResources().getDrawable(R.drawable.g1);
		arrayimgsIndicatorFrg.add(adIndFrg);
		
		AdIndicatorFragment adIndFrg1 = new AdIndicatorFragment();
		adIndFrg1.ImgUrl = "";
		adIndFrg1.drawable = getResources().getDrawable(R.drawable.g2);
		arrayimgsIndicatorFrg.add(adIndFrg1);
		
		AdIndicatorFragment adIndFrg2 = new AdIndicatorFragment();
		adIndFrg2.ImgUrl = "";
		adIndFrg2.drawable = getResources().getDrawable(R.drawable.g3);
		arrayimgsIndicatorFrg.add(adIndFrg2);
		
		AdIndicatorFragment adIndFrg3 = new AdIndicatorFragment();
		adIndFrg3.ImgUrl = "";
		adIndFrg3.drawable = getResources().getDrawable(R.drawable.g4);
		adIndFrg3.isLast = true;
		adIndFrg3.ctx = this;
		arrayimgsIndicatorFrg.add(adIndFrg3);
		
		viewPagerGuid.setAdapter(new AdIndicatorAdapter(getSupportFragmentManager(), arrayimgsIndicatorFrg));
		viewPagerGuid.setOnPageChangeListener(new GuidIndicatorOnPageChangeListener());
	}
	
	private class GuidIndicatorOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Each selection moves the indicator a single step: going from page 1 with focus 1 to
			// page 2 gives 2 > 1, so moveToRight runs; an equal or smaller position moves it left.
			int focusPosition = rubber.getFocusPosition();
			if (position > focusPosition) {
				rubber.moveToRight();
			} else {
				rubber.moveToLeft();
			}
		}

	}

}
