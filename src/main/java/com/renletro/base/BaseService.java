package com.renletro.base;

import android.content.Context;

/** Base of the SDK's service objects that a WebView bridge or the app holds: the context and argument checks. */
public abstract class BaseService {
	protected Context context;

	protected void checkNotNull(Object value, String name) {
		if (value == null) {
			throw new IllegalArgumentException(name + " must not be null");
		}
	}
}
