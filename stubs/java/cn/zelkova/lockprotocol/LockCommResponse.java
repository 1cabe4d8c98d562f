package cn.zelkova.lockprotocol;

/**
 * Stand-in for the Zelkova lock protocol's response base (vendor BLE lock SDK, not served by any registry).
 */
public class LockCommResponse {

    private final byte resultCode;

    LockCommResponse(byte resultCode) {
        this.resultCode = resultCode;
    }

    /** 0 when the lock did what it was asked. */
    public byte getResultCode() {
        return resultCode;
    }
}
