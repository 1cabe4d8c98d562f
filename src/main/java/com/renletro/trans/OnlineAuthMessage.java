/*
 * Collects the online authorisation request as Intent extras; several setters are second names
 * that call another setter, so both names fill the same extra key.
 */
package com.renletro.trans;

import android.content.Intent;

/** What the host needs to authorise a transaction online: the ARQC and field 55. */
public class OnlineAuthMessage extends IntentBuilder {
	public OnlineAuthMessage(Intent intent) {
		super(intent);
	}

	public void setArqc(String a) { intent.putExtra("ARQC", a); }
	public void setCryptogram(String a) { setArqc(a); }
	/**
	 * Stored as a byte extra, so a reader of the Intent must fetch it with getByteExtra.
	 */
	public void setScriptResultFlag(byte f) { intent.putExtra("SCRIPT_RESULT_FLAG", f); }
	public void setAuthFlag(byte f) { setScriptResultFlag(f); }
	public void setCardSeqNo(String s) { intent.putExtra("CARD_SEQ_NO", s); }
	public void setTag5F(String v) { intent.putExtra("TAG5F", v); }
	public void setTerminalCaps(String v) { setTag5F(v); }
	public void setField55(String f) { intent.putExtra("FIELD55", f); }
	public void setScriptData(String s) { intent.putExtra("SCRIPT_DATA", s); }
	public void setScriptResult(String s) { setScriptData(s); }
}
