/*
 * Holds one driver and device: init loads the driver class, connect needs a successful init, and
 * disconnect closes the K21 link before firing a close event.
 */
package com.newland.me;

import android.content.Context;

import com.newland.k21.K21Device;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.BaseDevice;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

/**
 * Connects to the terminal through a driver named by its class and holds the connected device
 */
public class DeviceManager {
	private Context context;
	private K21Driver driver;
	private DeviceEventListener<ConnectionCloseEvent> closeListener;
	private BaseDevice device;

	DeviceManager() {
	}

	public void init(Context context, String driverClass, NSConnV100ConnParams params,
			DeviceEventListener<ConnectionCloseEvent> closeListener) {
		try {
			// The class needs a public no-argument constructor and must be a K21Driver; any
			// failure, including the cast, becomes DeviceRTException -100 and keeps the previous
			// driver.
			driver = (K21Driver) Class.forName(driverClass).newInstance();
		} catch (Exception e) {
			throw new DeviceRTException(-100, "no driver " + driverClass, e);
		}
		this.context = context;
		this.closeListener = closeListener;
	}

	public void connect() {
		if (driver == null) {
			throw new DeviceRTException(-100, "init first");
		}
		device = driver.connect(context);
	}

	public BaseDevice getDevice() {
		return device;
	}

	public void disconnect() {
		// A second disconnect does nothing, so the close listener fires once for each connection.
		if (device == null) {
			return;
		}
		K21Device.getInstance(context).disconnect();
		device = null;
		if (closeListener != null) {
			// The event is delivered together with the listener's own UI handler.
			closeListener.onEvent(new ConnectionCloseEvent(), closeListener.getUIHandler());
		}
	}
}
