package com.pax.api;

/** RPC channel error raised by {@code RpcClient} (obfuscated name of an {@link RpcException}). */
public class p extends RpcException {

	public p(String message) {
		super(message);
	}
}
