/*
 * Printer error: device id 7, giving error codes 0x8007xxxx.
 */
package com.dralero.dev.error;

public class PrinterException extends DeviceIndicationException {

    public PrinterException(short errorId) {
        super((byte) 7, errorId, "打印机");
    }
}
