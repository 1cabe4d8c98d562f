package sunrise.bluetooth;

import android.content.Context;
import android.os.Handler;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.CardCallback;
import com.renletro.reader.DebugLog2;
import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.ManagerInfo;
import com.renletro.reader.ReaderDriver;
import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderServerInfo;
import com.renletro.reader.ReaderUtil;

/**
 * Reads ID cards with a Bluetooth reader ({@link ReaderDriver}), with the same settings and results as
 * {@link sunrise.nfc.SRnfcCardReader}: {@link #registerBlueCard} connects to the reader, {@link #readCard()} reads
 * the card in its field; the handler gets {@code what=0, obj=IdentityCardZ}, or {@code what=code, arg1=-11,
 * obj=message}.
 */
public class SRBluetoothCardReader implements CardCallback {
    /** the decode server's refusals (codes 1 to 8), worded as the NFC reader words them */
    private static final String[] SERVER_ERRORS = {"", "设备序列号不在系统中", "帐号密码不正确", "设备型号不允许使用",
            "设备连接方式不允许使用", "业务系统规则校验不通过", "", "NFC手机应用未授权", "NFC手机授权过期"};
    private final Handler handler;
    private final Context context;
    private final ManagerInfo managerInfo;
    private final ReaderDriver driver;
    private String mac;
    private boolean connected;

    public SRBluetoothCardReader(Handler handler, Context context, String appKey) {
        this.handler = handler;
        this.context = context;
        ReaderManagerService.iniManager(context);
        managerInfo = ReaderManagerService.getManager().getManagerInfo().authorise(true).key(appKey);
        if (managerInfo.accessAccount() == null)
            managerInfo.accessAccount("tyrz-default");
        driver = new ReaderDriver(getDeviceId(), this, null, attempt -> attempt <= 2, managerInfo);
    }

    public String getDeviceId() {
        return ReaderUtil.getDeviceId2(context);
    }

    public String getSoftVersion() {
        return managerInfo.driverVersion();
    }

    public void setDecodeServerListener(IDecodeIDServerListener listener) {
        driver.setServerListener(listener);
    }

    public void enableAutoServer(boolean use) {
        ReaderManagerService.getManager().intManagerHost(use ? "id.server.example" : null, use ? 6100 : 0);
    }

    public void isAutoDServer(boolean auto) {
        managerInfo.setIsAutoDServer(auto);
    }

    public void setTheServer(String host, int port) {
        managerInfo.clearTheSetServer();
        managerInfo.setServer(new ReaderServerInfo().host(host).port(port));
    }

    /** Connects to the reader with this Bluetooth address. */
    public boolean registerBlueCard(String mac) {
        this.mac = mac;
        return connected = driver.connect(mac) == 0;
    }

    /** Reads the ID card on the registered reader, in the background (a read ends the connection). */
    public void readCard() {
        new Thread(() -> {
            if (!connected && (mac == null || driver.connect(mac) != 0)) {
                error(-1);
                return;
            }
            connected = false;
            try {
                int code = driver.connectWithTimeout(20000);
                if (code != 0)
                    error(code);
            } catch (Exception e) {
                error(-7);
            }
        }).start();
    }

    private void error(int code) {
        Object msg = code > 0 && code < SERVER_ERRORS.length ? SERVER_ERRORS[code] : ReaderUtil.errorMessages.get(code);
        handler.obtainMessage(code, -11, code, msg != null ? msg : "错误码:" + code).sendToTarget();
    }

    @Override
    public void idInfo(IdentityCardZ card) {
        handler.obtainMessage(0, 0, 0, card).sendToTarget();
    }

    @Override
    public void idInfoText(byte[] text) {
        DebugLog2.debug("SRBluetoothCardReader", "text: " + (text == null ? 0 : text.length) + " bytes");
    }

    @Override
    public void idImage(byte[] photo) {
        DebugLog2.debug("SRBluetoothCardReader", "photo: " + (photo == null ? 0 : photo.length) + " bytes");
    }
}
