/*
 * Wraps the terminal's card manager for a WebView caller. startDetection opens the reader,
 * registers one shared event listener and starts a timed search, and the listener reports
 * magnetic, contact or contactless cards to the stored CardCallback. The cardType string is the
 * state shared across these calls: startDetection resets it to empty, card events set it, and
 * onInsert, onTap and onTimeout act only while it is still empty. The constructor reads the RF
 * register defaults that startDetection writes back before each search. transmitApdu, readEmvData
 * and transmitSidCommand talk to the card once it has been detected.
 */
package com.renletro.card;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosTlv;
import com.renletro.base.BaseService;
import com.renletro.callback.CardCallback;
import com.renletro.emv2.HexUtil;
import com.renletro.log.Logger;
import com.renletro.model.ApduResult;

import java.util.concurrent.CountDownLatch;

public class CardReader extends BaseService {
	/**
	 * Empty means no card has been seen in the current search; otherwise it holds "mag", "icc",
	 * "tap" or "error", and onRemove powers down only for "icc".
	 */
	private String cardType = "";

	PosCardManager cardManager = PosCardManager.getDefault();
	private PosAccessoryManager accessoryManager = PosAccessoryManager.getDefault();
	/**
	 * Set by startDetection; the event handlers call it without a null check.
	 */
	CardCallback listener = null;
	private boolean active = false;
	private CountDownLatch cardLatch = null;
	private int openMode = 3;
	/**
	 * Fallback for item 0x27 of register group A, kept when the constructor cannot read the
	 * registers or finds no such item.
	 */
	int rfDefaultA = 0xF8;
	int rfDefaultB = 0xF8;
	private final int paramValue16 = 0x10;
	private final int paramValue17 = 0x11;
	private final int paramValue18 = 0x12;
	private final int paramValue21 = 0x15;
	private final int paramValue22 = 0x16;
	private final int paramValue23 = 0x17;
	private final int paramValue6 = 0x06;
	private final int paramValue7 = 0x07;
	private final int paramValue0 = 0x00;
	private final int paramValue1 = 0x01;
	private final int paramValue2 = 0x02;
	private final int paramValue3 = 0x03;
	private final int paramValue4 = 0x04;
	private final int paramValue5 = 0x05;
	private final int paramValue6b = 0x06;
	private final int paramValue7b = 0x07;
	private final int paramValue8 = 0x08;
	private final int paramValue9 = 0x09;

	/**
	 * Reads the RF registers once; a non-zero return or a null buffer leaves both defaults at
	 * 0xF8.
	 */
	public CardReader(Context context) {
		this.context = context;
		int ret;
		try {
			PosByteArray genRsp = new PosByteArray();
			ret = accessoryManager.getRFRegister(null, genRsp);
			Logger.info(getClass(), "ret = " + ret);
			Logger.info(getClass(), "genRsp = " + HexUtil.toHex(genRsp.buffer, genRsp.len));
			if (ret != 0 || genRsp.buffer == null) {
				return;
			}

			// 0x3D / 0x3E: RF A / B 寄存器组，0x27 项为默认值
			PosTlv TLVPos = new PosTlv(genRsp.buffer);
			PosTlv TLVPos2;
			int tag;
			// The response is nested TLV: each outer object's value is itself a TLV list, which is
			// scanned for the 0x3D and 0x3E groups.
			while (TLVPos.isValidObject()) {
				TLVPos2 = new PosTlv(TLVPos.getData());
				while (TLVPos2.isValidObject()) {
					tag = TLVPos2.getTag();
					if (tag == 0x3D || tag == 0x3E) {
						byte[] tmp = TLVPos2.getData();
						if (tag == 0x3D) {
							// Group values are item/value byte pairs, so bytes 27 C0 set
							// rfDefaultA to 0xC0 (192); if the item appears twice, the last one
							// wins.
							for (int i = 0; i < tmp.length; i += 2) {
								if ((tmp[i] & 0xFF) == 0x27) {
									rfDefaultA = tmp[i + 1] & 0xFF;
									Logger.info(getClass(), "DefaultRfRegisterA " + rfDefaultA);
								}
							}
						} else if (tag == 0x3E) {
							for (int i = 0; i < tmp.length; i += 2) {
								if ((tmp[i] & 0xFF) == 0x27) {
									rfDefaultB = tmp[i + 1] & 0xFF;
									Logger.info(getClass(), "DefaultRfRegisterB " + rfDefaultB);
								}
							}
						}
					}
					TLVPos2.nextObject();
				}
				TLVPos.nextObject();
			}
		} catch (Exception e) {
			Logger.info(getClass(), "RF寄存器获取异常，使用默认值");
		}
	}

