/*
 * Sends hex frames to one GATT characteristic on its own thread. send() only queues a frame, and
 * run() takes each frame in arrival order, converts it to bytes and writes it in pieces of at most
 * CHUNK bytes, so pieces of different frames never mix. The thread starts in the constructor and
 * runs until stop() interrupts it.
 */
package com.symevan.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.symevan.utils.StringUtils;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/** Writes frames to the reader's write characteristic from its own thread, in GATT-sized pieces, in order. */
public class SerialWriter implements Runnable {

    /**
     * 20 bytes is the ATT payload of the default 23-byte MTU, so a 45-byte frame goes out as 20,
     * 20 and 5 bytes.
     */
    private static final int CHUNK = 20;

    private final BluetoothLeClass ble;
    private final BluetoothGattCharacteristic characteristic;
    private final LinkedBlockingQueue<String> frames = new LinkedBlockingQueue<>();
    private final Thread thread = new Thread(this, "SerialWriter");

    public SerialWriter(BluetoothLeClass ble, BluetoothGattCharacteristic characteristic) {
        this.ble = ble;
        this.characteristic = characteristic;
        thread.start();
    }

    /** Queues a frame given as hex. */
    public void send(String hex) {
        frames.add(hex);
    }

    public void stop() {
        thread.interrupt();
    }

    @Override
    public void run() {
        try {
            while (true) {
                byte[] frame = StringUtils.convertHexToBytes(frames.take());
                for (int i = 0; i < frame.length; i += CHUNK) {
                    // A failed piece is only logged, and the loop goes on with the rest of the
                    // frame.
                    if (!ble.writeCharacteristic(characteristic, Arrays.copyOfRange(frame, i, Math.min(frame.length, i + CHUNK))))
                        Log.e("SerialWriter", "write failed");
                }
            }
        } catch (InterruptedException e) {
            // Reached when stop() interrupts the wait in take(); frames still queued are dropped.
            frames.clear();
        }
    }
}
