package cn.zelkova.lockprotocol;

/**
 * Stand-in for the Zelkova lock protocol's set-clock command (vendor BLE lock SDK, not served by any registry):
 * command 0x05, payload the six BriefDate bytes followed by the remote password.
 */
public class LockCommSyncTime extends LockComm {

    public static final byte COMMAND = 0x05;

    public LockCommSyncTime(BriefDate date, byte[] remotePassword) {
        super(COMMAND, concat(date.toBytes(), LockCommOpen.remote(remotePassword)));
    }

    @Override
    LockCommResponse parseResponse(byte[] answer) {
        return new LockCommSyncTimeResponse(resultCodeOf(answer));
    }
}
