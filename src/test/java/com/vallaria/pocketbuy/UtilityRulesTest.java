/*
 * Pins the rules of Utility's helpers and of UpdateVersion.isNeedUpdate by direct calls, under
 * PocketBuyTestRunner, which supplies the Context for the density and version checks.
 */
package com.vallaria.pocketbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vallaria.model.UpdateVersion;
import com.vallaria.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(PocketBuyTestRunner.class)
public class UtilityRulesTest {

	@Test
	public void safeConversions() {
		assertEquals(3, Utility.getSafeInt32("3"));
		assertEquals(3, Utility.getSafeInt32(3));
		// Fractions are dropped and strings may carry spaces; a boolean or unparsable text gives 0
		// instead of an error.
		assertEquals(3, Utility.getSafeInt32(3.7));
		assertEquals(3, Utility.getSafeInt32(" 3.7 "));
		assertEquals(0, Utility.getSafeInt32(null));
		assertEquals(0, Utility.getSafeInt32("x"));
		assertEquals(0, Utility.getSafeInt32(Boolean.TRUE));
		assertEquals(3L, Utility.getSafeLong("3"));
		assertEquals(3L, Utility.getSafeLong(3));
		assertEquals(3L, Utility.getSafeLong(3.7));
		// The long form must keep values beyond the int range.
		assertEquals(12345678901L, Utility.getSafeLong("12345678901"));
		assertEquals(0L, Utility.getSafeLong(null));
		assertEquals(0L, Utility.getSafeLong("x"));
		assertTrue(Utility.getSafeBoolean(Boolean.TRUE));
		assertFalse(Utility.getSafeBoolean(Boolean.FALSE));
		assertTrue(Utility.getSafeBoolean(" TRUE "));
		assertFalse(Utility.getSafeBoolean("x"));
		assertFalse(Utility.getSafeBoolean(null));
		// Only a Boolean, or text that reads true in any case, counts; the number 1 stays false.
		assertFalse(Utility.getSafeBoolean(1));
	}

	@Test
	public void mobileNumbersAndFileNames() {
		assertTrue(Utility.isMobileNO("13800138000"));
		assertTrue(Utility.isMobileNO("19912345678"));
		// Valid numbers have 11 digits and start with 1; here the prefix 12 fails while 13 and 19
		// pass.
		assertFalse(Utility.isMobileNO("12800138000"));
		assertFalse(Utility.isMobileNO("1380013800"));
		assertFalse(Utility.isMobileNO("138001380001"));
		assertFalse(Utility.isMobileNO("1380013800a"));
		assertFalse(Utility.isMobileNO(null));
		// The name is what follows the last slash; false also drops the extension, and null gives
		// an empty string.
		assertEquals("pocketbuy-2.apk", Utility.getLastFileName("http://h/apk/pocketbuy-2.apk", true));
		assertEquals("pocketbuy-2", Utility.getLastFileName("http://h/apk/pocketbuy-2.apk", false));
		assertEquals("readme", Utility.getLastFileName("/a/b/readme", false));
		assertEquals("", Utility.getLastFileName(null, true));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void dip2pxScalesByDensityAndRounds() {
		Context ctx = RuntimeEnvironment.getApplication();
		// xhdpi is density 2, so 10dp gives 20px, and 1.3dp gives 2.6, which is rounded to 3
		// rather than cut to 2.
		assertEquals(20, Utility.dip2px(ctx, 10));
		assertEquals(3, Utility.dip2px(ctx, 1.3f));
	}

	@Test
	public void updateNeededOnlyAboveTheManifestVersionCode() {
		Context ctx = RuntimeEnvironment.getApplication();
		UpdateVersion uv = new UpdateVersion();
		uv.nServerCode = 2;
		// Only a server code above the app's own asks for an update: 2 does, while 1 and 0 do not.
		assertTrue(uv.isNeedUpdate(ctx));
		uv.nServerCode = 1;
		assertFalse(uv.isNeedUpdate(ctx));
		uv.nServerCode = 0;
		assertFalse(uv.isNeedUpdate(ctx));
	}
}
