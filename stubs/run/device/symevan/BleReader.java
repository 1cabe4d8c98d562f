package device.symevan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the symevan reader as a BLE peripheral, on Robolectric's Bluetooth shadows: it advertises its
 * service {@code 11112233-4455-6677-8899-aabbccddeeff}, accepts the phone's GATT connection, takes the bytes
 * written to {@code …ffe1} and answers through notifications on {@code …ffe2} (20-byte pieces) once the phone
 * has switched them on. The phone is set up as one with BLE and the Bluetooth permissions granted.
 */
public class BleReader {

    public static final String ADDRESS = "C8:FD:19:00:12:34";
    private static final UUID SERVICE = UUID.fromString("11112233-4455-6677-8899-aabbccddeeff");
    private static final UUID READ = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final Reader reader = new Reader(this::notifyPhone);
    private final BluetoothAdapter adapter;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notifications;

    public BleReader(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((android.app.Application) context.getApplicationContext()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter.getRemoteDevice(ADDRESS)).setGattConnectionInterceptor(this::accept);
    }

    /** One advertisement, seen by every LE scan running on the phone. */
    public void advertise() {
        byte[] record = new byte[21];
        record[0] = 0x11;
        record[1] = 0x07;
        byte[] uuid = com.symevan.utils.StringUtils.convertHexToBytes(SERVICE.toString().replace("-", ""));
        for (int i = 0; i < 16; i++)
            record[2 + i] = uuid[15 - i];
        // Each call hands a single scan result to the LE scans registered at that moment, unlike a
        // real BLE peripheral, which keeps advertising, so a scan started after this call sees
        // nothing until the next call.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks())
            scan.onLeScan(adapter.getRemoteDevice(ADDRESS), -50, record);
    }

    /** The phone opened a GATT connection: offer the service and connect after a moment, as the radio would. */
    private void accept(BluetoothGatt link) {
        ShadowBluetoothGatt shadow = shadowOf(link);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(READ,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        read.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(read);
        service.addCharacteristic(write);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(read);
        BluetoothGattCallback phoneSide = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                phoneSide.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phoneSide.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phoneSide.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] value = characteristic.getValue();
                phoneSide.onCharacteristicWrite(g, characteristic, status);
                if (WRITE.equals(characteristic.getUuid()))
                    reader.receive(value, value.length);
            }
        });
        notifications = read;
        phone = phoneSide;
        gatt = link;
        new Thread(() -> shadow.notifyConnection(ADDRESS), "BleReader-radio").start();
    }

    private void notifyPhone(byte[] frame) {
        BluetoothGattCharacteristic read = notifications;
        if (read == null || !Arrays.equals(read.getDescriptor(CCCD).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
            return;
        synchronized (read) {
            for (int i = 0; i < frame.length; i += 20) {
                read.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
                phone.onCharacteristicChanged(gatt, read);
            }
        }
    }
}
