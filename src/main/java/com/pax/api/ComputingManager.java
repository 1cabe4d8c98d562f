package com.pax.api;

/** Device manager of the computing (crypto), tracked open or closed by {@code RpcClient.setDeviceState}. */
public class ComputingManager {
}
