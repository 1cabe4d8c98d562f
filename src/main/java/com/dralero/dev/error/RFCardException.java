/*
 * Contactless card error: device id 8, giving error codes 0x8008xxxx.
 */
package com.dralero.dev.error;

public class RFCardException extends DeviceIndicationException {

    public RFCardException(short errorId) {
        super((byte) 8, errorId, "非接触卡");
    }
}
