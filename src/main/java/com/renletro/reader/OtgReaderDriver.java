/*
 * Drives a USB-attached ID card reader: it sends framed reader commands (UID, card data, reset,
 * battery, firmware tag) and runs card reads that are relayed through a list of remote servers.
 * readWithTimeout runs readIdentityCard on a background thread. readIdentityCard requests
 * authorisation, then tries servers in turn, and each attempt blocks in waitForResult on waitLock
 * while a ReaderWorker holds the USB link and a SamChannel. handleCardData decrypts a reply with
 * the channel key where configured, parses a JSON payload or one of three binary layouts into an
 * IdentityCardZ, optionally builds a signed IdentityCardMSG, and passes the results to the
 * CardCallback. Most reader commands need the link state to be 3, which activate sets when the
 * link opens.
 */
package com.renletro.reader;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Base64;

import com.renletro.bits.ByteConverter;
import com.renletro.connect.BytesToText;
import com.renletro.bluetooth.Reader;
import com.renletro.protocol.ApduCommand;
import com.renletro.emv2.HexUtil;
import com.renletro.codec.IdCardParser;
import com.renletro.bp.CardDecryptor;
import com.renletro.bw.ReaderSettings;
import com.renletro.icardreader.model.IdentityCardMSG;
import com.renletro.icardreader.model.IdentityCardZ;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驱动管理器
 *
 */
public class OtgReaderDriver {

    Reader reader;

    private Context context;

    /**
     * Receives the decoded card from handleCardData; when null, handleCardData still parses and
     * signs but delivers nothing.
     */
    CardCallback infoCallback;

    /**
     * Gets state codes 0 then 4 from initManager and is handed to every SamChannel created by
     * readIdentityCard.
     */
    ReaderEventListener stateCallback;

    // 连接对象
    private UsbReaderLink connection = null;

    /**
     * Source of the key, access account, server lists and sign token; each read also writes a
     * fresh random serial and connect method 2 into it.
     */
    ManagerInfo managerInfo;

    /**
     * Final worker status of the latest attempt; readWithTimeout resets it to -1 before a read
     * starts.
     */
    long lastStatus;

    public String errorMessage = "";
    /**
     * Code of the latest attempt, starting at -7; readIdentityCard returns it once its loops end.
     */
    int lastResult = -7;
    /**
     * Chooses what waitForResult does after an attempt: false disconnects the link, true sends a
     * command to the reader and keeps the link open.
     */
    boolean cancelled = false;

    /**
     * Asked after each failed attempt in the primary loop whether to continue; a null policy means
     * a single pass with no retries.
     */
    private RetryPolicy retryListener;

    /**
     * Text of the four tag bytes from the last readFirmwareTag reply.
     */
    String tagText = "";

    private String[] fieldTexts = {"", "", "", "", ""};

    // 每个服务器连续失败多少次后切换
    public int maxRetries = 2;

    public long startTime = 0L;

    public long endTime = 0L;

    /**
     * Monitor that waitForResult sleeps on until the worker status is no longer -1; whatever
     * changes that status has to notify this object, or the wait never ends.
     */
    Object waitLock = new Object();

    /**
     * Shared manager from initManager; supplies the starting server index and the backup server
     * list, and its receiver is unregistered in release.
     */
    ReaderManagerService readerService;

    private Object stopLock = new Object();

    /**
     * Told the host, port and per-server attempt number before each primary attempt.
     */
    private IDecodeIDServerListener serverListener;

    /**
     * Channel key decoded once from the configured hex key; CardDecryptor uses it for every
     * decrypted reply.
     */
    private byte[] key;
    /**
     * Last signed message built by handleCardData; it keeps its old value when a card is read
     * without a sign token.
     */
    private IdentityCardMSG idMessage;

    public OtgReaderDriver(Context context, CardCallback cardListener,
                           ReaderEventListener stateListener, RetryPolicy retryListener, ManagerInfo managerInfo) {

        // initManager has to run after managerInfo and stateCallback are assigned, because it
        // reads both. The key is decoded once here, so later changes to the configured key do not
        // affect decryption.
        this.reader = new Reader();
        this.infoCallback = cardListener;
        this.stateCallback = stateListener;
        this.retryListener = retryListener;

        this.managerInfo = managerInfo;
        this.context = context;

        // 连接对象
        this.connection = new UsbReaderLink(context);

        initManager();

        // 通道key
        this.key = HexUtil.hexToBytes(this.managerInfo.key());

    }

