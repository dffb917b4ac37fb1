/*
 * Sends broadcasts straight to PushReceiver and checks their effects: the stored client id, a
 * notification built from a JSON payload, and a MainActivity launch from that notification that
 * shows only the orders.
 */
package com.vallaria.pocketbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.vallaria.mainfragment.OrderFragment;
import com.vallaria.utils.GlobalSetting;
import com.vallaria.widget.PushReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

public class PushTest extends AppTestBase {

	/**
	 * Setting the component makes the broadcast explicit; idling the main looper runs the receiver
	 * before the caller asserts.
	 */
	static void push(Application app, Intent extras) {
		app.sendBroadcast(extras.setComponent(new ComponentName(app, PushReceiver.class)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The client id is stored; a package message posts a notification that opens the orders. */
	@Test
	public void pushMessageNotifiesAndOpensTheOrders() {
		Application app = RuntimeEnvironment.getApplication();
		push(app, new Intent().putExtra("action", 10002).putExtra("clientid", "cid-1"));
		assertEquals("cid-1", GlobalSetting.cid);

		String json = "{\"Action\":\"SendPackage\",\"Id\":1,\"Title\":\"t\",\"Content\":\"c\"}";
		// The payload is UTF-8 JSON bytes; its Title and Content must come back as the texts of
		// the notification with id 100.
		push(app, new Intent().putExtra("action", 10001).putExtra("payload", json.getBytes(StandardCharsets.UTF_8)));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
		assertEquals("t", shadowOf(n).getContentTitle().toString());
		assertEquals("c", shadowOf(n).getContentText().toString());
		// The saved intent inside the PendingIntent shows where a tap leads without sending it.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("fromPush", false));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Each fragment must be shown exactly when it is an OrderFragment; its class name labels
		// any failure.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			assertEquals(f.getClass().getSimpleName(), f instanceof OrderFragment, !f.isHidden());
		// The orders load after start-up, so the test polls for the list.
		waitFor("the pushed user's orders", () -> main.findViewById(R.id.lv_main_order).isShown());
		assertFalse(main.findViewById(R.id.ll_login).isShown());
	}
}
