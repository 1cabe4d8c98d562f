/*
 * Helpers for an identity-card reader client: an enum singleton holds the auth-service binding
 * state and the server request routine, while static methods do hashing, request signing, card
 * field mapping, device identification and result reporting. A read result flows from a code and a
 * ManagerInfo into JSON, which uploadResult encrypts and posts through requestServer, or
 * sendDecodeLog wraps in a binary frame and hands to a LogSender thread. Error codes map to text
 * through a shared static table. The same ServiceConnection instance is used by bindAuthService
 * and unbindAuthService, so they pair up on INSTANCE.
 */
package com.renletro.reader;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.renletro.authcode.AuthCodeService;
import com.renletro.bits.ByteConverter;
import com.renletro.crypto.CryptoUtil;
import com.renletro.connection.ConnectionManager;
import com.renletro.icardreader.model.IdentityCardMSG;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public enum ReaderUtil {
    INSTANCE;
    /**
     * Built once at class initialisation; uploadResult reads this map, while buildReportJson
     * builds a fresh one with the same content.
     */
    public static Map errorMessages = buildErrorMessages();

    // little-endian 4 bytes to float
    public static float readFloat(byte[] ba, int index) {
        // Each byte is masked to 0..255 before shifting so sign extension cannot leak into higher
        // bits; the top byte needs no mask because shifting by 24 discards the extension. Example:
        // bytes 00 00 80 3F give bits 0x3F800000, which is 1.0f.
        int bits = (ba[index] & 0xff) | (ba[index + 1] & 0xff) << 8 | (ba[index + 2] & 0xff) << 16
                | ba[index + 3] << 24;
        return Float.intBitsToFloat(bits);
    }

    public static String getDeviceId2(Context context) {
        try {
            String deviceId = "";
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);
                // A null manager or null id throws NullPointerException and a missing permission
                // throws SecurityException; both leave deviceId empty, which triggers the MAC
                // fallback below.
                deviceId = tm.getDeviceId().toUpperCase();
            } catch (SecurityException e) {
                DebugLog2.warn("ReaderUtil", "没授予手机权限:" + e.getMessage());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (deviceId.equals(null) || deviceId.equals("") || deviceId.equals("0")) {
                // If no wlan0 interface is found, getMacAddress returns null, so the toUpperCase
                // call below throws and the outer catch returns the fixed fallback text.
                deviceId = getMacAddress();
            }
            return deviceId.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "无法获取串号";
        }
    }

    public static String buildReportJson(ManagerInfo info, int code, String startDecodeTime,
                                         String finishDecodeTime) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("TOKEN", info.token());
            jo.put("DECODE_TIME", startDecodeTime);
            jo.put("END_TIME", finishDecodeTime);
            jo.put("APP_ID", info.appid());
            jo.put("READER_TYPE", info.connectMethod());
            jo.put("READER_SERIAL", info.deviceSn());
            jo.put("ERROR_CODE", code);
            // An unmapped code yields null, and Android's JSONObject.put with a null value drops
            // the key, so ERROR_MESSAGE is then absent.
            jo.put("ERROR_MESSAGE", buildErrorMessages().get(code));
            jo.put("REDIS_SERVER", info.redisServer());
            jo.put("BUSI_DATA", GuidUtils.getInstance().getCurrentId());
            jo.put("TERMINAL", Build.MANUFACTURER + " " + Build.MODEL);
            jo.put("TERMINAL_VERSION", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
            jo.put("BUSI_SERIAL", info.crmSn());
            jo.put("DRIVER_VERSION", info.driverVersion());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    public static String sha1(String s) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(s.getBytes());
            byte[] msg = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < msg.length; i++) {
                // Single-digit results such as byte 0x0A giving "a" get a leading zero, so every
                // byte becomes two characters and the digest is 40 hex characters; an empty string
                // is returned if SHA-1 is unavailable.
                String t = Integer.toHexString(0xFF & msg[i]);
                if (t.length() < 2) {
                    sb.append(0);
                }
                sb.append(t);
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Every key must be a String or the cast below throws ClassCastException.
     */
    public static String signParams(Map params) {

        Object[] keys = params.keySet().toArray();
        String[] k = new String[keys.length];
        String val = "";

        for (int i = 0; i < keys.length; i++) {
            k[i] = (String) keys[i];
        }
        // Sorting fixes the key order so the same map always yields the same signature whatever
        // order the HashMap iterates in.
        Arrays.sort(k);

        for (int i = 0; i < k.length; i++) {
            // Values are joined with no separator, and a null value appends the text "null".
            // Example: {b:"2", a:"1"} becomes "12", then MD5; an empty map hashes the empty
            // string.
            val = val + (String) params.get(k[i]);

        }
        val.trim();
        DebugLog2.debug("ReaderUtil", val);

        return md5(val);
    }

    public static Map buildErrorMessages() {
        Map<Integer, String> messages = new HashMap<Integer, String>();
        messages.put(21, "21:没有传入令牌");
        messages.put(22, "22:安全认证令牌无效");
        messages.put(23, "23:令牌已超时");
        messages.put(99, "99:认证失败");
        messages.put(-1, "-1:连接NFC失败，请重启NFC功能再试");
        messages.put(-2, "-2:连接读头失败,请重启读头电源再试");
        messages.put(-3, "-3:网络错误,请检查网络连接是否正常");
        messages.put(-4, "-4:没有检测到身份证,请检查身份证是否正确放置");
        messages.put(-5, "-5:与后台传输超时,请更换较好的网络环境再试");
        messages.put(-6, "-6:读取身份证出错,请不要移动身份证");
        messages.put(-7, "-7:读取出错,请重试");
        messages.put(-8, "-8:打开身份证错误,请检查身份证是否正确放置");
        messages.put(-9, "-9:连接服务器失败,请检查网络是否正常连接");
        messages.put(-10, "-10:获取服务器地址失败，请检查后台配置是否正确");
        messages.put(-11, "-11:网络传输中断，请检测网络是否正常");
        messages.put(-12, "-12:服务器繁忙,请稍后再试");
        return messages;
    }

    public static Map buildCardParams(IdentityCardMSG card) {
        Map params = new HashMap();
        params.put("appKey", card.appKey);
        params.put("appToken", card.appToken);
        // Only idType "I" selects the first field set; a null or any other idType falls to the
        // second. Both sets share the appKey, appToken, cardNo and dn keys.
        if(card.idType != null && card.idType.equals("I")){
            params.put("chineseName", card.chineseName);
            params.put("englishName", card.englishName);
            params.put("nationality", card.nationality);
            params.put("authorityCode", card.authorityCode);
            params.put("idCardVersion", card.idCardVersion);
            params.put("reservedTerm", card.reservedTerm);
            params.put("birth", card.birth);
            params.put("cardNo", card.cardNo);
            params.put("issuanceDate", card.issuanceDate);
            params.put("expiryDate", card.expiryDate);
            params.put("dn", card.dn);
        }else{
            params.put("name", card.Name);
            params.put("address", card.Address);
            params.put("issuedAt", card.IssuedAt);
            params.put("born", card.Born);
            params.put("cardNo", card.CardNo);
            params.put("sex", card.Sex);
            params.put("nation", card.Nation);
            params.put("effectedDate", card.EffectedDate);
            params.put("expiredDate", card.ExpiredDate);
            params.put("dn", card.Dn);
        }

        return params;
    }

    public static void uploadResult(int tcode, ManagerInfo info) {
        // Called before the request is built, so the connection layer is prepared before
        // requestServer posts.
        ConnectionManager.INSTANCSE.prepare();
        JSONObject jo = new JSONObject();
        try {
            jo.put("CODE", tcode);
            // Code 0 gets a fixed success text; any other code is looked up in errorMessages.
            jo.put("MESSAGE", tcode == 0 ? "读取成功" : errorMessages.get(tcode));
            jo.put("APP_ID", info.appid());
            jo.put("READER_TYPE", info.connectMethod());
            jo.put("READER_CODE", "12345");
            jo.put("READER_SERIAL", info.deviceSn());
            jo.put("SDK_VERSION", info.driverVersion());
            jo.put("ACCESS_ID", info.key());
            jo.put("TERMINAL", Build.MANUFACTURER + " " + Build.MODEL);
            jo.put("TERMINAL_VERSION", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
            jo.put("TERMINAL_SERIAL", info.deviceSn());
            jo.put("BUSI_DATA", "123456");
            jo.put("BUSI_SERIAL", GuidUtils.getInstance().getCurrentId().replace("-",""));
            jo.put("AUTH_CODE", info.getAuthCode());
            // JSONObject.put replaces the earlier TERMINAL_SERIAL value, so the terminal serial
            // from ManagerInfo is what gets sent.
            jo.put("TERMINAL_SERIAL", info.getTerminalSn());
            String ust = jo.toString();
            // The JSON is encrypted with the app key and then URL-encoded so the ciphertext
            // survives as a form body.
            String ts = CryptoUtil.encrypt(ust, AppSettings.INSTANCE.getKey());
            String upString = URLEncoder.encode(ts, "UTF-8");
            HttpResponse rst = ReaderUtil.INSTANCE.requestServer(AppSettings.defaultPort,"/idreader/call.do?action=resultUp", upString);
            String rsp = rst.getBody();
            if (rsp != null) {
                JSONObject jsnRes = new JSONObject(rsp);
                // getInt throws if AUTH_CODE is missing; that exception, like every other failure
                // here, is caught below and only printed.
                int co = jsnRes.getInt("AUTH_CODE");
                String msg = jsnRes.getString("MESSAGE");
                if (msg != null) {
                    DebugLog2.debug("result up", co + msg);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Marked volatile so a value written on one thread is visible to readers on other threads.
     */
    volatile AuthCodeService authConfig;
    public static boolean initialized = false;
    private AtomicBoolean bound = new AtomicBoolean(false);

    /**
     * Created once per enum instance, because unbindService must receive the same
     * ServiceConnection object that bindService got.
     */
    private ServiceConnection serviceConnection = new AuthServiceConnection(this);


    // tries each host by name; if it cannot be resolved, falls back to its cached address and the given port
    public HttpResponse requestServer(int port, String action, String post) {
        String host = "";
        HttpResponse rs = null;
            // Hosts are tried in the map's key order and the loop stops at the first HTTP 200
            // response.
            for (String host2 : AppSettings.INSTANCE.hostAddresses.keySet()) {
                host = "";
                try {
                    host = InetAddress.getByName(host2).getHostAddress();

                    DebugLog2.debug("ReaderUtil", host);
                    // Resolution only checks that the name resolves; the post itself goes to the
                    // host name, with no explicit port.
                    rs = HttpClient.post("http://" + host2 + action, post);

                } catch (UnknownHostException e) {
                    // On resolution failure the cached address is used with the explicit port; an
                    // empty cached value skips the attempt.
                    host = AppSettings.INSTANCE.hostAddresses.get(host2);
                    if (!host.equals("")) {
                        DebugLog2.info("ReaderUtil", host + ":" + port);
                        rs = HttpClient.post("http://" + host + ":" + port + action, post);
                    }
                }finally {
                    // The check runs in finally, so it sees the outcome of either path. On success
                    // the resolved or cached address is stored for this name, giving later failed
                    // lookups a fallback.
                    if(rs!=null && rs.getStatusCode() == 200){
                        if (!host.equals("")) {
                            AppSettings.INSTANCE.hostAddresses.put(host2, host);
                        }
                        break;
                    }

                }
            }
        // Holds the last response obtained, possibly non-200, or null if no attempt produced one.
        return rs;
    }


    public void bindAuthService(Context ct) {
        try {
            Intent service = new Intent("com.esaleb.sunrise.startserviceapp_1.action.MY_REMOTE_SERVICE");
            service.setPackage("com.esaleb.sunrise.startserviceapp_1");
            // Starting the service before binding keeps it running apart from this binding once it
            // is released.
            ct.startService(service);
            ct.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            DebugLog2.debug("ReaderUtil", "authcode service down");
        }
    }

    public static void sendDecodeLog(int code, ManagerInfo info, String server, int port, String start) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            String stop = formatter.format(new Date());
            // Only failures are logged: code 0 or a null server sends nothing.
            if (!(code == 0 || server == null)) {
                byte[] data = buildReportJson(info, code, start, stop).getBytes();

                // frame: 0x55 0xaa, 2-byte length, 0x5c, status byte, data, 0xff
                byte[] dataLen = ByteConverter.toBytesWithOrder(data.length + 2, false);
                byte[] status = ByteConverter.toBytes(code);
                // Total size is data plus seven framing bytes. Example: 100 data bytes give a
                // 107-byte frame with data at indices 6 to 105, 0xff at 106, and a length field of
                // 102.
                byte[] cmd = new byte[data.length + 2 + 4 + 1];
                cmd[0] = (byte) 0x55;
                cmd[1] = (byte) 0xaa;
                System.arraycopy(dataLen, 0, cmd, 2, 2);
                cmd[4] = (byte) 0x5c;
                System.arraycopy(status, 0, cmd, 5, 1);
                System.arraycopy(data, 0, cmd, 6, data.length);
                cmd[cmd.length - 1] = (byte) 0xff;
                // Sent on its own thread so the caller does not wait on the log socket.
                new Thread(new LogSender(server, port, cmd)).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCurrentTime() {
        // A new formatter each call, because SimpleDateFormat instances must not be shared across
        // threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date());
    }

    public void unbindAuthService(Context ct) {
        try {
            // Throws IllegalArgumentException if the connection is not bound; that is caught and
            // logged.
            ct.unbindService(serviceConnection);
        } catch (Exception e) {
            DebugLog2.debug("ReaderUtil", "unbind authcode service error");
        }
    }

    public static String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is considered; if none exists the method falls
                // through to return null.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon, and the trailing
                    // colon is removed below, e.g. "AA:BB:CC:DD:EE:FF".
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public static byte[] readFileBytes(String path) {
        File f;
        FileInputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            f = new File(path);
            in = new FileInputStream(f);
            out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int count = -1;
            // Copies in 1024-byte chunks until read returns -1, so files of any size are collected
            // whole in memory; null is returned if the file is missing or a read fails.
            while ((count = in.read(b)) != -1) {
                out.write(b, 0, count);
            }
            in.close();
            out.close();
            return out.toByteArray();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String md5(String string) {

        byte[] hash;

        try {

            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());

        } catch (Exception e) {

            e.printStackTrace();

            return "";

        }

        StringBuilder hex = new StringBuilder();

        for (int i = 0; i < hash.length; i++) {

            // OR-ing with 0x100 forces three hex digits, and substring(1,3) keeps the last two, so
            // every byte gives two characters. Example: 0x0A becomes 0x10A, "10a", then "0a"; the
            // digest is 32 characters.
            hex.append(Integer.toHexString((hash[i] & 0xFF) | 0x100).substring(1,
                    3));

        }

        return hex.toString();

    }


}
