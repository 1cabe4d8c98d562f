/*
 * PSAM card 3 error: device id 6, so error codes read 0x8006xxxx.
 */
package com.dralero.dev.error;

public class PSAMCardException$PSAMCard3Exception extends DeviceIndicationException {

    public PSAMCardException$PSAMCard3Exception(short errorId) {
        super((byte) 6, errorId, "PSAM卡3");
    }
}
