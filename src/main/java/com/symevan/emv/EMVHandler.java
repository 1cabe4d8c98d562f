/*
 * Runs an EMV chip-card transaction by driving a native kernel through its steps in a fixed order:
 * application selection, final selection, processing options, record reading, CAPK and revocation
 * loading, card authentication, cardholder verification, action analysis and the online round
 * trip. kernelInit must run first, because it stores the EMVParam that process, addCapk and
 * addRevoc read. process starts an ApduExchangeTask thread, and after each native step it checks
 * cancelFlag and then status before going on. Registered EMVListener objects supply the choices
 * the kernel cannot make alone: the application, consent after reading, the PIN, the online
 * response, and confirmation or reversal. whileFlag marks a running process, and cancel and icOff
 * spin on it until finishProcess clears it.
 */
package com.symevan.emv;

import android.content.Context;
import android.util.Log;

import com.symevan.ApduExchangeTask;
import com.symevan.JsonMapper;
import com.symevan.Settings;
import com.symevan.SwipeHandler;
import com.symevan.utils.MessageDigestUtils;
import com.symevan.utils.RandomUtils;
import com.symevan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * isConnected and getDataWithCipherCode are not declared here, so they come from SwipeHandler or
 * one of its supertypes.
 */
public class EMVHandler extends SwipeHandler {

	private static final String TAG = "EMVHandler";
	/**
	 * Holds EMVListener objects in registration order. Most callbacks stop at the first listener
	 * that gives a usable answer, so order decides which listener wins.
	 */
	private List _listeners = new ArrayList();
	/**
	 * Set only by kernelInit. process dereferences it for the slot, the CAPK and revocation lists
	 * and the read-only flag, so calling process first fails with a NullPointerException.
	 */
	private EMVParam param;
	/**
	 * Loaded from the device in icReset, or incremented there when the device reply is unusable.
	 * process writes its last four decimal digits to tag 9F41.
	 */
	private long counter = 0;
	/** 循环标志 **/
	private volatile boolean whileFlag = false;
	/** 发送标志 **/
	private volatile boolean sendFlag = false;
	/** 取消标志 **/
	private volatile boolean cancelFlag = false;
	/** 日志显示标志 **/
	private boolean showFlag = false;
	/** 验证PIN标志 **/
	private boolean verfityFlag = false;
	/** 是否加密 **/
	private boolean encrypt = false;
	/** EMV加密方式 **/
	private int emvType = Settings.EMV_DATA_ENCRYPT;
	/** 当前KSN **/
	private String curKSN = null;
	/** 是否BlueTooth **/
	private boolean isBlueTooth = false;
	/** 是否otg **/
	private boolean isUsbOTG = false;
	/** 状态 **/
	private int status = 0xff;
	/** 消息 **/
	private String msg = "";
	/**
	 * Built with this handler. It supplies the KSN in process and carries out icOff and icReset.
	 */
	private Settings settings;

	static {
		// Runs once when the class is initialised. Every native method below needs this library,
		// and if it cannot be found the class fails to load.
		System.loadLibrary("JNIEMV");
	}

	public EMVHandler(Context ctx) {
		super(ctx);
		settings = new Settings(this); 
	}

	// 1、初始化EMV交易
	private native void kernelInit(EMV_Param emvParam,
			EMV_TransData emvTransData);

	// 2、初始化EMV交易,获取IC卡应用列表
	private native List appSelect(int slot);

	// 3、初始化EMV交易,确定最终的AID
	private native void finalSelect(int index);

	// 4、初始化EMV交易,获取最终的AID
	private native void getFinalApp();

	// 5、读取EMV交易数据,读取最终应用的EMV票据
	private native void readAppData();

	// 6、交易终端风险管理,卡鉴别
	private native void cardAuth();

	// 7、EMV交易
	private native int transProcess();

	// 8、EMV交易，卡持卡人验证
	private native void pinVerify(int pinType, String pin);

	// 9、EMV交易,返回终端行为分析的结果
	private native int actionAnalyse();

	// 10、EMV交易,完成联机授权的IC卡数据传输
	private native void onlineDataProcess(String rspCodes, int transResult,
			int onLineResult);

	// 11、获取EMV TLV数据
	private native String getTLVDataByTag(int tag);

	// 12、设置EMV TLV数据
	public native void setTLVData(int tag, String tlvData);

	// 基础函数
	private native Apdu_Send getApduCommand();

	private native void setApduResult(Apdu_Resp apduResp);

	private native void finishExchangeAPDU();

	// EMV：流程配置与公钥设置
	private native void addApp(EMVApp emvApp);

	/**
	 * Native overload that takes a ready EMVCapk. The private two-String addCapk further down
	 * picks the matching entry from param and passes it here.
	 */
	private native void addCapk(EMVCapk emvCapk);

	private native void addRevoc(EMVRevoc emvRevoc);

	/**
	 * process calls this only after it has set tags 9F41 and 9F39, and reads the outcome from
	 * status.
	 */
	private native void getProcessOption();
	
	public native String getCapkCheckSum(EMVCapk emvCapk);
	
	/**
	 * After onlineDataProcess, process stores any non-null result in tag DF31.
	 */
	public native String getScriptResult();
	
	/**
	 * When true, each step of process, icReset and icOff writes its progress to the Android log
	 * under TAG.
	 */
	public boolean isShowAPDU() {
		return showFlag;
	}

	public void setShowAPDU(boolean flag) {
		showFlag = flag;
	}

