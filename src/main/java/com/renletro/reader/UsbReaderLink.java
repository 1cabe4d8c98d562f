package com.renletro.reader;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * The USB-OTG ID-card reader link: the first attached device with a bulk OUT and a bulk IN
 * endpoint, frames written by bulk transfer and read through a USB request.
 */
public class UsbReaderLink extends FrameLink {
    private final Context context;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbRequest request;

    public UsbReaderLink(Context context) {
        this.context = context;
    }

    /** Opens the reader; false when none is attached, permitted and answering. */
    public boolean open() {
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usb.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface intf = device.getInterface(i);
                UsbEndpoint epIn = null, epOut = null;
                for (int e = 0; e < intf.getEndpointCount(); e++) {
                    UsbEndpoint ep = intf.getEndpoint(e);
                    if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                        continue;
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN)
                        epIn = ep;
                    else
                        epOut = ep;
                }
                if (epIn != null && epOut != null && usb.hasPermission(device))
                    return open(usb.openDevice(device), intf, epIn, epOut);
            }
        }
        return false;
    }

    private boolean open(UsbDeviceConnection conn, UsbInterface intf, final UsbEndpoint epIn, final UsbEndpoint epOut) {
        if (conn == null || !conn.claimInterface(intf, true))
            return false;
        connection = conn;
        usbInterface = intf;
        request = new UsbRequest();
        request.initialize(conn, epIn);
        out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (connection == null || connection.bulkTransfer(epOut, b, off, len, 3000) < 0)
                    throw new IOException("USB write failed");
            }
        };
        in = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                ByteBuffer buf = ByteBuffer.allocate(len);
                if (connection == null || !request.queue(buf) || connection.requestWait() != request)
                    throw new IOException("USB read failed");
                System.arraycopy(buf.array(), 0, b, off, buf.position());
                return buf.position();
            }
        };
        return true;
    }

    public void disconnect() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
        }
        connection = null;
        close();
    }

    public void release() {
        disconnect();
        if (request != null)
            request.close();
        request = null;
    }
}
