/*
 * Drives the account screens in Robolectric against the ShopServer that AppTestBase starts for
 * each test: login and the later auto-login, registration with an SMS code, a three-step password
 * reset, and the mine page's login-dependent name and badges. Each test clicks real views, lets
 * the main looper run, and checks toasts, activity results, GlobalSetting.user and the users the
 * server stores. waitFor polls until background requests have delivered their results.
 */
package com.vallaria.pocketbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vallaria.mine.LoginActivity;
import com.vallaria.mine.RegisterActivity;
import com.vallaria.mine.ResetPwdActivity;
import com.vallaria.mine.WebPurActivity;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.viewmodel.MineViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

public class AccountTest extends AppTestBase {

	/**
	 * Sets the field's text directly; no key events or focus changes are produced.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** An empty field is refused, a good login finishes OK, and a new start logs in by itself. */
	@Test
	public void loginRefusesAnEmptyFieldThenLogsInAndLaterAutoLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edt_login_uname, ACCOUNT);
		login.findViewById(R.id.btn_login_login).performClick();
		// Idling runs the work the click posted, so the toast for the missing password has been
		// shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入密码", latestToast());
		// No dialog and no user yet show that the empty field was refused before any login took
		// place.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(GlobalSetting.user);

		type(login, R.id.edt_login_pwd, PASSWORD);
		login.findViewById(R.id.btn_login_login).performClick();
		// Waits for the screen to finish, which a successful login does with RESULT_OK.
		waitFor("the login", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("小明", GlobalSetting.user.NickName);

		// Clearing the user makes the next start look like a fresh launch, so only the auto-login
		// can fill it again.
		GlobalSetting.user = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.txvmain_tab_more).performClick();
		// idleFor also moves the looper clock ahead by three seconds, so work posted with a delay
		// runs before polling starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor("the auto-login", () -> GlobalSetting.user != null && "小明".equals(text(main, R.id.txv_mine_login)));
	}

	/** The agreement opens, a code is issued, a bad field is refused, the user is registered. */
	@Test
	public void registerWithTheSmsCode() {
		String phone = "13900139000";
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.txv_deal).performClick();
		Intent deal = shadowOf(reg).getNextStartedActivity();
		assertEquals(WebPurActivity.class.getName(), deal.getComponent().getClassName());
		assertTrue(deal.getStringExtra("url").startsWith("http"));
		// The agreement url is swapped for about:blank so the web screen loads nothing from the
		// network, while the title extra is kept.
		deal.putExtra("url", "about:blank");
		WebPurActivity web = Robolectric.buildActivity(WebPurActivity.class, deal).setup().get();
		assertEquals("注册协议", text(web, R.id.txv_common_title));

		type(reg, R.id.edt_reg_num, phone);
		reg.findViewById(R.id.btn_register_chkcode).performClick();
		// The test waits both for the code to reach the server and for the code button to turn
		// disabled, so the request has also finished on the screen.
		waitFor("the SMS code", () -> server.lastCodeFor(phone) != null && !reg.findViewById(R.id.btn_register_chkcode).isEnabled());
		type(reg, R.id.edt_reg_chkcode, server.lastCodeFor(phone));
		type(reg, R.id.edt_reg_nickname, "小红");
		type(reg, R.id.edt_reg_pwd, "abcdef");
		// abcdeg differs from abcdef only in its last letter, which must produce the mismatch
		// toast and no server user.
		type(reg, R.id.edt_reg_pwd1, "abcdeg");
		((CheckBox) reg.findViewById(R.id.chk_agree)).setChecked(true);
		reg.findViewById(R.id.btn_register).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("两次输入密码不一致", latestToast());
		assertNull(server.userOf(phone));

		type(reg, R.id.edt_reg_pwd1, "abcdef");
		reg.findViewById(R.id.btn_register).performClick();
		waitFor("the registration", reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// The registered phone number comes back in the regNum extra of the result.
		assertEquals(phone, shadowOf(reg).getResultIntent().getStringExtra("regNum"));
		Map<String, Object> user = server.userOf(phone);
		assertEquals("小红", user.get("NickName"));
		assertEquals("abcdef", user.get("Pwd"));
	}

	/** Phone, code, new password; the new password then logs in. */
	@Test
	public void resetThePasswordInThreeSteps() {
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		type(reset, R.id.edt_reset_step1, ACCOUNT);
		reset.findViewById(R.id.btn_reset_step1).performClick();
		// Each step's button turns visible only after the previous step succeeds, so the test
		// waits for it before typing.
		waitFor("step 2", () -> reset.findViewById(R.id.btn_reset_step2).getVisibility() == View.VISIBLE);
		type(reset, R.id.edt_reset_step2, server.lastCodeFor(ACCOUNT));
		reset.findViewById(R.id.btn_reset_step2).performClick();
		waitFor("step 3", () -> reset.findViewById(R.id.btn_reset_step3).getVisibility() == View.VISIBLE);
		type(reset, R.id.edt_reset_step3, "654321");
		reset.findViewById(R.id.btn_reset_step3).performClick();
		waitFor("the reset", reset::isFinishing);
		assertEquals("密码重置成功", latestToast());
		assertEquals("654321", server.userOf(ACCOUNT).get("Pwd"));
		// Logging in again through the view model with the new password shows the server accepted
		// it.
		assertNotNull(new MineViewModel().getUserInfo(ACCOUNT, "654321"));
	}

	/** An entry is refused before login; after login the mine page shows the name and badges, after logout neither. */
	@Test
	public void minePageAsksForLoginThenShowsNameAndBadges() {
		ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = ctl.get();
		main.findViewById(R.id.txvmain_tab_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.ll_mine_myaddr).performClick();
		assertEquals("请先登录", latestToast());
		// The refused entry also starts the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, main.findViewById(R.id.bv_mine_wait).getVisibility());

		login();
		// Pausing and resuming makes the page re-read the now logged-in user; the badge texts of 1
		// come from the server's data for this account.
		ctl.pause().resume();
		assertEquals("小明", text(main, R.id.txv_mine_login));
		assertEquals(View.VISIBLE, main.findViewById(R.id.bv_mine_wait).getVisibility());
		assertEquals("1", text(main, R.id.bv_mine_wait));
		assertEquals(View.VISIBLE, main.findViewById(R.id.bv_mine_waiting).getVisibility());
		assertEquals("1", text(main, R.id.bv_mine_waiting));

		main.findViewById(R.id.img_setting).performClick();
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		GlobalSetting.user = null; // as the settings' logout leaves it
		// Returning RESULT_OK from settings makes the page show the logged-out prompt and hide
		// both badges.
		shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals("请点击头像登录", text(main, R.id.txv_mine_login));
		assertEquals(View.GONE, main.findViewById(R.id.bv_mine_wait).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.bv_mine_waiting).getVisibility());
	}
}
