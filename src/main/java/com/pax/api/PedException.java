package com.pax.api;

/** Error of the PIN entry device, with its error code. */
public class PedException extends Exception {

	public PedException(int code) {
		super("PED error " + code);
	}
}
