/*
 * Owns one GATT connection to a reader and relays its callbacks. connect opens a link, the
 * connected state starts service discovery, and a successful discovery goes to the service
 * listener. A successful write of the enable-notification descriptor sets notifying; incoming
 * notifications go to the data listener, and a disconnect clears notifying and goes to the
 * disconnect listener. initialize must run before connect, which returns false without an adapter.
 */
package com.symevan.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** The GATT link to one reader: connect, discover, notifications in, characteristic writes out. */
public class BluetoothLeClass {

    private static final String TAG = "BluetoothLeClass";

    public interface OnServiceDiscoverListener {
        void onServiceDiscover(BluetoothGatt gatt);
    }

    public interface OnDisconnectListener {
        void onDisconnect(BluetoothGatt gatt);
    }

    public interface OnDataAvailableListener {
        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    private final Context context;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    /**
     * Volatile because the GATT callback thread sets it while another thread polls it through
     * isNotifying.
     */
    private volatile boolean notifying;
    /**
     * Starts with no permits; each write confirmation releases one, and writeCharacteristic waits
     * for one.
     */
    private final Semaphore written = new Semaphore(0);
    private OnServiceDiscoverListener serviceDiscoverListener;
    private OnDisconnectListener disconnectListener;
    private OnDataAvailableListener dataAvailableListener;

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "connected, discovering services");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Cleared so that isNotifying stays false until notifications are confirmed again
                // on a new link.
                notifying = false;
                if (disconnectListener != null)
                    disconnectListener.onDisconnect(gatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && serviceDiscoverListener != null)
                serviceDiscoverListener.onServiceDiscover(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only a successful write of the enable-notification value counts; any other
            // descriptor write leaves the flag as it is.
            if (status == BluetoothGatt.GATT_SUCCESS
                    && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
                notifying = true;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Released whatever the status, so any confirmation, successful or not, ends the
            // writer's wait.
            written.release();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (dataAvailableListener != null)
                dataAvailableListener.onCharacteristicChanged(gatt, characteristic);
        }
    };

    public BluetoothLeClass(Context context) {
        this.context = context;
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // With no Bluetooth service or adapter, adapter stays null and later calls to connect
        // return false.
        adapter = manager == null ? null : manager.getAdapter();
        return adapter != null;
    }

    /** Opens a new link to the device with this address (an older link is closed first). */
    public boolean connect(String address) {
        if (adapter == null || address == null)
            return false;
        // Closing the previous link first keeps one GATT client at a time; notifying is reset
        // because the new link has not enabled notifications yet.
        close();
        notifying = false;
        // autoConnect is false, so the system makes a direct connection attempt instead of waiting
        // for the device to become available.
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, callback);
        return gatt != null;
    }

    public void disconnect() {
        if (gatt != null)
            gatt.disconnect();
    }

    public void close() {
        if (gatt != null)
            gatt.close();
        // Nulled so writes after close return false at once instead of using a closed client.
        gatt = null;
    }

    /** Notifications from the reader are switched on. */
    public boolean isNotifying() {
        return notifying;
    }

    /** Writes one piece and waits (up to a second) for the write to be confirmed. */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        // The field is read once so a concurrent close cannot null it between the check and the
        // write.
        BluetoothGatt link = gatt;
        if (link == null)
            return false;
        // Drops permits left by earlier confirmations, for example one that arrived after its
        // writer stopped waiting, so this call waits for a confirmation released after it starts.
        written.drainPermits();
        characteristic.setValue(value);
        try {
            // False when the stack refuses the write or no confirmation arrives within one second;
            // a refused write returns without waiting.
            return link.writeCharacteristic(characteristic) && written.tryAcquire(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void setOnServiceDiscoverListener(OnServiceDiscoverListener listener) {
        serviceDiscoverListener = listener;
    }

    public void setOnDisconnectListener(OnDisconnectListener listener) {
        disconnectListener = listener;
    }

    public void setOnDataAvailableListener(OnDataAvailableListener listener) {
        dataAvailableListener = listener;
    }
}
