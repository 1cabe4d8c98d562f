package com.dralero.dev.error;

/**
 * An error a device reported: the device's id and the device's own error id. As one int code the two
 * are packed as {@code 0x80000000 | deviceId << 16 | errorId}, so a device code is always negative and
 * never one of the general codes -1..-6 of {@link DeviceErrorHandler} (their error-id half is negative).
 */
public class DeviceIndicationException extends DeviceBaseException {
    protected final byte mDeviceId;
    protected final short mErrorId;
    private final String mDeviceName;

    public DeviceIndicationException(byte deviceId, short errorId) {
        this(deviceId, errorId, "设备" + (deviceId & 0xFF));
    }

    protected DeviceIndicationException(byte deviceId, short errorId, String deviceName) {
        super(null);
        mDeviceId = deviceId;
        mErrorId = errorId;
        mDeviceName = deviceName;
    }

    public short getErrorId() {
        return mErrorId;
    }

    public int getErrorCode() {
        return 0x80000000 | (mDeviceId & 0xFF) << 16 | (mErrorId & 0xFFFF);
    }

    public static byte getDeviceId(int code) {
        return (byte) (code >> 16);
    }

    public static short getErrorId(int code) {
        return (short) code;
    }

    @Override
    public String getErrorReason() {
        return mDeviceName + "错误：" + mErrorId;
    }
}
