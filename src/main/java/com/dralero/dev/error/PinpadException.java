/*
 * PIN pad error: device id 1, giving error codes 0x8001xxxx.
 */
package com.dralero.dev.error;

public class PinpadException extends DeviceIndicationException {

    public PinpadException(short errorId) {
        super((byte) 1, errorId, "密码键盘");
    }
}
