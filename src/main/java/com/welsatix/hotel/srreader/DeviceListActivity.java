/*
 * Lets the user pick a paired Bluetooth reader. It lists each bonded device's name and address,
 * shows an empty label when there are none, and on a tap returns RESULT_OK with the device's
 * address and name under the two extra keys, then closes. Leaving without a tap sets no result, so
 * the caller gets RESULT_CANCELED.
 */
package com.welsatix.hotel.srreader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welsatix.hotel.R;
import com.welsatix.hotel.pcheck.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择蓝牙身份证读卡器：列出已配对的蓝牙设备，点选一台返回 RESULT_OK 与其地址、名称
 */
public class DeviceListActivity extends BaseActivity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        tv_common_title.setText("选择蓝牙读卡器");
        // devices and names are filled in step, so one list position indexes both.
        final List<BluetoothDevice> devices = new ArrayList<>();
        List<String> names = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter, so both lists stay empty and the
        // empty label shows.
        if (adapter != null && adapter.getBondedDevices() != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                devices.add(device);
                names.add(device.getName() + "\n" + device.getAddress());
            }
        }
        findViewById(R.id.tv_empty).setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
        ListView lvDevices = findViewById(R.id.lv_devices);
        lvDevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lvDevices.setOnItemClickListener((parent, view, position, id) -> {
            BluetoothDevice device = devices.get(position);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
            intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
            setResult(RESULT_OK, intent);
            finish();
        });
    }
}
