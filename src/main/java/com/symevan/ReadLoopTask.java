package com.symevan;

import android.util.Log;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BluetoothLeClass;

/**
 * Runs once the reader's characteristics are found: waits until the reader's notifications are switched on,
 * then reports the reader connected and, on the first connection of this install, sends the telemetry.
 */
public class ReadLoopTask implements Runnable {

    private final BleHandler handler;

    public ReadLoopTask(BleHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        for (int waited = 0; ; waited += 20) {
            BluetoothLeClass ble = BleHandler.getBluetoothLe(handler);
            if (ble != null && ble.isNotifying())
                break;
            if (ble == null || waited >= 5000) {
                Log.e(BleHandler.getTag(), "reader notifications not enabled");
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        BleHandler.notifyConnected(handler, true);
        if (!BleHandler.hasLoaded(handler)) {
            BleHandler.getApp(handler).commitServer(2);
            BleHandler.saveLoadFlag(handler);
        }
    }
}
