/*
 * PSAM card 1 error: device id 4, so error codes read 0x8004xxxx.
 */
package com.dralero.dev.error;

public class PSAMCardException$PSAMCard1Exception extends DeviceIndicationException {

    public PSAMCardException$PSAMCard1Exception(short errorId) {
        super((byte) 4, errorId, "PSAM卡1");
    }
}
