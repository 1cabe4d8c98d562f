package com.renletro.emv2;

import com.renletro.connect.HexUtils;

/** Hex text of byte arrays and back. Lengths past the end of the array are cut to it; null reads as "". */
public class HexUtil {

	public static String bytesToHex(byte[] b, int off, int len) {
		if (b == null) {
			return "";
		}
		StringBuilder s = new StringBuilder();
		for (int i = off; i < Math.min(b.length, off + len); i++) {
			s.append(Character.forDigit((b[i] >> 4) & 0xF, 16)).append(Character.forDigit(b[i] & 0xF, 16));
		}
		return s.toString().toUpperCase();
	}

	/** The same with {@code sep} (a character, 0 for none) between the bytes. */
	public static String bytesToHex(byte[] b, int sep, int off, int len) {
		String hex = bytesToHex(b, off, len);
		return sep == 0 ? hex : hex.replaceAll("(..)(?!$)", "$1" + (char) sep);
	}

	public static String toHex(byte[] b, int off, int len) {
		return bytesToHex(b, off, len);
	}

	public static String toHex(byte[] b, int len) {
		return bytesToHex(b, 0, len);
	}

	public static String hexString(byte[] b, int off, int len) {
		return bytesToHex(b, off, len);
	}

	public static String hexString(byte[] b, int len) {
		return bytesToHex(b, 0, len);
	}

	public static String toHexString(byte[] b, int len) {
		return bytesToHex(b, 0, len);
	}

	/** Numeric (BCD) data as its digits. */
	public static String toAscii(byte[] b, int off, int len) {
		return bytesToHex(b, off, len);
	}

	/** The bytes of the first len hex digits of s. */
	public static byte[] hexToBytes(String s, int len) {
		byte[] b = new byte[len / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** The bytes of hex text (any case), or null for null or empty text; see {@link HexUtils#hexToBytes}. */
	public static byte[] hexToBytes(String s) {
		return HexUtils.hexToBytes(s);
	}

	public static boolean contains(byte[] b, byte x) {
		for (byte y : b) {
			if (y == x) {
				return true;
			}
		}
		return false;
	}
}
