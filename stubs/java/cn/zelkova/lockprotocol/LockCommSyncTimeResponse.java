package cn.zelkova.lockprotocol;

/**
 * Stand-in for the Zelkova lock protocol's answer to the set-clock command (vendor BLE lock SDK, not served by any
 * registry).
 */
public class LockCommSyncTimeResponse extends LockCommResponse {
    LockCommSyncTimeResponse(byte resultCode) {
        super(resultCode);
    }
}
