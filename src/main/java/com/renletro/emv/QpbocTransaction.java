/*
 * Runs a contactless qPBOC card transaction on the POS EMV core and turns its outcome into
 * callbacks or handler messages. getInstance lazily wires up the shared TransContext, the single
 * instance and an initialised core. runQpbocFlow and runSimpleFlow call doPreProc, then selectApp
 * (which uses checkAppList), then call the core's processing steps in a fixed order and read tag
 * data once the card has been read. setField55Bill and buildReverseField55 pack core tags into TLV
 * buffers with ensureCapacity, and the result ends up in app.fields[55] and the outgoing intent.
 * The static fields app, emvCore, appListMode and useGpo are shared by every call, so selectApp
 * depends on the flow methods setting the mode fields first.
 */
package com.renletro.emv;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosTermInfo;
import com.renletro.i18n.BilingualText;
import com.renletro.model.CardInfoBuilder;
import com.renletro.trans.IcCardResult;
import com.renletro.trans.OnlineResultBuilder;
import com.renletro.log.Logger;
import com.renletro.card.ErrorReporter;
import com.renletro.emv2.BcdUtil;
import com.renletro.emv2.BcdUtil;
import com.renletro.emv2.CardDataUtil;
import com.renletro.emv2.HexUtil;
import com.renletro.emv2.TlvUtil;
import com.renletro.emv2.TransContext;
import com.renletro.emv2.TransEndHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reached through getInstance; because the core, the context and the selection mode are static,
 * any instance sees the state left by the previous flow.
 */
public class QpbocTransaction {

    /**
     * Created once by getInstance and returned on every later call.
     */
    private static QpbocTransaction instance;
    /**
     * Shared transaction context that every flow reads and writes through currentTrans, merchant,
     * riskCtrl and fields; getInstance fills it when it is null.
     */
    static TransContext app;
    /**
     * 0 selects an application normally and 1 selects it for reading the card log; each flow
     * resets it to 0 before choosing, and selectApp reads it.
     */
    private static int appListMode;
    public static PosEmvCoreManager emvCore;
    /**
     * Chosen by each flow before selectApp runs: false only for the query types 280 and 281, where
     * mode 0 then selects without GPO.
     */
    private static boolean useGpo = true;
    private static String tag = "QPbocActivity";
    /**
     * Log tag for the application list and selection messages in checkAppList and selectApp.
     */
    private static String aidTag = "AIDLQPBOC";
    public static CardInfoBuilder cardInfo;
    /**
     * Replaced by a fresh record at the start of runSimpleFlow and filled there with card number,
     * track 2, sequence number and expiry.
     */
    public static IcCardResult inquiryRecord;
    /**
     * Message id constants named after their numeric values; msgTwentyThree is 0x17, which is 23.
     */
    final int msgStateTwo = 2;
    final int msgStateSeven = 7;
    final int msgStateFive = 5;
    final int msgFourteen = 14;
    final int msgFifteen = 15;
    final int msgNine = 9;
    final int msgTen = 10;
    final int msgFour = 4;
    final int msgTwenty = 20;
    final int msgTwentyTwo = 22;
    final int msgThirteen = 13;
    final int msgTwentyOne = 21;
    final int msgThree = 3;
    final int msgEleven = 11;
    final int msgSix = 6;
    final int msgEight = 8;
    final int msgOne = 1;
    public boolean connected = false;
    /**
     * Reset to 0 when a flow switches to log reading mode for type 281.
     */
    int flowStep = 0;
    final int msgTwentyThree = 0x17;
    /**
     * Bound to the main looper; runQpbocFlow posts timeoutTask on it after a successful fDDA.
     */
    Handler mainHandler = new Handler(TransContext.getInstance().context.getMainLooper());
    final int msgTenAlt = 10;
    final int msgTwelve = 12;
    PbocAppManager pendingResult = null;
    /**
     * Receives the message ids that flows take from currentTrans.getNextMsg; since it is built on
     * the main looper, those messages are handled on the main thread.
     */
    Handler handler = new CClosure(this, TransContext.getInstance().context.getMainLooper());

    Intent resultIntent = null;
    private Intent lastIntent = null;

    // 交易成功后延时执行的任务
    Runnable timeoutTask = new Runnable() {
        // The body is empty, so the 750 ms post in runQpbocFlow schedules no work.
        @Override
        public void run() {
        }
    };

    /**
     * Builds shared state lazily in this order: the context, then the instance, whose field
     * initialisers need TransContext's context to build both handlers, then the EMV core.
     */
    public static QpbocTransaction getInstance() {
        if (app == null) {
            app = TransContext.getInstance();
        }

        if (instance == null) {
            Logger.debug(QpbocTransaction.class, "实例化QPbocActivity");
            instance = new QpbocTransaction();
        }
        // EmvEnvInit runs only when the static core is first created; the query branches of both
        // flows repeat this check before using the core.
        if (emvCore == null) {
            Logger.debug(QpbocTransaction.class, "初始化emv内核");
            emvCore = PosEmvCoreManager.getDefault();
            emvCore.EmvEnvInit();
        }
        return instance;
    }

    /**
     * Reads card log entries by index starting at 1 and collects them in order; at most 99
     * entries, because the loop stops before index 100.
     */
    final List getLastTenDetailInquiryInfo() {
        Logger.debug(getClass(), "getLastTenDetailInquiryInfo() >>>>>");
        List list = new ArrayList<>();
        String detailLog = null;
        for (int i = 1; i < 100; i++) {
            Logger.debug(getClass(), "读取第" + i + "条记录");
            try {
                // A read that throws is only logged, and the loop moves on to the next index.
                detailLog = emvCore.EmvReadCardLog(i);
            } catch (Exception e) {
                Logger.debug(getClass(), "读取日志出现异常 = " + e.getMessage());
            }
            Logger.debug(getClass(), "detailLog = " + detailLog);
            // The first null entry ends the read, so an empty log gives an empty list.
            if (detailLog == null) {
                Logger.debug(getClass(), "log is null ....");
                break;
            }
            list.add(detailLog);
        }
        Logger.debug(getClass(), "end getLastTenDetailInquiryInfo()");
        return list;
    }

    /**
     * Maps bits 5 and 4 of b to a cryptogram-type flag: 0 gives 0x00, 1 gives 0x40, 2 gives 0x80,
     * 3 gives 0x20. Example: b = 0x25, 0x25 & 0x30 = 0x20, shifted right by 4 gives 2, so the
     * result is 0x80.
     */
    public byte decodeTransFlag(byte b) {
        byte b2 = 0;

        switch ((b & 0x30) >> 4) {
            case 0:
                break;
            case 1:
                b2 |= 0x40;
                break;
            case 2:
                b2 |= 0x80;
                break;
            case 3:
                b2 |= 0x20;
                break;
            default:
                break;
        }

        return b2;
    }

