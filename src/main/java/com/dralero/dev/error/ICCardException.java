/*
 * IC card device error: device id 3, so error codes read 0x8003xxxx.
 */
package com.dralero.dev.error;

public class ICCardException extends DeviceIndicationException {

    public ICCardException(short errorId) {
        super((byte) 3, errorId, "IC卡");
    }
}
