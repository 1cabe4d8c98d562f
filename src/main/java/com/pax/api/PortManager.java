package com.pax.api;

/** Device manager of the serial/USB port, tracked open or closed by {@code RpcClient.setDeviceState}. */
public class PortManager {
}
