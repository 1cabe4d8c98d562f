/*
 * Error for a busy device, with a fixed reason text saying so.
 */
package com.dralero.dev.error;

public class DeviceBusyException extends DeviceBaseException {

    public DeviceBusyException() {
        super("设备忙");
    }
}
