/*
 * Exercises address management against the ShopServer: loading the account's address list, adding
 * and editing through AddressActivity started for result, deleting through a row's swipe menu and
 * a confirm dialog, and choosing an address for an order from SubmitOrderActivity. Screens started
 * for result are built by hand from the recorded intent, and their result is fed back with
 * receiveResult. Each step checks both the rows on screen and the addresses stored on the server.
 * The save and row helpers keep that plumbing out of the tests.
 */
package com.vallaria.pocketbuy;

import static com.vallaria.pocketbuy.OrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.vallaria.mine.AddressActivity;
import com.vallaria.mine.AddressMgrActivity;
import com.vallaria.mine.SubmitOrderActivity;
import com.vallaria.model.ConstValue;
import com.vallaria.model.GoodsModel;
import com.vallaria.model.MyAddressModel;
import com.vallaria.model.OrderPayModel;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.viewmodel.MineViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

public class AddressTest extends AppTestBase {

	/** Address list: shows the saved one; add, edit, and delete through the swipe menu, all on the server. */
	@Test
	public void addEditAndSwipeDeleteAddresses() {
		login();
		// The global location is what a new address is prefilled with, as the form's location text
		// later shows.
		GlobalSetting.Province = "浙江省";
		GlobalSetting.City = "杭州市";
		GlobalSetting.District = "西湖区";
		AddressMgrActivity mgr = Robolectric.buildActivity(AddressMgrActivity.class).setup().get();
		ListView lv = (ListView) mgr.findViewById(R.id.lv_addr_mgr);
		// The server starts with one address for ACCOUNT, on 文三路100号.
		waitFor("the addresses", () -> lv.getAdapter().getCount() == 1);
		assertEquals("浙江省杭州市西湖区文三路100号", text(row(lv, 0), R.id.txv_addr_item_addr));

		assertEquals("新增", text(mgr, R.id.btn_common_right));
		mgr.findViewById(R.id.btn_common_right).performClick();
		AddressActivity add = save(mgr, null, "小红", "13900139000", "天目山路8号");
		assertEquals("浙江省杭州市西湖区", text(add, R.id.txv_addr_locaddr));
		List<Map<String, Object>> saved = server.addressesOf(ACCOUNT);
		// The new address is appended: the server then holds two with the new one second, and the
		// list shows it as row 1.
		assertEquals(2, saved.size());
		assertEquals("小红|13900139000|西湖区|天目山路8号", fields(saved.get(1)));
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("13900139000", text(row(lv, 1), R.id.txv_addr_item_phone));

		// Clicking row 0 opens the existing address for editing, prefilled with 小明.
		lv.performItemClick(row(lv, 0), 0, lv.getAdapter().getItemId(0));
		save(mgr, "小明", "小明", "13800138000", "文三路200号");
		assertEquals("小明|13800138000|西湖区|文三路200号", fields(server.addressesOf(ACCOUNT).get(1)));
		// The count stays at 2, so saving an edit updates an entry instead of adding one; the
		// edited entry is the server's second.
		assertEquals(2, server.addressesOf(ACCOUNT).size());
		assertEquals("浙江省杭州市西湖区文三路200号", text(row(lv, 0), R.id.txv_addr_item_addr));

		// Touch positions need laid-out children, which rows built by getView off-screen do not
		// have.
		waitFor("the rows laid out", () -> lv.getChildCount() == 2);
		View child = lv.getChildAt(1);
		float y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], i == 0 ? lv.getWidth() - 10 : 10, y, 0));
		// The swiped row's second child is its menu, which now shows while row 0's stays hidden.
		View menu = ((ViewGroup) lv.getChildAt(1)).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.GONE, ((ViewGroup) lv.getChildAt(0)).getChildAt(1).getVisibility());
		((ViewGroup) menu).getChildAt(0).performClick();
		assertEquals("确定要删除该地址？", latestDialogMessage());
		// Confirming deletes on the server; the address left is the edited one, since the swiped
		// row held the added one.
		clickDialogOk();
		waitFor("the delete", () -> lv.getAdapter().getCount() == 1);
		assertEquals("删除成功", latestToast());
		assertEquals(1, server.addressesOf(ACCOUNT).size());
		assertEquals("文三路200号", server.addressesOf(ACCOUNT).get(0).get("Street"));
	}

	/** Picking an address for an order: the order screen starts the list for a choice and shows it. */
	@Test
	public void submitOrderPicksAnAddress() {
		login();
		MyAddressModel other = new MyAddressModel();
		other.Province = "浙江省";
		other.City = "杭州市";
		other.District = "西湖区";
		other.Street = "天目山路8号";
		other.Contacts = "小红";
		other.Phone = "13900139000";
		// A second address is saved through the view model; the order screen then shows it as the
		// current address.
		assertTrue(new MineViewModel().updateAddress(other));
		OrderPayModel opm = new OrderPayModel();
		opm.Sid = 1;
		opm.DeliveryPrice = 20;
		opm.psf = 3;
		GoodsModel g = new GoodsModel();
		g.G_name = "可口可乐";
		g.G_retailPrice = 3;
		g.nPurchaseCount = 2;
		opm.arrayGoods.add(g);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class).putExtra("orderPay", opm);
		SubmitOrderActivity sub = Robolectric.buildActivity(SubmitOrderActivity.class, it).setup().get();
		waitFor("the default address", () -> text(sub, R.id.txv_order_recvname).equals("小红  13900139000"));

		sub.findViewById(R.id.ll_order_addr).performClick();
		ShadowActivity.IntentForResult req = shadowOf(sub).getNextStartedActivityForResult();
		assertEquals(AddressMgrActivity.class.getName(), req.intent.getComponent().getClassName());
		// Started with this request code, the list shows the select button and the check icon on
		// each row.
		assertEquals(ConstValue.RC_CHANGE_DEFAULT_ADDR, req.requestCode);
		AddressMgrActivity mgr = Robolectric.buildActivity(AddressMgrActivity.class, req.intent).setup().get();
		ListView lv = (ListView) mgr.findViewById(R.id.lv_addr_mgr);
		waitFor("the addresses", () -> lv.getAdapter().getCount() == 2);
		View sel = mgr.findViewById(R.id.btn_addr_sel);
		assertEquals(View.VISIBLE, sel.getVisibility());
		sel.performClick();
		// Selecting before any row is checked is refused with a toast.
		assertEquals("请选择收货地址", latestToast());

		View chk = row(lv, 0).findViewById(R.id.img_addr_item_chk);
		assertEquals(View.VISIBLE, chk.getVisibility());
		// Checking row 0, the original 小明 address, and then selecting finishes the list with
		// RESULT_OK.
		chk.performClick();
		sel.performClick();
		assertTrue(mgr.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mgr).getResultCode());
		// The list's result intent goes to the order screen, which shows the chosen contact as
		// name and phone separated by two spaces.
		shadowOf(sub).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(mgr).getResultIntent());
		assertEquals("小明  13800138000", text(sub, R.id.txv_order_recvname));
		assertEquals("浙江省杭州市西湖区文三路100号", text(sub, R.id.txv_order_recvaddr));
	}

	/** Fills AddressActivity, started for result from the list, saves it and hands the result back. */
	private AddressActivity save(AddressMgrActivity mgr, String name0, String name, String phone, String street) {
		// Reads the intent the list started; RC_ADDRESS is used both for adding and for editing.
		ShadowActivity.IntentForResult req = shadowOf(mgr).getNextStartedActivityForResult();
		assertEquals(ConstValue.RC_ADDRESS, req.requestCode);
		AddressActivity a = Robolectric.buildActivity(AddressActivity.class, req.intent).setup().get();
		EditText edtName = (EditText) a.findViewById(R.id.edt_add_name);
		// name0 is the expected prefilled contact: null for a new address, the current name for an
		// edit.
		assertEquals(name0 == null ? "" : name0, edtName.getText().toString());
		edtName.setText(name);
		((EditText) a.findViewById(R.id.edt_addr_phone)).setText(phone);
		((EditText) a.findViewById(R.id.edt_addr_detailaddr)).setText(street);
		a.findViewById(R.id.btn_addr_save).performClick();
		waitFor("the save", a::isFinishing);
		// The form's own result code and intent are handed back to the list as the system would,
		// so the list reacts to the save.
		shadowOf(mgr).receiveResult(req.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		return a;
	}

	private static String fields(Map<String, Object> a) {
		// Joins contact, phone, district and street with '|' so one assertion checks all four
		// stored fields.
		return a.get("Contacts") + "|" + a.get("Phone") + "|" + a.get("District") + "|" + a.get("Street");
	}

	private static View row(ListView lv, int i) {
		// A fresh row from the adapter with no convertView; it is not attached to the list, so it
		// holds data but no layout position.
		return lv.getAdapter().getView(i, null, lv);
	}
}
