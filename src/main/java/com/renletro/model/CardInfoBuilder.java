/*
 * Stores the card's fields as string extras on the Intent held by IntentBuilder, under fixed keys
 * such as PAN and EXPIRY. The getters read the same keys back and answer null for a field never
 * set.
 */
package com.renletro.model;

import android.content.Intent;

import com.renletro.trans.IntentBuilder;

/** The card of a contactless transaction that needs online authorisation. */
public class CardInfoBuilder extends IntentBuilder {
	public CardInfoBuilder(Intent intent) {
		super(intent);
	}

	public void setField55(String f) { intent.putExtra("FIELD55", f); }
	public void setPan(String p) { intent.putExtra("PAN", p); }
	public String getPan() { return intent.getStringExtra("PAN"); }
	/**
	 * The masked number is set separately from PAN; nothing here derives one from the other.
	 */
	public void setMaskedPan(String p) { intent.putExtra("MASKED_PAN", p); }
	public String getMaskedPan() { return intent.getStringExtra("MASKED_PAN"); }
	public void setHolderName(String n) { intent.putExtra("HOLDER_NAME", n); }
	public void setExpiry(String e) { intent.putExtra("EXPIRY", e); }
	public String getExpiry() { return intent.getStringExtra("EXPIRY"); }
	public void setCardSeqNo(String s) { intent.putExtra("CARD_SEQ_NO", s); }
}
