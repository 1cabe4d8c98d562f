/*
 * Drives an identity-card reader and turns its responses into card records. readId runs
 * driverReaderId on its own thread with a timeout. driverReaderId checks the reader, waits for a
 * manager, requests authorization and then calls doReadId against a rotating server list until a
 * result ends the loop or the retry policy stops it. doReadId starts a ReadIdWorker and blocks on
 * readLock until that worker reports an elapsed time. idReturned decrypts and parses a response,
 * fills IdentityCardZ (and optionally a signed IdentityCardMSG) and passes the results to the
 * callback. The remaining public methods each send one reader command after checkReader confirms
 * the reader is connected.
 */
package com.renletro.reader;

import android.util.Base64;
import android.util.Log;

import com.renletro.protocol.ApduCommand;
import com.renletro.settings.ReaderSettings;
import com.renletro.codec.CryptoHelper;
import com.renletro.emv2.HexUtil;
import com.renletro.codec.IdCardParser;
import com.renletro.connect.BytesToText;
import com.renletro.icardreader.model.IdentityCardMSG;
import com.renletro.icardreader.model.IdentityCardZ;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadIDCardDriver {
	static final UUID nullUuid = UUID.fromString("00000000-0000-0000-0000-000000000000");;

	/**
	 * 驱动生成的正确消息
	 */
	static final public int MESSAGE_STATE_CHANGE = 1;
	static final public int MESSAGE_READ_ID = 2;
	static final public int MESSAGE_STATE_NETWORK = 3;
	static final public int MESSAGE_READ_IMAGE = 4;
	static final public int MESSAGE_READER_STATE = 5;
    static final public int MESSAGE_READ_INFO = 6;
    /**
     * Reader state codes; checkReader accepts only STATE_READER_CONNECTED, and init reports
     * STATE_READER_NONE at construction.
     */
    static final public int STATE_READER_NONE = 0;
    static final public int STATE_READER_START = 1;
    static final public int STATE_READER_CONNECTING = 2;
    static final public int STATE_READER_CONNECTED = 3;
    static final public int READER_CHANNEL_ID = 1;
    static final public int READER_CHANNEL_CARD = 2;
    static final public int READER_CHANNEL_UNKNOWN = 3;
    //非接触身份证门禁
    static final public byte CMD_RF_EXT_AUTH = -91;
    static final public byte CMD_RF_INT_AUTH = -92;
    static final public byte CMD_RF_RANDOM = -90;
    static final public byte CMD_RF_ID_RESPONSE = -14;

    //非接触身份证读取信息
    static final public byte CMD_RF_RESET_ID = -110;
    static final public byte CMD_RF_READ_6031 = -89;
    static final public byte CMD_RF_READ_6002= -96;
    static final public byte CMD_RF_READ_6011 = -95;
    static final public byte CMD_RF_READ_6012 = -94;
    static final public byte CMD_RF_READ_6013 = -93;
    static final public byte CMD_RF_ID_RESPONSE_DX = -13;
    /**
     * idReturned decrypts a response carrying this command with the configured key, whatever the
     * authorise flag says.
     */
    static final public byte CMD_RF_ID_RESPONSE_YD = -12;
    static final public byte CMD_RF_ID_NAME = -16;
    static final public byte CMD_RF_ID_IMAGE = -15;

    static final public byte CMD_READ_END = -1;
    static final public byte CMD_RF_OPEN_ID = -112;
    static final public byte CMD_RF_CLOSE_ID = -111;
    static final public byte CRC_RF_ANDROID = 0x10;


	/**
	 * Network state codes; init reports STATE_NET_NONE at construction, and the numbering
	 * continues past the reader states 0 to 3.
	 */
	static final public int STATE_NET_NONE = 4;

	static final public int STATE_NET_CONNECTING = 5;

	static final public int STATE_NET_CONNECTED = 6;
	
	static final public int STATE_READER_TRANSFORMING = 7;
	
	static final public int STATE_NET_TRANSFORMING = 8;
	
	static final public int STATE_READ_ID = 4;
	
	static final public int STATE_AUTH_ID = 12;
	static final public int STATE_AUTH_ID_SAM = 13;
	
	static final public int STATE_OPEN_ID = 10;
	static final public int STATE_OPEN_ID_SAM = 11;
	
	static final public int STATE_READ_INFO = 14;
    static final public int STATE_READ_INFO_SAM = 15;
	static final public int STATE_READ_INFO_SUCCESS = 16;
	
	
	/**
	 * 驱动生成的错误消息
	 */
	/** 没有找到读卡器 */
	static final public int ERR_NO_READER = -1;
	/** 读卡器忙 */
	static final public int ERR_READER_BUSY = -2;
    /** 网络错误 */
    static final public int ERR_NET_ERROR = -3;
	/** 没有身份证 */
	static final public int ERR_NO_ID = -4;
	/** SAM 错误 */
	static final public int ERR_SAM_ERROR = -5;
	/** 读卡器错误 */
	static final public int ERR_READER_ERROR = -6;
	/** 读取被中断 */
	static final public int ERR_AGAIN = -7;
	/** 开通失败 */
	static final public int ERR_READER_OPENID = -8;
	/** 网络连接失败 */
	static final public int ERR_NET_CONNECT = -9;
	/** 没有服务器 */
	static final public int ERR_NET_NOSERVER = -10;
	/** 验证失败 */
	static final public int ERR_NET_AUTHFAIL = -11;
	
	static final public int ERR_READER_INVALIDSN = -12;
	
	static final public int DRIVER_VERSION = 1;
    public int reader_channel = READER_CHANNEL_UNKNOWN;
	/**
	 * Set once in init from the ReaderManagerService singleton; driverReaderId waits on serverLock
	 * while this is null, then reads its server list and server index.
	 */
	ReaderManagerService manager;

    ManagerInfo managerInfo;

    private CardReader reader = null;

	/**
	 * 读取身份证锁
	 * 当有函数调用时锁定读票
	 * 使用wait/notify
	 */
	Object readLock = new Object();
	/**
	 * Monitor used by driverReaderId to wait for manager to become non-null before any server
	 * work.
	 */
	private Object serverLock = new Object();

	CardCallback callback;
	ReaderEventListener stateListener;
	private RetryPolicy retryPolicy;
	/**
	 * Rebuilt by idReturned only when the configured sign is non-empty; otherwise it keeps the
	 * previous read's value, or null, for getMsgIDInfo.
	 */
	private IdentityCardMSG msgIdInfo;

    /**
     * Cleared to an empty string at the start of every readId call.
     */
    public String dianxinData = "";

	/**
	 * 读卡器关闭状态
	 */
	boolean closed;

    /**
     * 构造函数
     */
	public ReadIDCardDriver(CardCallback callback,
			ReaderEventListener stateListener, RetryPolicy retryPolicy,
			ManagerInfo info, CardReader reader) {

		// managerInfo must be assigned before init() runs, because init passes it to the manager
		// singleton.
		this.callback = callback;
		this.stateListener = stateListener;
		this.retryPolicy = retryPolicy;
        this.managerInfo = info;
        init();
		// The key is decoded from hex here and decoded again from managerInfo in idReturned, so a
		// later change to managerInfo's key takes effect on the next response.
		key = HexUtil.hexToBytes(info.key());
		
		this.reader = reader;
        // The reader reports its own state changes to the same listener that receives this
        // driver's state codes.
        reader.setStateAdapter(stateListener);

    }

    /**
     * @throws IOException
     * 判断读票器状态是否良好
     */
    private void checkReader() throws IOException
	{
		// Any state other than connected, including a null reader, becomes an IOException;
		// driverReaderId maps it to ERR_NO_READER, while the public command methods let it
		// propagate.
		if (reader == null || reader.state() != STATE_READER_CONNECTED)
		{
			DebugLog.log(reader!=null ? "reader state: " + reader.state(): "reader null");
			throw new IOException("");
		}
	}
	
	//按照格式转换密钥
	private static byte[] convertKey(String key){
		// Reads the string as hex, skipping spaces, and emits one byte per two digits; a final
		// unpaired digit becomes its own byte, so "0A 1B C" gives 0x0A, 0x1B, 0x0C; a non-hex
		// character throws NumberFormatException.
		char[]tempKey=key.toCharArray();
		String temp="";
		ByteArrayOutputStream output=new ByteArrayOutputStream();
		
		for(int i=0;i<tempKey.length;i++){
			if(tempKey[i]==' '){
				continue;
			}
			temp=temp+tempKey[i];
			if(temp.length()==2||i==(tempKey.length-1)){
				output.write(Integer.parseInt(temp,16));
				temp="";
			}
		}
		return output.toByteArray();
	}

	/**
	 * Number of consecutive failed attempts on one server before driverReaderId moves on to the
	 * next server.
	 */
	public int maxTryCount = 2;
    /**
     * Decryption key for idReturned, refreshed from managerInfo on each response.
     */
    private byte[] key;
    private String authCode = "";

	//读取身份证流水用的时间
	public static String getTime(){
		// Uses the default locale; readIDPrepare appends this string to the serial to build the
		// time tag.
		SimpleDateFormat sdf = new SimpleDateFormat("", Locale.getDefault());//设置日期格式
		return sdf.format(new Date());
	}
	
	/**
	 * Set to -1 when readId starts, then overwritten with the worker's elapsed milliseconds once
	 * doReadId finishes.
	 */
	long lastReadResult =0;

    /**
     * 读取身份证的实际实现
     */
    private int doReadId(SamChannel samChannel) {
		/** 未初始化前，使用-1后面做一个标记，当这个结果保存之后，如果最后结果是-1，说明没有机会开始读票*/
		
		int result = -1;
		
		// Local copy for the null check; the finally block below still calls closeId through the
		// field.
		CardReader reader = this.reader;
		if (reader == null)
			return result;
		
		//启动线程
		ReadIdWorker runnable = new ReadIdWorker(this,reader,samChannel);
		try {
			runnable.start();
			synchronized (readLock) {
				// Loops while the worker's elapsed time is still -1, so this returns only after
				// the worker records a time and notifies readLock.
				while (runnable.getElapsedMillis() == -1)
					readLock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		finally{
			// Runs even after an interrupt, so the worker is stopped and the card session closed
			// before the result is read.
			runnable.interrupt();
			this.reader.closeId();
		}	
		
		lastReadResult = runnable.getElapsedMillis();
		
		result = runnable.getResult();
		return result;
	}
	
	/**
	 * 驱动函数
	 */
	final int driverReaderId() {
		// Each read gets a fresh serial id, stored in managerInfo as the sign random before any
		// command is sent.
		GuidUtils.getInstance().newRandom();
		String str = GuidUtils.getInstance().getCurrentId();
		DebugLog.log("正在读取,流水号:"+str);
		managerInfo.setSignRandom(str);
		try {

			/** 连接读卡器 */
			checkReader();
			
			/** 是否是联通，是则需要预读 */
			if(managerInfo.accessAccount().equals("unicom_china")){
				// Only one access-account value needs reader settings prepared before reading;
				// readIDPrepare swallows its own errors.
				readIDPrepare();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("BTReaderDriver", "", e);
			DebugLog.log(e.getMessage());
			return ERR_NO_READER;
		}
		
		/**连接SAM*/
		SamChannel samChannel = new SamChannel(stateListener);
		
		try {
			//必须等待连接到服务器，才能分析
			synchronized(serverLock){
				// Waits with no timeout, so a null manager blocks until another thread notifies
				// serverLock; the check after the block covers a wakeup that leaves manager null.
				if(manager==null)
					serverLock.wait();
			}
			if (manager == null)
				return ERR_NET_NOSERVER;
			// Any nonzero result from the authorization request ends the read before a server is
			// contacted.
			int ret = ReaderAuth.INSTANCE.requestAuth(managerInfo);
			if(ret != 0){
				Log.e("BTReaderDriver", "reqAuth : " + ret);
				return ERR_NET_AUTHFAIL;
				
			}
				

			//连接服务器
			int counter = 0;
			int result = -1;
			
			if (manager == null)
				return ERR_NET_NOSERVER;
			// Copied so that changes made through setManagerInfo during the loop do not affect
			// this read's rotation.
			List<ReaderServerInfo> servers = new ArrayList<ReaderServerInfo>(
					manager.servers());
			// A configured host with an empty server list means no server to read through.
			if (manager.getManagerInfo().host() != null
					&& !manager.getManagerInfo().host().equals("")
					&& servers.size() == 0) {
				return ERR_NET_NOSERVER;
			}
			int serverIdx = manager.getServerIndex();
			// The last server to try is the one just before the starting index, wrapping around:
			// with 4 servers and start 2 it is 1, and with start 0 it is 3, so each server gets
			// its turn once.
			int serverLastIdx = serverIdx > 0 ? (serverIdx - 1)
					: (servers.size() - 1);
			int failCount = 0;

			do {

				// The first attempt always uses the starting server.
				if (counter == 0) {
					samChannel.setServer(servers.get(serverIdx % servers.size()));
				} else {
					// With maxTryCount 2, three servers and start 0, attempts 1 and 2 use server
					// 0, attempts 3 and 4 use server 1, and attempts 5 and 6 use server 2; the
					// next pass then breaks because the current index equals the last index (if
					// the retry policy allows that many attempts).
					if (failCount >= this.maxTryCount) {
						if (serverIdx == serverLastIdx)
							break;
						serverIdx++;
						if (serverIdx >= servers.size())
							serverIdx = 0;
						DebugLog.log("" + samChannel.getServerName() + "]"
								+ " 已经连续 2 次失败，切换到下一个服务器");
						Log.d("BTReaderDriver", "" + samChannel.getServerName()
								+ "]" + " 已经连续 2 次失败，切换到下一个服务器");
						samChannel
								.setServer(servers.get(serverIdx % servers.size()));
						failCount = 0;
					}
				}
				try {
					// A short pause before each attempt; an interrupt during it is ignored.
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				DebugLog.log("" + samChannel.getServerName() + "");
				counter++;
				DebugLog.log("" + counter + "");
				result = doReadId(samChannel);
				// Counted after every attempt; success and the fatal codes return before this
				// count matters.
				failCount++;
				//开通失败、没有服务器、验证失败或读取出错时结束读取
				if (result == ERR_READER_OPENID
						|| result == ERR_NET_NOSERVER
						|| result == ERR_NET_AUTHFAIL || result > 0)
					return result;
				// Zero is success and ends the read.
				if (result == 0)
					return result;
			} while (this.retryPolicy != null
					&& this.retryPolicy.tryAgain(counter + 1));
			// After the rotation ends, accounts other than one specific value, with a host
			// configured, get one attempt on each preferred server, stopping at the first success.
			if(!managerInfo.accessAccount().equals("china_telecom")){
				if (manager.getManagerInfo().host() != null
						&& !manager.getManagerInfo().host().equals("")) {
					List<ReaderServerInfo> preferServes = new ArrayList<ReaderServerInfo>(
							manager.getManagerInfo().preferServers());
					for (int i = 0; i < preferServes.size(); i++) {
						samChannel.setServer(preferServes.get(i));
						result = doReadId(samChannel);
						if (result == 0)
							break;
					}
				}	
			}

		
			
			// Returns the last attempt's code, which may be an error from a rotation or
			// preferred-server attempt.
			return result;
			

		} catch (InterruptedException e) {
			e.printStackTrace();
			Log.e("BTReaderDriver", "", e);
			DebugLog.log(e.getMessage());
			return ERR_SAM_ERROR;
		} finally {
			samChannel.close();
		}

	}

    /**
     *
     * @param msg
     *身份证读取信息变成文本并解析，后根据不同运营商符合相应要求的文本放回
     *
     *
     */
	final void idReturned(ApduCommand msg){
        byte[]temp;

		//CMD_RF_ID_RESPONSE_YD 返回的数据需要用密钥解密
		if(msg.getCmd()==CMD_RF_ID_RESPONSE_YD){
            key= HexUtil.hexToBytes(managerInfo.key());
			temp=new CryptoHelper().process(msg.getData(), key);

		}else{
            if(this.managerInfo.authorise() && managerInfo.key() != null && !this.managerInfo.key().equals("")) {
                key= HexUtil.hexToBytes(managerInfo.key());
                temp = new CryptoHelper().process(msg.getData(), key);
            }
            else {
                temp = msg.getData();
            }
		}


        IdentityCardZ idInfo = new IdentityCardZ();

        // With no key, only the raw data is stored, and the text and image callbacks are skipped;
        // just idInfo is delivered below.
        if (managerInfo.key() == null || managerInfo.key().equals("")) {
            idInfo.originalStringNotDecode = new String(msg.getData());
            idInfo.originalBytesNotDecode = msg.getData();
            if (callback == null)
                return;
        }else{
            // For this account the decrypted payload is read as UTF-8 JSON rather than as a fixed
            // binary layout.
            if(managerInfo.accessAccount().equals("china_mobile") ){
                byte[] idPic = new byte[256];
                byte[] idInfoz = temp;

                // Needs at least 259 bytes; a shorter payload throws
                // ArrayIndexOutOfBoundsException before parsing.
                System.arraycopy(idInfoz, 3, idPic, 0, idPic.length);
                try {
                    String str = new String(idInfoz, "UTF-8");
                    System.out.println(str);
                    JSONObject jsonObject = new JSONObject(str);
                    idInfo.originalString = BytesToText.convert(idInfoz);
                    idInfo.originalBytes = idPic;
                    idInfo.name = jsonObject.getString("name");
                    idInfo.address = jsonObject.getString("address");
                    idInfo.authority = jsonObject.getString("authority");
                    idInfo.birth = jsonObject.getString("birth");
                    idInfo.birthPrim = idInfo.formatBirth(jsonObject.getString("birth"));
                    idInfo.cardNo = jsonObject.getString("cardNo");
                    idInfo.ethnicity = jsonObject.getString("ethnicity");
                    idInfo.period = jsonObject.getString("period");

                    // The period must contain a '-', otherwise dates[1] throws; for example
                    // "20200101-20300101" gives start 20200101 and end 20300101.
                    String[] dates = idInfo.period.split("-");
                    idInfo.periodStart = dates[0];
                    idInfo.periodEnd = dates[1];
                    idInfo.periodPrim = idInfo.formatPeriod(idInfo.periodStart, idInfo.periodEnd);

                    idInfo.sex = jsonObject.getString("");
                    // The raw period and birth are replaced by their formatted forms once those
                    // are computed.
                    idInfo.period = idInfo.periodPrim;
                    idInfo.birth = idInfo.birthPrim;
                    if (idInfo.sex.equals("1")) {
                        idInfo.sex = "";
                    } else {
                        idInfo.sex = "";
                    }

                    // The JSON picture field is Base64 text, decoded into the avatar bytes.
                    idInfo.avatar = Base64.decode(jsonObject.getString("picture"), Base64.DEFAULT);
                    idInfo.dn = jsonObject.getString("");
                    idInfo.UUID=jsonObject.getString("UUID");
                    idInfo.nfcSignature=jsonObject.getString("nfcSignature");
                    idInfo.timeTag=jsonObject.getString("timeTag");

                } catch (JSONException e) {e.printStackTrace(); throw new IllegalArgumentException(e);} catch (UnsupportedEncodingException e) {e.printStackTrace();}

            }else {
                byte[] idPic = new byte[256];
                byte[] idInfoz = temp;

                // Bytes 3 to 258 of the payload form the 256-byte text block that every parser
                // below reads.
                System.arraycopy(idInfoz, 3, idPic, 0, idPic.length);

                // Two characters at offset 248 of the text block choose the parser: "I" and "J"
                // have their own extractors, and anything else, including null, goes to
                // IdCardParser.
                String id_type = IdentityCardZ.extract(idPic, 248, 2);

                if (id_type != null && id_type.equals("I")) {
                    Map<String, String> map = IdentityCardZ.extractFPRIDInfo(idPic, null);
                    idInfo.originalString = BytesToText.convert(idInfoz);
                    idInfo.originalBytes = idPic;
                    idInfo.idType = "I";
                    idInfo.chineseName = map.get("ID_CHINESE_NAME");
                    idInfo.englishName = map.get("ID_NAME");
                    idInfo.authorityCode = map.get("ID_ASSIGN_ORG");
                    idInfo.birth = map.get("ID_BIRTHDAY");
                    idInfo.birthPrim = idInfo.formatBirth(map.get("ID_BIRTHDAY"));
                    idInfo.cardNo = map.get("ID_NUMBER");
                    idInfo.nationality = map.get("ID_NATION_NAME");
                    idInfo.sex = map.get("ID_GENDER_NAME");
                    idInfo.issuanceDate = map.get("ID_VALID_FROM");
                    idInfo.expiryDate = map.get("ID_VALID_TO");
                } else if (id_type != null && id_type.equals("J")) {
                    Map<String, String> map = IdentityCardZ.extractGATIDInfo(idPic, null);
                    idInfo.originalString = BytesToText.convert(idInfoz);
                    idInfo.originalBytes = idPic;
                    idInfo.idType = "J";
                    idInfo.CertType = "";
                    idInfo.name = map.get("ID_NAME");
                    idInfo.address = map.get("ID_ADDRESS");
                    idInfo.authority = map.get("ID_ASSIGN_ORG");
                    idInfo.birth = map.get("ID_BIRTHDAY");
                    idInfo.birthPrim = idInfo.formatBirth(map.get("ID_BIRTHDAY"));
                    idInfo.cardNo = map.get("ID_NUMBER");
                    idInfo.PassCardNo = map.get("ID_ACESSNUM");

                    idInfo.PassNu = map.get("ID_SIGNNUM");

                    idInfo.period = map.get("ID_VALID_FROM") + "-" + map.get("ID_VALID_TO");
                    DebugLog.log(idInfo.period);
                    idInfo.periodPrim = idInfo.formatPeriod(map.get("ID_VALID_FROM"), map.get("ID_VALID_TO"));
                    idInfo.sex = map.get("ID_GENDER_NAME");
                    idInfo.periodStart=map.get("ID_VALID_FROM");
                    idInfo.periodEnd=map.get("ID_VALID_TO");
                    // The "J" layout takes its UUID from the reader serial and its time tag from
                    // the current time, not from the card.
                    idInfo.UUID=this.managerInfo.getSerialNumber();
                    idInfo.timeTag= ReaderUtil.INSTANCE.getCurrentTime();

                } else {
                    Map<String, String> map = IdCardParser.parseIdCard(idPic, null);
                    idInfo.originalString = BytesToText.convert(idInfoz);
                    idInfo.originalBytes = idPic;
                    idInfo.name = map.get("ID_NAME");
                    idInfo.address = map.get("ID_ADDRESS");
                    idInfo.authority = map.get("ID_ASSIGN_ORG");
                    idInfo.birth = map.get("ID_BIRTHDAY");
                    idInfo.birthPrim = idInfo.formatBirth(map.get("ID_BIRTHDAY"));
                    idInfo.cardNo = map.get("ID_NUMBER");
                    idInfo.ethnicity = map.get("ID_NATION_NAME");
                    idInfo.period = map.get("ID_VALID_FROM") + "-" + map.get("ID_VALID_TO");
                    DebugLog.log(idInfo.period);
                    idInfo.periodPrim = idInfo.formatPeriod(map.get("ID_VALID_FROM"), map.get("ID_VALID_TO"));
                    idInfo.sex = map.get("ID_GENDER_NAME");
                    idInfo.periodStart=map.get("ID_VALID_FROM");
                    idInfo.periodEnd=map.get("ID_VALID_TO");
                }

                // The photo length is a little-endian 16-bit value at offsets 260 and 261; bytes
                // 0x00 and 0x04 give 1024, and the photo is then copied from offset 262.
                int avatarLen = ((0xff & temp[260]) | ((0xff & temp[261]) << 8));
                DebugLog2.log("BTReaderDriver","len: " + avatarLen);
                byte[] avatar = new byte[avatarLen];
                System.arraycopy(temp, 262, avatar, 0, avatar.length);
                idInfo.avatar =avatar;
                // The 16-byte dn starts 3 bytes after the photo and is read only when present; for
                // a 1024-byte photo it occupies offsets 1289 to 1304, so the payload must be at
                // least 1305 bytes long.
                if (temp.length >= 262 + 3 + avatarLen + 16) {
                    byte[] dnTemp = new byte[16];
                    System.arraycopy(temp, 262 + 3 + avatarLen, dnTemp, 0, dnTemp.length);
                    idInfo.dn = HexUtil.bytesToHex(dnTemp, 0, 0, 16);
                    DebugLog2.log(idInfo.dn);
                }

                // The signed message is built only when a sign is configured in managerInfo;
                // otherwise msgIdInfo keeps its earlier value.
                if(this.managerInfo.getMashanggouSign()!=null&&!this.managerInfo.getMashanggouSign().equals("")) {
                    msgIdInfo = new IdentityCardMSG();
                    msgIdInfo.appToken = this.managerInfo.getMashanggouSign();
                    msgIdInfo.appKey = "YOUR_APP_KEY";

                    // "I" cards copy their foreign-card fields; all other cards copy name,
                    // address, issuer, birth and card number, and then the dates, sex and dn
                    // shared by both.
                    if (idInfo.idType != null && idInfo.idType.equals("I")) {
                        msgIdInfo.englishName=idInfo.englishName;
                        msgIdInfo.nationality=idInfo.nationality;
                        msgIdInfo.idType="I";
                        msgIdInfo.chineseName=idInfo.chineseName;
                        msgIdInfo.idCardVersion=idInfo.idCardVersion;
                        msgIdInfo.authorityCode=idInfo.authorityCode;
                        msgIdInfo.birth=idInfo.birth;
                        msgIdInfo.dn=idInfo.dn;
                        msgIdInfo.cardNo=idInfo.cardNo;
                        msgIdInfo.nationality=idInfo.nationality;
                        msgIdInfo.issuanceDate=idInfo.issuanceDate;
                        msgIdInfo.expiryDate=idInfo.expiryDate;
                        msgIdInfo.reservedTerm=idInfo.reservedTerm;

                    } else {
                        if (idInfo.idType != null && idInfo.idType.equals("J")) {
                            msgIdInfo.Name=idInfo.name;
                            msgIdInfo.Address=idInfo.address;
                            msgIdInfo.IssuedAt=idInfo.authority;
                            msgIdInfo.Born=idInfo.birth;
                            msgIdInfo.CardNo=idInfo.cardNo;
                            msgIdInfo.PassCardNo=idInfo.PassCardNo;
                            msgIdInfo.PassNu=idInfo.PassNu;
                            msgIdInfo.CertType=idInfo.CertType;
                        } else {
                            msgIdInfo.Name=idInfo.name;
                            msgIdInfo.Address=idInfo.address;
                            msgIdInfo.IssuedAt=idInfo.authority;
                            msgIdInfo.Born=idInfo.birth;
                            msgIdInfo.CardNo=idInfo.cardNo;
                            msgIdInfo.Nation=idInfo.ethnicity;

                        }
                        msgIdInfo.EffectedDate=idInfo.periodStart;
                        msgIdInfo.ExpiredDate=idInfo.periodEnd;
                        msgIdInfo.Sex = idInfo.sex;
                        msgIdInfo.Dn = idInfo.dn;
                    }

                    // The content signature is computed from the fields set above, before
                    // contentSign and the image fields are filled in.
                    Map<String, String> params = ReaderUtil.INSTANCE.buildCardParams(msgIdInfo);
                    String contentSign=ReaderUtil.INSTANCE.signParams(params);
                    msgIdInfo.contentSign=contentSign;
                    Log.i("BTReaderDriver", "sign:" + msgIdInfo.contentSign);
                    //获得图片Base64数据
                    String imgStr = "data:image/bmp;base64," + Base64.encodeToString(idInfo.avatar, Base64.NO_WRAP).replace("\n", "");
                    Log.i("BTReaderDriver", ""+imgStr);
                    msgIdInfo.avatar = imgStr;
                    // The photo signature is the MD5 of appKey, then appToken, then the full data
                    // URI, so all three must be set before this line.
                    msgIdInfo.photoSign = ReaderUtil.INSTANCE.md5(msgIdInfo.appKey + msgIdInfo.appToken + imgStr);
                    Log.i("BTReaderDriver", "imgsign:" + msgIdInfo.photoSign);
                }
            }

            // Without a callback the parsed record is discarded.
            if (callback == null)
                return;

            // The text bytes and photo are delivered before the full record; the photo callback
            // receives whatever the chosen branch stored.
            callback.idInfoText(idInfo.originalBytes);
            callback.idImage(idInfo.avatar);
            DebugLog.log("idImageLen:"+idInfo.avatar.length);
		}

        callback.idInfo(idInfo);
	}

    private void init() {
        // The singleton is configured with this driver's managerInfo, and the returned manager is
        // the one driverReaderId waits on and reads servers from.
        this.manager = ReaderManagerService.getManager().setManagerInfo(this.managerInfo);
        if (stateListener != null) {
            stateListener.stateChanged(STATE_READER_NONE);
            stateListener.stateChanged(STATE_NET_NONE);
        }
    }

    /**
     *设置相应参数
     */
    private void readIDPrepare() {

        try {
            // These write global ReaderSettings values, so they affect every reader that uses
            // those settings.
            ReaderSettings.setFlag1((byte)0x01);
            ReaderSettings.setFlag2((byte)0x01);
            ReaderSettings.setFlag3((byte)0x00);
            ReaderSettings.setMode((byte)0x01);
            ReaderSettings.setFlag5((byte)0x06);
            // readSN needs a connected reader; a failure here is caught below, leaving the
            // settings after this line unset.
            String serial = readSN();
            ReaderSettings.setSerial(HexUtil.hexToBytes(serial));
            String authCodeTemp = authCode.length() % 2 != 0 ? authCode + "" : authCode;
            ReaderSettings.setAuthKey(HexUtil.hexToBytes(authCodeTemp));
            // The serial hex and the formatted time are joined and then hex-decoded, so the time
            // string must also be hex digits.
            String timeTag = "" + serial + getTime();
            ReaderSettings.setTimeTag(HexUtil.hexToBytes(timeTag));
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    /***
     * 任何的读卡器操作都需要用的
     *
     **************************************************/
    public void cardPowerOff() throws IOException{
		checkReader();

		// Power-off command 0x13, with a check byte equal to the command byte; the reader's
		// response is ignored.
		ApduCommand c = new ApduCommand().setCmd((byte) 0x13).setParam((byte) 0x00).setCheck((byte)0x13);
		reader.transCmd(c);
    }

    public byte[] cardPowerOn() throws IOException{
		checkReader();

		ApduCommand c = reader.cardPowerOn();
		// A missing response or a nonzero status is reported as an IOException instead of
		// returning data.
		if(c == null || c.getStatus() != 0) throw new IOException("");
		
		return c.getData();
    }

	/***
	 * 任何的读卡器操作都需要用的
	 *
	 **************************************************/
	public String getReaderName() throws IOException{
		checkReader();

		// Sends the same 0x28 command as readSN but formats the response text instead of copying
		// its bytes.
		ApduCommand c = new ApduCommand().setCmd((byte) 0x28).setParam((byte) 0x00).setCheck((byte)0x28);
		c = reader.transCmd(c);
		if(c == null){
			return null;
		}
		byte[] data = c.getData();
		String readerName = new String(data);
		StringBuffer result =new StringBuffer("");
		try {
 			// Given "A00FB1000C8", this keeps 'A', turns hex "00F" into 15, keeps 'B', turns '1'
 			// into 1 and turns "000C8" into 200, padded to "00200", giving "A15B100200"; a short
 			// or non-hex response returns an empty string.
 			result.append(readerName.charAt(0));
 			result.append(String.valueOf(Integer.parseInt(readerName.substring(1,4),16)));
 			result.append(String.valueOf(readerName.charAt(4)));
 			result.append(String.valueOf(Integer.parseInt(String.valueOf(readerName.charAt(5)),16)));
			String s = String.valueOf(Integer.parseInt(readerName.substring(6,readerName.length()),16));
 			while(s.length() < 5){
 				s = "0" +s;
 			}
			result.append(s);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
		return "" + result;
	}

	public String readHardwareVersion() throws IOException{
		checkReader();

		ApduCommand c = new ApduCommand().setCmd((byte) 0x26).setParam((byte) 0x00).setCheck((byte)0x26);
		c = reader.transCmd(c);
		if(c == null)
			return null;

		byte[] data = c.getData();
		// Null means no response came back; an empty string means a response with no data.
		if(data != null)
			return new String(data);
		return "";
	}

	public String readSN() throws IOException{
		checkReader();

		ApduCommand c = new ApduCommand().setCmd((byte) 0x28).setParam((byte) 0x00).setCheck((byte)0x28);
		c = reader.transCmd(c);
		if(c == null)
			return null;
		
		byte[] data = c.getData();
		// The first 10 response bytes go to positions 6 to 15 of a 16-byte buffer whose first 6
		// bytes stay zero, producing 32 hex characters; a response shorter than 10 bytes throws.
		byte[] temp = new byte[16];
		System.arraycopy(data, 0, temp, 6, 10);
        return HexUtil.bytesToHex(temp, 0, 0, 16);
	
	}
	
	public byte[] transmitCard(byte[] cmd) throws IOException{
		checkReader();
		
		// The caller's APDU is wrapped as the data of command 0x12 and sent through transmitAPDU
		// rather than transCmd.
		ApduCommand c = new ApduCommand().setCmd((byte) 0x12).setParam((byte) 0x00).setData(cmd);
		c = reader.transmitAPDU(c);
		if(c == null || c.getStatus() != 0)
			throw new IOException("TransmitCard失败");

		return c.getData();
	}

	/***
	 * 读取身份证信息，需要传入超时时间
	 *
	 * @param timeoutMillis 超时
	 ****************************************************************/
	public int readId(long timeoutMillis) throws IOException{
		
		dianxinData = "";
		closed = false;
		// Holds ERR_SAM_ERROR until the read thread writes its result, so a timeout returns
		// ERR_SAM_ERROR; the array lets the anonymous thread set the value.
		int[] result = {ERR_SAM_ERROR,0};
		ReaderManagerService.getManager().setIsBusy(true);
		
		//启动读票线程
		Object monitor = new Object();
		// The caller holds monitor before starting the thread, so the thread's notify cannot come
		// before the wait begins.
		synchronized (monitor) {
			lastReadResult = -1;
			new Thread(){
				public void run() {
					try {
						result[0] = driverReaderId();
						result[1] = ReadIDCardDriver.ERR_SAM_ERROR;
					} finally {
						// The busy flag is cleared only when the read thread ends, so after a
						// timeout the manager stays busy while reading continues.
						ReaderManagerService.getManager().setIsBusy(false);//读取结束才空闲，超时返回时仍在读
					}
					synchronized (monitor) {
						monitor.notify();
					}
				}
			}.start();		
			try {
				// A timeout of 0 waits until the thread notifies; an interrupt turns the result
				// into ERR_AGAIN.
				monitor.wait(timeoutMillis);
			} catch (InterruptedException e) {
				result[0] = ERR_AGAIN;
				e.printStackTrace();
			}
		}
		
		return result[0];
	}

	/***
	 *
	 * 打开读卡器
	 *****************************************************************/
	public int openReader(){
		// A missing reader is reported as ERR_READER_BUSY; otherwise any open card session and the
		// reader are closed, ignoring errors, before reopening with the listener reattached.
		CardReader reader = this.reader;
		if (reader == null) {
			return ERR_READER_BUSY;
		}
		try {
			reader.closeId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        this.reader.setStateAdapter(stateListener);
        return this.reader.open();
	}
	/**
	 * Same as openReader() but opens by serial number and does not close an open card session
	 * first.
	 */
	public int openReader(String sn){
		CardReader reader = this.reader;
		if(reader == null)
			return ERR_READER_BUSY;
		try {
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        this.reader.setStateAdapter(stateListener);
        return this.reader.open(sn);
	}
	/***
	 *关闭读卡器
	 *****************************************************************/
	public void closeReader() {
		CardReader reader = this.reader;
		if(reader != null)
			reader.close();
		
		// Marked closed even when there was no reader to close.
		closed = true;
	}
	/***
	 *
	 * 设置服务器列表
	 * @param server
	 *****************************************************************/
	public void setManagerInfo(List<ReaderServerInfo> server) {
		// Replaces the manager's server list; driverReaderId copies that list at the start of each
		// read, and manager must be non-null here.
		manager.setServers(server);
	}

	public IdentityCardMSG getMsgIDInfo(){
		// The message built by the most recent idReturned that had a sign configured, or null if
		// none has been built.
		return this.msgIdInfo;
	}

}