    /**
     * Configures the core for one contactless transaction and preprocesses the amount string;
     * returns 0 on success or -1 when EmvPreProc fails. It must run before selectApp, because it
     * sets the terminal function, the transaction attributes and the parameters that selection and
     * later steps read.
     */
    public int doPreProc(final String strAmt) {

        Logger.debug(getClass(), "DoPreProc>>>>>> " + " strAmt :" + strAmt);
        emvCore.EmvSetTransChannel(4);
        // When noPicc is set, only SUPPORT_QPBOC is enabled; otherwise SUPPORT_PICC is also ORed
        // into the terminal function mask.
        if (TransContext.getInstance().noPicc) {
            emvCore.EmvSetTermFunc(PosEmvCoreManager.SUPPORT_QPBOC);
        } else {
            emvCore.EmvSetTermFunc(PosEmvCoreManager.SUPPORT_QPBOC
                    | PosEmvCoreManager.SUPPORT_PICC);
        }
        app.riskCtrl.setFlag(false);
        Logger.debug(getClass(), "mApp.mCurrTran.getType() = "
                + app.currentTrans.getType());
        // Type 0x102 changes the qPBOC terminal transaction attributes; other types keep the
        // attribute bytes the core already holds.
        if (app.currentTrans.getType() == 0x102) {
            if (app.currentTrans.isNotForced()) {
                Logger.debug(getClass(),
                        "不强制联机");
                // Clearing the top bit of attribute byte 1 (& 0x7f) turns off what the forced
                // branch sets, e.g. 0x80 becomes 0x00 and 0xC0 becomes 0x40.
                byte[] transAttr = emvCore.QPbocGetTerminalTransAttr();
                transAttr[1] &= 0x7f;
                emvCore.QPbocSetTerminalTransAttr(transAttr);
                // Overrides the mask chosen above, so for this case contact ICC replaces PICC
                // regardless of noPicc.
                emvCore.EmvSetTermFunc(PosEmvCoreManager.SUPPORT_QPBOC
                        | PosEmvCoreManager.SUPPORT_ICC);

            } else {//强制联机
                Logger.debug(getClass(),
                        "强制联机");
                Logger.debug(
                        getClass(),
                        "mPosEmv.QPbocGetTerminalTransAttr() "
                                + HexUtil.hexString(
                                emvCore.QPbocGetTerminalTransAttr(),
                                emvCore.QPbocGetTerminalTransAttr().length));
                app.currentTrans.setType(0x102);
                byte[] transAttr = emvCore.QPbocGetTerminalTransAttr();
                // These four ORs set bits 0x20, 0x10, 0x04 and 0x02 of byte 0 (0x36 in total), and
                // byte 1 gets 0x80; e.g. byte 0 = 0x00 becomes 0x36.
                transAttr[0] |= 0x20;
                transAttr[0] |= 0x10;
                transAttr[0] |= 0x04;
                transAttr[0] |= 0x02;
                transAttr[1] |= 0x80;
                emvCore.QPbocSetTerminalTransAttr(transAttr);

            }

        }

        PosTermInfo szTmp = emvCore.EmvGetTermInfo();
        // The terminal info transaction type is set to 2 on every call, whatever the transaction
        // type.
        szTmp.bTransType = 2;
        emvCore.EmvSetTermInfo(szTmp);
        PosEmvParam emvParam = emvCore.EmvGetTermPara();
        // Applies to every forced transaction, not only type 0x102. Capability[1] becomes 0xE9,
        // and ORing 0x20 leaves it 0xE9 because that bit is already set in 0xE9.
        if (!app.currentTrans.isNotForced()) {
            emvParam.ExCapability[3] |= 0x40;
            emvParam.Capability[1] = (byte) 0xE9;
            emvParam.Capability[1] |= 0x20;
        }
        String name = app.merchant.getName();
        try {
            // The merchant name is encoded in GB2312 and copied into a MerchName buffer filled
            // with spaces; a name longer than the buffer is cut to fit, and a shorter one is
            // padded, e.g. a 6-byte name in a 20-byte field leaves 14 trailing spaces.
            byte[] nb = name.getBytes("gb2312");
            Arrays.fill(emvParam.MerchName, " ".getBytes("gb2312")[0]);
            System.arraycopy(nb, 0, emvParam.MerchName, 0, Math.min(nb.length, emvParam.MerchName.length));
            Logger.debug(getClass(), "设置商户信息  name:" + name);
            // Writing the parameters back sits inside the try, so if GB2312 is unsupported,
            // neither the name nor the capability changes above reach the core.
            emvCore.EmvSetTermPara(emvParam);
            Logger.debug(getClass(),
                    "emv内核参数:" + emvCore.EmvGetTermPara().toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The amount is passed to EmvInputAmt before EmvPreProc, which receives the same string.
        emvCore.EmvInputAmt(strAmt, null);

        int iret = emvCore.EmvPreProc(strAmt);
        if (iret != 0) {
            Logger.debug(getClass(), "mPosEmv.EmvPreProc(strAmt)" + " 失败");
            return -1;

        }
        Logger.debug(
                getClass(),
                "mPosEmv.QPbocGetTerminalTransAttr() "
                        + HexUtil.hexString(emvCore.QPbocGetTerminalTransAttr(),
                        emvCore.QPbocGetTerminalTransAttr().length));

        return 0;
    }

    /**
     * Walks a TLV byte string only to log each tag, length and value; returns 0 when every element
     * parses and fits inside data, or -1 at the first element that doesn't. An empty array returns
     * 0 without parsing.
     */
    public int parseF55(byte[] data) {
        int pos = 0;
        Logger.debug(getClass(), "parseF55 ..");
        Logger.debug(getClass(), "F55 len = " + data.length);
        while (pos < data.length) {
            // tlv[0] 为标签，tlv[1] 为值的偏移，tlv[2] 为值的长度
            short tlv[] = TlvUtil.parseTlv(data, pos);
            // Rejects a null or malformed parse result, and any element whose value offset plus
            // length runs past the end of data.
            if (tlv != null
                    && tlv.length == 3
                    && data.length >= tlv[1]
                    + tlv[2]) {
                short dataOffset = tlv[1];
                short dataLength = tlv[2];
                byte[] data2 = new byte[dataLength];
                System.arraycopy(data, dataOffset, data2, 0, dataLength);
                Logger.debug(
                        QpbocTransaction.class,
                        "TLVParse ["
                                + BcdUtil.toStr(
                                TlvUtil.tagToBytes(tlv[0]), false)
                                + "]["
                                + tlv[2]
                                + "]["
                                + BcdUtil.toStr(data2) + "]");
                // The next element starts right after this value, e.g. a value at offset 3 with
                // length 8 moves pos to 11.
                pos = tlv[1]
                        + tlv[2];
            } else {
                return -1;
            }
        }
        return 0;
    }

    /**
     * The field is static, so this replaces the context for every instance and for getInstance.
     */
    public void setApp(TransContext app) {
        this.app = app;
    }

    /**
     * Runs the full qPBOC purchase flow. The result is reported in one of three ways: a
     * CallbackManager dispatch, a handler message from currentTrans.getNextMsg, or a
     * TransEndHelper reset and notify. Each core step's return code is passed to ErrorReporter
     * first, and an exception from the reporter is only printed.
     */
    public void runQpbocFlow() {
        Logger.debug(getClass(), "DoQPbocFlowWithoutHandler");
        final PosAccessoryManager accessoryMgr = PosAccessoryManager
                .getDefault();
        // Starts in mode 0; only type 281 switches to log reading below.
        appListMode = 0;// 默认无读取log
        if (app.currentTrans.getType() == 280
                || app.currentTrans.getType() == 281) {// 查询余额或者明细
            Logger.debug(getClass(), "查询余额或者明细");
            // Query types 280 and 281 select without GPO and preprocess with amount "0"; all other
            // types keep GPO and rely on an earlier doPreProc call.
            useGpo = false;
            if (emvCore == null) {
                emvCore = PosEmvCoreManager.getDefault();
                emvCore.EmvEnvInit();
            }
            doPreProc("0");
            if (app.currentTrans.getType() == 281) {
                appListMode = 1;// 读取log
                flowStep = 0;
            }
        } else {
            useGpo = true;
        }

        // selectApp returns 0 or one of -2 to -7 or -9; a non-zero result ends the flow here.
        int iret = selectApp();
        Logger.debug(getClass(), "DoQpbocTrans() >>>>> " + " iret : " + iret);
        Logger.debug(
                getClass(),
                "DoQpbocTrans"
                        + "   QPbocGetTerminalTransAttr() "
                        + HexUtil.hexString(emvCore.QPbocGetTerminalTransAttr(),
                        emvCore.QPbocGetTerminalTransAttr().length));
        if (iret != 0) {// 交易失败
            Intent myIntent = new Intent();
            // Error codes: -5 and -7 both dispatch 0xff0c, -9 dispatches 0x3e9, and any other
            // non-zero result (e.g. -4) dispatches 0x303.
            if (iret == -5) {
                myIntent.putExtra("state", "PBOC");
                myIntent.putExtra("code", 0xff0c);
            } else if (iret == -7) {
                myIntent.putExtra("state", "PBOC");
                myIntent.putExtra("code", 0xff0c);
            } else if (iret == -9) {
                Logger.debug(this.getClass(), "外卡，请刷卡支付");
                myIntent.putExtra("state", "PBOC");
                myIntent.putExtra("code", 0x3e9);
            } else {
                myIntent.putExtra("state", "PBOC");
                myIntent.putExtra("code", 0x303);
            }

            CallbackManager.getInstance()
                    .dispatch(0, myIntent);
            // After the failure callback, a new TransEndHelper is reset and notified before
            // returning.
            TransEndHelper transEnd = new TransEndHelper();
            transEnd.reset();
            transEnd.notifyEnd();

            return;

        }
        // Queries stop after selection: state 9 and the selection result go into currentTrans, and
        // the next message id it returns is posted to the handler.
        if (app.currentTrans.getType() == 280
                || app.currentTrans.getType() == 281) {// 查询余额或者明细
            app.currentTrans.setState(9);
            app.currentTrans.setResult(iret);
            iret = app.currentTrans.getNextMsg();
            getHandler().sendEmptyMessage(iret);

            return;
        } else {
            // Any return other than -70008 ends the flow with state 4 and a handler message; only
            // -70008 continues to QPbocTrans.
            iret = emvCore.QPbocTerminalProcess();
            Logger.debug(
                    getClass(),
                    "DoQpbocTrans"
                            + "   QPbocGetTerminalTransAttr() "
                            + HexUtil.hexString(
                            emvCore.QPbocGetTerminalTransAttr(),
                            emvCore.QPbocGetTerminalTransAttr().length));
            Logger.debug(getClass(),
                    "QPbocTerminalProcess() >>>>> " + " iret : " + iret);

            try {
                ErrorReporter.getInstance().getReporter().report(iret);
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (iret != -70008) {

                app.currentTrans.setState(4);
                app.currentTrans.setResult(iret);
                iret = app.currentTrans.getNextMsg();
                getHandler().sendEmptyMessage(iret);
                return;
            } else {
                iret = emvCore.QPbocTrans();
                Logger.debug(
                        getClass(),
                        "QPbocTrans"
                                + "   QPbocGetTerminalTransAttr() "
                                + HexUtil.hexString(
                                emvCore.QPbocGetTerminalTransAttr(),
                                emvCore.QPbocGetTerminalTransAttr().length));
                Logger.debug(getClass(), "QPbocTrans() >>>>> " + " iret : "
                        + iret);
                try {
                    ErrorReporter.getInstance().getReporter().report(iret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only a return of 1 goes on to cardholder verification; any other value sets
                // state 9 and posts the next message.
                if (iret != 1) {
                    Logger.debug(getClass(), "QPbocTrans() >>>>> " + " Msg.AC_TC");
                    app.currentTrans.setState(9);
                    app.currentTrans.setResult(iret);
                    iret = app.currentTrans.getNextMsg();
                    getHandler().sendEmptyMessage(iret);
                    return;
                }
                Logger.debug(getClass(), "准备终端认证QPbocDoCvm");
                // An exception from QPbocDoCvm sets status -9 and dispatches 0xff03; unlike the
                // other failure paths, this one does not call TransEndHelper.
                try {
                    emvCore.QPbocDoCvm();
                } catch (Exception e) {

                    Logger.debug(getClass(), "QPbocDoCvm() >>>>> " + " 出错");
                    app.currentTrans.setMessage(BilingualText.getInstance().pick("发生错误,交易终止",
                            "An error occurred and the transaction terminated"));
                    app.currentTrans.setStatus(-9);
                    Intent myIntent = new Intent();
                    myIntent.putExtra("state", "PBOC");
                    myIntent.putExtra("code", 0xff03);
                    CallbackManager.getInstance()
                            .dispatch(0, myIntent);
                    return;
                }


                // 读取卡数据
                iret = emvCore.QPbocReadRecordData();
                Logger.debug(getClass(), "QPbocReadRecordData() >>>>> "
                        + " iret : " + iret);
                try {
                    ErrorReporter.getInstance().getReporter().report(iret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Read-record errors: 0x50 and 0x51 become -2 and -3 and end with state 0 below;
                // -70004 and other unlisted codes end inside their own branches.
                if (iret != 0) {
                    if (iret == 0x50) {
                        iret = -2;
                    } else if (iret == 0x51) {
                        iret = -3;
                    } else if (iret == -70004) {

                        // Two 1500 ms beep requests with a 200 ms sleep between them; the sleep
                        // blocks the calling thread.
                        accessoryMgr.setBeep(true, 1500, 500);
                        try {
                            Thread.currentThread();
                            Thread.sleep(200);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        accessoryMgr.setBeep(true, 1500, 500);
                        app.currentTrans.setMessage(BilingualText.getInstance().pick(
                                "该卡被列入黑名单", "The card was blacklisted"));
                        app.currentTrans.setStatus(-1);
                        Intent myIntent = new Intent();
                        myIntent.putExtra("state", "PBOC");
                        myIntent.putExtra("code", 0xff03);
                        CallbackManager.getInstance().dispatch(
                                0, myIntent);

                        TransEndHelper endHelper = new TransEndHelper();
                        endHelper.reset();
                        endHelper.notifyEnd();
                        return;
                    } else if (iret == -0x21) {

                        Logger.debug(getClass(), "QPbocReadRecordData() >>>>>"
                                + "闪卡错误返回");

                        Intent myIntent = new Intent();
                        myIntent.putExtra("state", "PBOC");
                        myIntent.putExtra("code", 0xff12);
                        CallbackManager.getInstance().dispatch(
                                0, myIntent);

                    } else {
                        // Unlisted codes mark the transaction failed, beep, end the transaction
                        // and then dispatch 0xff02.
                        app.currentTrans.setMessage(BilingualText.getInstance().pick("交易失败",
                                "Transaction failure"));
                        app.currentTrans.setStatus(-1);
                        accessoryMgr.setBeep(true, 1500, 500);
                        try {
                            Thread.currentThread();
                            Thread.sleep(200);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        accessoryMgr.setBeep(true, 1500, 500);
                        TransEndHelper endHelper = new TransEndHelper();
                        endHelper.reset();
                        endHelper.notifyEnd();
                        Intent myIntent = new Intent();
                        myIntent.putExtra("state", "PBOC");
                        myIntent.putExtra("code", 0xff02);
                        CallbackManager.getInstance().dispatch(
                                0, myIntent);
                        return;
                    }
                    // Reached for 0x50, 0x51 and -0x21; the mapped code is stored as the result
                    // with state 0.
                    app.currentTrans.setResult(iret);
                    app.currentTrans.setState(0);
                    TransEndHelper endHelper = new TransEndHelper();
                    endHelper.reset();
                    endHelper.notifyEnd();
                    return;
                } else {
                    // When tag 0x9F74 (passed as its signed short, -24716) is present, the
                    // exception file check is enabled in the terminal info and run; -70004 from it
                    // is treated as a blacklisted card. Other results continue to fDDA.
                    if (emvCore.EmvGetTlvData(-24716) != null) {

                        PosTermInfo posTermInfo = emvCore.EmvGetTermInfo();
                        posTermInfo.bExceptionFile = 1;
                        emvCore.EmvSetTermInfo(posTermInfo);
                        int ret = emvCore.EmvCheckException();
                        if (ret == -70004) {

                            accessoryMgr.setBeep(true, 1500, 500);
                            try {
                                Thread.currentThread();
                                Thread.sleep(200);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            accessoryMgr.setBeep(true, 1500, 500);
                            app.currentTrans.setMessage(BilingualText.getInstance().pick(
                                    "该卡被列入黑名单", "The card was blacklisted"));
                            app.currentTrans.setStatus(-1);
                            TransEndHelper endHelper = new TransEndHelper();
                            endHelper.reset();
                            endHelper.notifyEnd();
                            Intent myIntent = new Intent();
                            myIntent.putExtra("state", "PBOC");
                            myIntent.putExtra("code", 0xff03);

                            CallbackManager.getInstance().dispatch(
                                    0, myIntent);

                            return;
                        }
                    }

                    accessoryMgr.setBeep(true, 1500, 500);
                    // Offline dynamic data authentication; 0 means success, and any other result
                    // only dispatches 0xfb05 with channel 8 and a null payload, without ending the
                    // transaction.
                    iret = emvCore.QPbocFdda();
                    Logger.debug(getClass(), "QPbocFdda() >>>>> " + " iret : "
                            + iret);
                    try {
                        ErrorReporter.getInstance().getReporter().report(iret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (iret != 0) {

                        CallbackManager.getInstance().dispatch(8, Integer.valueOf(0xfb05), null);
                    } else {
                        mainHandler.postDelayed(timeoutTask, 750);
                        // The available offline spending amount is stored as a decimal string,
                        // e.g. 12345 becomes "12345".
                        long balance = emvCore.QPbocGetAvailableOffSpdAmt();
                        Logger.debug(getClass(),
                                "QPbocGetAvailableOffSpdAmt() >>>>> " + " " + balance);
                        app.currentTrans.setBalance(balance + "");
                        // The EC flag records whether tag 0x9F74 was present, the same test used
                        // for the exception check above.
                        if (emvCore.EmvGetTlvData(-24716) != null) {
                            app.currentTrans.setEcFlag(true);
                        } else {
                            app.currentTrans.setEcFlag(false);
                        }


                        // 获取卡号
                        byte[] cardNoBytes = emvCore.EmvGetTlvData(0x5A);
                        // The PAN is stored as hex digits with padding removed by
                        // TlvUtil.stripPadding; a missing tag stores null.
                        if (cardNoBytes != null) {
                            String cardNo = TlvUtil.stripPadding(
                                    HexUtil.hexString(cardNoBytes, 0, cardNoBytes.length));
                            app.currentTrans.setCardNo(cardNo);
                        } else {
                            app.currentTrans.setCardNo((String) null);
                        }

                        // 获取5F34
                        byte[] bPanSeqNo = emvCore.EmvGetTlvData(0x5F34);
                        if (bPanSeqNo != null) {
                            Logger.info(getClass(), " " + HexUtil.hexString(bPanSeqNo, 0, bPanSeqNo.length));
                            app.currentTrans.setPanSeq(HexUtil.hexString(bPanSeqNo, 0, bPanSeqNo.length));
                        } else {
                            app.currentTrans.setPanSeq(null);
                        }

                        // 获取5F24
                        byte[] eappy = emvCore.EmvGetTlvData(0x5F24);
                        if (eappy != null) {
                            Logger.info(getClass(), " " + HexUtil.hexString(eappy, 0, eappy.length));
                            app.currentTrans.setExpiry(HexUtil.hexString(eappy, 0, eappy.length));
                        }

                        // Brand defaults to "CUP" only when nothing has set it already.
                        if (app.currentTrans.getBrand() == null) {
                            app.currentTrans.setBrand("CUP");
                        }

                        app.currentTrans.setResult(0);
                        app.currentTrans.setMessage(BilingualText.getInstance()
                                .pick("交易成功", "A successful deal"));

                        app.currentTrans.setStatus(0);
                        // Each tag read below becomes a hex string, or null when the core lacks
                        // it, and is placed in the intent; the label and name tags are decoded as
                        // GBK text instead of hex.
                        byte[] tvrBytes = emvCore.EmvGetTlvData(0x95);
                        String tvr = null;
                        if (null != tvrBytes)
                            tvr = HexUtil.hexString(tvrBytes, 0, tvrBytes.length);

                        byte[] tsiBytes = emvCore.EmvGetTlvData(0x9B);
                        String tsi = null;
                        if (null != tsiBytes)
                            tsi = HexUtil.hexString(tsiBytes, 0, tsiBytes.length);
                        // -24794 is tag 0x9F26 as a signed short, the same cryptogram that
                        // setField55Bill writes first.
                        byte[] tcBytes = emvCore.EmvGetTlvData(-24794);
                        String tc = null;
                        if (null != tcBytes)
                            tc = HexUtil.hexString(tcBytes, 0, tcBytes.length);
                        byte[] aidBytes = emvCore.EmvGetTlvData(0x84);
                        String aid = null;
                        if (null != aidBytes)
                            aid = HexUtil.hexString(aidBytes, 0, aidBytes.length);
                        byte[] atcBytes = emvCore.EmvGetTlvData(-24778);
                        String atc = null;
                        if (null != atcBytes)
                            atc = HexUtil.hexString(atcBytes, 0, atcBytes.length);
                        byte[] appLabelBytes = emvCore.EmvGetTlvData(0x50);
                        String app_label_decimal = null;
                        if (null != appLabelBytes) {
                            try {
                                // If GBK is unsupported, the label stays null and the flow
                                // continues.
                                app_label_decimal = new String(appLabelBytes, "GBK");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        byte[] apnBytes = emvCore.EmvGetTlvData(-223);
                        String apn_decimal = null;
                        if (null != apnBytes) {
                            try {
                                apn_decimal = new String(apnBytes, "GBK");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        byte[] iadBytes = emvCore.EmvGetTlvData(-24816);
                        String iad = null;
                        if (null != iadBytes)
                            iad = HexUtil.hexString(iadBytes, 0, iadBytes.length);
                        byte[] aipBytes = emvCore.EmvGetTlvData(0x82);
                        String aip = null;
                        if (null != aipBytes)
                            aip = HexUtil.hexString(aipBytes, 0, aipBytes.length);
                        byte[] csnBytes = emvCore.EmvGetTlvData(0x5F34);
                        String CSN = null;
                        if (null != csnBytes)
                            CSN = HexUtil.hexString(csnBytes, 0, csnBytes.length);
                        byte[] unprNumBytes = emvCore.EmvGetTlvData(-24777);
                        String UnprNum = null;
                        if (null != unprNumBytes)
                            UnprNum = HexUtil.hexString(unprNumBytes, 0, unprNumBytes.length);
                        byte[] cvmrBytes = emvCore.EmvGetTlvData(-24780);
                        String JCVMR = null;
                        if (null != cvmrBytes)
                            JCVMR = HexUtil.hexString(cvmrBytes, 0, cvmrBytes.length);
                        byte[] termCapBytes = emvCore.EmvGetTlvData(-24781);
                        String TermCap = null;
                        if (null != termCapBytes)
                            TermCap = HexUtil.hexString(termCapBytes, 0, termCapBytes.length);

                        // Extra keys are fixed strings, including spaces in "Unpr Num" and "Term
                        // Cap"; absent tags produce null extras.
                        Intent myIntent = new Intent();
                        myIntent.putExtra("TC", tc);
                        myIntent.putExtra("TVR", tvr);
                        myIntent.putExtra("AID", aid);
                        myIntent.putExtra("ATC", atc);
                        myIntent.putExtra("TSI", tsi);
                        myIntent.putExtra("APP_LABEL", app_label_decimal);
                        myIntent.putExtra("APN", apn_decimal);
                        myIntent.putExtra("IAD", iad);
                        myIntent.putExtra("AIP", aip);
                        myIntent.putExtra("CSN", CSN);
                        myIntent.putExtra("Unpr Num", UnprNum);
                        myIntent.putExtra("CVMR", JCVMR);
                        myIntent.putExtra("Term Cap", TermCap);

                        Logger.info(getClass(), "TC" + tc);
                        Logger.info(getClass(), "TVR" + tvr);
                        Logger.info(getClass(), "AID" + aid);
                        Logger.info(getClass(), "ATC" + atc);
                        Logger.info(getClass(), "TSI" + tsi);
                        Logger.info(getClass(), "APP_LABEL" + app_label_decimal);
                        Logger.info(getClass(), "APN" + apn_decimal);
                        Logger.info(getClass(), "IAD" + iad);
                        Logger.info(getClass(), "AIP" + aip);
                        Logger.info(getClass(), "CSN" + CSN);
                        Logger.info(getClass(), "Unpr Num" + UnprNum);
                        Logger.info(getClass(), "CVMR" + JCVMR);
                        Logger.info(getClass(), "Term Cap" + TermCap);

                        // Must run before builder.setField55, which reads app.fields[55]. For a
                        // type outside setField55Bill's accepted list, fields[55] keeps whatever
                        // it held before, because that method then returns -1 without writing.
                        setField55Bill();
                        OnlineResultBuilder builder = new OnlineResultBuilder(
                                myIntent);
                        Logger.info(getClass(), "电子现金交易成功");
                        builder.setField55(HexUtil.hexString(
                                app.fields[55].data, 0,
                                app.fields[55].length));
                        builder.setResult(0);
                        Logger.info(this.getClass(), "setResult(0)");
                        // The first 8 bytes of the cryptogram tag are rendered as hex for the
                        // builder.
                        builder.setAppCryptogram(HexUtil.hexString(emvCore.EmvGetTlvData(-24794),
                                0, 8));
                        byte[] buildReverseField55 = QpbocTransaction.this
                                .buildReverseField55();
                        // The reversal TLV is expanded to ASCII hex, two characters per byte, e.g.
                        // 12 bytes become a 24-character string.
                        byte[] reversalData = new byte[buildReverseField55.length * 2];
                        BcdUtil.expand(buildReverseField55, 0, reversalData, 0,
                                reversalData.length, true);
                        builder.setReversalData(new String(reversalData, 0, reversalData.length));
                        Logger.info(this.getClass(), "setReversalData");
                        // Success is dispatched with channel 8, code 0x201 and the built result.
                        CallbackManager.getInstance().dispatch(
                                8, Integer.valueOf(0x201),
                                builder.build());
                    }
                }
                return;
            }
        }
    }

    /**
     * Shorter flow that selects the application, runs the qPBOC steps and reads only PAN-related
     * data into inquiryRecord and currentTrans. Returns 0 on success, selectApp's code when
     * selection fails, or -1 otherwise; it sends no callbacks of its own.
     */
    public int runSimpleFlow() {
        inquiryRecord = new IcCardResult(new Intent());
        appListMode = 0;// 默认无读取log
        // Preprocessing runs first for every type; query types then preprocess again after the
        // core null check.
        doPreProc("0");
        if (app.currentTrans.getType() == 280
                || app.currentTrans.getType() == 281) {// 查询余额或者明细
            Logger.debug(getClass(), "简易流程查询余额或者明细");
            useGpo = false;
            if (emvCore == null) {
                emvCore = PosEmvCoreManager.getDefault();
                emvCore.EmvEnvInit();
            }
            doPreProc("0");
            if (app.currentTrans.getType() == 281) {
                appListMode = 1;// 读取log
                flowStep = 0;
            }
        } else {
            useGpo = true;
        }

        // The selectApp code is returned as is, e.g. -9 when no matching application is found.
        int iret = selectApp();
        if (iret != 0) {// 交易失败
            return iret;
        }
        // Queries post the next message id and return 0 without reading card records.
        if (app.currentTrans.getType() == 280
                || app.currentTrans.getType() == 281) {// 查询余额或者明细
            app.currentTrans.setState(9);
            app.currentTrans.setResult(iret);
            iret = app.currentTrans.getNextMsg();
            getHandler().sendEmptyMessage(iret);
            return 0;
        } else {
            iret = emvCore.QPbocTerminalProcess();

            try {
                ErrorReporter.getInstance().getReporter().report(iret);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // As in runQpbocFlow, only -70008 lets the flow continue; anything else returns -1.
            if (iret != -70008) {
                return -1;
            } else {
                iret = emvCore.QPbocTrans();
                try {
                    ErrorReporter.getInstance().getReporter().report(iret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unlike runQpbocFlow, QPbocTrans only fails here on -70001 or -9, which fall
                // through to the final -1; every other value, including 1, goes on to read the
                // PAN.
                if (iret != -70001 && iret != -9)
                {

                    // 读取卡数据
                    iret = emvCore.QPbocReadPanByReadRecord();
                    // The return of QPbocReadPanByReadRecord is only reported; the tags below are
                    // read whatever it returned.
                    try {
                        ErrorReporter.getInstance().getReporter().report(iret);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Tag 0x5A sets the PAN and a masked copy on inquiryRecord.
                    byte[] cardNoBytes = emvCore.EmvGetTlvData(0x5A);
                    if (cardNoBytes != null) {
                        String cardNo = TlvUtil.stripPadding(
                                HexUtil.hexString(cardNoBytes, 0, cardNoBytes.length));
                        app.currentTrans.setCardNo(cardNo);
                        inquiryRecord.setCardNo(cardNo);
                        inquiryRecord.setMaskedCardNo(CardDataUtil.maskCardNumber(cardNo, true));
                    }

                    // Track 2 then overrides the card number with the digits before the first 'D',
                    // e.g. "6222001234D2512" gives "6222001234". When tag 0x57 is absent,
                    // currentTrans's card number becomes null even if 0x5A supplied one, while
                    // inquiryRecord keeps the 0x5A value.
                    byte[] track2Bytes = emvCore.EmvGetTlvData(0x57);
                    if (track2Bytes != null) {
                        String track2 = HexUtil.hexString(track2Bytes, 0, track2Bytes.length);
                        app.currentTrans.setTrack2Bytes(HexUtil.hexString(track2Bytes, 0, track2Bytes.length).getBytes());
                        inquiryRecord.setTrack2(HexUtil.hexString(track2Bytes, 0, track2Bytes.length));
                        String cardNo = track2.substring(0, track2.indexOf("D"));
                        app.currentTrans.setCardNo(cardNo);
                    } else {
                        app.currentTrans.setCardNo((String) null);
                    }

                    // Sequence number and expiry are stored as hex on both currentTrans and
                    // inquiryRecord.
                    byte[] bPanSeqNo = emvCore.EmvGetTlvData(0x5F34);
                    if (bPanSeqNo != null) {
                        Logger.info(getClass(), " " + HexUtil.hexString(bPanSeqNo, 0, bPanSeqNo.length));
                        app.currentTrans.setPanSeq(HexUtil.hexString(bPanSeqNo, 0, bPanSeqNo.length));
                        QpbocTransaction.inquiryRecord.setPanSeq(HexUtil.hexString(bPanSeqNo, 0, bPanSeqNo.length));
                    } else {
                        app.currentTrans.setPanSeq(null);
                        QpbocTransaction.inquiryRecord.setPanSeq(null);
                    }
                    if (app.currentTrans.getBrand() == null) {
                        app.currentTrans.setBrand("CUP");
                    }
                    byte[] eappy = emvCore.EmvGetTlvData(0x5F24);
                    if (eappy != null) {
                        Logger.info(getClass(), " " + HexUtil.hexString(eappy, 0, eappy.length));
                        app.currentTrans.setExpiry(HexUtil.hexString(eappy, 0, eappy.length));

                        QpbocTransaction.inquiryRecord.setExpiry(HexUtil.hexString(eappy, 0, eappy.length));
                    }
                    return 0;
                }


            }
        }
        // Reached when QPbocTrans returned -70001 or -9.
        return -1;
    }


    /**
     * Checks the candidate applications: returns -1 with a message when the core reports zero
     * applications, -9 when the ready list has no AID starting with the constant below, and 0
     * otherwise, including when the ready list is null.
     */
    public int checkAppList() {
        int ret = 0;
        int i = 0;
        int appnum = emvCore.EmvGetAppListNum();
        Log.d(aidTag, "appnum = " + appnum);

        if (appnum == 0) {
            Log.e(aidTag, "no app in Applist");
            app.currentTrans.setMessage(BilingualText.getInstance().pick("应用列表不存在",
                    "The application list does not exist"));
            return -1;
        }
        PosEmvAppList[] appList = emvCore.EmvGetReadyAppList();
        if (appList != null) {
            Log.d(aidTag, "EMV_APPLIST" + "-------" + 1);
            int pass = -1;
            // Only the first five bytes of each AID are rendered and compared; pass keeps the
            // index of the last match, and only its -1 value matters to the result.
            for (i = 0; i < appList.length; i++) {
                String strAid = HexUtil.hexString(appList[i].AID, 0, 5);
                Log.d(aidTag, "strAid = " + strAid);

                if ("A000000333".equals(strAid)) {
                    pass = i;//找到UNIONPAY
                    Log.d(aidTag, "EMV_APPLIST(i = " + i + ")");
                }
            }
            if (pass == -1) {
                Log.e(aidTag, "外卡");
                ret = -9;

            }
        } else {
            ret = 0;
        }

        return ret;
    }

    /**
     * Builds and checks the application list, then selects by appListMode and useGpo. Returns 0 on
     * success or a negative code that callers map to callbacks: -2, -3 and -4 for list or
     * selection errors, -5, -6 and -7 for specific core results, and -9 for no matching AID or an
     * exception.
     */
    public int selectApp() {
        // Terminal number and date are set to all-zero strings before each selection.
        app.currentTrans.setTermNo("0000000000");
        app.currentTrans.setTermDate("0000");
        Logger.info(getClass(), "DoQpbocTrans>>>>>");
        int iret = emvCore.EmvCreateAppList(appListMode);
        Logger.info(getClass(), "EmvCreateAppList[ret]: " + iret);
        try {
            ErrorReporter.getInstance().getReporter().report(iret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int iRet = iret;
        // List creation errors: 0x50 gives -2, 0x51 gives -3, and any other non-zero value gives
        // -4.
        if (iret != 0) {
            if (iret == 0x50) {
                iRet = -2;
            } else if (iret == 0x51) {
                iRet = -3;
            } else {
                iRet = -4;
            }
            return iRet;
        }
        // checkAppList's -1 becomes -4 here, so the "list does not exist" message is kept but the
        // caller sees a general selection error.
        iret = checkAppList();
        if (iret == -9) {
            Log.e(aidTag, "外卡");
            return -9;
        } else if (iret == -1) {
            Log.e(aidTag, "选择应用出错");
            return -4;
        } else {
            Logger.info(this.getClass(), "goto EmvSelect App");

            Logger.debug(
                    getClass(),
                    "EmvCreateAppList"
                            + "   QPbocGetTerminalTransAttr() "
                            + HexUtil.hexString(
                            emvCore.QPbocGetTerminalTransAttr(),
                            emvCore.QPbocGetTerminalTransAttr().length));
            try {
                // Mode 0 with GPO uses EmvSelectApp, mode 0 without GPO uses PiccSelectAppNoGPO,
                // and mode 1 always uses EmvSelectAppForLog.
                if (appListMode == 0) {

                    if (useGpo == false) {
                        Logger.debug(getClass(), "无读取log无GPO选择应用");
                        iret = emvCore.PiccSelectAppNoGPO(0);
                    } else {
                        Logger.debug(getClass(), "无读取log有GPO选择应用");
                        iret = emvCore.EmvSelectApp(0, 0);
                    }
                } else {
                    Logger.debug(getClass(), "有读取log有GPO选择应用");
                    iret = emvCore.EmvSelectAppForLog(0, 1, 0);
                }


            } catch (Exception e) {
                // An exception while selecting dispatches 0xff02 and returns -9, so runQpbocFlow
                // also dispatches its own 0x3e9 callback for the same failure.
                Intent myIntent = new Intent();
                myIntent.putExtra("state", "PBOC");
                myIntent.putExtra("code", 0xff02);
                CallbackManager.getInstance().dispatch(0, myIntent);


                return -9;
            }
            try {
                ErrorReporter.getInstance().getReporter().report(iret);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.debug(
                    getClass(),
                    "EmvSelectApp"
                            + "   QPbocGetTerminalTransAttr() "
                            + HexUtil.hexString(
                            emvCore.QPbocGetTerminalTransAttr(),
                            emvCore.QPbocGetTerminalTransAttr().length));
            Logger.info(this.getClass(), "EmvSelect App[ret]:" + iret);
            try {
                // 40808 is 0x9F68 in decimal, matching the log label; the tag is only logged.
                byte[] tagBytes = ErrorReporter.getInstance().getEmvTags().getTag(40808);
                if (tagBytes != null) {
                    Logger.info(getClass(), "[9f68]:"
                            + HexUtil.hexString(tagBytes, tagBytes.length));
                } else {
                    Logger.info(getClass(), "[9f68]:null");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Selection results: 0x50 gives -2, 0x51 gives -3, -70022 gives -5, -70004 gives -6,
            // -70001 gives -7, any other non-zero value gives -4, and 0 gives 0.
            if (iret == 0x50) {
                return -2;
            } else if (iret == 0x51) {
                return -3;
            } else if (iret == -70022) {
                return -5;
            } else if (iret == -70004) {
                return -6;
            } else if (iret == -70001) {
                return -7;
            } else if (iret != 0) {
                return -4;
            }
            return 0;
        }

    }

    /**
     * Flows post the message id from currentTrans.getNextMsg here.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Builds field 55 as a TLV string from core tag data and stores it in app.fields[55]; returns
     * 0, or -1 for a transaction type outside the listed cases, without touching the field. Tags
     * above 0x7FFF are read with their signed 16-bit value, e.g. (short)0x9F26 is -24794, which is
     * why each read is logged and written under the hex tag. Elements appear in the order of the
     * code below.
     */
    public int setField55Bill() {
        Logger.debug(getClass(), "setF55_BILL...");
        byte[] buf = new byte[256];
        int funType = app.currentTrans.getType();
        Logger.debug(getClass(), "funType = " + funType);
        switch (app.currentTrans.getType()) {
            case 0x102:
            case 0x103:
            case 0x104:
            case 0x105:
            case 0x10E:
            case 0x112:
            case 0x113:
            case 0x114:
            case 0x116:
            case 0x117:
            case 0x11B:
            case 0x11F:
            case 0x120:
            case 0x121:
            case 0x122:
                break;
            default:
                return -1;
        }
        Logger.debug(getClass(), " %%%%     mPosEmv : " + emvCore);

        // off is the running end of the TLV data; the 256-byte buffer holds the first element
        // without growth, so ensureCapacity is used only from the second element on.
        int off = 0;
        byte[] cryptTmp = emvCore.EmvGetTlvData(-24794);
        if (cryptTmp != null) {
            Logger.debug(getClass(),
                    "0x9F26[appCryp]:" + HexUtil.hexString(cryptTmp, cryptTmp.length));

            off = TlvUtil.putTlv((short) 0x9F26, cryptTmp, 0, buf, 0,
                    8);
        }

        // The IAD is kept in a local variable, because the cryptogram information fallback below
        // derives its byte from it.
        byte[] IAD = emvCore.EmvGetTlvData(-24816);
        if (IAD != null) {
            Logger.debug(getClass(),
                    "0x9F10[IAD]:" + HexUtil.hexString(IAD, 0, IAD.length));
            buf = ensureCapacity(buf, off, IAD.length);
            off = TlvUtil.putTlv((short) 0x9F10, IAD, 0, buf, off,
                    IAD.length);

        }

        byte[] CID = emvCore.EmvGetTlvData(-24793);
        if (CID != null) {
            Logger.debug(getClass(),
                    "1>>>>0x9F27[CID]:" + HexUtil.hexString(CID, 0, CID.length));
            buf = ensureCapacity(buf, off, 1);
            off = TlvUtil.putTlv((short) 0x9F27, CID, 0, buf, off, 1);

        } else if (IAD != null) {
            // With no cryptogram information tag, its byte is derived from IAD[4] through
            // decodeTransFlag, e.g. IAD[4] = 0x10 gives 1 and so 0x40. With neither tag present,
            // 9F27 is left out.
            CID = new byte[1];
            CID[0] = decodeTransFlag(IAD[4]);
            Logger.debug(getClass(),
                    "2>>>>0x9F27[CID]:" + HexUtil.hexString(CID, 0, CID.length));
            buf = ensureCapacity(buf, off, 1);
            off = TlvUtil.putTlv((short) 0x9F27, CID, 0, buf, off, 1);

        }
        // The fixed-length tags from here on are written with the value lengths passed to putTlv:
        // 4 for 9F37, 2 for 9F36, 5 for 95, 3 for 9A, 1 for 9C and 6 for 9F02.
        byte[] transNum = emvCore.EmvGetTlvData(-24777);
        if (transNum != null) {
            Logger.debug(getClass(),
                    "0x9F37[unpredNum]:" + HexUtil.hexString(transNum, 0, transNum.length));

            buf = ensureCapacity(buf, off, 0x04);
            off = TlvUtil.putTlv((short) 0x9F37, transNum, 0, buf, off, 0x04);
        }


        byte[] ATC = emvCore.EmvGetTlvData(-24778);
        if (ATC != null) {
            Logger.debug(getClass(),
                    "0x9F36[ATC]:" + HexUtil.hexString(ATC, 0, ATC.length));
            buf = ensureCapacity(buf, off, 2);
            off = TlvUtil.putTlv((short) 0x9F36, ATC, 0, buf, off, 2);
        }


        byte[] TVR = emvCore.EmvGetTlvData(0x95);
        if (TVR != null) {
            Logger.debug(getClass(),
                    "0x95[TVR]:" + HexUtil.hexString(TVR, 0, TVR.length));
            buf = ensureCapacity(buf, off, 5);
            off = TlvUtil.putTlv((short) 0x95, TVR, 0, buf, off, 5);
        }


        byte[] TransDate = emvCore.EmvGetTlvData(0x9A);
        if (TransDate != null) {
            Logger.debug(getClass(),
                    "0x9A[transDate]: " + HexUtil.hexString(TransDate, TransDate.length));
            buf = ensureCapacity(buf, off, 3);
            off = TlvUtil.putTlv((short) 0x9A, TransDate, 0, buf, off,
                    3);
        }


        byte[] transacType = emvCore.EmvGetTlvData(0x9C);
        if (transacType != null) {
            Logger.debug(getClass(),
                    "0x9C[transType]:" + HexUtil.hexString(transacType, 0, transacType.length));
            buf = ensureCapacity(buf, off, 1);
            off = TlvUtil.putTlv((short) 0x9C, transacType, 0, buf, off, 1);
        }


        // 9F02 is only appended when the core has it; the else branch is the one that writes.
        byte[] strAmt = emvCore.EmvGetTlvData(-24830);
        if (strAmt == null) {
            Logger.debug(getClass(), "0x9F02 is null");
            strAmt = "000000".getBytes();
        } else {
            Logger.debug(getClass(),
                    "0x9F02[transAmount]:" + HexUtil.hexString(strAmt, 0, strAmt.length));
            buf = ensureCapacity(buf, off, 6);
            off = TlvUtil.putTlv((short) 0x9F02, strAmt, 0, buf, off,
                    6);
        }


        byte[] curCode = emvCore.EmvGetTlvData(0x5F2A);
        if (curCode != null) {
            Logger.debug(getClass(),
                    "0x5F2A[currencyCode]:" + HexUtil.hexString(curCode, 0, curCode.length));
            buf = ensureCapacity(buf, off, 2);
            off = TlvUtil.putTlv((short) 0x5F2A, curCode, 0, buf, off,
                    2);
        }


        byte[] 应用交互特征 = emvCore.EmvGetTlvData(0x82);
        if (应用交互特征 != null) {
            Logger.debug(getClass(),
                    "0x82[appInter]:" + HexUtil.hexString(应用交互特征, 0, 应用交互特征.length));
            buf = ensureCapacity(buf, off, 2);
            off = TlvUtil.putTlv((short) 0x82, 应用交互特征, 0, buf, off,
                    2);
        }


        byte[] terminalCountryCode = emvCore.EmvGetTlvData(-24806);
        if (terminalCountryCode != null) {
            Logger.debug(getClass(),
                    "0x9F1A[terCounCode]:" + HexUtil.hexString(terminalCountryCode, 0, terminalCountryCode.length));
            buf = ensureCapacity(buf, off, 2);
            off = TlvUtil.putTlv((short) 0x9F1A, terminalCountryCode, 0, buf, off,
                    2);
        }


        // 9F03 is always written: six zero bytes stand in when the core has no value.
        byte[] strAmtOther = emvCore.EmvGetTlvData(-24829);
        if (strAmtOther == null) {
            strAmtOther = new byte[6];

        }
        Logger.debug(getClass(),
                "0x9F03[amountOther]:" + HexUtil.hexString(strAmtOther, 0, strAmtOther.length));
        buf = ensureCapacity(buf, off, 6);
        off = TlvUtil.putTlv((short) 0x9F03, strAmtOther, 0, buf, off, 6);


        // 9F33 is always appended with 3 bytes, after the read is logged.
        byte[] TermCap = emvCore.EmvGetTlvData(-24781);
        Logger.debug(getClass(),
                "0x9F33[terCapab]:" + HexUtil.hexString(TermCap, 0, TermCap.length));
        buf = ensureCapacity(buf, off, 3);
        off = TlvUtil.putTlv((short) 0x9F33, TermCap, 0, buf, off, 3);

        byte[] transStatus;
        // Quick pay adds 9F1E, 84, 9F09, 9F41, 9F34, 9F35, 9F74 and 9F63 when present, then always
        // 8A. Otherwise 9F34 is always written, followed by 9F35, 9F1E, 84, 9F09, 9F41, 91, 71,
        // 72, DF31 and 9F63 when present.
        if (app.currentTrans.isQuickPay()) {
            Logger.debug(getClass(), "获取电子现金快速支付TAG");
            transStatus = emvCore.EmvGetTlvData(-24802);
            if (transStatus != null) {
                Logger.debug(getClass(),
                        "0x9F1E[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0x9F1E, transStatus, 0, buf, off, transStatus.length);
            }

            transStatus = emvCore.EmvGetTlvData(0x84);
            if (transStatus != null) {
                Logger.debug(getClass(),
                        "0x84[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0x84, transStatus, 0, buf, off, transStatus.length);
            }

            transStatus = emvCore.EmvGetTlvData(-24823);
            if (transStatus != null) {
                Logger.debug(getClass(),
                        "0x9F09[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0x9F09, transStatus, 0, buf, off, transStatus.length);

            }

            transStatus = emvCore.EmvGetTlvData(-24767);
            if (transStatus != null) {
                Logger.debug(getClass(),
                        "0x9F41[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0x9F41, transStatus, 0, buf, off, transStatus.length);
            }

            transStatus = emvCore.EmvGetTlvData(-24780);
            if (transStatus != null) {
                Logger.debug(getClass(),
                        "0x9F34[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0x9F34, transStatus, 0, buf, off, transStatus.length);
            }

            transStatus = emvCore.EmvGetTlvData(-24779);
            if (transStatus != null) {
                Logger.debug(getClass(),
                        "0x9F35[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0x9F35, transStatus, 0, buf, off, transStatus.length);
            }

            transStatus = emvCore.EmvGetTlvData(-24716);
            if (transStatus != null) {
                Logger.debug(getClass(),
                        "0x9F74[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0x9F74, transStatus, 0, buf, off, transStatus.length);
            }

            transStatus = emvCore.EmvGetTlvData(-24733);
            if (transStatus != null) {
                Logger.debug(getClass(),
                        "0x9F63[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0x9F63, transStatus, 0, buf, off, transStatus.length);
            }

            // 8A is always written with 2 bytes: the core's value, or the ASCII bytes of "Y1" when
            // it has none.
            transStatus = emvCore.EmvGetTlvData(0x8A);
            buf = ensureCapacity(buf, off, 2);
            if (transStatus != null) {
                Logger.debug(getClass(),
                        "0x8A[authResCode]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                off = TlvUtil.putTlv((short) 0x8A, transStatus, 0, buf, off, 2);
            } else {
                off = TlvUtil.putTlv((short) 0x8A, "Y1".getBytes(), 0, buf, off, 2);

            }
        } else {

            transStatus = emvCore.EmvGetTlvData(-24780);
            if (transStatus != null) {
                Logger.debug(getClass(),
                        "0x9F34[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0x9F34, transStatus, 0, buf, off, transStatus.length);
            } else {
                // Without a core value, 9F34 is written as three zero bytes so the element is
                // always present on this path.
                buf = ensureCapacity(buf, off, 3);
                off = TlvUtil.putTlv((short) 0x9F34, new byte[3], 0, buf, off, 3);
            }

            transStatus = emvCore.EmvGetTlvData(-24779);
            if (transStatus != null) {

                Logger.debug(getClass(),
                        "0x9F35[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0x9F35, transStatus, 0, buf, off, transStatus.length);
            }
            transStatus = emvCore.EmvGetTlvData(-24802);
            if (transStatus != null) {
                Logger.debug(getClass(),
                        "0x9F1E[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0x9F1E, transStatus, 0, buf, off, transStatus.length);
            }

            transStatus = emvCore.EmvGetTlvData(0x84);
            if (transStatus != null) {

                Logger.debug(getClass(),
                        "0x84[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0x84, transStatus, 0, buf, off, transStatus.length);
            }

            transStatus = emvCore.EmvGetTlvData(-24823);
            if (transStatus != null) {

                Logger.debug(getClass(),
                        "0x9F09[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0x9F09, transStatus, 0, buf, off, transStatus.length);
            }

            transStatus = emvCore.EmvGetTlvData(-24767);
            if (transStatus != null) {

                Logger.debug(getClass(),
                        "0x9F41[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0x9F41, transStatus, 0, buf, off, transStatus.length);
            }
            transStatus = emvCore.EmvGetTlvData(0x91);
            if (transStatus != null) {

                Logger.debug(getClass(),
                        "0x91[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0x91, transStatus, 0, buf, off, transStatus.length);
            }
            transStatus = emvCore.EmvGetTlvData(0x71);
            if (transStatus != null) {

                Logger.debug(getClass(),
                        "0x71[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0x71, transStatus, 0, buf, off, transStatus.length);
            }
            transStatus = emvCore.EmvGetTlvData(0x72);
            if (transStatus != null) {

                Logger.debug(getClass(),
                        "0x72[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0x72, transStatus, 0, buf, off, transStatus.length);
            }


            // -8399 is 0xDF31 read as a signed short.
            transStatus = emvCore.EmvGetTlvData(-8399);
            if (transStatus != null) {

                Logger.debug(getClass(),
                        "0xDF31[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0xDF31, transStatus, 0, buf, off, transStatus.length);
            }

            transStatus = emvCore.EmvGetTlvData(-24733);
            if (transStatus != null) {
                Logger.debug(getClass(),
                        "0x9F63[DataOut]:" + HexUtil.hexString(transStatus, 0, transStatus.length));
                buf = ensureCapacity(buf, off, transStatus.length);
                off = TlvUtil.putTlv((short) 0x9F63, transStatus, 0, buf, off, transStatus.length);
            }
        }

        // Trims the buffer to the bytes actually written; e.g. off = 180 gives a 180-byte field.
        byte[] outData = new byte[off];
        System.arraycopy(buf, 0, outData, 0, outData.length);
        Logger.debug(getClass(), "Field55: " + HexUtil.hexString(outData, outData.length));
        // Parsing here only logs the elements; its return value is not checked.
        parseF55(outData);
        // Data, length and present flag are set together, and callers read data with this length.
        app.fields[55].present = true;
        app.fields[55].data = outData;
        app.fields[55].length = outData.length;
        return 0;
    }


    /**
     * Builds the smaller TLV set for a reversal: 95 (TVR) first with 5 bytes, then 9F1E and 9F10
     * when the core has them. Returns a copy trimmed to the written length.
     */
    public byte[] buildReverseField55() {
        Logger.debug(getClass(), "setReverseF55 ....");
        byte[] buf = new byte[256];
        int off = 0;

        // The first element goes at offset 0 of a fresh 256-byte buffer, so no capacity check is
        // needed before it.
        off = TlvUtil.putTlv((short) 0x95, emvCore.EmvGetTlvData(0x95), 0, buf, 0,
                5);
        // -24802 is 0x9F1E as a signed short; the variable name IAD is reused for both reads.
        byte[] IAD = emvCore.EmvGetTlvData(-24802);
        if ((IAD != null)) {
            buf = ensureCapacity(buf, off, IAD.length);
            off = TlvUtil.putTlv((short) 0x9F1E, IAD, 0, buf, off,
                    IAD.length);
        }
        IAD = emvCore.EmvGetTlvData(-24816);
        if ((IAD != null)) {
            buf = ensureCapacity(buf, off, IAD.length);
            off = TlvUtil.putTlv((short) 0x9F10, IAD, 0, buf, off,
                    IAD.length);
        }
        // Only the written bytes are returned, e.g. off = 40 gives a 40-byte array.
        byte[] result = new byte[off];
        System.arraycopy(buf, 0, result, 0, off);
        Logger.debug(getClass(), "revers55 = " + HexUtil.hexString(result, off));
        return result;
    }

    // 为一个 TLV 预留空间：标签最多 2 字节，长度最多 3 字节
    private static byte[] ensureCapacity(byte[] buf, int off, int valueLen) {
        // Space needed is off plus the value plus the 5-byte header reserve, e.g. off 250 and an
        // 8-byte value need 263 bytes.
        int required = off + valueLen + 5;
        if (required <= buf.length) {
            return buf;
        }
        // Growth doubles at least, keeping the written bytes: 263 needed from 256 gives 512, while
        // 605 needed from 256 gives 605, because twice the length is then smaller.
        return Arrays.copyOf(buf, Math.max(required, buf.length * 2));
    }

}
