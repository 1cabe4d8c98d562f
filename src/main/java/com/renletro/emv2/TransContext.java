/*
 * Keeps one lazily created, process-wide instance whose public fields the EMV flows read and write
 * directly. newTrans starts each transaction: it makes one new Trans shared by all five Trans
 * fields, builds fresh request and response field tables, and clears the card numbers and the
 * receipt record. The merchant, the flags, the CVM helper and the AID and CAPK loaded states are
 * left alone, so they carry over from one transaction to the next. The constructor calls newTrans,
 * so no Trans field is null once getInstance returns.
 */
package com.renletro.emv2;

import android.content.Context;

import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.renletro.model.TransactionIntent;

import java.util.List;

/**
 * The global state of the EMV flows (the SDK's application object): settings of the running transaction, the
 * transaction itself, its card, the message fields and the merchant. The flows name the one transaction
 * currentTrans, status, currTran, mCurrTran and request, and give most of its members several names.
 */
public class TransContext {
	private static TransContext instance;
	/**
	 * Runs before the constructor body; if the reflective lookup fails, getInstance throws
	 * IllegalStateException and no instance is stored.
	 */
	public Context context = currentApplication();
	/**
	 * FlowController.start sets state to 0 and a swiped card sets it to 258; searchTimeout is
	 * passed straight to detectCard.
	 */
	public int state, searchTimeout;
	public boolean qpbocSupported, specifiedAccount, nonSpecifiedAccount, noPicc, transTypeFlag93, transTypeFlag94;
	/**
	 * newTrans does not touch these, so a loaded AID or CAPK stays marked across transactions
	 * until the setters change it.
	 */
	private boolean aidLoaded, capkLoaded;
	public final Record record = new Record();
	/**
	 * currentCard is the same object as card, so a write through either name is seen through both,
	 * including the clearing done in newTrans.
	 */
	public final Card card = new Card(), currentCard = card;
	public final Merchant merchant = new Merchant(), merchantInfo = merchant;
	/**
	 * With 129 entries, indexes 0 to 128 are valid, so a field number up to 128 can be used
	 * directly as the index.
	 */
	public final Field[] fields = new Field[129], recvFields = new Field[129];
	public final Cvm cvm = new Cvm();
	public final Flag riskCtrl = new Flag();
	public final EcData ecData = new EcData();
	/**
	 * After newTrans all five names refer to one Trans; assigning any one of them on its own
	 * afterwards makes the names disagree.
	 */
	public Trans currentTrans, status, currTran, mCurrTran, request;

	private TransContext() {
		newTrans();
	}

	/**
	 * Synchronized, so threads that call this at the same time on first use still share a single
	 * instance.
	 */
	public static synchronized TransContext getInstance() {
		if (instance == null) {
			instance = new TransContext();
		}
		return instance;
	}

