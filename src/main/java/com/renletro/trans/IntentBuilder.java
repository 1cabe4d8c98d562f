package com.renletro.trans;

import android.content.Intent;

/** A result of the EMV flows, built as the extras of the Intent handed to the listener. */
public class IntentBuilder {
	protected final Intent intent;

	protected IntentBuilder(Intent intent) {
		this.intent = intent == null ? new Intent() : intent;
	}

	public Intent build() {
		return intent;
	}
}
