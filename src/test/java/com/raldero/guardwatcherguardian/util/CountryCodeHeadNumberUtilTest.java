package com.raldero.guardwatcherguardian.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The country code that the sign-up and phone checks put before a local number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CountryCodeHeadNumberUtilTest {

	@Test
	public void localNumberGetsTheCountryCode() {
		assertEquals("+821012345678", CountryCodeHeadNumberUtil.insertCountryNumber("01012345678", "KR"));
		assertEquals("+15551234", CountryCodeHeadNumberUtil.insertCountryNumber("+15551234", "KR"));
		assertEquals("", CountryCodeHeadNumberUtil.getContryPhoneNumber("ZZ"));
	}
}
