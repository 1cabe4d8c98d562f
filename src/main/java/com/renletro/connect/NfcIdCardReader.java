/*
 * Reads an ID card by relaying between the host's card access and a decode server, then unpacks
 * the decoded record into an IdentityCardZ. exchangeWithServer opens the card, lets a SamChannel
 * pass server commands to the card and back, and records each failure in lastErrorCode.
 * parseCardData slices the record at fixed offsets, fills the card, builds a signed
 * IdentityCardMSG when a sign is configured, and hands the card to the host. The ManagerInfo taken
 * from the host is filled by the constructor and setServerConfig before being passed to the relay.
 */
package com.renletro.connect;

import android.util.Base64;

import com.renletro.codec.CryptoHelper;
import com.renletro.codec.IdCardParser;
import com.renletro.emv2.HexUtil;
import com.renletro.icardreader.model.IdentityCardMSG;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.protocol.ApduCommand;
import com.renletro.reader.GuidUtils;
import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.ManagerInfo;
import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderServerInfo;
import com.renletro.reader.ReaderUtil;
import com.renletro.reader.SamChannel;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Reads an ID card that its host talks to (the phone's or a POS terminal's NFC): the host opens the card, a
 * decode server reads it through the host ({@link SamChannel}), and the decoded card goes back to the host.
 * {@link #startReading()} runs one read on its own thread ({@link DClosure}); the host hears
 * {@code readIDSuccess} or {@code handlerError(code)}, and {@link #lock} is notified when the read ends.
 */
public class NfcIdCardReader {
    int currentState;
    ManagerInfo managerInfo;
    String logTag = "NfcIdCardReader";
    /**
     * Set when exchangeWithServer returns null: the host's fail code, -8 when opening fails
     * without one, -9 when the connection fails, -5 on a timeout, -11 for other I/O without a host
     * code, or the server's status byte.
     */
    int lastErrorCode;
    final CardOperations host;
    ReaderManagerService managerService;
    /** How many times one server is asked before the next is tried. */
    public int readerMode = 1;
    IDecodeIDServerListener listener;
    public final Object lock = new Object();
    private IdentityCardMSG identityMsg;

    public NfcIdCardReader(CardOperations host) {
        this.host = host;
        this.managerInfo = host.getManagerInfo();
        this.managerService = ReaderManagerService.getManager();
        // The app id falls back to the package name only when none is set, so a value given
        // beforehand is kept; this needs the host's context to be available already.
        if (managerInfo.appid() == null)
            managerInfo.appid(getAppPackage());
    }

    public void startReading() {
        new DClosure(this).start();
    }

    public void setServerListener(IDecodeIDServerListener listener) {
        this.listener = listener;
    }

    /** The authorisation (management) server for this reader, and the account it is asked under. */
    public void setServerConfig(String host, String account, int port) {
        managerInfo.host(host).port(port).accessAccount(account);
    }

    public void onLog(String text) {
        com.renletro.reader.DebugLog.log(logTag + ": " + text);
    }

    public String getAppPackage() {
        return host.getmContext().getPackageName();
    }

    public IdentityCardMSG getIdentityMsg() {
        return identityMsg;
    }

    String getDeviceId() {
        return ReaderUtil.getDeviceId2(host.getmContext());
    }

    /** One decode at {@code server}: the decoded card, or null with {@link #lastErrorCode} set. */
    byte[] exchangeWithServer(ReaderServerInfo server) {
        byte[] open = host.openId();
        if (open == null) {
            // A zero fail code means the host gave no reason, so -8 is used.
            lastErrorCode = host.getFailCode() != 0 ? host.getFailCode() : -8;
            return null;
        }
        SamChannel channel = new SamChannel(null);
        channel.setServer(server);
        try {
            ApduCommand m = channel.relay(managerInfo, open,
                    (cmd, data) -> (cmd & 0xFF) >= 0xA4 && (cmd & 0xFF) <= 0xA6 ? host.authId(data) : host.readInfo(data));
            if (m.getStatus() != 0) {
                // Only the unsigned low byte is kept, so a status byte 0xF3 gives 243 rather than
                // -13.
                lastErrorCode = m.getStatus() & 0xFF;
                return null;
            }
            // Command F2 carries the card in plain form; any other command carries it
            // AES-encrypted under the app key (hex in managerInfo), and decryption yields null
            // when the key does not fit.
            return m.getCommand() == (byte) 0xF2 ? m.getData()
                    : new CryptoHelper().decrypt(m.getData(), HexUtil.hexToBytes(managerInfo.key()));
        } catch (ConnectException e) {
            lastErrorCode = -9;
        } catch (SocketTimeoutException e) {
            lastErrorCode = -5;
        } catch (IOException e) {
            lastErrorCode = host.getFailCode() != 0 ? host.getFailCode() : -11;
        } finally {
            channel.close();
        }
        return null;
    }

    /**
     * Hands a decoded card to the host: 3 header bytes, the 256 text bytes (UCS-2), a byte, the photo length
     * (2 bytes, little-endian), the photo, 3 bytes and the 16-byte DN.
     */
    public void parseCardData(byte[] data) {
        IdentityCardZ card = new IdentityCardZ();
        byte[] text = Arrays.copyOfRange(data, 3, 259);
        card.originalBytes = text;
        card.originalString = BytesToText.convert(data);
        String type = IdentityCardZ.extract(text, 248, 2);
        Map<String, String> m;
        if ("I".equals(type)) {
            m = IdentityCardZ.extractFPRIDInfo(text, null);
            card.englishName = m.get("ID_NAME");
            card.chineseName = m.get("ID_CHINESE_NAME");
            card.name = card.chineseName;
            card.nationality = m.get("ID_NATION_NAME");
            card.idCardVersion = m.get("ID_VERSION");
            card.authorityCode = m.get("ID_ASSIGN_ORG");
        } else {
            m = "J".equals(type) ? IdentityCardZ.extractGATIDInfo(text, null) : IdCardParser.parseIdCard(text, null);
            card.name = m.get("ID_NAME");
            card.address = m.get("ID_ADDRESS");
            card.authority = m.get("ID_ASSIGN_ORG");
            card.ethnicity = m.get("ID_NATION_NAME");
            card.PassCardNo = m.get("ID_ACESSNUM");
            card.PassNu = m.get("ID_SIGNNUM");
        }
        card.idType = "I".equals(type) || "J".equals(type) ? type : "";
        card.sex = m.get("ID_GENDER_NAME");
        card.cardNo = m.get("ID_NUMBER");
        card.birth = m.get("ID_BIRTHDAY");
        card.birthPrim = card.formatBirth(card.birth);
        card.periodStart = card.issuanceDate = m.get("ID_VALID_FROM");
        card.periodEnd = card.expiryDate = m.get("ID_VALID_TO");
        card.period = card.periodStart + "-" + card.periodEnd;
        card.periodPrim = card.formatPeriod(card.periodStart, card.periodEnd);
        // The photo length is little-endian in bytes 260 and 261 and is clamped to the bytes after
        // offset 262: 0x00 0x04 gives 1024, and if only 500 bytes follow, it gives 500.
        int len = Math.max(0, Math.min((data[260] & 0xFF) | (data[261] & 0xFF) << 8, data.length - 262));
        card.avatar = Arrays.copyOfRange(data, 262, 262 + len);
        // The DN is read only when 3 bytes and 16 DN bytes follow the photo; otherwise card.dn is
        // not set here.
        if (data.length >= 262 + len + 3 + 16)
            card.dn = HexUtil.bytesToHex(data, 262 + len + 3, 16);
        card.UUID = GuidUtils.getInstance().getCurrentId();
        card.timeTag = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
        // The signed message is built only for a non-empty sign; otherwise identityMsg is not
        // changed.
        if (managerInfo.getMashanggouSign() != null && !managerInfo.getMashanggouSign().isEmpty())
            identityMsg = signedMessage(card);
        // The host hears last, after identityMsg is set, so readIDSuccess can already read
        // getIdentityMsg.
        host.readIDSuccess(card);
    }

    /** The card as the "码上购" signed payload. */
    private IdentityCardMSG signedMessage(IdentityCardZ card) {
        IdentityCardMSG msg = new IdentityCardMSG();
        msg.appKey = managerInfo.key();
        msg.appToken = managerInfo.getMashanggouSign();
        msg.idType = card.idType;
        msg.chineseName = card.chineseName;
        msg.englishName = card.englishName;
        msg.nationality = card.nationality;
        msg.authorityCode = card.authorityCode;
        msg.idCardVersion = card.idCardVersion;
        msg.birth = msg.Born = card.birth;
        msg.cardNo = msg.CardNo = card.cardNo;
        msg.issuanceDate = msg.EffectedDate = card.periodStart;
        msg.expiryDate = msg.ExpiredDate = card.periodEnd;
        msg.dn = msg.Dn = card.dn;
        msg.Name = card.name;
        msg.Address = card.address;
        msg.IssuedAt = card.authority;
        msg.Sex = card.sex;
        msg.Nation = card.ethnicity;
        msg.PassCardNo = card.PassCardNo;
        msg.PassNu = card.PassNu;
        // contentSign is taken while msg.avatar is still unset; the photo is signed separately by
        // photoSign.
        msg.contentSign = ReaderUtil.signParams(ReaderUtil.buildCardParams(msg));
        msg.avatar = "data:image/bmp;base64," + Base64.encodeToString(card.avatar, Base64.NO_WRAP);
        // photoSign is the MD5 of the app key, the token and the whole data-URI avatar text,
        // joined in that order.
        msg.photoSign = ReaderUtil.md5(msg.appKey + msg.appToken + msg.avatar);
        return msg;
    }
}
