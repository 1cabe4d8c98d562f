/*
 * Exception that carries a DeviceState alongside its message, such as the one that K21Driver
 * wraps.
 */
package com.newland.k21;

public class K21Exception extends Exception {
	private final DeviceState state;

	public K21Exception(DeviceState state, String message) {
		super(message);
		this.state = state;
	}

	public DeviceState getState() {
		return state;
	}
}
