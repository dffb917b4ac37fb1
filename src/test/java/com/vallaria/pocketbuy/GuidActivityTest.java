package com.vallaria.pocketbuy;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

public class GuidActivityTest extends AppTestBase {

	@Test
	public void guidePagesLeadToTheHomeScreenWithItsShops() {
		MainActivity main = enterMainThroughGuide();
		TextView location = (TextView) main.findViewById(R.id.txv_main_location);
		assertEquals("西湖区", location.getText().toString());
		assertEquals(4, shopRows(main));
	}
}
