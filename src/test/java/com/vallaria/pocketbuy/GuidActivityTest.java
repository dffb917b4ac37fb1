/*
 * Checks the guide pager: its entry control is hidden on the first page and shown on the last, and
 * going through the guide reaches the home screen with the located district and its four shops.
 */
package com.vallaria.pocketbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuidActivityTest extends AppTestBase {

	private static View entry(GuidActivity guid, int page) {
		// Finds a page's fragment by the android:switcher tag, built from the pager id and
		// position, that the pager's fragment adapter gives it.
		return guid.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerGuid + ":" + page)
				.getView().findViewById(R.id.txv_guid_entry);
	}

	@Test
	public void guidePagesLeadToTheHomeScreenWithItsShops() {
		GuidActivity guid = Robolectric.buildActivity(GuidActivity.class).setup().get();
		assertFalse(entry(guid, 0).isShown());
		((ViewPager) guid.findViewById(R.id.viewPagerGuid)).setCurrentItem(3, false);
		// Idling the main looper applies the page change and its view updates before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(entry(guid, 3).isShown());

		MainActivity main = enterMainThroughGuide();
		TextView location = (TextView) main.findViewById(R.id.txv_main_location);
		assertEquals("西湖区", location.getText().toString());
		assertEquals(4, shopRows(main));
	}
}
