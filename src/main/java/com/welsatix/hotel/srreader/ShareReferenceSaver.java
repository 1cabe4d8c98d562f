/*
 * Static helpers for strings and booleans in the default SharedPreferences. commit writes
 * synchronously before returning. Missing keys read as "" or false.
 */
package com.welsatix.hotel.srreader;

import android.content.Context;
import android.preference.PreferenceManager;

public class ShareReferenceSaver {

	public static void saveData(Context context,String key, String data) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(key, data).commit();
	}

	public static String getData(Context context,String key) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(key, "");
	}


	public static void saveBool(Context context,String key, boolean data) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(key, data).commit();
	}

	public static boolean getBool(Context context,String key) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, false);
	}
}
