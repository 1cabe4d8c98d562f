/*
 * Error when the device service cannot be found; its reason text is fixed.
 */
package com.dralero.dev.error;

public class DeviceNotFoundException extends DeviceBaseException {

    public DeviceNotFoundException() {
        super("未找到设备服务");
    }
}
