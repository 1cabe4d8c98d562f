/*
 * Reacts to USB attach and detach broadcasts for one reader, identified by vendor and product id,
 * and ignores any other device. On attach it either opens the connection or only reports the
 * reader; on detach it reports a disconnect.
 */
package com.symevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.symevan.usb.UsbHandler;

/** Follows the reader (VID 0x0801, PID 0x0005) being plugged in and out. */
public class UsbDeviceReceiver extends BroadcastReceiver {

    private final UsbHandler handler;

    /** {@code unused} is left from the inner class this was (a synthetic accessor argument). */
    public UsbDeviceReceiver(UsbHandler handler, byte unused) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // A broadcast with no device extra, or for another device, is dropped here.
        if (device == null || device.getVendorId() != 0x0801 || device.getProductId() != 0x0005)
            return;
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            Log.d(UsbHandler.getLogTag(), "reader attached");
            // With auto-connect the handler connects itself; otherwise the reader is only
            // announced, and only when the handler is not already connected.
            if (handler.isAutoConn())
                handler.connect();
            else if (!UsbHandler.getConnected(handler))
                UsbHandler.dispatchConnected(handler);
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
            Log.d(UsbHandler.getLogTag(), "reader detached");
            // Either a connected handler or an interface state above zero is enough to report the
            // disconnect.
            if (UsbHandler.getConnected(handler) || UsbHandler.getInterfaceState(handler) > 0)
                UsbHandler.fireDisconnected(handler);
        }
    }
}
