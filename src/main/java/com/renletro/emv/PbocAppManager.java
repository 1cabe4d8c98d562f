/*
 * Runs a PBOC/EMV chip-card transaction through the static kernel handle emvCore. startTransaction
 * writes the terminal info and parameters, pre-processes the amount and builds the candidate
 * application list, then posts message 102 to a handler on the main looper, which runs
 * selectApplication. That call either selects the only application directly or collects every
 * application name and hands the list to CallbackManager. After the kernel has run, buildField55
 * and buildReverseField55 read tag values back and pack them as TLV, and buildField55 stores its
 * result in posApp.fields[55]. getLastTenDetailInquiryInfo2 reads card log records into the
 * current transaction. State moves between these calls through the fields readLogFlag,
 * appListReady and appNames, so startTransaction has to run before selectApplication and
 * buildAppList.
 */
package com.renletro.emv;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosTermInfo;
import com.renletro.trans.TransData;
import com.renletro.i18n.BilingualText;
import com.renletro.log.Logger;
import com.renletro.util.TransUtil;
import com.renletro.emv2.BcdUtil;
import com.renletro.emv2.HexUtil;
import com.renletro.emv2.TlvUtil;
import com.renletro.emv2.TransContext;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * getInstance keeps one shared object in the static instance field. The constructor is the
 * implicit public one, though, so a new PbocAppManager() elsewhere would get its own appNames,
 * flags and handler while still sharing emvCore and posApp.
 */
public class PbocAppManager {
	private static String logTag = "PbocAppActivity";
	private static String aidlTag = "AIDLPBOC";
	/**
	 * Holds at most 32 names, filled in order by selectApplication. buildAppList stops at the
	 * first null, so the names must sit in contiguous slots starting at index 0. A list of more
	 * than 32 applications throws ArrayIndexOutOfBoundsException, and the catch in
	 * selectApplication turns that into a status callback.
	 */
	private String[] appNames = new String[32]; // returned by EmvGetAppName();
	int nowType = 0;
	byte[] tlvBuffer = new byte[32];
	byte[] responseBuffer = new byte[512];
	byte[] requestBuffer = new byte[512];
	byte[] workBuffer = new byte[512];
	byte[] logBuffer = new byte[100];
	int pinInputCount = 0;
	int offset = 0;
	/**
	 * posApp is assigned only in getInstance, while mApp is set when the class loads. Every method
	 * that reads posApp.currTran or posApp.fields assumes getInstance has already run; otherwise
	 * posApp is still null.
	 */
	static TransContext posApp = null, mApp = TransContext.getInstance(); // 获取全局变量mApp
	int logFlag = 0;
	/**
	 * Fetched from the kernel on the first startTransaction and reused afterwards. Each later call
	 * overwrites the same fields on this object before writing it back with EmvSetTermInfo.
	 */
	PosTermInfo termInfo = null;

	public int resultCode = 0;

	/**
	 * Set by startTransaction and read by selectApplication, where it chooses between EmvSelectApp
	 * and EmvSelectAppForLog for a single-application list.
	 */
	int readLogFlag = 0;

	/**
	 * Only written through setDelay, which clamps negative values to zero.
	 */
	int delay;

	Intent intent = null;

	/**
	 * emvCore stays null until getInstance or setEmvCore assigns it. Every kernel call in this
	 * class goes through emvCore, and mPosEmv is not read here.
	 */
	public static PosEmvCoreManager emvCore = null, mPosEmv = PosEmvCoreManager.getDefault();

	private static PbocAppManager instance;

	/**
	 * Becomes true only after EmvCreateAppList returns a non-negative code. selectApplication
	 * takes the direct one-application path only while this is true.
	 */
	boolean appListReady = false;

