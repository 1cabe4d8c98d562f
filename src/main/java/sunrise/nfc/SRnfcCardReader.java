/*
 * Puts several card channels behind the CardOperations and InfcCardReader interfaces: the phone's
 * NFC controller, used for identity cards and MIFARE Classic tags, and a set of POS reader
 * backends for IC and SIM cards. Each constructor builds a ManagerInfo with account, key and
 * server settings, then calls initReader. initReader creates the NFC helper and the POS backends,
 * and whichPos probes them once to fix posType. Every POS method then switches on posType to
 * forward to one backend, and returns a default value when posType is 0. Identity reads start in
 * idCardHelper, which is handed this instance. Results come back through readIDSuccess or
 * handlerError, which post Messages to the UI Handler, while readCardSync blocks on
 * idCardHelper.lock for up to ten seconds.
 */
package sunrise.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.renletro.cipher.CipherUtil;
import com.renletro.connect.CardOperations;
import com.renletro.connect.NfcIdCardReader;
import com.renletro.icard.ShengtengCardReader;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.icardreader.model.IdentityCardMSG;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.nfc.NormalNfcReadaer;
import com.renletro.nfc.Reader;
import com.renletro.photo.PhotoDecoder;
import com.renletro.reader.DebugLog;
import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.ManagerInfo;
import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderServerInfo;
import com.renletro.reader.ReaderUtil;
import com.renletro.settings.ReaderSettings;
import com.renletro.emv2.HexUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import sunrise.DeviceInfo;
import sunrise.Signer;
import sunrise.liandipos.LianDiPosCardReader;
import sunrise.newlandpos.NewLandPosCardReader;
import sunrise.pos.ShengbenPosReader;
import sunrise.pos.ShidaPosCardReader;
import sunrise.wangpos.IRegisterICCardLister;
import sunrise.wangpos.WangPOSCardReader;

/**
 * Per-tag handles (nfcBDevice, normalNfcReader, mifareClassic) live in fields and are replaced by
 * each new tag. Calls for one tag must therefore run in order: isNFC, then openId, then readInfo
 * or authId.
 */
public class SRnfcCardReader implements CardOperations, InfcCardReader {

    private Context context;
    /**
     * Results are posted with what = 0 and the card as obj. Errors are posted with what set to the
     * error code and the errorMap text as obj.
     */
    private Handler handler;//UI通信句柄

    /**
     * Its decrypt-photo flag is switched off by the ...WithoutDecrypt reads and switched back on
     * by both readIDSuccess and handlerError.
     */
    ManagerInfo managerInfo;//身份证验证信息

    /**
     * Cleared at the start of readCardSync and set by readIDSuccess. readCardSync reads it once
     * its wait ends.
     */
    protected IdentityCardZ identityCard;//身份证对象

    Reader reader;
    private WangPOSCardReader wangPosReader;
    private NewLandPosCardReader newLandPosReader;
    private LianDiPosCardReader lianDiPosReader;
    private ShengtengCardReader mobileCardReader;
    private ShengbenPosReader shengbenPosReader;
    private ShidaPosCardReader posCardReader;
    /**
     * Created in initReader with this instance. getAppId, getMsgIDInfo and the server, listener
     * and try-count setters all delegate to it, so none of them may run before initReader.
     */
    private NfcIdCardReader idCardHelper;//手机NFC读取对象

    /**
     * Set by doMifareClassicCard. readMifareClassicCard and writeMifareClassicCard use the
     * connection it leaves open and authenticated.
     */
    private MifareClassic mifareClassic;//M1卡读取对象

    //注册码加密用密钥
    private String registerKey = "";
    private String logTag = "SRnfcCardReader";
    /**
     * Written by handlerError and copied into resCode by readCardSync. It is never reset, so a
     * code from an earlier failed read stays until a new error replaces it.
     */
    private int lastErrorCode;

    /**
     * Keys are autoboxed Integers. Positive codes carry authorisation outcomes; negative codes are
     * local reader and network errors, as the comment inside initErrorMap marks.
     */
    private HashMap errorMap;

    private Object readLock = new Object();

    //访问后台服务器信息
    String serverAddress;
    int serverPort;

    private NfcAdapter nfcAdapter;

    private PendingIntent pendingIntent;

    private byte[] initData;

    private String signSalt="";
    private String signSecret="";

    private static final byte[] emptyBytes = new byte[]{};

    /**
     * EnableSystemNFCMessage(ReaderCallback) writes the same key and the "on" value as literals
     * into the reader-mode Bundle.
     */
    final String detectFlagKey = "detectFlag";
    final int detectFlagOn = 1;
    final int detectFlagOff = 2;
    byte[] modeData = new byte[]{};

