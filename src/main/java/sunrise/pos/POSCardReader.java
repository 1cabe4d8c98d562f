/*
 * Adapts a device-specific IPOSCardReader to the CardOperations and CardChannel interfaces used by
 * an NfcIdCardReader task, so that identity-card reads and SIM queries run on whichever POS reader
 * matches the device. Each constructor fills managerInfo with credentials, key and server, then
 * calls initReader, which builds the NFC Reader helper, the error-text table, the POS reader and
 * the read task. readCardWithIntent starts the task. The task calls back into authId, openId and
 * readInfo, which hand the POS reader to Reader, and it finishes through readIDSuccess or
 * handlerError, both of which post a Message to the caller's Handler. readCardSync waits on the
 * task's lock and then reads the identityCard field that those callbacks set.
 */
package sunrise.pos;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renletro.connect.CardChannel;
import com.renletro.connect.CardOperations;
import com.renletro.connect.NfcIdCardReader;
import com.renletro.connect.SimCardManager;
import com.renletro.emv2.HexUtil;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.nfc.Reader;
import com.renletro.reader.DebugLog;
import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.ManagerInfo;
import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderServerInfo;
import com.renletro.reader.ReaderUtil;
import com.renletro.reader.pos.BaifuPosReader;
import com.renletro.reader.pos.HuazhirongPosReader;
import com.renletro.reader.pos.IPOSCardReader;
import com.renletro.reader.pos.JBPosNFC;
import com.renletro.reader.pos.YifengPosReader;

import java.util.HashMap;

public class POSCardReader implements CardOperations,CardChannel{

	private String logTag = "POSCardReader";
	private Object readLock = new Object();
	
	private Reader nfcReader;
	private Handler handler;
	private Context context;
	/**
	 * Set by whichPos only when the device matches a known reader, and isEnable becomes true at
	 * the same time; while no match has been made it stays null, and every method that delegates
	 * to it needs that match first.
	 */
	private IPOSCardReader posCardReader;
	public boolean isEnable=false;

	ManagerInfo managerInfo;

	/**
	 * Cleared at the start of readCardSync, set by readIDSuccess, and read by readCardSync after
	 * its wait.
	 */
	protected IdentityCardZ identityCard;
	/**
	 * Last code passed to handlerError; it is not reset between reads, and readCardSync copies it
	 * into resCode when a read produced no usable card.
	 */
	private int failCode;
	NfcIdCardReader readTask;

	/**
	 * Keys are autoboxed Integer values, so a lookup with an int code finds them; a code missing
	 * from the table yields null text in the posted Message.
	 */
	private HashMap errorMessages;

	/**
	 * Turns authorisation off and never initialises or starts the ReaderManagerService manager,
	 * unlike the other constructors.
	 */
	public POSCardReader(Handler myHandler, Context inputContext) {
		handler = myHandler;
		context = inputContext;
		managerInfo = new ManagerInfo().accessAccount("sample_account").accessPassword("").authorise(false).key("");
		initReader();
	}

	/**
	 * Initialises the shared manager and reuses its stored ManagerInfo, or a new one when it has
	 * none. It then enables authorisation with the key and starts the manager only after
	 * initReader has built the read task.
	 */
	public POSCardReader(Handler myHandler, Context inputContext, String appKey) {
		handler = myHandler;
		context = inputContext;
		ReaderManagerService.iniManager(context);
		ManagerInfo info = ReaderManagerService.getManager().getManagerInfo();
		if (info == null) {
			info = new ManagerInfo();
		}

		managerInfo = info.authorise(true).key(appKey);
		initReader();
		ReaderManagerService.getManager().start();
	}

