package com.pax.api;

/** Device manager of the contact IC card, tracked open or closed by {@code RpcClient.setDeviceState}. */
public class IccManager {
}
