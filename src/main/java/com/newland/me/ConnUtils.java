package com.newland.me;

/**
 * Gives the process-wide device manager
 */
public class ConnUtils {
	private static final DeviceManager MANAGER = new DeviceManager();

	public static DeviceManager getDeviceManager() {
		return MANAGER;
	}
}
