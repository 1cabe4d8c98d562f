package cn.zelkova.lockprotocol;

/**
 * Stand-in for the Zelkova lock protocol's open command (vendor BLE lock SDK, not served by any registry): command
 * 0x01, payload the 16-byte BLE password followed by the remote password issued by the key service.
 */
public class LockCommOpen extends LockComm {

    public static final byte COMMAND = 0x01;

    public LockCommOpen(byte[] blePassword, byte[] remotePassword) {
        super(COMMAND, concat(check(blePassword), remote(remotePassword)));
    }

    private static byte[] check(byte[] blePassword) {
        if (blePassword == null || blePassword.length != 16) {
            throw new IllegalArgumentException("the BLE password is 16 bytes");
        }
        return blePassword;
    }

    static byte[] remote(byte[] remotePassword) {
        if (remotePassword == null || remotePassword.length == 0) {
            throw new IllegalArgumentException("no remote password");
        }
        return remotePassword;
    }

    @Override
    LockCommResponse parseResponse(byte[] answer) {
        return new LockCommOpenResponse(resultCodeOf(answer));
    }
}