	private static Context currentApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("no Android application", e);
		}
	}

	/**
	 * Puts in new Field objects instead of clearing the old ones, so a Field reference kept from
	 * the last transaction keeps its old data; TlvUtil.reset and TlvUtil.release call this.
	 */
	void newTrans() {
		currentTrans = status = currTran = mCurrTran = request = new Trans();
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new Field();
			recvFields[i] = new Field();
		}
		card.pan = card.cardNo = null;
		record.clear();
	}

	public boolean isAidLoaded() {
		return aidLoaded;
	}

	public void setAidLoaded(boolean loaded) {
		aidLoaded = loaded;
	}

	public boolean isCapkLoaded() {
		return capkLoaded;
	}

	public void setCapkLoaded(boolean loaded) {
		capkLoaded = loaded;
	}

	/** The receipt data of the transaction. */
	public static class Record {
		public String amount, time;

		public void clear() {
			amount = time = null;
		}
	}

	public static class Card {
		public String pan, cardNo;

		/** The card number, masked. */
		public String getSummary() {
			return CardDataUtil.maskCardNumber(pan != null ? pan : cardNo, true);
		}

		public String toData() {
			return getSummary();
		}
	}

	public static class Merchant {
		public String name = "";

		public String getName() {
			return name;
		}

		public String getMerchantName() {
			return name;
		}
	}

	/** A message field (ISO 8583); field 55 carries the card's EMV data. */
	public static class Field {
		public byte[] data = new byte[0];
		public int length;
		public boolean enabled, present;
	}

	public static class Cvm {
		/** Whether the card's CVM is an online PIN, which the caller must collect. */
		public boolean isCvmRequired() {
			// Tag 9F34 holds the EMV CVM Results.
			byte[] r = PosEmvCoreManager.getDefault().EmvGetTlvData(0x9F34);
			// The mask keeps the low six bits of the first byte, which hold the CVM code. For
			// example, 0x42 masks to 0x02 and gives true, while 0x1E masks to 0x1E and gives
			// false.
			return r != null && (r[0] & 0x3F) == 0x02;
		}
	}

	public static class Flag {
		public boolean flag;

		public void setFlag(boolean f) {
			flag = f;
		}
	}

	public static class EcData {
		public String voidReason;

		public void setVoidReason(String reason) {
			voidReason = reason;
		}
	}

	/** One transaction: what the caller asked for, what the card and the kernel answered, and how it ended. */
	public static class Trans {
		/**
		 * These fields are package-private, so code outside emv2 reaches them only through the
		 * accessors below.
		 */
		int type, state, code, messageCode, authStatus, failCode, onlinePinFlag;
		String amount, message, brand, cardNo, panSeq, expiry, balance, respCode, tvr, tsi, termNo, termDate, pinTip;
		/**
		 * notForced starts true and no method of Trans writes it, so isNotForced and
		 * isOfflineAllowed return true unless code in this package changes the field.
		 */
		boolean ecSupported, offline, notForced = true, forceOnline, cashCollection, needAmt, ecAuthCode, needReverse;
		boolean icProcessing, pbocEnded, useMagCard;
		byte[] track2, issuerScript;
		List cardLogs;
		TransactionIntent intent;

		public int getType() { return type; }
		public int getFunType() { return type; }
		public int getTradeType() { return type; }
		public int getTransData() { return type; }
		public void setType(int t) { type = t; }
		public void setTradeType(int t) { type = t; }
		public void setTransData(int t) { type = t; }
		public void setTransType(int t) { type = t; }

		public String getAmt() { return amount; }
		public String getAmount() { return amount; }
		public void setAmt(String a) { amount = a; }
		public void setAmount(String a) { amount = a; }
		public void setIntent(TransactionIntent i) { intent = i; }
		public boolean isEcSupported() { return ecSupported; }
		public boolean isEcTrans() { return ecSupported; }
		public void setEcSupported(boolean e) { ecSupported = e; }

		/** The flow's next message is its state. */
		public void setState(int s) { state = s; }
		public int getNextMsg() { return state; }

		/** The result code: the kernel's answer while the flow runs, its outcome at the end. */
		public void setResult(int c) { code = c; }
		public void setResultCode(int c) { code = c; }
		public void setStatus(int c) { code = c; }
		public void setIcResultCode(int c) { code = c; }
		public void setErrorCode(int c) { code = c; }
		public int getResultCode() { return code; }
		public int getFinalResult() { return code; }

		public void setMessage(String m) { message = m; }
		public void setIcResult(String m) { message = m; }
		public void setErrorMsg(String m) { message = m; }
		public String getIcResult() { return message; }
		public void setMessageCode(int c) { messageCode = c; }

		public String getBrand() { return brand; }
		public String getCardScheme() { return brand; }
		public void setBrand(String b) { brand = b; }
		public void setCardScheme(String b) { brand = b; }
		public void setCardOrganization(String b) { brand = b; }
		public void setCardNo(String n) { cardNo = n; }
		public void setPan(String n) { cardNo = n; }
		public void setPanSeq(String s) { panSeq = s; }
		public void setCardSeqNo(String s) { panSeq = s; }
		public void setExpiry(String e) { expiry = e; }
		public void setExpDate(String e) { expiry = e; }
		public void setTrack2Bytes(byte[] t) { track2 = t; }
		public void setTrack2Data(byte[] t) { track2 = t; }
		public void setBalance(String b) { balance = b; }

		/** Offline (electronic cash) approval. */
		public void setEcFlag(boolean o) { offline = o; }
		public void setOfflineFlag(boolean o) { offline = o; }
		public boolean isOfflineApproved() { return offline; }
		public boolean isQuickPay() { return offline; }

		public boolean isNotForced() { return notForced; }
		public boolean isOfflineAllowed() { return notForced; }
		public boolean isForceOnline() { return forceOnline; }
		public void setForceOnline(boolean f) { forceOnline = f; }
		public boolean isCashCollection() { return cashCollection; }
		public boolean isbNeedAmt() { return needAmt; }
		public boolean hasEcAuthCode() { return ecAuthCode; }
		public void setHasEcAuthCode(boolean h) { ecAuthCode = h; }
		public boolean isNeedReverse() { return needReverse; }
		public int getOnlinePinFlag() { return onlinePinFlag; }
		public void setRespCode(String c) { respCode = c; }
		public String getF39RetCode() { return respCode; }
		public void setIssuerScript(byte[] s) { issuerScript = s; }
		public byte[] getIssuerScript() { return issuerScript; }
		public void setTvr(String t) { tvr = t; }
		public void setTsi(String t) { tsi = t; }
		public void setCardLogs(List logs) { cardLogs = logs; }
		public void setAuthStatus(int s) { authStatus = s; }
		public void setFailCode(int c) { failCode = c; }
		public void setTermNo(String n) { termNo = n; }
		public void setTermDate(String d) { termDate = d; }
		public void setIcProcessing(boolean p) { icProcessing = p; }
		public void setPbocEnded(boolean e) { pbocEnded = e; }
		public void setUseMagCard(boolean u) { useMagCard = u; }
		public void setPinTip(String t) { pinTip = t; }
	}
}
