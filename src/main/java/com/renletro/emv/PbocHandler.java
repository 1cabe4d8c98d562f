/*
 * Runs a PBOC/EMV chip-card transaction as a message-driven state machine. Each msg.what code
 * performs one kernel step through PbocAppManager.mPosEmv and usually posts the next code through
 * manager.handler. The main path runs 1, then 102 and 2 (application selection), 100 (routing), 3
 * (processing options), 51 (record read), 5 (card checks), 6 and 11 (cardholder verification), 12
 * (transaction decision), 9000 (after the host reply) and finally 9999, which collects EMV tags
 * and reports the outcome. State is shared through manager fields and
 * PbocAppManager.mApp.mCurrTran, and some steps stop by raising a CallbackManager event instead of
 * posting the next code.
 */
package com.renletro.emv;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pos.sdk.emvcore.PosTermInfo;
import com.renletro.trans.BalanceResultBuilder;
import com.renletro.trans.IcCardResult;
import com.renletro.trans.OnlineAuthMessage;
import com.renletro.trans.OnlineResponse;
import com.renletro.trans.OnlineResultBuilder;
import com.renletro.trans.TradeDetailBuilder;
import com.renletro.trans.TransData;
import com.renletro.i18n.BilingualText;
import com.renletro.log.Logger;
import com.renletro.emv2.CardDataUtil;
import com.renletro.emv2.HexUtil;
import com.renletro.emv2.IniFile;
import com.renletro.emv2.TlvUtil;
import com.renletro.emv2.TransContext;
import com.renletro.card.ErrorReporter;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

/**
 * Handler bound to a caller-supplied Looper, so every step below runs on that Looper's thread, one
 * message at a time. Steps therefore never overlap while they read and write the shared manager
 * and mCurrTran fields.
 */
class PbocHandler extends Handler {
    /**
     * Holds the shared flow state (termInfo, tlvBuffer, nowType, offset, resultCode, pinInputCount
     * and others). It also holds manager.handler, the handler that each step posts its follow-up
     * code to.
     */
    final PbocAppManager manager;

    /**
     * The Looper decides which thread runs handleMessage. The manager is kept for all shared state
     * and for posting messages.
     */
    PbocHandler(final PbocAppManager manager, final Looper looper) {
        super(looper);
        this.manager = manager;
    }

