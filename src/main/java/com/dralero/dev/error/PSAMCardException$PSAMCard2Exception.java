/*
 * PSAM card 2 error: device id 5, so error codes read 0x8005xxxx.
 */
package com.dralero.dev.error;

public class PSAMCardException$PSAMCard2Exception extends DeviceIndicationException {

    public PSAMCardException$PSAMCard2Exception(short errorId) {
        super((byte) 5, errorId, "PSAM卡2");
    }
}
