/*
 * Holds the shared setup and helpers for the app's Robolectric tests. The @Before method must
 * finish before any screen is built, since it starts the server, sets the properties and reopens
 * the database; @After stops the server and clears the properties. The static helpers let tests
 * wait for background requests, walk the guide into the home screen, log in without the login
 * screen, and read toasts, dialogs and view texts.
 */
package com.vallaria.pocketbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.liangfeizc.RubberIndicator;

import com.vallaria.utils.GlobalSetting;
import com.vallaria.utils.Utility;
import com.vallaria.viewmodel.MineViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Each test gets a fresh backend stand-in on a free port, the address setting pointing at it,
 * the location setting on a covered district, and the app's static state as on a new start.
 */
@RunWith(PocketBuyTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Location in province·city·district form.
	 */
	public static final String LOCATION = "浙江省·杭州市·西湖区";
	/** The stand-in's registered user. */
	public static final String ACCOUNT = "13800138000", PASSWORD = "123456";

	protected ShopServer server;

	@Before
	public void startBackend() {
		// Port 0 lets the server take a free port; getBaseUrl then reports where it listens.
		server = ShopServer.start(0);
		System.setProperty("pocketbuy.server", server.getBaseUrl());
		System.setProperty("pocketbuy.location", LOCATION);
		// GlobalSetting is static, so the user, cid, reload flag and region are cleared to keep
		// one test's login or location out of the next.
		GlobalSetting.user = null;
		GlobalSetting.cid = null;
		GlobalSetting.isNeededReload = false;
		GlobalSetting.Province = GlobalSetting.City = GlobalSetting.District = null;
		// Reopening the database first copies it from assets when no copy exists.
		GlobalSetting.dbMgr = Utility.loadedDB(RuntimeEnvironment.getApplication(), GlobalSetting.DATABASENAME);
	}

	@After
	public void stopBackend() {
		server.stop();
		// Clearing the properties after stopping leaves no setting naming the closed server.
		System.clearProperty("pocketbuy.server");
		System.clearProperty("pocketbuy.location");
	}

	/** Idles the main looper, letting background work finish, until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The 15-second deadline is wall-clock time, since background work advances in real time
		// and not with the looper's clock.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked after idling and before the deadline, so a condition met by
			// the last idle still passes.
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// Sleeping between polls gives background threads time to post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Launches GuidActivity, swipes to the last guide page (the indicator following), taps its
	 * entry and starts the MainActivity it asks for, waiting until the home screen lists shops.
	 */
	public static MainActivity enterMainThroughGuide() {
		GuidActivity guid = Robolectric.buildActivity(GuidActivity.class).setup().get();
		ViewPager pager = (ViewPager) guid.findViewById(R.id.viewPagerGuid);
		RubberIndicator rubber = (RubberIndicator) guid.findViewById(R.id.rubber);
		// Pages 1 to 3 are visited one at a time, and the indicator must follow each one; the last
		// guide page is at index 3.
		for (int i = 1; i < 4; i++) {
			pager.setCurrentItem(i, true);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, rubber.getFocusPosition());
		}
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
		// finds the fragment of page 3.
		guid.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerGuid + ":3")
				.getView().findViewById(R.id.txv_guid_entry).performClick();
		Intent next = shadowOf(guid).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Tapping the entry must both start MainActivity and finish the guide.
		assertTrue(guid.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Returns only once the first request has filled the shop list.
		waitFor("the home screen's shops", () -> shopRows(main) > 0);
		return main;
	}

	/** Rows of the home screen's shop list, without the pull-to-refresh header and footer. */
	public static int shopRows(MainActivity main) {
		ListView lv = ((PullToRefreshListView) main.findViewById(R.id.lv_main_shopinfo)).getRefreshableView();
		// Before the first load the adapter can be null, which counts as 0 rows.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Logs the stand-in's user in through the app's own view model, as LoginActivity does. */
	public static void login() {
		// Fails the test at once if the server rejects the account.
		GlobalSetting.user = new MineViewModel().getUserInfo(ACCOUNT, PASSWORD);
		assertNotNull(GlobalSetting.user);
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the latest XTDialog (Utility.showMessage). */
	public static String latestDialogMessage() {
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Expects the latest dialog to be an XTDialog with this content view; with no dialog shown
		// this throws.
		return ((TextView) dlg.findViewById(R.id.txvdlgContent)).getText().toString();
	}

	/** Taps OK on the latest XTDialog. */
	public static void clickDialogOk() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_OK).performClick();
	}

	public static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}
}
