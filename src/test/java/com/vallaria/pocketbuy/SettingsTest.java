/*
 * Runs the settings screens end to end against the test server after a login: push toggling, cache
 * size and clearing, logout, the about and feedback screens, and an update that downloads and
 * installs an APK. Results are read from view texts, from parameters saved through a
 * MoreViewModel, from the server's recorded feedback and from Robolectric's record of started
 * activities. Each dialog message is read from the latest dialog before clickDialogOk answers it.
 */
package com.vallaria.pocketbuy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallaria.mainfragment.MoreFragment;
import com.vallaria.setting.FeedbackActivity;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.viewmodel.MoreViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import shopserver.ShopServer;

public class SettingsTest extends AppTestBase {

	/** Push switch, cache size and clearing, logout. */
	@Test
	public void settingsSwitchPushClearCacheAndLogOut() throws Exception {
		login();
		File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
		dir.mkdirs();
		File cached = new File(dir, "img1");
		try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
			// 1572864 bytes is 1.5 × 1024 × 1024, so the screen should show 1.5M; setLength sizes
			// the file without writing data.
			f.setLength(1572864);
		}
		MoreFragment more = Robolectric.buildActivity(MoreFragment.class).setup().get();
		// A second view model reads back the saved parameters, so the asserts check what the
		// screen stored, not only what it shows.
		MoreViewModel vm = new MoreViewModel();
		waitFor("the cache size", () -> text(more, R.id.txv_more_clear).equals("清空缓存(1.5M)"));
		assertEquals("消息提醒(已关闭)", text(more, R.id.txv_more_msgtip));

		more.findViewById(R.id.ll_setting_msgtip).performClick();
		// Push starts off, so one click must turn on the SDK flag, the label and the saved PN_PUSH
		// together, and a second click must turn all three back off.
		assertTrue(PushManager.getInstance().pushOn);
		assertEquals("消息提醒(已开启)", text(more, R.id.txv_more_msgtip));
		assertTrue(vm.getBooleanParamValue(vm.PN_PUSH));
		more.findViewById(R.id.ll_setting_msgtip).performClick();
		assertFalse(PushManager.getInstance().pushOn);
		assertEquals("消息提醒(已关闭)", text(more, R.id.txv_more_msgtip));
		assertFalse(vm.getBooleanParamValue(vm.PN_PUSH));

		more.findViewById(R.id.ll_setting_clearcache).performClick();
		assertEquals("确定要清空缓存？", latestDialogMessage());
		clickDialogOk();
		assertEquals("清空缓存(0.0M)", text(more, R.id.txv_more_clear));
		// Clearing must both reset the shown size to 0.0M and delete the file.
		assertFalse(cached.exists());

		more.findViewById(R.id.btn_mine_logout).performClick();
		assertEquals("确定要退出登录？", latestDialogMessage());
		clickDialogOk();
		waitFor("the logout", more::isFinishing);
		// Logout finishes the screen with RESULT_OK, clears the shared user and empties the saved
		// password but keeps the account name.
		assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
		assertNull(GlobalSetting.user);
		assertEquals("", vm.getParamValue(vm.PN_USERPWD));
		assertEquals(ACCOUNT, vm.getParamValue(vm.PN_USERNAME));
	}

	/** 关于我们 opens its screen; feedback reaches the backend; the update check downloads the APK and installs it. */
	@Test
	public void settingsSendFeedbackAndUpdateTheApp() throws Exception {
		login();
		MoreFragment more = Robolectric.buildActivity(MoreFragment.class).setup().get();
		more.findViewById(R.id.ll_setting_aboutus).performClick();
		// getNextStartedActivity also removes the intent it returns, so the next call sees only
		// the feedback start.
		assertEquals(DevloperActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		more.findViewById(R.id.ll_setting_feedback).performClick();
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
		FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
		((TextView) fb.findViewById(R.id.edt_feedback_content)).setText("送货快一点");
		fb.findViewById(R.id.btn_send_feedback).performClick();
		// Without a contact the send is refused by a toast and nothing reaches the server.
		assertEquals("请输入您的联系方式", latestToast());
		assertTrue(server.feedback().isEmpty());
		((TextView) fb.findViewById(R.id.edt_feedback_contact)).setText(ACCOUNT);
		fb.findViewById(R.id.btn_send_feedback).performClick();
		// An emptied content box signals that the reply came back.
		waitFor("the feedback reply", () -> text(fb, R.id.edt_feedback_content).isEmpty());
		assertEquals("感谢您的反馈", latestDialogMessage());
		assertEquals("送货快一点", server.feedback().get(0).get("feedback"));
		assertEquals(ACCOUNT, server.feedback().get(0).get("contact"));

		// The APK is expected under external storage, so its state is set to mounted before the
		// check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		more.findViewById(R.id.ll_setting_chk_update).performClick();
		waitFor("the update dialog", () -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txvdlgTitle))
				.getText().toString().equals("更新提示"));
		clickDialogOk();
		// Peeking waits for the install start without removing it from the queue that is read
		// next.
		waitFor("the install", () -> shadowOf(more).peekNextStartedActivity() != null);
		Intent install = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		// The saved file must match the server's APK byte for byte, and the process must have been
		// killed after the install was started.
		assertArrayEquals(ShopServer.class.getResourceAsStream("apk/pocketbuy-2.apk").readAllBytes(), Files.readAllBytes(apk.toPath()));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
