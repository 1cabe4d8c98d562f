/*
 * Helpers that mask a card number and pull fields out of track-2 data, where the account number
 * ends at the first '=' or 'D'.
 */
package com.renletro.emv2;

public class CardDataUtil {

	/**
	 * Accepts only 13 to 20 characters, otherwise returns "" (null also gives ""). When masking,
	 * it keeps six leading and four trailing characters and stars the rest, so 16 digits give 6
	 * stars, as in 123456******7890. Without maskPan, the number is returned unchanged.
	 */
	public static String maskCardNumber(String PrimaryAccountNumber, boolean maskPan) {

		if (PrimaryAccountNumber == null) {
			return "";
		}
		String firstSix;
		String lastFour;

		if (PrimaryAccountNumber.length() >= 13 && PrimaryAccountNumber.length() <= 20) {
			/* Extract first 6 digits */
			firstSix = PrimaryAccountNumber.substring(0, 6);

			/* Extract last 4 digits */
			lastFour = PrimaryAccountNumber.substring(PrimaryAccountNumber.length() - 4);

			if (maskPan) {
				PrimaryAccountNumber = firstSix + "*******************".substring(0, PrimaryAccountNumber.length() - 10) + lastFour;
			} else {
				PrimaryAccountNumber = PrimaryAccountNumber;
			}
		} else {
			PrimaryAccountNumber = "";
		}
		return PrimaryAccountNumber;
	}

	// 取 '=' 或 'D' 之后第 5、6 位字符
	public static String extractTrackField(byte[] track2) {
		// '=' is preferred over 'D'. Returns "000" when neither is present or when fewer than
		// seven characters start at the separator; "1234=2512101" yields "10".
		String track2Str = new String(track2);
		int index = track2Str.indexOf("=", 0);
		if (index < 0) {
			index = track2Str.indexOf("D", 0);
		}
		if (index < 0) {
			return "000";
		}
		if (track2Str.length() < index + 7) {
			return "000";
		}
		String result = track2Str.substring(index + 5, index + 7);
		return result;
	}

	/**
	 * Copies the bytes before the first '=' or 'D', capped at length and at 19 characters.
	 */
	public static String readAccountPrefix(byte[] track2, int length) {
		int count = 0;
		int index = 0;
		while (index < length && index < 19) {
			if (track2[index] == '=' || track2[index] == 'D')
				break;
			++index;
			++count;
		}
		return new String(track2, 0, count);
	}

	/**
	 * Reads the four characters after the separator and swaps the pairs, so "=2512" gives "1225";
	 * with no separator, it starts from index 0.
	 */
	public static String parseExpiry(byte[] track2) {
		String track2Str = new String(track2);
		int start = 0;
		if (track2Str.contains("=")) {
			start = track2Str.indexOf("=", 0);
		} else if (track2Str.contains("D")) {
			start = track2Str.indexOf("D", 0);
		}
		return track2Str.substring(start + 3, start + 5) + track2Str.substring(start + 1, start + 3);
	}

}