    //非接POS机通道
    private int posType=0;//0:无读写器,1:wangpos,2:newland,3:lian di,4:shengteng,5:shengben,6:shida
    /**
     * Milliseconds passed as the reader-mode presence-check delay. whichPos lowers it to 100 when
     * posType becomes 4.
     */
    private int presenceTimeout=3000;
    /**
     * Polls NFC-A and NFC-B only. Skipping the NDEF check hands the tag to the callback without
     * first trying to read NDEF data from it.
     */
    public static int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A |
            NfcAdapter.FLAG_READER_NFC_B |
            NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;
    /**
     * Records which enable call ran last, so DisableSystemNFCMessage undoes the matching mode. It
     * starts true.
     */
    private boolean readerMode=true;

    /**
     * Local mode: authorise(false) with a fixed account. ReaderManagerService is only given the
     * context after initReader, and it is never started here.
     */
    public SRnfcCardReader(Handler recieceHandler, Context context) {
        this.handler = recieceHandler;
        this.context = context;
        // The chained setters return the ManagerInfo itself, so managerInfo ends up holding all
        // four settings.
        managerInfo = new ManagerInfo().accessAccount("carrier_account").
                accessPassword("").authorise(false).
                key("");
        // wangPosReader must exist before initReader, because whichPos probes it first and outside
        // initReader's try block.
        wangPosReader=new WangPOSCardReader(recieceHandler,this.context);
        initReader();
        ReaderManagerService.setContext(this.context);
    }

    /**
     * Reuses any ManagerInfo that ReaderManagerService already holds, so settings from an earlier
     * instance carry over. Only authorisation, the key and the default account are overwritten
     * before the manager is started.
     */
    public SRnfcCardReader(Handler recieceHandler, Context context, String key) {
        this.handler = recieceHandler;
        this.context = context;
        ReaderManagerService.iniManager(this.context);
        ManagerInfo info = ReaderManagerService.getManager().getManagerInfo();
        if (info == null) {
            info = new ManagerInfo();
        }
        managerInfo = info.authorise(true).key(key);
        managerInfo.accessAccount("tyrz-default");//设置默认的GW
        ReaderManagerService.getManager().start();
        wangPosReader=new WangPOSCardReader(this.context);
        initReader();
    }

    /**
     * The same flow as the key-only constructor, but the host, port, account and password are set
     * explicitly and also passed to the posType-1 backend.
     */
    public SRnfcCardReader(Handler recieceHandler, Context context, String adress, int port, String gw, String gwpass, String key) {
        this.handler = recieceHandler;
        this.context = context;
        ReaderManagerService.iniManager(this.context);
        ManagerInfo info = ReaderManagerService.getManager().getManagerInfo();
        if (info == null) {
            info = new ManagerInfo();
        }
        managerInfo = info.accessAccount(gw)
                .accessPassword(gwpass)
                .authorise(true).host(adress).port(port)
                .key(key);
        ReaderManagerService.getManager().start();
        wangPosReader=new WangPOSCardReader(recieceHandler,this.context,adress,port,gw,gwpass,key);
        initReader();
    }

    /**
     * Like the explicit-server constructor, but with a fixed built-in host and port instead of
     * caller-supplied ones.
     */
    public SRnfcCardReader(Handler recieceHandler, Context context, String gw, String gwpass, String key) {
        this.handler = recieceHandler;
        this.context = context;
        ReaderManagerService.iniManager(this.context);
        ManagerInfo info = ReaderManagerService.getManager().getManagerInfo();
        if (info == null) {
            info = new ManagerInfo();
        }
        managerInfo = info.accessAccount(gw)
                .accessPassword(gwpass)
                .authorise(true).host("id.server.example").port(6100)
                .key(key);
        ReaderManagerService.getManager().start();
        wangPosReader=new WangPOSCardReader(recieceHandler,this.context,gw,gwpass,key);
        initReader();
    }

    private String getAppId() {
        return idCardHelper.getAppPackage();
    }

