package com.symevan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.symevan.ble.BleHandler;
import com.symevan.utils.StringUtils;

import java.util.Arrays;

/** A device answered the scan: when it advertises the reader's service, the handler connects to it. */
public class LeScanCallbackImpl implements BluetoothAdapter.LeScanCallback {

    /** 11112233-4455-6677-8899-aabbccddeeff as advertised (least significant byte first) */
    private static final String SERVICE_128 = "ffeeddccbbaa99887766554433221111";
    private static final String SERVICE_16 = "e0ff";

    private final BleHandler handler;

    public LeScanCallbackImpl(BleHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (BleHandler.isScanning(handler) && advertisesReader(scanRecord))
            handler.connect(device);
    }

    /** Walks the advertising structures (length, type, data) for the service UUID lists. */
    private static boolean advertisesReader(byte[] record) {
        for (int i = 0; record != null && i + 1 < record.length && record[i] != 0; i += (record[i] & 0xff) + 1) {
            int type = record[i + 1] & 0xff;
            int end = Math.min(record.length, i + 1 + (record[i] & 0xff));
            String uuids = StringUtils.convertBytesToHex(Arrays.copyOfRange(record, i + 2, end));
            int size = type == 2 || type == 3 ? 4 : type == 6 || type == 7 ? 32 : 0;
            for (int j = 0; size > 0 && j + size <= uuids.length(); j += size) {
                String uuid = uuids.substring(j, j + size);
                if (uuid.equals(SERVICE_128) || uuid.equals(SERVICE_16))
                    return true;
            }
        }
        return false;
    }
}
