package com.renletro.emv2;

/**
 * BCD and hex-digit conversions. Where a length counts digits and is odd, padLeft says the first digit of the
 * packed form is padding (right-aligned); otherwise the last one is.
 */
public class BcdUtil {

	/** len digits of src, as ASCII hex digits. */
	public static byte[] binToAscii(byte[] src, int off, int len, boolean padLeft) {
		if (src == null) {
			return null;
		}
		byte[] out = new byte[len];
		expand(src, off, out, 0, len, padLeft);
		return out;
	}

	public static void expand(byte[] src, int srcOff, byte[] dst, int dstOff, int len, boolean padLeft) {
		int skip = padLeft && len % 2 == 1 ? 1 : 0;
		for (int i = 0; i < len; i++) {
			int n = i + skip;
			int b = src[srcOff + n / 2];
			dst[dstOff + i] = (byte) Character.toUpperCase(Character.forDigit(n % 2 == 0 ? (b >> 4) & 0xF : b & 0xF, 16));
		}
	}

	/** len ASCII digits of src, packed two to a byte. */
	public static byte[] toBcd(byte[] src, int off, int len, boolean padLeft) {
		byte[] out = new byte[(len + 1) / 2];
		asciiToBcd(src, off, len, out, 0, padLeft);
		return out;
	}

	public static void asciiToBcd(byte[] src, int off, int len, byte[] dst, int dstOff, boolean padLeft) {
		int skip = padLeft && len % 2 == 1 ? 1 : 0;
		for (int i = 0; i < len; i++) {
			int n = i + skip, d = Character.digit(src[off + i], 16) & 0xF;
			dst[dstOff + n / 2] |= n % 2 == 0 ? d << 4 : d;
		}
	}

	public static String toHex(byte[] b, int len) {
		return HexUtil.bytesToHex(b, 0, len);
	}

	/** Hex of b, a space between bytes when spaced. */
	public static String toHexString(byte[] b, boolean spaced) {
		String hex = HexUtil.bytesToHex(b, 0, b.length);
		return spaced ? hex.replaceAll("(..)(?!$)", "$1 ") : hex;
	}

	public static String toHexString(byte[] b) {
		return toHexString(b, false);
	}

	public static String toStr(byte[] b, boolean spaced) {
		return toHexString(b, spaced);
	}

	public static String toStr(byte[] b) {
		return toHexString(b, false);
	}

	public static String toDisplay(byte[] b, boolean spaced) {
		return toHexString(b, spaced);
	}

	public static String bytesToString(byte[] b) {
		return toHexString(b, false);
	}

	/** The holder's name of a track 1 ("B<pan>^NAME^..."); "" for other tracks. */
	public static String parseHolderName(String track) {
		int a = track.indexOf('^'), b = track.indexOf('^', a + 1);
		return a < 0 || b < 0 ? "" : track.substring(a + 1, b).trim();
	}
}
