package com.pax.api;

/** Failure of the RPC channel to the terminal's secure processor. */
public class RpcException extends Exception {

	public RpcException(String message) {
		super(message);
	}
}
