/*
 * 4442 memory card error: device id 14 (0x0E), giving codes 0x800Exxxx.
 */
package com.dralero.dev.error;

public class Memory4442CardException extends DeviceIndicationException {

    public Memory4442CardException(short errorId) {
        super((byte) 14, errorId, "4442存储卡");
    }
}
