/*
 * Drives the home screen under Robolectric, covering location, ads, the city picker, the shop type
 * menu, search and the back key. Shop rows are read by asking the list's adapter for fresh views
 * past its headers. The location comes from the pocketbuy.location system property; with it
 * cleared and no saved city, locating fails. A city choice reaches the home screen only as an
 * activity result, which the test delivers by hand.
 */
package com.vallaria.pocketbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vallaria.adapter.AdIndicatorAdapter;
import com.vallaria.mainfragment.AdIndicatorFragment;
import com.vallaria.viewmodel.MarketMainViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class HomeScreenTest extends AppTestBase {

	private static MainActivity startMain() {
		// Setup returns before the shops arrive, so this waits for at least one shop row.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the home screen's shops", () -> shopRows(main) > 0);
		return main;
	}

	private static String shopName(MainActivity main, int i) {
		ListView lv = ((PullToRefreshListView) main.findViewById(R.id.lv_main_shopinfo)).getRefreshableView();
		// getView with a null convertView builds a new row for position i past the header views,
		// whether or not that row is on screen.
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
		return ((TextView) row.findViewById(R.id.txv_item_shopname)).getText().toString();
	}

	private static Drawable adImage(MainActivity main, int i) {
		AdIndicatorAdapter ads = (AdIndicatorAdapter) ((ViewPager) main.findViewById(R.id.viewPagerAd)).getAdapter();
		// Reads the picture from the ad fragment's own view, so the fragment must already be
		// built.
		return ((ImageView) ads.getItem(i).getView().findViewById(R.id.img_indicator_ad)).getDrawable();
	}

	/** The located district's shops and the ads' image URLs; a failed location with no saved city opens the picker. */
	@Test
	public void locatedDistrictListsShopsAndAdsElseOpensCityPicker() {
		MainActivity main = startMain();
		assertEquals("西湖区", text(main, R.id.txv_main_location));
		assertEquals(4, shopRows(main));
		assertEquals("惠民便利店", shopName(main, 0));
		AdIndicatorAdapter ads = (AdIndicatorAdapter) ((ViewPager) main.findViewById(R.id.viewPagerAd)).getAdapter();
		assertEquals(4, ads.getCount());
		// Each ImgUrl is the backend's base plus /img/adN.png, with N counting from 1.
		for (int i = 0; i < 4; i++)
			assertEquals("http://127.0.0.1:" + server.getPort() + "/img/ad" + (i + 1) + ".png",
					((AdIndicatorFragment) ads.getItem(i)).ImgUrl);

		// With no location property and no saved city, the app asks for a city instead of loading
		// shops.
		System.clearProperty("pocketbuy.location");
		// Counts the timer threads alive before this screen, to compare with the count after it is
		// destroyed.
		long timers = timerThreads();
		ActivityController<MainActivity> failedScreen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity failed = failedScreen.get();
		// Idling processes the failed location and the picker's start.
		shadowOf(Looper.getMainLooper()).idle();
		Intent picker = shadowOf(failed).getNextStartedActivityForResult().intent;
		assertEquals(CityCoverActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(0, shopRows(failed));
		// the ads arrive only with the picked city, after ad 0 was built: the placeholder, then
		// the picture (the stand-in's are 16 px wide)
		assertEquals(R.drawable.image_loading_q, shadowOf(adImage(failed, 0)).getCreatedFromResId());
		// Delivering the picked city is what starts the shop and ad loads.
		shadowOf(failed).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("location", LOCATION));
		waitFor("ad 0's picture", () -> ((BitmapDrawable) adImage(failed, 0)).getBitmap().getWidth() == 16);
		// the ads' auto-scroll timer ends with the screen
		failedScreen.destroy();
		// The count must fall back to the earlier figure, meaning the ad timer's thread ended with
		// onDestroy.
		waitFor("the ad timer's end", () -> timerThreads() <= timers);
	}

	private static long timerThreads() {
		// java.util.Timer names its threads Timer-N by default, so this counts every such thread
		// in the JVM, not only the ad timer's.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/** Tapping the location opens the picker; the chosen area reloads the list and is saved. */
	@Test
	public void choosingCoveredCityReloadsShopsAndSavesIt() {
		MainActivity main = startMain();
		main.findViewById(R.id.txv_main_location).performClick();
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CityCoverActivity.class.getName(), picker.getComponent().getClassName());

		CityCoverActivity city = Robolectric.buildActivity(CityCoverActivity.class, picker).setup().get();
		ListView lv = (ListView) city.findViewById(R.id.lv_city_cover);
		// The covered areas load asynchronously; three are expected.
		waitFor("the covered areas", () -> lv.getAdapter().getCount() == 3);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("浙江省·杭州市·上城区", ((TextView) row.findViewById(R.id.txv_item_citycover)).getText().toString());
		// Clicking position 1 returns that area as the location extra and finishes the picker.
		lv.performItemClick(row, 1, 1);
		assertTrue(city.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
		Intent result = shadowOf(city).getResultIntent();
		assertEquals("浙江省·杭州市·上城区", result.getStringExtra("location"));

		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, result);
		waitFor("上城区's shops", () -> shopRows(main) > 0);
		assertEquals(2, shopRows(main));
		assertEquals("家常饭店", shopName(main, 0));
		// The location label shows only the district part of the chosen area.
		assertEquals("上城区", text(main, R.id.txv_main_location));
		MarketMainViewModel vm = new MarketMainViewModel();
		// The choice is stored as the PN_CITY parameter, where a later start can read it.
		assertEquals("浙江省·杭州市·上城区", vm.getParamValue(vm.PN_CITY));
	}

	/** The type menu's 便利店 reloads only type-1 shops and shows the chosen type. */
	@Test
	public void shopTypeMenuFiltersShops() {
		MainActivity main = startMain();
		main.findViewById(R.id.ll_main_shoptype).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		LinearLayout menu = (LinearLayout) pop.getContentView().findViewById(R.id.ll_menu);
		// The type menu is a popup whose child 1 is the 便利店 entry.
		assertEquals("便利店", ((TextView) menu.getChildAt(1)).getText().toString());
		menu.getChildAt(1).performClick();
		// Picking an entry closes the popup and reloads the list for that type.
		assertFalse(pop.isShowing());
		waitFor("the filtered shops", () -> shopRows(main) > 0);
		assertEquals(1, shopRows(main));
		assertEquals("惠民便利店", shopName(main, 0));
		assertEquals("便利店", text(main, R.id.txv_selmenu));
	}

	/** The search action lists the shops whose name holds the query. */
	@Test
	public void searchActionFindsShopsByName() {
		MainActivity main = startMain();
		EditText query = (EditText) main.findViewById(R.id.edt_query);
		query.setText("鲜果");
		// The editor's search action starts the query with the typed text, and a partial name
		// matches.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("the found shops", () -> shopRows(main) > 0);
		assertEquals(1, shopRows(main));
		assertEquals("鲜果时光", shopName(main, 0));
	}

	/** One back press on the home screen only shows the exit toast. */
	@Test
	public void backOnceShowsExitToast() {
		MainActivity main = startMain();
		// the app's clock (uptime here) must be past the 2 s window, as a real wall clock is
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(SystemClock.uptimeMillis() > 2000);
		// A single back press shows the toast only, and the screen keeps running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", latestToast());
		assertFalse(main.isFinishing());
	}
}
