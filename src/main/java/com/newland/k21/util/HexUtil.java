/*
 * Turns byte arrays into hex text by delegating to ISOUtils.hexString.
 */
package com.newland.k21.util;

import com.newland.mtype.util.ISOUtils;

public class HexUtil {
	public static String toHexString(byte[] b) {
		return ISOUtils.hexString(b);
	}
}
