package com.renletro.trans;

import android.content.Intent;

/** The card data of a contact card, or of a contactless one read for its number only. */
public class IcCardResult extends IntentBuilder {
	public IcCardResult(Intent intent) {
		super(intent);
	}

	public void setCardNo(String n) { intent.putExtra("CARD_NO", n); }
	public void setMaskedCardNo(String n) { intent.putExtra("MASKED_CARD_NO", n); }
	public void setTrack2(String t) { intent.putExtra("TRACK2", t); }
	public void setTrackData(String t) { intent.putExtra("TRACK_DATA", t); }
	public void setCardSeqNo(String s) { intent.putExtra("CARD_SEQ_NO", s); }
	public void setPanSeq(String s) { setCardSeqNo(s); }
	public void setExpDate(String e) { intent.putExtra("EXPIRY", e); }
	public void setExpiry(String e) { setExpDate(e); }
}
