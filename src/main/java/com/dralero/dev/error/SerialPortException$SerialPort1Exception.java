/*
 * Serial port 1 error: byte 0x81 is negative, but masking yields codes 0x8081xxxx.
 */
package com.dralero.dev.error;

public class SerialPortException$SerialPort1Exception extends DeviceIndicationException {

    public SerialPortException$SerialPort1Exception(short errorId) {
        super((byte) 0x81, errorId, "串口1");
    }
}
