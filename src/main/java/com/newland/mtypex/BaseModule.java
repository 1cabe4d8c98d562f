package com.newland.mtypex;

/**
 * Base of the modules that belong to a device
 */
public abstract class BaseModule extends CommandExecutor {
	private final BaseDevice owner;

	protected BaseModule(BaseDevice owner) {
		super(owner);
		this.owner = owner;
	}

	public BaseDevice getOwner() {
		return owner;
	}
}
