package com.renletro.model;

import android.content.Intent;

/**
 * What the caller asks for, read from the Intent given to PbocService.startTransaction: extras "amount"
 * (long, in fen), "searchTimeout" (ms to wait for a card, 60000 by default), "qpboc" (run the contactless
 * QPBOC flow on a tapped card, else only read its number), "specifiedAccount", "nonSpecifiedAccount"
 * (electronic-cash loads) and "ecSupported" (electronic cash allowed).
 */
public class TransactionIntent {
	private final Intent intent;

	public TransactionIntent(Intent intent) {
		this.intent = intent;
	}

	public long getAmount() {
		return intent.getLongExtra("amount", 0);
	}

	public int getSearchTimeout() {
		return intent.getIntExtra("searchTimeout", 60000);
	}

	public boolean isQpboc() {
		return intent.getBooleanExtra("qpboc", false);
	}

	public boolean isSpecifiedAccount() {
		return intent.getBooleanExtra("specifiedAccount", false);
	}

	public boolean isNonSpecifiedAccount() {
		return intent.getBooleanExtra("nonSpecifiedAccount", false);
	}

	public boolean isEcSupported() {
		return intent.getBooleanExtra("ecSupported", false);
	}
}