	/**
	 * One listener instance is shared by every search; startDetection registers it, and close or a
	 * failed detectCard unregisters it.
	 */
	PosCardManager.EventListener cardListener = new PosCardManager.EventListener() {

		@Override
		public void onTimeout() {
			Logger.debug(getClass(), "cardListener onTimeout");
			// Reports an error only when no card was seen, so a timeout after a detected card just
			// closes the reader.
			if (cardType.equals("")) {
				listener.onCardError();
			}
			cardManager.close();
		}

		@Override
		public void onSwiped(Bundle bundle) {
			Logger.debug(getClass(), "onSwiped");
			PosByteArray version = new PosByteArray(32);
			if (0 == cardManager.getVersion(version)) {
				Logger.debug(getClass(), "version = " + (new String(version.buffer)));
			}
			// A failed read reports an error, marks the search as "error" and closes the reader;
			// unlike onInsert and onTap, this handler does not check cardType first.
			int ret = bundle.getInt(PosCardManager.KEY_RESULT);
			if (ret != PosCardManager.SUCCESS) {
				listener.onCardError();
				cardType = "error";
				cardManager.close();
				return;
			}

			// The bundle's card type picks the callback: magnetic stripe, IC, or an error for any
			// other value.
			int cardtype = bundle.getInt(PosCardManager.KEY_CARD_TYPE);
			Logger.info(getClass(), "======c磁卡录入模式：cardtype =" + cardtype);
			if (cardtype == PosCardManager.CARD_MAG) {
				cardType = "mag";
				listener.onCardMag();
			} else if (cardtype == PosCardManager.CARD_IC) {
				cardType = "icc";
				listener.onCardIC();
			} else {
				listener.onCardError();
				cardType = "error";
			}
		}

		@Override
		public void onError(int errCode) {
			Logger.info(getClass(), "onError" + errCode);
			listener.onCardError();
			cardType = "error";
			cardManager.close();
		}

		@Override
		public void onInsert() {
			Logger.debug(getClass(), "CardStatus onInsert");
			// Only the first card event of a search powers up the card; once cardType is set,
			// later inserts are ignored.
			if (cardType.equals("")) {
				PosByteArray outData = new PosByteArray();
				PosByteArray OSVersion = new PosByteArray(32);
				int nRet = cardManager.powerUpICCard(0, outData);
				Logger.debug(getClass(), "onInsert nRet = " + nRet);
				if (nRet == 0) {
					Logger.debug(getClass(), "CardStatus onInsert POS_SUCC = " + (new String(OSVersion.buffer)));
					listener.onCardIC();
					cardType = "icc";
					return;
				} else {
					Logger.debug(getClass(), "CardStatus onInsert nRet = " + nRet);
				}

				if (0 == cardManager.powerUpICCard(0, outData)) {
					Logger.debug(getClass(), "powerUpICCard = " + HexUtil.toHex(outData.buffer, outData.len));
				}
				listener.onCardIC();
				cardType = "icc";
			}
		}

		@Override
		public void onTap() {
			// Reports contactless only when no other card was seen first in this search.
			if (cardType.equals("")) {

				listener.onCardTap();
				cardType = "tap";
			}
		}

		@Override
		public void onRemove() {
			// Only a contact card that was reported as "icc" is powered down; removal of any other
			// card type is ignored.
			if (cardType.equals("icc")) {
				cardManager.powerDownICCard(0);
			}
		}

	};

	/**
	 * Unregisters first so no events reach the old callback while the reader closes, then returns
	 * the card manager's close result.
	 */
	@JavascriptInterface
	public int close() {
		cardManager.unregisterListener(cardListener);
		int ret = cardManager.close();
		return ret;
	}

	/**
	 * Returns null on any non-zero transmit result; otherwise both output buffers are wrapped in
	 * an ApduResult.
	 */
	@JavascriptInterface
	public ApduResult transmitApdu(byte[] apdu) {
		int iRet = -1;
		PosByteArray outData = new PosByteArray();
		PosByteArray inData = new PosByteArray();
		Logger.debug(getClass(), ">>>>  apdu with " + cardType);
		iRet = cardManager.transmitApduToCard(apdu, apdu.length, outData, inData);
		Logger.debug(getClass(), "transmitApduToCard = " + iRet);
		if (iRet != 0) {
			return null;
		} else {
			return new ApduResult(outData, inData);
		}
	}