    /**
     * Dispatches on msg.what; a code with no branch only logs its value. An exception thrown in
     * any branch, such as a parse failure or a missing tag array, is caught at the end, so a
     * failed step ends the flow with a notice instead of escaping the Looper thread.
     */
    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        Logger.debug(getClass(), "msg.what = " + msg.what);
        try {
            // Code 1 starts the transaction. For cash collection the amount is first overwritten
            // with TransData.cashAmount, so the kernel starts with that value. The IC-processing
            // flag is set only after startTransaction returns without throwing.
            if (msg.what == 1) {
                Logger.info(this.getClass(), "Begin Icc");
                Logger.debug(getClass(), " >>22mApp.mCurrTran.isCashCollection() : " + PbocAppManager.mApp.mCurrTran.isCashCollection());
                if (PbocAppManager.mApp.mCurrTran.isCashCollection()) {
                    Logger.debug(getClass(), "金额的为：" + TransData.cashAmount);
                    PbocAppManager.mApp.mCurrTran.setAmt(TransData.cashAmount);
                }
                Logger.debug(getClass(), " >>22mApp.mCurrTran.setAmt: " + PbocAppManager.mApp.mCurrTran.getAmt());

                manager.startTransaction();
                PbocAppManager.mApp.mCurrTran.setIcProcessing(true);
            } else if (msg.what == 102) {
                manager.selectApplication();
            } else if (msg.what == 2) {
                // Code 2 selects the application identified by manager.delay. readLogFlag 0 means
                // a normal selection; any other value selects for reading the card log. A thrown
                // exception becomes result code -5 and goes straight to 9999.
                Logger.debug(getClass(), "选择的应用为 = " + manager.delay);
                int ret = 0;
                try {
                    if (manager.readLogFlag == 0) {
                        ret = PbocAppManager.mPosEmv.EmvSelectApp(manager.delay, 0);
                    } else {
                        ret = PbocAppManager.mPosEmv.EmvSelectAppForLog(manager.delay, 1, 0);
                    }
                } catch (Exception e) {
                    PbocAppManager.mApp.mCurrTran.setIcResult(BilingualText.getInstance().get("IC卡交互异常", "IC card interaction exception"));
                    PbocAppManager.mApp.mCurrTran.setIcResultCode(-5);
                    manager.handler.sendEmptyMessage(9999);

                    return;
                }

                // The kernel return code is passed to the result listener. An exception from the
                // listener is only printed, so it cannot stop the flow. The same pattern follows
                // most kernel calls below.
                try {
                    ErrorReporter.getInstance().getResultListener().onResult(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A non-zero selection result marks the application list as not ready and loops
                // back to 102 for a new selection. It does not fail the transaction.
                if (ret != 0) {
                    manager.appListReady = false;
                    manager.handler.sendEmptyMessage(102);
                    return;
                }

                manager.handler.sendEmptyMessage(100); // 选择应用后检查金额
            } else if (msg.what == 100) {
                // Routes by trade type. 281 goes to 3000 and 280 goes to 2000, both without
                // processing options. Otherwise a positive amount continues to 3, while a null or
                // zero amount raises event 9. For example, amount "000000000100" parses to 100 and
                // goes to 3. A non-numeric amount makes Long.parseLong throw, which ends in the
                // outer catch.
                Logger.info(this.getClass(), "mApp.mCurrTran.isbNeedAmt(): " + PbocAppManager.mApp.mCurrTran.isbNeedAmt());
                if (PbocAppManager.mApp.mCurrTran.getTradeType() == 281)
                    manager.handler.sendEmptyMessage(3000);
                else if (PbocAppManager.mApp.mCurrTran.getTradeType() == 280)
                    manager.handler.sendEmptyMessage(2000);
                else if (PbocAppManager.mApp.mCurrTran.getAmt() != null && Long.parseLong(PbocAppManager.mApp.mCurrTran.getAmt()) > 0)
                    manager.handler.sendEmptyMessage(3);
                else
                    CallbackManager.getInstance().sendEvent(9);
            } else if (msg.what == 3) {
                // Code 3 first resets EC support in termInfo to 0. It then sets it to 1 either
                // when the transaction supports EC or when the selected AID (tag 4F) starts with
                // A000000333010106. When the transaction supports EC the AID is never read, so
                // emvAidPBOC stays empty and none of the AID tests below find a match.
                PosTermInfo termInfo2 = manager.termInfo;
                String emvAidPBOC = "";
                termInfo2.bTermEcSpt = 0;
                if (PbocAppManager.mApp.mCurrTran.isEcSupported()) {
                    Logger.debug(getClass(), "设置支持电子现金为1");
                    manager.termInfo.bTermEcSpt = 1;
                } else {
                    byte[] data = PbocAppManager.mPosEmv.EmvGetTlvData(0x004F);
                    if (data != null) {
                        emvAidPBOC = HexUtil.bytesToHex(data, 0, data.length);
                        if (emvAidPBOC.startsWith("A000000333010106")) {
                            Logger.info(this.getClass(), "Only Ec Business");
                            manager.termInfo.bTermEcSpt = 1;
                        }
                    }
                }
                Logger.debug(getClass(), "设置到EMV内核的termInfo2:" + manager.termInfo.toString());
                // termInfo is written to the kernel here, before EmvGetProcOpt below, so the EC
                // flag chosen above is in place for that call.
                PbocAppManager.mPosEmv.EmvSetTermInfo(manager.termInfo);
                Logger.debug(getClass(), "终端参数2:" + PbocAppManager.mPosEmv.EmvGetTermInfo().toString());
                // An AID exactly equal to that value is refused with code -5 unless the trade type
                // is 258, 279 or 278 or the transaction is an EC transaction. An AID that merely
                // starts with the value passes this test.
                if (("A000000333010106".equals(emvAidPBOC)) && (PbocAppManager.mApp.mCurrTran.getTradeType() != 258 && PbocAppManager.mApp.mCurrTran.getTradeType() != 279 && PbocAppManager.mApp.mCurrTran.getTradeType() != 278) &&
                        (PbocAppManager.mApp.mCurrTran.isEcTrans() == false)) {
                    PbocAppManager.mApp.mCurrTran.setIcResult(BilingualText.getInstance().get("不支持该应用", "The application is not supported"));
                    PbocAppManager.mApp.mCurrTran.setIcResultCode(-5);
                    manager.handler.sendEmptyMessage(9999);

                    return;
                }
                // Sets the card organization code from the AID's first ten hex digits. The five
                // prefixes have the same length and differ, so at most one of these independent
                // tests matches. An AID outside them leaves the organization unchanged.
                if (emvAidPBOC.startsWith("A000000003"))
                    PbocAppManager.mApp.mCurrTran.setCardOrganization("VIS");
                if (emvAidPBOC.startsWith("A000000004"))
                    PbocAppManager.mApp.mCurrTran.setCardOrganization("MCC");
                if (emvAidPBOC.startsWith("A000000005"))
                    PbocAppManager.mApp.mCurrTran.setCardOrganization("MAE");
                if (emvAidPBOC.startsWith("A000000065"))
                    PbocAppManager.mApp.mCurrTran.setCardOrganization("JCB");
                if (emvAidPBOC.startsWith("A000000333"))
                    PbocAppManager.mApp.mCurrTran.setCardOrganization("CUP");
                // The amount string goes through TlvUtil.toEmvAmount before it reaches the kernel,
                // and it is then cleared on the transaction. A later pass through code 100 would
                // therefore find a null amount and raise event 9 rather than go to 3.
                Logger.debug(getClass(), "设置到EMV内核的金额为:" + TlvUtil.toEmvAmount(PbocAppManager.mApp.mCurrTran.getAmt()));
                PbocAppManager.mPosEmv.EmvInputAmt(TlvUtil.toEmvAmount(PbocAppManager.mApp.mCurrTran.getAmt()), "");
                PbocAppManager.mApp.mCurrTran.setAmt((String) null);
                Logger.debug(getClass(), "终端参数3:" + PbocAppManager.mPosEmv.EmvGetTermInfo().toString());
                // A processing-options result of 0 continues to record reading (51). Every other
                // value, including -5, stores manager.getErrorMessage(ret) and the code on the
                // transaction and ends at 9999.
                int ret = PbocAppManager.mPosEmv.EmvGetProcOpt();
                Logger.debug(getClass(), "EmvGetProcOpt() >>>>   ret : " + ret);

                try {
                    ErrorReporter.getInstance().getResultListener().onResult(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (ret == 0) {
                    Logger.debug(getClass(), "终端参数4:" + PbocAppManager.mPosEmv.EmvGetTermInfo().toString());
                    manager.handler.sendEmptyMessage(51);
                } else if (ret == -5) {
                    PbocAppManager.mApp.mCurrTran.setIcResult(manager.getErrorMessage(ret));
                    PbocAppManager.mApp.mCurrTran.setIcResultCode(ret);
                    manager.handler.sendEmptyMessage(9999);
                } else {
                    PbocAppManager.mApp.mCurrTran.setIcResult(manager.getErrorMessage(ret));
                    PbocAppManager.mApp.mCurrTran.setIcResultCode(ret);
                    manager.handler.sendEmptyMessage(9999);
                }
            } else if (msg.what == 51) {
                // Code 51 reads the application records. A negative result stores the error, shows
                // it as a short Toast on TransContext's context and ends at 9999. Zero and
                // positive results continue.
                Logger.info(this.getClass(), "goto PbocIccReadAppData ");
                int ret = PbocAppManager.mPosEmv.EmvReadRecordData();
                Logger.debug(getClass(), " mPosEmv.EmvReadRecordData()  >>>> ret : " + ret);
                try {
                    ErrorReporter.getInstance().getResultListener().onResult(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ret < 0) {
                    Logger.info(this.getClass(), "readRecordAppData error:" + ret);
                    PbocAppManager.mApp.mCurrTran.setIcResult(manager.getErrorMessage(ret));
                    PbocAppManager.mApp.mCurrTran.setIcResultCode(ret);
                    Toast.makeText(TransContext.getInstance().context, PbocAppManager.mApp.mCurrTran.getIcResult(), Toast.LENGTH_SHORT).show();
                    manager.handler.sendEmptyMessage(9999);

                    return;
                }

                // Fills an IcCardResult for the caller. The PAN comes from tag 5A through
                // TlvUtil.parsePan and is stored on the transaction, on the card result (plain and
                // masked) and on TransContext's current card, which later feeds
                // ErrorReporter.setCardData. A missing tag 5A throws and ends in the outer catch.
                IcCardResult icCardData = new IcCardResult(new Intent());
                byte[] tag5A = PbocAppManager.mPosEmv.EmvGetTlvData(0x5A);
                String cardNo = TlvUtil.parsePan(HexUtil.bytesToHex(tag5A, 0, tag5A.length));
                PbocAppManager.mApp.mCurrTran.setCardNo(cardNo);

                icCardData.setCardNo(cardNo);
                TransContext.getInstance().currentCard.cardNo = cardNo;

                icCardData.setMaskedCardNo(CardDataUtil.maskCardNumber(cardNo, true));

                // Tag 9F74 sets hasEcAuthCode and flips the trade type to match. Present with 258
                // becomes 279; absent with 279 becomes 258. Other trade types are left as they
                // are.
                byte[] emvTag2 = PbocAppManager.mPosEmv.EmvGetTlvData(0x9F74);
                if (emvTag2 != null) {
                    Logger.debug(getClass(), "有电子现金发卡行授权码");
                    PbocAppManager.mApp.mCurrTran.setHasEcAuthCode(true);
                    if (PbocAppManager.mApp.mCurrTran.getTradeType() == 258) {
                        PbocAppManager.mApp.mCurrTran.setTradeType(279);
                    }
                } else {
                    Logger.debug(getClass(), "没有电子现金发卡行授权码");
                    PbocAppManager.mApp.mCurrTran.setHasEcAuthCode(false);
                    if (PbocAppManager.mApp.mCurrTran.getTradeType() == 279) {
                        PbocAppManager.mApp.mCurrTran.setTradeType(258);
                    }
                }
                // With an EC authorization code, the kernel's current term info is fetched,
                // bExceptionFile is set to 1 and the info is written back. Only then is
                // EmvCheckException called, so the exception-file check runs with that flag. Any
                // non-zero result ends at 9999.
                if (PbocAppManager.mApp.mCurrTran.hasEcAuthCode()) {
                    Logger.debug(getClass(), "电子现金检查异常文件");
                    PosTermInfo termInfo2 = PbocAppManager.mPosEmv.EmvGetTermInfo();
                    termInfo2.bExceptionFile = 1;
                    Logger.debug(getClass(), "设置到EMV内核的termInfo3:" + termInfo2.toString());
                    PbocAppManager.mPosEmv.EmvSetTermInfo(termInfo2);
                    ret = PbocAppManager.mPosEmv.EmvCheckException();
                    Logger.debug(getClass(), "电子现金检查异常文件ret = " + ret);
                    try {
                        ErrorReporter.getInstance().getResultListener().onResult(ret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (ret != 0) {
                        Logger.info(this.getClass(), "readRecordAppData error:" + ret);
                        PbocAppManager.mApp.mCurrTran.setIcResult(manager.getErrorMessage(ret));
                        PbocAppManager.mApp.mCurrTran.setIcResultCode(ret);
                        manager.handler.sendEmptyMessage(9999);

                        return;
                    }
                }
                // Expiry comes from tag 5F24. The transaction keeps the full hex, while the card
                // result gets the first two bytes swapped. For bytes 25 12 31 the transaction
                // stores "251231" and the card result "1225". Fewer than two bytes gives the card
                // result a null expiry.
                byte[] data = PbocAppManager.mPosEmv.EmvGetTlvData(0x5F24);
                Logger.info(this.getClass(), " " + HexUtil.bytesToHex(data, 0, data.length));
                PbocAppManager.mApp.mCurrTran.setExpDate(HexUtil.bytesToHex(data, 0, data.length));
                if ((data != null) && (data.length >= 2)) {
                    byte[] data2 = new byte[2];
                    data2[0] = data[1];
                    data2[1] = data[0];
                    icCardData.setExpDate(HexUtil.bytesToHex(data2, 0, data2.length));
                } else {
                    icCardData.setExpDate(null);
                }

                // Tag 5F34 is optional. When it is absent, both the transaction and the card
                // result get a null sequence number and the step goes on.
                byte[] buff = PbocAppManager.mPosEmv.EmvGetTlvData(0x5F34);
                if (buff != null) {
                    Logger.info(this.getClass(), "  " + HexUtil.bytesToHex(buff, 0, buff.length));
                    PbocAppManager.mApp.mCurrTran.setCardSeqNo(HexUtil.bytesToHex(buff, 0, buff.length));
                    icCardData.setCardSeqNo(HexUtil.bytesToHex(buff, 0, buff.length));
                } else {
                    PbocAppManager.mApp.mCurrTran.setCardSeqNo(null);
                    icCardData.setCardSeqNo(null);
                }
                // Track 2 comes from tag 57. The transaction stores the ASCII bytes of the
                // untrimmed hex, and the card result gets the hex with trailing F padding removed.
                // For example, "1234D2512F" stays whole on the transaction and becomes "1234D2512"
                // in the card result.
                data = PbocAppManager.mPosEmv.EmvGetTlvData(0x0057);
                String track2Hex = HexUtil.bytesToHex(data, 0, data.length);
                PbocAppManager.mApp.mCurrTran.setTrack2Data(track2Hex.getBytes());
                // The loop stops at the first non-F character from the end, so an F inside the
                // data is kept and an all-F value trims to an empty string.
                int tlvlen = track2Hex.length();
                // 去掉末尾的填充字符F
                while (tlvlen > 0 && track2Hex.charAt(tlvlen - 1) == 'F')
                    tlvlen--;
                track2Hex = track2Hex.substring(0, tlvlen);

                Logger.info(this.getClass(), "获取二磁道数据, 磁道数据长度为:" + track2Hex.length());
                icCardData.setTrack2(track2Hex);
                icCardData.setTrackData(track2Hex);


                // Instead of posting the next code, this step hands the built card data to the
                // caller as event 5 and schedules nothing further.
                CallbackManager.getInstance().sendEvent(5, icCardData.build());
            } else if (msg.what == 5) {
                // Code 5 runs card authentication and then processing restrictions. Authentication
                // fails on any non-zero result, but restrictions fail only on a negative one, so a
                // positive restrictions result continues. A -11 is logged as a decline on top of
                // the usual error handling.
                int ret = 0;
                Logger.info(this.getClass(), "goto PbocIccCardAuth ");
                ret = PbocAppManager.mPosEmv.EmvCardAuth();
                Logger.debug(getClass(), " mPosEmv.EmvCardAuth()  >>>> ret : " + ret);
                try {
                    ErrorReporter.getInstance().getResultListener().onResult(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ret != 0) {
                    if (ret == -11) {
                        Logger.info(this.getClass(), "交易拒绝:" + manager.getErrorMessage(ret));
                    }
                    PbocAppManager.mApp.mCurrTran.setIcResult(manager.getErrorMessage(ret));
                    PbocAppManager.mApp.mCurrTran.setIcResultCode(ret);
                    manager.handler.sendEmptyMessage(9999);

                    return;
                }
                ret = PbocAppManager.mPosEmv.EmvProcRestric();
                try {
                    ErrorReporter.getInstance().getResultListener().onResult(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ret < 0) {
                    if (ret == -11) {
                        Logger.info(this.getClass(), "交易拒绝:" + manager.getErrorMessage(ret));
                    }
                    PbocAppManager.mApp.mCurrTran.setIcResult(manager.getErrorMessage(ret));
                    PbocAppManager.mApp.mCurrTran.setIcResultCode(ret);
                    manager.handler.sendEmptyMessage(9999);

                    return;
                }
                // Before verification the CVM cursor nowType is reset to 0 and the card's CVM list
                // is copied into manager.tlvBuffer. Code 6 reads that list one entry per visit.
                manager.nowType = 0;
                PbocAppManager.mPosEmv.EmvGetCvmList(manager.tlvBuffer);
                manager.handler.sendEmptyMessage(6);
            } else if (msg.what == 6) {
                // Code 6 handles one CVM entry per visit, and trade type 288 skips verification by
                // posting 8. Otherwise pinInputCount is reset, and nowType is read and then
                // advanced. A return to 6 (from the default case or a -99 from code 11) therefore
                // moves to the next entry. With list {0x02, 0x1E}, the first visit handles 0x02
                // and leaves nowType at 1, and the second handles 0x1E.
                Logger.info(this.getClass(), "bigin to PbocHolderVerifyInitial");
                Logger.info(this.getClass(), "NowType:" + manager.nowType);
                Logger.info(this.getClass(), "pCvmType[NowType]:" + manager.tlvBuffer[manager.nowType]);
                if (PbocAppManager.mApp.mCurrTran.getTradeType() == 288) {
                    manager.handler.sendEmptyMessage(8);
                } else {
                    manager.pinInputCount = 0;
                    switch (manager.tlvBuffer[manager.nowType++]) {
                        // An entry of 0x00 posts no message, so no further step is scheduled from
                        // this visit.
                        case 0x00: {
                            break;
                        }
                        case 0x01: {//脱机明文PIN
                            // For trade types 287 and 290, and for 289 when the online PIN flag is
                            // 1, the plaintext PIN check is marked as passed (0) and verification
                            // continues at 11 without input. Any other case raises event 6 with
                            // arguments false and 3.
                            if (PbocAppManager.mApp.mCurrTran.getTradeType() == 287) {
                                PbocAppManager.mPosEmv.EmvSetPlainVerifyResult(0);
                                manager.handler.sendEmptyMessage(11);
                            } else if (PbocAppManager.mApp.mCurrTran.getTradeType() == 290) {
                                PbocAppManager.mPosEmv.EmvSetPlainVerifyResult(0);
                                manager.handler.sendEmptyMessage(11);
                            } else if (PbocAppManager.mApp.mCurrTran.getTradeType() == 289 && PbocAppManager.mApp.mCurrTran.getOnlinePinFlag() == 1) {
                                PbocAppManager.mPosEmv.EmvSetPlainVerifyResult(0);//默认已校验且继续
                                manager.handler.sendEmptyMessage(11);
                            } else {
                                Logger.info(this.getClass(), "need plainverify!");
                                CallbackManager.getInstance().sendEvent(6, false, 3);
                            }
                            break;
                        }
                        case 0x02: {//联机pin
                            // Uses the same trade-type exceptions as the plaintext case, but sets
                            // the online PIN result to 0. Otherwise event 6 is raised with true,
                            // where the offline cases pass false.
                            if (PbocAppManager.mApp.mCurrTran.getTradeType() == 287) {
                                PbocAppManager.mPosEmv.EmvSetOnlinePinResult(0);
                                manager.handler.sendEmptyMessage(11);
                            } else if (PbocAppManager.mApp.mCurrTran.getTradeType() == 290) {
                                PbocAppManager.mPosEmv.EmvSetOnlinePinResult(0);
                                manager.handler.sendEmptyMessage(11);
                            } else if (PbocAppManager.mApp.mCurrTran.getTradeType() == 289 && PbocAppManager.mApp.mCurrTran.getOnlinePinFlag() == 1) {
                                PbocAppManager.mPosEmv.EmvSetOnlinePinResult(0);
                                manager.handler.sendEmptyMessage(11);
                            } else {
                                Logger.info(this.getClass(), "need online pin verify!");
                                CallbackManager.getInstance().sendEvent(6, true, 3);
                            }
                            break;
                        }
                        // The enciphered offline PIN case has no trade-type exception and always
                        // raises event 6 with false and 3.
                        case 0x04: {// 脱机密文PIN
                            Logger.info(this.getClass(), "需要脱机密文PIN!");
                            CallbackManager.getInstance().sendEvent(6, false, 3);
                            break;
                        }
                        // Signature and no-CVM entries need no input and go straight to the
                        // kernel's verification step at 11.
                        case 0x1E: {// signature
                            manager.handler.sendEmptyMessage(11);
                            break;
                        }
                        case 0x1F: { //没有cvm
                            manager.handler.sendEmptyMessage(11);
                            break;
                        }
                        case 0x20: {// 持卡人证件验证
                            // Certificate verification reads the certificate type (9F62) and
                            // number (9F61). If either is missing, the kernel is told the check
                            // failed (-1) and the flow continues at 11. The return only leaves
                            // handleMessage, which has the same effect as breaking here.
                            byte[] buff = PbocAppManager.mPosEmv.EmvGetTlvData(0x00009F62);
                            if (buff == null) {
                                PbocAppManager.mPosEmv.EmvSetCertVerifyResult(-1);
                                manager.handler.sendEmptyMessage(11);
                                return;
                            }
                            // The type bytes are turned into hex text and parsed as a decimal
                            // number. For example, byte 0x02 gives "02", then 2, and the passport
                            // label. A byte such as 0x0A gives "0A", which throws and ends in the
                            // outer catch. Types above 5 keep only the leading prompt text.
                            int certType = Integer.parseInt(HexUtil.bytesToHex(buff, 0, buff.length));
                            buff = PbocAppManager.mPosEmv.EmvGetTlvData(0x00009f61);
                            if (buff == null) {
                                PbocAppManager.mPosEmv.EmvSetCertVerifyResult(-1);
                                manager.handler.sendEmptyMessage(11);
                                return;
                            }
                            // The certificate number bytes are decoded with the platform default
                            // charset.
                            String certNo = new String(buff, 0, buff.length);
                            String certName = BilingualText.getInstance().get("请核对证件,", "Please check the documents,");

                            switch (certType) {
                                case 0:
                                    certName += BilingualText.getInstance().get("身份证:", "Id card:");
                                    break;
                                case 1:
                                    certName += BilingualText.getInstance().get("军官证:", "Certificate of officers:");
                                    break;
                                case 2:
                                    certName += BilingualText.getInstance().get("护照:", "Passport:");
                                    break;
                                case 3:
                                    certName += BilingualText.getInstance().get("入境证:", "The entry card:");
                                    break;
                                case 4:
                                    certName += BilingualText.getInstance().get("临时身份证:", "Temporary identity card:");
                                    break;
                                case 5:
                                    certName += BilingualText.getInstance().get("其它证件:", "Other documents:");
                                    break;
                            }

                            // Passes the prompt and the certificate number to the caller as event
                            // 4. This step posts no message itself.
                            CallbackManager.getInstance().sendEvent(4, certName, certNo);
                            break;
                        }

                        default: {
                            // 未处理的CVM类型，继续下一个
                            manager.handler.sendEmptyMessage(6);
                            break;
                        }
                    }
                }
            } else if (msg.what == 7) {
                // Code 7 prepares the offline PIN prompt and first sets resultCode to 7. When the
                // kernel reports a count of 1, the plaintext PIN result is set to -22 and
                // verification continues at 11 without a prompt.
                manager.resultCode = 7;
                String strInfo = "";
                int pinCnt = PbocAppManager.mPosEmv.EmvCheckPinCnt();
                Logger.info(this.getClass(), "pin cnt:" + pinCnt);
                if (pinCnt == 1) {
                    PbocAppManager.mPosEmv.EmvSetPlainVerifyResult(-22);
                    manager.handler.sendEmptyMessage(11);
                    return;
                }
                // The first prompt after code 6 reset pinInputCount gets an empty tip, and the
                // count then stays at 1. Later prompts pick their text from the kernel count: 2
                // gives the last-chance message, 4 the enter-offline-PIN message, and any other
                // value the plain retry message. For example, a second prompt with count 3 shows
                // the retry text.
                if (manager.pinInputCount == 0) {
                    manager.pinInputCount++;
                } else {
                    if (pinCnt == 2)
                        strInfo = BilingualText.getInstance().get("密码错误,请重新输入,这是最后一次机会", "Password error, please re-enter, this is the last chance");
                    else if (pinCnt == 4)
                        strInfo = BilingualText.getInstance().get("请输入脱机Pin", "Please enter the offline Pin");
                    else
                        strInfo = BilingualText.getInstance().get("密码错误,请重新输入", "Password error, please re-enter");
                }
                Logger.info(this.getClass(), "go pboc.PbocVerifyPlainPin");

                // The tip is only stored on the transaction; this step posts no message.
                PbocAppManager.mApp.mCurrTran.setPinTip(strInfo);
            } else if (msg.what == 11) {
                // Code 11 asks the kernel to finish verification for the current CVM. -99 goes
                // back to 6 for the next CVM entry, other negative results end at 9999, and zero
                // or positive results continue to 12.
                Logger.info(this.getClass(), "begin to PbocHolderVerify");
                int ret = PbocAppManager.mPosEmv.EmvDoHolderVerify();
                try {
                    ErrorReporter.getInstance().getResultListener().onResult(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ret == -99) {
                    manager.handler.sendEmptyMessage(6);
                } else if (ret < 0) {
                    if (ret == -11) {
                        Logger.info(this.getClass(), "交易拒绝:" + manager.getErrorMessage(ret));
                    }
                    PbocAppManager.mApp.mCurrTran.setIcResult(manager.getErrorMessage(ret));
                    PbocAppManager.mApp.mCurrTran.setIcResultCode(ret);
                    manager.handler.sendEmptyMessage(9999);
                } else {
                    Logger.info(this.getClass(), " PbocHolderVerify ok");
                    manager.handler.sendEmptyMessage(12);
                }
            } else if (msg.what == 12) {
                // Code 12 runs risk management, then the kernel's transaction processing. A result
                // of 6 only sets manager.resultCode to 9000 and posts nothing.
                int ret = 0;
                PbocAppManager.mPosEmv.EmvRiskManagement();
                Logger.info(this.getClass(), "Emv Trans Proc");
                ret = PbocAppManager.mPosEmv.EmvTransProc();
                Logger.info(this.getClass(), "Emv Trans Proc:ret = " + ret);
                try {
                    ErrorReporter.getInstance().getResultListener().onResult(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ret == 6) {
                    manager.resultCode = 9000;
                    return;
                }
                // A result of 0 finishes without the host. Card data goes to ErrorReporter, its
                // beeper sounds, response code "00" is set and the result goes to 9999.
                if (ret == 0) {
                    Logger.info(this.getClass(), "交易结束:" + manager.getErrorMessage(ret));
                    ErrorReporter.getInstance().setCardData(TransContext.getInstance().currentCard.toData());
                    ErrorReporter.getInstance().getBeeper().beep(500, 1500, 1);
                    PbocAppManager.mApp.mCurrTran.setRespCode("00");
                    PbocAppManager.mApp.mCurrTran.setIcResult(manager.getErrorMessage(ret));
                    PbocAppManager.mApp.mCurrTran.setIcResultCode(ret);
                    manager.handler.sendEmptyMessage(9999);
                } else if (ret == -31) {
                    OnlineAuthMessage batch = new OnlineAuthMessage(new Intent());
                    Logger.info(this.getClass(), "准备联机!");
                    byte[] buff = PbocAppManager.mPosEmv.EmvGetTlvData(0x4f);
                    manager.buildField55();

                    byte[] buff55 = PbocAppManager.mPosEmv.EmvGetTlvData(0x009f26);//9F26
                    if (buff55 != null) {
                        batch.setArqc(HexUtil.bytesToHex(buff55, 0, buff55.length));
                    }
                    buff55 = PbocAppManager.mPosEmv.EmvGetTlvData(0x0000df31);//DF31
                    if (buff55 != null) {
                        Logger.info(this.getClass(), "[0xDF31]: " + HexUtil.bytesToHex(buff55, 0, buff55.length));
                        batch.setScriptResultFlag(buff55[0]);
                    }
                    buff55 = PbocAppManager.mPosEmv.EmvGetTlvData(0x005F34);//5F34
                    if (buff55 != null) {
                        batch.setCardSeqNo(HexUtil.bytesToHex(buff55, 0, buff55.length));
                    }
                    batch.setField55(HexUtil.bytesToHex(PbocAppManager.mApp.fields[55].data, 0, PbocAppManager.mApp.fields[55].length));
                    buff55 = PbocAppManager.mPosEmv.EmvGetTlvData(0x005f);
                    if (buff55 != null) {
                        batch.setTag5F(HexUtil.bytesToHex(buff55, 0, buff55.length));
                    }

                    // When the kernel has script results, the script data is field 55's raw bytes
                    // decoded as text, followed by the hex of those results.
                    buff55 = PbocAppManager.mPosEmv.EmvGetScriptResult();
                    if (buff55 != null)
                        batch.setScriptData(new StringBuilder(new String(PbocAppManager.mApp.fields[55].data)).append(HexUtil.bytesToHex(buff55, 0, buff55.length)).toString());

                    // The AID test needs more than 8 bytes and compares only the first 8, so an
                    // AID of exactly 8 bytes does not set appCardFlag. A flagged card is declined
                    // with code -1 unless the transaction is an EC transaction.
                    boolean appCardFlag = false;
                    if (buff != null && buff.length > 8) {
                        if ("A000000333010106".equals(HexUtil.bytesToHex(buff, 0, 8))) {
                            appCardFlag = true;
                        }
                    }
                    if (appCardFlag && !PbocAppManager.mApp.mCurrTran.isEcTrans()) {
                        PbocAppManager.mApp.mCurrTran.setIcResult(BilingualText.getInstance().get("交易拒绝", "Transaction declined to"));
                        PbocAppManager.mApp.mCurrTran.setIcResultCode(-1);
                        manager.handler.sendEmptyMessage(9999);
                    } else {
                        // Before the request goes to the caller as event 7, an EC authorization
                        // code resets the trade type to 258 and clears the flag. Card data is also
                        // handed to ErrorReporter.
                        if (PbocAppManager.mApp.mCurrTran.hasEcAuthCode()) {
                            PbocAppManager.mApp.mCurrTran.setTradeType(258);
                            PbocAppManager.mApp.mCurrTran.setHasEcAuthCode(false);
                        }

                        ErrorReporter.getInstance().setCardData(TransContext.getInstance().currentCard.toData());
                        CallbackManager.getInstance().sendEvent(7, batch.build());
                    }
                } else if (ret == -11) {//拒绝
                    Logger.info(this.getClass(), "交易拒绝:" + manager.getErrorMessage(ret));
                    PbocAppManager.mApp.mCurrTran.setIcResult(manager.getErrorMessage(ret));
                    PbocAppManager.mApp.mCurrTran.setIcResultCode(ret);
                    manager.handler.sendEmptyMessage(9999);
                } else {
                    Logger.info(this.getClass(), "交易异常:" + manager.getErrorMessage(ret));
                    PbocAppManager.mApp.mCurrTran.setIcResult(manager.getErrorMessage(ret));
                    PbocAppManager.mApp.mCurrTran.setIcResultCode(ret);
                    manager.handler.sendEmptyMessage(9999);
                }
            } else if (msg.what == 9000) {
                // Code 9000 applies the host reply held in manager.intent, and the response code
                // picks the online result given to the kernel. "01" keeps its text with offset 0.
                // "00", "10", "11", "A2", "A4", "A5" and "A6" become "00" with offset 0. Anything
                // else, including null, gives offset 3; for example, "05" is sent as "05" with
                // offset 3.
                OnlineResponse batch = new OnlineResponse(manager.intent);
                Logger.debug(getClass(), "mApp.mCurrTran.getF39RetCode(): " + PbocAppManager.mApp.mCurrTran.getF39RetCode());
                String szFlag = batch.getRespCode();
                Logger.info(this.getClass(), "RspCode = " + szFlag);
                Logger.info(this.getClass(), "联机后处理---1");
                if ("01".equals(szFlag)) {
                    final byte[] buff = PbocAppManager.mPosEmv.EmvGetTlvData(0x005A);
                    new String(buff, 0, buff.length);
                    manager.offset = 0;
                } else if ("00".equals(szFlag) || "10".equals(szFlag) || "11".equals(szFlag)) {
                    manager.offset = 0;
                    szFlag = "00";
                } else if ("A2".equals(szFlag) || "A4".equals(szFlag) || "A5".equals(szFlag) || "A6".equals(szFlag)) {
                    manager.offset = 0;
                    szFlag = "00";
                } else
                    manager.offset = 3;
                Logger.info(this.getClass(), "联机后处理---2");
                byte[] authCode = null;
                byte[] script = null;
                int authcodelen = 0;
                int scriptlen = 0;
                byte[] rspCodeByte = null;
                // ARPC and script arrive as hex text and are packed into bytes. When absent they
                // stay null with length 0, and EmvOnlineTrans receives exactly that pair.
                if (batch.getArpc() != null) {
                    Logger.info(this.getClass(), "压缩ARPC " + batch.getArpc());
                    authCode = HexUtil.hexToBytes(batch.getArpc(), batch.getArpc().length());
                }
                if (batch.getScript() != null) {
                    Logger.info(this.getClass(), "压缩脚本数据  " + batch.getScript());
                    script = HexUtil.hexToBytes(batch.getScript(), batch.getScript().length());
                }

                Logger.info(this.getClass(), "联机后处理---3");
                if (authCode != null) {
                    Logger.info(this.getClass(), "ARPC:" + HexUtil.bytesToHex(authCode, 0, authCode.length));
                    authcodelen = authCode.length;
                }
                if (script != null) {
                    Logger.info(this.getClass(), "Script:" + HexUtil.toHexString(script, script.length));
                    scriptlen = script.length;
                    // The script is scanned for bytes 0x71 or 0x72 only to choose a log message.
                    // The result does not change what is sent to the kernel.
                    if (HexUtil.contains(script, (byte) 0x71) || HexUtil.contains(script, (byte) 0x72)) {
                        Logger.info(this.getClass(), "Script包含脚本数据，onTransactionResult回调之后，请调用ServiceManager.getInstence().getPboc().getScriptResult()获取脚本执行结果！");
                    } else {
                        Logger.info(this.getClass(), "Script数据不包含脚本数据，请核实！");
                    }
                }
                // A null response code is sent to the kernel as an empty byte array.
                if (szFlag != null) {
                    rspCodeByte = szFlag.getBytes();
                } else {
                    rspCodeByte = "".getBytes();
                }
                Logger.info(this.getClass(), "联机后处理---4");
                Logger.info(this.getClass(), "onlineResult = " + manager.offset);
                Logger.info(this.getClass(), "rspCode = " + HexUtil.toHexString(rspCodeByte, rspCodeByte.length));
                if (authCode != null)
                    Logger.info(this.getClass(), "authCode = " + HexUtil.bytesToHex(authCode, 0, authCode.length));
                else
                    Logger.info(this.getClass(), "authCode = null");
                Logger.info(this.getClass(), "authCodelen = " + authcodelen);
                if (script != null)
                    Logger.info(this.getClass(), "script = " + HexUtil.bytesToHex(script, 0, script.length));
                else
                    Logger.info(this.getClass(), "script = null");
                Logger.info(this.getClass(), "scriptlen = " + scriptlen);
                Logger.info(this.getClass(), "rspCode2 = " + HexUtil.toHexString(rspCodeByte, rspCodeByte.length));
                // Hands the host outcome to the kernel: the online result (offset), the response
                // code, an empty buffer with length 0, then ARPC and script with their lengths.
                // ret is the kernel's final decision used by the checks below.
                int ret = PbocAppManager.mPosEmv.EmvOnlineTrans(manager.offset, rspCodeByte,
                        "".getBytes(),
                        0, authCode, authcodelen, script, scriptlen);
                Logger.debug(getClass(), " mPosEmv.EmvOnlineTrans() >>>>> ret :" + ret);
                try {
                    ErrorReporter.getInstance().getResultListener().onResult(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //保存55域数据，更新脱机数据内容
                byte[] field55Buff = PbocAppManager.mPosEmv.EmvGetTlvData(0x0095);
                HashMap<String, Object> realTimeResult = new HashMap<String, Object>();
                realTimeResult = IniFile.readMap("/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat");
                Logger.debug(getClass(), ">>>>>script data >>>>" + realTimeResult);
                if (realTimeResult != null) {
                    Logger.debug(getClass(), ">>>>>script data f55>>>>");
                    String record = (String) realTimeResult.get("field55");
                    if (record != null) {
                        int tvrpos = record.indexOf("9505");
                        if (tvrpos >= 0) {
                            String field55 = new StringBuilder(String.valueOf(record.substring(0, tvrpos))).append(record.substring(tvrpos + 14)).toString();
                            IniFile.updateRecord(0, "/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat", "field55", new StringBuilder(String.valueOf(field55)).append("9505").append(HexUtil.bytesToHex(field55Buff, 0, field55Buff.length).substring(0, 10)).toString());
                        }
                    }
                }
                if (realTimeResult != null) {
                    realTimeResult.clear();
                }
                // The reversal file gets the same splice with the same TVR value. It is skipped
                // when the file has no map or no field55 record.
                HashMap<String, Object> reverse = IniFile.readMap("/data/data/com.android.cuppos_aidl/reverse.dat");

                if (reverse != null) {
                    String record = (String) reverse.get("field55");
                    if (record != null) {
                        int tvrpos = record.indexOf("9505");
                        if (tvrpos >= 0) {
                            String field55 = new StringBuilder(String.valueOf(record.substring(0, tvrpos))).append(record.substring(tvrpos + 14)).toString();
                            IniFile.updateRecord(0, "/data/data/com.android.cuppos_aidl/reverse.dat", "field55", new StringBuilder(String.valueOf(field55)).append("9505").append(HexUtil.bytesToHex(field55Buff, 0, field55Buff.length).substring(0, 10)).toString());

                        }
                    }
                }
                // For EC transactions the card balance is read again after the online step and
                // stored as decimal text.
                if (PbocAppManager.mApp.mCurrTran.isEcTrans()) {
                    int balance = PbocAppManager.mPosEmv.EmvReadEcBalance();
                    PbocAppManager.mApp.mCurrTran.setBalance("" + balance);
                }
                byte[] buff55 = PbocAppManager.mPosEmv.EmvGetScriptResult();
                if (buff55 != null)
                    Logger.info(this.getClass(), "scriptresult: " + HexUtil.bytesToHex(buff55, 0, buff55.length));
                else
                    Logger.info(this.getClass(), "criptresult  is null... ");
                // A non-null script result is wrapped as a DF31 TLV at the start of a 256-byte
                // buffer. The whole buffer, not just the TLV, is then stored as the issuer script.
                byte[] scriptbufferTmp = new byte[256];
                if (buff55 != null)
                    TlvUtil.putTlv((short) 0xDF31, buff55, 0, scriptbufferTmp, 0, buff55.length);
                if (buff55 != null)
                    PbocAppManager.mApp.mCurrTran.setIssuerScript(scriptbufferTmp);
                // An EC transaction fails when bit 0x20 or 0x10 of the fifth TVR byte is set.
                // Trade type 290 then records void reason "106", and a needed reversal gets an
                // "atc" entry of "9F3602" plus the ATC (tag 9F36). The flow ends at 9999 with code
                // -1, and the voucher text read from recvFields[11] is only logged.
                if (PbocAppManager.mApp.mCurrTran.isEcTrans()) {
                    byte[] emvTag2 = PbocAppManager.mPosEmv.EmvGetTlvData(0x0095);
                    if (emvTag2 != null) {
                        if (((emvTag2[4] & 0x20) == 0x20) || ((emvTag2[4] & 0x10) == 0x10)) {
                            String voucherText = new String(PbocAppManager.mApp.recvFields[11].data);
                            Logger.debug(getClass(), "Voucher: " + voucherText);

                            if (PbocAppManager.mApp.mCurrTran.getTradeType() == 290)
                                PbocAppManager.mApp.ecData.setVoidReason("106");
                            buff55 = PbocAppManager.mPosEmv.EmvGetTlvData(0x9f36);
                            if (PbocAppManager.mApp.mCurrTran.isNeedReverse()) {
                                IniFile.addReverseEntry("atc", "9F3602" + HexUtil.bytesToHex(buff55, 0, buff55.length));
                            }
                            PbocAppManager.mApp.mCurrTran.setIcResult(BilingualText.getInstance().get("交易失败", "Transaction failure"));
                            PbocAppManager.mApp.mCurrTran.setIcResultCode(-1);
                            manager.handler.sendEmptyMessage(9999);
                            return;
                        }
                    }
                }


                Logger.debug(getClass(), "  ret :" + ret);
                if (ret == 0) {
                    byte[] data = PbocAppManager.mPosEmv.EmvGetTlvData(0x009F26);
                    String voucherText = "";
                    if (data != null) {
                        voucherText = "9F2608" + HexUtil.bytesToHex(data, 0, data.length);
                    }
                    data = PbocAppManager.mPosEmv.EmvGetTlvData(0x009F27);
                    voucherText += "9F2701" + HexUtil.bytesToHex(data, 0, data.length);
                    data = PbocAppManager.mPosEmv.EmvGetTlvData(0x0095);
                    if (data != null) {
                        byte tvrByte5 = data[4];
                    }
                } else if (ret == -11 && manager.offset == 0) {
                    if (PbocAppManager.mApp.mCurrTran.isNeedReverse()) {
                        PbocAppManager.mPosEmv.EmvGetTlvData(0x9f36);
                    }
                    if (authCode == null) {
                        PbocAppManager.mApp.mCurrTran.setIcResult(BilingualText.getInstance().get("交易失败,请联系发卡行", "If the transaction fails, please contact the issuing bank"));
                        PbocAppManager.mApp.mCurrTran.setIcResultCode(-1);
                        manager.handler.sendEmptyMessage(9999);
                        return;
                    } else {
                        byte[] tvr = PbocAppManager.mPosEmv.EmvGetTlvData(0x0095);
                        if (tvr != null && (tvr[4] & 0x40) == 0x40) {
                            PbocAppManager.mApp.mCurrTran.setIcResult(BilingualText.getInstance().get("交易失败,请联系发卡行", "If the transaction fails, please contact the issuing bank"));
                            PbocAppManager.mApp.mCurrTran.setIcResultCode(-1);
                            manager.handler.sendEmptyMessage(9999);
                            return;
                        }
                    }
                }

                // Common end of code 9000: the error text for ret is stored on the transaction.
                // The code is -99 whenever the host reply gave offset 3, whatever the kernel
                // returned; for example, host "05" with kernel result -11 stores -99.
                PbocAppManager.mApp.mCurrTran.setIcResult(manager.getErrorMessage(ret));
                if (manager.offset == 3)
                    PbocAppManager.mApp.mCurrTran.setIcResultCode(-99);
                else
                    PbocAppManager.mApp.mCurrTran.setIcResultCode(ret);
                manager.handler.sendEmptyMessage(9999);
            } else if (msg.what == 9998) {
                // Code 9998 reports the end of the PBOC stage as event 0 with state "PBOC" and
                // code 65281, then marks the transaction as ended.
                Intent out = new Intent();
                out.putExtra("state", "PBOC");
                out.putExtra("code", 65281);
                CallbackManager.getInstance().sendEvent(0, out);
                PbocAppManager.mApp.mCurrTran.setPbocEnded(true);
            } else if (msg.what == 2000) {
                // Code 2000 answers a balance request. A negative balance is reported only as
                // event 0 with code 65292. Otherwise the balance is stored and sent as event 10
                // with a currency code. That code defaults to "0156" and is replaced by the hex of
                // tag 9F51 when ErrorReporter's reader returns it. The Double round trip leaves
                // the integer balance unchanged.
                int ret = PbocAppManager.mPosEmv.EmvReadEcBalance();
                Logger.debug(getClass(), "balance:" + ret);
                if (ret < 0) {
                    Intent out = new Intent();
                    out.putExtra("state", "PBOC");
                    out.putExtra("code", 65292);
                    CallbackManager.getInstance().sendEvent(0, out);
                    return;
                }

                Logger.debug(this.getClass(), "获取电子现金货币代码及第二货币信息");
                BalanceResultBuilder balanceResult = new BalanceResultBuilder(new Intent());
                PbocAppManager.mApp.mCurrTran.setBalance(ret + "");
                String currency = "0156";

                byte[] tagbytes = ErrorReporter.getInstance().getEmvReader().getTlvData(0x9f51);
                if (tagbytes != null) {
                    Logger.debug(this.getClass(), "9F51tagbytes:" + HexUtil.toHexString(tagbytes, tagbytes.length));
                    currency = HexUtil.bytesToHex(tagbytes, 0, tagbytes.length);
                } else {
                    Logger.debug(this.getClass(), "9F51获取为null");
                }

                balanceResult.setBalance(currency, Double.valueOf(ret).intValue());
                CallbackManager.getInstance().sendEvent(10, balanceResult.build());
            } else if (msg.what == 3000) {
                // Code 3000 answers a detail request. Each string from
                // manager.getLastTenDetailInquiryInfo2 becomes one record, numbered from 0 in list
                // order, and the list size is the count sent with event 11. An empty list sends a
                // count of 0.
                TradeDetailBuilder tradeDetail = new TradeDetailBuilder(new Intent());
                Logger.debug(this.getClass(), "开始读取交易明细数据");
                Logger.debug(getClass(), "iLogIndex :" + manager.logFlag);
                List<String> result = manager.getLastTenDetailInquiryInfo2();
                for (int i = 0; i < result.size(); i++) {
                    tradeDetail.setRecord(i, result.get(i));
                }
                tradeDetail.setCount(result.size());
                CallbackManager.getInstance().sendEvent(11, tradeDetail.build());
            } else if (msg.what == 9999) {
                // Code 9999 is where most flows end. It reads a fixed set of EMV tags into hex
                // strings, each null when the kernel lacks the tag. The application label (tag 50)
                // and tag FF21 are decoded as GBK text. It then stores TVR and TSI on the
                // transaction.
                String TVR = null;
                String TSI = null;
                String TC = null;
                String AID = null;
                String ATC = null;
                String APP_LABEL = null;
                String APN = null;
                String IAD = null;
                String AIP = null;
                String CSN = null;
                String unpredNum = null;
                String CVR = null;
                String termCap = null;
                byte[] buff55;
                {
                    buff55 = PbocAppManager.mPosEmv.EmvGetTlvData(0x0095);
                    TVR = buff55 != null ? HexUtil.bytesToHex(buff55, 0, buff55.length) : null;
                }
                {
                    buff55 = PbocAppManager.mPosEmv.EmvGetTlvData(0x009B);
                    TSI = buff55 != null ? HexUtil.bytesToHex(buff55, 0, buff55.length) : null;
                }
                {
                    buff55 = PbocAppManager.mPosEmv.EmvGetTlvData(0x9F26);
                    TC = buff55 != null ? HexUtil.bytesToHex(buff55, 0, buff55.length) : null;
                }
                {
                    buff55 = PbocAppManager.mPosEmv.EmvGetTlvData(0x0084);//132
                    AID = buff55 != null ? HexUtil.bytesToHex(buff55, 0, buff55.length) : null;
                }
                {
                    buff55 = PbocAppManager.mPosEmv.EmvGetTlvData(0x9F36);
                    ATC = buff55 != null ? HexUtil.bytesToHex(buff55, 0, buff55.length) : null;
                }
                try {
                    buff55 = PbocAppManager.mPosEmv.EmvGetTlvData(0x0050);
                    APP_LABEL = buff55 != null ? new String(buff55, "GBK") : null;
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                try {
                    buff55 = PbocAppManager.mPosEmv.EmvGetTlvData(0x0000FF21);
                    APN = buff55 != null ? new String(buff55, "GBK") : null;
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                {
                    // 9F10
                    buff55 = PbocAppManager.mPosEmv.EmvGetTlvData(0x009F10);
                    IAD = buff55 != null ? HexUtil.bytesToHex(buff55, 0, buff55.length) : null;
                }
                {
                    buff55 = PbocAppManager.mPosEmv.EmvGetTlvData(0x0082);//130
                    AIP = buff55 != null ? HexUtil.bytesToHex(buff55, 0, buff55.length) : null;
                }
                {
                    buff55 = PbocAppManager.mPosEmv.EmvGetTlvData(0x005F34);
                    CSN = buff55 != null ? HexUtil.bytesToHex(buff55, 0, buff55.length) : null;
                }
                {
                    buff55 = PbocAppManager.mPosEmv.EmvGetTlvData(0x00009F37);
                    unpredNum = buff55 != null ? HexUtil.bytesToHex(buff55, 0, buff55.length) : null;
                }
                {
                    buff55 = PbocAppManager.mPosEmv.EmvGetTlvData(0x00009F34);
                    CVR = buff55 != null ? HexUtil.bytesToHex(buff55, 0, buff55.length) : null;
                }
                {
                    buff55 = PbocAppManager.mPosEmv.EmvGetTlvData(0x00009F33);
                    termCap = buff55 != null ? HexUtil.bytesToHex(buff55, 0, buff55.length) : null;
                }
                PbocAppManager.mApp.mCurrTran.setTvr(TVR);
                PbocAppManager.mApp.mCurrTran.setTsi(TSI);
                Logger.debug(this.getClass(), "  ### KAI ###   mApp.mCurrTran.getIcResult() :" + PbocAppManager.mApp.mCurrTran.getIcResult());
                // Success means the stored result text equals the localized approval text. Any
                // other text, such as an error message, gives event 8 with 0x204 and an empty
                // Intent. A null result text throws here and ends in the outer catch.
                if (PbocAppManager.mApp.mCurrTran.getIcResult().equals(BilingualText.getInstance().get("批准", "approval"))) {
                    // On success the collected tags go into the Intent under fixed keys. The
                    // builder then adds result 0, the cryptogram, the issuer script and the
                    // reversal field 55 before event 8 is sent with 0x201.
                    Intent intentError = new Intent();
                    intentError.putExtra("TC", TC);
                    intentError.putExtra("TVR", TVR);
                    intentError.putExtra("AID", AID);
                    intentError.putExtra("ATC", ATC);
                    intentError.putExtra("TSI", TSI);
                    Logger.debug(this.getClass(), "APP_LABEL = " + APP_LABEL);
                    intentError.putExtra("APP_LABEL", APP_LABEL);
                    intentError.putExtra("APN", APN);
                    intentError.putExtra("IAD", IAD);
                    intentError.putExtra("AIP", AIP);
                    intentError.putExtra("CSN", CSN);
                    intentError.putExtra("Unpr Num", unpredNum);
                    intentError.putExtra("CVMR", CVR);
                    intentError.putExtra("Term Cap", termCap);
                    OnlineResultBuilder result = new OnlineResultBuilder(intentError);
                    result.setResult(0);
                    // The TC is taken as the first 8 bytes of tag 9F26 and is set only when the
                    // kernel has that tag.
                    byte[] tag9F26 = PbocAppManager.mPosEmv.EmvGetTlvData(0x009F26);
                    if (tag9F26 != null) {
                        Logger.debug(getClass(), "0x9F26[outdata]:" + tag9F26);
                        result.setTc(HexUtil.bytesToHex(tag9F26, 0, 8));
                    }
                    Logger.debug(this.getClass(), "[getIssuerScript]:" + PbocAppManager.mApp.mCurrTran.getIssuerScript());
                    if (PbocAppManager.mApp.mCurrTran.getIssuerScript() != null) {
                        result.setIssuerScript(HexUtil.bytesToHex(PbocAppManager.mApp.mCurrTran.getIssuerScript(), 0, PbocAppManager.mApp.mCurrTran.getIssuerScript().length));
                    }

                    Logger.debug(this.getClass(), "onTransactionResult----11");
                    byte[] field55 = manager.buildReverseField55();
                    result.setField55(HexUtil.bytesToHex(field55, 0, field55.length));
                    CallbackManager.getInstance().sendEvent(8, 0x201, result.build());
                } else {
                    CallbackManager.getInstance().sendEvent(8, 0x204, new Intent());
                }
            }
        } catch (Exception e) {
            // The exception message is logged and the caller gets event 0 with state "PBOC" and
            // code 65297. No result code is set on the transaction and nothing is posted to 9999.
            Logger.info(this.getClass(), "PBOC流程出错" + e.getMessage());
            Intent out = new Intent();
            out.putExtra("state", "PBOC");
            out.putExtra("code", 65297);
            CallbackManager.getInstance().sendEvent(0, out);
        }
    }

}
