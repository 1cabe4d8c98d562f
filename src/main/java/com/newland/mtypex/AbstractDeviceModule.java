package com.newland.mtypex;

/**
 * Base of the modules built on a device service
 */
public abstract class AbstractDeviceModule extends CommandExecutor {
	protected AbstractDeviceModule(DeviceService deviceService) {
		super(deviceService);
	}
}
