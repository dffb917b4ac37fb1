/*
 * Walks from the home list into a shop and through its categories, more goods, search and shop
 * tab, then reopens a shop that the server lacks. The static helpers read a ListView through its
 * adapter rather than its laid-out children, so they see every data row, even rows off screen.
 */
package com.vallaria.pocketbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vallaria.goods.GoodsFragmentActivity;
import com.vallaria.model.ShopInfoModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopTest extends AppTestBase {

	/** Home screen → a shop: categories, goods (names laid out on a 360dp screen), another category, search, the shop tab; a resting shop is refused. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void openingAShopListsItsGoodsAndInfo() {
		MainActivity main = enterMainThroughGuide();
		ListView shops = ((PullToRefreshListView) main.findViewById(R.id.lv_main_shopinfo)).getRefreshableView();
		tapRow(shops, R.id.txv_item_shopname, "洁净洗衣店");
		assertEquals("店铺休息中...", latestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		tapRow(shops, R.id.txv_item_shopname, "惠民便利店");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsFragmentActivity.class.getName(), next.getComponent().getClassName());
		// The tapped row's model travels as a serializable extra, and its ID must be 1.
		assertEquals(1, ((ShopInfoModel) next.getSerializableExtra("shopInfo")).ID);
		GoodsFragmentActivity shop = Robolectric.buildActivity(GoodsFragmentActivity.class, next).setup().get();
		ListView types = (ListView) shop.findViewById(R.id.lv_shop_goodstype);
		waitFor("the goods", () -> texts(goodsList(shop), R.id.txv_item_goods_name).size() == 10);
		assertEquals(Arrays.asList("饮料", "零食", "日用品", "全部"), texts(types, R.id.txv_goods_type_name));
		// getChildAt counts header views too, so indexing at getHeaderViewsCount reaches the first
		// goods row; a width above zero shows that the 360dp layout measured it.
		View name = goodsList(shop).getChildAt(goodsList(shop).getHeaderViewsCount()).findViewById(R.id.txv_item_goods_name);
		assertEquals("可口可乐", text(name));
		assertTrue(name.getWidth() > 0);

		tapRow(types, R.id.txv_goods_type_name, "零食");
		waitFor("the snacks", () -> texts(goodsList(shop), R.id.txv_item_goods_name)
				.equals(Arrays.asList("薯片", "夹心饼干", "巧克力")));
		tapRow(types, R.id.txv_goods_type_name, "全部");
		waitFor("every category's first page", () -> OrdersTest.shown(goodsList(shop), R.id.txv_item_goods_name).contains("可口可乐"));
		OrdersTest.pull(goodsList(shop), true);
		// After OrdersTest.pull the list must hold 17 goods.
		assertEquals(17, texts(goodsList(shop), R.id.txv_item_goods_name).size());

		((EditText) shop.findViewById(R.id.edt_shop_search)).setText("茶");
		shop.findViewById(R.id.btn_shop_search).performClick();
		waitFor("the search result", () -> texts(goodsList(shop), R.id.txv_item_goods_name)
				.equals(Arrays.asList("冰红茶", "绿茶")));

		assertFalse(shop.findViewById(R.id.txv_shop_name).isShown());
		shop.findViewById(R.id.ll_goods_shop).performClick();
		waitFor("the shop tab", () -> shop.findViewById(R.id.txv_shop_name).isShown());
		assertEquals("惠民便利店", text(shop.findViewById(R.id.txv_shop_name)));
		assertEquals("营业时间:07:00-23:00", text(shop.findViewById(R.id.txv_shop_busitime)));
		assertTrue(text(shop.findViewById(R.id.txv_shop_freedev)).startsWith("￥20.0元起送"));

		// A shop reloaded by id (as from an order) that the server no longer has: the reason shows, keys and back still work.
		ShopInfoModel missing = new ShopInfoModel();
		missing.ID = 99;
		// Only the ID is filled in and isInit is set, so the screen must fetch the shop itself; ID
		// 99 yields the 店铺不存在 dialog.
		GoodsFragmentActivity gone = Robolectric.buildActivity(GoodsFragmentActivity.class, new Intent(shop, GoodsFragmentActivity.class)
				.putExtra("shopInfo", missing).putExtra("isInit", true)).setup().get();
		waitFor("the reload's failure", () -> ShadowDialog.getLatestDialog() != null && "店铺不存在".equals(latestDialogMessage()));
		// Back must be consumed on key down and must finish the screen on key up, despite the
		// failed load.
		assertTrue(gone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		gone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(gone.isFinishing());
	}

	static ListView goodsList(GoodsFragmentActivity shop) {
		return ((PullToRefreshListView) shop.findViewById(R.id.lv_shop_goods)).getRefreshableView();
	}

	/** Fresh row views of a list, without header and footer views. */
	static List<View> rows(ListView lv) {
		List<View> l = new ArrayList<>();
		// The adapter count includes headers and footers, so 1 header, 10 goods and 1 footer give
		// a count of 12, and positions 1 to 10 are built; with no adapter there are no rows.
		int n = lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
		for (int i = lv.getHeaderViewsCount(); i < n; i++) {
			// A null convertView builds a fresh view for each row, so rows scrolled off screen are
			// read too.
			l.add(lv.getAdapter().getView(i, null, lv));
		}
		return l;
	}

	static List<String> texts(ListView lv, int id) {
		List<String> l = new ArrayList<>();
		for (View row : rows(lv)) {
			l.add(text(row.findViewById(id)));
		}
		return l;
	}

	/** The row whose view id shows the text. */
	static View row(ListView lv, int id, String value) {
		// An absent value gives indexOf -1, so get throws IndexOutOfBoundsException and the test
		// fails there.
		return rows(lv).get(texts(lv, id).indexOf(value));
	}

	static void tapRow(ListView lv, int id, String value) {
		// texts skips headers, so the header count is added back: one header and 零食 at index 1
		// give adapter position 2.
		int pos = lv.getHeaderViewsCount() + texts(lv, id).indexOf(value);
		// performItemClick calls the list's item click listener with a fresh row view, as a tap
		// would, without the row being on screen.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
	}
}