	/**
	 * Writes item 0x27 of register groups 0x3D and 0x3E, the same items the constructor reads.
	 */
	@JavascriptInterface
	public void setRfDefaults(int a, int b) {
		accessoryManager.setRFRegister(0x3D, (byte) 0x27, a);
		accessoryManager.setRFRegister(0x3E, (byte) 0x27, b);
	}

	/**
	 * Restarts detection from a fresh state: it closes any previous session, restores the RF
	 * defaults, registers the listener, opens the reader and starts a search limited by timeout.
	 */
	@JavascriptInterface
	public void startDetection(int timeout, CardCallback callback) {
		Logger.debug(getClass(), "openIDCardAndDetect");
		close();
		setRfDefaults(rfDefaultA, rfDefaultB);
		cardManager.registerListener(cardListener);
		this.listener = callback;
		Bundle bundle = new Bundle();
		int openRet = cardManager.open(openMode, bundle);
		Logger.debug(getClass(), "open卡片监听 " + openRet);
		/**
		 * set arguments
		 */
		Bundle bundle2 = new Bundle();
		bundle2.putInt("picccard-mode", 1);

		/**
		 * Set max time for card searching to timeout.
		 */
		int searchTimeout = timeout;
		int SearchRet = cardManager.detectCard(bundle2, searchTimeout);
		Logger.debug(getClass(), "detectCard卡片监听 " + SearchRet);
		// Cleared after detectCard so the new search starts with no card recorded, since the event
		// handlers test this value.
		cardType = "";
		// A failed start leaves no search running, so the listener is removed and no callback will
		// follow.
		if (SearchRet != 0) {
			cardManager.unregisterListener(cardListener);
		}
	}

	/**
	 * Sends GET DATA for a two-byte tag and returns only the value field of the reply, or null on
	 * a transmit failure or a malformed length.
	 */
	public byte[] readEmvData(int tag2) {
		// GET DATA 命令
		byte[] tag = {(byte) 0x80, (byte) 0xCA, (byte) (tag2 >> 8), (byte) (tag2)};
		Logger.info(getClass(), "[EmvGetData]:cmdbuf " + HexUtil.toHex(tag, tag.length));
		ApduResult apduResult = transmitApdu(tag);
		if (apduResult != null) {
			Logger.info(getClass(), "[EmvGetData]:apduResult " + HexUtil.toHex(apduResult.getResponse().buffer, apduResult.getResponse().len));
			byte[] rsp = apduResult.getResponse().buffer;
			int rspLen = apduResult.getResponse().len;
			if (rsp == null || rspLen < 3) {
				return null;
			}
			// Bytes 0–1 are taken as the echoed tag and byte 2 as the length, so the value
			// normally starts at offset 3; for example, reply 12 34 02 AA BB gives dataLen 2 and
			// the value AA BB.
			int off = 3;
			int dataLen = rsp[2] & 0xFF;
			// Long form: the low seven bits count the length bytes that follow, read big-endian,
			// so 81 C8 yields 200 with the value starting at offset 4.
			if (dataLen > 0x80) {
				int n = dataLen & 0x7F;
				dataLen = 0;
				for (int i = 0; i < n; i++) {
					if (off >= rspLen) {
						return null;
					}
					dataLen = (dataLen << 8) | (rsp[off++] & 0xFF);
				}
			}
			// Rejects a declared length that runs past the received bytes instead of copying
			// beyond them.
			if (dataLen < 0 || off + dataLen > rspLen) {
				return null;
			}
			byte[] result = new byte[dataLen];

			System.arraycopy(rsp, off, result, 0, dataLen);
			return result;
		}
		return null;
	}

	/**
	 * Sends a raw command through SidCardTransmitCmd and returns its output buffer, or null on a
	 * non-zero result.
	 */
	@JavascriptInterface
	public PosByteArray transmitSidCommand(byte[] apdu) {
		int iRet = -1;
		PosByteArray outData = new PosByteArray();

		Logger.debug(getClass(), ">>>>  apdu with " + cardType);
		iRet = cardManager.SidCardTransmitCmd(apdu, outData);
		Logger.debug(getClass(), "transmitApduToCard = " + iRet);
		if (iRet != 0) {
			return null;
		} else {
			return outData;
		}
	}

}
