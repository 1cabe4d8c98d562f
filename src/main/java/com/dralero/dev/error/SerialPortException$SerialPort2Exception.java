/*
 * Serial port 2 error: byte 0x82 is negative, but masking yields codes 0x8082xxxx.
 */
package com.dralero.dev.error;

public class SerialPortException$SerialPort2Exception extends DeviceIndicationException {

    public SerialPortException$SerialPort2Exception(short errorId) {
        super((byte) 0x82, errorId, "串口2");
    }
}
