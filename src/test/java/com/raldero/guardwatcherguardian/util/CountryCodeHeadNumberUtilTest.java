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

	@Test
	public void eachCodeGivesItsOwnCountry() {
		assertEquals("Belize", CountryCodeHeadNumberUtil.getEnglishContryName("BZ"));
		assertEquals("Benin", CountryCodeHeadNumberUtil.getEnglishContryName("BJ"));
		assertEquals("1441", CountryCodeHeadNumberUtil.getContryPhoneNumber("BM"));
		assertEquals("975", CountryCodeHeadNumberUtil.getContryPhoneNumber("BT"));
		assertEquals("Romania", CountryCodeHeadNumberUtil.getEnglishContryName("RO"));
		assertEquals("Wallis and Futuna", CountryCodeHeadNumberUtil.getEnglishContryName("WF"));
		assertEquals("212", CountryCodeHeadNumberUtil.getContryPhoneNumber("EH"));
		assertEquals("감비아", CountryCodeHeadNumberUtil.getKoreanContryName("GM"));
		assertEquals("+38641123456", CountryCodeHeadNumberUtil.insertCountryNumber("041123456", "SI"));
		assertEquals("+77011234567", CountryCodeHeadNumberUtil.insertCountryNumber("87011234567", "KZ"));
		assertEquals("+254712345678", CountryCodeHeadNumberUtil.insertCountryNumber("0712345678", "KE"));
		assertEquals("+850191234567", CountryCodeHeadNumberUtil.insertCountryNumber("0191234567", "KP"));
		assertEquals("+2207012345", CountryCodeHeadNumberUtil.insertCountryNumber("07012345", "GM"));
		assertEquals("+16842581234", CountryCodeHeadNumberUtil.insertCountryNumber("02581234", "AS"));
		assertEquals("996", CountryCodeHeadNumberUtil.getContryPhoneNumber("KG")); // not Tajikistan's 992
	}
}
