/*
 * Static helpers that convert digit strings to packed BCD, left-pad strings, and convert between
 * bytes and uppercase hex.
 */
package com.newland.mtype.util;

/**
 * BCD、十六进制与填充工具
 */
public class ISOUtils {
	/**
	 * 数字串转BCD；奇数长度时 padLeft 决定补0的一侧
	 */
	public static byte[] str2bcd(String s, boolean padLeft) {
		if (s.length() % 2 != 0) {
			// An odd-length string gets one 0: with padLeft, "123" becomes "0123" and packs to 01
			// 23; without it, "123" becomes "1230" and packs to 12 30.
			s = padLeft ? "0" + s : s + "0";
		}
		byte[] d = new byte[s.length() / 2];
		for (int i = 0; i < d.length; i++) {
			d[i] = (byte) ((Character.digit(s.charAt(2 * i), 10) << 4) | Character.digit(s.charAt(2 * i + 1), 10));
		}
		return d;
	}

	public static String padleft(String s, int len, char c) {
		StringBuilder b = new StringBuilder();
		for (int i = s.length(); i < len; i++) {
			b.append(c);
		}
		// A string already len or longer comes back unchanged; padleft("7", 3, '0') gives "007".
		return b.append(s).toString();
	}

	public static String hexString(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02X", x & 0xff));
		}
		return s.toString();
	}

	public static byte[] hex2byte(String s) {
		// Two hex digits make each byte, so an odd trailing digit is dropped; "0AFF" gives 0A FF.
		byte[] d = new byte[s.length() / 2];
		for (int i = 0; i < d.length; i++) {
			d[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return d;
	}
}
