package com.renletro.i18n;

import java.util.Locale;

/** Picks the Chinese or the English text of a message by the device language. */
public class BilingualText {
	private static final BilingualText INSTANCE = new BilingualText();

	public static BilingualText getInstance() {
		return INSTANCE;
	}

	public String get(String zh, String en) {
		return "zh".equals(Locale.getDefault().getLanguage()) ? zh : en;
	}

	public String pick(String zh, String en) {
		return get(zh, en);
	}

	public String select(String zh, String en) {
		return get(zh, en);
	}

	public String text(String zh, String en) {
		return get(zh, en);
	}
}
