/*
 * Drives a card reader reached through a ReaderLink and routes its identity-card reads through
 * remote decoding servers. A caller opens the link with connect. connectWithTimeout then runs
 * connectToServer on a worker thread, which checks the link, configures ReaderSettings for one
 * account type, requests authorization and rotates through the configured servers. Each attempt
 * goes to connectOnce and a ServerSessionThread. Decoded payloads come back through parseIdCard,
 * which decrypts and parses them, pushes the card to the CardCallback and, when a sign token is
 * set, builds a signed IdentityCardMSG. Direct reader commands each check the link and exchange
 * one ApduCommand over it, and the stopped flag shared with disconnect can end the server retry
 * loop.
 */
package com.renletro.reader;

import android.util.Base64;

import com.renletro.bits.ByteConverter;
import com.renletro.bluetooth.Reader;
import com.renletro.codec.CryptoHelper;
import com.renletro.emv2.HexUtil;
import com.renletro.codec.IdCardParser;
import com.renletro.config.ReaderSettings;
import com.renletro.connect.BytesToText;
import com.renletro.icardreader.model.IdentityCardMSG;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.protocol.ApduCommand;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderDriver {

    public int readyState = 3;
    /**
     * Link to the reader; connect replaces it and disconnect closes it. Every reader command goes
     * through checkReader first, which throws only while this is null.
     */
    private ReaderLink link = null;
    /**
     * connectOnce waits on this monitor until the session thread reports a status time; the thread
     * is given this driver.
     */
    Object lock = new Object();
    /**
     * connectToServer waits on this monitor while managerService is still null.
     */
    private Object managerLock = new Object();
    /**
     * Status time copied from the last ServerSessionThread; connectWithTimeout resets it to -1
     * before each new attempt.
     */
    long lastStatusTime = 0;
    private String serialNo = "";
    public String lastUid = "";
    /**
     * Result of the most recent connectOnce; it starts at -7, the same value connectWithTimeout
     * returns when its wait ends first.
     */
    private int lastResult = -7;
    ManagerInfo managerInfo;
    /**
     * Set by probeReader when the reader answers an empty raw command with more than two bytes;
     * disconnect then sends that raw command instead of calling link.stop().
     */
    boolean useRawCmd = false;
    Reader reader = new Reader();
    String sessionTag = "";
    /**
     * Signed message from the last parseIdCard call that had a sign token; later reads without a
     * token leave the previous value in place for getIdCard.
     */
    private IdentityCardMSG identityMsg;
    private String[] fields = new String[]{"", "", "", "", ""};

    /**
     * 重试次数，可自己定义
     * 默认重试2次
     */
    public int retryLimit = 2;
    public long lastTimeMillis = 0;
    public long elapsedMillis = 0;
    /**
     * Reply to the empty raw command, stored by probeReader so that it and readKeyBlock reuse it
     * instead of sending again; nothing in this class clears it.
     */
    public byte[] cachedResponse;
    /**
     * Consulted after each failed server attempt; when null, connectToServer stops rotating after
     * the first failed attempt.
     */
    private RetryPolicy retryPolicy;
    ReaderEventListener stateListener;
    CardCallback infoListener;
    /**
     * Set by disconnect; it suppresses a second stop command and ends connectToServer's retry loop
     * at its next check.
     */
    boolean stopped;
    ReaderManagerService managerService;
    private IDecodeIDServerListener serverListener;


    // 标识符
    static final UUID serviceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Decryption key, hex-decoded from managerInfo.key() in the constructor and again before each
     * decrypt in parseIdCard.
     */
    private byte[] key;

    /**
     * bindManager runs before the key is decoded, so the state listener already receives states 0
     * and 4 during construction; managerInfo must be non-null because its key is read here.
     */
    public ReaderDriver(String serialNumber,
                        CardCallback infoListener,
                        ReaderEventListener stateListener,
                        RetryPolicy retryPolicy,
                        ManagerInfo managerInfo) {
        serialNo = serialNumber;
        this.infoListener = infoListener;
        this.stateListener = stateListener;
        this.retryPolicy = retryPolicy;
        this.managerInfo = managerInfo;
        bindManager();
        key = HexUtil.hexToBytes(managerInfo.key());
    }

    /**
     * Connect to server once
     */
    private int connectOnce(SamChannel samChannel) {
        // Without a link no session can start, so -1 is returned at once.
        if (link == null) {
            return -1;
        }

        int result;
        // The session thread gets this driver, the link and the channel; its status time stays -1
        // until it has an outcome.
        ServerSessionThread readerThread = new ServerSessionThread(this, link, samChannel);
        try {
            readerThread.start();
            synchronized (lock) {
                try {
                    // The condition is re-checked after every wakeup, so an unrelated notify on
                    // lock does not end the wait; it ends only once the status time differs from
                    // -1.
                    while (readerThread.getStatusTime() == -1) {
                        lock.wait();
                    }
                } catch (InterruptedException e1) {
                    // An interrupt is only printed; control moves on to the finally block, which
                    // collects whatever the thread reports at that moment.
                    e1.printStackTrace();
                }
            }
        } catch (Throwable ignored) {
        } finally {
            // The thread is interrupted whether or not it finished, and its status time and result
            // are read afterwards, so the returned code is the thread's latest value.
            readerThread.interrupt();
            lastStatusTime = readerThread.getStatusTime();
            result = readerThread.getResult();
        }
        return result;
    }


    /**
     * Handle identity card info
     */
    void parseIdCard(ApduCommand apdu) {
        // body starts as the raw payload and is replaced by the decrypted bytes when either
        // condition below holds.
        byte[] body = apdu.getData();
        // Command 0xF4 payloads are decrypted in every case; other commands are decrypted only
        // when authorization is on and a key is configured.
        if (apdu.getCommand() == (byte) 0xF4) {
            //0xF4为电量指令
            key = HexUtil.hexToBytes(managerInfo.key());
            CryptoHelper dc = new CryptoHelper();
            body = dc.decrypt(apdu.getData(), key);
        } else if (managerInfo.authorise() == true && !(managerInfo.key() == null || managerInfo.key().equals(""))) {
            key = HexUtil.hexToBytes(managerInfo.key());
            CryptoHelper dc = new CryptoHelper();
            body = dc.decrypt(apdu.getData(), key);
        }
        IdentityCardZ identityCard = new IdentityCardZ();
        // With no key configured, the payload is kept undecoded and the listener later gets only
        // idInfo, without idInfoText or idImage.
        if (managerInfo.key() == null || managerInfo.key().equals("")) {
            identityCard.originalStringNotDecode = new String(apdu.getData());
            identityCard.originalBytesNotDecode = apdu.getData();
            if (infoListener == null) {
                return;
            }
        } else {
            // For this access account the body is JSON text, yet the 256 bytes from offset 3 are
            // still copied as originalBytes, so body must hold at least 259 bytes or arraycopy
            // throws.
            if (managerInfo.accessAccount().equals("china_mobile")) {
                // 身份证信息
                byte[] IData = new byte[256];
                System.arraycopy(body, 3, IData, 0, 256);
                try {
                    String str = new String(body, "UTF-8");
                    System.out.println(str);
                    //处理字符串
                    JSONObject jsonObject = new JSONObject(str);
                    identityCard.originalString = BytesToText.toText(body);
                    identityCard.originalBytes = IData;
                    identityCard.name = jsonObject.getString("name");
                    identityCard.address = jsonObject.getString("address");
                    identityCard.authority = jsonObject.getString("authority");
                    identityCard.birth = jsonObject.getString("birth");
                    identityCard.birthPrim = identityCard.formatBirth(jsonObject.getString("birth"));
                    identityCard.cardNo = jsonObject.getString("cardNo");
                    identityCard.ethnicity = jsonObject.getString("ethnicity");
                    identityCard.period = jsonObject.getString("period");
                    // period must contain a dash: for "A-B", periodStart is "A" and periodEnd is
                    // "B". Without a dash, dates[1] throws ArrayIndexOutOfBoundsException, which
                    // the handlers below do not catch.
                    String[] dates = identityCard.period.split("-");
                    identityCard.periodStart = dates[0];
                    identityCard.periodEnd = dates[1];
                    identityCard.periodPrim = identityCard.formatPeriod(identityCard.periodStart, identityCard.periodEnd);
                    identityCard.sex = jsonObject.getString("");
                    // The raw period and birth strings are overwritten with their formatted forms.
                    identityCard.period = identityCard.periodPrim;
                    identityCard.birth = identityCard.birthPrim;
                    identityCard.sex = identityCard.sex.equals("1") ? "" : "";
                    // The portrait arrives base64-encoded in the picture field and is decoded to
                    // bytes here.
                    identityCard.avatar = Base64.decode(jsonObject.getString("picture"), Base64.DEFAULT);
                    identityCard.dn = jsonObject.getString("");
                    identityCard.UUID = jsonObject.getString("UUID");
                    identityCard.nfcSignature = jsonObject.getString("nfcSignature");
                    identityCard.timeTag = jsonObject.getString("timeTag");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON errors are rethrown as IllegalArgumentException, so no listener call
                    // happens. An encoding failure is only printed, and execution goes on to the
                    // listener calls.
                    throw new IllegalArgumentException(e);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // 身份证信息长256个字节
                byte[] IData = new byte[256];
                System.arraycopy(body, 3, IData, 0, 256);
                String cardType = IdentityCardZ.extract(IData, 248, 2);//判断证件类型
                if (cardType != null && cardType.equals("I")) {
                    Map<String, String> mapFPRID = IdentityCardZ.extractFPRIDInfo(IData, null);
                    identityCard.originalString = BytesToText.toText(body);
                    identityCard.originalBytes = IData;
                    identityCard.idType = "I";
                    identityCard.chineseName = mapFPRID.get("ID_CHINESE_NAME");
                    identityCard.englishName = mapFPRID.get("ID_NAME");
                    identityCard.authorityCode = mapFPRID.get("ID_ASSIGN_ORG");
                    identityCard.birth = mapFPRID.get("ID_BIRTHDAY");
                    identityCard.birthPrim = identityCard.formatBirth(mapFPRID.get("ID_BIRTHDAY"));
                    identityCard.cardNo = mapFPRID.get("ID_NUMBER");
                    identityCard.nationality = mapFPRID.get("ID_NATION_NAME");
                    identityCard.sex = mapFPRID.get("ID_GENDER_NAME");
                    identityCard.issuanceDate = mapFPRID.get("ID_VALID_FROM");
                    identityCard.expiryDate = mapFPRID.get("ID_VALID_TO");
                } else if (cardType != null && cardType.equals("J")) {
                    Map<String, String> mapGATID = IdentityCardZ.extractGATIDInfo(IData, null);
                    identityCard.originalString = BytesToText.toText(body);
                    identityCard.originalBytes = IData;
                    identityCard.idType = "J";
                    identityCard.CertType = "";
                    identityCard.name = mapGATID.get("ID_NAME");
                    identityCard.address = mapGATID.get("ID_ADDRESS");
                    identityCard.authority = mapGATID.get("ID_ASSIGN_ORG");
                    identityCard.birth = mapGATID.get("ID_BIRTHDAY");
                    identityCard.birthPrim = identityCard.formatBirth(mapGATID.get("ID_BIRTHDAY"));
                    identityCard.cardNo = mapGATID.get("ID_NUMBER");
                    identityCard.PassCardNo = mapGATID.get("ID_ACESSNUM");
                    identityCard.PassNu = mapGATID.get("ID_SIGNNUM");
                    identityCard.period = mapGATID.get("ID_VALID_FROM") + "-" + mapGATID.get("ID_VALID_TO");
                    DebugLog.print(identityCard.period);
                    identityCard.periodPrim = identityCard.formatPeriod(mapGATID.get("ID_VALID_FROM"), mapGATID.get("ID_VALID_TO"));
                    identityCard.sex = mapGATID.get("ID_GENDER_NAME");
                    identityCard.periodStart = mapGATID.get("ID_VALID_FROM");
                    identityCard.periodEnd = mapGATID.get("ID_VALID_TO");
                    // For J cards, UUID and timeTag come from the manager's serial number and the
                    // current time, not from the payload.
                    identityCard.UUID = managerInfo.getSerialNumber();
                    identityCard.timeTag = ReaderUtil.INSTANCE.getCurrentTime();
                } else {
                    Map<String, String> map = IdCardParser.parseIdCard(IData, null);
                    identityCard.originalString = BytesToText.toText(body);
                    identityCard.originalBytes = IData;
                    identityCard.name = map.get("ID_NAME");
                    identityCard.address = map.get("ID_ADDRESS");
                    identityCard.authority = map.get("ID_ASSIGN_ORG");
                    identityCard.birth = map.get("ID_BIRTHDAY");
                    identityCard.birthPrim = identityCard.formatBirth(map.get("ID_BIRTHDAY"));
                    identityCard.cardNo = map.get("ID_NUMBER");
                    identityCard.ethnicity = map.get("ID_NATION_NAME");
                    identityCard.period = map.get("ID_VALID_FROM") + "-" + map.get("ID_VALID_TO");
                    DebugLog.print(identityCard.period);
                    identityCard.periodPrim = identityCard.formatPeriod(map.get("ID_VALID_FROM"), map.get("ID_VALID_TO"));
                    identityCard.sex = map.get("ID_GENDER_NAME");
                    identityCard.periodStart = map.get("ID_VALID_FROM");
                    identityCard.periodEnd = map.get("ID_VALID_TO");
                }
                // 头像信息解析
                int nPicLen = body.length >= 256 + 6 ? (body[260] & 0xFF) + ((body[261] & 0xFF) << 8) : -1;
                DebugLog2.debug("BTReaderDriver", "len: " + nPicLen);
                // A length that is negative or runs past the body ends the parse before any
                // listener call, so the card is not delivered at all.
                if (nPicLen < 0 || nPicLen > body.length - (256 + 6)) {
                    DebugLog2.error("BTReaderDriver", "invalid picture length: " + nPicLen);
                    return;
                }
                byte[] imgBData = new byte[nPicLen];
                // The portrait starts right after the 256-byte block and six surrounding bytes, at
                // offset 262.
                System.arraycopy(body, 256 + 6, imgBData, 0, imgBData.length);
                identityCard.avatar = imgBData;
                // dn信息解析
                if (body.length >= (6 + 256 + nPicLen + 3 + 16)) {
                    byte[] dnBData = new byte[16];
                    System.arraycopy(body, (6 + 256 + nPicLen + 3), dnBData, 0, dnBData.length);
                    identityCard.dn = HexUtil.bytesToHex(dnBData, 0, 0, dnBData.length);
                    DebugLog2.log(identityCard.dn);
                }

                //码上购信息
                if (!(managerInfo.getMashanggouSign() == null || managerInfo.getMashanggouSign().equals(""))) {
                    identityMsg = new IdentityCardMSG();
                    identityMsg.appToken = managerInfo.getMashanggouSign();
                    identityMsg.appKey = "YOUR_APP_KEY";

                    //获取字段和字段值
                    if ((identityCard.idType != null) && identityCard.idType.equals("I")) {
                        identityMsg.englishName = identityCard.englishName;
                        identityMsg.nationality = identityCard.nationality;
                        identityMsg.idType = "I";
                        identityMsg.chineseName = identityCard.chineseName;
                        identityMsg.idCardVersion = identityCard.idCardVersion;
                        identityMsg.authorityCode = identityCard.authorityCode;
                        identityMsg.birth = identityCard.birth;
                        identityMsg.dn = identityCard.dn;
                        identityMsg.cardNo = identityCard.cardNo;
                        identityMsg.nationality = identityCard.nationality;
                        identityMsg.issuanceDate = identityCard.issuanceDate;
                        identityMsg.expiryDate = identityCard.expiryDate;
                        identityMsg.reservedTerm = identityCard.reservedTerm;
                    } else {
                        if ((identityCard.idType != null) && identityCard.idType.equals("J")) {
                            identityMsg.Name = identityCard.name;
                            identityMsg.Address = identityCard.address;
                            identityMsg.IssuedAt = identityCard.authority;
                            identityMsg.Born = identityCard.birth;
                            identityMsg.CardNo = identityCard.cardNo;
                            identityMsg.PassCardNo = identityCard.PassCardNo;
                            identityMsg.PassNu = identityCard.PassNu;
                            identityMsg.CertType = identityCard.CertType;
                        } else {
                            identityMsg.Name = identityCard.name;
                            identityMsg.Address = identityCard.address;
                            identityMsg.IssuedAt = identityCard.authority;
                            identityMsg.Born = identityCard.birth;
                            identityMsg.CardNo = identityCard.cardNo;
                            identityMsg.Nation = identityCard.ethnicity;
                        }
                        identityMsg.EffectedDate = identityCard.periodStart;
                        identityMsg.ExpiredDate = identityCard.periodEnd;
                        identityMsg.Sex = identityCard.sex;
                        identityMsg.Dn = identityCard.dn;
                    }

                    //签名 信息
                    Map<String, String> sortMap = ReaderUtil.buildCardParams(identityMsg);
                    String signStr = ReaderUtil.signParams(sortMap);

                    identityMsg.contentSign = signStr;
                    DebugLog2.debug("BTReaderDriver", "sign:" + signStr);

                    //头像 签名 信息
                    String eBitmap = Base64.encodeToString(identityCard.avatar, Base64.NO_WRAP);
                    eBitmap = eBitmap.replace("\n", "");
                    eBitmap = "data:image/bmp;base64," + eBitmap;
                    DebugLog2.debug("BTReaderDriver", eBitmap + "");
                    identityMsg.avatar = eBitmap;
                    identityMsg.photoSign = ReaderUtil.md5(identityMsg.appKey + identityMsg.appToken + eBitmap);
                    DebugLog2.debug("BTReaderDriver", "imgsign:" + identityMsg.photoSign);
                }
            }
            //广播到APP
            if (infoListener == null) {
                return;
            }
            // With a key configured, the listener gets three calls in order: the 256-byte text
            // block, the portrait bytes, then the whole card.
            infoListener.idInfoText(identityCard.originalBytes);
            infoListener.idImage(identityCard.avatar);
            DebugLog.print("idImageLen:" + identityCard.avatar.length);
            infoListener.idInfo(identityCard);
            return;
        }

        //infoListener 不为null 时广播到APP
        if (infoListener == null)
            return;
        // Reached only on the no-key path, which delivers the undecoded card through idInfo alone.
        infoListener.idInfo(identityCard);
    }

    /**
     * Sends one request frame over a new TCP socket and returns the body of the single reply
     * frame. It returns null when connecting, writing or reading fails.
     */
    final byte[] exchangeWithServer(byte[] sendArr, String serverIp, int port) {
        DataOutputStream outputStream = null;
        DataInputStream dataInputStream = null;
        byte[] result = null;
        Socket socket = null;
        try {
            DebugLog2.debug("BTReaderDriver", "flag:" + HexUtil.bytesToHex(sendArr, 0, 0, sendArr.length));
            socket = new Socket();
            socket.setTrafficClass(0x12);
            socket.setReceiveBufferSize(64);
            socket.setSendBufferSize(64);
            socket.setTcpNoDelay(true);
            // Each blocking read gives up after 7 s without data and the connect after 4 s; a
            // timeout surfaces as an IOException and leads to a null result.
            socket.setSoTimeout(7000);
            socket.bind(null);
            socket.connect((new InetSocketAddress(serverIp, port)), 4000);
            DebugLog2.debug("BTReaderDriver", serverIp + ":" + port);
            outputStream = new DataOutputStream(socket.getOutputStream());
            outputStream.write(sendArr, 0, sendArr.length);
            outputStream.flush();
            dataInputStream = new DataInputStream(socket.getInputStream());
            // The reply layout is a 2-byte head, a 2-byte length, a command type, a command, the
            // body and one trailing byte. The length counts the two command bytes plus the body,
            // so nLen 10 means an 8-byte body.
            byte[] head = new byte[2];
            dataInputStream.readFully(head);
            byte[] lenArr = new byte[2];
            dataInputStream.readFully(lenArr);
            int nLen = ByteConverter.readIntFromBytes(false, 0, 2, lenArr);
            // A length below 2 cannot cover the two command bytes and would give a negative body
            // size, so it is raised as an IOException and the method returns null.
            if (nLen < 2) {
                throw new IOException("invalid response length: " + nLen);
            }
            byte cmdType = dataInputStream.readByte();
            byte cmd = dataInputStream.readByte();
            byte[] body = new byte[nLen - 2];
            dataInputStream.readFully(body);
            // The trailing byte is kept as the command's checksum.
            byte xor = dataInputStream.readByte();

            ApduCommand ac = new ApduCommand().setCommand(cmdType).setParam(cmd).setHead(head).setChecksum(xor).setData(body);
            DebugLog2.debug("BTReaderDriver", "return key length:" + ac.toBytes().length);

            result = ac.getData();
        } catch (SocketException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // Streams and socket are closed whether the exchange succeeded or not; a close failure
            // is only printed.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Used by configureCard as the suffix of the hex session seed.
     */
    public static String currentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Attaches managerInfo to the shared ReaderManagerService and, if a listener is set, reports
     * states 0 then 4.
     */
    private void bindManager() {
        managerService = ReaderManagerService.getManager().setManagerInfo(managerInfo);
        if (stateListener != null) {
            stateListener.stateChanged(0);
            stateListener.stateChanged(4);
        }
    }

    /**
     * 连接服务器，需要放入子线程中，耗时操作
     *
     * @return
     */
    final int connectToServer() {
        // A new random id is generated and stored as the sign random before any check, so every
        // call uses a fresh value.
        GuidUtils.getInstance().newRandom();
        String ciphertext = GuidUtils.getInstance().getCurrentId();
        managerInfo.setSignRandom(ciphertext);

        managerInfo.setConnectMethod(1);

        try {
            // 检查读写器状态
            checkReader();

            // Only for this access account is the reader configured through ReaderSettings before
            // the server session; configureCard swallows its own errors.
            if (managerInfo.accessAccount().equals("unicom_china")) {
                configureCard();
            }
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog2.error("BTReaderDriver", e.getMessage());

            DebugLog.print(e.getMessage());
            return -1;
        }

        SamChannel samChannel = new SamChannel(stateListener);
        try {
            // Waits for bindManager's managerService; the null check after the wait returns -10 if
            // it is still missing.
            synchronized (managerLock) {
                if (managerService == null) {
                    managerLock.wait();
                }
            }
            if (managerService == null) {
                return -10;
            }
            // A non-zero authorization code ends the call with -11 before any server is tried.
            int authCode = ReaderAuth.INSTANCE.requestAuth(managerInfo);
            if (authCode != 0) {
                DebugLog2.error("BTReaderDriver", "reqAuth : " + authCode);
                return -11;
            }
            List<ReaderServerInfo> serverList = managerInfo.theSetServer();
            if (serverList == null || serverList.size() == 0) {
                return -10;
            }
            // Rotation starts at the saved server index and ends at the one before it, wrapping
            // around. With 3 servers and saved index 1, the order is 1, 2, 0 (sEnd 0); with saved
            // index 0, it is 0, 1, 2 (sEnd 2).
            int sIndex = managerService.getServerIndex();
            int sEnd = sIndex;
            if (sEnd > 0) {
                sEnd--;
            } else {
                sEnd = serverList.size() - 1;
            }
            // shouldRetry is 1 only for the first attempt, so a -8 result returns at once only
            // then; later -8 results keep the loop going.
            int shouldRetry = 1;
            stopped = false;
            int highIdx = 0;
            int tryCountPServ = 0;
            int tryCountWorkServ = 0;
            while (true) {
                // The first pass selects the starting server. After that the server changes only
                // after retryLimit consecutive attempts on it, and reaching sEnd with those
                // attempts used up ends the loop.
                if (tryCountWorkServ == 0) {
                    samChannel.setServer(serverList.get(sIndex % serverList.size()));
                } else if (tryCountPServ >= retryLimit) {
                    // 所有服务器都已尝试
                    if (sIndex == sEnd) {
                        break;
                    }
                    sIndex++;
                    if (sIndex >= serverList.size()) {
                        sIndex = 0;
                    }
                    DebugLog.print("" + samChannel.getServer() + "] 已经连续 2 次失败，切换到下一个服务器");
                    DebugLog2.debug("BTReaderDriver", "" + samChannel.getServer() + "] 已经连续 2 次失败，切换到下一个服务器");
                    samChannel.setServer(serverList.get(sIndex % serverList.size()));
                    tryCountPServ = 0;
                }
                //空闲50ms
                try {
                    // A 50 ms pause comes before every attempt, including the first; an interrupt
                    // here is ignored.
                    Thread.sleep(10 * 5);
                } catch (InterruptedException e) {

                }
                DebugLog.print("" + samChannel.getServer() + "");
                tryCountWorkServ++;
                DebugLog.print("" + tryCountWorkServ + "");

                // Before each attempt the listener learns the host, port and 1-based attempt
                // number on the current server.
                if (serverListener != null) {
                    serverListener.getThisServer(samChannel.getServer().host(), samChannel.getServer().port(), tryCountPServ + 1);
                }
                lastResult = connectOnce(samChannel);
                tryCountPServ++;
                DebugLog2.debug("BTReaderDriver", "tryCountPServ:" + tryCountPServ);
                // && binds tighter than ||, so this reads as (first attempt and -8) or -10 or -11
                // or any positive code. Each of these is returned at once without trying other
                // servers.
                boolean shouldLower = shouldRetry != 0 && lastResult == -8
                        || lastResult == -10
                        || lastResult == -11
                        || lastResult > 0;
                if (shouldLower) {
                    return lastResult;
                }
                // Success stores the current index, so the next call starts from the server that
                // worked.
                if (lastResult == 0) {
                    managerService.saveServerIndex(sIndex);
                    return lastResult;
                }
                // The loop ends when there is no retry policy, when the policy declines attempt
                // tryCountWorkServ + 1, or once disconnect has set stopped. The preferred servers
                // below are then tried.
                if (retryPolicy == null) {
                    break;
                }
                if (!retryPolicy.tryAgain(tryCountWorkServ + 1)) {
                    break;
                }
                if (stopped) {
                    break;
                }
                shouldRetry = 0;
            }
            // Except for the excluded account, and only when the manager's host is set, each
            // server from a copy of preferServers() is tried once in order until one returns 0.
            // lastResult ends as the last attempt's code.
            if (!managerInfo.accessAccount().equals("china_telecom")) {
                // 依次尝试首选服务器
                if (managerService.getManagerInfo().host() != null && !managerService.getManagerInfo().host().equals("")) {
                    List<ReaderServerInfo> readerServerInfos = new ArrayList<>(managerService.getManagerInfo().preferServers());
                    while (highIdx < readerServerInfos.size()) {
                        samChannel.setServer(readerServerInfos.get(highIdx));
                        lastResult = connectOnce(samChannel);
                        if (lastResult == 0)
                            break;
                        highIdx++;
                    }
                }
            }
            return lastResult;
        } catch (InterruptedException e) {
            e.printStackTrace();
            DebugLog2.error("BTReaderDriver", e.getMessage());

            DebugLog.print(e.getMessage());

            return -5;
        } finally {
            disconnect();
            samChannel.close();
        }
    }

    private void checkReader() throws IOException {
        // Throws only when there is no link; a link whose state is not 3 is logged and the command
        // still proceeds.
        if (link == null || link.getState() != 3) {
            if (link == null) {
                DebugLog.print("reader null");
                throw new IOException("");
            } else {
                DebugLog.print("reader state: " + link.getState());
            }
        }
    }

    /**
     * Fills ReaderSettings with fixed mode bytes, the reader UID, the hex-decoded serial number
     * and a session seed made of the UID followed by the timestamp. Any failure, including a
     * failed UID read, is printed and ignored, so connectToServer continues.
     */
    private void configureCard() {
        try {
            ReaderSettings.setAccessMode((byte) 0x01);
            ReaderSettings.setChannelMode((byte) 0x01);
            ReaderSettings.setAuthMode((byte) 0x00);
            ReaderSettings.setSlotMode((byte) 1);
            ReaderSettings.setCardType((byte) 0x06);
            String uid = readUid();
            ReaderSettings.setReaderUid(HexUtil.hexToBytes(uid));
            String serial = this.serialNo.length() % 2 != 0 ? this.serialNo + "" : this.serialNo;
            ReaderSettings.setSerialNumber(HexUtil.hexToBytes(serial));
            ReaderSettings.setSessionSeed(HexUtil.hexToBytes("" + uid + currentTimestamp()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接读写器
     *
     * @param maxWaitMillis 超时时间（毫秒）
     * @return 连接结果
     */
    public int connectWithTimeout(long maxWaitMillis) throws IOException {
        // Resets the UID and stop flag for a fresh attempt and marks the manager busy for its
        // duration.
        lastUid = "";
        stopped = false;
        ReaderManagerService.getManager().setIsBusy(true);
        Object monitor = new Object();
        // ret is an array so the anonymous thread can write the result; it stays -7 if the wait
        // ends before connectToServer returns.
        int[] ret = new int[]{-7, 0};
        // The monitor is held while the thread starts, so its notifyAll cannot run until wait
        // releases the monitor. The completion signal therefore cannot be missed.
        synchronized (monitor) {
            lastStatusTime = -1;
            Thread connectThread = new Thread() {
                @Override
                public void run() {
                    ret[0] = connectToServer();
                    synchronized (monitor) {
                        monitor.notifyAll();
                    }
                }
            };
            connectThread.start();
            try {
                // Returns on completion or after maxWaitMillis; 0 waits without limit, as
                // Object.wait defines. The disconnect in finally also sets stopped, so a worker
                // still retrying stops at its next check.
                monitor.wait(maxWaitMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                disconnect();
            }
        }
        ReaderManagerService.getManager().setIsBusy(false);
        return ret[0];
    }


    /**
     * 连接指定地址的读写器
     */
    public int connect(String macAddress) {
        // Any previous link is closed before a new one is created, and the new link's connect
        // result is returned unchanged.
        if (link == null) {
            link = new ReaderLink(stateListener);
        } else {
            try {
                link.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            link = new ReaderLink(stateListener);
        }
        return link.connect(macAddress);
    }

    /**
     * The stop command goes out only while stopped is false, so repeated calls skip it, but the
     * link is closed on every call.
     */
    public void disconnect() {
        try {
            if (link != null) {
                if (stopped == false) {
                    if (useRawCmd) {
                        final byte[] a = {};
                        link.send_cmd_to_reader(a);
                    } else {
                        link.stop();
                    }
                    DebugLog2.debug("BTReaderDriver", "");
                }
                link.close();
            }
            stopped = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置服务器监听
     *
     * @param serverListener
     */
    public void setServerListener(IDecodeIDServerListener serverListener) {
        this.serverListener = serverListener;
    }

    /**
     * Wraps the caller's APDU in command 0x12 and returns the reply data; a missing reply or any
     * non-zero status throws IOException.
     */
    public byte[] transmitCard(byte[] apdu)
            throws IOException {
        checkReader();
        ApduCommand ac = new ApduCommand().setCommand((byte) 0x12).setParam((byte) 00).setData(apdu);
        ac = link.transmit(ac);
        if (ac == null || ac.getStatus() != (byte) 00) {
            throw new IOException("TransmitCard失败");
        }
        return ac.getData();
    }

    /**
     * Sends command 0x28 and copies the first 10 reply data bytes into bytes 6 to 15 of a 16-byte
     * buffer, leaving bytes 0 to 5 zero, then hex-encodes the buffer. A missing reply gives null,
     * and the data must hold at least 10 bytes.
     */
    public String readUid() throws IOException {
        checkReader();
        ApduCommand ac = new ApduCommand().setCommand((byte) 0x28).setParam((byte) 00).setChecksum((byte) 0x28);
        ac = link.transmit(ac);
        if (ac == null) {
            return null;
        }
        byte[] data2 = ac.getData();
        byte[] uidBytes = new byte[16];
        System.arraycopy(data2, 6 - 6, uidBytes, 6, 10);
        String uid = HexUtil.bytesToHex(uidBytes, 0, 0, uidBytes.length);
        return uid;
    }

    /**
     * Passes the key to the Reader instance; the decryption key used in parseIdCard is separate
     * and comes from managerInfo.
     */
    public void setReaderKey(byte[] key) {
        reader.setKey(key);
    }

    /**
     * Uses the same command 0x28 as readUid but reads the data as text. Character 0 is kept,
     * characters 1 to 3 are hex turned to decimal, character 4 is kept, character 5 is one hex
     * digit, and the rest is hex padded to five decimal digits. For example, "A0FFB3001F" gives
     * "A255B300031". Any parse failure returns an empty string.
     */
    public String readCardNumber() throws IOException {
        checkReader();
        ApduCommand ac = new ApduCommand().setCommand((byte) 0x28).setParam((byte) 00).setChecksum((byte) 0x28);
        ac = link.transmit(ac);
        if (ac == null) {
            return null;
        }
        byte[] data2 = ac.getData();
        String data3 = new String(data2);
        StringBuffer sb = new StringBuffer("");
        String car_loc;
        try {
            StringBuffer prefix = sb.append(data3.charAt(0)).append(String.valueOf(Integer.parseInt(data3.substring(1, 4), 16))).append(String.valueOf(data3.charAt(4)))
                    .append(String.valueOf(Integer.parseInt(String.valueOf(data3.charAt(5)), 16)));
            // 末段补零到5位
            String tail = String.valueOf(Integer.parseInt(data3.substring(6, data3.length()), 16));
            while (tail.length() < 5) {
                tail = "0" + tail;
            }
            car_loc = prefix.append(tail).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return "" + car_loc.toString();
    }

    /**
     * 读取版本号
     *
     * @return
     * @throws IOException
     */
    public String readVersion() throws IOException {
        // Command 0x26; the reply data is decoded as text with the platform charset. A missing
        // reply gives null, and a reply without data gives an empty string.
        checkReader();
        ApduCommand ac = new ApduCommand().setCommand((byte) 0x26).setParam((byte) 00).setChecksum((byte) 0x26);
        ac = link.transmit(ac);
        if (ac == null) {
            return null;
        }
        String ver = null;
        byte[] data = ac.getData();
        if (data != null) {
            ver = new String(data);
        }
        if (ver == null) {
            ver = "";
        }
        return ver;
    }

    /**
     * Command 0x11; a missing reply or a non-zero status is logged as hex and thrown as
     * IOException, otherwise the reply data is returned.
     */
    public byte[] powerOn() throws IOException {
        checkReader();
        ApduCommand ac = new ApduCommand().setCommand((byte) 0x11).setParam((byte) 00).setChecksum((byte) 0x11);
        ac = link.transmit(ac);
        if (ac == null || ac.getStatus() != (byte) 00) {
            String msg = "";
            if (ac != null) {
                DebugLog2.debug("BTReaderDriver", "" + HexUtil.bytesToHex(ac.toBytes(), 0, 0, ac.toBytes().length));
                msg = "" + HexUtil.bytesToHex(ac.toBytes(), 0, 0, ac.toBytes().length);
            } else {
                DebugLog2.debug("BTReaderDriver", "上电返回为空 ");
            }
            DebugLog.print(msg);
            throw new IOException("");
        }
        return ac.getData();
    }

    /**
     * Command 0x13; the reply is not used.
     */
    public void powerOff() throws IOException {
        checkReader();
        ApduCommand ac = new ApduCommand().setCommand((byte) 0x13).setParam((byte) 00).setChecksum((byte) 0x13);
        ac = link.transmit(ac);
    }

    /**
     * Command 0xF4. The float at offset 0 is mapped linearly so that 3.4 gives 0 and 4.7 gives 1;
     * for example, 4.05 gives 0.65 / 1.3 = 0.5. The result is not clamped, so readings outside
     * that range give values below 0 or above 1.
     */
    public double readBattery() throws IOException {
        checkReader();
        ApduCommand ac = new ApduCommand().setCommand((byte) 0xF4).setChecksum((byte) 0xF4);
        ac = link.transmit(ac);
        if (ac == null || ac.getStatus() != (byte) 00) {
            String msg = "";
            if (ac != null) {
                DebugLog2.debug("BTReaderDriver", "" + HexUtil.bytesToHex(ac.toBytes(), 0, 0, ac.toBytes().length));
                msg = "" + HexUtil.bytesToHex(ac.toBytes(), 0, 0, ac.toBytes().length);
            } else {
                DebugLog2.debug("BTReaderDriver", "电量返回为空 ");
            }
            DebugLog.print(msg);
            throw new IOException("");
        }
        double battery = ReaderUtil.readFloat(ac.getData(), 0);
        battery = (battery - 3.4) / (4.7 - 3.4);
        return battery;
    }


    /**
     * 探测当前读写器工作模式
     */
    public boolean probeReader() {
        // Only until a reply longer than two bytes is cached does this send the empty raw command.
        // After that the cached reply decides, so the result stays true.
        byte[] result = cachedResponse;
        if (result == null) {
            final byte[] a = {};
            result = link.send_cmd_to_reader(a);
        }
        boolean b = (result != null && result.length > 2);
        if (b) {
            DebugLog.print("");
            useRawCmd = true;
            cachedResponse = result;
            return true;
        } else {
            DebugLog.print("");
            useRawCmd = false;
            return false;
        }
    }

    /**
     * Takes bytes 4 to 7 of the cached or freshly requested raw reply, which needs at least 8
     * bytes or null is returned. It wraps them in command 0x0B with checksum 0 and returns the
     * encoded frame; the same bytes read as text become sessionTag. A fresh reply is not cached
     * here.
     */
    public byte[] readKeyBlock() {
        byte[] response = cachedResponse;
        if (response == null) {
            final byte[] a = {};
            response = link.send_cmd_to_reader(a);
        }
        if (response == null || response.length < 8) {
            return null;
        }
        final byte[] buf = new byte[4];
        System.arraycopy(response, 4, buf, 0, 4);
        byte[] encryptionCipher = new ApduCommand().setCommand((byte) 0xB).setData(buf).setChecksum((byte) 0x0).toBytes();
        sessionTag = new String(buf);
        DebugLog2.debug("BTReaderDriver", sessionTag);
        return encryptionCipher;
    }


    /**
     * Returns the signed message from the most recent parse that had a sign token, or null if
     * there has been none.
     */
    public IdentityCardMSG getIdCard() {
        return identityMsg;
    }


}
