/*
 * Stores a card transaction log as Intent extras: numbered record keys plus a count.
 */
package com.renletro.trans;

import android.content.Intent;

/** The card's transaction log: RECORD0 (newest) ... and COUNT. */
public class TradeDetailBuilder extends IntentBuilder {
	public TradeDetailBuilder(Intent intent) {
		super(intent);
	}

	/**
	 * Index 3 writes key RECORD3; writing the same index again overwrites it.
	 */
	public void setRecord(int i, String record) { intent.putExtra("RECORD" + i, record); }
	public void setDetail(int i, String record) { setRecord(i, record); }
	public void setCount(int n) { intent.putExtra("COUNT", n); }
}
