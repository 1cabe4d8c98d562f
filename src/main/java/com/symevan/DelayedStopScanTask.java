package com.symevan;

import com.symevan.ble.BleHandler;

/** The stop of a scan posted for the end of the scan period. */
public class DelayedStopScanTask extends StopScanTask {

    public DelayedStopScanTask(BleHandler handler) {
        super(handler);
    }
}
