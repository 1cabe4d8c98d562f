/*
 * 102 memory card error: device id 17 (0x11), giving codes 0x8011xxxx.
 */
package com.dralero.dev.error;

public class Memory102CardException extends DeviceIndicationException {

    public Memory102CardException(short errorId) {
        super((byte) 17, errorId, "102存储卡");
    }
}
