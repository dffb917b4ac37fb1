/*
 * Drives the orders tab on the home screen and the per-status order screen against the backend,
 * checking both the screen and the server's stored orders. pull fakes a pull-to-refresh gesture
 * with touch events and waits for its load, and the cart tests share it. serverGone and a silent
 * socket make loads fail or hang by pointing the pocketbuy.server property elsewhere, and the
 * tests restore it afterwards. placeOrders adds orders through the app's view model, so it needs a
 * logged-in user.
 */
package com.vallaria.pocketbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vallaria.mainfragment.GoodsListActivity;
import com.vallaria.mine.LoginActivity;
import com.vallaria.mine.OrderActivity;
import com.vallaria.model.ConstValue;
import com.vallaria.model.OrderEnum;
import com.vallaria.model.OrderPayModel;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.viewmodel.MarketMainViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer;

public class OrdersTest extends AppTestBase {

	/** Orders tab: login prompt, login for result, the user's orders newest first, an order's goods. */
	@Test
	public void ordersTabLogsInListsOrdersAndOpensOne() throws Exception {
		// Entering through the guide leaves the user logged out, so the tab shows the login
		// prompt.
		MainActivity main = enterMainThroughGuide();
		main.findViewById(R.id.txvmain_tab_mine).performClick();
		View frag = main.orderFragment.getView();
		assertEquals(View.VISIBLE, frag.findViewById(R.id.ll_login).getVisibility());
		assertEquals("您还没有登录,请登录后查看订单", text(frag, R.id.txv_show));
		assertEquals("登录", text(frag, R.id.btn_show));
		frag.findViewById(R.id.btn_show).performClick();
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), req.intent.getComponent().getClassName());
		// The request code ties the login result to the orders tab.
		assertEquals(ConstValue.RC_ORDER_LOGIN, req.requestCode);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, req.intent).setup().get();
		((EditText) login.findViewById(R.id.edt_login_uname)).setText(ACCOUNT);
		((EditText) login.findViewById(R.id.edt_login_pwd)).setText(PASSWORD);
		login.findViewById(R.id.btn_login_login).performClick();
		waitFor("login", login::isFinishing);
		// The login screen's result is forwarded to the home screen by hand, and that result
		// starts the orders load.
		shadowOf(main).receiveResult(req.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		ListView lv = ((PullToRefreshListView) frag.findViewById(R.id.lv_main_order)).getRefreshableView();
		// shown reads laid-out rows only, so this waits until three orders are on screen. The
		// fourth is checked through the adapter below.
		waitFor("the user's orders on screen", () -> shown(lv, R.id.txv_name).equals(Arrays.asList("惠民便利店", "老街小吃", "鲜果时光")));
		assertEquals(View.GONE, frag.findViewById(R.id.ll_login).getVisibility());
		String[] shops = { "惠民便利店", "老街小吃", "鲜果时光", "惠民便利店" };
		for (int i = 0; i < 4; i++)
			assertEquals(shops[i], text(row(lv, i), R.id.txv_name));
		View newest = row(lv, 0);
		// The newest order comes first, with its time and state text.
		assertEquals("2025-03-04 09:45:10", text(newest, R.id.txv_dt));
		assertEquals("交易成功", text(newest, R.id.txv_state));

		newest.findViewById(R.id.ll_main).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsListActivity.class.getName(), next.getComponent().getClassName());
		GoodsListActivity goods = Robolectric.buildActivity(GoodsListActivity.class, next).setup().get();
		ListView glv = (ListView) goods.findViewById(R.id.lv_goodslist);
		assertEquals(2, glv.getAdapter().getCount());
		assertEquals("红牛", text(glv.getAdapter().getView(0, null, glv), R.id.txv_item_goodsname));
		// Two goods lines, with a total of 34.0 that includes a fee of 0.0.
		assertEquals(" 合计:￥34.0(含配送费￥0.0)", text(goods, R.id.txv_goods_list));

		// Seven more orders: a pull-down shows the newest ten; a pull-up that fails leaves its page for the next one; while
		// a slow pull-down loads, the list it emptied scrolls empty.
		placeOrders(7);
		// 4 + 7 = 11 orders, but a refresh shows only a first page of ten.
		pull(lv, false);
		assertEquals(10, rows(lv));
		// A pull-up against a stopped server fails. The next pull-up against the live one still
		// fetches the eleventh order, so the failed page was not counted as loaded.
		serverGone();
		pull(lv, true);
		System.setProperty("pocketbuy.server", server.getBaseUrl());
		pull(lv, true);
		assertEquals(11, rows(lv));
		// A bound socket that never answers keeps the refresh's request pending.
		try (ServerSocket slow = new ServerSocket(0)) {
			System.setProperty("pocketbuy.server", server.getBaseUrl().replace(":" + server.getPort(), ":" + slow.getLocalPort()));
			PullToRefreshListView ptr = drag(lv, false);
			// The refresh empties the list before its request returns.
			waitFor("the refresh's start", () -> rows(lv) == 0);
			// Scrolling the emptied list must neither fail nor bring back old rows.
			lv.scrollListBy(lv.getHeight());
			assertEquals(Arrays.asList(), shown(lv, R.id.txv_name));
			// Accepting and closing the connection ends the request with an error, and that ends
			// the refresh.
			slow.accept().close();
			waitFor("the refresh's end", () -> !ptr.isRefreshing());
		}
	}

	/** My orders by status: the tabs, cancelling the waiting order, deleting a finished one. */
	@Test
	public void orderTabsFilterByStateAndCancelOrDelete() {
		login();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
				.putExtra("orderType", OrderEnum.ORDER_WAIT.ordinal());
		OrderActivity act = Robolectric.buildActivity(OrderActivity.class, it).setup().get();
		// The tab views are the children of the indicator's first child.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) act.findViewById(R.id.indicator)).getChildAt(0);
		String[] titles = { "全部", "待配送", "配送中", "历史订单" };
		for (int i = 0; i < 4; i++)
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		assertEquals(1, ((ViewPager) act.findViewById(R.id.pager)).getCurrentItem());
		// Tab 0's background is in a different state from the selected tab 1's.
		assertNotEquals(look(tabs.getChildAt(0)), look(tabs.getChildAt(1)));
		TextView last = (TextView) tabs.getChildAt(3);
		// A full-width character is taken as about the text size wide, so four need 4 × textSize
		// of content width, for example 56 px at a text size of 14 px.
		assertTrue("room for 历史订单's four full-width characters", last.getWidth() - last.getTotalPaddingLeft() - last.getTotalPaddingRight() >= 4 * last.getTextSize());

		ListView wait = page(act, 1);
		waitFor("the waiting orders", () -> rows(wait) == 1);
		View row = row(wait, 0);
		assertEquals("(202503011015300001)", text(row, R.id.txv_order_goods_num));
		// A waiting order offers cancel, not delete.
		assertEquals(View.GONE, row.findViewById(R.id.btn_order_del).getVisibility());
		row.findViewById(R.id.btn_order_cancel).performClick();
		assertEquals("确定要取消该订单？", latestDialogMessage());
		clickDialogOk();
		waitFor("the cancel", () -> rows(wait) == 0);
		// The server now stores the cancelled order 1 with state 5.
		assertEquals(5, state(1));

		tabs.getChildAt(3).performClick();
		ListView history = page(act, 3);
		waitFor("the history", () -> rows(history) == 3);
		row = row(history, 1);
		// Row 1 here is an unfinished order, so it offers delete, not cancel.
		assertEquals("交易未完成", text(row, R.id.txv_order_status));
		assertEquals(View.GONE, row.findViewById(R.id.btn_order_cancel).getVisibility());
		row.findViewById(R.id.btn_order_del).performClick();
		assertEquals("确定要删除该订单？", latestDialogMessage());
		clickDialogOk();
		waitFor("the delete", () -> rows(history) == 2);
		// Deleting sets order 3's state to 7 on the server, and its row leaves the history list.
		assertEquals(7, state(3));
		// The order cancelled on the waiting tab, with the same number, is in history and has
		// moved up to row 1.
		assertEquals("(202503011015300001)", text(row(history, 1), R.id.txv_order_goods_num));

		// Both orders fit on one page, so a pull-up finds nothing more and says so.
		pull(history, true);
		assertEquals("没有更多了", latestToast());
		// Switching away and back reloads the history with the same two orders.
		tabs.getChildAt(0).performClick();
		tabs.getChildAt(3).performClick();
		waitFor("the history revisited", () -> rows(history) == 2);

		// Eight more orders: 全部 shows its first ten, and its list scrolls while a revisit reloads them; a pull-up that
		// fails leaves its page for the next one.
		placeOrders(8);
		tabs.getChildAt(0).performClick();
		ListView all = page(act, 0);
		// After eight more orders, 全部 fills a first page of ten.
		waitFor("every order's first page", () -> rows(all) == 10);
		tabs.getChildAt(1).performClick();
		// Returning to 全部 reloads it, and the list is scrolled during that reload; the reload must
		// still end with ten rows.
		tabs.getChildAt(0).performClick();
		all.scrollListBy(all.getHeight());
		waitFor("every order's first page again", () -> rows(all) == 10);
		// Same pattern as on the orders tab: a failed pull-up leaves its page, so the next pull-up
		// brings 11 rows.
		serverGone();
		pull(all, true);
		System.setProperty("pocketbuy.server", server.getBaseUrl());
		pull(all, true);
		assertEquals(11, rows(all));
	}

	private int state(int id) {
		// Looks the order up by Id among the account's server records, returning -1 when no record
		// has that id.
		for (Map<String, Object> o : server.ordersOf(ACCOUNT))
			if (((Number) o.get("Id")).intValue() == id)
				return ((Number) o.get("State")).intValue();
		return -1;
	}

	private static ListView page(OrderActivity act, int i) {
		// Finds a page's fragment by the android:switcher tag from the pager id and position, then
		// takes the list inside its pull-to-refresh wrapper.
		View v = act.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
		return ((PullToRefreshListView) v.findViewById(R.id.lv_order_page)).getRefreshableView();
	}

	/** Which state drawable of its background a tab shows: the selected tab's differs. */
	private static int look(View tab) {
		// Gives -1 for a tab without a background. Otherwise it gives the index of the drawable
		// that the tab's current state selects, so tabs in different states give different
		// numbers.
		return tab.getBackground() == null ? -1 : ((StateListDrawable) tab.getBackground()).findStateDrawableIndex(tab.getDrawableState());
	}

	/**
	 * Scrolls the list to its end (its top) and drags it up (down) there, as a pull for the next page (a refresh), and
	 * waits until the load it starts has ended.
	 */
	static void pull(ListView lv, boolean up) {
		// If the gesture starts no load, isRefreshing is already false and the wait returns at
		// once.
		PullToRefreshListView ptr = drag(lv, up);
		waitFor("the pull's load", () -> !ptr.isRefreshing());
	}

	/** The gesture of pull, without the wait. */
	static PullToRefreshListView drag(ListView lv, boolean up) {
		// Scrolls a screen height at a time until the last or first position is visible, since the
		// gesture counts as a pull only at that end.
		while (up ? lv.getLastVisiblePosition() < lv.getCount() - 1 : lv.getFirstVisiblePosition() > 0)
			lv.scrollListBy(up ? lv.getHeight() : -lv.getHeight());
		// The ListView's grandparent is the PullToRefreshListView that takes the gesture.
		PullToRefreshListView ptr = (PullToRefreshListView) lv.getParent().getParent();
		long t = SystemClock.uptimeMillis();
		float dp = lv.getResources().getDisplayMetrics().density;
		// Finger offsets in dp, 20 ms apart: down at 0, moves to 30, 40 and 300, then up at 300. A
		// pull-up starts 10 px above the bottom and moves up, so at density 2 it reaches height −
		// 10 − 600 px.
		float[] drag = { 0, 30, 40, 300, 300 };
		for (int i = 0; i < drag.length; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
					: i < drag.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 10, up ? ptr.getHeight() - 10 - drag[i] * dp : 10 + drag[i] * dp, 0));
		return ptr;
	}

	/** Places orders at 惠民便利店 for the logged-in user through the app's view model. */
	private static void placeOrders(int n) {
		// Each order has the current user's id, shop 1 and an empty goods list "[]", and
		// insertNewOrder must report success. GlobalSetting.user must already be set by a login.
		for (int i = 0; i < n; i++) {
			OrderPayModel o = new OrderPayModel();
			o.Uid = GlobalSetting.user.Id;
			o.Sid = 1;
			o.OContent = "[]";
			assertTrue(new MarketMainViewModel().insertNewOrder(o));
		}
	}

	/** Points the app at a backend that has just stopped. */
	private static void serverGone() {
		// Port 0 takes any free port. Stopping at once leaves a base URL where nothing listens, so
		// requests fail quickly.
		ShopServer gone = ShopServer.start(0);
		gone.stop();
		System.setProperty("pocketbuy.server", gone.getBaseUrl());
	}

	/** The texts of a view in the rows as laid out on screen (the list's child views). */
	static List<String> shown(ListView lv, int id) {
		// Unlike rows and row, which go through the adapter, this sees only the list's laid-out
		// child views, and it skips rows that lack the id view.
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getChildAt(i).findViewById(id) != null)
				l.add(text(lv.getChildAt(i), id));
		return l;
	}

	static int rows(ListView lv) {
		// Counts data rows only, as the adapter count less headers and footers, or 0 while no
		// adapter is set.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static View row(ListView lv, int i) {
		// Builds a fresh view for data row i with a null convertView, so it is not the view shown
		// on screen.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}
}
