/*
 * Ends an LE scan through the handler's adapter and scan callback, clears the handler's scanning
 * flag, then notifies each listener that discovery finished.
 */
package com.symevan;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BleListener;

/** Ends a running LE scan and tells the listeners that discovery finished. */
public class StopScanTask implements Runnable {

    private final BleHandler handler;

    public StopScanTask(BleHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // With no scan running nothing happens, so a second run sends no second finished event.
        if (!BleHandler.isScanning(handler))
            return;
        BleHandler.getBluetoothAdapter(handler).stopLeScan(BleHandler.getLeScanCallback(handler));
        BleHandler.clearScanning(handler, false);
        for (Object listener : BleHandler.getListeners(handler))
            ((BleListener) listener).onFinishedDiscovery();
    }
}