	/**
	 * The handler is bound to the main looper of the application context, so handleMessage and the
	 * selectApplication it starts run on that thread, not on the caller of startTransaction. Only
	 * what 102 is handled here; 100, 9998 and 9999, posted elsewhere in this class, fall through
	 * to the PbocHandler superclass.
	 */
	Handler handler = new PbocHandler(this, TransContext.getInstance().context.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 102:
					Logger.debug(getClass(), "PBOC States");
					// 启动PBOC流程
					selectApplication();
					break;
				default:
					super.handleMessage(msg);
			}
		}
	};

    /**
     *获取实例
     * @return PbocAppManager
     */
    public static PbocAppManager getInstance(){
        // Each static reference is filled lazily and only once. The next two checks follow the
        // same pattern for the object itself and for the kernel.
        if (posApp == null) {
            Logger.debug(PbocAppManager.class, "获取posapplication");

            posApp = TransContext.getInstance();
        }

        if(instance == null){
            Logger.debug(PbocAppManager.class, "实例化PbocAppActivity");

            instance = new PbocAppManager();
        }

        // EmvEnvInit runs only when emvCore is still null here. A core installed earlier through
        // setEmvCore with a non-null argument therefore never gets initialised by this method.
        if(emvCore == null) {
            Logger.debug(PbocAppManager.class,"初始化emv内核");
            emvCore = PosEmvCoreManager.getDefault();
            emvCore.EmvEnvInit();
        }

        return instance;
    }

    /**
     * 读取IC卡交易日志，最多10条
     */
    final List getLastTenDetailInquiryInfo2() {
        Logger.debug(getClass(), "getLastTenDetailInquiryInfo() >>>>>");
		// The card logs are cleared before any reads so that a caller cannot see the previous
		// transaction's logs while this method is running. They are replaced by the new list at
		// the end.
		posApp.currTran.setCardLogs(null);
		String log = null;
		List list = new ArrayList();

		// Record indices run from 1 to 10 inclusive, which gives at most ten entries.
		for (int i = 1; i < 11; i++) {
			try {
				// An exception is logged and the loop goes on to the null check below. A null
				// result from the kernel ends the read early, so the list holds only the records
				// found before the first gap.
				log = emvCore.EmvReadCardLog(i);
			} catch (Exception e) {
				Logger.debug(getClass(), "读取日志出现异常 = " + e.getMessage());
			}
			System.out.println("%%%5pboc读取数据:" + log);
			if (log == null) {
				Logger.debug(getClass(), "log is null ....");
				break;
			}
			list.add(log);
		}
        // The list is stored even when it is empty, so after a card with no logs the transaction
        // holds an empty list, not null.
        posApp.currTran.setCardLogs(list);
        Logger.debug(getClass(), "end getLastTenDetailInquiryInfo()");
        return list;
    }

    /**
     * 取字节第4~5位换算成认证标志，9F27 缺失时代替使用
     */
    public byte toAuthFlag(byte aip) {
        byte result = 0;

        // Masks bits 0x30 and shifts them down by four. Because the masked value is non-negative,
        // the shift always yields 0 to 3, and every value has a case. Worked examples: 0x90
        // becomes 0x10, then 1, giving 0x40; 0x20 gives 2, then 0x80; 0x3F gives 3, then 0x20;
        // 0x0F gives 0, then 0x00.
        switch ((byte) ((byte) (aip & 0x30) >> 4)) {
            case 1:
                result = 0x40;
                break;
            case 3:
                result = 0x20;
                break;
            case 2:
                result = (byte) 0x80;
                break;
            case 0:
                result = 0x00;
                break;
        }

        return result;
    }

    // 逐个解析 TLV 并打印日志
    public int parseField55(byte[] f55) {
        Logger.debug(getClass(), "parseF55 ..");

        Logger.debug(getClass(), "F55 len = " + f55.length);
        int readPos = 0;
        // Walks the buffer one TLV item at a time. TlvUtil.parse returns three shorts used here as
        // the tag, the value offset and the value length, and the next item starts right after the
        // current value.
        while (readPos < f55.length) {
            short[] infos = TlvUtil.parse(f55, readPos);

            // Stops quietly on a parse failure or when a declared length would run past the end of
            // the buffer. Nothing is reported to the caller, which always gets 0.
            if (infos == null || infos.length != 3) {
                break;
            }
            if (f55.length < (infos[1] + infos[2])) {
                break;
            }

            byte[] tlvData = new byte[infos[2]];
            System.arraycopy(f55, infos[1], tlvData, 0, tlvData.length);

            Logger.debug(getClass(),
                    "TLVParse [" + BcdUtil.toHexString(TlvUtil.tagToBytes(infos[0]), false) + "][" + infos[2]
                            + "][" + BcdUtil.bytesToString(tlvData) + "]");

            // Example: a tag 9F27 item at offset 0 has a two-byte tag, a one-byte length and a
            // one-byte value. parse yields a value offset of 3 and a length of 1, so the next read
            // starts at offset 4.
            readPos = (infos[1] + infos[2]);
        }

        return 0;
    }

	public void setDelay(int d) {
		// Negative delays are clamped to zero, so delay is never negative.
		if(d < 0) {
			d = 0;
		}

		this.delay = d;
	}

	public void setEmvCore(PosEmvCoreManager core) {
        // A non-null core is installed only if no core exists yet and is otherwise ignored. A null
        // argument always replaces the current core with the default one and runs EmvEnvInit
        // again, even if a core was already set.
        if(PbocAppManager.emvCore == null)
            PbocAppManager.emvCore = core;

        if(core == null){
            PbocAppManager.emvCore = PosEmvCoreManager.getDefault();
            PbocAppManager.emvCore.EmvEnvInit();
        }
	}

    public String getErrorMessage(int ret) {
        Logger.error(getClass(), "in ProcErr,ret="+ret);
        // Maps a kernel or handler return code to a message through BilingualText. 0 and 5 both
        // count as approval, and -4, -9 and -29 share the generic error text. Any code not listed,
        // including other positive values, gets the plain "terminated" text.
        switch (ret) {
            case 5:
            case 0:
                return BilingualText.getInstance().get("批准", "approval");
            case -1:// -1
                return BilingualText.getInstance().get("读卡错误,请使用磁条卡进行操作", "Read card error, please use the magnetic stripe card to operate");
            case -2:// -2
                return BilingualText.getInstance().get("IC 卡命令错误,交易终止", "IC card command error, transaction terminated");
            case -3:// -3
                return BilingualText.getInstance().get("IC 卡已被锁,交易终止", "The IC card has been locked and the transaction terminated");
            case -4:// -4
            case -9:// -9
                Logger.debug(getClass(), " %%%% 发生错误，交易终止");
                return BilingualText.getInstance().get("发生错误,交易终止", "An error occurred and the transaction terminated");
            case -5:// -5
                return BilingualText.getInstance().get("应用被锁定", "Application locked");
            case -6:// -6
                return BilingualText.getInstance().get("没有找到应用,请使用磁条卡进行操作", "No application is found, please use the magnetic stripe card for operation");
            case -7:// -7
                return BilingualText.getInstance().get("交易被取消,交易终止", "The transaction was cancelled and the transaction terminated");
            case -8:// -8
                return BilingualText.getInstance().get("超时,交易终止", "Timeout, trade terminates");
            case -10:// -10
                return BilingualText.getInstance().get("交易不被接受", "Trading is not acceptable");
            case -11:// -11
                return BilingualText.getInstance().get("交易拒绝", "Trading is not acceptable");
            case -20:// -20
                return BilingualText.getInstance().get("记录文件不存在", "The record file does not exist");
            case -19:// -19
                return BilingualText.getInstance().get("无交易日志", "No transaction log");
            case -70022:
                return BilingualText.getInstance().get("余额不足，交易失败", "The balance was insufficient and the transaction failed");
            case -70004:
                return BilingualText.getInstance().get("该卡被列入黑名单", "The card was blacklisted");
            case -29:
                Logger.debug(getClass(), " %%%% 发生错误，交易终止");

                return BilingualText.getInstance().get("发生错误,交易终止", "An error occurred and the transaction terminated");

            default:
                return BilingualText.getInstance().get("交易终止", "Trading terminates");

        }
    }

	public void startTransaction() {
		emvCore.EmvSetTransChannel(1);
		// The terminal info is read only on the first call. Later calls change the cached object
		// in place.
		if (termInfo == null) {
			termInfo = emvCore.EmvGetTermInfo();
		}

		// The force-online flag is always rewritten as the inverse of isOfflineAllowed, and the
		// check below copies it into bForcedOnline as 1 or 0.
		if(posApp.currTran.isOfflineAllowed()){
			Logger.debug(getClass(), "设置不强制联机");
			posApp.currTran.setForceOnline(false);
        }else{
            Logger.debug(getClass(), "设置强制联机");
            posApp.currTran.setForceOnline(true);
        }

        if (posApp.currTran.isForceOnline()) {
			termInfo.bForcedOnline = 1;
		} else {
			termInfo.bForcedOnline = 0;
		}

		termInfo.bTermEcSpt = 1;//电子现金交易属性
		termInfo.bSurportPSESel = 1;//支持PSE
		termInfo.bBypassPIN = 1;
		// Three sources set bTransType in order: this default, then the two TransContext flags,
		// then the funType switch. The last one that matches wins; for example, transTypeFlag93
		// set together with funType 283 ends as 0x10. FunTypes the switch does not list keep
		// whichever earlier value applied.
		termInfo.bTransType = 2;

        if(TransContext.getInstance().transTypeFlag93){
            termInfo.bTransType = -109;
        }else if(TransContext.getInstance().transTypeFlag94){
            termInfo.bTransType = -108;
        }

		termInfo.bHolderConfirm = 1;

		// 内核设置交易类型
		int funType = posApp.currTran.getFunType();
		switch (funType) {
			case 261:
				termInfo.bTransType = (byte) -110;
				break;
			case 283:
				termInfo.bTransType = 0x10;
				break;
			case 287:
			case 290:
				termInfo.bTransType = (byte) -111;
				break;
			case 288:
				termInfo.bTransType = (byte) -109;
				break;
			case 289:
				termInfo.bTransType = (byte) -108;
				break;
		}

		Logger.debug(getClass(), "设置到EMV内核的termInfo1:" + termInfo.toString());

		// The terminal info must be written before the parameters are read below. The logged
		// reread shows what the kernel actually kept.
		emvCore.EmvSetTermInfo(termInfo);

		Logger.debug(getClass(), "终端参数1:" + emvCore.EmvGetTermInfo().toString());

		PosEmvParam posEmvParam=emvCore.EmvGetTermPara();
		// Bits are ORed into one byte of ExCapability, while byte 1 of Capability is overwritten
		// as a whole. Those changes reach the kernel only through the EmvSetTermPara call inside
		// the try below.
		posEmvParam.ExCapability[3]|=0x40;
		posEmvParam.Capability[1]=(byte)0xE9;
		posEmvParam.Capability[1]|=0x20;

		String MerName = posApp.merchantInfo.getMerchantName();
		try {
			// The merchant name is encoded as GB2312, where each Chinese character takes two
			// bytes, and truncated to the MerchName length. Example: a four-character Chinese name
			// gives 8 bytes, and the rest of the field keeps the space padding. If the encoding is
			// unsupported, the exception skips EmvSetTermPara, so none of the capability changes
			// above are applied either.
			byte[] Mname = MerName.getBytes("gb2312");
			// 必须先填充终端名字的空间
			Arrays.fill(posEmvParam.MerchName, " ".getBytes("gb2312")[0]);
			int nameLen = Math.min(Mname.length, posEmvParam.MerchName.length);
			System.arraycopy(Mname, 0, posEmvParam.MerchName, 0, nameLen);

            emvCore.EmvSetTermPara(posEmvParam);

			Logger.debug(getClass(), "emv内核参数:" + emvCore.EmvGetTermPara().toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		Logger.debug(getClass(), " >>11mApp.mCurrTran.isCashCollection() : " + posApp.currTran.isCashCollection());

		// For cash collection the amount is taken from the static TransData.cashAmount, replacing
		// whatever the transaction held, before it is formatted below.
		if (posApp.currTran.isCashCollection()) {

			Logger.debug(getClass(), "金额的为 ："+ TransData.cashAmount);
			posApp.currTran.setAmount(TransData.cashAmount);
		}
		Logger.debug(getClass(), " 111 交易金额  mApp.mCurrTran.getAmt()  : " + posApp.currTran.getAmt());

		String amtAfterProc = TlvUtil.formatAmount(posApp.currTran.getAmt());
		Logger.debug(getClass(), "amtAfterProc : " + amtAfterProc);
		// The formatted amount goes to the kernel's pre-processing. The return code only passes
		// through the response handler, whose exceptions are printed. The flow carries on to build
		// the application list whatever iiret was.
		int iiret = emvCore.EmvPreProc(amtAfterProc);// 输入交易金额
		Logger.debug(getClass(), "iiret  :" + iiret);
		try {
			TransUtil.getInstance().getResponseHandler().handleResponseCode(iiret);
		} catch (Exception e) {
			  e.printStackTrace();
		}

		// 0: 交易流程，1: 读卡片日志
		readLogFlag = 0;
		// Only funType 281 switches to card-log mode, and logFlag is reset to 0 along with it.
		if (posApp.currTran
				.getFunType() == 281) {
			readLogFlag = 1;
			logFlag = 0;
		}

		Logger.debug(getClass(), "readlog = " + readLogFlag);
		Logger.debug(getClass(),
				"EmvGetAppListNum() = " + emvCore.EmvGetAppListNum());

		// The flag chosen above decides which kind of application list the kernel builds, and
		// selectApplication later chooses its select call by the same flag.
		int ret1 = emvCore.EmvCreateAppList(readLogFlag);
		Logger.debug(getClass(),
				"mPosEmv.EmvCreateAppList() >>>> ret :" + ret1);
		try {
			TransUtil.getInstance().getResponseHandler().handleResponseCode(ret1);
		} catch (Exception e) {
			  e.printStackTrace();
		}
		// Codes -6, -4, -2 and -1 mark the transaction for magnetic-stripe fallback and post 9998.
		// Any other negative code also stores the error code and posts 9999. A non-negative code
		// sets appListReady and posts 102, which runs selectApplication on the handler's thread.
		if (ret1 < 0) {
			if (ret1 == -6 || ret1 == -4 || ret1 == -2  || ret1 == -1) {
				Logger.error(getClass(), "pls use the magcard");

                posApp.currTran.setUseMagCard(true);
                posApp.currTran
						.setErrorMsg(getErrorMessage(ret1));
				handler.sendEmptyMessage(9998);
				return;
			}

			posApp.currTran
					.setErrorMsg(getErrorMessage(ret1));
			posApp.currTran.setErrorCode(ret1);
			handler.sendEmptyMessage(9999);
		} else {
			appListReady = true;
			handler.sendEmptyMessage(102);
		}

	}

    public void selectApplication() {
        try {
            // Three outcomes are possible: an empty list reports an error result, one application
            // on a ready list is selected directly, and anything else sends the name list out for
            // the user to pick from.
            int appNum = emvCore.EmvGetAppListNum();
            Logger.debug(getClass(), "appnum = " + appNum);

            byte[] appNameBuffer = new byte[100];

            // With no applications the method reports result code 0x0303 through CallbackManager
            // and returns without touching appNames.
            if (appNum == 0) {
                Logger.error(getClass(), "no app in Applist");

                posApp.currTran.setErrorMsg(
                        BilingualText.getInstance().get("应用列表不存在","The application list does not exist"));

                Intent intent = new Intent();
                intent.putExtra("state", "PBOC");
                intent.putExtra("code", 0x0303);
                CallbackManager.getInstance().sendResult(0, intent, null);
                return;

            }

            // With exactly one application on a list built by startTransaction, index 0 is
            // selected at once. The log variant is used when readLogFlag is 1.
            if (appNum == 1 && appListReady) {// 如果应用列表只有一个应用

                int ret;
                if (readLogFlag == 0){
                    ret = emvCore.EmvSelectApp(0, 0);
                }else{
                    ret = emvCore.EmvSelectAppForLog(0, 0x01, 0);
                }

                try {
                    TransUtil.getInstance().getResponseHandler().handleResponseCode(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // -4 and every other non-zero code produce the same 0x0303 result callback. Only a
                // return of 0 posts message 100 to the handler.
                if (ret == -4) {
					Intent intent = new Intent();
					intent.putExtra("state", "PBOC");
					intent.putExtra("code", 0x0303);
					CallbackManager.getInstance().sendResult(0, intent, null);
					return;
                }
                if (ret != 0) {
					Intent intent = new Intent();
					intent.putExtra("state", "PBOC");
					intent.putExtra("code", 0x0303);
					CallbackManager.getInstance().sendResult(0, intent, null);
					return;
				}
				handler.sendEmptyMessage(100);

				return;
			}

			// The ready list is read only to log the indices whose first five AID bytes print as
			// A000000333. It has no effect on which names are offered.
			PosEmvAppList[] appList = emvCore.EmvGetReadyAppList();
			if(appList!=null){
				Logger.debug(getClass(), "EMV_APPLIST-------1");
				for (int i = 0; i < appList.length; i++) {
					if("A000000333".equals(HexUtil.bytesToHex(appList[i].AID, 0, 5))){
						Logger.debug(getClass(), "EMV_APPLIST(i = " +i+")");
					}
				}
			}

			// Every slot is cleared first so that names from an earlier, longer list cannot stay
			// behind and be picked up by buildAppList.
			for (int i = 0; i < appNames.length; i++)
				appNames[i] = null;

			for (int i = 0; i < appNum; i++) {

				Arrays.fill(appNameBuffer, (byte) 0);
				String name=emvCore.EmvGetAppName(i);
				Logger.debug(getClass(), "EmvGetAppName(i = " +i+") name:" +name);
				// When the kernel has no name for an application, a default label with the index
				// appended is used instead. For index 2 the English text reads "Default Settings:
				// application2".
				if(name==null){
					appNames[i] = BilingualText.getInstance().get("默认设置:应用", "Default Settings: application")
							+ Integer.toString(i);
				}else{
					appNames[i] = name;
				}

			}

			// The names go out through CallbackManager.sendAppList with the number 3 as the first
			// argument. buildAppList reads them from appNames, which this loop has just filled.
			CallbackManager.getInstance().sendAppList(3,
					buildAppList());
		} catch (Exception e) {
			Logger.error(getClass(), "PBOC流程出错" + e.getMessage());
			Intent intent = new Intent();
			intent.putExtra("state", "PBOC");
			intent.putExtra("code", 0xFF11);
			CallbackManager.getInstance().sendStatus(0, intent);
		}

	}

	public List buildAppList() {
		Logger.debug(getClass(), "准备传递Applist---21");

		ArrayList<String> list = new ArrayList<String>();
		int i = 0;
		// Counts the leading non-null slots, and only those are copied. Example: a first slot
		// holding X, a second holding Y and a null third slot give the list [X, Y], even if later
		// slots hold names.
		for (i = 0; i < appNames.length; i++) {
			if (appNames[i] == null) {
				break;
			}
		}
		Logger.debug(getClass(), "准备传递Applist---22  i = " + i);

		for (int j = 0; j < i; j++) {
			Logger.debug(getClass(), "provinces[i] = " + appNames[j]);
			list.add(appNames[j]);

		}
		Logger.debug(getClass(), "准备传递Applist---23");

		return list;
	}

    public Handler getHandler(){
        return this.handler;
    }

    public int buildField55() {
        Logger.debug(getClass(), "setF55_BILL...");
        byte[] field55 = new byte[0],  field55Tag;
        byte[] buffer = new byte[256];
        int bufferLen = 0;
        // Only the funTypes listed below produce a field. Any other funType returns -1 before the
        // kernel is queried, and fields[55] is left unchanged.
        int funID = posApp.currTran.getFunType();

        Logger.debug(getClass(), "funType = " + funID);

        int funType = posApp.currTran.getFunType();
        switch (funType) {
            case 258:
            case 259:
            case 260:
            case 261:
            case 270:
            case 274:
            case 275:
            case 276:
            case 278:
            case 279:
            case 283:
            case 287:
            case 288:
            case 289:
            case 290:
                break;
            default:
                return -1;
        }

        Logger.debug(getClass(), " %%%%     mPosEmv : " + emvCore);
        // Each tag is fetched from the kernel and appended in turn. TlvUtil.pack receives the tag,
        // the value, the source offset, the 256-byte buffer, the current write offset and a
        // length, and its return value is used as the next write offset. The order of the calls is
        // therefore the order of the items in the field.
        field55Tag = emvCore.EmvGetTlvData(0x9f26);

        if (field55Tag != null) {
            Logger.debug(getClass(), "0x9F26[appCryp]:"
                    + HexUtil.toHex(field55Tag,
                    field55Tag.length));
            // The lengths fixed here must match what the kernel returns for each tag: 8 bytes for
            // 9F26, 4 for 9F37, 2 for 9F36, 5 for 95, 3 for 9A, 1 for 9C and 6 for 9F02.
            bufferLen = TlvUtil.pack((short) 0x9f26, field55Tag, 0,
                    buffer, bufferLen, 8);

        }

        field55Tag = emvCore.EmvGetTlvData(0x9f10);
        byte[] tag9f10 = field55Tag;
        if (field55Tag != null) {
            Logger.debug(getClass(), "0x9F10[IAD]:"
                    + HexUtil.bytesToHex(field55Tag, 0,
                    field55Tag.length));
            bufferLen = TlvUtil.pack((short) 0x9f10, field55Tag, 0,
                    buffer, bufferLen, field55Tag.length);
        }

        field55Tag = emvCore.EmvGetTlvData(0x9f27);
        if (field55Tag != null) {
            Logger.debug(getClass(), "1>>>>0x9F27[CID]:"
                    + HexUtil.bytesToHex(field55Tag, 0,
                    field55Tag.length));
            bufferLen = TlvUtil.pack((short) 0x9f27, field55Tag, 0,
                    buffer, bufferLen, 1);
        } else if (tag9f10 != null) {
            byte temp = tag9f10[4];
            field55Tag = new byte[] { toAuthFlag(temp) };

            Logger.debug(getClass(), "2>>>>0x9F27[CID]:"
                    + HexUtil.bytesToHex(field55Tag, 0,
                    field55Tag.length));
            bufferLen = TlvUtil.pack((short) 0x9f27, field55Tag, 0,
                    buffer, bufferLen, 1);
        }

        field55Tag = emvCore.EmvGetTlvData(0x9f37);
        if (field55Tag != null) {
            Logger.debug(getClass(), "0x9F37[unpredNum]:"
                    + HexUtil.bytesToHex(field55Tag, 0,
                    field55Tag.length));
            bufferLen = TlvUtil.pack((short) 0x9f37, field55Tag, 0,
                    buffer, bufferLen, 4);
        }

        field55Tag = emvCore.EmvGetTlvData(0x9f36);
        if (field55Tag != null) {
            Logger.debug(getClass(), "0x9F36[ATC]:"
                    + HexUtil.bytesToHex(field55Tag, 0,
                    field55Tag.length));
            bufferLen = TlvUtil.pack((short) 0x9f36, field55Tag, 0,
                    buffer, bufferLen, 2);
        }
        field55Tag = emvCore.EmvGetTlvData(0x95);
        if (field55Tag != null) {
            Logger.debug(getClass(), "0x95[TVR]:"
                    + HexUtil.bytesToHex(field55Tag, 0,
                    field55Tag.length));
            bufferLen = TlvUtil.pack((short) 0x95, field55Tag, 0,
                    buffer, bufferLen, 5);

        }
        field55Tag = emvCore.EmvGetTlvData(0x9A);
        if (field55Tag != null) {
            Logger.debug(getClass(), "0x9A[transDate]: "
                    + HexUtil.toHex(field55Tag, field55Tag.length));
            bufferLen = TlvUtil.pack((short) 0x9A, field55Tag, 0,
                    buffer, bufferLen, 3);
        }


        field55Tag = emvCore.EmvGetTlvData(0x9C);
        if (field55Tag != null) {
            Logger.debug(getClass(), "0x9C[transType]:"
                    + HexUtil.bytesToHex(field55Tag, 0,
                    field55Tag.length));
            bufferLen = TlvUtil.pack((short) 0x9c, field55Tag, 0,
                    buffer, bufferLen, 1);
        }
        field55Tag = emvCore.EmvGetTlvData(0x9F02);
        // A missing 9F02 is only logged. The byte array assigned here is not packed, so in that
        // case the field has no 9F02 item.
        if (field55Tag == null) {
            Logger.debug(getClass(), "0x9F02 is null");
            field55Tag =  "000000".getBytes();
        } else {
            Logger.debug(getClass(), "0x9F02[transAmount]:"
                    + HexUtil.bytesToHex(field55Tag, 0,
                    field55Tag.length));
            bufferLen = TlvUtil.pack((short) 0x9f02, field55Tag, 0,
                    buffer, bufferLen, 6);
        }


        field55Tag = emvCore.EmvGetTlvData(0x5F2A);
        if (field55Tag != null) {
            Logger.debug(getClass(), "0x5F2A[currencyCode]:"
                    + HexUtil.bytesToHex(field55Tag, 0,
                    field55Tag.length));
            bufferLen = TlvUtil.pack((short) 0x5f2a, field55Tag, 0,
                    buffer, bufferLen, 0x02);
        }
        field55Tag = emvCore.EmvGetTlvData(0x82);
        if (field55Tag != null) {
            Logger.debug(getClass(), "0x82[appInter]:"
                    + HexUtil.bytesToHex(field55Tag, 0,
                    field55Tag.length));
            bufferLen = TlvUtil.pack((short) 0x82, field55Tag, 0,
                    buffer, bufferLen, 0x02);
        }

        field55Tag = emvCore.EmvGetTlvData(0x9f1a);
        if (field55Tag != null) {
            Logger.debug(getClass(), "0x9F1A[terCounCode]:"
                    + HexUtil.bytesToHex(field55Tag, 0,
                    field55Tag.length));
            bufferLen = TlvUtil.pack((short) 0x9f1a, field55Tag, 0,
                    buffer, bufferLen, 0x02);
        }

        // Unlike the tags above, 9F03 is always written; a missing value becomes six zero bytes.
        byte[] amount = emvCore.EmvGetTlvData(0x9F03);
        if (amount == null) {
            amount = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        }
        Logger.debug(getClass(), "0x9F03[amountOther]:"
                + HexUtil.bytesToHex(amount, 0,
                amount.length));
        bufferLen = TlvUtil.pack((short) 0x9f03, amount, 0,
                buffer, bufferLen, 0x06);

        // 9F33 is logged and packed without a null check, so the kernel must return it at this
        // point.
        field55Tag = emvCore.EmvGetTlvData(0x9f33);
        Logger.debug(getClass(), "0x9F33[terCapab]:"
                + HexUtil.bytesToHex(field55Tag, 0,
                field55Tag.length));
        bufferLen = TlvUtil.pack((short) 0x9f33, field55Tag, 0,
                buffer, bufferLen, 3);

        // Offline-approved and online transactions send different tag sets. The offline set ends
        // with 8A, and when the kernel has no 8A the two literal bytes "Y1" are packed as its
        // value. The online set adds 91, 71, 72 and DF31, and writes three zero bytes when 9F34 is
        // missing.
        if (posApp.currTran.isOfflineApproved()) {
            field55Tag = emvCore.EmvGetTlvData(0x9F1E);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0x9F1E[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x9F1E, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            }
            field55Tag = emvCore.EmvGetTlvData(0x84);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0x84[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x84, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            }
            field55Tag = emvCore.EmvGetTlvData(0x9f09);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0x9F09[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x9F09, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            }
            field55Tag = emvCore.EmvGetTlvData(0x9f41);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0x9F41[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x9f41, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            }
            field55Tag = emvCore.EmvGetTlvData(0x9F34);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0x9F34[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x9f34, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            }
            field55Tag = emvCore.EmvGetTlvData(0x9f35);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0x9F35[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x9F35, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            }
            field55Tag = emvCore.EmvGetTlvData(0x9F74);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0x9F74[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x9F74, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            }
            field55Tag = emvCore.EmvGetTlvData(0x9F63);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0x9F63[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x9F63, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            }

            field55Tag = emvCore.EmvGetTlvData(0x8a);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0x8A[authResCode]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x8a, field55Tag, 0,
                        buffer, bufferLen, 2);
            } else {
                bufferLen = TlvUtil.pack((short) 0x8a, "Y1".getBytes(), 0,
                        buffer, bufferLen, 2);
            }
        } else {

            field55Tag = emvCore.EmvGetTlvData(0x9F34);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0x9F34[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x9f34, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            } else {
                bufferLen = TlvUtil.pack((short) 0x9f34, new byte[3], 0,
                        buffer, bufferLen, 3);
            }
            field55Tag = emvCore.EmvGetTlvData(0x9f35);
            if (field55Tag != null) {

                Logger.debug(getClass(), "0x9F35[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x9F35, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            }
            field55Tag = emvCore.EmvGetTlvData(0x9F1E);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0x9F1E[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x9F1E, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            }
            field55Tag = emvCore.EmvGetTlvData(0x84);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0x84[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x84, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            }
            field55Tag = emvCore.EmvGetTlvData(0x9f09);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0x9F09[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x9F09, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            }
            field55Tag = emvCore.EmvGetTlvData(0x9f41);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0x9F41[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x9f41, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            }

            field55Tag = emvCore.EmvGetTlvData(0x91);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0x91[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x91, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            }
            field55Tag = emvCore.EmvGetTlvData(0x71);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0x71[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x71, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            }
            field55Tag = emvCore.EmvGetTlvData(0x72);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0x72[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x72, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            }

            field55Tag = emvCore.EmvGetTlvData(0xDF31);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0xDF31[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x0DF31, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            }

            field55Tag = emvCore.EmvGetTlvData(0x9F63);
            if (field55Tag != null) {
                Logger.debug(getClass(), "0x9F63[DataOut]:"
                        + HexUtil.bytesToHex(field55Tag, 0,
                        field55Tag.length));
                bufferLen = TlvUtil.pack((short) 0x9F63, field55Tag, 0,
                        buffer, bufferLen, field55Tag.length);
            }
        }

        // Only the bytes actually written are copied out of the 256-byte work buffer. parseField55
        // then logs the result item by item, as a check on the packing.
        field55 = new byte[bufferLen];
        System.arraycopy(buffer, 0, field55, 0, field55.length);

        Logger.debug(getClass(), "Field55: "+HexUtil.toHex(field55, field55.length));
        parseField55(field55);

        // The packed bytes become message field 55. It is enabled, and its length is set to the
        // packed size.
        posApp.fields[55].enabled = true;
        posApp.fields[55].data = field55;
        posApp.fields[55].length = field55.length;

        return 0;
    }


    public byte[] buildReverseField55() {
        Logger.debug(getClass(), "setReverseF55 ....");
        byte[] field55 = new byte[0], field55Tag;
        byte[] buffer = new byte[256];
        int bufferLen = 0;

        // The reversal field starts with TVR, packed at five bytes without a null check, followed
        // by 9F1E and 9F10 when present. The bytes are returned to the caller and, unlike
        // buildField55, nothing is stored in posApp.fields.
        byte[] tvr = emvCore.EmvGetTlvData(0x95);

        bufferLen = TlvUtil.pack((short) 0x95, tvr, 0,
                buffer, bufferLen, 5);

        field55Tag = emvCore.EmvGetTlvData(0x9F1E);
        if (field55Tag != null) {
            bufferLen = TlvUtil.pack((short) 0x9F1E, field55Tag, 0,
                    buffer, bufferLen, field55Tag.length);
        }
        field55Tag = emvCore.EmvGetTlvData(0x9f10);
        if (field55Tag != null) {
            bufferLen = TlvUtil.pack((short) 0x9f10, field55Tag, 0,
                    buffer, bufferLen, field55Tag.length);
        }

        field55 = new byte[bufferLen];
        System.arraycopy(buffer, 0, field55, 0, field55.length);

        Logger.debug(getClass(), "revers55 = "
                + HexUtil.toHex(field55, field55.length));

        return field55;
    }
}