	/**
	 * Same flow as the appKey constructor, but it also writes the account, password, host and port
	 * into the reused ManagerInfo.
	 */
	public POSCardReader(Handler myHandler, Context inputContext,
			String remoteHost, int remotePort, String account, String pswrd,
			String appKey) {
		handler = myHandler;
		context = inputContext;
		ReaderManagerService.iniManager(context);
		ManagerInfo info = ReaderManagerService.getManager().getManagerInfo();
		if (info == null) {
			info = new ManagerInfo();
		}

		managerInfo = info.accessAccount(account).accessPassword(pswrd)
				.authorise(true).host(remoteHost).port(remotePort).key(appKey);
		initReader();
		ReaderManagerService.getManager().start();
	}

	/**
	 * Same as the host and port constructor, except that the server is the built-in host on port
	 * 6100.
	 */
	public POSCardReader(Handler myHandler, Context inputContext,
			String account, String pswrd, String appKey) {
		handler = myHandler;
		context = inputContext;
		ReaderManagerService.iniManager(context);
		ManagerInfo info = ReaderManagerService.getManager().getManagerInfo();
		if (info == null) {
			info = new ManagerInfo();
		}

		managerInfo = info.accessAccount(account).accessPassword(pswrd)
				.authorise(true).host("id.reader.example").port(6100).key(appKey);
		initReader();
		ReaderManagerService.getManager().start();
	}

	/**
	 * Positive codes carry authorisation and licensing texts and negative codes carry reader, card
	 * and network texts; handlerError posts the text stored for the code it receives.
	 */
	private void initErrorMap() {
		errorMessages = new HashMap();
		errorMessages.put(1, "设备序列号不在系统中");
		errorMessages.put(2, "帐号密码不正确");
		errorMessages.put(3, "设备型号不允许使用");
		errorMessages.put(4, "设备连接方式不允许使用");
		errorMessages.put(5, "业务系统规则校验不通过");
		errorMessages.put(6, "");

		errorMessages.put(7, "NFC手机应用未授权");
		errorMessages.put(8, "NFC手机授权过期");

		errorMessages.put(-1, "40001:没有找到阅读器");
		errorMessages.put(-2, "");
		errorMessages.put(-3, "");
		errorMessages.put(-4, "");
		errorMessages.put(-5, "40005:与后台传输超时,请更换较好的网络环境再试");
		errorMessages.put(-6, "40006:读取身份证出错,请不要移动身份证");
		errorMessages.put(-7, "40007:出现错误需要重试");
		errorMessages.put(-8, "40008:打开身份证错误");
		errorMessages.put(-9, "40009:无法连接服务器");
		errorMessages.put(-10, "40010:没有可用的服务器");
		errorMessages.put(-11, "");
		errorMessages.put(-12, "");
	}

	/**
	 * Order: the error table exists before any callback can reach handlerError, and whichPos
	 * chooses the POS reader before the read task is built around this adapter.
	 */
	private void initReader() {
		nfcReader = new Reader();
		this.initErrorMap();
		whichPos();
		readTask = new NfcIdCardReader(this);
	}
	
	/**
	 * Powers the card on, queries the IMSI through a SimCardManager that uses this object as its
	 * channel, and stops card detection in finally on every path, the power-on failure included.
	 * An exception returns "-1".
	 */
	private String queryImsi()
	{
		try 
		{
			boolean isPowerOn = cardPowerOn();
			if(isPowerOn==false)
			{
				return IDReadCardInfo.RES_CARD_FAILED;
			}
			SimCardManager simMgr = new SimCardManager(this);
			SimCardManager simCardManager  = simMgr;
			String imsi = simCardManager.queryImsi();
			
			return imsi;
		} catch (Exception e) 
		{
			e.printStackTrace();
			return "-1";
		}
		finally
		{
			closeReader();
		}
	}
	
	/**
	 * Same power-on, query and close sequence as queryImsi, for the USIM number.
	 */
	private String queryUsimNo()
	{
		try 
		{
			boolean isPowerOn = cardPowerOn();
			if(isPowerOn==false)
			{
				return IDReadCardInfo.RES_CARD_FAILED;
			}
			SimCardManager simMgr = new SimCardManager(this);
			SimCardManager simCardManager  = simMgr;
			String resStr = simCardManager.queryUsimNumber();
			return resStr;
		} catch (Exception e) 
		{
			e.printStackTrace();
			return "-1";
		}
		finally
		{
			closeReader();
		}
	}
	
