/*
 * Error for bad arguments, carrying a fixed reason text for a parameter error.
 */
package com.dralero.dev.error;

public class DeviceArgsException extends DeviceBaseException {

    public DeviceArgsException() {
        super("参数错误");
    }
}
