package com.ue.oa.setting.util;

/**
 * 电话号码校验.
 */
public class PhoneUtils {

	/**
	 * 手机号: 11 digits starting with 1.
	 */
	public static boolean isPhoneNumberValid(String phone) {
		return phone != null && phone.matches("^1\\d{10}$");
	}

	/**
	 * 座机: an optional area code (0 and 2-3 digits, optionally joined by "-") and 7-8 digits,
	 * e.g. "021-12345678" or "12345678".
	 */
	public static boolean isFixedTelephoneValid(String phone) {
		return phone != null && phone.matches("^(0\\d{2,3}-?)?\\d{7,8}$");
	}

	/**
	 * 短号: 3 to 6 digits.
	 */
	public static boolean isShortNumber(String number) {
		return number != null && number.matches("^\\d{3,6}$");
	}
}
