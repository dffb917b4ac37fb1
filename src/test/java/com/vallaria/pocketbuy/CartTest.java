/*
 * Drives the shop, cart and order screens end to end under Robolectric against the backend held by
 * AppTestBase. Each test logs in, opens a shop from its server info and taps buttons inside list
 * rows found by goods name. It then reads the cart badge, the submit button's total, popups,
 * toasts and dialogs. Results are checked on screen, in the saved purchase tables through
 * DBViewModel, and in the orders the server records for the account. Loading is asynchronous, so
 * every step that starts a load is followed by a waitFor on what it should show before any
 * assertion reads the screen.
 */
package com.vallaria.pocketbuy;

import static com.vallaria.pocketbuy.ShopTest.goodsList;
import static com.vallaria.pocketbuy.ShopTest.row;
import static com.vallaria.pocketbuy.ShopTest.rows;
import static com.vallaria.pocketbuy.ShopTest.tapRow;
import static com.vallaria.pocketbuy.ShopTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.vallaria.goods.GoodsFragmentActivity;
import com.vallaria.mainfragment.GoodsListActivity;
import com.vallaria.mine.MyPurchaseActivity;
import com.vallaria.mine.SubmitOrderActivity;
import com.vallaria.model.GoodsModel;
import com.vallaria.model.OrderEnum;
import com.vallaria.model.OrderPayModel;
import com.vallaria.model.ShopInfoModel;
import com.vallaria.viewmodel.DBViewModel;
import com.vallaria.viewmodel.MarketMainViewModel;
import com.vallaria.viewmodel.MineViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Gets login, waitFor, text, the dialog and toast readers and the server from AppTestBase. Its
 * static helpers openShop, shop, goods and list are left package-visible.
 */
public class CartTest extends AppTestBase {

	/**
	 * Add, subtract (after another category and back) and delete in a shop update the badge, total and popup; the cart,
	 * spanning two pages, is saved on leaving and back whole on the next visit, where a deleted line stays deleted.
	 */
	@Test
	public void cartInAShopIsKeptForTheNextVisit() {
		login();
		GoodsFragmentActivity shop = openShop(1);
		tap(goodsList(shop), "可口可乐", R.id.img_item_goods_add);
		tap(goodsList(shop), "可口可乐", R.id.img_item_goods_add);
		tap(goodsList(shop), "冰红茶", R.id.img_item_goods_add);
		// Two of the first drink at 3.00 and one of the second at 3.50 give the badge 3 and a
		// total of 2 × 3.00 + 3.50 = 9.50.
		assertCart(shop, "3", "结算(9.50元)");
		// The row's own count field follows only that row's taps, so it reads 2 rather than the
		// cart's 3.
		assertEquals("2", text(row(goodsList(shop), R.id.txv_item_goods_name, "可口可乐").findViewById(R.id.edt_item_goods_count)));
		// Switching to snacks and back rebuilds the drinks list. The subtract below works on the
		// rebuilt row, so the count must survive the rebuild: 2 − 1 leaves 3.00 + 3.50 = 6.50.
		category(shop, "零食", "薯片");
		category(shop, "饮料", "可口可乐");
		tap(goodsList(shop), "可口可乐", R.id.img_item_goods_sub);
		assertCart(shop, "2", "结算(6.50元)");

		shop.findViewById(R.id.img_shop_cart).performClick();
		// The cart icon shows its contents in a popup, fetched here as the application's latest
		// one.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView cart = (ListView) popup.getContentView().findViewById(R.id.lv_purchase_goods);
		assertEquals(Arrays.asList("可口可乐", "冰红茶"), texts(cart, R.id.txv_item_goods_name));
		assertEquals("1", text(row(cart, R.id.txv_item_goods_name, "可口可乐").findViewById(R.id.edt_item_goods_count)));
		// Subtracting a line already at 1 is refused with a toast pointing to delete. The count
		// stays 1, as the 3.00 left after the delete below shows.
		tap(cart, "冰红茶", R.id.img_item_goods_sub);
		assertEquals("如果不再需要此商品请点击删除按钮", latestToast());
		// Delete only asks for confirmation; the line goes only after the dialog's OK.
		tap(cart, "冰红茶", R.id.btn_goods_del);
		assertEquals("确定要删除该商品？", latestDialogMessage());
		clickDialogOk();
		assertEquals(Arrays.asList("可口可乐"), texts(cart, R.id.txv_item_goods_name));
		assertCart(shop, "1", "结算(3.00元)");
		popup.dismiss();
		// The milk sits on the drinks' second page, so that page must load before its row can be
		// tapped.
		loadMore(shop);
		tap(goodsList(shop), "纯牛奶", R.id.img_item_goods_add);
		// Back finishes the screen. The next visit must find the cart as it was left: one drink at
		// 3.00 and the milk at 3.50, so badge 2 and 6.50.
		shop.onBackPressed();
		assertTrue(shop.isFinishing());

		GoodsFragmentActivity again = openShop(1);
		// openShop waits only for goods rows, so the badge is polled until the saved count shows
		// before anything reads the cart.
		waitFor("the saved cart", () -> text(badge(again)).equals("2"));
		assertCart(again, "2", "结算(6.50元)");
		assertEquals("1", text(row(goodsList(again), R.id.txv_item_goods_name, "可口可乐").findViewById(R.id.edt_item_goods_count)));
		again.findViewById(R.id.img_shop_cart).performClick();
		PopupWindow saved = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The milk is listed although its page is not loaded yet, so the popup is filled from the
		// saved cart, not from the visible rows.
		assertEquals(Arrays.asList("可口可乐", "纯牛奶"), texts((ListView) saved.getContentView().findViewById(R.id.lv_purchase_goods), R.id.txv_item_goods_name));
		saved.dismiss();
		loadMore(again);
		// Once its page loads, the milk row takes its count from the saved cart.
		assertEquals("1", text(row(goodsList(again), R.id.txv_item_goods_name, "纯牛奶").findViewById(R.id.edt_item_goods_count)));
		// a deleted saved line stays out when its page loads again
		again.findViewById(R.id.img_shop_cart).performClick();
		tap((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_purchase_goods), "纯牛奶", R.id.btn_goods_del);
		clickDialogOk();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// A category round trip and a second-page load rebuild every row. A saved copy of the
		// deleted milk would show 1 here instead of 0.
		category(again, "零食", "薯片");
		category(again, "饮料", "可口可乐");
		loadMore(again);
		assertEquals("0", text(row(goodsList(again), R.id.txv_item_goods_name, "纯牛奶").findViewById(R.id.edt_item_goods_count)));
		assertCart(again, "1", "结算(3.00元)");
		again.onBackPressed();
		// After leaving again, only the one remaining line is kept for shop 1.
		assertEquals(1, DBViewModel.queryHasPurchaseGoods(1).size());
	}

