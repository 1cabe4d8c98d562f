package com.pax.api;

/** Device manager of the base system, tracked open or closed by {@code RpcClient.setDeviceState}. */
public class BaseSystemManager {
}