	/**
	 * An IMSI of "-1" marks CARDTYPE "1" and any other IMSI marks "0". Success depends only on the
	 * USIM number: for example, IMSI "-1" with a number returned gives CARDTYPE "1", a success
	 * retCode and ICCID equal to that number.
	 */
	private IDReadCardInfo readCardInfoTem()
	{
		IDReadCardInfo idReadCardInfo = new IDReadCardInfo();
		try 
		{
			boolean isPowerOn = cardPowerOn();
			if(isPowerOn==false)
			{
				idReadCardInfo.retCode = IDReadCardInfo.RES_CARD_FAILED;
				return idReadCardInfo;
			}
			SimCardManager simMgr = new SimCardManager(this);
			SimCardManager simCardManager  = simMgr;
			
			String imsi = simCardManager.queryImsi();
			String usmiNo = simCardManager.queryUsimNumber();
			if("-1".equalsIgnoreCase(imsi))
			{
				idReadCardInfo.CARDTYPE = "1"; //USIM卡
			}
			else
			{
				idReadCardInfo.CARDTYPE = "0";//SIM卡
			}	
			if("-1".equalsIgnoreCase(usmiNo))
			{
				idReadCardInfo.retCode = IDReadCardInfo.RES_CARD_FAILED;
				idReadCardInfo.ICCID = "";
			}
			else
			{
				idReadCardInfo.retCode = IDReadCardInfo.RES_CARD_SUCCESS;
				idReadCardInfo.ICCID = usmiNo;
			}
			return idReadCardInfo;
		} catch (Exception e) 
		{
			e.printStackTrace();
			idReadCardInfo.retCode = IDReadCardInfo.RES_CARD_FAILED;
			return idReadCardInfo;
		}
		finally
		{
			closeReader();
		}

	}
	
	/**
	 * Sends the three commands in order through transceive, with the argument sent last, and keeps
	 * only the hex of the final response. An empty response ends the loop and returns an empty
	 * result.
	 */
	private String readIDDN(String apdu_format) {
		String apdu[] = new String[3];
		apdu[0] = "";
		apdu[1] = "";
		apdu[2] = "" + apdu_format;
		byte[] temp_result = null;
		String temp_str_result = "";
		for (int c = 0; c < apdu.length; c++) {
			byte[] sendBuf = HexUtil.hexToBytes(apdu[c]);
			temp_result = posCardReader.transceive(sendBuf);
			temp_str_result = HexUtil.bytesToHex(temp_result, 0, 0, temp_result.length);
			if (temp_str_result == null || temp_str_result.equals("")) {
				temp_str_result = "";
				break;
			}
		}
		String dn = temp_str_result.replace("", "");
		return dn;
	}
	
	/**
	 * Checks run in order and the first match wins. Only a match runs init and sets isEnable; with
	 * no match the method returns before either step.
	 */
	private void whichPos()
	{
		if(Build.MODEL.toString().equalsIgnoreCase("")||Build.MODEL.toString().equalsIgnoreCase(""))
		{
			posCardReader = new JBPosNFC();
		}
		else  if(BaifuPosReader.isBaifuPos())                             //百富卡刷
		{
			posCardReader = new BaifuPosReader();
		}
		else if(Build.MODEL.toString().equalsIgnoreCase(""))       //翼风
		{
			posCardReader = new YifengPosReader(context);
		}
		else if(Build.MODEL.toString().equalsIgnoreCase("NEW9220")||Build.MODEL.toString().equalsIgnoreCase("NEW9210"))     //华智融
		{
			posCardReader = new HuazhirongPosReader(context);
		}
		else 
		{
			return;
		}
		posCardReader.init();
		isEnable = true;
	}

