/*
 * System device error: device id 0, so error codes read 0x8000xxxx.
 */
package com.dralero.dev.error;

public class SystemDevException extends DeviceIndicationException {

    public SystemDevException(short errorId) {
        super((byte) 0, errorId, "系统设备");
    }
}
