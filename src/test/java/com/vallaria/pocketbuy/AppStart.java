/*
 * Runs the app's real start once and prints what the home screen shows: the backend base URL, the
 * location label and one line per shop with its name, type and service range. It does not extend
 * AppTestBase, so no server is started for it, and the pocketbuy.server and pocketbuy.location
 * properties have to come from the JVM command line.
 */
package com.vallaria.pocketbuy;

import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vallaria.utils.HttpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The app's start in its host, Robolectric (see README): the guide, then the home screen, printed,
 * from the backend at -Dpocketbuy.server and the location at -Dpocketbuy.location.
 */
@RunWith(PocketBuyTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		MainActivity main = AppTestBase.enterMainThroughGuide();
		ListView lv = ((PullToRefreshListView) main.findViewById(R.id.lv_main_shopinfo)).getRefreshableView();
		StringBuilder sb = new StringBuilder("\n== PocketBuy home screen (backend " + HttpHelper.getPerfixUrl() + ") ==\n");
		sb.append("location: ").append(((TextView) main.findViewById(R.id.txv_main_location)).getText()).append('\n');
		// Adapter positions from getHeaderViewsCount up to the count minus the footers are the
		// shop rows; the pull-to-refresh header and footer are skipped.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			sb.append(String.format("shop: %s | %s | %s%n", AppTestBase.text(row, R.id.txv_item_shopname),
					AppTestBase.text(row, R.id.txv_item_shoptype), AppTestBase.text(row, R.id.txv_item_serverrange)));
		}
		System.out.println(sb);
	}
}
