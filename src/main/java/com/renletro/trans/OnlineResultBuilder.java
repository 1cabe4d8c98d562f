package com.renletro.trans;

import android.content.Intent;

/** The end of a transaction: RESULT, the cryptogram, issuer script results, field 55 and reversal data. */
public class OnlineResultBuilder extends IntentBuilder {
	public OnlineResultBuilder(Intent intent) {
		super(intent);
	}

	public void setResult(int r) { intent.putExtra("RESULT", r); }
	public void setStatus(int r) { setResult(r); }
	public void setTc(String c) { intent.putExtra("CRYPTOGRAM", c); }
	public void setCryptogram(String c) { setTc(c); }
	public void setAppCryptogram(String c) { setTc(c); }
	public void setIssuerScript(String s) { intent.putExtra("ISSUER_SCRIPT", s); }
	public void setField55(String f) { intent.putExtra("FIELD55", f); }
	public void setReversalData(String r) { intent.putExtra("REVERSAL_DATA", r); }
}