	/**
	 * A thrown exception is printed and turned into null, the same failure signal as a null result
	 * from Reader; openId and readInfo follow the same pattern.
	 */
	@Override
	public byte[] authId(byte[] atr) {
		byte[] authidRes = null;
		byte[] result = null;
		try {
			result = nfcReader.authId(posCardReader, atr);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (result == null) {
			return null;
		}
		authidRes = result;
		return authidRes;
	}

	@Override
	public void cardPowerOff() {
		posCardReader.icCardPowerOff();
	}

	public boolean cardPowerOn() {
		return posCardReader.icCardPowerOn();
	}

	public void closeReader() {
		posCardReader.stopFindIDCard();
	}

	/**
	 * false clears the manager host, setting it to null with port 0; true sets the built-in host
	 * on port 6100.
	 */
	public void enableAutoServer(boolean enable) {
		if (enable == false) {
			ReaderManagerService.getManager().intManagerHost(null, 0);
		} else {
			ReaderManagerService.getManager().intManagerHost("id.reader.example", 6100);
		}
	}

	public String getAPIVersion() {
		return managerInfo.apiVersion();
	}

	public String getDeviceId() {
		return ReaderUtil.getDeviceId2(context);
	}

	@Override
	public int getFailCode() {
		return nfcReader.getFailCode();
	}

	@Override
	public ManagerInfo getManagerInfo() {
		return managerInfo;
	}

	public String getSoftVersion() {
		return managerInfo.driverVersion();
	}

	@Override
	public Context getmContext() {
		return context;
	}

	/**
	 * Stores the code for readCardSync and turns photo decryption back on after a WithoutDecrypt
	 * read. It then posts a Message whose what and arg2 are the code, whose arg1 is -11 and whose
	 * obj is the table text.
	 */
	@Override
	public void handlerError(int errorCode) {
		try {
			failCode = errorCode;
			managerInfo.isDecryptPhoto(true);//读卡结束，恢复解密照片
			String temMsg = (String) errorMessages.get(errorCode);
			if (temMsg == null) {
				temMsg = (String) errorMessages.get(Integer.valueOf(errorCode));
			}

			Message msg = handler.obtainMessage(errorCode, -11, errorCode,
					temMsg);
			msg.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the code as what, arg1 and arg2, with the given object attached.
	 */
	@Override
	public void handlerMessage(int ymsg, Object objMsg) {
		Message msg = handler.obtainMessage(ymsg, ymsg, ymsg, objMsg);
		msg.sendToTarget();
	}

	public void isAutoDServer(boolean enable) {
		managerInfo.setIsAutoDServer(enable);
	}

	@Override
	public byte[] openId() {
		byte[] openidRes = null;
		byte[] result = null;
		try {
			result = nfcReader.openId(posCardReader);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (result == null) {
			return null;
		}
		openidRes = result;
		return openidRes;
	}

	public boolean openReader(NfcAdapter.ReaderCallback inputServer) {
		return posCardReader.findIDCard(inputServer);
	}

	/**
	 * wait returns on notify, on the 30000 ms timeout or on interruption. If no card was stored, a
	 * new IdentityCardZ is returned carrying failCode. A card without an avatar gets failCode as
	 * well, with 0 replaced by -8, the open-card error in the table. A card with an avatar is
	 * returned unchanged.
	 */
	public IdentityCardZ readCardSync() {
		identityCard = null;
		this.readCardWithIntent();
		synchronized (readTask.lock) {
			try {
				readTask.lock.wait(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (identityCard == null || identityCard.avatar == null) {
			if (identityCard == null) {
				identityCard = new IdentityCardZ();
			} else {
				if (failCode == 0) {
					failCode = -8;
				}
			}
			identityCard.resCode = failCode;
		}
		return identityCard; 

	}

	/**
	 * Decryption is switched off on the shared ManagerInfo only for this read; readIDSuccess or
	 * handlerError switches it back on.
	 */
	public IdentityCardZ readCardSyncWithoutDecrypt() {
		managerInfo.isDecryptPhoto(false);
		return readCardSync();
	}

	public void readCardWithIntent() {
		readTask.startReading();
	}

	public void readCardWithIntentWithoutDecrypt() {
		managerInfo.isDecryptPhoto(false);
		readCardWithIntent();
	}

	/**
	 * Fetches the DN with command "20" before storing the card, so the card posted with what 0 and
	 * the card seen by readCardSync both carry it.
	 */
	@Override
	public void readIDSuccess(IdentityCardZ inputCard) {
		inputCard.dn = readIDDN("20");
		identityCard = inputCard;
		managerInfo.isDecryptPhoto(true);//读卡结束，恢复解密照片
		handler.obtainMessage(0, 0, 0, identityCard).sendToTarget();
	}

	@Override
	public byte[] readInfo(byte[] pri) {
		byte[] readInfoRes = null;
		byte[] result = null;
		try {
			result = nfcReader.readInfo(posCardReader, pri);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (result == null) {
			return null;
		}
		readInfoRes = result;
		return readInfoRes;
	}

	/**
	 * The signature is ReaderUtil.sha1 over the appid, the sign random value and the phone number,
	 * joined in that order.
	 */
	public void setAppSecretKey(String phoneNum) {
		managerInfo.setSignature(ReaderUtil.sha1(managerInfo.appid()
				+ managerInfo.getSignRandom() + phoneNum));
	}

	public void setDecodeServerListener(IDecodeIDServerListener serveListener) {
		this.readTask.setServerListener(serveListener);
	}

	public void setNFCAuthServer(String server, String appid, int port) {
		this.readTask.setServerConfig(server, appid, port);

	}

	/**
	 * Clears earlier servers first, so repeated calls replace the list instead of growing it; the
	 * four-argument form adds the client server and then the MAC server.
	 */
	public void setTheServer(String inputClientIP, int inputClientPort) {
		managerInfo.clearTheSetServer();
		managerInfo.setServer(new ReaderServerInfo().host(inputClientIP).port(inputClientPort));
	}

	public void setTheServer(String inputClientIP, int inputClientPort,
			String inputMacServerIP, int inputMacServerPort) {
		managerInfo.clearTheSetServer();
		managerInfo.setServer(new ReaderServerInfo().host(inputClientIP).port(
				inputClientPort));
		managerInfo.setServer(new ReaderServerInfo().host(inputMacServerIP)
				.port(inputMacServerPort));
	}

	@Override
	public byte[] transmitCard(byte[] pByteSendApdu) {
		return posCardReader.icCardTransmitApdu(pByteSendApdu);
	}
	/**
	 * Spaces are removed before hex decoding, so "00 A4 04 00" is sent as the four bytes 00 A4 04
	 * 00. Both directions are logged. A null reply returns an empty string, otherwise the reply is
	 * returned as hex.
	 */
	public String transmitAPDUtoString(String pByteSendApdu) {
		Log.d("transmitAPDU",""+pByteSendApdu);
		DebugLog.log(""+pByteSendApdu);
		
		byte[] temp;
		byte[] temp_result =null;
		String temp_str_result ="";
		temp = HexUtil.hexToBytes(pByteSendApdu.replaceAll(" ", ""));
		temp_result = transmitCard(temp);
		if (temp_result!=null){
			Log.d("transmitAPDU","result:"+HexUtil.bytesToHex(temp_result, 0, 0, temp_result.length));
			DebugLog.log("transmitAPDU result:"+HexUtil.bytesToHex(temp_result, 0, 0, temp_result.length));
			temp_str_result=HexUtil.bytesToHex(temp_result, 0, 0, temp_result.length);
		}else{
			Log.d("transmitAPDU","result:null");
			DebugLog.log("transmitAPDU result:null");
			return "";
		}
		
		return temp_str_result;
	}

}
