package com.pax.api;

/** Device manager of the magnetic stripe, tracked open or closed by {@code RpcClient.setDeviceState}. */
public class MagManager {
}
