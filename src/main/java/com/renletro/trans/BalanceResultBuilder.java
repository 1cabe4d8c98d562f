package com.renletro.trans;

import android.content.Intent;

/** The electronic-cash balance: currency code (hex, 0156 = yuan) and amount in fen. */
public class BalanceResultBuilder extends IntentBuilder {
	public BalanceResultBuilder(Intent intent) {
		super(intent);
	}

	public void setBalance(String currency, int balance) {
		intent.putExtra("CURRENCY", currency);
		intent.putExtra("BALANCE", balance);
	}
}
