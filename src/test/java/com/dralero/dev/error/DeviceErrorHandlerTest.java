/*
 * Checks the round trip between device exceptions and the integer codes DeviceErrorHandler uses. A
 * code taken from an exception is thrown back as the same exception type, maps back to the same
 * code, and yields a readable reason. The tests also cover the general codes, a device ID with no
 * mapping, the zero code, and throwing by a device ID plus an error ID.
 */
package com.dralero.dev.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceErrorHandlerTest {

    @Test
    public void deviceCodeBecomesItsExceptionAndBack() {
        // The code comes from the exception itself, so the test does not depend on how the device
        // ID and error ID are packed into it.
        int code = new PrinterException((short) 3).getErrorCode();
        PrinterException e = assertThrows(PrinterException.class, () -> DeviceErrorHandler.throwException(code));
        assertEquals(3, e.getErrorId());
        assertEquals("打印机错误：3", e.getErrorReason());
        assertEquals(code, DeviceErrorHandler.exceptionToCode(e));
        assertEquals("刷卡被取消", DeviceErrorHandler.getErrorReson(new MagCardException(MagCardException.EXP_MAGCARD_CANCELED).getErrorCode()));
    }

    @Test
    public void generalCodesUnknownDevicesAndNoError() {
        assertEquals("操作超时", DeviceErrorHandler.getErrorReson(DeviceErrorHandler.ERROR_TIMEOUT));
        assertEquals("参数错误", DeviceErrorHandler.getErrorReson(DeviceErrorHandler.ERROR_ARGS));
        assertEquals(DeviceErrorHandler.ERROR_DEVICE_BUSY, DeviceErrorHandler.exceptionToCode(new DeviceBusyException()));
        // A device ID of 0x55 is expected to fall through to the generic unknown-error reason.
        assertEquals("未知错误", DeviceErrorHandler.getErrorReson(new DeviceIndicationException((byte) 0x55, (short) 1).getErrorCode()));
        // Code 0 maps to no reason at all rather than to the unknown-error text.
        assertEquals("", DeviceErrorHandler.getErrorReson(0));
    }

    @Test
    public void throwsByDeviceIdAndErrorId() {
        // Device IDs 5 and 0x82 select the second PSAM slot and the second serial port, and the
        // error ID is carried into the thrown exception.
        assertEquals(9, assertThrows(PSAMCardException$PSAMCard2Exception.class,
                () -> DeviceErrorHandler.throwException((byte) 5, (short) 9)).getErrorId());
        assertEquals("串口2错误：4", assertThrows(SerialPortException$SerialPort2Exception.class,
                () -> DeviceErrorHandler.throwException((byte) 0x82, (short) 4)).getErrorReason());
    }
}
