package cn.zelkova.lockprotocol;

/**
 * Stand-in for the Zelkova lock protocol's answer to the open command (vendor BLE lock SDK, not served by any
 * registry).
 */
public class LockCommOpenResponse extends LockCommResponse {
    LockCommOpenResponse(byte resultCode) {
        super(resultCode);
    }
}
