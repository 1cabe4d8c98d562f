package com.renletro.listener;

import android.content.Intent;

import java.util.List;

/**
 * What a PBOC / QPBOC transaction reports to its caller, one method per event of the flow
 * ({@link com.renletro.emv.CallbackManager} maps the flow's event codes 0 to 11 onto them).
 * Results 0x201 approved, 0x204 declined, 0xFB01 contactless card read and online authorisation needed.
 */
public interface TransListener {
	/** 0: the flow stopped; extras "state" and "code". */
	void onError(Intent status);

	/** 3: the card holds several applications; answer with PbocService.selectApplication(1-based index). */
	void onRequestSelectApplication(List<String> applications);

	/** 4: the card asks to check the holder's certificate. */
	void onConfirmCertInfo(String certType, String certNo);

	/** 5: card number, track 2, expiry of a contact card; answer with FlowController.confirmCard(). */
	void onReadCardData(Intent card);

	/** 6: a PIN is needed (online or offline). */
	void onRequestPin(boolean online, int tries);

	/** 7: the contact card asks for online authorisation; answer with FlowController.importOnlineResult(). */
	void onRequestOnline(Intent request);

	/** 8: the result code and its data (TC, TVR, AID, field 55 ...). */
	void onTransactionResult(int result, Intent data);

	/** 9: the trade needs an amount. */
	void onRequestAmount();

	/** 10: the electronic-cash balance. */
	void onBalance(Intent balance);

	/** 11: the card's transaction log. */
	void onCardLog(Intent log);
}
