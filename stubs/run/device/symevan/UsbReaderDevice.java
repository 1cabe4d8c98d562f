package device.symevan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the symevan reader on USB: device VID 0x0801 / PID 0x0005 with interface 0 holding an
 * interrupt IN and an interrupt OUT endpoint of 8-byte reports. Plugged into Robolectric's USB manager (the
 * system's attach/detach broadcasts are sent); the reports go through {@link UsbConnectionShadow}.
 */
public class UsbReaderDevice {

    static volatile UsbReaderDevice attached;

    public final Reader reader = new Reader(this::report);
    public final UsbDevice device;
    private final LinkedBlockingQueue<byte[]> reports = new LinkedBlockingQueue<>();

    public UsbReaderDevice() {
        UsbInterface reader = new UsbInterface(0, 0, "reader", 3, 0, 0);
        reader.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 3, 8, 1), new UsbEndpoint(0x01, 3, 8, 1)});
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{reader});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0801, 0x0005, 0, 0, 0, "Symevan", "Card Reader",
                "1.0", new UsbConfiguration[]{configuration}, "SYM0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SYM0001";
                    }
                });
    }

    /** Plugs the reader in; {@code permission}: whether the user allows the app to use it. */
    public void plugIn(Context context, boolean permission) {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
        attached = this;
        broadcast(context, UsbManager.ACTION_USB_DEVICE_ATTACHED);
    }

    public void unplug(Context context) {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        attached = null;
        reports.clear();
        broadcast(context, UsbManager.ACTION_USB_DEVICE_DETACHED);
    }

    private void broadcast(Context context, String action) {
        context.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
        if (Looper.myLooper() == Looper.getMainLooper())
            shadowOf(Looper.getMainLooper()).idle();
    }

    /** A frame from the reader, cut into zero-padded 8-byte reports for the IN endpoint. */
    private void report(byte[] frame) {
        for (int i = 0; i < frame.length; i += 8)
            reports.add(Arrays.copyOf(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 8)), 8));
    }

    /** IN transfer: the next report, or -1 when none comes within the timeout. */
    int in(byte[] buffer, int length, int timeout) {
        try {
            byte[] next = reports.poll(Math.max(timeout, 1), TimeUnit.MILLISECONDS);
            if (next == null)
                return -1;
            System.arraycopy(next, 0, buffer, 0, Math.min(length, next.length));
            return Math.min(length, next.length);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    /** OUT transfer: the bytes go to the reader. */
    int out(byte[] buffer, int length) {
        reader.receive(buffer, length);
        return length;
    }
}
