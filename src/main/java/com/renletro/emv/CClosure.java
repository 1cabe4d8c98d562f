/*
 * Drives a contactless qPBOC card transaction one message at a time on a looper thread, where each
 * msg.what value names one step. A step reads the shared status in QpbocTransaction.app and the
 * EMV kernel's TLV data. It writes messages, result codes, PAN and balance back into that status,
 * then posts the next step number to the host's handler, so control moves in chains such as 9 → 5
 * → 1 or 5 → 12 → 11. Steps 14, 15 and 10 hand the transaction to the PbocAppManager singleton,
 * while steps 7, 8, 9, 20, 21 and 22 report outward through CallbackManager. The host's connected
 * flag is set when a step decides to go online and is read later by the CVM step. Many paths end
 * by posting step 1, which releases the reader and signals with LED and beeper.
 */
package com.renletro.emv;

import static com.renletro.emv.QpbocTransaction.app;
import static com.renletro.emv.QpbocTransaction.cardInfo;
import com.pos.sdk.emvcore.PosEmvCoreManager;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.renletro.card.ErrorReporter;
import com.renletro.emv2.BcdUtil;
import com.renletro.emv2.BcdUtil;
import com.renletro.emv2.CardDataUtil;
import com.renletro.emv2.HexUtil;
import com.renletro.emv2.TlvUtil;
import com.renletro.emv2.TransContext;
import com.renletro.i18n.BilingualText;
import com.renletro.log.Logger;
import com.renletro.trans.BalanceResultBuilder;
import com.renletro.model.CardInfoBuilder;
import com.renletro.trans.OnlineAuthMessage;
import com.renletro.trans.OnlineResponse;
import com.renletro.trans.OnlineResultBuilder;
import com.renletro.trans.TradeDetailBuilder;
import com.renletro.trans.TransData;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Messages run on the looper passed in, so steps execute one after another on that looper's
 * thread, and a slow step such as the beep pause in step 1 delays whatever is queued behind it.
 */
class CClosure extends Handler {

	/**
	 * Transaction that owns this handler; it supplies the handler next steps are posted to, the
	 * connected flag, the pending PbocAppManager and the field 55 builders.
	 */
	final QpbocTransaction host;

	/**
	 * The looper chooses the thread where handleMessage runs; the transaction must be non-null
	 * because every step except 1 dereferences it.
	 */
	CClosure(QpbocTransaction transaction, Looper looper) {
		super(looper);
		host = transaction;
	}

