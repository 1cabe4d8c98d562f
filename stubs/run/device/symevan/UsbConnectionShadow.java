package device.symevan;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Stand-in for the USB bus between the phone and the plugged-in {@link UsbReaderDevice}: Robolectric's own
 * connection shadow sends every transfer out, whatever the endpoint's direction; here an IN transfer reads the
 * reader's next report and an OUT transfer hands the bytes to the reader. Registered in robolectric.properties.
 */
@Implements(UsbDeviceConnection.class)
public class UsbConnectionShadow extends ShadowUsbDeviceConnection {

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        UsbReaderDevice device = UsbReaderDevice.attached;
        if (device == null)
            return -1;
        return endpoint.getDirection() == UsbConstants.USB_DIR_IN ? device.in(buffer, length, timeout) : device.out(buffer, length);
    }
}
