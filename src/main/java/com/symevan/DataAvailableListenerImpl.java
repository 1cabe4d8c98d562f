package com.symevan;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BluetoothLeClass;
import com.symevan.utils.StringUtils;

/** A notification from the reader: its bytes go to the handler's frame assembly as hex. */
public class DataAvailableListenerImpl implements BluetoothLeClass.OnDataAvailableListener {

    private final BleHandler handler;

    public DataAvailableListenerImpl(BleHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BleHandler.handleReceivedData(handler, StringUtils.convertBytesToHex(characteristic.getValue()));
    }
}
