/*
 * Error when the device service is not yet initialized; fixed reason text.
 */
package com.dralero.dev.error;

public class DeviceServiceInitException extends DeviceBaseException {

    public DeviceServiceInitException() {
        super("设备服务未初始化");
    }
}
