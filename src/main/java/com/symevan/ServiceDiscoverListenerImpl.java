package com.symevan;

import android.bluetooth.BluetoothGatt;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BluetoothLeClass;

/** The reader's GATT services were found: the handler looks for its characteristics in them. */
public class ServiceDiscoverListenerImpl implements BluetoothLeClass.OnServiceDiscoverListener {

    private final BleHandler handler;

    public ServiceDiscoverListenerImpl(BleHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onServiceDiscover(BluetoothGatt gatt) {
        BleHandler.handleServicesDiscovered(handler, gatt.getServices(), gatt);
    }
}