	/**
	 * Runs the step named by msg.what; values with no case are ignored. Steps 0, 4, 5 and 9 read
	 * the result code already stored in app.status instead of calling the kernel, so that code
	 * must be set before they are posted.
	 */
	@Override
	public void handleMessage(Message msg) {
		PosAccessoryManager manager = PosAccessoryManager.getDefault();
		PosEmvCoreManager emv = QpbocTransaction.emvCore;
		// An exception thrown by any step, including parse errors on card data, lands in the catch
		// below; the rest of that step and any follow-up message are skipped.
		try {
			int ret;
			switch (msg.what) {
			// Checks the stored result: -2 moves to the contact interface (step 14), -3 to
			// magnetic stripe fallback (step 15), -5 and -6 are handled below, and any other
			// non-zero value fails with a "use another interface" message. Zero posts nothing
			// here.
			case 0:
				ret = app.status.getResultCode();
				if (ret == -2) {
					host.handler.sendEmptyMessage(14);
				} else if (ret == -3) {
					host.handler.sendEmptyMessage(15);
				} else if (ret == -5) {
					// For -5, only the one AID compared here, built from the first 8 bytes of tag
					// 0x4F, counts as insufficient balance and fails; any other AID goes to step 9
					// with message code 2.
					byte[] aid = emv.EmvGetTlvData(0x4F);
					String hex = HexUtil.toHex(aid, 0, 8);
					if ("A000000333010106".equals(hex)) {
						app.status
								.setMessage(BilingualText.getInstance().select(
										"余额不足", "Lack of balance"));
						app.status.setResultCode(-1);
						host.handler.sendEmptyMessage(1);
						return;
					} else {
						host.handler.sendEmptyMessage(9);
						app.status.setMessageCode(2);
						// Marking connected here lets step 7 continue its CVM handling instead of
						// diverting to step 21.
						host.connected = true;
					}
				} else if (ret == -6) { // 黑名单
					app.status.setMessage(BilingualText.getInstance().select(
							"该卡被列入黑名单", "The card was blacklisted"));
					app.status.setResultCode(-1);
					host.handler.sendEmptyMessage(1);
					return;
				} else if (ret != 0) {
					app.status.setMessage(BilingualText.getInstance().select(
							"请选择其他界面", "Please select other interfaces"));
					app.status.setResultCode(-1);
					host.handler.sendEmptyMessage(1);
					return;
				}
				break;
			// Final step: releases the EMV device, switches LED 240 off, and beeps twice only when
			// the final result is negative.
			case 1:
				emv.EmvDevRelease();
				manager.setLed(240, false);
				// 交易失败时蜂鸣两次
				if (app.status.getFinalResult() < 0) {
					manager.setBeep(true, 1500, 500);
					try {
						// The pause runs on the looper thread, separating the two beeps and
						// holding up any message queued behind this one.
						Thread.sleep(200);
					} catch (Exception e) {
						e.printStackTrace();
					}
					manager.setBeep(true, 1500, 500);
				}
				break;
			// Hands over to the contact flow: obtains the PbocAppManager on first use, sets kernel
			// channel 1, marks the status as CONTACT, then posts message 1 to that manager's
			// handler.
			case 14:
				if (host.pendingResult == null) {
					host.pendingResult = PbocAppManager.getInstance();
				}

				emv.EmvSetTransChannel(1);

				host.pendingResult.setEmvCore(emv);
				app.status.setTransData(TransData.CONTACT);
				host.pendingResult.getHandler().sendEmptyMessage(1);
				break;
			// Magnetic stripe fallback: sets the message asking for a swipe, gives the kernel to
			// the PbocAppManager and posts 9998 to its handler.
			case 15:
				if (host.pendingResult == null) {
					host.pendingResult = PbocAppManager.getInstance();
				}

				app.status.setMessage(BilingualText.getInstance().select(
						"被磁条打断，请使用磁条进行交易",
						"To be interrupted by a magnetic stripe, use a magnetic stripe for the transaction"));
				host.pendingResult.setEmvCore(emv);
				host.pendingResult.getHandler().sendEmptyMessage(9998);
				break;
			// Routes the terminal-processing result: -70009 goes to step 10, -70008 re-enters step
			// 9, and anything else, 0 included, fails with "transaction failure" and reaches step
			// 1 after 10 ms.
			case 4:
				Logger.debug(getClass(), "TODOTERMPROCES");
				ret = app.status.getResultCode();
				// Writes the same value back, so this line leaves the status unchanged.
				app.status.setResultCode(ret);
				switch (ret) {
				case -70009:
					host.handler.sendEmptyMessage(10);
					break;
				case -70008:
					host.handler.sendEmptyMessage(9);
					break;
				default:
					app.status.setMessage(BilingualText.getInstance().select(
							"交易失败", "Transaction failure"));
					emv.EmvDevRelease();
					host.handler.sendEmptyMessageDelayed(1, 10);
					break;
				}
				break;

			// Handles the fDDA result: 0 approves offline, stores the kernel's available offline
			// amount as the balance string and posts step 1 at once; any other result goes to step
			// 12 to choose between online and decline.
			case 5: {
				Logger.debug(getClass(), "TODOFDDA");
				ret = app.status.getResultCode();
				Logger.debug(getClass(), "QPbocFdda return: " + ret);
				if (ret == 0) {
					long lBalanceLimit = emv
							.QPbocGetAvailableOffSpdAmt(); // 获取可用的脱机消费金额
					app.status.setBalance(lBalanceLimit + "");

					// The offline flag records only whether the kernel holds this tag; the tag's
					// value is not inspected.
					byte[] ecAuthCode = emv.EmvGetTlvData(-24716);
					app.status.setOfflineFlag((ecAuthCode != null) ? true : false);
					app.status.setMessage(BilingualText.getInstance().select(
							"交易成功", "A successful deal"));
					app.status.setResultCode(0);
					host.handler.sendEmptyMessageDelayed(1, 0);
				} else {
					host.handler.sendEmptyMessageDelayed(12, 0);
				}
				break;
			}
			// Unconditional success: releases the device first, and keeps the balance only when
			// the kernel reports an offline amount other than -1, which is the value treated here
			// as unavailable.
			case 6: {
				emv.EmvDevRelease();
				app.status.setMessage(BilingualText.getInstance().select(
						"交易成功", "A successful deal"));
				app.status.setResultCode(0);
				long lBalanceLimit = emv.QPbocGetAvailableOffSpdAmt();
				if (lBalanceLimit != -1) {
					app.status.setBalance(lBalanceLimit + "");
				}
				host.handler.sendEmptyMessageDelayed(1, 10);
				break;
			}
			// Runs cardholder verification in the kernel and records its return code with the
			// error collector; a failure in the collector is printed and does not stop the step.
			case 7: {
				ret = emv.QPbocDoCvm();
				Logger.debug(getClass(), "TODOCVM");
				Logger.debug(getClass(), "ret = " + ret);
				try {
					ErrorReporter.getInstance().getCollector().record(ret);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				// Unless the kernel returned -70005 or the transaction is already connected,
				// control moves to step 21 to build the online request and nothing below runs.
				// Example: ret 0 with connected false goes to step 21, while ret -70005 continues
				// even when not connected.
				if (ret != -70005 && !host.connected) {
					host.handler.sendEmptyMessage(21);
					break;
				}
				// A negative result dispatches a PBOC state callback with code 770; otherwise
				// callback 6 with true and 3 is dispatched only when the app's CVM reports
				// verification is required.
				if (ret < 0) {
					Logger.debug(getClass(), "输入联机pin失败");
					Intent intent = new Intent();
					intent.putExtra("state", "PBOC");
					intent.putExtra("code", 770);
					CallbackManager.getInstance().dispatch(0, intent);

				} else {
					if (app.cvm.isCvmRequired()) {
						CallbackManager.getInstance().dispatch(6, true, 3);
					}
				}
				break;
			}

			// Asks the kernel what to do after the failed offline attempt: -70010 converts to
			// online, -70001 goes to step 11, and any other result declines.
			case 12: {
				int ret1 = emv.QPbocIfOffToOnline();
				// Online conversion sets fail code 258, clears the offline flag, and copies PAN,
				// track 2, card sequence number, scheme and expiry from kernel tags into the
				// status.
				if (ret1 == -70010) {
					Logger.debug(getClass(), "脱机交易失败,转联机");
					app.status.setFailCode(258);

					app.status.setOfflineFlag(false);

					byte[] pan = emv.EmvGetTlvData(0x5A);
					if (pan != null) {
						String rspC2 = HexUtil.toHex(pan, 0, pan.length);
						String ch2 = TlvUtil.parseField(rspC2);
						app.status.setPan(ch2);
					}

					// Track 2 data, when present, replaces the PAN taken from tag 0x5A; when
					// absent the PAN is set to null even if 0x5A supplied one, so track 2 alone
					// decides the stored PAN.
					byte[] track2 = emv.EmvGetTlvData(0x57);
					if (track2 != null) {
						String one = HexUtil.toHex(track2, 0, track2.length);

						app.status.setTrack2Data(HexUtil.toHex(track2, 0,
								track2.length).getBytes());
						// The PAN is the hex text before the first 'D' separator. Example: track 2
						// hex "6212345678901234D2512201..." gives "6212345678901234". Track 2 with
						// no 'D' makes indexOf return -1, substring throws, and the outer catch
						// reports the error.
						String two = one.substring(0, one.indexOf("D"));
						app.status.setPan(two);

					} else {
						app.status.setPan(null);
					}

					byte[] psn = emv.EmvGetTlvData(0x5F34);
					if (psn != null) {
						Logger.debug(getClass(), " " + HexUtil.toHex(psn, 0,
								psn.length));
						app.status.setCardSeqNo(HexUtil.toHex(psn, 0,
								psn.length));
					} else {
						app.status.setCardSeqNo(null);
					}

					// A scheme set by an earlier step is kept; only a null scheme defaults to
					// "CUP".
					if (app.status.getCardScheme() == null) {
						app.status.setCardScheme("CUP");
					}

					byte[] exp = emv.EmvGetTlvData(0x5F24);
					if (exp != null) {
						Logger.debug(getClass(), " " + HexUtil.toHex(exp, 0,
								exp.length));
						app.status.setExpiry(HexUtil
								.toHex(exp, 0, exp.length));
					}

					app.status.setAuthStatus(0);
					host.connected = true;
					// Returns without posting any further step; the connected flag set above is
					// the only signal left for later steps.
					return;
				}

				// Any result other than -70001 is a decline: release, record the offline amount
				// when it is not -1, set result -1, and finish through step 1 after 10 ms.
				if (ret1 != -70001) {
					Logger.debug(getClass(), "交易拒绝");
					Logger.debug(getClass(), "trans denil");
					emv.EmvDevRelease();
					long lBalanceLimit = emv
							.QPbocGetAvailableOffSpdAmt(); // 获取可用的脱机消费金额
					if (lBalanceLimit != -1) {
						app.status.setBalance(lBalanceLimit + "");
					}
					app.status.setMessage(BilingualText.getInstance().select(
							"交易拒绝", "Transaction declined to"));
					app.status.setResultCode(-1);
					host.handler.sendEmptyMessageDelayed(1, 10);
				} else {
					host.handler.sendEmptyMessage(11);
				}
				break;
			}

			// The transaction type is checked before the result code: 280 goes to balance inquiry
			// (step 20) and 281 to transaction detail (step 22). Otherwise result 0 declines, 1 is
			// an offline TC, 2 an online ARQC, 0x50 and 0x51 switch to contact or stripe, and
			// anything else goes to step 11.
			case 9: {
				Logger.debug(getClass(), "TODOQPBOCTRANS");
				ret = app.status.getResultCode();
				if (app.status.getTransData() == 280) {
					host.handler.sendEmptyMessage(20);
					break;
				}
				if (app.status.getTransData() == 281) {
					host.handler.sendEmptyMessage(22);
					break;
				}

				if (ret == 0) {
					emv.EmvDevRelease();
					Logger.debug(getClass(), "trans denil");
					long lBalanceLimit = emv
							.QPbocGetAvailableOffSpdAmt(); // 获取可用的脱机消费金额
					if (lBalanceLimit != -1) {
						Logger.info(QpbocTransaction.class, "可用脱机消余额: " + lBalanceLimit);
					}
					app.status.setMessage(BilingualText.getInstance().select(
							"交易拒绝", "Transaction declined to"));
					app.status.setResultCode(-1);
					host.handler.sendEmptyMessageDelayed(1, 10);
				} else if (ret == 1) {
					// Offline approval: CVM runs with its result ignored, then record data is
					// read, and the device is released before the read result is examined.
					Logger.debug(getClass(), "AC_TC");
					emv.QPbocDoCvm();
					ret = emv.QPbocReadRecordData();
					emv.EmvDevRelease();
					Logger.debug(getClass(), "QPbocReadRecordData return :"
							+ ret);
					try {
						ErrorReporter.getInstance().getCollector().record(ret);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Read result 0x50 or 0x51 falls back to contact or stripe; 0 beeps once for
					// card removal and continues to fDDA in step 5; anything else fails through
					// step 1.
					if (ret == 0x50) {
						host.handler.sendEmptyMessageDelayed(14, 10);
					} else if (ret == 0x51) {
						host.handler.sendEmptyMessageDelayed(15, 10);
					} else if (ret == 0) {
						manager.setBeep(true, 1500, 500);
						Logger.debug(getClass(), "请移卡 TC");
						host.handler.sendEmptyMessageDelayed(5, 10);
					} else {
						app.status.setMessage(BilingualText.getInstance()
								.select("交易失败", "Transaction failure"));
						app.status.setResultCode(-1);
						host.handler.sendEmptyMessageDelayed(1, 10);
					}
				} else if (ret == 2) {
					Logger.debug(getClass(), "请移卡 ARQC");
					// Field 55 is built first because app.fields[55] is read further down for the
					// card info. The tags that follow are collected as hex, and labels as text,
					// into an Intent for the card info callback.
					host.setField55Bill();
					byte[] tvr = emv.EmvGetTlvData(0x95);
					String rtvr = null;
					if (tvr != null)
						rtvr = HexUtil.toHex(tvr, 0, tvr.length);
					byte[] tsi = emv.EmvGetTlvData(0x9B);
					String rtsi = null;
					if (tsi != null)
						rtsi = HexUtil.toHex(tsi, 0, tsi.length);
					byte[] tc = emv.EmvGetTlvData(0x9F26);
					String ttac = null;
					if (tc != null)
						ttac = HexUtil.toHex(tc, 0, tc.length);
					byte[] aid = emv.EmvGetTlvData(0x84);
					String raid = null;
					if (aid != null)
						raid = HexUtil.toHex(aid, 0, aid.length);
					byte[] atc = emv.EmvGetTlvData(0x9F36);
					String ratc = null;
					if (atc != null)
						ratc = HexUtil.toHex(atc, 0, atc.length);
					// Label bytes are decoded as GBK; if that charset is unavailable the label
					// stays null and the step carries on.
					byte[] appLabel = emv.EmvGetTlvData(0x50);
					String appLabel_ = null;
					if (appLabel != null)
						try {
							appLabel_ = new String(appLabel, "GBK");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					byte[] appPreferredName = emv.EmvGetTlvData(0xFF21);
					String appPreferredName_ = null;
					if (appPreferredName != null)
						try {
							appPreferredName_ = new String(appPreferredName,
									"GBK");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					byte[] iad = emv.EmvGetTlvData(0x9F10);
					String riad = null;
					if (iad != null)
						riad = HexUtil.toHex(iad, 0, iad.length);
					byte[] aip = emv.EmvGetTlvData(0x82);
					String raip = null;
					if (aip != null)
						raip = HexUtil.toHex(aip, 0, aip.length);
					byte[] seqnum = emv.EmvGetTlvData(0x5F34);
					String rseqnum = null;
					if (seqnum != null)
						rseqnum = HexUtil.toHex(seqnum, 0, seqnum.length);
					byte[] unknum = emv.EmvGetTlvData(0x9F37);
					String runknum = null;
					if (unknum != null)
						runknum = HexUtil.toHex(unknum, 0, unknum.length);
					byte[] cvm = emv.EmvGetTlvData(0x9F34);
					String rcvm = null;
					if (cvm != null)
						rcvm = HexUtil.toHex(cvm, 0, cvm.length);
					byte[] termintl = emv.EmvGetTlvData(0x9F33);
					String rtermintl = null;
					if (termintl != null)
						rtermintl = HexUtil.toHex(termintl, 0, termintl.length);

					app.status.setTvr(rtvr);
					app.status.setTsi(rtsi);
					Intent intent = new Intent();
					intent.putExtra("TC", ttac);
					intent.putExtra("TVR", rtvr);
					intent.putExtra("AID", raid);
					intent.putExtra("ATC", ratc);
					intent.putExtra("TSI", rtsi);
					Logger.info(getClass(), "APP_LABEL = " + appLabel_);
					intent.putExtra("APP_LABEL", appLabel_);
					intent.putExtra("APN", appPreferredName_);
					intent.putExtra("IAD", riad);
					intent.putExtra("AIP", raip);
					intent.putExtra("CSN", rseqnum);
					intent.putExtra("Unpr Num", runknum);
					intent.putExtra("CVMR", rcvm);
					intent.putExtra("Term Cap", rtermintl);
					// Replaces the shared static card info, so any earlier value held in
					// QpbocTransaction.cardInfo is dropped.
					cardInfo = new CardInfoBuilder(intent);
					cardInfo.setField55(HexUtil.toHex(app.fields[55].data, 0,
							app.fields[55].length));
					app.status.setOfflineFlag(false);
					app.status.setAuthStatus(0);
					host.connected = true;

					byte[] track2 = emv.EmvGetTlvData(0x57);
					// Each track 2 byte becomes two ASCII characters, so a 19-byte tag yields 38
					// characters, from which the account prefix, masked PAN, holder name and
					// expiry are parsed.
					byte[] track = (track2 == null) ? null : BcdUtil.binToAscii(track2, 0,
							track2.length * 2, false);
					if (track != null) {
						Logger.info(getClass(), "0x57[strac2] length = "
								+ track.length);
						// The account prefix is parsed from the same track for the card info, the
						// TransContext card and the status, so all three hold the same PAN.
						cardInfo.setPan(CardDataUtil.readAccountPrefix(track,
								track.length));
						TransContext.getInstance().card.pan = cardInfo.getPan();
						app.status.setPan(CardDataUtil.readAccountPrefix(track,
								track.length));
						cardInfo.setMaskedPan(CardDataUtil.maskCardNumber(
								CardDataUtil.readAccountPrefix(track,
										track.length), true));

						String holdnername = BcdUtil.parseHolderName(new String(track));
						cardInfo.setHolderName(holdnername);
						cardInfo.setExpiry(CardDataUtil.parseExpiry(track));

						String maskedpan = cardInfo.getMaskedPan();
						Logger.info(QpbocTransaction.class, "maskedpan = " + maskedpan);
						String expiry = cardInfo.getExpiry();
						Logger.info(QpbocTransaction.class, "expireddate = " + expiry);
					} else {
						app.status.setPan(null);
					}

					byte[] extData = emv.EmvGetTlvData(0x5F34);
					if (extData != null) {
						Logger.info(getClass(),
								"0x5F34[cardseqno]:"
										+ HexUtil.toHex(extData, 0, extData.length));
						cardInfo.setCardSeqNo(HexUtil.toHex(extData, 0,
								extData.length));
					}

					// Reports the TransContext card summary, then dispatches the built card info
					// as callback 8 with code 64257; this path neither releases the device nor
					// posts step 1.
					ErrorReporter.getInstance().report(TransContext.getInstance().card.getSummary());
					CallbackManager.getInstance().dispatch(8, 64257,
							cardInfo.build());
				} else if (ret == 0x50) {
					// Contact or stripe fallback, posted 10 ms after the device is released.
					emv.EmvDevRelease();
					host.handler.sendEmptyMessageDelayed(14, 10);
				} else if (ret == 0x51) {
					emv.EmvDevRelease();
					host.handler.sendEmptyMessageDelayed(15, 10);
				} else {
					host.handler.sendEmptyMessage(11);
				}
				break;
			}

			// Post-online step: reads the response code from the host's result intent, sets a
			// balance message and result code from the kernel's offline amount, then dispatches an
			// online result (513) or a failure (516), and always finishes through step 1.
			case 8: {
				Logger.debug(getClass(), "TOSENDFINALREQ");
				OnlineResponse onlResponse = new OnlineResponse(
						host.resultIntent);
				String PosRspCode = onlResponse.getResponseCode();// 取得响应码
				Logger.debug(getClass(), "PosRspCode = " + PosRspCode);

				Logger.debug(getClass(), "联机后处理---1");
				// Codes 00, 10, 11, A2, A4, A5 and A6 are all set to "00" and treated as approval;
				// "01" reads tag 0x5A without changing the code, and every other code leads to the
				// failure callback.
				if ("01".equals(PosRspCode)) {
					byte[] recByte = emv.EmvGetTlvData(0x5A);
					String rContent = new String(recByte, 0, recByte.length);
				} else if ("00".equals(PosRspCode) || "10".equals(PosRspCode)
						|| "11".equals(PosRspCode) || "A2".equals(PosRspCode)
						|| "A4".equals(PosRspCode) || "A5".equals(PosRspCode)
						|| "A6".equals(PosRspCode)) {
					PosRspCode = "00";
				}

				// The amount is divided by 100 for display. Example: 12345 is shown as 123.45
				// yuan. The result code set here depends only on this lookup, not on the host
				// response.
				long lBalanceLimit = emv.QPbocGetAvailableOffSpdAmt();
				if (lBalanceLimit != -1) {
					app.status.setMessage(BilingualText.getInstance().select(
							"可用脱机消余额:" + lBalanceLimit / 100.0 + "元",
							"The unbalance can be used offline:" + (lBalanceLimit / 100.0) + "yuan"));
					app.status.setResultCode(0);
				} else {
					app.status.setMessage(BilingualText.getInstance().select(
							"获取可用脱机消余额失败",
							"Obtain the available offline cancellation balance failed"));
					app.status.setResultCode(-1);
				}

				// The check compares references, and it holds here because the branch above
				// assigns the literal "00" for each approving code.
				if (PosRspCode == "00") {
					byte[] tvr = emv.EmvGetTlvData(0x95);
					String rtvr = null;
					if (tvr != null)
						rtvr = HexUtil.toHex(tvr, 0, tvr.length);
					byte[] tsi = emv.EmvGetTlvData(0x9B);
					String rtsi = null;
					if (tsi != null)
						rtsi = HexUtil.toHex(tsi, 0, tsi.length);
					byte[] tc = emv.EmvGetTlvData(-24794);
					String ttac = null;
					if (tc != null)
						ttac = HexUtil.toHex(tc, 0, tc.length);
					byte[] aid = emv.EmvGetTlvData(0x84);
					String raid = null;
					if (aid != null)
						raid = HexUtil.toHex(aid, 0, aid.length);
					byte[] atc = emv.EmvGetTlvData(-24778);
					String ratc = null;
					if (atc != null)
						ratc = HexUtil.toHex(atc, 0, atc.length);
					byte[] appLabel = emv.EmvGetTlvData(0x50);
					String appLabel_ = null;
					if (appLabel != null)
						try {
							appLabel_ = new String(appLabel, "GBK");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					byte[] appPreferredName = emv.EmvGetTlvData(-223);
					String appPreferredName_ = null;
					if (appPreferredName != null)
						try {
							appPreferredName_ = new String(appPreferredName,
									"GBK");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					byte[] iad = emv.EmvGetTlvData(-24816);
					String riad = null;
					if (iad != null)
						riad = HexUtil.toHex(iad, 0, iad.length);
					byte[] aip = emv.EmvGetTlvData(0x82);
					String raip = null;
					if (aip != null)
						raip = HexUtil.toHex(aip, 0, aip.length);
					// 5F34 应用主账号序列号
					byte[] seqnum = emv.EmvGetTlvData(0x5F34);
					String rseqnum = null;
					if (seqnum != null)
						rseqnum = HexUtil.toHex(seqnum, 0, seqnum.length);

					// 不可预知数
					byte[] unknum = emv.EmvGetTlvData(-24777);
					String runknum = null;
					if (unknum != null)
						runknum = HexUtil.toHex(unknum, 0, unknum.length);
					// CVM 结果
					byte[] cvm = emv.EmvGetTlvData(-24780);

					String rcvm = null;
					if (cvm != null)
						rcvm = HexUtil.toHex(cvm, 0, cvm.length);
					// 终端性能
					byte[] termintl = emv.EmvGetTlvData(-24781);
					String rtermintl = null;
					if (termintl != null)
						rtermintl = HexUtil.toHex(termintl, 0, termintl.length);

					Intent intent = new Intent();
					intent.putExtra("TC", ttac);
					intent.putExtra("TVR", rtvr);
					intent.putExtra("AID", raid);
					intent.putExtra("ATC", ratc);
					intent.putExtra("TSI", rtsi);
					intent.putExtra("APP_LABEL", appLabel_);
					intent.putExtra("APN", appPreferredName_);
					intent.putExtra("IAD", riad);
					intent.putExtra("AIP", raip);
					intent.putExtra("CSN", rseqnum);
					intent.putExtra("Unpr Num", runknum);
					intent.putExtra("CVMR", rcvm);
					intent.putExtra("Term Cap", rtermintl);
					// The result gets status 0, the first 8 bytes of the cryptogram tag, the
					// issuer script in hex when the status holds one, and a field 55 rebuilt by
					// the host.
					OnlineResultBuilder online = new OnlineResultBuilder(intent);

					online.setStatus(0);
					byte[] script = emv.EmvGetTlvData(-24794);
					if (script != null) {
						Logger.info(getClass(), "0x9F26[outdata]:" + script);
						online.setCryptogram(HexUtil.toHex(script, 0, 8));
					}

					Logger.info(
							getClass(),
							"[getIssuerScript]:"
									+ app.status.getIssuerScript());
					if (app.status.getIssuerScript() != null) {
						online.setIssuerScript(HexUtil.toHex(
								app.status.getIssuerScript(), 0, app.status
										.getIssuerScript().length));
					}
					Logger.info(getClass(), "onTransactionResult----11");

					Logger.info(getClass(), "onTransactionResult----22");
					byte[] field55 = host.buildReverseField55();
					Logger.info(getClass(), "onTransactionResult----33");
					online.setField55(HexUtil.toHex(field55, 0, field55.length));
					Logger.info(getClass(), "onTransactionResult----44");
					CallbackManager.getInstance().dispatch(8, 513,
							online.build());
				} else {
					// Non-approving responses are reported as code 516 with no payload.
					CallbackManager.getInstance().dispatch(8, 516, null);
				}
				host.handler.sendEmptyMessageDelayed(1, 10);
				break;
			}

			// Gives the kernel to the PbocAppManager, creating it on first use, and posts message
			// 51 to its handler; step 4 reaches here on -70009.
			case 10:
				if (host.pendingResult == null) {
					host.pendingResult = PbocAppManager.getInstance();
				}
				host.pendingResult.setEmvCore(emv);
				host.pendingResult.getHandler().sendEmptyMessage(51);
				break;

			// Balance inquiry reads its tags through the error reporter's card reader rather than
			// the EMV kernel.
			case 20: {
				byte tagbytes[] = ErrorReporter.getInstance().getCardReader().read(0x9F79);
				if (tagbytes != null) {
					Logger.info(getClass(), "9F79为:" + HexUtil.toHex(tagbytes, tagbytes.length));
				}
				long balance = -1;
				if (tagbytes != null) {
					// The tag's hex text is parsed as a decimal number, so BCD digits are read
					// directly. Example: bytes 00 00 00 01 23 45 give "000000012345", a balance of
					// 12345. A value above Integer.MAX_VALUE, or one with hex letters, throws and
					// is reported by the outer catch.
					balance = Integer.parseInt(HexUtil.toHex(tagbytes, 0, tagbytes.length));
				}
				Logger.info(getClass(), "查询余额为:" + balance);
				// Balance stays -1 only when the tag is missing; that case is reported as PBOC
				// code 65292, and no balance result is sent.
				if (balance < 0) {
					Intent intent = new Intent();
					intent.putExtra("state", "PBOC");
					intent.putExtra("code", 65292);
					CallbackManager.getInstance().dispatch(0, intent);
					break;
				}
				// The host's timeout task is scheduled 750 ms ahead on its main handler before the
				// result is built.
				host.mainHandler.postDelayed(host.timeoutTask, 750);

				BalanceResultBuilder br_ = new BalanceResultBuilder(
						new Intent());
				app.status.setBalance(balance + "");

				byte unpredictalbe[] = ErrorReporter.getInstance().getCardReader().read(0x9F51);
				if (unpredictalbe != null) {
					Logger.info(getClass(), "9F51tagbytes:" + HexUtil.toHex(unpredictalbe, unpredictalbe.length));
					// The second tag's hex text is passed along with the balance cast to int; when
					// that tag is missing, the fixed string "0156" is used instead.
					br_.setBalance(HexUtil.toHex(unpredictalbe, 0,
							unpredictalbe.length), (int) balance);
				} else {
					Logger.info(getClass(), "9F51获取为null");
					br_.setBalance("0156", (int) balance);
				}
				CallbackManager.getInstance().dispatch(10, br_.build());
				break;
			}
			// Each detail string from the host is set by index and the count equals the list size,
			// so an empty list dispatches a result with count 0.
			case 22: {
				TradeDetailBuilder tb = new TradeDetailBuilder(new Intent());
				Logger.info(getClass(), "开始读取交易明细数据");
				Logger.info(getClass(), "iLogIndex :" + host.flowStep);
				List<String> logInfos = host.getLastTenDetailInquiryInfo();
				for (int i = 0; i < logInfos.size(); i++)
					tb.setDetail(i, logInfos.get(i));
				tb.setCount(logInfos.size());
				CallbackManager.getInstance().dispatch(11, tb.build());
				break;
			}
			case 21: {                       // 需要联机
				// aid_ starts empty, so a missing tag 0x4F matches no prefix below and the scheme
				// is left as it was.
				String aid_ = "";
				OnlineAuthMessage oam = new OnlineAuthMessage(new Intent());
				byte[] data = emv.EmvGetTlvData(0x4F);
				if (data != null)
					aid_ = HexUtil.toHex(data, 0, data.length);
				// Prefixes are checked one after another, so a later match overwrites an earlier
				// one. Example: AID "A0000003330101" sets "CUP".
				if (aid_.startsWith("A000000003")) {
					// VISA
					app.status.setCardScheme("VIS");
				}
				if (aid_.startsWith("A000000004")) {
					// MASTER
					app.status.setCardScheme("MCC");
				}
				if (aid_.startsWith("A000000005")) {
					// MAESTRO
					app.status.setCardScheme("MAE");
				}
				if (aid_.startsWith("A000000065")) {
					// JCB
					app.status.setCardScheme("JCB");
				}
				if (aid_.startsWith("A000000333")) {
					// UnionPay
					app.status.setCardScheme("CUP");
				}
				Logger.debug(getClass(), "准备联机!");
				manager.setLedFlash(32, 500, 500);

				// Field 55 must be built before it is copied into the message and the script
				// result below.
				host.setField55Bill();
				byte[] buf;
				Logger.debug(getClass(), "准备数据1");
				buf = emv.EmvGetTlvData(-24794);
				if (buf != null)
					oam.setCryptogram(HexUtil.toHex(buf, 0, buf.length));
				Logger.debug(getClass(), "准备数据2");
				buf = emv.EmvGetTlvData(-8399);
				// Only the first byte of this tag is used as the authorization flag.
				if (buf != null)
					oam.setAuthFlag(buf[0]);
				Logger.debug(getClass(), "准备数据3");
				buf = emv.EmvGetTlvData(0x5F34);
				if (buf != null)
					oam.setCardSeqNo(HexUtil.toHex(buf, 0, buf.length));
				Logger.debug(getClass(), "准备数据4");
				buf = emv.EmvGetTlvData(0x5F);
				if (buf != null)
					oam.setTerminalCaps(HexUtil.toHex(buf, 0, buf.length));
				Logger.debug(getClass(), "准备数据5");
				oam.setField55(HexUtil.toHex(app.fields[55].data, 0,
						app.fields[55].length));
				Logger.debug(getClass(), "准备数据6");
				buf = emv.EmvGetScriptResult(); // 执行结果
				if (buf != null) {
					oam.setScriptResult(new String(app.fields[55].data)
							+ HexUtil.toHex(buf, 0, buf.length));
				}
				CallbackManager.getInstance().dispatch(7, oam.build());
				break;
			}
			}
		} catch (Exception e) {
			// Reports a generic PBOC error, code 65297, as callback 0; nothing here releases the
			// device or posts step 1.
			Intent intent = new Intent();
			intent.putExtra("state", "PBOC");
			intent.putExtra("code", 65297);
			CallbackManager.getInstance().dispatch(0, intent);
		}
	}
}