    /**
     * Runs one read attempt and returns the worker's result, or -1 when there is no link. The
     * worker is interrupted in the finally block however the wait ends. The link is then
     * disconnected unless cancelled is set, so the next attempt starts on a fresh connection.
     */
    private int waitForResult(SamChannel currentChannel) {
        if (connection == null) {
            return -1;
        }

        ReaderWorker worker = new ReaderWorker(this, connection,
                currentChannel);

        try {
            worker.start();
            synchronized (waitLock) {
                // The loop re-checks the status after each wake-up, so a notify that comes before
                // the status changes, or a spurious wake-up, cannot end the wait early.
                while (worker.getStatus() == -1) {
                    waitLock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // 结束循环
            worker.interrupt();
            if (!cancelled) {
                // 断开连接
                connection.disconnect();
            } else {
                connection.send_cmd_to_reader(new byte[] { });
            }
        }

        // Recorded after cleanup, so lastStatus shows the worker's final state even if the wait
        // was interrupted.
        lastStatus = worker.getStatus();
        return worker.getResult();
    }

    /**
     * Sends one request on a new TCP connection and reads one reply frame: 2 reserved bytes, 2
     * length bytes, a command byte, a status byte, length minus 2 data bytes, and an LRC byte. It
     * returns only the data part, or null after any socket or I/O error, including a timeout on
     * connect (4 s) or on any read (7 s).
     */
    final byte[] exchangeWithServer(byte[] data, String host1, int port1) {
        Socket socket = null;
        DataOutputStream os = null;
        DataInputStream is = null;

        if (true) {
            DebugLog2.debug("OTGReaderDrvier", "flag:" + HexUtil.bytesToHex(data, 0, 0, data.length));
        }

        byte[] result = null;

        try {

            socket = new Socket();

            socket.setTrafficClass(0x12);
            socket.setReceiveBufferSize(64);
            socket.setSendBufferSize(64);
            // TCP_NODELAY disables Nagle's algorithm, so the short request is sent without waiting
            // to be combined with later writes.
            socket.setTcpNoDelay(true);

            socket.setSoTimeout(7000);

            // Binding to null takes an ephemeral local port and address before connect.
            socket.bind(null);
            socket.connect(new InetSocketAddress(host1, port1),4000);
            if (true) {
                DebugLog2.info("OTGReaderDrvier", host1 + ":" + port1);
            }

            os = new DataOutputStream(socket.getOutputStream());
            os.write(data, 0, data.length);
            os.flush();

            is = new DataInputStream(socket.getInputStream());

            // receive data
            byte[] rsv = new byte[2];
            is.readFully(rsv);

            // packet len
            byte[] len = new byte[2];
            is.readFully(len);

            int lens = ByteConverter.readIntFromBytes(false, 0, 2, len);

            // The length counts the command and status bytes too, so a value below 2 would give a
            // negative data size. For example, a length of 10 means 8 data bytes follow the status
            // byte.
            if (lens < 2 || lens > 0xFFFF) {
                throw new IOException("invalid packet length: " + lens);
            }

            byte cmd = is.readByte();

            byte ret = is.readByte();

            byte[] data1 = new byte[lens - 2];

            is.readFully(data1);

            byte lrc = is.readByte();

            ApduCommand apduCommand;

            // The LRC and reserved bytes are kept in the ApduCommand for the debug dump; callers
            // receive only the data.
            apduCommand = new ApduCommand().setCommand(cmd).setStatus(ret).setReserved(rsv)
                    .setLrc(lrc).setData(data1);


            if (true) {
                DebugLog2.debug("OTGReaderDrvier", "return key:" + HexUtil.bytesToHex(apduCommand.toBytes(), 0, 0, apduCommand.toBytes().length));
            }

            // 返回值
            result = apduCommand.getData();


        } catch (SocketException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            // release
            try {
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
                if (socket != null)
                    socket.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }

        return result;

    }

    /**
     * 处理用户信息.
     *
     */
    void handleCardData(ApduCommand response) {

        // Turns a reader reply into an IdentityCardZ and delivers it. The decryption path depends
        // on the command byte and the key settings. Field parsing happens only when a non-empty
        // key is configured; without one the card object stays empty apart from the raw reply
        // bytes added at the end.
        byte[] buffer = null;

        byte[] byAddrPhoto = null;
        byte[] byAddrDn = null;

        // Command -12 replies are always decrypted with the channel key. Other replies are
        // decrypted only when authorisation is on and a non-empty key is set; otherwise they are
        // parsed as received.
        if (response.getCommand() == -12) {

            buffer = response.getData();

            CardDecryptor decryptor = new CardDecryptor();

            byte[] buf = decryptor.decrypt(buffer, key);

            buffer = buf;

        } else {
            // 带密钥验证读证
            if (managerInfo.authorise() && managerInfo.key() != null
                    && !managerInfo.key().equals("")) {

                byte[] buf = response.getData();

                CardDecryptor decryptor = new CardDecryptor();

                byte[] decData = decryptor.decrypt(buf, key);


                buffer = decData;

            } else {
                buffer = response.getData();
            }
        }

        // 身份证基本信息对象
        IdentityCardZ idCard = new IdentityCardZ();

        if (managerInfo.key() != null && !managerInfo.key().equals("")) {

            // For this access account the whole decrypted buffer is read as UTF-8 JSON, and
            // originalBytes gets the 256 bytes that follow the first 3.
            if (managerInfo.accessAccount().equals("china_mobile")) {

                byte[] length = new byte[256];

                // The buffer has to hold at least 259 bytes; a shorter one throws
                // ArrayIndexOutOfBoundsException, which is not caught here.
                System.arraycopy(buffer, 3, length, 0, length.length);

                try {

                    String nameResult = new String(buffer, "UTF-8");

                    System.out.println(nameResult);

                    // 字段拆分
                    JSONObject json = new JSONObject(nameResult);

                    idCard.originalString = BytesToText.convert(buffer);
                    //256
                    idCard.originalBytes = length;
                    // 姓名
                    idCard.name = json.getString("name");

                    // 地址
                    idCard.address = json.getString("address");
                    // 签发机构
                    idCard.authority = json.getString("authority");

                    // 出生日期
                    idCard.birth = json.getString("birth");

                    idCard.birthPrim = idCard.formatBirth(json.getString("birth"));

                    // 身份证号
                    idCard.cardNo = json.getString("cardNo");

                    // 民族
                    idCard.ethnicity = json.getString("ethnicity");

                    // 有效期
                    idCard.period = json.getString("period");

                    // The period must contain a '-': for example "20200101-20300101" gives start
                    // 20200101 and end 20300101. Without one, index 1 throws
                    // ArrayIndexOutOfBoundsException.
                    String[] periodTime = idCard.period.split("-");

                    idCard.periodStart = periodTime[0];

                    idCard.periodEnd = periodTime[1];

                    idCard.periodPrim = idCard.formatPeriod(idCard.periodStart, idCard.periodEnd);

                    //性别module判断
                    idCard.sex = json.getString("");
                    // The raw period and birth were used above to derive the start, end and
                    // formatted values; from here on those fields hold the formatted forms.
                    idCard.period = idCard.periodPrim;
                    idCard.birth = idCard.birthPrim;
                    idCard.sex = idCard.sex.equals("1") ? "" : "";
                    // 头像，Base64编码
                    byte[] pic = Base64.decode(json.getString("picture"), 0);
                    idCard.avatar = pic;

                    idCard.dn = json.getString("");

                    idCard.UUID = json.getString("UUID");

                    idCard.nfcSignature = json.getString("nfcSignature");

                    idCard.timeTag = json.getString("timeTag");


                } catch (JSONException e) {
                    // A JSON field error is rethrown as IllegalArgumentException to the caller,
                    // while an encoding error is only printed and parsing stops with the fields
                    // set so far.
                    e.printStackTrace();
                    throw new IllegalArgumentException(e);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


            } else {

                // Binary layouts: a 256-byte text block starts at offset 3, and the photo and DN
                // follow it.
                byte[] temp = new byte[256];

                System.arraycopy(buffer, 3, temp, 0, temp.length);

                // The two characters at offset 248 of the block choose the parser: "I" and "J"
                // select their own extractors, and anything else, including null, goes to the
                // default parser.
                String type = IdentityCardZ.extract(temp, 248, 2);

                // 判断证件类型
                if ((null != type) && (type.equals("I"))) {
                    // 提取
                    Map<String, String> gaaccess = IdentityCardZ
                            .extractFPRIDInfo(temp, null);
                    // This layout fills English and Chinese names, nationality, and issuance and
                    // expiry dates, but not period, periodStart or periodEnd, which the signing
                    // step reads for other types.
                    idCard.originalString = BytesToText.convert(buffer);
                    //256
                    idCard.originalBytes = temp;
                    // 证件类型
                    idCard.idType = "I";

                    idCard.chineseName = gaaccess.get("ID_CHINESE_NAME");

                    idCard.englishName = gaaccess.get("ID_NAME");

                    idCard.authorityCode = gaaccess.get("ID_ASSIGN_ORG");

                    idCard.birth = gaaccess.get("ID_BIRTHDAY");

                    idCard.birthPrim = idCard.formatBirth(gaaccess.get("ID_BIRTHDAY"));

                    // 身份证号
                    idCard.cardNo = gaaccess.get("ID_NUMBER");

                    // 国籍
                    idCard.nationality = gaaccess.get("ID_NATION_NAME");

                    // 性别
                    idCard.sex = gaaccess.get("ID_GENDER_NAME");

                    // 签发日期
                    idCard.issuanceDate = gaaccess.get("ID_VALID_FROM");

                    // 有效期
                    idCard.expiryDate = gaaccess.get("ID_VALID_TO");

                } else if ((null != type) && (type.equals("J"))) {
                    // 港澳通行证
                    Map<String, String> gat = IdentityCardZ
                            .extractGATIDInfo(temp, null);

                    // Apart from the default fields, this layout also fills the pass number and
                    // issue count, and it takes UUID from the device serial number and timeTag
                    // from the current time.
                    idCard.originalString = BytesToText.convert(buffer);
                    //256
                    idCard.originalBytes = temp;
                    // 证件类型
                    idCard.idType = "J";
                    // 证件格式
                    idCard.CertType = "";
                    // === 港澳通行证相关属性 ===

                    // 签发机关
                    idCard.authority = gat.get("ID_ASSIGN_ORG");

                    // 姓名
                    idCard.name = gat.get("ID_NAME");

                    // 地址
                    idCard.address = gat.get("ID_ADDRESS");

                    // 出生日期
                    idCard.birth = gat.get("ID_BIRTHDAY");

                    idCard.birthPrim = idCard.formatBirth(gat.get("ID_BIRTHDAY"));

                    // 身份号码
                    idCard.cardNo = gat.get("ID_NUMBER");

                    // 通行证号
                    idCard.PassCardNo = gat.get("ID_ACESSNUM");

                    // 签发次数
                    idCard.PassNu = gat.get("ID_SIGNNUM");

                    // 有效期
                    idCard.period = gat.get("ID_VALID_FROM") + "-"
                            + gat.get("ID_VALID_TO");

                    DebugLog.log(idCard.period);

                    idCard.periodPrim = idCard.formatPeriod(gat.get("ID_VALID_FROM"), gat.get("ID_VALID_TO"));

                    // 性别
                    idCard.sex = gat.get("ID_GENDER_NAME");

                    idCard.periodStart = gat.get("ID_VALID_FROM");
                    idCard.periodEnd = gat.get("ID_VALID_TO");

                    // 序列号
                    idCard.UUID = managerInfo.getSerialNumber();

                    // 获取时间
                    idCard.timeTag = ReaderUtil.INSTANCE.getCurrentTime();

                } else {
                    // 提取
                    Map<String, String> ret = IdCardParser.parseIdCard(temp,
                            null);

                    // Default layout: period is built as "from-to" from the two validity fields,
                    // and they are also kept separately as periodStart and periodEnd.
                    idCard.originalString = BytesToText.convert(buffer);
                    //256
                    idCard.originalBytes = temp;

                    // 姓名
                    idCard.name = ret.get("ID_NAME");

                    // 地址
                    idCard.address = ret.get("ID_ADDRESS");

                    // 签发机构
                    idCard.authority = ret.get("ID_ASSIGN_ORG");

                    // 出生日期
                    idCard.birth = ret.get("ID_BIRTHDAY");

                    idCard.birthPrim = idCard.formatBirth(ret.get("ID_BIRTHDAY"));

                    // 身份证号
                    idCard.cardNo = ret.get("ID_NUMBER");

                    // 民族
                    idCard.ethnicity = ret.get("ID_NATION_NAME");

                    // 有效期，未作处理
                    idCard.period = ret.get("ID_VALID_FROM") + "-"
                            + ret.get("ID_VALID_TO");

                    DebugLog.log(idCard.period);

                    idCard.periodPrim = idCard.formatPeriod(ret.get("ID_VALID_FROM"), ret.get("ID_VALID_TO"));

                    // 性别
                    idCard.sex = ret.get("ID_GENDER_NAME");

                    idCard.periodStart = ret.get("ID_VALID_FROM");
                    idCard.periodEnd = ret.get("ID_VALID_TO");
                }

                // 头像
                // 提取头像
                int len = (0x000000ff & (int) buffer[260])
                        | (0x0000ff00 & ((int) buffer[261] << 8));

                // The photo length is little-endian at bytes 260–261: 0x00 then 0x04 gives 1024.
                // It is clamped to the bytes left after offset 262, so the copy below stays inside
                // the buffer.
                if (len > buffer.length - 262) {
                    len = Math.max(0, buffer.length - 262);
                }

                if (true) {
                    DebugLog2.debug("OTGReaderDrvier", "len: " + len);
                }

                // 照片
                byAddrPhoto = new byte[len];
                System.arraycopy(buffer, 262, byAddrPhoto, 0,
                        byAddrPhoto.length);

                idCard.avatar = byAddrPhoto;

                // DN 数据
                if (buffer.length >= (262 + len + 3 + 16)) {

                    byAddrDn = new byte[16];
                    System.arraycopy(buffer, (262 + len + 3), byAddrDn, 0,
                            16);

                    String tmp = HexUtil.bytesToHex(byAddrDn, 0, 0, 16);

                    idCard.dn = tmp;

                    System.out.println(tmp);
                }

                /**
                 * 签名
                 */
                if (managerInfo.getMashanggouSign() != null && !managerInfo.getMashanggouSign().equals("")) {


                    idMessage = new IdentityCardMSG();

                    idMessage.appToken = managerInfo.getMashanggouSign();
                    idMessage.appKey = "your-app-key";


                    if ((null != idCard.idType) && (idCard.idType.equals("I"))) {

                        idMessage.englishName = idCard.englishName;

                        idMessage.nationality = idCard.nationality;

                        idMessage.idType = "I";

                        idMessage.chineseName = idCard.chineseName;

                        idMessage.idCardVersion = idCard.idCardVersion;

                        idMessage.authorityCode = idCard.authorityCode;

                        idMessage.birth = idCard.birth;
                        idMessage.dn = idCard.dn;

                        idMessage.cardNo = idCard.cardNo;

                        idMessage.nationality = idCard.nationality;

                        idMessage.issuanceDate = idCard.issuanceDate;

                        idMessage.expiryDate = idCard.expiryDate;

                        idMessage.reservedTerm = idCard.reservedTerm;

                    } else {
                        //证件类别
                        if ((null != idCard.idType) && (idCard.idType.equals("J"))) {

                            idMessage.Name = idCard.name;
                            idMessage.Address = idCard.address;
                            idMessage.IssuedAt = idCard.authority;
                            idMessage.Born = idCard.birth;
                            idMessage.CardNo = idCard.cardNo;
                            //港澳通行证
                            idMessage.PassCardNo = idCard.PassCardNo;
                            idMessage.PassNu = idCard.PassNu;
                            idMessage.CertType = idCard.CertType;

                        } else {
                            idMessage.Name = idCard.name;
                            idMessage.Address = idCard.address;
                            idMessage.IssuedAt = idCard.authority;
                            idMessage.Born = idCard.birth;
                            idMessage.CardNo = idCard.cardNo;
                            idMessage.Nation = idCard.ethnicity;
                        }
                        idMessage.EffectedDate = idCard.periodStart;
                        idMessage.ExpiredDate = idCard.periodEnd;
                        idMessage.Sex = idCard.sex;
                        idMessage.Dn = idCard.dn;
                    }
                    //数据签名
                    Map<String, String> requestParams = ReaderUtil.INSTANCE.buildCardParams(idMessage);
                    String sign = ReaderUtil.INSTANCE.signParams(requestParams);

                    idMessage.contentSign = sign;

                    if (true) {
                        DebugLog2.debug("OTGReaderDrvier", "sign:" + sign);
                    }

                    // Flag 2 is Base64.NO_WRAP; the image is sent as a BMP data URI, and that
                    // exact string is what photoSign hashes.
                    String bmp = "data:image/bmp;base64," + Base64.encodeToString(idCard.avatar, 2).replace("\n", "");

                    if (true) {
                        DebugLog2.debug("OTGReaderDrvier", "" + bmp);
                    }

                    idMessage.avatar = bmp;

                    // MD5 of appKey, appToken and the data URI joined in that order; any change to
                    // the order or the URI text changes the signature.
                    String photo = ReaderUtil.INSTANCE.md5(idMessage.appKey + idMessage.appToken + bmp);
                    idMessage.photoSign = photo;

                    if (true) {
                        DebugLog2.debug("OTGReaderDrvier", "imgsign:" + photo);
                    }

                }
            }

        }

        // 原始文本信息
        if (this.infoCallback == null) {
            return;
        } else {
            // With a key set, the callbacks run in a fixed order: the 256-byte block, then the
            // photo, then the full card. Without a key, only idInfo is called, carrying the
            // undecoded reply as a string (default charset) and as bytes.
            if (managerInfo.key() != null && !managerInfo.key().equals("")) {

                this.infoCallback.idInfoText(idCard.originalBytes);

                this.infoCallback.idImage(idCard.avatar);

                DebugLog.log("idImageLen:" + idCard.avatar.length);

                this.infoCallback.idInfo(idCard);

            } else {

                idCard.originalStringNotDecode = new String(response.getData());
                idCard.originalBytesNotDecode = response.getData();
                this.infoCallback.idInfo(idCard);

            }
        }

    }

    /**
     * 时间戳.
     */
    public static String formatNow() {

        // Uses the device's default locale; initSecurityParams appends this text to the UID to
        // build the session data.
        SimpleDateFormat df = new SimpleDateFormat("", Locale.getDefault());

        String strDate = df.format(new Date());

        return strDate;
    }

    /**
     * Gets the shared ReaderManagerService configured with this managerInfo, then reports state 0
     * followed by 4.
     */
    private void initManager() {
        // 实例化读台
        readerService = ReaderManagerService.getManager().setManagerInfo(
                managerInfo);

        // 记录读台状态
        if (this.stateCallback != null) {
            this.stateCallback.stateChanged(0);
            this.stateCallback.stateChanged(4);
        }

    }

    private void checkReaderReady() throws IOException {
        // State 3 is the value activate sets after a successful open. Most commands below call
        // this first and fail with IOException when the link is missing or in any other state.
        if ((this.connection == null) || (this.connection.getState() != 3)) {
            DebugLog.log((this.connection != null) ? "reader state: " + this.connection.getState()
                    : "reader null");
            throw new IOException("");
        }
    }

    /**
     * 读身份证.
     * 
     */
    final int readIdentityCard() {
        // Performs one full card read. It returns -10 when there is no service or no servers, -11
        // when authorisation fails, -6 on any exception, and otherwise the code of the last
        // attempt, where 0 or a positive value ends the loop at once. Each call draws a new random
        // serial for the sign request.
        GuidUtils.getInstance().newRandom();

        // 获取随机数
        String randomStr = GuidUtils.getInstance().getCurrentId();

        DebugLog.log("OTG" + "正在读取,流水号:" + randomStr);

        managerInfo.setSignRandom(randomStr);

        managerInfo.setConnectMethod(2);




        // Security parameters are written only for this access account, before the channel is
        // created.
        if (managerInfo.accessAccount().equals("unicom_china")) {

            initSecurityParams();
        }

        // One channel is reused for every server tried in this read; it is closed after each
        // attempt and again in finally.
        SamChannel currentChannel = new SamChannel(stateCallback);

        try {

            if (readerService == null) {
                return -10;
            }


            // 请求服务器获取验权码
            int resultAuth = ReaderAuth.INSTANCE.requestAuth(managerInfo);

            if (resultAuth != 0) {
                if (true) {
                    DebugLog2.error("OTGReaderDrvier", "reqAuth : " + resultAuth);
                }

                return -11;
            }


            // 服务器列表
            List<ReaderServerInfo> serverList = managerInfo.theSetServer();

            if (serverList != null && serverList.size() != 0) {


                // 获取当前列表服务器
                int startIndex = readerService.getServerIndex();

                // 回环一周时的终点
                int backupIndex = 0;

                if (startIndex > 0) {
                    backupIndex = startIndex - 1;
                } else {
                    backupIndex = serverList.size() - 1;
                }

                // 当前服务器连续失败次数
                int maxRetry = 0;

                // 是否首次尝试
                boolean firstTry = true;

                // 总尝试次数
                int count = 0;

                // 开始连接
                while (true) {

                    if (count == 0) {
                        currentChannel
                                .setServer(serverList.get(startIndex));
                    } else if (maxRetry >= this.maxRetries) {
                        // 回环一周，结束连接
                        if (startIndex == backupIndex) {
                            // After maxRetries consecutive failures on one server, the loop moves
                            // to the next server and wraps at the end of the list. It stops once
                            // the server at backupIndex has also used up its retries.
                            break;
                        }
                        // 切换服务器
                        startIndex++;
                        if (startIndex >= serverList.size()) {
                            startIndex = 0;
                        }
                        DebugLog.log("" + currentChannel.getServer()
                                + "] 已经连续 2 次失败，切换到下一个服务器");
                        if (true) {
                            DebugLog2.debug("OTGReaderDrvier", "" + currentChannel.getServer()
                                    + "] 已经连续 2 次失败，切换到下一个服务器");
                        }

                        currentChannel
                                .setServer(serverList.get(startIndex
                                        % serverList.size()));

                        maxRetry = 0;
                    }

                    try {
                        // The 50 ms pause spaces attempts apart; an interrupt here is ignored.
                        Thread.sleep(50);
                    } catch (InterruptedException localInterruptedException1) {
                    }

                    DebugLog.log(currentChannel.getServer() + "");

                    count++;

                    DebugLog.log(count + "");

                    if (this.serverListener != null) {
                        // maxRetry + 1 is the attempt number on the current server, starting at 1
                        // after each switch.
                        this.serverListener.getThisServer(
                                currentChannel.getServer().host(), currentChannel
                                        .getServer().port(), (maxRetry + 1));
                    }

                    // 等待返回结果
                    lastResult = waitForResult(currentChannel);


                    currentChannel.close();

                    maxRetry++;

                    // -8 ends the read only on the very first attempt; -10 and -11 always end it,
                    // as does 0 or any positive value. Other negative codes count as a failure and
                    // may be retried.
                    if (firstTry && lastResult == -8) {
                        return lastResult;
                    }

                    if (lastResult == -10 || lastResult == -11) {
                        return lastResult;
                    }

                    if (lastResult > 0) {
                        return lastResult;
                    } else if (lastResult == 0) {
                        return lastResult;
                    }

                    // 重试策略
                    if (this.retryListener == null || !this.retryListener.tryAgain(count + 1)) {
                        // The policy gets the number of the next attempt: after the first attempt
                        // count is 1, so it is asked with 2.
                        break;
                    }

                    firstTry = false;
                }


                // 执行备用服务器
                if (!managerInfo.accessAccount().equals("china_telecom")
                        && this.readerService.getManagerInfo().host() != null
                        && !this.readerService.getManagerInfo().host().equals("")) {

                    // Backup servers run after the primary loop ends, but only when the access
                    // account is not the excluded one and the service host is non-empty. Each is
                    // tried once, in list order, until one returns 0, and the last result is what
                    // readIdentityCard returns.
                    List<ReaderServerInfo> inlist = new ArrayList<ReaderServerInfo>(this.readerService.getManagerInfo().preferServers());

                    for (int i = 0; i < inlist.size(); i++) {

                        currentChannel.setServer(inlist.get(i));

                        // 等待返回结果
                        lastResult = waitForResult(currentChannel);
                        if (lastResult == 0) {
                            break;
                        }

                    }

                }

                return lastResult;
            } else {
                return -10;
            }

        } catch (Exception e) {
            DebugLog2.error("OTGReaderDrvier",e.getMessage());

            DebugLog.log(e.getMessage());

            // Any exception, including a runtime one from parsing or the network, turns into -6.
            return -6;
        } finally {
            currentChannel.close();
        }

    }

    /**
     * 设置开关参数,二代证机构信息
     * 
     */
    private void initSecurityParams() {
        try {

            // Writes fixed byte settings, then the reader ID from the UID, the device ID, and
            // session data made of the UID followed by formatNow. An exception, such as readUid
            // failing when the reader is not ready, is printed and the remaining settings are
            // skipped.
            ReaderSettings.setSwitch((byte) 0x01);
            ReaderSettings.setCardType((byte) 0x01);

            ReaderSettings.setCipherMode((byte) 0x00);
            ReaderSettings.setDataFormat((byte) 0x03);

            ReaderSettings.setOrgType((byte) 0x06);

            String uid = this.readUid();

            String deviceId = ReaderUtil.getDeviceId2(this.context);

            ReaderSettings
                    .setReaderId(HexUtil.hexToBytes(uid));
            if (deviceId.length() % 2 != 0)
                deviceId = deviceId + "";

            ReaderSettings.setDeviceId(HexUtil
                    .hexToBytes(deviceId));
            ReaderSettings.setSessionData(HexUtil
                    .hexToBytes("" + uid + formatNow()));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs readIdentityCard on a new thread and waits up to timeout ms (0 waits indefinitely). It
     * returns -5 if the read has not finished when the wait ends, 0 if the read returned 0, -1 for
     * any other code, and -7 if this thread is interrupted. After a timeout the read thread keeps
     * running.
     */
    public int readWithTimeout(long timeout) throws IOException {

        errorMessage = "";

        Object work = new Object();
        final Object waitter = work;

        // 倒计时
        final int[] result = new int[] { -5, 0 };

        // The lock is held from before start() until wait() releases it, so the worker's notify
        // cannot arrive before this thread is waiting.
        synchronized (work) {
            // 初始化时间
            lastStatus = -1;
            Thread workerThread = new Thread() {

                @Override
                public void run() {
                    result[1] = readIdentityCard();
                    if (result[1] == 0) {
                        result[0] = 0;
                    } else {

                        result[0] = -1;
                    }

                    synchronized (waitter) {
                        waitter.notify();
                    }
                }
            };
            workerThread.start();
            try {
                waitter.wait(timeout);
            } catch (InterruptedException e) {
                result[0] = -7;
                e.printStackTrace();
            }
        }

        return result[0];
    }

    /**
     * 释放
     * 
     */
    public void release() {
        // The receiver is unregistered before the USB link is released.
        this.readerService.unRegisterReceiver();
        // 释放连接
        this.connection.release();
    }

    /**
     * 信息回调.
     * 
     * @param l
     *            server list listener
     */
    public void setServerListener(IDecodeIDServerListener l) {
        this.serverListener = l;
    }

    /**
     * TransmitFrame APDU
     * 
     */
    public byte[] transmitFrame(ApduCommand apduCommand) throws IOException {
        // Returns the reply as a whole serialized frame rather than just its data.
        checkReaderReady();

        return this.connection.transmit(apduCommand).toBytes();
    }

    /**
     * Transmit Card
     * 
     */

    public byte[] transmitCard(byte[] apduCommand) throws IOException {

        checkReaderReady();

        // Wraps the caller's bytes in a command 18 frame with status 0; a missing reply or a
        // non-zero status throws IOException.
        ApduCommand _apduCommand = new ApduCommand().setCommand(
                (byte) 18)
                .setStatus((byte) 0).setData(apduCommand);
        ApduCommand response = this.connection.transmit(_apduCommand);

        if ((response == null) || (response.getStatus() != 0)) {

            throw new IOException("TransmitCard失败");
        }
        return response.getData();
    }

    /**
     * 读取读卡器 UID，以十六进制字符串返回
     *
     */
    public String readUid() throws IOException {

        checkReaderReady();

        // The LRC passed equals the command byte, the same pattern as the other commands here that
        // carry no data.
        ApduCommand _apduCommand = new ApduCommand().setCommand(
                (byte) 40)
                .setStatus((byte) 0).setLrc((byte) 40);
        ApduCommand resultCommand = this.connection.transmit(_apduCommand);
        if (resultCommand == null) {
            return null;
        }
        byte[] uuid = resultCommand.getData();

        byte[] result1 = new byte[16];

        // The 10 UID bytes are placed at offset 6 of a 16-byte array, so the hex result begins
        // with twelve '0' digits, which isSupportedDevice strips. A reply with fewer than 10 data
        // bytes throws.
        System.arraycopy(uuid, 0, result1, 6, 10);

        String result = HexUtil.bytesToHex(result1, 0, 0, 16);

        return result;

    }

    public void setKey(byte[] key) {
        // This sets the key on Reader, not the key field that handleCardData uses for decryption.
        Reader.setKey(key);
    }

    public int activate() {
        // Sets state 3 only when the link opens, which is the state checkReaderReady requires; a
        // failed open sets 0 and returns -1.
        if (connection.open()) {
            connection.setState(3);
            return 0;
        }

        connection.setState(0);
        return -1;
    }

    /**
     * Command 17 returns its data only on status 0; any other status is logged as hex and ends in
     * IOException.
     */
    public byte[] readCardData() throws IOException {
        // 判断连接状态
        checkReaderReady();

        // 读取数据
        ApduCommand read = this.connection.transmit(new ApduCommand().setCommand(
                (byte) 17).setStatus((byte) 0)
                .setLrc((byte) 17));
        if ((read != null) && (read.getStatus() == 0)) {
            return read.getData();
        }
        if (null != read) {
            // 错误信息
            DebugLog.log("" + HexUtil.bytesToHex(read.toBytes(), 0, 0, read.toBytes().length));
        }
        throw new IOException("");
    }

    public void resetCard() throws IOException {
        checkReaderReady();

        // The reply to the reset command is not inspected.
        this.connection.transmit(new ApduCommand().setCommand((byte) 19).setStatus(
                (byte) 0).setLrc((byte) 19));
    }

    /**
     * Sends the same command 40 as readUid but reads the data as ASCII. Char 0 is kept, chars 1–3
     * are parsed as hex, char 4 is kept, char 5 is parsed as hex, and the rest is parsed as hex
     * and padded to 5 digits. For example, "A7E1B3000F" gives "A2017B300015". Text with fewer than
     * 7 characters or non-hex digits throws.
     */
    public String readCardId() throws IOException {
        String id = "";

        checkReaderReady();

        ApduCommand _apduCommand = new ApduCommand().setCommand(
                (byte) 40)
                .setStatus((byte) 0).setLrc((byte) 40);
        ApduCommand resultCommand = this.connection.transmit(_apduCommand);
        if (resultCommand == null) {
            return null;
        }
        byte[] berk = resultCommand.getData();
        String origin = new String(berk);

        StringBuffer originBuffer = new StringBuffer("");

        //LLL-YYMMDD-xxxxx
        originBuffer = originBuffer
                .append(origin.charAt(0))
                .append(String.valueOf(Integer.parseInt(
                        origin.substring(1, 4), 16)))
                .append(String.valueOf(origin.charAt(4)))
                .append(String.valueOf(Integer.parseInt(
                        String.valueOf(origin.charAt(5)), 16)));

        String oldResult = String.valueOf(Integer.parseInt(
                origin.substring(6, origin.length()), 16));

        while (oldResult.length() < 5) {
            oldResult = "0" + oldResult;
        }
        id = id + originBuffer.append(oldResult).toString();

        return id;

    }

    /**
     * 判断硬件版本是否支持
     *
     */
    public boolean isSupportedDevice() {
        // Returns true when the manufacturer cannot be read or does not match the name checked
        // below. For that manufacturer, the UID's chars 1–3 are parsed as a hex version that must
        // be at least 2017: "7E1" gives 2017 and passes, "7E0" gives 2016 and fails. Any error
        // leaves the version at 0, which returns false.
        String manufacturer = "";
        try {
            manufacturer = this.getUsbManufacturer();
        } catch (Throwable t) {
            // api<21的异常
            DebugLog2.error("OTGReaderDrvier","unsupport downer than api 21");
            return true;
        }

        if (!manufacturer.equals("SUNRISE")) {
            return true;
        }

        String uid = "";
        int Ver = 0;
        try {
            uid = this.readUid();

            uid = uid.replace("000000000000", "");

            byte[] byteid = HexUtil.hexToBytes(uid);

            String origin = new String(byteid);

            int versionId = Integer.parseInt(origin.substring(1, 4), 16);
            DebugLog2.debug("OTGReaderDrvier",origin + "\n" + versionId);
            Ver = versionId;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Ver >= 2017;
    }

    /**
     * Takes the manufacturer of the first device in the USB device list; the list is built from
     * map values, so with several devices the choice follows the map's iteration order. It returns
     * "" when there are no devices or on any Throwable, such as getManufacturerName being absent
     * below API 21.
     */
    public String getUsbManufacturer() {
        String manufacturer = "";
        try {
            UsbManager usbManager = (UsbManager) context
                    .getSystemService(Context.USB_SERVICE);
            List<UsbDevice> deviceList = new ArrayList<UsbDevice>(
                    usbManager.getDeviceList().values());
            for (UsbDevice dev : deviceList) {
                    manufacturer = dev.getManufacturerName();
                break;
            }
        } catch (Throwable t) {
            try {
                t.printStackTrace();
            } catch (Throwable t1) {
            }
            return "";
        }

        return manufacturer;
    }

    /**
     * Does not call checkReaderReady. A reply shorter than 8 bytes gives null; otherwise bytes 4–7
     * become the tag text and are returned wrapped in a command 11 frame.
     */
    public byte[] readFirmwareTag() {
        byte[] reader = this.connection.send_cmd_to_reader(new byte[] { });

        if ((reader == null) || (reader.length < 8)) {
            return null;
        }

        byte[] result = new byte[4];

        System.arraycopy(reader, 4, result, 0, result.length);

        tagText = new String(result);

        if (true) {
            DebugLog2.debug("OTGReaderDrvier",tagText);
        }

        ApduCommand readfirCommand = new ApduCommand().setCommand(
                (byte) 11).setData(result)
                .setLrc((byte) 0);

        return readfirCommand.toBytes();
    }

    public double readBattery() throws IOException {
        checkReaderReady();
        ApduCommand response = this.connection.transmit(new ApduCommand().setCommand(
                (byte) -12).setLrc((byte) -12));
        if ((response != null) && (response.getStatus() == 0)) {

            // Maps the reported voltage linearly onto 0–1 over 3.4–4.7: 4.05 gives (4.05 - 3.4) /
            // 1.3 = 0.5. Values outside that range are not clamped.
            double v = ReaderUtil.readFloat(response.getData(), 0);
            double tranVol = (v - 3.4) / 1.3000000000000003;
            return tranVol;
        }

        String result = "";
        if (response != null) {
            // 经过转码之后的报文
            DebugLog2.debug("OTGReaderDrvier",HexUtil.bytesToHex(response.toBytes(), 0, 0,
                    response.toBytes().length) + "");

            result = result
                    + HexUtil.bytesToHex(response.toBytes(), 0, 0,
                            response.toBytes().length);
        } else {
            DebugLog2.debug("OTGReaderDrvier", "电量返回为空 ");
        }

        DebugLog.log(result);

        // A missing reply or a non-zero status is logged and ends in IOException.
        throw new IOException("");
    }

    /**
     * Null until a card is read with a sign token configured, then the most recent signed message.
     */
    public IdentityCardMSG getIdMessage() {
        return idMessage;
    }
}