	/**
	 * Starts at 0xff. The Java code only assigns it inside pinEntryProcess, and process reads it
	 * after every native step.
	 */
	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return msg;
	}

	/**
	 * contains uses equals, so registering the same listener twice keeps a single entry, and it is
	 * called once.
	 */
	public void addEMVListener(EMVListener listener) {
		if (_listeners.contains(listener)) {
			return;
		}
		_listeners.add(listener);
	}

	public void removeEMVListener(EMVListener listener) {
		_listeners.remove(listener);
	}

	/**
	 * 执行EMV交易
	 */
	public int process() {

		// Spins until an earlier run has cleared whileFlag, either through finishProcess or on the
		// KSN failure path, and then claims the flag for this run.
		while (whileFlag) {
		}
		whileFlag = true;
		msg = "";
		// Clears a cancel left over from an earlier run, so it cannot abort this one at its first
		// check.
		cancelFlag = false;
		// set when no online response was received
		boolean nextFlg = true;
		// set when the online response approved the transaction
		boolean conectFlg = false;
		verfityFlag = false;

		// get ksn
		if (isEncrypt()) {
			if (isShowAPDU())
				Log.d(TAG, "Get current KSN...");
			// Spaces are removed before checkResponse. That check rejects null and replies that
			// start with one of the error prefixes in either spaced or compact form.
			curKSN = settings.getEncryptKSN();
			curKSN = curKSN == null ? null : curKSN.replaceAll(" ", "");
			if (isShowAPDU())
				Log.d(TAG, "Current KSN:" + curKSN);
			if (!checkResponse(curKSN)) {
				if (isShowAPDU())
					Log.d(TAG, "get KSN error...");
				whileFlag = false;
				return EMVConstants.EMV_ERROR;
			}
			curKSN = curKSN.replaceAll(" ", "");
			// Keeps the first 14 characters. A reply shorter than that after spaces are stripped
			// makes substring throw StringIndexOutOfBoundsException.
			curKSN = curKSN.substring(0, 14);
		}

		// Starts the exchange task on its own thread before the first kernel step. Every exit from
		// here on calls finishProcess, which ends the exchange with finishExchangeAPDU.
		exchangeAPDU();
		// App Selection
		if (isShowAPDU())
			Log.d(TAG, "App Slt...");
		// Each entry is a JSON string, as the casts and parsing below rely on.
		List appLst = appSelect(param.getSlot());

		if (cancelFlag) {
			if (isShowAPDU())
				Log.d(TAG, "Cancel the process");
			finishProcess();
			msg = "Trans Terminated!";
			return EMVConstants.EMV_USER_CANCEL;
		}

		if (status != EMVConstants.STATUS_OK) {
			if (isShowAPDU())
				Log.d(TAG, "App Slt Fail!");
			finishProcess();
			msg = "Trans Terminated!";

			return status;
		}

		if (appLst == null || appLst.isEmpty()) {
			if (isShowAPDU())
				Log.d(TAG, "App Slt Fail!");
			finishProcess();
			msg = "Trans Terminated!";
			return EMVConstants.EMV_ERROR;
		}

		if (isShowAPDU())
			Log.d(TAG, "App Slt Ok!");

		if (isShowAPDU())
			Log.d(TAG, "Final Slt...");

		List appLstEx = null;
		// Runs once per selection attempt. An attempt ends in break only when processing options
		// succeed. A kernel request to reselect, or a GPO error of 6985 or EMV_RSP_ERR, drops the
		// tried entry and loops. Any other failure returns.
		while (true) {
			int idx = -1;

			// A lone candidate is chosen without asking anyone unless its priority byte has bit
			// 0x80 set. For example, priority 0x01 gives idx 0, and 0x81 gives idx -1, which sends
			// the choice to the listeners. A JSON error also leads to the listeners.
			if (appLst.size() == 1) {
				try {
					if (isShowAPDU())
						Log.d(TAG, "App: " + appLst.get(0));
					JSONObject jobj = new JSONObject(((String) appLst.get(0)));

					boolean ePriFlg = jobj.getInt("priorityExistFlg") != 0;
					if (ePriFlg) {
						int pri = jobj.getInt("priority");
						if ((pri & 0x80) != 0)
							idx = -1;
						else
							idx = 0;
					} else {
						idx = 0;
					}
				} catch (Exception e) {
					if (isShowAPDU())
						Log.d(TAG, "Final Slt Fail[" + e.getLocalizedMessage()
								+ "]");
					idx = -1;
				}
			} else {
				idx = -1;
			}

			// After removals appLst may be empty. idx then stays -1, and the range check below
			// ends the run as EMV_USER_CANCEL.
			if (idx < 0 && appLst.size() > 0) {
				// The sorted copy is built only once per run. AppBean order comes from its
				// compareTo, and content keeps the original JSON string, so a sorted entry can be
				// found again in appLst.
				if (appLstEx == null) {
					JsonMapper mapper = new JsonMapper();
					List<AppBean> lstTmp = new ArrayList<AppBean>();
					AppBean app = null;
					for (Iterator itr = appLst.iterator(); itr.hasNext();) {
						String s = (String) itr.next();
						if (isShowAPDU())
							Log.d(TAG, "App: " + s);
						app = (AppBean) mapper.fromJson(s, AppBean.class);
						app.content = s;
						lstTmp.add(app);
					}
					Collections.sort(lstTmp);
					appLstEx = new ArrayList();
					for (AppBean aAppBean : lstTmp) {
						appLstEx.add(aAppBean.content);
					}
					lstTmp.clear();
				}
				// Each listener is asked in turn, and the first index inside appLstEx wins. With
				// no listeners, or with only out-of-range answers, idx ends as -1.
				for (Iterator itr = _listeners.iterator(); itr.hasNext();) {
					EMVListener lst = (EMVListener) itr.next();
					idx = lst.onSelectApp(appLstEx);
					if (idx >= 0 && idx < appLstEx.size())
						break;
				}
				// Maps the sorted position back to the position in appLst, which finalSelect
				// receives. For example, appLst [A, B] sorted as [B, A], with a listener answer of
				// 0, picks B, and indexOf gives 1.
				if (idx >= 0 && idx < appLstEx.size())
					idx = appLst.indexOf(appLstEx.get(idx));
				else
					idx = -1;
				if (isShowAPDU())
					Log.d(TAG, "Sel Idx " + idx);
			}

			if (cancelFlag) {
				if (isShowAPDU())
					Log.d(TAG, "Cancel the process");
				finishProcess();
				msg = "Trans Terminated!";
				return EMVConstants.EMV_USER_CANCEL;
			}

			if (idx < 0 || idx >= appLst.size()) {
				if (isShowAPDU())
					Log.d(TAG, "Final Slt Cancel");
				finishProcess();
				msg = "Trans Terminated!";
				return EMVConstants.EMV_USER_CANCEL;
			}

			finalSelect(idx);
			
			if (cancelFlag) {
				if (isShowAPDU())
					Log.d(TAG, "Cancel the process");
				finishProcess();
				msg = "Trans Terminated!";
				return EMVConstants.EMV_USER_CANCEL;
			}

			// The failed candidate is removed from appLst by index and from the sorted copy by
			// equality, so it is neither offered nor selected again.
			if (status == EMVConstants.EMV_RESELECT_APP) {
				if (isShowAPDU())
					Log.d(TAG, "ReSel App");
				Object o = appLst.remove(idx);
				if (appLstEx != null) {
					appLstEx.remove(o);
				}
				continue;
			}

			if (status != EMVConstants.STATUS_OK) {
				if (isShowAPDU())
					Log.d(TAG, "Final Slt Fail");
				finishProcess();
				msg = "Trans Terminated!";
				return status;
			}

			if (isShowAPDU())
				Log.d(TAG, "Get Final Slt");
			getFinalApp();

			if (cancelFlag) {
				if (isShowAPDU())
					Log.d(TAG, "Cancel the process");
				finishProcess();
				msg = "Trans Terminated!";
				return EMVConstants.EMV_USER_CANCEL;
			}

			if (status != EMVConstants.STATUS_OK) {
				if (isShowAPDU())
					Log.d(TAG, "GetFinalApp Fail!");
				finishProcess();
				msg = "Trans Terminated!";
				return status;
			}

			if (isShowAPDU())
				Log.d(TAG, "Account Slt...");

			if (isShowAPDU())
				Log.d(TAG, "GPO Proccess...");
			// msr get count
			StringBuffer cnts = new StringBuffer();
			// Takes counter modulo 10000 and left-pads it with zeros to four digits. For example,
			// 7 becomes "0007" and 123456 becomes "3456".
			cnts.append(Long.toString(counter % 10000));
			int leng = 4 - cnts.length();
			for (int i = 0; i < leng; i++) {
				cnts.insert(0, "0");
			}

			setTLVData(0x9f41, cnts.toString());
			setTLVData(0x9f39, "05");

			getProcessOption();

			if (cancelFlag) {
				if (isShowAPDU())
					Log.d(TAG, "Cancel the process");
				finishProcess();
				msg = "Trans Terminated!";
				return EMVConstants.EMV_USER_CANCEL;
			}

			// 6985 and EMV_RSP_ERR drop the current application and fall through to another pass
			// of the loop. Every other GPO failure ends the transaction.
			if (status != EMVConstants.STATUS_OK) {
				int err = status;
				if (err == EMVConstants.ICC_RSP_6985 || err == EMVConstants.EMV_RSP_ERR) {
					if (isShowAPDU())
						Log.d(TAG, "ReSel App");
					Object o = appLst.remove(idx);
					if (appLstEx != null) {
						appLstEx.remove(o);
					}
				} else {
					if (isShowAPDU())
						Log.d(TAG, "GPO Proc Fail!");
					finishProcess();
					msg = "Trans Terminated!";
					return status;
				}
			} else {
				break;
			}
		}
		
		if (appLstEx != null) {
			appLstEx.clear();
		}
		

		if (isShowAPDU())
			Log.d(TAG, "Read Data...");
		readAppData();

		if (cancelFlag) {
			if (isShowAPDU())
				Log.d(TAG, "Cancel the process");
			finishProcess();
			msg = "Trans Terminated!";
			return EMVConstants.EMV_USER_CANCEL;
		}

		if (status != EMVConstants.STATUS_OK) {
			if (isShowAPDU())
				Log.d(TAG, "Read Data Fail!");
			finishProcess();
			msg = "Trans Terminated!";
			return status;
		}

		// Card data is logged only when APDU logging is on and encryption is off. Tag 5F20 is hex
		// text, decoded to bytes and then read with the default charset.
		if (isShowAPDU() && !isEncrypt()) {
			Log.d(TAG, "Read Data OK!");
			String tmp = "";

			tmp = getTLVDataByTag(0x9f33);
			Log.d(TAG, "Terminal Capabilities: " + tmp);

			tmp = getTLVDataByTag(0x9f40);
			Log.d(TAG, "Additional Terminal Capabilities: " + tmp);

			tmp = getTLVDataByTag(0x5a);
			Log.d(TAG, "Card No: " + tmp);

			tmp = getTLVDataByTag(0x5f20);
			if (tmp != null && !"".equals(tmp))
				Log.d(TAG, "Card Holder: "
						+ new String(StringUtils.convertHexToBytes(tmp)));
			else
				Log.d(TAG, "Card Holder: ");

			tmp = getTLVDataByTag(0x5f24);
			Log.d(TAG, "Expiration Date: " + tmp);

			tmp = getTLVDataByTag(0x5f30);
			Log.d(TAG, "Service Code: " + tmp);
		}

		// A read-only run ends here with STATUS_OK, after the card data has been read and before
		// any listener consent, authentication or CVM.
		if (param.isReadOnly()) {
			finishProcess();
			return EMVConstants.STATUS_OK;
		}

		// At least one listener must return true from onReadData. With no listeners, or with none
		// agreeing, the run ends as EMV_USER_CANCEL.
		if (!display()) {
			if (isShowAPDU())
				Log.d(TAG, "Cancel the process");
			finishProcess();
			msg = "Trans Terminated!";
			return EMVConstants.EMV_USER_CANCEL;
		}

			if (isShowAPDU())
				Log.d(TAG, "Add CAPK...");	
			
			// Keys are loaded only when the card supplied tag 8F and tag 9F06 and status was OK
			// after each read. Otherwise the run goes straight on to card authentication.
			String keyId = getTLVDataByTag(0x8f);
			Log.d(TAG,"keyId====>:"+keyId);
			if( status == EMVConstants.STATUS_OK && keyId != null){
				
				String aid = getTLVDataByTag(0x9f06);
				if( status == EMVConstants.STATUS_OK && aid != null){
			
					// The private overload parses keyId as a hex byte index and matches it against
					// entries in param. When nothing matches, no native call is made and status
					// keeps its earlier OK value.
					addCapk(keyId, aid);
					if (status != EMVConstants.STATUS_OK) {
						if (isShowAPDU())
							Log.d(TAG, "Add CAPK Fail!");
						finishProcess();
						msg = "Add CAPK Fail, Trans Terminated!";
						return status;
					}

					if (isShowAPDU())
						Log.d(TAG, "Add Revoc...");
					addRevoc(keyId, aid);
					if (status != EMVConstants.STATUS_OK) {
						if (isShowAPDU())
							Log.d(TAG, "Add Revoc Fail!");
						finishProcess();
						msg = "Add Revoc Fail, Trans Terminated!";
						return status;
					}
				}
			}
		
		
		if (cancelFlag) {
			if (isShowAPDU())
				Log.d(TAG, "Cancel the process");
			finishProcess();
			msg = "Trans Terminated!";
			return EMVConstants.EMV_USER_CANCEL;
		}

		if (isShowAPDU())
			Log.d(TAG, "Card Auth...");
		// Runs after key loading, since it uses whatever CAPK and revocation entries were added
		// just before.
		cardAuth();

		if (cancelFlag) {
			if (isShowAPDU())
				Log.d(TAG, "Cancel the process");
			finishProcess();
			msg = "Trans Terminated!";
			return EMVConstants.EMV_USER_CANCEL;
		}

		if (status != EMVConstants.STATUS_OK) {
			if (isShowAPDU())
				Log.d(TAG, "Card Auth Fail!");
			finishProcess();
			msg = "Trans Terminated!";
			return status;
		}

		if (isShowAPDU())
			Log.d(TAG, "TransProcess...");
		// The return value is read as a PIN try count. A negative status fails the run, and a
		// positive one names a CVM that the block below may handle.
		int pinTimes = transProcess();

		if (cancelFlag) {
			if (isShowAPDU())
				Log.d(TAG, "Cancel the process");
			finishProcess();
			msg = "Trans Terminated!";
			return EMVConstants.EMV_USER_CANCEL;
		}

		if (status < EMVConstants.STATUS_OK) {
			if (isShowAPDU())
				Log.d(TAG, "TransProcess Fail!");
			finishProcess();
			msg = "Trans Terminated!";
			return status;
		}

		// entry pin
		if (status > EMVConstants.STATUS_OK
				&& (((status == EMVConstants.EMV_CVM_OFF_PLAIN_PIN || status == EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN) && pinTimes > 0) || (status == EMVConstants.EMV_CVM_ONLINE_PIN && pinTimes >= 0))) {
			// This block runs when status asks for a PIN. Offline plain or enciphered PIN needs
			// pinTimes above 0, while online PIN also accepts 0.
			if (isShowAPDU())
				Log.d(TAG, "PINEntryProc...");
			verfityFlag = true;
			pinEntryProcess(pinTimes);
			verfityFlag = false;

			if (cancelFlag) {
				if (isShowAPDU())
					Log.d(TAG, "Cancel the process");
				finishProcess();
				msg = "Trans Terminated!";
				return EMVConstants.EMV_USER_CANCEL;
			}

			// A cancel inside PIN entry that leaves status as EMV_USER_CANCEL, without cancelFlag
			// set, is tolerated, and the run goes on to action analysis.
			if (status != EMVConstants.STATUS_OK
					&& status != EMVConstants.EMV_USER_CANCEL) {
				if (isShowAPDU())
					Log.d(TAG, "PINEntryProc Fail!");
				finishProcess();
				msg = "Trans Terminated!";
				return status;
			}

		}

		if (isShowAPDU())
			Log.d(TAG, "ActionAnalyse...");
		// The return value (procStatus) is the kernel's decision and is passed on to
		// onlineDataProcess. status carries the outcome checked below.
		int procStatus = actionAnalyse();

		if (cancelFlag) {
			if (isShowAPDU())
				Log.d(TAG, "Cancel the process");
			finishProcess();
			msg = "Trans Terminated!";
			return EMVConstants.EMV_USER_CANCEL;
		}

		if (status == EMVConstants.EMV_DENIAL) {
			if (isShowAPDU())
				Log.d(TAG, "Trans Declined!");
			finishProcess();
			msg = "Trans Declined!";
			return status;
		}

		if (status == EMVConstants.EMV_NOT_ACCEPT) {
			if (isShowAPDU())
				Log.d(TAG, "Not Accept!");
			finishProcess();
			msg = "Not Accept!";
			return status;
		}

		if (status != EMVConstants.STATUS_OK) {
			if (isShowAPDU())
				Log.d(TAG, "Trans Terminated!");
			finishProcess();
			msg = "Trans Terminated!";
			return status;
		}

		// EMV_AC_TC completes offline. Listeners get onConfirmData, and no online message is sent.
		if (procStatus == EMVConstants.EMV_AC_TC) {
			if (isShowAPDU())
				Log.d(TAG, "Trans Approved!");
			confirmMsgProcess();
			finishProcess();
			msg = "Trans Approved!";

			return EMVConstants.STATUS_OK;
		}

		if (isShowAPDU())
			Log.d(TAG, "Trans Online...");

		// Takes the first non-null EMVResponse from the listeners. Null means no response, and it
		// is handled below as ONLINE_FAILED.
		EMVResponse response = onlineMsgProcess();

		if (cancelFlag) {
			if (isShowAPDU())
				Log.d(TAG, "Cancel the process");
			finishProcess();
			msg = "Trans Terminated!";
			return EMVConstants.EMV_USER_CANCEL;
		}

		String rspCodes = null;
		int onLineStatus = 0;
		// set when the online response carried no valid ARC
		boolean arcFailFlg = false;
		conectFlg = false;
		// A response counts as approved only with ONLINE_APPROVE and an ARC that is exactly 4
		// characters after trimming, which is stored in 8A. For example, " 00 " trims to "00",
		// which is too short, so the result becomes ONLINE_FAILED and arcFailFlg is set. An IAD of
		// 16 to 32 characters goes into tag 91.
		if (response != null) {
			onLineStatus = EMVConstants.ONLINE_DENIAL;
			if (response.getStatus() == EMVConstants.ONLINE_APPROVE) {
				conectFlg = true;
				onLineStatus = EMVConstants.ONLINE_APPROVE;
			}
			if (response.getARC() == null || response.getARC().trim().length() != 4) {
				onLineStatus = EMVConstants.ONLINE_FAILED;
				conectFlg = false;
				arcFailFlg = true;
			} else {
				setTLVData(0x8a, response.getARC().trim());
			}
			if (response.getIAD() != null && response.getIAD().trim().length() >= 16 && response.getIAD().trim().length() <= 32)
                setTLVData( 0x91,  response.getIAD().trim());

			rspCodes = response.getScript() == null ? "" : response.getScript().trim();
			// Records that a response did arrive. The reversal rules below use nextFlg to tell "no
			// answer" apart from "answered".
			nextFlg = false;
		} else {
			rspCodes = "";
			onLineStatus = EMVConstants.ONLINE_FAILED; 
		}

		// The script text, the kernel decision and the online result go back to the kernel. The
		// script outcome is then read back and kept in DF31.
		onlineDataProcess(rspCodes, procStatus, onLineStatus);
		rspCodes = getScriptResult();
		if (rspCodes != null) {
			setTLVData( 0xdf31,  rspCodes);
		}

		if (cancelFlag) {
			if (isShowAPDU())
				Log.d(TAG, "Cancel the process");
			finishProcess();
			msg = "Trans Terminated!";
			return EMVConstants.EMV_USER_CANCEL;
		}

		// Final status decides which listeners are told. OK with an online approval only confirms.
		// OK without one sends a reversal and then a confirmation. A denial reverses when the host
		// approved, gave no answer or sent a bad ARC. Other failures reverse when the host
		// approved or gave no answer.
		if (status == EMVConstants.STATUS_OK) {
			if (conectFlg) {
				if (isShowAPDU())
					Log.d(TAG, "Txn Online Approved!");
				msg = "Txn Online Approved!";
			} else {
				reversalMsgProcess();
				if (isShowAPDU())
					Log.d(TAG, "Trans Approved!");
				msg = "Trans Approved!";
			}
			confirmMsgProcess();
		} else if (status == EMVConstants.EMV_DENIAL) {
			if (isShowAPDU())
				Log.d(TAG, "Txn Online Declined!");
			if (conectFlg || nextFlg || arcFailFlg) {
				reversalMsgProcess();
			}
			msg = "Txn Online Declined!";
		} else {
			if (status == EMVConstants.EMV_NOT_ACCEPT) {
				if (isShowAPDU())
					Log.d(TAG, "Not Accept!");
				msg = "Not Accept!";
			} else {
				if (isShowAPDU())
					Log.d(TAG, "Trans Terminated!");
				msg = "Trans Terminated!";
			}
			if (conectFlg || nextFlg ) {	
				reversalMsgProcess();
			}
		}
	
		finishProcess();
		return status;

	}

	/**
	 * Sets the cancel flag that process checks between steps, ends the APDU exchange, then spins
	 * until sendFlag and whileFlag clear. Because whileFlag stays true until process returns, this
	 * must be called from a thread other than the one running process, or it never returns.
	 */
	public void cancel() {
		cancelFlag = true;
		finishExchangeAPDU();
		while (sendFlag) {
		}
		while (whileFlag) {
		}
	}

	public boolean isRunning() {
		return whileFlag;
	}

	private void exchangeAPDU() {
		Runnable t = new ApduExchangeTask(this);
		new Thread(t).start();
	}

	/**
	 * aidStr is parsed as a hex byte and compared with each key ID, and Rid must start with the
	 * CAPK's RID, ignoring case. For example, "08" matches key ID 8, and an AID "A000000003101001"
	 * matches RID "A000000003". An empty checksum is replaced by forty zero characters, only the
	 * first match is added, and a non-hex aidStr throws NumberFormatException.
	 */
	private void addCapk(String aidStr, String Rid) {
		byte aid = (byte) Integer.parseInt(aidStr.trim(), 16);

		for (Object x : param.getCapks()) {
			EMVCapk capk = (EMVCapk) x;
			if (aid == capk.getKeyID() && Rid.toLowerCase().startsWith(capk.getRID().toLowerCase())) {
				if (null == capk.getCheckSum() || "".equals(capk.getCheckSum())) {
					capk.setCheckSum("0000000000000000000000000000000000000000");
				}
				
				if (isShowAPDU())
					Log.d(TAG, "Add CAPK[" + capk.getKeyID() + ","
							+ capk.getRID() + "," + capk.getExponent() + ","
							+ capk.getModul() + "," + capk.getCheckSum() + "]");
				addCapk((EMVCapk) x);
				return;
			}
		}
	}

	/**
	 * Uses the same matching as addCapk, with the index compared to getUCIndex and the prefix to
	 * getUCRID. Only the first match is passed to the native addRevoc.
	 */
	private void addRevoc(String aidStr, String Rid) {
		byte aid = (byte) Integer.parseInt(aidStr.trim(), 16);
		for (Object x : param.getRevocs()) {
			EMVRevoc revoc = (EMVRevoc) x;
			if (aid == revoc.getUCIndex()
					&& Rid.toLowerCase().startsWith(revoc.getUCRID().toLowerCase())) {
				if (isShowAPDU())
					Log.d(TAG,
							"Add Revoc[" + revoc.getUCIndex() + ","
									+ revoc.getUCRID() + "," + revoc.getUCCertSn()
									+ "]");
				addRevoc((EMVRevoc) x);
				return;
			}
		}
	}

	public void setUsbOTG(boolean isUsbOTG) {
		this.isUsbOTG = isUsbOTG;
	}

	public boolean isUsbOTG() {
		return isUsbOTG;
	}

	public void setBlueTooth(boolean isBlueTooth) {
		this.isBlueTooth = isBlueTooth;
	}

	public boolean isBlueTooth() {
		return isBlueTooth;
	}

	/**
	 * 释放资源
	 */
	public void icOff() {
		// Waits for any running process and for sendFlag before powering the card off through
		// settings. The last transaction message is logged afterwards.
		while (whileFlag) {
		}
		while (sendFlag) {
		}

		String response = null;
		if (isShowAPDU())
			Log.d(TAG, "IC Off");

		response = settings.icOff();

		if (isShowAPDU())
			Log.d(TAG, "Response <= " + response);
		if (isShowAPDU() && msg != null && !"".equals(msg)) {
			Log.d(TAG, "MSG = " + msg);
		}

	}

	/**
	 * IC卡复位
	 */
	public String icReset() {

		// Needs a connected device. A null reply to the first command returns null, and so does a
		// reset reply that is null or starts with either listed prefix. Only after a good reset is
		// the counter read.
		if (!isConnected())
			return null;
		String data = null;
		msg = "";
		cancelFlag = false;
		if (isShowAPDU())
			Log.d(TAG, "SET EMV");

		data = getDataWithCipherCode("03 07 0b 00");
		if (isShowAPDU())
			Log.d(TAG, "Response <= " + data);

		if (data == null) {
			return null;
		}

		String response = null;
		if (isShowAPDU())
			Log.d(TAG, "IC RESET");

		response = settings.icReset();

		if (isShowAPDU())
			Log.d(TAG, "Response <= " + response);

		if (response == null || response.startsWith("ff 3f 00 00 00 00 00") || response.startsWith("32 3f 00 00 00 00 00")) {
			if (isShowAPDU())
				Log.d(TAG, "Reset fail!");
			return null;
		}

		data = null;
		if (isShowAPDU())
			Log.d(TAG, "GET COUNT");

		data = getDataWithCipherCode("03 07 0d 00");
		if (isShowAPDU())
			Log.d(TAG, "Response <= " + data);

		// The reply must start with "38 " and be longer than 14 characters. Fields 1 to 4 are read
		// as a little-endian number. For example, "38 10 27 00 00" gives 0x10 + 0x27*0x100 =
		// 10000. The last factor is a long because 0xff * 0x1000000 exceeds int range.
		if (data == null || !data.startsWith("38 ") || data.length() <= 14) {
			counter++;
		} else {
			String[] ss = data.split(" ");
			counter = Integer.parseInt(ss[1], 16)
					+ Integer.parseInt(ss[2], 16) * 0x100
					+ Integer.parseInt(ss[3], 16) * 0x10000
					+ Integer.parseInt(ss[4], 16) * 0x1000000L;
		}

		return response;
	}

	/**
	 * Rejects null and replies starting with any of the three listed prefixes, in either compact
	 * or spaced hex. Everything else passes.
	 */
	private boolean checkResponse(String response) {
		if (response == null)
			return false;
		if (response.startsWith("ff3f") || response.startsWith("ff 3f"))
			return false;
		if (response.startsWith("323f") || response.startsWith("32 3f"))
			return false;
		if (response.startsWith("333f") || response.startsWith("33 3f"))
			return false;
		return true;
	}

	private boolean checkSignature() {
		String random = RandomUtils.generateHexString(16);
		random = random.replaceAll("..", "$0 ");
		String data = "09 01 " + random.trim();
		String result = getDataWithCipherCode(data);
		if (result == null || result.startsWith("32 3f 00 00 00 00 00 00")
				|| result.startsWith("ff 3f 00 00 00 00 00 00"))
			return false;
		if (result.startsWith("33 3f 00 00 00 00 00 00"))
			return true;
		random = random.replaceAll(" ", "");
		result = result.replaceAll(" ", "");
		result = result.substring(0, result.length() - 18);
		String sign = null;
		try {
			sign = MessageDigestUtils.decodeTripleDES(result,
					"TRIPLE_DES_KEY_PLACEHOLDER");
		} catch (Exception e) {
			return false;
		}
		return random.equalsIgnoreCase(sign);
	}

	/**
	 * Returns true at the first listener whose onReadData is true. Later listeners are then not
	 * called.
	 */
	private boolean display() {
		boolean dataFlg = false;
		for (Iterator itr = _listeners.iterator(); itr.hasNext();) {
			EMVListener lst = (EMVListener) itr.next();
			dataFlg = lst.onReadData();
			if (dataFlg)
				return true;
		}
		return false;
	}

	/**
	 * Returns the first non-null PIN. Null, when no listener answers, makes pinEntryProcess send
	 * an empty PIN.
	 */
	private String readPin(int pinType, int pinRetry) {
		String pin = null;
		for (Iterator itr = _listeners.iterator(); itr.hasNext();) {
			EMVListener lst = (EMVListener) itr.next();
			pin = lst.onReadPin(pinType, pinRetry);
			if (pin != null)
				return pin;
		}
		return null;
	}

	private EMVResponse onlineMsgProcess() {
		EMVResponse rsp = null;
		for (Iterator itr = _listeners.iterator(); itr.hasNext();) {
			EMVListener lst = (EMVListener) itr.next();
			rsp = lst.onSubmitData();
			if (rsp != null)
				return rsp;
		}
		return null;
	}

	/**
	 * Unlike the other callbacks, every listener is notified. This also holds for
	 * reversalMsgProcess below.
	 */
	private void confirmMsgProcess() {
		for (Iterator itr = _listeners.iterator(); itr.hasNext();) {
			EMVListener lst = (EMVListener) itr.next();
			lst.onConfirmData();
		}
	}

	private void reversalMsgProcess() {
		for (Iterator itr = _listeners.iterator(); itr.hasNext();) {
			EMVListener lst = (EMVListener) itr.next();
			lst.onReversalData();
		}
	}

	/**
	 * Loops while the PIN type taken from status is still a PIN CVM with tries left. For example,
	 * online PIN with pinRetry 0 gets one attempt, pinRetry drops to -1, and the loop breaks.
	 */
	private void pinEntryProcess(int pinRetry) {

		int ptp = status;
		String pin = null;

		if (isShowAPDU())
			Log.d(TAG, "Start Pin Verfity Pin Type=" + ptp + " Try Cnt="
					+ pinRetry);
		while (ptp != EMVConstants.STATUS_OK
				&& (((ptp == EMVConstants.EMV_CVM_OFF_PLAIN_PIN || ptp == EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN) && pinRetry > 0) || (ptp == EMVConstants.EMV_CVM_ONLINE_PIN && pinRetry >= 0))) {

			if (isShowAPDU())
				Log.d(TAG, "Pin Verfity Pin Type=" + ptp + " Try Cnt="
						+ pinRetry);
			// A missing PIN, or one shorter than 4 characters, is passed as an empty string. If
			// status is then EMV_CVM_ONLINE_PIN it becomes STATUS_OK, and the loop ends. All three
			// branches follow this rule.
			if (ptp == EMVConstants.EMV_CVM_ONLINE_PIN) {
				pin = readPin(EMVConstants.EMV_CVM_ONLINE_PIN, pinRetry);
				if (pin == null || pin.length() < 4) {
					pinVerify(EMVConstants.EMV_CVM_ONLINE_PIN, "");
					if (status == EMVConstants.EMV_CVM_ONLINE_PIN)
						status = EMVConstants.STATUS_OK;
				} else {
					pinVerify(EMVConstants.EMV_CVM_ONLINE_PIN, pin);
				}

				pinRetry--;

				if (isShowAPDU())
					Log.d(TAG, "EMV_CVM_ONLINE_PIN Pin Len="
							+ (pin != null ? pin.length() : 0) + " Status="
							+ status);

			} else if (ptp == EMVConstants.EMV_CVM_OFF_PLAIN_PIN) {
				pin = readPin(EMVConstants.EMV_CVM_OFF_PLAIN_PIN, pinRetry);

				if (pin == null || pin.length() < 4) {
					pinVerify(EMVConstants.EMV_CVM_OFF_PLAIN_PIN, "");
					if (status == EMVConstants.EMV_CVM_ONLINE_PIN)
						status = EMVConstants.STATUS_OK;
				} else {
					pinVerify(EMVConstants.EMV_CVM_OFF_PLAIN_PIN, pin);
				}

				pinRetry--;

				if (isShowAPDU())
					Log.d(TAG, "EMV_CVM_OFF_PLAIN_PIN Pin Len="
							+ (pin != null ? pin.length() : 0) + " Status="
							+ status);

			} else if (ptp == EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN) {
				pin = readPin(EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN, pinRetry);
				if (pin == null || pin.length() < 4) {
					pinVerify(EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN, "");
					if (status == EMVConstants.EMV_CVM_ONLINE_PIN)
						status = EMVConstants.STATUS_OK;
				} else {
					pinVerify(EMVConstants.EMV_CVM_OFF_ENCRYPT_PIN, pin);
				}
				pinRetry--;

				if (isShowAPDU())
					Log.d(TAG, "EMV_CVM_OFF_ENCRYPT_PIN Pin Len="
							+ (pin != null ? pin.length() : 0) + " Status="
							+ status);
			} else {
				if (isShowAPDU())
					Log.d(TAG, "EMV_CVM_CMD_CANCEL");
				break;
			}

			// The loop ends on success, on user cancel or when tries run out. Otherwise the next
			// PIN type is taken from the status that pinVerify left.
			if (status == EMVConstants.STATUS_OK)
				break;

			if (status == EMVConstants.EMV_USER_CANCEL)
				break;

			if (pinRetry <= 0)
				break;

			ptp = status;

		}

	}

	/**
	 * Every exit of process after the KSN check goes through here. It ends the APDU exchange and
	 * releases whileFlag for cancel, icOff and the next process call.
	 */
	private void finishProcess() {
		finishExchangeAPDU();
		whileFlag = false;
	}

	/**
	 * Reads a fixed tag set for dumping. An absent tag still appears, with a zero length.
	 */
	public String getAllTagValues() {
		int tags[] = new int[] { 0x4f, 0x50, 0x57, 0x5a, 0x82, 0x84, 0x89,
				0x8a, 0x8e, 0x95, 0x9a, 0x9b, 0x9c, 0x5f20, 0x5f24, 0x5f25,
				0x5f2a, 0x5f30, 0x5f34, 0x9f01, 0x9f02, 0x9f03, 0x9f06, 0x9f07,
				0x9f09, 0x9f0d, 0x9f0e, 0x9f0f, 0x9f10, 0x9f12, 0x9f16, 0x9f1a,
				0x9f1c, 0x9f1e, 0x9f21, 0x9f26, 0x9f27, 0x9f33, 0x9f34, 0x9f35,
				0x9f36, 0x9f37, 0x9f39, 0x9f40, 0x9f41, 0x9f4e, };
		return getIcTAGs(tags);
	}

	/**
	 * For each tag in order, appends the tag's getHexString form, then that of the value's byte
	 * count (hex characters / 2), then the value. For example, a value of "0012" gives a count of
	 * 2. An absent tag adds "00" in place of a length and value.
	 */
	public String getIcTAGs(int[] tags) {
		StringBuffer buf = new StringBuffer();
		String val = null;
		for (int i = 0; i < tags.length; i++) {
			val = getTLVDataByTag(tags[i]);
			buf.append(Settings.getHexString(tags[i]));
			if (val != null) {
				buf.append(Settings.getHexString(val.length() / 2));
				buf.append(val);
			} else {
				buf.append("00");
			}
		}
		return buf.toString();
	}

	/**
	 * Absent tags are left out, except 9F03, which is filled in as six zero bytes so the field
	 * always carries it.
	 */
	public String getField55(int[] tags) {
		StringBuffer buf = new StringBuffer();
		String val = null;
		for (int i = 0; i < tags.length; i++) {
			val = getTLVDataByTag(tags[i]);
			if (val != null) {
				buf.append(Settings.getHexString(tags[i]));
				buf.append(Settings.getHexString(val.length() / 2));
				buf.append(val);
			} else {
				if (tags[i] == 0x9f03) {
					buf.append("9F03");
					buf.append("06");
					buf.append("000000000000");
				}
			}
		}
		return buf.toString();
	}

	/**
	 * Tag order here is the order in which the values appear in the returned string.
	 */
	public String getField55() {
		int tags[] = new int[] { 0x9f26, 0x9f27, 0x9f10, 0x9f37, 0x9f36, 0x95,
				0x9a, 0x9c, 0x9f02, 0x5f2a, 0x82, 0x9f1a, 0x9f03, 0x9f33, 0x9f34,
				0x9f35, 0x9f1e, 0x84, 0x9f09, 0x9f41, 0x9f63 };
		return getField55(tags);
	}

	/**
	 * A trailing lowercase "f" is dropped, and other values are returned as they are.
	 */
	public String getICTrack2Data() {
		String val = getTLVDataByTag(0x57);
		if (val != null && val.endsWith("f")) {
			return val.substring(0, val.length() - 1);
		}
		return val;
	}

	public String getIcPan() {
		String val = getTLVDataByTag(0x5a);
		if (val != null && val.endsWith("f")) {
			return val.substring(0, val.length() - 1);
		}
		return val;
	}

	/**
	 * Prefixes a zero to the card's 5F34 value, so "01" becomes "001".
	 */
	public String getIcSeq() {
		return "0" + getTLVDataByTag(0x5f34);
	}

	/**
	 * With encryption off, the raw value is returned. Otherwise a null or empty value returns
	 * null. The command is built from the byte count plus 2, the mode bytes for emvType, and the
	 * value, then spaced into pairs and sent. For example, "1234" is 2 bytes, so the count is 4.
	 * The result is the value's own byte count, a space, and the device reply.
	 */
	public String getTLVData(int tag) {
		boolean ec = isEncrypt();
		String val = getTLVDataByTag(tag);
		if (!ec) {
			return val;
		}
		if (val == "" || val == null || "".equals(val))
			return null;
		StringBuffer buf = new StringBuffer();
		buf.append(Settings.getHexString(val.length() / 2 + 2));
		if (getEmvType() == Settings.EMV_DATA_ENCRYPT) {
			buf.append("7001");
		} else if (getEmvType() == Settings.EMV_DATA_DECRYPT) {
			buf.append("7002");
		}
		buf.append(val);
		String cmd = buf.toString();
		cmd = cmd.replaceAll("..", "$0 ");
		cmd = getDataWithCipherCode(cmd);
		return new StringBuilder().append(
				Settings.getHexString(val.length() / 2)).append(" ").append(cmd)
				.toString();
	}

	public String getTagValues(int[] tags) {
		return getIcTAGs(tags);
	}

	public boolean isEncrypt() {
		return this.encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public String getKSN() {
		return curKSN;
	}

	public int getEmvType() {
		return emvType;
	}

	public void setEmvType(int emvType) {
		this.emvType = emvType;
	}
 

	/**
	 * Must precede process. It stores param, initialises the native kernel with its parameters and
	 * transaction data, then registers every application in param. The final steps reset msg and
	 * cancelFlag.
	 */
	public void kernelInit(EMVParam param) {
		this.param = param;
		kernelInit(param.getEmvParam(), param.getTransData());
		for (Object x : param.getApps()) {
			addApp((EMVApp) x);
		}
		msg = "";
		cancelFlag = false;
	}

	
}
