/*
 * Checks the cart rules without a network: how GoodsModel counts items in a basket, how
 * GoodsListActivity totals an order with its delivery fee, and how DBViewModel saves, reads and
 * clears the cart per shop and per user in the local database. The goods, list and shop helpers
 * come from CartTest; user sets a bare GlobalSetting.user, whose Id selects whose cart rows are
 * read and written.
 */
package com.vallaria.pocketbuy;

import static com.vallaria.pocketbuy.CartTest.goods;
import static com.vallaria.pocketbuy.CartTest.list;
import static com.vallaria.pocketbuy.CartTest.shop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.widget.TextView;

import com.vallaria.mainfragment.GoodsListActivity;
import com.vallaria.model.GoodsModel;
import com.vallaria.model.OrderPayModel;
import com.vallaria.model.ShopInfoModel;
import com.vallaria.model.UserInfoModel;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.viewmodel.DBViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class CartRulesTest extends AppTestBase {

	/** A new item enters with count 1, the same G_id raises the list entry, removing at 1 drops it. */
	@Test
	public void basketCountsByGoodsId() {
		ArrayList<GoodsModel> basket = new ArrayList<>();
		// cola and colaAgain are distinct objects sharing G_id 1.
		GoodsModel cola = goods(1, "可口可乐", 3.0, 0), colaAgain = goods(1, "可口可乐", 3.0, 0), chips = goods(13, "薯片", 6.5, 0);
		GoodsModel.addToBasket(basket, cola);
		GoodsModel.addToBasket(basket, colaAgain);
		GoodsModel.addToBasket(basket, chips);
		assertEquals(2, basket.size());
		// The second add raises the object already in the list, so cola counts 2 and colaAgain
		// stays at 0.
		assertEquals(2, cola.nPurchaseCount);
		assertEquals(0, colaAgain.nPurchaseCount);
		assertEquals(1, chips.nPurchaseCount);
		// Removing at count 2 only lowers cola to 1; removing chips at 1 drops its entry.
		GoodsModel.removeToBasket(basket, cola);
		GoodsModel.removeToBasket(basket, chips);
		assertEquals(1, basket.size());
		assertSame(cola, basket.get(0));
		assertEquals(1, cola.nPurchaseCount);
	}

	/** The fee is always added when DeliveryPrice is 0, added below the threshold, waived at it. */
	@Test
	public void deliveryFeeFollowsTheThreshold() {
		// 3.0 x 2 = 6 and DeliveryPrice 0 always adds psf 4, giving 10; 5.0 x 3 = 15 is below 20,
		// so 3 is added, giving 18; 5.0 x 4 = 20 reaches it, so the fee is 0 and the total 20.
		assertEquals(" 合计:￥10.0(含配送费￥4.0)", goodsListTotal(0, 4, 3.0, 2));
		assertEquals(" 合计:￥18.0(含配送费￥3.0)", goodsListTotal(20, 3, 5.0, 3));
		assertEquals(" 合计:￥20.0(含配送费￥0.0)", goodsListTotal(20, 3, 5.0, 4));
	}

	/** Saving a shop's cart replaces that user's rows, an empty list only clears, clearing takes one shop, -1 spans shops; prices keep their cents. */
	@Test
	public void savedCartIsReplacedAndClearedPerShopAndUser() {
		ShopInfoModel s1 = shop(1, "惠民便利店", 20), s2 = shop(2, "鲜果时光", 30);
		user(1);
		DBViewModel.updatePurchaseGoods(list(goods(1, "可口可乐", 3.0, 2), goods(13, "薯片", 6.5, 1)), s1);
		DBViewModel.updatePurchaseGoods(list(goods(18, "苹果", 8.0, 1)), s2);
		// Saving shop 1 again replaces user 1's earlier two rows there with 雪碧 alone.
		DBViewModel.updatePurchaseGoods(list(goods(2, "雪碧", 3.0, 3)), s1);
		user(2);
		// User 2's row for shop 1 must not touch user 1's rows.
		DBViewModel.updatePurchaseGoods(list(goods(4, "农夫山泉", 2.0, 1)), s1);
		user(1);
		ArrayList<GoodsModel> shop1 = DBViewModel.queryHasPurchaseGoods(1);
		assertEquals(1, shop1.size());
		assertEquals(2, shop1.get(0).G_id);
		assertEquals(3, shop1.get(0).nPurchaseCount);
		// -1 reads across shops: user 1 then holds 雪碧 in shop 1 and 苹果 in shop 2.
		assertEquals(2, DBViewModel.queryHasPurchaseGoods(-1).size());
		// The shop info saved with the cart can be read back by shop id.
		assertEquals("鲜果时光", DBViewModel.queryShopInfo(2).ShopName);

		// An empty list only clears shop 2's rows.
		DBViewModel.updatePurchaseGoods(new ArrayList<GoodsModel>(), s2);
		assertEquals(0, DBViewModel.queryHasPurchaseGoods(2).size());
		DBViewModel.clearPurchaseGoods(1);
		assertEquals(0, DBViewModel.queryHasPurchaseGoods(-1).size());
		user(2);
		// User 2's row for shop 1 survives user 1's clear.
		assertEquals(1, DBViewModel.queryHasPurchaseGoods(-1).size());

		DBViewModel.updatePurchaseGoods(list(goods(5, "面包", 2.35, 1)), shop(3, "面包房", 12.35));
		// Delta 0 demands exactly 2.35 back, so the stored price keeps its cents.
		assertEquals(2.35, DBViewModel.queryHasPurchaseGoods(3).get(0).G_retailPrice, 0);
	}

	private static String goodsListTotal(double deliveryPrice, double psf, double price, int count) {
		OrderPayModel order = new OrderPayModel();
		order.ShopName = "惠民便利店";
		order.DeliveryPrice = deliveryPrice;
		order.psf = psf;
		order.arrayGoods.add(goods(1, "可口可乐", price, count));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class).putExtra("order", order);
		GoodsListActivity screen = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
		// The total line is read right after setup, with no waiting.
		return ((TextView) screen.findViewById(R.id.txv_goods_list)).getText().toString();
	}

	private static void user(int id) {
		// A user holding only an Id is enough for these cart calls.
		GlobalSetting.user = new UserInfoModel();
		GlobalSetting.user.Id = id;
	}
}
