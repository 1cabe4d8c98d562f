package com.newland.me.module.pin;

import com.newland.mtypex.CommandExecutor;
import com.newland.mtypex.DeviceService;
import com.newland.mtypex.command.Command;

/**
 * Base of the PIN pad module: remembers the last command started
 */
public abstract class BasePinModule extends CommandExecutor {
	protected Command<?> lastCommand;

	protected BasePinModule(DeviceService deviceService) {
		super(deviceService);
	}
}
