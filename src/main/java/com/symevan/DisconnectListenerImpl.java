package com.symevan;

import android.bluetooth.BluetoothGatt;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BluetoothLeClass;

/** The link dropped: the handler is told, and reconnects unless the app closed the link itself. */
public class DisconnectListenerImpl implements BluetoothLeClass.OnDisconnectListener {

    private final BleHandler handler;

    public DisconnectListenerImpl(BleHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onDisconnect(BluetoothGatt gatt) {
        BleHandler.handleDisconnect(handler);
        if (!BleHandler.isManual(handler))
            handler.reConnect();
    }
}
