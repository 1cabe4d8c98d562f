/*
 * Creates a new logger on each call, tagged with the class's simple name.
 */
package com.newland.mtype.log;

public class DeviceLoggerFactory {
	public static DeviceLogger getLogger(Class<?> cls) {
		return new DeviceLogger(cls.getSimpleName());
	}
}