	/** The shop's 结算 opens the order screen: default address, fee and total, remark; the order reaches the server. */
	@Test
	public void submittingAnOrderSendsItToTheServer() {
		login();
		GoodsFragmentActivity shop = openShop(1);
		tap(goodsList(shop), "可口可乐", R.id.img_item_goods_add);
		tap(goodsList(shop), "可口可乐", R.id.img_item_goods_add);
		shop.findViewById(R.id.btn_shop_submit).performClick();
		// The submit button starts the order screen for a result; that intent is built into the
		// screen directly.
		SubmitOrderActivity submit = submitWithDefaultAddress(shadowOf(shop).getNextStartedActivityForResult().intent, "放门口");
		// Two drinks at 3.00 make 6.0, and the 3.0 fee shown is added to give the 9.0 total.
		assertEquals("￥3.0", text(submit.findViewById(R.id.txv_order_devprice)));
		assertEquals("￥9.0", text(submit.findViewById(R.id.txv_order_sumprice)));
		// The screen finishes only once the server has taken the order.
		waitFor("the order to be placed", submit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());

		List<Map<String, Object>> orders = server.ordersOf(ACCOUNT);
		// The account starts with four orders, so the new one is the fifth, at index 4.
		assertEquals(5, orders.size());
		Map<String, Object> order = orders.get(4);
		assertEquals(1, ((Number) order.get("State")).intValue());
		assertEquals(1, ((Number) order.get("Sid")).intValue());
		assertEquals("放门口", order.get("Message"));
		assertEquals("浙江省杭州市西湖区文三路100号", order.get("Address"));
		// Goods_ID carries the ordered ids as a string, and gms carries the count as a string too.
		assertEquals("1", order.get("Goods_ID"));
		Map<?, ?> item = (Map<?, ?>) ((List<?>) order.get("OContent")).get(0);
		assertEquals("可口可乐", item.get("name"));
		assertEquals("2", item.get("gms"));

		// At its threshold the fee is waived, and the order is listed at the total submitted; quote marks go through.
		GoodsFragmentActivity candles = openShop(6);
		((GoodsModel) goodsList(candles).getItemAtPosition(goodsList(candles).getHeaderViewsCount())).G_name = "香薰\"蜡烛\"";
		tap(goodsList(candles), "香薰\"蜡烛\"", R.id.img_item_goods_add);
		candles.findViewById(R.id.btn_shop_submit).performClick();
		SubmitOrderActivity waived = submitWithDefaultAddress(shadowOf(candles).getNextStartedActivityForResult().intent, "放\"丰巢\"柜");
		// The fee drops to 0.0 here, so the 29.0 total is the goods alone.
		assertEquals("￥0.0", text(waived.findViewById(R.id.txv_order_devprice)));
		assertEquals("￥29.0", text(waived.findViewById(R.id.txv_order_sumprice)));
		waitFor("the waived order to be placed", waived::isFinishing);
		// Index 5 is the account's sixth order. The quote marks in both the remark and the goods
		// name reach the server unchanged.
		assertEquals("放\"丰巢\"柜", server.ordersOf(ACCOUNT).get(5).get("Message"));
		assertEquals("香薰\"蜡烛\"", ((Map<?, ?>) ((List<?>) server.ordersOf(ACCOUNT).get(5).get("OContent")).get(0)).get("name"));
		// The first entry of page 1 of all orders is this newest one. The details screen built
		// from it shows the submitted total with the zero fee.
		Intent listed = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class)
				.putExtra("order", new MineViewModel().queryMyOrder(OrderEnum.ORDER_ALL.ordinal(), 1).get(0));
		assertEquals(" 合计:￥29.0(含配送费￥0.0)", text(Robolectric.buildActivity(GoodsListActivity.class, listed).setup().get(), R.id.txv_goods_list));
	}

	/** The cart screen groups saved goods by shop; a shop's 去结算 orders only its goods with the shop's fee below its threshold, and the paid shop leaves list and DB. */
	@Test
	public void cartScreenOrdersOneShopAtATime() {
		login();
		// Two carts are saved straight to the DB, shop 1 under a hand-built ShopInfoModel and shop
		// 2 under its server info. The cart screen groups its rows by these shops.
		DBViewModel.updatePurchaseGoods(list(goods(1, "可口可乐", 3.0, 2)), shop(1, "惠民便利店", 20));
		DBViewModel.updatePurchaseGoods(list(goods(18, "苹果", 8.0, 1), goods(19, "香蕉", 5.5, 2)), new MarketMainViewModel().queryShopInfoById(2));
		MyPurchaseActivity cart = Robolectric.buildActivity(MyPurchaseActivity.class).setup().get();
		ListView lv = (ListView) cart.findViewById(R.id.lv_mypurchase);
		assertEquals(Arrays.asList("惠民便利店", "鲜果时光"), texts(lv, R.id.txv_order_shopname));
		// This rows is ShopTest's and returns row views; the second view is shop 2's.
		View fruit = rows(lv).get(1);
		assertEquals(Arrays.asList("苹果", "香蕉"), goodsNames(fruit));

		// Each shop row has its own 去结算, which puts only that shop's goods into the orderPay
		// extra.
		fruit.findViewById(R.id.btn_go).performClick();
		IntentForResult started = shadowOf(cart).getNextStartedActivityForResult();
		OrderPayModel opm = (OrderPayModel) started.intent.getSerializableExtra("orderPay");
		assertEquals(2, opm.Sid);
		assertEquals(2, opm.arrayGoods.size());
		SubmitOrderActivity submit = submitWithDefaultAddress(started.intent, "");
		// Goods of 8.0 + 2 × 5.5 = 19.0 plus the 5.0 fee give 24.0.
		assertEquals("￥5.0", text(submit.findViewById(R.id.txv_order_devprice)));
		assertEquals("￥24.0", text(submit.findViewById(R.id.txv_order_sumprice)));
		waitFor("the order to be placed", submit::isFinishing);
		Map<String, Object> order = server.ordersOf(ACCOUNT).get(4);
		// Goods_ID joins the ids with a comma, in cart order.
		assertEquals("18,19", order.get("Goods_ID"));
		assertEquals(5.0, (Double) order.get("psf"), 0);

		// The cart screen drops the paid shop only when the order screen's result is delivered
		// back to it.
		shadowOf(cart).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(submit).getResultIntent());
		assertEquals(Arrays.asList("惠民便利店"), texts(lv, R.id.txv_order_shopname));
		assertEquals(0, DBViewModel.queryHasPurchaseGoods(2).size());
		// Only shop 1's single line remains, and the query with -1 must return exactly that one.
		assertEquals(1, DBViewModel.queryHasPurchaseGoods(-1).size());
	}

	/**
	 * Opens a shop screen with the server's info for sid as the shopInfo extra. It returns once
	 * the first goods rows exist; later loads, such as the saved cart, are not awaited.
	 */
	static GoodsFragmentActivity openShop(int sid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsFragmentActivity.class)
				.putExtra("shopInfo", new MarketMainViewModel().queryShopInfoById(sid));
		GoodsFragmentActivity shop = Robolectric.buildActivity(GoodsFragmentActivity.class, intent).setup().get();
		waitFor("the shop's goods", () -> rows(goodsList(shop)).size() > 0);
		return shop;
	}

	/** Taps a category and waits for one of its goods. */
	private static void category(GoodsFragmentActivity shop, String name, String good) {
		// The wait keys on a goods name known to belong to that category, since the list would
		// otherwise still hold the previous category's rows.
		tapRow((ListView) shop.findViewById(R.id.lv_shop_goodstype), R.id.txv_goods_type_name, name);
		waitFor(name, () -> texts(goodsList(shop), R.id.txv_item_goods_name).contains(good));
	}

	/** Pulls the goods list up past its end, waiting for the drinks' second page. */
	private static void loadMore(GoodsFragmentActivity shop) {
		// This is only meaningful while drinks are shown, because it waits for a goods name from
		// that category's second page.
		OrdersTest.pull(goodsList(shop), true);
		waitFor("the second page", () -> texts(goodsList(shop), R.id.txv_item_goods_name).contains("纯牛奶"));
	}

	/** Builds the order screen, waits for the default address, types the remark and taps submit. */
	private static SubmitOrderActivity submitWithDefaultAddress(Intent intent, String remark) {
		// The default address is fetched after the screen starts, so submit is tapped only once it
		// shows. Callers still have to wait for the screen to finish.
		SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, intent).setup().get();
		waitFor("the default address", () -> text(submit.findViewById(R.id.txv_order_recvaddr))
				.equals("浙江省杭州市西湖区文三路100号"));
		assertEquals("小明  13800138000", text(submit.findViewById(R.id.txv_order_recvname)));
		((EditText) submit.findViewById(R.id.edt_order_remark)).setText(remark);
		submit.findViewById(R.id.btn_order_sumbit).performClick();
		return submit;
	}

	/**
	 * Clicks the view with this id inside the goods row whose name text matches, such as the add,
	 * subtract or delete control.
	 */
	private static void tap(ListView lv, String name, int id) {
		row(lv, R.id.txv_item_goods_name, name).findViewById(id).performClick();
	}

	/** The BadgeView that wraps the cart icon. */
	private static View badge(GoodsFragmentActivity shop) {
		// The badge is found by position, as child 1 of the cart icon's parent. Adding or
		// reordering children in that layout breaks the lookup.
		return ((ViewGroup) shop.findViewById(R.id.img_shop_cart).getParent()).getChildAt(1);
	}

	private static void assertCart(GoodsFragmentActivity shop, String count, String submit) {
		// The whole submit text is compared, so both its label and its two-decimal total must
		// match.
		assertEquals(View.VISIBLE, badge(shop).getVisibility());
		assertEquals(count, text(badge(shop)));
		assertEquals(submit, text(shop.findViewById(R.id.btn_shop_submit)));
	}

	private static List<String> goodsNames(View shopRow) {
		List<String> l = new ArrayList<>();
		ViewGroup goods = (ViewGroup) shopRow.findViewById(R.id.ll_order_goods_container);
		for (int i = 0; i < goods.getChildCount(); i++) {
			View name = goods.getChildAt(i).findViewById(R.id.txv_order_goods_name);
			// Container children without a goods name view are skipped, so only goods lines are
			// listed.
			if (name != null) {
				l.add(text(name));
			}
		}
		return l;
	}

	/**
	 * Only id, name and delivery price are set; every other field keeps its default.
	 */
	static ShopInfoModel shop(int id, String name, double deliveryPrice) {
		ShopInfoModel s = new ShopInfoModel();
		s.ID = id;
		s.ShopName = name;
		s.DeliveryPrice = deliveryPrice;
		return s;
	}

	/**
	 * Builds a cart line with its count already set, ready to be saved through DBViewModel.
	 */
	static GoodsModel goods(int id, String name, double price, int count) {
		GoodsModel g = new GoodsModel();
		g.G_id = id;
		g.G_name = name;
		g.G_retailPrice = price;
		g.nPurchaseCount = count;
		return g;
	}

	static ArrayList<GoodsModel> list(GoodsModel... items) {
		// Copies into an ArrayList, since Arrays.asList is fixed-size and the DB call takes an
		// ArrayList.
		return new ArrayList<>(Arrays.asList(items));
	}
}
