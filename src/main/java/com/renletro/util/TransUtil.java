package com.renletro.util;

import com.renletro.card.ErrorReporter;

/** Transaction helpers: where the kernel's return codes go. */
public class TransUtil {
	private static final TransUtil INSTANCE = new TransUtil();

	public static TransUtil getInstance() {
		return INSTANCE;
	}

	public ErrorReporter.Codes getResponseHandler() {
		return ErrorReporter.getInstance().getReporter();
	}
}
