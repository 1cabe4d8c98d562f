/*
 * Gives the current time in the default time zone as fourteen digits, year through seconds.
 */
package com.renletro.emv2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	public static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}
}