    /**
     * Formats the current time with the pattern given to SimpleDateFormat and the default locale.
     * readIDPrepare appends the result to the session-id hex string.
     */
    public static String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("", Locale.getDefault());
        Date date = new Date();
        String time = format.format(date);
        return time;
    }

    private void initErrorMap() {
        errorMap = new HashMap();
        errorMap.put(1, "设备序列号不在系统中");
        errorMap.put(2, "帐号密码不正确");
        errorMap.put(3, "设备型号不允许使用");
        errorMap.put(4, "设备连接方式不允许使用");
        errorMap.put(5, "业务系统规则校验不通过");
        // This entry is the device id rather than fixed text, so the UI message for code 6 carries
        // this device's id.
        errorMap.put(6, "" + ReaderUtil.getDeviceId2(context));
        errorMap.put(7, "NFC手机应用未授权");
        errorMap.put(8, "NFC手机授权过期");

        //本地出错
        errorMap.put(-1, "40001:没有找到阅读器");
        errorMap.put(-2, "");
        errorMap.put(-3, "");
        errorMap.put(-4, "40004:没有检测到身份证,请检查身份证是否正确放置");
        errorMap.put(-5, "40005:与后台传输超时,请更换较好的网络环境再试");
        errorMap.put(-6, "40006:读取身份证出错,请不要移动身份证");
        errorMap.put(-7, "40007:出现错误需要重试");
        errorMap.put(-8, "");
        errorMap.put(-9, "");
        errorMap.put(-10, "40010:获取服务器地址失败，请检查后台配置是否正确");
        errorMap.put(-11, "40011:网络传输中断，请检测网络是否正常");
        errorMap.put(-12, "");
    }

    /**
     * The order matters. idCardHelper and reader come first, because later calls rely on them. If
     * any POS constructor throws, the backends after it stay null, whichPos is skipped and posType
     * stays 0.
     */
    private void initReader() {
        idCardHelper = new NfcIdCardReader(this);

        reader = new Reader();
        initErrorMap();
        try {
            newLandPosReader=new NewLandPosCardReader();
            lianDiPosReader=new LianDiPosCardReader();
            mobileCardReader=new ShengtengCardReader();
            shengbenPosReader=new ShengbenPosReader();
            posCardReader=new ShidaPosCardReader(context);
            whichPos();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void initSimcard(){
    }

    /**
     * Pushes fixed reader settings into ReaderSettings, then derives the key and session values
     * from the device id. Any exception is only printed.
     */
    private void readIDPrepare() {
        try {
            ReaderSettings.setCardType((byte) 0x01);
            ReaderSettings.setSearchFlag((byte) 0x01);
            ReaderSettings.setAntenna((byte) 0x00);
            ReaderSettings.setTxKey((byte) 0x02);
            ReaderSettings.setDataFormat((byte) 0x06);

            String deviceId = getDeviceId();
            // 设备号左补0至32位
            String h = "";
            // Left-pads with zeros to 32 hex digits. For example, a 15-character id gets 17 zeros,
            // and hexToBytes then yields 16 bytes.
            for (int i = 0; i < 32 - deviceId.length(); i++) {
                h += "0";
            }
            h = h + deviceId;

            ReaderSettings.setPublicKey(HexUtil.hexToBytes(h));
            ReaderSettings.setDeviceId(HexUtil.hexToBytes(deviceId.length() % 2 != 0 ? deviceId + "" : deviceId));
            ReaderSettings.setSessionId(HexUtil.hexToBytes("" + h + getTime()));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Probes run in a fixed order and the first success wins. Probes such as connectDevice and
     * openReader may already open the device. If every probe fails, posType falls back to 3; if
     * one throws, posType is reset to 0.
     */
    private void whichPos() {
        try{
            if(wangPosReader.isPos()){
                posType=1;
            }else if(newLandPosReader.connectDevice(context)){
                posType=2;
            }else if(mobileCardReader.openReader()){
                presenceTimeout=100;
                posType = 4;
            }else if(shengbenPosReader.isReader()){
                posType = 5;
            }else if(posCardReader.isItepsDevice()){
                posType = 6;
                posCardReader.connect();
            }else {
                posType = 3;//最后再用论迪
            }
        }catch (Exception ex){
            ex.printStackTrace();
            posType=0;
        }

    }
    //InfcCardReader

    @Override
    public void DisableSystemNFCMessage() {
        // Casts the context to Activity, so the context given to the constructor must be an
        // Activity whenever NFC dispatch was enabled.
        if (nfcAdapter != null) {

            if(readerMode){
                nfcAdapter.disableReaderMode((Activity) context);
            }else{
                nfcAdapter.disableForegroundDispatch((Activity) context);
            }
        }
    }

    /**
     * Foreground-dispatch mode: tags arrive as new Intents to the same Activity, where SINGLE_TOP
     * avoids a new instance. isNFC(Intent) and doMifareClassicCard consume those Intents. Returns
     * false when the device has no adapter or NFC is switched off.
     */
    public boolean EnableSystemNFCMessage() {

        try {
            readerMode=false;
            nfcAdapter = NfcAdapter.getDefaultAdapter(context);
            if (nfcAdapter != null) {
                if (nfcAdapter.isEnabled()) {

                    PendingIntent pending = PendingIntent.getActivity(context, 0, new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                    nfcAdapter.enableForegroundDispatch((Activity) context, pending, null, null);
                    return true;
                }
            }

            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    @Override
    public boolean EnableSystemNFCMessage(NfcAdapter.ReaderCallback callback) {
        try {

            readerMode=true;
            nfcAdapter = NfcAdapter.getDefaultAdapter(context);
            if (nfcAdapter != null) {
                if (nfcAdapter.isEnabled()) {
                    Bundle bundle=new Bundle();
                    bundle.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY,presenceTimeout);
                    bundle.putInt("detectFlag",1);
                    nfcAdapter.enableReaderMode((Activity) context,callback,READER_FLAGS,bundle);
                    return true;
                }
            }

            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public byte[] authId(byte[] data) {

        try {
            byte[] result = reader.authId(normalNfcReader, data);

            if (result == null)
                return null;
            else
                return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * "UNBOUND" acts as a wildcard. If appID is "UNBOUND", only the device id must match; if
     * deviceId is "UNBOUND", only the app id must match; otherwise both must match. Any exception
     * gives false.
     */
    protected boolean authIdentity(String appID, String deviceId) {
        try {
            String phoneDeviceId = getDeviceId();
            String appid = getAppId();
            if ("UNBOUND".equals(appID)) {
                if (!phoneDeviceId.equals(deviceId))
                    return false;
                else
                    return true;
            } else if ("UNBOUND".equals(deviceId)) {
                if (!appid.equals(appID))
                    return false;
                else
                    return true;
            } else {
                if (!appid.equals(appID) || !phoneDeviceId.equals(deviceId))
                    return false;
                else
                    return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public void closeReader() {
        DisableSystemNFCMessage();
    }



    /**
     * Returns MIFARECARD_ERROR_LOSTCARD when the Intent carries no tag or I/O fails. It returns
     * the empty techStr when the tag is not MIFARE Classic, authentication fails or the flag is
     * unknown. On success the connection is left open.
     */
    public String doMifareClassicCard(Intent intent, int flag, int offset,String secret) {
        NfcAdapter nfcA=nfcAdapter;
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null)
            return MIFARECARD_ERROR_LOSTCARD;
        mifareClassic = MifareClassic.get(tag);
        String techStr = "";
        String[] techs = tag.getTechList();
        if (techs!= null&&techs.length>0) {
            for (int i = 0; i < techs.length; i++) {
                // MifareClassic.get returns null for non-MIFARE tags. Checking the tech list first
                // keeps connect from running on a null handle.
                if (techs[i].contains("MifareClassic")) {
                    try {
                        mifareClassic.connect();

                        // Only sector 2 is authenticated, with the default key A. offset should
                        // therefore be a block inside that sector, or readBlock and writeBlock
                        // fail with the data-exception code.
                        if (mifareClassic.authenticateSectorWithKeyA(2, MifareClassic.KEY_DEFAULT)) {
                            //读
                            if (flag == READ_MIFARECARD) {
                                return readMifareClassicCard(offset);
                            }
                            //写
                            else if (flag == WRITE_MIFARECARD) {
                                return writeMifareClassicCard(offset, secret);
                            }

                        }
                        return techStr;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return MIFARECARD_ERROR_LOSTCARD;
                    }

                }
            }
        }
        return techStr;
    }
    /**
     * Values for the flag argument of doMifareClassicCard and the error strings the MIFARE methods
     * return in place of hex data.
     */
    public static final int WRITE_MIFARECARD = 2;
    public static final int READ_MIFARECARD = 1;
    public static final String MIFARECARD_ERROR_DATAEXCEPTION="-2";
    public static final String MIFARECARD_ERROR_LOSTCARD="-1";

    /**
     * false clears the manager host, passing null and port 0. true sets the built-in host and
     * port.
     */
    public void enableAutoServer(boolean isusing) {
        if (!isusing) {
            ReaderManagerService.getManager().intManagerHost(null, 0);
        } else {
            ReaderManagerService.getManager().intManagerHost("id.server.example", 6100);
        }
    }

    /**
     * Enables plain foreground dispatch so MIFARE tags reach the Activity as Intents for
     * doMifareClassicCard. It leaves readerMode unchanged.
     */
    public void fingMifareClassicCard() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(context);

        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, context.getClass()), 0);

        if (nfcAdapter != null) {

            nfcAdapter.enableForegroundDispatch((Activity) context, pendingIntent, null, null);
        }
    }
    public String getAPIVersion() {
        return managerInfo.apiVersion();
    }

    /**
     * Sends a command over the NfcB connection opened by isNFC and returns the reply as hex.
     * Returns an empty string on IOException.
     */
    public String getDN() {
        try {
            byte[] msg = {};
            msg = nfcBDevice.transceive(msg);
            return HexUtil.bytesToHex(msg, 0, 0, msg.length);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getDeviceId() {
        return ReaderUtil.getDeviceId2(context);
    }

    /**
     * Builds a fresh DeviceInfo with fixed field values; nothing is read from hardware.
     */
    public DeviceInfo getDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        info.id = null;
        info.useFlg = 2;
        return info;
    }

    @Override
    public int getFailCode() {
        return reader.getFailCode();
    }

    public String getIDSerialNumber() {
        return managerInfo.getSerialNumber();
    }

    @Override
    public ManagerInfo getManagerInfo() {
        return managerInfo;
    }

    public IdentityCardMSG getMsgIDInfo() {
        return idCardHelper.getIdentityMsg();
    }

    /**
     * Packs the device id, app id and sessionId into JSON and encrypts the UTF-8 bytes with
     * registerKey and the size argument 512. The result is encoded with PhotoDecoder. Any failure
     * returns null.
     */
    public String getRegisterCode(String sessionId) {
        try {
            JSONObject object = new JSONObject();
            object.put("IMEI", getDeviceId());
            object.put("APP_ID", getAppId());
            object.put("AUTH_CODE", sessionId);
            byte[] result = CipherUtil.encrypt(object.toString().getBytes("UTF-8"), registerKey, 512);
            return PhotoDecoder.encodeToString(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getServerAddress() {
        return serverAddress;
    }

    @Override
    public int getServerPort() {
        return serverPort;
    }

    public String getSoftVersion() {
        return managerInfo.driverVersion();
    }

    @Override
    public Context getmContext() {
        return context;
    }

    /**
     * Posts what = i, arg1 = -11, arg2 = i, with the mapped text as obj. A code with no map entry
     * is posted with a null obj. The code is logged in finally, even if posting throws.
     */
    @Override
    public void handlerError(int i) {
        try {
            lastErrorCode=i;
            managerInfo.isDecryptPhoto(true);//读卡结束，恢复解密照片
            // The second lookup uses the same key, so msg is still null for an unmapped code.
            String msg = (String) errorMap.get(i);
            if (msg == null) {
                msg = (String) errorMap.get(i);
            }
            handler.obtainMessage(i, -11, i, msg).sendToTarget();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DebugLog.log(i + "");
        }
    }

    @Override
    public void handlerMessage(int i, Object obj) {
        handler.obtainMessage(i, i, i, obj).sendToTarget();
    }



    /**
     * Each IC and SIM method below forwards to the backend chosen by posType. With posType 0 it is
     * a no-op or returns its default value.
     */
    public void iCCardPowerOff() {

        switch(posType){
            case 1:wangPosReader.cardPowerOff();break;
            case 2:newLandPosReader.cardPowerOff();break;
            case 3:lianDiPosReader.cardPowerOff();break;
            case 4:mobileCardReader.cardPowerOff();break;
            case 5:shengbenPosReader.cardPowerOff();break;
            case 6:posCardReader.cardPowerOff();break;
        }
    }

    /**
     * For posType 4 and 6 the "power on" result comes from a presence or readiness check on the
     * backend, not a power command.
     */
    public boolean iCCardPowerOn() {

        boolean result=false;
        switch(posType){
            case 1:result= wangPosReader.cardPowerOn();break;
            case 2:result= newLandPosReader.cardPowerOn();break;
            case 3:result= lianDiPosReader.cardPowerOn();break;
            case 4:result= mobileCardReader.isCardPresent();break;
            case 5:result= shengbenPosReader.cardPowerOn();break;
            case 6:result=posCardReader.isCardServiceReady();break;
        }
        return result;
    }

    public byte[] iCCardTransmit(byte[] bytes) {
        byte[] result=null;
        switch(posType){
            case 1:result= wangPosReader.transmitCard(bytes);break;
            case 2:result= newLandPosReader.transmitCard(bytes);break;
            case 3:result= lianDiPosReader.transmitCard(bytes);break;
            case 4:result= mobileCardReader.transmitCard(bytes);break;
            case 5:result= shengbenPosReader.transmitCard(bytes);break;
            case 6:result= posCardReader.transmitCard(bytes);break;
        }
        return result;
    }

    public void init(byte[] data) {
        this.initData = data;
    }

    public void isAutoDServer(boolean isusing) {
        managerInfo.setIsAutoDServer(isusing);
    }

    NfcB nfcBDevice;

    /**
     * Stores the NfcB handle for getDN and openId. A tag without NfcB makes NfcB.get return null,
     * and the resulting exception is caught and returns false.
     */
    public boolean isNFC(Intent intent) {
        try {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            nfcBDevice = NfcB.get(tag);
            nfcBDevice.connect();

            return nfcBDevice.isConnected();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(logTag, "start ReadIDfalse");
            return false;
        }
    }

    @Override
    public boolean isNFC(Tag tag) {
        try{
            nfcBDevice = NfcB.get(tag);
            nfcBDevice.connect();
            return nfcBDevice.isConnected();
        }catch (Exception ex) {
            ex.printStackTrace();
            Log.d(logTag, "start ReadIDfalse");
            return false;
        }
    }

    private NormalNfcReadaer normalNfcReader;

    @Override
    public byte[] openId() {
        try {
            normalNfcReader = new NormalNfcReadaer(nfcBDevice);
            byte[] datas = normalNfcReader.transceive(emptyBytes);
            if (datas.length == 2) {
                normalNfcReader.changeFlagByTest(-1);
            } else {
                normalNfcReader.changeFlagByTest(0);
            }
            byte[] result = reader.openId(normalNfcReader);
            if (result == null)
                return null;
            else
                return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String readBankCardNum(){
        String result="";
        switch(posType){
            case 1:result= wangPosReader.readBankCardNum();break;
            case 2:result= newLandPosReader.readBankCardNum();break;
            case 3:result= lianDiPosReader.readBankCardNum();break;
            case 4:result= mobileCardReader.readSerialNumber();break;
            case 5:result= shengbenPosReader.readBankCardNum();break;
            case 6:result= posCardReader.readCardStatus();break;
        }
        return result;
    }

    @Override
    public IdentityCardZ readCardSync() {

        identityCard = null;
        readIDCard();
        synchronized (idCardHelper.lock) {
            try {
                idCardHelper.lock.wait(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // With no card, a blank IdentityCardZ carries lastErrorCode. A card that has no avatar
        // gets -8 when no error was recorded.
        if (identityCard == null || identityCard.avatar == null) {
            if (identityCard == null) {
                identityCard = new IdentityCardZ();
            } else {
                if (lastErrorCode==0)
                    lastErrorCode=-8;
            }
            identityCard.resCode = lastErrorCode;
        }

        return identityCard;
    }

    @Override
    public IdentityCardZ readCardSyncWithoutDecrypt() {

        managerInfo.isDecryptPhoto(false);
        return readCardSync();
    }

    @Override
    public void readCardWithIntentWithoutDecrypt() {
        managerInfo.isDecryptPhoto(false);
        readIDCard();
    }

    public IDReadCardInfo readICCardInfo(){

        IDReadCardInfo result=null;
        switch(posType){
            case 1:result= wangPosReader.readCardInfo();break;
            case 2:result= newLandPosReader.readCardInfo();break;
            case 3:result= lianDiPosReader.readCardInfo();break;
            case 4:result= mobileCardReader.readCardInfo();break;
            case 5:result= shengbenPosReader.readCardInfo();break;
            case 6:result= posCardReader.readCardInfo();break;
        }
        return result;
    }

    @Override
    public void readIDCard() {
        idCardHelper.startReading();
    }

    @Override
    public void readIDSuccess(IdentityCardZ data) {
        this.identityCard = data;
        managerInfo.isDecryptPhoto(true);//读卡结束，恢复解密照片
        handler.obtainMessage(0, 0, 0, identityCard).sendToTarget();
    }

    @Override
    public byte[] readInfo(byte[] bytes) {

        try {
            byte[] result = reader.readInfo(normalNfcReader, bytes);

            if (result == null)
                return null;
            else
                return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the block as hex; a 16-byte block gives 32 characters. Any IOException, or any other
     * Throwable such as when no tag is connected, yields MIFARECARD_ERROR_DATAEXCEPTION.
     */
    public String readMifareClassicCard(int offset){
        try{
            try {
                byte[] contant=mifareClassic.readBlock(offset);
                return HexUtil.bytesToHex(contant,0,0,contant.length);
            } catch (IOException e) {
                e.printStackTrace();
                return MIFARECARD_ERROR_DATAEXCEPTION;
            }
        }catch (Throwable ex) {
        }
        return MIFARECARD_ERROR_DATAEXCEPTION;
    }

    public String readMobileCardAllInfo(){
        initSimcard();
        String result="";
        switch(posType){
            case 1:result= wangPosReader.readMobileCardAllInfo();break;
            case 2:result= newLandPosReader.readMobileCardAllInfo();break;
            case 3:result= lianDiPosReader.readMobileCardAllInfo();break;
            case 4:result= mobileCardReader.readFallbackField();break;
            case 5:result= shengbenPosReader.readMobileCardAllInfo();break;
            case 6:result= posCardReader.readSmsNumber();break;
        }
        return result;
    }

    public String readMobileCardICCID(){
        String result="";
        switch(posType){
            case 1:result= wangPosReader.readMobileCardInfo();break;
            case 2:result= newLandPosReader.readMobileCardInfo();break;
            case 3:result= lianDiPosReader.readMobileCardInfo();break;
            case 4:result= mobileCardReader.readCardNumber();break;
            case 5:result= shengbenPosReader.readMobileCardInfo();break;
            case 6:result= posCardReader.readSimSerial();break;
        }
        return result;
    }

    public String readMobileCardSN(){
        initSimcard();
        String result="";
        switch(posType){
            case 1:result= wangPosReader.readMobileICCardSN();break;
            case 2:result= newLandPosReader.readMobileICCardSN();break;
            case 3:result= lianDiPosReader.readMobileICCardSN();break;
            case 4:result= mobileCardReader.readPhoneNumber();break;
            case 5:result= shengbenPosReader.readMobileICCardSN();break;
            case 6:result= posCardReader.readCardNumber();break;
        }
        return result;
    }

    public String readSimCardIMSI() {
        String result="";
        switch(posType){
            case 1:result= wangPosReader.readCardIMSI();break;
            case 2:result= newLandPosReader.readCardIMSI();break;
            case 3:result= lianDiPosReader.readCardIMSI();break;
            case 4:result= mobileCardReader.readCardData();break;
            case 5:result= shengbenPosReader.readCardIMSI();break;
            case 6:result= posCardReader.readImsiSafe();break;
        }
        return result;
    }

    public String readSimCardMSG() {
        String result="";
        switch(posType){
            case 1:result= wangPosReader.readCardMSGNumber();break;
            case 2:result= newLandPosReader.readCardMSGNumber();break;
            case 3:result= lianDiPosReader.readCardMSGNumber();break;
            case 4:result= mobileCardReader.readCardCode();break;
            case 5:result= shengbenPosReader.readCardMSGNumber();break;
            case 6:result= posCardReader.readImsiFallback();break;
        }
        return result;
    }

    /**
     * Returns -1 when posType matches no backend.
     */
    public int readSimICCID(byte[] data) {
        int result=-1;
        switch(posType){
            case 1:result= wangPosReader.readSimICCID(data);break;
            case 2:result= newLandPosReader.readSimICCID(data);break;
            case 3:result= lianDiPosReader.readSimICCID(data);break;
            case 4:result= mobileCardReader.readCardUid(data);break;
            case 5:result= shengbenPosReader.readSimICCID(data);break;
            case 6:result= posCardReader.readIccid(data);break;
        }
        return result;
    }

    /**
     * Only posType 1 handles this; for every other type it does nothing.
     */
    public void registerSimCard(Tag tag)
    {
        switch(posType){
            case 1:wangPosReader.registerSimCard(tag);break;
        }
    }

    /**
     * Stores the SHA-1 of appid, the sign random value and key, joined in that order, as the
     * signature. The key itself is not kept.
     */
    public void setAppSecretKey(String key) {
        managerInfo.setSignature(ReaderUtil.sha1(managerInfo.appid() + managerInfo.getSignRandom() + key));

    }

    public void setDecodeServerListener(IDecodeIDServerListener listener) {
        idCardHelper.setServerListener(listener);
    }

    @Override
    public void setIdentity(String identity) {
        idCardHelper.onLog(identity);
    }

    /**
     * Writes the count into idCardHelper.readerMode as it stands.
     */
    public void setMaxTryCount(int trycount) {
        idCardHelper.readerMode = trycount;
    }

    public void setNFCAuthServer(String serverAdress, String serverUserName, int serverPort) {

        idCardHelper.setServerConfig(serverAdress, serverUserName, serverPort);
    }

    public void setRegisterICCardLister(IRegisterICCardLister lister) {

        switch(posType){
            case 1:wangPosReader.setRegisterICCardLister(lister);break;
            case 2:newLandPosReader.setRegisterICCardLister(lister);break;
            case 3:lianDiPosReader.setRegisterICCardLister(lister);break;
            case 4:mobileCardReader.setCardListener(lister);break;
            case 5:shengbenPosReader.setRegisterICCardLister(lister);break;
            case 6:posCardReader.setCardListener(lister);break;
        }
    }

    /**
     * Clears any configured servers first, so only this one remains.
     */
    public void setTheServer(String serverAddress, int Port) {
        managerInfo.clearTheSetServer();
        managerInfo.setServer(new ReaderServerInfo().host(serverAddress).port(Port));
    }

    @Override
    public void setTheServer(String serverAddress, int Port, String serverAdress2, int Port2) {
        managerInfo.clearTheSetServer();
        managerInfo.setServer(new ReaderServerInfo().host(serverAddress).port(Port));
        managerInfo.setServer(new ReaderServerInfo().host(serverAdress2).port(Port2));
    }

    /**
     * Joins signSecret, signSalt and data in that order before signing.
     */
    public String signData(String data) {
        String sign = signSecret + signSalt + data;
        return new Signer().sign("",sign);
    }

    /**
     * For posTypes 2, 3 and 4 the backend calls return nothing checked, so the result stays true.
     * It is false only when posType matches no backend.
     */
    public boolean startCheckCard(NfcAdapter.ReaderCallback callback){

        boolean result=true;
        switch(posType){
            case 1:result=wangPosReader.startCheckCard(callback);break;
            case 2:newLandPosReader.iRegisterICCardListerReady();break;
            case 3:lianDiPosReader.searchCard(context);break;
            case 4:{
                mobileCardReader.openReader();
                mobileCardReader.notifyListenerReady();
                break;
            }
            case 5:result=shengbenPosReader.findICCard();break;
            case 6:result=posCardReader.connectIfReady();break;
            default:result=false;break;
        }
        return result;
    }

    /**
     * posType 4 has no stop branch and is left running.
     */
    public void stopCheckCard(){
        switch(posType){
            case 1:wangPosReader.stopCheckCard();break;
            case 2:newLandPosReader.disconnectDevice();break;
            case 3:lianDiPosReader.stopSearch();break;
            case 5:shengbenPosReader.stopFindICCard();break;
            case 6:posCardReader.clearCardListener();break;
        }
    }

    /**
     * value must be hex for one 16-byte block, that is 32 characters. The write is checked by
     * reading the block back, so success returns the stored hex. A null value returns
     * MIFARECARD_ERROR_DATAEXCEPTION.
     */
    public String writeMifareClassicCard(int offset, String value){
        if(value!=null){
            byte[] taData = HexUtil.hexToBytes(value);
            try{
                mifareClassic.writeBlock(offset, taData);

                return readMifareClassicCard(offset);
            }catch (IOException e) {
                e.printStackTrace();

                return MIFARECARD_ERROR_DATAEXCEPTION;
            }
        }else
            return MIFARECARD_ERROR_DATAEXCEPTION;
    }

    /**
     * Forwards the data to the posType backend and returns its string. Returns an empty string
     * when no backend matches.
     */
    public String writeMobileCard(String data){
        initSimcard();
        String result="";
        switch(posType){
            case 1:result= wangPosReader.writeMobileCard(data);break;
            case 2:result= newLandPosReader.writeMobileCard(data);break;
            case 3:result= lianDiPosReader.writeMobileCard(data);break;
            case 4:result= mobileCardReader.readField(data);break;
            case 5:result= shengbenPosReader.writeMobileCard(data);break;
            case 6:result= posCardReader.readField(data);break;
        }
        return result;
    }

    public String writeMobileCardSicuan(String data) {
        initSimcard();
        String result="";
        switch(posType){
            case 1:result= wangPosReader.writeMobileCardSicuan(data);break;
            case 2:result= newLandPosReader.writeMobileCardSicuan(data);break;
            case 3:result= lianDiPosReader.writeMobileCardSicuan(data);break;
            case 4:result= mobileCardReader.readSecondaryField(data);break;
            case 5:result= shengbenPosReader.writeMobileCardSicuan(data);break;
            case 6:result= posCardReader.readFieldRaw(data);break;
        }
        return result;
    }

    /**
     * Passes the IMSI and ICCID to the selected backend. Returns false when no backend matches.
     */
    public boolean writeSimCard(String imsi,String ICCID){
        boolean result=false;
        switch(posType){
            case 1:result= wangPosReader.writeSimCard(imsi,ICCID);break;
            case 2:result= newLandPosReader.writeSimCard(imsi,ICCID);break;
            case 3:result= lianDiPosReader.writeSimCard(imsi,ICCID);break;
            case 4:result= mobileCardReader.writeImsiAndSms(imsi,ICCID);break;
            case 5:result= shengbenPosReader.writeSimCard(imsi,ICCID);break;
            case 6:result= posCardReader.writeImsiAndSms(imsi,ICCID);break;
        }
        return result;
    }
}
